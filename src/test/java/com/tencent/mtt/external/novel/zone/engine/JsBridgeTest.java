/*
 * Exercises the JS bridge as the host's own web page calls it, each test on a fresh ExampleHost.
 * Query commands send a javascript: callback that host.received records and host.reply unwraps to
 * JSON. Page commands act on the screen instead: toasts, share intents and bar titles. An
 * identical call repeated within a short window is dropped. Only the novel services' pages receive
 * session data or can trigger a sign-in; a page from another site gets no reply.
 */
package com.tencent.mtt.external.novel.zone.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.external.novel.base.page.NovelBasePage;
import com.tencent.mtt.external.novel.zone.shelf.ReaderPage;
import com.tencent.mtt.start.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J33, J34, J38: the JS bridge as a web page of the host calls it through jsEx_ReqBrowser. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    @Test
    public void repeatsAreDroppedAndOnlyQueriesReply() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.waitFor(() -> host.shownTexts().contains("Salt and Copper"));
        host.act("js getuserbookshelf {}");
        // The identical call right after is a repeat and is dropped, so only one reply is
        // recorded.
        host.act("js getuserbookshelf {}");
        assertEquals(host.received.toString(), 1, host.received.size());
        // A reply is a javascript: URL that passes the JSON to cb as an escaped string. For this
        // command the shelf is the book ids, each followed by a bar.
        assertEquals("javascript:(cb.call(this,\"{\\\"bookshelf\\\":\\\"1001|2002|\\\",\\\"rtncode\\\":\\\"0\\\"}\"))",
                host.received.get(0));
        // After one second the same call counts as new and gets its own reply.
        host.settle(1000);
        host.act("js getuserbookshelf {}");
        assertEquals(2, host.received.size());
        // A call with no argument, a call whose JSON does not parse and a showtoaster call all
        // send nothing back. The toaster shows its text instead.
        host.act("js getbookshelf");
        host.act("js getbookshelf {bad");
        host.act("js showtoaster {\"toastercontent\":\"hi\"}");
        assertEquals(2, host.received.size());
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queriesAnswerFromShelfAccountAndOfflineState() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.waitFor(() -> host.shownTexts().contains("Salt and Copper"));
        // Opening book 2002 at serial 1 makes it the recent book. It also gives the offline
        // progress reply serialid 1.
        host.act("url qb://ext/cbnovel/content?book_id=2002&book_serial_id=1&book_serial_num=5");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The Mine Town"));
        host.act("back");
        // Seven queries are sent in this order, and each produces one reply, so reply(i) matches
        // asks[i].
        String[] asks = {"getbookshelf {}", "isinbookshelf {\"bookid\":1001}", "isinbookshelf {\"bookid\":9}",
                "getrecentopenbook {}", "isNativemode {}", "getuserinfo {}", "getofflineprogress {\"bookid\":2002}"};
        for (String ask : asks) {
            host.act("js " + ask);
        }
        assertEquals(asks.length, host.received.size());
        // The detailed shelf reply starts with book 1001 and a readtime, and its last entry ends
        // with readchapterid 1.
        assertTrue(host.reply(0), host.reply(0).startsWith("{\"bookshelf\":[{\"bookid\":\"1001\",\"readtime\":"));
        assertTrue(host.reply(0), host.reply(0).endsWith("\"readchapterid\":1}],\"rtncode\":\"0\"}"));
        // isinbookshelf answers rtncode 0 for a book on the shelf and -1 for the unknown id 9.
        assertEquals("{\"rtncode\":\"0\"}", host.reply(1));
        assertEquals("{\"rtncode\":\"-1\"}", host.reply(2));
        assertTrue(host.reply(3), host.reply(3).startsWith("{\"bookid\":\"2002\","));
        assertEquals("{\"isNative\":true,\"rtncode\":\"0\"}", host.reply(4));
        assertTrue(host.reply(5), host.reply(5).contains("\"account\":\"reader1\""));
        // Book 2002 has no offline cache, so its progress, finish rate and status are all 0. Its
        // serialid is still 1.
        assertEquals("{\"offlineprogress\":0,\"finishrate\":0,\"serialid\":1,\"offlinestatus\":0,\"bookid\":\"2002\",\"rtncode\":\"0\"}",
                host.reply(6));
    }

    @Test
    public void pageCommandsToastShareAndSetTheBarTitle() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        // An empty toastercontent falls back to the toast Done.
        host.act("js showtoaster {\"toastercontent\":\"\"}");
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // Before any book is open, gotoshare starts an ACTION_CHOOSER activity.
        host.act("js gotoshare {}");
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        host.act("url qb://ext/cbnovel/content?book_id=1001&book_serial_id=1&book_serial_num=4");
        host.waitFor(() -> host.shownTexts().contains("Chapter 1 The First Lamp"));
        host.settle(1000); // past the 1 s window of the first gotoshare
        // From the reading page, gotoshare is refused with a toast instead.
        host.act("js gotoshare {}");
        assertEquals("Sharing is not available", ShadowToast.getTextOfLatestToast());
        // The person centre's own bridge gives its bar the title.
        host.act("back");
        host.act("tap #104");
        host.act("js setbartitle {\"barpos\":1,\"bartitle\":\"Forum\"}");
        assertTrue(host.shownTexts().toString(), host.shownTexts().contains("Forum"));
    }

    @Test
    public void sessionGoesOnlyToTheNovelServicesPages() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.act("tap #104");
        // On the person centre page, getuserinfo gets a reply that includes a sid.
        host.act("js getuserinfo {}");
        assertEquals(1, host.received.size());
        assertTrue(host.reply(0), host.reply(0).contains("\"sid\""));
        // A link takes the person centre's web view to another site, whose script asks too.
        ((NovelBasePage) host.currentPage()).webViewFrame.webView.loadUrl("https://other.test/");
        host.settle(1000);
        // The window 106 held at this point is kept, so the check below can show that login did
        // not replace it.
        FunctionWindow login = FunctionWindowManager.getInstance().getWindow(106);
        host.act("js getuserinfo {}");
        host.act("js userinvalid {}");
        host.act("js login {}");
        // From the other site none of the three calls has any effect: received still holds one
        // reply, and window 106 is the same object as before.
        assertEquals(1, host.received.size());
        assertSame(login, FunctionWindowManager.getInstance().getWindow(106));
    }

    @Test
    public void hostPageOpensTheBalance() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        // Once signed in, openBalanceView from the host page opens a ReaderPage straight away.
        host.act("js openBalanceView {\"balance\":5}");
        assertTrue(String.valueOf(host.currentPage()), host.currentPage() instanceof ReaderPage);
    }
}
