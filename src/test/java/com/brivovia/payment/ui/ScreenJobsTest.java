/*
 * Drives the SDK's payment screens end to end under Robolectric. Each test opens a plain game
 * activity, calls PaymentSDK.pay or PaymentSDK.init, builds the SDKActivity from the intent that
 * call started, and then clicks views found by their text. Page changes are followed through
 * SDKState.currentPageId. Orders placed on the way are checked against the inherited gateway
 * object, whose settle call gives the polling tests a result to find. SDKState, its product list
 * and QueryQueues are static and shared, so the tests rebuild or change them. openPay must run
 * before any helper that reads the sdk field.
 */
package com.brivovia.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovia.payment.GatewayTestBase;
import com.brivovia.payment.lib.locale.Strings;
import com.brivovia.payment.sdk.PaymentSDK;
import com.brivovia.payment.sdk.SDKService;
import com.brivovia.payment.sdk.SDKState;
import com.brivovia.payment.sdk.order.notify.QueryQueues;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest extends GatewayTestBase {
    /**
     * Set by openPayWithProducts and by the init test. Every view search reads it, so the helpers
     * fail with a null pointer until an activity has been built.
     */
    private SDKActivity sdk;
    /**
     * One listener is passed to every pay call, and the tests read its results and errors lists to
     * see what the SDK reported back to the game.
     */
    private final GameListener game = new GameListener("00");

    /** Plays the game: init's products, then PaymentSDK.pay, and the SDK's activity it opens. */
    private void openPay() throws Exception {
        // Refills SDKState.products before pay opens. Tests that need a changed list call
        // openPayWithProducts on its own instead, so their change is kept.
        com.brivovia.payment.sdk.SDKInitializer.init();
        openPayWithProducts();
    }

    private void openPayWithProducts() {
        // A plain, set-up Activity plays the game's screen. Robolectric does not launch the
        // activity that pay starts; it only records the intent.
        Activity gameActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("app_name", "Demo Game");
        params.putString("cp_order_id", "cp-42");
        params.putString("back_url", "http://game.example/back");
        PaymentSDK.pay(gameActivity, params, game);
        // getNextStartedActivity also takes the intent off Robolectric's record, so each call sees
        // only the activity its own pay started. The SDKActivity is then created and set up from
        // it by hand.
        Intent intent = shadowOf(gameActivity).getNextStartedActivity();
        sdk = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
    }

    /**
     * Depth-first walk that collects the root and every descendant of the given type in layout
     * order. Callers take get(0) as the first such view on screen.
     */
    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Button and EditText extend TextView, so button labels and typed amounts show up in this list
     * as well.
     */
    private List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (TextView view : all(sdk.getWindow().getDecorView(), TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Matches the whole text of the first TextView that has it. An unmatched text fails with the
     * full list of texts on screen, which shows which page the SDK is on.
     */
    private void click(String text) throws Exception {
        for (TextView view : all(sdk.getWindow().getDecorView(), TextView.class)) {
            if (view.getText().toString().equals(text)) {
                view.performClick();
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts());
    }

    private void chooseProduct(int position) throws Exception {
        ListView list = all(sdk.getWindow().getDecorView(), ListView.class).get(0);
        // Passes no row view, only the position as both position and id. The wait then holds until
        // the page id becomes 10002.
        list.performItemClick(null, position, position);
        waitFor(() -> SDKState.currentPageId == 10002);
    }

    private String latestDialogMessage() {
        // Throws ClassCastException when the latest dialog is not an AlertDialog, which is why
        // callers that poll check the type first.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /** Goes from the product list through bank card to the pay page 10009 with a good amount. */
    private String toPayPage() throws Exception {
        openPay();
        // Row 1 of the list as init filled it leads to the pay types without SMS. 20000 is one of
        // the preset amount buttons and lies inside the 10000-500000 range the amount test shows,
        // so Buy places an order.
        chooseProduct(1);
        click("Bank card");
        click("20000");
        click("Buy");
        waitFor(() -> SDKState.currentPageId == 10009);
        // The returned URL ends in the trade id after its last slash, and callers cut it out that
        // way.
        return shadowOf(all(sdk.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
    }

    @Test
    public void productListShowsRowsByTypeAndOpensThePayMenu() throws Exception {
        com.brivovia.payment.sdk.SDKInitializer.init();
        // Reversed between init and pay, so the rows here are in the opposite order to the one the
        // other tests' chooseProduct calls rely on.
        Collections.reverse(SDKState.products);
        openPayWithProducts();
        ListView list = all(sdk.getWindow().getDecorView(), ListView.class).get(0);
        View itemRow = list.getAdapter().getView(0, null, list);
        View currencyRow = list.getAdapter().getView(1, null, list);
        assertEquals("20000 VND", ((TextView) itemRow.findViewById(10007002)).getText().toString());
        assertEquals("1 VND=10 Gold", ((TextView) currencyRow.findViewById(10007002)).getText().toString());
        assertEquals(View.GONE, currencyRow.findViewById(10007001).getVisibility());
        chooseProduct(0);
        assertTrue(texts().contains("100 Gems"));
        assertTrue(texts().contains("SMS"));
    }

    @Test
    public void payMenuOffersThreePayTypesForACurrencyProduct() throws Exception {
        // Each pass opens a fresh pay flow, and openPay replaces sdk. All three pay types must
        // lead to page 10006 and show the 50000 button.
        String[][] choices = {{"Bank card", "3"}, {"Wallet", "2"}, {"Test payment", "4"}};
        for (String[] choice : choices) {
            openPay();
            chooseProduct(1);
            assertFalse(texts().contains("SMS"));
            click(choice[0]);
            assertEquals(10006, SDKState.currentPageId);
            assertTrue(texts().contains(choice[0]));
            assertTrue(texts().contains("50000"));
            sdk.finish();
        }
    }

    @Test
    public void amountPageChecksTheAmountAndPlacesTheOrder() throws Exception {
        openPay();
        chooseProduct(1);
        click("Wallet");
        List<String> amounts = new ArrayList<String>();
        for (String text : texts()) {
            // Only texts made of digits are kept, so the preset amount buttons are listed in
            // layout order without labels.
            if (text.matches("\\d+")) {
                amounts.add(text);
            }
        }
        assertEquals(List.of("10000", "20000", "50000", "100000"), amounts);
        // Buy with no amount chosen or typed shows the amountSelectTips dialog instead of placing
        // an order.
        click("Buy");
        assertEquals(Strings.get("amountSelectTips"), latestDialogMessage());
        EditText input = all(sdk.getWindow().getDecorView(), EditText.class).get(0);
        click("50000");
        assertEquals("50000", input.getText().toString());
        // Typing 12.345 leaves 12.34, so the input keeps at most two decimals. After that, both
        // "." and 5 fail the range check, whose bounds the message shows as (10000-500000).
        input.setText("12.345");
        assertEquals("12.34", input.getText().toString());
        input.setText(".");
        click("Buy");
        assertEquals(Strings.get("moneyInvalidTips") + "(10000-500000)", latestDialogMessage());
        input.setText("5");
        click("Buy");
        assertEquals(Strings.get("moneyInvalidTips") + "(10000-500000)", latestDialogMessage());

        // 20000 is in range, so the pay page loads a URL under the gateway's /pay/ path with a
        // trade id that starts with T. The gateway must have stored the typed amount as order_amt.
        input.setText("20000");
        click("Buy");
        waitFor(() -> SDKState.currentPageId == 10009);
        String url = shadowOf(all(sdk.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://localhost:" + gateway.port() + "/pay/T"));
        assertEquals("20000", gateway.order(url.substring(url.lastIndexOf('/') + 1), "order_amt"));
    }

    @Test
    public void amountPageOpensForAFixedPriceProduct() throws Exception {
        openPay();
        Bundle data = new Bundle();
        // Sends message 10006 with a product and pay_type 3 straight to the activity's private
        // handler, reached through reflection. This opens the amount page without going through
        // the menu; a renamed field makes getDeclaredField throw and fails the test.
        data.putSerializable("productInfo", SDKState.products.get(0));
        data.putInt("pay_type", 3);
        Field handler = SDKActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Message msg = Message.obtain((Handler) handler.get(sdk), 10006);
        msg.setData(data);
        msg.sendToTarget();
        waitFor(() -> SDKState.currentPageId == 10006);
        assertTrue(texts().contains("20000 VND"));
        click("Buy");
        assertEquals(Strings.get("amountSelectTips"), latestDialogMessage());
    }

    @Test
    public void amountPageShowsTheGatewaysError() throws Exception {
        openPay();
        // The added product is appended as row 2. openPayWithProducts keeps it because it does not
        // call init again, and the order for it must end in a dialog whose message contains
        // (1004).
        SDKState.products.add(new com.brivovia.payment.sdk.Product("withdrawn", "Old Gold", "0", "VND", "10", 2, ""));
        sdk.finish();
        openPayWithProducts();
        chooseProduct(2);
        click("Wallet");
        click("10000");
        click("Buy");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && latestDialogMessage().contains("(1004)"));
    }

    @Test
    public void payPageLoadsThePayUrlAndLeavesToTheProcessPage() throws Exception {
        String url = toPayPage();
        String tradeId = url.substring(url.lastIndexOf('/') + 1);
        assertTrue(texts().contains("Wallet") || texts().contains("Bank card"));
        WebView web = all(sdk.getWindow().getDecorView(), WebView.class).get(0);
        // A URL that starts with the back_url given to pay must be taken over by the client, which
        // returns true. Doing so leads to page 10003 and puts the trade id into the first
        // paymentWallQueue map.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://game.example/back?x=1"));
        waitFor(() -> SDKState.currentPageId == 10003);
        assertTrue(QueryQueues.paymentWallQueue.get(0).containsKey(tradeId));
    }

    @Test
    public void processPageShowsTheResultWhenTheHeartbeatFindsIt() throws Exception {
        // The service is created before the flow only in the two heartbeat tests. The other tests
        // drive result pages directly.
        Robolectric.buildService(SDKService.class).create();
        String url = toPayPage();
        String tradeId = url.substring(url.lastIndexOf('/') + 1);
        // Back from the pay page leads to page 10003. There, Check order must show the querying
        // toast with exactly one queue present.
        sdk.onBackPressed();
        waitFor(() -> SDKState.currentPageId == 10003);
        click("Check order");
        assertEquals(Strings.get("orderQueryingToast"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, QueryQueues.paymentWallQueue.size());

        // Settling as 00 must end on page 10007, and the listener's first result must carry the
        // trade id and the cp_order_id passed to pay.
        gateway.settle(tradeId, "00");
        runClockUntil(() -> SDKState.currentPageId == 10007, 5);
        JSONObject order = new JSONObject(game.results.get(0).getData());
        assertEquals(tradeId, order.getString("TRADE_ID"));
        assertEquals("cp-42", order.getString("CP_ORDER_ID"));
        assertTrue(texts().contains(Strings.get("paySuccess")));
    }

    @Test
    public void processPageShowsTheFailurePageForAFailedOrder() throws Exception {
        Robolectric.buildService(SDKService.class).create();
        String url = toPayPage();
        sdk.onBackPressed();
        waitFor(() -> SDKState.currentPageId == 10003);
        // Settling as 01 must lead to page 10008 instead.
        gateway.settle(url.substring(url.lastIndexOf('/') + 1), "01");
        runClockUntil(() -> SDKState.currentPageId == 10008, 5);
        assertTrue(texts().contains(Strings.get("payFail")));
    }

    private void showResultPage(int pageId) throws Exception {
        String url = toPayPage();
        sdk.onBackPressed();
        waitFor(() -> SDKState.currentPageId == 10003);
        // Calls SDKState.waitingPage directly with the page id and trade id, so result pages are
        // reached without settling the order or running SDKService.
        SDKState.waitingPage.call(pageId, url.substring(url.lastIndexOf('/') + 1));
        waitFor(() -> SDKState.currentPageId == pageId);
    }

    @Test
    public void successPageCountsDownAndLeaves() throws Exception {
        showResultPage(10007);
        // The button first reads Back to game(3), and the activity must finish by itself within
        // runClockUntil's bound of 5. The second pass builds a new activity and checks that X
        // finishes it at once.
        assertTrue(texts().toString(), texts().contains("Back to game(3)"));
        runClockUntil(() -> sdk.isFinishing(), 5);

        showResultPage(10007);
        click("X");
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void failurePageBackToGameLeavesAndTellsTheGame() throws Exception {
        showResultPage(10008);
        click("Back to game");
        assertTrue(sdk.isFinishing());
        // Leaving the failure page this way must give the game's listener error code 4104 as its
        // first error.
        assertEquals(4104, game.errors.get(0).getCode());
    }

    private void toSmsPage() throws Exception {
        openPay();
        // Row 0 of the list as init filled it is the product whose pay menu offers SMS, which
        // leads to page 10005.
        chooseProduct(0);
        click("SMS");
        waitFor(() -> SDKState.currentPageId == 10005);
    }

    private void sendSms(int result) throws Exception {
        click("Send for me");
        // Waits until Robolectric's SmsManager shadow has recorded a text. It then fires that
        // text's sent PendingIntent with the given result code, as the system does after a send.
        waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(sdk, result, null);
        waitFor(() -> true);
    }

    @Test
    public void smsPageSendsTheGatewaysCommandAndOpensTheProcessPage() throws Exception {
        toSmsPage();
        sendSms(Activity.RESULT_OK);
        String port = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
        String cmd = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        // The trade id is the command after its four-character "PAY " prefix, and the gateway must
        // have stored the order's pay_type as SMS.
        assertEquals("8788", port);
        assertTrue(cmd, cmd.startsWith("PAY T"));
        assertEquals("SMS", gateway.order(cmd.substring(4), "pay_type"));
        waitFor(() -> SDKState.currentPageId == 10003);
        assertTrue(QueryQueues.paymentWallQueue.get(0).containsKey(cmd.substring(4)));
    }

    @Test
    public void smsPageShowsTheFailDialogOnAFailedSendAndLeavesOnHadSent() throws Exception {
        toSmsPage();
        sendSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals(10005, SDKState.currentPageId);
        assertEquals(Strings.get("smsSendFailTips"), latestDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        click("I have sent it");
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void initAsksForTheCountryOnceThenInitsWithIt() throws Exception {
        GameListener init = new GameListener(null);
        Activity gameActivity = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentSDK.init(gameActivity, "demo-app", init);
        Intent intent = shadowOf(gameActivity).getNextStartedActivity();
        sdk = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The country picker is a single-choice list inside the dialog. Thailand is checked by its
        // item text, and the positive button confirms it.
        ListView countries = all(dialog.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < countries.getCount(); i++) {
            if ("Thailand".equals(countries.getItemAtPosition(i))) {
                countries.setItemChecked(i, true);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> init.results.size() == 1);
        // Init must report type 100, load products for the picked country and save the choice
        // under countryCode in the Init preferences.
        assertEquals(100, init.results.get(0).getType());
        assertEquals("th-gems-100", SDKState.products.get(0).getId());
        assertEquals("Thailand", gameActivity.getSharedPreferences("Init", 0).getString("countryCode", null));
        assertTrue(sdk.isFinishing());

        // A second init on a new activity, with products cleared, must start no activity and still
        // reload the products, priced in THB, from the saved country.
        SDKState.products = null;
        Activity again = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentSDK.init(again, "demo-app", init);
        waitFor(() -> init.results.size() == 2);
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        assertNotNull(SDKState.products);
        assertEquals("THB", SDKState.products.get(0).getCurrencyId());
    }
}
