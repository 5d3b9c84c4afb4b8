package com.tencent.mtt.uifw2.base.resource.display;

import android.content.res.Resources;

/** Stand-in for the host UI framework's display metrics. */
public class DisplayInfo
{
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
