/*
 * Builds the shelf's flat row list: an optional banner, then the books, then a closing add-book
 * row. Every change of mode, books or banner rebuilds the whole list through rebuild, which
 * refills the inherited mDataHolders in that order, clears the checks and notifies unless
 * suppressNotify is set. createView picks a view by row type and bindView fills it, adding the
 * update count and the edit-mode look. Checked positions are mapped back to book objects for
 * deletion, which goes to NovelDataManager and then rebuilds the list.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.external.novel.base.shelfbanner.BannerView;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

import java.util.ArrayList;

/**
 * The shelf list: an optional banner header, the books as list rows (mode 0) or grid cells
 * (mode 1), and the "add book" row at the end. In edit mode the books can be checked.
 */
public class BookAdapter extends EditableRecyclerAdapter {
    /**
     * These row types are stored in each DataHolder; shelfMode 1 maps books to TYPE_GRID and any
     * other mode maps them to TYPE_LIST.
     */
    static final int TYPE_LIST = 0;
    static final int TYPE_ADD = 1;
    static final int TYPE_GRID = 2;
    static final int TYPE_BANNER = 3;

    /** A shelf cell the page can read its book from. */
    public interface BookItem {
        NovelBookInfo getBookInfo();

        /** Shows an update tip on the cell; null clears it. */
        void setUpdateTip(String tip);
    }

    /** While true, data changes do not rebuild the list. */
    public boolean suppressNotify = false;

    final NovelShelfPage page;
    final Context context;
    int shelfMode = 0;
    /**
     * The adapter's own list: setBooks copies the caller's list into it, and deleteCheckedBooks
     * removes from it.
     */
    ArrayList<NovelBookInfo> books = new ArrayList<NovelBookInfo>();
    BannerView banner = null;

    public BookAdapter(NovelShelfPage page, EditableRecyclerView list, Context context) {
        this.page = page;
        this.context = context;
        // At construction books is empty and banner is null, so the list starts with only the add
        // row.
        rebuild();
    }

    /** 0 list, 1 grid. */
    public void setShelfMode(int mode) {
        if (mode != shelfMode) {
            shelfMode = mode;
            rebuild();
        }
    }

    public void setBooks(ArrayList<NovelBookInfo> books) {
        // A copy, so removals in deleteCheckedBooks leave the caller's list alone and later
        // changes to the caller's list don't reach the rows.
        this.books = new ArrayList<NovelBookInfo>(books);
        rebuild();
    }

    public void setBannerView(BannerView banner) {
        this.banner = banner;
        rebuild();
    }

    private void rebuild() {
        // The order sets every position: with a banner and 3 books, the banner is at 0, the books
        // at 1 to 3 and the add row at 4; without a banner each book moves up by one.
        mDataHolders.clear();
        if (banner != null) {
            add(banner, TYPE_BANNER);
        }
        for (NovelBookInfo book : books) {
            add(book, shelfMode == 1 ? TYPE_GRID : TYPE_LIST);
        }
        // The add row also carries a NovelBookInfo, so code that tests data instanceof
        // NovelBookInfo must also check the type, as bindView and isCheckable do.
        add(new NovelBookInfo(1), TYPE_ADD);
        // Checks are dropped on every rebuild, because an old checked position may now point at a
        // different book.
        clearChecked();
        notifyDataSetChanged();
    }

    private void add(Object data, int type) {
        DataHolder holder = new DataHolder();
        holder.data = data;
        holder.type = type;
        mDataHolders.add(holder);
    }

    @Override
    public void notifyDataSetChanged() {
        // While suppressed, notifications are dropped, not queued, even though rebuild has already
        // changed the holders; someone has to notify again after the flag goes back to false.
        if (!suppressNotify) {
            super.notifyDataSetChanged();
        }
    }

    /** The list's refresh state changed: the rows are bound again. */
    public void notifyRefreshStateChanged() {
        notifyDataSetChanged();
    }

    /** Covers are loaded again when the rows are bound. */
    public void reloadImages() {
        notifyDataSetChanged();
    }

    @Override
    public View createView(ViewGroup parent, int type) {
        // Any type not listed, TYPE_LIST included, gets a list item.
        switch (type) {
            case TYPE_GRID:
                return new NovelShelfGridItem(context, 0, true);
            case TYPE_ADD:
                return new NovelShelfAddItem(context);
            case TYPE_BANNER:
                // A banner row gets an empty frame, and bindView moves the shared banner view into
                // it.
                return new FrameLayout(context);
            default:
                return new NovelShelfListItem(context, true);
        }
    }

    @Override
    public void bindView(View view, int position) {
        DataHolder holder = getDataHolder(position);
        if (view instanceof ShelfViews.ShelfItem) {
            ShelfViews.ShelfItem item = (ShelfViews.ShelfItem) view;
            item.bind(holder, position);
            // The add row is skipped here; for a book with updateCount 3 the corner shows "3", and
            // 0 or less clears it.
            if (holder.data instanceof NovelBookInfo && holder.type != TYPE_ADD) {
                int updates = ((NovelBookInfo) holder.data).updateCount;
                item.setCornerText(updates > 0 ? String.valueOf(updates) : null);
            }
            // editState 1 is edit mode: item.setHidden gets true, and rows that are not checked
            // are dimmed.
            boolean editing = mRecyclerView != null && mRecyclerView.editState == 1;
            item.setHidden(editing);
            item.setDimmed(editing && !isChecked(position));
        } else if (view instanceof FrameLayout && holder.data instanceof View) {
            View bannerView = (View) holder.data;
            // A view can have only one parent, so the banner is detached from any earlier frame
            // before it is added; if it already sits in this frame, nothing is changed.
            if (bannerView.getParent() != view) {
                if (bannerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
                ((FrameLayout) view).removeAllViews();
                ((FrameLayout) view).addView(bannerView);
            }
        }
    }

    @Override
    public boolean isCheckable(int position) {
        // Only book rows can be checked; the banner and add rows never can.
        int type = getItemType(position);
        return type == TYPE_LIST || type == TYPE_GRID;
    }

    public ArrayList<NovelBookInfo> getCheckedBooks() {
        ArrayList<NovelBookInfo> checked = new ArrayList<NovelBookInfo>();
        for (int position : getCheckedPositions()) {
            // A checked position can be stale, so positions past the end or on rows that are not
            // books are skipped before the cast.
            if (position < getItemCount() && isCheckable(position)) {
                checked.add((NovelBookInfo) getDataHolder(position).data);
            }
        }
        return checked;
    }

    /** Removes the checked books from the shelf. */
    public void deleteCheckedBooks() {
        ArrayList<NovelBookInfo> checked = getCheckedBooks();
        if (!checked.isEmpty()) {
            // The shelf store is told first, using the page's cp id; then the same objects are
            // dropped from the local list and rebuild clears the checks.
            NovelDataManager.getInstance().deleteShelfBooks(checked, page.getCpId());
            books.removeAll(checked);
            rebuild();
        }
    }

    /** Binds the rows of book bookId again, e.g. after its offline progress moved. */
    public void refreshBook(String bookId) {
        for (int i = 0; i < getItemCount(); i++) {
            Object data = getDataHolder(i).data;
            // isCheckable comes first, so the cast only ever reaches book rows; every row holding
            // bookId is rebound, and nothing happens while the adapter has no recycler view.
            if (isCheckable(i) && TextUtils.equals(((NovelBookInfo) data).bookId, bookId) && mRecyclerView != null) {
                mRecyclerView.refreshItem(i);
            }
        }
    }
}
