/*
 * Drives a NovelContainer through the ExampleHost harness to check its page stack and the URL it
 * reports. Loading the shelf while a chapter is shown puts the shelf at the bottom, with the
 * reading page forward of it. A second content URL brings that same reading page back. Each test
 * starts its own host and waits on shown texts before asserting, because chapters load
 * asynchronously.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.start.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3: the container's page stack and page modes. */
@RunWith(RobolectricTestRunner.class)
public class NovelContainerTest {
    @Test
    public void shelfGoesBelowTheReadingPageWhichIsReused() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        NovelContainer c = (NovelContainer) NovelInterfaceImpl.getInstance().getContainer(host.activity);
        host.activity.setContentView(c);
        c.loadUrl("qb://ext/cbnovel/content?book_id=1001&book_serial_num=4");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The First Lamp"));
        // The reading page is captured once its chapter shows, and later checks compare against
        // this instance.
        NovelContentPage reading = (NovelContentPage) c.getCurrentPage();
        c.loadUrl("qb://ext/cbnovel/shelf");
        assertTrue(c.getCurrentPage() instanceof NovelShelfPage);
        // The page of type 22 sits at index 0, below the reading page, which stays forward and
        // reachable.
        assertEquals(0, c.findPageIndexByType(22));
        assertSame(reading, c.getNextPage());
        assertTrue(c.canGoForward());

        // Loading a different book while the reading page is forward reuses that instance, which
        // now holds book 2002, instead of pushing a new page.
        c.loadUrl("qb://ext/cbnovel/content?book_id=2002&book_serial_num=5");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The Mine Town"));
        assertSame(reading, c.getCurrentPage());
        assertEquals("2002", reading.mBookInfo.bookId);

        // Showing the bars exposes the toolbar, whose view 100 opens the chapter list; back then
        // returns to the reading page with nothing forward.
        c.switchPageMode(false, false);
        assertTrue(reading.mBarsShowing);
        reading.mToolBar.findViewById(100).performClick();
        assertTrue(c.getCurrentPage() instanceof ChapterListPage);
        c.back(false);
        assertSame(reading, c.getCurrentPage());
        assertFalse(c.canGoForward());
        c.switchPageMode(true, true);
        assertFalse(reading.mBarsShowing);
    }

    @Test
    public void theUrlFollowsTheShownPageSoTheSameUrlOpensTheBookAgain() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        String url = "qb://ext/cbnovel/content?book_id=1001&book_serial_id=1&book_serial_num=4";
        host.act("url " + url);
        assertTrue(host.waitFor(() -> host.shownTexts().contains("Chapter 1 The First Lamp")));
        NovelContainer c = (NovelContainer) ((NovelContentPage) host.currentPage()).getContainer();
        // Backing out must move the container's URL to the shelf, so loading the same content URL
        // again opens the book and makes it the URL again.
        host.act("back");
        assertEquals("qb://ext/cbnovel/shelf", c.getUrl());
        host.act("url " + url);
        assertTrue(host.waitFor(() -> host.currentPage() instanceof NovelContentPage));
        assertEquals(url, c.getUrl());
    }
}
