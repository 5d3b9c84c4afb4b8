package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.external.novel.base.util.NovelContext;

/** A page of the novel container: a native page with its type, arguments and hooks. */
public abstract class NovelPageBase extends NativePage {
    /** The page type the container built it for (20..39). */
    public int pageIndex;
    public PageHost parentContainer;
    public boolean activeState = false;
    int pageStyle;
    int headerStyle;
    Bundle args;

    public NovelPageBase(Context context, FrameLayout.LayoutParams params, PageHost host, Bundle args) {
        super(context);
        if (params != null) {
            setLayoutParams(params);
        }
        parentContainer = host;
        this.args = args != null ? args : new Bundle();
    }

    public PageHost getContainer() {
        return parentContainer;
    }

    /** The page's arguments; mutable, and replaced by updateBundle. */
    public Bundle getArgs() {
        return args;
    }

    /** The content provider of the shelf this page belongs to. */
    public int getCpId() {
        return args.getInt("shelf_cp_id", 0);
    }

    public NovelContext getNovelContext() {
        return parentContainer instanceof NovelBaseContainer ? ((NovelBaseContainer) parentContainer).getNovelContext() : null;
    }

    /** A reused page gets the arguments of the new open. */
    public void updateBundle(Bundle bundle, Object bindData) {
        if (bundle != null) {
            args = bundle;
        }
    }

    /** Called by the container when it puts this page on top as a new sub page. */
    public void onSubPageChanged(NovelPageBase page) {
    }

    public void setPageStyle(int pageStyle, int headerStyle) {
        this.pageStyle = pageStyle;
        this.headerStyle = headerStyle;
    }

    @Override
    public void active() {
        super.active();
        activeState = true;
        applyBackground();
    }

    @Override
    public void deactive() {
        super.deactive();
        activeState = false;
    }

    public void destroy() {
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        applyBackground();
    }

    /** What the page supports (host features by number); none by default. */
    public boolean can(int feature) {
        return false;
    }

    public boolean pageUp(boolean byKey) {
        return false;
    }

    public boolean pageDown(boolean byKey) {
        return false;
    }

    public String getUrl() {
        return parentContainer instanceof NovelBaseContainer ? ((NovelBaseContainer) parentContainer).getUrl() : null;
    }

    public String getTitle() {
        return null;
    }

    /** The address shown for the page (a web page's URL). */
    public String getPageTitle() {
        return getUrl();
    }

    /** A new URL for the page's web content (e.g. a javascript: reply). */
    public void onUrlChanged(String url) {
    }

    public String getPageTag() {
        return getClass().getSimpleName();
    }

    /** The page background colour; 0 leaves the page's own background. */
    public int getPageBgColor() {
        return 0;
    }

    public Drawable getPageBgDrawable() {
        return null;
    }

    void applyBackground() {
        Drawable d = getPageBgDrawable();
        int color = getPageBgColor();
        if (d != null || color != 0) {
            setBackground(d != null ? d : new ColorDrawable(color));
        }
    }
}
