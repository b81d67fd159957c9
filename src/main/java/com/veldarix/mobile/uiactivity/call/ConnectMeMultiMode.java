/*
 * Drives the media-selection dialog and the screen-share lifecycle for one ConnectMe room, which
 * it looks up through ConnectMeHandler by the room key strRoom. Media types are bit masks: 2
 * audio, 4 video, 8 screen share, 16 IM. showAllMediaMenu inflates the dialog, ticks boxes from
 * the room's mask and wires their listeners. The Apply handler builds a new mask and passes it to
 * processConnectMeMediaChannel, which updates the room and starts or stops screen share.
 * startScreenShare asks for capture permission, and the owning Activity must forward the result to
 * onResultFromActivity, which hands the capture intent to the room; updateMediaType compares the
 * room's mask with the last one applied and asks the listener to restart the UI or close chat.
 */
package com.veldarix.mobile.uiactivity.call;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.service.ScreenShareService;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ConnectMeMultiMode {

    /**
     * Log tag for every WSLog call in this class; it is the fully qualified class name.
     */
    private static String TAG = ConnectMeMultiMode.class.getName();
    /**
     * Used as an Activity throughout: it is cast to Activity to inflate layouts, start the capture
     * intent, find views and run on the UI thread, so a plain Context makes those steps throw and
     * be logged.
     */
    private Context context;
    /**
     * Key passed to ConnectMeHandler.getRoomObj on nearly every call. The room is fetched again
     * each time rather than held, so a room removed from the handler shows up here as null.
     */
    private String strRoom;
    /**
     * Last inflated manage-media dialog view, kept so stopScreenShare and
     * uppdateRemoteScreenShareOption can untick or disable the screen share request box while the
     * dialog is open; it is null until showAllMediaMenu first runs.
     */
    public View cmManageMediaView = null;
    /**
     * Options menu supplied by the owner. verifyMultiMode, processConnectMeMediaChannel and
     * onResultFromActivity toggle items in it, so it must be assigned before those calls.
     */
    public Menu menu = null;
    /**
     * Mask last applied by updateMediaType. It starts at 0, so the first call with any nonzero
     * room mask counts as a change.
     */
    public int iMediaType = 0;
    /**
     * True when this instance serves the IM window; updateMediaType closes chat only in that case,
     * once the IM bit (16) drops.
     */
    private boolean isIMWindow = false;
    /**
     * Request codes that onResultFromActivity switches on; the owning Activity must pass them
     * through unchanged from its own result callback.
     */
    public static final int RESULT_SCREEN_SHARE_CODE = 1000;
    public static final int RESULT_IM_CODE = 2000;
    public static final int RESULT_NOTIFY_CHIME = 3000;
    /**
     * Callback into the owning screen. updateMediaType and onResultFromActivity call it directly,
     * so it must be non-null by then.
     */
    public ConnectMeMultiModeListener listener;

    /**
     * Actions this class asks its host to perform; of these, restartUI, closeChatWindow and
     * onReturnFromIMWindow are called in this class.
     */
    public interface ConnectMeMultiModeListener {
        void restartUI();

        void hangupCall();

        void openChatWindow();

        void closeChatWindow();

        void onReturnFromIMWindow();

        void onModeratorConnectionLost(int conid, long timestamp, boolean sendFeedback);
    }

    /**
     * Only stores its arguments and does no room lookup, so the room named by strRoom need not
     * exist yet.
     */
    public ConnectMeMultiMode(Context context, String strRoom, ConnectMeMultiModeListener listener, boolean isIMWindow) {
        this.context = context;
        this.strRoom = strRoom;
        this.listener = listener;
        this.isIMWindow = isIMWindow;
    }

    /**
     * Shows the manage-media menu item once the room exists. It does nothing while menu is null or
     * lacks that item, so call it after the menu has been set.
     */
    public void verifyMultiMode() {
        try {

            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj != null) {
                if (menu != null) {
                    if(menu.findItem(R.id.cm_manage_media) != null) {
                        menu.findItem(R.id.cm_manage_media).setVisible(true);
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[verifyMultiMode] Exception : " + e);
        }
    }

    /**
     * Builds and shows the manage-media dialog. The moderator (the logged-in user, compared
     * case-insensitively) gets the remote-deskshare box set from the room. Others lose the
     * select-all box and get the screen share request box, which is enabled only when the room
     * allows sharing my desk and is ticked from the room's flag.
     */
    public void showAllMediaMenu() {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);

            int mediaType = 0;

            if (roomObj != null) {
                mediaType = roomObj.getMediaType();
            }

            WSLog.writeInfoLog(TAG, "[showAllMediaMenu] : mediaType = " + mediaType);
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // A new view is inflated each time and stored in the field, so remote updates reach
            // the latest dialog.
            cmManageMediaView = inflater.inflate(R.layout.cm_manage_media, null);

            TextView titleTV = cmManageMediaView.findViewById(R.id.title_tv);
            titleTV.setText("Connect Manage Media");

            if (BuddyStatusHandler.getInstance().getLoggedInUser().equalsIgnoreCase(roomObj.getModerator())) {
                cmManageMediaView.findViewById(R.id.cm_remote_deskshare).setVisibility(View.GONE);
                if(roomObj.isRemoteDeskshareEnable())
                {
                    ((CheckBox) cmManageMediaView.findViewById(R.id.cm_remote_deskshare)).setChecked(true);
                }else {
                    ((CheckBox) cmManageMediaView.findViewById(R.id.cm_remote_deskshare)).setChecked(false);
                }

            } else {
                cmManageMediaView.findViewById(R.id.cm_select_all).setVisibility(View.GONE);
                WSLog.writeInfoLog(TAG,"[showAllMediaMenu]  roomObj.isShareMyDeskEnable : "+roomObj.isShareMyDeskEnable());
                if(!roomObj.isShareMyDeskEnable())
                {
                    ((CheckBox) cmManageMediaView.findViewById(R.id.cm_screen_share_request)).setEnabled(false);
                }else {
                    ((CheckBox) cmManageMediaView.findViewById(R.id.cm_screen_share_request)).setEnabled(true);
                }
                cmManageMediaView.findViewById(R.id.cm_screen_share_request).setVisibility(View.VISIBLE);
                if(roomObj.isShareMyDeskChecked())
                {
                    ((CheckBox) cmManageMediaView.findViewById(R.id.cm_screen_share_request)).setChecked(true);
                }else {
                    ((CheckBox) cmManageMediaView.findViewById(R.id.cm_screen_share_request)).setChecked(false);
                }
            }

            Dialog builder = new Dialog(context);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setCancelable(true);
            builder.setContentView(cmManageMediaView);
            builder.show();
            // These three steps must stay in this order: tick from the mask, compute the
            // select-all and Apply state, then attach listeners. This way the initial ticks don't
            // run the mutual-exclusion and select-all handlers.
            makeCheckedMediaOption(mediaType, cmManageMediaView, roomObj);
            isAllMediaSelected(cmManageMediaView);
            checkCMMediaOption(cmManageMediaView, builder, roomObj);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showAllMediaMenu] Exception : " + e);
        }
    }

    /**
     * Called for incoming rooms so the viewer can see the audio, video and deskshare choices but
     * not change them.
     */
    private void disableAllCheckBoxOptionAtViewer(View cmManageView) {
        try {
            ((CheckBox) cmManageView.findViewById(R.id.cm_deskshare)).setEnabled(false);
            ((CheckBox) cmManageView.findViewById(R.id.cm_video_call)).setEnabled(false);
            ((CheckBox) cmManageView.findViewById(R.id.cm_audio_call)).setEnabled(false);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[disableAllCheckBoxOptionAtViewer] Exception : " + e);
        }
    }

    /**
     * Reads bits 2, 4 and 8 of the mask into the audio, video and deskshare boxes; e.g. mask 10
     * (2|8) ticks audio and deskshare. It only ticks and never clears, so a box already ticked
     * stays ticked, and bit 16 is ignored.
     */
    private void makeCheckedMediaOption(int mediaType, View cmManageMediaView, ConnectMeRoom roomObj) {
        boolean isAudioRadioSelected = (mediaType & 2) != 0;
        boolean isVideoRadioSelected = (mediaType & 4) != 0;
        boolean isScreenShareRadioSelected = (mediaType & 8) != 0;

        try {
            if (isAudioRadioSelected) {
                ((CheckBox) cmManageMediaView.findViewById(R.id.cm_audio_call)).setChecked(true);
            }
            if (isVideoRadioSelected) {
                ((CheckBox) cmManageMediaView.findViewById(R.id.cm_video_call)).setChecked(true);
            }
            if (isScreenShareRadioSelected) {
                ((CheckBox) cmManageMediaView.findViewById(R.id.cm_deskshare)).setChecked(true);
            }
            // Runs after ticking, so the viewer still sees the room's mask, only with the boxes
            // locked.
            if (roomObj.isIncoming()) {
                disableAllCheckBoxOptionAtViewer(cmManageMediaView);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[makeCheckedMediaOption] Exception : " + e);
        }
    }


    /**
     * Keeps select-all and the Apply control in line with the boxes. Select-all is ticked only
     * when audio, video and deskshare are all ticked and at least one of remote deskshare or
     * screen share request is. Changing select-all here fires its listener from
     * checkCMMediaOption.
     */
    public void isAllMediaSelected(View cmManageMediaView) {

        try {

            if (((CheckBox) cmManageMediaView.findViewById(R.id.cm_audio_call)).isChecked() &&
                (((CheckBox) cmManageMediaView.findViewById(R.id.cm_remote_deskshare)).isChecked() ||
                        ((CheckBox) cmManageMediaView.findViewById(R.id.cm_screen_share_request)).isChecked()) &&
                ((CheckBox) cmManageMediaView.findViewById(R.id.cm_video_call)).isChecked() &&
                ((CheckBox) cmManageMediaView.findViewById(R.id.cm_deskshare)).isChecked()) {
                ((CheckBox) cmManageMediaView.findViewById(R.id.cm_select_all)).setChecked(true);
            } else {
                ((CheckBox) cmManageMediaView.findViewById(R.id.cm_select_all)).setChecked(false);
            }

            // With none of the three media boxes ticked, Apply is greyed and a validation message
            // is shown. Apply stays clickable, but its handler then gets a mask of 0 or 16 and
            // leaves the dialog open.
            if (!((CheckBox) cmManageMediaView.findViewById(R.id.cm_audio_call)).isChecked() &&
                !((CheckBox) cmManageMediaView.findViewById(R.id.cm_video_call)).isChecked() &&
                !((CheckBox) cmManageMediaView.findViewById(R.id.cm_deskshare)).isChecked()) {
                TextView tvOk = cmManageMediaView.findViewById(R.id.ok_tv);
                tvOk.setTextColor(cmManageMediaView.getResources().getColor(R.color.colorPrimary_Gray));
                TextView tvSelectValidation = (TextView) cmManageMediaView.findViewById(R.id.tv_select_validation);
                tvSelectValidation.setVisibility(View.VISIBLE);
            } else {
                TextView tvOk = cmManageMediaView.findViewById(R.id.ok_tv);
                // The brand color is read through the Activity, so context must be one here too.
                tvOk.setTextColor(APPMediator.getInstance().getBrandColor((Activity)context, R.attr.colorPrimary));

                TextView tvSelectValidation = (TextView) cmManageMediaView.findViewById(R.id.tv_select_validation);
                tvSelectValidation.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isAllMediaSelected] Exception : " + e);
        }
    }

    /**
     * Wires the dialog's listeners and buttons. Every box change re-runs isAllMediaSelected. Apply
     * turns the boxes into a mask and hands it to processConnectMeMediaChannel, while Cancel only
     * dismisses and leaves the room unchanged.
     */
    private void checkCMMediaOption(View cmManageMediaView, Dialog alertDialog, ConnectMeRoom roomObj) {
        try {

            TextView cancelBtn = cmManageMediaView.findViewById(R.id.cancel_tv);
            TextView okBtn = cmManageMediaView.findViewById(R.id.ok_tv);
            // Relabels the OK control for this dialog.
            okBtn.setText("Apply");

            ((CheckBox) cmManageMediaView.findViewById(R.id.cm_select_all)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (((CheckBox) cmManageMediaView.findViewById(R.id.cm_select_all)).isChecked()) {
                        // 30 is 2|4|8|16. makeCheckedMediaOption ticks the audio, video and
                        // deskshare boxes for bits 2, 4 and 8 and ignores 16. Those ticks fire the
                        // listeners attached below, so the audio/video exclusion applies to them.
                        makeCheckedMediaOption(30, cmManageMediaView, roomObj);
                        // Fetches the room again by key, shadowing the parameter, to decide which
                        // screen share box select-all should tick.
                        ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);

                        if (BuddyStatusHandler.getInstance().getLoggedInUser().equalsIgnoreCase(roomObj.getModerator())) {
                            ((CheckBox) cmManageMediaView.findViewById(R.id.cm_remote_deskshare)).setChecked(true);
                        } else {
                            ((CheckBox) cmManageMediaView.findViewById(R.id.cm_screen_share_request)).setChecked(true);
                        }
                    } else {
                        // Everything is cleared only when all boxes are still ticked. That
                        // separates a user unticking select-all from isAllMediaSelected unticking
                        // it after one box was cleared: in the second case a box is already off,
                        // so nothing more is cleared.
                        if (((CheckBox) cmManageMediaView.findViewById(R.id.cm_audio_call)).isChecked() &&
                                ((CheckBox) cmManageMediaView.findViewById(R.id.cm_video_call)).isChecked() &&
                                ((CheckBox) cmManageMediaView.findViewById(R.id.cm_deskshare)).isChecked()&&
                                (((CheckBox) cmManageMediaView.findViewById(R.id.cm_remote_deskshare)).isChecked() ||
                                        ((CheckBox) cmManageMediaView.findViewById(R.id.cm_screen_share_request)).isChecked())) {

                            ((CheckBox) cmManageMediaView.findViewById(R.id.cm_audio_call)).setChecked(false);
                            ((CheckBox) cmManageMediaView.findViewById(R.id.cm_video_call)).setChecked(false);
                            ((CheckBox) cmManageMediaView.findViewById(R.id.cm_deskshare)).setChecked(false);
                            ((CheckBox) cmManageMediaView.findViewById(R.id.cm_remote_deskshare)).setChecked(false);
                            ((CheckBox) cmManageMediaView.findViewById(R.id.cm_screen_share_request)).setChecked(false);

                        }
                    }
                    // Recomputes select-all and Apply after any change made above.
                    isAllMediaSelected(cmManageMediaView);
                }
            });

            ((CheckBox) cmManageMediaView.findViewById(R.id.cm_audio_call)).setOnCheckedChangeListener((buttonView, isAudioChecked) -> {
                // Ticking audio clears video, and the video listener does the reverse, so at most
                // one of the two stays ticked. Unticking does not touch the other box.
                if (isAudioChecked) {
                    ((CheckBox) cmManageMediaView.findViewById(R.id.cm_video_call)).setChecked(false);

                }
                isAllMediaSelected(cmManageMediaView);
            });

            ((CheckBox) cmManageMediaView.findViewById(R.id.cm_video_call)).setOnCheckedChangeListener((buttonView, isVideoChecked) -> {
                if (isVideoChecked) {
                    ((CheckBox) cmManageMediaView.findViewById(R.id.cm_audio_call)).setChecked(false);
                }
                isAllMediaSelected(cmManageMediaView);
            });

            ((CheckBox) cmManageMediaView.findViewById(R.id.cm_deskshare)).setOnCheckedChangeListener((buttonView, isDesktopChecked) -> {
                isAllMediaSelected(cmManageMediaView);
            });

            ((CheckBox) cmManageMediaView.findViewById(R.id.cm_remote_deskshare)).setOnCheckedChangeListener((buttonView, isChecked) -> {
                isAllMediaSelected(cmManageMediaView);
            });

            ((CheckBox) cmManageMediaView.findViewById(R.id.cm_screen_share_request)).setOnCheckedChangeListener((buttonView, isChecked) -> {
                isAllMediaSelected(cmManageMediaView);
            });

            cancelBtn.setOnClickListener((cancelbtnView) -> {
                WSLog.writeInfoLog(TAG,"[cancel] ");
                alertDialog.dismiss();
            });

            // Apply handler. The room is fetched again, so if it ended while the dialog was open
            // the dialog just closes.
            okBtn.setOnClickListener((cancelbtnView) -> {
                WSLog.writeInfoLog(TAG,"[Ok] ");
                boolean changedStatusOfScreenshare = false;
                int pos = 0;
                ConnectMeRoom currentRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
                if (currentRoom == null) {
                    alertDialog.dismiss();
                    return;
                }

                // Select-all maps to 12 (video 4 plus screen share 8), not to audio. The screen
                // share flag for the user's role is set to true, and changedStatusOfScreenshare
                // records whether it was false before.
                if (((CheckBox) cmManageMediaView.findViewById(R.id.cm_select_all)).isChecked()) {
                    pos = 12;
                    // For non-incoming rooms the remote-deskshare flag is updated; for incoming
                    // ones, the share-my-desk flag.
                    if(!currentRoom.isIncoming()) {
                        if (currentRoom != null) {
                            changedStatusOfScreenshare = !currentRoom.isRemoteDeskshareEnable();
                            currentRoom.setRemoteDeskshareEnable(true);
                        }
                    }else {
                        if (currentRoom != null) {
                            changedStatusOfScreenshare = !currentRoom.isShareMyDeskChecked();
                            currentRoom.setisShareMyDeskChecked(true);
                        }
                    }

                } else {

                    // Video wins over audio, giving 4, else audio gives 2, else 0; deskshare then
                    // ORs in 8. E.g. audio and deskshare ticked gives 2|8 = 10.
                    if (((CheckBox) cmManageMediaView.findViewById(R.id.cm_video_call)).isChecked()) {

                        pos = 4;

                    } else if (((CheckBox) cmManageMediaView.findViewById(R.id.cm_audio_call)).isChecked()) {

                        pos = 2;

                    } else {

                        pos = 0;

                    }

                    if (((CheckBox) cmManageMediaView.findViewById(R.id.cm_deskshare)).isChecked()) {

                        pos |= 8;

                    }

                    // changedStatusOfScreenshare ends up true only when the flag flips: ticked
                    // while it was off, or unticked while it was on.
                    if(!currentRoom.isIncoming()) {

                        if (((CheckBox) cmManageMediaView.findViewById(R.id.cm_remote_deskshare)).isChecked()) {

                            if (currentRoom != null) {
                                changedStatusOfScreenshare = !currentRoom.isRemoteDeskshareEnable();
                                currentRoom.setRemoteDeskshareEnable(true);
                            }

                        } else {

                            if (currentRoom != null) {
                                changedStatusOfScreenshare = currentRoom.isRemoteDeskshareEnable();
                                currentRoom.setRemoteDeskshareEnable(false);
                            }

                        }
                    }else {

                        if (((CheckBox) cmManageMediaView.findViewById(R.id.cm_screen_share_request)).isChecked()) {

                            if (currentRoom != null) {
                                changedStatusOfScreenshare = !currentRoom.isShareMyDeskChecked();
                                currentRoom.setisShareMyDeskChecked(true);
                            }

                        } else {

                            if (currentRoom != null) {
                                changedStatusOfScreenshare = currentRoom.isShareMyDeskChecked();
                                currentRoom.setisShareMyDeskChecked(false);
                            }

                        }

                    }

                }

                // The IM bit is never chosen in the dialog. It is copied from the room so that
                // applying media keeps chat; e.g. 10 on a room with mask 18 becomes 26.
                if ((16 & currentRoom.getMediaType()) != 0) {
                    pos |= 16;
                }

                WSLog.writeInfoLog(TAG, "mediaType : " + pos);
                // A mask of 0 or 16 means no media box was chosen, so the dialog stays open with
                // the validation message from isAllMediaSelected.
                if (pos != 0 && pos != 16) {
                    processConnectMeMediaChannel(pos, changedStatusOfScreenshare);
                    alertDialog.dismiss();
                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[checkCMMediaOption] Exception : " + e);
        }
    }

    /**
     * Applies a mask chosen in the dialog, resetting mute state first, before any early return.
     * Non-incoming rooms stop when both the mask and the screen share flag are unchanged; incoming
     * rooms stop unless the share-my-desk flag changed. Moderators then send updates and start or
     * stop capture, while others update the menu and may ask to share their screen.
     */
    public void processConnectMeMediaChannel(int pos, boolean changedStatusOfScreenshare) {
        try {
            WSLog.writeInfoLog(TAG, "[processConnectMeMediaChannel] ::" + " newMedia : " + pos + " changedStatusOfScreenshare : " + changedStatusOfScreenshare);

            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                return;
            }

            checkResetModeratorMute(pos);
            if(!roomObj.isIncoming()) {
                if (roomObj.getMediaType() == pos && !changedStatusOfScreenshare) {
                    WSLog.writeErrLog(TAG, "[processConnectMeMediaChannel] returning as Moderator didn't change any MultiMode option");
                    return;
                }
            }else {
                if (!changedStatusOfScreenshare) {
                    WSLog.writeErrLog(TAG, "[processConnectMeMediaChannel] returning as Viewer didn't change any MultiMode option");
                    return;
                }
            }

            if (roomObj.isModerator()) {
                // A change of the flag alone is sent at once, even if the mask turns out unchanged
                // below.
                if(changedStatusOfScreenshare) {
                    roomObj.sendMediaTypeUpdate();
                }

                if (roomObj.getMediaType() == pos) {

                    WSLog.writeInfoLog(TAG, "[processConnectMeMediaChannel] have same Media Type, so not changing any thing");
                    return;
                }

                // The mask is written as both mediatype and allow_mediatype, checked into the
                // room, then sent.
                JSONObject jmediaobj = new JSONObject();
                jmediaobj.put("mediatype", pos);
                jmediaobj.put("allow_mediatype", pos);
                roomObj.verifyAndUpdateMediaType(jmediaobj);
                roomObj.sendMediaTypeUpdate();
                if (roomObj.isModerator()) {
                    // Bit 8 decides capture: set with no capture running starts it, clear with
                    // capture running stops it; otherwise nothing changes.
                    int iScreenShare = pos & 8;
                    WSLog.writeInfoLog(TAG, " iScreenShare : " + iScreenShare + " roomObj.isScreenShareStarted() : " + roomObj.isScreenShareStarted());
                    if (iScreenShare != 0) { //if screen share option selected
                        if (!roomObj.isScreenShareStarted()) {
                            startScreenShare();
                        }
                    } else {
                        if (roomObj.isScreenShareStarted()) {
                            stopScreenShare();
                        }
                    }

                }
            } else {
                WSLog.writeInfoLog(TAG, "roomObj.isShareMyDeskChecked() : " + roomObj.isShareMyDeskChecked() + " roomObj.isScreenShareStarted() : " + roomObj.isScreenShareStarted());
                // menu is used here directly, so it must be set before the viewer path runs.
                MenuItem startScreenShareItem = menu.findItem(R.id.start_screen_share);
                MenuItem stopScreenShareItem = menu.findItem(R.id.stop_screen_share);
                // A viewer who has ticked share my desk but is not yet sharing sends an
                // "ss_request" with an empty payload, and the menu switches to show stop.
                if(roomObj.isShareMyDeskChecked() && !roomObj.isScreenShareStarted()) {
                    JSONObject jobject = new JSONObject();
                    roomObj.sendRequestForScreenShare(jobject, "ss_request");
                    if (startScreenShareItem != null && stopScreenShareItem != null) {
                        startScreenShareItem.setVisible(false);
                        stopScreenShareItem.setVisible(true);
                    }
                }else if(roomObj.isScreenShareStarted()) {
                    if(!roomObj.isShareMyDeskChecked()) {
                        if (startScreenShareItem != null && stopScreenShareItem != null) {
                            startScreenShareItem.setVisible(false);
                            stopScreenShareItem.setVisible(false);
                        }
                    }else {
                        if (startScreenShareItem != null && stopScreenShareItem != null) {
                            startScreenShareItem.setVisible(true);
                            stopScreenShareItem.setVisible(false);
                        }
                    }
                }else {
                    if (startScreenShareItem != null && stopScreenShareItem != null) {
                        startScreenShareItem.setVisible(false);
                        stopScreenShareItem.setVisible(false);
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processConnectMeMediaChannel] Exception : " + e);
        }
    }

    /**
     * Called for every applied mask, but only 8, 16 and 24 trigger the reset; a mask such as 26
     * carries audio (bit 2) and leaves mute state alone.
     */
    private void checkResetModeratorMute(int pos) {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            WSLog.writeInfoLog(TAG, "checkResettModeratorMute ::::: " + roomObj.getMediaType());
            // Pos 8, 16 and 24 carry neither audio nor video. The room-wide mute flag and
            // every user's mute state are cleared.
            if (pos == 16 || pos == 8 || pos == 24) {
                roomObj.setModeratorAudioMuteAll(false);
            }
            if (pos == 16 || pos == 8 || pos == 24) {
                HashMap<String, ConnectMeUser> roomUserList = roomObj.getUserList();
                for (String uid : roomUserList.keySet()) {
                    ConnectMeUser car = roomUserList.get(uid);
                    car.setMuteInProgress(false);
                    car.setMuteStatus(false);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[checkResettModeratorMute] Exception : " + e);
        }
    }

    /**
     * Defers screen share by 1500 ms on a Timer thread. The task cancels its own timer so that
     * thread ends after this single run, then moves to the UI thread, where the capture activity
     * is started or the request sent.
     */
    public void startScreenShareInTimer() {
        try {
            Timer timerSchedule = new Timer();
            timerSchedule.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerSchedule.cancel();
                    startScreenShareOnMainThread();
                }
            }, 1500);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startScreenShareInTimer] Exception : " + e);
        }
    }

    /**
     * Unlike the rest of this class, it takes the room from NodeProxyHandler instead of looking it
     * up by strRoom. Moderators start capture; others send an "ss_request" with an empty payload.
     */
    private void startScreenShareOnMainThread() {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();
                    if (roomObj.isModerator()) {
                        startScreenShare();
                    } else {
                        JSONObject jobject = new JSONObject();
                        roomObj.sendRequestForScreenShare(jobject, "ss_request");
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startScreenShareOnMainThread] Exception : " + e);
        }

    }

    /**
     * Opens the system capture-permission screen; the answer returns through the owner's activity
     * result to onResultFromActivity with RESULT_SCREEN_SHARE_CODE. If the room already reports
     * sharing, only a toast is shown.
     */
    public void startScreenShare() {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj != null) {

                if (roomObj.isScreenShareStarted()) {
                    Toast.makeText(this.context, "Screen sharing already started", Toast.LENGTH_SHORT).show();
                } else {

                    MediaProjectionManager mpManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    ((Activity) context).startActivityForResult(mpManager.createScreenCaptureIntent(), RESULT_SCREEN_SHARE_CODE);

                    // On Android 10 and later the foreground service is started now, before the
                    // user answers; onResultFromActivity stops it again if the request is refused.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startForeGroundServiceForScreenShare();
                    }
                }

            } else {
                WSLog.writeErrLog(TAG, "[startScreenShare] Room Not Exist " + strRoom);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startScreenShare] Exception " + e);
        }
    }

    /**
     * Posted to the main looper so it can be called from any thread. The work runs later, so
     * callers cannot rely on sharing having stopped when this returns. The foreground service is
     * stopped first, before any room check.
     */
    public void stopScreenShare() {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    stopForeGroundServiceForScreenShare();
                }

                ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
                if (roomObj != null) {

                    // Cleared on every stop, even when the room reports that sharing had not
                    // started.
                    roomObj.isSCStartedBeforeStartSession = false;
                    if (!roomObj.isScreenShareStarted()) {
                        Toast.makeText(this.context, "Screenshare not started", Toast.LENGTH_SHORT).show();
                    } else {
                        roomObj.stopScreenShare();
                        // The viewer cleanup runs only when the room still reports sharing after
                        // roomObj.stopScreenShare returns. It clears the share-my-desk state and
                        // unticks the box in the dialog if one was built.
                        if(!roomObj.isModerator() && roomObj.isScreenShareStarted()) {
                            roomObj.setScreenShareRoomId("");
                            roomObj.setisShareMyDeskChecked(false);
                            roomObj.setShareMyDeskRequested(false);
                            // The box is unticked only when a dialog view exists; failures here
                            // are ignored so the rest of the stop goes on.
                            try {
                                ((CheckBox) cmManageMediaView.findViewById(R.id.cm_screen_share_request)).setChecked(false);
                            } catch (Exception e) {
                            }
                            roomObj.stopViewerScreenShare(roomObj.getMediaType());
                        }else {
                            // A mask of exactly 8 means screen share was the only media, so
                            // stopping it hangs up the call.
                            if (roomObj.getMediaType() == 8) {
                                roomObj.hangup();
                            } else {
                                if (roomObj.getMediaType() == (roomObj.getMediaType() ^ 8)) {
                                    WSLog.writeInfoLog(TAG, "[stopScreenShare] have same Media Type, so not changing any thing");
                                    return;
                                }

                                JSONObject jmediaobj = new JSONObject();
                                // XOR with 8 flips the screen share bit; e.g. 12 ^ 8 = 4 leaves
                                // video only. Both keys get the same value, since XOR gives the
                                // same result in either order.
                                jmediaobj.put("mediatype", (roomObj.getMediaType() ^ 8));
                                jmediaobj.put("allow_mediatype", (8 ^ roomObj.getMediaType()));
                                roomObj.verifyAndUpdateMediaType(jmediaobj);
                                roomObj.sendMediaTypeUpdate();
                            }
                        }
                        Toast.makeText(this.context, "Screenshare stopped", Toast.LENGTH_SHORT).show();
                        // Expects the hosting Activity's layout to contain this text view.
                        TextView startScreenShareTv = ((Activity) this.context).findViewById(R.id.start_screen_share_tv);
                        startScreenShareTv.setText("Screen share stopped");

                        // Only ConnectMeActivity has the share buttons. Moderators use
                        // btn_screen_share and others btn_share_my_screen, and the chosen button
                        // is reset to its idle icon, label and white text.
                        if (this.context instanceof ConnectMeActivity) {
                            Button shareBBtn = ((ConnectMeActivity) this.context).findViewById(R.id.btn_screen_share);

                            if(!roomObj.isModerator()) {
                                shareBBtn = ((ConnectMeActivity) context).findViewById(R.id.btn_share_my_screen);
                            }

                            shareBBtn.setSelected(false);
                            shareBBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.screenshare, 0, 0);
                            shareBBtn.setText(roomObj.isModerator()?context.getResources().getString(R.string.txt_start_screen_share):
                                    context.getResources().getString(R.string.txt_share_my_screen) );
                            shareBBtn.setTextColor(this.context.getColor(R.color.white));
                        }
                    }
                } else {
                    WSLog.writeErrLog(TAG, "[stopScreenShare] Room Not Exist " + strRoom);
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[stopScreenShare] Exception " + e);

            }
        });
    }


    /**
     * Must be called from the owning Activity's result callback. It handles the chime preference,
     * the screen capture permission result and return from the IM window, and ignores other codes.
     */
    protected void onResultFromActivity(int requestCode, int resultCode, Intent intent) {
        try {

            WSLog.writeInfoLog(TAG, "[onActivityResult] requestCode " + requestCode + " resultCode " + resultCode);
            switch (requestCode) {


                case RESULT_NOTIFY_CHIME:
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
                        // Defaults to false when the extra is absent. The new setting is sent to
                        // the API as "1" or "0" only when it differs from the room's current one.
                        boolean isChecked = intent.getBooleanExtra("chimestatus",false);
                        if(roomObj.getNotifyChime() != isChecked) {
                            ConnectMeHandler.getInstance().sendNotifyChimeRequestToAPI(""+roomObj.getSid(), isChecked?"1":"0");
                        }
                    }
                    break;

                case RESULT_SCREEN_SHARE_CODE:

                    // Capture refused or cancelled: the foreground service started early by
                    // startScreenShare is stopped, the menu goes back to start, and the pending
                    // request flag is cleared.
                    if (resultCode != Activity.RESULT_OK) {

                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            stopForeGroundServiceForScreenShare();
                        }

                        if (menu != null && menu.findItem(R.id.start_screen_share) != null && menu.findItem(R.id.stop_screen_share) != null) {
                            menu.findItem(R.id.start_screen_share).setVisible(true);
                            menu.findItem(R.id.stop_screen_share).setVisible(false);
                        } else {
                            WSLog.writeInfoLog(TAG, "There is No Menu. Whats going on");
                        }

                        ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(this.strRoom);
                        if (connectMeRoom != null) {
                            connectMeRoom.setShareMyDeskRequested(false);
                            if (connectMeRoom.getMediaType() == (connectMeRoom.getMediaType() ^ 8)) {
                                WSLog.writeInfoLog(TAG, "[stopScreenShare] have same Media Type, so not changing any thing");
                            }
                        } else {
                            WSLog.writeErrLog(TAG, "[stopScreenShare] Room Not Exist " + this.strRoom);
                        }
                    } else {

                        ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(this.strRoom);
                        if (connectMeRoom != null) {
                            // The default display's size in pixels is passed, with the permission
                            // intent, to the room's capture start.
                            DisplayMetrics metrics = new DisplayMetrics();
                            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                            display.getMetrics(metrics);
                            connectMeRoom.startScreenShare(intent, metrics.widthPixels, metrics.heightPixels);
                            // Moderators add bit 8 to both the mask and the allowed mask and then
                            // send it; e.g. 6 becomes 14. A mask that already holds 8 is sent
                            // unchanged.
                            if (connectMeRoom.isModerator()) {
                                int mediaType = connectMeRoom.getMediaType();
                                if ((connectMeRoom.getMediaType() & 8) == 0) {
                                    mediaType |= 8;
                                }
                                connectMeRoom.setMediaType(mediaType);
                                connectMeRoom.setAllowMediaType(mediaType);
                                connectMeRoom.setScreenShareSelected(1);
                                connectMeRoom.sendMediaTypeUpdate();
                            }

                        } else {
                            WSLog.writeErrLog(TAG, "[onActivityResult] Room Not Exist " + strRoom);
                            // Returning here skips the menu and button updates when the room is
                            // gone.
                            return;
                        }

                        if (menu != null && menu.findItem(R.id.start_screen_share) != null && menu.findItem(R.id.stop_screen_share) != null) {
                            menu.findItem(R.id.start_screen_share).setVisible(false);
                            menu.findItem(R.id.stop_screen_share).setVisible(true);
                        } else {
                            WSLog.writeInfoLog(TAG, "There is No Menu. Whats going on");
                        }
                        Toast.makeText(this.context, "Screen share started", Toast.LENGTH_SHORT).show();
                        TextView startScreenShareTv = ((Activity) context).findViewById(R.id.start_screen_share_tv);
                        startScreenShareTv.setText("Screenshare started");

                        // Only the moderator's btn_screen_share is switched to its active state
                        // here.
                        if (this.context instanceof ConnectMeActivity) {
                            Button shareBBtn = ((ConnectMeActivity) this.context).findViewById(R.id.btn_screen_share);
                            shareBBtn.setSelected(true);
                            shareBBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.screenshare_active, 0, 0);
                            shareBBtn.setText(((ConnectMeActivity) this.context).getResources().getString(R.string.txt_stop_screen_share));
                            shareBBtn.setTextColor(((ConnectMeActivity) this.context).getColor(R.color.ab_bgcolor));
                        }
                    }

                    break;
                case RESULT_IM_CODE:
                    listener.onReturnFromIMWindow();
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onActivityResult] Exception " + e);

        }

    }

    /**
     * Compares the room's mask with iMediaType, the last one applied, and returns when they are
     * equal. It then decides whether the host must rebuild its UI, resets video state when video
     * goes off, and unmutes when both audio and video are gone.
     */
    public void updateMediaType() {
        try {

            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null) {
                return;
            }

            if (iMediaType == roomObj.getMediaType()) {
                WSLog.writeErrLog(TAG, "[updateMediaType] Media Type is Same Not Switching");
                return;
            }

            WSLog.writeInfoLog(TAG, "[updateMediaType] Switching to New Media Type " + roomObj.getMediaType() + " Old Media " + iMediaType);

            int iAudio = roomObj.getMediaType() & 2;
            int iPreviousAudio = iMediaType & 2;
            int iVideo = roomObj.getMediaType() & 4;
            int iPreviousVideo = iMediaType & 4;
            int iScreenShare = roomObj.getMediaType() & 8;
            int iIM = roomObj.getMediaType() & 16;

            WSLog.writeInfoLog(TAG, "iAudio " + iAudio + " , iPreviousAudio " + iPreviousAudio + " , iVideo " + iVideo + " , iPreviousVideo " + iPreviousVideo);
            WSLog.writeInfoLog(TAG, "iIM " + iIM + " , iScreenShare " + iScreenShare + " , isIMWindow " + isIMWindow);

            // Judged from audio alone: audio turning off restarts, and audio turning on restarts
            // only if video is now off. E.g. going from 4 to 2, audio was 0 and video is now 0, so
            // the result is true.
            boolean restartFlag = (iAudio == 0) ? ((iPreviousAudio != 0) ? true : false) : ((iPreviousAudio != 0) ? false : ((iVideo == 0) ? true : false));

            // With video off, video having been on forces a restart and resets camera state: front
            // camera, self video not hidden.
            if (iVideo == 0) {
                if (iPreviousVideo != 0) {
                    restartFlag = true;
                    roomObj.setVideoBlockedStatus(roomObj.isVideoBlocked());
                    roomObj.setHideSelfVideoStatus(false);
                    roomObj.setFrontCameraStatus(true);
                }
                if (iAudio == 0) {
                    if (roomObj.isMuted()) {
                        roomObj.unMute();
                    }
                }
            } else {
                // Video on replaces the audio result: restart only if video was off before. E.g. 2
                // to 6 gives true, while 6 to 4 gives false even though audio dropped.
                restartFlag = (iPreviousVideo == 0);
            }

            // Stored before restartUI, so a repeat call with the same room mask returns early.
            iMediaType = roomObj.getMediaType();

            if (restartFlag) {
                listener.restartUI();
            }

            WSLog.writeInfoLog(TAG, "iScreenShare " + iScreenShare + " , roomObj.isScreenShareStarted() " + roomObj.isScreenShareStarted());
            // The IM bit going away closes chat only when this instance serves the IM window.
            if ((iIM == 0) && isIMWindow) {
                listener.closeChatWindow();
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateMediaType] Exception : " + e);
        }
    }


    /**
     * Applies a remote "0" or "1" setting for sharing my desk; after trimming, any other value
     * changes nothing. "0" stops any running share, unticks and disables the request box, clears
     * both room flags and hides both menu items. "1" only re-enables the box and the room flag,
     * leaving the box unticked.
     */
    public void uppdateRemoteScreenShareOption(String isRemoteshareEnable) {
        try {
            WSLog.writeInfoLog(TAG, " [uppdateRemoteScreenShareOption] enableRemoteSharing :  " + isRemoteshareEnable+" cmManageMediaView : "+cmManageMediaView);
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);

            if (isRemoteshareEnable.trim().equals("0")) {
                if( cmManageMediaView != null) {
                    ((CheckBox) cmManageMediaView.findViewById(R.id.cm_screen_share_request)).setChecked(false);
                    cmManageMediaView.findViewById(R.id.cm_screen_share_request).setEnabled(false);
                }

                WSLog.writeInfoLog(TAG, " [uppdateRemoteScreenShareOption]  roomObj.isScreenShareStarted() : " + roomObj.isScreenShareStarted());

                // stopScreenShare posts its work, so the flags below are cleared before that stop
                // runs.
                if (roomObj.isScreenShareStarted()) {
                    stopScreenShare();
                }
                roomObj.setisShareMyDeskEnable(false);
                roomObj.setisShareMyDeskChecked(false);
                if (menu != null) {
                    MenuItem startScreenShareItem = menu.findItem(R.id.start_screen_share);
                    MenuItem stopScreenShareItem = menu.findItem(R.id.stop_screen_share);

                    if (startScreenShareItem != null) {
                        startScreenShareItem.setVisible(false);
                    }
                    if (stopScreenShareItem != null) {
                        stopScreenShareItem.setVisible(false);
                    }
                }

            } else if (isRemoteshareEnable.trim().equals("1")) {

                if( cmManageMediaView != null) {
                    cmManageMediaView.findViewById(R.id.cm_screen_share_request).setEnabled(true);
                }
                if(roomObj != null) {
                    roomObj.setisShareMyDeskEnable(true);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[uppdateRemoteScreenShareOption] Exception : " + e);
        }
    }

    /**
     * Starts ScreenShareService in the foreground with the room's uid as an extra, then asks
     * ConnectMeHandler to bind to it. It is skipped when the room or context is missing.
     */
    private void startForeGroundServiceForScreenShare() {
        try {
            ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (roomObj == null || context == null) {
                WSLog.writeErrLog(TAG, "[startScreenShare] Room Not Exist " + strRoom);
                return;
            }

            Intent callServiceIntent = new Intent(context, ScreenShareService.class);
            callServiceIntent.putExtra("uid", roomObj.getUid());
            ContextCompat.startForegroundService(context, callServiceIntent);
            ConnectMeHandler.getInstance().bindScreenShareCallService();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startForeGroundServiceForScreenShare] Exception : " + e);
        }
    }

    /**
     * With a bound instance held by ConnectMeHandler, that instance is stopped and unbound.
     * Otherwise it searches the running services by class name and stops the first match, and when
     * nothing matches it only logs.
     */
    public void stopForeGroundServiceForScreenShare() {
        try {
            if (ConnectMeHandler.getInstance().mScreenShareService != null) {
                WSLog.writeInfoLog(TAG, "[stopForeGroundServiceForScreenShare] === Stop ScreenShare Call service == ");
                ConnectMeHandler.getInstance().mScreenShareService.stopScreenShareService();
                ConnectMeHandler.getInstance().unBindScreenShareCallServiceIfRunning();
            } else {
                if (context == null) {
                    return;
                }
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (ScreenShareService.class.getCanonicalName().equals(service.service.getClassName())) {

                        Intent callServiceIntent = new Intent(this.context, ScreenShareService.class);
                        this.context.stopService(callServiceIntent);
                        return;
                    }
                }
                WSLog.writeInfoLog(TAG, "Screen Share Service is not started. So don't try to stop.");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopForeGroundServiceForScreenShare] Exception : " + e);
        }
    }

}
