package com.tencent.mtt.browser.db.user;

/** Stand-in for the host's bookmark row (a table of the host database). */
public class BookmarkRow {
    public String a;
    public int b;
    public String c;
    public int d, e, f;
    public long g;
}
