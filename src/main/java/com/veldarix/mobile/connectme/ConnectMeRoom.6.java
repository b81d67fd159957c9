package com.veldarix.mobile.connectme;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.connectme.CMManageExistingSessionHelper;
import com.veldarix.mobile.nodeproxy.ConnectMeAudio;
import com.veldarix.mobile.nodeproxy.ConnectMeDeskshare;
import com.veldarix.mobile.nodeproxy.ConnectMeIM;
import com.veldarix.mobile.nodeproxy.ConnectMeVideo;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Per-room ConnectMe state: one publish object per media kind, users keyed by name, extra JSON per
 * added user, and the remote screenshare publishers.
 */
public class ConnectMeRoom {
    static String TAG = ConnectMeRoom.class.getName();
    private boolean isShareMyDeskEnable = true;
    int mediaType = 0;
    String roomId = "";
    ConnectMeVideo connectMeVideoPublishObj = null;
    ConnectMeAudio connectMeAudioPublishObj = null;
    ConnectMeIM connectMeIMPublishObj = null;
    public ConnectMeDeskshare screenShareConnectMeVideoObj = null;
    /**
     * Keys are the user names passed to lookups, hang-up and removal.
     */
    private final HashMap<String, ConnectMeUser> userList = new HashMap<String, ConnectMeUser>();
    private final HashMap<String, JSONObject> addUsersInfoList = new HashMap<String, JSONObject>();
    public ArrayList<String> remoteScreenshareModeratorList = new ArrayList<>();

