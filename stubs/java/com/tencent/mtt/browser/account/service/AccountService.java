package com.tencent.mtt.browser.account.service;

import android.os.RemoteException;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountInfo;

/** Stand-in for the host browser's account service: no token service here, so a refresh answers -10002 (sign in again). */
public class AccountService {
    public static final int NEED_LOGIN = -10002;
    private static final AccountService sInstance = new AccountService();

    public static AccountService getInstance() {
        return sInstance;
    }

    public void refreshToken(AccountInfo info, ITokenRefreshCallback callback) {
        try {
            callback.onRefreshToken(info, NEED_LOGIN);
        } catch (RemoteException e) {
            LogUtils.t("AccountService", "refreshToken: " + e);
        }
    }
}
