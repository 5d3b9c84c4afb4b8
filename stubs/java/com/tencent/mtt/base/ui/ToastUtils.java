package com.tencent.mtt.base.ui;

/** Stand-in for the host browser's toast helper (same job as MttToaster, another name the module calls). */
public class ToastUtils
{
    public static void show(String text, int duration)
    {
        MttToaster.show(text, duration);
    }

    public static void show(int resId, int duration)
    {
        MttToaster.show(resId, duration);
    }
}
