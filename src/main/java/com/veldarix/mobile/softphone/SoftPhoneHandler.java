/*
 * Holds the shared call state and logic for the app's softphone, with two concrete subclasses: a
 * PJSIP (SIP) one and a WebRTC one. getInstance picks between them from the "sip_enable"
 * preference. The core state is activeCallList, the table of calls keyed by line id. Queries over
 * that table cover conference state and counts, lookup by call id or push call id, and line
 * numbers. Hang-up, processing and parking lists sit alongside it. Transport operations are
 * abstract or are logging-only defaults that a subclass must override to take effect. Around the
 * call table the class starts and stops the foreground AudioCallService, reroutes audio on
 * Bluetooth events, holds the proximity wake lock and dials conference-bridge codes as timed DTMF.
 * It also formats caller names and routes click-to-call requests to the call screen, the settings
 * screen or the native dialer.
 */
package com.veldarix.mobile.softphone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothHeadset;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.ace.ACECallObject;
import com.veldarix.mobile.bluetooth.BluetoothHandler;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.SettingsHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.service.AudioCallReceiver;
import com.veldarix.mobile.service.AudioCallService;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.socket.SoftPhoneSocket;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.call.SoftPhoneCallActivity;
import com.veldarix.mobile.uiactivity.settings.CTCSettingsActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.webrtc.PeerConnection;

public abstract class SoftPhoneHandler  {
    /**
     * Single shared handler. getInstance replaces it whenever its concrete type no longer matches
     * the "sip_enable" preference, and destroy clears it.
     */
    private static SoftPhoneHandler softPhoneHandlerObj = null;
    /**
     * Calls keyed by line id (UID), kept in insertion order. getLineNumber numbers lines by this
     * order, and checkAndProcessAudioService falls back to the first entry by it. Every scan below
     * skips null values.
     */
    LinkedHashMap<String, SoftPhone> activeCallList = new LinkedHashMap<>();
    private static final String TAG = SoftPhoneHandler.class.getCanonicalName();
    /**
     * Parked calls map each UID to itself. setParkingCallsList only adds, and getParkingCallsList
     * hands out the live map.
     */
    private  LinkedHashMap<String, String> parkingCallList = new LinkedHashMap<>();
    /**
     * UIDs flagged as hung up. setSoftPhoneHungUpList adds without duplicates, verifyHangUpList
     * tests membership, and checkEarlyHangupCalls reads it two seconds after a call appears.
     */
    ArrayList<String> softPhoneHungUpList = new ArrayList<>();
    /**
     * setSoftPhoneCallProcessingList adds UIDs without a duplicate check.
     * removeProcessingCallFromList uses ArrayList.remove(Object), which drops only the first
     * matching entry.
     */
    ArrayList<String> softPhoneCallProcessingList = new ArrayList<>();
    /**
     * Created once per handler, so replacing the singleton in getInstance also gives a new
     * listener.
     */
    public PeerConnectionEventListener peerConnectionEventListenerObj = new PeerConnectionEventListener();


    public String strCallLimit = "10";
    /**
     * Fills the id element of the socket messages built by sendDND and fetchActiveCalls; starts
     * empty.
     */
    public String strSessionid = "";

    /**
     * UID treated as the current call by checkAndProcessAudioService,
     * performBlutoothButtonOnClick, onBluetoothOnRecieveIntent and checkRingStatusAndSetSilent. It
     * may name no entry in activeCallList, and each of those callers has a fallback for that case.
     */
    public String activeCallUID = "";
    public String activeSupervisorTransferId = "";

    public String getActiveSupervisorTransferId() {
        return activeSupervisorTransferId;
    }

    public void setActiveSupervisorTransferId(String activeSupervisorTransferId) {
        this.activeSupervisorTransferId = activeSupervisorTransferId;
    }

    public boolean bRegisterStatus = false;
    public boolean bShutDownStatus = false;

    /**
     * Only stored and read through setSpeakerStatus and isSpeakerOn; it does not change audio
     * routing by itself.
     */
    private boolean bSpeakerStatus = false;
    public boolean isSIPRegistrationSent = false;

    /**
     * Stored and returned through its getter and setter only; this class never schedules or
     * cancels it.
     */
    private Timer pingTimer = null;
    private long lastPingResponseTime = 0;
    private long conferenceStartTime = 0;

    /**
     * At most one push-connect timer; startPushConnectTimer cancels the previous one before
     * creating the next.
     */
    private Timer pushConnectTimer = null;

    /**
     * Wake lock shared by startProximitySensor, the sensor listener and stopProximitySensor. A
     * non-null sensorManager marks the proximity mode as started.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private SensorManager sensorManager = null;
    private boolean isPushCall = false;

    /**
     * -1 means no native ring state is recorded. While it holds any other value,
     * onBluetoothOnRecieveIntent ignores Bluetooth events, and a value of 0 is reset to -1 by the
     * first event it swallows.
     */
    public int isCallRinging = -1;
    public boolean is_nativecall_received = false;
    /**
     * Compared with a call's id in isCallGotHangUp.
     */
    public String strRejectPushCallId = null;

    /**
     * Re-reads the preference on every call. If the current handler is null or of the other kind,
     * a new one is built, and that new handler starts with empty call lists and timers because
     * they are instance fields. Example: with sip_enable true and a WebRTC handler in place, the
     * next call returns a new SIP handler whose activeCallList is empty.
     */
    public static SoftPhoneHandler getInstance() {
        if (WSSharePreferences.getInstance().getBoolParam("sip_enable")) {
            if (softPhoneHandlerObj == null || softPhoneHandlerObj instanceof RTCSoftPhoneHandler) {
                WSLog.writeInfoLog(TAG, "[ getInstance ] PJSIP enabled ");
                softPhoneHandlerObj = null;
                softPhoneHandlerObj = new SipSoftPhoneHandler();
            }
        } else {
            if (softPhoneHandlerObj == null || softPhoneHandlerObj instanceof SipSoftPhoneHandler) {
                WSLog.writeInfoLog(TAG, "[ getInstance ] WEBRTC enabled ");
                softPhoneHandlerObj = null;
                softPhoneHandlerObj = new RTCSoftPhoneHandler();
            }
        }
        return softPhoneHandlerObj;
    }

    /**
     * Reads the same preference getInstance uses to choose the handler type.
     */
    public boolean isPjsipEnabled() {
        return WSSharePreferences.getInstance().getBoolParam("sip_enable");
    }

    public abstract void initSoftPhone();

    /**
     * Only drops the shared reference; the next getInstance builds a fresh handler.
     */
    public void destroy() {
        softPhoneHandlerObj = null;
    }

    /**
     * Logs and reports failure. dialBridgeConnectionNumbers requires this to return true before
     * sending DTMF in PJSIP mode, so a subclass must override it for bridge dialing to run.
     */
    public boolean registerPjSipThread() {
        WSLog.writeInfoLog(TAG, "[registerPjSipThread] This Should not come here ====================== ");
        return false;
    }

    /**
     * Logging-only default; a subclass must override it for disconnection to be handled.
     */
    public void onDisconnected(boolean bLogout) {
        WSLog.writeInfoLog(TAG, "[onDisconnected] This Should not come here ====================== ");
    }

    abstract public boolean isSIPRegistered();

    abstract public void unRegister();

    abstract public void shutdown();

    public abstract void sendDTMF(String strUid, String dtmf);

    /**
     * Stored and returned only; this class never sets it itself.
     */
    public long getConferenceStartTime() {
        return conferenceStartTime;
    }

    public void setConferenceStartTime(long iStartTime) {
        this.conferenceStartTime = iStartTime;
    }

    public long getLastPingResponseTime() {
        return lastPingResponseTime;
    }

    public void setLastPingResponseTime(long lastPingResponseTime) {
        this.lastPingResponseTime = lastPingResponseTime;
    }

    public Timer getPingTimer() {
        return pingTimer;
    }

    public void setPingTimer(Timer pingTimer) {
        this.pingTimer = pingTimer;
    }

    public abstract String makeCall(Context context, String uri);

    public abstract void doReject(final String UID);

    public abstract void doAccept(String strUid);

    public abstract void acceptCall(String strUid);

    public abstract void shutDownCall(SoftPhone softPhone);

    public abstract void muteCall(String strCallId);
    public abstract void unMuteCall(String strCallId);

    public abstract void mute_or_unmute_call(String strCallId);
    public abstract void hold_or_resume_call(String strCallId);
    public abstract void holdCall(String strCallId);
    public abstract void resumeCall(String strCallId);
    public abstract void hangupCall(String strCallId);
    public abstract void hangupConference();
    abstract public void startConference();

    public abstract void muteConference();
    public abstract void unMuteConference();

    public abstract void pauseConference();
    public abstract void unPauseConference();
    abstract public void remoteMuteConference(String strUID);
    abstract public void remoteUnMuteConference(String strUID);

    abstract public void splitConference(String strCallId);
    abstract public void putAllActiveCallsHold();
    public abstract void putRemaingingCallsOnHold(String strUid);

    public abstract void joinToConference(String strUID);
    public abstract void leaveFromConference(String strUID);

    public abstract void forwardCall(final String strUid, final String strNumber);
    public abstract void blindTransfer(String strUid, String strNumber);
    public abstract void warmTransfer(String strUid, String strNumber);
    public abstract void retryDoAccept(final String uid);

    /**
     * Returns the live map, not a copy, so changes made by callers affect every query in this
     * class.
     */
    public HashMap<String, SoftPhone> getActiveCallsList(){
        return activeCallList;
    }
    public HashMap<String, String> getParkingCallsList(){
        return parkingCallList;
    }
    /**
     * Key and value are both the UID, so parking the same call twice leaves one entry.
     */
    public void setParkingCallsList(String strUid){
        parkingCallList.put(strUid,strUid);
    }
    public String getActiveCallUID() {
        return activeCallUID;
    }
    public void setActiveCallUID(String strUid) {
        activeCallUID = strUid;
    }

    /**
     * Puts audio into communication mode first. With Bluetooth active, audio goes to the earpiece
     * and then, 1.5 seconds later, to Bluetooth. With a wired headset it goes to the headset, and
     * otherwise routing is left as communication mode set it. new Handler() binds to the calling
     * thread's Looper; a thread without one throws, and that is only logged here.
     */
    void enableBluetoothCommMode() {
        try {
            WSAudioHandler.getInstance().enableCommunicationMode();
            if (WSAudioHandler.getInstance().isBlueToothActive()) {
                WSLog.writeErrLog(TAG, "[WSAudioManager] Enabling Bluetooth Mode ----- Accept");
                WSAudioHandler.getInstance().enableEarPiece();

                new Handler().postDelayed(() -> WSAudioHandler.getInstance().enableBluetooth(), 1500);

            } else if (WSAudioHandler.getInstance().hasWiredHeadset()) {
                WSAudioHandler.getInstance().enableWiredHeadSet();
            }
        }catch (Exception ex){
            WSLog.writeErrLog(TAG, "[enableBluetoothCommMode] Exception " + ex);
        }
    }

