package com.tencent.mtt.base.page;

import android.content.res.Resources;

/** Stand-in for the host's page dimensions, in pixels. */
public class PageDimens
{
    public static int TITLE_BAR_HEIGHT = (int) (48 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
}
