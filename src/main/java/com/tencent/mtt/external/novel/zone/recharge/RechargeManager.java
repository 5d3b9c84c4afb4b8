/*
 * Runs one recharge attempt. startRecharge checks the account and sign response, and
 * requestRecharge posts a payment/recharge JSON request through JsonProxySender. onSuccess then
 * parses the reply. A reply with iResult 0, a pay URL and a Midas app id launches the Midas
 * payment on the main thread, and its result is mapped onto RechargeCallback. An iResult of 119 or
 * 11 triggers one token refresh and resend, tracked by loginRequested. A second such reply goes to
 * onNeedLogin. Failures reach the callback as onPayError with a numeric type chosen where they
 * occur.
 */
package com.tencent.mtt.external.novel.zone.recharge;

import android.app.Activity;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.AccountConst;
import com.tencent.mtt.browser.account.service.ITokenRefreshCallback;
import com.tencent.mtt.external.novel.base.MTT.GetOfferAppSignRsp;
import com.tencent.mtt.external.novel.zone.recharge.model.RechargeReq;
import com.tencent.mtt.external.novel.zone.recharge.jsonproxy.JsonProxyCallback;
import com.tencent.mtt.external.novel.zone.recharge.jsonproxy.JsonProxyHelper;
import com.tencent.mtt.external.novel.zone.recharge.jsonproxy.JsonProxyRequest;
import com.tencent.mtt.external.novel.zone.recharge.jsonproxy.JsonProxyResponse;
import com.tencent.mtt.external.novel.zone.recharge.jsonproxy.JsonProxySender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值管理器
 *
 */
public class RechargeManager implements JsonProxyCallback{
	static String TAG = "RechargeManager";
	/**
	 * onRequestDone fires only when a payment is about to launch. The other methods end the
	 * attempt.
	 */
	public interface RechargeCallback {
		void onPayError( int errorType, int errorCode, String msg );
		void onNeedLogin();
		void onRequestDone();
		void onPaySuccess();
		void onPayCancel();
	}
	
	/**
	 * startRecharge and refreshLogin do nothing when this is null.
	 */
	RechargeCallback listener = null;
	private OfferList offers = null;
	private int selectedIndex = -1;
	private String extraData = null;

	AccountInfo account = null;
	private GetOfferAppSignRsp appSignRsp = null;
	Activity activity = null;
	/**
	 * Sent in the server request's midasParams. launchMidasPay sets its own pf on the payment
	 * request according to login type.
	 */
	private String pf = "qqbrowser_m_qq-2001-android-2011-0000";
	/**
	 * Set by refreshLogin and cleared by startRecharge, which limits each attempt to one token
	 * refresh.
	 */
	private boolean loginRequested = false;

	public RechargeManager( RechargeCallback listener, OfferList offers, AccountInfo account, GetOfferAppSignRsp appSignRsp, Activity activity, int selectedIndex, String extraData) {
		this.listener = listener;
		this.offers = offers;
		this.account = account;
		this.appSignRsp = appSignRsp;
		this.activity = activity;
		this.selectedIndex = selectedIndex;
		this.extraData = extraData;
	}
	
