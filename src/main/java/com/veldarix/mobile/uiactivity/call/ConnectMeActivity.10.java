package com.veldarix.mobile.uiactivity.call;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import com.veldarix.mobile.conf.ApplicationConstants;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeObject;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.listeners.NetworkStateChangeListener;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * Call screen for a ConnectMe session. It keeps one ConnectMeObject per video view and shows the
 * network status banner. Animation callbacks are implemented as no-ops.
 */
public class ConnectMeActivity extends AppCompatActivity implements Animation.AnimationListener, NetworkStateChangeListener {
    private final String TAG = ConnectMeActivity.class.getCanonicalName();

    ConnectMeMultiMode connectMeMultiMode;
    /**
     * Keyed by user key: "self" for the local view, a user name for remote users, or "viewer#"
     * followed by a name for viewers.
     */
    private final HashMap<String, ConnectMeObject> videoUserViewMap;
    private String strTalkingUser, strRoom;
    private Menu menu;

    private AlertDialog joinAlertDialog, ssAcceptOrRejectAlert, ssRequestedAlert, waitingRoomStatusAlert;

    /**
     * One observer per video view. It has no back-reference, so it finds its ConnectMeObject by
     * identity in videoUserViewMap.
     */
    private class SurfaceObserver implements RendererCommon.RendererEvents {
        private final String TAG = "ConnectMeActivity.SurfaceObserver";

        private SurfaceObserver() {
        }

        /**
         * @return ConnectmeObject of the current instance
         */
        private ConnectMeObject getVideoObject()
        {
            try
            {
                // Linear scan that returns the first object whose observer is this exact instance.
                // It returns null when the view has already left the map, and callers then do
                // nothing.
                for (String usersName : videoUserViewMap.keySet()) {
                    ConnectMeObject videoObject = videoUserViewMap.get(usersName);
                    if (videoObject != null
                            && videoObject.getSurfaceObserver() == this)
                        return videoObject;
                }
            }
            catch (Exception ex)
            {
                WSLog.writeInfoLog(TAG, "[getConnectMeObject] Exception "+ex);
            }
            return null;
        }

        /**
         * fires once the first frame is rendered for the remote client.
         * Stops the dolphin animation shown on the SurfaceViewRenderer before the first frame.
         */
        public void onFirstFrameRendered() {
            try
            {
                ConnectMeObject objConnectMe = getVideoObject();
                if (objConnectMe == null)
                    return;

                WSLog.writeInfoLog(TAG, "[onFirstFrameRendered] First Frame for strUser : "+objConnectMe.getUser());
                // The callback is not assumed to be on the main thread, so view changes are posted
                // to the UI thread.
                runOnUiThread(() -> stopDolphinsAnim(objConnectMe));
            }
            catch (Exception ex)
            {
                WSLog.writeInfoLog(TAG, "[onFirstFrameRendered] Exception "+ex);
            }
        }

        /**
         * Triggered once the frame resolution change
         * @param i - Width of the frame
         * @param i1 - Height of the frame
         * @param i2 - Rotation of the frame
         */
        public void onFrameResolutionChanged(int i, int i1, int i2) {
            try
            {
                int width,height;
                WSLog.writeInfoLog(TAG, "[onFrameResolutionChanged] this "+ this+" , i "+ i+", i1 "+ i1+", i2 "+ i2);
                // Only rotation 270 or 360 swaps the sides. For example, i=640, i1=480, i2=270
                // gives width 480 and height 640; any other rotation keeps 640x480.
                if (i2 == 270 || i2 == 360) {//invert width and height
                    height = i;
                    width = i1;
                }
                else {
                    width = i;
                    height = i1;
                }

                ConnectMeObject objConnectMe = getVideoObject();
                if (objConnectMe == null)
                    return;

                // Repeated callbacks with an unchanged size are ignored, so the layout is not
                // rebuilt for every frame.
                if (objConnectMe.getWidth() == width
                        && objConnectMe.getHeight() == height) {
                    return;
                }

                WSLog.writeErrLog(TAG, "[onFrameResolutionChanged] Width "+width+" Height "+height+", strUser :"+objConnectMe.getUser());

                // The size is stored before posting, so the UI lambda and updateBuddyViewSize read
                // the new values.
                objConnectMe.setSize(width, height);
                runOnUiThread(() -> {
                    stopDolphinsAnim(objConnectMe);

                    // strTalkingUser must be set by the time frames arrive. This lambda runs later
                    // on the UI thread, outside the surrounding try block, so an exception here is
                    // not caught.
                    updateBuddyViewSize(objConnectMe, strTalkingUser.equalsIgnoreCase(objConnectMe.getUser()));
                });
            }
            catch (Exception ex)
            {
                WSLog.writeInfoLog(TAG, "[onFrameResolutionChanged] Exception "+ex);
            }
        }
    }

