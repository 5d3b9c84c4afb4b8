/*
 * Renders one book as a full-width list-shelf row, with a cover at the left and a badge over its
 * top edge. To the right of the cover is a vertically centred block holding the name, an
 * offline-progress label beside the name, a status line and a reading-progress line. bind stores
 * the book and fills the texts from its fields, then updateOfflineProgress looks up that book's
 * cache entry in the offline manager and shows or hides the label. The name view's custom
 * measuring and updateOfflineProgress share the label's visibility: the name shrinks only while
 * the label is visible, so the label sits right after the name instead of being pushed out.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.engine.NovelFileUtils;
import com.tencent.mtt.external.novel.base.engine.ReaderSkinHelper;
import com.tencent.mtt.external.novel.base.page.NovelBookCoverView;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.uifw2.base.resource.display.DisplayInfo;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.widget.BadgeView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageItemView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;
import com.tencent.mtt.uifw2.base.ui.widget.WidgetRes;

public class NovelShelfListItem extends QBRelativeLayout implements ShelfViews.ShelfItem {
    TextItemView nameView;
    TextItemView statusView;
    TextItemView progressView;
    TextItemView offlineView;

    ImageItemView badgeView;
    NovelBookCoverView coverView;

    NovelBookInfo bookInfo = null;

    /**
     * Applies the shared single-line, ellipsized, left-aligned style and returns the same params
     * it set on the view, so callers can add rules or margins before passing them to addView.
     * textSize is a dimension resource id and is turned into pixels here.
     */
    static RelativeLayout.LayoutParams styleTextView(TextItemView view, int id, int
            textSize, int textColor) {
        view.setId(id);

        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        view.setClickable(false);
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize(ResourceUtils.getDimensionPixelSize(textSize));
        view.setTextColorId(textColor);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(rlp);
        return rlp;
    }

    public NovelShelfListItem(Context context, boolean isDisPlayCoverInfo) {
        super(context);
        initViews(isDisPlayCoverInfo);
    }

    private void initViews(boolean isDisPlayCoverInfo) {
        int h = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_list_item_height);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, h));


        setBackgroundIds(WidgetRes.NONE, ColorRes.shelf_item_background);

        coverView = new NovelBookCoverView(getContext(), isDisPlayCoverInfo,
                NovelInterfaceImpl.getInstance().sContext);
        coverView.setId(101);


        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ResourceUtils.getDimensionPixelSize(DimenRes.shelf_list_cover_width),
                ResourceUtils.getDimensionPixelSize(DimenRes.shelf_list_cover_height));
        rlp.leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_list_cover_left_margin);
        rlp.rightMargin = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_item_margin);
        rlp.bottomMargin = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_item_margin);
        rlp.topMargin = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_item_margin);
        rlp.addRule(ALIGN_PARENT_LEFT);
        rlp.addRule(ALIGN_PARENT_TOP);
        addView(coverView, rlp);

        badgeView = new ImageItemView(getContext());
        badgeView.setId(102);
        badgeView.setClickable(false);
        badgeView.setLongClickable(false);
        badgeView.setFocusable(false);

        Point size = ReaderSkinHelper.getImageSize();
        // The badge is as wide as the cover and half as tall, starting half an image height above
        // the cover's top and half an image width to the right of its left edge.
        LayoutParams imageParams = new LayoutParams(rlp.width, rlp.height / 2);
        imageParams.topMargin = rlp.topMargin - size.y / 2;
        imageParams.leftMargin = rlp.leftMargin + size.x / 2;
        imageParams.addRule(ALIGN_PARENT_LEFT);
        imageParams.addRule(ALIGN_PARENT_TOP);
        addView(badgeView, imageParams);

        final QBRelativeLayout contentLayout = new QBRelativeLayout(getContext());
        contentLayout.setId(103);
        // RIGHT_OF the cover together with ALIGN_PARENT_RIGHT makes the text block fill the space
        // right of the cover, and CENTER_VERTICAL centres it in the row.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_item_margin);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(RIGHT_OF, coverView.getId());
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        addView(contentLayout, layoutParams);

        nameView = new TextItemView(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // Leave room for the offline progress label to the right of the name.
                if (offlineView.getVisibility() == View.VISIBLE) {
                    MarginLayoutParams offlineLp = (MarginLayoutParams) offlineView.getLayoutParams();
                    // offlineWidth is the label's fixed width plus its left and right margins.
                    final int offlineWidth = offlineLp.leftMargin + offlineLp.rightMargin + offlineLp.width;
                    final int nameWidth = (int) getPaint().measureText(getText().toString());
                    // The available width is the larger of the block's laid-out width and the
                    // name's own measure, because the block's width is 0 before its first layout.
                    // Example: a 600 px block and a 130 px label leave 470 px, so a name whose
                    // text measures 300 px keeps 300 and the label follows it, while an 800 px
                    // name is limited to 470.
                    int targetWidth = Math.max(contentLayout.getWidth(), getMeasuredWidth()) - offlineWidth;
                    if (offlineWidth > 0)
                        targetWidth = Math.min(nameWidth, targetWidth);

                    setMeasuredDimension(targetWidth, getMeasuredHeight());
                }
            }
        };
        nameView.setSkinEnabled(true);
        nameView.setRelayoutOnTextChange(true);
        layoutParams = NovelShelfListItem.styleTextView(nameView, 104,
                DimenRes.text_size_large, ColorRes.text_primary);
        // styleTextView made the name single-line; these calls let it wrap to two lines instead.
        nameView.setSingleLine(false);
        nameView.setMaxLines(2);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        contentLayout.addView(nameView, layoutParams);

        offlineView = new TextItemView(getContext());
        // Starts GONE; updateOfflineProgress shows it only while there is progress text.
        offlineView.setVisibility(View.GONE);
        layoutParams = NovelShelfListItem.styleTextView(offlineView, 105,
                DimenRes.text_size_small, ColorRes.shelf_offline_text);
        // Height matches one name line, and width is fixed to what BookCacheInfo reports for
        // progress text at this size, which is the width the name's onMeasure subtracts.
        layoutParams.height = nameView.getLineHeight();
        layoutParams.width = BookCacheInfo.measureProgressWidth((int) offlineView.getTextSize());
        layoutParams.leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_offline_left_margin);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        layoutParams.addRule(RIGHT_OF, nameView.getId());
        layoutParams.addRule(ALIGN_BOTTOM, nameView.getId());
        contentLayout.addView(offlineView, layoutParams);

        statusView = new TextItemView(getContext());
        layoutParams = NovelShelfListItem.styleTextView(statusView, 106,
                DimenRes.text_size_normal, ColorRes.text_secondary);
        layoutParams.topMargin = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_status_top_margin);
        layoutParams.bottomMargin = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_status_bottom_margin);
        layoutParams.addRule(BELOW, nameView.getId());
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        contentLayout.addView(statusView, layoutParams);

        progressView = new TextItemView(getContext());
        layoutParams = NovelShelfListItem.styleTextView(progressView, 107,
                DimenRes.text_size_normal, ColorRes.text_secondary);
        layoutParams.addRule(BELOW, statusView.getId());
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        contentLayout.addView(progressView, layoutParams);
    }

    @Override
    public void bind(EditableRecyclerAdapter.DataHolder holder, int position) {
        bookInfo = (NovelBookInfo) holder.data;
        // Without a usable book the row keeps the texts from its previous bind, even though
        // bookInfo already holds the new value.
        if (bookInfo == null || TextUtils.isEmpty(bookInfo.bookId))
            return;

        coverView.setBookInfo(bookInfo);
        nameView.setText(bookInfo.bookName);

        // Reset the width to match parent.
        ViewGroup.LayoutParams nlp = nameView.getLayoutParams();
        nlp.width = LayoutParams.MATCH_PARENT;
        nameView.setLayoutParams(nlp);


        // A local book with no chapters counted shows the local status. A book with isFinish 1
        // shows its chapter count from serialNum. Any other book shows the latest-chapter prefix
        // followed by latestChapterTitle.
        if (NovelBookInfo.isLocalBook(bookInfo.bookId) && bookInfo.serialNum <= 0)
            statusView.setText(ResourceUtils.getString(StringRes.shelf_local_book_status));
        else if (bookInfo.isFinish == 1)
            statusView.setText(ResourceUtils.getFormattedString(StringRes.shelf_chapter_count,
                    new Object[]{bookInfo.serialNum}));
        else

            statusView.setText(ResourceUtils.getString(StringRes.shelf_latest_chapter_prefix)
                    + bookInfo.latestChapterTitle);

        // The progress wording depends on the type read from the book id's prefix; type 3 and any
        // book with an update only tell unread apart from reading.
        int type = NovelFileUtils.getTypeFromPrefix(bookInfo.bookId);
        if (type == 3 || bookInfo.hasUpdate()) {
            if (bookInfo.getReadChapter() == 0) {
                progressView.setText(ResourceUtils.getString(StringRes.shelf_not_read));
            } else {
                progressView.setText(ResourceUtils.getString(StringRes.shelf_reading));
            }
        } else if (type == 2) {
            // Type 2 counts as unread only when both the read chapter and the read offset are 0.
            if (bookInfo.getReadChapter() == 0 && bookInfo.readOffset == 0) {
                progressView.setText(ResourceUtils.getString(StringRes.shelf_not_read));
            } else {
                progressView.setText(ResourceUtils.getString(StringRes.shelf_reading));
            }
        } else {
            // For other books, chapter 0 is unread and a read chapter equal to serialNum is read
            // to the latest. Anything else shows the progress prefix plus readProgressText when
            // that is non-empty, so chapter 3 of 5 with text 60% shows the prefix followed by 60%.
            if (bookInfo.getReadChapter() == 0) {
                progressView.setText(ResourceUtils.getString(StringRes.shelf_not_read));
            } else if (bookInfo.getReadChapter() == bookInfo.serialNum) {
                progressView.setText(ResourceUtils.getString(StringRes.shelf_read_to_latest));
            } else {
                String percent = ResourceUtils.getString(StringRes.shelf_read_progress_prefix);
                if (!TextUtils.isEmpty(bookInfo.readProgressText))
                    percent += bookInfo.readProgressText;
                progressView.setText(percent);
            }
        }

        LogUtils.t("NovelShelfListItem", "bindData() book=" + bookInfo.bookId + "|" + bookInfo.bookName + " readProgress=" + progressView.getText().toString());
        // Runs after the new name is set, so the label's visibility and the name width are settled
        // against it.
        updateOfflineProgress();
    }

    @Override
    public void setCornerText(String text) {
        // Unlike the grid cell, the text is not kept, and setHidden does not replay it.
        if (text == null) {
            badgeView.setNeedTopRightIcon(false);
        } else {
            badgeView.setNeedTopRightIcon(true, text);
        }
    }

    @Override
    public void setHidden(boolean hidden) {
        // Only the badge is hidden, with INVISIBLE so the row layout does not change.
        badgeView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setDimmed(boolean dimmed) {

    }

    @Override
    public void updateOfflineProgress() {
        if (bookInfo == null)
            return;

        BookCacheInfo cacheInfo = NovelInterfaceImpl.getInstance().sContext.getOfflineManager()
                .getCacheInfo(bookInfo.bookId);
        String newProgress = "";
        if (cacheInfo != null) {
            newProgress = cacheInfo.getProgressText(bookInfo.serialNum);
        }

        // The old text is read before it is overwritten so that a switch between empty and
        // non-empty can be detected.
        String oldProgress = offlineView.getText().toString();
        offlineView.setText(newProgress);

        // Visibility changes and the name is re-laid-out only when the label switches between
        // empty and non-empty, since the name's onMeasure reads that visibility; one non-empty
        // text replacing another just swaps the text.
        if (!TextUtils.isEmpty(oldProgress) != !TextUtils.isEmpty(newProgress)) {
            offlineView.setVisibility(TextUtils.isEmpty(newProgress) ? View.GONE : View.VISIBLE);
            nameView.requestLayout();
        }

        LogUtils.t("NovelShelfListItem", "updateOfflineProgress [" + bookInfo.bookId + "," + bookInfo.bookName + "]=" + newProgress);
    }

    @Override
    public NovelBookInfo getBookInfo() {
        return bookInfo;
    }

    @Override
    public int getContentWidth() {
        // Screen width minus the width of a newly created BadgeView and one item margin; a new
        // BadgeView is built on each call.
        return DisplayInfo.screenWidth - new BadgeView(getContext()).getBadgeWidth()
                - ResourceUtils.getDimensionPixelSize(DimenRes.shelf_item_margin);
    }
}
