package com.tencent.mtt.browser.window;

import android.content.Context;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.MainActivity;

/** Stand-in for the host's windows manager: answers about the current browser window. */
public class WindowsManager {
    /** The current window's id, -1 when there is none. */
    public int getCurrentWindowId() {
        BrowserWindow w = BrowserWindowManager.getInstance().getCurrentWindow();
        return w != null ? w.getWindowId() : -1;
    }

    /** The page shown in the current window, or null. */
    public BrowserPage getCurrentPage() {
        BrowserWindow w = BrowserWindowManager.getInstance().getCurrentWindow();
        return w != null ? w.getPage() : null;
    }

    public Context getContext() {
        MainActivity activity = MainActivity.getInstance();
        return activity != null ? activity : AppContext.getAppContext();
    }
}
