/*
 * Tracks one reading session at a time for a single book and turns it into a stored read-action
 * record that is then uploaded. recordRead opens a session on the first non-empty book id and
 * collects the distinct chapter ids read. Switching to another book, or calling flushBook for the
 * current one, closes the session through flushSession. That method builds the record, inserts it
 * while trimming old rows, and calls reportReadActions. Reporting reads the stored actions, sends
 * them through the engine when the network is up, and then clears the store; all session fields
 * are reset together after each flush.
 */
package com.tencent.mtt.external.novel.zone.engine;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.imagecache.core.datasource.BaseDataSubscriber;
import com.tencent.common.imagecache.core.datasource.DataSource;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.utils.DateUtils;
import com.tencent.mtt.browser.db.user.SourceRow;
import com.tencent.mtt.common.dao.async.AsyncQuery;
import com.tencent.mtt.external.novel.base.engine.NovelEngine;
import com.tencent.mtt.external.novel.base.engine.NovelReadActionStore;
import com.tencent.mtt.external.novel.base.model.NovelSource;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;

import java.util.ArrayList;
import java.util.HashSet;

public class NovelReadActionDataManager {
	private static final String TAG = "NovelReadActionDataManager";
	
	// 本地记录的版本低于此值时刷新阅读数据
	private static final String READ_ACTION_VERSION = "6702425";
	
	/**
	 * Wall-clock start of the session, paired with startElapsedMillis so the end time can be
	 * derived from the monotonic clock.
	 */
	long startTimeMillis;
	long startElapsedMillis;
	String bookId = "";
	/**
	 * Distinct chapter ids counted as read in this session; its size becomes serialCount, so a
	 * chapter read twice counts once.
	 */
	final HashSet<Integer> readSerials = new HashSet();
	int lastSerial = 0;
	/**
	 * True once any valid page position has been recorded in this session; a last-page read only
	 * counts a chapter after that.
	 */
	boolean hasLastRecord = false;
	
	NovelReadActionStore dataSource = null;
	NovelEngine uploader = null;
	public NovelReadActionDataManager(NovelReadActionStore datasource, NovelEngine uploader) {
		dataSource = datasource;
		this.uploader = uploader;
		
		// String.compareTo compares character by character, not numerically. When the constant
		// sorts after the stored version, local actions are cleared; any difference rewrites the
		// stored version.
		int comp = READ_ACTION_VERSION.compareTo(NovelInterfaceImpl.getInstance().sContext.settings.getReadActionVersion());
		if (comp != 0) {
			if (comp > 0) {
				refreshReadData();			
			}		
			NovelInterfaceImpl.getInstance().sContext.settings.setReadActionVersion(READ_ACTION_VERSION);
		}	
	}
	
	private void insertReadAction(final NovelSource action) {
        // The count query and trimming run asynchronously and apart from the insert below; when
        // more than 100 rows are reported, only the single oldest row is deleted.
        queryReadActionCount().subscribe(new BaseDataSubscriber<Long>() {
            @Override
            protected void onNewResultImpl(DataSource<Long> source) {
            	Long count = source.getResult();
            	LogUtils.t(TAG, "insertNovelReadActionAsync queryNovelReadActionCount result:" + count);
            	if (count != null && count > 100L) {
            		dataSource.getOldestReadActionQuery().subscribe(new BaseDataSubscriber<ArrayList<SourceRow>>() {
			            @Override
			            protected void onNewResultImpl(DataSource<ArrayList<SourceRow>> source) {
	            			ArrayList<SourceRow> oldest = source.getResult();
			            	if (oldest != null && oldest.size() > 0) dataSource.deleteReadAction(oldest.get(0));
			            }

			            @Override
			            protected void onFailureImpl(DataSource<ArrayList<SourceRow>> source) {		                
			            }
			        });
            	}
            }

            @Override
            protected void onFailureImpl(DataSource<Long> source) {
            }
        });

        LogUtils.t(TAG, "insertNovelReadActionAsync " + action);

        dataSource.insertReadAction(action);
	}
	
