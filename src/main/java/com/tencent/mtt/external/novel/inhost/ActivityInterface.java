package com.tencent.mtt.external.novel.inhost;

import android.os.Bundle;

/** The module's content activity as the host sees it. */
public interface ActivityInterface {
    void openContentPage(Bundle bundle);
}
