package com.tencent.mtt.browser.report;

import com.tencent.common.utils.LogUtils;

/** Stand-in for the host's reading-record reporter: logs each record (this host has no record server). */
public class ReadRecordReporter {
    private static ReadRecordReporter sInstance;

    public static synchronized ReadRecordReporter getInstance() {
        if (sInstance == null) {
            sInstance = new ReadRecordReporter();
        }
        return sInstance;
    }

    public void report(String bookId, String channel, int iconId) {
        LogUtils.t("ReadRecordReporter", "read record book=" + bookId + " channel=" + channel + " icon=" + iconId);
    }
}
