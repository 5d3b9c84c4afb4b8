/*
 * Builds the novel reader's main settings screen and keeps it in step with the shared reader
 * settings. The constructor reads the page bundle and the current page mode before building the
 * views, so each row starts with the right value text. The rows are a book-name row, sort/serial,
 * font and page-mode selector rows, several toggles that write straight into the reader settings,
 * an optional extra toggle with a tip, and a help row. Selector rows open a shared selector page
 * with a bundle that says which list to show. `active` re-reads the settings into the row texts
 * and registers for data events, and `deactive` unregisters. If the page mode changed while the
 * page was shown, `deactive` also resumes the host's window helper.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.window.StatActionBuilder;
import com.tencent.mtt.external.novel.base.engine.AdCallback;
import com.tencent.mtt.external.novel.base.engine.NovelEvent;
import com.tencent.mtt.external.novel.base.engine.SerialConfig;
import com.tencent.mtt.external.novel.base.outhost.NovelContentActivityBase;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelSettingPage;
import com.tencent.mtt.external.novel.base.page.NovelSettingPageBase;
import com.tencent.mtt.external.novel.base.page.NovelToolBar;
import com.tencent.mtt.external.novel.inhost.ActivityInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.zone.outhost.NovelZoneOutHost;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.widget.ItemContainer;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchItemWidget;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;

public class MainSettingPage extends NovelSettingPageBase implements AdCallback {
	/**
	 * Read once when the class loads and shared by all instances; `createSectionLayout` uses it as
	 * the uniform inner padding of each section.
	 */
	public static int padding = ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingPadding);
	/**
	 * Extra bottom spacing added under the help row and under the extra-switch tip.
	 */
	public static int bottomGap = ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingBottomGap);

	/**
	 * Filled from the "book_*" bundle keys in `readArguments`. A missing int key reads as 0 and a
	 * missing "book_id" as null.
	 */
	String bookId;
	int bookSerialNum;
	int bookSerialId;
	int importSrcCpId;
	int payAuto;
	int sectionGap = ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingSectionGap);
	int sideMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingSideMargin);
	int extraGap = ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingExtraGap);
	int smallGap = ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingSmallGap);
	int largeGap = ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingLargeGap);
	private ItemContainer contentLayout;
	private NovelSettingPage bookNameItem;
	private NovelSettingPage serialItem;
	private NovelSettingPage fontItem;
	private NovelSettingPage pageModeItem;
	protected int innerMargin;
	protected int outerMargin;
	protected int sidePadding;

	QBLinearLayout rootLayout = null;
	public int textSize = 10;
	/**
	 * Stays 5 unless `refreshItemTexts` loads a value from the serial config in the range 6..9.
	 */
	int sortMode = 5;
	int pageMode = 2;
	/**
	 * Page mode as read by the last `readArguments`. `deactive` compares it with `pageMode` to
	 * detect a change made while this page was away.
	 */
	int initialPageMode;
	int pendingAction = -1;
	TitleBar titleBar = null;
	boolean isTouching = false;
	/**
	 * Integer.MAX_VALUE marks "no edge touch being tracked". Any real Y differs from it by far
	 * more than the 10 px move threshold.
	 */
	float touchStartY = Integer.MAX_VALUE;
	String pendingTitle = null;
	Bundle pageArgs = null;

	public MainSettingPage(Context ctx, FrameLayout.LayoutParams params,
			PageHost host, Bundle args) {
		// `readArguments` must run before `initViews`, because the serial and page-mode rows take
		// their initial text from `sortMode` and `pageMode`. The three margins must also be set
		// before `initViews`, since `createSectionLayout` reads `innerMargin` and `outerMargin`
		// while building the sections. `args` must be non-null because `readArguments`
		// dereferences it.
		super(ctx, params, host);
		pageArgs = args;
		initialPageMode = pageMode;
		readArguments(args);

		innerMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingSectionGap);
		outerMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingBottomGap);
		sidePadding = ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingSideMargin);
		initViews();
	}

	/**
	 * Adds a clickable row (id 11) to the given section. Its value is the first entry of the
	 * last-book info, or a default string when that entry is empty or null. `active` repeats this
	 * lookup so the title stays current.
	 */
	private void addBookNameItem(QBLinearLayout contentLayout) {
		bookNameItem = new NovelSettingPage(getContext(), 101);
		bookNameItem.setId(11);
		bookNameItem.setOnClickListener(this);
		bookNameItem.setTitle(ResourceUtils.getString(StringRes.novelSettingBookNameTitle));
		String[] lastBookInfo = NovelInterfaceImpl.getInstance().sContext.readerSettings.getLastBookInfo();
		String title = lastBookInfo[0];
		if (TextUtils.isEmpty(title)) {
			title = ResourceUtils.getString(StringRes.novelSettingBookNameDefault);
		}
		bookNameItem.setValueText(title);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingItemHeight));
		bookNameItem.setLayoutParams(lp);
		contentLayout.addView(bookNameItem);
	}

	/**
	 * Adds a toggle row. Tapping anywhere on the row toggles the switch, and the switch listener
	 * writes the new state into the shared reader settings. The checked state is set after the
	 * listener is attached.
	 */
	private void addFirstSwitchRow(QBLinearLayout contentLayout) {
		final NovelSettingPage switchItem = new NovelSettingPage(getContext(), 101);
		switchItem.enableSwitch(true, new SwitchItemWidget.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(View v, boolean status) {
				NovelInterfaceImpl.getInstance().sContext.readerSettings.setFirstSwitchOn(status);
			}
		});
		switchItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchItem.toggle();
			}
		});
		switchItem.setChecked(NovelInterfaceImpl.getInstance().sContext.readerSettings.isFirstSwitchOn());
		switchItem.setTitle(ResourceUtils.getString(StringRes.novelSettingSwitchFirst));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingItemHeight));
		switchItem.setLayoutParams(lp);
		contentLayout.addView(switchItem);
	}

	/**
	 * Font row (id 17). Its value text comes from `textSize` through `getFontText`, so `textSize`
	 * must be current before this runs.
	 */
	private void addFontItem(QBLinearLayout contentLayout) {
		fontItem = new NovelSettingPage(getContext(), 101);
		fontItem.setId(17);
		fontItem.setOnClickListener(this);
		fontItem.setTitle(ResourceUtils
				.getString(StringRes.novelSettingFontTitle));
		fontItem.setValueText(getFontText());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingItemHeight));
		fontItem.setLayoutParams(lp);
		contentLayout.addView(fontItem);
	}

	/**
	 * Adds the help row (id 10) directly to the page's item container rather than to a section.
	 * Its bottom margin of `sectionGap` plus `bottomGap` leaves space at the end of the list.
	 */
	private void addHelpItem() {
		NovelSettingPage addInfoItem = new NovelSettingPage(getContext(), 103);
		addInfoItem.setId(10);
		addInfoItem.setOnClickListener(this);
		addInfoItem.setTitle(ResourceUtils.getString(StringRes.novelSettingHelp));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingItemHeight));
		lp.bottomMargin = sectionGap + bottomGap;
		addInfoItem.setLayoutParams(lp);
		contentLayout.addView(addInfoItem);
	}

	private void addPageModeItem(QBLinearLayout contentLayout) {
		pageModeItem = new NovelSettingPage(getContext(), 101);
		pageModeItem.setId(16);
		pageModeItem.setOnClickListener(this);
		pageModeItem.setTitle(ResourceUtils.getString(StringRes.novelSettingPageModeTitle));
		pageModeItem.setValueText(getPageModeText());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingItemHeight));
		pageModeItem.setLayoutParams(lp);
		contentLayout.addView(pageModeItem);
	}

	/**
	 * Like the first toggle, but after saving the state it also refreshes the bar controller and
	 * calls `updateMargins`. The root layout's top and bottom margins come from the bar heights,
	 * so they are recomputed after a toggle.
	 */
	private void addSecondSwitchRow(QBLinearLayout contentLayout) {
		final NovelSettingPage switchItem = new NovelSettingPage(getContext(), 101);
		switchItem.enableSwitch(true, new SwitchItemWidget.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(View v, boolean status) {
				NovelInterfaceImpl.getInstance().sContext.readerSettings.setSecondSwitchOn(status);
				NovelInterfaceImpl.getInstance().sContext.barController.refresh();
				updateMargins();
			}
		});
		switchItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchItem.toggle();
			}
		});
		switchItem.setChecked(NovelInterfaceImpl.getInstance().sContext.readerSettings
				.isSecondSwitchOn());
		switchItem.setTitle(ResourceUtils.getString(StringRes.novelSettingSwitchSecond));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingItemHeight));
		switchItem.setLayoutParams(lp);
		contentLayout.addView(switchItem);
	}

	/**
	 * Serial row (id 14), built with item type 100 unlike the other rows. Its value text comes
	 * from the current `sortMode`.
	 */
	private void addSerialItem(QBLinearLayout contentLayout) {
		serialItem = new NovelSettingPage(getContext(), 100);
		serialItem.setId(14);
		serialItem.setOnClickListener(this);
		serialItem.setTitle(ResourceUtils.getString(StringRes.novelSettingSerialTitle));
		serialItem.setValueText(getSerialText());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingItemHeight));
		serialItem.setLayoutParams(lp);
		contentLayout.addView(serialItem);
	}

	/**
	 * Same flow as the second toggle: save the state, refresh the bars, then re-fit the root
	 * layout to the new bar heights.
	 */
	private void addThirdSwitchRow(QBLinearLayout contentLayout) {
		final NovelSettingPage switchItem = new NovelSettingPage(getContext(), 101);
		switchItem.enableSwitch(true, new SwitchItemWidget.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(View v, boolean status) {
				NovelInterfaceImpl.getInstance().sContext.readerSettings.setThirdSwitchOn(status);
				NovelInterfaceImpl.getInstance().sContext.barController.refresh();
				updateMargins();
			}
		});
		switchItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchItem.toggle();
			}
		});
		switchItem.setChecked(NovelInterfaceImpl.getInstance().sContext.readerSettings
				.isThirdSwitchOn());
		switchItem.setTitle(ResourceUtils.getString(StringRes.novelSettingSwitchThird));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingItemHeight));
		switchItem.setLayoutParams(lp);
		contentLayout.addView(switchItem);
	}

	@Override
	public boolean can(int action) {
		switch (action) {
		default:
			return false;
		}
	}

	/**
	 * Builds a vertical section with the static `padding` on all sides. A type of 0 gives only a
	 * top margin of `outerMargin`, 1 gives `innerMargin` above and below, and any other value
	 * gives only a top `innerMargin`. `initViews` passes 2 for both sections.
	 */
	protected QBLinearLayout createSectionLayout(int noMarginType) {
		QBLinearLayout layout = new QBLinearLayout(getContext()) {
			@Override
			public void switchSkin() {
				super.switchSkin();
				// Sets the padding again after each skin switch, so the section keeps its inset
				// after the base `switchSkin` runs.
				setPadding(padding, padding, padding, padding);
			}
		};

		layout.setOrientation(QBLinearLayout.VERTICAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);

		if (noMarginType == 0) {
			params.setMargins(0, outerMargin, 0, 0);
		} else if (noMarginType == 1) {
			params.setMargins(0, innerMargin, 0, innerMargin);
		} else {
			params.setMargins(0, innerMargin, 0, 0);
		}

		layout.setPadding(padding, padding, padding, padding);
		return layout;
	}

	@Override
	public void deactive() {
		StatManager2.getInstance().count(841);
		super.deactive();
		NovelDataManager.getInstance().removeListener(this);

		// `pageMode` only diverges from `initialPageMode` when `refreshItemTexts` (run from
		// `active`) reads a different mode from the reader settings. The cast to
		// `NovelContentActivityBase` relies on the `NovelZoneOutHost` host being one.
		if (initialPageMode != pageMode) {
			ActivityInterface activityInterface = NovelInterfaceImpl
					.getInstance().getActivityInterface();
			if (activityInterface instanceof NovelZoneOutHost) {
				((NovelContentActivityBase) activityInterface)
						.resumeWindowHelper();
			}
		}
	}

	public void destroy() {
		LogUtils.trace("NovelMainSettingPage", "NovelMainSettingPage destroy()");
	}

	protected boolean isInZoneContainer() {
		// Requires both conditions: the host is a `NovelContainer`, and that container reports
		// this as its active page.
		return pageHost instanceof NovelContainer && ((NovelBaseContainer) pageHost).isActivePage();
	}

	private String getFontText() {
		// Starts from the size-10 label, so any `textSize` outside 8..12 (for example 14) still
		// shows the size-10 text.
		String fontText = ResourceUtils.getString(StringRes.novelSettingFontSize10);
		switch (textSize) {
		case 12:
			fontText = ResourceUtils.getString(StringRes.novelSettingFontSize12);
			break;
		case 11:
			fontText = ResourceUtils.getString(StringRes.novelSettingFontSize11);
			break;
		case 10:
			fontText = ResourceUtils.getString(StringRes.novelSettingFontSize10);
			break;

		case 9:
			fontText = ResourceUtils.getString(StringRes.novelSettingFontSize9);
			break;
		case 8:
			fontText = ResourceUtils.getString(StringRes.novelSettingFontSize8);
			break;
		}
		return fontText;
	}

	private String getPageModeText() {
		// Stays empty for modes other than 2..5. `refreshItemTexts` then shows the mode-3 label
		// instead.
		String pageModeTxt = "";
		switch (pageMode) {
		case 2:
			pageModeTxt = ResourceUtils.getString(StringRes.novelSettingPageMode2);
			break;
		case 3:
			pageModeTxt = ResourceUtils.getString(StringRes.novelSettingPageMode3);
			break;
		case 4:
			pageModeTxt = ResourceUtils.getString(StringRes.novelSettingPageMode4);
			break;
		case 5:
			pageModeTxt = ResourceUtils.getString(StringRes.novelSettingPageMode5);
			break;
		}
		return pageModeTxt;
	}

	private String getSerialText() {
		// Empty for sort modes outside 5..9. `refreshItemTexts` shows the mode-5 label in that
		// case.
		String serialText = "";
		switch (sortMode) {
		case 5:
			serialText = ResourceUtils.getString(StringRes.novelSettingSerialMode5);
			break;
		case 6:
			serialText = ResourceUtils.getString(StringRes.novelSettingSerialMode6);
			break;
		case 7:
			serialText = ResourceUtils.getString(StringRes.novelSettingSerialMode7);
			break;
		case 8:
			serialText = ResourceUtils.getString(StringRes.novelSettingSerialMode8);
			break;
		case 9:
			serialText = ResourceUtils.getString(StringRes.novelSettingSerialMode9);
			break;
		}
		return serialText;
	}

	private void initViews() {
		rootLayout = new QBLinearLayout(getContext());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(ResourceUtils
				.getColor(ColorRes.novelSettingBackground));
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The root sits between the top and bottom bars; `updateMargins` recomputes these two
		// margins whenever the bar heights may have changed.
		rootParams.bottomMargin = NovelInterfaceImpl.getInstance().sContext.barController
				.getBottomBarHeight();
		rootParams.topMargin = NovelInterfaceImpl.getInstance().sContext.barController
				.getTopBarHeight();
		rootParams.gravity = 0;
		addView(rootLayout, rootParams);

		// titlebar
		TitleBar.Params titleParams = new TitleBar.Params();
		titleParams.style = 12;
		titleParams.iconId = DrawableRes.novelSettingTitleIcon;

		titleParams.backText = ResourceUtils.getString(StringRes.novelSettingPageTitle);
		titleParams.title = ResourceUtils
				.getString(StringRes.novelSettingPageSubTitle);
		titleBar = new NovelToolBar(this, titleParams, 3,
				NovelInterfaceImpl.getInstance().sContext);
		rootLayout.addView(titleBar);

		contentLayout = new ItemContainer(getContext());
		FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(contentLayout, contentLayoutParams);

		// The add* helpers take the section as a parameter that shadows the `contentLayout` field,
		// so their rows go into the section. `addExtraSection` and `addHelpItem` take no parameter
		// and add to the item container itself, after both sections.
		QBLinearLayout itemSection = createSectionLayout(2);
		contentLayout.addView(itemSection);
		addSerialItem(itemSection);
		addBookNameItem(itemSection);
		addFontItem(itemSection);
		addPageModeItem(itemSection);

		QBLinearLayout switchSection = createSectionLayout(2);
		contentLayout.addView(switchSection);
		addFirstSwitchRow(switchSection);
		addSecondSwitchRow(switchSection);
		addThirdSwitchRow(switchSection);
		addExtraSection();
		addHelpItem();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the ids assigned by the add* helpers. Selector cases open page 35 with a
		// bundle holding the list ("selecorpage_listdata"), a title, and a "selecorpage_type" that
		// tells the selector which setting it edits.
		if (v != null) {

			switch (v.getId()) {
			case 10:
				// If window 125 is a `NovelProxyActivity`, it is closed with its animation before
				// the help URL is dispatched as an action.
				Activity activity = FunctionWindowManager.getInstance()
						.getActivity(125);
				if (activity instanceof NovelProxyActivity) {
					NovelProxyActivity proxyActivity = (NovelProxyActivity) activity;
					proxyActivity.finishWithAnim(true, false);
				}
				StatManager.getInstance()
						.logAction("AKP26");
				String helpUrl = ResourceUtils
						.getString(StringRes.novelSettingHelpUrl);
				new StatActionBuilder(helpUrl).setOpenType(1)
					.setFrom((byte) 13)
					.dispatch();
				break;
			case 12:
				getContainer().back(false);
				break;
			case 11:
				((NovelBaseContainer) getContainer()).postOpenPage(28, null, true,
						null);
				break;
			case 17:
				// Labels are listed from size 12 down to size 8. The selector's list order is the
				// reverse of the numeric order used in `getFontText`.
				String[] fontArrays = { ResourceUtils
						.getString(StringRes.novelSettingFontSize12),
						ResourceUtils
								.getString(StringRes.novelSettingFontSize11),
						ResourceUtils
								.getString(StringRes.novelSettingFontSize10),
						ResourceUtils
								.getString(StringRes.novelSettingFontSize9),
						ResourceUtils
								.getString(StringRes.novelSettingFontSize8) };

				// Writes into the page's own argument bundle rather than a new one, so these keys
				// stay in `pageArgs` and are passed along again on later opens. The layout case
				// (15) does the same.
				pageArgs.putStringArray("selecorpage_listdata", fontArrays);
				pageArgs.putInt("selecorpage_type", 4);
				pageArgs.putString("selecorpage_title", ResourceUtils
						.getString(StringRes.novelSettingFontTitle));
				((NovelBaseContainer) getContainer()).postOpenPage(35, pageArgs,
						true, null);
				break;
			case 14:
				// A fresh bundle is used here, so the page's own arguments are not touched. The
				// same holds for the page-mode case.
				Bundle params = new Bundle();
				params.putStringArray(
						"selecorpage_listdata",
						new String[] {
								ResourceUtils
										.getString(StringRes.novelSettingSerialMode5),
								ResourceUtils
										.getString(StringRes.novelSettingSerialMode6),
								ResourceUtils
										.getString(StringRes.novelSettingSerialMode7),
								ResourceUtils
										.getString(StringRes.novelSettingSerialMode8),
								ResourceUtils
										.getString(StringRes.novelSettingSerialMode9) });
				params.putString("selecorpage_title", ResourceUtils
						.getString(StringRes.novelSettingSerialTitle));
				params.putInt("selecorpage_type", 1);
				((NovelBaseContainer) getContainer()).postOpenPage(35, params,
						true, null);
				StatManager.getInstance().logAction("AKP27");
				break;
			case 16:
				String[] pageModes = { ResourceUtils
						.getString(StringRes.novelSettingPageMode2),
						ResourceUtils
								.getString(StringRes.novelSettingPageMode3),
						ResourceUtils
								.getString(StringRes.novelSettingPageMode4),
						ResourceUtils
								.getString(StringRes.novelSettingPageMode5) };
				Bundle pageModeParams = new Bundle();
				pageModeParams.putStringArray("selecorpage_listdata", pageModes);
				pageModeParams.putString("selecorpage_title", ResourceUtils
						.getString(StringRes.novelSettingPageModeTitle));
				pageModeParams.putInt("selecorpage_type", 3);
				((NovelBaseContainer) getContainer()).postOpenPage(35, pageModeParams,
						true, null);
				break;
			case 15:

				String[] layoutOptions = {
						ResourceUtils
								.getString(StringRes.novelSettingLayoutOption1),
						ResourceUtils
								.getString(StringRes.novelSettingLayoutOption2),
						ResourceUtils
								.getString(StringRes.novelSettingLayoutOption3),
						ResourceUtils
								.getString(StringRes.novelSettingLayoutOption4) };
				pageArgs.putStringArray("selecorpage_listdata", layoutOptions);
				pageArgs.putInt("selecorpage_type", 2);
				pageArgs.putString("selecorpage_title", ResourceUtils
						.getString(StringRes.novelSettingLayoutTitle));
				((NovelBaseContainer) getContainer()).postOpenPage(35, pageArgs,
						true, null);
				break;
			}
		}
	}

	@Override
	public boolean isSwipeEnabled() {
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// A press is tracked only when it starts above the status-bar height or within one toolbar
		// height of the visible frame's bottom. For example, with a status bar of 50, a frame
		// bottom of 1920 and a toolbar of 120, presses at y=30 or y=1850 are tracked and one at
		// y=900 is not.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Rect r = new Rect();
			getWindowVisibleDisplayFrame(r);
			if (event.getY() < DeviceUtils.getStatusBarHeight()
					|| event.getY() > r.bottom
							- ResourceUtils.getDimensionPixelSize(DimenRes.toolbarHeight)) {
				touchStartY = event.getY();
				isTouching = true;
			} else {
				touchStartY = Integer.MAX_VALUE;
				isTouching = false;
			}
		}

		// Lifting or cancelling the gesture always ends tracking, so the next gesture starts
		// clean.
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			touchStartY = Integer.MAX_VALUE;
			isTouching = false;
		}

		if (isTouching) {
			// A tracked move of more than 10 px from the start is taken from the children. For
			// example, starting at 1850 and moving to 1835 (15 px) is intercepted. Every other
			// case goes to the base class.
			if (event.getAction() == MotionEvent.ACTION_MOVE
					&& Math.abs(event.getY() - touchStartY) > 10) {
				return true;
			}
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean pageDown(boolean autoMode) {
		return false;
	}

	@Override
	public boolean pageUp(boolean autoMode) {
		return false;
	}

	public void handleResponse(NovelEvent event) {
		// Only logs the event; for type 2 from type 102 the branch body is empty, so no state
		// changes.
		LogUtils.trace("NovelMainSettingPage", "curSerialId :" + event.serialId
				+ "|getConType:" + event.fromType);
		switch (event.type) {
		case 2:
			if (event.fromType == 102) {
			}
			break;
		}
	}

	private void readArguments(Bundle pageArgs) {
		StatManager2.getInstance().count(839);
		// Normalizes `sortMode` before use: it keeps 6..8 and resets anything else to 5.
		// `refreshItemTexts` reloads it from the serial config afterwards.
		if (sortMode > 8 || sortMode < 6) {
			sortMode = 5;
		}
		pageMode = NovelInterfaceImpl.getInstance().sContext.readerSettings
				.getPageMode();
		// Resets the change baseline every time arguments are read, including from `updateBundle`.
		// A page-mode change is therefore measured from the last bundle, not from construction.
		initialPageMode = pageMode;

		bookId = pageArgs.getString("book_id");
		bookSerialNum = pageArgs.getInt("book_serial_num");
		bookSerialId = pageArgs.getInt("book_serial_id");
		importSrcCpId = pageArgs.getInt("book_import_src_cp_id");
		payAuto = pageArgs.getInt("book_pay_auto");
	}

	/**
	 * Reloads sort mode and text size from the serial config and page mode from the reader
	 * settings, then rewrites the three row values. When a text helper returns empty, a fixed
	 * label is used instead. Because the rows are written directly, this must run after
	 * `initViews`.
	 */
	private void refreshItemTexts() {
		String fallback = ResourceUtils
				.getString(StringRes.novelSettingLayoutOption1);

		SerialConfig serialConfig = getNovelContext().serialConfig;
		sortMode = serialConfig.getSortMode();
		// Replaces the initial layout-option fallback before first use; each row gets its own
		// fallback just before its text is set.
		fallback = ResourceUtils
				.getString(StringRes.novelSettingSerialMode5);
		// Keeps 6..9 and maps anything else to 5. For example, a stored 10 or 0 shows the mode-5
		// label.
		if (sortMode > 9 || sortMode < 6) {
			sortMode = 5;
		}
		String serialText = getSerialText();
		serialItem.setValueText(TextUtils.isEmpty(serialText) ? fallback : serialText);

		fallback = ResourceUtils
				.getString(StringRes.novelSettingPageMode3);
		pageMode = NovelInterfaceImpl.getInstance().sContext.readerSettings
				.getPageMode();
		String pageModeText = getPageModeText();
		pageModeItem.setValueText(TextUtils.isEmpty(pageModeText) ? fallback : pageModeText);

		// `getFontText` falls back to the size-10 label itself, so this fallback is used only if
		// that resource string is empty.
		textSize = serialConfig.getTextSize();
		fallback = ResourceUtils.getString(StringRes.novelSettingFontSize10);
		String fontText = getFontText();
		fontItem.setValueText(TextUtils.isEmpty(fontText) ? fallback : fontText);
	}

	@Override
	public void active() {
		StatManager2.getInstance().count(840);
		super.active();
		// Re-reads settings that selector pages may have changed while this page was hidden. It
		// also updates `pageMode`, which `deactive` compares against `initialPageMode`.
		refreshItemTexts();
		// Paired with `removeListener` in `deactive`, so this page only receives
		// `NovelDataManager` events while active.
		NovelDataManager.getInstance().addListener(this);
		if (bookNameItem != null) {
			String[] lastBookInfo = NovelInterfaceImpl.getInstance().sContext.readerSettings
					.getLastBookInfo();
			// Assumes the last-book info array has at least one element, as in `addBookNameItem`.
			String title = lastBookInfo[0];
			if (TextUtils.isEmpty(title)) {
				title = ResourceUtils.getString(StringRes.novelSettingBookNameDefault);
			}
			bookNameItem.setValueText(title);
		}
	}

	@Override
	public void updateBundle(Bundle params, Object bindData) {
		// When the page is reused with new arguments: clear `pendingAction`, adopt the new bundle,
		// re-read it (which also resets the page-mode baseline), re-fit to the bar heights, and
		// request a redraw with `postInvalidate`, which may be called from any thread.
		super.updateBundle(params, bindData);

		pendingAction = -1;
		pageArgs = params;
		readArguments(params);
		updateMargins();
		postInvalidate();
	}

	/**
	 * Requires `initViews` to have run, since it reads `rootLayout`'s params. It is called from
	 * the second and third toggles and from `updateBundle`.
	 */
	void updateMargins() {
		FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) rootLayout
				.getLayoutParams();
		rootParams.topMargin = NovelInterfaceImpl.getInstance().sContext.barController
				.getTopBarHeight();
		rootParams.bottomMargin = NovelInterfaceImpl.getInstance().sContext.barController
				.getBottomBarHeight();
		updateViewLayout(rootLayout, rootParams);
	}

	private void addExtraSection() {
		// The toggle and its tip are added only on SDK level 9 or higher; below that, neither view
		// exists.
		if (DeviceUtils.getSdkVersion() >= 9) {
			final NovelSettingPage switchItem = new NovelSettingPage(
					getContext(), 103);
			switchItem
					.enableSwitch(true,
							new SwitchItemWidget.OnSwitchChangeListener() {
								@Override
								public void onSwitchChanged(View v, boolean status) {
									// Saves the state and then refreshes the reader through the
									// novel context, passing false.
									NovelInterfaceImpl.getInstance().sContext.readerSettings
											.setExtraSwitchOn(status);
									getNovelContext().getReader()
											.refresh(false);
								}
							});
			switchItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchItem.toggle();
				}
			});
			switchItem
					.setChecked(NovelInterfaceImpl.getInstance().sContext.readerSettings
							.isExtraSwitchOn());
			switchItem
					.setTitle(ResourceUtils
							.getString(StringRes.novelSettingSwitchExtra));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingItemHeight));
			// Its top margin of `sectionGap` separates this toggle, which sits directly in the
			// item container, from the toggle section above.
			lp.topMargin = sectionGap;
			switchItem.setLayoutParams(lp);
			contentLayout.addView(switchItem);

			TextItemView tipView = new TextItemView(getContext());
			tipView.setTextColorId(ColorRes.novelSettingTipText);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingTipTopMargin);
			// The tip's bottom margin adds `bottomGap` to its own margin, and side margins inset
			// the centered text from both edges.
			params.bottomMargin = ResourceUtils.getDimensionPixelSize(DimenRes.novelSettingTipBottomMargin)
					+ bottomGap;
			params.leftMargin = sideMargin;
			params.rightMargin = sideMargin;
			tipView.setLayoutParams(params);
			tipView.setTextSize(ResourceUtils.getDimension(DimenRes.novelSettingTipTextSize));
			tipView.setGravity(Gravity.CENTER_HORIZONTAL);
			tipView.setText(ResourceUtils
					.getString(StringRes.novelSettingSwitchExtraTip));
			contentLayout.addView(tipView);
		}
	}
}
