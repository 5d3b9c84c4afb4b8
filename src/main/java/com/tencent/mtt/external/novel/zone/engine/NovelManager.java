/*
 * Renders and caches page snapshots of novel reading windows and opens novel pages in the browser.
 * getNovelSnapShot and drawNovelSnapShot both build a ChapterContentInfo from the window's bundle
 * in windowBundles, either from text saved in the bundle or from chapter data fetched through
 * NovelDataManager. renderReaderSnapshot then lays out a pooled reader and has it draw into a
 * screen-wide bitmap. The bitmap is stored in bitmapCache under a key of window index, night mode
 * and orientation, and reported through onSnapShotRendered. drawScaledBitmap crops and scales a
 * snapshot into a caller's bitmap, and the remaining methods route page opens, draw a title bar
 * offscreen and show a one-time shelf tip.
 */
package com.tencent.mtt.external.novel.zone.engine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.homepage.data.HomeIconManager;
import com.tencent.mtt.browser.setting.skin.SkinManager;
import com.tencent.mtt.browser.shortcut.ShortcutHelper;
import com.tencent.mtt.browser.ui.bar.NavigationBarConfig;
import com.tencent.mtt.browser.window.BrowserPage;
import com.tencent.mtt.browser.window.StatActionBuilder;
import com.tencent.mtt.browser.window.WindowController;
import com.tencent.mtt.browser.window.WindowsManager;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.base.engine.NovelFileUtils;
import com.tencent.mtt.external.novel.base.engine.NovelManagerBase;
import com.tencent.mtt.external.novel.base.engine.NovelReaderPool;
import com.tencent.mtt.external.novel.base.model.ChapterContentInfo;
import com.tencent.mtt.external.novel.base.outhost.NovelContentActivityBase;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelStoreConfig;
import com.tencent.mtt.external.novel.base.reader.LocalReaderHelper;
import com.tencent.mtt.external.novel.base.reader.ReaderCallbacks;
import com.tencent.mtt.external.novel.inhost.ActivityInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelUrlUtils;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.zone.outhost.NovelZoneOutHost;
import com.tencent.mtt.external.novel.zone.shelf.NovelContainer;
import com.tencent.mtt.external.novel.zone.shelf.NovelContentTitleBar;
import com.tencent.mtt.external.novel.zone.shelf.ShelfSnapShotView;
import com.tencent.mtt.external.reader.IReader;

@SuppressLint("UseSparseArrays")
public class NovelManager extends NovelManagerBase
{
    private static NovelManager instance = null;

    /**
     * srcRect, dstRect and paint are reused by every drawScaledBitmap call instead of being
     * allocated per draw.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Paint paint = new Paint();


    /**
     * Returns the cached snapshot or, when forceRender is true, renders and caches it. It returns
     * null for a negative index, a cache miss without forceRender, a missing bundle, a missing
     * chapter or a failed render.
     */
    public  Bitmap getNovelSnapShot(int index,boolean isPort, boolean forceRender)
    {
        Bitmap ret;

        LogUtils.t("NovelManager/damonruan", "getNovelSnapShot begin");

        if (index < 0)
        {
            return null;
        }

        boolean isNightMode = SkinManager.getInstance().isNightMode();
        // The key joins index, night mode and orientation, e.g. index 3, day mode, portrait gives
        // "3falsetrue", so each mode and orientation is cached separately.
        String bitmapKey = "" + index + isNightMode + isPort;
        if (bitmapCache.containsKey(bitmapKey))
        {
            ret = bitmapCache.get(bitmapKey);
        }
        else
        {
            if (!forceRender) {
                return null;
            }
            Bundle info = windowBundles.get(index);

            LogUtils.t("NovelManager/damonruan", "getNovelSnapShot reader begin. bundle=" + info);
            if (info == null) {
                return null;
            }

            // Bundle.getBoolean gives false when the flag is absent, so bundles without it take
            // the fetch path below.
            Boolean isSave = info.getBoolean("book_bundle_save");
            String bookid = info.getString("book_id");

            ChapterContentInfo ci = null;
            if (isSave == false) {
                NovelBookInfo bi = new NovelBookInfo();
                bi.bookId = bookid;
                int chapterSn = info.getInt("book_serial_id");
                // Chapter content is looked up by the serial id stored in the bundle; a null
                // result leaves ci null and no snapshot is made.
                ci = NovelDataManager.getInstance().getChapterContent(chapterSn, bi, false, 0, "", 110, 0, false, false, false, null);
                if (ci != null) {
                    ci.bookId = bookid;
                }
            } else {
                // A saved bundle carries the chapter text and titles itself, so nothing is
                // fetched.
                ci = new ChapterContentInfo();
                ci.content = info.getString("Content");
                ci.chapterId = info.getInt("ChapterID");
                ci.bookTitle = info.getString("Title");
                ci.chapterName = info.getString("Chapter");
                ci.bookId = bookid;
            }

            ret = null;
            if (ci != null)
            {
                ret = renderReaderSnapshot(ci, info, isNightMode, isPort);
            }
            else {
                LogUtils.t("NovelManager","getNovelSnapShot() info==null");
            }

            if (ret != null) {
                bitmapCache.put(bitmapKey, ret);
            }
            LogUtils.t("NovelManager","getNovelSnapShot() bmp="+ret);
            // The listener is told of the key even when rendering gave null.
            onSnapShotRendered(bitmapKey, ret);
        }
        return ret;
    }

