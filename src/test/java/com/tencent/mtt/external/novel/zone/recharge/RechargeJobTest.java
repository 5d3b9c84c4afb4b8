/*
 * Robolectric tests for topping up coins: NovelRechargeManager is started on a bare activity, and
 * the RechargeDialog it adds is found in the window's view tree. A tile is picked and confirmed,
 * and each listener callback is appended to a shared list that the tests compare as a whole. The
 * server stub's orders and balances then show what was charged. Each failure path, whether no
 * account, a dead token, a missing sign or no network, is expected to reach the listener as one
 * failure code.
 */
package com.tencent.mtt.external.novel.zone.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.external.novel.base.MTT.GetOfferAppSignRsp;
import com.tencent.mtt.external.novel.zone.recharge.view.AmountGrid;
import com.tencent.mtt.external.novel.zone.recharge.view.RechargeDialog;
import com.tencent.mtt.start.ExampleHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.NovelServer;

/** J31/J32: coin top-up through NovelRechargeManager, the JSON proxy, the server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobTest {
    /**
     * Every listener callback is appended here in order as "success amount", "failure code" or
     * "dismiss", so a test can compare the whole list, e.g. "[success 5]".
     */
    private final List<String> heard = new ArrayList<String>();
    /**
     * The activity built by the latest start; the last test uses it to reach the
     * ConnectivityManager.
     */
    private Activity activity;

    private RechargeDialog start() {
        return start(AccountManager.getInstance().getCurrentAccount(), new GetOfferAppSignRsp());
    }

    /**
     * Fills the sign with fixed ids unless it is null, in which case null is passed on, which the
     * last test expects to end in failure 11. The main looper is run until idle so the dialog is
     * attached before the decor view is searched.
     */
    private RechargeDialog start(AccountInfo account, GetOfferAppSignRsp sign) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (sign != null) {
            sign.appId = "app1";
            sign.midasAppId = "mds1";
            sign.appData = "data";
            sign.appSign = "sig";
        }
        NovelRechargeManager.getInstance().setAppSignRsp(sign)
                .setAccount(account)
                .start(activity, new NovelRechargeManager.RechargeListener() {
                    public void onSuccess(int amount) { heard.add("success " + amount); }
                    public void onFailure(int code, String msg) { heard.add("failure " + code); }
                    public void onDismiss() { heard.add("dismiss"); }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return find((ViewGroup) activity.getWindow().getDecorView(), RechargeDialog.class);
    }

    /**
     * Depth-first search that returns the first view of the type in child order, or null when none
     * is found.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Collects the text of every TextView under v in tree order; the tile test relies on this
     * order to pick the third tile as index 2.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Picks tile 3 (50 coins), confirms, and waits until the listener hears the end. */
    private void buyThirdTile(RechargeDialog dlg) throws InterruptedException {
        // The grid must show six texts, and the third is "50 coins\n5 yuan". The click uses
        // position 2 and id 2 for that child. The waitFor of a new, unstarted ExampleHost polls
        // until the listener has heard something.
        AmountGrid grid = find(dlg, AmountGrid.class);
        List<String> shown = new ArrayList<String>();
        texts(grid, shown);
        assertEquals(6, shown.size());
        assertEquals("50 coins\n5 yuan", shown.get(2));
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(findText(dlg, "Pay 5 yuan") != null);
        findText(dlg, "Confirm").performClick();
        new ExampleHost().waitFor(() -> !heard.isEmpty());
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, or null when none
     * does.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void signedInUserTopsUpAndBillingAnswersUnpaid() throws Exception {
        AccountManager.getInstance().login("alice");
        // The order count before the purchase gives the new order's key: with 3 orders already
        // stored, the new one is "o4".
        int orders = NovelServer.getInstance().orders.size();
        buyThirdTile(start());
        // With no billing result set, the stub answers unpaid: the listener hears only dismiss,
        // the order for 50 coins still exists, and the balance stays 0.
        assertEquals("[dismiss]", heard.toString());
        NovelServer.Order order = NovelServer.getInstance().orders.get("o" + (orders + 1));
        assertEquals("qb_alice", order.qbId);
        assertEquals(50, order.coins);
        assertEquals(0, NovelServer.getInstance().user("qb_alice").balance);
    }

    @Test
    public void paidResultCreditsTheBalance() throws Exception {
        AccountManager.getInstance().login("bob");
        // Result 0 makes billing report paid, so the listener hears success with the yuan amount
        // 5, and the balance gains the 50 coins.
        APMidasPayAPI.setTestResult(0);
        buyThirdTile(start());
        assertEquals("[success 5]", heard.toString());
        assertEquals(50, NovelServer.getInstance().user("qb_bob").balance);
    }

    @Test
    public void noAccountGivesError12() throws Exception {
        AccountManager.getInstance().logout();
        // Logged out, Confirm fails at once with code 12, without any tile being picked.
        RechargeDialog dlg = start();
        findText(dlg, "Confirm").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failure 12]", heard.toString());
    }

    @Test
    public void staleTokenIsRefreshedOnceAndOtherFailuresReachTheListener() throws Exception {
        AccountManager.getInstance().login("carl");
        // Logging in again makes the first account's token stale. The purchase with it must still
        // end in exactly one new order, after a single refresh.
        AccountInfo stale = AccountManager.getInstance().getCurrentAccount();
        AccountManager.getInstance().login("carl");
        int orders = NovelServer.getInstance().orders.size();
        buyThirdTile(start(stale, new GetOfferAppSignRsp()));
        assertEquals("[dismiss]", heard.toString());
        assertEquals(orders + 1, NovelServer.getInstance().orders.size());
        heard.clear();
        // A token the server has ended gives 41, and a null sign with the stale account gives 11.
        // No active network gives 14, set on the connectivity service of the last dialog's
        // activity.
        NovelServer.getInstance().setToken("qb_carl", "ended");
        buyThirdTile(start());
        assertEquals("[failure 41]", heard.toString());
        heard.clear();
        findText(start(stale, null), "Confirm").performClick();
        assertEquals("[failure 11]", heard.toString());
        heard.clear();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        buyThirdTile(start());
        assertEquals("[failure 14]", heard.toString());
    }
}
