/*
 * Covers buying books and chapters, each test on its own host. Purchases come from the reading
 * page's purchase view, from the JS payment command with whole-book and chapter-picker pay types,
 * and through the recharge prompt and top-up. The outcomes appear as shown texts, toasts, balances
 * and purchases on NovelServer, and the entries of PayFlowController.activeFlows. The last test
 * builds flows directly and feeds them reply events with chosen result codes. Their listener
 * writes into heard, so the order of callbacks can be read in a single assertion.
 */
package com.tencent.mtt.external.novel.zone.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.external.novel.base.MTT.CPBookPayInfoResp;
import com.tencent.mtt.external.novel.base.engine.NovelEvent;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.zone.shelf.NovelContentPage;
import com.tencent.mtt.external.novel.zone.stat.StatBuilder;
import com.tencent.mtt.start.ExampleHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.NovelServer;

/** J18, J28-J31: buying from the reading page, the JS payment, the pay results, the chapter picker and the top-up. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest {
    /**
     * JUnit creates a new test-class instance for each test, so each test gets its own host.
     */
    private final ExampleHost host = new ExampleHost();
    /**
     * Receives, in order, what the listener of each flow made by flow() reports.
     */
    private final List<String> heard = new ArrayList<String>();

    /**
     * Acts as a tap on the reading page's purchase view: callbackAction with action 0 and a Bundle
     * holding the view tag and the chapter serial.
     */
    private void tapPurchaseView(String tag, int serial) {
        Bundle b = new Bundle();
        b.putString("ViewTag", tag);
        b.putInt("SerialId", serial);
        ((NovelContentPage) host.currentPage()).callbackAction(0, b, null);
    }

    @Test
    public void readingPageBuysAChapterWithCoinsFromAPaidTopUp() throws Exception {
        host.start();
        host.act("login erin");
        host.act("url qb://ext/cbnovel/content?book_id=2002&book_serial_id=2&book_serial_num=5");
        host.waitFor(() -> host.shownTexts().contains("Chapter 2 The Salt Road"));
        tapPurchaseView("1", 3);
        // The second tap arrives within the click window. Only one Balance too low prompt appears,
        // as the count below shows.
        tapPurchaseView("1", 3);
        host.waitFor(() -> host.shownTexts().contains("Balance too low"));
        // one flow: 20 at discount 80 is 16, shown /10; the billing stand-in answers unpaid, which cancels it
        assertEquals(1, Collections.frequency(host.shownTexts(), "Balance too low"));
        assertTrue(host.shownTexts().contains("Price: 1.6"));
        host.act("tap Recharge");
        host.waitFor(() -> host.find("Confirm") != null);
        host.act("tap Confirm");
        host.waitFor(() -> !host.shownTexts().contains("Balance too low"));
        assertFalse(host.shownTexts().contains("Balance too low"));
        NovelServer.User erin = NovelServer.getInstance().user("qb_erin");
        // The cancelled top-up added nothing to the balance.
        assertEquals(0, erin.balance);
        host.settle(1000); // past the 1 s window of purchase clicks
        tapPurchaseView("1", 3);
        host.waitFor(() -> host.find("Recharge") != null);
        host.act("tap Recharge");
        host.waitFor(() -> host.find("Confirm") != null);
        // With the test result set to 0, the next Confirm completes the top-up.
        APMidasPayAPI.setTestResult(0);
        host.act("tap Confirm");
        host.waitFor(() -> host.shownTexts().contains("Chapter 3 The Toll Bridge"));
        // 10 coins paid in, 2 spent; the same pay request went again and the page opened chapter 3
        assertEquals(8, erin.balance);
        assertEquals("[3]", erin.purchases.get("2002").toString());
        assertTrue(host.shownTexts().toString(), host.shownTexts().contains("Chapter 3 The Toll Bridge"));
    }

    @Test
    public void jsPaymentSignsInFirstThenPromptsTheDiscountedBookPrice() throws Exception {
        host.start();
        // While signed out, payment opens window 106 and waits. It carries on after fred signs in
        // and then shows the price.
        host.act("js payment {\"bookid\":\"3003\",\"paytype\":2,\"price\":500}");
        assertNotNull(FunctionWindowManager.getInstance().getWindow(106));
        host.act("login fred");
        host.waitFor(() -> host.shownTexts().contains("Price: 40.0 coins(4.00)"));
        // 500 at discount 80 is 400: 40.0 coins, 4.00 yuan
        assertTrue(host.shownTexts().toString(), host.shownTexts().contains("Price: 40.0 coins(4.00)"));
        host.act("tap Buy");
        host.waitFor(() -> host.shownTexts().contains("Price: 40.0"));
        assertTrue(host.shownTexts().contains("Price: 40.0"));
        host.act("back");
        // A whole-book payment (paytype 2) with price 0 cannot be prepared and ends in a toast.
        host.act("js payment {\"bookid\":\"1001\",\"paytype\":2,\"price\":0}");
        assertEquals("Could not prepare the payment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBoughtBookGoesToTheShelfWithATipNamingIt() throws Exception {
        host.start();
        host.act("login ivy");
        // The balance is set directly on the server so that Buy succeeds without a recharge.
        NovelServer.getInstance().user("qb_ivy").balance = 400;
        NovelInterfaceImpl.getInstance().sContext.tipConfig.setShown(false); // the first-add tip may have run in another test
        host.act("js payment {\"bookid\":\"3003\",\"paytype\":2,\"price\":500}");
        assertTrue(host.waitFor(() -> host.find("Buy") != null));
        host.act("tap Buy");
        assertTrue(host.waitFor(() -> ShadowToast.showedToast("<<The Glass Orchard>> was added to the shelf")));
    }

    @Test
    public void chapterPickerPaysTheSelectedChaptersAtTheirDiscountedPrices() throws Exception {
        host.start();
        host.act("login gina");
        // paytype 3 opens the chapter picker, where each chapter shows 1.6 coins.
        host.act("js payment {\"bookid\":\"2002\",\"paytype\":3,\"price\":0}");
        host.waitFor(() -> host.shownTexts().contains("1.6 coins"));
        assertTrue(host.shownTexts().contains("1.6 coins"));
        host.act("tap Chapter 3 The Toll Bridge");
        host.act("tap Chapter 5 Green Water");
        host.act("tap Buy");
        // Exactly one flow is active here, so the first value taken from activeFlows is the one
        // just started.
        PayFlowController flow = PayFlowController.activeFlows.values().iterator().next();
        // chapter ranges, paid-price ranges, 32/100, per-chapter prices, pay type 3 for two chapters
        assertEquals("[2002, 3,5, 0, 0, {3=16, 5=16}, {3=0, 5=0}, 3, 0]", Arrays.toString(flow.pendingArgs));
        // The two picked chapters cost 16 each, giving a total of 32, shown as 3.2.
        host.waitFor(() -> host.shownTexts().contains("Price: 3.2"));
        assertTrue(host.shownTexts().contains("Price: 3.2"));
        host.act("back");
        // Back cancels the prompt, and the flow leaves activeFlows.
        host.waitFor(() -> PayFlowController.activeFlows.isEmpty());
        assertTrue(PayFlowController.activeFlows.isEmpty());

        host.act("js payment {\"bookid\":\"2002\",\"paytype\":3,\"price\":0}");
        host.waitFor(() -> host.shownTexts().contains("1.6 coins"));
        // The picker's Back ends the flow at once, with no wait needed.
        host.act("tap Back");
        assertTrue(PayFlowController.activeFlows.isEmpty());
        ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        host.settle(1000);
        // With no active network, the payment stops at a No network connection notice.
        host.act("js payment {\"bookid\":\"2002\",\"paytype\":3,\"price\":0}");
        assertTrue(host.shownTexts().contains("No network connection"));
    }

    /**
     * Builds a flow on the shared context: params for bookId at serial 0 with the given pay type,
     * plus a stat reporter. Its listener appends "paid" or the result's text to heard.
     */
    private PayFlowController flow(String bookId, int payType) {
        PayFlowController f = new PayFlowController(NovelInterfaceImpl.getInstance().sContext);
        f.params = new PayFlowController.PayParams(bookId, 0, 0);
        f.params.payType = payType;
        f.statReporter = new StatBuilder(1, bookId);
        f.listener = new PayFlowController.PayFlowListener() {
            public void onPaid(PayFlowController.PayParams params) { heard.add("paid"); }
            public void onResult(PayFlowController.PayParams params, PayFlowController.PayResult r) { heard.add(r.toString()); }
        };
        return f;
    }

    /**
     * Builds a reply event of type 16 for bookId. It carries a CPBookPayInfoResp with the given
     * result code and the message "server says" followed by the code.
     */
    private static NovelEvent reply(String bookId, int code) {
        NovelEvent e = new NovelEvent(true, 16);
        e.bookId = bookId;
        CPBookPayInfoResp rsp = new CPBookPayInfoResp();
        rsp.resultCode = code;
        rsp.message = "server says " + code;
        e.data = rsp;
        return e;
    }

    @Test
    public void payResultsEndOrContinueTheFlow() throws Exception {
        host.start();
        host.act("login hana");
        // Code 1002 ends the flow, shows the server's message as a toast and reports
        // protocol_retcode with that message.
        flow("2002", 1).handlePayEvent(reply("2002", 1002));
        assertEquals("server says 1002", ShadowToast.getTextOfLatestToast());
        // Code 1004 shows Payment failed and reports protocol_retcode with no message.
        flow("2002", 1).handlePayEvent(reply("2002", 1004));
        assertTrue(host.shownTexts().contains("Payment failed，"));
        flow("2002", 1).handlePayEvent(reply("2002", 1008));
        PayFlowController f = flow("2002", 3);
        f.startPayFlow(new PayFlowController.PayParams("1001", 0, 0), null, null);
        // A flow that already holds params keeps them: startPayFlow with book 1001 leaves bookId
        // at 2002.
        assertEquals("2002", f.params.bookId);
        f.handlePayEvent(reply("2002", 1005));
        // Code 1005 asks for a sign-in through window 106. After hana signs in, window 129 opens.
        assertNotNull(FunctionWindowManager.getInstance().getWindow(106));
        host.act("login hana");
        host.waitFor(() -> FunctionWindowManager.getInstance().getWindow(129) != null);
        assertNotNull(FunctionWindowManager.getInstance().getWindow(129));
        f = flow("2002", 1);
        f.openLogin();
        // This flow's failed login is reported as login_fail with code 0 and no message, and its
        // params are cleared.
        f.onLoginFailed(1, "no");
        assertEquals("[[protocol_retcode|1002|server says 1002], [protocol_retcode|1004|null], paid, [login_fail|0|null]]", heard.toString());
        assertNull(f.params);
        shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        flow("2002", 1).handlePayEvent(reply("2002", 1006));
        // With no active network, code 1006 gives the network toast.
        assertEquals("Network unavailable, please check your connection", ShadowToast.getTextOfLatestToast());
    }
}
