/*
 * Runs offline caching of shelf novels as a process-wide singleton, reached through getInstance.
 * It checks storage, shows a prompt with the chapter count and size, and starts or resumes cache
 * tasks through ZoneEngine and the offline manager. Engine results come back through onNovelEvent
 * as numeric event types. They are routed through mainHandler message codes in handleMessage to
 * helpers that update each book's BookCacheInfo progress and request more content. Per-book state
 * is shared in maps keyed by bookId: bookStates, bookTaskExists, contentReadyFlags and
 * pendingSerials. A single interactive flow at a time is held in currentBook, browserContext,
 * loadingView and offlineDialog, which every exit path clears.
 */
package com.tencent.mtt.external.novel.zone.engine;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.http.Apn;
import com.tencent.common.imagecache.core.datasource.BaseDataSubscriber;
import com.tencent.common.imagecache.core.datasource.DataSource;
import com.tencent.common.utils.DBUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.StorageUtils;
import com.tencent.mtt.browser.db.user.ChapterInfoRow;
import com.tencent.mtt.external.novel.base.MTT.CPUserPayRecord;
import com.tencent.mtt.external.novel.base.MTT.ChapPayInfo;
import com.tencent.mtt.external.novel.base.MTT.GetBuyRecordRsp;
import com.tencent.mtt.external.novel.base.MTT.GetOfferAppSignRsp;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataRsp;
import com.tencent.mtt.external.novel.base.MTT.OptContentRsp;
import com.tencent.mtt.external.novel.base.MTT.getWenXueBookDiscountResp;
import com.tencent.mtt.external.novel.base.MTT.userBookDiscount;
import com.tencent.mtt.external.novel.base.engine.ChapterVerifier;
import com.tencent.mtt.external.novel.base.engine.ContentFlags;
import com.tencent.mtt.external.novel.base.engine.ContentRequest;
import com.tencent.mtt.external.novel.base.engine.ContentSaveInfo;
import com.tencent.mtt.external.novel.base.engine.NovelDataBaseManager;
import com.tencent.mtt.external.novel.base.engine.NovelDataBaseManager.BookContentCallback;
import com.tencent.mtt.external.novel.base.engine.NovelDataBaseManager.BookState;
import com.tencent.mtt.external.novel.base.engine.NovelEvent;
import com.tencent.mtt.external.novel.base.engine.ResultCallback;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.NovelDownloadItem;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelLoadingView;
import com.tencent.mtt.external.novel.base.page.PromptDialog;
import com.tencent.mtt.external.novel.base.report.DebugFormat;
import com.tencent.mtt.external.novel.base.report.ErrorStat;
import com.tencent.mtt.external.novel.base.report.NovelErrorReporter;
import com.tencent.mtt.external.novel.base.report.QualityReport;
import com.tencent.mtt.external.novel.base.report.sink.ReportSink;
import com.tencent.mtt.external.novel.base.util.NovelUtils;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.data.NovelBookCursorReader;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.zone.stat.StatBuilder;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.StringRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Fields used but not declared here, such as bookStates, engine, mainHandler, backgroundHandler
 * and shelfStorage, are inherited from NovelDataBaseManager.
 */
@SuppressLint({"UseSparseArrays"})
public class NovelDataManager extends NovelDataBaseManager {

	// Receives the answer to requestAppSign; onNovelEvent calls it for event type 49 with the
	// stored sign response and the event's error code.
	public static abstract interface SignCallback {

		public abstract void onResult(GetOfferAppSignRsp result, int errorCode);

	}

	// Checks storage in a fixed order: SD card present, cache dir non-null, dir exists, free space
	// at least the size estimate for serialNum chapters, then writable. The first failing check
	// shows a toast, sends a NovelErrorReporter failure and commits a distinct quality code from
	// 10 to 14 with result "0". Returns true only when every check passes.
	private boolean checkSdcardForCache(NovelBookInfo info, int serialNum, QualityReport report) {
		boolean canDownload = false;
		if (StorageUtils.hasSdcard()) {
			LogUtils.t("NovelDataManager", "novelpiling startBookCache sdcard exist");
			File cacheDir = getContext().storage.getCacheDir();
			if (cacheDir != null) {
				LogUtils.t("NovelDataManager", "novelpiling startBookCache sdcard locked");
				if (cacheDir.exists()) {
					LogUtils.t("NovelDataManager", "novelpiling startBookCache sdcard space");
					// startBookCache passes the number of requested paid ids here, or the whole
					// serialNum, so the space estimate scales with what will be fetched.
					long neededSpace = ZoneEngine.estimateCacheSize(serialNum);
					long availableSpace = FileUtils.getSdcardFreeSpace(cacheDir.getAbsolutePath());
					if (availableSpace < neededSpace) {
						ToastUtils.show(StringRes.novel_cache_space_not_enough, Toast.LENGTH_LONG);
						new NovelErrorReporter(info).setCode(Integer.valueOf(14)).putExtra("ext_msg",
								NovelErrorReporter.describeStorage(this.getContext()) + "," + availableSpace + ","
										+ neededSpace, true).report("fail");
						report.setErrorCode("13").commit("0");
					} else {
						LogUtils.t("NovelDataManager", "novelpiling startBookCache sdcard space ok");
						if (!getContext().storage.canWrite()) {
							ToastUtils.show(StringRes.novel_sdcard_cannot_write, Toast.LENGTH_LONG);
							new NovelErrorReporter(info).setCode(Integer.valueOf(15)).setReason("isSdCardCanWrite").putExtra("ext_msg",
									NovelErrorReporter.describeStorage(this.getContext()), true).report("fail");
							report.setErrorCode("14").commit("0");
						} else {
							LogUtils.t("NovelDataManager", "novelpiling startBookCache sdcard can write");
							canDownload = true;
						}
					}
				} else {
					ToastUtils.show(StringRes.novel_cache_dir_unavailable, Toast.LENGTH_LONG);
					new NovelErrorReporter(info).setCode(Integer.valueOf(15)).setReason("cacheDir_no_exsit").report("fail");
					report.setErrorCode("12").commit("0");
				}
			} else {
				ToastUtils.show(StringRes.novel_cache_dir_unavailable, Toast.LENGTH_LONG);
				new NovelErrorReporter(info).setCode(Integer.valueOf(15)).setReason("cacheDir_null").report("fail");
				report.setErrorCode("11").commit("0");
			}
		} else {
			ToastUtils.show(StringRes.novel_no_sdcard, Toast.LENGTH_LONG);
			new NovelErrorReporter(info).setCode(Integer.valueOf(13)).report("fail");
			report.setErrorCode("10").commit("0");
		}
		return canDownload;
	}

	// Last sign response received; a later type 49 event whose data is not a GetOfferAppSignRsp
	// hands callers this earlier value.
	GetOfferAppSignRsp appSignRsp = null;

	// Size shown is a flat 5 KB per chapter in the stack: 200 chapters give 200*1024*5 = 1,024,000
	// bytes. The dialog cannot be dismissed by the back key (cancelable false). The click listener
	// in showBookOfflineDialog recognises it by the "PROMPT_DOWNLOAD" tag.
	public PromptDialog createDownloadPrompt(View.OnClickListener ok, DialogInterface.OnCancelListener cancel,
			NovelBookInfo info, Stack<Integer> stack) {
		PromptDialog dialog = new PromptDialog(AppContext.getAppContext(), "PROMPT_DOWNLOAD");
		dialog.title = ResourceUtils.getString(StringRes.novel_offline_dialog_title);
		String prefix = String.format(ResourceUtils.getString(StringRes.novel_offline_dialog_chapters),
				Integer.valueOf(info.serialNum), Integer.valueOf(stack.size()));
		dialog.message = prefix + "\n" + ResourceUtils.getString(StringRes.novel_offline_dialog_size) + " "
				+ StringUtils.getSizeString(stack.size() * 1024 * 5) + "\n\n"
				+ ResourceUtils.getString(StringRes.novel_offline_dialog_tip);
		dialog.cancelable = false;
		dialog.buttonText = ResourceUtils.getString(StringRes.novel_offline_dialog_confirm);
		dialog.clickListener = ok;
		dialog.cancelListener = cancel;
		dialog.build();
		return dialog;
	}

	// Handles event type 19 with request code 301, the chapter request made by addCacheListener.
	// It sets bit 0x02 to mark the paid-chapter half of the book state done. On success it builds
	// a download item whose ranges cover the payed serial ids. Otherwise it sets flags to -1,
	// which has every bit set, so dispatchBookState fires at once with whatever was collected.
	private void onPayedPayResult(NovelEvent event) {
		BookState state = bookStates.get(event.bookId);
		if (state != null) {
			// Set before the success check so that both success and failure count as this half
			// having answered.
			state.flags |= 0x02;

			if (event.success) {
				ArrayList<ChapPayInfo> chapPayInfos =
						(ArrayList<ChapPayInfo>) event.data;
				if (chapPayInfos != null) {
					HashSet<Integer> chaps = new HashSet<Integer>();
					for (ChapPayInfo cpi : chapPayInfos) {
						if (cpi.payed) {
							chaps.add(cpi.serialId);
						}
					}
					NovelDownloadItem item = new NovelDownloadItem();
					item.bookId = event.bookId;
					item.ranges = NovelUtils.formatRanges(chaps);
					state.downloadItem = item;
				} else {
					LogUtils.t("NovelDataManager", "TYPE_GET_PAYED_PAY success=true bookId=" + event.bookId
							+ " chapPayInfos=null -> GetBookInfoSession.RSP_FAILED");
					state.flags = -1;
					new StatBuilder(1, event.bookId).setErrorCode("12");
				}
			} else {
				LogUtils.t("NovelDataManager", "TYPE_GET_PAYED_PAY success=false bookId=" + event.bookId
						+ " -> GetBookInfoSession.RSP_FAILED");
				state.flags = -1;
				new StatBuilder(1, event.bookId).setWupError(22, event.errorCode, "WUP_REQUEST_WX_CHAPS_PAYED");
			}

			dispatchBookState(state);
		}
	}

