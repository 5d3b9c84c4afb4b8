package com.tencent.mtt.base.page;

/** Stand-in for the host's page container interface: what a page may ask of the container that holds it. */
public interface PageHost
{
    boolean isInAnimation();

    NativePage getCurrentPage();

    void back(boolean anim);

    boolean canGoBack();
}
