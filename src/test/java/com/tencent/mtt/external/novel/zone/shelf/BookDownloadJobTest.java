/*
 * Robolectric tests for the reading page's Download button, driven through ExampleHost. For a free
 * book, the confirmed dialog downloads every chapter and marks the book's cache info complete. A
 * second tap then only toasts, and so does a tap with the network off. For a paid book whose free
 * chapters are already stored, the tap only gives a toast and no cache info is created.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.zone.engine.NovelOfflineManager;
import com.tencent.mtt.external.novel.zone.engine.ZoneEngine;
import com.tencent.mtt.start.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J19: downloading a book from the reading page. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadJobTest {
    /** The confirmed dialog caches the whole free book; a second tap finds it complete; offline only a toast. */
    @Test
    public void downloadsTheFreeBookFromTheReadingPage() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.act("url qb://ext/cbnovel/content?book_id=1001&book_serial_id=1&book_serial_num=4");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The First Lamp"));
        host.act("tap Download");
        // Before anything downloads, the dialog gives the size estimate and warns that the phone
        // is not on Wi-Fi.
        host.waitFor(() -> host.shownTexts().toString().contains("needs about 20.0KB"));
        String shown = host.shownTexts().toString();
        assertTrue(shown, shown.contains("needs about 20.0KB") && shown.contains("not on Wi-Fi"));
        host.act("tap #100");
        // The download is waited for until the book's cache info reaches state 3. Then its current
        // serial id is 4, the last chapter of the book opened with book_serial_num=4, and chapters
        // 1 to 4 are all cached.
        host.waitFor(() -> NovelOfflineManager.getInstance().getCacheInfo("1001") != null
                && NovelOfflineManager.getInstance().getCacheInfo("1001").state == 3);
        BookCacheInfo cache = NovelOfflineManager.getInstance().getCacheInfo("1001");
        assertEquals(3, cache.state);
        assertEquals(4, cache.curSerialId);
        for (int s = 1; s <= 4; s++) {
            assertNotNull(ZoneEngine.getInstance().getCachedContent("1001", s));
        }
        host.act("tap Download");
        host.waitFor(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        // With the network off, the tap gives only the network toast.
        host.act("net off");
        host.act("tap Download");
        host.waitFor(() -> "Network unavailable, please check your connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Network unavailable, please check your connection", ShadowToast.getTextOfLatestToast());
    }

    /** A paid book whose free chapters are all stored gives the all-cached toast and starts no cache. */
    @Test
    public void paidBookWithItsFreeChaptersStoredIsAllCached() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.waitFor(() -> host.find("Salt and Copper") != null);
        host.act("tap Salt and Copper");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The Mine Town"));
        // Opening the next chapter stores chapter 2 of 2002, which, as the assertions show, is
        // enough for the free chapters to count as all stored.
        host.act("tap Next chapter");
        host.waitFor(() -> ZoneEngine.getInstance().getCachedContent("2002", 2) != null);
        assertNotNull(host.shownTexts().toString(), ZoneEngine.getInstance().getCachedContent("2002", 2));
        host.act("tap Download");
        host.waitFor(() -> "All chapters are already downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("All chapters are already downloaded", ShadowToast.getTextOfLatestToast());
        assertNull(NovelOfflineManager.getInstance().getCacheInfo("2002"));
    }
}
