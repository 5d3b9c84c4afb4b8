package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** Stand-in for the host UI framework's icon view: an image with a top-right dot. */
public class IconItemView extends ImageItemView
{
    public IconItemView(Context context)
    {
        super(context);
    }

    public void showTopRightIcon(boolean show)
    {
        setNeedTopRightIcon(show);
    }
}
