/*
 * Divides a local text book into chapter files on the calling thread and reports the outcome on
 * the main thread. parse clears any earlier stop mark, skips the work when the catalog file
 * already exists, and otherwise has divide read the whole file (read picks UTF-8 or GB18030), find
 * heading lines, write each chapter and write the catalog last, so an interrupted division is
 * redone on the next parse. stop marks a book id in a shared set that divide checks before each
 * chapter and parse checks once more before notifying. A stopped parse returns false and posts
 * nothing.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.os.Handler;
import android.os.Looper;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.res.StringRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a local .txt book into chapters at its chapter headings ("第十二章 …", "Chapter 12 …").
 * Chapter n is saved as {bookDir}/{bookId}/{n}.txt, and the list of titles as "catalog" there
 * (one "n\ttitle" line each). A text without headings is cut into parts of about 5000 characters.
 */
public class TxtBookParser {
    /** Hears, on the main thread, that a book's chapters are ready (status 0) or failed (status = a string id). */
    public interface Listener {
        void onChaptersDivided(String bookId, int status);
    }

    /**
     * Matches one whole line, padded by spaces, tabs or ideographic spaces: 第, a numeral in ASCII
     * or full-width digits or Chinese numerals, a unit character and up to 30 more characters; or
     * "chapter" in any case, whitespace, digits and up to 30 characters. Group 1 is the heading
     * without its padding.
     */
    static final Pattern HEADING = Pattern.compile(
            "^[ \\t\\u3000]*(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇].{0,30}|(?i:chapter)\\s+\\d+.{0,30})[ \\t\\u3000]*$",
            Pattern.MULTILINE);
    /**
     * Counted in Java chars of the decoded text.
     */
    static final int PART_SIZE = 5000;

    private final NovelContext context;
    private final HashSet<String> stopped = new HashSet<String>();

    public TxtBookParser(NovelContext context) {
        this.context = context;
    }

    /** Divides the book unless done before; true when its chapters are ready. */
    public boolean parse(NovelBookInfo book, Listener listener) {
        // Drops a stop mark left from an earlier run, so a stop only takes effect if it comes
        // after this line.
        synchronized (stopped) {
            stopped.remove(book.bookId);
        }
        File root = context.storage.getBookDir();
        int status = 0;
        // The listener still hears of this failure, since the code falls through to the notice
        // below.
        if (root == null || book.filePath == null) {
            status = StringRes.READER_LOAD_FAILED;
        } else {
            File dir = new File(root, book.bookId);
            File catalog = new File(dir, "catalog");
            try {
                // An existing catalog means a finished division, so an already divided book
                // reports success without reading its file again.
                if (!catalog.isFile()) {
                    int count = divide(book, dir);
                    // Stopped mid-division: the stop mark stays in the set until the next parse
                    // clears it.
                    if (count < 0) {
                        return false;
                    }
                    NovelDataBaseManager dm = context.getDataManager();
                    book.serialNum = count;
                    NovelBookInfo shelf = dm.findShelfBookById(book.bookId, 2, 0);
                    // A different shelf object for the same book gets the new count and last title
                    // and is stored; the passed book is only updated in memory.
                    if (shelf != null && shelf != book) {
                        shelf.serialNum = count;
                        shelf.latestChapterTitle = book.latestChapterTitle;
                        dm.updateBookInfo(shelf);
                    }
                }
            } catch (IOException e) {
                LogUtils.t("TxtBookParser", "parse " + book.bookId + " failed: " + e);
                status = StringRes.READER_LOAD_FAILED;
            }
        }
        // A stop that lands after divide finished still suppresses the notice; removing the mark
        // also resets it.
        synchronized (stopped) {
            if (stopped.remove(book.bookId)) {
                return false;
            }
        }
        if (listener != null) {
            final int result = status;
            // Posted even when parse runs on the main thread, so the listener is called later,
            // never inside parse.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onChaptersDivided(book.bookId, result);
                }
            });
        }
        return status == 0;
    }

    /** Stops a running parse of the book; its listener then hears nothing. */
    public void stop(String bookId, Listener listener, boolean deleteFiles) {
        // Only marks the id; the running divide sees it at its next per-chapter check.
        synchronized (stopped) {
            stopped.add(bookId);
        }
    }

    /** Writes the chapters and returns their count, or -1 when stopped. */
    private int divide(NovelBookInfo book, File dir) throws IOException {
        String text = read(new File(book.filePath));
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<Integer> starts = new ArrayList<Integer>();
        Matcher m = HEADING.matcher(text);
        while (m.find()) {
            titles.add(m.group(1).trim());
            // The match starts at the line start, so each chapter file begins with its heading
            // line.
            starts.add(m.start());
        }
        // Non-blank text before the first heading becomes chapter 1, titled with the book name and
        // starting at 0; with no headings this adds the single whole-text entry.
        if (starts.isEmpty() || text.substring(0, starts.get(0)).trim().length() > 0) {
            titles.add(0, book.bookName);
            starts.add(0, 0);
        }
        // One entry means no headings, or one heading with only blank text before it; e.g. 12000
        // chars then gives starts 0, 5000, 10000 titled "Name (1)" to "Name (3)", and empty text
        // gives one empty part.
        if (starts.size() == 1) {
            titles.clear();
            starts.clear();
            for (int i = 0; i < Math.max(1, text.length()); i += PART_SIZE) {
                titles.add(book.bookName + " (" + (starts.size() + 1) + ")");
                starts.add(i);
            }
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        StringBuilder catalog = new StringBuilder();
        for (int i = 0; i < starts.size(); i++) {
            // Chapters written before the stop remain on disk but no catalog is written, so the
            // next parse divides again.
            synchronized (stopped) {
                if (stopped.contains(book.bookId)) {
                    return -1;
                }
            }
            // A chapter runs up to the next start, the last one to the end of the text.
            int end = i + 1 < starts.size() ? starts.get(i + 1) : text.length();
            write(new File(dir, (i + 1) + ".txt"), text.substring(starts.get(i), end).trim());
            catalog.append(i + 1).append('\t').append(titles.get(i)).append('\n');
        }
        write(new File(dir, "catalog"), catalog.toString());
        // Serves as the book's latest chapter title, which parse copies to the shelf entry.
        book.latestChapterTitle = titles.get(titles.size() - 1);
        return starts.size();
    }

    /** UTF-8 when the bytes are valid UTF-8, else GB18030. */
    static String read(File file) throws IOException {
        // The whole file is held in memory; the loop is needed because one read call may return
        // fewer bytes than asked.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
        } finally {
            in.close();
        }
        try {
            // REPORT makes malformed UTF-8 throw instead of being replaced, which sends the bytes
            // to the GB18030 fallback.
            String s = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(data)).toString();
            // Drops a leading byte order mark so it does not end up in the first title or chapter.
            return s.startsWith("\uFEFF") ? s.substring(1) : s;
        } catch (CharacterCodingException e) {
            return new String(data, "GB18030");
        }
    }

    /**
     * Always UTF-8, so chapter files read back as UTF-8 whatever the source encoding was.
     */
    static void write(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
