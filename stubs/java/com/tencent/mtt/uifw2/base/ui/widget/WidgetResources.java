package com.tencent.mtt.uifw2.base.ui.widget;

/** Stand-in for the host UI framework's default widget resource constant (DEFAULT = the widget's own default). */
public class WidgetResources
{
    public static final int DEFAULT = 0;
}
