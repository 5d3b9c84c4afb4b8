package com.tencent.common.imagecache.core.datasource;

/** Stand-in for the host's data source: holds one result. */
public interface DataSource<T> {
    T getResult();
}
