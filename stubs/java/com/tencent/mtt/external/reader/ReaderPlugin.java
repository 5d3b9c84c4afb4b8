package com.tencent.mtt.external.reader;

import com.tencent.common.utils.LogUtils;

/**
 * Stand-in for one reader plug-in (PDF/EPUB) of the host. No plug-in can be fetched here: the host (or a test)
 * ends its download through finish(), and the plug-in tells its listener.
 */
public class ReaderPlugin {
    /** Download news: state 0 started, 2 done (format "pdf" or "epub"), 3 failed (code, e.g. 3012 must be paid). */
    public interface Listener {
        void onReaderDownload(int state, int code, String format);
    }

    private final Listener listener;

    public ReaderPlugin(Listener listener) {
        this.listener = listener;
    }

    public void start(boolean force) {
        LogUtils.t("ReaderPlugin", "start force=" + force);
        listener.onReaderDownload(0, 0, null);
    }

    public void cancel() {
        LogUtils.t("ReaderPlugin", "cancel");
    }

    /** Stand-in only: the download ended with the file's format, or, when format is null, with failure code. */
    public void finish(String format, int code) {
        listener.onReaderDownload(format != null ? 2 : 3, code, format);
    }
}
