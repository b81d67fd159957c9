/*
 * Robolectric tests that drive the app's ConnectMe screens against a fresh local stub server, with
 * the other parties played by test clients. ImPeer sends and awaits XML chat frames. NodePeer is a
 * WebSocket client of the stub's node proxy that signs in over HTTP and joins rooms by role.
 * Helpers build on each other: invite starts a session over chat and invites bob, join enters a
 * NodePeer into a room under a session id made of its wsid and role, and bobsSession lets bob
 * create and start his own session as its moderator. The tests then check what reaches each side.
 */
package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;


import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.connectme.CMRecurrenceActivity;
import com.veldarix.stubserver.Meetings;
import com.veldarix.stubserver.StubServer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** ConnectMe invitations (alice, a second client, plays the other party) and the recurrence screen; NodePeer, the node-proxy client the other party uses. */
@RunWith(RobolectricTestRunner.class)
public class ConnectMeTest {

    /**
     * The stub server for one test, started anew before each test and stopped after it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void stopServer() {
        SignInTest.endProcess();
        server.stop();
    }

    /** bob signed in, microphone, camera and phone granted. */
    private Driver signedIn() throws Exception {
        // Granted on the application's shadow before sign-in, so the call screens later find these
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        return app;
    }

    private static String alert() {
        // Yields null when no alert was ever shown or the latest one is dismissed, so a dismissed
        // dialog never passes for a new one.
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void declinedInvitationTellsTheModerator() throws Exception {
        Driver app = signedIn();
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        // The id of alice and bob's direct conversation, made a string by concatenation with the
        // empty literal.
        String session = invite(alice, "" + server.chat().directSid("alice@acme", "bob@acme"));
        assertTrue(app.await("ConnectMeActivity"));
        app.tap("fb_reject_button");
        // the refusal (254) reaches alice and bob's ringing room is gone
        assertNotNull("no refusal", alice.await(f -> f.contains("<msgtype>254</msgtype>") && f.contains("<commentvia>" + session + "</commentvia>")));
        // A null room shows that the handler no longer keeps a room under the session id.
        assertNull(ConnectMeHandler.getInstance().getRoomObjWithId(session));
        alice.close();
    }

    /** The recurrence screen of a new session: a weekly rule needs a day and an end date after the start. */
    @Test
    public void recurrenceScreenChecksTheWeeklyRuleAndItsEndDate() throws Exception {
        // The end date is five days before the start date, so the end-date check fails until
        // end_date_result is replaced further down.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CMRecurrenceActivity.class).putExtra("startdate", "2027-01-10")
                .putExtra("enddate", "2027-01-05").putExtra("enddatetype", "3").putExtra("recurrence", "");
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are touched.
        CMRecurrenceActivity screen = Robolectric.buildActivity(CMRecurrenceActivity.class, open).setup().get();
        ((CompoundButton) screen.findViewById(R.id.cm_switch_recur)).setChecked(true);
        Spinner repeat = screen.findViewById(R.id.spinnerrecurrence);
        // Position 1 is the option that shows weekly_recur, as asserted next; the saved rule
        // reports it as cmrecurrencetype 2.
        repeat.setSelection(1);
        // Runs the spinner's pending selection callback, which is what shows the weekly views,
        // before their visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.weekly_recur).isShown());
        // every 0 weeks is no rule
        ((TextView) screen.findViewById(R.id.weekly_week)).setText("0");
        // The done item is handed straight to the activity as a RoboMenuItem with the menu_done
        // id, with no menu inflated.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        assertEquals(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN, alert());
        // Dismissed so that the next alert() call reflects only a dialog raised after this point.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // every 2 weeks, on today's weekday (chosen from the start) and the next day
        ((TextView) screen.findViewById(R.id.weekly_week)).setText("2");
        String[] days = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and this gives the next day with
        // wraparound: Tuesday 3 gives 4, Saturday 7 gives 1.
        int other = today % 7 + 1;
        // days[other - 1] turns the 1-based weekday into the view id's name, which is then looked
        // up at run time. Only this day is clicked; today's day must already be selected, as the
        // cmdayid check below requires.
        screen.findViewById(screen.getResources().getIdentifier(days[other - 1], "id", screen.getPackageName())).performClick();
        // the end date lies before the start date
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        assertEquals(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_ENDDATE, alert());
        // The end-date alert must leave the screen open.
        assertTrue(!screen.isFinishing());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((TextView) screen.findViewById(R.id.end_date_result)).setText("2027-03-31");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        assertTrue(screen.isFinishing());
        // The rule comes back as a JSON string in the result intent's recurrence extra.
        JSONObject rule = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("recurrence"));
        assertEquals("2", rule.getString("cmrecurrencetype"));
        assertEquals("2", rule.getString("cmrepeatevery"));
        String chosen = rule.getJSONArray("cmdayid").toString();
        // Day ids are matched as quoted strings in the array's text, e.g. "3" for Tuesday, so
        // numbers stored unquoted would fail.
        assertTrue(chosen, chosen.contains("\"" + today + "\"") && chosen.contains("\"" + other + "\""));
        assertEquals("2027-03-31", rule.getString("cmreccurenddateresult"));
    }

