package com.tencent.mtt.base.taskmanager;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.task.Task;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/** Stand-in for the host browser's task manager: runs each added task's doRun on a worker thread. */
public class TaskManager {
    private static final TaskManager sInstance = new TaskManager();
    private final ExecutorService mWorkers = BrowserExecutorSupplier.newPool("task");
    private final Set<Task> mTasks = ConcurrentHashMap.newKeySet();

    public static TaskManager getInstance() {
        return sInstance;
    }

    public void addTask(final Task task) {
        mTasks.add(task);
        mWorkers.execute(new Runnable() {
            public void run() {
                task.doRun();
            }
        });
    }

    public void removeTask(Task task) {
        mTasks.remove(task);
    }
}
