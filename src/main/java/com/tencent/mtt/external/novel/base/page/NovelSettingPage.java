package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.uifw2.base.ui.widget.SwitchItemWidget;

/**
 * A settings row: title, value text and an optional switch. style 100 is a row with a value
 * that opens more (">" mark), 101 a plain row, 103 the last row of a section (no line below).
 */
public class NovelSettingPage extends LinearLayout {
    final int style;
    final TextView titleView;
    final TextView valueView;
    SwitchItemWidget switchView;
    SwitchItemWidget.OnSwitchChangeListener switchListener;
    final Paint linePaint = new Paint();

    public NovelSettingPage(Context context, int style) {
        super(context);
        this.style = style;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setWillNotDraw(false);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        linePaint.setColor(0xFFE5E5E5);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueView = new TextView(context);
        valueView.setTextColor(Color.GRAY);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setValueText(String text) {
        valueView.setText(style == 100 && text != null ? text + " >" : text);
    }

    /** Adds (or hides) a switch at the end of the row; its flips go to listener. */
    public void enableSwitch(boolean enable, SwitchItemWidget.OnSwitchChangeListener listener) {
        if (switchView == null) {
            switchView = new SwitchItemWidget(getContext());
            addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        switchListener = listener;
        switchView.setOnSwitchChangeListener(listener);
        switchView.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Flips the switch; the listener hears the new state. */
    public void toggle() {
        if (switchView != null) {
            switchView.toggle();
        }
    }

    /** Sets the switch without telling the listener. */
    public void setChecked(boolean checked) {
        if (switchView != null) {
            switchView.setOnSwitchChangeListener(null);
            switchView.setChecked(checked);
            switchView.setOnSwitchChangeListener(switchListener);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (style != 103) {
            canvas.drawRect(getPaddingLeft(), getHeight() - 1, getWidth(), getHeight(), linePaint);
        }
    }
}
