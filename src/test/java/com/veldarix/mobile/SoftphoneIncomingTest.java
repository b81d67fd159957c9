/*
 * Exercises incoming softphone calls from start to end. Each test signs bob's app in, registers
 * other users as Phone WebSocket clients on the stub server's gateway, and has them send call,
 * hangup or accept frames. It then taps the app's views by id and checks two things: the gateway's
 * record of calls and lines, and the app's own state (SoftPhoneHandler's active calls,
 * ACEHandler's park list, the WS_UCC_CALLS call log). Phone.next drops frames of other methods
 * while it waits, so the order of next calls must follow the order the gateway sends frames. App
 * state changes asynchronously, so checks poll through until or Driver.await, which settle the
 * main looper between tries.
 */
package com.veldarix.mobile;

import static com.veldarix.mobile.SoftphoneTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.stubserver.Gateway;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** An incoming softphone call: it rings the app, is answered, and lands in the call log; a cancelled one is a missed call. */
@RunWith(RobolectricTestRunner.class)
public class SoftphoneIncomingTest {

    /**
     * A new server from start() for every test, which also grants the microphone and phone-state
     * permissions the app asks for before calls.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = start();
    }

    @After
    public void stopServer() throws Exception {
        // Runs before server.stop: it stops the softphone socket's ping timer and closes that
        // socket before the rest of the process teardown.
        endProcess();
        server.stop();
    }

    @Test
    public void incomingCallRingsTheAppAndIsAnswered() throws Exception {
        // bob() returns only once bob's softphone socket is connected, so the call frames below
        // reach a registered app.
        Driver app = bob();
        Phone alice = phone(server, "alice@acme", "alice123");
        // a1 is alice's own id for the line; her later hangup names it. 212 is bob's number, as
        // the caller label of his outgoing offers shows elsewhere.
        alice.send("call", "<lineid>a1</lineid><number>212</number>" + OFFER);
        // The first callstatus carries the call id behind an Oncallid: prefix, ahead of any
        // numeric status.
        assertTrue(field(alice.next("callstatus"), "status").startsWith("Oncallid:"));
        assertEquals("0", field(alice.next("callstatus"), "status"));
        assertTrue(app.await("SoftPhoneCallActivity"));
        assertEquals("1", field(alice.next("callstatus"), "status")); // the app said it rings
        assertTrue(app.find("fb_accept_button").isShown());
        app.tap("fb_accept_button");
        // field returns an empty string when a tag is missing, so an unexpected frame fails these
        // equals checks instead of throwing.
        String answer = alice.next("webrtcanswer");
        assertEquals("a1", field(answer, "lineid"));
        assertEquals("3", field(answer, "status"));

        Thread.sleep(1100); // let the call last a second
        alice.send("hangup", "<lineid>a1</lineid><confhangupflag>0</confhangupflag>");
        until(app, "call ended", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        until(app, "call log", () -> !callLogs().isEmpty());
        assertEquals("1", callLogs().get(0).getAsString("incoming"));
        // The logged duration must equal the gateway's own figure, compared as text. The check
        // after it that it is at least 1 keeps a zero from passing, since zero is what a missed
        // call logs.
        assertEquals(String.valueOf(server.gateway().calls().get(0).duration()), callLogs().get(0).getAsString("duration"));
        assertTrue(server.gateway().calls().get(0).duration() >= 1);

        // a second call that alice gives up before bob answers is a missed call
        alice.send("call", "<lineid>a2</lineid><number>212</number>" + OFFER);
        // Waits only until the call is in the active list, so the hangup reaches it while it still
        // rings and before any accept tap.
        until(app, "ringing", () -> !SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        alice.send("hangup", "<lineid>a2</lineid><confhangupflag>0</confhangupflag>");
        // Rows come ordered by id, so index 1 is this second call, and a size of 2 shows the first
        // row was kept.
        until(app, "missed call logged", () -> callLogs().size() == 2);
        assertEquals("1", callLogs().get(1).getAsString("missed"));
        assertEquals("0", callLogs().get(1).getAsString("duration"));
        // the dial pad's Redial list names the caller for both calls, not bob himself
        assertTrue(app.await("HomeActivity"));
        app.tap("Dialpad");
        // The Redial control is found by its string resource's text, read from the current
        // activity.
        app.tap(app.current().getString(com.veldarix.mobile.streams.R.string.menu_title_redial));
        View recents = app.find("recyclerview_call_logs");
        // The list view is looked up before it is shown; until polls isShown because the list only
        // appears once Redial swaps it in.
        until(app, "recent calls listed", () -> recents.isShown() && textOf(recents).contains("Alice"));
        // textOf joins every TextView's text under the list; passing it as the message prints the
        // rows if the check fails.
        assertFalse(textOf(recents), textOf(recents).contains("Bob"));
        alice.close();
    }

    @Test
    public void aColleaguesClickToCallRingsTheAppAndEitherHangUpEndsIt() throws Exception {
        Driver app = bob();
        // Only a session token is needed: this click to call goes through the mediator page, not
        // through a Phone socket.
        String alice = signIn(server, "alice@acme", "alice123");
        // alice's click to call from her PSTN phone, with the fields CTCSettingsActivity sends
        String ctc = "origin=webcallbackcall&caller=15550100011&phonetype=5&callee=";
        assertTrue(mediator(server, "alice@acme", alice, ctc + "212").contains("<status>1</status>"));
        assertTrue(app.await("SoftPhoneCallActivity"));
        app.tap("fb_accept_button");
        until(app, "connected", () -> "Connected".equals(((TextView) app.find("tv_callstatus")).getText().toString()));
        // callbacks() holds click-to-call calls apart from calls(). connected and ended stay 0
        // until set, so a nonzero value means the step happened.
        Gateway.Call first = server.gateway().callbacks().get(0);
        assertTrue(first.connected != 0);
        app.tap("fb_hangup_button"); // bob hangs up: alice's call ends too
        until(app, "alice's call ended", () -> first.ended != 0);
        // An empty line list for bob shows his leg is gone on the gateway, not only on screen.
        assertTrue(server.gateway().lines("bob@acme").isEmpty());

        // again to bob's DID; alice hangs up (her app's ACE hang-up, event 4): bob's call ends
        assertTrue(app.await("HomeActivity"));
        assertTrue(mediator(server, "alice@acme", alice, ctc + "15550200012").contains("<status>1</status>"));
        assertTrue(app.await("SoftPhoneCallActivity"));
        app.tap("fb_accept_button");
        Gateway.Call second = server.gateway().callbacks().get(1);
        until(app, "connected", () -> second.connected != 0 && "Connected".equals(((TextView) app.find("tv_callstatus")).getText().toString()));
        // The dailogid field is spelled as the request takes it and carries the gateway call id of
        // the second callback.
        mediator(server, "alice@acme", alice, "origin=mobile_hardphone_ace&event=4&dailogid=" + second.callid);
        until(app, "bob's call ended", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        assertTrue(second.ended != 0);
        assertTrue(server.gateway().lines("bob@acme").isEmpty());
    }

    @Test
    public void duringACellularCallACallIsRefusedBothWays() throws Exception {
        Driver app = bob();
        Phone alice = phone(server, "alice@acme", "alice123");
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadowed TelephonyManager reports a cellular call in progress for all of the steps
        // below.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        alice.send("call", "<lineid>a1</lineid><number>212</number>" + OFFER);
        alice.next("callstatus"); // Oncallid
        assertEquals("0", field(alice.next("callstatus"), "status"));
        assertEquals("6", field(alice.next("callstatus"), "status")); // declined by the app
        // alice's call is the only entry in calls(); the refused dial-out later must not add a
        // second one.
        assertEquals("reject", server.gateway().calls().get(0).endReason);
        // Settling lets pending UI work run, so a call screen that was opened would show in the
        // checks below.
        app.settle();
        assertTrue(SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        assertEquals("HomeActivity", app.current().getClass().getSimpleName());

        dial(app, "211"); // nor does the app dial out
        assertEquals(WorldSmartAlerts.NATIVE_CALL_ALTERT, ShadowToast.getTextOfLatestToast());
        // Still one gateway call: the refused dial never reached the gateway.
        assertEquals(1, server.gateway().calls().size());
        assertTrue(SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        alice.close();
    }

    /** Bob signs in and answers a call from alice; returns bob's line of it on the gateway. */
    private Gateway.Line answerAlice(Driver app, Phone alice) throws Exception {
        // The webrtcanswer and the callstatus after it are read in that order, since next drops
        // frames it skips.
        alice.send("call", "<lineid>a1</lineid><number>212</number>" + OFFER);
        assertTrue(app.await("SoftPhoneCallActivity"));
        app.tap("fb_accept_button");
        assertEquals("3", field(alice.next("webrtcanswer"), "status"));
        assertEquals("3", field(alice.next("callstatus"), "status")); // connected: the caller is told too
        // Index 0 is only bob's line to alice when no other call of bob's is up, as in each test
        // that calls this first.
        return server.gateway().lines("bob@acme").get(0);
    }

