package com.tencent.mtt.external.novel.base.page;

import com.tencent.mtt.external.novel.base.engine.NovelSettings;

/** Page settings of one app type, read from its NovelSettings. */
public class NovelPageConfig {
    public final NovelSettings settings;

    public NovelPageConfig(NovelSettings settings) {
        this.settings = settings;
    }
}
