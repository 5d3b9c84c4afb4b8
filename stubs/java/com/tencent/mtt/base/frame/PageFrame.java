package com.tencent.mtt.base.frame;

import android.view.View;

/** Stand-in for the host's page frame: a shown page that views can be laid over. */
public interface PageFrame
{
    void addView(View view);

    void removeView(View view);

    /** Whether the page is still shown. */
    boolean isActive();
}
