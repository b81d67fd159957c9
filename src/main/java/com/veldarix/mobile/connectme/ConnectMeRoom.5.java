package com.veldarix.mobile.connectme;

import android.content.Intent;
import com.veldarix.mobile.conf.ApplicationConstants;
import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.nodeproxy.ConnectMeAudio;
import com.veldarix.mobile.nodeproxy.ConnectMeDeskshare;
import com.veldarix.mobile.nodeproxy.ConnectMeIM;
import com.veldarix.mobile.nodeproxy.ConnectMeVideo;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Per-room state: the local publishers for audio, video, screen share and IM, and the remote
 * participants.
 */
public class ConnectMeRoom {

    static String TAG = ConnectMeRoom.class.getCanonicalName();


    ConnectMeVideo connectMeVideoPublishObj = null;
    ConnectMeAudio connectMeAudioPublishObj = null;
    ConnectMeIM connectMeIMPublishObj = null;
    public ConnectMeDeskshare screenShareConnectMeVideoObj = null;
    Intent screenShareIntent = null;

    String talkingUser;

    private boolean isRemoteDeskshareEnable = true;

    /**
     * Keyed by user id, except PSTN participants, which are keyed by their session id.
     */
    private final HashMap<String, ConnectMeUser> userList = new HashMap<String, ConnectMeUser>();

    private ArrayList<ApplicationConstants> viewOnlyTypes = new ArrayList<>();


    public synchronized void onAddAudioPublisher(final String strUser, final String strRemoteSdp) {
    }

    public synchronized void onRemoveAudioPublisher(final String strUser, final String strRemoteSdp) {
    }

    public void createAudioUser(String strUser) {
        try {
            ConnectMeUser connectMeUser = null;
            WSLog.writeInfoLog(TAG,  "[createAudioUser]  Audio user :  "+strUser);
            // The value 2 is the same as the audio bit in the media-type mask.
            connectMeUser = addIncomingUser(strUser, 2);

            // An existing audio object is kept, so a repeated call for the same user does not
            // replace it.
            if (connectMeUser.getConnectMeAudio() == null) {
                connectMeUser.connectMeAudio = new ConnectMeAudio();
            }

            connectMeUser.setJoinStatus(true);
            NodeProxyHandler.getInstance().updateUserStatusInWaitRoom(strUser, 0, null);

            // "self" means no remote talking user yet, so the first audio user to join takes over.
            if (talkingUser.equals("self")) {
                talkingUser = strUser;
            }

            sendNotification();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[createAudioUser] Exception "+e);
        }

    }

    public void removeAudioUser(String strUser) {
        try {
            ConnectMeUser connectMeUser = userList.get(strUser);
            if(connectMeUser != null) {
                if (connectMeUser.connectMeAudio != null) {
                    connectMeUser.connectMeAudio = null;
                }
            }
            // Removal and notification happen even when the user was not in the list.
            removeUserFromUserList(strUser);
            sendNotification();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[removeAudioUser] Exception "+e);
        }

    }

