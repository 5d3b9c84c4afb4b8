package com.tencent.mtt.external.novel.base.MTT;

/** Protocol struct: the discussion posts of one chapter. */
public class QuanPostInfo {
    public String sPostName;
    public int iPostCount;
}
