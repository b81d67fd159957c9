/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). Only the members the app calls are here;
 * the engine does no media.
 */
package org.webrtc;

/** What a capturer reports to its VideoSource. */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
