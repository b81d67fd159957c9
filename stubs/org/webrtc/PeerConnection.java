/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). Only the members the app calls are here;
 * the engine does no media. What it does do, so that the app's signalling runs:
 * - createOffer/createAnswer write a valid SDP text (an audio and/or video m-line per track and
 *   per OfferToReceiveAudio/Video constraint; an answer takes the m-lines of the remote offer
 *   and the codecs of it that the engine knows) and hand it to SdpObserver.onCreateSuccess;
 * - setLocal/RemoteDescription check the text and the signalling state, store it and call
 *   onSetSuccess (or onSetFailure with the engine's reason);
 * - a remote description whose m-lines send media gives remote tracks, reported through
 *   Observer.onAddTrack and onAddStream;
 * - after the local description is set, ICE gathering reports one host candidate on 127.0.0.1
 *   per m-line; once offer and answer are both in place the ICE state goes to CHECKING and
 *   CONNECTED (no packets are sent).
 * All observer calls run on the factory's signaling thread, in the order the calls were made.
 */
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Negotiation state lives in one object whose lock guards the transceiver list, the two
 * descriptions and the signaling, gathering and ICE states; every observer call runs after that
 * lock is released. Public calls that answer asynchronously post their work to the signaling
 * executor, where applyDescription parses the SDP, moves the signaling state, reports remote
 * tracks, then gathers candidates and tries to connect. addTrack, takeRemoteMedia and the offer
 * and answer builders all share the transceiver list, matched by mid. Offers and answers are
 * generated text only: no sockets, DTLS or codecs back them, unlike the real engine.
 */
public class PeerConnection {
    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public enum IceGatheringState {
        NEW,
        GATHERING,
        COMPLETE
    }

    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_LOCAL_PRANSWER,
        HAVE_REMOTE_OFFER,
        HAVE_REMOTE_PRANSWER,
        CLOSED
    }

    public enum BundlePolicy {
        BALANCED,
        MAXBUNDLE,
        MAXCOMPAT
    }

    public enum RtcpMuxPolicy {
        NEGOTIATE,
        REQUIRE
    }

    public enum TcpCandidatePolicy {
        ENABLED,
        DISABLED
    }

    /** Events of one connection. */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    /** A STUN or TURN server. */
    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.urls = Collections.singletonList(uri);
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public TcpCandidatePolicy tcpCandidatePolicy;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
            this.bundlePolicy = BundlePolicy.BALANCED;
            this.rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
            this.tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        }
    }

    private static final String AUDIO = MediaStreamTrack.AUDIO_TRACK_KIND;
    private static final String VIDEO = MediaStreamTrack.VIDEO_TRACK_KIND;
    private static final Set<String> AUDIO_CODECS = new HashSet<>(Arrays.asList(
            "opus", "g722", "pcmu", "pcma", "cn", "telephone-event"));
    private static final Set<String> VIDEO_CODECS = new HashSet<>(Arrays.asList(
            "vp8", "vp9", "rtx"));

    private final SecureRandom random = new SecureRandom();
    private final Executor signalingThread;
    private final Observer observer;
    private final BundlePolicy bundlePolicy;
    private final TcpCandidatePolicy tcpCandidatePolicy;

    // State below is guarded by "this"; observers are always called without holding it.
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final Set<String> gatheredMids = new HashSet<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private boolean closed;
    private int nextMid;
    private int nextId;
    private long sessionVersion = 1;
    private final long sessionId;
    private final String cname;
    private final String iceUfrag;
    private final String icePwd;
    private final String fingerprint;
    private final int hostPort;
    private final long udpFoundation;
    private final long tcpFoundation;

    PeerConnection(RTCConfiguration config, Observer observer, Executor signalingThread) {
        this.observer = observer;
        this.signalingThread = signalingThread;
        // The configured iceServers are never read, so only loopback host candidates ever appear;
        // the real engine contacts the listed STUN and TURN servers and can also report
        // server-reflexive and relay candidates.
        RTCConfiguration rtcConfig = config != null ? config : new RTCConfiguration(new ArrayList<>());
        this.bundlePolicy = rtcConfig.bundlePolicy;
        this.tcpCandidatePolicy = rtcConfig.tcpCandidatePolicy;
        this.sessionId = (random.nextLong() & Long.MAX_VALUE) % 9000000000000000000L + 1000000000000000000L;
        this.cname = randomToken(16);
        this.iceUfrag = randomToken(4);
        this.icePwd = randomToken(24);
        // The fingerprint hashes nothing: it is 32 random bytes. The real engine puts the SHA-256
        // digest of its DTLS certificate here, and the far end checks it during the handshake.
        byte[] digest = new byte[32];
        random.nextBytes(digest);
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            if (hex.length() > 0) {
                hex.append(':');
            }
            hex.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        this.fingerprint = "sha-256 " + hex;
        this.hostPort = 49152 + random.nextInt(16383);
        this.udpFoundation = 1000000000L + (random.nextLong() & Long.MAX_VALUE) % 3000000000L;
        this.tcpFoundation = 1000000000L + (random.nextLong() & Long.MAX_VALUE) % 3000000000L;
    }

    // ---------------------------------------------------------------- public API

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track == null || streamIds == null) {
            throw new NullPointerException("No MediaStreamTrack or streamIds specified in addTrack.");
        }
        synchronized (this) {
            if (closed) {
                throw new IllegalStateException("C++ addTrack failed.");
            }
            for (RtpTransceiver transceiver : transceivers) {
                if (transceiver.getSender().track() == track) {
                    throw new IllegalStateException("C++ addTrack failed.");
                }
            }
            RtpTransceiver target = null;
            // A transceiver that was made for a remote m-line and never sent is reused.
            for (RtpTransceiver transceiver : transceivers) {
                if (transceiver.kind().equals(track.kind()) && transceiver.getSender().track() == null
                        && !transceiver.senderUsed) {
                    target = transceiver;
                    break;
                }
            }
            if (target == null) {
                target = newTransceiver(track.mediaType(), "sendrecv");
            } else {
                target.direction = "recvonly".equals(target.direction) || "sendrecv".equals(target.direction)
                        ? "sendrecv" : "sendonly";
            }
            target.senderUsed = true;
            target.getSender().setTrack(track, streamIds);
            post(observer::onRenegotiationNeeded);
            return target.getSender();
        }
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            String sdp;
            synchronized (this) {
                if (closed) {
                    sdp = null;
                } else {
                    sdp = buildOffer(constraints);
                }
            }
            if (sdp == null) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
            }
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            String sdp = null;
            String error = null;
            synchronized (this) {
                if (closed) {
                    error = "CreateAnswer called when PeerConnection is closed.";
                } else if (remoteDescription == null || (signalingState != SignalingState.HAVE_REMOTE_OFFER
                        && signalingState != SignalingState.HAVE_LOCAL_PRANSWER)) {
                    error = "PeerConnection cannot create an answer in a state other than have-remote-offer or have-local-pranswer.";
                } else {
                    sdp = buildAnswer(SdpText.parse(remoteDescription.description));
                }
            }
            if (error != null) {
                sdpObserver.onCreateFailure(error);
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> applyDescription(sdpObserver, sdp, true));
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> applyDescription(sdpObserver, sdp, false));
    }

    /** False when there is no remote description yet or the connection is closed. */
    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (this) {
            if (closed || remoteDescription == null || candidate == null || candidate.sdp == null) {
                return false;
            }
            // Remote candidates are only stored so that getStats can count them; no connectivity
            // checks use them, whereas the real engine pairs them with local candidates and probes
            // each pair.
            remoteCandidates.add(candidate);
            return true;
        }
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public synchronized List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    /**
     * Legacy stats: one candidate-pair report. No media flows, so the byte counts stay 0.
     */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        synchronized (this) {
            if (closed) {
                return false;
            }
        }
        post(() -> {
            boolean active;
            int remoteCount;
            synchronized (this) {
                active = iceConnectionState == IceConnectionState.CONNECTED
                        || iceConnectionState == IceConnectionState.COMPLETED;
                remoteCount = remoteCandidates.size();
            }
            StatsReport.Value[] values = {
                    new StatsReport.Value("googActiveConnection", String.valueOf(active)),
                    new StatsReport.Value("googLocalAddress", "127.0.0.1:" + hostPort),
                    new StatsReport.Value("googLocalCandidateType", "local"),
                    new StatsReport.Value("googTransportType", "udp"),
                    new StatsReport.Value("googRemoteCandidatesReceived", String.valueOf(remoteCount)),
                    new StatsReport.Value("bytesSent", "0"),
                    new StatsReport.Value("bytesReceived", "0")
            };
            statsObserver.onComplete(new StatsReport[] {
                    new StatsReport("Conn-0-0", "googCandidatePair", System.currentTimeMillis(), values)
            });
        });
        return true;
    }

    /** Closes the connection if it is still open; nothing native is held beyond that. */
    public void dispose() {
        // Unlike here, the real dispose also disposes the connection's senders, receivers and
        // transceivers and frees the native peer connection, so those objects must not be used
        // afterwards.
        close();
    }

    public void close() {
        boolean signalingChanged;
        boolean iceChanged;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            signalingChanged = signalingState != SignalingState.CLOSED;
            iceChanged = iceConnectionState != IceConnectionState.CLOSED;
            signalingState = SignalingState.CLOSED;
            iceConnectionState = IceConnectionState.CLOSED;
        }
        signalingThread.execute(() -> {
            if (iceChanged) {
                deliver(() -> observer.onIceConnectionChange(IceConnectionState.CLOSED));
            }
            if (signalingChanged) {
                deliver(() -> observer.onSignalingChange(SignalingState.CLOSED));
            }
        });
    }

    // ---------------------------------------------------------------- descriptions

    private void applyDescription(SdpObserver sdpObserver, SessionDescription sdp, boolean local) {
        String what = (local ? "local " : "remote ")
                + (sdp == null || sdp.type == null ? "" : sdp.type.canonicalForm()) + " sdp";
        if (sdp == null || sdp.type == null) {
            sdpObserver.onSetFailure("SessionDescription is NULL.");
            return;
        }
        SdpText parsed;
        try {
            parsed = SdpText.parse(sdp.description);
        } catch (IllegalArgumentException e) {
            sdpObserver.onSetFailure("Failed to set " + what + ": " + e.getMessage());
            return;
        }
        List<Runnable> events = new ArrayList<>();
        boolean gather = false;
        String error = null;
        synchronized (this) {
            SignalingState next = closed ? null : nextSignalingState(sdp.type, local);
            if (next == null) {
                String state = signalingState.name().toLowerCase(Locale.US).replace('_', '-');
                error = "Failed to set " + what + ": Called in wrong state: " + state;
            } else {
                if (sdp.type == SessionDescription.Type.ROLLBACK) {
                    if (local) {
                        localDescription = null;
                    } else {
                        remoteDescription = null;
                    }
                } else if (local) {
                    localDescription = sdp;
                    gather = true;
                } else {
                    remoteDescription = sdp;
                    events.addAll(takeRemoteMedia(parsed));
                }
                if (next != signalingState) {
                    signalingState = next;
                    final SignalingState reported = next;
                    events.add(0, () -> observer.onSignalingChange(reported));
                }
            }
        }
        if (error != null) {
            sdpObserver.onSetFailure(error);
            return;
        }
        for (Runnable event : events) {
            deliver(event);
        }
        sdpObserver.onSetSuccess();
        if (gather) {
            gatherCandidates(parsed);
        }
        connectIfNegotiated();
    }

    private SignalingState nextSignalingState(SessionDescription.Type type, boolean local) {
        SignalingState state = signalingState;
        switch (type) {
            case OFFER:
                if (local && (state == SignalingState.STABLE || state == SignalingState.HAVE_LOCAL_OFFER)) {
                    return SignalingState.HAVE_LOCAL_OFFER;
                }
                if (!local && (state == SignalingState.STABLE || state == SignalingState.HAVE_REMOTE_OFFER)) {
                    return SignalingState.HAVE_REMOTE_OFFER;
                }
                return null;
            case PRANSWER:
                if (local && (state == SignalingState.HAVE_REMOTE_OFFER || state == SignalingState.HAVE_LOCAL_PRANSWER)) {
                    return SignalingState.HAVE_LOCAL_PRANSWER;
                }
                if (!local && (state == SignalingState.HAVE_LOCAL_OFFER || state == SignalingState.HAVE_REMOTE_PRANSWER)) {
                    return SignalingState.HAVE_REMOTE_PRANSWER;
                }
                return null;
            case ANSWER:
                if (local && (state == SignalingState.HAVE_REMOTE_OFFER || state == SignalingState.HAVE_LOCAL_PRANSWER)) {
                    return SignalingState.STABLE;
                }
                if (!local && (state == SignalingState.HAVE_LOCAL_OFFER || state == SignalingState.HAVE_REMOTE_PRANSWER)) {
                    return SignalingState.STABLE;
                }
                return null;
            case ROLLBACK:
                if (local && state == SignalingState.HAVE_LOCAL_OFFER) {
                    return SignalingState.STABLE;
                }
                if (!local && state == SignalingState.HAVE_REMOTE_OFFER) {
                    return SignalingState.STABLE;
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * Gives every remote m-line a transceiver (by mid) and makes a remote track for each m-line
     * that sends media and has none yet. Returns the onAddTrack/onAddStream calls to make.
     * Caller holds the lock.
     */
    private List<Runnable> takeRemoteMedia(SdpText remote) {
        List<Runnable> events = new ArrayList<>();
        Map<String, MediaStream> newStreams = new LinkedHashMap<>();
        int defaultAudio = 0;
        int defaultVideo = 0;
        for (SdpText.Media section : remote.media) {
            if (!AUDIO.equals(section.kind) && !VIDEO.equals(section.kind)) {
                continue;
            }
            String mid = section.mid != null ? section.mid : String.valueOf(section.index);
            RtpTransceiver transceiver = transceiverForMid(mid);
            if (transceiver == null) {
                // An m-line of the remote offer: take a local transceiver of that kind that has no
                // m-line yet, else make a receive-only one.
                for (RtpTransceiver candidate : transceivers) {
                    if (candidate.getMid() == null && candidate.kind().equals(section.kind)) {
                        transceiver = candidate;
                        break;
                    }
                }
                if (transceiver == null) {
                    transceiver = newTransceiver(VIDEO.equals(section.kind)
                            ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
                            : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, "recvonly");
                }
                transceiver.setMid(mid);
            }
            if (!section.sends() || transceiver.getReceiver().track() != null) {
                continue;
            }
            String streamId = section.msidStream != null && !"-".equals(section.msidStream)
                    ? section.msidStream : "default";
            MediaStreamTrack track;
            if (VIDEO.equals(section.kind)) {
                String trackId = section.msidTrack != null ? section.msidTrack : "defaultv" + defaultVideo++;
                track = new VideoTrack(trackId);
            } else {
                String trackId = section.msidTrack != null ? section.msidTrack : "defaulta" + defaultAudio++;
                track = new AudioTrack(trackId);
            }
            transceiver.getReceiver().setTrack(track);
            MediaStream stream = remoteStreams.get(streamId);
            if (stream == null) {
                stream = new MediaStream(streamId);
                remoteStreams.put(streamId, stream);
                newStreams.put(streamId, stream);
            }
            if (track instanceof VideoTrack) {
                stream.addTrack((VideoTrack) track);
            } else {
                stream.addTrack((AudioTrack) track);
            }
            final RtpReceiver receiver = transceiver.getReceiver();
            final MediaStream[] streams = {stream};
            events.add(() -> observer.onAddTrack(receiver, streams));
        }
        for (MediaStream stream : newStreams.values()) {
            events.add(() -> observer.onAddStream(stream));
        }
        return events;
    }

    private RtpTransceiver transceiverForMid(String mid) {
        for (RtpTransceiver transceiver : transceivers) {
            if (mid.equals(transceiver.getMid())) {
                return transceiver;
            }
        }
        return null;
    }

    private RtpTransceiver newTransceiver(MediaStreamTrack.MediaType type, String direction) {
        boolean video = type == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
        int number = nextId++;
        RtpSender sender = new RtpSender("sender-" + number, randomSsrc(), video ? randomSsrc() : 0);
        RtpReceiver receiver = new RtpReceiver("receiver-" + number);
        RtpTransceiver transceiver = new RtpTransceiver(type, sender, receiver, direction);
        transceivers.add(transceiver);
        return transceiver;
    }

    // ---------------------------------------------------------------- ICE

    private void gatherCandidates(SdpText local) {
        List<IceCandidate> found = new ArrayList<>();
        boolean start;
        synchronized (this) {
            if (closed) {
                return;
            }
            Set<String> bundled = new HashSet<>(local.bundleMids);
            boolean bundleGathered = false;
            for (SdpText.Media section : local.media) {
                if (section.port == 0) {
                    continue;
                }
                String mid = section.mid != null ? section.mid : String.valueOf(section.index);
                if (bundled.contains(mid)) {
                    // One transport for the whole bundle group: candidates for its first m-line.
                    if (bundleGathered) {
                        continue;
                    }
                    bundleGathered = true;
                }
                if (!gatheredMids.add(mid)) {
                    continue;
                }
                found.add(new IceCandidate(mid, section.index, "candidate:" + udpFoundation
                        + " 1 udp 2122260223 127.0.0.1 " + hostPort + " typ host generation 0 ufrag "
                        + iceUfrag + " network-id 1"));
                if (tcpCandidatePolicy == TcpCandidatePolicy.ENABLED) {
                    found.add(new IceCandidate(mid, section.index, "candidate:" + tcpFoundation
                            + " 1 tcp 1518280447 127.0.0.1 9 typ host tcptype active generation 0 ufrag "
                            + iceUfrag + " network-id 1"));
                }
            }
            start = !found.isEmpty() || iceGatheringState == IceGatheringState.NEW;
            if (start) {
                iceGatheringState = IceGatheringState.COMPLETE;
            }
        }
        if (!start) {
            return;
        }
        deliver(() -> observer.onIceGatheringChange(IceGatheringState.GATHERING));
        for (IceCandidate candidate : found) {
            deliver(() -> observer.onIceCandidate(candidate));
        }
        deliver(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE));
    }

    /** Once offer and answer are both set with media in them, ICE "connects" (no packets). */
    private void connectIfNegotiated() {
        synchronized (this) {
            if (closed || iceConnectionState != IceConnectionState.NEW
                    || signalingState != SignalingState.STABLE
                    || localDescription == null || remoteDescription == null
                    || !hasOpenMedia(localDescription)) {
                return;
            }
            // The state becomes CONNECTED as soon as both descriptions are set, even if no remote
            // candidate was ever added; the real engine reaches CONNECTED only after a candidate
            // pair passes its connectivity checks.
            iceConnectionState = IceConnectionState.CONNECTED;
        }
        deliver(() -> observer.onIceConnectionChange(IceConnectionState.CHECKING));
        deliver(() -> observer.onIceConnectionReceivingChange(true));
        deliver(() -> observer.onIceConnectionChange(IceConnectionState.CONNECTED));
    }

    private static boolean hasOpenMedia(SessionDescription description) {
        try {
            for (SdpText.Media section : SdpText.parse(description.description).media) {
                if (section.port != 0) {
                    return true;
                }
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        return false;
    }

    // ---------------------------------------------------------------- SDP writing

    /** Caller holds the lock. */
    private String buildOffer(MediaConstraints constraints) {
        String receiveAudio = constraints != null ? constraints.find("OfferToReceiveAudio") : null;
        String receiveVideo = constraints != null ? constraints.find("OfferToReceiveVideo") : null;
        if ("true".equalsIgnoreCase(receiveAudio) && !hasTransceiver(AUDIO)) {
            newTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, "recvonly");
        }
        if ("true".equalsIgnoreCase(receiveVideo) && !hasTransceiver(VIDEO)) {
            newTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, "recvonly");
        }
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.getMid() == null) {
                String mid;
                do {
                    mid = String.valueOf(nextMid++);
                } while (transceiverForMid(mid) != null);
                transceiver.setMid(mid);
            }
            // The legacy OfferToReceive constraints add or remove the receive half of the
            // direction of every transceiver of their kind.
            String receive = AUDIO.equals(transceiver.kind()) ? receiveAudio : receiveVideo;
            boolean sends = transceiver.direction.startsWith("send");
            if ("false".equalsIgnoreCase(receive)) {
                transceiver.direction = sends ? "sendonly" : "inactive";
            } else if ("true".equalsIgnoreCase(receive)) {
                transceiver.direction = sends ? "sendrecv" : "recvonly";
            }
        }
        List<String> mids = new ArrayList<>();
        StringBuilder media = new StringBuilder();
        for (int i = 0; i < transceivers.size(); i++) {
            RtpTransceiver transceiver = transceivers.get(i);
            mids.add(transceiver.getMid());
            String direction = transceiver.direction;
            if (transceiver.getSender().track() == null && direction.startsWith("send")) {
                direction = "sendrecv".equals(direction) ? "recvonly" : "inactive";
            }
            appendMediaSection(media, transceiver, "UDP/TLS/RTP/SAVPF", "actpass", true,
                    direction, offeredCodecs(transceiver.kind()));
        }
        return sessionHeader(mids) + media;
    }

    /** Caller holds the lock. */
    private String buildAnswer(SdpText offer) {
        List<String> mids = new ArrayList<>();
        StringBuilder media = new StringBuilder();
        for (SdpText.Media section : offer.media) {
            String mid = section.mid != null ? section.mid : String.valueOf(section.index);
            RtpTransceiver transceiver = transceiverForMid(mid);
            List<String> codecs = transceiver == null ? Collections.emptyList() : answeredCodecs(section);
            if (transceiver == null || section.port == 0 || codecs.isEmpty()) {
                // Rejected m-line: port 0, same kind, protocol and formats.
                media.append("m=").append(section.kind).append(" 0 ").append(section.proto);
                for (String format : section.formats) {
                    media.append(' ').append(format);
                }
                media.append("\r\nc=IN IP4 0.0.0.0\r\n");
                if (section.mid != null) {
                    media.append("a=mid:").append(section.mid).append("\r\n");
                }
                continue;
            }
            if (offer.bundleMids.contains(mid)) {
                mids.add(mid);
            }
            boolean canSend = transceiver.getSender().track() != null
                    && !"recvonly".equals(transceiver.direction) && !"inactive".equals(transceiver.direction);
            boolean send = canSend && section.receives();
            boolean receive = section.sends();
            String direction = send && receive ? "sendrecv" : send ? "sendonly" : receive ? "recvonly" : "inactive";
            String setup = "active";
            if ("active".equals(section.setup)) {
                setup = "passive";
            }
            appendMediaSection(media, transceiver, section.proto,
                    section.fingerprint != null ? setup : null, section.rtcpMux,
                    direction, codecs);
        }
        return sessionHeader(mids) + media;
    }

    private boolean hasTransceiver(String kind) {
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.kind().equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private String sessionHeader(List<String> bundleMids) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        if (!bundleMids.isEmpty() && bundlePolicy != BundlePolicy.MAXCOMPAT) {
            sdp.append("a=group:BUNDLE");
            for (String mid : bundleMids) {
                sdp.append(' ').append(mid);
            }
            sdp.append("\r\n");
        }
        sdp.append("a=msid-semantic: WMS");
        Set<String> streamIds = new LinkedHashSet<>();
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.getSender().track() != null) {
                streamIds.addAll(transceiver.getSender().streamIds);
            }
        }
        for (String streamId : streamIds) {
            sdp.append(' ').append(streamId);
        }
        sdp.append("\r\n");
        return sdp.toString();
    }

    /**
     * Writes one m-line. codecs holds, per payload type, its rtpmap line first and then its
     * fmtp/rtcp-fb lines: "pt|rtpmap value|extra line|extra line...".
     */
    private void appendMediaSection(StringBuilder sdp, RtpTransceiver transceiver, String proto, String setup,
            boolean rtcpMux, String direction, List<String> codecs) {
        sdp.append("m=").append(transceiver.kind()).append(" 9 ").append(proto);
        for (String codec : codecs) {
            sdp.append(' ').append(codec.split("\\|")[0]);
        }
        sdp.append("\r\n");
        sdp.append("c=IN IP4 0.0.0.0\r\n");
        sdp.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
        sdp.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
        sdp.append("a=ice-pwd:").append(icePwd).append("\r\n");
        sdp.append("a=ice-options:trickle\r\n");
        if (setup != null) {
            sdp.append("a=fingerprint:").append(fingerprint).append("\r\n");
            sdp.append("a=setup:").append(setup).append("\r\n");
        }
        sdp.append("a=mid:").append(transceiver.getMid()).append("\r\n");
        sdp.append("a=").append(direction).append("\r\n");
        RtpSender sender = transceiver.getSender();
        MediaStreamTrack track = sender.track();
        boolean sending = track != null && direction.startsWith("send");
        String streamId = sender.streamIds.isEmpty() ? "-" : sender.streamIds.get(0);
        if (sending) {
            sdp.append("a=msid:").append(streamId).append(' ').append(track.id()).append("\r\n");
        }
        if (rtcpMux) {
            sdp.append("a=rtcp-mux\r\n");
        }
        if (VIDEO.equals(transceiver.kind())) {
            sdp.append("a=rtcp-rsize\r\n");
        }
        for (String codec : codecs) {
            String[] parts = codec.split("\\|");
            sdp.append("a=rtpmap:").append(parts[0]).append(' ').append(parts[1]).append("\r\n");
            for (int i = 2; i < parts.length; i++) {
                sdp.append(parts[i]).append("\r\n");
            }
        }
        if (sending) {
            boolean rtx = VIDEO.equals(transceiver.kind()) && sender.rtxSsrc != 0 && hasRtx(codecs);
            if (rtx) {
                sdp.append("a=ssrc-group:FID ").append(sender.ssrc).append(' ').append(sender.rtxSsrc).append("\r\n");
            }
            appendSsrc(sdp, sender.ssrc, streamId, track.id());
            if (rtx) {
                appendSsrc(sdp, sender.rtxSsrc, streamId, track.id());
            }
        }
    }

    private void appendSsrc(StringBuilder sdp, long ssrc, String streamId, String trackId) {
        sdp.append("a=ssrc:").append(ssrc).append(" cname:").append(cname).append("\r\n");
        sdp.append("a=ssrc:").append(ssrc).append(" msid:").append(streamId).append(' ').append(trackId).append("\r\n");
    }

    private static boolean hasRtx(List<String> codecs) {
        for (String codec : codecs) {
            if (codec.split("\\|")[1].toLowerCase(Locale.US).startsWith("rtx/")) {
                return true;
            }
        }
        return false;
    }

    private static List<String> offeredCodecs(String kind) {
        if (VIDEO.equals(kind)) {
            return Arrays.asList(
                    "96|VP8/90000|a=rtcp-fb:96 goog-remb|a=rtcp-fb:96 transport-cc|a=rtcp-fb:96 ccm fir"
                            + "|a=rtcp-fb:96 nack|a=rtcp-fb:96 nack pli",
                    "97|rtx/90000|a=fmtp:97 apt=96",
                    "98|VP9/90000|a=rtcp-fb:98 goog-remb|a=rtcp-fb:98 transport-cc|a=rtcp-fb:98 ccm fir"
                            + "|a=rtcp-fb:98 nack|a=rtcp-fb:98 nack pli|a=fmtp:98 profile-id=0",
                    "99|rtx/90000|a=fmtp:99 apt=98");
        }
        return Arrays.asList(
                "111|opus/48000/2|a=rtcp-fb:111 transport-cc|a=fmtp:111 minptime=10;useinbandfec=1",
                "9|G722/8000",
                "0|PCMU/8000",
                "8|PCMA/8000",
                "13|CN/8000",
                "126|telephone-event/8000");
    }

    /** The offered payload types the engine knows, in the offer's order, with their lines. */
    private static List<String> answeredCodecs(SdpText.Media section) {
        Set<String> known = VIDEO.equals(section.kind) ? VIDEO_CODECS : AUDIO_CODECS;
        List<String> accepted = new ArrayList<>();
        Set<String> acceptedTypes = new HashSet<>();
        for (int pass = 0; pass < 2; pass++) {
            // First pass: media codecs; second pass: rtx, kept only for an accepted codec.
            for (String payloadType : section.formats) {
                String name = section.codecName(payloadType);
                if (name == null || !known.contains(name.toLowerCase(Locale.US))) {
                    continue;
                }
                boolean rtx = "rtx".equalsIgnoreCase(name);
                if (rtx != (pass == 1)) {
                    continue;
                }
                if (rtx && !acceptedTypes.contains(section.associatedPayload(payloadType))) {
                    continue;
                }
                StringBuilder codec = new StringBuilder(payloadType).append('|').append(section.rtpmap.get(payloadType));
                for (String line : section.lines) {
                    if (line.startsWith("a=fmtp:" + payloadType + " ") || line.startsWith("a=rtcp-fb:" + payloadType + " ")) {
                        codec.append('|').append(line);
                    }
                }
                accepted.add(codec.toString());
                acceptedTypes.add(payloadType);
            }
        }
        // Keep the offer's order of payload types.
        List<String> ordered = new ArrayList<>();
        for (String payloadType : section.formats) {
            for (String codec : accepted) {
                if (codec.startsWith(payloadType + "|")) {
                    ordered.add(codec);
                }
            }
        }
        boolean media = false;
        for (String codec : ordered) {
            String name = codec.split("\\|")[1].toLowerCase(Locale.US);
            if (!name.startsWith("rtx/") && !name.startsWith("cn/") && !name.startsWith("telephone-event/")) {
                media = true;
            }
        }
        return media ? ordered : Collections.emptyList();
    }

    // ---------------------------------------------------------------- helpers

    private long randomSsrc() {
        return 1 + random.nextInt(Integer.MAX_VALUE - 1);
    }

    private String randomToken(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(chars.charAt(random.nextInt(chars.length())));
        }
        return token.toString();
    }

    /** Runs the task on the signaling thread. */
    private void post(Runnable task) {
        signalingThread.execute(() -> deliver(task));
    }

    /** An exception thrown by app code in a callback must not stop the signaling thread. */
    private static void deliver(Runnable callback) {
        // Catching the exception keeps later callbacks on the executor running. In the real
        // library, a Java exception thrown from an observer callback returns into native code,
        // whose JNI exception check aborts the process.
        try {
            callback.run();
        } catch (RuntimeException e) {
            System.err.println("org.webrtc stand-in: exception in an observer callback");
            e.printStackTrace();
        }
    }
}
