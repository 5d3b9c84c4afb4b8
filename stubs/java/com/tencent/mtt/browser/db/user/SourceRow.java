package com.tencent.mtt.browser.db.user;

/** Stand-in for the host's read-action row (a table of the host database). */
public class SourceRow {
    public Long a;
    public String b, c;
    public long d, e;
    public int f, g;
}
