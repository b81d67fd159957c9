package com.veldarix.mobile.uiactivity.call;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ulm.ULMMenuHelper;
import com.veldarix.mobile.listeners.NetworkStateChangeListener;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import java.util.ArrayList;

public class ConnectMeActivity extends AppCompatActivity implements Animation.AnimationListener, NetworkStateChangeListener
{
    private final String TAG = ConnectMeActivity.class.getCanonicalName();

    private boolean isClickOnCopyUrl = false;
    /**
     * Key passed to ConnectMeHandler.getRoomObj; every method returns early when no room exists
     * under it.
     */
    private String strRoom;

    /**
     * Sets the popup items' visibility and titles from the current room state and installs the
     * click handler. Nothing happens if the room is unknown. Any exception is logged and can leave
     * the menu partly configured.
     */
    public void onCreatePopUpMenuMenu(PopupMenu menu)
    {
        try
        {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null)
                return;

            String moderator = roomObj.getModerator();
            String msisdn = ContactsHandler.getInstance().getLoggedInUser();

            Menu menu1 = menu.getMenu();

            // The copy items are hidden only for a non-direct stream where the user is not team
            // owner, the call is incoming and the user is not the moderator. Every other case
            // shows them.
            if ((roomObj.isDirectStream() == false) && (ContactsHandler.getInstance().isMySelfTeamOwner(roomObj.getSid(), ContactsHandler.getInstance().getLoggedInUser()) == false)) {
                if (roomObj.isIncoming() && !msisdn.equalsIgnoreCase(moderator)) {
                    menu1.findItem(R.id.cm_copy).setVisible(false);
                    menu1.findItem(R.id.cmCopyMeetingID).setVisible(false);
                }
                else {
                    menu1.findItem(R.id.cm_copy).setVisible(true);
                    menu1.findItem(R.id.cmCopyMeetingID).setVisible(true);
                }
            }
            else {
                menu1.findItem(R.id.cm_copy).setVisible(true);
                menu1.findItem(R.id.cmCopyMeetingID).setVisible(true);
            }

            // Later steps override this. The moderator block and the no-moderator check further
            // down may hide the waiting room again, so keep them after this line.
            menu1.findItem(R.id.cm_waiting_room).setVisible(true);
            // With the waiting room on, the title carries the size of participants list 1, e.g.
            // "... [ 3 ]".
            if (roomObj != null && roomObj.getWaitingRoomStatus() == 1)
                menu1.findItem(R.id.cm_waiting_room).setTitle(getResources().getString(R.string.cm_waiting_room)+ " [ "+ConnectMeHandler.getInstance().getParticipantsList(1).size() + " ]");
            else
                menu1.findItem(R.id.cm_waiting_room).setTitle(getResources().getString(R.string.txt_enable_wr));

            // Participants may be shown again below when the user is the moderator.
            if (roomObj.isIncoming())
                menu1.findItem(R.id.cm_participants).setVisible(false);
            else
                menu1.findItem(R.id.cm_participants).setVisible(true);

            if (roomObj != null && roomObj.getRecordingStartTime() != 0)
                menu1.findItem(R.id.cm_record).setTitle(R.string.txt_stop_recording);
            else
                menu1.findItem(R.id.cm_record).setTitle(R.string.txt_record_session);

            ArrayList<String> didArrayList = ConnectMeHandler.getInstance().fetchCMDidnosFromSharedPreferences();
            // This method only ever shows the bridge item. It needs a moderator, an ad hoc session
            // and at least one stored DID number.
            if (roomObj.isModerator() && roomObj.isAdhocSessionCall() && (didArrayList.size() > 0))
                menu1.findItem(R.id.cm_audio_conference_bridge).setVisible(true);

            // When the moderator is empty, neither branch runs, so the items keep the visibility
            // set above. Assign-moderator visibility is the same in both branches.
            if (moderator.isEmpty() == false && moderator.equalsIgnoreCase(msisdn) == false) {
                menu1.findItem(R.id.cm_participants).setVisible(false);
                menu1.findItem(R.id.cm_waiting_room).setVisible(false);
                menu1.findItem(R.id.cm_assign_moderator).setVisible(roomObj.isModerator() && !roomObj.isNewModerator());
            }
            else {
                if (moderator.equalsIgnoreCase(msisdn)) {
                    menu1.findItem(R.id.cm_participants).setVisible(true);
                    menu1.findItem(R.id.cm_waiting_room).setVisible(true);
                    menu1.findItem(R.id.cm_assign_moderator).setVisible(roomObj.isModerator() && !roomObj.isNewModerator());
                }
            }

            // Kept last so that it wins over every earlier waiting-room setting.
            if (roomObj.isModerator() && roomObj.isNoModeratorSession())
                menu1.findItem(R.id.cm_waiting_room).setVisible(false);

            menu.setOnMenuItemClickListener(item ->
            {
                switch (item.getItemId())
                {
                    // Only this item returns true, marking the click as consumed. The other items
                    // fall through to return false.
                    case R.id.cm_copy:
                        if(roomObj.getCopyUrl() != null && !roomObj.getCopyUrl().isEmpty()) {
                            ConnectMeHandler.getInstance().copyConnectMeUrl(this, roomObj.getCopyUrl());
                        } else {
                            // Records that a copy was requested while the URL is fetched from the
                            // server, because no URL is cached on the room yet.
                            isClickOnCopyUrl = true;
                            ConnectMeHandler.getInstance().getConnectMeCopyURLFromServer(roomObj.getSid());
                        }
                        return true;

                    case R.id.cmCopyMeetingID:
                    {
                        ClipboardManager clipboard = (ClipboardManager) StreamsApplication.getInstance().getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Message", roomObj.getMeetingID());
                        // The toast appears only when the clipboard service was obtained and the
                        // clip was set.
                        if (clipboard != null)
                        {
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(this, "Meeting ID Copied", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                    case R.id.cm_participants:
                        onClickParticipants();
                        break;

                    case R.id.cm_waiting_room:
                        onClickWaitingRoom(menu);
                        break;

                    case R.id.cm_assign_moderator:
                        onClickAssignModerator();
                        break;

                    case R.id.cm_screen_share_request:
                        onClickScreenShareRequests();
                        break;

                    case R.id.cm_record:
                        showCMRecordingActivity();
                        break;

                    case R.id.cm_audio_conference_bridge:
                        ShowAudioConferenceDetails(roomObj);
                        break;
                }
                return false;
            });
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"[onCreatePopUpMenuMenu] Exception : "+e);
        }
    }

    /**
     * Styles the inbound screen-share button from the room's mode and state. The copy buttons are
     * always shown.
     */
    private void addInboundCallOptions(ConnectMeRoom roomObj)
    {
        try
        {
            Button btn_screen_share = findViewById(R.id.btn_share_my_screen);
            Button btn_copy_url     = findViewById(R.id.btn_copy_url);
            Button btnCopyMeetingID = findViewById(R.id.btnCopyMeetingId);
            Button assignModerator  = findViewById(R.id.btn_revoke_assign_moderator_two);

            if(roomObj.isScreenShareModeExist()) {
                btn_screen_share.setVisibility(View.VISIBLE);
            } else {
                btn_screen_share.setVisibility(View.GONE);
            }

            if (roomObj.isScreenShareStarted())
            {
                btn_screen_share.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.screenshare_active, 0, 0);
                btn_screen_share.setText(getResources().getString(R.string.txt_stop_screen_share));
                btn_screen_share.setTextColor(getResources().getColor(R.color.ab_bgcolor));
            }
            else
            {
                btn_screen_share.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.screenshare, 0, 0);
                btn_screen_share.setText(getResources().getString(R.string.txt_share_my_screen));
                btn_screen_share.setTextColor(getResources().getColor(R.color.white));
            }

            initRecordOptionForIncoming();

            btn_copy_url.setVisibility(View.VISIBLE);
            btnCopyMeetingID.setVisibility(View.VISIBLE);

            // Shown either for an assigned moderator or when the start-session object grants
            // becoming moderator.
            if(roomObj.isAssignModerator() || (roomObj.getConnectStartSessionObject() != null && roomObj.getConnectStartSessionObject().getBecomeModeratorStatus())) {
                // The null checks let this run with a layout that lacks the second
                // assign-moderator button.
                if(assignModerator != null) {
                    assignModerator.setVisibility(View.VISIBLE);
                }
            } else {
                if(assignModerator != null) {
                    assignModerator.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"[addInboundCallOptions] Exception : "+e);
        }
    }

