package com.tencent.mtt.external.novel.base.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.base.util.NovelContext;

/** The title bar of a web page of the zone (forum, person centre); offers sign-in (id 105) while signed out. */
public class NovelQuanTitleBar extends NovelToolBar {
    /** Draws a line under the bar. */
    public boolean showDivider = true;
    /** The web view whose page the bar belongs to. */
    WebView webView;
    final Paint linePaint = new Paint();

    public NovelQuanTitleBar(NovelBasePage page, TitleBar.Params params, int style, NovelContext novelContext) {
        super(page, params, style, novelContext);
        setWillNotDraw(false);
        linePaint.setColor(0xFFDDDDDD);
        if (params.rightText == null && !AccountManager.getInstance().isLogined()) {
            rightButton.setId(105);
            setBarText(2, ResourceUtils.getString(R.string.login_title));
        }
    }

    /** Shows or hides the back button; label, when a String, replaces its text. */
    public void setBackButton(boolean show, Object label) {
        leftButton.setVisibility(show ? VISIBLE : GONE);
        if (label instanceof String) {
            leftButton.setButtonText((String) label);
        }
    }

    public void attachWebView(WebView webView) {
        this.webView = webView;
    }

    /** Bar 2 is the right button (hidden when empty); any other bar is the title. */
    public void setBarText(int barPos, String text) {
        if (barPos == 2) {
            rightButton.setButtonText(text);
            rightButton.setVisibility(TextUtils.isEmpty(text) ? INVISIBLE : VISIBLE);
        } else {
            titleView.setText(text);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showDivider) {
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), linePaint);
        }
    }
}
