/*
 * A single shared instance runs the novel recharge flow. start stores the activity and listener,
 * builds six fixed offers and attaches a RechargeDialog view to the activity's decor view. The
 * dialog reports selection, confirm and cancel through the Listener methods. Confirm detaches the
 * dialog, shows a loading dialog and passes the offers, account, sign response and selected index
 * to a new RechargeManager. That manager reports back through RechargeCallback, and those calls
 * hide the loading dialog or forward outcomes to the RechargeListener. Fields such as
 * selectedIndex and userCancelled outlive each run because the instance is shared.
 */
package com.tencent.mtt.external.novel.zone.recharge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.novel.base.MTT.GetOfferAppSignRsp;
import com.tencent.mtt.external.novel.zone.recharge.view.RechargeDialog;
import com.tencent.mtt.external.novel.zone.recharge.view.AmountGrid.AmountItem;
import com.tencent.mtt.external.res.StringRes;

import java.util.ArrayList;
import java.util.List;

public class NovelRechargeManager implements RechargeDialog.Listener, RechargeManager.RechargeCallback{
	public static String TAG = "NovelRechargeManager";
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static NovelRechargeManager instance = null;
	/**
	 * Bound to the main looper so that showLoading and hideLoading touch the dialog on the UI
	 * thread, whichever thread calls them.
	 */
	private Handler mainHandler = new Handler( Looper.getMainLooper() );

	/**
	 * onSuccess receives the selected offer's amount (1 to 50 from buildOffers). onFailure
	 * receives an error type and a "code|message" string, or 41 with an empty message when login
	 * is needed. onDismiss covers both a dialog cancel and a payment cancel.
	 */
	public interface RechargeListener {
		void onSuccess( int amount );
		void onFailure( int errorCode, String msg );
		void onDismiss();
	}

	private RechargeListener listener = null;
	private GetOfferAppSignRsp appSignRsp = null;
	private AccountInfo account = null;
	private OfferList offerList = null;
	/**
	 * Stays -1 until onItemSelected accepts an index. It picks the offer whose price and amount
	 * RechargeManager and onPaySuccess use.
	 */
	private int selectedIndex = -1;

	Activity activity = null;
	com.tencent.mtt.base.ui.dialog.LoadingDialog loadingDialog = null;

	/**
	 * Set when the back key is pressed on the loading dialog and cleared by start. While it is
	 * set, onConfirm only detaches the dialog.
	 */
	boolean userCancelled = false;

	public static synchronized NovelRechargeManager getInstance(){
		if( instance == null ){
			instance = new NovelRechargeManager();
		}
		return instance;
	}
	
	/**
	 * Needs offerList to be built first. Each offer becomes a title/subtitle item, so amount 5
	 * shows as "50 coinUnit" over "5priceUnit".
	 */
	private void showRechargeDialog( Activity activity ) {
		RechargeDialog dlg = new RechargeDialog( activity );
		dlg.setListener( this );
		List<AmountItem> offers = new ArrayList<AmountItem>();
		for( OfferList.Offer o : this.offerList.getOffers() ) {
			offers.add( new AmountItem( o.title, o.subtitle ));
		}
		dlg.setItems(offers);
		dlg.setMessage( ResourceUtils.getString( StringRes.rechargeTip ) + ResourceUtils.getString( StringRes.coinUnit ));
		// Must come after setItems. selectedIndex was reset to -1 in start, so this selects index
		// 0 and shows its amount.
		this.onItemSelected(dlg, this.selectedIndex);
		// The dialog is a plain view added over the window content rather than a separate window,
		// so dismissDialog removes it from its parent.
		ViewGroup contentView = (ViewGroup)activity.getWindow().getDecorView();
		contentView.addView( dlg );
		// The view takes focus so that it receives key input once it is attached.
		dlg.setFocusableInTouchMode(true);
		dlg.requestFocusFromTouch();
	}

	private void logMessage(String msg) {

	}

	/**
	 * Does nothing for null or for a view that is already detached, so a second call has no
	 * effect.
	 */
	private void dismissDialog( RechargeDialog dlg ) {
		if( dlg != null ) {
			if( dlg.getParent() != null ) {
				((ViewGroup)dlg.getParent()).removeView( dlg );
			}
		}
	}

	/**
	 * Builds the fixed price table. For amount 10 the title is "100 coinUnit", the subtitle
	 * "10priceUnit", the price "100" and the amount 10. The price string is later sent as gradeId.
	 */
	private void buildOffers() {
		int[] amounts = new int[]{1, 2, 5, 10, 20, 50};
		
		ArrayList<OfferList.Offer> offers = new ArrayList<OfferList.Offer>();
		for( int amount : amounts ) {
			OfferList.Offer o = new OfferList.Offer();
			o.title = String.valueOf( amount * 10 ) + " " + ResourceUtils.getString( StringRes.coinUnit );
			o.subtitle = String.valueOf( amount ) + ResourceUtils.getString( StringRes.priceUnit );
			o.price = "" + (amount*10);
			o.amount = amount;
			offers.add(o);
		}
		this.offerList = new OfferList( offers );
	}

