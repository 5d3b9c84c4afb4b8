/*
 * Holds one book for the shelf; getData returns the same object given at construction.
 */
package com.tencent.mtt.external.novel.base.model;

import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

/** A shelf entry wrapping its book. */
public class ShelfBook {
    private final NovelBookInfo data;

    public ShelfBook(NovelBookInfo data) {
        this.data = data;
    }

    public NovelBookInfo getData() {
        return data;
    }
}
