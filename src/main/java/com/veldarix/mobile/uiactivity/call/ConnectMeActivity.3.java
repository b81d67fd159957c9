package com.veldarix.mobile.uiactivity.call;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeObject;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.listeners.NetworkStateChangeListener;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.MovableFloatingActionButton;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;
import java.util.HashMap;

/**
 * Shows the ringing UI (incoming or outgoing) and the connected UI for the room named by strRoom.
 * Video tiles are kept per user in videoUserViewMap.
 */
public class ConnectMeActivity extends AppCompatActivity implements Animation.AnimationListener, NetworkStateChangeListener {
    private final String TAG = ConnectMeActivity.class.getCanonicalName();

    private String strRoom;
    private String strTalkingUser;
    private final HashMap<String, ConnectMeObject> videoUserViewMap;
    private Point screenSize;
    private CustomTextView tvModeratorConnectivityTimerText;
    PopupMenu popupMenu;

    /**
     * Returns before setting the ringing layout when the room is missing.
     */
    private void initIncomingCallUI() {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);

            if (roomObj == null) {
                return;
            }
            setContent(R.layout.connectme_ringing);
            View inBoundParentLayout = findViewById(R.id.inbound_call_options);
            View outBoundParentLayout = findViewById(R.id.outbound_call_options);
            inBoundParentLayout.setVisibility(View.VISIBLE);
            outBoundParentLayout.setVisibility(View.INVISIBLE);
            MovableFloatingActionButton drag_button = findViewById(R.id.fb_drag_button);
            RelativeLayout call_animation_layout = findViewById(R.id.call_animation_layout);
            // The blink reports to this activity through its AnimationListener callbacks.
            Animation animBlink = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.blink_in);
            animBlink.setAnimationListener(this);
            call_animation_layout.startAnimation(animBlink);
            // Dragging right accepts the call and dragging left rejects it. Both paths hide the
            // button and then remove the inbound options. Only the reject path also hides the drag
            // button and stops the blink.
            drag_button.setButtonListener(new MovableFloatingActionButton.CustomFloatingButtonListener() {
                @Override
                public void draggedRight(View view) {
                    showButton(false);
                    acceptCall(view);
                    disableIncomingActions();
                }

                @Override
                public void draggedLeft(View view) {
                    showButton(false);
                    drag_button.setVisibility(View.GONE);
                    call_animation_layout.clearAnimation();
                    hangUp(view);
                    disableIncomingActions();
                }

                @Override
                public void draggingStart() {
                    showButton(true);
                }
            });
            String strBuddName = roomObj.getCaller();
            // For non-app callers, only the part after the last underscore is kept. substring
            // keeps the underscore itself, so replace removes it: "NONWSUSER_x_123" becomes "_123"
            // and then "123".
            if (roomObj.getCaller().contains("NONWSUSER_")) {
                strBuddName = roomObj.getCaller().substring(roomObj.getCaller().lastIndexOf("_"));
                strBuddName = strBuddName.replace("_", "");
            }
            strBuddName = getDisplayName(strBuddName);
            String strMessage = strBuddName + " \n has invited you to a Connect \n" + ConnectMeHandler.getInstance().getMediaType(roomObj);

            TextView buddyTextView = findViewById(R.id.tv_buddyname);
            buddyTextView.setText(strMessage);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in initIncomingCallUI :: " + e);
        }
    }

    /**
     * Null-checked because the ringing layout may already have been replaced.
     */
    private void disableIncomingActions() {
        if (findViewById(R.id.inbound_call_options) != null) {
            findViewById(R.id.inbound_call_options).setVisibility(View.GONE);
        }
    }

    /**
     * The layout and the hang-up button are wired before the room lookup, so the caller can still
     * hang up when the room is missing.
     */
    private void initOutGoingCallUI() {
        try {

            setContent(R.layout.connectme_ringing);
            View inBoundParentLayout = findViewById(R.id.inbound_call_options);
            View outBoundParentLayout = findViewById(R.id.outbound_call_options);
            inBoundParentLayout.setVisibility(View.INVISIBLE);
            outBoundParentLayout.setVisibility(View.VISIBLE);
            FloatingActionButton acceptbutton = findViewById(R.id.fb_reject_button_outbound);
            acceptbutton.setVisibility(View.VISIBLE);
            acceptbutton.setOnClickListener(this::hangUp);
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                return;
            }

            if (roomObj.isConference()) {
                TextView buddyTextView = findViewById(R.id.tv_buddyname);
                buddyTextView.setText("Starting the Connect Session ... ");
            } else {
                String strBuddName = getDisplayName(roomObj.getTeamName());

                strBuddName = "Trying to connect with \n" + strBuddName;
                TextView buddyTextView = findViewById(R.id.tv_buddyname);
                buddyTextView.setText(strBuddName);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in initOutGoingCallUI :: " + e);
        }
    }

    /**
     * Returns before changing the layout when the room is missing, so the current screen stays.
     */
    private void initConnectedUI() {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                return;
            }
            setContent(R.layout.connectme_videocall);

            setToolbarActions();
            tvModeratorConnectivityTimerText = findViewById(R.id.tv_moderatorConnectivityTimer);

            if (findViewById(R.id.fl_notification) != null) {
                findViewById(R.id.fl_notification).setVisibility(View.GONE);
            }

            RelativeLayout mainView = findViewById(R.id.videocallview);
            mainView.setOnClickListener(view -> {
                WSLog.writeErrLog(TAG, "Clicking the Main Object");
                showOrHideOptionsView();
            });

            if (getIntent().hasExtra("nonwsuserflag") && getIntent().getBooleanExtra("nonwsuserflag", false) && findViewById(R.id.btn_add_user) != null) {
                findViewById(R.id.btn_add_user).setVisibility(View.GONE);
            }
            if (roomObj.isAudioOnlyConnectMeCall("")) {
                findViewById(R.id.rl_option_row_one_layout).setVisibility(View.GONE);
            } else if (roomObj.isScreenShareOnly()) {
                findViewById(R.id.rl_option_row_one_layout).setVisibility(View.GONE);
                findViewById(R.id.rl_videocall_options).setVisibility(View.VISIBLE);
                if (!roomObj.isIncoming()) {
                    // An outgoing screen-share-only call offers "start screen share" only while no
                    // remote moderator is sharing.
                    if (roomObj.remoteScreenshareModeratorList.size() == 0) {
                        findViewById(R.id.start_screen_share_tv).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.start_screen_share_tv).setVisibility(View.GONE);
                    }
                }
            } else {
                if (!roomObj.isIncoming()) {
                    // Only outgoing calls with these media types, and only while a remote
                    // screen-share moderator is present, hide row one and show the video options.
                    if ((roomObj.getMediaType() == 16 || roomObj.getMediaType() == 8 || roomObj.getMediaType() == 22) && roomObj.remoteScreenshareModeratorList.size() > 0) {
                        findViewById(R.id.rl_option_row_one_layout).setVisibility(View.GONE);
                        findViewById(R.id.rl_videocall_options).setVisibility(View.VISIBLE);
                    }
                }
            }
            // Moderators get the manage-media row, the "more" menu and the outgoing options. Users
            // in supervisory mode get all option rows hidden and a supervisory menu. Everyone else
            // gets the inbound options. popupMenu is assigned only in the first two branches.
            if (roomObj.isModerator()) {
                findViewById(R.id.manage_media_one_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.manage_media_two_layout).setVisibility(View.GONE);
                popupMenu = new PopupMenu(this, findViewById(R.id.btn_more));
                popupMenu.inflate(R.menu.menu_connectme_more);
                onCreatePopUpMenuMenu(popupMenu);
                addOutGoingCallOptions(roomObj);
            } else if (roomObj.getSupervisoryMode() > 0) {
                findViewById(R.id.manage_media_one_layout).setVisibility(View.GONE);
                findViewById(R.id.manage_media_two_layout).setVisibility(View.GONE);
                findViewById(R.id.rl_option_row_one_layout).setVisibility(View.GONE);
                findViewById(R.id.rl_option_row_two_layout).setVisibility(View.GONE);
                popupMenu = new PopupMenu(this, findViewById(R.id.btn_more_for_supervisory));
                popupMenu.inflate(R.menu.menu_connect_me_supervisory);
                createPopMenuForSupervisory(popupMenu);
            } else {
                findViewById(R.id.manage_media_one_layout).setVisibility(View.GONE);
                findViewById(R.id.manage_media_two_layout).setVisibility(View.VISIBLE);
                addInboundCallOptions(roomObj);
            }

            // Runs last because it looks up btn_video_speaker_image, which exists only after the
            // connected layout is set.
            updateConnectMeTestSettings(roomObj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in initConnectedUI :: " + e);
        }
    }

    /**
     * The extras only take effect once. "mute", "videoblock" and "audiodevice" are removed as they
     * are applied, and "isConnectMeTest" is removed at the end, so a later initConnectedUI returns
     * at the gate and does not reapply them.
     */
    private void updateConnectMeTestSettings(ConnectMeRoom connectMeRoom) {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            boolean isConnectMeTest = intent.hasExtra("isConnectMeTest");
            if (!isConnectMeTest) {
                return;
            }
            if (intent.hasExtra("mute")) {
                connectMeRoom.mute();
                intent.removeExtra("mute");
            }
            if (intent.hasExtra("videoblock")) {
                connectMeRoom.blockSelfVideo();
                intent.removeExtra("videoblock");
            }
            if (intent.hasExtra("mirror")) {
                ConnectMeHandler.getInstance().setCameraMirror = intent.getBooleanExtra("mirror", true);
            }
            if (intent.hasExtra("audiodevice")) {
                int audiodevice = intent.getIntExtra("audiodevice", 0);

                // audiodevice 1 asks for Bluetooth and 2 for the wired headset, each only if one
                // is present; any other value, including the default 0, forces the speakerphone.
                // The speaker button is marked selected in every case.
                if (audiodevice == 1) {
                    if (WSAudioHandler.getInstance().isBlueToothActive()) {
                        WSAudioHandler.getInstance().enableBluetooth();
                    }
                    View btn_hold = findViewById(R.id.btn_video_speaker_image);
                    btn_hold.setSelected(true);
                } else if (audiodevice == 2) {
                    if (WSAudioHandler.getInstance().hasWiredHeadset()) {
                        WSAudioHandler.getInstance().enableWiredHeadSet();
                    }
                    View btn_hold = findViewById(R.id.btn_video_speaker_image);
                    btn_hold.setSelected(true);
                } else {
                    WSAudioHandler.getInstance().enableSpeakerPhone();
                    View btn_hold = findViewById(R.id.btn_video_speaker_image);
                    btn_hold.setSelected(true);
                }
                intent.removeExtra("audiodevice");
            }
            intent.removeExtra("isConnectMeTest");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateConnectMeTestSettings :: " + e);
        }
    }
    private void setToolbarActions() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // The title is cleared after the toolbar becomes the action bar.
            toolbar.setTitle("");
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[setToolbarActions] Exception : " + ex);
        }
    }

    /**
     * CACB users show their name, or their number when the name is empty. Others go through
     * getDisplayName. Either result is then shortened.
     */
    private void setDisplayNameForAudioView(ConnectMeUser user, TextView userName) {
        try {
            String strUser = WSUtil.getShortName(user.isCACB() ? (user.getName().isEmpty() ? user.getNumber() : user.getName()) : getDisplayName(user.getUser()));
            userName.setText(strUser);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setDisplayNameForAudioView] Exception :: " + e);
        }
    }

    /**
     * "self" is shown as "You". Any other id is resolved to a display name, with " Screen"
     * appended for screen-share streams.
     */
    private void updateTalkingName(String strUser) {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);

            if(roomObj == null) return;

            findViewById(R.id.tv_audio_only_user).setVisibility(View.GONE);
            TextView textView = findViewById(R.id.talkinguser_name);
            if (textView == null)
                return;

            textView.setTag(strUser);
            if (strUser.equalsIgnoreCase("self")) {
                textView.setText("You");
                textView.setVisibility(View.VISIBLE);
            } else {
                boolean bScreenShare = false;
                // Screen-share streams carry a "viewer#" prefix in front of the user id
                if (strUser.contains("viewer#")) {
                    bScreenShare = true;
                    // "viewer#" is seven characters, so this strips it: "viewer#u1" becomes "u1".
                    // The view's tag keeps the raw id with the prefix.
                    strUser = strUser.substring(7);
                }
                String strNameValue = getDisplayName(strUser);
                if (bScreenShare) {
                    strNameValue = strNameValue + " Screen";
                }

                textView.setText(strNameValue);

                textView.setVisibility(View.VISIBLE);

                HashMap<String, ConnectMeUser> hmapUser = roomObj.getUserList();
                if (hmapUser == null || hmapUser.size() == 0)
                    return;

                ConnectMeUser user = hmapUser.get(strUser);
                if (user == null)
                    return;

                // For CACB users, the text set above is replaced with "name(number)", or just the
                // number when the name is empty.
                if (user.isCACB()) {
                    if (user.getName().isEmpty())
                        textView.setText(user.getNumber());
                    else
                        textView.setText(user.getName() + "(" + user.getNumber() + ")");
                    return;
                }

            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateTalkingName :: " + e);
        }
    }

    /**
     * Repeated calls do nothing once strTalkingUser is "loading". For incoming screen-share-only
     * rooms, the desk-share alert is also shown.
     */
    private void addLoadingUI(ConnectMeRoom roomObj) {
        try {
            WSLog.writeErrLog(TAG, "strTalkingUser ?? " + strTalkingUser);
            if (strTalkingUser.equalsIgnoreCase("loading")) {
                return;
            }
            if (roomObj.isIncoming()) {
                WSLog.writeErrLog(TAG, "Showing the Desk Share Alert");
                if (roomObj.isScreenShareOnly())
                    ((TextView) findViewById(R.id.deskshare_alter_textview)).setVisibility(View.VISIBLE);

                strTalkingUser = "loading";
            } else {
                strTalkingUser = "loading";
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in addLoadingUI :: " + e);
        }
    }

    /**
     * When the receiving frame's orientation differs from the screen's, the view gets a 3:4 box
     * (4.8/6.4) fitted to the screen's short side; otherwise it fills the parent. In landscape
     * with screenSize.y = 1080 this gives width 810 and height 1080. In portrait with screenSize.x
     * = 1080 it gives width 1080 and height 810. Go by what params.width and params.height
     * receive, not by the local variable names.
     */
    private RelativeLayout.LayoutParams getTalkingViewParams(Point rizeReceiver) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        try {
            frameScreenSize();
            if (isLandScapeMode()) {
                if (rizeReceiver.x < rizeReceiver.y) {
                    double fHeight = (float) screenSize.y / 6.4 * 4.8;
                    double fWidth = (float) screenSize.y;
                    params.width = (int) fHeight;
                    params.height = (int) fWidth;
                }
            } else {
                if (rizeReceiver.x > rizeReceiver.y) {
                    double fWidth = (float) screenSize.x / 6.4 * 4.8;
                    double fHeight = (float) screenSize.x;
                    params.width = (int) fHeight;
                    params.height = (int) fWidth;
                    WSLog.writeErrLog(TAG, "[getTalkingViewParams] Frames fWidth " + fHeight + " , fHeight " + fWidth);

                }
            }

            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getTalkingViewParams :: " + e);
        }
        return params;
    }

    /**
     * Same sizing rule as getTalkingViewParams, but for a LinearLayout parent, so no centering
     * rule is added.
     */
    private LinearLayout.LayoutParams getTalkingViewLinearLayoutParams(Point rizeReceiver) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        try {
            frameScreenSize();
            if (isLandScapeMode()) {
                if (rizeReceiver.x < rizeReceiver.y) {
                    double fHeight = (float) screenSize.y / 6.4 * 4.8;
                    double fWidth = (float) screenSize.y;
                    params.width = (int) fHeight;
                    params.height = (int) fWidth;
                }
            } else {
                if (rizeReceiver.x > rizeReceiver.y) {
                    double fWidth = (float) screenSize.x / 6.4 * 4.8;
                    double fHeight = (float) screenSize.x;
                    params.width = (int) fHeight;
                    params.height = (int) fWidth;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getTalkingViewParams :: " + e);
        }
        return params;
    }

    /**
     * CACB users get no loader. The animation is posted to the view's queue so it starts on a
     * later UI pass. The room comes from NodeProxyHandler, not from strRoom.
     */
    private void startDolphinsAnim(ConnectMeObject connectMeObject) {
       try{
           ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
           ConnectMeObject object = connectMeObject;
           RelativeLayout rl_view_loader = object.getVideoView().findViewById(R.id.view_loader);
           ImageView iv_loader = object.getVideoView().findViewById(R.id.iv_loader);
           ConnectMeUser user = room.getUserList().get(object.getUser());
           if (user != null && user.isCACB()) {
               rl_view_loader.setVisibility(View.GONE);
               return;
           }
           rl_view_loader.setVisibility(View.VISIBLE);
           iv_loader.setVisibility(View.VISIBLE);

           Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotating_anim);
           iv_loader.post(() -> iv_loader.startAnimation(animation));
       }catch(Exception ex){
           WSLog.writeErrLog(TAG, "Exception in startDolphinsAnim :: " + ex);
       }
    }

    /**
     * Clears the rotation before hiding the loader views.
     */
    private void stopDolphinsAnim(ConnectMeObject connectMeObject) {
        try {
            ConnectMeObject object = connectMeObject;
            RelativeLayout rl_view_loader = object.getVideoView().findViewById(R.id.view_loader);
            ImageView iv_loader = object.getVideoView().findViewById(R.id.iv_loader);
            iv_loader.clearAnimation();
            rl_view_loader.setVisibility(View.GONE);
            iv_loader.setVisibility(View.GONE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in stopDolphinsAnim :: " + e);
        }
    }

    /**
     * Switches the user's tile from the audio name to the video surface. For "self" as talking
     * user the tile is not resized.
     */
    private void updateMainUIFrame(ConnectMeRoom roomObj, String strUser) {
        try {
            if (roomObj.isAudioOnlyConnectMeCall(strUser))
                return;

            ConnectMeObject connectMeObject = videoUserViewMap.get(strUser);
            if (connectMeObject == null) {
                WSLog.writeErrLog(TAG, "updateMainUIFrame ???? strUser Not Found " + strUser);
                return;
            }

            connectMeObject.getVideoView().findViewById(R.id.pfl_surfaceview).setVisibility(View.VISIBLE);
            connectMeObject.getVideoView().findViewById(R.id.tv_audio_user_name).setVisibility(View.GONE);

            if (strTalkingUser.equalsIgnoreCase("self"))
                return;

            updateBuddyViewSize(connectMeObject, true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateMainUIFrame :: " + e);
        }
    }

    /**
     * Only the first child of the talking-user container is removed. Its tag holds the user id. If
     * that user has left the room, its rendering is stopped and it is dropped from
     * videoUserViewMap; otherwise it stays in the map so the view can be reused. An empty tag
     * removes only the view.
     */
    private void removeMainTalkingView(ConnectMeRoom roomObj) {
        try {
            RelativeLayout mainLayout = findViewById(R.id.videocallview);
            if (mainLayout.findViewById(R.id.talkinguser_video_view) != null) {
                LinearLayout linearLayout = mainLayout.findViewById(R.id.talkinguser_video_view);
                if (linearLayout.getChildCount() > 0 && linearLayout.getChildAt(0) != null) {
                    WSLog.writeInfoLog(TAG, "[updateMainUI] Remove the current talking user video view ------ User ");
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(0);
                    String strUser = (String) relativeLayout.getTag();
                    linearLayout.removeView(relativeLayout);

                    if ((strUser.length() != 0)) {
                        if (!isUserExist(roomObj, strUser)) {
                            WSLog.writeInfoLog(TAG, "[updateMainUI] Remove the current talking user video view ------ strUser " + strUser);
                            removeRendingForVideoObject(strUser);
                            videoUserViewMap.remove(strUser);
                        }
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in removeMainTalkingView :: " + e);
        }
    }

    /**
     * A non-moderator under a moderator's mute-all-video, or a blocked self video, is marked not
     * rendered, so the next call renders again once the block lifts. The isRendered check keeps
     * the stream from being attached to the surface twice.
     */
    private void doLocalRendering(ConnectMeObject connectMeObject, ConnectMeRoom roomObj) {
try {
    if (roomObj.isAudioOnlyConnectMeCall(connectMeObject.getUser()))
        return;

    if ((!roomObj.isModerator() && roomObj.isModeratorMutedAllVideo()) || roomObj.isVideoBlocked()) {
        connectMeObject.setRendered(false);
        return;
    }

    if (connectMeObject.isRendered())
        return;

    WSLog.writeErrLog(TAG, "doLocalRendering " + roomObj.isFrontCameraActive());
    if (roomObj.isFrontCameraActive()) {
        connectMeObject.getSurfaceVideoView().setMirror(ConnectMeHandler.getInstance().setCameraMirror);
        roomObj.getWSStream().doRendering(connectMeObject.getSurfaceVideoView());
    } else {
        connectMeObject.getSurfaceVideoView().setMirror(ConnectMeHandler.getInstance().setCameraMirror);
        roomObj.getWSStream().doRendering(connectMeObject.getSurfaceVideoView());
    }

    // The loader is stopped only after the local stream is attached to the surface.
    stopDolphinsAnim(connectMeObject);
    connectMeObject.setRendered(true);
}catch(Exception ex){
    WSLog.writeErrLog(TAG,"Exception in doLocalRendering :: "+ex);
}
    }

    /**
     * The loader shows while the object is not rendered. If the video track or peer connection is
     * not ready yet, the method returns with the loader still running, and a later call completes
     * the rendering.
     */
    private void doRemoteRendering(boolean bScreenShare, ConnectMeObject connectMeObject, ConnectMeUser nonl_user_data, ConnectMeRoom roomObj) {
        try {
            if (nonl_user_data == null) {
                return;
            }

            WSLog.writeErrLog(TAG, "[doRemoteRendering]  bScreenShare " + bScreenShare + " , isFirstFrameRendered " + connectMeObject.isFirstFrameRendered() + ", render : " + connectMeObject.isRendered() + " UserName = " + connectMeObject.getUser());

            if (!connectMeObject.isRendered()) {
                startDolphinsAnim(connectMeObject);
            }
            if (!bScreenShare) {
                if (nonl_user_data.getConnectMeVideo() == null || nonl_user_data.getConnectMeVideo().getVideoTrack() == null || nonl_user_data.getWSPeerConnection() == null)
                    return;

                stopDolphinsAnim(connectMeObject);
                WSLog.writeErrLog(TAG, "[doRemoteRendering] Video :: " + connectMeObject.getSurfaceVideoView());
                nonl_user_data.getWSPeerConnection().addToRendering(connectMeObject.getSurfaceVideoView());
                connectMeObject.setRendered(true);
            } else {
                // The desk-share alert is hidden as soon as a screen-share video object exists,
                // even before its track is available.
                if (nonl_user_data.getScreenShareConnectMeVideo() != null) {
                    findViewById(R.id.deskshare_alter_textview).setVisibility(View.GONE);
                }
                if (nonl_user_data.getScreenShareConnectMeVideo() == null || nonl_user_data.getScreenShareConnectMeVideo().getVideoTrack() == null) {
                    return;
                }
                WSLog.writeErrLog(TAG, "[doRemoteRendering] ScreenShare :: " + nonl_user_data.getScreenShareConnectMeVideo() + "");
                connectMeObject.getSurfaceVideoView().setVisibility(View.VISIBLE);
                nonl_user_data.getScreenShareConnectMeVideo().getPeerConnection().addToRendering(connectMeObject.getSurfaceVideoView());
                stopDolphinsAnim(connectMeObject);
                connectMeObject.setRendered(true);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doRemoteRendering] Exception :: " + e);
        }
    }
    /**
     * "self" is mapped to the logged-in user. The bitmap is loaded on the calling thread and set
     * on the UI thread. A missing bitmap leaves the image unchanged.
     */
    private void setProfilePic(ImageView imageView, String userStr) {
        if (imageView == null)
            return;
        try {
            userStr = userStr.equalsIgnoreCase("self") ? ContactsHandler.getInstance().getLoggedInUser() : userStr;
            ImageLoader imageLoader = new ImageLoader(this);
            Bitmap bitmap = imageLoader.getImageBitmap_Square(userStr);
            if (bitmap == null)
                return;

            runOnUiThread(() -> imageView.setImageBitmap(bitmap));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setProfilePic] Exception : " + e);
        }
    }
}