	private void flushSession() {
		if (!readSerials.isEmpty()) {

			NovelSource session = new NovelSource();
			// End time in seconds is the wall start plus the monotonic time elapsed since then;
			// e.g. start 1,000,000 ms, elapsed start 5,000, now 65,000 gives (1,000,000 - 5,000 +
			// 65,000) / 1000 = 1060.
			session.endTime = (startTimeMillis - startElapsedMillis + SystemClock
					.elapsedRealtime()) / 1000;
			session.date = DateUtils.formatDate(0, "yyyyMMdd");
			session.bookId = bookId;
			session.serialCount = readSerials.size();
			session.startTime = startTimeMillis / 1000;
			session.lastSerial = lastSerial;

			insertReadAction(session);

			reportReadActions();
		}

		// The reset runs even when nothing was read, so the next recordRead always starts a fresh
		// session.
		bookId = "";
		startTimeMillis = 0;
		startElapsedMillis = 0;
		readSerials.clear();
		lastSerial = 0;
		hasLastRecord = false;
	}
	
	private AsyncQuery queryReadActionCount() {
		return dataSource.getReadActionCountQuery();
	}
	
	public void reportReadActions() {
		dataSource.getReadActionsQuery().subscribe(new BaseDataSubscriber<ArrayList<SourceRow>>() {
            @Override
            protected void onNewResultImpl(DataSource<ArrayList<SourceRow>> source) { 
            	ArrayList<NovelSource> actions = NovelDbHelper.EntityConverter.convertList(source.getResult(), new ArrayList<NovelSource>());
            	if (null == actions)
            		return;
            	
            	LogUtils.t(TAG, "reportUserReadAction: " + actions.size());
            	// Only non-empty batches are sent, and only while connected; otherwise the rows
            	// stay stored for a later report.
            	if (actions.size() > 0 && 
            		Apn.isNetworkConnected())	
            	{
            		// 上传阅读行为
            		uploader.requestReportUserReadAction(actions);
            		
            		// The store is cleared right after the batch is handed to the uploader, so the
            		// next report starts from an empty store.
            		refreshReadData();
            	}
            }

            @Override
            protected void onFailureImpl(DataSource<ArrayList<SourceRow>> source) {		                
            }
        });
    }

	void refreshReadData(){
		dataSource.clearReadActions();
	}
	
	public void recordRead(final String bookId, int chapterId, int totalCount,
			int currentIndex) {

		LogUtils.t(TAG, "record(" + bookId + ", " + chapterId + ", "
				+ totalCount + ", " + currentIndex + ")");

		if (TextUtils.isEmpty(bookId))
			return;

		// A different book id (case ignored) closes the previous session before the new one
		// begins.
		if (!TextUtils.isEmpty(this.bookId)
				&& !this.bookId.equalsIgnoreCase(bookId)) {
			flushSession();
		}

		if (TextUtils.isEmpty(this.bookId)) {
			this.bookId = bookId;
			startTimeMillis = System.currentTimeMillis();
			startElapsedMillis = SystemClock.elapsedRealtime();
		}

		// 读到第一页，或在已有记录后读到最后一页时，记为读过该章节
		if (!(chapterId <= 0 || totalCount <= 0 || currentIndex <= 0)) {
			// E.g. chapter 5 with 10 pages: page 1 adds it; page 10 adds it only if an earlier
			// position was recorded; page 4 only updates lastSerial. Any non-positive chapter,
			// count or index is ignored.
			if (currentIndex == 1
					|| (currentIndex > 1 && currentIndex == totalCount && hasLastRecord)) {
				readSerials.add(chapterId);
			}

			this.lastSerial = chapterId;
			hasLastRecord = true;
		}

		LogUtils.t(TAG, "添加阅读记录 bookid=" + this.bookId + ", serialCount="
				+ readSerials.size());
	}

	public void flushBook(String bookId) {
		// 按bookId更新
		if (!TextUtils.isEmpty(bookId)) {
			// Only the book currently tracked is flushed; any other id does nothing.
			if (bookId.equalsIgnoreCase(this.bookId)) {
				flushSession();
			}
		}
	}
}
