package com.tencent.mtt.external.novel.base.util;

import android.os.Bundle;

/** Tells the user and the shelf about books: added-to-shelf prompts and book states. */
public class ShelfNotifier {
    private final NovelContext context;

    ShelfNotifier(NovelContext context) {
        this.context = context;
    }

    /** Shows the "added to shelf" prompt; params carry shelf_cp_id. */
    public void notifyShelf(Object owner, String title, String text, Bundle params) {
        context.getNovelManager().showAddShelfTip(null, title, text, params);
    }

    public void setBookState(String bookId, int state) {
        context.getNovelManager().setBookStatus(bookId, state);
    }

    public void clearBookState(String bookId) {
        context.getNovelManager().setBookStatus(bookId, 0);
    }
}
