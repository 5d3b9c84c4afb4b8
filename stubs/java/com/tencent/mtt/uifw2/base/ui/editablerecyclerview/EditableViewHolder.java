package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.view.View;
import android.widget.CheckBox;

/** Stand-in for the host UI framework's list row holder: the adapter's row view and where it sits. */
public class EditableViewHolder
{
    public View contentView;
    public int position;
    public int type;
    View row;
    CheckBox checkBox;
}
