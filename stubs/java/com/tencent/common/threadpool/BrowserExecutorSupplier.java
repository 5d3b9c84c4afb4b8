package com.tencent.common.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Stand-in for the host browser's thread pools: runs background jobs on daemon threads. */
public class BrowserExecutorSupplier {
    public static abstract class BackgroundRunable implements Runnable {
        public abstract void doRun();

        public void run() {
            doRun();
        }
    }

    private static final ExecutorService sIo = newPool("io");

    public static void postForIoTasks(BackgroundRunable task) {
        sIo.execute(task);
    }

    /** A cached pool of daemon threads (shared with the task manager stand-in). */
    public static ExecutorService newPool(final String name) {
        return Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        });
    }
}
