package com.tencent.mtt.external.novel.base.engine;

/** Gets data (a chapter's content) once it is at hand. */
public interface DataCallback {
    void onCallback(Object data);
}
