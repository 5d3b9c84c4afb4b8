package com.tencent.common.utils;

import java.net.URLEncoder;

/** Stand-in for the host's url helper. */
public class UrlUtils {
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The scheme with its "://", e.g. "http://"; "" when there is none. */
    public static String getSchema(String url) {
        int i = url == null ? -1 : url.indexOf("://");
        return i > 0 ? url.substring(0, i + 3) : "";
    }

    /** The host (with port) after the scheme, up to the first '/', '?' or '#'. */
    public static String getHost(String url) {
        if (url == null) {
            return "";
        }
        String rest = url.substring(getSchema(url).length());
        int end = rest.length();
        for (char c : new char[] {'/', '?', '#'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return rest.substring(0, end);
    }

    /** Appends "k=v" parameters to the query, before any fragment. */
    public static String addParamsToUrl(String url, String params) {
        int hash = url.indexOf('#');
        String head = hash >= 0 ? url.substring(0, hash) : url;
        String tail = hash >= 0 ? url.substring(hash) : "";
        String sep = head.indexOf('?') < 0 ? "?" : head.endsWith("?") || head.endsWith("&") ? "" : "&";
        return head + sep + params + tail;
    }

    /** Drops every key=value parameter named key from the query. */
    public static String removeArg(String url, String key) {
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        int hash = url.indexOf('#', q);
        String query = hash >= 0 ? url.substring(q + 1, hash) : url.substring(q + 1);
        StringBuilder kept = new StringBuilder();
        for (String p : query.split("&")) {
            String name = p.indexOf('=') >= 0 ? p.substring(0, p.indexOf('=')) : p;
            if (p.length() > 0 && !name.equals(key)) {
                kept.append(kept.length() > 0 ? "&" : "").append(p);
            }
        }
        return url.substring(0, q) + (kept.length() > 0 ? "?" + kept : "") + (hash >= 0 ? url.substring(hash) : "");
    }
}
