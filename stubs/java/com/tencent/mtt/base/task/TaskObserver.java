package com.tencent.mtt.base.task;

/** Stand-in for the host browser's task observer interface. */
public interface TaskObserver {
    void onTaskCreated(Task task);

    void onTaskStarted(Task task);

    void onTaskProgress(Task task);

    void onTaskExtEvent(Task task);

    void onTaskCompleted(Task task);

    void onTaskFailed(Task task);
}
