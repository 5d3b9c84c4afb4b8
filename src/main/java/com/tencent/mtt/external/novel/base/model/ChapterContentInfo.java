/*
 * Carries one chapter's text with its book, serial, price and source fields; toString gives a
 * content length of -1 when the content is null.
 */
package com.tencent.mtt.external.novel.base.model;

/** The text of one chapter with its meta data and price. */
public class ChapterContentInfo {
    public String bookId;
    public String bookTitle;
    public int serialId;
    public int chapterId;
    public String chapterName;
    public String title;
    public String subtitle;
    public String content;
    public int chapterPrice;
    public int multiChapterPrice;
    public int resultCode;
    public int contentVersion;
    public long updateTime;
    /** ms. */
    public long lastModifyTime;
    public String sourceSite;
    public String sourceUrl;

    @Override
    public String toString() {
        // Prints the length rather than the text so long chapters stay out of logs.
        return "ChapterContentInfo[" + bookId + "," + serialId + "," + chapterName + ",len="
                + (content == null ? -1 : content.length()) + ",rc=" + resultCode + "]";
    }
}
