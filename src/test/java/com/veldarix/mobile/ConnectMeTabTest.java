package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.service.ScreenShareService;
import com.veldarix.mobile.streams.R;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The ConnectMeVideo tab (dave's company has ConnectMe on): the sessions the server holds for the user, started from there. */
@RunWith(RobolectricTestRunner.class)
public class ConnectMeTabTest {

    private StubServer server;
    private Driver app;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        SignInTest.endProcess();
        server.stop();
    }

    /** The tab's first opening shows what is new in ConnectMe; the user ticks "do not show again" and goes back. */
    private static boolean whatsNewDismissed(Driver app) throws Exception {
        if (!app.current().getClass().getSimpleName().equals("CMWhatsNewActivity")) return false;
        app.tap("cb_don_not_show");
        app.current().onBackPressed();
        return true;
    }

    /** Settles until the named activity is in front (at most 20 s), past the what's-new screen. */
    static boolean await(Driver app, String activity) throws Exception {
        return app.until(() -> !whatsNewDismissed(app) && app.current().getClass().getSimpleName().equals(activity));
    }

    /**
     * Signs dave in, opens the ConnectMeVideo tab and makes his session on its new-session screen (the + menu, the
     * scheduled page, its name, the switches given, its hours, Save) until the session's row is shown; returns it as the server keeps it.
     */
    private Meetings.Meeting made(String title, String... switches) throws Exception {
        return madeBy("dave@globex", "dave123", title, switches);
    }

    /** As above, for that user. */
    private Meetings.Meeting madeBy(String user, String password, String title, String... switches) throws Exception {
        app = Driver.signIn(user, password);
        return sessionMade(app, server, user, title, switches);
    }

    /** As above, for the user signed in on app. */
    static Meetings.Meeting sessionMade(Driver app, StubServer server, String user, String title, String... switches) throws Exception {
        assertTrue(app.await("HomeActivity"));
        app.tap("ConnectMeVideo");
        assertTrue(app.await("CMWhatsNewActivity"));
        whatsNewDismissed(app);
        assertTrue(app.await("HomeActivity"));
        app.menu("create_cm_session");
        assertTrue(app.await("CMNewSessionActivity"));
        View page = ConnectMeScreensTest.pageView(app, 1);
        assertTrue(app.until(() -> ((TextView) page.findViewById(R.id.cm_sharelink)).getText().length() > 0));
        app.tap("SCHEDULED");
        app.type("session_name", title);
        for (String on : switches) app.tap(on);
        ConnectMeScreensTest.hours(app);
        app.tap("cm_save_invite");
        assertTrue(await(app, "HomeActivity"));
        assertTrue(app.until(() -> !server.meetings().of(user).isEmpty()));
        assertTrue(app.until(() -> Driver.showsPart(app.current().getWindow().getDecorView(), title)));
        return server.meetings().of(user).get(0);
    }

    /**
     * Opens the in-session "More" menu and picks an item by its title, as the moderator does.
     */
    static void more(Driver app, int item) throws Exception {
        android.view.Menu menu = moreMenu(app);
        assertTrue(menu.findItem(item).isVisible());
        app.tap(String.valueOf(menu.findItem(item).getTitle()));
    }

    /** The in-session "More" menu its button shows. */
    private static android.view.Menu moreMenu(Driver app) throws Exception {
        app.tap("btn_more");
        java.lang.reflect.Field shown = app.current().getClass().getDeclaredField("popupMenu");
        shown.setAccessible(true);
        androidx.appcompat.widget.PopupMenu menu = (androidx.appcompat.widget.PopupMenu) shown.get(app.current());
        assertNotNull("no menu", menu);
        return menu.getMenu();
    }

    @Test
    public void sessionStartedFromTheListIsModeratedWhoAdmitsFromTheWaitingRoomAndRemoves() throws Exception {
        Meetings.Meeting meeting = made("Quarterly plan");
        app.tap("cm_start");
        assertTrue(await(app, "ConnectMeActivity"));
        for (long end = System.currentTimeMillis() + 20000; !server.node().inRoom(meeting.sid, "dave@globex"); app.settle()) {
            assertTrue("dave's session never joined its room", System.currentTimeMillis() < end);
        }
        // the moderator turns the waiting room on; alice, joining then, waits
        more(app, R.id.cm_waiting_room);
        ConnectMeTest.NodePeer alice = new ConnectMeTest.NodePeer(server, "alice@acme", "alice123");
        JSONObject joined = null;
        for (long end = System.currentTimeMillis() + 20000; joined == null || joined.getJSONObject("data").getInt("waiting_room") != 1; app.settle()) {
            assertTrue("alice was never held in the waiting room", System.currentTimeMillis() < end);
            alice.seen.clear();
            alice.send("request", "join", new JSONObject().put("sessionid", alice.wsid + "_start").put("role", "connectme_start_viewer")
                    .put("sid", meeting.sid).put("name", "alice@acme").put("mediatype", 3));
            joined = alice.awaitMethod("join");
        }
        // the session screen, in front, tells him she waits (Join or Remove); he closes the prompt with its X
        assertTrue(app.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Driver.showsPart(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "is waiting in the waiting room")));
        app.tap("iv_close");
        // the moderator opens the waiting room's list and admits her from her row (the Join all bar shows for two or more)
        for (long end = System.currentTimeMillis() + 20000; !"ModeratorFeaturesActivity".equals(app.current().getClass().getSimpleName()); app.settle()) {
            assertTrue("no waiting-room list", System.currentTimeMillis() < end);
            more(app, R.id.cm_waiting_room);
        }
        app.tap("btn_join_session");
        assertNotNull("alice was never admitted", alice.awaitMethod("waitingroom_accepted"));
        app.current().onBackPressed();
        assertTrue(await(app, "ConnectMeActivity"));
        // then removes her from the session: participants, her row's options, remove, OK
        app.tap("btn_outgoing_participants");
        assertTrue(await(app, "ModeratorFeaturesActivity"));
        for (long end = System.currentTimeMillis() + 20000; app.current().findViewById(app.id("ib_more")) == null
                || !app.current().findViewById(app.id("ib_more")).isShown(); app.settle()) {
            assertTrue("alice is not listed", System.currentTimeMillis() < end);
        }
        app.tap("ib_more");
        app.tap("bt_removeUser");
        app.tap("bt_positiveButton");
        assertNotNull("alice was never removed", alice.awaitMethod("remotehangup"));
        assertTrue(!server.node().inRoom(meeting.sid, "alice@acme"));
        app.current().onBackPressed();
        assertTrue(await(app, "ConnectMeActivity"));
        ((ConnectMeActivity) app.current()).hangUp(null);
        app.settle();
        assertTrue(!server.node().inRoom(meeting.sid, "dave@globex"));
    }

    @Test
    public void waitingRoomSwitchedOnInTheNewSessionFormTellsTheModeratorWhoAdmitsAlice() throws Exception {
        Meetings.Meeting meeting = madeBy("bob@acme", "bob123", "Harbour briefing", "cm_switch_waiting_room");
        assertEquals("1", meeting.get("waitingRoomEnableDisable"));
        app.tap("cm_start");
        assertTrue(await(app, "ConnectMeActivity"));
        assertTrue("bob's session never joined its room", app.until(() -> server.node().inRoom(meeting.sid, "bob@acme")));
        // alice joins by its link (its session's id) and waits
        ConnectMeTest.NodePeer alice = new ConnectMeTest.NodePeer(server, "alice@acme", "alice123");
        alice.send("request", "join", new JSONObject().put("sessionid", alice.wsid + "_start").put("role", "connectme_start_viewer")
                .put("sid", meeting.sid).put("name", "alice@acme").put("mediatype", 3));
        assertEquals(1, alice.awaitMethod("join").getJSONObject("data").getInt("waiting_room"));
        // bob's session screen tells him she waits; he taps Join and she is in the room with him
        assertTrue("bob was never told alice waits", app.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Driver.showsPart(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "is waiting in the waiting room")));
        app.tap("Join");
        assertNotNull("alice was never admitted", alice.awaitMethod("waitingroom_accepted"));
        ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
        assertTrue(app.until(() -> room.getAddUsersInfoList().get("alice@acme").getInt("waiting_room") == 0));
        assertTrue(server.node().inRoom(meeting.sid, "alice@acme") && server.node().inRoom(meeting.sid, "bob@acme"));
    }

    /** dave starts his session from the tab's row and is in its room. */
    private void started(Meetings.Meeting meeting) throws Exception {
        app.tap("cm_start");
        assertTrue(await(app, "ConnectMeActivity"));
        assertTrue("dave's session never joined its room", app.until(() -> server.node().inRoom(meeting.sid, "dave@globex")));
    }

    /** alice (a second client) joins dave's session; dave's app lists her. Her first frames name dave's session. */
    private ConnectMeTest.NodePeer aliceJoins(Driver app, Meetings.Meeting meeting) throws Exception {
        ConnectMeTest.NodePeer alice = new ConnectMeTest.NodePeer(server, "alice@acme", "alice123");
        alice.send("request", "join", new JSONObject().put("sessionid", alice.wsid + "_start").put("role", "connectme_start_viewer")
                .put("sid", meeting.sid).put("name", "alice@acme").put("mediatype", 3));
        assertNotNull(alice.awaitMethod("join"));
        assertTrue(app.until(() -> NodeProxyHandler.getInstance().getRoomObject().getAddUsersInfoList().containsKey("alice@acme")));
        return alice;
    }

    private static String daveSession(ConnectMeTest.NodePeer alice) throws Exception {
        return alice.awaitMethod("adduserinfo").getJSONObject("data").getString("rsessionid");
    }

    private static String ack(ConnectMeTest.NodePeer peer, String method) throws Exception {
        return peer.await(f -> "ack".equals(f.optString("method")) && method.equals(f.optJSONObject("data").optString("ackmethod")))
                .getJSONObject("data").getString("status");
    }

    @Test
    public void moderatorAssignsAliceWhoThenModeratesAndTakesTheRoleBack() throws Exception {
        Meetings.Meeting meeting = made("Quarterly plan");
        started(meeting);
        ConnectMeTest.NodePeer alice = aliceJoins(app, meeting);
        String aliceSession = alice.wsid + "_start", daveSession = daveSession(alice);
        // More > Assign moderator: alice's row offers it
        more(app, R.id.cm_assign_moderator);
        assertTrue(await(app, "ModeratorFeaturesActivity"));
        assertTrue(app.until(() -> app.current().findViewById(R.id.tv_moderator) != null && app.current().findViewById(R.id.tv_moderator).isShown()));
        assertEquals("Assign Moderator", ((android.widget.TextView) app.find("tv_moderator")).getText().toString());
        app.tap("tv_moderator");
        JSONObject asked = alice.awaitMethod("assign_moderator");
        assertEquals(daveSession, asked.getJSONObject("data").getString("rsessionid"));
        // alice's client takes the role (as the app's ConnectStartSession answers assign_moderator)
        alice.send("request", "assign_moderator_accepted", new JSONObject().put("sessionid", aliceSession).put("rsessionid", daveSession));
        ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
        assertTrue(app.until(() -> "alice@acme".equals(room.getModerator()) && !room.isModerator() && room.isAssignModerator()));
        // now alice's moderator actions pass and dave's are refused
        alice.send("request", "remotemute", new JSONObject().put("sessionid", aliceSession).put("rsessionid", daveSession).put("active", true));
        assertEquals("success", ack(alice, "remotemute"));
        assertTrue(!server.node().isModerator(meeting.sid, "dave@globex"));
        // dave's "become moderator" button asks alice for the role back; she gives it
        assertTrue(await(app, "ConnectMeActivity"));
        assertTrue(app.until(() -> app.find("btn_revoke_assign_moderator_two").isShown()));
        app.tap("btn_revoke_assign_moderator_two");
        assertEquals(daveSession, alice.awaitMethod("revoke_assign_moderator").getJSONObject("data").getString("rsessionid"));
        alice.send("request", "revoke_assign_moderator_accepted", new JSONObject().put("sessionid", aliceSession).put("rsessionid", daveSession));
        assertTrue(app.until(() -> room.isModerator() && "dave@globex".equals(room.getModerator())));
        assertTrue(server.node().isModerator(meeting.sid, "dave@globex"));
    }

    @Test
    public void moderatorRecordsTheSessionIntoHisConnectMeRecordings() throws Exception {
        Meetings.Meeting meeting = made("Quarterly plan");
        started(meeting);
        ConnectMeTest.NodePeer alice = aliceJoins(app, meeting);
        // More > Record session: the storage the server reports is available; save to SmartBox, start
        more(app, R.id.cm_record);
        assertTrue(await(app, "ConnectMeRecordingActivity"));
        assertTrue(app.until(() -> WSSharePreferences.getInstance().getParam("cm_rec_storage_available").contains("\"msg\":\"available\"")));
        app.tap("rb_smartbox");
        app.tap("btn_start_stop_recording");
        assertTrue(await(app, "ConnectMeActivity"));
        ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
        assertTrue(app.until(() -> room.getRecordingStartTime() != 0));
        assertTrue(alice.awaitMethod("recordingupdate").getJSONObject("data").getBoolean("active"));
        // the same item now stops it, after the confirmation
        more(app, R.id.cm_record);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(confirm).getMessage()).startsWith("Clicking stop will save "));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.until(() -> room.getRecordingStartTime() == 0));
        // stored in dave's ConnectMe recordings, in the session's folder
        List<String> saved;
        try (Stream<Path> files = Files.list(server.smartbox().recording("dave@globex", "Quarterly plan"))) {
            saved = files.map(f -> f.getFileName().toString()).collect(Collectors.toList());
        }
        assertEquals(saved.toString(), 1, saved.size());
        assertTrue(saved.get(0), saved.get(0).startsWith("Connect_Conference_"));
    }

    @Test
    public void screenShareRequestIsAcceptedAndTheModeratorSharesHisScreen() throws Exception {
        Meetings.Meeting meeting = made("Quarterly plan");
        started(meeting);
        ConnectMeTest.NodePeer alice = aliceJoins(app, meeting);
        String aliceSession = alice.wsid + "_start", daveSession = daveSession(alice);
        // alice asks to share her screen; dave's app asks him and he accepts
        alice.send("request", "ss_request", new JSONObject().put("sessionid", aliceSession).put("rsessionid", daveSession));
        assertTrue(app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("share the screen")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        JSONObject accepted = alice.awaitMethod("ss_accepted");
        assertEquals(1, accepted.getInt("is_selected"));
        assertEquals(daveSession, accepted.getJSONObject("data").getString("rsessionid"));
        // dave shares his own screen: Android asks for capture permission (MediaProjection) and he allows it
        Activity screen = app.current();
        alice.seen.clear();
        screen.findViewById(R.id.btn_screen_share).performClick();
        app.settle();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no capture permission asked", asked);
        boolean service = false; // the foreground service a capture needs from Android 10 on
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            service |= ScreenShareService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(service);
        app.allow();
        // the room hears the session's media now include screen share
        assertNotNull(alice.await(f -> "updatemediatype".equals(f.optString("method")) && (f.optJSONObject("data").optInt("mediatype") & 8) != 0));
        // and without it once he stops
        alice.seen.clear();
        screen.findViewById(R.id.btn_screen_share).performClick();
        app.settle();
        assertNotNull(alice.await(f -> "updatemediatype".equals(f.optString("method")) && (f.optJSONObject("data").optInt("mediatype") & 8) == 0));
    }

    @Test
    public void sessionMadeWithNoModeratorGivesItsOwnerNoModeratorPowers() throws Exception {
        Meetings.Meeting meeting = made("Drop-in", "switchSessionNoModerator");
        assertEquals("1", meeting.get("nomoderator"));
        started(meeting);
        // alice, joining, finds no moderator in the room; dave's More menu offers no waiting room
        ConnectMeTest.NodePeer alice = aliceJoins(app, meeting);
        JSONObject joined = alice.awaitMethod("join").getJSONObject("data");
        assertEquals(1, joined.getInt("is_no_mod_session"));
        assertEquals("", joined.getString("moderator"));
        assertTrue(!server.node().isModerator(meeting.sid, "dave@globex"));
        assertTrue(!moreMenu(app).findItem(R.id.cm_waiting_room).isVisible());
    }
}
