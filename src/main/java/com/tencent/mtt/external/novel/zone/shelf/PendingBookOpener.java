/*
 * Opens a book on the shelf page when the shelf's args carried an openBook URL. fromContainer
 * consumes that argument. start enables the opener and calls tryOpen, which resolves the URL
 * against the shelf books. A book with local data opens at once; otherwise message 11001 is
 * scheduled on the shelf handler 1.5 s later, and a clickable full-size view blocks touches until
 * handleMessage opens the book and removes it. reset cancels the message and clears all state.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.external.novel.base.engine.NovelFileUtils;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;

class PendingBookOpener implements Handler.Callback {
    final NovelShelfPage container;
    boolean started =false;
    String bookUrl;
    NovelBookInfo pendingBook = null;
    View placeholderView = null;

    private PendingBookOpener(NovelShelfPage _container, String _bookUrl){
        container = _container;
        bookUrl = _bookUrl;
    }

    public static PendingBookOpener fromContainer(NovelShelfPage _container){
        Bundle bundle = _container.getArgs();
        if (bundle != null && bundle.containsKey("openBook")) {
            String openBookUrl = bundle.getString("openBook");
            // openBook is removed even when it is empty, so a second call on the same args returns
            // null.
            bundle.remove("openBook");
            if (!TextUtils.isEmpty(openBookUrl))
                return  new PendingBookOpener(_container, openBookUrl);
        }
        return null;
    }

    public boolean start(){
        started = true;
        return  tryOpen();
    }

    public void reset(){
        started = false;
        container.handler.removeMessages(11001);
        bookUrl = null;
        pendingBook = null;
        if (placeholderView != null) {
            container.removeView(placeholderView);
        }
        placeholderView = null;
    }

    int getOpenMode(){
        // The type comes from the book URL prefix. A prefix type of 0 becomes 3 for special-format
        // books, and the result is 0 when no book is pending.
        int bookType = 0;
        if (pendingBook != null) {
            bookType = NovelFileUtils.getTypeFromPrefix(pendingBook.bookUrl);
            if (bookType == 0) {
                if (pendingBook.isSpecialFormat()) {
                    bookType = 3;
                }
            }
        }
        return bookType;
    }

    // @return false - 尝试失败
    public boolean tryOpen() {
        // Before start, and after reset or a successful resolve clears bookUrl, this returns false
        // without any lookup.
        if (!started || TextUtils.isEmpty(bookUrl))
            return false;
        NovelBookInfo info = new NovelBookInfo(bookUrl, container.getCpId())
                .resolve(NovelDataManager.getInstance().getShelfBooks(), 2, true);

        if (info != null) {
            bookUrl = null;
            pendingBook = info;
            // 本地有数据，立即打开，否则等待1.5s后再打开
            if (pendingBook.localSize > 0){
                container.openBookContent(pendingBook, true, getOpenMode());
            } else {
                container.handler.sendEmptyMessageDelayed(11001, 1500);
                // 添加一层View  以阻绝交互
                placeholderView = new View(container.getContext());
                placeholderView.setClickable(true);
                container.addView(placeholderView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }
            return true;
        }
        else
            return  false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 11001) { // 超过最大等待时间
            // If reset has cleared pendingBook, the timeout opens nothing but is still reported as
            // handled.
            if (pendingBook != null) {
                container.openBookContent(pendingBook, false, getOpenMode());
                if (placeholderView != null) {
                    container.removeView(placeholderView);
                }
                placeholderView = null;
            }
            return true;
        }
        return false;
    }
}
