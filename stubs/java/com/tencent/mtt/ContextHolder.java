package com.tencent.mtt;

import android.content.Context;

/** Stand-in for the host browser's context holder. */
public class ContextHolder {
    public static Context getAppContext() {
        return AppContext.getAppContext();
    }
}
