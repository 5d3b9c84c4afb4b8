package com.tencent.mtt.browser.multiwindow;

/** Stand-in for the host's multi-window listener (the module uses none of its calls). */
public interface MultiWindowListener {
}
