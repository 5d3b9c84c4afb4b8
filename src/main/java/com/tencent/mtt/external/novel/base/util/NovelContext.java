/*
 * Holds one app type's novel module state and hands it to the helpers. Each subclass supplies the
 * offline, data and novel managers, the book engine and the JS extension. The eager helpers get
 * this context from field initializers, so they exist before a subclass constructor body runs.
 * Heavier services are built lazily under the instance lock on first request. Several getters are
 * aliases that return one shared object, and SharedPreferences file names carry appType so each
 * app type keeps separate settings.
 */
package com.tencent.mtt.external.novel.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.tencent.common.http.Apn;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.novel.base.MTT.NovelSysConfig;
import com.tencent.mtt.external.novel.base.engine.EpubProcessor;
import com.tencent.mtt.external.novel.base.engine.NovelAdManager;
import com.tencent.mtt.external.novel.base.engine.NovelBookEngine;
import com.tencent.mtt.external.novel.base.engine.NovelDataBaseManager;
import com.tencent.mtt.external.novel.base.engine.NovelDbHelperBase;
import com.tencent.mtt.external.novel.base.engine.NovelJsExtensionBase;
import com.tencent.mtt.external.novel.base.engine.NovelManagerBase;
import com.tencent.mtt.external.novel.base.engine.NovelOfflineManager;
import com.tencent.mtt.external.novel.base.engine.NovelSettings;
import com.tencent.mtt.external.novel.base.engine.SerialConfig;
import com.tencent.mtt.external.novel.base.engine.SubscribeManager;
import com.tencent.mtt.external.novel.base.engine.TxtBookParser;
import com.tencent.mtt.external.novel.base.engine.UrlHandler;
import com.tencent.mtt.external.novel.base.engine.offline.OfflineDownloader;
import com.tencent.mtt.external.novel.base.engine.service.NovelBookService;
import com.tencent.mtt.external.novel.base.outhost.NovelInterfaceAbstract;
import com.tencent.mtt.external.novel.base.page.NovelPageConfig;
import com.tencent.mtt.external.novel.base.page.PayDialogHelper;
import com.tencent.mtt.external.novel.base.shelfbanner.ShelfBannerManager;

import java.io.File;

/** The module's context for one app type: its settings, stores and services. */
public abstract class NovelContext {
    /**
     * Suffix of every SharedPreferences file name opened through prefs(), so each app type keeps
     * its own tip and reader settings.
     */
    public int appType;
    /**
     * Starts null; while it is null, BookFileManager reports that no book has files.
     */
    public NovelStorage storage;
    public NovelSettings settings;
    public SerialConfig serialConfig;
    public NovelPageConfig pageConfig;
    public UrlHandler urlHandler;
    public String eventName;
    /**
     * PurchaseStore loads and saves its records through this; while it is null, records live only
     * in memory.
     */
    public NovelDbHelperBase dbHelper;
    public NovelInterfaceAbstract novelInterface;
    public int maxBookCount;
    public NovelBookService bookService;
    public EpubProcessor epubProcessor;

    /** The full discount rate and the price unit: price = floor(price * rate / unit). */
    public int discountBase = 100;
    /**
     * Under the formula above, a price of 250 at rate 80 gives floor(250 * 80 / 100) = 200; at the
     * full rate 100 it stays 250.
     */
    public int priceUnit = 100;
    /**
     * The application context, so prefs() and NovelStorage's folders do not depend on any
     * activity.
     */
    public Context context = ContextHolder.getAppContext();
    /** 1 hides the content title bar's back button. */
    public int displayMode = 0;
    /** Server-side settings; its zero values mean the defaults until the server sends others. */
    public NovelSysConfig sysConfig = new NovelSysConfig();