	// Waits until both halves have answered: bit 0x01 from the discount event (type 17) and bit
	// 0x02 from the paid-chapter result. Failure sets flags to -1, and -1 & 3 == 3, so a failed
	// half also releases the callbacks. The state is removed before callbacks run, so the next
	// addCacheListener for the book starts fresh. Callbacks get -1 when there is no discount, and
	// a null download item if chapters failed.
	void dispatchBookState(BookState state) {
		if ((state.flags & 3) == 3) {
			new StatBuilder(1, state.bookId).getSink().log(6, new Object[] {state.discount, state.summary()});
			bookStates.remove(state.bookId);
			for (BookContentCallback cb : state.callbacks) {
				cb.onBookContentReady(state.bookId, (state.discount == null) ? -1 : state.discount.intValue(),
						state.downloadItem);
			}
		}
	}

	// Lazy singleton guarded by the class lock; the private constructor forces every caller
	// through here.
	public static synchronized NovelDataManager getInstance() {
		if (instance == null) {
			instance = new NovelDataManager();
		}
		return instance;
	}

	public Task verifyCacheForDownload(NovelBookInfo info, Message msg,
			Integer tag) {
		if (info != null) {
			int readSid = info.getReadSerialId();
			int cacheSid = 0;
			BookCacheInfo offlineInfo = NovelOfflineManager.getInstance().getCacheInfo(info.bookId);
			if (offlineInfo != null) {
				if (info.copyRightCpId == 0)
					cacheSid = offlineInfo.curSerialId;
				else
					cacheSid = offlineInfo.paidSerialId;
			}
			new StatBuilder(7, info.bookId).getSink().log(8, new Object[] {readSid, cacheSid,
					info.serialNum, info.copyRightCpId, offlineInfo});
			if (readSid <= cacheSid && readSid <= info.serialNum) {
				LogUtils.t("NovelDataManager", "novelpiling 需要校验未读章节的离线缓存 readSid=" + readSid + ", curSid=" + cacheSid
						+ ", serialNum=" + info.serialNum);
				// The verifier carries the read and cache positions plus the caller's tag, so its
				// reply can be matched to this request.
				ChapterVerifier.Params requestParam = new ChapterVerifier.Params(3);
				requestParam.readSerialId = readSid;
				requestParam.cacheSerialId = cacheSid;
				requestParam.tag = tag;
				Map preloadMap = new HashMap();
				boolean bookPayed = false;
				// A bought book counts as paid when the purchase store holds a record. For
				// cache-mode books, serial ids recorded as payed by event type 18 are preloaded
				// into the map with value 0.
				if ((info.purchaseMode != null) && (info.purchaseMode > 0L)) {
					// 收费书籍，看是否已经购买
					bookPayed = getContext().getPurchaseStore().getRecord(info.bookId) != null;
				} else if ((info.cacheMode != null) && (info.cacheMode > 0L)) {
					ArrayList<Integer> prePaySet = pendingSerials.get(info.bookId);
					if ((prePaySet != null) && (prePaySet.size() > 0)) {
						for (Integer paySid : prePaySet) {
							preloadMap.put(paySid, 0);
						}
					}
				}
				return ZoneEngine.getInstance().verifyChapters(info, new Stack(), bookPayed, preloadMap,
						msg.getTarget(), msg, 0, requestParam);
			}
			LogUtils.t("NovelDataManager", "novelpiling 无需校验未读章节的离线缓存 readSid=" + readSid + ", curSid=" + cacheSid
					+ ", serialNum=" + info.serialNum);
		} else {
			LogUtils.t("NovelDataManager", "novelpiling 无效参数 verifyCacheForDownload(" + info + ", "
					+ msg + ", " + tag + ")");
		}
		// Also reached with null info, so msg must not be null. In the verify branch the
		// verifier is handed the message instead.
		msg.sendToTarget();
		return null;
	}

	public void requestBookCache(NovelBookInfo info, PageHost host, int sid, List<Integer> payedSet) {

		currentBook = new NovelBookInfo();
		currentBook.copyFrom(info);
		currentBook.cacheSource = info.cacheSource;

		browserContext = host;

		NovelBookInfo shelfBook = findShelfBookById(info.bookId, 2, info.shelfCpId);
		if (shelfBook != null) {
			currentBook.copyFrom(shelfBook);
			if (shelfBook.copyRightCpId == 0) {
				startBookCache(info, null);
			} else {
				handlePurchaseBookCache(shelfBook, sid, payedSet);
			}
		} else {
			markBookAsHistory(info, 312);
		}
	}

	// Interactive cache flow for paid or cache-mode books, and for free books reached here. If a
	// loading view or offline dialog is already showing, it only reports code 7, because these
	// fields hold one flow at a time. Purchase-mode books check chapters and reply with message
	// 103. Cache-mode books request chapter pages, whose answers arrive as event types 18 and 19.
	// The remaining case builds the missing-chapter stack itself and shows the prompt.
	public void handlePurchaseBookCache(NovelBookInfo info, int sid, List<Integer> payedSet) {
		if (loadingView != null && loadingView.isShown() || offlineDialog != null && offlineDialog.isShown()) {
			new NovelErrorReporter(info).setCode(Integer.valueOf(7)).setReason("handlePurchaseBookCache").report("fail");
		} else if (info.purchaseMode != null && info.purchaseMode > 0L) {
			NovelDownloadItem purchaseRecord = getContext().getPurchaseStore().getRecord(info.bookId);
			// The chapter total is cachedUpTo (0 when null), or the whole serialNum once a
			// purchase record exists.
			Long cachedUpTo = info.cachedUpTo;
			int chapterTotal;
			if (cachedUpTo != null) {
				chapterTotal = (int) cachedUpTo.longValue();
			} else {
				chapterTotal = 0;
			}
			if (purchaseRecord != null) {
				chapterTotal = info.serialNum;
			}
			NovelBookInfo shelfInfo = findShelfBookById(info.bookId, 2, info.shelfCpId);
			if (shelfInfo != null) {
				shelfInfo.chapterTotal = chapterTotal;
				info.chapterTotal = chapterTotal;
			}
			BookCacheInfo novelCache = getContext().getOfflineManager().getCacheInfo(info.bookId);
			// If no shelf copy is found, info.chapterTotal keeps its incoming value for this
			// comparison. A non-empty payedSet always forces the check even when everything looks
			// cached.
			if (novelCache != null && novelCache.paidSerialId >= info.chapterTotal && (payedSet == null || payedSet.isEmpty())) {
				ToastUtils.show(StringRes.novel_offline_all_cached, Toast.LENGTH_SHORT);
				new NovelErrorReporter(info).setCode(Integer.valueOf(2))
						.setReason("handlePurchaseBookCache:BookPrice").report("fin");
			} else {
				loadingView = new NovelLoadingView(AppContext.getAppContext(), getContext());
				loadingView.setLoadingType(1, ResourceUtils.getString(StringRes.novel_offline_checking),
						ResourceUtils.getColor(ColorRes.novel_loading_text),
						ResourceUtils.getColor(ColorRes.novel_loading_background), 1);
				showView(loadingView);
				Message okMsg = Message.obtain();
				// handleMessage 103 takes the resulting stack and shows the prompt for
				// currentBook. arg1 stays 0 here, so the prompt's cacheSource is 0 on this path.
				okMsg.what = 103;
				checkDownloadChapters(info, new ArrayList(), mainHandler, okMsg);
			}
		} else if (info.cacheMode != null && info.cacheMode > 0L) {
			loadingView = new NovelLoadingView(AppContext.getAppContext(), getContext());
			loadingView.setLoadingType(1, ResourceUtils.getString(StringRes.novel_offline_checking),
					ResourceUtils.getColor(ColorRes.novel_loading_text),
					ResourceUtils.getColor(ColorRes.novel_loading_background), 1);
			showView(loadingView);
			requestChapterPages(info.bookId, info.serialNum, sid, info.cacheSource, true);
		} else {
			// Remaining case: every chapter up to serialNum is a candidate.
			int serialId = info.serialNum;
			NovelBookInfo shelfInfo = findShelfBookById(info.bookId, 2, info.shelfCpId);
			if (shelfInfo != null) {
				shelfInfo.chapterTotal = serialId;
				info.chapterTotal = serialId;
			}
			Stack<Integer> stack = new Stack<Integer>();
			BookCacheInfo novelCache = getContext().getOfflineManager().getCacheInfo(info.bookId);
			if (novelCache != null) {
				if (novelCache.paidSerialId >= info.chapterTotal && (payedSet == null || payedSet.isEmpty())) {
					ToastUtils.show(StringRes.novel_offline_all_cached, Toast.LENGTH_SHORT);
					new NovelErrorReporter(info).setCode(Integer.valueOf(2))
							.setReason("handlePurchaseBookCache:free").report("fin");
					return;
				}
				// Pushes from the top down, so the last element (the stack top) is the lowest
				// missing id. Example: serialNum 10 and paidSerialId 7 push 10, 9, 8, leaving 8 on
				// top; payedSet ids are then merged in.
				for (; serialId > novelCache.paidSerialId; serialId--) {
					stack.add(Integer.valueOf(serialId));
				}
				stack = mergeSortedIds(new Collection[] {stack, payedSet});
			} else {
				// Without a cache record, every chapter from serialNum down to 1 is queued.
				for (; serialId >= 1; serialId--) {
					stack.add(Integer.valueOf(serialId));
				}
			}
			showBookOfflineDialog(info, info.cacheSource, stack);
		}
	}

