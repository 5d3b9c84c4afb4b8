/*
 * A text banner whose tap goes to at most one listener, which can be set or cleared at any time
 * after creation.
 */
package com.tencent.mtt.external.novel.base.shelfbanner;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** A banner shown as the shelf list's header; a tap reaches its click listener. */
public class BannerView extends TextView {

    private View.OnClickListener listener;

    public BannerView(Context context, String text) {
        super(context);
        setText(text);
        // The view's own handler reads the field when the tap happens, so swapping the listener
        // needs no re-registration, and a tap with no listener is dropped.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void removeListener(View.OnClickListener listener) {
        // The listener is cleared only when it is the one passed in, so removing a replaced
        // listener leaves the current one in place.
        if (this.listener == listener) {
            this.listener = null;
        }
    }
}
