package com.tencent.mtt.base.functionwindow;

import android.graphics.Color;

/** Stand-in for the host's function window configuration. */
public class WindowConfig
{
    public static class Params
    {
        public int backgroundColor = Color.WHITE;
        public boolean showTitleBar = true;
        public boolean showToolBar = true;
    }
}
