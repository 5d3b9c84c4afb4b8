package com.tencent.mtt.browser.db;

import com.tencent.mtt.browser.db.user.UserDaoSession;
import com.tencent.mtt.common.dao.async.AsyncDbSession;

import java.util.List;

/** Stand-in for the host browser's database manager (the rows live in the RowStore SQLite file). */
public class DbManager {
    private static DbManager sInstance;
    private static UserDaoSession sUserSession;

    public static synchronized DbManager getInstance() {
        if (sInstance == null) {
            sInstance = new DbManager();
        }
        return sInstance;
    }

    public static synchronized UserDaoSession getUserSession() {
        if (sUserSession == null) {
            sUserSession = new UserDaoSession();
        }
        return sUserSession;
    }

    public AsyncDbSession getAsyncSession() {
        return new AsyncDbSession();
    }

    /** Reads every row of the class on the calling thread. */
    public <T> List<T> loadAll(Class<T> cls) {
        return getUserSession().loadAll(cls);
    }
}
