/*
 * Lazily created singleton of the base offline manager, given a NovelOfflineDbHelper for storage
 * and the shared novel context.
 */
package com.tencent.mtt.external.novel.zone.engine;

import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;

public class NovelOfflineManager extends
		com.tencent.mtt.external.novel.base.engine.NovelOfflineManager {

	protected static NovelOfflineManager sInstance = null;

    /**
     * Private, so getInstance is the only way to create it.
     */
    private NovelOfflineManager() {
        super(new NovelOfflineDbHelper(), NovelInterfaceImpl.getInstance().sContext);
    }

    public static synchronized NovelOfflineManager getInstance() {
		if (sInstance == null)
			sInstance = new NovelOfflineManager();
		return sInstance;
	}

}
