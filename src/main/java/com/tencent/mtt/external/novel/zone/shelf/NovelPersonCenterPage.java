/*
 * A novel-zone page that shows a web page under a title bar, loading the URL passed in its bundle.
 * It keeps a paused flag that deactive and onStop set and reloadOnResume clears, so the web view
 * refreshes only when the page comes back after being hidden. When it becomes active it also
 * reloads if the signed-in user changed since it last looked. New bundles passed to updateBundle
 * replace the URL and reload the frame.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageDimens;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.res.IntegerRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.novel.base.page.NovelBasePage;
import com.tencent.mtt.external.novel.base.page.NovelQuanTitleBar;
import com.tencent.mtt.external.novel.base.page.NovelWebViewFrame;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

public class NovelPersonCenterPage extends NovelBasePage{
	private String postInfoUrl = "";
	String userId = "";
	/**
	 * True after deactive or onStop until the next reloadOnResume, which reads and then clears it.
	 */
	boolean paused = false;
	
	/**
	 * The current user id is captured before the layout is built, so checkAccountChanged has a
	 * value to compare against from the first activation.
	 */
	public NovelPersonCenterPage(Context context, FrameLayout.LayoutParams params, PageHost pageHost, Bundle bundle) {
		super(context, params, pageHost, null);
		userId = AccountManager.getInstance().getCurrentUserId();
		readPostInfoUrl(bundle);
		buildLayout(bundle);
	}

	public void readPostInfoUrl(Bundle args) {
		if (args.containsKey("book_quan_post_info_url")) {
			postInfoUrl = args.getString("book_quan_post_info_url");
		}
	}
	
	/**
	 * If the new bundle has no URL key, the previous URL is reloaded after the frame is cleared.
	 */
	@Override
	public void updateBundle(Bundle result, Object obj) {
		super.updateBundle(result, obj);
		if (result != null) {
			readPostInfoUrl(result);
		}
		
		if(webViewFrame != null){
			webViewFrame.clear();
			webViewFrame.loadUrl(postInfoUrl);
		}
	}
	
	/**
	 * Account check comes first. If the user changed while the page was paused, the frame gets
	 * both a reload and a refresh.
	 */
	@Override
	public void active() {
		super.active();

		checkAccountChanged();
		reloadOnResume();
	}
	
	public void buildLayout(Bundle args) {
		contentLayout = new QBLinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		TitleBar.Params params = new TitleBar.Params();
		params.style = 1;
		params.backIcon = DrawableRes.title_bar_back;
		// A title passed in the bundle replaces the default title.
		if (args.containsKey("book_quan_post_bar_title")) {
			params.title = args.getString("book_quan_post_bar_title");
		} else {
			params.title = ResourceUtils.getString(StringRes.person_center_title);
		}
		params.backText = ResourceUtils.getString(StringRes.back);
		titleBar = new NovelQuanTitleBar(this, params, 1,
				getNovelContext());
		titleBar.setBackButton(true, null);
		LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, PageDimens.TITLE_BAR_HEIGHT);
		contentLayout.addView(titleBar, titleBarParams);

		QBFrameLayout frameLayout = new QBFrameLayout(getContext());
		webViewFrame = new NovelWebViewFrame(getContext(), postInfoUrl,
				this, getNovelContext());
		webViewFrame.setHostPage(this);
		webViewFrame.setRefreshEnabled(true);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayout.addView(webViewFrame, frameParams);
		LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.addView(frameLayout, bodyParams);

		// The title bar is tied to the inner web view, so it must be created before this call and
		// the web view frame must already exist.
		titleBar.attachWebView(webViewFrame.webView);
		titleBar.showDivider = false;

		FrameLayout.LayoutParams pageParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(contentLayout, pageParams);
	}

	/**
	 * True only for features 4, 5, 7 and 8.
	 */
	public boolean can(int feature) {
		boolean result = false;
		switch (feature) {
		case 4:
		case 5:
			result = true;
			break;
		case 7:
		case 8:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Marks the page so the next activation refreshes the web view.
	 */
	@Override
	public void deactive() {
		super.deactive();
		paused = true;
	}

	public int getPageBgColor() {
		return ResourceUtils.getColor(ColorRes.person_center_bg);
	}

	public Drawable getIcon() {
		return null;
	}

	public String getPageTag() {
		return "zone.NovelPersonCenterPage";
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case 1:
			// Id 1 acts as back: if the web view has no history, the page leaves its container;
			// otherwise the browser goes back one step and the action is reported.
			if(webViewFrame != null && !webViewFrame.canGoBack()){
				getContainer().back(false);
			}else if(webViewFrame.canGoBack()){
				BrowserEngine.getInstance().goBack();
				StatManager.getInstance().reportUserAction("H21");
			}
			break;		
		case 105:
			AccountInfo user = AccountManager.getInstance().getCurrentUserInfo();
			// Id 105 opens the login window (106) only when no user is signed in, passing the
			// novel login caller value. If a user is already signed in, it does nothing.
			if(user == null || !user.isLogined()){
				Bundle args = new Bundle();
		        args.putInt(ResourceUtils.getString(StringRes.login_caller_key), ResourceUtils.getInteger(IntegerRes.novel_login_caller));
		        FunctionWindowManager.getInstance().startFunctionWindow(106, args);
			}
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		reloadOnResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		paused = true;
	}

	/**
	 * Refreshes only after a pause, then always clears the flag, so repeated activations without a
	 * pause in between do not refresh again.
	 */
	void reloadOnResume() {
		if (webViewFrame != null && paused) {
			webViewFrame.refresh("0", 5);
		}
		paused = false;
	}

	public void reload() {
		if (webViewFrame != null) {
			webViewFrame.reload();
		} else {
			reload();
		}
	}

	void checkAccountChanged() {
		final String newUserId = AccountManager.getInstance().getCurrentUserId();
		// A change of user, including signing in or out, reloads the web view so it shows the new
		// user's data. The stored id is updated first, so each change reloads once.
		if (!StringUtils.isStringEqual(newUserId, userId)) {
			userId = newUserId;
			webViewFrame.reload();
		}
	}
}
