/*
 * Static slots for the game's listeners. PaymentSDK.init writes the init listener, and each
 * PaymentSDK.pay call replaces the pay listener, so only the latest is kept. Each getter returns
 * null until its matching call has been made.
 */
package com.brivovia.payment.commons;

import com.brivovia.payment.sdk.SDKCallbackListener;

/**
 * The game's listeners: the one given at init and the one given with the last pay call.
 */
public class UCCallbackListenersSets {
    private static SDKCallbackListener initListener;
    private static SDKCallbackListener payListener;

    public static SDKCallbackListener getInitListener() {
        return initListener;
    }

    public static void setInitListener(SDKCallbackListener listener) {
        initListener = listener;
    }

    public static SDKCallbackListener getPayListener() {
        return payListener;
    }

    public static void setPayListener(SDKCallbackListener listener) {
        payListener = listener;
    }
}
