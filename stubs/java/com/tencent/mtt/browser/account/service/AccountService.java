package com.tencent.mtt.browser.account.service;

import android.os.RemoteException;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;

/** Stand-in for the host browser's account service: a refresh hands back the signed-in user's current session, or -10002 (sign in again) when he is signed out. */
public class AccountService {
    public static final int NEED_LOGIN = -10002;
    private static final AccountService sInstance = new AccountService();

    public static AccountService getInstance() {
        return sInstance;
    }

    public void refreshToken(AccountInfo info, ITokenRefreshCallback callback) {
        try {
            AccountInfo now = AccountManager.getInstance().getCurrentAccount();
            boolean same = now != null && info != null && now.qbId.equals(info.qbId);
            callback.onRefreshToken(same ? now : info, same ? 0 : NEED_LOGIN);
        } catch (RemoteException e) {
            LogUtils.t("AccountService", "refreshToken: " + e);
        }
    }
}
