/*
 * Two separate helpers. restore trims surrounding whitespace, and a null argument throws.
 * isMobileAvailable reports whether the mobile-data network is connected, counting a missing
 * service or network as not connected.
 */
package com.brivovia.payment.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DataUtils {
    /** The JSON text a decoded legacy value carries, without surrounding blanks. */
    public static String restore(String decoded) {
        return decoded.trim();
    }

    public static boolean isMobileAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }
}
