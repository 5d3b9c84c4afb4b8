package com.tencent.mtt.external.novel.base.engine;

/** Helpers on engine events. */
public class NovelEventUtils {
    /** Quality stats are kept for content answers to the page's own requests (open, prefetch). */
    public static boolean needQualityStat(Object obj) {
        if (!(obj instanceof NovelEvent)) {
            return false;
        }
        NovelEvent event = (NovelEvent) obj;
        return event.type == 2 && (event.fromType == 100 || event.fromType == 101);
    }
}
