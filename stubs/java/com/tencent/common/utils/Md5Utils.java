package com.tencent.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Stand-in for the host browser's MD5 helper: lower-case hex of the UTF-8 bytes. */
public class Md5Utils {
    public static String getMD5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
