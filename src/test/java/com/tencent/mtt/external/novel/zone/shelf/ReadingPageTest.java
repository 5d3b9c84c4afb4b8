/*
 * Exercises NovelContentPage end to end through ExampleHost: chapters come from the stub server or
 * end in an error view, and books opened by URL get their info. It also covers chapter turns,
 * revising stale stored copies, tips rows, mobile-data prefetch, the subscribe menu and local TXT
 * books split into chapters. The open helper signs in, loads a content URL and waits for the
 * chapter title, so most tests start from a shown chapter. Server state is changed through
 * NovelServer and NovelEndpoints before the host acts, and asynchronous results are awaited with
 * waitFor.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.os.Environment;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.frame.FrameManager;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.start.ExampleHost;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.NovelEndpoints;
import stubserver.NovelServer;

/** J16, J17, J21, J22, J23: reading a chapter, turning chapters, tips, the subscribe menu and a local TXT book. */
@RunWith(RobolectricTestRunner.class)
public class ReadingPageTest {
    /**
     * Prefix of the host's url command; callers append the book id and the rest of the query
     * string.
     */
    static final String URL = "url qb://ext/cbnovel/content?book_id=";

    /**
     * Waits for any shown text containing "Chapter " plus the serial id, so titles must start that
     * way. The boolean from waitFor is ignored here, so a chapter that never appears is caught
     * only by the caller's own assertions.
     */
    ExampleHost open(String book, int serial, int num) throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.act(URL + book + "&book_serial_id=" + serial + "&book_serial_num=" + num);
        host.waitFor(() -> host.shownTexts().toString().contains("Chapter " + serial));
        return host;
    }

    /**
     * Writes the text to a file of that name directly under external storage, replacing any
     * existing content. The try-with-resources closes the writer, so the text is on disk before
     * the importer or host reads it.
     */
    static File storageFile(String name, String text) throws Exception {
        File txt = new File(Environment.getExternalStorageDirectory(), name);
        try (FileWriter w = new FileWriter(txt)) {
            w.write(text);
        }
        return txt;
    }

    @Test
    public void chapterFromServerOrErrorView() throws Exception {
        // Chapter 2 of the four-chapter book 1001 is open when this returns.
        ExampleHost host = open("1001", 2, 4);
        assertTrue(host.shownTexts().contains("Chapter 2 The Almanac"));
        NovelContentPage page = (NovelContentPage) host.currentPage();
        // The same chapter at the same place again is refused: the reader gets action 50 and shows the chapter it holds.
        page.initReaderAndNovelData();
        // settle gives the refused reload time to act before checking that both the title and the
        // body text are still shown.
        host.settle(300);
        assertTrue(host.shownTexts().contains("Chapter 2 The Almanac"));
        assertTrue(host.shownTexts().toString().contains("keeper's room"));
        // The offline-loading overlay shown twice covers the reader but leaves it on the page.
        page.onOfflineLoaingViewState("1001", true);
        page.onOfflineLoaingViewState("1001", true);
        // Two true calls are followed by a single false, and the chapter must still be shown
        // afterwards.
        page.onOfflineLoaingViewState("1001", false);
        assertTrue(host.shownTexts().contains("Chapter 2 The Almanac"));
        // A book the server does not know: the error view with the server's code.
        host.act(URL + "7777&book_serial_id=1&book_serial_num=3");
        host.waitFor(() -> host.shownTexts().contains(ResourceUtils.getString(StringRes.READER_LOAD_FAILED)));
        // The page reports state 2 while the error view is up.
        assertEquals(2, ((NovelContentPage) host.currentPage()).mPageState);
        assertTrue(host.shownTexts().contains(ResourceUtils.getString(StringRes.READER_LOAD_FAILED)));
        // It covers the reading area: no text of the book before shows through.
        assertEquals(PixelFormat.OPAQUE, ((NovelContentPage) host.currentPage()).mErrorView.getBackground().getOpacity());
    }

    @Test
    public void bookOpenedByUrlGetsItsInfo() throws Exception {
        ExampleHost host = open("2002", 1, 5);
        NovelContentPage page = (NovelContentPage) host.currentPage();
        assertTrue(host.waitFor(() -> page.mBookInfo.copyRightCpId == 1));
        assertEquals("Salt and Copper", page.mBookInfo.bookName);
        assertEquals(1, page.mBookInfo.payType);
        // No source-site tip is shown for this book.
        assertFalse(host.shownTexts().contains(ResourceUtils.getString(StringRes.SOURCE_SITE_TITLE)));
        // saveContent(false) records the book's title in NovelInterfaceImpl's map under the
        // current frame's window id.
        page.saveContent(false);
        int id = FrameManager.getInstance().getCurrentFrame().getWindowId();
        assertEquals("Salt and Copper", NovelInterfaceImpl.getInstance().getWindowToNovelTitle().get(id));
        // The paid-book path: only the chapters he may read and lacks (free chapter 2) are offered.
        host.act("tap " + ResourceUtils.getString(StringRes.DOWNLOAD));
        // The expected offer is the dialog's chapters string filled with 5 and then 1.
        String offer = String.format(ResourceUtils.getString(StringRes.novel_offline_dialog_chapters), 5, 1);
        assertTrue(host.waitFor(() -> host.shownTexts().toString().contains(offer)));
    }

    @Test
    public void shelfBookOpenedByUrlAndSavedKeepsItsShelfValues() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        // Waiting for the shelf row's "4 chapters" ensures the shelf has loaded before the URL
        // opens the same book.
        host.waitFor(() -> host.shownTexts().contains("4 chapters"));
        host.act(URL + "1001&book_serial_id=2&book_serial_num=4");
        // the book info answer has come
        assertTrue(host.waitFor(() -> host.currentPage() instanceof NovelContentPage
                && "The Lighthouse Keeper's Almanac".equals(((NovelContentPage) host.currentPage()).mBookInfo.bookName)));
        ((NovelContentPage) host.currentPage()).saveContent(false);
        // the finished book's row still shows its chapter count
        assertEquals(1, NovelDataManager.getInstance().findShelfBookById("1001", 2, 0).isFinish);
    }

    @Test
    public void turnChaptersAndReviseAnOldCopy() throws Exception {
        ExampleHost host = open("1001", 2, 4);
        host.act("tap >");
        // The > tap turns chapter 2 into chapter 3.
        host.waitFor(() -> host.shownTexts().contains("Chapter 3 Fog"));
        NovelContentPage page = (NovelContentPage) host.currentPage();
        assertEquals(3, page.mBookInfo.getCurrentSerialId());
        assertTrue(host.shownTexts().contains("Chapter 3 Fog"));
        host.act("tap Chapter 3 Fog");
        // Tapping the title shows 3/4, the current chapter over the book's four chapters.
        assertTrue(host.shownTexts().contains("3/4"));
        // Chapter 3's stored copy is a day old and the server has a newer text: turning back to 2 revises 3.
        File copy = new File(new File(NovelInterfaceImpl.getInstance().sContext.storage.getBookDir(), "1001"), "3.txt");
        // Backdating the file by 25 hours makes it more than a day old. The server's third chapter
        // entry (index 2) then gets version 9 and new text.
        assertTrue(copy.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
        JSONObject fog = NovelEndpoints.books().get("1001").getJSONArray("chapters").getJSONObject(2);
        fog.put("version", 9).put("text", "The fog lifted.");
        // Turning back to chapter 2 is the step that revises chapter 3, so the next forward turn
        // shows the server's new text instead of the stored one.
        host.act("tap <");
        host.waitFor(() -> page.mBookInfo.getCurrentSerialId() == 2);
        assertEquals(2, page.mBookInfo.getCurrentSerialId());
        host.act("tap >");
        host.waitFor(() -> host.shownTexts().contains("The fog lifted."));
        assertTrue(host.shownTexts().contains("The fog lifted."));
    }

    @Test
    public void tipsReloadNextAndSourceSite() throws Exception {
        ExampleHost host = open("1001", 1, 4);
        // The Next chapter tip turns chapter 1 into chapter 2.
        host.act("tap Next chapter");
        host.waitFor(() -> host.shownTexts().contains("Chapter 2 The Almanac"));
        assertTrue(host.shownTexts().contains("Chapter 2 The Almanac"));
        host.act("tap " + ResourceUtils.getString(StringRes.SOURCE_SITE_TITLE));
        assertTrue(host.shownTexts().contains("https://lighthouse.example/books/1001/2"));
        // View 100 hides the source address that the source-site tip showed.
        host.act("tap #100");
        assertFalse(host.shownTexts().contains("https://lighthouse.example/books/1001/2"));
    }

    @Test
    public void mobileDataPrefetchesTheNextChapters() throws Exception {
        ExampleHost host = open("1001", 1, 4);
        // Starting at chapter 1 of book 1001, a turn on mobile data is expected to write chapter
        // 4's file.
        assertTrue(turnOnMobileDataPrefetches(host, "1001", 4));
    }

    /** On mobile data, a turn to the next chapter fetches the book's chapter serialId ahead. */
    static boolean turnOnMobileDataPrefetches(ExampleHost host, String bookId, int serialId) throws Exception {
        // Mobile data is switched on before the turn, so the turn itself triggers the fetch. The
        // result is whether a file named by the serial id plus .txt appears in the book's storage
        // directory.
        host.act("net mobile");
        host.act("tap >");
        File dir = new File(NovelInterfaceImpl.getInstance().sContext.storage.getBookDir(), bookId);
        return host.waitFor(() -> new File(dir, serialId + ".txt").exists());
    }

    @Test
    public void paidBookFromTheShelfPrefetchesTheChapterItsEntryMayRead() throws Exception {
        // Server state is set before login, so the shelf that loads already lists 2002, with
        // chapter 3 bought.
        NovelServer.User user = NovelServer.getInstance().user("qb_reader8");
        user.shelf.add("2002");
        user.purchases.put("2002", new HashSet<Integer>(Arrays.asList(3)));
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader8");
        host.waitFor(() -> host.shownTexts().contains("Salt and Copper"));
        host.act("tap Salt and Copper");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The Mine Town"));
        // he bought chapter 3 of the paid book (1 and 2 are free), so a turn to 2 fetches 3
        assertTrue(turnOnMobileDataPrefetches(host, "2002", 3));
    }

    @Test
    public void paidBookOpenedByUrlPrefetchesTheChapterItsBookInfoMayRead() throws Exception {
        // Only the purchase is set, with no shelf entry, so what may be fetched ahead comes from
        // the book info loaded for the URL.
        NovelServer.getInstance().user("qb_reader9").purchases.put("2002", new HashSet<Integer>(Arrays.asList(3)));
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader9");
        host.act(URL + "2002&book_serial_id=1&book_serial_num=5");
        // the book info answer has come
        host.waitFor(() -> host.currentPage() instanceof NovelContentPage
                && ((NovelContentPage) host.currentPage()).mBookInfo.copyRightCpId == 1
                && host.shownTexts().contains("Chapter 1 The Mine Town"));
        // he bought chapter 3 of the paid book (1 and 2 are free), so a turn to 2 fetches 3
        assertTrue(turnOnMobileDataPrefetches(host, "2002", 3));
    }

    @Test
    public void subscribeMenuOpensTheNewItem() throws Exception {
        ExampleHost host = open("1001", 1, 4);
        host.act("tap Chapter 1 The First Lamp");
        // the dot comes with the book's subscribe items from the server
        host.waitFor(() -> host.shownTexts().contains("More \u25CF"));
        assertTrue(host.shownTexts().toString(), host.shownTexts().contains("More \u25CF"));
        host.act("tap More \u25CF");
        host.act("tap Keeper's notes");
        host.waitFor(() -> host.currentPage() instanceof StorePage);
        assertTrue(host.currentPage() instanceof StorePage);
        // After returning, the label is exactly "More", without the dot.
        host.act("back");
        host.waitFor(() -> host.shownTexts().contains("More"));
        assertTrue(host.shownTexts().contains("More"));
    }

    @Test
    public void localTxtBookIsSplitOrShowsTheParserError() throws Exception {
        // Three "Chapter N" headings, which the page is expected to split into three serials.
        File txt = File.createTempFile("book", ".txt");
        try (FileWriter w = new FileWriter(txt)) {
            w.write("Chapter 1 Start\nFirst part.\nChapter 2 Middle\nSecond part.\nChapter 3 End\nThird part.\n");
        }
        // The file type, title and local path ride in the book-id argument as extra query
        // parameters. A chapter count of 0 is passed, and the page is expected to report 3 after
        // splitting.
        ExampleHost host = open("txt_1&book_file_type=1&book_title=book&book_local_file_path=" + txt.getPath(), 1, 0);
        assertTrue(host.shownTexts().contains("Chapter 1 Start"));
        NovelContentPage page = (NovelContentPage) host.currentPage();
        assertEquals(3, page.mBookInfo.serialNum);
        // Items 72, 102 and 103 must all be disabled for a local book.
        assertFalse(page.isItemEnabled(72) || page.isItemEnabled(102) || page.isItemEnabled(103));
        assertFalse(host.shownTexts().contains(ResourceUtils.getString(StringRes.SOURCE_SITE_TITLE)));
        host.act("tap >");
        host.waitFor(() -> host.shownTexts().contains("Chapter 2 Middle"));
        assertTrue(host.shownTexts().contains("Chapter 2 Middle"));
        // An online book then opened in the same reading page gets its own tips row, with its source site.
        host.act(URL + "1001&book_serial_id=1&book_serial_num=4");
        assertTrue(host.waitFor(() -> host.shownTexts().contains("Chapter 1 The First Lamp")));
        assertTrue(host.shownTexts().contains(ResourceUtils.getString(StringRes.SOURCE_SITE_TITLE)));
        // A local path that does not exist ends in the load-failed view.
        host.act(URL + "txt_2&book_file_type=1&book_title=gone&book_local_file_path=/nowhere/gone.txt");
        host.waitFor(() -> host.shownTexts().contains(ResourceUtils.getString(StringRes.READER_LOAD_FAILED)));
        assertTrue(host.shownTexts().contains(ResourceUtils.getString(StringRes.READER_LOAD_FAILED)));
    }

    @Test
    public void localBookOnTheShelfOpensWithItsTextFromItsRowAndFromTheHost() throws Exception {
        // Imported through the local importer, the book appears on the shelf under its name
        // without the extension.
        File txt = storageFile("harbour.txt", "Chapter 1 Quay\nBoats at rest.\nChapter 2 Reef\nRocks ahead.\n");
        ExampleHost host = new ExampleHost();
        host.start();
        NovelInterfaceImpl.getInstance().sContext.getLocalImporter().importLocalBook(txt.getPath());
        assertTrue(host.waitFor(() -> host.find("harbour") != null));
        host.act("tap harbour");
        assertTrue(host.waitFor(() -> host.shownTexts().toString().contains("Boats at rest.")));
        host.act("tap >");
        assertTrue(host.waitFor(() -> host.shownTexts().toString().contains("Rocks ahead.")));
        // Opened again at its saved chapter (the second, shown last): it shows that chapter's text.
        host.act("back");
        // The host command reopens the same file at its saved second chapter.
        host.act("host openLocalNovel " + txt.getPath());
        assertTrue(host.waitFor(() -> host.shownTexts().toString().contains("Rocks ahead.")));
    }

    @Test
    public void localBookWhoseFileIsGoneShowsTheErrorViewAndTheNextBookOpens() throws Exception {
        File txt = storageFile("orchard.txt", "Chapter 1 Trees\nApples.\n");
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        NovelInterfaceImpl.getInstance().sContext.getLocalImporter().importLocalBook(txt.getPath());
        assertTrue(host.waitFor(() -> host.find("orchard") != null && host.find("Salt and Copper") != null));
        // Deleting the file after import but before the tap makes the open fail.
        assertTrue(txt.delete());
        host.act("tap orchard");
        assertTrue(host.waitFor(() -> host.shownTexts().contains(ResourceUtils.getString(StringRes.READER_LOAD_FAILED))));
        host.act("back");
        host.settle(1500); // past the shelf's 1.5 s window for a repeated book tap
        host.act("tap Salt and Copper");
        assertTrue(host.waitFor(() -> host.shownTexts().contains("Chapter 1 The Mine Town")));
    }

    @Test
    public void localBookOpenedAfterAnotherShowsTheChapterTitlesOfItsFile() throws Exception {
        // Chinese chapter headings. Opened after an online book, the page must show titles parsed
        // from this file, not from the book before.
        File txt = storageFile("small.txt", "第一章 灯塔\n海上有一座灯塔。\n第二章 雾\n雾很大。\n");
        ExampleHost host = open("2002", 1, 5);
        host.act("back");
        host.act("host openLocalNovel " + txt.getPath());
        assertTrue(host.waitFor(() -> host.shownTexts().contains("第一章 灯塔")));
    }
}
