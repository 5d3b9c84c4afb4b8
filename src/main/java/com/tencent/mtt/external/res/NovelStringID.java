package com.tencent.mtt.external.res;

import com.tencent.mtt.external.R;

/** String resource ids of the novel module used by the novel module. */
public class NovelStringID {
    public static final int STR_NOVEL_IMPORT_TO_SHELF = R.string.STR_NOVEL_IMPORT_TO_SHELF;
}
