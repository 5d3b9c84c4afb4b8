package com.tencent.mtt.external.novel.zone.outhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.external.novel.zone.shelf.NovelShelfPage;
import com.tencent.mtt.start.ExampleHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1, J2: the host starts the module; the shelf opens in its container and lists the user's books from the server. */
@RunWith(RobolectricTestRunner.class)
public class ModuleStartTest {
    @Test
    public void shelfListsTheSignedInUsersBooks() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        assertTrue(host.currentPage() instanceof NovelShelfPage);
        assertEquals(1, NovelInterfaceImpl.getInstance().sContext.appType);
        host.act("login reader1");
        host.settle(1000);
        List<String> shown = host.shownTexts();
        assertTrue(shown.toString(), shown.contains("The Lighthouse Keeper's Almanac"));
        assertTrue(shown.toString(), shown.contains("Salt and Copper"));
    }
}
