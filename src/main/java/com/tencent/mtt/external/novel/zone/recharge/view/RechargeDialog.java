/*
 * Builds a full-screen translucent overlay with a centered recharge panel: a header with a message
 * and a close cross, a title, the AmountGrid, a description, a tip showing the amount, and a
 * confirm button. The constructor reads the screen density into scale and picks landscape or
 * portrait from the visible window frame. initSizes then fills the dp sizes that every build
 * method reads, so it must run before buildView. Callers fill the panel through setMessage,
 * setItems and setAmount and learn of user actions through the Listener. The dialog never removes
 * itself; it only reports confirm, cancel and item taps.
 */
package com.tencent.mtt.external.novel.zone.recharge.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.res.StringRes;

import java.util.List;

public class RechargeDialog extends FrameLayout {

    /**
     * Callbacks from the panel: onConfirm comes from the button, onCancel from the close cross or
     * the Back key, and onItemSelected from a grid tap with its position.
     */
    public interface Listener {
        void onConfirm(RechargeDialog dialog);
        void onCancel(RechargeDialog dialog);
        void onItemSelected(RechargeDialog dialog, int position);
    }
    
    Listener listener = null;    
    /**
     * Screen density used by dp; it stays 1 when no activity is given.
     */
    private float scale = 1.0f;
    private int orientation = 1; //0横屏，1竖屏
    private AmountGrid amountGrid = null;
    private TextView tipView = null;
    private TextView titleView = null;    
    private TextView messageView = null;
    private TextView descView = null;
    private LinearLayout contentLayout = null;
    private Activity activity = null;
        
    private float dialogWidth = 0; //弹出框宽度
    private float headerHeight = 0; //布局头部高度
    private float titleBarHeight = 0; //标题布局高度
    private float gridItemHeight = 0; //表格一项高度
    private float gridItemWidth = 0; //表格一项宽度
    private float footerHeight = 0;
    private float buttonMarginTop = 0;
    private float buttonMarginBottom = 0;
    private float horizontalPadding = 0; //水平补丁
    private float buttonHeight = 0; //按钮高度
    private float closeSize = 0;
    private float descTopMargin = 0; //说明布局上边距
    private float descHeight = 0; //说明布局高度
    private float footerTopMargin = 0; //底部提示布局上边距
    private int columns = 0; //列
    /**
     * rows also sets the grid's largest visible height in setItems; items beyond that scroll.
     */
    private int rows = 0; //行
    private int descLines = 0; //说明行数
        
    /**
     * Landscape gets a wider panel with 3 columns by 2 rows. Portrait gets a narrower one with 2
     * columns by 3 rows, taller cells and a taller description. All values are dp and go through
     * dp when used.
     */
    private void initSizes() {
        if (orientation == 0) {
            dialogWidth = 408.0f;
                        
            headerHeight = 48.0f;
            titleBarHeight = 40.0f;
            gridItemHeight = 48.0f;
            gridItemWidth = 120.0f;
            descTopMargin = 8.0f;
            descHeight = 32.0f;
            footerTopMargin = 16.0f;
            footerHeight = 32.0f;
            buttonMarginTop = 8.0f;
            buttonMarginBottom = 16.0f;
            horizontalPadding = 16.0f;
            buttonHeight = 32.0f;
            closeSize = 16.0f;
            
            columns = 3;
            rows = 2;
            descLines = 2;
        } else {
            dialogWidth = 296.0f;
            
            headerHeight = 48.0f;
            titleBarHeight = 40.0f;
            gridItemHeight = 56.0f;
            gridItemWidth = 120.0f;
            descTopMargin = 8.0f;
            descHeight = 48.0f;
            footerTopMargin = 16.0f;
            footerHeight = 32.0f;
            buttonMarginTop = 8.0f;
            buttonMarginBottom = 16.0f;
            horizontalPadding = 24.0f;
            buttonHeight = 32.0f;
            closeSize = 16.0f;
            
            columns = 2;
            rows = 3;
            descLines = 3;
        }
    }

