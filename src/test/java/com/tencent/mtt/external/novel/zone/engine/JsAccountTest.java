/*
 * Each test starts a fresh ExampleHost and drives it with scripted act commands: sign-ins, "js"
 * bridge calls, taps, URLs and back. It then checks what followed: toasts, pinned shortcuts, the
 * windows FunctionWindowManager holds, the JSON replies recorded in host.received, and the shelf,
 * orders and balances on the shared NovelServer. Effects that arrive later are awaited with
 * waitFor, which polls a condition, or with settle, which lets a fixed time pass. The tests cover
 * adding to the shelf, the sign-in replies, commands held until a sign-in, the person centre, and
 * the prepay and recharge prompts on the store page and the host page.
 */
package com.tencent.mtt.external.novel.zone.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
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

/** J31, J36, J39, J40: a web page adds to the user's shelf, signs him in and tops up; the person centre. Users start with empty shelves. */
@RunWith(RobolectricTestRunner.class)
public class JsAccountTest {
    @Test
    public void add2bookshelfAddsAndTipsOnceWithAShortcut() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader2");
        host.settle(500);
        // The confirmation toast appears at once. The toast naming the book between << >> comes
        // afterwards, so waitFor polls for it.
        host.act("js add2bookshelf {\"bookid\":1001,\"cpid\":0,\"booktitle\":\"Book\",\"owner\":\"Author\"}");
        assertEquals("Added to shelf\nThe book is on your shelf now.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.waitFor(() -> "<<Book>> was added to the shelf".equals(ShadowToast.getTextOfLatestToast())));
        // That first add also pins exactly one shortcut, labelled Novel shelf, whose intent
        // carries the shelf URL with ch=001349.
        List<ShortcutInfo> pinned = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Novel shelf", pinned.get(0).getShortLabel().toString());
        assertEquals("qb://ext/cbnovel/shelf?ch=001349", pinned.get(0).getIntent().getDataString());
        host.act("js add2bookshelf {\"bookid\":2002,\"cpid\":0,\"booktitle\":\"Other\",\"owner\":\"Author\"}");
        // If the naming tip had run again during these three seconds, it would now be the latest
        // toast. The confirmation text still being the latest shows the tip ran only once.
        host.settle(3000); // the tip does not come again
        assertEquals("Added to shelf\nThe book is on your shelf now.", ShadowToast.getTextOfLatestToast());
        host.waitFor(() -> NovelServer.getInstance().user("qb_reader2").shelf.size() == 2);
        // The server lists the newest addition first, so 2002 comes before 1001.
        assertEquals("[2002, 1001]", NovelServer.getInstance().user("qb_reader2").shelf.toString());
    }

