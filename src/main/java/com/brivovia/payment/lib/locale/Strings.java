/*
 * The SDK's texts live in one static map, filled once when the class loads. get never returns null
 * for a non-null key; it falls back to the key itself, which PayHelper.getErrorMessage uses to
 * tell known codes from unknown ones.
 */
package com.brivovia.payment.lib.locale;

import java.util.HashMap;

/**
 * The SDK's English texts by key. An unknown key is shown as it is.
 */
public class Strings {
    /**
     * Written only in the static block below and only read afterwards.
     */
    private static final HashMap<String, String> TEXTS = new HashMap<String, String>();

    static {
        // Keys are matched exactly, case and spelling included, so callers must use these
        // spellings as they stand.
        TEXTS.put("payMainPageTitle", "Payment");
        TEXTS.put("productListPageTitleTxt", "Choose an item");
        TEXTS.put("templeRun", "Game");
        TEXTS.put("chooseItemTxt", "Please choose what to buy");
        TEXTS.put("payProgressPageTitle", "Payment in progress");
        TEXTS.put("progressText", "Processing...");
        // Shown while an order waits for confirmation; it tells the player the result still
        // reaches the game after they leave.
        TEXTS.put("progressContentTips", "Your order is being confirmed. This may take a few minutes; you can go back to the game and the result will reach it.");
        TEXTS.put("enquiryBtnTxt", "Check order");
        TEXTS.put("orderQueryingToast", "Checking your order...");
        TEXTS.put("backToGameBtnTxt", "Back to game");
        TEXTS.put("paySuccess", "Payment successful");
        // paid1, paid2 and paid3 are fragments with their spaces and full stop built in, meant to
        // be joined around other text.
        TEXTS.put("paid1", "You paid for ");
        TEXTS.put("paid2", " with");
        TEXTS.put("paid3", ".");
        TEXTS.put("payFail", "Payment failed");
        TEXTS.put("failTitle", "Your payment was not completed.");
        TEXTS.put("failTips1", "Possible reasons:");
        TEXTS.put("failTips2", "1. The payment was cancelled or declined.");
        // failTips2 and failTips21 are both numbered "1.", so only one of them fits a list above
        // failTips3's "2.".
        TEXTS.put("failTips21", "1. The Google payment was cancelled or declined.");
        TEXTS.put("failTips3", "2. The network was unavailable.");
        TEXTS.put("failTips4", "No money was taken. Please try again later.");
        TEXTS.put("sendSMSTitle", "Pay by SMS");
        TEXTS.put("smsReSendTips", "An SMS will be sent to pay for this item. Standard SMS charges apply.");
        TEXTS.put("sendForMeBtnTxt", "Send for me");
        TEXTS.put("hadSentbtnTxt", "I have sent it");
        TEXTS.put("smsSendFailTips", "The SMS could not be sent. Please try again.");
        TEXTS.put("progressDialogTxt", "Please wait");
        TEXTS.put("orderCreatintgTips", "Creating your order...");
        // Also the fallback text that PayHelper.getErrorMessage uses for any code with no entry of
        // its own.
        TEXTS.put("orderCreatintgFailTips", "The order could not be created. Please check your network and try again.");
        TEXTS.put("tips", "Tips");
        // OkBtnTxt and selectCountryDialogOkTxt hold the same text under separate keys.
        TEXTS.put("OkBtnTxt", "OK");
        TEXTS.put("buyBtnTxt", "Buy");
        TEXTS.put("chooseAmountTitle", "Choose an amount");
        TEXTS.put("amountInputTitleTxt", "Or enter an amount");
        TEXTS.put("orderInputHint", "Amount");
        TEXTS.put("amountSelectTips", "Please choose or enter an amount.");
        // Ends in a space because getErrorMessage appends the bracketed range straight after it.
        TEXTS.put("moneyInvalidTips", "The amount must be within the range ");
        TEXTS.put("bankCardPayTitleTxt", "Bank card");
        TEXTS.put("googleWalletTitleTxt", "Wallet");
        TEXTS.put("menuBrivoViaTestPayTxt", "Test payment");
        TEXTS.put("menuSMSPayTxt", "SMS");
        TEXTS.put("selectCountryDialogTitle", "Choose your country");
        TEXTS.put("selectCountryDialogTips", "Products and prices depend on your country.");
        TEXTS.put("selectCountryDialogOkTxt", "OK");
    }

    /**
     * A null key gives null, since HashMap looks up null without error and the key itself is
     * returned.
     */
    public static String get(String key) {
        String text = TEXTS.get(key);
        return text == null ? key : text;
    }
}
