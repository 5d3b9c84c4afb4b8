/*
 * Turns the chapters held by the base adapter into single-line text rows. createView makes an
 * empty padded row of the chapter item height, and bindView fills a row for a position with its
 * title, a colour and a click handler that reports the click through the base adapter. The
 * constructor keeps only the context.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

/** The chapter list of a book: one text row a chapter; the current one in blue, unbought paid ones in grey. */
public class NovelChapterListAdapter extends NovelChapterAdapter {
    final Context context;

    public NovelChapterListAdapter(Context context, EditableRecyclerView listView, NovelBookInfo bookInfo,
            NovelContext novelContext) {
        this.context = context;
    }

    @Override
    public View createView(ViewGroup parent, int type) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setSingleLine(true);
        // The horizontal padding is 16 scaled by density, for example 32px at density 2, on both
        // sides.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, 0, pad, 0);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(DimenRes.chapter_item_height)));
        return row;
    }

    @Override
    public void bindView(View view, final int position) {
        ChapterInfo chapter = getChapter(position);
        TextView row = (TextView) view;
        row.setText(chapter.title);
        // The current chapter is blue even when it is not readable. Otherwise a chapter is black
        // if it is free, bought or in a downloaded-only list, and grey if not.
        row.setTextColor(chapter.serialId == currentSerialId ? Color.BLUE
                : isReadable(chapter) ? Color.BLACK : Color.GRAY);
        // A new listener is set on each bind, so a reused row reports the position it was last
        // bound to.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChapterClick(position);
            }
        });
    }
}
