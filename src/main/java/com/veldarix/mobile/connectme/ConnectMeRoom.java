/*
 * Keeps the client-side state of one call room and drives it through invitation, accept, join,
 * media session setup, per-user media and teardown. Outgoing signalling goes through
 * StreamHandler.onOutGoingCommentMessage with a numeric message type. Local media sessions (start
 * session, audio, video, IM, desk share) are built from the room's fields and joined through
 * NodeProxyHandler. userList maps each remote participant to a ConnectMeUser that holds that
 * participant's remote media objects. talkingUser names the tile in focus: "self", a participant
 * name, or "viewer#" plus a name for that participant's screen share. Media availability comes
 * from the bit masks in allowMediaType and actualMediaType, which for non-moderators are first
 * turned into viewOnlyTypes.
 */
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
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSNotification;
import java.util.Iterator;
import java.util.TimerTask;
import android.os.Build;
import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.nodeproxy.NodeProxyConnecter;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.util.WSUtil;
import java.util.Set;
import org.webrtc.AudioTrack;
import org.webrtc.VideoTrack;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.helper.connectme.CMManageExistingSessionHelper;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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
    public boolean isSCStartedBeforeStartSession = false;
    private boolean                 isNewModerator = false;
    /**
     * Starts at -1, a value that differs from any flag a caller passes to setScreenShareSelected;
     * the room itself only stores and returns it.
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
     * -1 means no supervisory mode: accept and hangup add "sup_mode" to their payload only when
     * the current mode differs from -1.
     */
    private int                     supervisoryMode = -1 ;
    private int                     pauseTimer = 0 ;
    private int                     actualMediaType = 0 ;
    /**
     * Highest supervisory mode ever passed to setSupervisoryMode. hangup reports this value rather
     * than the current one, so a later lower mode does not hide an earlier higher one.
     */
    private int                     prioritySupervisoryMode = 0 ;
    private String                  rSupName = "";
    private boolean                 assignModeratorStatus = false ;
    /**
     * -1 until a caller sets a participant cap; the room only stores and returns it.
     */
    private int                     adhocSheduledParticipantcap = -1 ;
    private int                     adhocSheduledSessionID = -1 ;
    private boolean                 notifyChime = false ;
    private String                  meetingID = "";
    private boolean                 isNoModeratorSession = false ;
    private int                     isModeratorOnlyExit = 0;
    /**
     * Users registered through addAudioOnlyUser. isAudioOnlyConnectMeCall and isUserHaveNoCamera
     * answer true for these names before any other check.
     */
    private final ArrayList<String> audioOnlyUsersList = new ArrayList<>();
    /**
     * Optional saved session uids keyed by "start", "audio", "video", "im" and "screenshare". When
     * a key holds a non-empty string, the matching create method reuses it as the session uid
     * instead of building one from the room uid.
     */
    public JSONObject               oldSessionIds = new JSONObject() ;
    long                            startTime = 0 ;
    long                            lConnectedTime = 0 ;
    int                             mediaType = 0 ;
    String                          roomId = "" ;
    String                          screenShareRoomId = "";
    String                          copyUrl = "";
    String                          selectedUserForChat = "";
    /**
     * Non-empty while a participant is pinned. setTalkingUser refuses every change during that
     * time, so onLeave clears the pin before it moves focus away from a pinned user who left.
     */
    String                          pinnedUser = "";
    private String                  meetingRoomModerator = "" ;
    private String                  strScreenShareRequestMsg = "" ;
    /**
     * Tile in focus. getVideoUsersList, accept, onJoin, createAudioUser and several leave handlers
     * call equals or equalsIgnoreCase on it directly, so they need it to be non-null by the time
     * they run.
     */
    String                          talkingUser ;
    long                            lRecordingTime = 0 ;
    /**
     * Separate from the object monitor that the synchronized handlers use. onCancel,
     * onUserLeaveFromMedia, onLeave and onRemovePublisher hold it while they stop and remove one
     * user's media, and onAddPublisher holds it while it builds a remote video viewer.
     */
    private Lock lock = new ReentrantLock() ;

    /**
     * At most one pending invite timeout. inviteUser creates it only when none exists;
     * updateInviteTimer cancels it once every listed user has joined, and hangup cancels it
     * unconditionally.
     */
    private Timer                   inviteTimeoutTimer = null ;
    /**
     * Ring timeout for an incoming call, started by startIncomingCallTimer. accept, hangup,
     * onCancel and onAnswerOrDenyOnOtherDevice cancel it and set it back to null.
     */
    private Timer incomingCallTimer = null;
    /**
     * Local media sessions of this device. Each one stays null until its create method joins it,
     * and is set back to null whenever it is stopped, so a null check tells whether that medium is
     * active locally.
     */
    ConnectMeVideo connectMeVideoPublishObj = null ;
    ConnectMeAudio connectMeAudioPublishObj = null ;
    ConnectMeIM connectMeIMPublishObj = null ;
    public ConnectStartSession connectStartSession = null ;
    public ConnectMeDeskshare screenShareConnectMeVideoObj = null ;
    /**
     * Capture parameters stored by startScreenShare, so that startShare can run later from
     * onConnected, onJoin or createConnectSessions once the start session exists.
     */
    Intent screenShareIntent = null;
    int screenShareWidth = 0 ;
    int screenShareHeight = 0 ;
    /**
     * Moderator connection details, read for "nodeproxyurl" and "sitename", and by startShare for
     * "urls". settingModeratorDetails fills it on the moderator's own device; updateNodeProxyUrl
     * fills it on an incoming device, but only the first time.
     */
    JSONObject cmModeratorDetsilsObj = null ;
    JSONObject paramsJsonObj = new JSONObject();
    /**
     * Remote participants keyed by user name, or by session id for PSTN callers added through
     * addPSTNUser. A user with no media left is removed by removeUserFromUserList.
     */
    private final HashMap<String, ConnectMeUser> userList = new HashMap<String, ConnectMeUser>() ;
    /**
     * Per-user info objects. sendRemoteHangUp falls back to their "rsessionid", and
     * onReceiveUpdateMediaType writes "allow_mediatype" into the moderator's entry.
     */
    private final HashMap<String, JSONObject> addUsersInfoList = new HashMap<String, JSONObject>() ;
    /**
     * Names of participants who currently share their screen remotely. setTalkingUser and
     * remoteDeskshareOpearation read its size, and removeScreensharePublisher removes names from
     * it.
     */
    public ArrayList<String> remoteScreenshareModeratorList = new ArrayList<>() ;
    /**
     * For non-moderators, rebuilt from the media masks by updateViewerMediaTypes each time
     * getMediaTypes or createConnectSessions runs. Each create method reads it to decide whether
     * this device publishes a medium or only views it.
     */
    private ArrayList<ApplicationConstants> viewOnlyTypes = new ArrayList<>() ;
    /**
     * Entries of the form {"buddyname", "captype"}; updateInvitedUserList skips a name that is
     * already present, ignoring case.
     */
    private JSONArray invitedUserListArray = new JSONArray() ;
    /**
     * Single-thread executor and the one pending pause batch from sendVideoPauseRequest;
     * cancelScheduledRequestIfAny shuts both down while a batch is still pending.
     */
    private ScheduledExecutorService scheduledExecutorService ;
    private ScheduledFuture<?> scheduledFuture;
    ConnectMeMultiMode connectMeMultiMode = null ;
    private final AudioPlayer audioPlayer = new AudioPlayer() ;
    /**
     * When true, startIncomingCallTimer rings for 30000 ms instead of 60000 ms.
     */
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
    /**
     * Depends on role alone: true whenever this device is neither moderator nor assigned
     * moderator, whatever value setIncoming stored.
     */
    public boolean isIncoming() {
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
    public void setlConnectedTime(long lConnectedTime) {
        this.lConnectedTime = lConnectedTime;
    }
    public long getRecordingStartTime() {
        return lRecordingTime ;
    }
    public void setRecordingStartTime(long lRecordingTime) {
        this.lRecordingTime = lRecordingTime;
    }
    public long getStartTime() { return startTime ; }
    public void setStartTime(long startTime) {
        this.startTime = startTime ;
    }

    /**
     * Returns allowMediaType, so every mask test made through getMediaType reads the value set by
     * setAllowMediaType or verifyAndUpdateMediaType.
     */
    public int getMediaType() {
        return allowMediaType ;
    }
    public void setMediaType(int mediaType) {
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
    /**
     * Turning highlighting on pulls the audio publisher's current talking user through
     * setTalkingUser, with all its guards, and refreshes the UI. Turning it off only stores the
     * flag and leaves the current focus in place.
     */
    public void setHighlightTalkingStatus(boolean highlightTalkingStatus){
        try{
            this.highlightTalkingStatus = highlightTalkingStatus;
            if(highlightTalkingStatus){
                if((connectMeAudioPublishObj != null) && (connectMeAudioPublishObj.getTalkingUser() != null)){
                    setTalkingUser(connectMeAudioPublishObj.getTalkingUser());
                    sendNotification();
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in setHighlightTalkingStatus " + e);
        }
    }
    /**
     * Every call reads the single stream held by WSMediaStreamHandler; the room keeps no reference
     * of its own to it.
     */
    public WSStream getWSStream() {
        return WSMediaStreamHandler.getInstance().getStream() ;
    }

    public HashMap<String, JSONObject> getAddUsersInfoList(){
        return addUsersInfoList;
    }
    /**
     * A second call with the same room key replaces the earlier object.
     */
    public void setAddUsersInfoList(String room, JSONObject sessionObject){
        addUsersInfoList.put(room, sessionObject);
    }
    public void setInvitedUserListArray(JSONArray invitedUserArray){
        invitedUserListArray = invitedUserArray;
    }
    public JSONArray getInvitedUserListArray(){
        return invitedUserListArray;
    }

    /**
     * Returns the live map itself, so a caller that changes it changes the room's participants.
     */
    public HashMap<String, ConnectMeUser> getUserList() {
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
    /**
     * Same value as getUid, under the name used for room notifications.
     */
    public String getRoom() {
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
    /**
     * Refuses to change focus in three cases, checked in order: a remote screen share
     * ("viewer#...") already holds focus, a participant is pinned, or the mask is exactly 8
     * (screen share only) while no remote sharer is listed. Callers that must override these
     * guards first clear talkingUser or the pin, or they use setTalkingUserOnMisMatch. Example:
     * with talkingUser "viewer#bob", setTalkingUser("self") leaves it unchanged.
     */
    public void setTalkingUser(String user){
        try{
            // a viewer stays the talking user
            if ((talkingUser != null) && talkingUser.contains("viewer#")) {
                    return;
            }
            if (this.getPinnedUser() != null && !this.getPinnedUser().isEmpty()) {
                return;
            }
            if (this.getMediaType() == 8 && remoteScreenshareModeratorList.size() == 0) {
                return;
            }
            this.talkingUser = user;
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setTalkingUser " + e);
        }
    }

    /**
     * Unconditional assignment that skips every guard in setTalkingUser; updateMediaType and
     * onRemoteScreenShareStarted use it to force focus.
     */
    public void setTalkingUserOnMisMatch(String user){
        try{
            this.talkingUser = user;
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setTalkingUser " + e);
        }
    }

    /**
     * Same unconditional assignment as setTalkingUserOnMisMatch, with no guards.
     */
    public void setScreenShareTalkingUser(String user){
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
    /**
     * bblockedStatus also changes when a remote video mute message arrives with is_self set, while
     * videoBlockedBySelf changes only through blockSelfVideo and unBlockSelfVideo.
     */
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

    /**
     * Set by mute and unMute, and by onRemoteUserAudioMuted, which copies the message's is_self
     * flag into it.
     */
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

    public int getAdhocSheduledSessionID() {
        return adhocSheduledSessionID;
    }

    public void setAdhocSheduledSessionID(int adhocSheduledSessionID) {
        this.adhocSheduledSessionID = adhocSheduledSessionID;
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

    /**
     * Counts as a moderator role for isIncoming and for the is*ModeExist checks, but not for
     * isModerator.
     */
    public boolean isAssignModerator(){
        return assignModeratorStatus;
    }
    public void setAssignModeratorStatus(boolean accept){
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
    public String getPinnedUser(){return this.pinnedUser;}
    public void setAccept (boolean accept){
        this.accept = accept;
    }
    public boolean isAccepted (){
        return this.accept;
    }

    public void setModeratorStatus(boolean moderatorStatus){
        this.moderatorStatus = moderatorStatus;
    }
    public boolean isModerator(){
        return moderatorStatus;
    }

    public void setViewOnlyTypes (ArrayList<ApplicationConstants> viewOnlyUsers) {this.viewOnlyTypes = viewOnlyUsers ; }
    public ArrayList<ApplicationConstants> getViewOnlyTypes() {return this.viewOnlyTypes ; }
    public int getSupervisoryMode () {return this.supervisoryMode ; }
    /**
     * The current mode always follows the argument, while the priority mode only ever rises.
     * Example: setSupervisoryMode(2) then setSupervisoryMode(1) leaves supervisoryMode 1 and
     * prioritySupervisoryMode 2, so hangup sends 2.
     */
    public void setSupervisoryMode (int supervisoryMode) {
        this.supervisoryMode = supervisoryMode;
        if (this.prioritySupervisoryMode < supervisoryMode) {
            this.prioritySupervisoryMode = supervisoryMode;
        }
    }
    public JSONObject getOldSessionIds() {
        return oldSessionIds;
    }
    public void setOldSessionIds(JSONObject oldSessionIds) {
        this.oldSessionIds = oldSessionIds;
    }
    public void setrSupName (String rSupName) {
        this.rSupName = rSupName; }
    public String getrSupName () {
        return this.rSupName ;}


    /**
     * Decides whether a tile should show as audio only, meaning audio is present and video is not.
     * Users listed by addAudioOnlyUser answer true at once. "self" is judged from the local
     * publish objects; other users are judged from the room mask in a normal call, or from their
     * own ConnectMeUser objects in an ad hoc session call. Any exception gives false.
     */
    public boolean isAudioOnlyConnectMeCall(String strUser) {
        try {

            if(audioOnlyUsersList.contains(strUser)){
                return true;
            }


            boolean bIsVideoAvailable = false;
            boolean bIsAudioAvailable = false;

            if (strUser.equalsIgnoreCase("self")) {

                // A moderator counts a local session as available as soon as it exists; a
                // participant counts it only when it publishes, meaning getViewOnly is 0.
                if (isModerator()) {
                    if (connectMeAudioPublishObj != null) {
                        bIsAudioAvailable = true;
                    }

                    if (connectMeVideoPublishObj != null) {
                        bIsVideoAvailable = true;
                    }
                } else {
                    if (connectMeVideoPublishObj != null && connectMeVideoPublishObj.getViewOnly() == 0) {
                        bIsVideoAvailable = true;
                    }
                    if (connectMeAudioPublishObj != null &&  connectMeAudioPublishObj.getViewOnly() == 0) {
                        bIsAudioAvailable = true;
                    }
                }
            } else {
                // Outside ad hoc calls every remote user gets the same answer from the room mask.
                // Example: mask 2 gives audio without video and so returns true; mask 6 gives
                // video as well and so returns false.
                if(!isAdhocSessionCall) {
                    // media type bits: 2 = audio, 4 = video
                    bIsAudioAvailable = (getMediaType() & 2) >0;
                    bIsVideoAvailable = (getMediaType() & 4) >0;
                }else{
                    // strip the "viewer#" prefix to get the real user name
                    String strRealViwerName = strUser;
                    if (strUser.contains("viewer#")) {
                        // 7 is the length of "viewer#", so "viewer#bob" looks up "bob".
                        strRealViwerName = strUser.substring(7);
                    }
                    ConnectMeUser cmuser = userList.get(strRealViwerName);
                    // A name with no entry in userList is reported as audio only rather than being
                    // looked up further.
                    if(cmuser == null){
                        WSLog.writeInfoLog(TAG, "[isAudioOnlyConnectMeCall] THIS SHOULD NOT HAPPENED. IF WE GET THIS CASE THERE IS A SERIOUS ISSUE. strUser : " + strUser);
                        return true;
                    }

                    // For a "viewer#" tile, the user's screen share viewer counts as video even
                    // when that user has no camera video.
                    bIsVideoAvailable = cmuser.connectMeVideo != null || (strUser.contains("viewer#") && cmuser.screenShareConnectMeVideo != null);
                    bIsAudioAvailable = cmuser.connectMeAudio != null;
                }
            }

            if (bIsVideoAvailable == false && bIsAudioAvailable == true) {
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isAudioOnlyConnectMeCall] Exception " + e);
        }
        return false;
    }

    /**
     * 8 is screen share alone and 24 is screen share plus IM (8 | 0x10). Any other mask returns
     * false, including 10, which is screen share plus audio.
     */
    public boolean isScreenShareOnly() {
        try {
            if(getMediaType() == 8){
                return true;
            }

            if(getMediaType() == 24){
                return true;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isScreenShareEnabled] Exception " + e);
        }
        return false;
    }

    /**
     * Stores a copy made by a toString and parse round trip, so later changes to pObj do not reach
     * the room. A null argument keeps the previous object.
     */
    public void setParamsJsonObj(JSONObject pObj) {
        if (pObj != null) {
            try {
                paramsJsonObj = new JSONObject(pObj.toString());
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[setParamsJsonObj] Exception " + e);
            }
        }
    }
    /**
     * Runs on the invite Timer's thread 60000 ms after inviteUser started the timer. It sorts the
     * listed users into joined and not joined, then either times out the whole call or reports
     * only the users who did not join.
     */
    private void onInviteTimerCallBack() {
        try {
            ArrayList<String> alJoinedUser = new ArrayList<String>();
            ArrayList<String> alUnJoinedUser = new ArrayList<String>();
            JSONArray alUnJoinedUserList = new JSONArray();


            // Cleared first, so a later inviteUser can start a fresh timer even if the work below
            // fails.
            inviteTimeoutTimer = null;

            // The user list is copied into local lists while holding the room monitor, so that
            // concurrent synchronized handlers cannot change it during the scan.
            synchronized (this) {
            Iterator<?> it_userlist = userList.keySet().iterator();

            while (it_userlist.hasNext()) {
                String strUser = (String) it_userlist.next();
                ConnectMeUser cmuser = userList.get(strUser);

                if (cmuser == null) {
                    continue;
                }

                if(cmuser.isJoined()){
                    alJoinedUser.add(strUser);
                }else{
                    alUnJoinedUser.add(strUser);
                    alUnJoinedUserList.put(cmuser.getUser());
                }
            }
            }

            // No one joined: the UI gets the timeout event, and the room is hung up unless it is a
            // conference. Everyone joined: nothing is done. A mix: message 253 goes out listing
            // only the unjoined users. Example: with a joined, b not joined, the payload is a JSON
            // array holding b's entry.
            if (alJoinedUser.size() == 0) {
                WSNotification.getInstance().sendNotification("notification_connectme_timeout", getUid());

                if (!isConference()) {
                    hangup();
                }
            } else if (alUnJoinedUser.size() == 0) {
                return;
            } else {
                // Report the timeout for the users who have not joined
                StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), alUnJoinedUserList.toString(), getSMsgId(), getOriginalMessage(), isDirectStream() ? 1 : 0, 253, new JSONObject());
            }
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "[onInviteTimerCallBack] Exception :: " + e);
        }
    }

    /**
     * Runs on the incoming Timer's thread once the ring timeout expires without an answer. It
     * stops the ring, drops the room from ConnectMeHandler, refreshes the UI and stops call audio.
     */
    private void onIncomingTimerCallBack() {
        try{
            incomingCallTimer = null;
            getAudioPlayer().stopRingTone();
            ConnectMeHandler.getInstance().removeRoom(getUid());
            sendNotification();
            WSAudioHandler.getInstance().stop();
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[onIncomingTimerCallBack] Exception :: " + e);
        }
    }

    /**
     * Builds the wrapper that every outgoing comment message here passes as its original message:
     * moderator name as both moderatorname and fromuser, an empty msg and msgtype 60. Returns null
     * if building it throws.
     */
    public String getOriginalMessage() {
        try {
            JSONObject retObj = new JSONObject();
            retObj.put("moderatorname", getModerator());
            retObj.put("msg", "");
            retObj.put("fromuser", getModerator());
            retObj.put("msgtype", 60);
            return retObj.toString();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getOriginalMessage] Exception " + e);
        }
        return null;
    }

    /**
     * Stops, with "leave", each of the user's three remote media objects that exist (video, audio,
     * screen share) and clears the references. The user's entry stays in userList; callers remove
     * it themselves.
     */
    private void stopConnectMeUser(ConnectMeUser cmuser) {
        if (cmuser == null) {
            return;
        }
        try {
            if (cmuser.getConnectMeVideo() != null) {
                cmuser.getConnectMeVideo().stop("leave");
                cmuser.connectMeVideo = null;
            }
            if (cmuser.getConnectMeAudio()  != null) {
                cmuser.getConnectMeAudio().stop("leave");
                cmuser.connectMeAudio = null;
            }

            if (cmuser.getScreenShareConnectMeVideo() != null) {
                cmuser.getScreenShareConnectMeVideo().stop("leave");
                cmuser.screenShareConnectMeVideo = null;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopConnectMe] Exception " + e);
        }
    }



    /**
     * Sends both the room update and the remote options update, keyed by the room uid; most state
     * changes below end with this call.
     */
    private void sendNotification() {
        try {
            WSNotification.getInstance().sendNotification("notification_connectme_update", getUid());
            WSNotification.getInstance().sendNotification("ws_notification_cm_remote_options_update", getUid());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendNotification] Exception " + e);
        }
    }


    /**
     * Removes the front or the back camera feed from rendering according to the stored camera
     * flag, then disposes the shared stream.
     */
    private void removeLocalRendering() {
        try {
            if (isFrontCameraActive()) {
                getWSStream().removeFromRendering();
            } else {
                getWSStream().removeBackCameraFromRendering();
            }

            getWSStream().dispose();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[removeLocalRendering] Exception " + e);
        }
    }

    /**
     * Full local teardown. It stops every remote user's media and empties userList and the remote
     * sharer list, then stops the start session, IM, audio, video and desk share sessions, and
     * finally releases local rendering. Each stop uses "leave".
     */
    private void stopConnectMe() {
        try {
            Iterator<String> itr = userList.keySet().iterator();
            while (itr.hasNext()) {
                String strUser = itr.next();
                ConnectMeUser cmuser = userList.get(strUser);
                if (cmuser != null) {
                    stopConnectMeUser(cmuser);
                }
            }
            userList.clear();
            remoteScreenshareModeratorList.clear();

            if (connectStartSession != null) {
                connectStartSession.stop("leave");
                connectStartSession = null;
            }

            //Stop Connect IM publish

            if (connectMeIMPublishObj != null) {
                connectMeIMPublishObj.stop("leave");
                connectMeIMPublishObj = null;
            }


            //Stop Connect Audio publish

            if (connectMeAudioPublishObj != null) {
                connectMeAudioPublishObj.stop("leave");
                connectMeAudioPublishObj = null;
            }

            //Stop Connect Video broadcast

            if (connectMeVideoPublishObj != null) {
                connectMeVideoPublishObj.stop("leave");
                connectMeVideoPublishObj = null;
            }

            // Stop Screen Sharing

            if (screenShareConnectMeVideoObj != null && screenShareConnectMeVideoObj.bIsJoined) {
                screenShareConnectMeVideoObj.stop("leave");
                screenShareConnectMeVideoObj = null;
            }

            removeLocalRendering();

        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopConnectMe] Exception " + e);
        }
    }

    /**
     * Creates and joins the IM session once. When the mask enables IM it reuses the saved "im" uid
     * or builds "IM_" plus the room uid, copies the room identity and moderator details, and sets
     * a moderator or publisher role. A non-moderator joins as view-only when viewOnlyTypes holds
     * WS_IM_VIEWER.
     */
    private void createIMConnectMeObject() {
        try {
            if (connectMeIMPublishObj != null) {
                WSLog.writeInfoLog(TAG, "[connectMeIMPublishObj]  -- ALREADY CONNECT AUDIO IS AVAILABLE -- ");
                return;
            }

            JSONObject mediaObj = getMediaTypes();
            int im = mediaObj.getInt("im");

            // For a moderator getMediaTypes gives 0x10 or 0 here; for a participant it gives 1 or
            // 0. Only zero versus non-zero matters.
            if (im != 0) {
                String strSavedUid = null;
                JSONObject confinfo = getCmModeratorDetsilsObj();
                if(getOldSessionIds().has("im")){
                    strSavedUid = getOldSessionIds().getString("im");
                }

                connectMeIMPublishObj = new ConnectMeIM();
                connectMeIMPublishObj.setSid(getSid());
                if (strSavedUid != null && !strSavedUid.isEmpty()) {
                    connectMeIMPublishObj.setUid(strSavedUid);
                }else{
                    connectMeIMPublishObj.setUid("IM_" + getUid());
                }
                connectMeIMPublishObj.setName(ContactsHandler.getInstance().getLoggedInUser());
                connectMeIMPublishObj.setConnectMeId(getUid());
                connectMeIMPublishObj.setSMsgId(getSMsgId());
                connectMeIMPublishObj.setTeamName(getTeamName());
                connectMeIMPublishObj.setDirect(isDirectStream());
                connectMeIMPublishObj.setMediaType(getMediaType());

                if(confinfo!=null){
                    connectMeIMPublishObj.setNodeProxyUrls(confinfo.has("nodeproxyurl") ? confinfo.getString("nodeproxyurl") : "");
                    connectMeIMPublishObj.setCmModeratorSiteName(confinfo.has("sitename") ? confinfo.getString("sitename") : "");
                }


                if (isModerator()) {
                    connectMeIMPublishObj.setRole("connectme_moderator_im");
                    connectMeIMPublishObj.setRoomId(getRoomId());
                    connectMeIMPublishObj.setModeratorStatus(true);
                } else {
                    connectMeIMPublishObj.setRole("connectme_publisher_im");
                    connectMeIMPublishObj.setRoomId(getRoomId());
                    connectMeIMPublishObj.setModeratorStatus(false);
                    if(viewOnlyTypes.contains(ApplicationConstants.WS_IM_VIEWER)){
                        connectMeIMPublishObj.setViewOnly(1);
                    }else{
                        connectMeIMPublishObj.setViewOnly(0);
                    }
                }

                NodeProxyHandler.getInstance().join(connectMeIMPublishObj, true);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createIMConnectMeObject] Exception " + e);
        }
    }

    /**
     * Creates and joins the local audio session once. It is created when either audio or video is
     * enabled, so a video call also gets this audio session. A non-moderator gets the room id and
     * joins view-only under WS_AUDIO_VIEWER or WS_AUDIO_VIDEO_VIEWER; a moderator gets no room id
     * here.
     */
    private void createAudioConnectMeObject() {
        try {
            if (connectMeAudioPublishObj != null) {
                WSLog.writeInfoLog(TAG, "[createAudioConnectMeObject]  -- ALREADY CONNECT AUDIO IS AVAILABLE -- ");
                return;
            }

            JSONObject mediaObj = getMediaTypes();
            int video = mediaObj.getInt("video");
            int audio = mediaObj.getInt("audio");

            WSLog.writeInfoLog(TAG, "[createAudioConnectMeObject] Audio :: " + audio + " :: video :: " + video);

            if (audio != 0 || video != 0) {
                String strSavedUid = null;
                JSONObject confinfo = getCmModeratorDetsilsObj();
                if(getOldSessionIds().has("audio")){
                    strSavedUid = getOldSessionIds().getString("audio");
                }

                connectMeAudioPublishObj = new ConnectMeAudio();
                connectMeAudioPublishObj.setSid(getSid());
                // A saved "audio" uid from an earlier session is reused; otherwise the uid is
                // "AUDIO_" plus the room uid.
                if (strSavedUid != null && !strSavedUid.isEmpty()) {
                    connectMeAudioPublishObj.setUid(strSavedUid);
                }else{
                    connectMeAudioPublishObj.setUid("AUDIO_" + getUid());
                }




                connectMeAudioPublishObj.setName(ContactsHandler.getInstance().getLoggedInUser());
                connectMeAudioPublishObj.setConnectMeId(getUid());
                connectMeAudioPublishObj.setSMsgId(getSMsgId());
                connectMeAudioPublishObj.setTeamName(getTeamName());
                connectMeAudioPublishObj.setDirect(isDirectStream());
                connectMeAudioPublishObj.setMediaType(getMediaType());

                if(confinfo!=null){
                    connectMeAudioPublishObj.setNodeProxyUrls(confinfo.has("nodeproxyurl") ? confinfo.getString("nodeproxyurl") : "");
                    connectMeAudioPublishObj.setCmModeratorSiteName(confinfo.has("sitename") ? confinfo.getString("sitename") : "");
                }

                if (isModerator()) {
                    connectMeAudioPublishObj.setRole("connectme_moderator_audio");
                    connectMeAudioPublishObj.setModeratorStatus(true);
                } else {
                    connectMeAudioPublishObj.setRole("connectme_publisher_audio");
                    connectMeAudioPublishObj.setRoomId(getRoomId());
                    connectMeAudioPublishObj.setModeratorStatus(false);
                    if(viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIEWER) || viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIDEO_VIEWER)){
                        connectMeAudioPublishObj.setViewOnly(1);
                    }else{
                        connectMeAudioPublishObj.setViewOnly(0);
                    }
                }

                NodeProxyHandler.getInstance().join(connectMeAudioPublishObj, true);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createAudioConnectMeObject] Exception " + e);
        }
    }

    /**
     * Creates and joins the local video session once, only when video is enabled. A non-moderator
     * without a room id returns quietly; onGotRoomId later stores the id and calls
     * createConnectSessions, which reaches this method again.
     */
    private void createConnectMeObject() {
        try {
            if (connectMeVideoPublishObj != null) {
                WSLog.writeInfoLog(TAG, "[createConnectMeObject]  -- ALREADY CONNECT VIDEO IS AVAILABLE -- ");
                return;
            }

            if (!isModerator() && (getRoomId() == null || getRoomId().isEmpty())) {
                return;
            }

            JSONObject mediaObj = getMediaTypes();
            int video = mediaObj.getInt("video");

            WSLog.writeInfoLog(TAG, "[createConnectMeObject] video :: " + video);

            if (video != 0) {

                String strSavedUid = null;
                JSONObject confinfo = getCmModeratorDetsilsObj();
                if(getOldSessionIds().has("video")){
                    strSavedUid = getOldSessionIds().getString("video");
                }

                connectMeVideoPublishObj = new ConnectMeVideo();
                if (strSavedUid != null && !strSavedUid.isEmpty()) {
                    connectMeVideoPublishObj.setUid(strSavedUid);
                }else{
                    connectMeVideoPublishObj.setUid("VIDEO_" + getUid());
                }
                connectMeVideoPublishObj.setName(ContactsHandler.getInstance().getLoggedInUser());
                connectMeVideoPublishObj.setConnectMeId(getUid());
                connectMeVideoPublishObj.setSMsgId(getSMsgId());
                connectMeVideoPublishObj.setTeamName(getTeamName());
                connectMeVideoPublishObj.setDirect(isDirectStream());
                connectMeVideoPublishObj.setMediaType(getMediaType());
                connectMeVideoPublishObj.setSid(getSid());

                if(confinfo!=null){
                    // The node proxy URL and site name from the moderator details are applied to
                    // connectMeVideoPublishObj here.
                    connectMeVideoPublishObj.setNodeProxyUrls(confinfo.has("nodeproxyurl")?confinfo.getString("nodeproxyurl"):"");
                    connectMeVideoPublishObj.setCmModeratorSiteName(confinfo.has("sitename")?confinfo.getString("sitename"):"");
                }

                // A moderator publishes under "connectme_moderator" with no room id. A participant
                // joins the known room and is view-only under WS_AUDIO_VIDEO_VIEWER or
                // WS_AUDIO_PUBLISHER_VIDEO_VIEWER.
                if (isModerator()) {
                    connectMeVideoPublishObj.setRole("connectme_moderator");
                    connectMeVideoPublishObj.setModeratorStatus(true);
                } else {
                    connectMeVideoPublishObj.setRole("connectme_publisher");
                    connectMeVideoPublishObj.setRoomId(getRoomId());
                    connectMeVideoPublishObj.setModeratorStatus(false);
                    if(viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIDEO_VIEWER) || viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_PUBLISHER_VIDEO_VIEWER)){
                        connectMeVideoPublishObj.setViewOnly(1);
                    }else{
                        connectMeVideoPublishObj.setViewOnly(0);
                    }
                }

                NodeProxyHandler.getInstance().join(connectMeVideoPublishObj, true);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createConnectMeObject] Exception " + e);
        }
    }

    /**
     * Starts the ring timeout only if none is running, so repeated calls keep the first deadline.
     */
    public void startIncomingCallTimer(){
        try{
            if(incomingCallTimer != null){
                return;
            }
            // Push-delivered calls ring for 30 seconds and other calls for 60 seconds before
            // onIncomingTimerCallBack drops the room.
            int incomingCallTimeout = pushCallStatus ? 30000 : 60000;
            incomingCallTimer = new Timer();
            incomingCallTimer.schedule(new TimerTask(){
                @Override
                public void run(){
                    onIncomingTimerCallBack();
                }
            }, incomingCallTimeout);
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[startIncomingCallTimer] Exception :: " + e);
        }
    }

    /**
     * Registers the invitees as not joined, replacing any existing entry with the same name. While
     * mute-all is active each one starts muted. A null list does nothing.
     */
    public synchronized void setUserList(ArrayList<String> strUserList){

        if(strUserList == null) return;

        try{
            for (String strUser : strUserList) {
                ConnectMeUser user = new ConnectMeUser();
                user.setUser(strUser);
                user.setJoinStatus(false);
                if(isModeratorMutedAllAudio()){
                    user.setMuteStatus(true);
                }
                userList.put(strUser, user);
            }
        }catch(Exception e) {
            WSLog.writeErrLog(TAG, "[setUserList] Exception " + e);
        }
    }

    /**
     * Returns an existing entry unchanged, even when it lacks the medium asked for, which is why
     * the callers add a missing media object themselves. A new user is marked joined and gets one
     * object chosen by mediaType: 2 audio, 4 video, 8 screen share (skipped for a moderator); any
     * other value gives no object. Returns null on failure.
     */
    public synchronized ConnectMeUser addIncomingUser(String strUser, int mediaType){
        try{

            ConnectMeUser existingUser = userList.get(strUser);

            if(existingUser!=null) return existingUser;

            ConnectMeUser user = new ConnectMeUser();

            // media type: 2 = audio, 4 = video, 8 = screen share
            switch(mediaType) {
                case 2:{
                    user.connectMeAudio = new ConnectMeAudio();
                    break;
                }
                case 4: {
                    user.connectMeVideo = new ConnectMeVideo();
                    break;
                }
                case 8:{
                    if(!isModerator()) {
                    user.screenShareConnectMeVideo = new ConnectMeVideo();
                    }
                    break;
                }
            }

            user.setUser(strUser);
            user.setJoinStatus(true);

            // Mute-all applies to every new user except the moderator.
            if(!strUser.equalsIgnoreCase(getModerator()) && isModeratorMutedAllAudio()){
                user.setMuteStatus(true);
            }

            userList.put(strUser, user);

            return user;
        }catch(Exception e) {
            WSLog.writeErrLog(TAG, "[addIncomingUser] Exception "+ e);
        }
        return  null;
    }		
	
	
	/**
	 * Sends message 250 with the mask, the invitees, the moderator, the node proxy URL and the
	 * site name, then starts the shared invite timeout and plays the outgoing tone while this
	 * device has not joined yet.
	 */
	public void inviteUser(JSONArray users)  {
		try {			
			JSONObject obj = new JSONObject();
			obj.put("mediatype", getMediaType());
			obj.put("users",users);
			obj.put("moderatorname", getModerator());
			String strUserId = ContactsHandler.getInstance().getLoggedInUser();
			// The site is the text after the last "@" of the logged-in user, so "user@site" gives
			// "site"; a name with no "@" is used whole.
			String siteName = strUserId.substring(strUserId.lastIndexOf("@")+1);
	        // The node proxy address comes from the saved preference, falling back to
	        // WorldsmartProperties.DEFAULT_NODE_IP when it is missing or empty.
	        String strWebSocketURL = WSSharePreferences.getInstance().getParam("allinonedetails.settings.mobilesettings.generalsettings.settings.nodeproxyip");
	        if(strWebSocketURL == null || strWebSocketURL.isEmpty())
	        	strWebSocketURL = WorldsmartProperties.DEFAULT_NODE_IP;
			obj.put("nodeproxyurl", strWebSocketURL);
			obj.put("sitename",siteName); 

			// 250: invitation sent by the moderator
			StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), obj.toString(), getSMsgId(),
													getOriginalMessage(), (isDirectStream()?1:0), 250, new JSONObject());
			
			// Only one invite timer exists at a time; later invites reuse it. After 60000 ms it
			// calls onInviteTimerCallBack unless updateInviteTimer or hangup cancelled it first.
			if(inviteTimeoutTimer == null) {
				inviteTimeoutTimer = new Timer();
				inviteTimeoutTimer.schedule(new TimerTask() {					
					@Override
					public void run() {
						onInviteTimerCallBack();
					}
				}, 60000);
			}
			
			if(!isJoined())
				getAudioPlayer().playOutgoingTone();
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[inviteUser] Exception "+e);
		}
	}
	
	/**
	 * Cancels the invite timeout once every user present in userList has joined. The flag starts
	 * true and any unjoined entry turns it false; an empty list keeps it true and so also cancels
	 * the timer.
	 */
	private void updateInviteTimer(){
		try {
			Iterator iter = userList.keySet().iterator();
			boolean isAnyUserInvited = true;
			String id;
			while(iter.hasNext()){
				id = (String) iter.next();
				ConnectMeUser cmUser = userList.get(id);
				
				if(cmUser != null){
					if(cmUser.isJoined())
						continue;					
					
					isAnyUserInvited = false;
				}						
			}
			
			if(isAnyUserInvited && inviteTimeoutTimer != null){
				inviteTimeoutTimer.cancel();
				inviteTimeoutTimer = null;
			}			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateInviteTimer] Exception :: "+e);
		}
	}
	
	
	
	/**
	 * Order matters: the peer connection factory has to exist before createMediaStream builds
	 * local tracks, and those tracks have to exist before the sessions publish them.
	 */
	public void createLocalStream() {
		try {
			getWSStream().initPeerConnectionFactory();
			createMediaStream();
			createConnectSessions();
			setConnected(true);
			setJoinStatus(true);
			sendNotification();
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[createLocalStream] Exception :: "+e);
		}
	}
	
	
	/**
	 * Acts only for a participant, judged on the room object held by NodeProxyHandler. When status
	 * is 1 it reapplies a mute or video block already recorded in the room's flags by calling mute
	 * or blockSelfVideo again, which also resends the state to the others. blockSelfVideo does
	 * nothing until the room is joined.
	 */
	public void updateStreamsOnWaitingRoomStatus(int status){
		try {
			ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();
			if(roomObj == null){
				WSLog.writeErrLog(TAG, "[updateStreamsOnWaitingRoomStatus] got room obj null ");
				return;
			}
			if(roomObj.isModerator())
				return;
			
			
			WSLog.writeInfoLog(TAG, "[updateStreamsOnWaitingRoomStatus] ------ ");
			if(status == 1){
				if(isMuted())
					mute();
				
				if(isVideoBlocked())
					blockSelfVideo();
			}				
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateStreamsOnWaitingRoomStatus] Exception :: "+e);
		}
	}
	
	// Accepts the call: sends the accept message and creates the start session object.
	// Retries every second until the web socket is connected or loaded.
	public void accept(boolean bIsFromUrl)  {
		try {
			if(!WSWebSocket.getInstance().isConnected() && !WSWebSocket.getInstance().isLoaded()) {
				try {
					new Timer().schedule(new TimerTask() {
						
						@Override
						public void run() {
							accept(bIsFromUrl);
							
						}
					}, 1000);
					return;
				}catch (Exception e) {
					WSLog.writeErrLog(TAG, "[accept] Exception : "+e);
				}
			}
			// The ring tone and the incoming timer are stopped before the connected check, so a
			// second accept on a connected room still silences them but sends nothing.
			getAudioPlayer().stopRingTone();

            if(incomingCallTimer != null){
                incomingCallTimer.cancel();
                incomingCallTimer = null;
            }

			if(isConnected())
				return;

			setAccept(true);

			// Joining from a URL puts focus on the local tile. Otherwise focus moves from "self"
			// to the caller. This path needs talkingUser to be non-null.
			if(bIsFromUrl)
				setTalkingUser("self");
			else if(getTalkingUser().equalsIgnoreCase("self")) {
				setTalkingUser(getCaller());
			}

			// "sup_mode" carries the current supervisory mode and is left out while the mode is
			// -1.
			JSONObject obj = new JSONObject();
			if(getSupervisoryMode() != -1)
				obj.put("sup_mode", getSupervisoryMode());

			// 251: invitation accepted
			StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), obj.toString(), getSMsgId(),
													getOriginalMessage(), (isDirectStream()?1:0), 251, new JSONObject());

			sendNotification();

			// The start session is created after message 251 has been sent, from the role that
			// isIncoming gives.
			createStartSessionObject();
			// Enabling Audio Communication Mode
			WSAudioHandler.getInstance().enableCommunicationMode();
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[accept] Exception "+e);
		}
	}
	
	/**
	 * Accepts moderator details only on an incoming device and only the first time: it stores them
	 * and points NodeProxyConnecter at their "nodeproxyurl". Any other call is only logged.
	 */
	public void updateNodeProxyUrl(JSONObject obj) {
		try {
			if(obj != null && isIncoming() && getCmModeratorDetsilsObj() == null){
				setCmModeratorDetsilsObj(obj);
				String strWebSocketURL = obj.getString("nodeproxyurl");
				NodeProxyConnecter.getInstance().setNodeProxyUrl(strWebSocketURL);
			}else
				WSLog.writeErrLog(TAG, "We shouldn't get this event at all we must check with web what happened jsonObject "+ obj);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateNodeProxyUrl] Exception "+e);
		}
	}

	/**
	 * Ends this device's part of the call. It picks the hangup message from the role and progress,
	 * sends it, tears down all local and remote media, drops the room and stops call audio.
	 */
	public void hangup() {
		try {
			// The foreground service for screen capture is stopped only on API level 29 and
			// higher, and only when a multi-mode screen is attached.
			if(Build.VERSION.SDK_INT >= 29 && getConnectMeMultiMode() != null)
				getConnectMeMultiMode().stopForeGroundServiceForScreenShare();

			int hangupOption = 0;
			
			getAudioPlayer().stopRingTone();

			// Both timers are cancelled before any signalling, so neither the ring timeout nor the
			// invite timeout can fire after teardown.
			if(incomingCallTimer != null){
				incomingCallTimer.cancel();
				incomingCallTimer = null;
			}
			if(inviteTimeoutTimer != null){
				inviteTimeoutTimer.cancel();
				inviteTimeoutTimer = null;
			}
			
			// 254: rejected before accepting, 253: moderator cancelled before accept, 252: cancelled
			if(!isConnected() && isIncoming())
				hangupOption = 254;
			else if(!isJoined() && !isIncoming())
				hangupOption = 253;
			else 
				hangupOption = 252;			
			
			// Example: a moderator hanging up before any invitee joined has isJoined false and
			// isIncoming false, so 253 is sent. An invitee rejecting before accepting has
			// isConnected false and isIncoming true, so 254. Anyone already in the call gets 252.
			JSONObject obj = new JSONObject();
			obj.put("moderatorname",getModerator());
			obj.put("msg", "");
			obj.put("fromuser", getModerator());
			obj.put("msgtype", 60);
			if(getSupervisoryMode() != -1)
				obj.put("sup_mode", prioritySupervisoryMode);
			
			StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), obj.toString(), getSMsgId(),
													getOriginalMessage(), (isDirectStream()?1:0), hangupOption, new JSONObject());
			stopConnectMe();
			
			ConnectMeHandler.getInstance().removeRoom(getUid());
			WSNotification.getInstance().sendNotification("notification_connectme_update", getRoom());

			// Once no room is left and no home activity context exists, the Bluetooth registration
			// made for push calls is released.
			if(ConnectMeHandler.getInstance().getRoomList().size() == 0) {
				if (APPMediator.getInstance().getHomeActivityContext() == null)
					SoftPhoneHandler.getInstance().unRegisterBluetoothOnPushCall();
			}

			WSAudioHandler.getInstance().stop();
		}catch (Exception e) {			
			WSLog.writeErrLog(TAG, "[hangup] Exception "+e);
		}
	}

	/**
	 * Lists the keys of userList whose entries are not null, in map order. An empty map or an
	 * exception gives an empty list.
	 */
	public ArrayList<String> getParticipantList(){
		ArrayList<String> pLst = new ArrayList<>();
		try {
			String lUserId;
			ConnectMeUser user;
			HashMap<String, ConnectMeUser> usrLst = getUserList();
			if(usrLst.size() == 0)
				return pLst;
			
			Set connectMeUserLst = usrLst.keySet();
			Iterator iter = connectMeUserLst.iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				if( key == null)
					continue;
				
				lUserId = key.toString();				
				user = getUserList().get(lUserId);
				if( user == null)
					continue;
				
				pLst.add(lUserId);
			}
			
		}catch (Exception e) {			
			WSLog.writeErrLog(TAG, "[getParticipantList] Exception : "+e );
		}
		return pLst;
	}
	
	/**
	 * Builds the ordered list of tiles to show. "self" comes first when local media may be shown,
	 * then every joined, non-hidden remote user with audio or video, and then a "viewer#" tile for
	 * each remote screen share. While remove-all-video is active a participant leaves out its own
	 * tile and every user except the moderator.
	 */
	public ArrayList<String> getVideoUsersList(){
		ArrayList<String> vLst = new ArrayList<String>();
		try {
			
			String lUserId;
			boolean canShowVideo 	  = false;
			boolean canOnlyPlayAudio  = false;

			// A moderator's local sessions count as soon as they exist; a participant's count only
			// when they publish (view-only 0).
			if(isModerator()){
				canOnlyPlayAudio  = connectMeAudioPublishObj != null;
				canShowVideo  = connectMeVideoPublishObj != null;
			}else{
				if(connectMeVideoPublishObj != null && connectMeVideoPublishObj.getViewOnly() == 0)
					canShowVideo = true;
				
				if(connectMeAudioPublishObj != null && connectMeAudioPublishObj.getViewOnly() == 0)
					canOnlyPlayAudio = true;
				
			}			
			
			if((isModerator() || (!isModeratorRemovedAllVideo()))){
				// With video the self tile follows the hide flag; with audio only it is always
				// listed.
				if(canShowVideo){
					if(!isSelfVideoHidden())
						vLst.add("self");
				}else if(canOnlyPlayAudio)
					vLst.add("self");	
			}
			
			// A participant whose own tile ended up not listed moves focus from "self" to the
			// moderator, so the focus never points at a tile that is not shown.
			if(!isModerator() && talkingUser.equals("self") && vLst.size() == 0)
				talkingUser = getModerator();
				
			ConnectMeUser user = null;
			HashMap<String, ConnectMeUser> usrLst = getUserList();
			if(usrLst.size() == 0)
				return vLst;
			
			Set connectMeUserLst = usrLst.keySet();
			Iterator iter = connectMeUserLst.iterator();
			while (iter.hasNext()) {
				lUserId = iter.next().toString();
				user = getUserList().get(lUserId);				
				if(((!getModerator().equals(lUserId)) && (isModeratorRemovedAllVideo())) || user == null)
					continue;
				
				if(!user.isJoined())
					continue;
				
				if(user.isVideoHide())
					continue;
				
				// A user's screen share gets its own tile in addition to the camera or audio tile.
				// Example: bob with audio and a screen share yields "bob" and then "viewer#bob".
				if(user.connectMeAudio != null || (user.connectMeVideo != null && (!user.isVideoHide()))){
					vLst.add(lUserId);
				}
				if(user.getScreenShareConnectMeVideo() != null)
					vLst.add("viewer#"+lUserId);
			}
			
		}catch(Exception e) {
			WSLog.writeErrLog(TAG, "[getVideoUsersList] Exception : "+e);
		}
		return vLst;
	}
	
	/**
	 * Does nothing until joined. The flags are set before the track is looked up, so the block is
	 * recorded even when no video track exists; the others are only told when a track exists.
	 */
	public void blockSelfVideo(){
		try {
			if(!isJoined())
				return;
			
			setVideoBlockedBySelf(true);
			setVideoBlockedStatus(true);
			VideoTrack videoTrack = getWSStream().getVideoTrack();
			if(videoTrack == null)
				return;
			
			videoTrack.setEnabled(false);
			sendRemoteMuteVideo("self", true);
			
		} catch(Exception e) {
			WSLog.writeErrLog(TAG, "[blockSelfVideo] Exception : "+e);
		}
	}
	
	/**
	 * The flags and the unblock message always go out, but the track is re-enabled only when the
	 * moderator is not also blocking this device's video.
	 */
	public void unBlockSelfVideo(){
		try {
			if(!isJoined())
				return;
			
			setVideoBlockedBySelf(false);
			setVideoBlockedStatus(false);
			// the video track stays disabled while the moderator has muted this user's video
			if(!isSelfVideoMutedByModerator()){
				VideoTrack videoTrack = getWSStream().getVideoTrack();
				if(videoTrack == null)
					return;
				
				videoTrack.setEnabled(true);
			}
			
			sendRemoteMuteVideo("self", false);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[unBlockSelfVideo] Exception : "+e);	
		}
	}
	
	/**
	 * Flags and the self-mute message go out before any track lookup, so the others are told even
	 * when no local stream or audio track exists yet.
	 */
	public void mute() {
		try {
			setAudioMuteBySelf(true);
			setMuteStatus(true);
			sendSelfMute(true);
			if(getWSStream() == null) {
				return;
			}
			AudioTrack audioTrack = getWSStream().getAudioTrack();
	    	if(audioTrack == null) {
	    		return;
	    	}
	    	audioTrack.setEnabled(false);
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[mute] Exception : "+e);
		}
	}

	public void unMute() {
		try {
			setAudioMuteBySelf(false);
			setMuteStatus(false);
			sendSelfMute(false);
			
			// if the moderator has muted this user's audio, the track stays muted
			// even though the user unmutes self
			if(isSelfAudioMutedByModerator())
				return;
			
			if(getWSStream() == null)
				return;
			
			AudioTrack audioTrack = getWSStream().getAudioTrack();
	    	if(audioTrack == null)
	    		return;
	    	
	    	audioTrack.setEnabled(true);
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exceptioin in unMute :: "+e);
		}
	}
	
	/**
	 * Records the hide flag and asks the video publisher, if there is one, to hide the outgoing
	 * video.
	 */
	public void hideSelfVideo(){
		try {
			setHideSelfVideoStatus(true);
			if(connectMeVideoPublishObj != null)
				connectMeVideoPublishObj.hideOrUnHideVideo(true);				
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exeption in hideSelfVideo :: "+e);
		}
	}
	
	/**
	 * The flag is always cleared, but the video is shown again only when the moderator has not
	 * removed all video.
	 */
	public void unHideSelfVideo(){
		try {
			setHideSelfVideoStatus(false);
			if(isModeratorRemovedAllVideo())
				return;
				
			if(connectMeVideoPublishObj != null)
				connectMeVideoPublishObj.hideOrUnHideVideo(false);				
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exeption in unHideSelfVideo :: "+e);
		}
	}
	
	
	
	/**
	 * Requires the video bit of the mask, and switches through the video publisher's own stream,
	 * so the video session must already exist. The stored flag then records the back camera as
	 * active.
	 */
	public void enableBackCamera(){
		try {
			if(getWSStream() == null)
				return;
			
			int mediatype = getMediaType(); 
			// bit 4 marks video in the media type
			if((mediatype & 4) == 0)
				return;
			
			connectMeVideoPublishObj.getWSStream().switchCamera();
			setFrontCameraStatus(false);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exeption in enableBackCamera :: "+e);
		}  
		
	}
	
	public void enableFrontCamera(){
		try {
			if(getWSStream() == null)
				return;
			
			int mediatype = getMediaType(); 
			if((mediatype & 4) == 0)
				return;
			connectMeVideoPublishObj.getWSStream().switchCamera();		
			setFrontCameraStatus(true);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exeption in enableBackCamera :: "+e);
		}  
	}
	
	/**
	 * True as soon as a desk share object exists, whether or not it has joined yet.
	 */
	public boolean isScreenShareStarted(){
		return screenShareConnectMeVideoObj != null;						
	}
	
	/**
	 * Publishes this device's screen. Nothing happens before connection. When the start session is
	 * missing or not joined yet, the request is only flagged in isSCStartedBeforeStartSession. A
	 * second share is not started while one exists. The capture stream is built from the stored
	 * intent and size before the session joins.
	 */
	public void startShare() {
		try {
			if(!isConnected())
				return;

			if(connectStartSession == null || !connectStartSession.bIsJoined){
				isSCStartedBeforeStartSession = true;
				return;
			}
			isSCStartedBeforeStartSession = false;
			if(screenShareConnectMeVideoObj != null )
				return;
			
			getWSStream().createScreenShareVideoStream(screenShareIntent, screenShareWidth, screenShareHeight);
			
			String userName = ContactsHandler.getInstance().getLoggedInUser();
			// The moderator shares under "screenshare" and an incoming participant under
			// "remote_screenshare"; the uid is the saved "screenshare" id or the room uid plus
			// "_screenshare".
			String role = "screenshare";
			if(isIncoming())
				role = "remote_screenshare";
			
			JSONObject nodeProxyDetails = getCmModeratorDetsilsObj();
			String sessionId = null;
			if(getOldSessionIds().has("screenshare"))
				sessionId = getOldSessionIds().getString("screenshare");
			
			screenShareConnectMeVideoObj 					= new ConnectMeDeskshare();
			screenShareConnectMeVideoObj.setUid(sessionId == null || sessionId.isEmpty() ? getUid()+"_screenshare" : sessionId);
			screenShareConnectMeVideoObj.setName(userName);
			screenShareConnectMeVideoObj.setConnectMeId(getUid());
			screenShareConnectMeVideoObj.setRole(role);
			screenShareConnectMeVideoObj.setModeratorStatus(true);
			screenShareConnectMeVideoObj.setSMsgId(getSMsgId());
			screenShareConnectMeVideoObj.setTeamName(getTeamName());
			screenShareConnectMeVideoObj.setDirect(isDirectStream());
			screenShareConnectMeVideoObj.setMediaType(getMediaType());
			screenShareConnectMeVideoObj.setSid(getSid());

			// Unlike the other sessions, this one reads the node proxy addresses from the "urls"
			// key of the moderator details.
			if(nodeProxyDetails != null) {
				screenShareConnectMeVideoObj.setNodeProxyUrls(nodeProxyDetails.has("urls") ? nodeProxyDetails.getString("urls"):"");
				screenShareConnectMeVideoObj.setCmModeratorSiteName(nodeProxyDetails.has("sitename") ? nodeProxyDetails.getString("sitename"):"");
			}

			NodeProxyHandler.getInstance().join(screenShareConnectMeVideoObj,true);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[startShare] Exeption : "+e);
		}
	}

	/**
	 * Stores the capture parameters, then tries startShare at once. If the start session is not
	 * ready the parameters stay stored, and onConnected, onJoin or createConnectSessions call
	 * startShare again later.
	 */
	public void startScreenShare(Intent intent, int width, int height) {
		try {
			if(!isConnected())
				return;

			if(screenShareConnectMeVideoObj != null )
				return;

			screenShareIntent = intent;
			screenShareWidth = width;
			screenShareHeight = height;

			startShare();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[startScreenShare] Exeption : "+e);
		}
	}

	public void stopScreenShare() {
		try {
			if(screenShareConnectMeVideoObj == null)
				return;

			screenShareIntent = null;
			screenShareWidth = 0;
			screenShareHeight = 0;

		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[stopScreenShare] Exeption : "+e);
		}
	}
	
	/**
	 * Sends message 256 carrying this room's id to the others.
	 */
	private void updateRoomIdToUsers(){
		try {
			JSONObject obj = new JSONObject();
			obj.put("roomid", getRoomId());
			// 256: share the room id
			StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), obj.toString(), getSMsgId(), getOriginalMessage(), (isDirectStream()?1:0), 256, new JSONObject());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateRoomIdToUsers] Exeption : "+e);
		}
	}
	
	/**
	 * Sends message 257 so that joined users learn the moderator's site, node proxy URL and name.
	 * The template's placeholders are filled by WSUtil.doFormat from the sid, site name, node
	 * proxy URL and logged-in user, passed in that order.
	 */
	private void updateNodewProxyUrlToUsers(){
		try {
			String strUserId = ContactsHandler.getInstance().getLoggedInUser();
			String siteName = strUserId.substring(strUserId.lastIndexOf("@")+1);
			String strWebSocketURL = WSSharePreferences.getInstance().getParam("allinonedetails.settings.mobilesettings.generalsettings.settings.nodeproxyip");
			if(strWebSocketURL == null || strWebSocketURL.isEmpty())
				strWebSocketURL = WorldsmartProperties.DEFAULT_NODE_IP;
			
			String json = "{\"sid\":\"?\",\"sitename\":\"?\",\"urls\":[\"?\"],\"orginalmoderatorname\":\"?\"}";
			String finalJSON = WSUtil.doFormat(json, new String[]{
					getSid(), siteName, strWebSocketURL ,strUserId
			});
			WSLog.writeErrLog(TAG, "strWebSocketURL "+strWebSocketURL);
			// 257: share the node proxy url
			StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), finalJSON, getSMsgId(), getOriginalMessage(), (isDirectStream()?1:0), 257, new JSONObject());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateNodewProxyUrlToUsers] Exeption : "+e);
		}
	}


    /**
     * The caller picks the message type: onJoin and requestScreenShareRoomId send 262 from the
     * moderator side, onJoin sends 265 from an incoming device, and updateScreenShareRoomId passes
     * its own value through.
     */
    private void updateSceenShareRoomIdToUsers(int mediaType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("screenshareroomid", getScreenShareRoomId());
            StreamHandler.getInstance()
                    .onOutGoingCommentMessage(getSid(), getTeamName(), jsonObject.toString(), getSMsgId(),
                            getOriginalMessage(), isDirectStream() ? 1 : 0, mediaType, new JSONObject());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateSceenShareRoomIdToUsers] Exeption : " + e);
        }
    }

    /**
     * Function triggered when the webstream connection be established.
     * If the stream is a conference or has no users, the media session is set up;
     * otherwise all the users in the connectMeRoom get an invite.
     *
     * @param sMsgId the message id
     */
    public synchronized void onConnected(String sMsgId) {
        try {
            // The connected flag makes this run once per connection; onModeratorKickToWaitingRoom
            // clears it, so a later connection can run it again.
            if (isConnected())
                return;
            setConnected(true);
            setSMsgId(sMsgId);
            // Media starts at once only for a conference or a room with no invitees. Otherwise the
            // invitees are only invited, and media starts in onJoin when the first of them joins.
            if (isConference() || userList.size() == 0) {
                settingModeratorDetails();
                getWSStream().initPeerConnectionFactory();
                createMediaStream();
                sendNotification();
                createStartSessionObject();
                setJoinStatus(true);
                // A share requested before connection is started now that the start session is
                // being created; startShare defers again if that session has not joined yet.
                if (screenShareIntent != null) {
                    startShare();
                }
            } else {
                // Invite the users of the room
                JSONArray inviteArray = new JSONArray();
                for (String username : userList.keySet()) {
                    inviteArray.put(username);
                }
                inviteUser(inviteArray);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onConnected] Exception " + e);
        }
    }

    /**
     * Once the invited users join in the connectmeroom, this function is triggered
     *
     * @param strUserName invited user name
     */
    public synchronized void onJoin(String strUserName) {
        try {
            String strloggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            getAudioPlayer().stopRingTone();
            // Only the first join changes local setup. If the joining name is this device's own
            // user, the call was answered on another device, so the room is dropped here.
            // Otherwise, on the moderator side of a non-conference call, local media and the start
            // session start now.
            if (!isJoined()) {
                if (strUserName.equalsIgnoreCase(strloggedInUser)) {
                    WSLog.writeErrLog(TAG, "Some one Joined Our Call from MADM So Make Sure We Hangup the call from our side");
                    onAnswerOrDenyOnOtherDevice();
                    return;
                } else if (!isConference() && !isIncoming()) {
                    settingModeratorDetails();
                    getWSStream().initPeerConnectionFactory();
                    createMediaStream();
                    createStartSessionObject();

                    if (screenShareIntent != null) {
                        startShare();
                    }
                }
            }
            // A join by this device's own user is ignored from here on; only joins by other users
            // mark the room joined and trigger the messages below.
            if (strUserName.equalsIgnoreCase(strloggedInUser)) {
                WSLog.writeErrLog(TAG, "What went wrong who send this join request to us");
                return;
            } else {
                // re-set talking user
                if (getTalkingUser().equalsIgnoreCase("self")) {
                    setTalkingUser("self");
                }
                setJoinStatus(true);
            }

            WSNotification.getInstance().sendNotification("notification_connectme_update", getUid());
            WSNotification.getInstance().sendNotification("ws_notification_connectme_user_joined_toim", getUid(), new String[]{strUserName});
            // Every join re-checks whether all invitees are now in, which may cancel the invite
            // timeout.
            if (inviteTimeoutTimer != null)
                updateInviteTimer();

            // Only the moderator's device tells the others about its node proxy.
            if (getModerator().trim().equals(ContactsHandler.getInstance().getLoggedInUser())) {
                updateNodewProxyUrlToUsers();
            }
            // The moderator side sends the room id, the screen share room id as 262 and a media
            // type update. An incoming device only forwards its screen share room id, as 265.
            if (!isIncoming()) {
                if (getRoomId() != null && !getRoomId().isEmpty()) {
                    // push room id to all the joined people
                    updateRoomIdToUsers();
                }
                if (getScreenShareRoomId() != null && !getScreenShareRoomId().isEmpty()) {
                    updateSceenShareRoomIdToUsers(262);
                }
                sendMediaTypeUpdate();
            } else {
                if (getScreenShareRoomId() != null && !getScreenShareRoomId().isEmpty()) {
                    updateSceenShareRoomIdToUsers(265);
                }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onJoin] Exception : " + e);
        }
    }

    /**
     * Once the invited users cancel call, this function is triggered
     *
     * @param jsonObject the user name
     */
    public synchronized void onCancel(String jsonObject) {
        // Once the call is connected, only a cancel from the moderator ends it, compared ignoring
        // case. Before connection, any cancel tears down the whole room, not just the cancelling
        // user.
        try {
            {
                // Cleaning the notifications
                PushNotifications.getInstance().clearIncomingCallNotification();
                getAudioPlayer().stopRingTone();

                // Check If Already in Call
                if (isConnected()) {
                    if (getModerator() == null || !getModerator().equalsIgnoreCase(jsonObject)) {
                        return;
                    }
                    WSLog.writeInfoLog(TAG, "[onCancel] He is a Moderator So Just Hangup the call " + jsonObject);
                }
            }
            String username = jsonObject;
            lock.lock();
            stopConnectMeUser(userList.get(username));
            userList.remove(username);
            lock.unlock();
            stopConnectMe();
            ConnectMeHandler.getInstance().removeRoom(getUid());
            WSNotification.getInstance().sendNotification("notification_connectme_user_cancel", getUid(), new String[]{username});
            sendNotification();
            if (incomingCallTimer != null) {
                incomingCallTimer.cancel();
                incomingCallTimer = null;
            }
            WSAudioHandler.getInstance().stop();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCancel] Exception : " + e);
        }
    }

    /**
     * Drops the room locally without sending any hangup message, because the answer or the refusal
     * already happened on another device of the same user.
     */
    public void onAnswerOrDenyOnOtherDevice() {
        try {
            getAudioPlayer().stopRingTone();
            userList.clear();
            ConnectMeHandler.getInstance().removeRoom(getUid());
            sendNotification();
            if (incomingCallTimer != null) {
                incomingCallTimer.cancel();
                incomingCallTimer = null;
            }
            WSAudioHandler.getInstance().stop();
            PushNotifications.getInstance().clearIncomingCallNotification();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onAnswerOnOtherDevice] Exception : " + e);
        }
    }

    /**
     * Once the invited users deny call, this function is triggered
     *
     * @param username username
     */
    public synchronized void onDeny(String username) {
        try {
            PushNotifications.getInstance().clearIncomingCallNotification();

            if (username.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                WSLog.writeErrLog(TAG, "Some one Deny the Call So Make Sure We Hangup the call");
                if (isJoined() && isIncoming()) {
                    WSLog.writeInfoLog(TAG, " returning ----------------- > as I already answer this call here");
                    return;
                } else {
                    onAnswerOrDenyOnOtherDevice();
                    return;
                }
            } else {
                getAudioPlayer().stopRingTone();
                stopConnectMeUser(userList.get(username));
                userList.remove(username);
                WSNotification.getInstance().sendNotification("notification_connectme_user_deny", getUid(), new String[]{username});
                if (inviteTimeoutTimer != null)
                    updateInviteTimer();
            }
            if (userList.size() != 0)
                return;
            if (isConference() && !isIncoming())
                return;
            ConnectMeHandler.getInstance().removeRoom(getUid());
            sendNotification();
            WSAudioHandler.getInstance().stop();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDeny] Exception : " + e);
        }
    }

    /**
     * Once the user leave media, this function is triggered
     *
     * @param jsonObject the user name
     */
    public synchronized void onUserLeaveFromMedia(String jsonObject) {
        try {
            String username = jsonObject;
            lock.lock();
            stopConnectMeUser(userList.get(username));
            lock.unlock();
            if (getTalkingUser().equalsIgnoreCase(username)) {
                setTalkingUser("self");
            }
            WSNotification.getInstance().sendNotification("notification_connectme_user_left", getUid(), new String[]{username});
            return;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onUserLeaveFromMedia] Exception : " + e);
        }
    }

    /**
     * Once the user leave, this function is triggered
     *
     * @param jsonObject the user name
     */
    public synchronized void onLeave(String jsonObject, boolean isOtherVideoActiveNOW) {
        try {
            String username = jsonObject;
            // If the leaving user was pinned, or owned the screen share in focus, the pin and
            // focus are cleared so that setTalkingUser's guards let focus move to "self"
            // (moderator) or to the moderator (participant).
            if (getPinnedUser() != null && !getPinnedUser().isEmpty() && getPinnedUser().equalsIgnoreCase(username)) {
                {
                    setPinnedUser("");
                    talkingUser = "";
                    setTalkingUser(isModerator() ? "self" : getModerator());
                }
            } else if (getTalkingUser().contains("viewer#")) {
                if (getTalkingUser().substring("viewer#".length()).equalsIgnoreCase(username)) {
                    setPinnedUser("");
                    talkingUser = "";
                    setTalkingUser(isModerator() ? "self" : getModerator());
                }
            }
            //Clearing the Notification Immidiately when left
            PushNotifications.getInstance().clearIncomingCallNotification();
            getAudioPlayer().stopRingTone();
            // When the moderator leaves, the room is torn down here unless isOtherVideoActiveNOW
            // is true; the moderator-left event is sent either way and the method returns.
            if (username.equalsIgnoreCase(getModerator())) {
                if (!isOtherVideoActiveNOW) {
                    stopConnectMe();
                    ConnectMeHandler.getInstance().removeRoom(getUid());
                    sendNotification();
                    WSAudioHandler.getInstance().stop();
                }
                WSNotification.getInstance().sendNotification("notification_connectme_moderator_left", getUid());
                return;
            }
            lock.lock();
            stopConnectMeUser(userList.get(username));
            userList.remove(username);
            lock.unlock();
            if (getTalkingUser().equalsIgnoreCase(username)) {
                setTalkingUser("self");
            }
            WSNotification.getInstance().sendNotification("notification_connectme_user_left", getUid(), new String[]{username});
            // The room ends when its last participant leaves, except on the moderator's device in
            // a non-direct stream or in a session with no moderator.
            if (userList.size() != 0)
                return;
            if ((isModerator() && !isDirectStream()) || isNoModeratorSession())
                return;
            hangup();
            stopConnectMe();
            ConnectMeHandler.getInstance().removeRoom(getUid());
            sendNotification();
            WSAudioHandler.getInstance().stop();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onLeave] Exception : " + e);
        }
    }


    /**
     * Accepts only the first non-empty "roomid". It stores the id on the room and on the start
     * session, which must already exist, and then reruns createConnectSessions so that a
     * participant's video session, skipped earlier for lack of an id, can now be created.
     */
    public synchronized void onGotRoomId(JSONObject jsonObject) {
        try {
            if (!jsonObject.has("roomid") || jsonObject.getString("roomid").isEmpty())
                return;
            if (getRoomId() != null && !getRoomId().isEmpty()) {
                WSLog.writeInfoLog(TAG, "[onGotRoomId] ROOM ID ALREADY AVAILABLE :: " + getRoomId());
                return;
            }
            WSLog.writeInfoLog(TAG, "[onGotRoomId] ================ roomID :: " + jsonObject.getString("roomid"));
            setRoomId(jsonObject.getString("roomid"));
            connectStartSession.setRoomId(jsonObject.getString("roomid"));
            createConnectSessions();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onGotRoomId] Exception : " + e);
        }
    }

    /**
     * Starts viewing a remote user's screen share. The user entry is created or reused, and a
     * viewer object is added when addIncomingUser did not make one (existing user or moderator
     * device). Without a "screenshareroomid" the viewer stays unjoined. Otherwise it joins as
     * "viewer" under the room uid plus "_screenshare_" plus the name, and focus is forced to
     * "viewer#" plus the name.
     */
    public synchronized void onRemoteScreenShareStarted(String username, JSONObject jsonObject) {
        try {
            WSLog.writeErrLog(TAG, "[onRemoteScreenShareStarted] Started user " + username + " jsonObject " + jsonObject.toString());
            String strloggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            ConnectMeUser connectMeUser = addIncomingUser(username, 8);
            if (connectMeUser == null) {
                WSLog.writeErrLog(TAG, "[onRemoteScreenShareStarted] Connect User object is not created... " + username);
                return;
            }

            if (connectMeUser.getScreenShareConnectMeVideo() == null) {
                connectMeUser.screenShareConnectMeVideo = new ConnectMeVideo();
                connectMeUser.setJoinStatus(true);
            }

            if (!jsonObject.has("screenshareroomid") || jsonObject.getString("screenshareroomid").isEmpty()) {
                WSLog.writeErrLog(TAG, "[onRemoteScreenShareStarted] No Screen Share Room Id" + username);
                return;
            }

            ConnectMeVideo connectMeVideo = connectMeUser.getScreenShareConnectMeVideo();
            connectMeVideo.setRole("viewer");
            connectMeVideo.setUid(getUid() + "_screenshare_" + username);
            connectMeVideo.setName(strloggedInUser);
            connectMeVideo.setSid(getSid());
            connectMeVideo.setRoomId(jsonObject.getString("screenshareroomid"));
            connectMeVideo.setConnectMeId(getUid());
            connectMeVideo.setSMsgId(getSMsgId());
            connectMeVideo.setTeamName(getTeamName());
            connectMeVideo.setDirect(isDirectStream());
            connectMeVideo.setMediaType(getMediaType());
            if (jsonObject.has("rsessionid"))
                connectMeVideo.setRemoteSessionId(jsonObject.getString("rsessionid"));

            setScreenShareRoomId(jsonObject.getString("screenshareroomid"));
            NodeProxyHandler.getInstance().join(connectMeVideo, true);
            // Focus is cleared without guards and then set directly, since setTalkingUser would
            // refuse while another "viewer#" tile held focus.
            setTalkingUserOnMisMatch("");
            talkingUser = "viewer#" + username;
            sendNotification();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRemoteScreenShareStarted] Exception : " + e);
        }
    }

    /**
     * Clears the "viewer#" focus, gives focus back to that user through setTalkingUser's guards,
     * stops the share viewer with "leave", and removes the user only if no other media remains.
     */
    public synchronized void onRemoteScreenShareStopped(String username, JSONObject jsonObject) {
        try {
            ConnectMeUser connectMeUser = userList.get(username);
            if (connectMeUser == null) {
                WSLog.writeErrLog(TAG, "[onRemoteScreenShareStopped] connectMeUser Not Found " + username);
                return;
            }

            if (connectMeUser.getScreenShareConnectMeVideo() == null) {
                WSLog.writeErrLog(TAG, "[onRemoteScreenShareStopped] No Screen Share ConnectMeVideo " + username);
                return;
            }

            talkingUser = "";
            if (getUserList().containsKey(username)) {
                setTalkingUser(username);
            } else {
                setTalkingUser(isModerator() ? "self" : getModerator());
            }

            connectMeUser.getScreenShareConnectMeVideo().stop("leave");
            connectMeUser.screenShareConnectMeVideo = null;
            removeUserFromUserList(username);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRemoteScreenShareStoped] Exception : " + e);
        }
    }

    /**
     * Message 265 also records the sender as a remote sharer and shows a toast before viewing
     * starts; any other type only starts viewing.
     */
    public synchronized void onRemoteScreenShareUpdateRoomId(String username, JSONObject jsonObject, int mediaType) {
        try {
            if (mediaType == 265) {
                remoteDeskshareOpearation(username);
            }

            onRemoteScreenShareStarted(username, jsonObject);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRemoteScreenShareUpdateRoomId] Exception : " + e);
        }
    }

    /**
     * Adds the sharer to remoteScreenshareModeratorList once and shows a toast. On the moderator
     * side with mask 8 or 24, meaning the room is screen share only or screen share plus IM, the
     * UI is also told to change its screen share text.
     */
    private void remoteDeskshareOpearation(String username) {
        try {
            String displayname = getDisplayName(username);
            String message = displayname + " has started Remote Screensharing.";
            WSNotification.getInstance().sendNotification("ws_notification_show_multimode_toast", message);
            if (!remoteScreenshareModeratorList.contains(username))
                remoteScreenshareModeratorList.add(username);

            if (!isIncoming() && (getMediaType() == 8 || getMediaType() == 24) && remoteScreenshareModeratorList.size() > 0) {
                WSNotification.getInstance().sendNotification("ws_notification_connectme_moderator_screenshare_textchange", getUid());
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[remoteDeskshareOpearation] Exception : " + e);
        }
    }

    /**
     * Answers a room id request by broadcasting message 256, and only when a room id is already
     * known.
     */
    public synchronized void requestRoomId(String username, JSONObject jsonObject) {
        try {
            if (getRoomId() == null || getRoomId().isEmpty())
                return;
            updateRoomIdToUsers();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[requestRoomId] Exception : " + e);
        }
    }

    /**
     * Answers with message 262, and only when a screen share room id is already known.
     */
    public synchronized void requestScreenShareRoomId(String username, JSONObject jsonObject) {
        try {
            if (getScreenShareRoomId() == null || getScreenShareRoomId().isEmpty())
                return;
            updateSceenShareRoomIdToUsers(262);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[requestScreenShareRoomId] Exception : " + e);
        }
    }

    /**
     * Marks a remote user's video as blocked and refreshes that user's tile; unknown names are
     * ignored.
     */
    public void onBlockedVideo(String username) {
        try {
            ConnectMeUser connectMeUser = userList.get(username);
            if (connectMeUser == null)
                return;
            connectMeUser.setVideoBlockedStatus(true);
            WSNotification.getInstance().sendNotification("ws_notification_cm_remote_audio_video_mute_update", username);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onBlockedVideo] Exception : " + e);
        }
    }

    public void onUnBlockedVideo(String username) {
        try {
            ConnectMeUser connectMeUser = userList.get(username);
            if (connectMeUser == null)
                return;
            connectMeUser.setVideoBlockedStatus(false);
            WSNotification.getInstance().sendNotification("ws_notification_cm_remote_audio_video_mute_update", username);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onUnBlockedVideo] Exception : " + e);
        }
    }


    /** Nodeproxy room and session callbacks **/
    public synchronized void updateRoomId(String sRoomId) {
        // Only the moderator side stores a room id reported by the node proxy, and only the first
        // one; it then broadcasts it with message 256.
        try {
            if (isIncoming())
                return;
            if (getRoomId() != null && !getRoomId().isEmpty()) {
                WSLog.writeErrLog(TAG, "[updateRoomId] Already Have Room ID " + sRoomId);
                return;
            }
            setRoomId(sRoomId);
            updateRoomIdToUsers();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateRoomId] Exception " + e);
        }
    }

    public synchronized void updateAudioRoomId(String sRoomId) {
    }

    public synchronized void updateIMRoomId(String sRoomId) {
    }


    /**
     * Keeps only the first screen share room id and forwards it to the others with the caller's
     * message type.
     */
    public synchronized void updateScreenShareRoomId(String sScreenShareRoomId, int mediaType) {
        try {
            if (getScreenShareRoomId() != null && !getScreenShareRoomId().isEmpty()) {
                WSLog.writeErrLog(TAG, "[onGotScreenShareRoomId] Already Have Room ID " + sScreenShareRoomId);
                return;
            }
            setScreenShareRoomId(sScreenShareRoomId);
            updateSceenShareRoomIdToUsers(mediaType);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onGotRoomId] Exception " + e);
        }
    }

    public synchronized void updateSessionId() {
    }

    public synchronized void updateAudioSessionId() {
    }

    public synchronized void updateIMSessionId() {
    }

    public synchronized void updateScreenShareSessionId() {
    }

    /**
     * A remote publisher appeared: the user is created or reused, given a video viewer if it has
     * none, marked joined, flagged for whisper mode when the payload has a "whisper" key, and
     * joined as "connectme_viewer" to the remote session. Focus then moves from "self" to the new
     * publisher.
     */
    public synchronized void onAddPublisher(String strRemoteName, String strRemoteSessionId, JSONObject jsonObject) {
        try {
            WSLog.writeInfoLog(TAG, "[onAddPublisher] Came to Here strRemoteSessionId " + strRemoteSessionId + ", strRemoteName :: " + strRemoteName);
            {
                lock.lock();
                try {
                ConnectMeUser connectMeUser = addIncomingUser(strRemoteName, 4);
                ConnectMeVideo connectMeVideo = null;
                if (connectMeUser.getConnectMeVideo() == null) {
                    connectMeUser.connectMeVideo = new ConnectMeVideo();
                }
                connectMeVideo = connectMeUser.getConnectMeVideo();

                connectMeUser.setJoinStatus(true);
                connectMeUser.setWhisperMode(jsonObject != null && jsonObject.has("whisper"));

                connectMeVideo.setRole("connectme_viewer");
                connectMeVideo.setUid(strRemoteSessionId);
                connectMeVideo.setName(strRemoteName);
                connectMeVideo.setRoomId(getRoomId());
                connectMeVideo.setRemoteSessionId(strRemoteSessionId);
                connectMeVideo.setConnectMeId(getUid());
                connectMeVideo.setSMsgId(getSMsgId());
                connectMeVideo.setTeamName(getTeamName());
                connectMeVideo.setDirect(isDirectStream());
                connectMeVideo.setSid(getSid());
                connectMeVideo.setMediaType(getMediaType());

                // The join happens while lock is still held, and the finally block releases lock
                // even if the join throws.
                NodeProxyHandler.getInstance().join(connectMeVideo, true);
                } finally {
                lock.unlock();
                }

                if (getTalkingUser().equalsIgnoreCase("self")) {
                    setTalkingUser(strRemoteName);
                }
                sendNotification();
            }
            WSLog.writeErrLog(TAG, "[onAddPublisher] UserList size " + userList.size());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onAddPublisher] Exception " + e);
        }
    }

    /**
     * Stops the publisher's video viewer with "leave", then removes the user only if no audio or
     * screen share remains, and moves focus from that user back to "self".
     */
    public synchronized void onRemovePublisher(String strRemoteName, String strRemoteSessionId) {
        try {
            WSLog.writeInfoLog(TAG, "[onRemovePublisher] Came to Here " + strRemoteSessionId);
            lock.lock();
            ConnectMeUser connectMeUser = userList.get(strRemoteName);
            if (connectMeUser == null) {
                lock.unlock();
                WSLog.writeErrLog(TAG, "[onRemovePublisher] Viewer Not Exist in the ConnectMeVideo List " + strRemoteSessionId);
                return;
            }

            ConnectMeVideo connectMeVideo = connectMeUser.getConnectMeVideo();
            if (connectMeVideo != null) {
                connectMeVideo.stop("leave");
                connectMeUser.connectMeVideo = null;
            }
            removeUserFromUserList(strRemoteName);
            lock.unlock();

            if (getTalkingUser().equalsIgnoreCase(strRemoteName)) {
                setTalkingUser("self");
            }

            sendNotification();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRemovePublisher] Exception " + e);
        }
    }

    /**
     * Stops the media of all the connectMeUsers in the room.
     */
    public void removeAllVideoViewers() {
        try {
            for (String key : userList.keySet()) {
                ConnectMeUser connectMeUser = userList.get(key);
                if (connectMeUser == null) {
                    continue;
                }
                stopConnectMeUser(connectMeUser);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[removeAllVideoViewers] Exception " + e);
        }
    }


    public synchronized void onAddAudioPublisher(final String strUser, final String strRemoteSdp) {
    }

    public synchronized void onRemoveAudioPublisher(final String strUser, final String strRemoteSdp) {
    }

    /**
     * Registers a remote audio participant: the user is created or reused, given an audio object,
     * marked joined and reported to the waiting room as status 0. Focus moves from "self" to this
     * user.
     */
    public void createAudioUser(String strUser) {
        try {
            ConnectMeUser connectMeUser = null;
            WSLog.writeInfoLog(TAG,  "[createAudioUser]  Audio user :  "+strUser);
            connectMeUser = addIncomingUser(strUser, 2);

            if (connectMeUser.getConnectMeAudio() == null) {
                connectMeUser.connectMeAudio = new ConnectMeAudio();
            }

            connectMeUser.setJoinStatus(true);
            NodeProxyHandler.getInstance().updateUserStatusInWaitRoom(strUser, 0, null);

            if (talkingUser.equals("self")) {
                talkingUser = strUser;
            }

            sendNotification();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[createAudioUser] Exception "+e);
        }

    }

    /**
     * Clears the user's audio reference, then removes the user only if no video or screen share
     * remains.
     */
    public void removeAudioUser(String strUser) {
        try {
            ConnectMeUser connectMeUser = userList.get(strUser);
            if(connectMeUser != null) {
                if (connectMeUser.connectMeAudio != null) {
                    connectMeUser.connectMeAudio = null;
                }
            }
            removeUserFromUserList(strUser);
            sendNotification();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[removeAudioUser] Exception "+e);
        }

    }

    /**
     * Runs only on the moderator's own device. It builds the {sid, sitename, urls} details from
     * the logged-in user's site and the node proxy preference, falling back to the default
     * address, and stores them for the sessions created afterwards.
     */
    private void settingModeratorDetails() {

        try {
            String strModeratorId = getModerator();
            if (strModeratorId.trim().equals(ContactsHandler.getInstance().getLoggedInUser())) {

                String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
                String strDomainId = strLoggedInUser.substring(strLoggedInUser.lastIndexOf("@") + 1);
                String strNodeProxyParam = WSSharePreferences.getInstance().getParam("allinonedetails.settings.mobilesettings.generalsettings.settings.nodeproxyip");
                String strNodeProxy = (strNodeProxyParam == null || strNodeProxyParam.isEmpty()) ? WorldsmartProperties.DEFAULT_NODE_IP : strNodeProxyParam;
                String strUrl = WSUtil.doFormat("{\"sid\":\"?\",\"sitename\":\"?\",\"urls\":[\"?\"]}", new String[]{getSid(), strDomainId, strNodeProxy});
                JSONObject jsonObject = new JSONObject(strUrl);
                WSLog.writeInfoLog(TAG,  " [settingModeratorDetails] "+jsonObject.toString());
                setCmModeratorDetsilsObj(jsonObject);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[settingModeratorDetails] Exception "+e);
        }
    }

    /**
     * A PSTN caller is keyed by its session id, not its name, and flagged with setCACBStatus. The
     * display name falls back to the number when it is null or empty.
     */
    public void addPSTNUser(String strDisplay,String strNumber,String strSessionId) {

        try {
            WSLog.writeInfoLog(TAG,  "[addPSTNUser] strSessionId "+strSessionId+" , name "+strDisplay + " , Number "+strNumber);

            ConnectMeUser connectMeUser = addIncomingUser(strSessionId, 2);

            if(connectMeUser != null){
                connectMeUser.setCACBStatus(true);
                connectMeUser.setSessionid(strSessionId);

                String strName = (strDisplay == null || strDisplay.isEmpty()) ?strNumber : strDisplay;

                connectMeUser.setName(strName);
                connectMeUser.setNumber(strNumber);
            }

            WSLog.writeInfoLog(TAG,  "[addPSTNUser] 111 userList "+userList);
            sendNotification();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[addPSTNUser] Exception "+e);
        }
    }

    /**
     * Looks the caller up by session id and drops both its audio reference and its entry, whatever
     * other media it has.
     */
    public void removePSTNUser(String strDisplay,String strNumber,String strSessionId) {
        try {
            WSLog.writeInfoLog(TAG,  "[removePSTNUser] strSessionId "+strSessionId+" , name "+strDisplay + " , Number "+strNumber);

            ConnectMeUser connectMeUser = userList.get(strSessionId);
            if(connectMeUser == null){
                return;
            }
            if(connectMeUser.connectMeAudio != null){
                connectMeUser.connectMeAudio = null;
            }
            userList.remove(strSessionId);

            sendNotification();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[removePSTNUser] Exception "+e);
        }
    }

    /**
     * Copies the mask onto every local session whose bit is set, then sends the update through the
     * first available session, in the order video, audio, screen share, IM. Message 258 repeats it
     * as a chat message. Example: mask 6 with audio and video sessions updates both, but only the
     * video session sends.
     */
    public void sendMediaTypeUpdate() {
        try {

            int iAudio = getMediaType() & 2;
            int iVideo = getMediaType() & 4;
            int iScreenShare = getMediaType() & 8;
            int iIM = getMediaType() & 0x10;

            if(iVideo != 0 && connectMeVideoPublishObj != null){
                connectMeVideoPublishObj.setMediaType(getMediaType());
            }

            if(iAudio != 0 && connectMeAudioPublishObj != null){
                connectMeAudioPublishObj.setMediaType(getMediaType());
            }

            if(iScreenShare != 0 && screenShareConnectMeVideoObj != null){
                screenShareConnectMeVideoObj.setMediaType(getMediaType());
            }

            if(iIM != 0 && connectMeIMPublishObj != null){
                connectMeIMPublishObj.setMediaType(getMediaType());
            }

            if(iVideo != 0 && connectMeVideoPublishObj != null){
                connectMeVideoPublishObj.sendMediaTypeUpdate(getMediaType(),isRemoteDeskshareEnable);
            }

            else if(iAudio != 0 && connectMeAudioPublishObj != null) {
                connectMeAudioPublishObj.sendMediaTypeUpdate(getMediaType(),isRemoteDeskshareEnable );

            }
            else if(iScreenShare != 0 && screenShareConnectMeVideoObj != null) {
                screenShareConnectMeVideoObj.sendMediaTypeUpdate(getMediaType(),isRemoteDeskshareEnable );

            }
            else if(iIM != 0 && connectMeIMPublishObj != null){
                connectMeIMPublishObj.sendMediaTypeUpdate(getMediaType(),isRemoteDeskshareEnable );
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mediatype",getMediaType());
            jsonObject.put("cm_enable_remote_screenshare",isRemoteDeskshareEnable);

            StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), jsonObject.toString(), getSMsgId(),
                    getOriginalMessage(), isDirectStream() ? 1 : 0, 258, new JSONObject());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[sendMediaTypeUpdate] Exception "+e);
        }
    }

    public String getDisplayName(String strUser) {
        return ConnectMeHandler.getInstance().getDisplayName(strUser);
    }

    /**
     * True when the moderator has an entry in userList.
     */
    private boolean isModeratorExist() {
        try {
            ConnectMeUser connectMeUser = userList.get(getModerator());
            if(connectMeUser != null){

                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[isModeratorExist] Exception "+e);
        }

        return false;
    }


    /**
     * Stops this device's own screen share with "leavemedia" under the given mask, clears the
     * stored intent, tells the others with message 261 carrying the screen share room id, and
     * stops capture on the shared stream.
     */
    public void stopViewerScreenShare(int intMediaType) {
        try {

            if(screenShareConnectMeVideoObj != null){

                screenShareConnectMeVideoObj.setMediaType(intMediaType);
                screenShareConnectMeVideoObj.stop("leavemedia");
                screenShareConnectMeVideoObj = null;
                screenShareIntent = null;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("screenshareroomid",getScreenShareRoomId());

                StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), jsonObject.toString(), getSMsgId(),
                        getOriginalMessage(), isDirectStream() ? 1 : 0, 261, new JSONObject());

                getWSStream().stopScreenShare();
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[stopViewerScreenShare] Exception "+e);

        }
    }

    /**
     * Reconciles local and remote media with the current masks. Media that is turned off is
     * stopped with "leavemedia", media that is turned on is created, and view-only changes
     * re-publish the affected session. Focus is repaired, and toasts list what closed and what
     * started.
     */
    public void updateMediaType() {
        try {

            StringBuilder sbNotificationStop = new StringBuilder();
            StringBuilder sbNotificationStart = new StringBuilder();
            int iAudio = 0, iVideo = 0, iIM = 0, iScreenShare = 0;

            // For a moderator these are the masked bits themselves, so allow mask 6 gives iAudio 2
            // and iVideo 4; only zero versus non-zero is tested. Screen share alone is read from
            // the actual mask.
            iAudio = getMediaType() & 2;
            iVideo = getMediaType() & 4;
            iScreenShare = getActualMediaType() & 8;
            iIM = getMediaType() & 0x10;

            // Non-moderators take the enabled media from the room's media types object.
            if (!isModerator()) {
                JSONObject jsonObject = getMediaTypes();
                iVideo = jsonObject.getInt("video");
                iAudio = jsonObject.getInt("audio");
                iScreenShare = jsonObject.getInt("screenshare");
                iIM = jsonObject.getInt("im");
            }


            WSLog.writeInfoLog(TAG, "[updateMediaType] iVideo :: " + iVideo + ", iAudio :: " + iAudio + ", iIM :: " + iIM + ", iScreenShare :: " + iScreenShare + ", ViewOnlyTypes :: " + getViewOnlyTypes());
            WSLog.writeInfoLog(TAG, "[updateMediaType] connectMeAudioPublishObj " + connectMeAudioPublishObj + ", connectMeVideoPublishObj " + connectMeVideoPublishObj + ", screenShareConnectMeVideoObj " + screenShareConnectMeVideoObj + ", connectMeIMPublishObj " + connectMeIMPublishObj);


            if (connectMeAudioPublishObj != null) {
                // The audio session survives while video remains on, since video calls also use
                // it.
                if (iAudio == 0 &&
                        iVideo == 0) {
                    connectMeAudioPublishObj.stop("leavemedia");
                    connectMeAudioPublishObj = null;
                    sbNotificationStop.append(sbNotificationStop.toString().isEmpty() ?
                            "audio".toUpperCase() :
                            ", " + "audio".toUpperCase());
                }

                // A participant downgraded to WS_AUDIO_VIDEO_VIEWER with video but no audio
                // becomes view-only on audio. The session's peer connection is stopped if it has
                // one, otherwise the session joins.
                if (!isModerator()) {
                    if (iVideo != 0 && iAudio == 0 && getViewOnlyTypes().contains(ApplicationConstants.WS_AUDIO_VIDEO_VIEWER)) {
                        connectMeAudioPublishObj.setViewOnly(1);

                        if (connectMeAudioPublishObj.getPeerConnection() != null) {
                            connectMeAudioPublishObj.stopPeerConnection();
                        } else {
                            connectMeAudioPublishObj.join();
                        }
                    }
                }


                // When the wanted view-only state differs from the current one, the local stream
                // is rebuilt first and the session then restarts its peer connection, or joins if
                // it has none.
                if (iAudio != 0) {
                    if (isModerator()) {
                        if (connectMeAudioPublishObj.getViewOnly() == 1) {
                            createMediaStream();

                            connectMeAudioPublishObj.setViewOnly(0);
                            if (connectMeAudioPublishObj.getPeerConnection() != null) {
                                connectMeAudioPublishObj.stopPeerConnection();
                            } else {
                                connectMeAudioPublishObj.join();
                            }
                        }
                    } else {
                        int iViewOnly;
                        if (viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_PUBLISHER) || viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_PUBLISHER_VIDEO_VIEWER)) {
                            iViewOnly = 0;
                        } else {
                            iViewOnly = 1;
                        }

                        if (connectMeAudioPublishObj.getViewOnly() != iViewOnly) {
                            createMediaStream();
                            connectMeAudioPublishObj.setViewOnly(iViewOnly);
                            if (connectMeAudioPublishObj.getPeerConnection() != null) {
                                connectMeAudioPublishObj.stopPeerConnection();
                            } else {
                                connectMeAudioPublishObj.join();
                            }
                        }
                    }
                }
            }

            if (connectMeVideoPublishObj != null) {
                // Turning video off also stops every remote user's video viewer, not only the
                // local publisher.
                if (iVideo == 0) {
                    connectMeVideoPublishObj.stop("leavemedia");
                    connectMeVideoPublishObj = null;
                    sbNotificationStop.append(sbNotificationStop.toString().isEmpty() ?
                            "video".toUpperCase() :
                            ", " + "video".toUpperCase());

                    for (String strUser : userList.keySet()) {
                        ConnectMeUser connectMeUser = userList.get(strUser);
                        if (connectMeUser != null) {
                            if (connectMeUser.getConnectMeVideo() != null) {
                                connectMeUser.connectMeVideo.stop("leavemedia");
                                connectMeUser.connectMeVideo = null;
                            }
                        }
                    }
                }

                if (iVideo != 0) {
                    if (isModerator()) {
                        if (connectMeVideoPublishObj.getViewOnly() == 1) {
                            createMediaStream();

                            connectMeAudioPublishObj.setViewOnly(0);
                            if (connectMeAudioPublishObj.getPeerConnection() != null) {
                                connectMeAudioPublishObj.stopPeerConnection();
                            } else {
                                connectMeAudioPublishObj.join();
                            }

                            connectMeVideoPublishObj.setViewOnly(0);
                            if (connectMeVideoPublishObj.getPeerConnection() != null) {
                                connectMeVideoPublishObj.stopPeerConnection();
                            } else {
                                connectMeVideoPublishObj.join();
                            }
                        }
                    } else {
                        int iViewOnly;
                        if (viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIDEO_VIEWER) || viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_PUBLISHER_VIDEO_VIEWER)) {
                            iViewOnly = 1;
                        } else {
                            iViewOnly = 0;
                        }

                        if (connectMeVideoPublishObj.getViewOnly() != iViewOnly) {
                            createMediaStream();
                            if (viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIDEO_VIEWER)) {
                                connectMeAudioPublishObj.setViewOnly(1);
                                if (connectMeAudioPublishObj.getPeerConnection() != null) {
                                    connectMeAudioPublishObj.stopPeerConnection();
                                } else {
                                    connectMeAudioPublishObj.join();
                                }
                            }

                            connectMeVideoPublishObj.setViewOnly(iViewOnly);
                            if (connectMeVideoPublishObj.getPeerConnection() != null) {
                                connectMeVideoPublishObj.stopPeerConnection();
                            } else {
                                connectMeVideoPublishObj.join();
                            }

                            sbNotificationStart.append(sbNotificationStart.toString().isEmpty() ?
                                    "video".toUpperCase() :
                                    ", " + "video".toUpperCase());
                        }
                    }
                }
            }


            // When the actual mask loses bit 8, the moderator's remote screen share viewer is
            // stopped. If it held focus, focus falls back to that user's camera, then to the
            // moderator, then to "self". Only the first match is handled.
            for (ConnectMeUser connectMeUser : userList.values()) {
                if (connectMeUser != null) {
                    if (connectMeUser.getUser().equalsIgnoreCase(getModerator()) &&
                            connectMeUser.screenShareConnectMeVideo != null &&
                            ((getActualMediaType() & 8) == 0)) {
                        connectMeUser.screenShareConnectMeVideo.stop("leavemedia");
                        connectMeUser.screenShareConnectMeVideo = null;

                        if (getTalkingUser().equalsIgnoreCase("viewer#" + connectMeUser.getUser())) {
                            talkingUser = "";
                            if (connectMeUser.getConnectMeVideo() != null) {
                                setTalkingUser(connectMeUser.getUser());
                            } else if (isModeratorExist()) {
                                setTalkingUser(getModerator());
                            } else {
                                setTalkingUser("self");
                            }
                        }
                        break;
                    }
                }
            }

            // This device's own screen share stops when screen share is off, and the others are
            // told with message 261.
            if (iScreenShare == 0) {
                if (screenShareConnectMeVideoObj != null) {
                    screenShareConnectMeVideoObj.stop("leavemedia");
                    screenShareConnectMeVideoObj = null;
                    sbNotificationStop.append(sbNotificationStop.toString().isEmpty() ?
                            "screenshare".toUpperCase() :
                            ", " + "screenshare".toUpperCase());
                    screenShareIntent = null;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("screenshareroomid", getScreenShareRoomId());

                    StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), jsonObject.toString(), getSMsgId(),
                            getOriginalMessage(), isDirectStream() ? 1 : 0, 261, new JSONObject());

                    getWSStream().stopScreenShare();

                }
            }

            if (iIM == 0) {
                if (connectMeIMPublishObj != null) {
                    connectMeIMPublishObj.stop("leavemedia");
                    connectMeIMPublishObj = null;
                    sbNotificationStop.append(sbNotificationStop.toString().isEmpty() ?
                            "im".toUpperCase() :
                            ", " + "im".toUpperCase());
                    WSNotification.getInstance().sendNotification("ws_notification_chat_screen_finish", "");
                }
            }

            // Audio that is now on but has no session gets a fresh factory, local stream and audio
            // session.
            if (iAudio != 0 && connectMeAudioPublishObj == null) {
                getWSStream().initPeerConnectionFactory();
                createMediaStream();
                createAudioConnectMeObject();
                sbNotificationStart.append(sbNotificationStart.toString().isEmpty() ?
                        "audio".toUpperCase() :
                        ", " + "audio".toUpperCase());
            }

            // Video needs the audio session as well, so both are created if missing. A
            // participant's video session waits for a room id, while the toast still lists video
            // as started.
            if (iVideo != 0) {
                if (connectMeAudioPublishObj == null) {
                    getWSStream().initPeerConnectionFactory();
                    createMediaStream();
                    createAudioConnectMeObject();
                }

                if (connectMeVideoPublishObj == null) {
                    getWSStream().initPeerConnectionFactory();
                    createMediaStream();

                    if (isModerator()) {
                        createConnectMeObject();
                    } else if (getRoomId() != null && !getRoomId().isEmpty()) {
                        createConnectMeObject();
                    }

                    sbNotificationStart.append(sbNotificationStart.toString().isEmpty() ?
                            "video".toUpperCase() :
                            ", " + "video".toUpperCase());
                }
            } else {
                // Without video the room id is cleared, so a later video start fetches a fresh
                // one.
                setRoomId("");
            }

            if (iScreenShare == 0) {
                setScreenShareRoomId("");
            }

            // IM is created when missing; an existing IM session rejoins only when its view-only
            // state changed, but is still listed in the start toast.
            if (iIM != 0 && connectMeIMPublishObj == null) {
                createIMConnectMeObject();
                sbNotificationStart.append(sbNotificationStart.toString().isEmpty() ?
                        "im".toUpperCase() :
                        ", " + "im".toUpperCase());
            } else if (connectMeIMPublishObj != null) {
                int iViewOnly = getViewOnlyTypes().contains(ApplicationConstants.WS_IM_VIEWER) ? 1 : 0;
                if (connectMeIMPublishObj.getViewOnly() != iViewOnly) {
                    connectMeIMPublishObj.setViewOnly(iViewOnly);
                    connectMeIMPublishObj.reJoinUser();
                }

                sbNotificationStart.append(sbNotificationStart.toString().isEmpty() ?
                        "im".toUpperCase() :
                        ", " + "im".toUpperCase());
            }

            // With neither audio nor video, focus is cleared and moved to a remote screen share
            // tile, preferring the moderator's share when several exist.
            if (iAudio == 0 && iVideo == 0) {
                setTalkingUserOnMisMatch("");
                if (iScreenShare != 0) {

                    for (String strUser : userList.keySet()) {
                        ConnectMeUser connectMeUser = userList.get(strUser);
                        if (connectMeUser != null) {
                            WSLog.writeInfoLog(TAG, "strUser " + strUser + " , ");
                            if ((connectMeUser.screenShareConnectMeVideo != null) && (getTalkingUser().isEmpty() || strUser.equalsIgnoreCase(getModerator()))) {
                                setTalkingUserOnMisMatch("viewer#" + strUser);
                            }
                        }
                    }

                }
            }


            WSLog.writeInfoLog(TAG, "Talking User " + getTalkingUser());

            // Example: video and IM turned off give the toast "Closed VIDEO, IM".
            if (!sbNotificationStop.toString().isEmpty()) {
                WSNotification.getInstance().sendNotification("ws_notification_show_multimode_toast", "Closed " + sbNotificationStop.toString());
            }

            if (!sbNotificationStart.toString().isEmpty()) {
                WSNotification.getInstance().sendNotification("ws_notification_show_multimode_toast", "Initiated " + sbNotificationStart.toString());
            }

            WSNotification.getInstance().sendNotification("notification_connectme_manage_media_update ",getUid());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateMediaType] Exception " + e);
        }
    }

    /**
     * Runs only on an incoming device and compares total mask values. A larger current mask
     * reports as closed the difference between the masks, and a smaller one reports the old mask
     * as initiated; equal masks show nothing. Example: current 30 and old 6 send
     * getSessionMediaInfo("24").
     */
    public void sendNotificationToShowMultiModeToast2(int mediaTypeLegacy) {
        try {
            if (isIncoming()) {
                String moderator = "" + getDisplayName(getModerator());
                String message = "";
                if (getMediaType() > mediaTypeLegacy) {
                    message = moderator + " has closed Connect " + CMManageExistingSessionHelper.getInstance().getSessionMediaInfo("" + (getMediaType() - mediaTypeLegacy)) + " Session.";
                } else {
                    if (getMediaType() < mediaTypeLegacy) {
                        message = moderator + " has initiated Connect " + CMManageExistingSessionHelper.getInstance().getSessionMediaInfo("" + mediaTypeLegacy) + " Session.";
                    } else
                        return;
                }
                WSNotification.getInstance().sendNotification("ws_notification_show_multimode_toast", message);
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendNotificationToShowMultiModeToast2] Exception 1  " + ex);
        }
    }

    /**
     * Needs the local audio session. The name is mapped to its remote session id, falling back to
     * the name itself when no id is known.
     */
    public void sendRemoteMute(String ruser, boolean bMute) {

        try {
            String uid = connectMeAudioPublishObj.getRemoteSessionId(ruser);
            if (uid == null || uid.isEmpty())
                uid = ruser;

            connectMeAudioPublishObj.onRemoteMute(uid, bMute);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendRemoteMute] Exception " + ex);
        }
    }

    /**
     * Sent only while a local audio session exists; otherwise nothing goes out.
     */
    public void sendSelfMute(boolean bMute) {
        try {
            if (connectMeAudioPublishObj != null) {
                connectMeAudioPublishObj.onSelfMute(bMute);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendSelfMute] Exception " + ex);
        }
    }

    /**
     * Needs the local video session. "self" reports this device's own session; any other name
     * reports that user's video viewer session, after setting the room id on the publisher.
     */
    public void sendRemoteMuteVideo(String userName, boolean bMute) {
        try {
            if (connectMeVideoPublishObj == null)
                return;

            if (userName.equalsIgnoreCase("self")) {
                connectMeVideoPublishObj.sendRemoteUserVideoMuteStatus(connectMeVideoPublishObj.getSessionId(), bMute, true);
            } else {
                ConnectMeUser remoteUser = getUserList().get(userName);
                if (remoteUser != null) {
                    connectMeVideoPublishObj.setRoomId(roomId);
                    connectMeVideoPublishObj.sendRemoteUserVideoMuteStatus(remoteUser.getConnectMeVideo().getRemoteSessionId(), bMute, false);
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onRemoteMute] Exception " + ex);
        }
    }

    /**
     * Picks the session by exact mask: 16 goes through IM, 8 through desk share, anything else
     * through audio. The remote session id comes from that session, then from addUsersInfoList's
     * "rsessionid"; only the audio path finally falls back to the plain user name.
     */
    public void sendRemoteHangUp(String ruser) {
        try {
            WSLog.writeInfoLog(TAG, "sendRemoteHangUp :::: " + getMediaType());
            // media type 16 = chat, 8 = screenshare, anything else goes through audio
            if (getMediaType() == 16) {
                String uid = connectMeIMPublishObj.getRemoteSessionId(ruser);
                if (uid == null || uid.isEmpty()) {
                    JSONObject addUserInfo = getAddUsersInfoList().get(ruser);
                    uid = (addUserInfo != null) ? addUserInfo.getString("rsessionid") : "";
                }
                connectMeIMPublishObj.onRemoteHangUp(uid);
            } else if (getMediaType() == 8) {
                String uid = screenShareConnectMeVideoObj.getRemoteSessionId(ruser);
                if (uid == null || uid.isEmpty()) {
                    JSONObject addUserInfo = getAddUsersInfoList().get(ruser);
                    uid = (addUserInfo != null) ? addUserInfo.getString("rsessionid") : "";
                }
                screenShareConnectMeVideoObj.onRemoteHangUp(uid);
            } else {
                String uid = connectMeAudioPublishObj.getRemoteSessionId(ruser);
                if (uid == null || uid.isEmpty()) {
                    JSONObject addUserInfo = getAddUsersInfoList().get(ruser);
                    uid = (addUserInfo != null) ? addUserInfo.getString("rsessionid") : "";
                }

                if (uid == null || uid.isEmpty())
                    uid = ruser;

                connectMeAudioPublishObj.onRemoteHangUp(uid);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendRemoteHangUp] Exception " + ex);
        }
    }

    /**
     * Forgets the user in both userList and addUsersInfoList before telling the UI the remote
     * hangup succeeded.
     */
    public void onRemoteHangUpSuccess(String ruser) {
        try {
            userList.remove(ruser);
            addUsersInfoList.remove(ruser);
            WSNotification.getInstance().sendNotification("ws_notification_cm_remote_hangup_success", getUid());
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onRemoteMuteUpdate] Exception : " + ex);
        }
    }

    /**
     * Handles a remote sharer stopping. The "data" field is parsed as JSON, the toast is shown
     * only while remote screen share is enabled, and the sharer leaves the sharer list. The local
     * user is never removed here. In "viewer" mode the local viewer is stopped too. With mask 16
     * or 8 and no sharers left, the UI opens IM chat.
     */
    public void removeScreensharePublisher(JSONObject jsonObject, String mode) {

        try {
            JSONObject data = new JSONObject(jsonObject.getString("data"));
            String publisherId = data.getString("rname");
            String publisherUID = data.getString("rsessionid");
            if (isShareMyDeskEnable()) {
                String message = getDisplayName(publisherId) + " has stopped Remote Screensharing.";
                WSNotification.getInstance().sendNotification("ws_notification_show_multimode_toast", message);
            }
            remoteScreenshareModeratorList.remove(publisherId);
            setShareMyDeskRequested(false);
            WSLog.writeInfoLog(TAG, "[removeScreensharePublisher] User " + publisherId + " Uid " + publisherUID);
            if (ContactsHandler.getInstance().getLoggedInUser().equalsIgnoreCase(publisherId)) {
                WSLog.writeErrLog(TAG, "[removeScreensharePublisher] We can't remove Local user User " + publisherId + " Uid " + publisherUID);
                return;
            }
            if(mode.equalsIgnoreCase("viewer")) {
                onRemoteScreenShareStopped(publisherId, data);
            }
            if((getMediaType() == 16 || getMediaType() == 8) && remoteScreenshareModeratorList.size() == 0)
                WSNotification.getInstance().sendNotification("ws_notification_connectme_open_imchat", getUid());
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[removeScreensharePublisher] Exception : " + ex);
        }
    }

    public void showMessageforNonWebrtcModerator(String moderator,boolean bImViewUnmuteEnable){
        try {
            WSNotification.getInstance().sendNotification("ws_notification_connectme_non_webrtc_supported_message", getUid(), new String[]{moderator,bImViewUnmuteEnable?"1":"0"});
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showMessageforNonWebrtcModerator] Exception : " + ex);
        }
    }

    /**
     * Adds each name at most once.
     */
    public void addAudioOnlyUser(String user) {
        try {
            if (!audioOnlyUsersList.contains(user))
                audioOnlyUsersList.add(user);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[addAudioOnlyUser] Exception : " + ex);
        }
    }

    public boolean isUserHaveNoCamera(String user) {
        try {
            if (audioOnlyUsersList.contains(user))
                return true;
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[isUserHaveNoCamera] Exception : " + ex);
        }
        return false;
    }

    /**
     * Uses "leavemedia", the same reason updateMediaType uses when only this medium is turned off.
     */
    public void stopConnectMeIM() {
        try {
            connectMeIMPublishObj.stop("leavemedia");
            connectMeIMPublishObj = null;
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[stopConnectMeIM] Exception " + ex);
        }
    }

    /**
     * Returns the local video session's id, or an empty string when there is no video session or
     * the lookup throws. The three methods below do the same for audio, IM and desk share.
     */
    public String getConnectmeVideoId() {
        String strRemoteId = "";
        try {
            if (connectMeVideoPublishObj != null)
                strRemoteId = connectMeVideoPublishObj.getSessionId();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getConnectmeAudioId] Exception " + ex);
        }
        return strRemoteId;
    }

    public String getConnectmeAudioId() {
        String strRemoteId = "";
        try {
            if (connectMeAudioPublishObj != null)
                strRemoteId = connectMeAudioPublishObj.getSessionId();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getConnectmeAudioId] Exception " + ex);
        }
        return strRemoteId;
    }

    public String getConnectmeIMId() {
        String strRemoteId = "";
        try {
            if (connectMeIMPublishObj != null)
                strRemoteId = connectMeIMPublishObj.getSessionId();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getConnectmeAudioId] Exception " + ex);
        }
        return strRemoteId;
    }

    public String getConnectmeSceenShareId() {
        String strRemoteId = "";
        try {
            if (screenShareConnectMeVideoObj != null)
                strRemoteId = screenShareConnectMeVideoObj.getSessionId();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getConnectmeAudioId] Exception " + ex);
        }
        return strRemoteId;
    }


    /**
     * Each changed bit writes one slot: slot 0 holds text for a bit present in the current mask,
     * slot 1 text for a bit present only in the old one. Later bits overwrite earlier ones in the
     * same slot. Example: current 2, old 4 gives " closed Connect Audio call " and " initiated
     * Connect Video call", joined with " and ".
     */
    public void sendNotificationToShowMultiModeToast(int mediaTypeLegacy) {
        try {
            int mediaType = getMediaType();
            String changes[] = new String[]{"", ""};
            String moderator = getDisplayName(getModerator());
            if ((mediaType & 2) != (mediaTypeLegacy & 2)) {
                changes[((mediaType & 2) != 0) ? 0 : 1] = ((mediaType & 2) != 0) ? " closed Connect Audio call " : " initiated Connect Audio call";
            }

            if ((mediaType & 4) != (mediaTypeLegacy & 4)) {
                changes[((mediaType & 4) != 0) ? 0 : 1] = ((mediaType & 4) != 0) ? " closed Connect Video call " : " initiated Connect Video call";
            }

            if ((mediaType & 8) != (mediaTypeLegacy & 8)) {
                changes[((mediaType & 8) != 0) ? 0 : 1] = ((mediaType & 8) != 0) ? " closed Connect Screenshare " : " initiated Connect Screenshare";
            }

            if ((mediaType & 16) != (mediaTypeLegacy & 16)) {
                changes[((mediaType & 16) != 0) ? 0 : 1] = ((mediaType & 16) != 0) ? " closed Connect Chat " : " initiated Connect Chat";
            }
            String message = moderator + changes[0] + changes[1];
            if (!changes[0].isEmpty() && !changes[1].isEmpty())
                message = moderator + changes[0] + " and " + changes[1];
            WSNotification.getInstance().sendNotification("ws_notification_show_multimode_toast", message);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendNotificationToShowMultiModeToast] Exception 1  " + ex);
        }
    }

    /**
     * Forwards a moderator capability toggle through the first local session that exists: 0 mute
     * all audio, 1 mute all video, 2 remove all video, 3 IM, 4 recording. Audio and recording skip
     * video; IM tries IM first. Desk share is the last resort, and unknown ids do nothing.
     */
    public void participantCapabilityStatus(boolean bValue, int capabilityId) {
        try {
            switch (capabilityId) {
                case 0: {
                    if (connectMeAudioPublishObj != null) {
                        connectMeAudioPublishObj.onModeratorMuteAll(bValue);
                    } else {
                        if (screenShareConnectMeVideoObj != null) {
                            screenShareConnectMeVideoObj.onModeratorMuteAll(bValue);
                        }
                    }
                }
                break;
                case 1: {
                    if (connectMeVideoPublishObj != null) {
                        connectMeVideoPublishObj.onModeratorMuteAllVideo(bValue);
                    } else if (connectMeAudioPublishObj != null) {
                        connectMeAudioPublishObj.onModeratorMuteAllVideo(bValue);
                    } else {
                        if (screenShareConnectMeVideoObj != null) {
                            screenShareConnectMeVideoObj.onModeratorMuteAllVideo(bValue);
                        }
                    }
                }
                break;
                case 2: {
                    if (connectMeVideoPublishObj != null) {
                        connectMeVideoPublishObj.onModeratorRemoveAllVideo(bValue);
                    } else if (connectMeAudioPublishObj != null) {
                        connectMeAudioPublishObj.onModeratorRemoveAllVideo(bValue);
                    } else {
                        if (screenShareConnectMeVideoObj != null) {
                            screenShareConnectMeVideoObj.onModeratorRemoveAllVideo(bValue);
                        }
                    }
                }
                break;
                case 3: {
                    if (connectMeIMPublishObj != null) {
                        connectMeIMPublishObj.onModeratorEnableDisableIM(bValue);
                    } else if (connectMeAudioPublishObj != null) {
                        connectMeAudioPublishObj.onModeratorEnableDisableIM(bValue);
                    } else {
                        if (screenShareConnectMeVideoObj != null) {
                            screenShareConnectMeVideoObj.onModeratorEnableDisableIM(bValue);
                        }
                    }
                }
                break;
                case 4: {
                    if (connectMeAudioPublishObj != null) {
                        connectMeAudioPublishObj.onModeratorEnableDisableRecording(bValue);
                    } else {
                        if (screenShareConnectMeVideoObj != null) {
                            screenShareConnectMeVideoObj.onModeratorEnableDisableRecording(bValue);
                        }
                    }
                }
                break;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[participantCapabilityStatus] Exception   " + ex);
        }
    }

    /**
     * Dispatches a capability message on its "method". Most handlers get the parsed "data"; the
     * two remote mute handlers get the whole message and parse "data" themselves. The capability
     * update event is sent afterwards for every method, known or not.
     */
    public void onParticipantCapabilityUpdate(JSONObject jsonMessage) {
        try {
            String method = jsonMessage.getString("method");
            JSONObject messageData = new JSONObject(jsonMessage.getString("data"));
            WSLog.writeInfoLog(TAG, "onMessage :::::: " + method);
            switch (method) {
                case "moderatormuteupdate": {
                    onModeratorMutedAllAudios(messageData);
                }
                break;
                case "moderatorvideomuteupdate": {
                    onModeratorMutedAllVideos(messageData);
                }
                break;
                case "remotemuteupdate": {
                    onRemoteUserAudioMuted(jsonMessage);
                }
                break;
                case "remotevideomuteupdate": {
                    onRemoteUserVideoMuted(jsonMessage);
                }
                break;
                case "removevideoupdate": {
                    onModeratorRemovedAllVideos(messageData);
                }
                break;
                case "imdisableupdate": {
                    setModeratorMuteAllIMStatus(messageData.has("active") && messageData.getInt("active") == 1);
                }
                break;
                case "recordingdisableupdate": {
                    // A participant also stops its own recording when the moderator disables
                    // recording; a moderator only records the flag.
                    boolean active = messageData.has("active") && messageData.getInt("active") == 1;
                    setModeratorMuteAllRecordingStatus(messageData.has("active") && messageData.getInt("active") == 1);
                    ConnectMeRoom cmRoom = NodeProxyHandler.getInstance().getRoomObject();
                    if(active && cmRoom != null && !cmRoom.isModerator())
                        ConnectMeHandler.getInstance().stopRecording();

                }
                break;
                case "hidevideoupdate": {
                    onHideVideoUpdate(messageData);
                }
                break;
                default:
                    break;
            }
            WSNotification.getInstance().sendNotification("ws_notification_participants_cap_update", jsonMessage.toString());
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onParticipantCapabilityUpdate] Exception   " + ex);
        }
    }

    /**
     * Reads "active" as a boolean, unlike the other handlers, which read it as an int. A
     * participant disables its audio track, and re-enables it only if it has not muted itself.
     * Every non-moderator user's mute flag follows, with its pending state cleared.
     */
    private void onModeratorMutedAllAudios(JSONObject messageData) {
        try {
            boolean bActive = messageData.getBoolean("active");
            setModeratorAudioMuteAll(bActive);
            if (!isModerator()) {
                if (bActive) {
                    if (getWSStream() != null && getWSStream().getAudioTrack() != null)
                        getWSStream().getAudioTrack().setEnabled(false);
                } else {
                    if (!isAudioMuteBySelf() && getWSStream() != null && getWSStream().getAudioTrack() != null)
                        getWSStream().getAudioTrack().setEnabled(true);
                }
            }
            for (ConnectMeUser muser : getUserList().values()) {
                if (getModerator().equalsIgnoreCase(muser.getUser())) {
                    continue;
                }
                muser.setMuteInProgress(false);
                muser.setMuteStatus(bActive);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onModeratorMutedAllAudios] Exception   " + ex);
        }
    } 
    
    /**
     * Matches the session id against the local audio session first. For self, the track follows
     * the mute, and the moderator and self flags come from is_moderator and is_self. Otherwise
     * audioUsers maps the session id to a user key and that user's flags are updated. The UI
     * refresh names "self", the user, or an empty string.
     */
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
                    setMuteStatus(bIsSelf);
                } else {
                    setMuteStatus(false);
                    setSelfAudioMutedByModerator(false);
                    if (getWSStream() != null && getWSStream().getAudioTrack() != null)
                        getWSStream().getAudioTrack().setEnabled(true);
                }
            } else if (connectMeAudioPublishObj != null && connectMeAudioPublishObj.audioUsers.containsKey(sRSessId)) {
                String sConnectId = connectMeAudioPublishObj.audioUsers.get(sRSessId);
                ConnectMeUser connectMeUser = userList.get(sConnectId);
                if (connectMeUser != null) {
                    connectMeUser.setMuteInProgress(false);
                    connectMeUser.setMuteStatus(bActive);
                    muteName = connectMeUser.getUser();
                    connectMeUser.setMuteByModerator(bActive && bIsMod);
                }
            }

            WSNotification.getInstance().sendNotification("ws_notification_cm_remote_audio_video_mute_update", muteName);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRemoteUserAudioMuted] Exception : " + e);
        }
    }

    /**
     * A participant marks its video as muted by the moderator and disables its track; on unmute it
     * re-enables the track only if it has not blocked it itself. Every non-moderator user's block
     * flag follows.
     */
    private void onModeratorMutedAllVideos(JSONObject message){
        
        try{
            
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
                if (!getModerator().equalsIgnoreCase(user.getUser())) {
                    user.setVideoMuteInProgress(false);
                    user.setVideoBlockedStatus(bActive);
                }
            }
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "[onModeratorMutedAllVideos] Exception   " + e);
        }
    }
    
    /**
     * A participant disables its track and moves focus to the moderator; on release it re-enables
     * only if neither it nor the moderator still blocks the video. A moderator moves focus to
     * "self".
     */
    private void onModeratorRemovedAllVideos(JSONObject message){
        
        try{
            boolean bActive = message.has("active") && message.getInt("active") == 1;
            setModeratorRemoveAllVideoStatus(bActive);
            if(!isModerator()) {              

                if(bActive){
                    if(getWSStream() != null && getWSStream().getVideoTrack() != null)
                        getWSStream().getVideoTrack().setEnabled(false);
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
    
    /**
     * Reads "rsessionid" from the message itself rather than from a nested "data". The local video
     * session gets the hide flag, otherwise every user whose viewer session id matches.
     */
    private void onHideVideoUpdate(JSONObject message){
        try{
            boolean bHide = message.has("active") ? message.getInt("active") == 1 : false;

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
    
    /**
     * Self is matched against the local video session and then the audio session. is_self decides
     * whether the self-block or the moderator flag changes, and the track comes back only when the
     * other source does not block it. Example: moderator unmute (is_self 0) while self-blocked
     * leaves the track off.
     */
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
     * Audio is created before video. A moderator takes IM and screen share from its mask; a
     * participant rebuilds viewOnlyTypes and takes them from that. A stored capture intent starts
     * screen sharing only where screen share is allowed.
     */
    public void createConnectSessions() {
        try {
            WSLog.writeInfoLog(TAG, "[createConnectSessions] ---------------- ");
            boolean bIM = false, bScreenShare = false;
            
            createAudioConnectMeObject();
            createConnectMeObject();
            
            if (isModerator()) {
                bScreenShare = (getMediaType() & 8) != 0;
                bIM = (getMediaType() & 0x10) != 0;
            } else {
                updateViewerMediaTypes();
                bIM = getViewOnlyTypes().contains(ApplicationConstants.WS_IM_PUBLISHER) || getViewOnlyTypes().contains(ApplicationConstants.WS_IM_VIEWER);
                bScreenShare = getViewOnlyTypes().contains(ApplicationConstants.WS_SCREEN_SHARE_PUBLISHER);
            }
            if(bIM)
                createIMConnectMeObject();
            if(screenShareIntent != null && bScreenShare)
                startShare();
            
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createConnectSessions] Exception   " + e);
        }
    }
    
    /**
     * Creates and joins a new start session on every call, replacing any earlier reference. The
     * uid is the saved "start" id or "START_SESSION_" plus the room uid. The moderator side gets
     * the site name, and an invitee gets the room id.
     */
    public void createStartSessionObject() {
        try {
            String sName = ContactsHandler.getInstance().getLoggedInUser();
            String startSessionId = "";
            JSONObject oldSessIds = getOldSessionIds();
            if(oldSessIds.has("start")){
                startSessionId = oldSessIds.getString("start");
            }
            
            connectStartSession = new ConnectStartSession();
            connectStartSession.setUid(startSessionId == null || startSessionId.isEmpty() ? "START_SESSION_" + getUid() : startSessionId);
            connectStartSession.setConnectMeId(getUid());
            connectStartSession.setName(sName);
            connectStartSession.setSMsgId(getSMsgId());
            connectStartSession.setTeamName(getTeamName());
            connectStartSession.setDirect(isDirectStream());
            connectStartSession.setMediaType(getMediaType());
            connectStartSession.setSid(getSid());
            
            JSONObject cmModeratorDetsilsObj = getCmModeratorDetsilsObj();
            // Role comes from isIncoming, so an assigned moderator also starts as
            // "connectme_start_moderator".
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
    
    /**
     * This and the request methods below only forward to the start session and log when it does
     * not exist yet.
     */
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
     * Resets connected and joined so that onConnected can run again after readmission, and clears
     * the room id. All local and remote media is stopped and userList emptied. The start session
     * is kept.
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

            if ((iAllowMediaType & 8) != 0) {
                viewOnlyTypes.add(ApplicationConstants.WS_SCREEN_SHARE_PUBLISHER);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateViewerMediaTypes] Exception   " + e);
        }
    }

     /**
      * Builds local tracks only for media this device publishes: a moderator gets audio and video,
      * or audio alone. A participant gets audio and video as WS_AUDIO_VIDEO_PUBLISHER, and audio
      * only as an audio publisher; pure viewers get no tracks.
      */
     private void createMediaStream() {
        try {
            WSLog.writeInfoLog(TAG, "[createMediaStream] ---------------- ");
            JSONObject mediaTypeJObject = getMediaTypes();
        
            int iVideo = mediaTypeJObject.getInt("video");
            int iAudio = mediaTypeJObject.getInt("audio");

            WSLog.writeInfoLog(TAG, "[createMediaStream] iVideo :: " + iVideo + ",  iAudio :: " + iAudio + ",  getViewOnlyType() :: " + getViewOnlyTypes());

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
     * Summarises which media are active as "video", "audio", "im" and "screenshare". A moderator's
     * values are the raw masked bits (for example video 4), while a participant's are 0 or 1 from
     * a freshly rebuilt viewOnlyTypes; callers only test for non-zero. On an exception the keys
     * set so far are returned.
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
                updateViewerMediaTypes();
                iVideo = viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_PUBLISHER_VIDEO_VIEWER) || viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIDEO_VIEWER) || viewOnlyTypes.contains(ApplicationConstants.WS_AUDIO_VIDEO_PUBLISHER) ? 1 : 0;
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

    /**
     * Applies the new masks, copies the allowed mask into the moderator's info entry, and when the
     * payload says whether remote screen share is enabled, shows the matching toast, stores the
     * flag and notifies the UI. Disabling gets a stronger message when this invitee is sharing or
     * viewing a remote share.
     */
    public void onReceiveUpdateMediaType(JSONObject jsonObject){
        try {
            JSONObject dataObj = new JSONObject(jsonObject.getString("data"));

            verifyAndUpdateMediaType(dataObj);
            JSONObject modInfo = addUsersInfoList.get(getModerator());
            if(modInfo != null){
                modInfo.put("allow_mediatype", dataObj.getString( "mediatype"));
            }
            if(dataObj.has("cm_enable_remote_screenshare")){
                String toastMsg = "";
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




    /**
     * A key missing from the payload keeps the old value, and updateMediaType runs only when
     * either mask actually changed. Example: old actual 6, payload {"mediatype":2} changes actual
     * to 2 and triggers the update.
     */
    public void verifyAndUpdateMediaType(JSONObject dataObj){
        try {
            int tmpActualMediaType = getActualMediaType();
            int tmpAllowMediaType = getAllowMediaType();

            setActualMediaType(dataObj.has("mediatype")? dataObj.getInt("mediatype") : tmpActualMediaType);
            setAllowMediaType(dataObj.has("allow_mediatype")? dataObj.getInt("allow_mediatype") : tmpAllowMediaType);
            if((tmpActualMediaType != getActualMediaType()) || (tmpAllowMediaType != getAllowMediaType()))
                updateMediaType();

        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[verifyAndUpdateMediaType] Exception : " + e);
        }

    }


    /**
     * Moderators and assigned moderators read the video bit of the mask; participants need
     * WS_AUDIO_VIDEO_PUBLISHER. The audio and IM checks below follow the same split.
     */
    public boolean isVideoModeExist(){
        try{
            if(isModerator() || isAssignModerator()) {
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

    /**
     * True for any non-zero mask while remote screen share is enabled, or in an ad hoc session
     * call whose mask has the screen share bit.
     */
    public boolean isScreenShareModeExist(){
        try{
            if(((getMediaType() != 0) && isShareMyDeskEnable()) || (isAdhocSessionCall() && ((getMediaType() & 8) !=0))) {
                return true;
            }
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[isScreenShareModeExist] Exception : " + e);
        }
        return false;
    }


    /**
     * For each local audio or video session, stops the existing peer connection when there is one,
     * otherwise joins the session.
     */
    public void updateSupervisoryMode(){
        try{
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

    /**
     * Skips a "rname" already listed, ignoring case; a new entry takes "user_capability_type", or
     * 0 when it is absent.
     */
    public void updateInvitedUserList(JSONObject retPayload){
        try{
            for(int i=0;i<invitedUserListArray.length();i++){
                if(invitedUserListArray.getJSONObject(i).getString("buddyname").equalsIgnoreCase(retPayload.getString("rname")))
                    return;
            }

            JSONObject userObj = new JSONObject();
            userObj.put("buddyname", retPayload.getString("rname"));
            userObj.put("captype", retPayload.has("user_capability_type") ? retPayload.get("user_capability_type") : 0);
            invitedUserListArray.put(userObj);
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[updateInvitedUserList] Exception " + e);
        }
    }

    private void verifyParticipantsVisibility(){
        WSNotification.getInstance().sendNotification("ws_notification_update_participants_visible_stream", getUid());
    }

    /**
     * Resumes at once every listed user whose video is paused and who still has a video viewer, by
     * clearing the flag and rejoining the viewer.
     */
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

    /**
     * Pauses after getPauseTimer seconds on the executor thread. Only users that are not paused
     * and still have a viewer are affected: the flag is set and the peer connection stopped. A
     * delay of 0 runs the batch as soon as the executor picks it up.
     */
    private void sendVideoPauseRequest(List<String> list){
        try{
            WSLog.writeInfoLog(TAG, "sendVideoPauseRequest: pause request to users : "+list);
            if(list == null || list.isEmpty()){
                WSLog.writeInfoLog(TAG, "sendVideoPauseRequest: no user exists");
                return;
            }
            // Only one pause batch stays pending. A new request cancels the unfinished one and
            // then reuses the single-thread executor, creating one if none exists.
            cancelScheduledRequestIfAny();

            if (scheduledExecutorService == null)
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

            scheduledFuture = scheduledExecutorService.schedule(() -> {
                WSLog.writeInfoLog(TAG, "sendVideoPauseRequest: Executing scheduled pause request");

                for (String strUser : list) {
                    ConnectMeUser connectMeUser = getUserList().get(strUser);
                    if(connectMeUser != null) {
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

    /**
     * The pause batch is scheduled before resumes run. A user in both lists is resumed at once and
     * then paused again once the delay expires.
     */
    public void sendVideoPauseAndResumeRequest(List<String> resumeList, List<String> pauseList){
        try{
            sendVideoPauseRequest(pauseList);
            sendVideoResumeRequest(resumeList);
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[sendVideoPauseAndResumeRequest] Exception : " + e);
        }

    }

    /**
     * Each set bit switches a moderator restriction on: 2 mute all audio, 4 mute all video, 8
     * remove all video, 0x10 IM off, 0x20 remote screen share on, 0x40 recording off. Clear bits
     * leave the current flags untouched.
     */
    public void setParticipantCapability(int userCapability){
        try {
            int participantCapability = userCapability;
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


    /**
     * Acts only while a batch is still pending: it cancels the batch and shuts the executor down.
     * After a batch has finished the executor is kept for reuse.
     */
    public void cancelScheduledRequestIfAny() {
        try{
            if(scheduledExecutorService != null && scheduledFuture != null && !scheduledFuture.isDone()) {
                WSLog.writeInfoLog(TAG, "28UsersFeature: Previous request for pause was not executed time left = "+scheduledFuture.getDelay(TimeUnit.SECONDS));
                scheduledFuture.cancel(true);
                scheduledFuture = null;
                scheduledExecutorService.shutdown();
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

    public String getMeetingRoomModerator() {
        return meetingRoomModerator;
    }

    public void setMeetingRoomModerator(String meetingRoomModerator) {
        this.meetingRoomModerator = meetingRoomModerator;
    }

    public void setStrScreenShareRequestMsg(String strScreenShareRequestMsg){
        this.strScreenShareRequestMsg = strScreenShareRequestMsg;
    }
    public String getStrScreenShareRequestMsg(){
        return this.strScreenShareRequestMsg;
    }

    /**
     * Removes the user only once no audio, video or screen share object remains; the UI is asked
     * to recheck visible streams in either case.
     */
    public void removeUserFromUserList(String strToUser){
        try{
           ConnectMeUser connectMeUser = userList.get(strToUser);
           if(connectMeUser == null)
               return;
           if(connectMeUser.connectMeAudio == null && connectMeUser.connectMeVideo == null && connectMeUser.getScreenShareConnectMeVideo() == null)
               userList.remove(strToUser);

           verifyParticipantsVisibility();
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[removeUserFromUserList] Exception :: " + e.toString());
        }
    }

    public void  sendAcceptRequestForScreenShare(String strTo){
        try {
            if (connectStartSession != null)
                connectStartSession.sendAcceptRequestForScreenShare(strTo);
        }catch(Exception e) {
            WSLog.writeErrLog(TAG,"[sendAcceptRequestForScreenShare] Exception "+e);
        }
    }

    public void  sendRejectRequestForScreenShare(String strTo){
        try{
            if(connectStartSession != null)
                connectStartSession.sendRejectRequestForScreenShare(strTo);
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAcceptRequestForScreenShare] Exception " + e);
        }
    }

    public void sendIsSelectedRequest(String strTo){
        try{
            if(connectStartSession != null)
                connectStartSession.sendScreenShareSelectedRequest(strTo);
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendIsSelectedRequest] Exception " + e);
        }
    }

    public void sendSSHangUpRequestFromModerator(String strTo){
        try{
            if(connectStartSession != null)
                connectStartSession.sendSSHangUpRequestFromModerator(strTo);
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


    /**
     * Stops the peer connections of the audio, video and desk share sessions and drops every
     * session reference, including IM. It clears users, user info, view types and invitees, and
     * resets focus to "self". The start session is kept.
     */
    public void resetDataNetworkReConnect(){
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
        invitedUserListArray = new JSONArray();
        talkingUser = "self";
    }

    /**
     * True only when no audio, desk share or IM session has joined and userList is empty.
     */
    public boolean isJoinedIntoSession(){
        if((connectMeAudioPublishObj == null || !connectMeAudioPublishObj.bIsJoined) && (screenShareConnectMeVideoObj == null || !screenShareConnectMeVideoObj.bIsJoined) && (connectMeIMPublishObj == null || !connectMeIMPublishObj.bIsJoined) && userList.isEmpty())
            return true;
        else
            return false;
    }


    /**
     * Tells the server through the start session that this device accepts the moderator role, and
     * does nothing when there is no start session.
     */
    public void acceptModeratorOnModConnectivityLost(){
        try {
            if (connectStartSession != null) {
                connectStartSession.sendAssignModeratorAcceptStatus(connectStartSession.getSessionId(), "assign_moderator_accepted");
            }
        } catch (Exception e){
            WSLog.writeErrLog(TAG,"[acceptModeratorOnModConnectivityLost] Exception   "+e);
        }
    }


    /**
     * True only for supervisory mode 1; -1, 0 and any other value give false.
     */
    public boolean isSupervisorySilent() {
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
}