    private void addInboundSupervisoryCallOptions()
    {
        try
        {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                WSLog.writeErrLog(TAG, "[addInboundSupervisoryCallOptions] No Video call is available in this room ----------- " + strRoom);
                return;
            }

            Button btn_silent = findViewById(R.id.btn_silent);
            Button btn_whisper = findViewById(R.id.btn_whisper);
            Button btn_barge_in = findViewById(R.id.btn_barge_in);

            // All three buttons start hidden so that handleSupervisorButtons only has to reveal
            // the modes that are enabled. If it returns early they stay hidden.
            btn_silent.setVisibility(View.GONE);
            btn_whisper.setVisibility(View.GONE);
            btn_barge_in.setVisibility(View.GONE);

            handleSupervisorButtons(roomObj.getSupervisoryMode());

            // 1 = silent, 2 = whisper, 3 = barge-in
            btn_silent.setOnClickListener(v ->
            {
                // The mode is sent first, and then the border is updated for this user ("self").
                sendSupervisoryEventToServer(1);
                updateSupervisoryModeBorder("self");
            });

            btn_whisper.setOnClickListener(v ->
            {
                sendSupervisoryEventToServer(2);
                updateSupervisoryModeBorder("self");
            });

            btn_barge_in.setOnClickListener(v ->
            {
                sendSupervisoryEventToServer(3);
                updateSupervisoryModeBorder("self");
            });
        } catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[addInboundSupervisoryCallOptions] Exception : " + e);
        }
    }

    private void sendSupervisoryEventToServer(int superVisoryRequestedModeType)
    {
        try
        {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                WSLog.writeErrLog(TAG, "[sendSupervisoryEventToServer] No Video call is available in this room ----------- " + strRoom);
                return;
            }

            WSLog.writeErrLog(TAG, "[sendSupervisoryEventToServer] Supervisor mode type ----------- " + roomObj.getSupervisoryMode());
            // A requested mode is ignored unless the room is already in a supervisory mode above
            // zero. The new mode is stored before updateSupervisoryMode is called.
            if (roomObj.getSupervisoryMode() <= 0)
                return;

            roomObj.setSupervisoryMode(superVisoryRequestedModeType);
            roomObj.updateSupervisoryMode();
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[sendSupervisoryEventToServer] Exception : " + e);
        }
    }

    /**
     * Stores spvModeType on the room and lays out the supervisor controls for it. Only
     * Resources.NotFoundException is caught here; parse, index and null-view exceptions propagate
     * to the caller.
     */
    private void handleSupervisorButtons(int spvModeType)
    {
        boolean finalDisableValueInitial = false;

        try
        {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null)
            {
                WSLog.writeErrLog(TAG, "[handleSupervisorButtons] No Video call is available in this room ----------- " + strRoom);
                return;
            }

            // The mode is stored before any early return, so the room keeps spvModeType even when
            // the button layout below is never applied.
            roomObj.setSupervisoryMode(spvModeType);

            Button btn_silent = (Button) findViewById(R.id.btn_silent);
            Button btn_whisper = (Button) findViewById(R.id.btn_whisper);
            Button btn_barge_in = (Button) findViewById(R.id.btn_barge_in);

            String strMsisdn = roomObj.getModerator();
            String strSupModes = ULMMenuHelper.getInstance().getNonACDSupervisorModes(strMsisdn, strMsisdn);

            WSLog.writeInfoLog(TAG, "[handleSupervisorButtons] strSupModes : " + strSupModes +", iCallType = 2");
            if (strSupModes == null)
                return;

            String strContent = roomObj.getSupervisoryModeStatus();
            if(strContent == null){
                WSLog.writeInfoLog(TAG, "[handleSupervisorButtons] content values null");
                return;
            }

            // Only a status of 1 reveals any supervisor button; other values skip to the shared
            // layout below. A non-numeric status throws.
            int modeStatus = Integer.parseInt(strContent);
            if (modeStatus == 1)
            {
                // Modes come as "silent:whisper:bargeIn", a non-zero value enables the mode
                String[] arrValues = strSupModes.split(":");
                int iSilent = Integer.parseInt(arrValues[0]);
                int iWhisper = Integer.parseInt(arrValues[1]);
                int iBargeIn = Integer.parseInt(arrValues[2]);

                // True only when barge-in is the sole enabled mode, e.g. "0:0:5". In mode 3 that
                // hides the more button, since there is no other mode to switch to.
                if (iSilent == 0 && iWhisper == 0 && iBargeIn != 0) {
                    finalDisableValueInitial = true;
                }

                if (iSilent != 0)
                    btn_silent.setVisibility(View.VISIBLE);

                if (iWhisper != 0)
                    btn_whisper.setVisibility(View.VISIBLE);

                if (iBargeIn != 0)
                    btn_barge_in.setVisibility(View.VISIBLE);
            }

            // Recording is hidden for moderators and when the moderator has muted all recording.
            findViewById(R.id.btn_record_session).setVisibility(roomObj.isModerator() || roomObj.isModeratorMutedAllRecording() ? View.GONE : View.VISIBLE);
            findViewById(R.id.btn_copy_url).setVisibility(View.VISIBLE);
            findViewById(R.id.btnCopyMeetingId).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_option_row_two_layout).setVisibility(View.VISIBLE);

            // This reads back the mode stored above, so it equals spvModeType. The highlighted
            // button of the active mode gets ab_bgcolor and the others white. Values other than 1
            // to 3 change nothing past the shared rows above.
            switch (roomObj.getSupervisoryMode())
            {
                case 1:
                {
                    findViewById(R.id.rl_option_row_one_layout).setVisibility(View.GONE);
                    findViewById(R.id.btn_mute).setVisibility(View.GONE);
                    findViewById(R.id.btn_add_user).setVisibility(View.GONE);
                    findViewById(R.id.btn_video_speaker_image).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_share_my_screen).setVisibility(View.GONE);
                    findViewById(R.id.btn_revoke_assign_moderator_two).setVisibility(View.GONE);
                    findViewById(R.id.btn_more_for_supervisory).setVisibility(View.GONE);

                    btn_silent.setText(getResources().getString(R.string.txt_silent_mode));
                    btn_silent.setTextColor(getResources().getColor(R.color.ab_bgcolor));

                    btn_whisper.setText(getResources().getString(R.string.txt_switch_whisper_mode));
                    btn_whisper.setTextColor(getResources().getColor(R.color.white));

                    btn_barge_in.setText(getResources().getString(R.string.txt_switch_barge_in_mode));
                    btn_barge_in.setTextColor(getResources().getColor(R.color.white));
                }
                break;

                case 2:
                {
                    setVisibility(findViewById(R.id.rl_option_row_one_layout), roomObj.isVideoModeExist());
                    showAudioControlIcons();

                    findViewById(R.id.btn_add_user).setVisibility(View.GONE);
                    findViewById(R.id.btn_share_my_screen).setVisibility(View.GONE);
                    findViewById(R.id.btn_revoke_assign_moderator_two).setVisibility(View.GONE);
                    findViewById(R.id.btn_more_for_supervisory).setVisibility(View.GONE);

                    btn_silent.setText(getResources().getString(R.string.txt_switch_silent_mode));
                    btn_silent.setTextColor(getResources().getColor(R.color.white));

                    btn_whisper.setText(getResources().getString(R.string.txt_whisper_mode));
                    btn_whisper.setTextColor(getResources().getColor(R.color.ab_bgcolor));

                    btn_barge_in.setText(getResources().getString(R.string.txt_switch_barge_in_mode));
                    btn_barge_in.setTextColor(getResources().getColor(R.color.white));
                }
                break;

                case 3:
                {
                    setVisibility(findViewById(R.id.rl_option_row_one_layout), roomObj.isVideoModeExist());
                    showAudioControlIcons();
                    findViewById(R.id.btn_add_user).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_share_my_screen).setVisibility(roomObj.isScreenShareModeExist() ? View.VISIBLE : View.GONE);
                    findViewById(R.id.btn_revoke_assign_moderator_two).setVisibility(View.GONE);
                    findViewById(R.id.btn_more_for_supervisory).setVisibility(finalDisableValueInitial ? View.GONE : View.VISIBLE);

                    // In barge-in all three mode buttons are hidden again, even if the status
                    // check revealed them; switching is reached through the more button instead.
                    btn_silent.setVisibility(View.GONE);
                    btn_whisper.setVisibility(View.GONE);
                    btn_barge_in.setVisibility(View.GONE);

                    btn_silent.setText(getResources().getString(R.string.txt_switch_silent_mode));
                    btn_silent.setTextColor(getResources().getColor(R.color.white));

                    btn_whisper.setText(getResources().getString(R.string.txt_switch_whisper_mode));
                    btn_whisper.setTextColor(getResources().getColor(R.color.white));

                    btn_barge_in.setText(getResources().getString(R.string.txt_barge_in_mode));
                    btn_barge_in.setTextColor(getResources().getColor(R.color.ab_bgcolor));
                }
                break;
            }
        }
        catch (Resources.NotFoundException e)
        {
            WSLog.writeErrLog(TAG, "[handleSupervisorButtons] Exception : " + e);
        }
    }

    /**
     * The blocks run in order and later ones override earlier ones. If both video and audio modes
     * exist, the audio block wins: audio is hidden and video is shown.
     */
    private void addOutGoingCallOptions(ConnectMeRoom roomObj)
    {
        try
        {
            Button btn_video_call = findViewById(R.id.btn_video_call);
            Button btn_audio_call = findViewById(R.id.btn_audio_call);
            Button btn_im = findViewById(R.id.btn_im_chat);
            Button btn_screen_share = findViewById(R.id.btn_screen_share);
            Button assignModerator = findViewById(R.id.btn_revoke_assign_moderator_one);

            if (roomObj.isModerator() && roomObj.isScreenShareOnly())
            {
                btn_video_call.setVisibility(View.VISIBLE);
                btn_video_call.setText(getResources().getString(R.string.txt_start_video_call));
                btn_audio_call.setVisibility(View.VISIBLE);
                btn_audio_call.setText(getResources().getString(R.string.txt_start_audio_call));
            }

            if (roomObj.isVideoModeExist())
            {
                btn_video_call.setSelected(true);
                btn_video_call.setVisibility(View.GONE);

                btn_audio_call.setVisibility(View.VISIBLE);
                btn_audio_call.setSelected(false);

                btn_audio_call.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call, 0, 0);
                btn_audio_call.setText(getResources().getString(R.string.txt_switch_audio_call));
                btn_audio_call.setTextColor(getResources().getColor(R.color.white));
            }

            if (roomObj.isAudioModeExist())
            {
                btn_audio_call.setSelected(true);
                btn_audio_call.setVisibility(View.GONE);

                btn_video_call.setVisibility(View.VISIBLE);
                btn_video_call.setSelected(false);
                btn_video_call.setText(R.string.txt_switch_video_call);
            }

            // Screen share also counts as active when it was started before the session began.
            if (roomObj.isScreenShareStarted() || roomObj.isSCStartedBeforeStartSession)
            {
                btn_screen_share.setSelected(true);
                btn_screen_share.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.screenshare_active, 0, 0);
                btn_screen_share.setText(getResources().getString(R.string.txt_stop_screen_share));
                btn_screen_share.setTextColor(getResources().getColor(R.color.ab_bgcolor));
            }
            else
            {
                btn_screen_share.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.screenshare, 0, 0);
                btn_screen_share.setText(getResources().getString(R.string.txt_start_screen_share));
                btn_screen_share.setTextColor(getResources().getColor(R.color.white));
                btn_screen_share.setSelected(false);
            }

            // IM counts as active only when the mode exists and the IM id is non-empty. Both
            // branches mark the button selected; only the icon, text and colour differ.
            if (roomObj.isIMModeExist() && roomObj.getConnectmeIMId() != null && !roomObj.getConnectmeIMId().isEmpty())
            {
                btn_im.setSelected(true);
                btn_im.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_active, 0, 0);
                btn_im.setText(getResources().getString(R.string.txt_stop_im));
                btn_im.setTextColor(getResources().getColor(R.color.ab_bgcolor));
            }
            else
            {
                btn_im.setSelected(true);
                btn_im.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message, 0, 0);
                btn_im.setText(getResources().getString(R.string.txt_start_im));
                btn_im.setTextColor(Color.WHITE);
            }

            // Assign-moderator mode hides the call and IM buttons. If the view is missing, the
            // null is caught and logged by the catch below.
            if (roomObj.isAssignModerator())
            {
                btn_audio_call.setVisibility(View.GONE);
                btn_video_call.setVisibility(View.GONE);

                btn_im.setVisibility(View.GONE);
                assignModerator.setVisibility(View.VISIBLE);
            }
            else
            {
                assignModerator.setVisibility(View.GONE);
            }
            // Applied last so that IM stays hidden for a moderator in a no-moderator session,
            // whatever was set above.
            if (roomObj.isModerator() && roomObj.isNoModeratorSession())
                setVisibility(btn_im, false);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[addOutGoingCallOptions] Exception : " + e);
        }
    }
}
