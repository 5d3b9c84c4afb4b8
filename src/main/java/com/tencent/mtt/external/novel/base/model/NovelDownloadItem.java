package com.tencent.mtt.external.novel.base.model;

import com.tencent.mtt.external.novel.base.MTT.CPUserPayRecord;

/**
 * A paid book's purchase / download record. The named fields are the data; the letter fields are
 * the DownloadRow columns: syncRow() copies named to letters before a write, fromRow() back after a load.
 */
public class NovelDownloadItem extends BookPurchaseRecord {
    public String bookId;
    /** Paid serial ranges, e.g. "1-20,25". */
    public String ranges;
    public int payType;
    public boolean payAuto;

    // DownloadRow columns: a bookId, b ranges, c payType, h payAuto; the others are unused columns.
    public String a, b;
    public int c, d, e, f, g, i, j, k, l, m;
    public boolean h;

    public NovelDownloadItem syncRow() {
        a = bookId;
        b = ranges;
        c = payType;
        h = payAuto;
        return this;
    }

    public NovelDownloadItem fromRow() {
        bookId = a;
        ranges = b;
        payType = c;
        payAuto = h;
        return this;
    }

    public static NovelDownloadItem fromPayRecord(CPUserPayRecord record) {
        NovelDownloadItem item = new NovelDownloadItem();
        item.bookId = record.sBookId;
        item.payType = record.iPayType;
        item.ranges = record.sRanges;
        return item.syncRow();
    }
}
