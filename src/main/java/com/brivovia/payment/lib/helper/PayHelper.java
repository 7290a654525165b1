/*
 * Builds the SDK's plain dialogs and turns gateway error codes into text for the player. Both
 * dialog builders turn off cancelling, so the back key and outside taps leave them open and OK
 * fires the ICallBack. The country dialog hands back the checked name, which Countries.codeOf maps
 * back to an ISO code. getErrorMessage relies on Strings returning an unknown key unchanged.
 */
package com.brivovia.payment.lib.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovia.payment.lib.callback.ICallBack;
import com.brivovia.payment.lib.locale.Countries;
import com.brivovia.payment.lib.locale.Strings;
import com.brivovia.payment.sdk.Product;

import java.util.ArrayList;

public class PayHelper {
    /** The gateway's error code for an amount outside the product's range. */
    public static final String AMOUNT_OUT_OF_RANGE = "1002";

    /**
     * The returned dialog is not shown yet. OK calls the callback with no arguments.
     */
    public static Dialog createTipDialog(Context context, int screenWidth, String title, String msg,
                                         String okText, final ICallBack callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.call();
                    }
                })
                .create();
    }

    /**
     * The country list, in the game's orientation; OK hands the chosen name to the callback.
     */
    public static Dialog createCountrySelectDialog(Activity activity, int orientation, String title, String tips,
                                                   String okText, final ICallBack callback) {
        // The orientation is set on the activity before the dialog is built, so the list appears
        // in the orientation passed in.
        activity.setRequestedOrientation(orientation);
        // The same sorted array backs the adapter and the click handler, so a checked position
        // indexes the right name.
        final String[] names = Countries.names();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tipsView = new TextView(activity);
        tipsView.setText(tips);
        layout.addView(tipsView);
        final ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, names));
        // Preselects the first name, so OK with no other choice returns names[0] rather than
        // indexing with the list's "no item" position of -1.
        list.setItemChecked(0, true);
        layout.addView(list);
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The checked position is read when OK is clicked, so the player's last
                        // pick is the one used.
                        callback.call(names[list.getCheckedItemPosition()]);
                    }
                })
                .create();
    }

    /**
     * The text for a gateway error code, or for the string key given when there was no reply. An
     * amount outside the range names the range.
     */
    public static String getErrorMessage(String code, ArrayList<String> minAndMax, Product product) {
        // Example: code "1002" with min_max ["10","500"] and currency "VND" gives "The amount must
        // be within the range (10-500 VND)". With fewer than two bounds, the code falls through to
        // the normal lookup; in the range case the product must be non-null.
        if (AMOUNT_OUT_OF_RANGE.equals(code) && minAndMax != null && minAndMax.size() > 1) {
            return Strings.get("moneyInvalidTips") + "(" + minAndMax.get(0) + "-" + minAndMax.get(1) + " "
                    + product.getCurrencyId() + ")";
        }
        // An unknown code comes back from Strings unchanged, so "1005" becomes the order-creation
        // failure text followed by " (1005)". A code that is also a text key returns that key's
        // text.
        String text = Strings.get(code);
        return text.equals(code) ? Strings.get("orderCreatintgFailTips") + " (" + code + ")" : text;
    }
}
