package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.streamhelper.GroupEditHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.uiactivity.chat.TeamSettingsActivity;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Team streams: bob in the app, alice (the other member) as a second IM client of the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    /** The private team "Design" of users.json: owner alice, members alice and bob. */
    private static final long DESIGN = 900002;

    private StubServer server;
    private ImPeer alice;

    @Before
    public void start() throws Exception {
        server = LocalServer.start();
        alice = ImPeer.signIn(server, "alice", "alice123");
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

    private static boolean until(Driver app, BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; app.settle()) {
            if (condition.getAsBoolean()) return true;
        }
        return condition.getAsBoolean();
    }

    /** Opens the team's settings as the chat menu and the team avatar do. */
    private void openSettings(Driver app, long sid, String name) throws Exception {
        Intent intent = new Intent(app.current(), TeamSettingsActivity.class);
        intent.putExtra("tname", name);
        intent.putExtra("sid", "" + sid);
        app.current().startActivity(intent);
        app.settle();
        assertTrue(app.await("TeamSettingsActivity"));
    }

    @Test
    public void memberLeavesTheTeamFromItsSettings() throws Exception {
        Driver app = home();
        assertTrue(until(app, () -> "Design".equals(ContactsHandler.getInstance().getTeamName("" + DESIGN))));
        openSettings(app, DESIGN, "Design");
        app.tap("Exit team");
        app.tap("Confirm");
        String frame = alice.await(f -> f.contains("id=\"504\"") && f.contains("<msgtype>104</msgtype>"));
        assertNotNull("alice was not told bob left", frame);
        assertTrue(frame, frame.contains("<fromuser>bob</fromuser>"));
        assertEquals(Collections.singletonList("alice"), server.chat().teamMembers(DESIGN));
    }

    @Test
    public void ownerRenamesTheTeamAndAddsAMemberAndTheMemberIsTold() throws Exception {
        Driver app = home();
        StreamHandler.getInstance().createGroup("{\"opcode\":\"101\",\"sname\":\"Launch\",\"users\":[\"alice\"],\"description\":\"launch crew\","
                + "\"teamstreamtype\":\"1\",\"accessibility\":\"0\",\"contributor\":\"0\",\"hideteammembers\":\"0\"}", "101");
        assertNotNull(alice.await(f -> f.contains("<msgtype>101</msgtype>")));
        long team = server.chat().teamSid("Launch");
        assertTrue(until(app, () -> "Launch".equals(ContactsHandler.getInstance().getTeamName("" + team))));
        openSettings(app, team, "Launch");
        // the OK of the rename dialog (TeamSettingsActivity.sendStreamNameChangeEvent)
        GroupEditHandler.getInstance().changeGroupName("Launch", "Rocket", "" + team);
        String frame = alice.await(f -> f.contains("<msgtype>106</msgtype>") && f.contains("Rocket"));
        assertNotNull("alice was not told of the new name", frame);
        assertEquals(team, server.chat().teamSid("Rocket"));
        assertEquals(Arrays.asList("bob", "alice"), server.chat().teamMembers(team));
        assertTrue(until(app, () -> "Rocket".equals(ContactsHandler.getInstance().getTeamName("" + team))));
        // the Add of the member picker (AddBuddiesActivity) adds carol; alice is told
        GroupEditHandler.getInstance().addUsers("[\"carol\"]", "Rocket", "" + team);
        assertNotNull(alice.await(f -> f.contains("<msgtype>102</msgtype>") && f.contains("carol")));
        assertEquals(Arrays.asList("bob", "alice", "carol"), server.chat().teamMembers(team));
    }
}
