package com.tencent.mtt.external.novel.base.MTT;

/** Protocol struct: a book as the server knows it for the user. */
public class UserBookInfo {
    public int iBookType;
    public BookInfo stBookInfo = new BookInfo();

    public static class BookInfo {
        public String sBookId;
        public String sBookName;
        public String sAuthor;
        public int iSerialNum;
        /** The last chapter the user may read. */
        public long lReadableUpTo;
        public int iPayType;
        public int iCopyRightCpId;
        public int iStatus;
        public long lUpdateTime;
        public String sLastChapterName;
        public String sUpdateInfo;
        public LastChapter stLastChapter;
    }

    public static class LastChapter {
        public long lUuid;
        public String sName;
        public long lUpdateTime;
    }
}
