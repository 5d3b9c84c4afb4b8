package com.tencent.mtt.browser.share;

/** Stand-in for the host's share request. */
public class ShareBundle {
    public final int type;
    public int shareFrom;
    public String url;
    public String fromUrl;
    public String title;
    public int shareType;
    public int sourceType;
    public int fromWhere;
    public int contentType;
    public Object sourcePage;

    public ShareBundle(int type) {
        this.type = type;
    }

    public void setShareFrom(int shareFrom) {
        this.shareFrom = shareFrom;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFromUrl(String fromUrl) {
        this.fromUrl = fromUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setSourcePage(Object page) {
        this.sourcePage = page;
    }
}
