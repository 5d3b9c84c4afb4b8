package com.tencent.mtt.browser.multiwindow;

import java.util.ArrayList;

/** Stand-in for the host's multi-window manager: keeps its listeners (this host has one window). */
public class MultiWindowManager {
    private static MultiWindowManager sInstance;
    private final ArrayList<MultiWindowListener> mListeners = new ArrayList<MultiWindowListener>();

    public static synchronized MultiWindowManager getInstance() {
        if (sInstance == null) {
            sInstance = new MultiWindowManager();
        }
        return sInstance;
    }

    public synchronized void addListener(MultiWindowListener l) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public synchronized void removeListener(MultiWindowListener l) {
        mListeners.remove(l);
    }
}
