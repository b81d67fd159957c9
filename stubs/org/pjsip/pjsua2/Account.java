/*
 * Stand-in for the pjsua2 SWIG binding (org.pjsip.pjsua2, not served on Maven Central).
 * Only the members the app calls are here; SIP signalling is handed to the served Java SIP
 * stack javax.sip:jain-sip-ri (see SipUserAgent), the sound device is a plain stand-in.
 */
package org.pjsip.pjsua2;

/**
 * A SIP account. create() and modify() hand the registration to SipUserAgent; the callbacks below
 * are what the app overrides.
 */
public class Account {
    int id = -1;
    SipUserAgent.Registration registration;

    public Account() {
    }

    public void create(AccountConfig cfg) throws Exception {
        create(cfg, false);
    }

    public void create(AccountConfig cfg, boolean makeDefault) throws Exception {
        if (registration != null) {
            throw new Exception("Account.create: PJ_EEXISTS");
        }
        registration = Endpoint.currentAgent().addAccount(this, cfg);
        id = registration.id;
    }

    public void modify(AccountConfig cfg) throws Exception {
        reg().agent().modifyAccount(reg(), cfg);
    }

    public void setRegistration(boolean renew) throws Exception {
        reg().agent().register(reg(), renew);
    }

    public AccountInfo getInfo() throws Exception {
        return reg().info();
    }

    public boolean isValid() {
        return registration != null && !registration.removed;
    }

    public int getId() {
        return id;
    }

    /** Un-registers and removes the account. */
    public void shutdown() {
        SipUserAgent.Registration r = registration;
        if (r != null) {
            r.agent().removeAccount(r);
        }
    }

    public void delete() {
        shutdown();
    }

    private SipUserAgent.Registration reg() throws Exception {
        if (registration == null || registration.removed) {
            throw new Exception("Account: PJ_EINVAL (account not created)");
        }
        return registration;
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onRegStarted(OnRegStartedParam prm) {
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
    }
}
