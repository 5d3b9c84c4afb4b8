package com.tencent.mtt.base.stat;

import com.tencent.common.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the host browser's statistics service: counts and logs each recorded key. */
public class StatManager {
    private static final StatManager sInstance = new StatManager();
    public final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

    public static StatManager getInstance() {
        return sInstance;
    }

    private void record(String key) {
        counts.merge(String.valueOf(key), 1, Integer::sum);
        LogUtils.t("StatManager", key);
    }

    public void addUserAction(String key) {
        record(key);
    }

    public void userBehaviorStatistics(String key) {
        record(key);
    }

    public void reportAction(String key) {
        record(key);
    }

    public void recordUserAction(String key) {
        record(key);
    }

    public void reportUserAction(String key) {
        record(key);
    }

    public void logAction(String key) {
        record(key);
    }

    public void countEvent(String key) {
        record(key);
    }

    public void statUrl(String url) {
        record(url);
    }

    public void upload(String key, Map<?, ?> values) {
        record(key + values);
    }
}
