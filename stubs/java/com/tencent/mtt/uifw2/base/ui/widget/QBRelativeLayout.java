package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/** Stand-in for the host UI framework's skinnable RelativeLayout. */
public class QBRelativeLayout extends RelativeLayout
{
    public QBRelativeLayout(Context context)
    {
        super(context);
    }

    public void setBackgroundIds(int style, int colorRes)
    {
        if(colorRes != 0)
            setBackgroundColor(getResources().getColor(colorRes, null));
    }
}
