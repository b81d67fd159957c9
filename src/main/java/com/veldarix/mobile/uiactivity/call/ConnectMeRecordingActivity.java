/*
 * Lets the user start or stop recording a ConnectMe room session and choose between the smartbox
 * and download save types. onCreate registers one broadcast receiver under several notification
 * names and reads the room id from the "uid" extra. It then picks the start or stop layout from
 * the recording map shared through ConnectMeHandler. The start/stop button builds a request from
 * the room and the radio buttons, seeds that shared map, sends the request through
 * NodeProxyHandler and shows a loader. The receiver later hides the loader and closes the screen
 * when the recording update arrives, and it also closes the screen when the room empties, the
 * moderator leaves or recording is disabled.
 */
package com.veldarix.mobile.uiactivity.call;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.adapters.connectme.CMRecordingRecyclerViewAdapter;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.HashMap;

import org.json.JSONObject;

public class ConnectMeRecordingActivity extends BaseActivity {
    String TAG = ConnectMeRecordingActivity.class.getCanonicalName();
    CMRecordingRecyclerViewAdapter cmVideoItemsAdapter = null;
    CMRecordingRecyclerViewAdapter cmScreenShareItemsAdapter = null;
    /**
     * strRoom is set in onCreate and is the key for every ConnectMeHandler room lookup here. The
     * two selected users are filled in by the recording-item-selected notification, and
     * getSessionId reads selectedScreenShareUser.
     */
    private String strRoom = "", selectedScreenShareUser, selectedVideoUser;
    /**
     * Refers to the handler's shared cmRecordingMap itself rather than a copy, so
     * updateStopRecordingUi reads the live "savetype" value.
     */
    private HashMap mapRecordingDetails = null;

