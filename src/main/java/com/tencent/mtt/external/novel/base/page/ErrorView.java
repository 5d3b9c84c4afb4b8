/*
 * Builds a vertical error screen whose children are added in a fixed order: an optional icon, then
 * the message, the second line and the retry text. Each text is a grey, centred TextView that is
 * hidden when its text is empty. The retry text carries the caller's click listener. The three
 * text views are kept as fields so the colour setter and setErrorText can restyle or replace them
 * later.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.widget.WidgetResources;

/** An error screen: icon, message, optional second line, and a retry view (id 301). */
public class ErrorView extends LinearLayout {
    final TextView titleView;
    final TextView subTitleView;
    final TextView retryView;

    /** compact puts the content at the top instead of the middle. */
    public ErrorView(Context context, boolean compact, View.OnClickListener listener, String title, String subTitle,
            int drawableId, boolean showRetry) {
        super(context);
        setOrientation(VERTICAL);
        // With compact, CENTER_HORIZONTAL stacks the children from the top; otherwise they are
        // centred both ways.
        setGravity(compact ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        // As a clickable view, the screen takes touches on its empty area instead of passing them
        // to views behind it.
        setClickable(true);
        // A drawableId of 0 means no icon; otherwise the icon is added first so it sits above the
        // texts.
        if (drawableId != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(ResourceUtils.getDrawable(drawableId));
            addView(icon);
        }
        titleView = addText(title);
        subTitleView = addText(subTitle);
        // The retry view is always created, with null text (and so GONE) when showRetry is false,
        // so the id, the listener and later colour changes always have a target.
        retryView = addText(showRetry ? ResourceUtils.getString(StringRes.load_failed_retry) : null);
        retryView.setId(301);
        retryView.setOnClickListener(listener);
    }

    TextView addText(String text) {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER);
        t.setTextColor(Color.GRAY);
        t.setText(text);
        // Null or empty text makes the line GONE, so it takes no space in the stack.
        t.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        addView(t, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return t;
    }

    /** Background and text colour resources; DEFAULT keeps the current one. */
    public void setTextColorIds(int bgColorId, int textColorId) {
        // The two checks are independent: passing DEFAULT for one id updates only the other.
        if (bgColorId != WidgetResources.DEFAULT) {
            setBackgroundColor(ResourceUtils.getColor(bgColorId));
        }
        if (textColorId != WidgetResources.DEFAULT) {
            int color = ResourceUtils.getColor(textColorId);
            titleView.setTextColor(color);
            subTitleView.setTextColor(color);
            retryView.setTextColor(color);
        }
    }

    /** Replaces the message (added for the reading page, NCP:2188). */
    public void setErrorText(String text) {
        titleView.setText(text);
        // A null or empty text hides the message line instead of leaving a blank row.
        titleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
