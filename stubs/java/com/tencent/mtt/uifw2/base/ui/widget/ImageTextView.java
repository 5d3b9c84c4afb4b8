package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** Stand-in for the host UI framework's image-and-text view: a text view whose icon is a compound drawable. */
public class ImageTextView extends TextItemView
{
    public ImageTextView(Context context)
    {
        super(context);
    }
}
