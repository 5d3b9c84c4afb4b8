/*
 * Drives the app through ExampleHost under Robolectric, scripting taps and waiting on shown texts.
 * It checks results through ZoneEngine's cached content and NovelOfflineManager's cache info. One
 * test follows a paid book from the reader's Download button through the prompt to a finished
 * cache. The other makes storage fail three ways and checks each toast and that nothing was
 * cached. Each test starts a fresh host and logs in before it acts.
 */
package com.tencent.mtt.external.novel.zone.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.start.ExampleHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** J26: caching a whole book for offline reading through the data manager. */
@RunWith(RobolectricTestRunner.class)
public class BookCacheJobTest {
    /** A paid book: its chapters are checked, the prompt offers the missing free one only, and confirm stores it. */
    @Test
    public void paidBookCachesOnlyTheChaptersItMayRead() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.waitFor(() -> host.find("Salt and Copper") != null);
        host.act("tap Salt and Copper");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The Mine Town"));
        // The first Download opens the prompt, and the second one below confirms it.
        host.act("tap Download");
        host.waitFor(() -> host.shownTexts().toString().contains("The book has 5 chapters; 1 will be downloaded."));
        String shown = host.shownTexts().toString();
        assertTrue(shown, shown.contains("The book has 5 chapters; 1 will be downloaded."));
        host.act("tap Download");
        ZoneEngine engine = ZoneEngine.getInstance();
        // Waits until chapter 2 is stored and the cache info exists with state 3. Checking state
        // before the info exists would fail on null.
        host.waitFor(() -> engine.getCachedContent("2002", 2) != null && NovelOfflineManager.getInstance().getCacheInfo("2002") != null
                && NovelOfflineManager.getInstance().getCacheInfo("2002").state == 3);
        assertNotNull(engine.getCachedContent("2002", 2));
        // Chapter 3 staying uncached shows that only the one chapter the prompt offered was
        // stored.
        assertNull(engine.getCachedContent("2002", 3));
        assertEquals(3, NovelOfflineManager.getInstance().getCacheInfo("2002").state);
    }

    /** No card, no cache folder or no space: the toast shows and no cache starts. */
    @Test
    public void storageFailuresStartNothing() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        // Opens the reader directly by URL at book 1001, serial 1, without going through the
        // shelf.
        host.act("url qb://ext/cbnovel/content?book_id=1001&book_serial_id=1&book_serial_num=4");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The First Lamp"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        download(host, "No storage card found");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cache = NovelInterfaceImpl.getInstance().sContext.storage.getCacheDir();
        // Swaps the cache folder for a plain file of the same name, so the folder cannot be used.
        // The delete below removes the file before the next case.
        assertTrue(cache.delete() && cache.createNewFile());
        download(host, "The cache folder is unavailable");
        assertTrue(cache.delete());
        // Registers one-block stats for "/", so the space check finds too little room.
        ShadowStatFs.registerStats("/", 1, 1, 1);
        download(host, "Not enough space for the book cache");
        // After all three failures, book 1001 has neither cache info nor a stored chapter.
        assertNull(NovelOfflineManager.getInstance().getCacheInfo("1001"));
        assertNull(ZoneEngine.getInstance().getCachedContent("1001", 2));
    }

    private static void download(ExampleHost host, String toast) throws Exception {
        host.act("tap Download");
        // Gives the prompt time to appear before the next tap.
        host.settle(300);
        host.act("tap #100");
        // ShadowToast exposes only the latest toast, so each case checks the most recent message.
        host.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
