/*
 * Controls softphone calls that are signalled over a WebSocket gateway and carried over WebRTC
 * peer connections. Each call is a SoftPhone object in the inherited activeCallList map, keyed by
 * its uid. An operation looks the call up by uid, updates its flags and usually sends a
 * "websoftphone" XML message carrying the session id and line id through the SoftPhoneSocket
 * singleton. Outgoing and push calls reach startCall, which builds a local WebRTC offer on a
 * background thread, or retries every second while the socket is down. Incoming calls are answered
 * through acceptCall and doAccept, which poll until an answer SDP exists. Every teardown path ends
 * in shutDownCall, which removes the call from the map, releases audio once the map is empty and
 * broadcasts the UI notifications.
 */
package com.veldarix.mobile.softphone;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.ace.ACEView;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.socket.SoftPhoneSocket;
import com.veldarix.mobile.util.VibrateHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.webrtc.WSMediaStreamHandler;
import com.veldarix.mobile.webrtc.WSPeerConnection;
import com.veldarix.mobile.webrtc.WSStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.webrtc.PeerConnection;

/**
 * Holds no state of its own apart from TAG. strSessionid, activeCallList,
 * peerConnectionEventListenerObj and bShutDownStatus are used here without being declared, so they
 * come from SoftPhoneHandler and are shared with it.
 */
public class RTCSoftPhoneHandler extends SoftPhoneHandler {

    /**
     * The fully qualified class name, used as the log tag for every WSLog call in this class.
     */
    private static final String TAG = RTCSoftPhoneHandler.class.getName();

    @Override
    public void shutdown() {

    }

    @Override
    public void initSoftPhone() {
        // Only opens the socket. Calls placed before it connects are not lost, because startCall
        // and doAccept keep retrying once a second until isSoftPhoneSocketConnected reports true.
        SoftPhoneSocket.getSoftPhoneSocketInstance().connectSoftPhoneWebSocket();
    }

    @Override
    public void unRegister() {
        // Any failure while unregistering is logged and swallowed, so callers never see an
        // exception from here.
        try {
            SoftPhoneSocket.getSoftPhoneSocketInstance().UnRegisterSocket();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegister :: " + e);
        }
    }

