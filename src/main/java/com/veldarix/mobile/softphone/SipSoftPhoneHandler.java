/*
 * Places and receives SIP calls through pjsua2. initSoftPhone builds one static Endpoint with a
 * TCP transport and registers one static MyAccount; a user who is not an open-SIP user first has
 * to get a key from the server. Each call is a SoftPhone entry in the inherited activeCallList,
 * keyed by a session-based uid, and gets its MyCall once an INVITE is sent or received. pjsua2
 * reports back through onSipRegSuccess, onSipRegFailed, onSipIncomingCall and onSipCallStatus,
 * which update those entries and send status notifications to the screens. Calls into the library
 * are preceded by registerPjSipThread, because pjsua only accepts calls from threads registered
 * with it. Conferences are mixed on the phone by linking the calls' audio ports to one another.
 */
package com.veldarix.mobile.softphone;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.ace.ACEView;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.util.VibrateHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua_call_flag;

/**
 * The softphone on the pjsip path (preference sip_enable): calls go straight to the SIP server
 * through pjsua2, with MyAccount for the registration and one MyCall per call, instead of through
 * the WebRTC gateway socket that RTCSoftPhoneHandler uses. pjsua2 reports back through the
 * MyAccount and MyCall callbacks into the onSip* methods here.
 */
public class SipSoftPhoneHandler extends SoftPhoneHandler {

    private static final String TAG = SipSoftPhoneHandler.class.getName();

    /**
     * The pjsua2 library, one per process. MyCall reaches the sound device through it. Null until
     * initSoftPhone creates it and again after the library is destroyed.
     */
    public static Endpoint mEndpoint = null;
    /**
     * The single account. registerSipAccount creates it or changes it in place, and
     * destroySIPLibrary sets the field to null before shutting the old object down on its own
     * thread.
     */
    private static MyAccount mAccount = null;

    /** Registration password of a non open-SIP user, fetched from the server (mobile_sip_authkey). */
    private static String strAuthKey = null;

    /**
     * The pending wait for a REGISTER answer. startTimerForSIPRegisterAck replaces it, and its
     * task clears it when it fires.
     */
    private Timer sipRegisterAckTimer = null;
    private long lastSIPPingTime = 0;
    /**
     * Failover SIP domains as one '#'-separated string, set through setStrFailureDomains. While it
     * is null, onSipRegFailed does not switch domains.
     */
    private String strFailureDomains = null;
    /**
     * Position in that list of the domain now in use. It goes back to 0 when a new list is set and
     * when a registration succeeds.
     */
    private int iFailureDomainIndex = 0;
    /**
     * Starts as a thread that is never started, so the join in unRegister returns at once when no
     * teardown thread has run yet.
     */
    private Thread destroyThread = new Thread();

    // ------------------------------------------------------------------ library and registration

