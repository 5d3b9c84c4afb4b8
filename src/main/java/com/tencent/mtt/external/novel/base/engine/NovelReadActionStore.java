package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.browser.db.user.SourceRow;
import com.tencent.mtt.common.dao.async.AsyncQuery;
import com.tencent.mtt.external.novel.base.model.NovelSource;

/** Stored reading sessions (SourceRow rows) waiting for upload. */
public interface NovelReadActionStore {
    /** Result: Long. */
    AsyncQuery getReadActionCountQuery();

    /** Result: ArrayList of the one oldest SourceRow. */
    AsyncQuery getOldestReadActionQuery();

    /** Result: ArrayList of all SourceRows. */
    AsyncQuery getReadActionsQuery();

    void deleteReadAction(SourceRow row);

    void insertReadAction(NovelSource action);

    void clearReadActions();
}
