package com.tencent.mtt.browser.db.user;

/** Stand-in for the host's download record row (a table of the host database). */
public class DownloadRow {
    public String a, b;
    public int c, d, e, f, g, h, i, j, k, l, m;
}
