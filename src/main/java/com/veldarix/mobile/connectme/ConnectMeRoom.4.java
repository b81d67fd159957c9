package com.veldarix.mobile.connectme;

import android.content.Intent;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.nodeproxy.ConnectMeVideo;
import com.veldarix.mobile.nodeproxy.ConnectStartSession;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ConnectMeRoom is like a room in
 * a meeting is created by a moderator.
 * It includes moderator details as well as clients.
 */

public class ConnectMeRoom {

    static String TAG = ConnectMeRoom.class.getName();

    /**
     * Holds "self", a username, or "viewer#" plus the sharer's name while a remote screen share is
     * viewed; onLeave parses the last form back to a username.
     */
    String talkingUser;
    private boolean isNoModeratorSession = false;
    private Lock lock = new ReentrantLock();

    private Timer inviteTimeoutTimer = null;
    private Timer incomingCallTimer = null;

    public ConnectStartSession connectStartSession = null;

    Intent screenShareIntent = null;

    /**
     * Keyed by username with exact-case lookups, while the name checks elsewhere in this class
     * ignore case.
     */
    private final HashMap<String, ConnectMeUser> userList = new HashMap<>();

    /**
     * remoteScreenshareModeratorList which contains names of users those who started remote screenshare
     */
    public ArrayList<String> remoteScreenshareModeratorList = new ArrayList<>();


