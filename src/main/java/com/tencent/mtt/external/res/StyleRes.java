package com.tencent.mtt.external.res;

import com.tencent.mtt.external.R;

/** Style resource ids used by the novel module. */
public class StyleRes {
    public static final int action_dialog_animation = R.style.action_dialog_animation;
    public static final int action_dialog_theme = R.style.action_dialog_theme;
}