    /**
     * dp转像素
     * @param dpValue dp值
     * @return 像素值
     */
    int dp(float dpValue) {
        // Truncates toward zero. At density 2.75, dp(8) is 22 px and dp(1.3333334f) is 3 px.
        return (int)(scale * dpValue);
    }

    /**
     * With a null activity, density, orientation and sizes keep their defaults of 1, portrait and
     * 0, so the panel is built with zero sizes.
     */
    public RechargeDialog(Activity context) {
        super(context);
        
        activity = context;
        
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            scale = dm.density;
            
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);            
            // Compares the visible frame, not the device's natural orientation; a square frame
            // counts as portrait.
            if (r.width() > r.height()) {
                orientation = 0;
            } else {
                orientation = 1;
            }
            
            initSizes();
        }
        buildView(context);
    }
    
    private void buildView(Context context) {
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Alpha 197 of 255 dims whatever lies behind the overlay.
        setBackgroundColor(Color.argb(197, 0, 0, 0));//半透明黑色
        setLayoutParams(lp);
        buildContent(context);

        // Taps on the dimmed area outside the panel land here and do nothing, so they neither
        // reach views below nor cancel the dialog.
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 消费点击事件
            }

        });
    }

    private void buildHeader(LinearLayout parent, Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutLP =
            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(headerHeight));
        layout.setLayoutParams(layoutLP);
        
        float cornerRadius = dp(2.6666667f);
        // The eight radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the top corners are rounded to match the panel's top edge.
        RoundRectShape shape = new RoundRectShape(
                new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                        0, 0, 0, 0 }, null, null);
        
        ShapeDrawable rectShapeDrawable = new ShapeDrawable(shape);
        rectShapeDrawable.getPaint().setColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(rectShapeDrawable);
        } else {
            layout.setBackgroundDrawable(rectShapeDrawable);
        }
        
        parent.addView(layout);
        
        //message
        messageView = new TextView(context);
        RelativeLayout.LayoutParams messageViewLP = new 
            RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        messageView.setLayoutParams(messageViewLP);

        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        messageView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        layout.addView(messageView);
        
        //关闭按钮
        ImageView closeImg = new ImageView(context) {
            
            @Override
            public void onDraw(Canvas canvas) {
                // The cross is drawn in code with no image, and both diagonals stay dp(2) in from
                // the canvas edges.
                Paint paint = new Paint();
                paint.setColor(Color.rgb(0x33, 0x33, 0x33));
                paint.setStrokeWidth(dp(1));
                
                int padding = dp(2);
                
                //画对角线（左上 -> 右下）
                canvas.drawLine(padding, padding, canvas.getWidth() - padding, canvas.getHeight() - padding, paint);  

                //画对角线（左下 -> 右上）
                canvas.drawLine(padding, canvas.getHeight() - padding, canvas.getWidth() - padding, padding, paint);
            }
        };
        RelativeLayout.LayoutParams closeImgLP= 
            new RelativeLayout.LayoutParams(dp(closeSize), dp(closeSize));
        closeImgLP.addRule(RelativeLayout.CENTER_VERTICAL);
        closeImgLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeImgLP.rightMargin = dp(8);
        closeImg.setLayoutParams(closeImgLP);
        
        // Close only reports onCancel; hiding the dialog is left to the listener.
        closeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(RechargeDialog.this);
                }
            }
        });

        layout.addView(closeImg);
        
        // 虚线
        ImageView line = new ImageView(context) {
            
            @Override
            public void onDraw(Canvas canvas) {
                Paint paint = new Paint();
                paint.setColor(Color.rgb(0xc8, 0xc8, 0xc8));
                paint.setStrokeWidth(dp(1));
                
                // Dashes of dp(5) with gaps of dp(2), shifted by a phase of 1 px.
                paint.setPathEffect(new DashPathEffect(new float[] {
                        dp(5), dp(2) }, 1));
                
                canvas.drawLine(0, 0, canvas.getWidth(), 0, paint);
            }
        };
        RelativeLayout.LayoutParams lineLP= 
            new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(1));
        
        lineLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Sits on the header's bottom edge and separates the header from the title row.
        lineLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line.setLayoutParams(lineLP);
        layout.addView(line);

    }

    /**
     * The panel width is fixed by dialogWidth and its height wraps its children. The children
     * stack top to bottom in the order the build calls below add them.
     */
    private void buildContent(Context context) {
        contentLayout = new LinearLayout(context);
        LayoutParams contentViewLp = new FrameLayout.LayoutParams(
                dp(dialogWidth), LayoutParams.WRAP_CONTENT);
        contentViewLp.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(contentViewLp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.rgb(0xF0, 0xF0, 0xF0));
        // The cast applies to 8 before the division, so the radius is 2.6666667 dp, the same as
        // the header corners, and not the integer 2.
        bg.setCornerRadius(dp((float)8/3));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentLayout.setBackground(bg);
        } else {
            contentLayout.setBackgroundDrawable(bg);
        }
        
        addView(contentLayout);
        buildHeader(contentLayout, context);
        buildTitle(contentLayout, context);
        buildGrid(contentLayout, context);
        buildDesc(contentLayout, context);
        buildTip(contentLayout, context);
        buildButton(contentLayout, context);
    }
    
    private void buildTitle(LinearLayout parent, Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutLP = 
            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(titleBarHeight));
        layout.setLayoutParams(layoutLP);
        parent.addView(layout);
        
        titleView = new TextView(context);
        RelativeLayout.LayoutParams titleLP = 
            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLP.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleLP.leftMargin = dp(horizontalPadding);
        titleView.setLayoutParams(titleLP);
        
        titleView.setGravity(Gravity.CENTER);
        
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setTextColor(Color.rgb(0x77, 0x77, 0x77));
        titleView.setText("");

        layout.addView(titleView);
    }
    
    private void buildGrid(LinearLayout parent, Context context) {
        // horizontalPadding is passed as the grid's side padding, so the cells share the inset of
        // the title and the button.
        amountGrid = new AmountGrid(context, this, gridItemWidth, gridItemHeight, horizontalPadding, columns);
        // Wrap content here; setItems replaces these params once the item count is known.
        LinearLayout.LayoutParams gridLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        gridLP.gravity = Gravity.CENTER_HORIZONTAL;
        amountGrid.setLayoutParams(gridLP);
        // A tap only reports the position. The highlighted cell changes only when the caller then
        // calls setAmount.
        amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id)
          {
              if (listener != null) {
                  listener.onItemSelected(RechargeDialog.this, position);
              }
          }
        });        
                
        parent.addView(amountGrid);
    }

    private void buildDesc(LinearLayout parent, Context context) {
        descView = new TextView(context);
        LinearLayout.LayoutParams descViewLP =
            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(descHeight));
        descViewLP.topMargin = dp(descTopMargin);//表格与底部说明间隔
        descView.setLayoutParams(descViewLP);        
        
        descView.setGravity(Gravity.LEFT);
        descView.setText("");
        descView.setPadding(dp(horizontalPadding), 0, dp(horizontalPadding), 0);
        descView.setTextColor(Color.rgb(0xaa, 0xaa, 0xaa));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        descView.setIncludeFontPadding(false);
        descView.setBackgroundColor(Color.TRANSPARENT);
        // Height is fixed at descHeight, and setLines asks for descLines lines: 2 in landscape and
        // 3 in portrait.
        descView.setLines(descLines);
        parent.addView(descView);
    }
    
    private void buildTip(LinearLayout parent, Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutLP = 
            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(footerHeight));
        layoutLP.topMargin = dp(footerTopMargin);
        layout.setLayoutParams(layoutLP);
        parent.addView(layout);
        
        tipView = new TextView(context);
        RelativeLayout.LayoutParams tipLP = 
            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Aligned to the bottom of the footerHeight row, so the tip sits just above the button.
        tipLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tipView.setLayoutParams(tipLP);
        
        tipView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tipView.setText("");
        tipView.setIncludeFontPadding(false);
        tipView.setPadding(0, 0, 0, -dp(8));
        tipView.setBackgroundColor(Color.TRANSPARENT);

        layout.addView(tipView);
    }
    
    private void buildButton(LinearLayout parent, Context context) {
        TextView button = new TextView(context);
        LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(buttonHeight));
                
        buttonLP.setMargins(dp(horizontalPadding), dp(buttonMarginTop), dp(horizontalPadding), dp(buttonMarginBottom));
        buttonLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        button.setLayoutParams(buttonLP);
        
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.rgb(0xf6, 0x6c, 0x06));
        bg.setCornerRadius(dp(1.3333334f));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(bg);
        } else {
            button.setBackgroundDrawable(bg);
        }
        
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setText(ResourceUtils.getString(StringRes.confirmButton));
        button.setGravity(Gravity.CENTER);
        parent.addView(button);
        
        // Confirm only reports onConfirm; reading the selection is up to the listener.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(RechargeDialog.this);
                }
            }            
        });
    }

    /**
     * 设置金额。
     * @param index 选中项下标，小于0时不改变选中项
     * @param amount 设置金额描述
     */
    public void setAmount(int index, String amount) {
        // select ignores a negative, out-of-range or unchanged index. In those cases the grid
        // keeps its current cell, while the tip text below still updates.
        if (amountGrid != null) {
            amountGrid.select(index);
        }
        
        if (tipView != null) {
            String prefix = ResourceUtils.getString(StringRes.amountTipPrefix);
            String suffix = ResourceUtils.getString(StringRes.amountTipSuffix);
            
            // For a prefix of length 4, amount 30 and a suffix of length 6, the text has length
            // 12, so borderLine1 is 4 and borderLine2 is 12 - 6 = 6. Only characters 4 to 6 get
            // orange and 40 dp. A null amount is joined as the four letters null.
            SpannableString spn = new SpannableString(prefix + amount + suffix);
            int borderLine1 = prefix.length();
            int borderLine2 = spn.length() - suffix.length();
            
            spn.setSpan(new ForegroundColorSpan(Color.rgb(0x77, 0x77, 0x77)), 0, borderLine1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spn.setSpan(new ForegroundColorSpan(Color.rgb(0xf6, 0x6c, 0x06)), borderLine1, borderLine2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spn.setSpan(new ForegroundColorSpan(Color.rgb(0x77, 0x77, 0x77)), borderLine2, spn.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            
            // Sizes go through dp because AbsoluteSizeSpan with an int takes pixels.
            spn.setSpan(new AbsoluteSizeSpan(dp(12)), 0, borderLine1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spn.setSpan(new AbsoluteSizeSpan(dp(40)), borderLine1, borderLine2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spn.setSpan(new AbsoluteSizeSpan(dp(12)), borderLine2, spn.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            
            tipView.setText(spn);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * The grid is updated even for a null or empty list. The height rule below runs only when
     * there are items, so an emptied list keeps the previous height.
     */
    public void setItems(List<AmountGrid.AmountItem> amounts) {
        if (amountGrid != null) {
            amountGrid.setItems(amounts);
        }
        
        if (amounts == null ||  amounts.isEmpty()) { 
            return;
        }

        // Portrait example, 2 columns by 3 rows: up to 4 items wrap to their own height, and 5 or
        // more get dp(56 * 3 + 2 * 8) = dp(184) and scroll. Landscape, 3 by 2: up to 3 items wrap,
        // and more get dp(48 * 2 + 8) = dp(104).
        if (amounts.size() <= columns * (rows - 1)) {//不超过rows-1行时高度自适应
            LinearLayout.LayoutParams gridLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            gridLP.gravity = Gravity.CENTER_HORIZONTAL;
            amountGrid.setLayoutParams(gridLP);

        } else {
            // The 8 matches the 8 dp vertical spacing that AmountGrid sets between rows.
            LinearLayout.LayoutParams gridLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    dp(gridItemHeight * rows + (rows - 1) * 8));
            gridLP.gravity = Gravity.CENTER_HORIZONTAL;
            amountGrid.setLayoutParams(gridLP);
        }   
    } 

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key down reports onCancel and is consumed even when no listener is set; other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            
            if (listener != null) {
                listener.onCancel(this);
            }
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
