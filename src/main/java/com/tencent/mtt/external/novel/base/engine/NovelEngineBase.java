package com.tencent.mtt.external.novel.base.engine;

import android.os.Handler;
import android.os.Message;

import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.taskmanager.TaskManager;
import com.tencent.mtt.external.novel.base.engine.verify.CacheVerifyTask;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

/** The book engine with its background jobs: cache checks and chapter loads. */
public abstract class NovelEngineBase extends NovelBookEngine {
    protected NovelEngineBase(NovelContext context) {
        super(context);
    }

    /** How many background jobs may run at once. */
    protected abstract int getMaxCount();

    /** Bytes that n chapters take (5 KB each). */
    public static long estimateCacheSize(int chapters) {
        return chapters * 5L * 1024;
    }

    /**
     * Checks the book's stored chapters on a worker thread (after params.tag ms), adds the missing ones to stack
     * and then sends msg through handler with obj = {Boolean needFetch, book, stack, msg's original obj}.
     */
    public Task verifyChapters(final NovelBookInfo book, Stack<Integer> stack, boolean bookPayed,
            Map<Integer, Integer> payed, Handler handler, Message msg, int flags, ChapterVerifier.Params params) {
        ArrayList<Integer> ids = ChapterVerifier.candidates(this, book, bookPayed, payed, params);
        long delay = params != null && params.tag != null ? params.tag.intValue() : 0;
        CacheVerifyTask task = new CacheVerifyTask(book, ids, stack == null ? new Stack<Integer>() : stack,
                new CacheVerifyTask.Check() {
                    @Override
                    public boolean isMissing(int serialId) {
                        return ChapterVerifier.isMissing(NovelEngineBase.this, book.bookId, serialId);
                    }
                }, handler, msg, delay);
        TaskManager.getInstance().addTask(task);
        return task;
    }

    /** Reads a chapter's stored content on a worker thread and hands it (or null) to callback there. */
    public void loadChapter(final String bookId, final int serialId, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(getCachedContent(bookId, serialId));
            }
        }, "loadChapter").start();
    }
}
