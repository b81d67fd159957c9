package com.veldarix.mobile.uiactivity.call;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.connectme.CMManageExistingSessionHelper;
import com.veldarix.mobile.listeners.NetworkStateChangeListener;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.connectme.CMMultiLayoutActivity;
import com.veldarix.mobile.uiactivity.connectme.ModeratorFeaturesActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;
import org.webrtc.EglRenderer;
import org.webrtc.SurfaceViewRenderer;

/**
 * Screen for a ConnectMe session: media buttons, recording, moderator tools and the waiting room.
 * Some methods look up the room through NodeProxyHandler and others by strRoom through
 * ConnectMeHandler.
 */
public class ConnectMeActivity extends AppCompatActivity implements
		Animation.AnimationListener, NetworkStateChangeListener {

	private final String TAG = ConnectMeActivity.class.getCanonicalName();
	private String strRoom;
	ConnectMeMultiMode connectMeMultiMode;

	private boolean isClickOnCopyUrl;
	private AlertDialog moderatorConLostAlertDialog;
	private CustomTextView tvModeratorConnectivityTimerText;
	private Timer recordingTimer;

	PopupMenu popupMenu;


	public void manageMediaOnclick(View v) {
		try {
			Button tvMedia = (Button) v;

			ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();
			// With no room object, every button here does nothing, including copy meeting ID.
			// invalidateOptionsMenu is skipped as well.
			if(null == roomObj)
				return;

			Button btn_video_call = findViewById(R.id.btn_video_call);
			Button btn_audio_call = findViewById(R.id.btn_audio_call);

			// media type bits: 2 audio, 4 video, 8 screen share, 0x10 chat
			int connectme_media= roomObj.getMediaType();

			switch (v.getId()) {
				case R.id.btn_video_call:
					// The permission check returns before any button or mask change, so a denied
					// permission leaves the UI as it was. The audio branch has no such check.
					if(!PermissionUtil.isPermissionGranted(this, PermissionManager.getPermissionInstance().getVideoCallPermission())) {
						PermissionManager.getPermissionInstance().checkPermissionAndASk(this,PermissionManager.getPermissionInstance().getVideoCallPermission());
						return;
					}
					if (tvMedia.isSelected()) {
						tvMedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_call, 0, 0);
						tvMedia.setText(getResources().getString(R.string.txt_start_video_call));
						tvMedia.setTextColor(getResources().getColor(R.color.white));
						tvMedia.setSelected(false);
						// XOR toggles the bit. It clears video only while the selected state
						// matches a set bit 4; if the bit were already clear, this would set it.
						connectme_media = connectme_media ^ 4;
					} else {
						tvMedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_call_active, 0, 0);
						tvMedia.setTextColor(getResources().getColor(R.color.ab_bgcolor));
						tvMedia.setVisibility(View.GONE);
						tvMedia.setSelected(true);
						btn_audio_call.setVisibility(View.VISIBLE);
						btn_audio_call.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call, 0, 0);
						btn_audio_call.setText(getResources().getString(R.string.txt_switch_audio_call));
						btn_audio_call.setTextColor(getResources().getColor(R.color.white));
						DialogUtils.getDialogInstance().showToast(this, "Initiating Video Call");
						// Worked example: a mask of 0x12 (audio and chat) becomes 0x16 with video
						// set, then 0x14 with audio cleared. Video and audio calls are kept
						// mutually exclusive here, while screen share and chat bits are left as
						// they are.
						if ((connectme_media & 4) == 0) {
							connectme_media = connectme_media | 4;
						}
						if ((connectme_media & 2) != 0) {
							connectme_media = connectme_media ^ 2;
						}
					}

					performMediaActionOnClick(connectme_media, 4);

					break;
				case R.id.btn_audio_call:
					if (tvMedia.isSelected()) {
						tvMedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call, 0, 0);
						tvMedia.setText(getResources().getString(R.string.txt_start_audio_call));
						tvMedia.setTextColor(getResources().getColor(R.color.white));
						tvMedia.setSelected(false);
						connectme_media = connectme_media ^ 2;
					} else {
						tvMedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_active, 0, 0);
						tvMedia.setTextColor(getResources().getColor(R.color.ab_bgcolor));
						tvMedia.setVisibility(View.GONE);
						tvMedia.setSelected(true);
						btn_video_call.setVisibility(View.VISIBLE);
						btn_video_call.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_call, 0, 0);
						btn_video_call.setText(getResources().getString(R.string.txt_switch_video_call));
						btn_video_call.setTextColor(getResources().getColor(R.color.white));
						DialogUtils.getDialogInstance().showToast(this, "Initiating Audio Call Only");
						if ((connectme_media & 2) == 0) {
							connectme_media = connectme_media | 2;
						}
						if ((connectme_media & 4) != 0) {
							connectme_media = connectme_media ^ 4;
						}
					}

					performMediaActionOnClick(connectme_media, 2);
					break;

				case R.id.btn_screen_share:
					if (tvMedia.isSelected()) {
						tvMedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.screenshare, 0, 0);
						tvMedia.setText(getResources().getString(R.string.txt_start_screen_share));
						tvMedia.setTextColor(getResources().getColor(R.color.white));
						DialogUtils.getDialogInstance().showToast(this, "ScreenShare Stopped");
						tvMedia.setSelected(false);
						connectme_media = connectme_media ^ 8;
					} else {
						tvMedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.screenshare_active, 0, 0);
						tvMedia.setText(getResources().getString(R.string.txt_stop_screen_share));
						tvMedia.setTextColor(getResources().getColor(R.color.ab_bgcolor));
						tvMedia.setSelected(true);
						if ((connectme_media & 8) == 0) {
							connectme_media = connectme_media | 8;
						}
					}
					performMediaActionOnClick(connectme_media, 8);
					break;
				case R.id.btn_im_chat:
					if (tvMedia.isSelected()) {
						tvMedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message, 0, 0);
						tvMedia.setText(getResources().getString(R.string.txt_start_im));
						tvMedia.setTextColor(getResources().getColor(R.color.white));
						DialogUtils.getDialogInstance().showToast(this, "Chat Stopped");
						tvMedia.setSelected(false);
						connectme_media = connectme_media ^ 0x10;
					} else {
						tvMedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_active, 0, 0);
						tvMedia.setText(getResources().getString(R.string.txt_stop_im));
						tvMedia.setTextColor(getResources().getColor(R.color.ab_bgcolor));
						DialogUtils.getDialogInstance().showToast(this, "Initiating Chat");
						tvMedia.setSelected(true);
						if ((connectme_media & 0x10) == 0) {
							connectme_media = connectme_media | 0x10;
						}
					}
					performMediaActionOnClick(connectme_media, 0x10);
					break;
				case R.id.btn_copy_url:

					if(null != roomObj.getCopyUrl() && !roomObj.getCopyUrl().isEmpty()) {
						ConnectMeHandler.getInstance().copyConnectMeUrl(this, roomObj.getCopyUrl());
					}
					else{
						// The flag is set before the server request so that the later URL response
						// can be tied to this click. A cached non-empty URL is copied directly
						// instead.
						isClickOnCopyUrl = true;
						ConnectMeHandler.getInstance().getConnectMeCopyURLFromServer(roomObj.getSid());
					}
					break;
				case R.id.btnCopyMeetingId:
					ClipboardManager clipboard = (ClipboardManager) StreamsApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Message", roomObj.getMeetingID());
					if (clipboard != null) {
						clipboard.setPrimaryClip(clip);
						Toast.makeText(this, "Meeting ID Copied", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.btn_record_session:
					showCMRecordingActivity();
					break;
				case R.id.btn_inComingCallParticipants:
				case R.id.btn_outgoing_participants:
					onClickParticipantsList();
					break;
				case R.id.btn_more:
					if (null != popupMenu) {
						onCreatePopUpMenuMenu(popupMenu);
						popupMenu.show();
					}
					break;
				case R.id.btn_more_for_supervisory:
					if (null != popupMenu) {
						createPopMenuForSupervisory(popupMenu);
						popupMenu.show();
					}
					break;
				case R.id.btn_revoke_assign_moderator_one:
				case R.id.btn_revoke_assign_moderator_two:
					onClickBecomeModerator();
					break;
				case R.id.btn_share_my_screen:
					// A running share is ended on the server first and then stopped locally.
					// Otherwise only one ss_request is sent; repeat clicks while it is pending go
					// to alreadyShareMyDeskRequested.
					if (roomObj.isScreenShareStarted()) {
						roomObj.sendRequestForScreenShare(new JSONObject(), "ss_hangup");
						connectMeMultiMode.stopScreenShare();
					} else {
						if (!roomObj.isShareMyDeskRequested()) {
							roomObj.sendRequestForScreenShare(new JSONObject(), "ss_request");
						} else {
							alreadyShareMyDeskRequested();
						}
					}
					break;
			}
			invalidateOptionsMenu();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[manageMediaOnclick] Exception : " + e);
		}
	}

	private void addFrameListenerForBitmap(SurfaceViewRenderer surfaceViewRenderer, String strUser) {
		try {
			// Each frame removes this listener and re-adds it 10 seconds later, so at most about
			// one frame per 10 seconds reaches it. The removal is posted to the UI thread rather
			// than done inside the callback.
			surfaceViewRenderer.addFrameListener(new EglRenderer.FrameListener() {
				@Override
				public void onFrame(Bitmap bitmap) {
					runOnUiThread(() -> surfaceViewRenderer.removeFrameListener(this));
					// new Handler() binds to the Looper of the thread that delivers the frame, so
					// the re-registration runs on that thread.
					Handler handler = new Handler();
					handler.postDelayed(() -> addFrameListenerForBitmap(surfaceViewRenderer, strUser), 10000L);

				}
			}, 1); // 1 scale, same image scale
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[addFrameListenerForBitmap] Exception : " + e.toString());
		}
	}


	private void showCMRecordingActivity() {
		try {
			// recordingType "0" means a recording is in progress here, so the same button opens
			// the stop dialog. Any other value, or a missing key, starts the recording flow.
			// stopRecording repeats this check.
			if (ConnectMeHandler.getInstance().cmRecordingMap.containsKey("recordingType") && ConnectMeHandler.getInstance().cmRecordingMap.get("recordingType").equalsIgnoreCase("0")) {
				stopRecording();
			} else {
				ConnectMeHandler.getInstance().getStorageRecordingDetails();
				Intent intent = new Intent(this, ConnectMeRecordingActivity.class);
				intent.putExtra("uid", strRoom);
				startActivity(intent);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showCMRecordingActivity] Exception : " + e);
		}
	}

	private void stopRecording() {
		try {
			if (ConnectMeHandler.getInstance().cmRecordingMap.containsKey("recordingType") && ConnectMeHandler.getInstance().cmRecordingMap.get("recordingType").equalsIgnoreCase("0")) {
				HashMap<String, String> cmRecordingMap = ConnectMeHandler.getInstance().cmRecordingMap;
				String streamsMediaType = CMManageExistingSessionHelper.getInstance().getSessionMediaInfo("" + cmRecordingMap.get("mediatype"));
				String fileFormat = "";
				String documentName = "", mediaName = "";


				// The timestamp is taken once so the media file and the chat file share the same
				// name stem.
				String currentTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault()).format(new Date());

				// The ", IM" part is removed so the remaining media names describe only the media
				// file. Chat is saved separately as an RTF document.
				if (streamsMediaType.contains("IM")) {
					streamsMediaType = streamsMediaType.replace( ", IM" ,"");
					documentName = currentTime + ".rtf";
				}
				// Video or screen share takes priority over audio and gives MP4. If neither video,
				// screen share nor audio is present, mediaName stays empty and only the chat file
				// is listed.
				if (streamsMediaType.contains("Video")  || streamsMediaType.contains("Screenshare") ) {
					fileFormat = "MP4";
					mediaName = currentTime + ".mp4";
				} else if (streamsMediaType.contains("Audio")) {
					fileFormat = "MP3";
					mediaName = currentTime + ".mp3";
				}
				String strMsg = "Clicking stop will save ";

				if (!mediaName.isEmpty()) {
					strMsg += streamsMediaType + " as a single " + fileFormat + " file:\"" + "Connect_Conference_" + mediaName + "\"";
				}

				if (!documentName.isEmpty()) {
					if(!mediaName.isEmpty())
						strMsg+=" and ";

					strMsg+= "Chat as a RTF file:\"" + "Connect_Conference_" + documentName + "\"";
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.title_connectme);
				builder.setMessage(strMsg);
				builder.setNegativeButton("CANCEL", null);
				builder.setPositiveButton("STOP", (di, i) -> {
					ConnectMeHandler.getInstance().stopRecording();
				});
				builder.create();
				builder.show();
			}
		} catch (Exception e){
			WSLog.writeErrLog(TAG, "[stopRecording] Exception : " + e);
		}
	}

	public void startRecordingTimer(){
		try{
			WSLog.writeInfoLog(TAG, "startRecordingTimer : ");
			// With no room for strRoom, no timer is created.
			if (ConnectMeHandler.getInstance().getRoomObj(strRoom) == null)
				return;

			// Only one Timer runs at a time. A repeated start just refreshes the text once. The
			// first tick fires after 1 s and then every 1 s.
			if(recordingTimer != null){
				updateRecordingDuration();
				return;
			}

			recordingTimer = new Timer();
			recordingTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					updateRecordingDuration();
				}
			}, 1000, 1000);
		} catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in startRecordingTimer :: " + e);
		}
	}

	private void updateRecordingDuration() {
		try {
			ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
			if (connectMeRoom == null)
				return;
			// getRecordingStartTime is taken to be in epoch seconds, since it is subtracted from
			// the current time in seconds. Hours wrap at 24, so 3725 s shows as "  1:02:05" and
			// 90000 s (25 h) shows as "  1:00:00". The two leading spaces are part of the
			// displayed text.
			long callDuration = (System.currentTimeMillis() / 1000) - connectMeRoom.getRecordingStartTime();
			final String strCallDuration = String.format("  %d:%02d:%02d", (callDuration / 3600) % 24, (callDuration / 60) % 60, callDuration % 60);

			// The Thread is only used as a Runnable. runOnUiThread calls its run() on the UI
			// thread and the thread is never started. This hop is needed because the Timer calls
			// this method from its own background thread.
			runOnUiThread(new Thread(new Runnable() {
				public void run() {
					try {
						TextView cmTvRecordingTimer = (TextView) findViewById(R.id.cm_recording_time);

						if (cmTvRecordingTimer != null) {
							// Show the recording duration
							if(!cmTvRecordingTimer.isShown())
								cmTvRecordingTimer.setVisibility(View.VISIBLE);

							cmTvRecordingTimer.setText(strCallDuration);
						}
					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "updateRecordingDuration in Exception " + e);
					}
				}
			}));

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exeption in updateRecordingDuration :: " + e);
		}
	}


	private void ShowAudioConferenceDetails(ConnectMeRoom connectMeRoom) {
		try {
			Intent intent = new Intent(this, CMMultiLayoutActivity.class);
			intent.putExtra("sessionid", connectMeRoom.getMeetingID());
			intent.putExtra("layoutflag", "6");
			intent.putExtra("IS_ACTIVE_CALL", true);
			intent.putExtra("chimestatus", connectMeRoom.getNotifyChime());
			// The result returns to this activity with request code 3000.
			startActivityForResult(intent, 3000);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exeption in ShowAudioConferenceDetails :: " + e);
		}
	}

	private void onClickBecomeModerator() {
		try {
			ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
			if(connectMeRoom == null)
				return;

			// When isAssignModerator is true, the request is sent with false for the current
			// moderator. Otherwise this user accepts moderation after the moderator's connectivity
			// was lost.
			if (connectMeRoom.isAssignModerator()) {
				connectMeRoom.sendAssignModeratorRequest(false, connectMeRoom.getModerator());
			} else {
				connectMeRoom.acceptModeratorOnModConnectivityLost();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onClickBecomeModerator] Exception : " + e);
		}
	}

	private void onClickParticipantsList() {
		try{
			Intent intent = new Intent(this,ModeratorFeaturesActivity.class);
			intent.putExtra("uid", strRoom);
			// The type extra selects the ModeratorFeaturesActivity screen. From the call sites
			// here: 1 is waiting room, 2 is assign moderator, 3 is participants and 7 is
			// screen-share requests.
			intent.putExtra("type", 3);
			startActivity(intent);
		} catch (Exception e){
			WSLog.writeErrLog(TAG, "[onClickParticipantsList] Exception : " + e);
		}
	}

	private void onClickAssignModerator() {
		try {
			Intent intent = new Intent(this,ModeratorFeaturesActivity.class);
			intent.putExtra("uid", strRoom);
			intent.putExtra("type", 2);
			startActivity(intent);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onClickAssignModerator] Exception " + e);
		}
	}

	private void onClickWaitingRoom(PopupMenu popupMenu) {
		try{
			ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
			if(roomObj == null)
				return;

			// Status 0 sends 1 and rebuilds the menu in place. Any other status opens the
			// waiting-room list with type 1.
			if(roomObj.getWaitingRoomStatus() == 0){
				roomObj.sendWaitingRoomStatus(1);
				onCreatePopUpMenuMenu(popupMenu);
			} else {
				Intent intent = new Intent(this,ModeratorFeaturesActivity.class);
				intent.putExtra("uid", strRoom);
				intent.putExtra("type", 1);
				startActivity(intent);
			}

		} catch (Exception e){
			WSLog.writeErrLog(TAG, "[onClickWaitingRoom] Exception " + e);
		}
	}

	private void onClickScreenShareRequests() {
		try{
			ConnectMeRoom roomObj = ConnectMeHandler.getInstance().getRoomObj(strRoom);
			if(roomObj == null)
				return;

			Intent intent = new Intent(this,ModeratorFeaturesActivity.class);
			intent.putExtra("uid", strRoom);
			intent.putExtra("type", 7);
			startActivity(intent);

		} catch (Exception e){
			WSLog.writeErrLog(TAG, "[onClickShareMyDesk] Exception " + e);
		}
	}

	private void showWaitingRoomView() {
		try{
			// The chat screen is told to finish before the room check, so it closes even when no
			// room is found.
			WSNotification.getInstance().sendNotification("ws_notification_chat_screen_finish","");
			WSLog.writeInfoLog(TAG, "[showWaitingRoomView] ---------------------  ");
			ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();
			if(roomObj == null){
				WSLog.writeInfoLog(TAG,"[showWaitingRoomView] ---- roomObj not found ---------   ");
				return;
			}

			// The layout is replaced first; every findViewById below refers to the new
			// waiting-room layout.
			setContent(R.layout.connectme_videocall);

			setToolbarActions();
			setVisibility(findViewById(R.id.participants_view_portrait),false);
			setVisibility(findViewById(R.id.participants_view_landscape),false);
			setVisibility(findViewById(R.id.rl_videocall_options),false);
			setVisibility(findViewById(R.id.talkinguser_video_view),false);

			setVisibility(findViewById(R.id.rl_waitingRoomLayout),true);

			removeRenders();

			if (!roomObj.isMuted())
				((Button)findViewById(R.id.btn_waitingRoomMute)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mute_connect, 0, 0);
			else
				((Button)findViewById(R.id.btn_waitingRoomMute)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mute_active, 0, 0);


			if (!roomObj.isVideoBlocked())
				((Button)findViewById(R.id.btn_waitingRoomVideo)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_call, 0, 0);
			else
				((Button)findViewById(R.id.btn_waitingRoomVideo)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selfvideo_block_active, 0, 0);


			updateWaitingRoomDetails();

		} catch (Exception e){
			WSLog.writeErrLog(TAG,"[showWaitingRoomView] Exception " + e);
		}
	}


	private void onModeratorLostConnectivity(int timeLeftToClose, long lostConnectivityTimeLeft, boolean isDismiss){
		try {
			ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();
			if (roomObj == null) {
				WSLog.writeInfoLog(TAG, "[onModeratorLostConnectivity] ---- roomObj not found ---------   ");
				return;
			}

			if(isDismiss) {
				// onModeratorBackToSession runs before the new dialog is built. The dialog's OK
				// button calls it again.
				onModeratorBackToSession();
				// timeLeftToClose == 1 selects the plain connection-lost text; any other value
				// shows the session close duration.
				String message = timeLeftToClose == 1 ? getString(R.string.connect_moderator_lost_conn) : getString(R.string.connect_session_close_dueto_no_moderator, ""+roomObj.getConnectStartSessionObject().getCloseDuration());
				moderatorConLostAlertDialog = DialogUtils.getDialogInstance().createAlertDialog(this, "Connect", message, "Ok", null, R.layout.dialog_custom);
				AppCompatButton btn_DialogPositive = moderatorConLostAlertDialog.findViewById(R.id.bt_positiveButton);
				btn_DialogPositive.setOnClickListener(v -> onModeratorBackToSession());
			}

			if (lostConnectivityTimeLeft > 0) {
				// Converts milliseconds to mm:ss with the hours fixed at 00. Minutes are not
				// wrapped, so 3,725,000 ms shows as "00:62:05".
				long diffSeconds = (lostConnectivityTimeLeft / 1000) % 60;
				long diffMinutes = (lostConnectivityTimeLeft / 1000) / 60;
				String strCallDuration = String.format("%02d:%02d:%02d", 0, diffMinutes, diffSeconds);
				// tvModeratorConnectivityTimerText must be bound before this runs; otherwise the
				// exception is only logged.
				tvModeratorConnectivityTimerText.setVisibility(View.VISIBLE);
				tvModeratorConnectivityTimerText.setText(strCallDuration);
			}else{
				tvModeratorConnectivityTimerText.setVisibility(View.GONE);
			}
		} catch (Exception e){
			WSLog.writeErrLog(TAG,"[onModeratorLostConnectivity] Exception " + e);
		}
	}
}
