/*
 * The SDK's example: plays a game that embeds the SDK, in Robolectric as the Android host, against
 * the payment gateway at -Dgateway.url (the stand-in in stubs/). It calls PaymentSDK.init and
 * PaymentSDK.pay and prints what the SDK's screen shows. Run it as README says.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovia.payment.lib.config.AppConstants;
import com.brivovia.payment.sdk.PaymentSDK;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.ui.SDKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Written by whichever init callback runs, which may be on an SDK pool thread, and read by the
     * wait loop on the test thread; volatile makes that write visible to the loop.
     */
    private volatile boolean initDone;

    @Test
    public void playTheGame() throws Exception {
        // Must be set before init, because init begins the gateway work at once.
        AppConstants.GATEWAY_URL = System.getProperty("gateway.url");
        // A bare activity driven through create, start and resume plays the game; the SDK starts
        // its screens from it.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        PaymentSDK.init(game, "demo-app", new SDKCallbackListener() {
            public void onSuccessful(int status, Response response) {
                System.out.println("game: init done (type " + response.getType() + ")");
                initDone = true;
            }

            public void onErrorResponse(SDKError error) {
                System.out.println("game: init failed: " + error.getMessage());
                initDone = true;
            }
        });
        // With nothing stored in the "Init" preferences, init only records an SDKActivity intent.
        // Robolectric records started activities without launching them, so the intent is taken
        // here and the activity is built by hand.
        SDKActivity sdk = Robolectric.buildActivity(SDKActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("SDK shows: " + shadowOf(dialog).getTitle());
        // Finds the first ListView in the dialog's view tree, which is the country list the player
        // picks from.
        ListView countries = find(dialog.getWindow().getDecorView());
        System.out.println("  ... " + countries.getCount() + " countries; the player picks Vietnam");
        // In single-choice mode, checking the matching row unchecks the preselected first row. If
        // no row matches, the first row stays checked and OK hands back that name.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("Vietnam".equals(countries.getItemAtPosition(i))) {
                countries.setItemChecked(i, true);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work, then sleeps 20 ms before checking again, so work posted to
        // the main thread and work on pool threads can both finish. If neither callback is ever
        // called, this loop never ends.
        while (!initDone) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        Bundle params = new Bundle();
        params.putString("app_name", "Demo Game");
        params.putString("cp_order_id", "order-1");
        PaymentSDK.pay(game, params, new SDKCallbackListener() {
            public void onSuccessful(int status, Response response) {
                System.out.println("game: paid " + response.getData());
                // Answers the pay result with "00", as Response asks the game to do inside
                // onSuccessful.
                response.setMessage("00");
            }

            public void onErrorResponse(SDKError error) {
                System.out.println("game: payment failed: " + error.getMessage());
            }
        });
        // pay also only records an intent, so a second SDKActivity is built from it in the same
        // way.
        sdk = Robolectric.buildActivity(SDKActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        System.out.println("SDK shows:");
        print(sdk.getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order; returns the first ListView met, or null when the tree has
     * none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Prints the text of each visible TextView in tree order, one per line, indented by two
     * spaces.
     */
    private static void print(View view) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Rows come from the adapter rather than from the list's current children, so every
            // item prints even if it was never laid out. The return skips the list's own children
            // so rows are not printed twice.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
            return;
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
