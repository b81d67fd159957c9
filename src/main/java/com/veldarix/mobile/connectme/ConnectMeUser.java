/*
 * Tracks one participant in a connect session: identity strings (user, number, session id, name),
 * flags for join, mute, video block, hide, pause, whisper and moderator mute, in-progress markers
 * for mute, video mute and hang-up, and the audio, video and screen-share media objects. The peer
 * connection and both tracks are reached through the video object, so connectMeVideo must be
 * assigned before those getters are called. Strings start empty and flags start false. setNumber
 * and setName ignore null, so those two fields never become null, while setUser and setSessionid
 * accept any value.
 */
package com.veldarix.mobile.connectme;

import com.veldarix.mobile.nodeproxy.ConnectMeAudio;
import com.veldarix.mobile.nodeproxy.ConnectMeVideo;
import com.veldarix.mobile.webrtc.WSPeerConnection;

import org.webrtc.AudioTrack;
import org.webrtc.VideoTrack;

public class ConnectMeUser
{
	private boolean joinStatus			= false;
	private boolean videoBlockedStatus	= false;
	private boolean muteStatus			= false;
	/**
	 * The in-progress markers are kept apart from the settled flags such as muteStatus; nothing in
	 * this class clears them, so whoever sets one must reset it.
	 */
	private boolean muteInProgress		= false;
	private boolean hangUpInProgress	= false;
	private boolean videoMuteInProgress = false;
	private boolean isWhisperMode 		= false;
	
	private boolean videoHide 			= false;
	private boolean isVideoPaused       = false;
	private boolean muteByModerator     = false;

	private String user					= "";
	/**
	 * Public fields with no setters in this class, so other code assigns them directly; each
	 * starts as null.
	 */
	public ConnectMeVideo connectMeVideo  			= null;
	public ConnectMeAudio connectMeAudio  			= null;
	public ConnectMeVideo screenShareConnectMeVideo = null;
	private String number			= "";
	private String sessionid		= "";
	private String name				= "";
	
	private boolean cacb 			= false;


	public boolean isJoined() {
		return joinStatus;
	}

	public void setJoinStatus(boolean joinStatus) 
	{
		this.joinStatus = joinStatus;
	}

	public boolean isVideoBlocked() {
		return videoBlockedStatus;
	}

	public void setVideoBlockedStatus(boolean videoBlockedStatus) 
	{
		this.videoBlockedStatus = videoBlockedStatus;
	}
	
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
	
	public ConnectMeAudio getConnectMeAudio()
	{
		return connectMeAudio;
	}
	
	public ConnectMeVideo getConnectMeVideo()
	{
		return connectMeVideo;
	}
	
	public ConnectMeVideo getScreenShareConnectMeVideo()
	{
		return screenShareConnectMeVideo;
	}
	
	/**
	 * Delegates to connectMeVideo and throws NullPointerException while that field is still null;
	 * getAudioTrack and getVideoTrack below have the same precondition.
	 */
	public WSPeerConnection getWSPeerConnection()
	{
		return getConnectMeVideo().getPeerConnection();
	}
	
	public AudioTrack getAudioTrack()
	{
		// The audio track comes from the video object, not from connectMeAudio.
		return getConnectMeVideo().getAudioTrack();
	}
	
	public VideoTrack getVideoTrack()
	{
		return getConnectMeVideo().getVideoTrack();
	}
	
	public void setCACBStatus(boolean cacb)
	{
		this.cacb = cacb;
	}
	
	public boolean isCACB()
	{
		return cacb;
	}
	
	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getNumber() {
		return number;
	}
	
	public void setNumber(String number) {
		// A null argument is ignored and the previous value kept, so getNumber returns "" or the
		// last non-null value set.
		if(number!=null)
		{
			this.number = number;
		}
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		// Uses the same null guard as setNumber, so getName never returns null.
		if(name!=null)
		{
			this.name = name;
		}
	}
	
	public boolean isMuted() {
		return muteStatus;
	}

	public void setMuteStatus(boolean muteStatus) {
		this.muteStatus = muteStatus;
	}

	public boolean isMuteInProgress() {
		return muteInProgress;
	}

	public void setMuteInProgress(boolean muteInProgress) {
		this.muteInProgress = muteInProgress;
	}
	
	public boolean isVideoMuteInProgress() {
		return videoMuteInProgress;
	}

	public void setVideoMuteInProgress(boolean videoMuteInProgress) {
		this.videoMuteInProgress = videoMuteInProgress;
	}

	public boolean isHangUpInProgress() {
		return hangUpInProgress;
	}
	
	public void setHangUpInProgress(boolean hangUpInProgress) {
		this.hangUpInProgress = hangUpInProgress;
	}
	
	public boolean isWhisperMode() {
		return isWhisperMode;
	}

	public void setWhisperMode(boolean isWhisperMode) {
		this.isWhisperMode = isWhisperMode;
	}

// hide video
	public void setVideoHide(boolean videoHide) {
		 this.videoHide = videoHide;
	}

	public boolean isVideoHide() {
		return videoHide;
	}
	
	public boolean isVideoPaused() {
		return isVideoPaused;
	}

	public void setVideoPaused(boolean isVideoPaused) {
		this.isVideoPaused = isVideoPaused;
	}
	
	public boolean isMuteByModerator() {
		return muteByModerator;
	}

	public void setMuteByModerator(boolean muteByModerator) {
		// Stored apart from muteStatus, so a participant's own mute state and a moderator-applied
		// mute are recorded independently.
		this.muteByModerator = muteByModerator;
	}
	
	
}
