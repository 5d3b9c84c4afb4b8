package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the host UI framework's skinnable FrameLayout: its background follows a colour resource. */
public class QBFrameLayout extends FrameLayout
{
    int mBgColorRes;

    public QBFrameLayout(Context context)
    {
        super(context);
    }

    public void setBackgroundNormalIds(int drawableRes, int colorRes)
    {
        mBgColorRes = colorRes;
        switchSkin();
    }

    /** Applies the background colour again from its resource. */
    public void switchSkin()
    {
        if(mBgColorRes != 0)
            setBackgroundColor(getResources().getColor(mBgColorRes, null));
    }
}
