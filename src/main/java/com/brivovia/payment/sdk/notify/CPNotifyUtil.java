/*
 * Delivers a finished order's result to the game's registered callback and records what the game
 * answered. notifyCpFromQuery starts from a parsed server order query and builds the payload with
 * buildNotifyJson, while notifyCpFromGateway starts from a stored JSON record and reuses its
 * respData object through addDeviceInfo. Both take the pay listener first and fall back to the
 * init listener. On STATUS_SUCCESS they pass a Response to onSuccessful and then read back the
 * message the game wrote into it: "00" or "01" count as an answer, and anything else is only
 * logged. The query path persists results in HistoryStore and syncs them through
 * NotifyStatusUpdater, while the gateway path removes the record from NotifyStore.
 */
package com.brivovia.payment.sdk.notify;

import android.content.Context;

import com.brivovia.payment.lib.util.NetworkUtil;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.lib.config.AppConstants;
import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.utils.DataUtils;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.sdk.entity.NotifyStatus;
import com.brivovia.payment.sdk.entity.QueryResponse;
import com.brivovia.payment.sdk.order.store.HistoryStore;
import com.brivovia.payment.sdk.order.store.NotifyStore;
import com.brivovia.payment.sdk.server.NotifyStatusUpdater;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知游戏之实现
 * 
 */
public class CPNotifyUtil {

	private static String TAG = "CPNotifyUtil";

	/**
	 * Order status codes are compared case-insensitively with ORDER_STATUS. In both notify methods
	 * STATUS_FAILURE and STATUS_UNKNOWN take the same failure branch, and any other code matches
	 * no branch and returns false.
	 */
	private static final String STATUS_UNKNOWN = "99";
	private static final String STATUS_FAILURE = "01";
	private static final String STATUS_SUCCESS = "00";

	/**
	 * Copies the query body onto the upper-case keys the game receives and adds the app id and
	 * IMEI from AppConstants. EXT_INFO and ATTACH_INFO fall back to "" because org.json's put with
	 * a null value removes the key, so the game always sees both keys.
	 */
	private static JSONObject buildNotifyJson(QueryResponse.ResponseBody body)
			throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("APP_ID", AppConstants.APP_ID);
		jsonObj.put("PRO_ID", body.getPrd_id());
		jsonObj.put("IMEI", AppConstants.IMEI);
		jsonObj.put("CP_ORDER_ID", body.getOrder_id());
		jsonObj.put("TRADE_ID", body.getTrade_id());
		jsonObj.put("CURRENCY_ID", body.getCurrency_id());
		jsonObj.put("PAY_TYPE", body.getPay_type());
		jsonObj.put("PAY_MONEY", body.getOrder_amt());
		jsonObj.put("COIN_RATE", body.getRate());
		jsonObj.put("ORDER_STATUS", body.getOrder_status());
		jsonObj.put("ORDER_FINISH_TIME", body.getFinish_time());
		jsonObj.put("PRO_NAME", body.getPrd_name());
		jsonObj.put("PRO_TYPE", body.getPrd_type());

		if (body.getExt_info() != null) {
			jsonObj.put("EXT_INFO", body.getExt_info());
		} else {
			jsonObj.put("EXT_INFO", "");
		}

