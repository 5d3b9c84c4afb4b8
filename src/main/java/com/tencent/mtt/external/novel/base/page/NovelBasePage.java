package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/** A web-style novel page: a title bar over a web view frame; title-bar clicks come to onClick. */
public abstract class NovelBasePage extends NovelPageBase implements View.OnClickListener {
    public QBLinearLayout contentLayout;
    public NovelQuanTitleBar titleBar;
    public NovelWebViewFrame webViewFrame;

    public NovelBasePage(Context context, FrameLayout.LayoutParams params, PageHost host, Object args) {
        super(context, params, host, args instanceof Bundle ? (Bundle) args : null);
    }

    /** The host activity starts again. */
    public void onStart() {
    }

    /** The host activity stops. */
    public void onStop() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onUrlChanged(String url) {
        if (webViewFrame != null) {
            webViewFrame.loadUrl(url);
        }
    }

    @Override
    public String getUrl() {
        return webViewFrame != null ? webViewFrame.webView.getUrl() : super.getUrl();
    }
}
