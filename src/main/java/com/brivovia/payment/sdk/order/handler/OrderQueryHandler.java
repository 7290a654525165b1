/*
 * Every 30 minutes, re-queries each order in the history store and passes successful responses to
 * the CP notifier. History orders are imported once when the handler is built; each tick runs on a
 * worker thread, loads the records, starts one query per order and reposts itself after the loop.
 * Unlike the per-order handlers, a refused CP notification or a failed query is only logged here,
 * and the order is queried again on the next pass if it is still in the store.
 */
package com.brivovia.payment.sdk.order.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.util.TaskExecutor;
import com.brivovia.payment.sdk.entity.QueryResponse;
import com.brivovia.payment.sdk.notify.CPNotifyUtil;
import com.brivovia.payment.sdk.operator.HistoryRecordImportOperator;
import com.brivovia.payment.sdk.operator.QueryOrderOperator;
import com.brivovia.payment.sdk.order.store.HistoryRecord;
import com.brivovia.payment.sdk.order.store.HistoryStore;

import java.util.ArrayList;

public class OrderQueryHandler {
	/**
	 * 1000 * 60 * 30 = 1 800 000 ms, counted from the end of a pass's loop.
	 */
	private static int queryIntervalMs = 1000 * 60 * 30;
	private static String orderQueryLogTag = OrderQueryHandler.class.getSimpleName();
	public static Handler createOrderQueryHandler(final Context context) {
		// Import is called once, before the handler is built; nothing is posted here, so the
		// caller sends code 0 to start.
		HistoryRecordImportOperator.importHistoryOrders(context);
		Handler orderQueryHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// Messages with any other code are ignored.
				if (msg.what == 0) {
					// A destroyed service removes pending code-0 messages and stops the reposting.
					if (IShareVarsOperater.isServiceDestroy()) {
		        		this.removeMessages(msg.what);
		        	} else {
			        	TaskExecutor.execute(new Runnable() {
							@Override
							public void run() {
								Logger.logDebug(orderQueryLogTag, "service handeler" + msg.what);
				        		
				        		try {
									// The catch below swallows any exception without a log, so a
									// failing load skips this pass but the repost still happens.
									ArrayList<HistoryRecord> records = HistoryStore.loadHistoryRecords(IShareVarsOperater.getGlobalContext());
									if(records.size() > 0) {
							    		
					        			final int size = records.size();
					        			for(int i = 0; i < size; i++) {
					        				// Held in final locals so the anonymous callbacks can
					        				// capture this iteration's record and order id.
					        				final HistoryRecord record = records.get(i);
					        				final String orderId = record.orderId;
					        				Logger.logDebug(orderQueryLogTag, "order in 30 minutes:" + orderId);
					        				QueryOrderOperator.queryOrder(IShareVarsOperater.getGlobalContext(), orderId, record.extInfo,
										        		new ABSCallBack() {
				            							@Override
				            							public void call(Object... objs) {
				            								QueryResponse resp = (QueryResponse) objs[0];
				            								HistoryStore.saveQueryResult(IShareVarsOperater.getGlobalContext(), orderId, resp.getOriginalJsonStr());
				            								// The record's ext_info is set on the response data
				            								// after the raw JSON is saved and before the CP is
				            								// notified.
				            								resp.getRsp_data().setExt_info(record.extInfo);
				            								try {
						        				        		Logger.logEvent(orderQueryLogTag, "Order Query", "oid="+orderId+"&qt=x"+"&rs=Succ&desc=From 30m History");
						        				        	} catch (Exception e) {
						        				        		e.printStackTrace();
						        				        	}
				            								
				            								// The notification result is not checked; the only
				            								// further attempt is the next half-hour pass.
				            								CPNotifyUtil.notifyCpFromQuery(IShareVarsOperater.getGlobalContext(), resp);				
				            							}
				            						},
										        		new ABSCallBack() {
				            							@Override
				            							public void call(Object... objs) {
				            								// A non-QueryResponse argument is logged as Fail
				            								// with its text; otherwise the order status is
				            								// logged, or Unknown when rsp_data is null.
				            								if(objs.length > 0 && !(objs[0] instanceof QueryResponse)) {
				            									Logger.logEvent(orderQueryLogTag, "Order Query", "oid="+orderId+"&qt=x"+"&rs=Fail&desc=" + objs[0].toString());
				            								} else {
				            									QueryResponse resp = (QueryResponse) objs[0];
				            									Logger.logEvent(orderQueryLogTag, "Order Query", "oid="+orderId+"&qt=x"+"&rs=Succ&desc=" + 
				    			                						"Order Status Error[Order Status:" + (resp.getRsp_data() != null? resp.getRsp_data().getOrder_status(): "Unknown") + "]");
				            								}
				            							}
				            						}
									        		);
					        			}
									}
								} catch (Exception e) {
								}
								// Reposted from the worker after every pass, including one that
								// threw.
								sendEmptyMessageDelayed(0, queryIntervalMs);
							}
		        		});
		        	}
				}
			}
		};
		return orderQueryHandler;		
	}
}
