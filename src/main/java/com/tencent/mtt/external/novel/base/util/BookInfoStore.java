package com.tencent.mtt.external.novel.base.util;

import com.tencent.mtt.external.novel.base.MTT.UserBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

/** Shelf book info: saves books, takes the server's book info, and asks the server for it. */
public class BookInfoStore {
    private final NovelContext context;

    BookInfoStore(NovelContext context) {
        this.context = context;
    }

    public void update(NovelBookInfo book) {
        context.getDataManager().updateBookInfo(book);
    }

    /**
     * Takes the server's name, pay type, copyright, status, readable range, update time, latest chapter and chapter
     * count into the book, and saves it.
     */
    public void updateBookInfo(NovelBookInfo book, UserBookInfo info, int cpId, int flags) {
        if (info != null && info.stBookInfo != null) {
            book.bookName = info.stBookInfo.sBookName;
            book.payType = info.stBookInfo.iPayType;
            book.copyRightCpId = info.stBookInfo.iCopyRightCpId;
            book.bookStatus = info.stBookInfo.iStatus;
            book.lastUpdateTime = info.stBookInfo.lUpdateTime;
            book.latestChapterTitle = info.stBookInfo.sLastChapterName;
            book.updateInfo = info.stBookInfo.sUpdateInfo;
            book.cachedUpTo = Long.valueOf(info.stBookInfo.lReadableUpTo);
            if (info.stBookInfo.iSerialNum > 0) {
                book.serialNum = info.stBookInfo.iSerialNum;
            }
            if (info.stBookInfo.stLastChapter != null) {
                book.lastChapterUuid = info.stBookInfo.stLastChapter.lUuid;
                book.latestChapterTitle = info.stBookInfo.stLastChapter.sName;
                book.lastUpdateTime = info.stBookInfo.stLastChapter.lUpdateTime;
            }
        }
        book.shelfCpId = cpId;
        if (context.getDataManager().findShelfBookById(book.bookId, 2, cpId) != null) {
            context.getDataManager().updateBookInfo(book);
        }
    }

    /** Asks the server for the book's info (events 11 and 12 answer). */
    public void requestBook(String bookId, String url, int from, int type, boolean force, Object extra, int count) {
        context.getDataManager().requestBookInfo(new NovelBookInfo(bookId, 0), 314);
    }

    /** Asks the server for the book's info and chapter count again; the tag comes back in event 12. */
    public void refreshCatalog(String bookId, int cpId, int tag) {
        context.getDataManager().requestBookInfo(new NovelBookInfo(bookId, cpId), tag);
    }

    /** After a purchase: refreshes the book's info so the pay flow hears event 11 with the tag. */
    public void startPay(String bookId, int cpId, int tag) {
        context.getDataManager().requestBookInfo(new NovelBookInfo(bookId, cpId), tag);
    }
}
