/*
 * Handles the buttons of call notifications. Each one arrives as a broadcast that carries an
 * "action", a "CALL_UID" and a "calltype" flag. The flag chooses between the SoftPhone and
 * ConnectMe paths. Answering opens that path's call screen and then accepts the call through its
 * handler. Declining or hanging up clears the incoming-call notification and ends the call. Every
 * failure is caught and logged.
 */
package com.veldarix.mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.call.SoftPhoneCallActivity;
import com.veldarix.mobile.util.WSLog;

/**
 * The Class AudioCallReceiver.
 */
public class AudioCallReceiver extends BroadcastReceiver {

    private String TAG = AudioCallReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // This string selects the switch case. If the extra is absent, switching on null
            // throws NullPointerException, and the catch below only logs it.
            String strAction = intent.getStringExtra("action");
            WSLog.writeInfoLog(TAG, "onReceive ::: " + strAction);
            String strUID = intent.getStringExtra("CALL_UID");
            // A missing "calltype" extra defaults to false, so such a broadcast takes the
            // ConnectMe path.
            boolean isSoftPhoneCall = intent.getBooleanExtra("calltype", false);
            WSLog.writeInfoLog(TAG, "strUID = " + strUID + ", isSoftPhoneCall = " + isSoftPhoneCall);
            switch (strAction) {
                case "ANSWER":

                    if (isSoftPhoneCall) {
                        // The call screen starts before the call is accepted.
                        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not
                        // an activity.
                        Intent callIntent = new Intent(context, SoftPhoneCallActivity.class);
                        callIntent.putExtra("CALL_UID", strUID);
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(callIntent);
                        SoftPhoneHandler.getInstance().acceptCall(strUID);
                    } else {
                        PushNotifications.getInstance().clearIncomingCallNotification();
                        Intent connectMeIntent = new Intent(context, ConnectMeActivity.class);
                        // The ConnectMe screen reads the uid under "uid", not under "CALL_UID".
                        connectMeIntent.putExtra("uid", strUID);
                        connectMeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(connectMeIntent);
                        ConnectMeHandler.getInstance().accept(strUID, true);
                    }
                    break;
                // Both labels share one path, so the notification is cleared before either kind of
                // call is ended.
                case "DECLINE":
                case "HANG UP":
                    PushNotifications.getInstance().clearIncomingCallNotification();
                    if (isSoftPhoneCall) {
                        hangUpFromNotification(strUID);
                    } else {
                        ConnectMeHandler.getInstance().hangup(strUID);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
        }
    }

    /**
     * If no SoftPhone object exists for the uid, this stops the audio call service and returns.
     * Otherwise a conference is ended as a whole, and a single call is ended by its own uid.
     */
    public void hangUpFromNotification(String strUID) {
        try {
            WSLog.writeErrLog(TAG, "[hangUpFromNotification] strUID : " + strUID);
            SoftPhone softPhone = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (softPhone == null) {
                SoftPhoneHandler.getInstance().stopAudioCallService();
                return;
            }
            WSLog.writeErrLog(TAG, "[hangUpFromNotification]  ---------1  conference status " + softPhone.isConferenceCall());
            if (softPhone.isConferenceCall()) {
                SoftPhoneHandler.getInstance().hangupConference();
            } else {
                SoftPhoneHandler.getInstance().hangupCall(softPhone.getUid());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[hangUpFromNotification] Exceptioin :: " + e);
        }
    }
}
