package com.veldarix.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.veldarix.mobile.uiactivity.deeplinking.ConnectMeViewer;
import com.veldarix.stubserver.Meetings;
import com.veldarix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A ConnectMe link opened by a signed-in user joins the session its moderator is in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectMeViewerTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String post(String url, String body, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** The user saves a session as their client would: a link id from the mediator, then opcode 50001. */
    static Meetings.Meeting saveSession(StubServer server, String user, String token, String title) throws Exception {
        String reply = post(server.accountUrl() + "Mobile_Streams/mobile_jspmediator.jsp", "origin=mobile_cmsession_opeartion&agentid=" + user + "&xauthtoken="
                + URLEncoder.encode(token, "UTF-8") + "&actionflag=gettinyurlandsessionid");
        Matcher tiny = Pattern.compile("<tinyurl>(.*?)</tinyurl><sessionid>(.*?)</sessionid>").matcher(reply);
        assertTrue(reply, tiny.find());
        JSONObject req = new JSONObject().put("opcode", 50001).put("event", 1).put("adhocscheduledflag", "1").put("conftitle", title)
                .put("tinyurl", tiny.group(1)).put("sessionid", tiny.group(2)).put("timezoneid", "1").put("agentid", user)
                .put("modes", new JSONObject().put("audio", 1).put("video", 1).put("sshare", 0)).put("startdate", "2026-12-15");
        assertTrue(post(server.apiUrl(), req.toString(), "X-AUTH-TOKEN", token, "opcode", "50001", "Content-type", "application/json").contains("\"200\""));
        return server.meetings().of(user).get(0);
    }

    @Test
    public void linkJoinsTheSessionTheModeratorIsIn() throws Exception {
        ConnectMeTest.NodePeer alice = new ConnectMeTest.NodePeer(server, "alice", "alice123");
        Meetings.Meeting meeting = saveSession(server, "alice", ConnectMeTest.NodePeer.token(server, "alice", "alice123"), "Design review");
        alice.send("request", "join", new JSONObject().put("sessionid", alice.wsid + "_start").put("role", "connectme_start_moderator")
                .put("sid", meeting.sid).put("name", "alice").put("mediatype", 3));
        assertNotNull(alice.awaitMethod("join"));

        Driver app = Driver.signIn("bob", "bob123");
        assertTrue(app.await("HomeActivity"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.accountUrl() + "sloader/wsvconf.jsp?connectmeid=" + meeting.tinyurl));
        link.setClass(app.current(), ConnectMeViewer.class);
        app.current().startActivity(link);
        assertTrue(app.await("ConnectMeActivity"));
        JSONObject joined = alice.awaitMethod("adduserinfo");
        assertNotNull("bob never joined alice's room", joined);
        assertTrue(server.node().inRoom(meeting.sid, "bob"));
    }
}
