/*
 * Tracks whether a native phone call is in progress by listening to phone-state and outgoing-call
 * broadcasts and passing the result to the NativeCallHandler singleton. onReceive routes by action
 * to inComing or trueCallerOutgoing. Both read the state extra and map it the same way: OFFHOOK
 * sets the status true, IDLE sets it false, and RINGING only logs.
 */
package com.veldarix.mobile.streams;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.util.WSLog;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static String TAG = PhoneStateReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String intent_action = intent.getAction();
        // An intent can match at most one of the two actions, so each broadcast reaches at most
        // one handler, and any other action is ignored.
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent_action)) {
            //inComing call
            inComing(context, intent);
        }
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent_action)) {
            //outgoing call
            trueCallerOutgoing(context, intent);

        }
    }


    private void inComing(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // A missing or unrecognized state matches no branch, so nothing is logged and the call
        // status keeps its previous value.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            WSLog.writeErrLog(TAG, "RINGING SENDS BUSY");

        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            WSLog.writeErrLog(TAG, "OFFHOOK SENDS BUSY");

            NativeCallHandler.getInstance().setNativeCallStatus(true);

        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            WSLog.writeErrLog(TAG, "IDLE SENDS AVAILABLE");
            NativeCallHandler.getInstance().setNativeCallStatus(false);
        }
    }

    private void trueCallerOutgoing(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            WSLog.writeErrLog(TAG, "RINGING SENDS BUSY");

        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            WSLog.writeErrLog(TAG, "OFFHOOK SENDS BUSY");
            NativeCallHandler.getInstance().setNativeCallStatus(true);

        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            WSLog.writeErrLog(TAG, "IDLE SENDS AVAILABLE");
            NativeCallHandler.getInstance().setNativeCallStatus(false);
        }
    }

}
