/*
 * Drives the signed-in app through SMS, SMS groups, message options, live streams and
 * notifications under Robolectric, against a stub server created fresh for each test. Driver signs
 * in the test user and taps or types in the app's views. ImPeer sockets act as colleagues on IM,
 * and ConnectMeTest.NodePeer acts as a participant on the node socket. Each test checks both
 * sides: what the server recorded, such as texts sent to a number, frames a peer received or node
 * rooms, and what the app shows in its loaded chat rows, views, clipboard, notifications and
 * outgoing intents. Waits go through app.until or app.await, because replies arrive on other
 * threads.
 */
package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.nodeproxy.LiveStream;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.streamhelper.StreamStore;
import com.veldarix.mobile.streams.R;
import com.veldarix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** SMS to outside numbers, SMS groups, message actions and live streams: bob in the app. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * The number the app must use as "from" for every SMS it sends in these tests, except the
     * group reply, which goes from the group's number.
     */
    private static final String BOB_DID = "15550200012";
    /**
     * The dialpad gets the ten digits 5551230000, but the server's records list the guest under
     * this eleven-digit form, so lookups use it.
     */
    private static final String GUEST = "15551230000";

    private StubServer server;

    @Before
    public void start() throws Exception {
        // LocalServer.start also points the client's server settings at the new server, so it has
        // to run before any Driver signs in.
        server = LocalServer.start();
    }

    @After
    public void stop() throws Exception {
        // The app's process ends first, so it is torn down while the server still answers.
        SignInTest.endProcess();
        server.stop();
    }

    /**
     * Signs in as the test user and waits for HomeActivity, the starting point of every test.
     */
    private Driver home() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        return app;
    }

    /** The texts of the open chat's loaded rows, oldest first (an SMS row holds its JSON). */
    private static List<String> loaded() {
        List<String> texts = new ArrayList<>();
        // Iterates a copy of the store's list, since the app keeps adding rows on its own threads
        // while the test reads.
        for (ContentValues row : new ArrayList<>(StreamStore.getInstance().getChatHistoryList())) texts.add(row.getAsString("msg"));
        return texts;
    }

    private static boolean loadedHas(String text) {
        // Rows without a message are skipped; contains lets an SMS row, which stores JSON, match
        // on its text.
        return loaded().stream().anyMatch(m -> m != null && m.contains(text));
    }

    /** The Dialpad tab's SMS key with the number typed opens the number's chat. */
    private static void smsFromDialpad(Driver app, String number) throws Exception {
        app.tap("Dialpad");
        ((EditText) app.find("digitsDiplayArea")).setText(number);
        // The SMS key takes the typed digits as the recipient.
        app.tap("ll_sms");
        assertTrue(app.await("NonStreamChatActivity"));
    }

    @Test
    public void smsTypedToANumberIsSentAndTheReplyShows() throws Exception {
        Driver app = home();
        smsFromDialpad(app, "5551230000");
        app.type("typingarea", "your table is ready");
        app.tap("iv_send_message");
        // Requires exactly one recorded text, so a duplicate send fails the check.
        assertTrue(app.until(() -> server.sms().sentTo(GUEST).equals(Collections.singletonList("your table is ready"))));
        JsonObject sent = server.sms().lastSentTo(GUEST);
        assertEquals(BOB_DID, sent.get("from").getAsString());
        assertTrue(app.until(() -> loadedHas("your table is ready")));
        // The reply comes in from the ten-digit form of the guest's number to the user's number.
        server.sms().incomingSms("5551230000", BOB_DID, "thanks, on my way");
        assertTrue(app.until(() -> loadedHas("thanks, on my way")));
        // each row tells which number it went from and to
        assertTrue(app.until(() -> shows(app, "SMS sent to " + GUEST + " from " + BOB_DID)
                && shows(app, "SMS received from " + GUEST + " on " + BOB_DID)));
    }

    @Test
    public void imagePickedInAnSmsChatGoesAsMmsAndShows() throws Exception {
        Driver app = home();
        smsFromDialpad(app, "5551230000");
        android.app.Activity chat = app.current();
        app.tap("iv_more_action");
        // the options dialog of an SMS chat: Pick a file
        android.app.AlertDialog options = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView items = options.getListView();
        // Clicks the item whose label is "Pick a file"; performItemClick works with a null view
        // because only the position is needed.
        for (int i = 0; i < items.getAdapter().getCount(); i++) if ("Pick a file".equals(items.getAdapter().getItem(i))) items.performItemClick(null, i, i);
        app.settle();
        // the document picker (a host) hands back the content Uri of a small PNG
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8 by 8 black image encoded as PNG in memory is enough content for the app to read.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // The last path segment gives the file name that the sent MMS and its chat row are later
        // checked for.
        android.net.Uri doc = android.net.Uri.parse("content://com.example.documents/document/menu.png");
        // Each open of the Uri gets a fresh stream over the same PNG bytes, so the app can read it
        // more than once.
        org.robolectric.Shadows.shadowOf(chat.getContentResolver()).registerInputStreamSupplier(doc, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        org.robolectric.Shadows.shadowOf(chat).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(doc));
        // the preview shows the picked image; Send
        assertTrue(app.until(() -> ((com.veldarix.mobile.uiactivity.chat.NonStreamChatActivity) chat).isMMSEnabled()));
        app.tap("iv_send_message");
        // Exactly one send of type 51 is expected for the picked image.
        assertTrue(app.until(() -> server.sms().typesSentTo(GUEST).equals(Collections.singletonList(51))));
        // The sent text doubles as the failure message, so a mismatch shows what went out.
        assertTrue(server.sms().sentTo(GUEST).get(0), server.sms().sentTo(GUEST).get(0).contains("menu.png"));
        assertEquals(BOB_DID, server.sms().lastSentTo(GUEST).get("from").getAsString());
        assertTrue(app.until(() -> loadedHas("menu.png")));
    }

    @Test
    public void chatMessageSentAsSmsGoesToTheColleaguesCellPhone() throws Exception {
        // The server's conversation id for the pair; openChat and the final check both use it.
        long sid = server.chat().directSid("bob@acme", "alice@acme");
        Driver app = home();
        assertTrue(app.openChat(sid, "alice@acme"));
        // the chat menu's Send as SMS: the banner names alice's cell phone and bob's number
        org.robolectric.Shadows.shadowOf(app.current()).clickMenuItem(R.id.send_as_sms);
        app.settle();
        // The banner has to contain the colleague's cell number, 15550100011, the number the SMS
        // is checked against below.
        assertTrue(app.until(() -> Driver.showsPart(app.find("tv_sms_send_info"), "15550100011")));
        app.type("typingarea", "call me back");
        app.tap("iv_send_message");
        // asked whether to send it as SMS: yes
        app.tap("YES");
        assertTrue(app.until(() -> server.sms().sentTo("15550100011").equals(Collections.singletonList("call me back"))));
        assertEquals(BOB_DID, server.sms().lastSentTo("15550100011").get("from").getAsString());
        // Sending as SMS must not also post the text as a chat message.
        assertTrue(server.chat().texts(sid).isEmpty());
    }

    private static boolean shows(Driver app, String text) {
        try {
            // find throws IllegalArgumentException when no view matches, which counts as not
            // shown.
            app.find(text);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The loaded row whose message holds the text, or null. */
    private static ContentValues row(String text) {
        // Returns the first match in a copy of the loaded rows; the tests that use it pick texts
        // that are unique in the chat.
        for (ContentValues row : new ArrayList<>(StreamStore.getInstance().getChatHistoryList())) {
            if (row.getAsString("msg") != null && row.getAsString("msg").contains(text)) return row;
        }
        return null;
    }

    @Test
    public void smsRefusedByTheServerIsEditedAndSentAgain() throws Exception {
        Driver app = home();
        smsFromDialpad(app, "5551230000");
        // the account's numbers change on the server: bob's number is no longer his to send from
        server.sms().enableSms("bob@acme", "15550299999");
        app.type("typingarea", "see you at 8");
        app.tap("iv_send_message");
        // Integer.valueOf(-1).equals(...) stays false while the row has no sms_status yet, where
        // unboxing a null would throw.
        assertTrue(app.until(() -> row("see you at 8") != null && Integer.valueOf(-1).equals(row("see you at 8").getAsInteger("sms_status"))));
        assertTrue(app.until(() -> Driver.showsPart(app.current().getWindow().getDecorView(), "is not one of your SMS numbers")));
        // the number is his again; Edit of the failed row (what ChatOptions.onClickEditSMS tells the window;
        // the row's SMS buttons are never wired: showSMSOptionsView has no caller) puts its text back for editing
        server.sms().enableSms("bob@acme", BOB_DID);
        // The payload is a list holding just the failed row, the form the edit notification is
        // sent with.
        ArrayList<ContentValues> failed = new ArrayList<>(Collections.singletonList(row("see you at 8")));
        com.veldarix.mobile.util.WSNotification.getInstance().sendNotification("ws_notification_on_sms_edit", "Edit SMS", failed);
        // Lets the window handle the notification before the typing area is read.
        app.settle();
        assertEquals("see you at 8", ((EditText) app.find("typingarea")).getText().toString());
        app.type("typingarea", "see you at 9");
        app.tap("iv_send_message");
        // contains rather than equals, because the list also holds the refused first attempt,
        // recorded or not.
        assertTrue(app.until(() -> server.sms().sentTo(GUEST).contains("see you at 9")));
        assertTrue(app.until(() -> row("see you at 9") != null && Integer.valueOf(1).equals(row("see you at 9").getAsInteger("sms_status"))));
        // After the resend, no row containing the old text is left in the chat.
        assertEquals(null, row("see you at 8"));
    }

    @Test
    public void smsGroupFromTheServerListsItsChatsAndAReplyReachesTheOtherMember() throws Exception {
        // The colleague signs in first so her socket is open when the group is created and she
        // receives the group frame.
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        try {
            Driver app = home();
            // the group is set up while bob is signed in: the server tells its members (511)
            server.sms().addGroup("71", "Front Desk", Collections.singletonList("15550300071"), "bob@acme", "alice@acme");
            // A 511 frame naming the group shows the server told its members.
            assertNotNull(alice.await(f -> f.contains("id=\"511\"") && f.contains("Front Desk")));
            // texts to the group while bob's IM socket is down (dropped by the server; a network change reconnects it)
            com.veldarix.stubserver.Push push = new com.veldarix.stubserver.Push(server);
            // Waits until the app's socket is up, so the drop hits a live connection.
            assertTrue(app.until(() -> push.imOnline("bob@acme")));
            push.dropIm("bob@acme");
            // Confirms the socket is down before the texts arrive, so they cannot reach the app
            // over it.
            assertTrue(app.until(() -> !push.imOnline("bob@acme")));
            server.sms().incomingSms("15551230001", "15550300071", "any parking nearby?");
            // two numbers text in the same second
            while (System.currentTimeMillis() % 1000 > 500) Thread.sleep(10);
            server.sms().incomingSms(GUEST, "15550300071", "is the lobby open?");
            server.sms().incomingSms("15551230005", "15550300071", "do you take cards?");
            // The connectivity broadcast makes the app reconnect its IM socket.
            app.current().sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(app.until(() -> push.imOnline("bob@acme")));
            // and one over the socket before he first opens the group: now its conversation's newest
            long found = server.sms().incomingSms("15551230001", "15550300071", "found it, thanks");
            assertTrue(app.until(() -> !UCCDBOperations.getInstance().getLocalList("SELECT smsgid FROM WS_UCC_RECENTCHATS WHERE smsgid = ?", new String[]{"" + found}).isEmpty()));
            // Recents, SMS group filter: the group is listed; it opens with its conversations
            app.tap("ivGroupSMS");
            assertTrue(app.until(() -> shows(app, "Front Desk")));
            app.tap("Front Desk");
            assertTrue(app.await("SMSGroupActivity"));
            // one row a conversation, each with its newest text, after a handful of requests
            assertTrue(app.until(() -> Driver.showsPart(app.find("rcyGroupDIDList"), "is the lobby open?")
                    && Driver.showsPart(app.find("rcyGroupDIDList"), "do you take cards?") && Driver.showsPart(app.find("rcyGroupDIDList"), "found it, thanks")));
            // Settles first, so the absence checked next is not just a list still loading.
            app.settle();
            // The first text from that number must not appear, since its newer "found it, thanks"
            // is that conversation's latest.
            assertFalse(Driver.showsPart(app.find("rcyGroupDIDList"), "any parking nearby?"));
            // Puts a ceiling on the number of recent-list requests the group screen makes; the
            // count shows up in the failure message.
            assertTrue("asked " + server.sms().recentAsked(), server.sms().recentAsked() <= 5);
            app.tap("is the lobby open?");
            assertTrue(app.await("NonStreamChatActivity"));
            // the conversation shows the text that came before (its history from the server)
            assertTrue(app.until(() -> loadedHas("is the lobby open?") && Driver.showsPart(app.current().getWindow().getDecorView(), "is the lobby open?")));
            app.type("typingarea", "yes, until 10");
            app.tap("iv_send_message");
            assertTrue(app.until(() -> server.sms().sentTo(GUEST).contains("yes, until 10")));
            JsonObject sent = server.sms().lastSentTo(GUEST);
            // A reply in a group conversation goes from the group's number and carries its code,
            // not the user's own number.
            assertEquals("15550300071", sent.get("from").getAsString());
            assertEquals("71", sent.get("group_code").getAsString());
            // The other member gets the reply as a 504 frame.
            assertNotNull(alice.await(f -> f.contains("id=\"504\"") && f.contains("yes, until 10")));
            // back on the group's screen, in front again: the conversation shows the reply as its newest text
            app.back();
            assertTrue(app.await("SMSGroupActivity"));
            assertTrue(app.until(() -> Driver.showsPart(app.find("rcyGroupDIDList"), "yes, until 10")));
            // a text arriving while the group's screen is in front adds its conversation there; none drops
            server.sms().incomingSms("15551230002", "15550300071", "do you deliver?");
            assertTrue(app.until(() -> Driver.showsPart(app.find("rcyGroupDIDList"), "do you deliver?")));
            // The new conversation is added without dropping the rows already listed.
            assertTrue(Driver.showsPart(app.find("rcyGroupDIDList"), "yes, until 10") && Driver.showsPart(app.find("rcyGroupDIDList"), "found it, thanks"));
        } finally {
            alice.close();
        }
    }


    /** A long press on the shown message opens its options sheet. */
    private static void longPress(Driver app, String text) throws Exception {
        android.view.View view = Driver.partView(app.current().getWindow().getDecorView(), text);
        while (view.getId() != R.id.ll_messgae_bg) view = (android.view.View) view.getParent();
        view.performLongClick();
        app.settle();
    }

    @Test
    public void messageIsCopiedAndForwardedToAnotherChatFromItsOptions() throws Exception {
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        ImPeer sue = ImPeer.signIn(server, "sue@acme", "sue123");
        try {
            long sid = server.chat().directSid("bob@acme", "alice@acme");
            Driver app = home();
            assertTrue(app.openChat(sid, "alice@acme"));
            // A nanoTime-based cid keeps each sent message's client id distinct.
            String cid = "c" + System.nanoTime();
            alice.send("<Message id=\"504\"><msgtype>0</msgtype><fromuser>alice@acme</fromuser><cid>" + cid + "</cid><sid>" + sid
                    + "</sid><msg><![CDATA[gate code is 2580]]></msg><commentvia></commentvia><extramsg></extramsg><shareid></shareid></Message>");
            assertTrue(app.until(() -> Driver.partView(app.current().getWindow().getDecorView(), "gate code is 2580") != null));
            // Copy text puts the text on the clipboard
            longPress(app, "gate code is 2580");
            app.tap("Copy text");
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.current().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            assertEquals("gate code is 2580", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            // Forward: the share screen lists the chats; sue picked, the copy reaches her chat
            longPress(app, "gate code is 2580");
            app.tap("Forward");
            assertTrue(app.await("ShareActivity"));
            // Typing the name filters the share list down to one row, so child 0 is that chat.
            app.type("et_share_search", "Sue");
            app.settle();
            android.view.ViewGroup list = (android.view.ViewGroup) app.find("rv_share_list");
            assertTrue(app.until(() -> list.getChildCount() == 1 && Driver.showsPart(list, "Sue")));
            // The row's checkbox selects the chat; the send button then forwards to every selected
            // chat.
            app.tap(list.getChildAt(0).findViewById(R.id.chk_share));
            app.tap("btn_share_send");
            long toSue = server.chat().directSid("bob@acme", "sue@acme");
            String frame = sue.await(f -> f.contains("id=\"504\"") && f.contains("gate code is 2580"));
            assertNotNull("sue got no forward", frame);
            // The forward arrives in the direct conversation with the sender as fromuser, not as
            // the original author's message.
            assertTrue(frame, frame.contains("<sid>" + toSue + "</sid>") && frame.contains("<fromuser>bob@acme</fromuser>"));
            assertEquals(Collections.singletonList("gate code is 2580"), server.chat().texts(toSue));
        } finally {
            alice.close();
            sue.close();
        }
    }

    /** The list row (a child of the chat's list) that shows the text. */
    private static android.view.View rowShowing(Driver app, String text) {
        android.view.View view = Driver.partView(app.current().getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof android.widget.AbsListView)) view = (android.view.View) view.getParent();
        return view;
    }

    /** A message of the given type typed by the peer into the conversation; returns its server id. */
    private static long says(ImPeer peer, long sid, int msgtype, String text) throws Exception {
        // A unique cid per call lets the 506 acknowledgement be matched to this message only.
        String cid = "c" + System.nanoTime();
        peer.send("<Message id=\"504\"><msgtype>" + msgtype + "</msgtype><fromuser>" + peer.user + "</fromuser><cid>" + cid + "</cid><sid>" + sid
                + "</sid><msg><![CDATA[" + text + "]]></msg><commentvia></commentvia><extramsg></extramsg><shareid></shareid></Message>");
        String ack = peer.await(f -> f.contains("id=\"506\"") && f.contains(cid));
        assertNotNull("no 506 for " + text, ack);
        // (?s) lets the pattern span line breaks, so the whole frame reduces to the smsgid digits,
        // for example "...<smsgid>42</smsgid>..." gives 42.
        return Long.parseLong(ack.replaceAll("(?s).*<smsgid>(\\d+)</smsgid>.*", "$1"));
    }

    @Test
    public void liveStreamStartedFromItsMessageIsAnnouncedAndCountsItsViewers() throws Exception {
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        try {
            long sid = server.chat().directSid("bob@acme", "alice@acme");
            Driver app = home();
            assertTrue(app.openChat(sid, "alice@acme"));
            // the attach menu's Live Stream, titled (what its title dialog calls)
            ((com.veldarix.mobile.uiactivity.chat.StreamsActivity) app.current()).sendLiveStreamEvent("Town hall");
            String posted = alice.await(f -> f.contains("id=\"504\"") && f.contains("<msgtype>32</msgtype>") && f.contains("Town hall"));
            assertNotNull("alice got no live stream message", posted);
            // The message's server id becomes the live stream's id in every later check.
            String live = posted.replaceAll("(?s).*<smsgid>(\\d+)</smsgid>.*", "$1");
            // the row offers Start Live Stream; its button opens the thread, which starts the stream
            assertTrue(app.until(() -> rowShowing(app, "Start Live Stream") != null));
            app.tap(rowShowing(app, "Start Live Stream").findViewById(R.id.iv_start_or_join_livestream));
            app.settle();
            assertTrue(app.await("CommentsActivity"));
            String started = alice.await(f -> f.contains("id=\"4021\"") && f.contains("<livestreamid>" + live + "</livestreamid>"));
            assertNotNull("alice was not told the stream runs", started);
            // Event 1 from the user in this conversation means the stream started.
            assertTrue(started, started.contains("<event>1</event>") && started.contains("<fromuser>bob@acme</fromuser>") && started.contains("<sid>" + sid + "</sid>"));
            assertTrue(server.node().liveStreamRunning(live));
            // bob publishes in the stream's room: alice joins it as a viewer, gets bob's offer and is counted until she leaves
            assertTrue(app.until(() -> server.node().inRoom(live, "bob@acme")));
            ConnectMeTest.NodePeer viewer = new ConnectMeTest.NodePeer(server, "alice@acme", "alice123");
            // The viewer joins the stream's room under its own session id, built from its socket
            // id plus "_viewer".
            viewer.send("request", "join", new JSONObject().put("sessionid", viewer.wsid + "_viewer").put("role", "viewer").put("room", live).put("name", "alice@acme"));
            // A frame carrying data.jsep is the publisher's offer reaching the viewer.
            assertTrue(app.until(() -> viewer.frames.stream().anyMatch(f -> f.optJSONObject("data") != null && f.optJSONObject("data").optJSONObject("jsep") != null)));
            LiveStream stream = (LiveStream) NodeProxyHandler.getInstance().getNodeClient(live);
            // The count must read 1 both in the stream object and in the on-screen counter.
            assertTrue(app.until(() -> stream.getViewerCount() == 1 && "1".equals(((TextView) app.find("tv_viewers_count")).getText().toString())));
            viewer.send("request", "leave", new JSONObject().put("sessionid", viewer.wsid + "_viewer"));
            // Leaving must bring the count back to 0.
            assertTrue(app.until(() -> stream.getViewerCount() == 0));
            viewer.socket.close();
        } finally {
            alice.close();
        }
    }

    @Test
    public void endedLiveStreamLeavesItsRecordingWhichPlaysFromTheServer() throws Exception {
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        try {
            long sid = server.chat().directSid("bob@acme", "alice@acme");
            Driver app = home();
            assertTrue(app.openChat(sid, "alice@acme"));
            // alice runs a live stream in the chat and ends it: the server posts its recording
            long live = says(alice, sid, 32, "{\"title\":\"Demo day\",\"uid\":\"" + sid + "_1_livestream\"}");
            alice.send("<Message id=\"4021\"><sid>" + sid + "</sid><roomid>room-7</roomid><event>1</event><livestreamid>" + live + "</livestreamid></Message>");
            // Event 1 and then event 2 start the stream and end it in room-7; the server then
            // posts the recording.
            alice.send("<Message id=\"4021\"><sid>" + sid + "</sid><roomid>room-7</roomid><event>2</event><livestreamid>" + live + "</livestreamid></Message>");
            // The recording's row holds the room id in its message.
            assertTrue(app.until(() -> loaded().stream().anyMatch(m -> m != null && m.contains("room-7"))));
            assertTrue(app.until(() -> rowShowing(app, "was live.") != null));
            // its play button plays the recording from the server's recordings address
            app.tap(rowShowing(app, "was live.").findViewById(R.id.iv_play_button));
            app.settle();
            assertTrue(app.await("LiveStreamRecordActivity"));
            android.widget.VideoView video = (android.widget.VideoView) app.find("video_view");
            // The player's path is the recordings address LocalServer configured, followed by the
            // room id.
            assertEquals(server.accountUrl() + "livestreamrecordings/room-7", org.robolectric.Shadows.shadowOf(video).getVideoPath());
            // the player's part: that address serves the recording
            assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(org.robolectric.Shadows.shadowOf(video).getVideoPath()).openConnection()).getResponseCode());
        } finally {
            alice.close();
        }
    }

    @Test
    public void joiningAColleaguesLiveStreamTellsThemAndAnswersTheirOffer() throws Exception {
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        ConnectMeTest.NodePeer publisher = new ConnectMeTest.NodePeer(server, "alice@acme", "alice123");
        try {
            long sid = server.chat().directSid("bob@acme", "alice@acme");
            Driver app = home();
            assertTrue(app.openChat(sid, "alice@acme"));
            // alice's app publishes the stream in room-9 and announces it
            long live = says(alice, sid, 32, "{\"title\":\"Sprint review\",\"uid\":\"" + sid + "_1_livestream\"}");
            // The colleague publishes in room-9 with role livestream, under a session id ending in
            // "_live".
            publisher.send("request", "join", new JSONObject().put("sessionid", publisher.wsid + "_live").put("role", "livestream").put("room", "room-9").put("name", "alice@acme"));
            publisher.send("request", "offer", new JSONObject().put("sessionid", publisher.wsid + "_live").put("jsep", new JSONObject().put("type", "offer").put("sdp", VIDEO_OFFER)));
            // The server's ack means the offer is registered before the stream is announced.
            assertNotNull(publisher.awaitMethod("ack"));
            alice.send("<Message id=\"4021\"><sid>" + sid + "</sid><roomid>room-9</roomid><event>1</event><livestreamid>" + live + "</livestreamid></Message>");
            // bob joins from the row: alice is told and bob's app answers her offer to watch
            assertTrue(app.until(() -> rowShowing(app, "Join Live Stream") != null));
            app.tap(rowShowing(app, "Join Live Stream").findViewById(R.id.iv_start_or_join_livestream));
            // Waits for the app's answer to reach the publisher before reading frames by method.
            assertTrue(app.until(() -> publisher.frames.stream().anyMatch(f -> "answer".equals(f.optString("method")))));
            // The addviewer frame names the joining user as rname.
            assertEquals("bob@acme", publisher.awaitMethod("addviewer").getJSONObject("data").getString("rname"));
            // The offer only sends, so the answer must only receive, and its SDP carries
            // a=recvonly.
            assertTrue(publisher.awaitMethod("answer").getJSONObject("data").getJSONObject("jsep").getString("sdp").contains("a=recvonly"));
        } finally {
            // The node socket is closed first, then the IM peer.
            publisher.socket.close();
            alice.close();
        }
    }

    /** A publisher's offer of one video track. */
    private static final String VIDEO_OFFER = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE 0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\n"
            + "c=IN IP4 0.0.0.0\r\na=ice-ufrag:Ab12\r\na=ice-pwd:Cd34Ef56Gh78Ij90Kl12Mn34\r\na=fingerprint:sha-256 4A:AD:B9:B1:3F:82:18:3B:54:02:12:DF:3E:5D:49:6B:19:E5:7C:AB:4A:AD:B9:B1:3F:82:18:3B:54:02:12:DF\r\n"
            + "a=setup:actpass\r\na=mid:0\r\na=sendonly\r\na=rtcp-mux\r\na=rtpmap:96 VP8/90000\r\na=msid:alice v0\r\n";

    /** The texts of the app's posted notifications. */
    private static String notified() {
        StringBuilder all = new StringBuilder();
        for (android.app.Notification n : org.robolectric.Shadows.shadowOf((android.app.NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // One "title: text" line per posted notification; a missing title or text prints as
            // null.
            all.append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).append(": ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
        }
        return all.toString();
    }

    @Test
    public void chatReadElsewhereKeepsAnotherChatsNotification() throws Exception {
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        ImPeer sue = ImPeer.signIn(server, "sue@acme", "sue123");
        try {
            Driver app = home();
            // A message from another colleague leaves a second notification that must survive.
            says(sue, server.chat().directSid("bob@acme", "sue@acme"), 0, "lunch at noon?");
            long sid = server.chat().directSid("bob@acme", "alice@acme");
            long hello = says(alice, sid, 0, "the report is ready");
            // Waits until the app holds a notification for this message id before marking it read.
            assertTrue(app.until(() -> com.veldarix.mobile.notifications.PushNotifications.getInstance().isMessageExist("" + hello)));
            // alice's chat is read (514): only its notification goes, sue's stays in the bar
            alice.send("<Message id=\"512\" readsmsgid=\"" + hello + "\"><sid>" + sid + "</sid><cid>r" + hello + "</cid></Message>");
            assertTrue(app.until(() -> !com.veldarix.mobile.notifications.PushNotifications.getInstance().isMessageExist("" + hello)));
            // The other chat's text must still be among the posted notifications; the full list is
            // the failure message.
            assertTrue(notified(), notified().contains("lunch at noon?"));
        } finally {
            alice.close();
            sue.close();
        }
    }

    @Test
    public void colleaguesLiveStreamShowsAsRunningUntilItEnds() throws Exception {
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        try {
            long sid = server.chat().directSid("bob@acme", "alice@acme");
            Driver app = home();
            assertTrue(app.openChat(sid, "alice@acme"));
            long live = says(alice, sid, 32, "{\"title\":\"Sprint review\",\"uid\":\"" + sid + "_1_livestream\"}");
            // Before the start event the row shows that no stream is running.
            assertTrue(app.until(() -> rowShowing(app, "No live stream") != null));
            // alice's app starts the stream (4021 event 1, as IMConnector.sendLiveStreamInfo sends it); the server relays it to bob
            alice.send("<Message id=\"4021\"><sid>" + sid + "</sid><roomid>room-9</roomid><event>1</event><livestreamid>" + live + "</livestreamid></Message>");
            assertTrue(app.until(() -> com.veldarix.mobile.nodeproxy.NodeProxyHandler.getInstance().isLiveStreamRunning("" + live)));
            // The app keeps the room id sent with the start event.
            assertEquals("room-9", com.veldarix.mobile.nodeproxy.NodeProxyHandler.getInstance().getRoomIdFromRunningLiveStream("" + live));
            // the chat row offers to join it, marked live
            assertTrue(app.until(() -> rowShowing(app, "Join Live Stream") != null));
            android.view.View row = rowShowing(app, "Join Live Stream");
            // Both the live label and the join button must be visible on the row.
            assertTrue(row.findViewById(R.id.stream_tv_live_text).isShown() && row.findViewById(R.id.iv_start_or_join_livestream).isShown());
            // and a notification tells bob alice started it
            assertTrue(notified(), notified().contains("Alice Archer: Started Live Stream"));
            // alice ends it (event 2): bob's app drops it, the row no longer offers to join
            alice.send("<Message id=\"4021\"><sid>" + sid + "</sid><roomid>room-9</roomid><event>2</event><livestreamid>" + live + "</livestreamid></Message>");
            assertTrue(app.until(() -> !com.veldarix.mobile.nodeproxy.NodeProxyHandler.getInstance().isLiveStreamRunning("" + live)));
            assertTrue(app.until(() -> rowShowing(app, "Join Live Stream") == null && rowShowing(app, "No live stream") != null));
        } finally {
            alice.close();
        }
    }

    @Test
    public void ownFilesCaptionIsEditedFromItsOptions() throws Exception {
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        // A second session of the same account, so the file counts as the user's own.
        ImPeer otherBob = ImPeer.signIn(server, "bob@acme", "bob123");
        try {
            long sid = server.chat().directSid("bob@acme", "alice@acme");
            byte[] plan = "floor plan\n".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // The file message's JSON points at content uploaded to the stub server; its caption
            // is what gets edited.
            org.json.JSONObject file = new org.json.JSONObject().put("mediatype", "file").put("completed", true).put("upload", true)
                    .put("filesize", plan.length).put("filename", "plan.txt").put("extension", "txt").put("title", "plan.txt")
                    .put("caption", "first draft").put("link", server.chat().upload("bob@acme", "plan.txt", plan));
            Driver app = home();
            assertTrue(app.openChat(sid, "alice@acme"));
            // bob's file, sent from his other device; its options offer Edit Caption
            long mine = says(otherBob, sid, 10, file.toString());
            assertTrue(app.until(() -> rowShowing(app, "first draft") != null));
            rowShowing(app, "first draft").findViewById(R.id.ll_messgae_bg).performLongClick();
            app.settle();
            app.tap("Edit Caption");
            // Edit Caption puts the current caption into the typing area.
            assertEquals("first draft", ((EditText) app.find("typingarea")).getText().toString());
            app.type("typingarea", "final plan");
            app.tap("iv_edit_message");
            // The colleague gets a 542 frame with the new caption.
            String edited = alice.await(f -> f.contains("id=\"542\"") && f.contains("final plan"));
            assertNotNull("alice was not told of the caption", edited);
            // The edit refers to the file message by its server id.
            assertTrue(edited, edited.contains("<smsgid>" + mine + "</smsgid>"));
            // Index 0 is the file message, the conversation's only stored text, now with the new
            // caption in its JSON.
            assertTrue(server.chat().texts(sid).get(0).contains("\"caption\":\"final plan\""));
            assertTrue(app.until(() -> rowShowing(app, "final plan") != null));
        } finally {
            alice.close();
            otherBob.close();
        }
    }

    @Test
    public void receivedFileIsExportedToAnotherAppAfterItsDownload() throws Exception {
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        try {
            long sid = server.chat().directSid("bob@acme", "alice@acme");
            byte[] bytes = "agenda for friday\n".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            org.json.JSONObject file = new org.json.JSONObject().put("mediatype", "file").put("completed", true).put("upload", true)
                    .put("filesize", bytes.length).put("filename", "agenda.txt").put("extension", "txt").put("title", "agenda.txt")
                    .put("caption", "").put("link", server.chat().upload("alice@acme", "agenda.txt", bytes));
            Driver app = home();
            assertTrue(app.openChat(sid, "alice@acme"));
            says(alice, sid, 10, file.toString());
            assertTrue(app.until(() -> shows(app, "ll_file")));
            // the tap downloads it (and opens the preview)
            app.tap("ll_file");
            assertTrue(app.await("SBPreviewActivity"));
            // Closing the preview returns to the chat.
            app.current().finish();
            assertTrue(app.await("StreamsActivity"));
            // The count of intents sent outside the app before Export, so the new one can be
            // found.
            int before = app.outside.size();
            android.view.View row = rowShowing(app, "agenda");
            row.findViewById(R.id.ll_messgae_bg).performLongClick();
            app.settle();
            app.tap("Export");
            assertTrue(app.until(() -> app.outside.size() > before));
            // The newest outgoing intent is the chooser wrapping the send intent.
            android.content.Intent chooser = app.outside.get(app.outside.size() - 1);
            android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
            assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
            android.net.Uri stream = send.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
            // The shared Uri's path must be a file with exactly the bytes that were uploaded, so
            // the export shares the downloaded copy.
            assertTrue(String.valueOf(stream), java.util.Arrays.equals(bytes, java.nio.file.Files.readAllBytes(new java.io.File(stream.getPath()).toPath())));
        } finally {
            alice.close();
        }
    }
}
