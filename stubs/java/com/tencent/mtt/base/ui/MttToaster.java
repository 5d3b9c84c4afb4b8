package com.tencent.mtt.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.mtt.ContextHolder;

/** Stand-in for the host browser's toast helper: shows an Android Toast (duration 0 short, 1 long) from any thread. */
public class MttToaster
{
    public static void show(final String text, final int duration)
    {
        final Context context = ContextHolder.getAppContext();
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(context, text, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if(Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            new Handler(Looper.getMainLooper()).post(r);
    }

    public static void show(int resId, int duration)
    {
        show(ContextHolder.getAppContext().getString(resId), duration);
    }

    public static void showText(String text, int duration)
    {
        show(text, duration);
    }

    public static void showRes(int resId, int duration)
    {
        show(resId, duration);
    }
}