		if (body.getAttach_info() != null) {
			jsonObj.put("ATTACH_INFO", body.getAttach_info());
		} else {
			jsonObj.put("ATTACH_INFO", "");
		}
		return jsonObj;
	}

	/**
	 * Adds APP_ID and IMEI directly into the record's nested respData object and returns that same
	 * object, so the caller's record changes too. A missing respData throws JSONException, which
	 * notifyCpFromGateway's outer catch turns into a false result.
	 */
	private static JSONObject addDeviceInfo(JSONObject jsonObj)
			throws JSONException {
		JSONObject respDataJson = jsonObj.getJSONObject("respData");
		respDataJson.put("APP_ID", AppConstants.APP_ID);
		respDataJson.put("IMEI", AppConstants.IMEI);
		return respDataJson;
	}

	/**
	 * Sends the game's answer to the server, and marks the history entry notified only when that
	 * update reports success; a failed update leaves the entry unmarked.
	 */
	private static void updateNotifyStatus(Context context, String respTradeId,
			NotifyStatus notifyStatus) {
		boolean isSuc = NotifyStatusUpdater.updateStatus(respTradeId, notifyStatus);
		if (isSuc) {
			HistoryStore.markNotified(context,respTradeId);
		}
	}

	/**
	 * 从订单查询结果生成Response后 ； 回调 PayListener
	 * 
	 * @param context
	 * @param resp
	 * @return
	 */
	public static boolean notifyCpFromQuery(Context context, QueryResponse resp) {
		// Becomes true only when the game answered "00" or "01" on a successful order, or when a
		// failed or unknown order was recorded as failed.
		boolean flag = false;
		if (resp != null) {
			Logger.logDebug(TAG, "order query success , begin notify CP");

			// Any response status other than "ok" skips notification, and the method returns
			// false.
			if ("ok".equalsIgnoreCase(resp.getStatus())) {
				QueryResponse.ResponseBody body = resp.getRsp_data();

				try {
					// A null response body makes the field reads throw, and the outer catch then
					// leaves flag false.
					JSONObject jsonObj = buildNotifyJson(body);
					SDKCallbackListener listener = null;
					// The pay listener wins, and the init listener is used only when no pay
					// listener is registered.
					if(UCCallbackListenersSets.getPayListener()!=null){
						listener = UCCallbackListenersSets.getPayListener();
					}else{
						if(UCCallbackListenersSets.getInitListener()!=null){
							listener = UCCallbackListenersSets.getInitListener();
						}
					}
					if (listener == null) {
						Logger.logEvent(
								TAG,
								"Notify CP",
								"oid="
										+ body.getTrade_id()
										+ "&rs=Fail&desc=Notify Fail For No Available Listeners");						
					}
					else{
						if (STATUS_SUCCESS.equalsIgnoreCase(body
								.getOrder_status())) {
							if ((UCCallbackListenersSets.getPayListener() != null)
									|| (UCCallbackListenersSets.getInitListener() != null)) {
								// Status 1 and type 101 are fixed values, and the data is the JSON
								// built above. The game's answer is read from rsp.getMessage right
								// after onSuccessful returns, so it must be set on this same
								// Response inside the callback.
								Response rsp = new Response();
								rsp.setStatus(1);
								rsp.setType(101);
								rsp.setData(jsonObj.toString());
								rsp.setTradeId(body.getTrade_id());
								Logger.i(TAG, "Notify CP,oid="
										+ body.getTrade_id()
										+ "&rs=Start&msg=Notify Start");
								
								try {
									listener.onSuccessful(1, rsp);
									// On "00" the result SUCCESSFUL is saved locally, code 10007
									// is reported, and the server update runs. flag is set last,
									// so an exception in any of these steps leaves it false.
									if (rsp.getMessage() != null
											&& rsp.getMessage().equalsIgnoreCase(
													"00")) {
										Logger
												.logEvent(TAG, "Notify CP","oid="
														+ body.getTrade_id()
														+ "&rs=Succ&desc=CP Resp 'Success',Start Sync To Server");
										
										HistoryStore.saveNotifyResult(context, body.getTrade_id(), NotifyStatus.SUCCESSFUL.getName());											
										NotifyReporter.report(context, 10007,
												body.getPrd_name(), body.getTrade_id());	
										updateNotifyStatus(context,
												body.getTrade_id(),
												NotifyStatus.SUCCESSFUL);
										flag = true;											
									} 
									else if (rsp.getMessage() != null
											&& rsp.getMessage().equalsIgnoreCase(
													"01")) {
										Logger.logEvent(TAG, "Notify CP","oid="
														+ body.getTrade_id()
														+ "&rs=Succ&desc=CP Resp 'UnSuccess',Start Sync To Server");
										
										HistoryStore.saveNotifyResult(context, body.getTrade_id(), NotifyStatus.FAILURE.getName());
										NotifyReporter.report(context, 10007,
												body.getPrd_name(), body.getTrade_id());
										updateNotifyStatus(context,
												body.getTrade_id(),
												NotifyStatus.FAILURE);
										flag = true;										
									} 
									else 
									{
										// A null or unrecognised answer stores nothing and leaves
										// flag false.
										if (rsp.getMessage() != null) {
											Logger.logEvent(TAG, "Notify CP","oid="
															+ body.getTrade_id()
															+ "&rs=Fail&desc=CP Resp Invalid Value "
															+ rsp.getMessage());											
										} else {
											Logger.logEvent(TAG, "Notify CP","oid="
															+ body.getTrade_id()
															+ "&rs=Fail&desc=CP Do No Resp");											
										}
									}
								}
								catch (Exception e) {
									// Exceptions from the game's callback or from the storing
									// steps are printed and swallowed, so the method still returns
									// normally.
									e.printStackTrace();
								}
							}
						}
						else if (STATUS_FAILURE.equalsIgnoreCase(body
								.getOrder_status())
								|| STATUS_UNKNOWN.equalsIgnoreCase(body
										.getOrder_status())) {
							// onErrorResponse is called only when both the network check and the
							// mobile data check report unavailable; otherwise the game gets no
							// callback for a failed order.
							if(!NetworkUtil.isNetworkAvailable(context) && !DataUtils.isMobileAvailable(context)){
								listener.onErrorResponse(new SDKError("Pay Unsuccess", 4104));
							}
							// The literal "02" is stored instead of a NotifyStatus name, and the
							// entry is marked notified locally without any server status update.
							HistoryStore.saveNotifyResult(context, body.getTrade_id(), "02");
							HistoryStore.markNotified(context,body.getTrade_id());
							NotifyReporter.report(context,
									10008,
									body.getPrd_name(), body.getTrade_id());
							flag = true;
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return flag;
	}

	/**
	 * Runs the same delivery flow as notifyCpFromQuery, but on a stored record whose respData has
	 * the shape GoogleSyncOrderOperator saves to NotifyStore. Keys are read with getString, so a
	 * missing TRADE_ID, ORDER_STATUS or PRO_NAME throws, and the outer catch returns false.
	 */
	public static boolean notifyCpFromGateway(Context context,
			JSONObject respDataJson) {
		boolean flag = false;

		try {
			JSONObject jsonObj = addDeviceInfo(respDataJson);
			SDKCallbackListener listener = null;
			if (UCCallbackListenersSets.getPayListener() != null) {
				listener = UCCallbackListenersSets.getPayListener();
			} else {
				if (UCCallbackListenersSets.getInitListener() != null) {
					listener = UCCallbackListenersSets.getInitListener();
				}
			}

			if (listener == null) {
				Logger.logEvent(TAG, "Notify CP", "gw_oid="
						+ jsonObj.getString("TRADE_ID")
						+ "&rs=Fail&desc=Notify Fail For No Available Listeners");
			} else {
				// This log call has its own try, so an error while building the log line doesn't
				// stop the notification.
				try {
					Logger.logEvent(TAG, "Order Query", "gw_oid="
							+ jsonObj.getString("TRADE_ID")
							+ "&rs=Succ&desc=resp:" + jsonObj.toString());
				} catch (Exception e) {
					Logger.logError(TAG, "unable to generate query response string");
				}

				if (STATUS_SUCCESS.equalsIgnoreCase(jsonObj
						.getString("ORDER_STATUS"))) {
					if ((UCCallbackListenersSets.getPayListener() != null)
							|| (UCCallbackListenersSets.getInitListener() != null)) {
						Response rsp = new Response();
						rsp.setStatus(1);
						rsp.setType(101);
						rsp.setData(jsonObj.toString());
						rsp.setTradeId(jsonObj.getString("TRADE_ID"));
						Logger.i(TAG, "Notify CP,gw_oid="
								+ jsonObj.getString("TRADE_ID")
								+ "&rs=Start&msg=Notify Start");
						try {
							listener.onSuccessful(1, rsp);
							if (rsp.getMessage() != null
									&& rsp.getMessage().equalsIgnoreCase("00")) {
								Logger
										.logEvent(TAG, "Notify CP","gw_oid="
												+ jsonObj.getString("TRADE_ID")
												+ "&rs=Succ&desc=CP Resp 'Success',Start Sync To Server");
								// On "00" or "01" the record is removed from NotifyStore, and this
								// path makes no HistoryStore write and no server status update.
								NotifyStore.removeOrder(context, jsonObj
										.getString("TRADE_ID"));
								NotifyReporter.report(context,
										10007,
										jsonObj.getString("PRO_NAME"), jsonObj
												.getString("TRADE_ID"));
								flag = true;
							} else if (rsp.getMessage() != null
									&& rsp.getMessage().equalsIgnoreCase("01")) {
								Logger.logEvent(TAG, "Notify CP","gw_oid="
												+ jsonObj.getString("TRADE_ID")
												+ "&rs=Succ&desc=CP Resp 'UnSuccess',Start Sync To Server");
								NotifyStore.removeOrder(context, jsonObj
										.getString("TRADE_ID"));
								NotifyReporter.report(context,
										10007,
										jsonObj.getString("PRO_NAME"), jsonObj
												.getString("TRADE_ID"));
								flag = true;
							} else {
								if (rsp.getMessage() != null) {
									Logger.logEvent(
											TAG,
											"Notify CP",
											"gw_oid="
													+ jsonObj
															.getString("TRADE_ID")
													+ "&rs=Fail&desc=CP Resp Invalid Value "
													+ rsp.getMessage());
								} else {
									Logger.logEvent(TAG, "Notify CP","gw_oid="
											+ jsonObj.getString("TRADE_ID")
											+ "&rs=Fail&desc=CP Do No Resp");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (STATUS_FAILURE.equalsIgnoreCase(jsonObj
						.getString("ORDER_STATUS"))
						|| STATUS_UNKNOWN.equalsIgnoreCase(jsonObj
								.getString("ORDER_STATUS"))) {
							
							// A failed or unknown order triggers the error callback only when both
							// connectivity checks fail, and its record is always removed from
							// NotifyStore with code 10008 reported.
							if(!NetworkUtil.isNetworkAvailable(context) && !DataUtils.isMobileAvailable(context)){
								listener.onErrorResponse(new SDKError("Pay Unsuccess", 4104));
							}
							NotifyStore.removeOrder(context, jsonObj.getString("TRADE_ID"));
							NotifyReporter.report(context,
									10008,
									jsonObj.getString("PRO_NAME"), jsonObj.getString("TRADE_ID"));
							flag = true;
						}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}