    /**
     * Draws the snapshot for the bundle at index into b, scaled to targetW by targetH, rendering
     * and caching it first when needed. Unlike getNovelSnapShot it always renders on a cache
     * miss. Nothing is drawn when no snapshot can be made.
     */
    public void drawNovelSnapShot(int index, Bitmap b, boolean portrait, int targetW, int targetH)
    {
        LogUtils.t("NovelManager","getNovelSnapShot begin");
        if (index < 0)
        {
            return;
        }

        boolean isNightMode = SkinManager.getInstance().isNightMode();
        String bitmapKey = "" + index + isNightMode + portrait;
        if (bitmapCache.containsKey(bitmapKey))
        {
            Bitmap bmp = bitmapCache.get(bitmapKey);
            // A null entry stored under the key falls through and the snapshot is rendered again.
            if (bmp != null) {
                drawScaledBitmap(bmp, b, targetW, targetH, portrait);
                return;
            }
        }

        LogUtils.t("NovelManager","getNovelSnapShot reader begin key="+bitmapKey);
        Bundle info = windowBundles.get(index);
        if (info == null) {
            return;
        }

        Boolean isSave = info.getBoolean("book_bundle_save");
        String bookid = info.getString("book_id");
        int chapterSn = info.getInt("book_serial_id");

        ChapterContentInfo ci = null;
        if (isSave == false) {
            NovelBookInfo bi = new NovelBookInfo();
            bi.bookId = bookid;
            ci = NovelDataManager.getInstance().getChapterContent(chapterSn, bi, false, 0, "", 110, 0, false, false, false, null);
            if (ci != null) {
                ci.bookId =bookid;
            }
            else {
                // When no chapter content is found, the book counts as local if its id prefix is
                // type 3 or its shelf record says so.
                int type = NovelFileUtils.getTypeFromPrefix(bookid);
                boolean isLocal = type == 3;
                if (!isLocal) {
                    bi = NovelDataManager.getInstance().findShelfBookById(bookid, 2, 0);
                    if (bi != null && bi.isLocal()) {
                        isLocal = true;
                    }
                }

                // Local books can be rendered without the chapter text
                if (isLocal) {
                    ci = new ChapterContentInfo();
                    ci.bookId = bookid;
                    ci.chapterId = chapterSn;
                    // bi here is either the shelf record found above or the object built at the
                    // start of this branch with only bookId set.
                    ci.bookTitle = bi.bookName;
                }
            }
        } else {
            ci = new ChapterContentInfo();
            ci.content = info.getString("Content");
            ci.chapterId = info.getInt("ChapterID");
            ci.bookTitle = info.getString("Title");
            ci.chapterName = info.getString("Chapter");
            ci.bookId = bookid;
        }


        if (ci != null)
        {
            Bitmap bmp = renderReaderSnapshot(ci, info, isNightMode, portrait);
            if (bmp != null) {
                bitmapCache.put(bitmapKey, bmp);
                // Unlike getNovelSnapShot, the render listener is called here only when a bitmap
                // was made.
                onSnapShotRendered(bitmapKey, bmp);
                drawScaledBitmap(bmp, b, targetW, targetH, portrait);
            }

        }

    }

