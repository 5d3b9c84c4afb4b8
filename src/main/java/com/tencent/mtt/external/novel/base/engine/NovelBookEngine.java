/*
 * Keeps each book's chapter catalog and chapter texts on disk and serves them from memory where it
 * can. getChapterList looks in a strong map, then a soft map, then the disk; moveToSoft and
 * saveChapterList move lists between these. getCachedContent and saveContent read and write
 * {n}.txt files. Unpaid or failed answers are held only in memory and shadow the file until
 * forgetUnstored drops them. The downloaded flags of a list follow whether the text file exists,
 * and removeBook clears files and flags together.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.external.novel.base.model.ChapterContentInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A book's chapters on disk: {bookDir}/{bookId}/catalog (one "n\ttitle\tchapterId\tuuid\tprice\tversion\tupdateTime"
 * line per chapter; local books write only the first two) and {n}.txt per chapter text, kept in memory once read.
 */
public abstract class NovelBookEngine {
    protected final NovelContext context;
    /**
     * Lists in use, held strongly; only non-empty lists are put here.
     */
    private final Map<String, ArrayList<ChapterInfo>> lists = new HashMap<String, ArrayList<ChapterInfo>>();
    /**
     * Lists released by moveToSoft; the collector may clear them, after which the catalog is read
     * from disk again.
     */
    private final Map<String, SoftReference<ArrayList<ChapterInfo>>> softLists =
            new HashMap<String, SoftReference<ArrayList<ChapterInfo>>>();
    /** Contents that are not stored (unpaid chapters, with their result code). */
    private final Map<String, ChapterContentInfo> unstored = new HashMap<String, ChapterContentInfo>();

    protected NovelBookEngine(NovelContext context) {
        this.context = context;
    }

    /**
     * Null when storage, its root folder or the id is missing; every caller treats null as no disk
     * cache.
     */
    File bookDir(String bookId) {
        File root = context.storage == null ? null : context.storage.getBookDir();
        return root == null || bookId == null ? null : new File(root, bookId);
    }

    /** The book's chapters in serial order; never null. */
    public synchronized ArrayList<ChapterInfo> getChapterList(String bookId) {
        ArrayList<ChapterInfo> list = lists.get(bookId);
        if (list == null) {
            // A soft hit is taken out of the soft map and, if non-empty, promoted back to the
            // strong one.
            SoftReference<ArrayList<ChapterInfo>> ref = softLists.remove(bookId);
            list = ref == null ? null : ref.get();
            if (list == null) {
                list = readCatalog(bookId);
            }
            // An empty result is not cached, so a catalog written later is still found on the next
            // call.
            if (!list.isEmpty()) {
                lists.put(bookId, list);
            }
        }
        return list;
    }

    /** Keeps the list only softly until it is asked for again. */
    public synchronized void moveToSoft(String bookId) {
        ArrayList<ChapterInfo> list = lists.remove(bookId);
        if (list != null) {
            softLists.put(bookId, new SoftReference<ArrayList<ChapterInfo>>(list));
        }
    }

    public synchronized void saveChapterList(String bookId, ArrayList<ChapterInfo> list) {
        // The strong map is updated before the write, so a failed write still leaves the list in
        // memory.
        lists.put(bookId, list);
        softLists.remove(bookId);
        writeCatalog(bookId, list);
    }

    public ChapterInfo getChapterInfo(String bookId, int serialId) {
        // Linear scan by serialId; ChapterVerifier.candidates calls this once per serial, so that
        // check costs the serial count times the list length.
        for (ChapterInfo info : getChapterList(bookId)) {
            if (info.serialId == serialId) {
                return info;
            }
        }
        return null;
    }

    /** The stored content of a chapter, or null. */
    public ChapterContentInfo getCachedContent(String bookId, int serialId) {
        synchronized (this) {
            // A kept unpaid answer wins over any file, so a chapter with text on disk can still
            // report its result code.
            ChapterContentInfo kept = unstored.get(bookId + "/" + serialId);
            if (kept != null) {
                return kept;
            }
        }
        File dir = bookDir(bookId);
        File file = dir == null ? null : new File(dir, serialId + ".txt");
        if (file == null || !file.isFile()) {
            return null;
        }
        ChapterContentInfo info = new ChapterContentInfo();
        info.bookId = bookId;
        info.serialId = serialId;
        info.chapterId = serialId;
        info.lastModifyTime = file.lastModified();
        try {
            info.content = new String(read(file), "UTF-8");
        } catch (IOException e) {
            return null;
        }
        ChapterInfo chapter = getChapterInfo(bookId, serialId);
        if (chapter != null) {
            info.chapterId = chapter.chapterId;
            info.chapterName = chapter.chapterName;
            info.title = chapter.title;
            info.chapterPrice = chapter.price;
            info.contentVersion = chapter.chapterState;
            info.sourceUrl = chapter.url;
            // The site is the host part of the chapter URL, and null when the URL is empty.
            info.sourceSite = TextUtils.isEmpty(chapter.url) ? null : Uri.parse(chapter.url).getHost();
        }
        // lastModified is in milliseconds, so 1500 ms gives an updateTime of 1 second.
        info.updateTime = info.lastModifyTime / 1000;
        return info;
    }

