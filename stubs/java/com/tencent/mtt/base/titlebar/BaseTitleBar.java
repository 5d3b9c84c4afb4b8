package com.tencent.mtt.base.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;

/**
 * Stand-in for the host's title bar: a horizontal bar laid out as back button, title and right
 * container. Subclasses create the items and call updateLayout to place them.
 */
public class BaseTitleBar extends LinearLayout
{
    /** A title bar item: an icon and a text side by side. */
    public static class TitleItem extends LinearLayout
    {
        public TextItemView textView;
        final ImageView icon;

        public TitleItem(Context context)
        {
            super(context);
            setGravity(Gravity.CENTER);
            icon = new ImageView(context);
            icon.setVisibility(View.GONE);
            addView(icon, new LinearLayout.LayoutParams(-2, -2));
            textView = new TextItemView(context);
            textView.setLines(1);
            addView(textView, new LinearLayout.LayoutParams(-2, -2));
        }

        public void showTopRightIcon(boolean show)
        {
            textView.showTopRightIcon(show);
        }

        public void setTextColorIds(int normalRes, int pressedRes, int disabledRes, int alpha)
        {
            textView.setTextColorIds(normalRes, pressedRes, disabledRes, alpha);
        }

        public void setBackgroundImage(Drawable drawable)
        {
            setBackground(drawable);
        }

        /** The icon from a drawable resource, tinted with maskColorRes if not 0; 0 hides it. */
        public void setIconIds(int iconRes, int pressedRes, int disabledRes, int maskColorRes)
        {
            if(iconRes <= 0)
            {
                icon.setImageDrawable(null);
                icon.setVisibility(View.GONE);
                return;
            }
            icon.setImageResource(iconRes);
            if(maskColorRes != 0)
                icon.setColorFilter(getResources().getColor(maskColorRes, null));
            icon.setVisibility(View.VISIBLE);
        }

        /** The space between icon and text, in px. */
        public void setIconPadding(int px)
        {
            icon.setPadding(0, 0, px, 0);
        }

        public void setText(String text)
        {
            textView.setText(text);
            textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public int highlightColor;
    public int sidePadding;
    public TitleItem titleLabel;
    public TitleItem backButton;
    public TitleItem rightContainer;

    public BaseTitleBar(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        sidePadding = (int) (12 * getResources().getDisplayMetrics().density);
    }

    /** An item with a text and an icon (0 or less: none), clicks to listener, view id id. */
    public TitleItem createTextView(String text, int iconRes, View.OnClickListener listener, int id)
    {
        TitleItem item = new TitleItem(getContext());
        item.setText(text);
        item.setIconIds(iconRes, 0, 0, 0);
        item.setOnClickListener(listener);
        item.setId(id);
        item.setPadding(sidePadding, 0, sidePadding, 0);
        return item;
    }

    /** A text item in a widget style, with view id id and an icon (0 or less: none). */
    public TitleItem createTextView(String text, int style, int id, int iconRes)
    {
        return createTextView(text, iconRes, null, id);
    }

    public TitleItem createIconView(String text, int iconRes, View.OnClickListener listener, int id)
    {
        return createTextView(text, iconRes, listener, id);
    }

    /** Places back button, title (taking the free width) and right container, in that order. */
    public void updateLayout(boolean relayout, Object extra)
    {
        removeAllViews();
        if(backButton != null)
            addView(backButton, new LinearLayout.LayoutParams(-2, -1));
        if(titleLabel != null)
            addView(titleLabel, new LinearLayout.LayoutParams(0, -1, 1));
        if(rightContainer != null)
            addView(rightContainer, new LinearLayout.LayoutParams(-2, -1));
    }

    public void switchSkin()
    {
        invalidate();
    }
}
