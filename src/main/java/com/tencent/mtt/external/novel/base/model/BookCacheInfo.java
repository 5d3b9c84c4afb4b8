package com.tencent.mtt.external.novel.base.model;

/**
 * Offline cache progress of one book. The named fields are the data; the letter fields are the
 * PublicBookRecord columns: syncRow() copies named to letters before a write, fromRow() back after a load.
 */
public class BookCacheInfo {
    public String bookId;
    /** Serials cached so far (cached up to this serial). */
    public int curSerialId;
    /** Paid serials cached so far. */
    public int paidSerialId;
    public int totalSerialId;
    public int maxSerialId;
    /** Copyright cp of the book; 0 = free. */
    public int bookTag;
    /** 0 none, 1 partial, 3 complete. */
    public int state;
    /** Checked for integrity in this run (not stored). */
    public boolean checked;

    // PublicBookRecord columns: a bookId, b curSerialId, c paidSerialId, d totalSerialId,
    // g maxSerialId, h state, i bookTag; j and k are unused columns.
    public String a;
    public int b, c, d, g, h, i, j, k;

    public BookCacheInfo syncRow() {
        a = bookId;
        b = curSerialId;
        c = paidSerialId;
        d = totalSerialId;
        g = maxSerialId;
        h = state;
        i = bookTag;
        return this;
    }

    public BookCacheInfo fromRow() {
        bookId = a;
        curSerialId = b;
        paidSerialId = c;
        totalSerialId = d;
        maxSerialId = g;
        state = h;
        bookTag = i;
        return this;
    }

    /** Cached share of serialNum chapters, in percent (0-100). */
    public int getProgress(int serialNum) {
        if (serialNum <= 0)
            return state == 3 ? 100 : 0;
        return Math.max(0, Math.min(100, curSerialId * 100 / serialNum));
    }

    /** "" when nothing is cached, "100%" when complete, else the cached percent of chapterCount chapters. */
    public String getProgressText(int chapterCount) {
        if (state == 0)
            return "";
        return (state == 3 ? 100 : getProgress(chapterCount)) + "%";
    }

    /** Width that fits the widest progress text ("100%") at textPx. */
    public static int measureProgressWidth(int textPx) {
        android.graphics.Paint p = new android.graphics.Paint();
        p.setTextSize(textPx);
        return (int) Math.ceil(p.measureText("100%"));
    }

    public String describe(int serialNum) {
        return bookId + ":" + curSerialId + "/" + serialNum + " paid=" + paidSerialId + " state=" + state;
    }

    @Override
    public String toString() {
        return "BookCacheInfo[" + bookId + ",cur=" + curSerialId + ",paid=" + paidSerialId + ",total=" + totalSerialId
                + ",max=" + maxSerialId + ",tag=" + bookTag + ",state=" + state + "]";
    }
}
