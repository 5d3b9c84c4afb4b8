package com.tencent.mtt.external.novel.base.engine;

/** Hears the shelf events (shelf data, shelf mode, offline progress). */
public interface NovelDataListener {
    void onNovelEvent(NovelEvent event);
}
