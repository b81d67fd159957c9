/*
 * Holds mutable state for a single call: identifiers, numbers, names, timing values, many
 * independent flags, a map of ACEBranchObject entries and a WebRTC audio track, each with a getter
 * and a setter. No method validates a value or links two fields, every setter stores its argument
 * exactly as given (null included), and nothing here is synchronized. The constructor fixes a few
 * starting values. Every other field keeps its Java default (false, 0 or null) until a caller sets
 * it.
 */
package com.veldarix.mobile.ace;

import com.veldarix.mobile.softphone.SoftPhone;

import java.util.HashMap;

import org.webrtc.AudioTrack;

public class ACECallObject {
    private String uid;
    private String callid;
    private String pushCallid;
    private String aor;
    private boolean muteStatus;
    private boolean holdStatus;
    private boolean manualACEHoldStatus;
    private boolean incomingStatus;
    private boolean pushStatus;
    private boolean recordStatus;
    private boolean conferenceStatus;
    private boolean callConnectedToVoicemail;
    private boolean conferenceHoldStatus;
    private boolean remoteMuteStatus;
    private int callStatus;
    private long startTime;
    private long connectedTime;
    private int activeState;
    private int phoneType;
    private String incomingNumber;
    private String dialedNumber;
    private String contact;
    private String transferId;
    /**
     * Entries are keyed by string, and a put with an existing key replaces the earlier
     * ACEBranchObject.
     */
    private HashMap<String, ACEBranchObject> branchMap;
    /**
     * The class holds only a reference to the WebRTC track and never disposes of it.
     */
    private AudioTrack audioTrack;
    private boolean speakerMuteStatus;

    private int wsCallType;
    private boolean isSupervisorOrFeatureCodeCall;

    /**
     * As a primitive int, an unset status reads as 0 and can never be null, unlike the Integer in
     * ACEBranchObject.
     */
    private int remoteEventStatus;
    private int callType;
    private String displayName;

    private String callAor;
    private String callToken;
    private boolean isVerifiedCall;
    private boolean isCalleridDisplay;
    private String cName;
    private boolean isSPAMCALL;
    private String strGroupName;
    private String actDialNumber;
    private String mAgent;
    private boolean isBeepEnabled;
    private String strCaller;
    private String strCallee;
    /**
     * Holds SoftPhone's canonical name, not this class's name. The field is package-private and
     * not final.
     */
    String TAG = SoftPhone.class.getCanonicalName();

    /**
     * A new call reports 1 from getCallType but 0 from getWSCallType. The explicit false and 0
     * assignments only restate Java defaults.
     */
    public ACECallObject(){
        conferenceStatus = false;
        isVerifiedCall = false;
        isCalleridDisplay = false;
        isSPAMCALL = false;
        connectedTime = 0;
        callType = 1;
        wsCallType = 0;
        isBeepEnabled = false;
        isSupervisorOrFeatureCodeCall = false;

        // Creating the map here means getBranchMap never returns null unless setBranchMap is later
        // given null.
        branchMap = new HashMap<>();
    }

    // ---------------- Getter and Setter for local properties ----------------
    public boolean isMuted() { return muteStatus; }
    /**
     * muteStatus is separate from speakerMuteStatus and remoteMuteStatus, and setting one leaves
     * the others unchanged.
     */
    public void setMuteStatus(boolean muteStatus) { this.muteStatus = muteStatus; }

    public boolean isOnHold() { return holdStatus; }
    /**
     * Manual hold is tracked apart from holdStatus. Setting one never changes the other, so
     * isOnHold and isACECallOnManualHold can report different values.
     */
    public void setManualACEHoldStatus(boolean status) {
        manualACEHoldStatus = status;
    }
    public boolean isACECallOnManualHold(){
        return manualACEHoldStatus;
    }
    public void setHoldStatus(boolean status) {
        holdStatus = status;
    }

    public boolean isIncomingCall() { return incomingStatus; }
    public void setIncomingStatus(boolean status) {
        incomingStatus = status;
    }

    public boolean isPushStatus() {return pushStatus;}
    public void setPushStatus(boolean status) { pushStatus = status; }

    public boolean isRecorded() {return recordStatus;}
    public void setRecordStatus(boolean status) { recordStatus = status; }

    public boolean isConferenceCall() {return conferenceStatus;}
    public void setConferenceStatus(boolean status) { conferenceStatus = status; }

    public boolean isRemoteMuteStatus() {return remoteMuteStatus;}
    public void setRemoteMuteStatus(boolean status) { remoteMuteStatus = status; }

    public boolean isConferenceHold() {return conferenceHoldStatus;}
    /**
     * Conference hold is a third hold flag, independent of holdStatus and manualACEHoldStatus.
     */
    public void setConferenceHoldStatus(boolean status) { conferenceHoldStatus = status; }

    public void setCallConnectedToVoicemail(boolean status){
        callConnectedToVoicemail = status;
    }
    public boolean isCallConnectedToVM(){
        return callConnectedToVoicemail;
    }

    public int getCallStatus() { return callStatus; }
    public void setCallStatus(int status) {
        callStatus = status;
    }

