/*
 * One shared SQLiteOpenHelper for a single database file, version 1, holding history_order,
 * google_notify and google_sync. get is synchronized and returns the writable database, building a
 * new helper when none exists or the application context changed; reset forces that rebuild.
 */
package com.brivovia.payment.sdk.order.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite file behind HistoryStore and NotifyStore, opened for the application's context.
 */
class OrderDatabase extends SQLiteOpenHelper {
    private static OrderDatabase instance;
    private final Context appContext;

    private OrderDatabase(Context appContext) {
        super(appContext, "payment_orders.db", null, 1);
        this.appContext = appContext;
    }

    static synchronized SQLiteDatabase get(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity; any context is first turned into its application context, so
        // activities of one app share the helper.
        if (instance == null || instance.appContext != app) {
            instance = new OrderDatabase(app);
        }
        return instance.getWritableDatabase();
    }

    /** The next call opens the file again, for the context it is given. */
    static synchronized void reset() {
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // completed and synced default to 0, so a newly added order counts as neither placed nor
        // synced.
        db.execSQL("CREATE TABLE history_order (order_id TEXT PRIMARY KEY, order_time TEXT, ext_info TEXT,"
                + " order_json TEXT, query_result TEXT, notify_result TEXT,"
                + " completed INTEGER NOT NULL DEFAULT 0, synced INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE google_notify (trade_id TEXT PRIMARY KEY, order_json TEXT)");
        db.execSQL("CREATE TABLE google_sync (trade_id TEXT PRIMARY KEY, gw_order_id TEXT, gw_result TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
