/*
 * Handles each received intent on the IntentService worker thread by logging its contents, then
 * announces completion with an in-process local broadcast of REGISTRATION_COMPLETE that receivers
 * inside the app can listen for.
 */
package com.veldarix.mobile.streams;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;

public class RegistrationIntentService extends IntentService {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    private static final String TAG = RegistrationIntentService.class.getCanonicalName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            WSUtil.dumpIntent(TAG, intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onHandleIntent] Exception " + e);
        }

        // This is sent whether or not dumping the intent threw, because that exception is caught
        // and only logged above.
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
