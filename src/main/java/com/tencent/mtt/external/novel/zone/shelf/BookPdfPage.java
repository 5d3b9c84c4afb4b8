/*
 * Fills the page with one centered text view: the book's title on the first line and its local
 * file path on the second, both from the opening bundle. The shelf entry for book_id is only a
 * fallback for the title.
 */
package com.tencent.mtt.external.novel.zone.shelf;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.base.page.PageHost;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.novel.base.page.NovelPageBase;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.res.ColorRes;

/** Page 21 for document books (PDF, EPUB): shows the book's title and file. */
public class BookPdfPage extends NovelPageBase {

    public BookPdfPage(Context context, FrameLayout.LayoutParams params, PageHost host, Bundle bundle) {
        super(context, params, host, bundle);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(ResourceUtils.getColor(ColorRes.text_primary));
        // The title is the book's name, else its id.
        String id = bundle.getString("book_id");
        // The shelf lookup runs even when the bundle has book_title, but its name is only used
        // when that key is absent or null; with no entry, the id is used instead.
        NovelBookInfo book = getNovelContext().getDataManager().findShelfBookById(id, 2, 0);
        // For example, with id "x", no book_title, no shelf entry and no path, the text is "x"
        // followed by an empty second line.
        text.setText(bundle.getString("book_title", book == null ? id : book.bookName) + "\n"
                + bundle.getString("book_local_file_path", ""));
        addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
