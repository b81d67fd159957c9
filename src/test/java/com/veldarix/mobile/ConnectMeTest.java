package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.connectme.CMRecurrenceActivity;
import com.veldarix.mobile.helper.connectme.CMManageExistingSessionHelper;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.stubserver.Meetings;
import com.veldarix.stubserver.StubServer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** ConnectMe meetings and deep links against the server replacement (sessions, node proxy signalling, links). */
@RunWith(RobolectricTestRunner.class)
public class ConnectMeTest {

    private StubServer server;
    private final Map<String, List<String[]>> heard = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void stopServer() {
        SignInTest.endProcess();
        server.stop();
    }

    private Driver signedIn() throws Exception {
        Driver app = Driver.signIn("bob", "bob123");
        assertTrue(app.await("HomeActivity"));
        return app;
    }

    /** Keeps the app's notifications of these names (their message and arguments). */
    private void listen(String... names) {
        IntentFilter filter = new IntentFilter();
        for (String n : names) {
            filter.addAction(n);
            heard.put(n, new ArrayList<>());
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String[] args = intent.getStringArrayExtra("ARGUMENTS");
                String[] row = new String[1 + (args == null ? 0 : args.length)];
                row[0] = intent.getStringExtra("MESSAGE");
                if (args != null) System.arraycopy(args, 0, row, 1, args.length);
                heard.get(intent.getAction()).add(row);
            }
        }, filter);
    }

    /** Settles until a notification of that name arrives (at most 20 s); returns it. */
    private String[] awaitHeard(Driver app, String name) throws Exception {
        assertTrue("no " + name, app.until(() -> !heard.get(name).isEmpty()));
        return heard.get(name).remove(0);
    }

    /** The request the new-session screen builds for an ad-hoc session (ConnectMeSessionFragment.cmAdhocDetailsToSaveSession). */
    private static JSONObject adhoc(String event, String tinyurl, String sessionid, String title, String roomPin) throws Exception {
        JSONObject req = new JSONObject();
        req.put("opcode", 50001);
        req.put("adhocscheduledflag", "1");
        req.put("event", Integer.parseInt(event));
        req.put("waitingRoomEnableDisable", "0");
        req.put("nomoderator", "0");
        req.put("jwm_email_enable_disable", "0");
        req.put("agentid", "bob");
        req.put("conftitle", title);
        req.put("meeting_room_moderator", roomPin.isEmpty() ? "" : "bob");
        req.put("meeting_room_session_pin", roomPin);
        req.put("is_it_meetingroom", roomPin.isEmpty() ? 0 : 1);
        req.put("created_by", "bob");
        req.put("modes", new JSONObject().put("audio", 1).put("video", 1).put("sshare", 0));
        req.put("tinyurl", tinyurl);
        req.put("sessionid", sessionid);
        req.put("timezoneid", CMNewSessionHelper.getInstance().getTimeZoneReultName(TimeZone.getDefault().getDisplayName().trim(), true));
        req.put("invitedlist", new JSONArray().put(new JSONObject().put("userid", "alice")));
        req.put("personalmsg", "");
        req.put("startdate", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()));
        req.put("reqorg", 2);
        return req;
    }

    /** Asks the server for a fresh link id as the new-session screen does; returns {tinyurl, sessionid}. */
    private String[] reserve(Driver app) throws Exception {
        CMNewSessionHelper.getInstance().getTinyUrlSessionIdFromServer();
        String[] got = awaitHeard(app, "notification_connecetme_tinyurl_info");
        assertEquals("cmadhocsessionsave", got[0]);
        assertTrue(!got[1].isEmpty() && !got[2].isEmpty());
        return new String[]{got[1], got[2]};
    }

    private List<String> localTitles() {
        CMManageExistingSessionHelper.getInstance().readCMExistingSessionFromLocalDB();
        List<String> titles = new ArrayList<>();
        for (ContentValues cv : CMManageExistingSessionHelper.getInstance().existingSessionList) titles.add(cv.getAsString("displayname"));
        return titles;
    }

    /** One app per JVM: the session jobs and their rules run in one sign-in. */
    @Test
    public void sessionIsCreatedListedEditedDeletedAndChecked() throws Exception {
        Driver app = signedIn();
        listen("notification_connecetme_tinyurl_info", "notification_connecetme_save_success", "ws_notification_show_error_in_cm_session_save",
                "notification_connectme_session_delete_status", "notification_connectme_existing_session_list");
        String[] link = reserve(app);

        CMManageExistingSessionHelper.getInstance().sendAPIReqOfCMSesstionEvents(adhoc("1", link[0], link[1], "Weekly sync", "").toString(), "50001", "create", "");
        awaitHeard(app, "notification_connecetme_save_success");
        assertEquals("Weekly sync", server.meetings().of("bob").get(0).get("conftitle"));
        assertEquals(1, server.meetings().of("alice").size());

        // The list as the ConnectMe tab loads it: cached rows, then the server's list.
        CMManageExistingSessionHelper.getInstance().deleteAllCMSessionsRecord();
        CMManageExistingSessionHelper.getInstance().loadCMExistingSessionFromServer();
        String[] list;
        do list = awaitHeard(app, "notification_connectme_existing_session_list"); while (!"successupdateexistingsessionlist".equals(list[0]));
        assertEquals(List.of("Weekly sync"), localTitles());

        CMManageExistingSessionHelper.getInstance().sendAPIReqOfCMSesstionEvents(adhoc("2", link[0], link[1], "Daily sync", "").toString(), "50001", "edit", "");
        awaitHeard(app, "notification_connecetme_save_success");
        assertEquals("Daily sync", server.meetings().of("bob").get(0).get("conftitle"));
        assertEquals(List.of("Daily sync"), localTitles());

        CMManageExistingSessionHelper.getInstance().deleteOperationRequestToServer(link[0]);
        assertEquals("200", awaitHeard(app, "notification_connectme_session_delete_status")[0]);
        assertTrue(server.meetings().of("bob").isEmpty());
        assertTrue(localTitles().isEmpty());

        // Rules: a link id the server never handed out is refused; deleting what is not there fails.
        CMManageExistingSessionHelper.getInstance().sendAPIReqOfCMSesstionEvents(adhoc("1", "madeup12", "1", "Mine", "").toString(), "50001", "create", "");
        awaitHeard(app, "ws_notification_show_error_in_cm_session_save");
        CMManageExistingSessionHelper.getInstance().deleteOperationRequestToServer("madeup12");
        assertEquals("201", awaitHeard(app, "notification_connectme_session_delete_status")[0]);
        assertTrue(server.meetings().of("bob").isEmpty());

        // A meeting room PIN under 4 digits is refused; a saved room's PIN is checked.
        link = reserve(app);
        CMManageExistingSessionHelper.getInstance().sendAPIReqOfCMSesstionEvents(adhoc("1", link[0], link[1], "Board room", "12").toString(), "50001", "create", "");
        awaitHeard(app, "ws_notification_show_error_in_cm_session_save");
        CMManageExistingSessionHelper.getInstance().sendAPIReqOfCMSesstionEvents(adhoc("1", link[0], link[1], "Board room", "4321").toString(), "50001", "create", "");
        awaitHeard(app, "notification_connecetme_save_success");
        assertTrue(mediator("mobile_meetingroom_pin_validation", "meeting_session_pin", "0000", "connectmeid", link[0]).contains("\"code\":401"));
        assertTrue(mediator("mobile_meetingroom_pin_validation", "meeting_session_pin", "4321", "connectmeid", link[0]).contains("\"code\":200"));
    }

    /** A mediator request with bob's session, as WebUccAsyncTask sends it; returns the reply body. */
    private String mediator(String origin, String... fields) throws Exception {
        StringBuilder body = new StringBuilder("origin=" + origin + "&agentid=bob&xauthtoken="
                + URLEncoder.encode(WSSharePreferences.getInstance().getParam("xauthtoken"), "UTF-8"));
        for (int i = 0; i < fields.length; i += 2) body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.accountUrl() + "Mobile_Streams/mobile_jspmediator.jsp").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private static String alert() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void declinedInvitationTellsTheModerator() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
        Driver app = signedIn();
        ImPeer alice = ImPeer.signIn(server, "alice", "alice123");
        String session = invite(alice, "" + server.chat().directSid("alice", "bob"));
        assertTrue(app.await("ConnectMeActivity"));
        app.tap("fb_reject_button");
        // the refusal (254) reaches alice and bob's ringing room is gone
        assertNotNull("no refusal", alice.await(f -> f.contains("<msgtype>254</msgtype>") && f.contains("<commentvia>" + session + "</commentvia>")));
        assertNull(ConnectMeHandler.getInstance().getRoomObjWithId(session));
        alice.close();
    }

    /** The recurrence screen of a new session: a weekly rule needs a day and an end date after the start. */
    @Test
    public void recurrenceScreenChecksTheWeeklyRuleAndItsEndDate() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CMRecurrenceActivity.class).putExtra("startdate", "2027-01-10")
                .putExtra("enddate", "2027-01-05").putExtra("enddatetype", "3").putExtra("recurrence", "");
        CMRecurrenceActivity screen = Robolectric.buildActivity(CMRecurrenceActivity.class, open).setup().get();
        ((CompoundButton) screen.findViewById(R.id.cm_switch_recur)).setChecked(true);
        Spinner repeat = screen.findViewById(R.id.spinnerrecurrence);
        repeat.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.weekly_recur).isShown());
        // every 0 weeks is no rule
        ((TextView) screen.findViewById(R.id.weekly_week)).setText("0");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        assertEquals(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN, alert());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // every 2 weeks, on today's weekday (chosen from the start) and the next day
        ((TextView) screen.findViewById(R.id.weekly_week)).setText("2");
        String[] days = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int other = today % 7 + 1;
        screen.findViewById(screen.getResources().getIdentifier(days[other - 1], "id", screen.getPackageName())).performClick();
        // the end date lies before the start date
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        assertEquals(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_ENDDATE, alert());
        assertTrue(!screen.isFinishing());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((TextView) screen.findViewById(R.id.end_date_result)).setText("2027-03-31");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        assertTrue(screen.isFinishing());
        JSONObject rule = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("recurrence"));
        assertEquals("2", rule.getString("cmrecurrencetype"));
        assertEquals("2", rule.getString("cmrepeatevery"));
        String chosen = rule.getJSONArray("cmdayid").toString();
        assertTrue(chosen, chosen.contains("\"" + today + "\"") && chosen.contains("\"" + other + "\""));
        assertEquals("2027-03-31", rule.getString("cmreccurenddateresult"));
    }

    /** The first element's text in an XML frame. */
    private static String el(String frame, String name) {
        int a = frame.indexOf("<" + name + ">"), b = frame.indexOf("</" + name + ">");
        return a < 0 || b < a ? "" : frame.substring(a + name.length() + 2, b);
    }

    /** alice starts a session in her conversation with bob (504 msgtype 60) and invites him (250); returns the session's id. */
    private String invite(ImPeer alice, String sid) throws Exception {
        alice.send("<Message id=\"504\"><msgtype>60</msgtype><cid>cm-start</cid><sid>" + sid
                + "</sid><msg>{\"mediatype\":3,\"moderatorname\":\"alice\"}</msg></Message>");
        String session = el(alice.await(f -> f.contains("<cid>cm-start</cid>")), "smsgid");
        alice.send("<Message id=\"504\"><msgtype>250</msgtype><cid>cm-invite</cid><sid>" + sid + "</sid><commentvia>" + session
                + "</commentvia><msg>{\"mediatype\":3,\"users\":[\"bob\"],\"moderatorname\":\"alice\",\"nodeproxyurl\":\""
                + server.nodeUrl() + "\"}</msg></Message>");
        return session;
    }

    @Test
    public void invitationRingsTheInviteeWhoAcceptsAndJoinsTheRoom() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
        Driver app = signedIn();
        ImPeer alice = ImPeer.signIn(server, "alice", "alice123");
        NodePeer aliceNode = new NodePeer(server, "alice", "alice123");
        String sid = "" + server.chat().directSid("alice", "bob");
        join(aliceNode, "connectme_start_moderator", sid, "alice");
        String session = invite(alice, sid);

        // bob's app rings (530): the incoming screen of a room kept under the session id
        assertTrue(app.await("ConnectMeActivity"));
        ConnectMeRoom room = ConnectMeHandler.getInstance().getRoomObjWithId(session);
        assertNotNull(room);
        assertTrue(room.isIncoming());
        assertEquals("alice", room.getModerator());
        app.tap("fb_accept_button");
        // the acceptance (251) reaches alice, and bob's session joins her room
        assertNotNull("no acceptance", alice.await(f -> f.contains("<msgtype>251</msgtype>") && f.contains("<commentvia>" + session + "</commentvia>")));
        for (long end = System.currentTimeMillis() + 20000; !server.node().inRoom(sid, "bob"); app.settle()) {
            assertTrue("bob never joined the room", System.currentTimeMillis() < end);
        }
        assertEquals("bob", aliceNode.await(f -> "adduserinfo".equals(f.optString("method"))).getJSONObject("data").getString("rname"));
        // bob hangs up (the call screen's button): the room hears him leave
        ((ConnectMeActivity) app.current()).hangUp(null);
        app.settle();
        assertNotNull(aliceNode.awaitMethod("leave"));
        alice.close();
    }

    // ---- node proxy: two participants, each a WebSocket client ----

    /** One node-proxy client: signs in over the accounts page, connects, and keeps the frames it gets. */
    static final class NodePeer {
        final LinkedBlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
        final List<JSONObject> seen = new ArrayList<>();
        final WebSocketClient socket;
        final String wsid;

        NodePeer(StubServer server, String user, String password) throws Exception {
            String token = token(server, user, password);
            socket = new WebSocketClient(new URI(server.nodeUrl())) {
                @Override public void onOpen(ServerHandshake h) { }
                @Override public void onMessage(String m) { try { frames.add(new JSONObject(m)); } catch (Exception ignored) { } }
                @Override public void onClose(int code, String reason, boolean remote) { }
                @Override public void onError(Exception ex) { }
            };
            assertTrue(socket.connectBlocking(10, TimeUnit.SECONDS));
            send("request", "connect", new JSONObject().put("name", user).put("sessionkey", token).put("ack", true).put("smsgid", ""));
            wsid = await(f -> "connect".equals(f.optString("method"))).getJSONObject("data").getString("wsid");
        }

        void send(String type, String method, JSONObject data) throws Exception {
            socket.send(new JSONObject().put("type", type).put("method", method).put("cid", "c" + System.nanoTime()).put("data", data).toString());
        }

        JSONObject await(Predicate<JSONObject> match) throws Exception {
            for (JSONObject f : seen) if (match.test(f)) return f;
            for (long end = System.currentTimeMillis() + 10000, left; (left = end - System.currentTimeMillis()) > 0; ) {
                JSONObject f = frames.poll(left, TimeUnit.MILLISECONDS);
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
            HttpURLConnection login = post(server.accountUrl() + "auth/ClientLoginServlet", "username", user,
                    "password", md5(password), "WS_SYSTEM_ID", "node-peer");
            String token = login.getHeaderField("xauthtoken");
            if ("403".equals(login.getHeaderField("protocoltype"))) {
                token = post(server.accountUrl() + "auth/RegisterClientDevice", "username", user, "authkey", login.getHeaderField("authkey"),
                        "regtype", "0", "verificationcode", server.issuedCode(user)).getHeaderField("xauthtoken");
            }
            return token;
        }

        private static HttpURLConnection post(String url, String... headers) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
            c.getResponseCode();
            return c;
        }

        private static String md5(String text) throws Exception {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        }
    }

    private static JSONObject join(NodePeer p, String role, String room, String name) throws Exception {
        String session = p.wsid + "_" + role;
        p.send("request", "join", new JSONObject().put("sessionid", session).put("role", role).put("sid", room).put("name", name).put("mediatype", 3));
        return p.await(f -> "join".equals(f.optString("method")) && session.equals(f.optJSONObject("data").optString("sessionid")));
    }

    @Test
    public void participantsSeeEachOtherAndSignallingIsRelayed() throws Exception {
        NodePeer bob = new NodePeer(server, "bob", "bob123");
        NodePeer alice = new NodePeer(server, "alice", "alice123");
        assertEquals("success", join(bob, "connectme_start_moderator", "room1", "bob").getJSONObject("data").getString("status"));
        join(alice, "connectme_start_viewer", "room1", "alice");
        // Each start session hears of the other.
        assertEquals("alice", bob.awaitMethod("adduserinfo").getJSONObject("data").getString("rname"));
        assertEquals("bob", alice.awaitMethod("adduserinfo").getJSONObject("data").getString("rname"));
        assertTrue(server.node().inRoom("room1", "alice"));

        // An offer to alice's session reaches her, from bob's session.
        String bobSession = bob.wsid + "_connectme_start_moderator", aliceSession = alice.wsid + "_connectme_start_viewer";
        bob.send("request", "offer", new JSONObject().put("sessionid", bobSession).put("remotesessionid", aliceSession).put("sdp", "v=0 offer"));
        JSONObject offer = alice.awaitMethod("offer").getJSONObject("data");
        assertEquals("v=0 offer", offer.getString("sdp"));
        assertEquals(aliceSession, offer.getString("sessionid"));
        assertEquals(bobSession, offer.getString("remotesessionid"));
        alice.send("request", "answer", new JSONObject().put("sessionid", aliceSession).put("remotesessionid", bobSession).put("sdp", "v=0 answer"));
        assertEquals("v=0 answer", bob.awaitMethod("answer").getJSONObject("data").getString("sdp"));

        // The moderator mutes alice; alice may not mute the moderator.
        bob.send("request", "remotemute", new JSONObject().put("sessionid", bobSession).put("rsessionid", aliceSession).put("active", true));
        assertNotNull(alice.awaitMethod("remotemute"));
        alice.send("request", "remotemute", new JSONObject().put("sessionid", aliceSession).put("rsessionid", bobSession).put("active", true));
        assertEquals("denied", alice.await(f -> "ack".equals(f.optString("method")) && "remotemute".equals(f.optJSONObject("data").optString("ackmethod")))
                .getJSONObject("data").getString("status"));

        // Leaving is told to the room.
        alice.send("request", "leave", new JSONObject().put("sessionid", aliceSession));
        assertEquals("alice", bob.awaitMethod("deluserinfo").getJSONObject("data").getString("rname"));
        assertTrue(!server.node().inRoom("room1", "alice"));
    }

    @Test
    public void waitingRoomHoldsViewerUntilAdmittedAndKickRemoves() throws Exception {
        NodePeer bob = new NodePeer(server, "bob", "bob123");
        NodePeer alice = new NodePeer(server, "alice", "alice123");
        String bobSession = bob.wsid + "_connectme_start_moderator", aliceSession = alice.wsid + "_connectme_start_viewer";
        join(bob, "connectme_start_moderator", "room2", "bob");
        bob.send("request", "waitingroom_status", new JSONObject().put("sessionid", bobSession).put("active", "1"));
        bob.await(f -> "ack".equals(f.optString("method")));
        assertEquals(1, join(alice, "connectme_start_viewer", "room2", "alice").getJSONObject("data").getInt("waiting_room"));
        assertEquals(1, bob.awaitMethod("adduserinfo").getJSONObject("data").getInt("waiting_room"));

        bob.send("request", "waitingroom_accepted", new JSONObject().put("sessionid", bobSession).put("rsessionid", new JSONArray().put(aliceSession)));
        assertNotNull(alice.awaitMethod("waitingroom_accepted"));
        bob.send("request", "kickoff", new JSONObject().put("sessionid", bobSession).put("rsessionid", aliceSession));
        assertNotNull(alice.awaitMethod("kickoff"));
        assertTrue(!server.node().inRoom("room2", "alice"));
    }

    @Test
    public void noModeratorSessionLetsNobodyActAsModerator() throws Exception {
        NodePeer bob = new NodePeer(server, "bob", "bob123");
        NodePeer alice = new NodePeer(server, "alice", "alice123");
        Meetings.Meeting m = ConnectMeViewerTest.saveSession(server, "bob", NodePeer.token(server, "bob", "bob123"), "Drop-in",
                new JSONObject().put("nomoderator", "1"));
        JSONObject joined = join(bob, "connectme_start_moderator", m.sid, "bob").getJSONObject("data");
        assertEquals(1, joined.getInt("is_no_mod_session"));
        assertEquals("", joined.getString("moderator"));
        join(alice, "connectme_start_viewer", m.sid, "alice");
        // not even the session's owner may mute another participant
        String bobSession = bob.wsid + "_connectme_start_moderator", aliceSession = alice.wsid + "_connectme_start_viewer";
        bob.send("request", "remotemute", new JSONObject().put("sessionid", bobSession).put("rsessionid", aliceSession).put("active", true));
        assertEquals("denied", bob.await(f -> "ack".equals(f.optString("method")) && "remotemute".equals(f.optJSONObject("data").optString("ackmethod")))
                .getJSONObject("data").getString("status"));
    }
}
