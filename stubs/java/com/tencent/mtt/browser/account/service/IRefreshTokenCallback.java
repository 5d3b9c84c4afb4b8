package com.tencent.mtt.browser.account.service;

import android.os.IInterface;

import com.tencent.mtt.base.account.AccountInfo;

/** Stand-in for the host browser's token refresh callback (0 = refreshed). */
public interface IRefreshTokenCallback extends IInterface {
    void onRefreshToken(AccountInfo info, int result);
}
