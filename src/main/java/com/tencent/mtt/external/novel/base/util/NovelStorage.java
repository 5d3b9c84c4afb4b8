package com.tencent.mtt.external.novel.base.util;

import java.io.File;

/** The module's folders under the app's files folder: books (one folder per book), cache and temp. */
public class NovelStorage {
    private final NovelContext context;

    public NovelStorage(NovelContext context) {
        this.context = context;
    }

    private File dir(String name) {
        File dir = new File(new File(context.context.getFilesDir(), "novel"), name);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /** Null when the folder cannot be made. */
    public File getBookDir() {
        return dir("books");
    }

    public File getCacheDir() {
        return dir("cache");
    }

    public File getTempDir() {
        return dir("temp");
    }

    public boolean canWrite() {
        File dir = getCacheDir();
        return dir != null && dir.canWrite();
    }

    /** Empties the temp folder. */
    public void cleanUp() {
        File dir = getTempDir();
        if (dir != null) {
            delete(dir, false);
        }
    }

    static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
