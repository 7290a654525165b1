/*
 * Records the outcome of a Google Wallet purchase locally as two separate tasks on TaskExecutor.
 * One task stores the trade id and a status code through NotifyStore.recordOrder. The other saves
 * a pending notification record whose respData uses the keys notifyCpFromGateway later reads. The
 * tasks are submitted one after the other, and nothing here orders their completion.
 */
package com.brivovia.payment.sdk.operator;

import android.content.Context;
import android.os.Bundle;

import com.brivovia.payment.lib.billing.util.OrderRecord;
import com.brivovia.payment.lib.billing.util.PayResult;
import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.util.TaskExecutor;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.order.store.NotifyStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSyncOrderOperator {
	private static final String TAG = "GoogleSyncOrderOperator";

	public static void syncOrder(final Context context, final Product product,
			final String orderId, final PayResult result,
			final OrderRecord orderRecord, final int googleCode,
			final Bundle sdkParam) {

		reportOrderStatus(context, orderId, result, orderRecord);
		saveNotifyOrder(context, product, orderId, result, orderRecord,
				googleCode, sdkParam);

	}

	private static void reportOrderStatus(final Context context,
			final String orderId, final PayResult result,
			final OrderRecord orderRecord) {
		TaskExecutor.execute(new Runnable() {
			public void run() {

				String paychannelTradeId = "";
				String ordStatus = "";
				if (orderRecord != null) {
					// Success needs both the gateway result code and the Google record status code
					// to be 0, and then "0" is stored; otherwise the gateway code is stored, so
					// gateway code 2 stores "2".
					int gatewayCode = result.getCode();
					int googleCode = orderRecord.getStatusCode();
					boolean isSuccess = (gatewayCode == 0 && googleCode == 0);

					if (isSuccess) {
						paychannelTradeId += orderRecord.getOrderId();
						ordStatus += isSuccess ? "0" : googleCode;
					} else {
						paychannelTradeId += orderRecord.getOrderId();
						ordStatus += result.getCode();
					}
				} else {
					// Without an order record the channel trade id stays "" and only the gateway
					// code is recorded.
					ordStatus += result.getCode();
				}
				
				NotifyStore.recordOrder(context, orderId, paychannelTradeId, ordStatus);
			}
		});
	}

	private static void saveNotifyOrder(final Context context,
			final Product product, final String orderId,
			final PayResult result, final OrderRecord orderRecord,
			final int googleCode, final Bundle sdkParam) {
		TaskExecutor.execute(new Runnable() {
			public void run() {
				Map<String, String> stringString = new HashMap<String, String>();

				JSONObject json = new JSONObject();
				try {
					json.put("orderId", orderId);
					// notifiFlag starts false for a record that hasn't been delivered to the game
					// yet.
					json.put("notifiFlag", false);

					JSONObject respData = new JSONObject();
					respData.put("PRO_ID", product.getId());
					respData.put("CP_ORDER_ID",
							sdkParam.getString("cp_order_id"));
					respData.put("TRADE_ID", orderId);
					respData.put("CURRENCY_ID", product.getCurrencyId());
					respData.put("PAY_TYPE", "201");
					respData.put("PAY_MONEY", product.getPrice());
					respData.put("COIN_RATE", product.getRate());

					// The null check on orderRecord comes before getStatusCode, so a missing
					// record counts as failure. ORDER_STATUS "00" or "01" matches the codes
					// CPNotifyUtil branches on, and a failed order gets an empty finish time.
					boolean isSuccess = (result.getCode() == 0
							&& orderRecord != null && orderRecord.getStatusCode() == 0);

					if (isSuccess) {
						respData.put("ORDER_STATUS", "00");
						respData.put("ORDER_FINISH_TIME",
								orderRecord.getFinishTime());
					} else {
						respData.put("ORDER_STATUS", "01");
						respData.put("ORDER_FINISH_TIME", "");
					}

					respData.put("PRO_NAME", product.getName());
					respData.put("PRO_TYPE", product.getType());
					respData.put("EXT_INFO", "");

					// Bundle.getString returns null for a missing key, and the fallback "" keeps
					// the ATTACH_INFO key present.
					if (sdkParam.getString("attach_info") != null) {
						respData.put("ATTACH_INFO",
								sdkParam.getString("attach_info"));
					} else {
						respData.put("ATTACH_INFO", "");
					}

					json.put("respData", respData);
					// The record is stored under the SDK order id, the same value placed in
					// TRADE_ID.
					NotifyStore.saveNotifyValue(context, orderId, json.toString());
					

					Logger.i(TAG, "GoogleWallet OrderId:" + orderId
							+ " Added To DB");
				} catch (JSONException e) {
					Logger.logError(
							TAG,
							"OrderId " + orderId
									+ "Add To Google Notify Stack Fail By Json Error");
				}
			}
		});
	}
}
