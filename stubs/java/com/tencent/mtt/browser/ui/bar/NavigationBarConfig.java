package com.tencent.mtt.browser.ui.bar;

import android.content.res.Resources;

import com.tencent.mtt.AppContext;

/** Stand-in for the host's navigation bar settings: the system navigation bar height in pixels. */
public class NavigationBarConfig {
    public static int height = navigationBarHeight();

    private static int navigationBarHeight() {
        Resources res = AppContext.getAppContext().getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
