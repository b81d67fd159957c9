package com.veldarix.mobile.connectme;
import com.veldarix.mobile.conf.ApplicationConstants;
import com.veldarix.mobile.nodeproxy.ConnectMeAudio;
import com.veldarix.mobile.nodeproxy.ConnectMeDeskshare;
import com.veldarix.mobile.nodeproxy.ConnectMeIM;
import com.veldarix.mobile.nodeproxy.ConnectMeVideo;
import com.veldarix.mobile.nodeproxy.ConnectStartSession;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectMeRoom {
    static String TAG = ConnectMeRoom.class.getName();
    public ArrayList<String> remoteScreenshareModeratorList = new ArrayList<String>();


    private boolean isShareMyDeskEnable = true;
    private boolean isShareMyDeskChecked = false;
    private boolean isAdhocSessionCall = false;
    private int isScreenShareSelected = -1;
    private boolean isShareMyDeskRequested = false;

    private int allowMediaType = 0;
    /**
     * Starts at -1, which isSupervisorySilent treats as not supervisory.
     */
    private int supervisoryMode = -1; //1-supervisory mode
    private int actualMediaType = 0; //actual media type
    private boolean isNoModeratorSession = false;
    private int isModeratorOnlyExit=0;
    private String meetingRoomModerator = "";
    private String strScreenShareRequestMsg="";

    public void onReceiveUpdateMediaType(JSONObject jsonObject){
        try {
            // The "data" field holds JSON as a string and is parsed a second time. If "data" is
            // missing or malformed, the exception is logged and nothing is updated.
            JSONObject dataObj = new JSONObject(jsonObject.getString("data"));

            verifyAndUpdateMediaType(dataObj);
            // If the moderator has an entry, that entry's allow_mediatype is overwritten with the
            // incoming mediatype as a string. If "mediatype" is absent while the entry exists,
            // getString throws here and the screenshare handling below is skipped.
            JSONObject modInfo = addUsersInfoList.get(getModerator());
            if(modInfo != null){
                modInfo.put("allow_mediatype", dataObj.getString( "mediatype"));
            }
            if(dataObj.has("cm_enable_remote_screenshare")){
                String toastMsg = "";
                // The toast is chosen from the enable state before setisShareMyDeskEnable runs, so
                // a toast appears only on a change. Enabled to disabled gives one of the two
                // "disabled" messages, disabled to enabled gives "enabled", and no change leaves
                // the message empty.
                if(isShareMyDeskEnable()){
                    if(!dataObj.getBoolean("cm_enable_remote_screenshare")){
                        if(isIncoming() && ((isShareMyDeskChecked() && isScreenShareStarted()) || remoteScreenshareModeratorList.size() > 0))
                            toastMsg = "Remote Screenshare cannot be continued as Moderator has disabled this feature.";
                        else
                            toastMsg = "Moderator has disabled the Remote Screenshare feature.";
                    }
                } else if(dataObj.getBoolean("cm_enable_remote_screenshare"))
                    toastMsg = "Moderator has enabled the Remote Screenshare feature.";
                if(!toastMsg.isEmpty()){
                    WSNotification.getInstance().sendNotification("ws_notification_show_multimode_toast",toastMsg);
                }
                setisShareMyDeskEnable(dataObj.getBoolean("cm_enable_remote_screenshare"));
                // The UI is told the new state as "1" or "0" on every update that carries the
                // flag, even when the state has not changed.
                WSNotification.getInstance().sendNotification("ws_notification_connectme_update_remote_screenshare_option", getUid(), new String[]{dataObj.getBoolean("cm_enable_remote_screenshare")?"1":"0"});
            }
        }catch(Exception e) {
            WSLog.writeErrLog(TAG,"[onReceiveUpdateMediaType] Exception : "+e);
        }
    }

    public void onCloseMedia(JSONObject jsonObject){
        try {
            JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
            verifyAndUpdateMediaType(dataObj);
        }catch(Exception e) {
            WSLog.writeErrLog(TAG,"[onCloseMedia] Exception : "+e);
        }
    }

    public void onUserCapabilitiesUpdated(HashMap userCapabilitiesMap){
        try {
            // Without a session object nothing can be sent, so the update is dropped after
            // logging.
            if(connectStartSession==null){
                WSLog.writeErrLog(TAG,"[onUserCapabilitiesUpdated] connectStartSession not found   ");
                return;
            }
            connectStartSession.sendUserCapabilitiesToServer(userCapabilitiesMap);
        }catch(Exception e) {
            WSLog.writeErrLog(TAG,"[onUserCapabilitiesUpdated] Exception : "+e);
        }

    }



    public void sendRequestForScreenShare(JSONObject screenSharePack, String requestType){
        try {
            if(connectStartSession == null){
                WSLog.writeErrLog(TAG,"[sendRequestForScreenShare] connectStartSession not found   ");
                return;
            }
            connectStartSession.sendRequestForScreenShare(screenSharePack, requestType);
        }catch(Exception e) {
            WSLog.writeErrLog(TAG,"[onUserCapabilitiesUpdated] Exception : "+e);
        }

    }




    public void verifyAndUpdateMediaType(JSONObject dataObj){
        try {
            int tmpActualMediaType = getActualMediaType();
            int tmpAllowMediaType = getAllowMediaType();

            setActualMediaType(dataObj.has("mediatype")? dataObj.getInt("mediatype") : tmpActualMediaType);
            setAllowMediaType(dataObj.has("allow_mediatype")? dataObj.getInt("allow_mediatype") : tmpAllowMediaType);
            // The old values are captured before the setters run, so updateMediaType fires only
            // when mediatype or allow_mediatype actually changes. A key missing from the payload
            // keeps its current value and does not count as a change.
            if((tmpActualMediaType != getActualMediaType()) || (tmpAllowMediaType != getAllowMediaType()))
                updateMediaType();

        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[verifyAndUpdateMediaType] Exception : " + e);
        }

    }


    public boolean isVideoModeExist(){
        try{
            if(isModerator() || isAssignModerator()) {
                // Moderators and assigned moderators are judged by the media-type bits, where bit
                // 0x4 means video. Other users are judged by their view-only role types.
                if((getMediaType() & 4) > 0) //if video exists
                    return true;
            } else {
                if(viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIDEO_PUBLISHER))
                    return true;
            }
       } catch (Exception e){
            WSLog.writeErrLog(TAG, "[isVideoModeExist] Exception : " + e);
        }
        return false;
    }

    public boolean isAudioModeExist(){
        try{
            if(isModerator() || isAssignModerator()) {
                // Bit 0x2 is tested here for moderators. Any of the three audio-publishing roles
                // counts for other users.
                if((getMediaType() & 2) > 0)
                    return true;
            } else {
                if(viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIDEO_PUBLISHER) || viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_PUBLISHER_VIDEO_VIEWER)
                        || viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_PUBLISHER))
                    return true;
            }
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[isAudioModeExist] Exception : " + e);
        }
        return false;
    }


    public boolean isIMModeExist(){
        try{
            if(isModerator() || isAssignModerator()) {
                // Bit 0x10 is tested for moderators. Either the IM publisher or IM viewer role
                // counts for other users.
                if((getMediaType()& 0x10) > 0)
                    return true;
            } else {
                if(viewOnlyTypes.contains(ApplicationConstants.WS_IM_PUBLISHER) || viewOnlyTypes.contains(ApplicationConstants.WS_IM_VIEWER))
                    return true;
            }
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[isIMModeExist] Exception : " + e);
        }
        return false;
    }

    public boolean isScreenShareModeExist(){
        try{
            // Screen share counts as present when any media bit is set and remote sharing is
            // enabled. In an ad hoc call, bit 0x8 alone is enough.
            if(((getMediaType() != 0) && isShareMyDeskEnable()) || (isAdhocSessionCall() && ((getMediaType() & 8) !=0))) {
                return true;
            }
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[isScreenShareModeExist] Exception : " + e);
        }
        return false;
    }


    public void updateSupervisoryMode(){
        try{
            // This toggles each publisher: an existing peer connection is stopped, otherwise the
            // publisher joins again.
            if(connectMeVideoPublishObj != null) {
                if (connectMeVideoPublishObj.getPeerConnection() != null)
                    connectMeVideoPublishObj.stopPeerConnection();
                else
                    connectMeVideoPublishObj.join();
            }
            if(connectMeAudioPublishObj != null) {
                if (connectMeAudioPublishObj.getPeerConnection() != null)
                    connectMeAudioPublishObj.getPeerConnection().stop();
                else
                    connectMeAudioPublishObj.join();
            }
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[updateSupervisoryMode] Exception : " + e);
        }
    }

    public void updateInvitedUserList(JSONObject retPayload){
        try{
            // Duplicates are matched on buddyname ignoring case, so a repeated rname leaves the
            // list unchanged.
            for(int i=0;i<invitedUserListArray.length();i++){
                JSONObject obj = invitedUserListArray.getJSONObject(i);
                if(obj.getString("buddyname").equalsIgnoreCase(retPayload.getString("rname")))
                    return;
            }

            JSONObject userObj = new JSONObject();
            userObj.put("buddyname", retPayload.getString("rname"));
            // captype defaults to 0 when the payload has no user_capability_type.
            userObj.put("captype", retPayload.has("user_capability_type") ? retPayload.get("user_capability_type") : 0);
            invitedUserListArray.put(userObj);
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[updateInvitedUserList] Exception " + e);
        }
    }

    private void verifyParticipantsVisibility(){
        WSNotification.getInstance().sendNotification("ws_notification_update_participants_visible_stream", getUid());
    }

    private void sendVideoResumeRequest(List<String> list){
        try{
            WSLog.writeInfoLog(TAG, "sendVideoResumeRequest: resume request to users: "+list);
            if(list == null || list.isEmpty()){
                WSLog.writeInfoLog(TAG, "sendVideoResumeRequest: no user exists");
                return;
            }

            for(String strUser : list) {
                ConnectMeUser connectMeUser = getUserList().get(strUser);
                if(connectMeUser != null) {
                    if(connectMeUser.isVideoPaused() && connectMeUser.getConnectMeVideo() != null) {
                        WSLog.writeInfoLog(TAG, "sendVideoResumeRequest: resume request to user " + connectMeUser.getUser());
                        connectMeUser.setVideoPaused(false);
                        connectMeUser.getConnectMeVideo().reJoinUser();
                    }
                }
            }
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in sendVideoResumeRequest :: " + e.toString());
        }
    }

    private ScheduledFuture<?> scheduledFuture;
    private ScheduledExecutorService scheduledExecutorService;

    private void sendVideoPauseRequest(List<String> list){
        try{
            WSLog.writeInfoLog(TAG, "sendVideoPauseRequest: pause request to users : "+list);
            // An empty or null pause list returns before any earlier pending pause is cancelled,
            // so that earlier pause still runs.
            if(list == null || list.isEmpty()){
                WSLog.writeInfoLog(TAG, "sendVideoPauseRequest: no user exists");
                return;
            }
            // Only one pause batch stays pending. A new request cancels the unfinished one and
            // then creates a fresh single-thread executor.
            cancelScheduledRequestIfAny();

            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

            // This runs on the executor thread after getPauseTimer() seconds. Users are looked up
            // when it fires, so anyone removed from the user list in the meantime is skipped.
            scheduledFuture = scheduledExecutorService.schedule(() -> {
                WSLog.writeInfoLog(TAG, "sendVideoPauseRequest: Executing scheduled pause request");

                for (String strUser : list) {
                    ConnectMeUser connectMeUser = getUserList().get(strUser);
                    if(connectMeUser != null) {
                        // The paused flag keeps a user's video from being stopped twice.
                        // sendVideoResumeRequest clears the flag before rejoining, so the two stay
                        // paired.
                        if(!connectMeUser.isVideoPaused() && connectMeUser.getConnectMeVideo() != null) {
                            connectMeUser.setVideoPaused(true);
                            connectMeUser.getConnectMeVideo().stopPeerConnection();
                            WSLog.writeInfoLog(TAG, "sendVideoPauseRequest: Executing scheduled pause request user: " + connectMeUser.getUser());
                        }
                    }
                }
            }, getPauseTimer(), TimeUnit.SECONDS);
            WSLog.writeInfoLog(TAG, "sendVideoPauseRequest: Scheduled pause request after "+getPauseTimer()+" = Seconds");

        } catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in sendVideoPauseRequest :: " + e.toString());
        }
    }

    public void sendVideoPauseAndResumeRequest(List<String> resumeList, List<String> pauseList){
        try{
            // The pause is scheduled first and the resume runs at once, so resumes always complete
            // before the delayed pause fires. A user in both lists is resumed now and paused when
            // the timer expires.
            sendVideoPauseRequest(pauseList);
            sendVideoResumeRequest(resumeList);
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[sendVideoPauseAndResumeRequest] Exception : " + e);
        }

    }

    public void setParticipantCapability(int userCapability){
        try {
            int participantCapability = userCapability;
            // Each capability bit only turns a moderator flag on and never clears one. For
            // example, 0x26 sets audio mute all, video mute all and remote deskshare.
            if((participantCapability & 2) != 0)
                setModeratorAudioMuteAll(true);

            if((participantCapability & 4) != 0)
                setModeratorVideoMuteAll(true);

            if((participantCapability & 8) != 0)
                setModeratorRemoveAllVideoStatus(true);

            if((participantCapability & 0x10) != 0)
                setModeratorMuteAllIMStatus(true);

            if((participantCapability & 0x20) != 0)
                setRemoteDeskshareEnable(true);

            if((participantCapability & 0x40) != 0)
                setModeratorMuteAllRecordingStatus(true);
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[setParticipantCapability] Exception : " + e);
        }
    }


    public void cancelScheduledRequestIfAny() {
        try{
            // Cancelling happens only while the future is still pending. cancel(true) may
            // interrupt a batch that is already running, and both references are then dropped.
            if(scheduledExecutorService != null && scheduledFuture != null && !scheduledFuture.isDone()) {
                WSLog.writeInfoLog(TAG, "28UsersFeature: Previous request for pause was not executed time left = "+scheduledFuture.getDelay(TimeUnit.SECONDS));
                scheduledFuture.cancel(true);
                scheduledFuture = null;
                scheduledExecutorService = null;
            }
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[cancelScheduledRequestIfAny] Exception :: " + e.toString());
        }
    }

    public String getSupervisoryModeStatus() {
        return supervisoryModeStatus;
    }

    public void setSupervisoryModeStatus(String supervisoryModeStatus) {
        this.supervisoryModeStatus = supervisoryModeStatus;
    }

    public void removeAllIMViewers() {
    }

    public void removeAllAudioViewers() {
    }

    String talkingUser;

    public String getMeetingRoomModerator() {
        return meetingRoomModerator;
    }

    public void setMeetingRoomModerator(String meetingRoomModerator) {
        this.meetingRoomModerator = meetingRoomModerator;
    }

    private String supervisoryModeStatus;

    public void setStrScreenShareRequestMsg(String strScreenShareRequestMsg){
        this.strScreenShareRequestMsg = strScreenShareRequestMsg;
    }
    public String getStrScreenShareRequestMsg(){
        return this.strScreenShareRequestMsg;
    }

    public void removeUserFromUserList(String strToUser){
        try{
           ConnectMeUser connectMeUser = userList.get(strToUser);
           if(connectMeUser == null)
               return;
           // A user stays in the map while any audio, video or screenshare connection is still
           // attached. Participant visibility is refreshed either way.
           if(connectMeUser.connectMeAudio == null && connectMeUser.connectMeVideo == null && connectMeUser.getScreenShareConnectMeVideo() == null)
               userList.remove(strToUser);

           verifyParticipantsVisibility();
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[removeUserFromUserList] Exception :: " + e.toString());
        }
    }

    public void  sendAcceptRequestForScreenShare(String strlTo){
        try {
            // With no session object, the accept is silently skipped.
            if (connectStartSession != null)
                connectStartSession.sendAcceptRequestForScreenShare(strlTo);
        }catch(Exception e) {
            WSLog.writeErrLog(TAG,"[sendAcceptRequestForScreenShare] Exception "+e);
        }
    }

    public void  sendRejectRequestForScreenShare(String strlTo){
        try{
            if(connectStartSession != null)
                connectStartSession.sendRejectRequestForScreenShare(strlTo);
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAcceptRequestForScreenShare] Exception " + e);
        }
    }

    public void sendIsSelectedRequest(String strlTo){
        try{
            if(connectStartSession != null)
                connectStartSession.sendScreenShareSelectedRequest(strlTo);
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendIsSelectedRequest] Exception " + e);
        }
    }

    public void sendSSHangUpRequestFromModerator(String strlTo){
        try{
            if(connectStartSession != null)
                connectStartSession.sendSSHangUpRequestFromModerator(strlTo);
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendIsSelectedRequest] Exception " + e);
        }
    }

    public int getScreenShareSelected() {
        return isScreenShareSelected;
    }

    public void setScreenShareSelected(int bScreenShareSelected) {
        this.isScreenShareSelected = bScreenShareSelected;
    }

    public boolean isShareMyDeskRequested() {
        return isShareMyDeskRequested;
    }

    public void setShareMyDeskRequested(boolean isShareMyDeskRequested) {
        this.isShareMyDeskRequested = isShareMyDeskRequested;
    }


    public void resetDataNetworkReConnect(){
        // Each peer connection is stopped before its reference is dropped so the media does not
        // keep running. The IM publisher has no stop step here, only a reset.
        if(connectMeAudioPublishObj != null)
            connectMeAudioPublishObj.stopPeerConnection();
        connectMeAudioPublishObj = null;

        if(connectMeVideoPublishObj != null)
            connectMeVideoPublishObj.stopPeerConnection();
        connectMeVideoPublishObj = null;

        if(screenShareConnectMeVideoObj != null)
            screenShareConnectMeVideoObj.stopPeerConnection();
        screenShareConnectMeVideoObj = null;


        connectMeIMPublishObj = null;
        userList.clear();
        addUsersInfoList.clear();
        viewOnlyTypes.clear();
        // The invited list is replaced rather than cleared, and talkingUser goes back to "self".
        invitedUserListArray = new JSONArray();
        talkingUser = "self";
    }

    public boolean isJoinedIntoSession(){
        // This returns true only when no audio, screenshare or IM publisher reports joined and no
        // users remain. The video publisher is not part of the test.
        if((connectMeAudioPublishObj == null || !connectMeAudioPublishObj.bIsJoined) && (screenShareConnectMeVideoObj == null || !screenShareConnectMeVideoObj.bIsJoined) && (connectMeIMPublishObj == null || !connectMeIMPublishObj.bIsJoined) && userList.isEmpty())
            return true;
        else
            return false;
    }


    public void acceptModeratorOnModConnectivityLost(){
        try {
            if (connectStartSession != null) {
                connectStartSession.sendAssignModeratorAcceptStatus(connectStartSession.getSessionId(), "assign_moderator_accepted");
            }
        } catch (Exception e){
            WSLog.writeErrLog(TAG,"[acceptModeratorOnModConnectivityLost] Exception   "+e);
        }
    }


    public boolean isSupervisorySilent() {
        // Only mode 1 counts as silent supervision. The default of -1 and any other value return
        // false.
        if(getSupervisoryMode() > 0) {
            if(getSupervisoryMode() == 1) {
                return true; //supervisory case
            }
        }
        return false;
    }

    public boolean isNoModeratorSession() {
        return isNoModeratorSession;
    }

    public void setNoModeratorSession(boolean isNoModeratorSession) {
        this.isNoModeratorSession = isNoModeratorSession;
    }

    public int isModeratorOnlyExit() {
        return isModeratorOnlyExit;
    }

    public void setIsModeratorOnlyExit(int isModeratorOnlyExit) {
        this.isModeratorOnlyExit = isModeratorOnlyExit;
    }

    public void sendRequestForStopScreenShare(){
        if(connectStartSession != null) {
            connectStartSession.sendRequestForStopScreenShare();
        }
    }


    ConnectMeVideo connectMeVideoPublishObj = null;
    ConnectMeAudio connectMeAudioPublishObj = null;
    ConnectMeIM connectMeIMPublishObj = null;
    public ConnectStartSession connectStartSession = null;
    public ConnectMeDeskshare screenShareConnectMeVideoObj = null;
    private final HashMap<String, ConnectMeUser> userList = new HashMap<>();
    private final HashMap<String, JSONObject> addUsersInfoList = new HashMap<>();
    /**
     * These role entries drive the audio, video and IM checks for users who are not moderators. It
     * is emptied on reconnect.
     */
    private ArrayList<ApplicationConstants> viewOnlyTypes = new ArrayList<ApplicationConstants>();
    private JSONArray invitedUserListArray = new JSONArray();
}
