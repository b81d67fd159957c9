package com.veldarix.mobile.uiactivity.call;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.listeners.NetworkStateChangeListener;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.softphone.WSAudioManager;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectMeActivity extends AppCompatActivity implements Animation.AnimationListener, NetworkStateChangeListener {

    private final String TAG = ConnectMeActivity.class.getCanonicalName();

    private String strTalkingUser;

    ConnectMeMultiMode connectMeMultiMode;

    private Point screenSize;

    private String strRoom;


    private boolean bIMWindowOpened = false;


    private LinearLayout participantsView_ll;

    private Menu menu;



    /**
     * @description : This is to handle audio output device.
     */
    public void speaker_On_Off(final View view) {
        try {
            // When Bluetooth is active, the choice goes to a selection dialog and the toggle below
            // is skipped. The button is not refreshed on this path.
            if(WSAudioHandler.getInstance().isBlueToothActive())
            {
                DialogUtils.getDialogInstance().showDialogForAudioSelection(this);
                return;
            }
            // The button is selected only while the speaker is the active route (see
            // updateAudioDevice). Unselected switches to the speaker. Selected falls back to the
            // first available of wired headset, then earpiece.
            if (!view.isSelected()) {
                // Enable Speaker
                WSAudioHandler.getInstance().enableSpeakerPhone();

            } else if (WSAudioHandler.getInstance().isBlueToothActive()) {
                // Enable Blue Tooth
                WSAudioHandler.getInstance().enableBluetooth();
            } else if (WSAudioHandler.getInstance().hasWiredHeadset()) {
                // Enable Wired
                WSAudioHandler.getInstance().enableWiredHeadSet();
            } else if (WSAudioHandler.getInstance().hasEarpiece()) {
                // Enable Ear Piece
                WSAudioHandler.getInstance().enableEarPiece();
            } else {
                    // The earpiece is still requested when the device reports none, so the speaker
                    // is always turned off on this path.
                    WSAudioHandler.getInstance().enableEarPiece();
                    WSLog.writeErrLog(TAG, "[speakerOnOff] Some thing Wrong There is No Ear Piece in the device");
            }

            // Refreshes the button from the route that is actually active, not the one just
            // requested.
            updateAudioDevice();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in speaker_On_Off :: " + e);
        }
    }


    public void updateAudioDevice()
    {
        try
        {
            Button speaker = findViewById(R.id.btn_video_speaker_image);
            if (speaker == null) return;

            // The selected state mirrors the active device, and speaker_On_Off reads it as the
            // current state.
            boolean bSelected = (WSAudioHandler.getInstance().getActiveAudioDevice() == WSAudioManager.AudioDevice.SPEAKER_PHONE);


            speaker.setSelected(bSelected);

            if(bSelected) speaker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.speaker, 0, 0);
            else speaker.setCompoundDrawablesWithIntrinsicBounds(0, APPMediator.getInstance().getRespectiveDrawable(true, true), 0, 0);
        }
        catch (Exception ex)
        {
            WSLog.writeErrLog(TAG, "Exception in updateAudioDevice :: " + ex);
        }
    }

    /**
     * @description : This will disconnect call from self engage.
     */
    public void hangUp(View view) {

        try {

            PushNotifications.getInstance().clearIncomingCallNotification();

            // The renderer is released before the room is hung up. finish() runs last so the
            // override can close the socket and notify. The view may be null, as the exit dialogs
            // call this directly.
            releaseSurfaceViewRenderer();

            ConnectMeHandler.getInstance().hangup(strRoom);

            finish();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in hangupVideo :: " + e);
        }
    }

    @Override
    public void finish()
    {
        // Every finish path, including the delayed one above, sends the moderator screen finish
        // notification. Only non-WS users also have the socket closed.
        if (getIntent().getBooleanExtra("nonwsuserflag", false)) {

            WSWebSocket.getInstance().close();
        }
        WSNotification.getInstance().sendNotification("ws_notification_moderator_feature_screen_finish", "");
        super.finish();
    }

    /**
     * @description : This will dismiss screen on call ended event.
     */
    public void dismissOnCallEnded() {
        try {
            // The TimerTask runs on the Timer's own thread 2000 ms later, so finish() is called
            // off the UI thread. The isFromMADMSessionClose flag is read when the task fires, not
            // when it is scheduled.
            new Timer().schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            if(ConnectMeHandler.getInstance().isFromMADMSessionClose)
                                return;
                            ConnectMeActivity.this.finish();
                        }
                    },
                    2000
            );
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in dismissOnCallEnded :: " + e);
        }
    }

    /**
     * @description : This method is to accept the call from remote end.
     */
    public void acceptCall(View view) {
        try {

            PushNotifications.getInstance().clearIncomingCallNotification();

            WSLog.writeInfoLog(TAG, "in [acceptCall] --- ");

            // Both a null and an empty room id mean there is no call to accept.
            if (strRoom == null || strRoom.equalsIgnoreCase("")) {

                WSLog.writeInfoLog(TAG, "in [acceptCall] No video room is available --- ");
                return;
            }

            if (ConnectMeHandler.getInstance().getRoomObj(strRoom) == null) {

                WSLog.writeErrLog(TAG, "Video Call is not existed with Room :: " + strRoom);
                return;
            }

            ConnectMeHandler.getInstance().accept(strRoom, true);

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in acceptCall :: " + e);
        }
    }

    /**
     * @description : This is to show or hide options view
     */
    private void showOrHideOptionsView() {
        try {
            WSLog.writeErrLog(TAG, "showOrHideOptionsView ???? ");
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);

            RelativeLayout options = findViewById(R.id.rl_videocall_options);
            Toolbar toolbar = findViewById(R.id.toolbar);

            if (options == null || toolbar==null) return;

            // An incoming call with waiting room status 1 always hides the options panel. Only the
            // toolbar and the video/mute row toggle there, keyed on the toolbar's visibility.
            if (roomObj.isIncoming() && roomObj.getWaitingRoomStatus() == 1) {
                options.setVisibility(View.GONE);
                if(toolbar.isShown())
                {
                    toolbar.setVisibility(View.GONE);
                    findViewById(R.id.ll_videoAndMuteView).setVisibility(View.GONE);
                }
                else
                {
                    toolbar.setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_videoAndMuteView).setVisibility(View.VISIBLE);
                    // Re-runs onPrepareOptionsMenu so the restored toolbar shows the current menu
                    // state.
                    invalidateOptionsMenu();
                }
            }
            else {

                // Otherwise the options panel and toolbar toggle together, keyed on the panel's
                // visibility.
                if(options.isShown()) {
                    options.setVisibility(View.GONE);
                    toolbar.setVisibility(View.GONE);
                }
                else {
                    options.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);

                }

            }

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in showOrHideOptionsView :: " + e);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
        // Items are looked up before the room check. Returning true keeps the menu displayable
        // even without a room.
        MenuItem menuPinVideo = menu.findItem(R.id.pinVideo);
        MenuItem menuItemChat = menu.findItem(R.id.chat);
        MenuItem enableTalking = menu.findItem(R.id.cm_enable_talking_user);
        MenuItem disableTalking = menu.findItem(R.id.cm_disable_talking_user);
        if (roomObj == null)
            return true;

        // A non-moderator in waiting room status 1 gets none of the four items.
        if (!roomObj.isModerator() && roomObj.getWaitingRoomStatus() == 1) {
            menuPinVideo.setVisible(false);
            enableTalking.setVisible(false);
            disableTalking.setVisible(false);
            menuItemChat.setVisible(false);
            return true;
        }
        // Pinning needs more than one user, a talking user whose id lacks "viewer#", and a talking
        // user who is not audio-only. strTalkingUser must be non-null here.
        menuPinVideo.setVisible(roomObj.getUserList().size() > 1 && !strTalkingUser.contains("viewer#") && !roomObj.isAudioOnlyConnectMeCall(strTalkingUser));
        // An empty pinned user means nothing is pinned, since unpinning stores "".
        if (!roomObj.getPinnedUser().isEmpty())
            menuPinVideo.setIcon(R.drawable.ic_unpin);
        else
            menuPinVideo.setIcon(R.drawable.ic_pin);

        menuItemChat.setVisible(roomObj.getConnectmeIMId() != null && !roomObj.getConnectmeIMId().isEmpty());
        // Exactly one highlight item shows, and only when audio or video exists outside
        // screen-share-only. The visible item names the current state, and selecting it flips that
        // state.
        boolean enableTalkingUser = (roomObj.isAudioModeExist() || roomObj.isVideoModeExist()) && !roomObj.isScreenShareOnly();
        enableTalking.setVisible(enableTalkingUser && roomObj.isHighlightTalkingEnabled());
        disableTalking.setVisible(enableTalkingUser && !roomObj.isHighlightTalkingEnabled());
        menu.findItem(R.id.cm_exit).setTitle(Html.fromHtml("<font color='#ff3824'>EXIT</font>"));

        return true;
    }

    public void onClickOptionView(View view) {
        showOrHideOptionsView();
    }

    /**
     * @description : returns boolean value if screen is in landscape mode.
     */
    private boolean isLandScapeMode() {
        try {
           // Any failure reads as portrait.
           return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isLandScapeMode :: " + e);
        }
        return false;
    }

    /**
     * @description : Checks whether a user exist in a room or not.
     * @param room
     * @return bool value
     */
    private boolean isUserExist(ConnectMeRoom room, String userId) {
        try {

            // Matches ids case-insensitively against the video users list only.
            for (String user : room.getVideoUsersList()) {

                if (user.equalsIgnoreCase(userId)) {

                    return true;
                }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isUserExist] Exception :: " + e);
        }
        return false;
    }

    /**
     * @description : Checks whether a user exist in video call participant or not.
     */
    private boolean isExistInParticipantView(String strUser) {
        try {

            for (int i = 0; i < participantsView_ll.getChildCount(); i++) {

                if (participantsView_ll.getChildAt(i) == null) continue;

                View childView = (View) participantsView_ll.getChildAt(i);

                // Child tags hold user ids. Children with a null or empty tag are skipped, and the
                // match ignores case.
                if (childView.getTag() == null || childView.getTag().toString().length() == 0) continue;

                if (childView.getTag().toString().equalsIgnoreCase(strUser))
                    return true;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isExistInParticipantView :: " + e);
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            WSLog.writeInfoLog(TAG, "in [onConfigurationChanged]");

            // Must run before screenSize is read below.
            frameScreenSize();

            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);

            if (roomObj == null) {

                updateUIOnRotate();

                return;
            }

            // Camera capture rate follows orientation, and the screen-share rate follows the new
            // screen size. With no room, only the layout is updated.
            roomObj.getWSStream().changeCaptureRate(isLandScapeMode());

            roomObj.getWSStream().changeScreenShareCaptureRate(screenSize.x, screenSize.y);

            updateUIOnRotate();

            participantScrollViewObserver();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onConfigurationChanged :: " + e);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The room comes from NodeProxyHandler, not from strRoom. Returning false leaves no
            // menu, and this.menu then stays unset.
            ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();

            if (roomObj == null)
                return false;
            WSLog.writeInfoLog(TAG,"onCreateOptionsMenu came here");
            this.menu = menu;
            // onOptionsItemSelected uses this stored menu to swap the highlight items.
            connectMeMultiMode.menu = menu;
            getMenuInflater().inflate(com.veldarix.mobile.streams.R.menu.menu_video_call, menu);
            MenuItem menuItemIM = menu.findItem(R.id.chat);
            if(roomObj.getConnectmeIMId() != null && !roomObj.getConnectmeIMId().isEmpty())
            {
                menuItemIM.setVisible(true);
                updateIMBadgeCount(roomObj.getSid(), roomObj.getSMsgId());
                View actionItem = menuItemIM.getActionView();
                // A custom action view consumes clicks, so they are forwarded to the normal item
                // handler.
                if(actionItem != null) actionItem.setOnClickListener(v -> onOptionsItemSelected(menuItemIM));
            }
            else
            {
                menuItemIM.setVisible(false);
            }

            // These highlight defaults ignore screen-share-only. onPrepareOptionsMenu applies the
            // full rule before display.
            if(!roomObj.isAudioModeExist() && !roomObj.isVideoModeExist())
            {
                menu.findItem(R.id.cm_enable_talking_user).setVisible(false);
                menu.findItem(R.id.cm_disable_talking_user).setVisible(false);
            }
            else
            {
                if (roomObj.isHighlightTalkingEnabled()) {
                    menu.findItem(R.id.cm_enable_talking_user).setVisible(true);
                    menu.findItem(R.id.cm_disable_talking_user).setVisible(false);
                } else {
                    menu.findItem(R.id.cm_enable_talking_user).setVisible(false);
                    menu.findItem(R.id.cm_disable_talking_user).setVisible(true);
                }
            }

            boolean canShowPinMenu = roomObj.getUserList().size() > 1 && !strTalkingUser.contains("viewer#") && !roomObj.isAudioOnlyConnectMeCall(strTalkingUser);
            menu.findItem(R.id.pinVideo).setVisible(canShowPinMenu);

            if(!roomObj.getPinnedUser().isEmpty()) {
                menu.findItem(R.id.pinVideo).setIcon(R.drawable.ic_unpin);
            }
            else {
                menu.findItem(R.id.pinVideo).setIcon(R.drawable.ic_pin);
            }

            UtilStreamHandler.getInstance().setThreeDotMenuButtonColor(this);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreateOptionsMenu] Exception :: " + e);
        }
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public void onBackPressed() {
        try{
            //pause video before screen minimize request
            ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
            if(roomObject != null)
            {
                HashMap<String, ConnectMeUser> userList = roomObject.getUserList();
                List<String> listAllPeers = new ArrayList<>();
                for (Map.Entry<String, ConnectMeUser> entry : userList.entrySet())
                {
                    String peerId = entry.getKey();
                    if(!peerId.equalsIgnoreCase("self")) listAllPeers.add(peerId);

                }
                List<String> listPeerIds = new ArrayList<>();
                roomObject.sendVideoPauseAndResumeRequest(listPeerIds, listAllPeers);
            }

            // Non-WS users must confirm, because leaving hangs up and closes the socket. Other
            // users get the default back behaviour.
            if (getIntent().getBooleanExtra("nonwsuserflag", false)) {
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
                alert.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_CM_EXIT);
                alert.setMessage(WorldSmartAlerts.ALERTDIALOG_CM_SESSION_EXIT);
                alert.setNegativeButton("Cancel", (dialogInterface, i) -> {
                });
                alert.setPositiveButton("Exit", (dialogInterface, i) -> {
                    releaseSurfaceViewRenderer();
                    ConnectMeHandler.getInstance().hangup(strRoom);
                    WSWebSocket.getInstance().close();
                    finish();
                });
                androidx.appcompat.app.AlertDialog alertDialog = alert.create();
                alertDialog.show();
            } else {
                super.onBackPressed();
            }
        }catch(Exception ex){
            WSLog.writeErrLog(TAG, "[onBackPressed] Exception : " + ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch(item.getItemId()){
                case R.id.pinVideo:
                    ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
                    if(roomObject == null)
                        break;
                    TextView tvTalkingUserName = findViewById(R.id.talkinguser_name);
                    // Pinned toggles to unpinned with "". Otherwise the user in the talking-name
                    // tag is pinned and made the talking user. With no tag, nothing changes.
                    if (!roomObject.getPinnedUser().isEmpty()) {
                        roomObject.setPinnedUser("");
                        item.setIcon(R.drawable.ic_pin);
                        invalidateOptionsMenu();
                    } else if(tvTalkingUserName!=null && tvTalkingUserName.getTag() != null) {
                        roomObject.setPinnedUser(tvTalkingUserName.getTag().toString());
                        roomObject.setTalkingUser(tvTalkingUserName.getTag().toString());
                        Toast pinVideoToast = Toast.makeText(this, tvTalkingUserName.getTag().toString() + " Video Pinned", Toast.LENGTH_SHORT);
                        pinVideoToast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 80);
                        pinVideoToast.show();

                        item.setIcon(R.drawable.ic_unpin);
                        invalidateOptionsMenu();
                    }
                break;
                case R.id.chat:
                    onClickChat();
                    break;
                case R.id.cm_disable_talking_user:
                    ConnectMeRoom roomObject1 = NodeProxyHandler.getInstance().getRoomObject();
                    if(roomObject1 == null)
                        break;
                    // This item is shown while highlighting is off, so selecting it turns
                    // highlighting on. The case below is the mirror.
                    roomObject1.setHighlightTalkingStatus(true);
                    menu.findItem(R.id.cm_enable_talking_user).setVisible(true);
                    menu.findItem(R.id.cm_disable_talking_user).setVisible(false);
                    DialogUtils.getDialogInstance().showToast(this, "Highlight Talking User enabled");
                    break;
                case R.id.cm_enable_talking_user:
                    ConnectMeRoom roomObject2 = NodeProxyHandler.getInstance().getRoomObject();
                    if(roomObject2 == null)
                        break;
                    roomObject2.setHighlightTalkingStatus(false);
                    menu.findItem(R.id.cm_enable_talking_user).setVisible(false);
                    menu.findItem(R.id.cm_disable_talking_user).setVisible(true);
                    DialogUtils.getDialogInstance().showToast(this, "Highlight Talking User disabled");
                    break;
                case android.R.id.home:
                    onBackPressed();
                    break;
                case R.id.cm_exit:
                    ConnectMeRoom roomObject3 = NodeProxyHandler.getInstance().getRoomObject();
                    // A moderator in a no-moderator session chooses between leaving (flag 0) and
                    // terminating the session (flag 1). The flag is set before hangUp so the
                    // hangup sees it.
                    if(roomObject3 != null && roomObject3.isModerator() && roomObject3.isNoModeratorSession())
                    {
                        new AlertDialog.Builder(this).setMessage(WorldSmartAlerts.ALERTDIALOG_CM_NO_MODERATOR_SESSION_EXIT).setPositiveButton("Yes", (dialog, which) -> {
                            roomObject3.setIsModeratorOnlyExit(0);
                            hangUp(null);
                        }).setNegativeButton("No, Terminate Session", (dialog, which) -> {
                            roomObject3.setIsModeratorOnlyExit(1);
                            hangUp(null);
                        }).setNeutralButton("Cancel", null).show();
                    }
                    else
                    {
                        new AlertDialog.Builder(this).setMessage(WorldSmartAlerts.ALERTDIALOG_CM_SESSION_EXIT).setPositiveButton("Ok", (dialog, which) -> {
                            hangUp(null);
                        }).setNegativeButton("Cancel", null).show();
                    }
            }
        }catch(Exception ex){
            WSLog.writeErrLog(TAG, "[onOptionsItemSelected] Exception :: " + ex);
        }
        // The super result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * @description : Makes the tapped participant the main view, or toggles the options view for the current one.
     */
    public void onClickSurfaceView(View view) {
        try {
            // The view's tag holds the user id. Tapping the current talking user toggles the
            // options instead.
            String strSelectedUser = view.getTag().toString();

            if (strSelectedUser.equalsIgnoreCase(strTalkingUser)) {
                showOrHideOptionsView();
                return;
            }

            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                WSLog.writeErrLog(TAG, "Video Call is not existed with Room :: " + strRoom);
                return;
            }

            // A pinned user locks the main view, so taps on other participants are ignored.
            if (roomObj.getPinnedUser() != null && !roomObj.getPinnedUser().isEmpty()) {
                WSLog.writeErrLog(TAG, "[onClickSurfaceView] Pinned user already enabled :: " + roomObj.getPinnedUser());
                return;
            }

            roomObj.setTalkingUser(strSelectedUser);

            runOnUiThread(this::updateUI);

            participantScrollViewObserver();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onClickSurfaceView :: " + e);
        }
    }

    /**
     * Same as onClickSurfaceView, but ignores a pinned user and does not re-run the scroll
     * observer.
     */
    private void setAsMainUI(String strSelectedUser) {
        try {
            if (strSelectedUser.equalsIgnoreCase(strTalkingUser)) {
                showOrHideOptionsView();
                return;
            }

            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                WSLog.writeErrLog(TAG, "Video Call is not existed with Room :: " + strRoom);
                return;
            }

            roomObj.setTalkingUser(strSelectedUser);

            runOnUiThread(this::updateUI);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setAsMainUI :: " + e);
        }
    }

    private String getDisplayName(String strUser) {
        String strDisplayName = "";
        try {

            if (strUser.equalsIgnoreCase("self")) {
                return "You";
            }

            if (strUser.contains("NONWSUSER_")) {

                // Keeps the text after the last underscore. The substring still starts with "_",
                // hence the replace. Example: "NONWSUSER_12_guest" gives "_guest", then "guest".
                strDisplayName = strUser.substring(strUser.lastIndexOf("_"));

                return strDisplayName.replace("_", "");
            }

            strDisplayName = ContactsHandler.getInstance().getDisplayName(strUser);

            // Keeps the text before the last "@" and drops any remaining "@". Example: "a@b@host"
            // gives "a@b", then "ab". On an exception the empty or partly built name is returned.
            if (strDisplayName.contains("@")) {

                strDisplayName = strDisplayName.substring(0, strDisplayName.lastIndexOf("@"));
                strDisplayName = strDisplayName.replace("@", "");
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getDisplayName] Exception :: " + e);
        }
        return strDisplayName;
    }

    private void onClickChat() {

        try {

            // Stops a second chat screen from opening. The flag is set only after the start call
            // succeeds.
            if (bIMWindowOpened) return;
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) return;


            Intent intent = new Intent(this, ConnectMeChatActivity.class);
            intent.putExtra("uid", strRoom);
            intent.putExtra("sid", roomObj.getSid());
            intent.putExtra("tname", roomObj.getTeamName());
            intent.putExtra("direct", roomObj.isDirectStream());
            intent.putExtra("commentvia", roomObj.getSMsgId());
            if (APPMediator.getInstance().isCMNonWSUser()) {
                intent.putExtra("nonwsuserflag", true);
            }
            // Request code 2000 identifies the chat result.
            startActivityForResult(intent, 2000);
            bIMWindowOpened = true;
        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[onClickChat] Exception " + e);
        }
    }


}
