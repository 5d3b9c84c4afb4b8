/*
 * Robolectric tests for the pages opened from the reading page's tool bar: the chapter list, the
 * book's store page, the main settings and the reader background. Most tests open book 1001, tap
 * the chapter title to show the bars and then tap a tool. They check the page that opens, the
 * texts it shows and the values written to the module's settings. One test counts book info events
 * from NovelDataManager so that it taps a chapter only after both the reading page's and the
 * list's answers have arrived.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.novel.base.engine.NovelEvent;
import com.tencent.mtt.external.novel.base.engine.NovelEventListener;
import com.tencent.mtt.external.novel.base.page.NovelReaderBgPage;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.start.ExampleHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24, J25: the chapter list and the reader settings page, opened from the reading page's tool bar. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListAndSettingsTest {
    /**
     * Opens book 1001 at chapter 1, taps the chapter text so the tool bars appear, taps the named
     * tool and waits 500 ms. It returns the host, now on the tool's page.
     */
    ExampleHost openBars(String tool) throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.act("url qb://ext/cbnovel/content?book_id=1001&book_serial_id=1&book_serial_num=4");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The First Lamp"));
        host.act("tap Chapter 1 The First Lamp");
        host.act("tap " + tool);
        host.settle(500);
        return host;
    }

    @Test
    public void chapterListSortsAndOpensAChapter() throws Exception {
        ExampleHost host = openBars("Contents");
        assertTrue(host.currentPage() instanceof ChapterListPage);
        List<String> shown = host.shownTexts();
        assertTrue(shown.indexOf("Chapter 1 The First Lamp") < shown.indexOf("Chapter 4 Morning"));
        // The list first shows chapter 1 above chapter 4. Tapping the chapter_sort_ascend label
        // stores sort order 1 and puts chapter 4 above chapter 1.
        host.act("tap " + ResourceUtils.getString(StringRes.chapter_sort_ascend));
        host.settle(300);
        assertEquals(1, NovelInterfaceImpl.getInstance().sContext.settings.getChapterSortOrder());
        shown = host.shownTexts();
        assertTrue(shown.indexOf("Chapter 1 The First Lamp") > shown.indexOf("Chapter 4 Morning"));
        host.act("tap Chapter 3 Fog");
        host.waitFor(() -> host.currentPage() instanceof NovelContentPage && host.shownTexts().contains("Chapter 3 Fog"));
        // The tapped entry opens the reading page at serial id 3.
        assertEquals(3, ((NovelContentPage) host.currentPage()).mBookInfo.getCurrentSerialId());
        assertTrue(host.shownTexts().contains("Chapter 3 Fog"));
    }

    @Test
    public void paidChapterOpenedFromTheListOffersItsPurchase() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        // Events of type 11 for book 2002 are counted: the reading page's book info answer makes
        // one, and the chapter list's own answer makes the second.
        List<NovelEvent> infos = new ArrayList<NovelEvent>();
        NovelDataManager.getInstance().addListener(new NovelEventListener() {
            public void onNovelEvent(NovelEvent e) {
                if (e.type == 11 && "2002".equals(e.bookId)) {
                    infos.add(e);
                }
            }
        });
        host.act("login erin");
        host.act("url qb://ext/cbnovel/content?book_id=2002&book_serial_id=1&book_serial_num=5");
        host.waitFor(() -> infos.size() == 1 && host.shownTexts().contains("Chapter 1 The Mine Town"));
        host.act("tap Chapter 1 The Mine Town");
        host.act("tap Contents");
        // the list's own book info answer has come too
        host.waitFor(() -> infos.size() == 2 && host.shownTexts().contains("Chapter 3 The Toll Bridge"));
        host.act("tap Chapter 3 The Toll Bridge");
        // A paid chapter opened from the list offers "Buy this chapter" and does not show the
        // source site title.
        assertTrue(host.waitFor(() -> host.shownTexts().contains("Buy this chapter")));
        assertFalse(host.shownTexts().contains(ResourceUtils.getString(StringRes.SOURCE_SITE_TITLE)));
    }

    @Test
    public void bookButtonOpensTheBooksStorePage() throws Exception {
        ExampleHost host = openBars("Contents");
        host.act("tap Book");
        assertTrue(host.waitFor(() -> host.currentPage() instanceof StorePage));
        // The store page's URL is the url handler's entry 6 followed by the book id.
        assertEquals(NovelInterfaceImpl.getInstance().sContext.urlHandler.getUrl(6) + "1001",
                ((StorePage) host.currentPage()).getArgs().getString("book_url"));
    }

    @Test
    public void settingsAndReaderBackgroundShowTheLastBookRead() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.act("url qb://ext/cbnovel/content?book_id=1001&book_serial_id=1&book_serial_num=4");
        String title = "The Lighthouse Keeper's Almanac";
        assertTrue(host.waitFor(() -> host.currentPage() instanceof NovelContentPage
                && title.equals(((NovelContentPage) host.currentPage()).mBookInfo.bookName)
                && host.shownTexts().contains("Chapter 1 The First Lamp")));
        host.act("tap Chapter 1 The First Lamp");
        host.act("tap Settings");
        // The settings page and the reader background page opened from it as #11 both show the
        // title of the last book read.
        assertTrue(host.waitFor(() -> host.currentPage() instanceof MainSettingPage && host.shownTexts().contains(title)));
        host.act("tap #11");
        assertTrue(host.waitFor(() -> host.currentPage() instanceof NovelReaderBgPage && host.shownTexts().contains(title)));
    }

    @Test
    public void settingsShowAndSaveValues() throws Exception {
        ExampleHost host = openBars("Settings");
        NovelContext context = NovelInterfaceImpl.getInstance().sContext;
        assertTrue(host.currentPage() instanceof MainSettingPage);
        // The first switch is read before the tap and must be flipped after it. Choosing "Large"
        // for the font size returns to the settings page, which then shows the new value.
        boolean first = context.readerSettings.isFirstSwitchOn();
        host.act("tap " + ResourceUtils.getString(StringRes.novelSettingSwitchFirst));
        assertEquals(!first, context.readerSettings.isFirstSwitchOn());
        host.act("tap Font size");
        host.waitFor(() -> host.find("Large") != null);
        host.act("tap Large");
        host.settle(500);
        assertTrue(host.currentPage() instanceof MainSettingPage);
        assertTrue(host.shownTexts().contains("Large"));
    }
}