    @Test
    public void loginRepliesWithTheAccountAndUserinvalidRefreshesIt() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        // While signed out, the login command opens window 106 with login_from 6 instead of
        // replying. Its reply arrives only after the sign-in two lines below.
        host.act("js login {}");
        assertEquals(6, FunctionWindowManager.getInstance().getWindow(106).getBundle().getInt("login_from"));
        host.act("login reader3");
        host.waitFor(() -> host.received.size() == 1);
        assertEquals(1, host.received.size());
        // The reply matches this pattern: a guid of word characters, the account name, and a sid
        // and skey that may also contain hyphens.
        assertTrue(host.reply(0), host.reply(0).matches("\\{\"guid\":\"\\w+\",\"account\":\"reader3\",\"sid\":\"[-\\w]+\",\"skey\":\"[-\\w]+\"\\}"));
        host.act("js userinvalid {}");
        String skey = AccountManager.getInstance().getCurrentUserInfo().skey;
        // userinvalid replies with the skey the account manager now holds. That skey must be
        // absent from the first reply, which shows the session was refreshed.
        assertTrue(host.reply(1), host.reply(1).endsWith("\"skey\":\"" + skey + "\"}") && !host.reply(0).contains(skey));
        host.act("logout");
        host.settle(1000);
        // With nobody signed in there is no account to refresh, so the third reply is rtncode -1.
        host.act("js userinvalid {}");
        host.waitFor(() -> host.received.size() == 3);
        assertEquals("{\"rtncode\":\"-1\"}", host.reply(2));
    }

    @Test
    public void commandsWaitingForLoginReplayAfterItAndDropAfterAFailure() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        // While signed out, openBalanceView is held and window 106 opens to ask for a sign-in.
        host.act("js openBalanceView {\"balance\":30}");
        assertTrue(FunctionWindowManager.getInstance().getWindow(106) != null);
        // The reported cancelled sign-in drops the held command. The sign-in that follows
        // therefore leaves the shelf page current and does not open the balance.
        host.act("host jsEx_LoginFailed 1 cancelled web 0");
        host.act("login reader4");
        assertTrue(host.currentPage() instanceof NovelShelfPage);
        // The store page's own bridge has the page to open the balance in.
        host.act("url qb://ext/cbnovel/store");
        host.act("logout");
        // This time the command is held from the store page, and a successful sign-in replays it.
        // The ReaderPage that opens shows the balance of 30 first.
        host.act("js openBalanceView {\"balance\":30}");
        host.act("login reader5");
        assertTrue(host.waitFor(() -> host.currentPage() instanceof ReaderPage));
        assertTrue(host.shownTexts().toString(), host.shownTexts().get(0).startsWith("Balance: 30"));
    }

    @Test
    public void personCentreShowsItsPageAndAsksASignedOutUserToLogIn() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        // Tapping #104 opens the person centre page, which shows My account and loads the quan
        // URL.
        host.act("tap #104");
        assertTrue(host.currentPage() instanceof NovelPersonCenterPage);
        List<String> shown = host.shownTexts();
        assertTrue(shown.toString(), shown.contains("My account"));
        assertEquals("https://novel.example/quan", ((NovelPersonCenterPage) host.currentPage()).getUrl());
        // A signed-out tap on #105 opens window 106 with login_from 6. The window is closed so
        // that the final check can see whether a new one appears.
        host.act("tap #105");
        assertEquals(6, FunctionWindowManager.getInstance().getWindow(106).getBundle().getInt("login_from"));
        FunctionWindowManager.getInstance().getWindow(106).close();
        host.act("login reader6");
        host.act("tap #105");
        // Once signed in, the same tap opens no window 106.
        assertNull(FunctionWindowManager.getInstance().getWindow(106));
    }

    @Test
    public void storePrepayAndTheRechargePromptEndCancelledWhileBillingIsUnpaid() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader7");
        host.act("url qb://ext/cbnovel/store");
        // The stub server is a shared instance, so the orders already on it are counted first. The
        // new order is then looked up under the key "o" followed by count + 1.
        int orders = NovelServer.getInstance().orders.size();
        host.act("js prepay {}");
        assertTrue(host.waitFor(() -> host.shownTexts().contains("500 coins 50 yuan")));
        host.act("tap Confirm");
        // The top-up dialog has closed and a new order exists, and that order belongs to
        // qb_reader7.
        assertTrue(host.waitFor(() -> !host.shownTexts().contains("Top up coins") && NovelServer.getInstance().orders.size() > orders));
        assertEquals("qb_reader7", NovelServer.getInstance().orders.get("o" + (orders + 1)).qbId);
        // paytype 2 with price 500 buys book 3003. The reader has no coins, so Buy leads to
        // Recharge and then to the top-up Confirm.
        host.act("js payment {\"bookid\":\"3003\",\"paytype\":2,\"price\":500}");
        assertTrue(host.waitFor(() -> host.find("Buy") != null));
        host.act("tap Buy");
        assertTrue(host.waitFor(() -> host.find("Recharge") != null));
        host.act("tap Recharge");
        assertTrue(host.waitFor(() -> host.find("Confirm") != null));
        host.act("tap Confirm");
        // Billing in this test never reports a payment, so every pay flow ends, the Confirm dialog
        // goes away and the balance stays 0.
        assertTrue(host.waitFor(() -> PayFlowController.activeFlows.isEmpty() && host.find("Confirm") == null));
        assertEquals(0, NovelServer.getInstance().user("qb_reader7").balance);
    }

    @Test
    public void hostPagePrepayAndRechargePromptOpenTheTopUp() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader7");
        host.act("js prepay {}");
        assertTrue(host.waitFor(() -> host.shownTexts().contains("500 coins 50 yuan")));
        host.act("tap Confirm");
        // Unlike the store test, no store page is open here, so the host page's bridge handles
        // prepay and payment.
        host.act("js payment {\"bookid\":\"3003\",\"paytype\":2,\"price\":500}");
        assertTrue(host.waitFor(() -> host.find("Buy") != null));
        host.act("tap Buy");
        assertTrue(host.waitFor(() -> host.find("Recharge") != null));
        host.act("tap Recharge");
        // On the host page, Recharge opens the same top-up list that prepay showed.
        assertTrue(host.waitFor(() -> host.shownTexts().contains("500 coins 50 yuan")));
    }
}
