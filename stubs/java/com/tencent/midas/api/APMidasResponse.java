package com.tencent.midas.api;

/** Stand-in for the Midas billing SDK's result: 0 paid, 2 cancelled, other error. */
public class APMidasResponse {
    public int resultCode;
    public String resultMsg;
}
