package com.tencent.mtt.external.novel.inhost.base;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.external.novel.base.page.NovelPageBase;

/** Where a book was opened from: the channel of a page or URL. */
public class NovelChannelUtils {
    /** The page's book_url_channel argument, or null. */
    public static String getUrlChannel(NovelPageBase page) {
        Bundle args = page == null ? null : page.getArgs();
        String ch = args == null ? null : args.getString("book_url_channel");
        return TextUtils.isEmpty(ch) ? null : ch;
    }

    /** The page's channel argument, else the "ch" parameter of its URL, or null. */
    public static String getBookChannel(NovelPageBase page) {
        String ch = getUrlChannel(page);
        return ch != null || page == null ? ch : getChannelFromUrl(page.getUrl());
    }

    /** The "ch" parameter of url, or null. */
    public static String getChannelFromUrl(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        try {
            String ch = Uri.parse(url).getQueryParameter("ch");
            return TextUtils.isEmpty(ch) ? null : ch;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
