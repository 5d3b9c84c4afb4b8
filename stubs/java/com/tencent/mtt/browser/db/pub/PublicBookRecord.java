package com.tencent.mtt.browser.db.pub;

/** Stand-in for the host's public book-cache row (a table of the host database). */
public class PublicBookRecord {
    public String a;
    public int b, c, d, g, h, i, j, k;
}
