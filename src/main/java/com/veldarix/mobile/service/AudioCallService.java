/*
 * Keeps a SoftPhone call in a foreground service whose ongoing notification shows the call and its
 * controls. Each "start" or "update" command rebuilds the notification from the SoftPhone object
 * looked up by "CALL_UID". It then re-enters the foreground under id 101, so an update replaces
 * the shown notification. A ringing incoming call gets decline and answer buttons; any other state
 * gets one hang-up button that broadcasts to AudioCallReceiver. A null intent, no application
 * context, any other action or no call object makes the service stop itself.
 */
package com.veldarix.mobile.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneGatewayProtocols;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.SoftPhoneCallActivity;
import com.veldarix.mobile.util.WSLog;

/**
 * The Class AudioCallService.
 */
public class AudioCallService extends Service {

    /**
     * The binder.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * The tag.
     */
    String TAG = AudioCallService.class.getCanonicalName();

    /**
     * Bound clients get the LocalBinder, and its getService returns this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        try {
            // The system passes a null intent when it recreates a sticky service after killing it;
            // that case leads to a stop request.
            if (intent == null) {
                stopAudioService(intent);
            }

            // No notification is built while APPMediator holds no application context; the service
            // stops instead.
            if (APPMediator.getInstance().getApplicationContext() == null) {
                stopAudioService(intent);

            } else if (intent != null && intent.getAction() != null && (intent.getAction().equalsIgnoreCase("start") || intent.getAction().equalsIgnoreCase("update"))) {

                // This is null when the call object is missing or building fails, and in that case
                // the foreground is not entered.
                Notification notification = showOnGoingNotification(intent);

                // From API 30 (R) the start names the microphone foreground service type; older
                // versions use the two-argument call. Both use id 101, so every update targets the
                // same notification.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (notification != null) {
                        ServiceCompat.startForeground(this, 101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
                    }
                } else {
                    if (notification != null) {
                        startForeground(101, notification);
                    }
                }

            } else {
                stopAudioService(intent);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onStartCommand] Exception : " + e);
        }
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the intent. That is the null-intent case above.
        return Service.START_STICKY;
    }

    /*
	 * When the application closes, this method is called.
	 */
    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        // Removing the app's task ends the service, and stopForeground(true) also removes its
        // notification.
        try {
            WSLog.writeInfoLog(TAG, "onTaskRemoved :: ");
            stopAudioService(rootIntent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onTaskRemoved] Exception : " + e);
        }
    }

    public class LocalBinder extends Binder {
        public AudioCallService getService() {
            return AudioCallService.this;
        }
    }

    /**
     * Show on going notification.
     *
     * @param intent the intent
     * @return the notification
     */
    private Notification showOnGoingNotification(final Intent intent) {
        Notification notification = null;
        try {
            // The uid is the key into SoftPhoneHandler. The tap intent and the action buttons
            // carry the same uid, so they act on this call.
            final String strUID = intent.getStringExtra("CALL_UID");
            SoftPhone softPhone = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            WSLog.writeInfoLog(TAG, "showOnGoingNotification :: " + strUID);
            if (softPhone != null && APPMediator.getInstance().getApplicationContext() != null) {
                final Bundle bundle = new Bundle();
                Intent notificationIntent = new Intent(AudioCallService.this, SoftPhoneCallActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                bundle.putString("CALL_UID", strUID);
                notificationIntent.putExtras(bundle);

                // The current time as request code keeps this PendingIntent apart from earlier
                // ones; the int cast keeps only the low 32 bits of the milliseconds.
                PendingIntent pendingIntent = PendingIntent.getActivity(AudioCallService.this, (int) System.currentTimeMillis(), notificationIntent, APPMediator.getInstance().getPendingIntentFlag());
                String strNumber = "", strContactName = "";
                // For an incoming call, "SPAM" and then "[V]" are prefixed to the name when
                // flagged, and each contains check skips a prefix already present. For example, a
                // spam, verified call from "Ann" becomes "SPAM Ann" and then "[V] SPAM Ann".
                if (softPhone.isIncomingCall()) {
                    strNumber = softPhone.getIncomingNumber();
                    strContactName = softPhone.getDisplayName();
                    if (softPhone.isSPAMCALL() && !strContactName.contains("SPAM"))
                        strContactName = "SPAM" + " " + strContactName;
                    if (softPhone.isVerifiedCall() && !strContactName.contains("[V]"))
                        strContactName = "[V]" + " " + strContactName;
                } else {
                    // For an outgoing call, the display name is looked up from the dialed number.
                    strNumber = softPhone.getDialedNumber();
                    strContactName = SoftPhoneHandler.getInstance().getDisplayName(strNumber);
                }

                // The user name selects the profile picture for a one-to-one call; conference
                // calls use the default image.
                final String strUserName = SoftPhoneHandler.getInstance().getUserName(strNumber);

                // Notification channels exist only from API 26 (O). Creating a channel whose id
                // already exists does not reset it, so calling this on every update is harmless.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createNotificationChannel();
                }

                // Status 10: incoming call still ringing, so offer answer/decline
                if (softPhone.isIncomingCall() && softPhone.getCallStatus() == SoftPhoneGatewayProtocols.WS_CALL_STATUS_INCOMING) {

                    // A conference shows the call status as title and its users as text; a single
                    // call shows the contact name and the status. setWhen takes milliseconds, so
                    // getConnectedTime is multiplied by 1000L in long arithmetic, e.g. 1700000000
                    // becomes 1700000000000 with no int overflow. The chronometer counts from that
                    // time, and setOnlyAlertOnce keeps rebuilds silent.
                    notification = new NotificationCompat.Builder(AudioCallService.this, "1002")
                            .setContentTitle(softPhone.isConferenceCall() ? SoftPhoneHandler.getInstance().getCallStatus(softPhone) : strContactName)
                            .setContentText(softPhone.isConferenceCall() ? SoftPhoneHandler.getInstance().getConfUsers() : SoftPhoneHandler.getInstance().getCallStatus(softPhone))
                            .setSmallIcon(R.drawable.ab_call)
                            .setLargeIcon(softPhone.isConferenceCall() ? SoftPhoneHandler.getInstance().getDefaultImage(AudioCallService.this) : SoftPhoneHandler.getInstance().getCallerCalleeProfilePic(AudioCallService.this, strUserName))
                            .setContentIntent(pendingIntent)
                            .setOnlyAlertOnce(true)
                            .setWhen(softPhone.getConnectedTime() * 1000L)
                            .setUsesChronometer(true)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .addAction(R.drawable.hangup, "DECLINE", SoftPhoneHandler.getInstance().getDeclineIntent(AudioCallService.this, strUID, true))
                            .addAction(R.drawable.callme, "ANSWER", SoftPhoneHandler.getInstance().getAnswerIntent(AudioCallService.this, strUID, true))
                            .setOngoing(true)
                            .setCategory(Notification.CATEGORY_CALL)
                            .build();

                } else {
                    // Every state other than a ringing incoming call offers only hang-up. Its
                    // calltype is true, so AudioCallReceiver takes the SoftPhone path.
                    notification = new NotificationCompat.Builder(AudioCallService.this, "1002")
                            .setContentTitle(softPhone.isConferenceCall() ? SoftPhoneHandler.getInstance().getCallStatus(softPhone) : strContactName)
                            .setContentText(softPhone.isConferenceCall() ? SoftPhoneHandler.getInstance().getConfUsers() : SoftPhoneHandler.getInstance().getCallStatus(softPhone))
                            .setSmallIcon(R.drawable.ab_call)
                            .setLargeIcon(softPhone.isConferenceCall() ? SoftPhoneHandler.getInstance().getDefaultImage(AudioCallService.this) : SoftPhoneHandler.getInstance().getCallerCalleeProfilePic(AudioCallService.this, strUserName))
                            .setContentIntent(pendingIntent)
                            .setOnlyAlertOnce(true)
                            .setWhen(softPhone.getConnectedTime() * 1000L)
                            .setUsesChronometer(true)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .addAction(R.drawable.hangup, "HANG UP", getHangUpIntent(strUID, true))
                            .setOngoing(true)
                            .setCategory(Notification.CATEGORY_CALL)
                            .build();
                }
            } else {
                WSLog.writeInfoLog(TAG, "[showOnGoingNotification] ============ SoftPhone Call Object is not found ============== " + strUID);
                // Without a call object there is nothing to show, so the service stops and null is
                // returned.
                stopAudioService(intent);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showOnGoingNotification] Exception : " + e);
        }
        return notification;
    }

    /**
     * Creates the notification channel.
     */
    private void createNotificationChannel() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);
            // The id "1002" must match the builders' channel id. IMPORTANCE_LOW and a null sound
            // keep the channel quiet. From API 26 on, the channel's importance rules, not the
            // builder's PRIORITY_HIGH.
            NotificationChannel call_channel = new NotificationChannel("1002", WorldsmartConstants.PRODUCT_NAME, NotificationManager.IMPORTANCE_LOW);
            call_channel.setSound(null, null);
            notificationManager.createNotificationChannel(call_channel);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createNotificationChannel] Exception : " + e);

        }
    }

    /**
     * Gets the hang up intent.
     *
     * @param strUID        the str uid
     * @param isSoftPhoneVC the is SoftPhoneVC
     * @return the hang up intent
     */
    private PendingIntent getHangUpIntent(String strUID, boolean isSoftPhoneVC) {
        try {
            // This is an explicit broadcast to AudioCallReceiver, with the three extras its
            // onReceive reads.
            Intent hangUpIntent = new Intent(AudioCallService.this, AudioCallReceiver.class);
            hangUpIntent.putExtra("CALL_UID", strUID);
            hangUpIntent.putExtra("action", "HANG UP");
            hangUpIntent.putExtra("calltype", isSoftPhoneVC);
            // The fixed request code 2 gives every hang-up intent the same PendingIntent identity.
            // Whether a new one's extras replace the old ones depends on the flags from
            // getPendingIntentFlag.
            return PendingIntent.getBroadcast(AudioCallService.this, 2, hangUpIntent, APPMediator.getInstance().getPendingIntentFlag());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getHangUpIntent] Exception : " + e);
        }
        return null;
    }

    /**
     * stopForeground(true) drops foreground state and removes the notification, and stopSelf ends
     * the service. The finally block repeats both, so they run even when the first attempt throws.
     */
    public void stopAudioService(final Intent intent) {
        try {
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopAudioService] Exception : " + e);
        } finally {
            stopForeground(true);
            stopSelf();
        }
    }
}
