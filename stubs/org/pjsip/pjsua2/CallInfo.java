/*
 * Stand-in for the pjsua2 SWIG binding (org.pjsip.pjsua2, not served on Maven Central).
 * Only the members the app calls are here; SIP signalling is handed to the served Java SIP
 * stack javax.sip:jain-sip-ri (see SipUserAgent), the sound device is a plain stand-in.
 */
package org.pjsip.pjsua2;

public class CallInfo {
    int id;
    int role;
    String callIdString;
    String localUri;
    String remoteUri;
    String remoteContact;
    int state;
    String stateText;
    int lastStatusCode;
    String lastReason;
    CallSetting setting;
    final CallMediaInfoVector media = new CallMediaInfoVector();

    public int getId() {
        return id;
    }

    /** 0 = caller (outgoing), 1 = callee (incoming). */
    public int getRole() {
        return role;
    }

    public String getCallIdString() {
        return callIdString;
    }

    public String getLocalUri() {
        return localUri;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    public int getState() {
        return state;
    }

    public String getStateText() {
        return stateText;
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }

    public String getLastReason() {
        return lastReason;
    }

    public CallSetting getSetting() {
        return setting;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
