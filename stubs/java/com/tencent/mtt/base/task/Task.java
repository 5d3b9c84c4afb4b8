package com.tencent.mtt.base.task;

import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.http.RequesterFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the host browser's background task: a job with status fields that tells its observers how it ended. */
public abstract class Task {
    public MttRequestBase mMttRequest;
    public RequesterFactory.Requester mRequester;
    public MttResponse mMttResponse;
    public int mNetworkStatus;
    public int mErrorCode;
    /** 5 running, 3 success, 4 failed, 6 cancelled. */
    public int mStatus;
    /** 1 running, 2 done. */
    public int mRunningState;
    public long mThreadWaitTime;
    public int mWasteTime;
    public List<Long> mNetTimeList = Collections.synchronizedList(new ArrayList<Long>());
    protected final List<TaskObserver> mObservers = new CopyOnWriteArrayList<TaskObserver>();

    private Throwable mFailReason;
    private int mTaskType;
    private boolean mNeedStatFlow;
    private boolean mBackground;
    private String mEncodeName = "UTF-8";
    private String mRequestName;

    public abstract void doRun();

    public void cancel() {
        mStatus = 6;
    }

    public void addObserver(TaskObserver observer) {
        mObservers.add(observer);
    }

    /** Tells each observer onTaskCompleted when mStatus is 3 (success), else onTaskFailed. */
    public void fireObserverEvent() {
        for (TaskObserver o : mObservers) {
            if (mStatus == 3) {
                o.onTaskCompleted(this);
            } else {
                o.onTaskFailed(this);
            }
        }
    }

    public void setMttResponse(MttResponse response) {
        mMttResponse = response;
    }

    public void setFailedReason(Throwable reason) {
        mFailReason = reason;
    }

    public Throwable getFailReason() {
        return mFailReason;
    }

    public void setTaskType(int type) {
        mTaskType = type;
    }

    public void setConnectionClose() {
        if (mMttRequest != null) {
            mMttRequest.replaceHeader("Connection", "close");
        }
    }

    public void setNeedStatFlow(boolean need) {
        mNeedStatFlow = need;
    }

    public boolean getNeedStatFlow() {
        return mNeedStatFlow;
    }

    public void setIsBackgroudTask(boolean background) {
        mBackground = background;
    }

    public void setEncodeName(String name) {
        mEncodeName = name;
    }

    public String getEncodeName() {
        return mEncodeName;
    }

    public void setRequestName(String name) {
        mRequestName = name;
    }

    /** The request's URL, never null. */
    public String getTaskUrl() {
        String url = mMttRequest == null ? null : mMttRequest.getUrl();
        return url == null ? "" : url;
    }

    /** Bytes received. */
    public long getFlow() {
        return mMttResponse == null ? 0 : mMttResponse.getFlow();
    }

    public int getApn() {
        return mNetworkStatus;
    }

    public int getNetworkStatus() {
        return mNetworkStatus;
    }
}
