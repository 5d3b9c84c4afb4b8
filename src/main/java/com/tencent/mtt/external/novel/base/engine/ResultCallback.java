package com.tencent.mtt.external.novel.base.engine;

/** Gets the result of an asynchronous engine job. */
public interface ResultCallback {
    void onResult(Object result);
}