    /**
     * Sets up a pooled reader for the chapter and has it draw the page into a bitmap as wide as
     * the screen in the requested orientation. For a 1080x1920 screen, portrait gives width 1080
     * and landscape 1920. The height is the reader layout height minus the layout's top offset. It
     * returns null when no reader is available, setup throws, or the bitmap cannot be created.
     */
    private Bitmap renderReaderSnapshot(ChapterContentInfo ci, Bundle info, boolean isNightMode, boolean portrait) {
        int bitmapW;
        int bitmapH;
        if (portrait) {
            bitmapW = Math.min(DeviceUtils.getScreenHeight(), DeviceUtils.getScreenWidth());
            bitmapH = Math.max(DeviceUtils.getScreenHeight(), DeviceUtils.getScreenWidth());
        } else {
            bitmapW = Math.max(DeviceUtils.getScreenHeight(), DeviceUtils.getScreenWidth());
            bitmapH = Math.min(DeviceUtils.getScreenHeight(), DeviceUtils.getScreenWidth());
        }

        NovelBookInfo bi = context.getDataManager().findShelfBookById(ci.bookId, 2, 0);

        boolean hasCache = false;
        int type = NovelFileUtils.getTypeFromPrefix(ci.bookId);
        boolean isLocal = type == 3;
        isLocal = isLocal || (bi != null && bi.isLocal());

        // For local books hasCache routes reader events to LocalReaderHelper first, and the
        // chapter is loaded from local data further down.
        if (isLocal)
        {
            hasCache = true;
        }

        Bitmap ret = null;
        IReader reader = null;
        int h = 0;
        try
        {
            // Any exception from getting or setting up the reader is caught below and yields null.
            reader = NovelReaderPool.getInstance().getReader(4, null, false);
            if (reader == null)
            {
                return null;
            }

            // setupReaderLayout returns the height the bitmap is later sized from.
            h = context.getLayoutHelper().setupReaderLayout(reader, 0, portrait, ci.bookId);

            // Final copies let the anonymous callback read these values.
            final boolean isCached = hasCache;
            final NovelBookInfo bookInfo = bi;
            reader.setListener(new ReaderCallbacks.ReaderCallbackAdapter(reader)
            {
                public void callbackAction(int eventID, Object arg1, Object arg2)
                {
                    boolean handled = false;
                    if (isCached) {
                        handled =  LocalReaderHelper.handleCallback(eventID, arg1, arg2, bookInfo, NovelManager.this.context);
                    }

                    if (!handled) {
                        switch (eventID)
                        {
                            // Event 25, when LocalReaderHelper did not handle it, is answered by
                            // handing a new ShelfSnapShotView to the host callback as action 35.
                            case 25: {

                                ShelfSnapShotView shelfSnapShot = new ShelfSnapShotView(
                                        ContextHolder.getAppContext(), null);

                                if (this.hostCallback != null)
                                    this.hostCallback.doAction(35, shelfSnapShot, null);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }

                }
            });
        }
        catch (Exception e)
        {
            LogUtils.t("NovelManager", "getReaderSnapShot return null");
            return ret;
        }

        context.getLayoutHelper().applyReaderStyle(reader);

        context.getLayoutHelper().applyBookStyle(reader, ci.bookId);

        // The font level maps to a text scale two steps apart from 13, e.g. level 2 gives 17,
        // which ResourceUtils converts to a pixel size for action 9.
        int textScale = context.readerSettings.getFontSizeLevel() * 2 + 13;

        int fontsize = ResourceUtils.getTextSize(textScale);
        reader.doAction(9, fontsize, null);
        // Read position within the chapter; local books pass it to LocalReaderHelper, others send
        // it as "Position".
        int serialPos = info.getInt("book_serial_words_num");
        if (isLocal)
        {
            LocalReaderHelper.loadChapter(reader, bi, ci.chapterId, serialPos, null, context);
        }
        else
        {
            // These puts write into the window's own bundle, so the keys set here stay in
            // windowBundles after the snapshot.
            info.putInt("Position", serialPos);
            reader.doAction(7, info, null);

            // Text from the chapter start up to a little past the read position
            String content = "";
            if (!TextUtils.isEmpty(ci.content))
            {
                // For a 3000-character chapter read to position 1000 this keeps characters 0 to
                // 1500; at position 2800 it keeps all 3000.
                content = ci.content.substring(0, Math.min(ci.content.length(), serialPos + 500));
            }

            info.putString("Title", ci.bookTitle);
            info.putInt("ChapterID", ci.chapterId);
            info.putString("Chapter", ci.chapterName);
            // TotalChapter is filled with the chapter id.
            info.putInt("TotalChapter", ci.chapterId);
            info.putString("Content", content);
            reader.doAction(19, info, null);

        }

        try
        {
            // The top offset is taken off the bitmap height and passed back as offsetY when
            // drawing, so the area above it is left out.
            h -= context.layout.getTopOffset();

            // Reuse the cached bitmap of the current window if its size still fits
            String key = "" + WindowController.getInstance().getWindowsManager().getCurrentWindowId()
                + isNightMode + portrait;
            // The current window's entry is removed either way, and a bitmap that is recycled or
            // differs in width or height from bitmapW by h is dropped and a new one created.
            if (bitmapCache.containsKey(key))
            {
                ret = bitmapCache.get(key);
                bitmapCache.remove(key);
                if (ret != null && (ret.isRecycled() || ret.getWidth() != bitmapW || ret.getHeight() != h)) {
                    ret = null;
                }
            }
            if (ret == null) {
                // RGB_565 uses two bytes per pixel and has no alpha; createBitmap failing, e.g.
                // out of memory or a non-positive height, is caught below and yields null.
                ret = Bitmap.createBitmap(bitmapW, h, Bitmap.Config.RGB_565);
            }
        }
        catch (Throwable e1)
        {
            LogUtils.t("NovelManager", "getReaderSnapShot oom");
            return null;
        }
        if (ret != null)
        {

            info.putFloat("offsetX", 0);
            info.putFloat("offsetY", context.layout.getTopOffset());
            // Action 28 draws the laid-out page into ret, shifted down by the top offset.
            reader.doAction(28, info, ret);
        }

        return ret;
    }

    /**
     * Copies the full width of bmp, with a height chosen so its aspect matches the target, and
     * scales it into b. For bmp 1080x1800 and target 540x800, h is 1080*800/540 = 1600, so rows 0
     * to 1600 fill the target in portrait. In landscape, when h fits in bmp, the source starts at
     * the navigation bar height, reduced by how far targetH exceeds the bmp height. targetW must
     * not be zero.
     */
    private void drawScaledBitmap(Bitmap bmp, Bitmap b, int targetW, int targetH, boolean portrait) {
        int nav_bar_h = 0;
        int h = bmp.getWidth() * targetH / targetW;
        // In landscape the source area starts below the navigation bar
        nav_bar_h = h > bmp.getHeight() || portrait ? 0 : NavigationBarConfig.height;
        if (!portrait && h <= bmp.getHeight()) {
            if (targetH > bmp.getHeight()) {
                nav_bar_h = Math.max(0, NavigationBarConfig.height - targetH + bmp.getHeight());
            } else {
                nav_bar_h = NavigationBarConfig.height;
            }
        }

        Canvas canvas = new Canvas(b);
        srcRect.set(0, nav_bar_h, bmp.getWidth(), h + nav_bar_h);
        dstRect.set(0, 0, targetW, targetH);
        canvas.drawBitmap(bmp, srcRect, dstRect, paint);
    }

    /**
     * The instance takes its context from NovelInterfaceImpl when first created and keeps it on
     * later calls.
     */
    public synchronized static NovelManager getInstance()
    {
        if (instance == null)
        {
            instance = new NovelManager();
            instance.context = NovelInterfaceImpl.getInstance().sContext;
        }
        return instance;
    }

    /**
     * When the current page is a NovelContainer the page id and extras go to it directly.
     * Otherwise a URL is built from the extras, with page 22 using the store URL of the cp id,
     * which defaults to 0.
     */
    public void openNovelPage(int pageId, Bundle extra, boolean animation) {
        int cpId = 0;
        if (extra != null && extra.containsKey("shelf_cp_id")) {
            cpId = extra.getInt("shelf_cp_id");
        }
        WindowController controller = WindowController.getInstance();
        if (controller == null) {
            return;
        }

        BrowserPage p = controller.getWindowsManager().getCurrentPage();
        if (p instanceof NovelContainer) {
            NovelBaseContainer container = (NovelBaseContainer) p;
            container.openPage(pageId, extra, animation);
        } else {
            String path = "";
            switch (pageId) {
                case 25:
                    path = "qb://ext/novel/chapterlist?"
                            + NovelUrlUtils.toQueryString(extra);
                    break;

                case 22:
                    path = NovelStoreConfig.get(context, cpId).storeUrl + "?"
                        + NovelUrlUtils.toQueryString(extra);
                    break;

                // Content pages load in a new NovelContainer on the main activity's window and
                // return before the stat action below.
                case 20:
                case 21:
                    path = "qb://ext/novel/content?"
                            + NovelUrlUtils.toQueryString(extra);

                    MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
                    NovelBaseContainer newNovel = new NovelContainer(activity, 1);
                    newNovel.window = activity.getWindow();
                    newNovel.loadUrl(path);


                    return;

                default:
                    break;
            }

            // Commits a stat action for the built path, which is empty for page ids not listed
            // above.
            new StatActionBuilder(path)
                    .setFrom((byte) 10).setFlag(1).commit();
        }

    }

    /**
     * Opens a content page in the host activity's container when the activity interface is a
     * NovelZoneOutHost. Otherwise it uses the current NovelContainer page or a new one, choosing
     * page 21 in native mode and 20 otherwise.
     */
    public void openNovelContentPage(Bundle bundle) {
        WindowController controller = WindowController.getInstance();
        if (controller == null) {
            return;
        }
        ActivityInterface act = NovelInterfaceImpl.getInstance().getActivityInterface();
        NovelContentActivityBase novel = null;
        if (act instanceof NovelZoneOutHost) {
            novel = (NovelContentActivityBase) act;
        }

        LogUtils.t("NovelManager", "openNovelContentPage(" + bundle + ")");
        if (novel != null) {
            if (novel.novelContainer instanceof NovelContainer) {
                novel.novelContainer.openPage(21, bundle, true);
            }
        } else {
            WindowsManager windowsManager = controller.getWindowsManager();
            BrowserPage p = windowsManager.getCurrentPage();
            NovelBaseContainer container = null;
            if (p instanceof NovelContainer) {
                container = (NovelBaseContainer) p;
            } else {
                container = new NovelContainer(windowsManager.getContext(), 1);
            }

            if (container.isNativeMode()) {
                container.openPage(21, bundle, true);
            } else {
                container.openPage(20, bundle, true);
            }
        }
    }

    /**
     * With b null, only the title bar's size is reported through dstRect, screen width by the
     * novel_content_white_view_about_height dimension. Otherwise a NovelContentTitleBar is filled
     * from the bundle and drawn into b.
     */
    public void drawNovelInfoView(Bundle info, Bitmap b, Rect dstRect) {
        int width = DeviceUtils.getScreenWidth();
        int height = ResourceUtils.getDimensionPixelSize(R.dimen.novel_content_white_view_about_height);

        if (b == null) {
            dstRect.set(0, 0, width, height);
            return;
        } else {
            Canvas canvas = new Canvas(b);
            NovelContentTitleBar titleBar = new NovelContentTitleBar(ContextHolder.getAppContext(), true);
            int pxWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int pxHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            titleBar.setLayoutParams(params);
            if (info != null) {
                String comeFrom = info.getString("book_from_where");
                titleBar.setTitle(comeFrom);
                String bookid = info.getString("book_id");
                String bookname = info.getString("book_title");
                int cp = info.getInt("book_copyright_cp_id");
                int chapterId = info.getInt("book_serial_id");
                titleBar.updateTitle(cp, bookid, bookname, chapterId);
            }

            // An offscreen view must be measured and then laid out before draw, or it draws with
            // zero size.
            titleBar.measure(pxWidth, pxHeight);
            titleBar.layout(0, 0, width, height);
            canvas.translate(0, 0);
            titleBar.draw(canvas);
        }


    }

    /**
     * Asks the activity to refresh its store page with url and cp only when it is a
     * NovelZoneOutHost; other activities are left unchanged.
     */
    public void notifyActivity(ActivityInterface act, String url, int cp) {
        if (act instanceof NovelZoneOutHost) {
            ((NovelContentActivityBase) act).refreshStorePage(url, cp);
        }

    }

    /**
     * Runs once per tipConfig flag, which is set before anything else. It adds a home screen
     * shortcut to the shelf and shows a toast naming the book three seconds later on the main
     * thread.
     */
    @Override
    public void showShelfTip(final String bookId) {
        if (!context.tipConfig.isShown()) {
            context.tipConfig.setShown(true);
            StatManager.getInstance().reportAction("AKH69");
            String url = "qb://ext/cbnovel/shelf?ch=001349";
            String title = ResourceUtils.getString(R.string.novel_shelf_shortcut_name);
            ShortcutHelper.addShortcut(url, title, HomeIconManager.getInstance().getIcon(1208773), 1208773, false, false);
            NovelBookInfo bi = NovelDataManager.getInstance().findShelfBookById(bookId, 2, 0);
            String bookName = "";
            if (bi != null && !TextUtils.isEmpty(bi.bookName)) {
                bookName = bi.bookName;
            } else {
                bookName = ResourceUtils.getString(R.string.novel_common_book_name);
            }
            // The tip wraps the book's name, or a generic book name when it has none, in "<<" and
            // ">>".
            final String tip = "<<" + bookName + ">>" + ResourceUtils.getString(R.string.novel_shelf_added_tip);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(tip, Toast.LENGTH_LONG);
                }
            }, 3000L);
        }
    }
}
