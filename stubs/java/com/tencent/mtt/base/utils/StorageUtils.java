package com.tencent.mtt.base.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.tencent.mtt.AppContext;

import java.io.File;

/** Stand-in for the host's storage helper; the sd card is Android's external storage. */
public class StorageUtils {
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The sd card's root, or null when it is not mounted. */
    public static File getStorageDir() {
        return hasSdcard() ? Environment.getExternalStorageDirectory() : null;
    }

    /** The root of the storage volume that holds path: external storage or the data partition, else "". */
    public static String getStorageRoot(String path) {
        for (File root : new File[] {Environment.getExternalStorageDirectory(), Environment.getDataDirectory()}) {
            if (root != null && path != null && path.startsWith(root.getAbsolutePath())) {
                return root.getAbsolutePath();
            }
        }
        return "";
    }

    /** The volume's description from Android, or the root folder's name. */
    public static String getStorageName(String root) {
        Context ctx = AppContext.getAppContext();
        try {
            StorageVolume v = ((StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE))
                    .getStorageVolume(new File(root));
            if (v != null && v.getDescription(ctx) != null) {
                return v.getDescription(ctx);
            }
        } catch (Exception e) {
        }
        return new File(root).getName();
    }
}
