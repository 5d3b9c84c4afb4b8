/*
 * Turns id collections, chapter lists, id sets and long values into short strings for report logs;
 * the methods share no state and each treats a null input on its own.
 */
package com.tencent.mtt.external.novel.base.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Short texts of ids and lists for report logs. */
public class DebugFormat {
    /** "1-3,7" for {1,2,3,7}; with count, the size is added: "4:1-3,7". Null gives "null". */
    public static String describeRanges(Collection<Integer> ids, boolean count) {
        if (ids == null) {
            return "null";
        }
        // Duplicates and null ids are dropped here, so {3,1,3,null} sorts to [1,3].
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (Integer id : ids) {
            if (id != null && !list.contains(id)) {
                list.add(id);
            }
        }
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        if (count) {
            // The prefix is the size of the input, nulls and duplicates included, so {1,1,2} gives
            // "3:1-2"; an empty input gives "" or "0:".
            sb.append(ids.size()).append(':');
        }
        int i = 0;
        while (i < list.size()) {
            int j = i;
            // Extends j while the next sorted id is one more: for [1,2,3,7], i=0 runs to j=2 and
            // writes "1-3", then i=3 writes ",7".
            while (j + 1 < list.size() && list.get(j + 1) == list.get(j) + 1) {
                j++;
            }
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i));
            if (j > i) {
                sb.append('-').append(list.get(j));
            }
            i = j + 1;
        }
        return sb.toString();
    }

    public static String describeChapterList(List list) {
        return list == null ? "null" : "size=" + list.size();
    }

    public static String describeIds(Set ids) {
        return ids == null ? "null" : ids.toString();
    }

    public static String truncateValue(String value, int max) {
        // A null value comes back as null, and a value no longer than max comes back unchanged.
        return value == null || value.length() <= max ? value : value.substring(0, max);
    }
}
