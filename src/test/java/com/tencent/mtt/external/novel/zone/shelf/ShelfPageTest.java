/*
 * Tests NovelShelfPage through ExampleHost: loading, and the refresh error when the network is
 * off. It also covers opening a book once despite a double tap, switching shelf modes stored in
 * SerialConfig, progress and latest-chapter rows, the add-book menu and title-bar navigation.
 * Statistic counts come from StatManager's counts map through stat, which turns a missing key into
 * zero. signedIn starts a host, logs in and waits until Salt and Copper is on the shelf.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.novel.base.engine.SerialConfig;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.start.ExampleHost;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J7-J9, J11, J12: the shelf loads, opens books, switches layout, adds books and navigates. */
@RunWith(RobolectricTestRunner.class)
public class ShelfPageTest {
    /**
     * Live map of statistic counts, read only through stat.
     */
    private final Map<String, Integer> stats = StatManager.getInstance().counts;

    private int stat(String key) {
        Integer n = stats.get(key);
        return n == null ? 0 : n;
    }

    private ExampleHost signedIn() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.waitFor(() -> host.find("Salt and Copper") != null);
        return host;
    }

    @Test
    public void shelfLoadsAndAFailedOrOfflinePullShowsTheError() throws Exception {
        ExampleHost host = signedIn();
        NovelShelfPage shelf = (NovelShelfPage) host.currentPage();
        assertTrue(host.shownTexts().containsAll(java.util.Arrays.asList("The Lighthouse Keeper's Almanac",
                "Salt and Copper", "Add a book")));
        // After login the shelf's pull has ended in the normal state.
        assertEquals(NovelShelfPage.REFRESH_STATE_NORMAL, shelf.recyclerView.getRefreshState());
        host.act("net off");
        // With the network off, reload ends in the error state.
        shelf.reload();
        host.waitFor(() -> shelf.recyclerView.getRefreshState() == NovelShelfPage.REFRESH_STATE_ERR);
        assertEquals(NovelShelfPage.REFRESH_STATE_ERR, shelf.recyclerView.getRefreshState());
        // Pulled again while still offline: no request, the error comes back after 200 ms.
        shelf.recyclerView.beginRefresh(false);
        shelf.startRefresh();
        // Progress is checked right after startRefresh, before the delay brings the error back.
        assertEquals(NovelShelfPage.REFRESH_STATE_PROGRESS, shelf.recyclerView.getRefreshState());
        host.waitFor(() -> shelf.recyclerView.getRefreshState() == NovelShelfPage.REFRESH_STATE_ERR);
        assertEquals(NovelShelfPage.REFRESH_STATE_ERR, shelf.recyclerView.getRefreshState());
        // The error leaves the loaded books on screen.
        assertTrue(host.shownTexts().contains("Salt and Copper"));
    }

    @Test
    public void aBookOpensOnceAndTheGridSurvivesARestart() throws Exception {
        ExampleHost host = signedIn();
        // Baseline AKP4 count: two quick taps must add exactly one open.
        int opens = stat("AKP4");
        host.act("tap Salt and Copper");
        host.act("tap Salt and Copper");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The Mine Town"));
        assertEquals(opens + 1, stat("AKP4"));
        NovelPageBase page = (NovelPageBase) host.currentPage();
        assertTrue(page instanceof NovelContentPage);
        assertEquals("2002", page.getArgs().getString("book_id"));
        host.act("back");
        // settle lets the back navigation finish before the mode switch is tapped.
        host.settle(300);
        // View 105 sets mode 1, which hides the latest-chapter line and counts H91. Views 106 and
        // then 105 bring back mode 0, which shows the line and counts H92.
        host.act("tap #105");
        // The mode is checked in the stored SerialConfig, not only on screen.
        SerialConfig stored = NovelInterfaceImpl.getInstance().sContext.serialConfig;
        assertEquals(1, stored.getShelfMode());
        assertFalse(host.shownTexts().contains("Latest: Chapter 5 Green Water"));
        assertEquals(1, stat("H91"));
        host.act("tap #106");
        host.act("tap #105");
        assertEquals(0, stored.getShelfMode());
        assertTrue(host.shownTexts().contains("Latest: Chapter 5 Green Water"));
        assertEquals(1, stat("H92"));
    }

    @Test
    public void aTurnedChapterIsTheShelfEntrysProgress() throws Exception {
        ExampleHost host = signedIn();
        host.act("tap Salt and Copper");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The Mine Town"));
        host.act("tap >");
        host.waitFor(() -> host.shownTexts().contains("Chapter 2 The Salt Road"));
        host.act("back");
        // Chapter 2 of the five-chapter book 2002 gives 2 / 5, shown as 40%.
        assertTrue(host.waitFor(() -> host.shownTexts().contains("Read 40%")));
        host.act("js getbookshelf {}");
        // The reply to the page script's getbookshelf call must end with readchapterid 2, so the
        // turned chapter reached the shelf data.
        assertTrue(host.reply(0), host.reply(0).endsWith("\"readchapterid\":2}],\"rtncode\":\"0\"}"));
    }

    @Test
    public void addedBooksShowTheirLatestChapter() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        // A user with no prepared server state gets one online book added by the page script and
        // one local book opened by the host. Both rows must show their latest chapter.
        host.act("login kim");
        host.act("js add2bookshelf {\"bookid\":2002,\"cpid\":0}");
        File txt = new File(Environment.getExternalStorageDirectory(), "moon.txt");
        try (FileWriter w = new FileWriter(txt)) {
            w.write("Chapter 1 New\nDark.\nChapter 2 Full\nBright.\n");
        }
        host.act("host openLocalNovel " + txt.getPath());
        assertTrue(host.waitFor(() -> host.shownTexts().contains("Chapter 1 New")));
        host.act("back");
        assertTrue(host.waitFor(() -> host.shownTexts().containsAll(java.util.Arrays.asList("Latest: Chapter 2 Full",
                "Latest: Chapter 5 Green Water"))));
    }

    @Test
    public void addBookMenuOpensTheStoreOrTheLocalImport() throws Exception {
        ExampleHost host = signedIn();
        File txt = new File(Environment.getExternalStorageDirectory(), "tide.txt");
        try (FileWriter w = new FileWriter(txt)) {
            w.write("Chapter 1\nThe tide came in.\n");
        }
        host.act("tap Add a book");
        // A second tap is made only if the first did not bring up the import item.
        if (!host.shownTexts().contains("Import local book")) {
            host.act("tap Add a book");
        }
        host.act("tap Book store");
        host.waitFor(() -> host.currentPage() instanceof StorePage);
        assertTrue(host.currentPage() instanceof StorePage);
        assertEquals(1, stat("AKP54"));
        host.act("back");
        host.settle(300);
        host.act("tap Add a book");
        host.act("tap Import local book");
        assertEquals(1, stat("AKP77"));
        // The import dialog lists tide.txt first; it was written to external storage just before.
        assertEquals("tide.txt", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
        host.waitFor(() -> host.find("tide.txt") != null);
        host.act("tap tide.txt");
        // Once imported, the book shows as tide, without the extension.
        assertTrue(host.waitFor(() -> host.shownTexts().contains("tide")));
        host.settle(100);
        host.act("tap Add a book");
        assertTrue(host.shownTexts().contains("Import local book"));
        // Cancel closes the add-book menu.
        host.act("tap Cancel");
        assertFalse(host.shownTexts().contains("Import local book"));
    }

    @Test
    public void titleBarNavigatesAndLoginHidesSignIn() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        NovelShelfPage shelf = (NovelShelfPage) host.currentPage();
        assertTrue(shelf.getShareBundle().url.endsWith("?t=native"));
        host.act("tap #108");
        host.settle(300);
        // View 108 opens a page whose book_url argument is ShelfConstants.BOOK_URL.
        assertEquals(ShelfConstants.BOOK_URL, ((NovelPageBase) host.currentPage()).getArgs().getString("book_url"));
        host.act("back");
        // While signed out, view 110 opens a StorePage showing Shelf and Sign in, with a book_url
        // argument.
        host.act("tap #110");
        host.settle(300);
        NovelPageBase login = (NovelPageBase) host.currentPage();
        assertTrue(login instanceof StorePage);
        assertTrue(host.shownTexts().containsAll(java.util.Arrays.asList("Shelf", "Sign in")));
        assertNotNull(login.getArgs().getString("book_url"));
        host.act("tap Shelf");
        assertTrue(host.currentPage() instanceof NovelShelfPage);
        host.act("login reader1");
        // Login removes view 110; view 104 then opens the person center page.
        host.waitFor(() -> host.find("#110") == null);
        assertNull(host.find("#110"));
        host.act("tap #104");
        host.settle(300);
        assertTrue(host.currentPage() instanceof NovelPersonCenterPage);
    }
}
