package com.tencent.mtt.base.net;

/** Stand-in for the host browser's network environment setup (nothing to prepare here). */
public class NetworkEnv {
    public static void prepare() {
    }
}
