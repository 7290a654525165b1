/*
 * Routes an order's result page to the process page registered in SDKState.waitingPage, or logs
 * that no page was waiting.
 */
package com.brivovia.payment.sdk.notify;

import android.content.Context;

import com.brivovia.payment.lib.callback.ICallBack;
import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.sdk.SDKState;

public class NotifyReporter {

    /** Hands the result page to the process page waiting for this order. */
    public static void report(Context context, int pageId, String prdName, String tradeId) {
        ICallBack waiting = SDKState.waitingPage;
        if (waiting != null) {
            // The page receives the result page id and the trade id, in that order.
            waiting.call(pageId, tradeId);
        } else {
            Logger.logEvent("NotifyReporter", "Show Result", "oid=" + tradeId + "&page=" + pageId + "&prd=" + prdName
                    + "&desc=No Page Waiting");
        }
    }
}
