/*
 * Runs push-notification display in a started service that offers no binding. Creation registers
 * the service in APPMediator as the foreground-service context. Every start command then hands
 * notification preparation to the application's executor, so it runs off the main thread. The
 * bind, rebind, unbind and destroy callbacks only log.
 */
package com.veldarix.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.util.WSLog;

public class StreamsForeGroundService extends Service {

        /**
         * The tag puts "displayNotification" before the class name.
         */
        String TAG = "displayNotification"+ StreamsForeGroundService.class.getCanonicalName();

        @Override
        public void onCreate() {
            super.onCreate();
            try {
                APPMediator.getInstance().setForeGroundServiceContext(this);
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[onCreate] Exception : " + e);
            }
        }


        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            try {
                // Inside the lambda, this is the service, since lambdas have no this of their own.
                // The catch covers only submission failures, such as a rejected task, not errors
                // inside prepareToDisplayNotification.
                StreamsApplication.getInstance().executorService.execute(() -> {
                    PushNotifications.getInstance().prepareToDisplayNotification(this);
                });
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[onStartCommand] Exception : " + e);
            }
            // START_REDELIVER_INTENT asks the system to restart the service with the last intent
            // delivered if it is killed.
            return START_REDELIVER_INTENT;
        }

         /*
        * (non-Javadoc)
        * @see android.app.Service#onBind(android.content.Intent)
        */
        @Override
        public IBinder onBind(Intent intent) {
            WSLog.writeInfoLog(TAG,"----------onBind---------------");
            // No binder is offered, so bind requests get no interface.
            return null;
        }

        @Override
        public void onRebind(Intent intent) {
            super.onRebind(intent);
            WSLog.writeInfoLog(TAG,"----------onRebind---------------");
        }

    @Override
    public boolean onUnbind(Intent intent) {
        WSLog.writeInfoLog(TAG,"----------onUnbind---------------");
        return super.onUnbind(intent);
    }

        /*
         * (non-Javadoc)
         * @see android.app.Service#onDestroy()
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            try {
                WSLog.writeInfoLog(TAG,"----------onDestroy---------------");
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + e);
            }
        }
    }
