/*
 * Stand-in for the pjsua2 SWIG binding (org.pjsip.pjsua2, not served on Maven Central).
 * Only the members the app calls are here; SIP signalling is handed to the served Java SIP
 * stack javax.sip:jain-sip-ri (see SipUserAgent), the sound device is a plain stand-in.
 */
package org.pjsip.pjsua2;

/** Extra headers put on the message a call operation sends (e.g. Contact of a 302). */
public class SipTxOption {
    private final SipHeaderVector headers = new SipHeaderVector();

    public SipHeaderVector getHeaders() {
        return headers;
    }
}
