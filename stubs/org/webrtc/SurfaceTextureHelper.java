/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). Only the members the app calls are here;
 * the engine does no media: there is no texture to capture into, so the helper only keeps the
 * name of its capture thread and the shared EGL context it was made for.
 */
package org.webrtc;

public class SurfaceTextureHelper {
    private final String threadName;
    private final EglBase.Context sharedContext;

    private SurfaceTextureHelper(String threadName, EglBase.Context sharedContext) {
        this.threadName = threadName;
        this.sharedContext = sharedContext;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName, sharedContext);
    }

    /** No thread or texture is held here, so there is nothing to release. */
    public void dispose() {
    }
}
