package com.tencent.mtt.browser.db.user;

/** Stand-in for the host's read progress row (a table of the host database): the book id and the book's data as text. */
public class ReadProgressRow {
    public String bookId;
    public String data;
}
