package com.tencent.mtt.browser.engine;

import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.share.ShareBundle;
import com.tencent.mtt.browser.window.BrowserPage;
import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.ScreenOrientationManager;
import com.tencent.mtt.browser.window.WindowController;

/** Stand-in for the host's browser engine. */
public class BrowserEngine {
    private static BrowserEngine sInstance;
    private final ScreenLock mScreenLock = new ScreenLock();

    public static synchronized BrowserEngine getInstance() {
        if (sInstance == null) {
            sInstance = new BrowserEngine();
        }
        return sInstance;
    }

    public BrowserPage getCurrentPage() {
        return WindowController.getInstance().getWindowsManager().getCurrentPage();
    }

    /** Hands the title and url to Android's share sheet. */
    public void share(ShareBundle bundle) {
        Context ctx = AppContext.getAppContext();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, bundle.title);
        send.putExtra(Intent.EXTRA_TEXT, bundle.title + " " + bundle.url);
        ctx.startActivity(Intent.createChooser(send, bundle.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public ScreenLock getScreenLock() {
        return mScreenLock;
    }

    public void goBack() {
        BrowserWindow w = BrowserWindowManager.getInstance().getCurrentWindow();
        if (w != null) {
            w.back(false);
        }
    }

    /** Keeps the screen orientation as it is while locked. */
    public static class ScreenLock {
        public void lock() {
            ScreenOrientationManager.getInstance().requestOrientation(this, 0);
        }

        public void unlock() {
            ScreenOrientationManager.getInstance().releaseOrientation(this, 0);
        }
    }
}
