/*
 * Stand-in for the pjsua2 SWIG binding (org.pjsip.pjsua2, not served on Maven Central).
 * Only the members the app calls are here; SIP signalling is handed to the served Java SIP
 * stack javax.sip:jain-sip-ri (see SipUserAgent), the sound device is a plain stand-in.
 */
package org.pjsip.pjsua2;

/**
 * The sound device. A plain stand-in: the capture (microphone) and playback (speaker) ports
 * exist as bridge ports but are not backed by a device.
 */
public class AudDevManager {
    private final AudioMedia captureDevMedia = new AudioMedia("capture");
    private final AudioMedia playbackDevMedia = new AudioMedia("playback");

    public AudioMedia getCaptureDevMedia() throws Exception {
        return captureDevMedia;
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return playbackDevMedia;
    }
}
