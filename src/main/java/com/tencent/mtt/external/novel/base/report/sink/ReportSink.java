package com.tencent.mtt.external.novel.base.report.sink;

import com.tencent.mtt.external.novel.base.report.QualityReport;

import java.util.Arrays;

/** Step log of a quality report: each step is kept in the report and sent with it. */
public class ReportSink {
    private final QualityReport report;

    public ReportSink(QualityReport report) {
        this.report = report;
    }

    public void log(int step, Object[] args) {
        String old = report.get("log");
        String entry = step + ":" + Arrays.deepToString(args);
        report.put("log", old == null ? entry : old + ";" + entry);
    }
}
