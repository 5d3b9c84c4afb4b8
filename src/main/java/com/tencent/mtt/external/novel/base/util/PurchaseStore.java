/*
 * Keeps purchase records in memory by book id, loading them from the context's dbHelper on first
 * use and writing the whole set back after each save; getRecord and saveRecords share the instance
 * lock.
 */
package com.tencent.mtt.external.novel.base.util;

import com.tencent.mtt.external.novel.base.model.NovelDownloadItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** Purchase records by book, kept through the context's database helper. */
public class PurchaseStore {
    private final NovelContext context;
    private LinkedHashMap<String, NovelDownloadItem> records;

    PurchaseStore(NovelContext context) {
        this.context = context;
    }

    /**
     * Loads only on the first call; a dbHelper assigned after that is used for saving but not for
     * loading.
     */
    private LinkedHashMap<String, NovelDownloadItem> records() {
        if (records == null) {
            records = new LinkedHashMap<String, NovelDownloadItem>();
            if (context.dbHelper != null) {
                for (NovelDownloadItem item : context.dbHelper.loadPurchaseRecords()) {
                    records.put(item.bookId, item);
                }
            }
        }
        return records;
    }

    /** The book's record, or null when it was never bought. */
    public synchronized NovelDownloadItem getRecord(String bookId) {
        return records().get(bookId);
    }

    public synchronized void saveRecords(ArrayList<NovelDownloadItem> items) {
        // A later item for the same book replaces the earlier one but keeps that book's
        // first-insertion position in the LinkedHashMap.
        for (NovelDownloadItem item : items) {
            records().put(item.bookId, item);
        }
        if (context.dbHelper != null) {
            context.dbHelper.savePurchaseRecords(new ArrayList<NovelDownloadItem>(records().values()));
        }
    }

    /** Records a paid download. */
    public void add(NovelDownloadItem item) {
        // Goes through the synchronized saveRecords, so it needs no lock of its own.
        ArrayList<NovelDownloadItem> items = new ArrayList<NovelDownloadItem>();
        items.add(item);
        saveRecords(items);
    }
}
