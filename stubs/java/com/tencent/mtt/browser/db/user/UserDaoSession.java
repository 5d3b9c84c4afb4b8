package com.tencent.mtt.browser.db.user;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.common.dao.RowStore;
import com.tencent.mtt.common.dao.async.AsyncDbSession;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host's session on the signed-in user's tables. */
public class UserDaoSession {
    public AsyncDbSession startAsyncSession() {
        return new AsyncDbSession();
    }

    /** Reads every row of the class on the calling thread; empty when the read fails. */
    public <T> List<T> loadAll(Class<T> cls) {
        try {
            return RowStore.query(cls, null, null, null, 0);
        } catch (Exception e) {
            LogUtils.t("UserDaoSession", "loadAll " + cls.getSimpleName() + " failed: " + e);
            return new ArrayList<T>();
        }
    }

    public PubReadActionBeanDao getPubReadActionBeanDao() {
        return new PubReadActionBeanDao();
    }

    public PubBookOpResBeanDao getPubBookOpResBeanDao() {
        return new PubBookOpResBeanDao();
    }
}