    /**
     * Sent only in WebRTC mode; with PJSIP enabled nothing is sent. WSUtil.doFormat fills the two
     * ? placeholders from the array, session id then status.
     */
    public void sendDND(String strStatus) {
        try {
            if(!getInstance().isPjsipEnabled()){
                String strDNDMsg = "<websoftphone method=\"dnd\"><id>?</id><status>?</status></websoftphone>";
                strDNDMsg = WSUtil.doFormat(strDNDMsg, new String[]{strSessionid, strStatus});
                SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strDNDMsg);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendDND :: "+e);
        }
    }

    /**
     * Sent in either mode. It uses the same message template style as sendDND, with only the
     * session id filled in.
     */
    public void fetchActiveCalls() {
        try {
            String strDTMFMsg = "<websoftphone method=\"fetchactivecalls\"><id>?</id></websoftphone>";
            strDTMFMsg = WSUtil.doFormat(strDTMFMsg, new String[]{strSessionid});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strDTMFMsg);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in warmTransfer :: "+e);
        }
    }

    /**
     * Counts only legs with a positive connected time. It returns true at the first connected leg
     * flagged as a conference call and false on an empty map.
     */
    public boolean isExistConferenceCall() {
        try {
            Set<String> keys = activeCallList.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SoftPhone softPhone = activeCallList.get(key);
                if (softPhone != null) {
                    if (softPhone.getConnectedTime() <= 0) {
                        continue;
                    }
                    if (softPhone.isConferenceCall()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isExistConferenceCall :: "+e);
        }
        return false;
    }

    /**
     * True if any connected conference leg is on conference hold, so one held leg is enough to
     * report the whole conference as paused.
     */
    public boolean isConferencePaused() {
        try {
            Set<String> keys = activeCallList.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SoftPhone softPhone = activeCallList.get(key);
                if (softPhone != null) {
                    if (softPhone.getConnectedTime() <= 0) {
                        continue;
                    }
                    if (softPhone.isConferenceCall() && softPhone.isConferenceHold()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isExistConferenceCall :: "+e);
        }
        return false;
    }

    /**
     * Counts connected conference legs, skipping any leg with zero or negative connected time.
     * Example: legs A (connected, conference), B (connected, not conference) and C (not connected,
     * conference) give 1.
     */
    public int getConferenceUserCount() {
        int iCount = 0;
        try {
            Set<String> keys = activeCallList.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SoftPhone softPhone = activeCallList.get(key);
                if (softPhone != null) {
                    if (softPhone.getConnectedTime() <= 0) {
                        continue;
                    }
                    if (softPhone.isConferenceCall()) {
                        iCount++;
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getConferenceUserCount :: "+e);
        }
        return iCount;
    }

    /**
     * Uses the same filter as getConferenceUserCount, in insertion order. It returns an empty list
     * rather than null when nothing matches or an exception occurs.
     */
    public ArrayList<SoftPhone> getConferenceSoftPhoneList() {
        ArrayList<SoftPhone> list = new ArrayList<>();
        try {
            Set<String> keys = activeCallList.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SoftPhone softPhone = activeCallList.get(key);
                if (softPhone != null) {
                    if (softPhone.getConnectedTime() <= 0) {
                        continue;
                    }
                    if (softPhone.isConferenceCall()) {
                        list.add(softPhone);
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getConferenceSoftPhoneList :: "+e);
        }
        return list;
    }

    /**
     * Unlike getConferenceUserCount, only a connected time of exactly zero is skipped here. A
     * single muted connected conference leg makes this true.
     */
    public boolean isConferenceMuted() {
        try {
            Set<String> keys = activeCallList.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SoftPhone softPhone = activeCallList.get(key);
                if (softPhone != null) {
                    if (softPhone.getConnectedTime() == 0) {
                        continue;
                    }
                    if (softPhone.isConferenceCall() && softPhone.isMuted()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isConferenceMuted :: "+e);
        }
        return false;
    }

    /**
     * Uses the same zero-only skip as isConferenceMuted, so a leg with a negative connected time
     * is counted here but not by getConferenceUserCount.
     */
    public int getConferenceCallCount() {
        int iCount = 0;
        try {
            Set<String> keys = activeCallList.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SoftPhone softPhone = activeCallList.get(key);
                if (softPhone != null) {
                    if (softPhone.getConnectedTime() == 0) {
                        continue;
                    }
                    if (softPhone.isConferenceCall()) {
                        iCount++;
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getConferenceCallCount :: "+e);
        }
        return iCount;
    }

    /**
     * Same count, but the leg whose UID equals strUid (ignoring case) is excluded. Example:
     * connected conference legs "A", "B" and "C" with strUid "b" give 2. A leg with a null UID
     * throws, and the count reached so far is returned.
     */
    public int getConferenceCallCount(String strUid) {
        int iCount = 0;
        try {
            Set<String> keys = activeCallList.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SoftPhone softPhone = activeCallList.get(key);
                if (softPhone != null) {
                    if (softPhone.getUid().equalsIgnoreCase(strUid)) {
                        continue;
                    }
                    if (softPhone.getConnectedTime() == 0) {
                        continue;
                    }
                    if (softPhone.isConferenceCall()) {
                        iCount++;
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getConferenceCallCount :: "+e);
        }
        return iCount;
    }

    /**
     * Delegates to getSoftPhoneObject, so a match on call id, open-SIP call id or line-id key all
     * count as existing.
     */
    public boolean isCallExist(String strCallId) {
        try {
            SoftPhone softPhone = getSoftPhoneObjectWithCallId(strCallId);
            if (softPhone != null) {
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isCallExist :: "+e);
        }
        return false;

    }

    /**
     * Matches only the map key (line id), unlike isCallExist, which also matches call ids.
     */
    public boolean isLineIdExist(String strUID) {
        try {
            SoftPhone softPhone = activeCallList.get(strUID);
            if (softPhone != null) {
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isLineIdExist :: "+e);
        }
        return false;

    }

    /**
     * Returns false for an unknown UID, or for a call in reconnection, where it also shows a
     * toast. It returns true otherwise, including when an exception is caught.
     */
    public boolean isConnectedToServer(Context context, String strUID) {
        try {
            SoftPhone softPhoneObject = getInstance().getSoftPhoneObject(strUID);
            if (softPhoneObject == null) {
                return false;
            }
            if (softPhoneObject.isReconnection()) {
                Toast.makeText(context, "Could not connect to Server", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isConnectedToServer] Exception :: "+e);
        }
        return true;
    }

    /**
     * Scans the calls in insertion order and returns the first match. A call id equal to strUid
     * always matches. For open-SIP users the actual open-SIP call id also matches, but the line-id
     * key matches only for outgoing calls. Otherwise the key matches. Example: an open-SIP
     * incoming call keyed "L1" with call id "abc" is found by "abc" but not by "L1".
     */
    public SoftPhone getSoftPhoneObject(String strUid) {
        try {
            Set<String> keys = activeCallList.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SoftPhone softPhone = activeCallList.get(key);
                if(softPhone == null){
                    continue;
                }

                boolean isCallMatched = false;
                String strCallId = softPhone.getCallid();
                if (strCallId != null && !strCallId.isEmpty() && strCallId.equals(strUid)) {
                    isCallMatched = true;
                }
                // Reads four preferences on each loop pass, so the mode is re-checked for every
                // entry.
                if (isOpenSipUser()) {
                    String openSipCallId = softPhone.getActualOpenSIPCallId();
                    if (isCallMatched ||(openSipCallId != null && !openSipCallId.isEmpty() && openSipCallId.equals(strUid))) {
                        return softPhone;
                    }
                    // For open SIP users a line-id match is only valid for outgoing calls
                    if(!softPhone.isIncomingCall() && key.equals(strUid)){
                        return softPhone;
                    }
                } else {
                    if (isCallMatched || key.equals(strUid)) {
                        return softPhone;
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSoftPhoneObject] Exception :: "+e);
        }
        return null;
    }

    /**
     * Same lookup under another name; it matches line ids as well as call ids.
     */
    public SoftPhone getSoftPhoneObjectWithCallId(String strCallId) {
        return getSoftPhoneObject(strCallId);
    }

    /**
     * Only calls not yet connected (connected time of zero or less) are considered, and the
     * comparison ignores case. A null argument throws inside the try and yields null.
     */
    public SoftPhone getSoftPhoneObjectWithPushCallId(String strPushCallId) {
        try {
            Set<String> keys = activeCallList.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SoftPhone softPhone = activeCallList.get(key);
                if (softPhone == null) {
                    continue;
                }
                if (softPhone.getConnectedTime() > 0) {
                    continue;
                }
                if (strPushCallId.equalsIgnoreCase(softPhone.getPushCallid())) {
                    return softPhone;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSoftPhoneObjectWithPushCallId] Exception :: "+e);
        }
        return null;
    }

    public abstract void onPushIncomingCall(String strLineID, String strHost, String strUserName, String strPushCallId, String strNumber,boolean isIntercom);


    /**
     * Handles two events and only logs any other. A call-status update posts two app notifications
     * and then starts or stops the audio service to match the call table. An incoming call opens
     * SoftPhoneCallActivity for the UID.
     */
    public void sendNotification(int iEvent,String uid) {
        try {
            WSLog.writeErrLog(TAG, "Sending Notification iEvent " + iEvent);
            if (iEvent == SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS) {
                WSNotification.getInstance().sendNotification("ws_notification_update_audiocall_status", uid);
                WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
                checkAndProcessAudioService(TAG);
            } else if (iEvent == SoftPhoneGatewayProtocols.WS_NOTIFICATION_INCOMING_CALL) {
                // Set when no home activity exists, for example when the app was started by a
                // push. The flag is passed to the call screen as ISPUSHCALL.
                boolean isPushCall = false;
                Intent intent;
                Context context = APPMediator.getInstance().getHomeActivityContext();
                if (context != null) {
                    context = APPMediator.getInstance().getHomeActivityContext();
                } else {
                    context = APPMediator.getInstance().getApplicationContext();
                    isPushCall = true;
                }
                intent = new Intent(context, SoftPhoneCallActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required when the intent is started from the
                // application context rather than an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("CALL_UID", uid);
                intent.putExtra("ISPUSHCALL", isPushCall);
                WSLog.writeErrLog(TAG, "Showing Notification for Incoming Call :: " + uid);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendNotification");
        }
    }
    /**
     * Each callback from here through onWebCTCCallInitiated is a logging-only default; an event
     * has no effect unless the active subclass overrides it.
     */
    public void onSipCallStatus(String strUid, int statusCode) {
        WSLog.writeInfoLog(TAG, "[onSipCallStatus] This Should not come here ====================== strUid :: " + strUid);
    }

    public void onSipRegState(int registrationStatus, String strName, long registrationExp) {
        WSLog.writeInfoLog(TAG, "[onSipRegState] This Should not come here ====================== code :: " + registrationStatus);
    }

    public void onSipIncomingCall(OnIncomingCallParam prm, int accountId, int callId) {
        WSLog.writeInfoLog(TAG, "[onSipIncomingCall] This Should not come here ====================== ");
    }

    public void onHoldSuccess(String strUid) {
        WSLog.writeInfoLog(TAG, "[onHoldSuccess] This Should not come here ====================== strUid :: " + strUid);
    }

    public void onResumeSuccess(String strUid) {
        WSLog.writeInfoLog(TAG, "[onResumeSuccess] This Should not come here ====================== strUid :: " + strUid);
    }

    public void onReceiveSipRegKeyFromServer(String strKey) {
        WSLog.writeInfoLog(TAG, "[onReceiveSipRegKeyFromServer] This Should not come here ====================== key :: " + strKey);
    }
    public void onSipRegSuccess(String strReason, long expiryTime) {
        WSLog.writeInfoLog(TAG, "[onSipRegSuccess] This Should not come here ====================== key :: " + strReason);
    }

    public void onSipRegFailed(int iCode) {
        WSLog.writeInfoLog(TAG, "[onSipRegFailed] This Should not come here ======================  " + iCode);
    }

    public void onWebCTCCallInitiated(int iErrorCode) {
        WSLog.writeInfoLog(TAG, "[onWebCTCCallInitiated] This Should not come here ======================  " + iErrorCode);
    }

    /**
     * Logging-only default; calls are not removed from activeCallList here.
     */
    public void clearActiveCalls() {
        WSLog.writeInfoLog(TAG, "[clearActiveCalls] This Should not come here ====================== ");
    }

    public void onActiveCallList(ArrayList<String> arrList) {
        WSLog.writeInfoLog(TAG, "[onActiveCallList] This Should not come here ====================== ");
    }

    public void doSoftPhoneReconnection(String strUid) {
        WSLog.writeInfoLog(TAG, "[doSoftPhoneReconnection] This Should not come here ====================== ");
    }

    public void doCallForward(String strUid, String strNumber) {
        WSLog.writeInfoLog(TAG, "[doCallForward] This Should not come here ====================== ");
    }

    public void doRing(String uid) {
        WSLog.writeInfoLog(TAG, "[doRing] This Should not come here ====================== ");
    }

    /**
     * Logging-only default. unRegisterBluetoothOnPushCall calls it, so the shutdown there depends
     * on a subclass override.
     */
    public void shutDown() {
        WSLog.writeInfoLog(TAG, "[shutDown] This Should not come here ====================== ");
    }

    public void checkPingStatus() {
        WSLog.writeInfoLog(TAG, "[checkPingStatus] This Should not come here ====================== ");
    }

    public void fetchTheNewKeyFromServer() {
        WSLog.writeInfoLog(TAG, "[fetchTheNewKeyFromServer] This Should not come here ====================== ");
    }

    public void setSpeakerStatus(boolean bSpeakerStatus){
        try {
            this.bSpeakerStatus = bSpeakerStatus;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [setSpeakerStatus] :: "+e);
        }
    }
    public boolean isSpeakerOn(){
        return bSpeakerStatus;
    }

    public String getDisplayName(String strNumber) {
        String displayName = null;
        try {
            if (strNumber.indexOf("mwi") != -1) {
                return strNumber;
            } else if (strNumber.contains("1@") || strNumber.contains("2@") || strNumber.contains("@") || strNumber.contains("1-") || strNumber.contains("2-") || strNumber.contains("-")) {
                if (strNumber.contains("1-")) {
                    strNumber = strNumber.replace("1-", "@");
                } else if (strNumber.contains("2-")) {
                    strNumber = strNumber.replace("2-", "@");
                } else {
                    strNumber = strNumber.replaceFirst("-", "@");
                }
            }
            displayName = ContactsHandler.getInstance().getDisplayName(strNumber);
            if (displayName == null) {
                return strNumber;
            }
            if (displayName.isEmpty()) {
                return strNumber;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getDisplayName] Exception : "+e);
        }
        return displayName;
    }

    public String getDisplayNameForPushCall(String strNumber) {
        try {
            String strUsername = strNumber;
            if (strNumber.indexOf("mwi") != -1) {
                strUsername = strNumber;
            } else if (strNumber.contains("1@") || strNumber.contains("2@")
                    || strNumber.contains("@") || strNumber.contains("1-")
                    || strNumber.contains("2-") || strNumber.contains("-")) {
               String strNumberWithAt = strNumber;
                if (strNumber.contains("1-")) {
                    strNumberWithAt = strNumber.replace("1-", "@");
                } else if (strNumber.contains("2-")) {
                    strNumberWithAt = strNumber.replace("2-", "@");
                } else {
                    strNumberWithAt = strNumber.replaceFirst("-", "@");
                }
                strNumberWithAt = strNumberWithAt.replaceAll("-", ".");
                if (ContactsHandler.getInstance().contactsHashMap.size() > 0) {
                    if (ContactsHandler.getInstance().contactsHashMap.get(strNumberWithAt) != null) {
                        strUsername = ContactsHandler.getInstance().getDisplayName(strNumberWithAt);
                    } else {
                        strUsername = APPMediator.getInstance().getDisplayNameForGuest(strNumber);
                    }
                } else {
                    strUsername = strNumberWithAt;
                }
            }
            return strUsername;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getDisplayNameForPushCall] Exception : "+e);
        }
        return strNumber;
    }
    /**
     * Applies the same address rewrite as getDisplayNameForPushCall but does no contact lookup. A
     * null input throws and is returned unchanged.
     */
    public String getUserName(String strNumber) {
        try {
            String strUsername = strNumber;
            if (strNumber.indexOf("mwi") == -1 && (strNumber.contains("1@") || strNumber.contains("2@")
                    || strNumber.contains("@") || strNumber.contains("1-")
                    || strNumber.contains("2-") || strNumber.contains("-"))) {
               String strNumberWithAt = strNumber;
                if (strNumber.contains("1-")) {
                    strNumberWithAt = strNumber.replace("1-", "@");
                } else if (strNumber.contains("2-")) {
                    strNumberWithAt = strNumber.replace("2-", "@");
                } else {
                    strNumberWithAt = strNumber.replaceFirst("-", "@");
                }
                strUsername = strNumberWithAt.replaceAll("-", ".");
            }
            return strUsername;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getUserName] Exception : "+e);
        }
        return strNumber;
    }

    /**
     * Empty default; a subclass may override it.
     */
    public void onNativeCallRinging() {
    }

    public abstract void onNativeCall();

    /**
     * Finds the call by call id first and then by push call id, since the event may arrive before
     * the call connects. Recording is marked on only when the status is 1 and isRecordingEnabled
     * approves the call, which is passed in as its ACECallObject. Unknown ids are ignored.
     */
    public void onCallRecordingEvent(String strCallId, int iEvent, int iStatus) {
        try {
            SoftPhone softPhone = getSoftPhoneObjectWithCallId(strCallId);
            if (softPhone == null) {
                softPhone = getSoftPhoneObjectWithPushCallId(strCallId);
                if (softPhone == null) {
                    return;
                }
            }
            softPhone.setRecordStatus(iStatus == 1 && isRecordingEnabled(softPhone));
            WSNotification.getInstance().sendNotification("ws_notification_ace_rec_start_stop", softPhone.getUid());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onACE2StatusUpdate] Exception :: "+e);
        }
    }

    /**
     * Hangs up only a call that exists under this line id and still has a connected time of zero,
     * so a call that connected before the timeout is left alone.
     */
    public void disconnectOnTimeOut(String strUid) {
        try {
            SoftPhone softPhone = activeCallList.get(strUid);
            if (softPhone == null) {
                return;
            }
            if (softPhone.getConnectedTime() != 0) {
                return;
            }
            WSLog.writeErrLog(TAG, "[disconnectOnTimeOut] == HANGUP THE CALL DUE TO CALL CONNECT TIMEOUT ==  " + strUid);
            hangupCall(strUid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[disconnectOnTimeOut] Exception :: "+e);
        }
    }

    public void updateCallStatusOnNetworkCallBack(boolean isNetworkAvailable) {
        WSLog.writeInfoLog(TAG, "[updateCallStatusOnNetworkCallBack] This Should not come here ====================== " + isNetworkAvailable);
    }

    /**
     * Each run cancels the timer and calls startPushConnectTimer again on the current handler, so
     * the timer keeps firing every 7 seconds until stopPushConnectTimer runs between firings.
     */
    public void startPushConnectTimer(final String strUid) {
        try {
            stopPushConnectTimer();
            // stopPushConnectTimer has just nulled the field, so execution continues to schedule a
            // new timer.
            if (pushConnectTimer != null) {
                return;
            }
            WSLog.writeErrLog(TAG, "Starting Timer for 7 seconds");

            pushConnectTimer = new Timer();
            pushConnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        stopPushConnectTimer();
                        getInstance().startPushConnectTimer(strUid);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "startPushConnectTimer in onDisconnected 3 :: "+e);
                    }
                }
            }, 1000*7);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startPushConnectTimer] Exception "+e);
        }
    }

    /**
     * Cancel then null, so a later start builds a new Timer; a cancelled java.util.Timer cannot be
     * reused.
     */
    public void stopPushConnectTimer() {
        try {
            if (pushConnectTimer == null) {
                return;
            }
            pushConnectTimer.cancel();
            pushConnectTimer = null;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopPushConnectTimer] Exception "+e);
        }
    }

    public void stopPinging() {
        WSLog.writeInfoLog(TAG, "[stopPinging] This Should not come here ====================== ");
    }

    /**
     * Keeps the proximity wake lock held exactly while activeCallList is non-empty; call this
     * after the call table changes.
     */
    public void monitorProximitySensor() {
        try {
            if (!getInstance().getActiveCallsList().isEmpty()) {
                startProximitySensor();
            } else {
                stopProximitySensor();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[checkProximitySensor] Exception "+e);
        }
    }

    /**
     * The non-null sensorManager check makes repeated calls hold a single wake lock.
     * PROXIMITY_SCREEN_OFF_WAKE_LOCK lets the system turn the screen off when the proximity sensor
     * reports something close.
     */
    public void startProximitySensor() {
        try {
            if(sensorManager != null){
                return;
            }
            sensorManager = (SensorManager) StreamsApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
            PowerManager powerManager = (PowerManager) StreamsApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,"tag");
            mWakeLock.acquire();

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in startProximitySensor : " +e);
        }
    }

    /**
     * Releases the wake lock and nulls both fields so a later startProximitySensor runs again.
     */
    public void stopProximitySensor(){
        try {
            if(mWakeLock != null){
                mWakeLock.release();
            }
            if(sensorManager != null){
                sensorManager.unregisterListener(lightSensorListener);
                sensorManager = null;
            }
            mWakeLock = null;
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in startProximitySensor : " +e);
        }
    }

    /**
     * Proximity readings are distances in centimetres. A value of 5 or less acquires a new
     * screen-off wake lock, and a larger value releases a held one. Other sensor types are
     * ignored.
     */
    final SensorEventListener lightSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    if (event.values[0] <= 5) {
                        PowerManager powerManager = (PowerManager) APPMediator.getInstance().getHomeActivityContext().getSystemService(Context.POWER_SERVICE);
                        mWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Screen LightSensor");
                        mWakeLock.acquire();

                        //Close the screen
                    } else {
                        //Open the screen
                        if(mWakeLock != null && mWakeLock.isHeld()){
                            mWakeLock.release();
                            mWakeLock = null;
                        }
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

    /**
     * Does nothing unless the audio handler is running. It records the current output, restarts
     * the audio handler, then re-selects that same output. Example: while on BLUETOOTH the restart
     * ends with enableBluetooth. Any other device value is only logged.
     */
    public void checkAudioOutput() {
        try {
            if (!WSAudioHandler.getInstance().isStarted()) {
                return;
            }

            WSAudioManager.AudioDevice audioDevice = WSAudioHandler.getInstance().getActiveAudioDevice();
            WSAudioHandler.getInstance().stop();
            WSAudioHandler.getInstance().start();

            WSAudioHandler.getInstance().enableCommunicationMode();
            switch (audioDevice) {
                case SPEAKER_PHONE:
                    WSAudioHandler.getInstance().enableSpeakerPhone();
                    break;
                case EARPIECE:
                    WSAudioHandler.getInstance().enableEarPiece();
                    break;
                case WIRED_HEADSET:
                    WSAudioHandler.getInstance().enableWiredHeadSet();
                    break;
                case BLUETOOTH:
                    WSAudioHandler.getInstance().enableBluetooth();
                    break;
                default:
                    WSLog.writeErrLog(TAG, "Invalid audio device selection " + audioDevice);
                    break;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in checkAudioOutput ::" + e);
        }
    }

    /**
     * Reconnects only calls with a non-zero connected time; ringing or dialing calls are left out.
     * Their UIDs are collected first so that doSoftPhoneReconnection, which may change the map,
     * does not run during its iteration.
     */
    public void reJoinOnNetworkSwitch() {
        try {
            if (activeCallList.size() == 0) {
                return;
            }
            WSLog.writeErrLog(TAG, "[reJoinOnNetworkSwitch] doing SoftPhone Re Connection");
            ArrayList<String> connectedUids = new ArrayList<String>();
            Set<String> keys = activeCallList.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String strUid = iterator.next();
                SoftPhone softPhone = activeCallList.get(strUid);
                if (softPhone == null) {
                    continue;
                }
                if (softPhone.getConnectedTime() == 0) {
                    continue;
                }
                connectedUids.add(strUid);
            }
            Iterator i = connectedUids.iterator();
            while (i.hasNext()) {
                String strUid = (String) i.next();
                doSoftPhoneReconnection(strUid);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[reJoinOnNetworkSwitch] Exception "+e);
        }
    }

    /**
     * Logging-only default; outgoing calls here go through the abstract makeCall.
     */
    public void doCall(String strDialNumber) {
        WSLog.writeInfoLog(TAG, "[doCall] This Should not come here ====================== ");
    }
    public abstract void doHangup(String strUid);

    /**
     * Looks the call up by line id only and silences its ring tone; an unknown UID is ignored.
     */
    public void stopRingToneOnVolumePress(String uid) {
        try {
            SoftPhone objSoftPhone= activeCallList.get(uid);
            if (objSoftPhone != null) {
                objSoftPhone.getAudioPlayer().stopSoftPhoneCallRingTone(uid);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in stopRingToneOnVolumePress : " + e);
        }
    }

    /**
     * With calls present, the service is started for activeCallUID if that names a call, else for
     * the first call in insertion order. With no calls the service is stopped. strFrom only
     * appears in the log.
     */
    public void checkAndProcessAudioService(String strFrom) {
        try {
            WSLog.writeInfoLog(TAG, "checkAndProcessAudioService :::: " + strFrom + " :: " + activeCallList.size());
            if (!activeCallList.isEmpty()) {
                SoftPhone softPhone = activeCallList.get(getActiveCallUID());
                if (softPhone == null) {
                    Set<String> keys = activeCallList.keySet();
                    Iterator<String> iterator = keys.iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        startAudioCallService(key);
                        break;
                    }
                } else {
                    startAudioCallService(getActiveCallUID());
                }
            } else {
                stopAudioCallService();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[checkAndProcessAudioService] Exception : " +e);
        }
    }

    /**
     * Needs a known UID and some context. On Android 10 and later it does nothing while
     * notification id 1001 is showing; its log line calls that the answer/decline notification.
     * The action is "update" when more than one call exists and "start" otherwise. The service is
     * started in the foreground and then bound, and mAudioCallService is set once binding
     * connects.
     */
    public void startAudioCallService(String strUID) {
        try {
            WSLog.writeInfoLog(TAG, "startAudioCallService :: " + strUID);
            SoftPhone softPhone = activeCallList.get(strUID);
            if (softPhone == null) {
                WSLog.writeInfoLog(TAG, "Softphone call is not existed. :: " + strUID);
                return;
            }
            Context context = APPMediator.getInstance().getHomeActivityContext();
            if (context == null) {
               context = APPMediator.getInstance().getApplicationContext();
            }
            if (context == null) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Boolean bExist = false;
                StatusBarNotification[] statusBarNotifications = null;
                if (notificationManager != null) {
                    statusBarNotifications = notificationManager.getActiveNotifications();
                    for (StatusBarNotification notification : statusBarNotifications) {
                        if (notification.getId() == 1001) {
                            bExist = true;
                            break;
                        }
                    }

                    if (bExist) {
                        WSLog.writeErrLog(TAG, "Softphone call notification [Answer, Decline] is already presented , So don't start the service until User Answer the Call. UID = " + strUID);
                        return;
                    }
                }
            }
            Intent intent = new Intent(context, AudioCallService.class);
            if (activeCallList.size() > 1) {
                intent.setAction("update");
            } else {
                intent.setAction("start");
            }
            intent.putExtra("CALL_UID", strUID);
            ContextCompat.startForegroundService(StreamsApplication.getInstance(),intent);
            bindAudioCallService();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startAudioCallService] Exception : " +e);
        }
    }

    /**
     * A bound service is told to stop and is unbound. Without a binding, the running-services list
     * is checked first so that stopService runs only when AudioCallService is found there.
     */
    public void stopAudioCallService() {
        try {
            if(mAudioCallService != null){
                WSLog.writeInfoLog(TAG,"[stopAudioCallService] === Stop Audio Call service == ");
                mAudioCallService.stopAudioService(null);
                unBindAudioCallServiceIfRunning();
            }else {
                Context context = APPMediator.getInstance().getHomeActivityContext();
                if (context == null) {
                    context = APPMediator.getInstance().getApplicationContext();
                }
                if (context == null) {
                    return;
                }

                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

                boolean isServiceFound = false;
                for (int i = 0; i < services.size(); i++) {
                    if (services.get(i).service.getClassName().equals(AudioCallService.class.getCanonicalName())) {
                        isServiceFound = true;
                        break;
                    }
                }
                if (!isServiceFound) {
                    WSLog.writeInfoLog(TAG, "Call Service is not started. So don't try to stop.");
                    return;
                }

                Intent intent = new Intent(context, AudioCallService.class);
                context.stopService(intent);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopAudioCallService] Exception : " +e);
        }
    }


    /**
     * Strings starting with a letter are returned unchanged. Otherwise, if the string starts with
     * "*" or ends with "#", only digits, "*" and "#" are kept; else only digits. Example: "+1
     * (555) 010-0000" becomes "15550100000" and "*67#" stays "*67#". An empty string throws inside
     * the try and is returned as is.
     */
    public String trimSpecialChars(String number) {

        try {
            boolean isAlphaNumber = Character.isLetter(Character.valueOf(number.charAt(0)));
            if (!isAlphaNumber) {
                if (number.startsWith("*") || number.endsWith("#")) {
                    number = number.replaceAll("[^0-9*#]", "");
                } else {
                    number = number.replaceAll("[^0-9]", "");
                }
            }
        } catch (Exception e) {
        }
        return number;
    }

    /**
     * Returns the 1-based position of the UID among the keys in insertion order, ignoring case, or
     * 0 when it is absent. Example: keys A, B, C with "b" give 2.
     */
    public int getLineNumber(String strUid) {
        int iLineNumber = 0;
        int iCount = 0;
        try {
            boolean bLineFound = false;
            Set<String> keys = activeCallList.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                iCount += 1;
                String key = iterator.next();
                if (strUid.equalsIgnoreCase(key.toString())) {
                    iLineNumber = iCount;
                    bLineFound = true;
                    break;
                }
            }
            if (!bLineFound) {
                return iLineNumber;
            }
            iLineNumber = iCount;
            return iLineNumber;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getLineNumber] Exception : " +e);
            return iCount;
        }
    }

    /**
     * Set by the service connection when binding completes and cleared on disconnection or unbind;
     * stopAudioCallService uses it to choose between stopping through the binder and stopService.
     */
    AudioCallService mAudioCallService ;

    /**
     * Android calls onServiceDisconnected only when the service is lost unexpectedly, not on a
     * normal unbind, so unBindAudioCallServiceIfRunning clears the field itself.
     */
    private final ServiceConnection mAudioCallServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                AudioCallService.LocalBinder binder = (AudioCallService.LocalBinder) iBinder;
                mAudioCallService = binder.getService();
                WSLog.writeInfoLog(TAG, "[mAudioCallServiceConnection] === Audio call service Connected == ");
            }catch (Exception e){
                WSLog.writeErrLog(TAG, "[mAudioCallServiceConnection] onServiceConnected- Exception :: "+e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mAudioCallService = null;
            WSLog.writeInfoLog(TAG, "[onServiceDisconnected] === Audio call service disconnected == ");
        }
    };

    /**
     * For open-SIP users a call-park ACE event goes to the server. It carries the logged-in agent,
     * the actual open-SIP call id when set (else the call id), the call AOR, and the park number
     * from preferences. Other users send the DTMF digits "*", "6", "8" in that order. An unknown
     * UID throws and nothing is sent.
     */
    public void processCallPark(String strUID){
        try {
            if(getInstance().isOpenSipUser()) {
                SoftPhone softPhone = getInstance().getSoftPhoneObject(strUID);
                String callId = null;
                String callAor  = softPhone.getCallAor();
                if(softPhone.getActualOpenSIPCallId() != null && !softPhone.getActualOpenSIPCallId().isEmpty()){
                    callId = softPhone.getActualOpenSIPCallId();
                }else {
                    callId = softPhone.getCallid();
                }
                ContentValues values = new ContentValues();
                values.put("agent", ContactsHandler.getInstance().getLoggedInUser());
                values.put("calltoken", "");
                values.put("dailogid", callId);
                values.put("aor", callAor);
                values.put("event", SoftPhoneGatewayProtocols.WS_ACE_EVENT_CALLPARK);
                values.put("subevent",WSSharePreferences.getInstance().getParam("open_sip_park_number"));
                SettingsHelper.getInstance().sendACEEventToServer(values);
            }else {
                getInstance().sendDTMF(strUID, "*");
                getInstance().sendDTMF(strUID, "6");
                getInstance().sendDTMF(strUID, "8");
            }
        }catch (Exception ex){
            WSLog.writeErrLog(TAG, "[processCallPark] Exception : " +ex);
        }
    }

    /**
     * Acts only while audio is routed to Bluetooth and activeCallUID names a call. A ringing
     * incoming call is accepted, but only on Android versions above 10 with the app in the
     * foreground. A non-conference call is hung up, and a conference is ended as a whole.
     * Bluetooth routing is restored afterwards if any call remains.
     */
    public void performBlutoothButtonOnClick() {
        try {
            WSLog.writeInfoLog(TAG,"performBlutoothButtonOnClick ");
            if (WSAudioHandler.getInstance().getActiveAudioDevice() != WSAudioManager.AudioDevice.BLUETOOTH) {
                WSLog.writeErrLog(TAG, "[performBlutoothButtonOnClick] == BLUETOOTH DISCONNECTED, SO DON'T PROCESS THE EVENT ");
                return;
            }
            SoftPhone softPhone = getInstance().getActiveCallsList().get(getActiveCallUID());
            if (softPhone == null) {
                return;
            }
            if (!WSAudioHandler.getInstance().isBlueToothActive()) {
                return;
            }
            // 10 is the incoming call status
            if (softPhone.getCallStatus() == SoftPhoneGatewayProtocols.WS_CALL_STATUS_INCOMING) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && APPMediator.getInstance().isAppInForeGround()) {
                    WSLog.writeInfoLog(TAG, "[performBlutoothButtonOnClick]  Incoming call");
                    getInstance().acceptCall(activeCallUID);
                }
            } else if (!softPhone.isConferenceCall()) {
                WSLog.writeInfoLog(TAG, "[performBlutoothButtonOnClick]  coonnected call");
                // With one call, that call is hung up even if held. With several, the first call
                // in insertion order that is not on hold is chosen. Example: A held and B active
                // gives B; if every call is held, none is hung up.
                boolean onHoldCheck = activeCallList.size() == 1 ? true : false;
                String strUID = null;
                for (SoftPhone sfCnt : activeCallList.values()) {
                    if (sfCnt == null) continue;
                    else if (!onHoldCheck && sfCnt.isOnHold()) continue;
                    else {
                        strUID = sfCnt.getUid();
                        break;
                    }
                }
                if (strUID != null) {
                    hangupCall(strUID);
                }
            } else {
                WSLog.writeInfoLog(TAG, "[performBlutoothButtonOnClick]  conference call");
                hangupConference();
            }

            if (!activeCallList.isEmpty()) {
                enableBluetoothCommMode();
            }
        } catch (Exception ex){
            WSLog.writeErrLog(TAG, "[performBlutoothButtonOnClick] Exception : " +ex);
        }
    }

    /**
     * While the call screen is visible, answering goes through an AudioCallReceiver broadcast.
     * Otherwise it opens SoftPhoneCallActivity, or ConnectMeActivity when isSoftPhoneCall is
     * false, with ANSWER set. Request code 0 here and 1 in getDeclineIntent keep the two
     * PendingIntents from replacing each other.
     */
    public PendingIntent getAnswerIntent(Context context, String strUID, boolean isSoftPhoneCall) {
        PendingIntent intent = null;
        try {
            if (APPMediator.getInstance().isActivityOnVisibleState(SoftPhoneCallActivity.class.getCanonicalName())) {
                Intent acceptIntent = new Intent(context, AudioCallReceiver.class);
                acceptIntent.putExtra("CALL_UID", strUID);
                acceptIntent.putExtra("action", "ANSWER");
                acceptIntent.putExtra("calltype", isSoftPhoneCall);
                acceptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent = PendingIntent.getBroadcast(context, 0, acceptIntent, APPMediator.getInstance().getPendingIntentFlag());
            } else {
                Intent activity_intent = null;
                if (isSoftPhoneCall) {
                    activity_intent = new Intent(context, SoftPhoneCallActivity.class);
                    activity_intent.putExtra("CALL_UID", strUID);
                } else {
                    activity_intent = new Intent(context, ConnectMeActivity.class);
                    activity_intent.putExtra("uid", strUID);
                }
                activity_intent.putExtra("ANSWER", true);
                intent = PendingIntent.getActivity(context, 0, activity_intent, APPMediator.getInstance().getPendingIntentFlag());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getAnswerIntent] Exception : " +e);
        }
        return intent;
    }

    /**
     * Always a broadcast to AudioCallReceiver with action DECLINE, whether or not the call screen
     * is visible.
     */
    public PendingIntent getDeclineIntent(Context context, String strUID, boolean isSoftPhoneCall) {
        PendingIntent intent = null;
        try {
            Intent declineIntent = new Intent(context, AudioCallReceiver.class);
            declineIntent.putExtra("CALL_UID", strUID);
            declineIntent.putExtra("action", "DECLINE");
            declineIntent.putExtra("calltype", isSoftPhoneCall);
            intent = PendingIntent.getBroadcast(context, 1, declineIntent, APPMediator.getInstance().getPendingIntentFlag());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getDeclineIntent] Exception : " +e);
        }
        return intent;
    }

    /**
     * Joins a first name for every call in the table, not only conference legs. Incoming calls use
     * the caller number and outgoing calls the dialed number. Example: Ann and Bob give "Ann / Bob
     * ". An empty table makes the final substring fail, and "Conference Call" is returned, as it
     * is for a null entry.
     */
    public String getConfUsers() {
        try {
            HashMap<String, SoftPhone> activeCallList = SoftPhoneHandler.getInstance().getActiveCallsList();
            String strConfUsers = "";
            String strUser = "";
            Iterator<String> iterator = activeCallList.keySet().iterator();
            while (iterator.hasNext()) {
                String strUID = iterator.next();
                SoftPhone softPhone = activeCallList.get(strUID);
                if (softPhone == null) {
                    strConfUsers = "Conference Call";
                    return strConfUsers;
                }
                String strIncomingNumber = softPhone.getDialedNumber();
                if (softPhone.isIncomingCall()) {
                    strIncomingNumber = softPhone.getIncomingNumber();
                }
                strIncomingNumber = SoftPhoneHandler.getInstance().getDisplayName(strIncomingNumber);
                strUser = ContactsHandler.getInstance().getFirstName(strIncomingNumber);
                strConfUsers += strUser + " / ";
            }
            // Cuts at the last "/", which drops the trailing slash but keeps the space before it.
            strConfUsers = strConfUsers.substring(0, strConfUsers.lastIndexOf("/"));
            return strConfUsers;

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getConfUsers] Exception : " +e);
            return "Conference Call";
        }
    }

    /**
     * Starts from "Ongoing audio call". An unconnected incoming call gives "Incoming Call", and a
     * connected held call gives "On Hold". Conference state is checked last and overrides the rest
     * with "Conference Hold" or "Conference Call".
     */
    public String getCallStatus(SoftPhone softPhone) {
        String strCallStatus = "Ongoing audio call";
        try {
            boolean isIncoming = softPhone.isIncomingCall();
            boolean isConnected = false;
            if (softPhone.getConnectedTime() != 0) {
                isConnected = true;
            }
            if (isIncoming) {
                if (!isConnected) {
                    strCallStatus = "Incoming Call";
                } else {
                    if (softPhone.isOnHold()) {
                        strCallStatus = "On Hold";
                    }
                }
            } else {
                if (!isConnected) {
                    softPhone.getCallStatus();
                } else if (softPhone.isOnHold()) {
                    strCallStatus = "On Hold";
                }
            }
            if (softPhone.isConferenceCall()) {
                if (softPhone.isConferenceHold()) {
                    strCallStatus = "Conference Hold";
                } else {
                    strCallStatus = "Conference Call";
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getCallStatus] Exception :: "+e);
        }
        return strCallStatus;
    }

    /**
     * Decodes the theme's large notification icon and scales it to the platform's large-icon size;
     * returns null if anything fails.
     */
    public Bitmap getDefaultImage(Context context) {
        try {
            int height = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
            int width = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), ThemeHelper.getInstance().getNotificationIconBig(context));
            return Bitmap.createScaledBitmap(b, width, height, true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getDefaultImage] Exception :: "+e);
        }
        return null;
    }

    /**
     * Falls back to the loader's default user image when no picture is found for the contact; null
     * only if an exception occurs.
     */
    public Bitmap getCallerCalleeProfilePic(Context context, String buddey) {
        try {
            ImageLoader imageLoader = new ImageLoader(context);
            Bitmap callerBitmap = imageLoader.getImageBitmap(buddey);
            if (callerBitmap != null){
                return callerBitmap;
            } else {
                return imageLoader.defaultUserBitmapImage;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getCallerCalleeProfilePic] Exception :: "+e);
        }
        return null;
    }

    /**
     * Events are ignored while a native ring state is recorded or a native call is active. An
     * audio disconnect with the "bt_status" preference on is treated as a headset button press. It
     * goes to ConnectMeHandler when activeCallUID names no softphone call, and to this handler
     * otherwise. With the preference off and audio on Bluetooth, output falls back to a wired
     * headset or else the earpiece.
     */
    public void onBluetoothOnRecieveIntent(Intent intent) {
        try {
            String strAction = intent.getAction();
            if (strAction == null) return;
            WSLog.writeInfoLog(TAG, "[onBluetoothOnRecieveIntent] ====  ");
            if (isCallRinging != -1) {
                WSLog.writeInfoLog(TAG, "[onBluetoothOnRecieveIntent] native call status " + isCallRinging);
                if(isCallRinging == 0){
                    isCallRinging = -1;
                }
                return;
            }else if(NativeCallHandler.getInstance().isOnNativeCall()){
                WSLog.writeInfoLog(TAG, "[onBluetoothOnRecieveIntent] Caller is on Native call. So, we don't process the events. ");
                return;
            }
            if (strAction.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                int status = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
                boolean isBluetoothEnabled = WSSharePreferences.getInstance().getBoolean("bt_status");
                WSLog.writeInfoLog(TAG, "[onBluetoothOnRecieveIntent] Bluetooth ACTION_AUDIO_STATE_CHANGED " + status + ", isBluetoothEnabled = " + isBluetoothEnabled);
                if (status == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                    if (isBluetoothEnabled) {
                        if(getInstance().getSoftPhoneObject(getInstance().getActiveCallUID()) == null) {
                            WSLog.writeInfoLog(TAG, "Connect Call");
                            ConnectMeHandler.getInstance().performBlutoothButtonOnClick();
                        }else {
                            WSLog.writeInfoLog(TAG, "SoftPhone Call");
                            getInstance().performBlutoothButtonOnClick();
                        }
                    } else if (WSAudioHandler.getInstance().getActiveAudioDevice() == WSAudioManager.AudioDevice.BLUETOOTH) {

                        WSLog.writeInfoLog(TAG, "[onBluetoothOnRecieveIntent] = USER GOT AUDIO DISCONNECTION FROM BLUETOOTH, SO, CLIENT WILL SWITCH TO EARPIECE =");

                        if (WSAudioHandler.getInstance().hasWiredHeadset()) {
                            WSAudioHandler.getInstance().enableWiredHeadSet();
                        } else {
                            WSAudioHandler.getInstance().enableEarPiece();
                        }
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[ BroadcastReceiver onReceive] Exception : "+e);
        }
    }

    /**
     * Closes the Bluetooth profile, then calls shutDown, then closes the web socket. shutDown is a
     * logging-only default here.
     */
    public void unRegisterBluetoothOnPushCall() {
        try {
            unRegisterBluetoothListeners();
            shutDown();
            WSWebSocket.getInstance().close();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[ unRegisterBluetoothOnPushCall] Exception : "+e);
        }
    }

    /**
     * Only the profile is closed; exceptions are logged with their message.
     */
    public void unRegisterBluetoothListeners() {
        try {
           BluetoothHandler.getInstance().closeBluetoothProfile();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[ unRegisterBluetoothListeners] Exception : "+e.getMessage());
        }
    }

    public void setSoftPhoneHungUpList(String strUID) {
        try {
            if (!softPhoneHungUpList.contains(strUID)) {
                softPhoneHungUpList.add(strUID);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setSoftPhoneHungUpList] Exception :: " + e);
        }
    }

    /**
     * Matches UIDs exactly, case included; an empty list gives false.
     */
    public boolean verifyHangUpList(String strUid) {
        try {
            WSLog.writeInfoLog(TAG, "[verifyHangUpList] softPhoneHungUpList = " + softPhoneHungUpList +", strUid = "+strUid);
            if (softPhoneHungUpList.size() > 0) {
                if (softPhoneHungUpList.contains(strUid)) {
                    return true;
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[verifyHangUpList] Exception :: "+e);
        }
        return false;
    }

    /**
     * Removes one occurrence; setSoftPhoneHungUpList never adds duplicates, so that clears the
     * UID.
     */
    public void removeUidFromHangupList(String strUid) {
        try {
            WSLog.writeInfoLog(TAG, "[removeUidFromHangupList] softPhoneHungUpList size = " + softPhoneHungUpList.size() +", strUid = "+strUid);
            if (softPhoneHungUpList.size() > 0) {
                if (softPhoneHungUpList.contains(strUid)) {
                    softPhoneHungUpList.remove(strUid);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[removeUidFromHangupList] Exception :: " + e);
        }
    }

    public ArrayList<String> getSoftPhoneCallProcessingList() {
        return softPhoneCallProcessingList;
    }

    public void setSoftPhoneCallProcessingList(String uid) {
        softPhoneCallProcessingList.add(uid);
    }

    public void removeProcessingCallFromList(String uid) {
        try {
            softPhoneCallProcessingList.remove(uid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[removeProcessingCallFromList] Exception :: " + e);
        }
    }

    /**
     * Waits two seconds on the main thread. If the call's UID is then in the hang-up list, the
     * call is shut down. The check uses the current handler from getInstance, but shutDownCall
     * runs on this instance.
     */
    public void checkEarlyHangupCalls(SoftPhone softPhoneObject){
        try {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isCallExist = SoftPhoneHandler.getInstance().verifyHangUpList(softPhoneObject.getUid());
                    WSLog.writeInfoLog(TAG, "[checkEarlyHangupCalls]  checking call in hangup list = " + softPhoneObject.getUid()+", if its "+isCallExist +" we will hangup the call forcefully.");
                    if(isCallExist){
                        shutDownCall(softPhoneObject);
                    }
                }
            }, 2000);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[checkEarlyHangupCalls] Exception :: " + e);
        }
    }
    /**
     * Does nothing when there are neither softphone calls nor ConnectMe rooms. If activeCallUID
     * names a call that is ringing or not yet connected, its ring tone stops. Otherwise the room
     * at the first key of the room map is chosen, and its ring tone stops if it is unconnected or
     * has no connected time.
     */
    public void checkRingStatusAndSetSilent(){
        try {
            if(getActiveCallsList().isEmpty() && ConnectMeHandler.getInstance().getRoomList().isEmpty()){
                WSLog.writeInfoLog(TAG, "[checkRingStatusAndSetSilent] THERE ARE NO CALLS WHILE SCREEN-OFF");
                return;
            }
            SoftPhone softPhone = getSoftPhoneObject(getActiveCallUID());
            if(softPhone != null){
                if(softPhone.isRingStarted() || softPhone.getConnectedTime() <= 0 ) {
                    softPhone.getAudioPlayer().stopRingTone();
                }
            }else {
                HashMap<String, ConnectMeRoom> roomList = ConnectMeHandler.getInstance().getRoomList();
                if (roomList != null && roomList.size() > 0) {
                    ConnectMeRoom room = null;
                    // Each pass restarts the iterator and breaks after one key, so the loop always
                    // ends with the room at the first key.
                    for (int i = 0; i < roomList.size(); i++) {
                        Iterator<String> iterator = roomList.keySet().iterator();
                        while (iterator.hasNext()) {
                            room = roomList.get(iterator.next().toString());
                            break;
                        }
                    }
                    if (room == null) {
                        WSLog.writeErrLog(TAG, "[checkRingStatusAndSetSilent] Connect room NULL ");
                        return;
                    }
                    if(!room.isConnected() || room.getConnectedTime() <= 0 ) {
                        room.getAudioPlayer().stopRingTone();
                    }
                }else {
                    WSLog.writeErrLog(TAG, "[checkRingStatusAndSetSilent]THERE ARE NO CALLS WHILE SCREEN-OFF ");
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[checkRingStatusAndSetSilent] Exception :: "+e);
        }
    }
    /**
     * A "[V]" marker anywhere in the string counts as verified; null and empty give false.
     */
    public boolean isVerifiedCall(String strNumber){
        try {
            if (strNumber != null && !strNumber.isEmpty()) {
                if (strNumber.contains("[V]")) {
                    return true;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isVerifiedCall] Exception :: "+e);
        }

        return false;
    }

    /**
     * A non-blank conference name wins, with the device name in brackets. Example: "Sales" and
     * "Desk" give "Sales [Desk]". A ring-group call with a buddy name gives "Ann (1001) ".
     * Otherwise the contact name and the number with "+" removed are combined as shown below, and
     * a device name is appended as " [device] ".
     */
    public String getFormatedDisplayName(String originalNumber, String buddyName, boolean isRingGroupCall, String deviceName, String confName) {
        String dialedNumber = originalNumber;
        try {
            if (confName != null && !confName.trim().isEmpty()) {
                if (deviceName != null && !deviceName.isEmpty()) {
                    return confName = confName.trim() + " [" + deviceName.trim() + "]";
                } else {
                    return confName = confName.trim();
                }
            }
            if (isRingGroupCall) {
                if (buddyName != null && !buddyName.isEmpty()) {
                    dialedNumber = buddyName.trim() + " (" + originalNumber.trim() + ") ";
                }
            } else {
                String displayname = getDisplayName(originalNumber.trim());
                dialedNumber = displayname;

                //avoiding '+' to check
                String number = originalNumber.replace("+", "");
                displayname = displayname.replace("+", "");
                // Example: "+15550100" with contact "Ann" gives "Ann (15550100) ". A non-numeric
                // display name returns the number itself, and a numeric one uses the buddy name
                // when given. Without a buddy name it uses the display name, "+" removed.
                if (!number.isEmpty() && !number.equalsIgnoreCase(displayname) && StringUtils.isNumeric(number)) {
                    dialedNumber = displayname.trim() + " (" + number.trim() + ") ";
                } else if (!StringUtils.isNumeric(displayname)) {
                    dialedNumber = number.trim();
                } else {
                    if (buddyName != null && !buddyName.isEmpty()) {
                        dialedNumber = buddyName.trim() + " (" + displayname.trim() + ") ";
                    } else {
                        dialedNumber = displayname;
                    }
                }
            }
            if(deviceName != null && !deviceName.isEmpty()) {
                dialedNumber = dialedNumber.trim() + " [" + deviceName.trim() + "] ";
            }
            return dialedNumber;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getFormatedDisplayName] Exception :: "+e);
        }
        return dialedNumber;
    }

    /**
     * Strips one leading character from an 11-character string and two from a 12-character one,
     * leaves other lengths as they are, then compares ignoring case. Example: "15550100000" and
     * "5550100000" both end as "5550100000", so the result is true. A null argument gives false.
     */
    public boolean isDuplicateDialedNumber(String number1, String number2) {
        try {
            if (number1.length() != 10) {
                if (number1.length() == 11) {
                    number1 = number1.substring(1);
                } else if (number1.length() == 12) {
                    number1 = number1.substring(2);
                }
            }
            if (number2.length() != 10) {
                if (number2.length() == 11) {
                    number2 = number2.substring(1);
                } else if (number2.length() == 12) {
                    number2 = number2.substring(2);
                }
            }
            if (number1.equalsIgnoreCase(number2)) {
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isDuplicateDialedNumber] Exception :: "+e);
        }

        return false;
    }

    /**
     * Only stored and returned here; sendNotification uses its own local flag rather than this
     * field.
     */
    public boolean isPushCall() {
        return isPushCall;
    }

    public void setPushCall(boolean pushCall) {
        isPushCall = pushCall;
    }
    public void onIceStateUpdate(String uid, PeerConnection.IceConnectionState newState) {
        WSLog.writeInfoLog(TAG, "[onIceStateUpdate] This Should not come here ====================== ");
    }

    public void doCallOnReconnection(String uid) {
        WSLog.writeInfoLog(TAG, "[doCallOnReconnection] This Should not come here ====================== ");
    }

    /**
     * Runs only when a pin is set and DTMF is not yet marked as sent. A passcode, when present, is
     * dialed first, and the pin is chained after it from onFinish. Each code gets "#" appended if
     * missing.
     */
    public void processIfConferenceBridgeCall(SoftPhone phone){
        try {
            if((phone.getPinNumber() != null && !phone.getPinNumber().isEmpty()) && !phone.isDTFMSent()) {
                String passCode = phone.getPassCode();
                if (passCode != null && !passCode.isEmpty()) {
                    if (!passCode.endsWith("#"))
                        passCode = passCode + "#";
                    dialBridgeConnectionNumbers(phone, passCode, phone.getPassCodeWaitingTime(), false);
                }else{
                    String pinNumber = phone.getPinNumber();
                    if (!pinNumber.endsWith("#"))
                        pinNumber = pinNumber + "#";
                    dialBridgeConnectionNumbers(phone, pinNumber, phone.getPinNumberWaitingTime(), true);
                }
            }
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[processIfConferenceBridgeCall] Exception :: "+e);
        }
    }


    /**
     * The delay is 2000 ms for a waiting time of 1 and the waiting time times 1000 ms otherwise.
     * Example: 3 gives 3000 ms and 0 sends immediately. When the delay ends, the call must still
     * have network and registration; otherwise it is marked not sent and nothing is dialed.
     */
    private void dialBridgeConnectionNumbers(final SoftPhone softPhone, final String finalPinNumber, int iPinNumberWaitingTime, final boolean isPinNumber) {
        long delay = 0;
        if(iPinNumberWaitingTime == 1)
            delay =  (iPinNumberWaitingTime * 2000L);
        else
            delay = (iPinNumberWaitingTime * 1000L);

        try{
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling the Timer ends its background thread after this single run.
                    timer.cancel();
                    try {
                        boolean isServiceRegistered = false;
                        if(isPjsipEnabled()) {
                            // In PJSIP mode both registration and registerPjSipThread must
                            // succeed; the base registerPjSipThread always returns false.
                            if (isSIPRegistered() && registerPjSipThread()) {
                                isServiceRegistered = true;
                            }
                        } else {
                            isServiceRegistered = SoftPhoneSocket.getSoftPhoneSocketInstance().isSoftPhoneSocketConnected();
                        }
                        if (!APPMediator.getInstance().isNetworkAvailable() || !isServiceRegistered) {
                            softPhone.setDTFMSent(false);
                            cancel();
                            return;
                        }
                        boolean finalServiceRegistered = isServiceRegistered;
                        // CountDownTimer needs a Looper thread, hence the post to the main thread.
                        // It runs 300 ms per character and ticks every 300 ms, each tick sending
                        // and removing the first character. Example: "1234#" runs for 1500 ms.
                        new Handler(Looper.getMainLooper()).post(() -> new CountDownTimer(finalPinNumber.length() * 300L, 300) {
                            String pinNumber = finalPinNumber;

                            public void onTick(long millisUntilFinished) {
                                try {
                                    if (!APPMediator.getInstance().isNetworkAvailable() || !finalServiceRegistered) {
                                        softPhone.setDTFMSent(false);
                                        cancel();
                                        return;
                                    } else {
                                        String strDTMF = String.valueOf(pinNumber.charAt(0));
                                        sendDTMF(softPhone.getUid(), strDTMF);
                                        WSAudioHandler.getInstance().playDTMFTone(strDTMF);
                                        pinNumber = pinNumber.substring(1);
                                    }
                                } catch (Exception e) {
                                    WSLog.writeErrLog(TAG, "[processIfConferenceBridgeCall] onTick - Exception :: " + e);
                                }
                            }

                            // Chains the pin after a passcode. DTMF is marked sent only after the
                            // pin, so a passcode alone leaves it false.
                            public void onFinish() {
                                // After the passcode, dial the pin number
                                if (!isPinNumber) {
                                    String pinNumber = softPhone.getPinNumber();
                                    if (!pinNumber.endsWith("#"))
                                        pinNumber = pinNumber + "#";
                                    dialBridgeConnectionNumbers(softPhone, pinNumber, softPhone.getPinNumberWaitingTime(), true);
                                }
                                softPhone.setDTFMSent(isPinNumber);
                            }
                        }.start());
                    } catch (Exception e) {
                        WSLog.writeInfoLog(TAG,"[dialBridgeConnectionNumbers] -schedule- Exception ::  "+e.getMessage());
                    }
                }
            }, delay);
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[dialBridgeConnectionNumbers] Exception :: "+e);
        }
    }

    /**
     * Parses comma pauses and "#"-terminated codes; a string without a comma changes nothing.
     * Example: "5550100,,1234#,,5678#" sets passcode "1234#" with wait 2 and pin "5678#" with wait
     * 2. "5550100,,,9876#" sets only the pin "9876#" with wait 3 and leaves the passcode as it
     * was.
     */
    public void setMeetingDetails(String strMeetingDetails,SoftPhone softPhone) {
        try {
            int iPassCodeWaitingTime = 0;
            int iPinNumberWaitingTime = 0;
            String pinNumber,passCode;
            if(strMeetingDetails.contains(",")) {

                if(StringUtils.countMatches(strMeetingDetails, "#") > 1){
                    String strPasscode = strMeetingDetails.substring(0, strMeetingDetails.indexOf("#")+1);
                    iPassCodeWaitingTime = StringUtils.countMatches(strPasscode, ","); 
                    passCode = strPasscode.substring(strPasscode.lastIndexOf(",")+1);
                    softPhone.setPassCodeWaitingTime(iPassCodeWaitingTime);
                    softPhone.setPassCode(passCode);

                    String strPin = strMeetingDetails.substring(strMeetingDetails.indexOf("#")+1, strMeetingDetails.lastIndexOf("#")+1);
                    iPinNumberWaitingTime = StringUtils.countMatches(strPin, ",");
                    // Taken after the last comma of the whole string, so any text between the
                    // passcode and the pin's leading commas is dropped.
                    pinNumber = strMeetingDetails.substring(strMeetingDetails.lastIndexOf(",")+1);
                    WSLog.writeInfoLog(TAG,"setMeetingDetails: ---- iPassCodeWaitingTime : "+iPassCodeWaitingTime+", passCodeNumber : "+passCode+", iPinNumberWaitingTime: "+iPinNumberWaitingTime+", pinNumber : "+pinNumber);
                }else {
                    iPinNumberWaitingTime = StringUtils.countMatches(strMeetingDetails, ",");
                    pinNumber = strMeetingDetails.substring(strMeetingDetails.lastIndexOf(",")+1);
                    WSLog.writeInfoLog(TAG,"setMeetingDetails: ---- iPinNumberWaitingTime: "+iPinNumberWaitingTime+", pinNumber : "+pinNumber);
                }
                
                softPhone.setPinNumberWaitingTime(iPinNumberWaitingTime);
                softPhone.setPinNumber(pinNumber);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[setMeetingDetails] Exception :: "+e);
        }
    }

    /**
     * Type 1 always records. Type 0 records only when the "useractiondisabled" preference is on.
     * Any other type, or a null object, gives false.
     */
    public boolean isRecordingEnabled(ACECallObject callObject) {
        if(callObject == null){
            return false;
        }
        try{
            boolean isUserActionDisabled = WSSharePreferences.getInstance().getBoolean("useractiondisabled");
            int iType = callObject.getWSCallType();
            return iType == 1 || (iType == 0 && isUserActionDisabled);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isRecordingEnabled] Exception :: "+e);
        }
        return false;
    }

    public void startTimerForSIPRegisterAck() {
        WSLog.writeInfoLog(TAG, "[startTimerForSIPRegisterAck] This Should not come here ====================== ");
    }

    public void stopTimerForSIPRegisterAck() {
        WSLog.writeInfoLog(TAG, "[stopTimerForSIPRegisterAck] This Should not come here ====================== ");
    }

    public void unRegisterPJSIPThread() {
        WSLog.writeInfoLog(TAG, "[unRegisterPJSIPThread] This Should not come here ====================== ");
    }

    public void setLastSIPPingTime(long lastSIPPingTime) {
        WSLog.writeInfoLog(TAG, "[setLastSIPPingTime] This Should not come here ====================== ");
    }

    /**
     * A call that can no longer be found counts as hung up. Otherwise the result is whether its
     * call id equals the rejected push call id.
     */
    public boolean isCallGotHangUp(String strCallId){
        SoftPhone softPhone = getSoftPhoneObjectWithCallId(strCallId);
        if(softPhone == null){
            return true;
        }
        return softPhone.getCallid().equals(strRejectPushCallId);
    }

    public void reRegisterSipAccount() {
        WSLog.writeInfoLog(TAG, "[reRegisterSipAccount] This Should not come here ====================== ");
    }

    public void verifyAndReInitPjsip() {
        WSLog.writeInfoLog(TAG, "[verifyAndReInitPjsip] This Should not come here ====================== ");
    }

    public void checkSIPRegistrationForPushCalls(Context context, Intent intent) {
        WSLog.writeInfoLog(TAG, "[checkSIPRegistrationForPushCalls] This Should not come here ====================== ");
    }

    public void checkSipRegistrationAndRegister() {
        WSLog.writeInfoLog(TAG, "[checkSipRegistrationAndRegister] This Should not come here ====================== ");
    }

    public void destroySIPLibrary(boolean isDestroy) {
        WSLog.writeInfoLog(TAG, "[destroySIPLibrary] This Should not come here ====================== ");
    }

    public void makeVoiceMailTransfer(String strUid, String strNumber) {
        WSLog.writeInfoLog(TAG, "[makeVoiceMailTransfer] This Should not come here ====================== ");
    }

    /**
     * Binds through the home activity, or else the call activity. With BIND_AUTO_CREATE the
     * connection sets mAudioCallService asynchronously, so it can still be null right after this
     * returns.
     */
    private void bindAudioCallService() {
        try {
            Context context = APPMediator.getInstance().getHomeActivityContext();
            if (context == null) {
                context = APPMediator.getInstance().getSoftPhoneCallActivityContext();
            }
            if (context != null) {
                Intent intent = new Intent(context, AudioCallService.class);
                context.bindService(intent, mAudioCallServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[bindAudioCallService] Exception :: "+e);
        }
    }
    /**
     * Acts only when a binding has connected. The field is cleared here because a normal unbind
     * does not trigger onServiceDisconnected.
     */
    public void unBindAudioCallServiceIfRunning() {
        try{
            if(mAudioCallService != null){
                Context context = APPMediator.getInstance().getHomeActivityContext();
                if(context == null){
                    context = APPMediator.getInstance().getSoftPhoneCallActivityContext();
                }
                if(context != null){
                    context.unbindService(mAudioCallServiceConnection);
                    mAudioCallService = null;
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[unBindAudioCallServiceIfRunning] Exception :: "+e);
        }
    }

    public void setStrFailureDomains(String strFailureDomains){
        WSLog.writeInfoLog(TAG, "[setStrFailureDomains] This Should not come here ====================== ");
    }

    /**
     * True only when all four open-SIP preferences are non-null and non-empty; any missing one
     * means a regular user.
     */
    public boolean isOpenSipUser() {
        String strValue = WSSharePreferences.getInstance().getParam("open_sip_username");
        String openSIPOutBoundProxy = WSSharePreferences.getInstance().getParam("open_sip_outbound_proxy");
        String openSIPAuthPWD = WSSharePreferences.getInstance().getParam("open_sip_auth_pwd");
        String openSIPAuthUserName = WSSharePreferences.getInstance().getParam("open_sip_auth_username");

        if((strValue != null && !strValue.isEmpty())&&(openSIPOutBoundProxy != null && !openSIPOutBoundProxy.isEmpty())&&(openSIPAuthPWD != null && !openSIPAuthPWD.isEmpty())&&(openSIPAuthUserName != null && !openSIPAuthUserName.isEmpty())){
            return true;
        }
        return false;
    }

    /**
     * Compares the configured call device type with the user kind. When unset, the type defaults
     * to 8 for open-SIP users and 1 otherwise, so it counts as registered. Example: an open-SIP
     * user with the preference "1" gives false. A non-numeric preference throws and gives false.
     */
    public boolean isSoftPhoneRegistered() {
        try{
            boolean isOpenSipUser = isOpenSipUser();
            String strCallOnDevice = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.phonetype");
            WSLog.writeInfoLog(TAG,"[isSoftPhoneRegistered] strCallOnDevice :: "+strCallOnDevice);
            int iCallOnDevice = -1;
            // 8: mobile soft phone, 1: soft phone
            if(strCallOnDevice != null && !strCallOnDevice.isEmpty()){
                iCallOnDevice = Integer.parseInt(strCallOnDevice);
            }else if(isOpenSipUser){
                iCallOnDevice = 8;
            }else{
                iCallOnDevice = 1;
            }
            if((isOpenSipUser && iCallOnDevice == 8)||(!isOpenSipUser && iCallOnDevice == 1)){
                return true;
            }
            return false;
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[isSoftPhoneRegistered]  Exception :: "+e);
        }
        return false;
    }

    /**
     * Sets the open-SIP call id on every call whose UID or call id equals strUid. A null or empty
     * strUid changes nothing.
     */
    public void updateOpenSIPCallId(String strCallId, String strUid) {
        try {
            if (strUid != null && !strUid.isEmpty()) {
                if (activeCallList != null && !activeCallList.isEmpty()) {
                    Iterator<String> iterator = activeCallList.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        SoftPhone softPhone = activeCallList.get(key);
                        if (softPhone == null) {
                            continue;
                        }
                        if (strUid.equals(softPhone.getUid()) || strUid.equals(softPhone.getCallid())) {
                            softPhone.setActualOpenSIPCallId(strCallId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"[updateOpenSIPCallId] Exception :: "+e);
        }
    }

    /**
     * Click-to-call entry point. It refuses during a native call and needs CALL_TO_NUMBER, whose
     * absence throws and ends the method. Except for park pickups, the number is resolved through
     * contacts, and an empty result stops here. 911 goes to the native dialer and no network shows
     * a dialog. Direct calls open the call screen and others open CTCSettingsActivity. isToFinish
     * closes the calling Activity afterwards.
     */
    public void navigateToCTCSettingsIfRequired(Context context, JSONObject jsonObject,boolean isToFinish, int iRequestCode){
        try{
            if(NativeCallHandler.getInstance().isOnNativeCall()){
                DialogUtils.getDialogInstance().showToast(StreamsApplication.getInstance(), WorldSmartAlerts.NATIVE_CALL_ALTERT);
                return;
            }

            String dialNumber = jsonObject.getString("CALL_TO_NUMBER");
            String strType = "";
            if(jsonObject.has("type")){
                strType = jsonObject.getString("type");
            }
            String strBuddyName = null;
            if(jsonObject.has("buddyname")){
                strBuddyName = jsonObject.getString("buddyname");
            }

            String userType = null;
            if(jsonObject.has("usertype")){
                userType = jsonObject.getString("usertype");
            }
            boolean isMsTeams = false;
            if(jsonObject.has("isMSTeams") && jsonObject.getBoolean("isMSTeams")){
                isMsTeams = true;
            }
            WSLog.writeInfoLog(TAG, "[navigateToCTCSettingsIfRequired]: strNumber: "+dialNumber+", strType: "+strType);
            if(!strType.equalsIgnoreCase("parkpickedcall"))
                dialNumber = ContactsHandler.getInstance().verifyUserTypeAndGetDialNumber(context, dialNumber);

            WSLog.writeInfoLog(TAG, "[navigateToCTCSettingsIfRequired]: dialNumber: "+dialNumber);
            if(dialNumber == null || dialNumber.isEmpty()){
                return;
            }
            final String formattedDialNumber = APPMediator.getInstance().getSIPFormatedBuddyName(dialNumber);
            if("911".equals(formattedDialNumber)){
                makeCallFromNativeDialer(context, formattedDialNumber);
                return;
            }

            if(!APPMediator.getInstance().isNetworkAvailable()){
                APPMediator.getInstance().showDialogForInternetCheck(context);
                return;
            }

            if(shouldInitiateDirectCall(strType) || isMsTeams) {
                String strNumber = UtilStreamHandler.getInstance().removeSpecialChars(formattedDialNumber);
                String strUid = makeCall(context, strNumber);
                // A picked-up park call shows the buddy name without its "[V]" marker and
                // remembers the actual number dialed.
                if(strType.equalsIgnoreCase("parkpickedcall")){
                    SoftPhone softPhone = getInstance().getSoftPhoneObject(strUid);
                    if(strBuddyName != null){
                        softPhone.setVerifiedCall(getInstance().isVerifiedCall(strBuddyName));
                        softPhone.setDialedNumber(strBuddyName.replace( "[V]", ""));
                    }
                    softPhone.setActDialNumber(strNumber);
                }

                Intent intent = new Intent(context, SoftPhoneCallActivity.class);
                if (isMsTeams) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("CALL_UID", strUid);
                context.startActivity(intent);
            }else {
                String strNumbers = jsonObject.has("NUMBERS")?jsonObject.getString("NUMBERS"):new JSONArray().toString();
                Intent intent = new Intent(context, CTCSettingsActivity.class);
                intent.putExtra("CALL_TO_NUMBER", formattedDialNumber);
                intent.putExtra("type", strType);
                intent.putExtra("buddyname", strBuddyName);
                if(userType != null) {
                    intent.putExtra("usertype", userType);
                }
                if(jsonObject.has("acdhuntgroup")){
                    intent.putExtra("acdhuntgroup", jsonObject.getBoolean("acdhuntgroup"));
                }
                if(jsonObject.has("acdhuntgrouptitle")){
                    intent.putExtra("acdhuntgrouptitle", jsonObject.getString("acdhuntgrouptitle"));
                }
                if(jsonObject.has("uid")){
                    intent.putExtra("uid", jsonObject.getString("uid"));
                }
                if(jsonObject.has("title")){
                    intent.putExtra("title", jsonObject.getString("title"));
                }
                Bundle bundle = new Bundle();
                bundle.putString("NUMBERS", strNumbers);
                intent.putExtras(bundle);
                // Request code 300 uses startActivityForResult, which requires context to be an
                // Activity.
                if (iRequestCode == 300) {
                    ((Activity) context).startActivityForResult(intent, iRequestCode);
                } else {
                    context.startActivity(intent);
                }
            }

            if(isToFinish){
                // Posted to the main thread and casts context to Activity, so isToFinish needs an
                // Activity context.
                new Handler(Looper.getMainLooper()).post(() -> ((Activity)context).finish());
            }
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[navigateToCTCSettingsIfRequired] Exception :: "+e);
        }
    }

    /**
     * Users who are not of the stream type, and registered softphones, call directly. Otherwise
     * only a park pickup calls directly, and only when the registration-device preference matching
     * the user kind is set. Everything else goes to the settings screen.
     */
    private boolean shouldInitiateDirectCall(String strType) {
        try {
            if (!APPMediator.getInstance().isStreamUserType())
                return true;

            if (getInstance().isSoftPhoneRegistered()) {
                return true;
            }
            String cocKey = "softphone.softphonesettings.settings.reg_device_softphone";
            if(getInstance().isOpenSipUser()){
                cocKey = "softphone.softphonesettings.settings.reg_device_mobile";
            }
            String strCallOnDevice = WSSharePreferences.getInstance().getParam(cocKey);
            if(strCallOnDevice != null && !strCallOnDevice.isEmpty()){
                if(strType != null && strType.equalsIgnoreCase("parkpickedcall")){
                    return true;
                }
            }
        }catch (Exception ex){
            WSLog.writeErrLog(TAG, " [shouldInitiateDirectCall] Exception :: "+ex);
        }
        return false;
    }

    /**
     * Maps codec names, ignoring case, to PJSIP codec ids of the form name/clock rate/channels.
     * Unknown names give null, and a null argument throws.
     */
    public String mapToPjCodecId (String codecread){
        String pjCodecId = null;

        if (codecread.equalsIgnoreCase("OPUS")){
            pjCodecId = "opus/48000/2";
        }
        else if (codecread.equalsIgnoreCase("PCMU")){
            pjCodecId = "PCMU/8000/1";
        }
        else if (codecread.equalsIgnoreCase("PCMA")){
            pjCodecId = "PCMA/8000/1";
        }
        return pjCodecId;
    }

    /**
     * The context argument is not used. The home or call activity hosts the permission request,
     * and without either nothing is dialed. With permission, ACTION_CALL goes to the preferred
     * dialer package when one is found. If starting the call fails, the dial screen opens instead,
     * and a denial shows the permission dialog.
     */
    private void makeCallFromNativeDialer(Context context, String number) {
        Activity activity = APPMediator.getInstance().getHomeActivityContext();
        if (activity == null) {
            activity = APPMediator.getInstance().getSoftPhoneCallActivityContext();
        }

        if (activity == null) {
            WSLog.writeInfoLog(TAG, "[makeCallFromNativeDialer] No valid Activity context found, opening dialer UI");
            return;
        }

        try {
            final Activity finalActivity = activity;

            PermissionManager
                    .getPermissionInstance()
                    .handlePermissions(activity, PermissionUtil.CALL_PHONE_PERMISSION, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onPermissionsGranted() {
                            try {
                                Uri telUri = Uri.parse("tel:" + Uri.encode(number));
                                Intent callIntent = new Intent(Intent.ACTION_CALL, telUri);
                                String dialerPackage = APPMediator.getInstance().getBestDialerPackage(callIntent);

                                if (dialerPackage != null) {
                                    callIntent.setPackage(dialerPackage);
                                } else {
                                    // No specific dialer package needed
                                    // this will use the default dialer
                                    callIntent.setPackage(null);
                                }

                                finalActivity.startActivity(callIntent);
                            } catch (Exception directCallException) {
                                WSLog.writeInfoLog(TAG, "[makeCallFromNativeDialer] call failed, fallback to DIAL: " + directCallException);
                                openDialerUI(finalActivity, number);
                            }
                        }

                        @Override
                        public void onPermissionsDenied(Map<String, Boolean> permissions) {
                            String[] permissionArray = permissions.keySet().toArray(new String[0]);
                            DialogUtils.getDialogInstance().showPermissionDialog(finalActivity, permissionArray);
                        }
                    });
        } catch (ClassCastException e) {
            WSLog.writeInfoLog(TAG, "[makeCallFromNativeDialer] Context is not Activity, opening dialer UI");
            openDialerUI(activity, number);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[makeCallFromNativeDialer] Exception: " + e);
            openDialerUI(activity, number);
        }
    }

    /**
     * ACTION_DIAL needs no call permission. FLAG_ACTIVITY_NEW_TASK is added only when the context
     * is not an Activity.
     */
    private void openDialerUI(Context activity, String number) {
        try {
            Uri telUri = Uri.parse("tel:" + Uri.encode(number));
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, telUri);
            if (!(activity instanceof Activity)) {
                dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(dialIntent);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[openDialerUI] Exception: " + e);
        }
    }

    /**
     * Returns true and shows a toast during a cellular call so the answer path can stop; returns
     * false otherwise, including on an exception.
     */
    public boolean isUserOnNativeCallWhileAnswer() {
        try {
            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                WSLog.writeErrLog(TAG, "[isUserOnNativeCallWhileAnswer] ================== USER IS ON NATIVE CALL ============== : ");
                String msg = "You have an ongoing cellular call. Please end the cellular call to accept this call.";
                DialogUtils.getDialogInstance().showToast(StreamsApplication.getInstance(), msg);
                return true;
            }
        }catch (Exception e){
            WSLog.writeInfoLog(TAG, "[isUserOnNativeCallWhileAnswer] Exception: "+e);
        }
        return false;
    }

}
