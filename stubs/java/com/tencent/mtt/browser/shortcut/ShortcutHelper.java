package com.tencent.mtt.browser.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.MainActivity;

/** Stand-in for the host's home-screen shortcut helper: asks Android's launcher to pin a shortcut that opens url in the main activity. */
public class ShortcutHelper {
    public static void addShortcut(String url, String title, Bitmap icon, int iconId, boolean a, boolean b) {
        Context ctx = AppContext.getAppContext();
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(ctx, MainActivity.class);
        ShortcutInfo.Builder info = new ShortcutInfo.Builder(ctx, "shortcut_" + iconId + "_" + url)
                .setShortLabel(title).setIntent(open);
        if (icon != null) {
            info.setIcon(Icon.createWithBitmap(icon));
        }
        try {
            ((ShortcutManager) ctx.getSystemService(Context.SHORTCUT_SERVICE)).requestPinShortcut(info.build(), null);
        } catch (Exception e) {
            LogUtils.t("ShortcutHelper", "addShortcut failed: " + e);
        }
    }
}
