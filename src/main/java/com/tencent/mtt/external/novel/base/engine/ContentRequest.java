package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;

/** One chapter-content request: which chapters of which book, and why (contentType). */
public class ContentRequest {
    public int contentType;
    public String bookId;
    public ArrayList<Integer> serialIds = new ArrayList<Integer>();
    public NovelBookInfo bookInfo;
    /** The first (or only) serial asked for. */
    public int serialId;
    public int shelfCpId;
    public int totalSerial;
    public int prefetchCount;
    public boolean cover;
    public ArrayList newChapters;
    /** 0 = the user's own request, 1 = prefetch, 2 = background. */
    public int statMode;
}
