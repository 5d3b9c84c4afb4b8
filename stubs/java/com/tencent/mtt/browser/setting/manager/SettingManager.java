package com.tencent.mtt.browser.setting.manager;

import android.content.SharedPreferences;

import com.tencent.mtt.ContextHolder;

/** Stand-in for the host browser's settings: values kept in the app's shared preferences. */
public class SettingManager {
    private static final SettingManager sInstance = new SettingManager();

    public static SettingManager getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return ContextHolder.getAppContext().getSharedPreferences("host_settings", 0);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    /** 0 = day skin. */
    public int getSkinMode() {
        return prefs().getInt("key_skin_mode", 0);
    }
}
