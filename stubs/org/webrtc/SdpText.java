/*
 * Stand-in for the WebRTC media engine (org.webrtc; the served AAR io.github.webrtc-sdk:android
 * has a native library that runs only on Android). This helper of the stand-in PeerConnection
 * reads an SDP text into its media sections (RFC 4566/8866 line syntax) so that offers can be
 * answered and remote tracks found.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits an SDP text into session lines and one Media per m= line, picking out bundle mids, mid,
 * direction, DTLS setup and fingerprint, rtcp-mux, stream and track ids and the payload-to-codec
 * map. Unknown lines are kept unchecked. Only empty text, a first line other than v=0, a line
 * without '=' second, or a bad m= line is rejected.
 */
final class SdpText {
    /** One m= section. */
    static final class Media {
        final int index;
        final String kind;
        final int port;
        final String proto;
        final List<String> formats = new ArrayList<>();
        /** The a=, c=, b= ... lines after the m= line, in order. */
        final List<String> lines = new ArrayList<>();
        String mid;
        String direction = "sendrecv";
        String setup;
        String fingerprint;
        boolean rtcpMux;
        /** a=msid (or a=ssrc ... msid:) stream id and track id; null when the section has none. */
        String msidStream;
        String msidTrack;
        /** payload type -> "name/clock[/channels]" from a=rtpmap, or the static RTP/AVP table. */
        final Map<String, String> rtpmap = new LinkedHashMap<>();

        Media(int index, String kind, int port, String proto) {
            this.index = index;
            this.kind = kind;
            this.port = port;
            this.proto = proto;
        }

        String codecName(String payloadType) {
            String map = rtpmap.get(payloadType);
            if (map == null) {
                return null;
            }
            int slash = map.indexOf('/');
            return slash < 0 ? map : map.substring(0, slash);
        }

        /** The payload type an rtx/fmtp "apt=" line of this payload points at, or null. */
        String associatedPayload(String payloadType) {
            for (String line : lines) {
                if (line.startsWith("a=fmtp:" + payloadType + " ")) {
                    for (String param : line.substring(line.indexOf(' ') + 1).split(";")) {
                        String trimmed = param.trim();
                        if (trimmed.startsWith("apt=")) {
                            return trimmed.substring(4);
                        }
                    }
                }
            }
            return null;
        }

        boolean sends() {
            return port != 0 && ("sendrecv".equals(direction) || "sendonly".equals(direction));
        }

        boolean receives() {
            return port != 0 && ("sendrecv".equals(direction) || "recvonly".equals(direction));
        }
    }

    final List<String> sessionLines = new ArrayList<>();
    final List<Media> media = new ArrayList<>();
    final List<String> bundleMids = new ArrayList<>();
    String sessionFingerprint;
    String sessionSetup;

    private static final Map<String, String> STATIC_PAYLOADS = new LinkedHashMap<>();

    static {
        STATIC_PAYLOADS.put("0", "PCMU/8000");
        STATIC_PAYLOADS.put("3", "GSM/8000");
        STATIC_PAYLOADS.put("4", "G723/8000");
        STATIC_PAYLOADS.put("8", "PCMA/8000");
        STATIC_PAYLOADS.put("9", "G722/8000");
        STATIC_PAYLOADS.put("13", "CN/8000");
        STATIC_PAYLOADS.put("18", "G729/8000");
        STATIC_PAYLOADS.put("34", "H263/90000");
    }

    private SdpText() {
    }

