package com.tencent.mtt.browser.account.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.mtt.base.account.AccountInfo;

/** Stand-in for the host browser's account-service token refresh callback (0 = refreshed). */
public interface ITokenRefreshCallback extends IInterface {
    void onRefreshToken(AccountInfo info, int retCode) throws RemoteException;
}
