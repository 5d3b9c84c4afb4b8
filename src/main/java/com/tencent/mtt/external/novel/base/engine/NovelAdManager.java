package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.base.stat.StatManager;

/**
 * The reader's ad client. No ad service is reachable from this module, so no chapter has an ad
 * policy; exposures are only counted.
 */
public class NovelAdManager {

    /** The ads of a book's chapters: {exposeUrl, content, clickUrl, Boolean download, name}. */
    public interface Policy {
        boolean hasAd(int serialId);

        Object[] getAdData(int serialId);
    }

    public static class AdUnit {
        public String name;
    }

    public Policy getAdPolicy(int serialId, String bookId) {
        return null;
    }

    public void reportExpose(String exposeUrl) {
        StatManager.getInstance().addUserAction("ad_expose");
    }

    public AdUnit getAdUnit(String bookId, int serialId, String exposeUrl) {
        return null;
    }
}
