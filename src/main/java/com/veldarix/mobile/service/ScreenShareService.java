/*
 * Keeps screen sharing in a foreground service with an ongoing notification that reopens
 * ConnectMeActivity for the sharing call's uid. Each start command rebuilds that notification and
 * re-enters the foreground under id 110. Newer Android versions also get the media projection
 * service type. Every stop path drops foreground state, removing the notification, and stops the
 * service. In-process callers reach the instance through LocalBinder.
 */
package com.veldarix.mobile.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.util.WSLog;

public class ScreenShareService extends Service {

    private static final String TAG = "ScreenShareService";
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Each start posts the notification and enters the foreground under id 110. A null intent
     * posts it without a uid.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WSLog.writeInfoLog(TAG,"[onStartCommand] :::::::::::::::::::: ");
        createNotificationChannel(intent);
        // The superclass returns the framework default, START_STICKY for current target SDKs.
        return super.onStartCommand(intent, flags, startId);
    }

    private void createNotificationChannel(Intent data) {
        try {
            String uid = data != null ? data.getStringExtra("uid") : null;

            Intent connectMeIntent = new Intent(this, ConnectMeActivity.class);
            connectMeIntent.putExtra("uid", uid);
            // The millisecond time as request code gives each start its own PendingIntent, so the
            // newest uid is the one opened.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), connectMeIntent, APPMediator.getInstance().getPendingIntentFlag());

            // The small icon comes from ThemeHelper, and the chronometer counts from the moment
            // the notification is built.
            Notification notification = new NotificationCompat.Builder(this, "screenshare_id")
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.screenshare_active))
                    .setSmallIcon(ThemeHelper.getInstance().getNotificationIcon(getApplicationContext()))
                    .setContentText("Screen Share Started")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setUsesChronometer(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOngoing(true)
                    .setCategory(Notification.CATEGORY_CALL)
                    .build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The id "screenshare_id" must match the builder's. The channel is created before
            // startForeground below posts the notification.
            NotificationChannel notificationChannel = new NotificationChannel("screenshare_id", "screenshare", NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);

            }

            // From API 30 (R) the start names the media projection type, which screen capture
            // through MediaProjection needs; older versions use the plain call.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ServiceCompat.startForeground(this, 110, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                startForeground(110, notification);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createNotificationChannel] Exception :: " + e.getMessage());
        }
    }


    @Override
    public boolean stopService(Intent name) {
        WSLog.writeInfoLog(TAG,"[stopService] :::::::::::::::::::: ");
        stopForeground(true);
        stopSelf();
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        WSLog.writeInfoLog(TAG,"[onDestroy] :::::::::::::::::::: ");
        // Dropping foreground here also removes the notification when the service is destroyed by
        // any route.
        stopForeground(true);
        stopSelf();
        super.onDestroy();

    }
    /**
     * For bound clients: stopForeground(true) removes the notification, then stopSelf ends the
     * service.
     */
    public void stopScreenShareService(){
        stopForeground(true);
        stopSelf();
    }
    public class LocalBinder extends Binder {
        public ScreenShareService getService() {
            return ScreenShareService.this;
        }
    }
}
