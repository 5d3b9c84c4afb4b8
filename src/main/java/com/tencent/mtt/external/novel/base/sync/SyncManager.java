package com.tencent.mtt.external.novel.base.sync;

/** Shelf synchronisation between devices. */
public class SyncManager {

    /** Hears how many shelf books another device changed. */
    public interface SyncListener {
        void onBooksChanged(int count);
    }
}
