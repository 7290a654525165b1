/*
 * Single-method callback that takes any number of untyped arguments.
 */
package com.brivovia.payment.lib.callback;

/**
 * Callback handed between pages, dialogs and the order jobs.
 */
public interface ICallBack {
    void call(Object... obj);
}
