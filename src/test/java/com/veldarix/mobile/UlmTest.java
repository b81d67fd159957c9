package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.conf.ULMConstants;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * ULM call-centre jobs, signed in as the supervisor sue (queues Support, Billing, Sales Line of
 * Acme in users.json), against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class UlmTest {

    private static final int ACME = 1;
    private StubServer server;
    private Driver app;

    @Before
    public void signIn() throws Exception {
        server = LocalServer.start();
        app = Driver.signIn("sue@acme", "sue123");
        assertTrue(app.await("HomeActivity"));
        // The IM socket has delivered the call centre: two waiting calls, then 3000.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
                && ULMHandler.getInstance().getWaitingCallsMap().size() < 2; ) {
            app.settle();
        }
        assertEquals(2, ULMHandler.getInstance().getWaitingCallsMap().size());
    }

    @After
    public void stopServer() throws Exception {
        // with sue's softphone socket (the persistent monitor rings it)
        SoftphoneTest.endProcess();
        server.stop();
    }

    private void openUlmTab() throws Exception {
        app.tap("ULM");
    }

    /** Whether a shown view has this text. */
    private boolean shown(String text) {
        try {
            return app.find(text).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The list row holding the given text: the ancestor that also holds a view with this id. */
    private View rowOf(String text, String id) {
        View v = app.find(text);
        while (v.getParent() instanceof View && v.findViewById(app.id(id)) == null) v = (View) v.getParent();
        return v;
    }

    /** Taps the icon of the list row holding the text; the icon must show. */
    private void tapIn(String text, String id) throws Exception {
        View icon = rowOf(text, id).findViewById(app.id(id));
        assertTrue(id + " is not shown", icon.isShown());
        app.tap(icon);
    }

    private void openQueue(String queue) throws Exception {
        openUlmTab();
        assertTrue(app.until(() -> shown(queue)));
        app.tap(rowOf(queue, "iv_info"));
        assertTrue(app.await("ULMPerQueueActivity"));
    }

    private ArrayList<ContentValues> db(String sql, String... args) {
        return UCCDBOperations.getInstance().getLocalList(sql, args.length == 0 ? null : args);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The titled entry of the options list that popped up last. */
    private MenuItem option(String title) throws Exception {
        ListView list = options();
        return (MenuItem) list.getAdapter().getItem(indexOf(list, title));
    }

    private ListView options() throws Exception {
        app.settle();
        return listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    private static int indexOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i); // a submenu's list starts with its title
            if (item instanceof MenuItem && title.contentEquals(((MenuItem) item).getTitle())) return i;
        }
        throw new AssertionError("no option " + title);
    }

    /** The shown view with this id on the current screen (a pager's pages hold the same ids), or null. */
    private View shownById(String id) {
        return shownById(app.current().getWindow().getDecorView(), app.id(id));
    }

    private static View shownById(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownById(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a wait box ("Please Wait", "Processing...") is up. */
    private static boolean waitBoxShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void homeListsTheServersQueuesAndQueueInfoItsCounts() throws Exception {
        openUlmTab();
        assertTrue(app.until(() -> shown("Support") && shown("Billing") && shown("Sales Line")));
        // Billing: bob in, alice out, one waiting call and none active (Support has the active one)
        app.tap(rowOf("Billing", "iv_info").findViewById(app.id("iv_info")));
        assertTrue(app.await("ULMQueueInfoActivity"));
        assertTrue(app.until(() -> "[1]".contentEquals(((TextView) app.find("tv_logged_in_agents_count")).getText())));
        assertEquals("[1]", ((TextView) app.find("tv_logg_off_agents_count")).getText().toString());
        assertEquals("[1]", ((TextView) app.find("tv_waiting_calls_count")).getText().toString());
        assertEquals("[0]", ((TextView) app.find("tv_active_calls_count")).getText().toString());
        assertEquals("[1]", ((TextView) app.find("tvAvailableAgentsCount")).getText().toString());
    }

    @Test
    public void loggingAnAgentOutOfAQueueChangesTheGrid() throws Exception {
        openQueue("Support");
        assertTrue(app.until(() -> shown("bob@acme")));
        app.tap(rowOf("bob@acme", "user_login_logout_icon").findViewById(app.id("user_login_logout_icon")));
        app.tap(ULMConstants.ULM_MENU_LOGOUT);
        assertTrue(app.until(() -> !server.ulm().loggedIn(ACME, "Support", "bob@acme")));
        assertTrue("bob stays in Billing", server.ulm().loggedIn(ACME, "Billing", "bob@acme"));
        // The server's 2001 reaches the app: bob is logged out of Support only, and the grid follows.
        assertTrue(app.until(() -> db("SELECT * FROM ULMLOGOFFAGENTS WHERE agentname = ? AND tname = ?", "bob@acme", "Support").size() == 1));
        assertEquals(1, db("SELECT * FROM ULMLOGGEDINAGENTS WHERE agentname = ? AND tname = ?", "bob@acme", "Billing").size());
        assertTrue(app.until(() -> "1".contentEquals(((TextView) rowOf("Logged-in Agents", "txt_child_count").findViewById(app.id("txt_child_count"))).getText())));
    }

    @Test
    public void queueFilterHidesTheQueuesItUnticks() throws Exception {
        openUlmTab();
        assertTrue(app.until(() -> shown("Billing")));
        app.tap("iv_queue_filter");
        assertTrue(app.await("ULMFilterActivity"));
        assertTrue(app.until(() -> shown("Billing[ACD]")));
        app.tap("Billing[ACD]");
        shadowOf(app.current()).clickMenuItem(app.id("menu_save"));
        assertTrue(app.until(() -> app.current().getClass().getSimpleName().equals("HomeActivity") && !shown("Billing")));
        assertTrue(shown("Support"));
        // Kept by the server: the filter screen opened again fetches the filters, and Billing comes unticked.
        app.tap("iv_queue_filter");
        assertTrue(app.await("ULMFilterActivity"));
        assertTrue(app.until(() -> shown("Billing[ACD]") && shown("Support[ACD]")));
        assertFalse(((CheckBox) app.find("Billing[ACD]")).isChecked());
        assertTrue(((CheckBox) app.find("Support[ACD]")).isChecked());
        // its search box, typed in lower case, finds the queue by its name
        app.type("et_queue_search", "billing");
        assertTrue(app.until(() -> shown("Billing[ACD]") && !shown("Support[ACD]")));
    }

    @Test
    public void viewOptionsHideASectionOfTheQueueGrid() throws Exception {
        openUlmTab();
        app.tap("iv_view_options");
        assertTrue(app.await("ULMFilterActivity"));
        assertTrue(app.until(() -> shown("Calls in Queue")));
        app.tap("Calls in Queue");
        shadowOf(app.current()).clickMenuItem(app.id("menu_save"));
        assertTrue(app.await("HomeActivity"));
        assertTrue(app.until(() -> "0".equals(db("SELECT isactive FROM ULMVIEWFILTERS WHERE name = ?", "Calls in Queue").get(0).getAsString("isactive"))));
        openQueue("Support");
        assertTrue(app.until(() -> shown("Logged-in Agents")));
        assertFalse(shown("Calls in Queue"));
    }

    @Test
    public void agentInfoLogsAnAgentIntoAnotherQueue() throws Exception {
        openQueue("Support");
        assertTrue(app.until(() -> shown("alice@acme")));
        app.tap("alice@acme");
        assertTrue(app.await("ULMAgentInfoActivity"));
        assertTrue(app.until(() -> shown("Billing")));
        CheckBox billing = (CheckBox) rowOf("Billing", "chkBox_loggedin").findViewById(app.id("chkBox_loggedin"));
        assertFalse(billing.isChecked());
        // a save with nothing changed sends nothing and leaves no wait box
        shadowOf(app.current()).clickMenuItem(app.id("menu_save"));
        app.settle();
        assertFalse(waitBoxShown());
        app.tap(billing);
        shadowOf(app.current()).clickMenuItem(app.id("menu_save"));
        assertTrue(app.until(() -> server.ulm().loggedIn(ACME, "Billing", "alice@acme")));
        assertTrue(app.until(() -> db("SELECT * FROM ULMLOGGEDINAGENTS WHERE agentname = ? AND tname = ?", "alice@acme", "Billing").size() == 1));
        assertTrue(app.until(() -> !waitBoxShown()));
    }

    @Test
    public void monitorOfAnActiveCallIsSetUpAndAModeWithoutRightIsRefused() throws Exception {
        openQueue("Support");
        app.tap("iv_whisper"); // the active call's, below the waiting calls (theirs are hidden)
        assertTrue(app.until(() -> server.ulm().monitors(ACME).contains("sue@acme Whisper alice@acme 1700000001.11")));
        // sue's supervisor modes (1:1:0:1) leave out barge-in: its icon is not offered
        assertEquals(View.GONE, rowOf("From: +15550300001", "iv_bargein").findViewById(app.id("iv_bargein")).getVisibility());
    }

    @Test
    public void callPullTakesANewWaitingCallAndRecordingStarts() throws Exception {
        server.ulm().incomingCall(ACME, "1700000009.1", "Sales Line", "+15550300009");
        openQueue("Sales Line");
        assertTrue(app.until(() -> shown("From: +15550300009")));
        tapIn("From: +15550300009", "iv_call_pull");
        assertTrue(app.until(() -> "sue@acme".equals(server.ulm().callAgent(ACME, "1700000009.1"))));
        // the row turns to sue's active call, whose recording icon starts the recording
        assertTrue(scrolledTo("To: sue"));
        tapIn("To: sue", "call_recording_icon");
        assertTrue(app.until(() -> "13".equals(server.ulm().recording(ACME, "Sales Line", "sue@acme"))));
        // a pull from a queue sue is not logged in to (Billing) is refused
        app.current().finish();
        app.settle();
        openQueue("Billing");
        assertTrue(app.until(() -> shown("From: +15550300003")));
        tapIn("From: +15550300003", "iv_call_pull");
        for (int i = 0; i < 20; i++) app.settle();
        assertEquals("", server.ulm().callAgent(ACME, "1700000001.13"));
        assertTrue(shown("From: +15550300003"));
    }

    @Test
    public void agentMarkedUnavailableWithAComment() throws Exception {
        openQueue("Support");
        assertTrue(app.until(() -> shown("bob@acme")));
        app.tap(rowOf("bob@acme", "user_login_logout_icon").findViewById(app.id("user_login_logout_icon")));
        app.tap("Unavailable");
        // the company's comments, from the SQLite file of the sign-in
        assertTrue(app.await("ULMStatusMessagesActivity"));
        assertTrue(app.until(() -> shown("Lunch") && shown("Meeting")));
        app.tap("Lunch");
        shadowOf(app.current()).clickMenuItem(1);
        assertTrue(app.until(() -> "2 Lunch".equals(server.ulm().availability(ACME, "Support", "bob@acme"))));
        assertTrue(app.await("ULMPerQueueActivity"));
        assertTrue(app.until(() -> shown("Unavailable - Lunch")));
        // back to available: the comment goes
        app.tap(rowOf("bob@acme", "user_login_logout_icon").findViewById(app.id("user_login_logout_icon")));
        app.tap("Available");
        assertTrue(app.until(() -> "1 ".equals(server.ulm().availability(ACME, "Support", "bob@acme"))));
    }

    @Test
    public void callPushHandsAWaitingCallToAnAgentLoggedInToItsQueue() throws Exception {
        openQueue("Support");
        assertTrue(app.until(() -> shown("From: +15550300002")));
        View push = rowOf("From: +15550300002", "iv_call_push").findViewById(app.id("iv_call_push"));
        assertEquals("sue has call push on Support", View.VISIBLE, push.getVisibility());
        app.tap(push);
        app.settle();
        // the agents logged in to Support (but sue) are offered: bob is picked
        ListView agents = (ListView) app.find("listview");
        int bob = -1;
        for (int i = 0; i < agents.getAdapter().getCount(); i++) if ("bob@acme".equals(agents.getAdapter().getItem(i))) bob = i;
        assertTrue("bob is not offered", bob >= 0);
        agents.performItemClick(null, bob, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(app.until(() -> "bob@acme".equals(server.ulm().callAgent(ACME, "1700000001.12"))));
        // the grid follows: no call waits in Support, two are active
        assertTrue(app.until(() -> "0".contentEquals(((TextView) rowOf("Calls in Queue", "txt_child_count").findViewById(app.id("txt_child_count"))).getText())
                && "2".contentEquals(((TextView) rowOf("Active Calls", "txt_child_count").findViewById(app.id("txt_child_count"))).getText())));
    }

    @Test
    public void recordingOptionsOfAnAgentAreSavedAndShownAgain() throws Exception {
        // another agent's options first: the closed screen leaves the next ones alone
        openQueue("Support");
        openRandomRecording("alice@acme");
        app.current().finish();
        app.settle();
        app.current().finish();
        app.settle();
        openQueue("Billing");
        openRandomRecording("bob@acme");
        assertEquals("", ((TextView) shownById("tv_record")).getText().toString());
        // record 1 of every 2 of bob's Billing calls
        enterRecValue("rl_record", "1");
        enterRecValue("rl_out_of_calls", "2");
        app.tap(shownById("switch_random_enable_disable"));
        app.settle();
        shadowOf(app.current()).clickMenuItem(app.id("menu_save"));
        assertTrue(app.until(() -> "14".equals(server.ulm().recording(ACME, "Billing", "bob@acme"))));
        assertTrue(app.until(() -> !waitBoxShown()));
        assertNull(server.ulm().recording(ACME, "Support", "bob@acme"));
        // opened again, the screen shows what the server keeps
        app.current().finish();
        app.settle();
        openRandomRecording("bob@acme");
        assertTrue(app.until(() -> "1".contentEquals(((TextView) shownById("tv_record")).getText())));
        assertEquals("2", ((TextView) shownById("tv_out_of_calls")).getText().toString());
        assertTrue(((CompoundButton) shownById("switch_random_enable_disable")).isChecked());
    }

    @Test
    public void aRecordingValueTypedWithATrailingSpaceIsTaken() throws Exception {
        openQueue("Billing");
        openRandomRecording("bob@acme");
        enterRecValue("rl_record", "5 ");
        assertEquals("5", ((TextView) shownById("tv_record")).getText().toString());
    }

    @Test
    public void savingAnotherRecordingModeAsksFirst() throws Exception {
        // bob's Billing calls are recorded at random
        openQueue("Billing");
        openRandomRecording("bob@acme");
        enterRecValue("rl_record", "1");
        enterRecValue("rl_out_of_calls", "2");
        app.tap(shownById("switch_random_enable_disable"));
        shadowOf(app.current()).clickMenuItem(app.id("menu_save"));
        assertTrue(app.until(() -> "14".equals(server.ulm().recording(ACME, "Billing", "bob@acme")) && !waitBoxShown()));
        // opened again, on its Static tab: from now to the day's end, Save asks before it changes the mode
        app.current().finish();
        app.settle();
        app.tap(rowOf("bob@acme", "iv_agent_rec").findViewById(app.id("iv_agent_rec")));
        assertTrue(app.await("ULMRecordingActivity"));
        assertTrue(app.until(() -> !waitBoxShown() && shownById("tv_start_time") != null));
        for (String field : new String[] {"tv_start_time", "tv_end_time"}) {
            app.tap(shownById(field)); // the field takes the focus
            app.tap(shownById(field));
            app.tap("button1"); // the day
            app.tap("button1"); // the time
        }
        app.tap(shownById("switch_static_enable_disable"));
        shadowOf(app.current()).clickMenuItem(app.id("menu_save"));
        assertTrue(app.until(() -> shown("Do you want to change the recording mode of bob@acme for the queue Billing?")));
        assertEquals("14", server.ulm().recording(ACME, "Billing", "bob@acme"));
        app.tap("OK");
        assertTrue(app.until(() -> "15".equals(server.ulm().recording(ACME, "Billing", "bob@acme"))));
    }

    /** From the queue grid: the agent's recording icon, then the Random tab once its details are in. */
    private void openRandomRecording(String agent) throws Exception {
        assertTrue(app.until(() -> shown(agent)));
        app.tap(rowOf(agent, "iv_agent_rec").findViewById(app.id("iv_agent_rec")));
        assertTrue(app.await("ULMRecordingActivity"));
        assertTrue(app.until(() -> !waitBoxShown()));
        app.tap("Random");
        assertTrue(app.until(() -> !waitBoxShown() && shownById("tv_record") != null));
    }

    /** Taps a field of the random recording row and enters the number in the box that pops up. */
    private void enterRecValue(String field, String value) throws Exception {
        app.tap(field);
        app.type("title_name_edittext", value);
        app.tap("ok_tv");
    }

    @Test
    public void queueGridTimersCountOnWithTheClock() throws Exception {
        openQueue("Support");
        assertTrue(app.until(() -> shown("From: +15550300002")));
        TextView timer = (TextView) rowOf("From: +15550300002", "call_timer").findViewById(app.id("call_timer"));
        // the call has waited 45 s or so when the app hears of it, and the clock runs on from there
        assertTrue(app.until(() -> timer.getText().toString().matches("00:00:0[0-5]:\\d\\d") && timer.getText().toString().compareTo("00:00:00:40") > 0));
        String before = timer.getText().toString();
        assertTrue(app.until(() -> timer.getText().toString().compareTo(before) > 0));
    }

    @Test
    public void callMonitorFromIsSavedAndReadBack() throws Exception {
        // the ULM home's more menu > Call Monitor From > IP Phone 1
        openUlmTab();
        app.tap("ibULMMore");
        app.tap("Call Monitor From");
        app.tap("IP Phone 1");
        assertTrue(app.until(() -> server.ulm().monitorPhone(ACME, "sue@acme") == 1));
        assertTrue(app.until(() -> "Call Monitor Changes Saved".equals(ShadowToast.getTextOfLatestToast())));
        // opened again, the menu ticks the phone saved
        app.tap("ibULMMore");
        app.tap("Call Monitor From");
        assertTrue(option("IP Phone 1").isChecked());
        assertFalse(option("Soft Phone").isChecked());
    }

    /** The user scrolls the queue grid down until the text shows (from the top again at the end). */
    private boolean scrolledTo(String text) throws Exception {
        RecyclerView grid = (RecyclerView) app.find("receiver_ulm");
        return app.until(() -> {
            if (shown(text)) return true;
            if (grid.canScrollVertically(1)) grid.scrollBy(0, 100);
            else grid.scrollToPosition(0);
            return false;
        });
    }

    /** From the All Queues summary: a tap on the section's title opens its screen, which lists as many as the section counts. */
    private void openSection(String title, String screen) throws Exception {
        if (!app.current().getClass().getSimpleName().equals("ULMPerQueueActivity")) {
            openUlmTab();
            app.tap("rl_all_queues");
            assertTrue(app.await("ULMPerQueueActivity"));
        }
        assertTrue(scrolledTo(title));
        String count = ((TextView) rowOf(title, "txt_child_count").findViewById(app.id("txt_child_count"))).getText().toString();
        app.tap(title);
        assertTrue(app.await(screen));
        RecyclerView list = (RecyclerView) app.find(screen.equals("ULMAgentsActivity") ? "recyclerview_ulm_agents" : "recyclerview_ulm_calls");
        assertTrue(title + " counts " + count, app.until(() -> list.getAdapter() != null && count.equals("" + list.getAdapter().getItemCount())));
    }

    @Test
    public void agentsScreensListTheServersAgentsAndALoggedOutAgentIsLoggedIn() throws Exception {
        // one queue's section lists only that queue: its title opens no screen of every queue's agents
        openQueue("Billing");
        assertTrue(scrolledTo("Logged-in Agents"));
        app.tap("Logged-in Agents");
        assertEquals("ULMPerQueueActivity", app.current().getClass().getSimpleName());
        app.current().finish();
        app.settle();
        openSection("Logged-in Agents", "ULMAgentsActivity");
        assertTrue(app.until(() -> shown("alice@acme") && shown("bob@acme")));
        app.current().finish();
        app.settle();
        // sue is an agent of Support, not logged in to it: the logged-out list has her, and her row logs her in
        openSection("Logged-out Agents", "ULMAgentsActivity");
        assertTrue(app.until(() -> shown("sue@acme")));
        app.tap(rowOf("sue@acme", "user_login_logout_icon").findViewById(app.id("user_login_logout_icon")));
        assertTrue(app.until(() -> server.ulm().loggedIn(ACME, "Support", "sue@acme")));
        // and the list, told so by the server, no longer has her
        assertTrue(app.until(() -> !shown("sue@acme")));
    }

    @Test
    public void callsScreensShowTheWaitingAndActiveCallsAndFollowTheServer() throws Exception {
        openSection("Calls in Queue", "ULMCallsActivity");
        assertTrue(app.until(() -> shown("From: +15550300002") && shown("From: +15550300003")));
        assertFalse(shown("From: +15550300001"));
        timerCounts("From: +15550300002");
        server.ulm().incomingCall(ACME, "1700000009.1", "Sales Line", "+15550300009");
        assertTrue(app.until(() -> shown("From: +15550300009")));
        app.current().finish();
        app.settle();
        openSection("Active Calls", "ULMCallsActivity");
        assertTrue(app.until(() -> shown("From: +15550300001")));
        assertFalse(shown("From: +15550300002"));
        // the phone system names the agent alice@host; the line shows her id
        assertTrue(shown("To: alice"));
        timerCounts("From: +15550300001");
    }

    /** The call_timer of the list row holding the text shows a time, and it counts on. */
    private void timerCounts(String text) throws Exception {
        TextView timer = (TextView) rowOf(text, "call_timer").findViewById(app.id("call_timer"));
        assertTrue(text + " shows no time", app.until(() -> timer.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d:\\d\\d")));
        String before = timer.getText().toString();
        assertTrue(app.until(() -> timer.getText().toString().compareTo(before) > 0));
    }

    @Test
    public void anAgentIsLoggedOutFromTheLoggedInList() throws Exception {
        openSection("Logged-in Agents", "ULMAgentsActivity");
        assertTrue(app.until(() -> shown("alice@acme") && shown("bob@acme")));
        // the ACD presence icon: alice has a queue call, bob has none
        assertEquals(View.VISIBLE, rowOf("alice@acme", "login_user_presenceicon").findViewById(app.id("login_user_presenceicon")).getVisibility());
        assertEquals(View.GONE, rowOf("bob@acme", "login_user_presenceicon").findViewById(app.id("login_user_presenceicon")).getVisibility());
        View bob = rowOf("bob@acme", "user_login_logout_icon");
        String queue = ((ContentValues) bob.getTag()).getAsString("tname");
        View icon = bob.findViewById(app.id("user_login_logout_icon"));
        assertEquals(View.VISIBLE, icon.getVisibility());
        app.tap(icon);
        assertTrue(app.until(() -> !server.ulm().loggedIn(ACME, queue, "bob@acme")));
        assertTrue("bob stays in his other queue", server.ulm().loggedIn(ACME, queue.equals("Support") ? "Billing" : "Support", "bob@acme"));
        assertTrue(app.until(() -> db("SELECT * FROM ULMLOGOFFAGENTS WHERE agentname = ? AND tname = ?", "bob@acme", queue).size() == 1));
    }

    @Test
    public void theUlmHomeLeavesNoReceiverBehindWhenItIsGone() throws Exception {
        openUlmTab();
        assertTrue(app.until(() -> shown("Support")));
        // signed out, Home is destroyed with its ULM page: nothing of the page listens on
        assertTrue(app.signOut());
        java.util.Map<?, ?> receivers = org.robolectric.util.ReflectionHelpers.getField(
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mReceivers");
        assertTrue(app.until(() -> receivers.keySet().stream().noneMatch(r -> r.getClass().getName().startsWith("com.veldarix.mobile.fragment.ulm.ULMHomeFragment$"))));
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void homeShowsTheNonAcdCallsAndMeetingsOfWatchedUsersAndFollowsThem() throws Exception {
        openUlmTab();
        assertTrue(app.until(() -> shown("Support")));
        // bob calls out and is called (both non-ACD), erin joins alice's meeting: sue watches bob and erin
        server.ulm().nonAcdCall(ACME, "na-1", "bob@acme", "+15550600001", 1);
        server.ulm().nonAcdCall(ACME, "na-2", "+15550600002", "bob@acme", 2);
        server.ulm().meeting(ACME, "erin@acme", "alice@acme", "cm-41", true);
        assertTrue(app.until(() -> "2".equals(text("tv_non_acd_calls_count")) && shown("To: +15550600001") && shown("To: bob@acme")));
        assertTrue(app.until(() -> "1".equals(text("tv_connect_calls_count")) && shown("From: alice@acme") && shown("To: erin@acme")));
        // ended and left: the home follows (and, its lists empty, stops its timers)
        server.ulm().nonAcdCallEnded(ACME, "na-1");
        server.ulm().nonAcdCallEnded(ACME, "na-2");
        server.ulm().meeting(ACME, "erin@acme", "alice@acme", "cm-41", false);
        assertTrue(app.until(() -> "0".equals(text("tv_non_acd_calls_count")) && !shown("To: bob@acme")
                && "0".equals(text("tv_connect_calls_count")) && !shown("To: erin@acme")));
    }

    @Test
    public void persistentMonitorOfAWatchedUserRingsTheSoftPhoneWhoseBeepIsSwitched() throws Exception {
        app.current().startActivity(new Intent(app.current(), StreamsActivity.class).putExtra("sid", "" + server.chat().directSid("sue@acme", "bob@acme"))
                .putExtra("tname", "bob@acme").putExtra("direct", true));
        assertTrue(app.await("StreamsActivity"));
        assertTrue(app.until(() -> shadowOf(app.current()).getOptionsMenu().findItem(app.id("persistent_monitor")).isVisible()));
        // "call monitor from" IP Phone 2, which sue has not registered: the app says so and asks nothing
        WSSharePreferences.getInstance().setIntParam("ulm_call_monitor_phone_type", 2);
        shadowOf(app.current()).clickMenuItem(app.id("persistent_monitor"));
        java.util.function.Predicate<android.app.Dialog> notRegistered = d -> d instanceof AlertDialog && d.isShowing()
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("not registered");
        assertTrue(app.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(notRegistered)));
        assertTrue(server.ulm().persistentMonitors(ACME).isEmpty());
        ShadowDialog.getShownDialogs().stream().filter(notRegistered).forEach(android.app.Dialog::dismiss);
        // from her soft phone: the server sets it up and calls the soft phone from bob's side
        WSSharePreferences.getInstance().setIntParam("ulm_call_monitor_phone_type", 0);
        shadowOf(app.current()).clickMenuItem(app.id("persistent_monitor"));
        assertTrue(app.until(() -> server.ulm().persistentMonitors(ACME).contains("sue@acme bob@acme 0")));
        assertTrue(app.await("SoftPhoneCallActivity"));
        app.tap("fb_accept_button");
        // answered, the call is known as a monitor (798 wscalltype 3): its beep button shows, and switches the beep on (321)
        assertTrue(app.until(() -> app.find("ll_persistent_monitor_beep").isShown()));
        assertFalse(app.find("ll_persistent_monitor_beep").isSelected());
        app.tap("ll_persistent_monitor_beep");
        assertTrue(app.until(() -> app.find("ll_persistent_monitor_beep").isSelected()));
    }
}
