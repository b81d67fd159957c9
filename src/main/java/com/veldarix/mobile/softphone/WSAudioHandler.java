/*
 * Acts as the single process-wide entry point the softphone uses for call audio. It lazily builds
 * one WSAudioManager on the application context and forwards routing, mode and query calls to it.
 * It also separately owns two lazily built ToneGenerators and a key-to-tone map for keypad sounds.
 * Each forwarding method checks that a manager exists and catches exceptions, so calls made before
 * start() do nothing and queries fall back to fixed defaults (false, -2, EARPIECE or null).
 * destroy() closes the manager and releases both tone generators before dropping the instance, so
 * the next getInstance() starts over.
 */
package com.veldarix.mobile.softphone;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.util.WSLog;

import java.util.HashMap;

public class WSAudioHandler {

	private static String TAG = WSAudioHandler.class.getCanonicalName();

	public static final int WS_AUDIO_CALL = 1;
	public static final int WS_VIDEO_CALL = 2;
	public static final int WS_LIVE_STREAM = 3;
	
	/**
	 * Shared instance, created on the first getInstance() call and cleared by destroy().
	 */
	private static WSAudioHandler audioHandler = null;
	
	/**
	 * Null until start() creates it and again after stop(). isStarted() and every forwarding
	 * method test only this field.
	 */
	private WSAudioManager wsAudioManager = null;

	/**
	 * Maps a keypad label ("0"-"9", "*", "+", "#") to a ToneGenerator tone constant. It stays
	 * empty until prepareDtmfTones() fills it.
	 */
	HashMap<String, Integer> dtmfTones_Map = new HashMap<String, Integer>();
	
	/**
	 * Keypad feedback generator on the system stream at volume 90, built by getToneGenerator() and
	 * released by clearDTMF().
	 */
	ToneGenerator toneGenerator = null;
	/**
	 * Generator on the DTMF stream at volume 70, built by getDTMFToneGenerator() and released by
	 * clearDTMF().
	 */
	ToneGenerator dtmfToneGenerator = null;
	
	public static WSAudioHandler getInstance() {
		if(audioHandler == null) {
			audioHandler = new WSAudioHandler(); 
		}
		return audioHandler;
	}
	
	/**
	 * Both cleanups run before the field is nulled, so the manager's receivers and listeners and
	 * the native tone resources are freed rather than left behind with a dropped instance.
	 */
	public static void destroy() {
		if(audioHandler != null) {
			audioHandler.closeAudioManager();
			audioHandler.clearDTMF();
		}
		audioHandler = null;
	}
	
	public ToneGenerator getToneGenerator(){
		if (toneGenerator==null) 
			toneGenerator = new ToneGenerator ( AudioManager.STREAM_SYSTEM, 90 );
		return toneGenerator;
	}
	
	public ToneGenerator getDTMFToneGenerator(){
		if (dtmfToneGenerator==null)
			dtmfToneGenerator = new ToneGenerator ( AudioManager.STREAM_DTMF, 70 );
		return dtmfToneGenerator;
	}


	/**
	 * @return Returns "true" if audio manager is started
	 * 		   return "false" if audio manager is not started
	 */
	public boolean isStarted() {
		if(wsAudioManager != null)
			return true;
		return false;
	}
	
	/**
	 * Starts Audio Manager
	 */
	public void start() {
		// A second call while a manager exists does nothing, so the saved audio mode is captured
		// only once per start/stop pair. If creation throws, the error is logged and the handler
		// stays unstarted.
		try {
			if(wsAudioManager == null) {
				wsAudioManager = WSAudioManager.create(StreamsApplication.getInstance());
				wsAudioManager.init();
			}
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[start] Exception " + e);
		}
	}
	
	/**
	 * Stops Audio Manager
	 */
	public void stop() {
		try {
			if(wsAudioManager != null)
			{
				// Closing before nulling restores the saved audio mode; the next start() then
				// saves the mode afresh.
				wsAudioManager.close();
				wsAudioManager = null;
			}
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[stop] Exception " + e);
		}
	}

