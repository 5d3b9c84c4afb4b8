package com.tencent.mtt.external.novel.base.page.listener;

import android.os.SystemClock;
import android.view.View;

/** Passes a click on, but drops one that comes within the interval of the last one passed. */
public class ThrottledClickListener implements View.OnClickListener {
    final View.OnClickListener listener;
    final long intervalMs;
    long lastClick = -1;

    public ThrottledClickListener(View.OnClickListener listener, long intervalMs) {
        this.listener = listener;
        this.intervalMs = intervalMs;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick >= 0 && now - lastClick < intervalMs) {
            return;
        }
        lastClick = now;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
