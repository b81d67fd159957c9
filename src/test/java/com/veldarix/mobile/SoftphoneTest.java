package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.os.Looper;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.media.ToneGenerator;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldarix.mobile.ace.ACECallObject;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.socket.SoftPhoneSocket;
import com.veldarix.mobile.streams.R;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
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

/**
 * Softphone calls over the WebRTC gateway: a dialled call, its call log, a call that fails, in-call
 * controls and recording, desk-phone (ACE) calls and the ACE, Bluetooth and app-lock settings.
 * Helpers for the other softphone tests.
 */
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
    public void stopServer() throws Exception {
        endProcess();
        server.stop();
    }

    /**
     * What the end of the app's process drops (SignInTest.endProcess), with the softphone socket
     * (its client reconnects by itself and its ping timer runs on), so nothing of one test acts in the next.
     */
    static void endProcess() throws Exception {
        SoftPhoneSocket.getSoftPhoneSocketInstance().stopWebSocketPingTimer();
        SoftPhoneSocket.getSoftPhoneSocketInstance().softPhoneWebSocketClose();
        SignInTest.endProcess();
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

    /** Signs the user in as a device would (code from the server's mail) and registers a softphone, named as the client names it for SIP. */
    static Phone phone(StubServer server, String user, String password) throws Exception {
        String token = signIn(server, user, password);
        Phone phone = new Phone(server.gatewayUrl());
        assertTrue(phone.connectBlocking(10, TimeUnit.SECONDS));
        phone.send("<websoftphone method=\"register\"><name>" + user.replace('@', '-').replace('.', '-') + "</name><key>" + token + "</key><softphonesessionid></softphonesessionid></websoftphone>");
        String reg = phone.next("regstatus");
        assertEquals("2", field(reg, "status"));
        phone.id = field(reg, "id");
        return phone;
    }

    /** Signs the user in as a device would (code from the server's mail); returns the session's xauthtoken. */
    static String signIn(StubServer server, String user, String password) throws Exception {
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
        return token;
    }

    /** A request of the user's app to the mediator page (form fields as the app posts them); returns the reply. */
    static String mediator(StubServer server, String user, String token, String form) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(server.accountUrl() + "Mobile_Streams/mobile_jspmediator.jsp").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("agentid=" + user + "&xauthtoken=" + token + "&" + form).getBytes("UTF-8"));
        return new String(post.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Signs bob in and waits until his softphone is registered on the gateway. */
    static Driver bob() throws Exception {
        return registered(Driver.signIn("bob@acme", "bob123"));
    }

    /** Waits for Home and the user's softphone registration. */
    static Driver registered(Driver app) throws Exception {
        assertTrue(app.await("HomeActivity"));
        for (long end = System.currentTimeMillis() + 20000; !SoftPhoneSocket.getSoftPhoneSocketInstance().isSoftPhoneSocketConnected(); app.settle()) {
            assertTrue("softphone not registered", System.currentTimeMillis() < end);
        }
        return app;
    }

    /** Types the number on the Dialpad tab and presses dial. */
    static void dial(Driver app, String number) throws Exception {
        app.tap("Dialpad");
        ((EditText) app.find("digitsDiplayArea")).setText(number);
        app.tap("fb_dial_button");
    }

    /** Enters the number on the Dialpad tab with its keys, each "," with "Add pause (,)", and presses dial. */
    static void dialWithPauses(Driver app, String number) throws Exception {
        app.tap("Dialpad");
        for (char key : number.toCharArray()) {
            if (key == ',') {
                app.tap("ivAddSpaceAndComma");
                app.tap("Add pause (,)");
            } else {
                app.tap(String.valueOf(key));
            }
        }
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

    /** Dials the number and has the phone that rings accept; returns the app's call, once connected. */
    static SoftPhone connect(Driver app, String number, Phone callee) throws Exception {
        dial(app, number);
        assertTrue(app.await("SoftPhoneCallActivity"));
        String line = field(callee.next("webrtcoffer"), "lineid");
        callee.send("accept", "<lineid>" + line + "</lineid>" + ANSWER);
        until(app, "connected", () -> "Connected".equals(((TextView) app.find("tv_callstatus")).getText().toString()));
        return SoftPhoneHandler.getInstance().getActiveCallsList().values().iterator().next();
    }

    /** The option with that icon (0: the first) of the live call's row that shows the text, under in (a screen or a tab's list). */
    static View callOption(View in, String text, int icon) {
        View row = Driver.partView(in, text);
        while (row.findViewById(R.id.gdv_audio_call_view) == null) row = (View) row.getParent();
        GridView options = row.findViewById(R.id.gdv_audio_call_view);
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i).findViewById(R.id.iv_call_option);
            if (icon == 0 || option.getTag().equals(icon)) return option;
        }
        throw new AssertionError("no call option " + icon);
    }

    /** Settings > CTC settings: the click-to-call switch on makes the server's call-on device (bob's desk phone) apply; then back to Home. */
    static void callOnDeskPhone(Driver app) throws Exception {
        app.menu("menu_settings");
        assertTrue(app.await("SettingsUIActivity"));
        app.tap("ctcsettings");
        assertTrue(app.await("DisplaySettingsActivity"));
        app.tap("swCTCSettingEnableDisable");
        until(app, "call-on device", () -> "2".equals(WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.phonetype")));
        app.back();
        app.back();
        assertTrue(app.await("HomeActivity"));
    }

    static final String ANSWER = "<sdp><![CDATA[{\"type\":\"answer\",\"sdp\":\"v=0\\r\\n\"}]]></sdp>";
    /** An offer as a WebRTC phone sends it: one opus audio line and a host candidate. */
    static final String OFFER = "<sdp><![CDATA[{\"type\":\"offer\",\"sdp\":\"v=0\\r\\no=- 4611731400430051336 2 IN IP4 127.0.0.1\\r\\ns=-\\r\\nt=0 0\\r\\na=group:BUNDLE 0\\r\\nm=audio 9 UDP/TLS/RTP/SAVPF 111\\r\\nc=IN IP4 0.0.0.0\\r\\na=ice-ufrag:Ab12\\r\\na=ice-pwd:Cd34Ef56Gh78Ij90Kl12Mn34\\r\\na=fingerprint:sha-256 4A:AD:B9:B1:3F:82:18:3B:54:02:12:DF:3E:5D:49:6B:19:E5:7C:AB:4A:AD:B9:B1:3F:82:18:3B:54:02:12:DF\\r\\na=setup:actpass\\r\\na=mid:0\\r\\na=sendrecv\\r\\na=rtcp-mux\\r\\na=rtpmap:111 opus/48000/2\\r\\na=candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host generation 0\\r\\n\"}]]></sdp>";

    @Test
    public void dialledCallRingsTheOtherSideAndEndsInBothCallLogs() throws Exception {
        Phone alice = phone(server, "alice@acme", "alice123");
        ImPeer aliceIm = ImPeer.signIn(server, "alice@acme", "alice123");
        Driver app = bob();
        dialWithPauses(app, "211,,704"); // 211 is called; 704 follows the pauses once answered
        assertTrue(app.await("SoftPhoneCallActivity"));

        String offer = alice.next("webrtcoffer");
        assertEquals("Bob Baker(212)", field(offer, "caller"));
        String line = field(offer, "lineid");
        alice.send("ringing", "<lineid>" + line + "</lineid>");
        alice.send("accept", "<lineid>" + line + "</lineid>" + ANSWER);
        assertEquals("3", field(alice.next("callstatus"), "status"));
        until(app, "connected", () -> "Connected".equals(((TextView) app.find("tv_callstatus")).getText().toString()));
        assertEquals("Archer Alice (211)", ((TextView) app.find("caller_callee_name")).getText().toString().trim());
        until(app, "digits after the pauses", () -> server.gateway().lines("bob@acme").get(0).digits().equals("704#"));
        // the call's service (AudioCallService) shows its notification while the call lasts
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull("no call notification", shadowOf(notifications).getNotification(101));

        Thread.sleep(1100); // let the call last a second
        app.tap("fb_hangup_button");
        assertEquals("5", field(alice.next("callstatus"), "status"));
        assertTrue(SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        assertNull("call notification left", shadowOf(notifications).getNotification(101));

        Gateway.Call call = server.gateway().calls().get(0);
        assertEquals("bob@acme", call.caller());
        assertEquals("alice@acme", call.callee());
        assertTrue(call.duration() >= 1);
        until(app, "call log", () -> !callLogs().isEmpty());
        ContentValues log = callLogs().get(0);
        assertEquals(call.callid, log.getAsString("callid"));
        assertEquals(String.valueOf(call.duration()), log.getAsString("duration"));
        assertEquals("0", log.getAsString("incoming"));
        // alice's call log gets the same call, as received, on her IM socket
        String event = aliceIm.await(f -> f.contains("<Message id=\"522\">"));
        assertEquals(call.callid, field(event, "callid"));
        assertEquals("2", field(event, "calltype"));
        assertEquals(String.valueOf(call.duration()), field(event, "duration"));
        alice.close();
        aliceIm.close();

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

    @Test
    public void aCallSurvivesANetworkChangeAndEndsWhenTheOtherSideHangsUp() throws Exception {
        Driver app = bob();
        Phone alice = phone(server, "alice@acme", "alice123");
        alice.send("call", "<lineid>a1</lineid><number>212</number>" + OFFER);
        assertTrue(app.await("SoftPhoneCallActivity"));
        app.tap("fb_accept_button");
        assertEquals("3", field(alice.next("webrtcanswer"), "status"));
        SoftPhone call = SoftPhoneHandler.getInstance().getActiveCallsList().values().iterator().next();
        until(app, "connected", () -> call.getConnectedTime() > 0);

        // the phone moves from mobile data to Wi-Fi: the app re-offers the call on a new line
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(app, "call taken over on the new line", () -> call.getOldUid() != null && !call.isReconnection()
                && server.gateway().lines("bob@acme").get(0).lineid().equals(call.getUid()));
        assertEquals("Connected", ((TextView) app.find("tv_callstatus")).getText().toString());

        // alice hangs up: bob's call screen ends
        alice.send("hangup", "<lineid>a1</lineid><confhangupflag>0</confhangupflag>");
        until(app, "call ended", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        assertTrue("call screen still open", app.await("HomeActivity"));
        alice.close();
    }

    @Test
    public void inCallButtonsHoldMuteSendDigitsAndTransfer() throws Exception {
        Phone alice = phone(server, "alice@acme", "alice123");
        Phone sue = phone(server, "sue@acme", "sue123");
        Driver app = bob();
        SoftPhone call = connect(app, "211", alice);
        Gateway.Line line = server.gateway().lines("bob@acme").get(0);

        app.tap("hold_resume_ll");
        until(app, "held", () -> line.held() && "On Hold".equals(((TextView) app.find("tv_callstatus")).getText().toString()));
        app.tap("hold_resume_ll");
        until(app, "resumed", () -> !line.held() && !call.isOnHold());

        app.tap("mute_connected_call_ll"); // mute is the app's own: the microphone track is switched off
        assertTrue(call.isMuted());
        app.tap("mute_connected_call_ll");
        assertFalse(call.isMuted());

        app.tap("ll_keypad"); // the in-call keypad sends each key pressed
        app.tap("5");
        app.tap("#");
        until(app, "digits", () -> line.digits().equals("5#"));
        // and plays that key's own tone: "#" the pound tone, not the star's
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        assertEquals(ToneGenerator.TONE_DTMF_P, tones.get(tones.size() - 1).type());
        assertFalse(call.isMuted()); // muted only while the key tone plays

        // transfer: the call is held while the picker is open; backing out resumes it
        app.tap("ll_call_transfer");
        assertTrue(app.await("CallOptionActivity"));
        until(app, "held for the picker", line::held);
        app.back();
        until(app, "resumed after the picker", () -> !line.held());

        // transfer to sue, typed on the picker's keypad: alice is put through to sue, bob leaves
        app.tap("ll_call_transfer");
        assertTrue(app.await("CallOptionActivity"));
        app.tap("Dialpad");
        ((EditText) app.find("digitsDiplayArea")).setText("214");
        app.tap("fb_dial_button");
        String offer = sue.next("webrtcoffer");
        assertEquals("Alice Archer(211)", field(offer, "caller"));
        until(app, "bob's call ended", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        assertEquals("transfer", server.gateway().calls().get(0).endReason);
        assertTrue(server.gateway().lines("bob@acme").isEmpty());
        alice.close();
        sue.close();
    }

    @Test
    public void clickToCallRingsTheOtherSideFromTheDeskPhoneAndLogsTheCall() throws Exception {
        Phone alice = phone(server, "alice@acme", "alice123");
        Driver app = bob();
        // Display settings: the click-to-call switch on makes the server's call-on device (bob's desk phone) apply
        callOnDeskPhone(app);
        dial(app, "211");
        assertTrue(app.await("CTCSettingsActivity"));
        RadioGroup from = (RadioGroup) app.find("radiogroup_callfrom");
        assertEquals("Desk Phone", ((RadioButton) from.getChildAt(2)).getText().toString());
        assertTrue(((RadioButton) from.getChildAt(2)).isChecked());
        assertFalse(from.getChildAt(0).isEnabled()); // bob has no soft phone on his settings
        app.tap("Dial");
        assertTrue(app.await("HomeActivity"));

        String offer = alice.next("webrtcoffer"); // the PBX puts bob's desk phone through to alice
        assertEquals("Bob Baker(212)", field(offer, "caller"));
        assertEquals("Desk Phone", server.gateway().callbacks().get(0).device);
        assertTrue(SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty()); // not on the app's softphone
        String line = field(offer, "lineid");
        alice.send("accept", "<lineid>" + line + "</lineid>" + ANSWER);
        assertEquals("3", field(alice.next("callstatus"), "status"));
        Thread.sleep(1100); // let the call last a second
        alice.send("hangup", "<lineid>" + line + "</lineid><confhangupflag>0</confhangupflag>");
        until(app, "call log", () -> !callLogs().isEmpty());
        Gateway.Call call = server.gateway().calls().get(0);
        assertEquals(call.callid, callLogs().get(0).getAsString("callid"));
        assertEquals(String.valueOf(call.duration()), callLogs().get(0).getAsString("duration"));
        assertEquals("0", callLogs().get(0).getAsString("incoming"));
        alice.close();
    }

    @Test
    public void deskPhoneCallShowsInTheAppAndIsHeldRecordedMovedEndedAndParkedFromIt() throws Exception {
        Phone alice = phone(server, "alice@acme", "alice123");
        Phone sue = phone(server, "sue@acme", "sue123");
        ImPeer aliceIm = ImPeer.signIn(server, "alice@acme", "alice123");
        Driver app = bob();
        callOnDeskPhone(app);
        dial(app, "211");
        assertTrue(app.await("CTCSettingsActivity"));
        app.tap("Dial");
        String offer = alice.next("webrtcoffer");
        Gateway.Call call = server.gateway().callbacks().get(0);
        String uid = "1_" + call.callid; // desk phone 1's call, as ACE (IM 798) tells it
        until(app, "ringing on the desk phone", () -> ACEHandler.getInstance().getCallObject(uid) != null);
        assertEquals(1, ACEHandler.getInstance().getCallObject(uid).getCallStatus());
        // bob's colleagues are told he is on his desk phone (IM 601: user, on, desk phone 1)
        assertTrue(aliceIm.await(f -> f.contains("<name>bob@acme 1 1</name>")) != null);

        alice.send("accept", "<lineid>" + field(offer, "lineid") + "</lineid>" + ANSWER);
        assertEquals("3", field(alice.next("callstatus"), "status"));
        until(app, "connected on the desk phone", () -> ACEHandler.getInstance().getCallObject(uid).getConnectedTime() > 0);
        ACECallObject ace = ACEHandler.getInstance().getCallObject(uid);
        // the Recents tab's row of the call names alice and desk phone 1, with each of its 8 options laid out
        app.tap("Recents");
        View recents = app.current().getWindow().getDecorView();
        assertTrue(app.until(() -> Driver.showsPart(recents, "On IP1")));
        assertTrue(Driver.showsPart(recents, "Alice Archer (211)"));
        assertEquals(8, ((GridView) callOption(recents, "Alice Archer (211)", 0).getParent().getParent()).getChildCount());

        // the call options act on the desk phone through the server (mobile_hardphone_ace)
        app.tap(callOption(recents, "Alice Archer (211)", R.drawable.sf_hold));
        until(app, "held on the desk phone", ace::isOnHold);
        assertTrue(call.callerLine().held());
        app.tap(callOption(recents, "Alice Archer (211)", R.drawable.sf_un_hold)); // held, it offers resume
        until(app, "resumed on the desk phone", () -> !ace.isOnHold());
        assertFalse(call.callerLine().held());
        app.tap(callOption(recents, "Alice Archer (211)", R.drawable.sf_un_mute));
        until(app, "muted on the desk phone", ace::isMuted);
        assertTrue(call.callerLine().muted());
        // recorded (the option then shows it recording), stopped: stored with bob's call recordings
        int recordings = server.communications().recordingIds("bob@acme").size();
        app.tap(callOption(recents, "Alice Archer (211)", R.drawable.sf_record));
        until(app, "recording on the desk phone", () -> ace.isRecorded() && call.callerLine().recording());
        app.tap(callOption(recents, "Alice Archer (211)", R.drawable.sf_recording));
        until(app, "recording stopped", () -> !ace.isRecorded() && !call.callerLine().recording());
        assertEquals(recordings + 1, server.communications().recordingIds("bob@acme").size());
        // Mobile call, preference *2: the call goes on at bob's mobile, shown as on the PSTN phone
        app.tap(callOption(recents, "Alice Archer (211)", R.drawable.sf_mobile_call));
        app.tap("*2 - Mobile");
        assertTrue(app.until(() -> Driver.showsPart(recents, "On PSTN") && !Driver.showsPart(recents, "On IP1")));
        assertEquals("+15550100012", call.device);
        assertTrue(aliceIm.await(f -> f.contains("<name>bob@acme 1 3</name>")) != null);

        // ended from its row in the Buddies tab's Active Calls
        app.tap("Buddies");
        View buddies = app.find("expandableListView");
        assertTrue(app.until(() -> Driver.showsPart(buddies, "Alice Archer (211)")));
        app.tap(callOption(buddies, "Alice Archer (211)", R.drawable.sf_reject_call));
        assertEquals("5", field(alice.next("callstatus"), "status")); // alice hears the mobile hang up
        until(app, "gone from the app", () -> ACEHandler.getInstance().getCallList().isEmpty());
        assertEquals("hangup", call.endReason);
        assertTrue(aliceIm.await(f -> f.contains("<name>bob@acme 0 3</name>")) != null);

        // a desk phone call to sue parked from its row: she waits on 71, listed in Recents, the call gone
        dial(app, "214");
        assertTrue(app.await("CTCSettingsActivity"));
        app.tap("Dial");
        String sueLine = field(sue.next("webrtcoffer"), "lineid");
        sue.send("accept", "<lineid>" + sueLine + "</lineid>" + ANSWER);
        Gateway.Call toSue = server.gateway().callbacks().get(1);
        until(app, "connected to sue", () -> connectedOnDeskPhone("1_" + toSue.callid));
        app.tap("Recents");
        View parking = app.current().getWindow().getDecorView();
        assertTrue(app.until(() -> Driver.showsPart(parking, "Sue Sutton (214)")));
        app.tap(callOption(parking, "Sue Sutton (214)", R.drawable.sf_park_call));
        assertTrue(app.until(() -> Driver.showsPart(parking, "Parked On: 71") && !Driver.showsPart(parking, "On IP1")));
        assertEquals("park", toSue.endReason);
        assertTrue(server.gateway().lines("sue@acme").get(0).held()); // sue waits there
        // picked up by the row's Pick up on bob's desk phone: connected with sue there, the park freed, the row gone
        app.tap("Pick up");
        assertTrue(app.await("CTCSettingsActivity"));
        app.tap("Dial");
        until(app, "picked up on the desk phone", () -> server.gateway().callbacks().size() == 3);
        String picked = "1_" + server.gateway().callbacks().get(2).callid;
        until(app, "connected with sue there", () -> connectedOnDeskPhone(picked));
        assertEquals(server.gateway().callbacks().get(2), server.gateway().lines("sue@acme").get(0).call());
        assertTrue(app.until(() -> Driver.showsPart(parking, "On IP1") && !Driver.showsPart(parking, "Parked On: 71")));
        assertFalse(server.gateway().lines("sue@acme").get(0).held());
        // parked again, sue hangs up while she waits: the row goes
        app.tap(callOption(parking, "Sue Sutton (214)", R.drawable.sf_park_call));
        assertTrue(app.until(() -> Driver.showsPart(parking, "Parked On: 71")));
        sue.send("hangup", "<lineid>" + sueLine + "</lineid><confhangupflag>0</confhangupflag>");
        assertTrue(app.until(() -> !Driver.showsPart(parking, "Parked On: 71")));
        sue.close();
        alice.close();
        aliceIm.close();
    }

    @Test
    public void twoCallsAreMergedIntoAConferenceAndSplitAgain() throws Exception {
        Phone alice = phone(server, "alice@acme", "alice123");
        Phone sue = phone(server, "sue@acme", "sue123");
        Driver app = bob();
        SoftPhone first = connect(app, "211", alice);
        Gateway.Line aliceLine = server.gateway().lines("bob@acme").get(0);
        sue.send("call", "<lineid>s1</lineid><number>212</number>" + OFFER);
        until(app, "second call ringing", () -> SoftPhoneHandler.getInstance().getActiveCallsList().size() == 2);
        app.tap("fb_accept_button");
        assertEquals("3", field(sue.next("webrtcanswer"), "status"));
        until(app, "alice held", aliceLine::held);
        Gateway.Line sueLine = server.gateway().lines("bob@acme").stream().filter(l -> l != aliceLine).findFirst().get();
        SoftPhone second = SoftPhoneHandler.getInstance().getActiveCallsList().values().stream().filter(c -> c != first).findFirst().get();

        assertTrue(app.find("ll_conference_join").isShown());
        app.tap("ll_conference_join"); // merge: alice is resumed and both calls join bob's conference
        until(app, "merged", () -> aliceLine.inConference() && sueLine.inConference() && !aliceLine.held()
                && first.isConferenceCall() && second.isConferenceCall());
        assertEquals(2, SoftPhoneHandler.getInstance().getConferenceUserCount());
        assertTrue(app.find("ll_conference_split").isShown());

        app.tap("ll_conference_split"); // split: both leave, the shown call (sue) stays, alice is held
        until(app, "split", () -> !aliceLine.inConference() && !sueLine.inConference() && !first.isConferenceCall()
                && !second.isConferenceCall() && aliceLine.held());
        assertFalse(sueLine.held());
        assertEquals(2, SoftPhoneHandler.getInstance().getActiveCallsList().size());

        // merged again, erin's call answered beside it holds the conference; resumed, erin is held
        app.tap("ll_conference_join");
        until(app, "merged again", () -> aliceLine.inConference() && sueLine.inConference() && !aliceLine.held());
        Phone erin = phone(server, "erin@acme", "erin123");
        erin.send("call", "<lineid>e1</lineid><number>212</number>" + OFFER);
        until(app, "third call ringing", () -> SoftPhoneHandler.getInstance().getActiveCallsList().size() == 3);
        app.tap("fb_accept_button");
        assertEquals("3", field(erin.next("webrtcanswer"), "status"));
        assertEquals("3", field(erin.next("callstatus"), "status"));
        assertTrue(app.until(() -> app.find("ll_top_header_conference").isShown()));
        Gateway.Line erinLine = server.gateway().lines("bob@acme").stream().filter(l -> l != aliceLine && l != sueLine).findFirst().get();
        app.tap("Resume");
        until(app, "erin held", erinLine::held);
        // the conference's own Hang up ends alice and sue; the screen stays on erin's held call, whose Hang up ends it
        app.tap("fb_hangup_button");
        until(app, "conference ended", () -> server.gateway().lines("bob@acme").size() == 1);
        assertTrue(app.await("SoftPhoneCallActivity"));
        until(app, "erin's held call shown", () -> "On Hold".equals(((TextView) app.find("tv_callstatus")).getText().toString()));
        assertTrue(erinLine.held());
        app.tap("fb_hangup_button");
        assertEquals("5", field(erin.next("callstatus"), "status"));
        alice.close();
        sue.close();
        erin.close();
    }

    @Test
    public void aNumbersCallHistoryListsItsCallsAndCallsItBack() throws Exception {
        Phone alice = phone(server, "alice@acme", "alice123");
        Phone sue = phone(server, "sue@acme", "sue123");
        Driver app = bob();
        connect(app, "211", alice);
        Thread.sleep(1100); // let the call last a second
        app.tap("fb_hangup_button");
        connect(app, "214", sue);
        app.tap("fb_hangup_button");
        until(app, "both calls logged", () -> callLogs().size() == 2);
        assertTrue(app.await("HomeActivity"));
        androidx.recyclerview.widget.RecyclerView recents = (androidx.recyclerview.widget.RecyclerView) app.find("recyclerview_call_logs");
        // the dial pad's Redial control swaps the dial pad for the list of recent calls
        assertFalse(recents.isShown());
        app.tap(app.current().getString(com.veldarix.mobile.streams.R.string.menu_title_redial));
        until(app, "recent calls listed", () -> recents.isShown() && recents.getChildCount() > 0);
        assertFalse(app.find("ll_softphone_dailpad").isShown());
        // the photo of alice's row (her name) opens the history of her number
        View aliceRow = null;
        for (int i = 0; i < recents.getChildCount(); i++) {
            View row = recents.getChildAt(i);
            if (row.findViewById(com.veldarix.mobile.streams.R.id.iv_image) != null && textOf(row).contains("Alice")) aliceRow = row;
        }
        assertTrue("no row of alice: " + textOf(recents), aliceRow != null);
        aliceRow.findViewById(com.veldarix.mobile.streams.R.id.iv_image).performClick();
        assertTrue(app.await("CallLogsActivity"));
        androidx.recyclerview.widget.RecyclerView history = (androidx.recyclerview.widget.RecyclerView) app.find("recyclerview_call_logs");
        until(app, "history listed", () -> history.getAdapter() != null && history.getAdapter().getItemCount() > 0);
        assertEquals(1, history.getAdapter().getItemCount()); // alice's call only, not sue's
        Gateway.Call first = server.gateway().calls().get(0);
        until(app, "row shown", () -> history.getChildCount() > 0);
        assertTrue(textOf(history.getChildAt(0)), textOf(history.getChildAt(0)).contains(first.duration() + "s")); // its duration

        app.tap("iv_audiocall"); // the call icon of the history screen calls the number back
        String offer = alice.next("webrtcoffer");
        assertEquals("Bob Baker(212)", field(offer, "caller"));
        assertEquals("alice@acme", server.gateway().lines("bob@acme").get(0).call().callee());
        alice.close();
        sue.close();
    }

    @Test
    public void theCallIconOfAContactsProfileCallsTheContact() throws Exception {
        Phone alice = phone(server, "alice@acme", "alice123");
        Driver app = bob();
        // alice's profile, as a direct chat's title opens it
        Activity home = app.current();
        home.startActivity(new Intent(home, com.veldarix.mobile.uiactivity.others.UserProfileActivity.class).putExtra("buddyname", "alice@acme"));
        assertTrue(app.await("UserProfileActivity"));
        app.tap("audio_call");
        assertTrue(app.await("SoftPhoneCallActivity"));
        String offer = alice.next("webrtcoffer");
        assertEquals("Bob Baker(212)", field(offer, "caller"));
        alice.send("accept", "<lineid>" + field(offer, "lineid") + "</lineid>" + ANSWER);
        until(app, "connected", () -> "Connected".equals(((TextView) app.find("tv_callstatus")).getText().toString()));
        assertEquals("alice@acme", server.gateway().lines("bob@acme").get(0).call().callee());
        alice.close();
    }

    @Test
    public void theRecordButtonRecordsTheCallAndTheRecordingIsStored() throws Exception {
        Phone alice = phone(server, "alice@acme", "alice123");
        Driver app = bob();
        SoftPhone call = connect(app, "211", alice);
        Gateway.Line line = server.gateway().lines("bob@acme").get(0);
        int before = server.communications().recordingIds("bob@acme").size();
        // the PBX tells the app the call may be recorded (IM 798, wscalltype 1): the record button shows
        assertTrue(app.until(() -> app.find("ll_call_recording").isShown()));
        app.tap("ll_call_recording"); // *5 on the call starts recording
        assertTrue(app.until(() -> line.recording() && call.isRecorded()));
        assertTrue(line.digits().endsWith("*5"));
        app.tap("ll_call_recording"); // *5 again stops it
        assertTrue(app.until(() -> !line.recording() && !call.isRecorded()));
        assertEquals(before + 1, server.communications().recordingIds("bob@acme").size());
        assertTrue(server.communications().recordingIds("alice@acme").isEmpty()); // alice recorded nothing
        // a recording still running when the call ends is stored too
        app.tap("ll_call_recording");
        assertTrue(app.until(call::isRecorded));
        app.tap("fb_hangup_button");
        assertTrue(app.until(() -> server.communications().recordingIds("bob@acme").size() == before + 2));
        // both are listed with bob's outbound call recordings
        com.veldarix.mobile.helper.CommunicationsHandler h = com.veldarix.mobile.helper.CommunicationsHandler.getInstance();
        h.sendWebReqForCallRecordings();
        assertTrue(app.until(() -> h.getSelectedRecordings(com.veldarix.mobile.fragment.smartbox.CallRecordingFragment.OUTBOUND, 0).stream()
                .filter(r -> "bob@acme to alice@acme".equals(((ContentValues) r).getAsString("displayfilename"))).count() == 2));
        alice.close();
    }

    @Test
    public void clickToCallFromBuddiesDialsTheColleaguesPickedNumber() throws Exception {
        Phone sue = phone(server, "sue@acme", "sue123");
        Driver app = bob();
        callOnDeskPhone(app);
        // sue's row on Buddies opens her chat; its call asks click to call for one of her three numbers, at the start's screen size
        app.tap("Buddies");
        app.tap("Sutton Sue- 214");
        assertTrue(app.await("StreamsActivity"));
        app.menu("audiocallback");
        assertTrue(app.await("CTCSettingsActivity"));
        app.tap("DID 15550200014 on");
        app.tap("Dial"); // below the numbers, which scroll
        assertEquals("Bob Baker(212)", field(sue.next("webrtcoffer"), "caller"));
        assertEquals("15550200014", server.gateway().callbacks().get(0).number);
        sue.close();
    }

    /** Home menu > Settings. */
    static void openSettings(Driver app) throws Exception {
        app.menu("menu_settings");
        assertTrue(app.await("SettingsUIActivity"));
    }

    @Test
    public void aceSwitchedOffKeepsDeskPhoneCallsOutOfTheAppAndOnShowsThemAgain() throws Exception {
        Phone alice = phone(server, "alice@acme", "alice123");
        Driver app = bob();
        callOnDeskPhone(app);
        openSettings(app);
        app.tap("rl_ace_settings");
        assertTrue(app.await("ACESettingsActivity"));
        assertTrue(((android.widget.CompoundButton) app.find("switch_ace_settings")).isChecked()); // on in bob's settings
        assertFalse(app.find("cvBluetoothView").isShown());
        app.tap("switch_ace_settings");
        assertEquals(0, WSSharePreferences.getInstance().getIntParam("ace_status"));
        assertEquals("ACE Disable", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        app.back();
        app.tap("rl_ace_settings"); // shown again as saved
        assertTrue(app.await("ACESettingsActivity"));
        assertFalse(((android.widget.CompoundButton) app.find("switch_ace_settings")).isChecked());
        app.back();
        app.back();
        assertTrue(app.await("HomeActivity"));

        // a call from bob's desk phone: with ACE off the app shows nothing of it
        dial(app, "211");
        assertTrue(app.await("CTCSettingsActivity"));
        app.tap("Dial");
        String line = field(alice.next("webrtcoffer"), "lineid");
        Gateway.Call call = server.gateway().callbacks().get(0);
        alice.send("accept", "<lineid>" + line + "</lineid>" + ANSWER);
        alice.send("hangup", "<lineid>" + line + "</lineid><confhangupflag>0</confhangupflag>");
        until(app, "call log", () -> !callLogs().isEmpty()); // after the call's ACE events on the same socket
        assertTrue(ACEHandler.getInstance().getCallList().isEmpty());

        // ACE on again: the next desk-phone call shows
        openSettings(app);
        app.tap("rl_ace_settings");
        assertTrue(app.await("ACESettingsActivity"));
        app.tap("switch_ace_settings");
        assertEquals(1, WSSharePreferences.getInstance().getIntParam("ace_status"));
        app.back();
        app.back();
        dial(app, "211");
        assertTrue(app.await("CTCSettingsActivity"));
        app.tap("Dial");
        alice.next("webrtcoffer");
        String uid = "1_" + server.gateway().callbacks().get(1).callid;
        until(app, "ringing on the desk phone", () -> ACEHandler.getInstance().getCallObject(uid) != null);
        alice.close();
    }

    /** The app's desk-phone (ACE) call of that id is there and connected. */
    private static boolean connectedOnDeskPhone(String uid) {
        ACECallObject call = ACEHandler.getInstance().getCallObject(uid);
        return call != null && call.getConnectedTime() > 0;
    }

    @Test
    public void aDeskPhoneCallMovedToTheSoftPhoneRingsItAndGoesOnThere() throws Exception {
        Phone alice = phone(server, "alice@acme", "alice123");
        Driver app = bob();
        callOnDeskPhone(app);
        dial(app, "211");
        assertTrue(app.await("CTCSettingsActivity"));
        app.tap("Dial");
        alice.send("accept", "<lineid>" + field(alice.next("webrtcoffer"), "lineid") + "</lineid>" + ANSWER);
        Gateway.Call call = server.gateway().callbacks().get(0);
        until(app, "connected on the desk phone", () -> connectedOnDeskPhone("1_" + call.callid));
        app.tap("Recents");
        View recents = app.current().getWindow().getDecorView();
        assertTrue(app.until(() -> Driver.showsPart(recents, "On IP1")));
        // Mobile call, preference *1: bob's soft phone rings with alice; he answers and talks to her there
        app.tap(callOption(recents, "Alice Archer (211)", R.drawable.sf_mobile_call));
        app.tap("*1 - Soft Phone");
        assertTrue(app.await("SoftPhoneCallActivity"));
        app.tap("fb_accept_button");
        assertEquals("3", field(alice.next("webrtcanswer"), "status"));
        until(app, "connected on the soft phone", () -> "Connected".equals(((TextView) app.find("tv_callstatus")).getText().toString()));
        assertEquals("transfer", call.endReason);
        assertEquals("alice@acme", server.gateway().lines("bob@acme").get(0).call().caller());
        alice.close();
    }

    @Test
    public void bluetoothAndAppLockSettingsAreKeptAndShownAgain() throws Exception {
        Driver app = bob();
        openSettings(app);
        app.tap("rl_bluetooth_settings");
        assertTrue(app.await("ACESettingsActivity"));
        assertFalse(app.find("cvACEView").isShown());
        assertTrue(((android.widget.CompoundButton) app.find("switch_bluetooth_settings")).isChecked()); // on until turned off
        app.tap("switch_bluetooth_settings");
        assertFalse(WSSharePreferences.getInstance().getBoolean("bt_status"));
        assertEquals("Bluetooth Disable", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // on again: Android 12 and later ask for the Bluetooth permission first; refused, it stays off
        app.tap("switch_bluetooth_settings");
        Activity screen = app.current();
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, ask.requestedPermissions[0]);
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        app.settle();
        assertFalse(WSSharePreferences.getInstance().getBoolean("bt_status"));
        app.tap("tv_cancel"); // the dialog telling why the permission is needed closes the screen
        assertTrue(app.await("SettingsUIActivity"));
        app.tap("rl_bluetooth_settings"); // shown again as saved
        assertTrue(app.await("ACESettingsActivity"));
        assertFalse(((android.widget.CompoundButton) app.find("switch_bluetooth_settings")).isChecked());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        app.tap("switch_bluetooth_settings");
        assertTrue(WSSharePreferences.getInstance().getBoolean("bt_status"));
        assertEquals("Bluetooth Enable", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        app.back();

        // app lock: turned on only after the device's lock (biometric prompt) is passed
        app.tap(app.current().getString(com.veldarix.mobile.streams.R.string.label_security_privacy));
        assertTrue(app.await("ACESettingsActivity"));
        assertFalse(app.find("llSecurityLockType").isShown());
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        app.tap("swSecurityAndPrivacy");
        assertTrue(((androidx.fragment.app.FragmentActivity) app.current()).getSupportFragmentManager()
                .findFragmentByTag("androidx.biometric.BiometricFragment") != null); // the device's prompt is up
        assertFalse(((android.widget.CompoundButton) app.find("swSecurityAndPrivacy")).isChecked()); // not before it is passed
        passBiometricPrompt();
        app.settle();
        assertTrue(WSSharePreferences.getInstance().getBoolParam("app_security_enabled"));
        assertTrue(app.find("llSecurityLockType").isShown());
        assertTrue(((android.widget.CompoundButton) app.find("rbEveryLunch")).isChecked());
        app.tap("rbAfter15Minutes");
        assertTrue(WSSharePreferences.getInstance().getParam("security_lock_type").startsWith("3_"));
        com.veldarix.mobile.security.SecurityAndPrivacyHandler lock = com.veldarix.mobile.security.SecurityAndPrivacyHandler.getInstance();
        assertFalse(lock.isShowSecurityLockToUser(false)); // 15 minutes have not passed
        app.back();
        app.tap(app.current().getString(com.veldarix.mobile.streams.R.string.label_security_privacy)); // shown again as saved
        assertTrue(app.await("ACESettingsActivity"));
        assertTrue(((android.widget.CompoundButton) app.find("rbAfter15Minutes")).isChecked());
        app.tap("swSecurityAndPrivacy"); // off: no lock, lock time back to every launch
        assertFalse(WSSharePreferences.getInstance().getBoolParam("app_security_enabled"));
        assertEquals("0", WSSharePreferences.getInstance().getParam("security_lock_type"));
        assertFalse(app.find("llSecurityLockType").isShown());
    }

    /** The device's biometric prompt reports success to the app's callback, as the system does once the user passes it. */
    static void passBiometricPrompt() throws Exception {
        Field f = com.veldarix.mobile.security.SecurityAndPrivacyHandler.class.getDeclaredField("authenticationCallback");
        f.setAccessible(true);
        java.lang.reflect.Constructor<androidx.biometric.BiometricPrompt.AuthenticationResult> result =
                androidx.biometric.BiometricPrompt.AuthenticationResult.class.getDeclaredConstructor(androidx.biometric.BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        ((androidx.biometric.BiometricPrompt.AuthenticationCallback) f.get(com.veldarix.mobile.security.SecurityAndPrivacyHandler.getInstance()))
                .onAuthenticationSucceeded(result.newInstance(null, androidx.biometric.BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
    }

    /** All text shown in a view and its children, joined. */
    static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) text.append(((TextView) view).getText()).append(' ');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) text.append(textOf(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
