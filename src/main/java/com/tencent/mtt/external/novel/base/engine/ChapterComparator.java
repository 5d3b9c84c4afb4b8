/*
 * Sorts ChapterInfo by serialId; the constructor flag picks ascending or descending order.
 */
package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.external.novel.base.model.ChapterInfo;

import java.util.Comparator;

/** Orders chapters by serial id, ascending or descending. */
public class ChapterComparator implements Comparator<ChapterInfo> {
    private final boolean ascending;

    public ChapterComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(ChapterInfo a, ChapterInfo b) {
        // Integer.compare avoids the overflow that subtracting far-apart ids, such as
        // Integer.MIN_VALUE and 1, would give.
        int c = Integer.compare(a.serialId, b.serialId);
        return ascending ? c : -c;
    }
}
