package com.tencent.common.wup;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host browser's WUP request: routing names, flags and the send/result record. */
public class WUPRequestBase {
    protected String mUrl;
    private IWUPRequestCallBack mRequestCallBack;
    private int mType;
    private String mServerName;
    private String mFuncName;
    private String mQbId;
    private Object mBindObject;
    private boolean mNeedRetry = true;
    private int mErrorCode;
    private Throwable mFailedReason;
    private String mCurrentIP;
    private byte mExecuteRes;
    private long mSendTime;
    private long mThreadWaitTime;
    private int mNetworkStatus;
    private final List<String> mPaths = new ArrayList<String>();
    private final List<Long> mNetTimes = new ArrayList<Long>();

    public String getUrl() {
        return mUrl;
    }

    public IWUPRequestCallBack getRequestCallBack() {
        return mRequestCallBack;
    }

    public void setRequestType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setServerName(String name) {
        mServerName = name;
    }

    public void setFuncName(String name) {
        mFuncName = name;
    }

    public String getRequestName() {
        return mServerName + "." + mFuncName;
    }

    public void setQbId(String qbId) {
        mQbId = qbId;
    }

    public void setBindObject(Object o) {
        mBindObject = o;
    }

    public void setNeedRetry(boolean retry) {
        mNeedRetry = retry;
    }

    public boolean getNeedCloseConnection() {
        return false;
    }

    public boolean getNeedStatFlow() {
        return false;
    }

    public boolean getIsBackGroudTask() {
        return false;
    }

    public boolean isBootTask() {
        return false;
    }

    public String getEncodeName() {
        return "UTF-8";
    }

    public void setSendTime(long time) {
        mSendTime = time;
    }

    public synchronized void addPath(String path) {
        mPaths.add(path);
    }

    public synchronized void addTaskPaths(ArrayList<String> paths) {
        mPaths.addAll(paths);
    }

    public void setErrorCode(int code) {
        mErrorCode = code;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setFailedReason(Throwable reason) {
        mFailedReason = reason;
    }

    public Throwable getFailedReason() {
        return mFailedReason;
    }

    public void setCurrentIP(String ip) {
        mCurrentIP = ip;
    }

    public void setExecuteRes(byte res) {
        mExecuteRes = res;
    }

    public synchronized void addNetTime(List<Long> times) {
        mNetTimes.addAll(times);
    }

    public void addThreadWaitTime(long ms) {
        mThreadWaitTime += ms;
    }

    public void setNetworkStatus(int status) {
        mNetworkStatus = status;
    }
}
