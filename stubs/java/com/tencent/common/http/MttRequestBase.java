package com.tencent.common.http;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the host browser's HTTP request: URL, method, headers and body. */
public class MttRequestBase {
    public int mNetworkStatus;
    private String mUrl;
    private byte mMethod;
    private byte[] mPostData;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /** 0 GET, 1 POST. */
    public void setMethod(byte method) {
        mMethod = method;
    }

    public void setPostData(byte[] data) {
        mPostData = data;
    }

    public byte[] getPostData() {
        return mPostData;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public void replaceHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public void setIsDisableSSLV3(boolean disable) {
    }

    public void setHttpsVerStrategy(int strategy) {
    }

    public void setTrustCertificatesType(int type) {
    }
}
