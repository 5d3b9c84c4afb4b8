/*
 * Robolectric tests that play the host and call the novel module's entry points directly on the
 * NovelInterfaceImpl singleton, then check the pages, toasts, files, window bundles and bitmaps
 * that result. Each test starts its own ExampleHost and drives it with text commands such as
 * "login" and "url". It waits on the host until the module's asynchronous work shows up before it
 * calls into the module. Several checks read the shared singletons NovelManager, NovelDataManager
 * and NovelOfflineManager, and the storage in the module's context, to see what each call left
 * behind.
 */
package com.tencent.mtt.external.novel.zone.outhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import com.tencent.mtt.browser.frame.FrameManager;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;
import com.tencent.mtt.external.novel.zone.engine.NovelManager;
import com.tencent.mtt.external.novel.zone.engine.NovelOfflineManager;
import com.tencent.mtt.external.novel.zone.shelf.NovelContentListener;
import com.tencent.mtt.external.novel.zone.shelf.NovelContentPage;
import com.tencent.mtt.external.novel.zone.shelf.NovelShelfPage;
import com.tencent.mtt.external.reader.thirdcall.ThirdCallFileReaderActivity;
import com.tencent.mtt.start.ExampleHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.NovelServer;

/** J4-J6, J41-J44: the host's calls on the module. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostCallsTest {
    /**
     * Every test reaches the module through getInstance, so its calls act on the same context,
     * storage and window maps that the host's pages use.
     */
    private final NovelInterfaceImpl module = NovelInterfaceImpl.getInstance();

    /**
     * Creates any missing parent folders so that nested names such as "2002/1" work, and fills the
     * file with the byte 'a' so its length equals bytes. It returns the path, so write(books,
     * "2002/1", 10) leaves a 10-byte file at books/2002/1.
     */
    private static String write(File dir, String name, int bytes) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        byte[] text = new byte[bytes];
        Arrays.fill(text, (byte) 'a');
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text);
        }
        return f.getPath();
    }

    @Test
    public void localFilesAreCheckedAndOpened() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        File dir = host.activity.getCacheDir();
        String txt = write(dir, "a.txt", 50 * 1024);
        // checkLocalNovel is expected to answer 3 for a 200 KB text file, 2 for 100 KB and 50 KB
        // ones, and 0 for an empty file or a non-.txt file; the codes are only compared, never
        // interpreted here.
        assertEquals(3, module.checkLocalNovel(write(dir, "小说.txt", 200 * 1024)));
        assertEquals(2, module.checkLocalNovel(write(dir, "小说2.txt", 100 * 1024)));
        assertEquals(2, module.checkLocalNovel(txt));
        assertEquals(0, module.checkLocalNovel(write(dir, "empty.txt", 0)));
        assertEquals(0, module.checkLocalNovel(write(dir, "b.pdf", 1024)));

        // The shelf's container is taken before any open call so its URL can show whether an open
        // reloaded the shelf.
        NovelBaseContainer container = (NovelBaseContainer) ((NovelShelfPage) host.currentPage()).getContainer();
        // An empty file must be refused quietly: no toast, and the shelf keeps its plain URL with
        // no channel or timestamp.
        module.openLocalNovel(dir + "/empty.txt");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("qb://ext/cbnovel/shelf", container.getUrl());
        // Opening a.txt adds a book titled by the file name without ".txt" and reloads the shelf
        // with channel 001308 and a ts parameter.
        module.openLocalNovel(txt);
        assertEquals("\"a\" was added to the shelf", ShadowToast.getTextOfLatestToast());
        assertTrue(container.getUrl(), container.getUrl().startsWith("qb://ext/cbnovel/shelf?ch=001308&ts="));
        // Once the file is on the shelf, the same check answers 1 instead of 2.
        assertEquals(1, module.checkLocalNovel(txt));

        // With a ThirdCallFileReaderActivity set up, the next open of the same file is expected to
        // start an activity from that reader, with the intent checked below.
        ThirdCallFileReaderActivity reader = Robolectric.buildActivity(ThirdCallFileReaderActivity.class).setup().get();
        module.openLocalNovel(txt);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.tencent.QQBrowser.action.VIEW_IN_CURRENT", intent.getAction());
        assertTrue(intent.getDataString().contains("openBook=txt_"));
        assertFalse(intent.getBooleanExtra("internal_back", true));
        assertEquals(9, intent.getByteExtra("fromWhere", (byte) 0));
    }

    @Test
    public void shelfQuestionsAndTmpFiles() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.waitFor(() -> host.find("The Lighthouse Keeper's Almanac") != null);
        host.act("url qb://ext/cbnovel/content?book_id=1001&book_serial_num=4");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The First Lamp"));
        host.act("back");
        // Book 1001 was opened in the reading page and so counts as read; 2002 is on the shelf but
        // was never opened.
        assertTrue(module.getBookReaded("1001", 0));
        assertFalse(module.getBookReaded("2002", 0));

        // Resetting the flag first means the waitFor below can only pass once
        // requestNovelShelfData has loaded the shelf again.
        NovelDataManager.getInstance().shelfLoaded = false;
        module.requestNovelShelfData(0);
        host.waitFor(() -> NovelDataManager.getInstance().shelfLoaded);
        assertTrue(NovelDataManager.getInstance().shelfLoaded);

        // clearTmpFiles must drop the folder of 1001, which was only read and never downloaded. It
        // must keep 2002's files, whose cache info has state 3, and the "abc" folder, and it must
        // empty the temp folder.
        File books = module.sContext.storage.getBookDir();
        assertTrue(new File(books, "1001").isDirectory());
        write(books, "2002/1", 10);
        write(books, "abc/1", 10);
        write(module.sContext.storage.getTempDir(), "x", 10);
        NovelOfflineManager.getInstance().addCacheInfo("2002", 5, 0);
        NovelOfflineManager.getInstance().getCacheInfo("2002").state = 3; // downloaded
        module.clearTmpFiles();
        assertFalse(new File(books, "1001").exists());
        assertTrue(new File(books, "2002/1").exists());
        assertTrue(new File(books, "abc/1").exists());
        assertEquals(0, module.sContext.storage.getTempDir().list().length);
    }

    @Test
    public void contentActivityAndNovelWindows() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.waitFor(() -> host.find("The Lighthouse Keeper's Almanac") != null);
        // The current frame's window id is taken before the book opens, and every lookup below
        // uses this same id.
        int id = FrameManager.getInstance().getCurrentFrame().getWindowId();
        assertFalse(module.isNovelWindow(id));
        host.act("url qb://ext/cbnovel/content?book_id=1001&book_serial_num=4&book_title=Almanac");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The First Lamp"));
        ((NovelContentListener) host.currentPage()).saveContent(false);
        assertTrue(module.isNovelWindow(id));
        assertEquals("1001", module.getWindowToNovelID().get(id));
        assertEquals("The Lighthouse Keeper's Almanac", module.getWindowToNovelTitle().get(id));
        Bundle window = NovelManager.getInstance().windowBundles.get(id);
        // With no activity interface yet, switchToNovel fails, but it still marks the window's
        // bundle with book_content_from_multi.
        assertNull(module.getActivityInterface());
        assertFalse(module.switchToNovel(id));
        assertTrue(window.getBoolean("book_content_from_multi"));
        // cancelRecover must clear a set unexpected-shutdown flag in the window's bundle.
        window.putBoolean("book_unexpected_shutdown", true);
        module.cancelRecover();
        assertFalse(window.getBoolean("book_unexpected_shutdown"));

        // After initActivityInterface, the same switch succeeds. It opens a second, native-mode
        // reading page, so the chapter title is shown twice.
        NovelZoneOutHost out = (NovelZoneOutHost) module.initActivityInterface();
        assertFalse(out.isPageStatusOn());
        assertTrue(module.switchToNovel(id));
        // the content activity's reading page shows the chapter too
        host.waitFor(() -> Collections.frequency(host.shownTexts(), "Chapter 1 The First Lamp") == 2);
        assertTrue(out.novelContainer.isNativeMode());
        NovelContentPage page = (NovelContentPage) out.novelContainer.getCurrentPage();
        NovelServer.User user = NovelServer.getInstance().user("qb_reader1");
        // Read records are cleared so that the record for 1001 seen afterwards can only come from
        // the onStop report.
        user.readRecords.clear();
        out.onStop(true, host.activity);
        host.waitFor(() -> Integer.valueOf(1).equals(user.readRecords.get("1001")));
        assertEquals(Integer.valueOf(1), user.readRecords.get("1001"));

        // With the window bundles emptied, saveContent on the outer host is expected to rebuild
        // this window's entry with book id 1001 after page 26 is opened.
        NovelManager.getInstance().windowBundles.clear();
        out.novelContainer.openPage(26, new Bundle(), false);
        out.saveContent(false);
        assertEquals("1001", NovelManager.getInstance().windowBundles.get(id).getString("book_id"));
    }

    @Test
    public void windowSnapshots() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        int id = FrameManager.getInstance().getCurrentFrame().getWindowId();
        host.act("url qb://ext/cbnovel/content?book_id=1001&book_serial_num=4&book_title=Almanac");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The First Lamp"));
        ((NovelContentListener) host.currentPage()).saveContent(false);
        int width = host.activity.getResources().getDisplayMetrics().widthPixels;
        Rect rect = new Rect();
        // With a null bitmap, only the rect is filled: full screen width by the
        // novel_content_white_view_about_height dimension.
        module.getTitleBarSnapshot(null, rect, id);
        assertEquals(new Rect(0, 0, width, host.activity.getResources().getDimensionPixelSize(
                com.tencent.mtt.external.R.dimen.novel_content_white_view_about_height)), rect);
        // Each snapshot draws into a mutable copy of a blank 1080x150 bitmap. The title bar's copy
        // must end up holding at least one pixel in exactly the title_text_normal colour.
        Bitmap blank = Bitmap.createBitmap(1080, 150, Bitmap.Config.ARGB_8888);
        Bitmap title = blank.copy(Bitmap.Config.ARGB_8888, true);
        module.getTitleBarSnapshot(title, rect, id);
        assertFalse(title.sameAs(blank));
        // the bar's title text is drawn, in the title text colour
        int[] pixels = new int[1080 * 150];
        title.getPixels(pixels, 0, 1080, 0, 0, 1080, 150);
        int text = host.activity.getColor(com.tencent.mtt.external.R.color.title_text_normal);
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == text));
        Bitmap toolbar = blank.copy(Bitmap.Config.ARGB_8888, true);
        module.getToolbarSnapshot(toolbar, rect, id);
        assertFalse(toolbar.sameAs(blank));

        // No snapshot is cached before snapShotNovelWindow. Afterwards the cache holds an RGB_565
        // bitmap at screen width, whatever the 270x480 size passed in, and the passed bitmap is
        // drawn into as well.
        assertNull(NovelManager.getInstance().getNovelSnapShot(id, true, false));
        Bitmap shot = Bitmap.createBitmap(270, 480, Bitmap.Config.ARGB_8888);
        module.snapShotNovelWindow(id, shot, true, 270, 480);
        Bitmap cached = NovelManager.getInstance().getNovelSnapShot(id, true, false);
        assertEquals(Bitmap.Config.RGB_565, cached.getConfig());
        assertEquals(width, cached.getWidth());
        assertFalse(shot.sameAs(Bitmap.createBitmap(270, 480, Bitmap.Config.ARGB_8888)));
    }
}
