package com.tencent.mtt.external.novel.base.MTT;

/** Protocol struct: the pay state of one chapter. */
public class ChapPayInfo {
    public int serialId;
    public String uuid;
    public boolean payed;
}
