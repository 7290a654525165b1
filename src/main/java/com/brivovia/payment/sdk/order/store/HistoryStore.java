/*
 * Wraps the history_order table in the shared OrderDatabase. An order moves through flags:
 * addOrder inserts it, completeOrder sets completed, saveNotifyResult fills notify_result and
 * markNotified sets synced. The two loaders select by those columns, so the order of these calls
 * decides which query sees a row.
 */
package com.brivovia.payment.sdk.order.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The orders placed on this device, with their query and notify results. An order waits for the
 * history query until the game's answer is saved, then for the server sync until it is marked
 * notified.
 */
public class HistoryStore {

    /**
     * Drops the shared helper; the next call opens it for its own context's application.
     */
    public static void init() {
        OrderDatabase.reset();
    }

    public static void addOrder(Context context, String orderId, String orderTime, String extInfo) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        values.put("order_time", orderTime);
        values.put("ext_info", extInfo);
        // CONFLICT_IGNORE keeps the first row when the order id is already stored, so earlier
        // results are not overwritten.
        OrderDatabase.get(context).insertWithOnConflict("history_order", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The order was placed in full; from now on the history query takes it. */
    public static void completeOrder(Context context, String orderId) {
        update(context, orderId, "completed", 1);
    }

    public static void saveOrderJson(Context context, String orderId, String json) {
        update(context, orderId, "order_json", json);
    }

    public static void saveQueryResult(Context context, String orderId, String json) {
        update(context, orderId, "query_result", json);
    }

    public static void saveNotifyResult(Context context, String orderId, String result) {
        // Any non-null value, even "", moves the order out of loadHistoryRecords and into
        // loadRemoteSyncRecords until it is synced.
        update(context, orderId, "notify_result", result);
    }

    /** The server has the notify result. */
    public static void markNotified(Context context, String orderId) {
        update(context, orderId, "synced", 1);
    }

    /**
     * Only sets synced; the row stays in the table until removeHistoryRecord deletes it.
     */
    public static void removeRemoteSyncRecord(Context context, String orderId) {
        markNotified(context, orderId);
    }

    public static void removeHistoryRecord(Context context, String orderId) {
        OrderDatabase.get(context).delete("history_order", "order_id = ?", new String[]{orderId});
    }

    /** Placed orders with no notify result yet. */
    public static ArrayList<HistoryRecord> loadHistoryRecords(Context context) {
        // completed = 1 keeps out rows that were inserted but never completed.
        return load(context, "completed = 1 AND notify_result IS NULL");
    }

    /** Orders with a notify result that the server has not taken. */
    public static ArrayList<HistoryRecord> loadRemoteSyncRecords(Context context) {
        return load(context, "notify_result IS NOT NULL AND synced = 0");
    }

    /**
     * value must be an Integer or a String; any other type throws ClassCastException. An unknown
     * order id updates no rows, silently.
     */
    private static void update(Context context, String orderId, String column, Object value) {
        ContentValues values = new ContentValues();
        if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else {
            values.put(column, (String) value);
        }
        OrderDatabase.get(context).update("history_order", values, "order_id = ?", new String[]{orderId});
    }

    private static ArrayList<HistoryRecord> load(Context context, String where) {
        ArrayList<HistoryRecord> records = new ArrayList<HistoryRecord>();
        // Oldest first, ordered by order_time compared as text.
        Cursor cursor = OrderDatabase.get(context).query("history_order",
                new String[]{"order_id", "ext_info", "notify_result"}, where, null, null, null, "order_time");
        try {
            while (cursor.moveToNext()) {
                HistoryRecord record = new HistoryRecord();
                record.orderId = cursor.getString(0);
                record.extInfo = cursor.getString(1);
                // Null unless saveNotifyResult ran, so always null for loadHistoryRecords.
                record.notifyStatus = cursor.getString(2);
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
