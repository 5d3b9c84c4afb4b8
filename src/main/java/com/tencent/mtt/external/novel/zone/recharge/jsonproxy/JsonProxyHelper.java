/*
 * Offers a retry dialog for failed requests and a main-thread check. showRetryDialog builds the
 * dialog on the main thread, posting to the main looper when called from elsewhere, and hands the
 * request to a RetryCallback when the retry button is clicked. forwardingCallback supplies a
 * RetryCallback that simply reports the request's failure to its own JsonProxyCallback.
 */
package com.tencent.mtt.external.novel.zone.recharge.jsonproxy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.QBDialog;
import com.tencent.mtt.base.ui.dialog.QBDialogBuilder;
import com.tencent.mtt.external.resources.R;

public class JsonProxyHelper {

    public static interface RetryCallback {
        void onRetry(JsonProxyRequest request);
    }

    /**
     * Returns a callback that turns a retry into a call to onFailure on the request's own
     * callback, and does nothing when the request has none.
     */
    public static RetryCallback forwardingCallback() {
        return new RetryCallback() {
            @Override
            public void onRetry(JsonProxyRequest request) {
                JsonProxyCallback orgCallback = request.getCallback();
                if (orgCallback != null) {
                    orgCallback.onFailure(request);
                }
            }
        };
    }

    /**
     * Returns silently unless the context is an Activity and both request and callback are
     * non-null; the dialog is created from that context.
     */
    public static void showRetryDialog(final Context context, final JsonProxyRequest request,
            final RetryCallback callback) {
        if (context== null || !(context instanceof Activity) || request == null
                || callback == null) {
            return;
        }

        Runnable dialogRun = new Runnable() {
            @Override
            public void run() {
                QBDialog dlg = null;
                String retryLabel = ResourceUtils.getString(R.string.jsonproxy_dlg_title);
                String msgStr = ResourceUtils.getString(R.string.jsonproxy_retry_msg);

                QBDialogBuilder builder = new QBDialogBuilder();
                builder.setMessage(msgStr);
                builder.setTitle(null);
                // The retry label is the positive button's label; the dialog itself gets no
                // title.
                builder.setPositiveButton(retryLabel, 3);
                builder.setCancelable(false);
                builder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a click on the view with id 100 triggers onRetry; any other click
                        // is ignored.
                        if (v.getId() == 100) {
                            callback.onRetry(request);
                        }
                    }
                });
                dlg = builder.create(context);
                if (dlg != null) {
                    dlg.show();
                }
            }
        };

        // Android views must be built and shown on the UI thread, so an off-thread caller gets the
        // work posted to the main looper and returns before the dialog appears.
        if (isMainThread()) {
            dialogRun.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(dialogRun);
        }
    }

    /**
     * True only when the calling thread's looper is the main looper; a thread without a looper
     * gets null from myLooper and so false, as does any exception.
     */
    public static boolean isMainThread() {
        boolean isMain = false;
        try {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                isMain = true;
            }
        } catch (Exception e) {
            // ignore
        }
        return isMain;
    }
}
