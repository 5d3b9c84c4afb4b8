package com.tencent.mtt;

import android.content.Context;

/** Stand-in for the host browser's application context holder. */
public class AppContext {
    /** The running application, found through ActivityThread (also under Robolectric). */
    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public static Context getContext() {
        return getAppContext();
    }
}
