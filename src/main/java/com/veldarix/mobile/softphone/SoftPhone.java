/*
 * Holds the state of one softphone call on top of ACECallObject: the WebRTC offer and answer SDP
 * with their candidate strings, the peer connection and its ICE state, caller-identity and push
 * flags, PIN and pass-code data, and a per-call AudioPlayer. Most members are plain getters and
 * setters with no checks, so callers decide when each value is valid. The real logic is in the
 * timers. startTimer, startPushAcceptTimer and startSIPOutBoundCallTimer share one incomingTimer
 * slot, so at most one call timeout is pending, and its expiry passes the call's uid to
 * SoftPhoneHandler.disconnectOnTimeOut. startRegisterTimer uses its own sipRegisterTimer slot,
 * which stopTimer does not touch.
 */
package com.veldarix.mobile.softphone;

import com.veldarix.mobile.ace.ACECallObject;
import com.veldarix.mobile.audio.AudioPlayer;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.webrtc.WSPeerConnection;

import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.PeerConnection;

public class SoftPhone extends ACECallObject {

	/**
	 * Not static or final, so each instance keeps its own copy of the canonical class name as its
	 * log tag.
	 */
	String TAG = SoftPhone.class.getCanonicalName();

	private MyCall myCall;

	// getter and setter for above properties
	public MyCall getMyCall() {
		return myCall;
	}

	public void setMyCall(MyCall myCall) {
		this.myCall = myCall;
	}
	
	private String pushCallid;
	private String callAor;
	private String offerSdp;
	private String offerCandidates;

	private String answerSdp;
	private String answerCandidates;
	private WSPeerConnection connection;
	/**
	 * Starts at NEW, the first ICE connection state in WebRTC, and changes only when a caller
	 * reports another state through the setter.
	 */
	private PeerConnection.IceConnectionState iceConnectionState = PeerConnection.IceConnectionState.NEW;

	public PeerConnection.IceConnectionState getIceConnectionState() {
		return iceConnectionState;
	}

	public void setIceConnectionState(
			PeerConnection.IceConnectionState iceConnectionState) {
		this.iceConnectionState = iceConnectionState;
	}

	private int activeState;
	private boolean isCallRequestSentToGateway = false;
	/**
	 * Starts at 0, the same number as SOFTPHONE_RECONNECTION_NOT_STARTED in
	 * SoftPhoneGatewayProtocols; the setter accepts any int.
	 */
	private int reconnectionSuccessState = 0;

	public boolean isCallRequestSentToGateway() {
		return isCallRequestSentToGateway;
	}

	public void setCallRequestSentToGateway(boolean isCallRequestSentToGateway) {
		this.isCallRequestSentToGateway = isCallRequestSentToGateway;
	}

	public int getReconnectionSuccessState() {
		return reconnectionSuccessState;
	}

	public void setReconnectionSuccessState(int reconnectionSuccessState) {
		this.reconnectionSuccessState = reconnectionSuccessState;
	}

	private boolean ringStarted = false;

	public boolean isRingStarted() {
		return ringStarted;
	}

	public void setRingStarted(boolean ringStarted) {
		this.ringStarted = ringStarted;
	}

	private String oldUid;

	public String getOldUid() {
		return oldUid;
	}

	public void setOldUid(String oldUid) {
		this.oldUid = oldUid;
	}

	private boolean reconnectionStatus = false;

	public boolean isReconnection() {
		return this.reconnectionStatus;
	}

	public void setReconnectionStatus(boolean status) {
		this.reconnectionStatus = status;
	}

	private boolean pushStatus;

	public boolean isPushCall() {
		return this.pushStatus;
	}

	@Override
	public void setPushStatus(boolean status) {
		this.pushStatus = status;
	}

	@Override
	public int getActiveState() {
		return activeState;
	}

	@Override
	public void setActiveState(int activeState) {
		this.activeState = activeState;
	}

	@Override
	public String getPushCallid() {
		return pushCallid;
	}

	@Override
	public void setPushCallid(String pushCallid) {
		this.pushCallid = pushCallid;
	}

