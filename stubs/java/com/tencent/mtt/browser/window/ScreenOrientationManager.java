package com.tencent.mtt.browser.window;

import android.content.pm.ActivityInfo;

import com.tencent.mtt.MainActivity;

/** Stand-in for the host's screen orientation manager: the main activity's orientation stays locked while any request is held. */
public class ScreenOrientationManager {
    private static ScreenOrientationManager sInstance;
    private int mRequests;

    public static synchronized ScreenOrientationManager getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenOrientationManager();
        }
        return sInstance;
    }

    public synchronized void requestOrientation(Object owner, int flags) {
        mRequests++;
        apply();
    }

    public synchronized void releaseOrientation(Object owner, int flags) {
        if (mRequests > 0) {
            mRequests--;
        }
        apply();
    }

    private void apply() {
        MainActivity activity = MainActivity.getInstance();
        if (activity != null) {
            activity.setRequestedOrientation(mRequests > 0 ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                    : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
