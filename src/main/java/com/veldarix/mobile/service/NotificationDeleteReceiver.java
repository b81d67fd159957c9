/*
 * Records that the user dismissed the notification. It stores the current length of the push
 * notification list as the last message count and marks the foreground service as stopped by the
 * user.
 */
package com.veldarix.mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.util.WSLog;

public class NotificationDeleteReceiver extends BroadcastReceiver {

    String TAG = NotificationDeleteReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The count is the list's length at the moment of dismissal. If fetching it throws,
            // neither preference is written and the exception is only logged.
            int lastPushMessage = PushNotifications.getInstance().fetchNotificationList().length();
            WSLog.writeErrLog(TAG, "Deleted notification by user the interaction : " +lastPushMessage);
            WSSharePreferences.getInstance().setIntParam("key_fore_ground_service_last_msg_count",lastPushMessage);
            WSSharePreferences.getInstance().setBoolParam("key_fore_ground_service_stopped_by_user",true);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onReceive] Exception : " +e);
        }
    }
}
