/*
 * Keeps, per book id, the last items the server sent and one listener. requestItems hands the
 * listener the cached items at once, then asks the engine; the reply becomes items, is cached and
 * goes to whichever listener the book has when it arrives. markRead records an item's url so later
 * replies never flag it new.
 */
package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.external.novel.base.model.SubscribeItem;
import com.tencent.mtt.external.novel.base.util.NovelContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** A book's subscribe items (links shown in the reader menu), asked from the server, and which of them are new. */
public class SubscribeManager {

    public interface Listener {
        void setSubscribeItems(SubscribeItem[] items);
    }

    final Map<String, SubscribeItem[]> items = new HashMap<String, SubscribeItem[]>();
    private final Map<String, Listener> listeners = new HashMap<String, Listener>();
    /** Urls of the items the user has opened. */
    private final Set<String> read = new HashSet<String>();
    private final NovelContext context;

    public SubscribeManager(NovelContext context) {
        this.context = context;
    }

    /** Gives the listener the book's known items at once, then the server's. */
    public void requestItems(final String bookId, Listener listener) {
        listeners.put(bookId, listener);
        SubscribeItem[] bookItems = items.get(bookId);
        // Never passes null: a book with no cached items yields an empty array.
        listener.setSubscribeItems(bookItems == null ? new SubscribeItem[0] : bookItems);
        context.getDataManager().engine.send("subscribe.items", NovelEngine.obj("bookId", bookId), new NovelEngine.Reply() {
            @Override
            public void onReply(JSONObject rsp) {
                JSONArray list = NovelEngine.ok(rsp) ? rsp.optJSONArray("items") : null;
                // Looked up at reply time, so a listener removed meanwhile hears nothing, and a
                // newer listener for the same book gets the result.
                Listener l = listeners.get(bookId);
                if (list == null || l == null) {
                    return;
                }
                SubscribeItem[] got = new SubscribeItem[list.length()];
                for (int i = 0; i < got.length; i++) {
                    JSONObject o = list.optJSONObject(i);
                    got[i] = new SubscribeItem();
                    got[i].title = o.optString("title");
                    got[i].url = o.optString("url");
                    // A url marked read stays old: after markRead of an item with url "u1", a
                    // reply with isNew true for "u1" still gives false.
                    got[i].isNew = o.optBoolean("isNew") && !read.contains(got[i].url);
                }
                items.put(bookId, got);
                l.setSubscribeItems(got);
            }
        });
    }

    public void removeListener(String bookId, Listener listener) {
        // Only the book's current listener is removed, so a stale one leaves a newer registration
        // alone.
        if (listeners.get(bookId) == listener) {
            listeners.remove(bookId);
        }
    }

    public void markRead(SubscribeItem item) {
        item.isNew = false;
        read.add(item.url);
    }
}
