package com.tencent.mtt.external.novel.zone.shelf;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;

/** Views of the shelf list. */
public class ShelfViews {

    /** A shelf cell (list row, grid cell or the add row); the shelf page reads it as a BookItem. */
    public interface ShelfItem extends BookAdapter.BookItem {
        void bind(EditableRecyclerAdapter.DataHolder holder, int position);

        /** The text of the cover's corner badge; null removes the badge. */
        void setCornerText(String text);

        /** Hides the cell's badges while the shelf is being edited. */
        void setHidden(boolean hidden);

        void setDimmed(boolean dimmed);

        void updateOfflineProgress();

        int getContentWidth();

        /** The update tip is the corner badge. */
        default void setUpdateTip(String tip) {
            setCornerText(tip);
        }
    }
}
