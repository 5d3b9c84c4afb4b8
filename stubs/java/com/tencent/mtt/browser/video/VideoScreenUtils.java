package com.tencent.mtt.browser.video;

import android.view.Window;
import android.view.WindowManager;

/** Stand-in for the host's video screen helper. */
public class VideoScreenUtils {
    public static void applyFullScreen(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
