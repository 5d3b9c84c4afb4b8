package com.tencent.mtt.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for the host browser's dialog: shows its title, message and buttons (positive id 100, negative/neutral id 101). */
public class QBDialog extends Dialog {
    private final LinearLayout mRoot;
    private final TextView mMessage;
    private final LinearLayout mButtons;
    private View.OnClickListener mListener;

    public QBDialog(Context context, String title, String message) {
        super(context);
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        if (title != null) {
            TextView t = new TextView(context);
            t.setText(title);
            mRoot.addView(t);
        }
        mMessage = new TextView(context);
        mMessage.setText(message);
        mRoot.addView(mMessage);
        mButtons = new LinearLayout(context);
        mRoot.addView(mButtons);
        setContentView(mRoot);
    }

    /** A button tells the listener its id, then closes the dialog. */
    void addButton(String text, int id) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setId(id);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v);
                }
                dismiss();
            }
        });
        mButtons.addView(b);
    }

    public void setBtnListener(View.OnClickListener listener) {
        mListener = listener;
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    /** Adds a view above the buttons. */
    public void addContentView(View view) {
        mRoot.addView(view, mRoot.getChildCount() - 1);
    }
}
