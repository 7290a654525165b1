/*
 * Queries an order through QueryResponseParser and sends the result to either the success or the
 * failure callback.
 */
package com.brivovia.payment.sdk.operator;

import android.content.Context;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.sdk.entity.QueryResponse;
import com.brivovia.payment.sdk.order.store.HistoryStore;
import com.brivovia.payment.sdk.request.QueryResponseParser;

public class QueryOrderOperator {
  private static final String STATUS_PENDING = "99";
  private static final String STATUS_FAILURE = "01";
  private static final String STATUS_SUCCESS = "00";

  /**
   * @param context
   * @param orderId
   * @param sdkParam
   * @param onSuccess
   *          查询成功之回调
   * @param onFailure
   *          查询失败之回调
   */
  public static void queryOrder(Context context, String orderId, String sdkParam,
      ABSCallBack onSuccess, ABSCallBack onFailure) {
    // parse returns a QueryResponse or some other object, and any other object goes to onFailure
    // unchanged.
    Object object = QueryResponseParser.parse(orderId);
    if (object instanceof QueryResponse) {
      QueryResponse resp = (QueryResponse) object;
      // Accepted only when the status is "ok" and the order status is pending, failed or
      // successful; any other code sends the response to onFailure.
      if (resp != null && "ok".equalsIgnoreCase(resp.getStatus())
          && (STATUS_FAILURE.equalsIgnoreCase(resp.getRsp_data().getOrder_status())// 支付失败
          || STATUS_PENDING.equalsIgnoreCase(resp.getRsp_data().getOrder_status())
          || STATUS_SUCCESS.equalsIgnoreCase(resp.getRsp_data().getOrder_status())// 支付成功
          )) {
        // The raw server JSON is saved before ext_info is replaced with sdkParam, so the stored
        // copy keeps the server value while onSuccess sees sdkParam.
        HistoryStore.saveOrderJson(context, orderId, resp.getOriginalJsonStr());
        resp.getRsp_data().setExt_info(sdkParam);
        onSuccess.call(resp);
      }
      else {
        onFailure.call(resp);
      }
    }
    else {
      onFailure.call(object);
    }
  }
}
