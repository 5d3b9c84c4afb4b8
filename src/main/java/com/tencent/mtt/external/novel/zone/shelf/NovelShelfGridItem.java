/*
 * Renders one book as a grid-shelf cell, with a cover, an update badge drawn over the cover's top
 * edge, and a two-line title with a progress line stacked below it. Cell and cover sizes are
 * computed statically from the screen's shorter side, so every cell is a third of it wide and the
 * cover keeps a fixed aspect ratio. applyBadgeLayout reuses the same arithmetic to place a
 * BadgeView owned by a FrameLayout parent. bind stores the book and fills every child;
 * updateOfflineProgress, refreshDownloadHint, setHidden and setCornerText then work from that
 * stored book and the remembered corner text.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.engine.ReaderSkinHelper;
import com.tencent.mtt.external.novel.base.page.NovelBookCoverView;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.widget.BadgeView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageItemView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;
import com.tencent.mtt.uifw2.base.ui.widget.WidgetRes;

public class NovelShelfGridItem extends QBRelativeLayout implements ShelfViews.ShelfItem
{
    private static final int topMargin = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_item_margin);
    private static final int leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_grid_cover_left_margin);

    private static final int bottomMargin = ResourceUtils.getDimensionPixelOffset(DimenRes.shelf_grid_cover_bottom_margin);

    private static final int titleTextSize = ResourceUtils.getDimensionPixelOffset(DimenRes.text_size_normal);
    /**
     * This and the other static heights are summed in both getItemHeight and getBottomInset, so
     * changing one shifts the cell height and the outer badge position together.
     */
    private static final int titleHeight = ReaderSkinHelper.computeMinHeight(DimenRes.shelf_grid_title_height, titleTextSize, 2);
    private static final int titleBottomMargin = ResourceUtils.getDimensionPixelOffset(DimenRes.shelf_grid_text_spacing);
    private static final int authorHeight = ResourceUtils.getDimensionPixelOffset(DimenRes.shelf_grid_text_spacing);
    private static final int progressTextSize = ResourceUtils.getDimensionPixelOffset(DimenRes.text_size_small);
    private static final int progressHeight = ReaderSkinHelper.computeMinHeight(DimenRes.text_size_small, progressTextSize, 1);

    /**
     * These offsets widen the badge view and shift it past the cover's left edge; see the badge
     * layout in the constructor.
     */
    static final  int imageOffsetX = ResourceUtils.getDimensionPixelOffset(DimenRes.shelf_badge_offset_x);
    static final  int imageOffsetY = ResourceUtils.getDimensionPixelOffset(DimenRes.shelf_badge_offset_y);


    private NovelBookCoverView coverView = null;
    private TextItemView titleView = null;
    private TextItemView progressView = null;

    private ImageItemView badgeView = null;

    private NovelBookInfo bookInfo = null;

    /**
     * Last corner text passed in; setHidden(false) replays it to restore the corner icon after
     * hiding.
     */
    private String cornerText = null;

    /**
     * Non-zero hides the title and progress for the cell's whole life; bind checks it again so
     * that a rebind never shows them.
     */
    private int hideTitle = 0;

    public NovelShelfGridItem(Context context,int nHideTitle, boolean isDisPlayCoverInfo)
    {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new ViewGroup.LayoutParams( getItemWidth(),
                getItemHeight() ));

        coverView = new NovelBookCoverView(getContext(), isDisPlayCoverInfo,
                NovelInterfaceImpl.getInstance().sContext);
        coverView.setClickable(false);
        coverView.setLongClickable(false);
        coverView.setFocusable(false);
        // Fixed ids let the title and progress be placed with BELOW rules under the cover.
        coverView.setId(201);

        LayoutParams params = new LayoutParams( getCoverWidth(),
                getCoverHeight() );
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_LEFT);
        addView(coverView, params);

        badgeView = new ImageItemView(getContext());
        badgeView.setId(202);
        badgeView.setClickable(false);
        badgeView.setLongClickable(false);
        badgeView.setFocusable(false);
        badgeView.setScaleType(ImageView.ScaleType.FIT_START);
        badgeView.setUseMaskForNightMode(true);
        // The badge view starts half an image height above the cover (topMargin minus size.y / 2),
        // and its top padding of the same amount pushes the image back down, with FIT_START
        // anchoring it at the top-left of the padded area. Its width spans the cover plus half an
        // image width plus imageOffsetX, and its left edge moves imageOffsetX to the left of the
        // cover.
        Point size = ReaderSkinHelper.getImageSize();
        badgeView.setPadding(0, size.y / 2, 0, 0);

        LayoutParams imageParams = new LayoutParams((params.width + size.x / 2) + imageOffsetX, size.y / 2 + imageOffsetY);
        imageParams.topMargin = params.topMargin - size.y / 2;
        imageParams.leftMargin = params.leftMargin - imageOffsetX;
        imageParams.addRule(ALIGN_PARENT_TOP);
        imageParams.addRule(ALIGN_PARENT_LEFT);
        addView(badgeView, imageParams);

        titleView = new TextItemView(getContext());
        titleView.setId(203);
        titleView.setTextColorId(ColorRes.text_primary);
        titleView.setTextSize(titleTextSize);
        titleView.setGravity(Gravity.TOP | Gravity.LEFT);
        titleView.setMaxLines(2);
        titleView.setClickable(false);
        titleView.setFocusable(false);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // The title has the cover's width, so a long name wraps to two lines and then ends with an
        // ellipsis.
        params = new LayoutParams(getCoverWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = leftMargin;
        params.addRule(BELOW, coverView.getId());
        addView(titleView, params);

        progressView = new TextItemView(getContext());
        progressView.setId(204);
        progressView.setTextSize(progressTextSize);
        progressView.setTextColorId(ColorRes.text_secondary);
        progressView.setClickable(false);
        progressView.setFocusable(false);
        progressView.setGravity(Gravity.TOP | Gravity.LEFT);

        // The progress line has a fixed height and sits titleBottomMargin below the title,
        // matching the pieces summed in getItemHeight.
        params = new LayoutParams(getCoverWidth(),
                progressHeight);
        params.leftMargin = leftMargin;
        params.topMargin = titleBottomMargin;
        params.addRule(BELOW, titleView.getId());
        addView(progressView, params);

        hideTitle = nHideTitle;
        // bind recomputes both visibilities, so it checks hideTitle again to keep them hidden.
        if (nHideTitle != 0)
        {
            titleView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        }
    }

    public static int getItemWidth()
    {
        // A third of the shorter screen side, so the cell width is the same in portrait and
        // landscape; a 1080 x 1920 screen gives 360 px.
        return Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()) / 3;
    }

    /**
     * Only moves the badge when its params are FrameLayout params; any other kind leaves it
     * untouched. The bottom margin is the cell height below the cover plus
     * shelf_grid_cover_bottom_margin. The left margin reaches the cover's right edge and then
     * steps back by that same dimension and the badge width. Together they put the badge inside
     * the cover's bottom-right corner when the frame's bottom matches a cell's bottom.
     */
    public static void applyBadgeLayout(BadgeView badge, int column)
    {
        ViewGroup.LayoutParams badgeLp = badge.getLayoutParams();
        if (badgeLp instanceof FrameLayout.LayoutParams)
        {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) badgeLp;
            lp.gravity = (Gravity.BOTTOM | Gravity.LEFT);
            lp.bottomMargin = NovelShelfGridItem.getBottomInset();
            lp.leftMargin = NovelShelfGridItem.getLeftMargin(column)
                    + NovelShelfGridItem.getCoverWidth()
                    - ResourceUtils.getDimensionPixelSize(DimenRes.shelf_grid_cover_bottom_margin) - badge.getBadgeWidth();
            badge.setLayoutParams(lp);
        }
    }

    static int getLeftMargin(int column)
    {
        return NovelShelfGridItem.leftMargin;
    }

    public static int getItemHeight()
    {
        // Sums every vertical piece of the cell. getBottomInset drops topMargin and the cover
        // height and adds shelf_grid_cover_bottom_margin, so the two methods have to change
        // together.
        return topMargin + getCoverHeight() + bottomMargin + titleHeight + titleBottomMargin
                + progressHeight + authorHeight;
    }

    private static int getCoverWidth()
    {
        // The cover leaves leftMargin on both sides of the cell: a 360 px cell with a 20 px margin
        // gives a 320 px cover.
        return getItemWidth() - leftMargin * 2;
    }

    private static int getCoverHeight()
    {
        // Height is width / 0.73 truncated to int, so 320 px wide gives 438 px (438.36 truncated).
        return (int) (getCoverWidth() / 0.73);
    }

    private static int getBottomInset()
    {
        return bottomMargin + titleHeight + progressHeight + titleBottomMargin + authorHeight
                + ResourceUtils.getDimensionPixelSize(DimenRes.shelf_grid_cover_bottom_margin);
    }

    @Override
    public void bind(EditableRecyclerAdapter.DataHolder holder, int position)
    {
        // The cast expects the holder to carry a NovelBookInfo; the stored book drives every later
        // refresh of this cell.
        bookInfo = (NovelBookInfo) holder.data;
        LogUtils.t("NovelShelfGridItem", "bindData:" + bookInfo);
        // Only status 0 shows the title and progress, unless the cell hides them. setHidden treats
        // status 1 as a special case.
        boolean isNormal = bookInfo.status == 0;
        setClickable(false);

        coverView.setBookInfo(bookInfo);
        titleView.setText(bookInfo.bookName);
        titleView.setVisibility(isNormal && hideTitle == 0 ? View.VISIBLE  : View.GONE);
        titleView.requestLayout();
        titleView.invalidate();

        progressView.setVisibility(isNormal && hideTitle == 0 ? View.VISIBLE : View.GONE);

        // Without an update both the resource id and the drawable are cleared, so a recycled cell
        // does not keep the previous book's badge.
        if(bookInfo.hasUpdate()){
            badgeView.setImageNormalIntIds(DrawableRes.shelf_cover_badge);
        }else {
            badgeView.setImageNormalIntIds(WidgetRes.NONE);
            badgeView.setImageDrawable(null);
        }

        // Order matters: refreshDownloadHint runs last so that a local book's hint replaces the
        // offline progress text just written.
        updateOfflineProgress();
        refreshDownloadHint();
    }

    @Override
    public void setCornerText(String cornerText)
    {
        if(cornerText == null)
        {
            badgeView.setNeedTopRightIcon(false);
        }else
        {
            badgeView.setNeedTopRightIcon(true,cornerText);
        }
        this.cornerText = cornerText;
    }

    @Override
    public void setHidden(boolean hidden)
    {
        // For a status-1 book the whole cell is hidden with INVISIBLE, which keeps its grid slot;
        // the corner icon is left as it is.
        if (bookInfo != null && bookInfo.status == 1)
        {
            this.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            return;
        }

        // For any other book only the corner icon is toggled. Showing it again replays the stored
        // cornerText, which turns the icon off when that text is null.
        if (hidden)
        {
            badgeView.setNeedTopRightIcon(false);
        }else
            setCornerText(cornerText);
    }

    @Override
    public void setDimmed(boolean dimmed)
    {
        coverView.setCoverDimmed(dimmed);
    }

    @Override
    public void updateOfflineProgress()
    {
        LogUtils.t("NovelShelfGridItem", "updateOfflineProgress:" + progressView + ","
                + (bookInfo != null ? bookInfo.bookId : null));
        // Before the first bind there is no book, so the call does nothing.
        if (bookInfo == null || progressView == null)
        {
            return;
        }

        BookCacheInfo cacheInfo = NovelInterfaceImpl.getInstance().sContext.getOfflineManager()
                .getCacheInfo(bookInfo.bookId);
        // With no cache entry the progress line is cleared rather than left over from a previous
        // book.
        if (cacheInfo == null)
        {
            progressView.setText("");
        }
        else
        {
            String progress = cacheInfo.getProgressText(bookInfo.serialNum);
            LogUtils.t("NovelShelfGridItem", "updateOfflineProgress: " + progress + "," + cacheInfo.curSerialId);
            progressView.setText(progress);
        }
    }

    public void refreshDownloadHint()
    {
        if (bookInfo == null || progressView == null)
            return;

        // Only local books get the hint; other books keep the offline progress text.
        if (NovelBookInfo.isLocalBook(bookInfo.bookId))
        {
            progressView.setText(ResourceUtils.getString(StringRes.shelf_local_book_hint));
        }
    }

    @Override
    public NovelBookInfo getBookInfo()
    {
        return bookInfo;
    }

    @Override
    public int getContentWidth()
    {
        return 0;
    }
}
