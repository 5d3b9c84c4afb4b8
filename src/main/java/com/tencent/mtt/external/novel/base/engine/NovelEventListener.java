package com.tencent.mtt.external.novel.base.engine;

/** Hears the engine's events (the reading page). */
public interface NovelEventListener {
    void onNovelEvent(NovelEvent event);
}
