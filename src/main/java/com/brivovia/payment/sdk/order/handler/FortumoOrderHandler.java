/*
 * Queries the status of one queued Fortumo order on a growing schedule until the CP accepts a
 * notification or the delay table is used up. The handler's message code n counts the queries
 * already made: each message runs one query on a worker thread and, when the query fails or the CP
 * notification returns false, RetryHandler.scheduleRetry posts code n + 1 after
 * retryDelaysSeconds[n + 1] seconds. With seven delays the first query runs after 10 seconds and
 * the seventh and last after 10 + 30 + 60 + 110 + 190 + 320 + 530 = 1250 seconds.
 */
package com.brivovia.payment.sdk.order.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.util.TaskExecutor;
import com.brivovia.payment.sdk.entity.QueryResponse;
import com.brivovia.payment.sdk.order.HandlerRegistry;
import com.brivovia.payment.sdk.notify.CPNotifyUtil;
import com.brivovia.payment.sdk.order.notify.QueryQueues;
import com.brivovia.payment.sdk.operator.QueryOrderOperator;
import com.brivovia.payment.sdk.order.store.HistoryStore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FortumoOrderHandler extends RetryHandler {
	
	
	/**
	 * Seconds to wait before each query, indexed by message code; its length, 7, is the number of
	 * queries before the order is dropped from the queue and the history store.
	 */
	static int[] retryDelaysSeconds = new int[]{10, 30, 60, 110, 190, 320, 530};
	static String fortumoLogTag = "FortumoOrderHadler";
	public static void startFortumoQuery(final Context context, final HashMap<String, JSONObject> map) {
		
		// Only the first key is read, so the map is expected to hold one order id mapped to its
		// order JSON; the same map instance is what scheduleRetry later removes from
		// QueryQueues.fortumoQueue.
		final String orderId = map.keySet().iterator().next();
		final JSONObject order = map.get(orderId);
		// new Handler() with no Looper binds to the calling thread's Looper, so handleMessage runs
		// there while the query itself is handed to TaskExecutor.
		final Handler paymentWallHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only the what of sendMsg is read: msg.what + 1 is both the qt count in the logs
				// and the index of the next delay passed to scheduleRetry.
				final Message sendMsg = new Message();
				sendMsg.what = msg.what +1;
				final Handler self = this;
				
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						// A missing ext_info key prints the stack trace and leaves the empty
						// string, so the query still goes out.
						String ext_info = "";
						try {
							ext_info = order.getString("ext_info");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						QueryOrderOperator.queryOrder(context, orderId, ext_info, new ABSCallBack() {
							@Override
							public void call(Object... objs) {
								QueryResponse resp = (QueryResponse) objs[0];
								HistoryStore.saveQueryResult(context, orderId, resp.getOriginalJsonStr());
								try {
									Logger.logEvent(fortumoLogTag, "Order Query", "oid="+orderId+"&qt=("+sendMsg.what+")"+"&rs=Succ&desc=Formoto Order");
									} catch (Exception e) {
										e.printStackTrace();
									}

								// False means the CP did not accept the result, so another query
								// is scheduled; true cancels any pending next query and
								// unregisters the handler, ending the series.
								if(!CPNotifyUtil.notifyCpFromQuery(context, resp)) {
									scheduleRetry(context, QueryQueues.fortumoQueue, map, self, sendMsg.what, retryDelaysSeconds);
									try {
										Logger.logEvent(fortumoLogTag, "Order Query", "oid="+orderId+"&qt=("+sendMsg.what+")"+"&rs=Succ&desc=CP Response Fail[Order Query Try Later");
										} catch (Exception e) {
											e.printStackTrace();
										}
								} else {
									self.removeMessages(sendMsg.what);
									HandlerRegistry.handlers.remove(self);
								}
							}
						},
						new ABSCallBack() {
							@Override
							public void call(Object... objs) {
								// A first argument that is not a QueryResponse is logged as a
								// failure with its text; otherwise objs[0] is read as a
								// QueryResponse and its order status is logged, or Unknown when
								// rsp_data is null.
								if(objs.length > 0 && !(objs[0] instanceof QueryResponse)) {
									Logger.logEvent(fortumoLogTag, "Order Query", "oid="+orderId+"&qt=("+sendMsg.what+")"+"&rs=Fail&desc="+objs[0].toString());
								} else {
									QueryResponse resp = (QueryResponse) objs[0];
									Logger.logEvent(fortumoLogTag, "Order Query", "oid="+orderId+"&qt=("+sendMsg.what+")" + "&rs=Succ&desc=" + 
			        								 "Order Status Error[Order Status:" + (resp.getRsp_data() != null? resp.getRsp_data().getOrder_status(): "Unknown") + "]");
								}
								// Both kinds of error are retried on the same schedule as a
								// refused CP notification.
								scheduleRetry(context, QueryQueues.fortumoQueue, map, self, sendMsg.what, retryDelaysSeconds);
							}
						}
	        			);			
					}
				});
			}
		};
		HandlerRegistry.handlers.add(paymentWallHandler);
		// Registering before posting keeps the handler in HandlerRegistry.handlers for the whole
		// series; code 0 is posted after 1000 * 10 = 10 000 ms.
		paymentWallHandler.sendEmptyMessageDelayed(0, 1000 * retryDelaysSeconds[0]);
	}
	
}
