/*
 * Serves as the process-wide entry point for the novel zone: one instance owns a
 * NovelInterfaceContext and mostly forwards calls to the NovelDataManager, NovelManager and
 * ZoneEngine singletons. Local files are classified by getLocalNovelKind, which checkLocalNovel
 * and openLocalNovel both use. openLocalNovel imports files not yet on the shelf, then opens a
 * shelf URL either in the main window or through an Intent. Multi-window helpers read per-window
 * Bundles kept by NovelManager, and the jsEx methods route web page requests to one lazily created
 * NovelJsExtension.
 */
package com.tencent.mtt.external.novel.zone.outhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowContent;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.engine.StandaloneBrowserWindow;
import com.tencent.mtt.browser.frame.FrameManager;
import com.tencent.mtt.browser.frame.PageFrame;
import com.tencent.mtt.external.novel.base.engine.NovelFileUtils;
import com.tencent.mtt.external.novel.base.engine.NovelManagerBase;
import com.tencent.mtt.external.novel.base.model.NovelDownloadTask;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.outhost.NovelInterfaceAbstract;
import com.tencent.mtt.external.novel.base.util.TxtFileInspector;
import com.tencent.mtt.external.novel.inhost.ActivityInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;
import com.tencent.mtt.external.novel.zone.engine.NovelJsExtension;
import com.tencent.mtt.external.novel.zone.engine.NovelManager;
import com.tencent.mtt.external.novel.zone.engine.NovelOfflineManager;
import com.tencent.mtt.external.novel.zone.engine.ZoneEngine;
import com.tencent.mtt.external.novel.zone.shelf.NovelContainer;
import com.tencent.mtt.external.novel.zone.shelf.NovelPayChapterSelector;
import com.tencent.mtt.external.novel.zone.shelf.NovelToolbar;
import com.tencent.mtt.external.reader.thirdcall.ThirdCallFileReaderActivity;
import com.tencent.mtt.external.res.NovelStringID;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class NovelInterfaceImpl extends NovelInterfaceAbstract {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance.
     */
    private static volatile NovelInterfaceImpl sInstance = null;

    public static NovelInterfaceImpl getInstance()
    {
        if ( sInstance == null )
        {
            synchronized ( NovelInterfaceImpl.class )
            {
                if ( sInstance == null )
                    sInstance = new NovelInterfaceImpl();
            }
        }
        return sInstance;
    }

    private NovelInterfaceImpl()
    {
        super();
        // The context receives this instance as its host interface, so the two refer to each
        // other.
        sContext = new NovelInterfaceContext(this);
    }

    public void requestNovelShelfData(int channel)
    {
        NovelDataManager.getInstance().requestNovelShelfData(channel);
    }

    /**
     * 判断该书籍是否被阅读过
     */
    public boolean getBookReaded(String bookId, int channel)
    {
        return NovelDataManager.getInstance().isBookReaded(bookId, channel);
    }

    ///////////////////////////////// 打开小说
    /**
     * 检查书籍是否在本地
     *
     * @param filePathName   小说文件路径
     * @return
     * <br>0 不是小说文件
     * <br>1 是小说文件，且已在本地书架 <br >
     * <br>2 是小说文件，但不在本地书架 <br>
     * <br>3 是小说文件，不在本地书架，且文件名含中文、大于100K <br>
     */
    public int checkLocalNovel(String filePathName) {
        return getLocalNovelKind(filePathName, null);
    }


    /**
     * 打开本地书籍
     *
     * @param pathName 本地文件路径
     */
    public void openLocalNovel(String pathName) {

        // One-element array used as an out-parameter; getLocalNovelKind fills it only when the
        // file is already on the shelf.
        NovelBookInfo[] books = {null};
        int nKind = getLocalNovelKind(pathName, books);
        if (nKind == 0) {
            return;
        }

        NovelBookInfo dataBookInfo = books[0];

        // Kinds 2 and 3 are not on the shelf yet, so the file is imported and a toast names the
        // new book; kind 1 reuses the shelf entry.
        if (nKind > 1) {
            dataBookInfo = this.sContext.getLocalBookManager().importLocalBook(pathName);

            if (dataBookInfo != null) {
                MttToaster.show(ResourceUtils.getString(NovelStringID.STR_NOVEL_IMPORT_TO_SHELF, new Object[]{dataBookInfo.bookName}), Toast.LENGTH_SHORT);
            }
        }

        if (dataBookInfo == null) {
            return;
        }


        // Without both an id and a name the shelf URL can't name the book, so nothing is opened.
        if (TextUtils.isEmpty(dataBookInfo.bookId) || TextUtils.isEmpty(dataBookInfo.bookName)) {
            return;
        }

        // The shelf URL carries the id of the book to open and the current time as ts.
        String url = UrlUtils.addParamsToUrl("qb://ext/novel/shelf?ch=001308", "openBook=" + dataBookInfo.bookId);
        url = UrlUtils.addParamsToUrl(url, "ts=" + System.currentTimeMillis());

        // 在主界面中直接打开书架，否则通过Intent跳转到MainActivity
        Activity curActivity = FunctionWindowManager.getInstance().getCurrentActivity();
        BrowserWindow curr = BrowserWindowManager.getInstance().getCurrentWindow();
        // Inside MainActivity with a non-standalone window, the URL loads in place; otherwise an
        // Intent starts MainActivity, and fromWhere records whether the caller was the third-party
        // file reader activity.
        if (!(curr instanceof StandaloneBrowserWindow) && curActivity instanceof MainActivity) {
            curr.loadUrl(url, (byte) -1, 33);
        } else if (curActivity != null) {
            Boolean fromThirdCall = curActivity instanceof ThirdCallFileReaderActivity;

            Uri uri = Uri.parse(url);
            Intent intent = new Intent("com.tencent.QQBrowser.action.VIEW_IN_CURRENT",  uri);
            intent.setClass(curActivity, MainActivity.class);
            intent.putExtra("internal_back", false);
            // 将调用来源传过去
            intent.putExtra("fromWhere", fromThirdCall ? (byte) 9 : (byte) 44);
            curActivity.startActivity(intent);
        }



    }

    /**
     *
     * @param filename
     * @param dataBookInfo
     * @return 0：非小说   1：已在书架 2：不在书架 3：不在书架，且文件名含中文、大于100K
     */
    int getLocalNovelKind(String filename, final NovelBookInfo[] dataBookInfo){
        long[] nSizes = {0};
        // checkFile writes the file size into nSizes[0]; a failed check or an empty file means not
        // a novel.
        if (!TxtFileInspector.checkFile(filename, nSizes) || nSizes[0] <= 0) {
            return 0;
        }

        int fileType = NovelFileUtils.getFileType(filename);
        if ( fileType != 1
                && fileType != 4 ) {
            return 0;
        }

        int ret = 2;
        File f = new File(filename);
        // E.g. a Chinese-named file of 150 KB (153,600 bytes) exceeds 100*1024 = 102,400 and
        // yields 3; an ASCII-named file of any size stays 2.
        if (f != null && StringUtils.haveChineseChar(f.getName()) && nSizes[0] > 100*1024) {
            ret = 3;
        }

        // In a standalone window the loaded-shelf flag is cleared before the shelf list is read.
        if(NovelDataManager.getInstance().shelfLoaded){
            if(BrowserWindowManager.getInstance().getCurrentWindow() instanceof StandaloneBrowserWindow){
                NovelDataManager.getInstance().shelfLoaded = false;
            }
        }

        List<NovelBookInfo> books = NovelDataManager.getInstance().getShelfBooks();

        // Only entries with sourceType 0 are compared, by path with case ignored; a match returns
        // 1 whatever the size or name, overriding 2 or 3.
        for (NovelBookInfo bookInfo : books) {
            if ( bookInfo.sourceType !=  0){
                continue;
            }

            if (StringUtils.isStringEqualsIgnoreCase(bookInfo.filePath, filename)) {
                if (dataBookInfo != null && dataBookInfo.length >= 1) {
                    dataBookInfo[0] = bookInfo;
                }
                return 1;
            }
        }
        return ret;
    }


    protected NovelBaseContainer createContainer(Activity activity){
        return new NovelContainer(activity, 1);
    }

    protected ActivityInterface createActivityInterface(){
        return new NovelZoneOutHost();
    }


    // 判断是否是多小说窗口
    public boolean isNovelWindow(int pageId) {
        return NovelManager.getInstance().isNovelWindow(pageId);
    }

    /**
     * 打开多小说阅读窗口
     *
     * @return true:成功打开;false:打开失败
     */
    public boolean switchToNovel(int pageId) {
        // Marks the window bundle as opened from multi-window and returns true only when an
        // activity interface exists to open the page.
        boolean bRet = false;
        Bundle data = NovelManager.getInstance().windowBundles.get(pageId);
        data.putBoolean("book_content_from_multi", true);
        if (mActiviInterface != null) {
            mActiviInterface.openContentPage(data);
            bRet = true;
        }
        return bRet;
    }

    public void startNovelContentActivityAtOnce(int pageID){
        NovelManager.getInstance().startContentActivityAtOnce(pageID);
    }

    public void snapShotNovelWindow(int windowPageId, Bitmap bitmap, boolean resizeBitmap, int nResizeWidth, int nResizeHeight) {
        NovelManager.getInstance().drawNovelSnapShot(windowPageId, bitmap, resizeBitmap, nResizeWidth, nResizeHeight);
    }

    @Override
    public Map<Integer, String> getWindowToNovelID(){
        return NovelManager.getInstance().windowToNovelId;
    }
    public Map<Integer, String> getWindowToNovelTitle(){
        return NovelManager.getInstance().windowToNovelTitle;
    }

    /// novel extension
    public NovelJsExtension jsExtension = null;

    public int jsEx_ReqBrowser(java.lang.String cmd, java.lang.String args, java.lang.String callback, IX5WebView webView, int clientId) {

        // One extension is created on first use and shared; each call rebinds it to the calling
        // web view and client id before dispatching. The method always returns 0.
        if (jsExtension == null)
            jsExtension = new NovelJsExtension();
        jsExtension.setJsClient(webView, clientId);
        jsExtension.ReqBrowser(cmd, args, callback);
        return 0;
    }

    public void jsEx_LoginSuccess(IX5WebView webView, int clientId) {

        // Same lazy creation and rebinding as jsEx_ReqBrowser, then reports the login success.
        if (jsExtension == null)
            jsExtension = new NovelJsExtension();
        jsExtension.setJsClient(webView, clientId);
        jsExtension.onLoginSuccess();
    }

    public void jsEx_LoginFailed(int errorCode, java.lang.String errorMsg, IX5WebView webView, int clientId) {

        if (jsExtension == null)
            jsExtension = new NovelJsExtension();
        jsExtension.setJsClient(webView, clientId);
        jsExtension.onLoginFailed(errorCode, errorMsg);
    }

    public void getTitleBarSnapshot(Bitmap snapshot, Rect rect, int pageId) {
        // Nothing is drawn when NovelManager has no window bundle map.
        if (NovelManager.getInstance().windowBundles != null) {
            Bundle bundle = NovelManager.getInstance().windowBundles.get(pageId);
            NovelManager.getInstance().drawNovelInfoView(bundle, snapshot, rect);
        }
    }


    public void getToolbarSnapshot(Bitmap snapshotObj, Rect rect , int pageId) {
        if (NovelManager.getInstance().windowBundles != null) {
            Bundle bundle = NovelManager.getInstance().windowBundles.get(Integer.valueOf(pageId));
            NovelToolbar.drawSnapshot(bundle, snapshotObj, rect);
        }
    }

    public void clearTmpFiles(){
        // After the storage cleanup, the book directory is scanned, and each subdirectory named
        // only by digits and not in the offline download list is removed through ZoneEngine.
        sContext.storage.cleanUp();
        File file = sContext.storage.getBookDir();
        if (file != null) {
            HashSet<String> downloadingBooks = new HashSet<String>();
            // Ids of books being downloaded are collected first so that the filter skips their
            // folders.
            ArrayList<NovelDownloadTask> downloadBooks = (ArrayList<NovelDownloadTask>) NovelOfflineManager.getInstance().getDownloadList();
            for (NovelDownloadTask download : downloadBooks) {
                downloadingBooks.add(download.bookId);
            }
            String[] bookList = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // E.g. folder "12345" is removed unless that id is downloading, while "tmp" or
                    // a plain file with a numeric name is kept.
                    return !downloadingBooks.contains(name) && name.matches("\\d+") && new File(dir, name).isDirectory();
                }
            });
            if (bookList != null) {
                for (String bookId : bookList) {
                    ZoneEngine.getInstance().removeBook(bookId, false);
                }
            }
        }
    }

    public void cancelRecover(){
        // Only the current frame's window is touched, and only if it is a novel window; its
        // bundle's unexpected-shutdown flag is set to false.
        if(FrameManager.hasInstance()){
            PageFrame frame = FrameManager.getInstance().getCurrentFrame();
            if(frame != null){
                int windowId = frame.getWindowId();
                NovelManagerBase manager = NovelManager.getInstance();
                if(manager.isNovelWindow(windowId)){
                    Bundle bundle = manager.windowBundles.get(windowId);
                    bundle.putBoolean("book_unexpected_shutdown", false);
                }
            }
        }
    }

    public FunctionWindowContent createNovelPayChapterSelector(Context context, FunctionWindow container) {
        // The selector shares this instance's context.
        return new NovelPayChapterSelector(context, container, sContext);
    }
}
