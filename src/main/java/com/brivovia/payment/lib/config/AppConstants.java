/*
 * Static settings that PaymentSDK.init fills in and SDKInitializer sends to the gateway. The
 * gateway URL is empty when the system property is unset.
 */
package com.brivovia.payment.lib.config;

public class AppConstants {
    /** The game's id at the gateway, given to PaymentSDK.init. */
    public static String APP_ID = "";
    /** This device's id (ANDROID_ID), set at init. */
    public static String IMEI = "";
    /** Base URL of the payment gateway, e.g. -Dgateway.url=... */
    public static String GATEWAY_URL = System.getProperty("gateway.url", "");
}
