package com.veldarix.mobile.uiactivity.call;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeObject;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.listeners.NetworkStateChangeListener;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.custom_views.CustomHorizontalScrollView;
import com.veldarix.mobile.uiactivity.call.custom_views.CustomScrollView;
import com.veldarix.mobile.uiactivity.connectme.CMAddUserActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.webrtc.WSStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.webrtc.SurfaceViewRenderer;

/**
 * Call screen for one room. It shows the talking user's video in the main area and every other
 * video user in a scrolling participant strip, and it rebuilds that strip when the device rotates.
 */
public class ConnectMeActivity extends AppCompatActivity implements Animation.AnimationListener, NetworkStateChangeListener {
    private final String TAG = ConnectMeActivity.class.getCanonicalName();

    private String strRoom;
    /**
     * Cached call tiles keyed by the exact user string, so a "viewer#" entry and the plain user
     * are separate tiles. Tiles are reused across updates, and an entry is dropped only when its
     * view leaves the UI.
     */
    private final HashMap<String, ConnectMeObject> videoUserViewMap;

    private int icallStatus;

    private LinearLayout participantsView_ll = null;
    private String strTalkingUser;
    PopupMenu popupMenu;

    /**
     * Puts the room's talking user into the main area. When that user is already shown, only the
     * name, frame and mute state are refreshed and the view is not swapped.
     */
    private void updateMainUI() {
        try {
            ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();
            if (roomObj == null) {
                return;
            }
            String actTalkingUser = roomObj.getTalkingUser();
            WSLog.writeInfoLog(TAG, "[updateMainUI] Current Talking : " + actTalkingUser + "  ::::::::::::: " + strTalkingUser);
            // An empty talking user means nobody is presenting yet, so the loading UI is shown in
            // place of video.
            if (actTalkingUser.length() == 0) {
                addLoadingUI(roomObj);
                WSLog.writeErrLog(TAG, "No Talking user in the room :: " + roomObj.getRoom());
                return;
            }

            if (actTalkingUser.equalsIgnoreCase(strTalkingUser)) {
                updateTalkingName(actTalkingUser);

                // A "viewer#" entry always takes the video frame path, even when the room reports
                // the call as audio only.
                if ((roomObj.isAudioOnlyConnectMeCall(actTalkingUser)) && !actTalkingUser.contains("viewer#")) {
                    updateUIForIsAudioOnlyUser(roomObj, actTalkingUser);
                } else {
                    updateMainUIFrame(roomObj, actTalkingUser);
                }
                updateAudioVideoMuteUsers(actTalkingUser);
                return;
            } else if (roomObj.getTalkingUser().isEmpty()) {
                addLoadingUI(roomObj);
                return;
            }

            String talkingUser = actTalkingUser;
            if (actTalkingUser.indexOf("viewer#") != -1) {
                // "viewer#" is seven characters, so substring(7) drops a leading prefix. For
                // example, "viewer#u1" is looked up in the user list as "u1".
                talkingUser = actTalkingUser.substring(7);
            }

            HashMap<String, ConnectMeUser> connectMeUserHashMap = roomObj.getUserList();
            if ((connectMeUserHashMap == null || connectMeUserHashMap.size() == 0) && !roomObj.isConference()) {
                WSLog.writeErrLog(TAG, "[updateMainUI] This never comes Presented user is same : " + roomObj.getRoom() + " :: user : " + talkingUser);
                addLoadingUI(roomObj);
            }

            ConnectMeUser connectMeUserObj = connectMeUserHashMap.get(talkingUser);
            // "self" may be missing from the user list and is still allowed through to build the
            // local tile.
            if (connectMeUserObj == null && !talkingUser.equalsIgnoreCase("self")) {
                addLoadingUI(roomObj);
                WSLog.writeErrLog(TAG, "[updateMainUI] userObj This never comes Presented user is same : " + roomObj.getRoom() + " :: user : " + talkingUser);
                return;
            }
            WSLog.writeInfoLog(TAG, "[updateMainUI] connectMeUserObj " + connectMeUserObj + " Room : " + roomObj.getRoom() + ", Act Talking User : " + actTalkingUser + ", Talking User :" + talkingUser + " , current Talking User : " + strTalkingUser);

            // The tile is keyed by the full string including any "viewer#" prefix, which matches
            // the keys the participant strip uses.
            ConnectMeObject objConnectMe = createVideoView(actTalkingUser, false);
            if (objConnectMe == null) {
                return;
            }

            // strTalkingUser is recorded here so the next call takes the refresh-only branch and
            // the participant strip skips this user.
            strTalkingUser = objConnectMe.getUser();
            removeMainTalkingView(roomObj);

            // A View can have only one parent, and addView throws if it is still attached
            // elsewhere, such as in the participant strip. It is detached first.
            if (objConnectMe.getVideoView().getParent() != null) {
                ((ViewGroup) objConnectMe.getVideoView().getParent()).removeView(objConnectMe.getVideoView());
            }
            RelativeLayout videoCallRL = findViewById(R.id.videocallview);
            LinearLayout talkingUserVideoView = videoCallRL.findViewById(R.id.talkinguser_video_view);
            ((RelativeLayout) objConnectMe.getVideoView()).setGravity(Gravity.CENTER);
            talkingUserVideoView.addView(objConnectMe.getVideoView());

            updateTalkingName(objConnectMe.getUser());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateMainUI] Exeption : " + e);
        }
    }

    /**
     * Syncs the participant strip with the room. It first drops tiles for users who have left,
     * then adds tiles for video users not yet shown, leaving out the main-area user.
     */
    private void updateParticipantView() {
        try {

            ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();
            if (roomObj == null) {
                return;
            }
            ArrayList videoUsersList = roomObj.getVideoUsersList();

            if (roomObj.isModeratorRemovedAllVideo() && roomObj.isVideoModeExist()) {
                if (roomObj.isIncoming()) {
                    findViewById(R.id.rl_option_row_one_layout).setVisibility(View.GONE);
                }
                participantsView_ll.removeAllViews();
            } else if (roomObj.isVideoModeExist()) {
                findViewById(R.id.rl_option_row_one_layout).setVisibility(View.VISIBLE);
            }


            for (int i = 0; i < participantsView_ll.getChildCount(); i++) {
                if (participantsView_ll.getChildAt(i) == null) {
                    continue;
                }

                View view = participantsView_ll.getChildAt(i);
                // Children without a user tag are not call tiles and are left alone.
                if (view.getTag() == null || view.getTag().toString().length() == 0) {
                    continue;
                }
                String user = view.getTag().toString();

                // Placeholder children for the loading animation and the blocked-video notice are
                // kept.
                if (user.equalsIgnoreCase("ANIMATION_IMAGEVIEW") || user.equalsIgnoreCase("VIDEO_BLOCKED")) {
                    continue;
                }


                String actUser = user;
                if (actUser.contains("viewer#")) {
                    actUser = user.substring(7);
                }

                ConnectMeUser objUser = roomObj.getUserList().get(actUser);

                // A tile goes when its user is no longer in the room. A "viewer#" tile also goes
                // once the underlying user appears in the user list.
                if (!isUserExist(roomObj, user) || (objUser != null && user.contains("viewer#"))) {
                    WSLog.writeInfoLog(TAG, "[updateConnectedUI] User not found removing user : " + user);

                    // The local stream is detached from rendering before its tile is discarded.
                    if (user.equalsIgnoreCase("self") && roomObj.getWSStream() != null && roomObj.getWSStream().getVideoTrack() != null) {
                        roomObj.getWSStream().removeFromRendering();
                    }

                    removeRendingForVideoObject(user);
                    videoUserViewMap.remove(user);
                    RelativeLayout currentView = (RelativeLayout) view;
                    if (currentView.getParent() != null) {
                        WSLog.writeErrLog(TAG, "[updateConnectedUI] User Removed user " + user);
                        ((ViewGroup) currentView.getParent()).removeView(currentView);
                    }
                }
            }

            for (int i = 0; i < videoUsersList.size(); ++i) {
                String user = videoUsersList.get(i).toString();

                // With all video removed by the moderator, only viewers and the moderator (incoming) or self (outgoing) stay
                if (roomObj.isModeratorRemovedAllVideo() && roomObj.isVideoModeExist()) {
                    if (roomObj.isIncoming()) {
                        if (!user.contains("viewer#") && !user.equalsIgnoreCase(roomObj.getModerator())) {
                            continue;
                        }
                    } else {
                        if (!user.contains("viewer#") && !user.equalsIgnoreCase("self")) {
                            continue;
                        }
                    }
                }

                // The talking user is already in the main area, so it gets no strip tile.
                if (user.equalsIgnoreCase(strTalkingUser)) {
                    continue;
                }


                if (!isExistInParticipantView(user)) {
                    ConnectMeObject objConnectMe = createVideoView(user, true);
                    if (objConnectMe == null) {
                        continue;
                    }
                    if (objConnectMe.getVideoView().getParent() != null) {
                        ((ViewGroup) objConnectMe.getVideoView().getParent()).removeView(objConnectMe.getVideoView());
                    }
                    participantsView_ll.addView(objConnectMe.getVideoView());
                } else {
                    // While self video is hidden, self must not stay in the main area, so an
                    // existing participant is promoted in its place.
                    if (roomObj.isSelfVideoHidden() && strTalkingUser.equals("self")) {
                        setAsMainUI(user);
                    }

                    updateAudioVideoMuteUI(user);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateParticipantView] Exception : " + e);
        }
    }

    /**
     * Returns the cached tile for strUser, or inflates and registers a new one. Either way the
     * size, frame listener, border and mute overlay are refreshed. It returns null when there is
     * no room, and it may also return null if inflation throws. bParticipant picks strip sizing
     * over main-area sizing.
     */
    private synchronized ConnectMeObject createVideoView(String strUser, boolean bParticipant) {
        ConnectMeObject objConnectMe = null;
        try {

            if (NodeProxyHandler.getInstance().getRoomObject() == null) {
                return null;
            }
            objConnectMe = videoUserViewMap.get(strUser);
            if (objConnectMe == null) {

                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View videoCallScreenLayout = inflater.inflate(R.layout.activity_participants_video, null);

                SurfaceViewRenderer surfaceView = videoCallScreenLayout.findViewById(R.id.video_view);

                SurfaceObserver surfaceObserver = new SurfaceObserver();

                // Every renderer shares the EGL context from WSStream.rootEglBase.
                surfaceView.init(WSStream.rootEglBase.getEglBaseContext(), surfaceObserver);
                surfaceView.setMirror(false);
                surfaceView.requestLayout();

                // Both tags hold the user key, and updateParticipantView uses the layout tag to
                // match strip children back to users.
                surfaceView.setTag(strUser);
                videoCallScreenLayout.setTag(strUser);

                objConnectMe = new ConnectMeObject();
                objConnectMe.setUser(strUser);
                objConnectMe.setRendered(false);
                objConnectMe.setSurfaceObserver(surfaceObserver);
                objConnectMe.setSurfaceVideoView(surfaceView);
                objConnectMe.setVideoView(videoCallScreenLayout);
                // A size of 0x0 means no frame dimensions are known yet, and isVideoInLandScape
                // then falls back to the device orientation.
                objConnectMe.setSize(0, 0);

                videoUserViewMap.put(strUser, objConnectMe);
                startDolphinsAnim(objConnectMe);
            }

            updateBuddyViewSize(objConnectMe, !bParticipant);
            SurfaceViewRenderer surfaceView = ((RelativeLayout) objConnectMe.getVideoView()).findViewById(R.id.video_view);
            if (surfaceView != null) {
                addFrameListenerForBitmap(surfaceView, objConnectMe.getUser());
                updateSupervisoryModeBorder(strUser);
            }
            updateAudioVideoMuteUI(strUser);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createVideoView] Exception :: " + e);
        }
        return objConnectMe;
    }

    /**
     * Returns false only for a known frame that is taller than it is wide. Square frames and
     * exceptions count as landscape, and an unknown 0x0 size follows the device orientation.
     */
    private boolean isVideoInLandScape(ConnectMeObject objConnectMe) {
        try {

            if (objConnectMe.getHeight() == 0 || objConnectMe.getWidth() == 0) {
                return isLandScapeMode();
            } else if (objConnectMe.getHeight() > objConnectMe.getWidth()) {
                return false;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in isVideoInLandScape :: " + e);
        }
        return true;
    }

    /**
     * Stops rendering and detaches every tile that is on screen, then empties the whole cache,
     * including unattached tiles. Any later createVideoView therefore inflates fresh views.
     */
    private void removeUIFromTalkingView() {
        try {
            Iterator it = videoUserViewMap.keySet().iterator();
            while (it.hasNext()) {
                String viewName = it.next().toString();
                ConnectMeObject objConnectMeUI = videoUserViewMap.get(viewName);
                if (objConnectMeUI == null || objConnectMeUI.getVideoView() == null || objConnectMeUI.getVideoView().getParent() == null) {
                    continue;
                }
                WSLog.writeErrLog(TAG, "[removeUIFromTalkingView] Removing Dummy UI User " + objConnectMeUI.getUser());

                removeRendingForVideoObject(viewName);
                ((ViewGroup) objConnectMeUI.getVideoView().getParent()).removeView(objConnectMeUI.getVideoView());

            }
            videoUserViewMap.clear();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in removeUIFromTalkingView :: " + e);
        }
    }

    private void updateConnectedUI() {
        try {

            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                WSLog.writeErrLog(TAG, "[updateConnectedUI] No Video call is available in this room ----------- " + strRoom);
                return;
            }

            // When no one is talking yet, the first remote non-viewer video user becomes the
            // talking user. Self and viewers are never picked here.
            if (roomObj.getTalkingUser().isEmpty() && strTalkingUser.isEmpty() && roomObj.getVideoUsersList().size() != 0) {
                Iterator<String> iterator = roomObj.getVideoUsersList().iterator();
                while (iterator.hasNext()) {
                    String user = iterator.next();
                    if (!user.equalsIgnoreCase("self") && !user.contains("viewer#")) {
                        roomObj.setTalkingUser(user);
                        break;
                    }
                }
            }

            ArrayList videoUsersList = roomObj.getVideoUsersList();
            if (videoUsersList == null || videoUsersList.size() == 0) {
                WSLog.writeErrLog(TAG, "Adding Loading Indicator UI");
                removeUIFromTalkingView();
                addLoadingUI(roomObj);
                updateIconsVisibility();
                return;
            }

            String talkingUser = roomObj.getTalkingUser();
            if (talkingUser.contains("viewer#")) {
                talkingUser = talkingUser.substring(7);
            }
            // If the talking user has left the user list, the moderator takes over when present,
            // and otherwise the first video user does.
            if (!roomObj.getUserList().containsKey(talkingUser)) {
                if (roomObj.getUserList().containsKey(roomObj.getModerator())) {
                    roomObj.setTalkingUser(roomObj.getModerator());
                } else {
                    roomObj.setTalkingUser((String) videoUsersList.get(0));
                }
            }
            // This must run before updateParticipantView, because that method skips whoever this
            // call records in strTalkingUser.
            updateMainUI();

            WSLog.writeInfoLog(TAG, "[updateConnectedUI] videoUsersList : " + videoUsersList + " :: Talking User : " + roomObj.getTalkingUser() + " :: participants Count :: " + participantsView_ll.getChildCount());

            updateParticipantView();

            if (roomObj.isModerator()) {
                findViewById(R.id.manage_media_one_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.manage_media_two_layout).setVisibility(View.GONE);
                onCreatePopUpMenuMenu(popupMenu);
                addOutGoingCallOptions(roomObj);
            } else {
                if (roomObj.getSupervisoryMode() > 0) {
                    findViewById(R.id.manage_media_one_layout).setVisibility(View.GONE);
                    findViewById(R.id.manage_media_two_layout).setVisibility(View.VISIBLE);
                    addInboundSupervisoryCallOptions();
                } else {
                    findViewById(R.id.manage_media_one_layout).setVisibility(View.GONE);
                    findViewById(R.id.manage_media_two_layout).setVisibility(View.VISIBLE);
                    addInboundCallOptions(roomObj);
                }
            }
            updateIconsVisibility();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateConnectedUI :: " + e);
        }
    }

    /**
     * Resets a rendered tile so it waits for a new first frame. Tiles that never rendered are left
     * untouched, and the loading animation is skipped for audio-only users.
     */
    private void onVideoReJoin(String strUser, boolean bUsermuted) {
        try {
            WSLog.writeErrLog(TAG, "onVideoReJoin ????? " + strUser);
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                WSLog.writeErrLog(TAG, "[onVideoReJoin] No Video call is available in this room ----------- " + strRoom);
                return;
            } else {
                ConnectMeObject objConnectMe = videoUserViewMap.get(strUser);
                if (objConnectMe == null) {
                    WSLog.writeErrLog(TAG, "Some thing wrong No User in videoUsersViewMap strUser " + strUser);
                    return;
                }
                if (!objConnectMe.isRendered()) {
                    WSLog.writeErrLog(TAG, "onVideoReJoin Not Handling Here as it is not rendered " + strUser);
                    return;
                }

                objConnectMe.setFirstFrameRendered(false);
                objConnectMe.setRendered(false);
                if (!roomObj.isAudioOnlyConnectMeCall(objConnectMe.getUser())) {
                    startDolphinsAnim(objConnectMe);
                }
                WSLog.writeErrLog(TAG, "onVideoReJoin surface " + objConnectMe.getSurfaceVideoView());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onVideoReJoin :: " + e);
        }
    }


    /**
     * Swaps in the strip that fits the orientation, a vertical scroller in landscape and a
     * horizontal one in portrait. The old container is hidden and released first so the previous
     * orientation's strip does not stay visible.
     */
    private void initParticipantsScrollEvents() {
        try {
            if (participantsView_ll != null) {
                participantsView_ll.setVisibility(View.GONE);
                participantsView_ll = null;
            }

            if (isLandScapeMode()) {
                findViewById(R.id.participants_view_portrait).setVisibility(View.GONE);
                CustomScrollView participants_view_landscape = findViewById(R.id.participants_view_landscape);
                participants_view_landscape.setVisibility(View.VISIBLE);
                participantsView_ll = (LinearLayout) findViewById(R.id.ll_participants_landscape);
                participants_view_landscape.setOnEndScrollListener(this::participantScrollViewObserver);
                // Returning false lets the scroll view still handle the touch. Lifting or
                // cancelling restarts its scrolling.
                participants_view_landscape.setOnTouchListener((view, motionEvent) -> {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            participants_view_landscape.startScrolling();
                            break;
                    }
                    return false;
                });
            } else {
                findViewById(R.id.participants_view_landscape).setVisibility(View.GONE);
                CustomHorizontalScrollView participants_view_portrait = findViewById(R.id.participants_view_portrait);
                participants_view_portrait.setVisibility(View.VISIBLE);
                participantsView_ll = (LinearLayout) findViewById(R.id.ll_participants_portrait);
                participants_view_portrait.setOnEndScrollListener(this::participantScrollViewObserver);
                participants_view_portrait.setOnTouchListener((view, motionEvent) -> {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            participants_view_portrait.startScrolling();
                            break;
                    }
                    return false;
                });
            }
            participantsView_ll.setVisibility(View.VISIBLE);
            // A tap on the strip toggles the options view without consuming the event.
            participantsView_ll.setOnTouchListener((view, motionEvent) -> {
                showOrHideOptionsView();
                return false;
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in initParticipantsScrollEvents :: " + e);
        }
    }

    private void updateUIOnRotate() {
        try {
            // 3: call connected
            if (icallStatus == 3) {
                initParticipantsScrollEvents();
                updateConnectedUI();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateUIOnRotate :: " + e);
        }
    }

    /**
     * Converts dp to pixels despite the name, using densityDpi / 160. For example, 48 dp at 480
     * dpi gives 48 * 480 / 160 = 144 px. Multiplying before the integer division avoids losing the
     * fraction early.
     */
    public int getDPI(int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return dp * displayMetrics.densityDpi / 160;
    }

    /**
     * Only switching to the front camera changes the self tile's mirror setting, which it reads
     * from ConnectMeHandler.setCameraMirror.
     */
    private void addCameraTrackToView(boolean bFrontCamera) {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                return;
            }
            WSLog.writeErrLog(TAG, "addCameraTrackToView: " + videoUserViewMap);
            ConnectMeObject objConnectMe = videoUserViewMap.get("self");
            if (null == objConnectMe) {
                return;
            }
            WSLog.writeErrLog(TAG, "addCameraTrackToView bFrontCamera " + bFrontCamera);
            if (bFrontCamera) {
                objConnectMe.getSurfaceVideoView().setMirror(ConnectMeHandler.getInstance().setCameraMirror);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in addCameraTrackToView :: " + e);
        }
    }

    public void addUsers(View view) {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                return;
            }

            Intent intent = new Intent(this, CMAddUserActivity.class);
            // The add-user screen gets the current participants and the room name.
            intent.putStringArrayListExtra("USERS", roomObj.getParticipantList());
            intent.putExtra("ROOM", strRoom);
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in addCall :: " + e);
        }
    }

    public void blockVideo(View view) {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                return;
            }

            // Toggles the self video block, and the button icon shows the new state. The self
            // tile's overlay is then refreshed.
            if (roomObj.isVideoBlocked()) {
                roomObj.unBlockSelfVideo();
                ((Button) view).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_call, 0, 0);
            } else {
                roomObj.blockSelfVideo();
                ((Button) view).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selfvideo_block_active, 0, 0);
            }
            updateAudioVideoMuteUsers("self");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in blockVideo :: " + e);
        }
    }

    public void switchVideo(View view) {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                return;
            }

            WSLog.writeErrLog(TAG, "[switchVideo] front camera " + roomObj.isFrontCameraActive());
            if (roomObj.isFrontCameraActive()) {
                roomObj.enableBackCamera();
                addCameraTrackToView(false);
                ((Button) view).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_toggle_active, 0, 0);
            } else {
                roomObj.enableFrontCamera();
                addCameraTrackToView(true);
                ((Button) view).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_toggle, 0, 0);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[switchVideo] Exception : " + e);
        }
    }

    public void hideSelf(View view) {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                return;
            }
            ArrayList videoUsersList = roomObj.getVideoUsersList();
            // Hiding self needs at least one other video user. With no users, or only "self", it
            // shows a toast and changes nothing.
            if (videoUsersList == null || videoUsersList.size() == 0 || (videoUsersList.size() == 1 && videoUsersList.get(0).equals("self"))) {

                DialogUtils.getDialogInstance().showToast(this, "Self hide is supported only when there is at least one participant in the session.");
                return;
            }

            if (roomObj.isSelfVideoHidden()) {
                roomObj.unHideSelfVideo();
                ((Button) view).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selfvideo_hide, 0, 0);
            } else {
                roomObj.hideSelfVideo();
                ((Button) view).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selfvideo_hide_active, 0, 0);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in hideSelf :: " + e);
        }
    }

    public void muteMic(View view) {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                return;
            }

            // Toggles the microphone, and the button icon shows the new state.
            if (roomObj.isMuted()) {
                roomObj.unMute();
                ((Button) view).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mute_connect, 0, 0);
            } else {
                roomObj.mute();
                ((Button) view).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mute_active, 0, 0);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in muteMic :: " + e);
        }
    }

}
