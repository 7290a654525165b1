/*
 * Immutable holder of a single result code, fixed at construction and only read back.
 */
package com.brivovia.payment.lib.billing.util;

/**
 * The billing service's answer to a purchase: 0 is success.
 */
public class PayResult {
    private final int code;

    public PayResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
