package com.tencent.mtt.browser.setting.skin;

import android.content.res.Configuration;

import com.tencent.mtt.AppContext;

/** Stand-in for the host's skin manager: night mode follows Android's night configuration. */
public class SkinManager {
    private static SkinManager sInstance;

    public static synchronized SkinManager getInstance() {
        if (sInstance == null) {
            sInstance = new SkinManager();
        }
        return sInstance;
    }

    public boolean isNightMode() {
        return (AppContext.getAppContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
