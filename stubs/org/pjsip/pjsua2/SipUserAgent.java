/*
 * Stand-in for the pjsua2 SWIG binding (org.pjsip.pjsua2, not served on Maven Central).
 * This is the SIP user agent behind Endpoint, Account and Call: it hands all signalling to the
 * served Java SIP stack javax.sip:jain-sip-ri (REGISTER with digest auth and refresh, INVITE /
 * ACK / CANCEL / BYE, hold by re-INVITE, REFER transfer with NOTIFY, Replaces, DTMF by INFO).
 * The media is a plain stand-in: SDP is offered and answered, but no RTP is sent.
 */
package org.pjsip.pjsua2;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogState;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ReferToHeader;
import javax.sip.header.SubscriptionStateHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Runs the SIP side of Endpoint, Account and Call on a jain-sip stack. Public methods update
 * Registration and Session records and queue every network send on one I/O thread. The stack's
 * listener methods advance those same records as requests, responses, timeouts and dialog ends
 * arrive. Every app callback except onCallRedirected is queued on one worker thread through
 * dispatch. The stack itself is built lazily by ensureStack, and once destroy sets the destroyed
 * flag no further callbacks or timers are queued.
 */
final class SipUserAgent implements SipListener {

    private static final Logger LOG = Logger.getLogger("pjsua2");
    private static final AtomicInteger STACK_COUNT = new AtomicInteger();
    private static final Random RANDOM = new Random();
    private static final String ALLOW = "INVITE, ACK, CANCEL, BYE, REFER, NOTIFY, OPTIONS, INFO, MESSAGE";

    private final Endpoint endpoint;
    private final String userAgent;
    private final long maxCalls;
    private final ExecutorService worker;
    private final ExecutorService io;
    private final ScheduledExecutorService timers;

    /**
     * When setTransport is never called this falls back to TCP, and REGISTERs and calls still go
     * out. pjsua2 has no such default: with no transport created, they fail.
     */
    private int transportType = pjsip_transport_type_e.PJSIP_TRANSPORT_TCP;
    private TransportConfig transportConfig = new TransportConfig();
    private final Map<String, Short> codecPriority = Collections.synchronizedMap(new LinkedHashMap<String, Short>());

    private SipStack stack;
    private SipProvider provider;
    private AddressFactory addressFactory;
    private HeaderFactory headerFactory;
    private MessageFactory messageFactory;
    private AuthenticationHelper authHelper;
    private String localIp;
    private int localPort;
    private String transport;

    private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextCallId = new AtomicInteger();
    private final AtomicInteger nextAccountId = new AtomicInteger();
    private volatile boolean destroyed;

    /** One account: its configuration and registration state. */
    final class Registration {
        final int id;
        final Account account;
        volatile AccountConfig cfg;
        String registeredWith = "";
        CallIdHeader callId;
        long cseq = 1;
        volatile boolean active;
        volatile boolean removed;
        int status;
        String statusText = "";
        long expires;
        boolean unregistering;
        int authTries;
        ScheduledFuture<?> refresh;

        Registration(int id, Account account, AccountConfig cfg) {
            this.id = id;
            this.account = account;
            this.cfg = cfg;
        }

        SipUserAgent agent() {
            return SipUserAgent.this;
        }

        AccountInfo info() {
            AccountInfo info = new AccountInfo();
            info.id = id;
            info.uri = cfg.getIdUri();
            info.regIsActive = active;
            info.regStatus = status;
            info.regStatusText = statusText;
            info.regExpiresSec = expires;
            return info;
        }

        String signature() {
            StringBuilder sb = new StringBuilder(cfg.getIdUri()).append('|').append(cfg.getRegConfig().getRegistrarUri())
                    .append('|').append(cfg.getRegConfig().getTimeoutSec());
            for (AuthCredInfo c : cfg.getSipConfig().getAuthCreds()) {
                sb.append('|').append(c.getRealm()).append(':').append(c.getUsername()).append(':').append(c.getData());
            }
            for (String p : cfg.getSipConfig().getProxies()) {
                sb.append('|').append(p);
            }
            return sb.toString();
        }
    }

    /** One call. */
    static final class Session {
        final int id;
        final Registration reg;
        final boolean incoming;
        final AudioMedia audio;
        volatile Call owner;
        volatile int state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
        int lastStatusCode;
        String lastReason = "";
        CallSetting setting = new CallSetting();
        String callIdString = "";
        String localUri = "";
        String remoteUri = "";
        String remoteContact = "";
        String localTag;
        Dialog dialog;
        ClientTransaction inviteCt;
        ServerTransaction inviteSt;
        Request inviteRequest;
        boolean localHold;
        boolean remoteHold;
        int mediaStatus = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
        String remoteSdp = "";
        long sdpVersion = 1;
        int authTries;
        int redirects;
        boolean cancelPending;
        boolean streamCreated;
        Session referSource;
        Session transferredCall;
        String referredBy;
        ClientTransaction referCt;

        Session(int id, Registration reg, boolean incoming) {
            this.id = id;
            this.reg = reg;
            this.incoming = incoming;
            this.audio = new AudioMedia("call " + id);
            this.localTag = newTag();
        }
    }

