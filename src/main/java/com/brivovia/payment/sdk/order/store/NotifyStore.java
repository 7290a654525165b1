/*
 * Wraps two tables of the shared OrderDatabase, both keyed by trade id: google_notify holds notify
 * JSON for the game, google_sync holds gateway results for the server. Rows are added, loaded and
 * removed independently, so an order can leave one table while it is still in the other.
 */
package com.brivovia.payment.sdk.order.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Google orders: the notify JSON still to be handed to the game, and the sync record still to be
 * reported to the server. Each goes on its own.
 */
public class NotifyStore {

    /**
     * Same reset as HistoryStore.init, since both stores share one helper.
     */
    public static void init() {
        OrderDatabase.reset();
    }

    public static void addOrder(Context context, String tradeId, String orderJson) {
        ContentValues values = new ContentValues();
        values.put("trade_id", tradeId);
        values.put("order_json", orderJson);
        // A trade id already present keeps its first JSON here; saveNotifyValue overwrites
        // instead.
        OrderDatabase.get(context).insertWithOnConflict("google_notify", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static void saveNotifyValue(Context context, String tradeId, String orderJson) {
        ContentValues values = new ContentValues();
        values.put("trade_id", tradeId);
        values.put("order_json", orderJson);
        // Replacing with null or "" keeps the row but hides it from loadNotifyRecords.
        OrderDatabase.get(context).insertWithOnConflict("google_notify", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void recordOrder(Context context, String tradeId, String gwOrderId, String gwResult) {
        ContentValues values = new ContentValues();
        values.put("trade_id", tradeId);
        values.put("gw_order_id", gwOrderId);
        values.put("gw_result", gwResult);
        // REPLACE means the latest gateway result for a trade id wins.
        OrderDatabase.get(context).insertWithOnConflict("google_sync", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Orders whose notify JSON the game has not taken. */
    public static ArrayList<NotifyRecord> loadNotifyRecords(Context context) {
        ArrayList<NotifyRecord> records = new ArrayList<NotifyRecord>();
        // Empty and null JSON count as taken, not pending.
        Cursor cursor = OrderDatabase.get(context).query("google_notify", new String[]{"trade_id", "order_json"},
                "order_json IS NOT NULL AND order_json <> ''", null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                NotifyRecord record = new NotifyRecord();
                record.tradeId = cursor.getString(0);
                record.orderJson = cursor.getString(1);
                records.add(record);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return records;
    }

    /** Orders not yet reported to the server. */
    public static ArrayList<NotifyRecord> loadSyncRecords(Context context) {
        ArrayList<NotifyRecord> records = new ArrayList<NotifyRecord>();
        // Every row, in no set order.
        Cursor cursor = OrderDatabase.get(context).query("google_sync", new String[]{"trade_id", "gw_order_id", "gw_result"},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                NotifyRecord record = new NotifyRecord();
                record.tradeId = cursor.getString(0);
                record.gwOrderId = cursor.getString(1);
                record.gwResult = cursor.getString(2);
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public static void removeOrder(Context context, String tradeId) {
        // Leaves any google_sync row for the same trade id; removeSyncRecord clears that one.
        OrderDatabase.get(context).delete("google_notify", "trade_id = ?", new String[]{tradeId});
    }

    public static void removeSyncRecord(Context context, String tradeId) {
        OrderDatabase.get(context).delete("google_sync", "trade_id = ?", new String[]{tradeId});
    }
}
