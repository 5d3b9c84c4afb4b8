package com.tencent.mtt.base.stat;

import android.util.Log;

import com.tencent.common.utils.LogUtils;

import java.util.HashMap;

/** Stand-in for the host's numeric stat recorder: counts each stat id. */
public class StatManager2 {
    private static StatManager2 sInstance;
    private final HashMap<Integer, Integer> mCounts = new HashMap<Integer, Integer>();

    public static synchronized StatManager2 getInstance() {
        if (sInstance == null) {
            sInstance = new StatManager2();
        }
        return sInstance;
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    public synchronized void record(int id) {
        Integer n = mCounts.get(id);
        mCounts.put(id, n == null ? 1 : n + 1);
        LogUtils.t("StatManager2", "stat " + id);
    }

    public void report(int id) {
        record(id);
    }

    public void userAction(int id) {
        record(id);
    }

    public void count(int id) {
        record(id);
    }
}
