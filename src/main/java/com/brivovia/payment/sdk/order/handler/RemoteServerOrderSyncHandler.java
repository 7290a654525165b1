/*
 * Every 2 minutes, pushes the notify status of each pending history record to the remote server
 * and deletes the records the server took. HistoryStore is initialised and sync orders are
 * imported once, when the handler is built; each tick runs on a worker thread and reposts itself
 * on every path, whether the network is down, the pass completes or it throws. Only a tick that
 * finds the service destroyed stops the loop, and the caller must send the first message.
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
import com.brivovia.payment.sdk.order.store.HistoryRecord;
import com.brivovia.payment.sdk.order.store.HistoryStore;
import com.brivovia.payment.sdk.server.NotifyStatusUpdater;

import java.util.ArrayList;

public class RemoteServerOrderSyncHandler {

	/**
	 * 1000 * 60 * 2 = 120 000 ms between passes.
	 */
	private static int remoteSyncIntervalMs = 1000 * 60 * 2;
	private static String remoteSyncLogTag = RemoteServerOrderSyncHandler.class.getSimpleName();
	public static Handler createRemoteSyncHandler(final Context context) {
		// Init runs before the import and before any tick loads records.
		HistoryStore.init();
		HistoryRecordImportOperator.importSyncOrders(context);
		Handler orderQueryHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Logger.logDebug(remoteSyncLogTag, "sync order to service handeler" + msg.what);
	        	if (IShareVarsOperater.isServiceDestroy()) {
	        		// Clears pending messages of this code without reposting, ending the loop.
	        		this.removeMessages(msg.what);
	        	} else {
		        	TaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
			        		try {
			        			// With no network nothing is loaded; the next try comes 2 minutes
			        			// later.
			        			if (!NetworkUtil.isNetworkAvailable(IShareVarsOperater.getGlobalContext())) {
			        				sendEmptyMessageDelayed(0, remoteSyncIntervalMs);
			        				return;
			        			}
				        		ArrayList<HistoryRecord> records = HistoryStore.loadRemoteSyncRecords(IShareVarsOperater.getGlobalContext());
				        		
				        		if(records.size() > 0) {
				        			int offSet=0;
				        			final int size = records.size();
				        			for(int i = 0; i < size; i++) {
				        				// records is a snapshot of the store, so each is read at
				        				// its own index; offSet counts the updates that failed.
				        				final HistoryRecord record = records.get(i);
				        				final String orderId = record.orderId;
				        				Logger.logDebug(remoteSyncLogTag, "sync order in 2 minutes:" + orderId);
				        				// The stored status string is converted with
				        				// NotifyStatus.stringToValue before the update.
				        				boolean isRemoteSync = NotifyStatusUpdater.updateStatus(orderId, NotifyStatus.stringToValue(record.notifyStatus));
				        				// Example: with three records where only the second update
				        				// returns false, the first and third are removed, the
				        				// second stays for the next pass and offSet ends at 1.
				        				if (isRemoteSync) {
				        					HistoryStore.removeRemoteSyncRecord(IShareVarsOperater.getGlobalContext(), orderId);
				        				} else {
				        					offSet++;
				        				}
				        			}
				        		}else{
				        			Logger.logDebug(remoteSyncLogTag, "no orders need to sync to remote service");
				        		}
						        sendEmptyMessageDelayed(0, remoteSyncIntervalMs);
			        		} catch(Exception e) {
			        			// The error is logged, then the repost below keeps the loop alive.
			        			Logger.logError(remoteSyncLogTag, "syncServiceOrderHandler comeout of exception：" + (e.getMessage() == null? "" : e.getMessage()));	
						        sendEmptyMessageDelayed(0, remoteSyncIntervalMs);
				    		}
						}
	        		});
	        	}
			}
		};
		return orderQueryHandler;		
	}
}
