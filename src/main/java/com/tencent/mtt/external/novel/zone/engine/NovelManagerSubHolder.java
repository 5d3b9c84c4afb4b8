package com.tencent.mtt.external.novel.zone.engine;

import com.tencent.mtt.external.novel.base.engine.NovelEngine;
import com.tencent.mtt.external.novel.base.engine.NovelReadActionStore;

/** The data manager's sub-managers that a container starts: the read-action recorder and its upload. */
public class NovelManagerSubHolder {
    final NovelReadActionStore store;
    final NovelEngine engine;
    NovelReadActionDataManager readActions = null;

    public NovelManagerSubHolder(NovelReadActionStore store, NovelEngine engine) {
        this.store = store;
        this.engine = engine;
    }

    /** Builds the read-action recorder and uploads the stored read actions, once; later calls do nothing. */
    public synchronized void init() {
        if (readActions == null) {
            readActions = new NovelReadActionDataManager(store, engine);
            readActions.reportReadActions();
        }
    }
}
