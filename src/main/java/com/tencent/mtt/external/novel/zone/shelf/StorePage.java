package com.tencent.mtt.external.novel.zone.shelf;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.page.PageDimens;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.external.novel.base.engine.NovelJsExtensionBase;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.novel.base.page.NovelToolBar;
import com.tencent.mtt.external.novel.zone.engine.NovelJsExtension;
import com.tencent.mtt.external.res.DrawableRes;

/** Page 23: the book store, a web page showing book_url or the store URL. */
public class StorePage extends NovelPageBase {
    public static final String STORE_URL = "https://api.example/novel/store/";

    final WebView webView;

    public StorePage(Context context, FrameLayout.LayoutParams params, PageHost host, Bundle bundle) {
        super(context, params, host, bundle);
        webView = new WebView(context);
        addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new NovelJsExtension(this, 0), NovelJsExtensionBase.JS_NAME);
        loadStoreUrl(bundle == null ? null : bundle.getString("book_url"), 0);
        // Opened as the login page, the store shows a plain title bar whose left button goes back.
        if (getArgs().containsKey("titlebar_mid")) {
            TitleBar.Params bar = new TitleBar.Params();
            bar.leftButtonId = 1;
            bar.backIcon = DrawableRes.title_bar_back;
            bar.backText = getArgs().getString("titlebar_left");
            bar.title = getArgs().getString("titlebar_mid");
            addView(new NovelToolBar(context, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContainer().back(false);
                }
            }, bar, 1, getNovelContext()), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    PageDimens.TITLE_BAR_HEIGHT));
            ((FrameLayout.LayoutParams) webView.getLayoutParams()).topMargin = PageDimens.TITLE_BAR_HEIGHT;
        }
    }

    /**
     * Loads url in the store's web view. A qb:// store URL shows its url= target, or the store
     * itself. With a timeout above 0, a load still running after that many ms is stopped.
     */
    public void loadStoreUrl(String url, int timeout) {
        String webUrl = url;
        if (webUrl != null && webUrl.startsWith("qb://")) {
            webUrl = Uri.parse(webUrl).getQueryParameter("url");
        }
        if (TextUtils.isEmpty(webUrl) || !webUrl.startsWith("http")) {
            webUrl = STORE_URL;
        }
        LogUtils.t("StorePage", "loadStoreUrl " + url + " -> " + webUrl);
        webView.loadUrl(webUrl);
        if (timeout > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView.getProgress() < 100) {
                        webView.stopLoading();
                    }
                }
            }, timeout);
        }
    }

    public String getUrl() {
        return webView.getUrl();
    }

    /** A javascript: url (a reply of the page's bridge) runs in the store's web page; another url loads. */
    @Override
    public void onUrlChanged(String url) {
        if (url.startsWith("javascript:")) {
            webView.evaluateJavascript(url.substring(11), null);
        } else {
            loadStoreUrl(url, 0);
        }
    }
}
