package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.external.novel.base.engine.NovelJsExtensionBase;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.zone.engine.NovelJsExtension;

/**
 * The frame of a zone web page: holds the web view, whose JS calls go to the bridge of the page, and
 * the pull-refresh switch.
 */
public class NovelWebViewFrame extends FrameLayout {
    public final WebView webView;
    NovelBasePage hostPage;
    boolean refreshEnabled = false;

    public NovelWebViewFrame(Context context, String url, NovelBasePage page, NovelContext novelContext) {
        super(context);
        hostPage = page;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new NovelJsExtension(page, 0), NovelJsExtensionBase.JS_NAME);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadUrl(url);
    }

    public void setHostPage(NovelBasePage page) {
        hostPage = page;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** Forgets the pages loaded so far. */
    public void clear() {
        webView.clearHistory();
    }

    /** Loads url; a javascript: url (a reply of the bridge) runs in the current page. */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("javascript:")) {
            webView.evaluateJavascript(url.substring(11), null);
        } else {
            webView.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /** A pull refresh (by type and reason); does nothing while refresh is off. */
    public void refresh(String type, int reason) {
        LogUtils.t("NovelWebViewFrame", "refresh type=" + type + " reason=" + reason + " enabled=" + refreshEnabled);
        if (refreshEnabled) {
            reload();
        }
    }

    public void reload() {
        webView.reload();
    }
}
