package com.tencent.mtt.external.novel.base.engine.offline;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;

/**
 * The offline service: asks a page to confirm a book's download, then caches the book through the
 * data manager and tells its listeners.
 */
public class OfflineDownloader implements OfflineDownloadHandler {

    /** What pages hear of offline downloads. */
    public interface Listener {
        void onOfflineDialogShow(String bookId, int size, OfflineDownloader downloader);

        void onOfflineUnsupport(String bookId, boolean verify);

        void onOfflineRefresh(String bookId);

        void onOfflineLoaingViewState(String bookId, boolean show);
    }

    private final NovelContext context;
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();

    public OfflineDownloader(NovelContext context) {
        this.context = context;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The reading page of bookId hears this service's news for its book. */
    public void attachPage(Listener page, String bookId) {
        LogUtils.t("OfflineDownloader", "attachPage " + bookId);
        addListener(page);
    }

    /**
     * Asks the page to confirm the download of a free online book; local and paid (copyright) books are not
     * downloaded here: the page verifies them and asks for their paid chapters.
     */
    public void startDownload(NovelBookInfo book, Listener listener, Object page, int size, boolean verify) {
        if (NovelBookInfo.isLocalBook(book.bookId) || book.copyRightCpId > 0) {
            listener.onOfflineUnsupport(book.bookId, verify);
        } else {
            listener.onOfflineDialogShow(book.bookId, size, this);
        }
    }

    /** Downloads the package of a shelf book at once. */
    public void startDownload(String bookId, String url, int from, int type, boolean notify,
            NovelBaseContainer container, int task) {
        NovelBookInfo book = context.getDataManager().findShelfBookById(bookId, 0, 0);
        if (book == null) {
            for (Listener listener : new ArrayList<Listener>(listeners)) {
                listener.onOfflineUnsupport(bookId, false);
            }
            return;
        }
        startDownload(book);
    }

    @Override
    public boolean startDownload(NovelBookInfo book) {
        boolean started = context.getDataManager().cacheNovel(book);
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onOfflineRefresh(book.bookId);
        }
        return started;
    }

    @Override
    public void onDownloadCanceled() {
        LogUtils.t("OfflineDownloader", "download cancelled");
    }
}
