package com.tencent.mtt.external.novel.base.page;

import com.tencent.mtt.external.novel.base.util.NovelContext;

/** Where a content provider's zone opens: the zone's shelf URL. */
public class NovelStoreConfig {
    public String storeUrl;

    public static NovelStoreConfig get(NovelContext context, int cpId) {
        NovelStoreConfig config = new NovelStoreConfig();
        config.storeUrl = ZoneConfig.get(context, cpId).urlPath;
        return config;
    }
}