    /**
     * Sends {"screenshareroomid": id} as a comment message, with 1 for direct streams and 0
     * otherwise; failures are only logged.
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
            // Later calls return at once, because the connected flag is set before setup. If setup
            // throws part way, the flag stays set and setup is not retried.
            if (isConnected())
                return;
            setConnected(true);
            setSMsgId(sMsgId);
            // With no one to invite, or in a conference, media starts now; otherwise only invites
            // go out and setup waits for onJoin.
            if (isConference() || userList.size() == 0) {
                settingModeratorDetails();
                getWSStream().initPeerConnectionFactory();
                createMediaStream();
                sendNotification();
                createStartSessionObject();
                setJoinStatus(true);
                // A share requested before media existed is started only after the session object
                // is built.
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
            if (!isJoined()) {
                // Our own name arriving before we joined means another device of this account took
                // the call, so this room is torn down locally.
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
            // Once joined, a join under our own name is dropped before any notification or room-id
            // push.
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
            // The invite timer is recalculated only while one is running.
            if (inviteTimeoutTimer != null)
                updateInviteTimer();

            // The trimmed moderator name is compared case-sensitively here, unlike the
            // case-insensitive checks above.
            if (getModerator().trim().equals(ContactsHandler.getInstance().getLoggedInUser())) {
                updateNodewProxyUrlToUsers();
            }
            // The outgoing side republishes the room id, the screen-share room id with media type
            // 262, and the media type; the incoming side republishes only the screen-share room
            // id, with 265.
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
        try {
            {
                // Cleaning the notifications
                PushNotifications pushNotifications = PushNotifications.getInstance();
                pushNotifications.clearIncomingCallNotification();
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
            // userList.get may return null for an unknown name; removal of a missing key does
            // nothing.
            lock.lock();
            stopConnectMeUser(userList.get(username));
            userList.remove(username);
            lock.unlock();
            // Any cancel that passes the check above stops and unregisters the whole room, not
            // just this user.
            stopConnectMe();
            ConnectMeHandler.getInstance().removeRoom(getUid());
            WSNotification.getInstance().sendNotification("notification_connectme_user_cancel", getUid(), new String[]{username});
            sendNotification();
            // Nulling the timer keeps later checks from cancelling it twice.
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
     * Not synchronized itself; it is reached from the synchronized onJoin and onDeny. It clears
     * users and drops the room from ConnectMeHandler.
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
            PushNotifications pushNotifications = PushNotifications.getInstance();
            pushNotifications.clearIncomingCallNotification();

            // A deny under our own name is ignored if this device already joined the incoming
            // call; otherwise this device stops ringing and drops the room.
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
            // The room closes only after the last invitee is gone, and an outgoing conference
            // stays open even when empty.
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
        // Stops the user's media but keeps them in userList, unlike onLeave; focus on them falls
        // back to "self".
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
            // The departing user loses focus if pinned or if their screen share is being viewed.
            // For example, "viewer#user1" minus the 7-character prefix gives "user1". Focus then
            // falls back to "self" for the moderator, or to the moderator for others.
            if (!getPinnedUser().isEmpty() && getPinnedUser().equalsIgnoreCase(username)) {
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
            PushNotifications pushNotifications = PushNotifications.getInstance();
            pushNotifications.clearIncomingCallNotification();
            getAudioPlayer().stopRingTone();
            // A departing moderator ends the room unless another video is still active, and is
            // never removed from userList. A null moderator never matches, so the code falls
            // through to the normal user removal.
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
            // The room ends only once empty, and not for the moderator of a non-direct stream or
            // for a no-moderator session; a direct-stream moderator hangs up when the last user
            // leaves.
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
     * The first room id wins and later ones are ignored. connectStartSession must already exist,
     * and the id is stored on this room before it is passed on.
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

    public synchronized void onRemoteScreenShareStarted(String username, JSONObject jsonObject) {
        try {
            WSLog.writeErrLog(TAG, "[onRemoteScreenShareStarted] Started user " + username + " jsonObject " + jsonObject.toString());
            String strloggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            // The sharer is looked up or added with media type 8; a null result aborts before any
            // video object is made.
            ConnectMeUser connectMeUser = addIncomingUser(username, 8);
            if (connectMeUser == null) {
                WSLog.writeErrLog(TAG, "[onRemoteScreenShareStarted] Connect User object is not created... " + username);
                return;
            }

            // The join status is set only when the screen-share video is first created; repeat
            // calls reuse the existing object.
            if (connectMeUser.getScreenShareConnectMeVideo() == null) {
                connectMeUser.screenShareConnectMeVideo = new ConnectMeVideo();
                connectMeUser.setJoinStatus(true);
            }

            // Without a screen-share room id, the user and video object remain but nothing is
            // joined.
            if (!jsonObject.has("screenshareroomid") || jsonObject.getString("screenshareroomid").isEmpty()) {
                WSLog.writeErrLog(TAG, "[onRemoteScreenShareStarted] No Screen Share Room Id" + username);
                return;
            }

            ConnectMeVideo connectMeVideo = connectMeUser.getScreenShareConnectMeVideo();
            connectMeVideo.setRole("viewer");
            // For example, room uid "r1" and sharer "u2" give "r1_screenshare_u2".
            connectMeVideo.setUid(getUid() + "_screenshare_" + username);
            // The viewer name is the logged-in user, since this device joins as a viewer of the
            // sharer's stream.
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

            // Unlike updateScreenShareRoomId, this overwrites any existing screen-share room id.
            setScreenShareRoomId(jsonObject.getString("screenshareroomid"));
            NodeProxyHandler.getInstance().join(connectMeVideo, true);
            // talkingUser is assigned directly in the "viewer#" form after the mismatch reset, so
            // the setter is not the one that writes it.
            setTalkingUserOnMisMatch("");
            talkingUser = "viewer#" + username;
            sendNotification();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRemoteScreenShareStarted] Exception : " + e);
        }
    }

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

            // Focus is moved back before the screen-share video is stopped and the user is
            // removed.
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

    public synchronized void onRemoteScreenShareUpdateRoomId(String username, JSONObject jsonObject, int mediaType) {
        try {
            // Media type 265 adds toast and moderator-list bookkeeping, then takes the same join
            // path as a started share.
            if (mediaType == 265) {
                remoteDeskshareOpearation(username);
            }

            onRemoteScreenShareStarted(username, jsonObject);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRemoteScreenShareUpdateRoomId] Exception : " + e);
        }
    }

    private void remoteDeskshareOpearation(String username) {
        try {
            String displayname = getDisplayName(username);
            String message = displayname + " has started Remote Screensharing.";
            WSNotification.getInstance().sendNotification("ws_notification_show_multimode_toast", message);
            // The list holds each sharer once.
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
     * The arguments are unused; the room id is rebroadcast to everyone, and nothing is sent until
     * a room id exists.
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
     * Always answers with media type 262, whoever asks.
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
     * Not synchronized; unknown users are ignored.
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
        // The incoming side never takes a room id from here; on the outgoing side the first id is
        // kept and pushed to all users.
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
     * The first screen-share room id is kept; the media type given is passed through to the users.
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

    public synchronized void onAddPublisher(String strRemoteName, String strRemoteSessionId, JSONObject jsonObject) {
        try {
            WSLog.writeInfoLog(TAG, "[onAddPublisher] Came to Here strRemoteSessionId " + strRemoteSessionId + ", strRemoteName :: " + strRemoteName);
            {
                // The lock is held across user creation and the NodeProxy join, so userList edits
                // under the lock see a fully built viewer.
                lock.lock();
                ConnectMeUser connectMeUser = addIncomingUser(strRemoteName, 4);
                ConnectMeVideo connectMeVideo = null;
                if (connectMeUser.getConnectMeVideo() == null) {
                    connectMeUser.connectMeVideo = new ConnectMeVideo();
                }
                connectMeVideo = connectMeUser.getConnectMeVideo();

                connectMeUser.setJoinStatus(true);
                // Any "whisper" key turns whisper mode on, whatever its value; a null object turns
                // it off.
                connectMeUser.setWhisperMode(jsonObject != null && jsonObject.has("whisper"));

                connectMeVideo.setRole("connectme_viewer");
                // The remote session id doubles as this viewer's uid.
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

                NodeProxyHandler.getInstance().join(connectMeVideo, true);
                lock.unlock();

                // Only the first publisher takes focus from "self"; later ones leave the current
                // focus alone.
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

    public synchronized void onRemovePublisher(String strRemoteName, String strRemoteSessionId) {
        try {
            WSLog.writeInfoLog(TAG, "[onRemovePublisher] Came to Here " + strRemoteSessionId);
            // Every exit path releases the lock, including the early return for an unknown user.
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
        // Stops each user's media but leaves every entry in userList; null entries are skipped.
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

}
