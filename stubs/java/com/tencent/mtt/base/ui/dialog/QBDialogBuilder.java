package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.ContextHolder;

/** Stand-in for the host browser's dialog builder. Button styles are ignored. */
public class QBDialogBuilder {
    private String mTitle;
    private String mMessage;
    private String mPositive;
    private String mNegative;
    private String mNeutral;
    private boolean mCancelable = true;
    private View.OnClickListener mListener;

    public QBDialogBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public QBDialogBuilder setMessage(String message) {
        mMessage = message;
        return this;
    }

    public QBDialogBuilder setPositiveButton(String text, int style) {
        mPositive = text;
        return this;
    }

    public QBDialogBuilder setNegativeButton(String text, int style) {
        mNegative = text;
        return this;
    }

    public QBDialogBuilder setNeutralButton(String text, int style) {
        mNeutral = text;
        return this;
    }

    public QBDialogBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public QBDialogBuilder setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
        return this;
    }

    public QBDialog create() {
        return create(ContextHolder.getAppContext());
    }

    public QBDialog create(Context context) {
        QBDialog dlg = new QBDialog(context, mTitle, mMessage);
        if (mPositive != null) {
            dlg.addButton(mPositive, 100);
        }
        if (mNegative != null) {
            dlg.addButton(mNegative, 101);
        }
        if (mNeutral != null) {
            dlg.addButton(mNeutral, 101);
        }
        dlg.setCancelable(mCancelable);
        dlg.setBtnListener(mListener);
        return dlg;
    }
}
