package com.tencent.mtt.external.novel.base.util;

import android.util.DisplayMetrics;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.reader.IReader;

import java.lang.ref.WeakReference;

/** Lays out and styles reader views from the reader settings, and restyles the last one when they change. */
public class ReaderHelper {
    private final NovelContext context;
    private WeakReference<IReader> lastReader;

    ReaderHelper(NovelContext context) {
        this.context = context;
    }

    /** The reader page height for the orientation; the top offset is part of it. */
    public int setupReaderLayout(IReader reader, int mode, boolean portrait, String bookId) {
        lastReader = new WeakReference<IReader>(reader);
        DisplayMetrics dm = context.context.getResources().getDisplayMetrics();
        int h = portrait ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
        return h - context.barController.getBottomBarHeight();
    }

    /** The space above the text: the status bar while it is shown. */
    public int getTopOffset() {
        return context.barController.getTopBarHeight();
    }

    /** Sends the font size (action 9) from the settings' level. */
    public void applyReaderStyle(IReader reader) {
        if (reader != null) {
            lastReader = new WeakReference<IReader>(reader);
            reader.doAction(9, ResourceUtils.getTextSize(context.readerSettings.getFontSizeLevel() * 2 + 13), null);
        }
    }

    public void applyBookStyle(IReader reader, String bookId) {
        applyReaderStyle(reader);
    }

    public void applyStyle(IReader reader) {
        applyReaderStyle(reader);
    }

    public void applyStyle(IReader reader, int theme) {
        applyReaderStyle(reader);
    }

    /** Loads the reader settings ahead of the first page. */
    public void preload() {
        context.readerSettings.getPageMode();
    }

    /** Applies changed settings to the last reader. */
    public void refresh(boolean reload) {
        IReader reader = lastReader == null ? null : lastReader.get();
        if (reader != null) {
            applyReaderStyle(reader);
        }
    }
}
