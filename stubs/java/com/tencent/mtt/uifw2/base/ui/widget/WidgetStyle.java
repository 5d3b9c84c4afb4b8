package com.tencent.mtt.uifw2.base.ui.widget;

/** Stand-in for the host UI framework's widget style constants. */
public class WidgetStyle
{
    public static final int TITLE = 1;
}
