/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). Only the members the app calls are here;
 * the engine does no media, so a sender is the local track it would send and its SSRCs.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpSender {
    private final String id;
    private volatile MediaStreamTrack track;
    final List<String> streamIds = new ArrayList<>();
    /** Media SSRC and, for video, the retransmission (RTX) SSRC written into the local SDP. */
    final long ssrc;
    final long rtxSsrc;

    RtpSender(String id, long ssrc, long rtxSsrc) {
        this.id = id;
        this.ssrc = ssrc;
        this.rtxSsrc = rtxSsrc;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public String id() {
        return id;
    }

    void setTrack(MediaStreamTrack track, List<String> streamIds) {
        this.track = track;
        this.streamIds.clear();
        if (streamIds != null) {
            this.streamIds.addAll(streamIds);
        }
    }
}
