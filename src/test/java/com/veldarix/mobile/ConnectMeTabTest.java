package com.veldarix.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.android.material.tabs.TabLayout;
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

/** The ConnectMeVideo tab (dave's company has ConnectMe on): the sessions the server holds for the user, started from there. */
@RunWith(RobolectricTestRunner.class)
public class ConnectMeTabTest {

    private StubServer server;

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
    private static boolean await(Driver app, String activity) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; app.settle()) {
            if (!whatsNewDismissed(app) && app.current().getClass().getSimpleName().equals(activity)) return true;
        }
        return false;
    }

    /** Signs dave in and opens the ConnectMeVideo tab until the session's row is shown. */
    private static Driver tabWith(String title) throws Exception {
        Driver app = Driver.signIn("dave", "dave123");
        assertTrue(app.await("HomeActivity"));
        TabLayout tabs = (TabLayout) app.find("tablayout_id");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("ConnectMeVideo".contentEquals(String.valueOf(tabs.getTabAt(i).getText())) || i == 2) {
                tabs.getTabAt(i).select();
                break;
            }
        }
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; app.settle()) {
            if (whatsNewDismissed(app)) continue;
            try {
                app.find(title);
                break;
            } catch (IllegalArgumentException notYet) {
                // the list comes from the server after the cached rows
            }
        }
        assertTrue(app.find(title).isShown());
        return app;
    }

    @Test
    public void tabListsMySessions() throws Exception {
        ConnectMeViewerTest.saveSession(server, "dave", ConnectMeTest.NodePeer.token(server, "dave", "dave123"), "Quarterly plan");
        tabWith("Quarterly plan");
    }

    /**
     * Opens the in-session "More" menu and picks an item, as the moderator does. The menu is an AppCompat
     * popup (no Robolectric shadow), so the item is picked on the menu the button showed.
     */
    private static void more(Driver app, int item) throws Exception {
        app.tap("btn_more");
        java.lang.reflect.Field shown = app.current().getClass().getDeclaredField("popupMenu");
        shown.setAccessible(true);
        androidx.appcompat.widget.PopupMenu menu = (androidx.appcompat.widget.PopupMenu) shown.get(app.current());
        assertNotNull("no menu", menu);
        assertTrue(menu.getMenu().findItem(item).isVisible());
        menu.getMenu().performIdentifierAction(item, 0);
        app.settle();
    }

    @Test
    public void sessionStartedFromTheListIsModeratedWhoAdmitsFromTheWaitingRoomAndRemoves() throws Exception {
        Meetings.Meeting meeting = ConnectMeViewerTest.saveSession(server, "dave", ConnectMeTest.NodePeer.token(server, "dave", "dave123"), "Quarterly plan");
        Driver app = tabWith("Quarterly plan");
        app.tap("cm_start");
        assertTrue(await(app, "ConnectMeActivity"));
        for (long end = System.currentTimeMillis() + 20000; !server.node().inRoom(meeting.sid, "dave"); app.settle()) {
            assertTrue("dave's session never joined its room", System.currentTimeMillis() < end);
        }
        // the moderator turns the waiting room on; alice, joining then, waits
        more(app, R.id.cm_waiting_room);
        ConnectMeTest.NodePeer alice = new ConnectMeTest.NodePeer(server, "alice", "alice123");
        JSONObject joined = null;
        for (long end = System.currentTimeMillis() + 20000; joined == null || joined.getJSONObject("data").getInt("waiting_room") != 1; app.settle()) {
            assertTrue("alice was never held in the waiting room", System.currentTimeMillis() < end);
            alice.seen.clear();
            alice.send("request", "join", new JSONObject().put("sessionid", alice.wsid + "_start").put("role", "connectme_start_viewer")
                    .put("sid", meeting.sid).put("name", "alice").put("mediatype", 3));
            joined = alice.awaitMethod("join");
        }
        // the moderator opens the waiting room's list and admits everyone in it
        for (long end = System.currentTimeMillis() + 20000; !"ModeratorFeaturesActivity".equals(app.current().getClass().getSimpleName()); app.settle()) {
            assertTrue("no waiting-room list", System.currentTimeMillis() < end);
            more(app, R.id.cm_waiting_room);
        }
        app.tap("bt_joinAll");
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
        assertTrue(!server.node().inRoom(meeting.sid, "alice"));
        app.current().onBackPressed();
        assertTrue(await(app, "ConnectMeActivity"));
        ((ConnectMeActivity) app.current()).hangUp(null);
        app.settle();
        assertTrue(!server.node().inRoom(meeting.sid, "dave"));
    }
}
