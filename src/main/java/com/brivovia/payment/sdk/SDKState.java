/*
 * Process-wide static state shared by the SDK's pages and services: the catalog init returned, the
 * page waiting on an order, and the id of the page on screen, plus the failure notice sent to the
 * game. Nothing here is synchronized, so readers see whatever was last assigned.
 */
package com.brivovia.payment.sdk;

import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.lib.callback.ICallBack;
import com.brivovia.payment.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * What init brought and which page is where.
 */
public class SDKState {
    /** The products init gave for this app and country. */
    public static List<Product> products;
    /** The amounts offered for a type-2 product, and its [min, max], from init. */
    public static ArrayList<String> amtList = new ArrayList<String>();
    public static ArrayList<String> minAndMaxValue = new ArrayList<String>();
    /** The process page waiting for its order's result, or null. */
    public static ICallBack waitingPage;
    /** Id of the page on screen. */
    public static int currentPageId;

    /** Tells the game that the order failed. */
    public static void notifyPayFail(String tradeId) {
        // The pay listener wins when set; otherwise the failure goes to the init listener, and
        // with neither it is only logged.
        SDKCallbackListener listener = UCCallbackListenersSets.getPayListener() != null
                ? UCCallbackListenersSets.getPayListener() : UCCallbackListenersSets.getInitListener();
        Logger.logEvent("SDKState", "Notify CP", "oid=" + tradeId + "&rs=Fail&desc=Pay Unsuccess");
        if (listener != null) {
            listener.onErrorResponse(new SDKError("Pay Unsuccess", 4104));
        }
    }
}
