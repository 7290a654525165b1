/*
 * One history_order row as HistoryStore.load reads it: order id, ext_info and notify result.
 */
package com.brivovia.payment.sdk.order.store;

public class HistoryRecord {
    public String orderId;
    public String extInfo;
    /** The game's answer as stored by saveNotifyResult, or null. */
    public String notifyStatus;
}
