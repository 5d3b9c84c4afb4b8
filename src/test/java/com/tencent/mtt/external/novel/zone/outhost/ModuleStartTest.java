/*
 * Robolectric tests for starting the novel module from ExampleHost and for how its container
 * routes novel URLs. The first test checks the NovelContext the module builds: fixed settings, the
 * engine singletons it hands out, and the shelf listing the signed-in user's books. The other
 * tests send "url" commands and check which page opens, what arguments it gets, and when the
 * container's history records the URL. They also check that a repeated URL or a store URL on
 * another host opens no new page.
 */
package com.tencent.mtt.external.novel.zone.outhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;
import com.tencent.mtt.external.novel.zone.engine.NovelManager;
import com.tencent.mtt.external.novel.zone.engine.NovelOfflineManager;
import com.tencent.mtt.external.novel.zone.engine.ZoneEngine;
import com.tencent.mtt.external.novel.zone.engine.NovelDbHelper;
import com.tencent.mtt.external.novel.zone.shelf.NovelContainer;
import com.tencent.mtt.external.novel.zone.shelf.NovelContentPage;
import com.tencent.mtt.external.novel.zone.shelf.NovelShelfPage;
import com.tencent.mtt.external.novel.zone.shelf.StorePage;
import com.tencent.mtt.start.ExampleHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J1, J2: the host starts the module; its container opens the pages that novel URLs name. */
@RunWith(RobolectricTestRunner.class)
public class ModuleStartTest {
    @Test
    public void shelfListsTheSignedInUsersBooks() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        assertTrue(host.currentPage() instanceof NovelShelfPage);
        NovelInterfaceImpl module = NovelInterfaceImpl.getInstance();
        NovelContext c = module.sContext;
        // The context is expected to carry app type 1, the event name "pubzone_event" and a limit
        // of 100 books.
        assertEquals(1, c.appType);
        assertEquals("pubzone_event", c.eventName);
        assertEquals(100, c.maxBookCount);
        assertTrue(c.dbHelper instanceof NovelDbHelper);
        assertSame(NovelDataManager.getInstance(), c.getDataManager());
        assertSame(NovelManager.getInstance(), c.getNovelManager());
        assertSame(NovelOfflineManager.getInstance(), c.getOfflineManager());
        assertSame(ZoneEngine.getInstance(), c.getBookEngine());
        // Comparing a getter with itself asserts that the book service and epub processor are made
        // once and then returned on every call.
        assertSame(c.getBookService(), c.getBookService());
        assertSame(c.getEpubProcessor(), c.getEpubProcessor());
        NovelBaseContainer container = module.getContainer(host.activity);
        // The container given to the host activity is not in native mode, unlike the one the outer
        // host's content activity uses.
        assertTrue(container instanceof NovelContainer && !container.isNativeMode());
        assertTrue(module.createActivityInterface() instanceof NovelZoneOutHost);
        host.act("login reader1");
        host.waitFor(() -> host.shownTexts().containsAll(Arrays.asList("The Lighthouse Keeper's Almanac", "Salt and Copper")));
        List<String> shown = host.shownTexts();
        assertTrue(shown.toString(), shown.contains("The Lighthouse Keeper's Almanac"));
        assertTrue(shown.toString(), shown.contains("Salt and Copper"));
    }

    @Test
    public void urlsOpenTheirPages() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.act("url qb://ext/cbnovel/shelf?ch=001349");
        NovelBaseContainer container = (NovelBaseContainer) ((NovelPageBase) host.currentPage()).getContainer();
        assertEquals("qb://ext/cbnovel/shelf?ch=001349", container.getUrl());
        // The URL reaches the container at once, but the history only records it later, so it is
        // checked absent first and then waited for.
        assertFalse(container.history.contains(container.getUrl()));
        host.waitFor(() -> container.history.contains(container.getUrl()));
        assertTrue(container.history.contains(container.getUrl()));

        // A book id that is not on the user's shelf leaves the shelf page in place and shows a
        // toast instead of a reading page.
        host.act("url qb://ext/cbnovel/content?book_id=internal_guide");
        host.waitFor(() -> "The book is not on your shelf".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.currentPage() instanceof NovelShelfPage);
        assertEquals("The book is not on your shelf", ShadowToast.getTextOfLatestToast());

        // The ch parameter is passed to the reading page as book_url_channel, and
        // book_get_novel_info is set. The waitFor also holds until the ReadRecordReporter has
        // logged its first line, whose start and end are checked.
        host.act("url qb://ext/cbnovel/content?book_id=1001&book_serial_num=4&ch=001349");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The First Lamp") && !ShadowLog.getLogsForTag("ReadRecordReporter").isEmpty());
        NovelContentPage page = (NovelContentPage) host.currentPage();
        assertTrue(page.getArgs().getBoolean("book_get_novel_info"));
        assertEquals("001349", page.getArgs().getString("book_url_channel"));
        assertTrue(host.shownTexts().toString(), host.shownTexts().contains("Chapter 1 The First Lamp"));
        String record = ShadowLog.getLogsForTag("ReadRecordReporter").get(0).msg;
        assertTrue(record, record.startsWith("read record book=1001 ") && record.endsWith(" icon=1208773"));

        // An ext/novel store URL is rewritten to the cbnovel store URL, with its url parameter
        // decoded from %3A and %2F.
        host.act("url qb://ext/novel/store?url=https%3A%2F%2Fnovel.example%2Fstore");
        assertTrue(host.currentPage() instanceof StorePage);
        assertEquals("qb://ext/cbnovel/store?url=https://novel.example/store",
                ((StorePage) host.currentPage()).getArgs().getString("book_url"));
    }

    @Test
    public void refusedAndRepeatedUrls() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        NovelBaseContainer container = (NovelBaseContainer) ((NovelPageBase) host.currentPage()).getContainer();
        host.act("url qb://ext/cbnovel/store?url=https%3A%2F%2Fnovel.example%2Fstore");
        NovelPageBase store = (NovelPageBase) host.currentPage();
        assertTrue(store instanceof StorePage);
        host.waitFor(() -> container.history.contains(container.getUrl()));
        // The history size is taken once the first store URL is recorded. After 1100 ms the same
        // URL again must neither replace the store page nor grow the history.
        int seen = container.history.size();
        host.act("url qb://ext/cbnovel/store?url=https%3A%2F%2Fnovel.example%2Fstore");
        host.settle(1100);
        assertSame(store, host.currentPage());
        assertEquals(seen, container.history.size());

        // A store URL that points at another host leads back to the shelf, with the container's
        // URL reset to the plain shelf URL.
        host.act("url qb://ext/cbnovel/store?url=https%3A%2F%2Fnovel.evil.test%2Fx");
        assertTrue(host.currentPage() instanceof NovelShelfPage);
        assertEquals("qb://ext/cbnovel/shelf", container.getUrl());
    }
}
