/*
 * Static helpers for pages: scaling sizes to screen width, checking whether the SDK activity is in
 * front or backgrounded, and recording the time of the last pay SMS.
 */
package com.brivovia.payment.ui.page;

import android.content.Context;

import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.ui.SDKActivity;

public class PageUtil {

    /** Scales a size made for a 720-wide screen: 80 at 1080 gives 120. */
    public static int countIntByScreen(int value, int screenWidth) {
        // Multiplies before dividing so integer division truncates only once; 100 at 1000 gives
        // 138.
        return value * screenWidth / 720;
    }

    /** The SDK's activity, started and in front. */
    public static boolean isSDKActivity(Context context) {
        return context instanceof SDKActivity && ((SDKActivity) context).isInFront();
    }

    /** The SDK's activity, still there but not in front. */
    public static boolean isSDKActivityBackground(Context context) {
        // isFinishing excludes an activity already closing.
        return context instanceof SDKActivity && !((SDKActivity) context).isInFront()
                && !((SDKActivity) context).isFinishing();
    }

    /** Keeps the time of the last pay SMS in the "SMSLog" preferences, and logs it. */
    public static void writeSMSSendingLog(Context context) {
        long now = System.currentTimeMillis();
        // commit writes synchronously, so the time is stored before the log line.
        context.getSharedPreferences("SMSLog", Context.MODE_PRIVATE).edit().putLong("lastSendTime", now).commit();
        Logger.logEvent("PageUtil", "Send SMS", "time=" + now);
    }
}
