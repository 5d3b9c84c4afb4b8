/*
 * Lazily creates one shared engine built with the context held by NovelInterfaceImpl, and fixes
 * the base class's maximum count at 4.
 */
package com.tencent.mtt.external.novel.zone.engine;

import com.tencent.mtt.external.novel.base.engine.NovelEngineBase;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;

public class ZoneEngine extends NovelEngineBase {
    private static ZoneEngine instance = null;

    private ZoneEngine() {
        super(NovelInterfaceImpl.getInstance().sContext);
    }

    /**
     * Synchronized so that concurrent first calls construct only one instance.
     */
    public static synchronized ZoneEngine getInstance() {
        if (instance == null) {
            instance = new ZoneEngine();
        }
        return instance;
    }

    @Override
    protected int getMaxCount() {
        return 4;
    }
}
