/*
 * Holds one shared set of pay-flow fields that callers fill in before each step. record sends the
 * step and all seven fields, joined by underscores, as one user action; fields are never reset, so
 * a later step repeats any value left from an earlier one.
 */
package com.tencent.mtt.external.novel.base.report;

import com.tencent.mtt.base.stat.StatManager;

/** Pay-flow steps: each recorded step carries the current book and prices. */
public class StatReporter {
    private static final StatReporter INSTANCE = new StatReporter();

    public String bookId;
    public int payPrice;
    public int serialNum;
    public int retCode;
    public int chapterPrice;
    public int priceType;
    public int chapterCount;

    public static StatReporter getInstance() {
        return INSTANCE;
    }

    public void record(int step) {
        StatManager.getInstance().addUserAction("novel_pay_" + step + "_" + bookId + "_" + payPrice + "_" + serialNum
                + "_" + retCode + "_" + chapterPrice + "_" + priceType + "_" + chapterCount);
    }
}
