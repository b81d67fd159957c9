/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). Only the members the app calls are here;
 * the engine does no media and opens no EGL display (see EglBase).
 */
package org.webrtc;

/** An EglBase on EGL 1.0 (javax.microedition.khronos.egl). */
public class EglBase10 extends EglBase {
    EglBase10(int[] configAttributes) {
        super(configAttributes);
    }
}
