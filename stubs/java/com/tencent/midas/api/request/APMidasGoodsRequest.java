package com.tencent.midas.api.request;

/** Stand-in for the Midas billing SDK's goods request; goodsTokenUrl names the server's order. */
public class APMidasGoodsRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String pf;
    public String pfKey;
    public String zoneId;
    public String goodsTokenUrl;
    public String acctType;
    public int tokenType;
    public boolean isCanChange;
}
