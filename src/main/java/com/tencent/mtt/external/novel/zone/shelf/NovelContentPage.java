/*
 * Drives the reading page for one novel: it gets chapter content from the cache, a TXT parser or
 * NovelDataManager, writes it into Bundles and hands them to the reader through doAction calls.
 * Worker threads, data events, pay flow, login, plugin and offline-download callbacks all post
 * Messages to mHandler, which runs on the main looper, and handleMessage routes them to opening
 * chapters, error views, cache verification and download dialogs. The state they share is
 * mBookInfo (current and read serial ids, serialNum), the single mVerifyTask, mContentCheckMap,
 * mFailedChapters and mPendingChapterId. mHandler is created in initHandlerAndListeners, so every
 * posting path depends on that hook having run, and destroy unregisters the listeners and drops
 * messages 20, 19 and 23.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.observer.TaskObserverAdapter;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.ui.QBToast;
import com.tencent.mtt.base.ui.dialog.QBDialog;
import com.tencent.mtt.base.ui.dialog.QBDialogBuilder;
import com.tencent.mtt.base.utils.StorageUtils;
import com.tencent.mtt.browser.engine.AppEngine;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.StatActionBuilder;
import com.tencent.mtt.browser.setting.manager.SettingManager;
import com.tencent.mtt.external.novel.base.MTT.BookSerialContent;
import com.tencent.mtt.external.novel.base.MTT.GetInfoDataRsp;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataRsp;
import com.tencent.mtt.external.novel.base.MTT.NovelSysConfig;
import com.tencent.mtt.external.novel.base.MTT.OptContentRsp;
import com.tencent.mtt.external.novel.base.MTT.QuanPostInfo;
import com.tencent.mtt.external.novel.base.MTT.UserBookInfo;
import com.tencent.mtt.external.novel.base.MTT.getBookQuanPostInfoRsp;
import com.tencent.mtt.external.novel.base.engine.DataCallback;
import com.tencent.mtt.external.novel.base.engine.NovelAdManager;
import com.tencent.mtt.external.novel.base.engine.NovelEvent;
import com.tencent.mtt.external.novel.base.engine.NovelEventListener;
import com.tencent.mtt.external.novel.base.engine.NovelEventUtils;
import com.tencent.mtt.external.novel.base.engine.NovelReaderPool;
import com.tencent.mtt.external.novel.base.engine.SubscribeManager;
import com.tencent.mtt.external.novel.base.engine.TxtBookParser;
import com.tencent.mtt.external.novel.base.engine.offline.OfflineDownloadHandler;
import com.tencent.mtt.external.novel.base.engine.offline.OfflineDownloader;
import com.tencent.mtt.external.novel.base.engine.verify.CacheVerifyTask;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.BookPurchaseRecord;
import com.tencent.mtt.external.novel.base.model.ChapterContentInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.SubscribeItem;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelLoadingView;
import com.tencent.mtt.external.novel.base.report.DebugFormat;
import com.tencent.mtt.external.novel.base.report.NovelErrorReporter;
import com.tencent.mtt.external.novel.base.report.QualityReport;
import com.tencent.mtt.external.novel.base.report.StatReporter;
import com.tencent.mtt.external.novel.base.shelfbanner.ShelfBannerManager;
import com.tencent.mtt.external.novel.base.util.NovelPluginManager;
import com.tencent.mtt.external.novel.base.util.NovelUtils;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;
import com.tencent.mtt.external.novel.zone.engine.NovelOfflineManager;
import com.tencent.mtt.external.novel.zone.engine.PayFlowController;
import com.tencent.mtt.external.novel.zone.engine.ZoneEngine;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.zone.stat.StatBuilder;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.res.IntegerRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.resource.SkinChangeable;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * One object takes the role of login, offline-download, TXT-parser, novel-event, subscribe,
 * plugin, reader-callback and pay-flow listener, so all of these callbacks land on the same fields
 * and usually go through mHandler. The lint suppression covers the HashMap fields keyed by
 * Integer.
 */
