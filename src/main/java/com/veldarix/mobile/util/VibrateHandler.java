/*
 * Process-wide singleton that starts and stops a repeating vibration, with bVibrateStatus
 * preventing a double start or stop. An optional one-second watchdog timer runs verifyVibrate.
 * verifyVibrate stops the vibration once there are no active softphone calls and no ConnectMe
 * rooms. stopVibrate also cancels that timer.
 */
package com.veldarix.mobile.util;

import android.content.Context;
import android.os.Vibrator;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.softphone.SoftPhoneHandler;

import java.util.Timer;
import java.util.TimerTask;

public class VibrateHandler
{
    private static VibrateHandler instance = null;
    String TAG = VibrateHandler.class.getCanonicalName();

    private boolean bVibrateStatus = false;
    private Timer timer = null;

    /**
     * Created lazily on first call.
     */
    public static VibrateHandler getInstance()
    {
        if ( instance == null )
        {
            instance = new VibrateHandler();
        }
        return instance;
    }

    public void startVibrate()
    {
        try
        {
            // A second start while vibrating is ignored, so only one pattern runs.
            if (bVibrateStatus)
            {
                WSLog.writeErrLog(TAG,"[startVibrate] Vibrating Already");
                return;
            }

            Vibrator v = (Vibrator) StreamsApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            // Start without a delay
            // Vibrate for 500 milliseconds
            // Sleep for 1000 milliseconds
            long[] pattern = { 0, 500, 1000};

            // The '0' here means to repeat indefinitely
            // '0' is actually the index at which the pattern keeps repeating from (the start)
            // To repeat the pattern from any other point, you could increase the index, e.g. '1'
            v.vibrate(pattern, 0);
            // The pattern is 0 ms delay, 500 ms on and 1000 ms off, repeating from index 0 in 1.5
            // s cycles until cancel is called.
            bVibrateStatus = true;
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"[startVibrate] Exception "+e);
        }
    }

    private void startTimer()
    {
        try
        {
            // The old timer is cancelled first so at most one watchdog runs.
            cancelTimer();

            timer = new Timer();
            // First check one second after start, then every second, on the Timer's background
            // thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    verifyVibrate();
                }
            },1000,1000);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"[startTimer] Exception "+e);
        }
    }

    private void cancelTimer()
    {
        try
        {
            if ( timer != null )
            {
                timer.cancel();
                timer = null;
            }
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"[cancelTimer] Exception "+e);
        }
    }

    private void verifyVibrate()
    {
        try
        {
            WSLog.writeErrLog(TAG,"Verifying the Vibration Status on Timer");

            // If vibration was already stopped elsewhere, the watchdog only cancels itself.
            if ( !bVibrateStatus )
            {
                cancelTimer();
                return;
            }

            // Any active call or room keeps the vibration going; only when both lists are empty is
            // it stopped.
            if ( SoftPhoneHandler.getInstance().getActiveCallsList().size() > 0 ||
                            ConnectMeHandler.getInstance().getRoomList().size() > 0
            )
            {

            }
            else
            {
                stopVibrate();
                // stopVibrate has already cancelled the timer, so this call finds it null and does
                // nothing.
                cancelTimer();
                WSLog.writeErrLog(TAG,"Some thing Serious wrong with out code Why are we not stopping vibrating");
            }
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"[verifyVibrate] Exception "+e);
        }
    }

    public void stopVibrate()
    {
        try
        {
            // An APPMediator application context is required here, even though the vibrator
            // service comes from StreamsApplication.
            if (APPMediator.getInstance().getApplicationContext() == null)
            {
                WSLog.writeErrLog(TAG,"[stopVibrate] No Context Here");
                return;
            }

            // Stopping when not vibrating does nothing.
            if (!bVibrateStatus)
            {
                WSLog.writeErrLog(TAG,"[stopVibrate] Vibrating Already");
                return;
            }

            Vibrator v = (Vibrator) StreamsApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            v.cancel();
            // Clearing the flag lets the next startVibrate run.
            bVibrateStatus = false;
            cancelTimer();
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"[stopVibrate] Exception "+e);
        }
    }
}