    @Test
    public void aSecondCallHoldsTheFirstWhichTheOtherCallBarResumes() throws Exception {
        Driver app = bob();
        Phone alice = phone(server, "alice@acme", "alice123");
        Phone sue = phone(server, "sue@acme", "sue123");
        // held() is read live from the gateway line, so until can poll it as a method reference.
        Gateway.Line first = answerAlice(app, alice);

        sue.send("call", "<lineid>s1</lineid><number>212</number>" + OFFER);
        // Two active calls are alice's answered one and sue's ringing one; the accept tap then
        // answers sue.
        until(app, "second call ringing", () -> SoftPhoneHandler.getInstance().getActiveCallsList().size() == 2);
        app.tap("fb_accept_button");
        assertEquals("3", field(sue.next("webrtcanswer"), "status"));
        until(app, "first call held", first::held);
        // bob's other line is picked by identity against first rather than by its position in the
        // list.
        Gateway.Line second = server.gateway().lines("bob@acme").stream().filter(l -> l != first).findFirst().get();
        assertFalse(second.held());

        // the bar of the other call names alice; resume swaps the two
        assertTrue(app.find("ll_top_header_call").isShown());
        assertTrue(((TextView) app.find("tv_top_header_call_name")).getText().toString().contains("Alice"));
        app.tap("rl_resume");
        until(app, "alice resumed, sue held", () -> !first.held() && second.held());
        alice.close();
        sue.close();
    }

