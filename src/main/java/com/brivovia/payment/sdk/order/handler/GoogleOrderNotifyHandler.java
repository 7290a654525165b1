/*
 * Every 10 seconds, replays each stored notify record to the CP through the gateway notifier on a
 * worker thread. Records are only read here, never removed, and a record whose JSON fails to parse
 * or whose notification throws is logged and skipped so the rest still go out. The loop ends when
 * a tick finds the service destroyed.
 */
package com.brivovia.payment.sdk.order.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.log.Logger;
import com.brivovia.payment.lib.util.TaskExecutor;
import com.brivovia.payment.sdk.notify.CPNotifyUtil;
import com.brivovia.payment.sdk.order.store.NotifyRecord;
import com.brivovia.payment.sdk.order.store.NotifyStore;

import java.util.ArrayList;

import org.json.JSONObject;

public class GoogleOrderNotifyHandler {
	/**
	 * Wait counted from the end of a pass, since the repost comes after the loop over all records.
	 */
	private static int notifyIntervalMs = 10000;
	private static String googleNotifyLogTag = GoogleOrderNotifyHandler.class.getSimpleName();
	/**
	 * Nothing is posted here; the loop starts only when a caller sends the first message.
	 */
	public static Handler createNotifyHandler(final Context context) {
		Handler orderQueryHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (IShareVarsOperater.isServiceDestroy()) {
					// Returns without reposting, which ends the loop; messages already queued are
					// left in place.
					return;
				}
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						ArrayList<NotifyRecord> records = NotifyStore.loadNotifyRecords(IShareVarsOperater.getGlobalContext());
						for(int i = 0; i< records.size(); i++) {
							NotifyRecord record = records.get(i);
							try {
								JSONObject o = new JSONObject(record.orderJson);
								CPNotifyUtil.notifyCpFromGateway(IShareVarsOperater.getGlobalContext(), o);
							} catch (Exception e) {
								Logger.logError(googleNotifyLogTag, "Order:" + record.tradeId +" Notify Google Order To CP Fail Cause By:" + e.getMessage());	
							}
						}
						// Reposted from the worker thread; the next tick checks the service.
						sendEmptyMessageDelayed(0, notifyIntervalMs);
					}
				});
			}
		};
		return orderQueryHandler;		
	}
}
