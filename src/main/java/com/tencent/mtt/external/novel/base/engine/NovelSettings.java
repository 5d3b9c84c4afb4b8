/*
 * Reads and writes the module's settings in a SharedPreferences file per app type, so each app
 * type keeps its own values. Getters fall back to a default when a key was never stored, and
 * setters write through apply().
 */
package com.tencent.mtt.external.novel.base.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.ContextHolder;

/** The module's settings for one app type, kept in SharedPreferences. */
public class NovelSettings {
    private final SharedPreferences prefs;

    public NovelSettings(int appType) {
        // The file name joins the prefix with appType, so appType 2 uses "novel_settings_2";
        // MODE_PRIVATE keeps the file to this app.
        prefs = ContextHolder.getAppContext().getSharedPreferences("novel_settings_" + appType, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        // apply() returns at once and writes to disk in the background; later reads through prefs
        // already see the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean isOfflineCheckDone() {
        return prefs.getBoolean("offline_check_done", false);
    }

    public void setOfflineCheckDone(boolean done) {
        setBoolean("offline_check_done", done);
    }

    public boolean isOfflineCheckDisabled() {
        return prefs.getBoolean("offline_check_disabled", false);
    }

    public String getReadActionVersion() {
        return prefs.getString("read_action_version", "");
    }

    public void setReadActionVersion(String version) {
        prefs.edit().putString("read_action_version", version).apply();
    }

    /** 0 ascending, 1 descending. */
    public int getChapterSortOrder() {
        // A missing key reads as 0, the ascending order.
        return prefs.getInt("chapter_sort_order", 0);
    }

    public void setChapterSortOrder(int order) {
        prefs.edit().putInt("chapter_sort_order", order).apply();
    }

    /** Writes pending values to disk; sync waits for the write. */
    public void commit(boolean sync) {
        if (sync) {
            prefs.edit().commit();
        } else {
            prefs.edit().apply();
        }
    }

    public int getReaderTheme() {
        return prefs.getInt("reader_theme", 0);
    }

    public boolean isHintEnabled() {
        // Unlike the other flags here, hints default to on when the key is missing.
        return prefs.getBoolean("hint_enabled", true);
    }

    public int getScreenOrientation() {
        return prefs.getInt("screen_orientation", 0);
    }

    public void setReaderTheme(int theme) {
        prefs.edit().putInt("reader_theme", theme).apply();
    }
}
