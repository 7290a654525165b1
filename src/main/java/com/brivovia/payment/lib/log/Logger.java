/*
 * Thin static wrappers over android.util.Log. logError prepends an empty string, so a null message
 * is logged as "null" rather than passed as null. logEvent puts the event in brackets, e.g. "[pay]
 * done".
 */
package com.brivovia.payment.lib.log;

import android.util.Log;

public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void logEvent(String tag, String event) {
        Log.i(tag, "[" + event + "]");
    }

    public static void logEvent(String tag, String event, String desc) {
        Log.i(tag, "[" + event + "] " + desc);
    }
}
