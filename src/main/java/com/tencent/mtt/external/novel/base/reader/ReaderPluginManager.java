package com.tencent.mtt.external.novel.base.reader;

import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.reader.ReaderPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The PDF and EPUB reader plug-ins of the host, one per book, and who hears of their downloads. */
public class ReaderPluginManager {

    /** A book that waits for a reader plug-in. */
    public static class NovelUrlInfo {
        public NovelBookInfo bookInfo;
        public String fileFormat;
        public String bookKey;
    }

    /** Download news of a reader plug-in; failure 3012 means it must be paid for. */
    public interface DownloadListener {
        void onReaderDownloadStart(int index, NovelUrlInfo info);

        void onReaderDownloadProgress(int index, NovelUrlInfo info);

        void onReaderDownloadSuccess(int index, NovelUrlInfo info);

        void onReaderDownloadFailed(int index, NovelUrlInfo info);
    }

    private static ReaderPluginManager instance;

    private final Map<String, ReaderPlugin> readers = new HashMap<String, ReaderPlugin>();
    final ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();

    public static synchronized ReaderPluginManager getInstance() {
        if (instance == null) {
            instance = new ReaderPluginManager();
        }
        return instance;
    }

    /** The book's plug-in; its download news reaches the listeners with the book and the file format. */
    public synchronized ReaderPlugin getReader(final String bookKey) {
        ReaderPlugin reader = readers.get(bookKey);
        if (reader == null) {
            reader = new ReaderPlugin(new ReaderPlugin.Listener() {
                @Override
                public void onReaderDownload(int state, int code, String format) {
                    NovelUrlInfo info = new NovelUrlInfo();
                    info.bookKey = bookKey;
                    info.bookInfo = new NovelBookInfo(bookKey, 0);
                    info.fileFormat = format;
                    for (DownloadListener l : new ArrayList<DownloadListener>(listeners)) {
                        if (state == 0) {
                            l.onReaderDownloadStart(code, info);
                        } else if (state == 2) {
                            l.onReaderDownloadSuccess(code, info);
                        } else {
                            l.onReaderDownloadFailed(code, info);
                        }
                    }
                }
            });
            readers.put(bookKey, reader);
        }
        return reader;
    }

    public void addListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }
}