    /**
     * Unregisters the receiver first, then registers it once per name, so every name listed here
     * is handled by the same onReceive switch.
     */
    private void registerNotifications() {
        try {
            unRegisterNotifications();
            registerNotifications("notification_connectme_user_left");
            registerNotifications("notification_connectme_moderator_left");
            registerNotifications("notification_connectme_moderator_kick_you");
            registerNotifications("ws_notification_connectme_activity_finish");
            registerNotifications("ws_notification_connectme_recording_item_selected");
            registerNotifications("ws_notification_cm_recording_update");
            registerNotifications("ws_notification_show_multimode_toast");
            registerNotifications("ws_notification_participants_cap_update");
            registerNotifications("notification_connectme_update");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    /**
     * Each failure is caught and logged here, so one bad name does not stop the remaining
     * registrations in the caller.
     */
    private void registerNotifications(String wsNotification) {
        try {
            WSNotification.getInstance().registerNotification(NotificationReceiver, wsNotification);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(NotificationReceiver);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + ex);
        }
    }

    /**
     * Dispatches on the "METHOD" extra, and "MESSAGE" carries the payload. If METHOD is missing,
     * strMethod.equals throws and the outer catch logs and drops the broadcast.
     */
    private BroadcastReceiver NotificationReceiver = new BroadcastReceiver() {
        String TAG = "ConnectMeRecordingActivity.NotificationReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String strMethod = intent.getStringExtra("METHOD");
                final String strResult = intent.getStringExtra("MESSAGE");

                WSLog.writeInfoLog(TAG, "onReceive :::METHOD  " + strMethod + " ,MESSAGE " + strResult);

                // "finish_permissions" is checked ahead of the switch, which has no case for it,
                // so this block alone hangs up the room and closes the screen.
                if (strMethod.equals("finish_permissions"))
                {
                    ConnectMeHandler.getInstance().hangup(strRoom);
                    WSLog.writeErrLog(TAG, "MicroPhone permissions denied, So we hangup");
                    finish();
                }
                switch (strMethod) {
                    case "ws_notification_connectme_activity_finish":
                        finish();
                        break;
                    // MESSAGE is JSON whose "data" field is itself a JSON string holding the
                    // boolean "active". Both branches close the screen and only the toast text
                    // differs, e.g. active true shows "Recording Started". hideProgress dismisses
                    // the loader shown by onClickStartStopRecording.
                    case "ws_notification_cm_recording_update":
                        JSONObject response = new JSONObject(strResult);
                        String dataResponse = response.getString("data");
                        JSONObject objResponse = new JSONObject(dataResponse);
                        if (objResponse.getBoolean("active")) {
                            Toast.makeText(ConnectMeRecordingActivity.this, "Recording Started", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ConnectMeRecordingActivity.this, "Recording Stopped", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        LoadingIndicator.getLoader().hideProgress();
                        break;
                    case "ws_notification_participants_cap_update":
                        // The payload must be JSON with "method" and "data" fields, which
                        // onParticipantCapabilityUpdate reads.
                        JSONObject jsonObject = new JSONObject(strResult);
                        onParticipantCapabilityUpdate(jsonObject);
                        break;
                    case "ws_notification_show_multimode_toast":

                        // The toast is posted to the UI thread, with its own catch, so a failure
                        // there is logged separately from the receiver's.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(ConnectMeRecordingActivity.this, strResult, Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    WSLog.writeErrLog(TAG, "[onReceive] Exception 2 : " + e);
                                }
                            }
                        });
                        break;

                    case "notification_connectme_user_left":
                        // Keeps the screen open while the room still has participants, and closes
                        // it when the room lookup returns null or the list is empty.
                        ConnectMeRoom connectmeroom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
                        if (connectmeroom == null || connectmeroom.getParticipantList().size() == 0)
                            finish();
                        break;
                    case "notification_connectme_moderator_left":
                        showToast("Moderator has closed the Connect Session");
                        finish();
                        break;
                    // Registered, but no action is taken on this screen.
                    case "notification_connectme_moderator_kick_you":
                        break;
                    case "notification_connectme_update":
                        // Refreshes the download description text with the logged-in user's email.
                        updateStartRecordingUi();
                        break;
                    case "ws_notification_connectme_recording_item_selected":
                        // ARGUMENTS[0] names the stream type and MESSAGE holds the user key. Types
                        // other than screenshare or video are ignored, and a missing ARGUMENTS
                        // array throws and is logged.
                        String streamType = intent.getStringArrayExtra("ARGUMENTS")[0];
                        if(streamType.equalsIgnoreCase("screenshare"))
                            selectedScreenShareUser = strResult;
                        else if(streamType.equalsIgnoreCase("video"))
                            selectedVideoUser = strResult;
                        break;
                }
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception : " + ex);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate and setContentView so the layout is
            // inflated with it.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.connectme_record_session);
            // Registration runs before the remaining setup in the same try block, so it stays in
            // place even if a later step throws.
            registerNotifications();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("Record Session");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Room id used for all later room lookups and stored as "roomid" in the recording
            // details.
            strRoom = getIntent().getStringExtra("uid");

            mapRecordingDetails = ConnectMeHandler.getInstance().cmRecordingMap;
            // A "recordingType" of "0" in the shared map means a recording is running, the same
            // test onClickStartStopRecording uses. In that case the stop layout is shown,
            // otherwise the start layout.
            if (mapRecordingDetails.containsKey("recordingType") && ((String) mapRecordingDetails.get("recordingType")).equalsIgnoreCase("0")) {
                updateStopRecordingUi();
            } else {
                updateStartRecordingUi();
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onCreate :: " + ex);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Removes the receiver so notifications no longer reach this finished activity.
            unRegisterNotifications();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onDestroy ------>" + ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar up arrow behaves exactly like the back button.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                return true;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onOptionsItemSelected :: " + ex);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Labels the button Stop and locks the radio buttons to the running save type: "1" checks
     * smartbox, and any other value checks download. The buttons are made unclickable, and a tap
     * on their container shows a toast instead. If "savetype" is missing, the cast value is null
     * and the call throws, which is logged after the button text has already changed.
     */
    private void updateStopRecordingUi() {
        try {
            ((Button) findViewById(R.id.btn_start_stop_recording)).setText(R.string.txt_stop_recording);
            if (((String) mapRecordingDetails.get("savetype")).equalsIgnoreCase("1")) {
                ((RadioButton) findViewById(R.id.rb_smartbox)).setChecked(true);
                ((RadioButton) findViewById(R.id.rb_download)).setChecked(false);
            } else {
                ((RadioButton) findViewById(R.id.rb_smartbox)).setChecked(false);
                ((RadioButton) findViewById(R.id.rb_download)).setChecked(true);
            }
            findViewById(R.id.rb_smartbox).setClickable(false);
            findViewById(R.id.rb_download).setClickable(false);

            View.OnClickListener listener = view -> Toast.makeText(ConnectMeRecordingActivity.this, "You cannot modify anything as Recording is already started.", Toast.LENGTH_LONG).show();
            findViewById(R.id.ll_radio_buttons).setOnClickListener(listener);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in updateStopRecordingUi :: " + ex);
        }
    }

