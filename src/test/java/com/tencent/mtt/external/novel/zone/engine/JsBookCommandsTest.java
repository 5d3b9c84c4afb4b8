/*
 * Checks the bridge commands that open books, cache them and move between the module's pages, each
 * test on a fresh ExampleHost. The openbook test spaces its calls with settle around a 2-second
 * window in which a repeated openbook is ignored. It then reads the opened page's argument Bundle
 * to see which call was applied. The offline test uses NovelOfflineManager's cache entry and the
 * shelf's percentage to tell a free book that gets cached from a paid one that gets a prompt.
 */
package com.tencent.mtt.external.novel.zone.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.novel.base.page.NovelQuanPage;
import com.tencent.mtt.external.novel.zone.shelf.ChapterListPage;
import com.tencent.mtt.external.novel.zone.shelf.NovelShelfPage;
import com.tencent.mtt.external.novel.zone.shelf.StorePage;
import com.tencent.mtt.start.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J26, J35, J37: a web page opens a book, caches it and navigates the module. */
@RunWith(RobolectricTestRunner.class)
public class JsBookCommandsTest {
    @Test
    public void openbookOpensTheShelfPositionOnceIn2Seconds() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.waitFor(() -> host.shownTexts().contains("Salt and Copper"));
        // Book 1001 opens at chapter 1. The Next chapter tap and back that follow leave its shelf
        // position at chapter 2.
        host.act("js openbook {\"bookid\":\"1001\",\"serialid\":0,\"cpid\":0,\"serialnum\":\"4\"}");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The First Lamp"));
        host.act("tap Next chapter");
        host.act("back");
        host.settle(1500); // past the 2 s window of the first openbook
        host.act("js openbook {\"bookid\":\"1001\",\"serialid\":0,\"cpid\":0,\"serialnum\":\"100\",\"paytype\":1}");
        // This openbook for 2002 comes within 2 s of the one for 1001 just above, so it is
        // dropped. The page that opens is book 1001 at its shelf position, chapter 2. Its
        // arguments carry serial number 100, pay type 1 and Book store as the source.
        host.act("js openbook {\"bookid\":\"2002\",\"serialid\":0,\"cpid\":0,\"serialnum\":\"5\",\"paytype\":1}");
        host.waitFor(() -> host.shownTexts().contains("Chapter 2 The Almanac"));
        Bundle args = ((NovelPageBase) host.currentPage()).getArgs();
        assertEquals("1001", args.getString("book_id"));
        assertEquals(100, args.getInt("book_serial_num"));
        assertEquals(1, args.getInt("book_pay_type"));
        assertEquals("Book store", args.getString("book_from_where"));
        assertTrue(host.shownTexts().toString(), host.shownTexts().contains("Chapter 2 The Almanac"));
        host.settle(2000); // past the 2 s window of the last openbook
        // An empty bookid is refused with a toast and no page opens.
        host.act("js openbook {\"bookid\":\"\",\"serialid\":0,\"cpid\":0,\"serialnum\":\"100\"}");
        assertEquals("The book id is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationCommandsOpenPagesAndTheBrowser() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("js chapterlist {\"bookid\":\"1001\"}");
        assertTrue(host.currentPage() instanceof ChapterListPage);
        host.act("js openbookshelf {}");
        assertTrue(host.currentPage() instanceof NovelShelfPage);
        host.act("js gotopage {\"page\":\"catalog\",\"url\":\"/x\"}");
        assertEquals("https://api.example/x", ((StorePage) host.currentPage()).getUrl());
        // openurlbybrowser leaves the module, so no page is current. Back then returns to the
        // store page.
        host.act("js openurlbybrowser {\"url\":\"https://novel.example/other\"}");
        assertNull(host.currentPage());
        host.act("back");
        assertTrue(host.currentPage() instanceof StorePage);
        // The store page's own bridge opens the forum page in its container.
        host.act("js gotopage {\"url\":\"https://novel.example/forum\",\"page\":\"forums\",\"bartitle\":\"T\"}");
        assertTrue(host.currentPage() instanceof NovelQuanPage);
        assertEquals("https://novel.example/forum", ((NovelQuanPage) host.currentPage()).getUrl());
        // The bartitle from the call appears among the shown texts.
        assertTrue(host.shownTexts().toString(), host.shownTexts().contains("T"));
    }

    @Test
    public void storeOfflinebookCachesTheFreeBookAndPromptsForThePaidOne() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.act("url qb://ext/cbnovel/store");
        // Book 1001 is free, so its cache entry reaches state 3. The shelf then shows 100% for it.
        host.act("js offlinebook {\"bookid\":1001,\"booktitle\":\"x\",\"serialnum\":4,\"cpid\":0}");
        NovelOfflineManager offline = NovelOfflineManager.getInstance();
        assertTrue(host.waitFor(() -> offline.getCacheInfo("1001") != null && offline.getCacheInfo("1001").state == 3));
        host.act("back");
        assertTrue(host.waitFor(() -> host.shownTexts().contains("100%")));
        host.act("tap Book store");
        // Book 2002 has to be paid for, so instead of caching it the store shows a prompt: 5
        // chapters in all, 2 of which will be downloaded.
        host.act("js offlinebook {\"bookid\":2002,\"booktitle\":\"x\",\"serialnum\":5,\"cpid\":0}");
        assertTrue(host.waitFor(() -> host.shownTexts().toString().contains("The book has 5 chapters; 2 will be downloaded.")));
        // Back cancels the prompt: its cancel listener takes it off the page.
        host.act("back");
        assertTrue(host.waitFor(() -> !host.shownTexts().toString().contains("2 will be downloaded.")));
    }
}
