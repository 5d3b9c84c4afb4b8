package com.tencent.mtt.external.novel.zone.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.novel.zone.shelf.NovelPersonCenterPage;
import com.tencent.mtt.external.novel.zone.shelf.NovelShelfPage;
import com.tencent.mtt.external.novel.zone.shelf.ReaderPage;
import com.tencent.mtt.start.ExampleHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.NovelServer;

/** J36, J39, J40: a web page adds to the user's shelf and signs him in; the person centre. Users start with empty shelves. */
@RunWith(RobolectricTestRunner.class)
public class JsAccountTest {
    @Test
    public void add2bookshelfAddsAndTipsOnceWithAShortcut() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader2");
        host.settle(500);
        host.act("js add2bookshelf {\"bookid\":1001,\"cpid\":0,\"booktitle\":\"Book\",\"owner\":\"Author\"}");
        assertEquals("Added to shelf\nThe book is on your shelf now.", ShadowToast.getTextOfLatestToast());
        host.settle(3000);
        assertEquals("<<Book>> was added to the shelf", ShadowToast.getTextOfLatestToast());
        List<ShortcutInfo> pinned = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Novel shelf", pinned.get(0).getShortLabel().toString());
        assertEquals("qb://ext/cbnovel/shelf?ch=001349", pinned.get(0).getIntent().getDataString());
        host.act("js add2bookshelf {\"bookid\":2002,\"cpid\":0,\"booktitle\":\"Other\",\"owner\":\"Author\"}");
        host.settle(3000);
        assertEquals("Added to shelf\nThe book is on your shelf now.", ShadowToast.getTextOfLatestToast());
        assertEquals("[2002, 1001]", NovelServer.getInstance().user("qb_reader2").shelf.toString());
    }

    @Test
    public void loginRepliesWithTheAccountAndUserinvalidRefreshesIt() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("js login {}");
        assertEquals(6, FunctionWindowManager.getInstance().getWindow(106).getBundle().getInt("login_from"));
        host.act("login reader3");
        host.settle(300);
        assertEquals(1, host.received.size());
        assertTrue(host.reply(0), host.reply(0).matches("\\{\"guid\":\"\\w+\",\"account\":\"reader3\",\"sid\":\"[-\\w]+\",\"skey\":\"[-\\w]+\"\\}"));
        host.act("js userinvalid {}");
        String skey = AccountManager.getInstance().getCurrentUserInfo().skey;
        assertTrue(host.reply(1), host.reply(1).endsWith("\"skey\":\"" + skey + "\"}") && !host.reply(0).contains(skey));
        host.act("logout");
        host.settle(1000);
        host.act("js userinvalid {}");
        assertEquals("{\"rtncode\":\"-1\"}", host.reply(2));
    }

    @Test
    public void commandsWaitingForLoginReplayAfterItAndDropAfterAFailure() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("js openBalanceView {\"balance\":30}");
        assertTrue(FunctionWindowManager.getInstance().getWindow(106) != null);
        host.act("host jsEx_LoginFailed 1 cancelled web 0");
        host.act("login reader4");
        assertTrue(host.currentPage() instanceof NovelShelfPage);
        // A web page of the module has its own bridge, with the page to open the balance in.
        host.act("logout");
        new NovelJsExtension((NovelPageBase) host.currentPage(), 0).ReqBrowser("openBalanceView", "{\"balance\":30}", "cb");
        host.settle(300);
        host.act("login reader5");
        host.settle(300);
        assertTrue(host.currentPage() instanceof ReaderPage);
        assertTrue(host.shownTexts().toString(), host.shownTexts().get(0).startsWith("Balance: 30"));
    }

    @Test
    public void personCentreShowsItsPageAndAsksASignedOutUserToLogIn() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("tap #104");
        assertTrue(host.currentPage() instanceof NovelPersonCenterPage);
        List<String> shown = host.shownTexts();
        assertTrue(shown.toString(), shown.contains("My account") && shown.contains("https://novel.example/quan"));
        host.act("tap #105");
        assertEquals(6, FunctionWindowManager.getInstance().getWindow(106).getBundle().getInt("login_from"));
        FunctionWindowManager.getInstance().getWindow(106).close();
        host.act("login reader6");
        host.act("tap #105");
        assertNull(FunctionWindowManager.getInstance().getWindow(106));
    }
}
