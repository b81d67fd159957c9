package com.veldarix.mobile.uiactivity.call;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeObject;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.listeners.NetworkStateChangeListener;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.custom_views.CustomHorizontalScrollView;
import com.veldarix.mobile.uiactivity.call.custom_views.CustomScrollView;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.webrtc.PercentFrameLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class ConnectMeActivity extends AppCompatActivity implements Animation.AnimationListener, NetworkStateChangeListener {

    private final String TAG = ConnectMeActivity.class.getCanonicalName();

    /**
     * Keyed by user key; self is stored under "self" and viewer streams under a "viewer#" prefix
     * followed by the user.
     */
    private final HashMap<String, ConnectMeObject>                  videoUserViewMap;
    /**
     * Last visible list sent to the room; compared in order, so the talking user must stay first.
     */
    List<String>                                                    previousVisibleItems;

    private String                                                  strTalkingUser;
    private String                                                  strRoom;
    private AlertDialog                                             moderatorConLostAlertDialog;
    private LinearLayout                                            participantsView_ll;

    /**
     * Clears the lost-moderator alert; setting the field to null makes a second call a no-op.
     */
    private void onModeratorBackToSession() {
        try {
            if (moderatorConLostAlertDialog != null) {
                moderatorConLostAlertDialog.dismiss();
                moderatorConLostAlertDialog = null;
            }
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onModeratorBackToSession] Exception " + e);
        }
    }

    /**
     * Handles moderator capability events by method name; unknown methods are ignored and any
     * parse failure is only logged.
     */
    public void onParticipantCapabilityUpdate(JSONObject receivedJSONObject) {
        try {
            final ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
            String strMethodName                  = receivedJSONObject.getString("method");
            JSONObject jsonDataObject       = new JSONObject(receivedJSONObject.getString("data"));
            WSLog.writeInfoLog(TAG, "onMessage :::::: " + strMethodName);
            // UI work goes through runOnUiThread because this handler is not assumed to run on the
            // main thread.
            switch (strMethodName) {
                case "moderatormuteupdate":
                case "moderatorvideomuteupdate":            runOnUiThread(() -> updateAudioVideoMuteUsers(null));            break;
                case "hidevideoupdate":                     runOnUiThread(this::updateUI);                                   break;
                case "removevideoupdate":
                    // A missing "active" key counts as inactive, so no toast is shown.
                    boolean isEnable = jsonDataObject.has("active") && jsonDataObject.getInt("active") == 1;
                    // The talking tile falls back to the moderator for incoming rooms and to self
                    // otherwise.
                    if (connectMeRoom.isIncoming()) {
                        connectMeRoom.setTalkingUser(connectMeRoom.getModerator());
                    } else {
                        connectMeRoom.setTalkingUser("self");
                    }
                    runOnUiThread(() -> {
                        updateUI();
                        if (isEnable) {
                            String moderatorAlertMessage = "Moderator has Removed Video Window";
                            DialogUtils.getDialogInstance().showToast(this, moderatorAlertMessage);
                        }
                    });
                    break;
                case "imdisableupdate":
                    invalidateOptionsMenu();
                    break;
                case "recordingdisableupdate":
                    // active == 1 means recording was disabled; any other value or a missing key
                    // means enabled.
                    boolean isActive            = jsonDataObject.has("active") && jsonDataObject.getInt("active") == 1;
                    String toastMessage = isActive ? "Moderator has disabled Recording" : "Moderator has enabled Recording";
                    runOnUiThread(() -> {
                        initRecordOptionForIncoming();
                        if (isActive) {
                            // Only non-moderators have their recording stopped; the moderator
                            // keeps recording.
                            if (connectMeRoom != null && !connectMeRoom.isModerator() ) {
                                stopRecording();
                            }
                        }
                        DialogUtils.getDialogInstance().showToast(ConnectMeActivity.this, toastMessage);
                    });
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[participantCapabilityStatus] Exception   " + e);
        }
    }


    /**
     * A null or empty user refreshes every tile in videoUserViewMap; otherwise only that user's
     * tile.
     */
    private void updateAudioVideoMuteUsers(final String chkForUserParam) {
        try {

            final String chkForUser = chkForUserParam;
            final ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
            if (connectMeRoom == null) {
                return;
            }

            if (chkForUser != null && !chkForUser.isEmpty()) {
                updateAudioVideoMuteUI(chkForUser);
            } else {
                for (ConnectMeObject connectMeObject : videoUserViewMap.values()) {
                    updateAudioVideoMuteUI(connectMeObject.getUser());
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateAudioVideoMuteUsers] Exception : " + e);
        }
    }

    /**
     * Synchronized with updateBuddyViewSize on this activity so tile updates do not interleave.
     */
    private synchronized void updateAudioVideoMuteUI(String strUser) {
        try {
            ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
            ConnectMeObject connectMeObj = videoUserViewMap.get(strUser);
            if (connectMeObj == null || connectMeRoom == null) return;
            boolean videoOnly = connectMeRoom.isAudioOnlyConnectMeCall(strUser);
            boolean isViewer = strUser.contains("viewer#");
            boolean talking = strTalkingUser.equalsIgnoreCase(connectMeObj.getUser());
            // Viewer keys carry a 7-character "viewer#" prefix, e.g. "viewer#bob" is matched
            // against the moderator as "bob".
            boolean moderator = strUser.contains("viewer#") ? connectMeRoom.getModerator().equals(strUser.substring(7)) : strUser.equals(connectMeRoom.getModerator());
            boolean videoBlocked = false;
            boolean mute = false;
            boolean videoPaused = false;
            ConnectMeUser connectMeUser = null;
            // Self mute state combines the user's own toggle with moderator mutes, which apply
            // only when self is not the moderator.
            if (connectMeObj.getUser().equalsIgnoreCase("self")) {
                videoBlocked = connectMeRoom.isVideoBlocked() || (!connectMeRoom.isModerator() && connectMeRoom.isSelfVideoMutedByModerator());
                mute = connectMeRoom.isMuted() || (!connectMeRoom.isModerator() && connectMeRoom.isSelfAudioMutedByModerator());
            } else {
                connectMeUser = connectMeRoom.getUserList().get(connectMeObj.getUser());
                if (connectMeUser != null) {
                    videoBlocked = connectMeUser.isVideoBlocked();
                    mute = connectMeUser.isMuted();
                    videoPaused = connectMeUser.isVideoPaused();
                }
            }
            PercentFrameLayout percentFrameLayout = connectMeObj.getVideoView().findViewById(R.id.pfl_surfaceview);
            ImageView imageMicMuted = connectMeObj.getVideoView().findViewById(R.id.iv_participant_mic_muted);
            TextView textView = connectMeObj.getVideoView().findViewById(R.id.tv_audio_user_name);
            RelativeLayout relativeLayout = connectMeObj.getVideoView().findViewById(R.id.view_loader);

            if (mute) {
                // The moderator-mute icon appears only on a non-moderator tile whose mute came
                // from the moderator.
                imageMicMuted.setImageResource(((!moderator) && (((connectMeObj.getUser().equalsIgnoreCase("self") && connectMeRoom.isSelfAudioMutedByModerator())) || ((connectMeUser != null && connectMeUser.isMuteByModerator())))) ? R.drawable.ic_moderator_mute : R.drawable.ic_muted_participant);
                imageMicMuted.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageMicMuted.getLayoutParams();
                // Raw pixel sizes: 60x60 on the talking tile, 40x40 on thumbnails.
                if (talking) {
                    params.width = 60;
                    params.height = 60;
                } else {
                    params.width = 40;
                    params.height = 40;
                }
                imageMicMuted.setLayoutParams(params);
            } else {
                imageMicMuted.setVisibility(View.INVISIBLE);
            }
            // Reset to the defaults first so a tile leaving the no-video branch loses the name
            // overlay and grey background.
            relativeLayout.setBackgroundColor(Color.BLACK);
            connectMeObj.getVideoView().setBackgroundColor(Color.BLACK);
            textView.setVisibility(View.GONE);
            percentFrameLayout.setVisibility(View.VISIBLE);
            // Viewers always render; others show their name when there is no video to show
            if ((videoOnly || videoBlocked || videoPaused) && !isViewer) {
                textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                if (talking) {
                    relativeLayout.setBackgroundColor(Color.BLACK);
                    connectMeObj.getVideoView().setBackgroundColor(Color.BLACK);
                    textView.setTextSize(35.0f);
                } else {
                    relativeLayout.setBackgroundColor(getResources().getColor(R.color.gray_333));
                    connectMeObj.getVideoView().setBackgroundColor(getResources().getColor(R.color.gray_333));
                    textView.setTextSize(12.0f);
                }
                // A paused video keeps its surface visible under the name; audio-only or blocked
                // video hides it.
                if (videoOnly || videoBlocked) {
                    percentFrameLayout.setVisibility(View.GONE);
                }
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setVisibility(View.VISIBLE);
                // CACB users show their name; everyone else shows the user key.
                textView.setText(getDisplayName(((connectMeUser != null) && connectMeUser.isCACB()) ? connectMeUser.getName() : connectMeObj.getUser()));
                stopDolphinsAnim(connectMeObj);
                // Marking the tile unrendered makes updateBuddyViewSize fall back to the fixed
                // default sizes.
                connectMeObj.setRendered(false);
            } else {
                // Viewers and users with live video get rendering attached and a name label
                // instead of the centred text.
                addRendering(strUser);
                showBuddyNameOnVideoView(connectMeObj, talking);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateAudioVideoMuteUI] Exception : " + e);
        }
    }
    private void createPopMenuForSupervisory(PopupMenu popup) {
        try {
            popup.setOnMenuItemClickListener(item -> {
                // menuItemSilent sends mode 1; any other item sends mode 2.
                if (item.getItemId() == R.id.menuItemSilent) {
                    sendSupervisoryEventToServer(1);
                } else {
                    sendSupervisoryEventToServer(2);
                }
                // Returning false reports the click as not consumed.
                return false;
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createPopMenuForSupervisory] Exception :: " + e);
        }
    }

    /**
     * Evaluates tile visibility once after the next layout pass, when child positions are final.
     */
    private void participantScrollViewObserver() {
        try {
            if (participantsView_ll != null) {
                ViewTreeObserver viewTreeObserver = participantsView_ll.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            handleScrollViewItems();
                            if (participantsView_ll != null) {
                                // The listener removes itself so later layouts do not resend
                                // pause/resume requests.
                                participantsView_ll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onScrollEnd :: " + e.toString());
        }
    }

    /**
     * Splits participant tiles into visible and hidden and asks the room to resume or pause video
     * streams accordingly.
     */
    public void handleScrollViewItems() {
        try {
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (connectMeRoom == null) {
                WSLog.writeErrLog(TAG, "[handleScrollViewItems] No Video call is available in this room = " + strRoom);
                return;
            }
            List<String> visibleItems = new ArrayList<>();
            List<String> invisibleItems = new ArrayList<>();
            LinearLayout linearLayout;
            CustomScrollView verticalScrollView;
            CustomHorizontalScrollView horizontalScrollView;

            Rect scrollBounds = new Rect();
            // Landscape lists participants in a vertical scroll view, portrait in a horizontal
            // one.
            if (isLandScapeMode()) {
                verticalScrollView = findViewById(R.id.participants_view_landscape);
                verticalScrollView.getDrawingRect(scrollBounds);
                linearLayout = (LinearLayout) verticalScrollView.getChildAt(0);
            } else {
                horizontalScrollView = findViewById(R.id.participants_view_portrait);
                horizontalScrollView.getDrawingRect(scrollBounds);
                linearLayout = (LinearLayout) horizontalScrollView.getChildAt(0);
            }
            // The talking user always counts as visible, even when its thumbnail is scrolled off.
            visibleItems.add(strTalkingUser);
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View childView = linearLayout.getChildAt(i);
                String str = (String) childView.getTag();
                if (str != null && !str.isEmpty()) {
                    // A child with any part inside its visible area counts as visible; untagged
                    // children and self are left out of both lists.
                    if (childView.getLocalVisibleRect(scrollBounds)) {
                        if (!str.equalsIgnoreCase("self")) {
                            visibleItems.add(str);
                        }
                    } else {
                        if (!str.equalsIgnoreCase("self")) {
                            invisibleItems.add(str);
                        }
                    }
                }
            }
            // Requests are sent only when the ordered visible list changes, so repeated layouts
            // with the same result send nothing.
            if(!visibleItems.equals(previousVisibleItems)){
                previousVisibleItems.clear();
                previousVisibleItems.addAll(visibleItems);
                connectMeRoom.sendVideoPauseAndResumeRequest(visibleItems,invisibleItems);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in handleVisibleItems :: " + e.toString());
        }
    }

    /**
     * Sizes a tile as the large talking view or a thumbnail, using the reported video size when
     * one is known.
     */
    private synchronized void updateBuddyViewSize(ConnectMeObject connectMeObject, boolean isTalking) {
        try {
            ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
            if (connectMeObject == null || connectMeRoom == null) return;
            boolean isViewer = false;
            String strUser = connectMeObject.getUser();
            if (strUser.contains("viewer#")) {
                strUser = strUser.substring(7);
                isViewer = true;
            }
            ConnectMeUser connectMeUser = connectMeRoom.getUserList().get(strUser);
            boolean screenShare = connectMeUser != null && connectMeUser.isCACB();
            // A zero width or height means no video size has been reported yet, so defaults are
            // used.
            boolean isLayoutParamsDefault = (connectMeObject.getWidth() == 0 || connectMeObject.getHeight() == 0);
            View videoViewLayout = connectMeObject.getVideoView();
            SurfaceViewRenderer renderer = connectMeObject.getSurfaceVideoView();
            // Reset to fill on every call; only a talking viewer is switched to fit below.
            renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

            // Audio-only and screen-share tiles of non-viewers get fixed sizes and return early,
            // skipping the border and invalidation below.
            if ((connectMeRoom.isAudioOnlyConnectMeCall(strUser) || screenShare) && !isViewer) {

                if (isTalking) {
                    RelativeLayout.LayoutParams p;
                    LinearLayout.LayoutParams lp;

                    if (isLandScapeMode()) {
                        // Default talking size is 640x480 in landscape and 480x640 in portrait.
                        p = getTalkingViewParams(new Point(640, 480));
                        lp = getTalkingViewLinearLayoutParams(new Point(640, 480));
                    } else {
                        p = getTalkingViewParams(new Point(480, 640));
                        lp = getTalkingViewLinearLayoutParams(new Point(480, 640));
                    }
                    videoViewLayout.setLayoutParams(lp);
                    renderer.setLayoutParams(p);

                } else {
                    RelativeLayout.LayoutParams params;
                    LinearLayout.LayoutParams linParams;

                    if (isLandScapeMode()) {
                        params = new RelativeLayout.LayoutParams(getDPI(110), getDPI(96));
                        linParams = new LinearLayout.LayoutParams(getDPI(110), getDPI(72));
                        linParams.setMargins(0, 0, 0, 0);
                        linParams.setMargins(0, 5, 0, 5);

                    } else {
                        params = new RelativeLayout.LayoutParams(getDPI(72), getDPI(96));
                        linParams = new LinearLayout.LayoutParams(getDPI(72), getDPI(96));
                        linParams.setMargins(0, 0, 0, 0);
                        linParams.setMargins(5, 0, 5, 0);
                    }
                    videoViewLayout.setLayoutParams(linParams);
                    renderer.setLayoutParams(params);
                }
                videoViewLayout.setBackground(null);
                videoViewLayout.setBackgroundColor(Color.BLACK);
                return;
            }
            if (isTalking) {

                // The talking surface stays below; thumbnails use the media overlay layer so their
                // surfaces draw on top of it.
                renderer.setZOrderMediaOverlay(false);
                if(isViewer) {
                    renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                }
                // Self never uses its reported size and always gets the defaults.
                if (connectMeObject.isRendered() && !isLayoutParamsDefault && !strUser.equalsIgnoreCase("self")) {
                    final Point size = new Point(connectMeObject.getWidth(), connectMeObject.getHeight());
                    renderer.setLayoutParams(getTalkingViewParams(size));
                    videoViewLayout.setLayoutParams(getTalkingViewLinearLayoutParams(size));

                } else {
                    RelativeLayout.LayoutParams p;
                    LinearLayout.LayoutParams lp;

                    if (isLandScapeMode()) {
                        p = getTalkingViewParams(new Point(640, 480));
                        lp = getTalkingViewLinearLayoutParams(new Point(640, 480));
                    } else {
                        p = getTalkingViewParams(new Point(480, 640));
                        lp = getTalkingViewLinearLayoutParams(new Point(480, 640));
                    }
                    videoViewLayout.setLayoutParams(lp);
                    renderer.setLayoutParams(p);
                }
                videoViewLayout.setBackground(null);
                videoViewLayout.setBackgroundColor(Color.BLACK);
            } else {
                renderer.setZOrderMediaOverlay(true);
                if (connectMeObject.isRendered() && !isLayoutParamsDefault && !strUser.equalsIgnoreCase("self")) {
                    if (isLandScapeMode()) {
                        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(getDPI(110), getDPI(96));
                        // Landscape-shaped video gets a 96x72 dp renderer, otherwise 96x110 dp,
                        // inside a 110x96 dp frame.
                        RelativeLayout.LayoutParams p = isVideoInLandScape(connectMeObject) ? new RelativeLayout.LayoutParams(getDPI(96), getDPI(72)) : new RelativeLayout.LayoutParams(getDPI(96), getDPI(110));
                        linParams.setMargins(0, 0, 0, 0);
                        linParams.setMargins(0, 5, 0, 5);
                        videoViewLayout.setLayoutParams(linParams);
                        renderer.setLayoutParams(p);
                    } else {
                        LinearLayout.LayoutParams linParams;
                        RelativeLayout.LayoutParams p;

                        if (isVideoInLandScape(connectMeObject)) {
                            linParams = new LinearLayout.LayoutParams(getDPI(110), getDPI(96));
                            p = new RelativeLayout.LayoutParams(getDPI(110), getDPI(96));
                        } else {
                            linParams = new LinearLayout.LayoutParams(getDPI(72), getDPI(96));
                            p = new RelativeLayout.LayoutParams(getDPI(72), getDPI(96));
                        }
                        linParams.setMargins(0, 0, 0, 0);
                        linParams.setMargins(5, 0, 5, 0);
                        videoViewLayout.setLayoutParams(linParams);
                        renderer.setLayoutParams(p);
                    }
                } else {
                    RelativeLayout.LayoutParams params;
                    LinearLayout.LayoutParams linParams;

                    if (isLandScapeMode()) {
                        params = new RelativeLayout.LayoutParams(getDPI(110), getDPI(96));
                        linParams = new LinearLayout.LayoutParams(getDPI(110), getDPI(96));
                        linParams.setMargins(0, 0, 0, 0);
                        linParams.setMargins(0, 5, 0, 5);
                    } else {
                        params = new RelativeLayout.LayoutParams(getDPI(72), getDPI(96));
                        linParams = new LinearLayout.LayoutParams(getDPI(72), getDPI(96));
                        linParams.setMargins(0, 0, 0, 0);
                        linParams.setMargins(5, 0, 5, 0);
                    }
                    videoViewLayout.setLayoutParams(linParams);
                    renderer.setLayoutParams(params);
                }
                // Only thumbnails get the participant border; the talking tile stays plain black.
                videoViewLayout.setBackground(getResources().getDrawable(R.drawable.layout_participants_border));
            }
            videoViewLayout.invalidate();
            renderer.invalidate();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateBuddyViewSize] Exception :: " + e);
        }
    }

    private void setVisibility(View view, boolean visible) {
        // Hidden views use GONE, so they also give up their layout space.
        if(view !=null)
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null view counts as not visible.
     */
    private boolean getVisibility(View view) {
        return (view != null) && (view.getVisibility() == View.VISIBLE);
    }

    public void updateIconsVisibility() {
        try {
            final ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
            if (connectMeRoom == null) {
                return;
            }
            // The count adds one for self unless the room is in silent supervisory mode.
            int addNewUserSize = connectMeRoom.getAddUsersInfoList().size();
            addNewUserSize += (!connectMeRoom.isSupervisorySilent()) ? 1 : 0;
            ((CustomTextView) findViewById(R.id.tv_inComingCallParticipantCount)).setText(String.valueOf(addNewUserSize));
            ((CustomTextView) findViewById(R.id.tv_participantCount)).setText(String.valueOf(addNewUserSize));
            View optionLayoutOne = findViewById(R.id.rl_option_row_one_layout);
            View recording_ll   = findViewById(R.id.start_screen_share_tv);
            boolean isSupervisoryMode   = connectMeRoom.getSupervisoryMode() > 0;
            boolean isSupervisoryOne    = connectMeRoom.getSupervisoryMode() == 1;
            // Supervisory mode 1 stops here, leaving the option row, recording view, menu and
            // add-user button untouched.
            if (isSupervisoryMode && isSupervisoryOne) {
                return;
            } else {
                setVisibility(optionLayoutOne, connectMeRoom.isVideoModeExist());
            }
            boolean screenShareOnly  = connectMeRoom.isScreenShareOnly();
            showAudioControlIcons();

            setVisibility(recording_ll,     screenShareOnly && connectMeRoom.isScreenShareStarted());
            invalidateOptionsMenu();

            // A moderator in a screen-share-only room gets buttons to start a video or audio call.
            if (connectMeRoom.isModerator() && connectMeRoom.isScreenShareOnly()) {
                Button video_call   = findViewById(R.id.btn_video_call);
                Button audio_call   = findViewById(R.id.btn_audio_call);

                video_call.setVisibility(View.VISIBLE);
                video_call.setText(getResources().getString(R.string.txt_start_video_call));
                audio_call.setVisibility(View.VISIBLE);
                audio_call.setText(getResources().getString(R.string.txt_start_audio_call));
            }
            Button addUserBtn = findViewById(R.id.btn_add_user);
            // Media type 0 hides the add-user button; every other type shows it.
            if (addUserBtn != null)
                addUserBtn.setVisibility(connectMeRoom.getMediaType() == 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateIconsVisibility] Exception :: " + e);
        }
    }
}
