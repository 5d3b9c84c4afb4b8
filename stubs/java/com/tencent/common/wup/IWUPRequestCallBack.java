package com.tencent.common.wup;

/** Stand-in for the host browser's WUP request callback type. */
public interface IWUPRequestCallBack {
}