    @Override
    public void initSoftPhone() {
        try {
            // Without a network the library is not created at all. When the network returns,
            // updateCallStatusOnNetworkCallBack calls reRegisterSipAccount, which comes back here
            // because there is no endpoint or account.
            if (!APPMediator.getInstance().isNetworkAvailable()) {
                WSLog.writeInfoLog(TAG, "[initSoftPhone] NO INTERNET CONNECTION :: ");
                return;
            }
            // createSIPLibrary returns true at once when the endpoint exists, so calling
            // initSoftPhone again only repeats the registration part.
            if (!createSIPLibrary()) {
                return;
            }
            // Open-SIP users keep their password in the preferences, so they can register at once.
            if (isOpenSipUser()) {
                registerSipAccount();
            } else if (strAuthKey != null && !strAuthKey.isEmpty()) {
                registerSipAccount();
            } else {
                // The password of a platform user is a key the server hands out; the account is
                // registered when it arrives in onReceiveSipRegKeyFromServer.
                UCCHelper.getInstance().getSoftpPhoneAuthkeyFromServer();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[initSoftPhone] Exception :: " + e);
        }
    }

    /**
     * Creates, initialises and starts the library with one TCP transport, once per process.
     */
    private synchronized boolean createSIPLibrary() {
        // mEndpoint is static and shared by every handler instance. The synchronized method keeps
        // two threads from building two libraries.
        if (mEndpoint != null) {
            return true;
        }
        try {
            Endpoint endpoint = new Endpoint();
            // pjsua2 needs this order: create, init with the config, add the transport, then
            // start. A throw at any step leaves mEndpoint null, so the next call tries again from
            // the beginning.
            endpoint.libCreate();
            EpConfig epConfig = new EpConfig();
            epConfig.getUaConfig().setUserAgent(APPMediator.getInstance().getAndroidUserAgent());
            // The most simultaneous calls the library allows follows the inherited strCallLimit.
            // That value must be a decimal number, or parseLong throws and the method returns
            // false.
            epConfig.getUaConfig().setMaxCalls(Long.parseLong(strCallLimit));
            endpoint.libInit(epConfig);
            // Only a TCP transport exists. This is why the registrar and call URIs of non open-SIP
            // users carry ;transport=tcp.
            endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, new TransportConfig());
            endpoint.libStart();
            // The field is set only after libStart, so the other methods see the endpoint only
            // once it is running.
            mEndpoint = endpoint;
            // Called after mEndpoint is set, because applyCodecPriorities sets priorities through
            // that field.
            applyCodecPriorities();
            WSLog.writeInfoLog(TAG, "[createSIPLibrary] ============ PJSIP LIBRARY STARTED ============ ");
            return true;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createSIPLibrary] Exception :: " + e);
        }
        return false;
    }

    /**
     * The codec list from the server (mobile_sip_codecs, e.g. "OPUS,PCMU") gives the order of
     * preference; codecs it leaves out are disabled. With no usable list the library defaults
     * stay.
     */
    private void applyCodecPriorities() {
        try {
            String strCodecs = WSSharePreferences.getInstance().getParam("mobile_sip_codecs");
            if (strCodecs == null || strCodecs.trim().isEmpty()) {
                return;
            }
            ArrayList<String> codecIds = new ArrayList<>();
            // Any run of characters other than letters and digits separates names, so "OPUS, PCMU"
            // and "OPUS;PCMU" split the same way. A name that mapToPjCodecId turns into null is
            // skipped, and a repeated codec keeps its first place.
            for (String strCodec : strCodecs.split("[^A-Za-z0-9]+")) {
                if (strCodec.isEmpty()) {
                    continue;
                }
                String codecId = mapToPjCodecId(strCodec);
                if (codecId != null && !codecIds.contains(codecId)) {
                    codecIds.add(codecId);
                }
            }
            if (codecIds.isEmpty()) {
                return;
            }
            // Only these three codecs get a priority. Worked example with "OPUS,PCMU": OPUS is at
            // index 0 and gets 255, PCMU is at index 1 and gets 254, and PCMA is missing and gets
            // 0, which pjsua treats as disabled.
            for (String codec : new String[]{"OPUS", "PCMU", "PCMA"}) {
                String codecId = mapToPjCodecId(codec);
                int index = codecIds.indexOf(codecId);
                mEndpoint.codecSetPriority(codecId, (short) (index < 0 ? 0 : 255 - index));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[applyCodecPriorities] Exception :: " + e);
        }
    }

    /**
     * Picks the host the account registers at. For open-SIP users this is the open_sip_domain
     * setting, or else the host part of the outbound proxy. For everyone else it is
     * tcp_sip_proxy_ip, which onSipRegFailed may have switched to a failover domain.
     */
    private String getSipDomain() {
        if (isOpenSipUser()) {
            String strDomain = WSSharePreferences.getInstance().getParam("open_sip_domain");
            if (strDomain != null && !strDomain.isEmpty()) {
                return strDomain;
            }
            // "sip:host:port" -> host
            String[] parts = WSSharePreferences.getInstance().getParam("open_sip_outbound_proxy").split(":");
            // If the value has no colon, the whole string is taken as the host.
            return parts.length > 1 ? parts[1] : parts[0];
        }
        return WSSharePreferences.getInstance().getParam("tcp_sip_proxy_ip");
    }

    /**
     * A number becomes a SIP URI at the user's SIP server: through the outbound proxy for open-SIP
     * users, straight to the proxy address and TCP port for the others.
     */
    private String getSipUri(String strNumber) {
        // A value that is already a SIP URI is used unchanged.
        if (strNumber.startsWith("sip:")) {
            return strNumber;
        }
        if (isOpenSipUser()) {
            // No port or transport is added for open-SIP users. The outbound proxy set on the
            // account routes the request.
            return "sip:" + strNumber + "@" + getSipDomain();
        }
        String strPort = WSSharePreferences.getInstance().getParam("tcp_sip_proxy_port");
        // Worked example: number 1001, proxy host "host" and port 5080 give
        // sip:1001@host:5080;transport=tcp. With no port set, the ":port" part is left out.
        return "sip:" + strNumber + "@" + getSipDomain() + ((strPort != null && !strPort.isEmpty()) ? ":" + strPort : "") + ";transport=tcp";
    }

    /**
     * Open-SIP users register with the credentials of their open-SIP settings through the outbound
     * proxy; the others with their SIP-formatted user name and the key from the server.
     */
    private AccountConfig buildAccountConfig() {
        // A null return makes registerSipAccount send nothing.
        String strDomain = getSipDomain();
        if (strDomain == null || strDomain.isEmpty()) {
            WSLog.writeErrLog(TAG, "[buildAccountConfig] ============ NO SIP DOMAIN ============ ");
            return null;
        }
        AccountConfig cfg = new AccountConfig();
        if (isOpenSipUser()) {
            String strUser = WSSharePreferences.getInstance().getParam("open_sip_username");
            // The identity is the open-SIP user name at the chosen domain, while the digest
            // credentials use the separate auth user name and password.
            cfg.setIdUri("sip:" + strUser + "@" + strDomain);
            cfg.getRegConfig().setRegistrarUri("sip:" + strDomain);
            // Realm "*" lets the credential answer a challenge from any realm. The 0 marks the
            // secret as a plain-text password.
            cfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*",
                    WSSharePreferences.getInstance().getParam("open_sip_auth_username"), 0,
                    WSSharePreferences.getInstance().getParam("open_sip_auth_pwd")));
            // The outbound proxy is placed on the account, so the account's REGISTER and its calls
            // are routed through it.
            cfg.getSipConfig().getProxies().add(WSSharePreferences.getInstance().getParam("open_sip_outbound_proxy"));
        } else {
            // The SIP user name is derived by APPMediator from the logged-in contact. Without it,
            // or without the key, nothing can authenticate, so null is returned.
            String strUser = APPMediator.getInstance().getSIPFormatedBuddyName(ContactsHandler.getInstance().getLoggedInUser());
            if (strUser == null || strUser.isEmpty() || strAuthKey == null || strAuthKey.isEmpty()) {
                WSLog.writeErrLog(TAG, "[buildAccountConfig] ============ NO SIP USER OR AUTH KEY ============ ");
                return null;
            }
            String strPort = WSSharePreferences.getInstance().getParam("tcp_sip_proxy_port");
            cfg.setIdUri("sip:" + strUser + "@" + strDomain);
            // The registrar carries the port and ;transport=tcp so it reaches the proxy over the
            // TCP transport the library created.
            cfg.getRegConfig().setRegistrarUri("sip:" + strDomain + ((strPort != null && !strPort.isEmpty()) ? ":" + strPort : "") + ";transport=tcp");
            // The server-issued key is the digest password, paired with the same user name as the
            // identity.
            cfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", strUser, 0, strAuthKey));
        }
        return cfg;
    }

    private synchronized void registerSipAccount() {
        try {
            // Returns quietly when the library is not up. Callers start it first through
            // createSIPLibrary or initSoftPhone.
            if (mEndpoint == null || !registerPjSipThread()) {
                return;
            }
            AccountConfig cfg = buildAccountConfig();
            if (cfg == null) {
                return;
            }
            // The first registration creates the account. Later ones modify it, so pjsua keeps one
            // account and registers it again with the new settings.
            if (mAccount == null) {
                mAccount = new MyAccount(cfg);
                mAccount.create(cfg);
            } else {
                // MyAccount keeps its config for the 401/500 handling, so it follows the new one.
                mAccount.cfg = cfg;
                mAccount.modify(cfg);
            }
            // Every REGISTER sent from here is followed by a 40-second wait for its answer.
            startTimerForSIPRegisterAck();
            WSLog.writeInfoLog(TAG, "[registerSipAccount] REGISTER :: " + cfg.getIdUri() + " via " + cfg.getRegConfig().getRegistrarUri());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerSipAccount] Exception :: " + e);
        }
    }

    @Override
    public boolean registerPjSipThread() {
        try {
            if (mEndpoint == null) {
                WSLog.writeErrLog(TAG, "[registerPjSipThread] =========== END POINT IS NULL ===============");
                return false;
            }
            // Callbacks and timers here run on Android, Timer and worker threads, and pjsua
            // refuses calls from threads it does not know. A thread only needs to be registered
            // once, so an already registered thread skips the call.
            if (!mEndpoint.libIsThreadRegistered()) {
                mEndpoint.libRegisterThread(Thread.currentThread().getName());
            }
            return true;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerPjSipThread] Exception :: " + e);
        }
        return false;
    }

    @Override
    public boolean isSIPRegistered() {
        try {
            // The order matters. The null check comes first, and the thread is registered before
            // isValid and getInfo reach the library. A throw from getInfo counts as not
            // registered.
            return mAccount != null && registerPjSipThread() && mAccount.isValid() && mAccount.getInfo().getRegIsActive();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isSIPRegistered] Exception :: " + e);
        }
        return false;
    }

    @Override
    public void onReceiveSipRegKeyFromServer(String strKey) {
        // An empty key could not authenticate, so it is dropped and nothing is registered.
        if (strKey == null || strKey.isEmpty()) {
            WSLog.writeErrLog(TAG, "[onReceiveSipRegKeyFromServer] ============ EMPTY AUTH KEY ============ ");
            return;
        }
        // The key is kept static, so later re-registrations and other handler instances reuse it
        // until unRegister clears it.
        strAuthKey = strKey;
        // The library may have been destroyed since the key was requested, so it is created again
        // if needed before registering.
        if (createSIPLibrary()) {
            registerSipAccount();
        }
    }

    @Override
    public void onSipRegSuccess(String strReason, long expiryTime) {
        try {
            WSLog.writeInfoLog(TAG, "[onSipRegSuccess] " + strReason + " :: expiry :: " + expiryTime);
            // An expiry of zero or less means no registration is in force, so the status stays
            // false and waiting calls are not placed.
            if (expiryTime <= 0) {
                bRegisterStatus = false;
                return;
            }
            bRegisterStatus = true;
            // A success resets the failover position, so the next failover step counts from the
            // start of the list again.
            iFailureDomainIndex = 0;
            // Stops the push connect timer that onPushIncomingCall starts when a push arrives
            // while the account is not registered.
            stopPushConnectTimer();
            // Outgoing calls dialled while the account was not registered are placed now.
            for (SoftPhone softPhone : new ArrayList<>(activeCallList.values())) {
                // Outgoing, not ended and without a MyCall marks exactly the calls that startCall
                // parked while the account was not registered.
                if (softPhone != null && !softPhone.isIncomingCall() && softPhone.getMyCall() == null && !softPhone.isCallDisconnected()) {
                    startCall(softPhone);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onSipRegSuccess] Exception :: " + e);
        }
    }

    @Override
    public void onSipRegFailed(int iCode) {
        try {
            bRegisterStatus = false;
            WSLog.writeErrLog(TAG, "[onSipRegFailed] code :: " + iCode);
            // With 503/408 the server is out of reach; the next domain of the failover list is
            // tried, if there is one.
            if ((iCode == pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE || iCode == pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT) && strFailureDomains != null && !isOpenSipUser()) {
                // Runs of '#' separate the domains. Example with three domains a, b and c and
                // position 0: failures move to b, then c, then back to a through the modulo.
                String[] domains = APPMediator.getInstance().removeHashFromStartsAndEndOfString(strFailureDomains).split("#+");
                if (domains.length > 1) {
                    iFailureDomainIndex = (iFailureDomainIndex + 1) % domains.length;
                    WSLog.writeInfoLog(TAG, "[onSipRegFailed] trying the next SIP domain :: " + domains[iFailureDomainIndex]);
                    // The chosen domain is written to tcp_sip_proxy_ip, which getSipDomain reads,
                    // so the buildAccountConfig inside registerSipAccount registers at it.
                    WSSharePreferences.getInstance().setStringParam("tcp_sip_proxy_ip", domains[iFailureDomainIndex]);
                    registerSipAccount();
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onSipRegFailed] Exception :: " + e);
        }
    }

    @Override
    public void setStrFailureDomains(String strFailureDomains) {
        this.strFailureDomains = strFailureDomains;
        // A new failover list starts counting from its first entry.
        this.iFailureDomainIndex = 0;
    }

    /**
     * Waits for the answer to a REGISTER. If none arrives (MyAccount.onRegState stops the timer),
     * the registration is sent again.
     */
    @Override
    public void startTimerForSIPRegisterAck() {
        try {
            // Any earlier wait is cancelled first, so only one timer is running.
            stopTimerForSIPRegisterAck();
            sipRegisterAckTimer = new Timer();
            sipRegisterAckTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The fired timer is forgotten first. reRegisterSipAccount then starts a new
                    // wait, so a REGISTER that keeps getting no answer is retried every 40
                    // seconds.
                    sipRegisterAckTimer = null;
                    WSLog.writeErrLog(TAG, "[startTimerForSIPRegisterAck] ====== NO ANSWER TO REGISTER :: " + isSIPRegistrationSent);
                    // Clears the inherited sent flag, so checkSipRegistrationAndRegister is
                    // allowed to send again.
                    isSIPRegistrationSent = false;
                    reRegisterSipAccount();
                }
            }, 40000);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startTimerForSIPRegisterAck] Exception :: " + e);
        }
    }

    @Override
    public void stopTimerForSIPRegisterAck() {
        try {
            if (sipRegisterAckTimer != null) {
                sipRegisterAckTimer.cancel();
                sipRegisterAckTimer = null;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopTimerForSIPRegisterAck] Exception :: " + e);
        }
    }

    @Override
    public void setLastSIPPingTime(long lastSIPPingTime) {
        this.lastSIPPingTime = lastSIPPingTime;
    }

    @Override
    public void reRegisterSipAccount() {
        try {
            // Without a library or an account, the full start runs instead, including fetching the
            // key when there is none.
            if (mEndpoint == null || mAccount == null) {
                initSoftPhone();
                return;
            }
            if (registerPjSipThread()) {
                // setRegistration(true) sends REGISTER again for the existing account with its
                // current config. The config is not rebuilt, so a changed domain has to go through
                // registerSipAccount.
                mAccount.setRegistration(true);
                startTimerForSIPRegisterAck();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[reRegisterSipAccount] Exception :: " + e);
        }
    }

    @Override
    public void checkSipRegistrationAndRegister() {
        // Skipped while a REGISTER is marked as sent, so repeated checks do not stack up
        // registrations.
        if (!isSIPRegistered() && !isSIPRegistrationSent) {
            reRegisterSipAccount();
        }
    }

    /**
     * After the SIP settings changed (proxy domain), the account follows them: a changed
     * registrar re-registers, an unchanged one only when not registered.
     */
    @Override
    public void verifyAndReInitPjsip() {
        try {
            if (mEndpoint == null || mAccount == null) {
                initSoftPhone();
                return;
            }
            // The account is first rebuilt from the current preferences. The check then sends
            // again only if the account is not registered and no REGISTER is marked as sent.
            registerSipAccount();
            checkSipRegistrationAndRegister();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[verifyAndReInitPjsip] Exception :: " + e);
        }
    }

    @Override
    public void updateCallStatusOnNetworkCallBack(boolean isNetworkAvailable) {
        WSLog.writeInfoLog(TAG, "[updateCallStatusOnNetworkCallBack] isNetworkAvailable :: " + isNetworkAvailable);
        // A lost network changes nothing here. Calls end through their own pjsua state changes.
        if (isNetworkAvailable) {
            reRegisterSipAccount();
        }
    }

    /**
     * A "sip_call" push: the SIP server holds an INVITE for this device, so the account is made
     * sure to be registered. With a call id and a caller in the push, the call is shown at once.
     */
    @Override
    public void checkSIPRegistrationForPushCalls(Context context, Intent intent) {
        try {
            // Marks, in the inherited state, that a push call is in progress.
            setPushCall(true);
            String strCallId = intent.getStringExtra("callid");
            String strFromUser = intent.getStringExtra("fromuser");
            // A call can be shown before its INVITE only when the push names both the SIP call id
            // and the caller. Otherwise the screen waits for onSipIncomingCall.
            if (strCallId != null && !strCallId.isEmpty() && strFromUser != null && !strFromUser.isEmpty()) {
                String strLineId = intent.getStringExtra("lineid");
                // The line id serves as the push call id when it is present; otherwise the SIP
                // call id fills both roles. No raw data is passed, and the caller is not marked as
                // a contact.
                onPushIncomingCall((strLineId == null || strLineId.isEmpty()) ? strCallId : strLineId, strCallId, strFromUser, intent.getStringExtra("aor"), null, false);
            }
            // The account must be registered for the server to deliver the waiting INVITE.
            if (mEndpoint == null || mAccount == null) {
                initSoftPhone();
            } else {
                checkSipRegistrationAndRegister();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[checkSIPRegistrationForPushCalls] Exception :: " + e);
        }
    }

    @Override
    public void unRegister() {
        try {
            stopTimerForSIPRegisterAck();
            // These are recorded before destroySIPLibrary clears the fields, because they decide
            // what the server is told afterwards.
            boolean hadAccount = mAccount != null;
            boolean hadKey = strAuthKey != null;
            // Cleared so that the next initSoftPhone fetches a fresh key.
            strAuthKey = null;
            destroySIPLibrary(true);
            if (hadKey) {
                // the key the server handed out is revoked (mobile_sip_authkey_signout) once the
                // account's un-REGISTER, which the server takes only with that key, has gone out
                destroyThread.join(3000);
                // Sent after waiting on the teardown thread. The join waits at most 3 seconds and
                // returns at once if that thread never started or has already finished.
                UCCHelper.getInstance().sendAuthkeySignOutToServer();
            }
            if (hadAccount) {
                // The server is told about the sign-out only if an account existed.
                UCCHelper.getInstance().onSoftPhoneUnRegister();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegister :: " + e);
        }
    }

    @Override
    public void shutdown() {
        // The same teardown as shutDown, but without setting bShutDownStatus.
        destroySIPLibrary(true);
    }

    @Override
    public void shutDown() {
        WSLog.writeInfoLog(TAG, "[shutDown] SIP library shutting down :: ");
        // Sets the inherited flag that records the library was shut down on purpose.
        bShutDownStatus = true;
        destroySIPLibrary(true);
    }

    /**
     * Removes the account (un-REGISTER) and, with isDestroy, the library too. The library work
     * runs on its own thread, since destroying waits for the un-REGISTER to go out.
     */
    @Override
    public void destroySIPLibrary(boolean isDestroy) {
        try {
            // The fields are copied into locals and cleared at once, so code that runs while the
            // teardown thread works finds no account and starts afresh. With isDestroy false the
            // endpoint stays for a later registration.
            final Endpoint endpoint = mEndpoint;
            final MyAccount account = mAccount;
            mAccount = null;
            bRegisterStatus = false;
            if (isDestroy) {
                mEndpoint = null;
            }
            // With neither an endpoint nor an account there is nothing to tear down, and no thread
            // is started.
            if (endpoint == null && account == null) {
                return;
            }
            destroyThread = new Thread(() -> {
                try {
                    if (endpoint != null) {
                        // The new thread must be known to pjsua before it shuts down the account
                        // or destroys the library.
                        endpoint.libRegisterThread(Thread.currentThread().getName());
                    }
                    if (account != null) {
                        account.shutdown();
                    }
                    if (isDestroy && endpoint != null) {
                        // libDestroy comes after the account's shutdown, so its un-REGISTER is
                        // started before the library stops.
                        endpoint.libDestroy();
                    }
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[destroySIPLibrary] Exception 1 :: " + e);
                }
            }, "sip-destroy");
            // unRegister joins this thread before it revokes the key.
            destroyThread.start();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[destroySIPLibrary] Exception :: " + e);
        }
    }

    // ------------------------------------------------------------------ calls

    @Override
    public String makeCall(Context context, String strDialedNumberParam) {
        try {
            // Clears the recents call uid before the new call starts.
            ACEHandler.getInstance().setRecentsAceCallUid("");
            SoftPhone obj = new SoftPhone();

            // Meeting details are read from the full string; only the part before the first comma
            // is dialed.
            if (strDialedNumberParam.contains(",")) {
                setMeetingDetails(strDialedNumberParam, obj);
                strDialedNumberParam = strDialedNumberParam.substring(0, strDialedNumberParam.indexOf(","));
            }

            String strDialedNumber = trimSpecialChars(strDialedNumberParam);
            // The uid has the form "<session id>_<unique id>". It is the key in activeCallList and
            // the id that notifications carry.
            String strUid = strSessionid + "_" + WSUtil.getUniqueid();
            String strDisplayName = getFormatedDisplayName(strDialedNumber, "", false, "", null);
            obj.setUid(strUid);
            obj.setDialedNumber(strDialedNumber);
            obj.setDisplayName(strDisplayName);
            obj.setIncomingStatus(false);
            obj.setHoldStatus(false);
            obj.setRemoteMuteStatus(false);
            obj.setMuteStatus(false);
            obj.setConferenceStatus(false);
            obj.setConferenceHoldStatus(false);
            obj.setPushStatus(false);
            obj.setRecordStatus(false);
            // The call shows as connecting until pjsua reports CALLING and onSipCallStatus moves
            // it on.
            obj.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTING);
            obj.setStartTime(System.currentTimeMillis() / 1000);
            obj.setConnectedTime(0);
            obj.setActiveState(0);
            obj.setPlayId("");
            // Stays false until the INVITE is out, in startCall or on the CALLING state.
            obj.setCallRequestSentToGateway(false);

            // The speaker is switched off only for the first call, so a second call keeps the
            // current audio route.
            if (activeCallList.size() <= 0) {
                setSpeakerStatus(false);
            }
            activeCallList.put(strUid, obj);

            WSAudioHandler.getInstance().start();
            // Audio routing is set up only for the first call and only when no ConnectMe room is
            // open. Bluetooth is preferred over a wired headset.
            if (activeCallList.size() <= 1 && ConnectMeHandler.getInstance().getRoomList().size() <= 0) {
                WSAudioHandler.getInstance().enableCommunicationMode();
                if (WSAudioHandler.getInstance().isBlueToothActive()) {
                    WSAudioHandler.getInstance().enableBluetooth();
                } else if (WSAudioHandler.getInstance().hasWiredHeadset()) {
                    WSAudioHandler.getInstance().enableWiredHeadSet();
                }
            }
            // 65 s for the call to connect, 10 s for the account to be registered.
            obj.startSIPOutBoundCallTimer();
            // This may only park the call until the registration succeeds, yet the uid is returned
            // at once either way.
            startCall(obj);
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
            return strUid;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in makeCall() :: " + e);
        }
        // Null means the call could not be set up.
        return null;
    }

    /**
     * Sends the INVITE when the account is registered; otherwise registration is started and
     * onSipRegSuccess places the call.
     */
    private void startCall(SoftPhone obj) {
        try {
            if (!isSIPRegistered()) {
                WSLog.writeInfoLog(TAG, "[startCall] SIP NOT REGISTERED, call waits for the registration :: " + obj.getUid());
                // Starts the library and registration when they are missing; otherwise only checks
                // the existing registration.
                if (mEndpoint == null || mAccount == null) {
                    initSoftPhone();
                } else {
                    checkSipRegistrationAndRegister();
                }
                return;
            }
            String strNumber = obj.getDialedNumber();
            // A set actual dial number takes the place of the dialled number.
            if (obj.getActDialNumber() != null && !obj.getActDialNumber().isEmpty()) {
                strNumber = obj.getActDialNumber();
            }
            // A call id of -1 makes pjsua2 start a new call rather than wrap an existing one. The
            // MyCall is stored on the entry before the INVITE goes out.
            MyCall myCall = new MyCall(mAccount, -1);
            obj.setMyCall(myCall);
            // The number is normalised by getPhoneNumber and then turned into a SIP URI by
            // getSipUri.
            myCall.makeCall(getSipUri(WSUtil.getPhoneNumber(strNumber)), new CallOpParam(true));
            obj.setCallRequestSentToGateway(true);
            removeProcessingCallFromList(obj.getCallid());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startCall] Exception :: " + e);
        }
    }

    @Override
    public void onSipIncomingCall(OnIncomingCallParam prm, int iCallId, int iCallOrigin) {
        try {
            // Without a registered thread or an account, nothing can be done with the call.
            if (!registerPjSipThread() || mAccount == null) {
                return;
            }
            // An outgoing call that a transfer request (REFER) created still reports to the
            // transferred call's MyCall; that call's entry is the one the screen shows.
            SoftPhone transferredCall = null;
            // For origin 2, the entry whose MyCall has the same pjsua call id is found before a
            // new MyCall wrapper is made for that id.
            if (iCallOrigin == 2) {
                for (SoftPhone softPhone : activeCallList.values()) {
                    if (softPhone != null && softPhone.getMyCall() != null && softPhone.getMyCall().getId() == iCallId) {
                        transferredCall = softPhone;
                        break;
                    }
                }
            }
            MyCall myCall = new MyCall(mAccount, iCallId);
            CallInfo info = myCall.getInfo();
            String strRemoteUri = info.getRemoteUri();
            // The remote URI gives both the caller's number and the display name shown for the
            // call.
            String strNumber = getSipUser(strRemoteUri);
            String strName = getSipDisplayName(strRemoteUri);
            WSLog.writeInfoLog(TAG, "[onSipIncomingCall] callId :: " + iCallId + ", origin :: " + iCallOrigin + ", remote :: " + strRemoteUri);

            if (iCallOrigin == 2) {
                onTransferCallCreated(myCall, info, strNumber, transferredCall);
                return;
            }

            // A native phone call, or a full call list, gets 486 Busy Here. A call already
            // announced by push is let through, because its entry already counts towards the
            // limit.
            if (NativeCallHandler.getInstance().isOnNativeCall() || (activeCallList.size() >= Integer.parseInt(strCallLimit) && getPushCallWaitingForInvite(info.getCallIdString(), strNumber) == null)) {
                WSLog.writeErrLog(TAG, "[onSipIncomingCall] ON NATIVE CALL OR CALL LIMIT REACHED, rejecting :: " + info.getCallIdString());
                CallOpParam busy = new CallOpParam(true);
                busy.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
                myCall.hangup(busy);
                return;
            }

            // The INVITE of a push call the user already declined is turned down.
            if (strRejectPushCallId != null && strRejectPushCallId.equals(info.getCallIdString())) {
                // 603 Decline tells the caller that the user refused the call, unlike the 486 sent
                // for a busy phone.
                CallOpParam decline = new CallOpParam(true);
                decline.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                myCall.hangup(decline);
                return;
            }

            String strAssertedName = null;
            if (prm != null) {
                // Looks for a P-Asserted-Identity or Remote-Party-ID header in the raw INVITE,
                // case-insensitively and line by line, and takes the text before '<' without
                // quotes. For example, P-Asserted-Identity: "Front Desk" <sip:200@host> gives
                // Front Desk. A blank name is ignored.
                Matcher m = Pattern.compile("(?im)^(?:P-Asserted-Identity|Remote-Party-ID)\\s*:\\s*\"?([^\"<\\r\\n]*)\"?\\s*<").matcher(prm.getRdata().getWholeMsg());
                if (m.find() && !m.group(1).trim().isEmpty()) {
                    strAssertedName = m.group(1).trim();
                }
            }

            // A call announced by push waits for its INVITE; the INVITE joins that entry.
            SoftPhone obj = getPushCallWaitingForInvite(info.getCallIdString(), strNumber);
            // With no waiting push entry, a new incoming entry is built from the INVITE.
            boolean isNewCall = obj == null;
            if (isNewCall) {
                obj = new SoftPhone();
                String strUid = strSessionid + "_" + WSUtil.getUniqueid();
                obj.setUid(strUid);
                obj.setIncomingNumber(strNumber);
                obj.setDisplayName(getFormatedDisplayName(strNumber, strName == null ? "" : strName, false, "", null));
                obj.setIncomingStatus(true);
                obj.setHoldStatus(false);
                obj.setPushStatus(false);
                obj.setMuteStatus(false);
                obj.setRecordStatus(false);
                obj.setRemoteMuteStatus(false);
                obj.setConferenceHoldStatus(false);
                obj.setConferenceStatus(false);
                obj.setStartTime(System.currentTimeMillis() / 1000);
                obj.setConnectedTime(0);
                obj.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_INCOMING);
                obj.setActiveState(0);
                obj.setPlayId("");
                // Whether the call is marked verified depends on the caller's display name,
                // through the inherited isVerifiedCall.
                obj.setVerifiedCall(isVerifiedCall(strName));
                obj.setcName(strName == null ? "" : strName);
            }
            // New entries and push entries both get the MyCall and the real SIP call id here.
            // Being marked as having their INVITE, they no longer match
            // getPushCallWaitingForInvite.
            obj.setMyCall(myCall);
            obj.setCallid(info.getCallIdString());
            obj.setInviteReceived(true);
            if (strAssertedName != null) {
                obj.setpAssertOrRemotePartyName(strAssertedName);
            }

            if (iCallOrigin == 3) {
                // A call that replaces another (INVITE with Replaces) is answered by the library;
                // it comes in connecting.
                obj.setCallStatus(SoftPhoneGatewayProtocols.WS_INCOMING_CALL_STATUS_CONNECTING);
                // For a push entry this puts the same uid again. For a new one it adds the call.
                activeCallList.put(obj.getUid(), obj);
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, obj.getUid());
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_INCOMING_CALL, obj.getUid());
                return;
            }

            // A push entry already has its ring tone and notification, so only the SIP answer goes
            // out: 200 OK if the user already accepted from the push, otherwise 180 Ringing.
            if (!isNewCall) {
                if (obj.isPushCallAnswered()) {
                    doAccept(obj.getUid());
                } else {
                    answerRinging(myCall);
                }
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, obj.getUid());
                return;
            }

            obj.startTimer();
            activeCallList.put(obj.getUid(), obj);
            // 180 Ringing lets the caller hear ringback while the phone rings.
            answerRinging(myCall);

            WSAudioHandler.getInstance().start();
            // A second call, or one during a ConnectMe room, gets only a beep. The first call sets
            // up the audio route and plays the ring tone.
            if (activeCallList.size() > 1 || !ConnectMeHandler.getInstance().getRoomList().isEmpty()) {
                obj.getAudioPlayer().playBeepTone();
            } else {
                WSAudioHandler.getInstance().enableCommunicationMode();
                if (WSAudioHandler.getInstance().isBlueToothActive()) {
                    WSAudioHandler.getInstance().enableBluetooth();
                } else if (WSAudioHandler.getInstance().hasWiredHeadset()) {
                    WSAudioHandler.getInstance().enableWiredHeadSet();
                }
                obj.getAudioPlayer().playSoftPhoneIncomingTone(obj.getUid());
            }

            // From API 29, with the app in the background, the call is shown through the call
            // notification of PushNotifications. Otherwise the incoming-call notification goes to
            // the screens.
            if (Build.VERSION.SDK_INT >= 29 && !APPMediator.getInstance().isAppInForeGround()) {
                PushNotifications.getInstance().displayCallNotificationForQ(obj.getUid(), true);
            } else {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_INCOMING_CALL, obj.getUid());
            }
            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, obj.getUid());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onSipIncomingCall] Exception :: " + e);
        }
    }

    private void answerRinging(MyCall myCall) {
        try {
            CallOpParam ringing = new CallOpParam(true);
            // 180 Ringing is a provisional answer and leaves the call unanswered until doAccept
            // sends 200 OK.
            ringing.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
            myCall.answer(ringing);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[answerRinging] Exception :: " + e);
        }
    }

    /**
     * The new leg of a transfer this phone was asked to make: it is an outgoing call, and the
     * screen of the transferred call moves over to it.
     */
    private void onTransferCallCreated(MyCall myCall, CallInfo info, String strNumber, SoftPhone transferredCall) {
        SoftPhone obj = new SoftPhone();
        String strUid = strSessionid + "_" + WSUtil.getUniqueid();
        obj.setUid(strUid);
        // The number of the new leg is the remote user of the call that the transfer request
        // created.
        obj.setDialedNumber(strNumber);
        obj.setDisplayName(getFormatedDisplayName(strNumber, "", false, "", null));
        obj.setIncomingStatus(false);
        obj.setHoldStatus(false);
        obj.setRemoteMuteStatus(false);
        obj.setMuteStatus(false);
        obj.setConferenceStatus(false);
        obj.setConferenceHoldStatus(false);
        obj.setPushStatus(false);
        obj.setRecordStatus(false);
        // Starts at trying, because the library has already sent the INVITE for this leg.
        obj.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_TRYING);
        obj.setStartTime(System.currentTimeMillis() / 1000);
        obj.setConnectedTime(0);
        obj.setActiveState(0);
        obj.setPlayId("");
        obj.setMyCall(myCall);
        obj.setCallid(info.getCallIdString());
        // The request counts as sent for the same reason.
        obj.setCallRequestSentToGateway(true);
        activeCallList.put(strUid, obj);
        // Unanswered transfer legs time out in the same way as calls dialled through makeCall.
        obj.startSIPOutBoundCallTimer();
        if (transferredCall != null) {
            // The screen showing the transferred call is told to follow the new uid.
            WSNotification.getInstance().sendNotification("ws_notification_update_audiocall_on_call_forward", transferredCall.getUid(), new String[]{strUid});
        }
        WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
        sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
    }

    private SoftPhone getPushCallWaitingForInvite(String strSipCallId, String strNumber) {
        SoftPhone candidate = null;
        for (SoftPhone softPhone : activeCallList.values()) {
            // Only incoming push entries that still wait for their INVITE are considered.
            if (softPhone == null || !softPhone.isPushCall() || softPhone.isInviteReceived() || !softPhone.isIncomingCall()) {
                continue;
            }
            // A match on the SIP call id or the push call id is returned at once. Failing that,
            // the number match found last in the walk is returned, so a push without the right
            // call id can still join. Null when nothing matches.
            if (strSipCallId.equals(softPhone.getCallid()) || strSipCallId.equals(softPhone.getPushCallid())) {
                return softPhone;
            }
            if (strNumber != null && strNumber.equals(softPhone.getIncomingNumber())) {
                candidate = softPhone;
            }
        }
        return candidate;
    }

    /** "Name" <sip:1001@host> -> 1001 */
    private String getSipUser(String strUri) {
        // Takes the user after sip: or sips: up to '@'. Without a match the input is returned as
        // it is, so null gives null.
        Matcher m = Pattern.compile("sips?:([^@;>]+)@").matcher(strUri == null ? "" : strUri);
        return m.find() ? m.group(1) : strUri;
    }

    /** "Name" <sip:1001@host> -> Name */
    private String getSipDisplayName(String strUri) {
        // Takes the text before '<', without quotes. A bare URI with no display name gives null.
        Matcher m = Pattern.compile("^\\s*\"?([^\"<]+?)\"?\\s*<").matcher(strUri == null ? "" : strUri);
        return m.find() ? m.group(1).trim() : null;
    }

    @Override
    public void onSipCallStatus(String strUid, int iState) {
        try {
            // Callbacks for a uid that is no longer listed are ignored.
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                return;
            }
            int iLastCode = 0;
            try {
                // The call's last SIP status code. It stays 0 when the call info cannot be read.
                iLastCode = obj.getMyCall().getInfo().getLastStatusCode();
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onSipCallStatus] no call info :: " + e);
            }
            WSLog.writeInfoLog(TAG, "[onSipCallStatus] strUid :: " + strUid + ", state :: " + iState + ", code :: " + iLastCode);
            switch (iState) {
                // CALLING means the INVITE of an outgoing call has gone out.
                case pjsip_inv_state.PJSIP_INV_STATE_CALLING:
                    if (!obj.isIncomingCall()) {
                        obj.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_TRYING);
                        obj.setCallRequestSentToGateway(true);
                    }
                    break;
                case pjsip_inv_state.PJSIP_INV_STATE_EARLY:
                    if (!obj.isIncomingCall()) {
                        // 180 Ringing plays the local ringback tone. Any other early answer, such
                        // as 183 with early media, stops the local tone so the far end's audio is
                        // heard instead.
                        if (iLastCode == pjsip_status_code.PJSIP_SC_RINGING) {
                            obj.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_RINGING);
                            obj.getAudioPlayer().playOutgoingTone();
                        } else {
                            obj.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_PROGRESS);
                            obj.getAudioPlayer().stopSoftPhoneCallRingTone(obj.getUid());
                        }
                    }
                    break;
                case pjsip_inv_state.PJSIP_INV_STATE_CONNECTING:
                    // Only incoming calls show connecting here. An outgoing call keeps its ringing
                    // or progress status until CONFIRMED.
                    if (obj.isIncomingCall()) {
                        obj.setCallStatus(SoftPhoneGatewayProtocols.WS_INCOMING_CALL_STATUS_CONNECTING);
                    }
                    break;
                case pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED:
                    // CONFIRMED also follows a hold re-INVITE, so a held call keeps showing HOLD.
                    obj.setCallStatus(obj.isOnHold() ? SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD : SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED);
                    // The connect work (stopping the tone, the timer, the connected time and the
                    // active call) runs only the first time, while the connected time is still 0.
                    if (obj.getConnectedTime() == 0) {
                        obj.getAudioPlayer().stopSoftPhoneCallRingTone(obj.getUid());
                        obj.stopTimer();
                        obj.setConnectedTime(System.currentTimeMillis() / 1000);
                        ACEView.getInstance().setExistingConnectedUid(obj.getUid());
                        setActiveCallUID(obj.getUid());
                        if (!obj.isIncomingCall()) {
                            // Only outgoing calls are checked for being a conference bridge call.
                            processIfConferenceBridgeCall(obj);
                        }
                    }
                    break;
                case pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED:
                    // 5 closed after a connected call, 4 cancelled, 6 failed.
                    obj.setCallStatus(obj.getConnectedTime() > 0 ? SoftPhoneGatewayProtocols.WS_CALL_STATUS_CLOSED : (iLastCode == pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED ? SoftPhoneGatewayProtocols.WS_CALL_STATUS_CANCELLED : SoftPhoneGatewayProtocols.WS_CALL_STATUS_FAIED));
                    obj.setCallDisconnected(true);
                    obj.getAudioPlayer().stopSoftPhoneCallRingTone(obj.getUid());
                    // An incoming call that ended before it was answered is added to the inherited
                    // hung-up list.
                    if (obj.isIncomingCall() && obj.getConnectedTime() == 0) {
                        setSoftPhoneHungUpList(obj.getUid());
                    }
                    shutDownCall(obj);
                    break;
                default:
                    break;
            }
            // Each callback ends with a status notification, including states the switch ignores.
            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onSipCallStatus] Exception :: " + e);
        }
    }

    @Override
    public void onHoldSuccess(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                return;
            }
            obj.setHoldStatus(true);
            obj.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD);
            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onHoldSuccess] Exception :: " + e);
        }
    }

    @Override
    public void onResumeSuccess(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                return;
            }
            obj.setHoldStatus(false);
            // The status becomes connected only for a call that had connected before. A call that
            // never connected keeps its status.
            if (obj.getConnectedTime() > 0) {
                obj.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED);
            }
            // The resumed call becomes the recents call and the active call.
            ACEHandler.getInstance().setRecentsAceCallUid(strUid);
            setActiveCallUID(strUid);
            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onResumeSuccess] Exception :: " + e);
        }
    }

    @Override
    public void acceptCall(String strUid) {
        try {
            WSLog.writeErrLog(TAG, "[acceptCall] strUid = " + strUid);
            PushNotifications.getInstance().clearIncomingCallNotification();
            SoftPhone obj = activeCallList.get(strUid);
            // An unknown uid only makes the screens refresh their status.
            if (obj == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }
            // A second tap, or a tap while the call is already connecting, is ignored.
            if (obj.getCallStatus() == SoftPhoneGatewayProtocols.WS_CALL_STATUS_CONNECTED || obj.getCallStatus() == SoftPhoneGatewayProtocols.WS_INCOMING_CALL_STATUS_CONNECTING) {
                WSLog.writeErrLog(TAG, "[acceptCall] Call is already accepted. So dont process again. ");
                return;
            }
            VibrateHandler.getInstance().stopVibrate();
            obj.stopTimer();
            obj.getAudioPlayer().stopSoftPhoneCallRingTone(obj.getUid());
            stopPushConnectTimer();
            obj.startPushAcceptTimer();
            obj.setCallStatus(SoftPhoneGatewayProtocols.WS_INCOMING_CALL_STATUS_CONNECTING);
            if (obj.isPushCall()) {
                // For a push call whose INVITE has not come yet, this flag makes onSipIncomingCall
                // send 200 OK as soon as the INVITE arrives.
                obj.setPushCallAnswered(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WSNotification.getInstance().sendNotification("ws_notification_update_softcall_ui_for_q", strUid);
            }
            // Bluetooth communication mode is set only for the first call and only when no
            // ConnectMe room is open.
            if (activeCallList.size() <= 1 && ConnectMeHandler.getInstance().getRoomList().isEmpty()) {
                enableBluetoothCommMode();
            }
            doAccept(strUid);
            // Other connected calls are put on hold, and other unanswered incoming calls are hung
            // up.
            putRemaingingCallsOnHold(strUid);
            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[acceptCall] Exception " + e);
        }
    }

    @Override
    public void doAccept(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                WSLog.writeErrLog(TAG, "[doAccept] CALL IS NOT FOUND ------------------------ ");
                return;
            }
            // A call accepted from its push has no INVITE yet; the answer goes out when it comes.
            if (obj.getMyCall() == null || !registerPjSipThread()) {
                WSLog.writeInfoLog(TAG, "[doAccept] NO INVITE YET, retrying :: " + strUid);
                // The account is registered again, so the server can deliver the INVITE.
                if (!isSIPRegistered()) {
                    checkSipRegistrationAndRegister();
                }
                // Tries again every second until the call is connected or removed.
                retryDoAccept(strUid);
                return;
            }
            CallOpParam prm = new CallOpParam(true);
            // 200 OK answers the INVITE and the media starts.
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
            obj.getMyCall().answer(prm);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doAccept] Exception " + e);
        }
    }

    @Override
    public void retryDoAccept(final String strUid) {
        try {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A one-shot timer: it cancels itself so its thread ends, and it goes on only
                    // while the call is listed and not yet connected.
                    timer.cancel();
                    SoftPhone obj = activeCallList.get(strUid);
                    if (obj != null && obj.getConnectedTime() == 0) {
                        doAccept(strUid);
                    }
                }
            }, 1000);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[retryDoAccept] Exception : " + e);
        }
    }

    /**
     * Takes the call's uid, or its SIP call id as the sip_hangupcall push and the open-SIP call
     * log event hand it on.
     */
    @Override
    public void hangupCall(String strUid) {
        try {
            PushNotifications.getInstance().clearIncomingCallNotification();
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                // Falls back to looking up the entry by SIP call id.
                obj = getSoftPhoneObjectWithCallId(strUid);
            }
            if (obj == null) {
                WSLog.writeErrLog(TAG, "[hangupCall] Object is Not found uid " + strUid);
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }
            // A connected call is hung up. One that never connected is rejected.
            if (obj.getConnectedTime() != 0) {
                doHangup(obj.getUid());
            } else {
                doReject(obj.getUid());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[hangupCall] hangupCall " + e);
        }
    }

    @Override
    public void doHangup(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                return;
            }
            if (obj.getMyCall() != null && registerPjSipThread()) {
                // No status code is set, so pjsua picks the end message that fits the call state.
                obj.getMyCall().hangup(new CallOpParam(true));
            }
            // shutDownCall then removes the entry. Its own hangup only touches a call that pjsua
            // still reports as active.
            shutDownCall(obj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doHangup] Exception " + e);
        }
    }

    @Override
    public void doReject(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                return;
            }
            if (obj.getMyCall() != null && registerPjSipThread()) {
                CallOpParam prm = new CallOpParam(true);
                // An unanswered incoming call is refused with 603 Decline. An outgoing one is
                // ended without a status code.
                if (obj.isIncomingCall()) {
                    prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                }
                obj.getMyCall().hangup(prm);
            } else if (obj.isPushCall()) {
                // The INVITE of this push call may still come; it is then dropped.
                strRejectPushCallId = obj.getCallid();
            }
            shutDownCall(obj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doReject] Exception " + e);
        }
    }

    @Override
    public void shutDownCall(SoftPhone obj) {
        // Even without an entry, the proximity sensor is checked again, so the screen handling
        // follows the calls that remain.
        if (obj == null) {
            WSLog.writeInfoLog(TAG, "[shutDownCall] Call object is not found");
            monitorProximitySensor();
            return;
        }
        try {
            PushNotifications.getInstance().clearIncomingCallNotification();
            obj.getAudioPlayer().stopSoftPhoneCallRingTone(obj.getUid());
            obj.stopTimer();
            // A call still up in pjsua (e.g. a push call given up on) is ended there too.
            MyCall myCall = obj.getMyCall();
            // isActive keeps a call that pjsua has already ended from being hung up a second time.
            if (myCall != null && registerPjSipThread() && myCall.isActive()) {
                CallOpParam prm = new CallOpParam(true);
                if (obj.isIncomingCall() && obj.getConnectedTime() == 0) {
                    prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                }
                myCall.hangup(prm);
            }

            if (obj.isConferenceCall()) {
                // When one other member is left, the conference ends: the rest leave it and held
                // calls resume.
                int count = getConferenceCallCount(obj.getUid());
                if (count == 1) {
                    for (SoftPhone softPhone : new ArrayList<>(activeCallList.values())) {
                        if (softPhone == null) {
                            continue;
                        }
                        // Each connected call or conference member leaves the conference, and any
                        // that is held is resumed.
                        if (softPhone.getConnectedTime() != 0 || softPhone.isConferenceCall()) {
                            leaveFromConference(softPhone.getUid());
                            if (softPhone.isOnHold()) {
                                resumeCall(softPhone.getUid());
                            }
                        }
                    }
                }
            }

            activeCallList.remove(obj.getUid());
            WSLog.writeErrLog(TAG, "[shutDownCall] removed softObject from list UID = " + obj.getUid() + ", activeCallList size = " + activeCallList.size());
            // Once the last call is gone, audio handling stops and the speaker is switched off.
            if (activeCallList.size() <= 0) {
                WSAudioHandler.getInstance().stop();
                setSpeakerStatus(false);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[shutDownCall] Exception " + e);
        } finally {
            try {
                // These run in finally, so screens and recents are told even when the cleanup
                // above throws.
                WSNotification.getInstance().sendNotification("ws_notification_update_audiocall_status", obj.getUid());
                WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
                WSNotification.getInstance().sendNotification("notification_audio_state_unregister", "");
                removeUidFromHangupList(obj.getUid());
                // A connected call clears the whole hung-up list. An unanswered one removes only
                // its own uid.
                if (obj.getConnectedTime() > 0) {
                    softPhoneHungUpList.clear();
                }
                removeProcessingCallFromList(obj.getCallid());
                checkAndProcessAudioService(TAG);
                // With no calls left and no home screen open, the Bluetooth set up for push calls
                // is released.
                if (activeCallList.size() == 0 && APPMediator.getInstance().getHomeActivityContext() == null) {
                    unRegisterBluetoothOnPushCall();
                }
                monitorProximitySensor();
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[shutDownCall] Exception 1 " + e);
            }
        }
    }

    @Override
    public void onPushIncomingCall(String strPushCallId, String strCallId, String incoming_number, String strAor, String strRawData, boolean isContact) {
        try {
            // No push call is shown while a ConnectMe room is open.
            if (ConnectMeHandler.getInstance().getRoomList().size() > 0) {
                WSLog.writeErrLog(TAG, "[onPushIncomingCall] User is on Connect Call");
                return;
            }
            if (activeCallList.size() >= Integer.parseInt(strCallLimit)) {
                WSLog.writeErrLog(TAG, "[onPushIncomingCall] Call Limit Exeeded " + strCallLimit);
                return;
            }
            // A push is dropped if it repeats one already listed by call id or push call id, or if
            // its line id is already in use.
            if (getSoftPhoneObjectWithCallId(strCallId) != null || getSoftPhoneObjectWithPushCallId(strPushCallId) != null || isLineIdExist(strPushCallId)) {
                WSLog.writeErrLog(TAG, "[onPushIncomingCall] Push call already exist : " + strCallId);
                return;
            }
            setPushCall(true);
            String strUid = strSessionid + "_" + WSUtil.getUniqueid();
            SoftPhone obj = new SoftPhone();
            obj.setUid(strUid);
            obj.setIncomingNumber(incoming_number.trim());
            obj.setDisplayName(getFormatedDisplayName(incoming_number.trim(), "", isContact, "", null));
            obj.setIncomingStatus(true);
            obj.setHoldStatus(false);
            obj.setPushStatus(true);
            obj.setMuteStatus(false);
            obj.setRecordStatus(false);
            obj.setRemoteMuteStatus(false);
            obj.setConferenceHoldStatus(false);
            obj.setConferenceStatus(false);
            obj.setStartTime(System.currentTimeMillis() / 1000);
            obj.setConnectedTime(0);
            obj.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_INCOMING);
            obj.setPushCallid(strPushCallId);
            obj.setCallid(strCallId);
            obj.setActiveState(0);
            obj.setPlayId("");
            obj.setAor(strAor);
            // False until the INVITE arrives, so getPushCallWaitingForInvite can match this entry.
            obj.setInviteReceived(false);
            obj.startTimer();
            // After 10 s without registration, or (open SIP) without the INVITE, it is given up.
            obj.startRegisterTimer();
            activeCallList.put(strUid, obj);
            setActiveCallUID(strUid);

            WSAudioHandler.getInstance().start();
            // The first call sets the audio route and rings. Any further call gets only a beep.
            if (activeCallList.size() <= 1) {
                if (WSAudioHandler.getInstance().isBlueToothActive()) {
                    WSAudioHandler.getInstance().enableBluetooth();
                } else if (WSAudioHandler.getInstance().hasWiredHeadset()) {
                    WSAudioHandler.getInstance().enableWiredHeadSet();
                }
                obj.getAudioPlayer().playSoftPhoneIncomingTone(strUid);
            } else {
                obj.getAudioPlayer().playBeepTone();
            }
            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
            // If the account is not registered, a connect timer runs, which onSipRegSuccess stops.
            // Meanwhile the library is started or the account registers again, so the server can
            // deliver the INVITE.
            if (!isSIPRegistered()) {
                startPushConnectTimer(strUid);
                if (mEndpoint == null || mAccount == null) {
                    initSoftPhone();
                } else {
                    reRegisterSipAccount();
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onPushIncomingCall :: " + e);
        }
    }

    // ------------------------------------------------------------------ in-call controls

    @Override
    public void sendDTMF(String strUid, String dtmf) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }
            // Sent through pjsua only when the call has a MyCall and the thread is registered.
            // Otherwise the digits are dropped.
            if (obj.getMyCall() != null && registerPjSipThread()) {
                obj.getMyCall().dialDtmf(dtmf);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendDTMF :: " + e);
        }
    }

    /** The call's audio port of the conference bridge, once its media is up. */
    private AudioMedia getCallAudio(SoftPhone obj) {
        try {
            MyCall myCall = obj.getMyCall();
            if (myCall == null || !registerPjSipThread()) {
                return null;
            }
            // When MyCall hands out no audio port, media index 0 of the call is tried. A call
            // without active audio throws there and gives null.
            AudioMedia audioMedia = myCall.getAudioMedia();
            return audioMedia != null ? audioMedia : myCall.getAudioMedia(0);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getCallAudio] Exception :: " + e);
        }
        return null;
    }

    /** Mute stops the microphone feeding the call; unmute connects it again. */
    private boolean setMicToCall(SoftPhone obj, boolean isTransmit) {
        try {
            AudioMedia callAudio = getCallAudio(obj);
            if (callAudio == null || mEndpoint == null) {
                return false;
            }
            // The capture device's port is the microphone in the pjsua conference bridge.
            AudioMedia micMedia = mEndpoint.audDevManager().getCaptureDevMedia();
            if (isTransmit) {
                micMedia.startTransmit(callAudio);
            } else {
                micMedia.stopTransmit(callAudio);
            }
            return true;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setMicToCall] Exception :: " + e);
        }
        return false;
    }

    @Override
    public void mute_or_unmute_call(String strUid) {
        try {
            SoftPhone softPhoneObject = activeCallList.get(strUid);
            if (softPhoneObject == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }
            // Whether the call is muted now decides which way the toggle goes.
            if (softPhoneObject.isMuted()) {
                unMuteCall(strUid);
            } else {
                muteCall(strUid);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [mute_or_unmute_call] :: " + e);
        }
    }

    @Override
    public void muteCall(String strUid) {
        SoftPhone obj = activeCallList.get(strUid);
        // The mute flag changes only when the port change worked, so a call without media keeps
        // its flag.
        if (obj != null && setMicToCall(obj, false)) {
            obj.setMuteStatus(true);
        }
    }

    @Override
    public void unMuteCall(String strUid) {
        SoftPhone obj = activeCallList.get(strUid);
        if (obj != null && setMicToCall(obj, true)) {
            obj.setMuteStatus(false);
        }
    }

    @Override
    public void hold_or_resume_call(String strUid) {
        try {
            SoftPhone softPhoneObject = activeCallList.get(strUid);
            if (softPhoneObject == null) {
                return;
            }
            // Any status other than HOLD counts as not held, so such a call is put on hold.
            if (softPhoneObject.getCallStatus() != SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD) {
                holdCall(strUid);
            } else {
                resumeCall(strUid);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [hold_or_resume_call] :: " + e);
        }
    }

    /**
     * Sends the hold re-INVITE; MyCall reports the held media to onHoldSuccess.
     */
    @Override
    public void holdCall(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }
            // The hold flag is set before the re-INVITE. The HOLD status waits for onHoldSuccess.
            obj.setHoldStatus(true);
            if (obj.getMyCall() != null && registerPjSipThread()) {
                obj.getMyCall().setHold(new CallOpParam(true));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[holdCall] Exception " + e);
        }
    }

    @Override
    public void resumeCall(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }
            obj.setHoldStatus(false);
            if (obj.getMyCall() != null && registerPjSipThread()) {
                CallOpParam prm = new CallOpParam(true);
                // The UNHOLD flag makes the re-INVITE offer active media again.
                prm.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD);
                obj.getMyCall().reinvite(prm);
            }
            // With the speaker off and Bluetooth as the active device, Bluetooth is switched on
            // again after resuming.
            if (!isSpeakerOn() && WSAudioHandler.getInstance().getActiveAudioDevice() == WSAudioManager.AudioDevice.BLUETOOTH) {
                WSAudioHandler.getInstance().enableBluetooth();
            }
            // A resumed call stops being the active supervisor transfer.
            if (getActiveSupervisorTransferId().equalsIgnoreCase(strUid)) {
                setActiveSupervisorTransferId("");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[resumeCall] Exception " + e);
        }
    }

    /**
     * A ringing call is redirected (302 to the number); a connected one is transferred.
     */
    @Override
    public void forwardCall(String strUid, String strNumber) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }
            // A connected call, or an outgoing one, is transferred instead, because a redirect can
            // only answer an INVITE that has not been accepted.
            if (obj.getConnectedTime() != 0 || !obj.isIncomingCall()) {
                blindTransfer(strUid, strNumber);
                return;
            }
            if (obj.getMyCall() != null && registerPjSipThread()) {
                CallOpParam prm = new CallOpParam(true);
                // 302 Moved Temporarily, with a Contact header pointing the caller at the new
                // number's SIP URI.
                prm.setStatusCode(302);
                SipHeader contact = new SipHeader();
                contact.setHName("Contact");
                contact.setHValue("<" + getSipUri(WSUtil.getPhoneNumber(strNumber)) + ">");
                prm.getTxOption().getHeaders().add(contact);
                obj.getMyCall().hangup(prm);
            }
            // The entry is removed at once, since this phone is out of the call.
            shutDownCall(obj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Eception in forwardCall :: " + e);
        }
    }

    @Override
    public void blindTransfer(String strUid, String strNumber) {
        try {
            SoftPhone softPhoneObject = activeCallList.get(strUid);
            if (softPhoneObject == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
                return;
            }
            if (softPhoneObject.getMyCall() != null && registerPjSipThread()) {
                // The number is normalised before it is turned into the transfer target URI.
                strNumber = WSUtil.getPhoneNumber(strNumber);
                // MyCall hangs this leg up once the far end reports the transfer done.
                softPhoneObject.getMyCall().xfer(getSipUri(strNumber), new CallOpParam(true));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in blindTransfer : " + e);
        }
    }

    /** Transfer to the voicemail box of the extension: a blind transfer to its box number (mwi-extension). */
    @Override
    public void makeVoiceMailTransfer(String strUid, String strNumber) {
        // For example, extension 1001 goes to "mwi-1001", which getSipUri turns into a URI at the
        // user's SIP server.
        blindTransfer(strUid, "mwi-" + strNumber);
    }

    /**
     * Attended transfer: the remote party of strFromCallId is sent to the remote party of
     * strToCallId, replacing that call.
     */
    @Override
    public void warmTransfer(String strFromCallId, String strToCallId) {
        try {
            // A call cannot be transferred onto itself.
            if (strFromCallId.equalsIgnoreCase(strToCallId)) {
                return;
            }
            SoftPhone from = activeCallList.get(strFromCallId);
            if (from == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strFromCallId);
                return;
            }
            SoftPhone to = activeCallList.get(strToCallId);
            if (to == null || from.getMyCall() == null || to.getMyCall() == null || !registerPjSipThread()) {
                WSLog.writeErrLog(TAG, "[warmTransfer] target call not found :: " + strToCallId);
                return;
            }
            // xferReplaces sends a REFER to the remote party of "from", with a Replaces header for
            // the dialog of "to", so that party calls the other one and takes over "to"'s call.
            from.getMyCall().xferReplaces(to.getMyCall(), new CallOpParam(true));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in warmTransfer :: " + e);
        }
    }

    @Override
    public void putRemaingingCallsOnHold(String strIgnoreUID) {
        try {
            // Calls to hang up are collected and hung up after the loop, so activeCallList is not
            // changed while its keys are walked.
            ArrayList<String> list_of_ids_for_removing = new ArrayList<>();
            for (String strUid : activeCallList.keySet()) {
                SoftPhone obj = activeCallList.get(strUid);
                if (obj == null || obj.getUid().equalsIgnoreCase(strIgnoreUID)) {
                    continue;
                }
                // Connected calls that are not on hold and not in the conference are held.
                // Conference members are left to pauseConference.
                if (obj.getConnectedTime() > 0 && !obj.isConferenceCall() && !obj.isOnHold()) {
                    holdCall(obj.getUid());
                } else if (obj.getConnectedTime() == 0 && obj.isIncomingCall()) {
                    list_of_ids_for_removing.add(strUid);
                }
            }
            SoftPhone softPhoneObject = activeCallList.get(strIgnoreUID);
            if (softPhoneObject == null) {
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strIgnoreUID);
                return;
            }
            // The conference is paused unless the accepted call is itself a member.
            if (!softPhoneObject.isConferenceCall() && isExistConferenceCall()) {
                pauseConference();
            }
            for (String id : list_of_ids_for_removing) {
                hangupCall(id);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in putRemaingingCallsOnHold :: " + e);
        }
    }

    @Override
    public void onNativeCall() {
        WSLog.writeErrLog(TAG, "Putting All Calls On Hold");
        putAllActiveCallsHold();
    }

    @Override
    public void putAllActiveCallsHold() {
        try {
            // The loop walks a copy, so notifications and hold changes cannot disturb it.
            for (SoftPhone obj : new ArrayList<>(activeCallList.values())) {
                if (obj == null || obj.getConnectedTime() <= 0) {
                    continue;
                }
                if (!obj.isConferenceCall()) {
                    if (!obj.isOnHold()) {
                        holdCall(obj.getUid());
                        sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, obj.getUid());
                    }
                } else if (isExistConferenceCall()) {
                    // pauseConference holds every member at once.
                    pauseConference();
                    // One notification for the first conference member found stands for the whole
                    // paused conference.
                    sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, obj.getUid());
                    break;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in putAllActiveCallsHold :: " + e);
        }
    }

    // ------------------------------------------------------------------ conference
    // pjsua mixes a conference on the phone: every member's audio port transmits to every other
    // member's, next to the microphone and speaker each call already has.

    private ArrayList<SoftPhone> getConnectedConferenceMembers(String strIgnoreUid) {
        // Lists connected calls flagged as conference members, except strIgnoreUid. Passing null
        // excludes none, because a uid never equals null.
        ArrayList<SoftPhone> list = new ArrayList<>();
        for (SoftPhone obj : activeCallList.values()) {
            if (obj != null && obj.getConnectedTime() != 0 && obj.isConferenceCall() && !obj.getUid().equals(strIgnoreUid)) {
                list.add(obj);
            }
        }
        return list;
    }

    /**
     * Links two calls' audio ports both ways or unlinks them. A remote-muted call does not
     * transmit, so the other call does not hear it. Calls without audio are skipped.
     */
    private void bridgeCalls(SoftPhone one, SoftPhone other, boolean isConnect) {
        try {
            AudioMedia a = getCallAudio(one);
            AudioMedia b = getCallAudio(other);
            if (a == null || b == null) {
                return;
            }
            if (isConnect) {
                if (!one.isRemoteMuteStatus()) {
                    a.startTransmit(b);
                }
                if (!other.isRemoteMuteStatus()) {
                    b.startTransmit(a);
                }
            } else {
                // Unlinking stops both directions, whatever the mute flags say.
                a.stopTransmit(b);
                b.stopTransmit(a);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[bridgeCalls] Exception :: " + e);
        }
    }

    @Override
    public void startConference() {
        try {
            // For each connected call in turn: resume it if held, join it to the conference if it
            // is not in it, and unmute it if muted.
            setConferenceStartTime(System.currentTimeMillis() / 1000);
            for (SoftPhone obj : new ArrayList<>(activeCallList.values())) {
                if (obj == null || obj.getConnectedTime() == 0) {
                    continue;
                }
                if (obj.isOnHold()) {
                    resumeCall(obj.getUid());
                }
                if (!obj.isConferenceCall()) {
                    joinToConference(obj.getUid());
                }
                if (obj.isMuted()) {
                    unMuteCall(obj.getUid());
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startConference :: " + e);
        }
    }

    @Override
    public void joinToConference(String strUid) {
        try {
            // A paused conference is resumed first, so the joining call is not mixed with held
            // members.
            if (isConferencePaused()) {
                unPauseConference();
            }
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                return;
            }
            // The new call is linked with each member already in the conference, keeping a full
            // mesh. With A and B in, joining C adds C-A and C-B.
            for (SoftPhone member : getConnectedConferenceMembers(strUid)) {
                bridgeCalls(obj, member, true);
            }
            obj.setConferenceStatus(true);
            // Joining clears any remote mute, matching the links just made.
            obj.setRemoteMuteStatus(false);
            setActiveCallUID(strUid);
            checkAndProcessAudioService(TAG);
            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in joinToConference :: " + e);
        }
    }

    @Override
    public void leaveFromConference(String strUid) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            if (obj == null) {
                return;
            }
            // All links to the remaining members are removed.
            for (SoftPhone member : getConnectedConferenceMembers(strUid)) {
                bridgeCalls(obj, member, false);
            }
            obj.setConferenceStatus(false);
            obj.setRemoteMuteStatus(false);
            // Calls held for the conference go back to a normal hold.
            for (SoftPhone other : activeCallList.values()) {
                // Calls that were held as part of the conference become plainly held, so they show
                // and resume like any other held call.
                if (other != null && other.isConferenceHold() && !other.isConferenceCall()) {
                    other.setConferenceHoldStatus(false);
                    other.setHoldStatus(true);
                    other.setCallStatus(SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD);
                }
            }
            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in leaveFromConference :: " + e);
        }
    }

    @Override
    public void hangupConference() {
        try {
            setConferenceStartTime(0);
            for (SoftPhone obj : getConnectedConferenceMembers(null)) {
                // Each member is hung up through doHangup, which also removes its entry.
                doHangup(obj.getUid());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in hangupConference :: " + e);
        }
    }

    @Override
    public void splitConference(String strUid) {
        try {
            setConferenceStartTime(0);
            for (SoftPhone obj : new ArrayList<>(activeCallList.values())) {
                if (obj == null || obj.getConnectedTime() == 0) {
                    continue;
                }
                // Every connected call other than strUid that is not already held is put on hold.
                if (!obj.isOnHold() && !strUid.equalsIgnoreCase(obj.getUid())) {
                    holdCall(obj.getUid());
                }
                // Every member leaves the conference, including strUid, which stays connected on
                // its own.
                if (obj.isConferenceCall()) {
                    leaveFromConference(obj.getUid());
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in splitConference :: " + e);
        }
    }

    @Override
    public void muteConference() {
        for (SoftPhone obj : getConnectedConferenceMembers(null)) {
            if (!obj.isMuted()) {
                muteCall(obj.getUid());
            }
        }
        // The empty uid asks the screens for a general refresh rather than one call's.
        sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, "");
    }

    @Override
    public void unMuteConference() {
        for (SoftPhone obj : getConnectedConferenceMembers(null)) {
            if (obj.isMuted()) {
                unMuteCall(obj.getUid());
            }
        }
        sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, "");
    }

    @Override
    public void pauseConference() {
        try {
            for (SoftPhone obj : getConnectedConferenceMembers(null)) {
                // Members keep their conference flag and are marked conference-held.
                // leaveFromConference later turns that into a plain hold.
                obj.setConferenceHoldStatus(true);
                if (obj.getMyCall() != null && registerPjSipThread()) {
                    obj.getMyCall().setHold(new CallOpParam(true));
                }
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, obj.getUid());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in pauseConference :: " + e);
        }
    }

    @Override
    public void unPauseConference() {
        try {
            for (SoftPhone obj : getConnectedConferenceMembers(null)) {
                obj.setConferenceHoldStatus(false);
                if (obj.getMyCall() != null && registerPjSipThread()) {
                    CallOpParam prm = new CallOpParam(true);
                    // The UNHOLD flag brings each member's media back.
                    prm.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD);
                    obj.getMyCall().reinvite(prm);
                }
                sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, obj.getUid());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unPauseConference :: " + e);
        }
    }

    /**
     * The member is no longer heard by the others: its port stops transmitting to theirs and to
     * the speaker.
     */
    @Override
    public void remoteMuteConference(String strUid) {
        setMemberHeard(strUid, false);
    }

    @Override
    public void remoteUnMuteConference(String strUid) {
        setMemberHeard(strUid, true);
    }

    /**
     * Links or unlinks the call's port to every other member and to the speaker. It then records
     * the remote-mute flag, which bridgeCalls reads when later members join.
     */
    private void setMemberHeard(String strUid, boolean isHeard) {
        try {
            SoftPhone obj = activeCallList.get(strUid);
            AudioMedia callAudio = obj == null ? null : getCallAudio(obj);
            if (callAudio == null) {
                return;
            }
            for (SoftPhone member : getConnectedConferenceMembers(strUid)) {
                AudioMedia memberAudio = getCallAudio(member);
                if (memberAudio == null) {
                    continue;
                }
                if (isHeard) {
                    callAudio.startTransmit(memberAudio);
                } else {
                    callAudio.stopTransmit(memberAudio);
                }
            }
            // The playback device's port is the phone speaker, so a remote-muted member is not
            // heard locally either.
            AudioMedia speakerMedia = mEndpoint.audDevManager().getPlaybackDevMedia();
            if (isHeard) {
                callAudio.startTransmit(speakerMedia);
            } else {
                callAudio.stopTransmit(speakerMedia);
            }
            // The flag is stored only after all port changes have gone through.
            obj.setRemoteMuteStatus(!isHeard);
            sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_UPDATE_CALL_STATUS, strUid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in remote mute :: " + e);
        }
    }
}
