package com.tencent.mtt.external.novel.base.MTT;

/** Protocol struct: one serial (chapter) and its content. */
public class BookSerialContent {
    public Serial stSerial = new Serial();
    public Content stContent = new Content();

    public static class Serial {
        public int iSerialId;
        public String sSerialName;
    }

    public static class Content {
        public String sContentId;
        /** The chapter text. */
        public String sContent;
    }
}
