/*
 * Stand-in for the pjsua2 SWIG binding (org.pjsip.pjsua2, not served on Maven Central).
 * Only the members the app calls are here; SIP signalling is handed to the served Java SIP
 * stack javax.sip:jain-sip-ri (see SipUserAgent), the sound device is a plain stand-in.
 */
package org.pjsip.pjsua2;

public final class pjsip_status_code {
    public final static int PJSIP_SC_TRYING = 100;
    public final static int PJSIP_SC_RINGING = 180;
    public final static int PJSIP_SC_PROGRESS = 183;
    public final static int PJSIP_SC_OK = 200;
    public final static int PJSIP_SC_ACCEPTED = 202;
    public final static int PJSIP_SC_UNAUTHORIZED = 401;
    public final static int PJSIP_SC_REQUEST_TIMEOUT = 408;
    public final static int PJSIP_SC_TEMPORARILY_UNAVAILABLE = 480;
    public final static int PJSIP_SC_CALL_TSX_DOES_NOT_EXIST = 481;
    public final static int PJSIP_SC_BUSY_HERE = 486;
    public final static int PJSIP_SC_REQUEST_TERMINATED = 487;
    public final static int PJSIP_SC_INTERNAL_SERVER_ERROR = 500;
    public final static int PJSIP_SC_SERVICE_UNAVAILABLE = 503;
    public final static int PJSIP_SC_DECLINE = 603;

    private pjsip_status_code() {
    }
}