    /**
     * These initializers pass this before any subclass constructor body runs, so the helpers must
     * read fields such as storage, dbHelper and serialConfig at call time, not at construction.
     */
    public final ReaderSettings readerSettings = new ReaderSettings(this);
    public final BarController barController = new BarController(this);
    public final ReaderHelper layout = new ReaderHelper(this);
    /**
     * The same object as layout; getLayoutHelper, getReaderStyleManager and getReader return it
     * too, so every path shares one last-reader reference.
     */
    public final ReaderHelper readerEngine = layout;
    public final TipConfig tipConfig = new TipConfig();
    public final BookFileManager bookFileManager = new BookFileManager();
    public final StatHelper statHelper = new StatHelper();
    public final ReaderMenu readerMenu = new ReaderMenu();
    public final RequestResults requestResults = new RequestResults();

    /**
     * getDownloadManager returns this same store.
     */
    private final PurchaseStore purchaseStore = new PurchaseStore(this);
    private final ShelfExtraStore shelfExtraStore = new ShelfExtraStore();
    private final ShelfNotifier notifier = new ShelfNotifier(this);
    private final LocalBookManager localBookManager = new LocalBookManager(this);
    /**
     * One object behind getBookStore, getBookRequester, getCatalogManager and getPayManager.
     */
    private final BookInfoStore bookStore = new BookInfoStore(this);
    /**
     * The services below stay null until their getter first runs; each getter is synchronized on
     * this context, so concurrent first calls build a single instance.
     */
    private NovelAdManager adManager;
    private SubscribeManager subscribeManager;
    private TxtBookParser txtBookParser;
    private NovelPluginManager pluginManager;
    private OfflineDownloader offlineDownloader;
    private ShelfBannerManager bannerManager;
    private PayDialogHelper payHelper;

    public NovelContext() {
    }

    /**
     * Implemented by each app type's subclass; ShelfNotifier reaches the novel manager through
     * getNovelManager.
     */
    public abstract NovelOfflineManager getOfflineManager();

    public abstract NovelDataBaseManager getDataManager();

    public abstract NovelManagerBase getNovelManager();

    public abstract NovelBookEngine getBookEngine();

    public abstract NovelJsExtensionBase createJsExtension();

    /**
     * Returns the public field as assigned, possibly null; unlike the getters further down,
     * nothing is created here.
     */
    public NovelBookService getBookService() {
        return bookService;
    }

    public EpubProcessor getEpubProcessor() {
        return epubProcessor;
    }

    public NovelSysConfig getSysConfig() {
        return sysConfig;
    }

    public PurchaseStore getPurchaseStore() {
        return purchaseStore;
    }

    /** Paid downloads are purchase records. */
    public PurchaseStore getDownloadManager() {
        return purchaseStore;
    }

    public ShelfExtraStore getShelfExtraStore() {
        return shelfExtraStore;
    }

    public ShelfNotifier getNotifier() {
        return notifier;
    }

    public LocalBookManager getLocalBookManager() {
        return localBookManager;
    }

    public LocalBookManager getLocalImporter() {
        return localBookManager;
    }

    public BookInfoStore getBookStore() {
        return bookStore;
    }

    public BookInfoStore getBookRequester() {
        return bookStore;
    }

    public BookInfoStore getCatalogManager() {
        return bookStore;
    }

    public BookInfoStore getPayManager() {
        return bookStore;
    }

    public ReaderHelper getLayoutHelper() {
        return layout;
    }

    public ReaderHelper getReaderStyleManager() {
        return layout;
    }

    public ReaderHelper getReader() {
        return layout;
    }

    public synchronized NovelAdManager getAdManager() {
        if (adManager == null) {
            adManager = new NovelAdManager();
        }
        return adManager;
    }

    /**
     * SubscribeManager, TxtBookParser, OfflineDownloader and PayDialogHelper receive this context;
     * the ad, plug-in and banner managers are built with no arguments.
     */
    public synchronized SubscribeManager getSubscribeManager() {
        if (subscribeManager == null) {
            subscribeManager = new SubscribeManager(this);
        }
        return subscribeManager;
    }

