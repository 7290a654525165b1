package com.brivovia.payment.lib.q;

/**
 * Handle of the in-app billing API, as the host hands it in.
 */
public class a_2 {
}
