package com.tencent.midas.api;

/** Stand-in for the Midas billing SDK's callback. */
public interface IAPMidasPayCallBack {
    void MidasPayNeedLogin();

    void MidasPayCallBack(APMidasResponse response);
}
