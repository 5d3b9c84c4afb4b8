/*
 * A tappable hint strip with the add-book text. The constructor styles it with the given colour
 * resource and makes a tap hide it. showIn moves the strip into a group and makes it visible
 * again, so one instance can be shown again after a tap hid it.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.res.StringRes;

/** A hint strip at the bottom of a page; a tap hides it. */
public class NovelHintView extends TextView {

    public NovelHintView(Context context, int colorRes) {
        super(context);
        setBackgroundColor(ResourceUtils.getColor(colorRes));
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        // The padding is 12 scaled by density, on all four sides.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setText(ResourceUtils.getString(StringRes.shelf_add_book));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    /** Shows the hint at the bottom of group (a FrameLayout page). */
    public void showIn(ViewGroup group) {
        // If the hint is already in this group it is only made visible again. Otherwise it is
        // first detached from its old parent, because a view with a parent cannot be added to
        // another group.
        if (getParent() != group) {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            // These FrameLayout params with BOTTOM gravity pin the hint to the bottom only when
            // the group is a FrameLayout.
            group.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        setVisibility(VISIBLE);
    }
}
