package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;

/**
 * Stand-in for the host UI framework's image button: its image is tinted with a mask colour while
 * pressed and faded by an alpha while disabled.
 */
public class ImageButtonView extends ImageItemView
{
    private int mMaskColorRes;
    private int mDisabledAlpha = 255;

    public ImageButtonView(Context context)
    {
        super(context);
        setClickable(true);
    }

    public void setImageNormalPressDisableIntIds(int normalRes, int pressedRes, int disabledRes, int maskColorRes,
            int disabledMaskColorRes, int disabledAlpha)
    {
        mMaskColorRes = maskColorRes;
        mDisabledAlpha = disabledAlpha;
        setImageNormalIntIds(normalRes);
        refreshDrawableState();
    }

    /** A top-right dot of size px, right px from the right edge. */
    public void setNeedtopRightIcon(boolean need, String text, int size, int right, int style)
    {
        mDotSize = size;
        mDotRight = right;
        setNeedTopRightIcon(need, text);
    }

    /** Loads the image and the mask colour again from their resources. */
    public void switchSkin()
    {
        setImageNormalIntIds(mImageRes);
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        if(isPressed() && mMaskColorRes != 0)
            setColorFilter(getResources().getColor(mMaskColorRes, null), PorterDuff.Mode.SRC_ATOP);
        else
            clearColorFilter();
        setImageAlpha(isEnabled() ? 255 : mDisabledAlpha);
    }
}
