/*
 * Tracks typing indicators in both directions. One side is the local user's current recipient; the
 * other is the remote users who are typing to us one-to-one or in a group. Local calls send TYPING
 * and NOTYPING markers through IMConnector. Remote events update a per-user map and post
 * "notification_typing_update" so the UI can refresh. A shared 2-second Timer, started on demand
 * by either side, expires entries idle for more than TYPING_TIMEOUT seconds and cancels itself
 * once nothing is typing. Every timestamp here is whole seconds since the epoch.
 */
package com.veldarix.mobile.helper;

import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

//<editor-fold desc="UserTyping Common Class">
public class UserTyping {

    /**
     * Measured in seconds. The timeout check is strictly greater-than, so with 10 an entry last
     * touched at second 100 survives a tick at 110 and expires on a tick at 111 or later.
     */
    public static int TYPING_TIMEOUT = 10;
    //Singleton pattern
    static UserTyping userTyping = null;
    String TAG = UserTyping.class.getCanonicalName();
    //Timer to check timeout cases
    private Timer typingTimer = null;
    Runnable updateTimerThread = null;
    /**
     * stopTyping reads this to pick the group or one-to-one channel for NOTYPING, so it must still
     * describe typingUser when stopTyping runs.
     */
    public boolean groupStatus = false;
    /**
     * Second of the latest startTyping call; each call restarts the local timeout window.
     */
    public long lastTypingTime = 0;
    /**
     * An empty string means the local user is not typing; stopTyping and the timer both test this
     * with length().
     */
    public String typingUser = "";
    /**
     * Keyed by remote user alone, so each user holds at most one entry; a later put for the same
     * user replaces the earlier one-to-one or group entry.
     */
    HashMap<String, RemoteTypingObject> remoteTypingList = new HashMap<>();

    private UserTyping() {
    }

    public static UserTyping getInstance() {
        if (userTyping == null) {
            userTyping = new UserTyping();
        }
        return userTyping;
    }

    public static void destroy() {
        userTyping = null;
    }

    //called when user start typing
    public void startTyping(boolean isGroup, String recipientId) {
        try {
            //send no-typing for the previous recipient before starting a new one
            stopTyping(typingUser);
            this.groupStatus = isGroup;
            this.typingUser = recipientId; //update current typing recipient Id
            lastTypingTime = System.currentTimeMillis() / 1000;
            if (this.groupStatus) {
                IMConnector.getInstance().sendGroupExtraMessage(recipientId, "{{TYPING}}", WSUtil.getUniqueid(), 71);
            } else {
                String[] aMessage = new String[2];
                aMessage[0] = "778";
                aMessage[1] = recipientId + " " + "{{TYPING}}";

                IMConnector.getInstance().sendMessage(aMessage);
            }
            // Does nothing if the timer is already running.
            startTimer();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in startTyping ::" + ex);
        }
    }

    //called when user stop typing
    public void stopTyping(String recipientId) {
        try {
            // An empty recipient means nothing is pending, so no message is sent and groupStatus
            // is left unchanged.
            if (recipientId.length() == 0)
                return;

            if (groupStatus) {
                IMConnector.getInstance().sendGroupExtraMessage(recipientId, "{{NOTYPING}}", WSUtil.getUniqueid(), 72);
            } else {
                String[] aMessage = new String[2];
                aMessage[0] = "778";
                aMessage[1] = recipientId + " " + "{{NOTYPING}}";
                IMConnector.getInstance().sendMessage(aMessage);
            }
            //reset objects
            typingUser = "";
            groupStatus = false;
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in stopTyping ::::: " + ex);
        }
    }

    //-------------------------------------------------------------------------------------------
    //When remote user start typing
    public synchronized void remoteUserTyping(String strUser) {
        try {
            long currentTime = System.currentTimeMillis() / 1000;
            for (Object key : remoteTypingList.keySet()) {
                String sKey = key.toString();
                RemoteTypingObject obj = remoteTypingList.get(sKey);
                // Only entries with groupId 0 count as one-to-one. A match just refreshes the
                // time, so the UI is notified only on the first typing event.
                if (obj.groupId == 0 && obj.strUser.equals(strUser)) {
                    obj.lastTypingTime = currentTime; //Just update typing time
                    return;
                }
            }
            //Create new object and add to list
            RemoteTypingObject obj = new RemoteTypingObject();
            obj.isGroup = false;
            obj.strUser = strUser;
            obj.lastTypingTime = currentTime;
            // Uses the user as the key, replacing any group entry that user had.
            remoteTypingList.put(strUser, obj);

            //Let UI handle typing situation
            WSNotification.getInstance().sendNotification("notification_typing_update", strUser);
            startTimer(); //Start timer - check for typing timeout
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in remoteUserTyping ::" + ex);
        }
    }

    //When remote user start typing in group
    public synchronized void remoteUserGroupChatTyping(long groupId, String strUser) {
        try {
            long currentTime = System.currentTimeMillis() / 1000;
            for (Object key : remoteTypingList.keySet()) {
                String sKey = key.toString();
                RemoteTypingObject obj = remoteTypingList.get(sKey);
                // A match refreshes the time without notifying the UI again.
                if (obj.groupId == groupId && obj.strUser.equals(strUser)) {
                    obj.lastTypingTime = currentTime; //Just update typing time
                    return;
                }
            }
            //Create new object and add to list
            RemoteTypingObject obj = new RemoteTypingObject();
            obj.isGroup = true;
            obj.groupId = groupId;
            obj.strUser = strUser;
            obj.lastTypingTime = currentTime;
            remoteTypingList.put(strUser, obj);
            //Let UI handle typing situation
            WSNotification.getInstance().sendNotification("notification_typing_update", "" + groupId);
            startTimer(); //Start timer - check for typing timeout
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in remoteUserTyping ::" + ex);
        }
    }

