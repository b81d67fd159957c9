package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;

import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streamhelper.StreamStore;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Chat between two users: bob in the app, alice as a second IM client of the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private StubServer server;
    private ImPeer alice;
    private long sid;

    @Before
    public void start() throws Exception {
        server = LocalServer.start();
        alice = ImPeer.signIn(server, "alice", "alice123");
        sid = server.chat().directSid("bob", "alice");
    }

    @After
    public void stop() throws Exception {
        SignInTest.endProcess();
        alice.close();
        server.stop();
    }

    private Driver home() throws Exception {
        Driver app = Driver.signIn("bob", "bob123");
        assertTrue(app.await("HomeActivity"));
        return app;
    }

    /** Opens the 1:1 chat as a tap on the contact does (ContactsAdapater.buddyOnClick). */
    private void openChatWithAlice(Driver app) throws Exception {
        Intent intent = new Intent(app.current(), StreamsActivity.class);
        intent.putExtra("sid", "" + sid);
        intent.putExtra("tname", "alice");
        intent.putExtra("direct", true);
        app.current().startActivity(intent);
        app.settle();
        assertTrue(app.await("StreamsActivity"));
    }

    private static boolean until(Driver app, BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; app.settle()) {
            if (condition.getAsBoolean()) return true;
        }
        return condition.getAsBoolean();
    }

    private static boolean shows(Driver app, String text) {
        try {
            app.find(text);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private void aliceSays(String text) throws Exception {
        String cid = "c" + System.nanoTime();
        alice.send("<Message id=\"504\"><msgtype>0</msgtype><fromuser>alice</fromuser><cid>" + cid + "</cid><sid>" + sid
                + "</sid><msg><![CDATA[" + text + "]]></msg><commentvia></commentvia><extramsg></extramsg><shareid></shareid></Message>");
        assertNotNull("no 506 for " + text, alice.await(f -> f.contains("id=\"506\"") && f.contains(cid)));
    }

    /** The texts of the open chat's loaded rows, oldest first. */
    private static List<String> loaded() {
        List<String> texts = new ArrayList<>();
        for (ContentValues row : new ArrayList<>(StreamStore.getInstance().getChatHistoryList())) texts.add(row.getAsString("msg"));
        return texts;
    }

    @Test
    public void historyStoredBeforeSignInIsLoadedInOrder() throws Exception {
        for (int i = 1; i <= 45; i++) aliceSays("old " + i);
        Driver app = home();
        openChatWithAlice(app);
        // the sign-in SQLite file carries the history; the window loads a page of 40 plus the unread ones
        assertTrue(until(app, () -> loaded().size() == 45));
        assertEquals("old 1", loaded().get(0));
        assertEquals("old 45", loaded().get(44));
        assertTrue(shows(app, "old 1"));
    }

    @Test
    public void teamCreatedInTheAppReachesTheMember() throws Exception {
        Driver app = home();
        StreamHandler.getInstance().createGroup("{\"opcode\":\"101\",\"sname\":\"Launch\",\"users\":[\"alice\"],\"description\":\"launch crew\","
                + "\"teamstreamtype\":\"1\",\"accessibility\":\"0\",\"contributor\":\"0\",\"hideteammembers\":\"0\"}", "101");
        String frame = alice.await(f -> f.contains("id=\"504\"") && f.contains("<msgtype>101</msgtype>"));
        assertNotNull("alice was not told of the team", frame);
        long team = server.chat().teamSid("Launch");
        assertEquals(Arrays.asList("bob", "alice"), server.chat().teamMembers(team));
        assertTrue(until(app, () -> "Launch".equals(ContactsHandler.getInstance().getTeamName("" + team))));
    }

}
