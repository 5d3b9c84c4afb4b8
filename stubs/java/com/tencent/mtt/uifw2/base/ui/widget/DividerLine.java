package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;

/** Stand-in for the host UI framework's divider line: a view filled with the line colour. */
public class DividerLine extends View
{
    public DividerLine(Context context)
    {
        super(context);
    }

    public void setLineColorIds(int drawableRes, int colorRes)
    {
        if(colorRes != 0)
            setBackgroundColor(getResources().getColor(colorRes, null));
    }
}
