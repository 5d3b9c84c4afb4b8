package com.tencent.mtt.base.account;

/** Stand-in for the host browser's account record. Empty while signed out. */
public class AccountInfo {
    /** 1 = QQ, else WeChat. */
    public int mType;
    public String qbId = "";
    public String skey = "";
    public String access_token = "";
    public String nickName = "";
    public String iconUrl = "";
    String id = "";
    String sid = "";
    boolean logined;

    public String getSid() {
        return sid;
    }

    public String getQQorWxId() {
        return id;
    }

    public boolean isWXAccount() {
        return logined && mType != 1;
    }

    public boolean isLogined() {
        return logined;
    }
}
