/*
 * Runs the full-screen screen for one softphone call, identified by the UID in strUID, from
 * ringing or swipe-to-answer through the connected controls to the closing "Call ended" view. Call
 * state lives outside the activity: each refresh reads the call afresh from ACEHandler and
 * SoftPhoneHandler by strUID, so changing strUID retargets the whole screen. Broadcasts delivered
 * through WSNotification feed audioCallNotificationReceiver, which mostly ends in updateUI.
 * updateUI picks the layout from the call status and then drives updateCallStatus, showCallOptions
 * and updateOtherCalls. Button handlers pass actions to SoftPhoneHandler or open
 * CallOptionActivity, whose picks come back through onActivityResult as transfers, forwards or
 * conference setup.
 */
package com.veldarix.mobile.uiactivity.call;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veldarix.mobile.ace.ACECallObject;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.adapters.call.InBoundCallAdapter;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.socket.SoftPhoneSocket;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneGatewayProtocols;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.softphone.WSAudioManager;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.home.HomeActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.MovableFloatingActionButton;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

/**
 * As an AnimationListener the activity is registered on the blinking animation of the
 * incoming-call layout, but all three callbacks are empty, so the animation simply loops without
 * further action.
 */
public class SoftPhoneCallActivity extends AppCompatActivity implements Animation.AnimationListener {
    /**
     * Used as the log tag, and also passed to checkAndProcessAudioService as the caller's name.
     */
    String TAG = SoftPhoneCallActivity.class.getCanonicalName();
    /**
     * Request codes for CallOptionActivity launches, matched in onActivityResult; the voicemail
     * transfer uses the bare literal 500 rather than a constant.
     */
    private static final int CODE_TRANSFER = 100;
    private static final int CODE_ADD_CALL = 200;
    private static final int CODE_SUP_TRANSFER = 300;
    private static final int CODE_FORWARD_CALL = 400;
    /**
     * Blink animation loaded by processIncomingCall on every ringing refresh and replayed on
     * call_animation_layout.
     */
    Animation animFadein;
    private RelativeLayout call_animation_layout;
    /**
     * UID of the call this screen shows; every lookup in ACEHandler and SoftPhoneHandler is keyed
     * by it. It starts empty, is set from the CALL_UID extra in onCreate, and is reassigned when
     * another call is resumed or the server sends a new UID.
     */
    private String strUID = "";
    /**
     * isDTMFEnabled mirrors whether the user opened the in-call dial pad; it gates showDigits and
     * stops hideDTMFDialPad from closing the pad. isConferenceCall is recomputed by each
     * showCallOptions pass and read by hangUp and updateOtherCalls.
     */
    private boolean isDTMFEnabled = false, isConferenceCall = false;
    /**
     * icallStatus holds 0 before setup, 1 for outgoing, 2 for incoming and 3 once the connected
     * screen is built. updateUI uses the value 3 so that showConnectedScreen and
     * doConnectedActivities run only on the first connected or held status; updateOnCallForward
     * resets it to 0 so a forwarded call rebuilds that screen.
     */
    private int WSAUDIO_OUTBOUND_CALL = 1, WSAUDIO_INCOMING_CALL = 2, WSAUDIO_CONNECTEDCALL = 3, icallStatus = 0;
    /**
     * Single repeating timer that ticks the duration label; startCallDurationTimer reuses it if it
     * already exists, and onDestroy cancels it so no ticks reach a destroyed activity.
     */
    private Timer callTimer = null;
    /**
     * Maps gateway status codes to the label shown in tv_callstatus; it is filled by
     * prepareCallStatusMap in onCreate. A code with no entry maps to null, which TextView.setText
     * shows as empty text.
     */
    private final HashMap<Integer, String> softPhoneCallStatusMap = new HashMap<>();
    /**
     * Proximity wake lock held while the sensor reports the device is near; it is null whenever no
     * lock is stored.
     */
    private PowerManager.WakeLock mWakeLock = null;

    // Turns the screen off while the proximity sensor reports the device is close, and back on when it moves away
    final SensorEventListener lightSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    // Readings at or below 5.0 count as near. Each near reading creates and
                    // acquires a new PROXIMITY_SCREEN_OFF_WAKE_LOCK and stores it; a far reading
                    // releases whatever lock is stored, if it is still held, and clears the field.
                    if (event.values[0] <= 5.0F) {
                        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        mWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Screen LightSensor");
                        mWakeLock.acquire();
                    } else if (mWakeLock != null && mWakeLock.isHeld()) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onSensorChanged ::" + e);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated call
        // layout picks it up.
        ThemeHelper.getInstance().setTheme(this);
        super.onCreate(savedInstanceState);
        // These window flags let the call screen appear over the lock screen, wake the display and
        // keep it on; from API 27 the activity-level setShowWhenLocked and setTurnScreenOn calls
        // below are used as well.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        setContentView(R.layout.softphone_call);
        UtilStreamHandler.getInstance().setWindowInserts(getWindow());
        UtilStreamHandler.getInstance().registerBackInvokedDispatcher(this);
        WSLog.writeInfoLog(TAG, "[onCreate] strUID :: " + getIntent().getStringExtra("CALL_UID"));
        this.strUID = getIntent().getStringExtra("CALL_UID");
        // An ANSWER extra set to true accepts the call before the screen is built, so the status
        // read below may already be past ringing.
        if (getIntent().getBooleanExtra("ANSWER", false))
            SoftPhoneHandler.getInstance().acceptCall(strUID);
        ACECallObject cVObj = ACEHandler.getInstance().getACECallObject(strUID);
        // Without a call object for this UID the activity closes at once, before any receivers,
        // sensors or timers are set up, so onDestroy has nothing of its own to release.
        if (cVObj == null) {
            WSLog.writeInfoLog(TAG, "[onCreate] Object is not found  :: ");
            finish();
            return;
        }

