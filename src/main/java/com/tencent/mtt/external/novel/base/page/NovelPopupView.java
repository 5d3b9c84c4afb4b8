package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A view shown like a dialog over a page; cancel tells cancelListener, dismiss takes it off screen. */
public class NovelPopupView extends FrameLayout implements DialogInterface {
    public DialogInterface.OnCancelListener cancelListener;

    public NovelPopupView(Context context) {
        super(context);
    }

    @Override
    public void cancel() {
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
    }

    @Override
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
