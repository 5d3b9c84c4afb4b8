package com.tencent.mtt.external.novel.zone.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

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

    static Bundle tap(String tag, int serial) {
        Bundle b = new Bundle();
        b.putString("ViewTag", tag);
        b.putInt("SerialId", serial);
        return b;
    }

    @Test
    public void purchaseViewsOfTheReader() throws Exception {
        ExampleHost host = open("2002", 2, 5);
        NovelContentPage page = (NovelContentPage) host.currentPage();
        page.callbackAction(31, tap("0", 0), null);
        assertNotNull(FunctionWindowManager.getInstance().getWindow(106));
        NovelServer.getInstance().user("qb_reader1").balance = 100;
        page.callbackAction(31, tap("1", 3), null);
        host.settle(1000);
        assertEquals(2, page.mBookInfo.getCurrentSerialId());
        host.settle(200);
        page.callbackAction(31, tap("1", 3), null);
        host.waitFor(() -> host.shownTexts().contains("Chapter 3 The Toll Bridge"));
        assertEquals(3, page.mBookInfo.getCurrentSerialId());
        assertTrue(host.shownTexts().contains("Chapter 3 The Toll Bridge"));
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
        for (int i = 1; i <= 4; i++) {
            new File(dir, i + ".txt").delete();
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
