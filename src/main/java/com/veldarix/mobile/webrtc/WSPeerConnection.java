/*
 * Wraps one WebRTC peer connection for a single call leg and runs its offer/answer exchange, ICE
 * candidate flow, remote rendering and byte statistics. A caller runs makeOffer, and the
 * SDPObserver callbacks set the created offer locally and report it through offerEvent;
 * onRecvAnswer then applies the remote answer. A callee runs onRecvOffer, which applies the remote
 * offer and creates an answer that SDPObserver reports through answerEvent. Remote candidates are
 * queued until a remote description exists. Local candidates are forwarded one at a time and also
 * kept for a batch sent when the TURN timer fires or gathering completes.
 */
package com.veldarix.mobile.webrtc;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

public class WSPeerConnection {
    String TAG = WSPeerConnection.class.getCanonicalName() + "_SoftPhone_ConnectMe_NodeProxy";
    /**
     * Set only by onRecvOffer, before the remote offer is applied; it selects the answerer branch
     * in SDPObserver.onSetSuccess.
     */
    private boolean bOfferRecvStatus = false;
    /**
     * Guards offerEvent so the local offer is reported at most once per instance, even if
     * onSetSuccess runs more than once.
     */
    private boolean bofferSent = false;
    /**
     * Guards answerEvent so the local answer is reported at most once per instance.
     */
    private boolean bAnswerSent = false;
    /**
     * True until disableAudio runs; read by defaultSdpConstraints, so it only affects offers or
     * answers created after the change.
     */
    private boolean bAudioStatus = true;
    /**
     * Bytes received since the previous growth of the receive counter; getStats updates it along
     * with totalrbytes.
     */
    private long rbytes = 0;
    private long sbytes = 0;
    /**
     * Last cumulative counters seen in a stats report; each delta is measured against these.
     */
    private long totalrbytes = 0;
    private long totalsbytes = 0;

    public String getUid() {
        return strUid;
    }

    /**
     * Identifier of the call leg this connection serves, set by makeOffer or onRecvOffer and
     * reported in logs.
     */
    private String strUid = "";

    /**
     * Callbacks to the signalling layer. Every method gets this instance so one listener can serve
     * several connections told apart by getUid.
     */
    public interface WSPeerConnectionEvent {
        public void offerEvent(WSPeerConnection wsPeerConnection ,String sdp);
        public void answerEvent(WSPeerConnection wsPeerConnection ,String sdp);
        public void candidateEvent(WSPeerConnection wsPeerConnection ,String candidate, String sdpMid, int sdpMLineIndex);
        public void videoTrackEvent(WSPeerConnection wsPeerConnection ,VideoTrack videoTrack);
        public void audioTrackEvent(WSPeerConnection wsPeerConnection ,AudioTrack videoTrack);
        public void onIceState(WSPeerConnection wsPeerConnection , PeerConnection.IceConnectionState iceState);
        public void onIceDisconnected(WSPeerConnection wsPeerConnection);
        public void onIceFailed(WSPeerConnection wsPeerConnection);
        public void candidateEventList(WSPeerConnection wsPeerConnection ,List<IceCandidate> candidateList);
    }

    /**
     * May stay null; most callbacks check it, and without it onIceCandidate neither forwards nor
     * stores local candidates.
     */
    WSPeerConnectionEvent peerConnectionEventListenerObj = null;


    public void setPeerConnectionEventListener(WSPeerConnectionEvent peerConnectionEventListenerObj){
        this.peerConnectionEventListenerObj = peerConnectionEventListenerObj;
    }

    private boolean bVideoStatus = false;
    private PeerConnection rtcPeerConnection = null;
    private final List<PeerConnection.IceServer> iceServerList = new LinkedList<PeerConnection.IceServer>();

    /**
     * Null while nothing is waiting; filled by onRecvCandidate and emptied by drainCandidates once
     * a remote description exists.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates = null;
    /**
     * Every local candidate reported, in order. It is never cleared, and a copy taken under its
     * lock is passed to candidateEventList, so a batch does not change after being handed out.
     */
    private final List<IceCandidate> candidateList = new LinkedList<IceCandidate>();

    /**
     * Copies under the same lock that onIceCandidate takes when it appends, so a candidate
     * arriving during the copy cannot corrupt the iteration.
     */
    private List<IceCandidate> copyCandidateList() {
        synchronized (candidateList) {
            return new ArrayList<IceCandidate>(candidateList);
        }
    }
    /**
     * Remote video from onAddStream; addToRendering and removeFromRendering do nothing until it is
     * set.
     */
    private VideoTrack remoteVideoTrack = null;

    /**
     * One observer of each kind serves every call on this connection, so the SDP callbacks must
     * tell offer from answer through bOfferRecvStatus and the stored descriptions.
     */
    private final PCObserver pcObserver = new PCObserver();
    private final SDPObserver sdpObserver = new SDPObserver();
    /**
     * Single sink kept between addToRendering calls, so rendering can be moved to a new
     * SurfaceViewRenderer without attaching a second sink.
     */
    private ProxyVideoSink remoteRenderObj = null;
    private boolean bSoftPhoneStatus = false;
    /**
     * Must be called before makeOffer or onRecvOffer, because createPeerConnection reads it only
     * while building the configuration.
     */
    public void setSoftPhoneStatus(boolean bEnable){
        bSoftPhoneStatus = bEnable;
    }



    /**
     * Both non-null only while a batch candidate report is pending; onIceGatheringChange tests
     * them to decide whether to fire that report early.
     */
    private Handler turn_handler = null;
    private Runnable turn_task = null;
    /**
     * When 1 and video is on, each locally created SDP goes through mungeSdpForSimulcasting before
     * it is set.
     */
    public int iSimulcast = 0;
    /**
     * Builds the offer/answer constraints from the current audio and video flags. With audio on
     * and video off, it gives OfferToReceiveAudio=true and OfferToReceiveVideo=false. On an
     * exception it returns the object built so far, or null if creation itself failed.
     */
    private MediaConstraints defaultSdpConstraints(){
        MediaConstraints constraints = null;
        try {
            constraints = new MediaConstraints();
            if(bAudioStatus) {
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            }
            else {
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
            }

            if(bVideoStatus) {
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            }
            else{
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
            }
        }
        catch (Exception ex){
            WSLog.writeErrLog(TAG ,  "Exception in defaultSdpConstraints :: " + ex);
        }
        return constraints;
    }

