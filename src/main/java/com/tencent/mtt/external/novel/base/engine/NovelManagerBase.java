package com.tencent.mtt.external.novel.base.engine;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.ActivityInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the module's manager: the novel windows of the host (their saved bundles, book ids and
 * titles), the snapshot cache, book states and the add-to-shelf tip.
 */
public abstract class NovelManagerBase {

    protected NovelContext context;

    protected Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    /** The saved reading bundle of each novel window, by window id. */
    public Map<Integer, Bundle> windowBundles = new HashMap<Integer, Bundle>();

    public Map<Integer, String> windowToNovelId = new HashMap<Integer, String>();

    public Map<Integer, String> windowToNovelTitle = new HashMap<Integer, String>();

    protected void onSnapShotRendered(String key, Bitmap bitmap) {
        LogUtils.t("NovelManagerBase", "snapshot " + key + " rendered: " + (bitmap != null));
    }

    /** Shown the first time a book is put on the shelf; the zone manager says how. */
    public void showShelfTip(String bookId) {
    }

    /** Tells the user a book went to the shelf, then gives the first-add tip its chance. */
    public void showAddShelfTip(String referrer, String title, String text, Bundle extras) {
        LogUtils.t("NovelManagerBase", "showAddShelfTip from " + referrer);
        ToastUtils.show(title + "\n" + text, 0);
        String bookId = extras == null ? null : extras.getString("book_id");
        if (bookId == null) {
            // The book just added stands first on the shelf.
            List<NovelBookInfo> books = context.getDataManager().getShelfBooks();
            if (books != null && !books.isEmpty()) {
                bookId = books.get(0).bookId;
            }
        }
        showShelfTip(bookId);
    }

    public void setBookStatus(String bookId, int status) {
        context.getNotifier().setBookState(bookId, status);
    }

    public boolean isNovelWindow(int windowId) {
        return windowBundles.get(windowId) != null;
    }

    /** Reopens the reading page of a novel window in the content activity. */
    public void startContentActivityAtOnce(int windowId) {
        Bundle bundle = windowBundles.get(windowId);
        ActivityInterface activity = context.novelInterface.getActivityInterface();
        if (bundle != null && activity != null) {
            activity.openContentPage(bundle);
        }
    }
}
