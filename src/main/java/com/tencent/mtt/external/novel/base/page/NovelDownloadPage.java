/*
 * Shows the offline cache as a settings-style page. The constructor builds a tool bar over a
 * scrolling vertical list once, and active() clears and refills that list from the offline manager
 * each time the page is shown, so the rows match the cache at that moment.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.mtt.base.page.PageDimens;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.res.StringRes;

import java.util.ArrayList;

/** The offline downloads: one row a book with its cached percentage, rebuilt each time the page shows. */
public class NovelDownloadPage extends NovelSettingPageBase {
    final LinearLayout list;

    public NovelDownloadPage(Context context, FrameLayout.LayoutParams params, PageHost host, Bundle bundle) {
        super(context, params, host);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleBar.Params barParams = new TitleBar.Params();
        // This id is the one onClick checks to handle back.
        barParams.leftButtonId = 100;
        barParams.backText = ResourceUtils.getString(StringRes.back);
        barParams.title = ResourceUtils.getString(StringRes.DOWNLOAD);
        root.addView(new NovelToolBar(this, barParams, 3, getNovelContext()),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PageDimens.TITLE_BAR_HEIGHT));
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        // A height of 0 with weight 1 gives the scroll view all the height left below the bar.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void active() {
        // The base active() runs first and applies the white page background.
        super.active();
        list.removeAllViews();
        NovelContext ctx = getNovelContext();
        // The loop walks a copy of the manager's list, so a change to that list during the loop
        // does not affect it.
        for (BookCacheInfo info : new ArrayList<BookCacheInfo>(ctx.getOfflineManager().getCacheInfos())) {
            NovelBookInfo book = ctx.getDataManager().findShelfBookById(info.bookId, 2, 0);
            NovelSettingPage row = new NovelSettingPage(getContext(), 101);
            // The row title falls back to the raw book id when no shelf book is found or it has no
            // name.
            row.setTitle(book != null && book.bookName != null ? book.bookName : info.bookId);
            // The value shows the cached percentage up to the book's total serial id, for example
            // "45%".
            row.setValueText(info.getProgress(info.totalSerialId) + "%");
            list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    PageDimens.TITLE_BAR_HEIGHT));
        }
    }

    /** The bar's back button (id 100). */
    @Override
    public void onClick(View v) {
        if (v.getId() == 100) {
            // The container's back cancels a cancelable overlay first if one is shown; otherwise
            // it goes back inside the page or shows the page below, without animation.
            getContainer().back(false);
        }
    }

    @Override
    public int getPageBgColor() {
        // The base page applies this colour when the page becomes active and when the skin
        // changes.
        return Color.WHITE;
    }
}
