package com.tencent.mtt;

import android.os.Bundle;
import android.widget.FrameLayout;

/** Stand-in for the host browser's main activity: a frame that shows the current window's page. */
public class MainActivity extends QbActivityBase {
    private static MainActivity sInstance;
    private FrameLayout mFrame;

    /** The running main activity, or null. */
    public static MainActivity getInstance() {
        return sInstance;
    }

    public FrameLayout getFrame() {
        return mFrame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrame = new FrameLayout(this);
        setContentView(mFrame);
        sInstance = this;
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }
}
