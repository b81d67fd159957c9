/*
 * Tracks screen on and off broadcasts. It publishes the state to APPMediator and asks
 * SoftPhoneHandler to check the ring status when the screen turns off. It then passes the state to
 * ScreenStateService as the "screen_state" extra.
 */
package com.veldarix.mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.util.WSLog;

/**
 * The Class ScreenStateReceiver.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    /**
     * The tag.
     */
    String TAG = ScreenStateReceiver.class.getCanonicalName();

    /**
     * The last time.
     */
    private long lastTime = 0;

    /**
     * The screen off.
     */
    private boolean screenOff;

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The receiver's context goes to APPMediator on every broadcast, before the action is
            // checked.
            APPMediator.getInstance().setForeGroundServiceContext(context);
            // Seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000. It is stored as
            // lastTime only on screen off.
            final long currentTime = System.currentTimeMillis() / 1000;
            // A null action throws here and is only logged. Any other action leaves screenOff at
            // its previous value.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOff = true;
                APPMediator.getInstance().setScreenOff(screenOff);
                lastTime = currentTime;
                SoftPhoneHandler.getInstance().checkRingStatusAndSetSilent();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOff = false;
                APPMediator.getInstance().setScreenOff(screenOff);

            }
            WSLog.writeErrLog(TAG, "screen state isScreenOff ::: " + screenOff + " :: " + context+"  :: intent.getAction :: "+intent.getAction());
            // Every action that gets this far starts the service, carrying the current screenOff
            // value.
            Intent serviceIntent = new Intent(context, ScreenStateService.class);
            serviceIntent.putExtra("screen_state", screenOff);
            context.startService(serviceIntent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
        }
    }
}
