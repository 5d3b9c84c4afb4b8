/*
 * A chapter picker for buying chapters of one book, shown in a function window and tied to a
 * pending payment flow by a key from the window bundle. loadChapters starts two requests in
 * parallel: one for the chapter list (answered through handleResponse and handleMessage) and one
 * for the discount and already-paid ranges (answered through onBookContentReady). showChapterList
 * reveals the list only after both have filled the adapter, in whichever order they arrive. The
 * buy button hands the selected chapters and their discounted prices to that flow. Closing without
 * buying ends the flow as not paid in onDestroy.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowContent;
import com.tencent.mtt.base.functionwindow.WindowConfig;
import com.tencent.mtt.base.page.PageDimens;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.NovelDownloadItem;
import com.tencent.mtt.external.novel.base.engine.AdCallback;
import com.tencent.mtt.external.novel.base.engine.NovelDataBaseManager;
import com.tencent.mtt.external.novel.base.engine.NovelEvent;
import com.tencent.mtt.external.novel.base.page.ErrorView;
import com.tencent.mtt.external.novel.base.page.NovelLoadingView;
import com.tencent.mtt.external.novel.base.page.NovelToolBar;
import com.tencent.mtt.external.novel.base.report.StatReporter;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.base.util.NovelUtils;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.zone.stat.StatBuilder;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;
import com.tencent.mtt.external.novel.zone.engine.PayFlowController;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.SimpleEditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLine;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;
import com.tencent.mtt.uifw2.base.ui.widget.WidgetResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Extends Handler so events that arrive through handleResponse are processed on the thread whose
 * Looper created this object, where the views live.
 */
