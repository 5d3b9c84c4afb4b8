package com.tencent.mtt.browser.window;

import com.tencent.mtt.browser.share.ShareBundle;

/** Stand-in for the host's browser page interface: a page shown in a browser window. */
public interface BrowserPage
{
    ShareBundle getShareBundle();

    boolean canGoForward();

    boolean canGoBack();
}
