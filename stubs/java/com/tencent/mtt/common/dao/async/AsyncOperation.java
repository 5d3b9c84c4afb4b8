package com.tencent.mtt.common.dao.async;

import com.tencent.common.imagecache.core.datasource.DataSubscriber;
import com.tencent.common.imagecache.core.datasource.SimpleDataSource;
import com.tencent.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the host DAO layer's async operation. All operations run in call order on one
 * database worker thread; subscribers are answered on that thread, through onFailure when the
 * work threw.
 */
public class AsyncOperation<T> {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "host-db");
            t.setDaemon(true);
            return t;
        }
    });

    private final ArrayList<DataSubscriber<T>> subscribers = new ArrayList<DataSubscriber<T>>();
    private boolean done;
    private boolean failed;
    private T result;

    AsyncOperation(final Callable<T> work) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                T r = null;
                boolean f = false;
                try {
                    r = work.call();
                } catch (Throwable e) {
                    LogUtils.t("AsyncOperation", "db operation failed: " + e);
                    f = true;
                }
                ArrayList<DataSubscriber<T>> list;
                synchronized (AsyncOperation.this) {
                    result = r;
                    failed = f;
                    done = true;
                    list = new ArrayList<DataSubscriber<T>>(subscribers);
                    subscribers.clear();
                }
                for (DataSubscriber<T> s : list) {
                    deliver(s);
                }
            }
        });
    }

    public void subscribe(final DataSubscriber<T> subscriber) {
        synchronized (this) {
            if (!done) {
                subscribers.add(subscriber);
                return;
            }
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                deliver(subscriber);
            }
        });
    }

    private void deliver(DataSubscriber<T> s) {
        SimpleDataSource<T> ds = SimpleDataSource.create();
        ds.setResult(result);
        if (failed) {
            s.onFailure(ds);
        } else {
            s.onNewResult(ds);
        }
    }
}
