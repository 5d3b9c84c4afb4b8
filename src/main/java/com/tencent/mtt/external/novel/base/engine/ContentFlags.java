package com.tencent.mtt.external.novel.base.engine;

/** What a content request's type means: 103 prefetch, 105 update, 106 new download, 109 integrity check, 111 automatic. */
public class ContentFlags {
    /** Flag 1: an offline download (reported as such); flag 3: one that moves the cache progress. */
    public static boolean hasFlag(Integer contentType, int flag) {
        int t = contentType == null ? 0 : contentType.intValue();
        if (flag == 1) {
            return isOfflineContent(contentType);
        }
        if (flag == 3) {
            return t == 105 || t == 106 || t == 111;
        }
        return false;
    }

    public static boolean hasFlag(ContentRequest request, int flag) {
        return request != null && hasFlag(Integer.valueOf(request.contentType), flag);
    }

    public static boolean isOfflineContent(Integer contentType) {
        int t = contentType == null ? 0 : contentType.intValue();
        return t == 105 || t == 106 || t == 109 || t == 111;
    }
}
