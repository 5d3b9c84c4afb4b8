package com.tencent.common.http;

import java.io.InputStream;

/** Stand-in for the host browser's response stream wrapper. */
public class MttInputStream {
    private final InputStream mImpl;

    public MttInputStream(InputStream impl) {
        mImpl = impl;
    }

    public InputStream getImpl() {
        return mImpl;
    }
}
