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
        host.settle(1000);
        host.act("tap Download");
        host.settle(300);
        String shown = host.shownTexts().toString();
        assertTrue(shown, shown.contains("needs about 20.0KB") && shown.contains("not on Wi-Fi"));
        host.act("tap #100");
        host.settle(2000);
        BookCacheInfo cache = NovelOfflineManager.getInstance().getCacheInfo("1001");
        assertEquals(3, cache.state);
        assertEquals(4, cache.curSerialId);
        for (int s = 1; s <= 4; s++) {
            assertNotNull(ZoneEngine.getInstance().getCachedContent("1001", s));
        }
        host.act("tap Download");
        host.settle(1000);
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        host.act("net off");
        host.act("tap Download");
        host.settle(300);
        assertEquals("Network unavailable, please check your connection", ShadowToast.getTextOfLatestToast());
    }

    /** A paid book whose free chapters are all stored gives the all-cached toast and starts no cache. */
    @Test
    public void paidBookWithItsFreeChaptersStoredIsAllCached() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.settle(1000);
        host.act("tap Salt and Copper");
        host.settle(1000);
        host.act("tap Next chapter");
        host.settle(1000);
        assertNotNull(host.shownTexts().toString(), ZoneEngine.getInstance().getCachedContent("2002", 2));
        host.act("tap Download");
        host.settle(1500);
        assertEquals("All chapters are already downloaded", ShadowToast.getTextOfLatestToast());
        assertNull(NovelOfflineManager.getInstance().getCacheInfo("2002"));
    }
}
