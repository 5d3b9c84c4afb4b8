package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.base.page.PageHost;

/** A settings-style novel page: clicks of its rows and bars come to onClick; it can show an error view. */
public abstract class NovelSettingPageBase extends NovelPageBase implements View.OnClickListener {
    public PageHost pageHost;
    ErrorView errorView;

    public NovelSettingPageBase(Context context, FrameLayout.LayoutParams params, PageHost host) {
        super(context, params, host, null);
        pageHost = host;
    }

    /** Puts an ErrorView over parent; its retry view (id 301) calls listener. */
    public void showErrorView(boolean compact, View.OnClickListener listener, int topMargin, ViewGroup parent,
            String title, String subTitle, int drawableId, boolean showRetry) {
        hideErrorView(parent);
        errorView = new ErrorView(getContext(), compact, listener, title, subTitle, drawableId, showRetry);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topMargin = topMargin;
        parent.addView(errorView, lp);
    }

    public void hideErrorView(ViewGroup parent) {
        if (errorView != null && parent != null) {
            parent.removeView(errorView);
            errorView = null;
        }
    }

    /** True when Back must not go through the page stack. */
    public boolean shouldInterceptBack() {
        return false;
    }

    /** True when the container may hand a new bundle to this page instead of building another. */
    public boolean isReusable() {
        return false;
    }

    public boolean isSwipeEnabled() {
        return false;
    }
}
