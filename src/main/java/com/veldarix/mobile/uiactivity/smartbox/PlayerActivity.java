/*
 * Plays one voicemail or one call recording from a file in app-specific storage, and shows its
 * transcript, read status and sender actions. The launching intent supplies a "type" extra
 * ("voicemail" or "callrecordings") and a ContentValues record. Most methods branch on that type.
 * onCreate builds the UI, registers a broadcast receiver, then prepares a MediaPlayer. If the file
 * is missing, a download is requested and the receiver restarts playback when a matching
 * download-done broadcast arrives. Once the player is prepared, a Handler-driven runnable keeps
 * the seek bar and elapsed time in step with playback until it pauses, completes or the activity
 * is destroyed.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Also acts as the player's completion listener, so reaching the end of the media resets the play
 * icon and parks the seek bar at 100.
 */
public class PlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

	String TAG = PlayerActivity.class.getCanonicalName();
	private ImageView buttonPlayStop;
	private SeekBar seekBar;
	private TextView start_time;
	private TextView end_time;
	private TextView tvFileName;
	private TextView tvDate;
	private TextView tvNumber;
	private TextView tvTranscript;
	/**
	 * Chooses the file extension in prepareAudioPlayer: 1 gives "mp3", and any other value,
	 * including -1 for grouped voicemails, gives "wav".
	 */
	private int iFileType = 0;
	/**
	 * Holds the vmid or crid of the item on screen. It is both the base name of the local media
	 * file and the id that download replies are matched against.
	 */
	private String strCurrentPlayItemId = "";
	public MediaPlayer mediaPlayer = null;
	/**
	 * Created on the thread that constructs the activity, so the ticker runnable runs on the UI
	 * thread and may touch views directly.
	 */
	private final Handler handler = new Handler();
	/**
	 * Starts true and is set false in startMediaPlayer just before prepareAsync, which is what
	 * lets updateProgressBar post the first tick.
	 */
	private boolean stopProgress = true;
	private ImageLoader imageLoader = null;
	private CoordinatorLayout coordinatorLayout = null;
	private AppBarLayout appBarLayout = null;
	private ContentValues contentValues;
	String strType = null;
	/**
	 * Set only by an explicit tap on the read/unread toggle, so that the next matching server
	 * status reply shows a toast once and then clears the flag.
	 */
	private boolean bClickOnReadStatusFlag = false;
	/**
	 * Limits the automatic mark-as-read request to the first play of an unread voicemail in this
	 * activity instance.
	 */
	private boolean bAutoReadStatusSent = false;
	private ImageView  sb_homeprogressbar;
	private ImageView ivBuddyImageView;
	private boolean isPrepared = false;          // true only after MediaPlayer.prepareAsync() completes
	/**
	 * Stays 0 until onPrepared stores the real duration. Every progress calculation checks it for
	 * 0 first, which keeps it from being used as a divisor before then.
	 */
	private int totalDurationMs = 0;
	private ImageView nextItem;
	private ImageView previousItem;
	
	/**
	 * Ticker that mirrors playback position into the UI. It reschedules itself every 200 ms only
	 * while the player reports playing, so a pause or completion ends the chain on its own.
	 */
	private final Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Before prepareAsync finishes, getCurrentPosition would be read from a player
                // with no known duration, so nothing is drawn until the prepared callback sets the
                // flag.
                if (!isPrepared) {
                    return;
                }
                int currentPosition = mediaPlayer.getCurrentPosition();
                // The position is clamped into 0..totalDurationMs so the timer text and bar never
                // go past the end. For example, a reported 60400 ms on a 60000 ms file is shown as
                // 60000.
                if (currentPosition < 0) {
                    currentPosition = 0;
                }

                if (totalDurationMs > 0 && currentPosition > totalDurationMs) {
                    currentPosition = totalDurationMs;
                }

                start_time.setText(CommunicationsHandler.getInstance()
                        .milliSecondsToTimer(currentPosition));
                // The seek bar max is set to 100 in the prepared callback, so this value is the
                // bar position. It is 0 when no duration is known yet.
                int progress = totalDurationMs > 0
                        ? CommunicationsHandler.getInstance()
                        .getProgressPercentage(currentPosition, totalDurationMs)
                        : 0;
                seekBar.setProgress(progress);

                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(this, 200);
                }
            }catch (Exception e) {
				WSLog.writeErrLog(TAG,"Exception in Runnable mUpdateTimeTask ------ "+e);
			}
        }
    };
  
  
	/**
	 * The theme is applied before super.onCreate and setContentView so the inflated layout picks
	 * it up. The order of the later steps matters: the receiver is registered before
	 * prepareAudioPlayer, so a download it triggers can still be answered; setToolBarActions
	 * assigns appBarLayout before initializeUIComponents uses it; and the views exist before
	 * setDataToPlayer writes to them. A missing contentValues or type extra throws here, and the
	 * rest of setup is skipped after the exception is logged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			ThemeHelper.getInstance().setTheme(PlayerActivity.this);
			super.onCreate(savedInstanceState);
			WSLog.writeInfoLog(TAG, "[onCreate] ----  :: ");
			setContentView(R.layout.activity_voicemail_player);
			strType = this.getIntent().getStringExtra("type");
			registerNotifications();
			imageLoader = new ImageLoader(PlayerActivity.this);
			if(getIntent()!=null && getIntent().hasExtra("contentvalues")) {
				contentValues = getIntent().getParcelableExtra("contentvalues");
			}
			//get Voice mail id from Intent.
			if (strType.equalsIgnoreCase("voicemail")) {
				// A non-empty groupcode must parse as an integer. A positive value marks a
				// web-downloaded voicemail, which forces iFileType to -1 and so a ".wav" file.
				String strGroupCode = this.getIntent().getStringExtra("groupcode");
				int nGroupcode = (strGroupCode != null && !strGroupCode.isEmpty()) ? Integer.parseInt(strGroupCode) : 0;
				strCurrentPlayItemId = contentValues.getAsString("vmid");
				this.iFileType = nGroupcode > 0 ? -1 : contentValues.getAsInteger("vmFileFlag"); // for web download -1
				// Both the transcript text and the id are passed only when the record has a
				// "vm_code" key; otherwise both arguments are null.
				String strVMTranscript = contentValues.containsKey("vm_code") ? contentValues.getAsString("vm_code"):null;
				String strVMId = contentValues.containsKey("vm_code") ? contentValues.getAsString("vmid"):null;
				CommunicationsHandler.getInstance().loadVoicemailTranscript(strVMTranscript,strVMId);
			}else if (strType.equalsIgnoreCase("callrecordings")) {
				// Call recordings always use file type 1, so their local file name is crid plus
				// ".mp3".
				strCurrentPlayItemId = contentValues.getAsString("crid");
				this.iFileType = 1;
			}
			WSLog.writeInfoLog(TAG, "onCreate: contentValues :: "+contentValues+", strType :: "+strType);
			//set up tool bar
			setToolBarActions();
			//Manage all UI controls
			initializeUIComponents();

			// Only devices that report a telephony radio get an unspecified orientation. On others
			// the activity keeps whatever orientation was already in effect.
			final TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
			if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			
			//Prepare audio player
			prepareAudioPlayer();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in onCreate -->"+e);
		}

	}

    /**
     * Download and delete start with the visibility declared in the menu resource and are switched
     * on here only for OpenSIP users.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_cab, menu);

		// Show download/delete actions only for OpenSIP users
		if (SoftPhoneHandler.getInstance().isOpenSipUser()) {
			MenuItem downloadItem = menu.findItem(R.id.menu_download);
			MenuItem deleteItem = menu.findItem(R.id.delete);
			if (downloadItem != null) downloadItem.setVisible(true);
			if (deleteItem != null) deleteItem.setVisible(true);
		}
        return true;
    }
    
    /**
     * Returning false after finish() for the Up button keeps the event from reaching the
     * superclass. Delete wraps the single displayed record in a one-element list because the
     * request takes a batch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean bResult = true;
    	int itemId = item.getItemId();
		if (itemId == R.id.menu_download) {
			CommunicationsHandler.getInstance().processDownload(contentValues, 12);
		} else if (itemId == R.id.delete) {
			CommunicationsHandler.getInstance().sendServerReqForDeleteVoicemails(PlayerActivity.this, new ArrayList<ContentValues>(Collections.singleton(contentValues)));
		} else if (itemId == android.R.id.home) {
			finish();
			bResult = false;
		} else {
			bResult = super.onOptionsItemSelected(item);
		}
    	return bResult;
		
	}
	
	/**
	 * For a voicemail, the toolbar title comes from the "title" extra and the name shown is the
	 * contact display name resolved from from_agentid. Recordings use a fixed title and an empty
	 * name. A null or blank title becomes "Voicemail".
	 */
	public void setToolBarActions() {
		
		try {
			
			coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatelayout_voicemail);
			appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
			String strTitle = null, strName = null;
			if(strType.equalsIgnoreCase("voicemail")) {
				strTitle = this.getIntent().getStringExtra("title"); //Title
				String strAgentId = ContactsHandler.getInstance().getAgentFromSIPUserName(contentValues.getAsString("from_agentid"));
				strName = ContactsHandler.getInstance().getDisplayName(strAgentId);
			} else{
				strTitle = "Recording";
				strName = "";
			}
			strTitle = (strTitle == null || strTitle.isBlank()) ? "Voicemail":strTitle;
			Toolbar tool_bar = (Toolbar) findViewById(R.id.tb_voicemail);
			tvFileName = (TextView) findViewById(R.id.tv_filename); //Voice mail name to show in tool bar text
			tvFileName.setText(strName);
			
			setSupportActionBar(tool_bar);
			ActionBar actionBar = getSupportActionBar();
			//Display Home button
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setTitle(strTitle);
			}	
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in setToolBarActions: "+e);
		}
	}

	/**
	 * Set the appbar offset (in pixels) programmatically.
	 * @param yOffsetPx the value to scroll vertically to
	 */
	private void setAppBarOffset(int yOffsetPx) {

		// Feeds the app bar behavior a synthetic nested pre-scroll of yOffsetPx, as if the user
		// had dragged that far, which moves the bar without an animation. The consumed array must
		// be non-null even though its result is ignored.
		try {
			// Get the appbar behavior
			CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
			AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
			if (behavior != null) {
				behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, yOffsetPx, new int[]{0, 0});
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in setAppBarOffset: "+e);
		}
	}

	/**
	 * The ticker callbacks are removed before the player is released and nulled, so no pending
	 * tick reads a released player. The receiver is unregistered last, so broadcasts no longer
	 * reach this finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			WSLog.writeInfoLog(TAG, "inside onDestroy ----------->");
			handler.removeCallbacks(mUpdateTimeTask);
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			unRegisterNotifications();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onDestroy -->"+e);
		}
		
	}

	/**
	 * All seven notification names route to one receiver, whose switch on the METHOD extra picks
	 * the handler. A single unregister call in onDestroy removes it for every name.
	 */
	private void registerNotifications() {
		try {
			WSNotification.getInstance().registerNotification(voicemailsPlayBroadcastReceiver,"notification_voicemail_download_done");
			WSNotification.getInstance().registerNotification(voicemailsPlayBroadcastReceiver,"notification_voicemail_download_failed");
			WSNotification.getInstance().registerNotification(voicemailsPlayBroadcastReceiver,"notification_pause_voicemail_on_call");
			WSNotification.getInstance().registerNotification(voicemailsPlayBroadcastReceiver,"ws_notification_voicemail_transcript_available");
			WSNotification.getInstance().registerNotification(voicemailsPlayBroadcastReceiver,"ws_notification_fetch_voicemail_transcript");
			WSNotification.getInstance().registerNotification(voicemailsPlayBroadcastReceiver,"ws_notification_refresh_voicemails_on_read");
			WSNotification.getInstance().registerNotification(voicemailsPlayBroadcastReceiver,"notification_voicemail_from_server_update");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in registerNotifications :: "+e);
		}
	}

	/**
	 * Removes the receiver from every notification it was registered for in one call.
	 */
	private void unRegisterNotifications() {
		try {
			WSNotification.getInstance().unRegisterNotification(voicemailsPlayBroadcastReceiver);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: "+e);
		}
	}

	/*--- Broadcast receiver ---*/
	private BroadcastReceiver voicemailsPlayBroadcastReceiver = new BroadcastReceiver() {
		// Dispatches on the METHOD extra. A missing METHOD makes the string switch throw, which
		// the outer catch only logs.
		String TAG="PlayerActivity.voicemailsPlayBroadcastReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String strIntentAction = intent.getStringExtra("METHOD");
				String strMessage = intent.getStringExtra("MESSAGE");
				WSLog.writeInfoLog(TAG,"Method "+strIntentAction+", strMessage  : "+strMessage);
				switch(strIntentAction){
					case "notification_voicemail_download_done":
						// ARGUMENTS carries the downloaded file name. Only the part before the
						// last dot is compared with the current id, so "123.wav" matches id "123".
						// A non-matching reply is logged and ignored.
						ArrayList<String> arrayListRepliy	= (ArrayList) intent.getParcelableArrayListExtra("ARGUMENTS");
						String strDownloadPath = arrayListRepliy.get(0);
						if (strDownloadPath.subSequence(0, strDownloadPath.lastIndexOf(".")).toString().equalsIgnoreCase(strCurrentPlayItemId)) {
							// Rebuilds the same directory layout that prepareAudioPlayer uses, so
							// the downloaded file is found where playback expects it. Playback is
							// started on the UI thread because it updates views.
							strDownloadPath = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Media/Voicemails/" + strDownloadPath;
							String finalStrDownloadPath = strDownloadPath;
							runOnUiThread(() -> {
								startMediaPlayer(finalStrDownloadPath);
							});
						}else{
							WSLog.writeErrLog(TAG,"Requested VM Id "+strCurrentPlayItemId+" is different from Received VM id "+ strDownloadPath.subSequence(0, strDownloadPath.lastIndexOf(".")));
						}
						break;
					case "notification_voicemail_download_failed":
						Toast.makeText(PlayerActivity.this, "There is some problem. Please try again.", Toast.LENGTH_LONG).show();
						break;
					case "notification_pause_voicemail_on_call":
						pauseWhenOnCall();
						break;
					case "ws_notification_voicemail_transcript_available":
						runOnUiThread(() -> {
							updateTranscriptData(strMessage);
						});
						break;
					// A server update carries a JSON message with a vmid. A "Deleted" first
					// argument closes this screen only when that vmid is the voicemail being
					// shown. The return keeps server updates out of the read-status handling
					// below, which only the refresh-on-read notification reaches.
					case "notification_voicemail_from_server_update":
					case "ws_notification_refresh_voicemails_on_read":
						try {
							JSONObject jsonObject = new JSONObject(strMessage);
							if(!"ws_notification_refresh_voicemails_on_read".equalsIgnoreCase(strIntentAction)) {
								if (LoadingIndicator.getLoader().isShowing())
									LoadingIndicator.getLoader().hideProgress();
								if (intent.getStringArrayExtra("ARGUMENTS") != null && intent.getStringArrayExtra("ARGUMENTS").length > 0 && intent.getStringArrayExtra("ARGUMENTS")[0] != null && (intent.getStringArrayExtra("ARGUMENTS")[0].equalsIgnoreCase("Deleted"))) {
									runOnUiThread(() -> {
										String strVMId = jsonObject.optString("vmid", "");
										if (contentValues != null && !strVMId.isEmpty() && (strType.equalsIgnoreCase("voicemail") && strVMId.equalsIgnoreCase(contentValues.getAsString("vmid"))))
											finish();
									});
								}
								return;
							}
							runOnUiThread(() -> {
								String strVMId = jsonObject.optString("vmid", "");
								// Only a reply for the voicemail on screen is applied. Status 0 is
								// announced as read and any other value as unread, and the icon
								// and stored status are updated either way.
								if(contentValues != null && !strVMId.isEmpty() && (strType.equalsIgnoreCase("voicemail") && strVMId.equalsIgnoreCase(contentValues.getAsString("vmid")))) {
									int status = jsonObject.optInt("status", -1);
									if (bClickOnReadStatusFlag) {
										String strMessage2Toast = (status == 0) ? "Marked as Read" : "Marked as Unread";
										DialogUtils.getDialogInstance().showToast(StreamsApplication.getInstance(), strMessage2Toast);
										bClickOnReadStatusFlag = false;
									}
									updateUnReadStatusFlag(status);
								}
							});
						} catch (Exception e) {
							WSLog.writeErrLog(TAG, "[onReceive] Exception WS_NOTIFICATION_REFRESH_VOICEMAILS_ON_READ :: "+e);
						}
						break;
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in onReceive :: "+e);
			}

		}
	};

	/**
	 * Picks either the recording-specific or the voicemail-specific copies of the play button,
	 * seek bar and time labels, so later code can use one set of fields. It then configures the
	 * layout for the chosen type. Users who are not on OpenSIP lose the content area and the read
	 * toggle.
	 */
	void initializeUIComponents() {
		try {
			
			LinearLayout llContentArea = (LinearLayout)findViewById(R.id.ll_content_area);
			ImageView markAsReadorUnreadBtn = (ImageView)findViewById(R.id.markasreadorunreadBtn);
			if(!SoftPhoneHandler.getInstance().isOpenSipUser()){
				llContentArea.setVisibility(View.GONE);
				markAsReadorUnreadBtn.setVisibility(View.GONE);
			}

			boolean bCallRecordings = strType.equalsIgnoreCase("callrecordings");
			
			buttonPlayStop = bCallRecordings ? (ImageView)findViewById(R.id.recording_playBtn) : (ImageView)findViewById(R.id.playBtn);
			seekBar = bCallRecordings ? (SeekBar) findViewById(R.id.recording_Seekbar) : (SeekBar) findViewById(R.id.voicemailSeekbar);
			nextItem = (ImageView)findViewById(R.id.nextitem);
			previousItem = (ImageView)findViewById(R.id.previousitem);
			
			start_time = bCallRecordings? (TextView) findViewById(R.id.recording_start_time) : (TextView) findViewById(R.id.start_time);
			end_time = bCallRecordings? (TextView) findViewById(R.id.recording_end_time): (TextView) findViewById(R.id.end_time);
			tvDate = (TextView) findViewById(R.id.tvDate);
			
			tvFileName = (TextView) findViewById(R.id.tv_filename);			
			ivBuddyImageView = (ImageView) findViewById(R.id.buddyImg);
			tvTranscript = (TextView) findViewById(R.id.tvTranscript);

			//Register seek bar change listener
			registerListenerForSeekBar();
			if (strType.equalsIgnoreCase("voicemail")) {
				NestedScrollView nsvTranscript;
				String strDate = getIntent().getStringExtra("groupcode");
				int nGroupcode = (strDate != null && !strDate.isEmpty()) ? Integer.parseInt(strDate) : 0;
				// Grouped voicemails (groupcode > 0) show the datetime string as stored. Others
				// pass it through the voicemail date formatter first.
				String strdate = nGroupcode > 0 ? contentValues.getAsString("datetime") : DateUtils.getInstance().getFmtDateTimeForVoicemails(contentValues.getAsString("datetime"));
				tvDate.setText(strdate);
				nsvTranscript = (NestedScrollView)findViewById(R.id.transcriptScroll);
				nsvTranscript.setVisibility(View.VISIBLE);
				tvTranscript.setText("Loading Transcript...");
				// The status is stored as a string and parsed here. A missing or non-numeric value
				// throws, and the rest of this setup is skipped.
				updateUnReadStatusFlag(Integer.parseInt(contentValues.getAsString("status")));
				makeTextViewResizable(tvTranscript, 10, "more", true, appBarLayout, nsvTranscript);
				String strAgentId = ContactsHandler.getInstance().getAgentFromSIPUserName(contentValues.getAsString("from_agentid"));
				imageLoader.displayBuddyImage(strAgentId, ivBuddyImageView);
				// Posted so it runs after layout, when the avatar has a height. A 325 px image
				// gives an offset of 100 px; before layout the height would be 0 and nothing would
				// move.
				appBarLayout.post(() -> {
                    try {
                        int offset = (int) ((float) ivBuddyImageView.getHeight() / 3.25);
                        setAppBarOffset(offset);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in appBarLayout onPost : " + e);
                    }
                });
				// Fades the avatar as the app bar collapses. With a 300 px scroll range and an
				// offset of -150, alpha becomes 1 - 0.5 = 0.5.
				appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
                    // Calculate the collapse percentage based on the current vertical offset
                    float percentage = (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                    ivBuddyImageView.setAlpha(1 - percentage);
                });
			}else{
				// Recordings hide every voicemail-specific area and show the recording player
				// view. The recording's type icon uses PLAYER_TYPE, which defaults to 1 when
				// absent.
				ivBuddyImageView.setVisibility(View.GONE);
				tvDate.setVisibility(View.GONE);
				findViewById(R.id.ll_info).setVisibility(View.VISIBLE);
				findViewById(R.id.recording_player_view).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_communication).setVisibility(View.GONE);
				findViewById(R.id.transcriptScroll).setVisibility(View.GONE);
				findViewById(R.id.seekbar_area).setVisibility(View.GONE);
				findViewById(R.id.player_area).setVisibility(View.GONE);
				((CustomTextView)findViewById(R.id.tvRecordingDate)).setText(contentValues.getAsString("datetime"));
				ImageView ivCallRecordingType = ((ImageView)findViewById(R.id.ivRecordingFileType));
				String strRecordingType = contentValues.getAsString("crtype");
				int playerType =getIntent().hasExtra("PLAYER_TYPE")?getIntent().getIntExtra("PLAYER_TYPE", 1):1;
                CommunicationsHandler.getInstance().setCallRecordingImageView(strRecordingType,ivCallRecordingType,playerType);
			}
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in initializeUIComponents -->"+e);
		}
	}
	
	/**
	 * Sends the toggle request and flips the local status right away: 0 becomes 1, and anything
	 * else becomes 0. The flag makes the server's answer show a confirmation toast.
	 */
	public void onClickVMMarkAsReadORUnread(View v) {
		try {
			bClickOnReadStatusFlag = true;
			CommunicationsHandler.getInstance().sendReqForVoicemailRead(contentValues);
			updateUnReadStatusFlag((Integer.parseInt(contentValues.getAsString("status")) == 0)?1:0);

		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onClickVMMarkAsReadORUnread] Exception -->"+e);
		}
	}
	/**
	 * Call the sender of the voicemail
	 * @param v
     */
	public void onClickCall(View v) {
		// Playback is paused first so audio does not overlap the call. Without call permission,
		// the permission is requested and the method returns, so the user must tap again once it
		// is granted. An active native call also blocks dialing.
		try {

			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				stopTicker();
				updatePlayerIconsOnPlayOrPause();
			}
			//Check Call permission
			if( ! PermissionUtil.isPermissionGranted(this, PermissionManager.getPermissionInstance().getAudioCallPermission())){
				PermissionManager.getPermissionInstance().checkPermissionAndASk(this, PermissionManager.getPermissionInstance().getAudioCallPermission());
				return;
			}
			//Check Native call or not, if is there an native call is in progress, block Voice call dialing
			if(NativeCallHandler.getInstance().isOnNativeCall()) { //Check if native call is active
				Toast.makeText(this,WorldSmartAlerts.NATIVE_CALL_ALTERT,Toast.LENGTH_SHORT).show();
				return;
			}
			String strAgentId = contentValues.getAsString("from_agentid");
			if( ! SoftPhoneHandler.getInstance().isOpenSipUser()){
				// For non-OpenSIP users, a broadcast sender is cut at the first " (", so "sales
				// (Broadcasted)" becomes "sales" before the contact lookup.
				strAgentId = ((strAgentId != null && strAgentId.contains("Broadcasted")) ? strAgentId.split(" \\(")[0] : strAgentId);
			}
			String strSenderNumber = ContactsHandler.getInstance().getAgentFromSIPUserName(strAgentId);

			ContentValues cvSenderInfo = ContactsHandler.getInstance().getAgentDetails(strSenderNumber);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("NUMBERS", ContactsHandler.getInstance().getAgentPhoneNumbers(strSenderNumber).toString());
			jsonObject.put("CALL_TO_NUMBER",strSenderNumber); //Sender info
			// When no agent details are found, a null usertype is passed to put, which leaves the
			// key out of the object.
			jsonObject.put("usertype",cvSenderInfo!=null?cvSenderInfo.getAsInteger("usertype"):null);
			SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(PlayerActivity.this, jsonObject, false,-1);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onClickCall -->"+e);
		}

	}

	/**
	 * Resolves the sender the same way as onClickCall and opens a direct chat. A sender with no
	 * contact details gets an empty sid and its user name as phnumber.
	 */
	public void openChat(View v) {
		try {

			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				stopTicker();
				updatePlayerIconsOnPlayOrPause();
			}

			String strAgentId = contentValues.getAsString("from_agentid");
			if( ! SoftPhoneHandler.getInstance().isOpenSipUser()){
				strAgentId = ((strAgentId != null && strAgentId.contains("Broadcasted")) ? strAgentId.split(" \\(")[0] : strAgentId);
			}

			String strUserName = ContactsHandler.getInstance().getAgentFromSIPUserName(strAgentId);
			ContentValues cvSenderInfo = ContactsHandler.getInstance().getAgentDetails(strUserName);
			Intent intent = new Intent(getApplicationContext(), StreamsActivity.class);
			Bundle bundle = new Bundle();
			if(cvSenderInfo == null) {
				bundle.putString("tname",strUserName);
				bundle.putString("sid","");
				bundle.putString("phnumber",strUserName);
			} else {
				bundle.putString("tname",strUserName);
				bundle.putString("sid",cvSenderInfo.getAsString("sid"));
			}
			bundle.putBoolean("direct", true);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in openChat -->"+e);
		}

	}
	/**
	 * Make Text View Resizable is show the more and less in Transcript text
	 * @param tv
	 * @param maxLine
	 * @param expandText
	 * @param viewMore
     */
	private void makeTextViewResizable(final TextView tv,final int maxLine, final String expandText, final boolean viewMore, AppBarLayout app_bar_layout, NestedScrollView nsvTranscript) {
		// The tag keeps the full text across truncation. It is written only when empty, so later
		// calls truncate the same original string. The layout listener removes itself, so each
		// call measures just once after the next layout pass.
		if (tv.getTag() == null) {
			tv.setTag(tv.getText());
		}
		ViewTreeObserver vto = tv.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				int lineEndIndex;
				String truncatedText;
				String fullText = tv.getTag().toString();
				// When the text reaches maxLine lines, it is cut at the end of line maxLine - 1,
				// counting from zero, which is the 10th line for maxLine 10. An ellipsis and the
				// expand word are appended, and the expand word is then turned into a link.
				if (maxLine > 0 && tv.getLineCount() >= maxLine) {
					lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
					truncatedText = fullText.substring(0, Math.min(lineEndIndex, fullText.length())).trim() + "\u2026 " + expandText;
					tv.setText(truncatedText);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setText(addClickablePartTextViewResizable(tv, maxLine, expandText, viewMore,app_bar_layout,nsvTranscript), TextView.BufferType.SPANNABLE);

				} else {
					tv.setText(fullText);
				}
			}
		});

	}
	
	/**
	 * Links the last occurrence of the given word, so a "more" or "less" inside the transcript
	 * body is not the one made clickable. If the word is absent, the text comes back without any
	 * span.
	 */
	private SpannableStringBuilder addClickablePartTextViewResizable(final TextView tv, final int maxLine, final String spanableText, final boolean viewMore, AppBarLayout appBarLayout, NestedScrollView nsvTranscript) {
		String str = tv.getText().toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(tv.getText());

		if (str.contains(spanableText)) {
			ssb.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					String transcript = tv.getTag().toString();
					// Expanding shows the full tagged text plus " less", collapses the app bar,
					// and scrolls to the transcript once the new text is laid out. Collapsing
					// re-runs the 10-line truncation, expands the bar and scrolls back to the top.
					if (viewMore) {
						tv.setText(transcript + " less");
						tv.setMovementMethod(LinkMovementMethod.getInstance());
						tv.setText(addClickablePartTextViewResizable(tv, -1, "less",false, appBarLayout, nsvTranscript), TextView.BufferType.SPANNABLE);
						if (appBarLayout != null) appBarLayout.setExpanded(false,true);
						if (nsvTranscript != null)nsvTranscript.post(()-> nsvTranscript.smoothScrollTo(0, tv.getTop()));

					} else {
						makeTextViewResizable(tv, 10, "more", true,appBarLayout, nsvTranscript);
						if (appBarLayout != null) appBarLayout.setExpanded(true,true);
						if (nsvTranscript != null) nsvTranscript.smoothScrollTo(0, 0);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(ContextCompat.getColor(tv.getContext(), R.color.colorPrimary));
					ds.setUnderlineText(false); //No underline for the link
				}
			}, str.lastIndexOf(spanableText), str.lastIndexOf(spanableText) +spanableText.length(), 0);

		}
		return ssb;

	}


	/**
	 * Prepare audio player 
	 */
	public void prepareAudioPlayer() {
		// Each call builds a new MediaPlayer with this activity as completion listener and clears
		// any pending ticks. It shows the loading animation, then derives the local path: id "123"
		// with iFileType 1 becomes ".../Media/Voicemails/123.mp3", and with any other type
		// "123.wav".
		try {
			
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			handler.removeCallbacks(mUpdateTimeTask);

			setDataToPlayer();

			// The type goes into the same ContentValues that the download and delete requests
			// receive.
			contentValues.put("type",strType);
			String fileType = (iFileType != 1 ? "wav" : "mp3");
			String strDownloadPath = strCurrentPlayItemId + "." + fileType;
			strDownloadPath = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Media/Voicemails/" + strDownloadPath;

			startMediaPlayer(strDownloadPath);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in prepareAudioPlayer -->"+e);
		}
		
	}
	
	/**
	 * Resets both time labels to 00:00 and the bar to 0. It swaps the play button for an animated
	 * spinner until the prepared callback reverses this. The spinner background must be an
	 * AnimationDrawable for the cast to succeed.
	 */
	void setDataToPlayer() {	
		try {
			end_time.setText("00:00");
			start_time.setText("00:00");
			
			sb_homeprogressbar = (ImageView) findViewById(strType.equalsIgnoreCase("callrecordings") ? R.id.recording_homeprogressbar : R.id.sb_homeprogressbar);
			sb_homeprogressbar.setVisibility(View.VISIBLE); 
			buttonPlayStop.setVisibility(View.GONE);
			AnimationDrawable animationDrawable = (AnimationDrawable) sb_homeprogressbar.getBackground();
			animationDrawable.start();
			seekBar.setProgress(0);
			

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in setDataToPlayer -->"+e);
		}
	}

	/*--------------- Audio player --------------*/
	/**
	 * Loading .mp3 or .wav file to play under Android audio player
	 * @param strDownloadPath
	 */
	public void startMediaPlayer(String strDownloadPath) {
		// A missing file triggers a download request for the current type and returns. The
		// download-done broadcast calls this method again with the final path. An existing file is
		// prepared asynchronously, with listeners set before prepareAsync.
		try {
			WSLog.writeInfoLog(TAG,"[startMediaPlayer] ---  strDownloadPath :: "+strDownloadPath);
			File file = new File(strDownloadPath);
			WSLog.writeInfoLog(TAG,"[startMediaPlayer] ---  exists :: "+file.exists()+", length : "+file.length());
			if(!file.exists()){
				if(strType.equalsIgnoreCase("voicemail")){
					CommunicationsHandler.getInstance().sendServerReqForDownloadVoicemail(contentValues);
				} else if(strType.equalsIgnoreCase("callrecordings")) {
					CommunicationsHandler.getInstance().sendWebReqForCallRecordingsDownload(contentValues);
				}
				return;
			}
			// A file smaller than 1KB fails this test and is not handed to the player.
			if (file.length() < 1024) {
				WSLog.writeErrLog(TAG, "[startMediaPlayer] File size is zero or less than 1KB, cannot play this file.");
				return;
			}
			// The player keeps its own copy of the descriptor, so the stream is closed as soon as
			// setDataSource returns.
			final FileInputStream finput = new FileInputStream(file);
			try {
				mediaPlayer.setDataSource(finput.getFD());
			} finally {
				finput.close();
			}
			stopProgress = false;
			// Preparation does not start playback. It reveals the play button, stores the
			// duration, sets the bar to a 0..100 scale and schedules the first tick, and the user
			// then taps play.
			mediaPlayer.setOnPreparedListener(mp -> {
                try {
                    finput.close();
                    WSLog.writeInfoLog(TAG, "[startMediaPlayer.setOnPreparedListener] Media started successfully.");

                    findViewById(strType.equalsIgnoreCase("callrecordings") ? R.id.recording_homeprogressbar : R.id.sb_homeprogressbar).setVisibility(View.GONE);
                    buttonPlayStop.setVisibility(View.VISIBLE);
                    long duration = mp.getDuration();
                    isPrepared = true;
                    totalDurationMs = mp.getDuration();
                    seekBar.setEnabled(true);
                    seekBar.setMax(100);
                    end_time.setText(CommunicationsHandler.getInstance().milliSecondsToTimer(duration));
                    updateProgressBar();
                    updatePlayerIconsOnPlayOrPause();
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[startMediaPlayer.setOnPreparedListener] Exception :: " + e);
                }
            });
			// Returning true marks the error as handled, so MediaPlayer does not go on to call
			// onCompletion.
			mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                WSLog.writeErrLog(TAG, "[startMediaPlayer.setOnErrorListener] what=" + what + " extra=" + extra);
                try { finput.close(); } catch (Exception ignored) {}
                return true;
            });
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[startMediaPlayer] Exception ::"+e);

        }
	}
	/**
	 * Next and previous are enabled and fully opaque only while audio plays. When paused or
	 * stopped they are disabled and dimmed to 0.2 alpha.
	 */
	private void updatePlayerIconsOnPlayOrPause() {
		try {
			boolean bIsPlaying =  false;
			if(mediaPlayer != null && mediaPlayer.isPlaying())
				bIsPlaying = true;
			buttonPlayStop.setImageResource(bIsPlaying ? R.drawable.ic_pause_vm : R.drawable.ic_play_vm);
			previousItem.setEnabled(bIsPlaying);
			nextItem.setEnabled(bIsPlaying);
			previousItem.setAlpha(bIsPlaying? 1.0f : .2f);
			nextItem.setAlpha(bIsPlaying? 1.0f : .2f);
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updatePlayerIconsOnPlayOrPause] Exception ::"+e);

		}
	}

	/**
	 * Handling play or pause action
	 * @param v
	 */
	public void playOrPauseAudio(View v) {
		
		// With no player, a tap rebuilds one through prepareAudioPlayer. Starting playback is
		// refused while verifyCallsStatusForPlayer returns true. The first play of a voicemail
		// whose status is 1 also sends a read request.
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					stopTicker();
					buttonPlayStop.setImageResource(R.drawable.ic_play_vm);
				} else {

					if(CommunicationsHandler.getInstance().verifyCallsStatusForPlayer(true))
						return;

					mediaPlayer.start();
					startTicker();
					buttonPlayStop.setImageResource(R.drawable.ic_pause_vm);
					if(strType.equalsIgnoreCase("voicemail") && !bAutoReadStatusSent && contentValues!=null && contentValues.getAsInteger("status") == 1 &&!bAutoReadStatusSent){
						CommunicationsHandler.getInstance().sendReqForVoicemailRead(contentValues);
						bAutoReadStatusSent = true; //To ensure not to invoke it for every play, it might cause multiple invoke otherwise
					}
				}
				updatePlayerIconsOnPlayOrPause();
			} else {
				prepareAudioPlayer();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in playOrPauseAudio ------------"+e);
		}
	}
	/** --- Audio player Forward and backward ---*/
	public void seekBackward10(View v) {

		// Moves back 10 s and clamps at the start, so 7000 ms becomes 0.
		try {
			if (mediaPlayer != null) {
				int currPosition = mediaPlayer.getCurrentPosition();
				currPosition = currPosition - 10000;
				if(currPosition < 0)
					currPosition=0;
				mediaPlayer.seekTo(currPosition);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in seekBackward10 ------------"+e);
		}
	}

	/**
	 * The upper limit is 0 while nothing has played yet (not playing and position 0), so a forward
	 * skip then stays at 0. Otherwise the target is capped at the duration: 55000 ms on a 60000 ms
	 * file goes to 60000, not 65000.
	 */
	public void seekForward10(View v) {
		try {
			if (mediaPlayer != null) {
				int currPosition = mediaPlayer.getCurrentPosition();
				int maxLimit = (!mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() <= 0) ? 0 : mediaPlayer.getDuration();
				
				currPosition += 10000;
				currPosition = currPosition <= maxLimit ? currPosition : maxLimit;
				
				mediaPlayer.seekTo(currPosition);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in seekForward10 ------------"+e);
		}
	}
	

	/**
	 * Triggered by the pause-on-call broadcast. It stops the ticker only if audio was playing, and
	 * shows the play icon in either case.
	 */
	public void pauseWhenOnCall() {
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				stopTicker();
				buttonPlayStop.setImageResource(R.drawable.ic_play_vm);
			}else{
				buttonPlayStop.setImageResource(R.drawable.ic_play_vm);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[pauseWhenOnCall] Exception :: "+e);
		}
	}
	
	/**
	 * Sets the labels to their final values directly, because the ticker has stopped and would not
	 * draw the last position.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			buttonPlayStop.setImageResource(R.drawable.ic_play_vm);
			stopTicker();
			seekBar.setProgress(100);
			start_time.setText(CommunicationsHandler.getInstance().milliSecondsToTimer(totalDurationMs));

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onCompletion ------- "+e);
		}
	
	}
	/**
	 * Schedules the first tick 100 ms later, and only after startMediaPlayer has cleared
	 * stopProgress.
	 */
	public void updateProgressBar() {
		
		if (!stopProgress && handler != null)
			handler.postDelayed(mUpdateTimeTask, 100);
		
	}

	/**
	 * Update Transcript for selected Voicemail
	 * 
	 * @param message
	 */
	private void updateTranscriptData(String message) {
		// Blank messages and transcripts for any other vmid are ignored. A matching message with
		// an empty transcript shows "No transcript available".
		try {

			if(message == null || message.trim().isEmpty())
				return;

			JSONObject jsonObject = new JSONObject(message);
			String strVmId = jsonObject.optString("vmid", "");
			String strVMTranscript = jsonObject.optString("vm_transcript_message", "");

			if(!strVmId.equals(contentValues.getAsString("vmid")))
				return;
			if(!strVMTranscript.trim().isEmpty()){
				tvTranscript.setText(strVMTranscript);
			}else
				tvTranscript.setText("No transcript available");

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in updateTranscriptData :: "+e);
		}
	}

	/**
	 * Writes the status back into contentValues, so later toggles and the auto-read check see the
	 * new value. Status 1 gets the mark-as-unread icon; every other value gets the mark-as-read
	 * icon.
	 */
	private void updateUnReadStatusFlag(int status){
		ImageView vmReadStatusBtn = (ImageView)findViewById(R.id.markasreadorunreadBtn);
		contentValues.put("status",status);
		if(status==1)
			vmReadStatusBtn.setImageResource(R.drawable.ic_mark_as_unread_vm);
		else
			vmReadStatusBtn.setImageResource(R.drawable.ic_mark_as_read_vm);
	}
	
	/**
	 * Ticks are stopped while the thumb is dragged, so they cannot pull it back. Drag moves only
	 * update the time label. On release, the bar position is converted to milliseconds against the
	 * stored duration and the player seeks there. Ticking resumes only if audio is still playing.
	 */
	private void registerListenerForSeekBar() {

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					stopTicker();
					if (!isPrepared) return;
					int currentProgress = CommunicationsHandler.getInstance().progressToTimer(seekBar.getProgress(), totalDurationMs);
					mediaPlayer.seekTo(currentProgress);
					start_time.setText(CommunicationsHandler.getInstance().milliSecondsToTimer(currentProgress));
					if (mediaPlayer.isPlaying()) {
						startTicker();
					}
				} catch (Exception e) {
					WSLog.writeErrLog(TAG, "Exception in onStopTrackingTouch ------- "+e);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				try {

					handler.removeCallbacks(mUpdateTimeTask);

				} catch (Exception e) {
					WSLog.writeErrLog(TAG, "Exception in onStartTrackingTouch ------- "+e);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && isPrepared) {
					int progressToTimer = CommunicationsHandler.getInstance().progressToTimer(progress, totalDurationMs);
					start_time.setText(CommunicationsHandler.getInstance().milliSecondsToTimer(progressToTimer));
				}
			}
		});

	}

	/**
	 * Removing before posting leaves exactly one pending copy of the ticker, and posting with no
	 * delay refreshes the UI immediately.
	 */
	private void startTicker() {
        handler.removeCallbacks(mUpdateTimeTask);
        handler.post(mUpdateTimeTask);
    }
    /**
     * Drops every pending tick; the runnable only posts itself again from within a run.
     */
    private void stopTicker() {
        handler.removeCallbacks(mUpdateTimeTask);
    }



}
