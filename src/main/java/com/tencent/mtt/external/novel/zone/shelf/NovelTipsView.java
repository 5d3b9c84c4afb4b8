/*
 * Builds a horizontal row of equal-width tips under a chapter, each carrying its action code as
 * its view id, and passes a tapped tip's id to the page's onTipsAction. The constructor reads the
 * page to decide which tips exist. With a null page every tip is added and taps do nothing.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.StringRes;

/**
 * Tips the reader shows under a chapter: 75 reload, 76 next chapter, 72 download and, for a
 * source-site book, 92 source site. Taps go to the page's onTipsAction.
 */
public class NovelTipsView extends LinearLayout implements View.OnClickListener {
    final NovelContentPage page;

    public NovelTipsView(Context context, NovelContentPage page) {
        super(context);
        this.page = page;
        setOrientation(HORIZONTAL);
        addTip(75, R.string.tips_reload);
        addTip(76, R.string.tips_next_chapter);
        if (page == null || page.isItemEnabled(72)) {
            addTip(72, StringRes.DOWNLOAD);
        }
        if (page == null || page.mBookInfo.copyRightCpId == 0 && !page.mBookInfo.isLocal()) {
            addTip(92, StringRes.SOURCE_SITE_TITLE);
        }
    }

    private void addTip(int action, int textRes) {
        TextView tip = new TextView(getContext());
        // The action code doubles as the view id, which onClick reads back, so the codes must stay
        // distinct.
        tip.setId(action);
        tip.setText(ResourceUtils.getString(textRes));
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(ResourceUtils.getColor(ColorRes.text_secondary));
        tip.setOnClickListener(this);
        // Width 0 with weight 1 splits the row evenly, so three or four tips each get an equal
        // share.
        addView(tip, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void onClick(View v) {
        if (page != null) {
            page.onTipsAction(v.getId());
        }
    }
}
