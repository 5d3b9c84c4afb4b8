package com.tencent.mtt.external.novel.base.model;

/**
 * One reading session of a book, stored and reported as a read action. The named fields are the
 * data; the letter fields are the SourceRow columns: syncRow() copies named to letters before a write,
 * fromRow() back after a load.
 */
public class NovelSource {
    public String bookId;
    /** yyyyMMdd. */
    public String date;
    /** Seconds. */
    public long startTime, endTime;
    public int serialCount;
    public int lastSerial;

    // SourceRow columns: a row id (null until stored), b bookId, c date, d startTime, e endTime,
    // f serialCount, g lastSerial.
    public Long a;
    public String b, c;
    public long d, e;
    public int f, g;

    public NovelSource syncRow() {
        b = bookId;
        c = date;
        d = startTime;
        e = endTime;
        f = serialCount;
        g = lastSerial;
        return this;
    }

    public NovelSource fromRow() {
        bookId = b;
        date = c;
        startTime = d;
        endTime = e;
        serialCount = f;
        lastSerial = g;
        return this;
    }

    @Override
    public String toString() {
        return "NovelSource[" + bookId + "," + date + "," + startTime + "-" + endTime + ",n=" + serialCount + ",last="
                + lastSerial + "]";
    }
}
