/*
 * Tests HistoryStore and NotifyStore directly, with no gateway. The first test writes orders in an
 * older format, a Base64 JSON array under each SharedPreferences key. It shows that creating the
 * query, remote sync and Google sync handlers imports those orders into the stores and blanks the
 * keys. The other tests follow a record through each store's steps: which call makes it visible to
 * which load method, and which call removes it.
 */
package com.brivovia.payment.sdk.order.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.brivovia.payment.sdk.order.handler.GoogleOrderSyncHandler;
import com.brivovia.payment.sdk.order.handler.OrderQueryHandler;
import com.brivovia.payment.sdk.order.handler.RemoteServerOrderSyncHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderStoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Takes orderId from a HistoryRecord and tradeId from anything else, which must then be a
     * NotifyRecord.
     */
    private static List<String> ids(List<?> records) {
        List<String> ids = new ArrayList<String>();
        for (Object r : records) {
            ids.add(r instanceof HistoryRecord ? ((HistoryRecord) r).orderId : ((NotifyRecord) r).tradeId);
        }
        return ids;
    }

    private void writeLegacy(String file, String key, String json) {
        // getBytes uses the platform's default charset, and commit writes at once, before the
        // handler factories read the keys.
        context.getSharedPreferences(file, 0).edit()
                .putString(key, Base64.encodeToString(json.getBytes(), Base64.DEFAULT)).commit();
    }

    @Test
    public void handlerFactoriesImportTheLegacyOrdersAndEmptyTheKeys() {
        // h2, s2 and g3 each lack fields that the kept entries carry, and none of them is
        // imported.
        writeLegacy("HistoryOrder", "orderList", "[{\"orderId\":\"h1\",\"order_time\":\"20260101\",\"ext_info\":\"x1\"},"
                + "{\"orderId\":\"h2\",\"order_time\":\"20260102\"}]");
        writeLegacy("SyncOrder", "syncOrderList", "[{\"orderId\":\"s1\",\"CPResponse\":\"00\"},{\"orderId\":\"s2\"}]");
        writeLegacy("GoogleSyncOrder", "googleSyncOrderList", "[{\"trade_id\":\"g1\",\"gw_order_id\":\"GPA.1\",\"gw_result\":\"0\"}]");
        writeLegacy("GoogleSyncOrder", "googleNotifiOrderList", "[{\"trade_id\":\"g2\",\"gw_order_id\":\"GPA.2\",\"gw_result\":\"0\"},"
                + "{\"trade_id\":\"g3\"}]");

        // The import happens in these factory calls; no service is started.
        OrderQueryHandler.createOrderQueryHandler(context);
        RemoteServerOrderSyncHandler.createRemoteSyncHandler(context);
        GoogleOrderSyncHandler.createGoogleSyncHandler(context);

        ArrayList<HistoryRecord> history = HistoryStore.loadHistoryRecords(context);
        assertEquals(List.of("h1"), ids(history));
        assertEquals("x1", history.get(0).extInfo);
        ArrayList<HistoryRecord> sync = HistoryStore.loadRemoteSyncRecords(context);
        assertEquals(List.of("s1"), ids(sync));
        assertEquals("00", sync.get(0).notifyStatus);
        List<String> google = ids(NotifyStore.loadSyncRecords(context));
        assertEquals(2, google.size());
        // Both older Google lists end up as sync records: g1 from the sync key and g2 from the
        // notify key.
        assertTrue(google.containsAll(List.of("g1", "g2")));
        // After the import each key still exists but holds an empty string.
        assertEquals("", context.getSharedPreferences("HistoryOrder", 0).getString("orderList", null));
        assertEquals("", context.getSharedPreferences("SyncOrder", 0).getString("syncOrderList", null));
        assertEquals("", context.getSharedPreferences("GoogleSyncOrder", 0).getString("googleSyncOrderList", null));
        assertEquals("", context.getSharedPreferences("GoogleSyncOrder", 0).getString("googleNotifiOrderList", null));
    }

    @Test
    public void historyOrdersWaitForTheQueryThenForTheServerSync() {
        HistoryStore.addOrder(context, "o1", "20260101", "e1");
        HistoryStore.addOrder(context, "o2", "20260102", "e2");
        // addOrder alone does not make an order loadable; completeOrder does, and the orders load
        // in the order they were added.
        assertEquals(List.of(), ids(HistoryStore.loadHistoryRecords(context)));
        HistoryStore.completeOrder(context, "o1");
        HistoryStore.completeOrder(context, "o2");
        assertEquals(List.of("o1", "o2"), ids(HistoryStore.loadHistoryRecords(context)));

        // Saving a notify result moves the order from the history list to the remote sync list;
        // here it happens for both 00 and 02.
        HistoryStore.saveNotifyResult(context, "o1", "00");
        HistoryStore.saveNotifyResult(context, "o2", "02");
        assertEquals(List.of(), ids(HistoryStore.loadHistoryRecords(context)));
        assertEquals(List.of("o1", "o2"), ids(HistoryStore.loadRemoteSyncRecords(context)));

        // markNotified and removeRemoteSyncRecord each take one order off the sync list.
        HistoryStore.markNotified(context, "o2");
        assertEquals(List.of("o1"), ids(HistoryStore.loadRemoteSyncRecords(context)));
        HistoryStore.removeRemoteSyncRecord(context, "o1");
        assertEquals(List.of(), ids(HistoryStore.loadRemoteSyncRecords(context)));
    }

    @Test
    public void googleNotifyAndSyncRecordsGoEachOnTheirOwn() {
        NotifyStore.recordOrder(context, "g1", "GPA.1", "0");
        NotifyStore.saveNotifyValue(context, "g1", "{\"respData\":{}}");
        // recordOrder creates the g1 sync record with gwOrderId and gwResult, and saveNotifyValue
        // creates its notify record. g2, added with no notify value, appears in neither list.
        NotifyStore.addOrder(context, "g2", "");
        assertEquals(List.of("g1"), ids(NotifyStore.loadNotifyRecords(context)));
        NotifyRecord sync = NotifyStore.loadSyncRecords(context).get(0);
        assertEquals("GPA.1", sync.gwOrderId);
        assertEquals("0", sync.gwResult);

        // The two records are kept apart: removing g1's notify record leaves its sync record,
        // which goes only with removeSyncRecord.
        NotifyStore.removeOrder(context, "g1");
        assertEquals(List.of(), ids(NotifyStore.loadNotifyRecords(context)));
        assertEquals(List.of("g1"), ids(NotifyStore.loadSyncRecords(context)));
        NotifyStore.removeSyncRecord(context, "g1");
        assertEquals(List.of(), ids(NotifyStore.loadSyncRecords(context)));
    }
}
