package com.tencent.mtt;

import android.content.Context;

/** Stand-in for the host browser's application context accessors (minimal; H3 owns the full one). */
public class AppContext {
    public static Context getContext() {
        return ContextHolder.getAppContext();
    }

    public static Context getAppContext() {
        return ContextHolder.getAppContext();
    }
}
