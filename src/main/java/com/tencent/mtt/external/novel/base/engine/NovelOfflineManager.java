package com.tencent.mtt.external.novel.base.engine;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.common.dao.async.AsyncOperation;
import com.tencent.mtt.external.novel.base.data.OfflineInfo;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.NovelDownloadTask;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;

/** Offline caches of books: one record per book (state 0 new, 1 partial, 3 complete), in memory and in the database. */
public class NovelOfflineManager {
    /** Where the records are stored. */
    public interface NovelCacheDao {
        AsyncOperation insert(BookCacheInfo info);

        ArrayList<BookCacheInfo> loadAll();

        AsyncOperation delete(BookCacheInfo info);

        AsyncOperation update(BookCacheInfo info);
    }

    protected final NovelCacheDao dao;
    protected final NovelContext context;
    private final ArrayList<BookCacheInfo> caches = new ArrayList<BookCacheInfo>();

    protected NovelOfflineManager(NovelCacheDao dao, NovelContext context) {
        this.dao = dao;
        this.context = context;
        ArrayList<BookCacheInfo> stored = dao.loadAll();
        if (stored != null) {
            caches.addAll(stored);
        }
        LogUtils.t("NovelOfflineManager", "loaded " + caches.size() + " caches");
    }

    public synchronized BookCacheInfo getCacheInfo(String bookId) {
        for (BookCacheInfo info : caches) {
            if (info.bookId != null && info.bookId.equals(bookId)) {
                return info;
            }
        }
        return null;
    }

    /** The live list. */
    public ArrayList<BookCacheInfo> getCacheInfos() {
        return caches;
    }

    public synchronized boolean isEmpty() {
        return caches.isEmpty();
    }

    /** Keeps the record in memory (adding it if new) and stores it. */
    public synchronized void update(BookCacheInfo info) {
        if (info == null) {
            return;
        }
        if (caches.contains(info)) {
            dao.update(info);
            return;
        }
        BookCacheInfo old = getCacheInfo(info.bookId);
        if (old != null) {
            caches.remove(old);
            caches.add(info);
            dao.update(info);
        } else {
            caches.add(info);
            dao.insert(info);
        }
    }

    /** A new record with state 0 for a book of serialNum chapters; copyRightCpId 0 = free book. */
    public synchronized void addCacheInfo(String bookId, int serialNum, int copyRightCpId) {
        BookCacheInfo old = getCacheInfo(bookId);
        if (old != null) {
            caches.remove(old);
            dao.delete(old);
        }
        BookCacheInfo info = new BookCacheInfo();
        info.bookId = bookId;
        info.totalSerialId = serialNum;
        info.bookTag = copyRightCpId;
        info.state = 0;
        caches.add(info);
        dao.insert(info);
    }

    /** Percent of the book's chapters cached. */
    public synchronized int getOfflineProgress(String bookId, NovelBookInfo book) {
        BookCacheInfo info = getCacheInfo(bookId);
        if (info == null) {
            return 0;
        }
        return info.getProgress(book != null && book.serialNum > 0 ? book.serialNum : info.totalSerialId);
    }

    /** The books of the download list (the download page's), finished ones too. */
    public synchronized ArrayList getDownloadList() {
        ArrayList<NovelDownloadTask> list = new ArrayList<NovelDownloadTask>();
        for (BookCacheInfo info : caches) {
            NovelDownloadTask task = new NovelDownloadTask();
            task.bookId = info.bookId;
            list.add(task);
        }
        return list;
    }

    /** Drops the book's record, so its caching is not resumed. */
    public synchronized void cancelDownload(String bookId) {
        BookCacheInfo info = getCacheInfo(bookId);
        if (info != null) {
            caches.remove(info);
            dao.delete(info);
        }
    }

    /** Null when the book was never cached; fileType 3 once it is complete. */
    public synchronized OfflineInfo getOfflineInfo(String bookId) {
        BookCacheInfo info = getCacheInfo(bookId);
        return info == null ? null : new OfflineInfo(info.state == 3 ? 3 : 0);
    }
}
