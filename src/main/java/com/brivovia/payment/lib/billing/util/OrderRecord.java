/*
 * Immutable record of one purchase: order id, status code and finish time, all fixed in the
 * constructor. The finish time is kept as the given text and never parsed.
 */
package com.brivovia.payment.lib.billing.util;

/**
 * A purchase as the billing service records it: its order id, status (0 is paid) and finish time.
 */
public class OrderRecord {
    private final String orderId;
    private final int statusCode;
    private final String finishTime;

    public OrderRecord(String orderId, int statusCode, String finishTime) {
        this.orderId = orderId;
        this.statusCode = statusCode;
        this.finishTime = finishTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getFinishTime() {
        return finishTime;
    }
}
