/*
 * Draws a book cover entirely in onDraw from the bound book info. It paints a filled card, then
 * either a white plus sign for the add cell or the wrapped book name, then a dark layer when
 * dimmed. The setters only store state and invalidate, so the next draw picks it up.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

/** A book cover: a plain coloured card with the book name (when showCoverInfo), or a "+" for the add cell. */
public class NovelBookCoverView extends View {
    final boolean showCoverInfo;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    NovelBookInfo bookInfo;
    boolean dimmed = false;

    public NovelBookCoverView(Context context, boolean showCoverInfo, NovelContext novelContext) {
        super(context);
        this.showCoverInfo = showCoverInfo;
        textPaint.setColor(Color.WHITE);
        // The text size is 14 scaled by screen density, for example 28px at density 2.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setBookInfo(NovelBookInfo info) {
        bookInfo = info;
        invalidate();
    }

    public void setCoverDimmed(boolean dimmed) {
        this.dimmed = dimmed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // itemType 1 marks the add cell. A null bookInfo draws a plain card whose hue comes from
        // the empty id.
        boolean add = bookInfo != null && bookInfo.itemType == 1;
        String id = bookInfo == null || bookInfo.bookId == null ? "" : bookInfo.bookId;
        // The hue is the low 8 bits of the id's hash scaled to 0..360, so the same id always gets
        // the same colour; for example, a low byte of 128 gives hue 180.
        paint.setColor(add ? Color.LTGRAY : Color.HSVToColor(new float[] { (id.hashCode() & 0xff) * 360f / 256, 0.4f, 0.6f }));
        canvas.drawRect(0, 0, w, h, paint);
        if (add) {
            paint.setColor(Color.WHITE);
            // Each arm of the plus is a third of the shorter side, and its thickness is an eighth
            // of that but at least 2px; for example, 90x120 gives s=30 and t=3.
            int s = Math.min(w, h) / 3;
            int t = Math.max(s / 8, 2);
            canvas.drawRect(w / 2 - s / 2, h / 2 - t / 2, w / 2 + s / 2, h / 2 + t / 2, paint);
            canvas.drawRect(w / 2 - t / 2, h / 2 - s / 2, w / 2 + t / 2, h / 2 + s / 2, paint);
        } else if (showCoverInfo && bookInfo != null && bookInfo.bookName != null && w > 8) {
            // The padding is a tenth of the width on the left and top and narrows the text by two
            // tenths; for example, w=100 gives text 80 wide starting at (10,10).
            int pad = w / 10;
            StaticLayout layout = StaticLayout.Builder.obtain(bookInfo.bookName, 0, bookInfo.bookName.length(), textPaint, w - 2 * pad)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            // save and restore keep the translation from shifting the dim layer drawn afterwards.
            canvas.save();
            canvas.translate(pad, pad);
            layout.draw(canvas);
            canvas.restore();
        }
        if (dimmed) {
            // The dim is a half-transparent black wash over the whole cover, including the plus or
            // the name.
            canvas.drawColor(0x80000000);
        }
    }
}
