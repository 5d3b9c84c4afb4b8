package com.tencent.mtt.external.novel.base.util;

import android.content.SharedPreferences;

/** The reader's own settings, kept in SharedPreferences. */
public class ReaderSettings {
    private final NovelContext context;

    ReaderSettings(NovelContext context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.prefs("novel_reader");
    }

    private void put(String key, boolean on) {
        prefs().edit().putBoolean(key, on).apply();
    }

    /** 0 (smallest) to 4 (largest), from the chosen font size 8 to 12. */
    public int getFontSizeLevel() {
        int size = context.serialConfig == null ? 10 : context.serialConfig.getTextSize();
        return Math.max(0, Math.min(4, size - 8));
    }

    /** Page turning: 2 slide, 3 curl, 4 scroll, 5 none. */
    public int getPageMode() {
        return prefs().getInt("page_mode", 3);
    }

    /** {title, book id} of the last book read; the values are null before any. */
    public String[] getLastBookInfo() {
        SharedPreferences p = prefs();
        return new String[] {p.getString("last_book_title", null), p.getString("last_book_id", null)};
    }

    public void setLastBookInfo(String title, String bookId) {
        prefs().edit().putString("last_book_title", title).putString("last_book_id", bookId).apply();
    }

    /** Hide finished books. */
    public boolean isFirstSwitchOn() {
        return prefs().getBoolean("switch_first", false);
    }

    public void setFirstSwitchOn(boolean on) {
        put("switch_first", on);
    }

    /** Show the status bar. */
    public boolean isSecondSwitchOn() {
        return prefs().getBoolean("switch_second", true);
    }

    public void setSecondSwitchOn(boolean on) {
        put("switch_second", on);
    }

    /** Show the tool bar. */
    public boolean isThirdSwitchOn() {
        return prefs().getBoolean("switch_third", true);
    }

    public void setThirdSwitchOn(boolean on) {
        put("switch_third", on);
    }

    /** Volume keys turn pages. */
    public boolean isExtraSwitchOn() {
        return prefs().getBoolean("switch_extra", false);
    }

    public void setExtraSwitchOn(boolean on) {
        put("switch_extra", on);
    }

    public void setPageMode(int mode) {
        prefs().edit().putInt("page_mode", mode).apply();
    }
}
