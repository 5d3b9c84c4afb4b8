package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the novel server's "novel" endpoints: books and shelf banners from stubserver/books.json, and each user's shelf,
 * purchases, coins and read records from NovelServer. A chapter is sold only against the user's coins.
 * Prices are in tenths of a coin.
 */
public class NovelEndpoints {
    /** 1005 login needed, 1013 chapter not bought (content); pay: 1002 free book, 1006 bad chapter, 1007 paid, 1009 coins too few. */
    static final int LOGIN = 1005;
    static final String OFFER_ID = "novel_offer";
    static final String APP_ID = "novel_app";
    static final String MIDAS_APP_ID = "novel_midas";
    private static Map<String, JSONObject> sBooks;
    private static JSONObject sShelves;
    private static JSONArray sBanners;
    private static int sOrderSeq;

    public static JSONObject handle(NovelServer server, String func, JSONObject data) throws JSONException {
        NovelServer.User user = server.checkToken(data.optString("qbId", null), data.optString("token", null));
        JSONObject book = books().get(data.optString("bookId"));
        if ("book.info".equals(func)) {
            return book == null ? NovelServer.result(2, "no such book") : ok().put("book", bookJson(user, book));
        } else if ("chapter.list".equals(func)) {
            return book == null ? NovelServer.result(2, "no such book") : chapterList(book);
        } else if ("chapter.content".equals(func)) {
            return book == null ? NovelServer.result(2, "no such book") : contents(user, book, data.optJSONArray("serialIds"));
        } else if ("chapter.revise".equals(func)) {
            return book == null ? NovelServer.result(2, "no such book") : revise(user, book, data);
        } else if ("chapter.payinfo".equals(func)) {
            return book == null ? NovelServer.result(2, "no such book") : payInfo(user, book);
        } else if ("subscribe.items".equals(func)) {
            return book == null ? NovelServer.result(2, "no such book")
                    : ok().put("items", book.has("subscribe") ? book.getJSONArray("subscribe") : new JSONArray());
        } else if ("book.discount".equals(func)) {
            return book == null ? NovelServer.result(2, "no such book")
                    : ok().put("discount", user == null ? 100 : book.optInt("discount", 100));
        } else if (user == null) {
            if ("pay".equals(func)) {
                return ok().put("resultCode", LOGIN).put("message", "login needed");
            }
            return NovelServer.result(LOGIN, "login needed");
        } else if (func.startsWith("shelf.")) {
            return shelf(user, func, data);
        } else if ("pay".equals(func)) {
            return pay(user, book, data);
        } else if ("banner.list".equals(func)) {
            // A banner advertises a book; a user who has it on his shelf does not get it.
            JSONArray list = new JSONArray();
            for (int i = 0; sBanners != null && i < sBanners.length(); i++) {
                JSONObject b = sBanners.getJSONObject(i);
                if (!user.shelf.contains(b.optString("bookId"))) {
                    list.put(new JSONObject(b.toString()).put("url", "qb://ext/cbnovel/content?book_id=" + b.optString("bookId")));
                }
            }
            return ok().put("banners", list);
        } else if ("buy.records".equals(func)) {
            return buyRecords(user);
        } else if ("billing.appSign".equals(func)) {
            return appSign(user, data);
        } else if ("read.report".equals(func)) {
            JSONArray records = data.optJSONArray("records");
            for (int i = 0; records != null && i < records.length(); i++) {
                JSONObject r = records.getJSONObject(i);
                if (books().containsKey(r.optString("bookId"))) {
                    user.readRecords.put(r.optString("bookId"), r.optInt("serialId"));
                }
            }
            return ok().put("count", user.readRecords.size());
        }
        return NovelServer.result(1, "unknown func novel." + func);
    }

    static JSONObject ok() throws JSONException {
        return NovelServer.result(0, "");
    }

