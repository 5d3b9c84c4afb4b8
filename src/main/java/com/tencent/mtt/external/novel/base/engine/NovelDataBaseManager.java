/*
 * Keeps the novel module's shelf and recently read lists in memory, writes the shelf through the
 * context's db helper on a background worker, and sends every server request through NovelEngine.
 * Each Reply callback turns the JSON answer into local changes and one or more NovelEvents passed
 * to engine.dispatchEvent. onNovelEvent records discounts and hands each event to up to three
 * listener lists chosen by its type. Chapter lists and contents are kept in the book engine from
 * books(), and multi-chapter fetches run in chained batches of ten. The shelf list's monitor
 * guards both shelf and history, and save results go to the main thread as message 104.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.browser.db.DbManager;
import com.tencent.mtt.browser.db.user.ReadProgressRow;
import com.tencent.mtt.browser.db.user.SourceRow;
import com.tencent.mtt.common.dao.async.AsyncDbOperation;
import com.tencent.mtt.common.dao.async.AsyncQuery;
import com.tencent.mtt.external.novel.base.MTT.BookSerialContent;
import com.tencent.mtt.external.novel.base.MTT.CPBookPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.CPUserPayRecord;
import com.tencent.mtt.external.novel.base.MTT.ChapPayInfo;
import com.tencent.mtt.external.novel.base.MTT.GetBuyRecordRsp;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataRsp;
import com.tencent.mtt.external.novel.base.MTT.OptContentRsp;
import com.tencent.mtt.external.novel.base.MTT.UserBookInfo;
import com.tencent.mtt.external.novel.base.MTT.getWenXueBookDiscountResp;
import com.tencent.mtt.external.novel.base.MTT.userBookDiscount;
import com.tencent.mtt.external.novel.base.engine.offline.OfflineDownloadHandler;
import com.tencent.mtt.external.novel.base.model.ChapterContentInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.NovelDownloadItem;
import com.tencent.mtt.external.novel.base.model.NovelSource;
import com.tencent.mtt.external.novel.base.page.NovelLoadingView;
import com.tencent.mtt.external.novel.base.page.PromptDialog;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.base.util.NovelUtils;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The module's book data: the shelf and recently read books (kept in memory, stored through the db helper), chapter
 * lists and contents (through the book engine's files), and every server request, whose answers come back as
 * NovelEvents that are applied here first and then handed to the registered pages.
 */
