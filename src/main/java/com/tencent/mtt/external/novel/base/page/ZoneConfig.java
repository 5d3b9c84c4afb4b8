package com.tencent.mtt.external.novel.base.page;

import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.base.util.NovelContext;

/** How the zone's shelf looks and where it lives; the module has one zone for every content provider. */
public class ZoneConfig {
    static final ZoneConfig ZONE = new ZoneConfig();

    public int headerStyle = 0;
    public String urlPath = "qb://ext/cbnovel/shelf";
    public int titleResId = R.string.shelf_title;
    public boolean canShare = true;
    public boolean showBanner = true;

    public static ZoneConfig get(NovelContext context, int cpId) {
        return ZONE;
    }
}