	@Override
	public String getCallAor() {
		return callAor;
	}

	@Override
	public void setCallAor(String callAor) {
		this.callAor = callAor;
	}

	public String getOfferSdp() {
		return offerSdp;
	}

	public void setOfferSdp(String offerSdp) {
		this.offerSdp = offerSdp;
	}

	public String getOfferCandidates() {
		return offerCandidates;
	}

	public void setOfferCandidates(String offerCandidates) {
		this.offerCandidates = offerCandidates;
	}

	public String getAnswerSdp() {
		return answerSdp;
	}

	public void setAnswerSdp(String answerSdp) {
		this.answerSdp = answerSdp;
	}

	public String getAnswerCandidates() {
		return answerCandidates;
	}

	public void setAnswerCandidates(String answerCandidates) {
		this.answerCandidates = answerCandidates;
	}

	
	public WSPeerConnection getConnection() {
		return connection;
	}

	public void setConnection(WSPeerConnection connection) {
		this.connection = connection;
	}

	private String playId;

	public String getPlayId() {
		return playId;
	}

	public void setPlayId(String playId) {
		this.playId = playId;
	}

	/**
	 * Final and created with the call object, so each SoftPhone keeps one AudioPlayer for its
	 * whole life and getAudioPlayer never returns null.
	 */
	private final AudioPlayer audioPlayer = new AudioPlayer();

	public AudioPlayer getAudioPlayer() {
		return audioPlayer;
	}
	
	private boolean isVerifiedCall = false;
	private boolean isSPAMCALL = false;
	private boolean isCalleridDisplay;
	private String cName;
	private String strGroupName;
	private String pAssertOrRemotePartyName;
	
	@Override
	public boolean isVerifiedCall() {
		return isVerifiedCall;
	}

	@Override
	public void setVerifiedCall(boolean isVerifiedCall) {
		this.isVerifiedCall = isVerifiedCall;
	}

	@Override
	public boolean isSPAMCALL() {
		return isSPAMCALL;
	}

	@Override
	public void setSPAMCALL(boolean isSPAMCALL) {
		this.isSPAMCALL = isSPAMCALL;
	}

	@Override
	public boolean isCalleridDisplay() {
		return isCalleridDisplay;
	}

	@Override
	public void setCalleridDisplay(boolean isCalleridDisplay) {
		this.isCalleridDisplay = isCalleridDisplay;
	}

	@Override
	public String getcName() {
		return cName;
	}

	@Override
	public void setcName(String cName) {
		this.cName = cName;
	}

	@Override
	public String getStrGroupName() {
		return strGroupName;
	}

	@Override
	public void setStrGroupName(String strGroupName) {
		this.strGroupName = strGroupName;
	}

	private boolean isCallDisconnected = false;
	
	public boolean isCallDisconnected() {
		return isCallDisconnected;
	}

	public void setCallDisconnected(boolean isCallDisconnected) {
		this.isCallDisconnected = isCallDisconnected;
	}

