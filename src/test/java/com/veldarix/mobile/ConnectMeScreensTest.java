package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.CalendarContract;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veldarix.mobile.fragment.connectme.ConnectMeSessionFragment;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.uiactivity.others.UserProfileActivity;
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

import java.util.Calendar;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** The ConnectMe screens bob reaches when his account has ConnectMe on: new session, the list's row menu, in-session controls. */
@RunWith(RobolectricTestRunner.class)
public class ConnectMeScreensTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() throws Exception {
        SignInTest.endProcess();
        server.stop();
    }

    /** bob signs in and opens the ConnectMeVideo tab; its first opening shows what is new, which he closes for good. */
    private Driver tab() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        app.tap("ConnectMeVideo");
        assertTrue(app.await("CMWhatsNewActivity"));
        assertTrue(Driver.showsPart(app.current().getWindow().getDecorView(), "What's new in Connect"));
        assertTrue(app.find("Do not show again").isShown());
        app.tap("cb_don_not_show");
        assertTrue(WSSharePreferences.getInstance().getBoolParam("cmwhatsnew"));
        app.current().onBackPressed();
        assertTrue(app.await("HomeActivity"));
        // not shown again on the next visit
        app.tap("Recents");
        app.tap("ConnectMeVideo");
        assertEquals("HomeActivity", app.current().getClass().getSimpleName());
        return app;
    }

    static View pageView(Driver app, int pos) {
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof ConnectMeSessionFragment && ((ConnectMeSessionFragment) f).getFragmentPos() == pos) return f.getView();
        }
        throw new AssertionError("no page " + pos);
    }

    /** The shown new-session page's hours: from 10:00 to 11:00 typed on the time pickers (their keyboard mode), until a day next year (the pickers' OK). */
    static void hours(Driver app) throws Exception {
        app.tap("container_enddate");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 15);
        app.tap("button1");
        for (String[] at : new String[][]{{"container_starttime", "10"}, {"container_endtime", "11"}}) {
            app.tap(at[0]);
            app.tap("toggle_mode");
            app.type("input_hour", at[1]);
            app.type("input_minute", "00");
            app.tap("button1");
        }
    }

    @Test
    public void newSessionMadeOnItsScreenIsListedAndItsRowMenuWorks() throws Exception {
        Driver app = tab();
        shadowOf(app.current()).clickMenuItem(R.id.create_cm_session);
        assertTrue(app.await("CMNewSessionActivity"));
        assertTrue(app.until(() -> ((TextView) pageView(app, 1).findViewById(R.id.cm_sharelink)).getText().length() > 0));
        app.tap("SCHEDULED");
        View page = pageView(app, 1);
        ((TextView) page.findViewById(R.id.session_name)).setText("Design review");
        // invitees: the app's contacts, sue ticked
        app.tap(page.findViewById(R.id.cm_layout_addcontacts));
        app.settle();
        assertTrue(app.await("CMAddContactsActivity"));
        app.tap("ucccontacts_add");
        assertTrue(app.await("ConnectMeUccContactsActivity"));
        app.type("edittext_search", "Sue");
        ExpandableListView list = (ExpandableListView) app.find("expandableListView");
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if ("Streams Contacts".equals(list.getExpandableListAdapter().getGroup(g))) {
                list.expandGroup(g);
                list.setSelectedGroup(g);
            } else {
                list.collapseGroup(g);
            }
        }
        app.settle();
        ((CheckBox) row(list, "Sue").findViewById(R.id.select_buddy_checkbox)).setChecked(true);
        shadowOf(app.current()).clickMenuItem(R.id.menu_done);
        app.settle();
        assertEquals("CMAddContactsActivity", app.current().getClass().getSimpleName());
        assertEquals("1", ((TextView) app.find("count_ucc_contacts")).getText().toString());
        app.back();
        assertEquals("CMNewSessionActivity", app.current().getClass().getSimpleName());
        // participant definitions: speakers get video, the audience audio
        app.tap(page.findViewById(R.id.cm_participntCapabilitiesDefinitions));
        assertTrue(app.await("CMParticipantDefinitionsOrProfileActivity"));
        ((CheckBox) app.find("cm_speaker_video")).setChecked(true);
        ((CheckBox) app.find("cm_audience_audio")).setChecked(true);
        app.back();
        // the reminder picker
        app.tap((View) page.findViewById(R.id.cm_reminder_result).getParent());
        assertTrue(app.await("CMMultiLayoutActivity"));
        app.tap("15 Minutes");
        app.back();
        assertEquals("15 Minutes", ((TextView) page.findViewById(R.id.cm_reminder_result)).getText().toString());
        hours(app);
        app.tap(page.findViewById(R.id.cm_save_invite));
        app.settle();
        assertTrue(app.until(() -> !server.meetings().of("bob@acme").isEmpty()));
        Meetings.Meeting saved = server.meetings().of("bob@acme").get(0);
        assertEquals("Design review", saved.get("conftitle"));
        assertEquals(1, server.meetings().of("sue@acme").size());
        assertEquals("15", saved.get("reminder"));
        assertEquals("10:00", saved.get("starttime"));
        // speakers may use video, the audience audio but not video
        assertTrue((Integer.parseInt(saved.get("speakercapabilities")) & 4) != 0);
        assertEquals(2, Integer.parseInt(saved.get("audiencecapabilities")) & 6);
        // back on the list, the session's row
        assertTrue(app.await("HomeActivity"));
        ExpandableListView sessions = (ExpandableListView) app.find("cmExpandableListView");
        assertTrue(app.until(() -> rowOf(sessions, "Design review") != null));
        // the row: the media (the screen saved video only) and when it occurs, as stored
        String media = ((TextView) rowOf(sessions, "Design review").findViewById(R.id.session_mode)).getText().toString();
        String occurs = ((TextView) rowOf(sessions, "Design review").findViewById(R.id.occurs)).getText().toString();
        assertEquals("Video,Moderator Initiated", media);
        assertTrue(occurs, occurs.startsWith("Scheduled: From " + saved.get("startdate") + " 10:00 to " + saved.get("enddate") + " 11:00 (GMT "));

        // its row: copy the link, mail the invitees, add to the calendar
        String link = CMNewSessionHelper.getInstance().getConnectMeShortUrl(saved.tinyurl);
        app.tap(rowOf(sessions, "Design review").findViewById(R.id.cm_copy_url));
        ClipboardManager clipboard = (ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(link.endsWith("/" + saved.tinyurl));
        assertEquals(link, String.valueOf(clipboard.getText()));
        app.tap(rowOf(sessions, "Design review").findViewById(R.id.cm_reinvite));
        app.settle();
        Intent mail = app.outside.get(app.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].contains("sue@acme"));
        assertEquals("Invitation for Connect Conference", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Session URL: " + link));
        app.tap(rowOf(sessions, "Design review").findViewById(R.id.cmsessionlist_menu));
        app.settle();
        app.tap("Add to Calendar");
        app.settle();
        Intent calendar = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Design review", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("15", calendar.getStringExtra(CalendarContract.Reminders.MINUTES));
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(10, begin.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, begin.get(Calendar.MINUTE));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 1, end.get(Calendar.YEAR));
        assertEquals(11, end.get(Calendar.HOUR_OF_DAY));

        // Open Stream: the session's own stream, with no members to load
        app.tap(rowOf(sessions, "Design review").findViewById(R.id.cmsessionlist_menu));
        app.settle();
        app.tap("Open Stream");
        assertTrue(app.await("StreamsActivity"));
        assertEquals("Design review", ((TextView) app.find("tv_ab_title")).getText().toString());
        assertTrue(!Driver.showsPart(app.current().getWindow().getDecorView(), "Loading members"));
        app.current().onBackPressed();
        assertTrue(app.await("HomeActivity"));

        // started from its row, the session's Add rings the colleague bob picks, alice, whom it does not invite
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        app.tap(rowOf(sessions, "Design review").findViewById(R.id.cm_start));
        assertTrue(app.await("ConnectMeActivity"));
        assertTrue(app.until(() -> server.node().inRoom(saved.sid, "bob@acme")));
        app.tap("btn_add_user");
        assertTrue(app.await("CMAddUserActivity"));
        // a search, its text then cleared, lists every contact again
        app.type("edittext_search", "Sue");
        app.type("edittext_search", "");
        ExpandableListView contacts = (ExpandableListView) app.find("expandableListView");
        for (int g = 0; g < contacts.getExpandableListAdapter().getGroupCount(); g++) contacts.expandGroup(g);
        app.settle();
        app.tap(row(contacts, "Alice").findViewById(R.id.buddyonelayout));
        app.settle();
        app.tap("fb_addcustom_msg");
        String ring = alice.await(f -> f.contains("<Message id=\"530\">") && f.contains("<sid>" + saved.sid + "</sid>"));
        assertNotNull("alice was not rung", ring);
        // she accepts (251 on the session's start, as her app does)
        String start = ring.substring(ring.indexOf("<smsgid>") + 8, ring.indexOf("</smsgid>"));
        alice.send("<Message id=\"504\"><msgtype>251</msgtype><cid>cm-accept</cid><sid>" + saved.sid + "</sid><commentvia>" + start
                + "</commentvia><msg>{}</msg></Message>");
        assertTrue(app.await("ConnectMeActivity"));
        ((ConnectMeActivity) app.current()).hangUp(null);
        assertTrue(app.await("HomeActivity"));
        // ended, its details (its stream's start row) list alice, who joined, and its length, kept in its start
        long sessionSid = Long.parseLong(saved.sid);
        assertTrue(app.until(() -> server.chat().texts(sessionSid).stream().anyMatch(t -> t.contains("\"duration\""))));
        int length = -1;
        for (String t : server.chat().texts(sessionSid)) if (t.contains("\"duration\"")) length = new JSONObject(t).getInt("duration");
        app.tap(rowOf(sessions, "Design review").findViewById(R.id.cmsessionlist_menu));
        app.settle();
        app.tap("Open Stream");
        assertTrue(app.await("StreamsActivity"));
        assertTrue(app.until(() -> clickSpan(app.current().getWindow().getDecorView(), "ConnectMeDetailsClickableSpan")));
        assertTrue(app.await("CMSessionDetailsActivity"));
        assertTrue(app.until(() -> has(app.find("recyclerview_participants"), "Alice")));
        assertEquals(String.format("%02d:%02d:%02d", length / 3600, length / 60 % 60, length % 60), ((TextView) app.find("cm_duration_time")).getText().toString());
        app.current().onBackPressed();
        assertTrue(app.await("StreamsActivity"));
        app.current().onBackPressed();
        assertTrue(app.await("HomeActivity"));

        // its row's Edit opens the session filled in; renamed and saved, the server keeps the one session under the new name, as its row shows
        app.tap(rowOf(sessions, "Design review").findViewById(R.id.cmsessionlist_menu));
        app.settle();
        app.tap("Edit");
        assertTrue(app.await("CMNewSessionActivity"));
        View edit = pageView(app, 1);
        assertTrue(app.until(() -> "Design review".equals(((TextView) edit.findViewById(R.id.session_name)).getText().toString())));
        ((TextView) edit.findViewById(R.id.session_name)).setText("Board review");
        app.tap(edit.findViewById(R.id.cm_save_invite));
        assertTrue(app.await("HomeActivity"));
        assertTrue(app.until(() -> rowOf(sessions, "Board review") != null && rowOf(sessions, "Design review") == null));
        assertEquals(1, server.meetings().of("bob@acme").size());
        assertEquals("Board review", server.meetings().of("bob@acme").get(0).get("conftitle"));
        assertEquals(saved.tinyurl, server.meetings().of("bob@acme").get(0).tinyurl);

        // deleting the last session empties the list, which says so
        app.tap(rowOf(sessions, "Board review").findViewById(R.id.cmsessionlist_menu));
        app.settle();
        app.tap("Delete Session");
        app.settle();
        app.tap("Delete"); // the dialog's button, not its title of the same text
        assertTrue(app.until(() -> rowOf(sessions, "Board review") == null));
        assertTrue(server.meetings().of("bob@acme").isEmpty());
        assertEquals("No sessions to display.", ((TextView) app.find("txt_noconnectmesession_todisplay")).getText().toString());
        assertTrue(app.find("txt_noconnectmesession_todisplay").isShown());

        // Home menu > test ConnectMe: bob's own preview, nothing to start; its audio settings show the device's volume
        shadowOf(app.current()).clickMenuItem(R.id.menu_test_connectme);
        assertTrue(app.await("TestConnectMeSessionActivity"));
        assertEquals("Baker Bob - Preview", ((TextView) app.find("tv_buddyname")).getText().toString());
        assertTrue(!app.find("btn_start").isShown());
        assertEquals("CLOSE", ((TextView) app.find("btn_skip")).getText().toString());
        AudioManager audio = (AudioManager) app.current().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        app.tap("Continue");
        app.tap("Audio settings");
        assertTrue(app.await("TestCMAudioCameraSettingsActivity"));
        double step = 100.0 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals("Volume " + Math.round(audio.getStreamVolume(AudioManager.STREAM_MUSIC) * step) + "%", ((TextView) app.find("tv_speaker_volume")).getText().toString());
    }

    @Test
    public void videoCallFromAliceProfileRingsHerItsControlsReachHerAndItsDetailsShow() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        ConnectMeTest.NodePeer aliceNode = new ConnectMeTest.NodePeer(server, "alice@acme", "alice123");
        String sid = "" + server.chat().directSid("alice@acme", "bob@acme");
        String ring = videoCall(app, alice, sid, false, false);
        assertTrue(ring, ring.contains("&quot;mediatype&quot;:4"));
        // she accepts (251 on the call's message): bob's call starts its media and joins the room
        String call = ring.substring(ring.indexOf("<smsgid>") + 8, ring.indexOf("</smsgid>"));
        alice.send("<Message id=\"504\"><msgtype>251</msgtype><cid>cm-accept</cid><sid>" + sid + "</sid><commentvia>" + call
                + "</commentvia><msg>{}</msg></Message>");
        assertTrue("bob's call never joined its room", app.until(() -> server.node().inRoom(sid, "bob@acme")));
        // alice's client joins the room, as her app does on accepting
        aliceNode.send("request", "join", new JSONObject().put("sessionid", aliceNode.wsid + "_start").put("role", "connectme_start_viewer")
                .put("sid", sid).put("name", "alice@acme").put("mediatype", 4));
        assertNotNull(aliceNode.awaitMethod("join"));
        assertTrue(app.until(() -> NodeProxyHandler.getInstance().getRoomObject().getAddUsersInfoList().containsKey("alice@acme")));
        for (String mode : new String[] {"btn_silent", "btn_whisper", "btn_barge_in"}) assertTrue(mode, !app.find(mode).isShown()); // no supervisory call
        // bob mutes himself and stops his video: alice hears both
        app.tap(app.find("btn_mute").isShown() ? "btn_mute" : "btn_waitingRoomMute");
        JSONObject mute = aliceNode.await(f -> "remotemuteupdate".equals(f.optString("method")));
        assertTrue(mute.getJSONObject("data").getBoolean("active"));
        assertEquals("1", mute.getJSONObject("data").getString("is_self"));
        app.tap(app.find("btn_video_block").isShown() ? "btn_video_block" : "btn_waitingRoomVideo");
        JSONObject video = aliceNode.await(f -> "remotevideomuteupdate".equals(f.optString("method")));
        assertEquals(1, video.getJSONObject("data").getInt("active"));
        assertEquals("bob@acme", video.getJSONObject("data").getString("from"));
        // the call's link (asked of the server) and its meeting id, copied from the call screen
        more(app, R.id.cm_copy);
        ClipboardManager clipboard = (ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(app.until(() -> clipboard.getPrimaryClip() != null));
        String link = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
        String id = android.net.Uri.parse(link).getQueryParameter("connectmeid");
        assertTrue(link, link.startsWith(server.accountUrl()) && id != null && !id.isEmpty());
        more(app, R.id.cmCopyMeetingID);
        assertEquals(id, String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        // bob starts the call's chat and opens it: his text reaches alice
        app.tap("btn_im_chat");
        assertTrue(app.until(() -> !NodeProxyHandler.getInstance().getRoomObject().getConnectmeIMId().isEmpty()));
        app.menu("chat");
        assertTrue(app.await("ConnectMeChatActivity"));
        app.type("typingarea", "Bring the dry dock plans");
        app.tap("iv_send_message");
        assertNotNull(alice.await(f -> f.contains("Bring the dry dock plans")));
        app.back();
        assertTrue(app.await("ConnectMeActivity"));
        ((ConnectMeActivity) app.current()).hangUp(null);
        app.settle();
        // alice's client leaves too: the session has ended, and the server gives its length in its start message
        aliceNode.send("request", "leave", new JSONObject().put("sessionid", aliceNode.wsid + "_start"));
        assertTrue(app.until(() -> server.chat().texts(Long.parseLong(sid)).stream().anyMatch(t -> t.contains("\"duration\""))));
        int length = -1;
        for (String t : server.chat().texts(Long.parseLong(sid))) if (t.contains("\"duration\"")) length = new JSONObject(t).getInt("duration");
        assertTrue(length > 0);

        // the call's row in their chat opens its details: moderator, media, the link the server makes for it
        Intent chat = new Intent(app.current(), StreamsActivity.class).putExtra("sid", sid).putExtra("tname", "alice@acme").putExtra("direct", true);
        app.current().startActivity(chat);
        assertTrue(app.await("StreamsActivity"));
        assertTrue(app.until(() -> clickSpan(app.current().getWindow().getDecorView(), "ConnectMeDetailsClickableSpan")));
        assertTrue(app.await("CMSessionDetailsActivity"));
        assertEquals("Baker Bob", ((TextView) app.find("cm_moderator_name")).getText().toString());
        assertEquals("Video", ((TextView) app.find("cm_media_type")).getText().toString());
        assertEquals(String.format("%02d:%02d:%02d", length / 3600, length / 60 % 60, length % 60), ((TextView) app.find("cm_duration_time")).getText().toString());
        assertTrue(app.until(() -> link.equals(((TextView) app.find("cm_sharelink")).getText().toString())));
        // and who took part, as the server keeps the session's history, whose start row says who started it
        View participants = app.find("recyclerview_participants");
        assertTrue(app.until(() -> has(participants, "Alice")));
        View history = app.find("recyclerview_listof_connectme_details");
        assertTrue(app.until(() -> has(history, "You started the Connect Session")));
        assertTrue(!has(history, "moderatorname"));
    }

    /** bob's video call to alice from her profile's video icon (or their chat's video menu item), the media picker, video, OK
     *  (or its Test Connect: Continue, Video and Flip toggled, Start); returns the ring alice gets. */
    private String videoCall(Driver app, ImPeer alice, String sid, boolean fromChat, boolean testScreen) throws Exception {
        if (fromChat) {
            assertTrue(app.openChat(Long.parseLong(sid), "alice@acme"));
            app.menu("videocallback");
        } else {
            app.current().startActivity(new Intent(app.current(), UserProfileActivity.class).putExtra("buddyname", "alice@acme"));
            assertTrue(app.await("UserProfileActivity"));
            app.tap("video_call");
        }
        app.tap("cm_video_call");
        if (testScreen) {
            app.tap("tv_test_connectme_session");
            assertTrue(app.await("TestConnectMeSessionActivity"));
            app.tap("btn_continue");
            app.tap("btn_video_block");
            app.tap("btn_flip_video");
            assertTrue(app.find("tv_block_video").isShown() && app.find("btn_flip_video").isSelected());
        }
        // The server replacement answers at once; the app files its call (by the message's id) only after sending it,
        // so its IM thread is held for the moment a network round trip takes (else the answer can come first and is dropped).
        Field executor = WSWebSocket.class.getDeclaredField("syncExecutor");
        executor.setAccessible(true);
        CountDownLatch roundTrip = new CountDownLatch(1);
        ((ExecutorService) executor.get(null)).submit(() -> roundTrip.await(5, TimeUnit.SECONDS));
        app.tap(testScreen ? "btn_start" : "ok_tv");
        roundTrip.countDown();
        assertTrue(app.await("ConnectMeActivity"));
        // (the app runs on while the server relays its invitation, 250 naming alice)
        assertTrue(app.until(() -> server.chat().texts(Long.parseLong(sid)).stream().anyMatch(t -> t.contains("\"users\":[\"alice@acme\"]"))));
        String ring = alice.await(f -> f.contains("<Message id=\"530\">") && f.contains("<sid>" + sid + "</sid>"));
        assertNotNull("alice was not rung", ring);
        return ring;
    }

    @Test
    public void testScreenFromTheirChatStartsTheCallWithBobsVideoBlocked() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        String sid = "" + server.chat().directSid("alice@acme", "bob@acme");
        String ring = videoCall(app, alice, sid, true, true);
        // she accepts: bob's call joins its room with his own video blocked, as he left it on the Test screen
        String call = ring.substring(ring.indexOf("<smsgid>") + 8, ring.indexOf("</smsgid>"));
        alice.send("<Message id=\"504\"><msgtype>251</msgtype><cid>cm-accept</cid><sid>" + sid + "</sid><commentvia>" + call
                + "</commentvia><msg>{}</msg></Message>");
        assertTrue("bob's call never joined its room", app.until(() -> server.node().inRoom(sid, "bob@acme")));
        assertTrue("bob's video is not blocked in the call", app.until(() -> app.current().findViewById(R.id.btn_video_block) != null && app.find("btn_video_block").isSelected()));
    }

    @Test
    public void invitationCancelledBeforeAnAnswerIsCancelledOnce() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        videoCall(app, alice, "" + server.chat().directSid("alice@acme", "bob@acme"), true, false); // from their chat, this time
        // bob hangs up while it rings: alice hears the cancel (253) once, also after the invitation's minute is up
        ((ConnectMeActivity) app.current()).hangUp(null);
        for (long end = System.currentTimeMillis() + 65000; System.currentTimeMillis() < end; ) app.settle();
        int[] cancels = {0};
        // counts each cancel alice got (none is taken as the match, so it listens its full time)
        alice.await(f -> f.contains("<msgtype>253</msgtype>") && ++cancels[0] < 0);
        assertEquals(1, cancels[0]);
    }

    /** The call screen's "More" menu, an item picked by its title as the finger does. */
    private static void more(Driver app, int item) throws Exception {
        app.tap("btn_more");
        Field shown = app.current().getClass().getDeclaredField("popupMenu");
        shown.setAccessible(true);
        androidx.appcompat.widget.PopupMenu menu = (androidx.appcompat.widget.PopupMenu) shown.get(app.current());
        assertTrue(menu.getMenu().findItem(item).isVisible());
        app.tap(String.valueOf(menu.getMenu().findItem(item).getTitle()));
    }

    /** Clicks the first link of that kind in the texts on screen; whether there was one. */
    static boolean clickSpan(View v, String kind) {
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) v).getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (span.getClass().getSimpleName().equals(kind)) {
                    span.onClick(v);
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickSpan(((ViewGroup) v).getChildAt(i), kind)) return true;
        }
        return false;
    }

    /** The invitees' contacts searched, then the search cleared: every contact is listed again. */
    @Test
    public void inviteesSearchClearedListsEveryContactAgain() throws Exception {
        Driver app = tab();
        shadowOf(app.current()).clickMenuItem(R.id.create_cm_session);
        assertTrue(app.await("CMNewSessionActivity"));
        assertTrue(app.until(() -> ((TextView) pageView(app, 1).findViewById(R.id.cm_sharelink)).getText().length() > 0));
        app.tap("SCHEDULED");
        app.tap(pageView(app, 1).findViewById(R.id.cm_layout_addcontacts));
        assertTrue(app.await("CMAddContactsActivity"));
        app.tap("ucccontacts_add");
        assertTrue(app.await("ConnectMeUccContactsActivity"));
        ExpandableListAdapter list = ((ExpandableListView) app.find("expandableListView")).getExpandableListAdapter();
        app.type("edittext_search", "Sue");
        assertTrue(app.until(() -> streamsContacts(list) == 1));
        app.type("edittext_search", "");
        assertTrue("" + streamsContacts(list), app.until(() -> streamsContacts(list) > 1));
    }

    /** A saved session inviting one of bob's teams: with the session list read back from the server, its details list the team. */
    @Test
    public void sessionInvitingATeamListsItInItsDetails() throws Exception {
        Driver app = tab();
        shadowOf(app.current()).clickMenuItem(R.id.create_cm_session);
        assertTrue(app.await("CMNewSessionActivity"));
        assertTrue(app.until(() -> ((TextView) pageView(app, 1).findViewById(R.id.cm_sharelink)).getText().length() > 0));
        app.tap("SCHEDULED");
        ((TextView) pageView(app, 1).findViewById(R.id.session_name)).setText("Sales sync");
        app.tap(pageView(app, 1).findViewById(R.id.cm_layout_addcontacts));
        assertTrue(app.await("CMAddContactsActivity"));
        app.tap("ucccontacts_add");
        assertTrue(app.await("ConnectMeUccContactsActivity"));
        app.type("edittext_search", "Sales");
        ExpandableListView list = (ExpandableListView) app.find("expandableListView");
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if ("Teams".equals(list.getExpandableListAdapter().getGroup(g))) list.expandGroup(g); else list.collapseGroup(g);
        }
        app.settle();
        ((CheckBox) row(list, "Sales").findViewById(R.id.select_buddy_checkbox)).setChecked(true);
        shadowOf(app.current()).clickMenuItem(R.id.menu_done);
        app.settle();
        app.back();
        hours(app);
        app.tap(pageView(app, 1).findViewById(R.id.cm_save_invite));
        // back on the list, which the app reads again from the server
        assertTrue(app.await("HomeActivity"));
        ExpandableListView sessions = (ExpandableListView) app.find("cmExpandableListView");
        assertTrue(app.until(() -> rowOf(sessions, "Sales sync") != null));
        app.tap(rowOf(sessions, "Sales sync").findViewById(R.id.cmsessionlist_menu));
        app.settle();
        app.tap("Open Stream");
        assertTrue(app.await("StreamsActivity"));
        app.tap("tv_ab_title");
        assertTrue(app.await("CMMultiLayoutActivity"));
        assertTrue(app.until(() -> has(app.find("recyclerview_participants"), "Sales (Group)")));
    }

    private static int streamsContacts(ExpandableListAdapter list) {
        for (int g = 0; g < list.getGroupCount(); g++) if ("Streams Contacts".equals(list.getGroup(g))) return list.getChildrenCount(g);
        return 0;
    }

    /** The list row showing that text. */
    private static View row(ViewGroup list, String text) {
        View row = rowOf(list, text);
        if (row == null) throw new AssertionError("no row " + text);
        return row;
    }

    static boolean has(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
    /** The row of the list showing that text, or null. */
    private static View rowOf(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }
}
