package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ImportedContactsHandler;
import com.veldarix.mobile.helper.SearchHandler;
import com.veldarix.mobile.streamhelper.GroupEditHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.uiactivity.chat.TeamSettingsActivity;
import com.veldarix.mobile.uiactivity.contact.AddNonStreamContactActivity;
import com.veldarix.mobile.uiactivity.contact.EnhanceInviteToSignUp;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Team streams, team search, non-app contacts, invites and speed dial: bob in the app, alice (the other member) as a second IM client of the server replacement. */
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
    @Test
    public void userFindsAPublicTeamBySearchAndSelfJoinsItButNotAPrivateOne() throws Exception {
        long open = server.chat().addTeam("alice", "Open House", 1);
        long closed = server.chat().addTeam("alice", "Open Board", 0);
        Driver app = home();
        // the search screen's team search (SearchActivity): only the public team is found, not yet joined
        SearchHandler.getInstance().serverRequestForCompanyPublicTeam("open");
        assertTrue(until(app, () -> SearchHandler.getInstance().companyPublicTeamsList.size() == 1));
        ContentValues found = SearchHandler.getInstance().companyPublicTeamsList.get(0);
        assertEquals("" + open, found.getAsString("sid"));
        assertEquals("Open House", found.getAsString("tname"));
        assertEquals("1", found.getAsString("mode_of_join"));
        // the Join button of an open public team (StreamsActivity.selfJoinToGroup)
        StreamHandler.getInstance().selfJoinToGroup("{\"opcode\":112,\"sid\":\"" + open + "\",\"sname\":\"Open House\",\"user\":\"bob\"}", "" + open, "112");
        String frame = alice.await(f -> f.contains("<msgtype>102</msgtype>") && f.contains("bob"));
        assertNotNull("alice was not told bob joined", frame);
        assertEquals(Arrays.asList("alice", "bob"), server.chat().teamMembers(open));
        StreamHandler.getInstance().selfJoinToGroup("{\"opcode\":112,\"sid\":\"" + closed + "\",\"sname\":\"Open Board\",\"user\":\"bob\"}", "" + closed, "112");
        app.settle();
        app.settle();
        assertEquals(Collections.singletonList("alice"), server.chat().teamMembers(closed));
    }
    @Test
    public void userAddsANonAppContactThatIsStoredOnTheServerAndListed() throws Exception {
        Driver app = home();
        app.current().startActivity(new Intent(app.current(), AddNonStreamContactActivity.class));
        app.settle();
        assertTrue(app.await("AddNonStreamContactActivity"));
        app.type("et_firstname", "Paula");
        app.type("et_last", "Plumber");
        app.type("et_phone", "5550142");
        app.tap("fb_add_contact");
        assertTrue(until(app, () -> !server.chat().nonAppContacts("bob").isEmpty()));
        assertEquals(Collections.singletonList("Paula Plumber 5550142"), server.chat().nonAppContacts("bob"));
        assertTrue(until(app, () -> ImportedContactsHandler.getInstance().contactList.stream()
                .anyMatch(c -> "Paula".equals(c.getAsString("firstname")) && "5550142".equals(c.getAsString("mobilephone")))));
    }
    @Test
    public void speedDialSetOnAKeyIsStoredEditedAndDialled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        SoftphoneTest.Phone phone = SoftphoneTest.phone(server, "alice", "alice123");
        try {
            Driver app = SoftphoneTest.bob();
            // the Save of the speed dial dialog (DialogUtils.showSpeedDialInputFieldsToSave): add 5, then edit it
            StreamHandler.getInstance().sendReqToGetOrSaveSpeedDialDetails(1, new JSONObject("{\"data\":[{\"digit\":\"5\",\"aliasName\":\"Al\",\"extension\":\"213\"}]}"));
            assertTrue(until(app, () -> "213".equals(server.chat().speedDials("bob").get("5"))));
            StreamHandler.getInstance().sendReqToGetOrSaveSpeedDialDetails(2, new JSONObject("{\"editeddata\":{\"digit\":\"5\"},"
                    + "\"data\":[{\"digit\":\"5\",\"aliasName\":\"Alice\",\"extension\":\"211\"}]}"));
            assertTrue(until(app, () -> "211".equals(server.chat().speedDials("bob").get("5"))
                    && StreamHandler.getInstance().isSpeedDialDigitExist(5)
                    && "211".equals(StreamHandler.getInstance().getSpeedDialNumberDetails("5").optString("extension"))));
            assertEquals(Collections.singletonMap("5", "211"), server.chat().speedDials("bob"));
            // key 5 on the dialpad calls alice (211)
            SoftphoneTest.dial(app, "5");
            assertTrue(app.await("SoftPhoneCallActivity"));
            assertEquals("Bob Baker(212)", SoftphoneTest.field(phone.next("webrtcoffer"), "caller"));
        } finally {
            phone.close();
            SoftphoneTest.endProcess();
        }
    }
    @Test
    public void inviteToSignUpMailsTheNewAddressAndNamesTheKnownUser() throws Exception {
        Driver app = home();
        Intent intent = new Intent(app.current(), EnhanceInviteToSignUp.class);
        intent.putExtra("EVENT_TYPE", EnhanceInviteToSignUp.WS_ADD_IN_OTHER_CONTACTS_REQUEST); // the "+" menu's Invite
        app.current().startActivity(intent);
        app.settle();
        assertTrue(app.await("EnhanceInviteToSignUp"));
        app.type("cm_email_address", "alice@acme.example");
        app.tap("send_invite");
        assertTrue(until(app, () -> app.find("invite_sign_up_success_page").getVisibility() == View.VISIBLE));
        assertTrue(server.chat().invitations().isEmpty());
        app.current().finish();
        app.settle();
        app.current().startActivity(intent);
        app.settle();
        assertTrue(app.await("EnhanceInviteToSignUp"));
        app.type("cm_email_address", "newbie@mail.example");
        app.tap("send_invite");
        assertTrue(until(app, () -> app.find("invite_sign_up_success_page").getVisibility() == View.VISIBLE));
        assertEquals("newbie@mail.example", ((TextView) app.find("new_user_emails")).getText().toString());
        assertEquals(Collections.singletonMap("newbie@mail.example", "bob"), server.chat().invitations());
        assertTrue(server.outbox().stream().anyMatch(m -> m.startsWith("to newbie@mail.example: Bob") && m.contains("sign up")));
    }
}
