/*
 * Starts the per-order query series for orders waiting in the PaymentWall and Fortumo queues,
 * checking both once a second on this handler's own thread. An order is started only while its
 * JSON has isQuery false, and the flag is set to true before starting, so later ticks skip it. The
 * loop stops when a tick finds the service destroyed.
 */
package com.brivovia.payment.sdk.order.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.order.notify.QueryQueues;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderHeartBeatHandler {

	private static String heartBeatLogTag = OrderHeartBeatHandler.class.getSimpleName();
	
	public static int heartBeatIntervalMs = 1000 * 1;
	/**
	 * Nothing is posted here; the caller sends the first message, and each live tick reposts code
	 * 0.
	 */
	public static Handler createHeartBeatHandler(final Context context) {
		Handler orderQueryHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (IShareVarsOperater.isServiceDestroy()) {
	        		this.removeMessages(msg.what);
	        	} else {
					if(QueryQueues.paymentWallQueue.size() > 0) {
						// Any exception, such as an order JSON without isQuery, ends this queue's
						// scan for the tick without a log; the Fortumo scan still runs.
						try {
							for(HashMap<String, JSONObject> map: QueryQueues.paymentWallQueue) {
								String orderId = map.keySet().iterator().next();
								if(!map.get(orderId).getBoolean("isQuery")) {
									Logger.logDebug(heartBeatLogTag, "start query order:" + orderId);
									JSONObject json = map.get(orderId);
									json.put("isQuery", true);
									map.put(orderId, json);
									// Called from handleMessage, so the per-order handler created
									// inside binds to this handler's Looper.
									PaymentWallOrderHandler.startPaymentWallQuery(IShareVarsOperater.getGlobalContext(), map);
								}
							}
						} catch(Exception e) {
						}
					}
					if(QueryQueues.fortumoQueue.size() > 0) {
						try {
							for(HashMap<String, JSONObject> map: QueryQueues.fortumoQueue) {
								String orderId = map.keySet().iterator().next();
								if(!map.get(orderId).getBoolean("isQuery")) {
									Logger.logDebug(heartBeatLogTag, "start query order:" + orderId);
									JSONObject json = map.get(orderId);
									json.put("isQuery", true);
									map.put(orderId, json);
									FortumoOrderHandler.startFortumoQuery(IShareVarsOperater.getGlobalContext(), map);
								}
							}
						} catch (Exception e) {
						}
					}
			        // Reposted only on the live branch, so a destroyed service stops the ticks.
			        this.sendEmptyMessageDelayed(0, heartBeatIntervalMs);
	        	}
			}
		};
		return orderQueryHandler;		
	}
}
