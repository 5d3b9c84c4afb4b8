package com.tencent.mtt.browser.db.user;

/** Stand-in for the host's shelf book row (a table of the host database): the book id and the book's data as text. */
public class ShelfBookRow {
    public String bookId;
    public String data;
}
