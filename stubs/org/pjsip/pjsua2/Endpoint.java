/*
 * Stand-in for the pjsua2 SWIG binding (org.pjsip.pjsua2, not served on Maven Central).
 * Only the members the app calls are here; SIP signalling is handed to the served Java SIP
 * stack javax.sip:jain-sip-ri (see SipUserAgent), the sound device is a plain stand-in.
 */
package org.pjsip.pjsua2;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The library instance. libInit builds the SIP user agent (SipUserAgent on jain-sip),
 * transportCreate picks its transport and port, libStart lets it run.
 */
public class Endpoint {
    private static volatile Endpoint instance;

    private final AudDevManager audDevManager = new AudDevManager();
    private final Set<Thread> registeredThreads = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>()));
    SipUserAgent userAgent;

    public Endpoint() {
        instance = this;
    }

    public static Endpoint instance() throws Exception {
        if (instance == null) {
            throw new Exception("Endpoint: library not created");
        }
        return instance;
    }

    public void libCreate() throws Exception {
        registeredThreads.add(Thread.currentThread());
    }

    public void libInit(EpConfig prmEpConfig) throws Exception {
        if (userAgent != null) {
            throw new Exception("libInit: PJ_EINVALIDOP (already initialised)");
        }
        userAgent = new SipUserAgent(this, prmEpConfig == null ? new EpConfig() : prmEpConfig);
    }

    public int transportCreate(int type, TransportConfig cfg) throws Exception {
        return ua().setTransport(type, cfg == null ? new TransportConfig() : cfg);
    }

    public void libStart() throws Exception {
        ua().start();
    }

    public void libDestroy() throws Exception {
        SipUserAgent agent = userAgent;
        userAgent = null;
        if (agent != null) {
            agent.destroy();
        }
        if (instance == this) {
            instance = null;
        }
    }

    public void libRegisterThread(String name) throws Exception {
        registeredThreads.add(Thread.currentThread());
    }

    public boolean libIsThreadRegistered() {
        return registeredThreads.contains(Thread.currentThread());
    }

    void registerThread(Thread thread) {
        registeredThreads.add(thread);
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public void hangupAllCalls() {
        SipUserAgent agent = userAgent;
        if (agent != null) {
            agent.hangupAll();
        }
    }

    /** codecId as "PCMU/8000/1"; priority 0 disables the codec. */
    public void codecSetPriority(String codecId, short priority) throws Exception {
        ua().setCodecPriority(codecId, priority);
    }

    public void delete() {
    }

    SipUserAgent ua() throws Exception {
        SipUserAgent agent = userAgent;
        if (agent == null) {
            throw new Exception("Endpoint: PJ_EINVALIDOP (library not initialised)");
        }
        return agent;
    }

    static SipUserAgent currentAgent() throws Exception {
        return instance().ua();
    }
}
