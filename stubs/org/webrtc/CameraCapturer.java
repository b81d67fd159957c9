/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). Only the members the app calls are here;
 * the engine does no media: this capturer opens no camera and delivers no frames. It keeps its
 * state (which camera, started or not, the size asked for) and reports start/stop to its
 * CapturerObserver and CameraEventsHandler like the real one.
 */
package org.webrtc;

import android.content.Context;

import java.util.Arrays;

/**
 * Tracks the chosen camera, whether capture is running and the requested size, and reports start,
 * stop and switches to its observer and handlers without opening a camera, so no frame ever
 * reaches the CapturerObserver.
 */
class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator cameraEnumerator;
    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private CapturerObserver capturerObserver;
    private SurfaceTextureHelper surfaceTextureHelper;
    private Context applicationContext;
    private boolean capturing;
    private boolean disposed;
    private int width;
    private int height;
    private int framerate;

    CameraCapturer(String cameraName, CameraEventsHandler eventsHandler, CameraEnumerator cameraEnumerator) {
        if (!Arrays.asList(cameraEnumerator.getDeviceNames()).contains(cameraName)) {
            throw new IllegalArgumentException("Camera name " + cameraName + " does not match any known camera device.");
        }
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
        this.cameraEnumerator = cameraEnumerator;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
            CapturerObserver capturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.applicationContext = applicationContext;
        this.capturerObserver = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        CapturerObserver observer;
        synchronized (this) {
            if (disposed) {
                throw new RuntimeException("capturer is disposed.");
            }
            if (capturerObserver == null) {
                throw new RuntimeException("CameraCapturer must be initialized before calling startCapture.");
            }
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            if (capturing) {
                return;
            }
            capturing = true;
            observer = capturerObserver;
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        // In this stub, start is always reported as successful and on the calling thread, unlike
        // WebRTC's capturer, which opens the camera asynchronously and can report false.
        observer.onCapturerStarted(true);
    }

    @Override
    public void stopCapture() throws InterruptedException {
        CapturerObserver observer;
        synchronized (this) {
            if (!capturing) {
                return;
            }
            capturing = false;
            observer = capturerObserver;
        }
        observer.onCapturerStopped();
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public void dispose() {
        try {
            stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            disposed = true;
        }
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] deviceNames = cameraEnumerator.getDeviceNames();
        if (deviceNames.length < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        String switched;
        synchronized (this) {
            int index = Arrays.asList(deviceNames).indexOf(cameraName);
            cameraName = deviceNames[(index + 1) % deviceNames.length];
            switched = cameraName;
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(cameraEnumerator.isFrontFacing(switched));
        }
    }
}
