package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.Map;

/** Finds the chapters of a book whose stored text is missing. */
public class ChapterVerifier {
    /** mode 3: check the unread cached chapters before a download; 7: check the whole book (integrity). */
    public static class Params {
        public final int mode;
        public int readSerialId;
        public int cacheSerialId;
        /** Delay in ms before the check starts. */
        public Integer tag;

        public Params(int mode) {
            this.mode = mode;
        }
    }

    /**
     * The serials to check: mode 3 from the read chapter up to the cached one, else the whole book. Paid chapters
     * count only when the book is bought or the serial is in payed. Pushed highest first, so peek() is the lowest.
     */
    static ArrayList<Integer> candidates(NovelBookEngine engine, NovelBookInfo book, boolean bookPayed,
            Map<Integer, Integer> payed, Params params) {
        int from = 1;
        int to = book.serialNum;
        if (params != null && params.mode == 3) {
            from = Math.max(1, params.readSerialId);
            to = Math.min(to, params.cacheSerialId);
        }
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int s = to; s >= from; s--) {
            ChapterInfo info = engine.getChapterInfo(book.bookId, s);
            boolean paid = info != null && info.price > 0;
            if (!paid || bookPayed || payed != null && payed.containsKey(s)) {
                ids.add(s);
            }
        }
        return ids;
    }

    static boolean isMissing(NovelBookEngine engine, String bookId, int serialId) {
        ChapterInfo info = engine.getChapterInfo(bookId, serialId);
        return info == null || !info.downloaded || engine.getCachedContent(bookId, serialId) == null;
    }
}
