package com.tencent.common.http;

import java.io.ByteArrayInputStream;

/** Stand-in for the host browser's HTTP response: status code and body. */
public class MttResponse {
    private final int mStatusCode;
    private final byte[] mBody;
    private long mFlow;

    public MttResponse(int statusCode, byte[] body) {
        mStatusCode = statusCode;
        mBody = body;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public MttInputStream getInputStream() {
        return mBody == null ? null : new MttInputStream(new ByteArrayInputStream(mBody));
    }

    public void setFlow(long flow) {
        mFlow = flow;
    }

    public long getFlow() {
        return mFlow;
    }
}
