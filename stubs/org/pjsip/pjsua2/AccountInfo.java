/*
 * Stand-in for the pjsua2 SWIG binding (org.pjsip.pjsua2, not served on Maven Central).
 * Only the members the app calls are here; SIP signalling is handed to the served Java SIP
 * stack javax.sip:jain-sip-ri (see SipUserAgent), the sound device is a plain stand-in.
 */
package org.pjsip.pjsua2;

public class AccountInfo {
    int id;
    String uri;
    boolean regIsActive;
    int regStatus;
    String regStatusText;
    long regExpiresSec;

    public int getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public boolean getRegIsActive() {
        return regIsActive;
    }

    public int getRegStatus() {
        return regStatus;
    }

    public String getRegStatusText() {
        return regStatusText;
    }

    public long getRegExpiresSec() {
        return regExpiresSec;
    }
}