    private void updateStartRecordingUi() {
        try {
            ContactsHandler contactsHandler = ContactsHandler.getInstance();
            String strUserId = contactsHandler.getLoggedInUser();
            ContentValues values = contactsHandler.getAgentDetails(strUserId);
            String strEmail = "";
            // Falls back to an empty email when the agent details have no "emailid" or it is
            // empty.
            if (values.containsKey("emailid") && !values.getAsString("emailid").isEmpty())
                strEmail = values.getAsString("emailid");
            ((TextView) findViewById(R.id.tv_download_cm_recording)).setText(getString(R.string.download_recording_text, strEmail));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateStartRecordingUi ------>" + e);
        }
    }

    /**
     * Sends a start/stop request for the current room. The loader it shows stays up until the
     * recording update notification hides it.
     */
    public void onClickStartStopRecording(View v) {
        try {

            ConnectMeRoom room = ConnectMeHandler.getInstance().getRoomObj(strRoom);

            JSONObject args = new JSONObject();
            HashMap mapRecordingDetails = new HashMap();

            int mediaType = room.getMediaType();
            // Drop the screen-share bit when no screen share is running
            if ((mediaType & 8) != 0) {
                if (!room.isScreenShareStarted()) {
                    // XOR runs only when bit 8 is set, so it clears that bit, e.g. mediaType 13
                    // with no screen share becomes 13 ^ 8 = 5.
                    mediaType = mediaType ^ 8;
                }
            }

            // 1 means smartbox and 2 means download. 1 is kept when smartbox is checked, when
            // neither button is checked, or when a recording is already running and smartbox is
            // chosen.
            int recordingType = 1;
            RadioButton rdSmartBox = ((RadioButton) findViewById(R.id.rb_smartbox));
            RadioButton rdDownload = ((RadioButton) findViewById(R.id.rb_download));
            boolean isRecordingRunning = "0".equals(ConnectMeHandler.getInstance().cmRecordingMap.get("recordingType"));
            if (rdSmartBox.isChecked() && !isRecordingRunning) {
                // The storage check runs only when starting a smartbox recording. The stored
                // preference must be JSON, and any non-empty "msg" other than "available"
                // (case-insensitive) shows it in a dialog and returns before anything is sent. A
                // missing or empty msg lets the request go ahead.
                JSONObject objRecAvailability = new JSONObject(WSSharePreferences.getInstance().getParam("cm_rec_storage_available"));

                if (objRecAvailability.has("msg") && objRecAvailability.getString("msg") != null && !objRecAvailability.getString("msg").isEmpty() && !objRecAvailability.getString("msg").equalsIgnoreCase("available")) {
                    String strMesg = objRecAvailability.getString("msg");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConnectMeRecordingActivity.this);
                    alertDialog.setTitle("Alert");
                    alertDialog.setMessage(Html.fromHtml(strMesg));
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("OK", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    alertDialog.create().show();
                    return;
                }
            } else if (rdDownload.isChecked()) {
                recordingType = 2;
            }

            args.put("sid", room.getSid());
            args.put("smsgid", room.getSMsgId());
            args.put("tname", room.getTeamName());
            // The direct flag is sent as 1 or 0 rather than a boolean.
            args.put("direct", room.isDirectStream() ? 1 : 0);

            // Values are stored as strings to match the equalsIgnoreCase reads in onCreate and
            // updateStopRecordingUi.
            mapRecordingDetails.put("savetype", recordingType + "");
            mapRecordingDetails.put("roomid", strRoom);
            mapRecordingDetails.put("mediatype", mediaType + "");

            // The shared map is replaced only when it has no "recordingType" key. The new map does
            // not carry that key itself.
            if (!ConnectMeHandler.getInstance().cmRecordingMap.containsKey("recordingType")) {
                ConnectMeHandler.getInstance().cmRecordingMap = mapRecordingDetails;
            }

            // The chosen recording type and the room's moderator go with the args.
            NodeProxyHandler.getInstance().sendCMStartStopRecording(args, recordingType, room.getModerator());
            LoadingIndicator.getLoader().showProgress(ConnectMeRecordingActivity.this, "Sending recording details To server Please wait...", TAG);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onClickStartRecording ------>" + ex);
        }
    }

