package com.tencent.mtt.browser.bookmark.api;

/** Stand-in for the host's bookmark page marker interface. */
public interface IBookmarkPage {
}
