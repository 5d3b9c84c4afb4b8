package com.tencent.common.imagecache.core.datasource;

/** Stand-in for the host's base data subscriber. */
public abstract class BaseDataSubscriber<T> extends DataSubscriber<T> {
}
