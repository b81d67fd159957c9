package com.veldarix.mobile.streams;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.veldarix.mobile.util.WSLog;

/**
 * The service started here must call completeWakefulIntent with the intent it receives, or the
 * wake lock stays held.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = GcmBroadcastReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        WSLog.writeInfoLog(TAG, "Rceived GCM Event");
        // Explicitly specify that FCMIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                FCMIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports OK to the broadcast sender once the service start has been requested.
        setResultCode(Activity.RESULT_OK);
    }
}
