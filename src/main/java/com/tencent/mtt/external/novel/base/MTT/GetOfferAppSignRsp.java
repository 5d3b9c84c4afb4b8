package com.tencent.mtt.external.novel.base.MTT;

/** Reply to the app-sign request: the billing ids and the signed app data a recharge sends. */
public class GetOfferAppSignRsp {
    public String offerId = "";
    public String appId = "";
    public String midasAppId = "";
    public String appData = "";
    public String appSign = "";
}