    public void sendNotificationToShowMultiModeToast2(int mediaTypeLegacy) {
        try {
            if (isIncoming()) {
                String moderator = "" + getDisplayName(getModerator());
                String message = "";
                // The types are compared here as plain integers, and their difference is passed
                // on. For example, current 6 with legacy 2 reports "closed" with "4". Equal types
                // return without a toast, and only incoming rooms notify.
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

    public void sendRemoteMute(String ruser, boolean bMute) {

        try {
            // If there is no audio publish object, this throws, the error is logged, and no mute
            // is sent. Without a remote session id, the user name itself is used as the id.
            String uid = connectMeAudioPublishObj.getRemoteSessionId(ruser);
            if (uid == null || uid.isEmpty())
                uid = ruser;

            connectMeAudioPublishObj.onRemoteMute(uid, bMute);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendRemoteMute] Exception " + ex);
        }
    }

    public void sendSelfMute(boolean bMute) {
        try {
            if (connectMeAudioPublishObj != null) {
                connectMeAudioPublishObj.onSelfMute(bMute);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendSelfMute] Exception " + ex);
        }
    }

    public void sendRemoteMuteVideo(String userName, boolean bMute) {
        try {
            if (connectMeVideoPublishObj == null)
                return;

            // "self" is matched case-insensitively and targets our own video session with the self
            // flag true.
            if (userName.equalsIgnoreCase("self")) {
                connectMeVideoPublishObj.sendRemoteUserVideoMuteStatus(connectMeVideoPublishObj.getSessionId(), bMute, true);
            } else {
                ConnectMeUser remoteUser = getUserList().get(userName);
                if (remoteUser != null) {
                    // The room id is set on the publisher before sending a remote user's status.
                    connectMeVideoPublishObj.setRoomId(roomId);
                    connectMeVideoPublishObj.sendRemoteUserVideoMuteStatus(remoteUser.getConnectMeVideo().getRemoteSessionId(), bMute, false);
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onRemoteMute] Exception " + ex);
        }
    }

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
     * The user is dropped from both maps before the notification, so listeners see the updated
     * lists.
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
     * The "data" field holds JSON encoded as a string, so it is parsed a second time.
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
            // The list removal and the flag reset run before the local-user check, so they apply
            // to the local publisher too. remove(Object) drops only the first matching entry.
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
            // The IM chat reopens only once no remote screenshare publisher is left in a chat or
            // screenshare room.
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

    private final ArrayList<String> audioOnlyUsersList = new ArrayList<>();

    /**
     * Duplicates are skipped. Lookups use equals, so matching is case-sensitive, unlike the
     * moderator checks in this class.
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
     * With no IM object this throws and only logs. If stop() throws, the field keeps its old
     * object.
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
     * Each session id getter returns "" when its publish object is absent or throws.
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


    public void sendNotificationToShowMultiModeToast(int mediaTypeLegacy) {
        try {
            int mediaType = getMediaType();
            String s1[] = new String[]{"", ""};
            String moderator = getDisplayName(getModerator());
            // Media types are bit flags: 2 audio, 4 video, 8 screenshare, 16 chat. A bit set only
            // in the current type fills slot 0 ("closed"), and a bit set only in the legacy type
            // fills slot 1 ("initiated"). Later bits overwrite the same slot, so each slot keeps
            // only the highest changed bit. For example, current 6 with legacy 18 gives "closed
            // Connect Video call" and "initiated Connect Chat", joined with " and ". If no bit
            // differs, the toast is still sent with just the moderator name.
            if ((mediaType & 2) != (mediaTypeLegacy & 2)) {
                s1[((mediaType & 2) != 0) ? 0 : 1] = ((mediaType & 2) != 0) ? " closed Connect Audio call " : " initiated Connect Audio call";
            }

            if ((mediaType & 4) != (mediaTypeLegacy & 4)) {
                s1[((mediaType & 4) != 0) ? 0 : 1] = ((mediaType & 4) != 0) ? " closed Connect Video call " : " initiated Connect Video call";
            }

            if ((mediaType & 8) != (mediaTypeLegacy & 8)) {
                s1[((mediaType & 8) != 0) ? 0 : 1] = ((mediaType & 8) != 0) ? " closed Connect Screenshare " : " initiated Connect Screenshare";
            }

            if ((mediaType & 16) != (mediaTypeLegacy & 16)) {
                s1[((mediaType & 16) != 0) ? 0 : 1] = ((mediaType & 16) != 0) ? " closed Connect Chat " : " initiated Connect Chat";
            }
            String message = moderator + s1[0] + s1[1];
            if (!s1[0].isEmpty() && !s1[1].isEmpty())
                message = moderator + s1[0] + " and " + s1[1];
            WSNotification.getInstance().sendNotification("ws_notification_show_multimode_toast", message);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendNotificationToShowMultiModeToast] Exception 1  " + ex);
        }
    }

    /**
     * capabilityId 0 to 4 selects the action, and any other id is ignored. Each case tries its
     * preferred publish object, then audio, then screenshare. Cases 0 and 4 never use the video
     * object.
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

    public void onParticipantCapabilityUpdate(JSONObject jsonMessage) {
        try {
            String method = jsonMessage.getString("method");
            // The remote mute cases take the whole message, while the others take only the parsed
            // "data". The participants notification goes out for every method, including unknown
            // ones, but not if parsing fails first.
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
                    // The flag is true only when "active" exists and equals the integer 1. A
                    // missing key means false.
                    setModeratorMuteAllIMStatus(messageData.has("active") && messageData.getInt("active") == 1);
                }
                break;
                case "recordingdisableupdate": {
                    boolean active = messageData.has("active") && messageData.getInt("active") == 1;
                    setModeratorMuteAllRecordingStatus(messageData.has("active") && messageData.getInt("active") == 1);
                    // Recording is stopped only when disabling turns active and the room held by
                    // NodeProxyHandler is not moderated by this user.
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

    private void onModeratorMutedAllAudios(JSONObject messageData) {
        try {
            // Here "active" is read with getBoolean, while the other updates use getInt. A numeric
            // value makes org.json throw, so nothing below runs.
            boolean bActive = messageData.getBoolean("active");
            setModeratorAudioMuteAll(bActive);
            // Only non-moderators toggle their local audio track. Unmuting keeps the track off if
            // the user muted themselves.
            if (!isModerator()) {
                if (bActive) {
                    if (getWSStream() != null && getWSStream().getAudioTrack() != null)
                        getWSStream().getAudioTrack().setEnabled(false);
                } else {
                    if (!isAudioMuteBySelf() && getWSStream() != null && getWSStream().getAudioTrack() != null)
                        getWSStream().getAudioTrack().setEnabled(true);
                }
            }
            // The moderator's own entry is skipped. Every other user gets a pending mute cleared
            // and the new status set.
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

}
