package com.tencent.mtt.external.novel.zone.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.novel.zone.engine.NovelOfflineManager;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.start.ExampleHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.NovelServer;

/** J18, J19, J20: buying from the reading page, downloading the book, and regaining lost chapters. */
@RunWith(RobolectricTestRunner.class)
public class ReadingPageBuyAndDownloadTest {
    ExampleHost open(String book, int serial, int num) throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.act("url qb://ext/cbnovel/content?book_id=" + book + "&book_serial_id=" + serial + "&book_serial_num=" + num);
        host.waitFor(() -> host.shownTexts().toString().contains("Chapter " + serial));
        return host;
    }

    @Test
    public void purchaseViewsOfTheReader() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        // Signed out, an unbought chapter reaches the reader with its type and price: it shows the purchase views.
        host.act("js openbook {\"bookid\":\"2002\",\"serialid\":3,\"cpid\":0,\"serialnum\":\"5\",\"paytype\":1}");
        assertTrue(host.waitFor(() -> host.find("Buy this chapter") != null));
        String agreement = ResourceUtils.getString(StringRes.AGREEMENT_WINDOW_KEY);
        host.act("tap Agreement");
        assertTrue(FunctionWindowManager.getInstance().getWindow(106).getBundle().containsKey(agreement));
        host.settle(1000); // a second tap within 1 s is dropped
        host.act("tap Buy this chapter");
        assertTrue(host.waitFor(() -> !FunctionWindowManager.getInstance().getWindow(106).getBundle().containsKey(agreement)));
        // Signed in with no coins, the purchase asks for a recharge; with coins it buys and opens the chapter.
        host.act("login reader1");
        assertTrue(host.waitFor(() -> host.shownTexts().contains("Balance too low")));
        host.act("back");
        NovelServer.getInstance().user("qb_reader1").balance = 100;
        host.settle(1000);
        host.act("tap Buy this chapter");
        assertTrue(host.waitFor(() -> host.shownTexts().toString().contains("At the toll bridge")));
        assertEquals(3, ((NovelContentPage) host.currentPage()).mBookInfo.getCurrentSerialId());
        assertNull(host.find("Buy this chapter"));
    }

    @Test
    public void downloadThenRegainLostChapters() throws Exception {
        ExampleHost host = open("1001", 1, 4);
        host.act("tap " + ResourceUtils.getString(StringRes.DOWNLOAD));
        assertTrue(host.shownTexts().toString().contains(ResourceUtils.getString(StringRes.NOT_WIFI_TIP)));
        host.act("tap #100");
        File dir = new File(NovelInterfaceImpl.getInstance().sContext.storage.getBookDir(), "1001");
        // The download is over (state 3) only after its last file is written.
        NovelOfflineManager offline = NovelOfflineManager.getInstance();
        assertTrue(host.waitFor(() -> offline.getCacheInfo("1001") != null && offline.getCacheInfo("1001").state == 3));
        // Chapter 2, which the page opens again, stays: its own fetch would refill the book before the check.
        for (String name : new String[] {"1.txt", "3.txt", "4.txt", "catalog"}) {
            new File(dir, name).delete();
        }
        host.act("back");
        host.act("url qb://ext/cbnovel/content?book_id=1001&book_serial_id=2&book_serial_num=4");
        assertTrue(host.waitFor(() -> host.shownTexts().toString().contains(ResourceUtils.getString(StringRes.CACHE_LOST_TIP))));
        host.act("tap #100");
        host.waitFor(() -> new File(dir, "4.txt").isFile());
        assertTrue(new File(dir, "4.txt").isFile());
        host.act("net off");
        host.act("tap " + ResourceUtils.getString(StringRes.DOWNLOAD));
        assertEquals(ResourceUtils.getString(StringRes.NETWORK_UNAVAILABLE), ShadowToast.getTextOfLatestToast());
    }
}
