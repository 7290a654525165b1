/*
 * Queries one trade id at the gateway and returns either a parsed QueryResponse or an error
 * message string, so callers test the result's type.
 */
package com.brivovia.payment.sdk.request;

import com.brivovia.payment.lib.config.AppConstants;
import com.brivovia.payment.sdk.entity.QueryResponse;

public class QueryResponseParser {

    /** Asks the gateway for the order: a QueryResponse, or the text of what went wrong. */
    public static Object parse(String orderId) {
        String body = GatewayRequest.post("/query", "app_id", AppConstants.APP_ID, "trade_id", orderId);
        if (body == null) {
            return "No Response From Server";
        }
        try {
            return new QueryResponse(body);
        } catch (Exception e) {
            // The raw reply is appended so the message shows what failed to parse.
            return "Invalid Response:" + body;
        }
    }
}
