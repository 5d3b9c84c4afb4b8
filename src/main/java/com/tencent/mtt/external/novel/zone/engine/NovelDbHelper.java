/*
 * Maps novel model objects to database row entities and reads, writes and deletes them through the
 * user database session. The protected methods take a session from their caller: a UserDaoSession
 * for synchronous loads, an AsyncDbSession for queued writes. The public shelf-book methods
 * instead open their own async session from DbManager on each call. Async query results reach
 * callers through DataSubscriber callbacks, and writes are queued without waiting for completion.
 * EntityConverter copies fields one-to-one between models and rows, and its convertList picks by
 * element type whether to convert a list itself or hand it to DbEntityConverter.
 */
package com.tencent.mtt.external.novel.zone.engine;

import android.text.TextUtils;

import com.tencent.common.imagecache.core.datasource.DataSource;
import com.tencent.common.imagecache.core.datasource.DataSubscriber;
import com.tencent.common.imagecache.core.datasource.SimpleDataSource;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.db.DbManager;
import com.tencent.mtt.browser.db.pub.PublicBookRecord;
import com.tencent.mtt.browser.db.user.BookmarkRow;
import com.tencent.mtt.browser.db.user.ChapterInfoRow;
import com.tencent.mtt.browser.db.user.DownloadRow;
import com.tencent.mtt.browser.db.user.PubBookOpResBeanDao;
import com.tencent.mtt.browser.db.user.PubInfoBeanDao;
import com.tencent.mtt.browser.db.user.PubReadActionBeanDao;
import com.tencent.mtt.browser.db.user.ReadProgressRow;
import com.tencent.mtt.browser.db.user.ShelfBookRow;
import com.tencent.mtt.browser.db.user.SourceRow;
import com.tencent.mtt.browser.db.user.UserDaoSession;
import com.tencent.mtt.common.dao.async.AsyncDbOperation;
import com.tencent.mtt.common.dao.async.AsyncDbSession;
import com.tencent.mtt.common.dao.query.DbQuery;
import com.tencent.mtt.common.dao.query.WhereCondition;
import com.tencent.mtt.external.novel.base.engine.DbEntityConverter;
import com.tencent.mtt.external.novel.base.engine.NovelDbHelperBase;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.NovelAdInfo;
import com.tencent.mtt.external.novel.base.model.NovelChapter;
import com.tencent.mtt.external.novel.base.model.NovelDownloadItem;
import com.tencent.mtt.external.novel.base.model.NovelSource;
import com.tencent.mtt.external.novel.base.model.ShelfBook;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class NovelDbHelper extends NovelDbHelperBase {
    /**
     * Orders the read-action table by its id with limit 1, so the operation yields a list of at
     * most one row. The query runs on a fresh async session, and the caller subscribes to the
     * returned operation.
     */
    protected AsyncDbOperation queryReadActions(UserDaoSession db) {
        DbQuery query =
                db
                        .getPubReadActionBeanDao()
                        .queryBuilder()
                        .orderBy(PubReadActionBeanDao.Properties.Read_action_id)
                        .limit(1)
                        .build();
        return db.startAsyncSession().queryList(query);
    }

    /**
     * Returns the queued operation so the caller can observe its outcome, unlike the save methods,
     * which return nothing.
     */
    protected AsyncDbOperation insertBookInfo(AsyncDbSession db, NovelBookInfo bookInfo) {
        return db.insert(ReadProgressRow.class, DbEntityConverter.toReadProgressRow(bookInfo));
    }

    // Quotes in the book id are doubled so the value stays inside the SQL literal.
    @Override
    public String buildBookSelection(NovelBookInfo novelBookInfo) {
        return PubInfoBeanDao.Properties.Bookid.columnName + "='"
                + String.valueOf(novelBookInfo.bookId).replace("'", "''") + "' AND "
                + PubInfoBeanDao.Properties.Import_src_cp_id.columnName + "=" + novelBookInfo.shelfCpId;
    }

    /**
     * Loads every ReadProgressRow synchronously and adds the converted items to bookInfos, which
     * is then returned. An empty table returns bookInfos unchanged, and a null bookInfos is
     * replaced by a new list.
     */
    protected ArrayList<NovelBookInfo> queryBookInfos(UserDaoSession db, ArrayList<NovelBookInfo> bookInfos) {
        return EntityConverter.convertList(db.loadAll(ReadProgressRow.class), bookInfos);
    }

    /**
     * Removes every DownloadRow in one queued operation.
     */
    protected void clearReadRecords(AsyncDbSession db) {
        db.deleteAll(DownloadRow.class);
    }

    /**
     * The entity is built by toChapterEntity, so an empty adinfo.c leaves the entity's c at
     * BookmarkRow's default instead of the empty value.
     */
    protected void saveChapter(AsyncDbSession db, NovelAdInfo adinfo) {
        BookmarkRow entity = EntityConverter.toChapterEntity(adinfo);
        db.update(BookmarkRow.class, entity);
    }

    protected void saveOpItem(AsyncDbSession db, NovelChapter info) {
        ChapterInfoRow entity = DbEntityConverter.toChapterInfoRow(info);
        db.insert(ChapterInfoRow.class, entity);
    }

    /**
     * Writes through updateEntity, pairing with insertReadRecord, which converts the same way but
     * uses insertEntity.
     */
    protected void saveReadRecord(AsyncDbSession db, NovelDownloadItem item) {
        DownloadRow entity = EntityConverter.toReadRecordEntity(item);
        db.updateEntity(entity);
    }

    protected void savePubOp(AsyncDbSession db, NovelSource source) {
        SourceRow entity = EntityConverter.toPubOpEntity(source);
        db.insert(SourceRow.class, entity);
    }

    /**
     * The deleteAll is queued on the same session before insertInTx, so the table is cleared first
     * and then receives the converted list. An empty bookInfos just empties the table.
     */
    protected void replaceBookInfos(AsyncDbSession db, List<NovelBookInfo> bookInfos) {
        db.deleteAll(ReadProgressRow.class);
        List<ReadProgressRow> bookDbList = new ArrayList<ReadProgressRow>();
        for (NovelBookInfo bookInfo : bookInfos) {
            bookDbList.add(DbEntityConverter.toReadProgressRow(bookInfo));
        }
        db.insertInTx(ReadProgressRow.class, bookDbList);
    }

    /**
     * Opens a new async session on every call and neither waits for nor reports the result.
     */
    public void updateBook(final ShelfBook book) {
        UserDaoSession db = DbManager.getUserSession();
        ShelfBookRow entity = DbEntityConverter.toShelfBookRow(book);
        db.startAsyncSession().updateEntity(entity);
    }

    /**
     * Each row is converted from book.getData() rather than from the book itself. When books
     * yields nothing, no session is opened and no delete is queued.
     */
    public void deleteBooks(final Iterable<ShelfBook> books) {
        ArrayList<ShelfBookRow> rows = new ArrayList<ShelfBookRow>();
        for (ShelfBook book : books) {
            rows.add(DbEntityConverter.toShelfBookRow(book.getData()));
        }
        if (!rows.isEmpty()) {
            UserDaoSession db = DbManager.getUserSession();
            db.startAsyncSession().deleteInTx(ShelfBookRow.class, rows);
        }
    }

    /**
     * Matches rows whose Book_id equals bookid. The success callback always receives a non-null
     * list, which is empty when the result or every row is null. On failure, onFailure also
     * receives an empty list rather than a null result.
     */
    public void queryBooksById(final String bookid, final DataSubscriber<ArrayList<ShelfBook>> callback) {
        final UserDaoSession db = DbManager.getUserSession();
        AsyncDbOperation query = db.startAsyncSession()
                .queryList(db.getPubBookOpResBeanDao().queryBuilder()
                        .where(PubBookOpResBeanDao.Properties.Book_id.eq(bookid), new WhereCondition[0]).build());
        query.subscribe(new DataSubscriber<ArrayList<ShelfBookRow>>() {

            @Override
            protected void onNewResultImpl(DataSource<ArrayList<ShelfBookRow>> callbackData) {
                ArrayList<ShelfBook> books = new ArrayList<ShelfBook>();
                if (callbackData.getResult() != null) {
                    for (ShelfBookRow row : callbackData.getResult()) {
                        // Null rows inside the result are skipped, so a ShelfBook is never built
                        // from a null row.
                        if (row != null) {
                            books.add(new ShelfBook(DbEntityConverter.fromShelfBookRow(row)));
                        }
                    }
                }
                LogUtils.t("NovelDBHelper", "查询DB成功 bookid=" + bookid + " " + Arrays.deepToString(books.toArray()));
                SimpleDataSource<ArrayList<ShelfBook>> result = SimpleDataSource.create();
                result.setResult(books);
                callback.onNewResult(result);

            }

            @Override
            protected void onFailureImpl(DataSource<ArrayList<ShelfBookRow>> callbackData) {
                LogUtils.t("NovelDBHelper", "查询DB失败 bookid=" + bookid);
                SimpleDataSource<ArrayList<ShelfBook>> result = SimpleDataSource.create();
                ArrayList<ShelfBook> books = new ArrayList<ShelfBook>();
                result.setResult(books);
                callback.onFailure(result);
            }
        });
    }

    /**
     * The iterator drops the rows whose bookId is contained in books, and the remaining rows are
     * what gets deleted. The delete runs in a second async session after the load finishes, and a
     * failed load changes nothing.
     */
    public void removeBooksNotIn(final Collection<String> books) {
        final UserDaoSession db = DbManager.getUserSession();
        db.startAsyncSession().loadAll(ShelfBookRow.class).subscribe(new DataSubscriber<ArrayList<ShelfBookRow>>() {
            @Override
            protected void onNewResultImpl(DataSource<ArrayList<ShelfBookRow>> callbackData) {
                ArrayList<ShelfBookRow> rows = callbackData.getResult();
                if (rows != null) {
                    Iterator<ShelfBookRow> ite = rows.iterator();
                    while (ite.hasNext()) {
                        // Example: with stored bookIds A, B and C and books = {B}, B is dropped
                        // from the list and A and C are deleted. An empty books deletes every row.
                        if (books.contains(ite.next().bookId)) {
                            ite.remove();
                        }
                    }
                }
                // Skipping an empty list avoids opening a second session when every stored book is
                // kept.
                if (rows != null && !rows.isEmpty()) {
                    db.startAsyncSession().deleteInTx(ShelfBookRow.class, rows);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<ArrayList<ShelfBookRow>> callbackData) {

            }
        });
    }

    public void insertBooks(final List<ShelfBook> books) {
        // An empty list returns before any conversion or session. ShelfBook lists go through
        // convertList to DbEntityConverter, since their first element is not a NovelDownloadItem.
        if (!books.isEmpty()) {
            ArrayList<ShelfBookRow> rows = EntityConverter.convertList(books, new ArrayList<ShelfBookRow>());
            UserDaoSession db = DbManager.getUserSession();
            db.startAsyncSession().insertInTx(ShelfBookRow.class, rows);
        }
    }

    protected ArrayList<NovelDownloadItem> queryReadRecords(UserDaoSession db, ArrayList<NovelDownloadItem> items) {
        // The source elements are DownloadRow, so convertList hands the conversion to
        // DbEntityConverter.
        return EntityConverter.convertList(db.loadAll(DownloadRow.class), items);
    }

    /**
     * Uses the same conversion as saveChapter, but queues an insert instead of an update.
     */
    protected void insertChapter(AsyncDbSession db, NovelAdInfo adinfo) {
        db.insert(BookmarkRow.class, EntityConverter.toChapterEntity(adinfo));
    }

    protected void insertReadRecord(AsyncDbSession db, NovelDownloadItem item) {
        db.insertEntity(EntityConverter.toReadRecordEntity(item));
    }

    protected void updateBookInfo(AsyncDbSession db, NovelBookInfo bookInfo) {
        db.update(ReadProgressRow.class, DbEntityConverter.toReadProgressRow(bookInfo));
    }

    protected void insertReadRecords(AsyncDbSession db, List<NovelDownloadItem> items) {
        // The items are NovelDownloadItem, so convertList maps each through toReadRecordEntity,
        // and all rows are inserted in one transaction.
        db.insertInTx(DownloadRow.class, EntityConverter.convertList(items, new ArrayList<DownloadRow>()));
    }

    protected ArrayList<NovelAdInfo> queryChapters(UserDaoSession db, ArrayList<NovelAdInfo> adInfos) {
        return EntityConverter.convertList(db.loadAll(BookmarkRow.class), adInfos);
    }

    protected void deleteChapter(AsyncDbSession db, NovelAdInfo adinfo) {
        // The entity passed to delete is newly converted from adinfo, not one loaded from the
        // database.
        db.delete(BookmarkRow.class, EntityConverter.toChapterEntity(adinfo));
    }

    protected void deleteBookInfo(AsyncDbSession db, NovelBookInfo bookInfo) {
        db.delete(ReadProgressRow.class, DbEntityConverter.toReadProgressRow(bookInfo));
    }

    /**
     * Returns the same entity class that saveOpItem inserts, just as getPubOpEntityClass matches
     * savePubOp.
     */
    protected Class<?> getOpItemEntityClass() {
        return ChapterInfoRow.class;
    }

    protected Class<?> getPubOpEntityClass() {
        return SourceRow.class;
    }

    public static class EntityConverter {
        public static PublicBookRecord toPubBookEntity(BookCacheInfo bookInfo) {
            // syncRow is called on bookInfo before its fields are read, so the input object is
            // changed. Only a, b, c, d, g, h, i, j and k are copied, and the record's other fields
            // keep their defaults.
            bookInfo.syncRow();
            PublicBookRecord row = new PublicBookRecord();
            row.a = bookInfo.a;
            row.b = bookInfo.b;
            row.c = bookInfo.c;
            row.d = bookInfo.d;
            row.g = bookInfo.g;
            row.h = bookInfo.h;
            row.i = bookInfo.i;
            row.j = bookInfo.j;
            row.k = bookInfo.k;
            return row;
        }

        public static BookmarkRow toChapterEntity(NovelAdInfo adinfo) {
            BookmarkRow entity = new BookmarkRow();
            entity.b = adinfo.b;
            entity.a = adinfo.a;
            // c is copied only when non-empty, so a null or empty adinfo.c leaves BookmarkRow's
            // default.
            if (!TextUtils.isEmpty(adinfo.c)) {
                entity.c = adinfo.c;
            }
            entity.d = adinfo.d;
            entity.e = adinfo.e;
            entity.f = adinfo.f;
            entity.g = adinfo.g;
            return entity;
        }

        public static DownloadRow toReadRecordEntity(NovelDownloadItem item) {
            DownloadRow row = new DownloadRow();
            row.a = item.a;
            row.b = item.b;
            row.c = item.c;
            row.d = item.d;
            row.e = item.e;
            row.f = item.f;
            row.g = item.g;
            // The boolean h is stored as an integer: true becomes 1 and false becomes 0.
            row.h = item.h ? 1 : 0;
            row.i = item.i;
            row.j = item.j;
            row.k = item.k;
            row.l = item.l;
            row.m = item.m;
            return row;
        }

        public static SourceRow toPubOpEntity(NovelSource source) {
            SourceRow row = new SourceRow();
            row.a = source.a;
            row.b = source.b;
            row.c = source.c;
            row.d = source.d;
            row.e = source.e;
            row.f = source.f;
            row.g = source.g;
            return row;
        }

        // Download items are converted here; every other type goes to DbEntityConverter.
        public static <Lhs, Rhs> ArrayList<Lhs> convertList(List<Rhs> source, ArrayList<Lhs> v) {
            // A null v is replaced first, so even an empty source returns a non-null list. The
            // branch depends only on the exact runtime class of the first element: a subclass of
            // NovelDownloadItem takes the DbEntityConverter path, a mixed list follows whatever
            // its first element picks, and a null first element throws NullPointerException.
            if (v == null) {
                v = new ArrayList<Lhs>();
            }
            if (!source.isEmpty()) {
                Class c = source.get(0).getClass();
                if (c.equals(NovelDownloadItem.class)) {
                    List<NovelDownloadItem> list = (List<NovelDownloadItem>) source;
                    for (NovelDownloadItem book : list) {
                        // The cast is unchecked and erased at runtime, so a v of the wrong
                        // element type fails only when its items are read.
                        v.add((Lhs) EntityConverter.toReadRecordEntity(book));
                    }
                } else {
                    // v is reassigned to DbEntityConverter's return value, and that list is what
                    // this method returns.
                    v = DbEntityConverter.convertList(source, v);
                }
            }
            return v;
        }
    }
}
