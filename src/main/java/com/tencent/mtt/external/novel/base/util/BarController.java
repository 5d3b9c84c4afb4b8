package com.tencent.mtt.external.novel.base.util;

import android.content.res.Resources;

/** Heights of the status bar and tool bar around the module's pages, as the reader settings show them. */
public class BarController {
    private final NovelContext context;
    private int topBarHeight = -1;
    private int bottomBarHeight = -1;

    BarController(NovelContext context) {
        this.context = context;
    }

    public int getStatusBarHeight() {
        Resources res = context.context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The status bar height while it is shown, else 0. */
    public int getTopBarHeight() {
        if (topBarHeight < 0) {
            topBarHeight = context.readerSettings.isSecondSwitchOn() ? getStatusBarHeight() : 0;
        }
        return topBarHeight;
    }

    /** The tool bar height (48dp) while it is shown, else 0. */
    public int getBottomBarHeight() {
        if (bottomBarHeight < 0) {
            float density = context.context.getResources().getDisplayMetrics().density;
            bottomBarHeight = context.readerSettings.isThirdSwitchOn() ? Math.round(48 * density) : 0;
        }
        return bottomBarHeight;
    }

    /** Measures again after the settings changed. */
    public void refresh() {
        topBarHeight = -1;
        bottomBarHeight = -1;
    }
}
