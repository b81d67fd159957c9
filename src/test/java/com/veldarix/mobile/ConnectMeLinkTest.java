package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.veldarix.mobile.socket.SoftPhoneSocket;
import com.veldarix.mobile.uiactivity.deeplinking.MSTeamsDeepLinkActivity;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Deep links into a signed-in app (one app per JVM, so one test). */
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
}
