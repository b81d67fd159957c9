/*
 * Handles native call-state changes through the PhoneStateListener callback, running the same
 * steps as the TelephonyCallback listener: each state stores the raw state in
 * SoftPhoneHandler.isCallRinging, sets NativeCallHandler's flag and updates
 * is_nativecall_received, which IDLE uses to decide on restoring audio and reporting the hangup. A
 * main-looper Handler re-registers the Bluetooth receiver 3000 ms after IDLE, and RINGING cancels
 * that pending post and unregisters the receiver. Exceptions are logged and swallowed.
 */
package com.veldarix.mobile.listeners;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.veldarix.mobile.bluetooth.BluetoothHandler;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.webrtc.WSMediaStreamHandler;

public class GSMCallsListener extends PhoneStateListener {
    @Override
    public void onDataActivity(int direction) {
        // Passes straight to the base implementation and adds no behaviour.
        super.onDataActivity(direction);
    }
    String TAG = GSMCallsListener.class.getCanonicalName();
    private final Handler bluetoothHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance so removeCallbacks at RINGING can find the exact Runnable posted at
     * IDLE; removal matches by identity.
     */
    private final Runnable registerBluetoothReceiver = () -> BluetoothHandler.getInstance().registerReceiver();
    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        try
        {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    // The raw TelephonyManager constant is stored, not a boolean.
                    SoftPhoneHandler.getInstance().isCallRinging = state;
                    WSLog.writeErrLog(TAG, "CALL_STATE_IDLE -------");
                    NativeCallHandler.getInstance().setNativeCallStatus(false);
                    // Audio output is rechecked and the hangup reported only if OFFHOOK or RINGING
                    // set the flag earlier; it is cleared right after so a second IDLE does
                    // nothing more.
                    if(SoftPhoneHandler.getInstance().is_nativecall_received){
                        SoftPhoneHandler.getInstance().checkAudioOutput();
                        WSMediaStreamHandler.getInstance().onNativeCallHangup();
                    }
                    SoftPhoneHandler.getInstance().is_nativecall_received = false;
                    // The local variable refers to the same Handler as the field, so this post is
                    // the one removeCallbacks cancels at RINGING.
                    Handler handler = bluetoothHandler;
                    handler.postDelayed(registerBluetoothReceiver, 3000);
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    SoftPhoneHandler.getInstance().isCallRinging = state;
                    WSLog.writeErrLog(TAG, "CALL_STATE_OFFHOOK ------- Putting Calls on Hold");
                    NativeCallHandler.getInstance().setNativeCallStatus(true);
                    WSMediaStreamHandler.getInstance().onNativeCall();
                    SoftPhoneHandler.getInstance().is_nativecall_received = true;
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    SoftPhoneHandler.getInstance().isCallRinging = state;
                    WSLog.writeErrLog(TAG, "CALL_STATE_RINGING ----- ");
                    // RINGING leaves the native-call status false; only OFFHOOK sets it true.
                    NativeCallHandler.getInstance().setNativeCallStatus(false);
                    SoftPhoneHandler.getInstance().onNativeCallRinging();
                    SoftPhoneHandler.getInstance().is_nativecall_received = true;
                    // With IDLE at 0 s and RINGING at 1 s, skipping this removal would let the
                    // post re-register the receiver at 3 s during the ringing call.
                    bluetoothHandler.removeCallbacks(registerBluetoothReceiver);
                    BluetoothHandler.getInstance().unRegisterReceiver();
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // Any failure is logged at info level and not rethrown to the framework.
            WSLog.writeInfoLog(TAG, "[onCallStateChanged] Exception :: "+e);
        }
    }
}
