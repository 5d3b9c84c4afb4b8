/*
 * Builds the forum page as a vertical stack, with a NovelQuanTitleBar on top and a
 * NovelWebViewFrame below, both set up from the page's argument bundle. The bar gets the frame's
 * web view once both exist, and a tap on the bar's back button returns through the page container.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.page.PageDimens;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * The forum (quan) page: a web page at "book_quan_post_info_url" (or "book_quan_info_url"),
 * titled "book_quan_post_bar_title", right text "book_quan_post_bar_title_right".
 */
public class NovelQuanPage extends NovelBasePage {

    public NovelQuanPage(Context context, FrameLayout.LayoutParams params, PageHost host, Bundle bundle) {
        super(context, params, host, bundle);
        Bundle args = getArgs();
        contentLayout = new QBLinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        TitleBar.Params barParams = new TitleBar.Params();
        // leftButtonId is not set here, so while it stays 0 NovelToolBar takes this style, 1, as
        // the back button's id, which is the id onClick checks.
        barParams.style = 1;
        barParams.backIcon = DrawableRes.title_bar_back;
        barParams.backText = ResourceUtils.getString(StringRes.back);
        barParams.title = args.getString("book_quan_post_bar_title");
        // The "" default keeps rightText non-null, so the bar never takes its signed-out branch
        // that turns the right button into sign-in.
        barParams.rightText = args.getString("book_quan_post_bar_title_right", "");
        titleBar = new NovelQuanTitleBar(this, barParams, 1, getNovelContext());
        contentLayout.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                PageDimens.TITLE_BAR_HEIGHT));
        // When the post URL key is absent the forum URL is used; when both are absent the frame's
        // loadUrl returns and nothing loads.
        webViewFrame = new NovelWebViewFrame(context,
                args.getString("book_quan_post_info_url", args.getString("book_quan_info_url")), this, getNovelContext());
        titleBar.attachWebView(webViewFrame.webView);
        // A height of 0 with weight 1 lets the web view take whatever height the title bar leaves.
        contentLayout.addView(webViewFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** The bar's back button (id 1). */
    @Override
    public void onClick(View v) {
        if (v.getId() == 1) {
            getContainer().back(false);
        }
    }
}
