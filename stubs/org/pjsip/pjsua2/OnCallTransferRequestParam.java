/*
 * Stand-in for the pjsua2 SWIG binding (org.pjsip.pjsua2, not served on Maven Central).
 * Only the members the app calls are here; SIP signalling is handed to the served Java SIP
 * stack javax.sip:jain-sip-ri (see SipUserAgent), the sound device is a plain stand-in.
 */
package org.pjsip.pjsua2;

public class OnCallTransferRequestParam {
    String dstUri = "";
    int statusCode = 202;
    CallSetting opt = new CallSetting();

    public String getDstUri() {
        return dstUri;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** A final code (>= 300) here rejects the transfer request. */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /** Settings of the call the transfer creates. */
    public CallSetting getOpt() {
        return opt;
    }
}