    /**
     * startTime has no value set in the constructor, so it starts at 0 just like connectedTime.
     * Neither setter checks order or unit, so connectedTime can end up lower than startTime.
     */
    public long getStartTime() { return startTime; }
    public void setStartTime(long sTime) {
        startTime = sTime;
    }

    public long getConnectedTime() {return connectedTime;}
    public void setConnectedTime(long sTime) {connectedTime = sTime;}

    public int getActiveState() {
        return activeState;
    }
    public void setActiveState(int activeState) {
        this.activeState = activeState;
    }

    public int getPhoneType() {
        return phoneType;
    }
    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * This getter reads the same field that setRemoteEventStatus writes, even though the two
     * method names are spelled differently.
     */
    public int getRemotEventStatus() {
        return remoteEventStatus;
    }
    public void setRemoteEventStatus(int remoteEventStatus) {
        this.remoteEventStatus = remoteEventStatus;
    }

    public String getUid() {return uid;}
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCallid() {
        return callid;
    }
    public void setCallid(String callid) {
        this.callid = callid;
    }

    /**
     * pushCallid is stored apart from callid, and nothing here copies one into the other.
     */
    public String getPushCallid() {return pushCallid;}
    public void setPushCallid(String pushCall) {
        this.pushCallid = pushCall;
    }

    public String getAor() {return aor;}
    public void setAor(String aor) {
        this.aor = aor;
    }

    public String getDialedNumber() {return dialedNumber;}
    public void setDialedNumber(String dialedNumber) {
        this.dialedNumber = dialedNumber;
    }

    public String getIncomingNumber() {return incomingNumber;}

    public void setIncomingNumber(String incomingNumber) {
        this.incomingNumber = incomingNumber;
    }

    /**
     * callAor is separate from aor, so each one must be set on its own.
     */
    public String getCallAor() {return callAor;}
    public void setCallAor(String callAor) {
        this.callAor = callAor;
    }

    public String getCallToken() {return callToken;}
    public void setCallToken(String callToken) {
        this.callToken = callToken;
    }

    public String getTransferId() {return transferId;}
    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public String getContact() {return contact;}
    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * Returns the live map, not a copy, so a caller's put or remove changes this call's branches
     * directly.
     */
    public HashMap<String, ACEBranchObject> getBranchMap() {
        return branchMap;
    }
    /**
     * The map is stored by reference. Later changes made through the caller's reference appear
     * here, and passing null makes getBranchMap return null.
     */
    public void setBranchMap(HashMap<String, ACEBranchObject> branchMap) {
        this.branchMap = branchMap;
    }

    public void setAudioTrack(AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }
    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    public void setSpeakerMuteStatus(boolean status) { speakerMuteStatus = status; }
    public boolean isSpeakerMuted() { return speakerMuteStatus; }


    public boolean isVerifiedCall() {
        return isVerifiedCall;
    }
    public void setVerifiedCall(boolean verifiedCallStatus) {
        isVerifiedCall = verifiedCallStatus;
    }

    public boolean isCalleridDisplay() {
        return isCalleridDisplay;
    }
    /**
     * This flag starts false from the constructor, so caller ID display stays off until it is set.
     */
    public void setCalleridDisplay(boolean disCallerID) { isCalleridDisplay = disCallerID; }

    public String getcName() {return cName;}
    public void setcName(String cName) {this.cName = cName;}

    public boolean isSPAMCALL() {
        return isSPAMCALL;
    }
    public void setSPAMCALL(boolean isSPAMCALL) {
        this.isSPAMCALL = isSPAMCALL;
    }

    public String getStrGroupName() {return strGroupName;}
    public void setStrGroupName(String s) {strGroupName = s;}

    public String getActDialNumber() {return actDialNumber;}
    /**
     * actDialNumber is independent of dialedNumber and incomingNumber, and no setter fills in any
     * of the others.
     */
    public void setActDialNumber(String s) {actDialNumber = s;}

    /**
     * wsCallType is a separate int from callType. They start at 0 and 1, and neither setter
     * affects the other.
     */
    public void setWSCallType(int wsCallType) {
        this.wsCallType = wsCallType;
    }
    public int getWSCallType() {
        return wsCallType;
    }

    public void setBeepEnabled(boolean beepEnabled) {
        isBeepEnabled = beepEnabled;
    }
    public boolean isBeepEnabled() {
        return isBeepEnabled;
    }

    public void setmAgent(String s) {mAgent = s;}
    public String getmAgent() {return mAgent;}

    public void setSupervisorOrFeatureCodeCall(boolean supervisorOrFeatureCodeCall) {
        isSupervisorOrFeatureCodeCall = supervisorOrFeatureCodeCall;
    }
    public boolean isSupervisorOrFeatureCodeCall() {
        return isSupervisorOrFeatureCodeCall;
    }

    public String getCaller() {return strCaller;}
    /**
     * Caller and callee strings are separate from incomingNumber and dialedNumber and start as
     * null.
     */
    public void setCaller(String s) {strCaller = s;}

    public String getCallee() {return strCallee;}
    public void setCallee(String s) {strCallee = s;}

    public int getCallType() {
        return callType;
    }
    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


}
