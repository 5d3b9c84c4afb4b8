package com.tencent.mtt.base.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.tencent.mtt.ContextHolder;

/** Stand-in for the host browser's resource helper: resolves ids through the application context. */
public class ResourceUtils {
    private static Resources res() {
        return ContextHolder.getAppContext().getResources();
    }

    public static String getString(int id) {
        return res().getString(id);
    }

    public static String getString(int id, Object... args) {
        return res().getString(id, args);
    }

    public static String getFormattedString(int id, Object... args) {
        return res().getString(id, args);
    }

    public static String formatString(int id, Object... args) {
        return res().getString(id, args);
    }

    public static String[] getStringArray(int id) {
        return res().getStringArray(id);
    }

    public static int getColor(int id) {
        return res().getColor(id, null);
    }

    public static int getInteger(int id) {
        return res().getInteger(id);
    }

    public static int getDimensionPixelSize(int id) {
        return res().getDimensionPixelSize(id);
    }

    public static int getDimensionPixelOffset(int id) {
        return res().getDimensionPixelOffset(id);
    }

    public static int getDimension(int id) {
        return (int) res().getDimension(id);
    }

    public static int getDimen(int id) {
        return res().getDimensionPixelSize(id);
    }

    public static int getDimenPixelSize(int id) {
        return res().getDimensionPixelSize(id);
    }

    public static Drawable getDrawable(int id) {
        return res().getDrawable(id, null);
    }

    public static Bitmap getBitmap(int id) {
        return BitmapFactory.decodeResource(res(), id);
    }

    /** Pixels for a text size given in sp (13 + 2 x font level). */
    public static int getTextSize(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res().getDisplayMetrics());
    }
}
