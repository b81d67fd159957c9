package com.veldarix.mobile.connectme;

import android.content.Intent;

import com.veldarix.mobile.audio.AudioPlayer;
import com.veldarix.mobile.conf.ApplicationConstants;
import com.veldarix.mobile.nodeproxy.ConnectMeAudio;
import com.veldarix.mobile.nodeproxy.ConnectMeDeskshare;
import com.veldarix.mobile.nodeproxy.ConnectMeIM;
import com.veldarix.mobile.nodeproxy.ConnectMeVideo;
import com.veldarix.mobile.nodeproxy.ConnectStartSession;
import com.veldarix.mobile.uiactivity.call.ConnectMeMultiMode;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.webrtc.WSMediaStreamHandler;
import com.veldarix.mobile.webrtc.WSStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state of a call room, such as mute, video, moderator and
 * talking-user status.
 */
public class ConnectMeRoom {
    static String TAG = ConnectMeRoom.class.getName() ;
    String                          caller ;
    String                          moderator ;
    String                          sid ;
    String                          smsgId ;
    private String                  supervisoryModeStatus ;
    String                          teamName ;
    String                          uid ;
    /**
     * isIncoming does not read this flag.
     */
    boolean                         incoming = false ;
    boolean                         directStream = false  ;
    boolean                         connected = false ;
    boolean                         joinStatus = false ;
    boolean                         isSelfVideoHidden = false;
    private boolean                 bmuteStatus = false;
    private boolean                 bfrontCameraStatus = true;
    private boolean                 bblockedStatus = false;
    private boolean                 conferenceStatus = false;
    private boolean                 isRemoteDeskshareEnable = true;
    private boolean                 isShareMyDeskEnable = true;
    private boolean                 isShareMyDeskChecked = false;
    private boolean                 remote1_1Flag = false;
    private boolean                 highlightTalkingStatus = true;
    private boolean                 bModeratorMuteAllStatus = false ;
    private boolean                 bModeratorMuteAllVideoStatus = false ;
    private boolean                 bModeratorMuteAllIMStatus = false ;
    private boolean                 bModeratorMuteAllRecordingStatus = false ;
    private boolean                 bModeratorRemoveAllVideoStatus = false ;

    private boolean                 moderatorStatus = false ;
    private boolean                 accept  = false;
    private boolean                 isAdhocSessionCall = false ;
    private boolean                 selfVideoMutedByModerator = false ;
    private boolean                 selfAudioMutedByModerator = false ;
    private boolean                 videoBlockedBySelf = false ;
    private boolean                 audioMuteBySelf = false ;
    /**
     * Public and reset by nothing in this class; whoever sets it must also clear it.
     */
    public boolean isSCStartedBeforeStartSession = false;
    private boolean                 isNewModerator = false;
    /**
     * Starts at -1 rather than 0.
     */
    private int                     isScreenShareSelected = -1;
    private boolean                 isShareMyDeskRequested = false;
    private int                     waitingRoomStatus = 0;
    private int                     userCapType = 0;
    private int                     allowMediaType = 0;
    private int                     speakerMode = 0;
    private int                     audienceMode = 0 ;
    private int                     customMode = 0 ;
    private int                     defaultMode = 0 ;
    /**
     * Starts at -1, which is below the starting prioritySupervisoryMode of 0.
     */
    private int                     supervisoryMode = -1 ;
    private int                     pauseTimer = 0 ;
    private int                     actualMediaType = 0 ;
    /**
     * Holds the highest supervisoryMode passed to setSupervisoryMode. Its starting value is 0.
     */
    private int                     prioritySupervisoryMode = 0 ;
    private String                  rSupName = "";
    private boolean                 assignModeratorStatus = false ;
    /**
     * -1 until set; setAdhocSheduledParticipantcap stores any value without a range check.
     */
    private int                     adhocSheduledParticipantcap = -1 ;
    private boolean                 notifyChime = false ;
    private String                  meetingID = "";
    private boolean                 isNoModeratorSession = false ;
    private int                     isModeratorOnlyExit = 0;
    /**
     * Final, so the list instance lives as long as the room; entries may change but the reference
     * does not.
     */
    private final ArrayList<String> audioOnlyUsersList = new ArrayList<>();
    public JSONObject               oldSessionIds = new JSONObject() ;
    long                            startTime = 0 ;
    long                            lConnectedTime = 0 ;
    int                             mediaType = 0 ;
    String                          roomId = "" ;
    String                          screenShareRoomId = "";
    String                          copyUrl = "";
    String                          selectedUserForChat = "";
    String                          pinnedUser = "";
    private String                  meetingRoomModerator = "" ;
    private String                  strScreenShareRequestMsg = "" ;
    String                          talkingUser ;
    long                            lRecordingTime = 0 ;
    private Lock lock = new ReentrantLock() ;

