package com.tencent.mtt.base.observer;

import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;

/** Stand-in for the host browser's task observer adapter: empty events, and onTaskFinished after success or failure. */
public class TaskObserverAdapter implements TaskObserver {
    public void onTaskCreated(Task task) {
    }

    public void onTaskStarted(Task task) {
    }

    public void onTaskProgress(Task task) {
    }

    public void onTaskExtEvent(Task task) {
    }

    public void onTaskCompleted(Task task) {
        onTaskFinished(task);
    }

    public void onTaskFailed(Task task) {
        onTaskFinished(task);
    }

    public void onTaskFinished(Task task) {
    }
}