    /** The books of books.json by id, in file order. */
    public static synchronized Map<String, JSONObject> books() {
        if (sBooks == null) {
            sBooks = new LinkedHashMap<String, JSONObject>();
            try {
                InputStream in = NovelEndpoints.class.getResourceAsStream("/stubserver/books.json");
                if (in == null) {
                    in = new FileInputStream(new File("stubs/resources/stubserver/books.json"));
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                JSONObject root = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
                sShelves = root.optJSONObject("shelves");
                sBanners = root.optJSONArray("banners");
                JSONArray list = root.getJSONArray("books");
                for (int i = 0; i < list.length(); i++) {
                    sBooks.put(list.getJSONObject(i).getString("bookId"), list.getJSONObject(i));
                }
            } catch (Exception e) {
                throw new IllegalStateException("books.json unreadable", e);
            }
        }
        return sBooks;
    }

    /** The shelf that books.json gives a user when the server first sees him. */
    static List<String> initialShelf(String qbId) {
        books();
        List<String> ids = new ArrayList<String>();
        JSONArray list = sShelves == null ? null : sShelves.optJSONArray(qbId);
        for (int i = 0; list != null && i < list.length(); i++) {
            ids.add(list.optString(i));
        }
        return ids;
    }

    static JSONArray chapters(JSONObject book) {
        return book.optJSONArray("chapters");
    }

    static boolean isFree(JSONObject book, int serialId) {
        return serialId <= book.optInt("freeChapters") || chapters(book).optJSONObject(serialId - 1).optInt("price") <= 0;
    }

    static boolean canRead(NovelServer.User user, JSONObject book, int serialId) {
        return isFree(book, serialId) || user != null && paid(user, book).contains(serialId);
    }

    static Set<Integer> paid(NovelServer.User user, JSONObject book) {
        Set<Integer> s = user.purchases.get(book.optString("bookId"));
        return s == null ? new HashSet<Integer>() : s;
    }

    /** The book as the user sees it (readableUpTo: the last chapter before the first one he may not read). */
    static JSONObject bookJson(NovelServer.User user, JSONObject book) throws JSONException {
        JSONArray chapters = chapters(book);
        int n = chapters.length();
        int readable = 0;
        while (readable < n && canRead(user, book, readable + 1)) {
            readable++;
        }
        JSONObject last = chapters.getJSONObject(n - 1);
        JSONObject b = new JSONObject();
        for (String key : new String[] {"bookId", "bookName", "author", "bookType", "payType", "price", "freeChapters",
                "status", "updateTime", "updateInfo"}) {
            b.put(key, book.get(key));
        }
        return b.put("serialNum", n).put("copyRightCpId", book.optInt("payType") == 0 ? 0 : 1)
                .put("readableUpTo", readable)
                .put("lastChapter", new JSONObject().put("serialId", n).put("chapterId", last.optInt("chapterId"))
                        .put("uuid", last.optLong("uuid")).put("name", last.optString("name"))
                        .put("updateTime", last.optLong("updateTime")));
    }

    static JSONObject chapterList(JSONObject book) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray chapters = chapters(book);
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject c = chapters.getJSONObject(i);
            list.put(new JSONObject().put("serialId", i + 1).put("chapterId", c.optInt("chapterId"))
                    .put("uuid", c.optInt("uuid")).put("name", c.optString("name"))
                    .put("price", isFree(book, i + 1) ? 0 : c.optInt("price"))
                    .put("url", book.has("sourceSite") ? book.optString("sourceSite") + "/" + book.optString("bookId") + "/" + (i + 1) : ""));
        }
        return ok().put("serialNum", chapters.length()).put("chapters", list);
    }

    /** One chapter's answer: its text, or an empty text with resultCode 1005/1013 and its price when the user may not read it. */
    static JSONObject content(NovelServer.User user, JSONObject book, int serialId) throws JSONException {
        JSONObject c = chapters(book).getJSONObject(serialId - 1);
        JSONObject r = new JSONObject().put("serialId", serialId).put("chapterId", c.optInt("chapterId"))
                .put("name", c.optString("name")).put("contentId", book.optString("bookId") + "_" + serialId)
                .put("version", c.optInt("version")).put("updateTime", c.optLong("updateTime"))
                .put("price", isFree(book, serialId) ? 0 : c.optInt("price"));
        if (canRead(user, book, serialId)) {
            return r.put("content", c.optString("text")).put("resultCode", 0);
        }
        return r.put("content", "").put("resultCode", user == null ? LOGIN : 1013);
    }

    static JSONObject contents(NovelServer.User user, JSONObject book, JSONArray ids) throws JSONException {
        JSONArray list = new JSONArray();
        int n = chapters(book).length();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            int s = ids.optInt(i);
            if (s >= 1 && s <= n) {
                list.put(content(user, book, s));
            }
        }
        return ok().put("contents", list);
    }

    /** changed when the server's text is newer than the client's version. */
    static JSONObject revise(NovelServer.User user, JSONObject book, JSONObject data) throws JSONException {
        int s = data.optInt("serialId");
        if (s < 1 || s > chapters(book).length()) {
            return NovelServer.result(2, "no such chapter");
        }
        JSONObject c = content(user, book, s);
        boolean changed = c.optInt("resultCode") == 0 && c.optInt("version") > data.optInt("version");
        JSONObject r = ok().put("changed", changed);
        return changed ? r.put("contents", new JSONArray().put(c)) : r;
    }

    static JSONObject payInfo(NovelServer.User user, JSONObject book) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray chapters = chapters(book);
        for (int i = 1; i <= chapters.length(); i++) {
            if (!isFree(book, i)) {
                list.put(new JSONObject().put("serialId", i).put("uuid", chapters.getJSONObject(i - 1).optString("uuid"))
                        .put("payed", user != null && paid(user, book).contains(i)));
            }
        }
        return ok().put("chapters", list);
    }

    static JSONObject shelf(NovelServer.User user, String func, JSONObject data) throws JSONException {
        List<String> shelf = user.shelf;
        JSONArray ids = data.optJSONArray("bookIds");
        List<String> given = new ArrayList<String>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (books().containsKey(ids.optString(i)) && !given.contains(ids.optString(i))) {
                given.add(ids.optString(i));
            }
        }
        String id = data.optString("bookId");
        if ("shelf.add".equals(func)) {
            if (!books().containsKey(id)) {
                return NovelServer.result(2, "no such book");
            }
            shelf.remove(id);
            shelf.add(0, id);
        } else if ("shelf.remove".equals(func)) {
            shelf.removeAll(given);
        } else if ("shelf.sync".equals(func) || "shelf.sort".equals(func)) {
            List<String> rest = new ArrayList<String>(shelf);
            rest.removeAll(given);
            shelf.clear();
            shelf.addAll(given);
            shelf.addAll(rest);
        } else if (!"shelf.get".equals(func)) {
            return NovelServer.result(1, "unknown func novel." + func);
        }
        JSONArray list = new JSONArray();
        for (String b : shelf) {
            list.put(bookJson(user, books().get(b)));
        }
        return ok().put("books", list);
    }

    /** Parses "1-3,5" into serial ids; null when malformed. */
    static TreeSet<Integer> ranges(String s) {
        TreeSet<Integer> ids = new TreeSet<Integer>();
        try {
            for (String part : s.split(",")) {
                if (part.trim().isEmpty()) {
                    continue;
                }
                String[] ab = part.trim().split("-");
                int a = Integer.parseInt(ab[0].trim());
                int b = ab.length > 1 ? Integer.parseInt(ab[1].trim()) : a;
                for (int i = a; i <= b; i++) {
                    ids.add(i);
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return ids;
    }

    static String format(Set<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        Integer start = null;
        Integer prev = null;
        for (Integer i : new TreeSet<Integer>(ids)) {
            if (prev != null && i == prev + 1) {
                prev = i;
                continue;
            }
            if (start != null) {
                sb.append(sb.length() > 0 ? "," : "").append(start).append(start.equals(prev) ? "" : "-" + prev);
            }
            start = i;
            prev = i;
        }
        if (start != null) {
            sb.append(sb.length() > 0 ? "," : "").append(start).append(start.equals(prev) ? "" : "-" + prev);
        }
        return sb.toString();
    }

    /** Sells chapters (payType 1/3: serialIds) or the rest of the book (2) against the user's coins. */
    static JSONObject pay(NovelServer.User user, JSONObject book, JSONObject data) throws JSONException {
        JSONObject r = ok().put("orderId", "").put("payType", data.optInt("payType")).put("balance", user.balance);
        if (book == null || book.optInt("payType") == 0) {
            return r.put("resultCode", 1002).put("message", "this book is free");
        }
        int n = chapters(book).length();
        TreeSet<Integer> wanted = new TreeSet<Integer>();
        if (data.optInt("payType") == 2) {
            for (int i = 1; i <= n; i++) {
                wanted.add(i);
            }
        } else {
            TreeSet<Integer> ids = ranges(data.optString("serialIds"));
            if (ids == null || ids.isEmpty() || ids.first() < 1 || ids.last() > n) {
                return r.put("resultCode", 1006).put("message", "no such chapter");
            }
            wanted.addAll(ids);
        }
        Set<Integer> paid = paid(user, book);
        int cost = 0;
        for (java.util.Iterator<Integer> it = wanted.iterator(); it.hasNext(); ) {
            int s = it.next();
            if (isFree(book, s) || paid.contains(s)) {
                it.remove();
            } else {
                cost += chapters(book).getJSONObject(s - 1).optInt("price");
            }
        }
        if (wanted.isEmpty()) {
            return r.put("resultCode", 1007).put("message", "already paid");
        }
        if (data.optInt("payType") == 2) {
            cost = Math.min(cost, book.optInt("price"));
        }
        cost = cost * book.optInt("discount", 100) / 100;
        int coins = (cost + 9) / 10;
        r.put("price", cost).put("serialId", wanted.first())
                .put("chapterId", chapters(book).getJSONObject(wanted.first() - 1).optInt("chapterId"));
        if (user.balance < coins) {
            return r.put("resultCode", 1009).put("message", "balance too low");
        }
        user.balance -= coins;
        paid.addAll(wanted);
        user.purchases.put(book.optString("bookId"), paid);
        return r.put("resultCode", 0).put("message", "").put("orderId", "b" + (++sOrderSeq))
                .put("balance", user.balance).put("readableUpTo", bookJson(user, book).optInt("readableUpTo"));
    }

    static JSONObject buyRecords(NovelServer.User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Set<Integer>> e : user.purchases.entrySet()) {
            JSONObject book = books().get(e.getKey());
            if (book != null && !e.getValue().isEmpty()) {
                boolean whole = true;
                for (int i = 1; i <= chapters(book).length(); i++) {
                    whole &= canRead(user, book, i);
                }
                list.put(new JSONObject().put("bookId", e.getKey()).put("payType", whole ? 2 : 1)
                        .put("ranges", format(e.getValue())));
            }
        }
        return ok().put("records", list);
    }

    /** The billing sign: appData names the user and the request, appSign is its SHA-256 with the offer key. */
    static JSONObject appSign(NovelServer.User user, JSONObject data) throws JSONException {
        String appData = "qbId=" + user.qbId + "&seq=" + data.optInt("seq") + "&balance=" + user.balance;
        String sign;
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((appData + "&key=" + OFFER_ID + user.token).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            sign = sb.toString();
        } catch (Exception e) {
            return NovelServer.result(1, "no digest");
        }
        return ok().put("offerId", OFFER_ID).put("appId", APP_ID).put("midasAppId", MIDAS_APP_ID)
                .put("appData", appData).put("appSign", sign);
    }
}
