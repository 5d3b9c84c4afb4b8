package com.tencent.mtt.external.novel.base.page;

import android.view.View;

import com.tencent.mtt.base.stat.StatManager;

/** Stat helpers of the novel pages. */
public class NovelStatHelper {

    /** Reports its user action once, the first time the list it listens to is scrolled. */
    public static class ScrollStatListener implements View.OnScrollChangeListener {
        final String key;
        boolean reported = false;

        public ScrollStatListener(String key) {
            this.key = key;
        }

        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (!reported && scrollY != oldScrollY) {
                reported = true;
                StatManager.getInstance().addUserAction(key);
            }
        }
    }
}
