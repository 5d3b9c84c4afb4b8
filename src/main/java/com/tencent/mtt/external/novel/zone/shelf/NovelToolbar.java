/*
 * Builds the reading page's bottom bar from the fixed ITEMS table: one equal-width text button per
 * entry, whose view id is the item id and whose tag keeps the plain label. setItemState rebuilds a
 * label from that tag, so the dot can be turned on and off any number of times without piling up.
 * updateBookInfo turns download off for local books. drawSnapshot builds a bar outside any window,
 * lays it out at screen width and toolbar height, and draws it into a bitmap. Called with no
 * bitmap, it only reports that size, so the caller can size the bitmap first.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.StringRes;

/**
 * The reading page's bottom bar: 100 contents, 101 settings, 102 download, 103 more. Clicks go to
 * the listener; setItemState puts a dot on an item.
 */
public class NovelToolbar extends LinearLayout {
    /**
     * Each row is {view id, string resource}, and the order here is the buttons' left-to-right
     * order.
     */
    private static final int[][] ITEMS = { { 100, StringRes.chapter_list_title }, { 101, StringRes.novelSettingPageTitle },
            { 102, StringRes.DOWNLOAD }, { 103, R.string.toolbar_more } };

    public NovelToolbar(Context context, View.OnClickListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(ResourceUtils.getColor(ColorRes.bottom_bar_bg));
        for (int[] item : ITEMS) {
            TextView button = new TextView(context);
            button.setId(item[0]);
            // The tag holds the undecorated label, which setItemState appends the dot to.
            button.setTag(ResourceUtils.getString(item[1]));
            button.setText((String) button.getTag());
            button.setGravity(Gravity.CENTER);
            button.setTextColor(ResourceUtils.getColor(ColorRes.text_primary));
            button.setOnClickListener(listener);
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** Download is offered for online books only. */
    public void updateBookInfo(int copyright, String bookId, String bookName, int serialId) {
        // Only bookId is read; the other arguments do not change the bar. Item 102 is always
        // present because the constructor adds every ITEMS entry.
        findViewById(102).setEnabled(!NovelBookInfo.isLocalBook(bookId));
    }

    /** Shows or hides the dot on item id. */
    public void setItemState(int id, boolean dot) {
        TextView item = (TextView) findViewById(id);
        if (item != null) {
            // Example: a "Download" label with dot true becomes "Download ●", and with false it
            // goes back to "Download".
            item.setText(item.getTag() + (dot ? " \u25CF" : ""));
        }
    }

    /**
     * Draws the bar for the book in windowBundle into bitmap. With no bitmap, only sets rect to
     * the size the bar needs.
     */
    public static void drawSnapshot(Bundle windowBundle, Bitmap bitmap, Rect rect) {
        int width = DeviceUtils.getScreenWidth();
        int height = ResourceUtils.getDimensionPixelSize(DimenRes.toolbarHeight);
        if (bitmap == null) {
            rect.set(0, 0, width, height);
            return;
        }
        // The null listener means the snapshot's buttons react to no clicks.
        NovelToolbar bar = new NovelToolbar(ContextHolder.getAppContext(), null);
        if (windowBundle != null) {
            bar.updateBookInfo(windowBundle.getInt("book_copyright_cp_id"), windowBundle.getString("book_id"),
                    windowBundle.getString("book_title"), windowBundle.getInt("book_serial_id"));
        }
        // A view with no window is never laid out by the system, so it must be measured and laid
        // out by hand before draw, or it has no size and draws nothing.
        bar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, height);
        bar.draw(new Canvas(bitmap));
    }
}
