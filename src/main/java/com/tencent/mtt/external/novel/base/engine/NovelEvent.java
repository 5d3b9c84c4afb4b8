package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.external.novel.base.model.ChapterInfo;

import java.util.ArrayList;
import java.util.Stack;

/** One engine event (shelf, chapters, contents, pay, ...) handed to the data manager and the pages. */
public class NovelEvent {
    public int type;
    public boolean success;
    public String bookId;
    public Object data;
    public int errorCode;
    /** The request or action number this event answers (301-304, 312-314, ...). */
    public int requestCode;
    public int offlineType;
    public int shelfCpId;
    public Integer[] shelfCpIds;
    public int bookType;
    public ContentRequest contentRequest;
    public Object optExtra;
    public int scene;
    public boolean completed;
    public boolean fromNetwork;
    public String latestChapterTitle;
    public int latestChapterId;
    public int latestSerialId;
    public int serialNum;
    public int serialId;
    public int realSerialId;
    public int fromType;
    public int chapterId;
    public int requestSeq;
    public Stack<Integer> chapterStack;
    public boolean notifyShelf = true;
    public ArrayList<ChapterInfo> chapters;
    public boolean userRequest;
    public boolean diff;

    public NovelEvent(boolean success, int type) {
        this.success = success;
        this.type = type;
    }

    @Override
    public String toString() {
        return "NovelEvent[" + type + "," + success + "," + bookId + "," + requestCode + "," + errorCode + "]";
    }
}
