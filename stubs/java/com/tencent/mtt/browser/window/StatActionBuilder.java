package com.tencent.mtt.browser.window;

import com.tencent.common.utils.LogUtils;

/**
 * Stand-in for the host's url action builder: the chain sets how the url opens and the terminal
 * call (openUrl, commit, report, dispatch, submit) loads it into the current browser window.
 */
public class StatActionBuilder {
    private final String mUrl;
    private byte mFrom;
    private int mType;

    public StatActionBuilder(String url) {
        mUrl = url;
    }

    public StatActionBuilder setOpenType(int type) {
        mType = type;
        return this;
    }

    public StatActionBuilder setWindowType(int type) {
        mType = type;
        return this;
    }

    public StatActionBuilder type(int type) {
        mType = type;
        return this;
    }

    public StatActionBuilder setFlag(int flag) {
        mType = flag;
        return this;
    }

    public StatActionBuilder setFromWhere(byte from) {
        mFrom = from;
        return this;
    }

    public StatActionBuilder setFrom(byte from) {
        mFrom = from;
        return this;
    }

    public StatActionBuilder flags(byte from) {
        mFrom = from;
        return this;
    }

    public void openUrl() {
        BrowserWindow w = BrowserWindowManager.getInstance().getCurrentWindow();
        if (w != null) {
            w.loadUrl(mUrl, mFrom, mType);
        } else {
            LogUtils.t("StatActionBuilder", "no browser window for " + mUrl);
        }
    }

    public void commit() {
        openUrl();
    }

    public void report() {
        openUrl();
    }

    public void dispatch() {
        openUrl();
    }

    public void submit() {
        openUrl();
    }
}
