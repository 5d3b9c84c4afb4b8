package com.tencent.mtt.external.novel.base.engine;

import com.tencent.common.utils.LogUtils;

/** The module's web addresses and its URL router. */
public class UrlHandler {
    static final String BASE = "https://novel.example/";
    /** By number: 0 shelf, 1 store, 2 content, 3 chapter list, 4 search, 5 login, 6 book detail (+ id), 7 person centre, 8 forum posts. */
    static final String[] PATHS = {"shelf", "store", "content", "chapterlist", "search", "login", "book?id=", "user", "quan"};

    private final int appType;
    private String preparedUrl;

    public UrlHandler(int appType) {
        this.appType = appType;
    }

    public String getUrl(int which) {
        return which >= 0 && which < PATHS.length ? BASE + PATHS[which] : BASE;
    }

    /** A path under the module's site becomes a full address; full addresses stay as they are. */
    public String resolveUrl(String path, Object extra) {
        if (path == null) {
            return BASE;
        }
        if (path.contains("://")) {
            return path;
        }
        return BASE + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** Notes the URL about to be routed. */
    public void prepare(String url) {
        preparedUrl = url;
        LogUtils.t("UrlHandler", "prepare app=" + appType + " url=" + url);
    }

    /** Maps the old scheme qb://ext/novel/ onto qb://ext/cbnovel/, which the container dispatches. */
    public String route(String url, Object extra) {
        if (url == null) {
            url = preparedUrl;
        }
        if (url != null && url.startsWith("qb://ext/novel/")) {
            url = "qb://ext/cbnovel/" + url.substring("qb://ext/novel/".length());
        }
        preparedUrl = null;
        return url;
    }
}
