package com.tencent.common.imagecache.core.datasource;

/** Stand-in for the host's data subscriber: the public entry points forward to the Impl hooks. */
public abstract class DataSubscriber<T> {
    public void onNewResult(DataSource<T> dataSource) {
        onNewResultImpl(dataSource);
    }

    public void onFailure(DataSource<T> dataSource) {
        onFailureImpl(dataSource);
    }

    protected abstract void onNewResultImpl(DataSource<T> dataSource);

    protected abstract void onFailureImpl(DataSource<T> dataSource);
}