    public synchronized TxtBookParser getTxtBookParser() {
        if (txtBookParser == null) {
            txtBookParser = new TxtBookParser(this);
        }
        return txtBookParser;
    }

    public synchronized NovelPluginManager getPluginManager() {
        if (pluginManager == null) {
            pluginManager = new NovelPluginManager();
        }
        return pluginManager;
    }

    public synchronized OfflineDownloader getOfflineService() {
        if (offlineDownloader == null) {
            offlineDownloader = new OfflineDownloader(this);
        }
        return offlineDownloader;
    }

    public synchronized ShelfBannerManager getBannerManager() {
        if (bannerManager == null) {
            bannerManager = new ShelfBannerManager();
        }
        return bannerManager;
    }

    public synchronized PayDialogHelper getPayHelper() {
        if (payHelper == null) {
            payHelper = new PayDialogHelper(this);
        }
        return payHelper;
    }

    /**
     * Package-private so ReaderSettings and TipConfig share it; with appType 1,
     * prefs("novel_reader") opens the private file novel_reader_1.
     */
    SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name + "_" + appType, Context.MODE_PRIVATE);
    }

    /** Whether the one-time shelf shortcut tip has been shown. */
    public class TipConfig {
        /**
         * TipConfig is an inner (non-static) class so it can use this context's prefs(); the value
         * reads false until setShown(true) is applied.
         */
        public boolean isShown() {
            return prefs("novel_tip").getBoolean("shelf_tip_shown", false);
        }

        public void setShown(boolean shown) {
            prefs("novel_tip").edit().putBoolean("shelf_tip_shown", shown).apply();
        }
    }

    /** Whether a book's folder holds files. */
    public class BookFileManager {
        /**
         * Returns false for null storage, a books folder that cannot be made, a null id, a missing
         * book folder or an empty one; books/123 holding one chapter file gives true.
         */
        public boolean exists(String bookId) {
            File dir = storage == null ? null : storage.getBookDir();
            if (dir == null || bookId == null) {
                return false;
            }
            // list() returns null when the path is not a directory or cannot be read, which the
            // next line treats as no files.
            String[] files = new File(dir, bookId).list();
            return files != null && files.length > 0;
        }
    }

    /** Records reading without network (offline caches and local text books). */
    public static class StatHelper {
        public void statOfflineRead(String from, String page, String action, String name) {
            // Joins the parts with underscores, action first: action open, page shelf, from local
            // and name txt give novel_offline_read_open_shelf_local_txt.
            StatManager.getInstance().addUserAction("novel_offline_read_" + action + "_" + page + "_" + from + "_" + name);
        }
    }

    /** The reader's menu view, once the reader page gives one. */
    public static class ReaderMenu {
        public View view;

        /**
         * animate is not consulted. The view is captured first, so a later change of the view
         * field does not change which view is hidden after delayMs on its message queue.
         */
        public void dismiss(boolean animate, long delayMs) {
            final View v = view;
            if (v != null) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.GONE);
                    }
                }, delayMs);
            }
        }
    }

    /** The network level that sets how far ahead chapters are fetched: 0 none, 1 mobile, 2 wifi. */
    public static class RequestResults {
        /**
         * No connection returns 0 before Wi-Fi is checked; NovelUtils.getLevelLimit turns levels
         * 0, 1 and 2 into 0, 2 and 3 chapters.
         */
        public int getLevel() {
            if (!Apn.isNetworkConnected()) {
                return 0;
            }
            return Apn.isWifiMode() ? 2 : 1;
        }
    }

    /** The shelf's extra data from the last shelf reply. */
    public static class ShelfExtraStore {
        public Object extra;

        /**
         * Replaces the previous value outright; null clears it.
         */
        public void update(Object extra) {
            this.extra = extra;
        }
    }
}