	// Only one offline prompt may exist; a second request while one is showing is reported as code
	// 7 and dropped. Confirming copies just the fields the cache task needs into a fresh
	// NovelBookInfo and starts the cache with the chosen stack. Confirming or cancelling both hide
	// the dialog and clear offlineDialog and browserContext to end the flow.
	void showBookOfflineDialog(final NovelBookInfo info, final int cacheSource, final Stack<Integer> stack) {
		if (offlineDialog != null && offlineDialog.isShown()) {
			new NovelErrorReporter(info).setCode(Integer.valueOf(7)).setReason("showBookOfflineDialog").report("fail");
		} else {
			offlineDialog = createDownloadPrompt(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The prompt passes itself as the clicked view, so the tag check filters out
					// clicks from other sources.
					if (view instanceof PromptDialog && "PROMPT_DOWNLOAD".equals(((PromptDialog) view).tag)) {
						LogUtils.t("NovelDataManager", "BHV_OFFLINE_DIALOG");
						new StatBuilder(7, info.bookId).forBook(info.bookId, 0, info.copyRightCpId).getSink()
								.log(11, new Object[] {"ndm", info.copyRightCpId, info.serialNum, info.chapterTotal,
										DebugFormat.describeRanges(stack, true), info.purchaseMode, info.cacheMode});
						StatManager.getInstance().reportAction("AKP19");
						NovelBookInfo cacheInfo = new NovelBookInfo();
						cacheInfo.bookId = info.bookId;
						cacheInfo.serialNum = info.serialNum;
						cacheInfo.bookType = info.bookType;
						cacheInfo.copyRightCpId = info.copyRightCpId;
						cacheInfo.shelfCpId = info.shelfCpId;
						cacheInfo.cacheSource = cacheSource;
						cacheInfo.chapterTotal = info.chapterTotal;
						NovelDataManager.this.startBookCache(cacheInfo, stack);
						NovelDataManager.this.hideView(NovelDataManager.this.offlineDialog);
						NovelDataManager.this.offlineDialog = null;
						NovelDataManager.this.browserContext = null;
					}
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					NovelDataManager.this.hideView(NovelDataManager.this.offlineDialog);
					NovelDataManager.this.offlineDialog = null;
					NovelDataManager.this.browserContext = null;
					new NovelErrorReporter(info).setCode(Integer.valueOf(1)).setReason("showBookOfflineDialog")
							.report("fail");
					StatManager.getInstance().reportAction("AKP20");
				}
			}, info, stack);
			showView(offlineDialog);
		}
	}

	// Views are shown only when the host is a NovelBaseContainer. Otherwise nothing is displayed,
	// but callers still store the view in their fields.
	public void showView(View view) {
		if (this.browserContext != null && browserContext instanceof NovelBaseContainer) {
			((NovelBaseContainer) this.browserContext).showView(view, true);
		}
	}

	// Each call takes the next sequence number (first call 1) and parks the callback under it. The
	// engine's type 49 event carries the same number back, and the callback is removed before it
	// is called.
	public void requestAppSign(SignCallback callback) {
		int seq = requestSeq + 1;
		requestSeq = seq;
		signCallbacks.put(seq, callback);
		engine.requestOfferAppSign(seq);
	}

	// Registers a callback for a book's content readiness; several callbacks can share one
	// BookState. An existing purchase record is reported to the callback at once via
	// onBookContentFailed, but the requests below still go out. The chapter half resolves through
	// one of three routes: immediately for oversea sources, through request code 301 (event 19),
	// or through requestUserBook 313 (event 12). The discount request always goes out and resolves
	// bit 0x01 through event 17.
	public void addCacheListener(String bookId, int cacheSource, BookContentCallback cb, int serialId, boolean oversea) {
		new StatBuilder(1, bookId).getSink().log(5, new Object[] {bookId, cacheSource, serialId, oversea});

		BookState state = bookStates.get(bookId);
		if (state == null) {
			state = new BookState(bookId);
			bookStates.put(bookId, state);
		}
		state.callbacks.add(cb);

		if (state.purchaseRecord == null) {
			state.purchaseRecord = getContext().getPurchaseStore().getRecord(bookId);
		}

		if (state.purchaseRecord != null) {
			cb.onBookContentFailed(bookId, state.purchaseRecord);
		}

		if (0 < cacheSource) {
			if (oversea) {
				// Oversea sources skip the paid-chapter query and count it as answered with an
				// empty download item.
				state.flags |= 0x02;
				state.downloadItem = new NovelDownloadItem();
			} else {
				requestChapterPages(bookId, cacheSource, 301, serialId, true);
			}
		} else {
			addChapterListener(this);
			engine.requestUserBook(bookId, serialId, 313);
		}

		this.engine.requestBookDiscount(bookId, serialId);
	}

	// After the current chapter loads, prefetches the next chapters in the background. Paid books
	// stop unless serialId is below cachedUpTo, a level limit of 0 disables prefetch, and fully
	// cached books (state 3) stop. Example: serialId 10 with levelLimit 6 checks chapter 13; if it
	// is missing, content from 11 is requested and message 112 continues with the returned
	// doneSerialId.
	public void doBookPrefetch(final int serialId, final NovelBookInfo book) {
		LogUtils.t("NovelDataManager", "doBookPrefetch start id:" + serialId + "," + book);
		ZoneEngine.getInstance().loadChapter(book.bookId, serialId, new ResultCallback() {

			public void onResult(Object result) {
				if (!book.isFree() && (book.cachedUpTo == null || serialId >= book.cachedUpTo)) {
					return;
				}

				int level = NovelDataManager.this.getContext().requestResults.getLevel();
				final int levelLimit = NovelUtils.getLevelLimit(level);
				LogUtils.t("NovelDataManager", "doBookPrefetch book=" + book.bookId + "|" + levelLimit + "|" + level
						+ "|" + book.bookType + "|" + book.extra);
				if (levelLimit == 0) {
					return;
				}

				BookCacheInfo cacheInfo = getInstance().getContext().getOfflineManager().getCacheInfo(book.bookId);
				if (cacheInfo != null && cacheInfo.state == 3) {
					return;
				}

				NovelDataManager.this.backgroundHandler.post(new Runnable() {
					@Override
					public void run() {
						// Probing the chapter halfway into the window avoids refetching when the
						// next chapters were already cached by an earlier round.
						if (ZoneEngine.getInstance().getCachedContent(book.bookId, serialId + levelLimit / 2) == null) {
							int doneSerialId = NovelDataManager.this.requestBookContent(book.bookId, serialId + 1,
									book.serialNum, levelLimit);
							LogUtils.t("NovelDataManager", "doBookPrefetch doneSerialId:" + doneSerialId);
							Message msg = Message.obtain();
							msg.what = 112;
							msg.arg2 = doneSerialId;
							msg.arg1 = levelLimit;
							msg.obj = book;
							NovelDataManager.this.mainHandler.sendMessage(msg);
						}
					}
				});
			}
		});
	}

	// The superclass sees every event first; the branches below add this class's handling keyed on
	// event.type.
	@Override
	public void onNovelEvent(NovelEvent event) {
		super.onNovelEvent(event);
		// Type 13 starts an offline download. offlineType 111, the code used by the wifi and
		// connectivity restarts in this class, goes straight to message 113 with no verification.
		// Other types verify unread cached chapters first. A missing shelf book is still passed
		// on, and verifyCacheForDownload then just sends the message.
		if (event.type == 13) {
			Message msg = mainHandler.obtainMessage(113, event);
			if (event.offlineType == 111) {
				LogUtils.t("NovelDataManager",
						"\u6536\u5230\u4e0d\u662f\u7531\u7528\u6237\u624b\u52a8\u89e6\u53d1\u7684TYPE_NOVEL_OFFLINE_NEW_START\u4e8b\u4ef6(\u53ef\u80fd\u662fwifi\u81ea\u52a8\u66f4\u65b0\u3001\u6216\u7f51\u7edc\u5207\u6362\u81ea\u52a8\u6062\u590d\u4e0b\u8f7d)\uff0c\u4e0d\u8fdb\u884c\u7f13\u5b58\u6062\u590d\uff0c\u76f4\u63a5\u4e0b\u8f7d\u65b0\u7ae0\u8282");
				msg.sendToTarget();
			} else {
				NovelBookInfo info = findShelfBookById(event.bookId, 2, event.shelfCpId);
				if (info == null) {
					new StatBuilder(7, event.bookId).getSink().log(8, new Object[] {"null"});
				}
				verifyCacheForDownload(info, msg, null);
			}
		} else if (event.type == 1) {
			// Shelf data is merged only when the event names its shelf ids; shelf listeners are
			// notified for every GetShelfDataRsp.
			if (event.data instanceof GetShelfDataRsp) {
				Integer[] shelfCpIds = event.shelfCpIds;
				if (shelfCpIds != null) {
					GetShelfDataRsp shelfData = (GetShelfDataRsp) event.data;
					onShelfDataReceived(shelfData, shelfCpIds, event.shelfCpId);
					checkBookCacheTaskRestart(getShelfBooks(), event.shelfCpId);
					if (shelfData.shelfExtra != null) {
						getContext().getShelfExtraStore().update(shelfData.shelfExtra);
					}
				}
				shelfStorage.notifyChanged();
			}
		} else if (event.type == 4) {
			onOptContentReceived((OptContentRsp) event.data, event.contentRequest, event.optExtra);
		} else if (event.type == 3) {
			// Scene 109 belongs to the integrity loop: a completed event sends message 107 so the
			// next cached book gets checked.
			if (event.scene == 109) {
				LogUtils.t("NovelDataManager", "TYPE_GET_CON_OFFLINE_RETRY2:" + event.completed);
				if (event.completed) {
					LogUtils.t("NovelDataManager", "TYPE_GET_CON_OFFLINE_RETRY2 start");
					Message okMsg = Message.obtain();
					okMsg.what = 107;
					mainHandler.sendMessage(okMsg);
				}
			}
			// Failed offline content builds an upload string. Example: type 106 with serial ids 5
			// and 6 gives "getContentFail-106-300005-300006-" followed by any pending stack ids
			// and the current time in milliseconds.
			if (!event.success) {
				ContentRequest request = event.contentRequest;
				if (ContentFlags.isOfflineContent(Integer.valueOf(request.contentType))) {
					LogUtils.t("NovelDataManager", "getContentFail contain bookId:" + request.bookId);
					StringBuffer buffer = new StringBuffer();
					buffer.append("getContentFail-").append(request.contentType).append("-");
					for (Integer serialId : request.serialIds) {
						buffer.append(serialId.intValue() + 300000);
						buffer.append("-");
					}
					if (request.bookInfo != null) {
						Stack<Integer> pendingStack = request.bookInfo.pendingStack;
						if (pendingStack != null && pendingStack.size() > 0) {
							for (Integer serialId : pendingStack) {
								buffer.append(serialId);
								buffer.append("-");
							}
						}
					}
					buffer.append(System.currentTimeMillis());
					Map map = new HashMap();
					map.put(request.bookId, buffer.toString());
					LogUtils.t("NovelDataManager", "checkDataIntegrity string:" + buffer.toString());
					StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_CACHE", map);
					new NovelErrorReporter(request.bookId).setCode(Integer.valueOf(20)).setMessage("err=" + event.errorCode).report("fail");
					new StatBuilder(7, request.bookId).withSerial(Integer.valueOf(request.serialId), this)
							.setWupError(event.requestCode, event.errorCode, "WUP_REQUEST_UPDATE_CONTENT").commit("0");
					// Marks the book so later offline progress callbacks for it are ignored. It
					// then posts a non-offline save result with errorType 2, which
					// handleContentSaveCallback turns into state 3 and a no-permission toast
					// carrying the error code.
					if (ContentFlags.hasFlag(request, 3)) {
						contentReadyFlags.put(request.bookId, true);
						ContentSaveInfo saveInfo = new ContentSaveInfo();
						saveInfo.saveType = 1;
						saveInfo.bookId = request.bookId;
						saveInfo.serialId = request.serialId;
						saveInfo.offline = false;
						saveInfo.contentType = request.contentType;
						saveInfo.shelfCpId = request.shelfCpId;
						saveInfo.totalSerial = request.totalSerial;
						saveInfo.prefetchCount = request.prefetchCount;
						saveInfo.allSaved = false;
						saveInfo.cacheUpdated = false;
						saveInfo.errorType = 2;
						saveInfo.chapterState = 1;
						saveInfo.errorDetail = event.errorCode;
						postContentSaveResult(saveInfo);
					}
				}
			}
		} else if (event.type == 48) {
			LogUtils.t("NovelDataManager", "TYPE_NOVEL_CHAPTER_DATA_HANDLE");
			ContentRequest request = event.contentRequest;
			boolean cover = request.cover;
			String bookId = request.bookId;
			LogUtils.t("NovelDataManager", "dataFromNetwork :" + event.fromNetwork + "|cover:" + cover + ", succ="
					+ event.success);
			ArrayList newChapters = request.newChapters;
			LogUtils.t("NovelDataManager", new StringBuilder().append("newChapters size:")
					.append(newChapters != null ? Integer.valueOf(newChapters.size()) : "null").toString());
			onNewChapters(cover, bookId, newChapters);
		} else if (event.type == 7) {
			LogUtils.t("NovelDataManager", "TYPE_NOVEL_CHAPTER_DATA result:" + event.success);
			NovelBookInfo info = findShelfBookById(event.bookId, 2, event.shelfCpId);
			if (event.success && info != null) {
				BookCacheInfo novelCache = NovelOfflineManager.getInstance().getCacheInfo(event.bookId);
				if (info != null && (novelCache != null && novelCache.state == 3 || event.fromNetwork)) {
					info.latestChapterTitle = event.latestChapterTitle;
					info.latestChapterId = event.latestChapterId;
					info.latestSerialId = event.latestSerialId;
					info.serialNum = event.serialNum;
					shelfStorage.updateBook(info);
				}
			}
			chapterRequesting.put(event.bookId, false);
		} else if (event.type == 12) {
			if (event.requestCode == 312) {
				if (event.success) {
					currentBook.cacheSource = event.shelfCpId;
					requestBookCache(currentBook, browserContext, 303, null);
				} else {
					hideView(loadingView);
					loadingView = null;
					browserContext = null;
					new NovelErrorReporter(event.bookId).setCode(Integer.valueOf(10)).report("fail");
				}
			} else if (event.requestCode == 313) {
				NovelBookInfo info = findShelfBookById(event.bookId, 2, event.shelfCpId);
				if (event.success && info != null) {
					if (info.isPayType(1)) {
						// A non-positive serialNum in the event falls back to the shelf copy's
						// count so the chapter query has a range.
						if (event.serialNum <= 0 && info.serialNum > 0) {
							event.serialNum = info.serialNum;
						}
						requestChapterPages(event.bookId, event.serialNum, 301, event.shelfCpId, true);
					} else {
						BookState state = bookStates.get(event.bookId);
						if (state != null) {
							state.flags |= 0x02;
							state.downloadItem = new NovelDownloadItem();
							dispatchBookState(state);
						}
					}
				} else {
					BookState state = bookStates.get(event.bookId);
					if (state != null) {
						LogUtils.t("NovelDataManager", "TYPE_GET_INFO_PAY success=false bookId=" + event.bookId
								+ " -> GetBookInfoSession.RSP_FAILED");
						new StatBuilder(1, event.bookId).setErrorCode("10");
						state.flags = -1;
						dispatchBookState(state);
					}
				}
			}
		} else if (event.type == 18) {
			// Records payed serial ids for verifyCacheForDownload. It then recomputes
			// currentBook's chapter total as pay-info count plus cachedUpTo: 30 infos and 20
			// cached give 50.
			if (event.success && (event.requestCode == 302 || event.requestCode == 303)) {
				LogUtils.t("NovelDataManager", "TYPE_NOVEL_WX_CHAPS_PAYED_DATA bookId:" + event.bookId);
				ArrayList chapPayInfos = (ArrayList) event.data;
				if (chapPayInfos != null) {
					LogUtils.t("NovelDataManager", "TYPE_NOVEL_WX_CHAPS_PAYED_DATA chapPayInfos:" + chapPayInfos.size());
					ArrayList<Integer> payedIds = new ArrayList<Integer>();
					for (ChapPayInfo cpi : (ArrayList<ChapPayInfo>) chapPayInfos) {
						if (cpi.payed) {
							payedIds.add(Integer.valueOf(cpi.serialId));
						}
					}
					pendingSerials.put(event.bookId, payedIds);
				}
				NovelBookInfo info = findShelfBookById(currentBook.bookId, 2, currentBook.shelfCpId);
				if (info != null) {
					Long cachedUpTo = info.cachedUpTo;
					int paidCount = cachedUpTo != null ? (int) cachedUpTo.longValue() : 0;
					info.chapterTotal = (chapPayInfos == null ? 0 : chapPayInfos.size()) + paidCount;
					currentBook.copyFrom(info);
				}
			}
		} else if (event.type == 19) {
			// Code 301 goes to onPayedPayResult; codes 302 and 303 continue the interactive flow
			// through checkDownloadChapters and message 103, with the shelf id in arg1 as the
			// prompt's cacheSource. Any failure there hides the loading view and ends the flow.
			if (event.requestCode != 303 && event.requestCode != 302) {
				if (event.requestCode == 301) {
					onPayedPayResult(event);
				}
			} else if (event.success) {
				ArrayList chapPayInfos = (ArrayList) event.data;
				if (chapPayInfos == null) {
					hideView(loadingView);
					loadingView = null;
					browserContext = null;
					new NovelErrorReporter(event.bookId).setStep(11).setMessage("rspPackage=null");
				} else {
					Message okMsg = Message.obtain();
					okMsg.what = 103;
					okMsg.arg1 = event.shelfCpId;
					checkDownloadChapters(currentBook, chapPayInfos, mainHandler, okMsg);
				}
			} else {
				hideView(loadingView);
				loadingView = null;
				browserContext = null;
				new NovelErrorReporter(event.bookId).setStep(11).setMessage("suc=false");
			}
		} else if (event.type == 8) {
			shelfSyncing = false;
		} else if (event.type == 15) {
			// Clearing the sort flag lets requestNovelShelfData query storage instead of syncing.
			// A Message with non-zero arg1 asks for that refresh now.
			userSortModified = false;
			LogUtils.t("NovelDataManager", "TYPE_NOVEL_UPDATE_SHELF_SORT has set mIsUserSortModify=false");
			if (event.data != null && event.data instanceof Message) {
				int shelfCpId = event.shelfCpId;
				if (((Message) event.data).arg1 != 0) {
					requestNovelShelfData(shelfCpId);
				}
			}
		} else if (event.type == 21) {
			// Non-null purchase records are converted and saved in one batch; nothing is written
			// when none remain.
			if (event.data instanceof GetBuyRecordRsp && event.success) {
				GetBuyRecordRsp buyRecord = (GetBuyRecordRsp) event.data;
				if (buyRecord.records != null) {
					ArrayList<NovelDownloadItem> items = new ArrayList<NovelDownloadItem>();
					for (CPUserPayRecord record : buyRecord.records) {
						if (record != null) {
							items.add(NovelDownloadItem.fromPayRecord(record));
						}
					}
					if (items.size() > 0) {
						getContext().getPurchaseStore().saveRecords(items);
					}
				}
			}
		} else if (event.type == 17) {
			// Discount answer for addCacheListener: sets bit 0x01. A successful response with no
			// entry for this book, or a failed request, sets flags to -1 so the callbacks are
			// released anyway.
			BookState state = bookStates.get(event.bookId);
			if (state != null) {
				state.flags |= 0x01;
				if (event.success && event.data instanceof getWenXueBookDiscountResp) {
					userBookDiscount discount = ((getWenXueBookDiscountResp) event.data).discounts
							.get(event.bookId);
					if (discount != null) {
						state.discount = discount.discount;
					} else {
						state.flags = -1;
						LogUtils.t("NovelDataManager", "TYPE_NOVEL_WX_USER_DISCOUNT success=true bookId=" + event.bookId
								+ " discount=null -> GetBookInfoSession.RSP_FAILED");
						new StatBuilder(1, event.bookId).setErrorCode("11");
					}
				} else {
					LogUtils.t("NovelDataManager", "TYPE_NOVEL_WX_USER_DISCOUNT success=false bookId=" + event.bookId
							+ " -> GetBookInfoSession.RSP_FAILED");
					state.flags = -1;
					new StatBuilder(1, event.bookId).setWupError(21, event.errorCode, "WUP_REQUEST_WX_USER_DISCOUNT");
				}
				dispatchBookState(state);
			}
		} else if (event.type == 49) {
			// Removing first means each sequence number is answered at most once. An unknown
			// number is only counted (ErrorStat 55).
			SignCallback callback = signCallbacks.get(event.requestSeq);
			signCallbacks.remove(Integer.valueOf(event.requestSeq));
			if (callback == null) {
				ErrorStat.getInstance().count(55);
			} else {
				if (event.data instanceof GetOfferAppSignRsp) {
					appSignRsp = (GetOfferAppSignRsp) event.data;
				}
				callback.onResult(appSignRsp, event.errorCode);
			}
		}
	}

	// Only detaches the callback; the BookState stays until dispatchBookState removes it.
	public void removeCacheListener(String bookId, BookContentCallback cb) {
		BookState state = bookStates.get(bookId);
		if (state != null) {
			state.callbacks.remove(cb);
		}
	}

	/**
	 * 检查是否需要重启书籍缓存
	 */
	public void checkBookCacheTaskRestart(ArrayList<NovelBookInfo> books, final int sceneId) {
		// Restarts cache tasks for shelf books once the shelf arrives. pendingFlag lets only the
		// first call schedule the scan, and nothing in this method clears it.
		LogUtils.t("NovelDataManager", "checkBookCacheTaskRestart()");
		if (books == null || books.size() <= 0) {
			return;
		}

		if (pendingFlag == false) {
			pendingFlag = true;
		} else {
			return;
		}

		final boolean offlineCheckDone = getContext().settings.isOfflineCheckDone();
		// The background runnable works on a copy of the list, so later changes to the caller's
		// list don't affect the scan.
		final ArrayList<NovelBookInfo> cbooks = (ArrayList<NovelBookInfo>) books.clone();
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.t("NovelDataManager", "checkBookCacheTaskRestart run");
				// Restarts only run on a connected wifi network.
				if (!(Apn.isNetworkConnected()) || !Apn.isWifiMode()) {
					return;
				} else {
					LogUtils.t("NovelDataManager", "run 2");
				}

				ArrayList<BookCacheInfo> offlines =
						(ArrayList<BookCacheInfo>) NovelOfflineManager.getInstance().getCacheInfos().clone();
				for (NovelBookInfo book : cbooks) {
					if (book.downloadState == 0) {
						for (BookCacheInfo offlineInfo : offlines) {
							LogUtils.t("NovelDataManager", "novelofflineinfo:" + offlineInfo.toString());
							// Only not-downloading books matching a started offline record (state
							// other than 0) are considered, and only free or epub books.
							if (offlineInfo.state != 0 && book.bookId.equals(offlineInfo.bookId)
									&& ((book.isFree()) || (book.isEpubBook()))) {
								int remoteTotalSerial = book.serialNum;
								// A restart is due for an in-progress record (state 1). Paid-mode
								// books also restart when complete (state 3) after the integrity
								// check has finished.
								boolean newChapterSerialExists =
										(offlineInfo.state == 1)
												|| (book.payMode > 0 && offlineCheckDone
														&& offlineInfo.state == 3);
								if (newChapterSerialExists) {
									// Epub books with a URL are reprocessed through the epub
									// processor. Other books request chapters with offline type
									// 111, which onNovelEvent sends on without verification.
									if (book.isEpubBook() && !TextUtils.isEmpty(book.epubUrl)) {

										NovelDataManager.this.getContext().getEpubProcessor().processEpub(book.bookId, book.epubUrl,
												5, 2, false, null, 1);

									} else {
										new NovelErrorReporter(offlineInfo.bookId).reportValue("wifi", null);
										NovelBookInfo cacheInfo = new NovelBookInfo();
										cacheInfo.bookId = offlineInfo.bookId;
										cacheInfo.serialNum = remoteTotalSerial;
										cacheInfo.bookType = book.bookType;
										cacheInfo.cacheSource = sceneId;
										cacheInfo.shelfCpId = book.shelfCpId;
										NovelDataManager.this.requestChapters(cacheInfo, 111);
									}
								}
							}
						}
					}
				}
			}
		});
	}

	@Override
	public boolean cacheNovel(NovelBookInfo info) {
		return startBookCache(info, null);
	}

	@Override
	public void deleteShelfBooks(Collection<NovelBookInfo> books, int shelfCpId) {
		// Local books are removed from the local book manager before the superclass deletes the
		// shelf entries.
		for (NovelBookInfo book : books) {
			if (NovelBookInfo.isLocalBook(book.bookId)) {
				getContext().getLocalBookManager().remove(book.bookId, null, true);
			}
		}
		super.deleteShelfBooks(books, shelfCpId);
	}

	// Applies a content save result. saveType 2 updates the in-memory chapter's path, ready flag
	// and state. saveType 1 advances the book's BookCacheInfo progress, reports non-offline
	// errors, persists the record and dispatches event 41. On allSaved it also starts a follow-up
	// content request and clears the task markers.
	void handleContentSaveCallback(Message msg) {
		ContentSaveInfo callBack = (ContentSaveInfo) msg.obj;
		LogUtils.t("NovelDataManager", "MSG_CONTENT_SAVE_CALL_BACK callBack:" + callBack);
		if (callBack.saveType == 2) {
			ChapterInfo curChapter = this.getChapterInfo(callBack.bookId, callBack.serialId);
			if (curChapter != null) {
				curChapter.contentPath = callBack.contentPath;
				curChapter.contentReady = callBack.contentReady;
				curChapter.chapterState = callBack.chapterState;
			}
		} else if (callBack.saveType == 1) {
			String bookId = callBack.bookId;
			LogUtils.t("NovelDataManager", "novelpiling callback:" + callBack + "," + bookId);
			// The chapter list moves to soft storage except while an offline save is still
			// partial.
			if (callBack.offline && callBack.allSaved || (!callBack.offline)) {
				moveChapterListToSoft(bookId, false);
			}

			// Set by the content failure branch of onNovelEvent; while it is true, offline
			// progress for the book is dropped.
			if (contentReadyFlags.containsKey(bookId)
					&& contentReadyFlags.get(bookId) == true
					&& callBack.offline == true) {
				LogUtils.t("NovelDataManager", "should abandom!");
			} else {
				NovelBookInfo info = findShelfBookById(bookId, 0, callBack.shelfCpId);

				BookCacheInfo novelCache = getContext().getOfflineManager().getCacheInfo(bookId);

				if ((info != null) && (novelCache != null)) {
					novelCache.bookId = bookId;
					novelCache.bookTag = info.copyRightCpId;
					if (callBack.offline) {
						// Free books advance curSerialId only for content types with flag 3.
						// allSaved jumps to totalSerial, or keeps totalSerialId when the callback
						// has no total. Paid books advance paidSerialId, jumping to the shelf
						// chapterTotal on allSaved.
						if (info.copyRightCpId == 0) {
							if (ContentFlags.hasFlag(Integer.valueOf(callBack.contentType), 3)) {
								if (callBack.allSaved) {
									novelCache.curSerialId = (callBack.totalSerial > 0) ? callBack.totalSerial
											: novelCache.totalSerialId;
								} else {
									novelCache.curSerialId = callBack.serialId;
								}
							}
						} else {
							novelCache.paidSerialId = callBack.serialId;
							if (callBack.allSaved) {
								novelCache.paidSerialId = info.chapterTotal;
							}
						}

						// State 3 marks the book complete, state 1 marks a download still running.
						novelCache.state = callBack.allSaved ? 3 : 1;

						new NovelErrorReporter(info).reportValue("download_num", Integer.valueOf(1));
					} else {
						// A non-offline result always leaves state 3. For content types 105, 106
						// and 111 (the request types used by startBookCache and the restarts) the
						// task marker is cleared and errorType picks the toast.
						novelCache.state = 3;

						if ((callBack.contentType == 106)
								|| (callBack.contentType == 105)
								|| (callBack.contentType == 111)) {
							bookTaskExists.remove(bookId);

							// errorType 3 names the storage volume holding the cache dir, falling
							// back to a default name when the volume or its name is unknown.
							if (callBack.errorType == 3) {
								String name = null;
								File cacheDir = this.getContext().storage.getCacheDir();
								if (cacheDir != null) {
									String vol = StorageUtils.getStorageRoot(cacheDir.getAbsolutePath());
									if (!TextUtils.isEmpty(vol)) {
										name = StorageUtils.getStorageName(vol);
									}
								}
								if (TextUtils.isEmpty(name)) {
									name = ResourceUtils.getString(StringRes.novel_default_storage_name);
								}
								ToastUtils.show(ResourceUtils.getString(StringRes.novel_offline_no_space, new Object[] {name}), Toast.LENGTH_LONG);
							} else if (callBack.errorType == 1) {
								ToastUtils.show(StringRes.novel_offline_no_sdcard, Toast.LENGTH_LONG);
							} else if (callBack.errorType == 2) {
								String text = ResourceUtils.getString(StringRes.novel_offline_no_permission);
								if (callBack.errorDetail != null) {
									text += "(" + String.valueOf(callBack.errorDetail) + ")";
								}
								ToastUtils.show(text, Toast.LENGTH_LONG);
							}

							new NovelErrorReporter(callBack.bookId).setStep(21).setMessage("errorType=" + callBack.errorType).report("fail");
							new StatBuilder(7, callBack.bookId).setStage("22").setErrorMsg("errorType=" + callBack.errorType)
									.withSerial(Integer.valueOf(callBack.serialId), this).commit("0");
						}
					}

					// A known total caps progress. Example: curSerialId 120 with totalSerial 100
					// becomes 100. Free books are capped only for content types 105 and 111, paid
					// books always.
					if (callBack.totalSerial > 0) {
						novelCache.totalSerialId = callBack.totalSerial;
						novelCache.maxSerialId = callBack.totalSerial;

						if (info.copyRightCpId == 0) {
							if ((callBack.contentType == 105)
									|| (callBack.contentType == 111)) {
								if (novelCache.curSerialId > callBack.totalSerial) {
									novelCache.curSerialId = callBack.totalSerial;
								}
							}
						} else {
							if (novelCache.paidSerialId > callBack.totalSerial) {
								novelCache.paidSerialId = callBack.totalSerial;
							}
						}
					}

					// Partial offline saves without cacheUpdated skip persisting and the event;
					// listeners hear only meaningful changes, completion, or non-offline results.
					if (callBack.cacheUpdated || callBack.allSaved || !callBack.offline) {
						LogUtils.t("NovelDataManager", "updateNovelCache: " + novelCache.describe(novelCache.totalSerialId) + "; "
								+ novelCache);
						NovelOfflineManager.getInstance().update(novelCache);
						NovelEvent event = new NovelEvent(true, 41);
						event.bookId = callBack.bookId;
						event.completed = callBack.allSaved;
						event.notifyShelf = false;
						event.shelfCpId = callBack.shelfCpId;
						engine.dispatchEvent(event);
					}
				}
				// Completion ends the task: a follow-up content request, the notifier state
				// cleared, the task marker removed, and the abandon flag reset.
				if (callBack.allSaved) {
					requestBookContent(bookId, callBack.shelfCpId, callBack.totalSerial, callBack.prefetchCount);
					getContext().getNotifier().clearBookState(bookId);
					bookTaskExists.remove(bookId);

					contentReadyFlags.put(bookId, false);
				}
			}
		}
	}

	// Message 113 after a type 13 event. An Object[] payload carries the verifier's rebuilt stack
	// at index 2 and the event at index 3; the two stacks are merged. A bare NovelEvent uses its
	// chapterStack as is. Both post message 101 with serialNum in arg1, offlineType in arg2 and
	// offlineNew set true.
	void handleChapterSync(Message msg) {
		if (msg.obj instanceof Object[]) {
			Object[] params = (Object[]) msg.obj;
			Stack<Integer> preStack = (Stack<Integer>) params[2];
			NovelEvent event = (NovelEvent) params[3];
			Stack<Integer> stack = this.mergeSortedIds(new Collection[] {preStack, event.chapterStack});

			String preChapDesc = DebugFormat.describeRanges(preStack, true);
			String postChapDesc = DebugFormat.describeRanges(event.chapterStack, true);
			LogUtils.t("NovelDataManager", "未读章节离线缓存校验完毕 checkResult=" + preChapDesc
					+ " originalStack=" + postChapDesc);
			// regain_num counts the chapters the verifier marked for download again.
			new NovelErrorReporter(event.bookId).putExtra("regain_num", Integer.valueOf(preStack.size()), true);
			new StatBuilder(7, event.bookId).getSink().log(16, new Object[] {1, event.serialNum, event.offlineType,
					event.shelfCpId, preChapDesc, postChapDesc});

			mainHandler.obtainMessage(101,
					event.serialNum,
					event.offlineType,
					new Object[] {event.bookId, Integer.valueOf(event.shelfCpId), Boolean.valueOf(true), stack})
					.sendToTarget();
		} else if (msg.obj instanceof NovelEvent) {
			NovelEvent event = (NovelEvent) msg.obj;

			new StatBuilder(7, event.bookId).getSink().log(16, new Object[] {2, event.serialNum, event.offlineType,
					event.shelfCpId, DebugFormat.describeRanges(event.chapterStack, true)});

			mainHandler.obtainMessage(101,
					event.serialNum,
					event.offlineType,
					new Object[] {event.bookId, Integer.valueOf(event.shelfCpId), Boolean.valueOf(true),
							event.chapterStack}).sendToTarget();
		}
	}

	// Message 101 payload. Content types with flag 3 update the cache record and request content.
	// Free books request the range after curSerialId, or use the chapter stack. Paid books need a
	// non-empty stack. offlineType 109 instead runs a chapter check for the integrity loop and
	// replies with message 108.
	void handleContentOffline(Message msg) {
		LogUtils.t("NovelDataManager", "MSG_CONTENT_OFFLINE +++++++");
		// args[]: String bookId, int cacheSource, boolean offlineNew, Stack<Integer> chpStack
		Object[] args = (Object[]) msg.obj;
		String bookId = (String) args[0];
		int cacheSource = (Integer) args[1];
		boolean offlineNew = (Boolean) args[2];
		Stack<Integer> chpStack = (Stack<Integer>) args[3];
		int serialNum = msg.arg1;
		int offlineType = msg.arg2;

		LogUtils.t("NovelDataManager", "bookId:" + bookId + "|serialNum:" + serialNum + "|offlineType:" + offlineType
				+ "|offlineNew:" + offlineNew);
		ReportSink reporter = new StatBuilder(7, bookId).getSink();
		reporter.log(2, new Object[] {10, cacheSource, offlineNew,
				DebugFormat.describeRanges(chpStack, true), serialNum, offlineType});
		if (ContentFlags.hasFlag(Integer.valueOf(offlineType), 3)) {
			NovelBookInfo info = null;
			// offlineNew copies the latest chapter at serialNum onto the shelf book before
			// caching.
			if (offlineNew) {
				info = this.findShelfBookById(bookId, 0, cacheSource);
				if (info != null) {
					ChapterInfo serialChapter = ZoneEngine.getInstance().getChapterInfo(bookId, serialNum);
					if (serialChapter != null) {
						info.latestChapterTitle = serialChapter.title;
						info.latestChapterId = serialChapter.chapterId;
						info.latestSerialId = serialChapter.serialId;
					}

					info.serialNum = serialNum;
					shelfStorage.updateBook(info);
				}
			}
			BookCacheInfo novelCache = NovelOfflineManager.getInstance().getCacheInfo(bookId);
			LogUtils.t("NovelDataManager", "offline info:" + novelCache);
			if (novelCache == null) {
				new NovelErrorReporter(bookId).setCode(Integer.valueOf(19)).setReason("offInfo=null").report("fail");
				if (ContentFlags.hasFlag(Integer.valueOf(offlineType), 1)) {
					new StatBuilder(7, bookId).setErrorCode("20").setErrorMsg("offInfo=null").commit("0");
				}
			} else {
				String offlineDesc = "[" + novelCache.toString() + "," + serialNum
						+ "," + DebugFormat.describeRanges(chpStack, true) + "]";
				reporter.log(2, new Object[] {15, novelCache});
				// The previous total is kept to tell a steady book from one whose chapter count
				// changed.
				int preSerialNum = novelCache.totalSerialId;
				novelCache.totalSerialId = serialNum;
				if (novelCache.bookTag == 0) {
					// Computed before any stack rewind. Example: cur 40, total 50 gives start 41,
					// limit 10; cur 50, total 50 gives start 50, limit 0.
					int startSid = Math.min(novelCache.totalSerialId, novelCache.curSerialId + 1);
					int limitNum = Math.max(0, novelCache.totalSerialId - novelCache.curSerialId);
					if (chpStack != null && !chpStack.isEmpty()) {
						// The stack top is the lowest queued id, so progress rewinds to just
						// before it: top 12 gives cur 11. Any queued work puts the record back in
						// state 1.
						int curSerialId = chpStack.peek() - 1;
						reporter.log(2, new Object[] {20, curSerialId, novelCache.totalSerialId});
						if (curSerialId < novelCache.totalSerialId) {
							LogUtils.t("NovelDataManager", "重置缓存进度" + novelCache + " -> cur_sid=" + curSerialId);
							novelCache.curSerialId = curSerialId;
						}
						novelCache.state = 1;
					}

					// Progress never exceeds the total; reaching it marks the record complete
					// (state 3).
					if (novelCache.curSerialId >= novelCache.totalSerialId) {
						LogUtils.t("NovelDataManager", "修正缓存进度" + novelCache + " -> cur_sid=" + novelCache.totalSerialId);
						reporter.log(2, new Object[] {30, novelCache.curSerialId, novelCache.totalSerialId});
						novelCache.curSerialId = novelCache.totalSerialId;
						novelCache.state = 3;
					}

					LogUtils.t("NovelDataManager", "updateNovelCache: " + novelCache.describe(serialNum) + "; " + novelCache);

					NovelOfflineManager.getInstance().update(novelCache);
					// Nothing to fetch. An unchanged positive total means a re-download of a
					// complete book, so data integrity is checked. A changed or zero total is
					// reported as error 19 with the chapter list attached.
					if ((novelCache.curSerialId >= novelCache.totalSerialId) && ((chpStack == null) || chpStack.isEmpty())) {
						if ((preSerialNum == novelCache.totalSerialId) && preSerialNum > 0) {
							checkDataIntegrity(bookId, cacheSource, serialNum, false);
						} else {
							String bookModel = DebugFormat.describeChapterList(this.getChapterList(bookId));
							String reportStr = offlineDesc + "," + bookModel;
							reporter.log(2, new Object[] {40, bookModel});
							new NovelErrorReporter(bookId).setCode(Integer.valueOf(19)).setReason("CurSerialId>=TotalSerialId").putExtra("ext_msg", reportStr, true).report("fail");
							if (ContentFlags.hasFlag(Integer.valueOf(offlineType), 1)) {
								new StatBuilder(7, bookId).setErrorCode("20").setErrorMsg("CurSerialId>=TotalSerialId").commit("0");
							}
						}
					} else {
						reporter.log(2, new Object[] {35, startSid, limitNum, novelCache.totalSerialId});
						// A return of 0 means no request was issued; it is reported with the
						// start, limit and stack added to the description.
						if (this.requestOptContents(
								bookId,
								cacheSource,
								0,
								startSid,
								limitNum,
								novelCache.totalSerialId,
								0,
								"",
								offlineType,
								0,
								"",
								"",
								false,
								false,
								chpStack) == 0) {
							try {
								offlineDesc += "," + startSid
										+ "," + limitNum
										+ "," + DebugFormat.describeRanges(chpStack, true);
							} catch (Throwable tr) {
							}
							new NovelErrorReporter(bookId).setCode(Integer.valueOf(19)).setReason("chpStack.isEmpty2").putExtra("ext_msg", offlineDesc, true).report("fail");
							if (ContentFlags.hasFlag(Integer.valueOf(offlineType), 1)) {
								new StatBuilder(7, bookId).setErrorCode("20").setErrorMsg("chpStack.isEmpty2").commit("0");
							}
						}
					}
				} else {
					if ((chpStack != null) && !chpStack.isEmpty()) {
						requestContentWithStack(bookId, cacheSource, 0, chpStack,
								0,
								"",
								offlineType,
								0,
								"",
								"", false, null, false);
					} else {
						new NovelErrorReporter(bookId).setCode(Integer.valueOf(19)).setReason("chpStack.isEmpty").putExtra("ext_msg", offlineDesc, true).report("fail");
						if (ContentFlags.hasFlag(Integer.valueOf(offlineType), 1)) {
							new StatBuilder(7, bookId).setErrorCode("20").setErrorMsg("chpStack.isEmpty").commit("0");
						}
					}
				}
			}

		} else if (offlineType == 109) {
			// The verifier replies with message 108, which handleCheckOfflineBookLoop handles; the
			// record's tag 0 picks the free shelf copy.
			Message okMsg = Message.obtain();
			okMsg.what = 108;
			okMsg.arg1 = 0;
			okMsg.arg2 = 0;

			NovelBookInfo info = this.findShelfBookById(bookId, 0, 0);
			if (info == null) {
				LogUtils.t("NovelDataManager", "checkOfflineBookIntergrity has an error");
			} else {
				Stack<Integer> missingIds = new Stack<Integer>();
				HashMap payedMap = new HashMap();
				ZoneEngine.getInstance().verifyChapters(info, missingIds, false, payedMap,
						mainHandler,
						okMsg, 0,
						new ChapterVerifier.Params(7));
			}
		}
	}

	// Message 102: reports the cache as finished and dispatches a completed event 41 for the book.
	void handleContentOfflineRetry(Message msg) {
		LogUtils.t("NovelDataManager", "MSG_CONTENT_OFFLINE_RETRY");
		// args[]: Boolean, NovelBookInfo info
		Object[] args = (Object[]) msg.obj;
		Boolean needFetch = (Boolean) args[0];
		NovelBookInfo info = (NovelBookInfo) args[1];
		new NovelErrorReporter(info).report("fin");
		new StatBuilder(7, info.bookId).commit("1");
		NovelEvent event = new NovelEvent(true, 41);
		event.bookId = info.bookId;
		event.completed = true;
		event.notifyShelf = false;
		this.engine.dispatchEvent(event);
	}

	// Starts or resumes caching. After the storage check it creates a cache record when there is
	// none or it is at state 0, and adds the book to the shelf with a notification if needed. It
	// then picks a request. No cached header: prepare the book and request type 106, with paid ids
	// on pendingStack for paid books. Header but no earlier record: paid books post message 101
	// directly, free books request 106. Existing record: resume with 105. Returns true only when
	// storage passed.
	public boolean startBookCache(NovelBookInfo info, Stack<Integer> paidIds) {
		boolean success = false;
		LogUtils.t("NovelDataManager", "novelpiling startBookCache info:" + info);
		QualityReport report = new StatBuilder(7, info.bookId)
				.forBook(info.bookId, 0, info.copyRightCpId);
		report.getSink().log(1, new Object[] {info.copyRightCpId, DebugFormat.describeRanges(paidIds, true),
				info.serialNum, info.getReadSerialId()});
		if (checkSdcardForCache(info, (paidIds != null) && !paidIds.isEmpty() ? paidIds.size() : info.serialNum, report)) {
			//查询离线任务是否已经存在
			BookCacheInfo novelCache = NovelOfflineManager.getInstance().getCacheInfo(info.bookId);
			// Taken before addCacheInfo, so the branches below see whether a record existed before
			// this call.
			boolean hasCache = (novelCache != null);
			LogUtils.t("NovelDataManager", "startBookCache novelCache:" + novelCache);
			if (!hasCache || (novelCache != null) && (novelCache.state == 0)) {
				NovelOfflineManager.getInstance().addCacheInfo(info.bookId, info.serialNum, info.copyRightCpId);
			}
			if (this.findShelfBookById(info.bookId, 0, info.shelfCpId) == null) {
				addToShelf(info, 311);

				Bundle params = new Bundle();
				params.putInt("shelf_cp_id", info.shelfCpId);

				getContext().getNotifier().notifyShelf(null,
						ResourceUtils.getString(StringRes.novel_shelf_added_title),
						ResourceUtils.getString(StringRes.novel_shelf_added_text),
						params);
			}

			boolean existHeader = ZoneEngine.getInstance().hasCache(info.bookId, 3);
			LogUtils.t("NovelDataManager", "novelpiling startBookCache existHeader:" + existHeader);
			report.getSink().log(1, new Object[] {existHeader, hasCache, info.copyRightCpId, info.shelfCpId});
			if (!existHeader) {
				LogUtils.t("NovelDataManager", "startBookCache info.mCopyRightCpId:" + info.copyRightCpId);
				ZoneEngine.getInstance().prepareBook(info);
				if (info.copyRightCpId > 0) {
					info.pendingStack = paidIds;
				}
				requestChapters(info, 106);
			} else {
				LogUtils.t("NovelDataManager", "novelpiling startBookCache cached:" + hasCache + ", info.mCopyRightCpId:" + info.copyRightCpId);
				if (!hasCache) {
					if (info.copyRightCpId > 0) {
						Message okMsg = Message.obtain();
						okMsg.what = 101;
						okMsg.arg1 = info.serialNum;
						okMsg.arg2 = 106;
						okMsg.obj = new Object[] {info.bookId, info.shelfCpId, false, paidIds};
						sendMessage(okMsg);
					} else {
						requestChapters(info, 106);
					}
				} else {
					info.pendingStack = paidIds;
					requestChapters(info, 105);
				}
			}

			// Notifier states 3 then 2 are set in this order on every successful start.
			bookTaskExists.put(info.bookId, true);
			getContext().getNotifier().setBookState(info.bookId, 3);
			getContext().getNotifier().setBookState(info.bookId, 2);
			success = true;
		}
		return success;
	}

	// One pass of the background integrity loop; it needs a connected wifi network. An empty list
	// ends the loop for good by marking the check done. Records are marked checked as they are
	// visited, and the first complete free book still on the shelf gets a 109 chapter request.
	// That ends the pass, so at most one book is requested per pass.
	public boolean checkOfflineBookIntegrity(ArrayList<BookCacheInfo> offlines) {
		LogUtils.t("NovelDataManager", "checkOfflineBookIntergrity()");
		if (!Apn.isNetworkConnected()) return false;
		if (!Apn.isWifiMode()) return false;
		if (offlines == null || offlines.size() < 1) {
			LogUtils.t("NovelDataManager", "checkOfflineBookIntergrity game over");
			getContext().settings.setOfflineCheckDone(true);
			return false;
		}
		LogUtils.t("NovelDataManager", "checkOfflineBookIntergrity() step 2");
		// The list is a shallow clone from message 107, so the checked flag lands on the shared
		// records and later passes skip them.
		for (BookCacheInfo offlineBook : offlines) {
			if (offlineBook.checked) {
				continue;
			}
			//标记为已经处理过了
			offlineBook.checked = true;
			if (offlineBook.state == 3) {
				LogUtils.t("NovelDataManager", "checkOfflineBookIntergrity novelofflineinfo:" + offlineBook.toString());
				if (offlineBook.bookTag == 0) {
					NovelBookInfo info = this.findShelfBookById(offlineBook.bookId, 0, 0);
					if (info != null) {
						requestChapters(info, 109);
						return true;
					} else {
						LogUtils.t("NovelDataManager", "checkOfflineBookIntergrity has an error");
					}
				}
			}
		}

		return true;
	}

	// Message 108 from the integrity verifier. needFetch requests the missing chapters as type 109
	// at the given serial and cacheSource. Otherwise the loop ends when the offline manager is
	// empty, or message 107 starts the next pass.
	void handleCheckOfflineBookLoop(Message msg) {
		LogUtils.t("NovelDataManager", "handCheckOfflineBookLoop");
		Object[] args = (Object[]) msg.obj;
		Boolean needFetch = (Boolean) args[0];
		LogUtils.t("NovelDataManager", "handCheckOfflineBookLoop:" + needFetch);
		NovelBookInfo info = (NovelBookInfo) args[1];
		Stack<Integer> chpStack = (Stack<Integer>) args[2];
		int serialId = msg.arg1;
		int cacheSource = msg.arg2;
		if (needFetch) {
			requestContentWithStack(info.bookId, cacheSource, serialId, chpStack,
					0,
					"",
					109,
					0,
					"",
					"", false, null, false);
		} else {
			if (NovelOfflineManager.getInstance().isEmpty()) {
				LogUtils.t("NovelDataManager", "handCheckOfflineBookLoop game over");
				getContext().settings.setOfflineCheckDone(true);
			} else {
				LogUtils.t("NovelDataManager", "handCheckOfflineBookLoop start");
				Message okMsg = Message.obtain();
				okMsg.what = 107;
				mainHandler.sendMessage(okMsg);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The superclass gets first refusal; only codes it leaves unhandled reach the switch.
		if (super.handleMessage(msg)) {
			return true;
		}

		LogUtils.t("NovelDataManager", "key:" + msg.what);
		switch (msg.what) {
		case 101:
			handleContentOffline(msg);
			return true;
		case 102:
			handleContentOfflineRetry(msg);
			return true;
		// Reply to checkDownloadChapters: a non-empty stack at index 2 opens the prompt for
		// currentBook with arg1 as cacheSource; an empty one ends the flow with an all-cached
		// toast.
		case 103: {
			LogUtils.t("NovelDataManager", "MSG_CHECK_DOWNLOAD_CALL_BACK +++++++");
			hideView(this.loadingView);
			this.loadingView = null;
			Object[] params = (Object[]) msg.obj;
			Boolean cacheFlag = (Boolean) params[0];
			LogUtils.t("NovelDataManager", "MSG_CHECK_DOWNLOAD_CALL_BACK:" + cacheFlag);
			Stack<Integer> stack = (Stack<Integer>) params[2];
			if (stack.size() > 0) {
				showBookOfflineDialog(currentBook, msg.arg1, stack);
			} else {
				ToastUtils.show(StringRes.novel_offline_all_cached, Toast.LENGTH_SHORT);
				browserContext = null;
				new NovelErrorReporter(currentBook.bookId).setCode(Integer.valueOf(2)).setReason("MSG_CHECK_DOWNLOAD_CALL_BACK").report("fin");
			}
			return true;
		}
		case 104:
			handleContentSaveCallback(msg);
			return true;
		case 107:
			LogUtils.t("NovelDataManager", "MSG_CHECK_OFFLINE_BOOK +++++++");
			// The setting can switch the integrity loop off; otherwise each pass works on a copy
			// of the record list.
			if (!getContext().settings.isOfflineCheckDisabled()) {
				ArrayList<BookCacheInfo> offlines =
						(ArrayList<BookCacheInfo>) NovelOfflineManager.getInstance().getCacheInfos().clone();
				checkOfflineBookIntegrity(offlines);
			}
			return true;
		case 108:
			LogUtils.t("NovelDataManager", "MSG_CHECK_OFFLINE_BOOK_LOOP +++++++");
			handleCheckOfflineBookLoop(msg);
			return true;
		case 111:
			onConnectivityHave();
			return true;
		case 112:
			// Prefetch continuation from doBookPrefetch: arg2 is the last chapter fetched, arg1
			// the window size.
			int doneSerialId = msg.arg2;
			int cacheChpNum = msg.arg1;
			NovelBookInfo novelInfo = (NovelBookInfo) msg.obj;
			LogUtils.t("NovelDataManager", "doneSerialId:" + doneSerialId + ", cacheChpNum:" + cacheChpNum + ", novelInfo:" + novelInfo);
			if (doneSerialId >= novelInfo.serialNum) {
				//最后一个章节
				return true;
			}

			// Paid books prefetch only inside cachedUpTo; free books always fall through to the
			// second request.
			if (!novelInfo.isFree() && (novelInfo.cachedUpTo == null || doneSerialId >= novelInfo.cachedUpTo)) {
				return true;
			}

			// The window is cut to cachedUpTo. Example: done 18, window 6, cachedUpTo 20: 18+1+6 =
			// 25 > 20, so chapters from 19 are requested with count 20-18 = 2.
			if (!novelInfo.isFree() && (doneSerialId + 1 + cacheChpNum > novelInfo.cachedUpTo)) {
				Long cachedUpTo = novelInfo.cachedUpTo;
				int totalChpLimit = cachedUpTo != null ? (int) cachedUpTo.longValue() : 0;
				requestOptContents(novelInfo.bookId, novelInfo.shelfCpId,
						novelInfo.startFlag, doneSerialId + 1, totalChpLimit - doneSerialId,
						novelInfo.serialNum,
						0,
						"",
						103,
						0,
						"",
						"", false, false, null);
				LogUtils.t("NovelDataManager", "doBookPrefetch start:" + (doneSerialId + 1) + "|end:" + (totalChpLimit - doneSerialId));
			} else {
				// Otherwise the window is clipped to the chapters left. Example: done 10, window
				// 6, serialNum 100 requests 6 chapters from 11.
				requestOptContents(novelInfo.bookId, novelInfo.shelfCpId,
						novelInfo.startFlag, doneSerialId + 1, Math.min(cacheChpNum, novelInfo.serialNum - doneSerialId),
						novelInfo.serialNum,
						0,
						"",
						103,
						0,
						"",
						"", false,
						false, null);
				LogUtils.t("NovelDataManager", "doBookPrefetch start:" + (doneSerialId + 1) + "|end:" + Math.min(cacheChpNum, novelInfo.serialNum - doneSerialId));
			}
			return true;
		case 113:
			handleChapterSync(msg);
			return true;
		default:
			return false;
		}
	}

	/**
	 * 因为网络切换而进行的缓存重启
	 */
	protected void onConnectivityHave() {
		// Message 111 after connectivity returns. It restarts caching for complete free books
		// (state 3, tag 0) whose total has grown past curSerialId and that have no running task.
		// The task is marked at once, so repeated calls don't queue duplicates. In-progress
		// records (state 1) of epub books are reprocessed instead.
		LogUtils.t("NovelDataManager", "onConnectivityHave");
		ArrayList<BookCacheInfo> offlines =
				NovelOfflineManager.getInstance().getCacheInfos();
		for (BookCacheInfo offlineInfo : offlines) {
			boolean newChapterSerialExists = false;
			boolean taskExists = false;
			if (bookTaskExists.containsKey(offlineInfo.bookId)) {
				taskExists = bookTaskExists.get(offlineInfo.bookId);
			}
			LogUtils.t("NovelDataManager", "onConnectivityHave isExsitTask:" + taskExists + ", offline data:" + offlineInfo);
			newChapterSerialExists = (!taskExists)
					&& (offlineInfo.curSerialId < offlineInfo.totalSerialId)
					&& (offlineInfo.bookTag == 0)
					&& (offlineInfo.state == 3);
			if (newChapterSerialExists) {
				new NovelErrorReporter(offlineInfo.bookId).reportValue("cnn_hav",
						Integer.valueOf(offlineInfo.bookTag));
				NovelBookInfo cacheInfo = new NovelBookInfo();
				cacheInfo.bookId = offlineInfo.bookId;
				cacheInfo.serialNum = offlineInfo.totalSerialId;
				// Only tag 0 records reach here, so cacheSource and shelfCpId are both 0.
				cacheInfo.cacheSource = offlineInfo.bookTag;
				cacheInfo.shelfCpId = offlineInfo.bookTag;
				requestChapters(cacheInfo, 111);
				bookTaskExists.put(offlineInfo.bookId, true);
			} else if (offlineInfo.state == 1) {
				NovelBookInfo remoteBookInfo = getInstance().findShelfBookById(offlineInfo.bookId, 2, 0);
				if (remoteBookInfo != null && remoteBookInfo.isEpubBook() && !TextUtils.isEmpty(remoteBookInfo.epubUrl)) {
					getContext().getEpubProcessor().processEpub(offlineInfo.bookId, remoteBookInfo.epubUrl, 5, 2,
							false, null, 1);
				}
			}
		}
	}

	// Private: the instance exists only through getInstance, built on the shared novel context.
	private NovelDataManager() {
		super(NovelInterfaceImpl.getInstance().sContext);
	}

	/**
	 * 读取默认用户数据库中的书籍列表
	 */
	protected ArrayList<NovelBookInfo> getGuidBooks(String guid) {
		// Reads every row of tb_pubinfo from default_user.db into book objects. Any failure is
		// swallowed, so the result holds the rows read so far, or is empty when the database can't
		// be opened. The cursor is closed in the inner finally and the database in the outer one.
		Cursor cursor = null;
		SQLiteDatabase db = null;
		LogUtils.t("NovelDataManager", "copyDefaultDataToCurrentUser...");
		ArrayList<NovelBookInfo> result = new ArrayList<NovelBookInfo>();

		File file = AppContext.getAppContext().getDatabasePath("default_user.db");
		try {
			db = DBUtils.openDatabase(file.getAbsolutePath());
			if (db == null) {
				return result;
			}
			if (TextUtils.isEmpty("tb_pubinfo")) {
				return result;
			}
			if (DBUtils.existTable(db, "tb_pubinfo")) {
				try {
					cursor = db.query(false, "tb_pubinfo", null, null, null, null, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						while (cursor.isAfterLast() == false) {
							result.add(NovelBookCursorReader.read(cursor));
							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		} catch (Exception exception) {

		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}
		LogUtils.t("NovelDataManager", "copyDefaultDataToCurrentUser... end!");

		return result;
	}

	// Singleton slot filled lazily by getInstance.
	static NovelDataManager instance = null;

	// Mirrors showView: hiding works only with a NovelBaseContainer host, so views shown with no
	// host are simply dropped.
	public void hideView(View view) {
		if (this.browserContext != null && browserContext instanceof NovelBaseContainer) {
			((NovelBaseContainer) this.browserContext).hideView(view);
		}
	}

	// Deletes the removed books from tb_pubinfo in default_user.db using shelfStorage's where
	// clause for each book. One try wraps the loop, so an exception skips the remaining books;
	// errors are swallowed and the database is always closed.
	protected void onBooksRemoved(Collection<NovelBookInfo> books) {
		LogUtils.t("NovelDataManager", "deleteDefaultUserNovelList...");

		SQLiteDatabase db = null;

		File file = AppContext.getAppContext().getDatabasePath("default_user.db");
		try {
			db = DBUtils.openDatabase(file.getAbsolutePath());
			if (db == null) {
				return;
			}
			if (TextUtils.isEmpty("tb_pubinfo")) {
				return;
			}
			if (DBUtils.existTable(db, "tb_pubinfo")) {
				try {
					for (NovelBookInfo book : books) {
						db.delete("tb_pubinfo", shelfStorage.getWhereClause(book), null);
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception exception) {

		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}

		LogUtils.t("NovelDataManager", "deleteDefaultUserNovelList... end!");
	}

	// Built lazily by getSubManager from the shared shelf storage and engine.
	private NovelManagerSubHolder subManager = null;

	// Last issued sign request sequence; requestAppSign increments it before use.
	public int requestSeq = 0;
	// Sign callbacks waiting for their type 49 event, keyed by sequence; entries leave when
	// answered.
	public HashMap<Integer, SignCallback> signCallbacks = new HashMap<Integer, NovelDataManager.SignCallback>();

	// A pending user sort wins: the shelf is synced with the local order and no query runs.
	// Otherwise stored shelf rows are read asynchronously and converted, then posted as message
	// 116 with {shelfCpId, shelfCpIds, list}. A failure posts an empty list, so message 116 is
	// always sent. Code 116 isn't among the codes this class's switch handles.
	public void requestNovelShelfData(final int shelfCpId) {
		LogUtils.t("NovelDataManager", "requestNovelShelfData(shelfCpId=" + shelfCpId + ") mIsUserSortModify="
				+ this.userSortModified);
		if (this.userSortModified) {
			syncShelfList(true, shelfCpId);
			return;
		}

		final Integer[] shelfCpIds = new Integer[] {shelfCpId};
		this.shelfStorage.queryShelfRows().subscribe(new BaseDataSubscriber<ArrayList<ChapterInfoRow>>() {

			protected void onNewResultImpl(DataSource<ArrayList<ChapterInfoRow>> result) {
				ArrayList actionList = NovelDbHelper.EntityConverter.convertList(result.getResult(),
						new ArrayList());
				LogUtils.t("NovelDataManager", "requestNovelShelfData actionList:" + actionList);
				NovelDataManager.this.mainHandler
						.obtainMessage(116, new Object[] {Integer.valueOf(shelfCpId),
								shelfCpIds, actionList}).sendToTarget();
			}

			protected void onFailureImpl(DataSource<ArrayList<ChapterInfoRow>> result) {
				LogUtils.t("NovelDataManager", "requestNovelShelfData  fail");
				ArrayList list = new ArrayList();
				NovelDataManager.this.mainHandler
						.obtainMessage(116, new Object[] {Integer.valueOf(shelfCpId),
								shelfCpIds, list}).sendToTarget();
			}

		});
	}

	// Lazily created on first use and reused afterwards.
	public NovelManagerSubHolder getSubManager() {
		if (subManager == null) {
			subManager = new NovelManagerSubHolder(shelfStorage, engine);
		}
		return subManager;
	}

}
