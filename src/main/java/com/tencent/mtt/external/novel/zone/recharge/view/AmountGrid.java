/*
 * Shows recharge amounts as a grid of bordered cells, one per AmountItem, and keeps one of them
 * marked as selected. Sizes come from the RechargeDialog that owns the grid: its dp method turns
 * the dp values passed to the constructor into pixels. setItems must run before select, because
 * select does nothing without an adapter. The adapter builds a cell for each position, binds it
 * with the current selectedIndex and gives it the id 1000 plus its position. select uses that id
 * to find the cells on screen and rebinds only the old one and the new one.
 */
package com.tencent.mtt.external.novel.zone.recharge.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

public class AmountGrid extends GridView {

    /**
     * Position of the selected item, or -1 for none. getView reads it, so a cell built later still
     * shows the right state even when select could not find that cell on screen.
     */
    int selectedIndex = -1;
    /**
     * Needed for every size conversion. When it is null, the constructor skips styling and
     * setItems does nothing.
     */
    RechargeDialog dialog = null;
    AmountAdapter adapter = null;
    float itemWidth = 0;
    float itemHeight = 0;
    float spacing = 0;
    int columns = 0;
    
    public static class AmountItem {
        String title = "";
        String subtitle = "";
        
        public AmountItem(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }
    
    class AmountItemView extends FrameLayout {
        
        private TextView label;

        /**
         * The label gets a fixed size of itemWidth by itemHeight in dp, so every cell has the same
         * box whatever its text.
         */
        public AmountItemView(Context context, int position) {
            super(context);
            
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            
            label = new TextView(context);
            label.setLayoutParams(new FrameLayout.LayoutParams(dialog.dp(itemWidth), dialog.dp(itemHeight)));
            label.setGravity(Gravity.CENTER);
            addView(label);            
        }
        