	/**
	 * Single slot for the pending call timeout; null means none is scheduled. startTimer and
	 * startSIPOutBoundCallTimer return early while it is set, so a second start does not restart
	 * the countdown.
	 */
	private Timer incomingTimer = null;
	/**
	 * Separate slot for the 10 second registration check, so that check can run alongside an
	 * outbound call timeout held in incomingTimer.
	 */
	private Timer sipRegisterTimer = null;
	/**
	 * Schedules a 60 second (60000 ms) timeout on a new Timer thread. If stopTimer does not run
	 * first, the task clears the slot and asks SoftPhoneHandler to disconnect this call by uid.
	 * The method is synchronized on this object, as is the task's own check, so starting and
	 * stopping cannot interleave.
	 */
	public synchronized void startTimer(){
		try{
			if(this.incomingTimer != null){
				return;
			}
			WSLog.writeErrLog(TAG, "Starting Timer for 60 seconds");
			final Timer timer = new Timer();
			this.incomingTimer = timer;
			this.incomingTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
							synchronized (SoftPhone.this) {
								// The task compares the slot with the Timer it was created with.
								// If stopTimer or a newer start replaced the slot before this run
								// took the lock, the task returns and does not disconnect a call
								// whose timeout was cancelled.
								if(incomingTimer != timer){
									return;
								}
								incomingTimer = null;
							}
							// Cancelling the Timer from inside its own task lets its background
							// thread end once run returns.
							timer.cancel();
							SoftPhoneHandler.getInstance().disconnectOnTimeOut(getUid());
						} catch (Exception e) {
						WSLog.writeErrLog(TAG, "startTimer in onDisconnected 2 :: " + e);
					}
				}}, 60000);
		}catch(Exception ex){
			WSLog.writeErrLog(TAG, "[startTimer] Exception " + ex);
		}
	}
	
	/**
	 * Replaces any pending timeout with a 10 second one: stopTimer runs first, so a 60 or 65
	 * second countdown already in the slot is cancelled and the null check below passes. For
	 * example, startTimer at t=0 followed by this method at t=5 s leads to a disconnect at t=15 s,
	 * not at t=60 s.
	 */
	public synchronized void startPushAcceptTimer(){
		try{
			this.stopTimer();
			if(this.incomingTimer != null){
				return;
			}
			WSLog.writeErrLog(TAG, "Starting Timer for 10 seconds");
			final Timer timer = new Timer();
			this.incomingTimer = timer;
			this.incomingTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
							synchronized (SoftPhone.this) {
								if(incomingTimer != timer){
									return;
								}
								incomingTimer = null;
							}
							timer.cancel();
							SoftPhoneHandler.getInstance().disconnectOnTimeOut(getUid());
						} catch (Exception e) {
						WSLog.writeErrLog(TAG, "startTimer in onDisconnected 3 :: " + e);
					}
				}}, 10000);
		}catch(Exception ex){
			WSLog.writeErrLog(TAG, "[startTimer] Exception " + ex);
		}
	}
	
	/**
	 * Starts a 65 second outbound-call timeout in the shared slot, then the 10 second registration
	 * check. If the slot is already taken it returns before either, so no registration check
	 * starts. Example: called at t=0 with an empty slot, the check runs at t=10 s and the
	 * disconnect at t=65 s unless stopTimer runs first.
	 */
	public synchronized void startSIPOutBoundCallTimer(){
		try{
			if(this.incomingTimer != null){
				return;
			}
			WSLog.writeErrLog(TAG, "[startSIPOutBoundCallTimer] ==============  STARTED TIMER FOR OUTBOUND CALL ===============");
			final Timer timer = new Timer();
			this.incomingTimer = timer;
			this.incomingTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						WSLog.writeErrLog(TAG, "[startSIPOutBoundCallTimer] ==============  OUTBOUND TIMER STOPPED ===============");
						// Cancels and nulls incomingTimer only while it is still this timeout,
						// the same cleanup the other timeout tasks do.
						synchronized (SoftPhone.this) {
							if(incomingTimer != timer){
								return;
							}
							incomingTimer = null;
						}
						timer.cancel();
						SoftPhoneHandler.getInstance().disconnectOnTimeOut(getUid());
					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "startSIPOutBoundCallTimer in onDisconnected 2 :: " + e);
					}
				}}, 65000);
			this.startRegisterTimer();
		}catch(Exception ex){
			WSLog.writeErrLog(TAG, "[startSIPOutBoundCallTimer] Exception " + ex);
		}
	}
	
	/**
	 * Schedules a one-shot check, 10 seconds (10000 ms) later, of whether SIP registration
	 * succeeded; it returns early while a check is already pending.
	 */
	public void startRegisterTimer(){
		try{
			if(this.sipRegisterTimer != null){
				return;
			}
			this.sipRegisterTimer = new Timer();
			this.sipRegisterTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						WSLog.writeErrLog(TAG, "[sipRegisterTimer] ==============  SIP REGISTRATION TIMER STOPPED ===============   :: SIP REGISTRATION STATUS :: " + SoftPhoneHandler.getInstance().isSIPRegistered());
						// The decision below uses this second read, not the value logged on the
						// line above.
						boolean status = SoftPhoneHandler.getInstance().isSIPRegistered();
						WSLog.writeErrLog(TAG, "[sipRegisterTimer] === SIP REGISTRATION TIMER STOPPED == STATUS :: " + status);
						// The slot is cleared before acting, so a later startRegisterTimer can
						// schedule a fresh check.
						sipRegisterTimer.cancel();
						sipRegisterTimer = null;
						// Still not registered after 10 seconds: the call is disconnected by uid
						// through the same path the call timeouts use.
						if(!status){
							SoftPhoneHandler.getInstance().disconnectOnTimeOut(getUid());
						}else{
							// Registered, but for an OpenSIP user a push call whose INVITE has not
							// arrived within the 10 seconds is shut down through shutDownCall; any
							// other registered call keeps running.
							if(SoftPhoneHandler.getInstance().isOpenSipUser() && isPushCall() && !isInviteReceived()){
								SoftPhoneHandler.getInstance().shutDownCall(SoftPhone.this);
                            }
						}
					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "sipRegisterTimer in onDisconnected 2 :: " + e);
					}
				}}, 10000);
		}catch(Exception ex){
			WSLog.writeErrLog(TAG, "[startRegisterTimer] Exception " + ex);
		}
	}
	
	/**
	 * Cancels and clears only incomingTimer, so a pending sipRegisterTimer check still fires. Does
	 * nothing when no timeout is pending.
	 */
	public synchronized void stopTimer(){
		try{
			if(this.incomingTimer == null){
				return;
			}
			this.incomingTimer.cancel();
			this.incomingTimer = null;
		}catch(Exception ex){
			WSLog.writeErrLog(TAG, "[startTimer] Exception " + ex);
		}
	}
	
	private int pinNumberWaitingTime = 0;
	public int getPinNumberWaitingTime() {
		return pinNumberWaitingTime;
	}

	public void setPinNumberWaitingTime(int pinNumberWaitingTime) {
		this.pinNumberWaitingTime = pinNumberWaitingTime;
	}

	private String pinNumber;
	
	public void setPinNumber(String pinNumber) {
		this.pinNumber = pinNumber;
	}

	public String getPinNumber() {
		return pinNumber;
	}
	
	private boolean isDTFMSent = false;
	public boolean isDTFMSent() {
		return isDTFMSent;
	}

	public void setDTFMSent(boolean isDTFMSent) {
		this.isDTFMSent = isDTFMSent;
	}

	private String passCode;
	
	public void setPassCode(String passCode){
		this.passCode = passCode;
	}
	
	public String getPassCode(){
		return passCode;
	}
	
	private int passCodeWaitingTime = 0;
	
	public void setPassCodeWaitingTime(int passCodeWaitingTime){
		this.passCodeWaitingTime = passCodeWaitingTime;
	}
	
	public int getPassCodeWaitingTime(){
		return passCodeWaitingTime;
	}
	
	private boolean isPushCallAnswered = false;

	public void setPushCallAnswered(boolean isPushCallAnswered){
		this.isPushCallAnswered = isPushCallAnswered;
	}
	
	public boolean isPushCallAnswered(){
		return isPushCallAnswered;
	}
	
	public void setpAssertOrRemotePartyName(String pAssertOrRemotePartyName) {
		this.pAssertOrRemotePartyName = pAssertOrRemotePartyName;
	}

	public String getpAssertOrRemotePartyName() {
		return pAssertOrRemotePartyName;
	}

	private String actualOpenSIPCallId = null;
	public String getActualOpenSIPCallId(){
		return actualOpenSIPCallId;
	}
	public void setActualOpenSIPCallId(String openSIPCallId){
		this.actualOpenSIPCallId = openSIPCallId;
	}
	
	/**
	 * Read by the registration check in startRegisterTimer to decide whether a registered push
	 * call still waiting for its INVITE is shut down.
	 */
	private boolean isInviteReceived = false;
	
	public boolean isInviteReceived(){
		return isInviteReceived;
	}
	
	public void setInviteReceived(boolean isInviteReceived){
		this.isInviteReceived = isInviteReceived;
	}
	
}
