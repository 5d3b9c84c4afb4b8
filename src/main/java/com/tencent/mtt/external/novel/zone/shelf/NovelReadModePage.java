package com.tencent.mtt.external.novel.zone.shelf;

import android.graphics.Rect;

/** A page with a read mode, in which its bars hide and the content fills the window. */
public interface NovelReadModePage {

    /** Writes the bounds the page content takes into rect. */
    void fillBounds(Rect rect);

    void enterReadMode();

    void enterReadModeAnimated();

    void exitReadMode();

    void exitReadModeAnimated();
}
