package com.tencent.mtt.boot.browser;

/** Stand-in for the host's boot manager: this host always starts the normal way (boot type 0). */
public class BootManager {
    private static BootManager sInstance;
    private final int mBootType = 0;

    public static synchronized BootManager getInstance() {
        if (sInstance == null) {
            sInstance = new BootManager();
        }
        return sInstance;
    }

    public int getBootType() {
        return mBootType;
    }
}
