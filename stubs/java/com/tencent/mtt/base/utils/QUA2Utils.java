package com.tencent.mtt.base.utils;

import android.os.Build;

/** Stand-in for the host browser's second user-agent (QUA2) string. */
public class QUA2Utils {
    public static String getQUA2() {
        return "QV=3&PL=ADR&PR=QB&OS=" + Build.VERSION.RELEASE + "&API=" + Build.VERSION.SDK_INT + "&MO=" + Build.MODEL;
    }
}
