package com.tencent.mtt.external.novel.base.outhost;

import android.os.Bundle;
import android.view.ViewGroup;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.ActivityInterface;

/**
 * The content activity's side of the module: it keeps one container (built by the module's
 * createContainer) over the host's current activity and opens reading pages in it.
 */
public abstract class NovelContentActivityBase implements ActivityInterface {

    public NovelBaseContainer novelContainer;

    public boolean isPageStatusOn() {
        return true;
    }

    public abstract NovelBaseContainer createContainer(QbActivityBase activity);

    public abstract NovelContext getNovelContext();

    public void onStop(boolean finish, QbActivityBase activity) {
    }

    public void saveContent(boolean hasSysReader) {
    }

    /** Opens the reading page (21) in the content container, building and showing it first. */
    public void openContentPage(Bundle bundle) {
        if (novelContainer == null) {
            QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if (activity == null) {
                return;
            }
            novelContainer = createContainer(activity);
            activity.addContentView(novelContainer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        novelContainer.openPage(21, bundle, true);
    }

    /** The store page of the content container shows url again. */
    public void refreshStorePage(String url, int cp) {
        if (novelContainer != null) {
            novelContainer.loadUrl(url);
        }
    }

    /** Lays the container out again after the reader's window settings changed. */
    public void resumeWindowHelper() {
        if (novelContainer != null) {
            novelContainer.requestLayout();
        }
    }
}
