/*
 * Stores the novel module's rows in the host user database. Subclasses supply the row classes and
 * queries through the abstract hooks, and the concrete methods here fetch the user session from
 * DbManager and pass it to those hooks. Purchase records are read on the calling thread and
 * replaced by clearing and then inserting. Read actions for NovelReadActionStore live in the
 * entity class from getPubOpEntityClass. Count, list, delete and clear act on that class directly,
 * while the oldest-action query and inserts go through hooks.
 */
package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.browser.db.DbManager;
import com.tencent.mtt.browser.db.user.SourceRow;
import com.tencent.mtt.browser.db.user.UserDaoSession;
import com.tencent.mtt.common.dao.async.AsyncDbOperation;
import com.tencent.mtt.common.dao.async.AsyncDbSession;
import com.tencent.mtt.common.dao.async.AsyncQuery;
import com.tencent.mtt.external.novel.base.model.NovelAdInfo;
import com.tencent.mtt.external.novel.base.model.NovelChapter;
import com.tencent.mtt.external.novel.base.model.NovelDownloadItem;
import com.tencent.mtt.external.novel.base.model.NovelSource;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The module's rows in the host database. An app type supplies the row classes and queries; this
 * base runs them for the purchase records and the stored reading sessions.
 */
public abstract class NovelDbHelperBase implements NovelReadActionStore {
    public abstract String buildBookSelection(NovelBookInfo book);

    protected abstract AsyncDbOperation queryReadActions(UserDaoSession db);

    protected abstract AsyncDbOperation insertBookInfo(AsyncDbSession db, NovelBookInfo book);

    protected abstract ArrayList<NovelBookInfo> queryBookInfos(UserDaoSession db, ArrayList<NovelBookInfo> books);

    protected abstract void clearReadRecords(AsyncDbSession db);

    protected abstract void saveChapter(AsyncDbSession db, NovelAdInfo info);

    protected abstract void saveOpItem(AsyncDbSession db, NovelChapter item);

    protected abstract void saveReadRecord(AsyncDbSession db, NovelDownloadItem item);

    protected abstract void savePubOp(AsyncDbSession db, NovelSource source);

    protected abstract void replaceBookInfos(AsyncDbSession db, List<NovelBookInfo> books);

    protected abstract ArrayList<NovelDownloadItem> queryReadRecords(UserDaoSession db, ArrayList<NovelDownloadItem> items);

    protected abstract void insertChapter(AsyncDbSession db, NovelAdInfo info);

    protected abstract void insertReadRecord(AsyncDbSession db, NovelDownloadItem item);

    protected abstract void updateBookInfo(AsyncDbSession db, NovelBookInfo book);

    protected abstract void insertReadRecords(AsyncDbSession db, List<NovelDownloadItem> items);

    protected abstract ArrayList<NovelAdInfo> queryChapters(UserDaoSession db, ArrayList<NovelAdInfo> infos);

    protected abstract void deleteChapter(AsyncDbSession db, NovelAdInfo info);

    protected abstract void deleteBookInfo(AsyncDbSession db, NovelBookInfo book);

    protected abstract Class<?> getOpItemEntityClass();

    protected abstract Class<?> getPubOpEntityClass();

    /** The stored purchase records (read on the calling thread). */
    public ArrayList<NovelDownloadItem> loadPurchaseRecords() {
        // A fresh empty list goes to the hook, which fills it; whatever list the hook returns is
        // the result, so the contents depend entirely on the subclass query.
        return queryReadRecords(DbManager.getUserSession(), new ArrayList<NovelDownloadItem>());
    }

    /** Replaces the stored purchase records with these. */
    public void savePurchaseRecords(List<NovelDownloadItem> items) {
        // The clear and the insert are both issued on this one async session, with the clear
        // issued first, so the stored set ends up holding only the given items.
        AsyncDbSession s = DbManager.getUserSession().startAsyncSession();
        clearReadRecords(s);
        // An empty list skips the insert and leaves the store cleared: passing zero items deletes
        // every stored purchase record.
        if (!items.isEmpty()) {
            insertReadRecords(s, items);
        }
    }

    @Override
    public AsyncQuery getReadActionCountQuery() {
        // The count is computed only when the returned query runs. All rows of the read-action
        // class are loaded and their list size is boxed to Long, so three stored actions yield 3L.
        return new AsyncQuery<Long>(new Callable<Long>() {
            @Override
            public Long call() {
                return Long.valueOf(DbManager.getUserSession().loadAll(getPubOpEntityClass()).size());
            }
        });
    }

    @Override
    public AsyncQuery getOldestReadActionQuery() {
        // The subclass hook decides what counts as the oldest action and how the query is built.
        return queryReadActions(DbManager.getUserSession());
    }

    @Override
    public AsyncQuery getReadActionsQuery() {
        // The async load is handed back as is; callers receive the rows when the query completes.
        return DbManager.getUserSession().startAsyncSession().loadAll(getPubOpEntityClass());
    }

    @Override
    public void deleteReadAction(SourceRow row) {
        DbManager.getUserSession().startAsyncSession().delete(getPubOpEntityClass(), row);
    }

    @Override
    public void insertReadAction(NovelSource action) {
        // Inserts go through the savePubOp hook, which maps the NovelSource to the subclass row,
        // while deletes act on the entity class directly.
        savePubOp(DbManager.getUserSession().startAsyncSession(), action);
    }

    @Override
    public void clearReadActions() {
        DbManager.getUserSession().startAsyncSession().deleteAll(getPubOpEntityClass());
    }
}
