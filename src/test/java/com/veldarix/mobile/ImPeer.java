/*
 * Acts as a second signed-in user for the tests. signIn authenticates over HTTP, adding a
 * device-verification request when the first reply's protocoltype header is "403", then builds an
 * ImPeer around the returned token. The constructor opens the IM WebSocket and sends a first frame
 * with the user and token. The socket's thread puts every received text frame into a queue. await
 * drains that queue on the caller's thread into a history list, so a later await can still match
 * frames an earlier one passed over.
 */
package com.veldarix.mobile;

import com.veldarix.stubserver.StubServer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * A second user beside the app under test: signs in over the accounts pages (with the mailed device
 * code when the server asks for one) and holds an IM WebSocket, keeping every frame it receives.
 */
final class ImPeer {

    /**
     * Filled from the WebSocket's own thread in onMessage; the blocking queue lets await wait on
     * it from the test thread.
     */
    private final LinkedBlockingQueue<String> frames = new LinkedBlockingQueue<>();
    /**
     * Frames already taken from the queue by await; only the test thread touches this list.
     */
    private final List<String> seen = new ArrayList<>();
    private final WebSocketClient socket;
    final String user;

    private ImPeer(String user, String token, String imUrl) throws Exception {
        this.user = user;
        socket = new WebSocketClient(new URI(imUrl)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { System.out.println("[peer " + ImPeer.this.user + "] " + message); frames.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) { System.out.println("[peer " + ImPeer.this.user + "] closed " + code + " " + reason + " remote=" + remote); }
            @Override public void onError(Exception ex) { }
        };
        // Waits up to 10 s for the handshake, so no frame is sent on a socket that is not yet
        // open.
        if (!socket.connectBlocking(10, TimeUnit.SECONDS)) throw new IllegalStateException("IM socket did not open");
        // The first frame carries the user and the token from sign-in; without it the server has
        // no user for this socket.
        send("<Message id=\"748\"><name>" + user + "</name><key>" + token + "</key></Message>");
    }

    static ImPeer signIn(StubServer server, String user, String password) throws Exception {
        HttpURLConnection login = post(server.accountUrl() + "auth/ClientLoginServlet", "username", user,
                "password", md5(password), "WS_SYSTEM_ID", "peer-device");
        String token = login.getHeaderField("xauthtoken");
        // A "403" protocoltype means the server wants the device confirmed: the second request
        // returns the authkey from the first reply together with the code the stub server issued
        // for this user.
        if ("403".equals(login.getHeaderField("protocoltype"))) {
            HttpURLConnection verify = post(server.accountUrl() + "auth/RegisterClientDevice", "username", user,
                    "authkey", login.getHeaderField("authkey"), "regtype", "0", "verificationcode", server.issuedCode(user));
            token = verify.getHeaderField("xauthtoken");
        }
        // The error reports the first request's status, even when the token was missing from the
        // verification reply.
        if (token == null) throw new IllegalStateException("sign-in of " + user + " failed: " + login.getResponseCode());
        return new ImPeer(user, token, server.imUrl());
    }

    private static HttpURLConnection post(String url, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        // The varargs come in name/value pairs sent as request headers, not as a body; an odd
        // count runs past the array's end.
        for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        // Reading the status sends the request, so callers can read response headers at once.
        c.getResponseCode();
        return c;
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        // %02x writes every digest byte as two lowercase hex digits, negative bytes included (for
        // example -1 gives "ff"), so the result is always 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    void send(String frame) {
        socket.send(frame);
    }

    /** The first frame (seen before or arriving within 20 s) that matches; null if none came. */
    String await(Predicate<String> match) throws Exception {
        // Checks frames from earlier waits first; a frame that already matched is returned again
        // for the same predicate.
        for (String f : seen) if (match.test(f)) return f;
        long end = System.currentTimeMillis() + 20000;
        // One 20 s deadline covers the whole wait, so each poll waits only for the time left.
        for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
            String f = frames.poll(left, TimeUnit.MILLISECONDS);
            // A null poll means the deadline passed with no frame.
            if (f == null) break;
            seen.add(f);
            if (match.test(f)) return f;
        }
        return null;
    }

    void close() throws InterruptedException {
        socket.closeBlocking();
    }
}
