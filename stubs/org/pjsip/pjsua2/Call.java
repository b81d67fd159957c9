/*
 * Stand-in for the pjsua2 SWIG binding (org.pjsip.pjsua2, not served on Maven Central).
 * Only the members the app calls are here; SIP signalling is handed to the served Java SIP
 * stack javax.sip:jain-sip-ri (see SipUserAgent), the sound device is a plain stand-in.
 */
package org.pjsip.pjsua2;

/**
 * A call. An instance is bound to one call id of SipUserAgent; the callbacks below are what the
 * app overrides. Like pjsua2, a call that a transfer request creates first reports to the Call
 * object of the transferred call (id switched to the new call) until the app binds its own.
 */
public class Call {
    final Account account;
    volatile int id = -1;

    public Call(Account acc) {
        this(acc, -1);
    }

    public Call(Account acc, int call_id) {
        this.account = acc;
        if (call_id >= 0) {
            SipUserAgent agent = agentOrNull();
            if (agent != null) {
                agent.bind(this, call_id);
            }
        }
    }

    public int getId() {
        return id;
    }

    public boolean isActive() {
        SipUserAgent agent = agentOrNull();
        return agent != null && agent.isActive(id);
    }

    public CallInfo getInfo() throws Exception {
        return Endpoint.currentAgent().info(id);
    }

    public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
        Endpoint.currentAgent().makeCall(this, dst_uri, prm == null ? new CallOpParam() : prm);
    }

    public void answer(CallOpParam prm) throws Exception {
        Endpoint.currentAgent().answer(id, prm == null ? new CallOpParam() : prm);
    }

    public void hangup(CallOpParam prm) throws Exception {
        Endpoint.currentAgent().hangup(id, prm == null ? new CallOpParam() : prm);
    }

    public void setHold(CallOpParam prm) throws Exception {
        Endpoint.currentAgent().reinvite(id, true);
    }

    /** With PJSUA_CALL_UNHOLD in prm.getOpt().getFlag() this releases a local hold. */
    public void reinvite(CallOpParam prm) throws Exception {
        boolean unhold = prm != null && (prm.getOpt().getFlag() & pjsua_call_flag.PJSUA_CALL_UNHOLD) != 0;
        Endpoint.currentAgent().reinvite(id, unhold ? false : null);
    }

    public void xfer(String dest, CallOpParam prm) throws Exception {
        Endpoint.currentAgent().refer(id, dest, -1);
    }

    public void xferReplaces(Call dest_call, CallOpParam prm) throws Exception {
        if (dest_call == null) {
            throw new Exception("xferReplaces: PJ_EINVAL");
        }
        Endpoint.currentAgent().refer(id, null, dest_call.id);
    }

    public void dialDtmf(String digits) throws Exception {
        Endpoint.currentAgent().dialDtmf(id, digits);
    }

    public AudioMedia getAudioMedia(int med_idx) throws Exception {
        return Endpoint.currentAgent().audioMedia(id, med_idx);
    }

    public void delete() {
        SipUserAgent agent = agentOrNull();
        if (agent != null) {
            agent.unbind(this);
        }
    }

    private static SipUserAgent agentOrNull() {
        try {
            return Endpoint.currentAgent();
        } catch (Exception e) {
            return null;
        }
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onStreamCreated(OnStreamCreatedParam prm) {
    }

    public void onStreamDestroyed(OnStreamDestroyedParam prm) {
    }

    public void onCallTransferRequest(OnCallTransferRequestParam prm) {
    }

    public void onCallTransferStatus(OnCallTransferStatusParam prm) {
    }

    public void onCallReplaced(OnCallReplacedParam prm) {
    }

    /** Returns a pjsip_redirect_op: 0 reject, 1 accept, 2 accept and replace the To header. */
    public int onCallRedirected(OnCallRedirectedParam prm) {
        return 0;
    }
}
