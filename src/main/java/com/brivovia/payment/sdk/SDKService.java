/*
 * Background service that PaymentSDK.init starts. On creation it fills the shared context if init
 * has not, marks itself as running in IShareVarsOperater, and starts five order-job handlers with
 * one empty message each. It offers no binding, so it runs only by being started.
 */
package com.brivovia.payment.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.order.handler.GoogleOrderNotifyHandler;
import com.brivovia.payment.sdk.order.handler.GoogleOrderSyncHandler;
import com.brivovia.payment.sdk.order.handler.OrderHeartBeatHandler;
import com.brivovia.payment.sdk.order.handler.OrderQueryHandler;
import com.brivovia.payment.sdk.order.handler.RemoteServerOrderSyncHandler;

/**
 * Runs the order jobs: the heartbeat, the history query, the server sync and the Google order jobs.
 */
public class SDKService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps an existing context, normally the one init set, and falls back to the service's
        // own application context otherwise.
        if (IShareVarsOperater.getGlobalContext() == null) {
            IShareVarsOperater.setGlobalContext(getApplicationContext());
        }
        IShareVarsOperater.setServiceDestroy(false);
        Handler[] handlers = new Handler[]{
                OrderHeartBeatHandler.createHeartBeatHandler(this),
                OrderQueryHandler.createOrderQueryHandler(this),
                RemoteServerOrderSyncHandler.createRemoteSyncHandler(this),
                GoogleOrderSyncHandler.createGoogleSyncHandler(this),
                GoogleOrderNotifyHandler.createNotifyHandler(this)};
        for (Handler handler : handlers) {
            // Each handler gets one empty message with what set to 0, sent in array order.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy, so isServiceDestroy reports true from the start of teardown.
        IShareVarsOperater.setServiceDestroy(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