    private Timer                   inviteTimeoutTimer = null ;
    private Timer incomingCallTimer = null;
    ConnectMeVideo connectMeVideoPublishObj = null ;
    ConnectMeAudio connectMeAudioPublishObj = null ;
    ConnectMeIM connectMeIMPublishObj = null ;
    public ConnectStartSession connectStartSession = null ;
    public ConnectMeDeskshare screenShareConnectMeVideoObj = null ;
    Intent screenShareIntent = null;
    int screenShareWidth = 0 ;
    int screenShareHeight = 0 ;
    JSONObject cmModeratorDetsilsObj = null ;
    JSONObject paramsJsonObj = new JSONObject();
    /**
     * Final, so every caller of getUserList shares this one map for the life of the room.
     */
    private final HashMap<String, ConnectMeUser> userList = new HashMap<String, ConnectMeUser>() ;
    private final HashMap<String, JSONObject> addUsersInfoList = new HashMap<String, JSONObject>() ;
    public ArrayList<String> remoteScreenshareModeratorList = new ArrayList<>() ;
    private ArrayList<ApplicationConstants> viewOnlyTypes = new ArrayList<>() ;
    private JSONArray invitedUserListArray = new JSONArray() ;
    private ScheduledExecutorService scheduledExecutorService ;
    private ScheduledFuture<?> scheduledFuture;
    ConnectMeMultiMode connectMeMultiMode = null ;
    /**
     * One player is created per room and getAudioPlayer always returns this same instance.
     */
    private final AudioPlayer audioPlayer = new AudioPlayer() ;
    private boolean pushCallStatus = false ;

    public ConnectMeMultiMode getConnectMeMultiMode() {
        return connectMeMultiMode;
    }
    public void setConnectMeMultiMode(ConnectMeMultiMode connectMeMultiMode) {
        this.connectMeMultiMode = connectMeMultiMode;
    }
    public String getCopyUrl() {
        return copyUrl;
    }
    public void setCopyUrl(String copyUrl) {
        this.copyUrl = copyUrl;
    }
    public boolean isIncoming() {
        // Derived from the two moderator flags rather than from the incoming field, so setIncoming
        // has no effect on this result. A user who is neither moderator nor assigned moderator
        // counts as incoming.
        return !isModerator() && !isAssignModerator() ;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }
    public boolean isDirectStream() {
        return directStream;
    }
    public void setDirectStream(boolean directStream) {
        this.directStream = directStream;
    }
    public boolean isConnected() {
        return connected;
    }
    public void setConnected(boolean connected) {
        this.connected = connected;
    }
    public long getConnectedTime() {
        return lConnectedTime ;
    }
    /**
     * The setter name carries the field prefix while the getter is getConnectedTime; both use
     * lConnectedTime.
     */
    public void setlConnectedTime(long lConnectedTime) {
        this.lConnectedTime = lConnectedTime;
    }
    public long getRecordingStartTime() {
        return lRecordingTime ;
    }
    /**
     * Stored in lRecordingTime and read back by getRecordingStartTime.
     */
    public void setRecordingStartTime(long lRecordingTime) {
        this.lRecordingTime = lRecordingTime;
    }
    public long getStartTime() { return startTime ; }
    public void setStartTime(long startTime) {
        this.startTime = startTime ;
    }

    public int getMediaType() {
        // Returns allowMediaType, not mediaType. setMediaType writes a field this getter never
        // reads, so the value it stores is not what comes back here.
        return allowMediaType ;
    }
    public void setMediaType(int mediaType) {
        // Stores into mediaType only; getMediaType and getAllowMediaType both keep returning
        // allowMediaType.
        this.mediaType = mediaType ;
    }


    public String getUid() { return uid ; }
    public void setUid (String uid) {
        this.uid = uid ;
    }
    public String getSid() { return sid ; }
    public void setSid (String sid) { this.sid = sid ; }
    public void setCmModeratorDetsilsObj (JSONObject cmModeratorDetailObj) {

        this.cmModeratorDetsilsObj = cmModeratorDetailObj ;
    }

    public JSONObject getCmModeratorDetsilsObj () {
        return cmModeratorDetsilsObj ;
    }
    public String getTeamName() { return teamName ; }
    public void setTeamName (String teamName) { this.teamName = teamName ; }
    public String getSMsgId() { return smsgId ; }
    public void setSMsgId (String smsgId) { this.smsgId = smsgId ; }

