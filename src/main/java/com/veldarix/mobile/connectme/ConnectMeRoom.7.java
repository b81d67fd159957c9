package com.veldarix.mobile.connectme;

import android.content.Intent;
import com.veldarix.mobile.conf.ApplicationConstants;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.nodeproxy.ConnectMeAudio;
import com.veldarix.mobile.nodeproxy.ConnectMeDeskshare;
import com.veldarix.mobile.nodeproxy.ConnectMeIM;
import com.veldarix.mobile.nodeproxy.ConnectMeVideo;
import com.veldarix.mobile.nodeproxy.ConnectStartSession;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectMeRoom {

    static String TAG = ConnectMeRoom.class.getName();

    private int allowMediaType = 0;
    
    ConnectMeVideo connectMeVideoPublishObj = null;
    ConnectMeAudio connectMeAudioPublishObj = null;
    ConnectMeIM connectMeIMPublishObj = null;
    public ConnectStartSession connectStartSession = null;
    
    public ConnectMeDeskshare screenShareConnectMeVideoObj = null;
    Intent screenShareIntent = null;
    
    /**
     * Moderator details supply the site name sent when starting as moderator.
     */
    JSONObject cmModeratorDetsilsObj = null;

    private final HashMap<String, ConnectMeUser> userList = new HashMap<String, ConnectMeUser>();

    /**
     * Derived role list, meaningful only for non-moderators.
     */
    private ArrayList<ApplicationConstants> viewOnlyTypes = new ArrayList<ApplicationConstants>(); 
    
    private void onRemoteUserAudioMuted(JSONObject message) {
        String sRSessId = "";
        try {
            JSONObject data = new JSONObject(message.getString("data"));
            sRSessId = data.getString("rsessionid");
            boolean bActive = data.getBoolean("active");
            boolean bIsSelf = data.has("is_self") && data.getInt("is_self") == 1;
            boolean bIsMod = data.has("is_moderator") && data.getInt("is_moderator") == 1;

            String muteName = "";
            if (connectMeAudioPublishObj != null && connectMeAudioPublishObj.getSessionId().equalsIgnoreCase(sRSessId)) {
                muteName = "self";

                if (bActive) {
                    if(getWSStream() != null && getWSStream().getAudioTrack() != null) {
                	getWSStream().getAudioTrack().setEnabled(false);
                    }
                    setSelfAudioMutedByModerator(bIsMod);
                    // The local mute flag is set only for a self-initiated mute. A moderator mute
                    // is kept in the separate flag above.
                    setMuteStatus(bIsSelf);
                } else {
                    setMuteStatus(false);
                    setSelfAudioMutedByModerator(false);
                    if (getWSStream() != null && getWSStream().getAudioTrack() != null)
                        getWSStream().getAudioTrack().setEnabled(true);
                }
            } else if (connectMeAudioPublishObj != null && connectMeAudioPublishObj.audioUsers.containsKey(sRSessId)) {
                // audioUsers maps remote session id to connect id, which is the key into userList.
                String sConnectId = connectMeAudioPublishObj.audioUsers.get(sRSessId);
                ConnectMeUser connectMeUser = userList.get(sConnectId);
                if (connectMeUser != null) {
                    connectMeUser.setMuteInProgress(false);
                    connectMeUser.setMuteStatus(bActive);
                    muteName = connectMeUser.getUser();
                    // The user counts as muted by the moderator only while the mute is active and
                    // the moderator issued it.
                    connectMeUser.setMuteByModerator(bActive && bIsMod);
                }
            }

            // Sent even when no session matched, in which case muteName is empty.
            WSNotification.getInstance().sendNotification("ws_notification_cm_remote_audio_video_mute_update", muteName);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRemoteUserAudioMuted] Exception : " + e);
        }
    }

    private void onModeratorMutedAllVideos(JSONObject message){
        
        try{
            
            // A missing "active" reads as false and is treated as unmute-all. Here the flag is
            // read from the message itself, not from a "data" string.
            boolean bActive = message.has("active") && message.getInt("active") == 1;
            setModeratorVideoMuteAll(bActive);
            if(!isModerator()) {
                setSelfVideoMutedByModerator(bActive);
                if(bActive) {
                    if(getWSStream() != null && getWSStream().getVideoTrack() != null)
                	getWSStream().getVideoTrack().setEnabled(false);
                } else if(!isVideoBlockedBySelf()) {
                    if(getWSStream() != null && getWSStream().getVideoTrack() != null)
                	getWSStream().getVideoTrack().setEnabled(true);
                }
            }
            for (ConnectMeUser user : getUserList().values()) {
                // The moderator's own entry keeps its video state. Every other user's
                // mute-in-progress flag is cleared.
                if (!getModerator().equalsIgnoreCase(user.getUser())) {
                    user.setVideoMuteInProgress(false);
                    user.setVideoBlockedStatus(bActive);
                }
            }
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "[onModeratorMutedAllVideos] Exception   " + e);
        }
    }
    
    private void onModeratorRemovedAllVideos(JSONObject message){
        
        try{
            boolean bActive = message.has("active") && message.getInt("active") == 1;
            setModeratorRemoveAllVideoStatus(bActive);
            if(!isModerator()) {              

                if(bActive){
                    if(getWSStream() != null && getWSStream().getVideoTrack() != null)
                        getWSStream().getVideoTrack().setEnabled(false);
                    // Viewers switch the talking view to the moderator while all videos are
                    // removed.
                    setTalkingUser(getModerator());
                } else if(!isVideoBlockedBySelf() && !isSelfVideoMutedByModerator()) {
                    if(getWSStream() != null && getWSStream().getVideoTrack() != null)
                	getWSStream().getVideoTrack().setEnabled(true); 
                }
            }else{
                setTalkingUser("self");
            }
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "[onModeratorRemovedAllVideos] Exception   " + e);
        }
    }
    
    private void onHideVideoUpdate(JSONObject message){
        try{
            boolean bHide = message.has("active") ? message.getInt("active") == 1 : false;

            // Unlike the mute handlers, rsessionid is read from the top level of the message. A
            // missing "active" means shown.
            if (connectMeVideoPublishObj != null && connectMeVideoPublishObj.getSessionId().equalsIgnoreCase(message.getString("rsessionid"))) {
                setHideSelfVideoStatus(bHide);
            }else {
                for (ConnectMeUser user : getUserList().values()) {

                    if (user.getConnectMeVideo() != null && user.getConnectMeVideo().getRemoteSessionId().equalsIgnoreCase(message.getString("rsessionid"))) {
                        user.setVideoHide(bHide);
                    }
                }
            }
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[onHideVideoUpdate] Exception   " + e);
        }
    }
    
    public void onRemoteUserVideoMuted(JSONObject message){
        try {
            JSONObject data = new JSONObject(message.getString("data"));
            
            boolean bActive = data.has("active") ? data.getInt("active") == 1 : false;
            int isSelf = data.has("is_self") && data.getInt("is_self") == 1 ? 1 : 0;
            String muteName = "";
            if (connectMeVideoPublishObj != null && connectMeVideoPublishObj.getSessionId().equalsIgnoreCase(data.getString("rsessionid"))) {
                muteName = "self";
                if (isSelf == 1) {
                    setVideoBlockedStatus(bActive);
                }else{
                    setSelfVideoMutedByModerator(bActive);
                }

                if (bActive) {
                    if(getWSStream() != null && getWSStream().getVideoTrack() != null)
                	getWSStream().getVideoTrack().setEnabled(false);
                } else if ((isSelf == 1 && !isSelfVideoMutedByModerator()) || (isSelf == 0 && !isVideoBlockedBySelf())) {
                    if(getWSStream() != null && getWSStream().getVideoTrack() != null)
                	getWSStream().getVideoTrack().setEnabled(true);
                }

            } else if (connectMeAudioPublishObj != null && connectMeAudioPublishObj.getSessionId().equalsIgnoreCase(data.getString("rsessionid"))) {
                muteName = "self";
                if (isSelf == 1) {
                    setVideoBlockedStatus(bActive);
                }else{
                    setSelfVideoMutedByModerator(bActive);
                }

                if (bActive) {
                    if(getWSStream() != null && getWSStream().getVideoTrack() != null)
                	getWSStream().getVideoTrack().setEnabled(false);
                } else if ((isSelf == 1 && !isSelfVideoMutedByModerator()) || (isSelf == 0 && !isVideoBlockedBySelf())) {
                    if(getWSStream() != null && getWSStream().getVideoTrack() != null)
                	getWSStream().getVideoTrack().setEnabled(true);
                }
            } else {
                // The loop does not stop at the first match, so if several users match, muteName
                // is the last one.
                for (ConnectMeUser user : getUserList().values()) {
                    if (user.getConnectMeVideo() != null && user.getConnectMeVideo().getRemoteSessionId().equalsIgnoreCase(data.getString("rsessionid"))) {
                        user.setVideoMuteInProgress(false);
                        user.setVideoBlockedStatus(bActive);
                        muteName = user.getUser();
                    }
                }
            }

            WSNotification.getInstance().sendNotification("ws_notification_cm_remote_audio_video_mute_update", muteName);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRemoteUserVideoMuted] Exception : " + e);
        }
    }
    
    /**
     * Audio and video objects are always created first. IM and screen share follow only if the
     * moderator's media bits or the viewer's derived types allow them.
     */
    public void createConnectSessions() {
        try {
            WSLog.writeInfoLog(TAG, "[createConnectSessions] ---------------- ");
            boolean bIM = false, bScreenShare = false;
            
            createAudioConnectMeObject();
            createConnectMeObject();
            
            if (isModerator()) {
                // Bit 8 is screen share and bit 0x10 is IM. For example, media type 0x1E enables
                // both.
                bScreenShare = (getMediaType() & 8) != 0;
                bIM = (getMediaType() & 0x10) != 0;
            } else {
                updateViewerMediaTypes();
                // A viewer gets an IM object whether it may publish or only view.
                bIM = getViewOnlyTypes().contains(ApplicationConstants.WS_IM_PUBLISHER) || getViewOnlyTypes().contains(ApplicationConstants.WS_IM_VIEWER);
                bScreenShare = getViewOnlyTypes().contains(ApplicationConstants.WS_SCREEN_SHARE_PUBLISHER);
            }
            if(bIM)
                createIMConnectMeObject();
            // Screen share starts here only if a share intent was already stored before the
            // sessions were created.
            if(screenShareIntent != null && bScreenShare)
                startShare();
            
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createConnectSessions] Exception   " + e);
        }
    }
    
    public void createStartSessionObject() {
        try {
            String sName = ContactsHandler.getInstance().getLoggedInUser();
            String startSessionId = "";
            JSONObject oldSessIds = getOldSessionIds();
            if(oldSessIds.has("start")){
                startSessionId = oldSessIds.getString("start");
            }
            
            connectStartSession = new ConnectStartSession();
            // The previous start session id is reused when present. Otherwise a new one is built
            // from the uid, e.g. "START_SESSION_" + uid.
            connectStartSession.setUid(startSessionId == null || startSessionId.isEmpty() ? "START_SESSION_" + getUid() : startSessionId);
            connectStartSession.setConnectMeId(getUid());
            connectStartSession.setName(sName);
            connectStartSession.setSMsgId(getSMsgId());
            connectStartSession.setTeamName(getTeamName());
            connectStartSession.setDirect(isDirectStream());
            connectStartSession.setMediaType(getMediaType());
            connectStartSession.setSid(getSid());
            
            JSONObject cmModeratorDetsilsObj = getCmModeratorDetsilsObj();
            // The side that did not receive the meeting (not incoming) joins as moderator. Only
            // viewers send a room id.
            boolean bModerator = !isIncoming();
            if (bModerator) {
                connectStartSession.setRole("connectme_start_moderator");
                connectStartSession.setModeratorStatus(true);
                if(cmModeratorDetsilsObj != null)
                    connectStartSession.setCmModeratorSiteName(cmModeratorDetsilsObj.has("sitename") ? cmModeratorDetsilsObj.getString("sitename") : "");
            } else {
                connectStartSession.setRole("connectme_start_viewer");               
                connectStartSession.setRoomId(getRoomId());
                connectStartSession.setModeratorStatus(false);
            }            
            NodeProxyHandler.getInstance().join(connectStartSession, true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createStartSessionObject] Exception " + e);
        }
    }
    
    public void sendAssignModeratorRequest(boolean bModerator, String sSelectedUser) {
        try {
            if (connectStartSession == null) {
                WSLog.writeErrLog(TAG, "[sendAssignModeratorRequest] connectStartSession not found   ");
                return;
            }
            connectStartSession.sendAssignModeratorRequest(bModerator, sSelectedUser);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAssignModeratorRequest] Exception   " + e);
        }
    }
    
    public void sendWaitingRoomStatus(int iStatus) {
        try {
        	if(connectStartSession == null) {
        		WSLog.writeErrLog(TAG, "[sendAssignModeratorRequest] connectStartSession not found   ");
        		return;
        	}
        	connectStartSession.sendWaitingRoomStatus(iStatus);
        } catch (Exception e) {
        	WSLog.writeErrLog(TAG, "[sendWaitingRoomStatus] Exception   " + e);
        }
    }
    
    public void sendWaitingRoomAcceptKickoffRequest(JSONArray jArrayUsers, ApplicationConstants appConsValue) {
        try {
        	if(connectStartSession == null) {
        		WSLog.writeErrLog(TAG, "[sendWaitingRoomAcceptKickoffRequest] connectStartSession not found   ");
        		return;
        	}
        	
        	connectStartSession.sendWaitingRoomAcceptKickoffRequest(jArrayUsers, appConsValue);
        } catch (Exception e) {
        	WSLog.writeErrLog(TAG, "[sendWaitingRoomAcceptKickoffRequest] Exception   " + e);
        }
    }
    
    /**
     * Room state is cleared first, then remote users are stopped, then each local publisher is
     * stopped and nulled. Later checks therefore see no active session, and a repeat call skips
     * the stop calls.
     */
    public void onModeratorKickToWaitingRoom() {
        try {
	    	setConnected(false);
	        setJoinStatus(false);
            setRoomId("");
            for(String connectMeUserId : userList.keySet()) {
                ConnectMeUser connectMeUser = userList.get(connectMeUserId);
                if(connectMeUser != null)
                	stopConnectMeUser(connectMeUser);
            }
	        if(connectMeIMPublishObj != null) {
		        connectMeIMPublishObj.stop("leave");
		        connectMeIMPublishObj = null;
	        }
	        if(connectMeAudioPublishObj != null) {
		        connectMeAudioPublishObj.stop("leave");
		        connectMeAudioPublishObj = null;
	        }
	        if(connectMeVideoPublishObj != null) {
		        connectMeVideoPublishObj.stop("leave");
		        connectMeVideoPublishObj = null;
	        }
			if(screenShareConnectMeVideoObj != null) {
        		screenShareConnectMeVideoObj.stop("leave");
        		screenShareConnectMeVideoObj = null;
        	}
        	removeLocalRendering();
        	WSAudioHandler.getInstance().stop();
        	// The user map is emptied only after every user has been stopped.
        	userList.clear();
            WSNotification.getInstance().sendNotification("notification_connectme_update", getRoom());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onModeratorKickToWaitingRoom] Exception   " + e);
        }
    }

    // Media type bits: 2 audio, 4 audio/video, 8 screen share, 0x10 IM
    private void updateViewerMediaTypes() {
        try {
            int iAllowMediaType = getAllowMediaType();
            int iActualMediaType = getActualMediaType();
            WSLog.writeInfoLog(TAG, "[updateViewerMediaTypes] ---------------- iAllowMediaType ::" + iAllowMediaType +", ActualMediaType :: " + iActualMediaType);

            viewOnlyTypes.clear();
            if ((getActualMediaType() & 4) != 0) {
                if ((iAllowMediaType & 4) != 0) {
                    viewOnlyTypes.add(ApplicationConstants.WS_AUDIO_VIDEO_PUBLISHER);
                } else if ((iAllowMediaType & 2) != 0) {
                    viewOnlyTypes.add(ApplicationConstants.WS_AUDIO_PUBLISHER_VIDEO_VIEWER);
                } else {
                    viewOnlyTypes.add(ApplicationConstants.WS_AUDIO_VIDEO_VIEWER);
                }
            } else if ((getActualMediaType() & 2) != 0) {
                // In an audio-only room, permission for audio/video (bit 4) also grants audio
                // publishing.
                if ((iAllowMediaType & 2) != 0 || (iAllowMediaType & 4) != 0) {
                    viewOnlyTypes.add(ApplicationConstants.WS_AUDIO_PUBLISHER);
                } else {
                    viewOnlyTypes.add(ApplicationConstants.WS_AUDIO_VIEWER);
                }
            }

            if ((getActualMediaType() & 0x10) != 0) {
                if ((iAllowMediaType & 0x10) != 0) {
                    viewOnlyTypes.add(ApplicationConstants.WS_IM_PUBLISHER);
                } else {
                    viewOnlyTypes.add(ApplicationConstants.WS_IM_VIEWER);
                }
            }

            // Screen share depends only on the allow bits, not on the room's actual type.
            if ((iAllowMediaType & 8) != 0) {
                viewOnlyTypes.add(ApplicationConstants.WS_SCREEN_SHARE_PUBLISHER);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateViewerMediaTypes] Exception   " + e);
        }
    }

     private void createMediaStream() {
        try {
            WSLog.writeInfoLog(TAG, "[createMediaStream] ---------------- ");
            JSONObject mediaTypeJObject = getMediaTypes();
        
            // getInt throws if getMediaTypes failed before filling a key, and then no stream is
            // created.
            int iVideo = mediaTypeJObject.getInt("video");
            int iAudio = mediaTypeJObject.getInt("audio");

            WSLog.writeInfoLog(TAG, "[createMediaStream] iVideo :: " + iVideo + ",  iAudio :: " + iAudio + ",  getViewOnlyType() :: " + getViewOnlyTypes());

            // Video takes precedence. A moderator gets both audio and audio/video streams, while a
            // viewer with only AUDIO_VIDEO_VIEWER gets no local stream.
            if (iVideo != 0) {
                if (isModerator()) {
                    getWSStream().createAudioStream();
                    getWSStream().createAudioVideoStream();
                } else if (getViewOnlyTypes().contains(ApplicationConstants.WS_AUDIO_PUBLISHER_VIDEO_VIEWER)) {
                    getWSStream().createAudioStream();
                } else if (getViewOnlyTypes().contains(ApplicationConstants.WS_AUDIO_VIDEO_PUBLISHER)) {
                    getWSStream().createAudioStream();
                    getWSStream().createAudioVideoStream();
                }
            } else if (iAudio != 0) {
                if (isModerator()) {
                    getWSStream().createAudioStream();
                } else if (getViewOnlyTypes().contains(ApplicationConstants.WS_AUDIO_PUBLISHER) || getViewOnlyTypes().contains(ApplicationConstants.WS_AUDIO_PUBLISHER_VIDEO_VIEWER)) {
                    getWSStream().createAudioStream();
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createViewerMediaStream] Exception : " + e);
        }
    }
    
    /**
     * For a moderator the values are the raw masked bits (media type 6 gives video 4, audio 2, im
     * 0, screenshare 0). For a viewer they are 0 or 1, so callers must test for non-zero rather
     * than for 1.
     */
    public JSONObject getMediaTypes() {

        JSONObject mediaTypeJObject = new JSONObject();

        try {
            int iVideo = 0, iAudio = 0, iIM = 0, iScreenShare = 0;
            
            if(isModerator()) {
                iVideo = getMediaType() & 4;
                iAudio = getMediaType() & 2;
                iIM = getMediaType() & 0x10;
                iScreenShare = getMediaType() & 8;
            } else {
                // This rebuilds viewOnlyTypes as a side effect, so reading media types also
                // refreshes the viewer's role list.
                updateViewerMediaTypes();
                iVideo = viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_PUBLISHER_VIDEO_VIEWER) || viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIDEO_VIEWER) || viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIDEO_PUBLISHER) ? 1 : 0;
                // Audio stays 0 for a viewer holding only an audio/video type, so callers like
                // createMediaStream test video before audio.
                iAudio = viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_PUBLISHER_VIDEO_VIEWER) || viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIEWER) || viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_PUBLISHER) ? 1 : 0;
                iIM = viewOnlyTypes.contains(ApplicationConstants.WS_IM_VIEWER) || viewOnlyTypes.contains(ApplicationConstants.WS_IM_PUBLISHER) ? 1 : 0;
                iScreenShare = viewOnlyTypes.contains(ApplicationConstants.WS_SCREEN_SHARE_PUBLISHER) ? 1 : 0;
            }
           
            mediaTypeJObject.put("video", iVideo);
            mediaTypeJObject.put("audio", iAudio);
            mediaTypeJObject.put("im", iIM);
            mediaTypeJObject.put("screenshare", iScreenShare);

            WSLog.writeInfoLog(TAG, "[getMediaTypes] ---------------- object :: " + mediaTypeJObject);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getMediaTypes] Exception : " + e);
        }
        return mediaTypeJObject;
    }

}
