/*
 * Plays one downloaded voicemail file through a single shared MediaPlayer and reports progress and
 * completion. sendDownloadVMServerRequest remembers the voicemail's values and asks
 * CommunicationsHandler to download it. The download path and the current voicemail id are set
 * through the setters. preparePlayAudioPlayer then plays the file only if its id matches the
 * current one. The SeekbarCompletion listener seeks on seek-bar release and, on completion, tears
 * all player state down and sends a notification. verifyCallsStatus lets callers check for active
 * softphone, conference-room or cellular calls.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.FileInputStream;

public class PlayerHelper {
	
	private String TAG = PlayerHelper.class.getCanonicalName();
	
	private static PlayerHelper instance;
	
	private String downLoadPath = null;
	/**
	 * Id of the voicemail chosen for playback; preparePlayAudioPlayer ignores requests for any
	 * other id.
	 */
	private String currentPlayVMId = null;
	/**
	 * Values of the last download request, kept so playback can mark that voicemail as read.
	 */
	private ContentValues contentValues = null;

	private MediaPlayer mediaPlayer = null;
	
	private SeekbarCompletion seekbarCompletion = null;
	
	/**
	 * Only changed through the setter and cleared by destroyPlayerObjects.
	 */
	private boolean isFileReadyToPlay = false;
	
	private int iFileType = 0;
	/**
	 * Stays true after completion because destroyPlayerObjects does not reset it; only the next
	 * preparePlayAudioPlayer clears it.
	 */
	private boolean isCompleted = false;
	
	public static PlayerHelper getInstance() {
		if (instance == null) {
			instance = new PlayerHelper();
		}
		return instance;
	}
	
	public static void destroy() {
		instance = null;
	}

	public String getDownLoadPath() {
		return downLoadPath;
	}

	public void setDownLoadPath(String downLoadPath) {
		this.downLoadPath = downLoadPath;
	}

	public String getCurrentPlayVMId() {
		return currentPlayVMId;
	}

	public void setCurrentPlayVMId(String currentPlayVMId) {
		this.currentPlayVMId = currentPlayVMId;
	}
	
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
	
	public boolean isFileReadyToPlay() {
		return isFileReadyToPlay;
	}

	public void setFileReadyToPlay(boolean isFileReadyToPlay) {
		this.isFileReadyToPlay = isFileReadyToPlay;
	}

	/**
	 * Position in milliseconds, or 0 when there is no player or the player throws.
	 */
	public long getCurrentDuration() {
		try {
			if(mediaPlayer != null){
				return (long)mediaPlayer.getCurrentPosition();
			}						
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[getCurrentDuration] Exception : " + e);
		}
		return 0l;
	}

	public long getTotalDuration() {
		try {
			if(mediaPlayer != null){				
				return (long)mediaPlayer.getDuration();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[getTotalDuration] Exception : " + e);
		}
		return 0l;
	}
	
	/**
	 * The values are stored before the request so the later read request refers to the same
	 * voicemail.
	 */
	public void sendDownloadVMServerRequest(ContentValues values){
		try {
			WSLog.writeInfoLog(TAG,"requested to play voicemail to sever :: " + values);
			this.contentValues = values;			
			CommunicationsHandler.getInstance().sendServerReqForDownloadVoicemail(values);			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[sendDownloadVMServerRequest] Exception : " + e);
		}
	}
	
	public boolean isCompleted(){
		return isCompleted;
	}	
	
	/**
	 * Releases the player, then clears path, id, listener, ready flag and file type; contentValues
	 * and isCompleted are kept.
	 */
	public void destroyPlayerObjects(){
		try {
			stopMediaPlayer();
			downLoadPath = null;
			currentPlayVMId = null;
			mediaPlayer = null;
			seekbarCompletion = null;
			isFileReadyToPlay = false;
			iFileType = 0;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[destroyPlayerObjects] Exception :" + e);
		}		
	}
	
	/**
	 * Stops only a playing player but always releases it. Nulling the field keeps later calls from
	 * touching a released player.
	 */
	public void stopMediaPlayer() {
		
		try {
			
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[stopMediaPlayer] Exception :" + e);
		}
	}
	
	/**
	 * Pauses rather than stops, so the prepared player can be resumed later.
	 */
	public void pauseWhenOnCall(){
		try {			
			if (mediaPlayer.isPlaying()) {				
				mediaPlayer.pause();
			}
		} catch (Exception e) {			
			WSLog.writeErrLog(TAG,"[pauseWhenOnCall] Exception :: " + e);
		}	
	}
	/**
	 * Returns TelephonyManager's call state, where 0 means idle; an exception also gives 0.
	 */
	private int isGSMCallExisted(Context context){
		int callState = 0;
		try {
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			callState = telephonyManager.getCallState();
			
			WSLog.writeInfoLog(TAG, "[isGSMCallExisted] telephonyManager[callstate] :: " + telephonyManager.getCallState());			
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[isGSMCallExisted] Exception :: " + e);
		}
		return callState;
	}
	
	/**
	 * True when any softphone call, any conference room or a non-idle cellular call exists; an
	 * exception gives false.
	 */
	public boolean verifyCallsStatus(Context context){
		
		try {
			if(SoftPhoneHandler.getInstance().getActiveCallsList().size() > 0 || ConnectMeHandler.getInstance().getRoomList().size() > 0 || isGSMCallExisted(context) != 0){
				return true;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[verifyCallsStatus] Exceptoin :: " + e);
		}
		
		return false;
	}
	
	public void preparePlayAudioPlayer(String vmId) { // prepare audio
		
		try {
			// Both ids must be set and equal (ignoring case), so a late download result for
			// another voicemail cannot start playback.
			if(vmId == null || currentPlayVMId == null){
				
				return;
			}
			
			// only play the currently selected voicemail
			if(!vmId.equalsIgnoreCase(currentPlayVMId)){						
				return;
			}
			
			// Any earlier player is released before a new one is made, so at most one player holds
			// audio resources.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}

			mediaPlayer = new MediaPlayer();
			// A fresh SeekbarCompletion is attached to each new player so completion always tears
			// down the current one.
			isCompleted = false;
					
			seekbarCompletion = new SeekbarCompletion();
			mediaPlayer.setOnCompletionListener(seekbarCompletion);
			
			// The stream is closed right after prepare; prepare here is synchronous, so the
			// descriptor is no longer needed once it returns.
			FileInputStream fis = new FileInputStream(getDownLoadPath());
			try {
				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.prepare();
			} finally {
				fis.close();
			}
			mediaPlayer.start(); // start playing record
			
			// Playback has already started here, so a failure in this read request is only logged.
			// A status of 1 triggers the read request.
			if(contentValues != null && contentValues.getAsInteger("status") == 1) 
				CommunicationsHandler.getInstance().sendReqForVoicemailRead(contentValues);			
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in prepareAudioPlayer -->" + e);
		}
	}
	/**
	 * Inner, non-static listener that works on the enclosing helper's current mediaPlayer field
	 * rather than on its own copy.
	 */
	public class SeekbarCompletion implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener{
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
		}
	
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
	
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			try {	
				
		        int totalDuration = mediaPlayer.getDuration();
		        
		        // CommunicationsHandler maps the bar's progress and the total duration to a
		        // position that seekTo accepts.
		        int currentPositionSec = CommunicationsHandler.getInstance().progressToTimer(seekBar.getProgress(), totalDuration);
		 
		        // forward or backward to certain seconds
		        mediaPlayer.seekTo(currentPositionSec);
		        
			} catch (Exception e) {
				WSLog.writeErrLog(TAG,"Exception in onStopTrackingTouch ------- " + e);
			}
		}
	
	
		@Override
		public void onCompletion(MediaPlayer player) {
			try {
				
				// The flag is set before teardown because destroyPlayerObjects does not touch it,
				// so isCompleted() reports true afterwards.
				isCompleted = true;
				
				destroyPlayerObjects();
				WSNotification.getInstance().sendNotification("notification_voicemail_playng_complete", null);
			} catch (Exception e) {
				WSLog.writeErrLog(TAG,"[onCompletion] Exception : " + e);
			}			
			
		}
		
	}

}
