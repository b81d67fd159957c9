/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). Only the members the app calls are here;
 * the engine does no media and opens no EGL display: an EglBase only stands for the shared
 * context that renderers and capture helpers are given.
 */
package org.webrtc;

public class EglBase {
    /** The shared context handed to renderers and SurfaceTextureHelper. */
    public interface Context {
    }

    // EGL attribute names/values, as in android.opengl.EGL14.
    private static final int EGL_RED_SIZE = 0x3024;
    private static final int EGL_GREEN_SIZE = 0x3023;
    private static final int EGL_BLUE_SIZE = 0x3022;
    private static final int EGL_RENDERABLE_TYPE = 0x3040;
    private static final int EGL_OPENGL_ES2_BIT = 0x4;
    private static final int EGL_NONE = 0x3038;

    /** RGB888 with OpenGL ES 2 rendering, no alpha. */
    public static final int[] CONFIG_PLAIN = {
            EGL_RED_SIZE, 8,
            EGL_GREEN_SIZE, 8,
            EGL_BLUE_SIZE, 8,
            EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL_NONE
    };

    private final int[] configAttributes;
    private volatile Context context;

    EglBase(int[] configAttributes) {
        this.configAttributes = configAttributes.clone();
        this.context = new Context() {
        };
    }

    public static EglBase create() {
        return createEgl14(CONFIG_PLAIN);
    }

    public static EglBase14 createEgl14(int[] configAttributes) {
        return new EglBase14(configAttributes);
    }

    public static EglBase10 createEgl10(int[] configAttributes) {
        return new EglBase10(configAttributes);
    }

    public Context getEglBaseContext() {
        Context current = context;
        if (current == null) {
            throw new RuntimeException("This object has been released");
        }
        return current;
    }

    public void release() {
        context = null;
    }
}
