package com.tencent.common.imagecache.core.datasource;

/** Stand-in for the host's settable data source. */
public class SimpleDataSource<T> implements DataSource<T> {
    private T result;

    public static <T> SimpleDataSource<T> create() {
        return new SimpleDataSource<T>();
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public T getResult() {
        return result;
    }
}