    @Test
    public void theListOfOtherCallsStaysOpenWhenOneOfThemHangsUp() throws Exception {
        Driver app = bob();
        Phone alice = phone(server, "alice@acme", "alice123");
        Phone sue = phone(server, "sue@acme", "sue123");
        answerAlice(app, alice);
        Phone erin = phone(server, "erin@acme", "erin123");
        sue.send("call", "<lineid>s1</lineid><number>212</number>" + OFFER);
        until(app, "second call ringing", () -> SoftPhoneHandler.getInstance().getActiveCallsList().size() == 2);
        app.tap("fb_accept_button");
        assertEquals("3", field(sue.next("webrtcanswer"), "status"));
        erin.send("call", "<lineid>e1</lineid><number>212</number>" + OFFER);
        until(app, "third call ringing", () -> SoftPhoneHandler.getInstance().getActiveCallsList().size() == 3);
        app.tap("fb_accept_button");
        assertEquals("3", field(erin.next("webrtcanswer"), "status"));
        // Counts held lines rather than naming them: with erin answered, alice's and sue's lines
        // must both be held.
        until(app, "alice and sue held", () -> server.gateway().lines("bob@acme").stream().filter(Gateway.Line::held).count() == 2);

        // the bar of the two other calls opens their list; alice hangs up: the list stays, with sue's call in it
        assertTrue(app.until(() -> app.find("rl_multiple_other_calls").isShown()));
        app.tap("rl_multiple_other_calls");
        assertTrue(app.await("AttendeesActivity"));
        androidx.recyclerview.widget.RecyclerView calls = (androidx.recyclerview.widget.RecyclerView) app.find("recyclerview_attendees");
        // getChildCount counts the rows laid out, so this waits until both held calls are drawn.
        until(app, "both held calls listed", () -> calls.isShown() && calls.getChildCount() == 2);
        alice.send("hangup", "<lineid>a1</lineid><confhangupflag>0</confhangupflag>");
        // Active calls fall from three to two once alice's hangup is handled.
        until(app, "alice's call ended", () -> SoftPhoneHandler.getInstance().getActiveCallsList().size() == 2);
        app.settle();
        assertEquals("AttendeesActivity", app.current().getClass().getSimpleName());
        // The remaining row must carry a resume control, found by its resource id.
        until(app, "sue's call listed", () -> calls.getChildCount() == 1 && calls.getChildAt(0).findViewById(com.veldarix.mobile.streams.R.id.rl_resume) != null);
        alice.close();
        sue.close();
        erin.close();
    }

