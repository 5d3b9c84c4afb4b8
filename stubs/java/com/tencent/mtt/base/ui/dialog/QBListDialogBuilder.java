package com.tencent.mtt.base.ui.dialog;

import android.app.Activity;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

/** Stand-in for the host's list dialog builder; the dialog opens on the host's current activity. */
public class QBListDialogBuilder
{
    private String[] mItems = new String[0];
    private int mCancelIndex = -1;

    public void setItems(String[] items)
    {
        mItems = items;
    }

    /** The item that cancels, set apart from the others. */
    public void setCancelIndex(int index)
    {
        mCancelIndex = index;
    }

    /** The dialog, or null when the host shows no activity. */
    public QBListDialog create()
    {
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        return activity == null ? null : new QBListDialog(activity, mItems, mCancelIndex);
    }
}
