package com.tencent.smtt.export.internal.interfaces;

/** Stand-in for the X5 web view interface. */
public interface IX5WebView {
    String getUrl();

    String getOriginalUrl();

    void loadUrl(String url);
}
