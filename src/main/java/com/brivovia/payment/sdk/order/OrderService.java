/*
 * Places an order with the gateway and records a successful one in HistoryStore, marked complete
 * at once so the history query picks it up. The form goes out through GatewayRequest and the reply
 * is parsed as WapOrderResponse.
 */
package com.brivovia.payment.sdk.order;

import com.brivovia.payment.lib.config.AppConstants;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.entity.PaymentType;
import com.brivovia.payment.sdk.entity.ProductType;
import com.brivovia.payment.sdk.entity.WapOrderResponse;
import com.brivovia.payment.sdk.order.store.HistoryStore;
import com.brivovia.payment.sdk.request.GatewayRequest;

public class OrderService {

    /**
     * Places the order at the gateway. A placed order is kept in HistoryStore. Null when there was
     * no readable reply.
     */
    public static WapOrderResponse placeWapOrder(PaymentType payType, String prdName, String prdId, ProductType prdType,
                                                 String amount, String rate, String cpOrderId, String notifyUrl,
                                                 String backUrl, String currencyId, String attachInfo) {
        // Fields go out as name/value pairs; a null value is sent as an empty string.
        String body = GatewayRequest.post("/order", "app_id", AppConstants.APP_ID, "imei", AppConstants.IMEI,
                "country_code", IShareVarsOperater.getCountryCode(), "pay_type", payType.name(), "prd_name", prdName,
                "prd_id", prdId, "prd_type", prdType.getValue(), "amount", amount, "rate", rate,
                "cp_order_id", cpOrderId, "notify_url", notifyUrl, "back_url", backUrl, "currency_id", currencyId,
                "attach_info", attachInfo);
        // A null body from an unreachable gateway, or text that is not JSON, throws while parsing
        // and lands in the catch.
        try {
            WapOrderResponse response = new WapOrderResponse(body);
            // Only an "ok" status, in any case, stores the order; other replies are returned
            // unrecorded.
            if ("ok".equalsIgnoreCase(response.getStatus())) {
                WapOrderResponse.OrderData data = response.getRsp_data();
                HistoryStore.addOrder(IShareVarsOperater.getGlobalContext(), data.getTrade_id(), data.getOrder_time(),
                        data.getExt_info());
                // addOrder ignores a trade id already stored, so a repeat keeps its first row, and
                // completing it again changes nothing.
                HistoryStore.completeOrder(IShareVarsOperater.getGlobalContext(), data.getTrade_id());
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
