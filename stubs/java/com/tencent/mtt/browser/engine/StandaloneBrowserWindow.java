package com.tencent.mtt.browser.engine;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.window.BrowserWindow;

/** Stand-in for the host's standalone browser window (a window outside the main activity). */
public class StandaloneBrowserWindow extends BrowserWindow {
    public StandaloneBrowserWindow(MainActivity activity) {
        super(activity);
    }
}
