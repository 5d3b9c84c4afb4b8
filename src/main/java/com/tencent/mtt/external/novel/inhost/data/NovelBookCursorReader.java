/*
 * Copies the row the cursor is already positioned on into a new NovelBookInfo, one column at a
 * time, through two helpers that tolerate columns the table lacks. A missing or SQL NULL text
 * column comes out as null.
 */
package com.tencent.mtt.external.novel.inhost.data;

import android.database.Cursor;

import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

/** Reads one row of the host's old book table (tb_pubinfo) into a NovelBookInfo. */
public class NovelBookCursorReader {
    public static NovelBookInfo read(Cursor c) {
        NovelBookInfo b = new NovelBookInfo();
        b.bookId = text(c, "bookid");
        b.bookName = text(c, "title");
        b.authorName = text(c, "author");
        b.shelfCpId = number(c, "import_src_cp_id");
        b.copyRightCpId = number(c, "copyright_cp_id");
        b.serialNum = number(c, "serial_num");
        b.serialId = number(c, "serial_id");
        b.payType = number(c, "pay_type");
        b.filePath = text(c, "file_path");
        return b;
    }

    private static String text(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    private static int number(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // A missing or NULL numeric column reads as 0, the same as a stored 0, so callers cannot
        // tell the two apart.
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }
}
