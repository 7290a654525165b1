/*
 * Posts the app id, device id and country code to the gateway's /init. It parses the JSON reply
 * into Products and two amount lists and stores them in SDKState. Every failure (no reply, a
 * status other than ok, or malformed JSON) becomes an SDKError with code 4100, so callers handle
 * one type. Call it only after PaymentSDK.init has set APP_ID, IMEI and the country code.
 */
package com.brivovia.payment.sdk;

import com.brivovia.payment.lib.config.AppConstants;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.request.GatewayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The SDK's init: this app's products and pay settings for the chosen country.
 */
public class SDKInitializer {
    public static final int INIT_FAIL = 4100;

    public static void init() throws SDKError {
        String body = GatewayRequest.post("/init", "app_id", AppConstants.APP_ID, "imei", AppConstants.IMEI,
                "country_code", IShareVarsOperater.getCountryCode());
        if (body == null) {
            throw new SDKError("Init Fail: No Response From Server", INIT_FAIL);
        }
        try {
            JSONObject json = new JSONObject(body);
            // The status check ignores case, so "OK" passes. A missing status fails with the
            // error_code text, which is empty if error_code is absent too.
            if (!"ok".equalsIgnoreCase(json.optString("status"))) {
                throw new SDKError("Init Fail: " + json.optString("error_code"), INIT_FAIL);
            }
            JSONObject data = json.getJSONObject("rsp_data");
            JSONArray items = data.getJSONArray("products");
            ArrayList<Product> products = new ArrayList<Product>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject p = items.getJSONObject(i);
                // prd_id, prd_name, price, currency_id, rate and prd_type are required; a missing
                // one throws JSONException, which becomes "Invalid Response". ext_info is optional
                // and becomes empty text.
                products.add(new Product(p.getString("prd_id"), p.getString("prd_name"), p.getString("price"),
                        p.getString("currency_id"), p.getString("rate"), p.getInt("prd_type"), p.optString("ext_info")));
            }
            // Missing amt_list or min_max arrays become empty lists. All three SDKState fields are
            // assigned only after the product loop, so a bad product leaves them all unchanged.
            SDKState.amtList = strings(data.optJSONArray("amt_list"));
            SDKState.minAndMaxValue = strings(data.optJSONArray("min_max"));
            SDKState.products = products;
        } catch (JSONException e) {
            throw new SDKError("Init Fail: Invalid Response", INIT_FAIL);
        }
    }

    private static ArrayList<String> strings(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<String>();
        // A null array yields an empty list. Elements are read as strings, so a number such as 10
        // becomes "10".
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
