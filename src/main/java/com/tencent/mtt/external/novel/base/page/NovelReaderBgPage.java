/*
 * Shows one coloured swatch for each entry of THEME_COLORS under a title bar named after the last
 * book read, and gives the stored reader theme a thicker blue border. Each swatch's view id
 * encodes its theme index, so one onClick serves both the swatches and the back button: a swatch
 * id saves and commits the theme, and any other id only goes back.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.page.PageDimens;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.res.StringRes;

/** The reading background of the last book: one swatch a reader theme; a tap saves the theme and goes back. */
public class NovelReaderBgPage extends NovelSettingPageBase {
    /** Page colours of reader themes 0..3. */
    static final int[] THEME_COLORS = { 0xFFFFFFFF, 0xFFF5E9C8, 0xFFCCE8CF, 0xFF333333 };

    public NovelReaderBgPage(Context context, PageHost host) {
        super(context, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT), host);
        NovelContext ctx = getNovelContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleBar.Params params = new TitleBar.Params();
        params.leftButtonId = 100;
        params.backText = ResourceUtils.getString(StringRes.back);
        // Element 0 of the last book info is the bar title; an empty or null one falls back to the
        // default book name.
        String title = ctx.readerSettings.getLastBookInfo()[0];
        params.title = TextUtils.isEmpty(title) ? ResourceUtils.getString(StringRes.novelSettingBookNameDefault) : title;
        root.addView(new NovelToolBar(this, params, 3, ctx),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PageDimens.TITLE_BAR_HEIGHT));
        LinearLayout swatches = new LinearLayout(context);
        // This is 16dp in pixels; at density 2, pad is 32, so swatches are 128px tall, neighbours
        // sit 32px apart and the current one has an 8px border.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        swatches.setPadding(pad, pad, pad, pad);
        int current = ctx.settings.getReaderTheme();
        for (int i = 0; i < THEME_COLORS.length; i++) {
            View swatch = new View(context);
            GradientDrawable d = new GradientDrawable();
            d.setColor(THEME_COLORS[i]);
            d.setStroke(i == current ? pad / 4 : 1, i == current ? Color.BLUE : Color.GRAY);
            swatch.setBackground(d);
            swatch.setId(200 + i);
            swatch.setOnClickListener(this);
            // Width 0 with weight 1 splits the row equally among the swatches, after padding and
            // margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, pad * 4, 1);
            lp.setMargins(pad / 2, 0, pad / 2, 0);
            swatches.addView(swatch, lp);
        }
        root.addView(swatches);
        addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        // Swatch ids are 200 plus the theme index, so 202 gives theme 2; the back button's id 100
        // gives -100, fails the range check and only goes back.
        int theme = v.getId() - 200;
        if (theme >= 0 && theme < THEME_COLORS.length) {
            getNovelContext().settings.setReaderTheme(theme);
            getNovelContext().settings.commit(true);
        }
        getContainer().back(false);
    }

    @Override
    public int getPageBgColor() {
        return 0xFFF2F2F2;
    }
}
