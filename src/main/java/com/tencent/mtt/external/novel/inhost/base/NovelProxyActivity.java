package com.tencent.mtt.external.novel.inhost.base;

import android.app.Activity;

/** The host activity (window 125) that carries the novel pages. */
public class NovelProxyActivity extends Activity {
    /** Time mark of the last performance log (ms). */
    public static long time;

    public void finishWithAnim(boolean animate, boolean portrait) {
        finish();
        if (animate)
            overridePendingTransition(android.R.anim.fade_in,
                    portrait ? android.R.anim.slide_out_right : android.R.anim.fade_out);
    }
}
