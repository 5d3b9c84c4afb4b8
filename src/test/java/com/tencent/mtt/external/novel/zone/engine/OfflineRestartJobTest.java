/*
 * Checks that a partly cached book is restarted when shelf data arrives on Wi-Fi, and that a
 * reconnect requests a complete cache again. Also checks that a chapter file deleted from disk is
 * fetched again. A listener on NovelDataManager collects type 7 events for book 1001, and the size
 * of that list after each step shows how many requests ran. The test also edits the BookCacheInfo
 * held by NovelOfflineManager and deletes a chapter file. Finally it polls NovelOfflineDbHelper
 * until the stored row shows the progress the cache reached.
 */
package com.tencent.mtt.external.novel.zone.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.mtt.external.novel.base.engine.NovelEvent;
import com.tencent.mtt.external.novel.base.engine.NovelEventListener;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.start.ExampleHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J27: offline caches restart on Wi-Fi and on reconnect, and the integrity loop regains lost chapters. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRestartJobTest {
    @Test
    public void cachesRestartOnceAndAreChecked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is made the active network before the host starts, so the shelf data arriving at
        // sign-in finds Wi-Fi already up.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ExampleHost host = new ExampleHost();
        host.start();
        final List<Integer> lists = new ArrayList<Integer>();
        NovelDataManager.getInstance().addListener(new NovelEventListener() {
            public void onNovelEvent(NovelEvent e) {
                // Only type 7 events for book 1001 are kept. Their count is checked after each
                // stage.
                if (e.type == 7 && "1001".equals(e.bookId)) {
                    lists.add(e.type);
                }
            }
        });
        NovelOfflineManager offline = NovelOfflineManager.getInstance();
        // The cache entry for 1001 is set by hand to state 1 at serial 2; this is the partial
        // cache the sign-in should restart.
        offline.addCacheInfo("1001", 4, 0);
        BookCacheInfo cache = offline.getCacheInfo("1001");
        cache.state = 1;
        cache.curSerialId = 2;
        // Shelf data on Wi-Fi restarts the partial cache.
        host.act("login reader1");
        host.waitFor(() -> !lists.isEmpty() && cache.state == 3 && ZoneEngine.getInstance().getCachedContent("1001", 4) != null);
        // One event so far: the restart ran once and left serial 4's content cached.
        assertEquals(1, lists.size());
        assertEquals(3, cache.state);
        assertNotNull(ZoneEngine.getInstance().getCachedContent("1001", 4));
        // On reconnect a complete cache behind its book is requested once.
        cache.curSerialId = 3;
        // update stores the edited entry, now at serial 3.
        offline.update(cache);
        // Deleting 2.txt from the book's directory gives the integrity loop a lost chapter to
        // find.
        new File(new File(NovelDataManager.getInstance().getContext().storage.getBookDir(), "1001"), "2.txt").delete();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is sent twice, yet the event count goes from 1 to exactly 3. The repeated
        // reconnect therefore added no extra request.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.waitFor(() -> cache.curSerialId == 4 && ZoneEngine.getInstance().getCachedContent("1001", 2) != null && lists.size() >= 3);
        assertEquals(4, cache.curSerialId);
        // The integrity loop found and fetched the lost chapter 2.
        assertNotNull(ZoneEngine.getInstance().getCachedContent("1001", 2));
        assertEquals(3, lists.size());
        // What a restart loads back is the stored progress of the book.
        assertTrue(host.waitFor(() -> new NovelOfflineDbHelper().loadAll().stream()
                .anyMatch(c -> "1001".equals(c.bookId) && c.curSerialId == 4 && c.state == 3)));
    }
}
