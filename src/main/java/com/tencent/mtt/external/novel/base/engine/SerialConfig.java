package com.tencent.mtt.external.novel.base.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.ContextHolder;

/** Shelf and reading layout choices for one app type, kept in SharedPreferences. */
public class SerialConfig {
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public SerialConfig(int appType) {
        prefs = ContextHolder.getAppContext().getSharedPreferences("novel_serial_" + appType, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /** 0 list, 1 grid. */
    public int getShelfMode() {
        return prefs.getInt("shelf_mode", 0);
    }

    public void setShelfMode(int mode) {
        editor.putInt("shelf_mode", mode);
    }

    /** Stores the changed values; sync waits for the write. */
    public void save(boolean sync) {
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public boolean isFullScreen() {
        return prefs.getBoolean("full_screen", false);
    }

    /** Chapter layout mode, 5 to 9. */
    public int getSortMode() {
        return prefs.getInt("sort_mode", 5);
    }

    /** Font size, 8 (smallest) to 12 (largest). */
    public int getTextSize() {
        return prefs.getInt("text_size", 10);
    }

    public void setSortMode(int mode) {
        editor.putInt("sort_mode", mode);
    }

    public void setTextSize(int size) {
        editor.putInt("text_size", size);
    }
}
