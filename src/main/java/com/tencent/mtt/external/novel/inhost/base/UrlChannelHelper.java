package com.tencent.mtt.external.novel.inhost.base;

import com.tencent.mtt.external.novel.base.page.NovelPageBase;

/** The channel a page was opened with. */
public class UrlChannelHelper {
    public static String getUrlChannel(NovelPageBase page) {
        return NovelChannelUtils.getUrlChannel(page);
    }
}
