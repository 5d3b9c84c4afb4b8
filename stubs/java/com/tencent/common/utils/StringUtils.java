package com.tencent.common.utils;

import java.util.Locale;

/** Stand-in for the host's string helper. */
public class StringUtils {
    /** Byte count as B, KB, MB or GB, with precision decimals above bytes. */
    public static String getSizeStringByPrecision(long size, int precision) {
        String[] units = {"B", "KB", "MB", "GB"};
        double v = size;
        int u = 0;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        return u == 0 ? size + "B" : String.format(Locale.US, "%." + precision + "f%s", v, units[u]);
    }

    public static String getSizeString(long size) {
        return getSizeStringByPrecision(size, 2);
    }

    public static boolean haveChineseChar(String s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c >= '\u4e00' && c <= '\u9fa5') {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isStringEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isStringEqualsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