    /** A new session's monthly rule on its second option ("The" week and day) keeps the week and day its spinners show: reopened, they show them. */
    @Test
    public void monthlyRuleOnItsWeekAndDayOptionKeepsTheWeekAndDayShown() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        app.tap("ConnectMeVideo");
        assertTrue(app.await("CMWhatsNewActivity"));
        // The ConnectMeTabTest helper waits for the home screen again after the what's-new screen.
        assertTrue(ConnectMeTabTest.await(app, "HomeActivity"));
        app.menu("create_cm_session");
        assertTrue(app.await("CMNewSessionActivity"));
        app.tap("SCHEDULED");
        app.tap("Recurrence");
        assertTrue(app.await("CMRecurrenceActivity"));
        app.tap("cm_switch_recur");
        app.tap("spinnerrecurrence");
        app.tap("REPEAT MONTHLY");
        app.tap("monthly_recur_two");
        // The week and day the spinners show before done are the values the reopened screen must
        // show again.
        String week = ((Spinner) app.find("spinner_monthlytype_week")).getSelectedItem().toString();
        String day = ((Spinner) app.find("spinner_monthly_weekday")).getSelectedItem().toString();
        app.menu("menu_done");
        assertTrue(app.await("CMNewSessionActivity"));
        app.tap("Recurrence");
        assertTrue(app.await("CMRecurrenceActivity"));
        assertTrue(((CompoundButton) app.find("monthly_recur_two")).isChecked());
        // Week and day are joined with a space and compared at once, so a mismatch in either one
        // fails and shows both.
        assertEquals(week + " " + day, ((Spinner) app.find("spinner_monthlytype_week")).getSelectedItem() + " "
                + ((Spinner) app.find("spinner_monthly_weekday")).getSelectedItem());
    }

    /** The first element's text in an XML frame. */
    private static String el(String frame, String name) {
        // a finds the first start tag and b the first end tag. A missing start tag (a = -1) or an
        // end tag before it yields "".
        int a = frame.indexOf("<" + name + ">"), b = frame.indexOf("</" + name + ">");
        // a + name.length() + 2 skips the "<name>" tag. For "<smsgid>77</smsgid>", a = 0 and b =
        // 10, so substring(8, 10) gives "77".
        return a < 0 || b < a ? "" : frame.substring(a + name.length() + 2, b);
    }

    /** alice starts a session in her conversation with bob (504 msgtype 60) and invites him (250); returns the session's id. */
    private String invite(ImPeer alice, String sid) throws Exception {
        alice.send("<Message id=\"504\"><msgtype>60</msgtype><cid>cm-start</cid><sid>" + sid
                + "</sid><msg>{\"mediatype\":3,\"moderatorname\":\"alice@acme\"}</msg></Message>");
        // The smsgid of the reply carrying cm-start becomes the session id, sent as commentvia in
        // the invitation and used as its key by both sides.
        String session = el(alice.await(f -> f.contains("<cid>cm-start</cid>")), "smsgid");
        // nodeproxyurl points the invitee's app at the stub's node proxy.
        alice.send("<Message id=\"504\"><msgtype>250</msgtype><cid>cm-invite</cid><sid>" + sid + "</sid><commentvia>" + session
                + "</commentvia><msg>{\"mediatype\":3,\"users\":[\"bob@acme\"],\"moderatorname\":\"alice@acme\",\"nodeproxyurl\":\""
                + server.nodeUrl() + "\"}</msg></Message>");
        return session;
    }

    @Test
    public void invitationRingsTheInviteeWhoAcceptsAndJoinsTheRoom() throws Exception {
        Driver app = signedIn();
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        NodePeer aliceNode = new NodePeer(server, "alice@acme", "alice123");
        String sid = "" + server.chat().directSid("alice@acme", "bob@acme");
        // alice joins as moderator before inviting, so her room exists when bob accepts.
        join(aliceNode, "connectme_start_moderator", sid, "alice@acme");
        String session = invite(alice, sid);

        // bob's app rings (530): the incoming screen of a room kept under the session id
        assertTrue(app.await("ConnectMeActivity"));
        ConnectMeRoom room = ConnectMeHandler.getInstance().getRoomObjWithId(session);
        assertNotNull(room);
        assertTrue(room.isIncoming());
        assertEquals("alice@acme", room.getModerator());
        app.tap("fb_accept_button");
        // the acceptance (251) reaches alice, and bob's session joins her room
        assertNotNull("no acceptance", alice.await(f -> f.contains("<msgtype>251</msgtype>") && f.contains("<commentvia>" + session + "</commentvia>")));
        // The loop checks the server first and lets the app settle between checks; the assertion
        // inside fails the test once 20 s have passed without bob in the room.
        for (long end = System.currentTimeMillis() + 20000; !server.node().inRoom(sid, "bob@acme"); app.settle()) {
            assertTrue("bob never joined the room", System.currentTimeMillis() < end);
        }
        // The moderator's client receives adduserinfo for the newcomer, whose data.rname holds
        // bob's name.
        assertEquals("bob@acme", aliceNode.await(f -> "adduserinfo".equals(f.optString("method"))).getJSONObject("data").getString("rname"));
        // bob hangs up (the call screen's button): the room hears him leave
        ((ConnectMeActivity) app.current()).hangUp(null);
        app.settle();
        assertNotNull(aliceNode.awaitMethod("leave"));
        alice.close();
    }

    /** bob makes a session on the ConnectMeVideo tab (tapping the views given on its screen) and starts it from its row: he moderates its room. */
    private Meetings.Meeting bobsSession(Driver app, String... taps) throws Exception {
        // Granted here because this path signs in through Driver.signIn directly, not through
        // signedIn().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
        // The taps are passed on to ConnectMeTabTest.sessionMade and applied while the session is
        // being made.
        Meetings.Meeting meeting = ConnectMeTabTest.sessionMade(app, server, "bob@acme", "Harbour briefing", taps);
        app.tap("cm_start");
        assertTrue(ConnectMeTabTest.await(app, "ConnectMeActivity"));
        // The server must list bob in the meeting's room, which marks him as its first member, the
        // moderator.
        assertTrue(app.until(() -> server.node().inRoom(meeting.sid, "bob@acme")));
        return meeting;
    }

    /** The participant's client joins the room (its start session) and publishes audio and video; bob's app lists it. */
    private static void publishes(Driver app, NodePeer p, String sid, String user) throws Exception {
        // Three joins on one socket, each under its own session id (wsid_role). Each join waits
        // for the reply to its own session before the next is sent.
        for (String role : new String[] {"connectme_start_viewer", "connectme_publisher", "connectme_publisher_audio"}) join(p, role, sid, user);
        // The participant counts as listed once the app's node-proxy room has it as a key of its
        // user list.
        assertTrue(app.until(() -> NodeProxyHandler.getInstance().getRoomObject().getUserList().containsKey(user)));
    }

    /** The view of that id in the list row showing the text. */
    private static View inRow(Driver app, String text, String id) {
        // Climbs from the view showing the text to the nearest ancestor that holds a view with
        // that id, so the id is taken from the same row, not from the first row on screen.
        View row = Driver.partView(app.current().getWindow().getDecorView(), text);
        while (row.findViewById(app.id(id)) == null) row = (View) row.getParent();
        return row.findViewById(app.id(id));
    }

    @Test
    public void participantsPublishOnceAndTheModeratorsMutesReachTheirOwnSessions() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        Meetings.Meeting meeting = bobsSession(app);
        NodePeer alice = new NodePeer(server, "alice@acme", "alice123"), erin = new NodePeer(server, "erin@acme", "erin123");
        publishes(app, alice, meeting.sid, "alice@acme");
        publishes(app, erin, meeting.sid, "erin@acme");
        // bob's app joins each once: alice hears of few publishers (no re-joins)
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) app.settle();
        // A one-element array, because the lambda cannot assign a local int.
        int[] frames = {0};
        // The predicate only counts and never matches, because the count stays positive. await
        // therefore goes through every frame in seen and every frame that arrives within its 10 s
        // window, then returns null.
        alice.await(f -> ++frames[0] < 0);
        // Fewer than 30 frames in all is the bound that rules out re-joins.
        assertTrue("frames: " + frames[0], frames[0] < 30);
        // bob's sheet on each participant: Mute Audio, then Mute Video reach that participant's client
        app.tap("btn_outgoing_participants");
        assertTrue(ConnectMeTabTest.await(app, "ModeratorFeaturesActivity"));
        for (NodePeer p : new NodePeer[] {alice, erin}) {
            // Rows show the capitalised display names, not the account ids.
            String name = p == alice ? "Alice" : "Erin";
            for (String mute : new String[] {"bt_audioMute", "bt_videoMute"}) {
                // The name is waited for before each of the two mutes, since each mute goes back
                // through the row's sheet.
                assertTrue(app.until(() -> Driver.showsPart(app.current().getWindow().getDecorView(), name)));
                // ib_more in that participant's row opens the sheet holding the mute buttons.
                app.tap(inRow(app, name, "ib_more"));
                app.tap(mute);
            }
            // Both methods must reach that participant's own client. await also searches seen, so
            // the order in which the two frames arrive does not matter.
            assertNotNull(name, p.await(f -> "remotemute".equals(f.optString("method"))));
            assertNotNull(name, p.await(f -> "remotevideomute".equals(f.optString("method"))));
        }
    }

    @Test
    public void participantRecordsTheSessionIntoHisConnectMeRecordings() throws Exception {
        Driver app = signedIn();
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        NodePeer aliceNode = new NodePeer(server, "alice@acme", "alice123");
        String sid = "" + server.chat().directSid("alice@acme", "bob@acme");
        join(aliceNode, "connectme_start_moderator", sid, "alice@acme");
        invite(alice, sid);
        assertTrue(app.await("ConnectMeActivity"));
        app.tap("fb_accept_button");
        assertTrue(app.until(() -> server.node().inRoom(sid, "bob@acme")));
        // alice turns recording off for all: bob is told and his Record Session goes; on again, it is back
        for (int active : new int[] {1, 0}) {
            // The request comes from alice's moderator session (wsid_connectme_start_moderator),
            // the same id that join built for her. With active 1 bob is told "disabled" and the
            // button hides; with 0 he is told "enabled" and it shows.
            aliceNode.send("request", "recordingdisable", new JSONObject().put("sessionid", aliceNode.wsid + "_connectme_start_moderator").put("sid", sid).put("active", active));
            String told = "Moderator has " + (active == 1 ? "disabled" : "enabled") + " Recording";
            assertTrue(told, app.until(() -> told.equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(active == 0, app.find("btn_record_session").isShown());
        }
        // bob, a participant, records: Record Session, save to SmartBox, start; alice's room hears it
        app.tap("btn_record_session");
        assertTrue(ConnectMeTabTest.await(app, "ConnectMeRecordingActivity"));
        // SmartBox is picked as the destination before the recording starts.
        app.tap("rb_smartbox");
        app.tap("btn_start_stop_recording");
        assertTrue(ConnectMeTabTest.await(app, "ConnectMeActivity"));
        ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
        assertTrue(app.until(() -> room.getRecordingStartTime() != 0));
        // The moderator's client hears recordingupdate with data.active true.
        assertTrue(aliceNode.awaitMethod("recordingupdate").getJSONObject("data").getBoolean("active"));
        // and stops it, after the confirmation: it is kept in his ConnectMe recordings
        app.tap("btn_record_session");
        // Stopping asks for confirmation; its positive button is clicked straight on the latest
        // dialog.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.until(() -> room.getRecordingStartTime() == 0));
        // The stream over the stub's recording folder for bob and this sid is closed by
        // try-with-resources. Exactly one file must carry the Connect_Conference_ prefix.
        try (Stream<Path> files = Files.list(server.smartbox().recording("bob@acme", sid))) {
            assertEquals(1, files.filter(f -> f.getFileName().toString().startsWith("Connect_Conference_")).count());
        }
        alice.close();
    }

    /** More, Participants, Participant Capabilities: the roles screen of bob's session. */
    private static void roles(Driver app) throws Exception {
        // Opens the More menu's cm_participants item on the call screen.
        ConnectMeTabTest.more(app, R.id.cm_participants);
        assertTrue(ConnectMeTabTest.await(app, "CMCallOptionsActivity"));
        app.tap("cm_customParticipntCapabilities");
        assertTrue(ConnectMeTabTest.await(app, "CMAddContactsActivity"));
    }

    @Test
    public void participantCapabilitiesReachEveryParticipantAndReopenAsSet() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        // While the session is made, its Participant Profile is set to Audience (cb_audience)
        // before navigating back up.
        Meetings.Meeting meeting = bobsSession(app, "Participant Profile", "cb_audience", "Navigate up");
        NodePeer alice = new NodePeer(server, "alice@acme", "alice123"), erin = new NodePeer(server, "erin@acme", "erin123");
        // Both join as viewers; their viewer session ids are what the capability updates must
        // name.
        for (NodePeer p : new NodePeer[] {alice, erin}) join(p, "connectme_start_viewer", meeting.sid, p == alice ? "alice@acme" : "erin@acme");
        // Waits until bob's room lists at least two added users, so both rows exist on the roles
        // screen.
        assertTrue(app.until(() -> NodeProxyHandler.getInstance().getRoomObject().getAddUsersInfoList().size() >= 2));
        // the screen starts from the saved session's roles (profile Audience: both in it); alice goes to Speaker, Apply
        roles(app);
        assertEquals("Audience", ((TextView) app.find("bt_profileType")).getText().toString());
        for (String name : new String[] {"Alice", "Erin"}) assertTrue(name, ((CompoundButton) inRow(app, name, "rb_audience")).isChecked());
        // Only alice moves to Speaker; erin stays in Audience.
        app.tap(inRow(app, "Alice", "rb_speaker"));
        app.tap("Apply");
        // every participant hears the roles, each with its own
        for (NodePeer p : new NodePeer[] {alice, erin}) {
            // Each client waits for its own update, which must name its viewer session as
            // rsessionid.
            JSONObject roles = p.awaitMethod("user_capabilities_update").getJSONObject("data");
            assertEquals(p.wsid + "_connectme_start_viewer", roles.getString("rsessionid"));
            // alice, now Speaker, gets type 1; erin, still Audience, gets type 2.
            assertEquals(p == alice ? 1 : 2, roles.getInt("user_capability_type"));
        }
        // reopened, the screen shows them
        assertTrue(ConnectMeTabTest.await(app, "ConnectMeActivity"));
        roles(app);
        assertTrue(((CompoundButton) inRow(app, "Alice", "rb_speaker")).isChecked());
        // Moving one participant leaves the profile label at Audience.
        assertEquals("Audience", ((TextView) app.find("bt_profileType")).getText().toString());
    }

    // ---- node proxy: two participants, each a WebSocket client ----

    /** One node-proxy client: signs in over the accounts page, connects, and keeps the frames it gets. */
    static final class NodePeer {
        /**
         * Written on the WebSocket's own thread in onMessage and read on the test thread, so it is
         * a blocking queue; messages that are not JSON are dropped.
         */
        final LinkedBlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
        /**
         * Frames already taken from the queue, matched or not, kept so that a later await can
         * still find them; only the test thread touches this list.
         */
        final List<JSONObject> seen = new ArrayList<>();
        final WebSocketClient socket;
        /**
         * Assigned from the connect reply; join builds session ids from it as wsid_role.
         */
        final String wsid;

        NodePeer(StubServer server, String user, String password) throws Exception {
            // Fetched over HTTP before the socket opens, then sent as the sessionkey of the
            // connect request.
            String token = token(server, user, password);
            socket = new WebSocketClient(new URI(server.nodeUrl())) {
                @Override public void onOpen(ServerHandshake h) { }
                @Override public void onMessage(String m) { try { frames.add(new JSONObject(m)); } catch (Exception ignored) { } }
                @Override public void onClose(int code, String reason, boolean remote) { }
                @Override public void onError(Exception ex) { }
            };
            // Waits up to 10 s for the handshake; false fails the test.
            assertTrue(socket.connectBlocking(10, TimeUnit.SECONDS));
            send("request", "connect", new JSONObject().put("name", user).put("sessionkey", token).put("ack", true).put("smsgid", ""));
            // The constructor blocks until the connect reply; if none arrives, await returns null
            // and the call on it throws, so construction fails.
            wsid = await(f -> "connect".equals(f.optString("method"))).getJSONObject("data").getString("wsid");
        }

        void send(String type, String method, JSONObject data) throws Exception {
            // Each request gets a cid from System.nanoTime(), which sets it apart from the others.
            socket.send(new JSONObject().put("type", type).put("method", method).put("cid", "c" + System.nanoTime()).put("data", data).toString());
        }

        JSONObject await(Predicate<JSONObject> match) throws Exception {
            // Searching seen first lets a frame polled by an earlier await satisfy this one too;
            // the same frame can be returned more than once.
            for (JSONObject f : seen) if (match.test(f)) return f;
            // The 10 s deadline is fixed once, and each poll waits only for the time left until
            // it.
            for (long end = System.currentTimeMillis() + 10000, left; (left = end - System.currentTimeMillis()) > 0; ) {
                JSONObject f = frames.poll(left, TimeUnit.MILLISECONDS);
                // null means the deadline passed with no frame, so the loop ends and await returns
                // null.
                if (f == null) break;
                seen.add(f);
                if (match.test(f)) return f;
            }
            return null;
        }

        JSONObject awaitMethod(String method) throws Exception {
            return await(f -> method.equals(f.optString("method")));
        }

        static String token(StubServer server, String user, String password) throws Exception {
            // The password goes as the lowercase MD5 hex of its UTF-8 bytes, and all fields travel
            // as request headers.
            HttpURLConnection login = post(server.accountUrl() + "auth/ClientLoginServlet", "username", user,
                    "password", md5(password), "WS_SYSTEM_ID", "node-peer");
            String token = login.getHeaderField("xauthtoken");
            // When the login answers protocoltype 403, the device is registered with the authkey
            // from that answer and the code the stub issued, and the token is taken from the
            // registration instead.
            if ("403".equals(login.getHeaderField("protocoltype"))) {
                token = post(server.accountUrl() + "auth/RegisterClientDevice", "username", user, "authkey", login.getHeaderField("authkey"),
                        "regtype", "0", "verificationcode", server.issuedCode(user)).getHeaderField("xauthtoken");
            }
            return token;
        }

        private static HttpURLConnection post(String url, String... headers) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            // Parameters are sent as name/value header pairs from the varargs, with no request
            // body; an odd count would overrun the array.
            for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
            // Reading the response code sends the request, so the response headers can be read
            // afterwards.
            c.getResponseCode();
            return c;
        }

        private static String md5(String text) throws Exception {
            StringBuilder sb = new StringBuilder();
            // %02x on a Byte formats it unsigned (negative values get 2^8 added), so each byte
            // gives two hex digits and the digest 32.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        }
    }

    private static JSONObject join(NodePeer p, String role, String room, String name) throws Exception {
        // Session ids are wsid_role, so one client can hold several sessions in the same room, one
        // per role.
        String session = p.wsid + "_" + role;
        p.send("request", "join", new JSONObject().put("sessionid", session).put("role", role).put("sid", room).put("name", name).put("mediatype", 3));
        // Only the join reply naming this session id matches, so replies to the client's other
        // joins are skipped and stay in seen.
        return p.await(f -> "join".equals(f.optString("method")) && session.equals(f.optJSONObject("data").optString("sessionid")));
    }
}
