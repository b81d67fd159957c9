/*
 * Tests chat features end to end: the app is signed in as bob under Robolectric, a server is
 * started for each test, and alice is a second IM client whose frames the tests send and await.
 * Messages from a peer are 504 XML frames matched to their 506 reply by client id, which yields
 * the server's message id. Bob's side is checked through the app's views, the StreamHandler,
 * StreamStore, ContactsHandler and RecentChatHandler singletons, and the server's stored state.
 * Where no tap is used, steps call StreamHandler directly, as the named buttons do.
 */
package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;

import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.RecentChatHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streamhelper.StreamStore;
import com.veldarix.mobile.streams.R;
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

/** Chat between two users: bob in the app, alice as a second IM client of the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * A fresh server for each test; it and alice are closed in stop after the app process ends.
     */
    private StubServer server;
    private ImPeer alice;
    /**
     * Sid of bob and alice's 1:1 chat, fetched before sign-in; says posts into it and the read,
     * unread and window checks key on it.
     */
    private long sid;

    @Before
    public void start() throws Exception {
        server = LocalServer.start();
        alice = ImPeer.signIn(server, "alice@acme", "alice123");
        sid = server.chat().directSid("bob@acme", "alice@acme");
    }

    @After
    public void stop() throws Exception {
        SignInTest.endProcess();
        alice.close();
        server.stop();
    }

    /**
     * Every test using this needs HomeActivity reached first, so a failed sign-in stops the test
     * here.
     */
    private Driver home() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        return app;
    }


    /**
     * Only asks whether find locates a view with that id or text, shown or not; an
     * IllegalArgumentException from find means none.
     */
    private static boolean shows(Driver app, String text) {
        try {
            app.find(text);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private long aliceSays(String text) throws Exception {
        return says(alice, text);
    }

    /** A message typed by the peer into the 1:1 chat; returns its server id. */
    private long says(ImPeer peer, String text) throws Exception {
        // Any peer can post, bob from another socket included; the frame names the peer's own user
        // as sender, and the nanoTime client id lets the awaited 506 be the reply to this very
        // send.
        String cid = "c" + System.nanoTime();
        peer.send("<Message id=\"504\"><msgtype>0</msgtype><fromuser>" + peer.user + "</fromuser><cid>" + cid + "</cid><sid>" + sid
                + "</sid><msg><![CDATA[" + text + "]]></msg><commentvia></commentvia><extramsg></extramsg><shareid></shareid></Message>");
        String ack = peer.await(f -> f.contains("id=\"506\"") && f.contains(cid));
        assertNotNull("no 506 for " + text, ack);
        // The DOTALL regex reduces the reply to the digits inside smsgid; a reply without one
        // leaves the text unchanged and parseLong fails the test.
        return Long.parseLong(ack.replaceAll("(?s).*<smsgid>(\\d+)</smsgid>.*", "$1"));
    }

    @Test
    public void typedMessageIsStoredAndDeliveredToTheOtherMember() throws Exception {
        Driver app = home();
        // alice's row of the Buddies tab, below its first screen: the tap scrolls the list to it, then opens her chat
        app.tap("Buddies");
        // The row text is alice's display name with its suffix, exactly as the Buddies list shows
        // it.
        app.tap("Archer Alice- 211");
        assertTrue(app.await("StreamsActivity"));
        app.type("typingarea", "hello alice");
        app.tap("iv_send_message");
        String frame = alice.await(f -> f.contains("id=\"504\"") && f.contains("hello alice"));
        assertNotNull("alice got no 504", frame);
        assertTrue(frame, frame.contains("<fromuser>bob@acme</fromuser>") && frame.contains("<sid>" + sid + "</sid>"));
        // The server must hold exactly this one text for the chat, with no extra copies.
        assertEquals(Arrays.asList("hello alice"), server.chat().texts(sid));
        // The sent text must also show in bob's own window; polled, since it is drawn after the
        // send.
        assertTrue(app.until(() -> shows(app, "hello alice")));
    }

    @Test
    public void blankMessageIsRefusedByTheComposeBox() throws Exception {
        Driver app = home();
        assertTrue(app.openChat(sid, "alice@acme"));
        // Three spaces count as blank, so this tap must not produce a message.
        app.type("typingarea", "   ");
        app.tap("iv_send_message");
        app.type("typingarea", "after blank");
        app.tap("iv_send_message");
        assertNotNull(alice.await(f -> f.contains("after blank")));
        // Had the blank been sent, the server would hold two texts; the single entry shows only
        // the second send went out.
        assertEquals(Collections.singletonList("after blank"), server.chat().texts(sid));
    }

    @Test
    public void incomingMessageShowsInTheOpenChatAndIsMarkedRead() throws Exception {
        Driver app = home();
        assertTrue(app.openChat(sid, "alice@acme"));
        aliceSays("are you there");
        // loaded reads the window's history list, so this passes once the app has added alice's
        // message to it.
        assertTrue(app.until(() -> loaded().contains("are you there")));
        // The open window reads the new message at once: alice is told (514) and the server records it.
        assertNotNull("no read receipt", alice.await(f -> f.contains("id=\"514\"")));
        // latest is the newest message id stored for the chat, here alice's message, and bob must
        // be among its readers.
        assertTrue(server.chat().readers(latest()).contains("bob@acme"));
    }

    /** The texts of the open chat's loaded rows, oldest first. */
    private static List<String> loaded() {
        // The history list is copied before the loop, so iteration works on a snapshot while the
        // app may still be adding rows.
        List<String> texts = new ArrayList<>();
        for (ContentValues row : new ArrayList<>(StreamStore.getInstance().getChatHistoryList())) texts.add(row.getAsString("msg"));
        return texts;
    }

    /**
     * Asked of the server, so it reflects what was stored rather than what the app has shown.
     */
    private long latest() {
        return server.chat().lastSmsgid(sid);
    }

    @Test
    public void historyStoredBeforeSignInIsLoadedInOrder() throws Exception {
        // All 45 are stored before bob signs in.
        for (int i = 1; i <= 45; i++) aliceSays("old " + i);
        Driver app = home();
        assertTrue(app.openChat(sid, "alice@acme"));
        // the sign-in SQLite file carries the history; the window loads a page of 40 plus the unread ones
        assertTrue(app.until(() -> loaded().size() == 45));
        // Index 0 is the oldest text and index 44 the newest, so the window holds all 45 in the
        // order they were sent.
        assertEquals("old 1", loaded().get(0));
        assertEquals("old 45", loaded().get(44));
        // The oldest message must also exist as a view, not only in the list.
        assertTrue(shows(app, "old 1"));
    }

    @Test
    public void teamCreatedInTheAppReachesTheMember() throws Exception {
        Driver app = home();
        // createGroup takes the request as JSON, with opcode 101, the team name, alice as the one
        // invited user, a description and settings as strings, plus the opcode again as its second
        // argument.
        StreamHandler.getInstance().createGroup("{\"opcode\":\"101\",\"sname\":\"Launch\",\"users\":[\"alice@acme\"],\"description\":\"launch crew\","
                + "\"teamstreamtype\":\"1\",\"accessibility\":\"0\",\"contributor\":\"0\",\"hideteammembers\":\"0\"}", "101");
        // Alice learns of the team from a 504 frame whose msgtype is 101, the same number as the
        // opcode.
        String frame = alice.await(f -> f.contains("id=\"504\"") && f.contains("<msgtype>101</msgtype>"));
        assertNotNull("alice was not told of the team", frame);
        long team = server.chat().teamSid("Launch");
        // Members are listed creator first: bob, then the invited alice.
        assertEquals(Arrays.asList("bob@acme", "alice@acme"), server.chat().teamMembers(team));
        // The new team's name must reach the app's contacts, looked up by the team sid as text.
        assertTrue(app.until(() -> "Launch".equals(ContactsHandler.getInstance().getTeamName("" + team))));
    }

    @Test
    public void contactPresenceFollowsTheOtherUsersSocket() throws Exception {
        Driver app = home();
        // Alice must first be seen as present; only then does closing her socket show as a change
        // to Offline.
        assertTrue(app.until(() -> !ContactsHandler.getInstance().getActualStatus("alice@acme").contains("Offline")));
        alice.close();
        assertTrue(app.until(() -> ContactsHandler.getInstance().getActualStatus("alice@acme").contains("Offline")));
    }

    /**
     * The Recents row is looked up by the sid as text; -1 stands for no row or no count, so an
     * absent row is never taken for zero unread.
     */
    private int unreadInRecents() {
        ContentValues row = RecentChatHandler.getInstance().recentChats_linkMap.get("" + sid);
        return row == null || row.getAsInteger("unreadcount") == null ? -1 : row.getAsInteger("unreadcount");
    }

    @Test
    public void incomingMessageUpdatesRecentsAndOpeningTheRowReadsIt() throws Exception {
        Driver app = home();
        aliceSays("lunch at noon?");
        aliceSays("at the usual place");
        // the Recents tab shows the newest message with two unread, and the tab badge counts them
        boolean listed = app.until(() -> unreadInRecents() == 2 && shows(app, "at the usual place"));
        // The row must count both messages and the newest text must be on screen; on failure the
        // message prints the count and the whole map.
        assertTrue(unreadInRecents() + " " + RecentChatHandler.getInstance().recentChats_linkMap, listed);
        assertEquals(2, RecentChatHandler.getInstance().getBadgeCount());
        // Tapping the newest text opens the chat from its Recents row.
        app.tap("at the usual place");
        assertTrue(app.await("StreamsActivity"));
        assertTrue(app.until(() -> loaded().containsAll(Arrays.asList("lunch at noon?", "at the usual place"))));
        assertNotNull("no read receipt", alice.await(f -> f.contains("id=\"514\"")));
        // Opening the chat reads both messages: the row's count drops to 0, and so does the tab
        // badge.
        assertTrue(app.until(() -> unreadInRecents() == 0));
        assertEquals(0, RecentChatHandler.getInstance().getBadgeCount());
        assertTrue(server.chat().readers(latest()).contains("bob@acme"));
    }

    @Test
    public void historyIsReadInPagesOfFortyOlderOnesOnScrollUp() throws Exception {
        // bob's own 45 messages from another device: all read, so the first page holds 40
        ImPeer otherBob = ImPeer.signIn(server, "bob@acme", "bob123");
        // A second socket of bob's own sends the 45, so the app finds them as bob's and none
        // unread; it is closed before the app signs in.
        for (int i = 1; i <= 45; i++) says(otherBob, "mine " + i);
        otherBob.close();
        home();
        // what the chat window does on open and when its list is scrolled to the top (loadPrevMessages)
        StreamHandler.getInstance().groupChatHistoryList.clear();
        // Clearing the list first makes the read start from nothing; with no first message id the
        // newest page is read, 40 of the 45, so the oldest loaded is mine 6 (45 - 40 = 5 older
        // ones left out).
        StreamHandler.getInstance().readGroupChatMessagesFromDB("" + sid, null, null);
        assertEquals(40, loaded().size());
        assertEquals("mine 6", loaded().get(0));
        // Passing the oldest loaded id reads the page before it; only 5 remain, so the list grows
        // to 45 with mine 1 first and mine 45 last.
        StreamHandler.getInstance().readGroupChatMessagesFromDB("" + sid, StreamHandler.getInstance().getFirstMessageId(), null);
        assertEquals(45, loaded().size());
        assertEquals("mine 1", loaded().get(0));
        assertEquals("mine 45", loaded().get(44));
    }

    @Test
    public void editDeleteAndLikeReachTheOtherSide() throws Exception {
        Driver app = home();
        assertTrue(app.openChat(sid, "alice@acme"));
        // Both ids are kept because the edit and delete frames address messages by smsgid.
        long first = aliceSays("meet at 3");
        long second = aliceSays("bring the slides");
        assertTrue(app.until(() -> loaded().contains("bring the slides")));
        // alice edits one message and deletes the other: bob's open window follows
        alice.send("<Message id=\"540\"><sid>" + sid + "</sid><smsgid>" + first + "</smsgid><msg><![CDATA[meet at 4]]></msg></Message>");
        // The delete frame carries only the sid and the second message's smsgid, while the edit
        // frame before it also carries the new text for the first.
        alice.send("<Message id=\"541\"><sid>" + sid + "</sid><smsgid>" + second + "</smsgid></Message>");
        // Equality with a one-item list checks both at once: the edit replaced the old text and
        // the deleted message is gone.
        assertTrue(app.until(() -> loaded().equals(Collections.singletonList("meet at 4"))));
        // bob likes it, as the message's like button does
        StreamHandler.getInstance().onOutGoingLikeMessage("" + sid, "alice@acme", "", "" + first, true, "", 1);
        // Bob's like reaches alice as msgtype 21 whose commentvia is the liked message's id.
        assertNotNull(alice.await(f -> f.contains("<msgtype>21</msgtype>") && f.contains("<commentvia>" + first + "</commentvia>")));
        // The server must list bob alone as liker of that message.
        assertEquals(Collections.singleton("bob@acme"), server.chat().likers(first));
    }

    @Test
    public void commentTypedInTheThreadReachesTheAuthor() throws Exception {
        Driver app = home();
        assertTrue(app.openChat(sid, "alice@acme"));
        long parent = aliceSays("who takes the notes?");
        assertTrue(app.until(() -> loaded().contains("who takes the notes?")));
        // as the comment button of the row does (ChatOptions.onCommentClick)
        Intent intent = new Intent(app.current(), com.veldarix.mobile.uiactivity.chat.CommentsActivity.class);
        // The extras give the chat name, the parent message id as commentvia, the sid, and direct
        // set to true.
        intent.putExtra("tname", "alice@acme");
        intent.putExtra("commentvia", "" + parent);
        intent.putExtra("sid", "" + sid);
        intent.putExtra("direct", true);
        app.current().startActivity(intent);
        assertTrue(app.await("CommentsActivity"));
        // its title bar reads Comments, with no empty title beside it
        assertTrue(Driver.showsPart(app.find("tabanim_toolbar"), "Comments") && !showsEmptyText(app.find("tabanim_toolbar")));
        app.type("typingarea", "I will");
        app.tap("iv_send_message");
        String frame = alice.await(f -> f.contains("I will") && f.contains("<commentvia>" + parent + "</commentvia>"));
        assertNotNull("alice got no comment", frame);
        // The comment is stored with the chat's texts, after its parent.
        assertEquals(Arrays.asList("who takes the notes?", "I will"), server.chat().texts(sid));
        // the thread lists the comment under its parent
        assertTrue(app.until(() -> new ArrayList<>(StreamHandler.getInstance().commentsChatHistoryList).stream()
                .anyMatch(c -> "I will".equals(c.getAsString("msg")) && ("" + parent).equals(c.getAsString("commentvia")))));
    }

    /** Whether a shown text view under view has no text. */
    private static boolean showsEmptyText(android.view.View view) {
        // Any TextView counts, Buttons and EditTexts included; it must be shown and hold no
        // characters.
        if (view instanceof android.widget.TextView) return view.isShown() && ((android.widget.TextView) view).getText().length() == 0;
        // Depth first through a ViewGroup's children, returning true at the first shown empty text
        // view.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (showsEmptyText(((android.view.ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    /** The row view the contacts list's adapter draws with the name, or null while it lists no such row. */
    private static android.view.View contactRow(android.widget.ExpandableListView list, String name) {
        // Each child view is built by the adapter with no view to reuse, so rows the list has not
        // drawn, such as ones below its first screen, are found too; a null adapter gives null.
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                android.view.View row = adapter.getChildView(g, c, false, null, list);
                if (row != null && names(row, name)) return row;
            }
        }
        return null;
    }

    /**
     * The view's text is lowercased before the search, so name must be given in lowercase, as with
     * archer alice.
     */
    private static boolean names(android.view.View view, String name) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().toLowerCase().contains(name)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (names(((android.view.ViewGroup) view).getChildAt(i), name)) return true;
            }
        }
        return false;
    }

    @Test
    public void chatMarkedFavouriteIsListedUnderFavourites() throws Exception {
        Driver app = home();
        assertTrue(app.openChat(sid, "alice@acme"));
        // the chat menu's item (its handler returns false, as every item but home does)
        org.robolectric.Shadows.shadowOf(app.current()).clickMenuItem(R.id.make_as_favorite);
        // The favourite flag is read back from ContactsHandler for alice's id.
        assertTrue(app.until(() -> ContactsHandler.getInstance().isUserMarkedAsFavorite("alice@acme")));
        app.current().finish();
        assertTrue(app.await("HomeActivity"));
        // The speed-dial item of HomeActivity's menu leads to the favourites screen.
        org.robolectric.Shadows.shadowOf(app.current()).clickMenuItem(R.id.menu_speedial);
        app.settle();
        assertTrue(app.await("FavoritesAndSpeedDialActivity"));
        // Alice's display name must show anywhere in the favourites window.
        assertTrue(app.until(() -> Driver.showsPart(app.current().getWindow().getDecorView(), "Alice")));
    }

    @Test
    public void mentionPickedWhileTypingIsSentAsTheUserId() throws Exception {
        Driver app = home();
        assertTrue(app.openChat(sid, "alice@acme"));
        android.widget.EditText box = (android.widget.EditText) app.find("typingarea");
        box.append("ask @");
        app.settle();
        // the mention list opens under the typing area with the users; bob picks alice by her name
        android.view.ViewGroup list = (android.view.ViewGroup) app.find("rv_hash_users");
        // The mention list must be shown and offer Alice before a row is picked.
        assertTrue(app.until(() -> list.isShown() && Driver.showsPart(list, "Alice")));
        android.view.View row = null;
        // The last child showing Alice is kept, and performClick on it picks her.
        for (int i = 0; i < list.getChildCount(); i++) if (Driver.showsPart(list.getChildAt(i), "Alice")) row = list.getChildAt(i);
        row.performClick();
        app.settle();
        // the typing area shows her name; the message goes out with her user id
        String typed = box.getText().toString();
        // The box shows her display name after the @, never her raw id.
        assertTrue(typed, typed.startsWith("ask @") && typed.contains("Alice") && !typed.contains("@alice@acme"));
        box.append("about #launch");
        app.tap("iv_send_message");
        // Sent, the mention carries her user id in place of the name, followed by the text
        // appended after it.
        assertNotNull(alice.await(f -> f.contains("ask @alice@acme about #launch")));
        assertEquals(Collections.singletonList("ask @alice@acme about #launch"), server.chat().texts(sid));
    }

    @Test
    public void mentionStartedAfterTheTextWasClearedIsSentAsTheUserId() throws Exception {
        Driver app = home();
        assertTrue(app.openChat(sid, "alice@acme"));
        android.widget.EditText box = (android.widget.EditText) app.find("typingarea");
        // a mention begun mid-text, then the text cleared and a new message begun with one
        box.append("ask @");
        // Clearing the box after a mention was begun checks that the next @ starts a new mention
        // from empty text.
        app.settle();
        box.getText().clear();
        app.settle();
        box.append("@");
        app.settle();
        box.append("Ali");
        app.settle();
        android.view.ViewGroup list = (android.view.ViewGroup) app.find("rv_hash_users");
        // After Ali is typed she must still be offered in the list.
        assertTrue(app.until(() -> list.isShown() && Driver.showsPart(list, "Alice")));
        android.view.View row = null;
        for (int i = 0; i < list.getChildCount(); i++) if (Driver.showsPart(list.getChildAt(i), "Alice")) row = list.getChildAt(i);
        row.performClick();
        app.settle();
        box.append("see the plan");
        app.tap("iv_send_message");
        assertNotNull(alice.await(f -> f.contains("@alice@acme see the plan")));
        // Only the mention with her id and the text after it is stored; nothing of the earlier ask
        // survives.
        assertEquals(Collections.singletonList("@alice@acme see the plan"), server.chat().texts(sid));
    }

    @Test
    public void messageFoundBySearchOpensTheChatAtIt() throws Exception {
        // Both messages exist before bob signs in, and only the first holds the search word.
        aliceSays("the budget is approved");
        aliceSays("see you monday");
        Driver app = home();
        org.robolectric.Shadows.shadowOf(app.current()).clickMenuItem(R.id.menu_search);
        app.settle();
        assertTrue(app.await("SearchActivity"));
        // it opens on the contact filter, whose hint names what it finds
        assertTrue(((android.widget.CheckBox) app.find("chkBox_contact")).isChecked());
        // The search screen opens with the contact filter checked, and the query hint names what
        // that filter finds.
        assertEquals("Contacts and Teams", String.valueOf(((android.widget.SearchView) app.find("et_search_filter")).getQueryHint()));
        // rl_message_search switches to message search before the word is typed.
        app.tap("rl_message_search");
        app.type("et_search_filter", "budget");
        assertTrue(app.until(() -> Driver.showsPart(app.find("viewpager_msgsearch"), "the budget is approved")));
        android.view.View hit = Driver.partView(app.find("viewpager_msgsearch"), "the budget is approved");
        while (!hit.isClickable()) hit = (android.view.View) hit.getParent();
        // The hit is a text inside its row; the loop above climbed to its first clickable
        // ancestor, which takes the click.
        hit.performClick();
        app.settle();
        assertTrue(app.await("StreamsActivity"));
        // The chat opens with the found message among its loaded rows.
        assertTrue(app.until(() -> loaded().contains("the budget is approved")));
    }

    @Test
    public void contactTappedOnTheBuddiesTabOpensTheChatWithThem() throws Exception {
        Driver app = home();
        app.tap("Buddies");
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) app.find("expandableListView");
        // alice's row of the list, as the adapter draws it (below the teams: the finger scrolls to it); a tap on it opens the chat
        assertTrue(app.until(() -> contactRow(list, "archer alice") != null));
        // one tap on the Company Contacts header (open, as first shown) closes that group where it shows, a second opens it; the others stay
        app.tap("Company Contacts");
        // After the first tap the header still shows but alice's row does not; StartTest.shown
        // gives the screen's text as the failure message.
        assertTrue(StartTest.shown(app), Driver.showsPart(list, "Company Contacts") && !Driver.showsPart(list, "Archer Alice"));
        // Snapshot of every group's state while Company Contacts is closed.
        java.util.Map<Object, Boolean> open = opened(list);
        app.tap("Company Contacts");
        // The expected map is the snapshot with only that group open again, so any other group
        // that changed fails the equality.
        open.put("Company Contacts", true);
        assertEquals(open, opened(list));
        app.tap("Archer Alice- 211");
        assertTrue(app.await("StreamsActivity"));
        // The window id StreamHandler holds must be the 1:1 chat's sid.
        assertEquals("" + sid, StreamHandler.getInstance().getWindowId());
    }

    /** Each group of the list (its header) and whether it is open. */
    private static java.util.Map<Object, Boolean> opened(android.widget.ExpandableListView list) {
        // Keyed by the adapter's group objects in list order, with isGroupExpanded as each value.
        java.util.Map<Object, Boolean> open = new java.util.LinkedHashMap<>();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) open.put(list.getExpandableListAdapter().getGroup(g), list.isGroupExpanded(g));
        return open;
    }

    @Test
    public void quickRepliesAreStoredOnTheServerUpToTen() throws Exception {
        // Nine are stored before sign-in, leaving room for exactly one more.
        for (int i = 1; i <= 9; i++) server.chat().addQuickReply("bob@acme", "reply " + i);
        Driver app = home();
        assertTrue(app.openChat(sid, "alice@acme"));
        app.tap("chatim_icon");
        assertTrue(app.await("ChatCustomIMsActivity"));
        // The screen must have loaded all nine from the server before the new one is added.
        assertTrue(app.until(() -> com.veldarix.mobile.helper.ChatIMsHandler.getInstance().chatIMsList.size() == 9));
        app.type("et_writecustom_msg", "on my way");
        app.tap("addmessage");
        // Both the server and the screen's list must reach ten.
        assertTrue(app.until(() -> server.chat().quickReplies("bob@acme").size() == 10
                && com.veldarix.mobile.helper.ChatIMsHandler.getInstance().chatIMsList.size() == 10));
        // Index 9, the last, is the new reply.
        assertEquals("on my way", server.chat().quickReplies("bob@acme").get(9));
        // the eleventh is refused by the window, the server is not asked
        app.type("et_writecustom_msg", "one too many");
        app.tap("addmessage");
        // The refusal is the dialog's text; String.valueOf keeps a null message from throwing and
        // prints it on failure.
        assertTrue(String.valueOf(SignInTest.dialogMessage()), String.valueOf(SignInTest.dialogMessage()).contains("maximum number"));
        // Still ten: the refused reply never reached the server.
        assertEquals(10, server.chat().quickReplies("bob@acme").size());
    }

    @Test
    public void quickReplyDeletedOnTheScreenOpenedASecondTimeIsAskedForOnceAndDeletedAlone() throws Exception {
        for (int i = 1; i <= 3; i++) server.chat().addQuickReply("bob@acme", "reply " + i);
        Driver app = home();
        assertTrue(app.openChat(sid, "alice@acme"));
        app.tap("chatim_icon");
        assertTrue(app.await("ChatCustomIMsActivity"));
        // The screen is opened, left with back and opened again, so the delete happens on the
        // second instance.
        app.back();
        app.tap("chatim_icon");
        assertTrue(app.await("ChatCustomIMsActivity"));
        assertTrue(app.until(() -> app.find("iv_deleteim").isShown()));
        // the first reply's delete icon, OK: it goes, and no other question is left on the screen
        app.tap("iv_deleteim");
        app.settle();
        app.tap("OK");
        // Only reply 1 is gone; replies 2 and 3 keep their order.
        assertTrue(app.until(() -> server.chat().quickReplies("bob@acme").equals(Arrays.asList("reply 2", "reply 3"))));
        // No second confirmation may remain on screen after the OK.
        assertTrue(!StartTest.shown(app).contains("delete this Custom Message"));
    }

    @Test
    public void likesListNamesWhoLikedTheMessage() throws Exception {
        Driver app = home();
        app.tap("Buddies");
        app.tap("Archer Alice- 211");
        assertTrue(app.await("StreamsActivity"));
        long parent = aliceSays("cake in the kitchen");
        assertTrue(app.until(() -> shows(app, "cake in the kitchen")));
        // bob likes it with the row's Like, alice from her side
        app.tap("tv_like");
        // The server must list bob as a liker once the row's Like is tapped.
        assertTrue(app.until(() -> server.chat().likers(parent).contains("bob@acme")));
        // Alice likes from her side with a 504 frame of msgtype 21, an empty msg and commentvia
        // set to the message.
        alice.send("<Message id=\"504\"><msgtype>21</msgtype><fromuser>alice@acme</fromuser><cid>l1</cid><sid>" + sid
                + "</sid><msg></msg><commentvia>" + parent + "</commentvia><extramsg></extramsg><shareid></shareid></Message>");
        // Her fixed client id l1 finds the server's reply to this frame.
        assertNotNull(alice.await(f -> f.contains("id=\"506\"") && f.contains("<cid>l1</cid>")));
        // the like count of the row opens the Likes screen, a row for each who liked
        app.tap("tv_like_count");
        // The like count opens CommentsActivity, whose list shows the likers.
        assertTrue(app.await("CommentsActivity"));
        android.widget.ListView list = (android.widget.ListView) app.find("listview_grpchat");
        // Names come from shown like-user views of the list's children; exactly two must appear,
        // bob as You and alice by her display name.
        assertTrue(app.until(() -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                android.view.View name = list.getChildAt(i).findViewById(R.id.tv_comment_likeuser);
                if (name != null && name.isShown()) names.add(((android.widget.TextView) name).getText().toString());
            }
            return names.size() == 2 && names.containsAll(Arrays.asList("You", "Archer Alice"));
        }));
    }

    @Test
    public void typingIsShownToTheOtherSide() throws Exception {
        Driver app = home();
        assertTrue(app.openChat(sid, "alice@acme"));
        ((android.widget.EditText) app.find("typingarea")).append("hel");
        // Settling after the text is appended lets the app send its typing notice without a send
        // tap.
        app.settle();
        // The notice is a 509 frame carrying the {{TYPING}} marker, from bob in this chat.
        String frame = alice.await(f -> f.contains("id=\"509\"") && f.contains("{{TYPING}}"));
        assertNotNull("alice was not told bob types", frame);
        assertTrue(frame, frame.contains("<fromuser>bob@acme</fromuser>") && frame.contains("<sid>" + sid + "</sid>"));
        // alice types: bob's chat title gives way to "typing..."; she stops: the title is back
        alice.send("<Message id=\"778\"><name>bob@acme {{TYPING}}</name></Message>");
        // A 778 frame whose name holds bob's id and a marker switches the title: TYPING shows
        // typing_tv, and NOTYPING below brings back tv_ab_title.
        assertTrue(app.until(() -> app.find("typing_tv").isShown() && "typing...".equals(((android.widget.TextView) app.find("typing_tv")).getText().toString())));
        alice.send("<Message id=\"778\"><name>bob@acme {{NOTYPING}}</name></Message>");
        assertTrue(app.until(() -> !app.find("typing_tv").isShown() && app.find("tv_ab_title").isShown()));
    }

    @Test
    public void pinnedMessageIsListedUnderPinnedItems() throws Exception {
        Driver app = home();
        assertTrue(app.openChat(sid, "alice@acme"));
        long message = aliceSays("door code is 4711");
        assertTrue(app.until(() -> loaded().contains("door code is 4711")));
        // the Pin of the message's options (ChatOptions)
        StreamHandler.getInstance().onOutGoingPinMessage("" + sid, "alice@acme", "", "" + message, "", 1, 90, "");
        // Alice gets the pin as msgtype 90 whose commentvia is the pinned message's id.
        assertNotNull(alice.await(f -> f.contains("<msgtype>90</msgtype>") && f.contains("<commentvia>" + message + "</commentvia>")));
        // The server records the message as pinned.
        assertTrue(server.chat().pinned(message));
        // The chat menu's pinned-items entry opens the screen that must list the message's text.
        org.robolectric.Shadows.shadowOf(app.current()).clickMenuItem(R.id.pin_items);
        app.settle();
        assertTrue(app.await("PinActivity"));
        assertTrue(app.until(() -> Driver.showsPart(app.current().getWindow().getDecorView(), "door code is 4711")));
    }
}
