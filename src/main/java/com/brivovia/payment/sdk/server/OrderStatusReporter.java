/*
 * Posts a Google order's JSON and its outcome code to the gateway's report path; the reply's
 * status decides success.
 */
package com.brivovia.payment.sdk.server;

import com.brivovia.payment.lib.config.AppConstants;
import com.brivovia.payment.sdk.entity.NotifyStatus;
import com.brivovia.payment.sdk.request.GatewayRequest;

import org.json.JSONObject;

public class OrderStatusReporter {

    /** Reports a Google order and its outcome to the gateway; true when it took it. */
    public static boolean report(String orderId, JSONObject order, NotifyStatus status) {
        // order must not be null: toString runs outside the try, so a null would throw to the
        // caller.
        String body = GatewayRequest.post("/report", "app_id", AppConstants.APP_ID, "trade_id", orderId,
                "order_status", status.getName(), "order", order.toString());
        try {
            return body != null && "ok".equalsIgnoreCase(new JSONObject(body).optString("status"));
        } catch (Exception e) {
            return false;
        }
    }
}
