package com.tencent.mtt;

import android.app.Activity;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

/** Stand-in for the host browser's base activity: tells the host's window manager when it comes to the front. */
public class QbActivityBase extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        FunctionWindowManager.getInstance().setCurrentActivity(this);
    }
}