	/**
	 * Posted to the main looper so the Midas calls run on the main thread, whichever thread
	 * onSuccess was delivered on.
	 */
	private void launchMidasPay(final boolean isTest, final String offerId, final int loginType, final String openId, final String openKey, final String goodsTokenUrl){
		Handler h = new Handler( Looper.getMainLooper() );
		h.post(new Runnable() {
			public void run() {
				com.tencent.mtt.browser.pay.PayHelper.prepare();
				
		        APMidasPayAPI.init( activity );
		        // The only caller in onSuccess passes false, so the release environment is used.
		        APMidasPayAPI.setEnv( isTest ? "test" : "release" );
		        APMidasPayAPI.setLogEnable( true );
		        
		        APMidasGoodsRequest request = new APMidasGoodsRequest();
		        request.offerId = offerId;
		        request.openId = openId;
		        request.openKey = openKey;
		        // Login type 1 gets one session and pf set, and any other value gets the other.
		        // This must match the openKey chosen in onSuccess: skey for type 1, access_token
		        // otherwise.
		        if( loginType == 1) {
			        request.sessionId = "uin";
			        request.sessionType = "skey";
			        request.pf = "qqbrowser_m_qq-2001-android-2011-0000";
		        }
		        else {
			        request.sessionId = "hy_gameid";
			        request.sessionType = "wc_actoken";
			        request.pf = "qqbrowser_m_wx-2001-android-2011-0000";
		        }
		        request.pfKey = "pfKey";
		        request.zoneId = "1";
		        request.goodsTokenUrl = goodsTokenUrl;
		        request.acctType = "common";
		        request.tokenType = 1;
		        request.isCanChange = false;
		        
		        APMidasPayAPI.closeAll();
		        APMidasPayAPI.launchPay(activity, request, new IAPMidasPayCallBack() {
					public void MidasPayNeedLogin() {
						listener.onNeedLogin();
					}
					
					public void MidasPayCallBack(APMidasResponse response) {
						// A null response is type 32. resultCode 0 is success and 2 is cancel. Any
						// other code is type 31, carrying the result code and message.
						if( response == null ){
							listener.onPayError( 32, 0, "APMidasResponse is null" );
						}
						else {
							if( response.resultCode == 0 ){					
								listener.onPaySuccess();
							}
							else if( response.resultCode == 2 ) {
								listener.onPayCancel();
							} 
							else {
								listener.onPayError( 31, response.resultCode, response.resultMsg );
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * The flag is set before anything else, so a resent request that again gets 119 or 11 goes to
	 * onNeedLogin instead of another refresh. A null account goes straight to onNeedLogin.
	 */
	private void refreshLogin() {
		if( this.listener != null ){
			this.loginRequested = true;
			if( this.account == null ){
				this.listener.onNeedLogin();
			}
			else {
				com.tencent.mtt.browser.account.service.AccountService.getInstance().refreshToken(this.account, new ITokenRefreshCallback(){
					public void onRefreshToken( AccountInfo info, int retCode) throws RemoteException {
						// On retCode 0 the refreshed account replaces the stored one and the
						// request is resent. -10002 asks for login, and any other code is error
						// type 23 with that code.
						if( retCode == 0 ) {
							account = info;
							requestRecharge();
						}
						else {
							if ( retCode == -10002 ) {
								listener.onNeedLogin();
			                }
							else {
								listener.onPayError( 23, retCode, "" );
			                }
						}
					}

					public IBinder asBinder() {
						return null;
					}
					
				});
			}
		}
	}
	
	/**
	 * Checks run in order: a null account gives type 12 before a null sign response gives type 11.
	 * Clearing loginRequested gives each call a fresh refresh allowance.
	 */
	public void startRecharge(  ) {
		this.loginRequested = false;
		if( this.listener != null ){
			if( this.account == null ){
				this.listener.onPayError( 12, 0, "" );
			}
			else if( this.appSignRsp == null ) {
				this.listener.onPayError( 11, 0, "" );
			}
			else {
				this.requestRecharge();
			}
		}
	}
	
	@Override
	public void onFailure(JsonProxyRequest request) {
		// Transport failure is type 14, carrying the request's error code and failure reason as
		// text.
		this.listener.onPayError( 14, request.getErrorCode(), String.valueOf(request.getFailedReason()) );
	}

	@Override
	public void onSuccess(JsonProxyRequest request, JsonProxyResponse response) {
		// A null request or response gives type 15 and a missing "rsp" gives 16. Unparsable JSON
		// or a missing iResult gives 17, since getInt throws when the key is absent.
		if( request != null && response != null ) {
			Object rsp = response.getResponseData("rsp");
			if( rsp == null ) {
				this.listener.onPayError( 16, 0, "" );
			}
			else {
				try {
					JSONObject json = new JSONObject( rsp.toString() );
					int iResult = json.getInt("iResult");
					if( iResult == 0 ) {
						String mdsPayUrl = json.optString("sMdsPayUrl", "");
						String mdsAppId = "";
						JSONObject mdsInfo = json.optJSONObject("stMdsInfo");
						if( mdsInfo != null ){
							mdsAppId = mdsInfo.optString("sMdsAppId", "");
						}
						
						// The URL is checked before the app id, so when both are empty the result
						// is type 19.
						if( TextUtils.isEmpty( mdsPayUrl ) ) {
							this.listener.onPayError( 19, 0, "" );
						}
						else if( TextUtils.isEmpty( mdsAppId)){
							this.listener.onPayError( 20, 0, "" );
						}
						else {
							this.listener.onRequestDone();
							// Uses the same token choice as requestRecharge: skey for mType 1,
							// access_token otherwise.
							String openkey = account.mType == 1 ? account.skey : account.access_token;
							launchMidasPay( false, mdsAppId, account.mType, account.getQQorWxId(), openkey, mdsPayUrl );
						}
					}
					else if( iResult == 119 || iResult == 11 ) {
						if( this.loginRequested ){
							this.listener.onNeedLogin();
						}
						else {
							this.refreshLogin();
						}
					}
					else {
						// Any other iResult is type 18, carrying iResult as the code and sErrMsg
						// as the message.
						String errMsg = json.optString("sErrMsg", "");
						this.listener.onPayError( 18, iResult, errMsg );
					}
				} catch( JSONException e ) {
					this.listener.onPayError( 17, 0, e.getMessage() );
				}
			}
		}
		else {
			this.listener.onPayError( 15, 0, "" );
		}
	}

	/**
	 * mType 1 sends skey with token type 5 and QQ_FAST_LOGIN_APPID. Any other type sends
	 * access_token with token type 2 and WX_APPID. An empty token asks for login without sending
	 * anything.
	 */
	void requestRecharge() {
		String sessionToken = null;
		int tokenType = 2;
		String appId = "";
		
		if( account.mType == 1 ) {
			sessionToken = account.skey;
			tokenType = 5;
			appId = String.valueOf(AccountConst.QQ_FAST_LOGIN_APPID);
		}
		else {
			sessionToken = account.access_token;
			tokenType = 2;
			appId = AccountConst.WX_APPID;
		}
		if( TextUtils.isEmpty( sessionToken )){
			this.listener.onNeedLogin();
		}
		else {
			RechargeReq req = new RechargeReq();
			req.appId = this.appSignRsp.appId;
			req.gameAppId = this.appSignRsp.appId;
			req.url = "qb://ext/novel";
			req.qbId = account.qbId;
			req.id = account.getQQorWxId();
			req.privileges.add(0);
			req.privileges.add(1);
			req.comeFrom = 0;
			req.tokenInfo.tokenType = tokenType;
			req.tokenInfo.appId = appId;
			req.tokenInfo.token = sessionToken;
			req.channel = this.extraData;
			req.nickName = account.nickName;
			req.avatarUrl = account.iconUrl;
			// The selected offer's price string, for example index 2 gives "50". An out-of-range
			// index gives "".
			req.gradeId = this.offers.getPriceAt( this.selectedIndex );
			req.midasParams.openid = req.id;
			req.midasParams.openkey = sessionToken;
			req.midasParams.payToken = "";
			req.midasParams.pf = this.pf;
			req.midasParams.pfKey = "pfKey";
			req.reqTime = System.currentTimeMillis();
			req.mdsAppId = this.appSignRsp.midasAppId;
			req.wxAppId = "";
			// Joined with '&', so appData "a=1" and appSign "s" give "a=1&s".
			req.appData = this.appSignRsp.appData + "&" + this.appSignRsp.appSign;

			JSONObject msgData = new JSONObject();
			try {
				msgData.put("obj", "payment");
				msgData.put("func", "recharge");
				msgData.put("data", req.toJson());
			}
			catch( JSONException e ) {
			}
			
			// Request type 0 without retry. The reply returns to this object through onSuccess,
			// onFailure or onSslError.
			JsonProxyRequest request = new JsonProxyRequest();
			request.setRequestType(0);
			request.setServerName("payment");
			request.setFuncName("recharge");
			request.setCallback( this );
			request.setQbId( account.qbId );
			request.setBindObject( account.qbId );
			request.setNeedRetry( false );
			request.setPostBody( msgData );

			JsonProxySender.send( request );
		}
	}
	
	@Override
	public void onSslError(JsonProxyRequest request) {	
		// The request goes to a retry dialog on the stored activity with JsonProxyHelper's
		// forwarding callback, and the listener is not told here.
		JsonProxyHelper.showRetryDialog( this.activity, request, JsonProxyHelper.forwardingCallback() );
	}
}
