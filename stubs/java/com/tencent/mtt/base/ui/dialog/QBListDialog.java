package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for the host's list dialog: a QBDialog with one row per item; a tap on item i calls onDialogItemClick(i) and closes it. */
public class QBListDialog
{
    private final QBDialog mDialog;
    private DialogCallback mCallback;

    QBListDialog(Context context, String[] items, int cancelIndex)
    {
        mDialog = new QBDialog(context, null, null);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        for(int i = 0; i < items.length; i++)
        {
            final int index = i;
            TextView row = new TextView(context);
            row.setText(items[i]);
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(mCallback != null)
                        mCallback.onDialogItemClick(index);
                    mDialog.dismiss();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            if(i == cancelIndex)
                lp.topMargin = pad / 2;
            list.addView(row, lp);
        }
        mDialog.addContentView(list);
    }

    public void setCallback(DialogCallback callback)
    {
        mCallback = callback;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener)
    {
        mDialog.setOnDismissListener(listener);
    }

    public void show()
    {
        mDialog.show();
    }

    public boolean isShown()
    {
        return mDialog.isShowing();
    }

    public void dismiss()
    {
        mDialog.dismiss();
    }

    public QBDialog getDialog()
    {
        return mDialog;
    }
}
