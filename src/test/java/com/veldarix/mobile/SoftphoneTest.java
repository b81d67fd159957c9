package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.socket.SoftPhoneSocket;
import com.veldarix.stubserver.Gateway;
import com.veldarix.stubserver.StubServer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Softphone calls over the WebRTC gateway: a dialled call, its call log, a call that fails. Helpers for the other softphone tests. */
@RunWith(RobolectricTestRunner.class)
public class SoftphoneTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = start();
    }

    /** Starts the server; the user has allowed the microphone and phone state, as the dial button asks. */
    static StubServer start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        return LocalServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A second softphone: a WebSocket client registered on the gateway as another user. */
    static class Phone extends WebSocketClient {
        final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        String id;

        Phone(String url) {
            super(URI.create(url));
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onMessage(String message) { frames.add(message); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }

        /** The next frame of this method, skipping others; fails after 20 seconds. */
        String next(String method) throws InterruptedException {
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
                String frame = frames.poll(200, TimeUnit.MILLISECONDS);
                if (frame != null && frame.contains("method=\"" + method + "\"")) return frame;
            }
            throw new AssertionError("no " + method + " frame");
        }

        void send(String method, String body) {
            send("<websoftphone method=\"" + method + "\"><id>" + id + "</id>" + body + "</websoftphone>");
        }
    }

    static String field(String frame, String name) {
        Matcher m = Pattern.compile("<" + name + ">(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</" + name + ">", Pattern.DOTALL).matcher(frame);
        return m.find() ? m.group(1) : "";
    }

    /** Signs the user in as a device would (code from the server's mail) and registers a softphone. */
    static Phone phone(StubServer server, String user, String password) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(server.accountUrl() + "auth/ClientLoginServlet").openConnection();
        login.setRequestProperty("username", user);
        login.setRequestProperty("password", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8")))));
        login.setRequestProperty("WS_SYSTEM_ID", "test-phone");
        String token = login.getHeaderField("xauthtoken");
        if (login.getResponseCode() == 403) {
            HttpURLConnection verify = (HttpURLConnection) new URL(server.accountUrl() + "auth/RegisterClientDevice").openConnection();
            verify.setRequestProperty("username", user);
            verify.setRequestProperty("authkey", login.getHeaderField("authkey"));
            verify.setRequestProperty("regtype", "0");
            verify.setRequestProperty("verificationcode", server.issuedCode(user));
            assertEquals(200, verify.getResponseCode());
            token = verify.getHeaderField("xauthtoken");
        }
        Phone phone = new Phone(server.gatewayUrl());
        assertTrue(phone.connectBlocking(10, TimeUnit.SECONDS));
        phone.send("<websoftphone method=\"register\"><name>" + user + "</name><key>" + token + "</key><softphonesessionid></softphonesessionid></websoftphone>");
        String reg = phone.next("regstatus");
        assertEquals("2", field(reg, "status"));
        phone.id = field(reg, "id");
        return phone;
    }

    /** Signs bob in and waits until his softphone is registered on the gateway. */
    static Driver bob() throws Exception {
        Driver app = Driver.signIn("bob", "bob123");
        assertTrue(app.await("HomeActivity"));
        for (long end = System.currentTimeMillis() + 20000; !SoftPhoneSocket.getSoftPhoneSocketInstance().isSoftPhoneSocketConnected(); app.settle()) {
            assertTrue("softphone not registered", System.currentTimeMillis() < end);
        }
        return app;
    }

    /** Types the number on the Dialpad tab (the second) and presses dial. */
    static void dial(Driver app, String number) throws Exception {
        ((TabLayout) app.find("tablayout_id")).getTabAt(1).select();
        app.settle();
        ((EditText) app.find("digitsDiplayArea")).setText(number);
        app.tap("fb_dial_button");
    }

    /** The call log rows the app keeps (WS_UCC_CALLS), newest last. */
    static List<ContentValues> callLogs() {
        return UCCDBOperations.getInstance().getLocalList("SELECT * FROM WS_UCC_CALLS ORDER BY id", (String[]) null);
    }

    /**
     * Settles until the condition holds, for at most 20 seconds; the app's clock moves on as it
     * waits, so its delayed work (socket reconnects) runs.
     */
    static void until(Driver app, String what, BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); app.settle()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    static final String ANSWER = "<sdp><![CDATA[{\"type\":\"answer\",\"sdp\":\"v=0\\r\\n\"}]]></sdp>";
    /** An offer as a WebRTC phone sends it: one opus audio line and a host candidate. */
    static final String OFFER = "<sdp><![CDATA[{\"type\":\"offer\",\"sdp\":\"v=0\\r\\no=- 4611731400430051336 2 IN IP4 127.0.0.1\\r\\ns=-\\r\\nt=0 0\\r\\na=group:BUNDLE 0\\r\\nm=audio 9 UDP/TLS/RTP/SAVPF 111\\r\\nc=IN IP4 0.0.0.0\\r\\na=ice-ufrag:Ab12\\r\\na=ice-pwd:Cd34Ef56Gh78Ij90Kl12Mn34\\r\\na=fingerprint:sha-256 4A:AD:B9:B1:3F:82:18:3B:54:02:12:DF:3E:5D:49:6B:19:E5:7C:AB:4A:AD:B9:B1:3F:82:18:3B:54:02:12:DF\\r\\na=setup:actpass\\r\\na=mid:0\\r\\na=sendrecv\\r\\na=rtcp-mux\\r\\na=rtpmap:111 opus/48000/2\\r\\na=candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host generation 0\\r\\n\"}]]></sdp>";

    @Test
    public void dialledCallRingsTheOtherSideAndEndsInBothCallLogs() throws Exception {
        Phone alice = phone(server, "alice", "alice123");
        Driver app = bob();
        dial(app, "211");
        assertTrue(app.await("SoftPhoneCallActivity"));

        String offer = alice.next("webrtcoffer");
        assertEquals("Bob Baker(212)", field(offer, "caller"));
        String line = field(offer, "lineid");
        alice.send("ringing", "<lineid>" + line + "</lineid>");
        alice.send("accept", "<lineid>" + line + "</lineid>" + ANSWER);
        assertEquals("3", field(alice.next("callstatus"), "status"));
        until(app, "connected", () -> "Connected".equals(((TextView) app.find("tv_callstatus")).getText().toString()));
        assertEquals("Archer Alice (211)", ((TextView) app.find("caller_callee_name")).getText().toString().trim());

        Thread.sleep(1100); // let the call last a second
        app.tap("fb_hangup_button");
        assertEquals("5", field(alice.next("callstatus"), "status"));
        assertTrue(SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());

        Gateway.Call call = server.gateway().calls().get(0);
        assertEquals("bob", call.caller());
        assertEquals("alice", call.callee());
        assertTrue(call.duration() >= 1);
        until(app, "call log", () -> !callLogs().isEmpty());
        ContentValues log = callLogs().get(0);
        assertEquals(call.callid, log.getAsString("callid"));
        assertEquals(String.valueOf(call.duration()), log.getAsString("duration"));
        assertEquals("0", log.getAsString("incoming"));
        alice.close();

        dial(app, "299"); // nobody has this number
        until(app, "call failed", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        assertEquals("failed", server.gateway().calls().get(1).endReason);

        // 911 goes to the phone's own dialler, never to the gateway
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ((EditText) app.find("digitsDiplayArea")).setText("911");
        app.find("fb_dial_button").performClick();
        Intent dialler = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dialler.getAction());
        assertEquals("tel:911", dialler.getDataString());
        assertTrue(SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        assertEquals(2, server.gateway().calls().size());
    }
}
