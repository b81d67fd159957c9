/*
 * Robolectric tests of opening a ConnectMe session link, resolved as a browser would to the
 * activity that takes it. They cover a signed-in user joining, a guest giving a name and
 * optionally a PIN, and a link to no session. Sessions are saved straight over HTTP by saveSession
 * in two steps: the mediator returns a tinyurl and session id, then opcode 50001 saves the session
 * to the API. Moderators are ConnectMeTest.NodePeer clients joining with role
 * connectme_start_moderator. The tests watch their frames for adduserinfo and leave. Each test
 * runs against a fresh stub server.
 */
package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.stubserver.Meetings;
import com.veldarix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // Granted before each test, since every test builds its own Driver.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        SignInTest.endProcess();
        server.stop();
    }

    static String post(String url, String body, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // The \A delimiter makes the whole response a single token; an empty response yields "".
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** The user saves a session as their client would: a link id from the mediator, then opcode 50001. */
    static Meetings.Meeting saveSession(StubServer server, String user, String token, String title) throws Exception {
        return saveSession(server, user, token, title, new JSONObject());
    }

    /** As above, with further fields of the saved session (e.g. nomoderator). */
    static Meetings.Meeting saveSession(StubServer server, String user, String token, String title, JSONObject more) throws Exception {
        // First step: the mediator hands out a tinyurl and a session id for the new session.
        String reply = post(server.accountUrl() + "Mobile_Streams/mobile_jspmediator.jsp", "origin=mobile_cmsession_opeartion&agentid=" + user + "&xauthtoken="
                + URLEncoder.encode(token, "UTF-8") + "&actionflag=gettinyurlandsessionid");
        // The two elements must be adjacent and in this order; on failure the assertion message is
        // the whole reply.
        Matcher tiny = Pattern.compile("<tinyurl>(.*?)</tinyurl><sessionid>(.*?)</sessionid>").matcher(reply);
        assertTrue(reply, tiny.find());
        JSONObject req = new JSONObject().put("opcode", 50001).put("event", 1).put("adhocscheduledflag", "1").put("conftitle", title)
                .put("tinyurl", tiny.group(1)).put("sessionid", tiny.group(2)).put("timezoneid", "1").put("agentid", user)
                .put("modes", new JSONObject().put("audio", 1).put("video", 1).put("sshare", 0)).put("startdate", "2026-12-15");
        // Extra fields are copied on top of the defaults, and JSONObject.put replaces a default of
        // the same name; the PIN test adds "pin" this way.
        for (java.util.Iterator<String> k = more.keys(); k.hasNext(); ) {
            String key = k.next();
            req.put(key, more.get(key));
        }
        // The save counts as done when the reply contains "200" in quotes anywhere.
        assertTrue(post(server.apiUrl(), req.toString(), "X-AUTH-TOKEN", token, "opcode", "50001", "Content-type", "application/json").contains("\"200\""));
        // The first meeting the stub lists for the user; each test saves one per user, so it is
        // this one.
        return server.meetings().of(user).get(0);
    }

    @Test
    public void linkJoinsTheSessionTheModeratorIsIn() throws Exception {
        ConnectMeTest.NodePeer alice = new ConnectMeTest.NodePeer(server, "alice@acme", "alice123");
        Meetings.Meeting meeting = saveSession(server, "alice@acme", ConnectMeTest.NodePeer.token(server, "alice@acme", "alice123"), "Design review");
        // alice starts it as her app does: its start (msgtype 60), then its room
        ImPeer aliceIm = ImPeer.signIn(server, "alice@acme", "alice123");
        aliceIm.send("<Message id=\"504\"><msgtype>60</msgtype><cid>cm-start</cid><sid>" + meeting.sid
                + "</sid><msg>{\"mediatype\":3,\"moderatorname\":\"alice@acme\"}</msg></Message>");
        // Waits for the 506 reply that carries the cm-start cid before the moderator opens the
        // room.
        assertNotNull(aliceIm.await(f -> f.contains("<Message id=\"506\">") && f.contains("cm-start")));
        // The session id here ends in _start, not in the role name as in ConnectMeTest.join.
        alice.send("request", "join", new JSONObject().put("sessionid", alice.wsid + "_start").put("role", "connectme_start_moderator")
                .put("sid", meeting.sid).put("name", "alice@acme").put("mediatype", 3));
        assertNotNull(alice.awaitMethod("join"));

        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        // the link as the app shows, copies and mails it, opened in a browser or a mail: Android hands it to the activity that takes it
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(CMNewSessionHelper.getInstance().getConnectMeShortUrl(meeting.tinyurl)))
                .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo taker = app.current().getPackageManager().resolveActivity(link, 0);
        assertNotNull("no activity takes " + link.getData(), taker);
        // The resolved activity must be exported, or a browser outside the app could not start it.
        assertTrue(taker.activityInfo.exported);
        // Started with its component set to the resolved activity, from the application context,
        // which needs the NEW_TASK flag.
        RuntimeEnvironment.getApplication().startActivity(link.setClassName(taker.activityInfo.packageName, taker.activityInfo.name));
        assertTrue(app.await("ConnectMeActivity"));
        JSONObject joined = alice.awaitMethod("adduserinfo");
        assertNotNull("bob never joined alice's room", joined);
        assertTrue(server.node().inRoom(meeting.sid, "bob@acme"));
        // no dialog is left over the call screen
        app.settle();
        // Passes when no dialog was ever shown or the latest one is dismissed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // bob hangs up (the call screen's hang-up button; its bar is hidden until the screen is touched)
        ((ConnectMeActivity) app.current()).hangUp(null);
        app.settle();
        assertNotNull(alice.awaitMethod("leave"));
        // Once leave has reached alice, the server no longer lists bob in the room.
        assertTrue(!server.node().inRoom(meeting.sid, "bob@acme"));
        // signed in again, bob has the session's conversation among his chats; its start's details list him (You) beside alice
        assertTrue(app.signOut());
        app.logIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        assertTrue(app.until(() -> Driver.showsPart(app.current().getWindow().getDecorView(), "Created Connect Session")));
        app.tap("Created Connect Session");
        assertTrue(app.await("StreamsActivity"));
        // Retried until the details span is found and clicked, since the conversation's messages
        // may still be loading.
        assertTrue(app.until(() -> ConnectMeScreensTest.clickSpan(app.current().getWindow().getDecorView(), "ConnectMeDetailsClickableSpan")));
        assertTrue(app.await("CMSessionDetailsActivity"));
        assertTrue(app.until(() -> ConnectMeScreensTest.has(app.find("recyclerview_participants"), "You")));
        assertTrue(ConnectMeScreensTest.has(app.find("recyclerview_participants"), "Alice"));
    }

    /** Opens the session's link (as the app makes it) as a browser hands it over: Android gives it to the activity that takes it. */
    static void open(Driver app, String tinyurl) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(CMNewSessionHelper.getInstance().getConnectMeShortUrl(tinyurl)))
                .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo taker = app.current().getPackageManager().resolveActivity(link, 0);
        assertNotNull("no activity takes " + link.getData(), taker);
        RuntimeEnvironment.getApplication().startActivity(link.setClassName(taker.activityInfo.packageName, taker.activityInfo.name));
        // A link opened here lands on ConnectMeViewer, the screen that asks guests for their
        // details.
        assertTrue(app.await("ConnectMeViewer"));
    }

    /** Settles until the view is shown (at most 20 s). */
    static void awaitShown(Driver app, String id) throws Exception {
        assertTrue(id + " not shown", app.until(() -> app.current().findViewById(app.id(id)).isShown()));
    }

    @Test
    public void guestWithTheLinkGivesANameAndJoinsTheModeratorsRoom() throws Exception {
        ConnectMeTest.NodePeer bob = new ConnectMeTest.NodePeer(server, "bob@acme", "bob123");
        Meetings.Meeting meeting = saveSession(server, "bob@acme", ConnectMeTest.NodePeer.token(server, "bob@acme", "bob123"), "Open day");
        bob.send("request", "join", new JSONObject().put("sessionid", bob.wsid + "_start").put("role", "connectme_start_moderator")
                .put("sid", meeting.sid).put("name", "bob@acme").put("mediatype", 3));
        assertNotNull(bob.awaitMethod("join"));

        // not signed in: bob's link asks for a name, then joins as a guest (IM 746 -> 789, node proxy)
        Driver app = new Driver();
        open(app, meeting.tinyurl);
        awaitShown(app, "non_ws_user_name");
        app.type("non_ws_user_name", "Gina");
        app.tap("nonwsuser_submit");
        JSONObject joined = null;
        // Frames are polled straight off the queue rather than through await, so the app can
        // settle between polls; await would block the test thread for up to 10 s without settling.
        for (long end = System.currentTimeMillis() + 30000; joined == null && System.currentTimeMillis() < end; app.settle()) {
            // Drains whatever frames have arrived until adduserinfo shows up; frames taken here
            // are not added to seen.
            for (JSONObject f; joined == null && (f = bob.frames.poll()) != null; ) {
                if ("adduserinfo".equals(f.optString("method"))) joined = f;
            }
        }
        assertNotNull("the guest never joined bob's room", joined);
        // The guest's rname must end in _Gina, the typed name after an underscore.
        assertTrue(joined.toString(), joined.getJSONObject("data").getString("rname").endsWith("_Gina"));
        assertTrue(app.await("ConnectMeActivity"));
        hangUp(app);
        assertNotNull(bob.awaitMethod("leave"));
    }

    /** The guest taps Hang Up on the call screen (its bar shows on a touch of the screen). */
    private static void hangUp(Driver app) throws Exception {
        // The call bar is hidden until the screen is touched, so videocallview is tapped first
        // when no Hang Up is shown.
        if (Driver.partView(app.current().getWindow().getDecorView(), "Hang Up") == null) app.tap("videocallview");
        app.tap("Hang Up");
    }

    @Test
    public void linkToNoSessionSaysTheLinkIsInvalid() throws Exception {
        Driver app = new Driver();
        // No saved session has this tinyurl.
        open(app, "nosuch99");
        awaitShown(app, "invalidurl_msg");
        // With an invalid link, the name form must stay hidden.
        assertTrue(!app.find("nonwsuserform").isShown());
    }

    @Test
    public void guestNeedsTheSessionsPinAndWaitsForTheModerator() throws Exception {
        // The session gets a PIN through the extra fields of saveSession.
        Meetings.Meeting meeting = saveSession(server, "alice@acme", ConnectMeTest.NodePeer.token(server, "alice@acme", "alice123"), "Board",
                new JSONObject().put("pin", "2468"));
        Driver app = new Driver();
        open(app, meeting.tinyurl);
        awaitShown(app, "pin");
        app.type("non_ws_user_name", "Gina");
        app.type("pin", "1111");
        app.tap("nonwsuser_submit");
        // Settles until the PIN field shows an error, failing after 20 s.
        for (long end = System.currentTimeMillis() + 20000; ((EditText) app.find("pin")).getError() == null; app.settle()) {
            assertTrue("a wrong PIN was not refused", System.currentTimeMillis() < end);
        }
        // getError returns a CharSequence, so it is turned into a String before comparing.
        assertEquals(WorldSmartAlerts.ENTER_CORRECT_PIN, String.valueOf(((EditText) app.find("pin")).getError()));
        // the right PIN: alice is signed out, so she is offline with Try again; signed in, not there yet: the guest waits; once alice opens the room the guest joins
        app.type("pin", "2468");
        app.tap("nonwsuser_submit");
        awaitShown(app, "offline_message");
        // alice's token was fetched over HTTP only and she has no chat sign-in yet, so she shows
        // as offline.
        assertEquals("alice@acme is offline now. ", ((TextView) app.find("offline_message")).getText().toString());
        ImPeer aliceIm = ImPeer.signIn(server, "alice@acme", "alice123");
        // Waits for the frame with id 409 after her sign-in before the guest retries.
        assertNotNull(aliceIm.await(f -> f.contains("<Message id=\"409\"/>")));
        app.tap("Try again");
        awaitShown(app, "modertaornotjoined");
        ConnectMeTest.NodePeer alice = new ConnectMeTest.NodePeer(server, "alice@acme", "alice123");
        alice.send("request", "join", new JSONObject().put("sessionid", alice.wsid + "_start").put("role", "connectme_start_moderator")
                .put("sid", meeting.sid).put("name", "alice@acme").put("mediatype", 3));
        assertNotNull(alice.awaitMethod("join"));
        JSONObject joined = null;
        // A 40 s window that settles the app between polls of alice's queue, as in the guest test
        // above.
        for (long end = System.currentTimeMillis() + 40000; joined == null && System.currentTimeMillis() < end; app.settle()) {
            for (JSONObject f; joined == null && (f = alice.frames.poll()) != null; ) {
                if ("adduserinfo".equals(f.optString("method"))) joined = f;
            }
        }
        assertNotNull("the guest never joined once the moderator came", joined);
        assertTrue(joined.toString(), joined.getJSONObject("data").getString("rname").endsWith("_Gina"));
        assertTrue(app.await("ConnectMeActivity"));
        hangUp(app);
        assertNotNull(alice.awaitMethod("leave"));
    }
}
