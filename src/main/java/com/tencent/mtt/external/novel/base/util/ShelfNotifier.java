package com.tencent.mtt.external.novel.base.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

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

    /** Each book's state (2 downloading, 3 downloaded, 4 bought); the novel manager's setBookStatus lands here. */
    public final Map<String, Integer> bookStates = new HashMap<String, Integer>();

    public void setBookState(String bookId, int state) {
        bookStates.put(bookId, state);
    }

    public void clearBookState(String bookId) {
        bookStates.remove(bookId);
    }
}
