/*
 * Robolectric test that downloads book 1001 in full, deletes two chapter files and the catalog
 * from its folder, and then reopens the book from the shelf. The reading page is expected to
 * notice the loss and offer a download again or later. Confirming must bring the two chapters back
 * into the engine's cache and return the book's cache info to state 3.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.external.novel.zone.engine.NovelOfflineManager;
import com.tencent.mtt.external.novel.zone.engine.ZoneEngine;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.start.ExampleHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: the reading page checks a downloaded book and regains its lost chapters. */
@RunWith(RobolectricTestRunner.class)
public class CacheRegainJobTest {
    @Test
    public void lostChaptersAreFoundAndDownloadedAgain() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.waitFor(() -> host.find("The Lighthouse Keeper's Almanac") != null);
        host.act("tap The Lighthouse Keeper's Almanac");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The First Lamp"));
        host.act("tap Download");
        host.act("tap #100");
        host.waitFor(() -> NovelOfflineManager.getInstance().getCacheInfo("1001") != null
                && NovelOfflineManager.getInstance().getCacheInfo("1001").state == 3);
        // The book's chapters are stored in files named by serial number under the book folder, so
        // deleting 2.txt, 3.txt and the catalog loses chapters 2 and 3.
        File book = new File(NovelInterfaceImpl.getInstance().sContext.storage.getBookDir(), "1001");
        assertTrue(new File(book, "2.txt").delete() && new File(book, "3.txt").delete()
                && new File(book, "catalog").delete());
        host.act("back");
        host.settle(1500); // past the shelf's 1.5 s window for a repeated book tap
        host.act("tap The Lighthouse Keeper's Almanac");
        host.waitFor(() -> host.shownTexts().toString().contains("Some downloaded chapters are lost."));
        String shown = host.shownTexts().toString();
        assertTrue(shown, shown.contains("Some downloaded chapters are lost.") && shown.contains("Later"));
        // "Download again" must fetch both lost chapters, and the cache info must return to state
        // 3 before the waitFor passes.
        host.act("tap Download again");
        host.waitFor(() -> ZoneEngine.getInstance().getCachedContent("1001", 2) != null
                && ZoneEngine.getInstance().getCachedContent("1001", 3) != null
                && NovelOfflineManager.getInstance().getCacheInfo("1001").state == 3);
        assertNotNull(ZoneEngine.getInstance().getCachedContent("1001", 2));
        assertNotNull(ZoneEngine.getInstance().getCachedContent("1001", 3));
        assertEquals(3, NovelOfflineManager.getInstance().getCacheInfo("1001").state);
    }
}
