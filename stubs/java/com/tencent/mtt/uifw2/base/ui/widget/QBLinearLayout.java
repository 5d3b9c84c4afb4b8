package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

/** Stand-in for the host UI framework's skinnable LinearLayout: its background follows a colour resource. */
public class QBLinearLayout extends LinearLayout
{
    int mBgColorRes;

    public QBLinearLayout(Context context)
    {
        super(context);
    }

    public void setBackgroundIds(int style, int colorRes)
    {
        mBgColorRes = colorRes;
        switchSkin();
    }

    public void setBackgroundNormalIds(int drawableRes, int colorRes)
    {
        setBackgroundIds(drawableRes, colorRes);
    }

    /** Applies the background colour again from its resource. */
    public void switchSkin()
    {
        if(mBgColorRes != 0)
            setBackgroundColor(getResources().getColor(mBgColorRes, null));
    }
}
