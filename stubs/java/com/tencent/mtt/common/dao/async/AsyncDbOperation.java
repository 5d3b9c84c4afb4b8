package com.tencent.mtt.common.dao.async;

import java.util.concurrent.Callable;

/** Stand-in for the host DAO layer's queued database operation. */
public class AsyncDbOperation<T> extends AsyncQuery<T> {
    AsyncDbOperation(Callable<T> work) {
        super(work);
    }
}
