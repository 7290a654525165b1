/*
 * Advances a per-order query series: posts the next code after its table delay or, once the table
 * is used up, drops the order from its queue, the handler registry and the history store.
 */
package com.brivovia.payment.sdk.order.handler;

import android.content.Context;
import android.os.Handler;

import com.brivovia.payment.sdk.order.HandlerRegistry;
import com.brivovia.payment.sdk.order.store.HistoryStore;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class RetryHandler {
	protected static void scheduleRetry(Context context, Vector<HashMap<String, JSONObject>> queue, HashMap<String, JSONObject> map, Handler self, int nextSchedule, int[] delaySeconds) {
		String orderId = map.keySet().iterator().next();
		// Reached when nextSchedule equals the table length: 7 for Fortumo, 8 for PaymentWall.
		if(nextSchedule >= delaySeconds.length) {
			self.removeMessages(nextSchedule);
			queue.remove(map);
			HandlerRegistry.handlers.remove(self);
			HistoryStore.removeHistoryRecord(context, orderId);
		} else {
			// Example: code 3 on the Fortumo table is posted after 60 000 ms.
			self.sendEmptyMessageDelayed(nextSchedule, 1000 * delaySeconds[nextSchedule]);
		}
	}
}
