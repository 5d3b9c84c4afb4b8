/*
 * Hosts the zone novel reader's content activity: it uses NovelInterfaceImpl's shared context and
 * builds a NovelContainer with argument 2. On stop it asks the page of type 21, if it is a content
 * page, to report reading history. saveContent forwards to the current page, or falls back to that
 * type-21 page.
 */
package com.tencent.mtt.external.novel.zone.outhost;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.external.novel.base.outhost.NovelContentActivityBase;
import com.tencent.mtt.external.novel.base.page.NovelBaseContainer;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.zone.shelf.NovelContainer;
import com.tencent.mtt.external.novel.zone.shelf.NovelContentListener;
import com.tencent.mtt.external.novel.zone.shelf.NovelContentPage;

public class NovelZoneOutHost extends NovelContentActivityBase {

    public boolean isPageStatusOn()
    {
        return false;
    }

    public NovelBaseContainer createContainer(QbActivityBase activity) {
        return new NovelContainer(activity, 2);
    }

    public NovelContext getNovelContext() {
        return NovelInterfaceImpl.getInstance().sContext;
    }

    public void onStop(boolean finish, QbActivityBase activity) {
        if (novelContainer != null) {
            // The page is looked up by type rather than taken as the current page.
            NovelPageBase page = novelContainer.findPageByType(21);
            if (page instanceof NovelContentPage) {
                ((NovelContentPage)page).reportReadHistory();
            }
        }
    }

    public void saveContent(boolean hasSysReader) {
        if (novelContainer != null) {
            NativePage page = novelContainer.getCurrentPage();
            // The current page is used when it handles content saving; otherwise the type-21 page
            // is tried, and nothing happens if neither qualifies.
            if (!(page instanceof NovelContentListener)) {
                page = novelContainer.findPageByType(21);
            }
            if(page instanceof NovelContentListener){
                ((NovelContentListener) page).saveContent(hasSysReader);
            }
        }
    }
}