    SipUserAgent(Endpoint endpoint, EpConfig cfg) {
        this.endpoint = endpoint;
        this.userAgent = cfg.getUaConfig().getUserAgent();
        this.maxCalls = cfg.getUaConfig().getMaxCalls();
        this.worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "pjsua-worker");
            t.setDaemon(true);
            endpoint.registerThread(t);
            return t;
        });
        this.io = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "pjsua-io");
            t.setDaemon(true);
            endpoint.registerThread(t);
            return t;
        });
        this.timers = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "pjsua-timer");
            t.setDaemon(true);
            endpoint.registerThread(t);
            return t;
        });
        // Only these three codecs exist in this stub. Any other id given to setCodecPriority
        // throws PJ_ENOTFOUND, even one that a pjsua2 build provides.
        codecPriority.put("opus/48000/2", (short) 128);
        codecPriority.put("PCMU/8000/1", (short) 128);
        codecPriority.put("PCMA/8000/1", (short) 128);
    }

    // ------------------------------------------------------------------ library

    int setTransport(int type, TransportConfig cfg) {
        // The type and config are only stored here, and the method returns 0 every time. A bad
        // bound address or a port in use shows up later, when ensureStack binds on the first
        // request. pjsua2 binds at transport creation and fails there.
        transportType = type;
        transportConfig = cfg;
        return 0;
    }

    /**
     * Nothing listens until ensureStack runs, and only sendRegister and makeCall call it. So an
     * account with no registrar cannot receive calls until it has placed one. In pjsua2 the
     * transport already listens once it is created.
     */
    void start() {
        // The SIP stack is created with the first request, once the address towards the
        // registrar is known.
    }

    void setCodecPriority(String codecId, short priority) throws Exception {
        if (codecId == null || codecId.isEmpty()) {
            throw new Exception("codecSetPriority: PJ_EINVAL");
        }
        synchronized (codecPriority) {
            String key = null;
            for (String k : codecPriority.keySet()) {
                // A given id matches a key only as the whole name or as a leading part that ends
                // at a '/'. For example, "pcmu" and "PCMU/8000" both find "PCMU/8000/1", but a
                // bare "PCM" finds nothing and throws. pjsua2 instead sets every codec whose id
                // starts with the given text.
                if (k.equalsIgnoreCase(codecId) || k.toLowerCase().startsWith(codecId.toLowerCase() + "/")) {
                    key = k;
                }
            }
            if (key == null) {
                throw new Exception("codecSetPriority: PJ_ENOTFOUND " + codecId);
            }
            codecPriority.put(key, priority);
        }
    }

    void destroy() {
        hangupAll();
        for (Registration r : registrations) {
            if (r.active) {
                try {
                    register(r, false);
                } catch (Exception e) {
                    LOG.log(Level.FINE, "unregister on destroy", e);
                }
            }
        }
        destroyed = true;
        timers.shutdownNow();
        io.shutdown();
        worker.shutdown();
        try {
            io.awaitTermination(2, TimeUnit.SECONDS);
            worker.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            if (stack != null) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                stack.stop();
                stack = null;
                provider = null;
            }
        }
    }

    private synchronized void ensureStack(String towardsHost) throws Exception {
        if (provider != null) {
            return;
        }
        if (destroyed) {
            throw new Exception("PJ_EINVALIDOP: library destroyed");
        }
        transport = transportType == pjsip_transport_type_e.PJSIP_TRANSPORT_UDP ? ListeningPoint.UDP : ListeningPoint.TCP;
        String bound = transportConfig.getBoundAddress();
        localIp = bound != null && !bound.isEmpty() ? bound : pickLocalAddress(towardsHost);
        localPort = transportConfig.getPort() > 0 ? (int) transportConfig.getPort() : freePort();

        // The stack and its factories are made directly rather than through SipFactory, so they
        // come from the class loader of this class: where javax.sip is shared from a parent loader
        // (as under Robolectric), SipFactory would load gov.nist from that other loader.
        Properties p = new Properties();
        p.setProperty("javax.sip.STACK_NAME", "pjsua2-" + STACK_COUNT.incrementAndGet());
        p.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "on");
        p.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        p.setProperty("gov.nist.javax.sip.CACHE_CLIENT_CONNECTIONS", "true");
        p.setProperty("gov.nist.javax.sip.REENTRANT_LISTENER", "true");
        stack = new gov.nist.javax.sip.SipStackImpl(p);
        addressFactory = new gov.nist.javax.sip.address.AddressFactoryImpl();
        headerFactory = new gov.nist.javax.sip.header.HeaderFactoryImpl();
        messageFactory = new gov.nist.javax.sip.message.MessageFactoryImpl();
        ListeningPoint lp = stack.createListeningPoint(localIp, localPort, transport);
        provider = stack.createSipProvider(lp);
        provider.addSipListener(this);
        authHelper = ((SipStackExt) stack).getAuthenticationHelper(this::credentials, headerFactory);
        stack.start();
        LOG.info("SIP user agent on " + localIp + ":" + localPort + ";transport=" + transport);
    }

    private static String pickLocalAddress(String towardsHost) {
        if (towardsHost != null && !towardsHost.isEmpty()) {
            try (DatagramSocket s = new DatagramSocket()) {
                s.connect(InetAddress.getByName(towardsHost), 5060);
                InetAddress a = s.getLocalAddress();
                if (a != null && !a.isAnyLocalAddress()) {
                    return a.getHostAddress();
                }
            } catch (Exception e) {
                LOG.log(Level.FINE, "local address towards " + towardsHost, e);
            }
        }
        return "127.0.0.1";
    }

    private int freePort() throws Exception {
        if (ListeningPoint.UDP.equals(transport)) {
            try (DatagramSocket s = new DatagramSocket(0)) {
                return s.getLocalPort();
            }
        }
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private UserCredentials credentials(ClientTransaction tx, String realm) {
        Registration r = null;
        Object data = tx.getApplicationData();
        if (data instanceof Registration) {
            r = (Registration) data;
        } else if (data instanceof Session) {
            r = ((Session) data).reg;
        }
        if (r == null) {
            return null;
        }
        for (AuthCredInfo c : r.cfg.getSipConfig().getAuthCreds()) {
            if ("*".equals(c.getRealm()) || c.getRealm().equalsIgnoreCase(realm)) {
                final AuthCredInfo cred = c;
                return new UserCredentials() {
                    public String getUserName() {
                        return cred.getUsername();
                    }

                    public String getPassword() {
                        return cred.getData();
                    }

                    public String getSipDomain() {
                        return realm;
                    }
                };
            }
        }
        return null;
    }

    private void dispatch(Runnable r) {
        if (destroyed) {
            return;
        }
        try {
            worker.execute(() -> {
                try {
                    r.run();
                } catch (Throwable t) {
                    LOG.log(Level.WARNING, "callback failed", t);
                }
            });
        } catch (Exception e) {
            LOG.log(Level.FINE, "dispatch after shutdown", e);
        }
    }

    /** Sends go through one I/O thread, so no pjsua2 call blocks the caller on the network. */
    private void io(Job job, Runnable onFailure) {
        try {
            io.execute(() -> {
                try {
                    job.run();
                } catch (Throwable t) {
                    LOG.log(Level.INFO, "SIP send failed", t);
                    if (onFailure != null) {
                        onFailure.run();
                    }
                }
            });
        } catch (Exception e) {
            LOG.log(Level.FINE, "send after shutdown", e);
        }
    }

    private static String newTag() {
        return Long.toHexString(RANDOM.nextLong() & 0xffffffffffL);
    }

    // ------------------------------------------------------------------ accounts

    Registration addAccount(Account account, AccountConfig cfg) throws Exception {
        if (cfg == null || cfg.getIdUri() == null || cfg.getIdUri().isEmpty()) {
            throw new Exception("Account.create: PJSIP_EINVALIDURI (no id uri)");
        }
        Registration r = new Registration(nextAccountId.getAndIncrement(), account, cfg);
        registrations.add(r);
        if (cfg.getRegConfig().getRegisterOnAdd() && !cfg.getRegConfig().getRegistrarUri().isEmpty()) {
            register(r, true);
        }
        return r;
    }

    void modifyAccount(Registration r, AccountConfig cfg) throws Exception {
        r.cfg = cfg;
        // As in pjsua, only a change of what goes into the REGISTER sends a new one; changing
        // the retry interval alone does not.
        if (!cfg.getRegConfig().getRegistrarUri().isEmpty() && !r.signature().equals(r.registeredWith)) {
            r.callId = null;
            register(r, true);
        }
    }

    void removeAccount(Registration r) {
        if (r.removed) {
            return;
        }
        if (r.active) {
            try {
                register(r, false);
            } catch (Exception e) {
                LOG.log(Level.FINE, "unregister", e);
            }
        }
        cancelRefresh(r);
        r.removed = true;
        registrations.remove(r);
    }

    private void cancelRefresh(Registration r) {
        if (r.refresh != null) {
            r.refresh.cancel(false);
            r.refresh = null;
        }
    }

    void register(Registration r, boolean renew) {
        cancelRefresh(r);
        r.unregistering = !renew;
        r.registeredWith = r.signature();
        io(() -> sendRegister(r, renew), () -> onRegisterFinal(r, pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE, "Service Unavailable", 0, ""));
    }

    private void sendRegister(Registration r, boolean renew) throws Exception {
        AccountConfig cfg = r.cfg;
        ensureStack(hostOf(cfg.getRegConfig().getRegistrarUri()));
        URI registrar = addressFactory.createURI(cfg.getRegConfig().getRegistrarUri());
        Address aor = addressFactory.createAddress(cfg.getIdUri());
        if (r.callId == null) {
            r.callId = provider.getNewCallId();
        }
        Request req = messageFactory.createRequest(registrar, Request.REGISTER, r.callId,
                headerFactory.createCSeqHeader(r.cseq++, Request.REGISTER),
                headerFactory.createFromHeader(aor, newTag()), headerFactory.createToHeader(aor, null),
                via(), headerFactory.createMaxForwardsHeader(70));
        long expires = renew ? cfg.getRegConfig().getTimeoutSec() : 0;
        req.addHeader(contact(r));
        req.addHeader(headerFactory.createExpiresHeader((int) expires));
        addCommonHeaders(req, r, true);
        r.authTries = 0;
        final OnRegStartedParam started = new OnRegStartedParam();
        started.renew = renew;
        dispatch(() -> r.account.onRegStarted(started));
        ClientTransaction ct = provider.getNewClientTransaction(req);
        ct.setApplicationData(r);
        ct.sendRequest();
    }

    private void onRegisterResponse(Registration r, ClientTransaction ct, Response resp) {
        int code = resp.getStatusCode();
        if (code < 200) {
            return;
        }
        if ((code == 401 || code == 407) && r.authTries++ < 2 && !r.cfg.getSipConfig().getAuthCreds().isEmpty()) {
            try {
                ClientTransaction retry = authHelper.handleChallenge(resp, ct, provider, 5);
                retry.setApplicationData(r);
                r.cseq = ((CSeqHeader) retry.getRequest().getHeader(CSeqHeader.NAME)).getSeqNumber() + 1;
                retry.sendRequest();
                return;
            } catch (Exception e) {
                LOG.log(Level.INFO, "REGISTER challenge not answered", e);
            }
        }
        long expiration = 0;
        if (code / 100 == 2 && !r.unregistering) {
            expiration = grantedExpiry(resp, r.cfg.getRegConfig().getTimeoutSec());
        }
        onRegisterFinal(r, code, resp.getReasonPhrase(), expiration, resp.toString());
    }

    private void onRegisterFinal(Registration r, int code, String reason, long expiration, String wholeMsg) {
        r.status = code;
        r.statusText = reason;
        r.expires = expiration;
        if (code / 100 == 2) {
            r.active = expiration > 0;
            if (r.active) {
                long delay = Math.max(1, expiration > 10 ? expiration - 5 : expiration / 2);
                r.refresh = schedule(() -> register(r, true), delay);
            }
        } else {
            r.active = false;
            long retry = r.cfg.getRegConfig().getRetryIntervalSec();
            if (retry > 0 && !r.unregistering) {
                r.refresh = schedule(() -> register(r, true), retry);
            }
        }
        final OnRegStateParam prm = new OnRegStateParam();
        prm.code = code;
        prm.status = code / 100 == 2 ? 0 : code;
        prm.reason = reason;
        prm.expiration = expiration;
        prm.rdata.wholeMsg = wholeMsg;
        dispatch(() -> r.account.onRegState(prm));
    }

    private interface Job {
        void run() throws Exception;
    }

    private ScheduledFuture<?> schedule(Job job, long seconds) {
        if (destroyed) {
            return null;
        }
        return timers.schedule(() -> {
            try {
                job.run();
            } catch (Exception e) {
                LOG.log(Level.INFO, "scheduled SIP job failed", e);
            }
        }, seconds, TimeUnit.SECONDS);
    }

    private long grantedExpiry(Response resp, long requested) {
        ListIterator<?> it = resp.getHeaders(ContactHeader.NAME);
        while (it != null && it.hasNext()) {
            ContactHeader ch = (ContactHeader) it.next();
            URI uri = ch.getAddress().getURI();
            if (uri instanceof SipURI && localIp != null && localIp.equals(((SipURI) uri).getHost())
                    && ((SipURI) uri).getPort() == localPort && ch.getExpires() >= 0) {
                return ch.getExpires();
            }
        }
        ExpiresHeader eh = (ExpiresHeader) resp.getHeader(ExpiresHeader.NAME);
        if (eh != null) {
            return eh.getExpires();
        }
        return requested;
    }

    private Registration accountFor(Request req) {
        String user = req.getRequestURI() instanceof SipURI ? ((SipURI) req.getRequestURI()).getUser() : null;
        Registration fallback = null;
        for (Registration r : registrations) {
            if (fallback == null) {
                fallback = r;
            }
            if (user != null && user.equals(userOf(r.cfg.getIdUri()))) {
                return r;
            }
        }
        return fallback;
    }

    // ------------------------------------------------------------------ building messages

    private List<ViaHeader> via() throws Exception {
        List<ViaHeader> list = new ArrayList<>();
        list.add(headerFactory.createViaHeader(localIp, localPort, transport, null));
        return list;
    }

    private ContactHeader contact(Registration r) throws Exception {
        SipURI uri = addressFactory.createSipURI(userOf(r.cfg.getIdUri()), localIp);
        uri.setPort(localPort);
        uri.setTransportParam(transport);
        return headerFactory.createContactHeader(addressFactory.createAddress(uri));
    }

    private void addCommonHeaders(Request req, Registration r, boolean initial) throws Exception {
        req.addHeader(headerFactory.createHeader("User-Agent", userAgent));
        for (String method : ALLOW.split(", ")) {
            req.addHeader(headerFactory.createAllowHeader(method));
        }
        if (initial) {
            for (String proxy : r.cfg.getSipConfig().getProxies()) {
                URI uri = addressFactory.createURI(proxy.startsWith("sip") ? proxy : "sip:" + proxy);
                if (uri instanceof SipURI) {
                    ((SipURI) uri).setLrParam();
                }
                req.addHeader(headerFactory.createRouteHeader(addressFactory.createAddress(uri)));
            }
        }
    }

    private static String userOf(String uri) {
        Matcher m = Pattern.compile("sips?:([^@;>]+)@").matcher(uri);
        return m.find() ? m.group(1) : null;
    }

    private static String hostOf(String uri) {
        Matcher m = Pattern.compile("sips?:(?:[^@;>]+@)?([^:;>]+)").matcher(uri);
        return m.find() ? m.group(1) : null;
    }

    private String sdp(Session s, String direction) {
        StringBuilder pts = new StringBuilder();
        StringBuilder maps = new StringBuilder();
        List<String> remote = remoteCodecs(s.remoteSdp);
        List<Map.Entry<String, Short>> codecs;
        synchronized (codecPriority) {
            codecs = new ArrayList<>(codecPriority.entrySet());
        }
        codecs.sort((a, b) -> b.getValue() - a.getValue());
        for (Map.Entry<String, Short> c : codecs) {
            String name = c.getKey().toLowerCase();
            if (c.getValue() <= 0 || (!remote.isEmpty() && !remote.contains(name.substring(0, name.indexOf('/'))))) {
                continue;
            }
            int pt = name.startsWith("pcmu") ? 0 : name.startsWith("pcma") ? 8 : 111;
            String[] parts = c.getKey().split("/");
            pts.append(' ').append(pt);
            maps.append("a=rtpmap:").append(pt).append(' ').append(parts[0]).append('/').append(parts[1])
                    .append(pt == 111 ? "/2" : "").append("\r\n");
        }
        pts.append(" 101");
        maps.append("a=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-16\r\n");
        return "v=0\r\n"
                + "o=- " + (3000000000L + s.id) + " " + (s.sdpVersion++) + " IN IP4 " + localIp + "\r\n"
                + "s=pjmedia\r\n"
                + "c=IN IP4 " + localIp + "\r\n"
                + "t=0 0\r\n"
                + "m=audio " + (4000 + 2 * s.id) + " RTP/AVP" + pts + "\r\n"
                + maps
                + "a=" + direction + "\r\n";
    }

    private static List<String> remoteCodecs(String sdp) {
        List<String> names = new ArrayList<>();
        if (sdp == null || sdp.isEmpty()) {
            return names;
        }
        Matcher m = Pattern.compile("m=audio \\d+ \\S+((?: \\d+)+)").matcher(sdp);
        if (m.find()) {
            for (String pt : m.group(1).trim().split(" ")) {
                if ("0".equals(pt)) {
                    names.add("pcmu");
                } else if ("8".equals(pt)) {
                    names.add("pcma");
                }
            }
        }
        Matcher rm = Pattern.compile("a=rtpmap:\\d+ ([A-Za-z0-9-]+)/").matcher(sdp);
        while (rm.find()) {
            names.add(rm.group(1).toLowerCase());
        }
        return names;
    }

    private static String direction(String sdp) {
        if (sdp == null) {
            return "sendrecv";
        }
        for (String d : new String[]{"sendonly", "recvonly", "inactive"}) {
            if (sdp.contains("a=" + d)) {
                return d;
            }
        }
        return "sendrecv";
    }

    private static String body(Message m) {
        byte[] raw = m.getRawContent();
        return raw == null ? "" : new String(raw);
    }

    private ContentTypeHeader sdpType() throws Exception {
        return headerFactory.createContentTypeHeader("application", "sdp");
    }

    // ------------------------------------------------------------------ calls

    private Session newSession(Registration r, boolean incoming) throws Exception {
        long live = 0;
        for (Session s : sessions.values()) {
            if (s.state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                live++;
            }
        }
        if (live >= maxCalls) {
            throw new Exception("PJ_ETOOMANY: maximum calls reached");
        }
        Session s = new Session(nextCallId.getAndIncrement(), r, incoming);
        sessions.put(s.id, s);
        return s;
    }

    private Session session(int id) throws Exception {
        Session s = sessions.get(id);
        if (s == null) {
            throw new Exception("PJ_EINVAL: invalid call id " + id);
        }
        return s;
    }

    private Session sessionFor(Message m) {
        CallIdHeader h = (CallIdHeader) m.getHeader(CallIdHeader.NAME);
        if (h == null) {
            return null;
        }
        for (Session s : sessions.values()) {
            if (h.getCallId().equals(s.callIdString)) {
                return s;
            }
        }
        return null;
    }

    void bind(Call call, int callId) {
        Session s = sessions.get(callId);
        if (s != null) {
            Call previous = s.owner;
            if (previous != null && previous != call && s.transferredCall != null && previous.id == callId) {
                // the transferred call's object gets its own id back
                previous.id = s.transferredCall.id;
            }
            s.owner = call;
            call.id = callId;
        }
    }

    void unbind(Call call) {
        for (Session s : sessions.values()) {
            if (s.owner == call) {
                s.owner = null;
            }
        }
    }

    boolean isActive(int id) {
        Session s = sessions.get(id);
        return s != null && s.state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    CallInfo info(int id) throws Exception {
        Session s = session(id);
        CallInfo info = new CallInfo();
        info.id = s.id;
        info.role = s.incoming ? 1 : 0;
        info.callIdString = s.callIdString;
        info.localUri = s.localUri;
        info.remoteUri = s.remoteUri;
        info.remoteContact = s.remoteContact;
        info.state = s.state;
        info.stateText = stateText(s.state);
        info.lastStatusCode = s.lastStatusCode;
        info.lastReason = s.lastReason;
        info.setting = s.setting;
        if (s.mediaStatus != pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE) {
            CallMediaInfo media = new CallMediaInfo();
            media.index = 0;
            media.type = pjmedia_type.PJMEDIA_TYPE_AUDIO;
            media.status = s.mediaStatus;
            info.media.add(media);
        }
        return info;
    }

    private static String stateText(int state) {
        switch (state) {
            case pjsip_inv_state.PJSIP_INV_STATE_CALLING:
                return "CALLING";
            case pjsip_inv_state.PJSIP_INV_STATE_INCOMING:
                return "INCOMING";
            case pjsip_inv_state.PJSIP_INV_STATE_EARLY:
                return "EARLY";
            case pjsip_inv_state.PJSIP_INV_STATE_CONNECTING:
                return "CONNECTING";
            case pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED:
                return "CONFIRMED";
            case pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED:
                return "DISCONNCTD";
            default:
                return "NULL";
        }
    }

    AudioMedia audioMedia(int id, int index) throws Exception {
        Session s = session(id);
        if (index != 0 || s.mediaStatus == pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE) {
            throw new Exception("getAudioMedia: PJ_EINVAL (no audio at index " + index + ")");
        }
        return s.audio;
    }

    void makeCall(Call call, String dst, CallOpParam prm) throws Exception {
        Registration r = call.account == null ? null : call.account.registration;
        if (r == null || r.removed) {
            throw new Exception("makeCall: PJSIP_EINVALIDACC");
        }
        String target = dst.startsWith("sip:") || dst.startsWith("sips:") ? dst : "sip:" + dst + "@" + hostOf(r.cfg.getIdUri());
        Session s = newSession(r, false);
        s.owner = call;
        call.id = s.id;
        s.setting = prm.getOpt().copy();
        s.remoteUri = "<" + target + ">";
        io(() -> {
            ensureStack(hostOf(target));
            sendInvite(s, addressFactory.createURI(target), null);
            setState(s, pjsip_inv_state.PJSIP_INV_STATE_CALLING);
        }, () -> failed(s));
    }

    private void failed(Session s) {
        if (s.state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            s.lastStatusCode = pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE;
            s.lastReason = "Service Unavailable";
            setState(s, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        }
    }

    private void sendInvite(Session s, URI target, String replaces) throws Exception {
        Registration r = s.reg;
        Address from = addressFactory.createAddress(r.cfg.getIdUri());
        Address to = addressFactory.createAddress(target);
        CallIdHeader callId = provider.getNewCallId();
        Request inv = messageFactory.createRequest(target, Request.INVITE, callId,
                headerFactory.createCSeqHeader(1L, Request.INVITE),
                headerFactory.createFromHeader(from, s.localTag), headerFactory.createToHeader(to, null),
                via(), headerFactory.createMaxForwardsHeader(70));
        inv.addHeader(contact(r));
        addCommonHeaders(inv, r, true);
        if (replaces != null) {
            inv.addHeader(headerFactory.createHeader("Replaces", replaces));
        }
        if (s.referredBy != null) {
            inv.addHeader(headerFactory.createHeader("Referred-By", s.referredBy));
        }
        inv.setContent(sdp(s, "sendrecv"), sdpType());
        ClientTransaction ct = provider.getNewClientTransaction(inv);
        ct.setApplicationData(s);
        s.inviteCt = ct;
        s.dialog = ct.getDialog();
        s.callIdString = callId.getCallId();
        s.localUri = from.toString();
        s.remoteUri = to.toString();
        ct.sendRequest();
    }

    private void setState(Session s, int state) {
        s.state = state;
        final boolean ended = state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        if (ended) {
            s.audio.disconnectAll();
        }
        dispatch(() -> {
            Call c = s.owner;
            if (c != null) {
                c.id = s.id;
                if (ended && s.streamCreated) {
                    OnStreamDestroyedParam sd = new OnStreamDestroyedParam();
                    c.onStreamDestroyed(sd);
                }
                c.onCallState(new OnCallStateParam());
            }
            if (ended) {
                sessions.remove(s.id);
            }
        });
    }

    private void mediaChanged(Session s) {
        int status = s.localHold ? pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD
                : s.remoteHold ? pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD
                : pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
        s.mediaStatus = status;
        final boolean first = !s.streamCreated;
        s.streamCreated = true;
        dispatch(() -> {
            Call c = s.owner;
            if (c != null) {
                c.id = s.id;
                if (first) {
                    c.onStreamCreated(new OnStreamCreatedParam());
                }
                c.onCallMediaState(new OnCallMediaStateParam());
            }
        });
    }

    void answer(int id, CallOpParam prm) throws Exception {
        Session s = session(id);
        if (!s.incoming || s.state >= pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            throw new Exception("answer: PJSIP_ESESSIONSTATE");
        }
        final int code = prm.getStatusCode() == 0 ? 200 : prm.getStatusCode();
        if (code >= 200) {
            // claimed now, so a second answer or a hangup meanwhile sees the new state
            s.state = code < 300 ? pjsip_inv_state.PJSIP_INV_STATE_CONNECTING : pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        }
        io(() -> sendAnswer(s, code, prm), () -> failed(s));
    }

    private void sendAnswer(Session s, int code, CallOpParam prm) throws Exception {
        Response resp = messageFactory.createResponse(code, s.inviteRequest);
        ((ToHeader) resp.getHeader(ToHeader.NAME)).setTag(s.localTag);
        if (prm.getReason() != null && !prm.getReason().isEmpty()) {
            resp.setReasonPhrase(prm.getReason());
        }
        if (code < 300) {
            resp.addHeader(contact(s.reg));
        }
        addTxHeaders(resp, prm);
        if (code / 100 == 2) {
            resp.setContent(sdp(s, answerDirection(s)), sdpType());
        }
        s.inviteSt.sendResponse(resp);
        s.lastStatusCode = code;
        s.lastReason = resp.getReasonPhrase();
        if (code / 100 == 2) {
            s.dialog = s.inviteSt.getDialog();
            setState(s, pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
        } else if (code < 200) {
            setState(s, pjsip_inv_state.PJSIP_INV_STATE_EARLY);
        } else {
            setState(s, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        }
    }

    private String answerDirection(Session s) {
        String remote = direction(s.remoteSdp);
        if (s.localHold) {
            return "sendonly".equals(remote) || "inactive".equals(remote) ? "inactive" : "sendonly";
        }
        switch (remote) {
            case "sendonly":
                return "recvonly";
            case "recvonly":
                return "sendonly";
            case "inactive":
                return "inactive";
            default:
                return "sendrecv";
        }
    }

    void hangup(int id, CallOpParam prm) throws Exception {
        Session s = session(id);
        if (s.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            return;
        }
        final int requested = prm.getStatusCode();
        final int state = s.state;
        if (s.incoming && state < pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            final int code = requested == 0 ? pjsip_status_code.PJSIP_SC_DECLINE : requested;
            s.lastStatusCode = code;
            s.lastReason = code / 100 == 3 ? "Moved" : "Declined";
            io(() -> {
                Response resp = messageFactory.createResponse(code, s.inviteRequest);
                ((ToHeader) resp.getHeader(ToHeader.NAME)).setTag(s.localTag);
                addTxHeaders(resp, prm);
                s.inviteSt.sendResponse(resp);
            }, null);
        } else if (!s.incoming && state < pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            s.lastStatusCode = pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED;
            s.lastReason = "Request Terminated";
            io(() -> sendCancel(s), null);
        } else {
            s.lastStatusCode = requested == 0 ? 200 : requested;
            s.lastReason = "Normal call clearing";
            io(() -> sendInDialog(s, Request.BYE, null, null), null);
        }
        setState(s, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
    }

    private void addTxHeaders(Message m, CallOpParam prm) throws Exception {
        for (SipHeader h : prm.getTxOption().getHeaders()) {
            m.addHeader(headerFactory.createHeader(h.getHName(), h.getHValue()));
        }
    }

    private void sendCancel(Session s) {
        try {
            if (s.inviteCt != null) {
                provider.getNewClientTransaction(s.inviteCt.createCancel()).sendRequest();
                return;
            }
        } catch (Exception e) {
            LOG.log(Level.FINE, "CANCEL deferred until a provisional response", e);
        }
        s.cancelPending = true;
    }

    void hangupAll() {
        for (Session s : new ArrayList<>(sessions.values())) {
            try {
                hangup(s.id, new CallOpParam());
            } catch (Exception e) {
                LOG.log(Level.FINE, "hangup all", e);
            }
        }
    }

    /** hold: true = local hold, false = release hold, null = plain re-INVITE. */
    void reinvite(int id, Boolean hold) throws Exception {
        Session s = session(id);
        if (s.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            throw new Exception("reinvite: PJSIP_ESESSIONSTATE");
        }
        if (hold != null) {
            s.localHold = hold;
        }
        io(() -> sendInDialog(s, Request.INVITE, sdp(s, s.localHold ? "sendonly" : "sendrecv"), sdpType()), null);
    }

    void dialDtmf(int id, String digits) throws Exception {
        Session s = session(id);
        if (s.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            throw new Exception("dialDtmf: PJSIP_ESESSIONSTATE");
        }
        for (char d : digits.toCharArray()) {
            io(() -> sendInDialog(s, Request.INFO, "Signal=" + d + "\r\nDuration=160\r\n",
                    headerFactory.createContentTypeHeader("application", "dtmf-relay")), null);
        }
    }

    /** To a URI (dest) or, with destCallId >= 0, attended to the remote party of that call. */
    void refer(int id, String dest, int destCallId) throws Exception {
        Session s = session(id);
        if (s.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            throw new Exception("xfer: PJSIP_ESESSIONSTATE");
        }
        String target = dest;
        if (destCallId >= 0) {
            Session d = session(destCallId);
            if (d.dialog == null) {
                throw new Exception("xferReplaces: PJSIP_ESESSIONSTATE");
            }
            String replaces = d.callIdString + ";to-tag=" + d.dialog.getRemoteTag() + ";from-tag=" + d.dialog.getLocalTag();
            URI uri = addressFactory.createAddress(d.remoteUri).getURI();
            target = "<" + uri + "?Replaces=" + URLEncoder.encode(replaces, "UTF-8") + ">";
        } else if (!target.startsWith("sip")) {
            target = "sip:" + target + "@" + hostOf(s.reg.cfg.getIdUri());
        }
        final String referTo = target;
        io(() -> sendRefer(s, referTo), () -> transferStatus(s, pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE, "Service Unavailable", true));
    }

    private void sendRefer(Session s, String target) throws Exception {
        Request refer = s.dialog.createRequest(Request.REFER);
        refer.addHeader(headerFactory.createHeader(ReferToHeader.NAME, target));
        refer.addHeader(headerFactory.createHeader("Referred-By", "<" + addressFactory.createAddress(s.reg.cfg.getIdUri()).getURI() + ">"));
        if (refer.getHeader(ContactHeader.NAME) == null) {
            refer.addHeader(contact(s.reg));
        }
        ClientTransaction ct = provider.getNewClientTransaction(refer);
        ct.setApplicationData(s);
        s.referCt = ct;
        s.dialog.sendRequest(ct);
    }

    private void sendInDialog(Session s, String method, String content, ContentTypeHeader type) throws Exception {
        if (s.dialog == null) {
            throw new Exception(method + ": no dialog");
        }
        Request req = s.dialog.createRequest(method);
        if (Request.INVITE.equals(method) && req.getHeader(ContactHeader.NAME) == null) {
            req.addHeader(contact(s.reg));
        }
        if (content != null) {
            req.setContent(content, type);
        }
        ClientTransaction ct = provider.getNewClientTransaction(req);
        ct.setApplicationData(s);
        s.dialog.sendRequest(ct);
    }

    private void notifyReferSource(Session created, int code, String reason) {
        Session src = created.referSource;
        if (src == null || src.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            return;
        }
        boolean last = code >= 200;
        try {
            Request notify = src.dialog.createRequest(Request.NOTIFY);
            notify.addHeader(headerFactory.createEventHeader("refer"));
            notify.addHeader(headerFactory.createSubscriptionStateHeader(last ? SubscriptionStateHeader.TERMINATED + ";reason=noresource" : SubscriptionStateHeader.ACTIVE));
            if (notify.getHeader(ContactHeader.NAME) == null) {
                notify.addHeader(contact(src.reg));
            }
            notify.setContent("SIP/2.0 " + code + " " + reason + "\r\n", headerFactory.createContentTypeHeader("message", "sipfrag"));
            ClientTransaction ct = provider.getNewClientTransaction(notify);
            ct.setApplicationData(src);
            src.dialog.sendRequest(ct);
        } catch (Exception e) {
            LOG.log(Level.INFO, "NOTIFY for transfer not sent", e);
        }
        if (last) {
            created.referSource = null;
        }
    }

    private void transferStatus(Session s, int code, String reason, boolean finalNotify) {
        final OnCallTransferStatusParam prm = new OnCallTransferStatusParam();
        prm.statusCode = code;
        prm.reason = reason;
        prm.finalNotify = finalNotify;
        dispatch(() -> {
            Call c = s.owner;
            if (c != null) {
                c.id = s.id;
                c.onCallTransferStatus(prm);
            }
        });
    }

    // ------------------------------------------------------------------ SipListener

    @Override
    public void processRequest(RequestEvent ev) {
        Request req = ev.getRequest();
        String method = req.getMethod();
        try {
            if (Request.ACK.equals(method)) {
                onAck(req);
                return;
            }
            ServerTransaction st = ev.getServerTransaction();
            if (st == null) {
                st = provider.getNewServerTransaction(req);
            }
            switch (method) {
                case Request.INVITE:
                    onInvite(st, req);
                    break;
                case Request.CANCEL:
                    onCancel(st, req);
                    break;
                case Request.BYE:
                    onBye(st, req);
                    break;
                case Request.REFER:
                    onRefer(st, req);
                    break;
                case Request.NOTIFY:
                    onNotify(st, req);
                    break;
                case Request.OPTIONS:
                case Request.INFO:
                case Request.MESSAGE:
                    // A MESSAGE gets 200 OK and is then dropped. pjsua2 would pass it to
                    // Account.onInstantMessage.
                    st.sendResponse(messageFactory.createResponse(Response.OK, req));
                    break;
                default:
                    st.sendResponse(messageFactory.createResponse(Response.METHOD_NOT_ALLOWED, req));
                    break;
            }
        } catch (Exception e) {
            LOG.log(Level.INFO, "request " + method + " not handled", e);
        }
    }

    private void onInvite(ServerTransaction st, Request req) throws Exception {
        ToHeader to = (ToHeader) req.getHeader(ToHeader.NAME);
        if (to.getTag() != null) {
            Session s = sessionFor(req);
            if (s == null) {
                st.sendResponse(messageFactory.createResponse(Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, req));
                return;
            }
            s.remoteSdp = body(req).isEmpty() ? s.remoteSdp : body(req);
            String dir = direction(s.remoteSdp);
            s.remoteHold = "sendonly".equals(dir) || "inactive".equals(dir);
            Response ok = messageFactory.createResponse(Response.OK, req);
            ok.addHeader(contact(s.reg));
            ok.setContent(sdp(s, answerDirection(s)), sdpType());
            st.sendResponse(ok);
            mediaChanged(s);
            return;
        }
        Registration r = accountFor(req);
        if (r == null) {
            st.sendResponse(messageFactory.createResponse(Response.NOT_FOUND, req));
            return;
        }
        Session s;
        try {
            s = newSession(r, true);
        } catch (Exception e) {
            st.sendResponse(messageFactory.createResponse(Response.BUSY_HERE, req));
            return;
        }
        s.inviteSt = st;
        s.inviteRequest = req;
        s.dialog = st.getDialog();
        s.callIdString = ((CallIdHeader) req.getHeader(CallIdHeader.NAME)).getCallId();
        s.remoteUri = ((FromHeader) req.getHeader(FromHeader.NAME)).getAddress().toString();
        s.localUri = to.getAddress().toString();
        ContactHeader ch = (ContactHeader) req.getHeader(ContactHeader.NAME);
        s.remoteContact = ch == null ? "" : ch.getAddress().toString();
        s.remoteSdp = body(req);
        String dir = direction(s.remoteSdp);
        s.remoteHold = "sendonly".equals(dir) || "inactive".equals(dir);
        s.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
        st.sendResponse(messageFactory.createResponse(Response.TRYING, req));

        Header replacesHeader = req.getHeader("Replaces");
        if (replacesHeader != null) {
            Session old = replacedSession(replacesHeader);
            if (old == null) {
                sessions.remove(s.id);
                st.sendResponse(messageFactory.createResponse(Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, req));
                return;
            }
            // As pjsua: the replaced call hears of its successor, the new call is answered at
            // once and the replaced one is hung up.
            final OnCallReplacedParam prm = new OnCallReplacedParam();
            prm.newCallId = s.id;
            dispatch(() -> {
                Call c = old.owner;
                if (c != null) {
                    c.id = old.id;
                    c.onCallReplaced(prm);
                }
                try {
                    answer(s.id, new CallOpParam());
                    hangup(old.id, new CallOpParam());
                } catch (Exception e) {
                    LOG.log(Level.INFO, "replace failed", e);
                }
            });
            return;
        }
        final OnIncomingCallParam prm = new OnIncomingCallParam();
        prm.callId = s.id;
        prm.rdata.wholeMsg = req.toString();
        prm.rdata.info = "Request msg INVITE/cseq=" + ((CSeqHeader) req.getHeader(CSeqHeader.NAME)).getSeqNumber();
        ViaHeader via = (ViaHeader) req.getHeader(ViaHeader.NAME);
        prm.rdata.srcAddress = via == null ? "" : via.getHost() + ":" + via.getPort();
        dispatch(() -> r.account.onIncomingCall(prm));
    }

    private Session replacedSession(Header replaces) {
        String value = replaces.toString();
        value = value.substring(value.indexOf(':') + 1).trim();
        String callId = value.split(";")[0].trim();
        for (Session s : sessions.values()) {
            if (callId.equals(s.callIdString) && s.state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                return s;
            }
        }
        return null;
    }

    private void onAck(Request req) {
        Session s = sessionFor(req);
        if (s == null || !s.incoming) {
            return;
        }
        if (s.state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            String ackBody = body(req);
            if (!ackBody.isEmpty()) {
                s.remoteSdp = ackBody;
            }
            setState(s, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
            mediaChanged(s);
        }
    }

    private void onCancel(ServerTransaction st, Request req) throws Exception {
        st.sendResponse(messageFactory.createResponse(Response.OK, req));
        Session s = sessionFor(req);
        if (s == null || !s.incoming || s.state >= pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            return;
        }
        Response terminated = messageFactory.createResponse(Response.REQUEST_TERMINATED, s.inviteRequest);
        ((ToHeader) terminated.getHeader(ToHeader.NAME)).setTag(s.localTag);
        try {
            s.inviteSt.sendResponse(terminated);
        } catch (Exception e) {
            LOG.log(Level.FINE, "487 after CANCEL", e);
        }
        s.lastStatusCode = Response.REQUEST_TERMINATED;
        s.lastReason = "Request Terminated";
        setState(s, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
    }

    private void onBye(ServerTransaction st, Request req) throws Exception {
        Session s = sessionFor(req);
        st.sendResponse(messageFactory.createResponse(s == null ? Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST : Response.OK, req));
        if (s == null || s.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            return;
        }
        s.lastStatusCode = Response.OK;
        s.lastReason = "Normal call clearing";
        setState(s, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
    }

    private void onRefer(ServerTransaction st, Request req) throws Exception {
        Session s = sessionFor(req);
        Header referTo = req.getHeader(ReferToHeader.NAME);
        if (s == null || referTo == null) {
            st.sendResponse(messageFactory.createResponse(s == null ? Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST : Response.BAD_REQUEST, req));
            return;
        }
        URI targetUri = ((ReferToHeader) referTo).getAddress().getURI();
        Header referredBy = req.getHeader("Referred-By");
        final OnCallTransferRequestParam prm = new OnCallTransferRequestParam();
        prm.dstUri = targetUri.toString();
        prm.opt = s.setting.copy();
        dispatch(() -> {
            Call c = s.owner;
            if (c != null) {
                c.id = s.id;
                c.onCallTransferRequest(prm);
            }
            try {
                int code = prm.getStatusCode();
                st.sendResponse(messageFactory.createResponse(code, req));
                if (code >= 300) {
                    return;
                }
                String replaces = null;
                URI dial = targetUri;
                if (targetUri instanceof SipURI) {
                    SipURI sip = (SipURI) targetUri.clone();
                    String embedded = sip.getHeader("Replaces");
                    if (embedded != null) {
                        replaces = URLDecoder.decode(embedded, "UTF-8");
                    }
                    if (sip instanceof gov.nist.javax.sip.address.SipUri) {
                        ((gov.nist.javax.sip.address.SipUri) sip).removeHeaders();
                    }
                    dial = sip;
                }
                Session created = newSession(s.reg, false);
                // Like pjsua, the new call reports to the transferred call's object until the
                // app binds its own Call to the new id.
                created.owner = s.owner;
                created.setting = prm.getOpt().copy();
                created.referSource = s;
                created.transferredCall = s;
                if (referredBy != null) {
                    String v = referredBy.toString();
                    created.referredBy = v.substring(v.indexOf(':') + 1).trim();
                }
                notifyReferSource(created, 100, "Trying");
                sendInvite(created, dial, replaces);
                setState(created, pjsip_inv_state.PJSIP_INV_STATE_CALLING);
            } catch (Exception e) {
                LOG.log(Level.INFO, "transfer request failed", e);
            }
        });
    }

    private void onNotify(ServerTransaction st, Request req) throws Exception {
        Session s = sessionFor(req);
        st.sendResponse(messageFactory.createResponse(s == null ? Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST : Response.OK, req));
        if (s == null) {
            return;
        }
        Matcher m = Pattern.compile("SIP/2\\.0 (\\d{3}) ?([^\\r\\n]*)").matcher(body(req));
        if (!m.find()) {
            return;
        }
        SubscriptionStateHeader ss = (SubscriptionStateHeader) req.getHeader(SubscriptionStateHeader.NAME);
        boolean last = ss != null && SubscriptionStateHeader.TERMINATED.equalsIgnoreCase(ss.getState());
        transferStatus(s, Integer.parseInt(m.group(1)), m.group(2), last);
    }

    @Override
    public void processResponse(ResponseEvent ev) {
        ClientTransaction ct = ev.getClientTransaction();
        Response resp = ev.getResponse();
        if (ct == null) {
            return;
        }
        Object data = ct.getApplicationData();
        String method = ((CSeqHeader) resp.getHeader(CSeqHeader.NAME)).getMethod();
        try {
            if (data instanceof Registration) {
                onRegisterResponse((Registration) data, ct, resp);
            } else if (data instanceof Session) {
                Session s = (Session) data;
                if (Request.INVITE.equals(method)) {
                    onInviteResponse(s, ct, resp);
                } else if (Request.REFER.equals(method) && resp.getStatusCode() >= 200) {
                    transferStatus(s, resp.getStatusCode(), resp.getReasonPhrase(), resp.getStatusCode() >= 300);
                }
            }
        } catch (Exception e) {
            LOG.log(Level.INFO, "response to " + method + " not handled", e);
        }
    }

    private void onInviteResponse(Session s, ClientTransaction ct, Response resp) throws Exception {
        int code = resp.getStatusCode();
        if (ct != s.inviteCt) {
            // re-INVITE (hold / unhold)
            if (code / 100 == 2) {
                Dialog d = ct.getDialog();
                d.sendAck(d.createAck(((CSeqHeader) resp.getHeader(CSeqHeader.NAME)).getSeqNumber()));
                if (!body(resp).isEmpty()) {
                    s.remoteSdp = body(resp);
                    String dir = direction(s.remoteSdp);
                    s.remoteHold = "sendonly".equals(dir) || "inactive".equals(dir);
                }
                mediaChanged(s);
            }
            return;
        }
        if (code == Response.TRYING) {
            return;
        }
        if (code < 200) {
            if (s.cancelPending) {
                s.cancelPending = false;
                sendCancel(s);
                return;
            }
            if (s.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                return;
            }
            s.lastStatusCode = code;
            s.lastReason = resp.getReasonPhrase();
            setState(s, pjsip_inv_state.PJSIP_INV_STATE_EARLY);
            notifyReferSource(s, code, resp.getReasonPhrase());
            return;
        }
        if (code / 100 == 2) {
            Dialog d = ct.getDialog();
            d.sendAck(d.createAck(((CSeqHeader) resp.getHeader(CSeqHeader.NAME)).getSeqNumber()));
            s.dialog = d;
            if (s.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                // hung up while the answer was under way
                sendInDialog(s, Request.BYE, null, null);
                return;
            }
            ContactHeader ch = (ContactHeader) resp.getHeader(ContactHeader.NAME);
            s.remoteContact = ch == null ? "" : ch.getAddress().toString();
            s.remoteSdp = body(resp);
            String dir = direction(s.remoteSdp);
            s.remoteHold = "sendonly".equals(dir) || "inactive".equals(dir);
            s.lastStatusCode = code;
            s.lastReason = resp.getReasonPhrase();
            setState(s, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
            mediaChanged(s);
            notifyReferSource(s, code, resp.getReasonPhrase());
            return;
        }
        if (s.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            return;
        }
        if ((code == 401 || code == 407) && s.authTries++ < 2 && !s.reg.cfg.getSipConfig().getAuthCreds().isEmpty()) {
            ClientTransaction retry = authHelper.handleChallenge(resp, ct, provider, 5);
            retry.setApplicationData(s);
            s.inviteCt = retry;
            s.dialog = retry.getDialog();
            retry.sendRequest();
            return;
        }
        if (code / 100 == 3 && s.redirects++ < 5) {
            ContactHeader ch = (ContactHeader) resp.getHeader(ContactHeader.NAME);
            Call c = s.owner;
            if (ch != null && c != null) {
                OnCallRedirectedParam prm = new OnCallRedirectedParam();
                prm.targetUri = ch.getAddress().getURI().toString();
                c.id = s.id;
                // Unlike the other callbacks, this one runs on the SIP stack's listener thread,
                // not the worker.
                int op = c.onCallRedirected(prm);
                // Only the first Contact is tried. Any other return value, including 3 (pending),
                // ends the call at once with the 3xx code. pjsua2 would instead keep a pending
                // call waiting for processRedirect.
                if (op == 1 || op == 2) {
                    sendInvite(s, ch.getAddress().getURI(), null);
                    return;
                }
            }
        }
        s.lastStatusCode = code;
        s.lastReason = resp.getReasonPhrase();
        setState(s, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        notifyReferSource(s, code, resp.getReasonPhrase());
    }

    @Override
    public void processTimeout(TimeoutEvent ev) {
        if (ev.isServerTransaction()) {
            return;
        }
        ClientTransaction ct = ev.getClientTransaction();
        Object data = ct == null ? null : ct.getApplicationData();
        if (data instanceof Registration) {
            onRegisterFinal((Registration) data, pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT, "Request Timeout", 0, "");
        } else if (data instanceof Session) {
            Session s = (Session) data;
            if (ct == s.inviteCt && s.state < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                s.lastStatusCode = pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT;
                s.lastReason = "Request Timeout";
                setState(s, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
                notifyReferSource(s, s.lastStatusCode, s.lastReason);
            }
        }
    }

    @Override
    public void processIOException(IOExceptionEvent ev) {
        LOG.info("SIP transport error towards " + ev.getHost() + ":" + ev.getPort() + "/" + ev.getTransport());
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent ev) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent ev) {
        Dialog d = ev.getDialog();
        for (Session s : sessions.values()) {
            if (s.dialog == d && s.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED && d.getState() == DialogState.TERMINATED) {
                s.lastStatusCode = pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT;
                s.lastReason = "Dialog terminated";
                setState(s, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
            }
        }
    }
}
