package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.widget.ImageView;

import com.tencent.mtt.browser.setting.skin.SkinManager;

/**
 * Stand-in for the host UI framework's image view: an image from a drawable resource, dimmed in
 * night mode on request, with a red dot or a red text badge at the top-right corner.
 */
public class ImageItemView extends ImageView
{
    int mImageRes;
    private boolean mMaskForNight;
    private boolean mTopRightIcon;
    private String mTopRightText;
    int mDotSize;
    int mDotRight = -1;

    public ImageItemView(Context context)
    {
        super(context);
    }

    public void setUseMaskForNightMode(boolean mask)
    {
        mMaskForNight = mask;
        invalidate();
    }

    /** The image from a drawable resource; 0 (WidgetRes.NONE) clears it. */
    public void setImageNormalIntIds(int drawableRes)
    {
        mImageRes = drawableRes;
        if(drawableRes != 0)
            setImageResource(drawableRes);
        else
            setImageDrawable(null);
    }

    public void setNeedTopRightIcon(boolean need)
    {
        setNeedTopRightIcon(need, null);
    }

    /** A red dot, or with text a red badge showing it, at the top-right corner. */
    public void setNeedTopRightIcon(boolean need, String text)
    {
        mTopRightIcon = need;
        mTopRightText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(mMaskForNight && SkinManager.getInstance().isNightMode())
            canvas.drawColor(0x66000000, PorterDuff.Mode.SRC_ATOP);
        if(!mTopRightIcon)
            return;
        float density = getResources().getDisplayMetrics().density;
        float right = getWidth() - (mDotRight >= 0 ? mDotRight : getPaddingRight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        if(mTopRightText == null)
        {
            float r = (mDotSize > 0 ? mDotSize : 6 * density) / 2;
            canvas.drawCircle(right - r, getPaddingTop() + r, r, paint);
        } else
        {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            text.setTextSize(10 * density);
            float h = 14 * density;
            float w = Math.max(text.measureText(mTopRightText) + 8 * density, h);
            canvas.drawRoundRect(new RectF(right - w, 0, right, h), h / 2, h / 2, paint);
            canvas.drawText(mTopRightText, right - w + (w - text.measureText(mTopRightText)) / 2,
                    h / 2 - (text.ascent() + text.descent()) / 2, text);
        }
    }
}
