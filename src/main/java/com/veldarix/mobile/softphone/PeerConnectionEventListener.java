/*
 * Receives WebRTC peer-connection events and stores their results on the SoftPhone whose uid
 * matches the connection's uid in SoftPhoneHandler's active-call map. Offer and answer SDP and the
 * audio track are simply saved. ICE candidates are joined into SDP attribute lines, and the first
 * time offer candidates are set they trigger the call or its reconnection. ICE failure and a
 * closed ICE state both lead to doSoftPhoneReconnection, and each ICE state change is forwarded to
 * the handler. An unknown uid is logged and ignored, and each handler with a body catches and logs
 * its own exceptions.
 */
package com.veldarix.mobile.softphone;

import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.webrtc.WSPeerConnection;

import java.util.List;

import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.VideoTrack;

public class PeerConnectionEventListener  implements WSPeerConnection.WSPeerConnectionEvent {

    String TAG = PeerConnectionEventListener.class.getCanonicalName()+"SoftPhone";

    @Override
    public void offerEvent(WSPeerConnection peerConnection, String offerSdp) {

        try
        {
            // Looked up by uid, so the SoftPhone must already be in the active-call map when the
            // offer arrives, or the SDP is dropped.
            SoftPhone softPhone = SoftPhoneHandler.getInstance().getActiveCallsList().get(peerConnection.getUid());
            if(softPhone == null)
            {
                WSLog.writeErrLog(TAG,"[offerEvent] Some thing happend with uid "+ peerConnection.getUid());
                return;
            }
            softPhone.setOfferSdp(offerSdp);

        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"[offerEvent] Exception " + e);
        }
    }

    @Override
    public void answerEvent(WSPeerConnection peerConnection, String answerSdp) {

        try
        {
            SoftPhone softPhone = SoftPhoneHandler.getInstance().getActiveCallsList().get(peerConnection.getUid());
            if(softPhone == null)
            {
                WSLog.writeErrLog(TAG,"[answerEvent] Some thing happend with uid "+ peerConnection.getUid());
                return;
            }
            softPhone.setAnswerSdp(answerSdp);

        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"[answerEvent] Exception " + e);
        }
    }

    @Override
    public void candidateEvent(WSPeerConnection peerConnection, String sdp, String sdpMid, int sdpMLineIndex) {
    }

    @Override
    public void candidateEventList(WSPeerConnection peerConnection, List<IceCandidate> list) {

        try
        {
            StringBuilder candidates = new StringBuilder();
            SoftPhone softPhone = SoftPhoneHandler.getInstance().getActiveCallsList().get(peerConnection.getUid());
            if(softPhone == null)
            {
                WSLog.writeErrLog(TAG,"[candidateEventList] Some thing happend with uid "+ peerConnection.getUid());
                return;
            }

            // A closed connection gets a reconnection instead of candidate handling, and the hold
            // check at the end is skipped.
            if(softPhone.getIceConnectionState() == PeerConnection.IceConnectionState.CLOSED)
            {
                WSLog.writeErrLog(TAG,"[candidateEventList] IceConnectionState Closed "+ peerConnection.getUid());
                SoftPhoneHandler.getInstance().doSoftPhoneReconnection(peerConnection.getUid());
                return;
            }
            // Each candidate becomes one attribute line, so two candidates give "a=<first>" CRLF
            // "a=<second>" CRLF; an empty list still yields a non-null empty string.
            for (IceCandidate candidate : list) {
                candidates.append("a=").append(candidate.sdp).append("\r\n");
            }
            WSLog.writeErrLog(TAG,"on Canddate Event List--  isReconnection :: "+ softPhone.isReconnection());

            // On reconnection, incoming and push calls store answer candidates and may also set
            // offer candidates; doCallOnReconnection runs only while offer candidates are still
            // null, so later lists do not repeat it.
            if(softPhone.isReconnection())
            {
                if(softPhone.isIncomingCall() || softPhone.isPushCall())
                    softPhone.setAnswerCandidates(candidates.toString());

                if(softPhone.getOfferCandidates() == null)
                {
                    WSLog.writeErrLog(TAG,"on Canddate Event List doCallOnReconnection");
                    softPhone.setOfferCandidates(candidates.toString());
                    SoftPhoneHandler.getInstance().doCallOnReconnection(peerConnection.getUid());
                }
            }
            else
            {
                // Outside reconnection, only a non-push incoming call stores answer candidates;
                // outgoing and push calls take the offer branch, where doCall fires once, when
                // offer candidates are first set.
                if(softPhone.isIncomingCall() && !softPhone.isPushCall())
                    softPhone.setAnswerCandidates(candidates.toString());
                else
                {
                    if(softPhone.getOfferCandidates() == null)
                    {
                        softPhone.setOfferCandidates(candidates.toString());
                    SoftPhoneHandler.getInstance().doCall(peerConnection.getUid());
                    }
                }

            }
            // holdCall is requested again after each processed candidate list while isOnHold() is
            // true.
            if(softPhone.isOnHold())
                SoftPhoneHandler.getInstance().holdCall(softPhone.getUid());
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"[candidateEventList] Exception " + e);
        }
    }

    @Override
    public void audioTrackEvent(WSPeerConnection peerConnection, AudioTrack audioTrack) {
        try
        {
            SoftPhone softPhone = SoftPhoneHandler.getInstance().getActiveCallsList().get(peerConnection.getUid());
            if(softPhone == null)
            {
                WSLog.writeErrLog(TAG,"[audioTrackEvent] Some thing happend with uid "+ peerConnection.getUid());
                return;
            }
            // Stored on the SoftPhone only; nothing here attaches the track to playback.
            softPhone.setAudioTrack(audioTrack);
        }catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"Exception in audioTrackEvent :: " + e);
        }
    }


    @Override
    public void videoTrackEvent(WSPeerConnection peerConnection, VideoTrack videoTrack) {
    }

    @Override
    public void onIceFailed(WSPeerConnection peerConnection) {
        try
        {
            WSLog.writeInfoLog(TAG,"[onIceFailed] Current Network "+ WSUtil.getCurrentNetWork() );
            // ICE failure goes straight to reconnection; the current network is only logged.
            SoftPhoneHandler.getInstance().doSoftPhoneReconnection(peerConnection.getUid());
        }catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"Exception in onIceFailed :: " + e);
        }
    }

    @Override
    public void onIceDisconnected(WSPeerConnection peerConnection) {

    }

    @Override
    public void onIceState(WSPeerConnection peerConnection, PeerConnection.IceConnectionState iceConnectionState) {
        try
        {
        // Every state, CLOSED included, is forwarded by uid, and interpreting it is left to the
        // handler.
        SoftPhoneHandler.getInstance().onIceStateUpdate(peerConnection.getUid(),iceConnectionState);
    }catch (Exception e)
    {
        WSLog.writeErrLog(TAG,"Exception in onIceFailed :: " + e);
    }
    }
}
