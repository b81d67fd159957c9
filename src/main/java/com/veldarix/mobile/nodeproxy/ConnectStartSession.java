/*
 * Runs the signalling side of a ConnectMe session over the node proxy. Incoming server messages
 * reach onOtherMessage, which dispatches on their "method" field to private handlers. The handlers
 * update the shared ConnectMeRoom, fetched fresh from NodeProxyHandler on every use, and then
 * broadcast WSNotification events so the UI can refresh. The public send methods build JSON
 * envelopes with type "request" and a fresh cid, and hand them to sendMessage. When the
 * moderator's connection is lost, wait and close durations are kept in fields and drive one
 * CountDownTimer on the main looper: the wait phase runs first, then the close phase, which ends
 * in a hangup.
 */
package com.veldarix.mobile.nodeproxy;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.conf.ApplicationConstants;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.webrtc.WSStream;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session client for ConnectMe rooms; most viewer and publisher callbacks of NodeProxyClient are
 * left empty, and the work happens in the message handlers and send helpers below.
 */
public class ConnectStartSession extends NodeProxyClient {

    private final static String TAG = ConnectStartSession.class.getName();

    /**
     * Session identifier used as the payload of sendNotification and as the key passed to hangup
     * when a kickoff arrives; starts empty until setConnectMeId is called.
     */
    public String connectMeId = "";
    /**
     * Seconds the server grants for the moderator-lost wait phase; zero means no wait phase.
     */
    private int waitDuration = 0;
    /**
     * Seconds the server grants for the moderator-lost close phase that follows the wait phase;
     * zero means no close phase.
     */
    private int closeDuration = 0;
    /**
     * True while a moderator-lost countdown is running; every path that stops the countdown or
     * hangs up resets it to false.
     */
    private boolean becomeModeratorStatus = false;
    /**
     * Deadline value for the wait phase; within this class it is only tested against zero, as a
     * flag that a wait phase is still pending, and it is zeroed when the wait timer finishes.
     */
    private long waitTime = 0;
    /**
     * Close-phase deadline, derived from waitTime plus the close duration; within this class, like
     * waitTime, it is only compared with zero.
     */
    private long closeTime = 0;
    /**
     * The single active moderator-lost countdown. It is created inside runnables posted to the
     * main looper and is cancelled and nulled by stopModeratorLostTimer, so at most one phase
     * ticks at a time.
     */
    CountDownTimer moderator_lost_conn_timer;
    public ScheduledExecutorService scheduledExecutorService;

    public int getWaitDuration() {
        return waitDuration;
    }

    public void setWaitDuration(int waitDuration) {
        this.waitDuration = waitDuration;
    }

    public int getCloseDuration() {
        return closeDuration;
    }

    public void setCloseDuration(int closeDuration) {
        this.closeDuration = closeDuration;
    }

    public boolean getBecomeModeratorStatus() {
        return becomeModeratorStatus;
    }

