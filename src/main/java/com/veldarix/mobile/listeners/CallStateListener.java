/*
 * Reacts to telephony call-state changes so the app's own call media steps aside for a native
 * phone call and resumes after it. Each state writes the raw state constant into
 * SoftPhoneHandler.isCallRinging, sets NativeCallHandler's native-call flag, and updates
 * is_nativecall_received, which the IDLE branch reads to decide whether to restore audio output
 * and report the hangup. A main-looper Handler and one shared Runnable re-register the Bluetooth
 * receiver after a call ends and cancel that pending step when a new call rings. Exceptions are
 * logged and never reach the telephony framework.
 */
package com.veldarix.mobile.listeners;

import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.veldarix.mobile.bluetooth.BluetoothHandler;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.webrtc.WSMediaStreamHandler;

public class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    /**
     * The tag is taken from the platform's nested CallStateListener interface, not from this
     * class, so log entries carry that interface's canonical name.
     */
    private final static String TAG = TelephonyCallback.CallStateListener.class.getCanonicalName();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single field instance because removeCallbacks matches the Runnable by identity; a
     * new lambda created at RINGING would not cancel the one posted at IDLE.
     */
    private final Runnable reRegisterBluetooth = () -> BluetoothHandler.getInstance().registerReceiver();
    @Override
    public void onCallStateChanged(int state)
    {
        try
        {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    // isCallRinging receives the raw TelephonyManager constant in every branch,
                    // not a true/false value.
                    SoftPhoneHandler.getInstance().isCallRinging = state;
                    WSLog.writeErrLog(TAG, "CALL_STATE_IDLE -------");
                    NativeCallHandler.getInstance().setNativeCallStatus(false);
                    // OFFHOOK and RINGING set the flag, so audio output is rechecked and the
                    // hangup reported only when a native call was actually seen; an IDLE with no
                    // call before it skips both.
                    if(SoftPhoneHandler.getInstance().is_nativecall_received){
                        SoftPhoneHandler.getInstance().checkAudioOutput();
                        WSMediaStreamHandler.getInstance().onNativeCallHangup();
                    }
                    // Clearing the flag means a repeated IDLE callback does not run the hangup
                    // path a second time.
                    SoftPhoneHandler.getInstance().is_nativecall_received = false;
                    // The Bluetooth receiver is re-registered 3000 ms after IDLE on the main
                    // looper. RINGING cancels a pending re-registration and unregisters it.
                    handler.postDelayed(reRegisterBluetooth, 3000);
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    SoftPhoneHandler.getInstance().isCallRinging = state;
                    WSLog.writeErrLog(TAG, "CALL_STATE_OFFHOOK ------- Putting Calls on Hold");
                    // Only OFFHOOK marks the native call as active; RINGING and IDLE both set the
                    // status to false.
                    NativeCallHandler.getInstance().setNativeCallStatus(true);
                    WSMediaStreamHandler.getInstance().onNativeCall();
                    SoftPhoneHandler.getInstance().is_nativecall_received = true;
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    SoftPhoneHandler.getInstance().isCallRinging = state;
                    WSLog.writeErrLog(TAG, "CALL_STATE_RINGING ----- ");
                    NativeCallHandler.getInstance().setNativeCallStatus(false);
                    SoftPhoneHandler.getInstance().onNativeCallRinging();
                    SoftPhoneHandler.getInstance().is_nativecall_received = true;
                    // Cancelling before unregistering matters in quick succession: with IDLE at 0
                    // s and RINGING at 1 s, the pending post would otherwise re-register the
                    // receiver at 3 s while the phone is still ringing.
                    handler.removeCallbacks(reRegisterBluetooth);
                    BluetoothHandler.getInstance().unRegisterReceiver();
                    break;
                }
                // Any other state value is ignored and leaves all shared flags unchanged.
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // Failures from the singletons are logged at info level and swallowed.
            WSLog.writeInfoLog(TAG, "[onCallStateChanged] Exception :: "+e);
        }
    }
}
