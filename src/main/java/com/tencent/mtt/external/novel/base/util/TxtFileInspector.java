package com.tencent.mtt.external.novel.base.util;

import java.io.File;

/** Checks a local text file before it is opened or imported. */
public class TxtFileInspector {
    /** True for a readable file; its size goes into outSize[0]. */
    public static boolean checkFile(String path, long[] outSize) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return false;
        }
        if (outSize != null && outSize.length > 0) {
            outSize[0] = file.length();
        }
        return true;
    }
}
