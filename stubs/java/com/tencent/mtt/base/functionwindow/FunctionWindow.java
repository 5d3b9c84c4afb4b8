package com.tencent.mtt.base.functionwindow;

import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for a host function window: its id, the extras it was opened with and its content.
 * This plain window shows nothing (the login window 106 is one, which the host or a test closes);
 * FunctionWindowContainer shows its content view over the current activity.
 */
public class FunctionWindow
{
    final int mId;
    final Bundle mBundle;
    WindowConfig.Params mParams = new WindowConfig.Params();
    FunctionWindowContent mContent;
    View mContentView;

    public FunctionWindow(int id, Bundle bundle)
    {
        mId = id;
        mBundle = bundle != null ? bundle : new Bundle();
    }

    public void setWindowParams(WindowConfig.Params params)
    {
        mParams = params;
    }

    public void setContentView(View view)
    {
        mContentView = view;
    }

    public Bundle getBundle()
    {
        return mBundle;
    }

    /** Closes the window: the manager forgets it and its content is stopped and destroyed. */
    public void close()
    {
        if(!FunctionWindowManager.getInstance().onWindowClosed(this))
            return;
        if(mContent != null)
        {
            mContent.onStop(true);
            mContent.onDestroy();
        }
    }
}
