package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.browser.share.ShareBundle;
import com.tencent.mtt.browser.window.BrowserPage;
import com.tencent.mtt.external.novel.base.util.NovelContext;

import java.util.ArrayList;
import java.util.List;

/** The novel page stack: a host page that shows one novel page at a time, plus floating overlays. */
public abstract class NovelBaseContainer extends FrameLayout implements PageHost, BrowserPage, Handler.Callback {
    public Window window;
    public String url;
    public List<NovelPageBase> pages = new ArrayList<NovelPageBase>();
    public int currentIndex = -1;
    /** True while the container itself is being hidden by the host, so pages can tell. */
    public boolean deactivating = false;
    public Handler handler;
    /** URLs this container has shown (message 2). */
    public final List<String> history = new ArrayList<String>();

    final int mode;
    final List<View> floatingViews = new ArrayList<View>();
    final List<Boolean> floatingCancelable = new ArrayList<Boolean>();

    /** mode 1: inside a browser window; mode 2: the module's own content activity (native mode). */
    public NovelBaseContainer(Context context, int mode) {
        super(context);
        this.mode = mode;
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public boolean isNativeMode() {
        return mode == 2;
    }

    protected abstract NovelPageBase createNativePage(int pageType, Bundle bundle, Object bindData);

    public abstract NovelContext getNovelContext();

    public abstract String getContainerSceneName();

    public abstract void loadUrl(String url);

    public void updateBounds(Rect rect) {
    }

    public void switchPageMode(boolean read, boolean anim) {
    }

    /** Creates the page and pushes it on top of the current one. */
    public void doOpenPage(int pageType, Bundle bundle, boolean anim, Object bindData) {
        addPage(createNativePage(pageType, bundle, bindData));
        forwardPage(anim);
    }

    public void openPage(int pageType, Bundle bundle, boolean anim) {
        doOpenPage(pageType, bundle, anim, null);
    }

    /** Pages are switched at once, so "no slide" is an open without animation. */
    public void openPageNoSlide(int pageType, Bundle bundle, boolean anim, Object bindData) {
        doOpenPage(pageType, bundle, false, bindData);
    }

    public void postOpenPage(final int pageType, final Bundle bundle, final boolean anim, final Object bindData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                doOpenPage(pageType, bundle, anim, bindData);
            }
        });
    }

    /** Puts a new page of the type in place of the current one; an unknown type changes nothing. */
    public void replacePage(int pageType, Bundle bundle, boolean anim, Object bindData) {
        NovelPageBase page = createNativePage(pageType, bundle, bindData);
        NovelPageBase old = getCurrentPage();
        LogUtils.t("NovelBaseContainer", "replacePage " + pageType + " page=" + page + " old=" + old);
        if (page == null) {
            return;
        }
        if (old == null) {
            addPage(page);
            forward(anim);
            return;
        }
        old.deactive();
        removeView(old);
        old.destroy();
        pages.set(currentIndex, page);
        addView(page, 0, pageParams(page));
        showPage(currentIndex);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                history.add((String) msg.obj);
                LogUtils.t("NovelBaseContainer", "history + " + msg.obj);
                return true;
            case 3:
                Object[] args = (Object[]) msg.obj;
                doOpenPage(21, (Bundle) args[0], (Boolean) args[1], null);
                return true;
        }
        return false;
    }

    // ---- the stack

    @Override
    public NovelPageBase getCurrentPage() {
        return currentIndex >= 0 && currentIndex < pages.size() ? pages.get(currentIndex) : null;
    }

    public BrowserPage getNextPage() {
        return currentIndex + 1 < pages.size() ? pages.get(currentIndex + 1) : null;
    }

    public NovelPageBase findPageByType(int type) {
        int i = findPageIndexByType(type);
        return i < 0 ? null : pages.get(i);
    }

    public int findPageIndexByType(int type) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).pageIndex == type) {
                return i;
            }
        }
        return -1;
    }

    /** Puts the page after the current one, dropping the pages that were ahead; forward() shows it. */
    public void addPage(NovelPageBase page) {
        if (page == null) {
            return;
        }
        while (pages.size() > currentIndex + 1) {
            NovelPageBase dropped = pages.remove(pages.size() - 1);
            removeView(dropped);
            dropped.destroy();
        }
        pages.add(page);
        page.setVisibility(View.GONE);
        addView(page, indexOfFirstFloating(), pageParams(page));
    }

    /** Inserts the page at index without changing which page is shown. */
    public void insertPageAt(NovelPageBase page, int index) {
        if (page == null) {
            return;
        }
        pages.add(index, page);
        if (index <= currentIndex) {
            currentIndex++;
        }
        page.setVisibility(View.GONE);
        addView(page, 0, pageParams(page));
    }

    public void gotoPage(NovelPageBase page) {
        int i = pages.indexOf(page);
        if (i >= 0) {
            showPage(i);
        }
    }

    public void forward() {
        forward(true);
    }

    public void forward(boolean anim) {
        if (currentIndex + 1 < pages.size()) {
            showPage(currentIndex + 1);
        }
    }

    public void forwardPage(boolean anim) {
        forward(anim);
    }

    /** Back cancels a floating view first, then goes back inside the page, then to the page below. */
    @Override
    public void back(boolean anim) {
        int n = floatingViews.size();
        if (n > 0) {
            View top = floatingViews.get(n - 1);
            if (floatingCancelable.get(n - 1)) {
                if (top instanceof NovelPopupView) {
                    ((NovelPopupView) top).cancel();
                } else {
                    removeFloatingView(top);
                }
            }
            return;
        }
        NovelPageBase page = getCurrentPage();
        if (page != null && page.canGoBack()) {
            page.back(false);
        } else if (currentIndex > 0) {
            showPage(currentIndex - 1);
        }
    }

    @Override
    public boolean canGoBack() {
        NovelPageBase page = getCurrentPage();
        return !floatingViews.isEmpty() || (page != null && page.canGoBack()) || currentIndex > 0;
    }

    @Override
    public boolean canGoForward() {
        return currentIndex + 1 < pages.size();
    }

    /** Pages are switched without animation. */
    @Override
    public boolean isInAnimation() {
        return false;
    }

    @Override
    public ShareBundle getShareBundle() {
        NovelPageBase page = getCurrentPage();
        return page == null ? null : page.getShareBundle();
    }

    public String getUrl() {
        return url;
    }

    public boolean isReady() {
        return getCurrentPage() != null && isLaidOut();
    }

    /** True while the container is on screen. */
    public boolean isActivePage() {
        return isShown();
    }

    /** The host shows the container again. */
    public void active() {
        NovelPageBase page = getCurrentPage();
        if (page != null) {
            page.active();
        }
    }

    /** The host hides the container; pages see deactivating while they are told. */
    public void deactive() {
        deactivating = true;
        NovelPageBase page = getCurrentPage();
        if (page != null) {
            page.deactive();
        }
        deactivating = false;
    }

    /**
     * Only module URLs and web pages of the novel service's hosts may be opened through "url=", or
     * get the session from the JS bridge.
     */
    public static boolean isAllowedUrl(String subUrl) {
        Uri uri = Uri.parse(subUrl == null ? "" : subUrl.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if ("qb".equals(scheme)) {
            return "ext".equals(host);
        }
        return ("http".equals(scheme) || "https".equals(scheme)) && host != null
                && (host.equals("example") || host.endsWith(".example"));
    }

    /** A web page's bar command: the title (bar 1) or the right text (bar 2) of the current page's bar. */
    public boolean dispatchPageAction(int barPos, String title, String callback, boolean hideLine) {
        NovelPageBase page = getCurrentPage();
        if (page instanceof NovelBasePage && ((NovelBasePage) page).titleBar != null) {
            NovelQuanTitleBar bar = ((NovelBasePage) page).titleBar;
            bar.setBarText(barPos, title);
            bar.showDivider = !hideLine;
            bar.invalidate();
            return true;
        }
        return false;
    }

    // ---- overlays

    public void showView(View view, boolean cancelable) {
        addFloatingView(view, cancelable);
    }

    public void hideView(View view) {
        removeFloatingView(view);
    }

    /** Shows the view over the pages, full size; a cancelable one is cancelled by Back. */
    public void addFloatingView(View view, boolean cancelable) {
        if (view == null) {
            return;
        }
        removeFloatingView(view);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        floatingViews.add(view);
        floatingCancelable.add(cancelable);
        addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void removeFloatingView(View view) {
        int i = floatingViews.indexOf(view);
        if (i >= 0) {
            floatingViews.remove(i);
            floatingCancelable.remove(i);
            removeView(view);
        }
    }

    // ---- helpers

    void showPage(int index) {
        NovelPageBase old = getCurrentPage();
        NovelPageBase page = index >= 0 && index < pages.size() ? pages.get(index) : null;
        LogUtils.t("NovelBaseContainer", "showPage " + currentIndex + " -> " + index);
        if (old != null) {
            // Showing the current page again re-activates it, so it reads a new bundle.
            old.deactive();
            if (old != page) {
                old.setVisibility(View.GONE);
            }
        }
        currentIndex = index;
        if (page != null) {
            url = page.getUrl();
            page.setVisibility(View.VISIBLE);
            page.active();
        }
    }

    int indexOfFirstFloating() {
        return floatingViews.isEmpty() ? getChildCount() : indexOfChild(floatingViews.get(0));
    }

    static ViewGroup.LayoutParams pageParams(NovelPageBase page) {
        ViewGroup.LayoutParams lp = page.getLayoutParams();
        return lp != null ? lp : new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
