package com.tencent.mtt.external.novel.base.engine.offline;

import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

/** Starts a confirmed offline download of a book, or hears that the user cancelled it. */
public interface OfflineDownloadHandler {
    boolean startDownload(NovelBookInfo book);

    void onDownloadCanceled();
}
