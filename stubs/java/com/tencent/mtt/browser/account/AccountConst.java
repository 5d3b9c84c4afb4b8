package com.tencent.mtt.browser.account;

/** Stand-in for the host browser's sign-in app ids. */
public class AccountConst {
    public static final long QQ_FAST_LOGIN_APPID = 100000001L;
    public static final String WX_APPID = "wx00000000000000";
}