    /**
     * Picks a session id by checkbox priority: audio or video first, then IM, then screen share.
     * For incoming rooms the screen-share id comes from the user chosen through the
     * recording-item-selected notification, otherwise from the room. It returns an empty string
     * when nothing is checked or that user has no screen-share video.
     */
    private String getSessionId(ConnectMeRoom room) {
        String strSessionId = "";
        try {
            if (((CheckBox) findViewById(R.id.cb_audio)).isChecked() ||
                    ((CheckBox) findViewById(R.id.cb_video)).isChecked()) {
                strSessionId = room.getConnectmeAudioId();
            } else if (((CheckBox) findViewById(R.id.cb_im)).isChecked()) {
                strSessionId = room.getConnectmeIMId();
            } else if (((CheckBox) findViewById(R.id.cb_screenshare)).isChecked()) {
                if (room.isIncoming()) {
                    HashMap mpUsers = room.getUserList();
                    ConnectMeUser user = (ConnectMeUser) mpUsers.get(selectedScreenShareUser);
                    if (user != null && user.getScreenShareConnectMeVideo() != null) {
                        strSessionId = user.getScreenShareConnectMeVideo().getSessionId();
                    }
                } else {
                    strSessionId = room.getConnectmeSceenShareId();
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onClickStartRecording ------>" + ex);
        }
        return strSessionId;
    }

    public void onClickCancel(View v) {
        // Cancel behaves exactly like the back button.
        try {
            onBackPressed();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onClickCancel ------>" + ex);
        }
    }

    private void showToast(final String strMsg) {
        try {
            // Posting to the UI thread lets the receiver call this from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(ConnectMeRecordingActivity.this, strMsg, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[showToast] Exception 1 : " + e);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showToast] Exception " + e);
        }
    }

    public void onParticipantCapabilityUpdate(JSONObject jsonObject) {

        try {
            // The room comes from NodeProxyHandler rather than from a strRoom lookup.
            ConnectMeRoom currentRoomObject = NodeProxyHandler.getInstance().getRoomObject();
            String strStatusType = jsonObject.getString("method");
            JSONObject objData = new JSONObject(jsonObject.getString("data"));
            WSLog.writeInfoLog(TAG, "onMessage :::::: " + strStatusType);
            switch (strStatusType) {
                case "recordingdisableupdate":
                    String appropriateTag = "";
                    // An "active" value of 1 means the moderator disabled recording, and any other
                    // or missing value is reported as enabled.
                    if (objData.has("active") && objData.getInt("active") == 1) {
                        appropriateTag = "Moderator has disabled Recording";
                    } else {
                        appropriateTag = "Moderator has enabled Recording";
                    }
                    // appropriateTag is reassigned above, so it is copied into an effectively
                    // final local that the lambda can capture.
                    String strTextTag = appropriateTag;

                    // After the toast, the screen closes only if the moderator has muted all
                    // recording and no recording is running, i.e. the shared map has no
                    // "recordingType". Methods other than "recordingdisableupdate" are ignored.
                    runOnUiThread(() -> {
                        DialogUtils.getDialogInstance().showToast(ConnectMeRecordingActivity.this, strTextTag);
                        if(currentRoomObject.isModeratorMutedAllRecording() && !ConnectMeHandler.getInstance().cmRecordingMap.containsKey("recordingType")){
                            finish();
                        }
                    });
                    break;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[participantCapabilityStatus] Exception   " + ex);
        }
    }
}
