package com.tencent.mtt.external.novel.zone.shelf;

/** Constants of the shelf page. */
public class ShelfConstants {

    /** Book list of the store, opened by the shelf title bar's button 108. */
    public static final String BOOK_URL = StorePage.STORE_URL + "books";
}
