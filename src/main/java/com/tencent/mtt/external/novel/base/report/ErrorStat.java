package com.tencent.mtt.external.novel.base.report;

import com.tencent.mtt.base.stat.StatManager;

/** Counts numbered module errors through the host stat manager. */
public class ErrorStat {
    private static final ErrorStat INSTANCE = new ErrorStat();

    public static ErrorStat getInstance() {
        return INSTANCE;
    }

    public void count(int error) {
        StatManager.getInstance().addUserAction("novel_error_" + error);
    }
}
