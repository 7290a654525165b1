/*
 * Every 10 seconds, while the network is up, reports each stored Google sync record to the server
 * as successful and deletes the records the server accepted. NotifyStore is initialised and Google
 * sync orders are imported once, when the handler is built; each tick then runs syncGoogleOrders
 * on a worker thread and reposts afterwards. Records whose report fails stay stored and are sent
 * again on the next tick.
 */
package com.brivovia.payment.sdk.order.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.util.NetworkUtil;
import com.brivovia.payment.lib.util.TaskExecutor;
import com.brivovia.payment.sdk.entity.NotifyStatus;
import com.brivovia.payment.sdk.operator.HistoryRecordImportOperator;
import com.brivovia.payment.sdk.order.store.NotifyRecord;
import com.brivovia.payment.sdk.order.store.NotifyStore;
import com.brivovia.payment.sdk.server.OrderStatusReporter;

import java.util.ArrayList;

import org.json.JSONObject;

public class GoogleOrderSyncHandler {
	private static int syncIntervalMs = 10000;
	private static final String googleSyncLogTag = GoogleOrderSyncHandler.class.getSimpleName();
	public static Handler createGoogleSyncHandler(final Context context) {
		// Store init is called before the import, and both run before the handler exists; the
		// caller must send the first message.
		NotifyStore.init();
		HistoryRecordImportOperator.importGoogleSyncOrders(context);
		Handler googleSyncHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Logger.logDebug(googleSyncLogTag, "sync googleOrder to server handeler" + msg.what);
	        	if (IShareVarsOperater.isServiceDestroy()) {
	        		// Removes pending messages of this code and does not repost, ending the loop.
	        		this.removeMessages(msg.what);
	        	} else {
		        	TaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							syncGoogleOrders();
			        		// syncGoogleOrders catches every Exception itself, so this repost
			        		// follows each pass.
			        		sendEmptyMessageDelayed(0, syncIntervalMs);
						}
	        		});
	        	}
			}
		};
		return googleSyncHandler;		
	}
	private static void syncGoogleOrders() {
		try {
			// Without network the pass does nothing and the records wait for a later tick.
			if (NetworkUtil.isNetworkAvailable(IShareVarsOperater.getGlobalContext())) {
	    		ArrayList<NotifyRecord> records = NotifyStore.loadSyncRecords(IShareVarsOperater.getGlobalContext());
	    		if(records.size() > 0) {
		    		final int size = records.size();
		    		for(int i = 0; i < size; i++) {
		    			final NotifyRecord record = records.get(i);
		    			final String orderId = record.tradeId;
		    			Logger.logDebug(googleSyncLogTag, "order in google:" + orderId);
		    			try {
		    				JSONObject json = new JSONObject(); 
		    				// Concatenating with "" turns each field into a string, and a null
		    				// field into the text "null".
		    				json.put("trade_id", "" +record.tradeId);
		    				json.put("gw_result", "" +record.gwResult);
		    				json.put("gw_order_id", "" +record.gwOrderId);
		    				// The record is removed only when report returns true; a false return
		    				// or an exception keeps it for the next tick.
		    				if (OrderStatusReporter.report(orderId, json, NotifyStatus.SUCCESSFUL)) {
		    					NotifyStore.removeSyncRecord(IShareVarsOperater.getGlobalContext(), orderId);
		    				}
		        		} catch(Exception e) {
		    				e.printStackTrace();
		        			// A failure is logged per record and the loop moves on, so one bad
		        			// record does not block the others.
		        			Logger.logError(googleSyncLogTag, "Can't Sync Google Order:" + orderId + " To Server By " + (e.getMessage() == null? "" : e.getMessage()));	
		        		}
		    		}
	    		}
			}
		} catch(Exception e) {
    		e.printStackTrace();
    	}
	}
}
