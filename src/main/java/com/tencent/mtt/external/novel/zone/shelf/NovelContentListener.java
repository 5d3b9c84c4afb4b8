/*
 * Holds the state of a reading page and builds its chrome. The subclass constructs the page and
 * then calls initPage, which reads the book from the bundle, lays out a RelativeLayout with the
 * title bar on top and the menu panel and toolbar at the bottom, and runs the abstract hooks in a
 * fixed order. loadReaderDex fetches the reader, and afterReaderLoad puts its view beneath the
 * bars. The reader's callbacks arrive at callbackAction, which passes them to every listener and
 * hides loading on action 12. Loading and error views are laid over the reader, and raiseBars
 * keeps the bars above them.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.DialogCallback;
import com.tencent.mtt.base.ui.dialog.QBListDialog;
import com.tencent.mtt.base.ui.dialog.QBListDialogBuilder;
import com.tencent.mtt.browser.frame.FrameManager;
import com.tencent.mtt.browser.frame.PageFrame;
import com.tencent.mtt.external.novel.base.engine.NovelManagerBase;
import com.tencent.mtt.external.novel.base.engine.NovelReaderPool;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.ChapterContentInfo;
import com.tencent.mtt.external.novel.base.page.ErrorView;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelLoadingView;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.novel.base.reader.ReaderCallbacks;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.zone.engine.NovelOfflineManager;
import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.res.StringRes;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the reading page: the book being read, the reader, the title and bottom bars, the
 * loading and error views, and the hooks NovelContentPage fills in. The hooks run from initPage,
 * which the subclass calls once its own fields are set.
 */
public abstract class NovelContentListener extends NovelPageBase implements View.OnClickListener, NovelReadModePage {

    /** Hears the reader's actions, purchase clicks and finished payments of a reading page. */
    public interface Listener {
        void onReaderAction(int action, Bundle data, Object extra);

        void onPurchaseViewClick(int type);

        void onPayFinished();
    }

    /** What the reading page does for the reader. */
    public interface Callback {
        void onChapterChanged(float chapterId, int progress, int chapterCnt);

        void saveNovelBundle(int serialId, Bundle data);

        void reloadCurrentChapter();

        void openNextChapter();
    }

    /** Whether a purchase also turns on automatic payment for the next chapters. */
    static boolean sCombinePay = false;

    /**
     * Replaced as a whole by readBundle on every initPage and updatePageData; the bars,
     * saveContent and the onClick bundles all read it, so it has to be set before any of them
     * runs.
     */
    NovelBookInfo mBookInfo;
    IReader mReader;
    /**
     * Set only in afterReaderLoad, and true only if a reader object exists at that point.
     */
    boolean mReaderReady = false;
    /** 0 online, 1 txt, 2 pdf, 3 epub. */
    int mBookFileType = 0;
    boolean mIsTxtBook = false;
    int mReadMode = 0;
    int mReaderTheme = 0;
    boolean mHasStartPosition = false;
    /**
     * Read from book_serial_words_num, which reads as 0 when the key is absent; mHasStartPosition
     * tells a missing position apart from position 0.
     */
    int mStartPosition = 0;
    /** 1: open at the shelf's saved position. */
    int mPositionMode = 0;
    /**
     * Set by every readBundle, so a page reused for another book is marked as having a fresh open.
     */
    boolean mOpenPending = false;
    long mOpenTime = 0;
    boolean mNeedVerifyCache = true;
    boolean mBarsShowing = false;
    boolean mCustomViewShowing = false;
    byte mCustomViewType = 0;
    int mChapterRefreshState = 0;
    /** 0 normal, 2 error shown. */
    int mPageState = 0;
    int mLoadingStyle = 0;
    /**
     * One listener per key object, since a later put with the same key replaces the earlier one;
     * callbackAction calls them in the map's order, which is not fixed.
     */
    Map<Object, Listener> mListeners = new HashMap<Object, Listener>();
    String mStatFrom;
    String mRequestFrom;
    Map<Integer, Bundle> mChapterBundles = new HashMap<Integer, Bundle>();

