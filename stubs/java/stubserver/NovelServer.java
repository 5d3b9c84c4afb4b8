package stubserver;

import com.tencent.common.utils.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the novel server: keeps each user's state and answers the module's JSON requests in-process. */
public class NovelServer {
    public static final String HOST = "api.example";
    /** Pay URLs end with the order id. */
    public static final String PAY_URL = "https://pay.example/order/";

    /** One user's state. */
    public static class User {
        public final String qbId;
        /** Current session token; null while signed out. */
        public String token;
        /** Coins. */
        public int balance;
        public final List<String> shelf = new ArrayList<String>();
        /** book id -> serial ids bought. */
        public final Map<String, Set<Integer>> purchases = new HashMap<String, Set<Integer>>();
        /** book id -> last serial id read. */
        public final Map<String, Integer> readRecords = new HashMap<String, Integer>();

        User(String qbId) {
            this.qbId = qbId;
        }
    }

    /** A recharge waiting for the billing service. */
    public static class Order {
        public final String id;
        public final String qbId;
        public final int coins;
        public boolean paid;

        Order(String id, String qbId, int coins) {
            this.id = id;
            this.qbId = qbId;
            this.coins = coins;
        }
    }

    private static NovelServer sInstance;
    public final Map<String, User> users = new HashMap<String, User>();
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();

    public static synchronized NovelServer getInstance() {
        if (sInstance == null) {
            sInstance = new NovelServer();
        }
        return sInstance;
    }

    public synchronized User user(String qbId) {
        User u = users.get(qbId);
        if (u == null) {
            u = new User(qbId);
            u.shelf.addAll(NovelEndpoints.initialShelf(qbId));
            users.put(qbId, u);
        }
        return u;
    }

    /** Sign-in stand-in: the user's current token (null ends the session). */
    public synchronized void setToken(String qbId, String token) {
        user(qbId).token = token;
    }

    /** The user if token is his current one, else null. */
    public synchronized User checkToken(String qbId, String token) {
        User u = users.get(qbId);
        return u != null && u.token != null && u.token.equals(token) ? u : null;
    }

    public static JSONObject result(int code, String msg) throws JSONException {
        return new JSONObject().put("iResult", code).put("sErrMsg", msg);
    }

    /** One request: JSON body {"obj","func","data"} in, JSON reply out. */
    public synchronized byte[] handle(String url, byte[] body) throws JSONException {
        JSONObject rsp;
        try {
            JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String obj = req.optString("obj");
            String func = req.optString("func");
            JSONObject data = req.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            LogUtils.t("NovelServer", url + " " + obj + "." + func);
            if ("payment".equals(obj) && "recharge".equals(func)) {
                rsp = recharge(data);
            } else if ("novel".equals(obj)) {
                rsp = NovelEndpoints.handle(this, func, data);
            } else {
                rsp = result(1, "unknown request " + obj + "." + func);
            }
        } catch (Exception e) {
            rsp = result(1, "bad request: " + e);
        }
        return rsp.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Opens an order for sGradeId coins; 11 when the token is not the user's current one. */
    JSONObject recharge(JSONObject d) throws JSONException {
        JSONObject tokenInfo = d.optJSONObject("stTokenInfo");
        String qbId = d.optString("sQBID");
        if (checkToken(qbId, tokenInfo == null ? null : tokenInfo.optString("sToken")) == null) {
            return result(11, "token is not the user's");
        }
        int coins;
        try {
            coins = Integer.parseInt(d.optString("sGradeId"));
        } catch (NumberFormatException e) {
            coins = 0;
        }
        if (coins <= 0) {
            return result(2, "bad grade " + d.optString("sGradeId"));
        }
        Order o = new Order("o" + (orders.size() + 1), qbId, coins);
        orders.put(o.id, o);
        return result(0, "").put("sMdsPayUrl", PAY_URL + o.id)
                .put("stMdsInfo", new JSONObject().put("sMdsAppId", d.optString("sMdsAppid")));
    }

    /** Billing stand-in: the order named by payUrl was paid; credits its coins once. */
    public synchronized boolean payOrder(String payUrl) {
        Order o = payUrl == null ? null : orders.get(payUrl.substring(payUrl.lastIndexOf('/') + 1));
        if (o == null || o.paid) {
            return false;
        }
        o.paid = true;
        user(o.qbId).balance += o.coins;
        return true;
    }
}
