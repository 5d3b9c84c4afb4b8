package com.tencent.mtt.external.novel.base.engine;

/** Hears chapter-list, book-info, request-done, pay and paid-chapter events. */
public interface AdCallback {
    void handleResponse(NovelEvent event);
}
