package com.tencent.common.utils;

import android.util.Log;

/** Stand-in for the host browser's log helper. */
public class LogUtils {
    public static void t(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
