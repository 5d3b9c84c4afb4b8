package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.TextReaderView;

/**
 * Hands out the reader plug-in's text readers (one may be made ahead of time) and remembers the
 * chapter state last opened, so that the same chapter is not opened twice over itself.
 */
public class NovelReaderPool {

    private static NovelReaderPool instance;

    private IReader preloaded;
    private String lastOpened;

    public static synchronized NovelReaderPool getInstance() {
        if (instance == null) {
            instance = new NovelReaderPool();
        }
        return instance;
    }

    /** A reader for the given use (4 = a snapshot); the preloaded one first. */
    public synchronized IReader getReader(int type, Object owner, boolean reuse) {
        IReader reader = preloaded;
        preloaded = null;
        // A new reader shows nothing yet.
        lastOpened = null;
        return reader != null ? reader : new TextReaderView(ContextHolder.getAppContext());
    }

    public synchronized void preloadReader() {
        if (preloaded == null) {
            preloaded = new TextReaderView(ContextHolder.getAppContext());
        }
    }

    /** False when exactly this chapter state is what the reader shows already. */
    public synchronized boolean canOpenChapter(String bookId, int serialId, int readMode, int length, int position,
            String userId, int skinMode) {
        return !key(bookId, serialId, readMode, length, position, userId, skinMode).equals(lastOpened);
    }

    public synchronized void onChapterOpened(String bookId, int serialId, int readMode, int length, int position,
            String userId, int skinMode) {
        lastOpened = key(bookId, serialId, readMode, length, position, userId, skinMode);
    }

    private static String key(String bookId, int serialId, int readMode, int length, int position,
            String userId, int skinMode) {
        return bookId + "/" + serialId + "/" + readMode + "/" + length + "/" + position + "/" + userId + "/" + skinMode;
    }
}
