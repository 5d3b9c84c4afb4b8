package com.tencent.mtt.base.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.widget.FrameLayout;

import com.tencent.mtt.base.frame.PageFrame;
import com.tencent.mtt.browser.share.ShareBundle;
import com.tencent.mtt.browser.window.BrowserPage;
import com.tencent.mtt.browser.window.PageSnapshot;

/** Stand-in for the host's native page: a FrameLayout page with the hooks the host calls on it. */
public abstract class NativePage extends FrameLayout implements BrowserPage, PageFrame
{
    private boolean mActive = false;

    public NativePage(Context context)
    {
        super(context);
    }

    /** The host shows the page. */
    public void active()
    {
        mActive = true;
    }

    /** The host hides the page. */
    public void deactive()
    {
        mActive = false;
    }

    @Override
    public boolean isActive()
    {
        return mActive;
    }

    public void back(boolean fromCover)
    {
    }

    public void reload()
    {
    }

    @Override
    public boolean canGoBack()
    {
        return false;
    }

    @Override
    public boolean canGoForward()
    {
        return false;
    }

    @Override
    public ShareBundle getShareBundle()
    {
        return null;
    }

    public void switchSkin()
    {
        invalidate();
    }

    public void onImageLoadConfigChanged()
    {
    }

    /** Records the visible part of the page, from (x, y), into a Picture. */
    public Picture snapshotVisible(int x, int y, PageSnapshot.Params params, int techType)
    {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(Math.max(getWidth() - x, 1), Math.max(getHeight() - y, 1));
        canvas.translate(-x, -y);
        draw(canvas);
        picture.endRecording();
        return picture;
    }
}
