package com.brivovia.payment.lib.s;

import android.app.PendingIntent;
import android.telephony.SmsManager;

/**
 * Sends the pay SMS through the platform.
 */
public class t {
    public static void a(String port, String cmd, PendingIntent sentPI, PendingIntent deliverPI) {
        SmsManager.getDefault().sendTextMessage(port, null, cmd, sentPI, deliverPI);
    }
}
