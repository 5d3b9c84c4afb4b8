/*
 * Shows a book shelf page: a title bar over an editable recycler list of the user's books, with
 * pull-to-refresh, an edit mode for deleting books, optional promotional banners, and a click path
 * that opens a book's reader page or starts its offline download. One main-looper handler is
 * shared by the page, the nested RefreshHelper and the pending book opener, and the two helpers
 * see each message before the page's own switch. RefreshHelper holds back the first load until the
 * first draw or a timer. It then reloads local shelf data and pulls server data, and the pull
 * result comes back through onNovelEvent to set the list's refresh state. Each of the two
 * BannerLogic objects has its own handler and slot, and either puts a BannerView into the adapter
 * or shows a dialog banner just after activation. active registers the account, offline,
 * multi-window and epub listeners; deactive removes all but the offline one, which destroy removes
 * along with the remaining listeners and pending messages.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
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

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.ui.dialog.DialogCallback;
import com.tencent.mtt.base.ui.dialog.QBDialog;
import com.tencent.mtt.base.ui.dialog.QBDialogBuilder;
import com.tencent.mtt.base.ui.dialog.QBListDialog;
import com.tencent.mtt.base.ui.dialog.QBListDialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BootManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.multiwindow.MultiWindowListener;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.share.ShareBundle;
import com.tencent.mtt.browser.video.VideoScreenUtils;
import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageSnapshot;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataRsp;
import com.tencent.mtt.external.novel.base.MTT.NovelSysConfig;
import com.tencent.mtt.external.novel.base.data.OfflineInfo;
import com.tencent.mtt.external.novel.base.engine.EpubProcessor;
import com.tencent.mtt.external.novel.base.engine.NovelDataListener;
import com.tencent.mtt.external.novel.base.engine.NovelEvent;
import com.tencent.mtt.external.novel.base.engine.NovelFileUtils;
import com.tencent.mtt.external.novel.base.engine.NovelReaderPool;
import com.tencent.mtt.external.novel.base.engine.SerialConfig;
import com.tencent.mtt.external.novel.base.engine.offline.OfflineDownloader;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelHintView;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.novel.base.page.PayDialogHelper;
import com.tencent.mtt.external.novel.base.page.ZoneConfig;
import com.tencent.mtt.external.novel.base.reader.ReaderPluginManager;
import com.tencent.mtt.external.novel.base.shelfbanner.BannerView;
import com.tencent.mtt.external.novel.base.shelfbanner.ShelfBannerManager;
import com.tencent.mtt.external.novel.base.sync.SyncManager;
import com.tencent.mtt.external.novel.inhost.INovelInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.inhost.base.UrlChannelHelper;
import com.tencent.mtt.external.novel.zone.engine.NovelDataManager;
import com.tencent.mtt.external.novel.zone.engine.NovelOfflineManager;
import com.tencent.mtt.external.novel.zone.engine.ZoneEngine;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.zone.stat.StatBuilder;
import com.tencent.mtt.external.novel.zone.titlebar.ShelfTitleBar;
import com.tencent.mtt.external.reader.ReaderPlugin;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

public class NovelShelfPage extends NovelPageBase implements DialogInterface.OnDismissListener, Handler.Callback,
        View.OnClickListener, AccountManager.AccountListener,
        MultiWindowListener,
        OfflineDownloader.Listener, NovelDataListener, EpubProcessor.EpubProcessListener, ReaderPluginManager.DownloadListener,
        SyncManager.SyncListener,
        EditableAdapter.ItemListener
{
    /**
     * Codes 2 to 5 are handled by the page's own switch. Codes 10001 to 10006 are consumed or
     * observed by RefreshHelper. 12001 is only sent to each BannerLogic's private handler, so it
     * never reaches the page's handleMessage.
     */
    static final int MSG_ASYN_REFRESH_DATA = 2;
    static final int MSG_TOAST_NOTIFY = 3;
    static final int MSG_REPORT_DEACTIVE = 4;
    static final int MSG_HIDE_ACTION_MENU = 5;
    static final int MSG_INIT = 10001;
    static final int MSG_REFRESH_DATA = 10002;
    static final int MSG_REFRESH_BEFORE_ONRESUME = 10004;
    static final int MSG_RETRY_PULL_DATA = 10005;
    static final int MSG_INIT_READER = 10006;
    static final int MSG_INIT_BANNER = 12001;

    /**
     * States given to the recycler view. updateRefreshState compares them with
     * recyclerView.getRefreshState(), and REFRESH_STATE_PROGRESS is the only one that leaves
     * refreshFinished false.
     */
    static final int REFRESH_STATE_PROGRESS = 1;
    static final int REFRESH_STATE_NORMAL = 2;
    static final int REFRESH_STATE_ERR = 3;

    /**
     * Static initializers run once when the class loads, so these sizes stay fixed for the life of
     * the class.
     */
    public static int cardMargin = ResourceUtils.getDimension(R.dimen.shelf_card_margin);
    public static int cardPadding = ResourceUtils.getDimensionPixelSize(R.dimen.shelf_card_padding);

    ShelfTitleBar titleBar = null;

    NovelActionDialog offlineDialog = null;

    BookAdapter bookAdapter = null;

    EditableRecyclerView recyclerView = null;

    /**
     * True only while the delete button's enterEditMode call runs. onEditModeChanged reads it to
     * skip the AKP30 action record.
     */
    boolean deleting = false;

    /**
     * Created in the constructor before RefreshHelper, whose constructor posts MSG_INIT on it
     * straight away.
     */
    Handler handler = null;

    static int listMargin = ResourceUtils.getDimensionPixelSize(R.dimen.shelf_list_margin);

    public boolean hideTitleBarOnSnapshot = false;

    /**
     * Slot 0 serves CATEGORY_FIRST and slot 1 serves CATEGORY_SECOND. Both are filled in the
     * constructor, so active() can loop over them without a null check.
     */
    final BannerLogic[] banners = new BannerLogic[] { null, null };
    RefreshHelper refreshHelper;
    /**
     * Null when no more-menu is open. MenuDismissListener clears it on dismissal, so showMoreMenu
     * builds a fresh one next time.
     */
    QBListDialog menuDialog = null;
    ShelfActionDialog actionDialog = null;
    /**
     * Wall-clock time in ms of the last accepted book click; 0 means the debounce is off. It is
     * reset to 0 when the more-menu is dismissed.
     */
    long lastItemClickTime = 0;

    /**
     * Rebuilt from the container on every active() and reset on deactive. It is null until the
     * first activation, and the handleMessage loop and doDataRefresh both allow for that.
     */
    PendingBookOpener bookOpener = null;
    /**
     * Set to true by the reader download start and progress callbacks, and to false on success or
     * failure.
     */
    boolean loadingNovel = false;

    public NovelShelfPage(Context context, FrameLayout.LayoutParams param, PageHost host, Bundle args)
    {
        super(context, param, host, args);
        LogUtils.t("NovelShelfPage","construt NovelShelfPage bundle=" + args + " +++++++");
        // The handler must exist before RefreshHelper is built, because its constructor posts
        // MSG_INIT on this handler.
        handler = new Handler(Looper.getMainLooper(), this);
        initUI();
        refreshHelper = new RefreshHelper(this);
        ReaderPluginManager.getInstance().addListener(this);
        // Each BannerLogic registers with the banner manager and schedules its first banner check
        // 250 ms later on its own handler.
        banners[0] = new BannerLogic(ShelfBannerManager.CATEGORY_FIRST);
        banners[1] = new BannerLogic(ShelfBannerManager.CATEGORY_SECOND);
        // RefreshHelper listens for account events from construction until destroy. The page
        // itself listens only between active and deactive.
        AccountManager.getInstance().addListener(refreshHelper);
        new StatBuilder(6, "" + hashCode()).forBook(null, 0, getCpId()).put("req_src",
                getArgs().getString("book_url_channel"));
        // Puts the list into the progress state through beginRefresh. It stays there until the
        // first pull result sets NORMAL or ERR.
        updateRefreshState(REFRESH_STATE_PROGRESS, true);
        LogUtils.t("NovelShelfPage","construt NovelShelfPage -------");
    }

    protected boolean isParentReady()
    {
        // True only when the parent is a NovelContainer and that container reports ready.
        return parentContainer instanceof NovelContainer && ((NovelBaseContainer) parentContainer).isReady();
    }

    void showMoreMenu()
    {
        // A new menu is built only when none exists or the current one is not shown, so repeated
        // taps while it is open do nothing. The last array entry becomes the cancel item.
        if(menuDialog == null || !menuDialog.isShown())
        {
            QBListDialogBuilder builder = new QBListDialogBuilder();
            // string array resource with the menu items
            String[] menus = ResourceUtils.getStringArray(2131165211);
            builder.setItems(menus);
            builder.setCancelIndex(menus.length - 1);
            menuDialog = builder.create();
            // If create() returns null, nothing is shown and menuDialog stays null, so the next
            // tap tries again.
            if(menuDialog != null)
            {
                // One object handles both the item callbacks and the dismissal. Dismissal clears
                // menuDialog and the click debounce.
                MenuDismissListener listener = new MenuDismissListener();
                menuDialog.setCallback(listener);
                menuDialog.setOnDismissListener(listener);
                menuDialog.show();
            }
        }
    }

    public boolean needsGetureBackForwardAnimation(int direction, boolean isForward)
    {
        return false;
    }

    @Override
    public Picture snapshotVisible(int x, int y, PageSnapshot.Params pageProject, int techType)
    {
        Picture ret = null;
        // The title bar is hidden only for the duration of the super call and then set back to
        // whatever visibility it had, not forced to visible. INVISIBLE keeps its layout space, so
        // the snapshot geometry does not change.
        if(hideTitleBarOnSnapshot)
        {
            int ori_vis = titleBar.getVisibility();
            titleBar.setVisibility(View.INVISIBLE);
            ret = super.snapshotVisible(x, y, pageProject, techType);
            titleBar.setVisibility(ori_vis);
        } else
        {
            ret = super.snapshotVisible(x, y, pageProject, techType);
        }
        return ret;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        boolean ret = true;
        // refreshHelper and bookOpener get first chance at every message on the shared page
        // handler. The page's own codes (2 to 5) must stay distinct from the ones those helpers
        // consume.
        for(Handler.Callback wk_callback : new Handler.Callback[]{ refreshHelper, bookOpener})
        {
            if(wk_callback != null && wk_callback.handleMessage(msg))
                return true;
        }

        switch(msg.what)
        {
            // Posted from onNovelEvent for event type 36, so the shelf mode is re-read from
            // serialConfig on the main looper.
            case MSG_ASYN_REFRESH_DATA:
                bookAdapter.setShelfMode(getNovelContext().serialConfig.getShelfMode());
                break;

            // The payload is either literal text or a string-resource id boxed as an Integer, as
            // ShelfActionDialog posts it. Any other obj shows nothing.
            case MSG_TOAST_NOTIFY:
                if(msg.obj instanceof String)
                {
                    MttToaster.showText((String) msg.obj, 0);
                }else if(msg.obj instanceof Integer)
                {
                    MttToaster.showRes(((Integer)msg.obj).intValue(), 0);
                }
                break;
            // arg1 carries the window id taken in deactive. The stat is committed only if that
            // window is still current when the message runs, so a switch to another window drops
            // the report.
            case MSG_REPORT_DEACTIVE:
                int reportWinId = msg.arg1;
                int currWinId = getCurrentWindowId();
                LogUtils.t("NovelShelfPage","MSG_REPORT_DEACTIVE windowId="  + reportWinId + "->" + currWinId);
                if(reportWinId == currWinId)
                {
                    new StatBuilder(6, "" + hashCode()).setResult("1").setReason("deactive").commit("0");
                }
                break;

            // Arrives 150 ms after scheduleDismissMenu asks for it.
            case MSG_HIDE_ACTION_MENU:
                cancelEdit();
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    public boolean pageUp(boolean byKey)
    {
        return false;
    }

    public boolean pageDown(boolean byKey)
    {
        return false;
    }

    @Override
    public void switchSkin()
    {
        super.switchSkin();
        if(recyclerView != null)
            recyclerView.setBackgroundColors(ResourceUtils.getColor(R.color.shelf_list_bg), 0, 0);
        if(titleBar != null)
        {
            titleBar.switchSkin();
        }
        if(offlineDialog != null)
        {
            offlineDialog.onSwitchSkin();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the id of the clicked control. Each branch records its own stat actions.
        switch(v.getId())
        {
            case 100:
                // Opens page 23 with an empty bundle, hides the title tip and removes the hint
                // view for good, until showHintView runs again.
                Bundle back_data = new Bundle();
                ((NovelBaseContainer) getContainer()).openPage(23, back_data, true);
                titleBar.setTipVisible(false);
                StatManager2.getInstance().report(804);
                StatManager.getInstance().addUserAction("AKP2");
                removeHintView();
                break;
            case 101:
                StatManager2.getInstance().report(803);
                StatManager.getInstance().addUserAction("AKP3");
                // deleting is set only around enterEditMode. If enterEditMode reports the change
                // synchronously, onEditModeChanged sees true and does not record AKP30 for this
                // button.
                deleting = true;
                recyclerView.enterEditMode();
                deleting = false;
                break;

            case 108:
                // After opening page 23 at ShelfConstants.BOOK_URL, execution runs on into case
                // 102. That leaves edit mode and records AKP5 as well.
                StatManager2.getInstance().report(806);
                StatManager.getInstance().addUserAction("AKP29");
                titleBar.setTipVisible(false);
                Bundle url_args = new Bundle();
                url_args.putString("book_url", ShelfConstants.BOOK_URL);
                ((NovelBaseContainer) getContainer()).openPage(23, url_args, true);
                // falls through
            case 102:
                cancelEdit();
                StatManager.getInstance().addUserAction("AKP5");
                break;
            case 103:
                StatManager.getInstance().addUserAction("AKP6");
                // The action dialog wrapper is created once and reused. Its show() rebuilds the
                // inner dialog on each call.
                if(actionDialog == null)
                    actionDialog = new ShelfActionDialog(this);
                actionDialog.show();
                break;
            case 110:
                StatManager.getInstance().addUserAction("AKH12");
                titleBar.setTipVisible(false);
                // The login URL comes from the system config's loginUrl. When the config is
                // missing or that field is empty, URL-handler slot 5 is used instead.
                String login_url = "";
                NovelSysConfig config = NovelInterfaceImpl.getInstance().sContext.getSysConfig();
                if (config != null)
                {
                    login_url = config.loginUrl;
                }
                if(TextUtils.isEmpty(login_url))
                    login_url = NovelInterfaceImpl.getInstance().sContext.urlHandler.getUrl(5);
                Bundle args = new Bundle();
                args.putString("book_url", login_url);
                args.putString("titlebar_left", ResourceUtils.getString(R.string.shelf_title));
                args.putString("titlebar_mid", ResourceUtils.getString(R.string.login_title));
                args.putString("titlebar_right", "");
                ((NovelBaseContainer) getContainer()).openPage(23, args, true);
                break;

            case 104:
                // Same fallback as the login case, using quanPostUrl and slot 8. This page is
                // replaced rather than opened on top.
                NovelSysConfig _config = NovelInterfaceImpl.getInstance().sContext.getSysConfig();
                String novel_post_jump_url = _config == null ? null : _config.quanPostUrl;
                if(TextUtils.isEmpty(novel_post_jump_url))
                    novel_post_jump_url = NovelInterfaceImpl.getInstance().sContext.urlHandler.getUrl(8);
                Bundle bundle = new Bundle();
                bundle.putString("book_quan_post_info_url", novel_post_jump_url);
                bundle.putBoolean("book_quan_from_titlebar", false);
                ((NovelBaseContainer) getContainer()).replacePage(36, bundle, true, null);
                StatManager.getInstance().addUserAction("AKP1");
                break;
            case 105:
            case 106:
                StatManager2.getInstance().report(802);
                // Both ids toggle the mode. The returned new mode picks the action: 0 records H92,
                // and 1 records H91.
                if(toggleShelfMode() == 0)
                    StatManager.getInstance().addUserAction("H92");
                else
                    StatManager.getInstance().addUserAction("H91");
                break;
            case 109:
                // First leaves edit mode, since canGoBack is true only while editing. It then goes
                // back in the container, or in the current browser window when the container
                // cannot. Both steps can run on one click.
                if(canGoBack())
                    back(false);

                if(getContainer().canGoBack())
                    getContainer().back(false);
                else if (BrowserWindowManager.hasInstance())
                {
                    BrowserWindowManager windowManager = BrowserWindowManager.getInstance();
                    BrowserWindow curWindow = windowManager.getCurrentWindow();
                    if(curWindow != null)
                        curWindow.goBack(false);
                }
                break;
            default:
                break;
        }
    }

    void applyRefreshState(boolean needNotify)
    {
        // beginRefresh runs with the adapter's suppressNotify flag set, and the flag is cleared as
        // soon as it returns.
        bookAdapter.suppressNotify = true;
        recyclerView.beginRefresh(needNotify);
        bookAdapter.suppressNotify = false;
    }

    void updateRefreshState(int state, boolean needNotify)
    {
        LogUtils.t("NovelShelfPage","updateRefreshState(" + state + ")");
        // Does nothing until both the list and its adapter exist.
        if(recyclerView != null && bookAdapter != null)
        {
            LogUtils.t("NovelShelfPage","refreshState: " + recyclerView.getRefreshState() + " -> " + state);
            StatBuilder stat = new StatBuilder(6, "" + hashCode());
            // Only a real transition changes the list state and commits a stat. Asking for the
            // current state still notifies the adapter and updates refreshFinished below. For
            // example, NORMAL while already NORMAL skips commit("1") but still sets
            // refreshFinished to true.
            if(recyclerView.getRefreshState() != state)
            {
                switch(state)
                {
                    case REFRESH_STATE_PROGRESS:
                        applyRefreshState(needNotify);
                        stat.forBook(null, 0, getCpId());
                        break;
                    case REFRESH_STATE_NORMAL:
                        recyclerView.setRefreshState(REFRESH_STATE_NORMAL);
                        stat.commit("1");
                        break;
                    case REFRESH_STATE_ERR:
                        recyclerView.setRefreshState(REFRESH_STATE_ERR);
                        stat.commit("0");
                        break;
                    default:
                        break;
                }
            }
            bookAdapter.notifyRefreshStateChanged();
            // refreshFinished is false only for the progress state; NORMAL and ERR both set it
            // true.
            recyclerView.refreshFinished = state != REFRESH_STATE_PROGRESS;
        }
    }

    @Override
    public void onItemCheckedChanged(View v, int pos, boolean checked)
    {
        // The count is 0 when the adapter is null or nothing is checked. The action buttons are
        // enabled only with at least one checked book, and the title shows the count in state 2.
        ArrayList<NovelBookInfo> checked_books = bookAdapter != null ? bookAdapter.getCheckedBooks() : null;
        int count = 0;
        if(checked_books != null && !checked_books.isEmpty())
            count = checked_books.size();
        if(offlineDialog != null)
        {
            offlineDialog.setButtonsEnabled(count > 0);
        }
        if(titleBar != null)
        {
            titleBar.setState(2, ResourceUtils.formatString(R.string.shelf_selected_count, new Object[]
                    { count }));
        }
    }

    private void onEnterEditMode()
    {
        // The screen lock taken here is released in onExitEditMode. The two calls must stay
        // paired.
        BrowserEngine.getInstance().getScreenLock().lock();
        DeviceUtils.vibrate(new long[] { 10, 20 }, true);
        ArrayList<NovelBookInfo> checked_books = bookAdapter.getCheckedBooks();
        if(titleBar != null)
        {
            titleBar.setEditMode(true);
            if(checked_books != null && !checked_books.isEmpty())
                titleBar.setState(2, ResourceUtils.formatString(R.string.shelf_selected_count,
                        new Object[] { checked_books.size() }));
        }
        // The action dialog is created once and reused across edit sessions. Its dismissal reaches
        // onDismiss, which leaves edit mode.
        if(offlineDialog == null)
        {
            offlineDialog = new NovelActionDialog(getContext(), this, this);
        }
        offlineDialog.setButtonsEnabled(checked_books == null || checked_books.isEmpty() ? false
                : true);
        offlineDialog.show();
        // The hint view is removed while editing and shown again by onExitEditMode.
        removeHintView();
        requestLayout();
        invalidate();
    }

    public void onEditModeChanged(boolean editing)
    {
        if(editing)
        {
            onEnterEditMode();
            // On entry, AKP30 is recorded unless the delete button started edit mode.
            if(!deleting)
                StatManager.getInstance().addUserAction("AKP30");
        }
        else
        {
            // On exit, the list is reloaded from local data, then the shelf list is synced and
            // requestSync(2) is issued.
            onExitEditMode();
            doDataRefresh();
            NovelDataManager.getInstance().syncShelfList(false, getCpId());
            NovelDataManager.getInstance().requestSync(2);
        }
    }

    public void onBooksChanged(int count)
    {
        // Only a positive count triggers a refresh, and a data-type refresh reloads local shelf
        // data only.
        if(count > 0)
            refreshHelper.refreshData(RefreshHelper.REFRESH_TYPE_DATA);
    }

    public void onReaderDownloadStart(int index, ReaderPluginManager.NovelUrlInfo urlInfo)
    {
        loadingNovel = true;
    }

    public void onReaderDownloadProgress(int index, ReaderPluginManager.NovelUrlInfo urlInfo)
    {
        loadingNovel = true;
    }

    public void onReaderDownloadSuccess(int index, ReaderPluginManager.NovelUrlInfo urlInfo)
    {
        loadingNovel = false;
        LogUtils.t("NovelShelfPage","onReaderDownloadSuccess:" + index);
        // Opens the book only while this page is active and the info carries a book. A pdf opens
        // with file type 2 and an epub with file type 3; any other format opens nothing.
        if(urlInfo != null && urlInfo.bookInfo != null && isActive())
        {
            LogUtils.t("NovelShelfPage","onReaderDownloadSuccess:" + urlInfo.fileFormat);
            if(urlInfo.fileFormat.equals("pdf"))
            {
                StatManager.getInstance().addUserAction("AKH35");
                openBookContent(urlInfo.bookInfo, false, 2);
            }
            else if((urlInfo.fileFormat.equals("epub")))
            {
                StatManager.getInstance().addUserAction("AKP52");
                openBookContent(urlInfo.bookInfo, false, 3);
            }
        }
    }

    public void onReaderDownloadFailed(int index, ReaderPluginManager.NovelUrlInfo urlInfo)
    {
        loadingNovel = false;

        // Only failure index 3012 with url info leads to the pay dialog. Any other failure just
        // clears loadingNovel.
        if(index == 3012 && urlInfo != null)
        {
            final NovelBaseContainer container = (NovelBaseContainer) getContainer();
            final ReaderPluginManager.NovelUrlInfo info = urlInfo;
            // Any pay dialog already open for this book is dismissed before the new one is shown.
            NovelInterfaceImpl.getInstance().sContext.getPayHelper().dismiss(info.bookKey);
            NovelInterfaceImpl.getInstance().sContext.getPayHelper().showPayDialog(info.bookKey, container,
                    new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface di)
                {
                    // Cancelling the pay dialog cancels the book's reader download, if a reader
                    // for that key still exists.
                    ReaderPlugin reader = ReaderPluginManager.getInstance().getReader(info.bookKey);
                    if (reader != null)
                        reader.cancel();
                }
            }, new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                }
            }, new PayDialogHelper.Callback()
            {
                @Override
                public void onConfirm(Object[] arg)
                {
                    ReaderPlugin reader = ReaderPluginManager.getInstance().getReader(info.bookKey);
                    if(reader != null)
                    {
                        // With no network this shows a toast and returns before the pay dialog is
                        // dismissed or the reader is restarted.
                        if (!Apn.isNetworkConnected())
                        {
                            MttToaster.showText(ResourceUtils.getString(R.string.network_unavailable), 1);
                            return;
                        }
                        NovelInterfaceImpl.getInstance().sContext.getPayHelper().dismiss(info.bookKey);
                        // After a restart, the shelf page is replaced with page 34, tagged as
                        // coming from the shelf.
                        reader.start(false);
                        Bundle args = new Bundle();
                        args.putString("book_plugin_page_from", "shelfpge");
                        container.replacePage(34, args, true, null);
                    }
                }
                @Override
                public void onCancel(Object[] arg)
                {
                    ReaderPlugin reader = ReaderPluginManager.getInstance().getReader(info.bookKey);
                    if (reader != null)
                    {
                        reader.cancel();
                    }
                }
            });
        }
    }

    @Override
    public void deactive()
    {
        LogUtils.t("NovelShelfPage","deactive:");
        StatManager2.getInstance().report(829);
        // The pending opener is reset. Dialog banners are hidden rather than dismissed, so
        // BannerLogic.onActive can show them again.
        if(bookOpener != null)
            bookOpener.reset();
        for(BannerLogic wk_banner : banners)
        {
            if(wk_banner != null)
            {
                wk_banner.hide();
            }
        }
        // The page's own account listener, the multi-window listener and the epub listener are
        // removed here. The offline-service listener and RefreshHelper's account listener stay
        // until destroy.
        AccountManager.getInstance().removeListener(this);
        MultiWindowManager.getInstance().removeListener(NovelShelfPage.this);
        NovelInterfaceImpl.getInstance().sContext.getEpubProcessor().removeListener(NovelShelfPage.this);
        if(offlineDialog != null)
            offlineDialog.dismiss();

        super.deactive();

        // The deactive report is queued only when the list is still refreshing and the parent
        // container is itself deactivating. It is posted so handleMessage can recheck the window
        // id.
        if(parentContainer instanceof NovelContainer)
        {
            int list_state = recyclerView.getRefreshState();
            boolean parent_deactive = ((NovelBaseContainer) parentContainer).deactivating;
            int currWinId = getCurrentWindowId();
            LogUtils.t("NovelShelfPage","deactive: list.refreshState=" + list_state + " parent.deactivating=" + parent_deactive + " windowId=" + currWinId);
            if(list_state == REFRESH_STATE_PROGRESS && parent_deactive)
                handler.obtainMessage(MSG_REPORT_DEACTIVE, currWinId, 0).sendToTarget();
        }
    }

    public void destroy()
    {
        LogUtils.t("NovelShelfPage","destroy:");
        // Drops a queued deactive report and a pending MSG_INIT so neither runs after destroy.
        handler.removeMessages(MSG_REPORT_DEACTIVE);
        handler.removeMessages(MSG_INIT);
        NovelDataManager.getInstance().removeListener(this);
        NovelInterfaceImpl.getInstance().sContext.getOfflineService().removeListener(this);
        ReaderPluginManager.getInstance().removeListener(this);
        MultiWindowManager.getInstance().removeListener(this);
        if(offlineDialog != null)
            offlineDialog.setOnDismissListener(null);
        if(titleBar != null)
            titleBar.destroy();
        // release only unregisters each banner from the banner manager.
        for(BannerLogic wk_banner : banners)
        {
            if(wk_banner != null)
            {
                wk_banner.release();
            }
        }
        AccountManager.getInstance().removeListener(refreshHelper);
        new StatBuilder(6, "" + hashCode()).setResult("1").setReason("destroy").commit("0");
    }

    @Override
    public void active()
    {
        // Repeated activation while already active does nothing.
        if(isActive())
            return;
        LogUtils.t("NovelShelfPage","novelpiling active() shelfcpid=" + getCpId() + " active=" + activeState + " +++++++");
        StatManager2.getInstance().report(828);
        AccountManager.getInstance().addListener(this);
        NovelInterfaceImpl.getInstance().sContext.getOfflineService().addListener(this);
        MultiWindowManager.getInstance().addListener(this);
        NovelInterfaceImpl.getInstance().sContext.getEpubProcessor().addListener(this);
        bookAdapter.setShelfMode(getNovelContext().serialConfig.getShelfMode());
        cancelEdit();
        int wid = getCurrentWindowId();
        INovelInterface _ni = NovelInterfaceImpl.getInstance();
        boolean isNovelWindow = false;
        // A null window map counts as a novel window. Novel windows skip the title-bar setup below
        // and the banners.
        if(_ni.getWindowToNovelID() == null || _ni.getWindowToNovelID().containsKey(wid))
        {
            isNovelWindow = true;
        }
        if(isNovelWindow == false)
        {
            // Outside a novel window the title bar is made visible with its tip hidden, and full
            // screen is applied when the config asks for it.
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setTipVisible(false);
            if(getNovelContext().serialConfig.isFullScreen())
                VideoScreenUtils.applyFullScreen(FunctionWindowManager.getInstance().getCurrentActivity()
                        .getWindow());
        }
        // refreshUpdateCount(true) returns how many books changed, and a toast is shown only when
        // that number is above zero.
        int changedCount = NovelDataManager.getInstance().refreshUpdateCount(true);
        if(changedCount > 0)
            MttToaster.showText(
                    ResourceUtils.formatString(R.string.shelf_books_updated,
                            new Object[] { changedCount }), 1);

        // super.active runs before RefreshHelper and the opener start their work.
        super.active();
        refreshHelper.onActive();
        bookOpener = PendingBookOpener.fromContainer(this);
        // A start() that returns true means a pending open began, and the banners are then skipped
        // as well.
        boolean lastOpenSucc = bookOpener != null && bookOpener.start();
        boolean skipBanners = isNovelWindow || lastOpenSucc;
        if(!skipBanners)
        {
            for(BannerLogic wk_banner : banners)
            {
                wk_banner.onActive();
            }
        }
        if(recyclerView.getRefreshState() == REFRESH_STATE_PROGRESS)
        {
            new StatBuilder(6, "" + hashCode()).forBook(null, 0, getCpId()).put("req_src",
                    getArgs().getString("book_url_channel"));
        }
        LogUtils.t("NovelShelfPage","active() shelfcpid=" + getCpId() + " -------");
    }

    void doDataRefresh()
    {
        LogUtils.t("NovelShelfPage","doDataRefresh");
        ArrayList<NovelBookInfo> infos = NovelDataManager.getInstance().getShelfBooks(getCpId());
        // A null list leaves everything as it is, the title bar included.
        if(infos != null)
        {
            LogUtils.t("NovelShelfPage","doDataRefresh cpid=" + getCpId() + " infos.size="
            + infos.size());
            if(titleBar != null)
                titleBar.setState(0, null);
            if(bookAdapter != null)
            {
                bookAdapter.setBooks(infos);
            }
            // The opener gets its chance only after the adapter holds the new books.
            if(bookOpener != null)
                bookOpener.tryOpen();
        }
    }

    public void onPostShow()
    {
    }

    public void scheduleDismissMenu()
    {
        // The 150 ms delay lets MSG_HIDE_ACTION_MENU reach cancelEdit through the page handler.
        handler.sendEmptyMessageDelayed(MSG_HIDE_ACTION_MENU, 150);
    }

    public void cancelEdit()
    {
        // Each step is skipped when its object does not exist yet. exitEditMode is called even
        // when the list is not editing.
        if(actionDialog != null)
            actionDialog.dismiss();
        if(recyclerView != null)
            recyclerView.exitEditMode();
    }

    public void onExitEditMode()
    {
        // Releases the lock taken in onEnterEditMode. The action dialog is dismissed only if it is
        // showing, and the hint view returns.
        BrowserEngine.getInstance().getScreenLock().unlock();
        titleBar.setEditMode(false);
        if(offlineDialog != null && offlineDialog.isShowing())
            offlineDialog.dismiss();
        showHintView();
        requestLayout();
        invalidate();
    }

    public void startRefresh()
    {
        LogUtils.t("NovelShelfPage","startRefresh");
        new StatBuilder(6, "" + hashCode()).forBook(null, 0, getCpId()).put("req_src",
                getArgs().getString("book_url_channel"));
        // REFRESH_TYPE_ALL pulls server data without the local reload that the login and data
        // types also do.
        refreshHelper.refreshData(RefreshHelper.REFRESH_TYPE_ALL);
    }

    public void onDeleteConfirmed()
    {
        // The checked books are deleted while still in edit mode. Edit mode is then left and the
        // list reloaded from the data manager.
        bookAdapter.deleteCheckedBooks();
        cancelEdit();
        doDataRefresh();
    }

    public int getPageBgColor()
    {
        return ResourceUtils.getColor(R.color.shelf_page_bg);
    }

    public Drawable getPageBgDrawable()
    {
        return null;
    }

    public int toggleShelfMode()
    {
        SerialConfig config = getNovelContext().serialConfig;
        // Flips between 0 and 1: mode 0 gives 1 - 0 = 1, and mode 1 gives 0. The new mode is saved
        // to the config before the adapter is told.
        int newState = 1 - config.getShelfMode();
        config.setShelfMode(newState);
        config.save(true);
        bookAdapter.setShelfMode(newState);
        return newState;
    }

    int getCurrentWindowId()
    {
        if(BrowserWindowManager.hasInstance())
        {
            BrowserWindow curWindow = BrowserWindowManager.getInstance().getCurrentWindow();
            if(curWindow != null)
                return curWindow.getWindowId();
        }
        // -1 is returned when there is no window manager or no current window, so two such reads
        // compare as equal in MSG_REPORT_DEACTIVE.
        return -1;
    }

    public void removeHintView()
    {
        // The view is removed and the field nulled, so the next showHintView builds a new one.
        if (hintView != null)
        {
            removeView(hintView);
            hintView = null;
        }
    }

    private NovelHintView hintView = null;

    public void showHintView()
    {
        // Nothing is shown when hints are disabled. The view is built lazily and reused until
        // removeHintView drops it.
        if(NovelInterfaceImpl.getInstance().sContext.settings.isHintEnabled())
        {
            if (hintView == null)
                hintView = new NovelHintView(getContext(), R.color.shelf_hint_bg);

            hintView.showIn(this);
        }
    }

    public void initUI()
    {
        LogUtils.t("NovelShelfPage","initUI +++++++");
        // The header style comes from the zone config for this page's cp id.
        setPageStyle(0, ZoneConfig.get(NovelInterfaceImpl.getInstance().sContext, getCpId()).headerStyle);
        titleBar = new ShelfTitleBar(this, this);
        titleBar.setId(1);
        FrameLayout.LayoutParams lp_title = new FrameLayout.LayoutParams(titleBar.getLayoutParams());
        lp_title.gravity = Gravity.TOP;
        addView(titleBar, lp_title);
        LogUtils.t("NovelShelfPage","initUI ....... 50");
        recyclerView = new EditableRecyclerView(getContext(), true, true);
        recyclerView.setBackgroundColors(ResourceUtils.getColor(R.color.shelf_list_bg), 0, 0);
        bookAdapter = new BookAdapter(this, recyclerView, getContext());
        // The divider uses a transparent base and the shelf divider color at the shelf divider
        // height.
        recyclerView.setDivider(new EditableRecyclerView.DividerInfo(1, Color.TRANSPARENT, R.color.shelf_divider,
                ResourceUtils.getDimension(R.dimen.shelf_divider_height), 0));
        // The page receives item clicks, long clicks and check changes through this listener.
        bookAdapter.setItemListener(this);
        bookAdapter.setShelfMode(getNovelContext().serialConfig.getShelfMode());
        recyclerView.setAdapter(bookAdapter);
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        recyclerView.setOverScrollEnabled(false);
        recyclerView.pullMode = 1;
        recyclerView.setScrollbarEnabled(false);
        FrameLayout.LayoutParams lp_list = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp_list.gravity = Gravity.TOP;
        // The list's top margin equals the title bar's layout height, so the list starts below the
        // title bar in the frame.
        lp_list.topMargin = lp_title.height;
        addView(recyclerView, lp_list);
        LogUtils.t("NovelShelfPage","initUI ....... 100");
        showHintView();

        LogUtils.t("NovelShelfPage","initUI -------");
    }

    public void onEpubDownload(String epub)
    {
        LogUtils.t("NovelShelfPage","onEpubDownload:" + epub);
        // Only the single book is redrawn; no refresh is requested.
        bookAdapter.refreshBook(epub);
    }

    public void onEpubProcessFinish(String epub, boolean suc, int record)
    {
        LogUtils.t("NovelShelfPage","onEpubProcessFinish:" + epub + "," + suc + "," + record);
        // Only a successful process with record 2 triggers a local data refresh.
        if(suc && record == 2)
        {
            refreshHelper.refreshData(RefreshHelper.REFRESH_TYPE_DATA);
        }
    }

    public void onOfflineRefresh(String bookID)
    {
        LogUtils.t("NovelShelfPage","onOfflineRefresh:" + bookID);
        bookAdapter.refreshBook(bookID);
    }

    public void onOfflineDialogShow(String fileName, int dialogType, OfflineDownloader _download)
    {
    }

    public void onOfflineLoaingViewState(String fileName, boolean show)
    {
    }

    public void onOfflineUnsupport(String fileName, boolean isAlias)
    {

    }

    @Override
    public void onLoginSuccess()
    {
        LogUtils.t("NovelShelfPage","onLoginSuccess");
        // Leaves edit mode, sets title state 1, re-reads the shelf mode and starts a login-type
        // refresh, which does both the local reload and the server pull.
        cancelEdit();
        titleBar.setState(1, null);
        titleBar.setTipVisible(false);
        int shelfMode = getNovelContext().serialConfig.getShelfMode();
        bookAdapter.setShelfMode(shelfMode);
        new StatBuilder(6, "" + hashCode()).forBook(null, 0, getCpId()).put("req_src",
                getArgs().getString("book_url_channel"));
        refreshHelper.refreshData(RefreshHelper.REFRESH_TYPE_LOGIN);
    }

    @Override
    public void onLoginFailed(int errorCode, String errMsg)
    {
        // A failed login puts the title bar back to state 0.
        titleBar.setState(0, null);
    }

    @Override
    public boolean onItemLongClick(View anchor, int pos)
    {
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Only the edit-mode action dialog ends edit mode here; other dialogs that report to this
        // page are ignored.
        if(dialog instanceof NovelActionDialog)
        {
            cancelEdit();
        }
    }

    @Override
    public void onImageLoadConfigChanged()
    {
        // Book images are reloaded before the base page handles the change.
        bookAdapter.reloadImages();
        super.onImageLoadConfigChanged();
    }

    @Override
    public ShareBundle getShareBundle()
    {
        // The share URL is URL-handler slot 0 with "?t=native" appended, and it is used as both
        // the target and the source URL.
        String share_url = NovelInterfaceImpl.getInstance().sContext.urlHandler
                .getUrl(0) + "?t=native";
        ShareBundle wk_shareBundle = new ShareBundle(0);
        wk_shareBundle.setUrl(share_url);
        wk_shareBundle.setFromUrl(share_url);
        wk_shareBundle.setTitle(ResourceUtils
                .getString(R.string.shelf_share_title));
        wk_shareBundle.setShareType(100);
        wk_shareBundle.setSourceType(10000);
        wk_shareBundle.setFromWhere(11);
        wk_shareBundle.setContentType(1001);
        wk_shareBundle.setSourcePage(this);
        return wk_shareBundle;
    }

    public String getUrl()
    {
        // The zone config's URL path is resolved through the URL handler with no extra arguments.
        String zone_url = ZoneConfig.get(NovelInterfaceImpl.getInstance().sContext, getCpId())
                .urlPath;
        return NovelInterfaceImpl.getInstance().sContext.urlHandler.resolveUrl(
                zone_url, null);
    }

    public String getTitle()
    {
        return ResourceUtils.getString(ZoneConfig.get(
                NovelInterfaceImpl.getInstance().sContext, getCpId()).titleResId);
    }

    public boolean can(int feature)
    {
        // Features 1, 4, 5, 7 and 8 are always on, and 2, 3 and 6 always off. Feature 9 follows
        // the zone config's canShare, and 11 is off only for boot type 3. Any other value returns
        // false.
        switch(feature)
        {
            case 1:
            case 4:
            case 5:
            case 7:
            case 8:
                return true;

            case 2:
            case 3:
            case 6:
                return false;

            case 9:
                return ZoneConfig
                        .get(NovelInterfaceImpl.getInstance().sContext, getCpId()).canShare;

            case 11:
                if(BootManager.getInstance().getBootType() == 3)
                    return false;
                return true;
        }
        return false;
    }

    @Override
    public void back(boolean fromCover)
    {
        // Edit mode is left before the base back handling runs.
        cancelEdit();
        super.back(fromCover);
    }

    @Override
    public boolean canGoBack()
    {
        // True only in edit state 1, so a back press while editing is used to leave edit mode.
        return recyclerView.editState == 1;
    }

    @Override
    public void reload()
    {
        LogUtils.t("NovelShelfPage","reload:" + recyclerView.editState);
        // While editing, reload only leaves edit mode. Otherwise a login-type refresh starts,
        // unless a pull refresh is already running.
        if(recyclerView.editState == 1)
            cancelEdit();
        else if(!recyclerView.isPullRefreshing())
        {
            new StatBuilder(6, "" + hashCode()).forBook(null, 0, getCpId()).put("req_src",
                    getArgs().getString("book_url_channel"));
            refreshHelper.refreshData(RefreshHelper.REFRESH_TYPE_LOGIN);
            super.reload();
        }
    }

    @Override
    @SuppressLint("WrongCall")
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // Runs after the children are drawn. While the first refresh is still held back, the first
        // draw starts it.
        refreshHelper.onDraw();
    }

    class MenuDismissListener implements DialogInterface.OnDismissListener, DialogCallback
    {

        @Override
        public void onDialogItemClick(int index)
        {
            // Index 0 opens page 23 with no arguments, and index 1 opens the local import for this
            // page. Any other index, such as the cancel entry, only closes the menu.
            switch(index)
            {
                case 0:
                    StatManager.getInstance().addUserAction("AKP54");
                    ((NovelBaseContainer) getContainer()).openPage(23,
                            null, true);
                    break;
                case 1:
                    StatManager.getInstance().addUserAction("AKP77");
                    getNovelContext().getLocalImporter().showImport(NovelShelfPage.this);
                    break;
                default:
                    break;
            }
            if(menuDialog != null)
                menuDialog.dismiss();
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // Clearing lastItemClickTime means a book click right after the menu closes is not
            // debounced by the click that opened the menu.
            menuDialog = null;
            lastItemClickTime = 0;
        }
    }

    @Override
    public void onItemClick(View v, int pos, EditableViewHolder holder)
    {
        // The click time is recorded before any check, so ignored clicks update it too.
        NovelProxyActivity.time = System.currentTimeMillis();
        LogUtils.t("NovelShelfPagenovel_performance","onItemClick:" + NovelProxyActivity.time + "," + pos);

        // Content that is not a book item is ignored before the debounce, so it does not start a
        // debounce window.
        if(!(holder.contentView instanceof BookAdapter.BookItem))
            return;
        // ignore repeated clicks within 1.5 seconds
        long ts = System.currentTimeMillis();
        // With lastItemClickTime 10,000, a click at 11,200 is ignored (1,200 < 1,500) and one at
        // 11,600 is accepted. A click stamped earlier than the last one, for example after a clock
        // change, is accepted.
        if(lastItemClickTime > 0 && ts >= lastItemClickTime && ts - lastItemClickTime < 1500)
            return;
        lastItemClickTime = ts;
        BookAdapter.BookItem item = (BookAdapter.BookItem) holder.contentView;
        NovelBookInfo info = item.getBookInfo();
        if(info == null)
            return;
        LogUtils.t("NovelShelfPage","onItemClick() info.mItemType:" + info.itemType + ", book=" + info.bookId + ":" + info.bookName);
        // Item type 0 opens a book and type 1 opens the more-menu. Other types do nothing.
        switch(info.itemType)
        {
            case 0:
            {
                StatManager2.getInstance().report(816);
                item.setUpdateTip(null);
                // The update count is cleared locally, stored, and broadcast with change code 8.
                if(info.updateCount > 0)
                {
                    info.updateCount = 0;
                    NovelDataManager.getInstance().updateBookInfo(info);
                    NovelDataManager.getInstance().notifyBookChanged(info, 8);
                }
                StatManager.getInstance().addUserAction("AKP4");
                String book_id = info.bookId;
                if(NovelBookInfo.isLocalBook(book_id))
                {
                    StatManager.getInstance().addUserAction("AKP47");
                }
                // The local file type decides the path. Type 3 opens directly as type 3; type 2
                // takes neither branch, so the click only clears the update count; any other type
                // goes through the offline check.
                int file_type = NovelFileUtils.getLocalFileType(book_id);
                LogUtils.t("NovelShelfPage","onItemClick localType=" + file_type);
                if(file_type == 3)
                {
                    openBookContent(info, false, 3);
                    StatManager.getInstance().addUserAction("AKP52");
                }
                else if(file_type != 2)
                {
                    if(info.isOfflineBook())
                    {
                        // The book's openState is set to 1 and stored before the offline info is
                        // looked up.
                        info.openState = 1;
                        getNovelContext().getBookStore().update(info);
                        OfflineInfo offInfo = getNovelContext().getOfflineManager().getOfflineInfo(book_id);
                        LogUtils.t("NovelShelfPage","onItemClick offInfo=" + offInfo);
                        // An offline file of type 3 opens at once. Otherwise the page registers
                        // with the offline service and starts a download for the book.
                        if(offInfo != null && offInfo.fileType == 3)
                        {
                            openBookContent(info, false, 3);
                        }
                        else
                        {
                            NovelInterfaceImpl.getInstance().sContext.getOfflineService().addListener(this);
                            NovelInterfaceImpl.getInstance().sContext.getOfflineService().startDownload(book_id, "", 5, 2, true,
                                    (NovelBaseContainer) getContainer(), 1);
                        }
                    }
                    else
                    {
                        // Online books open with the file type exactly as returned.
                        openBookContent(info, false, file_type);
                    }
                }
                break;
            }
            case 1:
            {
                StatManager2.getInstance().report(817);
                StatManager.getInstance().addUserAction("AKP31");
                showMoreMenu();
                break;
            }
            default:
                break;
        }
    }

    public boolean onItemRename(int pos, String bookId, String modifiedName, boolean modifyName)
    {
        return false;
    }

    @Override
    public void onItemButtonClick(View v, int pos, EditableViewHolder holder)
    {

    }

    public void onNovelEvent(NovelEvent event)
    {
        // RefreshHelper sees every event first and handles pull results of type 0. Type 41 redraws
        // one book, and type 36 queues a shelf-mode refresh.
        refreshHelper.onNovelEvent(event);
        if(event.type == 41)
        {
            bookAdapter.refreshBook(event.bookId);
        }else if(event.type == 36)
        {
            handler.obtainMessage(MSG_ASYN_REFRESH_DATA).sendToTarget();
        }
    }

    public String getPageTag()
    {
        return "zone.NovelShelfPage";
    }

    public void openBookContent(NovelBookInfo info, boolean noSlide, int fileType)
    {
        LogUtils.t("NovelShelfPage","openBookContent():" + noSlide);
        Bundle bundle = new Bundle();
        bundle.putString("book_id", info.bookId);
        bundle.putInt("book_pay_type", info.payType);
        // A null price or letter price is sent as 0.
        bundle.putLong("book_price", info.price == null ? 0
                : info.price.longValue());
        bundle.putLong("book_letter_price",
                info.letterPrice == null ? 0
                        : info.letterPrice
                        .longValue());
        // The import-source cp id comes from the book, and the user cp id from this page.
        bundle.putInt("book_import_src_cp_id", info.shelfCpId);
        bundle.putInt("book_copyright_cp_id", info.copyRightCpId);
        bundle.putInt("book_user_cp_id", getCpId());
        bundle.putInt("book_use_words", 1);
        bundle.putString("book_title", info.bookName);
        bundle.putInt("book_serial_id", info.serialId);
        bundle.putInt("book_chapter_id", info.chapterId);
        bundle.putString("book_serial_url", info.serialUrl);
        bundle.putInt("book_serial_num", info.serialNum);
        bundle.putInt("book_serial_words_num", info.serialWordsNum);
        bundle.putString("book_author_name", info.authorName);
        bundle.putInt("book_is_finish",info.isFinish);
        bundle.putLong("book_last_update_time", info.lastUpdateTime);
        bundle.putString("book_last_serial_name", info.latestChapterTitle);
        bundle.putString("book_from_where", ResourceUtils.getString(R.string.shelf_title));
        bundle.putString("book_content_from_channel", "shelf");
        bundle.putString("book_local_file_path", info.filePath);
        bundle.putInt("book_file_type", fileType);
        bundle.putBoolean("book_get_novel_info", false);
        bundle.putInt("app_type", 1);
        String url_channel = UrlChannelHelper.getUrlChannel(this);
        // The channel key is added only when UrlChannelHelper returns one.
        if(url_channel != null)
            bundle.putString("book_url_channel", url_channel);

        LogUtils.t("NovelShelfPage","openBookContent() bundle=" + bundle);
        NovelBaseContainer container = (NovelBaseContainer) getContainer();
        // noSlide chooses the no-animation open of page 20; otherwise page 20 opens normally.
        if (noSlide)
            container.openPageNoSlide(20, bundle, true, null);
        else
            container.openPage(20, bundle, true);
    }

    /**
     * Owns one banner slot and decides what to show there. A BannerView goes into the adapter; a
     * Dialog is shown only just after activation; for the second slot, a new banner is blocked
     * while one is held and for an hour after a dialog is dismissed.
     */
    class BannerLogic implements DialogInterface.OnDismissListener, Handler.Callback, View.OnClickListener, ShelfBannerManager.BannerListener
    {
        /**
         * The banner category this object serves, fixed at construction.
         */
        int slot;
        /**
         * A private main-looper handler, so MSG_INIT_BANNER never reaches the page's handler.
         */
        Handler handler;

        /**
         * Holds a BannerView placed in the adapter, a Dialog, or null when nothing is held.
         */
        Object bannerView = null;
        /**
         * elapsedRealtime at the last onActive. It is 0 before that, so the delay in
         * checkAndShowBanner is then the full elapsedRealtime value.
         */
        long activatedAt = 0;
        /**
         * The second slot refuses new banners while now <= suppressUntil. It is Long.MAX_VALUE
         * while a dialog is open and one hour after a dismissal.
         */
        long suppressUntil = 0;

        public BannerLogic(int category)
        {
            slot = category;
            handler = new Handler(Looper.getMainLooper(), this);
            NovelShelfPage.this.getNovelContext().getBannerManager().addListener(this);
            // The first check runs 250 ms after construction.
            handler.sendEmptyMessageDelayed(MSG_INIT_BANNER, 250);
        }

        public void release()
        {
            NovelShelfPage.this.getNovelContext().getBannerManager().removeListener(this);
        }
        public void onBannerChanged(int category)
        {
            // Only changes for this slot count. The pending first check is cancelled, and
            // refreshIfNewer lets the first slot replace its current banner.
            if(category == slot)
            {
                handler.removeMessages(MSG_INIT_BANNER);
                checkAndShowBanner(true);
            }
        }
        @Override
        public boolean handleMessage(Message msg)
        {
            boolean consumed = false;
            switch (msg.what)
            {
                case MSG_INIT_BANNER:
                    checkAndShowBanner(false);
                    consumed = true;
                    break;
                default:
                    break;
            }
            return consumed;
        }

        public void checkAndShowBanner(boolean refreshIfNewer)
        {
            // Nothing is done at all when the zone config turns banners off.
            if(!ZoneConfig.get(NovelShelfPage.this.getNovelContext(), NovelShelfPage.this.getCpId()).showBanner)
                return;

            if(!NovelShelfPage.this.getNovelContext().getBannerManager().needShow(slot))
            {
                LogUtils.t("NovelShelfPage.BannerLogic","[" + slot + "] checkAndShowBanner() needShow=false");
                // When no banner is needed, only the first slot clears the adapter's banner and
                // detaches from it. Both slots drop their reference.
                if(slot == ShelfBannerManager.CATEGORY_FIRST)
                {
                    bookAdapter.setBannerView(null);
                    if (bannerView instanceof BannerView)
                        ((BannerView) bannerView).removeListener(this);
                }
                bannerView = null;
                return;
            }
            LogUtils.t("NovelShelfPage.BannerLogic","[" + slot + "] checkAndShowBanner(" + refreshIfNewer + ") mBannerUI="
                    + (bannerView == null ? null : bannerView.getClass().getSimpleName()));

            if(slot == ShelfBannerManager.CATEGORY_SECOND)
            {
                // The second slot never replaces a banner it already holds.
                if(bannerView != null)
                    return;

                long now = SystemClock.elapsedRealtime();
                if(now <= suppressUntil)
                {
                    // For example, a dismissal at 1,000,000 ms sets suppressUntil to 4,600,000. A
                    // check at 2,000,000 then logs 2600 seconds to go and returns.
                    LogUtils.t("NovelShelfPage.BannerLogic","[" + slot + "] checkAndShowBanner " + ((suppressUntil - now) / 1000) + " later");
                    return;
                }
            }
            else
            {
                if(bannerView != null)
                {
                    // The first slot keeps its current banner unless refreshIfNewer is set. It
                    // detaches from the old BannerView before creating a new one.
                    if(refreshIfNewer == false)
                        return;
                    if(bannerView instanceof BannerView)
                        ((BannerView) bannerView).removeListener(this);
                }
            }

            // The manager may return a BannerView, a Dialog, another object or null.
            bannerView = NovelShelfPage.this.getNovelContext().getBannerManager().createBanner(NovelShelfPage.this, slot);
            LogUtils.t("NovelShelfPage.BannerLogic","checkAndShowBanner mBannerUI="
                    + (bannerView == null ? null : bannerView.getClass().getSimpleName()));
            if(bannerView instanceof BannerView)
            {
                BannerView newBanner = (BannerView) bannerView;
                // This object becomes the banner's listener, so banner clicks reach onClick below.
                newBanner.setListener(this);
                bookAdapter.setBannerView(newBanner);
            }
            else
            {
                long now = SystemClock.elapsedRealtime();
                long delay = now - activatedAt;
                // a dialog banner is only shown right after the page became active
                if(bannerView instanceof Dialog && NovelShelfPage.this.isActive()
                        && delay < 500 && !NovelInterfaceImpl.getInstance().getWindowToNovelID().containsKey(getCurrentWindowId()))
                {
                    Dialog dlg = (Dialog) bannerView;
                    dlg.show();
                    dlg.setOnDismissListener(this);
                    // Stays at the maximum until onDismiss replaces it with the one-hour window.
                    suppressUntil = Long.MAX_VALUE;
                }
                else
                {
                    LogUtils.t("NovelShelfPage.BannerLogic","[" + slot + "] checkAndShowBanner page not active or timeout. active=" + isActive() + " delay=" + delay);
                    // A dropped banner leaves suppressUntil unchanged, so a later check can try
                    // again.
                    bannerView = null;
                }
            }
        }
        public void onActive()
        {
            LogUtils.t("NovelShelfPage.BannerLogic","[" + slot + "] onActive");
            activatedAt = SystemClock.elapsedRealtime();
            // A dialog hidden by hide() is shown again as is. Otherwise a check runs now, unless
            // one is already queued.
            if(bannerView instanceof Dialog)
            {
                Dialog dialog = (Dialog) bannerView;
                dialog.show();
            }
            else if(!handler.hasMessages(MSG_INIT_BANNER))
            {
                handler.sendEmptyMessage(MSG_INIT_BANNER);
            }
        }
        public void hide()
        {
            // hide keeps the dialog object and does not fire the dismiss listener, so no
            // suppression window starts.
            if(bannerView instanceof Dialog)
            {
                Dialog dlg = (Dialog) bannerView;
                if(dlg.isShowing())
                    dlg.hide();
            }
        }
        @Override
        public void onDismiss(DialogInterface d)
        {
            if(d instanceof Dialog)
            {
                Dialog dlg = (Dialog) d;
                // The listener is detached so this dialog cannot call back again.
                dlg.setOnDismissListener(null);
            }
            bannerView = null;
            // wait an hour before showing the next dialog banner
            suppressUntil = SystemClock.elapsedRealtime() + 6000 * 600;
        }
        @Override
        public void onClick(View v)
        {
            // A banner click replaces any queued check with a new one 500 ms later.
            handler.removeMessages(MSG_INIT_BANNER);
            handler.sendEmptyMessageDelayed(MSG_INIT_BANNER, 500);
        }
    }

    /**
     * Holds back the shelf page's first load, then runs local reloads and server pulls. It tracks
     * whether a failed pull should be retried only once a network is back, and turns pull results
     * into list refresh states.
     */
    static class RefreshHelper implements Handler.Callback, AccountManager.AccountListener
    {
        static final int REFRESH_TYPE_DATA = 1;
        static final int REFRESH_TYPE_ALL = 2;
        static final int REFRESH_TYPE_LOGIN = 3;

        private NovelShelfPage shelfPage;
        /**
         * True until the first refreshData call. While true, refresh requests are deferred through
         * the handler.
         */
        private boolean delayRefresh = true;
        /**
         * Set after a failed pull. While set and with no network, server-type refreshes skip the
         * pull.
         */
        private boolean networkRetryPending = false;
        /**
         * True at start and after login. Once the delay is over, onActive uses it to choose a
         * login-type or a data-type refresh.
         */
        private boolean needRefresh = true;
        public RefreshHelper(NovelShelfPage page)
        {
            shelfPage = page;
            // Removing first keeps at most one MSG_INIT queued. delayRefresh is true at
            // construction, so realInit runs from the handler 250 ms later.
            shelfPage.handler.removeMessages(MSG_INIT);
            if(delayRefresh)
                shelfPage.handler.sendEmptyMessageDelayed(MSG_INIT, 250);
            else
                realInit();
        }
        private void realInit()
        {
            LogUtils.t("NovelShelfPage.RefreshHelper", "realInit +++++++");
            // The page starts receiving data events only from here, and reader preloading follows
            // 250 ms later.
            NovelDataManager.getInstance().addListener(shelfPage);

            shelfPage.handler.sendEmptyMessageDelayed(MSG_INIT_READER, 250);
            LogUtils.t("NovelShelfPage.RefreshHelper", "realInit -------");
        }
        @Override
        public boolean handleMessage(Message msg)
        {
            boolean consumed = false;
            LogUtils.t("NovelShelfPage.RefreshHelper", "handleMessage:" + msg.what);
            switch (msg.what)
            {
                case MSG_INIT:
                    realInit();
                    consumed = true;
                    break;

                case MSG_REFRESH_DATA:
                    realRefreshData(msg.arg1);
                    consumed = true;
                    break;
                case MSG_REFRESH_BEFORE_ONRESUME:
                    refreshData(REFRESH_TYPE_LOGIN);
                    consumed = true;
                    break;

                case MSG_RETRY_PULL_DATA:
                    // arg1 is the state and a nonzero arg2 means notify. Like MSG_INIT_READER, it
                    // is left unconsumed, so the page's switch also sees it and ignores it.
                    shelfPage.updateRefreshState(msg.arg1, msg.arg2 != 0);
                    break;

                case MSG_INIT_READER:
                {
                    shelfPage.getNovelContext().readerEngine.preload();
                    NovelReaderPool.getInstance().preloadReader();
                    break;
                }

                default:
                    break;
            }

            return consumed;
        }

        public void onActive()
        {
            LogUtils.t("NovelShelfPage.RefreshHelper","onActive: mDelayRefresh=" + delayRefresh);

            // While still delayed, a login-type refresh is queued 750 ms out. refreshData cancels
            // it, so either the first draw or this timer starts the deferred refresh, whichever
            // comes first.
            if(delayRefresh)
                shelfPage.handler.sendEmptyMessageDelayed(MSG_REFRESH_BEFORE_ONRESUME, 750);
            else
                refreshData(needRefresh ? REFRESH_TYPE_LOGIN : REFRESH_TYPE_DATA);
        }

        public void onDraw()
        {
            // Called on every dispatchDraw, but it acts only until the first refreshData clears
            // delayRefresh.
            if(delayRefresh)
            {
                LogUtils.t("NovelShelfPage.RefreshHelper","onDraw: mDelayRefresh=" + delayRefresh);
                refreshData(REFRESH_TYPE_LOGIN);
            }
        }

        public void refreshData(int refreshType)
        {
            LogUtils.t("NovelShelfPage.RefreshHelper","refreshData(" + refreshType + "), mDelayRefresh:" + delayRefresh);
            shelfPage.handler.removeMessages(MSG_REFRESH_BEFORE_ONRESUME);
            // The first request is deferred 250 ms as MSG_REFRESH_DATA with its type in arg1.
            // Later requests run at once, or are dropped while that message is queued. For
            // example, a DATA request within the 250 ms is dropped, and the queued LOGIN request
            // reloads local data anyway.
            if(delayRefresh)
            {
                shelfPage.handler.sendMessageDelayed(shelfPage.handler.obtainMessage(MSG_REFRESH_DATA, refreshType, 0), 250);
                delayRefresh = false;
            }
            else
            {
                boolean hasMsg = shelfPage.handler.hasMessages(MSG_REFRESH_DATA);
                LogUtils.t("NovelShelfPage.RefreshHelper","refreshData hasMsg" + hasMsg);
                if (!hasMsg) {
                    realRefreshData(refreshType);
                }
            }
        }

        private void realRefreshData(int refreshType)
        {
            LogUtils.t("NovelShelfPage.RefreshHelper", "realRefreshData(" + refreshType + ") +++++++");
            // Bit 1 decides notification: DATA (1) and LOGIN (3) notify, and ALL (2) does not.
            boolean needNotify = (refreshType & REFRESH_TYPE_DATA) != 0;

            // LOGIN and DATA reload local data. LOGIN and ALL go on to the server pull.
            if (refreshType == REFRESH_TYPE_LOGIN || refreshType == REFRESH_TYPE_DATA)
                shelfPage.doDataRefresh();

            if (refreshType == REFRESH_TYPE_LOGIN || refreshType == REFRESH_TYPE_ALL)
            {
                // Cleared once a server-type refresh is attempted, even when the pull is skipped.
                needRefresh = false;
                if (networkRetryPending && (!Apn.isNetworkConnected()))
                {
                    new StatBuilder(6, "" + shelfPage.hashCode()).setResult(
                            "2");
                    // After a failed pull with no network, no new pull is made. If a pull refresh
                    // is on screen, the error state follows 200 ms later, with at most one such
                    // message queued.
                    if (shelfPage.recyclerView.isPullRefreshing() && !shelfPage.handler
                            .hasMessages(MSG_RETRY_PULL_DATA))
                    {
                        Message wk_msg = shelfPage.handler.obtainMessage(MSG_RETRY_PULL_DATA, REFRESH_STATE_ERR,
                                needNotify == false ? 0 : 1);
                        shelfPage.handler.sendMessageDelayed(wk_msg, 200);
                    }
                }
                else
                {
                    // Otherwise the retry flag is cleared, the progress state shown, and the pull
                    // started. Its result returns as event type 0.
                    networkRetryPending = false;
                    shelfPage.updateRefreshState(REFRESH_STATE_PROGRESS, needNotify);
                    NovelDataManager.getInstance().pullShelfData(shelfPage.getCpId());
                }
            }

            LogUtils.t("NovelShelfPage.RefreshHelper", "realRefreshData(" + refreshType + ") -------");
        }

        public void onNovelEvent(NovelEvent event)
        {
            if (event.type == 0)
            {
                LogUtils.t("NovelShelfPage.RefreshHelper",
                        "onNovelDataCallback(TYPE_NOVEL_SHEF_UI, cpIdArray=" + Arrays.deepToString(event.shelfCpIds) + ", userCpId=" + event.shelfCpId +
                                ") isActive=" + shelfPage.isActive());
                // Only results for this page's cp id are used.
                if(event.shelfCpId == shelfPage.getCpId())
                {
                    if (event.success &&  event.data != null)
                    {
                        LogUtils.t("NovelShelfPage.RefreshHelper",
                                "onNovelDataCallback(TYPE_NOVEL_SHEF_UI, cpIdArray=" + Arrays.deepToString(event.shelfCpIds) +
                                        ", userCpId=" + event.shelfCpId + ")");
                        // A successful result with data sets NORMAL without notifying. Local data
                        // is reloaded only when the response has books and iStatus is not 1.
                        shelfPage.updateRefreshState(NovelShelfPage.REFRESH_STATE_NORMAL, false);
                        if(event.data instanceof GetShelfDataRsp)
                        {
                            GetShelfDataRsp rsp = (GetShelfDataRsp) event.data;
                            if(rsp.vecUserBook != null && !rsp.vecUserBook.isEmpty() && rsp.iStatus != 1)
                                shelfPage.doDataRefresh();
                        }
                    }
                    else
                    {
                        new StatBuilder(6, "" + shelfPage.hashCode()).setErrorCode("15");
                        // A failure or missing data sets ERR and turns on the network retry check
                        // for the next server-type refresh.
                        shelfPage.updateRefreshState(REFRESH_STATE_ERR, false);
                        networkRetryPending = true;
                    }
                }
            }
        }
        @Override
        public void onLoginSuccess()
        {
            // The next onActive, once the delay is over, then chooses a login-type refresh.
            needRefresh = true;
        }
        @Override
        public void onLoginFailed(int errorCode, String errMsg)
        {

        }
    }
    /**
     * Builds the delete dialog for the checked books. With only local books it asks for a simple
     * confirmation; with any server book it offers a list of delete choices.
     */
    static class ShelfActionDialog implements DialogInterface.OnDismissListener, View.OnClickListener, DialogCallback
    {
        final NovelShelfPage page;
        /**
         * Null whenever no dialog is held, whether it was dismissed here or from outside.
         */
        QBDialog dialog = null;
        public ShelfActionDialog(NovelShelfPage linkedContainer)
        {
            page = linkedContainer;
        }
        public void dismiss()
        {
            // The reference is always cleared, even when the dialog was not showing.
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }

        public void onDialogItemClick(int which)
        {
            switch(which)
            {
                case 0:
                    // Item 0 deletes the checked books through the page.
                    page.onDeleteConfirmed();
                    break;

                case 1:
                    StatManager.getInstance().addUserAction("AKP55");
                    ArrayList<NovelBookInfo> books = page.bookAdapter.getCheckedBooks();
                    boolean hasPiled = false;
                    // Item 1 acts only on checked books that are not local. Each is removed from
                    // the piled list, the engine, offline downloads, the epub processor and the
                    // data manager, then redrawn. Checked local books are left alone.
                    for(NovelBookInfo book : books)
                    {
                        if(!NovelBookInfo.isLocalBook(book.bookId))
                        {
                            // Boolean.TRUE.equals counts a null or non-Boolean result as not
                            // removed.
                            boolean removed = Boolean.TRUE
                                    .equals(NovelDataManager.getInstance().removePiledBook(book.bookId, 1));
                            if(removed)
                                hasPiled = true;
                            ZoneEngine.getInstance().removeBook(book.bookId, true);
                            NovelOfflineManager.getInstance().cancelDownload(book.bookId);
                            NovelInterfaceImpl.getInstance().sContext.getEpubProcessor().removeBook(book.bookId);
                            NovelDataManager.getInstance().deleteBook(book.bookId, true);
                            page.bookAdapter.refreshBook(book.bookId);
                        }
                    }
                    page.cancelEdit();
                    MttToaster.showRes(R.string.shelf_delete_done, 0);

                    if(hasPiled)
                    {
                        // The piled-book hint arrives 2000 ms after the done toast, through the
                        // page handler's MSG_TOAST_NOTIFY with a boxed resource id.
                        Message msg = page.handler.obtainMessage(
                                MSG_TOAST_NOTIFY, Integer.valueOf(R.string.shelf_delete_piled_hint));
                        page.handler.sendMessageDelayed(msg, 2000);
                    }
                    break;
                default:
                    break;
            }

            // The dialog closes after any item, the cancel entry included.
            dismiss();
        }

        public void show()
        {
            // Any dialog still open is closed before a new one is built.
            dismiss();
            boolean hasServerBook = false;
            // An empty checked list finds no server book and so gets the simple confirmation.
            for(NovelBookInfo book : page.bookAdapter.getCheckedBooks())
            {
                if(!NovelBookInfo.isLocalBook(book.bookId))
                {
                    hasServerBook = true;
                    break;
                }
            }
            if(!hasServerBook)
            {
                QBDialogBuilder wk_builder = new QBDialogBuilder();
                wk_builder.setPositiveButton(ResourceUtils.getString(R.string.dialog_ok), 2);
                wk_builder.setNeutralButton(ResourceUtils.getString(R.string.cancel), 3);
                QBDialog wk_dialog = wk_builder.create();
                if(wk_dialog != null)
                {
                    wk_dialog.setMessage(ResourceUtils.getString(R.string.shelf_delete)
                            + ResourceUtils.getString(R.string.shelf_delete_suffix));
                    wk_dialog.setButtonClickListener(this);
                    dialog = wk_dialog;
                }
            }
            else
            {
                // The cancel entry is last, so its index is items.length - 1, which is 2.
                String[] items = new String[] { ResourceUtils.getString(R.string.shelf_delete),
                        ResourceUtils.getString(R.string.shelf_delete_all), ResourceUtils.getString(R.string.cancel) };
                QBListDialogBuilder wk_builder = new QBListDialogBuilder();
                wk_builder.setItems(items);
                wk_builder.setCancelIndex(items.length - 1);
                QBListDialog wk_dialog_content = wk_builder.create();
                if(wk_dialog_content != null)
                {
                    wk_dialog_content.setCallback(this);
                    // The inner dialog is kept, so dismiss and onDismiss act on the dialog that is
                    // actually shown.
                    dialog = wk_dialog_content.getDialog();
                }
            }

            if(dialog != null)
            {
                dialog.setOnDismissListener(this);
                dialog.show();
            }
        }
        @Override
        public void onClick(View v)
        {
            // Only the control with id 100 confirms the deletion; any other button just closes the
            // dialog.
            if(v.getId() == 100)
            {
                page.onDeleteConfirmed();
            }
            dismiss();
        }

        @Override
        public void onDismiss(DialogInterface di)
        {
            dialog = null;
        }
    }
}
