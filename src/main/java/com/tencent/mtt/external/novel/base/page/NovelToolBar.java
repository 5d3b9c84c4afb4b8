/*
 * Builds a horizontal title bar holding, from left to right, a back button, a centred bold title,
 * an optional book button and a right button, all sharing one click listener. Each button's id
 * comes from Params, so a page's single onClick can tell the buttons apart.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.base.util.NovelContext;

/**
 * A page title bar: back button, title, right button. Button ids: back = leftButtonId, or the
 * bar's Params.style when that is 0; right = rightButtonId, or Params.rightButtonType. A page's bar
 * of style 1 or 3 with its own right button id (the chapter list's) also has the book button, 102.
 */
public class NovelToolBar extends TitleBar {
    /**
     * These are public so that subclasses such as the forum bar can relabel, hide or re-id the
     * buttons after construction.
     */
    public BarButton leftButton;
    public BarButton rightButton;
    public TextView titleView;

    /** Clicks go to the page when it is a View.OnClickListener. */
    public NovelToolBar(NovelPageBase page, TitleBar.Params params, int style, NovelContext novelContext) {
        // A page that does not implement View.OnClickListener yields a null listener, so its
        // buttons get no click handler.
        this(page.getContext(), page instanceof View.OnClickListener ? (View.OnClickListener) page : null, params,
                style, novelContext);
    }

    public NovelToolBar(Context context, View.OnClickListener listener, TitleBar.Params params, int style,
            NovelContext novelContext) {
        super(context);
        setBackgroundColor(0xFFF7F7F7);
        // leftButtonId 100 gives id 100, while leftButtonId 0 with Params.style 1 gives id 1.
        leftButton = new BarButton(context, params.leftButtonId != 0 ? params.leftButtonId : params.style,
                params.backText, params.backIcon, listener);
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setText(params.title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        if (params.iconId != 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(params.iconId), null, null, null);
        }
        // Width 0 with weight 1 gives the title all the width the buttons leave, and single-line
        // keeps a long title from wrapping.
        addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // The book button is added before the right button, so it sits between the title and the
        // right button.
        if ((style == 1 || style == 3) && params.rightButtonId != 0) {
            addView(new BarButton(context, 102, ResourceUtils.getString(R.string.toolbar_book), 0, listener),
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        rightButton = new BarButton(context, params.rightButtonId != 0 ? params.rightButtonId : params.rightButtonType,
                params.rightText, 0, listener);
        // INVISIBLE rather than GONE keeps the right button's width reserved, so the title's share
        // of the bar does not change when text is set later.
        rightButton.setVisibility(params.rightText == null ? INVISIBLE : VISIBLE);
        addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** A text button of the bar, with an optional icon on its left. */
    public static class BarButton extends TextView {
        public BarButton(Context context, int id, String text, int iconId, View.OnClickListener listener) {
            super(context);
            setId(id);
            setText(text);
            setTextColor(Color.DKGRAY);
            setGravity(Gravity.CENTER);
            // This is 12dp of side padding in pixels, for example 24 at density 2.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(pad, 0, pad, 0);
            if (iconId != 0) {
                setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(iconId), null, null, null);
            }
            setOnClickListener(listener);
        }

        public void setButtonText(String text) {
            setText(text);
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            // A disabled button is dimmed to 40% opacity, and enabling it restores full opacity.
            setAlpha(enabled ? 1f : 0.4f);
        }
    }
}