	private void showLoading() {
		this.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Guards against a second dialog if showLoading is posted again before hideLoading
				// runs; a dialog the back key dismissed is replaced.
				if( loadingDialog == null || !loadingDialog.isShowing() ) {
					loadingDialog = new com.tencent.mtt.base.ui.dialog.LoadingDialog( activity ) {
						@Override
						public boolean onKeyDown(int keyCode, KeyEvent event) {
							boolean ret = super.onKeyDown(keyCode, event);
							// The super call runs first so that normal back handling still
							// dismisses the dialog. Only the back key sets the flag.
							if( keyCode == KeyEvent.KEYCODE_BACK ){
								userCancelled = true;
							}
							return ret;
						}
					};
					loadingDialog.show();
				}
			}
		});
	}
	
	private void hideLoading() {
		this.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if( loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
					// The reference is cleared so that the next showLoading builds a new dialog.
					loadingDialog = null;
				}
			}
		});
	}
	
	/**
	 * Chainable setter. It must be called before onConfirm, because RechargeManager reports error
	 * type 12 when the account is null.
	 */
	public NovelRechargeManager setAccount( AccountInfo account ) {
		this.account = account;
		return this;
	}

	/**
	 * Chainable setter. A null value makes RechargeManager report error type 11.
	 */
	public NovelRechargeManager setAppSignRsp( GetOfferAppSignRsp rsp ) {
		this.appSignRsp = rsp;
		return this;
	}

	@Override
	public void onPayError(int errorType, int errorCode, String msg) {
		this.hideLoading();
		this.logMessage("充值失败(" + errorType + "_" + errorCode + ")");
		if( this.listener != null ){
			// The error type becomes the listener's code, and the manager's code and message are
			// joined. For example, (31, 4, "x") becomes onFailure(31, "4|x").
			this.listener.onFailure( errorType, errorCode + "|" + msg );
		}
	}
	
	public void start( Activity activity, RechargeListener listener ){
		// A null activity makes the call do nothing and leaves the previous state in place.
		if( activity != null ){
			this.activity = activity;
			this.listener = listener;
			this.userCancelled = false;

			// 初始化充值选项
			this.selectedIndex = -1;
			this.buildOffers();
			this.showRechargeDialog( activity );
		}
	}
	@Override
	public void onConfirm(RechargeDialog dlg) {
		// The dialog is detached even when the back-key flag stops the payment, and in that case
		// no listener method is called.
		this.dismissDialog(dlg);
		if( !this.userCancelled ) {
			this.showLoading();
			// The empty last argument becomes the request's channel field.
			RechargeManager mgr = new RechargeManager( this, this.offerList, this.account, this.appSignRsp, activity, this.selectedIndex, "" );
			mgr.startRecharge();
		}
	}

	@Override
	public void onItemSelected(RechargeDialog dialog, int selectedItemIndex) {
		if( dialog != null && this.offerList != null) {
			// A negative index is clamped to 0. An index past the end gets -1 from getAmountAt, so
			// the dialog and selectedIndex stay unchanged. For example, index 2 shows "5".
			if( selectedItemIndex < 0 ){
				selectedItemIndex = 0;
			}
			int amount = this.offerList.getAmountAt( selectedItemIndex );
			if( amount >= 0 ){
				dialog.setAmount( selectedItemIndex, String.valueOf( amount ));
				this.selectedIndex = selectedItemIndex;
			}
		}
	}

	@Override
	public void onNeedLogin() {
		this.hideLoading();
		if( this.listener != null ){
			this.listener.onFailure( 41, "" );
		}
	}

	@Override
	public void onCancel(RechargeDialog dlg) {
		this.dismissDialog(dlg);
		if( this.listener != null ){
			this.listener.onDismiss();
		}
	}

	@Override
	public void onRequestDone() {
		// Called after the server returns a usable pay URL and just before the payment UI opens,
		// so the loading dialog is gone by then.
		this.hideLoading();
	}

	@Override
	public void onPaySuccess() {
		this.logMessage("充值成功");
		if( this.listener != null ){
			// The loading dialog is already hidden by onRequestDone. The selected index maps back
			// to its amount, for example index 3 gives 10.
			this.listener.onSuccess( offerList.getAmountAt( this.selectedIndex ));
		}
	}

	@Override
	public void onPayCancel() {
		this.logMessage("充值取消");
		if( this.listener != null){
			this.listener.onDismiss();
		}
	}
}