        // Incoming calls start on the swipe-to-answer layout. If the incoming call is already in
        // its connecting state (for example after an ANSWER launch), the accept/reject actions are
        // hidden so the call cannot be answered twice.
        if (cVObj.isIncomingCall()) {
            this.icallStatus = WSAUDIO_INCOMING_CALL;
            findViewById(R.id.ll_mainCallLayout).setVisibility(View.GONE);
            findViewById(R.id.ll_inBoundCallLayout).setVisibility(View.VISIBLE);
            if (findViewById(R.id.ll_inBoundCallLayout) != null && cVObj.getCallStatus() == SoftPhoneGatewayProtocols.WS_INCOMING_CALL_STATUS_CONNECTING) {
                findViewById(R.id.ll_inBoundCallLayout).findViewById(R.id.incoming_actions_rl).setVisibility(View.GONE);
            }
        } else {
            // Outgoing calls start on the main layout in its ringing section, with the connected
            // controls hidden until updateUI sees a connected status.
            this.icallStatus = WSAUDIO_OUTBOUND_CALL;
            findViewById(R.id.ll_mainCallLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_inBoundCallLayout).setVisibility(View.GONE);
            findViewById(R.id.ll_callconnected).setVisibility(View.GONE);
            findViewById(R.id.ll_callringing).setVisibility(View.VISIBLE);
        }
        try {
            // Registers this activity with APPMediator so other components can reach the live call
            // screen; finish clears the same reference.
            APPMediator.getInstance().setApplicationContext(getApplicationContext(), this, false);
            APPMediator.getInstance().setSoftPhoneCallActivityContext(this);
            WSNotification.getInstance().sendNotification("notification_audio_state_register", "");
            // The status map has to be filled before the first updateUI, because
            // setCallStatusToView and verifyIceStatusAndSet read labels from it.
            prepareCallStatusMap();
            // An open click-to-call settings screen is closed so it does not sit above or behind
            // the call screen.
            if (APPMediator.getInstance().getCtcSettingsActivity() != null)
                APPMediator.getInstance().getCtcSettingsActivity().finish();
            // Tablets follow the sensor orientation, while phones are locked to portrait.
            if (UCCHelper.getInstance().isDeviceTablet(this))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The dial pad starts closed, so hideDTMFDialPad may clear and hide it on the first
            // connected refresh.
            this.isDTMFEnabled = false;
            SoftPhoneHandler.getInstance().setActiveCallUID(strUID);
            // Receivers are registered before the hold/resume step so that status broadcasts
            // triggered by it are not missed.
            registerNotifications();
            startProximitySensor();
            // Reopening the screen on a call that already connected holds the other calls and
            // resumes this one if it was held.
            resumeIfCallIsOnHold();
            // Microphone permission is requested if missing; a denial arriving as
            // finish_permissions makes the receiver hang up the call and close the screen.
            if (!PermissionUtil.isPermissionGranted(this, PermissionManager.getPermissionInstance().getAudioCallPermission()))
                PermissionManager.getPermissionInstance().checkPermissionAndASk(this, PermissionManager.getPermissionInstance().getAudioCallPermission());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreate : " + e);
        }
    }

    @Override
    protected void onResume() {
        // The screen is refreshed on every return to the foreground. The receiver stays registered
        // until onDestroy, but the view may be stale after the activity was hidden.
        super.onResume();
        try {
            updateUI();
            // The socket connection is checked only when the PJSIP stack is not in use; the audio
            // service check runs in both cases.
            if (!SoftPhoneHandler.getInstance().isPjsipEnabled())
                SoftPhoneSocket.getSoftPhoneSocketInstance().checkSocketConnection();
            SoftPhoneHandler.getInstance().checkAndProcessAudioService(TAG);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onResume : " + e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: unregister the receiver so no broadcast touches the views being
        // destroyed, stop sensor monitoring, cancel the duration timer, then clear DTMF state held
        // by WSAudioHandler.
        super.onDestroy();
        try {
            unRegisterNotifications();
            stopProximitySensor();
            if (callTimer != null) {
                callTimer.cancel();
                callTimer = null;
            }
            WSAudioHandler.getInstance().clearDTMF();
            System.gc();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + e);
        }
    }

    /**
     * Returns the server call id of the displayed call, or null when the call object is gone or
     * the lookup throws.
     */
    public String getCallID() {
        try {
            ACECallObject cVObj = ACEHandler.getInstance().getACECallObject(strUID);
            if (cVObj == null) return null;
            return cVObj.getCallid();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + e);
        }
        return null;
    }

    /**
     * Unregisters first so a repeated call does not register the receiver twice and deliver each
     * broadcast twice; it then subscribes the one receiver to twelve notification names.
     */
    private void registerNotifications() {
        try {
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(audioCallNotificationReceiver, "ws_notification_update_audiocall_status");
            WSNotification.getInstance().registerNotification(audioCallNotificationReceiver, "ws_notification_audio_route_change");
            WSNotification.getInstance().registerNotification(audioCallNotificationReceiver, "ws_notification_ace_rec_start_stop");
            WSNotification.getInstance().registerNotification(audioCallNotificationReceiver, "ws_notification_update_audiocall_uid");
            WSNotification.getInstance().registerNotification(audioCallNotificationReceiver, "ws_notification_update_audiocall_on_call_forward");
            WSNotification.getInstance().registerNotification(audioCallNotificationReceiver, "notification_stop_ringtone");
            WSNotification.getInstance().registerNotification(audioCallNotificationReceiver, "notification_resume_other_call");
            WSNotification.getInstance().registerNotification(audioCallNotificationReceiver, "finish_permissions");
            WSNotification.getInstance().registerNotification(audioCallNotificationReceiver, "ws_notification_permissions_enable_on_call");
            WSNotification.getInstance().registerNotification(audioCallNotificationReceiver, "notification_ace_incoming_call");
            WSNotification.getInstance().registerNotification(audioCallNotificationReceiver, "ws_notification_update_softcall_ui_for_q");
            WSNotification.getInstance().registerNotification(audioCallNotificationReceiver, "ws_notification_update_caller_name");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(audioCallNotificationReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    /**
     * Branch order matters. A null METHOD is ignored; the two UI-for-Q and caller-name methods are
     * handled for any UID and return early. Incoming-call, audio-route, ringtone, resume and
     * permission methods act and then fall through. After that, a MESSAGE that differs from strUID
     * only refreshes the other-calls header. UID and forward updates, and the final UI refresh,
     * run only for messages naming this call.
     */
    private BroadcastReceiver audioCallNotificationReceiver = new BroadcastReceiver() {

        final String TAG = "SoftPhoneCallActivity.audioCallNotificationReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String method = intent.getStringExtra("METHOD");
                String message = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "Method " + method + ", Message " + message + " :: actual UID :: " + strUID);
                if (method == null) return;
                // The MESSAGE of this notification is the new UID. It is handled before the UID
                // comparison below, which would otherwise send it to updateOtherCalls because it
                // differs from strUID.
                if (method.equalsIgnoreCase("ws_notification_update_softcall_ui_for_q")) {
                    updateUIForQ(message);
                    return;
                }
                if (method.equalsIgnoreCase("ws_notification_update_caller_name")) {
                    updateDisplayNameForPushCallOnContactsLoad();
                    return;
                }

                if (method.equalsIgnoreCase("notification_ace_incoming_call"))
                    prepareViewForMultipleCalls();

                // An audio route change redraws the speaker control through showCallOptions and
                // refreshes any open audio-selection dialog.
                if (method.equalsIgnoreCase("ws_notification_audio_route_change")) {
                    showCallOptions();
                    DialogUtils.getDialogInstance().updateAudioOptions(null);
                }

                if (method.equalsIgnoreCase("notification_stop_ringtone")) stopRingToneOnVolumePress();
                // Switches the screen to the UID carried in MESSAGE. Because strUID then equals
                // MESSAGE, the comparison below passes and the method ends with one more UI
                // refresh.
                if (method.equalsIgnoreCase("notification_resume_other_call")) {
                    try {
                        String uid = intent.getStringExtra("MESSAGE");
                        if (uid != null) {
                            strUID = uid;
                            updateUI();
                            resumeIfCallIsOnHold();
                            startCallDurationTimer();
                        }
                    } catch (Exception e) {
                        WSLog.writeInfoLog(TAG, "[onClickOtherCallResume] " + e);
                    }
                }
                // Both permission notifications end the call on this UID and close the screen; any
                // failure in hangup is swallowed so the screen still closes.
                if (method.equalsIgnoreCase("finish_permissions") || method.equalsIgnoreCase("ws_notification_permissions_enable_on_call")) {
                    try {
                        SoftPhoneHandler.getInstance().hangupCall(strUID);
                        WSLog.writeErrLog(TAG, "MicroPhone permissions denied, So we hangup");
                        finish();
                    } catch (Exception ignored) {
                    }
                }

                // equalsIgnoreCase(null) is false, so a broadcast without MESSAGE also lands here
                // and only redraws the header that summarises the other calls.
                if (!strUID.equalsIgnoreCase(message)) {
                    updateOtherCalls();
                    return;
                }
                // Both UID-changing branches need a non-empty ARGUMENTS array whose first item is
                // the new UID; an empty or missing array leaves strUID unchanged.
                if (method.equalsIgnoreCase("ws_notification_update_audiocall_uid")) {
                    String[] arguments = intent.getStringArrayExtra("ARGUMENTS");
                    if (arguments == null || arguments.length <= 0) return;
                    updateUid(arguments[0]);
                    return;
                }
                if (method.equalsIgnoreCase("ws_notification_update_audiocall_on_call_forward")) {
                    String[] arguments = intent.getStringArrayExtra("ARGUMENTS");
                    if (arguments == null || arguments.length <= 0) return;
                    updateOnCallForward(arguments[0]);
                    return;
                }
                // The refresh is posted to the UI thread because the views are modified there,
                // whichever thread delivered the broadcast.
                runOnUiThread(SoftPhoneCallActivity.this::updateUI);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }
    };

    /**
     * Labels for each gateway status; "Reconnecting" and "Accepting" are set directly in
     * verifyIceStatusAndSet and are not in this map.
     */
    public void prepareCallStatusMap() {
        try {
            softPhoneCallStatusMap.put(SoftPhoneGatewayProtocols.WS_CALL_STATUS_INCOMING, "Incoming call");
            softPhoneCallStatusMap.put(SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTING, "Calling ...");
            softPhoneCallStatusMap.put(SoftPhoneGatewayProtocols.WS_CALL_STATUS_TRYING, "Trying ...");
            softPhoneCallStatusMap.put(SoftPhoneGatewayProtocols.WS_CALL_STATUS_PROGRESS, "Progress ...");
            softPhoneCallStatusMap.put(SoftPhoneGatewayProtocols.WS_CALL_STATUS_RINGING, "Ringing ...");
            softPhoneCallStatusMap.put(SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED, "Connected");
            softPhoneCallStatusMap.put(SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD, "On Hold");
            softPhoneCallStatusMap.put(SoftPhoneGatewayProtocols.WS_CALL_STATUS_CANCELLED, "Call cancelled");
            softPhoneCallStatusMap.put(SoftPhoneGatewayProtocols.WS_CALL_STATUS_FAIED, "Call failed");
            softPhoneCallStatusMap.put(SoftPhoneGatewayProtocols.WS_CALL_STATUS_CLOSED, "Call ended");
            softPhoneCallStatusMap.put(SoftPhoneGatewayProtocols.WS_INCOMING_CALL_STATUS_CONNECTING, "Connecting...");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in prepareCallStatusMap :: " + e);
        }
    }

    /**
     * Acts only on calls that have connected (non-zero connected time). Other calls are put on
     * hold before this one is resumed, so the displayed call ends up as the active one; a call
     * that is not on hold is left as it is.
     */
    private void resumeIfCallIsOnHold() {
        try {
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (sObj == null) return;
            if (sObj.getConnectedTime() == 0) return;
            //hold other calls if exist & resume current call
            SoftPhoneHandler.getInstance().putRemaingingCallsOnHold(strUID);
            if (sObj.isOnHold()) {
                SoftPhoneHandler.getInstance().resumeCall(strUID);
                updateUI();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[resumeIfCallIsOnHold] Exception : " + e);
        }
    }

    /**
     * Central refresh. A missing call shows the end screen, and so does a call whose phone type is
     * above zero once it has connected. Otherwise ringing-type statuses rebuild the incoming or
     * outgoing view, connected and held statuses build or refresh the connected view, and ended
     * statuses go through updateCallStatus to the end screen. The other-calls header is redrawn
     * last in all non-returning cases.
     */
    public void updateUI() {
        try {
            final ACECallObject cVObj = ACEHandler.getInstance().getACECallObject(strUID);
            if (cVObj == null) {
                WSLog.writeErrLog(TAG, "[updateUI] No Softphone call is existed with this UID :: " + strUID);
                removeCallScreen();
                return;
            }
            if (cVObj.getPhoneType() > 0 && cVObj.getConnectedTime() > 0) {
                removeCallScreen();
                return;
            }
            int callStatus = cVObj.getCallStatus();
            switch (callStatus) {
                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_TRYING:
                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_RINGING:
                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_PROGRESS:
                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_INCOMING:
                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTING:
                case SoftPhoneGatewayProtocols.WS_INCOMING_CALL_STATUS_CONNECTING:
                    // Incoming calls redraw the swipe layout on every ringing update. The actions
                    // are hidden again when the status reaches its connecting state, since
                    // processIncomingCall makes no change to their visibility.
                    if (cVObj.isIncomingCall()) {
                        processIncomingCall();
                        if (findViewById(R.id.ll_inBoundCallLayout) != null && callStatus == SoftPhoneGatewayProtocols.WS_INCOMING_CALL_STATUS_CONNECTING) {
                            findViewById(R.id.ll_inBoundCallLayout).findViewById(R.id.incoming_actions_rl).setVisibility(View.GONE);
                        }
                    }else
                        processOutGoingCall();
                    updateCallStatus();
                    break;

                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED:
                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD:
                    // Example: the first CONNECTED update moves icallStatus from 1 or 2 to 3 and
                    // builds the connected screen with its timer; a later HOLD or CONNECTED update
                    // finds 3 and only refreshes the status text and duration.
                    if (icallStatus != WSAUDIO_CONNECTEDCALL) {
                        icallStatus = WSAUDIO_CONNECTEDCALL;
                        showConnectedScreen(cVObj.isIncomingCall());
                        doConnectedActivities();
                    } else updateCallStatus();
                    showCallOptions();
                    break;
                // Ended statuses are passed to updateCallStatus, which shows the end screen and
                // closes or leaves the activity.
                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_CANCELLED:
                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_CLOSED:
                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_FAIED:
                    updateCallStatus();
                    break;
            }
            updateOtherCalls();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptiin in updateUI :: " + e);
        }
    }

    /**
     * Runs on each ringing-type update of an outgoing call. It also puts the other calls on hold,
     * and shows the dialed number as a placeholder name until setCallStatusToView writes the
     * formatted name.
     */
    private void processOutGoingCall() {
        try {
            findViewById(R.id.ll_callringing).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_callconnected).setVisibility(View.GONE);
            ImageView profilePhotImageView = findViewById(R.id.iv_caller_callee_image);
            SoftPhoneHandler.getInstance().putRemaingingCallsOnHold(strUID);
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (sObj == null) {
                WSLog.writeInfoLog(TAG, "[processOutGoingCall] No call existed with this call UID :: " + strUID);
                removeCallScreen();
                return;
            }
            String strDailedNumber = sObj.getDialedNumber();
            WSLog.writeInfoLog(TAG, "Dialed Number is :: " + strDailedNumber);
            ((TextView) findViewById(R.id.caller_callee_name)).setText(strDailedNumber);
            showCallerCalleeProfilePic(profilePhotImageView, strDailedNumber);
            showCallOptions();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processOutGoingCall :: " + e);
        }
    }

    /**
     * Shows the accept and reject targets while the drag button is moving, and hides them once a
     * drag has been decided.
     */
    private void showButton(Boolean show) {
        FloatingActionButton cancel = findViewById(R.id.fb_reject_button);
        FloatingActionButton success = findViewById(R.id.fb_accept_button);
        if (show) {
            cancel.setVisibility(View.VISIBLE);
            success.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.GONE);
            success.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the incoming layout to a list view when the ringing calls sharing this call id are
     * not just a single entry of phone type 0. An empty list therefore also shows the list. The
     * adapter is created once, and later calls only notify it of changed data.
     */
    private void prepareViewForMultipleCalls() {
        try {

            ACECallObject cVObj = ACEHandler.getInstance().getACECallObject(strUID);
            if (cVObj == null) {
                WSLog.writeErrLog(TAG, "[prepareViewForMultipleCalls] Call object is not found. uid :: " + strUID);
                removeCallScreen();
                return;
            }
            ArrayList<ACECallObject> cVListOfRingings = ACEHandler.getInstance().getACERingCallsListWithCallId(cVObj.getCallid());
            if (cVListOfRingings.size() == 1 && cVListOfRingings.get(0).getPhoneType() == 0)
                return;
            View incomingOutBoundIncomingLayout = findViewById(R.id.ll_inBoundCallLayout);
            RelativeLayout multiPhoneLayout = incomingOutBoundIncomingLayout.findViewById(R.id.rl_multi_phone_call_view);
            RelativeLayout profilePicLayout = incomingOutBoundIncomingLayout.findViewById(R.id.rl_image_layout);
            RecyclerView multiCallsMenu = incomingOutBoundIncomingLayout.findViewById(R.id.rcv_incoming_call_view);

            // A layout without the multi-phone container keeps its normal single-call look.
            if (multiPhoneLayout == null) return;

            profilePicLayout.setVisibility(View.GONE);
            incomingOutBoundIncomingLayout.findViewById(R.id.incoming_actions_rl).setVisibility(View.GONE);
            multiPhoneLayout.setVisibility(View.VISIBLE);
            multiCallsMenu.setLayoutManager(new LinearLayoutManager(this));
            multiCallsMenu.setHasFixedSize(true);
            ImageView profilePhotImageView = incomingOutBoundIncomingLayout.findViewById(R.id.iv_callee_profile_photo);
            showCallerCalleeProfilePic(profilePhotImageView, cVObj.getIncomingNumber());
            if (multiCallsMenu.getAdapter() == null) {
                InBoundCallAdapter cVInBoundAdapter = new InBoundCallAdapter(SoftPhoneCallActivity.this);
                multiCallsMenu.setAdapter(cVInBoundAdapter);
            } else {
                multiCallsMenu.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in prepareViewForMultipleOrIPCalls :: " + e);
        }
    }

    /**
     * Called on every ringing update of an incoming call, so the animation and drag listener are
     * rebuilt each time. Dragging right accepts the call and dragging left rejects it and stops
     * the animation; both then hide the actions so the call is not handled twice.
     */
    private void processIncomingCall() {
        try {
            final View incomingOutBoundIncomingLayout = findViewById(R.id.ll_inBoundCallLayout);
            final MovableFloatingActionButton fab_drag_button = incomingOutBoundIncomingLayout.findViewById(R.id.fb_drag_button);
            call_animation_layout = incomingOutBoundIncomingLayout.findViewById(R.id.call_animation_layout);
            animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_in);
            animFadein.setAnimationListener(this);
            call_animation_layout.startAnimation(animFadein);
            fab_drag_button.setButtonListener(new MovableFloatingActionButton.CustomFloatingButtonListener() {
                @Override
                public void draggedRight(View draggedView) {
                    showButton(false);
                    acceptCall(draggedView);
                    disableIncomingActions();
                }

                @Override
                public void draggedLeft(View draggedView) {
                    showButton(false);
                    fab_drag_button.setVisibility(View.GONE);
                    call_animation_layout.clearAnimation();
                    reject(draggedView);
                    disableIncomingActions();
                }

                @Override
                public void draggingStart() {
                    showButton(true);
                }
            });
            // If the softphone object has gone, for example after the caller hung up, the screen
            // is closed instead of filling in name and picture.
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (sObj == null) {
                removeCallScreen();
                return;
            }
            showCallerNameOnUI(sObj);
            ImageView profilePhotImageView = incomingOutBoundIncomingLayout.findViewById(R.id.iv_caller_callee_image);
            TextView callStatusView = incomingOutBoundIncomingLayout.findViewById(R.id.tv_callstatus);
            verifyIceStatusAndSet(sObj, callStatusView);
            showCallerCalleeProfilePic(profilePhotImageView, sObj.getIncomingNumber());
            // The multi-call check runs last so that, when it applies, it hides the profile and
            // actions this method has just filled in.
            prepareViewForMultipleCalls();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processIncomingCall :: " + e);
        }
    }

    /**
     * Picks the status text. For connected or held calls on PJSIP it shows "Reconnecting" during a
     * reconnection and the mapped label otherwise. On the WebRTC path the mapped label appears
     * only once ICE reports CONNECTED or COMPLETED. Before that it shows "Reconnecting" during a
     * reconnection, "Accepting" for incoming calls, and leaves the text unchanged for outgoing
     * ones. Other statuses use the mapped label.
     */
    private void verifyIceStatusAndSet(SoftPhone sObj, TextView callStatusView) {
        try {
            if (sObj.getCallStatus() == SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED || sObj.getCallStatus() == SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD) {
                if (SoftPhoneHandler.getInstance().isPjsipEnabled()) {
                    if (sObj.isReconnection()) callStatusView.setText("Reconnecting");
                    else callStatusView.setText(softPhoneCallStatusMap.get(sObj.getCallStatus()));
                } else {
                    if (sObj.getIceConnectionState() == PeerConnection.IceConnectionState.CONNECTED || sObj.getIceConnectionState() == PeerConnection.IceConnectionState.COMPLETED)
                        callStatusView.setText(softPhoneCallStatusMap.get(sObj.getCallStatus()));
                    else {
                        if (sObj.isReconnection()) callStatusView.setText("Reconnecting");
                        else if (sObj.isIncomingCall()) callStatusView.setText("Accepting");
                    }
                }
            } else callStatusView.setText(softPhoneCallStatusMap.get(sObj.getCallStatus()));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in verifyIceStatusAndSet :: " + e);
        }
    }

    /**
     * Hides the incoming layout and shows the main layout in its connected section. It then fills
     * the name, picture, elapsed time and option buttons for the call now connected.
     */
    private void showConnectedScreen(boolean isIncomingCall) {
        try {
            findViewById(R.id.ll_inBoundCallLayout).setVisibility(View.GONE);
            findViewById(R.id.ll_mainCallLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_callringing).setVisibility(View.GONE);
            findViewById(R.id.ll_callconnected).setVisibility(View.VISIBLE);
            ImageView profilePhotImageView = findViewById(R.id.iv_caller_callee_image);
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (sObj == null) {
                removeCallScreen();
                return;
            }
            WSLog.writeInfoLog(TAG, "[showConnectedScreenForIncomingCall] incoming call number :: " + sObj.getIncomingNumber());
            showCallerNameOnUI(sObj);
            showCallerCalleeProfilePic(profilePhotImageView, "");
            updatedCallDuration();
            showCallOptions();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showConnectedScreen :: " + e);
        }
    }

    /**
     * A null number skips the load. A new ImageLoader is created on each call, and any loader
     * failure is only logged so the rest of the refresh goes on.
     */
    private void showCallerCalleeProfilePic(ImageView profilePhotImageView, String strDailedNumber) {
        if (strDailedNumber == null) return;
        try {
            ImageLoader imageLoader = new ImageLoader(this);
            imageLoader.displayBuddyImage(strDailedNumber, profilePhotImageView);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showCallerCalleeProfilePic :: " + e);
        }
    }

    /**
     * Status-driven second pass used by updateUI. Connected or held calls get the connected
     * activities (timer, options, status text), and incoming calls also get the connected layout
     * if it was not built yet. Ended calls get the end screen. Status text and duration are then
     * refreshed whatever the status.
     */
    public void updateCallStatus() {
        try {
            WSLog.writeInfoLog(TAG, "[updateCallStatus] strUid :: " + strUID);
            final ACECallObject cVObj = ACEHandler.getInstance().getACECallObject(strUID);

            if (cVObj == null) {
                removeCallScreen();
                WSLog.writeErrLog(TAG, "[updateCallStatus] No Softphone call is existed with this UID :: " + strUID);
                return;
            }

            int callStatus = cVObj.getCallStatus();

            switch (callStatus) {
                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED:
                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD:
                    if (cVObj.isIncomingCall() && icallStatus != WSAUDIO_CONNECTEDCALL)
                        showConnectedScreen(cVObj.isIncomingCall());
                    doConnectedActivities();
                    break;
                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_CANCELLED:
                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_CLOSED:
                case SoftPhoneGatewayProtocols.WS_CALL_STATUS_FAIED:
                    removeCallScreen();
                    break;
            }
            setCallStatusToView();
            updatedCallDuration();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateCallStatus :: " + e);
        }
    }

    /**
     * The mapped label is written first and verifyIceStatusAndSet may then replace it. For an
     * outgoing call waiting on ICE that method makes no change, so the label set here is the one
     * that stays visible.
     */
    private void setCallStatusToView() {
        try {
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (sObj == null) {
                WSLog.writeErrLog(TAG, "[setCallStatusToView] No Softphone call is existed with this UID :: " + strUID);
                return;
            }
            String callStatus = softPhoneCallStatusMap.get(sObj.getCallStatus());
            TextView callStatusView = findViewById(R.id.tv_callstatus);
            callStatusView.setText(callStatus);
            verifyIceStatusAndSet(sObj, callStatusView);
            String dailedNumber = sObj.getDialedNumber();
            showCallerNameOnUI(sObj);
            showCallerCalleeProfilePic((ImageView) findViewById(R.id.iv_caller_callee_image), dailedNumber);// Load profile pic
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setCallStatusToView :: " + e);
        }
    }

    /**
     * Order: start or refresh the timer, show the connected options (closing the dial pad unless
     * the user opened it), then write the status text and caller name.
     */
    private void doConnectedActivities() {
        try {
            startCallDurationTimer();
            showCallOptionsLayout();
            setCallStatusToView();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in doConnectedActivities :: " + e);
        }
    }

    /**
     * Safe to call repeatedly. A running timer just gets one immediate refresh, while a missing
     * one is created with a one-second delay and one-second period. Its task runs on the timer
     * thread, which is why updatedCallDuration posts the text change to the UI thread.
     */
    public void startCallDurationTimer() {
        try {
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (sObj == null) return;
            ((TextView) findViewById(R.id.tv_call_duration)).setVisibility(View.VISIBLE);
            if (callTimer != null) {
                updatedCallDuration();
                return;
            }
            callTimer = new Timer();
            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updatedCallDuration();
                }
            };
            callTimer.scheduleAtFixedRate(timerTask, 1000, 1000);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startCallDurationTimer :: " + e);
        }
    }

    /**
     * Connected time is in epoch seconds, since it is subtracted from currentTimeMillis divided by
     * 1000. A zero value means not yet connected and leaves the label alone. Example: 3725 seconds
     * elapsed gives 1 hour, 2 minutes, 5 seconds, shown as 01:02:05. Hours wrap at 24, so 90000
     * seconds shows 01:00:00.
     */
    private void updatedCallDuration() {
        try {
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (sObj == null) return;
            if (sObj.getConnectedTime() == 0) return;
            long diff = (System.currentTimeMillis() / 1000) - sObj.getConnectedTime();

            final long diffSeconds = diff % 60;
            final long diffMinutes = diff / 60 % 60;
            final long diffHours = diff / (60 * 60) % 24;
            final String strCallDuration = String.format("%02d:%02d:%02d", diffHours, diffMinutes, diffSeconds);

            // The Thread object is used here only as a Runnable; runOnUiThread runs its run method
            // on the UI thread and no separate thread is started.
            runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    try {
                        TextView callDuration = findViewById(R.id.tv_call_duration);
                        if (callDuration != null) callDuration.setText(strCallDuration);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exeption in updatedCallDuration 1111 :: " + e);
                    }
                }
            }));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in updatedCallDuration :: " + e);
        }
    }

    /**
     * Shows the connected controls in place of the ringing section. The options are drawn only
     * while the softphone object still exists, and an absent object is just logged.
     */
    private void showCallOptionsLayout() {
        try {
            hideDTMFDialPad();
            LinearLayout connectedCallLayout = findViewById(R.id.ll_callconnected);
            findViewById(R.id.ll_callringing).setVisibility(View.GONE);
            connectedCallLayout.setVisibility(View.VISIBLE);
            if (SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID) == null) {
                WSLog.writeErrLog(TAG, "[showCallOptionsLayout] Softphone Call Object not Existed -------");
                return;
            }
            showCallOptions();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in showCallOptionsLayout :: " + e);
        }
    }

    /**
     * Shows "Call ended" over the screen. If other active calls remain, back navigation leaves
     * this screen, reopening home if it is not running. With no calls left, the activity finishes
     * after one second so the end view stays visible briefly.
     */
    private void removeCallScreen() {
        try {
            WSLog.writeInfoLog(TAG, "[removeCallScreen] ---- ");
            CustomTextView callStatusView = findViewById(R.id.tv_callstatus);
            callStatusView.setText("Call ended");
            findViewById(R.id.view_call_end_screen).setVisibility(View.VISIBLE);
            HashMap<String, SoftPhone> activeCallsList = SoftPhoneHandler.getInstance().getActiveCallsList();
            if (activeCallsList.size() > 0)
                onBackPressed();
            else {
                Timer timer = new Timer();
                TimerTask finishTask = new TimerTask() {
                    @Override
                    public void run() {
                        finish();
                    }
                };
                timer.schedule(finishTask, 1000);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in removeCallScreen :: " + e);
        }
    }

    /**
     * A dial pad the user opened stays open across the connected refresh. Otherwise the typed
     * digits are cleared, and a visible pad slides out and hides while the hangup button moves
     * back to its resting position (translationY 0).
     */
    private void hideDTMFDialPad() {
        try {
            if (this.isDTMFEnabled) {
                WSLog.writeInfoLog(TAG, "[hideDTMFDialPad] DTMF KEYPAD IS ALREADY OPENED, SO HIDE IT AFTER CONNECT THE CALL");
                return;
            }
            ((EditText) findViewById(R.id.digitsDiplayArea)).setText("");
            if (!findViewById(R.id.ll_dialpad).isShown()) return;
            FloatingActionButton imgBtn = findViewById(R.id.fb_hangup_button);
            startAnimIn(findViewById(R.id.ll_dialpad));
            findViewById(R.id.ll_dialpad).setVisibility(View.GONE);
            imgBtn.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in hideDTMFDialPad :: " + e);
        }
    }

    /**
     * Hangs up by the UID stored on the softphone object, then refreshes so the ended status leads
     * to the end screen. Without an object the activity just finishes.
     */
    public void reject(View view) {
        try {
            WSLog.writeInfoLog(TAG, "[reject]  ---------");
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (sObj == null) {
                WSLog.writeErrLog(TAG, "Softphone Call Object not Existed -------");
                finish();
                return;
            }
            SoftPhoneHandler.getInstance().hangupCall(sObj.getUid());
            updateUI();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[reject] Exception " + e);
        }
    }

    /**
     * Ends the whole conference if either the call object or the last showCallOptions pass marks
     * this as a conference, otherwise only this call. A missing call object shows the end screen
     * straight away.
     */
    public void hangUp(View v) {
        try {
            WSLog.writeErrLog(TAG, "[hangup]  --------- conference status " + isConferenceCall);
            ACECallObject aceCallObj = ACEHandler.getInstance().getACECallObject(strUID);
            if (aceCallObj == null) {
                WSLog.writeErrLog(TAG, "Softphone Call Object not Existed -------");
                removeCallScreen();
                return;
            }
            WSLog.writeErrLog(TAG, "[hangup]  ---------1  conference status " + aceCallObj.isConferenceCall());
            if (aceCallObj.isConferenceCall() || isConferenceCall)
                SoftPhoneHandler.getInstance().hangupConference();
            else SoftPhoneHandler.getInstance().hangupCall(aceCallObj.getUid());
            updateUI();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in hangup :: " + e);
        }
    }

    private void disableIncomingActions() {
        try {
            findViewById(R.id.incoming_actions_rl).setVisibility(View.GONE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in disableIncomingActions :: " + e);
        }
    }

    /**
     * Accepts the displayed call and hides the incoming actions; the connected layout appears
     * later, when updateUI sees a connected status.
     */
    public void acceptCall(View v) {
        try {
            SoftPhoneHandler.getInstance().acceptCall(strUID);
            disableIncomingActions();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in acceptCall :: " + e);
        }
    }

    /**
     * Counts calls other than the displayed one that have connected at some point, on hold or not.
     * Example: this call plus one held call and one still ringing gives 1. Null map values are
     * skipped.
     */
    private int getOtherCallCount() {
        int nOther = 0;
        try {
            HashMap<String, SoftPhone> activeCallsList = SoftPhoneHandler.getInstance().getActiveCallsList();
            for (String strKey : activeCallsList.keySet()) {
                SoftPhone softPhone = activeCallsList.get(strKey);
                if (softPhone == null) continue;
                if (!softPhone.getUid().equalsIgnoreCase(strUID) && softPhone.getConnectedTime() > 0)
                    nOther++;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getOtherCallCount] Exception : " + e);
        }
        return nOther;
    }

    /**
     * Counts other connected calls that are on hold directly, or that are conference calls whose
     * conference is held.
     */
    private int getHoldCallCount() {
        int nHold = 0;
        try {
            HashMap<String, SoftPhone> activeCallsList = SoftPhoneHandler.getInstance().getActiveCallsList();
            for (String strKey : activeCallsList.keySet()) {
                SoftPhone softPhone = activeCallsList.get(strKey);
                if (softPhone == null) continue;
                if (!softPhone.getUid().equalsIgnoreCase(strUID) && softPhone.getConnectedTime() > 0 && (softPhone.isOnHold() || (softPhone.isConferenceCall() && softPhone.isConferenceHold())))
                    nHold++;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getHoldCallCount] Exception : " + e);
        }
        return nHold;
    }

    /**
     * Counts other connected calls whose own hold flag is off.
     */
    private int getConnectedCallCount() {
        int nConnected = 0;
        try {
            HashMap<String, SoftPhone> activeCallsList = SoftPhoneHandler.getInstance().getActiveCallsList();
            for (String strKey : activeCallsList.keySet()) {
                SoftPhone softPhone = activeCallsList.get(strKey);
                if (softPhone == null) continue;
                if (!softPhone.getUid().equalsIgnoreCase(strUID) && softPhone.getConnectedTime() > 0 && !softPhone.isOnHold())
                    nConnected++;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getConnectedCallCount] Exception : " + e);
        }
        return nConnected;
    }

    /**
     * Returns the first other call that has connected, in HashMap iteration order. That order is
     * unspecified, so with several candidates the choice does not follow call order. Returns null
     * if there is none.
     */
    private SoftPhone getOtherConnectedCall() {
        try {
            HashMap<String, SoftPhone> activeCallsList = SoftPhoneHandler.getInstance().getActiveCallsList();
            for (String strKey : activeCallsList.keySet()) {
                SoftPhone softPhone = activeCallsList.get(strKey);
                if (softPhone == null) continue;
                if (!softPhone.getUid().equalsIgnoreCase(strUID) && softPhone.getConnectedTime() > 0)
                    return softPhone;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getConnectedCallCount] Exception : " + e);
        }
        return null;
    }

    /**
     * Like getOtherConnectedCall but limited to conference calls; used to resume the conference
     * from the header.
     */
    private SoftPhone getOtherConfCall() {
        try {
            HashMap<String, SoftPhone> activeCallsList = SoftPhoneHandler.getInstance().getActiveCallsList();
            for (String strKey : activeCallsList.keySet()) {
                SoftPhone softPhone = activeCallsList.get(strKey);
                if (softPhone == null) continue;
                if (!softPhone.getUid().equalsIgnoreCase(strUID) && softPhone.getConnectedTime() > 0 && softPhone.isConferenceCall())
                    return softPhone;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getConnectedCallCount] Exception : " + e);
        }
        return null;
    }

    /**
     * Redraws the top header that summarises calls besides the displayed one. It also refreshes
     * the option buttons first, since the header state feeds their visibility.
     */
    private void updateOtherCalls() {
        try {
            SoftPhone currentSoftPhone = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (currentSoftPhone == null) return;
            showCallOptions();
            int otherCallCount = getOtherCallCount();
            // An incoming call that has not connected yet hides the header, so the swipe screen is
            // not covered by other calls' info.
            if (currentSoftPhone.getConnectedTime() <= 0 && currentSoftPhone.isIncomingCall()) otherCallCount = 0;
            if (otherCallCount == 0) {
                findViewById(R.id.ll_top_header).setVisibility(View.GONE);
                return;
            }
            int nHoldCount = getHoldCallCount();
            int nConnected = getConnectedCallCount();
            findViewById(R.id.ll_top_header).setVisibility(View.VISIBLE);
            Log.i(TAG, "updateOtherCalls: -- isConferenceCall : " + isConferenceCall + ", isExistConferenceCall : " + SoftPhoneHandler.getInstance().isExistConferenceCall() + ", nHoldCount : " + ((nHoldCount >= 2) || (nHoldCount + nConnected) >= 2));
            // Header modes, checked in order: this call is a conference (attendee count), another
            // conference exists (conference bar), two or more other calls (multi-call count),
            // otherwise a single bar naming the one other call.
            if (isConferenceCall) {
                findViewById(R.id.rl_attendees).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_multiple_other_calls).setVisibility(View.GONE);
                findViewById(R.id.ll_top_header_call).setVisibility(View.GONE);
                findViewById(R.id.ll_top_header_conference).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_attendees_count)).setText("" + SoftPhoneHandler.getInstance().getConferenceCallCount());
            } else if (SoftPhoneHandler.getInstance().isExistConferenceCall()) {
                findViewById(R.id.rl_attendees).setVisibility(View.GONE);
                findViewById(R.id.rl_multiple_other_calls).setVisibility(View.GONE);
                findViewById(R.id.ll_top_header_call).setVisibility(View.GONE);
                findViewById(R.id.ll_top_header_conference).setVisibility(View.VISIBLE);
            } else if ((nHoldCount >= 2) || (nHoldCount + nConnected) >= 2) {
                findViewById(R.id.rl_attendees).setVisibility(View.GONE);
                findViewById(R.id.rl_multiple_other_calls).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_top_header_call).setVisibility(View.GONE);
                findViewById(R.id.ll_top_header_conference).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_other_multiple_calls_count)).setText("" + (nHoldCount + nConnected));
            } else {
                findViewById(R.id.rl_attendees).setVisibility(View.GONE);
                findViewById(R.id.rl_multiple_other_calls).setVisibility(View.GONE);
                findViewById(R.id.ll_top_header_call).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_top_header_conference).setVisibility(View.GONE);
                TextView nameSet = findViewById(R.id.tv_top_header_call_name);
                SoftPhone softPhone = getOtherConnectedCall();

                // The warm-transfer button appears only when ACEHandler reports an outbound
                // connected call that qualifies for supervised transfer with the other call.
                if (ACEHandler.getInstance().isOutBoundConnectedCallExistForSupTransfer(softPhone.getUid())) {
                    findViewById(R.id.warm_trasfer).setVisibility(View.VISIBLE);
                } else findViewById(R.id.warm_trasfer).setVisibility(View.GONE);

                if (softPhone == null)
                    nameSet.setText("Unknown");
                else {
                    // The other call's number is the dialed one for outgoing calls and the
                    // incoming one for incoming calls; the display name is looked up from that
                    // number.
                    String strNameNumber = softPhone.getDialedNumber();
                    if (softPhone.isIncomingCall())
                        strNameNumber = softPhone.getIncomingNumber();

                    String displayname = SoftPhoneHandler.getInstance().getDisplayName(strNameNumber);

                    if (softPhone.isSPAMCALL())
                        strNameNumber = "SPAM " + strNameNumber;

                    // Verified calls show the number with the "[V]" marker removed and a verified
                    // icon; other calls show the looked-up display name and clear any icon left
                    // from an earlier verified call. A SPAM prefix is added to the number only, so
                    // it is visible just on the verified path.
                    if (softPhone.isVerifiedCall()) {
                        nameSet.setText(strNameNumber.replace("[V]", ""));
                        nameSet.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_verified, 0, 0, 0);
                        nameSet.setCompoundDrawablePadding(5);
                        nameSet.invalidate();
                    } else {
                        nameSet.setText(displayname);
                        nameSet.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        nameSet.setCompoundDrawablePadding(0);
                        nameSet.invalidate();
                    }
                }
            }
            APPMediator.getInstance().getImageLoader().displayBuddyImage(null, (ImageView) findViewById(R.id.img_buddy));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateOtherCalls] Exception : " + e);
        }
    }

    /**
     * Called right after the mute toggle, so it reads the new mute state and sets the icon,
     * selection and background to match.
     */
    private void applyBackgroundToView(View v) {
        try {
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (sObj == null) return;
            if (sObj.isMuted()) {
                ((ImageView) findViewById(R.id.iv_unmuteicon)).setImageResource(R.drawable.unmuteicon);
                ((ImageView) findViewById(R.id.iv_unmuteicon)).invalidate();
                v.setSelected(true);
                v.setBackgroundResource(R.drawable.call_option_active);
            } else {
                ((ImageView) findViewById(R.id.iv_unmuteicon)).setImageResource(R.drawable.muteicon);
                ((ImageView) findViewById(R.id.iv_unmuteicon)).invalidate();
                v.setSelected(false);
                v.setBackgroundResource(R.drawable.call_option_inactive);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in applyBackgroundToView :: " + e);
        }
    }

    /**
     * Like most option handlers, it first checks the server connection for this call and does
     * nothing if that fails; hold_or_resume_call toggles the current state.
     */
    public void onClickHold(View v) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            SoftPhoneHandler.getInstance().hold_or_resume_call(strUID);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickHold] Exception : " + e);
        }
    }

    /**
     * Opens the number picker for a supervised transfer, then holds the current call if it is not
     * held yet and records it as the supervised-transfer call. The picker opens asynchronously, so
     * the hold takes effect while the user chooses. The pick comes back under CODE_SUP_TRANSFER.
     */
    public void onClickSupTransfer(View v) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            Intent cIntent = new Intent(this, CallOptionActivity.class);
            cIntent.putExtra("title", "Supervised Transfer");
            cIntent.putExtra("UID", strUID);
            startActivityForResult(cIntent, CODE_SUP_TRANSFER);
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (sObj == null) return;
            if (!sObj.isOnHold()) SoftPhoneHandler.getInstance().hold_or_resume_call(strUID);
            SoftPhoneHandler.getInstance().setActiveSupervisorTransferId(strUID);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickSupTransfer] Exception : " + e);
        }
    }

    /**
     * Resumes the given call if it is held; used when a transfer picker is cancelled or returns no
     * number. hold_or_resume_call toggles, so the hold check keeps an active call from being put
     * on hold.
     */
    public void cancelSupervisedTransfer(String strUid) {
        try {
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUid);
            if (sObj == null) return;
            if (sObj.isOnHold()) SoftPhoneHandler.getInstance().hold_or_resume_call(strUid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickSupTransfer] Exception : " + e);
        }
    }

    /**
     * With Bluetooth active a route-selection dialog is shown. Otherwise an unselected speaker
     * button switches to speakerphone, and a selected one switches back to a wired headset if
     * present, else the earpiece. With no earpiece detected it still selects the earpiece and logs
     * the case.
     */
    public void onClickSpeaker(View v) {
        try {
            WSLog.writeErrLog(TAG, "onClickSpeaker ::::: ");
            if (WSAudioHandler.getInstance().isBlueToothActive())
                DialogUtils.getDialogInstance().showDialogForAudioSelection(SoftPhoneCallActivity.this);
            else if (!v.isSelected()) {
                WSLog.writeErrLog(TAG, "onClickSpeaker 11111 ::::: ");
                WSAudioHandler.getInstance().enableSpeakerPhone();
            } else if (WSAudioHandler.getInstance().isBlueToothActive())
                WSAudioHandler.getInstance().enableBluetooth();
            else if (WSAudioHandler.getInstance().hasWiredHeadset())
                WSAudioHandler.getInstance().enableWiredHeadSet();
            else if (WSAudioHandler.getInstance().hasEarpiece())
                WSAudioHandler.getInstance().enableEarPiece();
            else {
                WSAudioHandler.getInstance().enableEarPiece();
                WSLog.writeErrLog(TAG, "[speakerOnOff] Some thing Wrong There is No Ear Piece in the device");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickSpeaker] Exception : " + e);
        }
    }

    /**
     * Toggles mute on the server, then redraws the mute button from the new state.
     */
    public void onClickMute(View v) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            SoftPhoneHandler.getInstance().mute_or_unmute_call(strUID);
            applyBackgroundToView(v);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickMute] Exception  " + e);
        }
    }

    /**
     * Toggles the in-call dial pad and keeps the button's selected state and isDTMFEnabled in step
     * with it. A selected button hides the pad, an unselected one shows it and adds a shadow to
     * the digit field.
     */
    public void onClickDtmfDialPad(View v) {
        try {
            if (v.isSelected()) {
                startAnimIn(findViewById(R.id.ll_dialpad));
                findViewById(R.id.ll_dialpad).setVisibility(View.GONE);
                isDTMFEnabled = false;
            } else {
                findViewById(R.id.ll_dialpad).setVisibility(View.VISIBLE);
                startAnimOut(findViewById(R.id.ll_dialpad));
                ((EditText) findViewById(R.id.digitsDiplayArea)).setShadowLayer(1, 0, 0, Color.BLACK);
                isDTMFEnabled = true;
            }
            if (!v.isSelected()) {
                v.setSelected(true);
                v.setBackgroundResource(R.drawable.call_option_active);
            } else {
                v.setSelected(false);
                v.setBackgroundResource(R.drawable.call_option_inactive);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickDtmfDialPad] Exception " + e);
        }
    }

    /**
     * Parks the call through SoftPhoneHandler once the server connection check passes.
     */
    public void onClickCallParking(View v) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID))
                return;
            SoftPhoneHandler.getInstance().processCallPark(strUID);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickCallParking] Exception " + e);
        }

    }

    /**
     * Opens the number picker for a blind transfer and holds the current call while the user
     * chooses. The result, under CODE_TRANSFER, transfers to the picked number or resumes the call
     * if none was picked.
     */
    public void onClickTransfer(View v) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            Intent cIntent = new Intent(this, CallOptionActivity.class);
            cIntent.putExtra("UID", strUID);
            cIntent.putExtra("title", "Transfer To");
            startActivityForResult(cIntent, CODE_TRANSFER);
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (sObj == null) return;
            if (!sObj.isOnHold()) SoftPhoneHandler.getInstance().hold_or_resume_call(strUID);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickTransfer] Exception : " + e);
        }
    }

    /**
     * OpenSIP users send an sf_record event for this UID through ACEHandler. Other users send the
     * DTMF digits "*" then "5" on the call.
     */
    public void onClickCallRecording(View v) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            if (SoftPhoneHandler.getInstance().isOpenSipUser()) {
                ContentValues cObj = new ContentValues();
                cObj.put("eventtype", "sf_record");
                cObj.put("uid", strUID);
                ACEHandler.getInstance().performEventFromSoftphone(cObj);
            } else {
                SoftPhoneHandler.getInstance().sendDTMF(strUID, "*");
                SoftPhoneHandler.getInstance().sendDTMF(strUID, "5");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickCallRecording] Exception : " + e);
        }
    }

    /**
     * Opens the number picker for a new call; its result is handled together with the
     * supervised-transfer result in onActivityResult.
     */
    public void onClickAddCall(View v) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            Intent addCallIntent = new Intent(this, CallOptionActivity.class);
            addCallIntent.putExtra("title", "Add Call");
            startActivityForResult(addCallIntent, CODE_ADD_CALL);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickAddCall] Exception : " + e);
        }
    }


    /**
     * Lists the mobile call preferences in a plain dialog; an empty list shows a toast instead.
     * Picking an item shows it in a toast, sends it as DTMF and closes the dialog.
     */
    public void onClickMobileCallPreferences(View v) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            final ArrayList<String> preferences = ACEHandler.getInstance().getMobileCallPreferences();
            if (preferences.size() <= 0) {
                Toast.makeText(this, WorldSmartAlerts.MOBILE_CALL_PREF_ALERT, Toast.LENGTH_SHORT).show();
                return;
            }
            final String[] prefrerencesArray = preferences.toArray(new String[preferences.size()]);//this contains preferences
            final Dialog alertDialog = new Dialog(this);//create alert dialog
            LayoutInflater inflater = getLayoutInflater();
            final View dialogLayout = inflater.inflate(R.layout.mobile_preferences, null);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(dialogLayout);
            ListView listview = dialogLayout.findViewById(R.id.lv_preferences);
            ArrayAdapter mArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, prefrerencesArray);
            listview.setAdapter(mArrayAdapter);
            alertDialog.show();
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    Toast.makeText(getApplicationContext(), "" + prefrerencesArray[position], Toast.LENGTH_LONG).show();
                    sendMobilePreferences(prefrerencesArray[position]);
                    alertDialog.dismiss();
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickMobileCallPreferences] Exception : " + e);
        }
    }

    /**
     * The digits before the first "-" with "*" removed are parsed as an int and sent after a "*"
     * tone. Example: "*3-Office" splits to "*3", becomes "3", and sends "*" then "3". A value with
     * no digits before "-" fails to parse and only logs.
     */
    public void sendMobilePreferences(String strPreference) {
        try {
            int nPreference = 0;
            if (strPreference != null) strPreference = strPreference.split("-")[0].replace("*", "");
            nPreference = Integer.parseInt(strPreference.trim());
            WSLog.writeInfoLog(TAG, "sendMobilePreferences ---------------------" + strPreference);
            SoftPhoneHandler.getInstance().sendDTMF(strUID, "*");
            SoftPhoneHandler.getInstance().sendDTMF(strUID, nPreference + "");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendMobilePreferences] Exception : " + e);
        }
    }

    /**
     * Only swaps the UID the screen follows; callers refresh the view themselves where needed.
     */
    private void updateUid(String strCallUid) {
        try {
            WSLog.writeErrLog(TAG, "Some thing wrong with internet connection old uid " + strUID + " , new Uid " + strCallUid);
            strUID = strCallUid;
            WSLog.writeErrLog(TAG, "Now New Uid " + strUID);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateUid] Exception : " + e);
        }
    }

    /**
     * called to update the internal uid when a call is forwarded.
     */
    private void updateOnCallForward(String strCallUid) {
        try {
            WSLog.writeErrLog(TAG, "Some thing wrong with internet connection old uid " + strUID + " , new Uid " + strCallUid);
            strUID = strCallUid;
            // Resetting to 0 makes the next connected status in updateUI rebuild the connected
            // screen and timer for the forwarded call.
            icallStatus = 0;
            WSLog.writeErrLog(TAG, "Now New Uid " + strUID);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        updateUI();
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[updateOnCallForward] 11 Exception : " + e);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateOnCallForward] Exception : " + e);
        }
    }

    /**
     * Merges the calls into a conference through SoftPhoneHandler; showCallOptions offers this
     * only when another call is on hold.
     */
    public void onClickConference(View v) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            SoftPhoneHandler.getInstance().startConference();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickConference] Exception : " + e);
        }
    }


    /**
     * Splits this conference back into separate calls.
     */
    public void onSplitConference(View v) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            SoftPhoneHandler.getInstance().splitConference(strUID);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onSplitConference] Exception : " + e);
        }
    }

    /**
     * If a softphone object exists for this UID, SoftPhoneHandler does the transfer. Otherwise an
     * sf_forward_call event is sent to the server. An all-digit number, for example "1234", is
     * first swapped for the matching agent's buddyid when one is found; other values are sent as
     * given.
     */
    public void blindTransfer(final String strNumber) {
        try {
            WSLog.writeInfoLog(TAG, "blindTransfer ::::::::::::::: " + strNumber);
            if (SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID) != null)
                SoftPhoneHandler.getInstance().blindTransfer(strUID, strNumber);
            else {
                String strTransferNumber = strNumber;
                if (strNumber.matches("\\d+")) {
                    ContentValues cv = ContactsHandler.getInstance().getAgentDetailsWithPhoneNumber(strNumber);
                    if (cv != null) strTransferNumber = cv.getAsString("buddyid");
                }
                ContentValues cvObj = new ContentValues();
                cvObj.put("eventtype", "sf_forward_call");
                cvObj.put("uid", strUID);
                cvObj.put("tname", strTransferNumber);
                WSLog.writeInfoLog(TAG, "Transfer Number   :: " + strTransferNumber + " :: strCallUid :: " + cvObj.getAsString("uid") + " :: cvObj :: " + cvObj);
                ACEHandler.getInstance().sendACEEventToServer(cvObj);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in blindTransfer :: " + e);
        }
    }

    /**
     * Forwards the displayed call to the picked number.
     */
    public void forward(String strForwardNumber) {
        try {
            SoftPhoneHandler.getInstance().forwardCall(strUID, strForwardNumber);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioni in forward :: " + e);
        }
    }

    /**
     * Clears the APPMediator reference so other components stop using this activity. It then
     * removes the task from recents before the normal finish.
     */
    @Override
    public void finish() {
        WSLog.writeErrLog(TAG, "[finish] Softphone Call is ended so kill the Activity");
        APPMediator.getInstance().setSoftPhoneCallActivityContext(null);
        finishAndRemoveTask();
        super.finish();
    }

    /**
     * Despite the method name, this plays the slide_out_bottom animation; it is used when the dial
     * pad is hidden.
     */
    private void startAnimIn(View v) {
        try {
            Animation animIn = AnimationUtils.loadAnimation(SoftPhoneCallActivity.this, R.anim.slide_out_bottom);
            v.startAnimation(animIn);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in applyAnim_Fab_ZoomOut :: " + e);
        }
    }

    /**
     * Plays slide_in_bottom, used when the dial pad is shown.
     */
    private void startAnimOut(View v) {
        try {
            Animation animOut = AnimationUtils.loadAnimation(SoftPhoneCallActivity.this, R.anim.slide_in_bottom);
            v.startAnimation(animOut);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in applyAnim_Fab_ZoomOut :: " + e);
        }
    }

    /**
     * Dial pad keys send tones only while the pad is marked open; presses at other times are
     * logged and ignored.
     */
    public void showDigits(View view) {
        try {
            if (!this.isDTMFEnabled) {
                WSLog.writeErrLog(TAG, "DTMF is not enabled ----");
                return;
            }
            sendDTMF(view);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showDigits :: " + e);
        }
    }

    /**
     * The clicked key is a LinearLayout whose first child is the TextView holding the digit. The
     * digit is appended to the display and sent on the call. The local tone is played with the
     * call muted: an unmuted call is muted, the tone played, then unmuted again, while an already
     * muted call just plays the tone.
     */
    private void sendDTMF(View view) {
        try {
            LinearLayout dtmfLayout = (LinearLayout) view;
            TextView dtmfButton = (TextView) dtmfLayout.getChildAt(0);
            EditText digitsDiplayArea = (EditText) findViewById(R.id.digitsDiplayArea);
            digitsDiplayArea.setText((digitsDiplayArea.getText().toString() + dtmfButton.getText()).toString());
            String strNumber = dtmfButton.getText().toString();
            SoftPhoneHandler.getInstance().sendDTMF(strUID, strNumber);
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (sObj == null) return;
            if (!sObj.isMuted()) {
                SoftPhoneHandler.getInstance().mute_or_unmute_call(strUID);
                WSAudioHandler.getInstance().playDTMFTone(strNumber);
                SoftPhoneHandler.getInstance().mute_or_unmute_call(strUID);
            } else WSAudioHandler.getInstance().playDTMFTone(strNumber);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendDTMF :: " + e);
        }
    }

    /**
     * Opens the attendee list for the current conference.
     */
    public void showAttendees(View view) {
        try {
            Intent cIntent = new Intent(this, AttendeesActivity.class);
            startActivity(cIntent);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in showAttendees : " + e);
        }
    }

    /**
     * Opens the same list in other-calls mode for this UID.
     */
    public void showOtherCalls(View view) {
        try {
            Intent cIntent = new Intent(this, AttendeesActivity.class);
            cIntent.putExtra("other_calls", true);
            cIntent.putExtra("UID", strUID);
            startActivity(cIntent);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showOtherCalls] Exception : " + e);
        }
    }


    /**
     * Warm-transfers the displayed call to the other connected call picked by
     * getOtherConnectedCall; nothing happens if there is none.
     */
    public void onClickOtherCallTransfer(View view) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            SoftPhone sObj = getOtherConnectedCall();
            if (sObj != null) SoftPhoneHandler.getInstance().warmTransfer(strUID, sObj.getUid());
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[onClickOtherCallTransfer] " + e);
        }
    }

    /**
     * Switches the screen to the other connected call. It refreshes the view, holds the remaining
     * calls and resumes the new one, keeps the duration timer running, and marks it as the active
     * call in SoftPhoneHandler.
     */
    public void onClickOtherCallResume(View view) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            SoftPhone sObj = getOtherConnectedCall();
            if (sObj != null) {
                strUID = sObj.getUid();
                updateUI();
                resumeIfCallIsOnHold();
                startCallDurationTimer();
                SoftPhoneHandler.getInstance().setActiveCallUID(strUID);
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[onClickOtherCallResume] " + e);
        }
    }

    public void onClickOtherCallHangup(View view) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            SoftPhone sObj = getOtherConnectedCall();
            if (sObj != null) SoftPhoneHandler.getInstance().hangupCall(sObj.getUid());
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[onClickOtherCallHangup] " + e);
        }
    }

    /**
     * Switches the screen to the other conference call, resumes the conference, holds the
     * remaining calls and keeps the timer running.
     */
    public void onClickOtherConferenceResume(View view) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            SoftPhone sObj = getOtherConfCall();
            if (sObj != null) {
                strUID = sObj.getUid();
                updateUI();
                SoftPhoneHandler.getInstance().unPauseConference();
                SoftPhoneHandler.getInstance().putRemaingingCallsOnHold(strUID);
                startCallDurationTimer();
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[onClickOtherConferenceResume] " + e);
        }
    }

    /**
     * Ends the conference through SoftPhoneHandler.
     */
    public void onClickOtherConferenceHangup(View view) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            SoftPhoneHandler.getInstance().hangupConference();
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[onClickOtherConferenceHangup] " + e);
        }
    }

    /**
     * Only RESULT_OK results are handled. For a transfer, a value containing "@" is swapped for
     * the agent's extension for OpenSIP users when the agent is found. A picked number is
     * blind-transferred; an empty one resumes the call held when the picker opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            WSLog.writeErrLog(TAG, "[onActivityResult] resultCode :: " + resultCode + " : requestCode :: " + requestCode);
            if (resultCode != RESULT_OK) return;
            switch (requestCode) {
                case CODE_TRANSFER:
                    String strNumber = data.getStringExtra("number");
                    if (strNumber != null && !strNumber.isEmpty()) {
                        if (strNumber != null && strNumber.contains("@") && SoftPhoneHandler.getInstance().isOpenSipUser()) {
                            ContentValues cv = ContactsHandler.getInstance().getAgentDetails(strNumber);
                            if (cv != null) strNumber = cv.getAsString("extension");
                        }
                        blindTransfer(strNumber);
                    } else cancelSupervisedTransfer(data.getStringExtra("UID"));
                    break;
                case CODE_ADD_CALL:
                // Add-call and supervised-transfer picks share this path. A CANCEL_SUP_TRANSFER
                // extra resumes the held call and clears the supervised-transfer id. Otherwise the
                // picked number, the agent's known numbers and the supervised-transfer title are
                // passed on as JSON to navigateToCTCSettingsIfRequired.
                case CODE_SUP_TRANSFER:
                    WSLog.writeErrLog(TAG, "resultCode 11 :: " + data.hasExtra("CANCEL_SUP_TRANSFER") + " :: " + requestCode);
                    if (data.hasExtra("CANCEL_SUP_TRANSFER")) {
                        cancelSupervisedTransfer(data.getStringExtra("UID"));
                        SoftPhoneHandler.getInstance().setActiveSupervisorTransferId("");
                    } else {
                        String callToNumber = data.getStringExtra("number");
                        JSONObject params = new JSONObject();
                        params.put("NUMBERS", ContactsHandler.getInstance().getAgentPhoneNumbers(callToNumber).toString());
                        params.put("CALL_TO_NUMBER", callToNumber);
                        params.put("title", "Supervised Transfer");
                        SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(this, params, false, CODE_SUP_TRANSFER);
                    }
                    break;
                case CODE_FORWARD_CALL:
                    String strForwardNumber = data.getStringExtra("number");
                    if (strForwardNumber != null && !strForwardNumber.isEmpty())
                        forward(strForwardNumber);
                    break;
                // Voicemail transfer from onClickVMTransfer. A value containing "@" is swapped for
                // the agent's extension when that key exists, and a non-empty result is sent as a
                // voicemail transfer for this call.
                case 500://VM transfer
                    String strVMNumber = data.getStringExtra("number");
                    if (strVMNumber != null && strVMNumber.contains("@")) {
                        ContentValues cvObj = ContactsHandler.getInstance().getAgentDetails(strVMNumber);
                        if (cvObj != null && cvObj.containsKey("extension"))
                            strVMNumber = cvObj.getAsString("extension");
                    }
                    if (strVMNumber != null && !strVMNumber.isEmpty())
                        SoftPhoneHandler.getInstance().makeVoiceMailTransfer(strUID, strVMNumber);
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onActivityResult] Exception : " + e);
        }
    }

    /**
     * Volume keys return false without reaching super.dispatchKeyEvent, so the activity does not
     * pass them on. While the call is still in incoming status they broadcast
     * notification_stop_ringtone for this UID, which the receiver turns into
     * stopRingToneOnVolumePress. Other keys go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
                    if (sObj == null) return false;
                    int callStatus = sObj.getCallStatus();
                    WSLog.writeInfoLog(TAG, "dispatchKeyEvent ::::: " + callStatus + " :: 10");
                    if (callStatus == SoftPhoneGatewayProtocols.WS_CALL_STATUS_INCOMING) WSNotification.getInstance().sendNotification("notification_stop_ringtone", strUID);
                    return false;
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in [dispatchKeyEvent] :: " + e);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Proximity handling is delegated to SoftPhoneHandler rather than to the listener field in
     * this class.
     */
    public void startProximitySensor() {
        try {
            SoftPhoneHandler.getInstance().monitorProximitySensor();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startProximitySensor : " + e);
        }
    }

    public void stopProximitySensor() {
        try {
            SoftPhoneHandler.getInstance().monitorProximitySensor();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startProximitySensor : " + e);
        }
    }

    /**
     * Asks SoftPhoneHandler to silence the ringtone for this UID; reached from the volume-key
     * broadcast.
     */
    private void stopRingToneOnVolumePress() {
        try {
            SoftPhoneHandler.getInstance().stopRingToneOnVolumePress(strUID);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in stopRingToneOnVolumePress : " + e);
        }
    }

    /**
     * PermissionManager gets the result first; the default handling runs only when it reports the
     * request as not its own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WSLog.writeInfoLog(TAG, "onRequestPermissionsResult came here " + requestCode);
        try {
            if (!PermissionManager.getPermissionInstance().onRequestPermissionsResult(requestCode, permissions, grantResults))
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRequestPermissionsResult] Exception : " + e);
        }
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * The message is the new UID. It is adopted before the refresh, so the screen redraws for the
     * new call.
     */
    private void updateUIForQ(String strCallUID) {
        try {
            updateUid(strCallUID);
            updateUI();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateUIForQ :: " + e);
        }
    }

    /**
     * The default back handling runs first. If no home activity is registered, home is started in
     * a new task and this screen finished, so leaving a call does not end up on an empty task.
     * removeCallScreen also comes here while other calls remain.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try{
            if (APPMediator.getInstance().getHomeActivityContext() == null) {
                Intent cIntent = new Intent(this, HomeActivity.class);
                cIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(cIntent);
                finish();
            }
        }catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onBackPressed :: " + ex);
        }
    }

    /**
     * Refreshes the caller name once contacts have loaded and rechecks the audio service. It then
     * tells the recents and contacts screens to reload.
     */
    private void updateDisplayNameForPushCallOnContactsLoad() {
        try {
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (sObj == null) return;
            SoftPhoneHandler.getInstance().checkAndProcessAudioService(TAG);
            showCallerNameOnUI(sObj);
            showCallOptions();
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
            WSNotification.getInstance().sendNotification("notification_update_contacts", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateDisplayNameForPushCallOnContactsLoad :: " + e);
        }
    }

    /**
     * called to set the display name (that are properly formated)
     * to the view
     */
    private void showCallerNameOnUI(SoftPhone sObj) {
        if (sObj == null) return;
        try {
            String strPhoneNumber = "";
            if (sObj.isIncomingCall()) {
                strPhoneNumber = sObj.getIncomingNumber();
                String strPattern = "";
                // Takes the last text in parentheses, or if there are none the last text in square
                // brackets. Example: "Sales (12345)" gives "12345".
                if (strPhoneNumber.contains("(")) {
                    Pattern p = Pattern.compile("\\((.*?)\\)");
                    Matcher m = p.matcher(strPhoneNumber);
                    while (m.find()) strPattern = m.group(1);
                } else if (strPhoneNumber.contains("[")) {
                    Pattern p = Pattern.compile("\\[(.*?)\\]");
                    Matcher m = p.matcher(strPhoneNumber);
                    while (m.find()) strPattern = m.group(1);
                }
                // If the caller name or the group name is missing and the whole number is digits,
                // that number is used as the candidate.
                if (sObj.getcName() == null || sObj.getcName().isEmpty() || sObj.getStrGroupName() == null || sObj.getStrGroupName().isEmpty()) {
                    if (StringUtils.isNumeric(strPhoneNumber)) strPattern = strPhoneNumber;
                }
                // The candidate replaces the number only if it is all digits once "+" is removed.
                // Example: "+4412" is kept as "+4412", while "Desk" leaves the original number.
                if (strPattern != null) {
                    String strTempCallerIdNumber = strPattern.replace("+", "");
                    if (StringUtils.isNumeric(strTempCallerIdNumber)) strPhoneNumber = strPattern;
                }
            } else strPhoneNumber = sObj.getDialedNumber();
            String displayname = SoftPhoneHandler.getInstance().getFormatedDisplayName(strPhoneNumber, sObj.getcName(), sObj.isCalleridDisplay(), sObj.getStrGroupName(), sObj.getpAssertOrRemotePartyName());
            // The formatted name is stored on the softphone object before the SPAM prefix is
            // added, so the stored name has no prefix.
            sObj.setDisplayName(displayname.trim());
            TextView callernameView = null;
            // Writes to the incoming layout's name view while that layout is visible, otherwise to
            // the main layout's.
            if (findViewById(R.id.ll_inBoundCallLayout) != null && findViewById(R.id.ll_inBoundCallLayout).getVisibility() == View.VISIBLE)
                callernameView = findViewById(R.id.ll_inBoundCallLayout).findViewById(R.id.caller_callee_name);
            else callernameView = findViewById(R.id.caller_callee_name);

            if (sObj.isSPAMCALL()) displayname = "SPAM " + displayname;
            // Verified calls drop the "[V]" marker and get a verified icon.
            if (sObj.isVerifiedCall()) {
                callernameView.setText(displayname.replace("[V]", ""));
                callernameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_verified, 0, 0, 0);
                callernameView.setCompoundDrawablePadding(5);
                callernameView.invalidate();
            } else callernameView.setText(displayname);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showCallerNameOnUI] Exception : " + e);
        }
    }

    /**
     * called to update the UI like manage visible and gone etc for
     * different stage of a SoftPhone Call
     */
    private void showCallOptions() {
        try {
            ACECallObject cVObj = ACEHandler.getInstance().getACECallObject(strUID);
            if (cVObj == null) return;

            // Voicemail calls and supervisor or feature-code calls hide the same transfer and
            // conference options.
            boolean isCallConnectedToVM = cVObj.isCallConnectedToVM() || cVObj.isSupervisorOrFeatureCodeCall();
            boolean isConneced = (cVObj.getCallStatus() == SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED || cVObj.getCallStatus() == SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD);
            // Recomputed on every pass: the call counts as a conference only while it is connected
            // or held.
            isConferenceCall = (isConneced && cVObj.isConferenceCall()) ? true : false;

            boolean isStreamtype = APPMediator.getInstance().isStreamUserType();
            // Despite its name, this needs only one other call on hold.
            boolean isMoreThanTwo = getHoldCallCount() >= 1;
            // Main gate for stream-user features. Example: a connected ordinary call for a stream
            // user, not in a conference, enables supervised transfer and, where their features are
            // on, call park, mobile preferences, voicemail transfer and recording.
            boolean isConnected_and_retVM = isConneced && !isCallConnectedToVM && !isConferenceCall && isStreamtype;

            //Call Park Visibility
            findViewById(R.id.ll_call_parking).setVisibility((isConnected_and_retVM) && UCCHelper.getInstance().isFeatureEnabled("call_park") ? View.VISIBLE : View.GONE);

            //Mobile
            View mobileView = findViewById(R.id.ll_mobile_call);
            mobileView.setVisibility((isConnected_and_retVM) && UCCHelper.getInstance().isFeatureEnabled("mobile_call_preferences") ? View.VISIBLE : View.GONE);

            //Transfer
            findViewById(R.id.ll_call_transfer).setVisibility((isConneced && !isCallConnectedToVM && !isConferenceCall) ? View.VISIBLE : View.GONE);

            //Add call
            findViewById(R.id.ll_add_call).setVisibility((isConneced && !isCallConnectedToVM && isStreamtype) ? View.VISIBLE : View.GONE);

            //Call Recording
            boolean isCallRecordingEnabled = (SoftPhoneHandler.getInstance().isRecordingEnabled(cVObj) && (isConnected_and_retVM));
            //                 Conferencing
            boolean isJoinConfVisible = (isConneced && !isCallConnectedToVM && isMoreThanTwo && !isConferenceCall) ? true : false;
            View conferenceview = findViewById(R.id.ll_conference_join);
            conferenceview.setVisibility(isJoinConfVisible ? View.VISIBLE : View.GONE);
            //                 VM-Transfer
            boolean isVMTransfer = (isConnected_and_retVM && !isConferenceCall && UCCHelper.getInstance().isFeatureEnabled("vm_transfer")) ? true : false;
            View vmTransferView = findViewById(R.id.ll_vm_transfer);
            vmTransferView.setVisibility(isVMTransfer ? View.VISIBLE : View.GONE);
            vmTransferView.invalidate();
            //                 Set Margin
            ViewGroup.MarginLayoutParams vParam = (ViewGroup.MarginLayoutParams) conferenceview.getLayoutParams();
            // The conference button keeps a start margin unless the user is on OpenSIP and neither
            // recording nor voicemail transfer is shown beside it.
            if (!SoftPhoneHandler.getInstance().isOpenSipUser() || isCallRecordingEnabled || vmTransferView.getVisibility() == View.VISIBLE) {
                vParam.setMarginStart((int) getResources().getDimension(com.intuit.sdp.R.dimen._20sdp));
                conferenceview.setLayoutParams(vParam);
            } else {
                vParam.setMarginStart(0);
                conferenceview.setLayoutParams(vParam);
            }
            //                 Conference Split
            boolean isSplitConferenceVisible = (isConneced && !isCallConnectedToVM && isConferenceCall) ? true : false;
            findViewById(R.id.ll_conference_split).setVisibility(isSplitConferenceVisible ? View.VISIBLE : View.GONE);

            updateAudioDevice();

            LinearLayout monitorbeep_iv = findViewById(R.id.ll_persistent_monitor_beep);
            // The persistent monitor-beep toggle is shown only for call type 3 and is highlighted
            // while beep is on.
            monitorbeep_iv.setVisibility(cVObj.getWSCallType() == 3 ? View.VISIBLE : View.GONE);
            monitorbeep_iv.setSelected(cVObj.isBeepEnabled());
            monitorbeep_iv.setBackgroundResource(cVObj.isBeepEnabled() ? R.drawable.call_option_active : R.drawable.call_option_inactive);
            monitorbeep_iv.invalidate();

            //Hold
            LinearLayout hold_resume_iv_ll = findViewById(R.id.hold_resume_ll);
            hold_resume_iv_ll.setSelected(cVObj.isOnHold());
            hold_resume_iv_ll.setBackgroundResource(cVObj.isOnHold() ? R.drawable.call_option_active : R.drawable.call_option_inactive);
            hold_resume_iv_ll.invalidate();

            //Supervised Transfer
            LinearLayout sup_transfer_ll = findViewById(R.id.ll_sup_transfer);
            sup_transfer_ll.setVisibility((isConnected_and_retVM) ? View.VISIBLE : View.GONE);
            // The supervised-transfer button keeps its selected look only while the call is held;
            // a resumed call clears it.
            sup_transfer_ll.setSelected((cVObj.isOnHold()) ? sup_transfer_ll.isSelected() : false);
            sup_transfer_ll.setBackgroundResource((cVObj.isOnHold() && sup_transfer_ll.isSelected()) ? R.drawable.call_option_active : R.drawable.call_option_inactive);
            sup_transfer_ll.invalidate();

            //Mute
            LinearLayout mute_iv_ll = findViewById(R.id.mute_connected_call_ll);
            ((ImageView) findViewById(R.id.iv_unmuteicon)).setImageResource(cVObj.isMuted() ? R.drawable.unmuteicon : R.drawable.muteicon);
            ((ImageView) findViewById(R.id.iv_unmuteicon)).invalidate();
            mute_iv_ll.setSelected(cVObj.isMuted());
            mute_iv_ll.setBackgroundResource(cVObj.isMuted() ? R.drawable.call_option_active : R.drawable.call_option_inactive);
            mute_iv_ll.invalidate();

            LinearLayout recordLay = findViewById(R.id.ll_call_recording);
            ViewGroup.MarginLayoutParams cParam = (ViewGroup.MarginLayoutParams) recordLay.getLayoutParams();
            // The recording button keeps an end margin unless the user is on OpenSIP and neither
            // the join-conference nor the mobile button is shown.
            if (!SoftPhoneHandler.getInstance().isOpenSipUser() || isJoinConfVisible || mobileView.getVisibility() == View.VISIBLE) {
                cParam.setMarginEnd((int) getResources().getDimension(com.intuit.sdp.R.dimen._20sdp));
                recordLay.setLayoutParams(cParam);
            } else {
                cParam.setMarginEnd(0);
                recordLay.setLayoutParams(cParam);
            }
            //Recording
            ImageView record = findViewById(R.id.iv_record);
            recordLay.setVisibility(isCallRecordingEnabled ? View.VISIBLE : View.GONE);
            // While recording is on, the record icon blinks; turning recording off or hiding the
            // button stops the animation.
            if (isCallRecordingEnabled) {
                recordLay.setBackgroundResource(cVObj.isRecorded() ? R.drawable.call_option_active : R.drawable.call_option_inactive);
                recordLay.invalidate();
                if (cVObj.isRecorded()) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.blinking);
                    record.startAnimation(animation);
                } else record.clearAnimation();
            } else {
                record.clearAnimation();
            }
            LinearLayout ll_keypadLay = findViewById(R.id.ll_keypad);
            // The keypad button appears only for connected or held calls of stream users, and its
            // highlight follows isDTMFEnabled.
            ll_keypadLay.setVisibility((isConneced && isStreamtype) ? View.VISIBLE : View.GONE);
            ll_keypadLay.setSelected(isDTMFEnabled);
            ll_keypadLay.setBackgroundResource(!isDTMFEnabled ? R.drawable.call_option_inactive : R.drawable.call_option_active);
            ll_keypadLay.invalidate();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showCallOptions] Exception : " + e);
        }
    }

    /**
     * Sends an sf_persistent_beep event that flips the current state: enabled beep sends 0,
     * disabled sends 1. The button is redrawn when the updated call state comes back.
     */
    public void onClickPersistentMonitorBeep(View view) {
        try {
            WSLog.writeErrLog(TAG, "onClickPersistentMonitorBeep ::::: ");
            SoftPhone sObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUID);
            if (sObj != null) {
                ContentValues cObj = new ContentValues();
                cObj.put("eventtype", "sf_persistent_beep");
                cObj.put("uid", strUID);
                cObj.put("enable", !sObj.isBeepEnabled() ? 1 : 0);
                ACEHandler.getInstance().performEventFromSoftphone(cObj);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickPersistentMonitorBeep] Exception : " + e);
        }
    }

    /**
     * A call that has connected uses the speaker control in the connected section, others the
     * ringing one. It is highlighted only when speakerphone is the active audio device; the icon
     * comes from APPMediator.
     */
    private void updateAudioDevice() {
        try {
            ACECallObject cVObj = ACEHandler.getInstance().getACECallObject(strUID);
            if (cVObj == null) return;
            //Speaker
            LinearLayout speaker_iv_ll = cVObj.getConnectedTime() != 0 ? findViewById(R.id.speaker_connected_call_ll) : findViewById(R.id.ll_speaker_ringing);
            ImageView speaker_iv = cVObj.getConnectedTime() != 0 ? findViewById(R.id.speaker_connected_call_ll_image) : findViewById(R.id.ll_speaker_ringing_image);

            boolean isSpeaerPhone = WSAudioHandler.getInstance().getActiveAudioDevice() == WSAudioManager.AudioDevice.SPEAKER_PHONE;
            speaker_iv_ll.setSelected(isSpeaerPhone);
            speaker_iv.setImageDrawable(getDrawable(APPMediator.getInstance().getRespectiveDrawable(true, false)));
            speaker_iv_ll.setBackgroundResource(isSpeaerPhone ? R.drawable.call_option_active : R.drawable.call_option_inactive);
            speaker_iv_ll.invalidate();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateAudioDevice] Exception : " + e);
        }
    }

    /**
     * Opens the number picker for a voicemail transfer, using request code 500, which
     * onActivityResult handles as the voicemail case.
     */
    public void onClickVMTransfer(View v) {
        try {
            if (!SoftPhoneHandler.getInstance().isConnectedToServer(this, strUID)) return;
            Intent cIntent = new Intent(this, CallOptionActivity.class);
            cIntent.putExtra("UID", strUID);
            cIntent.putExtra("title", "Voicemail Transfer to");
            startActivityForResult(cIntent, 500);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickVMtransfer] Exception : " + e);
        }
    }
}
