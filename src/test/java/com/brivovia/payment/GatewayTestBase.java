/*
 * Shared setup for tests that talk to a PaymentGateway server over HTTP. Before each test it
 * starts the server on a free port and points the SDK at it. It also wipes the static queues, the
 * handler registry, the listeners and SDKState, so no test sees another's orders. After each test
 * it stops the server. Subclasses drive asynchronous work with waitFor and runClockUntil, place
 * orders with placeGoldOrder and capture callbacks with GameListener.
 */
package com.brivovia.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.lib.config.AppConstants;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.sdk.SDKState;
import com.brivovia.payment.sdk.entity.PaymentType;
import com.brivovia.payment.sdk.entity.ProductType;
import com.brivovia.payment.sdk.order.HandlerRegistry;
import com.brivovia.payment.sdk.order.OrderService;
import com.brivovia.payment.sdk.order.notify.QueryQueues;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.PaymentGateway;

/**
 * Starts the gateway stand-in on a free port, points the SDK at it as the app "demo-app" in VN, and
 * clears the SDK's shared state.
 */
public abstract class GatewayTestBase {
    protected PaymentGateway gateway;
    protected Context context;

    @Before
    public void startGateway() throws Exception {
        // Port 0 lets the server choose its port; gateway.port() below reads the port it took.
        gateway = PaymentGateway.start(0, "stubs/gateway-data.tsv");
        AppConstants.GATEWAY_URL = "http://localhost:" + gateway.port();
        AppConstants.APP_ID = "demo-app";
        context = RuntimeEnvironment.getApplication();
        IShareVarsOperater.setGlobalContext(context);
        IShareVarsOperater.setCountryCode("VN");
        IShareVarsOperater.setServiceDestroy(true);
        // These fields are static, so they keep their values across tests in the same run unless
        // they are cleared here.
        QueryQueues.paymentWallQueue.clear();
        QueryQueues.fortumoQueue.clear();
        HandlerRegistry.handlers.clear();
        UCCallbackListenersSets.setInitListener(null);
        UCCallbackListenersSets.setPayListener(null);
        SDKState.products = null;
        SDKState.waitingPage = null;
        SDKState.currentPageId = 0;
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Runs the main looper and waits for the workers until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall time. The looper's clock is not moved here; idle only runs tasks
        // that are already due, and the sleep gives worker threads time to post their results.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The assertion comes after the condition, so one last check still runs after the
            // deadline passes, before the test fails.
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Moves the main looper's clock on, a second at a time, until the condition holds. */
    protected static void runClockUntil(Callable<Boolean> condition, int maxSeconds) throws Exception {
        // Each step moves the looper clock by one second so delayed messages fire; with maxSeconds
        // 5, at most 5 simulated seconds pass. waitFor then still allows 10 s of real time for the
        // workers.
        for (int i = 0; i < maxSeconds && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        waitFor(condition);
    }

    /** Places an order for the VN gold product at the stand-in; its trade id. */
    protected String placeGoldOrder(String amount) {
        // Places a PAYMENTWALL currency order with rate 10, cp order cp-1, empty notify and back
        // URLs and attach info attach. The tests pass 20000 or 30000, both inside the 10000-500000
        // range.
        return OrderService.placeWapOrder(PaymentType.PAYMENTWALL, "Gold", "vn-gold", ProductType.CURRENCY, amount, "10",
                "cp-1", "", "", "VND", "attach").getRsp_data().getTrade_id();
    }

    /** A game listener that answers each pay result with the given message, and keeps what it got. */
    protected static class GameListener implements SDKCallbackListener {
        public final List<Response> results = new ArrayList<Response>();
        public final List<SDKError> errors = new ArrayList<SDKError>();
        private final String answer;

        public GameListener(String answer) {
            this.answer = answer;
        }

        /**
         * The SDK reads this answer back. In the tests, 00 and 01 reach the gateway as
         * notify_status, and a null answer makes notifyCpFromQuery return false.
         */
        public synchronized void onSuccessful(int status, Response response) {
            response.setMessage(answer);
            results.add(response);
        }

        public synchronized void onErrorResponse(SDKError error) {
            errors.add(error);
        }
    }
}
