package com.tencent.mtt.external.novel.base.MTT;

/** Protocol struct: one book purchase of the user. */
public class CPUserPayRecord {
    public String sBookId;
    public int iPayType;
    /** Paid serial ranges, e.g. "1-20,25". */
    public String sRanges;
}