    /**
     * Call Back to handle connectMe events
     */
    public class MultiModeListener implements ConnectMeMultiMode.ConnectMeMultiModeListener {
        @Override
        public void hangupCall() {
            hangUp(null);
        }

        @Override
        public void closeChatWindow() {
        }

        @Override
        public void onReturnFromIMWindow() {
            onCallBackFromIM();
        }

        @Override
        public void restartUI() {
            restartUIOnMediaTypeUpdate();
        }

        @Override
        public void openChatWindow() {
            onClickChat();
        }

        /**
         * Moderator lost connectivity
         * @see ConnectMeMultiMode.ConnectMeMultiModeListener#onModeratorConnectionLost(int, long, boolean)
         */
        @Override
        public void onModeratorConnectionLost(int flag, long instanceId, boolean muteMicOnReconnect) {
            onModeratorLostConnectivity(flag, instanceId, muteMicOnReconnect);
        }
    }

    /**
     * Handles a click on a media option: the moderator changes the room media type or
     * toggles screen share, other users start or stop their own screen share.
     * @param newMedia - selected media type
     * @param mediaFlag - media option that was clicked
     */
    private void performMediaActionOnClick(int newMedia, int mediaFlag) {
        try {
            ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();
            if (roomObj == null)
                return;

            if (roomObj.isModerator()) {
                // Media flags 2 and 4 change the room media type and are skipped when it would not
                // change. Flag 8 is screen share, and bit 8 of newMedia decides between start and
                // stop.
                if ((mediaFlag == 2 || mediaFlag == 4) && roomObj.getMediaType() == newMedia) {
                    WSLog.writeInfoLog(TAG, "[performMediaActionOnClick] have same Media Type, so not changing any thing");
                    return;
                }
                if (mediaFlag == 8) {
                    // Start and stop are sent only when they change the current screen share
                    // state.
                    if ((newMedia & 8) != 0) {
                        if (!roomObj.isScreenShareStarted())
                            connectMeMultiMode.startScreenShare();
                    } else if (roomObj.isScreenShareStarted()) {
                        connectMeMultiMode.stopScreenShare();
                    }
                } else {
                    JSONObject mediaObject = new JSONObject();
                    // Both fields get the same value. The room is updated locally first, then the
                    // update is sent.
                    mediaObject.put("mediatype", newMedia);
                    mediaObject.put("allow_mediatype", newMedia);
                    roomObj.verifyAndUpdateMediaType(mediaObject);
                    roomObj.sendMediaTypeUpdate();
                }
            } else if (roomObj.isShareMyDeskChecked() && !roomObj.isScreenShareStarted()) {
                connectMeMultiMode.startScreenShare();
                menu.findItem(R.id.start_screen_share).setVisible(false);
                menu.findItem(R.id.stop_screen_share).setVisible(true);
            } else if (roomObj.isScreenShareStarted()) {
                connectMeMultiMode.stopScreenShare();
                // After stopping, the start item is offered again only while share-my-desk is
                // still checked.
                if (!roomObj.isShareMyDeskChecked()) {
                    menu.findItem(R.id.start_screen_share).setVisible(false);
                    menu.findItem(R.id.stop_screen_share).setVisible(false);
                } else {
                    menu.findItem(R.id.start_screen_share).setVisible(true);
                    menu.findItem(R.id.stop_screen_share).setVisible(false);
                }
            } else {
                // Reached when share-my-desk is unchecked and no share is running. The stop call
                // cancels the share request and both menu items are hidden.
                WSLog.writeErrLog(TAG, "[performMediaActionOnClick] Sending cancel request to screen share newMedia = " + newMedia);
                connectMeMultiMode.stopScreenShare();
                menu.findItem(R.id.start_screen_share).setVisible(false);
                menu.findItem(R.id.stop_screen_share).setVisible(false);
            }
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[performMediaActionOnClick] Exception :: " + e);
        }
    }

