package com.tencent.mtt.base.wup;

import java.util.UUID;

/** Stand-in for the host browser's device GUID: one random id per run. */
public class GUIDManager {
    private static final GUIDManager sInstance = new GUIDManager();
    private final String mGuid = UUID.randomUUID().toString().replace("-", "");

    public static GUIDManager getInstance() {
        return sInstance;
    }

    public String getGuid() {
        return mGuid;
    }
}
