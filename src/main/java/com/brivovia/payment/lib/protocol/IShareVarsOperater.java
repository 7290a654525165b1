/*
 * Static state shared across the SDK. PaymentSDK.init sets the application context, the country
 * code and the init result. SDKService sets the context if it is still missing and flips
 * serviceDestroy while it runs.
 */
package com.brivovia.payment.lib.protocol;

import android.content.Context;

import com.brivovia.payment.lib.billing.AppBillingApi;

/**
 * State shared by the pages, the service and the order jobs.
 */
public class IShareVarsOperater {
    private static Context globalContext;
    private static String countryCode;
    /**
     * Only ever set to true; nothing here resets it.
     */
    private static boolean countrySelected = false;
    private static boolean initValue = false;
    /**
     * Starts true, before any service exists. SDKService sets it false in onCreate and true again
     * in onDestroy.
     */
    private static boolean serviceDestroy = true;
    private static AppBillingApi appBillingApi;

    public static Context getGlobalContext() {
        return globalContext;
    }

    public static void setGlobalContext(Context context) {
        globalContext = context;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static void setCountryCode(String code) {
        countryCode = code;
    }

    public static void setCountrySelected() {
        countrySelected = true;
    }

    public static void setInitValue(boolean value) {
        initValue = value;
    }

    public static boolean isServiceDestroy() {
        return serviceDestroy;
    }

    public static void setServiceDestroy(boolean destroyed) {
        serviceDestroy = destroyed;
    }

    public static AppBillingApi getAppBillingApi() {
        return appBillingApi;
    }
}
