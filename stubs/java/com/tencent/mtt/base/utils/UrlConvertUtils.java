package com.tencent.mtt.base.utils;

import android.net.Uri;

/** Stand-in for the host's url converter for novel store urls. */
public class UrlConvertUtils {
    /**
     * A store url that names a book (a bookid or book_id parameter, also inside its url= target)
     * becomes the content url of that book, with the id in out[0]; other urls come back unchanged.
     */
    public static String convertUrl(String url, Object[] out) {
        String id = bookId(url);
        if (id == null) {
            String inner = Uri.parse(url).getQueryParameter("url");
            id = inner != null ? bookId(inner) : null;
        }
        if (id == null) {
            return url;
        }
        if (out != null && out.length > 0) {
            out[0] = id;
        }
        return "qb://ext/cbnovel/content?book_id=" + Uri.encode(id);
    }

    private static String bookId(String url) {
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            return null;
        }
        for (String name : uri.getQueryParameterNames()) {
            if (name.equalsIgnoreCase("bookid") || name.equalsIgnoreCase("book_id")) {
                String v = uri.getQueryParameter(name);
                return v == null || v.length() == 0 ? null : v;
            }
        }
        return null;
    }
}
