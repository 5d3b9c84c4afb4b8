package com.tencent.mtt.external.reader;

import com.tencent.common.utils.LogUtils;

/** Stand-in for one reader plug-in (PDF/EPUB) of the host: no plug-in can be fetched here, so starting and cancelling are only logged. */
public class ReaderPlugin {
    public void start(boolean force) {
        LogUtils.t("ReaderPlugin", "start force=" + force);
    }

    public void cancel() {
        LogUtils.t("ReaderPlugin", "cancel");
    }
}
