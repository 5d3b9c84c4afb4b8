package com.tencent.mtt.browser.account;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.service.AccountService;
import com.tencent.mtt.browser.account.service.IRefreshTokenCallback;

/** Stand-in for the host browser's token refresher: no token service here, so it answers -10002 (sign in again). */
public class AccountTokenRefresher {
    private static final AccountTokenRefresher sInstance = new AccountTokenRefresher();

    public static AccountTokenRefresher getInstance() {
        return sInstance;
    }

    public void refreshToken(AccountInfo info, IRefreshTokenCallback callback) {
        callback.onRefreshToken(info, AccountService.NEED_LOGIN);
    }
}
