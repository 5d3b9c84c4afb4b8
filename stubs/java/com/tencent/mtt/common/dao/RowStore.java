package com.tencent.mtt.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.AppContext;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the host's database core: one SQLite file in the app's databases folder. Each row
 * class is a table named after it, with a column per public field and a row id "_id". A row read
 * from the table is updated or deleted by its row id; any other row by its first field.
 */
public class RowStore {
    private static SQLiteDatabase sDb;
    private static Context sDbContext;
    private static final HashSet<Class<?>> sTables = new HashSet<Class<?>>();
    private static final Map<Object, Long> sRowIds = Collections.synchronizedMap(new WeakHashMap<Object, Long>());

    static List<Field> fields(Class<?> cls) {
        ArrayList<Field> list = new ArrayList<Field>();
        for (Field f : cls.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isPublic(m) && !Modifier.isStatic(m)) {
                list.add(f);
            }
        }
        return list;
    }

    private static synchronized SQLiteDatabase db(Class<?> cls) {
        Context ctx = AppContext.getAppContext();
        if (sDb == null || !sDb.isOpen() || sDbContext != ctx) {
            File file = ctx.getDatabasePath("host_user.db");
            file.getParentFile().mkdirs();
            sDb = SQLiteDatabase.openOrCreateDatabase(file, null);
            sDbContext = ctx;
            sTables.clear();
        }
        if (sTables.add(cls)) {
            String table = cls.getSimpleName();
            sDb.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            HashSet<String> have = new HashSet<String>();
            Cursor c = sDb.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (c.moveToNext()) {
                have.add(c.getString(1));
            }
            c.close();
            for (Field f : fields(cls)) {
                if (!have.contains(f.getName())) {
                    sDb.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
                }
            }
        }
        return sDb;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static String arg(Object v) {
        return v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
    }

    private static ContentValues values(Object row) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (Field f : fields(row.getClass())) {
            Object v = f.get(row);
            String k = f.getName();
            if (v == null) {
                cv.putNull(k);
            } else if (v instanceof byte[]) {
                cv.put(k, (byte[]) v);
            } else if (v instanceof Float || v instanceof Double) {
                cv.put(k, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                cv.put(k, ((Number) v).longValue());
            } else {
                cv.put(k, arg(v));
            }
        }
        return cv;
    }

    /** Where clause that picks this row: its row id when it was read here, else its first field. */
    private static String[] match(Object row) throws IllegalAccessException {
        Long id = sRowIds.get(row);
        if (id != null) {
            return new String[] {"_id=?", String.valueOf(id)};
        }
        List<Field> fs = fields(row.getClass());
        if (fs.isEmpty()) {
            return null;
        }
        Object v = fs.get(0).get(row);
        return v == null ? new String[] {fs.get(0).getName() + " IS NULL"}
                : new String[] {fs.get(0).getName() + "=?", arg(v)};
    }

    private static String[] args(String[] m) {
        return m.length > 1 ? new String[] {m[1]} : null;
    }

    public static void insert(Object row) throws IllegalAccessException {
        long id = db(row.getClass()).insert(row.getClass().getSimpleName(), "_id", values(row));
        if (id != -1) {
            sRowIds.put(row, id);
        }
    }

    /** Updates the matching rows, or inserts the row when none matches. */
    public static void update(Object row) throws IllegalAccessException {
        String[] m = match(row);
        if (m == null || db(row.getClass()).update(row.getClass().getSimpleName(), values(row), m[0], args(m)) == 0) {
            insert(row);
        }
    }

    public static void delete(Object row) throws IllegalAccessException {
        String[] m = match(row);
        if (m != null) {
            db(row.getClass()).delete(row.getClass().getSimpleName(), m[0], args(m));
        }
    }

    public static void deleteAll(Class<?> cls) {
        db(cls).delete(cls.getSimpleName(), null, null);
    }

    public static synchronized void inTx(Class<?> cls, List<?> rows, boolean insert) throws IllegalAccessException {
        SQLiteDatabase d = db(cls);
        d.beginTransaction();
        try {
            for (Object row : rows) {
                if (insert) {
                    insert(row);
                } else {
                    delete(row);
                }
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /** Rows of cls that match where (values bound from args), in orderBy order, at most limit (0 = all). */
    public static <T> ArrayList<T> query(Class<T> cls, String where, String[] args, String orderBy, int limit)
            throws ReflectiveOperationException {
        ArrayList<T> rows = new ArrayList<T>();
        Cursor c = db(cls).query(cls.getSimpleName(), null, where, args, null, null, orderBy,
                limit > 0 ? String.valueOf(limit) : null);
        try {
            while (c.moveToNext()) {
                T row = cls.newInstance();
                for (Field f : fields(cls)) {
                    int i = c.getColumnIndex(f.getName());
                    Class<?> t = f.getType();
                    if (c.isNull(i)) {
                        if (!t.isPrimitive()) {
                            f.set(row, null);
                        }
                    } else if (t == String.class) {
                        f.set(row, c.getString(i));
                    } else if (t == int.class || t == Integer.class) {
                        f.set(row, c.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        f.set(row, c.getLong(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(row, c.getInt(i) != 0);
                    } else if (t == short.class || t == Short.class) {
                        f.set(row, c.getShort(i));
                    } else if (t == byte.class || t == Byte.class) {
                        f.set(row, (byte) c.getInt(i));
                    } else if (t == float.class || t == Float.class) {
                        f.set(row, c.getFloat(i));
                    } else if (t == double.class || t == Double.class) {
                        f.set(row, c.getDouble(i));
                    } else if (t == byte[].class) {
                        f.set(row, c.getBlob(i));
                    }
                }
                sRowIds.put(row, c.getLong(c.getColumnIndex("_id")));
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }
}
