/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). Only the members the app calls are here;
 * the engine does no media and draws nothing with EGL; only the frame listener type that
 * SurfaceViewRenderer.addFrameListener takes is here.
 */
package org.webrtc;

import android.graphics.Bitmap;

public class EglRenderer {
    /** Called once, with a picture of the next frame drawn, after being added to a renderer. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    private EglRenderer() {
    }
}
