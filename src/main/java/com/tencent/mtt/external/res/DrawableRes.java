/*
 * Gives the novel module named handles for drawable resource ids, each a copy of an R.drawable
 * entry. Entries are in alphabetical order, ignoring case.
 */
package com.tencent.mtt.external.res;

import com.tencent.mtt.external.R;

/** Drawable resource ids used by the novel module. */
public class DrawableRes {
    public static final int buy_button_bg = R.drawable.buy_button_bg;
    public static final int buy_button_bg_pressed = R.drawable.buy_button_bg_pressed;
    public static final int chapter_list_empty = R.drawable.chapter_list_empty;
    /**
     * Upper-case fields point at lower-case resources, so ERROR_ICON is R.drawable.error_icon and
     * the two names differ.
     */
    public static final int ERROR_ICON = R.drawable.error_icon;
    public static final int favorite_add_icon = R.drawable.favorite_add_icon;
    public static final int mode_change_icon = R.drawable.mode_change_icon;
    public static final int NEW_FLAG_ICON = R.drawable.new_flag_icon;
    public static final int no_network = R.drawable.no_network;
    public static final int novelSettingTitleIcon = R.drawable.novel_setting_title_icon;
    public static final int shelf_cover_badge = R.drawable.shelf_cover_badge;
    public static final int title_back_button = R.drawable.title_back_button;
    /**
     * The back icon of the store page's plain title bar. title_back_button and titlebar_back are
     * separate resources.
     */
    public static final int title_bar_back = R.drawable.title_bar_back;
    public static final int title_icon = R.drawable.title_icon;
    public static final int title_left_icon = R.drawable.title_left_icon;
    public static final int titlebar_back = R.drawable.titlebar_back;
}
