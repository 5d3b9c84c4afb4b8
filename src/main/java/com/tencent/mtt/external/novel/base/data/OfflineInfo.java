package com.tencent.mtt.external.novel.base.data;

/** A book's offline state as the shelf opens it: fileType 3 = fully cached, open directly; 0 = not ready. */
public class OfflineInfo {
    public int fileType;

    public OfflineInfo(int fileType) {
        this.fileType = fileType;
    }
}
