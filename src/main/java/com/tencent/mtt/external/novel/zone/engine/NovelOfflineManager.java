package com.tencent.mtt.external.novel.zone.engine;

import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;

public class NovelOfflineManager extends
		com.tencent.mtt.external.novel.base.engine.NovelOfflineManager {

	/**
	 * The field is typed as the base class. getInstance stores this subclass here, and its cast
	 * relies on that.
	 */
	protected static com.tencent.mtt.external.novel.base.engine.NovelOfflineManager sInstance = null;

    /**
     * sContext is read once, when the singleton is first built.
     */
    private NovelOfflineManager() {
        super(new NovelOfflineDbHelper(), NovelInterfaceImpl.getInstance().sContext);
    }

    public static synchronized NovelOfflineManager getInstance() {
		if (sInstance == null)
			sInstance = new NovelOfflineManager();
		return (NovelOfflineManager) sInstance;
	}

}
