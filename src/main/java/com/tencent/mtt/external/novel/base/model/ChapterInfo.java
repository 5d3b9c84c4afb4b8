/*
 * Holds one catalog entry with its ids, name, content path, page range and prices. toString lists
 * serialId, chapterId, chapterUuid and title, but not chapterName.
 */
package com.tencent.mtt.external.novel.base.model;

/** One catalog entry of a book. */
public class ChapterInfo {
    public int serialId;
    public int chapterId;
    /** Server uuid of the chapter (0 = unknown). */
    public int chapterUuid;
    public String chapterName;
    public String title;
    public String url;
    public String contentPath;
    public boolean contentReady;
    public int chapterState;
    public boolean downloaded;
    public boolean hasPages;
    public int pageStart, pageEnd;
    public int price;
    public int paidPrice;

    @Override
    public String toString() {
        return "ChapterInfo[" + serialId + "," + chapterId + "," + chapterUuid + "," + title + "]";
    }
}
