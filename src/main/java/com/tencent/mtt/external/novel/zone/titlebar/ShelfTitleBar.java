/*
 * Lays out the shelf title bar as one row: back, a weighted title, login with its red dot, then
 * the other buttons. All of them are made once and kept in buttons by id. Nothing is added or
 * removed later. setState, setTipVisible and setEditMode store a flag and call update, which
 * recomputes each button's visibility, the dot and the title from those flags and the current
 * login state. switchSkin recolours the bar, and destroy unhooks the listener.
 */
package com.tencent.mtt.external.novel.zone.titlebar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.zone.shelf.NovelShelfPage;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.StringRes;

import java.util.HashMap;

/**
 * Title bar of the shelf page. Buttons report their ids to the listener: 109 back, 110 login,
 * 100 store, 108 free books, 104 person centre, 105 list/grid, 101 edit; in edit mode 102 done
 * and 103 delete. State 2 shows its text (the selected count) as the title.
 */
public class ShelfTitleBar extends LinearLayout {
    /**
     * Shown only outside edit mode, and 110 also hides while an account is signed in.
     */
    private static final int[] NORMAL_IDS = { 109, 110, 100, 108, 104, 105, 101 };
    /**
     * Shown only in edit mode, where they take the place of every NORMAL_IDS button.
     */
    private static final int[] EDIT_IDS = { 102, 103 };

    View.OnClickListener listener;
    final TextView title;
    final TextView tip;
    /**
     * Filled by addButton. update and switchSkin look up ids here, so every id in NORMAL_IDS and
     * EDIT_IDS must be added in the constructor first.
     */
    final HashMap<Integer, TextView> buttons = new HashMap<Integer, TextView>();
    boolean editMode = false;
    boolean tipVisible = true;
    /**
     * Only the value 2 changes the title. update takes login from AccountManager, not from this
     * field.
     */
    int state = 0;

    public ShelfTitleBar(NovelShelfPage page, View.OnClickListener listener) {
        super(page.getContext());
        // Must be set before any addButton call, since each button takes the listener's value at
        // that moment.
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The page copies these params and uses the height as the list's top margin.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(DimenRes.titlebar_height)));
        addButton(109, StringRes.back);
        title = new TextView(getContext());
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setSingleLine(true);
        addView(title, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addButton(110, R.string.login_title);
        // The tip is a dot next to the login button; it shows until the page hides it.
        tip = new TextView(getContext());
        tip.setText("\u25CF");
        tip.setTextColor(Color.RED);
        // Inserted right after the login button so the dot sits beside it. This needs button 110
        // added before this line.
        addView(tip, indexOfChild(buttons.get(110)) + 1);
        addButton(100, StringRes.novel_store);
        addButton(108, R.string.shelf_books);
        addButton(104, StringRes.person_center_title);
        addButton(105, R.string.shelf_mode);
        addButton(101, R.string.shelf_edit);
        addButton(102, R.string.shelf_edit_done);
        addButton(103, R.string.shelf_delete);
        // Runs after the title and all buttons exist, since it colours them. The dot keeps its red
        // from above, because switchSkin does not touch it.
        switchSkin();
        update();
    }

    private void addButton(int id, int textRes) {
        TextView button = new TextView(getContext());
        button.setId(id);
        button.setText(ResourceUtils.getString(textRes));
        button.setGravity(Gravity.CENTER);
        int pad = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_item_margin);
        button.setPadding(pad, 0, pad, 0);
        button.setOnClickListener(listener);
        buttons.put(id, button);
        addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 0 normal, 1 signed in, 2 edit mode with text as the title. */
    public void setState(int state, String text) {
        this.state = state;
        if (state == 2) {
            title.setText(text);
        }
        update();
    }

    public void setTipVisible(boolean visible) {
        tipVisible = visible;
        update();
    }

    public void setEditMode(boolean edit) {
        editMode = edit;
        update();
    }

    private void update() {
        boolean login = AccountManager.getInstance().isLogin();
        for (int id : NORMAL_IDS) {
            // Example: signed in and not editing, every normal button shows except 110. While
            // editing, none of them shows.
            boolean show = !editMode && (id != 110 || !login);
            buttons.get(id).setVisibility(show ? View.VISIBLE : View.GONE);
        }
        for (int id : EDIT_IDS) {
            buttons.get(id).setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
        tip.setVisibility(tipVisible && !editMode && !login ? View.VISIBLE : View.GONE);
        // The count text stays only in edit mode with state 2. Leaving edit mode while state is
        // still 2 brings back the shelf title.
        if (!editMode || state != 2) {
            title.setText(ResourceUtils.getString(R.string.shelf_title));
        }
    }

    public void switchSkin() {
        setBackgroundColor(ResourceUtils.getColor(ColorRes.shelf_item_background));
        title.setTextColor(ResourceUtils.getColor(ColorRes.text_primary));
        for (TextView button : buttons.values()) {
            button.setTextColor(ResourceUtils.getColor(ColorRes.text_primary));
        }
    }

    public void destroy() {
        for (TextView button : buttons.values()) {
            button.setOnClickListener(null);
        }
        // After this, no button points at the listener. Using the bar again needs a new instance.
        listener = null;
    }
}
