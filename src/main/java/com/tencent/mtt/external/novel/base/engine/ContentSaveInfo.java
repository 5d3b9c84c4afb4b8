package com.tencent.mtt.external.novel.base.engine;

/** What saving a content answer did: one chapter (saveType 2) or a book's offline progress (saveType 1). */
public class ContentSaveInfo {
    public int saveType;
    public String bookId;
    public int serialId;
    public boolean offline;
    public int contentType;
    public int shelfCpId;
    public int totalSerial;
    public int prefetchCount;
    public boolean allSaved;
    public boolean cacheUpdated;
    /** 1 no sdcard, 2 no permission, 3 no space. */
    public int errorType;
    public int chapterState;
    public Object errorDetail;
    public String contentPath;
    public boolean contentReady;

    @Override
    public String toString() {
        return "ContentSaveInfo[" + saveType + "," + bookId + "," + serialId + "," + contentType + "," + allSaved + "]";
    }
}
