package com.tencent.mtt.external.novel.inhost.base;

import android.text.TextUtils;

import com.tencent.mtt.external.novel.base.engine.NovelFileUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Stack;

/** A book on the shelf or being read: identity, cp ids, chapters, reading position, pay and cache state. */
public class NovelBookInfo {
    /** Id prefix of the built-in guide books. */
    public static final String INTERNAL_PREFIX = "internal_";

    // identity
    public String bookId;
    public String bookUrl;
    public String bookName;
    public String authorName;
    public int bookType;
    /** Import source cp of the shelf entry (0 = the own store). */
    public int shelfCpId;
    /** Copyright cp (0 = source site). */
    public int copyRightCpId;
    public int userCpId;
    public int cpFlag;

    // chapters
    public int serialNum;
    /** Chapters that may be cached (paid or free range). */
    public int chapterTotal;
    public int chapterId;
    public String serialName;
    public int serialWordsNum;
    public String serialUrl;
    public int availableChapterNum;
    public Long freeChapterNum;

    // reading position
    /** The serial being read (0 = not started). */
    public int serialId;
    public long readTime;
    public int readChapterId;
    public int readWords;
    public int readOffset;
    public String readProgressText;

    // pay
    /** 0 free, 1 by chapter, 2 whole book, 3 by chapter with the chapter picker. */
    public int payType;
    public int payMode;
    public int payAuto;
    public Long price;
    public Long letterPrice;
    public Integer payPromptMark;
    public Integer payedChapterMark;
    public Long purchaseMode;
    public Long cacheMode;
    public Long cachedUpTo;
    public int cacheSource;

    // status
    public int bookStatus;
    public long lastUpdateTime;
    public String updateInfo;
    public long lastChapterUuid;
    public String latestChapterTitle;
    public int latestChapterId;
    public int latestSerialId;
    /** 1 = finished. */
    public int isFinish;

    // local, offline, epub
    public String filePath;
    /** 0 = a local file. */
    public int sourceType;
    public long localSize;
    public int offlineType;
    public int offlineBatchId;
    public int downloadState;
    public int epubMode;
    public String epubUrl;

    // shelf
    public int status;
    /** 0 = a book, 1 = the "add" cell. */
    public int itemType;
    public int updateCount;
    public int openState;
    public int uploadState;
    public String extra;
    public int startFlag;
    public Stack<Integer> pendingStack;

    public NovelBookInfo() {
    }

    public NovelBookInfo(int itemType) {
        this.itemType = itemType;
    }

    public NovelBookInfo(String bookId, int cpId) {
        this.bookId = bookId;
        this.shelfCpId = cpId;
    }

    public int getCurrentSerialId() {
        return serialId;
    }

    public void setCurrentSerialId(int serialId) {
        this.serialId = serialId;
    }

    public int getReadSerialId() {
        return serialId;
    }

    public int getSerialId() {
        return serialId;
    }

    public int getLastSerialId() {
        return serialId;
    }

    public void setLastSerialId(int serialId) {
        this.serialId = serialId;
    }

    public int getReadChapter() {
        return serialId;
    }

    /** 1 by chapter, 2 whole book, 3 chapter picker; 0 when the book is free. */
    public int getPayState() {
        return payType >= 1 && payType <= 3 ? payType : 0;
    }

    /** A whole-book book takes only whole-book payments; a chapter book takes single chapters and the picker. */
    public boolean isPayTypeAllowed(int type) {
        int state = getPayState();
        if (state == 2)
            return type == 2;
        return state != 0 && (type == 1 || type == 3);
    }

    public boolean isPayType(int type) {
        return payType == type;
    }

    public boolean isFree() {
        return getPayState() == 0;
    }

    public boolean isEpubBook() {
        return epubMode != 0;
    }

    public boolean isLocal() {
        return isLocalBook(bookId) || sourceType == 0 && !TextUtils.isEmpty(filePath);
    }

    public boolean isOfflineBook() {
        return offlineType != 0;
    }

    /** Books imported from another cp are fetched through that source, not the own catalog. */
    public boolean isExternalSource() {
        return shelfCpId != 0;
    }

    public boolean isSpecialFormat() {
        return isEpubBook();
    }

    public boolean hasUpdate() {
        return updateCount > 0;
    }

    /** Opens the current chapter again from its start. */
    public void prepareReload() {
        readWords = 0;
        readOffset = 0;
    }

    public void moveToNextChapter() {
        if (serialNum <= 0 || serialId < serialNum)
            serialId++;
        prepareReload();
    }

    /** Takes other's values, keeping those that other does not know (null). */
    public void copyFrom(NovelBookInfo other) {
        for (Field f : NovelBookInfo.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()))
                continue;
            try {
                if (f.get(other) != null)
                    f.set(this, f.get(other));
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * The entry of books that stands for this one, or null. scope 0 also needs the same shelf cp;
     * byPath also matches a local book by its file path (ignoring case).
     */
    public NovelBookInfo resolve(List<NovelBookInfo> books, int scope, boolean byPath) {
        if (books == null || TextUtils.isEmpty(bookId))
            return null;
        for (NovelBookInfo b : books) {
            if (b == null || scope == 0 && b.shelfCpId != shelfCpId)
                continue;
            if (bookId.equals(b.bookId) || byPath && bookId.equalsIgnoreCase(b.filePath))
                return b;
        }
        return null;
    }

    /** Local files have ids with a file-type prefix (txt_, pdf_, epub_). */
    public static boolean isLocalBook(String bookId) {
        return NovelFileUtils.getTypeFromPrefix(bookId) != 0;
    }

    public static boolean isInternalBook(String bookId) {
        return bookId != null && bookId.startsWith(INTERNAL_PREFIX);
    }

    @Override
    public String toString() {
        return "NovelBookInfo[" + bookId + "," + bookName + ",cp=" + shelfCpId + "/" + copyRightCpId + ",serial="
                + serialId + "/" + serialNum + ",pay=" + payType + "]";
    }
}
