/*
 * Shared list of live order query handlers; Vector synchronizes each add or remove.
 */
package com.brivovia.payment.sdk.order;

import android.os.Handler;

import java.util.Vector;

/**
 * The order query handlers that are running.
 */
public class HandlerRegistry {
    public static Vector<Handler> handlers = new Vector<Handler>();
}
