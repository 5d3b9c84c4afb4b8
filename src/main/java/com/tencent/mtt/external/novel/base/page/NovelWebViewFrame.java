package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.List;

/** The frame of a zone web page: holds the web view, its address history and the pull-refresh switch. */
public class NovelWebViewFrame extends FrameLayout {
    public final WebContent webView;
    NovelBasePage hostPage;
    boolean refreshEnabled = false;

    public NovelWebViewFrame(Context context, String url, NovelBasePage page, NovelContext novelContext) {
        super(context);
        hostPage = page;
        webView = new WebContent(context);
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
        webView.urls.clear();
        webView.show();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.urls.size() > 1;
    }

    /** A pull refresh (by type and reason); does nothing while refresh is off. */
    public void refresh(String type, int reason) {
        LogUtils.t("NovelWebViewFrame", "refresh type=" + type + " reason=" + reason + " enabled=" + refreshEnabled);
        if (refreshEnabled) {
            reload();
        }
    }

    public void reload() {
        webView.show();
    }

    /** The web view: keeps the addresses it loaded and shows the current one; scripts are kept as the last script. */
    public static class WebContent extends TextView implements IX5WebView {
        final List<String> urls = new ArrayList<String>();
        public String lastScript;
        public int loadCount;

        public WebContent(Context context) {
            super(context);
            setTextColor(Color.GRAY);
        }

        @Override
        public void loadUrl(String url) {
            if (url == null || url.length() == 0) {
                return;
            }
            if (url.startsWith("javascript:")) {
                lastScript = url;
                return;
            }
            urls.add(url);
            show();
        }

        void show() {
            loadCount++;
            setText(getUrl());
        }

        @Override
        public String getUrl() {
            return urls.isEmpty() ? null : urls.get(urls.size() - 1);
        }

        @Override
        public String getOriginalUrl() {
            return urls.isEmpty() ? null : urls.get(0);
        }
    }
}
