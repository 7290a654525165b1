/*
 * Sends one text message to the port number through the default SmsManager, with no service centre
 * given. The two PendingIntents receive the sent and delivered reports.
 */
package com.brivovia.payment.lib.util;

import android.app.PendingIntent;
import android.telephony.SmsManager;

/**
 * Sends the pay SMS through the platform.
 */
public class SmsSender {
    public static void send(String port, String cmd, PendingIntent sentPI, PendingIntent deliverPI) {
        SmsManager.getDefault().sendTextMessage(port, null, cmd, sentPI, deliverPI);
    }
}
