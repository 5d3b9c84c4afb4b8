/*
 * Shows one book's chapter catalog as a scrollable list under a title bar, sorts it ascending or
 * descending, highlights the reader's current chapter and opens a reader page when a chapter is
 * tapped. The constructor runs initData (resolve the book and register listeners), initViews
 * (build the layout), initListData (load cached chapters or show loading and request the catalog),
 * then sortChapters, which re-sorts chapterList in place and pushes it to the adapter via
 * updateChapters. Data-manager callbacks (handleResponse, onChapterChanged) reload chapterList and
 * post message codes to a main-looper handler, which removes the loading view and re-sorts or
 * shows the empty view. active and deactive pair listener registration, full-screen state and an
 * orientation request; destroy drops both listeners.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.page.TitleBar;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.bookmark.api.IBookmarkPage;
import com.tencent.mtt.browser.engine.AppEngine;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.ScreenOrientationManager;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.novel.base.MTT.ChapPayInfo;
import com.tencent.mtt.external.novel.base.MTT.GetInfoDataRsp;
import com.tencent.mtt.external.novel.base.MTT.UserBookInfo;
import com.tencent.mtt.external.novel.base.engine.AdCallback;
import com.tencent.mtt.external.novel.base.engine.ChapterComparator;
import com.tencent.mtt.external.novel.base.engine.NovelDataBaseManager;
import com.tencent.mtt.external.novel.base.engine.NovelEvent;
import com.tencent.mtt.external.novel.base.engine.NovelFileUtils;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelChapterAdapter;
import com.tencent.mtt.external.novel.base.page.NovelChapterListAdapter;
import com.tencent.mtt.external.novel.base.page.NovelLoadingView;
import com.tencent.mtt.external.novel.base.page.NovelSettingPageBase;
import com.tencent.mtt.external.novel.base.page.NovelStatHelper;
import com.tencent.mtt.external.novel.base.page.NovelToolBar;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelChannelUtils;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBViewStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ChapterListPage extends NovelSettingPageBase implements IBookmarkPage, NovelDataBaseManager.ChapterListener, AdCallback, NovelChapterAdapter.OnChapterClickListener
{
  private Context context;
  EditableRecyclerView chapterListView;
  private QBLinearLayout contentLayout;
  private NovelBookInfo bookInfo;
  /**
   * The list handed to the adapter; loadChapterList replaces it with a new list and sortChapters
   * reorders it in place.
   */
  ArrayList<ChapterInfo> chapterList = new ArrayList<ChapterInfo>();
  /**
   * Current sort order, read from settings in initData (0 means ascending) and flipped by
   * title-bar button 101.
   */
  boolean ascending = true;
  private NovelLoadingView loadingView = null;
  QBRelativeLayout chapterContainer = null;
  
  private NovelChapterAdapter listAdapter;
  
  private NovelToolBar titleBar;
  
  /**
   * Taken from the "book_file_type" bundle key: 3 keeps only downloaded chapters in
   * loadChapterList, only 0 lets initListData request the catalog, and the value is forwarded to
   * the reader page.
   */
  private int fileType = 0;
  boolean pendingRefresh = false;
  /**
   * Pixel height of one row, used both to estimate the list's total height and as the row size
   * when scrolling to a chapter.
   */
  private final int itemHeight = ResourceUtils.getDimenPixelSize(DimenRes.chapter_item_height);
  
  
  private MessageHandler handler;
  
  /**
   * Runs UI work on the main looper for codes posted by the listener callbacks: 1 load failed, 2
   * re-sort and scroll to the current chapter, 3 redraw the row at arg1, 4 re-sort and scroll to
   * the top.
   */
  class MessageHandler extends Handler {
	  
	  public MessageHandler(Looper looper) {
		 super(looper);
	 }
	 
	 @Override
	 public void handleMessage(Message msg) {
		  switch(msg.what) {
		  case 1:// 一个章节也没有
			  removeLoadingView();
			  int size = chapterList.size();
			  // A failed load only shows the empty view when nothing is cached, so a list that is
			  // already on screen stays visible.
			  if (size < 1) {
				  String currentError = ResourceUtils.getString(StringRes.chapter_list_label);				   
				  showErrorView(false, ChapterListPage.this, 0, chapterContainer, currentError, "", DrawableRes.chapter_list_empty, true);			  
			  }
			  break;
		  case 2:
			  removeLoadingView();
			  sortChapters(ascending, true);
			  break;
		  case 3:
			  int chapIndex = msg.arg1;
			  chapterListView.refreshItem(chapIndex);
			  break;
		  case 4: {
			  removeLoadingView();
			  // Code 4 comes from a catalog update on a list that already had chapters; passing
			  // false makes updateChapters scroll to position 0 instead of the current chapter.
			  sortChapters(ascending, false);
			  break;
		  }
		  default :
			  break;
		  }
	 }
  }
  
  public static final int titleBarHeight = ResourceUtils.getDimenPixelSize(DimenRes.titlebar_height);
  
  /**
   * True when the page was opened from bundle ids with no NovelBookInfo bind data; it makes
   * shouldInterceptBack return true and drops the title bar's top margin in updateBundle.
   */
  private boolean newBookFlag = false;
  /**
   * Set only when active turned full screen off, so deactive restores it once.
   */
  private boolean wasFullScreen = false;
  /**
   * From "book_chapterlist_from"; 1 picks title-bar variant 1 and asks the reader page to fetch
   * novel info.
   */
  private int chapterListFrom = 0;
  
  private String fromWhere = "";

  public ChapterListPage(Context context,
		  	  FrameLayout.LayoutParams param,
		  	  PageHost host,
	          Bundle arguments,
	          Object bindData) {
		  // The handler is created before initData because initData registers listeners whose
		  // callbacks post to it, and initData must run before initViews and initListData since
		  // both read bookInfo.
		  super(context, param, host);
	    this.context = context;  
	  	handler = new MessageHandler(Looper.getMainLooper());
	  	initData(arguments, bindData);	  	
	    initViews(arguments);	    
	    initListData();
	    // Runs after initViews because sorting ends in updateChapters, which touches the list
	    // view, adapter and title bar.
	    sortChapters(ascending, true);
  }
  
  private void loadChapterList() {
	  // ArrayList.clone makes a shallow copy, so sorting chapterList in place does not reorder the
	  // manager's list, while the ChapterInfo objects stay shared.
	  ArrayList<ChapterInfo> chapters = (ArrayList<ChapterInfo>) NovelDataManager.getInstance().getChapterList(bookInfo.bookId).clone();	  
	  chapterList = chapters;
	  // For file type 3 or offline books only downloaded chapters are kept, in the manager's
	  // order; for example 10 chapters with 4 downloaded yield a list of 4.
	  if (fileType == 3 || bookInfo.isOfflineBook()) {
		  chapterList = new ArrayList<ChapterInfo>();
		  Iterator<ChapterInfo> it = chapters.iterator();
		  while (it.hasNext()) {
			  ChapterInfo info = it.next();
			  if (info.downloaded) {
				  chapterList.add(info);
			  }
		  }		  
	  }
  }
  
  /**
   * 强制刷新章节目录购买状态
   */
  private void refreshPayedStates() {
	  
	  LogUtils.t("NovelChapterListPage", "refreshPayedStates");
	  // Only books that are not external and have a positive pay-prompt or paid-chapter mark are
	  // queried; null marks count as not set. The reply arrives as event type 19 with request code
	  // 304 in handleResponse.
	  if(!bookInfo.isExternalSource()
			  && ((bookInfo.payPromptMark != null && bookInfo.payPromptMark > 0)
					  || (bookInfo.payedChapterMark != null && bookInfo.payedChapterMark > 0))){
		  NovelDataManager.getInstance().requestChapterPages(
				  bookInfo.bookId, 
				  bookInfo.serialNum, 304, bookInfo.userCpId,true);
		  LogUtils.t("NovelChapterListPage", "refreshPayedStates requestWXChapsPayedInfos "
				  + "bookId:"+bookInfo.bookId+"|serialNum:"+bookInfo.serialNum);

	  }
  }

  
  private void initViews(Bundle arguments) {
	  
	//创建头部管理栏
	contentLayout = new QBLinearLayout(context);
	contentLayout.setOrientation(LinearLayout.VERTICAL);	
	contentLayout.setBackgroundIds(QBViewStyle.BG_NORMAL, ColorRes.chapter_list_bg);
	FrameLayout.LayoutParams contentLyParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);     
	
	// The bottom margin keeps the content clear of the host's bottom bar; updateBundle recomputes
	// it when the page is reused.
	contentLyParams.bottomMargin= NovelInterfaceImpl.getInstance().sContext.barController.getBottomBarHeight(); 
    addView(contentLayout, contentLyParams);
    
    TitleBar.Params tbParams = new TitleBar.Params();
    // These ids come back to onClick: 100 goes back and 101 toggles the sort order.
    tbParams.leftButtonId = 100;
    tbParams.backIcon = DrawableRes.titlebar_back;
    tbParams.title = ResourceUtils.getString(StringRes.chapter_list_title);
    tbParams.rightText = ResourceUtils.getString(StringRes.chapter_sort_ascend);
    tbParams.rightButtonId = 101;
    tbParams.backText = ResourceUtils.getString(StringRes.chapter_list_label);
    // The "titlebar_left" bundle value replaces the default back text only when it is non-empty.
    if(arguments.containsKey("titlebar_left"))
    {
    	String title = arguments.getString("titlebar_left");
    	if(!TextUtils.isEmpty(title))
    	{
    		tbParams.backText = title;
    	}
    }
    if(chapterListFrom == 1)
    {
    	titleBar = new NovelToolBar(this, tbParams, 1, NovelInterfaceImpl.getInstance().sContext);     	
    }
    else
    {
    	titleBar = new NovelToolBar(this, tbParams, 3, NovelInterfaceImpl.getInstance().sContext);     	
    }
    	
    if(titleBar.leftButton != null) {
    	titleBar.leftButton.setFocusable(false);
    }
    boolean isNativeMode = ((NovelBaseContainer)getContainer()).isNativeMode();  	
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleBarHeight);
    // In native mode the title bar is pushed below the status bar by the status bar height.
    params.topMargin = isNativeMode ? NovelInterfaceImpl.getInstance().sContext.barController.getStatusBarHeight() : 0;
    contentLayout.addView(titleBar, params);
    
    // Weight 1 lets the chapter container take all height left under the fixed-height title bar.
    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    contentParams.weight = 1;
    chapterContainer = new QBRelativeLayout(context);
    contentLayout.addView(chapterContainer, contentParams);
     
    chapterListView = new EditableRecyclerView(context, false, false);
    chapterListView.setEditEnabled(false);

    chapterListView.setStatListener(new NovelStatHelper.ScrollStatListener("AKP17"));

    listAdapter = new NovelChapterListAdapter(context, chapterListView, bookInfo, NovelInterfaceImpl.getInstance().sContext);
    chapterListView.setAdapter(listAdapter);
    listAdapter.setStatKey("AKP18");
    listAdapter.setCurrentSerialId(getCurrentChapterIndex());
    listAdapter.setOnChapterClickListener(this);
    
    RelativeLayout.LayoutParams chapterListParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    chapterContainer.addView(chapterListView, chapterListParams);
    // 增加loading提示
    loadingView = new NovelLoadingView(context, getNovelContext());    
    // The loading view is only prepared here; resetLoadingView is what attaches it to the
    // container.
    loadingView.showLoading(0, ResourceUtils.getString(StringRes.chapter_list_loading), -1, -1, -1, NovelFileUtils.getBookFileType(bookInfo.bookId));
  }
  
  private void updateChapters(boolean scrollToCurrent) {
	  LogUtils.t("NovelChapterListPage", "updateChapters scroll:" + scrollToCurrent + ", size:" + chapterList.size());
	  // True scrolls to the reader's chapter via calculateScrollDistance; false jumps back to the
	  // first row.
	  if(scrollToCurrent) {
          calculateScrollDistance();
      } else {
          chapterListView.scrollToPosition(0);
      }
  
	  updateTitle();
	  // A paged file's current chapter is found only once the list has its page ranges.
	  listAdapter.setCurrentSerialId(getCurrentChapterIndex());
	  // The second argument is true for local or offline books.
	  listAdapter.setChapters(chapterList, NovelBookInfo.isLocalBook(bookInfo.bookId) || bookInfo.isOfflineBook());
	  listAdapter.refresh();
      // Sorting makes no visible difference with fewer than two chapters, so the sort button is
      // disabled then.
      titleBar.rightButton.setEnabled(chapterList.size() > 1);
  } 
  
  private void initListData() {
	  LogUtils.t("NovelChapterListPage", "initListData:" + chapterList.size() + "," + fileType);
	  loadChapterList();
	  final String bookId = bookInfo.bookId;
	  // 如果没有拿到目录，则显示loading提示
	  if (chapterList.size() <= 0) {
		  this.hideErrorView(chapterContainer);
		  resetLoadingView();
		  // 请求目录
		  if(fileType == 0 && !bookInfo.isExternalSource())             
          {
			  Map<String, Boolean> blockedBooks = NovelDataManager.getInstance().catalogRequestBlocked;
  			  // A book is skipped only when the blocked map holds an explicit true for it; a
  			  // missing key or false lets the request go out.
  			  if(!blockedBooks.containsKey(bookId) || !blockedBooks.get(bookId))
  			  {
  				// The request gets a fresh NovelBookInfo carrying only id, serial count, name and
  				// shelf source.
  				NovelBookInfo book = new NovelBookInfo();
  				book.bookId = bookId;
  				book.serialNum = bookInfo.serialNum;
  				book.bookName = bookInfo.bookName;
  				book.shelfCpId = bookInfo.shelfCpId;
  				NovelDataManager.getInstance().requestChapters(book, 0);
  			  }
          }
		   // Books opened from bundle ids that come from an external source also have their book
		   // data requested.
		   if (newBookFlag && bookInfo.isExternalSource()) {
			   getNovelContext().getBookRequester().requestBook(bookInfo.bookId, "", 9, 4, false, null, 1);			   
		   }
	  } else {
		  // Cached chapters are shown at once; the caller's following sortChapters call fills the
		  // adapter.
		  removeLoadingView();
		  this.hideErrorView(chapterContainer);
	  } 
	  
  }
	
  /**
   * 计算滚动到对应章节的距离
   */
  private void calculateScrollDistance(){
	  int size = chapterList.size();
	  LogUtils.t("NovelChapterListPage", "caluteCurDistance size:" + size);
	  if(size > 0) {
		  int minChapter = chapterList.get(0).serialId;
		  
		  int currentChapter = getCurrentChapterIndex();
		  // Ascending, the offset is the current serial id minus the first one, e.g. first 1 and
		  // current 25 give 24; descending it is size minus current, e.g. 100 and 25 give 75.
		  // Negative results become 0, and 0 means no scroll.
		  int offsetCount = Math.max(ascending ? currentChapter - minChapter : chapterList.size() - currentChapter, 0);
          LogUtils.t("NovelChapterListPage", "caluteCurDistance minChapter:" + minChapter + ", offsetCount:" + offsetCount);
          if(offsetCount > 0) {
              int decorHeight = ResourceUtils.getDimen(DimenRes.chapter_list_decor_height);
              final int footerHeight = ResourceUtils.getDimenPixelSize(DimenRes.titlebar_height);
              // Visible height is the screen minus the status bar and one title-bar height.
              int realHeight = DeviceUtils.getScreenHeight() - DeviceUtils.getStatusBarHeight() - footerHeight;

              // 当前列表无法全部显示时才滚动到目标章节
              if(realHeight < decorHeight + (size - 1) * itemHeight) {
                  chapterListView.scrollToItem(offsetCount, 16, itemHeight);
              }
          }

	  }
	  
  }
  
  /**
   * Returns the serial id to highlight and scroll to.
   */
  private int getCurrentChapterIndex()
  {
	  int index;
	  // For paged files the stored position is a page index; the chapter whose range pageStart
	  // inclusive to pageEnd exclusive contains it supplies the serial id, e.g. page 45 in a 40 to
	  // 60 chapter. With no match, including an empty list, the raw index is returned.
	  if(NovelFileUtils.isPagedFile(bookInfo.bookId)){
		  index = bookInfo.getCurrentSerialId();
		  for(ChapterInfo chapter : chapterList ) {
			   if(chapter.hasPages && chapter.pageStart <= index && index < chapter.pageEnd) {
				    return chapter.serialId;//真实章节号
			   }
		   }
	  }
	  else{
		  index = bookInfo.getCurrentSerialId();
		  
	  }
	  
	  return index;
  }
  
  private void updateTitle()
  {
	  String currentTitle;
	  
	  if(!NovelBookInfo.isLocalBook(bookInfo.bookId))
	  {
    	  if(bookInfo.isFinish == 0)
    	  {
    		 if(TextUtils.isEmpty(bookInfo.latestChapterTitle)) {
				 int size = chapterList.size();
				 if (size > 0) {
					 // Ascending puts the newest chapter last and descending puts it first, so
					 // either branch picks the same chapter.
					 if (ascending) {
						 currentTitle = chapterList.get(size - 1).title;
					 } else {
						 currentTitle = chapterList.get(0).title;
					 }
				 } else
				 {
					 currentTitle = bookInfo.bookName;
				 }
    		 } else
    		 {
    			 currentTitle = bookInfo.latestChapterTitle;
    		 }
    		 currentTitle = ResourceUtils.getString(StringRes.latest_chapter_prefix)	+ currentTitle;
    	  }
    	  else
    	  {
    		  currentTitle = ResourceUtils.getString(StringRes.book_serial_status);
    	  }
	  }
	  
	  // The right button's label follows the current sort order.
	  if(ascending)
	  {
		  titleBar.rightButton.setButtonText(ResourceUtils.getString(StringRes.chapter_sort_ascend));
	  }
	  else
	  {
		  titleBar.rightButton.setButtonText(ResourceUtils.getString(StringRes.chapter_sort_descend));
	  }
  }
  
  private void resetLoadingView(){
	   if(chapterContainer != null && loadingView != null) {
		   // Removing before adding keeps the view from being added twice, which Android rejects
		   // for a child that already has a parent, and places it on top of the list.
		   chapterContainer.removeView(loadingView);
		   RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		   loadingView.showLoading(0, ResourceUtils.getString(StringRes.chapter_list_loading), -1, -1, -1, NovelFileUtils.getBookFileType(bookInfo.bookId));
		   chapterContainer.addView(loadingView, params);
	   }
  }
	  
  @Override
  public boolean shouldInterceptBack() {
	   // Back is intercepted only for pages opened from bundle ids.
	   return newBookFlag;
  }
  
  @Override
  public void updateBundle(Bundle arguments, Object bindData) {
	   // Called when the host reuses this page (isReusable is true): data, listeners and catalog
	   // loading are redone before the layout is adjusted.
	   super.updateBundle(arguments, bindData);
	   initData(arguments, bindData);
	   initListData();
	   final LinearLayout.LayoutParams titlebarParams = (LinearLayout.LayoutParams)titleBar.getLayoutParams();
	   titlebarParams.height = titleBarHeight;
	   // Pages opened from bundle ids get no top margin; others sit below the status bar.
	   titlebarParams.topMargin = newBookFlag ? 0 : NovelInterfaceImpl.getInstance().sContext.barController.getStatusBarHeight(); 
	   titleBar.setLayoutParams(titlebarParams);
	   
	   FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams)contentLayout.getLayoutParams();
	   contentLayoutParams.bottomMargin= NovelInterfaceImpl.getInstance().sContext.barController.getBottomBarHeight(); 
	   updateViewLayout(contentLayout, contentLayoutParams);
	   
	   if(listAdapter != null) {
		   // The highlight is recomputed because the book may have changed, then the list is
		   // re-sorted and scrolled to the current chapter.
		   listAdapter.setCurrentSerialId(getCurrentChapterIndex());
		   sortChapters(ascending, true);
	   }
  }


	/**
	 * 处理目录、书籍信息及购买状态的回调
	 */
	@Override
	public void handleResponse(final NovelEvent event) {
		LogUtils.t("NovelChapterListPage", "callBack.rspType:" + event
           .type);
		if(event.type == 6)
		{
			// Event type 6 carries catalog results; a failure posts code 1, which shows the empty
			// view only if no chapters are cached.
			if(!event.success) {
				handler.obtainMessage(1).sendToTarget();
			} else {
					if(bookInfo.bookId.equals(event.bookId)) {
						// Whether chapters existed is read before the reload: an existing list is
						// re-sorted from the top (code 4), a first load scrolls to the current
						// chapter (code 2).
						boolean hasChapters = chapterList.size() > 0;
						loadChapterList();
						if (hasChapters) {
							handler.obtainMessage(4).sendToTarget();
						} else {
							handler.obtainMessage(2).sendToTarget();
						}
					}
			}
		} 
		else if(event.type == 12)
		{
			// Request code 314 is the one initData uses for book info and catalog refresh; with
			// chapters present the list is re-sorted and scrolled.
			if(event.requestCode == 314) {
				if(chapterList.size() > 0) {
					handler.obtainMessage(2).sendToTarget();
				}
			}
		} 
		else if(event.type == 11) {
				if(event.success && event.data != null) {
					GetInfoDataRsp rsp = (GetInfoDataRsp) event.data;
					Map<String, UserBookInfo> userMap = rsp.mapBookInfo;
					if(userMap != null && !userMap.isEmpty()) {
						Set<String> keys = userMap.keySet();			
						for (String key : keys) {
							UserBookInfo userBookInfo = userMap.get(key);
							if(userBookInfo != null)
							{	
								// Only the entry for this page's book updates the book store and
								// shelf source, after which paid states are requested again.
								if(bookInfo.bookId.equals(userBookInfo.stBookInfo.sBookId)){
									//更新导入来源
									getNovelContext().getBookStore().updateBookInfo(bookInfo, userBookInfo, event.shelfCpId, 0);
									bookInfo.shelfCpId = event.shelfCpId;
									
									refreshPayedStates();
								}
							}
						}	
					}
				}
		}
		// 已购买的目录信息
		else if (event.type == 19) {
			LogUtils.t("NovelChapterListPage", "callBack.rspType:" + "TYPE_NOVEL_WX_CHAPS_PAYED_UI");
			if(event.requestCode == 304)
			{
				LogUtils.t("NovelChapterListPage", "callBack.rspType:" + "TYPE_GET_PAYED_DIRCTORY");
				if(event.success) {
					LogUtils.t("NovelChapterListPage", "getWenXueChapsPayInfoResp");
					ArrayList<ChapPayInfo> chapPayInfos = (ArrayList<ChapPayInfo>) event.data;
					if(chapPayInfos != null) {
						
						LogUtils.t("NovelChapterListPage", "chapPayInfos != null && chapPayInfos size:" + chapPayInfos.size());
						// A set of paid chapter uuids, with duplicates collapsing; the adapter
						// receives it even when empty, and code 2 then redraws rows with the new
						// state.
						Set<String> payedUuidSet = new HashSet<String>();
						for(ChapPayInfo info : chapPayInfos) {
							
							if(info.payed) {
								LogUtils.t("NovelChapterListPage", "TYPE_GET_PAYED_DIRCTORY i uuid:" 
										+ info.uuid + " pad:" +info.payed);
								payedUuidSet.add(info.uuid);
							}
						}
						
						listAdapter.setPayedUuids(payedUuidSet);
						if (chapterList.size() > 0) {
							handler.obtainMessage(2).sendToTarget();
						}
						
					}	
				}
			}
		}
	}
	
    public void onChapterClick(ChapterInfo info) {
    	LogUtils.t("NovelChapterListPage", "novel chapter onNovelItemOnclick" + (info == null));
    	PageHost host = getContainer();
    	// Taps during a host page animation are ignored, as are null chapters.
    	if (host != null && host.isInAnimation()) {
    		return;
    	}
    	
    	if (info != null) {
    		LogUtils.t("NovelChapterListPage", "novel chapter onNovelItemOnclick");    		

    		Bundle chapterBundle = new Bundle();
    		chapterBundle.putString("book_id", bookInfo.bookId);
    		chapterBundle.putString("book_title", bookInfo.bookName);
    		chapterBundle.putInt("book_serial_id", info.serialId);
    		chapterBundle.putString("book_serial_url", info.url);
    		chapterBundle.putInt("book_serial_num", bookInfo.serialNum);
    		chapterBundle.putInt("book_import_src_cp_id", bookInfo.shelfCpId);
    		chapterBundle.putInt("book_user_cp_id", bookInfo.userCpId);    			
    		chapterBundle.putInt("book_pay_type", bookInfo.payType);
    		chapterBundle.putInt("book_copyright_cp_id", bookInfo.copyRightCpId);
    		// The "book_page_count" key carries the chapter's first page index.
    		chapterBundle.putInt("book_page_count", info.pageStart);
    		boolean getNovelInfo = chapterListFrom == 1;
    		chapterBundle.putBoolean("book_get_novel_info", getNovelInfo);
    		
    		chapterBundle.putInt("book_file_type", fileType);
            chapterBundle.putString("book_from_where", fromWhere);

    		String channel = NovelChannelUtils.getUrlChannel(ChapterListPage.this);
    		if(channel != null) {
    			chapterBundle.putString("book_url_channel",channel);
    		}
    		
    		// The reader is opened only inside a NovelContainer host, with page 21 in native mode
    		// and page 20 otherwise.
    		if(getContainer() instanceof NovelContainer) {
    			NovelBaseContainer container = (NovelBaseContainer)getContainer();
    			if(container.isNativeMode()){
    				container.openPage(21, chapterBundle, true);
    			}else{
    				container.openPage(20, chapterBundle, true); 
    			}
    		}
    	}
    }
    
    public void onChapterChanged(String bookId) {
    	// Changes for other books are ignored; for this book the list is reloaded and re-sorted
    	// with a scroll to the current chapter.
    	if(bookInfo.bookId.equals(bookId)){
    		loadChapterList();
			handler.obtainMessage(2).sendToTarget();
    	}
	}
    
    /**
     * The ascending parameter shadows the field; every caller here passes the field.
     */
    void sortChapters(boolean ascending, boolean pageToCurrent) {
        LogUtils.t("NovelChapterListPage", "sort ascend:" + ascending + ", scroll:" + pageToCurrent); 
		LogUtils.t("NovelChapterListPage", "sort begin:" + System.currentTimeMillis());
        Collections.sort(chapterList, new ChapterComparator(ascending));
        LogUtils.t("NovelChapterListPage", "sort enddd:" + System.currentTimeMillis());
        updateChapters(pageToCurrent);
		
    }
    
    
	  @Override
	  public void active() {
		  StatManager2.getInstance().userAction(837);
		  super.active();
		  // The general listener is added here and removed in deactive; the chapter listener stays
		  // until destroy.
		  NovelDataManager.getInstance().addListener(this);
		  LogUtils.t("NovelChapterListPage", "active");
		  if(listAdapter != null) {
			  NovelBookInfo shelfBook = NovelDataManager.getInstance().findShelfBookById(this.bookInfo, 2, 0);
			  // When the shelf copy reports a different current chapter than the last one seen,
			  // the book is updated, the highlight and scroll position are redone and paid states
			  // are refreshed.
			  if (shelfBook != null && shelfBook.getCurrentSerialId() != this.bookInfo.getLastSerialId()) {
		    	this.bookInfo.copyFrom(shelfBook) ;
		    	this.bookInfo.setLastSerialId(shelfBook.getCurrentSerialId());
		    	listAdapter.setCurrentSerialId(getCurrentChapterIndex());
		    	calculateScrollDistance();
		    	listAdapter.refresh();
		    	// 立即刷新各个章节的购买状态
		    	refreshPayedStates();
		      }
		  }
		  
		  	PageHost host = getContainer();
			// Only in a NovelContainer host outside native mode: full screen is left while the
			// page is shown. wasFullScreen records that, so deactive restores full screen. The
			// orientation request is paired with releaseOrientation in deactive.
			if (host instanceof NovelContainer && !((NovelBaseContainer)host).isNativeMode()) {
				if (AppEngine.getInstance().getFullScreenController().isFullScreen()) {
					wasFullScreen = true;
					AppEngine.getInstance().getFullScreenController().setFullScreen(false, false, false, false);
				}

				ScreenOrientationManager.getInstance().requestOrientation(null, 1024);
			}
	  }
	  
	@Override
	public boolean isReusable() {
		 return true;
	}
	 
	public void initData(Bundle bundle, Object bindData) {
		LogUtils.t("NovelChapterListPage", new StringBuilder("init data: bundle,").append(bundle).append(",bindData:").append(bindData == null ? "null" : bindData.hashCode()).append("{").append(bindData).append("}").toString());
		StatManager2.getInstance().userAction(836);
		NovelDataManager.getInstance().addListener(this);
		NovelDataManager.getInstance().addChapterListener(this);
		
	     // Keys missing from the bundle leave the earlier values in place, which matters when the
	     // page is reused.
	     if (bundle.containsKey("book_file_type")) {
	    	 fileType = bundle.getInt("book_file_type");
	     }
	     
	     if(bundle.containsKey("book_chapterlist_from")) {
	    	 chapterListFrom = bundle.getInt("book_chapterlist_from");
	     }
	     if(bundle.containsKey("book_from_where")){
	    	 fromWhere = bundle.getString("book_from_where");
	     }

	     ascending = NovelInterfaceImpl.getInstance().sContext.settings.getChapterSortOrder() == 0;
	     // A NovelBookInfo bind data is used as the page's book object itself, so copyFrom in
	     // active changes that same object.
	     if(bindData != null && bindData instanceof NovelBookInfo) {
	    	 bookInfo = (NovelBookInfo)bindData;	    	 
	    	 newBookFlag = false;
	    	 
	    	 // 立即刷新各个章节的购买状态
			 	refreshPayedStates();
	     } else {
	    	 // Without bind data the book is rebuilt from bundle ids; a shelf copy fills it at
	    	 // once, otherwise book info is requested with code 314 and arrives through
	    	 // handleResponse.
	    	 newBookFlag = true;
	    	 bookInfo = new NovelBookInfo();
	    	 bookInfo.bookId = bundle.getString("book_id");
	    	 bookInfo.userCpId = bundle.getInt("book_user_cp_id");
	    	 bookInfo.shelfCpId = bundle.getInt("book_import_src_cp_id");
	    	 
	    	 NovelBookInfo book = NovelDataManager.getInstance().findShelfBookById(bookInfo, 2, 0);
	    	 if (book != null) {
	    		bookInfo.copyFrom(book);
	    		refreshPayedStates();
	    		getNovelContext().getCatalogManager().refreshCatalog(bookInfo.bookId, 
	    				bookInfo.userCpId, 314);
	    	 } else {
				 //拉取指定的书籍信息
				 NovelDataManager.getInstance().requestBookInfo(bookInfo, 314);
	    	 }	    	
	    	 LogUtils.t("NovelChapterListPage", this.newBookFlag+","+this.bookInfo.isExternalSource());
	     }
	     LogUtils.t("NovelChapterListPage", "miSerialnum:" + this.bookInfo.serialNum);
	}
	  
	  @Override
	  public boolean can(int feature) {
		// Features 1 through 9 and 11 are turned off for this page; all others defer to the base
		// class.
		switch(feature) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 11:
			return false;
        default:
        	return super.can(feature);
		}
	  }
	    
	 @Override
	 public void deactive() {
		 LogUtils.t("NovelChapterListPage", "deactive");
		  StatManager2.getInstance().userAction(838);
		  NovelDataManager.getInstance().removeListener(this);
		  // Full screen is restored only if active turned it off and a main activity still exists;
		  // the orientation request made in active is released on every call.
		  if (wasFullScreen) {
				wasFullScreen = false;
				if (BrowserWindowManager.getInstance().getMainActivity() != null) {
					AppEngine.getInstance().getFullScreenController().setFullScreen(true, false,
							false, false);
				}
			}
		  ScreenOrientationManager.getInstance().releaseOrientation(null, 1024);
		  super.deactive();
	 }

	public void destroy() {
		// Drops both listeners that initData registers.
		LogUtils.t("NovelChapterListPage", "destroy this:" + this);
		NovelDataManager.getInstance().removeListener(this);
		NovelDataManager.getInstance().removeChapterListener(this);
	}
	
	@Override
	public int getPageBgColor() {
		return ResourceUtils.getColor(ColorRes.chapter_page_bg);
	}

	@Override
	public Drawable getPageBgDrawable() {
		return null;
	}

	public String getPageTag() {
		return "zone.NovelChapterListPage";
	}
	  
	protected boolean isHostNativeMode() {
		return pageHost instanceof NovelContainer
				&& ((NovelBaseContainer) pageHost).isNativeMode();
	}

	@Override
	public void onClick(View v) {
		PageHost host = getContainer();
    	// Clicks during a host page animation are ignored.
    	if (host != null && host.isInAnimation()) {
    		return;
    	}
		switch (v.getId()) {
		case 100:
		case 302:
			// H33 点击章节目录的返回键
			if (getContainer() instanceof NovelContainer) {
				NovelBaseContainer container = (NovelBaseContainer) getContainer();
				if( container.isNativeMode() )
				{
					container.back(false);
				} else
				{
					// Outside native mode, back goes through the current browser window; the H33
					// statistic is logged even when the host is not a NovelContainer.
					BrowserWindowManager.getInstance().getCurrentWindow().back(false);
				}
			}
			// 记录打点
			StatManager.getInstance().userBehaviorStatistics("H33");
			break;
		case 101: {
			// Toggling re-sorts and returns the list to the top, then stores the order in settings
			// as 0 for ascending and 1 for descending.
			ascending = !ascending;
			if (!ascending) {
				StatManager.getInstance().userBehaviorStatistics("AKP16");
			} 
			sortChapters(ascending, false);
				getNovelContext().settings.setChapterSortOrder(ascending ? 0 : 1);
				getNovelContext().settings.commit(true);
			break;
		}
		case 102: {// 小说详情页
			StatManager.getInstance().userBehaviorStatistics("AKH9");
			// The book page URL is the handler's base URL followed by the book id.
			String url = NovelInterfaceImpl.getInstance().sContext.urlHandler.getUrl(6)	+ bookInfo.bookId;
			Bundle arguments = new Bundle();
			arguments.putString("book_url", url);
			arguments.putInt("key_storepage_from_where", 2);
			((NovelBaseContainer) getContainer()).openPage(23, arguments, true);
			break;
		}
		case 301: {
			// The retry button only acts with a network connection; otherwise the error view
			// stays.
			if(Apn.isNetworkConnected())
			{
				hideErrorView(chapterContainer);
				resetLoadingView();
				NovelDataManager.getInstance().requestChapters(bookInfo, 0);
			}
			break;
		}
		default:
			break;
		}
	}
	  
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A touch is tracked only when it starts in the status-bar strip or the bottom touch band;
		// e.g. with a 60 px status bar, a down at y 30 is tracked, and a move to y 45 (15 px, over
		// 10) is intercepted.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Rect rect = new Rect();
			getWindowVisibleDisplayFrame(rect);
			if (ev.getY() < DeviceUtils.getStatusBarHeight() || ev.getY() > rect.bottom - ResourceUtils.getDimenPixelSize(DimenRes.bottom_touch_area_height)) {
				touchStartY = ev.getY();
				touchInBounds = true;
			} else {
				touchStartY = Integer.MAX_VALUE;
				touchInBounds = false;
			}
		}
		// Up and cancel clear tracking so the next gesture starts fresh.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			touchStartY = Integer.MAX_VALUE;
			touchInBounds = false;
		}
		if (touchInBounds && ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - touchStartY) > 10.0F) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	  
  /**
   * Integer.MAX_VALUE marks that no tracked touch is in progress.
   */
  private float touchStartY = Integer.MAX_VALUE;
  private boolean touchInBounds = false;
	
	/**
	 * Paging is not handled by this page, so both methods report false.
	 */
	public boolean pageUp(boolean triggerEvent) {
		return false;
	}
	public boolean pageDown(boolean triggerEvent) {
		return false;
	}
		
    void removeLoadingView(){
	    // The null checks allow handler messages to run safely before views exist.
	    if(chapterContainer != null && loadingView != null) {
		    chapterContainer.removeView(loadingView);
	    }
    }
	  
  @Override
  public void switchSkin() {
	  // The loading view is created in initViews, so it exists whenever a skin switch reaches the
	  // page.
	  super.switchSkin();
	  loadingView.switchSkin();
  }
}
