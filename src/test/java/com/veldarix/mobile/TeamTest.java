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
import com.veldarix.mobile.streamhelper.GroupEditHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.uiactivity.chat.TeamSettingsActivity;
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

/** Team streams, team search, contacts (non-app, other accounts, live updates, multi-select), invites, favourites and speed dial, the Recents filters: bob in the app, alice (the other member) as a second IM client of the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    /** The private team "Design" of users.json: owner alice, members alice and bob. */
    private static final long DESIGN = 900002;

    private StubServer server;
    private ImPeer alice;

    @Before
    public void start() throws Exception {
        server = LocalServer.start();
        alice = ImPeer.signIn(server, "alice@acme", "alice123");
    }

    @After
    public void stop() throws Exception {
        SoftphoneTest.endProcess(); // with bob's softphone socket, so nothing acts in the next test
        alice.close();
        server.stop();
    }

    private Driver home() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        return app;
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
        assertTrue(app.until(() -> "Design".equals(ContactsHandler.getInstance().getTeamName("" + DESIGN))));
        openSettings(app, DESIGN, "Design");
        app.tap("Exit team");
        app.tap("Confirm");
        String frame = alice.await(f -> f.contains("id=\"504\"") && f.contains("<msgtype>104</msgtype>"));
        assertNotNull("alice was not told bob left", frame);
        assertTrue(frame, frame.contains("<fromuser>bob@acme</fromuser>"));
        assertEquals(Collections.singletonList("alice@acme"), server.chat().teamMembers(DESIGN));
    }

    @Test
    public void privateTeamMadeWithAnyUserCanInviteIsKeptAndReadBackOnItsTypeScreen() throws Exception {
        Driver app = home();
        // "+" -> Create Team, Private with Any User Can Invite on its spinner, Next, Done
        startTeam(app, "Lock Keepers", "rb_private");
        app.tap("spinner_private");
        app.tap("Any User Can Invite");
        app.menu("menu_next");
        long team = teamDone(app, "Lock Keepers");
        // signed in again, the app has the team as the server keeps it; Recents' row, the chat's bar, Change team: the choice reads back
        assertTrue(app.await("StreamsActivity"));
        app.back();
        app.back();
        app.menu("menu_settings");
        app.tap("Sign out");
        app.tap("Confirm");
        app.type("password", "bob123");
        app.tap("login");
        assertTrue(app.await("HomeActivity"));
        assertTrue(app.until(() -> "4".equals(ContactsHandler.getInstance().getTeam("" + team).getAsString("accessibility"))));
        app.tap("Recents");
        assertTrue(app.until(() -> recentsRow(app, "Lock Keepers") != null));
        app.tap("Lock Keepers");
        app.tap("tv_ab_title");
        app.tap("team_change_button");
        assertTrue(app.await("CreateStreamTypeActivity"));
        assertEquals("Any User Can Invite", ((android.widget.Spinner) app.find("spinner_private")).getSelectedItem());
        assertEquals("Any member can invite other users.", ((TextView) app.find("tv_private_subtitle")).getText().toString());
        // bob's Contributor team "Harbor Watch" of users.json, from the Buddies tab's Teams: its settings and Change team read Contributor
        app.back();
        app.back();
        app.back();
        app.tap("Buddies");
        app.tap("Harbor Watch");
        app.tap("tv_ab_title");
        assertTrue(app.await("TeamSettingsActivity"));
        assertEquals("Admin Only Invite, Contributor", ((TextView) app.find("team_join_type")).getText().toString());
        app.tap("team_change_button");
        assertTrue(app.await("CreateStreamTypeActivity"));
        assertTrue(((android.widget.CompoundButton) app.find("switch_public_stream_contributor")).isChecked());
    }

    @Test
    public void ownerRenamesTheTeamAndAddsAMemberAndTheMemberIsTold() throws Exception {
        Driver app = home();
        StreamHandler.getInstance().createGroup("{\"opcode\":\"101\",\"sname\":\"Launch\",\"users\":[\"alice@acme\"],\"description\":\"launch crew\","
                + "\"teamstreamtype\":\"1\",\"accessibility\":\"0\",\"contributor\":\"0\",\"hideteammembers\":\"0\"}", "101");
        assertNotNull(alice.await(f -> f.contains("<msgtype>101</msgtype>")));
        long team = server.chat().teamSid("Launch");
        assertTrue(app.until(() -> "Launch".equals(ContactsHandler.getInstance().getTeamName("" + team))));
        openSettings(app, team, "Launch");
        // the OK of the rename dialog (TeamSettingsActivity.sendStreamNameChangeEvent)
        GroupEditHandler.getInstance().changeGroupName("Launch", "Rocket", "" + team);
        String frame = alice.await(f -> f.contains("<msgtype>106</msgtype>") && f.contains("Rocket"));
        assertNotNull("alice was not told of the new name", frame);
        assertEquals(team, server.chat().teamSid("Rocket"));
        assertEquals(Arrays.asList("bob@acme", "alice@acme"), server.chat().teamMembers(team));
        assertTrue(app.until(() -> "Rocket".equals(ContactsHandler.getInstance().getTeamName("" + team))));
        // the Add of the member picker (AddBuddiesActivity) adds carol; alice is told
        GroupEditHandler.getInstance().addUsers("[\"carol@acme\"]", "Rocket", "" + team);
        assertNotNull(alice.await(f -> f.contains("<msgtype>102</msgtype>") && f.contains("carol@acme")));
        assertEquals(Arrays.asList("bob@acme", "alice@acme", "carol@acme"), server.chat().teamMembers(team));
    }

    @Test
    public void teamRenamedByItsOwnerToANameWithAQuoteReachesTheMemberByThatName() throws Exception {
        Driver app = home();
        assertTrue(app.until(() -> "Design".equals(ContactsHandler.getInstance().getTeamName("" + DESIGN))));
        // alice, Design's owner, renames it in her client (op 106); bob's Buddies tab lists it by the new name
        String token = ConnectMeTest.NodePeer.token(server, "alice@acme", "alice123");
        ConnectMeViewerTest.post(server.apiUrl(), new JSONObject().put("opcode", 106).put("sname", "Design").put("newsname", "Alice's Design")
                .put("sid", "" + DESIGN).toString(), "X-AUTH-TOKEN", token, "opcode", "106", "Content-type", "application/json");
        assertTrue(app.until(() -> "Alice's Design".equals(ContactsHandler.getInstance().getTeamName("" + DESIGN))));
        app.tap("Buddies");
        app.tap("Alice's Design");
        assertTrue(app.await("StreamsActivity"));
    }

    @Test
    public void publicSelfJoinTeamMadeOnItsScreensIsFoundAndJoinedByAnotherUserButNotAPrivateOrClosedOne() throws Exception {
        Driver app = home();
        // bob: "+" -> Create Team, its name, Public with Self Join picked on its spinner, Next, OK to the warning, Done
        startTeam(app, "Lantern Parade Crew", "rb_public");
        app.tap("spinner_public_invite_only");
        app.tap("Self Join");
        app.menu("menu_next");
        app.tap("OK");
        long crew = teamDone(app, "Lantern Parade Crew");
        // back to Home (its chat, then the type screen below it); bob signs out; alice signs in (a new device to her: the mailed code)
        assertTrue(app.await("StreamsActivity"));
        app.back();
        app.back();
        assertTrue(app.signOut());
        app.logIn("alice@acme", "alice123");
        assertTrue(app.until(() -> app.current().findViewById(app.id("verificationCode")) != null));
        app.type("verificationCode", server.issuedCode("alice@acme"));
        app.tap("register");
        assertTrue(app.await("HomeActivity"));
        // on the SmartBox tab, the search icon, Team, "parade": bob's team only, not the private one nor the public one with Contributor off
        app.tap("SmartBox");
        app.menu("menu_search");
        assertTrue(app.await("SearchActivity"));
        app.tap("rl_team");
        app.type("et_search_filter", "parade");
        View results = app.current().findViewById(app.id("rv_search_data"));
        assertTrue(app.until(() -> Driver.showsPart(results, "Lantern Parade Crew")));
        assertTrue(!Driver.showsPart(results, "Parade Marshals") && !Driver.showsPart(results, "Parade Float Builders"));
        assertTrue(Driver.showsPart(results, "Account : Acme Corp"));
        // its row opens the team's chat with Join; Join makes alice a member
        click(Driver.partView(results, "Lantern Parade Crew"));
        app.settle();
        assertTrue(app.await("StreamsActivity"));
        assertTrue(app.until(() -> app.find("self_join_button").isShown()));
        app.tap("self_join_button");
        assertTrue(app.until(() -> server.chat().teamMembers(crew).equals(Arrays.asList("bob@acme", "alice@acme"))));
    }

    @Test
    public void companyTeamMadeOnItsScreensKeepsTheColleaguesPicked() throws Exception {
        Driver app = home();
        // bob: "+" -> Create Team, its name, Company, Next, OK to the warning, sue and alice picked, Done
        startTeam(app, "Quay Crew", "rb_global");
        app.menu("menu_next");
        app.tap("OK");
        assertTrue(app.await("AddBuddiesActivity"));
        app.tap("Sutton Sue");
        app.tap("Archer Alice");
        long team = teamDone(app, "Quay Crew");
        assertTrue(app.await("StreamsActivity"));
        assertEquals(Arrays.asList("alice@acme", "bob@acme", "sue@acme"), server.chat().teamMembers(team).stream().sorted().collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void companySelfJoinTeamReadsBackSelfJoinOnItsTypeScreen() throws Exception {
        Driver app = home();
        // bob: "+" -> Create Team, Company with Self Join picked on its spinner, Next, OK to the warning, alice picked, Done
        startTeam(app, "Slipway Crew", "rb_global");
        app.tap("spinner_global_invite_only");
        app.tap("Self Join");
        app.menu("menu_next");
        app.tap("OK");
        assertTrue(app.await("AddBuddiesActivity"));
        app.tap("Archer Alice");
        long team = teamDone(app, "Slipway Crew");
        assertTrue(app.until(() -> "8".equals(ContactsHandler.getInstance().getTeam("" + team).getAsString("accessibility"))));
        // its chat's bar, Change team: Self Join still picked
        assertTrue(app.await("StreamsActivity"));
        app.tap("tv_ab_title");
        app.tap("team_change_button");
        assertTrue(app.await("CreateStreamTypeActivity"));
        assertEquals("Self Join", ((android.widget.Spinner) app.find("spinner_global_invite_only")).getSelectedItem());
    }

    /** "+" -> Create Team, its name, Next; on the type screen, the type picked (rb_private, rb_public, rb_global). */
    private static void startTeam(Driver app, String name, String type) throws Exception {
        app.menu("menu_create_im_group");
        app.tap("Create Team");
        app.type("et_teamname", name);
        app.tap("fb_proceed_create_team");
        app.tap(type);
    }

    /** Done on the member picker: the sid of the team, once the server has made it. */
    private long teamDone(Driver app, String name) throws Exception {
        app.tap("fb_addcustom_msg");
        assertTrue(app.until(() -> server.chat().teamSid(name) != -1));
        return server.chat().teamSid(name);
    }

    /** The "+" menu's Add Non-Streams Contact: the form filled and Add. */
    private static void addNonAppContact(Driver app, String first, String last, String phone) throws Exception {
        shadowOf(app.current()).clickMenuItem(com.veldarix.mobile.streams.R.id.menu_create_im_group);
        app.settle();
        pick(app, "Add Non-" + com.veldarix.mobile.conf.WorldsmartConstants.PRODUCT_NAME + " Contact");
        nonAppContactForm(app, first, last, phone);
    }

    /** The non-app contact form, once open: filled and Add. */
    private static void nonAppContactForm(Driver app, String first, String last, String phone) throws Exception {
        assertTrue(app.await("AddNonStreamContactActivity"));
        app.type("et_firstname", first);
        app.type("et_last", last);
        app.type("et_phone", phone);
        app.tap("fb_add_contact");
        assertTrue(app.await("HomeActivity"));
    }

    @Test
    public void userAddsTwoNonAppContactsThatAreStoredOnTheServerAndBothListed() throws Exception {
        Driver app = home();
        addNonAppContact(app, "Paula", "Plumber", "5550142");
        addNonAppContact(app, "Quinn", "Quill", "5550143");
        assertTrue(app.until(() -> server.chat().nonAppContacts("bob@acme").size() == 2));
        assertEquals(Arrays.asList("Paula Plumber 5550142", "Quinn Quill 5550143"), server.chat().nonAppContacts("bob@acme"));
        android.widget.ExpandableListView list = buddies(app);
        assertTrue(app.until(() -> contactRow(list, "Personal and Global Contacts", "Paula") != null
                && contactRow(list, "Personal and Global Contacts", "Quinn") != null));
        // signed out and in again, the app fetches them from the server
        assertTrue(app.signOut());
        app.type("password", "bob123");
        app.tap("login");
        assertTrue(app.await("HomeActivity"));
        android.widget.ExpandableListView again = buddies(app);
        assertTrue(app.until(() -> contactRow(again, "Personal and Global Contacts", "Paula") != null
                && contactRow(again, "Personal and Global Contacts", "Quinn") != null));
    }
    @Test
    public void speedDialSetOnAKeyIsStoredEditedAndDialled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        SoftphoneTest.Phone phone = SoftphoneTest.phone(server, "alice@acme", "alice123");
        try {
            Driver app = SoftphoneTest.bob();
            // the Save of the speed dial dialog (DialogUtils.showSpeedDialInputFieldsToSave): add 5, then edit it
            StreamHandler.getInstance().sendReqToGetOrSaveSpeedDialDetails(1, new JSONObject("{\"data\":[{\"digit\":\"5\",\"aliasName\":\"Al\",\"extension\":\"213\"}]}"));
            assertTrue(app.until(() -> "213".equals(server.chat().speedDials("bob@acme").get("5"))));
            StreamHandler.getInstance().sendReqToGetOrSaveSpeedDialDetails(2, new JSONObject("{\"editeddata\":{\"digit\":\"5\"},"
                    + "\"data\":[{\"digit\":\"5\",\"aliasName\":\"Alice\",\"extension\":\"211\"}]}"));
            assertTrue(app.until(() -> "211".equals(server.chat().speedDials("bob@acme").get("5"))
                    && StreamHandler.getInstance().isSpeedDialDigitExist(5)
                    && "211".equals(StreamHandler.getInstance().getSpeedDialNumberDetails("5").optString("extension"))));
            assertEquals(Collections.singletonMap("5", "211"), server.chat().speedDials("bob@acme"));
            // key 5 on the dialpad calls alice (211)
            SoftphoneTest.dial(app, "5");
            assertTrue(app.await("SoftPhoneCallActivity"));
            assertEquals("Bob Baker(212)", SoftphoneTest.field(phone.next("webrtcoffer"), "caller"));
        } finally {
            phone.close();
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
        assertTrue(app.until(() -> app.find("invite_sign_up_success_page").getVisibility() == View.VISIBLE));
        assertTrue(server.chat().invitations().isEmpty());
        app.current().finish();
        app.settle();
        app.current().startActivity(intent);
        app.settle();
        assertTrue(app.await("EnhanceInviteToSignUp"));
        app.type("cm_email_address", "newbie@mail.example");
        app.tap("send_invite");
        assertTrue(app.until(() -> app.find("invite_sign_up_success_page").getVisibility() == View.VISIBLE));
        assertEquals("newbie@mail.example", ((TextView) app.find("new_user_emails")).getText().toString());
        assertEquals(Collections.singletonMap("newbie@mail.example", "bob@acme"), server.chat().invitations());
        assertTrue(server.outbox().stream().anyMatch(m -> m.startsWith("to newbie@mail.example: Bob") && m.contains("sign up")));
    }

    /** Picks an entry of the list dialog in front (AlertDialog.Builder.setAdapter), as a tap on its row does. */
    private static void pick(Driver app, String entry) throws Exception {
        android.widget.ListView list = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                app.settle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    @Test
    public void ownerSetsAReadOnlyMemberWhoIsStoredAndTold() throws Exception {
        Driver app = home();
        StreamHandler.getInstance().createGroup("{\"opcode\":\"101\",\"sname\":\"Quiet\",\"users\":[\"alice@acme\"],\"description\":\"\","
                + "\"teamstreamtype\":\"2\",\"accessibility\":\"0\",\"contributor\":\"0\",\"hideteammembers\":\"0\"}", "101");
        assertNotNull(alice.await(f -> f.contains("<msgtype>101</msgtype>")));
        long team = server.chat().teamSid("Quiet");
        assertTrue(app.until(() -> "Quiet".equals(ContactsHandler.getInstance().getTeamName("" + team))));
        openSettings(app, team, "Quiet");
        // Read-only participants -> Read Only Option: the member picker; alice picked, the bar's apply
        app.tap("menu_read_only_option");
        app.tap("Read Only Option");
        assertTrue(app.await("AddBuddiesActivity"));
        View members = app.current().findViewById(app.id("recyclerview_imbuddies"));
        assertTrue(app.until(() -> textView(members, "Alice") != null));
        click(textView(members, "Alice"));
        app.settle();
        app.tap("Apply");
        String frame = alice.await(f -> f.contains("<msgtype>160</msgtype>") && f.contains("alice@acme"));
        assertNotNull("alice was not told she is read-only", frame);
        assertEquals(Collections.singletonList("alice@acme"), server.chat().teamReadOnly(team));
        // the picker closes; opened again, the settings list tags her Read only
        assertTrue(app.await("TeamSettingsActivity"));
        app.back();
        openSettings(app, team, "Quiet");
        View list = app.current().findViewById(app.id("recyclerview_participants"));
        assertTrue(app.until(() -> textView(list, "Alice") != null && Driver.showsPart((View) textView(list, "Alice").getParent().getParent(), "Read only")));
    }

    @Test
    public void ownerMakesAdminRemovesAMemberEditsTheDescriptionAndMakesTheTeamPublic() throws Exception {
        Driver app = home();
        StreamHandler.getInstance().createGroup("{\"opcode\":\"101\",\"sname\":\"Crew\",\"users\":[\"alice@acme\",\"carol@acme\"],\"description\":\"old\","
                + "\"teamstreamtype\":\"2\",\"accessibility\":\"0\",\"contributor\":\"0\",\"hideteammembers\":\"0\"}", "101");
        assertNotNull(alice.await(f -> f.contains("<msgtype>101</msgtype>")));
        long team = server.chat().teamSid("Crew");
        assertTrue(app.until(() -> "Crew".equals(ContactsHandler.getInstance().getTeamName("" + team))));
        openSettings(app, team, "Crew");
        // bob's own row reads You, tagged Admin
        View members = app.current().findViewById(app.id("recyclerview_participants"));
        assertTrue(app.until(() -> textView(members, "Alice") != null && textView(members, "Carol") != null));
        assertTrue(Driver.showsPart((View) textView(members, "You").getParent().getParent(), "Admin"));
        // alice's row -> Make Team Admin: stored and alice told
        click(textView(members, "Alice"));
        app.settle();
        pick(app, "Make Team Admin");
        assertNotNull(alice.await(f -> f.contains("<msgtype>107</msgtype>") && f.contains("alice@acme")));
        assertEquals(Collections.singletonList("alice@acme"), server.chat().teamAdmins(team));
        // carol's row -> Remove -> Confirm
        click(textView(members, "Carol"));
        app.settle();
        pick(app, "Remove");
        app.tap("Confirm");
        assertNotNull(alice.await(f -> f.contains("<msgtype>103</msgtype>") && f.contains("carol@acme")));
        assertEquals(Arrays.asList("bob@acme", "alice@acme"), server.chat().teamMembers(team));
        // the description's edit icon -> dialog -> OK
        app.current().findViewById(app.id("group_desciption_change")).performClick();
        app.settle();
        app.type("title_name_edittext", "Crew of the launch");
        app.tap("ok_tv");
        assertNotNull(alice.await(f -> f.contains("<msgtype>109</msgtype>") && f.contains("Crew of the launch")));
        assertEquals("Crew of the launch", server.chat().teamDescription(team));
        assertTrue(app.until(() -> "Crew of the launch".equals(((TextView) app.current().findViewById(app.id("tv_description"))).getText().toString())));
        assertTrue(app.until(() -> ContactsHandler.getInstance().getTeam("" + team) != null
                && "Crew of the launch".equals(ContactsHandler.getInstance().getTeam("" + team).getAsString("description"))));
        // Change team: Private -> Public (the type screen in edit mode, which reads the server's rules link first), Change, Yes
        app.current().findViewById(app.id("team_change_button")).performClick();
        app.settle();
        assertTrue(app.await("CreateStreamTypeActivity"));
        app.current().findViewById(app.id("rb_public")).performClick();
        app.settle();
        shadowOf(app.current()).clickMenuItem(com.veldarix.mobile.streams.R.id.menu_change_group);
        app.settle();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof android.app.AlertDialog && ask.isShowing());
        ((android.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertNotNull(alice.await(f -> f.contains("<msgtype>110</msgtype>")));
        assertEquals(4, server.chat().teamType(team));
        assertTrue(app.until(() -> "4".equals(ContactsHandler.getInstance().getTeam("" + team).getAsString("teamstreamtype"))));
        // the team's settings then link the rules for public teams: the help page opens on the server's page
        assertTrue(app.await("TeamSettingsActivity"));
        app.current().finish();
        app.settle();
        openSettings(app, team, "Crew");
        assertTrue(app.until(() -> app.current().findViewById(app.id("public_team_rules")).isShown()));
        app.current().findViewById(app.id("public_team_rules")).performClick();
        app.settle();
        assertTrue(app.await("StreamsHelpActivity"));
        String url = app.current().getIntent().getStringExtra("url");
        assertEquals(server.accountUrl() + "help/publicteamrules.html", url);
        try (java.io.InputStream page = new java.net.URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Public team rules"));
        }
    }

    /** The shown row of the favourites and speed dial list whose view named by id shows the text first. */
    private static View row(Driver app, String id, String text) {
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) app.current().findViewById(app.id("elFavAndSpeedDial"));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View v = row.findViewById(app.id(id));
            if (v != null && v.isShown() && ((TextView) v).getText().toString().contains(text)) return row;
        }
        return null;
    }

    /** The first text view under view (shown or laid out) whose text contains the text, or null. */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap on the view: as on a device, it goes to the nearest ancestor that takes clicks. */
    private static void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    @Test
    public void favouritesAndSpeedDialsAreListedAndChatOrCallFromThere() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        SoftphoneTest.Phone phone = SoftphoneTest.phone(server, "alice@acme", "alice123");
        try {
            Driver app = SoftphoneTest.bob();
            assertTrue(app.until(() -> server.gateway().registered().contains("bob@acme")));
            StreamHandler.getInstance().sendReqToGetOrSaveSpeedDialDetails(1, new JSONObject("{\"data\":[{\"digit\":\"5\",\"aliasName\":\"Al\",\"extension\":\"211\"}]}"));
            assertTrue(app.until(() -> StreamHandler.getInstance().isSpeedDialDigitExist(5)));
            // alice marked favourite (the chat menu's make_as_favorite calls this)
            ContentValues alic = new ContentValues(ContactsHandler.getInstance().contactsHashMap.get("alice@acme"));
            ContactsHandler.getInstance().updateFavouriteToUsers(new java.util.ArrayList<>(Collections.singletonList(alic)), true, null);
            assertTrue(app.until(() -> ContactsHandler.getInstance().isUserMarkedAsFavorite("alice@acme")));
            shadowOf(app.current()).clickMenuItem(com.veldarix.mobile.streams.R.id.menu_speedial);
            app.settle();
            assertTrue(app.await("FavoritesAndSpeedDialActivity"));
            assertTrue(app.until(() -> row(app, "txt_headername", "Alice") != null && row(app, "txtSpeedDialNumberDial", "5") != null));
            View speed = row(app, "txtSpeedDialNumberDial", "5");
            assertEquals("Al", ((TextView) speed.findViewById(app.id("txtAliasNameDial"))).getText().toString());
            assertEquals("211", ((TextView) speed.findViewById(app.id("txtPhoneNumberDial"))).getText().toString());
            // the speed dial's call icon calls 211: alice's phone rings; bob hangs up
            app.tap(row(app, "txtSpeedDialNumberDial", "5").findViewById(app.id("ivDialNumber")));
            app.settle();
            assertTrue(app.await("SoftPhoneCallActivity"));
            assertEquals("Bob Baker(212)", SoftphoneTest.field(phone.next("webrtcoffer"), "caller"));
            app.tap("fb_hangup_button");
            assertTrue(app.await("FavoritesAndSpeedDialActivity"));
            // the favourite's row opens the chat with her
            app.tap(row(app, "txt_headername", "Alice").findViewById(app.id("buddylaout")));
            app.settle();
            assertTrue(app.await("StreamsActivity"));
            assertEquals("" + server.chat().directSid("bob@acme", "alice@acme"), app.current().getIntent().getStringExtra("sid"));
        } finally {
            phone.close();
        }
    }

    /** A message the peer types into a conversation (sid), acknowledged by the server. */
    private static void says(ImPeer peer, long sid, String text) throws Exception {
        String cid = "c" + System.nanoTime();
        peer.send("<Message id=\"504\"><msgtype>0</msgtype><fromuser>" + peer.user + "</fromuser><cid>" + cid + "</cid><sid>" + sid
                + "</sid><msg><![CDATA[" + text + "]]></msg><commentvia></commentvia><extramsg></extramsg><shareid></shareid></Message>");
        assertNotNull(peer.await(f -> f.contains("id=\"506\"") && f.contains(cid)));
    }

    /** The shown row of the Recents list that holds a text view containing the text, or null. */
    private static View recentsRow(Driver app, String text) {
        View view = shownText(app.current().getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** The first shown text view under view whose text contains the text, or null. */
    private static View shownText(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = shownText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap on the view of the screen in front named by id. */
    private static void press(Driver app, String id) throws Exception {
        app.current().findViewById(app.id(id)).performClick();
        app.settle();
    }

    /** The filter codes of the recents the Recents tab holds now. */
    private static java.util.Set<String> recentFilterTypes() {
        java.util.Set<String> types = new java.util.TreeSet<>();
        for (ContentValues row : new java.util.ArrayList<>(com.veldarix.mobile.helper.RecentChatHandler.getInstance().recentChats_linkMap.values())) types.add(row.getAsString("filtertype"));
        return types;
    }

    @Test
    public void recentsFiltersShowOnlyTheirRowsAndRowsOpenTheirScreens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        SoftphoneTest.Phone phone = SoftphoneTest.phone(server, "alice@acme", "alice123");
        try {
            says(alice, server.chat().directSid("alice@acme", "bob@acme"), "see you at ten");
            says(alice, 900001, "sales call moved");
            server.sms().addGroup("71", "Front Desk", Collections.singletonList("15550300071"), "bob@acme", "alice@acme");
            // a first sign-in: the fax and SMS groups come in the SQLite file
            Driver app = SoftphoneTest.bob();
            assertTrue(app.until(() -> server.gateway().registered().contains("bob@acme")));
            // a call to alice that bob ends before she answers: the server's 522 gives a call row
            SoftphoneTest.dial(app, "211");
            assertTrue(app.await("SoftPhoneCallActivity"));
            phone.next("webrtcoffer");
            app.tap("fb_hangup_button");
            assertTrue(app.await("HomeActivity"));
            app.tap("Recents");
            // one row a conversation: alice's shows the newer call, Sales its message
            assertTrue(app.until(() -> recentsRow(app, "Outbound Call") != null && recentsRow(app, "sales call moved") != null));
            // calls only; the call row opens the chat with alice
            press(app, "iv_recent_call");
            assertTrue(app.until(() -> recentFilterTypes().equals(Collections.singleton("3"))
                    && recentsRow(app, "Outbound Call") != null && recentsRow(app, "sales call moved") == null));
            click(shownText(app.current().getWindow().getDecorView(), "Outbound Call"));
            app.settle();
            assertTrue(app.await("StreamsActivity"));
            assertEquals("" + server.chat().directSid("bob@acme", "alice@acme"), app.current().getIntent().getStringExtra("sid"));
            app.current().finish();
            assertTrue(app.await("HomeActivity"));
            // chats only; a 1:1 row's avatar opens the profile, a team row's the team settings
            press(app, "iv_recent_chat");
            assertTrue(app.until(() -> recentFilterTypes().equals(Collections.singleton("2")) && recentsRow(app, "see you at ten") != null
                    && recentsRow(app, "sales call moved") != null && recentsRow(app, "Outbound Call") == null));
            recentsRow(app, "see you at ten").findViewById(app.id("noti_buddyimage")).performClick();
            app.settle();
            assertTrue(app.await("UserProfileActivity"));
            assertEquals("alice@acme", app.current().getIntent().getStringExtra("buddyname"));
            app.current().finish();
            assertTrue(app.await("HomeActivity"));
            recentsRow(app, "sales call moved").findViewById(app.id("noti_buddyimage")).performClick();
            app.settle();
            assertTrue(app.await("TeamSettingsActivity"));
            assertEquals("900001", app.current().getIntent().getStringExtra("sid"));
            app.current().finish();
            assertTrue(app.await("HomeActivity"));
            // voicemail only: bob's box (two from alice, one from dave), no chats or calls
            press(app, "lrVoicemailFilter");
            assertTrue(app.until(() -> recentsRow(app, "see you at ten") == null && recentsRow(app, "Outbound Call") == null
                    && recentsRow(app, "Duration:00:12") != null && recentsRow(app, "Duration:00:07") != null && recentsRow(app, "Duration:00:04") != null));
            // fax only: the fax groups bob is in, each with its newest fax (Main Fax's one bob sent); a group opens its faxes
            press(app, "iv_fax");
            assertTrue(app.until(() -> recentsRow(app, "Main Fax") != null && recentsRow(app, "Duration:00:12") == null));
            assertTrue(Driver.showsPart(recentsRow(app, "Main Fax"), "Sent a fax, Size: "));
            assertTrue(recentsRow(app, "Legal Fax") == null);
            click(shownText(app.current().getWindow().getDecorView(), "Main Fax"));
            app.settle();
            assertTrue(app.await("RecentGroupFaxDetailsActivity"));
            assertEquals("301", app.current().getIntent().getStringExtra("group_code"));
            // its faxes, received and sent, as the SQLite file of the first sign-in holds them
            assertTrue(app.until(() -> shownText(app.current().getWindow().getDecorView(), "fax_" + server.communications().faxIds("bob@acme").get(0) + ".pdf") != null));
            for (int faxid : server.communications().faxIds("bob@acme")) app.scrollTo("fax_" + faxid + ".pdf");
            app.current().finish();
            assertTrue(app.await("HomeActivity"));
            // group SMS only: the group set up before bob signed in
            press(app, "ivGroupSMS");
            assertTrue(app.until(() -> recentsRow(app, "Front Desk") != null && recentsRow(app, "Main Fax") == null));
        } finally {
            phone.close();
        }
    }

    @Test
    public void userOfAnotherAccountIsFoundAddedAndListedAsContact() throws Exception {
        Driver app = home();
        app.menu("menu_create_im_group"); // the "+" menu
        app.tap("Add Streams Contact");
        assertTrue(app.await("AddBuddiesActivity"));
        // his id typed: the field's search key asks the server, which finds the other account's dave
        View found = app.find("recyclerview_imbuddies");
        app.type("edittext_search", "dave@globex");
        assertTrue(app.until(() -> Driver.showsPart(found, "Dunn Dave")));
        app.tap("Dunn Dave");
        app.tap("fb_addcustom_msg");
        // the team picker that follows (optional): Done without a team, then OK of its alert
        assertTrue(app.until(() -> app.current().getIntent().getIntExtra("EVENT_TYPE", 0) == com.veldarix.mobile.uiactivity.chat.AddBuddiesActivity.WS_ADD_OTHER_CONTACTS_TO_TEAMS));
        app.tap("fb_addcustom_msg");
        app.tap("OK");
        assertTrue(app.until(() -> server.chat().otherContacts("bob@acme").contains("dave@globex")));
        assertTrue(app.await("HomeActivity"));
        // Buddies: Other Streams Contacts opens as it first comes into view (no state stored); one tap closes it, one opens it;
        // his row opens his chat (bob 12 and dave 21's conversation)
        android.widget.ExpandableListView list = buddies(app);
        app.tap("Other Streams Contacts");
        assertTrue(StartTest.shown(app), Driver.showsPart(list, "Other Streams Contacts") && !Driver.showsPart(list, "Dunn Dave"));
        app.tap("Other Streams Contacts");
        app.tap("Dunn Dave- 221");
        assertTrue(app.await("StreamsActivity"));
        assertEquals("474", StreamHandler.getInstance().getWindowId());
        // two texts each way with dave (his IM socket): bob's typed ones reach dave, dave's show in bob's chat
        ImPeer dave = ImPeer.signIn(server, "dave@globex", "dave123");
        for (String[] texts : new String[][] {{"hi dave", "hi bob"}, {"lunch on friday?", "friday suits me"}}) {
            app.type("typingarea", texts[0]);
            app.tap("iv_send_message");
            assertNotNull(dave.await(f -> f.contains("id=\"504\"") && f.contains("<sid>474</sid>") && f.contains(texts[0])));
            says(dave, 474, texts[1]);
            assertTrue(app.until(() -> Driver.showsPart(app.current().getWindow().getDecorView(), texts[1])));
        }
        dave.close();
        app.back();
        assertTrue(app.await("HomeActivity"));
        // his picture opens his profile, his extension greyed (another account's, not called)
        View row = app.scrollTo("Dunn Dave- 221");
        while (row.findViewById(app.id("img_buddy")) == null) row = (View) row.getParent();
        app.tap(row.findViewById(app.id("img_buddy")));
        assertTrue(app.await("UserProfileActivity"));
        assertEquals(app.current().getColor(com.veldarix.mobile.streams.R.color.color_subtitle), ((TextView) app.find("221")).getCurrentTextColor());
        app.back();
        // a new sign-in: he is still under Other Streams Contacts
        assertTrue(app.signOut());
        app.type("password", "bob123");
        app.tap("login");
        assertTrue(app.await("HomeActivity"));
        buddies(app);
        assertTrue(app.scrollTo("Dunn Dave- 221").isShown());
    }

    @Test
    public void memberAddedToATeamOnTheServerReachesTheAppByDynamicUpdate() throws Exception {
        Driver app = home();
        assertTrue(app.until(() -> ContactsHandler.getInstance().getTeamMembers("900001") != null
                && ContactsHandler.getInstance().getTeamMembers("900001").size() == 2));
        // carol is added to Sales on the account's portal: the server sends 511 with the sid, the app reads the members again
        server.chat().portalAddMember(900001, "carol@acme");
        assertTrue(app.until(() -> ContactsHandler.getInstance().getTeamMembers("900001").contains("carol@acme")));
        assertEquals(new java.util.TreeSet<>(Arrays.asList("alice@acme", "bob@acme", "carol@acme")), new java.util.TreeSet<>(ContactsHandler.getInstance().getTeamMembers("900001")));
    }

    /** Selects Home's Buddies tab; returns its contact list. */
    private static android.widget.ExpandableListView buddies(Driver app) throws Exception {
        app.tap("Buddies");
        return (android.widget.ExpandableListView) app.current().findViewById(app.id("expandableListView"));
    }

    /** A contact's row of the group as the Buddies tab's list draws it (a fresh view of the adapter) that shows the text, or null. */
    private static View contactRow(android.widget.ExpandableListView list, String group, String name) {
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; group.equals(adapter.getGroup(g)) && c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (row != null && textView(row, name) != null) return row;
            }
        }
        return null;
    }

    @Test
    public void contactsPickedOnTheBuddiesTabMakeATemporaryTeam() throws Exception {
        Driver app = home();
        android.widget.ExpandableListView list = buddies(app);
        assertTrue(app.until(() -> contactRow(list, "Company Contacts", "Alice") != null && contactRow(list, "Company Contacts", "Carol") != null));
        // holds select alice and carol (the selection bar stays: the lift clicks no row off again), then the bar's Create Group
        app.hold("Archer Alice- 211");
        app.hold("Cole Carol- 213");
        com.veldarix.mobile.util.WSCab cab = ((com.veldarix.mobile.adapters.ucc.ContactsAdapater) list.getExpandableListAdapter()).getWSCab();
        assertEquals(2, cab.getItems().size());
        app.tap("Create Group");
        // the item only posts a local broadcast; the fragment sends op 101 when the main looper runs it, so settle (no blocking
        // wait); the name is made of the members' names as shown, here last names (Acme's SHOW_FNAME_LNAME_USERID 1)
        assertTrue(app.until(() -> server.chat().teamSid("Archer, Cole & You") > 0));
        long team = server.chat().teamSid("Archer, Cole & You");
        assertEquals(Arrays.asList("bob@acme", "alice@acme", "carol@acme"), server.chat().teamMembers(team));
        assertNotNull(alice.await(f -> f.contains("<msgtype>101</msgtype>")));
        // the new team's chat opens
        assertTrue(app.until(() -> "StreamsActivity".equals(app.current().getClass().getSimpleName())));
        assertEquals("" + team, StreamHandler.getInstance().getWindowId());
    }

    /** Holds the first row shown of the contact (Favorites is above Company Contacts) and taps the shown item of the selection bar titled so. */
    private static void favouriteItem(Driver app, String name, String title) throws Exception {
        app.hold(name);
        app.tap(title);
    }

    @Test
    public void favouriteItemsOfTheBuddiesActionBarDoWhatTheirTitlesSay() throws Exception {
        Driver app = home();
        android.widget.ExpandableListView list = buddies(app);
        assertTrue(app.until(() -> contactRow(list, "Company Contacts", "Alice") != null));
        favouriteItem(app, "Archer Alice- 211", "Add to Favorites");
        assertTrue(app.until(() -> StartTest.shown(app).contains("toast: \"You've added Contact to your favorites!\"")));
        assertTrue(app.until(() -> ContactsHandler.getInstance().isUserMarkedAsFavorite("alice@acme") && contactRow(list, "Favorites", "Alice") != null));
        favouriteItem(app, "Archer Alice- 211", "Remove from Favorites");
        assertTrue(app.until(() -> !ContactsHandler.getInstance().isUserMarkedAsFavorite("alice@acme")));
    }

    @Test
    public void nonAppContactsAddedFromTheirGroupsMoreIconAreListedAndOneHeldIsDeletedOnTheServerAndHere() throws Exception {
        Driver app = home();
        android.widget.ExpandableListView list = buddies(app);
        // twice the Personal and Global Contacts header's more icon (described "More"), its popup's Add Contact: the form; first bob's own name and number
        app.tap("More");
        app.tap("Add Contact");
        nonAppContactForm(app, "Bob", "Baker", "15550100012");
        app.tap("More");
        app.tap("Add Contact");
        nonAppContactForm(app, "Paula", "Plumber", "5550142");
        assertTrue(app.until(() -> server.chat().nonAppContacts("bob@acme").equals(Arrays.asList("Bob Baker 15550100012", "Paula Plumber 5550142"))));
        assertTrue(app.until(() -> contactRow(list, "Personal and Global Contacts", "Bob") != null && contactRow(list, "Personal and Global Contacts", "Paula") != null));
        // a hold selects him (the lift clicks him off no more; the action bar then offers only Delete), Delete
        app.hold("Baker Bob");
        com.veldarix.mobile.util.WSCab cab = ((com.veldarix.mobile.adapters.ucc.ContactsAdapater) list.getExpandableListAdapter()).getWSCab();
        assertEquals(1, cab.getItems().size());
        app.tap("Delete");
        assertTrue(app.until(() -> server.chat().nonAppContacts("bob@acme").equals(Collections.singletonList("Paula Plumber 5550142"))));
        assertTrue(app.until(() -> contactRow(list, "Personal and Global Contacts", "Bob") == null && contactRow(list, "Personal and Global Contacts", "Paula") != null));
    }

    @Test
    public void sessionAliceStartsInTheTeamShowsJoinInBobsRecentsWhichJoinsHerRoomUntilItEnds() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
        Driver app = home();
        app.tap("Recents");
        // alice's client starts a session in Design (its node-proxy join with the start role): bob's row offers Join
        ConnectMeTest.NodePeer aliceNode = new ConnectMeTest.NodePeer(server, "alice@acme", "alice123");
        aliceNode.send("request", "join", new JSONObject().put("sessionid", aliceNode.wsid + "_start").put("role", "connectme_start_moderator")
                .put("sid", "" + DESIGN).put("name", "alice@acme").put("mediatype", 3));
        assertNotNull(aliceNode.awaitMethod("join"));
        assertTrue(app.until(() -> recentsRow(app, "Created Connect Session") != null
                && recentsRow(app, "Created Connect Session").findViewById(app.id("tv_connectme_join_button")).isShown()));
        // Join: the call screen, and bob's session in her room
        recentsRow(app, "Created Connect Session").findViewById(app.id("tv_connectme_join_button")).performClick();
        app.settle();
        assertTrue(app.await("ConnectMeActivity"));
        assertTrue("bob never joined her room", app.until(() -> server.node().inRoom("" + DESIGN, "bob@acme")));
        ((com.veldarix.mobile.uiactivity.call.ConnectMeActivity) app.current()).hangUp(null);
        app.settle();
        assertTrue(app.await("HomeActivity"));
        // alice ends it (the room's last one leaves): the Join row goes
        aliceNode.socket.closeBlocking();
        assertTrue(app.until(() -> recentsRow(app, "Created Connect Session") == null));
    }

    /** Home's search icon, Public teams, the text typed: the results. */
    private static View searchTeams(Driver app, String text) throws Exception {
        app.menu("menu_search");
        assertTrue(app.await("SearchActivity"));
        app.tap("rl_team");
        app.type("et_search_filter", text);
        return app.current().findViewById(app.id("rv_search_data"));
    }

    @Test
    public void nonMemberPostsToAContributorPublicTeamSheFindsAndTheOwnerGetsIt() throws Exception {
        ImPeer bob = ImPeer.signIn(server, "bob@acme", "bob123");
        // alice on the phone (a new device to her: the mailed code) finds bob's Contributor team "Harbor Watch" of users.json
        Driver app = Driver.signIn("alice@acme", "alice123");
        app.settle();
        app.tap("I Agree");
        app.type("verificationCode", server.issuedCode("alice@acme"));
        app.tap("register");
        assertTrue(app.await("HomeActivity"));
        View results = searchTeams(app, "harbor");
        assertTrue(app.until(() -> Driver.showsPart(results, "Harbor Watch")));
        app.tap("Harbor Watch");
        assertTrue(app.await("StreamsActivity"));
        // not in it, she has its typing area (no Join); her post reaches bob
        assertTrue(app.until(() -> app.find("typingarea").isShown()) && !app.find("self_join_button").isShown());
        app.type("typingarea", "gate 3 is open");
        app.tap("iv_send_message");
        String frame = bob.await(f -> f.contains("id=\"504\"") && f.contains("gate 3 is open"));
        bob.close();
        assertNotNull("bob did not get alice's post", frame);
        assertTrue(frame, frame.contains("<fromuser>alice@acme</fromuser>") && frame.contains("<sid>900005</sid>"));
    }

    @Test
    public void postWrittenOfflineAfterAnotherUserSignedOutIsSentOnReconnectByTheSignedInUsersPrivilege() throws Exception {
        // bob, read-only in sue's team "Dock Log" of users.json, signs out; sue signs in and opens the team from Buddies
        Driver app = home();
        assertTrue(app.signOut());
        app.logIn("sue@acme", "sue123");
        assertTrue(app.await("HomeActivity"));
        com.veldarix.stubserver.Push push = new com.veldarix.stubserver.Push(server);
        assertTrue(app.until(() -> push.imOnline("sue@acme")));
        app.tap("Buddies");
        app.tap("Dock Log");
        assertTrue(app.await("StreamsActivity"));
        // her IM socket is down (dropped by the server) as she posts; a network change reconnects it and her pending post goes
        push.dropIm("sue@acme");
        assertTrue(app.until(() -> !push.imOnline("sue@acme")));
        app.type("typingarea", "boats in at six");
        app.tap("iv_send_message");
        app.current().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(app.until(() -> push.imOnline("sue@acme")));
        assertTrue(app.until(() -> server.chat().texts(900008).contains("boats in at six")));
    }

    @Test
    public void userOfAnotherCompanyFindsAContributorPublicTeamButNotAPrivateOrAccountOne() throws Exception {
        Driver app = Driver.signIn("dave@globex", "dave123");
        assertTrue(app.await("HomeActivity"));
        View results = searchTeams(app, "harbor");
        assertTrue(app.until(() -> Driver.showsPart(results, "Harbor Watch")));
        assertTrue(!Driver.showsPart(results, "Harbor Pilots") && !Driver.showsPart(results, "Harbor Office"));
    }
}
