/*
 * Keeps the pages listening for reader plug-in events and calls each with event 2 when a download
 * starts, passing no item or callback.
 */
package com.tencent.mtt.external.novel.base.util;

import com.tencent.common.plugin.QBPluginItemInfo;

import java.util.ArrayList;

/** Tells pages about the reader plug-in's download: event 2 downloading, 4 failed. */
public class NovelPluginManager {

    public interface Listener {
        void handlePluginEvent(int event, QBPluginItemInfo item, Object callback);
    }

    private final ArrayList<Listener> listeners = new ArrayList<Listener>();

    public void addListener(Listener listener) {
        // A listener added twice is kept once, so it is notified only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyDownloadStarted() {
        // Iterates a copy, so listeners may add or remove themselves during the callback.
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.handlePluginEvent(2, null, null);
        }
    }
}
