package com.veldarix.mobile.uiactivity.call;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import com.veldarix.mobile.audio.AudioPlayer;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeObject;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.listeners.NetworkStateChangeListener;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.connectme.CMCallOptionsActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.VibrateHandler;
import com.veldarix.mobile.util.WSLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectMeActivity extends AppCompatActivity implements Animation.AnimationListener, NetworkStateChangeListener {
    private final String TAG = ConnectMeActivity.class.getCanonicalName();

    private String strRoom;

    private int icallStatus;

    /**
     * Per-participant view state, keyed by participant id. It is emptied on a media type restart.
     */
    private final HashMap<String, ConnectMeObject> videoUserViewMap;

    private Menu menu;

    ConnectMeMultiMode connectMeMultiMode;

    private ImageLoader imageLoader;
    /**
     * Holds the single pending auto-hide task for the IM banner. It is null when none is
     * scheduled.
     */
    private Timer stickTimer;


    /**
     * Cleared when control returns from the IM screen.
     */
    private boolean bIMWindowOpened;
    private String strTalkingUser;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            WSLog.writeInfoLog(this.TAG, "[onActivityResult] requestCode " + requestCode + " resultCode " + resultCode);
            this.connectMeMultiMode.onResultFromActivity(requestCode, resultCode, data);
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[onActivityResult] Exception " + ex);
        }
    }

    private void onClickParticipants() {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(this.strRoom);
            Intent participantsIntent = new Intent(this, CMCallOptionsActivity.class);
            participantsIntent.putExtra("uid", this.strRoom);
            // A missing room throws here, which is caught and logged, so the participants screen
            // does not open.
            participantsIntent.putExtra("is_connectme_im_deskshare", roomObj.getMediaType() == 8);
            startActivity(participantsIntent);
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[onClickParticipants] Exception " + ex);
        }
    }

    private void onCallBackFromIM() {
        try {
            this.bIMWindowOpened = false;
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(this.strRoom);
            // The room's message is marked read in the database before the on-screen badge is
            // cleared, so both agree when the user comes back from IM.
            UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_UCC_CONNECTME_CHAT_UPDATE_READ_STATUS_QUERY, new String[]{roomObj.getSid(), roomObj.getSMsgId()});
            updateIMBadgeCount(roomObj.getSid(), roomObj.getSMsgId());
            if (roomObj.getMediaType() == 16) {
                runOnUiThread(() -> {
                    WSLog.writeInfoLog(ConnectMeActivity.this.TAG, "Finishing the Activity as we are in IM " + roomObj.remoteScreenshareModeratorList.size());
                    // The activity closes only when the list exists and is empty. A non-empty list
                    // keeps the screen open after returning from IM.
                    if (roomObj.remoteScreenshareModeratorList != null && roomObj.remoteScreenshareModeratorList.size() == 0) {
                        ConnectMeActivity.this.finish();
                    }
                });
            }
        } catch (Exception e) {
            WSLog.writeErrLog(this.TAG, "[onCallBackFromIM] Exception " + e);
        }
    }

    public void onClickScreenShare(View view) {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(this.strRoom);
            if (roomObj == null) {
                WSLog.writeErrLog(this.TAG, "[stopScreenShare] Room Not Exist " + this.strRoom);
            } else if (roomObj.isScreenShareStarted()) {
                this.connectMeMultiMode.startScreenShare();
            } else {
                this.connectMeMultiMode.stopScreenShare();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(this.TAG, "[onClickScreenShare] Exception " + e);
        }
    }

    private void updateUIOnMainThread() {
        try {
            runOnUiThread(() -> ConnectMeActivity.this.updateUI());
        } catch (Exception e) {
            WSLog.writeInfoLog(this.TAG, "[updateUIOnMainThread] Exception " + e);
        }
    }

    private void initRecordOptionForIncoming() {
        try {
            int i;
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(this.strRoom);
            if (roomObj == null) {
                return;
            }
            // The moderator's own record controls are not handled here; only other participants go
            // through this setup.
            if (roomObj.isModerator()) {
                return;
            }
            Button btnRecord = (Button) findViewById(R.id.btn_record_session);
            // Non-WS users never get the button. When the moderator has muted all recording and
            // nothing is running, it is hidden too. Visibility 8 is View.GONE and 0 is
            // View.VISIBLE.
            if (APPMediator.getInstance().isNonWsUser() || (roomObj.isModeratorMutedAllRecording() && roomObj.getRecordingStartTime() == 0)) {
                btnRecord.setVisibility(8);
                return;
            }
            // A recording is already running, so the button turns into a stop action. It stays
            // hidden only while the moderator has muted all recording.
            if (roomObj.getRecordingStartTime() != 0) {
                if (roomObj.isModeratorMutedAllRecording()) {
                    i = 8;
                } else {
                    i = 0;
                }
                btnRecord.setVisibility(i);
                btnRecord.setText(R.string.txt_stop_recording);
                return;
            }
            // Reaching this line means no recording is running and muted-all-recording is false,
            // so the button is always shown here with the start text.
            btnRecord.setVisibility(roomObj.isModeratorMutedAllRecording() ? 8 : 0);
            btnRecord.setText(R.string.txt_record_session);
        } catch (Exception e) {
            WSLog.writeErrLog(this.TAG, "[initRecordOptionForIncoming] Exception : " + e);
        }
    }

    private void restartUIOnMediaTypeUpdate() {
        try {
            // This resets view state and rebuilds it, so it runs on the UI thread. The call
            // status, the talking user and the view map are cleared before updateUI, so the
            // rebuild starts from nothing.
            runOnUiThread(() -> {
                try {
                    ConnectMeActivity.this.removeRenders();
                    ConnectMeActivity.this.icallStatus = 0;
                    ConnectMeActivity.this.strTalkingUser = "";
                    ConnectMeActivity.this.videoUserViewMap.clear();
                    ConnectMeActivity.this.updateUI();
                } catch (Exception ex) {
                    WSLog.writeErrLog(ConnectMeActivity.this.TAG, "[restartUIOnMediaTypeUpdate] 1 Exception : " + ex);
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[restartUIOnMediaTypeUpdate] Exception : " + ex);
        }
    }

    private void checkAndShowConnectMeIM(String senderId, ArrayList msgList) {
        try {
            ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
            if (connectMeRoom == null) {
                return;
            }
            // A null sender is treated as a message for the current room. Only the first entry of
            // msgList becomes the banner.
            if (senderId == null || senderId.equalsIgnoreCase(connectMeRoom.getSid())) {
                updateIMBadgeCount(connectMeRoom.getSid(), connectMeRoom.getSMsgId());
                if (msgList != null && msgList.size() > 0) {
                    showConnectMeIMNotification((ContentValues) msgList.get(0));
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[checkAndShowConnectMeIM] Exception : " + ex);
        }
    }

    /**
     * Only hides the chat badge. It returns quietly when the options menu has not been created yet
     * or has no chat item.
     */
    private void updateIMBadgeCount(String strUserId, String strMsgId) {
        try {
            if (this.menu == null) {
                return;
            }
            MenuItem menuItem = this.menu.findItem(R.id.chat);
            if (menuItem == null) {
                return;
            }
            TextView imBadgeCount = (TextView) menuItem.getActionView().findViewById(R.id.im_badge);
            if (imBadgeCount != null && imBadgeCount.getVisibility() != 8) {
                imBadgeCount.setVisibility(8);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[updateIMBadgeCount] Exception : " + ex);
        }
    }

    private FrameLayout fl_cm_message;

    private void showConnectMeIMNotification(ContentValues chatContent) {
        try {
            if (this.imageLoader == null) {
                this.imageLoader = new ImageLoader(this);
            }
            this.fl_cm_message = findViewById(R.id.fl_notification);
            ImageView mImgBuddy = findViewById(R.id.img_buddy);
            TextView username = findViewById(R.id.tv_cm_buddyname);
            TextView message = findViewById(R.id.tv_cm_message);
            TextView dateHeaderText = findViewById(R.id.tv_time);
            String strMsg = getNotificationMessage(chatContent);
            if (strMsg == null || strMsg.trim().isEmpty()) {
                return;
            }
            username.setText(ContactsHandler.getInstance().getDisplayNameForNotification(chatContent.getAsString("fromuser")));
            message.setText(strMsg);
            dateHeaderText.setText(DateUtils.getInstance().fmtDateTime(DateUtils.getInstance().getCurrTime()));
            this.imageLoader.displayBuddyImage(chatContent.getAsString("fromuser"), mImgBuddy);
            // This call ends in hideNotificationTimer, which stops any tone that is still playing.
            // That is why the new message's tone is only started afterwards, on the last line of
            // this block.
            showNotificationTimer();
            this.fl_cm_message.setOnClickListener(view -> onClickChat());
            playConnectMeIMSound(chatContent);
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[showConnectMeIMNotification] Exception : " + ex);
        }
    }

    public String getNotificationMessage(ContentValues chatContent) {
        String strMsg = null;
        try {
            String msgData = chatContent.getAsString("msg");
            // getAsInteger returns null when "msgtype" is missing. Unboxing that throws, so the
            // method returns null and no banner is shown.
            int msgType = chatContent.getAsInteger("msgtype");
            if (msgType != 220) {
                // Types not listed here, other than 220, leave strMsg null. The caller treats that
                // as "nothing to show".
                switch (msgType) {
                    case 222:
                    case 223:
                        strMsg = "Received " + APPMediator.getInstance().getAttachmentTypeFromMessage(msgData);
                        break;
                    case 224:
                        strMsg = "Received Location";
                        break;
                    case 225:
                        strMsg = "Received contact";
                        break;
                }
            } else {
                strMsg = PushNotifications.getInstance().getReSharedText(chatContent, msgData);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[getNotificationMessage] Exception : " + ex);
        }
        return strMsg;
    }

    private void showNotificationTimer() {
        try {
            // Only one auto-hide timer may be pending. An old one left running would hide the
            // banner early for a newer message.
            if (this.stickTimer != null) {
                this.stickTimer.cancel();
                this.stickTimer = null;
            }
            // The slide-down animation runs only when the banner is not already shown, so
            // back-to-back messages update the text without replaying it.
            if (!this.fl_cm_message.isShown()) {
                this.fl_cm_message.setVisibility(0);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
                this.fl_cm_message.startAnimation(animation);
            }
            hideNotificationTimer();
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[showStickDateTimer] Exception : " + ex);
        }
    }

    private void hideNotificationTimer() {
        try {
            if (this.fl_cm_message.isShown()) {
                if (this.stickTimer != null) {
                    this.stickTimer.cancel();
                    this.stickTimer = null;
                }
                this.stickTimer = new Timer();
                // The task runs on the Timer's own thread, not the UI thread, so the hide step
                // posts its view work back through runOnUiThread. Each new message cancels the
                // pending task, so the banner hides 3000 ms after the latest message, not the
                // first.
                this.stickTimer.schedule(new TimerTask() {
                    public void run() {
                        ConnectMeActivity.this.onNotificationTimerTimerOut();
                    }
                }, 3000);
            }
            stopConnectMeIMSound();
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[hideStickDateTimer] Exception : " + ex);
        }
    }

    private void onNotificationTimerTimerOut() {
        try {
            if (this.fl_cm_message.isShown()) {
                runOnUiThread(() -> {
                    try {
                        Animation animation = AnimationUtils.loadAnimation(ConnectMeActivity.this, R.anim.slide_up);
                        ConnectMeActivity.this.fl_cm_message.startAnimation(animation);
                        ConnectMeActivity.this.fl_cm_message.setVisibility(8);
                        ConnectMeActivity.this.findViewById(R.id.fl_notification).setVisibility(8);
                    } catch (Exception ex) {
                        WSLog.writeErrLog(ConnectMeActivity.this.TAG, "[onNotificationTimerTimerOut] 1 Exception : " + ex);
                    }
                });
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[onNotificationTimerTimerOut] Exception : " + ex);
        }
    }

    private void playConnectMeIMSound(ContentValues chatContent) {
        try {
            int i = 0;
            // The tone id comes from "sfid" and falls back to 4 when the key is missing or empty;
            // a "mute" value of 1 replaces it with -1. For example, sfid "7" with mute "1" passes
            // -1 to playIncomingTone. A non-numeric value throws, so no tone plays, but the
            // finally block still stops vibration.
            int icurrentsoundfile = chatContent.containsKey("sfid") && !chatContent.getAsString("sfid").equals("") ? Integer.parseInt(chatContent.getAsString("sfid")) : 4;
            if (chatContent.containsKey("mute") && !chatContent.getAsString("mute").equals("")) {
                i = Integer.parseInt(chatContent.getAsString("mute"));
            }
            if (i == 1) {
                icurrentsoundfile = -1;
            }
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(this.strRoom);
            AudioPlayer myaudioplayer = roomObj.getAudioPlayer();
            WSLog.writeInfoLog(this.TAG, " iMute : " + i + "  soundFile : " + icurrentsoundfile + " roomObj : " + roomObj + " :: " + myaudioplayer);
            myaudioplayer.playIncomingTone(icurrentsoundfile);
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[playConnectMeIMSound] Exception : " + ex);
        } finally {
            VibrateHandler.getInstance().stopVibrate();
        }
    }

    /**
     * Stops the ring tone, the media player and vibration together. A missing room throws, which
     * is caught and logged.
     */
    private void stopConnectMeIMSound() {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(this.strRoom);
            AudioPlayer myaudioplayer = roomObj.getAudioPlayer();
            myaudioplayer.stopRingTone();
            myaudioplayer.stopMediaPlayer();
            VibrateHandler.getInstance().stopVibrate();
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[playConnectMeIMSound] Exception : " + ex);
        }
    }

    private void checkOnlyIMScreenshareWithNoRemoteScreenShare() {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(this.strRoom);
            if (roomObj == null) {
                return;
            }
            // A full UI restart is triggered only when screen share is the sole media mode left,
            // with neither audio nor video.
            if (!roomObj.isAudioModeExist() && !roomObj.isVideoModeExist() && roomObj.isScreenShareModeExist()) {
                restartUIOnMediaTypeUpdate();
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "Exception in checkOnlyIMWithNoRemoteScreenShare :: " + ex);
        }
    }

    private boolean hasRequiredPermissions() {
        try {
            WSLog.writeInfoLog(this.TAG, "hasRequiredPermissions :: ");
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(this.strRoom);
            // With no room there is nothing to check, so the permission check passes. Any
            // exception counts as a failure.
            if (roomObj == null) {
                return true;
            }
            boolean permissionsAreOK = true;
            WSLog.writeInfoLog(this.TAG, "hasRequiredPermissions Audio ::  " + roomObj.isAudioModeExist() + " video : " + !roomObj.isVideoModeExist());
            // Video rooms check the microphone and the camera; rooms with only audio check the
            // microphone. A result of 0 is PackageManager.PERMISSION_GRANTED.
            if (roomObj.isVideoModeExist()) {
                int audio = ActivityCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO");
                int video = ActivityCompat.checkSelfPermission(this, "android.permission.CAMERA");
                if (audio != 0 && video != 0) {
                    permissionsAreOK = false;
                }
            } else if (roomObj.isAudioModeExist() && ActivityCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
                permissionsAreOK = false;
            }
            WSLog.writeInfoLog(this.TAG, "hasRequiredPermissions 444 ::  " + permissionsAreOK);
            return permissionsAreOK;
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[hasRequiredPermissions] Exception :: " + ex);
            return false;
        }
    }

    private void askPermission() {
        try {
            ConnectMeRoom mRoom = ConnectMeHandler.getInstance().getRoomObj(this.strRoom);
            // The video permission set takes precedence over the audio one. Nothing is requested
            // when the room is null or the permissions are already granted.
            if (mRoom != null && mRoom.isVideoModeExist()) {
                if (!PermissionUtil.isPermissionGranted(this, PermissionManager.getPermissionInstance().getVideoCallPermission())) {
                    PermissionManager.getPermissionInstance().checkPermissionAndASk(this, PermissionManager.getPermissionInstance().getVideoCallPermission());
                }
            } else if (mRoom != null && mRoom.isAudioModeExist() && !PermissionUtil.isPermissionGranted(this, PermissionManager.getPermissionInstance().getAudioCallPermission())) {
                PermissionManager.getPermissionInstance().checkPermissionAndASk(this, PermissionManager.getPermissionInstance().getAudioCallPermission());
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[pickGalleryWrapper] Exception : " + ex);
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.media_picker_ok), okListener);
            // Declining and dismissing the dialog both end the call the same way. Renderers are
            // released first, then the call is hung up and the activity is finished.
            builder.setNegativeButton(getString(R.string.media_picker_cancel), (arg0, arg1) -> {
                ConnectMeActivity.this.releaseSurfaceViewRenderer();
                ConnectMeHandler.getInstance().hangup(ConnectMeActivity.this.strRoom);
                WSLog.writeErrLog(ConnectMeActivity.this.TAG, "MicroPhone permissions denied, So we hangup");
                ConnectMeActivity.this.finish();
            });
            builder.setOnCancelListener(arg0 -> {
                ConnectMeActivity.this.releaseSurfaceViewRenderer();
                ConnectMeHandler.getInstance().hangup(ConnectMeActivity.this.strRoom);
                WSLog.writeErrLog(ConnectMeActivity.this.TAG, "MicroPhone permissions denied, So we hangup");
                ConnectMeActivity.this.finish();
            });
            builder.create();
            builder.show();
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[showMessageOKCancel] Exception : " + ex);
        }
    }

    /**
     * The permission is added to the list only when it is missing; the return value is then the
     * rationale flag. An already granted permission, or an exception, returns true.
     */
    private boolean addPermission(List<String> list, String permission) {
        try {
            if (ActivityCompat.checkSelfPermission(this, permission) != 0) {
                list.add(permission);
                return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[addPermission] Exception : " + ex);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WSLog.writeInfoLog(this.TAG, "onRequestPermissionsResult came here " + requestCode);
        try {
            // PermissionManager gets the result first. The superclass sees it only when the
            // manager does not claim the request code.
            if (!PermissionManager.getPermissionInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[onRequestPermissionsResult] Exception : " + ex);
        }
    }

    /**
     * Releases every surface renderer but leaves the entries in videoUserViewMap. Null entries are
     * skipped.
     */
    private void releaseSurfaceViewRenderer() {
        try {
            if (this.videoUserViewMap.size() <= 0) {
                return;
            }
            for (String puid : this.videoUserViewMap.keySet()) {
                ConnectMeObject connectMeObject = this.videoUserViewMap.get(puid);
                if (connectMeObject == null) {
                    continue;
                }
                connectMeObject.getSurfaceVideoView().release();
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[releaseSurfaceViewRenderer] Exception : " + ex);
        }
    }

    /**
     * This applies only to users the room reports as audio-only who already have a view. Their
     * video surface is hidden and their display name is shown at 35sp instead.
     */
    private void updateUIForIsAudioOnlyUser(ConnectMeRoom connectMeRoom, String strPUID) {
        try {
            if (!connectMeRoom.isAudioOnlyConnectMeCall(strPUID)) {
                return;
            }
            ConnectMeObject connectMeObject = this.videoUserViewMap.get(strPUID);
            if (connectMeObject == null || connectMeObject.getVideoView() == null) {
                WSLog.writeInfoLog(this.TAG, "updateUIForIsAudioOnlyUser: connectMeObject " + connectMeObject);
                return;
            }
            updateBuddyViewSize(connectMeObject, true);
            stopDolphinsAnim(connectMeObject);
            connectMeObject.getVideoView().findViewById(R.id.pfl_surfaceview).setVisibility(8);
            connectMeObject.getVideoView().findViewById(R.id.tv_audio_user_name).setVisibility(View.VISIBLE);
            ((TextView) connectMeObject.getVideoView().findViewById(R.id.tv_audio_user_name)).setText(getDisplayName(connectMeObject.getUser()));
            ((TextView) connectMeObject.getVideoView().findViewById(R.id.tv_audio_user_name)).setTextSize(35.0f);
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[updateUIForIsAudioOnlyUser] Exception : " + ex);
        }
    }

    private void showAudioOnlyUserTextview(String strPUID) {
        try {
            TextView audioOnly = findViewById(R.id.tv_audio_only_user);
            audioOnly.setText(strPUID + "\nAudio Only User");
            audioOnly.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[appendAudioOnlyUserString] Exception : " + ex);
        }
    }
}
