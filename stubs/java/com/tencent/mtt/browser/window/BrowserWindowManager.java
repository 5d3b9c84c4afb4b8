package com.tencent.mtt.browser.window;

import android.app.Activity;
import android.content.res.Configuration;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.frame.FrameManager;

/** Stand-in for the host's window manager: one browser window per running main activity, shown as the current frame. */
public class BrowserWindowManager {
    private static BrowserWindowManager sInstance;
    private BrowserWindow mWindow;

    /** True while the host's main activity runs. */
    public static boolean hasInstance() {
        return MainActivity.getInstance() != null;
    }

    public static synchronized BrowserWindowManager getInstance() {
        if (sInstance == null) {
            sInstance = new BrowserWindowManager();
        }
        return sInstance;
    }

    /** The main activity's window; null when no main activity runs. */
    public synchronized BrowserWindow getCurrentWindow() {
        MainActivity activity = MainActivity.getInstance();
        if (activity == null) {
            return null;
        }
        if (mWindow == null || mWindow.getActivity() != activity) {
            mWindow = new BrowserWindow(activity);
            FrameManager.getInstance().setCurrentFrame(mWindow);
        }
        return mWindow;
    }

    public Activity getMainActivity() {
        return MainActivity.getInstance();
    }

    public boolean isLandscape() {
        return AppContext.getAppContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
