/*
 * Stand-in for the pjsua2 SWIG binding (org.pjsip.pjsua2, not served on Maven Central).
 * Only the members the app calls are here; SIP signalling is handed to the served Java SIP
 * stack javax.sip:jain-sip-ri (see SipUserAgent), the sound device is a plain stand-in.
 */
package org.pjsip.pjsua2;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A port of the conference bridge. This stand-in moves no audio: it only records which port
 * transmits to which, so the connections the app makes can be inspected.
 */
public class AudioMedia {
    private final String name;
    private final Set<AudioMedia> sinks = ConcurrentHashMap.newKeySet();

    public AudioMedia() {
        this("media");
    }

    AudioMedia(String name) {
        this.name = name;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        if (sink == null) {
            throw new Exception("startTransmit: PJ_EINVAL (no sink)");
        }
        sinks.add(sink);
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        if (sink == null) {
            throw new Exception("stopTransmit: PJ_EINVAL (no sink)");
        }
        sinks.remove(sink);
    }

    public boolean isTransmittingTo(AudioMedia sink) {
        return sinks.contains(sink);
    }

    void disconnectAll() {
        sinks.clear();
    }

    @Override
    public String toString() {
        return "AudioMedia[" + name + "]";
    }
}
