package com.tencent.mtt.base.wup;

/** Stand-in for the host browser's device GUID under its other name (same id as GUIDManager). */
public class GuidManager {
    private static final GuidManager sInstance = new GuidManager();

    public static GuidManager getInstance() {
        return sInstance;
    }

    public String getGuid() {
        return GUIDManager.getInstance().getGuid();
    }
}
