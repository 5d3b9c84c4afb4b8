package com.tencent.mtt.browser.pay;

/** Stand-in for the host browser's billing preparation (nothing to load here). */
public class PayHelper {
    public static void prepare() {
    }
}
