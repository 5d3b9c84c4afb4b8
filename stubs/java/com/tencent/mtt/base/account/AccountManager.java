package com.tencent.mtt.base.account;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.NovelServer;

/** Stand-in for the host browser's sign-in service: signed out until the example host or a test signs a named user in. */
public class AccountManager {
    public interface LoginListener {
        void onLoginSuccess();

        void onLoginFailed(int code, String msg);
    }

    public interface LoginCallback extends LoginListener {
    }

    public interface AccountListener extends LoginListener {
    }

    private static final AccountManager sInstance = new AccountManager();
    private final List<LoginListener> mListeners = new CopyOnWriteArrayList<LoginListener>();
    private AccountInfo mInfo = new AccountInfo();

    public static AccountManager getInstance() {
        return sInstance;
    }

    /** Stand-in only: signs in the QQ user {@code name} with a fresh session token the server learns. */
    public void login(String name) {
        AccountInfo info = new AccountInfo();
        info.mType = 1;
        info.id = name;
        info.qbId = "qb_" + name;
        info.nickName = name;
        info.skey = UUID.randomUUID().toString();
        info.sid = UUID.randomUUID().toString();
        info.logined = true;
        logout();
        mInfo = info;
        NovelServer.getInstance().setToken(info.qbId, info.skey);
        for (LoginListener l : mListeners) {
            l.onLoginSuccess();
        }
    }

    /** Stand-in only: signs the user out and ends his session on the server. */
    public void logout() {
        if (mInfo.logined) {
            NovelServer.getInstance().setToken(mInfo.qbId, null);
        }
        mInfo = new AccountInfo();
    }

    public boolean isLogined() {
        return mInfo.logined;
    }

    public boolean isUserLogined() {
        return isLogined();
    }

    public boolean isLogin() {
        return isLogined();
    }

    /** Never null; empty while signed out. */
    public AccountInfo getCurrentUserInfo() {
        return mInfo;
    }

    public AccountInfo getUserInfo() {
        return mInfo;
    }

    /** The signed-in account, or null while signed out. */
    public AccountInfo getCurrentAccount() {
        return mInfo.logined ? mInfo : null;
    }

    /** Never null; "" while signed out. */
    public String getCurrentUserId() {
        return mInfo.qbId;
    }

    public String getUserId() {
        return getCurrentUserId();
    }

    public void addLoginListener(LoginListener l) {
        mListeners.add(l);
    }

    public void removeLoginListener(LoginListener l) {
        mListeners.remove(l);
    }

    public void addListener(LoginListener l) {
        mListeners.add(l);
    }

    public void removeListener(LoginListener l) {
        mListeners.remove(l);
    }
}
