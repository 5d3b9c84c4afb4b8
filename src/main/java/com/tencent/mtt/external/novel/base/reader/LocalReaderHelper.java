package com.tencent.mtt.external.novel.base.reader;

import android.os.Bundle;

import com.tencent.mtt.external.novel.base.model.ChapterContentInfo;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.reader.IReader;

/** Feeds the reader the chapters of a local book, which are read from its split chapter files. */
public class LocalReaderHelper {

    /** A local book needs no prefetch from the server (callback 15); other callbacks are left. */
    public static boolean handleCallback(int eventId, Object arg1, Object arg2, NovelBookInfo book,
            NovelContext context) {
        return eventId == 15;
    }

    /** Opens chapter chapterId of the local book at position pos. */
    public static void loadChapter(IReader reader, NovelBookInfo book, int chapterId, int pos, Object extra,
            NovelContext context) {
        if (book == null) {
            return;
        }
        ChapterContentInfo info = context.getDataManager().getCachedContent(book.bookId, chapterId);
        Bundle data = new Bundle();
        data.putInt("Position", pos);
        reader.doAction(7, data, null);
        data.putInt("ChapterID", chapterId);
        data.putInt("TotalChapter", book.serialNum);
        data.putString("Title", info == null ? book.bookName : info.chapterName);
        data.putString("Content", info == null ? "" : info.content);
        reader.doAction(19, data, null);
    }
}