    @Test
    public void supervisedTransferJoinsTheCallerWithTheColleagueConsulted() throws Exception {
        Driver app = bob();
        Phone alice = phone(server, "alice@acme", "alice123");
        Phone sue = phone(server, "sue@acme", "sue123");
        Gateway.Line first = answerAlice(app, alice);
        // The call screen is kept so a later check can tell when a different screen, the consult
        // call's, is in front.
        Activity screen = app.current();

        app.tap("ll_sup_transfer"); // alice is held while bob picks whom to consult
        assertTrue(app.await("CallOptionActivity"));
        until(app, "alice held", first::held);
        app.tap("Dialpad");
        ((EditText) app.find("digitsDiplayArea")).setText("214");
        app.tap("fb_dial_button");
        String offer = sue.next("webrtcoffer"); // bob consults sue
        // The consult offer names bob as the caller, with his number in brackets.
        assertEquals("Bob Baker(212)", field(offer, "caller"));
        // sue accepts on the lineid the gateway gave in its offer, with the shared ANSWER SDP.
        sue.send("accept", "<lineid>" + field(offer, "lineid") + "</lineid>" + ANSWER);
        until(app, "consulting sue", () -> app.current() != screen && app.find("warm_trasfer").isShown());

        app.tap("warm_trasfer"); // transfer: alice and sue are joined, bob leaves both
        until(app, "bob left both", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        // alice's and sue's lines point to one gateway Call, which is how the join is checked.
        Gateway.Call joined = server.gateway().lines("alice@acme").get(0).call();
        assertEquals(joined, server.gateway().lines("sue@acme").get(0).call());
        assertTrue(server.gateway().lines("bob@acme").isEmpty());
        alice.close();
        sue.close();
    }

    @Test
    public void aParkedCallIsListedAndPickedUpByDiallingItsNumber() throws Exception {
        Driver app = bob();
        Phone alice = phone(server, "alice@acme", "alice123");
        answerAlice(app, alice);

        app.tap("ll_call_parking"); // alice waits on a park number, bob's leg is hung up
        until(app, "bob's call ended", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        until(app, "parked call listed (IM 797)", () -> ACEHandler.getInstance().getCallParkList().size() == 1);
        // The park number is read from the entry's ParkNumber value; the dial below uses the same
        // 71.
        assertEquals("71", ACEHandler.getInstance().getCallParkList().get(0).getAsString("ParkNumber"));
        assertEquals("park", server.gateway().calls().get(0).endReason);

        // the call screen closes itself a second after the call ended (a Timer): dial once Home is back in front
        assertTrue(app.await("HomeActivity"));
        dial(app, "71"); // a two-digit number while a call is parked picks it up
        assertTrue(app.await("SoftPhoneCallActivity"));
        until(app, "connected", () -> "Connected".equals(((TextView) app.find("tv_callstatus")).getText().toString()));
        // alice sees the pickup as a fresh callstatus sequence: an Oncallid frame, then status 3.
        assertTrue(field(alice.next("callstatus"), "status").startsWith("Oncallid:"));
        assertEquals("3", field(alice.next("callstatus"), "status"));
        // alice's and bob's lines share one Call, so the pickup joined bob to the parked call.
        assertEquals(server.gateway().lines("alice@acme").get(0).call(), server.gateway().lines("bob@acme").get(0).call());
        until(app, "park list emptied", () -> ACEHandler.getInstance().getCallParkList().isEmpty());
        alice.close();
    }
}
