package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;

/** Stand-in for the host UI framework's plain editable list (no extra row decoration). */
public class SimpleEditableRecyclerView extends EditableRecyclerView
{
    public SimpleEditableRecyclerView(Context context, boolean editEnabled, boolean pullEnabled)
    {
        super(context, editEnabled, pullEnabled);
    }
}
