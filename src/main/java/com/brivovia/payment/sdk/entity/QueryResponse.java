/*
 * Parses the gateway's reply to an order query into a status and an optional body, keeping the raw
 * text for storage or logging. The body reads most fields straight from the wrapped JSON on each
 * call. Only ext_info is copied out at construction, so it alone can be replaced.
 * QueryResponseParser builds it from the /query reply.
 */
package com.brivovia.payment.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway's answer to an order query, with the text it came as.
 */
public class QueryResponse {
    private final String originalJsonStr;
    private final String status;
    private final ResponseBody rsp_data;

    /**
     * Throws JSONException when the text is not a JSON object; a missing status reads as an empty
     * string.
     */
    public QueryResponse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        this.originalJsonStr = json;
        this.status = obj.optString("status");
        JSONObject data = obj.optJSONObject("rsp_data");
        // Null when rsp_data is absent or not an object, so callers check it before reading
        // fields.
        this.rsp_data = data == null ? null : new ResponseBody(data);
    }

    public String getOriginalJsonStr() {
        return originalJsonStr;
    }

    public String getStatus() {
        return status;
    }

    public ResponseBody getRsp_data() {
        return rsp_data;
    }

    public static class ResponseBody {
        private final JSONObject data;
        private String ext_info;

        ResponseBody(JSONObject data) {
            this.data = data;
            // The null default keeps an absent ext_info null, unlike the other fields, which read
            // as "" when missing.
            this.ext_info = data.optString("ext_info", null);
        }

        public String getPrd_id() {
            return data.optString("prd_id");
        }

        public String getOrder_id() {
            return data.optString("order_id");
        }

        public String getTrade_id() {
            return data.optString("trade_id");
        }

        public String getCurrency_id() {
            return data.optString("currency_id");
        }

        public String getPay_type() {
            return data.optString("pay_type");
        }

        public String getOrder_amt() {
            return data.optString("order_amt");
        }

        public String getRate() {
            return data.optString("rate");
        }

        public String getOrder_status() {
            return data.optString("order_status");
        }

        public String getFinish_time() {
            return data.optString("finish_time");
        }

        public String getPrd_name() {
            return data.optString("prd_name");
        }

        public String getPrd_type() {
            return data.optString("prd_type");
        }

        public String getAttach_info() {
            // Null, not "", when absent.
            return data.optString("attach_info", null);
        }

        public String getExt_info() {
            return ext_info;
        }

        public void setExt_info(String ext_info) {
            this.ext_info = ext_info;
        }
    }
}