    public String getModerator() {
        return moderator;
    }

    public void setModerator(String moderator) {
        this.moderator = moderator;
    }

    public String getCaller() { return caller ; }

    public void setCaller(String caller) { this.caller = caller ;}
    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
    public  String getScreenShareRoomId() { return screenShareRoomId ; }
    public  void   setScreenShareRoomId (String screenShareRoomId) { this.screenShareRoomId = screenShareRoomId ;}
    public boolean isHighlightTalkingEnabled(){
        return this.highlightTalkingStatus;
    }
    public void setHighlightTalkingStatus(boolean highlightTalkingStatus){
        try{
            this.highlightTalkingStatus = highlightTalkingStatus;
            if(highlightTalkingStatus){
                // When highlighting is switched on, the current talking user is taken from the
                // audio publish object. Nothing happens if that object or its talking user is
                // null.
                if((connectMeAudioPublishObj != null) && (connectMeAudioPublishObj.getTalkingUser() != null)){
                    setTalkingUser(connectMeAudioPublishObj.getTalkingUser());
                    // Runs even when setTalkingUser kept the previous value because of a pin,
                    // viewer or media-type guard.
                    sendNotification();
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in setHighlightTalkingStatus " + e);
        }
    }
    public WSStream getWSStream() {
        // Returns the stream held by the WSMediaStreamHandler singleton, so every room gets the
        // same object back.
        return WSMediaStreamHandler.getInstance().getStream() ;
    }

    public HashMap<String, JSONObject> getAddUsersInfoList(){
        return addUsersInfoList;
    }
    public void setAddUsersInfoList(String room, JSONObject sessionObject){
        // Uses the room as the key; a second call for the same room replaces the earlier session
        // object.
        addUsersInfoList.put(room, sessionObject);
    }
    public void setInvitedUserListArray(JSONArray invitedUserArray){
        // Keeps the caller's array by reference, including null, and getInvitedUserListArray
        // returns exactly that reference.
        invitedUserListArray = invitedUserArray;
    }
    public JSONArray getInvitedUserListArray(){
        return invitedUserListArray;
    }

    public HashMap<String, ConnectMeUser> getUserList() {
        // Returns the live map, not a copy, so callers that change it change this room's user
        // list. HashMap is not synchronized.
        return userList;
    }

    public void setJoinStatus (boolean joinStatus){
        this.joinStatus = joinStatus;
    }
    public boolean isJoined(){
        return this.joinStatus;
    }

    public void setRemote1_1Flag (boolean remote1_1Flag){
        this.remote1_1Flag = remote1_1Flag;
    }
    public boolean getRemote1_1Flag(){
        return this.remote1_1Flag;
    }
    public String getRoom() {
        // The room key is the uid; the two are the same value.
        return getUid() ;
    }
    public String getTalkingUser(){
        return talkingUser;
    }
    public boolean isPushCallStatus() {
        return pushCallStatus;
    }

    public void setPushCallStatus(boolean pushCallStatus) {
        this.pushCallStatus = pushCallStatus;
    }

    public int getPauseTimer() {
        return pauseTimer;
    }

    public void setPauseTimer(int pauseTimer) {
        this.pauseTimer = pauseTimer;
    }
    public void setTalkingUser(String user){
        // Any of these guards makes the call a silent no-op; callers get no signal that the
        // talking user was not changed.
        try{
            // a viewer stays the talking user
            if ((talkingUser != null) && talkingUser.contains("viewer#")) {
                    return;
            }
            // A pinned user keeps the talking slot, so talking updates are dropped while the pin
            // is non-empty. Clear it with setPinnedUser("") or null to let them through again.
            if (this.getPinnedUser() != null && !this.getPinnedUser().isEmpty()) {
                return;
            }
            // When the allowed media type is 8 and the remote screenshare moderator list is empty,
            // the talking user is left unchanged. The check reads allowMediaType through
            // getMediaType.
            if (this.getMediaType() == 8 && remoteScreenshareModeratorList.size() == 0) {
                return;
            }
            this.talkingUser = user;
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setTalkingUser " + e);
        }
    }

    public void setTalkingUserOnMisMatch(String user){
        // Sets the talking user directly, skipping the viewer, pinned-user and media-type guards
        // in setTalkingUser.
        try{
            this.talkingUser = user;
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setTalkingUser " + e);
        }
    }

    public void setScreenShareTalkingUser(String user){
        // Also bypasses every guard in setTalkingUser, so a screenshare source can replace a
        // pinned or viewer talking user.
        try{
            this.talkingUser = user;
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setTalkingUser " + e);
        }
    }

    public void setSelfVideoMutedByModerator(boolean selfVideoMutedByModerator) {
        this.selfVideoMutedByModerator = selfVideoMutedByModerator;
    }

    public boolean isSelfVideoMutedByModerator() {
        return selfVideoMutedByModerator;
    }

    public void setSelfAudioMutedByModerator(boolean selfAudioMutedByModerator) {
        this.selfAudioMutedByModerator = selfAudioMutedByModerator;
    }

    public boolean isSelfAudioMutedByModerator() {
        return selfAudioMutedByModerator;
    }
    public boolean isVideoBlocked(){
        return this.bblockedStatus;
    }
    public void setVideoBlockedStatus(boolean blockedStatus){
        this.bblockedStatus = blockedStatus;
    }
    public void setVideoBlockedBySelf(boolean videoMuteBySelf){
        this.videoBlockedBySelf = videoMuteBySelf;
    }
    public boolean isVideoBlockedBySelf(){
        return videoBlockedBySelf;
    }
    public void setAudioMuteBySelf(boolean audioMuteBySelf){
        this.audioMuteBySelf = audioMuteBySelf;
    }
    public boolean isAudioMuteBySelf(){
        return audioMuteBySelf;
    }

    public boolean isMuted(){
        return this.bmuteStatus;
    }
    public void setMuteStatus(boolean muteStatus){
        this.bmuteStatus = muteStatus;
    }

    public boolean isModeratorMutedAllAudio(){
        return this.bModeratorMuteAllStatus;
    }
    public void setModeratorAudioMuteAll(boolean moderatorMuteAll){
        this.bModeratorMuteAllStatus = moderatorMuteAll;
    }

    public boolean isModeratorMutedAllVideo(){
        return this.bModeratorMuteAllVideoStatus;
    }
    public void setModeratorVideoMuteAll(boolean moderatorMuteAllVideo){
        this.bModeratorMuteAllVideoStatus = moderatorMuteAllVideo;
    }

    public boolean isModeratorMutedAllIM(){
        return this.bModeratorMuteAllIMStatus;
    }
    public void setModeratorMuteAllIMStatus(boolean moderatorMuteAllIMStatus){
        this.bModeratorMuteAllIMStatus = moderatorMuteAllIMStatus;
    }

    public boolean isModeratorMutedAllRecording(){
        return this.bModeratorMuteAllRecordingStatus;
    }
    public void setModeratorMuteAllRecordingStatus(boolean moderatorMuteAllRecordingStatus){
        this.bModeratorMuteAllRecordingStatus = moderatorMuteAllRecordingStatus;
    }

    public boolean isModeratorRemovedAllVideo(){
        return this.bModeratorRemoveAllVideoStatus;
    }
    public void setModeratorRemoveAllVideoStatus(boolean moderatorRemoveAllVideoStatus){
        this.bModeratorRemoveAllVideoStatus = moderatorRemoveAllVideoStatus;
    }

    public int getAdhocSheduledParticipantcap() {
        return adhocSheduledParticipantcap;
    }

    public void setAdhocSheduledParticipantcap(int adhocSheduledParticipantcap) {
        this.adhocSheduledParticipantcap = adhocSheduledParticipantcap;
    }
    public boolean getNotifyChime() {
        return notifyChime;
    }

    public void setNotifyChime(boolean notifyChime) {
        this.notifyChime = notifyChime;
    }
    public String getMeetingID() {
        return meetingID;
    }

    public void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }

    public boolean isFrontCameraActive(){
        return this.bfrontCameraStatus;
    }
    public void setFrontCameraStatus(boolean frontCameraStatus){
        this.bfrontCameraStatus = frontCameraStatus;
    }
    public void setHideSelfVideoStatus(boolean hideSelfVideoStatus){
        this.isSelfVideoHidden = hideSelfVideoStatus;
    }
    public boolean isSelfVideoHidden(){
        return this.isSelfVideoHidden;
    }
    public AudioPlayer getAudioPlayer(){
        return this.audioPlayer;
    }
    public boolean isConference(){
        return this.conferenceStatus;
    }
    public void setConferenceStatus(boolean conferenceStatus){
        this.conferenceStatus = conferenceStatus;
    }

    public boolean isRemoteDeskshareEnable(){
        return isRemoteDeskshareEnable;
    }
    public void setRemoteDeskshareEnable(boolean RemoteDeskshareEnable){
        this.isRemoteDeskshareEnable = RemoteDeskshareEnable;
    }
    public boolean isShareMyDeskEnable(){
        return isShareMyDeskEnable;
    }
    public void setisShareMyDeskEnable(boolean isShareMyDeskEnable){
        this.isShareMyDeskEnable = isShareMyDeskEnable;
    }
    public boolean isShareMyDeskChecked(){
        return isShareMyDeskChecked;
    }
    public void setisShareMyDeskChecked(boolean isShareMyDeskChecked){
        this.isShareMyDeskChecked = isShareMyDeskChecked;
    }
    public int getWaitingRoomStatus(){
        return this.waitingRoomStatus;
    }
    public void setWaitingRoomStatus(int waitingRoomStatus){this.waitingRoomStatus = waitingRoomStatus;}
    public void setAdhocSessionCall (boolean isAdhocSessionCall) { this.isAdhocSessionCall = isAdhocSessionCall ; }
    public boolean isAdhocSessionCall () {return this.isAdhocSessionCall ;}
    public int getAllowMediaType(){
        // Same value that getMediaType returns.
        return allowMediaType;
    }
    public void     setAllowMediaType(int mediaType){
        allowMediaType = mediaType;
    }
    public int getActualMediaType(){
        return actualMediaType;
    }
    public void     setActualMediaType(int mediaType){
        actualMediaType = mediaType;
    }
    public int getUserCapType(){
        return userCapType;
    }
    public void     setUserCapType(int type){
        userCapType = type;
    }

    public boolean isAssignModerator(){
        return assignModeratorStatus;
    }
    public void setAssignModeratorStatus(boolean accept){
        // The parameter is named accept but sets assignModeratorStatus; the accept field is set
        // only by setAccept. This flag feeds isIncoming.
        this.assignModeratorStatus = accept;
    }
    public void setNewModerator(boolean isNewModerator){
        this.isNewModerator = isNewModerator;
    }
    public boolean isNewModerator(){
        return isNewModerator;
    }
    public void setSpeakerMode(int mode){this.speakerMode = mode;}
    public int getSpeakerMode(){return this.speakerMode;}
    public void setAudienceMode(int mode){this.audienceMode = mode;}
    public int getAudienceMode(){return this.audienceMode;}
    public void setCustomMode(int mode){this.customMode = mode;}
    public int getCustomMode(){return this.customMode;}
    public void setDefaultMode(int mode){this.defaultMode = mode;}
    public int getDefaultMode(){return this.defaultMode;}
    public ConnectStartSession getConnectStartSessionObject(){return this.connectStartSession;}
    public String getSelectedUserForChat(){return this.selectedUserForChat;}
    public void setSelectedUserForChat(String userID){this.selectedUserForChat = userID;}
    public void setPinnedUser(String pinnedUser){this.pinnedUser = pinnedUser;}
    /**
     * May return null if setPinnedUser(null) was called; setTalkingUser checks for null before
     * isEmpty.
     */
    public String getPinnedUser(){return this.pinnedUser;}
    public void setAccept (boolean accept){
        this.accept = accept;
    }
    public boolean isAccepted (){
        return this.accept;
    }

    public void setModeratorStatus(boolean moderatorStatus){
        // Also feeds isIncoming; a moderator is never reported as incoming.
        this.moderatorStatus = moderatorStatus;
    }
    public boolean isModerator(){
        return moderatorStatus;
    }

    /**
     * Replaces the list reference rather than copying entries, so later changes through the
     * caller's list show here.
     */
    public void setViewOnlyTypes (ArrayList<ApplicationConstants> viewOnlyUsers) {this.viewOnlyTypes = viewOnlyUsers ; }
    public ArrayList<ApplicationConstants> getViewOnlyTypes() {return this.viewOnlyTypes ; }
    public int getSupervisoryMode () {return this.supervisoryMode ; }
    public void setSupervisoryMode (int supervisoryMode) {
        // prioritySupervisoryMode is only ever raised here, never lowered. For example, setting 2
        // and then 1 leaves supervisoryMode at 1 and prioritySupervisoryMode at 2. Values of 0 or
        // below never change it, because it starts at 0.
        this.supervisoryMode = supervisoryMode;
        // A strict comparison, so passing the current priority value again leaves it unchanged.
        if (this.prioritySupervisoryMode < supervisoryMode) {
            this.prioritySupervisoryMode = supervisoryMode;
        }
    }
    public JSONObject getOldSessionIds() {
        return oldSessionIds;
    }
    public void setOldSessionIds(JSONObject oldSessionIds) {
        // Replaces the whole object; this field is also public and can be reassigned directly.
        this.oldSessionIds = oldSessionIds;
    }
    public void setrSupName (String rSupName) {
        this.rSupName = rSupName; }
    public String getrSupName () {
        return this.rSupName ;}
}
