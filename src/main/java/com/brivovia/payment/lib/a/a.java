package com.brivovia.payment.lib.a;

/**
 * Callback handed between pages, dialogs and the order jobs.
 */
public interface a {
    void call(Object... obj);
}
