/*
 * Stores offline book cache records through DbManager, converting each BookCacheInfo with
 * NovelDbHelper.EntityConverter. Insert, delete and update go through the async session and return
 * its AsyncOperation, while loadAll reads all PublicBookRecord rows at once and converts them into
 * a new list.
 */
package com.tencent.mtt.external.novel.zone.engine;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.db.DbManager;
import com.tencent.mtt.browser.db.pub.PublicBookRecord;
import com.tencent.mtt.common.dao.async.AsyncOperation;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;

import java.util.ArrayList;

public class NovelOfflineDbHelper implements
		com.tencent.mtt.external.novel.base.engine.NovelOfflineManager.NovelCacheDao {

	public AsyncOperation insert(
                BookCacheInfo cacheInfo) {
		// A null cacheInfo returns null instead of queuing an insert.
		if (cacheInfo == null) {
			return null;
		}
		return DbManager.getInstance().getAsyncSession().insert(NovelDbHelper.EntityConverter.toPubBookEntity(cacheInfo));
	}

	public ArrayList<BookCacheInfo> loadAll() {
		// convertList fills the new list passed in with converted records.
		return NovelDbHelper.EntityConverter.convertList(DbManager
				.getInstance().loadAll(PublicBookRecord.class), new ArrayList<BookCacheInfo>());
	}

	public AsyncOperation delete(
                BookCacheInfo cacheInfo) {
        // Delete and update pass cacheInfo straight to the converter with no null check.
        LogUtils.t("NovelOfflineDBHelper", "deleteNovelCacheAsync:" + cacheInfo);
        return DbManager.getInstance().getAsyncSession().delete(
                NovelDbHelper.EntityConverter.toPubBookEntity(cacheInfo));
	}

    public AsyncOperation update(BookCacheInfo cacheInfo) {
        return DbManager.getInstance().getAsyncSession().update(
                NovelDbHelper.EntityConverter.toPubBookEntity(cacheInfo));

    }
}
