package com.tencent.mtt.external.novel.base.engine;

/** Hears that a book's chapter list changed (NovelDataBaseManager.ChapterListener is one). */
public interface ChapterObserver {
    void onChapterChanged(String bookId);
}
