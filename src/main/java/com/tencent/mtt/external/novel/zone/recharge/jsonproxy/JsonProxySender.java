/*
 * Sends JsonProxyRequest bodies and routes the results back to each request's callback. send
 * checks for a body and hands the bytes to sendBytes, which on an I/O thread builds a
 * JsonProxyTask tagged with the request and queues it with the TaskManager. A single static
 * ResponseObserver receives the finished task, recovers the request from the tag, copies timing,
 * trace and error data onto it, and calls onSuccess, onSslError or onFailure.
 */
package com.tencent.mtt.external.novel.zone.recharge.jsonproxy;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.taskmanager.TaskManager;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class JsonProxySender {

    /**
     * Shared by every task; it keeps no per-request state and reads the request back from each
     * task's tag.
     */
    static ResponseObserver observer = new ResponseObserver();

    /**
     * Milliseconds; replaces the task's own 2000 ms default connect timeout.
     */
    static int connectTimeout = 20000;

    /**
     * Returns null when the task read no body, for example a 200 reply without an input stream.
     * The JSON starts empty and is filled later by decodeBody, so the decode start and end times
     * set here span only the object setup.
     */
    public static JsonProxyResponse buildResponse(JsonProxyTask task, JsonProxyRequest request) {
        if (task.getResponseBytes() == null) {
            return null;
        }

        long startTime = System.currentTimeMillis();
        JSONObject json = new JSONObject();

        JsonProxyResponse response = new JsonProxyResponse(json);
        response.setDecodeStartTime(startTime);
        response.setFlow(task.getFlow());
        response.setApn(task.getApn());
        response.setNeedStatFlow(task.getNeedStatFlow());
        response.setDecodeEndTime(System.currentTimeMillis());
        return response;
    }

    private static void sendBytes(final byte[] bytes, final JsonProxyRequest request,
            final int evTag) {

        // Runs on an I/O thread, so task setup, including the URL signing done inside getUrl,
        // stays off the caller's thread.
        BrowserExecutorSupplier.BackgroundRunable task = new BrowserExecutorSupplier.BackgroundRunable() {
            public void doRun() {

                JsonProxyTask requestTask = new JsonProxyTask(bytes);
                requestTask.addObserver(observer);
                requestTask.setTaskType(request.getType());
                requestTask.setTag(request);
                // Turns on the task's retry loop, so a failed attempt is tried again after a
                // pause, up to two attempts.
                requestTask.setRetryEnabled(true);
                requestTask.setConnectTimeout(connectTimeout);
                requestTask.setUrl(request.getUrl());
                requestTask.setTrustCertificates(request.isSent());
                if (request.getNeedCloseConnection()) {
                    requestTask.setConnectionClose();
                }
                requestTask.setNeedStatFlow(request.getNeedStatFlow());
                requestTask.setIsBackgroudTask(request.getIsBackGroudTask());
                requestTask.setEncodeName(request.getEncodeName());
                requestTask.setRequestName(request.getRequestName());
                requestTask.setIsBackgroudTask(request.getIsBackGroudTask() || request.isBootTask());
                StatManager.getInstance().countEvent("WUP_TASK_SEND");
                request.addPath("art");

                // Holds the queueing time; doRun later replaces it with the time between this
                // point and the start of the run.
                requestTask.mThreadWaitTime = System.currentTimeMillis();

                TaskManager.getInstance().addTask(requestTask);
            }
        };

        BrowserExecutorSupplier.postForIoTasks(task);
    }

    /**
     * Returns true once the task is queued, not when the request succeeds; the outcome arrives
     * through the callback. A null request returns false, and a request without a body gets error
     * -1002 and returns false with no callback.
     */
    public static boolean send(JsonProxyRequest request) {
        if (request == null)
            return false;
        request.setSendTime(System.currentTimeMillis());

        request.addPath("gsr");

        byte[] bytes = null;
        if (request.getPostData() != null) {
            bytes = request.getPostData();
        }

        if (bytes == null) {
            request.addPath("see");
            request.setErrorCode(-1002);
            return false;
        }

        request.addPath("spo");

        sendBytes(bytes, request, 1);
        return true;

    }

    private static class ResponseObserver implements TaskObserver {

        public void onTaskCompleted(Task task) {

            JsonProxyTask requestTask = (JsonProxyTask) task;
            JsonProxyRequest request = (JsonProxyRequest) requestTask.getTag();
            if (request == null) {
                return;
            }

            String currentIp = requestTask.getTaskUrl();
            if (currentIp.startsWith("http")) {
                currentIp = currentIp.substring(currentIp.indexOf("://") + 3, currentIp.length());
            }
            request.setCurrentIP(currentIp);

            request.addTaskPaths(requestTask.getTrace());

            request.setExecuteRes((byte) 1);
            request.addPath("srs");
            request.addNetTime(requestTask.mNetTimeList);
            request.addThreadWaitTime(requestTask.mThreadWaitTime);

            JsonProxyResponse response = buildResponse(requestTask, request);
            // A task without body bytes is treated as a failure with error -3001 and goes through
            // onTaskFailed, which reports to onFailure or onSslError.
            if (response == null) {
                request.addPath("sde");
                request.setErrorCode(-3001);

                onTaskFailed(task);
                return;
            }

            response.setOrglResponseData(requestTask.getResponseBytes());
            response.setEncodeName(requestTask.getEncodeName());
            response.decodeBody();

            JsonProxyCallback callback = request.getCallback();
            // Without a callback the decoded response is dropped after recording error -3002.
            if (callback == null) {
                request.addPath("scn");
                request.setErrorCode(-3002);
                return;
            }

            response.setHandleStartTime(System.currentTimeMillis());
            callback.onSuccess(request, response);
            request.addPath("ssucc");
        }

        public void onTaskCreated(Task task) {

        }

        public void onTaskExtEvent(Task task) {

        }

        public void onTaskFailed(Task task) {

            JsonProxyTask requestTask = (JsonProxyTask) task;
            JsonProxyRequest request = (JsonProxyRequest) requestTask.getTag();
            if (request == null) {
                return;
            }

            // Keeps any error code already on the request when the task recorded none.
            if (requestTask.mErrorCode != 0) {
                request.setErrorCode(requestTask.mErrorCode);
            }

            request.addTaskPaths(requestTask.getTrace());
            request.setHttpStatusCode(requestTask.getStatusCode());
            request.setNetworkStatus(task.getNetworkStatus());
            request.setFailedReason(task.getFailReason());
            request.addNetTime(requestTask.mNetTimeList);
            request.addThreadWaitTime(requestTask.mThreadWaitTime);

            JsonProxyCallback callback = request.getCallback();
            if (callback == null) {
                request.addPath("scn");
                return;
            }

            request.addPath("sfail");
            request.setExecuteRes((byte) 0);

            // A recorded SSLHandshakeException, which the task also marks with code -2007, goes to
            // onSslError; any other recorded cause, or none, goes to onFailure.
            Throwable throwable = task.getFailReason();
            if (throwable instanceof SSLHandshakeException) {
                // 证书校验异常类型
                callback.onSslError(request);
            } else {
                // 网络异常类型
                callback.onFailure(request);
            }
        }

        public void onTaskProgress(Task task) {

        }

        public void onTaskStarted(Task task) {

        }
    }

}
