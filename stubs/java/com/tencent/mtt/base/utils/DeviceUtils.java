package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Vibrator;

import com.tencent.mtt.AppContext;

/** Stand-in for the host's device helper (screen sizes in pixels). */
public class DeviceUtils {
    public static int getScreenWidth() {
        return AppContext.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppContext.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources res = AppContext.getAppContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** Plays the pattern once. */
    public static void vibrate(long[] pattern, boolean force) {
        Vibrator v = (Vibrator) AppContext.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator()) {
            v.vibrate(pattern, -1);
        }
    }
}
