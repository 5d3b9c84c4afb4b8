package com.tencent.mtt.browser.setting.manager;

import android.content.Context;

import com.tencent.mtt.AppContext;

/** Stand-in for the host's user settings, kept in the "user_settings" shared preferences. */
public class UserSettingManager {
    private static UserSettingManager sInstance;

    public static synchronized UserSettingManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserSettingManager();
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean def) {
        return AppContext.getAppContext().getSharedPreferences("user_settings", Context.MODE_PRIVATE)
                .getBoolean(key, def);
    }
}
