/*
 * A bottom-anchored action bar shown as a dialog, holding a single "cancel" text button on its
 * right edge, with a height chosen by screen orientation. The constructor builds the view tree and
 * wires the caller's click and dismiss listeners. onCreate pins the window to the bottom-left and
 * lets touches outside it reach windows behind. onStart and onConfigChange both reapply the
 * orientation-dependent height, so the bar resizes after rotation. The menu key closes it.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.common.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.res.StyleRes;
import com.tencent.mtt.external.novel.base.page.listener.ThrottledClickListener;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLine;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;

public class NovelActionDialog extends BaseDialog{
	private QBFrameLayout contentLayout;
	private TextItemView cancelButton;
	

	private TextItemView shareButton = null;

	/**
	 * The click listener is shared by the buttons, so the caller tells them apart by view id. The
	 * dismiss listener is installed after the view tree exists.
	 */
	public NovelActionDialog(Context context, View.OnClickListener listener,DialogInterface.OnDismissListener dismListener ) {
		super(context,StyleRes.action_dialog_theme);

		// Android requires window features to be requested before content is set, and
		// buildContentView calls setContentView, so this call must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		enableShowingFilter(true);

		buildContentView();
		this.setOnDismissListener(dismListener);
		cancelButton.setOnClickListener(listener);
		if (shareButton != null) {
			shareButton.setOnClickListener(new ThrottledClickListener(listener, 2500L));
		}
	}

	/**
	 * Compares raw screen pixels, so a square screen counts as portrait.
	 */
	private boolean isLandscape() {
		return DeviceUtils.getScreenWidth() > DeviceUtils.getScreenHeight();
	}

	private void buildContentView() {
		contentLayout = new QBFrameLayout(getContext());
		// This height is fixed when the view is built; rotation is handled by resizing the window
		// in onConfigChange and onStart, not by rebuilding this layout.
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getDialogHeight(), Gravity.CENTER));
		contentLayout.setBackgroundNormalIds(0, ColorRes.bottom_bar_bg);
		setContentView(contentLayout);

		DividerLine topLine = new DividerLine(getContext());
		topLine.setLineColorIds(0, ColorRes.bottom_bar_line);
		FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1, Gravity.TOP);
		contentLayout.addView(topLine, lineParams);

		cancelButton = new TextItemView(getContext());
		cancelButton.setText(ResourceUtils.getString(StringRes.cancel));
		cancelButton.setTextColorIds(ColorRes.cancel_button_text, ColorRes.cancel_button_text_pressed,
				ColorRes.cancel_button_text_pressed, 255);
		cancelButton.setTextSize(ResourceUtils.getDimensionPixelSize(DimenRes.cancel_button_text_size));
		// Id 103 is the value the shared click listener receives for a cancel tap.
		cancelButton.setId(103);
		cancelButton.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams cButtonParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Right-aligned and vertically centred; the bar's height comes from the layout, so the
		// button spans the full bar height.
		cButtonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		cButtonParams.rightMargin = ResourceUtils.getDimensionPixelSize(DimenRes.cancel_button_margin_right);
		cancelButton.setLayoutParams(cButtonParams);
		contentLayout.addView(cancelButton);
	}

	/**
	 * Picks between two dimension resources through isLandscape, so both the initial layout and
	 * every later resize use the same rule.
	 */
	private int getDialogHeight() {
		if (isLandscape()) {
			return ResourceUtils.getDimensionPixelSize(DimenRes.action_dialog_height_landscape);
		} else {
			return ResourceUtils.getDimensionPixelSize(DimenRes.action_dialog_height);
		}
	}

	/**
	 * Changes both clickable and enabled so the button neither reacts to taps nor shows its
	 * pressed colours. The null check lets it be called before the view is built.
	 */
	public void setButtonsEnabled(boolean enable) {
		if (cancelButton != null) {
			cancelButton.setClickable(enable);
			cancelButton.setEnabled(enable);
		}

		if (shareButton != null) {
			shareButton.setClickable(enable);
			shareButton.setEnabled(enable);

			if (enable
					&& NovelInterfaceImpl
							.getInstance().sContext.settings
							.getBoolean("key_novel_list_share_btn_anim", true)) {
				NovelInterfaceImpl
						.getInstance().sContext.settings
						.setBoolean("key_novel_list_share_btn_anim", false);
				RotateAnimation shake = new RotateAnimation(-15, 15,
						RotateAnimation.RELATIVE_TO_SELF, 0.5F,
						RotateAnimation.RELATIVE_TO_SELF, 0.5F);
				shake.setDuration(100);
				shake.setRepeatCount(8);
				shake.setRepeatMode(Animation.REVERSE);

				shareButton.startAnimation(shake);
			}
		}
	}

	@Override
	public void onConfigChange() {
		super.onConfigChange();

		Window window = getWindow();
		WindowManager.LayoutParams attr = window.getAttributes();
		// Only the height is rewritten; the width and gravity set in onCreate and onStart stay as
		// they are.
		attr.height = getDialogHeight();
		window.setAttributes(attr);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();

		// With this flag, touches outside the dialog's window go to the windows behind it instead
		// of being swallowed.
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.LEFT | Gravity.BOTTOM;
		// A y offset of 0 with bottom gravity keeps the bar flush with the bottom edge of the
		// screen.
		wl.y = 0;
		window.setAttributes(wl);
		window.setWindowAnimations(StyleRes.action_dialog_animation);

	}

	/**
	 * The menu key closes the dialog and is reported as handled; every other key goes to the base
	 * dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			dismiss();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onStart() {
		super.onStart();
		// Forces full width, because the dialog theme alone does not set it here, and applies the
		// current orientation's height each time the dialog is shown.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, getDialogHeight());
	}

	@Override
	public void onSwitchSkin() {
		super.onSwitchSkin();
		contentLayout.switchSkin();
	}
}