    /**
     * Builds peer connection constraints. googIPv6 comes from the turn_ipv6_status preference and
     * becomes "false" when that preference is null or empty.
     */
    private MediaConstraints defaultPeerConnectionConstraints() {
        MediaConstraints constraints = null;
        try {
            constraints = new MediaConstraints();
            constraints.optional.add(
                    new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));


            String strIpv6_Status = WSSharePreferences.getInstance().getParam("turn_ipv6_status");
            WSLog.writeErrLog(TAG, "strIpv6_Status --- " + strIpv6_Status);
            if (strIpv6_Status == null || strIpv6_Status.isEmpty()) {
                constraints.optional.add(
                        new MediaConstraints.KeyValuePair("googIPv6", "false"));
            } else {
                WSLog.writeErrLog(TAG, "111111111 strIpv6_Status --- " + strIpv6_Status);
                constraints.optional.add(
                        new MediaConstraints.KeyValuePair("googIPv6", strIpv6_Status));
            }

            constraints.optional.add(
                    new MediaConstraints.KeyValuePair("ipv6", "true"));

        }
        catch (Exception ex){
            WSLog.writeErrLog(TAG, "Exeptio in defaultPeerConnectionConstraints :: " + ex);
        }
        return constraints ;
    }

    /**
     * Builds the configuration from iceServerList and the soft-phone flag, then creates the native
     * connection and starts the TURN timer. If anything throws, rtcPeerConnection keeps its
     * previous value, so callers that use it afterwards go into their own catch blocks.
     */
    private void createPeerConnection(PeerConnectionFactory factory) {
        try {
            PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(iceServerList);
            // Default only; checkIPV6_TCP_Status overwrites it from the turn_tcp_support
            // preference unless that method throws first.
            rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
            if (bSoftPhoneStatus) {
                rtcConfiguration.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
                rtcConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
            }

            checkIPV6_TCP_Status(rtcConfiguration);

            rtcPeerConnection = factory.createPeerConnection(rtcConfiguration, pcObserver);
            startTurnTimer();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in createPeerConnection :: " + ex);
        }
    }

    /**
     * Adds one IceServer per '#'-separated TURN URL, all sharing one stored username and password.
     * For "a#b" the count is 2, giving two entries. Empty segments, and every URL when the
     * username or password is blank, are skipped. A null URL preference throws at contains, which
     * is logged, and the TCP policy then stays DISABLED.
     */
    private void checkIPV6_TCP_Status(PeerConnection.RTCConfiguration rtcConfiguration) {
        try {

            String turn_urls = WSSharePreferences.getInstance().getParam("turn_details.turnturn_urls");
            String turn_username = WSSharePreferences.getInstance().getParam("turn_details.turnturn_username");
            String turn_password = WSSharePreferences.getInstance().getParam("turn_details.turnturn_password");
            WSLog.writeInfoLog(TAG, "createPeerConnection main turn_url: " + turn_urls);
            int count = 1;
            // Without a '#', count stays 1 and the whole string is used as one URL.
            if(turn_urls.contains("#")){
                String[] arr=turn_urls.split("#");
                count = arr.length;
            }

            for (int i = 0; i < count; i++) {
                String turn_url = turn_urls;
                if(turn_urls.contains("#")){
                    String[] arr=turn_urls.split("#");
                    turn_url=arr[i];
                }
                WSLog.writeInfoLog(TAG, "createPeerConnection turn_url: " + turn_url + "\n turn_username : " + turn_username);
                if (turn_url != null && !turn_url.trim().isEmpty() && turn_username != null && !turn_username.trim().isEmpty() && turn_password != null && !turn_password.trim().isEmpty()) {
                    iceServerList.add(new PeerConnection.IceServer(turn_url, turn_username, turn_password));
                }
            }
            // The constructor already received this same list; this line makes the assignment
            // explicit after entries were appended.
            rtcConfiguration.iceServers = iceServerList;

            rtcConfiguration.tcpCandidatePolicy = (WSSharePreferences.getInstance().getBoolParam("turn_tcp_support")) ? PeerConnection.TcpCandidatePolicy.ENABLED : PeerConnection.TcpCandidatePolicy.DISABLED;

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[checkIPV6_TCP_Status] Exception : " + ex);
        }
    }

    /**
     * Schedules turnServerCallback on the main looper once per pending period, only when
     * turn_tcp_support is on. The delay is timeout_to_fetch_turn in seconds, so 5 gives 5000 ms. A
     * second call while a timer is pending returns without rescheduling.
     */
    private void startTurnTimer() {
        try {
            if (!WSSharePreferences.getInstance().getBoolParam("turn_tcp_support")) {
                WSLog.writeErrLog(TAG, "[startTurnTimer] turn server related changes not enabled in this app. ");
                return;
            }

            if (turn_handler != null) {
                WSLog.writeErrLog(TAG, "[startTurnTimer] turn handler is already declared ");
                return;
            }

            turn_handler = new Handler(Looper.getMainLooper());
            long timeout = WSSharePreferences.getInstance().getIntParam("timeout_to_fetch_turn") * 1000L;
            turn_task = this::turnServerCallback;
            turn_handler.postDelayed(turn_task, timeout);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in createPeerConnection :: " + ex);
        }
    }

    /**
     * Hands the listener a snapshot of every local candidate gathered so far, then clears the
     * timer state. That tells onIceGatheringChange the batch has already gone out.
     */
    private void turnServerCallback() {
        try {
            WSLog.writeInfoLog(TAG, "turnServerCallback ::: ");
            if (peerConnectionEventListenerObj != null) {
                peerConnectionEventListenerObj.candidateEventList(this, copyCandidateList());
            }
            stopTurnTimer();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exceptiom in turnServerCallback :: " + ex);
        }
    }

    /**
     * Returns early only when both handler and task are null; otherwise it cancels the pending
     * post and clears both fields so a later startTurnTimer can schedule again.
     */
    private void stopTurnTimer() {
        try {
            if (turn_task == null && turn_handler == null) {
                return;
            }
            turn_handler.removeCallbacks(turn_task);
            turn_handler = null;
            turn_task = null;
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exceptiom in stopTurnTimer :: " + ex);
        }
    }

    /**
     * Only clears the flag; it takes effect for the next createOffer or createAnswer through
     * defaultSdpConstraints.
     */
    public void disableAudio(){
        try{
            bAudioStatus = false;

        }
        catch (Exception ex){
            WSLog.writeErrLog(TAG , "Exceptiom in addICEServer :: " + ex);
        }
    }
    /**
     * Caller path. It creates the connection, attaches local tracks, then requests an offer; the
     * SDP observer sets the result locally and reports it. bVideo must be set first, because
     * addStream and the constraints read bVideoStatus. A null factory aborts before any state
     * changes.
     */
    public void makeOffer(MediaStream localStream , String strUidCaller ,  PeerConnectionFactory factory ,boolean bVideo){
        try {
            if(factory == null){
                WSLog.writeErrLog(TAG , "[makeOffer] Unable to create Peerconnection as we don't have factory");
                return;
            }

            bVideoStatus = bVideo;
            this.strUid = strUidCaller;
            if(localStream != null)
                WSLog.writeInfoLog(TAG ,  "[makeOffer] Connection Audio Track Size " + localStream.audioTracks.size());
            else
                WSLog.writeInfoLog(TAG ,  "[makeOffer] No Stream");
            createPeerConnection(factory);
            if(localStream != null)
                addStream(localStream);

            // Runs even without a local stream, so a receive-only offer is still produced
            // according to the constraints.
            rtcPeerConnection.createOffer(sdpObserver, defaultSdpConstraints());
        }
        catch (Exception ex){
            WSLog.writeErrLog(TAG ,  "Exception in makeOffer :: " + ex);
        }
    }
    /**
     * Adds queued remote candidates only after a remote description exists, because the connection
     * needs one before it can place candidates. The queue is then set back to null, so later
     * candidates start a fresh queue.
     */
    private void drainCandidates() {
        if(rtcPeerConnection == null || rtcPeerConnection.getRemoteDescription() == null )
            return;

        if (queuedRemoteCandidates == null) {
            WSLog.writeInfoLog(TAG, "no drainCandidates " + queuedRemoteCandidates);
            return;
        }

        for (IceCandidate candidate : queuedRemoteCandidates) {
            rtcPeerConnection.addIceCandidate(candidate);
        }
        queuedRemoteCandidates = null;

    }
    /**
     * Reports true only when a remote description object exists and carries SDP text.
     */
    public boolean isRemoteDescriptionAvailable(){
        if(rtcPeerConnection == null){
            return false;
        }
        return (rtcPeerConnection.getRemoteDescription() == null || rtcPeerConnection.getRemoteDescription().description == null) ?  false  :  true;
    }

    /**
     * Applies the remote answer to an offer this side made. A second answer is ignored once a
     * remote description exists, so duplicate signalling messages cannot reapply it.
     */
    public void onRecvAnswer(final String sdp){
        try {
            if (rtcPeerConnection == null) {
                return;
            }

            if (isRemoteDescriptionAvailable()) {
                WSLog.writeErrLog(TAG, "Trying to SDP Again no use struid " + this.strUid);
                return;
            }
            // Some times we get \\r\\n tag in SDP String.
            SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.ANSWER, sdp.replaceAll("\\\\r\\\\n", "\r\n"));
            rtcPeerConnection.setRemoteDescription(sdpObserver, sessionDescription);
        }
        catch (Exception ex){
            WSLog.writeErrLog(TAG ,  "Exceptio in onRecvAnswer :: " + ex);
        }
    }

    /**
     * Callee path. It creates the connection, adds local tracks, cleans the remote SDP, applies it
     * as the remote offer and requests an answer. The bHolding argument is not read here.
     */
    public void onRecvOffer(MediaStream localStream , String strUid_Recv , PeerConnectionFactory factory , boolean bVideo , String sdp ,boolean bHolding){
        try {
            if (factory == null) {
                WSLog.writeErrLog(TAG, "[onRecvOffer] PeerConnectionFactory is null");
                return;
            }

            bVideoStatus = bVideo;
            this.strUid = strUid_Recv;
            createPeerConnection(factory);

            if(localStream != null)
                addStream(localStream);

            // Turns literal backslash-r backslash-n pairs into real CRLF line breaks before
            // ensureSdpHasMid splits the text into lines.
            sdp = sdp.replaceAll("\\\\r\\\\n", "\r\n");
            sdp = ensureSdpHasMid(sdp);
            WSLog.writeInfoLog(TAG, "[onRecvOffer] Remote SDP:\n" + sdp);
            SessionDescription sessionDescription = null;
            sessionDescription = new SessionDescription(SessionDescription.Type.OFFER, sdp);
            // Must be set before setRemoteDescription, because the resulting onSetSuccess uses it
            // to choose the answerer branch.
            bOfferRecvStatus = true;
            rtcPeerConnection.setRemoteDescription(sdpObserver, sessionDescription);
            // Issued right after setRemoteDescription without waiting for its onSetSuccess; the
            // created answer comes back through SDPObserver.onCreateSuccess.
            rtcPeerConnection.createAnswer(sdpObserver, defaultSdpConstraints());
        }
        catch (Exception ex){
            WSLog.writeErrLog(TAG ,  "[onRecvOffer] Exception: " + ex);
        }
    }
    /**
     * Queues every remote candidate and then tries to drain, so a candidate arriving after the
     * remote description is applied at once. A candidate arriving earlier waits for the drain in
     * onSetSuccess.
     */
    public void onRecvCandidate(final String candidateSting , String sdpMid , int sdpMLineIndex){
        try {

        if(rtcPeerConnection == null){
            WSLog.writeErrLog(TAG , "[onRecvCandidate] No Peer Connection");
            return;
        }

        // Turns a media kind label into the negotiated mid when a matching transceiver has one, so
        // "video" could become "1"; any other value passes through unchanged.
        sdpMid = mapCandidateMid(sdpMid);
        WSLog.writeInfoLog(TAG , "[ onRecvCandidate ]  Candidate : " + candidateSting + "  LineId : " + strUid);
        IceCandidate iceCandidate = new IceCandidate(sdpMid, sdpMLineIndex, candidateSting);
        if (queuedRemoteCandidates == null) {
            queuedRemoteCandidates = new LinkedList<IceCandidate>();
        }
        queuedRemoteCandidates.add(iceCandidate);
        drainCandidates();

        }
        catch (Exception ex){
            WSLog.writeErrLog(TAG ,  "[onRecvCandidate] Exception " + ex);
        }

    }
    /**
     * Only works after onAddStream has stored a remote video track. Calling it again retargets the
     * one shared sink instead of adding another.
     */
    public void addToRendering(SurfaceViewRenderer surfaceViewRenderer){
        try {
            if (remoteVideoTrack == null) {
                WSLog.writeErrLog(TAG, "No Video Track currently Present so unable to add to Render");
                return;
            }

            if (remoteRenderObj == null) {
                remoteRenderObj = new ProxyVideoSink();
            }
            remoteRenderObj.setTarget(surfaceViewRenderer);
            remoteVideoTrack.addSink(remoteRenderObj);
        }
        catch (Exception ex){
            WSLog.writeErrLog(TAG ,  "Exception in addRendering " + ex);
        }
    }
    /**
     * Detaches the shared sink and drops it, so the next addToRendering builds a new one.
     */
    public void removeFromRendering(){
        try {
            if (remoteVideoTrack == null) {
                WSLog.writeErrLog(TAG, "No Video Track currently Present so unable to remove from Render");
                return;
            }
            remoteVideoTrack.removeSink(remoteRenderObj);
            remoteRenderObj = null;
        }
        catch (Exception ex){
            WSLog.writeErrLog(TAG ,  "Exception in addRendering " + ex);
        }
    }
    /**
     * Attaches at most the first audio track and, only when bVideoStatus is set, the first video
     * track, both under the same stream id. It does nothing before createPeerConnection has
     * produced a connection.
     */
    public void addStream(MediaStream localStream){
        try {
            if (rtcPeerConnection == null)
                return;

            if (localStream == null) {
                return;
            }
            if (!localStream.audioTracks.isEmpty()) {
                AudioTrack audioTrack = localStream.audioTracks.get(0);
                audioTrack.setEnabled(true);
                rtcPeerConnection.addTrack(audioTrack, Collections.singletonList("ARDAMS"));
            }

            if (bVideoStatus) {
                if (!localStream.videoTracks.isEmpty()) {
                    rtcPeerConnection.addTrack(localStream.videoTracks.get(0), Collections.singletonList("ARDAMS"));
                    localStream.videoTracks.get(0).setEnabled(true);
                }
            }
        }
        catch (Exception ex){
            WSLog.writeErrLog(TAG ,  "[addStream] Exception: " + ex);
        }
    }

    /**
     * Cancels the TURN timer on the calling thread. Close and dispose run on a background
     * AsyncTask, which then clears the field, so rtcPeerConnection may still be non-null for a
     * short time after this returns.
     */
    public void stop() {
        try {
            stopTurnTimer();
            if (rtcPeerConnection == null) {
                return;
            }
            WSLog.writeInfoLog(TAG , "[stop] ?????");
            AsyncTask.execute(()->{
                if (rtcPeerConnection != null) {
                    rtcPeerConnection.close();
                    rtcPeerConnection.dispose();

                }
                rtcPeerConnection = null;
            });
        }
        catch (Exception ex){
            WSLog.writeErrLog(TAG , "[stop] Exception " + ex);
        }

    }

    /**
     * Receives native connection events and turns them into listener callbacks; it reads and
     * writes the outer instance's fields.
     */
    private class PCObserver implements PeerConnection.Observer{
        String TAG = "WSPeerConnection_PCObserver_NodeProxy";
        public PCObserver(){
        }
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            try{
            WSLog.writeInfoLog(TAG , "[PCObserver:onSignalingChange] newState " + newState);
            }
            catch (Exception ex){
                WSLog.writeErrLog(TAG ,  "Exception in onSignalingChange :: " + ex);
            }
        }

        /**
         * FAILED and DISCONNECTED get their own callbacks, so onIceState is never called with
         * those two states.
         */
        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            try {
                WSLog.writeInfoLog(TAG, "[PCObserver:onIceConnectionChange] newState " + newState);
                if (newState == PeerConnection.IceConnectionState.FAILED) {
                    if (peerConnectionEventListenerObj != null)
                        peerConnectionEventListenerObj.onIceFailed(WSPeerConnection.this);
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    if (peerConnectionEventListenerObj != null) {
                        peerConnectionEventListenerObj.onIceDisconnected(WSPeerConnection.this);
                    }
                } else {
                    if (peerConnectionEventListenerObj != null) {
                        peerConnectionEventListenerObj.onIceState(WSPeerConnection.this, newState);
                    }
                }

            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in onIceConnectionChange :: " + ex);
            }
        }


        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            try{
            WSLog.writeInfoLog(TAG , "[PCObserver:onIceConnectionReceivingChange] receiving " + receiving);
            }
            catch (Exception ex){
                WSLog.writeErrLog(TAG ,  "Exception in onIceConnectionReceivingChange :: " + ex);
            }
        }

        /**
         * On COMPLETE, sends the candidate batch at once if the TURN timer is still pending. When
         * no timer is pending, because it already fired or turn_tcp_support is off so it never
         * started, it sends a fresh full snapshot instead, which may be a second batch for the
         * listener.
         */
        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            try {
                // Gathering can complete without a response from the turn server;
                // if the turn timer is still pending, send the gathered candidates now.

                WSLog.writeInfoLog(TAG, "[onIceGatheringChange] newState : " + newState);
                if (newState == PeerConnection.IceGatheringState.COMPLETE) {
                    if (turn_handler != null && turn_task != null) {
                        WSLog.writeInfoLog(TAG, "[onIceGatheringChange] Didn't got responsne from Turn Server :::: newState : " + newState);
                        turnServerCallback();
                        return;
                    } else {
                        WSLog.writeErrLog(TAG, "[onIceGatheringChange] May be delayed it seems we already sent the details peerConnectionEventListenerObj " + peerConnectionEventListenerObj);
                        if (peerConnectionEventListenerObj != null)
                            peerConnectionEventListenerObj.candidateEventList(WSPeerConnection.this, copyCandidateList());
                    }
                    stopTurnTimer();
                }
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in onIceGatheringChange :: " + ex);
            }
        }

        /**
         * Each local candidate goes to the listener at once and is then kept for the batch report.
         * With no listener set, the candidate is neither forwarded nor stored.
         */
        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            try {
                WSLog.writeInfoLog(TAG, "[PCObserver:onIceCandidate] Got Candidate " + iceCandidate.sdp);

                if (peerConnectionEventListenerObj == null) {
                    return;
                }

                peerConnectionEventListenerObj.candidateEvent(WSPeerConnection.this, iceCandidate.sdp, iceCandidate.sdpMid, iceCandidate.sdpMLineIndex);
                synchronized (candidateList) {
                    candidateList.add(iceCandidate);
                }
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in onIceCandidate :: " + ex);
            }

        }



        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
            try{
            WSLog.writeInfoLog(TAG , "[PCObserver:onIceCandidatesRemoved] iceCandidates size " + iceCandidates.length);
            for(IceCandidate candidate : iceCandidates){
                WSLog.writeInfoLog(TAG , "[PCObserver:onIceCandidatesRemoved] candidate.sdp " + candidate.sdp + " , candidate.sdpMid + " + candidate.sdpMid + " , candidate.sdpMLineIndex " + candidate.sdpMLineIndex);
            }
            }
            catch (Exception ex){
                WSLog.writeErrLog(TAG ,  "Exception in onIceCandidatesRemoved :: " + ex);
            }
        }

        /**
         * Remote media arrives only through this method; onAddTrack is empty. A stream with more
         * than one audio or more than one video track is skipped whole.
         */
        @Override
        public void onAddStream(MediaStream stream) {
            try{
            if(rtcPeerConnection == null){
                return;
            }
            if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1) {
                WSLog.writeInfoLog(TAG , "[addStream] Weird-looking stream --------------------------: " + stream);
                return;
            }
            WSLog.writeInfoLog(TAG , "[onAddStream] audio Tracks " + stream.audioTracks.size() + ", video tracks " + stream.videoTracks.size());
            if (stream.audioTracks.size() == 1) {
                AudioTrack audioTrack = stream.audioTracks.get(0);
                audioTrack.setEnabled(true);
                if (peerConnectionEventListenerObj != null)
                    peerConnectionEventListenerObj.audioTrackEvent(WSPeerConnection.this, audioTrack);
            }
            if (stream.videoTracks.size() == 1) {
                VideoTrack videoTrack = stream.videoTracks.get(0);
                videoTrack.setEnabled(true);
                // Stored so addToRendering can attach a sink later, even if the listener renders
                // the track through videoTrackEvent.
                remoteVideoTrack =  videoTrack;
                if (peerConnectionEventListenerObj != null)
                    peerConnectionEventListenerObj.videoTrackEvent(WSPeerConnection.this, videoTrack);
            }
            }
            catch (Exception ex){
                WSLog.writeErrLog(TAG , "Exceptioin in onAddStream :: " + ex);
            }
        }

        @Override
        public void onRemoveStream(MediaStream stream) {

        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {

        }


        @Override
        public void onRenegotiationNeeded() {
            try {
                WSLog.writeErrLog(TAG, "[onRenegotiationNeeded] Needed now");
            }
            catch (Exception ex){
                WSLog.writeErrLog(TAG ,  "Exception in onIceConnectionReceivingChange :: " + ex);
            }
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    };


    /**
     * Handles results of create and set calls on both paths. onCreateSuccess sets the local
     * description, and onSetSuccess then reports it or drains candidates depending on role and on
     * which descriptions exist.
     */
    private class SDPObserver implements SdpObserver{
        String TAG = SDPObserver.class.getCanonicalName();
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            WSLog.writeInfoLog(TAG , "[onCreateSuccess] SDP type: " + sessionDescription.type);
            try{
            if(bVideoStatus && iSimulcast == 1) {
                String mungedSdp = mungeSdpForSimulcasting(sessionDescription.description);
                sessionDescription = new SessionDescription(sessionDescription.type, mungedSdp);
            }

                rtcPeerConnection.setLocalDescription(this, sessionDescription);
                rtcPeerConnection.getLocalDescription();
            }
            catch (Exception ex){
                WSLog.writeErrLog(TAG , "[onCreateSuccess] Exception: " + ex);
            }
        }

        @Override
        public void onSetSuccess() {
            try {
                WSLog.writeInfoLog(TAG , " ----------------- onSetSuccess ------------------" +
                        "bOfferRecvStatus :: " + bOfferRecvStatus + " :: " +
                        "remote Description :: " + rtcPeerConnection.getRemoteDescription() +
                        " strUid --- " + strUid);
                if (!bOfferRecvStatus) {
                    if (rtcPeerConnection.getRemoteDescription() == null) {
                        if (peerConnectionEventListenerObj != null && !bofferSent) {
                            peerConnectionEventListenerObj.offerEvent(WSPeerConnection.this, rtcPeerConnection.getLocalDescription().description);
                            bofferSent = true;
                        }
                        return;
                    } else {
                        drainCandidates();
                    }
                } else {
                    if (rtcPeerConnection.getLocalDescription() != null) {
                        if (!bAnswerSent) {
                            peerConnectionEventListenerObj.answerEvent(WSPeerConnection.this, rtcPeerConnection.getLocalDescription().description);
                            bAnswerSent = true;
                        }
                        drainCandidates();
                    }
                }
            }
            catch (Exception ex){
                WSLog.writeErrLog(TAG ,  "[SDPObserver:onSetSuccess] Exception " + ex + " , this " + WSPeerConnection.this);
            }
        }

        @Override
        public void onCreateFailure(String error) {
            try {
                WSLog.writeErrLog(TAG, "[SDPObserver:onCreateFailure] this " + WSPeerConnection.this);
            }
            catch (Exception ex){
                WSLog.writeErrLog(TAG ,  "Exception in onIceConnectionReceivingChange :: " + ex);
            }
        }

        @Override
        public void onSetFailure(String error) {
            try{
            WSLog.writeErrLog(TAG , "[SDPObserver:onSetFailure] this " + WSPeerConnection.this + " , error " + error);
            }
            catch (Exception ex){
                WSLog.writeErrLog(TAG ,  "Exception in onIceConnectionReceivingChange :: " + ex);
            }
        }
    }

    /**
     * Turns a single-SSRC video section into three simulcast layers. It finds the primary and RTX
     * SSRCs, removes their old ssrc lines, then inserts lines for three layers plus SIM and FID
     * groups. Layer 0 keeps the original SSRC and layers 1 and 2 get random ones. When no video
     * SSRC is found, the input is returned unchanged.
     */
    public String mungeSdpForSimulcasting(String sdpDescription) {
        String modifiedSdp = sdpDescription;
        try {
            String[] separatedSdpArray = sdpDescription.split("\r\n");
            List<String> separatedSdpList = new ArrayList<>(Arrays.asList(separatedSdpArray));
            String cname = null, msid = null, mslabel=null, label=null;
            boolean bVideoRecord = false;
            // Index 0 is the layer found in the SDP and indexes 1 and 2 are filled with random
            // values later; -1 means not found yet.
            long[] videoSsrc = new long[]{-1, -1, -1};
            long[] videoRtxSsrc = new long[]{-1, -1, -1};
            boolean bFoundVideo = false;
            // Index of the first media line after the video section, where the new lines are
            // inserted; stays -1 when video is the last section.
            int addindex = -1;
            int i = 0;
            // First pass: take the video SSRCs from the FID group and stop at the media line after the video section.
            while (i < separatedSdpList.size()) {
                Matcher m = Pattern.compile("(?<=m=)\\w+").matcher(separatedSdpList.get(i));
                if (m.find()) {
                    if (m.group(0).trim().equalsIgnoreCase("video")) {
                        if (videoSsrc[0] < 0) {
                            bVideoRecord = true;
                            ++i;
                            continue;
                        }
                    } else if (videoSsrc[0] <= -1) {
                        ++i;
                        continue;
                    }
                    // Reached for an m= line once the primary SSRC is known, which marks the end
                    // of the video section.
                    addindex = i;
                    break;
                } else {
                    if (bVideoRecord) {
                        Matcher fidMatcher = Pattern.compile("(?<=a=ssrc-group:FID) (\\d+) (\\d+)").matcher(separatedSdpList.get(i));
                        if (fidMatcher.find()) {
                            videoSsrc[0] = Long.parseLong(fidMatcher.group(1).trim());
                            videoRtxSsrc[0] = Long.parseLong(fidMatcher.group(2).trim());
                            // The FID line is dropped here and rebuilt later for all three layers;
                            // --i balances the ++i below so the line that moved up is not skipped.
                            separatedSdpList.remove(i);
                            --i;
                        } else if (videoSsrc[0] != 0) {
                            Matcher msidMatcher;
                            Matcher cnameMatcher;
                            Matcher mslabelMatcher;
                            Matcher labelMatcher;
                            cnameMatcher = Pattern.compile("(?<=a=ssrc:" + videoSsrc[0] + " cname:)(.+)").matcher(separatedSdpList.get(i));
                            if (cnameMatcher.find()) {
                                cname = cnameMatcher.group(0);
                            }
                            msidMatcher = Pattern.compile("(?<=a=ssrc:" + videoSsrc[0] + " msid:)(.+)").matcher(separatedSdpList.get(i));
                            if (msidMatcher.find()) {
                                msid = msidMatcher.group(0);
                            }
                            mslabelMatcher = Pattern.compile("(?<=a=ssrc:" + videoSsrc[0] + " mslabel:)(.+)").matcher(separatedSdpList.get(i));
                            if (mslabelMatcher.find()) {
                                mslabel = mslabelMatcher.group(0);
                            }
                            labelMatcher = Pattern.compile("(?<=a=ssrc:" + videoSsrc[0] + " label:)(.+)").matcher(separatedSdpList.get(i));
                            if (labelMatcher.find()) {
                                label = labelMatcher.group(0);
                            }

                            // Old ssrc lines of both the primary and the RTX SSRC are removed
                            // after their attributes are read, because the insertion below
                            // rewrites them for every layer.
                            if (separatedSdpList.get(i).indexOf("a=ssrc:" + videoRtxSsrc[0]) == 0) {
                                separatedSdpList.remove(i);
                                --i;
                            } else if (separatedSdpList.get(i).indexOf("a=ssrc:" + videoSsrc[0]) == 0) {
                                separatedSdpList.remove(i);
                                --i;
                            } else if (separatedSdpList.get(i) == null || separatedSdpList.get(i).isEmpty()) {
                                separatedSdpList.remove(i);
                                --i;
                            }
                        } else if (separatedSdpList.get(i) == null || separatedSdpList.get(i).isEmpty()) {
                            separatedSdpList.remove(i);
                            --i;
                        }
                    }
                    ++i;
                }
            }

            // No FID group found: take the first a=ssrc line of the video section instead.
            if (videoSsrc[0] < 0) {
                for (int j = 0; j < separatedSdpList.size(); ++j) {
                    Matcher m = Pattern.compile("(?<=m=)\\w+").matcher(separatedSdpList.get(j));
                    if (m.find()) {
                        if (m.group(0).trim().equalsIgnoreCase("video")) {
                            if (videoSsrc[0] < 0) {
                                bFoundVideo = true;
                                continue;
                            }
                        } else if (videoSsrc[0] <= -1) {
                            continue;
                        }
                        addindex = j;
                        break;
                    }

                    if (bFoundVideo) {
                        if (videoSsrc[0] < 0) {

                            Matcher ssrcMatcher = Pattern.compile("(?<=a=ssrc:)\\d+").matcher(separatedSdpList.get(j));
                            if (ssrcMatcher.find()) {
                                videoSsrc[0] = Long.parseLong(ssrcMatcher.group(0).trim());
                                // Stepping back makes the next iteration read this same line
                                // through the attribute branch, which records its attribute and
                                // removes it.
                                --j;
                            } else if (separatedSdpList.get(j) == null || separatedSdpList.get(j).isEmpty()) {
                                separatedSdpList.remove(j);
                                --j;
                            }
                        } else {
                            Matcher msidMatcher;
                            Matcher cnameMatcher;
                            Matcher mslabelMatcher;
                            Matcher labelMatcher;
                            cnameMatcher = Pattern.compile("(?<=a=ssrc:" + videoSsrc[0] + " cname:)(.+)").matcher(separatedSdpList.get(j));
                            if (cnameMatcher.find()) {
                                cname = cnameMatcher.group(0).trim();
                            }
                            msidMatcher = Pattern.compile("(?<=a=ssrc:" + videoSsrc[0] + " msid:)(.+)").matcher(separatedSdpList.get(j));
                            if (msidMatcher.find()) {
                                msid = msidMatcher.group(0).trim();
                            }
                            mslabelMatcher = Pattern.compile("(?<=a=ssrc:" + videoSsrc[0] + " mslabel:)(.+)").matcher(separatedSdpList.get(j));
                            if (mslabelMatcher.find()) {
                                mslabel = mslabelMatcher.group(0).trim();
                            }
                            labelMatcher = Pattern.compile("(?<=a=ssrc:" + videoSsrc[0] + " label:)(.+)").matcher(separatedSdpList.get(j));
                            if (labelMatcher.find()) {
                                label = labelMatcher.group(0).trim();
                            }
                            if (separatedSdpList.get(j).indexOf("a=ssrc:" + videoRtxSsrc[0]) == 0) {
                                separatedSdpList.remove(j);
                                --j;
                            } else if (separatedSdpList.get(j).indexOf("a=ssrc:" + videoSsrc[0]) == 0) {
                                separatedSdpList.remove(j);
                                --j;
                            } else if (separatedSdpList.get(j) == null || separatedSdpList.get(j).isEmpty()) {
                                separatedSdpList.remove(j);
                                --j;
                            }
                        }
                    }
                }
            }

            if (videoSsrc[0] < 0) {
                WSLog.writeInfoLog(TAG, "[mungeSdpForSimulcasting] Couldn't find the video SSRC, simulcasting NOT enabled");
                return sdpDescription;
            }

            // With no later media section, the new lines go at the end of the SDP.
            int insertIndex = addindex < 0 ? separatedSdpList.size() : addindex;

            // nextInt(Integer.MAX_VALUE) yields values from 0 to 2147483646, so each new SSRC fits
            // in 31 bits.
            videoSsrc[1] = new Random().nextInt(Integer.MAX_VALUE);
            videoSsrc[2] = new Random().nextInt(Integer.MAX_VALUE);
            videoRtxSsrc[1] = new Random().nextInt(Integer.MAX_VALUE);
            videoRtxSsrc[2] = new Random().nextInt(Integer.MAX_VALUE);

            // Each layer gets the primary attribute lines, then the RTX ones when an RTX SSRC was
            // found, and only for attributes that were found. With an RTX SSRC and only cname and
            // msid found, that is 3 layers x 4 lines = 12 lines.
            for (int ssrcIndex = 0; ssrcIndex < 3; ssrcIndex++) {

                if (cname != null && !cname.isEmpty()) {
                    separatedSdpList.add(insertIndex, "a=ssrc:" + videoSsrc[ssrcIndex] + " cname:" + cname);
                    insertIndex++;
                }

                if (msid != null && !msid.isEmpty()) {
                    separatedSdpList.add(insertIndex, "a=ssrc:" + videoSsrc[ssrcIndex] + " msid:" + msid);
                    insertIndex++;
                }

                if (mslabel != null && !mslabel.isEmpty()) {
                    separatedSdpList.add(insertIndex, "a=ssrc:" + videoSsrc[ssrcIndex] + " mslabel:" + mslabel);
                    insertIndex++;
                }

                if (label != null && !label.isEmpty()) {
                    separatedSdpList.add(insertIndex, "a=ssrc:" + videoSsrc[ssrcIndex] + " label:" + label);
                    insertIndex++;
                }


                // RTX lines are written only when a FID group supplied an RTX SSRC; the fallback
                // pass never sets one.
                if (videoRtxSsrc[0] >= 0) {
                if (cname != null && !cname.isEmpty()) {
                    separatedSdpList.add(insertIndex, "a=ssrc:" + videoRtxSsrc[ssrcIndex] + " cname:" + cname);
                    insertIndex++;
                }

                if (msid != null && !msid.isEmpty()) {
                    separatedSdpList.add(insertIndex, "a=ssrc:" + videoRtxSsrc[ssrcIndex] + " msid:" + msid);
                    insertIndex++;
                }

                if (mslabel != null && !mslabel.isEmpty()) {
                    separatedSdpList.add(insertIndex, "a=ssrc:" + videoRtxSsrc[ssrcIndex] + " mslabel:" + mslabel);
                    insertIndex++;
                }

                if (label != null && !label.isEmpty()) {
                    separatedSdpList.add(insertIndex, "a=ssrc:" + videoRtxSsrc[ssrcIndex] + " label:" + label);
                    insertIndex++;
                }
                }

            }


            // Every group line is inserted at the same index, so they end up in reverse order of
            // the calls. The result is SIM first, then FID for layer 0, 1 and 2 when an RTX SSRC
            // was found, all after the ssrc lines.
            if (videoRtxSsrc[0] >= 0) {
            separatedSdpList.add(insertIndex, "a=ssrc-group:FID " + videoSsrc[2] + " " + videoRtxSsrc[2] + "");
            separatedSdpList.add(insertIndex, "a=ssrc-group:FID " + videoSsrc[1] + " " + videoRtxSsrc[1] + "");
            separatedSdpList.add(insertIndex, "a=ssrc-group:FID " + videoSsrc[0] + " " + videoRtxSsrc[0] + "");
            }
            // With primary 100 and random layers 200 and 300, this line reads "a=ssrc-group:SIM
            // 100 200 300".
            separatedSdpList.add(insertIndex, "a=ssrc-group:SIM " + videoSsrc[0] + " " + videoSsrc[1] + " " + videoSsrc[2] + "");

            modifiedSdp = "";

            // Every line, the last included, ends with CRLF.
            for (int modifiedSdpindex = 0; modifiedSdpindex < separatedSdpList.size(); ++modifiedSdpindex) {
                modifiedSdp = modifiedSdp + separatedSdpList.get(modifiedSdpindex) + "\r\n";
            }
            return modifiedSdp;
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[mungeSdpForSimulcasting] Exception " + ex);
        }
        return modifiedSdp;
    }

    /**
     * Requests legacy stats and returns {bytes sent, bytes received} as deltas since the counters
     * last grew. The array is filled from whatever the fields hold when getStats returns. If the
     * request is refused or throws, for example with no connection, both entries stay null.
     */
    public String[] getStats(){
        String[] statsArr = new String[2];
        try{
        if(!rtcPeerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] reports) {
                for (StatsReport report : reports) {
                    if(report.toString().contains("bytesReceived") && report.toString().contains("bytesSent")){
                        Matcher mrecv = Pattern.compile("bytesReceived: ([^]]*)").matcher(report.toString());
                        if(mrecv.find()){
                            String brecv = mrecv.group(1).trim();
                            // Only growth updates the delta. With totals of 5000 and then 8000,
                            // rbytes becomes 3000; a later report still at 8000 leaves rbytes at
                            // 3000.
                            if(Long.parseLong(brecv)>totalrbytes){
                                rbytes = Long.parseLong(brecv)-totalrbytes;
                                totalrbytes = Long.parseLong(brecv);
                            }
                        }
                        Matcher msend = Pattern.compile("bytesSent: ([^]]*)").matcher(report.toString());
                        if(msend.find()){
                            String bsend = msend.group(1).trim();
                            if(Long.parseLong(bsend)>totalsbytes){
                                sbytes = Long.parseLong(bsend)-totalsbytes;
                                totalsbytes = Long.parseLong(bsend);
                            }
                        }
                        WSLog.writeInfoLog(TAG , "onStatsDelivered : onComplete: " + rbytes + " : " + sbytes );
                    }
                }
            }
        }, null)){
            WSLog.writeInfoLog( TAG, "onStatsDelivered :getStats() returns false!");
        }
        else{

            statsArr[0]=String.valueOf(sbytes);
            statsArr[1]=String.valueOf(rbytes);
        }
    }
    catch (Exception ex){
        WSLog.writeErrLog(TAG , "[getStats] Exception " + ex);
    }
        return statsArr;
    }

    /**
     * Looks up the transceiver whose media type matches the given kind and returns its mid.
     * Transceivers without a mid are skipped, and with no connection or no match the input is
     * returned.
     */
    private String mapCandidateMid(String kind) {
        try {
	        if (rtcPeerConnection == null) {
	            return kind;
	        }
	    
	        java.util.List<RtpTransceiver> transceivers = rtcPeerConnection.getTransceivers();
	        for (RtpTransceiver transceiver : transceivers) {
	            String mid = transceiver.getMid();
	            if (mid == null) {
	                continue;
	            }
	    
	            if ("audio".equalsIgnoreCase(kind) && transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) {
	                return mid;
	            }
	            if ("video".equalsIgnoreCase(kind) && transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO) {
	                return mid;
	            }
	        }
        }
        catch (Exception ex){
            WSLog.writeErrLog(TAG , "[mapCandidateMid] Exception " + ex);
        }
        return kind;
    }

    /**
     * Gives every media section an a=mid line numbered by its position, starting at 0, if it lacks
     * one. The line goes right after a=rtcp-mux, or else just before the next m= line, so the last
     * section can gain one only through its a=rtcp-mux line. Output lines are all CRLF-terminated.
     */
    private String ensureSdpHasMid(String sdp) {
        if (sdp == null) {
            return null;
        }

        try {
        // Accepts both LF and CRLF line endings, so the rebuilt SDP is CRLF-only.
        String[] lines = sdp.split("\\r?\\n");
	    StringBuilder builder = new StringBuilder();
	    int mediaIndex = -1;
	    boolean inMediaSection = false;
	    boolean hasMidInSection = false;
	
	    for (int i = 0; i < lines.length; i++) {
	        String line = lines[i];
	        builder.append(line).append("\r\n");
	
	        if (line.startsWith("m=")) {
	            mediaIndex++;
	            inMediaSection = true;
	            hasMidInSection = false;
	        } else if (inMediaSection && line.startsWith("a=mid:")) {
	            hasMidInSection = true;
	        } else if (inMediaSection && line.startsWith("a=rtcp-mux") && !hasMidInSection) {
	            // Appended after the rtcp-mux line that was just written; for the second media
	            // section this gives "a=mid:1".
	            builder.append("a=mid:").append(mediaIndex).append("\r\n");
	            hasMidInSection = true;
	        }
	
	        // Looks one line ahead so the fallback a=mid is written at the end of the current
	        // section, before the next m= line starts.
	        if (inMediaSection && i + 1 < lines.length && lines[i + 1].startsWith("m=")) {
	            if (!hasMidInSection) {
	                builder.append("a=mid:").append(mediaIndex).append("\r\n");
	                hasMidInSection = true;
	            }
	            inMediaSection = true;
	        }
	    }
	
	    return builder.toString();
        }
        catch (Exception ex){
            WSLog.writeErrLog(TAG , "[ensureSdpHasMid] Exception " + ex);
        }
        return sdp;

    }
}
