package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Stand-in for the host UI framework's text view: text colours come from colour resources
 * (normal, pressed, disabled), sizes are pixels, and a red dot can mark the top-right corner.
 */
public class TextItemView extends TextView
{
    private int[] mColorIds;
    private int mColorStateRes;
    private boolean mSkinEnabled;
    private boolean mRelayoutOnTextChange;
    private boolean mShowTopRightIcon;

    public TextItemView(Context context)
    {
        super(context);
    }

    /** Text size in pixels. */
    public void setTextSize(int px)
    {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTextColorId(int colorRes)
    {
        setTextColorIds(colorRes, 0, 0, 255);
    }

    /** Pressed and disabled fall back to the normal colour; alpha (0-255) applies to the disabled one. */
    public void setTextColorIds(int normalRes, int pressedRes, int disabledRes, int alpha)
    {
        mColorIds = new int[] { normalRes, pressedRes, disabledRes, alpha };
        mColorStateRes = 0;
        applyColors();
    }

    public void setTextColorStateId(int colorRes)
    {
        mColorStateRes = colorRes;
        mColorIds = null;
        applyColors();
    }

    /** With the skin enabled, the colours are read again from their resources when the view is attached. */
    public void setSkinEnabled(boolean enabled)
    {
        mSkinEnabled = enabled;
    }

    public void setRelayoutOnTextChange(boolean relayout)
    {
        mRelayoutOnTextChange = relayout;
    }

    public void showTopRightIcon(boolean show)
    {
        mShowTopRightIcon = show;
        invalidate();
    }

    void applyColors()
    {
        if(mColorStateRes != 0)
        {
            setTextColor(getResources().getColorStateList(mColorStateRes, null));
        } else if(mColorIds != null && mColorIds[0] != 0)
        {
            int normal = getResources().getColor(mColorIds[0], null);
            int pressed = mColorIds[1] != 0 ? getResources().getColor(mColorIds[1], null) : normal;
            int disabled = mColorIds[2] != 0 ? getResources().getColor(mColorIds[2], null) : normal;
            disabled = (disabled & 0xffffff) | ((Color.alpha(disabled) * mColorIds[3] / 255) << 24);
            setTextColor(new ColorStateList(new int[][] { { -android.R.attr.state_enabled },
                    { android.R.attr.state_pressed }, {} }, new int[] { disabled, pressed, normal }));
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if(mSkinEnabled)
            applyColors();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after)
    {
        super.onTextChanged(text, start, before, after);
        if(mRelayoutOnTextChange)
            requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(mShowTopRightIcon)
        {
            float r = 3 * getResources().getDisplayMetrics().density;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawCircle(getWidth() - getPaddingRight() - r, getPaddingTop() + r, r, paint);
        }
    }
}
