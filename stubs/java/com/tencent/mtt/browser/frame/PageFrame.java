package com.tencent.mtt.browser.frame;

/**
 * Stand-in for the host's browser frame: the frame of one browser window. (A View cannot have an
 * int getWindowId(), so the page-side frame is base.frame.PageFrame.)
 */
public interface PageFrame
{
    int getWindowId();
}
