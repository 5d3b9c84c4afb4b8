package com.tencent.mtt.external.novel.base.model;

/** A chapter operation record, stored as a ChapterInfoRow. */
public class NovelChapter {
    public String bookId;
    public int serialId;
    public String title;
}
