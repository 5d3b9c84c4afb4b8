package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Stand-in for the host's function window container: shows the window's content view over an activity. */
public class FunctionWindowContainer extends FunctionWindow
{
    final Activity mActivity;
    FrameLayout mFrame;

    public FunctionWindowContainer(int id, Bundle bundle, Activity activity)
    {
        super(id, bundle);
        mActivity = activity;
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        if(mFrame == null)
        {
            mFrame = new FrameLayout(mActivity);
            mFrame.setClickable(true);
            mFrame.setFocusableInTouchMode(true);
            // Back goes to the content first, as in the host.
            mFrame.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                            && mContent != null && mContent.onBackPressed(keyCode);
                }
            });
            mActivity.addContentView(mFrame, new ViewGroup.LayoutParams(-1, -1));
        }
        mFrame.removeAllViews();
        mFrame.setBackgroundColor(mParams.backgroundColor);
        mFrame.addView(view, new FrameLayout.LayoutParams(-1, -1));
        mFrame.requestFocus();
    }

    @Override
    public void close()
    {
        if(mFrame != null && mFrame.getParent() instanceof ViewGroup)
            ((ViewGroup) mFrame.getParent()).removeView(mFrame);
        super.close();
    }
}
