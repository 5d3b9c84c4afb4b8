package com.tencent.mtt.external.novel.zone.shelf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.page.NovelToolBar;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Chapter rows of the pay chapter selector, each with its discounted price. Bought chapters
 * cannot be selected; the buy button is enabled only while chapters are selected.
 */
public class NovelPayChapterAdapter extends EditableAdapter {
    public StyledButton buyButton;
    public NovelToolBar.BarButton selectAllButton;
    /** Below 0 until the pay info arrives. */
    public int discount = -1;
    /** Ids of bought chapters; null until the pay info arrives. */
    public Set<Integer> paidChapters;
    /** Null until the chapter list arrives. */
    public List<ChapterInfo> chapters;

    final NovelContext context;

    public NovelPayChapterAdapter(NovelContext context, EditableRecyclerView list) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public View createView(ViewGroup parent, int type) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(ResourceUtils.getDimensionPixelSize(DimenRes.chapter_item_height));
        for (int i = 0; i < 2; i++) {
            TextView text = new TextView(parent.getContext());
            text.setTextColor(ResourceUtils.getColor(ColorRes.text_primary));
            row.addView(text, new LinearLayout.LayoutParams(i == 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 ? 1 : 0));
        }
        return row;
    }

    @Override
    public void bindView(View view, int position) {
        ChapterInfo chapter = chapters.get(position);
        ViewGroup row = (ViewGroup) view;
        ((TextView) row.getChildAt(0)).setText(chapter.chapterName);
        // Example: price 150 at discount 70 of 100 shows 10.5, in coins as the pay prompt shows them (/10).
        ((TextView) row.getChildAt(1)).setText(isPaid(position) ? ResourceUtils.getString(R.string.chapter_paid)
                : ResourceUtils.formatString(R.string.chapter_price,
                        new Object[] { (int) Math.floor(chapter.price * discount / context.discountBase) / 10.0f }));
    }

    boolean isPaid(int position) {
        return paidChapters != null && paidChapters.contains(chapters.get(position).chapterId);
    }

    @Override
    public boolean isCheckable(int position) {
        return !isPaid(position);
    }

    @Override
    public void setChecked(int position, boolean checked) {
        super.setChecked(position, checked);
        updateButtons();
    }

    /** Shows the current chapters and pay info, with nothing selected. */
    public void refresh() {
        clearChecked();
        notifyDataSetChanged();
        updateButtons();
    }

    /** The row of the chapter with this serial id, 0 if it is not listed. */
    public int getChapterPosition(int serialId) {
        for (int i = 0; i < getItemCount(); i++) {
            if (chapters.get(i).serialId == serialId) {
                return i;
            }
        }
        return 0;
    }

    public List<ChapterInfo> getSelectedChapters() {
        List<ChapterInfo> selected = new ArrayList<ChapterInfo>();
        for (int position : getCheckedPositions()) {
            selected.add(chapters.get(position));
        }
        return selected;
    }

    /** Selects every chapter that can be bought, or clears the selection when all are selected. */
    public void toggleSelectAll() {
        boolean select = !allSelected();
        for (int i = 0; i < getItemCount(); i++) {
            if (isCheckable(i)) {
                setChecked(i, select);
            }
        }
        updateButtons();
    }

    private boolean allSelected() {
        for (int i = 0; i < getItemCount(); i++) {
            if (isCheckable(i) && !isChecked(i)) {
                return false;
            }
        }
        return true;
    }

    private void updateButtons() {
        if (buyButton != null) {
            buyButton.setEnabled(!getCheckedPositions().isEmpty());
        }
        if (selectAllButton != null) {
            boolean all = !getCheckedPositions().isEmpty() && allSelected();
            selectAllButton.setButtonText(ResourceUtils.getString(all ? R.string.cancel_select_all : StringRes.select_all));
        }
    }
}
