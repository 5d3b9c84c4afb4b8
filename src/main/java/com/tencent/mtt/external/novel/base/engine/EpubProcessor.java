/*
 * Fetches an EPUB over HTTP into a temp file, on a new thread for each call. It checks that the
 * file is a zip with a mimetype entry and moves it into the book's folder. Registered listeners
 * hear onEpubDownload once the bytes are written, then onEpubProcessFinish once per call with the
 * outcome and the caller's task value. NovelBookEngine.removeBook deletes the files of this same
 * {bookDir}/{bookId} folder, so it removes the EPUB too.
 */
package com.tencent.mtt.external.novel.base.engine;

import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.http.RequesterFactory;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.util.NovelContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipFile;

/** Downloads a book's EPUB file into its book folder ({bookDir}/{bookId}/book.epub) and checks it. */
public class EpubProcessor {
    public interface EpubProcessListener {
        void onEpubDownload(String bookId);

        void onEpubProcessFinish(String bookId, boolean success, int task);
    }

    private final NovelContext context;
    private final ArrayList<EpubProcessListener> listeners = new ArrayList<EpubProcessListener>();

    public EpubProcessor(NovelContext context) {
        this.context = context;
    }

    public synchronized void addListener(EpubProcessListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(EpubProcessListener listener) {
        listeners.remove(listener);
    }

    /**
     * Callbacks run over a copy taken under the lock, so a listener may add or remove listeners
     * without disturbing the loop.
     */
    private synchronized ArrayList<EpubProcessListener> listeners() {
        return new ArrayList<EpubProcessListener>(listeners);
    }

    /** Fetches the file on a worker thread; listeners hear the download and then the result for the task. */
    public void processEpub(final String bookId, final String url, int from, int type, boolean notify,
            NovelBaseContainer container, final int task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                // If either folder is unavailable, nothing is fetched and listeners are told the
                // book failed.
                File dir = context.storage.getBookDir();
                File temp = context.storage.getTempDir();
                if (dir != null && temp != null) {
                    File tmp = new File(temp, bookId + ".epub");
                    try {
                        MttRequestBase req = new MttRequestBase();
                        req.setUrl(url);
                        MttResponse rsp = RequesterFactory.getRequester(0).execute(req);
                        InputStream in = rsp.getInputStream().getImpl();
                        OutputStream out = new FileOutputStream(tmp);
                        try {
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                        // This fires before the file is checked, so a download event does not mean
                        // the book is usable.
                        for (EpubProcessListener l : listeners()) {
                            l.onEpubDownload(bookId);
                        }
                        ZipFile zip = new ZipFile(tmp);
                        // A file that is not a zip makes ZipFile throw, and the catch leaves ok
                        // false.
                        ok = zip.getEntry("mimetype") != null;
                        zip.close();
                        File bookDir = new File(dir, bookId);
                        bookDir.mkdirs();
                        // The move is tried only when the check passed, since && skips renameTo
                        // once ok is false.
                        ok = ok && tmp.renameTo(new File(bookDir, "book.epub"));
                    } catch (Exception e) {
                        LogUtils.t("EpubProcessor", "processEpub " + bookId + " failed: " + e);
                    }
                    // After a successful move the temp path is gone, so this only removes a
                    // rejected or partial download.
                    tmp.delete();
                }
                for (EpubProcessListener l : listeners()) {
                    l.onEpubProcessFinish(bookId, ok, task);
                }
            }
        }, "EpubProcessor").start();
    }

    /** Deletes the book's EPUB file. */
    public void removeBook(String bookId) {
        File dir = context.storage.getBookDir();
        if (dir != null) {
            // Only the EPUB file is removed; the book folder and any chapter files in it stay.
            new File(new File(dir, bookId), "book.epub").delete();
        }
    }
}
