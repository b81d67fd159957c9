package com.veldarix.mobile.uiactivity.call;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeObject;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.listeners.NetworkStateChangeListener;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.webrtc.WSStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.webrtc.EglBase;

/**
 * Screen for one ConnectMe call, keyed by the room id in strRoom. icallStatus records which layout
 * is built: 1 outgoing, 2 incoming, 3 connected, and 0 after onPause so the next updateUI rebuilds
 * it.
 */
public class ConnectMeActivity extends AppCompatActivity implements Animation.AnimationListener, NetworkStateChangeListener {

    private final String TAG = ConnectMeActivity.class.getCanonicalName();

    private Point screenSize;

    private String strRoom ;
    private String strTalkingUser;

    private int icallStatus;

    private final HashMap<String, ConnectMeObject> videoUserViewMap;

    private Timer callTimer, recordingTimer;

    private AlertDialog waitingRoomStatusAlert;

    ConnectMeMultiMode connectMeMultiMode;

    private final BroadcastReceiver NotificationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so that views inflated afterwards pick it up.
        ThemeHelper.getInstance().setTheme(this);

        super.onCreate(savedInstanceState);

        try {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            APPMediator.getInstance().setConnectMeActivityContext(this);
            APPMediator.getInstance().setApplicationContext(getApplicationContext(), this, true);

            StreamsApplication.getInstance().addNetworkListener(this);

            strRoom = getIntent().getStringExtra("uid");

            // With ANSWER=true the call is accepted before the room is read and the multi-mode
            // controller is built.
            boolean isAccept = getIntent().getBooleanExtra("ANSWER",false);
            if(isAccept){
                ConnectMeHandler.getInstance().accept(strRoom, true);
            }

            int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            getWindow().addFlags(flags);

            // One EGL context is shared by all renderers and is only created when none exists yet.
            if (WSStream.rootEglBase == null) {
                WSStream.rootEglBase = EglBase.create();
            }

            ConnectMeRoom room = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            // Without a room, onCreate ends with no content view and connectMeMultiMode stays
            // null. The later updateUI then finds no room and dismisses the screen.
            if (null == room) {
                return;
            }

            room.cancelScheduledRequestIfAny();

            connectMeMultiMode = new ConnectMeMultiMode(this, strRoom, new MultiModeListener(), false);
            connectMeMultiMode.iMediaType = room.getMediaType();
            room.setConnectMeMultiMode(connectMeMultiMode);

            // media type bit 8 marks screen share
            String strAutoScreenShare = getIntent().getStringExtra("mediaautoscreenshare");
            // Auto screen share needs all three: the extra equal to "true" (any case), a
            // moderator, and the screen-share bit in the media type.
            if(strAutoScreenShare != null && strAutoScreenShare.equalsIgnoreCase("true") && room.isModerator()
                    && (room.getMediaType() & 8) !=0) {
                connectMeMultiMode.startScreenShareInTimer();
            }

            // This check runs last, so the room already holds its multi-mode controller even when
            // permissions are missing.
            if (!hasRequiredPermissions()) {
                askPermission();
                return;
            }

        } catch (Exception e) {
            // Any setup failure is only logged, and the activity stays open with whatever state
            // was built so far.
            WSLog.writeErrLog(TAG, "Exception in onCreate :: " + e);
        }
    }

    /**
     * Forwards multi-mode callbacks to this activity. closeChatWindow is a no-op.
     */
    public class MultiModeListener implements ConnectMeMultiMode.ConnectMeMultiModeListener {

        @Override
        public void onReturnFromIMWindow() {
            onCallBackFromIM();
        }
        @Override
        public void restartUI() {
            restartUIOnMediaTypeUpdate();
        }

        @Override
        public void hangupCall() {
            hangUp(null);
        }

        @Override
        public void openChatWindow() {
            onClickChat();
        }

        @Override
        public void closeChatWindow() { }

        @Override
        public void onModeratorConnectionLost(int mediaType, long moderatorId, boolean hideVideoView) {
            onModeratorLostConnectivity(mediaType, moderatorId, hideVideoView);
        }
    }

    /**
     * Every layout swap goes through here, so insets and back handling are set up again for the
     * new view tree.
     */
    private void setContent(final int resourceID) {
        setContentView(resourceID);
        UtilStreamHandler.getInstance().setWindowInserts(getWindow());
        UtilStreamHandler.getInstance().registerBackInvokedDispatcher(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // registerNotifications also unregisters first, so repeated resumes leave the receiver
        // registered at most once per name.
        unRegisterNotifications();
        registerNotifications();

        // onPause resets icallStatus to 0, so this call rebuilds the layout before the self view
        // is attached to it.
        this.updateUI();

        addRendering("self");

        ConnectMeRoom cMRoom = NodeProxyHandler.getInstance().getRoomObject();
        if(cMRoom != null){
            List<String> lisViewer=new ArrayList<String>();
            // strTalkingUser is "self" or a user id that may carry the 7-character "viewer#"
            // prefix. Only the bare id is sent, in the first list, with an empty second list.
            if(!strTalkingUser.equalsIgnoreCase("self")){
                String talker = strTalkingUser.contains("viewer#") ? strTalkingUser.substring(7):strTalkingUser;
                lisViewer.add(talker);
                cMRoom.sendVideoPauseAndResumeRequest(lisViewer,new ArrayList<>());
            }
        }

        participantScrollViewObserver();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {

            this.removeRenders();
            // Drops all remote views and resets state so that onResume starts from an empty map
            // and a fresh layout.
            icallStatus = 0;
            strTalkingUser = "";
            videoUserViewMap.clear();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onPause :: " + e);
        }
    }

    @Override
    protected void onDestroy() {
        // Both timers are cancelled so their tasks stop posting duration updates after the
        // activity is gone.
        super.onDestroy();

        try {
            StreamsApplication.getInstance().removeNetworkListener(this);
            // Cleared so the mediator no longer hands out this destroyed activity.
            APPMediator.getInstance().setConnectMeActivityContext(null);
            System.gc();

            if (null != callTimer) {
                callTimer.cancel();
                callTimer = null;
            }

            if (recordingTimer != null) {
                recordingTimer.cancel();
                recordingTimer = null;
            }

            this.unRegisterNotifications();

            if (waitingRoomStatusAlert != null) {
                waitingRoomStatusAlert.dismiss();
                waitingRoomStatusAlert = null;
            }

            onModeratorBackToSession();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onDestroy :: " + e);
        }
    }

    // Registers this activity for the notifications it handles
    private void registerNotifications() {
        try {
            // Clears earlier registrations so each name is bound to the receiver once.
            unRegisterNotifications();
            registerNotifications("notification_connectme_update");
            registerNotifications("notification_connectme_user_timeout");
            registerNotifications("notification_connectme_timeout");
            registerNotifications("notification_connectme_user_deny");
            registerNotifications("notification_connectme_user_left");
            registerNotifications("notification_connectme_user_cancel");
            registerNotifications("notification_connectme_moderator_left");
            registerNotifications("notification_connectme_moderator_kick_you");
            registerNotifications("ws_notification_connectme_activity_finish");
            registerNotifications("ws_notification_connectme_update_timer");
            registerNotifications("notification_connectme_manage_media_update ");
            registerNotifications("notification_video_rejoin_viewer");
            registerNotifications("ws_notification_connectme_update_remote_screenshare_option");
            registerNotifications("notification_stop_ringtone");
            registerNotifications("ws_notification_update_cm_im_incoming_chat_message");
            registerNotifications("ws_notification_show_multimode_toast");
            registerNotifications("ws_notification_connectme_moderator_screenshare_textchange");
            registerNotifications("ws_notification_connectme_open_imchat");
            registerNotifications("ws_notification_connectme_non_webrtc_supported_message");
            registerNotifications("ws_notification_permissions_enable_on_call");
            registerNotifications("finish_permissions");
            registerNotifications("notification_connecetme_tinyurl_info");
            registerNotifications("ws_notification_audio_route_change");
            registerNotifications("ws_notification_cm_recording_update");
            registerNotifications("ws_notification_cm_remote_audio_video_mute_update");
            registerNotifications("ws_notification_rejoin_success");
            registerNotifications("ws_notification_cm_notifychime_status");
            registerNotifications("ws_notification_connectme_assign_moderator_update");
            registerNotifications("ws_notification_cm_waitingroom_kickoff");
            registerNotifications("ws_connect_viewer_join_to_session");
            registerNotifications("ws_connect_waitingroom_status_update");
            registerNotifications("ws_notification_update_participants_visible_stream");
            registerNotifications("ws_notification_participants_cap_update");
            registerNotifications("ws_notification_video_resume_or_pause_update");
            registerNotifications("ws_notification_on_moderator_lost_connectivity");
            registerNotifications("ws_screen_share_request");
            registerNotifications("ws_screen_share_request_ack");
            registerNotifications("notification_madm_session_close");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void registerNotifications(final String strNotificationName) {
        try {
            WSNotification.getInstance().registerNotification(NotificationReceiver, strNotificationName);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(NotificationReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    /**
     * screenSize must already hold a Point, since getSize writes into it.
     */
    private void frameScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);
    }

    /**
     * Releases the renderer view stored under this key. A missing key does nothing.
     */
    private void removeRendingForVideoObject(final String strSubFrom) {
        try {
            ConnectMeObject vdObj = videoUserViewMap.get(strSubFrom);
            if (null == vdObj) {
                return;
            }
            vdObj.getSurfaceVideoView().release();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[removeRendingForVideoObject] Exception : " + e);
        }
    }

    /**
     * Detaches the self stream and every remote peer from its view, then empties the map. A
     * missing room leaves the map untouched.
     */
    private void removeRenders() {
        try {
            ConnectMeRoom room = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (null == room) {
                return;
            }

            if(room.isFrontCameraActive()){
                room.getWSStream().removeFromRendering();
            }else{
                room.getWSStream().removeFromRendering();
            }

            // The map is cleared only after the loop, because clearing it while iterating its
            // keySet would throw ConcurrentModificationException.
            for (String strSubID : videoUserViewMap.keySet()) {

                ConnectMeObject videoObj = videoUserViewMap.get(strSubID);
                if (null == videoObj) {
                    continue;
                }
                videoObj.setRendered(false);

                boolean bScreenShareActive = false;

                // Keys of the form "viewer#<id>" are a user's screen share, and other keys are
                // camera video. The prefix is 7 characters, so "viewer#42" becomes user id "42".
                if (strSubID.contains("viewer#")) {
                    bScreenShareActive = true;
                    strSubID = strSubID.substring(7);
                }

                ConnectMeUser cmuser = room.getUserList().get(strSubID);
                if (null != cmuser) {

                    if (bScreenShareActive) {

                        if(cmuser.getScreenShareConnectMeVideo() != null && cmuser.getScreenShareConnectMeVideo().getPeerConnection() != null){
                            cmuser.getScreenShareConnectMeVideo().getPeerConnection().removeFromRendering();
                        }
                    } else {
                        if(cmuser.getConnectMeVideo() != null && cmuser.getConnectMeVideo().getPeerConnection() != null) {
                            cmuser.getConnectMeVideo().getPeerConnection().removeFromRendering();
                        }
                    }
                }

                removeRendingForVideoObject(strSubID);
            }
            videoUserViewMap.clear();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[removeRenders] Exception : " + e);
        }
    }

    /**
     * Calling this again while the timer exists only refreshes the label once. Otherwise it ticks
     * every 1000 ms, starting after 1 s.
     */
    public void startCallDurationTimer() {

        try {

            WSLog.writeInfoLog(TAG, "startCallDurationTimer : " );

            ConnectMeRoom room = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if(null == room)
            {
                return;
            }

            if (null != callTimer) {
                updatedCallDuration();
                return;
            }

            callTimer = new Timer();
            callTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    updatedCallDuration();
                }

            },1000, 1000);


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startCallDurationTimer :: " + e);
        }
    }

    /**
     * A missing room skips the tick silently, and the timer keeps running.
     */
    private void updatedCallDuration() {

        try {

            ConnectMeRoom room = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if(null == room)
            {
                return;
            }

            final long now = System.currentTimeMillis()/1000L;

            // The first tick stamps the connect time in epoch seconds, so the duration counts from
            // the first update rather than from when the room was created.
            if(room.getConnectedTime() == 0)
                room.setlConnectedTime(now);

            long diff = now - room.getConnectedTime();
            // Converts elapsed seconds to H:MM:SS, for example 3725 s shows "1:02:05". Hours wrap
            // modulo 24, so 90000 s (25 h) shows "1:00:00".
            final String duration = String.format("%d:%02d:%02d", (diff/3600) % 24, (diff/60) % 60, diff % 60);

            // The TimerTask runs on the timer's own thread, so the label is updated through
            // runOnUiThread.
            runOnUiThread(new Thread(() -> {

                try {
                    TextView lblDuration = (TextView) findViewById(R.id.cm_duration_time);
                    if (null != lblDuration) {
                        if(!lblDuration.isShown())
                            lblDuration.setVisibility(View.VISIBLE);
                        lblDuration.setText(duration);
                    }
                }catch (Exception e)
                {
                    WSLog.writeErrLog(TAG,"updatedCallDuration in Exception "+e);
                }
            }));

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in updatedCallDuration :: " + e);
        }
    }

    /**
     * Picks the call state from the room flags and builds a layout only when that state changes.
     * If the room is gone, the renderer is released and the screen dismissed.
     */
    public void updateUI() {

        try {

            WSLog.writeInfoLog(TAG, "[updateUI] strRoom :: " + strRoom + " :: icallStatus :: " + icallStatus);

            ConnectMeRoom room =  ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if(null == room){
                releaseSurfaceViewRenderer();
                dismissOnCallEnded();
                return;
            }

            boolean isIncoming  = room.isIncoming();
            boolean isJoined  = room.isJoined();

            // A connected conference counts as joined even when isJoined is false.
            if(room.isConnected() && room.isConference()){
                isJoined = true;
            }

            // A non-moderator held in the waiting room (status 1) sees only that view, and the
            // rest of the update is skipped.
            if (!room.isModerator() && room.isJoinedIntoSession() && room.getWaitingRoomStatus() == 1) {
                showWaitingRoomView();
                return;
            } else {
                setVisibility(findViewById(R.id.rl_waitingRoomLayout), false);
                if (waitingRoomStatusAlert != null && waitingRoomStatusAlert.isShowing()) {
                    // The field is checked again inside the post because onDestroy may dismiss and
                    // clear the alert within those 10 ms.
                    new Handler().postDelayed(() -> {
                        if (waitingRoomStatusAlert != null) {
                            waitingRoomStatusAlert.dismiss();
                            waitingRoomStatusAlert=null;
                        }
                    }, 10);
                }
            }

            if(isJoined){
                if (icallStatus != 3) {
                    icallStatus = 3;
                    initConnectedUI();
                }

            }else if (isIncoming) {
                // An accepted incoming call builds the connected UI without setting icallStatus to
                // 3, so this repeats on every update until the room reports joined.
                if(room.isAccepted()){
                    initConnectedUI();
                }else{
                    if (icallStatus != 2) {
                        icallStatus = 2;
                        initIncomingCallUI();
                    }
                }
            } else {
                if (icallStatus != 1) {
                    icallStatus = 1;
                    initOutGoingCallUI();
                }
            }

            updateUIOnRotate();

            if (icallStatus == 3) {
                updateConnectedUI();
            }

            updateAudioDevice();

            updateCMEnableOption();

            invalidateOptionsMenu();

            try {
                // Timers start lazily here. The call timer starts once the session timer flag is
                // set, and the recording timer when the recording type is "0".
                if(null ==  callTimer ){
                    if(ConnectMeHandler.getInstance().cmSessionTimerStarted)
                        startCallDurationTimer();
                }

                if (null == recordingTimer){
                    if(ConnectMeHandler.getInstance().cmRecordingMap.containsKey("recordingType") &&
                            ConnectMeHandler.getInstance().cmRecordingMap.get("recordingType").equalsIgnoreCase("0"))  {
                        startRecordingTimer();
                    }
                }

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in updateUI 11 :: " + e);
            }

            connectMeMultiMode.verifyMultiMode();

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in updateUI :: " + e);
        }
    }

    /**
     * Volume keys never reach super and always return false. Other keys, and any key after an
     * exception, go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                ConnectMeRoom cmRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
                if (null == cmRoom) {
                    return false;
                }
                // The ringtone stops only for an incoming room that has not been joined yet.
                boolean bConference = cmRoom.isIncoming();
                boolean bConnected = cmRoom.isJoined();
                if (bConference && !bConnected) {
                    WSNotification.getInstance().sendNotification("notification_stop_ringtone", strRoom);
                }
                return false;
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in [dispatchKeyEvent] :: " + e);
        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * Applies the active look to each control whose room flag is set. Controls whose flag is clear
     * are not touched.
     */
    private void updateCMEnableOption() {
        try {
            ConnectMeRoom room = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (null == room) {
                return;
            }

            if (room.isMuted()) {
                Button btnMute = (Button) findViewById(R.id.btn_mute);
                btnMute.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mute_active, 0, 0);
                btnMute.setSelected(true);
            }

            if (!room.isFrontCameraActive()) {
                Button btn_camera_flip = (Button) findViewById(R.id.btn_camera_flip);
                btn_camera_flip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_toggle_active, 0, 0);
                btn_camera_flip.setSelected(true);
            }

            if (room.isVideoBlocked()) {
                Button selfVideoBlock = (Button) findViewById(R.id.btn_video_block);
                selfVideoBlock.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selfvideo_block_active, 0, 0);
                selfVideoBlock.setSelected(true);
            }

            if (room.isSelfVideoHidden()) {
                Button selfVideoHide = (Button) findViewById(R.id.btn_self_hide);
                selfVideoHide.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selfvideo_hide_active, 0, 0);
                selfVideoHide.setSelected(true);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateCMEnableOption :: " + e);
        }
    }

    /**
     * Direct streams use the team name as the image key, and other rooms use the sid. Without a
     * cached image, the default user or group bitmap is scaled to 480x480.
     */
    private void displayBackGroundImage(){

        try {
            ConnectMeRoom room = ConnectMeHandler.getInstance().getRoomObj(strRoom);

            if (null == room) {
                return;
            }

            boolean directStream = room.isDirectStream();
            ImageLoader imageLoader = new ImageLoader(this);
            ImageView blurView = findViewById(R.id.background_user_image);

            // The background image is drawn at 80% opacity.
            blurView.setAlpha(0.80f);

            if(directStream){

                Bitmap myBitMap = imageLoader.getImageBitmap_Square(room.getTeamName());
                if(myBitMap == null){
                    myBitMap = imageLoader.defaultUserBitmapImage;
                    myBitMap = Bitmap.createScaledBitmap(myBitMap,480,480,true);
                }

                blurView.setImageBitmap( myBitMap );

            }else {
                Bitmap myBitMap = imageLoader.getImageBitmap_Square( room.getSid() );
                if(myBitMap == null){
                    myBitMap = imageLoader.defaultGroupBitmapImage;
                    myBitMap = Bitmap.createScaledBitmap(myBitMap,480,480,true);
                }

                blurView.setImageBitmap( myBitMap );
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in initIncomingCallUI :: " + e);
        }

    }

    /**
     * true shows the accept and reject buttons. false sets them to GONE so they take no layout
     * space.
     */
    private void showButton(Boolean bstaus){

        FloatingActionButton btn_reject_button = findViewById(R.id.fb_reject_button);
        FloatingActionButton btn_accept_button = findViewById(R.id.fb_accept_button);

        if(bstaus){
            btn_reject_button.setVisibility(View.VISIBLE);
            btn_accept_button.setVisibility(View.VISIBLE);
        }else{
            btn_reject_button.setVisibility(View.GONE);
            btn_accept_button.setVisibility(View.GONE);
        }

    }

}