    //When remote user stop typing
    public synchronized void remoteUserNotTyping(String strUser) {
        try {
            for (Object key : remoteTypingList.keySet()) {
                String sKey = key.toString();
                RemoteTypingObject obj = remoteTypingList.get(sKey);
                if (!obj.isGroup && obj.strUser.equals(strUser)) {
                    // The key equals strUser, so removing by user removes this entry. The break
                    // leaves the loop right after the map changes, before the key-set iterator
                    // advances again.
                    remoteTypingList.remove(strUser); //Remove from list
                    break;
                }
            }
            // Sent even when no entry matched, so the UI refreshes either way.
            WSNotification.getInstance().sendNotification("notification_typing_update", strUser);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in remoteUserTyping ::" + ex);
        }
    }

    //When remote user stop typing in group
    public synchronized void remoteUserGroupChatNotTyping(long groupId, String strUser) {
        try {
            for (Object key : remoteTypingList.keySet()) {
                String sKey = key.toString();
                RemoteTypingObject obj = remoteTypingList.get(sKey);
                // This matches on isGroup, user and groupId, so the user's entry is removed only
                // when it belongs to this group.
                if (obj.isGroup && obj.groupId == groupId && obj.strUser.equals(strUser)) {
                    remoteTypingList.remove(strUser); //Remove from list
                    break;
                }
            }
            WSNotification.getInstance().sendNotification("notification_typing_update", "" + groupId);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in remoteUserTyping ::" + ex);
        }
    }

    //Check if user is self typing
    public boolean isSelfTyping(String strUser) {
        try {
            if (typingUser != null && !typingUser.isEmpty()) {
                // The comparison ignores case, while the remote checks use exact equals.
                if (typingUser.equalsIgnoreCase(strUser))
                    return true;
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in isSelfTyping ::" + ex);
        }
        return false;
    }

    //Check if user is in typing status
    public synchronized boolean isInTypingStatus(String strUser) {
        try {
            for (Object key : remoteTypingList.keySet()) {
                String sKey = key.toString();
                RemoteTypingObject obj = remoteTypingList.get(sKey);
                // groupId 0 marks the one-to-one entries.
                if (obj.groupId == 0 && obj.strUser.equals(strUser))
                    return true;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in isInTypingStatus ::" + ex);
        }
        return false;
    }

    //Get the users typing in the given group
    public synchronized ArrayList<String> getTypingUsersForGroup(long groupId) {
        ArrayList<String> arrNames = new ArrayList<>();
        try {
            for (Object key : remoteTypingList.keySet()) {
                String sKey = key.toString();
                RemoteTypingObject obj = remoteTypingList.get(sKey);
                // Passing 0 returns the users with one-to-one entries, since those keep groupId 0.
                if (obj.groupId == groupId) {
                    arrNames.add(obj.strUser);
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in isInTypingStatus ::" + ex);
        }
        return arrNames;
    }

    //-------------------------------------------------------------------------------------------

    private class RemoteTypingObject {
        public boolean isGroup = false;
        /**
         * A creation-time default that both remote methods overwrite with their own currentTime.
         */
        public long lastTypingTime = System.currentTimeMillis() / 1000;
        public String strUser = "";
        public long groupId = 0;
    }

    private synchronized void startTimer() {
        try {        //Start typing timer - check for timeout
            //If timer is not already running
            if (typingTimer == null) {
                typingTimer = new Timer();
                // The first run comes 2 seconds after creation and then every 2 seconds, on the
                // Timer's own thread. The synchronized callback runs one at a time with the
                // synchronized remote methods.
                typingTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        onTimerCallBack();
                    }

                }, 2000, 2000);//Every 2 seconds
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in isInTypingStatus ::" + ex);
        }
    }

    //Timer call-back
    private synchronized void onTimerCallBack() {
        try {
            long currentTime = System.currentTimeMillis() / 1000;

            // For example, with lastTypingTime at 100 a tick at 111 gives 11 > 10, so the UI is
            // told and NOTYPING is sent.
            if (typingUser.length() != 0 && (currentTime - lastTypingTime) > TYPING_TIMEOUT) {
                WSLog.writeErrLog(TAG, "Typing timeout happened for self user " + typingUser + ", current time " + currentTime + ", last typing time" + lastTypingTime);
                // Sent before stopTyping clears typingUser, so the notification still names the
                // recipient.
                WSNotification.getInstance().sendNotification("notification_typing_update", typingUser); //Set as notyping
                stopTyping(typingUser);
            }

            //Check remote users for timeout
            for (Object key : new ArrayList<>(remoteTypingList.keySet())) {
                String sKey = key.toString();
                RemoteTypingObject obj = remoteTypingList.get(sKey);
                if ((currentTime - obj.lastTypingTime) > TYPING_TIMEOUT) {
                    WSLog.writeErrLog(TAG, "Typing timeout happened for remote  user " + obj.strUser + ", current time " + currentTime + ", last typing time" + obj.lastTypingTime);
                    //Set not typing
                    if (!obj.isGroup) {
                        remoteUserNotTyping(obj.strUser);
                    } else { //Group
                        remoteUserGroupChatNotTyping(obj.groupId, obj.strUser);
                    }
                }
            }

            //If self user and remote users are not in typing mode, stop timer
            if (typingUser.length() == 0 && remoteTypingList.size() == 0) {
                if (typingTimer != null) {
                    typingTimer.cancel();
                }
                typingTimer = null;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in isInTypingStatus ::" + ex);
        }
    }
}
//</editor-fold>
