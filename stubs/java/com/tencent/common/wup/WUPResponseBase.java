package com.tencent.common.wup;

/** Stand-in for the host browser's WUP response: raw body, its encoding and timing record. */
public class WUPResponseBase {
    protected byte[] mOrglResponseData;
    protected String mEncodeName;
    private long mDecodeStartTime;
    private long mDecodeEndTime;
    private long mHandleStartTime;
    private long mFlow;
    private int mApn;
    private boolean mNeedStatFlow;

    public void setOrglResponseData(byte[] data) {
        mOrglResponseData = data;
    }

    public void setEncodeName(String name) {
        mEncodeName = name;
    }

    public void setDecodeStartTime(long t) {
        mDecodeStartTime = t;
    }

    public void setDecodeEndTime(long t) {
        mDecodeEndTime = t;
    }

    public void setHandleStartTime(long t) {
        mHandleStartTime = t;
    }

    public void setFlow(long flow) {
        mFlow = flow;
    }

    public void setApn(int apn) {
        mApn = apn;
    }

    public void setNeedStatFlow(boolean need) {
        mNeedStatFlow = need;
    }
}
