package com.tencent.common.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/** Stand-in for the host's SQLite helper. */
public class DBUtils {
    /** Opens an existing database file for reading and writing; null when it is absent or unreadable. */
    public static SQLiteDatabase openDatabase(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        try {
            return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            LogUtils.t("DBUtils", "openDatabase " + path + " failed: " + e);
            return null;
        }
    }

    public static boolean existTable(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[] {table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
