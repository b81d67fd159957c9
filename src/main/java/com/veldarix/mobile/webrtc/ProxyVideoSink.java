package com.veldarix.mobile.webrtc;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * A video sink that stays attached to a track while the view it draws into changes. Frames are
 * handed on to the current target; with no target they are dropped.
 */
public class ProxyVideoSink implements VideoSink {
    private VideoSink target;

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (target != null) {
            target.onFrame(frame);
        }
    }

    public synchronized void setTarget(VideoSink target) {
        this.target = target;
    }
}
