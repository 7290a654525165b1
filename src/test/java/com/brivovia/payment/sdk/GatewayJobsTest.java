/*
 * Tests order placement, order queries, game notification and init against a running
 * PaymentGateway without starting any service. Query results arrive through two ABSCallBack
 * objects that append to the succeeded and failed lists. Game results arrive through GameListener,
 * and page reports go through SDKState.waitingPage into reported. HistoryStore is checked after
 * each step to see which orders still wait.
 */
package com.brivovia.payment.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivovia.payment.GatewayTestBase;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.helper.PayHelper;
import com.brivovia.payment.sdk.entity.PaymentType;
import com.brivovia.payment.sdk.entity.ProductType;
import com.brivovia.payment.sdk.entity.QueryResponse;
import com.brivovia.payment.sdk.entity.WapOrderResponse;
import com.brivovia.payment.sdk.notify.CPNotifyUtil;
import com.brivovia.payment.sdk.operator.QueryOrderOperator;
import com.brivovia.payment.sdk.order.OrderService;
import com.brivovia.payment.sdk.order.store.HistoryRecord;
import com.brivovia.payment.sdk.order.store.HistoryStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest extends GatewayTestBase {
    private final List<Object> succeeded = new ArrayList<Object>();
    private final List<Object> failed = new ArrayList<Object>();
    private final List<Object> reported = new ArrayList<Object>();

    /**
     * The assertions read the lists right after this call, so queryOrder is expected to have
     * called one of the callbacks before it returns. ext-1 comes back as the response's ext info.
     */
    private void query(String tradeId) {
        QueryOrderOperator.queryOrder(context, tradeId, "ext-1", new ABSCallBack() {
            public void call(Object... obj) {
                succeeded.add(obj[0]);
            }
        }, new ABSCallBack() {
            public void call(Object... obj) {
                failed.add(obj[0]);
            }
        });
    }

    private List<String> historyIds() {
        List<String> ids = new ArrayList<String>();
        for (HistoryRecord r : HistoryStore.loadHistoryRecords(context)) {
            ids.add(r.orderId);
        }
        return ids;
    }

    @Test
    public void initFillsTheProductsOfTheCountryAndRefusesAnUnknownApp() throws Exception {
        SDKInitializer.init();
        // The two products and the 10000-500000 range are those the gateway's data holds for
        // demo-app in VN.
        assertEquals(2, SDKState.products.size());
        assertEquals("vn-gems-100", SDKState.products.get(0).getId());
        assertEquals("VND", SDKState.products.get(1).getCurrencyId());
        assertEquals(List.of("10000", "500000"), SDKState.minAndMaxValue);

        // After APP_ID is changed, the gateway refuses init with code 4100, the same code an
        // unreachable gateway gives in a later test.
        com.brivovia.payment.lib.config.AppConstants.APP_ID = "no-such-app";
        try {
            SDKInitializer.init();
            fail("an unknown app must not init");
        } catch (SDKError expected) {
            assertEquals(4100, expected.getCode());
        }
    }

    @Test
    public void aPaidOrderReachesTheGameAndItsAnswerTheGateway() throws Exception {
        String tradeId = placeGoldOrder("20000");
        // Placing the order is enough to put its trade id into the history records.
        assertEquals(List.of(tradeId), historyIds());
        gateway.settle(tradeId, "00");
        query(tradeId);
        assertEquals(1, succeeded.size());
        QueryResponse resp = (QueryResponse) succeeded.get(0);
        assertEquals("ext-1", resp.getRsp_data().getExt_info());

        GameListener game = new GameListener("00");
        UCCallbackListenersSets.setPayListener(game);
        // With answer 00, the call returns true, the order leaves the history, the gateway's
        // notify_status becomes 00 and no remote sync record is left.
        assertTrue(CPNotifyUtil.notifyCpFromQuery(context, resp));
        JSONObject order = new JSONObject(game.results.get(0).getData());
        assertEquals(tradeId, order.getString("TRADE_ID"));
        assertEquals("00", order.getString("ORDER_STATUS"));
        assertEquals("ext-1", order.getString("EXT_INFO"));
        assertEquals(List.of(), historyIds());
        assertEquals("00", gateway.order(tradeId, "notify_status"));
        assertTrue(HistoryStore.loadRemoteSyncRecords(context).isEmpty());

        // Notifying the same response again is not refused: answer 01 overwrites notify_status,
        // and a null answer makes the call return false.
        UCCallbackListenersSets.setPayListener(new GameListener("01"));
        assertTrue(CPNotifyUtil.notifyCpFromQuery(context, resp));
        assertEquals("01", gateway.order(tradeId, "notify_status"));
        UCCallbackListenersSets.setPayListener(new GameListener(null));
        assertFalse(CPNotifyUtil.notifyCpFromQuery(context, resp));
    }

    @Test
    public void aFailedOrderIsStoredAsFailedAndAnUnpaidOneIsNotTaken() throws Exception {
        String unpaid = placeGoldOrder("20000");
        // The order is not settled, so the query goes to the failure callback and the order stays
        // in history.
        query(unpaid);
        assertTrue(succeeded.isEmpty());
        assertEquals(1, failed.size());

        String tradeId = placeGoldOrder("30000");
        gateway.settle(tradeId, "01");
        query(tradeId);
        SDKState.waitingPage = new ABSCallBack() {
            public void call(Object... obj) {
                reported.add(obj[0]);
            }
        };
        GameListener game = new GameListener("00");
        UCCallbackListenersSets.setPayListener(game);
        // An order settled with 01 is still handled (true), but it goes to the waiting page as
        // 10008 and never to the game; only the unpaid order is left in history.
        assertTrue(CPNotifyUtil.notifyCpFromQuery(context, (QueryResponse) succeeded.get(0)));
        assertEquals(List.of(10008), reported);
        assertTrue(game.results.isEmpty());
        assertEquals(List.of(unpaid), historyIds());
        assertTrue(HistoryStore.loadRemoteSyncRecords(context).isEmpty());
    }

    @Test
    public void anAmountOutsideTheRangeGivesTheGatewaysCodeAndTheRangeText() {
        // Amount 5 is below the range, so the gateway answers with status error and
        // AMOUNT_OUT_OF_RANGE, and no history record is made.
        WapOrderResponse response = OrderService.placeWapOrder(PaymentType.PAYMENTWALL, "Gold", "vn-gold",
                ProductType.CURRENCY, "5", "10", "cp-1", "", "", "VND", "");
        assertEquals("error", response.getStatus());
        assertEquals(PayHelper.AMOUNT_OUT_OF_RANGE, response.getErrorCode());
        ArrayList<String> range = new ArrayList<String>(List.of("10000", "500000"));
        String text = PayHelper.getErrorMessage(response.getErrorCode(), range,
                new Product("vn-gold", "Gold", "5", "VND", "10", 2, "gold"));
        // The range text combines the range list with the product's currency, giving (10000-500000
        // VND).
        assertTrue(text, text.contains("(10000-500000 VND)"));
        // A null product is accepted with the generic key, which PayMenuPage passes when the
        // gateway gives no response.
        assertTrue(PayHelper.getErrorMessage("orderCreatintgFailTips", range, null).startsWith("The order could not"));
        assertTrue(historyIds().isEmpty());
    }

    @Test
    public void anUnreachableGatewayFailsEachCallWithoutThrowing() throws Exception {
        String tradeId = placeGoldOrder("20000");
        // From here on every call meets a closed port: the query fails with a String, placing
        // returns null, the status update returns false and init throws 4100.
        gateway.stop();
        query(tradeId);
        assertTrue(failed.get(0) instanceof String);
        assertEquals(null, OrderService.placeWapOrder(PaymentType.PAYMENTWALL, "Gold", "vn-gold", ProductType.CURRENCY,
                "20000", "10", "cp-1", "", "", "VND", ""));
        assertFalse(com.brivovia.payment.sdk.server.NotifyStatusUpdater.updateStatus(tradeId,
                com.brivovia.payment.sdk.entity.NotifyStatus.SUCCESSFUL));
        try {
            SDKInitializer.init();
            fail("init needs the gateway");
        } catch (SDKError expected) {
            assertEquals(4100, expected.getCode());
        }
    }

    @Test
    public void aStoredGoogleOrderReachesNoGameWithoutAListenerOrAStatus() throws Exception {
        JSONObject stored = new JSONObject().put("respData", new JSONObject().put("TRADE_ID", "G-1").put("PRO_NAME", "Gems"));
        // notifyCpFromGateway uses the init listener, not the pay listener, and needs ORDER_STATUS
        // in respData. It returns false with neither, false with only the listener and true with
        // both.
        assertFalse(CPNotifyUtil.notifyCpFromGateway(context, stored));
        GameListener game = new GameListener("00");
        UCCallbackListenersSets.setInitListener(game);
        assertFalse(CPNotifyUtil.notifyCpFromGateway(context, stored));
        stored.getJSONObject("respData").put("ORDER_STATUS", "00");
        assertTrue(CPNotifyUtil.notifyCpFromGateway(context, stored));
        assertEquals("G-1", game.results.get(0).getTradeId());
    }
}
