/*
 * One row from NotifyStore: tradeId is always set; the gw fields only by loadSyncRecords,
 * orderJson only by loadNotifyRecords.
 */
package com.brivovia.payment.sdk.order.store;

public class NotifyRecord {
    public String tradeId;
    public String gwOrderId;
    public String gwResult;
    /** The notify JSON for the game, holding respData. */
    public String orderJson;
}
