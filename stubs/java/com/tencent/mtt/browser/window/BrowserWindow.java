package com.tencent.mtt.browser.window;

import android.app.Activity;
import android.view.View;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.browser.frame.PageFrame;

import java.util.ArrayList;

/**
 * Stand-in for the host's browser window: keeps the urls loaded into it. A qb://ext/ url is shown
 * by the novel module's container, which the window gets from the module by reflection and shows
 * in the main activity's frame; another url (a web page) shows in its place.
 */
public class BrowserWindow implements PageFrame {
    private static int sNextId = 1;
    private final int mId = sNextId++;
    private final MainActivity mActivity;
    private final ArrayList<String> mHistory = new ArrayList<String>();
    private BrowserPage mPage;

    public BrowserWindow(MainActivity activity) {
        mActivity = activity;
    }

    public int getWindowId() {
        return mId;
    }

    MainActivity getActivity() {
        return mActivity;
    }

    BrowserPage getPage() {
        return mPage;
    }

    public void loadUrl(String url, byte from, int flags) {
        LogUtils.t("BrowserWindow", "loadUrl " + url + " from=" + from + " flags=" + flags);
        mHistory.add(url);
        if (!url.startsWith("qb://ext/")) {
            close();
            return;
        }
        try {
            if (mPage == null) {
                Object module = Class.forName("com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl")
                        .getMethod("getInstance").invoke(null);
                mPage = (BrowserPage) module.getClass().getMethod("getContainer", Activity.class)
                        .invoke(module, mActivity);
                mActivity.getFrame().addView((View) mPage);
            }
            mPage.getClass().getMethod("loadUrl", String.class).invoke(mPage, url);
        } catch (Exception e) {
            LogUtils.t("BrowserWindow", "no page for " + url + ": " + e);
        }
    }

    /** Back inside the shown page while it can; else to the previous url (a web page, or the module's page again). */
    public void back(boolean anim) {
        if (mPage != null && mPage.canGoBack()) {
            ((PageHost) mPage).back(anim);
        } else if (mHistory.size() > 1) {
            mHistory.remove(mHistory.size() - 1);
            String url = mHistory.get(mHistory.size() - 1);
            if (!url.startsWith("qb://ext/")) {
                close();
            } else if (mPage == null) {
                loadUrl(mHistory.remove(mHistory.size() - 1), (byte) 0, 0);
            }
        }
    }

    /** The web page shows in place of the module's page. */
    private void close() {
        if (mPage != null) {
            mActivity.getFrame().removeView((View) mPage);
            mPage = null;
        }
    }

    public void goBack(boolean anim) {
        back(anim);
    }
}
