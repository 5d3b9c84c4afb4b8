/*
 * Runs one HTTP POST of a fixed body on a task-manager thread and records the outcome for its
 * observers. The constructor builds the request with its headers and body; URL, timeouts, retry
 * and trust settings are applied before the task is queued. doRun tries the request up to
 * maxAttempts times, keeps the body of the first 200 reply, records a trail of markers, timings,
 * status code and error code, then removes itself from the TaskManager and notifies observers. A
 * cancel stops further attempts.
 */
package com.tencent.mtt.external.novel.zone.recharge.jsonproxy;

import android.text.TextUtils;

import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.http.RequesterFactory;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.net.NetworkEnv;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.taskmanager.TaskManager;
import com.tencent.mtt.base.utils.QUA2Utils;
import com.tencent.mtt.base.utils.QUAUtils;
import com.tencent.mtt.base.wup.GUIDManager;
import com.tencent.mtt.browser.setting.manager.SettingManager;

import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

public class JsonProxyTask extends Task {

    private final String contentType = "application/multipart-formdata";

    /**
     * Milliseconds; used unless setConnectTimeout is called. The read timeout below is fixed at
     * the same value.
     */
    private final int defaultConnectTimeout = 2000;

    private final int readTimeout = 2000;

    private final int defaultMaxAttempts = 2;
    private int maxAttempts = 2;

    private byte[] requestBody;

    private byte[] responseBytes;

    public ArrayList<String> trace = new ArrayList<String>();

    /**
     * Volatile so that a cancel from another thread is seen by doRun's loop between attempts.
     */
    private volatile boolean cancelled = false;

    private boolean retryEnabled = false;
    private byte[] cachedResponse = null;

    private int connectTimeout = defaultConnectTimeout;
    /**
     * Stays -9999 until a reply arrives; after that it holds the latest attempt's HTTP status.
     */
    private int statusCode = -9999;

    public int getStatusCode() {
        return statusCode;
    }
    private Object tag;

    private String url;

