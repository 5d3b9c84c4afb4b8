package com.tencent.mtt.external.novel.base.engine.service;

import com.tencent.mtt.external.novel.base.util.NovelContext;

/** The module's book service, one per context. */
public class NovelBookService {

    final NovelContext context;

    public NovelBookService(NovelContext context) {
        this.context = context;
    }
}