    private void settingModeratorDetails() {

        try {
            String strModeratorId = getModerator();
            // Only the logged-in moderator builds these details.
            if (strModeratorId.trim().equals(ContactsHandler.getInstance().getLoggedInUser())) {

                String strTempUserName = ContactsHandler.getInstance().getLoggedInUser();
                String strDomainId = strTempUserName.substring(strTempUserName.lastIndexOf("@") + 1);
                String strNodeProxyParam = WSSharePreferences.getInstance().getParam("allinonedetails.settings.mobilesettings.generalsettings.settings.nodeproxyip");
                // Falls back to the default node IP when the preference is null or empty.
                String strNodeProxy = (strNodeProxyParam == null || strNodeProxyParam.isEmpty()) ? WorldsmartProperties.DEFAULT_NODE_IP : strNodeProxyParam;
                String strUrl = WSUtil.doFormat("{\"sid\":\"?\",\"sitename\":\"?\",\"urls\":[\"?\"]}", new String[]{getSid(), strDomainId, strNodeProxy});
                // Parsing the formatted text means a malformed result throws and is logged instead
                // of being stored.
                JSONObject jsonObject = new JSONObject(strUrl);
                WSLog.writeInfoLog(TAG,  " [settingModeratorDetails] "+jsonObject.toString());
                setCmModeratorDetsilsObj(jsonObject);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[settingModeratorDetails] Exception "+e);
        }
    }

    public void addPSTNUser(String strDisplay,String strNumber,String strSessionId) {

        try {
            WSLog.writeInfoLog(TAG,  "[addPSTNUser] strSessionId "+strSessionId+" , name "+strDisplay + " , Number "+strNumber);

            // Keyed by session id, so removePSTNUser must be given the same session id.
            ConnectMeUser connectMeUser = addIncomingUser(strSessionId, 2);

            if(connectMeUser != null){
                connectMeUser.setCACBStatus(true);
                connectMeUser.setSessionid(strSessionId);

                // The number is shown when there is no display name.
                String strTempName = (strDisplay == null || strDisplay.isEmpty()) ?strNumber : strDisplay;

                connectMeUser.setName(strTempName);
                connectMeUser.setNumber(strNumber);
            }

            WSLog.writeInfoLog(TAG,  "[addPSTNUser] 111 userList "+userList);
            sendNotification();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[addPSTNUser] Exception "+e);
        }
    }

    public void removePSTNUser(String strDisplay,String strNumber,String strSessionId) {
        try {
            WSLog.writeInfoLog(TAG,  "[removePSTNUser] strSessionId "+strSessionId+" , name "+strDisplay + " , Number "+strNumber);

            ConnectMeUser connectMeUser = userList.get(strSessionId);
            // Unknown session: nothing is removed and no notification is sent.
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
     * Bits of the media-type mask: 2 audio, 4 video, 8 screen share, 0x10 IM. For example, 0x16
     * (22) has audio, video and IM set and screen share clear.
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

            // Every active publisher is given the new mask above, but only the first present one
            // sends the update, in the order video, audio, screen share, IM.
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

            // The room comment (type 258) is sent even when no publisher exists.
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
     * True only if the moderator id is a key in userList. A null moderator id finds nothing and
     * gives false.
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
     * Only acts when a local screen-share object exists. The sequence is: stop with the given
     * mask, clear references, announce the room id (type 261), stop the local capture.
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
     * Tears down media whose bit is now off, updates view-only modes, then creates media whose bit
     * is on. Toasts and the final notification go out only after all of that.
     */
    public void updateMediaType() {
        try {

            StringBuilder sbNotificationStop = new StringBuilder();
            StringBuilder sbNotificationStart = new StringBuilder();
            int iAudio = 0, iVideo = 0, iIM = 0, iScreenShare = 0;

            iAudio = getMediaType() & 2;
            iVideo = getMediaType() & 4;
            // Screen share is read from the actual media type, not from getMediaType().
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


            // The audio publisher is stopped only when both audio and video are off, because video
            // also needs it (see the video step further down).
            if (connectMeAudioPublishObj != null) {
                if (iAudio == 0 &&
                        iVideo == 0) {
                    connectMeAudioPublishObj.stop("leavemedia");
                    connectMeAudioPublishObj = null;
                    sbNotificationStop.append(sbNotificationStop.toString().isEmpty() ?
                            "audio".toUpperCase() :
                            ", " + "audio".toUpperCase());
                }

                if (!isModerator()) {
                    // Video without audio for an AUDIO_VIDEO_VIEWER turns audio into view-only.
                    // Reconnecting means stopPeerConnection() if a connection exists, otherwise
                    // join().
                    if (iVideo != 0 && iAudio == 0 && getViewOnlyTypes().contains(ApplicationConstants.WS_AUDIO_VIDEO_VIEWER)) {
                        connectMeAudioPublishObj.setViewOnly(1);

                        if (connectMeAudioPublishObj.getPeerConnection() != null) {
                            connectMeAudioPublishObj.stopPeerConnection();
                        } else {
                            connectMeAudioPublishObj.join();
                        }
                    }
                }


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
                        // Audio publishes only for WS_AUDIO_PUBLISHER or
                        // WS_AUDIO_PUBLISHER_VIDEO_VIEWER, and is view-only otherwise. It
                        // reconnects only when the mode actually changes.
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
                if (iVideo == 0) {
                    connectMeVideoPublishObj.stop("leavemedia");
                    connectMeVideoPublishObj = null;
                    sbNotificationStop.append(sbNotificationStop.toString().isEmpty() ?
                            "video".toUpperCase() :
                            ", " + "video".toUpperCase());

                    // Turning video off also stops every remote user's video subscription, not
                    // only the local publisher.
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
                        // A moderator always publishes. A view-only video publisher is switched
                        // back to publishing, and audio is switched back along with it.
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
                        // Both viewer types make video view-only. Audio follows into view-only
                        // only for WS_AUDIO_VIDEO_VIEWER.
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


            // Removes the moderator's screen share once bit 8 is gone from the actual media type.
            // Only the first match is handled.
            for (ConnectMeUser connectMeUser : userList.values()) {
                if (connectMeUser != null) {
                    if (connectMeUser.getUser().equalsIgnoreCase(getModerator()) &&
                            connectMeUser.screenShareConnectMeVideo != null &&
                            ((getActualMediaType() & 8) == 0)) {
                        connectMeUser.screenShareConnectMeVideo.stop("leavemedia");
                        connectMeUser.screenShareConnectMeVideo = null;

                        // If the removed share was the talking view, the fallback order is the
                        // moderator's video, then the moderator if present in userList, then
                        // "self".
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

            // Same teardown as stopViewerScreenShare, without setting a media type first.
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
                    // Closing IM also closes the chat screen.
                    WSNotification.getInstance().sendNotification("ws_notification_chat_screen_finish", "");
                }
            }

            // initPeerConnectionFactory() runs before createMediaStream() each time a publisher is
            // created.
            if (iAudio != 0 && connectMeAudioPublishObj == null) {
                getWSStream().initPeerConnectionFactory();
                createMediaStream();
                createAudioConnectMeObject();
                sbNotificationStart.append(sbNotificationStart.toString().isEmpty() ?
                        "audio".toUpperCase() :
                        ", " + "audio".toUpperCase());
            }

            // Video cannot exist without the audio publisher, so audio is created first if
            // missing.
            if (iVideo != 0) {
                if (connectMeAudioPublishObj == null) {
                    getWSStream().initPeerConnectionFactory();
                    createMediaStream();
                    createAudioConnectMeObject();
                }

                if (connectMeVideoPublishObj == null) {
                    getWSStream().initPeerConnectionFactory();
                    createMediaStream();

                    // A non-moderator creates the video object only once a room id is known.
                    // "VIDEO" is still added to the start toast when it is not created.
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
                // With video off the room id is cleared, so a later start needs a new one.
                setRoomId("");
            }

            // The screen-share room id is cleared whenever screen share is off, even if nothing
            // was running.
            if (iScreenShare == 0) {
                setScreenShareRoomId("");
            }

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

            // With neither audio nor video, the talking user is reset. If screen share is on, a
            // user with a share becomes "viewer#<user>". The moderator's share always wins;
            // otherwise the result depends on HashMap iteration order.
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

            // The "Closed" toast is sent before "Initiated"; each lists names comma-separated,
            // e.g. "Closed AUDIO, VIDEO".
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

}