        /**
         * Items that are null or have an empty title are left unchanged. Selected cells use orange
         * text and an orange border; other cells use dark text with a light gray border.
         */
        public void bind(AmountItem item, boolean selected) {            
            if (item != null && !TextUtils.isEmpty(item.title)) {
                if (TextUtils.isEmpty(item.subtitle)) {
                    label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    if (selected) {
                        label.setTextColor(Color.rgb(0xf6, 0x6c, 0x06));
                    } else {
                        label.setTextColor(Color.rgb(0x33, 0x33, 0x33));
                    }
    
                    label.setText(item.title);
                } else {
                    // Two-line text. For title 10 and subtitle bonus the string is 10, newline,
                    // bonus, of length 8, so borderLine is 8 - 5 = 3 and the first span covers the
                    // title and the newline.
                    SpannableString spn = new SpannableString(item.title + "\n" + item.subtitle);
                    
                    int borderLine = spn.length() - item.subtitle.length();
                    
                    if (selected) {
                        spn.setSpan(new ForegroundColorSpan(Color.rgb(0xf6, 0x6c, 0x06)), 0, borderLine, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        spn.setSpan(new ForegroundColorSpan(Color.rgb(0xf6, 0x6c, 0x06)), borderLine, spn.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        spn.setSpan(new ForegroundColorSpan(Color.rgb(0x33, 0x33, 0x33)), 0, borderLine, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        spn.setSpan(new ForegroundColorSpan(Color.rgb(0xaa, 0xaa, 0xaa)), borderLine, spn.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    
                    // dp returns pixels, and AbsoluteSizeSpan with an int takes pixels, so these
                    // give 18 dp and 12 dp text.
                    spn.setSpan(new AbsoluteSizeSpan(dialog.dp(18)), 0, borderLine, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new AbsoluteSizeSpan(dialog.dp(12)), borderLine, spn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    label.setText(spn);                    
                }
    
                int lineColor = selected ? Color.rgb(0xf6, 0x6c, 0x06) : Color.rgb(0xc8, 0xc8, 0xc8); 
                
                //background
                StateListDrawable bg = new StateListDrawable();
                // dp truncates, so at density 3 this radius is 4 px.
                float radius = dialog.dp(1.3333334f);
                
                //按下
                GradientDrawable pressedGd = new GradientDrawable(); 
                pressedGd.setColor(Color.rgb(0xfb, 0xed, 0xe4)); 
                pressedGd.setCornerRadius(radius);
                pressedGd.setStroke(dialog.dp(1), lineColor);                
                // The pressed entry is added first because a StateListDrawable uses the first
                // entry whose states match. The second entry matches whenever the view is not
                // pressed.
                bg.addState(new int[] {
                       android.R.attr.state_pressed,
                }, pressedGd);
                
                //放开
                GradientDrawable normalGd = new GradientDrawable(); 
                normalGd.setColor(Color.WHITE);
                normalGd.setCornerRadius(radius);
                normalGd.setStroke(dialog.dp(1), lineColor);
                bg.addState(new int[] {
                       -android.R.attr.state_pressed,
                }, normalGd);
                
                // setBackground exists from API 16; older versions use setBackgroundDrawable.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    label.setBackground(bg);
                } else {
                    label.setBackgroundDrawable(bg);
                }
            }
        }
    }
    
    class AmountAdapter extends ArrayAdapter<AmountItem> {

        public AmountAdapter(Context context, int resource,
                List<AmountItem> objects) {
            super(context, resource, objects);
        }        
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cell is bound as selected only when position equals selectedIndex, so a rebuilt
            // cell shows the current selection.
            AmountItemView v = new AmountItemView(getContext(), position);
            
            AmountItem item = getItem(position);
            v.bind(item, position == selectedIndex);
            // 以1000+下标作为id，便于按位置查找
            v.setId(position + 1000);

            return v;
        }
    }

    /**
     * spacing becomes the left and right padding in dp. The gaps between cells are fixed at 8 dp
     * in both directions.
     */
    public AmountGrid(Context context, RechargeDialog dialog, float width, float height, float spacing, int columns) {
        super(context);
        
        this.dialog = dialog;
        this.itemWidth = width;
        this.itemHeight = height;
        this.spacing = spacing;
        this.columns = columns;
        
        if (this.dialog == null) {
            return;
        }
        
        int leftRightPadding = this.dialog.dp(this.spacing);
        
        setScrollBarStyle(GridView.SCROLLBARS_OUTSIDE_OVERLAY);        
        setPadding(leftRightPadding, 0, leftRightPadding, 0);
        setColumnWidth(this.dialog.dp(width));
        setHorizontalSpacing(this.dialog.dp(8.0f));
        setVerticalSpacing(this.dialog.dp(8.0f));
        setGravity(Gravity.CENTER);
        setNumColumns(columns);
        // A transparent selector hides the grid's default press highlight and leaves the pressed
        // look to each cell's background.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(false);
    }

    /**
     * Ignores positions outside 0 to count - 1 and the position already selected. Only cells
     * currently found by id are rebound, but selectedIndex is updated either way.
     */
    public void select(int position) {        
        if (adapter == null) {
            return;
        }
        
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        
        if (position == selectedIndex) {
            return;
        }
        
        View v = findViewById(1000 + position);
        if (v != null && v instanceof AmountItemView) {
            AmountItemView iv = (AmountItemView)v;
            iv.bind(adapter.getItem(position), true);
        }
        
        // The old cell is cleared after the new one is marked, and only if there was a previous
        // selection.
        if (selectedIndex >= 0) {
            v = findViewById(1000 + selectedIndex);
            if (v != null && v instanceof AmountItemView) {
                AmountItemView iv = (AmountItemView)v;
                iv.bind(adapter.getItem(selectedIndex), false);
            }
        }
        
        selectedIndex = position;
    }

    /**
     * Resets the selection to none before installing a new adapter over the given list.
     */
    public void setItems(List<AmountItem> amounts) {
        if (dialog == null) {
            return;
        }
        
        selectedIndex = -1;
        
        adapter = new AmountAdapter(getContext(), 0, amounts);
        setAdapter(adapter);
    }
}
