package com.tencent.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.mtt.AppContext;

/** Stand-in for the host's network state helper, read from Android's ConnectivityManager. */
public class Apn {
    private static NetworkInfo active() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    public static boolean isWifiMode() {
        NetworkInfo info = active();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
