package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

/** Stand-in for the host UI framework's settings item container: items stacked vertically. */
public class ItemContainer extends LinearLayout
{
    public ItemContainer(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
    }
}
