/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). Only the members the app calls are here;
 * the engine does no media, so a receiver is the remote track the far side announced in its SDP.
 */
package org.webrtc;

public class RtpReceiver {
    private final String id;
    private volatile MediaStreamTrack track;

    RtpReceiver(String id) {
        this.id = id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public String id() {
        return id;
    }

    void setTrack(MediaStreamTrack track) {
        this.track = track;
    }
}