@SuppressLint("UseSparseArrays")
public class NovelContentPage extends NovelContentListener implements Handler.Callback, AccountManager.LoginListener,
		OfflineDownloader.Listener, TxtBookParser.Listener, NovelEventListener, SubscribeManager.Listener,
		NovelPluginManager.Listener, NovelContentListener.Callback, PayFlowController.PayFlowListener {

	/**
	 * Maps a serial id to the result of its last revise request: false when requestContentRevise
	 * returned 0 and true otherwise. checkReviseContent skips ids mapped to true, and a type-6
	 * chapter event checks again every id mapped to false.
	 */
	Map<Integer, Boolean> mContentCheckMap = new HashMap<Integer, Boolean>();
	/**
	 * Holds serial ids of chapters just paid for, because onPaid adds the current serial. A
	 * successful type-2 response for that serial removes the entry, while message 2 uses its
	 * presence to pick the paid-chapter-failed error text.
	 */
	Map<Integer, Boolean> mFailedChapters = new HashMap<Integer, Boolean>();
	/**
	 * Set to SystemClock.elapsedRealtime() in deactive and cleared to 0 in active.
	 */
	long mPageLeaveTime = 0l;
	/**
	 * Main-looper handler whose callback is this page, so work posted from worker threads and data
	 * callbacks runs in handleMessage on the UI thread.
	 */
	Handler mHandler = null;
	/**
	 * Created lazily by handleNovelPiling or onOfflineLoaingViewState and shown through
	 * setCustomView; both paths reuse the same instance once it exists.
	 */
	NovelLoadingView mLoadingView = null;
	/**
	 * Lets active() run its body once until deactive clears it; messages 16 and 17 read it to
	 * decide whether a verification result may still show UI.
	 */
	boolean mPageActive = false;
	/**
	 * Set when a TXT book must be parsed before its chapter can open; onChaptersDivided opens the
	 * chapter and clears the flag once content is available.
	 */
	boolean mNeedOpenChapter = false;
	/**
	 * The last dialog built by showPilingDialog; while it is showing, a new request is reported
	 * with code 7 and dropped.
	 */
	QBDialog mDownloadDialog = null;
	private boolean mInitialized = false;
	/**
	 * At most one cache verification is tracked: each start cancels the previous task first, and
	 * messages 16 and 17, back and destroy clear the field.
	 */
	Task mVerifyTask = null;
	/**
	 * Stays true until callback action 12 for a payMode-0 book schedules message 23, which
	 * requests subscribe items; updatePageData sets it back to true.
	 */
	boolean mFirstContentShown = true;
	/**
	 * Menu entries from the subscribe manager; starting as an empty array lets the loops over it
	 * run zero times before any items arrive.
	 */
	SubscribeItem[] mSubscribeItems = new SubscribeItem[0];
	/**
	 * Serial id whose content was missing when showLoadingDialog ran, so a later type-2 success
	 * for that id still opens even if the current serial has moved; -1 means none.
	 */
	private int mPendingChapterId = -1;
	/**
	 * Time of the last accepted purchase click, used by onPurchaseClick to ignore a second click
	 * within one second.
	 */
	long mLastPurchaseClickTime = 0;

	public NovelContentPage(Context context, FrameLayout.LayoutParams params, PageHost pageHost, Bundle bundle) {
		super(context, params, pageHost, bundle);
		// Performance logs print the gap since the shared NovelProxyActivity.time stamp and then
		// reset it, so each log shows the time since the previous one; the same pair repeats
		// throughout the class.
		LogUtils.t("NovelContentPagenovel_performance", "contentonCreate:" + (System.currentTimeMillis() - NovelProxyActivity.time));
		NovelProxyActivity.time = System.currentTimeMillis();
		initPage(bundle);
	}

	/**
	 * 填充广告数据到bundle中
	 */
	private void fillAdBundle(Bundle putBundle, int serialId) {
		// Writes ad fields for one chapter into the bundle only when the ad manager's policy has
		// an ad and ad data exist. The stat gets the show detail with no commit when an ad is
		// written, commits code 18 when data are missing and code 11 when the policy has no ad,
		// and does nothing when there is no policy. The type-34 handler tells the cases apart by
		// checking for the ShowAD key.
		StatManager2.getInstance().record(878);
		StatBuilder stat = new StatBuilder(8, mBookInfo.bookId + "-" + serialId);
		// Local books get no per-book stat tags.
		if (!NovelBookInfo.isLocalBook(mBookInfo.bookId)) {
			stat.forBook(mBookInfo.bookId, serialId, mBookInfo.copyRightCpId);
		}
		NovelAdManager.Policy policy = getNovelContext().getAdManager().getAdPolicy(serialId, mBookInfo.bookId);
		if (policy != null && policy.hasAd(serialId)) {
			Object[] ads = policy.getAdData(serialId);
			if (ads != null) {
				// The casts assume the ad array layout: index 0 expose URL, 1 content text, 2
				// click URL, 3 Boolean download flag, 4 name.
				String exposeUrl = (String) ads[0];
				String adUrl = (String) ads[2];
				putBundle.putBoolean("ShowAD", true);
				putBundle.putString("ADExposeUrl", exposeUrl);
				putBundle.putString("ADContent", (String) ads[1]);
				putBundle.putString("ADURL", adUrl);
				putBundle.putBoolean("ADDownload", (Boolean) ads[3]);
				putBundle.putString("ADName", (String) ads[4]);
				LogUtils.t("NovelContentPage", "putAdsToBundle:" + exposeUrl + ", ADContent:" + putBundle.getString("ADContent")
						+ ", ADURL:" + adUrl + ", ADDownload:" + putBundle.getBoolean("ADDownload"));
				stat.put("error_detail", "15", "show").put("serial_name", adUrl);
			} else {
				stat.setErrorCode("18").commit("0");
			}
		} else if (policy != null) {
			stat.setErrorCode("11").commit("0");
		}
	}

	/**
	 * 异步校验缓存文件
	 */
	private void verifyCacheFileAsync(final Integer delay) {
		// 先校验缓存
		final boolean checkCache = mBookFileType == 0 && !mBookInfo.isLocal();
		// Runs only for online, non-local books (file type 0), and at most once until
		// mNeedVerifyCache is set again. The flag is cleared before the thread starts, so a second
		// call made meanwhile starts no second thread.
		if (checkCache && mNeedVerifyCache) {
			mNeedVerifyCache = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (checkCache) {
						BookCacheInfo cacheInfo = NovelOfflineManager.getInstance().getCacheInfo(mBookInfo.bookId);
						LogUtils.t("NovelContentPage", "checkCacheFile:" + cacheInfo);
						if (cacheInfo != null) {
							// Index 0 records whether the book file exists; indexes 1 and 2 hold
							// ZoneEngine.hasCache for levels 3 and 1 and are checked only when
							// index 0 is true, otherwise they stay false so the result counts as
							// failed.
							final Boolean exist[] = { false, false, false };
							exist[0] = NovelInterfaceImpl.getInstance().sContext.bookFileManager.exists(mBookInfo.bookId);
							if (exist[0]) {
								exist[1] = ZoneEngine.getInstance().hasCache(mBookInfo.bookId, 3);
								exist[2] = ZoneEngine.getInstance().hasCache(mBookInfo.bookId, 1);
							}
							// The result goes back to the main thread as message 21 with the delay
							// in arg1, or 150 when delay is null. No message is sent when the book
							// has no offline cache record, so nothing is verified in that case.
							Message msg = Message.obtain();
							msg.what = 21;
							msg.obj = exist;
							msg.arg1 = delay == null ? 150 : delay;
							mHandler.sendMessage(msg);
						}
					}
				}
			}, "checkCacheFile").start();
		}
	}

	/**
	 * For each serial in startId..endId that is not already marked true, fetches the shelf copy's
	 * chapter content asynchronously and requests a revision when checkTimeValidate says the
	 * content is stale or checkCacheInfo rejects it. Nothing happens when the book is not on the
	 * shelf or the network is down.
	 */
	private void checkReviseContent(final String bookId, int startId, int endId) {
		LogUtils.t("NovelContentPage", "checkReviseContent bookId:" + bookId + ", startSerId:" + startId + ", endSerId:" + endId);
		final NovelBookInfo shelfInfo = NovelDataManager.getInstance().findShelfBookById(bookId, 2, mBookInfo.bookType);
		if (shelfInfo != null) {
			LogUtils.t("NovelContentPage", "checkReviseContent shelfInfo:" + shelfInfo);
			if (Apn.isNetworkConnected()) {
				LogUtils.t("NovelContentPage", "checkReviseContent step 2.1:" + mContentCheckMap);
				final BookCacheInfo offlineInfo = getNovelContext().getOfflineManager().getCacheInfo(bookId);
				// A book counts as free only because an offline cache record exists for it; that
				// decides the Wi-Fi condition in the callback.
				final boolean isFreeBook = offlineInfo != null;
				for (int serialId = startId; serialId <= endId; serialId++) {
					// Example: for a range of 5..5, a map of {5:true} skips serial 5, while
					// {5:false} or a missing key starts a fresh check.
					if (this.mContentCheckMap == null || !mContentCheckMap.containsKey(serialId)
							|| !mContentCheckMap.get(serialId)) {
						final int chapterId = serialId;
						NovelDataManager.getInstance().getChapterContent(serialId, shelfInfo, false, 0, "",
								110, 0, false, false, false, new DataCallback() {
									@Override
									public void onCallback(Object result) {
										ChapterContentInfo info = (ChapterContentInfo) result;
										LogUtils.t("NovelContentPage", "callback info :" + info);
										// Books with an offline record are checked only on Wi-Fi;
										// others are checked on any connection.
										if (info != null && (!isFreeBook || Apn.isWifiMode())) {
											if (checkTimeValidate(chapterId, info, shelfInfo) || !checkCacheInfo(info)) {
												LogUtils.t("NovelContentPage", "step 4:");
												int ret = NovelDataManager.getInstance().requestContentRevise(bookId,
														shelfInfo.bookType, shelfInfo.payAuto, chapterId, 1,
														shelfInfo.serialNum, 2, "", 110, 0,
														info.contentVersion, info.updateTime, false, isFreeBook, null);
												// A 0 return stores false, which a later type-6
												// chapter event uses to check the serial again; any
												// other return stores true and stops further checks.
												if (ret == 0) {
													mContentCheckMap.put(chapterId, false);
												} else {
													mContentCheckMap.put(chapterId, true);
												}
											}
										}
									}
								});
					}
				}
			}
		}
	}

	/**
	 * Runs when the pile dialog's confirm button is pressed and starts the download itself. With
	 * no network it toasts, reports code 3, commits stat code 2 and returns, leaving the dialog
	 * open. Otherwise it ends by hiding the bottom bar and dismissing mDownloadDialog.
	 */
	private void showOfflineDownloadDialog(final List<Integer> lostChapters, final String preTip,
			final NovelErrorReporter reporter, final BookCacheInfo cacheInfo,
			final OfflineDownloadHandler engineCallback) {
		QualityReport stat = new StatBuilder(7, mBookInfo.bookId).forBook(mBookInfo.bookId, 0, mBookInfo.copyRightCpId);
		if (!Apn.isNetworkConnected()) {
			QBToast.show(StringRes.NETWORK_UNAVAILABLE, 0);
			reporter.setCode(3).setReason("showDownloadBook").report("fail");
			stat.setErrorCode("2").commit("0");
			return;
		}

		NovelBookInfo curInfo = NovelDataManager.getInstance().findShelfBookById(mBookInfo, 0, 0);
		LogUtils.t("NovelContentPage", "BHV_OFFLINE_DIALOG");
		stat.getSink().log(11, new Object[] { "ncp", mBookInfo.copyRightCpId, curInfo == null ? "nul" : "notnul",
				mBookInfo.serialNum, cacheInfo != null ? cacheInfo.state : -1, cacheInfo != null ? cacheInfo.curSerialId : 0,
				DebugFormat.describeRanges(lostChapters, true), TextUtils.isEmpty(preTip),
				curInfo == null ? -1 : curInfo.getReadSerialId() });
		// A book missing from the shelf is added first, with readWords set to the current reader
		// position so that position is kept.
		if (curInfo == null) {
			mBookInfo.readWords = getCurrentReadPosition();
			NovelDataManager.getInstance().addToShelf(mBookInfo, 311);
		}

		// The bars and the menu progress are updated only when engineCallback reports that the
		// download started.
		if (engineCallback.startDownload(mBookInfo)) {
			if (!mBarsShowing) {
				setBarsVisible(true, true, 0, true);
			}
			if (mMenuPanel != null) {
				int percent = 0;
				BookCacheInfo offlineInfo = NovelOfflineManager.getInstance().getCacheInfo(mBookInfo.bookId);
				// Progress comes from the offline record's getProgress(serialNum) and stays 0 when
				// there is no record.
				if (offlineInfo != null)
					percent = offlineInfo.getProgress(mBookInfo.serialNum);
				mMenuPanel.setDownloadState(percent);
			}
		}
		setCustomView(mBottomBar, false, (byte) 0);
		StatManager.getInstance().userBehaviorStatistics("AKP19");
		if (mDownloadDialog != null) {
			mDownloadDialog.dismiss();
		}
	}

	/**
	 * 检验缓存结果处理
	 */
	private void onCacheCheckResult(Boolean[] exist, Integer delay) {
		// Success requires every flag from message 21 to be true; for example {true, false, false}
		// fails. On failure nothing happens while a download runs or the cache state is 1;
		// otherwise any previous task is reported and cancelled and a new verification starts,
		// with its result as message 17 and a delay of 150 ms when none or a non-positive one was
		// given.
		boolean success = true;
		for (boolean e : exist) {
			success = success && e;
		}
		if (!success) {
			mNeedVerifyCache = false;
			BookCacheInfo cacheInfo = NovelOfflineManager.getInstance().getCacheInfo(mBookInfo.bookId);
			if ((cacheInfo != null && cacheInfo.state == 1) || NovelDataManager.getInstance().isDownloading(mBookInfo.bookId)) {
				LogUtils.t("NovelContentPage", "verifyCacheFile:" + cacheInfo);
			} else {
				LogUtils.t("NovelContentPage", "(NOTIFY_CANDISPLAY) exist=" + Arrays.deepToString(exist));
				if (mVerifyTask != null) {
					// 上次的任务报告为内容页面校验错误
					new NovelErrorReporter(mBookInfo).setCode(1).setReason("candisp").report("fail");
					mVerifyTask.cancel();
				}
				new NovelErrorReporter(mBookInfo).putExtra("con_rg", mBookInfo.copyRightCpId, false);
				mVerifyTask = NovelDataManager.getInstance().verifyCacheForDownload(mBookInfo,
						mHandler.obtainMessage(17),
						delay != null && delay > 0 ? delay : 150);
			}
		}
	}

	/**
	 * Returns false only when book info, content or reader is missing. A refused open still
	 * returns true. contentInfo.content must not be null, and isBuyEvent must not be null because it
	 * is unboxed.
	 */
	private boolean openContentByReader(ChapterContentInfo contentInfo, int serialId, boolean isBuy, boolean userPay, Boolean isBuyEvent) {
		LogUtils.t("NovelContentPage", "openConentByReader:" + contentInfo + "," + serialId + "," + isBuy + "," + userPay);

		if (mBookInfo == null || contentInfo == null || mReader == null) {
			return false;
		}
		String content = contentInfo.content;
		LogUtils.t("NovelContentPage", "openConentByReader:" + content.substring(0, 10 < content.length() ? 10 : content.length()));
		// Start position: an explicit mStartPosition wins. Otherwise, when userPay is true and the
		// shelf copy's read serial equals the current one, its readWords is used, and in every
		// other case 0. Example: shelf read serial 12 with readWords 340, page read serial 12,
		// gives start 340.
		int startPos = 0;
		if (mHasStartPosition) {
			startPos = mStartPosition;
		} else {
			if (userPay) {
				NovelBookInfo shelfInfo = NovelDataManager.getInstance().findShelfBookById(contentInfo.bookId, 2, mBookInfo.bookType);
				LogUtils.t("NovelContentPage", "openContentByReader: mBookInfo=" + mBookInfo + ", shelfInfo=" + shelfInfo);
				if (shelfInfo != null && shelfInfo.getReadSerialId() == mBookInfo.getReadSerialId()) {
					startPos = shelfInfo.readWords;
				}
			}
		}

		LogUtils.t("NovelContentPagenovel_performance", "GOTOPOSITION start:" + (System.currentTimeMillis() - NovelProxyActivity.time));
		NovelProxyActivity.time = System.currentTimeMillis();
		Bundle data = new Bundle();
		data.putInt("Position", startPos);
		// The same bundle that carries Position here later receives the chapter data from
		// sendDataToBundle and is passed with action 19, so the position travels with the open.
		mReader.doAction(7, data, null);
		LogUtils.t("NovelContentPagenovel_performance", "GOTOPOSITION end:" + (System.currentTimeMillis() - NovelProxyActivity.time));
		NovelProxyActivity.time = System.currentTimeMillis();
		boolean open = true;
		// Unboxes isBuyEvent; only buy events ask NovelReaderPool whether the chapter may open,
		// and otherwise open stays true.
		if (isBuyEvent) {
			open = NovelReaderPool.getInstance().canOpenChapter(mBookInfo.bookId, mBookInfo.getCurrentSerialId(), mReadMode,
					content.length(), startPos, AccountManager.getInstance().getUserId(),
					SettingManager.getInstance().getSkinMode());
		}
		LogUtils.t("NovelContentPagenovel_performance", open + "," + (System.currentTimeMillis() - NovelProxyActivity.time));
		NovelProxyActivity.time = System.currentTimeMillis();
		if (open) {
			// If the reader is not ready yet, the content and bundle are posted as message 20
			// after 10 ms; that handler sends them without checking mReaderReady again.
			if (mReaderReady) {
				LogUtils.t("NovelContentPagenovel_performance", "sendDataToBundle start:" + (System.currentTimeMillis() - NovelProxyActivity.time));
				NovelProxyActivity.time = System.currentTimeMillis();
				sendDataToBundle(contentInfo, mBookInfo.bookId, mBookInfo.getCurrentSerialId(), mBookInfo.serialNum, data, isBuyEvent);
				LogUtils.t("NovelContentPagenovel_performance", "sendDataToBundle end:" + (System.currentTimeMillis() - NovelProxyActivity.time));
				NovelProxyActivity.time = System.currentTimeMillis();
				LogUtils.t("NovelContentPagenovel_performance", "OPENCHAPTER start:" + (System.currentTimeMillis() - NovelProxyActivity.time));
				mReader.doAction(19, data, null);
				LogUtils.t("NovelContentPagenovel_performance", "OPENCHAPTER end:" + (System.currentTimeMillis() - NovelProxyActivity.time));
				NovelProxyActivity.time = System.currentTimeMillis();
			} else {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(20, new Object[] { contentInfo, data }),
						10);
			}
		} else {
			// A refused open sends action 50 and the method still returns true.
			mReader.doAction(50, null, null);
		}
		// These steps run whether the chapter was opened or refused.
		NovelDataManager.getInstance().onChapterContentShown(mBookInfo.bookId, serialId, contentInfo, mBookInfo);
		NovelReaderPool.getInstance().onChapterOpened(mBookInfo.bookId, serialId, mReadMode, content.length(), startPos,
				AccountManager.getInstance().getUserId(), SettingManager.getInstance().getSkinMode());
		if (mBarsShowing) {
			mToolBar.updateBookInfo(mBookInfo.copyRightCpId, mBookInfo.bookId, mBookInfo.bookName, mBookInfo.getCurrentSerialId());
		}
		// Resetting mPositionMode to 0 stops the next open from treating itself as a purchase,
		// since callers pass mPositionMode == 1 as userPay.
		mOpenPending = false;
		mPositionMode = 0;

		// Listeners receive action 19 with the bundle even when the open was refused.
		for (NovelContentListener.Listener listener : mListeners.values()) {
			listener.onReaderAction(19, data, null);
		}

		// An offline-read stat is sent when the offline cache state is 1 or 3, or for a TXT book.
		BookCacheInfo cacheInfo = getNovelContext().getOfflineManager().getCacheInfo(mBookInfo.bookId);
		if (cacheInfo != null && (cacheInfo.state == 1 || cacheInfo.state == 3)) {
			NovelInterfaceImpl.getInstance().sContext.statHelper.statOfflineRead(mStatFrom, "content",
					"OFFLINEREAD", mBookInfo.bookId);
			StatManager.getInstance().statUrl("qb://ext/novel");
		} else if (this.mIsTxtBook) {
			NovelInterfaceImpl.getInstance().sContext.statHelper.statOfflineRead(mStatFrom, "content_txt",
					"OFFLINEREAD", mBookInfo.bookName);
			StatManager.getInstance().statUrl("qb://ext/novel");
		}
		return true;
	}

	/**
	 * Sets ShowFinishTips to true only when the chapter's uuid equals the book's lastChapterUuid
	 * and a system config exists whose iHideFinishTips is not 1; a missing config leaves it false.
	 */
	private void putFinishTipsToBundle(Bundle bundle, int serialId) {
		StatManager2.getInstance().record(879);
		boolean showFinishTips = false;
		LogUtils.t("NovelContentPage", "putFinishTipsToBundle:" + serialId + ",mBookInfo:" + mBookInfo);
		String bookId = mBookInfo.bookId;
		ChapterInfo info = NovelDataManager.getInstance().getChapterInfo(bookId, serialId);
		LogUtils.t("NovelContentPage", "putFinishTipsToBundle: chapterInfo:" + info);
		if (info.chapterUuid == mBookInfo.lastChapterUuid) {
			LogUtils.t("NovelContentPage", "putFinishTipsToBundle: chapterInfo name:" + info.chapterName + "|uuid:" + info.chapterUuid);
			NovelSysConfig config = NovelInterfaceImpl.getInstance().sContext.getSysConfig();
			if (config != null) {
				if (config.iHideFinishTips != 1) {
					showFinishTips = true;
				}
			}
		}
		LogUtils.t("NovelContentPage", "putFinishTipsToBundle showFinishTips:" + showFinishTips);
		bundle.putBoolean("ShowFinishTips", showFinishTips);

	}

	@Override
	protected void onToolBarReady() {
		// refreshDownloadButton does nothing while mToolBar is null, so the badge is set again
		// once the toolbar exists.
		refreshDownloadButton();
	}

	@Override
	public void onPageShown() {
		// Verification is tried on every show; mNeedVerifyCache in verifyCacheFileAsync keeps it
		// from repeating.
		super.onPageShown();

		// 校验缓存
		verifyCacheFileAsync(null);
	}

	@Override
	protected int getPageType() {
		return 1;
	}

	@Override
	protected void initHandlerAndListeners() {
		// Binding the handler to the main looper moves messages from worker threads and data
		// callbacks onto the UI thread; the three listeners added here are removed in destroy.
		this.mHandler = new Handler(Looper.getMainLooper(), this);

		NovelDataManager.getInstance().addListener((NovelEventListener) this);
		getNovelContext().getPluginManager().addListener(this);
		AccountManager.getInstance().addLoginListener(this);
	}

	@Override
	protected void initChapterData() {
		// The chapter list is requested only for online, non-local books; its results come back as
		// type-6 and type-7 events.
		if (mBookFileType == 0 && !mBookInfo.isLocal()) {
			LogUtils.t("NovelContentPage", "initChapterData()");
			NovelDataManager.getInstance().requestChapters(mBookInfo, 0);
		}
	}

	@Override
	protected void initReaderAndNovelData() {
		// With no reader yet, a worker thread parses a TXT file of type 1, loads the reader dex,
		// gets the chapter content and posts message 4, which calls afterReaderLoad. With a reader
		// already present, the content is fetched on the calling thread and message 5 opens the
		// chapter directly.
		LogUtils.t("NovelContentPage", "initReaderAndNovelData myReader:" + mReader);
		final StatBuilder stat = new StatBuilder(4, mBookInfo.bookId + "-" + mBookInfo.getCurrentSerialId());
		if (!this.mIsTxtBook) {
			stat.forBook(mBookInfo.bookId, mBookInfo.getCurrentSerialId(), mBookInfo.copyRightCpId).put("req_src", mRequestFrom);
		}

		if (mReader == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					LogUtils.t("NovelContentPage", "initReaderAndNovelData 1:");

					boolean readerReady;
					if (mIsTxtBook && mBookFileType == 1) {
						readerReady = getNovelContext().getTxtBookParser().parse(mBookInfo, NovelContentPage.this);
						if (!readerReady) {
							// A parse failure sends message 13 with the error string id in arg1;
							// the thread still continues to load the reader.
							mHandler.obtainMessage(13, StringRes.READER_LOAD_FAILED, 0).sendToTarget();
						}
					} else {
						readerReady = true;
					}
					LogUtils.t("NovelContentPagenovel_performance", "loadDexbefore:" + readerReady + ","
							+ System.currentTimeMillis());
					long start = System.currentTimeMillis();
					// A dex load failure is only logged; if mReader is still null afterwards, the
					// stat is committed with fail code 100 and no message is posted.
					try {
						loadReaderDex();
					} catch (Exception e) {
						LogUtils.t("NovelContentPage", "initReaderAndNovelData e:" + StatManager2.getStackTraceString(e));
					}
					LogUtils.t("NovelContentPagenovel_performance", "loadDexafter:" + (System.currentTimeMillis() - start));

					long contentStart = System.currentTimeMillis();
					ChapterContentInfo contentInfo = NovelDataManager.getInstance().getCachedContent(
							mBookInfo.bookId, mBookInfo.getCurrentSerialId());
					// Cached content for a different serial is discarded so the wrong chapter is
					// never opened.
					if (contentInfo != null && contentInfo.serialId != mBookInfo.getCurrentSerialId()) {
						contentInfo = null;
					}
					// Content is fetched from NovelDataManager only when nothing usable was cached
					// and the TXT parse, if any, succeeded.
					if (contentInfo == null && readerReady) {
						contentInfo = NovelDataManager.getInstance().getChapterContent(mBookInfo.getCurrentSerialId(), mBookInfo,
								true, 0, "", 100, 0, false, false, true, null);
						// For a TXT file (type 1), missing content shows the load-failed error
						// text through message 13.
						if (contentInfo == null && mBookFileType == 1) {
							mHandler.obtainMessage(13, StringRes.READER_LOAD_FAILED, 0).sendToTarget();
						}
						LogUtils.t("NovelContentPage", "initReaderAndNovelData() getcontent" + (contentInfo != null ? "!" : "=")
								+ "=null");
					}
					LogUtils.t("NovelContentPagenovel_performance", "getContent:"
							+ (System.currentTimeMillis() - contentStart));

					contentStart = System.currentTimeMillis();
					if (mReader != null) {
						Message msg = new Message();
						msg.what = 4;
						// The second element, true, reaches afterReaderLoad as isBuyEvent, so
						// openContentByReader consults canOpenChapter on this path.
						msg.obj = new Object[] { contentInfo, true };
						msg.arg1 = mPositionMode;
						msg.arg2 = mBookInfo.getCurrentSerialId();
						mHandler.sendMessage(msg);
					} else {
						stat.setFailCode("100").commit("0");
					}
				}
			}, "initReaderAndNovelData").start();
		} else {
			LogUtils.t("NovelContentPage", "initReaderAndNovelData 1.1:");
			ChapterContentInfo contentInfo = NovelDataManager.getInstance().getCachedContent(
					mBookInfo.bookId, mBookInfo.getCurrentSerialId());
			if (contentInfo != null && contentInfo.serialId != mBookInfo.getCurrentSerialId()) {
				contentInfo = null;
			}

			// For file types 0 and 1 the result of getChapterContent replaces the cached lookup,
			// even when the cached lookup was non-null.
			if (mBookFileType == 0 || mBookFileType == 1) {
				contentInfo = NovelDataManager.getInstance().getChapterContent(mBookInfo.getCurrentSerialId(), mBookInfo, true,
						0, "", 100, 0, false, false, true, null);
			}
			LogUtils.t("NovelContentPage", "initReaderAndNovelData 1.2: " + contentInfo);
			Message msg = new Message();
			msg.what = 5;
			msg.obj = new Object[] { contentInfo, true };
			msg.arg1 = mPositionMode;
			msg.arg2 = mBookInfo.getCurrentSerialId();
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected boolean isListPage() {
		return false;
	}

	public void onChapterChanged(float chapterId, int progress, int chapterCnt) {
		LogUtils.t("NovelContentPage", "curChapter:" + chapterId + ", action:" + progress + ", type:" + chapterCnt);
		// Acts only when chapterCnt is 0 and progress is 1 or 3. A different chapter replaces the
		// current serial (the float is truncated by the cast) and message 3 is posted after 10 ms;
		// removing the pending one first merges rapid changes into a single reload.
		if (chapterCnt == 0) {
			if (progress == 1 || progress == 3) {
				StatManager2.getInstance().record(811);
				if (mBookInfo.getCurrentSerialId() != chapterId) {
					mBookInfo.setCurrentSerialId((int) chapterId);
					mHandler.removeMessages(3);
					mHandler.sendEmptyMessageDelayed(3, 10);
				}
			}
		}
	}

	public void saveNovelBundle(int serialId, Bundle data) {
		// Before storing, cached bundles are pruned to the read serial plus or minus one, clamped
		// to 1..serialNum. Example: read serial 10 of 50 keeps 9..11; the new serialId is then
		// added even if it lies outside that window. The pruning is skipped while the map is
		// empty.
		int curSerialId = mBookInfo.getReadSerialId();
		LogUtils.t("NovelContentPage", "saveNovelBundle readSerialId:" + curSerialId);
		int startSerId = Math.max(1, curSerialId - 1);
		int endSerId = Math.min(mBookInfo.serialNum, curSerialId + 1);
		if (mChapterBundles.size() > 0) {
			Map<Integer, Bundle> bookBundle = new HashMap<Integer, Bundle>();
			int index = startSerId;
			while (index <= endSerId) {
				if (mChapterBundles.containsKey(index)) {
					Bundle innerData = mChapterBundles.get(index);
					if (innerData != null) {
						bookBundle.put(index, innerData);
					}
				}
				index++;
			}
			mChapterBundles = bookBundle;
		}
		mChapterBundles.put(serialId, data);
	}

	public void handlePluginEvent(int evtType, QBPluginItemInfo pluginItem, Object callBack) {
		// Only a page that is showing reacts. Event 2 lays a loading overlay over the root layout,
		// reapplies the reader style with message 8 after 1 s and removes the overlay with message
		// 9 after 2 s; event 4 only shows a toast.
		if (isPageShowing()) {
			switch (evtType) {
			case 2:
				NovelLoadingView dialogView = new NovelLoadingView(getContext(), getNovelContext());
				dialogView.setLoadingType(1, ResourceUtils.getString(StringRes.PLUGIN_DOWNLOADING),
						ResourceUtils.getColor(ColorRes.LOADING_TEXT_COLOR),
						ResourceUtils.getColor(ColorRes.PLUGIN_LOADING_BG_COLOR), 1);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				dialogView.setVisibility(View.VISIBLE);
				mRootLayout.addView(dialogView, params);

				mHandler.sendEmptyMessageDelayed(8, 1000);
				Message msg = mHandler.obtainMessage(9, dialogView);
				mHandler.sendMessageDelayed(msg, 2000);
				getNovelContext().getPluginManager().notifyDownloadStarted();
				break;
			case 4:
				QBToast.show(ResourceUtils.getString(StringRes.PLUGIN_DOWNLOAD_FAILED), 0);
				break;
			}
		}
	}

	void needCacheChapter(int serialId, final boolean loading) {
		// Fetches one chapter asynchronously and hands it to the reader as action 20; serial ids
		// below 1 are ignored.
		LogUtils.t("NovelContentPageReader", "NOTIFY_NEEDCACHECHAPTER id:" + serialId + ", mBookInfo.mSerialnum:" + mBookInfo.serialNum);
		if (serialId >= 1) {
			final int chapterId = serialId;
			// A serial beyond serialNum is treated as a post id. Example: with 100 chapters, 101
			// gives postId 101, while 50 gives postId 0 and the bundle uses 50.
			final int postId = chapterId > mBookInfo.serialNum ? chapterId : 0;

			if (!mIsTxtBook) {
				new StatBuilder(4, mBookInfo.bookId + "-"
						+ chapterId).forBook(mBookInfo.bookId, chapterId, mBookInfo.copyRightCpId).put("req_src", mRequestFrom);
			}

			NovelDataManager.getInstance().getChapterContent(chapterId, mBookInfo, true, 0, "",
					101, postId, chapterId < mBookInfo
							.getReadSerialId(), loading, true, new DataCallback() {
						@Override
						public void onCallback(Object result) {
							LogUtils.t("NovelContentPageReader", "callbackKK:" + chapterId);
							ChapterContentInfo contentInfo = (ChapterContentInfo) result;
							if (contentInfo != null) {
								LogUtils.t("NovelContentPageReader", "NOTIFY_NEEDCACHECHAPTER get No." + chapterId + " chapter content success");
								Bundle data = new Bundle();
								data.putBoolean("State", true);
								int id = postId > 0 ? postId : chapterId;
								// totalChapter 0 leaves TotalChapter out of the bundle, and
								// isBuyEvent false skips the open check.
								sendDataToBundle(contentInfo, mBookInfo.bookId, id, 0, data, false);
								if (mReader != null) {
									mReader.doAction(20, data, null);
								}
								NovelDataManager.getInstance().onChapterContentShown(mBookInfo.bookId, id,
										contentInfo, mBookInfo);
							}
						}
					});
		}
	}

	@Override
	public void onPurchaseClick(Bundle clickData) {
		// Example of the one-second guard: clicks at 1000 ms and 1600 ms drop the second, and a
		// click at 2100 ms is accepted because the stored time is updated only by accepted clicks.
		if (clickData != null) {
			LogUtils.t("NovelContentPage", "onPurchaseClick bundle" + clickData + " window="
					+ String.valueOf(((NovelBaseContainer) getContainer()).window));
			// 防止双击弹出两个页面
			long curTime = System.currentTimeMillis();
			if (mLastPurchaseClickTime != 0 && (curTime - mLastPurchaseClickTime) < 1 * 1000) {
				// 两次点击时间间隔小于1s
				return;
			}
			mLastPurchaseClickTime = curTime;

			boolean isCombine = sCombinePay;
			// ViewTag must hold an integer string, otherwise parseInt throws. Listeners see every
			// accepted click type before it is handled.
			int clickType = Integer.parseInt(clickData.getString("ViewTag"));
			for (NovelContentListener.Listener listener : mListeners.values()) {
				listener.onPurchaseViewClick(clickType);
			}

			// Type 0 opens function window 106 with the agreement type; every other type builds
			// PayParams and starts the pay flow, which later calls onPaid or onResult.
			if (clickType == 0) {
				Bundle bundle = new Bundle();
				bundle.putInt(ResourceUtils.getString(StringRes.AGREEMENT_WINDOW_KEY),
						ResourceUtils.getInteger(IntegerRes.AGREEMENT_TYPE));
				FunctionWindowManager.getInstance().startFunctionWindow(106, bundle);
				StatManager.getInstance().userBehaviorStatistics("AKP76");
			} else {
				PayFlowController.PayParams params = new PayFlowController.PayParams(mBookInfo, mBookInfo.payMode);
				// 统计用的参数
				StatReporter.getInstance().record(11);
				if (isCombine) {
					StatReporter.getInstance().record(4);
				}

				int serialId = clickData.getInt("SerialId");
				switch (clickType) {
				// Type 1 pays for one chapter: the clicked serial, or the current one when the
				// click carries none, and its chapter uuid when that is positive.
				case 1:
					params.payType = 1;
					params.payAuto = isCombine;
					if (serialId > 0) {
						params.singleSerialId = serialId;
						params.currentReadSerialId = serialId;
					} else {
						params.singleSerialId = mBookInfo.getCurrentSerialId();
						params.currentReadSerialId = mBookInfo.getCurrentSerialId();
					}
					ChapterInfo chapterInfo = null;
					chapterInfo = NovelDataManager.getInstance().getChapterInfo(mBookInfo.bookId,
							params.singleSerialId);
					LogUtils.t("NovelContentPage", "chapterInfo:" + chapterInfo);
					if (chapterInfo.chapterUuid > 0) {
						params.singleChapterId = chapterInfo.chapterUuid;
					}
					break;

				// Type 2 sets payType 3 and records the clicked serial, or the current serial, as
				// the read position.
				case 2:
					params.payType = 3;
					params.payAuto = isCombine;
					if (serialId > 0) {
						params.currentReadSerialId = serialId;
					} else {
						params.currentReadSerialId = mBookInfo.getCurrentSerialId();
					}
					break;
				// Type 3 sets payType 2 with the book prompt turned off; any other type keeps the
				// PayParams defaults from the constructor.
				case 3:
					params.payType = 2;
					params.showBookPayPrompt = false;
					break;
				}

				LogUtils.t("NovelContentPage", "payParam:" + params);
				new PayFlowController(getNovelContext()).startPayFlow(params, getContainer(), this);
				StatReporter.getInstance().record(20);
			}
		}
	}

	@Override
	public void updatePageData(Bundle data, Object extra) {
		// bookChanged must be computed before super.updatePageData replaces mBookInfo, or the
		// comparison would see the new book.
		boolean bookChanged = !mBookInfo.bookId.equals(data.getString("book_id"));
		super.updatePageData(data, extra);
		if (bookChanged) {
			NovelDataManager.getInstance().requestChapters(mBookInfo, 0);
		}
		// Content is reloaded only when a reader exists; the first-display flag and subscribe
		// items are reset so they are requested again for the new data.
		if (mReader != null) {
			initReaderAndNovelData();
		}
		mFirstContentShown = true;
		mSubscribeItems = new SubscribeItem[] {};
	}

	void handleNovelPiling(Message msg) {
		// Replaces any running verification with one whose completion message is msg. Only when a
		// task was created does the verify loading view appear, as custom view type 1, which
		// back() treats as cancellable, with an observer that updates its progress text.
		LogUtils.t("NovelContentPage", "novelpiling msg:" + msg.what + ", msg.obg:" + msg.obj);

		if (mVerifyTask != null) {
			mVerifyTask.cancel();
		}
		mVerifyTask = NovelDataManager.getInstance().verifyCacheForDownload(mBookInfo, msg, null);
		LogUtils.t("NovelContentPage", "mVerifyTask:" + mVerifyTask);
		if (mVerifyTask != null) {
			if (mLoadingView == null) {
				mLoadingView = new NovelLoadingView(AppContext.getContext(), getNovelContext());
				mLoadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			mLoadingView.setLoadingType(1, ResourceUtils.getString(StringRes.VERIFYING_CACHE),
					ResourceUtils.getColor(ColorRes.LOADING_TEXT_COLOR),
					ResourceUtils.getColor(ColorRes.VERIFY_LOADING_BG_COLOR), 1);
			setCustomView(mLoadingView, true, (byte) 1);
			mVerifyTask.addObserver(new VerifyTaskObserver(mLoadingView));
		}
	}

	@Override
	public void setCustomView(View view, boolean visible, byte type) {
		StatManager2.getInstance().record(883);
		// A null view changes nothing, including mCustomViewShowing and mCustomViewType.
		if (view != null) {
			if (visible) {
				// The view leaves its old parent first, so showing it again does not add it twice.
				if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				addView(view);
			} else {
				removeView(view);
			}
			mCustomViewShowing = visible;
			mCustomViewType = type;
		}
	}

	public void onNovelEvent(NovelEvent callBack) {
		LogUtils.t("NovelContentPage", "onNovelDataCallBack:" + callBack);
		// Type 1 updates status, update time and latest chapter of the matching shelf entry,
		// matched on book type and id; stLastChapter, when present, overrides the name and time. A
		// status of 1 or an empty list leaves everything unchanged.
		if (callBack.type == 1 && callBack.data instanceof GetShelfDataRsp) {//更新书架的书籍属性
			GetShelfDataRsp rsp = (GetShelfDataRsp) callBack.data;
			if (rsp == null || rsp.vecUserBook == null) {
				return;
			}
			if (rsp.iStatus == 1) {
				return;
			}
			if (rsp.vecUserBook.isEmpty()) {
				return;
			}
			String bookId = mBookInfo.bookId;
			// Matches are on book type plus book id.
			int bookType = mBookInfo.bookType;
			Iterator<UserBookInfo> it = rsp.vecUserBook.iterator();
			while (it.hasNext()) {
				UserBookInfo userBook = it.next();
				if (bookType == userBook.iBookType && bookId.equals(userBook.stBookInfo.sBookId)) {
					mBookInfo.bookStatus = userBook.stBookInfo.iStatus;
					mBookInfo.lastUpdateTime = userBook.stBookInfo.lUpdateTime;
					mBookInfo.latestChapterTitle = userBook.stBookInfo.sLastChapterName;
					mBookInfo.updateInfo = userBook.stBookInfo.sUpdateInfo;
					if(userBook.stBookInfo.stLastChapter != null){
						mBookInfo.lastChapterUuid = userBook.stBookInfo.stLastChapter.lUuid;
						mBookInfo.latestChapterTitle = userBook.stBookInfo.stLastChapter.sName;
						mBookInfo.lastUpdateTime = userBook.stBookInfo.stLastChapter.lUpdateTime;
					}
				}
			}
		}
		// Type 2 is a chapter-content response, handled by fromType below; when statMode is 0 or 1
		// it also commits a quality stat that succeeds only when success holds and the data is an
		// OptContentRsp.
		if (callBack.type == 2) {
			LogUtils.t("NovelContentPage", "onBookContentResponse:" + callBack.success + ", time:" + System.currentTimeMillis() + ", "
					+ callBack.bookId + "-" + callBack.serialId + " getConType=" + callBack.fromType + "," + mBookInfo.getCurrentSerialId());

			StatBuilder stat = new StatBuilder(4, mBookInfo.bookId + "-"
					+ callBack.serialId);
			if (NovelEventUtils.needQualityStat(callBack)) {
				int statMode = Integer.MIN_VALUE;
				if (callBack.contentRequest != null) {
					statMode = callBack.contentRequest.statMode;
				}
				if (statMode == 0 || statMode == 1) {
					QualityReport statQuality = new StatBuilder(2,
							callBack.bookId + "-" + callBack.serialId).forBook(callBack.bookId, callBack.serialId, mBookInfo.copyRightCpId);
					boolean haveServerData = callBack.success && callBack.data instanceof OptContentRsp;
					if (!haveServerData) {
						if (callBack.success) {
							statQuality.setFailCode("16");
						} else {
							statQuality.setWupError(16, callBack.errorCode, "WUP_REQUEST_UPDATE_CONTENT");
						}
					}
					stat.setErrorCode(statQuality.get("error_code")).setErrorMsg(statQuality.get("error_detail"))
							.withSerial(Integer.valueOf(callBack.serialId), NovelDataManager.getInstance())
							.commit(haveServerData ? "1" : "0");
					statQuality.commit(haveServerData ? "1" : "0");
				}
			}
			// fromType 100 is the page's own content request: on success it posts message 1 to
			// open the chapter, and otherwise it reports, checks the cache again and posts message
			// 2 for the error view.
			if (callBack.fromType == 100) {
				if (callBack.success && callBack.data instanceof OptContentRsp) {
					OptContentRsp rsp = (OptContentRsp) callBack.data;
					if (rsp.vecContent != null) {
					    for (BookSerialContent serialCt : rsp.vecContent) {
					        if (serialCt != null && serialCt.stSerial != null && serialCt.stContent != null) {
					            LogUtils.t("NovelContentPage", "onOptContent serial:" + serialCt.stSerial.iSerialId + ","
					            		+ serialCt.stContent.sContentId + "," + serialCt.stSerial.sSerialName);
					        }
					    }
					}

					// Responses are accepted for the current serial or for mPendingChapterId, so a
					// chapter requested earlier still opens after the serial has moved.
					if ((callBack.serialId == mBookInfo.getCurrentSerialId())
							|| (callBack.serialId == mPendingChapterId)) {
						if (mFailedChapters.containsKey(callBack.serialId)) {
							mFailedChapters.remove(Integer.valueOf(callBack.serialId));
						}

						Message msg = mHandler.obtainMessage(1);
						msg.obj = rsp;
						msg.arg1 = this.mPositionMode;
						msg.arg2 = callBack.serialId;
						mHandler.sendMessage(msg);
					}
				} else {
					if (callBack.contentRequest.statMode == 0) {
						if (callBack.success) {
							stat.setFailCode("16");
						} else {
							stat.setWupError(16, callBack.errorCode,
									"WUP_REQUEST_UPDATE_CONTENT");
						}
						stat.withSerial(Integer.valueOf(callBack.serialId), NovelDataManager.getInstance()).commit("0");
					}
					// Delay 1 travels through message 21 into onCacheCheckResult, where any
					// positive delay replaces the default of 150.
					verifyCacheFileAsync(Integer.valueOf(1));
					Message msg = mHandler.obtainMessage(2);
					msg.arg1 = callBack.serialId;
					msg.arg2 = callBack.errorCode;
					mHandler.sendMessage(msg);
				}
			} else if (callBack.fromType == 104) {
				// fromType 104 opens the response with arg1 0, so userPay is false; a failure
				// finishes loading and shows a network toast.
				if (callBack.success && callBack.data != null) {
					if (callBack.data instanceof OptContentRsp) {
						OptContentRsp rsp = (OptContentRsp) callBack.data;

						Message msg = mHandler.obtainMessage(1);
						msg.obj = rsp;
						msg.arg1 = 0;
						msg.arg2 = callBack.serialId;
						mHandler.sendMessage(msg);
					}
				} else {
					finishLoading(false);
					QBToast.show(StringRes.NETWORK_UNAVAILABLE, 0);
				}
			} else if (callBack.fromType == 101) {
				// fromType 101 answers a needCacheChapter-style cache request; the reader gets
				// action 20 with ChapterID and State whether or not it succeeded, plus chapter
				// data when the first content entry converts.
				LogUtils.t("NovelContentPageReader", "onCacheComplete curSerialId:" + callBack.serialId);
				Bundle data = new Bundle();
				data.putInt("ChapterID", callBack.serialId);
				data.putBoolean("State", callBack.success);

				String debug = null;
				ChapterContentInfo contentInfo = null;
				if (callBack.data instanceof OptContentRsp) {
					OptContentRsp rsp = (OptContentRsp) callBack.data;
					if (rsp.vecContent != null && rsp.vecContent.size() > 0) {
						BookSerialContent content = rsp.vecContent.get(0);
						if (content != null) {
							contentInfo = NovelUtils.convertServerData(content, callBack.bookId, 0);
						} else {
							debug = "vecContent[0]=null";
						}
					} else {
						debug = "vecContent.size=0";
					}
				} else {
					debug = "rspPackage=" + (callBack.data == null ? "null" : callBack.data.getClass().getSimpleName());
				}
				if (contentInfo != null) {
					boolean isBuyEvent = false;
					// realSerialId is preferred when positive; otherwise the requested serial id
					// is used.
					sendDataToBundle(contentInfo, callBack.bookId, callBack.realSerialId > 0 ? callBack.realSerialId
							: callBack.serialId, 0, data, isBuyEvent);
				}

				if (mReader != null) {
					mReader.doAction(20, data, null);
				}

				if (!callBack.success) {
					finishLoading(true);
					if (callBack.userRequest && !Apn.isNetworkConnected()) {
						QBToast.show(StringRes.NETWORK_UNAVAILABLE, 0);
					}
				}
				// The condition reduces to content missing or the call failing. The failure stat
				// is committed only for user requests; background requests cancel it.
				if (callBack.contentRequest.statMode == 0
						&& ((contentInfo == null) || (contentInfo != null && !callBack.success))) {
					if (callBack.userRequest) {
						if (callBack.success) {
							stat.setFailCode("16").setErrorMsg(
									debug);
						} else {
							stat.setWupError(16, callBack.errorCode,
									"WUP_REQUEST_UPDATE_CONTENT");
						}
						stat.withSerial(Integer.valueOf(callBack.serialId), NovelDataManager.getInstance()).commit("0");
					} else {
						stat.cancel();
					}

				}
			}
		} else if (callBack.type == 10) {
			// Type 10 answers a content check: the first entry's title, content and ad fields go
			// to the reader as action 34 for that chapter.
			LogUtils.t("NovelContentPage", "onBookConCheck:" + callBack.success + ", callBack.conSerialId:" + callBack.serialId);
			LogUtils.t("NovelContentPage", "onBookConCheck:" + System.currentTimeMillis());
			if (callBack.data instanceof OptContentRsp) {
				OptContentRsp rsp = (OptContentRsp) callBack.data;
				LogUtils.t("NovelContentPage", "onBookConCheck content size:" + rsp.vecContent.size());
				if (rsp.vecContent.size() > 0) {
					ChapterContentInfo content = NovelUtils.convertServerData(
							rsp.vecContent.get(0), rsp.sBookId, 0);

					Bundle data = new Bundle();
					int chapterId = callBack.serialId;
					data.putInt("ChapterID", chapterId);
					data.putString("Title", content.chapterName);

					fillAdBundle(data, chapterId);
					LogUtils.t("NovelContentPage", "onBookConCheck bundle:" + data + ", myReader:" + (mReader != null));
					LogUtils.t("NovelContentPage", "onBookConCheck content:"
							+ (TextUtils.isEmpty(content.content) ? "is blank" : content.content.substring(0,
									Math.min(7, content.content.length()))));
					data.putString("Content", content.content);

					if (mReader != null) {
						mReader.doAction(34, data, null);
					}
				}
			}
		} else if (callBack.type == 6) {
		    // The refresh state is cleared only for network data.
		    boolean fromNetwork = callBack.fromNetwork;
			// After a network chapter list for this book, the reader gets the new total through
			// action 34, plus ReopenAs when the list changed, and any serial still marked false in
			// mContentCheckMap is checked again.
			LogUtils.t("NovelContentPage", "TYPE_NOVEL_CHAPTER_UI callBack.success:" + callBack.success + ", dataFromNet:" + fromNetwork + ", diff:"
					+ callBack.diff + ", chpId:" + callBack.chapterId + ", this:@" + Integer.toHexString(hashCode()));
			if (fromNetwork && mChapterRefreshState == 1) {
				finishLoading(false);
				mChapterRefreshState = 0;
			}
			if (callBack.success && fromNetwork && mBookInfo.bookId.equals(callBack.bookId)) {
				if (callBack.chapterId > 0) {
					mBookInfo.setCurrentSerialId(callBack.chapterId);
				}
				LogUtils.t("NovelContentPage", "TYPE_NOVEL_CHAPTER_UI num:" + mBookInfo.serialNum);
				Bundle data = new Bundle();
				data.putInt("TotalChapter", mBookInfo.serialNum);

				if (callBack.diff) {
					data.putInt("ReopenAs", mBookInfo.getCurrentSerialId());
				}

				fillAdBundle(data, mBookInfo.getCurrentSerialId());

				data.putInt("ChapterID", mBookInfo.getCurrentSerialId());
				if (mReader != null) {
					mReader.doAction(34, data, null);
				}

				LogUtils.t("NovelContentPage", "TYPE_NOVEL_CHAPTER_UI mContentCheckMap:" + mContentCheckMap);
				if (mContentCheckMap.size() > 0 && mContentCheckMap.containsValue(false)) {
					Set<Integer> keys = mContentCheckMap.keySet();
					for (Integer serial : keys) {
						boolean check = mContentCheckMap.get(serial);
						if (!check) {
							checkReviseContent(mBookInfo.bookId, serial, serial);
						}
					}
				}
			}
		} else if (callBack.type == 7) {
			// Type 7 updates serialNum only from network data for this book, then may start the
			// pending cache verification.
			LogUtils.t("NovelContentPage", "TYPE_NOVEL_CHAPTER_DATA callBack.success:" + callBack.success + ", dataFromNet:"
					+ callBack.fromNetwork);
			if (callBack.success && callBack.fromNetwork) {
				if (!mBookInfo.bookId.equals(callBack.bookId)) {
					return;
				}
				LogUtils.t("NovelContentPage", "old serialNum:" + mBookInfo.serialNum);
				LogUtils.t("NovelContentPage", "callBack.serialNum:" + callBack.serialNum);
				mBookInfo.serialNum = callBack.serialNum;
			}
			if (mNeedVerifyCache) {
				boolean networkConnected = Apn.isNetworkConnected();
				// Equivalent to offline or data from the network: verification waits for fresh
				// network data when a connection exists and uses local data otherwise.
				if (!networkConnected || (networkConnected && callBack.fromNetwork)) {
					mNeedVerifyCache = false;
					BookCacheInfo cacheInfo = NovelOfflineManager.getInstance().getCacheInfo(mBookInfo.bookId);
					if ((cacheInfo != null && cacheInfo.state == 1) || NovelDataManager.getInstance().isDownloading(mBookInfo.bookId)) {
						LogUtils.t("NovelContentPage", "缓存下载中，不能进行缓存校验，已清除校验标志 " + cacheInfo);
					} else {
						LogUtils.t("NovelContentPage", "尝试启动离线缓存校验流程(TYPE_NOVEL_CHAPTER_DATA)");
						if (mVerifyTask != null) {
							new NovelErrorReporter(mBookInfo).setCode(1)
									.setReason("chpdata").report("fail");
							mVerifyTask.cancel();
						}
						new NovelErrorReporter(mBookInfo).putExtra("con_rg", mBookInfo.copyRightCpId, false);
						mVerifyTask = NovelDataManager.getInstance().verifyCacheForDownload(mBookInfo,
								mHandler.obtainMessage(17),
								150);
					}
				}
			}
		} else if (callBack.type == 11) {
			// Type 11 stores fresh book info; the old serialNum is kept so growth can be seen
			// after updateBookInfo.
			LogUtils.t("NovelContentPage", "TYPE_NOVEL_NOVEL_INFO_DATA success=" + callBack.success);
			if (callBack.success && callBack.data != null) {
				GetInfoDataRsp rsp = (GetInfoDataRsp) callBack.data;
				Map<String, UserBookInfo> bookInfos = rsp.mapBookInfo;
				if (bookInfos != null && !bookInfos.isEmpty()) {
					Set<String> keySet = bookInfos.keySet();
					Iterator<String> it = keySet.iterator();
					while (it.hasNext()) {
						String key = it.next();
						UserBookInfo userBookInfo = bookInfos.get(key);
						if (userBookInfo != null) {
							if (mBookInfo.bookId.equals(userBookInfo.stBookInfo.sBookId)) {
								int serialNum = mBookInfo.serialNum;
								// 保存bookinfo
								getNovelContext().getBookStore().updateBookInfo(mBookInfo, userBookInfo, callBack.bookType, 0);
								mBookInfo.bookType = callBack.bookType;
								if (mReader != null) {
									// Example: serialNum grows from 100 to 103 while the read
									// serial is 100; the reader gets the new total and finish
									// tips, and chapter 101 is prefetched with loading true.
									if (mBookInfo.serialNum > serialNum) {
										int chapterId = mBookInfo.getReadSerialId();
										Bundle data = new Bundle();
										data.putInt("TotalChapter", mBookInfo.serialNum);
										data.putInt("ChapterID", chapterId);
										putFinishTipsToBundle(data, chapterId);
										mReader.doAction(34, data, null);
										LogUtils.t("NovelContentPage", "小说有更新，通知reader bundle=" + data
												+ (chapterId == serialNum ? "，预读下一章" : ""));
										if (chapterId == serialNum) {
											needCacheChapter(chapterId + 1, true);
										}
									}
								}
							}
						}
					}
				}
			}
		} else if (callBack.type == 18 && callBack.requestCode == 302) {
			// Example: 20 free chapters and 15 paid entries give availableChapterNum 35; a null
			// free count counts as 0.
			LogUtils.t("NovelContentPage", "TYPE_NOVEL_WX_CHAPS_PAYED_DATA : TYPE_GET_PAYED_OFFLINE_NATIVE:" + callBack.success);
			if (callBack.success) {
				ArrayList chapPayInfos = (ArrayList) callBack.data;
				if (chapPayInfos != null) {
					LogUtils.t("NovelContentPage", "TYPE_NOVEL_WX_CHAPS_PAYED_UI chapPayInfos:" + chapPayInfos.size());
					int offset = 0;
					if (mBookInfo.freeChapterNum != null) {
						offset = (int) mBookInfo.freeChapterNum.longValue();
					}
					mBookInfo.availableChapterNum = offset + chapPayInfos.size();
				}
			}
		} else if (callBack.type == 23) {
			// Type 23 requests the chapter list again.
			LogUtils.t("NovelContentPage", "TYPE_NOVEL_GET_CON_NO_ANCHOR");
			NovelDataManager.getInstance().requestChapters(mBookInfo, 0);
		} else if (callBack.type == 29) {
			// Type 29 covers the read serial plus or minus one: each chapter whose uuid has post
			// info sends action 34 with only ChapterID. Events for another book are ignored.
			LogUtils.t("NovelContentPage", "TYPE_NOVEL_QUAN_POST_INFO_UI bookId:" + callBack.bookId);
			if (!callBack.bookId.equals(mBookInfo.bookId)) {
				LogUtils.t("NovelContentPage", "TYPE_NOVEL_QUAN_POST_INFO_UI book changed");
				return;
			}

			int startId = Math.max(1, mBookInfo.getReadSerialId() - 1);
			int endId = Math.min(mBookInfo.serialNum, mBookInfo.getReadSerialId() + 1);
			final getBookQuanPostInfoRsp postRsp = (getBookQuanPostInfoRsp) callBack.data;
			final Map allPostInfos = postRsp.mapPostInfos;
			LogUtils.t("NovelContentPage", "TYPE_NOVEL_QUAN_POST_INFO_UI postRsp.mapPostInfos size:" + allPostInfos.size());
			LogUtils.t("NovelContentPage", "TYPE_NOVEL_QUAN_POST_INFO_UI startId:" + startId + "|endId:" + endId);
			for (int serialId = startId; serialId <= endId; serialId++) {
				ChapterInfo curChapter = NovelDataManager.getInstance().getChapterInfo(callBack.bookId,
						serialId);
				LogUtils.t("NovelContentPage", "TYPE_NOVEL_QUAN_POST_INFO_UI chapterInfo.chapterUuid:"
						+ curChapter.chapterUuid);
				if (curChapter.chapterUuid > 0 && allPostInfos.containsKey(curChapter.chapterUuid)) {
					QuanPostInfo info = (QuanPostInfo) allPostInfos.get(curChapter.chapterUuid);
					if (info != null) {
						Bundle data = new Bundle();
						data.putInt("ChapterID", serialId);

						LogUtils.t("NovelContentPage", "TYPE_NOVEL_QUAN_POST_INFO_UI chapter name:" + curChapter.chapterName + "|chapter id:"
								+ curChapter.serialId);
						LogUtils.t("NovelContentPage", "TYPE_NOVEL_QUAN_POST_INFO_UI post name:" + info.sPostName + "|post count:"
								+ info.iPostCount);
						if (mReader != null) {
							mReader.doAction(34, data, null);
						}
					}
				}
			}
		} else if (callBack.type == 32) {
			// Type 32 asks the ad manager for the read chapter's policy once the policy request
			// has succeeded; the returned value is not used here.
			LogUtils.t("NovelContentPage", "TYPE_NOVEL_GET_AD_POLICY_UI :" + callBack.success);
			if (callBack.success) {
				LogUtils.t("NovelContentPage", "TYPE_NOVEL_GET_AD_POLICY_UI");
				// 获取广告接口回调
				getNovelContext().getAdManager().getAdPolicy(mBookInfo.getReadSerialId(), mBookInfo.bookId);
			}
		} else if (callBack.type == 34) {
			// Type 34 covers the read serial plus or minus one. Each chapter with a policy is sent
			// to the reader only when fillAdBundle added ShowAD; otherwise stat code 17 is
			// committed.
			LogUtils.t("NovelContentPage", "TYPE_NOVEL_GET_AD_INFO_UI");
			// 获取广告数据回调
			int startId = Math.max(1, mBookInfo.getReadSerialId() - 1);
			int endId = Math.min(mBookInfo.serialNum, mBookInfo.getReadSerialId() + 1);
			for (int serialId = startId; serialId <= endId; serialId++) {
				if (getNovelContext().getAdManager().getAdPolicy(serialId, mBookInfo.bookId) != null) {
					//有广告内容
					Bundle bundle = new Bundle();
					bundle.putInt("ChapterID", serialId);
					fillAdBundle(bundle, serialId);
					LogUtils.t("NovelContentPage", "bundle:" + bundle);
					if (mReader != null && bundle.containsKey("ShowAD")) {
						mReader.doAction(34, bundle, null);
					} else {
						new StatBuilder(8, mBookInfo.bookId + "-" + serialId)
						.setErrorCode("17").commit("0");
					}
				}
			}
		} else if (callBack.type == 43) {
			LogUtils.t("NovelContentPage", "TYPE_NOVEL_QUAN_INFO_UI");
			if (!callBack.success) {

			}
		}
	}

	@Override
	protected void afterReaderLoad(ChapterContentInfo contentInfo, int serialId, Boolean isBuyEvent) {
		LogUtils.t("NovelContentPage", "afterReaderLoad");
		// The parent's afterReaderLoad runs first. With content, the chapter opens with userPay
		// set from mPositionMode == 1, and message 19 checks the current and next serials for
		// revisions after 500 ms.
		super.afterReaderLoad(contentInfo, serialId, isBuyEvent);

		if (contentInfo != null) {
			boolean isBuyNow = false;
			isBuyNow = mPositionMode == 1 ? true : false;
			openCurrentChapter(contentInfo, serialId, false, true, true, isBuyNow, isBuyEvent);

			Message msg = mHandler.obtainMessage(19, mBookInfo.getCurrentSerialId(), mBookInfo.getCurrentSerialId() + 1,
					mBookInfo.bookId);
			mHandler.sendMessageDelayed(msg, 500);

			// A TXT file (type 1) sends its chapter total, and with a start position it parses
			// again with mNeedOpenChapter set so onChaptersDivided opens the chapter at that
			// position.
			if (mBookFileType == 1) {
				Bundle data = new Bundle();
				data.putInt("TotalChapter", mBookInfo.serialNum);
				if (mReader != null) {
					mReader.doAction(34, data, null);
				}
				if (mHasStartPosition) {
					mNeedOpenChapter = true;
					getNovelContext().getTxtBookParser().parse(mBookInfo, this);
				}
			}
		} else {
			// With no content, a TXT file parses and opens from onChaptersDivided; other books go
			// to openCurrentChapter with netError true, which shows the loading state with style
			// 0.
			if (mBookFileType == 1) {
				mNeedOpenChapter = true;
				getNovelContext().getTxtBookParser().parse(mBookInfo, this);
			} else {
				openCurrentChapter(null, serialId, false, true, true, mPositionMode == 1, isBuyEvent);
			}
		}
		// mOpenTime records the end of this method.
		mOpenTime = System.currentTimeMillis();
	}

	void openCurrentChapter(ChapterContentInfo info, int serialId, boolean loading, boolean netError,
                            boolean isCheck, boolean userPay, Boolean isBuy) {
		// With content the chapter goes to openContentByReader, where the Boolean isBuy becomes
		// isBuyEvent and is unboxed, so it must not be null. Without content, loading shows
		// showLoading(1, 500), otherwise netError shows showLoading(0, 0), and with both false
		// nothing is shown. finishLoading(false) runs only when openContentByReader returned
		// false.
		StatManager2.getInstance().record(880);
		LogUtils.t("NovelContentPage", "openCurrentCapter info:" + info + ", serailId:" + serialId + ", showLoadingDialog:"
				+ loading + ", isCheck:" + isCheck + ", useWordPosi:" + userPay);
		LogUtils.t("NovelContentPagenovel_performance", "openCurrentCapter:" + (System.currentTimeMillis() - NovelProxyActivity.time));
		NovelProxyActivity.time = System.currentTimeMillis();
		boolean open = true;
		if (info != null) {
			LogUtils.t("NovelContentPagenovel_performance", "openCurrentCapter step 1:"
					+ (System.currentTimeMillis() - NovelProxyActivity.time));
			NovelProxyActivity.time = System.currentTimeMillis();
			open = openContentByReader(info, serialId, false, userPay, isBuy);
		} else {
			LogUtils.t("NovelContentPage", "request book content start:" + System.currentTimeMillis());
			if (loading) {
				showLoading(1, 500);
			} else if (netError) {
				showLoading(0, 0);
			}
		}

		if (!open) {
			LogUtils.t("NovelContentPage", "openCurrentCapter step 4");
			finishLoading(false);
		}
	}

	void sendDataToBundle(ChapterContentInfo info, String id, int serialId, int totalChapter, Bundle putDataBundle,
			Boolean isBuyEvent) {
		// Fills the reader bundle: ChapterID and TotalChapter only when positive, then name,
		// content, price and ChapterType, and finally saves a tagged copy for serial ids above 0.
		StatManager2.getInstance().record(876);

		LogUtils.t("NovelContentPage", "sendDataToBundle num:" + totalChapter + ", info:" + info + "," + isBuyEvent);

		if (serialId > 0) {
			putDataBundle.putInt("ChapterID", serialId);
		}

		if (totalChapter > 0) {
			putDataBundle.putInt("TotalChapter", totalChapter);
		}

		if (info != null) {
			boolean isFake = NovelDataManager.getInstance().isFakeContent(info.content);
			// FakeType is 0 for fake content and 1 for real content.
			putDataBundle.putInt("FakeType", isFake ? 0 : 1);

			String chName = !TextUtils.isEmpty(info.chapterName) ? info.chapterName : mBookInfo.bookName;
			putDataBundle.putString("ChapterName", chName);
			putDataBundle.putString("Content", info.content);
			int discount = NovelDataManager.getInstance().getDiscount(id);

			// The price comes from the first positive of chapter price, multi-chapter price and
			// book price, times the discount, divided by priceUnit and floored. Example:
			// chapterPrice 10, discount 80, priceUnit 100 gives 8.
			if (info.chapterPrice > 0) {
				int price = (int) Math.floor(info.chapterPrice * discount / getNovelContext().priceUnit);
				putDataBundle.putInt("Price", price);
			} else if (info.multiChapterPrice > 0) {
				int price = (int) Math.floor(info.multiChapterPrice * discount / getNovelContext().priceUnit);
				putDataBundle.putInt("Price", price);
			} else if ((mBookInfo.price != null) && (mBookInfo.price > 0)) {
				int price = (int) Math.floor(mBookInfo.price * discount / getNovelContext().priceUnit);
				putDataBundle.putInt("Price", price);
			}
			// The stat price is computed from chapterPrice even when the bundle's price came from
			// another source.
			StatReporter.getInstance().chapterPrice = (int) Math.floor(discount * info.chapterPrice / getNovelContext().priceUnit);
			StatReporter.getInstance().priceType = 1;
		} else {
			putDataBundle.putString("ChapterName", mBookInfo.bookName);
			putDataBundle.putString("Content", "");
		}

		// For retry result codes, ChapterType depends on login and payType: logged in gives 1 for
		// payType 1 or 3 and 2 for payType 2; logged out gives 3 and 4; any other payType gives 0.
		// Without a retry code it is 0.
		if (info != null && NovelUtils.isRetryErrorCode(info.resultCode)) {
			boolean isLogin = AccountManager.getInstance().isLogin();
			if (isLogin) {
				if (mBookInfo.payType == 1 || mBookInfo.payType == 3) {
					putDataBundle.putInt("ChapterType", 1);
				} else if (mBookInfo.payType == 2) {
					putDataBundle.putInt("ChapterType", 2);
				} else {
					putDataBundle.putInt("ChapterType", 0);
				}
			} else {
				if (mBookInfo.payType == 1 || mBookInfo.payType == 3) {
					putDataBundle.putInt("ChapterType", 3);
				} else if (mBookInfo.payType == 2) {
					putDataBundle.putInt("ChapterType", 4);
				} else {
					putDataBundle.putInt("ChapterType", 0);
				}
			}
			LogUtils.t("NovelContentPage", "bookId:" + mBookInfo.bookId + "|payType:" + mBookInfo.payType);
		} else {
			putDataBundle.putInt("ChapterType", 0);
		}

		if (serialId > 0) {
			// The flag is added to a clone, so the caller's bundle that goes to the reader does
			// not carry book_bundle_save.
			Bundle bundle = (Bundle) putDataBundle.clone();
			bundle.putBoolean("book_bundle_save", true);
			saveNovelBundle(serialId, bundle);
		}
	}

	@Override
	public void onPaid(PayFlowController.PayParams pay) {
		// payAuto changes only for single-chapter payments. The paid serial becomes current and is
		// marked in mFailedChapters, so a failed reload shows the paid-chapter error, then the
		// chapter reloads with userPay true.
		LogUtils.t("NovelContentPage", "onNovelPayFlowComplete param:" + pay);

		if (pay.singleChapterId > 0) {
			mBookInfo.payAuto = pay.payAuto ? 1 : 0;
		}

		if (pay.singleSerialId > 0) {
			mBookInfo.setCurrentSerialId(pay.singleSerialId);
		}

		mFailedChapters.put(mBookInfo.getCurrentSerialId(), true);
		showLoadingDialog(true, false, true, false, true);
		for (NovelContentListener.Listener listener : mListeners.values()) {
			listener.onPayFinished();
		}
	}

	@Override
	public void onResult(PayFlowController.PayParams pay, PayFlowController.PayResult result) {
		// Listeners hear onPayFinished for every pay result, not only from onPaid.
		for (NovelContentListener.Listener listener : mListeners.values()) {
			listener.onPayFinished();
		}
	}

	@Override
	protected void onMenuItemClick(String url) {
		// The url argument is matched against item titles, which buildMenuItems puts first among
		// the menu labels. The first match closes the menu, opens the item's URL and, for a new
		// item, marks it read once and refreshes the badge.
		if (getContainer() instanceof NovelContainer) {
			for (SubscribeItem itemInfo : mSubscribeItems) {
				if (StringUtils.isStringEqual(url, itemInfo.title)) {

					NovelInterfaceImpl.getInstance().sContext.readerMenu.dismiss(false, 300L);
					Bundle bundle = new Bundle();
					bundle.putBoolean("key_deepreading", false);
					ShelfBannerManager.open(itemInfo.url, itemInfo.extra, (NovelBaseContainer) getContainer(), bundle);
					StatManager.getInstance().userBehaviorStatistics("AKH56");
					if (itemInfo.isNew) {
						itemInfo.isNew = false;
						getNovelContext().getSubscribeManager().markRead(itemInfo);
						refreshDownloadButton();
					}
					break;
				}
			}
		}
	}

	public void onChaptersDivided(String bookId, int status) {
		// Status 0 or -1 copies chapter metadata from the shelf copy and sends the total to the
		// reader. A pending open clears mNeedOpenChapter only once content is found, so a later
		// callback can still open it. A positive status is shown as a string resource id in an
		// error tip, and other negative statuses are ignored.
		if (status == 0 || status == -1) {
			NovelBookInfo info = NovelDataManager.getInstance().findShelfBookById(mBookInfo, 2, 0);
			if (info != null) {
				mBookInfo.serialNum = info.serialNum;
				mBookInfo.lastChapterUuid = info.lastChapterUuid;
				mBookInfo.lastUpdateTime = info.lastUpdateTime;
				mBookInfo.bookStatus = info.bookStatus;
			}
			if (mReader != null) {
				if (mNeedOpenChapter) {
					int serialId = mBookInfo.getCurrentSerialId();
					LogUtils.t("NovelContentPage", "已解析出部分章节内容，即将打开章节 serialId=" + serialId);
					ChapterContentInfo chapterInfo = NovelDataManager.getInstance().getChapterContent(serialId, mBookInfo, false, 0, "",
							110, 0, false, false, true, null);
					if (chapterInfo != null) {
						openCurrentChapter(chapterInfo, serialId, false, true, true, true, false);
						finishLoading(true);
						mNeedOpenChapter = false;
					}
				}

				Bundle data = new Bundle();
				data.putInt("TotalChapter", mBookInfo.serialNum);
				mReader.doAction(34, data, null);
			} else {
				LogUtils.t("NovelContentPage", "onChaptersDivided(" + bookId + ", " + status + ") reader=null");
			}

			if (mMenuPanel != null) {
				mMenuPanel.updateChapterProgress(mBookInfo.getCurrentSerialId(), mBookInfo.serialNum, true, false);
			}
		} else if (status > 0) {
			showErrorTip(ResourceUtils.getString(status), DrawableRes.ERROR_ICON, true);
			finishLoading(true);
		}
	}

	void showPilingDialog(final List<Integer> lostChapters, final String preTip, final String[] btnTexts,
			int allSize, final OfflineDownloadHandler engineCallback) {
		// If the previous dialog is still showing, this request is reported with code 7 and
		// dropped. btnTexts[0] replaces the cancel label and btnTexts[1] the confirm label; empty
		// entries keep the defaults.
		StatManager2.getInstance().record(885);
		QBDialogBuilder builder = null;
		LogUtils.t("NovelContentPage", "novelpiling preTip:" + preTip);
		final NovelErrorReporter reporter = new NovelErrorReporter(mBookInfo);
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			reporter.setCode(7).setReason("showDownloadBook").report("fail");
		} else {
			String ok = ResourceUtils.getString(StringRes.DOWNLOAD);
			String cancel = ResourceUtils.getString(StringRes.CANCEL);
			if (btnTexts != null && btnTexts.length >= 2) {
				if (!TextUtils.isEmpty(btnTexts[0])) {
					cancel = btnTexts[0];
				}
				if (!TextUtils.isEmpty(btnTexts[1])) {
					ok = btnTexts[1];
				}
			}
			builder = new QBDialogBuilder();
			builder.setPositiveButton(ok, 1);
			builder.setNegativeButton(cancel, 3);

			long memoryCost;
			String promptMsg;
			final BookCacheInfo cacheInfo = getNovelContext().getOfflineManager().getCacheInfo(mBookInfo.bookId);
			// With no cache or state 0, the size is allSize when non-zero, else an estimate for
			// all chapters. Otherwise it counts lost plus uncached chapters, capped at serialNum.
			// Example: 200 chapters, curSerialId 150, 10 lost gives 50 uncached and an estimate
			// for 60.
			if (cacheInfo == null || cacheInfo.state == 0) {
				StatManager.getInstance().userBehaviorStatistics("H98");
				if (allSize != 0)
					memoryCost = allSize;
				else
					memoryCost = ZoneEngine.estimateCacheSize(mBookInfo.serialNum);
				promptMsg = StringUtils.getSizeStringByPrecision(memoryCost, 1);
				promptMsg = ResourceUtils.getString(StringRes.DOWNLOAD_BOOK_SIZE, new Object[] { promptMsg });
			} else {
				int uncachedNum = Math.max(0, mBookInfo.serialNum - (cacheInfo == null ? 0 : cacheInfo.curSerialId));
				int needNum = (lostChapters == null ? 0 : lostChapters.size()) + uncachedNum;
				memoryCost = ZoneEngine.estimateCacheSize(Math.min(mBookInfo.serialNum, needNum));
				String needNumStr = StringUtils.getSizeStringByPrecision(memoryCost, 1);
				promptMsg = ResourceUtils.getString(StringRes.DOWNLOAD_REMAINING_SIZE, new Object[] { needNumStr });
			}
			// Newlines inside the resource text become \r\n to match the separators appended
			// below.
			promptMsg = promptMsg.replaceAll("\n", "\r\n");
			if (!TextUtils.isEmpty(preTip)) {
				// The limit tip is added only when a preTip exists and exactly 150 chapters are
				// lost.
				if (lostChapters != null && lostChapters.size() == 150) {
					promptMsg += ResourceUtils.getString(StringRes.REGAIN_LIMIT_TIP);
				}
				promptMsg = preTip + "\r\n" + promptMsg;
			}
			File sdcard = StorageUtils.getStorageDir();
			if (sdcard != null) {
				long freeSpace = FileUtils.getSdcardFreeSpace(sdcard.getAbsolutePath());
				// The low-space line is added when free space is at most twice the estimate; for
				// example 50 MB free against 30 MB needed shows it. A negative free-space value
				// skips it.
				if (freeSpace >= 0l && freeSpace <= memoryCost * 2l) {
					String freeStr = StringUtils.getSizeStringByPrecision(freeSpace, 1);
					promptMsg = promptMsg + "\r\n" + ResourceUtils.getString(StringRes.SDCARD_SPACE_LOW, new Object[] { freeStr });
				}
			}
			if (!Apn.isWifiMode()) {
				promptMsg += "\r\n" + ResourceUtils.getString(StringRes.NOT_WIFI_TIP);
			}
			builder.setMessage(promptMsg);

			mDownloadDialog = builder.create();
			mDownloadDialog.setBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Button id 100 starts the download through showOfflineDownloadDialog; 101
					// dismisses, reports code 1 and tells the engine the download was cancelled.
					switch (v.getId()) {
					case 100:
						showOfflineDownloadDialog(lostChapters, preTip, reporter, cacheInfo, engineCallback);
						break;
					case 101:
						StatManager.getInstance().userBehaviorStatistics("AKP20");
						mDownloadDialog.dismiss();
						reporter.setCode(1).setReason("showDownloadBook").report("fail");
						engineCallback.onDownloadCanceled();
						break;
					}
				}
			});

			// Cancelling the dialog any other way also notifies the engine, but reports nothing.
			mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					engineCallback.onDownloadCanceled();
				}
			});
			mDownloadDialog.show();
		}
	}

	public void showLoadingDialog(boolean loading, boolean netError, boolean isCheck, boolean useWordPosi,
			boolean userPay) {
		// Asks for the current chapter's content; a null result records the serial in
		// mPendingChapterId so a later network response still opens it. useWordPosi reaches
		// openCurrentChapter as userPay, while userPay only goes into the content request.
		LogUtils.t("NovelContentPage", "showLoadingDialog:" + loading + ", showLoadingView:" + netError + ", isCheck:" + isCheck
				+ ", words:" + useWordPosi + ", payByUser:" + userPay);
		int serialId = mBookInfo.getCurrentSerialId();
		if (!mIsTxtBook) {
			new StatBuilder(4, mBookInfo.bookId + "-" + serialId).forBook(
					mBookInfo.bookId, serialId, mBookInfo.copyRightCpId).put("req_src", mRequestFrom);
		}
		ChapterContentInfo info = NovelDataManager.getInstance().getChapterContent(serialId,
				mBookInfo, true, 0, "", 100,
				0, userPay, false, true, null);
		if (info == null) {
			mPendingChapterId = serialId;
		}
		openCurrentChapter(info, serialId, loading, netError, isCheck, useWordPosi, false);
	}

	public void setSubscribeItems(SubscribeItem listItems[]) {
		// Replaces the menu entries and refreshes the new-item badge.
		mSubscribeItems = listItems;
		refreshDownloadButton();
	}

	/**
	 * 检查章节内容是否超过有效期
	 * @param serId 当前需要查看的章节Id
	 * @param info 章节数据
	 * @param shelfInfo 书籍信息
	 */
	boolean checkTimeValidate(int serId, ChapterContentInfo info, NovelBookInfo shelfInfo) {
		// Returns true when the content is older than its allowed age. Serials within the last
		// iCheckContentLastN chapters (10 when configured as 0) allow 10 minutes by default, and
		// others 24 hours, or the configured number of seconds. Example: 100 chapters and N of 10
		// puts serial 90 in the short window and 89 in the long one.
		LogUtils.t("NovelContentPage", "checkTimeValidate serId:" + serId);
		long diffTime = 0;

		NovelSysConfig novelSysConfig = NovelInterfaceImpl.getInstance().sContext.getSysConfig();

		LogUtils.t("NovelContentPage", "checkTimeValidate novelSysConfig:" + novelSysConfig);
		// Without a system config nothing counts as stale.
		if (novelSysConfig == null) {
			return false;
		}

		// With null info diffTime stays 0, so with the default windows the result is false.
		if (info != null) {
			diffTime = System.currentTimeMillis() - info.lastModifyTime;
		}

		LogUtils.t("NovelContentPage", "checkTimeValidate info.mLastModifyTime:" + (info != null ? (Object) info.lastModifyTime : "null")
				+ ", iCheckContentLastN:" + novelSysConfig.iCheckContentLastN);
		// 默认取最后10章
		if (novelSysConfig.iCheckContentLastN == 0) {
			// The default is written into the shared config object, so it stays for later readers
			// of that object.
			novelSysConfig.iCheckContentLastN = 10;
		}

		LogUtils.t("NovelContentPage", "checkTimeValidate lCheckContentLastNValidTime:" + novelSysConfig.lCheckContentLastNValidTime
				+ ", lCheckContentOtherValidTime:" + novelSysConfig.lCheckContentOtherValidTime);
		// 最后10章默认10分钟 ；其他章节默认24小时
		if (serId >= shelfInfo.serialNum - novelSysConfig.iCheckContentLastN) {
			if (diffTime > (novelSysConfig.lCheckContentLastNValidTime == 0 ? 10 * 60 * 1000L
					: novelSysConfig.lCheckContentLastNValidTime * 1000L)) {
				return true;
			}
		} else {
			if (diffTime > (novelSysConfig.lCheckContentOtherValidTime == 0 ? 24 * 60 * 60 * 1000L
					: novelSysConfig.lCheckContentOtherValidTime * 1000L)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 校验内容长度
	 */
	boolean checkCacheInfo(ChapterContentInfo cacheInfo) {
		// Returns false, meaning the content must be revised, only when a config exists, the
		// content is non-null and it is shorter than iMinContentLength or equals, ignoring case,
		// an entry of vecInvalidContent. Null info, an empty chapter list or a serial outside
		// 1..list size return true.
		LogUtils.t("NovelContentPage", "cacheInfo:" + cacheInfo);
		if (cacheInfo == null) {
			return true;
		}

		int serialNum = NovelDataManager.getInstance().getChapterList(mBookInfo.bookId).size();
		if (serialNum <= 0) {
			return true;
		} else if (cacheInfo.serialId < 1 || cacheInfo.serialId > serialNum) {
			return true;
		} else {
			NovelSysConfig novelSysConfig = NovelInterfaceImpl
					.getInstance().sContext.getSysConfig();

			if ((novelSysConfig != null) && (cacheInfo.content != null)) {
				if (cacheInfo.content.length() < novelSysConfig.iMinContentLength) {
					return false;
				}

				if (novelSysConfig.vecInvalidContent != null) {
					for (Object item : novelSysConfig.vecInvalidContent) {
						if (cacheInfo.content.equalsIgnoreCase((String) item)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	protected Object[] buildMenuItems(String[] tipStrings) {
		Object[] itemObject;
		if (mSubscribeItems.length > 0) {
			List<String> normalStrList = new ArrayList<String>();
			for (SubscribeItem itemInfo : mSubscribeItems) {
				normalStrList.add(itemInfo.title);
			}
			normalStrList.addAll(Arrays.asList(tipStrings));

			List<Bitmap> normalEndList = new ArrayList<Bitmap>();
			for (SubscribeItem itemInfo : mSubscribeItems) {
				if (itemInfo.isNew) {
					normalEndList.add(ResourceUtils.getBitmap(DrawableRes.NEW_FLAG_ICON));
				} else {
					normalEndList.add(null);
				}
			}
			itemObject = new Object[] { normalStrList.toArray(new String[normalStrList.size()]),
					normalEndList.toArray(new Bitmap[normalEndList.size()]) };
		} else {
			itemObject = super.buildMenuItems(tipStrings);
		}
		return itemObject;
	}

	@Override
	protected void requestExtraData() {
	}

	@Override
	protected void onRetry() {
		// A retry runs only with a network or for a TXT book; it resets the page state and reloads
		// through initReaderAndNovelData.
		if (Apn.isNetworkConnected() || mIsTxtBook) {
			showLoading(mLoadingStyle);
			setPageState(0);
			initReaderAndNovelData();
		}
	}

	@Override
	protected boolean isOnline() {
		return true;
	}

	public void onLoginSuccess() {
		// Reloads the chapter after login only when the cached current chapter carries result code
		// 1005 or 1013.
		StatManager2.getInstance().record(886);
		boolean notify = false;
		ChapterContentInfo info = NovelDataManager.getInstance().getCachedContent(mBookInfo.bookId,
				mBookInfo.getCurrentSerialId());
		if (info != null) {
			notify = info.resultCode == 1005 || info.resultCode == 1013;
		}
		if (notify) {
			showLoadingDialog(true, false, true, true, false);
		}
	}

	public void onLoginFailed(int errorNo, String errorMsg) {

	}

	@Override
	public void active() {
		// The mPageActive guard keeps repeated calls from attaching the page to the offline
		// service again or reapplying the theme.
		StatManager2.getInstance().record(881);
		if (!mPageActive) {
			LogUtils.t("NovelContentPage", "novelpiling active() +++++++");
			super.active();
			mPageActive = true;
			NovelInterfaceImpl.getInstance().sContext.getOfflineService().attachPage(this,
						mBookInfo.bookId);

			mReaderTheme = getNovelContext().settings.getReaderTheme();
			getNovelContext().getReaderStyleManager().applyStyle(mReader, mReaderTheme);

			mPageLeaveTime = 0;
			LogUtils.t("NovelContentPage", "active() -------");
		}
	}

	@Override
	public void deactive() {
		// The current serial goes back to the read serial, and the leave time uses elapsedRealtime
		// so wall-clock changes do not affect it.
		StatManager2.getInstance().record(882);
		super.deactive();
		LogUtils.t("NovelContentPage", "deactive +++++++");
		mPageActive = false;
		mPageState = 0;
		mBookInfo.setCurrentSerialId(mBookInfo.getReadSerialId());
		mPageLeaveTime = SystemClock.elapsedRealtime();
	}

	@Override
	public void destroy() {
		// Cancels and reports any running verification, unregisters every listener, stops the TXT
		// parser for local books and drops messages 20, 19 and 23 so delayed opens and checks do
		// not run on a destroyed page.
		StatManager2.getInstance().record(832);
		super.destroy();
		if (mVerifyTask != null) {
			new NovelErrorReporter(mBookInfo).setCode(1).setReason("destroy").report("fail");
			mVerifyTask.cancel();
		}
		mVerifyTask = null;
		NovelDataManager.getInstance().removeListener((NovelEventListener) this);
		AppEngine.getInstance().removeListener(this);
		AccountManager.getInstance().removeLoginListener(this);
		getNovelContext().getPluginManager().removeListener(this);
		if (NovelBookInfo.isLocalBook(mBookInfo.bookId)) {
			getNovelContext().getTxtBookParser().stop(mBookInfo.bookId, this, false);
		}
		getNovelContext().getSubscribeManager().removeListener(mBookInfo.bookId, this);
		new StatBuilder(4, mBookInfo.bookId + "\\-\\d+", false).cancel();
		new StatBuilder(8, mBookInfo.bookId + "\\-\\d+", false).setErrorCode("15").commit("0");
		int[] messages = { 20, 19, 23 };
		for (int what : messages) {
			mHandler.removeMessages(what);
		}
		LogUtils.t("NovelContentPage", "destroy -------");
	}

	@Override
	public boolean can(int action) {
		return false;
	}

	public void reloadCurrentChapter() {
		// Resets the book for reload, shows the loading state for the current chapter and
		// refreshes the reading progress.
		mBookInfo.prepareReload();
		showLoadingDialog(true, false, true, false, false);
		NovelDataManager.getInstance().refreshBookProgress(mBookInfo, -1, 0);
	}

	public void openNextChapter() {
		// After moving to the next chapter, the chapter after it is checked for revisions ahead of
		// time.
		LogUtils.t("NovelContentPage", "openNextChapter from " + mBookInfo.getCurrentSerialId());
		mBookInfo.moveToNextChapter();
		showLoadingDialog(true, false, true, false, false);
		checkReviseContent(mBookInfo.bookId, mBookInfo.getCurrentSerialId() + 1, mBookInfo.getCurrentSerialId() + 1);
		NovelDataManager.getInstance().refreshBookProgress(mBookInfo, -1, 0);
	}

	public void reportReadHistory() {
		// The shelf copy is uploaded only when a reader exists and its uploadState is 0.
		if (mReader != null) {
			NovelBookInfo curBookInfo = NovelDataManager.getInstance().findShelfBookById(
					mBookInfo, 0, 0);
			if (curBookInfo != null && curBookInfo.uploadState == 0) {
				LogUtils.t("NovelContentPage", "reportReadHistory() iReadWords=" + curBookInfo.readWords + " iReadSerialid="
						+ mBookInfo.getCurrentSerialId());
				NovelDataManager.getInstance().updateBookInfo(
						curBookInfo, 7);
			}
		}
	}

	void showSourceSiteDialog() {
		// Hides the bars first. The dialog is shown only when cached content exists; on confirm,
		// it closes the reader activity with an animation based on orientation and opens the
		// source URL in window type 2 in portrait or type 1 in landscape.
		LogUtils.t("NovelContentPage", "showSourceSiteDialog");
		setBarsVisible(false, true, 0, true);
		QBDialogBuilder builder = new QBDialogBuilder();
		builder.setPositiveButton(ResourceUtils.getString(StringRes.SOURCE_SITE_CONFIRM), 1);
		builder.setNegativeButton(ResourceUtils.getString(StringRes.CANCEL), 3);
		builder.setTitle(ResourceUtils.getString(StringRes.SOURCE_SITE_TITLE));
		final QBDialog dialog = builder.create();
		ChapterContentInfo curChapterInfo = NovelDataManager.getInstance().getCachedContent(
				mBookInfo.bookId, mBookInfo.getCurrentSerialId());
		if (curChapterInfo != null) {
			QBLinearLayout contentView = new QBLinearLayout(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			contentView.setOrientation(LinearLayout.VERTICAL);
			contentView.setLayoutParams(params);

			TextItemView textView = new TextItemView(getContext());
			textView.setEnabled(false);
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			titleParams.gravity = Gravity.LEFT;
			titleParams.leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.DIALOG_MARGIN) * 2;
			textView.setTextSize(ResourceUtils.getDimensionPixelSize(DimenRes.DIALOG_TEXT_SIZE));
			textView.setTextColor(ResourceUtils.getColor(ColorRes.DIALOG_TEXT_COLOR));
			textView.setLayoutParams(titleParams);
			String tipStr = ResourceUtils.getString(StringRes.SOURCE_SITE_PREFIX);
			textView.setText(!TextUtils.isEmpty(curChapterInfo.sourceSite) ? tipStr
					+ curChapterInfo.sourceSite : tipStr);
			contentView.addView(textView);

			TextItemView contentTextView = new TextItemView(getContext());
			contentTextView.setEnabled(false);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			contentParams.leftMargin = ResourceUtils.getDimensionPixelSize(DimenRes.DIALOG_MARGIN) * 2;
			contentParams.rightMargin = ResourceUtils.getDimensionPixelSize(DimenRes.DIALOG_MARGIN) * 2;
			contentParams.gravity = Gravity.LEFT;
			contentTextView.setLayoutParams(contentParams);
			contentTextView.setLines(2);
			contentTextView.setTextSize(ResourceUtils.getDimensionPixelSize(DimenRes.DIALOG_TEXT_SIZE));
			contentTextView.setTextColor(ResourceUtils.getColor(ColorRes.DIALOG_TEXT_COLOR));
			contentTextView.setText(curChapterInfo.sourceUrl);
			contentView.addView(contentTextView);
			dialog.addContentView(contentView);
			dialog.setBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 100:
						LogUtils.t("NovelContentPage", "BTN_ID_POSITIVE on click");
						StatManager.getInstance().userBehaviorStatistics("H114");
						boolean isLand = BrowserWindowManager.getInstance().isLandscape();
						Activity activity = FunctionWindowManager.getInstance().getActivity(125);
						if (activity != null && activity instanceof NovelProxyActivity) {
							((NovelProxyActivity) activity).finishWithAnim(true, !isLand);
						}
						ChapterContentInfo curContentInfo = NovelDataManager.getInstance().getChapterContent(
								mBookInfo.getCurrentSerialId(), mBookInfo, false, 0, "", 110,
								0, true, false, false, null);
						LogUtils.t("NovelContentPage", "curContentInfo:" + curContentInfo);
						if (curContentInfo != null) {
							if(!TextUtils.isEmpty(curContentInfo.sourceUrl)){
							    if (!isLand) {
							    	new StatActionBuilder(curContentInfo.sourceUrl).setWindowType(2).setFromWhere((byte) 13).submit();
							    } else {
							    	new StatActionBuilder(curContentInfo.sourceUrl).setWindowType(1).setFromWhere((byte) 13).submit();
							    }
							}
						}
						dialog.dismiss();
						break;
					case 101:
						StatManager.getInstance().userBehaviorStatistics("H115");
						dialog.dismiss();
						break;
					}
				}
			});
			dialog.show();
		}
	}

	void onDownloadBtnClicked() {
		// Ignored while a download runs or the cache state is 1, and does nothing while a
		// verification runs. With no network it toasts and reports code 3. An existing cache with
		// a non-zero state is verified first (completion as message 16); otherwise the download
		// starts directly.
		BookCacheInfo curInfo = NovelOfflineManager.getInstance().getCacheInfo(mBookInfo.bookId);
		LogUtils.t("NovelContentPage", "novelpiling onDownloadBtnClicked:" + curInfo);
		if ((curInfo != null && curInfo.state == 1) || NovelDataManager.getInstance().isDownloading(mBookInfo.bookId)) {
			LogUtils.t("NovelContentPage", "小说正处于下载状态，不能响应下载点击 " + curInfo);
		} else {
			LogUtils.t("NovelContentPage", "onDownloadBtnClicked");
			if (!Apn.isNetworkConnected()) {
				QBToast.show(StringRes.NETWORK_UNAVAILABLE, 0);
				new NovelErrorReporter(mBookInfo).setCode(3)
						.setReason("onDownloadBtnClicked").report("fail");
			} else if (mVerifyTask == null) {
				if (curInfo != null && curInfo.state != 0) {
					LogUtils.t("NovelContentPage", "onDownloadBtnClicked verify");
					handleNovelPiling(mHandler.obtainMessage(16));
				} else {
					NovelInterfaceImpl.getInstance().sContext.getOfflineService().startDownload(mBookInfo, this, this, 0, false);
				}
			}
		}
	}

	void refreshDownloadButton() {
		// The toolbar item 103 shows the new badge when any subscribe item is new.
		boolean hasNew = false;
		if (mToolBar != null && mSubscribeItems != null) {
			for (SubscribeItem item : mSubscribeItems) {
				hasNew = hasNew || item.isNew;
			}
			mToolBar.setItemState(103, hasNew);
		}
	}

	@Override
	public void back(boolean byKey) {
		LogUtils.t("NovelContentPage", "back isKeyBack:" + byKey);
		// After the parent's handling, custom view types 2 and 5 close the bottom bar, and type 1
		// (cache verification) cancels the task, hides the view, drops a pending message 16 and
		// reports code 1. Other types, such as the offline loading view of type 10, stay.
		super.back(byKey);
		if (mCustomViewShowing) {
			if (mCustomViewType == 2 || mCustomViewType == 5) {
				setCustomView(mBottomBar, false, (byte) 0);
			} else if (mCustomViewType == 1) {
				if (mVerifyTask != null) {
					mVerifyTask.cancel();
				}

				mVerifyTask = null;
				setCustomView(mLoadingView, false, (byte) 0);
				mHandler.removeMessages(16);
				new NovelErrorReporter(mBookInfo).setCode(1).setReason("back").report("fail");
			}
		}
	}

	@Override
	protected void putExtraBookData(Bundle data) {
		data.putInt("book_file_type", mBookFileType);
	}

	@Override
	public void onTipsAction(int action) {
		StatManager2.getInstance().record(887);
		super.onTipsAction(action);
		switch (action) {
		case 72:
			LogUtils.t("NovelContentPage", "novelpiling download");
			new NovelErrorReporter(mBookInfo).putExtra("con_tb", mBookInfo.copyRightCpId, false);
			onDownloadBtnClicked();
			break;
		case 75:
			reloadCurrentChapter();
			break;
		case 76:
			openNextChapter();
			break;
		case 92:
			if (mBookInfo.copyRightCpId == 0) {
				StatManager.getInstance().userBehaviorStatistics("H113");
				showSourceSiteDialog();
			}
			break;
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		// Message 1 opens the first content entry when its book id matches, ignoring case;
		// otherwise it calls openCurrentChapter with null and both loading flags false, which
		// shows nothing. arg1 == 1 becomes userPay.
		case 1: {
			int serialId = message.arg2;
			if (message.obj instanceof OptContentRsp) {
				OptContentRsp rsp = (OptContentRsp) message.obj;
				LogUtils.t("NovelContentPage", "reqContentSucc:" + mBookInfo.bookId + "|" + rsp.sBookId + "|" + serialId);
				if (rsp != null && rsp.vecContent.size() > 0 && mBookInfo != null && !TextUtils.isEmpty(mBookInfo.bookId)
						&& mBookInfo.bookId.equalsIgnoreCase(rsp.sBookId)) {
					LogUtils.t("NovelContentPage", "reqContent succ step 2");
					openCurrentChapter(NovelUtils.convertServerData(rsp.vecContent.get(0), rsp.sBookId, 0),
							serialId, false, false, false, message.arg1 == 1, Boolean.valueOf(false));
					break;
				}
				openCurrentChapter(null, serialId, false, false, false, message.arg1 == 1, Boolean.valueOf(false));
			}
			break;
		}
		case 2: {
			LogUtils.t("NovelContentPage", "MSG_REQUEST_BOOKCONTENT_FAIL");
			// A chapter refused until sign-in or purchase goes to the reader, which shows its purchase views.
			ChapterContentInfo refused = NovelDataManager.getInstance().getCachedContent(mBookInfo.bookId, message.arg1);
			if (refused != null && NovelUtils.isRetryErrorCode(refused.resultCode)) {
				openCurrentChapter(refused, message.arg1, false, false, false, false, false);
				break;
			}
			// Without a retry code, the error view shows the paid-chapter text only for serials in
			// mFailedChapters, with the error code from arg2.
			boolean containsKey = mFailedChapters.containsKey(mBookInfo.getCurrentSerialId());
			showErrorView(true, containsKey ? ResourceUtils.getString(StringRes.PAID_CHAPTER_LOAD_FAILED) : "",
					DrawableRes.ERROR_ICON, true, containsKey, Integer.valueOf(message.arg2));
			break;
		}
		// Message 3 comes debounced from onChapterChanged and reloads the current chapter.
		case 3:
			showLoadingDialog(true, false, true, false, false);
			NovelDataManager.getInstance().refreshBookProgress(mBookInfo, -1, 0);
			break;
		// Message 4 comes from the loader thread with obj as {content or null, Boolean isBuyEvent}
		// and the serial in arg2.
		case 4: {
			Object[] obj = (Object[]) message.obj;
			ChapterContentInfo info = obj[0] instanceof ChapterContentInfo ? (ChapterContentInfo) obj[0] : null;
			LogUtils.t("NovelContentPagenovel_performance",
					"afterReaderLoadbefore:" + (System.currentTimeMillis() - NovelProxyActivity.time));
			NovelProxyActivity.time = System.currentTimeMillis();
			afterReaderLoad(info, message.arg2, (Boolean) obj[1]);
			LogUtils.t("NovelContentPagenovel_performance",
					"afterReaderLoadafter:" + (System.currentTimeMillis() - NovelProxyActivity.time));
			NovelProxyActivity.time = System.currentTimeMillis();
			break;
		}
		// Message 5 comes from the path with an existing reader; without content a TXT book parses
		// and opens later from onChaptersDivided.
		case 5: {
			Object[] obj = (Object[]) message.obj;
			int serialId = message.arg2;
			if (obj[0] instanceof ChapterContentInfo) {
				openCurrentChapter((ChapterContentInfo) obj[0], serialId, false, false, true, mPositionMode == 1,
						(Boolean) obj[1]);
				break;
			}
			if (mIsTxtBook) {
				mNeedOpenChapter = true;
				getNovelContext().getTxtBookParser().parse(mBookInfo, this);
				break;
			}
			openCurrentChapter(null, serialId, false, false, true, mPositionMode == 1, (Boolean) obj[1]);
			break;
		}
		// Messages 8 and 9 are the timed steps of the plugin-download overlay from
		// handlePluginEvent.
		case 8:
			getNovelContext().getReaderStyleManager().applyStyle(mReader);
			break;
		case 9: {
			NovelLoadingView loadingView = (NovelLoadingView) message.obj;
			mRootLayout.removeView(loadingView);
			mRootLayout.requestLayout();
			mRootLayout.invalidate();
			break;
		}
		// Message 11 comes from reader callback 15; arg2 1 means loading.
		case 11:
			needCacheChapter(message.arg1, message.arg2 == 1);
			break;
		case 12:
			LogUtils.t("NovelContentPage", "MSG_SWITCH_SKIN +++++++ " + message.obj);
			if (message.obj instanceof SkinChangeable) {
				((SkinChangeable) message.obj).switchSkin();
			}
			LogUtils.t("NovelContentPage", "MSG_SWITCH_SKIN ------- " + message.obj);
			break;
		// The text comes from obj when it is set, else from string resource arg1 when non-zero,
		// else it is empty.
		case 13: {
			String errorText = "";
			if (message.obj != null) {
				errorText = message.obj.toString();
			} else if (message.arg1 != 0) {
				errorText = ResourceUtils.getString(message.arg1);
			}
			if (mErrorView != null) {
				mErrorView.setErrorText(errorText);
			}
			break;
		}
		case 16: {
			mVerifyTask = null;
			setCustomView(mLoadingView, false, (byte) 0);
			NovelErrorReporter reporter = new NovelErrorReporter(mBookInfo);
			Stack stack = new Stack();
			if (message.obj instanceof Object[]) {
				Object[] obj = (Object[]) message.obj;
				if (obj.length >= 3 && obj[2] instanceof List) {
					stack.addAll((List) obj[2]);
				}
				if (obj.length >= 4 && obj[3] instanceof List) {
					stack.addAll((List) obj[3]);
				}
				stack = NovelDataManager.getInstance().mergeSortedIds(new Collection[] { stack });
			}
			reporter.putExtra("regain_num", Integer.valueOf(stack.size()), true);
			// An inactive page reports code 4 and stops unless arg1 is 1.
			if (!mPageActive) {
				reporter.setCode(4).setReason("MSG_VERIFY_CACHE_FOR_DOWNLOAD").report("fail");
				if (message.arg1 != 1) {
					break;
				}
			}
			// With nothing lost, a complete cache (state 3 with curSerialId at least serialNum, or
			// paidSerialId at least availableChapterNum) just shows download complete.
			if (stack.isEmpty()) {
				BookCacheInfo cacheInfo = getNovelContext().getOfflineManager().getCacheInfo(mBookInfo.bookId);
				if (cacheInfo != null && cacheInfo.state == 3
						&& (cacheInfo.curSerialId >= mBookInfo.serialNum || cacheInfo.paidSerialId >= mBookInfo.availableChapterNum)) {
					if (mMenuPanel != null) {
						mMenuPanel.setDownloadState(101);
					}
					QBToast.show(StringRes.DOWNLOAD_COMPLETE, 0);
					reporter.setCode(2).setReason("MSG_VERIFY_CACHE_FOR_DOWNLOAD").report("fin");
					break;
				}
			}
			if (mMenuPanel != null) {
				mMenuPanel.setDownloadState(-1);
			}
			if (!Apn.isNetworkConnected()) {
				QBToast.show(StringRes.NETWORK_UNAVAILABLE, 0);
				reporter.setCode(3).setReason("MSG_VERIFY_CACHE_FOR_DOWNLOAD").report("fail");
				break;
			}
			// Example: no purchase record and 20 free chapters set availableChapterNum to 20; with
			// a record it becomes serialNum.
			if (mBookInfo.copyRightCpId != 0) {
				BookPurchaseRecord record = getNovelContext().getPurchaseStore().getRecord(mBookInfo.bookId);
				Long freeNum = mBookInfo.freeChapterNum;
				int offset = freeNum != null ? (int) freeNum.longValue() : 0;
				mBookInfo.availableChapterNum = record != null ? mBookInfo.serialNum : offset;
				NovelDataManager.getInstance().requestBookCache(mBookInfo, getContainer(), 302, stack);
				break;
			}
			showPilingDialog(stack, null, null, 0, NovelDataManager.getInstance());
			break;
		}
		case 17: {
			LogUtils.t("NovelContentPage", "MSG_VERIFY_CACHE_FOR_WARNING: " + message.obj + " mPageActive=" + mPageActive);
			mVerifyTask = null;
			NovelErrorReporter reporter = new NovelErrorReporter(mBookInfo);
			boolean needRegain;
			List lostChapters;
			if (message.obj instanceof Object[] && ((Object[]) message.obj).length >= 3) {
				Object[] obj = (Object[]) message.obj;
				needRegain = (Boolean) obj[0];
				lostChapters = (List) obj[2];
				if (needRegain && lostChapters != null) {
					reporter.putExtra("regain_num", Integer.valueOf(lostChapters.size()), true);
				}
			} else {
				lostChapters = null;
				needRegain = false;
			}
			if (mPageActive && needRegain && lostChapters != null && !lostChapters.isEmpty()) {
				LogUtils.t("NovelContentPage", "MSG_VERIFY_CACHE_FOR_WARNING: Need lostChps="
						+ DebugFormat.describeRanges(lostChapters, true) + ", copyright=" + mBookInfo.copyRightCpId);
				reporter.putExtra("regain_num", Integer.valueOf(lostChapters.size()), true);
				if (mBookInfo.copyRightCpId == 0) {
					showPilingDialog(lostChapters, ResourceUtils.getString(StringRes.CACHE_LOST_TIP) + "\r\n",
							new String[] { ResourceUtils.getString(StringRes.CACHE_REGAIN_CANCEL),
									ResourceUtils.getString(StringRes.CACHE_REGAIN_CONFIRM) }, 0,
							NovelDataManager.getInstance());
				} else {
					QBToast.show(StringRes.CACHE_LOST_COPYRIGHT_TIP, 1);
					reporter.setCode(6).report("fin");
				}
				if (mMenuPanel != null) {
					mMenuPanel.setDownloadState(-1);
				}
				break;
			}
			if (needRegain && !lostChapters.isEmpty()) {
				if (!mPageActive) {
					reporter.setCode(4).setReason("MSG_VERIFY_CACHE_FOR_WARNING");
				}
				reporter.report("fail");
			} else {
				reporter.setCode(5).report("fin");
			}
			LogUtils.t("NovelContentPage", "MSG_VERIFY_CACHE_FOR_WARNING: No Need");
			if (mMenuPanel != null && !NovelDataManager.getInstance().isDownloading(mBookInfo.bookId)) {
				mMenuPanel.setDownloadState(101);
			}
			break;
		}
		// Message 19 checks revisions for arg1..arg2 of the book id in obj.
		case 19:
			checkReviseContent((String) message.obj, message.arg1, message.arg2);
			break;
		// Message 20 is the deferred open from openContentByReader when the reader was not ready.
		case 20:
			if (mReader != null && message.obj instanceof Object[]) {
				Object[] obj = (Object[]) message.obj;
				ChapterContentInfo info = (ChapterContentInfo) obj[0];
				Bundle bundle = (Bundle) obj[1];
				LogUtils.t("NovelContentPage", "OPENCHAPTER +++++++");
				sendDataToBundle(info, mBookInfo.bookId, mBookInfo.getCurrentSerialId(), mBookInfo.serialNum, bundle,
						Boolean.valueOf(true));
				mReader.doAction(19, bundle, null);
				LogUtils.t("NovelContentPage", "OPENCHAPTER -------");
			}
			break;
		// Message 21 carries the flags from verifyCacheFileAsync and the delay in arg1.
		case 21:
			onCacheCheckResult((Boolean[]) message.obj, Integer.valueOf(message.arg1));
			break;
		case 23:
			getNovelContext().getSubscribeManager().requestItems(mBookInfo.bookId, this);
			break;
		// Message 103 hides the loading view and starts a verification whose completion message 16
		// carries the Stack from obj[2].
		case 103: {
			LogUtils.t("NovelContentPage", "MSG_CHECK_DOWNLOAD_CALL_BACK");
			setCustomView(mLoadingView, false, (byte) 0);
			Object[] obj = (Object[]) message.obj;
			LogUtils.t("NovelContentPage", "MSG_CHECK_DOWNLOAD_CALL_BACK:" + (Boolean) obj[0]);
			Stack stack = (Stack) obj[2];
			handleNovelPiling(mHandler.obtainMessage(16, stack));
			break;
		}
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onReaderError(int action) {
		// Commits a failure with code 103 and the action as the message before the parent's
		// handling.
		QualityReport quality = new StatBuilder(4, mBookInfo.bookId + "-" + mBookInfo.getCurrentSerialId());
		quality.setErrorCode("103").setErrorMsg("" + action).commit("0");

		super.onReaderError(action);
	}

	@Override
	protected boolean isActionEnabled(int action) {
		// TXT files (type 1) turn off actions 72, 102 and 103, including 72, which onTipsAction
		// routes to the download button.
		if (mBookFileType == 1) {
			switch (action) {
			case 72:
			case 102:
			case 103:
				return false;
			}
		}
		return true;
	}

	/**
	 * Updates the loading text with the task's progress on the main thread: start or the first
	 * progress sets mTask and begins a loop that refreshes every 50 ms, and finish ends the loop.
	 */
	static class VerifyTaskObserver extends TaskObserverAdapter implements Handler.Callback {

		/**
		 * Must be set before a SHOW message runs, because SHOW reads its progress; both callbacks
		 * set it before posting SHOW.
		 */
		CacheVerifyTask mTask = null;
		final NovelLoadingView mLoadingView;
		final static int PROGRESS_UPDATE_SHOW = 0x1;
		final static int PROGRESS_UPDATE_HIDE = 0x2;
		final Handler mHandler;

		public VerifyTaskObserver(NovelLoadingView loadingView) {
			mLoadingView = loadingView;
			mHandler = new Handler(Looper.getMainLooper(), this);
		}

		public void onTaskFinished(Task task) {
			LogUtils.t("NovelContentPage", "VerifyTaskObserver.onTaskFinished(" + task + ")");
			// The HIDE message runs on the same looper as SHOW, so if a SHOW running at that
			// moment posts itself again after this removal, HIDE removes that copy too.
			mHandler.removeMessages(PROGRESS_UPDATE_SHOW);
			mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_UPDATE_HIDE));
		}

		@Override
		public boolean handleMessage(Message msg) {
			boolean handled = true;
			switch (msg.what) {
			case PROGRESS_UPDATE_SHOW:
				// Progress is clamped to 0..100 and padded, so 5.0 reads "05.0%" and 120 reads
				// "100.0%".
				String text = ResourceUtils.getString(StringRes.VERIFYING_CACHE)
						+ String.format("%04.1f%%", Float.valueOf(Math.max(0.0f, Math.min(100.0f, mTask.progress))));
				LogUtils.t("NovelContentPage", text);
				mLoadingView.setLoadingText(text);
				// Each SHOW posts the next one, which keeps the loop running until HIDE or finish
				// removes it.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(PROGRESS_UPDATE_SHOW), 50);

				break;
			case PROGRESS_UPDATE_HIDE:
				mHandler.removeMessages(PROGRESS_UPDATE_SHOW);
				break;
			default:
				handled = false;
			}
			return handled;
		}

		public void onTaskProgress(Task task) {
			// mTask is taken here only when no start callback set it.
			if (mTask == null) {
				if (task instanceof CacheVerifyTask) {
					mTask = (CacheVerifyTask) task;
					LogUtils.t("NovelContentPage", "VerifyTaskObserver.onTaskProgress(" + task + ")");
					mHandler.removeMessages(PROGRESS_UPDATE_SHOW);
					mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_UPDATE_SHOW));
				}
			}
		}

		public void onTaskStarted(Task task) {
			// A start callback replaces any earlier task and restarts the loop.
			if (task instanceof CacheVerifyTask) {
				mTask = (CacheVerifyTask) task;
				LogUtils.t("NovelContentPage", "VerifyTaskObserver.onTaskStarted(" + task + ")");
				mHandler.removeMessages(PROGRESS_UPDATE_SHOW);
				mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_UPDATE_SHOW));
			}
		}
	}

	@Override
	public void callbackAction(int action, Object arg1, Object arg2) {
		// Reader callbacks are handled after the parent's handling.
		super.callbackAction(action, arg1, arg2);
		switch (action) {
		case 6:
			LogUtils.t("NovelContentPage", "IReaderCallbackListener.NOTIFY_CHANGEPAGE");
			onPageChanged(-1);
			break;
		// Action 12 means content is shown; the first time for a payMode-0 book, subscribe items
		// are requested after 1 s, and the chapter's load stat is committed as success.
		case 12:
			LogUtils.t("NovelContentPagenovel_performance",
					"contenCANDISPLAY:" + (System.currentTimeMillis() - NovelProxyActivity.time));
			NovelProxyActivity.time = System.currentTimeMillis();

			if (mFirstContentShown && mBookInfo.payMode == 0) {
				mFirstContentShown = false;
				mHandler.sendMessageDelayed(mHandler.obtainMessage(23), 1000);
			}

			StatBuilder stat = new StatBuilder(4, mBookInfo.bookId
					+ "-" + mBookInfo.getCurrentSerialId());
			stat.commit("1");
			break;
		// Action 10 is a chapter change. arg1 goes through String.valueOf, so an Integer or a
		// numeric String works, and a non-numeric value throws. Serials outside 1..serialNum are
		// ignored; for example 51 in a 50-chapter book.
		case 10: {
			// check legal
			int serialId = Integer.parseInt(String.valueOf(arg1));
			LogUtils.t("NovelContentPage", "NOTIFY_CHAPTERCHANGE id:" + serialId + "," + mBookInfo.serialNum);
			if (serialId < 1 || serialId > mBookInfo.serialNum) {
				break;
			}
			mBookInfo.setCurrentSerialId(serialId);
			NovelDataManager.getInstance().onChapterContentShown(mBookInfo.bookId, serialId, null, mBookInfo);

			onChapterSwitched(serialId);

			LogUtils.t("NovelContentPage", "name:" + mBookInfo.bookName + "|bookId:" + mBookInfo.bookId);

			NovelDataManager.getInstance().doBookPrefetch(serialId, mBookInfo);

			BookCacheInfo cacheInfo = getNovelContext().getOfflineManager().getCacheInfo(mBookInfo.bookId);
			if (cacheInfo != null && (cacheInfo.state == 1 || cacheInfo.state == 3)) {
				NovelInterfaceImpl.getInstance().sContext.statHelper.statOfflineRead(mStatFrom, "content",
						"OFFLINEREAD", mBookInfo.bookId);
				StatManager.getInstance().statUrl("qb://ext/novel");
			} else if (mIsTxtBook) {
				NovelInterfaceImpl.getInstance().sContext.statHelper.statOfflineRead(mStatFrom, "content_txt",
						"OFFLINEREAD", mBookInfo.bookName);
				StatManager.getInstance().statUrl("qb://ext/novel");
			}
			// The chapter after the new one is checked for revisions ahead of time.
			checkReviseContent(mBookInfo.bookId, mBookInfo.getCurrentSerialId() + 1, mBookInfo.getCurrentSerialId() + 1);

			if (!mIsTxtBook) {
				new StatBuilder(4, mBookInfo.bookId + "-"
						+ serialId).forBook(mBookInfo.bookId, serialId, mBookInfo.copyRightCpId).put(
						"req_src", mRequestFrom).commit("1");
			}
		}
			break;
		// Action 15 asks to cache a chapter; if the reader is not ready the request waits 500 ms
		// once and is then handled without checking again.
		case 15: {
			LogUtils.t("NovelContentPage", "chapter args=" + arg1);
			if (!(arg1 instanceof Bundle)) {
				break;
			}
			Bundle data = (Bundle) arg1;
			int serialId = data.getInt("ChapterId");
            boolean preCache = data.getBoolean("preCache");
			LogUtils.t("NovelContentPage", "chapter id:" + serialId + "," + preCache + "," + mReaderReady);
			Message msg = Message.obtain();
			msg.arg1 = serialId;
			// Pre-cache requests set arg2 to 0, so message 11 calls needCacheChapter with loading
			// false.
			msg.arg2 = preCache ? 0 : 1;
			msg.what = 11;
			if (mReaderReady) {
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendMessageDelayed(msg, 500);
			}
		}
			break;
        // Action 25 builds a tips view and passes it to the reader with action 35.
        case 25: {
            mTipsView = new NovelTipsView(getContext(), this);
            if (mReader != null) {
                mReader.doAction(35, mTipsView, null);
            }
         }
            break;
		case 27:
			LogUtils.t("NovelContentPage", "SPECIALCLICKED Bundle:" + arg1);
			break;
		// Action 29 means an ad was seen: it reports the expose URL when present and tags a stat
		// with the ad name for the read chapter.
		case 29: {
			LogUtils.t("NovelContentPage", "NOTIFY_SHOWAD");
			//刷新广告曝光
			Bundle data = (Bundle) arg1;
			String exposeUrl = "";
			if (data.containsKey("ADExposeUrl")) {
				exposeUrl = data.getString("ADExposeUrl");
			}
			StatManager.getInstance().userBehaviorStatistics("AKH48");
			if (!TextUtils.isEmpty(exposeUrl)) {
				getNovelContext().getAdManager().reportExpose(exposeUrl);
			}
			int curSerialId = mBookInfo.getReadSerialId();
			NovelAdManager.AdUnit adUnit = getNovelContext().getAdManager().getAdUnit(mBookInfo.bookId, curSerialId, exposeUrl);
			new StatBuilder(8, mBookInfo.bookId + "-" + curSerialId)
			.forBook(mBookInfo.bookId, curSerialId, mBookInfo.copyRightCpId)
			.put("error_detail", "15", "seen").put("serial_name", adUnit != null ? adUnit.name : null);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onPageFinish(boolean finish) {
	}

	public void onOfflineDialogShow(String bookId, int chaperId, OfflineDownloader engineCallback) {
		// The int argument becomes allSize, which showPilingDialog uses as the size when non-zero;
		// calls for other books are ignored.
		LogUtils.t("NovelContentPage", "onOfflineDialogShow:" + chaperId + "," + bookId + "," + mBookInfo.bookId);
		if (mBookInfo.bookId.equals(bookId)) {
			showPilingDialog(null, "", null, chaperId, engineCallback);
		}
	}

	public void onOfflineUnsupport(String bookId, boolean verify) {
		// Hides the loading view and starts a verification whose result comes as message 16.
		LogUtils.t("NovelContentPage", "onOfflineUnsupport verify:" + bookId + "," + mBookInfo.bookId);
		if (mBookInfo.bookId.equals(bookId)) {
			setCustomView(mLoadingView, false, (byte) 0);
			handleNovelPiling(mHandler.obtainMessage(16));
		}
	}

	public void onOfflineRefresh(String bookId) {
		// Passes offline-state refreshes for this book to the menu panel, if there is one.
		if (mMenuPanel != null && mBookInfo.bookId.equals(bookId)) {
			mMenuPanel.refreshOfflineState(bookId, true);
		}
	}

	public void onOfflineLoaingViewState(String bookId, boolean show) {
		// The loading view is shown as custom view type 10, which back() does not close.
		if (mBookInfo.bookId.equals(bookId)) {
			if (show) {
				if (mLoadingView == null) {
					mLoadingView = new NovelLoadingView(AppContext.getContext(), getNovelContext());
					mLoadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
				}
				mLoadingView.setLoadingType(1, ResourceUtils.getString(StringRes.OFFLINE_LOADING),
						ResourceUtils.getColor(ColorRes.LOADING_TEXT_COLOR),
						ResourceUtils.getColor(ColorRes.VERIFY_LOADING_BG_COLOR), 1);
				setCustomView(mLoadingView, true, (byte) 10);
			} else {
				setCustomView(mLoadingView, false, (byte) 0);
			}
		}
	}

	@Override
	public void switchSkin() {
		StatManager2.getInstance().record(883);
		LogUtils.t("NovelContentPage", "switchSkin +++++++");
		super.switchSkin();
		LogUtils.t("NovelContentPage", "switchSkin ....... 50");
	}

	public boolean pageDown(boolean hasclick) {
		return false;
	}

	public boolean pageUp(boolean hasclick) {
		return false;
	}
}
