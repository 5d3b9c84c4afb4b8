/*
 * Lists the choices passed in the bundle as rows under a back bar, ticks the row that matches the
 * stored setting of the given type, and on a row tap writes the matching value and returns.
 * getSelected and onClick use mirrored formulas for each type, so a row index and a stored value
 * map both ways; row ids are 200 plus the index.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.page.PageDimens;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.res.StringRes;

/**
 * Picks one reader setting from a list ("selecorpage_listdata", titled "selecorpage_title").
 * "selecorpage_type": 4 font size (12..8), 1 chapter layout (5..9), 3 page mode (2..5), 2 page
 * layout (not stored). A pick is saved and the page goes back.
 */
public class NovelSelectorPage extends NovelSettingPageBase {
    final int type;
    final String[] items;

    public NovelSelectorPage(Context context, PageHost host, Bundle bundle) {
        super(context, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT), host);
        type = bundle.getInt("selecorpage_type");
        String[] list = bundle.getStringArray("selecorpage_listdata");
        // A missing list becomes an empty one, which leaves only the title bar.
        items = list != null ? list : new String[0];
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF2F2F2);
        TitleBar.Params params = new TitleBar.Params();
        params.leftButtonId = 100;
        params.backText = ResourceUtils.getString(StringRes.back);
        params.title = bundle.getString("selecorpage_title");
        root.addView(new NovelToolBar(this, params, 3, getNovelContext()),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PageDimens.TITLE_BAR_HEIGHT));
        int selected = getSelected();
        for (int i = 0; i < items.length; i++) {
            // The last row uses style 103, so no divider is drawn under it.
            NovelSettingPage row = new NovelSettingPage(context, i == items.length - 1 ? 103 : 101);
            row.setId(200 + i);
            row.setTitle(items[i]);
            row.setValueText(i == selected ? "\u2713" : "");
            row.setOnClickListener(this);
            root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    PageDimens.TITLE_BAR_HEIGHT));
        }
        addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** The index of the stored value in the list, -1 when none. */
    int getSelected() {
        NovelContext ctx = getNovelContext();
        switch (type) {
            case 4:
                // Font sizes run downward, so size 12 maps to row 0 and size 8 to row 4. A stored
                // value outside the list's range gives an index that no row has, so nothing is
                // ticked.
                return 12 - ctx.serialConfig.getTextSize();
            case 1:
                return ctx.serialConfig.getSortMode() - 5;
            case 3:
                return ctx.readerSettings.getPageMode() - 2;
        }
        // Type 2 and unknown types have no stored value to match, so no row is ticked.
        return -1;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId() - 200;
        // The back button's id 100 gives -100, so for it only the return below runs.
        if (i >= 0 && i < items.length) {
            NovelContext ctx = getNovelContext();
            switch (type) {
                case 4:
                    // This is the inverse of getSelected: row 2 stores size 10, which getSelected
                    // maps back to row 2.
                    ctx.serialConfig.setTextSize(12 - i);
                    ctx.serialConfig.save(true);
                    break;
                case 1:
                    ctx.serialConfig.setSortMode(5 + i);
                    ctx.serialConfig.save(true);
                    break;
                case 3:
                    // Page mode is written to readerSettings rather than serialConfig, matching
                    // where getSelected reads it.
                    ctx.readerSettings.setPageMode(2 + i);
                    break;
            }
        }
        getContainer().back(false);
    }

    @Override
    public int getPageBgColor() {
        return Color.WHITE;
    }
}
