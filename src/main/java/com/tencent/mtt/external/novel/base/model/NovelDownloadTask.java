package com.tencent.mtt.external.novel.base.model;

/** A running book download. */
public class NovelDownloadTask {
    public String bookId;
}
