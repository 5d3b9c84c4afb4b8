/*
 * Gives the novel views named handles for colour resource ids. Each field copies the R.color entry
 * of the same name, and the colour itself is looked up by passing the id to ResourceUtils.getColor
 * where it is used. Entries are in alphabetical order, ignoring case. A new colour needs both the
 * resource and a field here.
 */
package com.tencent.mtt.external.res;

import com.tencent.mtt.external.R;

/** Colour resource ids used by the novel module. */
public class ColorRes {
    /**
     * Background of the reading page's bottom bar, NovelToolbar.
     */
    public static final int bottom_bar_bg = R.color.bottom_bar_bg;
    public static final int bottom_bar_line = R.color.bottom_bar_line;
    public static final int buy_button_bg = R.color.buy_button_bg;
    public static final int buy_button_bg_pressed = R.color.buy_button_bg_pressed;
    public static final int buy_button_text = R.color.buy_button_text;
    public static final int buy_button_text_disabled = R.color.buy_button_text_disabled;
    public static final int cancel_button_text = R.color.cancel_button_text;
    public static final int cancel_button_text_pressed = R.color.cancel_button_text_pressed;
    public static final int chapter_list_bg = R.color.chapter_list_bg;
    public static final int chapter_list_divider = R.color.chapter_list_divider;
    public static final int chapter_page_bg = R.color.chapter_page_bg;
    public static final int chapter_selector_bg = R.color.chapter_selector_bg;
    /**
     * Upper-case names are kept as they are in R.color, so the field name always equals the
     * resource name.
     */
    public static final int DIALOG_TEXT_COLOR = R.color.DIALOG_TEXT_COLOR;
    public static final int error_text = R.color.error_text;
    public static final int hint_text = R.color.hint_text;
    public static final int LOADING_TEXT_COLOR = R.color.LOADING_TEXT_COLOR;
    public static final int loadingColorPrimary = R.color.loadingColorPrimary;
    public static final int loadingColorSecondary = R.color.loadingColorSecondary;
    public static final int novel_loading_background = R.color.novel_loading_background;
    public static final int novel_loading_text = R.color.novel_loading_text;
    public static final int novelSettingBackground = R.color.novelSettingBackground;
    public static final int novelSettingTipText = R.color.novelSettingTipText;
    public static final int person_center_bg = R.color.person_center_bg;
    public static final int PLUGIN_LOADING_BG_COLOR = R.color.PLUGIN_LOADING_BG_COLOR;
    /**
     * Despite the name, the shelf title bar uses this as its whole background and sets it again in
     * switchSkin.
     */
    public static final int shelf_item_background = R.color.shelf_item_background;
    public static final int shelf_offline_text = R.color.shelf_offline_text;
    /**
     * Main text colour of toolbar buttons, the shelf title and its buttons, chapter rows and the
     * balance page.
     */
    public static final int text_primary = R.color.text_primary;
    /**
     * Colour of the chapter tips' text in NovelTipsView.
     */
    public static final int text_secondary = R.color.text_secondary;
    public static final int title_icon_mask = R.color.title_icon_mask;
    public static final int title_text_normal = R.color.title_text_normal;
    public static final int title_text_pressed = R.color.title_text_pressed;
    public static final int VERIFY_LOADING_BG_COLOR = R.color.VERIFY_LOADING_BG_COLOR;
}
