package com.tencent.mtt.uifw2.base.ui.widget;

/** Stand-in for the host UI framework's widget resource constants (NONE = no resource). */
public class WidgetRes
{
    public static final int NONE = 0;
}
