/*
 * Walks the shelf's edit mode through ExampleHost. Selecting an online book and choosing Delete
 * all removes it from the shown shelf and from the stub server's shelf for that user, and a
 * Deleted toast follows. Selecting an imported local book instead brings a confirmation, after
 * which only that book disappears. Each tap on a view id is checked only through the texts that
 * appear after it.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.start.ExampleHost;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.NovelServer;

/** J10: checked online books get delete / delete all; only local books get a confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShelfEditTest {
    @Test
    public void deleteAllRemovesAnOnlineBookAndLocalOnlyAsksToConfirm() throws Exception {
        ExampleHost host = new ExampleHost();
        host.start();
        host.act("login reader1");
        host.waitFor(() -> host.find("The Lighthouse Keeper's Almanac") != null);
        host.act("tap #101");
        host.act("tap The Lighthouse Keeper's Almanac");
        // The selection count reads "1 selected" after one book is tapped.
        assertTrue(host.shownTexts().contains("1 selected"));
        host.act("tap #103");
        assertTrue(host.shownTexts().containsAll(Arrays.asList("Delete", "Delete all", "Cancel")));
        host.act("tap Delete all");
        // Both the toast and the server shelf reduced to just 2002 are awaited, because the delete
        // reaches the server asynchronously.
        host.waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast())
                && Arrays.asList("2002").equals(NovelServer.getInstance().user("qb_reader1").shelf));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(host.shownTexts().contains("The Lighthouse Keeper's Almanac"));
        assertEquals(Arrays.asList("2002"), NovelServer.getInstance().user("qb_reader1").shelf);

        File txt = new File(Environment.getExternalStorageDirectory(), "harbour.txt");
        try (FileWriter w = new FileWriter(txt)) {
            w.write("Chapter 1\nThe harbour was quiet.\n");
        }
        // The harbour file is imported after the online delete, so the second selection holds only
        // a local book.
        NovelInterfaceImpl.getInstance().sContext.getLocalImporter().importLocalBook(txt.getPath());
        host.act("tap #101");
        host.act("tap #102");
        host.act("tap #101");
        host.act("tap harbour");
        host.act("tap #103");
        assertTrue(host.shownTexts().contains("Delete the selected books?"));
        // Confirming removes harbour while the online book Salt and Copper stays.
        host.act("tap OK");
        host.waitFor(() -> !host.shownTexts().contains("harbour"));
        assertFalse(host.shownTexts().contains("harbour"));
        assertTrue(host.shownTexts().contains("Salt and Copper"));
    }
}