    public void setBecomeModeratorStatus(boolean becomeModeratorStatus) {
        this.becomeModeratorStatus = becomeModeratorStatus;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    public void setConnectMeId(String connectMeId) {
        this.connectMeId = connectMeId;
    }

    public String getConnectMeId() {
        return connectMeId;
    }


    /**
     * Tells UI listeners that this ConnectMe session changed, passing connectMeId so receivers can
     * tell which session it was.
     */
    @Override
    public void sendNotification() {
        WSNotification.getInstance().sendNotification("notification_connectme_update", getConnectMeId());
    }

    /**
     * Entry point for every server message that the base class does not handle itself. The
     * "method" string selects a handler, and methods that are not listed are ignored without a
     * log. A missing "method" key or any failure inside a handler ends up in the catch and is only
     * logged.
     */
    @Override
    public void onOtherMessage(JSONObject message) {
        try {
            String strMethod = message.getString("method");
            WSLog.writeInfoLog(TAG, "onOtherMessage :::::: " + strMethod);

            switch (strMethod) {
                case "assign_moderator":
                case "revoke_assign_moderator":
                    // Both the assign and the revoke variant go to one handler, which tells them
                    // apart by re-reading "method".
                    onReceiveAssignModeratorEvent(message);
                    break;

                case "assign_moderator_accepted":
                case "revoke_assign_moderator_accepted":
                    onViewerAcceptAssignModerator(message);
                    break;

                case "waitingroom_status_update":
                    onReceiveWaitingRoomStatusUpdate(message);
                    break;

                case "kickoff_to_waitingroom":
                case "waitingroom_accepted":
                    // Either direction of the waiting-room move is handled together; the handler
                    // turns the method name into waiting-room status 1 or 0.
                    onModeratorAcceptOrKickOffWaitingRoom(message);
                    break;

                case "adduserinfo":
                case "addpstnuserinfo":
                    onReceiveUserInfo(message);
                    break;

                case "deluserinfo":
                case "removepstnuserinfo":
                    onReceiveDelUserInfo(message);
                    break;

                case "waitingroom_removed":
                    // Only raises a UI event with an empty payload; room state is left as it is
                    // here.
                    WSNotification.getInstance().sendNotification("ws_notification_cm_waitingroom_kickoff", "");
                    break;

                case "kickoff":
                    // Ends the whole session, keyed by connectMeId and not by room uid.
                    ConnectMeHandler.getInstance().hangup(getConnectMeId());
                    break;

                case "update_video_roomid":
                    onReceiveRoomId(message);
                    break;

                case "waitingroom_users_info":
                    onReceiveWaitingRoomUserList(message);
                    break;

                case "user_capabilities_update":
                    onReceiveCapabilitiesUpdate(message);
                    break;

                case "ping":
                    onReceivePingEvent(message);
                    break;

                case "updatemediatype":
                    // Skipped when no room exists yet, so an early media update is dropped instead
                    // of queued.
                    if (null != getRoom()) {
                        // A viewer still in an active waiting room (status 1) who is neither
                        // moderator nor assigned moderator must not take media changes. The break
                        // below leaves the switch before the room sees the message.
                        if (getRoom().getWaitingRoomStatus() == 1 &&
                                !getRoom().isModerator() && !getRoom().isAssignModerator()) {
                            WSLog.writeErrLog(TAG, "[onReceiveRoomId] OOOPS USER IS STILL IN WAITING ROOM. DON'T PROCESS MEDIA TYPE. SERVER SHOULD NOT SEND THIS EVENT.");
                            break;
                        }
                        getRoom().onReceiveUpdateMediaType(message);
                    }
                    break;

                case "closemedia":
                    if (null != getRoom()) {
                        // Runs before the ping reply because onReceivePingEvent rewrites "type"
                        // and "wsid" in this same message object, so the room must read it first.
                        getRoom().onCloseMedia(message);
                    }
                    // closemedia is answered like a ping
                    onReceivePingEvent(message);
                    break;

                case "become_moderator":
                    // The server reports the moderator as gone; this starts the wait/close
                    // countdown flow.
                    onModeratorLostConnection(message);
                    break;

                case "remove_become_moderator":
                    // The moderator reconnected, so any running countdown is cancelled and its
                    // fields are cleared.
                    onModeratorBackIntoSession();
                    break;

                case "ss_request":
                case "ss_cancel":
                case "ss_accepted":
                case "ss_rejected":
                case "ss_selected":
                case "ss_hangup":
                case "screenshare_pause_update":
                case "screenshare_resume_update":
                    // Every screen-share signal shares one handler, which maps the method to an
                    // index and then branches.
                    onReceiveScreenShareResponse(message);
                    break;

                case "update_screenshare_roomid":
                    onReceiveUpdateSSRoomID(message);
                    break;

                case "stop_screenshare":
                    // Tears down screen shares locally; what happens depends on whether this
                    // client is moderator and sharing.
                    stopScreenShareOfAll();
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onJoin] Exception : " + e);
        }
    }

    /**
     * Reads the affected remote session ids from data.rsessionid, which may be a JSON array or a
     * single string; values of any other type are ignored. Empty ids are skipped, and each
     * remaining id updates the pause state of its user.
     */
    @Override
    protected void onReceiveVideoResumeOrPauseEvent(JSONObject data, boolean isVideoResumeRequested) {
        try {
            if (data.has("data")) {
                JSONObject messageData = data.getJSONObject("data");
                if (messageData.has("rsessionid")) {
                    Object objectRSessionIds = messageData.get("rsessionid");
                    if (objectRSessionIds instanceof JSONArray) {
                        JSONArray vvrSessionIDs = (JSONArray) objectRSessionIds;
                        // Example: rsessionid ["a", "", "b"] updates the users whose video session
                        // is "a" and "b" and skips the empty entry.
                        for (int index = 0; index < vvrSessionIDs.length(); index++) {
                            String rSessionId = vvrSessionIDs.getString(index);
                            if (null != rSessionId && !rSessionId.isEmpty()) {
                                updateResumedAndPauseStatus(rSessionId, isVideoResumeRequested);
                            }
                        }

                    } else if (objectRSessionIds instanceof String) {
                        String rSessionId = (String) objectRSessionIds;
                        if (!rSessionId.isEmpty()) {
                            updateResumedAndPauseStatus(rSessionId, isVideoResumeRequested);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            WSLog.writeErrLog(TAG, "[onReceiveVideoResumeOrPauseEvent] Exception " + e);
        }
    }

    /**
     * Scans every user in the room and marks as paused those whose camera video has the given
     * remote session id. Each match sends its own notification, so duplicates would notify twice.
     * Any exception, including a missing video session id, is caught and logged.
     */
    private void updateResumedAndPauseStatus(String rSessionId, boolean videoResume) {
        try {
            ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
            if (null != room) {
                for (Map.Entry<String, ConnectMeUser> entry : room.getUserList().entrySet()) {
                    ConnectMeUser user = entry.getValue();
                    if (null != user && null != user.getConnectMeVideo() && user.getConnectMeVideo().getRemoteSessionId().equals(rSessionId)) {
                        // Stored the other way round from the request: a resume request (true)
                        // sets videoPaused to false.
                        user.setVideoPaused(!videoResume);
                        if (videoResume) {
                            WSLog.writeInfoLog(TAG, "28UsersFeature: resume request success to user " + user.getUser());
                        } else {
                            WSLog.writeInfoLog(TAG, "28UsersFeature: pause request success to user " + user.getUser());
                        }
                        WSNotification.getInstance().sendNotification("ws_notification_video_resume_or_pause_update", user.getUser());
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateResumedAndPauseStatus] Exception " + e);
        }
    }

    /**
     * Viewer and publisher bookkeeping from the base class is not used by this session type; these
     * overrides and the ones below do nothing.
     */
    @Override
    public void addViewer(JSONObject message) {
    }

    @Override
    public void removeViewer(JSONObject user) {
    }

    @Override
    public void removeAllViewers() {

    }

    @Override
    public void addPublisher(JSONObject message) {
    }

    @Override
    public void removePublisher(JSONObject message) {
    }

    /**
     * Reports false so this client never counts as a publisher.
     */
    @Override
    public boolean isPublisher() {
        return false;
    }

    @Override
    public void onGotSessionId() {
    }

    @Override
    public void onReJoin() {

    }

    @Override
    public void onGotRoomId() {
    }

    /**
     * Returns null here, so the screen-share pause and resume branches further down find no track
     * to toggle unless a subclass overrides this.
     */
    @Override
    public WSStream getWSStream() {
        return null;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onNoMedia(JSONObject message, String method) {
    }

    /**
     * Not cached: each call goes back to NodeProxyHandler, so the result may be null before a room
     * exists or after it is torn down. Callers that skip the null check depend on the catch
     * blocks.
     */
    public ConnectMeRoom getRoom() {
        return NodeProxyHandler.getInstance().getRoomObject();
    }

    /**
     * Handles update_video_roomid. The "data" field arrives as a JSON-encoded string and is parsed
     * here; without a "roomid" key it is logged and dropped, otherwise the whole object goes to
     * the room.
     */
    private void onReceiveRoomId(JSONObject message) {
        try {
            ConnectMeRoom room = getRoom();
            if (null == room) {
                WSLog.writeErrLog(TAG, "[onReceiveRoomId] got room obj null ");
                return;
            }
            String strData = message.getString("data");
            JSONObject jsonData = new JSONObject(strData);
            if (!jsonData.has("roomid")) {
                WSLog.writeErrLog(TAG, "[onReceiveRoomId] RoomID did not found in the received protocol. ");
                return;
            }
            room.onGotRoomId(jsonData);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReceiveRoomId] Exception : " + e);
        }
    }

    /**
     * Registers a joining participant in the room's add-users map. A payload that has "rnumber" is
     * keyed by its rsessionid, and any other payload by its rname. The logged-in user's own entry
     * is skipped, matched without regard to case. The invited list is updated and a joined
     * notification follows.
     */
    private void onReceiveUserInfo(JSONObject message) {
        try {
            ConnectMeRoom room = getRoom();
            if (null == room) {
                WSLog.writeErrLog(TAG, "[onReceiveUserInfo] got room obj null ");
                return;
            }
            String strData = message.getString("data");
            JSONObject data = new JSONObject(strData);
            String userName;
            if (data.has("rnumber")) {
                userName = data.getString("rsessionid");
            } else {
                userName = data.getString("rname");
            }
            // Returns before anything is stored, so the local user never shows up in its own
            // participant map or invited list.
            if (userName.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                return;
            }
            room.setAddUsersInfoList(userName, data);
            // Only a moderator with an active waiting room (status 1) is told that someone is
            // waiting, and only for users that carry waiting_room 1.
            if (room.isModerator() && room.getWaitingRoomStatus() == 1) {
                if (data.has("waiting_room") && data.getInt("waiting_room") == 1) {
                    // When the session screen is visible, a notification with "false" lets it
                    // refresh in place; otherwise a dialog shows the text, which is built from the
                    // display name looked up by rname even for entries keyed by rsessionid.
                    if (APPMediator.getInstance().isActivityOnVisibleState(ConnectMeActivity.class.getName())) {
                        WSNotification.getInstance().sendNotification("ws_connect_viewer_join_to_session", Boolean.toString(false));
                    } else {
                        String message1 = ContactsHandler.getInstance().getDisplayName(data.getString("rname")) + " entered the Waiting Room for this Connect Session";
                        DialogUtils.getDialogInstance().showMessageForNewJoin(message1);
                    }
                }
            }
            room.updateInvitedUserList(data);
            WSNotification.getInstance().sendNotification("ws_notification_user_joined_update", "");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReceiveUserInfo] Exception : " + e);
        }
    }

    /**
     * Removes a departing participant from the add-users map, using the same keying rule as
     * onReceiveUserInfo. Nothing happens when no entry exists for the key, or when the key is the
     * logged-in user.
     */
    private void onReceiveDelUserInfo(JSONObject message) {
        try {
            ConnectMeRoom room = getRoom();
            if (null == room) {
                WSLog.writeErrLog(TAG, "[onReceiveUserInfo] got room obj null ");
                return;
            }
            String strData = message.getString("data");
            JSONObject data = new JSONObject(strData);
            String userName;
            if (data.has("rnumber")) {
                userName = data.getString("rsessionid");
            } else {
                userName = data.getString("rname");
            }

            JSONObject addUserJson = room.getAddUsersInfoList().get(userName);
            if (null != addUserJson) {
                if (userName.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                    return;
                }
                String rSessionId = addUserJson.getString("rsessionid");
                String strRSessionId = data.getString("rsessionid");
                // The entry is removed whichever way the comparison goes, but leave handling runs
                // only when the stored rsessionid matches the incoming one. Example: stored "s1"
                // and incoming "s2" drops the entry and returns without calling onLeave or
                // notifying.
                if (rSessionId.equalsIgnoreCase(strRSessionId)) {
                    room.getAddUsersInfoList().remove(userName);
                } else {
                    room.getAddUsersInfoList().remove(userName);
                    return;
                }

                // Notification payload "true" tells a visible moderator screen that waiting-room
                // membership changed because someone left.
                if (room.isModerator() && room.getWaitingRoomStatus() == 1) {
                    WSNotification.getInstance().sendNotification("ws_connect_viewer_join_to_session", Boolean.toString(true));
                }
                room.onLeave(userName, true);
                WSNotification.getInstance().sendNotification("ws_notification_user_joined_update", "");
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReceiveUserInfo] Exception : " + e);
        }
    }

    /**
     * Handles the server's confirmation that a moderator handover or its revocation was accepted.
     * The resolved name falls back to the logged-in user when no participant matches. After either
     * branch the room records that name as moderator and the UI is notified with the room uid.
     */
    private void onViewerAcceptAssignModerator(JSONObject message) {
        try {
            String strMethod = message.getString("method");
            String strData = message.getString("data");
            JSONObject jsonData = new JSONObject(strData);
            String vvrSessionId = jsonData.getString("rsessionid");
            String moderatorSessionId = jsonData.getString("mod_sessionid");
            String strModerator = "";

            // Checked only after the payload is parsed, so a malformed payload is logged by the
            // catch before the room is ever looked up.
            ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
            if (null == room) {
                WSLog.writeErrLog(TAG, "[onViewerAcceptAssignModerator] got room object NULL  ");
                return;
            }

            // Assign case: the new moderator is the participant whose rsessionid matches
            // data.rsessionid.
            if (strMethod.equalsIgnoreCase("assign_moderator_accepted")) {
                for (Map.Entry<String, JSONObject> userInfoEntry : getRoom().getAddUsersInfoList().entrySet()) {
                    JSONObject userInfo = userInfoEntry.getValue();
                    String rSessionId = userInfo.getString("rsessionid");
                    if (rSessionId.equalsIgnoreCase(vvrSessionId)) {
                        strModerator = userInfoEntry.getKey();
                        break;
                    }
                }
                if (strModerator.isEmpty()) {
                    strModerator = ContactsHandler.getInstance().getLoggedInUser();
                }
                // A client that was moderator and has handed the role to someone else is marked as
                // an assigning moderator, which lets the revoke flow later return the role.
                if (isModerator() && !strModerator.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                    room.setAssignModeratorStatus(true);
                }
                // Runs for both outcomes of the lookup, so the local client stops being moderator
                // even when the name fell back to itself.
                setModeratorStatus(false);
                room.setModeratorStatus(false);
            } else if (strMethod.equalsIgnoreCase("revoke_assign_moderator_accepted")) {
                for (Map.Entry<String, JSONObject> userInfoEntry : getRoom().getAddUsersInfoList().entrySet()) {
                    JSONObject userInfo = userInfoEntry.getValue();
                    String rSessionId = userInfo.getString("rsessionid");
                    if (rSessionId.equalsIgnoreCase(moderatorSessionId)) {
                        strModerator = userInfoEntry.getKey();
                        break;
                    }
                }
                if (strModerator.isEmpty()) {
                    strModerator = ContactsHandler.getInstance().getLoggedInUser();
                }
                if (strModerator.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                    room.setAssignModeratorStatus(false);
                    setModeratorStatus(true);
                    room.setModeratorStatus(true);
                }
            }
            WSLog.writeErrLog(TAG, "[onViewerAcceptAssignModerator] --- strModerator :: " + strModerator);
            room.setModerator(strModerator);
            WSNotification.getInstance().sendNotification("ws_notification_connectme_assign_moderator_update", room.getUid());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onViewerAcceptAssignModerator] Exception : " + e);
        }
    }

    /**
     * Handles the server telling this client that it was given or lost the moderator role. The
     * state is updated first, then the matching *_accepted reply is sent back with the same
     * rsessionid, and then the UI is notified. The room is not null-checked; a missing room throws
     * and is only logged.
     */
    public void onReceiveAssignModeratorEvent(JSONObject message) {
        try {
            ConnectMeRoom room = getRoom();
            String strMethod = message.getString("method");
            String strData = message.getString("data");
            JSONObject jsonData = new JSONObject(strData);
            String strModerator = "";
            String strMethodCallBack = "";
            String vvrSessionId = jsonData.getString("rsessionid");
            // Any method other than assign_moderator is treated as a revoke. The client stops
            // being moderator, the waiting room is switched off locally (status 0), and the
            // moderator name becomes the participant whose rsessionid matches; it stays empty if
            // none matches.
            if (!strMethod.equalsIgnoreCase("assign_moderator")) {
                setModeratorStatus(false);
                room.setModeratorStatus(false);
                room.setNewModerator(false);
                room.setWaitingRoomStatus(0);
                for (Map.Entry<String, JSONObject> userInfoEntry : getRoom().getAddUsersInfoList().entrySet()) {
                    JSONObject userInfo = userInfoEntry.getValue();
                    String rSessionId = userInfo.getString("rsessionid");
                    if (rSessionId.equalsIgnoreCase(vvrSessionId)) {
                        strModerator = userInfoEntry.getKey();
                        break;
                    }
                }
                strMethodCallBack = "revoke_assign_moderator_accepted";
                // Closes any open moderator-only screen because this client no longer holds the
                // role.
                WSNotification.getInstance().sendNotification("ws_notification_moderator_feature_screen_finish", "");
            } else {
                strMethodCallBack = "assign_moderator_accepted";
                // Assign: the local user becomes moderator and is flagged as a new moderator on
                // the room.
                strModerator = ContactsHandler.getInstance().getLoggedInUser();
                setModeratorStatus(true);
                room.setModeratorStatus(true);
                room.setNewModerator(true);
            }
            room.setModerator(strModerator);
            sendAssignModeratorAcceptStatus(vvrSessionId, strMethodCallBack);
            WSNotification.getInstance().sendNotification("ws_notification_connectme_assign_moderator_update", room.getUid());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReceiveAssignModeratorEvent] Exception   " + e);
        }
    }

    /**
     * Applies the moderator's decision about this client. kickoff_to_waitingroom sets waiting-room
     * status 1; waitingroom_accepted and any other method set 0. Status 0 starts the local media
     * stream, and status 1 moves the room into the waiting state and clears the talking user.
     */
    private void onModeratorAcceptOrKickOffWaitingRoom(JSONObject message) {
        try {
            ConnectMeRoom room = getRoom();
            if (null == room) {
                WSLog.writeErrLog(TAG, "[onModeratorAcceptOrKickOffWaitingRoom] got room obj null ");
                return;
            }
            String strMethodName = message.getString("method");
            int iWaitingRoom = 0;
            if (strMethodName.equalsIgnoreCase("kickoff_to_waitingroom")) {
                iWaitingRoom = 1;
            }

            room.setWaitingRoomStatus(iWaitingRoom);
            if (iWaitingRoom == 0) {
                room.createLocalStream();
            } else {
                room.onModeratorKickToWaitingRoom();
                room.setTalkingUser("");
            }
            sendNotification();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onModeratorAcceptOrKickOffWaitingRoom] Exception : " + e);
        }
    }

    /**
     * Applies a change to the session's waiting-room setting. A joined non-moderator ignores it,
     * since it has already passed the waiting room.
     */
    private void onReceiveWaitingRoomStatusUpdate(JSONObject message) {
        try {
            ConnectMeRoom room = getRoom();
            if (null == room) {
                WSLog.writeErrLog(TAG, "[onReceiveWaitingRoomStatusUpdate] got room obj null ");
                return;
            }
            if (isJoined() && !isModerator()) {
                WSLog.writeErrLog(TAG, "[onReceiveWaitingRoomStatusUpdate] User is already joined in to the session so don't handle waiting room event.");
                return;
            }
            String strData = message.getString("data");
            JSONObject data = new JSONObject(strData);
            int iWaitingRoom = data.getInt("active");
            // The old value is captured before the overwrite so updateStreamsOnWaitingRoomStatus
            // can compare it with the new one, for example 1 to 0 when the waiting room is
            // switched off.
            int preWaitingRoomValue = room.getWaitingRoomStatus();
            room.setWaitingRoomStatus(iWaitingRoom);
            WSLog.writeInfoLog(TAG, "[onReceiveWaitingRoomStatusUpdate] ---- iWaitingRoom :: " + iWaitingRoom);
            // A non-moderator waiting for the room to open gets its local stream as soon as the
            // waiting room turns off.
            if (!isModerator() && iWaitingRoom == 0) {
                room.createLocalStream();
            }
            room.updateStreamsOnWaitingRoomStatus(preWaitingRoomValue);
            WSNotification.getInstance().sendNotification("ws_connect_waitingroom_status_update", "");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReceiveWaitingRoomStatusUpdate] Exception : " + e);
        }
    }

    /**
     * Merges the server's list of users waiting in the waiting room into the add-users map. Unlike
     * most handlers here, "data" is read as a JSON object and not parsed from a string.
     */
    private void onReceiveWaitingRoomUserList(JSONObject message) {
        try {
            ConnectMeRoom room = getRoom();
            if (null == room) {
                WSLog.writeErrLog(TAG, "[onReceiveWaitingRoomUserList] got room obj null ");
                return;
            }
            JSONObject dataJson = message.getJSONObject("data");
            JSONArray usersList = dataJson.getJSONArray("users_list");
            for (int index = 0; index < usersList.length(); index++) {
                JSONObject userInfo = usersList.getJSONObject(index);
                // A user without "name" is handled under the empty-string key.
                String userName = userInfo.has("name") ? userInfo.getString("name") : "";
                JSONObject useInfo = room.getAddUsersInfoList().get(userName);
                if (null != useInfo) {
                    // Known users only have their waiting status refreshed to 1 through
                    // NodeProxyHandler.
                    NodeProxyHandler.getInstance().updateUserStatusInWaitRoom(userName, 1, dataJson);
                } else {
                    // Unknown users get a placeholder entry: the session id comes from the
                    // envelope data, the rsessionid from the user's own "sessionid", waiting_room
                    // is 1, and allowed media and capability type are 0. Later handlers can then
                    // find them by rsessionid.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sessionid", dataJson.has("sessionid") ?
                            dataJson.getString("sessionid") : "");
                    jsonObject.put("rsessionid", userInfo.has("sessionid") ?
                            userInfo.getString("sessionid") : "");
                    jsonObject.put("rname", userName);
                    jsonObject.put("allow_mediatype", 0x00);
                    jsonObject.put("waiting_room", 1);
                    jsonObject.put("user_capability_type", 0);
                    room.setAddUsersInfoList(userName, jsonObject);
                }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReceiveWaitingRoomUserList] Exception : " + e);
        }
    }

    /**
     * Applies a capabilities update from the moderator: the per-role media modes first, then the
     * caller's own role or the roles of other users, and finally, when users_list is present, each
     * listed user's role plus the rebuilt invited list.
     */
    private void onReceiveCapabilitiesUpdate(JSONObject message) {
        try {
            ConnectMeRoom room = getRoom();
            if (null == room) {
                WSLog.writeErrLog(TAG, "[onReceiveCapabilitiesUpdate] got room obj null ");
                return;
            }
            // Dialog template for a role change; it is formatted or cleared only when the payload
            // has user_capability_type.
            String message1 = "Moderator has changed your Role from %1$s to %2$s";
            String strData = message.getString("data");
            JSONObject jsonData = new JSONObject(strData);

            if (jsonData.has("user_capability_type")) {
                int userCurrentCapabilityType = room.getUserCapType();
                String currentSelectedUserCapabilityText = "";
                // Capability type 0 or 1 is labelled Speaker, 2 is Audience, and any other value
                // is Custom. The same mapping is used for the new type below.
                if (userCurrentCapabilityType == 1 || userCurrentCapabilityType == 0) {
                    currentSelectedUserCapabilityText = "Speaker";
                } else if (userCurrentCapabilityType == 2) {
                    currentSelectedUserCapabilityText = "Audience";
                } else {
                    currentSelectedUserCapabilityText = "Custom";
                }

                int changedUserCapabilityType = jsonData.getInt("user_capability_type");
                String changedUserCapabilityText = "";
                if (changedUserCapabilityType == 1 || changedUserCapabilityType == 0) {
                    changedUserCapabilityText = "Speaker";
                } else if (changedUserCapabilityType == 2) {
                    changedUserCapabilityText = "Audience";
                } else {
                    changedUserCapabilityText = "Custom";
                }
                // The dialog text is kept only when the label really changes. Example: type 1 to
                // type 0 gives "Speaker" both times, so the message is cleared; type 1 to type 2
                // gives "... from Speaker to Audience".
                if (!currentSelectedUserCapabilityText.equals(changedUserCapabilityText)) {
                    message1 = String.format(message1, currentSelectedUserCapabilityText, changedUserCapabilityText);
                } else {
                    message1 = "";
                }
            }

            // Each per-role mode defaults to 0 when absent, so a partial update resets the missing
            // modes instead of keeping old values.
            room.setSpeakerMode(jsonData.has("speaker") ? jsonData.getInt("speaker") : 0);
            room.setAudienceMode(jsonData.has("audience") ? jsonData.getInt("audience") : 0);
            room.setCustomMode(jsonData.has("custom") ? jsonData.getInt("custom") : 0);
            room.setDefaultMode(jsonData.has("defaultmode") ? jsonData.getInt("defaultmode") : 0);
            room.setParticipantCapability(jsonData.has("participant_capability") ? jsonData.getInt("participant_capability") : 0);
            // On the moderator side waiting_room is required: getInt throws if it is missing, and
            // the catch then skips the rest, including the users_list handling.
            if (isModerator()) {
                room.setWaitingRoomStatus(jsonData.getInt("waiting_room"));
                JSONObject data = new JSONObject();
                data.put("mediatype", jsonData.has("selected_media") ?
                        jsonData.getInt("selected_media") : 0);
                data.put("allow_mediatype", jsonData.has("allowed_media") ?
                        jsonData.getInt("allowed_media") : 0);
                room.verifyAndUpdateMediaType(data);
            } else {
                // A non-moderator applies the update to itself only when rsessionid equals its own
                // session id; otherwise it updates the matching entries in the participant map.
                String vvrSessionId = jsonData.has("rsessionid") ? jsonData.getString("rsessionid") : "";
                if (!vvrSessionId.isEmpty() && vvrSessionId.equalsIgnoreCase(getSessionId())) {

                    int iAllowMediaType = jsonData.has("allowed_media") ?
                            jsonData.getInt("allowed_media") : 0;

                    // For these allowed-media values the moderator is set as the talking user on
                    // mismatch before the media type is re-verified.
                    if (iAllowMediaType == 0 || iAllowMediaType == 8 || iAllowMediaType == 16) {
                        room.setTalkingUserOnMisMatch(room.getModerator());
                    }

                    room.setUserCapType(jsonData.has("user_capability_type") ? jsonData.getInt("user_capability_type") : 0);
                    JSONObject data = new JSONObject();
                    data.put("allow_mediatype", iAllowMediaType);
                    room.verifyAndUpdateMediaType(data);

                    // Blocking runs after verifyAndUpdateMediaType so that the new allowance
                    // decides whether own video is blocked.
                    if (room.isVideoBlocked()) {
                        room.blockSelfVideo();
                    }
                    // May show an empty message when the role did not change, because message1 was
                    // cleared above.
                    DialogUtils.getDialogInstance().showMessageForNewJoin(message1);
                } else {
                    for (String userName : room.getAddUsersInfoList().keySet()) {
                        JSONObject userInfo = room.getAddUsersInfoList().get(userName);
                        if (null != userInfo && !vvrSessionId.isEmpty() && vvrSessionId.equalsIgnoreCase(userInfo.getString("rsessionid"))) {
                            userInfo.put("user_capability_type", jsonData.has("user_capability_type") ?
                                    jsonData.getInt("user_capability_type") : 0);
                            userInfo.put("allow_mediatype", jsonData.has("allowed_media") ?
                                    jsonData.getInt("allowed_media") : 0);
                        }
                    }
                }
            }

            // Each listed user already known in the map gets its "mode" as capability type, and
            // that role's mode, just stored on the room, as its allowed media. Example: mode 2
            // takes room.getAudienceMode(). Unknown names are skipped.
            if (jsonData.has("users_list")) {
                JSONArray usersList = jsonData.getJSONArray("users_list");
                for (int index = 0; index < usersList.length(); index++) {
                    JSONObject userInfo = usersList.getJSONObject(index);
                    if (userInfo.has("name") && !userInfo.getString("name").isEmpty() &&
                            room.getAddUsersInfoList().containsKey(userInfo.getString("name"))) {
                        JSONObject useInfo = getRoom().getAddUsersInfoList().get(userInfo.getString("name"));
                        if (null != useInfo) {

                            int iUserCapType = userInfo.getInt("mode");
                            int iAllowType;
                            if (iUserCapType == 1 || iUserCapType == 0) {
                                iAllowType = room.getSpeakerMode();
                            } else if (iUserCapType == 2) {
                                iAllowType = room.getAudienceMode();
                            } else {
                                iAllowType = room.getCustomMode();
                            }
                            useInfo.put("user_capability_type", iUserCapType);
                            useInfo.put("allow_mediatype", iAllowType);
                        }
                    }
                }


                // Starts from the helper's invited list built from users_list, then appends every
                // known participant whose name is not found among the buddynames, compared without
                // regard to case. Each appended entry keeps its stored capability type, or 0 if it
                // has none.
                JSONArray newInvitedUserList = CMNewSessionHelper.getInstance().prepareAndGetInvitedUserList(usersList, true);
                for (String userName : room.getAddUsersInfoList().keySet()) {
                    JSONObject userInfo = room.getAddUsersInfoList().get(userName);
                    if (null == userInfo) continue;
                    boolean userNameFound = false;
                    for (int index = 0; index < newInvitedUserList.length(); index++) {
                        String invitedUserBuddyName = newInvitedUserList.getJSONObject(index).getString("buddyname");
                        if (invitedUserBuddyName.equalsIgnoreCase(userName)) {
                            userNameFound = true;
                            break;
                        }
                    }
                    if (!userNameFound) {
                        JSONObject newInvitedUserInfo = new JSONObject();
                        newInvitedUserInfo.put("buddyname", userName);
                        newInvitedUserInfo.put("captype", userInfo.has("user_capability_type") ?
                                userInfo.get("user_capability_type") : 0);
                        newInvitedUserList.put(newInvitedUserInfo);
                    }
                }
                room.setInvitedUserListArray(newInvitedUserList);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReceiveCapabilitiesUpdate] Exception : " + e);
        }
    }

    /**
     * Answers a ping by echoing the incoming message back as type "response" with this client's
     * wsid and a fresh cid. The caller's object is changed in place.
     */
    private void onReceivePingEvent(JSONObject message) {
        try {
            String cid = WSUtil.getUniqueid();
            message.put("type", "response");
            message.put("wsid", NodeProxyHandler.getInstance().strWsId);
            sendMessage(cid, message.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReceivePingEvent] Exception : " + e);
        }
    }

    /**
     * Screen-share signals go through two switches: the first turns the method string into an
     * index, and the second acts on it. A method without an index stays at -1 and matches no case.
     */
    private void onReceiveScreenShareResponse(JSONObject message) {
        try {
            String method = message.getString("method");
            int indexOfMethod = -1;
            switch (method) {
                case "ss_accepted":
                    indexOfMethod = 0;
                    break;

                case "ss_rejected":
                    indexOfMethod = 1;
                    break;

                case "ss_selected":
                    indexOfMethod = 2;
                    break;

                case "screenshare_pause_update":
                    indexOfMethod = 3;
                    break;

                case "screenshare_resume_update":
                    indexOfMethod = 4;
                    break;

                case "ss_request":
                    indexOfMethod = 5;
                    break;

                case "ss_cancel":
                    indexOfMethod = 6;
                    break;

                case "ss_hangup":
                    indexOfMethod = 7;
                    break;
            }

            switch (indexOfMethod) {
                // ss_rejected: only a non-moderator reacts. It clears its pending request flag and
                // shows a toast, whose wording leaves out "Moderator" in a session without a
                // moderator.
                case 1:
                    if (null != getRoom() && !getRoom().isModerator()) {
                        getRoom().setShareMyDeskRequested(false);
                        String message1 = "Moderator rejected screen share request!";
                        if (getRoom().isNoModeratorSession()) {
                            message1 = "Rejected screen share request!";
                        }
                        String finalMessage = message1;
                        // Posted to the main looper so the toast is shown from the UI thread
                        // whatever thread delivered the message.
                        new Handler(Looper.getMainLooper()).post(() ->
                                Toast.makeText(StreamsApplication.getInstance(), finalMessage, Toast.LENGTH_LONG).show());
                        WSNotification.getInstance().sendNotification("notification_connectme_update", "screen_share");
                    }
                    break;

                // ss_accepted: the UI is always notified, and a non-moderator that has a
                // multi-mode view then starts sharing its own screen.
                case 0:
                    if (null != getRoom()) {
                        WSNotification.getInstance().sendNotification("notification_connectme_update", "screen_share");
                        if (!getRoom().isModerator()) {
                            if (null != getRoom().getConnectMeMultiMode()) {
                                getRoom().getConnectMeMultiMode().startScreenShare();
                            }
                        }
                    }
                    break;

                case 6:
                    onReceivedSSCancel(message);
                    break;

                case 5:
                    onScreenShareRequests(message);
                    break;

                // Pause and resume only enable or disable the screen-share video track, and only
                // when getWSStream yields a stream that has one.
                case 3:
                    if (null != getWSStream() && null != getWSStream().getScreenShareVideoTrack()) {
                        getWSStream().getScreenShareVideoTrack().setEnabled(false);
                    }
                    break;

                case 4:
                    if (null != getWSStream() && null != getWSStream().getScreenShareVideoTrack()) {
                        getWSStream().getScreenShareVideoTrack().setEnabled(true);
                    }
                    break;

                case 7:
                    onReceiveScreenShareHangUp(message);
                    break;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReceiveScreenShareResponse] Exception : " + e);
        }

    }

    /**
     * Starts the moderator-lost flow from become_moderator. An empty data object is ignored.
     * Otherwise wait_duration and close_duration are required (getInt throws without them), the
     * durations and their derived deadlines are stored, and verifyModeratorConnectivity picks the
     * phase.
     */
    private void onModeratorLostConnection(JSONObject message) {
        try {
            ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
            if (null == room) {
                WSLog.writeErrLog(TAG, "[verifyModeratorConnectivity] got room object NULL ");
                return;
            }

            JSONObject data = message.getJSONObject("data");
            if (data.length() == 0) {
                return;
            }
            WSLog.writeInfoLog(TAG, "[onModeratorLostConnection]  ======= ");

            int waitDuration = data.getInt("wait_duration");
            int closeDuration = data.getInt("close_duration");
            setWaitDuration(waitDuration);
            setCloseDuration(closeDuration);

            // Example: wait_duration 30 gives (now in seconds) + 30000; wait_duration 0 gives 0,
            // which marks the wait phase as absent.
            long waitTime = waitDuration > 0 ? (System.currentTimeMillis() / 1000) + (waitDuration * 1000L) : 0;
            setWaitTime(waitTime);

            // The close deadline is stacked on the wait deadline. Example: wait 0 and close 60
            // give closeTime 60000, which is positive, so the close phase is chosen.
            long closeTime = waitTime + (closeDuration * 1000L);
            setCloseTime(closeTime);

            verifyModeratorConnectivity();
            WSNotification.getInstance().sendNotification("ws_notification_on_moderator_lost_connectivity", Boolean.toString(true));

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onModeratorLostConnection] Exception : " + e);
        }
    }