	/**
	 * Enables communication audio mode
	 */
	public void enableCommunicationMode() {
		try {
			if(wsAudioManager != null)
				wsAudioManager.enableCommunicationMode();
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[enableCommunicationMode] Exception " + e);
		}
	}

	/**
	 * Check Whether BlueTooth Connected or Not
	 */
	public boolean isBlueToothActive() {
		// Returns false both when no manager exists and when the check throws.
		try {
			WSLog.writeInfoLog(TAG, "[isBlueToothActive] wsAudioManager " + wsAudioManager);
			if (wsAudioManager != null)
			{
				WSLog.writeInfoLog(TAG, "[isBlueToothActive] Status " + wsAudioManager.isBlueToothConnected());
				return wsAudioManager.isBlueToothConnected();
			}
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isBlueToothActive] Exception " + e);
		}
		return false;
	}

	/**
	 * Like the other enable methods, this goes through setAudioDevice(), which also posts a
	 * route-change notification.
	 */
	public void enableBluetooth() {
		try {
			WSLog.writeInfoLog(TAG, "[enableBluetooth] wsAudioManager " + wsAudioManager);
			if(wsAudioManager != null)
				wsAudioManager.setAudioDevice(WSAudioManager.AudioDevice.BLUETOOTH);
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[hasWiredHeadset] Exception " + e);
		}
	}

	public void enableWiredHeadSet() {
		try {
			WSLog.writeInfoLog(TAG, "[enableWiredHeadSet] wsAudioManager " + wsAudioManager);
			if(wsAudioManager != null)
				wsAudioManager.setAudioDevice(WSAudioManager.AudioDevice.WIRED_HEADSET);
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[hasWiredHeadset] Exception " + e);
		}
	}

	public void enableEarPiece() {
		try {
			WSLog.writeInfoLog(TAG, "[enableEarPiece] wsAudioManager " + wsAudioManager);
			if(wsAudioManager != null)
				wsAudioManager.setAudioDevice(WSAudioManager.AudioDevice.EARPIECE);
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[hasWiredHeadset] Exception " + e);
		}
	}

	public void enableSpeakerPhone() {
		try {
			WSLog.writeInfoLog(TAG, "[enableSpeakerPhone] wsAudioManager " + wsAudioManager);
			if(wsAudioManager != null)
				wsAudioManager.setAudioDevice(WSAudioManager.AudioDevice.SPEAKER_PHONE);
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[hasWiredHeadset] Exception " + e);
		}
	}

	/**
	 * Checks whether Headset is Connected or Not
	 */
	public boolean hasWiredHeadset() {
		try {
			WSLog.writeInfoLog(TAG, "[hasWiredHeadset] wsAudioManager " + wsAudioManager);
			if (wsAudioManager != null){
				WSLog.writeInfoLog(TAG, "[hasWiredHeadset] status  " + wsAudioManager.hasWiredHeadset());
				return wsAudioManager.hasWiredHeadset();
			}
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[hasWiredHeadset] Exception " + e);
		}
		return false;
	}

	public boolean hasEarpiece() {
		try {
			WSLog.writeInfoLog(TAG, "[hasEarpiece] wsAudioManager " + wsAudioManager);
			if (wsAudioManager != null)
			{
				WSLog.writeInfoLog(TAG, "[hasEarpiece] status  " + wsAudioManager.hasEarpiece());
				return wsAudioManager.hasEarpiece();
			}
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[hasEarpiece] Exception " + e);
		}
		return false;
	}

	/**
	 * -2 is returned when there is no manager or the read fails, rather than a mode the manager
	 * saved.
	 */
	public int getSavedMode() {
		try {
			if (wsAudioManager != null){
				return wsAudioManager.getSavedAudioMode();
			}
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getSavedMode] Exception " + e);
		}
		return -2;
	}

	/**
	 * Falls back to EARPIECE when there is no manager, whereas getActiveAudioMode() returns null
	 * for the same case.
	 */
	public WSAudioManager.AudioDevice getActiveAudioDevice() {
		try {
			if (wsAudioManager != null){
				return wsAudioManager.getActiveAudioDevice();
			}
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[hasEarpiece] Exception " + e);
		}
		return WSAudioManager.AudioDevice.EARPIECE;
	}

	/**
	 * Unlike stop(), this keeps the reference, so isStarted() stays true and start() will not
	 * build a new manager; destroy() pairs it with dropping the instance.
	 */
	public void closeAudioManager() {
		try {
			if (wsAudioManager != null){
				wsAudioManager.close();
			}
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[closeAudioManager] Exception " + e);
		}
	}


	// Play Dial Tone when pressed dialPad
	public void prepareDtmfTones() {
		// Repeated calls overwrite the same 13 keys, so the map never grows.
		try {
			dtmfTones_Map.put("0", ToneGenerator.TONE_DTMF_0);
			dtmfTones_Map.put("1", ToneGenerator.TONE_DTMF_1);
			dtmfTones_Map.put("2", ToneGenerator.TONE_DTMF_2);
			dtmfTones_Map.put("3", ToneGenerator.TONE_DTMF_3);
			dtmfTones_Map.put("4", ToneGenerator.TONE_DTMF_4);
			dtmfTones_Map.put("5", ToneGenerator.TONE_DTMF_5);
			dtmfTones_Map.put("6", ToneGenerator.TONE_DTMF_6);
			dtmfTones_Map.put("7", ToneGenerator.TONE_DTMF_7);
			dtmfTones_Map.put("8", ToneGenerator.TONE_DTMF_8);
			dtmfTones_Map.put("9", ToneGenerator.TONE_DTMF_9);
			dtmfTones_Map.put("+", ToneGenerator.TONE_DTMF_P);
			dtmfTones_Map.put("*", ToneGenerator.TONE_DTMF_S);
			dtmfTones_Map.put("#", ToneGenerator.TONE_DTMF_P);
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in prepareDtmfTones :: " + e);
		}
	}
	/**
	 * Plays 60 ms on the system-stream generator and relies on the map already being filled. A
	 * label with no entry makes get() return null, the unboxing throws, the error is logged and no
	 * tone plays.
	 */
	public void playDialPadTone(CharSequence button) {
		try{
			ToneGenerator toneGenerator = getToneGenerator();
			toneGenerator.startTone(dtmfTones_Map.get(button), 60);
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[playDialPadTone] Exception :: " + e);
		}
	}

	// Play DTMF Tone on button press
	public void playDTMFTone(CharSequence button) {
		try{
			// The first miss fills the map. A label that is still unknown afterwards throws on
			// unboxing and is logged.
			if(dtmfTones_Map.get(button)==null)
				prepareDtmfTones();
			ToneGenerator toneGenerator = getDTMFToneGenerator();
			// Plays 300 ms on the DTMF-stream generator, five times the 60 ms dial-pad feedback.
			toneGenerator.startTone(dtmfTones_Map.get(button), 300);
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[playDTMFTone] Exception :: " + e);
		}
	}
	/**
	 * Nulling after release() makes the getters build fresh generators on next use instead of
	 * reusing released ones.
	 */
	public void clearDTMF() {
		try {
			if(toneGenerator!=null) {
				toneGenerator.release();
				toneGenerator = null;
			}
			if(dtmfToneGenerator!=null) {
				dtmfToneGenerator.release();
				dtmfToneGenerator = null;
			}
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[clearDTMF] Exception :: " + e);
		}
	}


	public WSAudioManager.AudioDevice getActiveAudioMode() {
		try {
			if (wsAudioManager != null){
				return wsAudioManager.getActiveAudioDevice();
			}
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getActiveAudioMode] Exception :: " + e);
		}
		return null;
	}


	/**
	 * A WIRED_HEADSET request falls back to the earpiece when no wired output is found. EARPIECE
	 * and NONE match no case and change nothing, and a null argument throws in the switch and is
	 * logged.
	 */
	public void switchOutputDevice(WSAudioManager.AudioDevice audioDevice){
		try {
			switch (audioDevice){
				case WIRED_HEADSET:
					if(hasWiredHeadset())
					{
						enableWiredHeadSet();
					}else {
						enableEarPiece();
					}
					break;
				case SPEAKER_PHONE:
					enableSpeakerPhone();
					break;
				case BLUETOOTH:
					enableBluetooth();
					break;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[switchOutputDevice] Exception :: " + e);
		}
	}

}
