/*
 * Static helpers: formatRanges and parseRanges turn chapter id sets into compact text and back,
 * getLevelLimit maps a network level to a prefetch count, and convertServerData copies a server
 * chapter into a ChapterContentInfo.
 */
package com.tencent.mtt.external.novel.base.util;

import com.tencent.mtt.external.novel.base.MTT.BookSerialContent;
import com.tencent.mtt.external.novel.base.model.ChapterContentInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

/** Serial ranges, prefetch limits and server chapter conversion. */
public class NovelUtils {
    /** {1,2,3,7} gives "1-3,7". */
    public static String formatRanges(Collection<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        if (ids == null) {
            return "";
        }
        // The TreeSet sorts and drops duplicates, and nulls are skipped, so {3,1,2,2,null} formats
        // like {1,2,3}.
        TreeSet<Integer> sorted = new TreeSet<Integer>();
        for (Integer id : ids) {
            if (id != null) {
                sorted.add(id);
            }
        }
        Integer start = null;
        Integer prev = null;
        for (Integer id : sorted) {
            // prev + 1 is an int, so id is unboxed and compared by value. A run grows while ids
            // are consecutive: for 1,2,3,7, the ids 2 and 3 extend the run, and 7 flushes 1-3 and
            // starts a new run that is flushed after the loop.
            if (prev != null && id == prev + 1) {
                prev = id;
                continue;
            }
            // On the first id start is still null, so append writes nothing.
            append(sb, start, prev);
            start = id;
            prev = id;
        }
        append(sb, start, prev);
        return sb.toString();
    }

    private static void append(StringBuilder sb, Integer start, Integer end) {
        if (start == null) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(',');
        }
        sb.append(start);
        if (end > start) {
            sb.append('-').append(end);
        }
    }

    /** "1-3,7" gives [1,2,3,7]; parts that are not numbers are skipped. */
    public static ArrayList<Integer> parseRanges(String text) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        if (text == null) {
            return ids;
        }
        for (String part : text.split(",")) {
            try {
                // Searching from index 1 lets a leading minus sign belong to the first number:
                // "-2" parses as one id, while "3-5" splits at index 1.
                int dash = part.indexOf('-', 1);
                int a = Integer.parseInt((dash > 0 ? part.substring(0, dash) : part).trim());
                int b = dash > 0 ? Integer.parseInt(part.substring(dash + 1).trim()) : a;
                // A reversed range such as "5-3" adds nothing.
                for (int i = a; i <= b; i++) {
                    ids.add(i);
                }
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return ids;
    }

    /** Chapters fetched ahead for a network level: 0 none, 1 (mobile) two, 2 (wifi) three. */
    public static int getLevelLimit(int level) {
        return level <= 0 ? 0 : level == 1 ? 2 : 3;
    }

    /** A chapter as the server sent it. */
    public static ChapterContentInfo convertServerData(BookSerialContent data, String bookId, int resultCode) {
        ChapterContentInfo info = new ChapterContentInfo();
        info.bookId = bookId;
        info.resultCode = resultCode;
        // data itself must not be null. chapterId copies serialId, and a missing serial or content
        // part leaves its fields at their defaults.
        if (data.stSerial != null) {
            info.serialId = data.stSerial.iSerialId;
            info.chapterId = data.stSerial.iSerialId;
            info.chapterName = data.stSerial.sSerialName;
            info.title = data.stSerial.sSerialName;
        }
        if (data.stContent != null) {
            info.content = data.stContent.sContent;
        }
        return info;
    }

    /** Content refused until the user signs in (1005) or buys the chapter (1013). */
    public static boolean isRetryErrorCode(int code) {
        return code == 1005 || code == 1013;
    }
}