    /**
     * Picks the moderator-lost phase from the stored fields: a wait phase if waitDuration and
     * waitTime are both positive, otherwise a close phase if closeDuration and closeTime are,
     * otherwise a hangup when both durations or both deadlines are zero. It runs again when the
     * wait timer finishes, which moves the flow on to the close phase.
     */
    private void verifyModeratorConnectivity() {
        try {
            ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
            WSLog.writeInfoLog(TAG, "[verifyModeratorConnectivity] ====== ");
            if (getWaitDuration() > 0 && getWaitTime() > 0) {
                startModeratorLostWaitTimer();
                setBecomeModeratorStatus(true);
            } else if (getCloseDuration() > 0 && getCloseTime() > 0) {
                startModeratorLostCloseTimer();
                setBecomeModeratorStatus(true);
            } else if ((getWaitDuration() == 0 && getCloseDuration() == 0) || (getWaitTime() == 0 && getCloseTime() == 0)) {
                setBecomeModeratorStatus(false);
                if (null != room) {
                    ConnectMeHandler.getInstance().hangup(room.getUid());
                }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[verifyModeratorConnectivity] Exception : " + e);
        }
    }

    /**
     * Called when the moderator returns: the countdown is cancelled before the fields are zeroed,
     * so no pending onFinish can act on stale values, and the UI is told the lost state is over.
     */
    private void onModeratorBackIntoSession() {
        try {
            WSLog.writeInfoLog(TAG, "[onModeratorBackIntoSession] ====== ");
            stopModeratorLostTimer();
            setBecomeModeratorStatus(false);
            setWaitDuration(0);
            setWaitTime(0);
            setCloseDuration(0);
            setCloseTime(0);
            WSNotification.getInstance().sendNotification("ws_notification_on_moderator_lost_connectivity", Boolean.toString(false));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onModeratorBackIntoSession] Exception : " + e);
        }
    }

