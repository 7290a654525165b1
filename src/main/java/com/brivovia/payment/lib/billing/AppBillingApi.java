package com.brivovia.payment.lib.billing;

/**
 * Stand-in for the handle of the in-app billing API, which is not part of this SDK: a plain type,
 * since nothing here calls into it.
 */
public class AppBillingApi {
}
