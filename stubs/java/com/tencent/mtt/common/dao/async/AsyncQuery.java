package com.tencent.mtt.common.dao.async;

import java.util.concurrent.Callable;

/** Stand-in for the host DAO layer's async query: the work runs on the database worker thread. */
public class AsyncQuery<T> extends AsyncOperation<T> {
    public AsyncQuery(Callable<T> work) {
        super(work);
    }
}
