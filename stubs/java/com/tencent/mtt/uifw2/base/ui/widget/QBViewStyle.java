package com.tencent.mtt.uifw2.base.ui.widget;

/** Stand-in for the host UI framework's view style constants. */
public class QBViewStyle
{
    public static final int BG_NORMAL = 1;
}
