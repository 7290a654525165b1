/*
 * Moves order lists kept in SharedPreferences into HistoryStore and NotifyStore. Each list is
 * decoded with CodecUtils, passed through DataUtils.restore, parsed as a JSON array, and each
 * element is copied into the new store; an element missing a key is skipped without stopping the
 * rest. Once a list decodes without error, its key is overwritten with "" even if JSON parsing
 * failed. The import* wrappers swallow every exception.
 */
package com.brivovia.payment.sdk.operator;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.utils.CodecUtils;
import com.brivovia.payment.lib.utils.DataUtils;
import com.brivovia.payment.sdk.order.store.HistoryStore;
import com.brivovia.payment.sdk.order.store.NotifyStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryRecordImportOperator {
  private static final String TAG = "HistoryRecordImportOperator";

  /** 本地记录 存储 开始 */

  /** 历史订单 */
  private static final String HISTORY_ORDER_PREF = "HistoryOrder";
  /**
   * These file and key names must match the stored preference entries exactly, or the import finds
   * nothing.
   */
  private static final String ORDER_LIST_KEY = "orderList";

  /** 需要和服务器同步订单 */
  private static final String SYNC_ORDER_PREF = "SyncOrder";
  private static final String SYNC_ORDER_LIST_KEY = "syncOrderList";

  /** 需要和服务器同步 GoogleWallet订单 */
  private static final String GOOGLE_SYNC_ORDER_PREF = "GoogleSyncOrder";

  private static final String GOOGLE_SYNC_ORDER_LIST_KEY = "googleSyncOrderList";
  private static final String GOOGLE_NOTIFI_ORDER_LIST_KEY = "googleNotifiOrderList";

  /**
   * 导入以前的历史订单 到新的存储
   * 
   * @param context
   */
  public static void importHistoryOrders(Context context) {
    // Any exception is dropped silently; a decode error thrown outside the inner try also skips
    // clearing the key, so the list stays stored.
    try {
      loadHistoryOrders(context);
    }
    catch (Exception e) {
    }
  }

  public static void importSyncOrders(Context context) {
    try {
      loadSyncOrders(context);
    }
    catch (Exception e) {
    }
  }

  public static void importGoogleSyncOrders(Context context) {
    try {
      loadGoogleSyncOrders(context);
    }
    catch (Exception e) {
    }
  }

  /**
   * 需要和服务器同步的订单
   */
  public static void loadSyncOrders(Context context) {
    SharedPreferences sfs = context.getSharedPreferences(SYNC_ORDER_PREF, Context.MODE_PRIVATE);
    String tmpValue = sfs.getString(SYNC_ORDER_LIST_KEY, "");
    Logger.logDebug(TAG, "add sync order");
    // The empty-string default means no stored list, and the code goes straight to clearing the
    // key.
    if (!"".equalsIgnoreCase(tmpValue)) {
      // Decoding runs outside the try, so a decode failure escapes this public method before the
      // key is cleared.
      String jsonArrayString = new String(CodecUtils.decode(tmpValue));
      jsonArrayString = DataUtils.restore(jsonArrayString);

      try {
        JSONArray jsonArray = new JSONArray(jsonArrayString);
        Logger.logDebug(
            TAG, "syncOrder count :" + (jsonArray != null ? jsonArray.length() : 0) + " value:"
                + (jsonArray == null ? "" : jsonArrayString));
        if (jsonArray != null) {

          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            try {
              // Each entry becomes a history order with empty time and extra info, an empty order
              // JSON, and its CPResponse as the notify result. A missing orderId or CPResponse
              // throws and skips the rest of that entry, but calls already made for it stay
              // applied.
              HistoryStore.addOrder(context, jsonObj.getString("orderId"), "", "");
              HistoryStore.saveOrderJson(context, jsonObj.getString("orderId"), "");
              HistoryStore.saveNotifyResult(context, jsonObj.getString("orderId"),
                  jsonObj.getString("CPResponse"));

            }
            catch (Exception e) {

            }
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }

    }
    // The list is cleared even when parsing failed, so a malformed list is not read again.
    SharedPreferences.Editor edt = sfs.edit();
    edt.putString(SYNC_ORDER_LIST_KEY, "");
    edt.commit();
  }

  /**
   * 需要和服务器同步的订单
   */
  public static void loadGoogleSyncOrders(Context context) {
    SharedPreferences sfs = context.getSharedPreferences(GOOGLE_SYNC_ORDER_PREF, Context.MODE_PRIVATE);

    // Two lists share this preference file and are handled one after the other.
    String orderValue = sfs.getString(GOOGLE_SYNC_ORDER_LIST_KEY, "");
    Logger.logDebug(TAG, "add sync order");
    if (!"".equalsIgnoreCase(orderValue)) {
      String jsonArrayString = new String(CodecUtils.decode(orderValue));
      jsonArrayString = DataUtils.restore(jsonArrayString);
      JSONArray jsonArray;
      try {
        jsonArray = new JSONArray(jsonArrayString);
        Logger.logDebug(
            TAG, "syncOrder count :" + (jsonArray != null ? jsonArray.length() : 0) + " value:"
                + (jsonArray == null ? "" : jsonArrayString));
        if (jsonArray != null) {
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            try {
              // trade_id, gw_order_id and gw_result map onto the same recordOrder arguments that
              // GoogleSyncOrderOperator passes.
              NotifyStore.addOrder(context, jsonObj.getString("trade_id"), "");

              NotifyStore.recordOrder(context, jsonObj.getString("trade_id"),
                  jsonObj.getString("gw_order_id"), jsonObj.getString("gw_result"));
            }
            catch (Exception e) {
            }
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }

    }
    // The first list is cleared and committed before the second is read, so a decode failure in
    // the second list leaves the first already cleared.
    SharedPreferences.Editor edt = sfs.edit();
    edt.putString(GOOGLE_SYNC_ORDER_LIST_KEY, "");
    edt.commit();

    String notifyValue = sfs.getString(GOOGLE_NOTIFI_ORDER_LIST_KEY, "");

    Logger.logDebug(TAG, "add notifi order");
    if (!"".equalsIgnoreCase(notifyValue)) {
      String jsonArrayString = new String(CodecUtils.decode(notifyValue));
      jsonArrayString = DataUtils.restore(jsonArrayString);
      JSONArray jsonArray;
      try {
        jsonArray = new JSONArray(jsonArrayString);
        Logger.logDebug(
            TAG, "googleNotifiOrder count :" + (jsonArray != null ? jsonArray.length() : 0)
                + " value:" + (jsonArray == null ? "" : jsonArrayString));
        if (jsonArray != null) {

          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            try {
              // Notify entries are imported exactly like sync entries, so both lists end up in
              // NotifyStore in the same form.
              NotifyStore.addOrder(context, jsonObj.getString("trade_id"), "");
              NotifyStore.recordOrder(context, jsonObj.getString("trade_id"),
                  jsonObj.getString("gw_order_id"), jsonObj.getString("gw_result"));

            }
            catch (Exception e) {

            }
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }

    }
    // The editor from the first list is reused, and this commit clears only the second key.
    edt.putString(GOOGLE_NOTIFI_ORDER_LIST_KEY, "");
    edt.commit();
  }

  /**
   * 历史订单
   */
  private static void loadHistoryOrders(Context context) {
    SharedPreferences sfs = context.getSharedPreferences(HISTORY_ORDER_PREF, Context.MODE_PRIVATE);
    String tmpValue = sfs.getString(ORDER_LIST_KEY, "");
    Logger.logDebug(TAG, "add history order");
    if (!"".equalsIgnoreCase(tmpValue)) {
      String jsonArrayString = new String(CodecUtils.decode(tmpValue));
      jsonArrayString = DataUtils.restore(jsonArrayString);

      try {
        JSONArray jsonArray = new JSONArray(jsonArrayString);
        Logger
            .logDebug(
                TAG,
                "history order count :"
                    + (jsonArray != null ? jsonArray.length() : 0)
                    + " value:"
                    + (jsonArray == null ? "" : jsonArrayString));
        if (jsonArray != null) {
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            try {
              // Each entry is added with its order time and ext_info and then marked complete at
              // once.
              HistoryStore.addOrder(
                  context, jsonObj.getString("orderId"), jsonObj.getString("order_time"),
                  jsonObj.getString("ext_info"));
              HistoryStore.completeOrder(context, jsonObj.getString("orderId"));
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }

    }
    SharedPreferences.Editor edt = sfs.edit();
    edt.putString(ORDER_LIST_KEY, "");
    edt.commit();
  }

  /** 本地记录 读取 结束 */
}
