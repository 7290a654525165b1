/*
 * Parses the gateway's reply to placing an order: the top-level status and error code, and an
 * optional body whose getters read each field from the wrapped JSON on call. OrderService checks
 * the status and stores the body's trade id, time and ext_info.
 */
package com.brivovia.payment.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway's answer to placing an order.
 */
public class WapOrderResponse {
    private final String status;
    private final String errorCode;
    private final OrderData rsp_data;

    public WapOrderResponse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        this.status = obj.optString("status");
        // error_code reads as "" when absent.
        this.errorCode = obj.optString("error_code");
        JSONObject data = obj.optJSONObject("rsp_data");
        // Null when rsp_data is missing or not an object.
        this.rsp_data = data == null ? null : new OrderData(data);
    }

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public OrderData getRsp_data() {
        return rsp_data;
    }

    /**
     * Every getter returns "" for an absent field, never null.
     */
    public static class OrderData {
        private final JSONObject data;

        OrderData(JSONObject data) {
            this.data = data;
        }

        public String getTrade_id() {
            return data.optString("trade_id");
        }

        public String getOrder_time() {
            return data.optString("order_time");
        }

        public String getPay_url() {
            return data.optString("pay_url");
        }

        public String getExt_info() {
            return data.optString("ext_info");
        }

        public String getSms_port() {
            return data.optString("sms_port");
        }

        public String getSms_cmd() {
            return data.optString("sms_cmd");
        }
    }
}
