/*
 * Owns one shared WSStream, created lazily with its peer connection factory, and releases it only
 * when the softphone, ConnectMe and node proxy handlers all report no active calls, rooms or
 * clients. It also pauses call audio during a native call. onNativeCall disables the local
 * microphone track and the node proxy remote audio track, and records whether the user had already
 * muted. onNativeCallHangup undoes only what onNativeCall changed. The two calls are meant to
 * alternate: a repeated call of either kind is logged and ignored through the isOnNativeCall flag.
 */
package com.veldarix.mobile.webrtc;

import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.util.WSLog;

import org.webrtc.AudioTrack;

public class WSMediaStreamHandler {

    String TAG = WSMediaStreamHandler.class.getCanonicalName();


    /**
     * Created only by getStream and dropped only by removeStream; the native call methods reach
     * the local audio track through it.
     */
    private WSStream stream = null;
    private static WSMediaStreamHandler instance;

    /**
     * Supplied from outside through the setter, disabled and re-enabled around a native call, and
     * cleared together with the stream in removeStream.
     */
    private AudioTrack nodeProxyRemoteAudioTrack = null;
    /**
     * True only when the local audio track was already disabled as the native call began, so that
     * hangup leaves the user's own mute in place; hangup resets it at its end.
     */
    private  boolean isSelfMuted = false;
    /**
     * Pairs onNativeCall with onNativeCallHangup so that a duplicate event cannot overwrite
     * isSelfMuted or re-enable tracks twice.
     */
    private boolean isOnNativeCall = false;

    public AudioTrack getNodeProxyRemoteAudioTrack() {
        return nodeProxyRemoteAudioTrack;
    }

    public void setNodeProxyRemoteAudioTrack(AudioTrack nodeProxyRemoteAudioTrack) {
        this.nodeProxyRemoteAudioTrack = nodeProxyRemoteAudioTrack;
    }

    /**
     * Created on first use; every caller then shares this instance and the stream it holds.
     */
    public static WSMediaStreamHandler getInstance(){
        if(instance == null)
            instance = new WSMediaStreamHandler();
        return instance;
    }



    public WSStream getStream() {
        try{
            // If initPeerConnectionFactory finds no context, it returns without a factory, but the
            // stream is still kept, so later getStream calls return it without retrying the
            // factory.
            if(stream == null) {
                stream = new WSStream();
                stream.initPeerConnectionFactory();
                WSLog.writeErrLog(TAG,"Creating new Stream");
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in getStream :: "+e);
        }
        return stream;
    }

    /**
     * Only forces the lazy creation in getStream; the returned stream is discarded.
     */
    public void initStream(){
        try{
            getStream();
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in initStream :: "+e);
        }
    }

    public void removeStream(){
        try{
            // Each check below returns early, so the stream survives while any softphone call,
            // ConnectMe room or node proxy client remains; only the reference is dropped here, and
            // WSStream.dispose is not called.
            if(stream == null)return;
            if(SoftPhoneHandler.getInstance().getActiveCallsList().size() > 0){
                WSLog.writeErrLog(TAG, "[removeStream] Still Other SoftPhone Calls Exist ");
                return;
            }
            if(ConnectMeHandler.getInstance().getRoomList().size() > 0){
                WSLog.writeErrLog(TAG, "[removeStream] Still Other Connect Calls Exist ");
                return;
            }
            if(NodeProxyHandler.getInstance().getNodeClientHashMapSize() > 0){
                WSLog.writeErrLog(TAG, "[removeStream] Still Other Connect Or Live Stream Calls Exist ");
                return;
            }
            stream = null;
            nodeProxyRemoteAudioTrack = null;
            WSLog.writeErrLog(TAG,"Removing Stream here");
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in removeStream :: "+e);
        }
    }

    public void onNativeCall() {
        try{
            // A second native call before hangup is ignored, so the isSelfMuted value recorded by
            // the first is kept.
            if(isOnNativeCall){
                WSLog.writeErrLog(TAG,"Native Call Already There how come we get One More Native Call");
                return;
            }
            // The flag is set before the stream check, so a later hangup is still accepted when no
            // stream existed; in that case the remote track is not disabled here, because of the
            // early return.
            isOnNativeCall = true;
            WSLog.writeErrLog(TAG,"[onNativeCall] stream " + stream);
            if(stream == null)return;

            WSLog.writeErrLog(TAG,"[onNativeCall] audio Track " + stream.getAudioTrack());
            if(stream.getAudioTrack() != null){
                WSLog.writeErrLog(TAG,"[onNativeCall] audio track status " + stream.getAudioTrack().enabled());
                // Example: if the user had muted, enabled() is false, isSelfMuted becomes true and
                // the track stays off; otherwise the track is switched off here and turned back on
                // at hangup.
                if(stream.getAudioTrack().enabled()){
                    stream.getAudioTrack().setEnabled(false);
                }else {
                    isSelfMuted = true;
                }
            }

            WSLog.writeErrLog(TAG,"[onNativeCall] nodeProxyRemoteAudioTrack " + nodeProxyRemoteAudioTrack);
            if(nodeProxyRemoteAudioTrack != null){
                nodeProxyRemoteAudioTrack.setEnabled(false);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in onNativeCall :: "+e);
        }
    }

    public void onNativeCallHangup() {
        try{
            if(!isOnNativeCall){
                WSLog.writeErrLog(TAG,"Native Call Not Threre so how come we get One More Native Call Hangup");
                return;
            }
            isOnNativeCall = false;
            WSLog.writeErrLog(TAG,"[onNativeCallHangup] stream " + stream);
            if(stream != null){
                WSLog.writeErrLog(TAG,"[onNativeCall] audio track status " + stream.getAudioTrack() + " isSelfMuted " + isSelfMuted );
                if(stream.getAudioTrack()!= null && !isSelfMuted){
                    stream.getAudioTrack().setEnabled(true);
                }
            }

            WSLog.writeErrLog(TAG,"[onNativeCallHangup] nodeProxyRemoteAudioTrack " + nodeProxyRemoteAudioTrack);
            // The remote track is re-enabled whenever it is set, even when the stream is null,
            // since no mute state is recorded for it.
            if(nodeProxyRemoteAudioTrack != null){
                nodeProxyRemoteAudioTrack.setEnabled(true);
            }
            isSelfMuted = false;//for next native call set it false
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in onNativeCallHangup :: "+e);
        }
    }

    public void onSoftPhoneCall() {

    }

    public void onHangupSoftPhoneCall() {
    }
}
