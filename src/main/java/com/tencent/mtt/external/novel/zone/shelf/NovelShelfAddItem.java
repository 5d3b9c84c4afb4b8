/*
 * Builds a fixed list-shelf row that invites the user to add a book, with a cover placeholder on
 * the left and a one-line hint on the right, laid out horizontally at the list row height. It
 * plugs into the shelf as a ShelfItem, but bind, setCornerText, setDimmed and
 * updateOfflineProgress do nothing, so after construction only setHidden changes it.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.novel.base.page.NovelBookCoverView;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;

public class NovelShelfAddItem extends QBLinearLayout implements ShelfViews.ShelfItem {
    TextItemView hintView;
    NovelBookCoverView coverView;
    public NovelShelfAddItem(Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(DimenRes.shelf_list_item_height)));
        setBackgroundColor(ResourceUtils.getColor(ColorRes.shelf_item_background));
        setOrientation(HORIZONTAL);
        setClickable(false);

        // The cover gets a NovelBookInfo built with 1 instead of shelf data; getBookInfo builds
        // the same kind of object.
        coverView = new NovelBookCoverView(getContext(), false, NovelInterfaceImpl.getInstance().sContext);
        coverView.setClickable(false);
        coverView.setBookInfo(new NovelBookInfo(1));
        // Cover size and margins reuse the list-row dimensions that NovelShelfListItem also uses,
        // so this placeholder lines up with the covers of real list rows.
        LayoutParams lp = new LinearLayout.LayoutParams(
                ResourceUtils.getDimensionPixelSize(DimenRes.shelf_list_cover_width),
                ResourceUtils.getDimensionPixelSize(DimenRes.shelf_list_cover_height));
        lp.gravity = Gravity.LEFT | Gravity.CENTER;
        lp.leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_list_cover_left_margin);
        lp.rightMargin = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_item_margin);
        lp.bottomMargin = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_item_margin);
        lp.topMargin = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_item_margin);
        addView(coverView, lp);

        hintView = new TextItemView(context);
        hintView.setTextSize(ResourceUtils.getDimensionPixelSize(DimenRes.shelf_list_cover_left_margin));
        hintView.setTextColorStateId(ColorRes.text_primary);
        hintView.setGravity(Gravity.LEFT | Gravity.CENTER);
        hintView.setText(ResourceUtils.getString(StringRes.shelf_add_book));
        hintView.setClickable(false);
        // The hint only wraps its text, and its LEFT | CENTER gravity keeps it level with the
        // cover inside the horizontal row.
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT | Gravity.CENTER;
        addView(hintView, lp);
    }


    @Override
    public void bind(EditableRecyclerAdapter.DataHolder holder, int position) {

    }

    @Override
    public void setCornerText(String text) {

    }

    @Override
    public void setHidden(boolean hidden) {
        // Hiding uses INVISIBLE rather than GONE, so the row keeps its height and background while
        // the cover and hint disappear and the row is disabled.
        setEnabled(!hidden);
        hintView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        coverView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setDimmed(boolean dimmed) {

    }

    @Override
    public void updateOfflineProgress() {

    }

    @Override
    public NovelBookInfo getBookInfo() {
        // A new instance is returned on every call, so two calls never give the same object and
        // comparing results by reference fails.
        return new NovelBookInfo(1);
    }

    @Override
    public int getContentWidth() {
        return 0;
    }
}
