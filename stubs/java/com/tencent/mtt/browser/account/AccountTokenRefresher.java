package com.tencent.mtt.browser.account;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.service.AccountService;
import com.tencent.mtt.browser.account.service.IRefreshTokenCallback;

import java.util.UUID;

import stubserver.NovelServer;

/** Stand-in for the host browser's token refresher: a signed-in account gets a fresh token; else -10002 (sign in again). */
public class AccountTokenRefresher {
    private static final AccountTokenRefresher sInstance = new AccountTokenRefresher();

    public static AccountTokenRefresher getInstance() {
        return sInstance;
    }

    public void refreshToken(AccountInfo info, IRefreshTokenCallback callback) {
        if (info == null || !info.isLogined()) {
            callback.onRefreshToken(info, AccountService.NEED_LOGIN);
            return;
        }
        info.skey = UUID.randomUUID().toString();
        NovelServer.getInstance().setToken(info.qbId, info.skey);
        callback.onRefreshToken(info, 0);
    }
}
