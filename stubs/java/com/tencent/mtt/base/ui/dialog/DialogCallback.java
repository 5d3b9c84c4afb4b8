package com.tencent.mtt.base.ui.dialog;

/** Stand-in for the host's list dialog callback: the tapped item's index. */
public interface DialogCallback
{
    void onDialogItemClick(int index);
}
