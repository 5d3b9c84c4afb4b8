package com.tencent.mtt.external.novel.zone.shelf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.window.BrowserPage;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.UrlConvertUtils;
import com.tencent.mtt.browser.report.ReadRecordReporter;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.external.novel.base.engine.NovelFileUtils;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelDownloadPage;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.novel.base.page.NovelQuanPage;
import com.tencent.mtt.external.novel.base.page.NovelReaderBgPage;
import com.tencent.mtt.external.novel.base.page.NovelSelectorPage;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelUrlUtils;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.zone.stat.StatBuilder;
import com.tencent.mtt.external.resources.StringResource;

import java.net.URLDecoder;

public class NovelContainer extends NovelBaseContainer {

    /**
     * novel主窗口
     *
     * @param context Context对象
     */
    public NovelContainer(Context context, int mode) {
        super(context, mode);

        // Outside native mode, the data manager's sub-manager is initialised each time a container
        // is constructed.
        if (!isNativeMode()) {
            NovelDataManager.getInstance().getSubManager().init();
        }
    }

    /**
     * Maps a page type to a new page instance. Every page holds this container, and most get
     * MATCH_PARENT layout params. Only ChapterListPage receives bindData. Unknown types return
     * null. The caller must add the result to the stack itself.
     */
    protected NovelPageBase createNativePage(final int pageIndex, Bundle bundle, Object bindData) {
        NovelPageBase ret = null;

        switch (pageIndex) {
            case 21:
                LogUtils.t("NovelContainer", "createNativePage(PAGETYPE_BOOKCONTENT) +++++++");
                // book_file_type defaults to 0 when absent. Only 3 selects BookPdfPage; every
                // other value, including unexpected ones, gets NovelContentPage.
                int bookType = 0;
                if (bundle.containsKey("book_file_type")) {
                    bookType = bundle.getInt("book_file_type");
                }
                if (bookType == 3) {
                    ret = new BookPdfPage(getContext(), new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT),
                            this,
                            bundle);
                } else {
                    ret = new NovelContentPage(getContext(), new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT),
                            this,
                            bundle);
                }

                LogUtils.t("NovelContainer", "createNativePage(PAGETYPE_BOOKCONTENT) -------");
                break;

            case 22:
                ret = new NovelShelfPage(getContext(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT),
                        this,
                        bundle);
                break;

            case 23:
                ret = new StorePage(getContext(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT),
                        this,
                        bundle);
                break;

            case 25:
                ret = new ChapterListPage(getContext(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT),
                        this,
                        bundle, bindData);
                break;

