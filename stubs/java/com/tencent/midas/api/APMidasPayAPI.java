package com.tencent.midas.api;

import android.app.Activity;

import com.tencent.common.utils.LogUtils;
import com.tencent.midas.api.request.APMidasGoodsRequest;

import stubserver.NovelServer;

/** Stand-in for the Midas billing SDK: shows nothing and answers unpaid (2, cancelled) unless a test's own setTestResult call made it report paid. */
public class APMidasPayAPI {
    private static int sNextResult = 2;
    private static String sEnv = "release";

    public static void init(Activity activity) {
    }

    public static void setEnv(String env) {
        sEnv = env;
    }

    public static void setLogEnable(boolean enable) {
    }

    public static void closeAll() {
    }

    /** Test-only: the next launchPay answers this code; 0 pays the order on the server. */
    public static void setTestResult(int resultCode) {
        sNextResult = resultCode;
    }

    public static void launchPay(Activity activity, APMidasGoodsRequest request, IAPMidasPayCallBack callback) {
        APMidasResponse rsp = new APMidasResponse();
        rsp.resultCode = sNextResult;
        sNextResult = 2;
        if (rsp.resultCode == 0 && !NovelServer.getInstance().payOrder(request.goodsTokenUrl)) {
            rsp.resultCode = -1;
        }
        rsp.resultMsg = rsp.resultCode == 0 ? "paid" : rsp.resultCode == 2 ? "cancelled" : "no such order";
        LogUtils.t("APMidasPayAPI", sEnv + " launchPay " + request.offerId + " " + request.goodsTokenUrl + " -> " + rsp.resultCode);
        callback.MidasPayCallBack(rsp);
    }
}
