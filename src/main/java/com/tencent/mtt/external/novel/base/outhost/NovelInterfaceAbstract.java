package com.tencent.mtt.external.novel.base.outhost;

import android.app.Activity;

import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.ActivityInterface;
import com.tencent.mtt.external.novel.inhost.INovelInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * What the host calls on a novel module: it builds the module's page containers and the content
 * activity's interface through the module's factories.
 */
public abstract class NovelInterfaceAbstract implements INovelInterface {

    public NovelContext sContext;

    protected ActivityInterface mActiviInterface;

    public NovelInterfaceAbstract() {
    }

    /** The host's call for a page container shown in its activity. */
    public NovelBaseContainer getContainer(Activity activity) {
        return createContainer(activity);
    }

    /** The host's call when its content activity starts; null until then. */
    public ActivityInterface initActivityInterface() {
        if (mActiviInterface == null) {
            mActiviInterface = createActivityInterface();
        }
        return mActiviInterface;
    }

    public ActivityInterface getActivityInterface() {
        return mActiviInterface;
    }

    public Map<Integer, String> getWindowToNovelID() {
        return new HashMap<Integer, String>();
    }

    protected abstract NovelBaseContainer createContainer(Activity activity);

    protected abstract ActivityInterface createActivityInterface();
}
