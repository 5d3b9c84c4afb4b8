package com.tencent.mtt.external.novel.inhost.base;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/** Query strings of the novel URLs (qb://ext/cbnovel/...) to and from Bundles. */
public class NovelUrlUtils {
    /** The channel a book was found through (the "ch" of its URL), or def. */
    public static String getChannel(Context context, NovelBookInfo book, String def) {
        String ch = book == null ? null : NovelChannelUtils.getChannelFromUrl(book.bookUrl);
        return ch == null ? def : ch;
    }

    /** The request source of url: its "req_src" parameter, else its "ch", else "". */
    public static String getReqSrc(String url) {
        Bundle params = parseUrlParams(url);
        String src = params.getString("req_src");
        if (TextUtils.isEmpty(src))
            src = params.getString("ch");
        return src == null ? "" : src;
    }

    /** Every query parameter of url as a String extra (decoded). */
    public static Bundle parseUrlParams(String url) {
        Bundle bundle = new Bundle();
        if (url == null)
            return bundle;
        int q = url.indexOf('?');
        if (q < 0)
            return bundle;
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.length() == 0)
                continue;
            int eq = pair.indexOf('=');
            String key = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
            bundle.putString(key, eq < 0 ? "" : Uri.decode(pair.substring(eq + 1)));
        }
        return bundle;
    }

    /** The extras as "k1=v1&k2=v2" (encoded); null values are left out. */
    public static String toQueryString(Bundle extras) {
        StringBuilder sb = new StringBuilder();
        if (extras == null)
            return "";
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value == null)
                continue;
            if (sb.length() > 0)
                sb.append('&');
            sb.append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(value)));
        }
        return sb.toString();
    }
}
