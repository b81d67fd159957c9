/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). Only the members the app calls are here;
 * a plain value class.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Key/value constraints, mandatory and optional (e.g. OfferToReceiveAudio). */
public class MediaConstraints {
    public final List<KeyValuePair> mandatory;
    public final List<KeyValuePair> optional;

    public MediaConstraints() {
        mandatory = new ArrayList<>();
        optional = new ArrayList<>();
    }

    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }

    /** The value of the last mandatory, else optional, pair with this key; null if none. */
    String find(String key) {
        String found = null;
        for (KeyValuePair pair : optional) {
            if (pair.getKey().equals(key)) {
                found = pair.getValue();
            }
        }
        for (KeyValuePair pair : mandatory) {
            if (pair.getKey().equals(key)) {
                found = pair.getValue();
            }
        }
        return found;
    }

    @Override
    public String toString() {
        return "mandatory: " + mandatory + ", optional: " + optional;
    }
}