    /** Stores a chapter's text (or, without text, keeps its result code in memory); false when writing failed. */
    public boolean saveContent(ChapterContentInfo info) {
        String key = info.bookId + "/" + info.serialId;
        synchronized (this) {
            // Answers without text or with a nonzero result code are kept only in memory and count
            // as saved.
            if (info.content == null || info.resultCode != 0) {
                unstored.put(key, info);
                return true;
            }
            // A stale kept answer is dropped first, so later reads reach the file just written.
            unstored.remove(key);
        }
        File dir = bookDir(info.bookId);
        try {
            // The folder is made on demand; a missing root or a failed mkdirs fails the save.
            if (dir == null || !dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            write(new File(dir, info.serialId + ".txt"), info.content.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.t("NovelBookEngine", "save " + key + " failed: " + e);
            return false;
        }
        ChapterInfo chapter = getChapterInfo(info.bookId, info.serialId);
        // Only the in-memory entry is updated. The catalog is not rewritten, and readCatalog
        // rebuilds these flags from the .txt file.
        if (chapter != null) {
            chapter.downloaded = true;
            chapter.contentReady = true;
            chapter.chapterState = info.contentVersion;
            chapter.contentPath = new File(dir, info.serialId + ".txt").getAbsolutePath();
        }
        return true;
    }

    /** Forgets the book's unstored (unpaid) contents, so they are asked for again. */
    public synchronized void forgetUnstored(String bookId) {
        java.util.Iterator<String> it = unstored.keySet().iterator();
        while (it.hasNext()) {
            // The trailing slash keeps book 12 from matching the keys of book 123, such as 123/4.
            if (it.next().startsWith(bookId + "/")) {
                it.remove();
            }
        }
    }

    /** type 3: the book's catalog (header) is stored; 1: at least one chapter text is. */
    public boolean hasCache(String bookId, int type) {
        File dir = bookDir(bookId);
        if (dir == null) {
            return false;
        }
        // Type 3 checks only the catalog file; any other type looks for at least one .txt file.
        if (type == 3) {
            return new File(dir, "catalog").isFile();
        }
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(".txt")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Makes the book's folder. */
    public void prepareBook(NovelBookInfo book) {
        File dir = bookDir(book.bookId);
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    /** Drops the book's chapters from memory and its folder from disk (the catalog too unless keepCatalog). */
    public void removeBook(String bookId, boolean keepCatalog) {
        synchronized (this) {
            if (!keepCatalog) {
                lists.remove(bookId);
                softLists.remove(bookId);
            }
            // The chapters in memory lose their downloaded and ready flags, matching the text
            // files deleted below.
            for (ChapterInfo info : getChapterList(bookId)) {
                info.downloaded = false;
                info.contentReady = false;
            }
        }
        File dir = bookDir(bookId);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // With keepCatalog only the catalog survives; any other file in the folder, such
                // as an EPUB saved there, is deleted.
                if (!keepCatalog || !f.getName().equals("catalog")) {
                    f.delete();
                }
            }
        }
        // Deleting the folder succeeds only once it is empty, since File.delete does not remove
        // contents.
        if (dir != null && !keepCatalog) {
            dir.delete();
        }
    }

    private ArrayList<ChapterInfo> readCatalog(String bookId) {
        ArrayList<ChapterInfo> list = new ArrayList<ChapterInfo>();
        File dir = bookDir(bookId);
        File file = dir == null ? null : new File(dir, "catalog");
        if (file == null || !file.isFile()) {
            return list;
        }
        try {
            for (String line : new String(read(file), "UTF-8").split("\n")) {
                // The -1 limit keeps trailing empty fields. For example, "5\t" splits into 5 and
                // an empty title, but without it into 5 alone, so an untitled chapter still
                // parses.
                String[] f = line.split("\t", -1);
                // Lines with fewer than two fields, such as a blank line, are skipped.
                if (f.length < 2) {
                    continue;
                }
                ChapterInfo info = new ChapterInfo();
                // A non-numeric field throws, and the catch sits outside the loop, so parsing
                // stops there and the chapters read so far are returned.
                info.serialId = Integer.parseInt(f[0]);
                info.chapterId = f.length > 2 ? Integer.parseInt(f[2]) : info.serialId;
                info.chapterUuid = f.length > 3 ? Integer.parseInt(f[3]) : 0;
                info.price = f.length > 4 ? Integer.parseInt(f[4]) : 0;
                info.chapterState = f.length > 5 ? Integer.parseInt(f[5]) : 0;
                info.chapterName = f[1];
                info.title = f[1];
                File text = new File(dir, info.serialId + ".txt");
                // Whether a chapter counts as downloaded comes only from its text file existing.
                info.downloaded = text.isFile();
                info.contentReady = info.downloaded;
                info.contentPath = info.downloaded ? text.getAbsolutePath() : null;
                list.add(info);
            }
        } catch (Exception e) {
            LogUtils.t("NovelBookEngine", "catalog of " + bookId + " unreadable: " + e);
        }
        return list;
    }

    private void writeCatalog(String bookId, ArrayList<ChapterInfo> list) {
        File dir = bookDir(bookId);
        if (dir == null || !dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (ChapterInfo c : list) {
            // Six fields are written. Tabs and newlines in the title become spaces so each record
            // stays on one line with its columns in place. The title is read back as both
            // chapterName and title.
            sb.append(c.serialId).append('\t').append(c.title == null ? "" : c.title.replace('\t', ' ').replace('\n', ' '))
                    .append('\t').append(c.chapterId).append('\t').append(c.chapterUuid).append('\t').append(c.price)
                    .append('\t').append(c.chapterState).append('\n');
        }
        try {
            write(new File(dir, "catalog"), sb.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.t("NovelBookEngine", "catalog of " + bookId + " not saved: " + e);
        }
    }

    static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