    @Override
    public String makeCall(Context context, String strDialedNumberParam) {
        // Returns the new call's uid, or null if any step throws. The catch covers a null dialed
        // number as well, because contains would fail on it.
        try {
            // Clears the recents ACE uid before a new outgoing call is set up.
            ACEHandler.getInstance().setRecentsAceCallUid("");
            SoftPhone obj = new SoftPhone();

            // A comma separates the number from meeting details. For "5551234,987#" the whole
            // string goes to setMeetingDetails and only "5551234" is dialed.
            if (strDialedNumberParam.contains(",")) {
                setMeetingDetails(strDialedNumberParam, obj);
                strDialedNumberParam = strDialedNumberParam.substring(0, strDialedNumberParam.indexOf(","));
            }

            // Special characters are trimmed after the comma split, so meeting digits never reach
            // the dialed number.
            String strDialedNumber = SoftPhoneHandler.getInstance().trimSpecialChars(strDialedNumberParam);

            // The uid is the session id, an underscore and a unique id, for example "S1_1699".
            // doSoftPhoneReconnection later prefixes it with "1_".
            String strUid = strSessionid + "_" + WSUtil.getUniqueid();
            WSPeerConnection peerConnection = new WSPeerConnection();
            // Marks the connection as a softphone leg. The push, forward and reconnection paths
            // set the same flag on their connections.
            peerConnection.setSoftPhoneStatus(true);

            String strDisplayName = SoftPhoneHandler.getInstance().getFormatedDisplayName(strDialedNumber, "", false, "", null);
            obj.setUid(strUid);//uid
            obj.setDialedNumber(strDialedNumber);//strDialedNumber, outcallout_number
            obj.setDisplayName(strDisplayName);//diplay name formated called number
            obj.setIncomingStatus(false);//isOutGoingCall
            obj.setHoldStatus(false);//isHold
            obj.setRemoteMuteStatus(false);//bRemoteMuteStatus
            obj.setMuteStatus(false);//bMuteStatus
            obj.setConferenceStatus(false);//bConferenceStatus
            obj.setConferenceHoldStatus(false);//bConferenceHoldStatus
            obj.setConferenceHoldStatus(false);//bConferenceHoldStatus
            obj.setPushStatus(false);//bPushStatus
            obj.setRecordStatus(false);//bRecordStatus
            // A new outgoing call starts as CONNECTING. Its start time is in whole seconds, and
            // connected time 0 means not yet answered, which hangupCall uses to choose reject over
            // hangup.
            obj.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTING);//nCallStatus
            obj.setStartTime(System.currentTimeMillis() / 1000);// connected_start_time
            obj.setConnectedTime(0);//total_connected_time
            obj.setActiveState(0);//nActiveState
            obj.setPlayId("");//playId
            obj.setConnection(peerConnection);//connection
            // Stays false here. clearActiveCalls reads this flag to decide whether to rebuild the
            // offer or just resend it with doCall.
            obj.setCallRequestSentToGateway(false);//bCallRequestSentToGateway


            // Checked before the put, so the speaker is reset only when this is the first call in
            // the map.
            if (activeCallList.size() <= 0) {
                setSpeakerStatus(false);
            }

            // The call must be in the map before startCall, because a retry after a socket outage
            // finds the call again by uid through retryMakeCall.
            activeCallList.put(strUid, obj);

            peerConnection.setPeerConnectionEventListener(peerConnectionEventListenerObj);
            WSAudioHandler.getInstance().start();
            // The size now includes this call, so <= 1 means it is the only call. Audio routing
            // changes only when no ConnectMe room is open, and Bluetooth wins over a wired
            // headset.
            if (activeCallList.size() <= 1 && ConnectMeHandler.getInstance().getRoomList().size() <= 0) {
                WSAudioHandler.getInstance().enableCommunicationMode();
                if (WSAudioHandler.getInstance().isBlueToothActive()) {
                    WSAudioHandler.getInstance().enableBluetooth();
                } else {
                    if (WSAudioHandler.getInstance().hasWiredHeadset()) {
                        WSAudioHandler.getInstance().enableWiredHeadSet();
                    }
                }
            }
            startCall(obj);
            // Recents are reloaded at once, even though the offer has not been sent yet.
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
            return strUid;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in makeCall() :: " + e);
        }
        return null;
    }

    @Override
    public void acceptCall(String strUid) {
        try {
            // Accepting runs in two ways. A push call has no gateway offer, so it is restarted
            // locally as CONNECTING. A normal call already holds the gateway's offer and is
            // answered through doAccept.
            WSLog.writeErrLog(TAG, "[acceptCall] strUid = " + strUid);
            PushNotifications.getInstance().clearIncomingCallNotification();
            SoftPhone obj = activeCallList.get(strUid);
            // An unknown uid still sends a status notification, so the UI can drop a call that no
            // longer exists.
            if (obj == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }

            // Stops a second tap or a duplicate event from accepting the same call twice.
            if (obj.getCallStatus() == SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED) {
                WSLog.writeErrLog(TAG, "[acceptCall] Call is already connected. So dont process again. ");
                return;
            }

            // Stops every ringing cue and the incoming timer, then swaps the push connect timer
            // for the push accept timer, before either branch runs.
            VibrateHandler.getInstance().stopVibrate();
            obj.stopTimer();
            obj.getAudioPlayer().stopSoftPhoneCallRingTone(obj.getUid());
            WSLog.writeErrLog(TAG, "[acceptCall] acceptCall is push " + obj.isPushCall());
            stopPushConnectTimer();
            obj.startPushAcceptTimer();
            // A push call arrives without an SDP. startCall makes a local offer for it, and doCall
            // later sends that offer as a "pushcall" message.
            if (obj.isPushCall()) {
                obj.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTING);
                enableBluetoothCommMode();
                startCall(obj);
            } else {
                // A normal incoming call is marked CONNECTED right away, before the answer is sent
                // to the gateway.
                obj.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    WSNotification.getInstance().sendNotification("ws_notification_update_softcall_ui_for_q", strUid);
                }
                // Without the gateway's offer SDP and candidates there is nothing to answer. The
                // call stays marked CONNECTED, but no accept is sent.
                if (obj.getOfferSdp().isEmpty() || obj.getOfferCandidates().isEmpty()) {
                    WSLog.writeErrLog(TAG, "[acceptCall] Unable to accept the call due to no offer sdp or no offer candidates");
                    return;
                }
                // The stored candidates are joined by CRLF. "a=candidate:1 …\r\na=candidate:2 …"
                // gives two onRecvCandidate calls, each on the "audio" media with index 0.
                for (String strOfferCandidate : obj.getOfferCandidates().split("\r\n")) {
                    obj.getConnection().onRecvCandidate(strOfferCandidate, "audio", 0);
                }

                // Communication audio mode is switched on only when this is the sole call and no
                // ConnectMe room is open.
                if (activeCallList.size() <= 1 && ConnectMeHandler.getInstance().getRoomList().isEmpty()) {
                    WSAudioHandler.getInstance().enableCommunicationMode();
                }

                // The accept goes out first, and only then are the other connected calls held.
                // Unanswered incoming calls are hung up by putRemaingingCallsOnHold.
                doAccept(strUid);
                putRemaingingCallsOnHold(strUid);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[acceptCall] Exception " + e);
        }
    }

    @Override
    public void doAccept(String strUid) {
        // Sends the accept only when the socket is up and the local answer SDP and candidates both
        // exist. Otherwise it checks again a second later. The retries continue until the uid
        // leaves activeCallList.
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                WSLog.writeErrLog(TAG, "[doAccept] CALL IS NOT FOUND ------------------------ ");
                return;
            }
            WSLog.writeErrLog(TAG, "[doAccept] client :: " + SoftPhoneSocket.getSoftPhoneSocketInstance().getWebSocketClient());
            if (SoftPhoneSocket.getSoftPhoneSocketInstance().isSoftPhoneSocketConnected() == false) {
                WSLog.writeInfoLog(TAG, "[doAccept] SOFTPHONE REGISTRATION NOT FOUND REGISTER THE SOFTPHONE ::");
                retryDoAccept(strUid);
            } else {
                // The answer is produced by the peer connection after the candidates are fed in
                // acceptCall. A null or empty SDP or candidate string means it is not ready yet,
                // so it retries.
                if ((obj.getAnswerSdp() == null || obj.getAnswerSdp().isEmpty()) || (obj.getAnswerCandidates() == null || obj.getAnswerCandidates().isEmpty())) {
                    retryDoAccept(strUid);
                } else {
                    WSLog.writeErrLog(TAG, "[doAccept] INSIDE IF CONDITION ------------------------ ");
                    // The SDP and candidates are joined, and each CRLF becomes a literal
                    // backslash-r-backslash-n, so that "v=0\r\n" fits inside the JSON string as
                    // "v=0\\r\\n".
                    String strSDPCandidatesValues = (obj.getAnswerSdp() + obj.getAnswerCandidates()).replace("\r\n", "\\r\\n");
                    // The four ? placeholders line up with the array values: session id, line id,
                    // the type "answer" and the escaped SDP.
                    String strMsg = WSUtil.doFormat("<websoftphone method=\"accept\"><id>?</id><lineid>?</lineid><sdp><![CDATA[{\"type\":\"?\",\"sdp\":\"?\"}]]></sdp></websoftphone>",
                            new String[]{strSessionid, strUid, "answer", strSDPCandidatesValues});
                    SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strMsg);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doAccept] Exception " + e);
        }
    }

    @Override
    public void retryDoAccept(String strUid) {
        try {
            // Each retry creates its own Timer. The task cancels that Timer as soon as it fires,
            // so the Timer's thread ends after the single run.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    doAccept(strUid);
                }
            }, 1000);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[retryDoAccept] Exception : " + e);
        }
    }

    @Override
    public void hangupCall(String strUid) {
        try {
            PushNotifications.getInstance().clearIncomingCallNotification();
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                WSLog.writeErrLog(TAG, "[hangupCall] Object is Not found uid " + strUid);
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }

            // A call that has connected at least once is hung up. One that never connected, either
            // ringing or still dialing, is rejected instead.
            if (obj.getConnectedTime() != 0) {
                doHangup(strUid);
            } else {
                doReject(strUid);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[hangupCall] hangupCall " + e);
        }
    }

    @Override
    public void doHangup(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                return;
            }
            // The confhangupflag is "1" for a call in a conference and "0" otherwise. The call is
            // shut down locally at once, without waiting for the gateway to confirm.
            String strParseString = WSUtil.doFormat("<websoftphone method=\"hangup\"><id>?</id><lineid>?</lineid><confhangupflag>?</confhangupflag></websoftphone>", new String[]{strSessionid, strUid, (obj.isConferenceCall() == true ? "1" : "0")});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
            shutDownCall(obj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doHangup] Exception " + e);
        }
    }

    @Override
    public void doReject(String strUid) {
        try {
            // The reject goes out even when the uid is not in activeCallList. Local shutdown
            // happens only when the call is found.
            String strParseString = WSUtil.doFormat("<websoftphone method=\"reject\"><id>?</id><lineid>?</lineid></websoftphone>", new String[]{strSessionid, strUid});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
            SoftPhone obj = activeCallList.get(strUid);
            // A push call is also known to the gateway by its push call id, so a second reject is
            // sent that uses the push call id as the line id.
            if (obj != null && obj.isPushCall()) {
                String strPushParseString = WSUtil.doFormat("<websoftphone method=\"reject\"><id>?</id><lineid>?</lineid></websoftphone>", new String[]{strSessionid, obj.getPushCallid()});
                SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strPushParseString);
            }
            if (obj != null) {
                shutDownCall(obj);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doReject] Exception " + e);
        }
    }

    @Override
    public void doRing(final String uid) {
        try {
            // The ringing message is sent only while connected. Otherwise it tries again after one
            // second through retryDoRing, and keeps trying until the socket connects or the call
            // is gone.
            if (SoftPhoneSocket.getSoftPhoneSocketInstance().isSoftPhoneSocketConnected()) {
                SoftPhone obj = activeCallList.get(uid);
                if (obj == null) {
                    return;
                }
                String strParseString = WSUtil.doFormat("<websoftphone method=\"ringing\"><id>?</id><lineid>?</lineid></websoftphone>", new String[]{strSessionid, uid});
                SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
            } else {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        retryDoRing(uid);
                    }
                }, 1000);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doRing] Exception " + e);
        }
    }

    @Override
    public void forwardCall(String strUid, String forwardNumber) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }

            // The forward number is sent as given, without the getPhoneNumber normalisation that
            // blindTransfer applies.
            String strParseString = WSUtil.doFormat("<websoftphone method=\"forward\"><id>?</id><lineid>?</lineid><number>?</number></websoftphone>", new String[]{strSessionid, strUid, forwardNumber});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Eception in forwardCall :: " + e);
        }
    }

    @Override
    public void mute_or_unmute_call(String strUid) {
        try {
            SoftPhone softPhoneObject = activeCallList.get(strUid);
            if (softPhoneObject == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }
            // Toggles on the call's own mute flag, so the result depends on that flag staying in
            // step with the audio track.
            if (softPhoneObject.isMuted()) {
                unMuteCall(strUid);
            } else {
                muteCall(strUid);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [mute_or_unmute_call] :: " + e);
        }
    }

    @Override
    public void muteCall(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                return;
            }
            // The track that is disabled belongs to the single stream held by
            // WSMediaStreamHandler, not to this call. If no stream exists, only the flag changes.
            WSStream stream = WSMediaStreamHandler.getInstance().getStream();
            if (stream != null) {
                stream.getAudioTrack().setEnabled(false);
            }
            obj.setMuteStatus(true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[muteCall] Exception " + e);
        }
    }

    @Override
    public void unMuteCall(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                return;
            }

            // Re-enables the same shared audio track that muteCall disables.
            WSStream stream = WSMediaStreamHandler.getInstance().getStream();
            if (stream != null) {
                stream.getAudioTrack().setEnabled(true);
            }
            obj.setMuteStatus(false);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unMuteCall] Exception " + e);
        }
    }

    @Override
    public void sendDTMF(String strUid, String strtone) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }

            String strParseString = WSUtil.doFormat("<websoftphone method=\"dtmf\"><id>?</id><lineid>?</lineid><digit>?</digit></websoftphone>", new String[]{strSessionid, strUid, strtone});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendDTMF :: " + e);
        }
    }

    @Override
    public void hold_or_resume_call(String strUid) {
        try {
            SoftPhone softPhoneObject = activeCallList.get(strUid);
            if (softPhoneObject == null) {
                return;
            }
            // Toggles on the call status, not on the hold flag. holdCall sets only the flag, so
            // the status must reach HOLD, set outside this class, before the next tap resumes the
            // call.
            if (softPhoneObject.getCallStatus() != SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD) {
                holdCall(strUid);
            } else {
                resumeCall(strUid);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [hold_or_resume_call] :: " + e);
        }
    }

    @Override
    public void holdCall(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }
            // The flag is set before the message is sent, so isOnHold is true even if sending
            // throws.
            obj.setHoldStatus(true);
            String strType = "offer";
            // Outgoing calls resend their own offer and incoming calls resend their answer, both
            // with the type "offer". Every "a=sendrecv" becomes "a=sendonly" to signal hold.
            String strSDPCandidatesValues = (obj.isIncomingCall() == false ? obj.getOfferSdp() + "\r\n" + obj.getOfferCandidates() : obj.getAnswerSdp() + "\r\n" + obj.getAnswerCandidates()).replace("\r\n", "\\r\\n").replaceAll("a=sendrecv", "a=sendonly");
            String strParseString = WSUtil.doFormat("<websoftphone method=\"hold\"><id>?</id><lineid>?</lineid><sdp><![CDATA[{\"type\":\"?\",\"sdp\":\"?\"}]]></sdp></websoftphone>", new String[]{strSessionid, strUid, strType, strSDPCandidatesValues});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[holdCall] Exception " + e);
        }
    }

    @Override
    public void resumeCall(String strUid) {
        try {
            SoftPhone softPhoneObj = activeCallList.get(strUid);
            if (softPhoneObj == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }
            softPhoneObj.setHoldStatus(false);
            String strType = "offer";
            // Resends the same SDP as holdCall but leaves "a=sendrecv" as it is, which restores
            // two-way audio.
            String strSDPCandidatesValues = (softPhoneObj.isIncomingCall() == false ? softPhoneObj.getOfferSdp() + "\r\n" + softPhoneObj.getOfferCandidates() : softPhoneObj.getAnswerSdp() + "\r\n" + softPhoneObj.getAnswerCandidates()).replace("\r\n", "\\r\\n");
            String strParseString = WSUtil.doFormat("<websoftphone method=\"resume\"><id>?</id><lineid>?</lineid><sdp><![CDATA[{\"type\":\"?\",\"sdp\":\"?\"}]]></sdp></websoftphone>", new String[]{strSessionid, strUid, strType, strSDPCandidatesValues});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
            // Routes audio back to Bluetooth when that is the active device and the speaker is
            // off.
            if (isSpeakerOn() == false && WSAudioHandler.getInstance().getActiveAudioDevice() == WSAudioManager.AudioDevice.BLUETOOTH) {
                WSAudioHandler.getInstance().enableBluetooth();
            }
            // A resumed call stops being the active supervisor transfer target.
            if (SoftPhoneHandler.getInstance().getActiveSupervisorTransferId().equalsIgnoreCase(strUid)) {
                SoftPhoneHandler.getInstance().setActiveSupervisorTransferId("");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[resumeCall] Exception " + e);
        }
    }

    @Override
    public void blindTransfer(String strUid, String strNumber) {
        try {
            SoftPhone softPhoneObject = activeCallList.get(strUid);
            if (softPhoneObject == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }

            // Only incoming calls are held before the transfer message is sent. Outgoing calls are
            // transferred as they stand.
            if (softPhoneObject.isIncomingCall()) {
                holdCall(softPhoneObject.getUid());
            }

            // The number is normalised by getPhoneNumber before it is placed in the message.
            strNumber = WSUtil.getPhoneNumber(strNumber);
            String strParseString = WSUtil.doFormat("<websoftphone method=\"blindtransfer\"><id>?</id><lineid>?</lineid><number>?</number></websoftphone>", new String[]{strSessionid, strUid, strNumber});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in blindTransfer : " + e);
        }
    }

    /** Transfer to the voicemail box of the extension: a blind transfer to its box number (mwi-extension). */
    @Override
    public void makeVoiceMailTransfer(String strUid, String strNumber) {
        blindTransfer(strUid, "mwi-" + strNumber);
    }

    @Override
    public void warmTransfer(String strFromCallId, String strToCallId) {
        try {
            // Transferring a call to itself is ignored, compared without regard to case.
            if (strFromCallId.equalsIgnoreCase(strToCallId)) {
                return;
            }
            SoftPhone softPhoneObject = activeCallList.get(strFromCallId);
            if (softPhoneObject == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strFromCallId);
                return;
            }

            // Only the source call is checked locally. The target uid goes in tid, and the number
            // element is sent empty.
            String strParseString = WSUtil.doFormat("<websoftphone method=\"warmtransfer\"><id>?</id><lineid>?</lineid><tid>?</tid><number>?</number></websoftphone>", new String[]{strSessionid, strFromCallId, strToCallId, ""});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in warmTransfer :: " + e);
        }
    }

    @Override
    public void putRemaingingCallsOnHold(String strIgnoreUID) {
        try {
            // Ids to hang up are collected first and handled after the loop, because hangupCall
            // ends in shutDownCall, which removes entries from activeCallList.
            ArrayList<String> list_of_ids_for_removing = new ArrayList<>();
            for (Object objKey : activeCallList.keySet()) {
                String strUid = objKey.toString();
                SoftPhone obj = activeCallList.get(strUid);
                if (obj == null) {
                    continue;
                }

                if (obj.getUid().equalsIgnoreCase(strIgnoreUID)) {
                    continue;
                }

                // Held: connected calls that are not in a conference and not already on hold. Hung
                // up: incoming calls that never connected. Everything else, such as an outgoing
                // call still dialing, is left alone.
                if (obj.getConnectedTime() > 0 && obj.isConferenceCall() == false && obj.isOnHold() == false) {
                    holdCall(obj.getUid());
                } else if (obj.getConnectedTime() == 0 && obj.isIncomingCall()) {
                    list_of_ids_for_removing.add(strUid);
                } else {
                    WSLog.writeInfoLog(TAG, "Call Not connected so not putting the call on Hold " + obj.getUid() + " , Hold Status " + obj.isOnHold() + " , confertence status " + obj.isConferenceCall());
                }
            }

            // If the kept call is missing, the function returns before any of the collected calls
            // are hung up.
            SoftPhone softPhoneObject = activeCallList.get(strIgnoreUID);
            if (softPhoneObject == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strIgnoreUID);
                return;
            }

            // Picking a call outside the conference pauses the conference as a whole, instead of
            // holding each of its legs.
            if (softPhoneObject.isConferenceCall() == false && isExistConferenceCall()) {
                pauseConference();
            }

            for (String id : list_of_ids_for_removing) {
                hangupCall(id);
                WSLog.writeErrLog(TAG, "[putRemaingingCallsOnHold] Removing the call " + id);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in putRemaingingCallsOnHold :: " + e);
        }
    }

    @Override
    public void onNativeCall() {
        try {
            WSLog.writeErrLog(TAG, "Putting All Calls On Hold");
            // Everything is delegated to putAllActiveCallsHold. The outer catch only guards the
            // logging.
            putAllActiveCallsHold();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onNativeCall :: " + e);
        }
    }

    @Override
    public void putAllActiveCallsHold() {
        try {
            for (Object objKey : activeCallList.keySet()) {
                String strUid = objKey.toString();
                SoftPhone obj = activeCallList.get(strUid);
                if (obj == null) {
                    continue;
                }
                // Only connected calls are affected. A standalone call is held once and its UI
                // refreshed.
                if (obj.getConnectedTime() > 0) {
                    if (obj.isConferenceCall() == false) {
                        if (obj.isOnHold() == false) {
                            holdCall(obj.getUid());
                            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, obj.getUid());
                        }
                    } else {
                        // The first conference leg found pauses the whole conference. The loop
                        // then breaks, so standalone calls that come later in the map's iteration
                        // order are not held.
                        if (isExistConferenceCall()) {
                            pauseConference();
                            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, obj.getUid());
                            break;
                        }
                    }
                } else {
                    WSLog.writeInfoLog(TAG, "[putAllActiveCallsHold] Call Not connected so not putting the call on Hold " + obj.getUid() + " , Hold Status " + obj.isOnHold() + " , confertence status " + obj.isConferenceCall());
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in putAllActiveCallsHold :: " + e);
        }
    }

    @Override
    public void onPushIncomingCall(String strPushCallId, String strCallId, String incoming_number, String strAor, String strRawData, boolean isContact) {
        try {
            // An empty payload means only a push notice: a placeholder call is created locally and
            // rings. A payload holds the full offer and is handed to the socket as a normal
            // incoming call.
            if (strRawData == null || strRawData.trim().isEmpty()) {
                // Don't process the push call while connected to NodeProxy
                if (NodeProxyHandler.getInstance().getNodeClientHashMapSize() > 0) {
                    WSLog.writeErrLog(TAG, "[onPushIncomingCall] User is Connected to NodeProxy");
                    return;
                }
                // Don't process the push call while on a Connect call
                if (ConnectMeHandler.getInstance().getRoomList().size() > 0) {
                    WSLog.writeErrLog(TAG, "[onPushIncomingCall] User is on Connect Call");
                    return;
                }

                // The limit string is parsed on every push. With a limit of "2" and two calls in
                // the map, the push is dropped. A limit that cannot be parsed throws, and the
                // outer catch drops the push too.
                if (activeCallList.size() >= Integer.parseInt(SoftPhoneHandler.getInstance().strCallLimit)) {
                    WSLog.writeErrLog(TAG, "[onPushIncomingCall] Call Limit Exeeded " + SoftPhoneHandler.getInstance().strCallLimit + " , activeCallList.size " + activeCallList.size());
                    WSLog.writeErrLog(TAG, "Maximum Calls Accepted so rejecting the line id " + strPushCallId + " ,  callid :  " + strCallId);
                    return;
                }

                // A push is ignored if its SIP call id, push call id or line id already belongs to
                // a call, so repeated pushes for one call create only one entry.
                if (SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(strCallId) != null) {
                    WSLog.writeErrLog(TAG, "Push Callid already exist So Don't add one more : " + strCallId);
                    return;
                }
                if (SoftPhoneHandler.getInstance().getSoftPhoneObjectWithPushCallId(strPushCallId) != null) {
                    WSLog.writeErrLog(TAG, "Push Callid already exist So Don't add one more : strLineId " + strPushCallId);
                    return;
                }

                if (SoftPhoneHandler.getInstance().isLineIdExist(strPushCallId)) {
                    WSLog.writeErrLog(TAG, "Push Lineid already exist So Don't add one more : " + strCallId);
                    return;
                }

                // The uid prefix comes from the stored gateway session id, not from strSessionid.
                // A missing value gives a uid such as "_1699".
                String strUid = WSSharePreferences.getInstance().getParam(WorldsmartConstants.WS_GATEWAY_SESSIONID);
                strUid = ((strUid == null) ? "" : strUid) + "_" + WSUtil.getUniqueid();
                WSPeerConnection connection = new WSPeerConnection();
                connection.setSoftPhoneStatus(true);
                String strDisplayName = SoftPhoneHandler.getInstance().getFormatedDisplayName(incoming_number.trim(), "", isContact, "", null);
                SoftPhone obj = new SoftPhone();
                obj.setUid(strUid);
                // The number is trimmed for both storage and the display name, so a null
                // incoming_number throws here and the push is dropped.
                obj.setIncomingNumber(incoming_number.trim());
                obj.setDisplayName(strDisplayName);
                obj.setIncomingStatus(true);//is incoming call
                obj.setHoldStatus(false);// is hold call
                obj.setPushStatus(true);
                obj.setMuteStatus(false);
                obj.setRecordStatus(false);
                obj.setRemoteMuteStatus(false);
                obj.setConferenceHoldStatus(false);
                obj.setConferenceStatus(false);
                obj.setStartTime(System.currentTimeMillis() / 1000);
                obj.setConnectedTime(0);
                obj.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_INCOMING);
                obj.setConnection(connection);
                obj.setPushCallid(strPushCallId);
                obj.setCallid(strCallId);
                obj.setActiveState(0);//nActiveState
                obj.setPlayId(""); //playId
                obj.setAor(strAor); //strAor
                // Starts the incoming timer, which acceptCall, onIceStateUpdate and shutDownCall
                // stop.
                obj.startTimer();

                activeCallList.put(strUid, obj);
                // The call is stored and marked active before any audio starts, so the status
                // notification below can find it.
                setActiveCallUID(strUid);
                WSLog.writeErrLog(TAG, "activeCallList " + activeCallList);

                connection.setPeerConnectionEventListener(SoftPhoneHandler.getInstance().peerConnectionEventListenerObj);

                WSAudioHandler.getInstance().start();

                WSStream stream = WSMediaStreamHandler.getInstance().getStream();
                stream.createAudioStream();
                // The peer connection is fed the object's current offer SDP. For a push call that
                // is whatever a new SoftPhone holds, since nothing has set it yet.
                obj.getConnection().onRecvOffer(stream.getAudioStream(), strUid, stream.getFactory(), false, obj.getOfferSdp(), false);
                //play tone
                if (SoftPhoneHandler.getInstance().getActiveCallsList().size() <= 1 && ConnectMeHandler.getInstance().getRoomList().size() < 1) {
                    if (WSAudioHandler.getInstance().isBlueToothActive()) {
                        WSAudioHandler.getInstance().enableBluetooth();
                    } else if (WSAudioHandler.getInstance().hasWiredHeadset()) {
                        WSAudioHandler.getInstance().enableWiredHeadSet();
                    } else if (WSAudioHandler.getInstance().hasWiredHeadset()) {
                        WSAudioHandler.getInstance().enableSpeakerPhone();
                    }
                    obj.getAudioPlayer().playSoftPhoneIncomingTone(strUid);
                } else {
                    obj.getAudioPlayer().playBeepTone();
                }

                //send notication and receicer will process
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                // With the socket down, a push connect timer starts for this uid. acceptCall stops
                // it.
                if (SoftPhoneSocket.getSoftPhoneSocketInstance().isSoftPhoneSocketConnected() == false) {
                    startPushConnectTimer(obj.getUid());
                }
            } else {
                WSLog.writeInfoLog(TAG, "We got push call offer, so this we will process as normal call ::::: ");
                // The payload looks like
                // {"caller":…,"uniqueid":…,"lineid":…,"sdp":"{\"type\":\"offer\",\"sdp\":\"v=0…\"}"}.
                // The sdp value is itself JSON text and is parsed a second time. A missing key
                // throws and is logged.
                JSONObject jsonObject = new JSONObject(strRawData);
                String strfromAno = jsonObject.getString("caller");
                String struniqueid = jsonObject.getString("uniqueid");
                String strLineId = jsonObject.getString("lineid");
                String strSDP = jsonObject.getString("sdp");
                JSONObject objSdpJson = new JSONObject(strSDP);
                String strFormSDP = objSdpJson.getString("sdp");
                SoftPhoneSocket.getSoftPhoneSocketInstance().onIncomingCall(strLineId, struniqueid, strFormSDP, strfromAno, isContact);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onPushIncomingCall :: " + e);
        }
    }

    @Override
    public void clearActiveCalls() {
        try {
            // The loop runs over a copy of the map, because doHangup removes entries from
            // activeCallList while the loop runs.
            HashMap<String, Object> map = new HashMap();
            map.putAll(activeCallList);

            for (Object objKey : map.keySet()) {
                String strUid = objKey.toString();
                // Each call is read from the live map, so a call removed earlier in the loop is
                // skipped.
                SoftPhone obj = activeCallList.get(strUid);
                if (obj == null) {
                    continue;
                }

                // Incoming calls are hung up. Outgoing calls are restarted in one of two ways,
                // depending on whether their request already reached the gateway.
                if (obj.isIncomingCall()) {
                    doHangup(obj.getUid());
                } else {
                    if (obj.isCallRequestSentToGateway() == false) {
                        final WSPeerConnection oldConnection = obj.getConnection();
                        // Not yet sent: the offer is cleared and the old connection stopped, and a
                        // fresh connection is attached 500 ms later on the main thread before
                        // startCall makes a new offer.
                        obj.setStartTime(System.currentTimeMillis() / 1000);
                        obj.setOfferSdp(null);
                        obj.setOfferCandidates(null);
                        oldConnection.stop();

                        final WSPeerConnection connection = new WSPeerConnection();

                        // The object's connection still points at the stopped one until the posted
                        // task replaces it.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    obj.setIceConnectionState(PeerConnection.IceConnectionState.NEW);
                                    connection.setSoftPhoneStatus(true);
                                    connection.setPeerConnectionEventListener(SoftPhoneHandler.getInstance().peerConnectionEventListenerObj);
                                    obj.setConnection(connection);
                                    startCall(obj);
                                } catch (Exception e) {
                                    WSLog.writeErrLog(TAG, "[clearActiveCalls] Exception ::" + e);
                                }
                            }
                        }, 500);
                        WSLog.writeInfoLog(TAG, "[clearActiveCalls] This call is Not Connected Yet So Trying to start Call again on socket reconnection uid " + obj.getUid());
                    } else {
                        // Already sent: the existing offer is resent through doCall, but only
                        // while the call is still CONNECTING and has a non-empty offer. Any other
                        // state is left for the normal call path.
                        if (obj.getOfferSdp() != null && !obj.getOfferSdp().isEmpty() && !obj.getOfferCandidates().isEmpty() && obj.getOfferCandidates() != null && obj.getCallStatus() == SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTING) {
                            WSLog.writeInfoLog(TAG, "[clearActiveCalls] This call is Not Connected Yet So Trying to Make Call Again uid " + obj.getUid());
                            doCall(obj.getUid());
                        } else {
                            WSLog.writeInfoLog(TAG, "[clearActiveCalls] We are not trying Here as Offer Sdp is not there lets do from the Make Call " + obj.getUid());
                        }
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in clearActiveCalls :: " + e);
        }
    }

    @Override
    public void onActiveCallList(ArrayList<String> list_of_existing_connection) {
        try {
            WSLog.writeInfoLog(TAG, "Active Calls from US Size " + activeCallList.size());
            ArrayList<String> list_of_ids_for_removing = new ArrayList<>();

            // Reconciles local calls with the ids reported by the gateway. A call survives if any
            // listed id matches its uid, SIP call id or push call id, ignoring case, or if it is
            // reconnecting.
            for (Object objKey : activeCallList.keySet()) {
                String strUid = objKey.toString();
                SoftPhone obj = activeCallList.get(strUid);
                if (obj == null) {
                    continue;
                }

                boolean bCallexist = false;
                // The reconnection check sits inside the loop over the list, so an empty list
                // hangs up every call, reconnecting ones included.
                Iterator<String> iterator = list_of_existing_connection.iterator();
                while (iterator.hasNext()) {
                    String strSoftPhoneUid = iterator.next();
                    if (strSoftPhoneUid.equalsIgnoreCase(obj.getUid())) {
                        bCallexist = true;
                    }
                    if (strSoftPhoneUid.equalsIgnoreCase(obj.getCallid())) {
                        bCallexist = true;
                    }
                    if (strSoftPhoneUid.equalsIgnoreCase(obj.getPushCallid())) {
                        bCallexist = true;
                    }
                    if(obj.isReconnection()){
                        bCallexist = true;
                    }
                }
                if (bCallexist == false) {
                    list_of_ids_for_removing.add(obj.getUid());
                }
            }

            // The hang-ups wait until after the scan, because hangupCall removes entries from
            // activeCallList.
            for (String id : list_of_ids_for_removing) {
                hangupCall(id);
            }

            for (Object objKey : activeCallList.keySet()) {
                String strUid = objKey.toString();
                final SoftPhone obj = activeCallList.get(strUid);
                if (obj == null) {
                    continue;
                }

                // A reconnecting call that still has an offer gets a new peer connection. Its
                // offer fields are reset to empty strings, and startCall is posted to the main
                // thread to make a new offer.
                if (obj.isReconnection() && obj.getOfferSdp() != null) {
                    WSLog.writeInfoLog(TAG, "SoftPhone Reconnection Need to happen I have Offer Sdp. UID :: " + obj.getUid());
                    obj.getConnection().stop();
                    obj.setConnection(new WSPeerConnection());
                    obj.setOfferSdp("");
                    obj.setOfferCandidates("");

                    obj.getConnection().setPeerConnectionEventListener(peerConnectionEventListenerObj);
                    obj.getConnection().setSoftPhoneStatus(true);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startCall(obj);
                            } catch (Exception e) {
                                WSLog.writeErrLog(TAG, "Exception in onActiveCallList ::" + e);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onActiveCallList :: " + e);
        }
    }

    @Override
    public void onIceStateUpdate(String uid, PeerConnection.IceConnectionState iceconnectionstate) {
        try {
            WSLog.writeErrLog(TAG, "[onIceStateUpdate] Setting onIceStateUpdate " + iceconnectionstate);
            // The ICE state is stored on every update for a known uid, even when the function
            // returns early.
            SoftPhone obj = activeCallList.get(uid);
            if (obj == null) {
                WSLog.writeErrLog(TAG, "[onIceStateUpdate] No SoftPhone Object " + uid + " , State " + iceconnectionstate);
                return;
            }
            obj.setIceConnectionState(iceconnectionstate);
            // Outgoing calls ignore ICE progress until the call status is CONNECTED or HOLD, and
            // send no notification until then. Incoming calls always pass this check.
            if ((obj.isIncomingCall() == false) && (!(obj.getCallStatus() == SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED || obj.getCallStatus() == SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD))) {
                WSLog.writeErrLog(TAG, "[onIceStateUpdate] its incoming call and call not connected so we are returning " + obj.getCallStatus());
                return;
            }

            // CLOSED ends any reconnection and returns without a notification.
            if (iceconnectionstate == PeerConnection.IceConnectionState.CLOSED) {
                obj.setReconnectionStatus(false);
                return;
            }
            // CONNECTED or COMPLETED ends the reconnection. The first time only, while connected
            // time is still 0, it stops ringing and the timer and stamps the connected time in
            // seconds.
            if (iceconnectionstate == PeerConnection.IceConnectionState.COMPLETED || iceconnectionstate == PeerConnection.IceConnectionState.CONNECTED) {
                obj.setReconnectionStatus(false);
                if (obj.getConnectedTime() == 0) {

                    // A re-keyed call with an old uid whose reconnection was in progress is marked
                    // completed. This is reached only while its connected time is still 0.
                    if(obj.getOldUid()!= null && !obj.getOldUid().isEmpty()){
                        if(obj.getReconnectionSuccessState() == SoftPhoneGatewayProtocols.SOFTPHONE_RECONNECTION_INPROGRESS){
                            obj.setReconnectionSuccessState(SoftPhoneGatewayProtocols.SOFTPHONE_RECONNECTION_COMPLETED);
                        }
                    }

                    obj.getAudioPlayer().stopSoftPhoneCallRingTone(obj.getUid());

                    obj.stopTimer();
                    obj.setConnectedTime(System.currentTimeMillis() / 1000);
                    ACEView.getInstance().setExistingConnectedUid(obj.getUid());
                }
            }
            // All other states, such as CHECKING or DISCONNECTED, reach this notification, as do
            // the connected ones.
            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, uid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onIceStateUpdate] Exception ::" + e);
        }
    }

    @Override
    public void doCallForward(String originalUid, String forwardNumber) {
        try {
            // Creates a separate outgoing call to the forward number and leaves the original call
            // in the map. The UI is told the original uid together with the new one.
            SoftPhone originalObj = activeCallList.get(originalUid);
            if (originalObj == null) {
                WSLog.writeErrLog(TAG, "onCallForward" + originalUid);
                return;
            }

            String strUid = strSessionid + "_" + WSUtil.getUniqueid();
            WSPeerConnection peerConnection = new WSPeerConnection();
            peerConnection.setSoftPhoneStatus(true);
            // Unlike makeCall, the number is not trimmed, and no audio routing or speaker reset is
            // done before startCall.
            String strDisplayName = SoftPhoneHandler.getInstance().getFormatedDisplayName(forwardNumber, "", false, "", null);

            SoftPhone obj = new SoftPhone();
            obj.setUid(strUid);//uid
            obj.setDialedNumber(forwardNumber);///outcallout_number
            obj.setDisplayName(strDisplayName);//diplay name formated called number
            obj.setIncomingStatus(false);//isOutGoingCall
            obj.setHoldStatus(false);//isHold
            obj.setRemoteMuteStatus(false);//bRemoteMuteStatus
            obj.setMuteStatus(false);//bMuteStatus
            obj.setConferenceStatus(false);//bConferenceStatus
            obj.setConferenceHoldStatus(false);//bConferenceHoldStatus
            obj.setConferenceHoldStatus(false);//bConferenceHoldStatus
            obj.setPushStatus(false);//bPushStatus
            obj.setRecordStatus(false);//bRecordStatus
            obj.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTING);//nCallStatus
            obj.setStartTime(System.currentTimeMillis() / 1000);// connected_start_time
            obj.setConnectedTime(0);//total_connected_time
            obj.setActiveState(0);//nActiveState
            obj.setPlayId("");//playId
            obj.setConnection(peerConnection);//connection


            // The call is stored before the listener is set and before startCall, so a delayed
            // retry can find it by uid.
            activeCallList.put(strUid, obj);
            peerConnection.setPeerConnectionEventListener(peerConnectionEventListenerObj);

            WSNotification.getInstance().sendNotification("ws_notification_update_audiocall_on_call_forward", originalUid, new String[]{strUid});
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
            startCall(obj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in doCallForward :: " + e);
        }
    }

    @Override
    public void shutDownCall(SoftPhone obj) {
        try {
            PushNotifications.getInstance().clearIncomingCallNotification();
            if (obj == null) {
                WSLog.writeInfoLog(TAG, "[shutDownCall] Call object is not found CallIUID = " + obj.getUid());
                monitorProximitySensor();
                return;
            }
            // Ringing, media and the timer are stopped first, so nothing keeps playing if later
            // steps throw.
            obj.getAudioPlayer().stopSoftPhoneCallRingTone(obj.getUid());
            obj.getConnection().stop();
            obj.stopTimer();

            if (obj.isConferenceCall()) {
                WSLog.writeInfoLog(TAG, "It is conference call so verify is there only another active conference call");
                // When the count is 1, every connected conference call leaves the conference and
                // held ones resume. This includes the call being shut down, since it is
                // removed from the map only afterwards.
                int count = getConferenceCallCount(obj.getUid());
                // The conference check runs before removal, so the call being shut down is still
                // in the map and is included in the loop.
                if (count == 1) {
                    WSLog.writeInfoLog(TAG, "Leaving the user from conference");
                    for (Object objKey : activeCallList.keySet()) {
                        String strUid = objKey.toString();
                        SoftPhone softPhone = activeCallList.get(strUid);
                        if (softPhone == null) {
                            continue;
                        }
                        if (softPhone.getConnectedTime() != 0 && softPhone.isConferenceCall()) {
                            leaveFromConference(softPhone.getUid());
                            if (softPhone.isOnHold()) {
                                resumeCall(softPhone.getUid());
                            }
                        }
                    }
                }
            }

            // The call is removed before the empty-map check, so audio stops once the last call
            // ends.
            activeCallList.remove(obj.getUid());
            WSLog.writeErrLog(TAG, "[shutDownCall] removed softObject from list UID = " + obj.getUid() + ", activeCallList size = " + activeCallList.size());

            if (activeCallList.size() <= 0) {
                WSAudioHandler.getInstance().stop();
                setSpeakerStatus(false);
            }

            // A call re-keyed by doSoftPhoneReconnection may still be known to the gateway under
            // its old uid, so a hangup with the old uid is also sent.
            if(obj.isReconnection()){
                String strParseString = WSUtil.doFormat("<websoftphone method=\"hangup\"><id>?</id><lineid>?</lineid><confhangupflag>?</confhangupflag></websoftphone>", new String[]{strSessionid, obj.getOldUid(), (obj.isConferenceCall() == true ? "1" : "0")});
                SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[shutDownCall] Exception " + e);
        } finally {
            try {
                WSNotification.getInstance().sendNotification("ws_notification_update_audiocall_status", obj.getUid());
                WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
                WSNotification.getInstance().sendNotification("notification_audio_state_unregister", "");
                WSLog.writeErrLog(TAG, "[shutDownCall] Active call Size : " + activeCallList.size());
                WSMediaStreamHandler.getInstance().removeStream();
                // The uid is dropped from the hang-up list. The whole list is cleared only when
                // this call had connected.
                removeUidFromHangupList(obj.getUid());
                if (obj.getConnectedTime() > 0) {
                    softPhoneHungUpList.clear();
                }
                removeProcessingCallFromList(obj.getCallid());
                checkAndProcessAudioService(TAG);
                // Bluetooth registered for push calls is released only when no calls remain and no
                // home activity context exists.
                if (activeCallList.size() == 0 && APPMediator.getInstance().getHomeActivityContext() == null) {
                    unRegisterBluetoothOnPushCall();
                }
                monitorProximitySensor();
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[shutDownCall] Exception 1 " + e);
            }
        }
    }

    @Override
    public void startConference() {
        try {
            // The conference start time is stored in seconds before any leg is changed.
            setConferenceStartTime(System.currentTimeMillis() / 1000);
            for (Object objKey : activeCallList.keySet()) {
                String strUid = objKey.toString();
                SoftPhone obj = activeCallList.get(strUid);
                if (obj == null) {
                    continue;
                }
                // Each connected call is resumed if held, joined if not yet in the conference, and
                // unmuted by enabling the shared audio track.
                if (obj.getConnectedTime() != 0) {
                    if (obj.isOnHold()) {
                        resumeCall(obj.getUid());
                    }
                    if (obj.isConferenceCall() == false) {
                        joinToConference(obj.getUid());
                    }
                    if (obj.isMuted()) {
                        WSMediaStreamHandler.getInstance().getStream().getAudioTrack().setEnabled(true);
                        obj.setMuteStatus(false);
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startConference :: " + e);
        }
    }

    @Override
    public void joinToConference(String strUid) {
        try {
            // A paused conference is unpaused before a leg joins it.
            if (isConferencePaused()) {
                unPauseConference();
            }

            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                return;
            }
            // The conference messages carry the call uid in cid rather than lineid. The joining
            // call becomes the active call.
            String strParseString = WSUtil.doFormat("<websoftphone method=\"conferencejoin\"><id>?</id><cid>?</cid></websoftphone>", new String[]{strSessionid, strUid});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
            setActiveCallUID(strUid);
            checkAndProcessAudioService(TAG);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in joinToConference :: " + e);
        }
    }

    @Override
    public void hangupConference() {
        try {
            // The ids are collected first, because doHangup removes calls from the map through
            // shutDownCall.
            ArrayList<String> list_of_Ids = new ArrayList<>();

            WSLog.writeErrLog(TAG, "Hangup Conference ");
            setConferenceStartTime(0);
            for (Object objKey : activeCallList.keySet()) {
                String strUid = objKey.toString();
                SoftPhone obj = activeCallList.get(strUid);
                if (obj == null) {
                    continue;
                }

                // Only connected calls in the conference are hung up. Other calls are untouched.
                if (obj.getConnectedTime() != 0) {
                    if (obj.isConferenceCall()) {
                        list_of_Ids.add(obj.getUid());
                    }
                }
            }

            for (String id : list_of_Ids) {
                doHangup(id);
                WSLog.writeErrLog(TAG, "Hangup Conference uid " + id);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in hangupConference :: " + e);
        }
    }

    @Override
    public void splitConference(String strUid) {
        try {
            // Every connected call except strUid is held if not already on hold. Every conference
            // leg leaves the conference, strUid included.
            setConferenceStartTime(0);
            for (Object objKey : activeCallList.keySet()) {
                String uid = objKey.toString();
                SoftPhone obj = activeCallList.get(uid);
                if (obj == null) {
                    continue;
                }
                if (obj.getConnectedTime() != 0) {
                    if (obj.isOnHold() == false && strUid.equalsIgnoreCase(obj.getUid()) == false) {
                        holdCall(obj.getUid());
                    }
                    if (obj.isConferenceCall()) {
                        leaveFromConference(obj.getUid());
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in splitConference :: " + e);
        }
    }

    @Override
    public void leaveFromConference(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                return;
            }
            String strParseString = WSUtil.doFormat("<websoftphone method=\"conferenceleave\"><id>?</id><cid>?</cid></websoftphone>", new String[]{strSessionid, strUid});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in leaveFromConference :: " + e);
        }
    }

    @Override
    public void muteConference() {
        try {
            for (Object objKey : activeCallList.keySet()) {
                String uid = objKey.toString();
                SoftPhone obj = activeCallList.get(uid);
                if (obj == null) {
                    continue;
                }
                // Each connected, unmuted conference call disables the shared track and is flagged
                // muted. A single notification with an empty uid follows instead of one per call.
                if (obj.getConnectedTime() != 0) {
                    if (obj.isConferenceCall() && obj.isMuted() == false) {
                        WSMediaStreamHandler.getInstance().getStream().getAudioTrack().setEnabled(false);
                        obj.setMuteStatus(true);
                    }
                }
            }
            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, "");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in muteConference :: " + e);
        }
    }

    @Override
    public void unMuteConference() {
        try {
            for (Object objKey : activeCallList.keySet()) {
                String strUid = objKey.toString();
                SoftPhone obj = activeCallList.get(strUid);
                if (obj == null) {
                    continue;
                }
                // Mirrors muteConference: the shared track is enabled once for each muted
                // conference call.
                if (obj.getConnectedTime() != 0) {
                    if (obj.isConferenceCall() && obj.isMuted()) {
                        WSMediaStreamHandler.getInstance().getStream().getAudioTrack().setEnabled(true);
                        obj.setMuteStatus(false);
                    }
                }
            }
            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, "");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unMuteConference :: " + e);
        }
    }

    @Override
    public void pauseConference() {
        try {
            WSLog.writeInfoLog(TAG, "Pausing the Conference");
            for (Object objKey : activeCallList.keySet()) {
                String strUid = objKey.toString();
                SoftPhone softPhone = activeCallList.get(strUid);
                if (softPhone == null) {
                    continue;
                }
                // Every connected call gets a status notification, but only conference calls are
                // flagged as conference-held. The pause message carries only the session id.
                if (softPhone.getConnectedTime() != 0) {
                    if (softPhone.isConferenceCall()) {
                        softPhone.setConferenceHoldStatus(true);
                    }
                    sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, softPhone.getUid());
                }
            }
            String strParseString = WSUtil.doFormat("<websoftphone method=\"conferencepause\"><id>?</id></websoftphone>", new String[]{strSessionid});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in pauseConference :: " + e);
        }
    }

    @Override
    public void unPauseConference() {
        try {
            WSLog.writeInfoLog(TAG, "UnPausing the Conference");
            for (Object objKey : activeCallList.keySet()) {
                String strUid = objKey.toString();
                SoftPhone softPhone = activeCallList.get(strUid);
                if (softPhone == null) {
                    continue;
                }
                // Clears the conference-held flag that pauseConference set, then asks the gateway
                // to unpause.
                if (softPhone.getConnectedTime() != 0) {
                    if (softPhone.isConferenceCall()) {
                        softPhone.setConferenceHoldStatus(false);
                    }
                    sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, softPhone.getUid());
                }
            }
            String strParseString = WSUtil.doFormat("<websoftphone method=\"conferenceunpause\"><id>?</id></websoftphone>", new String[]{strSessionid});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unPauseConference :: " + e);
        }
    }

    @Override
    public void remoteMuteConference(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                return;
            }
            // Asks the gateway to mute that participant. No local mute flag or track changes.
            String strParseString = WSUtil.doFormat("<websoftphone method=\"conferencemute\"><id>?</id><cid>?</cid></websoftphone>", new String[]{strSessionid, strUid});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in remoteMuteConference :: " + e);
        }
    }

    @Override
    public void remoteUnMuteConference(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                return;
            }
            // The gateway is asked to unmute the participant. Local state is untouched here as
            // well.
            String strParseString = WSUtil.doFormat("<websoftphone method=\"conferenceunmute\"><id>?</id><cid>?</cid></websoftphone>", new String[]{strSessionid, strUid});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in remoteMuteConference :: " + e);
        }
    }

    @Override
    public void doCall(String uid) {
        try {
            SoftPhone softPhone = activeCallList.get(uid);
            if (softPhone == null) {
                return;
            }
            // The offer SDP and candidates are joined with no separator, and each CRLF becomes a
            // literal backslash-r-backslash-n for the JSON string.
            String strSDPCandidatesValues = (softPhone.getOfferSdp() + softPhone.getOfferCandidates()).replace("\r\n", "\\r\\n");
            if (softPhone.isIncomingCall()) {
                // Incoming push calls send a "pushcall" with the fixed number "*61", the AOR and
                // the push call id. Incoming calls that are not push calls are only logged.
                if (softPhone.isPushCall()) {
                    String strParseString = WSUtil.doFormat("<websoftphone method=\"pushcall\"><id>?</id><lineid>?</lineid><number>?</number><pushaor>?</pushaor><pushcallid>?</pushcallid><sdp><![CDATA[{\"type\":\"?\",\"sdp\":\"?\"}]]></sdp></websoftphone>", new String[]{strSessionid, uid, "*61", softPhone.getAor(), softPhone.getPushCallid(), "offer", strSDPCandidatesValues});
                    SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
                } else {
                    WSLog.writeInfoLog(TAG, "Don't know what to Do with the type uid :  " + uid + " , callid" + softPhone.getCallid());
                }
            } else {
                // Outgoing calls dial the normalised dialed number, or the normalised
                // ActDialNumber when that is set and non-empty.
                String strDialNumber = WSUtil.getPhoneNumber(softPhone.getDialedNumber());
                if (softPhone.getActDialNumber() != null && !softPhone.getActDialNumber().isEmpty()) {
                    strDialNumber = WSUtil.getPhoneNumber(softPhone.getActDialNumber());
                }
                String strParseString = WSUtil.doFormat("<websoftphone method=\"call\"><id>?</id><lineid>?</lineid><number>?</number><sdp><![CDATA[{\"type\":\"?\",\"sdp\":\"?\"}]]></sdp></websoftphone>", new String[]{strSessionid, uid, strDialNumber, "offer", strSDPCandidatesValues});
                SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doCall] Exception " + e);
        }
    }

    @Override
    public void fetchTheNewKeyFromServer() {
        try {
            WSLog.writeInfoLog(TAG, "[fetchTheNewKeyFromServer] Unautherized");
            // Only closes the socket. Nothing else happens here.
            SoftPhoneSocket.getSoftPhoneSocketInstance().softPhoneWebSocketClose();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in fetchTheNewKeyFromServer :: " + e);
        }
    }

    @Override
    public void shutDown() {
        try {
            WSLog.writeInfoLog(TAG, "[shutDown] Socket shutting down :: ");
            // The flag is set before the close is requested, so it is already true while the close
            // is handled.
            bShutDownStatus = true;
            SoftPhoneSocket.getSoftPhoneSocketInstance().softPhoneWebSocketClose();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in shutDown :: " + e);
        }
    }

    @Override
    public void doSoftPhoneReconnection(String strOldUid) {
        try{
            // Re-keys a live call under "1_" plus its old uid, for example "S1_1699" becomes
            // "1_S1_1699". The call then gets a fresh peer connection and a new offer.
            final SoftPhone reconnectionObj = activeCallList.get(strOldUid);
            if (reconnectionObj == null) {
                return;
            }
            // A reconnection already in progress is not started again.
            if (reconnectionObj.isReconnection()) {
                WSLog.writeInfoLog(TAG, "[doSoftPhoneReconnection] SoftPhone reconnection is already in progress, so don't process strOldUid " + strOldUid);
                return;
            }

            final String newUid = "1_" + strOldUid;
            WSLog.writeInfoLog(TAG, "[doSoftPhoneReconnection] strOldUid " + strOldUid + ", newUID = " + newUid);

            //Destroy the Old Peer Connection
            WSPeerConnection oldConnection = reconnectionObj.getConnection();
            // All negotiated SDP and candidates are set to null. Until a new offer exists,
            // onActiveCallList's reconnection branch, which needs a non-null offer, skips this
            // call.
            reconnectionObj.setConnection(null);
            reconnectionObj.setAudioTrack(null);
            reconnectionObj.setOfferCandidates(null);
            reconnectionObj.setOfferSdp(null);
            reconnectionObj.setAnswerCandidates(null);
            reconnectionObj.setAnswerSdp(null);
            reconnectionObj.setReconnectionStatus(true);
            reconnectionObj.setReconnectionSuccessState(SoftPhoneGatewayProtocols.SOFTPHONE_RECONNECTION_INPROGRESS);
            // The old uid is kept so that doCallOnReconnection and shutDownCall can still address
            // the gateway's old leg.
            reconnectionObj.setOldUid(strOldUid);
            reconnectionObj.setUid(newUid);
            reconnectionObj.setIceConnectionState(PeerConnection.IceConnectionState.NEW);

            WSPeerConnection connection = new WSPeerConnection();
            connection.setSoftPhoneStatus(true);
            connection.setPeerConnectionEventListener(SoftPhoneHandler.getInstance().peerConnectionEventListenerObj);
            reconnectionObj.setConnection(connection);
            // The map is re-keyed before the notifications, so the UI can look the call up by its
            // new uid at once.
            activeCallList.remove(strOldUid);
            activeCallList.put(newUid, reconnectionObj);

            WSNotification.getInstance().sendNotification("ws_notification_update_audiocall_uid", strOldUid, new String[]{newUid});
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, newUid);

            // The old connection is stopped only after the new one is in place, and the new offer
            // is made on the main thread.
            oldConnection.stop();
            new Handler(Looper.getMainLooper()).post(() -> startCall(reconnectionObj));
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in doSoftPhoneReconnection ::" + e);
        }
    }

    private void startCall(final SoftPhone obj) {
        try {
            WSLog.writeErrLog(TAG, "[startCall] strSessionId " + strSessionid + ", oldUID = " + obj.getOldUid() + ", newUID = " + obj.getUid());
            // The offer is built on a new background thread. Without a socket it tries again after
            // one second through retryMakeCall, which looks the uid up again, so a call removed in
            // the meantime stops the retries.
            if (SoftPhoneSocket.getSoftPhoneSocketInstance().isSoftPhoneSocketConnected()) {
                WSLog.writeErrLog(TAG, "[startCall] strSessionId 11111 " + strSessionid + ", newUID = " + obj.getUid());
                new Thread(() -> {
                    try {
                        WSLog.writeErrLog(TAG, "[startCall] strSessionId 222222 " + strSessionid + ", newUID = " + obj.getUid());
                        if (obj.isIncomingCall()) {
                            // An incoming call whose uid is already on the hang-up list is shut
                            // down instead of offered.
                            boolean callisAdded = SoftPhoneHandler.getInstance().verifyHangUpList(obj.getUid());
                            if (callisAdded) {
                                WSLog.writeInfoLog(TAG, "[startCall] We got for Hang-up for this call already , so don't process this call........... = " + callisAdded);
                                shutDownCall(obj);
                                return;
                            }
                        }
                        WSStream stream = WSMediaStreamHandler.getInstance().getStream();
                        stream.createAudioStream();
                        // makeOffer works on the shared audio stream for this uid. The call is
                        // then removed from the processing list by its SIP call id.
                        obj.getConnection().makeOffer(stream.getAudioStream(), obj.getUid(), stream.getFactory(), false);
                        removeProcessingCallFromList(obj.getCallid());
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in startCall Async Task :: " + e);
                    }
                }).start();
            } else {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        retryMakeCall(obj.getUid());
                    }
                }, 1000);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startCall :: " + e);
        }
    }

    private void retryMakeCall(String strUid) {
        try {
            WSLog.writeInfoLog(TAG, "[retryMakeCall] Uid " + strUid);
            SoftPhone softPhone = activeCallList.get(strUid);
            // A call that disappeared during the wait sends a status notification and ends the
            // retry chain.
            if (softPhone == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }
            startCall(softPhone);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in retryMakeCall :: " + e);
        }
    }

    @Override
    public void doCallOnReconnection(String strUid) {
        try {
            WSLog.writeErrLog(TAG, "doCallOnReconnection ???????");
            SoftPhone softPhone = activeCallList.get(strUid);
            if (softPhone == null) {
                return;
            }
            // Sends a "reoffer" with the fixed number "*71", the old uid and the SIP call id, so
            // the gateway can link the new offer to the call's earlier leg.
            String strSDPCandidatesValues = (softPhone.getOfferSdp() + softPhone.getOfferCandidates()).replace("\r\n", "\\r\\n");
            String strParseString = WSUtil.doFormat("<websoftphone method=\"reoffer\"><id>?</id><lineid>?</lineid><number>?</number><oldcallid>?</oldcallid><sipcallid>?</sipcallid><sdp><![CDATA[{\"type\":\"?\",\"sdp\":\"?\"}]]></sdp></websoftphone>", new String[]{strSessionid, strUid, "*71", softPhone.getOldUid(), softPhone.getCallid(), "offer", strSDPCandidatesValues});
            SoftPhoneSocket.getSoftPhoneSocketInstance().sendMSGOnSoftPhoneSocket(strParseString);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doCall] Exception " + e);
        }
    }

    private void retryDoRing(String strUid) {
        try {
            // Goes back to doRing, which sends the ringing message or schedules another one-second
            // retry.
            doRing(strUid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[retryDoRing] Exception : " + e);
        }
    }

    @Override
    public boolean isSIPRegistered() {
        // Returns false in every case, whatever the socket or call state.
        return false;
    }

}
