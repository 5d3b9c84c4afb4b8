/*
 * Starts a prepay flow: it shows a loading view over the given page frame and requests an app sign
 * from NovelDataManager. In the sign callback it removes the loading view and, when the page and
 * window are still in use, hands the sign and current account to NovelRechargeManager. Every
 * outcome reaches the callback through a PrepayHandler on the main thread: status 5 when the
 * account changed, failure at position 2 when no sign came back, and status 1 when the page is
 * inactive or the window is not in the foreground.
 */
package com.tencent.mtt.external.novel.zone.engine;

import android.app.Activity;
import android.view.ViewGroup;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.frame.PageFrame;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.base.MTT.GetOfferAppSignRsp;
import com.tencent.mtt.external.novel.base.page.NovelLoadingView;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.zone.recharge.NovelRechargeManager;

public class PrepayManager {

	static PrepayManager sInstance = null;

	/**
	 * Results of one prepay flow, always delivered on the main thread through PrepayHandler.
	 */
	public interface PrepayCallback {
		public void onProgress(int progress);
		public void onFailure(int errPos, int errCode, String errMsg);
		public void onFinish(int status);
	}

	/**
	 * Package-private, so other code uses getInstance.
	 */
	PrepayManager() {
		
	}
	
	public synchronized static PrepayManager getInstance() {
		if (sInstance == null) {
			sInstance = new PrepayManager();
		}
		return sInstance;
	}
	
	public void startPrepay(final Activity activity,final PageFrame pf, final PrepayCallback callback){
		final NovelLoadingView loadingView = new NovelLoadingView(ContextHolder.getAppContext(),NovelInterfaceImpl.getInstance().sContext);
		loadingView.setLoadingType(1, ResourceUtils.getString(R.string.novel_prepay_start_buy_loading), 
				ResourceUtils.getColor(R.color.read_content_color_gray), ResourceUtils.getColor(R.color.black), 1);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		loadingView.setLayoutParams(params); 
		if (pf != null) {
			pf.addView(loadingView);
		}
		// The account is captured before the request so a switch made while waiting can be
		// detected.
		final String accountId = AccountManager.getInstance().getCurrentUserId();
		NovelDataManager.getInstance().requestAppSign(new NovelDataManager.SignCallback() {
			@Override
			public void onResult(GetOfferAppSignRsp rsp, int ret) {
				if (pf != null) {
					pf.removeView(loadingView);
				}
				// The loading view is released after it is removed, on every path of the callback.
				loadingView.release();
				PrepayHandler handler = new PrepayHandler(callback);
				// Recharge starts only if pf (when a page started it) is still active and the window
				// is in the foreground. Otherwise the prepay finishes with status 1.
				if ((pf == null || pf.isActive()) && FunctionWindowManager.getInstance().getWindowMode() == FunctionWindowManager.WindowMode.FOREGROUND) {
					String curAccountId = AccountManager.getInstance().getCurrentUserId();
					// The account changed while the sign was being requested
					if (!curAccountId.equals(accountId)) {
						handler.obtainMessage(2, 5, 0).sendToTarget();
						return;
					}
					if (rsp != null) {
						LogUtils.t("NovelPrepayManger", "startPrepay() offerid="+rsp.offerId);
						NovelRechargeManager manager = NovelRechargeManager.getInstance();
						manager.setAppSignRsp(rsp);
						manager.setAccount(AccountManager.getInstance().getCurrentAccount());
						// The handler is passed as the recharge listener, so recharge results
						// reach the callback the same way as the early outcomes here.
						manager.start(activity, handler);
					} else {
						// A missing sign response fails at position 2 with code -1 and the
						// request's return value as the message.
						handler.obtainMessage(3, new Object[] {
								2, -1, Integer.toString(ret)
						}).sendToTarget();
						return;
					}
				} else {
					handler.obtainMessage(2, 1, 0).sendToTarget();
				}
			}
		});
	}
	
	
}