    /** Parses the text; throws IllegalArgumentException with the reason if it is no SDP. */
    static SdpText parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            throw new IllegalArgumentException("SessionDescription is NULL.");
        }
        String[] lines = text.split("\\r?\\n");
        if (!lines[0].trim().equals("v=0")) {
            throw new IllegalArgumentException("Failed to parse SessionDescription. " + lines[0]
                    + " Expect line: v=");
        }
        SdpText sdp = new SdpText();
        Media current = null;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.length() < 2 || line.charAt(1) != '=') {
                throw new IllegalArgumentException("Failed to parse SessionDescription. " + line
                        + " Invalid SDP line.");
            }
            if (line.startsWith("m=")) {
                String[] parts = line.substring(2).split(" ");
                if (parts.length < 3) {
                    throw new IllegalArgumentException("Failed to parse SessionDescription. " + line
                            + " Expects at least 4 fields.");
                }
                int port;
                try {
                    // A "port/count" value keeps only the part before the slash, so "9/2" gives 9.
                    // Port 0 makes sends() and receives() false.
                    port = Integer.parseInt(parts[1].split("/")[0]);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Failed to parse SessionDescription. " + line
                            + " The m= line port is not a number.");
                }
                current = new Media(sdp.media.size(), parts[0], port, parts[2]);
                for (int i = 3; i < parts.length; i++) {
                    current.formats.add(parts[i]);
                    // Static payload types get a codec name before any a=rtpmap line is read, and
                    // a later a=rtpmap for the same number replaces it.
                    String known = STATIC_PAYLOADS.get(parts[i]);
                    if (known != null) {
                        current.rtpmap.put(parts[i], known);
                    }
                }
                sdp.media.add(current);
                continue;
            }
            if (current == null) {
                sdp.sessionLines.add(line);
                if (line.startsWith("a=group:BUNDLE")) {
                    for (String mid : line.substring("a=group:BUNDLE".length()).trim().split(" ")) {
                        if (!mid.isEmpty()) {
                            sdp.bundleMids.add(mid);
                        }
                    }
                } else if (line.startsWith("a=fingerprint:")) {
                    sdp.sessionFingerprint = line.substring("a=fingerprint:".length());
                } else if (line.startsWith("a=setup:")) {
                    sdp.sessionSetup = line.substring("a=setup:".length());
                }
                continue;
            }
            current.lines.add(line);
            if (line.startsWith("a=mid:")) {
                current.mid = line.substring("a=mid:".length());
            } else if (line.equals("a=sendrecv") || line.equals("a=sendonly")
                    || line.equals("a=recvonly") || line.equals("a=inactive")) {
                current.direction = line.substring(2);
            } else if (line.startsWith("a=setup:")) {
                current.setup = line.substring("a=setup:".length());
            } else if (line.startsWith("a=fingerprint:")) {
                current.fingerprint = line.substring("a=fingerprint:".length());
            } else if (line.equals("a=rtcp-mux")) {
                current.rtcpMux = true;
            } else if (line.startsWith("a=rtpmap:")) {
                String rest = line.substring("a=rtpmap:".length());
                int space = rest.indexOf(' ');
                if (space > 0) {
                    current.rtpmap.put(rest.substring(0, space), rest.substring(space + 1).trim());
                }
            } else if (line.startsWith("a=msid:")) {
                String[] ids = line.substring("a=msid:".length()).split(" ");
                current.msidStream = ids[0];
                current.msidTrack = ids.length > 1 ? ids[1] : null;
            } else if (line.startsWith("a=ssrc:") && current.msidStream == null) {
                // Older (Plan B style) SDP names the stream and track on its ssrc lines.
                String rest = line.substring("a=ssrc:".length());
                int space = rest.indexOf(' ');
                String attribute = space < 0 ? "" : rest.substring(space + 1);
                if (attribute.startsWith("msid:")) {
                    String[] ids = attribute.substring("msid:".length()).split(" ");
                    current.msidStream = ids[0];
                    current.msidTrack = ids.length > 1 ? ids[1] : null;
                } else if (attribute.startsWith("mslabel:") && current.msidStream == null) {
                    current.msidStream = attribute.substring("mslabel:".length());
                }
            }
        }
        // Sections without their own a=fingerprint or a=setup take the session-level value, which
        // stays null when the session has none.
        for (Media section : sdp.media) {
            if (section.fingerprint == null) {
                section.fingerprint = sdp.sessionFingerprint;
            }
            if (section.setup == null) {
                section.setup = sdp.sessionSetup;
            }
        }
        return sdp;
    }
}
