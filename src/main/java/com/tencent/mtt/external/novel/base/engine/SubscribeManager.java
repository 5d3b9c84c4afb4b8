package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.external.novel.base.model.SubscribeItem;

import java.util.HashMap;
import java.util.Map;

/** A book's subscribe items (links shown in the reader menu) and which of them are new. */
public class SubscribeManager {

    public interface Listener {
        void setSubscribeItems(SubscribeItem[] items);
    }

    final Map<String, SubscribeItem[]> items = new HashMap<String, SubscribeItem[]>();
    private final Map<String, Listener> listeners = new HashMap<String, Listener>();

    public void requestItems(String bookId, Listener listener) {
        listeners.put(bookId, listener);
        SubscribeItem[] bookItems = items.get(bookId);
        listener.setSubscribeItems(bookItems == null ? new SubscribeItem[0] : bookItems);
    }

    public void removeListener(String bookId, Listener listener) {
        if (listeners.get(bookId) == listener) {
            listeners.remove(bookId);
        }
    }

    public void markRead(SubscribeItem item) {
        item.isNew = false;
    }
}
