/*
 * Runs one pass over the given serial ids, asking the Check for each and pushing missing ones onto
 * the caller's stack while observers hear progress. Before the pass and between ids it stops
 * silently once mStatus is 6. The final status change and cancel() share one lock: once doRun sets
 * mStatus to 3 and sends the message, cancel returns at once, and a cancel that reaches its guard
 * first makes doRun stop at its last check.
 */
package com.tencent.mtt.external.novel.base.engine.verify;

import android.os.Handler;
import android.os.Message;

import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;

import java.util.List;
import java.util.Stack;

/**
 * Checks a book's stored chapters on a worker thread and then sends the caller's message with
 * obj = {Boolean needFetch, book, Stack missing, original obj}; progress runs 0-100. A cancelled task sends nothing.
 */
public class CacheVerifyTask extends Task {
    /** One chapter check; true when it is missing. */
    public interface Check {
        boolean isMissing(int serialId);
    }

    /**
     * Written by the worker thread and read by observers on others, hence volatile.
     */
    public volatile float progress;
    private final Object book;
    private final List<Integer> serialIds;
    private final Stack<Integer> missing;
    private final Check check;
    private final Handler handler;
    private final Message msg;
    private final long delay;

    public CacheVerifyTask(Object book, List<Integer> serialIds, Stack<Integer> missing, Check check,
            Handler handler, Message msg, long delay) {
        this.book = book;
        this.serialIds = serialIds;
        this.missing = missing;
        this.check = check;
        this.handler = handler;
        this.msg = msg;
        this.delay = delay;
    }

    @Override
    public void doRun() {
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }
        // Returns before observers hear of a start, so such a task reports nothing.
        if (mStatus == 6) {
            return;
        }
        mStatus = 5;
        mRunningState = 1;
        for (TaskObserver o : mObservers) {
            o.onTaskStarted(this);
        }
        int done = 0;
        for (Integer s : serialIds) {
            if (mStatus == 6) {
                return;
            }
            // The stack may already hold entries from the caller; ids in it are not pushed twice,
            // and needFetch counts them too.
            if (check.isMissing(s) && !missing.contains(s)) {
                missing.push(s);
            }
            // Four ids give 25, 50, 75 and 100; an empty list skips the loop and is set to 100
            // below.
            progress = 100f * ++done / serialIds.size();
            for (TaskObserver o : mObservers) {
                o.onTaskProgress(this);
            }
        }
        progress = 100f;
        synchronized (this) {
            if (mStatus == 6) {
                return;
            }
            mStatus = 3;
            mRunningState = 2;
        }
        // The caller's own obj is kept as the fourth array element.
        Object original = msg.obj;
        msg.obj = new Object[] {Boolean.valueOf(!missing.isEmpty()), book, missing, original};
        handler.sendMessage(msg);
        fireObserverEvent();
    }

    /** Stops the check; its observers hear that it finished. */
    @Override
    public void cancel() {
        synchronized (this) {
            if (mStatus == 3 || mStatus == 6) {
                return;
            }
            super.cancel();
        }
        mRunningState = 2;
        fireObserverEvent();
    }
}