public abstract class NovelDataBaseManager implements Handler.Callback, NovelEventListener, ChapterObserver,
        OfflineDownloadHandler {

    /** Hears that a book's discount and paid chapters are known (discount -1 when none arrived). */
    public interface BookContentCallback {
        void onBookContentReady(String bookId, int discount, NovelDownloadItem paid);

        void onBookContentFailed(String bookId, NovelDownloadItem purchaseRecord);
    }

    /** Hears that a book's chapter list changed. */
    public interface ChapterListener extends ChapterObserver {
    }

    /** What is known so far about a book's discount (flag 0x01) and paid chapters (0x02); -1 = failed. */
    public static class BookState {
        public final String bookId;
        public int flags;
        public Integer discount;
        public NovelDownloadItem downloadItem;
        public NovelDownloadItem purchaseRecord;
        /**
         * A set, so adding the same callback twice keeps one entry.
         */
        public HashSet<BookContentCallback> callbacks = new HashSet<BookContentCallback>();

        public BookState(String bookId) {
            this.bookId = bookId;
        }

        /**
         * Builds a one-line text for logs; paid shows the download item's ranges, or null when
         * there is no item.
         */
        public Object summary() {
            return "[" + bookId + ",flags=" + flags + ",discount=" + discount + ",paid="
                    + (downloadItem == null ? null : downloadItem.ranges) + ",cb=" + callbacks.size() + "]";
        }
    }

    /** The module's store: the whole shelf, and the read actions, kept through the context's db helper. */
    public class ShelfStorage implements NovelReadActionStore {
        @Override
        public AsyncQuery getReadActionCountQuery() {
            // Each read-action method hands the call straight to the context's db helper.
            return novelContext.dbHelper.getReadActionCountQuery();
        }

        @Override
        public AsyncQuery getOldestReadActionQuery() {
            return novelContext.dbHelper.getOldestReadActionQuery();
        }

        @Override
        public AsyncQuery getReadActionsQuery() {
            return novelContext.dbHelper.getReadActionsQuery();
        }

        @Override
        public void deleteReadAction(SourceRow row) {
            novelContext.dbHelper.deleteReadAction(row);
        }

        @Override
        public void insertReadAction(NovelSource action) {
            novelContext.dbHelper.insertReadAction(action);
        }

        @Override
        public void clearReadActions() {
            novelContext.dbHelper.clearReadActions();
        }

        public void notifyChanged() {
            // The copy is taken on the calling thread under the shelf lock, which fixes which
            // books are written and in what order. The NovelBookInfo objects are shared, so field
            // changes made before the worker runs are written too.
            final ArrayList<NovelBookInfo> books = getShelfBooks();
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The helper is checked when the worker runs, not when the write is posted.
                    if (novelContext.dbHelper != null) {
                        novelContext.dbHelper.replaceBookInfos(DbManager.getUserSession().startAsyncSession(), books);
                    }
                }
            });
        }

        public void updateBook(NovelBookInfo book) {
            // Rewrites the whole shelf snapshot rather than one row, whatever book is passed.
            // Books only in history are not part of that snapshot.
            notifyChanged();
        }

        public String getWhereClause(NovelBookInfo book) {
            // Null when no db helper is set.
            return novelContext.dbHelper == null ? null : novelContext.dbHelper.buildBookSelection(book);
        }

        /** The stored shelf rows. */
        public AsyncDbOperation queryShelfRows() {
            // Reads every ReadProgressRow asynchronously through a fresh user session, without
            // going through the context's db helper.
            return DbManager.getUserSession().startAsyncSession().loadAll(ReadProgressRow.class);
        }
    }

    /**
     * Source of the db helper, settings, storage, reader settings and discountBase used
     * throughout.
     */
    private final NovelContext novelContext;
    protected Map<String, BookState> bookStates = new HashMap<String, BookState>();
    /**
     * Keyed by book id; removePiledBook drops a book's entry.
     */
    protected Map<String, ArrayList<Integer>> pendingSerials = new HashMap<String, ArrayList<Integer>>();
    protected NovelBookInfo currentBook = new NovelBookInfo();
    protected PageHost browserContext;
    protected NovelLoadingView loadingView;
    protected PromptDialog offlineDialog;
    protected Handler mainHandler;
    protected Handler backgroundHandler;
    protected NovelEngine engine;
    protected ShelfStorage shelfStorage = new ShelfStorage();
    /**
     * Set to true for a book id each time requestChapters sends a chapter-list request.
     */
    protected Map<String, Boolean> chapterRequesting = new HashMap<String, Boolean>();
    protected Map<String, Boolean> contentReadyFlags = new HashMap<String, Boolean>();
    /**
     * Read by isDownloading and cleared per book by removePiledBook.
     */
    protected Map<String, Boolean> bookTaskExists = new HashMap<String, Boolean>();
    protected boolean shelfSyncing;
    protected boolean userSortModified;
    protected boolean pendingFlag;
    /**
     * Set after the constructor's load, a merged server shelf and message 116, including when the
     * load failed.
     */
    public boolean shelfLoaded;
    /** true = the chapter-list page must not ask for the book's catalog. */
    public Map<String, Boolean> catalogRequestBlocked = new HashMap<String, Boolean>();

    /**
     * Top of the shelf is index 0; addToShelf inserts there. Its monitor also guards history.
     */
    private final ArrayList<NovelBookInfo> shelf = new ArrayList<NovelBookInfo>();
    /**
     * Recently read books that are not on the shelf; a book the server describes that is found
     * nowhere is inserted at index 0.
     */
    private final ArrayList<NovelBookInfo> history = new ArrayList<NovelBookInfo>();
    /**
     * Raw server JSON per book id, filled by toShelf and used by onShelfDataReceived to fill an
     * entry fully. Entries from earlier answers stay in the map.
     */
    private final Map<String, JSONObject> serverBooks = new HashMap<String, JSONObject>();
    /**
     * Filled from successful event 17 answers and read by getDiscount.
     */
    private final Map<String, Integer> discounts = new HashMap<String, Integer>();
    /**
     * Copy-on-write lists, so a listener may add or remove listeners while an event is being
     * delivered; each loop sees the list as it was when it began.
     */
    private final List<NovelEventListener> eventListeners = new CopyOnWriteArrayList<NovelEventListener>();
    private final List<NovelDataListener> dataListeners = new CopyOnWriteArrayList<NovelDataListener>();
    private final List<AdCallback> adCallbacks = new CopyOnWriteArrayList<AdCallback>();
    private final List<ChapterObserver> chapterListeners = new CopyOnWriteArrayList<ChapterObserver>();
    /** Text versions of offline contents between their answer and their save. */
    private final Map<String, Integer> pendingVersions = new HashMap<String, Integer>();
    /**
     * Books whose chapter count grew in onShelfDataReceived since the last reset in
     * refreshUpdateCount.
     */
    private int updatedBooks;
    private int startIndex;

    protected NovelDataBaseManager(NovelContext context) {
        novelContext = context;
        // Built with this as its Callback, so handleMessage runs on the main thread for every
        // message sent here.
        mainHandler = new Handler(Looper.getMainLooper(), this);
        HandlerThread worker = new HandlerThread("NovelDataWorker");
        // The thread must be started before getLooper, which waits for the thread's looper to
        // exist and gives null for a thread that was never started.
        worker.start();
        backgroundHandler = new Handler(worker.getLooper());
        engine = new NovelEngine(this);
        // Book descriptions the engine receives go to onBookInfo, which refreshes or creates the
        // matching entry.
        engine.bookInfoSink = new NovelEngine.Reply() {
            @Override
            public void onReply(JSONObject book) {
                onBookInfo(book);
            }
        };
        // Reads the stored shelf synchronously on the constructing thread, before the receiver
        // exists.
        loadShelf();
        try {
            // Registered as not exported. If registration throws a RuntimeException, the error is
            // logged and the manager carries on without network-return messages.
            context.context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Each connectivity broadcast that finds a connected network posts 111, and
                    // 107 while the offline check is not marked done.
                    if (Apn.isNetworkConnected()) {
                        mainHandler.sendEmptyMessage(111);
                        // The offline integrity loop (message 107) runs on Wi-Fi until it is done.
                        if (!novelContext.settings.isOfflineCheckDone()) {
                            mainHandler.sendEmptyMessage(107);
                        }
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } catch (RuntimeException e) {
            LogUtils.t("NovelDataBaseManager", "no connectivity receiver: " + e);
        }
    }

    private void loadShelf() {
        ArrayList<NovelBookInfo> books = null;
        try {
            if (novelContext.dbHelper != null) {
                // With no helper this is skipped and books stays null.
                books = novelContext.dbHelper.queryBookInfos(DbManager.getUserSession(), new ArrayList<NovelBookInfo>());
            }
            // Null or empty stored shelves fall back to the guest books for an empty guid, which
            // the base hook gives as an empty list.
            if (books == null || books.isEmpty()) {
                books = getGuidBooks("");
            }
        } catch (Exception e) {
            LogUtils.t("NovelDataBaseManager", "loadShelf failed: " + e);
        }
        synchronized (shelf) {
            // Appends, so anything already on the shelf stays ahead of the loaded books.
            if (books != null) {
                shelf.addAll(books);
            }
        }
        shelfLoaded = true;
        LogUtils.t("NovelDataBaseManager", "shelf loaded: " + shelf.size());
    }

    public NovelContext getContext() {
        return novelContext;
    }

    NovelBookEngine books() {
        return novelContext.getBookEngine();
    }

    // ---------------------------------------------------------------- hooks

    /** Starts caching a book offline; the zone data manager does it. */
    public boolean cacheNovel(NovelBookInfo book) {
        // The base class caches nothing and reports false; startDownload gives the same answer.
        return false;
    }

    @Override
    public boolean startDownload(NovelBookInfo book) {
        return cacheNovel(book);
    }

    @Override
    public void onDownloadCanceled() {
    }

    /** Books a guest left on this device, copied to the shelf when it is empty. */
    protected ArrayList<NovelBookInfo> getGuidBooks(String guid) {
        // The base hook has no guest books.
        return new ArrayList<NovelBookInfo>();
    }

    /**
     * Called by deleteShelfBooks with the entries actually removed, after the server request has
     * been sent but before it is answered.
     */
    protected void onBooksRemoved(Collection<NovelBookInfo> books) {
    }

    /** Runs (message 111) when the network comes back. */
    protected void onConnectivityHave() {
    }

    @Override
    public void onChapterChanged(String bookId) {
        LogUtils.t("NovelDataBaseManager", "chapters changed: " + bookId);
    }

    // ---------------------------------------------------------------- shelf

    public ArrayList<NovelBookInfo> getShelfBooks() {
        synchronized (shelf) {
            // A copy, so callers may iterate or change the list without the lock. The entries are
            // the live shelf objects.
            return new ArrayList<NovelBookInfo>(shelf);
        }
    }

    public ArrayList<NovelBookInfo> getShelfBooks(int cpId) {
        // Gives the same whole-shelf copy whatever cpId is.
        return getShelfBooks();
    }

    /** scope 0: the shelf only; 2: the shelf or the recently read books. Null if absent. */
    public NovelBookInfo findShelfBookById(String bookId, int scope, int cpId) {
        // Matches on bookId alone; cpId plays no part, and any scope other than 2 searches the
        // shelf only. The lock is reentrant, so callers that already hold it can call this.
        if (bookId == null) {
            return null;
        }
        synchronized (shelf) {
            for (NovelBookInfo b : shelf) {
                if (bookId.equals(b.bookId)) {
                    return b;
                }
            }
            if (scope == 2) {
                for (NovelBookInfo b : history) {
                    if (bookId.equals(b.bookId)) {
                        return b;
                    }
                }
            }
        }
        return null;
    }

    public NovelBookInfo findShelfBookById(NovelBookInfo book, int scope, int cpId) {
        return book == null ? null : findShelfBookById(book.bookId, scope, cpId);
    }

    /** The books of the shelf and the history together, the most recently read first. */
    public ArrayList<NovelBookInfo> getRecentBooks(int cpId) {
        ArrayList<NovelBookInfo> all;
        synchronized (shelf) {
            // History comes first and the sort is stable, so a history book and a shelf book with
            // the same readTime keep that order.
            all = new ArrayList<NovelBookInfo>(history);
            all.addAll(shelf);
        }
        Collections.sort(all, new java.util.Comparator<NovelBookInfo>() {
            @Override
            public int compare(NovelBookInfo a, NovelBookInfo b) {
                // Compares rather than subtracts, so large millisecond values cannot overflow the
                // int result. Example: readTimes 5, 9 and 7 come out as 9, 7, 5.
                return a.readTime == b.readTime ? 0 : a.readTime > b.readTime ? -1 : 1;
            }
        });
        return all;
    }

    public boolean isBookReaded(String bookId, int cpId) {
        NovelBookInfo b = findShelfBookById(bookId, 2, cpId);
        // A book counts as read when either a read serial or a read time is set, whether it is on
        // the shelf or in history.
        return b != null && (b.getReadSerialId() > 0 || b.readTime > 0);
    }

    /** Puts the book on top of the shelf (a copy of it) and tells the server. */
    public void addToShelf(NovelBookInfo book, int action) {
        // A book already on the shelf is left alone, with no save and no server call.
        if (book == null || findShelfBookById(book.bookId, 0, book.shelfCpId) != null) {
            return;
        }
        // The scope-0 search found nothing, so this is the history entry or null. It is preferred
        // as the source so reading progress carries over to the shelf.
        NovelBookInfo entry = findShelfBookById(book.bookId, 2, book.shelfCpId);
        // The shelf always gets its own object, so the caller's book is never the stored entry.
        NovelBookInfo copy = new NovelBookInfo();
        copy.copyFrom(entry != null ? entry : book);
        synchronized (shelf) {
            // With no history entry this removes null, which history never holds, since only
            // non-null entries are added to it here.
            history.remove(entry);
            shelf.add(0, copy);
        }
        shelfStorage.notifyChanged();
        // The local copy is kept either way; the server is told only when signed in and the book
        // is not local.
        if (NovelEngine.isLogined() && !NovelBookInfo.isLocalBook(book.bookId)) {
            engine.send("shelf.add", NovelEngine.obj("bookId", book.bookId, "cpId", book.shelfCpId, "action", action),
                    new NovelEngine.Reply() {
                        @Override
                        public void onReply(JSONObject rsp) {
                            JSONArray books = rsp == null ? null : rsp.optJSONArray("books");
                            for (int i = 0; books != null && i < books.length(); i++) {
                                // Only the answer's entry for this book is applied. onBookInfo
                                // searches the shelf first, so it updates the new shelf copy.
                                if (book.bookId.equals(books.optJSONObject(i).optString("bookId"))) {
                                    onBookInfo(books.optJSONObject(i));
                                }
                            }
                        }
                    });
        }
    }

    public void deleteShelfBooks(Collection<NovelBookInfo> books, int cpId) {
        JSONArray ids = new JSONArray();
        ArrayList<NovelBookInfo> removed = new ArrayList<NovelBookInfo>();
        synchronized (shelf) {
            for (NovelBookInfo book : books) {
                // Looked up under the lock. Books not on the shelf are skipped, and a duplicate in
                // the input finds nothing the second time.
                NovelBookInfo entry = findShelfBookById(book.bookId, 0, cpId);
                if (entry != null) {
                    shelf.remove(entry);
                    removed.add(entry);
                    ids.put(entry.bookId);
                }
            }
        }
        // When nothing was removed there is no save, no server call and no hook call.
        if (removed.isEmpty()) {
            return;
        }
        shelfStorage.notifyChanged();
        if (NovelEngine.isLogined()) {
            engine.send("shelf.remove", NovelEngine.obj("bookIds", ids, "cpId", cpId), new NovelEngine.Reply() {
                @Override
                public void onReply(JSONObject rsp) {
                }
            });
        }
        onBooksRemoved(removed);
    }

    /** Takes the book off the shelf; withFiles also drops its stored chapters. */
    public void deleteBook(String bookId, boolean withFiles) {
        // cpId 0 is passed, which the lookup ignores anyway.
        NovelBookInfo book = findShelfBookById(bookId, 0, 0);
        if (book != null) {
            ArrayList<NovelBookInfo> list = new ArrayList<NovelBookInfo>();
            list.add(book);
            deleteShelfBooks(list, book.shelfCpId);
        }
        // Files are removed even when the book was not on the shelf.
        if (withFiles) {
            books().removeBook(bookId, false);
        }
    }

    /** Drops the book's piled (pending) download; TRUE when there was one. */
    public Object removePiledBook(String bookId, int cpId) {
        boolean had = pendingSerials.remove(bookId) != null;
        // The compound assignment evaluates its right side every time, so both maps are cleared
        // even when the first removal found an entry.
        had |= Boolean.TRUE.equals(bookTaskExists.remove(bookId));
        return Boolean.valueOf(had);
    }

    public void updateBookInfo(NovelBookInfo book) {
        NovelBookInfo entry = findShelfBookById(book.bookId, 2, book.shelfCpId);
        // When the caller passes the stored entry itself there is nothing to copy. A book found
        // nowhere is still followed by a full shelf write.
        if (entry != null && entry != book) {
            entry.copyFrom(book);
        }
        shelfStorage.updateBook(book);
    }

    /** As updateBookInfo; reason 7 also uploads the reading position. */
    public void updateBookInfo(final NovelBookInfo book, int reason) {
        updateBookInfo(book);
        if (reason == 7 && NovelEngine.isLogined() && !NovelBookInfo.isLocalBook(book.bookId)) {
            JSONArray records = new JSONArray();
            records.put(NovelEngine.obj("bookId", book.bookId, "serialId", book.getReadSerialId(), "readTime",
                    book.readTime));
            engine.send("read.report", NovelEngine.obj("records", records), new NovelEngine.Reply() {
                @Override
                public void onReply(JSONObject rsp) {
                    if (rsp != null) {
                        // A null reply leaves uploadState as it was; otherwise it becomes 1 on
                        // success and 0 on failure.
                        book.uploadState = NovelEngine.ok(rsp) ? 1 : 0;
                    }
                }
            });
        }
    }

    /** Tells the shelf page that a book's row changed (event 41). */
    public void notifyBookChanged(NovelBookInfo book, int reason) {
        // onNovelEvent hands type 41 to the data listeners.
        NovelEvent event = new NovelEvent(true, 41);
        event.bookId = book.bookId;
        event.shelfCpId = book.shelfCpId;
        event.requestCode = reason;
        engine.dispatchEvent(event);
    }

    /** Saves the reading position of the book's shelf entry (serial from book unless serialId > 0). */
    public void refreshBookProgress(NovelBookInfo book, int serialId, int offset) {
        NovelBookInfo entry = findShelfBookById(book.bookId, 2, book.shelfCpId);
        if (entry == null) {
            return;
        }
        // A positive serialId gives an explicit position (serialId, offset); otherwise the entry
        // takes the book's current serial and readWords, and offset is ignored.
        entry.setCurrentSerialId(serialId > 0 ? serialId : book.getCurrentSerialId());
        entry.readWords = serialId > 0 ? offset : book.readWords;
        entry.readTime = System.currentTimeMillis();
        // Writes the whole shelf; an entry that is only in history is changed in memory but not in
        // that snapshot.
        shelfStorage.updateBook(entry);
    }

    public void onChapterContentShown(String bookId, int serialId, ChapterContentInfo content, NovelBookInfo book) {
        NovelBookInfo entry = findShelfBookById(bookId, 2, book == null ? 0 : book.shelfCpId);
        if (book != null) {
            book.readTime = System.currentTimeMillis();
            book.readChapterId = serialId;
        }
        // Nothing is written to the db here, so these changes reach it only with a later shelf
        // write.
        if (entry != null) {
            entry.readTime = System.currentTimeMillis();
            entry.readChapterId = serialId;
            entry.setCurrentSerialId(serialId);
            // Integer percent of serialNum, with the divisor kept at least 1. Example: serial 3 of
            // 12 gives 300 / 12 = 25, so "25%".
            entry.readProgressText = serialId * 100 / Math.max(1, entry.serialNum) + "%";
            novelContext.readerSettings.setLastBookInfo(entry.bookName, bookId);
        }
    }

    /** The number of books with new chapters since last asked; reset clears it. */
    public int refreshUpdateCount(boolean reset) {
        int n = updatedBooks;
        if (reset) {
            updatedBooks = 0;
        }
        return n;
    }

    public void setStartIndex(int index) {
        startIndex = index;
    }

    public void sendMessage(Message msg) {
        mainHandler.sendMessage(msg);
    }

    /** Union of the collections (nulls skipped) pushed highest first, so peek() is the lowest. */
    public Stack<Integer> mergeSortedIds(Collection[] lists) {
        // A reverse-ordered TreeSet drops duplicates and iterates from highest to lowest. Elements
        // must be non-null Integers or the set's comparison throws.
        TreeSet<Integer> all = new TreeSet<Integer>(Collections.reverseOrder());
        for (Collection c : lists) {
            if (c != null) {
                all.addAll((Collection<Integer>) c);
            }
        }
        Stack<Integer> stack = new Stack<Integer>();
        // Stack.addAll appends in iteration order, so index 0 holds the highest id and pop gives
        // the lowest first. Example: {5, 2} and {3, 5} give [5, 3, 2], popped as 2, 3, 5.
        stack.addAll(all);
        return stack;
    }

    /** The server shelf: events 1 and 0. Signed out, the local shelf answers. */
    public void pullShelfData(final int cpId) {
        if (!NovelEngine.isLogined()) {
            // Signed out, the local shelf is sent as a successful answer, without a network call.
            dispatchShelf(cpId, true);
            return;
        }
        engine.send("shelf.get", NovelEngine.obj("cpId", cpId), new NovelEngine.Reply() {
            @Override
            public void onReply(JSONObject rsp) {
                // toShelf also refreshes serverBooks, which onShelfDataReceived reads when it
                // merges this data.
                GetShelfDataRsp data = NovelEngine.ok(rsp) ? toShelf(rsp.optJSONArray("books")) : null;
                NovelEvent e1 = new NovelEvent(data != null, 1);
                e1.data = data;
                e1.errorCode = NovelEngine.code(rsp);
                e1.shelfCpId = cpId;
                e1.shelfCpIds = new Integer[] {cpId};
                e1.fromNetwork = true;
                // Event 1 goes first and event 0 second, both carrying the same data object;
                // onNovelEvent hands type 1 to event listeners and type 0 to data listeners.
                engine.dispatchEvent(e1);
                NovelEvent e0 = new NovelEvent(data != null, 0);
                e0.data = data;
                e0.errorCode = e1.errorCode;
                e0.shelfCpId = cpId;
                e0.shelfCpIds = e1.shelfCpIds;
                engine.dispatchEvent(e0);
                if (data != null) {
                    // Purchases are fetched only after a successful shelf answer.
                    requestBuyRecords();
                }
            }
        });
    }

    private GetShelfDataRsp toShelf(JSONArray list) {
        GetShelfDataRsp data = new GetShelfDataRsp();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject b = list.optJSONObject(i);
            // Assumes each array item is an object; a book's JSON stays cached under its id for
            // the later merge.
            serverBooks.put(b.optString("bookId"), b);
            data.vecUserBook.add(NovelEngine.toUserBook(b));
        }
        return data;
    }

    private void dispatchShelf(int cpId, boolean success) {
        GetShelfDataRsp data = new GetShelfDataRsp();
        // Builds UserBookInfo values from local entries so listeners get the same type as from the
        // server.
        for (NovelBookInfo b : getShelfBooks()) {
            UserBookInfo u = new UserBookInfo();
            u.iBookType = b.bookType;
            u.stBookInfo.sBookId = b.bookId;
            u.stBookInfo.sBookName = b.bookName;
            u.stBookInfo.sAuthor = b.authorName;
            u.stBookInfo.iSerialNum = b.serialNum;
            u.stBookInfo.iPayType = b.payType;
            u.stBookInfo.iStatus = b.bookStatus;
            u.stBookInfo.lUpdateTime = b.lastUpdateTime;
            u.stBookInfo.sLastChapterName = b.latestChapterTitle;
            u.stBookInfo.sUpdateInfo = b.updateInfo;
            data.vecUserBook.add(u);
        }
        // Sends type 1 and then type 0, the same order as the server path, with one shared data
        // object.
        for (int type = 1; type >= 0; type--) {
            NovelEvent e = new NovelEvent(success, type);
            e.data = data;
            e.shelfCpId = cpId;
            e.shelfCpIds = new Integer[] {cpId};
            engine.dispatchEvent(e);
        }
    }

    /** Merges the server shelf into the local one: new books are added, known ones refreshed. */
    public void onShelfDataReceived(GetShelfDataRsp rsp, Integer[] cpIds, int cpId) {
        // An answer with iStatus 1 or no book list changes nothing, and shelfLoaded is left as it
        // was.
        if (rsp == null || rsp.iStatus == 1 || rsp.vecUserBook == null) {
            return;
        }
        synchronized (shelf) {
            // Known books keep their places; a new book goes in at its index in the answer,
            // clamped to the shelf size. Example: shelf [B] and answer [A, B, C] give [A, B] and
            // then [A, B, C].
            int pos = 0;
            for (UserBookInfo u : rsp.vecUserBook) {
                String id = u.stBookInfo.sBookId;
                NovelBookInfo entry = findShelfBookById(id, 0, cpId);
                JSONObject json = serverBooks.get(id);
                if (entry == null) {
                    // A history entry is moved to the shelf so its progress is kept; otherwise a
                    // fresh entry is made. When there is no history entry the removal finds
                    // nothing.
                    entry = findShelfBookById(id, 2, cpId);
                    history.remove(entry);
                    if (entry == null) {
                        entry = new NovelBookInfo(id, cpId);
                    }
                    shelf.add(Math.min(pos, shelf.size()), entry);
                }
                pos++;
                int oldNum = entry.serialNum;
                // The cached JSON fills the entry fully; without it only name, author, count, pay
                // type and book type are taken from the answer.
                if (json != null) {
                    NovelEngine.toBook(json, entry);
                } else {
                    entry.bookName = u.stBookInfo.sBookName;
                    entry.authorName = u.stBookInfo.sAuthor;
                    entry.serialNum = u.stBookInfo.iSerialNum;
                    entry.payType = u.stBookInfo.iPayType;
                    entry.bookType = u.iBookType;
                }
                // Only a known count that grew is counted. Example: 120 to 123 adds 3 to
                // updateCount and 1 to updatedBooks; an entry whose previous count was 0 is not
                // counted.
                if (oldNum > 0 && entry.serialNum > oldNum) {
                    entry.updateCount += entry.serialNum - oldNum;
                    updatedBooks++;
                }
            }
        }
        shelfLoaded = true;
    }

    /** Uploads the shelf (sort: its order) and merges the answer: events 8 and 15 (data Message, arg1 1 after a sort). */
    public void syncShelfList(final boolean sort, final int cpId) {
        // The Message is never sent; it only carries arg1 to the listeners of event 15.
        final Message done = Message.obtain();
        done.arg1 = sort ? 1 : 0;
        if (!NovelEngine.isLogined()) {
            // Signed out, events 8 and 15 are sent as failures, with no request.
            dispatchSynced(false, cpId, done);
            return;
        }
        shelfSyncing = true;
        JSONArray ids = new JSONArray();
        for (NovelBookInfo b : getShelfBooks()) {
            // Local books are never sent to the server.
            if (!NovelBookInfo.isLocalBook(b.bookId)) {
                ids.put(b.bookId);
            }
        }
        engine.send(sort ? "shelf.sort" : "shelf.sync", NovelEngine.obj("cpId", cpId, "bookIds", ids),
                new NovelEngine.Reply() {
                    @Override
                    public void onReply(JSONObject rsp) {
                        boolean ok = NovelEngine.ok(rsp);
                        if (ok) {
                            // The answer is merged into the shelf and the shelf is saved before
                            // the events go out, so listeners see the merged shelf.
                            onShelfDataReceived(toShelf(rsp.optJSONArray("books")), new Integer[] {cpId}, cpId);
                            shelfStorage.notifyChanged();
                        }
                        dispatchSynced(ok, cpId, done);
                    }
                });
    }

    private void dispatchSynced(boolean ok, int cpId, Message done) {
        NovelEvent e8 = new NovelEvent(ok, 8);
        e8.shelfCpId = cpId;
        engine.dispatchEvent(e8);
        NovelEvent e15 = new NovelEvent(ok, 15);
        e15.shelfCpId = cpId;
        e15.data = done;
        engine.dispatchEvent(e15);
    }

    /** Uploads the reading positions of the shelf's books; event 8 when done. */
    public void requestSync(int type) {
        // type plays no part. Only non-local books with a positive read serial are reported.
        JSONArray records = new JSONArray();
        for (NovelBookInfo b : getShelfBooks()) {
            if (!NovelBookInfo.isLocalBook(b.bookId) && b.getReadSerialId() > 0) {
                records.put(NovelEngine.obj("bookId", b.bookId, "serialId", b.getReadSerialId(), "readTime", b.readTime));
            }
        }
        // No request is sent when signed out or when there is nothing to report, and then no event
        // 8 follows either.
        if (!NovelEngine.isLogined() || records.length() == 0) {
            return;
        }
        engine.send("read.report", NovelEngine.obj("records", records), new NovelEngine.Reply() {
            @Override
            public void onReply(JSONObject rsp) {
                engine.dispatchEvent(new NovelEvent(NovelEngine.ok(rsp), 8));
            }
        });
    }

    /** The user's purchases: event 21. */
    void requestBuyRecords() {
        engine.send("buy.records", new JSONObject(), new NovelEngine.Reply() {
            @Override
            public void onReply(JSONObject rsp) {
                NovelEvent event = new NovelEvent(NovelEngine.ok(rsp), 21);
                event.errorCode = NovelEngine.code(rsp);
                // The purchase list is attached only on success; a failed event has only the error
                // code.
                if (event.success) {
                    GetBuyRecordRsp data = new GetBuyRecordRsp();
                    JSONArray list = rsp.optJSONArray("records");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject r = list.optJSONObject(i);
                        CPUserPayRecord record = new CPUserPayRecord();
                        record.sBookId = r.optString("bookId");
                        record.iPayType = r.optInt("payType");
                        record.sRanges = r.optString("ranges");
                        data.records.add(record);
                    }
                    event.data = data;
                }
                engine.dispatchEvent(event);
            }
        });
    }

    // ---------------------------------------------------------------- book info

    /** Records the book among the recently read (from the server's info): event 12 (and 11 for 313). */
    public void markBookAsHistory(NovelBookInfo book, int action) {
        // Sends the same request as requestBookInfo, with the action passed through to the engine.
        requestBookInfo(book, action);
    }

    /** The book's info from the server (applied to its entry first): events 11 and 12 for 314. */
    public void requestBookInfo(NovelBookInfo book, int action) {
        engine.requestUserBook(book.bookId, book.shelfCpId, action);
    }

    /** A book the server described: refreshes its entry, or adds it to the recently read. */
    void onBookInfo(JSONObject json) {
        String id = json.optString("bookId");
        // Searches the shelf first and then history. A book found in neither is inserted at the
        // top of history before the JSON is applied to it.
        NovelBookInfo entry = findShelfBookById(id, 2, 0);
        if (entry == null) {
            entry = new NovelBookInfo(id, 0);
            synchronized (shelf) {
                history.add(0, entry);
            }
        }
        NovelEngine.toBook(json, entry);
    }

    /** The pay state of the book's chapters: event 19 with requestCode = action, and 18 first for 302/303. */
    public void requestChapterPages(final String bookId, int serialNum, final int action, final int cpId,
            boolean fromServer) {
        // serialNum and fromServer are not sent.
        engine.send("chapter.payinfo", NovelEngine.obj("bookId", bookId, "cpId", cpId), new NovelEngine.Reply() {
            @Override
            public void onReply(JSONObject rsp) {
                ArrayList<ChapPayInfo> list = null;
                if (NovelEngine.ok(rsp)) {
                    list = new ArrayList<ChapPayInfo>();
                    JSONArray chapters = rsp.optJSONArray("chapters");
                    for (int i = 0; chapters != null && i < chapters.length(); i++) {
                        JSONObject c = chapters.optJSONObject(i);
                        ChapPayInfo info = new ChapPayInfo();
                        info.serialId = c.optInt("serialId");
                        info.uuid = c.optString("uuid");
                        info.payed = c.optBoolean("payed");
                        list.add(info);
                    }
                }
                // Type 18 is sent only for actions 302 and 303, and always before 19. Both carry
                // the same list, which is null and marks failure when the answer was not ok.
                for (int type = 18; type <= 19; type++) {
                    if (type == 18 && action != 302 && action != 303) {
                        continue;
                    }
                    NovelEvent event = new NovelEvent(list != null, type);
                    event.bookId = bookId;
                    event.data = list;
                    event.errorCode = NovelEngine.code(rsp);
                    event.requestCode = action;
                    event.shelfCpId = cpId;
                    engine.dispatchEvent(event);
                }
            }
        });
    }

    /**
     * Finds which of the book's free, bought (payInfos) or, with no pay infos, all chapters are not stored yet and
     * sends msg with obj = {Boolean any, book, Stack missing} (arg1 kept).
     */
    public void checkDownloadChapters(final NovelBookInfo book, final ArrayList<ChapPayInfo> payInfos,
            final Handler handler, final Message msg) {
        // Runs on the worker thread; the result reaches the caller through its own handler.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                HashSet<Integer> wanted = new HashSet<Integer>();
                long free = book.freeChapterNum == null ? 0 : book.freeChapterNum.longValue();
                for (int s = 1; s <= book.serialNum; s++) {
                    // With no pay infos every chapter 1..serialNum is wanted; otherwise only free
                    // ones. Example: 10 chapters, 3 free and paid serials 7 and 8 give {1, 2, 3,
                    // 7, 8}.
                    if (payInfos == null || payInfos.isEmpty() || s <= free) {
                        wanted.add(s);
                    }
                }
                if (payInfos != null) {
                    for (ChapPayInfo info : payInfos) {
                        if (info.payed) {
                            wanted.add(info.serialId);
                        }
                    }
                }
                Stack<Integer> missing = new Stack<Integer>();
                // Iterating the stack goes from index 0, the highest serial, down, so missing ones
                // are pushed highest first and the lowest ends on top. Example: missing 8 and 3
                // give [8, 3] with 3 on top.
                for (Integer s : mergeSortedIds(new Collection[] {wanted})) {
                    if (ChapterVerifier.isMissing(books(), book.bookId, s)) {
                        missing.push(s);
                    }
                }
                // Replaces msg.obj; arg1 and the other fields are kept as the caller set them.
                msg.obj = new Object[] {Boolean.valueOf(!missing.isEmpty()), book, missing};
                handler.sendMessage(msg);
            }
        });
    }

    /** The user's price for a chapter of the book, out of the context's discountBase. */
    public int getDiscount(String bookId) {
        Integer d = discounts.get(bookId);
        // Falls back to the context's base price until an event 17 for the book has been recorded.
        return d == null ? novelContext.discountBase : d.intValue();
    }

    /** Pays for chapters (serialIds as ranges) or the whole book (payType 2): event 16 with a CPBookPayInfoResp. */
    public void requestNovelPay(final String bookId, String serialIds, String chapterIds, Integer price,
            Map<Integer, Integer> priceMap, Map<Integer, Integer> originPriceMap, int payType, int userCpId) {
        // chapterIds, priceMap and originPriceMap are not sent.
        engine.send("pay", NovelEngine.obj("bookId", bookId, "serialIds", serialIds, "price", price, "payType", payType,
                "cpId", userCpId), new NovelEngine.Reply() {
                    @Override
                    public void onReply(JSONObject rsp) {
                        NovelEvent event = new NovelEvent(NovelEngine.ok(rsp), 16);
                        event.bookId = bookId;
                        event.errorCode = NovelEngine.code(rsp);
                        if (event.success) {
                            CPBookPayInfoResp pay = new CPBookPayInfoResp();
                            pay.resultCode = rsp.optInt("resultCode");
                            pay.message = rsp.optString("message");
                            pay.orderId = rsp.optString("orderId");
                            pay.payType = rsp.optInt("payType");
                            pay.price = rsp.optInt("price");
                            pay.balance = rsp.optInt("balance");
                            pay.serialId = rsp.optInt("serialId");
                            pay.chapterId = rsp.optInt("chapterId");
                            event.data = pay;
                            // Result codes 0, 1001 and 1008 take the after-purchase path: unsaved
                            // content is dropped from the book engine, the readable limit is
                            // updated when the answer has one, and purchases are fetched again.
                            if (pay.resultCode == 0 || pay.resultCode == 1001 || pay.resultCode == 1008) {
                                books().forgetUnstored(bookId);
                                NovelBookInfo entry = findShelfBookById(bookId, 2, 0);
                                if (entry != null && rsp.has("readableUpTo")) {
                                    entry.cachedUpTo = Long.valueOf(rsp.optLong("readableUpTo"));
                                }
                                requestBuyRecords();
                            }
                        }
                        // Sent after those updates, so listeners of 16, which onNovelEvent hands
                        // to ad callbacks, see the refreshed entry.
                        engine.dispatchEvent(event);
                    }
                });
    }

    // ---------------------------------------------------------------- chapters

    public void addChapterListener(ChapterObserver l) {
        // The contains check keeps one registration per listener, by equals.
        if (!chapterListeners.contains(l)) {
            chapterListeners.add(l);
        }
    }

    public void removeChapterListener(ChapterObserver l) {
        chapterListeners.remove(l);
    }

    public ArrayList<ChapterInfo> getChapterList(String bookId) {
        return books().getChapterList(bookId);
    }

    /** Never null: an unknown chapter gives an empty ChapterInfo with that serial. */
    public ChapterInfo getChapterInfo(String bookId, int serialId) {
        // The fallback object is built fresh each call and is not stored in the book engine, with
        // chapterId set to the serial.
        ChapterInfo info = books().getChapterInfo(bookId, serialId);
        if (info == null) {
            info = new ChapterInfo();
            info.serialId = serialId;
            info.chapterId = serialId;
        }
        return info;
    }

    public int getStoredChapterNum(String bookId) {
        // Counts the entries in the chapter list, whether or not their contents are stored.
        return getChapterList(bookId).size();
    }

    public void moveChapterListToSoft(String bookId, boolean all) {
        // all plays no part; the call is the same for both values.
        books().moveToSoft(bookId);
    }

    /**
     * The book's chapter list from the server (local books: from their catalog): event 7, then 6 (completed), and
     * for an offline download (offlineType != 0) event 13 with the chapters to fetch.
     */
    public void requestChapters(final NovelBookInfo book, final int offlineType) {
        final String bookId = book.bookId;
        // Local books skip the network and dispatch the stored list with fromNetwork and diff
        // false.
        if (NovelBookInfo.isLocalBook(bookId) || book.isLocal()) {
            dispatchChapters(book, offlineType, true, false, false);
            return;
        }
        chapterRequesting.put(bookId, true);
        engine.send("chapter.list", NovelEngine.obj("bookId", bookId, "cpId", book.shelfCpId), new NovelEngine.Reply() {
            @Override
            public void onReply(JSONObject rsp) {
                boolean diff = false;
                if (NovelEngine.ok(rsp)) {
                    ArrayList<ChapterInfo> old = getChapterList(bookId);
                    ArrayList<ChapterInfo> list = new ArrayList<ChapterInfo>();
                    JSONArray chapters = rsp.optJSONArray("chapters");
                    for (int i = 0; chapters != null && i < chapters.length(); i++) {
                        JSONObject c = chapters.optJSONObject(i);
                        ChapterInfo info = new ChapterInfo();
                        info.serialId = c.optInt("serialId");
                        info.chapterId = c.optInt("chapterId");
                        info.chapterUuid = c.optInt("uuid");
                        info.chapterName = c.optString("name");
                        info.title = info.chapterName;
                        info.price = c.optInt("price");
                        info.url = c.optString("url");
                        // Stored state of a chapter already known is carried into the new list, so
                        // fetching the list again does not lose download flags.
                        ChapterInfo known = books().getChapterInfo(bookId, info.serialId);
                        if (known != null) {
                            info.downloaded = known.downloaded;
                            info.contentReady = known.contentReady;
                            info.contentPath = known.contentPath;
                            info.chapterState = known.chapterState;
                            diff |= !TextUtils.equals(known.title, info.title);
                        }
                        list.add(info);
                    }
                    // diff is true when any known chapter's title changed or the count changed.
                    // Example: 50 stored and 52 received give diff true even with equal titles.
                    diff |= old.size() != list.size();
                    books().saveChapterList(bookId, list);
                    // serialNum is set only on success; on failure the stored list is still
                    // dispatched, marked as failed.
                    book.serialNum = list.size();
                }
                dispatchChapters(book, offlineType, NovelEngine.ok(rsp), true, diff);
            }
        });
    }

    private void dispatchChapters(NovelBookInfo book, int offlineType, boolean ok, boolean fromNetwork, boolean diff) {
        ArrayList<ChapterInfo> list = getChapterList(book.bookId);
        // An empty stored list marks both events failed even when the request succeeded.
        ok &= !list.isEmpty();
        ChapterInfo last = list.isEmpty() ? null : list.get(list.size() - 1);
        NovelEvent e7 = new NovelEvent(ok, 7);
        e7.bookId = book.bookId;
        e7.shelfCpId = book.shelfCpId;
        e7.fromNetwork = fromNetwork;
        e7.serialNum = list.size();
        if (last != null) {
            e7.latestChapterTitle = last.title;
            e7.latestChapterId = last.chapterId;
            e7.latestSerialId = last.serialId;
        }
        engine.dispatchEvent(e7);
        NovelEvent e6 = new NovelEvent(ok, 6);
        e6.bookId = book.bookId;
        e6.shelfCpId = book.shelfCpId;
        e6.completed = true;
        e6.chapters = list;
        e6.fromNetwork = fromNetwork;
        e6.diff = diff;
        e6.serialNum = list.size();
        engine.dispatchEvent(e6);
        // Chapter listeners are called directly, apart from the events, and only when the list
        // changed.
        if (diff) {
            for (ChapterObserver l : chapterListeners) {
                l.onChapterChanged(book.bookId);
            }
        }
        if (ok && offlineType != 0) {
            NovelEvent e13 = new NovelEvent(true, 13);
            e13.bookId = book.bookId;
            e13.shelfCpId = book.shelfCpId;
            e13.offlineType = offlineType;
            e13.serialNum = list.size();
            // A null pendingStack is skipped by mergeSortedIds, leaving an empty stack.
            e13.chapterStack = mergeSortedIds(new Collection[] {book.pendingStack});
            engine.dispatchEvent(e13);
        }
    }

    /** Marks the new chapters' stored state in the list and tells the chapter listeners. */
    public void onNewChapters(boolean cover, String bookId, ArrayList chapters) {
        // cover plays no part here.
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        for (Object o : chapters) {
            // Every element must be a ChapterInfo or this cast throws.
            ChapterInfo c = (ChapterInfo) o;
            ChapterInfo known = books().getChapterInfo(bookId, c.serialId);
            // Stored flags are copied into the engine's own object only when a different instance
            // was passed. Listeners are told even when no chapter was known.
            if (known != null && known != c) {
                known.downloaded = c.downloaded;
                known.contentReady = c.contentReady;
                known.contentPath = c.contentPath;
            }
        }
        for (ChapterObserver l : chapterListeners) {
            l.onChapterChanged(bookId);
        }
    }

    /** Checks the whole book's stored chapters (integrity, offline type 109) through message 101. */
    public void checkDataIntegrity(String bookId, int cacheSource, int serialNum, boolean force) {
        // arg1 carries serialNum and arg2 109; obj is {bookId, boxed cacheSource, FALSE, empty
        // stack}. force plays no part, and this class's handleMessage returns false for 101.
        mainHandler.obtainMessage(101, serialNum, 109,
                new Object[] {bookId, Integer.valueOf(cacheSource), Boolean.FALSE, new Stack<Integer>()}).sendToTarget();
    }

    // ---------------------------------------------------------------- contents

    public ChapterContentInfo getCachedContent(String bookId, int serialId) {
        return books().getCachedContent(bookId, serialId);
    }

    /** Content that stands in for the real text (empty). */
    public boolean isFakeContent(String content) {
        // The isEmpty check also covers null, so trim is never called on null.
        return TextUtils.isEmpty(content) || content.trim().length() == 0;
    }

    /**
     * A chapter's stored content at once (also to callback), else null; with fetch it is asked for and event 2
     * follows with fromType (a serial past the book's end comes back under postId).
     */
    public ChapterContentInfo getChapterContent(final int serialId, final NovelBookInfo book, boolean fetch, int flags,
            String extra, final int fromType, final int postId, boolean userPay, boolean loading, boolean statMode,
            DataCallback callback) {
        ChapterContentInfo cached = getCachedContent(book.bookId, serialId);
        // A cached success is returned at once. A cached error is passed to the callback only when
        // not fetching; with fetch it is asked for again.
        if (cached != null && (cached.resultCode == 0 || !fetch)) {
            if (callback != null) {
                callback.onCallback(cached);
            }
            return cached.resultCode == 0 ? cached : null;
        }
        // Local books and calls without fetch end here with null and no callback.
        if (!fetch || NovelBookInfo.isLocalBook(book.bookId) || book.isLocal()) {
            return null;
        }
        final ContentRequest req = new ContentRequest();
        req.contentType = fromType;
        req.bookId = book.bookId;
        req.bookInfo = book;
        req.serialId = serialId;
        req.serialIds.add(serialId);
        req.shelfCpId = book.shelfCpId;
        req.totalSerial = book.serialNum;
        // statMode 0 for fromType 100, else 1. fromType 100 also marks the request as the user's,
        // like userPay.
        req.statMode = fromType == 100 ? 0 : 1;
        final boolean user = fromType == 100 || userPay;
        requestContents(req, new NovelEngine.Reply() {
            @Override
            public void onReply(JSONObject rsp) {
                OptContentRsp data = NovelEngine.ok(rsp) ? toContents(req, rsp) : null;
                // toContents has already stored the answer, so the event reports what is now in
                // the cache for this serial.
                ChapterContentInfo got = data == null ? null : getCachedContent(book.bookId, serialId);
                NovelEvent event = new NovelEvent(got != null && got.resultCode == 0, 2);
                event.bookId = book.bookId;
                event.serialId = postId > 0 ? postId : serialId;
                event.realSerialId = serialId;
                event.fromType = fromType;
                event.userRequest = user;
                event.contentRequest = req;
                event.fromNetwork = true;
                // A chapter's own error code wins over the request's code.
                event.errorCode = got != null && got.resultCode != 0 ? got.resultCode : NovelEngine.code(rsp);
                event.data = event.success ? data : null;
                engine.dispatchEvent(event);
            }
        });
        // With a request sent the result comes only through event 2; the callback is not called on
        // this path.
        return null;
    }

    private void requestContents(ContentRequest req, NovelEngine.Reply reply) {
        engine.send("chapter.content", NovelEngine.obj("bookId", req.bookId, "cpId", req.shelfCpId, "serialIds",
                new JSONArray(req.serialIds)), reply);
    }

    /** Stores the answer's chapters (unpaid ones only in memory) and gives the texts as an OptContentRsp. */
    OptContentRsp toContents(ContentRequest req, JSONObject rsp) {
        OptContentRsp data = new OptContentRsp();
        data.sBookId = req.bookId;
        JSONArray list = rsp.optJSONArray("contents");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            BookSerialContent content = new BookSerialContent();
            content.stSerial.iSerialId = c.optInt("serialId");
            content.stSerial.sSerialName = c.optString("name");
            content.stContent.sContentId = c.optString("contentId");
            // A missing "content" key gives null rather than an empty string, which is what routes
            // the chapter to the error branch below.
            content.stContent.sContent = c.has("content") ? c.optString("content") : null;
            ChapterContentInfo info = NovelUtils.convertServerData(content, req.bookId, c.optInt("resultCode"));
            // chapterId defaults to the serial when the answer lacks it.
            info.chapterId = c.optInt("chapterId", info.serialId);
            info.chapterPrice = c.optInt("price");
            info.contentVersion = c.optInt("version");
            info.updateTime = c.optLong("updateTime");
            if (info.resultCode != 0 || content.stContent.sContent == null) {
                // Error results and texts without content are stored as they are, so a later
                // getCachedContent sees their resultCode.
                books().saveContent(info);
            } else {
                data.vecContent.add(content);
                // For offline content types the version waits in pendingVersions and the save
                // happens in onOptContentReceived; other types are saved here at once.
                if (ContentFlags.isOfflineContent(Integer.valueOf(req.contentType))) {
                    pendingVersions.put(req.bookId + "/" + info.serialId, info.contentVersion);
                } else {
                    saveChapter(info, req);
                }
            }
        }
        return data;
    }

    private boolean saveChapter(ChapterContentInfo info, ContentRequest req) {
        boolean saved = books().saveContent(info);
        ContentSaveInfo save = new ContentSaveInfo();
        save.saveType = 2;
        save.bookId = info.bookId;
        save.serialId = info.serialId;
        save.contentType = req.contentType;
        save.shelfCpId = req.shelfCpId;
        save.offline = ContentFlags.isOfflineContent(Integer.valueOf(req.contentType));
        ChapterInfo chapter = books().getChapterInfo(info.bookId, info.serialId);
        save.contentReady = saved;
        save.contentPath = chapter == null ? null : chapter.contentPath;
        // chapterState carries the content version.
        save.chapterState = info.contentVersion;
        // 0 when saved; 1 when storage or its book dir is missing; otherwise 2.
        save.errorType = saved ? 0 : novelContext.storage == null || novelContext.storage.getBookDir() == null ? 1 : 2;
        postContentSaveResult(save);
        return saved;
    }

    /** Posts message 104 with the save result. */
    public void postContentSaveResult(ContentSaveInfo info) {
        mainHandler.obtainMessage(104, info).sendToTarget();
    }

    /** Prefetches count chapters from start (up to serialNum) that are not stored; the last serial asked, or 0. */
    public int requestBookContent(String bookId, int start, int serialNum, int count) {
        Stack<Integer> ids = new Stack<Integer>();
        int last = 0;
        // Covers start..start+count-1, capped at serialNum, with a start below 1 treated as 1.
        // Example: start 5, count 3 and 6 chapters give 5 and 6, and 6 is returned.
        for (int s = Math.max(1, start); s < Math.max(1, start) + count && s <= serialNum; s++) {
            last = s;
            if (getCachedContent(bookId, s) == null) {
                // Inserted at the bottom, so the lowest uncached serial is on top. Cached serials
                // still count toward the returned last serial.
                ids.add(0, s);
            }
        }
        if (!ids.isEmpty()) {
            // Content type 103, cache source 0.
            requestContentWithStack(bookId, 0, 0, ids, 0, "", 103, 0, "", "", false, null, false);
        }
        return last;
    }

    /**
     * Asks for chapters start..start+limit-1 (up to total) and those in stack: event 4 per batch, then 3 (scene =
     * contentType, completed) and 48; the saves come as message 104. 0 when nothing was asked.
     */
    public int requestOptContents(String bookId, int cacheSource, int startFlag, int start, int limit, int total,
            int a7, String a8, int contentType, int a10, String a11, String a12, boolean a13, boolean a14,
            Stack<Integer> stack) {
        Stack<Integer> ids = new Stack<Integer>();
        // A total of 0 or less puts no cap on the range. Example: start 3, limit 4, total 5 give
        // 5, 4, 3, then merged with the caller's stack.
        for (int s = start + limit - 1; s >= Math.max(1, start); s--) {
            if (total <= 0 || s <= total) {
                ids.push(s);
            }
        }
        ids = mergeSortedIds(new Collection[] {ids, stack});
        if (ids.isEmpty()) {
            return 0;
        }
        fetchBatches(bookId, cacheSource, ids, contentType, total, limit);
        // The bottom of the merged stack, which is the highest serial asked.
        return ids.get(0);
    }

    /** As requestOptContents, for the serials in stack (and serialId if > 0). */
    public void requestContentWithStack(String bookId, int cacheSource, int serialId, Stack<Integer> stack, int a5,
            String a6, int contentType, int a8, String a9, String a10, boolean a11, Object extra, boolean a13) {
        ArrayList<Integer> one = new ArrayList<Integer>();
        if (serialId > 0) {
            one.add(serialId);
        }
        Stack<Integer> ids = mergeSortedIds(new Collection[] {stack, one});
        if (!ids.isEmpty()) {
            NovelBookInfo book = findShelfBookById(bookId, 2, cacheSource);
            // total comes from the shelf or history entry's serialNum, else 0; prefetch is the
            // number of serials.
            fetchBatches(bookId, cacheSource, ids, contentType, book == null ? 0 : book.serialNum, ids.size());
        }
    }

    private void fetchBatches(String bookId, int cacheSource, Stack<Integer> ids, int contentType, int total,
            int prefetch) {
        ContentRequest all = new ContentRequest();
        all.bookId = bookId;
        all.contentType = contentType;
        all.shelfCpId = cacheSource;
        all.totalSerial = total;
        all.prefetchCount = prefetch;
        all.statMode = 2;
        all.bookInfo = findShelfBookById(bookId, 2, cacheSource);
        // Walks the stack from its end, so serialIds come out in ascending order. Example: [9, 5,
        // 2] gives [2, 5, 9]; both callers pass a non-empty stack.
        for (int i = ids.size() - 1; i >= 0; i--) {
            all.serialIds.add(ids.get(i));
        }
        all.serialId = all.serialIds.get(0);
        // Collects the chapters that onOptContentReceived saves for this whole request.
        all.newChapters = new ArrayList();
        nextBatch(all, 0, true);
    }

    private void nextBatch(final ContentRequest all, final int from, final boolean allOk) {
        // Batches of ten. Example: 23 serials go as 0-9, 10-19 and 20-22, each sent only from the
        // reply to the one before, so they run one at a time in order.
        final int to = Math.min(all.serialIds.size(), from + 10);
        final ContentRequest req = new ContentRequest();
        req.bookId = all.bookId;
        req.contentType = all.contentType;
        req.shelfCpId = all.shelfCpId;
        req.totalSerial = all.totalSerial;
        req.prefetchCount = all.prefetchCount;
        req.statMode = all.statMode;
        req.bookInfo = all.bookInfo;
        req.serialIds.addAll(all.serialIds.subList(from, to));
        req.serialId = req.serialIds.get(0);
        requestContents(req, new NovelEngine.Reply() {
            @Override
            public void onReply(JSONObject rsp) {
                boolean ok = NovelEngine.ok(rsp);
                // A failed batch ends the chain: no further batches are asked for, and event 3
                // reports the failure.
                boolean last = !ok || to >= all.serialIds.size();
                if (ok) {
                    NovelEvent e4 = new NovelEvent(true, 4);
                    e4.bookId = req.bookId;
                    e4.data = toContents(req, rsp);
                    e4.contentRequest = req;
                    // The same layout that onOptContentReceived reads as its extra.
                    e4.optExtra = new Object[] {Boolean.valueOf(last), Boolean.valueOf(allOk), all};
                    engine.dispatchEvent(e4);
                }
                if (!last) {
                    nextBatch(all, to, allOk);
                    return;
                }
                NovelEvent e3 = new NovelEvent(ok, 3);
                e3.bookId = all.bookId;
                e3.scene = all.contentType;
                e3.completed = true;
                // On failure event 3 carries the failed batch instead of the whole request.
                e3.contentRequest = ok ? all : req;
                e3.errorCode = NovelEngine.code(rsp);
                e3.requestCode = all.contentType;
                engine.dispatchEvent(e3);
                NovelEvent e48 = new NovelEvent(ok, 48);
                e48.bookId = all.bookId;
                e48.fromNetwork = true;
                e48.contentRequest = all;
                engine.dispatchEvent(e48);
            }
        });
    }

    /**
     * Saves a batch of offline contents; after the last batch posts the book's progress (saveType 1). extra is
     * {Boolean lastBatch, Boolean allOk, ContentRequest whole}.
     */
    public void onOptContentReceived(OptContentRsp rsp, ContentRequest req, Object extra) {
        // Only offline content types are handled, since only those had their save deferred by
        // toContents.
        if (rsp == null || req == null || !ContentFlags.isOfflineContent(Integer.valueOf(req.contentType))) {
            return;
        }
        // Without the array the batch is treated as a single last batch of its own request.
        Object[] ex = extra instanceof Object[] ? (Object[]) extra : new Object[] {Boolean.TRUE, Boolean.TRUE, req};
        ContentRequest all = (ContentRequest) ex[2];
        boolean saved = false;
        boolean failed = false;
        int top = 0;
        for (BookSerialContent c : rsp.vecContent) {
            ChapterContentInfo info = NovelUtils.convertServerData(c, req.bookId, 0);
            Integer version = pendingVersions.remove(req.bookId + "/" + info.serialId);
            // The version parked by toContents is taken out of pendingVersions, and is 0 when none
            // was parked.
            info.contentVersion = version == null ? 0 : version.intValue();
            if (saveChapter(info, req)) {
                saved = true;
                top = Math.max(top, info.serialId);
                ChapterInfo chapter = books().getChapterInfo(req.bookId, info.serialId);
                if (chapter != null && all.newChapters != null) {
                    all.newChapters.add(chapter);
                }
            } else {
                failed = true;
            }
        }
        boolean last = Boolean.TRUE.equals(ex[0]);
        // A save result is posted only after the last batch or after any failed save in a batch.
        if (!last && !failed) {
            return;
        }
        ContentSaveInfo save = new ContentSaveInfo();
        save.saveType = 1;
        save.bookId = req.bookId;
        // The highest serial saved in this batch, else the batch's first serial.
        save.serialId = top > 0 ? top : req.serialId;
        save.offline = !failed;
        save.contentType = req.contentType;
        save.shelfCpId = req.shelfCpId;
        save.totalSerial = req.totalSerial;
        save.prefetchCount = req.prefetchCount;
        save.cacheUpdated = saved;
        // Also needs as many texts as serials asked. Example: a batch for [21, 22, 23] whose
        // answer has two texts gives false, because error results never reach vecContent.
        save.allSaved = last && !failed && Boolean.TRUE.equals(ex[1]) && rsp.vecContent.size() == req.serialIds.size();
        // 1 when storage or its book dir is missing; otherwise 3.
        save.errorType = failed ? (novelContext.storage == null || novelContext.storage.getBookDir() == null ? 1 : 3) : 0;
        postContentSaveResult(save);
    }

    /**
     * Asks whether the server has a newer text of a stored chapter: event 10 (data = the new text as an
     * OptContentRsp, or null when unchanged). 0 when not asked.
     */
    public int requestContentRevise(final String bookId, int bookType, int autoPay, final int serialId, int a5,
            int serialNum, int a7, String a8, int contentType, int a10, int contentVersion, long updateTime,
            boolean a13, boolean isFree, Object extra) {
        // Nothing is sent for local books or with no network, and then 0 is returned.
        if (NovelBookInfo.isLocalBook(bookId) || !Apn.isNetworkConnected()) {
            return 0;
        }
        final ContentRequest req = new ContentRequest();
        req.bookId = bookId;
        req.contentType = contentType;
        req.serialId = serialId;
        req.serialIds.add(serialId);
        engine.send("chapter.revise", NovelEngine.obj("bookId", bookId, "serialId", serialId, "version",
                contentVersion, "updateTime", updateTime), new NovelEngine.Reply() {
                    @Override
                    public void onReply(JSONObject rsp) {
                        NovelEvent event = new NovelEvent(NovelEngine.ok(rsp), 10);
                        event.bookId = bookId;
                        event.serialId = serialId;
                        event.errorCode = NovelEngine.code(rsp);
                        event.contentRequest = req;
                        if (event.success && rsp.optBoolean("changed")) {
                            // toContents stores the new text the usual way, saving it at once or
                            // parking its version for offline types.
                            OptContentRsp data = toContents(req, rsp);
                            event.data = data.vecContent.isEmpty() ? null : data;
                        }
                        engine.dispatchEvent(event);
                    }
                });
        return 1;
    }

    public boolean isDownloading(String bookId) {
        return Boolean.TRUE.equals(bookTaskExists.get(bookId));
    }

    // ---------------------------------------------------------------- events

    public void addListener(AdCallback l) {
        // The contains check keeps one registration per listener, by equals.
        if (!adCallbacks.contains(l)) {
            adCallbacks.add(l);
        }
    }

    public void removeListener(AdCallback l) {
        adCallbacks.remove(l);
    }

    public void addListener(NovelDataListener l) {
        if (!dataListeners.contains(l)) {
            dataListeners.add(l);
        }
    }

    public void removeListener(NovelDataListener l) {
        dataListeners.remove(l);
    }

    public void addListener(NovelEventListener l) {
        if (!eventListeners.contains(l)) {
            eventListeners.add(l);
        }
    }

    public void removeListener(NovelEventListener l) {
        eventListeners.remove(l);
    }

    /** Applies the event to the local data and hands it to the listeners that read its type. */
    @Override
    public void onNovelEvent(NovelEvent event) {
        int t = event.type;
        if (t == 17 && event.success && event.data instanceof getWenXueBookDiscountResp) {
            // The discount is recorded before any forwarding, and only when the answer's map has
            // an entry for this book.
            userBookDiscount d = ((getWenXueBookDiscountResp) event.data).discounts.get(event.bookId);
            if (d != null) {
                discounts.put(event.bookId, d.discount);
            }
        }
        // One type can reach more than one list: 2, 6 and 11 go to both event listeners and ad
        // callbacks. Types in no list stop here. Listeners are called in the order they were
        // added.
        if (t == 1 || t == 2 || t == 6 || t == 7 || t == 10 || t == 11 || t == 18 || t == 23 || t == 29 || t == 32
                || t == 34 || t == 43) {
            for (NovelEventListener l : eventListeners) {
                l.onNovelEvent(event);
            }
        }
        if (t == 0 || t == 36 || t == 41) {
            for (NovelDataListener l : dataListeners) {
                l.onNovelEvent(event);
            }
        }
        if (t == 2 || t == 6 || t == 11 || t == 12 || t == 16 || t == 19) {
            for (AdCallback l : adCallbacks) {
                l.handleResponse(event);
            }
        }
    }

    /** Message 116 (local shelf rows read): adds the pending rows to the shelf, then events 1 and 0. */
    @Override
    public boolean handleMessage(Message msg) {
        // Only 116 is handled here. Returning false lets Handler fall back to its own
        // handleMessage, which does nothing by default.
        if (msg.what != 116) {
            return false;
        }
        Object[] args = (Object[]) msg.obj;
        // args[0] must be a non-null Integer and args[2] a list; args[1] is not read.
        int cpId = (Integer) args[0];
        ArrayList rows = (ArrayList) args[2];
        boolean added = false;
        synchronized (shelf) {
            for (Object o : rows) {
                // Rows that are not NovelBookInfo, or whose book is already on the shelf, are
                // skipped. New ones are appended at the end.
                if (o instanceof NovelBookInfo && findShelfBookById(((NovelBookInfo) o).bookId, 0, cpId) == null) {
                    shelf.add((NovelBookInfo) o);
                    added = true;
                }
            }
        }
        if (added) {
            shelfStorage.notifyChanged();
        }
        shelfLoaded = true;
        // The shelf is always sent as a success, even when no row was added.
        dispatchShelf(cpId, true);
        return true;
    }
}
