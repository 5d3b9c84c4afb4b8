package com.tencent.mtt;

import android.app.ActivityThread;
import android.content.Context;

/** Stand-in for the host browser's application-context holder (minimal; H3 owns the full one). */
public class ContextHolder {
    public static Context getAppContext() {
        return ActivityThread.currentApplication();
    }
}
