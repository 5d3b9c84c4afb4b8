package com.tencent.mtt.external.novel.base.MTT;

import java.util.Map;

/** Protocol struct: reply to a pay request (0 = paid). Prices are in tenths of a coin. */
public class CPBookPayInfoResp {
    public int resultCode;
    public String message;
    public String orderId;
    public int payType;
    public int price;
    public int balance;
    public int serialId;
    public int chapterId;
    /** chapterId to price. */
    public Map<Integer, Integer> priceMap;
}
