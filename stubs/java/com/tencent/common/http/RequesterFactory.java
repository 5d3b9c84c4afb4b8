package com.tencent.common.http;

import java.net.URL;
import java.net.UnknownHostException;

import stubserver.NovelServer;

/** Stand-in for the host browser's HTTP requester: requests for host api.example go to the in-process novel server; other hosts are unknown; without a network nothing connects. */
public class RequesterFactory {
    public static Requester getRequester(int type) {
        return new Requester();
    }

    /** One request at a time, answered by the server stand-in. */
    public static class Requester {
        private int mConnectTimeout;
        private int mReadTimeout;
        private boolean mCookieEnable;

        public void setConnectTimeout(int ms) {
            mConnectTimeout = ms;
        }

        public void setReadTimeout(int ms) {
            mReadTimeout = ms;
        }

        public void setCookieEnable(boolean enable) {
            mCookieEnable = enable;
        }

        public MttResponse execute(MttRequestBase request) throws Exception {
            String host = new URL(request.getUrl()).getHost();
            if (!NovelServer.HOST.equals(host)) {
                throw new UnknownHostException(host);
            }
            if (!Apn.isNetworkConnected()) {
                throw new java.net.ConnectException("no network");
            }
            request.mNetworkStatus = 1;
            byte[] body = NovelServer.getInstance().handle(request.getUrl(), request.getPostData());
            return new MttResponse(200, body);
        }
    }
}
