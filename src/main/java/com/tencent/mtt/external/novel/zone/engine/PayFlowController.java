/*
 * Drives one purchase of a novel, either the whole book or a single chapter, from a check of the
 * shelf record through login, a price prompt, the pay request and an optional recharge, to one
 * final outcome. startPayFlow fills params and either begins at once or waits for a book-update
 * event. beginFlow registers the controller in a static map by flowKey and then goes to login or
 * to continueAfterLogin. requestPayment sends the order; its reply is posted as an event to this
 * main-looper Handler and sorted in handlePayEvent. Every path ends in finishFlow, which reports
 * to the listener, drops listeners and clears params so the instance can start again.
 */
package com.tencent.mtt.external.novel.zone.engine;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.Toaster;
import com.tencent.mtt.base.ui.notification.NotificationBar;
import com.tencent.mtt.browser.window.StatActionBuilder;
import com.tencent.mtt.external.novel.base.MTT.CPBookPayInfoResp;
import com.tencent.mtt.external.novel.base.model.NovelDownloadItem;
import com.tencent.mtt.external.novel.base.engine.AdCallback;
import com.tencent.mtt.external.novel.base.engine.NovelDataBaseManager;
import com.tencent.mtt.external.novel.base.engine.NovelEvent;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelLoadingView;
import com.tencent.mtt.external.novel.base.page.PromptDialog;
import com.tencent.mtt.external.novel.base.report.DebugFormat;
import com.tencent.mtt.external.novel.base.report.QualityReport;
import com.tencent.mtt.external.novel.base.report.StatReporter;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.zone.shelf.NovelContainer;
import com.tencent.mtt.external.novel.zone.stat.StatBuilder;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.IntegerRes;
import com.tencent.mtt.external.res.StringRes;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class PayFlowController extends Handler implements DialogInterface.OnCancelListener, View.OnClickListener, AccountManager.LoginCallback, NovelDataBaseManager.BookContentCallback, AdCallback, PrepayManager.PrepayCallback {
    /**
     * Shared by all instances and pre-incremented in beginFlow, so the first key is 1 and 0 stays
     * free to mean no registered flow, as finishFlow uses it.
     */
    static long flowKeyCounter = 0;
    /**
     * Maps each running flow's key to its controller so the buy window opened with that key can
     * reach it through findByFlowKey; entries are added in beginFlow and removed in finishFlow.
     */
    final static HashMap<Long, PayFlowController> activeFlows = new HashMap<Long, PayFlowController>();

    /**
     * Source of discountBase, the pay manager and the download manager used across the flow.
     */
    NovelContext novelContext = null;

    public PayFlowController(NovelContext context) {
        super(Looper.getMainLooper());
        novelContext= context;
    }

    /**
     * Returns null once the flow with that key has finished, or if the key was never issued.
     */
    public static PayFlowController findByFlowKey(long key) {
        return activeFlows.get(key);
    }

    /**
     * Both are called only from finishFlow, onPaid on success and onResult on failure, and at most
     * once per flow because finishFlow clears params and the listener.
     */
    public interface PayFlowListener {
        void onPaid(PayParams params);
        void onResult(PayParams params, PayResult result);
    }

    /**
     * listener, page and params are set by startPayFlow and cleared by finishFlow; a non-null
     * params marks a running flow, and finishFlow, onClick and handlePayEvent return early without
     * it.
     */
    PayFlowListener listener = null;
    PageHost page = null;
    PayParams params = null;
    /**
     * Filled from the shelf record in isAlreadyPaid; bookPrice feeds the whole-book price shown in
     * the prompt and the price sent when no prompt is shown.
     */
    int bookSerialNum = 0;
    float bookPrice = 0;
    /**
     * False only while startPayFlow waits for the type-11 book event; handlePayEvent acts on that
     * event only in this state and sets it back to true first.
     */
    boolean ready = true;
    /**
     * Per-flow report built in startPayFlow, given error codes along the way and committed once in
     * finishFlow with "1" or "0".
     */
    QualityReport statReporter = null;
    /**
     * The eight arguments of the last requestPayment call, kept so onProgress can send the same
     * order again after a recharge.
     */
    Object[] pendingArgs = null;

    /**
     * Inputs of one flow. payType starts at -1 and is replaced in isAlreadyPaid when the shelf
     * record does not allow it: 1 for a chosen chapter, 2 for the whole book, 3 when no chapter is
     * chosen, which continueAfterLogin turns into the buy window.
     */
    public static class PayParams {
        public String bookId = null;
        public int payType = -1;
        public int importSrcCpId = 0;
        public int userCpId = 0;
        public int singleSerialId = 0;
        public int singleChapterId = 0;
        public boolean payAuto = false;
        public int currentReadSerialId = 0;
        public boolean showBookPayPrompt = true;

        /**
         * Takes the book's shelf CP id as the import source.
         */
        public PayParams(NovelBookInfo book, int userCpId) {
            this(book.bookId, book.shelfCpId, userCpId);
        }
        public PayParams(String bookId, int importSrcCpId, int userCpId) {
            this.bookId = bookId;
            this.importSrcCpId = importSrcCpId;
            this.userCpId = userCpId;
        }
        /**
         * The order here is the order of the log entry written at the start of the flow; changing
         * it changes what that entry records.
         */
        Object[] toArray() {
            return new Object[]{bookId, payType, importSrcCpId, userCpId, singleSerialId, singleChapterId, payAuto, currentReadSerialId, showBookPayPrompt};
        }
        public String toString() {
            return "bookId:"+bookId+", payType"+payType+", importSrcCpId"+importSrcCpId+", userCpId"+userCpId+", singleSerialId"+singleSerialId+", singleChapterId"+singleChapterId+", payAuto"+payAuto+", currentReadSerialId"+currentReadSerialId+", showBookPayPrompt"+showBookPayPrompt;
        }
    }
    /**
     * Despite the name, returns true when it has chosen a pay type and started the flow through
     * beginFlow, and false when there is no shelf record yet or its pay state is none of 1, 2 or
     * 3; callers then wait for an update or give up.
     */
    boolean isAlreadyPaid() {
        NovelBookInfo book = ((NovelDataBaseManager)NovelDataManager.getInstance()).findShelfBookById(params.bookId, 2, params.importSrcCpId);
        if (book != null) {
            // A null price counts as 0, and any fraction is dropped by longValue.
            bookPrice = book.price == null ? 0 : book.price.longValue();
            bookSerialNum = book.serialNum;
            statReporter.getSink().log(2, new Object[]{10, bookPrice, bookSerialNum, book.serialNum, book.getPayState()});
            // A requested type the book already allows is kept unchanged.
            if (book.isPayTypeAllowed(params.payType)) {
                beginFlow();
                return true;
            }
            // Example: pay state 3 with singleChapterId 0 gives payType 3, which later opens the
            // buy window; with singleChapterId 57 it gives payType 1 and a direct single-chapter
            // request.
            switch (book.getPayState()) {
                case 1:
                case 3:
                    if (params.singleChapterId==0) 
                    	params.payType = 3;
                    else
                        params.payType = 1;
                    beginFlow();
                    return true;
                case 2:
                    params.payType = 2;
                    beginFlow();
                    return true;
                default:
                    // Any other pay state falls through to the false return.
                    StatReporter.getInstance().record(67);
            }
        } else {
            statReporter.getSink().log(2, new Object[]{20});
        }
        return false;
    }

    /**
     * Records whole-book stats, registers the flow under a fresh key, then goes through login if
     * needed; the key must exist before the buy window opens, since that window receives it.
     */
    void beginFlow() {
        StatReporter statInst = StatReporter.getInstance();
        statInst.record(64);
        statInst.bookId = params.bookId;
        if (params.payType == 2) { // 整本
            NovelDataManager inst = NovelDataManager.getInstance();
            int restChapters = inst.getStoredChapterNum(params.bookId);
            // Example: bookPrice 500, 20 stored chapters and a discountBase of 100 give floor(500
            // × 20 / 100) = 100.
            statInst.payPrice = (int)Math.floor(bookPrice * restChapters / novelContext.discountBase);
            statInst.serialNum = bookSerialNum;
        }
        activeFlows.put(flowKey = ++flowKeyCounter, this);

        AccountManager accountMgr = AccountManager.getInstance();
        statReporter.getSink().log(4, new Object[]{accountMgr.isLogined(), accountMgr.getUserInfo().isWXAccount(), accountMgr.getUserInfo().getQQorWxId()});

        // The login window's outcome comes back in onLoginSuccess or onLoginFailed.
        if (!accountMgr.isLogined()) {
            openLogin();
        } else {
            continueAfterLogin(false);
        }
    }

    long flowKey = 0;

    /**
     * fromLogin is true only when coming from onLoginSuccess. Removing the login listener here is
     * harmless when none was added.
     */
    void continueAfterLogin(boolean fromLogin) {
        StatReporter.getInstance().record(73);
        AccountManager.getInstance().removeListener(this);
        // Whole book: either pay at once at the stored price, or show a loading view and fetch the
        // discount, whose answer arrives in onBookContentReady and shows the buy prompt.
        if (params.payType == 2) {
            if (!params.showBookPayPrompt) {
                requestPayment(params.bookId, "", "", (int) bookPrice, null, null, 2, params.userCpId);
            } else {//show loading and buy 
                NovelLoadingView loadingView = new NovelLoadingView(AppContext.getContext(), novelContext);
                loadingDialog = loadingView;
                loadingView.setLoadingType(1, ResourceUtils.getString(StringRes.payPriceLoading),
                        ResourceUtils.getColor(ColorRes.loadingColorPrimary),
                        ResourceUtils.getColor(ColorRes.loadingColorSecondary), 1);
                showPrompt(loadingView, false);
                NovelDataManager.getInstance().addCacheListener(params.bookId, bookSerialNum, this, params.importSrcCpId, true);
            }
        } else if (params.singleChapterId > 0) { //单章购买
            PayFlowController.this.requestPayment(params.bookId, Integer.toString(params.singleSerialId), Integer.toString(params.singleChapterId), 0, null, null, 1, params.userCpId);
        } else if (fromLogin) { // open the buy window from a later message
            // Message 3 reaches handleMessage 300 later on the main looper, so the buy window is
            // not opened inside the login callback.
            sendEmptyMessageDelayed(3, 300);
        } else {
            openBuyWindow();
        }
    }

    /**
     * The buy window gets flowKey so it can look this controller up with findByFlowKey; the pad
     * flag is added only when activity 125 is a NovelProxyActivity.
     */
    private void openBuyWindow() {
        Bundle extras = new Bundle();
        extras.putString("book_id", params.bookId);
        extras.putLong("flowKey", flowKey);
        extras.putInt("showChapter", params.currentReadSerialId);
        extras.putInt("book_user_cp_id", params.userCpId);
        extras.putInt("book_serial_num", bookSerialNum);
        extras.putInt("app_type", 1);
        Activity act = FunctionWindowManager.getInstance().getActivity(125);
        if (act!=null && act instanceof NovelProxyActivity)
            extras.putBoolean("ActivityHandler.OPT_FORCE_ACTVITY_FOR_PAD", true);
        FunctionWindowManager.getInstance().openWindow(129, extras, true, true);
    }

    /**
     * Prepay was closed without paying; the flow ends as user-cancelled (type 1) with the prepay
     * result type in the report message.
     */
    @Override
    public void onFinish(int resultType) {
        if (statReporter!=null) {
        	statReporter.setErrorCode("1").setErrorMsg("onPrepayCanceled_"+resultType);
        }
        finishFlow(false, new PayResult(1));
    }
    /**
     * Prepay succeeded. If a payment was requested before the recharge, the same order is sent
     * again from pendingArgs; otherwise the flow counts as paid.
     */
    @Override
    public void onProgress(int amount) {
        LogUtils.t("NovelPayFlowController", "onPrepaySuccess");
        StatReporter.getInstance().record(62);
        statReporter.getSink().log(9, new Object[]{amount});
        // requestPayment always stores eight entries, so any array it stored takes the replay
        // branch.
        if ((pendingArgs==null) || (pendingArgs.length<4))
            finishFlow(true, null);
        else {
            StatReporter.getInstance().record(23);
            requestPayment((String)pendingArgs[0], (String)pendingArgs[1], (String)pendingArgs[2], (Integer)pendingArgs[3], (Map<Integer, Integer>)pendingArgs[4], (Map<Integer, Integer>)pendingArgs[5], (Integer)pendingArgs[6], (Integer)pendingArgs[7]);
        }
    }
    /**
     * Ends the flow as type 3 with a message built from the three values joined by underscores,
     * for example 4, -1 and "x" give "4_-1_x".
     */
    @Override
    public void onFailure(int resId, int retCode, String result) {
        LogUtils.t("NovelPayFlowController", "onPrepayFail("+resId+", "+retCode+", "+result+")");
        String detail = resId+"_"+retCode+"_"+result;
        if (statReporter!=null) statReporter.setErrorCode("15").setErrorMsg("onPrepayFail_"+detail);
        PayResult r = new PayResult(3);
        r.message = ResourceUtils.getFormattedString(StringRes.prepayFailFormat, new Object[]{detail});
        finishFlow(false, r);
    }


    NovelLoadingView loadingDialog = null; //the one which displays while asking server whether user can buy
    FullScreenViewDialog promptDialog = null; //the fullscreen dialog

    /**
     * Answers the cache listener added for a whole-book purchase; events for other books are
     * ignored.
     */
    @Override
    public void onBookContentReady(String bookId, int rate, NovelDownloadItem downloadItem) {
        if (params.bookId.equals(bookId)) {
            dismissLoading();
            // A rate below 0 or above discountBase, or no download item, ends the flow as type 2
            // with error 16 (no item) or 17 (bad rate) and a toast.
            if (rate < 0 || rate > novelContext.discountBase || downloadItem == null) {
                if (statReporter!=null) statReporter.setErrorCodeIfUnset(downloadItem==null?"16":"17").setErrorDetailIfUnset("discount="+rate+(downloadItem==null?",paid=null":""));
                finishFlow(false, new PayResult(2));
                Toaster.show(ResourceUtils.getString( StringRes.payPriceFailed), Toast.LENGTH_SHORT);
            } else {
                if (params.payType == 2) {
                    PromptDialog promptDlg = new PromptDialog(AppContext.getContext(), "PROMPT_BUY");
                    promptDlg.header = ResourceUtils.getString(StringRes.buyPromptHeader);
                    LogUtils.t("NovelPayFlowController", "mPayFlowParams.bookPrice:[" + bookPrice + "]discount:[" + rate + "]");
                    // Example: bookPrice 500, rate 80 and a discountBase of 100 give buyPrice 400,
                    // shown as " 40.0 " by the one-decimal format and as "4.00" in the formatted
                    // pair.
                    int buyPrice = (int) Math.floor(bookPrice * rate / novelContext.discountBase);
                    String pricePair = new DecimalFormat("#0.00").format(buyPrice / 100.0f);
                    promptDlg.message = ResourceUtils.getString(StringRes.buyPromptPriceLabel) + String.format(" %2.1f ", buyPrice / 10.0f) + ResourceUtils.getString(StringRes.buyPromptPriceUnit) + ResourceUtils.getFormattedString(StringRes.buyPromptPriceFormat, new Object[]{pricePair});
                    promptDlg.buttonText = ResourceUtils.getString(StringRes.buyPromptButton);
                    // The button reaches onClick with tag PROMPT_BUY; cancelling reaches onCancel.
                    showPromptDialog(promptDlg);
                }
            }
        }
    }
    @Override
    public void onBookContentFailed(String bookId, NovelDownloadItem downloadItem) {
    }

    //on login succeed
    public void onLoginSuccess() {
        // Passes true so that, when a buy window is needed, it is opened through a delayed
        // message.
        continueAfterLogin(true);
    }

    //on login failed
    public void onLoginFailed(int code, String msg) {
        // Login failure ends the flow as type 5, which finishFlow handles like a user cancel.
        StatReporter.getInstance().record(72);
        AccountManager.getInstance().removeListener(this);
        finishFlow(false, new PayResult(5));
    }

    /**
     * Releases the current loading view and takes it off screen; does nothing when none is shown,
     * so every exit path can call it.
     */
    void dismissLoading() {
        if (loadingDialog!=null) {
            loadingDialog.release();
            dismissPrompt(loadingDialog);
            loadingDialog = null;
        }
    }

    /**
     * Mirrors showPrompt: on a NovelContainer page the view is a floating view; otherwise only the
     * full-screen dialog that holds exactly this view is closed.
     */
    void dismissPrompt(View dlg) {
        if (page instanceof NovelContainer) {
            NovelBaseContainer container = (NovelBaseContainer)page;
            container.removeFloatingView(dlg);
        } else if (promptDialog!=null && promptDialog.contentView==dlg) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    /**
     * Only one full-screen dialog is remembered, so a second call replaces the reference to the
     * first.
     */
    void showPrompt(View dlg, boolean cancellable) {
        if (page instanceof NovelContainer) {
            NovelBaseContainer container = (NovelBaseContainer)page;
            container.addFloatingView(dlg, cancellable);
        } else {
            promptDialog = new FullScreenViewDialog(dlg, cancellable);
            promptDialog.show();
        }
    }

    /**
     * Whatever thread calls it, the event is posted as message 1 and handled on the main looper in
     * handlePayEvent; finishFlow removes any still queued.
     */
    public void handleResponse(NovelEvent event) {
        obtainMessage(1, event).sendToTarget();
    }

    /**
     * The dialog's button and cancel go to onClick and onCancel of this controller; it is shown
     * cancellable.
     */
    void showPromptDialog(PromptDialog promptDlg) {
        promptDlg.clickListener = this;
        promptDlg.cancelListener = this;
        promptDlg.build();
        showPrompt(promptDlg, true);
    }

    /**
     * Starts only when no flow is running on this instance and bookId is non-empty; otherwise it
     * just records stat 63. If isAlreadyPaid cannot begin at once, a loading view is shown, the
     * book is added to history or refreshed, and the flow resumes on the type-11 event in
     * handlePayEvent.
     */
    public void startPayFlow(PayParams params, PageHost page, PayFlowListener listener) {
        if (this.params==null && params!=null && !TextUtils.isEmpty(params.bookId)) { //prevent pay from starting twice
            this.params = params;
            this.page = page;
            this.listener = listener;
            ready = true;

            // The report must exist before isAlreadyPaid, which logs to it.
            statReporter = new StatBuilder(1, params.bookId).forBook(params.bookId, params.singleSerialId, 0);
            statReporter.getSink().log(1, params.toArray());

            if (!isAlreadyPaid()) { //request busyloading and start pay
                NovelLoadingView loadingView = new NovelLoadingView(AppContext.getContext(), novelContext);
                loadingDialog = loadingView;
                loadingView.setLoadingType(1, ResourceUtils.getString(StringRes.payCheckingLoading),
                        ResourceUtils.getColor(ColorRes.loadingColorPrimary),
                        ResourceUtils.getColor(ColorRes.loadingColorSecondary), 1);
                showPrompt(loadingView, false);

                // From here on a type-11 event for this book is expected.
                ready = false;
                NovelDataBaseManager inst = NovelDataManager.getInstance();
                // The listener is registered before the calls that trigger the event.
                inst.addListener(this);
                NovelBookInfo shelfBook = inst.findShelfBookById(this.params.bookId, 2, this.params.importSrcCpId);
                statReporter.getSink().log(3, new Object[]{shelfBook!=null}); 
                if (shelfBook==null) {//本书不在书架 把该书加到书架
                    StatReporter.getInstance().record(65);
                    inst.markBookAsHistory(new NovelBookInfo(this.params.bookId, this.params.importSrcCpId), 313);
                } else { //开始异步阅读更新
                    StatReporter.getInstance().record(66);
                    novelContext.getPayManager().startPay(this.params.bookId,
                          this.params.importSrcCpId, 313);
                }
            }
        } else {
            StatReporter.getInstance().record(63);
        }
    }

    /**
     * resultType values built in this class: 1 user cancel, 2 server or protocol error, 3 prepay
     * failure, 5 login failure, 6 prepare failure.
     */
    public static class PayResult {
        public int resultType = 0;
        public int retCode = 0;
        public String message = null;
        public int messageResId = 0;
        public PayResult(int type) {
            this(type, 0, null);
        }
        public PayResult(int type, int retCode) {
            this(type, retCode, null);
        }
        public PayResult(int type, int retCode, int msgId) {
            this.resultType = type;
            this.retCode = retCode;
            this.messageResId = msgId;
        }
        public PayResult(int type, int retCode, String msg) {
            this.resultType = type;
            this.retCode = retCode;
            this.message = msg;
        }
        public String toString() {
            // Names cover types 0 to 5; a higher type prints as its number, so type 6 with retCode
            // 0 and no message prints "[6|0|null]".
            String[] typeNames = {"success", "user_cancelled", "protocol_retcode", "midas_fail", "expected", "login_fail"};
            return "["+(resultType<typeNames.length?typeNames[resultType]:Integer.toString(resultType))+"|"+retCode+"|"+message+"]";
        }
    }

    //called when the flow ends, either successfully or not
    public void finishFlow(boolean success, PayResult result) {
        // Returning on null params makes every call after the first a no-op, so two callbacks
        // ending the same flow report only once. On failure result must not be null; on success it
        // is not read.
        if (params==null) return;
        NovelDataManager inst = NovelDataManager.getInstance();
        inst.removeListener(this);
        inst.removeCacheListener(params.bookId, this);
        dismissLoading();
        // After this, findByFlowKey no longer finds this controller.
        PayFlowController.activeFlows.remove(flowKey);
        flowKey = 0;
        // On success the book is offered for the shelf, queued for download with the paid type
        // and, for a chapter purchase, given the auto-pay choice.
        if (success) {
        	//查找书籍是否在书架，如果不在书架，提示放入书架
        	NovelBookInfo key = new NovelBookInfo();
            key.bookId = params.bookId;
            key.shelfCpId = params.importSrcCpId;
            key.bookType = 18001;
            // Two lookups with different arguments decide separately whether to show the
            // add-to-shelf tip and whether to add the book with source 311.
            NovelBookInfo shelfBook = inst.findShelfBookById(key, 0, 2);
            if (shelfBook == null) {
                Bundle extras = new Bundle();
                extras.putInt("shelf_cp_id", params.importSrcCpId);
                extras.putString("book_id", params.bookId);
                NovelManager.getInstance().showAddShelfTip(null, ResourceUtils.getString(StringRes.shelfDialogTitle), ResourceUtils.getString(StringRes.shelfDialogMessage), extras);
            }

            if (inst.findShelfBookById(key, 0, 0) == null) {
                inst.addToShelf(key, 311);
            }
            NovelDownloadItem down = new NovelDownloadItem();
            down.bookId = params.bookId;
            down.payType = params.payType;
            down.payAuto = params.payAuto;
            novelContext.getDownloadManager().add(down);
            StatReporter.getInstance().record(down.payType);
            // payAuto is stored on the shelf record as 1 or 0.
            if (params.singleChapterId > 0) {
                NovelBookInfo book = inst.findShelfBookById(key, 2, 0);
                if (book != null) {
                    book.payAuto = (params.payAuto ? 1 : 0);
                    inst.updateBookInfo(book);
                }
            }
            if (down.payType == 2) {
                NovelManager.getInstance().setBookStatus(down.bookId, 4);
            }
            if (listener != null) {
                listener.onPaid(params);
            }
            StatReporter.getInstance().bookId = down.bookId;
            StatReporter.getInstance().record(40);
        } else {
            // The failure stat is recorded under the pay type, and the shared serial count is
            // reset.
            StatReporter.getInstance().record(params.payType);
            StatReporter.getInstance().serialNum = 0;
            // Cancel and login failure get no toast; they only set error code 1 with a detail
            // naming the type.
            if (result.resultType == 1 || result.resultType == 5) { // user cancelled or login failed
                StatReporter.getInstance().record(42);
                if (statReporter!=null) {
                	statReporter.setErrorCodeIfUnset("1");
                	if (result.resultType == 5)
                		statReporter.setErrorDetailIfUnset("TYPE_LOGIN_FAIL");
                	else
                		statReporter.setErrorDetailIfUnset("TYPE_USER_CANCELLED");
                }
            } else {

                // Message priority: no network first, then a text message, then a resource id, and
                // only when none applies a notification bar with an action.
                if (!Apn.isNetworkConnected()) {
                    Toaster.show(StringRes.networkUnavailable, Toast.LENGTH_SHORT);
                    if (statReporter!=null) statReporter.setErrorCode("2");
                } else if (!TextUtils.isEmpty(result.message)) {
                    Toaster.show(result.message, Toast.LENGTH_SHORT);
                } else if (result.messageResId != 0) {
                    Toaster.show(result.messageResId, Toast.LENGTH_SHORT);
                } else {
                    showPayNotice("", ResourceUtils.getString( StringRes.payFailNotice), ResourceUtils.getString(StringRes.payFailNoticeAction));
                }
                StatReporter.getInstance().bookId = params.bookId;
                StatReporter.getInstance().retCode = result.retCode;
                StatReporter.getInstance().record(41);
                if (statReporter!=null) statReporter.setErrorDetailIfUnset("mainResultType="+result.resultType+", protocolRetCode="+result.retCode+", detail="+result.message);
            }
            if (listener != null) {
                listener.onResult(params, result);
            }
        }
        // Drops pay events still queued for this controller so none is handled after the flow
        // ends.
        removeMessages(1);

        // The commit must come before the fields are cleared, since statReporter is among them.
        if (statReporter!=null) 
        	statReporter.commit(success?"1":"0");
        listener = null;
        page = null;
        params = null;
        pendingArgs = null;
        statReporter = null;
    }

    /**
     * pendingArgs is overwritten first so a recharge can replay this exact order; the server reply
     * comes back as a type-16 event through handleResponse.
     */
    public void requestPayment(String bookId, String serialId, String chapterId, int price, Map<Integer, Integer> priceMap, Map<Integer, Integer> originPriceMap, int payType, int userCpId) {
        pendingArgs = new Object[]{bookId, serialId, chapterId, price, priceMap, originPriceMap, payType, userCpId};
        statReporter.getSink().log(8, new Object[]{bookId, serialId, chapterId, price, priceMap == null ? null : DebugFormat.describeIds(priceMap.keySet()), payType, userCpId});
        NovelLoadingView loadingView = new NovelLoadingView(AppContext.getContext(), novelContext);
        loadingDialog = loadingView;
        loadingView.setLoadingType(1, ResourceUtils.getString(StringRes.payRequestLoading),
                ResourceUtils.getColor(ColorRes.loadingColorPrimary),
                ResourceUtils.getColor(ColorRes.loadingColorSecondary), 1);
        showPrompt(loadingView, false);
        NovelDataManager.getInstance().addListener(this);
        NovelDataManager.getInstance().requestNovelPay(bookId, serialId, chapterId, Integer.valueOf(price), priceMap, originPriceMap, payType, userCpId);
    }
    
    /**
     * Shows a bar with the text, a comma and an action label; tapping the action closes the proxy
     * activity when it is open and records two stats.
     */
    public void showPayNotice(final String title, String text, String locate) {
        NotificationBar notice = new NotificationBar(text + "，", locate, 3000);
        notice.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity act = FunctionWindowManager.getInstance().getActivity(125);
                if (act!=null && act instanceof NovelProxyActivity)
                    ((NovelProxyActivity)act).finishWithAnim(true, false);
                StatManager.getInstance().recordUserAction("AKP26");
                String extra = ResourceUtils.getString( StringRes.payFailNoticeTarget);
                (new StatActionBuilder(extra)).type(1).flags((byte) 13).report();
            }
        });
        notice.show();
    }

    /**
     * Message 1 carries a pay event; message 3 is the delayed buy-window request from
     * continueAfterLogin.
     */
    @Override
    public void handleMessage(Message msg) {
        switch  (msg.what) {
            case 1:
                handlePayEvent((NovelEvent) msg.obj);
                break;
            case 3: 
                openBuyWindow();
                break;
        }
    }

    /**
     * Any cancel ends the flow as user-cancelled; a prompt dialog's tag goes into the report and
     * its view is taken off screen first.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog instanceof PromptDialog) {
            Object tag = ((PromptDialog) dialog).tag;
            if (statReporter!=null && tag!=null) {
                statReporter.setErrorCode("1").setErrorMsg(tag.toString());
            }
            dismissPrompt((View) dialog);
        }
        finishFlow(false, new PayResult(1));
    }

    /**
     * Ignored once the flow has ended. PROMPT_BUY pays for the whole book with price 0,
     * PROMPT_RECHARGE opens prepay with this as callback so onFinish, onProgress or onFailure
     * continue the flow, and PROMPT_WX2QQ goes back to login.
     */
    @Override
    public void onClick(View view) {
        if (params!=null && view instanceof PromptDialog) {
            dismissPrompt(view);
            PromptDialog promptDlg = (PromptDialog) view;
            if ("PROMPT_BUY".equals(promptDlg.tag)) {
                requestPayment(params.bookId, "", "", 0, null, null, 2, params.userCpId);
                StatReporter.getInstance().record(21);
            } else if ("PROMPT_RECHARGE".equals(promptDlg.tag)) {
                StatReporter.getInstance().record(22);
                PrepayManager.getInstance().startPrepay(FunctionWindowManager.getInstance().getCurrentActivity(), page != null ? page.getCurrentPage() : null, this);
            } else if ("PROMPT_WX2QQ".equals(promptDlg.tag)) {
                openLogin();
            }
        }
    }

    /**
     * The login listener added here is removed in continueAfterLogin or onLoginFailed; window 106
     * gets the login type under a key read from resources.
     */
    void openLogin() {
        StatReporter.getInstance().record(71);
        AccountManager.getInstance().addListener(this);

        Bundle args = new Bundle();
        args.putInt(ResourceUtils.getString( StringRes.loginBundleKey), ResourceUtils.getInteger(IntegerRes.loginType));
        FunctionWindowManager.getInstance().openWindow(106, args, true, true);
    }

    /**
     * Type 11 answers the wait started in startPayFlow; type 16 is the reply to requestPayment.
     * Events for another book, or arriving after the flow ended, are dropped.
     */
    public void handlePayEvent(NovelEvent data) {
        if (params==null || !params.bookId.equals(data.bookId)) return;

        if (data.type==11) {
            if (params.bookId.equals(data.bookId)) {
                StatReporter.getInstance().record(68);
                NovelDataBaseManager inst = NovelDataManager.getInstance();
                inst.removeListener(this);

                // ready is already true when no wait is pending, for example after an earlier
                // type-11 event, so a duplicate event does nothing more.
                if (!ready) { //payflow already started and not showing result
                    ready = true; //handling of this event is completed, so payflow is back to ready
                    dismissLoading();
                    // Second try; if the record still gives no pay type the flow ends with the
                    // prepare-failed message, and the report joins success flag, error code,
                    // payType and the record's state, for example false, error 3, payType -1 and
                    // no record give "false_3_-1_null".
                    if (!isAlreadyPaid()) { //book is still unpaid
                        StatReporter.getInstance().record(69);
                        if (statReporter!=null) {
                        	StringBuilder sb = new StringBuilder();
                        	sb.append(data.success).append("_").append(data.errorCode).append("_").append(params.payType);
                        	NovelBookInfo book = inst.findShelfBookById(params.bookId, 2, params.importSrcCpId);
                        	if (book==null)
                        		sb.append("_null");
                        	else
                        		sb.append("_").append(book.getPayState()).append("_").append(book.price).append("_").append(book.serialNum);
                        	statReporter.setErrorCode("13").setErrorMsg(sb.toString());
                        }
                        finishFlow(false, new PayResult(6, 0, StringRes.payPrepareFailed)); //if this fails, give up
                    }
                }
            }
        } else if (data.type==16) {
            if (params.bookId.equals(data.bookId)) {
                NovelDataManager.getInstance().removeListener(this);
                dismissLoading();
                // A failed request ends the flow as type 2 with error state 20.
                if (!data.success) { //pay request failed
                    if (statReporter!=null) statReporter.setErrorState(20, data.errorCode, "WUP_REQUEST_NOVEL_PAY");
                    finishFlow(false, new PayResult(2));
                } else {
                    CPBookPayInfoResp payRsp = (data.data instanceof CPBookPayInfoResp) ? (CPBookPayInfoResp)data.data : null;
                    if (payRsp == null) {
                        if (statReporter!=null) statReporter.setErrorCode("14").setErrorMsg("payRsp_null");
                        finishFlow(false, new PayResult(2));
                    } else {
                        PromptDialog promptDlg;
                        statReporter.getSink().log(7, new Object[]{payRsp.resultCode, DebugFormat.truncateValue(payRsp.message, 20), payRsp.orderId, payRsp.payType, payRsp.price, payRsp.balance, payRsp.serialId, payRsp.chapterId, payRsp.priceMap==null ? null : DebugFormat.describeIds(payRsp.priceMap.keySet())});
                        // Codes 0, 1001 and 1008 count as paid; 1005 sends the user to login,
                        // after which continueAfterLogin runs again; 1009 asks for a recharge;
                        // every other code ends the flow as type 2, some with the server message.
                        switch(payRsp.resultCode) {
                            case 0: //success
                                finishFlow(true, null);
                                break;
                            case 1001:
                                finishFlow(true, null);
                                break;
                            case 1002:
                                if (statReporter!=null) statReporter.setErrorCode("14").setErrorMsg("ECP_BOOK_CAN_NOT_BUY");
                                finishFlow(false, new PayResult(2, payRsp.resultCode, payRsp.message));
                                break;
                            case 1003:
                                if (statReporter!=null) statReporter.setErrorCode("14").setErrorMsg("ECP_BOOK_HAS_NO_PRICE");
                                finishFlow(false, new PayResult(2, payRsp.resultCode, payRsp.message));
                                break;
                            case 1004:
                                if (statReporter!=null) statReporter.setErrorCode("14").setErrorMsg("ECP_SYSERR");
                                finishFlow(false, new PayResult(2, payRsp.resultCode));
                                break;
                            case 1010:
                            case 1011:
                                if (statReporter!=null) statReporter.setErrorCode("14").setErrorMsg("ECP_PAY_FAILD");
                                finishFlow(false, new PayResult(2, payRsp.resultCode, payRsp.message));
                                break;
                            case 1012:
                                if (statReporter!=null) {
                                    statReporter.setErrorCode("14").setErrorMsg("ECP_PRICE_NOT_EQUAL");
                                    // For a single-chapter purchase the report also gets that
                                    // serial.
                                    if (params.payType == 1 && params.singleSerialId > 0) {
                                        statReporter.withSerial(Integer.valueOf(params.singleSerialId), NovelDataManager.getInstance());
                                    }
                                }
                                finishFlow(false, new PayResult(2, payRsp.resultCode));
                                break;
                            // The flow stays registered and params stay set while the login window
                            // is open.
                            case 1005: //login needed
                                openLogin();
                                break;
                            case 1006:
                                if (statReporter!=null) statReporter.setErrorCode("14").setErrorMsg("ECP_BOOKCHAPTER_ERR");
                                finishFlow(false, new PayResult(2, payRsp.resultCode, payRsp.message));
                                break;
                            case 1007:
                                if (statReporter!=null) statReporter.setErrorCode("14").setErrorMsg("ECP_HASCHAPTER_PAYED");
                                finishFlow(false, new PayResult(2, payRsp.resultCode));
                                break;
                            case 1008:
                                finishFlow(true, null);
                                break;
                            case 1009: //显示充值面板
                                promptDlg = new PromptDialog(AppContext.getContext(), "PROMPT_RECHARGE");
                                promptDlg.title = ResourceUtils.getString( StringRes.rechargePromptTitle);
                                promptDlg.header = ResourceUtils.getString( StringRes.rechargePromptHeader);
                                // Example: a price of 125 is shown as "12.5".
                                promptDlg.message = ResourceUtils.getString( StringRes.rechargePromptPriceLabel) + " " + String.format("%.1f", payRsp.price / 10.0f);
                                promptDlg.buttonText = ResourceUtils.getString( StringRes.rechargePromptButton);
                                showPromptDialog(promptDlg);
                                StatReporter.getInstance().record(30);
                                break;
                            default:
                                // Unknown codes are recorded with the code itself as the message.
                                if (statReporter!=null) statReporter.setErrorCode("14").setErrorMsg(""+payRsp.resultCode);
                                finishFlow(false, new PayResult(2, payRsp.resultCode));
                                break;
                        }
                    }
                }
            }
        }
    }

}
