package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

/** Protocol struct: reply to a chapter content request. */
public class OptContentRsp {
    public String sBookId;
    public ArrayList<BookSerialContent> vecContent = new ArrayList<BookSerialContent>();
}