    RelativeLayout mRootLayout;
    View mBottomBar;
    View mTipsView;
    MenuPanel mMenuPanel;
    NovelToolbar mToolBar;
    ErrorView mErrorView;
    NovelContentTitleBar mTitleBar;
    NovelLoadingView mPageLoading;
    /**
     * Creates the loading view the first time it runs and keeps it afterwards, only changing its
     * visibility. showLoading posts or runs it, and finishLoading and destroy remove it.
     */
    final Runnable mShowLoading = new Runnable() {
        @Override
        public void run() {
            if (mPageLoading == null) {
                mPageLoading = new NovelLoadingView(getContext(), getNovelContext());
                // Added last, so it covers the reader and any error view already present;
                // raiseBars then puts both bars back on top so they stay usable while loading.
                mRootLayout.addView(mPageLoading, new RelativeLayout.LayoutParams(-1, -1));
                raiseBars();
            }
            // The style is read from mLoadingStyle at run time, so a delayed run uses the style of
            // the latest showLoading call.
            mPageLoading.setLoadingType(mLoadingStyle, ResourceUtils.getString(StringRes.loading),
                    ResourceUtils.getColor(ColorRes.LOADING_TEXT_COLOR), ResourceUtils.getColor(ColorRes.novel_loading_background), 1);
            mPageLoading.setVisibility(VISIBLE);
        }
    };

    public NovelContentListener(Context context, FrameLayout.LayoutParams params, PageHost host, Bundle bundle) {
        super(context, params, host, bundle);
    }

    /** Reads the book from bundle, builds the views and runs the hooks. */
    protected void initPage(Bundle bundle) {
        // This must run first: the title bar below is built with mBookInfo, and every hook may
        // read the book fields.
        readBundle(bundle);
        mRootLayout = new RelativeLayout(getContext());
        addView(mRootLayout, new FrameLayout.LayoutParams(-1, -1));

        // setBarsVisible passes the current book's fields each time the bars appear, so the title
        // follows a book replaced later by updatePageData.
        mTitleBar = new NovelContentTitleBar(getContext(), this, mBookInfo);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1,
                ResourceUtils.getDimensionPixelSize(DimenRes.titlebar_height));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRootLayout.addView(mTitleBar, lp);

        // The bottom column holds the menu panel line above the toolbar, sized to its content and
        // anchored to the bottom of the root.
        LinearLayout bottom = new LinearLayout(getContext());
        bottom.setOrientation(LinearLayout.VERTICAL);
        mMenuPanel = new MenuPanel(getContext());
        bottom.addView(mMenuPanel, new LinearLayout.LayoutParams(-1, -2));
        mToolBar = new NovelToolbar(getContext(), this);
        bottom.addView(mToolBar, new LinearLayout.LayoutParams(-1,
                ResourceUtils.getDimensionPixelSize(DimenRes.toolbarHeight)));
        mBottomBar = bottom;
        lp = new RelativeLayout.LayoutParams(-1, -2);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRootLayout.addView(bottom, lp);
        // The bars start hidden; this call needs mTitleBar and mBottomBar, so it can only come
        // after both are added.
        setBarsVisible(false, false, 0, false);

