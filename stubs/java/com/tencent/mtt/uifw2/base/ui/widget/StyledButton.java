package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** Stand-in for the host UI framework's styled button: a text button with normal and pressed backgrounds. */
public class StyledButton extends TextItemView
{
    public StyledButton(Context context)
    {
        super(context);
        setClickable(true);
    }

    /**
     * Backgrounds from a drawable resource or, when it is 0, a colour resource: normal, then pressed.
     * alpha (0-255) applies while disabled.
     */
    public void setBackgroundStyle(int normalDrawableRes, int normalColorRes, int disabledColorRes,
            int pressedColorRes, int pressedDrawableRes, int alpha)
    {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = background(normalDrawableRes, normalColorRes);
        Drawable disabled = background(normalDrawableRes, disabledColorRes != 0 ? disabledColorRes : normalColorRes);
        disabled.setAlpha(alpha);
        bg.addState(new int[] { -android.R.attr.state_enabled }, disabled);
        bg.addState(new int[] { android.R.attr.state_pressed }, background(pressedDrawableRes, pressedColorRes));
        bg.addState(new int[0], normal);
        setBackground(bg);
    }

    private Drawable background(int drawableRes, int colorRes)
    {
        if(drawableRes != 0)
            return getResources().getDrawable(drawableRes, null).mutate();
        return new ColorDrawable(colorRes != 0 ? getResources().getColor(colorRes, null) : 0);
    }
}