public class NovelPayChapterSelector extends Handler implements View.OnClickListener,
		FunctionWindowContent,NovelDataBaseManager.BookContentCallback, AdCallback{

	Context context;
	FunctionWindow window;
	NovelContext novelContext;
	
	String bookId = "";
	long flowKey = 0;
	int showChapter = 0;
	
	/**
	 * Set only by submitPurchase. onDestroy reads it to decide whether the flow was abandoned.
	 */
	boolean purchaseStarted = false;
	
	int userCpId = 0;
	int serialNum=0;
	
	QBLinearLayout rootLayout;
	NovelToolBar titleBar;
	
	EditableRecyclerView chapterList;
	NovelPayChapterAdapter chapterAdapter;
	
	QBFrameLayout footerLayout;
	StyledButton buyButton;

	NovelLoadingView loadingView;
	TextItemView reloadButton;
	ErrorView errorView;
	
	public NovelPayChapterSelector(Context context,FunctionWindow window, NovelContext novelContext) {
		this.context = context;
		this.window = window;
		this.novelContext = novelContext;
		
		rootLayout = new QBLinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setFocusable(false);
		rootLayout.setBackgroundNormalIds(0, ColorRes.chapter_selector_bg);

		//toolbar
		TitleBar.Params params = new TitleBar.Params();
		params.style = 0;
		params.backIcon = DrawableRes.title_bar_back;
		params.title = ResourceUtils.getString(StringRes.pay_chapter_selector_title);
		params.rightButtonType = 1;
		params.rightText = ResourceUtils.getString(StringRes.select_all);
		params.backText = ResourceUtils.getString(StringRes.back);
		titleBar = new NovelToolBar(context, this, params, 1, this.novelContext);
		FrameLayout.LayoutParams titleBarParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, PageDimens.TITLE_BAR_HEIGHT);
		titleBarParams.gravity = Gravity.TOP;
		rootLayout.addView(titleBar, titleBarParams);
		
		//目录
		chapterList = new SimpleEditableRecyclerView(context, true, false);
		// The adapter owns the chapters, the paid set and the discount. This class only fills them
		// in and reads the selection back.
		chapterAdapter = new NovelPayChapterAdapter(this.novelContext, chapterList);
		chapterList.setEditableAdapter(chapterAdapter);
		chapterList.setEditEnabled(false);
		chapterList.setChoiceMode(1);
		chapterList.setDivider(new EditableRecyclerView.DividerInfo(ResourceUtils.getDimension(DimenRes.chapter_list_divider_margin), 0, ColorRes.chapter_list_divider, ResourceUtils.getDimension(DimenRes.chapter_list_divider_height),0));
		
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		rootLayout.addView(chapterList, layoutParams);
		
		//底部
		footerLayout = new QBFrameLayout(context);
		footerLayout.setBackgroundNormalIds(0, ColorRes.bottom_bar_bg);
		
		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(DimenRes.bottom_bar_height));
		rootLayout.addView(footerLayout, footerParams);
		
		DividerLine tline = new DividerLine(context);
		tline.setLineColorIds(0, ColorRes.bottom_bar_line);
		RelativeLayout.LayoutParams tlineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
		tlineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		footerLayout.addView(tline, tlineParams);
		
		//button	
		buyButton = new StyledButton(context);
		buyButton.setGravity(Gravity.CENTER);
		buyButton.setText(ResourceUtils.getString(StringRes.buy));
		buyButton.setTextSize(ResourceUtils.getDimension(DimenRes.buy_button_text_size));
		buyButton.setTextColorIds(ColorRes.buy_button_text, ColorRes.buy_button_text, ColorRes.buy_button_text_disabled, 255);
		// Starts disabled. The adapter gets a reference to it below, so it is the adapter's job to
		// enable it once chapters are selected.
		buyButton.setEnabled(false);
		buyButton.setOnClickListener(this);
		buyButton.setBackgroundStyle(DrawableRes.buy_button_bg,
				ColorRes.buy_button_bg,0,
				ColorRes.buy_button_bg_pressed,
				DrawableRes.buy_button_bg_pressed, 255);
		
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(DimenRes.buy_button_width),
				ResourceUtils.getDimensionPixelSize(DimenRes.buy_button_height));
		buttonParams.gravity = Gravity.CENTER;
		footerLayout.addView(buyButton, buttonParams);
		
		//空白
		loadingView = new NovelLoadingView(context,novelContext);
		loadingView.setLoadingType(0, ResourceUtils.getString(StringRes.loading),
				new WindowConfig.Params().backgroundColor,
				ResourceUtils.getColor(ColorRes.hint_text), 1);
		final LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		// Loading, retry and error views share weight 1 with the list. setLayoutState shows one
		// at a time, so the visible one fills the space between toolbar and footer.
		rootLayout.addView(loadingView, listParams);
		
		
		reloadButton = new TextItemView(context);
		reloadButton.setText(ResourceUtils.getString(StringRes.load_failed_retry));
		reloadButton.setTextSize(ResourceUtils.getDimensionPixelSize(DimenRes.reload_text_size));
		reloadButton.setTextColorId(ColorRes.hint_text);
		reloadButton.setGravity(Gravity.CENTER);
		reloadButton.setOnClickListener(this);
		reloadButton.setSingleLine( false );
		reloadButton.setMaxLines( 2 );
		final LinearLayout.LayoutParams reloadParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		rootLayout.addView(reloadButton, reloadParams);
		
		errorView = new ErrorView(context,false,this, ResourceUtils.getString(StringRes.no_network),"",DrawableRes.no_network,true);
		errorView.setTextColorIds(WidgetResources.DEFAULT,ColorRes.error_text);
		final LinearLayout.LayoutParams errLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		rootLayout.addView(errorView, errLayoutParams);
		
		chapterAdapter.buyButton = buyButton;
		chapterAdapter.selectAllButton = titleBar.rightButton;
		
		final WindowConfig.Params windowParams = new WindowConfig.Params();
		windowParams.showTitleBar = false;
		windowParams.showToolBar = false;
		window.setWindowParams(windowParams);
		window.setContentView(rootLayout);
		
		// The book and flow identifiers are read only after the views exist and before
		// loadChapters, which needs bookId, userCpId and serialNum to build its requests.
		final Bundle bundle = window.getBundle();
		bookId = bundle.getString("book_id");
		flowKey = bundle.getLong("flowKey");
		showChapter = bundle.getInt("showChapter");
		userCpId = bundle.getInt("book_user_cp_id");
		serialNum = bundle.getInt("book_serial_num");
		
		loadChapters();
	}

	/**
	 * Starts two requests at once: pay info answers through onBookContentReady, the chapter list
	 * through handleResponse. Offline it shows the no-network view and sends nothing.
	 */
	void loadChapters() {
		if (Apn.isNetworkConnected()) {
			LogUtils.t("NovelPayChapterSelector","start loading bookId=" + bookId
					+ " userCpId=" + userCpId +" serialNum=" + serialNum);

			// State 2 shows only the loading view; the list and footer stay hidden until both
			// answers are in.
			setLayoutState(2);
			NovelDataManager.getInstance().addListener(this);
			// Registers for this book's pay info; the reply arrives in onBookContentReady or
			// onBookContentFailed.
			NovelDataManager.getInstance().addCacheListener(bookId, serialNum, this, userCpId, false);

			NovelBookInfo book = new NovelBookInfo();
			book.bookId = bookId;
			book.userCpId = userCpId;
			// The chapter list reply arrives as a NovelEvent through handleResponse.
			NovelDataManager.getInstance().requestChapters(book, 0);
		} else {
			setLayoutState(1);
		}
	}

	/**
	 * States: 1 shows the no-network view, 2 loading, 3 the retry button, and 4 the list together
	 * with the buy footer. Any other value hides all five views.
	 */
	void setLayoutState(int state) {
		LogUtils.t("NovelPayChapterSelector","setLayoutState(state="+state+")");
		loadingView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		reloadButton.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
		errorView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		footerLayout.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
		chapterList.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
	}

	/**
	 * May be called off the UI thread, so the event is posted as message 1 and handled in
	 * handleMessage instead of here.
	 */
	public void handleResponse(NovelEvent event) {
		this.obtainMessage(1, event).sendToTarget();
	}

	@Override
	public void onBookContentReady(String bookId, int discount, NovelDownloadItem paidInfo) {
		// Answers for other books are ignored because the listener is registered per book but may
		// still see other ids.
		if (this.bookId.equals(bookId)) {
			// Discount must lie in 0..discountBase and paid info must exist. Otherwise both
			// requests are dropped and the retry view is shown.
			if (discount < 0 || discount > novelContext.discountBase || paidInfo == null) {
				LogUtils.t("NovelPayChapterSelector","onBookPayInfoGot(bookId="+bookId+", discount="+discount+", paid="+paidInfo+")");
				showLoadError();
				return;
			}
			
			chapterAdapter.discount = discount;
			// The paid ranges come back as a range string; they are expanded into chapter ids so
			// the adapter can check each chapter in the set.
			ArrayList<Integer> range = NovelUtils.parseRanges(paidInfo.ranges);
			chapterAdapter.paidChapters = new HashSet<Integer>();
			chapterAdapter.paidChapters.addAll(range);

			showChapterList();
		}
	}

	@Override
	public void onBookContentFailed(String bookId, NovelDownloadItem paidInfo) {
	}
	
	/**
	 * Unregisters both listeners so that a late answer to the other request cannot replace the
	 * retry view. The retry button calls loadChapters, which registers them again.
	 */
	void showLoadError() {
		setLayoutState(3);
		NovelDataManager.getInstance().removeCacheListener(this.bookId, this);
		NovelDataManager.getInstance().removeListener(this);
	}

	/**
	 * Called by both replies. It does nothing until the chapter list is non-empty, a discount is
	 * set and the paid set exists, so the list appears once, when the second reply lands.
	 */
	void showChapterList() {
		if (chapterAdapter.chapters != null && chapterAdapter.chapters.size() > 0
				&& chapterAdapter.discount >= 0 && chapterAdapter.paidChapters != null) {
			setLayoutState(4);
			chapterAdapter.refresh();

			// Scrolls to the chapter id from the bundle's showChapter, translated to a list
			// position by the adapter.
			chapterList.scrollToItem(chapterAdapter.getChapterPosition(showChapter));
		}
	}

	/**
	 * Does nothing if the pay flow for flowKey is gone. Otherwise it closes the window first and
	 * then asks the flow for payment using the current selection.
	 */
	@SuppressLint("UseSparseArrays")
	void submitPurchase() {
		PayFlowController flow = PayFlowController.findByFlowKey(flowKey);
		if (flow != null) {
			// Set before closing so that onDestroy, whenever it runs, does not report this flow as
			// abandoned.
			purchaseStarted = true;
			window.close();
			
			// 确定购买范围
			ArrayList<Integer> paids = new ArrayList<Integer>();
			ArrayList<Integer> ids = new ArrayList<Integer>();
			Map<Integer,Integer> prices = new HashMap<Integer, Integer>();
			Map<Integer,Integer> paidPrices  = new HashMap<Integer, Integer>();
			
			int totalMoney = 0, totalChapters = 0;
			final int discount = chapterAdapter.discount;
			// paids and ids are filled in the same order, so the two range strings built below
			// list the same chapters in the same order.
			final List<ChapterInfo> chapters = chapterAdapter.getSelectedChapters();
			for (ChapterInfo chapter : chapters) {
				paids.add(chapter.paidPrice);
				ids.add(chapter.chapterId);
				paidPrices.put(chapter.chapterId, chapter.paidPrice);

				// Discounted price, rounded down per chapter: price 150, discount 70, discountBase
				// 100 gives 105.
				final int price = (int)Math.floor(chapter.price*discount/novelContext.discountBase);
				prices.put(chapter.chapterId, price);
				totalMoney += price;
				++totalChapters;
			}

			// Integer division drops the remainder, so a total of 250 gives 2 and a total of 99
			// gives 0.
			final int money = totalMoney/100;
			// More than one chapter gives type 3. A single chapter, or an empty selection, gives
			// type 1.
			final int paidType = totalChapters > 1 ? 3:1;
			final String paidStr = NovelUtils.formatRanges(paids);
			final String patternStr = NovelUtils.formatRanges(ids);
			flow.requestPayment(bookId, patternStr, paidStr, money,
					prices, paidPrices, paidType,
					userCpId);

			// Records how many chapters went into this purchase for later reporting.
			StatReporter.getInstance().chapterCount = totalChapters;
		}
	}

	
	public boolean enableMenu() {
		return false;
	}

	public int getWindowId() {
		return 129;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			NovelEvent event = (NovelEvent) msg.obj;
			// Only completed chapter-list events (type 6) for this book are handled; partial or
			// unrelated events are dropped without unregistering.
			if (event.type == 6 && event.completed && bookId.equals(event.bookId)) {
				// The chapter request is finished either way, so its listener is removed before
				// checking the result.
				NovelDataManager.getInstance().removeListener(this);
				// An empty list counts as a failure, because showChapterList would never show it
				// and the page would stay on the loading view.
				if (event.success && event.chapters != null && !event.chapters.isEmpty()) {
					chapterAdapter.chapters = event.chapters;
					showChapterList();
					break;
				}
				LogUtils.t("NovelPayChapterSelector", "TYPE_NOVEL_CHAPTER_UI success=" + event.success
						+ " chapters=" + String.valueOf(event.chapters));
				showLoadError();
			}
			break;
		}
	}

	/**
	 * Back always closes the window and reports the key as handled; onDestroy then ends the flow
	 * if nothing was bought.
	 */
	public boolean onBackPressed(int keyCode) {
		window.close();
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if ( v == reloadButton ) {
			loadChapters();
		} else if ( v == buyButton ) {
			submitPurchase();
		} else {
			// Other views are told apart by id: 0 closes the window, 1 toggles select-all in the
			// adapter, and 301 reloads the same way the retry button does.
			switch (v.getId()) {
			case 0:
				window.close();
				break;

			case 1:
				chapterAdapter.toggleSelectAll();
				break;
				
			case 301:
				loadChapters();
				break;
			}
		}
	}

	/**
	 * Removes both listeners so that no reply arrives after the window is gone.
	 */
	public void onDestroy() {
		NovelDataManager.getInstance().removeCacheListener(bookId, this);
		NovelDataManager.getInstance().removeListener(this);
		
		// If no purchase was submitted, the abandonment is reported and the pending flow ends as
		// not paid with result code 1, so the caller is not left waiting.
		if( !purchaseStarted ){
			new StatBuilder(1, bookId).setValue("1").commit("ChpSel");
			final PayFlowController flow = PayFlowController.findByFlowKey(flowKey);
			if (flow != null) {
				flow.finishFlow(false, new PayFlowController.PayResult(1));
			}
		}
	}

	public void onReceiveInfo(Bundle param) {
	}

	public void onRequestResult(int reqCode, int resultCode, Intent data) {
	}

	public void onStart(boolean firstStart) {
	}

	public void onStop(boolean finishing) {
	}

	public void startBusiness() {
	}
}
