/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). Only the members the app calls are here;
 * the engine does no media and draws nothing: this renderer is a plain SurfaceView that keeps
 * its settings and, for each frame a track hands it, reports the first frame and size changes
 * to its RendererEvents and calls its one-shot frame listeners.
 */
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private static final class FrameListenerAndScale {
        final EglRenderer.FrameListener listener;
        final float scale;

        FrameListenerAndScale(EglRenderer.FrameListener listener, float scale) {
            this.listener = listener;
            this.scale = scale;
        }
    }

    private final CopyOnWriteArrayList<FrameListenerAndScale> frameListeners = new CopyOnWriteArrayList<>();
    private final Object frameLock = new Object();
    private RendererCommon.RendererEvents rendererEvents;
    private EglBase.Context sharedContext;
    private boolean initialized;
    private boolean mirror;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean firstFrameRendered;
    private int rotatedFrameWidth;
    private int rotatedFrameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Must be called before frames are shown; events may be null. */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        synchronized (frameLock) {
            if (initialized) {
                throw new IllegalStateException("Already initialized");
            }
            this.sharedContext = sharedContext;
            this.rendererEvents = rendererEvents;
            this.initialized = true;
            this.firstFrameRendered = false;
            this.rotatedFrameWidth = 0;
            this.rotatedFrameHeight = 0;
            this.frameRotation = 0;
        }
    }

    /** Stops showing frames; init may be called again afterwards. */
    public void release() {
        synchronized (frameLock) {
            initialized = false;
            rendererEvents = null;
            sharedContext = null;
        }
        frameListeners.clear();
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        frameListeners.add(new FrameListenerAndScale(listener, scale));
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        for (FrameListenerAndScale entry : frameListeners) {
            if (entry.listener == listener) {
                frameListeners.remove(entry);
            }
        }
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        requestLayout();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events;
        boolean first = false;
        boolean resized = false;
        synchronized (frameLock) {
            if (!initialized) {
                return;
            }
            events = rendererEvents;
            if (!firstFrameRendered) {
                firstFrameRendered = true;
                first = true;
            }
            if (rotatedFrameWidth != frame.getRotatedWidth()
                    || rotatedFrameHeight != frame.getRotatedHeight()
                    || frameRotation != frame.getRotation()) {
                rotatedFrameWidth = frame.getRotatedWidth();
                rotatedFrameHeight = frame.getRotatedHeight();
                frameRotation = frame.getRotation();
                resized = true;
            }
        }
        if (events != null) {
            if (first) {
                events.onFirstFrameRendered();
            }
            if (resized) {
                events.onFrameResolutionChanged(frame.getRotatedWidth(), frame.getRotatedHeight(),
                        frame.getRotation());
            }
        }
        // Frame listeners fire once each. A frame carries no pixels here, so the picture is an
        // empty bitmap of the scaled frame size.
        Iterator<FrameListenerAndScale> it = frameListeners.iterator();
        while (it.hasNext()) {
            FrameListenerAndScale entry = it.next();
            frameListeners.remove(entry);
            int width = (int) (entry.scale * frame.getRotatedWidth());
            int height = (int) (entry.scale * frame.getRotatedHeight());
            if (width <= 0 || height <= 0) {
                width = 1;
                height = 1;
            }
            entry.listener.onFrame(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }
    }
}
