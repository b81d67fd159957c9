/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). Only the members the app calls are here;
 * the engine does no media and opens no EGL display (see EglBase).
 */
package org.webrtc;

/** An EglBase on EGL 1.4 (android.opengl). */
public class EglBase14 extends EglBase {
    EglBase14(int[] configAttributes) {
        super(configAttributes);
    }
}
