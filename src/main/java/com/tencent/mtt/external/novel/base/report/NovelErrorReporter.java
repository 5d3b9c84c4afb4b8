/*
 * Builds one error report per book id as an ordered field map and sends it to the host stat
 * manager as a single user action. Extras marked to keep go into a static map shared by all
 * reporters under the same book id. The next report for that book takes them out first and sends
 * them along, so a kept extra can reach a later reporter object.
 */
package com.tencent.mtt.external.novel.base.report;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Error report of one book; kept extras stay with the book until its next report. */
public class NovelErrorReporter {
    /**
     * Kept extras by book id, shared across every instance and guarded by locking on the map
     * itself; a null book id is a valid key here.
     */
    private static final Map<String, Map<String, Object>> KEPT = new HashMap<String, Map<String, Object>>();

    private final String bookId;
    /**
     * Insertion-ordered, so the sent text lists fields in the order they were set; setting the
     * same name again replaces its value.
     */
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public NovelErrorReporter(NovelBookInfo book) {
        this(book == null ? null : book.bookId);
    }

    public NovelErrorReporter(String bookId) {
        this.bookId = bookId;
    }

    public NovelErrorReporter setCode(Integer code) {
        fields.put("code", code);
        return this;
    }

    public NovelErrorReporter setReason(String reason) {
        fields.put("reason", reason);
        return this;
    }

    public NovelErrorReporter setStep(int step) {
        fields.put("step", step);
        return this;
    }

    public NovelErrorReporter setMessage(String message) {
        fields.put("msg", message);
        return this;
    }

    /** keep: the extra is also kept for the book's next report. */
    public NovelErrorReporter putExtra(String name, Object value, boolean keep) {
        // The extra always goes into this report too, whether or not it is kept.
        fields.put(name, value);
        if (keep) {
            synchronized (KEPT) {
                Map<String, Object> kept = KEPT.get(bookId);
                if (kept == null) {
                    kept = new LinkedHashMap<String, Object>();
                    KEPT.put(bookId, kept);
                }
                kept.put(name, value);
            }
        }
        return this;
    }

    /** result is "fail" or "fin". */
    public void report(String result) {
        Map<String, Object> all = new LinkedHashMap<String, Object>();
        synchronized (KEPT) {
            // Removing rather than reading means kept extras are sent once, by whichever report
            // for the book runs first.
            Map<String, Object> kept = KEPT.remove(bookId);
            if (kept != null) {
                all.putAll(kept);
            }
        }
        // This report's own fields go in after the kept ones, so a name in both is sent with this
        // report's value.
        all.putAll(fields);
        StatManager.getInstance().addUserAction("novel_err_" + result + "_" + bookId + all);
    }

    public void reportValue(String name, Object value) {
        StatManager.getInstance().addUserAction("novel_val_" + bookId + "_" + name + "=" + value);
    }

    /** The cache folder, its free space and whether it can be written. */
    public static String describeStorage(NovelContext context) {
        // A null storage or a null cache folder both give "dir=null".
        File dir = context.storage == null ? null : context.storage.getCacheDir();
        if (dir == null) {
            return "dir=null";
        }
        return "dir=" + dir.getAbsolutePath() + ",free=" + dir.getUsableSpace() + ",write=" + context.storage.canWrite();
    }
}
