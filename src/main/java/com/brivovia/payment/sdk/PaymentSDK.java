/*
 * The game's entry point. init stores the app id and device id and starts SDKService. Then it
 * either opens SDKActivity to choose a country or, when the "Init" preferences hold one, runs
 * SDKInitializer on the task pool and reports to the listener. pay only stores its listener and
 * opens SDKActivity with the game's parameters. init must run first, since it sets the values
 * SDKInitializer sends.
 */
package com.brivovia.payment.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.lib.config.AppConstants;
import com.brivovia.payment.lib.locale.Countries;
import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.util.TaskExecutor;
import com.brivovia.payment.ui.SDKActivity;

/**
 * What the game calls.
 */
public class PaymentSDK {

    /**
     * Starts the SDK for the game's app id. With a country chosen before, init runs in the
     * background; else the country dialog is shown first. The listener gets type 100 on success.
     */
    public static void init(Context context, String appId, final SDKCallbackListener listener) {
        AppConstants.APP_ID = appId;
        // ANDROID_ID is stored as IMEI and sent to the gateway with each init.
        AppConstants.IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        IShareVarsOperater.setGlobalContext(context.getApplicationContext());
        UCCallbackListenersSets.setInitListener(listener);
        // The service starts before the country check, so its order jobs run even when init stops
        // to show the dialog.
        context.startService(new Intent(context, SDKService.class));

        SharedPreferences shareValues = context.getSharedPreferences("Init", Context.MODE_PRIVATE);
        // On a first run no country is stored, so SDKActivity opens with SELECT_COUNTRY set and
        // init returns without calling the listener.
        if (!shareValues.getBoolean("hadSetCountryCode", false)) {
            Intent intent = new Intent(context, SDKActivity.class);
            intent.putExtra(SDKActivity.SELECT_COUNTRY, true);
            start(context, intent);
            return;
        }
        IShareVarsOperater.setCountrySelected();
        // The stored value is a country name, mapped back to its ISO code; a name that matches no
        // country gives null.
        IShareVarsOperater.setCountryCode(Countries.codeOf(shareValues.getString("countryCode", "")));
        TaskExecutor.execute(new Runnable() {
            public void run() {
                try {
                    SDKInitializer.init();
                    IShareVarsOperater.setInitValue(true);
                    Response response = new Response();
                    response.setType(100);
                    // Runs on a pool thread, not the main thread, with status 1 and a Response
                    // whose type is 100.
                    listener.onSuccessful(1, response);
                } catch (SDKError error) {
                    // On failure initValue goes back to false, and the SDKError, e.g. code 4100
                    // from SDKInitializer, is passed to the listener.
                    IShareVarsOperater.setInitValue(false);
                    Logger.logError("PaymentSDK", error.getMessage());
                    listener.onErrorResponse(error);
                }
            }
        });
    }

    /**
     * Opens the product list. The Bundle carries app_name, cp_order_id, notify_url, back_url and
     * attach_info; the listener gets the order's result.
     */
    public static void pay(Activity activity, Bundle params, SDKCallbackListener listener) {
        // Replaces any earlier pay listener; the Bundle's entries are copied into the Intent as
        // extras.
        UCCallbackListenersSets.setPayListener(listener);
        Intent intent = new Intent(activity, SDKActivity.class);
        intent.putExtras(params);
        start(activity, intent);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; an Activity opens it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