            case 26:
                ret = new MainSettingPage(getContext(), new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT),
                        this,
                        bundle);
                break;

            case 28:
                ret = new NovelReaderBgPage(getContext(), this);
                break;

            case 30:
                ret = new NovelQuanPage(getContext(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT),
                        this,
                        bundle);
                break;

            case 32:
                ret = new NovelDownloadPage(getContext(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT),
                        this,
                        bundle);
                break;

            case 35:
                ret = new NovelSelectorPage(getContext(), this, bundle);
                break;

            case 36:
                ret = new NovelPersonCenterPage(getContext(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT),
                        this,
                        bundle);
                break;

            case 39:
                ret = new ReaderPage(getContext(), this, bundle);
                break;

            default:
                break;
        }
        // The page records the type it was created for. A null result from an unknown type is
        // returned as is.
        if (ret != null) {
            ret.pageIndex = pageIndex;
        }

        return ret;
    }

    @Override
    public void doOpenPage(final int pageType, Bundle bundle, final boolean addAnime, final Object bindData) {
        // Dispatches on page type. Type 20 is a book-open request that is checked and then
        // deferred to the handler. Types 21 and 22 reuse an existing page of that type when
        // possible. Any other type always creates and appends a new page. The bundle may be
        // changed in place.
        LogUtils.t("NovelContainer", "openNativePage (pageType=" + pageType + ", addAnime=" + addAnime + ", bindData=" + bindData + ")");

        if (pageType == 20) {
            // findShelfBookById is called with bookUrl, 2 and cpId. A null result means no shelf
            // entry matched, which also turns off reporting below.
            final String bookUrl = bundle.getString("book_id");
            int cpId = bundle.getInt("book_import_src_cp_id");
            NovelBookInfo bookInfo = NovelDataManager.getInstance().findShelfBookById(bookUrl, 2, cpId);

            if (NovelBookInfo.isInternalBook(bookUrl) && bookInfo == null) { // 对于内部说明书，只要不在书架上，就让其无效
                MttToaster.show(StringResource.novelBookNotOnShelf, Toast.LENGTH_SHORT);
            } else {
                // For PDF or EPUB names, the type taken from the name prefix is written into the
                // bundle. The content page branch and createNativePage later read it as
                // book_file_type.
                if (!TextUtils.isEmpty(bookUrl) && NovelFileUtils.isPdfOrEpubName(bookUrl)) {
                    bundle.putInt("book_file_type", NovelFileUtils.getTypeFromPrefix(bookUrl));
                }
                // 如果不是无痕模式
                if (!UserSettingManager.getInstance().getBoolean("key_incongnito", false) &&
                        bookInfo != null) { // 上报阅读记录
                    // The channel and book id both come from bookInfo, so a reading record is only
                    // reported for a book found on the shelf.
                    String channel = NovelUrlUtils.getChannel(NovelInterfaceImpl.getInstance().sContext.context, bookInfo, "000400");
                    ReadRecordReporter.getInstance().report(bookInfo.bookId, channel, 1208773);
                }
                // The open itself is deferred as handler message 3 carrying the bundle and
                // addAnime. An internal book missing from the shelf only shows a toast and posts
                // nothing.
                handler.obtainMessage(3, new Object[] { bundle, addAnime }).sendToTarget();
            }
        } else if (pageType == 21) {
            LogUtils.t("NovelContainer", "openNativePage(PAGETYPE_BOOKCONTENT) +++++++");
            // An existing content page is reused only when its class matches the requested book
            // type.
            NovelPageBase contentPage = findPageByType(pageType);

            // With no content page yet, the new page is appended and forward() moves to it.
            if (contentPage == null) {
                contentPage = createNativePage(pageType, bundle, bindData);
                addPage(contentPage);
                forward();
            } else {
                int bookType = 0;
                if (bundle.containsKey("book_file_type")) {
                    bookType = bundle.getInt("book_file_type");
                }
                // 按文件类型对应的页面类
                Class<?> pageClasses[] = { NovelContentPage.class,
                        NovelContentPage.class,
                        NovelContentPage.class, BookPdfPage.class };
                // Table index is the book file type: 0 to 2 use NovelContentPage, 3 uses
                // BookPdfPage. Any type outside 0..3, or an existing page of the wrong class,
                // makes a fresh page. It is inserted at index 0 and shown, and the old page is not
                // reused.
                if (bookType < 0 || bookType >= pageClasses.length || !pageClasses[bookType].isInstance(contentPage)) {
                    NovelPageBase newPage = createNativePage(pageType, bundle, bindData);
                    insertPageAt(newPage, 0);
                    gotoPage(newPage);
                    // Clearing contentPage skips the reuse branch below, so the mismatched page is
                    // neither updated nor shown.
                    contentPage = null;
                }

                if (contentPage != null) {
                    // Reuse path: the page takes the new bundle and bindData, and gotoPage runs
                    // only if it is not already current, which avoids a redundant switch.
                    contentPage.updateBundle(bundle, bindData);
                    if (contentPage != getCurrentPage()) {
                        gotoPage(contentPage);
                    }
                }
            }

            LogUtils.t("NovelContainer", "openNativePage(PAGETYPE_BOOKCONTENT) -------");
        } else if (pageType == 22) {
            // Shelf: a missing shelf is created. An existing one is updated with the new bundle
            // and null bindData.
            NovelPageBase shelf = findPageByType(pageType);

            if (shelf == null) {
                shelf = createNativePage(pageType, bundle, bindData);
                // When a page is already showing, the new shelf goes to the bottom of the stack at
                // index 0. With an empty stack it is appended and shown with forward(addAnime).
                if (currentIndex >= 0) {
                    insertPageAt(shelf, 0);
                    // currentIndex is read after the insert. When it is 1 and the current page
                    // cannot go back on its own, back(false) steps down to the shelf; otherwise
                    // gotoPage jumps to it.
                    if (currentIndex == 1 && getCurrentPage() != null && !getCurrentPage().canGoBack()) {
                        back(false);
                    } else {
                        gotoPage(shelf);
                    }
                } else {
                    addPage(shelf);
                    forward(addAnime);
                }
            } else {
                int idx = findPageIndexByType(pageType);
                shelf.updateBundle(bundle, null);
                // Example: shelf at index 2 and currentIndex 3. If the current page cannot go back
                // internally, back(false) returns to the shelf. In any other layout gotoPage is
                // used.
                if (idx+1 == currentIndex
                        && !getCurrentPage().canGoBack()) {
                    back(false);
                } else {
                    gotoPage(shelf);
                }
            }
        } else {
            // With no page showing, the data manager's start index is reset to 0 before the new
            // page is built.
            if (getCurrentPage() == null) {
                NovelDataManager.getInstance().setStartIndex(0);
            }
            LogUtils.t("NovelContainer", "openNativePage (pageType=" + pageType + ", ...) ... 100");
            NovelPageBase page = createNativePage(pageType, bundle, bindData);
            LogUtils.t("NovelContainer", "openNativePage (pageType=" + pageType + ", ...) ... 105");

            if (page != null) {
                // The new page is told that it is itself the changed sub-page before it is added
                // and shown with forwardPage(addAnime).
                page.onSubPageChanged(page);
            }
            addPage(page);
            LogUtils.t("NovelContainer", "openNativePage (pageType=" + pageType + ", ...) ... 110");
            forwardPage(addAnime);
            LogUtils.t("NovelContainer", "openNativePage (pageType=" + pageType + ", ...) ... 120");
        }
    }

    @Override
    public void updateBounds(Rect rect) {
        // Only a NovelReadModePage fills the rect. Its left and right are then replaced with this
        // container's own horizontal edges. For other pages the rect is left unchanged.
        if (getCurrentPage() instanceof NovelReadModePage) {
            ((NovelReadModePage)getCurrentPage()).fillBounds(rect);
            rect.left = getLeft();
            rect.right = getRight();
        }
    }

    public void loadUrl2(String url, int timeout) {
        BrowserPage pg = getCurrentPage();

        // url and timeout are passed on only when the current page is a StorePage; otherwise the
        // call does nothing.
        if (pg instanceof StorePage) {
            StorePage store = (StorePage) pg;
            store.loadStoreUrl(url, timeout);
        }
    }

    @Override
    public void switchPageMode(boolean isRead, boolean needAnim) {
        // isRead picks entering or leaving read mode, and needAnim picks the animated variant. The
        // call is ignored unless the current page is a NovelReadModePage.
        if (getCurrentPage() instanceof NovelReadModePage) {
            if (isRead) {
                if (needAnim) {
                    ((NovelReadModePage) getCurrentPage()).enterReadModeAnimated();
                } else {
                    ((NovelReadModePage) getCurrentPage()).enterReadMode();
                }
            } else {
                if (needAnim) {
                    ((NovelReadModePage) getCurrentPage()).exitReadModeAnimated();
                } else {
                    ((NovelReadModePage) getCurrentPage()).exitReadMode();
                }
            }
        }
    }

    @Override
    public boolean canGoForward() {
        // While an animation runs, this always reports true. Otherwise, if the current page cannot
        // go forward itself, forward is allowed only when a next page exists in the stack and it
        // is not a ChapterListPage.
        boolean ret = true;
        if (!isInAnimation()) {
            BrowserPage pg = getCurrentPage();
            if (pg == null || !pg.canGoForward()) {
                if (pages != null && currentIndex < pages.size()-1) {
                    BrowserPage page = getNextPage();
                    if (page instanceof ChapterListPage) {
                        ret = false;
                    }
                } else {
                    ret = false;
                }
            }
        }

        return ret;
    }

    @Override
    public NovelContext getNovelContext() {
        // Returns the context held by the NovelInterfaceImpl singleton. It is the same object
        // whose urlHandler loadUrl uses.
        return NovelInterfaceImpl.getInstance().sContext;
    }

    @Override
    public String getContainerSceneName() {
        return "NovelContainer";
    }

    @Override
    public void loadUrl(String url) {
        // A null or empty URL is ignored. Otherwise the URL is decoded, checked, rewritten and
        // routed, then compared with the current url. An equal URL opens nothing, and only shelf
        // URLs send a stat; a different URL opens the matching page and is stored.
        LogUtils.t("NovelContainer", "loadurl url=" + url + " +++++++");

        if (!TextUtils.isEmpty(url)) {
            // If decoding throws, decUrl keeps this shelf URL, so input that fails to decode falls
            // back to the shelf.
            String decUrl = "qb://ext/cbnovel/shelf";
            try {
                decUrl = URLDecoder.decode(url);
            } catch (Exception e) { }
            String reqSrc = NovelUrlUtils.getReqSrc(decUrl);

            if (decUrl.startsWith("qb://ext/cbnovel")) {
                if (decUrl.contains("url=")) {
                    int pos = decUrl.indexOf("url=");
                    // The part after "url=" is checked. If it is not allowed, the whole request
                    // falls back to the shelf, and the stat is sent only for shelf URLs.
                    if (pos > 0) {
                        String subUrl = decUrl.substring(pos+4);
                        if (!isAllowedUrl(subUrl)) {
                            if (decUrl.startsWith("qb://ext/cbnovel/shelf")) {
                                new StatBuilder(6, toString()).forBook(null, 0, 0)
                                        .put("req_src", reqSrc)
                                        .setAction("13")
                                        .setResult("0")
                                        .commit("0");
                            }
                            decUrl = "qb://ext/cbnovel/shelf";
                        }
                    }
                }
            }

            if (decUrl.startsWith("qb://ext/cbnovel/store")) {
                Object[] objs = { null };
                // convertUrl fills objs[0]. When it names an internal book and the converted URL
                // is a content URL, the request becomes a shelf URL carrying openBook=<id>, which
                // the shelf reads from its args to open the book.
                String newUrl = UrlConvertUtils.convertUrl(decUrl, objs);
                if (objs[0] != null && NovelBookInfo.isInternalBook(objs[0].toString())
                        && !TextUtils.isEmpty(objs[0].toString())
                        && newUrl.startsWith("qb://ext/cbnovel/content")) {
                    decUrl = UrlUtils.addParamsToUrl("qb://ext/cbnovel/shelf", "openBook=" + objs[0].toString());
                }
            }

            // prepare is called before route, and everything after uses the routed URL, which may
            // differ from the input.
            NovelInterfaceImpl.getInstance().sContext.urlHandler.prepare(decUrl);
            decUrl = NovelInterfaceImpl.getInstance().sContext.urlHandler.route(decUrl,null);
            LogUtils.t("NovelContainer", "loadurl url=" + decUrl + " ....... 10");

            // Comparing with the current url ignores case. A repeat skips all page opening and the
            // history post below.
            if (decUrl.equalsIgnoreCase(getUrl())) {
                if (decUrl.startsWith("qb://ext/cbnovel/shelf")) {
                    new StatBuilder(6, this.toString()).commit(null);
                }
            } else {
                Bundle bundle = new Bundle();
                if (decUrl.startsWith("qb://ext/cbnovel/content")) {
                    // Content URL: its params become the bundle, book_get_novel_info is set, and
                    // any ch parameter becomes book_url_channel. Type 20 then checks the book and
                    // opens it.
                    bundle = NovelUrlUtils.parseUrlParams(decUrl); // 阅读界面
                    bundle.putBoolean("book_get_novel_info", true);
                    String ch = bundle.getString("ch");
                    if (!TextUtils.isEmpty(ch)) {
                        bundle.putString("book_url_channel", ch);
                    }

                    doOpenPage(20, bundle, true, null);
                } else if (decUrl.startsWith("qb://ext/cbnovel/store")) {
                    // Store URL: the whole URL is passed under book_url to a new StorePage (type
                    // 23).
                    bundle.putString("book_url", decUrl);
                    doOpenPage(23, bundle, true, null);
                } else if (decUrl.startsWith("qb://ext/cbnovel")) {
                    // Any other cbnovel URL opens the shelf, with reqSrc as the channel.
                    bundle = NovelUrlUtils.parseUrlParams(decUrl);
                    bundle.putString("book_url_channel", reqSrc);

                    // openBook is removed from the stored URL (the shelf consumes it from the
                    // bundle). Reloading the same URL or replaying history then does not open the
                    // book again.
                    if (bundle.containsKey("openBook")) {
                        decUrl = UrlUtils.removeArg(decUrl, "openBook");
                    }
                    doOpenPage(22, bundle, true, null);

                }

                // The URL is stored after the open, so a later loadUrl of the same URL counts as a
                // repeat.
                this.url = decUrl;
                if (!decUrl.startsWith("qb://ext/cbnovel/content")) {
                    LogUtils.t("NovelContainer", "loadurl addHistory url=" + decUrl);
                    // Non-content URLs post handler message 2 with the URL after 1000 ms (logged
                    // as addHistory). Content URLs post nothing here.
                    handler.sendMessageDelayed(handler.obtainMessage(2, decUrl), 1000);
                }

                LogUtils.t("NovelContainer", "loadurl url=" + decUrl + " -------");
            }
        }
    }
}
