package com.tencent.mtt.base.ui.dialog.common;

import android.app.Dialog;
import android.content.Context;

/** Stand-in for the host's base dialog: a themed Dialog with the host's rotation and skin-change hooks. */
public class BaseDialog extends Dialog
{
    /** Whether the host may hide this dialog while another one is showing. */
    protected boolean mShowingFilter;

    public BaseDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    public void enableShowingFilter(boolean enable)
    {
        mShowingFilter = enable;
    }

    /** Called by the host after a rotation. */
    public void onConfigChange()
    {
    }

    /** Called by the host after a skin change. */
    public void onSwitchSkin()
    {
    }
}
