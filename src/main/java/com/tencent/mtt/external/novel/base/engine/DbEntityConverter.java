/*
 * Maps module models to host database rows and back by reflection on public fields. Every
 * converter copies same-named fields through copyFields, and set adapts each value to the target
 * field's type, storing booleans as 0/1 in numeric fields and reading nonzero numbers as true.
 * Book rows with a public String field named data also get a JSON snapshot of the source's simple
 * fields. fromBookRow lays that JSON over the copied fields, so values come back even when the row
 * has no column of that name.
 */
package com.tencent.mtt.external.novel.base.engine;

import com.tencent.mtt.browser.db.pub.PublicBookRecord;
import com.tencent.mtt.browser.db.user.BookmarkRow;
import com.tencent.mtt.browser.db.user.ChapterInfoRow;
import com.tencent.mtt.browser.db.user.DownloadRow;
import com.tencent.mtt.browser.db.user.ReadProgressRow;
import com.tencent.mtt.browser.db.user.ShelfBookRow;
import com.tencent.mtt.browser.db.user.SourceRow;
import com.tencent.mtt.external.novel.base.model.BookCacheInfo;
import com.tencent.mtt.external.novel.base.model.NovelAdInfo;
import com.tencent.mtt.external.novel.base.model.NovelChapter;
import com.tencent.mtt.external.novel.base.model.NovelDownloadItem;
import com.tencent.mtt.external.novel.base.model.NovelSource;
import com.tencent.mtt.external.novel.base.model.ShelfBook;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Converts module objects to host rows and back. Fields of the same name are copied (an int 0/1
 * stands for a boolean). Book rows also keep every simple book field as JSON in their "data" field.
 */
public class DbEntityConverter {
    public static ReadProgressRow toReadProgressRow(NovelBookInfo book) {
        return toBookRow(book, new ReadProgressRow());
    }

    public static ChapterInfoRow toChapterInfoRow(NovelChapter item) {
        return toBookRow(item, new ChapterInfoRow());
    }

    public static ShelfBookRow toShelfBookRow(ShelfBook book) {
        return toShelfBookRow(book.getData());
    }

    public static ShelfBookRow toShelfBookRow(NovelBookInfo book) {
        return toBookRow(book, new ShelfBookRow());
    }

    public static NovelBookInfo fromShelfBookRow(ShelfBookRow row) {
        return fromBookRow(row);
    }

    /** Converts by the class of the first element; an empty source leaves v as it is. */
    public static <L, R> ArrayList<L> convertList(List<R> source, ArrayList<L> v) {
        if (v == null) {
            v = new ArrayList<L>();
        }
        // Each element is converted by its own class, so a mixed list is handled item by item.
        for (R item : source) {
            Object out;
            // All three book row kinds come back as NovelBookInfo, whatever element type L the
            // caller names.
            if (item instanceof ReadProgressRow || item instanceof ChapterInfoRow || item instanceof ShelfBookRow) {
                out = fromBookRow(item);
            } else if (item instanceof ShelfBook) {
                // ShelfBook goes the other way, from model to row, so this branch yields a
                // ShelfBookRow.
                out = toShelfBookRow((ShelfBook) item);
            } else if (item instanceof DownloadRow) {
                out = copyFields(item, new NovelDownloadItem());
            } else if (item instanceof BookmarkRow) {
                out = copyFields(item, new NovelAdInfo());
            } else if (item instanceof PublicBookRecord) {
                // BookCacheInfo needs fromRow after the copy; its result, not the copied object
                // itself, is what gets added.
                out = copyFields(item, new BookCacheInfo()).fromRow();
            } else if (item instanceof SourceRow) {
                out = copyFields(item, new NovelSource());
            } else {
                // Elements of any other class are skipped, so the output can be shorter than the
                // source.
                continue;
            }
            v.add((L) out);
        }
        return v;
    }

