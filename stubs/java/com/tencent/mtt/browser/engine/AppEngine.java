package com.tencent.mtt.browser.engine;

import android.view.WindowManager;

import com.tencent.mtt.MainActivity;

/** Stand-in for the host's application engine. */
public class AppEngine {
    private static AppEngine sInstance;
    private final FullScreenController mFullScreen = new FullScreenController();

    public static synchronized AppEngine getInstance() {
        if (sInstance == null) {
            sInstance = new AppEngine();
        }
        return sInstance;
    }

    public FullScreenController getFullScreenController() {
        return mFullScreen;
    }

    /** Nothing registers with the engine here, so there is nothing to remove. */
    public void removeListener(Object listener) {
    }

    /** Full screen of the main activity's window. */
    public static class FullScreenController {
        private boolean mFullScreen;

        public boolean isFullScreen() {
            return mFullScreen;
        }

        public void setFullScreen(boolean fullScreen, boolean a, boolean b, boolean c) {
            mFullScreen = fullScreen;
            MainActivity activity = MainActivity.getInstance();
            if (activity != null) {
                if (fullScreen) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }
}
