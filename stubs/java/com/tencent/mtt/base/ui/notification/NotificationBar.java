package com.tencent.mtt.base.ui.notification;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

/** Stand-in for the host's notification bar: a bar at the bottom of the current activity with a text and an action, gone after a time. */
public class NotificationBar
{
    private final String mText;
    private final String mActionText;
    private final int mDurationMs;
    private View.OnClickListener mActionListener;

    public NotificationBar(String text, String actionText, int durationMs)
    {
        mText = text;
        mActionText = actionText;
        mDurationMs = durationMs;
    }

    public void setActionListener(View.OnClickListener listener)
    {
        mActionListener = listener;
    }

    public void show()
    {
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if(activity == null)
            return;
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        final LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xE0333333);
        bar.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(activity);
        text.setText(mText);
        text.setTextColor(Color.WHITE);
        bar.addView(text, new LinearLayout.LayoutParams(0, -2, 1));
        if(mActionText != null && mActionText.length() > 0)
        {
            TextView action = new TextView(activity);
            action.setText(mActionText);
            action.setTextColor(0xFF4FC3F7);
            action.setPadding(pad, 0, 0, 0);
            action.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    hide(bar);
                    if(mActionListener != null)
                        mActionListener.onClick(v);
                }
            });
            bar.addView(action, new LinearLayout.LayoutParams(-2, -2));
        }
        activity.addContentView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        bar.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                hide(bar);
            }
        }, mDurationMs);
    }

    private static void hide(View bar)
    {
        if(bar.getParent() instanceof ViewGroup)
            ((ViewGroup) bar.getParent()).removeView(bar);
    }
}
