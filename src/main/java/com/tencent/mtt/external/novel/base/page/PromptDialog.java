/*
 * Lays out a centred white card of up to three text lines and a button over a half-transparent
 * black backdrop, using public fields that must be set before build. A tap on the backdrop cancels
 * through NovelPopupView when cancelable is true, and a tap on the button passes the prompt itself
 * to clickListener.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A prompt card over a dimmed page: title, header, message and one button that calls clickListener with the prompt. */
public class PromptDialog extends NovelPopupView {
    public String tag;
    public String title;
    public String header;
    public String message;
    public String buttonText;
    /** When false, taps outside the card do not cancel the prompt; Back still does. */
    public boolean cancelable = true;
    public View.OnClickListener clickListener;

    public PromptDialog(Context context, String tag) {
        super(context);
        this.tag = tag;
    }

    /** Lays the prompt out from its fields. */
    public void build() {
        // Clearing first lets build run again after the fields change without stacking a second
        // card.
        removeAllViews();
        setBackgroundColor(0x80000000);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    cancel();
                }
            }
        });
        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        // A clickable card consumes its own taps, so they do not reach the backdrop listener and
        // cancel the prompt.
        card.setClickable(true);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        card.setPadding(pad, pad, pad, pad);
        addText(card, title, true);
        addText(card, header, false);
        addText(card, message, false);
        TextView button = addText(card, buttonText, true);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, pad, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The prompt is passed rather than the button, so the listener receives the
                    // dialog view.
                    clickListener.onClick(PromptDialog.this);
                }
            }
        });
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    static TextView addText(LinearLayout card, String text, boolean bold) {
        TextView t = new TextView(card.getContext());
        t.setText(text);
        t.setTextColor(Color.BLACK);
        if (bold) {
            t.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // A null or empty field hides its line, so a prompt with no buttonText has no button.
        t.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        card.addView(t);
        return t;
    }
}
