package com.tencent.mtt.external.novel.zone.shelf;

import android.content.Context;

/** The tips view of a snapshot reader: the reading page's tips, drawn without a page to act on. */
public class ShelfSnapShotView extends NovelTipsView {

    public ShelfSnapShotView(Context context, NovelContentPage page) {
        super(context, page);
    }
}
