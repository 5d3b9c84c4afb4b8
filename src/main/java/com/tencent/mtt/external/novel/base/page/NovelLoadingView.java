package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mtt.external.novel.base.util.NovelContext;

/** A spinner with a text, on a plain or coloured background. */
public class NovelLoadingView extends LinearLayout {
    final ProgressBar progress;
    final TextView textView;
    final NovelContext novelContext;
    /** Colours given by the last setup; -1 means the default. */
    int textColor = -1;
    int bgColor = -1;

    public NovelLoadingView(Context context, NovelContext novelContext) {
        super(context);
        this.novelContext = novelContext;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        addView(progress);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
        applyColors();
    }

    /**
     * Sets the view up. style 0 is a spinner in a content area, 1 an overlay that also takes the
     * touches; colours are ARGB values, -1 for the default; textLines caps the text lines (0: none).
     */
    public void setLoadingType(int style, String text, int textColor, int bgColor, int textLines) {
        this.textColor = textColor;
        this.bgColor = bgColor;
        textView.setText(text);
        if (textLines > 0) {
            textView.setMaxLines(textLines);
        }
        setClickable(style == 1);
        progress.setVisibility(VISIBLE);
        applyColors();
    }

    /** setLoadingType for a book of the given file type (0 online, 1 txt, ...). */
    public void showLoading(int style, String text, int textColor, int bgColor, int textLines, int fileType) {
        setLoadingType(style, text, textColor, bgColor, textLines);
        setVisibility(VISIBLE);
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }

    /** Stops the spinner; the view is about to go. */
    public void release() {
        progress.setVisibility(GONE);
    }

    public void switchSkin() {
        applyColors();
    }

    void applyColors() {
        textView.setTextColor(textColor != -1 ? textColor : Color.DKGRAY);
        setBackgroundColor(bgColor != -1 ? bgColor : Color.TRANSPARENT);
    }
}
