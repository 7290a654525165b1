/*
 * Posts the game's answer for an order to the gateway's notify_status path and reports whether the
 * gateway accepted it.
 */
package com.brivovia.payment.sdk.server;

import com.brivovia.payment.lib.config.AppConstants;
import com.brivovia.payment.sdk.entity.NotifyStatus;
import com.brivovia.payment.sdk.request.GatewayRequest;

import org.json.JSONObject;

public class NotifyStatusUpdater {

    /** Tells the gateway what the game answered; true when it took it. */
    public static boolean updateStatus(String orderId, NotifyStatus status) {
        String body = GatewayRequest.post("/notify_status", "app_id", AppConstants.APP_ID, "trade_id", orderId,
                "notify_status", status.getName());
        try {
            // No reply, non-JSON text, or any status other than "ok" (in any case) all give false.
            return body != null && "ok".equalsIgnoreCase(new JSONObject(body).optString("status"));
        } catch (Exception e) {
            return false;
        }
    }
}