        LogUtils.t("NovelContentListener", "initPage type=" + getPageType() + " book=" + mBookInfo);
        // The hooks run in this fixed order, only after every view exists, so each hook can use
        // the bars, the menu panel and the book.
        initHandlerAndListeners();
        initChapterData();
        initReaderAndNovelData();
        requestExtraData();
        onToolBarReady();
    }

    /** Takes the book_* keys of bundle as the book to read. */
    void readBundle(Bundle b) {
        // A fresh object each time: only the bundle's keys and the two shelf-entry fields below
        // fill it, and every other field keeps its default.
        NovelBookInfo book = new NovelBookInfo();
        book.bookId = b.getString("book_id");
        book.bookName = b.getString("book_title");
        book.authorName = b.getString("book_author_name");
        // Bundle.getInt gives 0 for a missing key, so an absent cp id, pay type or price reads as
        // 0.
        book.copyRightCpId = b.getInt("book_copyright_cp_id");
        book.shelfCpId = b.getInt("book_import_src_cp_id");
        book.userCpId = b.getInt("book_user_cp_id");
        book.payType = b.getInt("book_pay_type");
        book.payAuto = b.getInt("book_pay_auto");
        book.price = b.getLong("book_price");
        book.serialNum = getInt(b, "book_serial_num");
        book.filePath = b.getString("book_local_file_path");
        // Chapters start at 1: a missing, zero or negative serial id opens chapter 1, and "7"
        // given as text opens chapter 7.
        book.setCurrentSerialId(Math.max(1, getInt(b, "book_serial_id")));
        // The shelf entry is found by the bundle's import cp id; cachedUpTo always comes from that
        // entry, never from the bundle, and is null when there is no entry.
        NovelBookInfo entry = getNovelContext().getDataManager().findShelfBookById(book.bookId, 2, book.shelfCpId);
        book.cachedUpTo = entry == null ? null : entry.cachedUpTo;
        // The shelf's row values, or its entry's when the bundle has none, so saving the book keeps them.
        book.isFinish = b.getInt("book_is_finish", entry == null ? 0 : entry.isFinish);
        book.lastUpdateTime = b.getLong("book_last_update_time", entry == null ? 0 : entry.lastUpdateTime);
        mBookInfo = book;
        mBookFileType = getInt(b, "book_file_type");
        mIsTxtBook = mBookFileType == 1;
        // containsKey is what tells "no start position" apart from an explicit 0, since the getInt
        // on the next line returns 0 in both cases.
        mHasStartPosition = b.containsKey("book_serial_words_num");
        mStartPosition = b.getInt("book_serial_words_num");
        // Only the value 1 selects mode 1; a missing key or any other value gives 0.
        mPositionMode = b.getInt("book_use_words") == 1 ? 1 : 0;
        mStatFrom = b.getString("book_from_where");
        mRequestFrom = b.getString("book_url_channel");
        mNeedVerifyCache = true;
        mOpenPending = true;
        // A missing flag reads as false, so the book info request is made only when the opener
        // asks for it.
        if (b.getBoolean("book_get_novel_info")) {
            getNovelContext().getDataManager().requestBookInfo(book, 314);
        }
    }

    /** An int extra, also when a content URL gave it as text. */
    static int getInt(Bundle b, String key) {
        // A value that came from a content URL can be a String: "12" becomes 12, and a string that
        // is not a number throws NumberFormatException. A missing key is not a String, so it falls
        // through to getInt and gives 0.
        Object v = b.get(key);
        return v instanceof String ? Integer.parseInt((String) v) : b.getInt(key);
    }

    /** Loads the reader plug-in; runs on a worker thread and must set mReader. */
    protected void loadReaderDex() throws Exception {
        // A null reader throws, so the caller on the worker thread sees the failure, and mReader
        // keeps its earlier value.
        IReader reader = NovelReaderPool.getInstance().getReader(getPageType(), this, false);
        if (reader == null) {
            throw new Exception("no reader");
        }
        // Every reader callback goes through the adapter to this page's callbackAction, which a
        // subclass can override.
        reader.setListener(new ReaderCallbacks.ReaderCallbackAdapter(reader) {
            @Override
            public void callbackAction(int action, Object arg1, Object arg2) {
                NovelContentListener.this.callbackAction(action, arg1, arg2);
            }
        });
        // mReader is assigned only after the listener is set, so a reader stored here already
        // forwards its callbacks.
        mReader = reader;
    }

    /** The reader has been loaded: its view goes under the bars, and a tap on it shows or hides them. */
    protected void afterReaderLoad(ChapterContentInfo info, int serialId, Boolean isBuyEvent) {
        // If loading failed and left mReader null, the page records that the reader is not ready
        // and adds no view.
        mReaderReady = mReader != null;
        // Only a reader that is a View is placed; one already inside mRootLayout is left where it
        // is, with its click listener unchanged.
        if (mReader instanceof View && ((View) mReader).getParent() != mRootLayout) {
            View readerView = (View) mReader;
            if (readerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) readerView.getParent()).removeView(readerView);
            }
            // Index 0 puts the reader beneath every other child, so the bars, the loading view and
            // the error view all draw over it.
            mRootLayout.addView(readerView, 0, new RelativeLayout.LayoutParams(-1, -1));
            readerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles the bars, with animation, and is marked as done by the user.
                    setBarsVisible(!mBarsShowing, true, 0, true);
                }
            });
        }
    }

    /**
     * Reader callbacks: every action reaches the listeners; 12 means the content shows, and a
     * Bundle with a ViewTag is a tap on a purchase view.
     */
    public void callbackAction(int action, Object arg1, Object arg2) {
        Bundle data = arg1 instanceof Bundle ? (Bundle) arg1 : null;
        // Listeners hear every action, action 12 and purchase taps included, before the page
        // reacts to it.
        for (Listener listener : mListeners.values()) {
            listener.onReaderAction(action, data, arg2);
        }
        // Action 12 hides the loading view as a success and is never treated as a purchase tap,
        // even if its Bundle has a ViewTag.
        if (action == 12) {
            finishLoading(true);
        } else if (data != null && data.containsKey("ViewTag")) {
            onPurchaseClick(data);
        }
    }

    /** The position (characters) read in the current chapter. */
    public int getCurrentReadPosition() {
        // saveContent writes this result back into readWords, so unless a subclass returns a live
        // position, saving leaves the stored position unchanged.
        return mBookInfo.readWords;
    }

    public void onPageShown() {
        LogUtils.t("NovelContentListener", "onPageShown " + mBookInfo.bookId);
    }

    @Override
    public void active() {
        super.active();
        onPageShown();
    }

    @Override
    public void destroy() {
        super.destroy();
        // A delayed loading run still pending is dropped, so it cannot add a view to the destroyed
        // page; then onPageFinish(true) runs.
        removeCallbacks(mShowLoading);
        onPageFinish(true);
    }

    @Override
    public void updateBundle(Bundle bundle, Object bindData) {
        super.updateBundle(bundle, bindData);
        // The base class takes the bundle first; then the book and the page state are read again
        // from it.
        updatePageData(bundle, bindData);
    }

    /** A reused page is given another book or position. */
    public void updatePageData(Bundle data, Object extra) {
        // A new book object and new start flags replace the old ones, the error view is hidden and
        // the bars are hidden, while a visible loading view is left as it is.
        readBundle(data);
        setPageState(0);
        setBarsVisible(false, false, 0, false);
    }

    public void setBarsVisible(boolean visible, boolean animate, int reason, boolean byUser) {
        mBarsShowing = visible;
        mTitleBar.setVisibility(visible ? VISIBLE : GONE);
        mBottomBar.setVisibility(visible ? VISIBLE : GONE);
        // The bar contents are refreshed only when the bars are shown, always from the current
        // mBookInfo, so they show its current chapter at the moment they appear.
        if (visible) {
            mTitleBar.updateTitle(0, mBookInfo.bookId, mBookInfo.bookName, mBookInfo.getCurrentSerialId());
            mToolBar.updateBookInfo(mBookInfo.copyRightCpId, mBookInfo.bookId, mBookInfo.bookName,
                    mBookInfo.getCurrentSerialId());
            mMenuPanel.updateChapterProgress(mBookInfo.getCurrentSerialId(), mBookInfo.serialNum, true, false);
            mMenuPanel.refreshOfflineState(mBookInfo.bookId, false);
        }
    }

    /**
     * Called after an overlay is added, so both bars end up above the loading and error views and
     * remain tappable.
     */
    void raiseBars() {
        mTitleBar.bringToFront();
        mBottomBar.bringToFront();
    }

    public boolean isPageShowing() {
        // True only while the page is active and it and all its ancestors are visible.
        return isActive() && isShown();
    }

    public void showLoading(int style) {
        showLoading(style, 0);
    }

    /** Shows the loading view after delayMs, unless finishLoading comes first. */
    public void showLoading(int style, int delayMs) {
        mLoadingStyle = style;
        // Any earlier delayed run is dropped first, so only the latest request counts:
        // showLoading(s, 500) followed by showLoading(s, 0) shows the view now and the delayed run
        // never fires.
        removeCallbacks(mShowLoading);
        // A delay of 0 or less shows the view at once on the calling thread.
        if (delayMs > 0) {
            postDelayed(mShowLoading, delayMs);
        } else {
            mShowLoading.run();
        }
    }

    public void finishLoading(boolean success) {
        LogUtils.t("NovelContentListener", "finishLoading " + success);
        // Cancelling the pending run means a load that ends before the delay never shows the
        // loading view; an existing view is only hidden, not removed.
        removeCallbacks(mShowLoading);
        if (mPageLoading != null) {
            mPageLoading.setVisibility(GONE);
        }
    }

    /** 0 hides the error view. */
    public void setPageState(int state) {
        // Every state is recorded, but only 0 acts here, by hiding an existing error view.
        mPageState = state;
        if (state == 0 && mErrorView != null) {
            mErrorView.setVisibility(GONE);
        }
    }

    public void showErrorTip(String text, int drawable, boolean retry) {
        showErrorView(true, text, drawable, retry, false, null);
    }

    /** Shows the error view with text (or a default), the error code under it, and retry (301). */
    public void showErrorView(boolean show, String text, int drawable, boolean retry, boolean paid, Integer code) {
        // Hiding takes the same path as setPageState(0), so the error view is only made invisible.
        if (!show) {
            setPageState(0);
            return;
        }
        // Loading is hidden before the error appears, and the state becomes 2.
        finishLoading(false);
        mPageState = 2;
        // The old error view is removed and a new one is built on each call, so the layout never
        // holds more than one.
        if (mErrorView != null) {
            mRootLayout.removeView(mErrorView);
        }
        // An empty text falls back to the default load-failed string; a null or 0 code shows no
        // code, and 5 shows "5".
        mErrorView = new ErrorView(getContext(), false, this,
                TextUtils.isEmpty(text) ? ResourceUtils.getString(StringRes.READER_LOAD_FAILED) : text,
                code == null || code == 0 ? "" : String.valueOf(code), drawable, retry);
        mErrorView.setBackgroundColor(ResourceUtils.getColor(ColorRes.chapter_page_bg));
        mRootLayout.addView(mErrorView, new RelativeLayout.LayoutParams(-1, -1));
        // The bars go back above the new error view, so back and the menus stay reachable.
        raiseBars();
        LogUtils.t("NovelContentListener", "showErrorView paid=" + paid + " code=" + code);
    }

    public void onChapterSwitched(int serialId) {
        mMenuPanel.updateChapterProgress(serialId, mBookInfo.serialNum, true, false);
        // The title is only updated while the bars are visible, because setBarsVisible refreshes
        // it when they appear; mBookInfo's current chapter is not changed here.
        if (mBarsShowing) {
            mTitleBar.updateTitle(0, mBookInfo.bookId, mBookInfo.bookName, serialId);
        }
    }

    /** The reader turned a page: the book's read time moves on. */
    public void onPageChanged(int page) {
        // Stores wall-clock milliseconds, so the saved book shows when it was last read.
        mBookInfo.readTime = System.currentTimeMillis();
    }

    public void onTipsAction(int action) {
        LogUtils.t("NovelContentListener", "onTipsAction " + action);
    }

    public void onReaderError(int action) {
        showErrorView(true, ResourceUtils.getString(StringRes.READER_LOAD_FAILED), DrawableRes.ERROR_ICON, true, false, null);
    }

    /** The more menu: {String[] titles, Bitmap[] marks}. */
    protected Object[] buildMenuItems(String[] tipStrings) {
        // By default the menu keeps the given titles and has no marks; showMenu passes an empty
        // array, so without an override no menu opens.
        return new Object[] { tipStrings, new Bitmap[0] };
    }

    /** Saves the reading position of the book, and the page's bundle as the host's current novel window. */
    public void saveContent(boolean hasSysReader) {
        // The position comes from getCurrentReadPosition, which a subclass can override, and the
        // book is written to the book store before the window data.
        mBookInfo.readWords = getCurrentReadPosition();
        getNovelContext().getBookStore().update(mBookInfo);
        // With no frame manager or no current frame, only the book is saved and the window maps
        // are left as they are.
        PageFrame frame = FrameManager.hasInstance() ? FrameManager.getInstance().getCurrentFrame() : null;
        if (frame != null) {
            // The bundle that opened the page is copied, and its title and chapter are replaced
            // with the current ones, so reopening the window resumes at the chapter being read.
            Bundle window = new Bundle(getArgs());
            window.putString("book_title", mBookInfo.bookName);
            window.putInt("book_serial_id", mBookInfo.getCurrentSerialId());
            NovelManagerBase manager = getNovelContext().getNovelManager();
            // All three maps are keyed by the frame's window id, so saving again from the same
            // window replaces the earlier entries.
            manager.windowBundles.put(frame.getWindowId(), window);
            manager.windowToNovelId.put(frame.getWindowId(), mBookInfo.bookId);
            manager.windowToNovelTitle.put(frame.getWindowId(), mBookInfo.bookName);
        }
    }

    public boolean isItemEnabled(int id) {
        return isActionEnabled(id);
    }

    /** Title bar (1 back, 103 more), toolbar (100 contents, 101 settings, 102 download, 103 more), retry 301. */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 1:
                getContainer().back(true);
                break;
            case 100:
            case 101:
                // Contents (100) and settings (101) share this bundle; 100 opens page 25 and 101
                // opens page 26, and putExtraBookData adds the subclass's keys first.
                Bundle bundle = new Bundle();
                bundle.putString("book_id", mBookInfo.bookId);
                bundle.putInt("book_user_cp_id", mBookInfo.userCpId);
                bundle.putInt("book_import_src_cp_id", mBookInfo.shelfCpId);
                bundle.putInt("book_serial_num", mBookInfo.serialNum);
                bundle.putInt("book_serial_id", mBookInfo.getCurrentSerialId());
                bundle.putInt("book_pay_auto", mBookInfo.payAuto);
                bundle.putString("book_from_where", mStatFrom);
                putExtraBookData(bundle);
                ((NovelBaseContainer) getContainer()).openPage(v.getId() == 100 ? 25 : 26, bundle, true);
                break;
            case 102:
                // Download acts only when the book is online and the action is enabled, and passes
                // tip action 72 to onTipsAction, which by default only logs.
                if (isOnline() && isItemEnabled(102)) {
                    onTipsAction(72);
                }
                break;
            case 103:
                showMenu(v);
                break;
            case 301:
                onRetry();
                break;
            default:
                break;
        }
    }

    /** The more menu, as the host's list dialog. */
    void showMenu(View anchor) {
        final String[] titles = (String[]) buildMenuItems(new String[0])[0];
        QBListDialogBuilder builder = new QBListDialogBuilder();
        builder.setItems(titles);
        // With no titles no dialog is built, so nothing is shown.
        QBListDialog menu = titles.length == 0 ? null : builder.create();
        if (menu != null) {
            menu.setCallback(new DialogCallback() {
                @Override
                public void onDialogItemClick(int index) {
                    // The handler gets the title string, not the index, so two items with the same
                    // title cannot be told apart.
                    onMenuItemClick(titles[index]);
                }
            });
            menu.show();
        }
    }

    @Override
    public void fillBounds(Rect rect) {
        // The bounds are the page's position inside its parent, not screen coordinates.
        rect.set(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    public void enterReadMode() {
        // Entering read mode hides both bars, and leaving it shows them, with the same refresh as
        // a tap.
        setBarsVisible(false, false, 0, false);
    }

    @Override
    public void enterReadModeAnimated() {
        setBarsVisible(false, true, 0, false);
    }

    @Override
    public void exitReadMode() {
        setBarsVisible(true, false, 0, false);
    }

    @Override
    public void exitReadModeAnimated() {
        setBarsVisible(true, true, 0, false);
    }

    protected abstract void onToolBarReady();

    protected abstract int getPageType();

    protected abstract void initHandlerAndListeners();

    protected abstract void initChapterData();

    protected abstract void initReaderAndNovelData();

    protected abstract boolean isListPage();

    protected abstract boolean isOnline();

    protected abstract void requestExtraData();

    protected abstract void onRetry();

    public abstract void onPurchaseClick(Bundle data);

    public abstract void setCustomView(View view, boolean visible, byte type);

    protected abstract void onMenuItemClick(String title);

    protected abstract void putExtraBookData(Bundle data);

    protected abstract boolean isActionEnabled(int action);

    protected abstract void onPageFinish(boolean finish);

    /** The line above the toolbar: chapter progress and download state. */
    class MenuPanel extends TextView {
        String progress = "";
        String download = "";

        MenuPanel(Context context) {
            super(context);
            setGravity(android.view.Gravity.CENTER);
            setTextColor(ResourceUtils.getColor(ColorRes.text_secondary));
            setBackgroundColor(ResourceUtils.getColor(ColorRes.bottom_bar_bg));
        }

        /** percent 0..100 while downloading, 101 done, -1 none. */
        public void setDownloadState(int percent) {
            // -1 clears the download text, 45 gives "45%", 100 still gives "100%", and anything
            // above 100 gives the complete string.
            download = percent < 0 ? "" : percent > 100 ? ResourceUtils.getString(StringRes.DOWNLOAD_COMPLETE) : percent + "%";
            show();
        }

        public void updateChapterProgress(int serialId, int total, boolean byReader, boolean animate) {
            // Chapter 3 of 120 shows "3/120", with the download text added after it by show.
            progress = serialId + "/" + total;
            show();
        }

        public void refreshOfflineState(String bookId, boolean refresh) {
            // State 1 shows the progress computed against serialNum, and state 3 shows complete;
            // no cache info or any other state leaves the earlier download text in place.
            BookCacheInfo info = NovelOfflineManager.getInstance().getCacheInfo(bookId);
            if (info != null && info.state == 1) {
                setDownloadState(info.getProgress(mBookInfo.serialNum));
            } else if (info != null && info.state == 3) {
                setDownloadState(101);
            }
        }

        void show() {
            // The download part is added after two spaces only when it is not empty.
            setText(download.isEmpty() ? progress : progress + "  " + download);
        }
    }
}
