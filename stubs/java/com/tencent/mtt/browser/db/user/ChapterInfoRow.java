package com.tencent.mtt.browser.db.user;

/** Stand-in for the host's chapter info row (a table of the host database): the book id and the book's data as text. */
public class ChapterInfoRow {
    public String bookId;
    public String data;
}