    /**
     * Copies matching fields. Then, if the row has a public non-static String field named data, it
     * stores there a JSON object of every readable, non-null, simple public field of the source,
     * e.g. {"bookId":"b1","serialNum":20}.
     */
    private static <T> T toBookRow(Object from, T row) {
        copyFields(from, row);
        Field data = field(row.getClass(), "data");
        if (data != null && data.getType() == String.class) {
            JSONObject json = new JSONObject();
            for (Field f : from.getClass().getFields()) {
                try {
                    // Null values are left out, so fromBookRow never gets a JSON null for them
                    // from here.
                    if (!Modifier.isStatic(f.getModifiers()) && simple(f.getType()) && f.get(from) != null) {
                        json.put(f.getName(), f.get(from));
                    }
                } catch (Exception e) {
                    // a field that cannot be read is left out
                }
            }
            set(data, row, json.toString());
        }
        return row;
    }

    private static NovelBookInfo fromBookRow(Object row) {
        // Row fields are copied first, and the JSON values then win for any name both carry.
        NovelBookInfo book = copyFields(row, new NovelBookInfo());
        Field data = field(row.getClass(), "data");
        try {
            Object text = data == null ? null : data.get(row);
            if (text instanceof String) {
                JSONObject json = new JSONObject((String) text);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String name = it.next();
                    // JSON keys with no public non-static NovelBookInfo field of that name are
                    // ignored.
                    Field f = field(NovelBookInfo.class, name);
                    if (f != null) {
                        set(f, book, json.get(name));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // no data field value
        } catch (JSONException e) {
            // a broken data field leaves the copied fields
        }
        return book;
    }

    private static boolean simple(Class<?> t) {
        // Primitives, String, boxed numbers and Boolean count as simple; other types, such as
        // lists, never go into the JSON.
        return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class;
    }

    private static Field field(Class<?> cls, String name) {
        try {
            // getField sees only public fields, inherited ones included; static ones are treated
            // as absent.
            Field f = cls.getField(name);
            return Modifier.isStatic(f.getModifiers()) ? null : f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /** Copies each public field of from into the field of the same name of to. */
    static <T> T copyFields(Object from, T to) {
        for (Field f : from.getClass().getFields()) {
            Field t = field(to.getClass(), f.getName());
            // Static source fields and final target fields are skipped, as Field.set refuses a
            // final field.
            if (t != null && !Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(t.getModifiers())) {
                try {
                    set(t, to, f.get(from));
                } catch (IllegalAccessException e) {
                    // skipped
                }
            }
        }
        return to;
    }

    /** Sets a field, converting numbers, booleans (as 0/1) and JSON values to its type. */
    private static void set(Field f, Object target, Object value) {
        Class<?> t = f.getType();
        try {
            // A null or JSON null clears an object field but leaves a primitive field at its
            // current value.
            if (value == null || value == JSONObject.NULL) {
                if (!t.isPrimitive()) {
                    f.set(target, null);
                }
                return;
            }
            if (value instanceof Boolean && t != boolean.class && t != Boolean.class) {
                // Booleans become 1 or 0 for non-boolean targets, e.g. true stored in an int field
                // gives 1.
                value = ((Boolean) value) ? 1 : 0;
            }
            if (t == boolean.class || t == Boolean.class) {
                // For boolean targets any nonzero number is true; other values go through
                // Boolean.valueOf, so only the text true, in any case, gives true.
                f.set(target, value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.valueOf(value.toString()));
            } else if (t == int.class || t == Integer.class) {
                // Narrowing keeps the low bits, e.g. a JSON long 4294967297 stored in an int field
                // becomes 1. A non-number value throws ClassCastException and leaves the field
                // unchanged.
                f.set(target, ((Number) value).intValue());
            } else if (t == long.class || t == Long.class) {
                f.set(target, ((Number) value).longValue());
            } else if (t == short.class || t == Short.class) {
                f.set(target, ((Number) value).shortValue());
            } else if (t == byte.class || t == Byte.class) {
                f.set(target, ((Number) value).byteValue());
            } else if (t == float.class || t == Float.class) {
                f.set(target, ((Number) value).floatValue());
            } else if (t == double.class || t == Double.class) {
                f.set(target, ((Number) value).doubleValue());
            } else if (t == String.class) {
                f.set(target, value.toString());
            } else if (t.isInstance(value)) {
                // Other field types take the value only when it already is an instance of that
                // type; otherwise nothing is set.
                f.set(target, value);
            }
        } catch (Exception e) {
            // a value of another kind leaves the field as it was
        }
    }
}
