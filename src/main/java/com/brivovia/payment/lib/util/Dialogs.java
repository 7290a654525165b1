/*
 * Creates a ProgressDialog with the given title and message but does not show it; the caller must
 * call show() and later dismiss().
 */
package com.brivovia.payment.lib.util;

import android.app.ProgressDialog;
import android.content.Context;

public class Dialogs {
    public static ProgressDialog createProgressDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        return dialog;
    }
}
