/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). Only the members the app calls are here;
 * the engine does no media, so a codec factory only marks which codecs are offered (see
 * PeerConnectionFactory.Builder).
 */
package org.webrtc;

public interface VideoDecoderFactory {
}
