/*
 * Starts SDKService under Robolectric and checks the handlers it runs. These are the heartbeat
 * that queries queued PaymentWall and Fortumo orders on a schedule, the history query, the remote
 * sync of notify results, and the Google order sync and notify. Delayed messages are driven by
 * moving the main looper's clock with advance, while waitFor gives the worker threads time to
 * finish. HandlerRegistry.handlers shows which query handlers are alive. Each wait names the
 * store, registry or gateway field that must have changed.
 */
package com.brivovia.payment.sdk.order.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brivovia.payment.GatewayTestBase;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.billing.util.OrderRecord;
import com.brivovia.payment.lib.billing.util.PayResult;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.SDKService;
import com.brivovia.payment.sdk.SDKState;
import com.brivovia.payment.sdk.operator.GoogleSyncOrderOperator;
import com.brivovia.payment.sdk.order.HandlerRegistry;
import com.brivovia.payment.sdk.order.notify.QueryQueues;
import com.brivovia.payment.sdk.order.store.HistoryRecord;
import com.brivovia.payment.sdk.order.store.HistoryStore;
import com.brivovia.payment.sdk.order.store.NotifyRecord;
import com.brivovia.payment.sdk.order.store.NotifyStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandlerJobsTest extends GatewayTestBase {
    private final List<Object> reported = new ArrayList<Object>();

    /**
     * Moves the main looper's clock forward and runs every message that falls due in that span.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static HashMap<String, JSONObject> queued(String tradeId) throws Exception {
        // isQuery starts false; the heartbeat sets it to true when it takes the order, as the
        // first test checks.
        JSONObject order = new JSONObject().put("isQuery", false).put("orderId", tradeId).put("ext_info", "gold");
        HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();
        map.put(tradeId, order);
        return map;
    }

    private List<String> ids(List<HistoryRecord> records) {
        List<String> ids = new ArrayList<String>();
        for (HistoryRecord r : records) {
            ids.add(r.orderId);
        }
        return ids;
    }

    private void recordReports() {
        // Keeps the first argument of each waiting-page call, which in these tests is a page id
        // such as 10007 or 10008.
        SDKState.waitingPage = new ABSCallBack() {
            public void call(Object... obj) {
                reported.add(obj[0]);
            }
        };
    }

    @Test
    public void heartbeatQueriesAnUnpaidOrderOnTheDelaysThenDropsIt() throws Exception {
        String tradeId = placeGoldOrder("20000");
        HashMap<String, JSONObject> order = queued(tradeId);
        QueryQueues.paymentWallQueue.add(order);
        Robolectric.buildService(SDKService.class).create();
        // Creating the service starts the heartbeat, which takes the queued order and registers
        // one query handler.
        waitFor(() -> HandlerRegistry.handlers.size() == 1);
        assertTrue(order.get(tradeId).getBoolean("isQuery"));
        Handler handler = HandlerRegistry.handlers.get(0);
        // At 999 ms the first query, message 0, is still pending; one more millisecond makes it
        // fire, so it is due at exactly 1 s.
        advance(999);
        assertTrue(handler.hasMessages(0));
        int[] delays = PaymentWallOrderHandler.retryDelaysSeconds;
        advance(1);
        // Each later query i is the message with what i, fired delays[i] seconds later. For i = 1,
        // the test waits until message 1 is posted and then moves the clock by delays[1] * 1000
        // ms.
        for (int i = 1; i < delays.length; i++) {
            final int next = i;
            waitFor(() -> handler.hasMessages(next));
            advance(delays[i] * 1000L);
        }
        // After the last delay the unpaid order is given up: its handler leaves the registry, the
        // order leaves the queue and nothing remains in history.
        waitFor(() -> HandlerRegistry.handlers.isEmpty());
        assertFalse(QueryQueues.paymentWallQueue.contains(order));
        assertTrue(ids(HistoryStore.loadHistoryRecords(context)).isEmpty());

        GameListener game = new GameListener("00");
        UCCallbackListenersSets.setPayListener(game);
        String paid = placeGoldOrder("30000");
        gateway.settle(paid, "00");
        // This order is queued while the service runs. The next heartbeat takes it within a
        // second, and the following query finds it settled, tells the game and sets notify_status
        // 00 at the gateway.
        QueryQueues.paymentWallQueue.add(queued(paid));
        advance(1000);
        waitFor(() -> HandlerRegistry.handlers.size() == 1);
        advance(1000);
        waitFor(() -> HandlerRegistry.handlers.isEmpty() && game.results.size() == 1);
        assertEquals("00", gateway.order(paid, "notify_status"));
    }

    @Test
    public void heartbeatQueriesAFortumoOrderFirstAfterTenSeconds() throws Exception {
        QueryQueues.fortumoQueue.add(queued(placeGoldOrder("20000")));
        Robolectric.buildService(SDKService.class).create();
        waitFor(() -> HandlerRegistry.handlers.size() == 1);
        Handler handler = HandlerRegistry.handlers.get(0);
        // A Fortumo order's first query comes after 10 s instead of 1 s: message 0 is still
        // pending at 9999 ms, and message 1 is posted once message 0 fires at 10000 ms.
        advance(9999);
        assertTrue(handler.hasMessages(0));
        advance(1);
        waitFor(() -> handler.hasMessages(1));
    }

    @Test
    public void historyQueryTellsTheGameWithTheOrdersExtInfo() throws Exception {
        GameListener game = new GameListener("00");
        UCCallbackListenersSets.setPayListener(game);
        String tradeId = placeGoldOrder("20000");
        gateway.settle(tradeId, "00");
        // There is no queue entry here: the history query alone finds the settled order on service
        // start, tells the game with EXT_INFO gold and empties the history.
        Robolectric.buildService(SDKService.class).create();
        waitFor(() -> game.results.size() == 1);
        JSONObject order = new JSONObject(game.results.get(0).getData());
        assertEquals(tradeId, order.getString("TRADE_ID"));
        assertEquals("gold", order.getString("EXT_INFO"));
        waitFor(() -> HistoryStore.loadHistoryRecords(context).isEmpty());
    }

    @Test
    public void remoteSyncSendsEachNotifyResultAndKeepsWhatTheServerRefuses() throws Exception {
        String first = placeGoldOrder("20000");
        String second = placeGoldOrder("30000");
        // The gateway does not know unknown-order, so its sync is refused. The other two orders
        // reach the gateway as notify_status 00.
        HistoryStore.addOrder(context, "unknown-order", "99999999999999", "");
        for (String id : new String[]{first, second, "unknown-order"}) {
            HistoryStore.saveNotifyResult(context, id, "00");
        }
        Robolectric.buildService(SDKService.class).create();
        waitFor(() -> "00".equals(gateway.order(second, "notify_status")));
        waitFor(() -> ids(HistoryStore.loadRemoteSyncRecords(context)).equals(List.of("unknown-order")));
        assertEquals("00", gateway.order(first, "notify_status"));
        // After two more minutes of clock and a pause for the workers, unknown-order is still the
        // only record, so a refused sync keeps its record instead of dropping it.
        advance(2 * 60 * 1000);
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(List.of("unknown-order"), ids(HistoryStore.loadRemoteSyncRecords(context)));
    }

    @Test
    public void googleOrdersAreReportedToTheServerAndToTheGame() throws Exception {
        Product product = new Product("vn-gems-100", "100 Gems", "20000", "VND", "1", 1, "gems-100");
        Bundle sdkParam = new Bundle();
        sdkParam.putString("cp_order_id", "cp-7");
        // PayResult 0 and 6 produce notify records with ORDER_STATUS 00 and 01 and sync records
        // with gwResult 0 and 6; each order lands in both stores.
        GoogleSyncOrderOperator.syncOrder(context, product, "G-1", new PayResult(0),
                new OrderRecord("GPA.1", 0, "20261215120000"), 0, sdkParam);
        GoogleSyncOrderOperator.syncOrder(context, product, "G-2", new PayResult(6),
                new OrderRecord("GPA.2", 0, ""), 0, sdkParam);
        waitFor(() -> NotifyStore.loadSyncRecords(context).size() == 2 && NotifyStore.loadNotifyRecords(context).size() == 2);
        for (NotifyRecord record : NotifyStore.loadNotifyRecords(context)) {
            String status = new JSONObject(record.orderJson).getJSONObject("respData").getString("ORDER_STATUS");
            assertEquals(record.tradeId.equals("G-1") ? "00" : "01", status);
        }
        for (NotifyRecord record : NotifyStore.loadSyncRecords(context)) {
            assertEquals(record.tradeId.equals("G-1") ? "0" : "6", record.gwResult);
        }

        recordReports();
        GameListener game = new GameListener("00");
        UCCallbackListenersSets.setPayListener(game);
        // A new service drains both stores: G-1 is reported to the gateway, the game hears of G-1
        // with cp order id cp-7, and the waiting page gets 10007 and 10008.
        Robolectric.buildService(SDKService.class).create();
        waitFor(() -> NotifyStore.loadSyncRecords(context).isEmpty());
        assertNotNull(gateway.report("G-1"));
        waitFor(() -> NotifyStore.loadNotifyRecords(context).isEmpty());
        assertEquals("G-1", game.results.get(0).getTradeId());
        assertEquals("cp-7", new JSONObject(game.results.get(0).getData()).getString("CP_ORDER_ID"));
        assertTrue(reported.contains(10007));
        assertTrue(reported.contains(10008));
    }

    @Test
    public void handlersStopWhenTheServiceIsDestroyed() throws Exception {
        ServiceController<SDKService> service = Robolectric.buildService(SDKService.class).create();
        // Creating the handlers directly gives five handlers besides the service's own; each gets
        // message 0 to start its loop.
        Handler[] checking = {OrderHeartBeatHandler.createHeartBeatHandler(context),
                OrderQueryHandler.createOrderQueryHandler(context),
                RemoteServerOrderSyncHandler.createRemoteSyncHandler(context),
                GoogleOrderSyncHandler.createGoogleSyncHandler(context),
                GoogleOrderNotifyHandler.createNotifyHandler(context)};
        for (Handler handler : checking) {
            handler.sendEmptyMessage(0);
        }
        // The test waits until the last three have message 0 pending again, which shows that they
        // reschedule themselves.
        waitFor(() -> checking[2].hasMessages(0) && checking[3].hasMessages(0) && checking[4].hasMessages(0));
        // After destroy, two long clock jumps with a pause between them give any work already on a
        // worker a chance to post once more; in the end none of the five has message 0 left.
        service.destroy();
        advance(31 * 60 * 1000);
        Thread.sleep(300);
        advance(31 * 60 * 1000);
        for (Handler handler : checking) {
            assertFalse(handler.hasMessages(0));
        }
    }
}
