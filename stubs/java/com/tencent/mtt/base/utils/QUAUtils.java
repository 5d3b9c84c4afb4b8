package com.tencent.mtt.base.utils;

import android.os.Build;

/** Stand-in for the host browser's user-agent (QUA) string. */
public class QUAUtils {
    public static String getQUA() {
        return "ADRQB_" + Build.VERSION.RELEASE + "_" + Build.MODEL;
    }
}
