/*
 * Shows a country-selection dialog and, once the user confirms, saves the choice and re-runs SDK
 * initialisation off the UI thread. The confirm callback does four things in order: it writes the
 * choice to private preferences, updates the shared country state, dismisses the dialog and
 * schedules SDKInitializer.init on TaskExecutor. It then drops the dialog and finishes the
 * Activity without waiting for the background task. The result of init reaches the registered init
 * listener, if one exists, and the shared init flag.
 */
package com.brivovia.payment.ui.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.brivovia.payment.lib.locale.Strings;
import com.brivovia.payment.lib.helper.PayHelper;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.locale.Countries;
import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.util.TaskExecutor;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.sdk.SDKInitializer;

public class PageCountrySelectingDialog {
    private static final String TAG = "PageCountrySelectingDialog";
    private Dialog selectCountryDialog = null;

    /**
     * Each call builds a new instance, so the cached dialog belongs to that instance only.
     */
    public static PageCountrySelectingDialog getInstance() {
        return new PageCountrySelectingDialog();
    }

    /**
     * The dialog is built lazily and reused on later calls until a choice is made; show is skipped
     * while it is already visible, so repeated calls do not stack it.
     */
    public void showSelectCountryPage(final Activity activity, int orientation) {
        if (this.selectCountryDialog == null) {
            this.selectCountryDialog = PayHelper.createCountrySelectDialog(activity, orientation, Strings.get("selectCountryDialogTitle"), Strings.get("selectCountryDialogTips"), Strings.get("selectCountryDialogOkTxt"), new ABSCallBack() {
                // object[0] is the chosen entry. It is stored as text through String.valueOf and
                // turned into a code with Countries.codeOf for the shared state.
                public void call(Object... object) {
                    // The choice is persisted in the "Init" preferences (private) so it
                    // survives restarts. commit() writes synchronously on this thread.
                    SharedPreferences shareValues = activity.getSharedPreferences("Init", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = shareValues.edit();
                    editor.putBoolean("hadSetCountryCode", true);
                    editor.putString("countryCode", String.valueOf(object[0]));
                    editor.commit();
                    // The shared country state is updated here, before the background task is
                    // scheduled, so init runs after the chosen code is already set.
                    IShareVarsOperater.setCountrySelected();
                    IShareVarsOperater.setCountryCode(Countries.codeOf(String.valueOf(object[0])));
                    PageCountrySelectingDialog.this.selectCountryDialog.dismiss();
                    // initialise the SDK again in the background with the chosen country
                    TaskExecutor.execute(new Runnable() {
                        public void run() {
                            Logger.logEvent("PageCountrySelectingDialog", "Init SDK");
                            // The listener is read once on the worker thread; a null listener just
                            // skips the notifications.
                            SDKCallbackListener initListener = UCCallbackListenersSets.getInitListener();

                            try {
                                SDKInitializer.init();
                                if(initListener != null) {
                                    Response response = new Response();
                                    response.setType(100);
                                    // On success the listener gets code 1 and a Response of type
                                    // 100. The init flag is set to true whether or not a listener
                                    // exists.
                                    initListener.onSuccessful(1, response);
                                    Logger.i("PageCountrySelectingDialog", "Init Success");
                                }

                                IShareVarsOperater.setInitValue(true);
                            } catch (SDKError error) {
                                // On SDKError the init flag becomes false, the message is logged
                                // and the error is forwarded to the listener when there is one.
                                IShareVarsOperater.setInitValue(false);
                                Logger.logError("PageCountrySelectingDialog", error.getMessage());
                                if(initListener != null) {
                                    initListener.onErrorResponse(error);
                                }
                            }

                        }
                    });
                    // Clearing the field lets a later call on this instance build a new dialog;
                    // the Activity finishes while init may still be running.
                    PageCountrySelectingDialog.this.selectCountryDialog = null;
                    activity.finish();
                }
            });
        }

        if (!this.selectCountryDialog.isShowing()) {
            this.selectCountryDialog.show();
        }

    }
}