    public Object getTag() {
        return tag;
    }

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Empty or null URLs are ignored, leaving any earlier URL in place; doRun sets this URL on the
     * request again before it starts.
     */
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            mMttRequest.setUrl(this.url);
        }
    }

    /**
     * Must run before setUrl or setTrustCertificates, since both write to the request created
     * here; the constructor calls it first.
     */
    private void configureRequest(byte[] postData) {
        requestBody = postData;
        mMttRequest = new MttRequestBase();

        mMttRequest.setIsDisableSSLV3(true);
        mMttRequest.setHttpsVerStrategy(1);
        mMttRequest.addHeader("Content-Type", contentType);
        if (SettingManager.getInstance().getBoolean("key_enable_qua", false)) {
            mMttRequest.addHeader("Q-UA", QUAUtils.getQUA());
        }
        if (SettingManager.getInstance().getBoolean("key_enable_qua_2", true)) {
            mMttRequest.addHeader("Q-UA2", QUA2Utils.getQUA2());
        }

        mMttRequest.replaceHeader("User-Agent", "MQQBrowser");
        mMttRequest.replaceHeader("Accept", "*/*");
        mMttRequest.addHeader("Q-GUID", GUIDManager.getInstance().getGuid());

        mMttRequest.setMethod((byte) 1);
        mMttRequest.setPostData(requestBody);
    }

    public JsonProxyTask(byte[] postData) {
        maxAttempts = defaultMaxAttempts;
        configureRequest(postData);
    }

    public void setRetryEnabled(boolean enabled) {
        retryEnabled = enabled;
    }

    public ArrayList<String> getTrace() {
        return trace;
    }

    /**
     * True selects trust type 1 and false type 2; the sender passes the request's sent flag.
     */
    public void setTrustCertificates(boolean single) {
        if (single) {
            mMttRequest.setTrustCertificatesType(1);
        } else {
            mMttRequest.setTrustCertificatesType(2);
        }
    }

    /**
     * The first call made once a body is stored fixes the returned array; while responseBytes is
     * null, later calls keep checking it.
     */
    public byte[] getResponseBytes() {
        if (cachedResponse != null) {
            return cachedResponse;
        }

        cachedResponse = responseBytes;
        return cachedResponse;
    }

    @Override
    public void cancel() {
        // Clears the response and flags the task; a running doRun finishes its current attempt,
        // then leaves the loop and ends with status 6.
        setMttResponse(null);
        cancelled = true;
        mStatus = 6;
    }

    public void doRun() {
        // mThreadWaitTime held the queueing time set by the sender, so this turns it into the time
        // spent waiting for a thread.
        mThreadWaitTime = System.currentTimeMillis() - mThreadWaitTime;
        mRunningState = 1;
        mStatus = 5;
        mMttRequest.setUrl(url);

        trace.add("wts");

        int attempts = 0;
        long start = 0L;

        NetworkEnv.prepare();

        while (attempts < maxAttempts && !cancelled) {
            start = System.currentTimeMillis();
            // Removes the previous attempt's marker so the trail shows only the latest attempt
            // number; on the first pass "wtrc_-1" is absent and nothing is removed.
            trace.remove("wtrc_" + (attempts - 1));
            trace.add("wtrc_" + attempts);

            mRequester = RequesterFactory.getRequester(0);
            mRequester.setConnectTimeout(connectTimeout);
            mRequester.setReadTimeout(readTimeout);
            mRequester.setCookieEnable(false);

            try {
                trace.add("wtsn");
                MttResponse response = mRequester.execute(mMttRequest);
                trace.add("wten");
                mNetworkStatus = mMttRequest.mNetworkStatus;
                setMttResponse(response);
                int status = response.getStatusCode();
                statusCode = status;
                trace.add("wtsc_" + status);
                // Only 200 counts as success; any other status sets error -2001 and is retried
                // like a network error.
                if (status == 200) {
                    InputStream is = null;
                    MttInputStream stream = response.getInputStream();
                    if (stream != null)
                        is = stream.getImpl();
                    if (is != null) {
                        ByteBuffer bytes = FileUtils.toByteArray(is);
                        // The buffer's position marks how many bytes were read, so exactly that
                        // many are copied out from position 0 before the buffer is released.
                        responseBytes = new byte[bytes.position()];
                        bytes.position(0);
                        bytes.get(responseBytes);
                        FileUtils.getInstance().releaseByteBuffer(bytes);
                        is.close();
                        if (mMttResponse != null) {
                            mMttResponse.setFlow(responseBytes.length);
                        }
                    } else {
                        trace.add("wtei");
                    }

                    // Success ends the loop at once; mWasteTime and mNetTimeList both get this
                    // attempt's duration.
                    mWasteTime = (int) (System.currentTimeMillis() - start);

                    trace.add("wtno");
                    mStatus = 3;
                    mNetTimeList.add(System.currentTimeMillis() - start);
                    break;
                } else {
                    mErrorCode = -2001;
                }
            } catch (UnknownHostException e) {
                setFailedReason(e);
                trace.add("wtme");
                mErrorCode = -2002;
            } catch (SocketException e) {
                setFailedReason(e);
                trace.add("wtme");
                mErrorCode = -2003;
            } catch (SSLHandshakeException e) {
                setFailedReason(e);
                trace.add("wtme");
                mErrorCode = -2007;
            } catch (SocketTimeoutException e) {
                setFailedReason(e);
                trace.add("wtme");
                mErrorCode = -2004;
            } catch (Exception e) {
                setFailedReason(e);
                trace.add("wtme");
                mErrorCode = -2005;
            } catch (OutOfMemoryError e) {
                setFailedReason(e);
                trace.add("wtme");
                mErrorCode = -2006;
            } catch (Throwable e) {
                setFailedReason(e);
                trace.add("wtme");
                mErrorCode = -2005;
            }
            // Each failed attempt adds its duration too, so mNetTimeList holds one entry per
            // attempt.
            mNetTimeList.add(System.currentTimeMillis() - start);

            // retry after a pause unless cancelled
            if (!cancelled && retryEnabled) {
                // With retry enabled, each failed attempt, the last one included, is followed by a
                // two-second sleep, and the loop exits once attempts reaches maxAttempts; with
                // retry off the loop ends after one attempt. An interrupt only cuts the sleep
                // short.
                attempts++;
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                }
                continue;
            }

            trace.add("wtnd");
            break;
        }

        // A cancel overrides the success status set in the loop; a run that never got a 200 failed.
        if (cancelled)
            mStatus = 6;
        else if (mStatus != 3)
            mStatus = 4;

        trace.add("wtd");
        mRunningState = 2;

        // Observers are notified only after the task leaves the manager and mStatus and the
        // response bytes are final.
        TaskManager.getInstance().removeTask(this);
        fireObserverEvent();
    }

}
