/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). Only the members the app calls are here;
 * the engine does no media.
 */
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