    /**
     * Starts local or remote rendering for the given user's video view.
     * @param strUser - user key of the video view
     */
    public void addRendering(String strUser) {
        try {
            ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();
            if (roomObj == null || strUser == null || strUser.isEmpty())
                return;

            WSLog.writeInfoLog(TAG, "addRendering: strUser : " + strUser);
            ConnectMeObject objConnectMe = videoUserViewMap.get(strUser);
            if (objConnectMe == null)
                return;

            String strUserName = objConnectMe.getUser();
            // "self" renders the local camera. Every other key renders a remote user.
            if (strUserName.equalsIgnoreCase("self")) {
                doLocalRendering(objConnectMe, roomObj);
            } else {
                boolean isViewer;
                if (strUserName.contains("viewer#")) {
                    // substring(7) drops the 7 characters of "viewer#", so the prefix must start
                    // the key: "viewer#u1" becomes "u1".
                    strUserName = strUserName.substring(7);
                    isViewer = true;
                } else {
                    isViewer = false;
                }
                // The user lookup may yield null when the name is not in the room's user list, and
                // that null is passed on unchanged.
                doRemoteRendering(isViewer, objConnectMe, roomObj.getUserList().get(strUserName), roomObj);
            }
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addRendering] Exception :: " + e);
        }
    }

    @Override
    public void networkAvailable() {
        try {
            TextView tvStatus = findViewById(R.id.tvStatus);
            if (tvStatus != null)
                tvStatus.setVisibility(View.GONE);
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[networkAvailable] Exception :: " + e);
        }
    }

    @Override
    public void networkUnAvailable() {
        try {
            TextView tvStatus = findViewById(R.id.tvStatus);
            if (tvStatus != null)
                tvStatus.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[networkUnAvailable] Exception :: " + e);
        }
    }

    /**
     * Shows the mute and loud speaker buttons as per the room's audio state.
     */
    private void showAudioControlIcons() {
        // There is no null check here, so callers must only call this while a room exists.
        ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();
        boolean moderatorVisible = roomObj.isAudioModeExist() || roomObj.isVideoModeExist();
        // Supervisory mode 1 hides the mute button even when audio or video is present.
        if(roomObj.getSupervisoryMode()==1) {
            moderatorVisible=false;
        }
        // The speaker button needs a non-empty audio id.
        boolean showSpeaker = roomObj.getConnectmeAudioId()!=null && !roomObj.getConnectmeAudioId().isEmpty();
        setVisibility(findViewById(R.id.btn_mute), moderatorVisible);
        setVisibility(findViewById(R.id.btn_video_speaker_image), showSpeaker);
    }


    /**
     * If there is user joined and buddy's are empty dismiss the dialog,
     * If buddy's are empty and dialog is not initialized return
     * If there is only one user update the view with userInfo,
     * If there are multiple users update the view with list of users count
     * @param flag - Dismiss or no dismiss
     */
    private void processViewerJoinIntoSession(String flag) {
        try {
            // parseBoolean is false for null or any text other than "true". A "true" refresh with
            // no dialog open has nothing to update.
            if (Boolean.parseBoolean(flag) && joinAlertDialog == null)
                return;

            ArrayList<JSONObject> buddies = ConnectMeHandler.getInstance().getParticipantsList(1);

            if (buddies.size() == 0) {
                if (joinAlertDialog != null) {
                    joinAlertDialog.dismiss();
                    joinAlertDialog = null;
                    return;
                }
            }

            // Any open join dialog is dismissed before a new one is built, so at most one is
            // shown.
            if (joinAlertDialog != null) {
                joinAlertDialog.dismiss();
                joinAlertDialog = null;
            }

            // With one waiting user, Join and Remove act on that user. With several, View opens
            // the waiting room window.
            if (buddies.size() == 1) {
                JSONObject userInfo = buddies.get(0);
                String strName = getDisplayName(userInfo.getString("rname"));
                strName += " "+getResources().getString(R.string.wr_for_moderator);
                joinAlertDialog = DialogUtils.getDialogInstance().createAlertDialog(this, "Connect",
                        strName, "Join", "Remove", R.layout.dialog_custom, true,
                        ConnectMeHandler.getInstance().performConnectActionListener(this, userInfo.toString(), ApplicationConstants.WS_USER_INITIAL_JOINING));
            } else {
                String strName = buddies.size()+" members has "+getResources().getString(R.string.wr_for_moderator);
                joinAlertDialog = DialogUtils.getDialogInstance().createAlertDialog(this, "Connect",
                        strName, "View", null, R.layout.dialog_custom, true,
                        ConnectMeHandler.getInstance().performConnectActionListener(this, "", ApplicationConstants.WS_WAITING_ROOM_WINDOW));
            }
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processViewerJoinIntoSession] Exception :: " + e);
        }
    }

    /**
     * Shows the user's name on the video view, either below the mic icon or at the bottom left.
     * @param objConnectMe - video object of the user
     * @param belowMicIcon - place the name below the mic icon
     */
    private void showBuddyNameOnVideoView(ConnectMeObject objConnectMe, boolean belowMicIcon) {
        try {
            TextView tvUserName = (TextView) objConnectMe.getVideoView().findViewById(R.id.tv_audio_user_name);
            tvUserName.setVisibility(View.VISIBLE);
            ImageView ivMicMuted = (ImageView) objConnectMe.getVideoView().findViewById(R.id.iv_participant_mic_muted);
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams micParams = (RelativeLayout.LayoutParams) ivMicMuted.getLayoutParams();
            if (belowMicIcon) {
                // If the mic icon is visible, the name is anchored 10px below it. Otherwise the
                // same spot is reached by margin: topMargin 20 plus height 40 plus 10 gives 70.
                if (ivMicMuted.getVisibility() == View.VISIBLE) {
                    nameParams.addRule(RelativeLayout.BELOW, ivMicMuted.getId());
                    nameParams.setMargins(micParams.leftMargin, 10, 0, 0);
                } else {
                    nameParams.setMargins(micParams.getMarginStart(), micParams.topMargin + micParams.height + 10, 0, 0);
                }
                tvUserName.setPadding(15, 10, 15, 10);
            } else {
                // When not placed under the mic icon, the name sits at the bottom left of the
                // view.
                nameParams.setMargins(6, 0, 20, 5);
                nameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tvUserName.setPadding(10, 3, 10, 3);
            }
            tvUserName.setTextSize(12.0f);
            tvUserName.setSingleLine(true);
            tvUserName.setLayoutParams(nameParams);
            tvUserName.setBackgroundColor(getColor(R.color.gray_73));
            // The "viewer#" prefix is removed before the name is shown.
            tvUserName.setText(getDisplayName(objConnectMe.getUser().contains("viewer#") ? objConnectMe.getUser().substring(7) : objConnectMe.getUser()));
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showBuddyNameOnVideoView] Exception :: " + e);
        }
    }

    /**
     * Draws the whisper border around the user's video view when whisper or supervisory mode is active.
     * @param strUser - user key of the video view
     */
    private void updateSupervisoryModeBorder(String strUser) {
        try
        {
            ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();

            if (roomObj == null) {
                WSLog.writeInfoLog(TAG, "[updateSupervisoryModeBorder] Room not found");
                return;
            }

            ConnectMeObject objConnectMe = videoUserViewMap.get(strUser);

            if (objConnectMe == null) {
                WSLog.writeInfoLog(TAG, "[updateSupervisoryModeBorder] ConnectMeObject not found");
                return;
            }

            // Only Resources.NotFoundException is caught below. A failed cast or a null from a
            // lookup propagates to the caller.
            SurfaceViewRenderer videoView = ((RelativeLayout) objConnectMe.getVideoView()).findViewById(R.id.video_view);

            if(videoView!=null) {
                Resources resources = APPMediator.getInstance().getApplicationContext().getResources();
                GradientDrawable gradientDrawable = new GradientDrawable();
                // The border is always drawn at the whisper width, transparent when inactive, so
                // only its color changes between states.
                gradientDrawable.setColor(resources.getInteger(R.integer.transparent_color));

                gradientDrawable.setStroke(resources.getInteger(R.integer.whisper_rectangle_border_width), resources.getInteger(R.integer.transparent_color));
                String strUserName = strUser.contains("viewer#") ? strUser.substring(7) : strUser;
                ConnectMeUser connectMeUser = roomObj.getUserList().get(strUserName);
                // && binds tighter than ||. The condition is: the user is whispering, or
                // supervisory mode is 2 and this is the local view.
                if (connectMeUser != null && connectMeUser.isWhisperMode() || (roomObj.getSupervisoryMode()==2 && strUser.equalsIgnoreCase("self"))) {
                    gradientDrawable.setStroke(resources.getInteger(R.integer.whisper_rectangle_border_width), resources.getInteger(R.integer.whisper_active_color));

                }

                videoView.setBackground(gradientDrawable);
            }
        }
        catch (Resources.NotFoundException ex)
        {
            WSLog.writeErrLog(TAG, "[updateSupervisoryModeBorder] Exception :: "+ex);
        }

    }

    /**
     * shows alert window for accept and reject the screen share requests.
     * @param jsonObject screen share request object parameter
     */
    private void onScreenShareRequests(String strSessionId, String jsonObject) {
        try {
            JSONObject strRequestObject = new JSONObject(jsonObject);

            // Both keys are required; otherwise no dialog is shown.
            if (!strRequestObject.has("user_name") || !strRequestObject.has("num_of_ss_request")) {
                WSLog.writeInfoLog(TAG, "data not found in strRequestObject" + strSessionId);
                return;
            }
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                WSLog.writeInfoLog(TAG, "onReceive Room not found " + strSessionId);
                return;
            }

            int k = strRequestObject.getInt("num_of_ss_request");
            String strUserName = strRequestObject.getString("user_name");
            String strrName = String.format(Locale.getDefault(), "%1$s request's to share the screen.", getDisplayName(strUserName));
            // Only the latest request count is shown; an older dialog is dismissed first.
            if (ssAcceptOrRejectAlert != null && ssAcceptOrRejectAlert.isShowing())
                ssAcceptOrRejectAlert.dismiss();
            // k>1 shows a count and a View button that opens the request list. k==1 names the user
            // and offers Accept.
            String strMsg = k > 1 ? String.format(Locale.getDefault(), "%1$d member's are requesting to share the screen.", k) : strrName;
            ssAcceptOrRejectAlert = new AlertDialog.Builder(this).setMessage(strMsg).
                    setPositiveButton(k > 1 ? R.string.label_view : R.string.label_accept, (dialog, which) -> {
                        if (k > 1)
                            onClickScreenShareRequests();
                        else {
                            try {
                                // The click handlers use the room and user name captured when the
                                // dialog was built. Accept and reject both need that user's
                                // rsessionid from the add-users info.
                                JSONObject userInfoObject = roomObj.getAddUsersInfoList().get(strUserName);
                                if (userInfoObject == null) return;
                                screenShareAccept(userInfoObject.getString("rsessionid"));
                            } catch (JSONException e) {
                                WSLog.writeErrLog(TAG, "[onScreenShareRequests] OnClick Accept :: " + e);
                            }
                        }
                        ssAcceptOrRejectAlert.dismiss();
                    }).setNegativeButton(R.string.action_cancel, (dialog, which) -> {
                        // Cancel sends a reject only for a single request. For several requests it
                        // just closes the dialog.
                        if (k == 1) {
                            try {
                                JSONObject userInfoObject = roomObj.getAddUsersInfoList().get(strUserName);
                                if (userInfoObject == null) return;
                                roomObj.sendRejectRequestForScreenShare(userInfoObject.getString("rsessionid"));
                            } catch (JSONException e) {
                                WSLog.writeErrLog(TAG, "[onScreenShareRequests] OnClick Cancel :: " + e);
                            }
                        }

                        ssAcceptOrRejectAlert.dismiss();
                    }).setCancelable(false).
                    show();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onScreenShareRequests] Exception :: " + ex);
        }
    }

    /**
     * Accepts the screen share request of the given session
     */
    private void screenShareAccept(String rSessionId) {
        try {
            // The room is looked up by strRoom at accept time, not taken from the dialog.
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                WSLog.writeErrLog(TAG, "[screenShareAccept] No room  :: " + strRoom);
                return;
            }
            roomObj.sendAcceptRequestForScreenShare(rSessionId);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[screenShareAccept] Exception :: " + ex);
        }
    }

    /**
     * Update the waiting room details to UI
     *
     */
    private void updateWaitingRoomDetails() {
        try {
            RelativeLayout wrLayout = findViewById(R.id.rl_waitingRoomLayout);

            // Runs only while the waiting room layout is shown.
            if(wrLayout == null
                    || wrLayout.getVisibility()==View.GONE) return;

            ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();

            if(roomObj == null) {
                return;
            }

            // The title line is omitted when the team name is null or empty, and the text then
            // starts with the newline before the meeting ID.
            String TEAM_NAME = ( roomObj.getTeamName() ==null || roomObj.getTeamName().isEmpty() ? "" : "Connect Meeting Title: " + roomObj.getTeamName());

            TEAM_NAME += "\n" + "Connect Meeting ID: " + roomObj.getMeetingID();

            ArrayList<String> emplist = ConnectMeHandler.getInstance().fetchCMDidnosFromSharedPreferences();
            StringBuilder CMD_DIDNOS = new StringBuilder();
            // The numbers are joined with commas: ["100", "200"] gives "100,200". An empty list
            // leaves the value blank.
            for(String lstDatas : emplist){
                CMD_DIDNOS.append(lstDatas).append(",");
            }
            // drop the trailing comma
            if (CMD_DIDNOS.length() > 0)
                CMD_DIDNOS.deleteCharAt(CMD_DIDNOS.length() -1);
            TEAM_NAME += "\n" + "Audio Bridge DID: "+ CMD_DIDNOS.toString();

            TEAM_NAME += "\n\n"+getResources().getString(R.string.moved_to_wr);

            CustomTextView description = findViewById(R.id.tv_waitingRoomDescription);
            description.setText(TEAM_NAME);

            // The description text is refreshed on every call, but the dialog is created only when
            // none is showing.
            if(waitingRoomStatusAlert!=null && waitingRoomStatusAlert.isShowing())
                return;

            waitingRoomStatusAlert = DialogUtils.getDialogInstance().createAlertDialog(this, getResources().getString(R.string.moved_to_wr_title),
                    TEAM_NAME, "Ok", null, R.layout.dialog_custom);

            if(waitingRoomStatusAlert == null) {
                return;
            }

            AppCompatButton btPositiveButton = waitingRoomStatusAlert.findViewById(R.id.bt_positiveButton);
            // Clearing the field lets the next waiting room update open a new dialog.
            btPositiveButton.setOnClickListener(v -> {
                if(waitingRoomStatusAlert != null) {
                    waitingRoomStatusAlert.dismiss();
                    waitingRoomStatusAlert = null;
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[updateWaitingRoomDetails] Exception :: " + ex);
        }
    }

    private void alreadyShareMyDeskRequested() {
        try {
            ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
            if(roomObject == null){
                return;
            }
            // OK only closes the dialog. Cancel sends "ss_cancel" with an empty payload to
            // withdraw the pending request.
            ssRequestedAlert = new AlertDialog.Builder(this)
                        .setMessage(roomObject.getStrScreenShareRequestMsg())
                        .setPositiveButton(R.string.cm_ok,(dialog, id) -> {})
                        .setNegativeButton(R.string.action_cancel, (dialog, id) -> roomObject.sendRequestForScreenShare(new JSONObject(), "ss_cancel")).show();
        }
        catch(Exception e) {
            WSLog.writeErrLog(TAG, "[alreadySSRequested] Exception : " + e) ;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
