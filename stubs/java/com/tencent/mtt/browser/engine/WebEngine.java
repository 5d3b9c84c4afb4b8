package com.tencent.mtt.browser.engine;

/** Stand-in for the host's web engine switch. */
public class WebEngine {
    private static WebEngine sInstance;

    public static synchronized WebEngine getInstance() {
        if (sInstance == null) {
            sInstance = new WebEngine();
        }
        return sInstance;
    }

    /** This host has no X5 core: its pages run in the system web view. */
    public boolean isX5Enabled() {
        return false;
    }
}
