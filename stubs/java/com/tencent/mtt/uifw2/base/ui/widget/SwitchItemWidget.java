package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

/** Stand-in for the host UI framework's on/off switch; a flip is reported to its OnSwitchChangeListener. */
public class SwitchItemWidget extends Switch
{
    public interface OnSwitchChangeListener
    {
        void onSwitchChanged(View view, boolean on);
    }

    public SwitchItemWidget(Context context)
    {
        super(context);
    }

    public void setOnSwitchChangeListener(final OnSwitchChangeListener listener)
    {
        setOnCheckedChangeListener(listener == null ? null : new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked)
            {
                listener.onSwitchChanged(SwitchItemWidget.this, checked);
            }
        });
    }
}
