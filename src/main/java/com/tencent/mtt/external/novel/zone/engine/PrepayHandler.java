/*
 * Turns recharge listener calls into messages on the main looper, so a PrepayCallback is always
 * called on the main thread. Message 1 carries a progress amount, 2 a finish status in arg1, and 3
 * an Object array of error position, code and message. With no callback set, a failure is shown as
 * a toast instead.
 */
package com.tencent.mtt.external.novel.zone.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.zone.recharge.NovelRechargeManager;

class PrepayHandler extends Handler implements NovelRechargeManager.RechargeListener {
	PrepayManager.PrepayCallback callback;
	public PrepayHandler(PrepayManager.PrepayCallback callback) {
		super(Looper.getMainLooper());
		this.callback = callback;
	}

	@Override
	public void onDismiss() {
		// A dismissed recharge finishes with status 3.
		obtainMessage(2, 3, 0).sendToTarget();
    }

	@Override
	public void onSuccess(int amount) {
		obtainMessage(1, amount, 0).sendToTarget();
	}

	@Override
	public void onFailure(int errCode, String msg) {
		// Recharge failures are reported with error position 4.
		obtainMessage(3, new Object[]{4, errCode, msg}).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			if (callback != null) {
				callback.onProgress(msg.arg1);
			}
			break;
		}
		case 2: {
			if (callback != null) {
				callback.onFinish(msg.arg1);
			}
			break;
		}
		case 3: {
			// Messages of type 3 whose obj is not an Object array are ignored.
			if (msg.obj instanceof Object[]) {
				Object[] args = (Object[]) msg.obj;
				if (callback != null) {
					callback.onFailure((Integer) args[0], (Integer) args[1], (String) args[2]);
				} else {
					// The three failure values are joined with commas into the formatted message.
					ToastUtils.show(ResourceUtils.getFormattedString(R.string.novel_prepay_start_buy_fail, new Object[]{
							args[0] + "," + args[1] + "," + args[2]
					}), Toast.LENGTH_LONG);
				}
				
			}
			break;
		}
		}
	}
	
	
}
