package com.tencent.mtt.browser.window;

/** Stand-in for the host's window controller. */
public class WindowController {
    private static WindowController sInstance;
    private final WindowsManager mWindowsManager = new WindowsManager();

    public static synchronized WindowController getInstance() {
        if (sInstance == null) {
            sInstance = new WindowController();
        }
        return sInstance;
    }

    public WindowsManager getWindowsManager() {
        return mWindowsManager;
    }
}
