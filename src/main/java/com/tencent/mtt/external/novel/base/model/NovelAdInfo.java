package com.tencent.mtt.external.novel.base.model;

/** A bookmark / in-book ad entry, stored as a BookmarkRow with the same letter fields. */
public class NovelAdInfo {
    /** Book id. */
    public String a;
    /** Serial id. */
    public int b;
    /** Text or link. */
    public String c;
    /** Position in the chapter, kind, state. */
    public int d, e, f;
    /** Time (ms). */
    public long g;
}
