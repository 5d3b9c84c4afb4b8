package com.tencent.mtt.browser.homepage.data;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;

/** Stand-in for the host's home-screen icons: a plain square placeholder per icon id. */
public class HomeIconManager {
    private static HomeIconManager sInstance;
    private final HashMap<Integer, Bitmap> mIcons = new HashMap<Integer, Bitmap>();

    public static synchronized HomeIconManager getInstance() {
        if (sInstance == null) {
            sInstance = new HomeIconManager();
        }
        return sInstance;
    }

    public synchronized Bitmap getIcon(int id) {
        Bitmap icon = mIcons.get(id);
        if (icon == null) {
            icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            icon.eraseColor(Color.rgb(0x4c, 0x8b, 0xf5));
            mIcons.put(id, icon);
        }
        return icon;
    }
}
