package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.veldarix.mobile.socket.SoftPhoneSocket;
import com.veldarix.mobile.uiactivity.deeplinking.MSTeamsDeepLinkActivity;
import com.veldarix.stubserver.Meetings;
import com.veldarix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Deep links into the app: a Teams link into a signed-in app, a ConnectMe link through its Test screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectMeLinkTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        // the user has allowed the microphone and phone state, as a call asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        SignInTest.endProcess(); // as every class: the next test finds none of this one's receivers
        server.stop();
    }

    /** Opens an https VIEW link as the browser would hand it to the app. */
    private static void openTeamsLink(Driver app, String payload) throws Exception {
        String encoded = Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mainsite.example/msteams/" + encoded));
        intent.setClass(app.current(), MSTeamsDeepLinkActivity.class);
        app.current().startActivity(intent);
        app.settle();
    }

    @Test
    public void teamsLinkPlacesTheCallItNames() throws Exception {
        SoftphoneTest.Phone alice = new SoftphoneTest.Phone(server.gatewayUrl());
        assertTrue(alice.connectBlocking(10, TimeUnit.SECONDS));
        alice.send("<websoftphone method=\"register\"><name>alice-acme</name><key>" + ConnectMeTest.NodePeer.token(server, "alice@acme", "alice123")
                + "</key><softphonesessionid></softphonesessionid></websoftphone>");
        alice.id = SoftphoneTest.field(alice.next("regstatus"), "id");

        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        for (long end = System.currentTimeMillis() + 20000; !SoftPhoneSocket.getSoftPhoneSocketInstance().isSoftPhoneSocketConnected(); app.settle()) {
            assertTrue("softphone not registered", System.currentTimeMillis() < end);
        }

        // A payload that is no JSON, or names another user, places no call.
        openTeamsLink(app, "not json");
        openTeamsLink(app, "{\"number\":\"211\",\"agentid\":\"dave@globex\"}");
        assertEquals("HomeActivity", app.current().getClass().getSimpleName());

        openTeamsLink(app, "{\"number\":\"211\",\"agentid\":\"bob@acme\"}");
        assertTrue(app.await("SoftPhoneCallActivity"));
        assertTrue(SoftphoneTest.field(alice.next("webrtcoffer"), "caller").contains("Bob Baker(212)"));
    }

    /** The microphone not yet allowed: the Teams link asks for it and, once allowed, places the call. */
    @Test
    public void teamsLinkAsksForTheMicrophoneThenPlacesTheCall() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        SoftphoneTest.Phone alice = SoftphoneTest.phone(server, "alice@acme", "alice123");
        Driver app = SoftphoneTest.bob();

        openTeamsLink(app, "{\"number\":\"211\",\"agentid\":\"bob@acme\"}");
        app.allow();
        assertTrue(app.await("SoftPhoneCallActivity"));
        assertTrue(SoftphoneTest.field(alice.next("webrtcoffer"), "caller").contains("Bob Baker(212)"));
    }

    /** A guest's link, through Test (mute on, the route chosen, OK): back on the link's form, the guest joins. */
    @Test
    public void linkJoinThroughTheTestScreen() throws Exception {
        ConnectMeTest.NodePeer bob = new ConnectMeTest.NodePeer(server, "bob@acme", "bob123");
        Meetings.Meeting meeting = ConnectMeViewerTest.saveSession(server, "bob@acme", ConnectMeTest.NodePeer.token(server, "bob@acme", "bob123"), "Open day");
        bob.send("request", "join", new JSONObject().put("sessionid", bob.wsid + "_start").put("role", "connectme_start_moderator")
                .put("sid", meeting.sid).put("name", "bob@acme").put("mediatype", 3));
        assertNotNull(bob.awaitMethod("join"));

        Driver app = new Driver();
        ConnectMeViewerTest.open(app, meeting.tinyurl);
        ConnectMeViewerTest.awaitShown(app, "non_ws_user_name");
        app.tap("Test Connect");
        assertTrue(app.await("TestConnectMeSessionActivity"));
        app.allow(); // the camera, for the preview
        app.tap("Continue");
        app.tap("btn_mute");
        assertTrue(app.find("iv_talkinguser_mic_muted").isShown());
        app.tap("Audio settings");
        assertTrue(app.await("TestCMAudioCameraSettingsActivity"));
        app.tap("Device");
        app.back();
        assertTrue(app.await("TestConnectMeSessionActivity"));
        app.tap("OK");
        assertTrue(app.await("ConnectMeViewer"));
        app.type("non_ws_user_name", "Gina");
        app.tap("nonwsuser_submit");
        assertTrue(app.await("ConnectMeActivity"));
        assertNotNull("the guest never joined bob's room", bob.awaitMethod("adduserinfo"));
    }
}
