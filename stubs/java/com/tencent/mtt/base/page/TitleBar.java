package com.tencent.mtt.base.page;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/** Stand-in for the host's page title bar: a horizontal bar that subclasses fill from its Params. */
public class TitleBar extends LinearLayout
{
    /** What a title bar shows; set before the bar is built. */
    public static class Params
    {
        public int style;
        public int leftButtonId;
        public int rightButtonId;
        public int leftIcon;
        public int iconId;
        public int backIcon;
        public int rightButtonType;
        public String title;
        public String titleText;
        public String leftText;
        public String rightText;
        public String backText;
    }

    public TitleBar(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
