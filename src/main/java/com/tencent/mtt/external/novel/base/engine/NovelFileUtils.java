package com.tencent.mtt.external.novel.base.engine;

/**
 * Book file types from a book id, file name or URL: 1 txt, 2 pdf, 3 epub, 0 other (an online book).
 * Local books have ids "txt_…", "pdf_…" or "epub_…"; names and URLs go by their extension.
 */
public class NovelFileUtils {
    private static int type(String s) {
        if (s == null) {
            return 0;
        }
        String t = s.toLowerCase();
        int q = t.indexOf('?');
        if (q >= 0) {
            t = t.substring(0, q);
        }
        if (t.startsWith("txt_") || t.endsWith(".txt")) {
            return 1;
        }
        if (t.startsWith("pdf_") || t.endsWith(".pdf")) {
            return 2;
        }
        if (t.startsWith("epub_") || t.endsWith(".epub")) {
            return 3;
        }
        return 0;
    }

    public static int getTypeFromPrefix(String idOrName) {
        return type(idOrName);
    }

    public static int getLocalFileType(String bookId) {
        return type(bookId);
    }

    public static int getBookFileType(String bookId) {
        return type(bookId);
    }

    /** Importable local files: 1 txt, 4 epub; 0 for the rest. */
    public static int getFileType(String path) {
        int t = type(path);
        return t == 1 ? 1 : t == 3 ? 4 : 0;
    }

    public static boolean isPdfOrEpubName(String name) {
        int t = type(name);
        return t == 2 || t == 3;
    }

    /** Pdf books are read by page, and their chapters cover page ranges. */
    public static boolean isPagedFile(String bookId) {
        return type(bookId) == 2;
    }
}
