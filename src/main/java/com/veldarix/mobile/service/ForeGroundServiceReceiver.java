/*
 * Starts StreamsForeGroundService on any broadcast it receives. First it records in shared
 * preferences that the foreground service is running, writing the flag only when it is not already
 * set. Any failure is swallowed without logging.
 */
package com.veldarix.mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldarix.mobile.helper.WSSharePreferences;

public class ForeGroundServiceReceiver extends BroadcastReceiver {

    String TAG = ForeGroundServiceReceiver.class.getCanonicalName();


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if(!WSSharePreferences.getInstance().getBoolParam("key_fore_ground_service_running")){
                WSSharePreferences.getInstance().setBoolParam("key_fore_ground_service_running",true);
            }
            Intent serviceIntent = new Intent(context, StreamsForeGroundService.class);
            context.startService(serviceIntent);
        }catch (Exception e){

        }
    }
}