    /**
     * Starts the wait countdown on the main looper. The listener gets phase 1 with the full
     * duration and true first, then each remaining millisecond count once per second with false.
     * When it finishes, the wait fields are zeroed and verifyModeratorConnectivity moves on to the
     * close phase or hangs up.
     */
    private void startModeratorLostWaitTimer() {
        try {
            WSLog.writeInfoLog(TAG, "[startModeratorLostWaitTimer] =========   STARTED THE INCOMING CALL RING TIMER ================");
            ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();
            if (getWaitDuration() == 0 || getWaitTime() == 0) {
                WSLog.writeErrLog(TAG, "[startModeratorLostWaitTimer] =========   WAIT TIME IS 0 SO CANNOT START TIMER ================");
                return;
            }
            // Cancels any earlier countdown first so two timers never drive the listener at once.
            stopModeratorLostTimer();
            // Copied into a local so the posted runnable uses the duration as it was when
            // scheduled, even if the field changes before the runnable runs.
            int waitDuration = getWaitDuration();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (null != roomObj && null != roomObj.getConnectMeMultiMode() && null != roomObj.getConnectMeMultiMode().listener) {
                    roomObj.getConnectMeMultiMode().listener.onModeratorConnectionLost(1, waitDuration * 1000L, true);
                }
                // Built inside the posted runnable, so the CountDownTimer belongs to the main
                // looper and its ticks and finish run there. Example: waitDuration 30 counts 30000
                // ms in 1000 ms steps.
                moderator_lost_conn_timer = new CountDownTimer(waitDuration * 1000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (null != roomObj && null != roomObj.getConnectMeMultiMode() && null != roomObj.getConnectMeMultiMode().listener) {
                            roomObj.getConnectMeMultiMode().listener.onModeratorConnectionLost(1, millisUntilFinished, false);
                        }
                    }

                    @Override
                    public void onFinish() {
                        WSLog.writeInfoLog(TAG, "[startModeratorLostWaitTimer].CountDownTimer()   :: onFinish()  ");
                        // The wait fields must be zero before re-verifying; otherwise
                        // verifyModeratorConnectivity would choose the wait phase again.
                        setWaitTime(0);
                        setWaitDuration(0);
                        verifyModeratorConnectivity();
                    }
                }.start();
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startModeratorLostWaitTimer] Exception : " + e);
        }
    }

    /**
     * Starts the close countdown as phase 2, with the same listener pattern as the wait timer;
     * when it finishes, the close fields are zeroed and the session is hung up.
     */
    private void startModeratorLostCloseTimer() {
        try {
            ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();
            WSLog.writeInfoLog(TAG, "[startModeratorLostCloseTimer] =========   STARTED THE INCOMING CALL RING TIMER ================");
            // With no wait and no close time there is nothing to count down, so the session ends
            // at once.
            if (getWaitDuration() == 0 && getCloseDuration() == 0) {
                WSLog.writeErrLog(TAG, "[startModeratorLostCloseTimer] =========   WAIT & CLOSE TIMES ARE 0 SO CANNOT START TIMER ================");
                if (null != roomObj) {
                    ConnectMeHandler.getInstance().hangup(roomObj.getUid());
                }
                return;
            }
            // Refuses to start while a wait deadline is still set, so the close phase only follows
            // a finished or absent wait phase.
            if (getWaitTime() > 0) {
                WSLog.writeErrLog(TAG, "[startModeratorLostCloseTimer] =========   WAIT  TIME IS UNDER PROCESS. SO CANNOT START CLOSE TIMER ================");
                return;
            }
            stopModeratorLostTimer();
            int closeDuration = getCloseDuration();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (null != roomObj && null != roomObj.getConnectMeMultiMode() && null != roomObj.getConnectMeMultiMode().listener) {
                    roomObj.getConnectMeMultiMode().listener.onModeratorConnectionLost(2, closeDuration * 1000L, true);
                }
                moderator_lost_conn_timer = new CountDownTimer(closeDuration * 1000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (null != roomObj && null != roomObj.getConnectMeMultiMode() && null != roomObj.getConnectMeMultiMode().listener) {
                            roomObj.getConnectMeMultiMode().listener.onModeratorConnectionLost(2, millisUntilFinished, false);
                        }
                    }

                    @Override
                    public void onFinish() {
                        WSLog.writeInfoLog(TAG, "[startModeratorLostCloseTimer].CountDownTimer()   :: onFinish()  ");
                        setCloseTime(0);
                        setCloseDuration(0);
                        if (null != roomObj) {
                            ConnectMeHandler.getInstance().hangup(roomObj.getUid());
                        }
                    }
                }.start();
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startModeratorLostCloseTimer] Exception : " + e);
        }
    }

    /**
     * Cancels the running countdown both at once and after anything already queued on the main
     * looper, so a timer whose creation was posted just before this call is cancelled too.
     */
    private void stopModeratorLostTimer() {
        try {
            WSLog.writeInfoLog(TAG, "[stopModeratorLostTimer] Stop the conn lost timer ===========");
            // Runs now, and again on the main thread after any timer creation already posted there.
            Runnable stop = () -> {
                if (null != moderator_lost_conn_timer) {
                    // Nulling the field after cancel makes repeated or queued stop calls harmless
                    // no-ops.
                    moderator_lost_conn_timer.cancel();
                    moderator_lost_conn_timer = null;
                }
            };
            stop.run();
            new Handler(Looper.getMainLooper()).post(stop);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopModeratorLostTimer] Exception : " + e);
        }
    }

    /**
     * Handles an incoming ss_request. The requesting participant, matched by rsessionid, is
     * flagged with is_ss_requested, and all pending requests are counted. The result goes to the
     * visible session screen as JSON, or to a dialog when that screen is not visible.
     */
    private void onScreenShareRequests(JSONObject message) {
        try {
            if (!message.has("data")) return;

            JSONObject data = message.getJSONObject("data");
            if (!data.has("rsessionid")) return;

            String rSessionID = data.getString("rsessionid");
            if (rSessionID.isEmpty()) {
                WSLog.writeErrLog(TAG, "[onScreenShareRequest] rSessionID :: " + rSessionID);
                return;
            }

            String requestedUserName = null;
            int numberOfSSRequests = 0;
            // The count is every other participant already flagged plus the requester. Example:
            // two earlier requests plus this one give 3. If no rsessionid matches, user_name stays
            // null and only other flagged users are counted.
            for (Map.Entry<String, JSONObject> entry : getRoom().getAddUsersInfoList().entrySet()) {
                JSONObject userInfo = entry.getValue();
                String sessionId = userInfo.getString("rsessionid");
                if(!sessionId.equalsIgnoreCase(rSessionID) && userInfo.has("is_ss_requested") && userInfo.getBoolean("is_ss_requested")){
                    numberOfSSRequests++;
                }
                if (sessionId.equalsIgnoreCase(rSessionID)) {
                    requestedUserName = entry.getKey();
                    numberOfSSRequests++;
                    userInfo.put("is_ss_requested", true);
                }
            }

            JSONObject requestObjet = new JSONObject();
            requestObjet.put("user_name", requestedUserName);
            requestObjet.put("num_of_ss_request", numberOfSSRequests);

            if(APPMediator.getInstance().isActivityOnVisibleState(ConnectMeActivity.class.getName())){
                WSNotification.getInstance().sendNotification("ws_screen_share_request", requestObjet.toString());

            }else {
                String message1 = String.format(Locale.getDefault(),"%1$s request's to share the screen.", ContactsHandler.getInstance().getDisplayName(requestedUserName));
                // With more than one pending request the dialog shows the count instead of the
                // requester's name.
                if (numberOfSSRequests > 1)
                    message1 = String.format(Locale.getDefault(),"%1$d member's are requesting to share the screen.", numberOfSSRequests);
                DialogUtils.getDialogInstance().showMessageForNewJoin(message1);
                WSNotification.getInstance().sendNotification("notification_connectme_update", "");
            }
        } catch (JSONException e) {
            WSLog.writeErrLog(TAG, "[onScreenShareRequest] Exception :: " + e.toString());
        }
    }


    /**
     * Handles update_screenshare_roomid. is_selected is read from the envelope, not from data,
     * which matches where sendAcceptRequestForScreenShare puts it. A value of 1 starts showing the
     * named user's share; any other value goes to the hang-up check with moderatorRequest false.
     */
    private void onReceiveUpdateSSRoomID(JSONObject message) {
        try {
            ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
            if (null == room) {
                WSLog.writeInfoLog(TAG, "[onReceiveUpdateSSRoomID] there is no room ");
                return;
            }
            if (message == null) return;
            if (!message.has("data")) return;
            JSONObject data = message.getJSONObject("data");
            if (!data.has("rname")) return;
            String userName = data.getString("rname");
            int iSelect = message.getInt("is_selected");
            if (iSelect == 1) {
                room.onRemoteScreenShareStarted(userName, data);
            } else {
                verifyAndHangupScreenShareUsers(data, false);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReceiveUpdateSSRoomID] Exception " + e);
        }

    }

    /**
     * On ss_hangup only a non-moderator reacts, by stopping its own outgoing screen share; the
     * moderator's state is unchanged.
     */
    private void onReceiveScreenShareHangUp(JSONObject message) {
        try {
            if (message == null) return;
            ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
            if (null == room) {
                WSLog.writeInfoLog(TAG, "[onReceiveScreenShareHangUp] there is no room ");
                return;
            }
            if (!room.isModerator()) {
                if (null != room.getConnectMeMultiMode()) {
                    room.getConnectMeMultiMode().stopScreenShare();
                }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReceiveScreenShareHangUp] Exception " + e);
        }
    }

    /**
     * Clears the pending screen-share flag of the first participant whose rsessionid matches,
     * without regard to case, notifies the UI and stops; no match does nothing.
     */
    public void updateSSRequestInUserInfo(String userSessionId) {
        try {
            ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
            if (null == room) {
                WSLog.writeInfoLog(TAG, "[updateSSRequestInUserInfo] there is no room ");
                return;
            }
            for (Map.Entry<String, JSONObject> entry : room.getAddUsersInfoList().entrySet()) {
                JSONObject userInfo = entry.getValue();
                String sessionID = userInfo.getString("rsessionid");
                if (sessionID.equalsIgnoreCase(userSessionId)) {
                    userInfo.put("is_ss_requested", false);
                    WSNotification.getInstance().sendNotification("notification_connectme_update", "screen_share");
                    return;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateSSRequestInUserInfo] Exception " + e);
        }
    }

    /**
     * Expects the data object of a screen-share message, with "rsessionid" and, on the viewer
     * path, "rname". Only participants that also have a ConnectMeUser are visited.
     */
    public void verifyAndHangupScreenShareUsers(JSONObject message, Boolean moderatorRequest) {
        try {
            ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
            if (null == room) {
                WSLog.writeInfoLog(TAG, "[verifyAndHangupScreenShareUsers] there is no room ");
                return;
            }
            String selectedUserSessionId = message.getString("rsessionid");
            for (Map.Entry<String, JSONObject> userInfoEntry : room.getAddUsersInfoList().entrySet()) {
                JSONObject userInfo = userInfoEntry.getValue();
                String userSessionId = userInfo.getString("rsessionid");
                ConnectMeUser user = room.getUserList().get(userInfoEntry.getKey());
                if (null == user) continue;
                // When the moderator acts, every visited user other than the selected one is dealt
                // with: users with an active screen-share video are hung up, and the rest have
                // their request rejected.
                if (moderatorRequest && room.isModerator() && !userSessionId.equalsIgnoreCase(selectedUserSessionId)) {
                    if (null != user.getScreenShareConnectMeVideo()) {
                        room.sendSSHangUpRequestFromModerator(user.getScreenShareConnectMeVideo().getRemoteSessionId());
                    } else {
                        room.sendRejectRequestForScreenShare(userSessionId);
                    }
                } else if (!room.isModerator()) {
                    room.onRemoteScreenShareStopped(message.getString("rname"), message);
                }
            }
            WSNotification.getInstance().sendNotification("notification_connectme_update", "screen_share");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[verifyAndHangupScreenShareUsers] Exception " + e);
        }
    }

    /**
     * Handles ss_cancel: the first participant matching data.rsessionid loses its pending flag, a
     * toast names them on the main thread, and the UI is notified; no match does nothing.
     */
    private void onReceivedSSCancel(JSONObject message) {
        try {
            ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
            if (null == room) {
                WSLog.writeInfoLog(TAG, "[onReceivedSSCancel] there is no room ");
                return;
            }
            if (message == null) return;
            if (!message.has("data")) return;
            JSONObject data = message.getJSONObject("data");
            if (!data.has("rsessionid")) return;
            String sessionID = data.getString("rsessionid");

            for (Map.Entry<String, JSONObject> entry : getRoom().getAddUsersInfoList().entrySet()) {
                JSONObject userInfo = entry.getValue();
                String sessionId = userInfo.getString("rsessionid");
                if (sessionId.equalsIgnoreCase(sessionID)) {
                    userInfo.put("is_ss_requested", false);
                    String message1 = ContactsHandler.getInstance().getDisplayName(entry.getKey()) + " cancelled screen share request!";
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(StreamsApplication.getInstance(), message1, Toast.LENGTH_LONG).show());
                    WSNotification.getInstance().sendNotification("notification_connectme_update", "screen_share");
                    return;
                }
            }
        } catch (JSONException e) {
            WSLog.writeErrLog(TAG, "[onReceivedSSCancel] Exception " + e);
        }
    }

    /**
     * Asks the server to give or take back the moderator role for userName. A name missing from
     * the participant map is still sent, with an empty rsessionid.
     */
    public void sendAssignModeratorRequest(boolean isAssignModeratorRequest, String userName) {
        try {
            ConnectMeRoom room = getRoom();
            if (null == room) {
                WSLog.writeErrLog(TAG, "[sendAssignModeratorRequest] got room obj null ");
                return;
            }
            JSONObject data = new JSONObject();
            JSONObject userInfo = room.getAddUsersInfoList().get(userName);
            String rSessionId = "";
            if (null != userInfo) {
                rSessionId = userInfo.getString("rsessionid");
            }
            data.put("sessionid", getSessionId());
            data.put("rsessionid", rSessionId);
            String cId = WSUtil.getUniqueid();
            JSONObject message = new JSONObject();
            message.put("type", "request");
            if (isAssignModeratorRequest) {
                message.put("method", "assign_moderator");
            } else {
                message.put("method", "revoke_assign_moderator");
            }
            message.put("wsid", NodeProxyHandler.getInstance().strWsId);
            message.put("smsgid", getSMsgId());
            message.put("data", data);
            message.put("cid", cId);
            sendMessage(cId, message.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAssignModeratorRequest] Exception   " + e);
        }
    }

    /**
     * Replies to an assign or revoke with the given *_accepted method, echoing the rsessionid the
     * request carried.
     */
    public void sendAssignModeratorAcceptStatus(String vvrSessionId, String method) {
        try {
            JSONObject data = new JSONObject();
            data.put("sessionid", getSessionId());
            data.put("rsessionid", vvrSessionId);
            String cId = WSUtil.getUniqueid();
            JSONObject message = new JSONObject();
            message.put("type", "request");
            message.put("method", method);
            message.put("wsid", NodeProxyHandler.getInstance().strWsId);
            message.put("smsgid", getSMsgId());
            message.put("data", data);
            message.put("cid", cId);
            sendMessage(cId, message.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAssignModeratorAcceptStatus] Exception   " + e);
        }
    }


    /**
     * Sends the moderator's waiting-room on/off choice. "active" goes out as a string, for example
     * 1 becomes "1", and this envelope carries no wsid or smsgid.
     */
    public void sendWaitingRoomStatus(int waitingroom_status) {
        try {
            ConnectMeRoom room = getRoom();
            if (null == room) {
                WSLog.writeErrLog(TAG, "[sendWaitingRoomStatus] === ROOM IS NOT FOUND === ");
                return;
            }
            String cId = WSUtil.getUniqueid();
            JSONObject jsonObject = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("sessionid", getSessionId());
            data.put("sid", room.getSid());
            data.put("active", "" + waitingroom_status);

            jsonObject.put("type", "request");
            jsonObject.put("cid", cId);
            jsonObject.put("method", "waitingroom_status");
            jsonObject.put("data", data);
            sendMessage(cId, jsonObject.toString());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendWaitingRoomStatus] Exception " + e);
        }
    }

    /**
     * Sends one waiting-room action for a batch of users; rsessionid holds the whole JSON array.
     * The enum picks the method, and any other constant leaves "method" unset while the message is
     * still sent.
     */
    public void sendWaitingRoomAcceptKickoffRequest(JSONArray vvrSessionId, ApplicationConstants waitingRoomAccept) {
        try {
            String cId = WSUtil.getUniqueid();
            JSONObject data = new JSONObject();
            data.put("sessionid", getSessionId());
            data.put("rsessionid", vvrSessionId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "request");
            jsonObject.put("wsid", NodeProxyHandler.getInstance().strWsId);
            jsonObject.put("smsgid", getSMsgId());
            jsonObject.put("cid", cId);
            jsonObject.put("client_ip", APPMediator.getInstance().getPublicIp());
            switch (waitingRoomAccept) {

                case WS_WAITING_ROOM_ACCEPT:
                    jsonObject.put("method", "waitingroom_accepted");
                    break;

                case WS_KICKOF_TO_WAITING_ROOM:
                    jsonObject.put("method", "kickoff_to_waitingroom");
                    break;

                case WS_REMOVE_FROM_WAITING_ROOM:
                    jsonObject.put("method", "waitingroom_remove");
                    break;
            }
            jsonObject.put("data", data);
            sendMessage(cId, jsonObject.toString());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendWaitingRoomAcceptKickoffRequest] Exception " + e);
        }
    }


    /**
     * Removes a waiting user by sending a remotehangup request for their session id.
     */
    public void sendUserRemoveFromWaitingRoom(String vvrSessionId) {
        try {
            WSLog.writeInfoLog(TAG, "onRemoteMute " + vvrSessionId);
            String cId = WSUtil.getUniqueid();
            JSONObject data = new JSONObject();
            data.put("sessionid", getSessionId());
            data.put("rsessionid", vvrSessionId);
            JSONObject message = new JSONObject();
            message.put("type", "request");
            message.put("method", "remotehangup");
            message.put("data", data);
            message.put("cid", cId);
            sendMessage(cId, message.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendUserRemoveFromWaitingRoom] Exception " + e);
        }
    }

    /**
     * Builds the user_capabilities request from the map's raw keys and the room's current media
     * type. Every invited buddy becomes a users_list entry with its rsessionid from the
     * participant map, or "" if unknown. users_list is only included when at least one entry
     * exists; a null invited list gives none.
     */
    public void sendUserCapabilitiesToServer(HashMap userSelectedCapabDetails) {
        try {
            JSONObject data = new JSONObject();
            data.put("selected_media", getRoom().getMediaType());
            data.put("speaker", userSelectedCapabDetails.get("speakercapabilities"));
            data.put("audience", userSelectedCapabDetails.get("audiencecapabilities"));
            data.put("custom", userSelectedCapabDetails.get("customcapabilities"));
            data.put("defaultmode", userSelectedCapabDetails.get("defaultprofile"));
            JSONArray invitedList = (JSONArray) userSelectedCapabDetails.get("invitedlist");
            JSONArray usersList = new JSONArray();

            for (int i = 0; i < (invitedList != null ? invitedList.length() : 0); i++) {
                JSONObject obj = invitedList.getJSONObject(i);
                String buddyName = obj.getString("buddyname");
                String sessionid = "";

                if (getRoom().getAddUsersInfoList().containsKey(buddyName)) {
                    JSONObject userInfo = getRoom().getAddUsersInfoList().get(buddyName);
                    if (null != userInfo && userInfo.has("rsessionid")) {
                        sessionid = userInfo.getString("rsessionid");
                    }
                }

                JSONObject userListEntry = new JSONObject();
                userListEntry.put("name", buddyName);
                int userCapabilityType = obj.getInt("captype");
                // Capability type 0 is sent as 1, so Speaker always goes out as mode 1. Example:
                // captype 0 becomes mode 1, and captype 2 stays 2.
                if (userCapabilityType == 0)
                    userCapabilityType = 1;

                userListEntry.put("mode", userCapabilityType);
                userListEntry.put("sessionid", sessionid);
                usersList.put(userListEntry);
            }
            if (usersList.length() > 0) {
                data.put("users_list", usersList);
            }

            data.put("sessionid", getSessionId());
            JSONObject vvrChangeMode = new JSONObject();
            String cId = WSUtil.getUniqueid();
            vvrChangeMode.put("type", "request");
            vvrChangeMode.put("method", "user_capabilities");
            vvrChangeMode.put("wsid", NodeProxyHandler.getInstance().strWsId);
            vvrChangeMode.put("smsgid", getSMsgId());
            vvrChangeMode.put("cid", cId);
            vvrChangeMode.put("data", data);
            sendMessage(cId, vvrChangeMode.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendUserCapabilitiesToServer] Exception " + e);
        }
    }

    /**
     * Sends a screen-share method after adding sessionid to the caller's own data object. A
     * non-moderator always addresses the moderator's rsessionid, except an ss_request in a session
     * without a moderator, which sends an empty one. A moderator keeps whatever rsessionid the
     * caller put in data.
     */
    public void sendRequestForScreenShare(JSONObject data, String method) {
        try {
            String cId = WSUtil.getUniqueid();
            data.put("sessionid", getSessionId());
            if (!isModerator()) {
                JSONObject moderatorInfo = getRoom().getAddUsersInfoList().get(getRoom().getModerator());
                if (method.equalsIgnoreCase("ss_request") && getRoom().isNoModeratorSession()) {
                    data.put("rsessionid", "");
                } else {
                    data.put("rsessionid", moderatorInfo.getString("rsessionid"));
                }
            }
            JSONObject message = new JSONObject();

            message.put("type", "request");
            message.put("cid", cId);
            message.put("smsgid", getSMsgId());
            message.put("wsid", NodeProxyHandler.getInstance().strWsId);
            message.put("method", method);
            message.put("data", data);
            sendMessage(cId, message.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendRequestForScreenShare] Exception " + e);
        }
    }

    /**
     * Approves a viewer's screen share. is_selected 1 is set on the envelope, where
     * onReceiveUpdateSSRoomID reads it.
     */
    public void sendAcceptRequestForScreenShare(String vvrSessionId) {
        try {
            String cId = WSUtil.getUniqueid();
            JSONObject data = new JSONObject();
            data.put("sessionid", getSessionId());
            data.put("rsessionid", vvrSessionId);
            JSONObject message = new JSONObject();
            message.put("type", "request");
            message.put("cid", cId);
            message.put("smsgid", getSMsgId());
            message.put("wsid", NodeProxyHandler.getInstance().strWsId);
            message.put("method", "ss_accepted");
            message.put("data", data);
            message.put("is_selected", 1);
            sendMessage(cId, message.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAcceptRequestForScreenShare] Exception " + e);
        }
    }

    /**
     * Turns down a viewer's screen-share request; the viewer side handles it in the ss_rejected
     * branch.
     */
    public void sendRejectRequestForScreenShare(String vvrSessionId) {
        try {
            String cId = WSUtil.getUniqueid();
            JSONObject data = new JSONObject();
            data.put("sessionid", getSessionId());
            data.put("rsessionid", vvrSessionId);
            JSONObject message = new JSONObject();
            message.put("type", "request");
            message.put("cid", cId);
            message.put("smsgid", getSMsgId());
            message.put("wsid", NodeProxyHandler.getInstance().strWsId);
            message.put("method", "ss_rejected");
            message.put("data", data);
            sendMessage(cId, message.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendRejectRequestForScreenShare] Exception " + e);
        }
    }

    /**
     * Marks the given viewer's share as the selected one by sending ss_selected.
     */
    public void sendScreenShareSelectedRequest(String vvrSessionId) {
        try {
            String cId = WSUtil.getUniqueid();
            JSONObject data = new JSONObject();
            data.put("sessionid", getSessionId());
            data.put("rsessionid", vvrSessionId);
            JSONObject message = new JSONObject();
            message.put("type", "request");
            message.put("cid", cId);
            message.put("smsgid", getSMsgId());
            message.put("wsid", NodeProxyHandler.getInstance().strWsId);
            message.put("method", "ss_selected");
            message.put("data", data);
            sendMessage(cId, message.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendIsSelectedRequest] Exception " + e);
        }
    }

    /**
     * Tells the given screen-share session to hang up; viewers receiving ss_hangup stop their own
     * share.
     */
    public void sendSSHangUpRequestFromModerator(String vvrSessionId) {
        try {
            String cId = WSUtil.getUniqueid();
            JSONObject data = new JSONObject();
            data.put("sessionid", getSessionId());
            data.put("rsessionid", vvrSessionId);
            JSONObject message = new JSONObject();
            message.put("type", "request");
            message.put("cid", cId);
            message.put("smsgid", getSMsgId());
            message.put("wsid", NodeProxyHandler.getInstance().strWsId);
            message.put("method", "ss_hangup");
            message.put("data", data);
            sendMessage(cId, message.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendSSHangUpRequestFromModerator] Exception " + e);
        }
    }

    /**
     * Makes the local user moderator after the original moderator dropped. The countdown is
     * stopped and all moderator-lost fields are reset first, so a pending timer cannot hang up the
     * session that is being taken over. Both the moderator change and the end of the lost state
     * are then announced.
     */
    public void acceptModeratorOnModConnectivityLost() {
        try {
            ConnectMeRoom room = getRoom();
            if (null == room) {
                WSLog.writeErrLog(TAG, "[sendAssignModeratorRequest] got room obj null ");
                return;
            }

            stopModeratorLostTimer();
            setWaitTime(0);
            setWaitDuration(0);
            setCloseTime(0);
            setCloseDuration(0);
            setBecomeModeratorStatus(false);
            String loggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            setModeratorStatus(true);
            room.setModeratorStatus(true);
            room.setNewModerator(true);
            room.setModerator(loggedInUser);
            WSNotification.getInstance().sendNotification("ws_notification_connectme_assign_moderator_update", room.getUid());
            WSNotification.getInstance().sendNotification("ws_notification_on_moderator_lost_connectivity", Boolean.toString(false));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[acceptModeratorOnModConnectivityLost] Exception " + e);
        }
    }


    /**
     * Asks the server to stop all screen sharing. sessionid sits at the envelope's top level and
     * there is no data object.
     */
    public void sendRequestForStopScreenShare() {
        try {
            String cId = WSUtil.getUniqueid();
            JSONObject message = new JSONObject();
            message.put("type", "request");
            message.put("cid", cId);
            message.put("smsgid", getSMsgId());
            message.put("wsid", NodeProxyHandler.getInstance().strWsId);
            message.put("method", "stop_screenshare");
            message.put("sessionid", getSessionId());
            sendMessage(cId, message.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendRequestForStopScreenShare] Exception " + e);
        }
    }

    /**
     * Handles stop_screenshare. A non-moderator that is sharing stops its own outgoing share.
     * Otherwise each user's incoming screen-share video is stopped with "leavemedia" and dropped,
     * and the talking user is reassigned where needed. The UI is notified at the end.
     */
    private void stopScreenShareOfAll() {
        try {
            ConnectMeRoom room = getRoom();
            if (null == room) {
                WSLog.writeInfoLog(TAG, "[stopScreenShareOfAll] there is no room ");
                return;
            }
            if (!room.isModerator() && room.isScreenShareStarted() && null != room.getConnectMeMultiMode()) {
                room.getConnectMeMultiMode().stopScreenShare();
            } else {
                for (ConnectMeUser user : room.getUserList().values()) {
                    if (null == user) continue;
                    if (null != user.screenShareConnectMeVideo) {
                        user.screenShareConnectMeVideo.stop("leavemedia");
                        // Nulling the reference keeps a later pass from stopping the same share
                        // video twice.
                        user.screenShareConnectMeVideo = null;

                        // Only when the stopped share was the focused view ("viewer#" plus the
                        // user name) is focus moved: to the user's camera video if there is one,
                        // to the user if they are the moderator, and otherwise to "self".
                        if (room.getTalkingUser().equalsIgnoreCase("viewer#" + user.getUser())) {
                            room.setTalkingUserOnMisMatch("");
                            if (null != user.getConnectMeVideo()) {
                                room.setTalkingUser(user.getUser());
                            } else if (user.getUser().equalsIgnoreCase(room.getModerator())) {
                                room.setTalkingUser(user.getUser());
                            } else {
                                room.setTalkingUser("self");
                            }
                        }
                    }
                }
            }
            WSNotification.getInstance().sendNotification("notification_connectme_update", getConnectMeId());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopScreenShareOfAll] Exception " + e);
        }
    }
}
