package com.tencent.mtt.external.novel.base.engine;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.external.res.DrawableRes;

/** Sizes of shelf cover parts. */
public class ReaderSkinHelper {
    /** The size of the shelf cover badge image. */
    public static Point getImageSize() {
        Drawable d = ContextHolder.getAppContext().getResources().getDrawable(DrawableRes.shelf_cover_badge);
        return new Point(Math.max(0, d.getIntrinsicWidth()), Math.max(0, d.getIntrinsicHeight()));
    }

    /** The larger of a dimension and the height of the given lines of text at textPx. */
    public static int computeMinHeight(int dimenId, int textPx, int lines) {
        Resources res = ContextHolder.getAppContext().getResources();
        Paint paint = new Paint();
        paint.setTextSize(textPx);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        return Math.max(res.getDimensionPixelSize(dimenId), (fm.bottom - fm.top) * lines);
    }
}
