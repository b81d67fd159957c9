/*
 * Robolectric tests that drive the app's softphone over SIP against a stub server started fresh
 * for each test. Each test signs erin in through erin(), which waits until both the server and the
 * app's handler agree she is registered. The tests then steer calls through the Driver and check
 * the outcome twice: on the server, through the Sip.Call records, and in the app, through
 * SoftPhoneHandler's active call list, the tv_callstatus label and the call logs. Teardown must
 * run in order: first the SIP library, then the app process, then the server.
 */
package com.veldarix.mobile;

import static com.veldarix.mobile.SoftphoneTest.dial;
import static com.veldarix.mobile.SoftphoneTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;


import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.softphone.SipSoftPhoneHandler;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.stubserver.Sip;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Softphone calls on the pjsip path (sip_enable on): SIP registration with the server, calls to and from a phone kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class SipTest {

    /**
     * Set anew in startServer before every test and stopped in stopServer, so no call or
     * registration record outlives its test.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Uses the same start-up as SoftphoneTest, so both test classes run against an identically
        // seeded server.
        server = SoftphoneTest.start();
    }

    @After
    public void stopServer() throws Exception {
        // The handler is a singleton reached through getInstance, so its SIP library is destroyed
        // here explicitly, before the process ends and before the server it is registered with
        // goes away.
        SoftPhoneHandler.getInstance().destroySIPLibrary(true);
        SoftphoneTest.endProcess();
        server.stop();
    }

    /** Signs erin (SIP on) in and waits until her client is registered with the SIP server. */
    private Driver erin() throws Exception {
        // erin's account has sip_enable on, which is what sends the app down the pjsip path rather
        // than the gateway path.
        Driver app = Driver.signIn("erin@acme", "erin123");
        assertTrue(app.await("HomeActivity"));
        // Both sides are polled: the server's registration record and the handler's own flag,
        // since either can become true before the other.
        until(app, "SIP registration", () -> server.sip().registered("erin@acme") && SoftPhoneHandler.getInstance().isSIPRegistered());
        // Every test here depends on the handler singleton having been built as the SIP
        // implementation; a different handler would make the later assertions meaningless.
        assertTrue(SoftPhoneHandler.getInstance() instanceof SipSoftPhoneHandler);
        return app;
    }

    /** erin dials alice's 211 from the Dialpad and alice's phone answers; returns the call once the app shows it connected. */
    private Sip.Call callAnswered(Driver app, Sip.Phone alice) throws Exception {
        // The returned call is alice's side of the dialog, so callers can hold, hang up or read
        // digits on it.
        dial(app, "211");
        assertTrue(app.await("SoftPhoneCallActivity"));
        Sip.Call call = alice.nextCall();
        call.answer();
        // Waits on the app's label, because alice's answer reaches the app asynchronously.
        until(app, "connected", () -> "Connected".equals(callStatus(app)));
        return call;
    }

    /**
     * The text of the call screen's status view, for example "Connected" or "On Hold"; valid only
     * while SoftPhoneCallActivity is in front.
     */
    private String callStatus(Driver app) {
        return ((TextView) app.find("tv_callstatus")).getText().toString();
    }

    @Test
    public void dialledCallRingsTheOtherPhoneAndIsAnsweredHeldGivenDigitsAndEnded() throws Exception {
        Sip.Phone alice = server.sip().phone("alice@acme");
        ImPeer aliceIm = ImPeer.signIn(server, "alice@acme", "alice123");
        Driver app = erin();
        SoftphoneTest.dialWithPauses(app, "211,,12#,*8#"); // 211 is called; 12# and *8# follow the pauses once answered
        assertTrue(app.await("SoftPhoneCallActivity"));
        Sip.Call call = alice.nextCall();
        // The server records who placed the call and that it came from a client rather than from
        // another stub phone.
        assertEquals("erin@acme", call.caller);
        assertTrue(call.fromClient);
        // Takes the first entry of the active call list, which assumes exactly one call; status 1
        // is the value this test treats as ringing.
        until(app, "ringing", () -> SoftPhoneHandler.getInstance().getActiveCallsList().values().iterator().next().getCallStatus() == 1);

        call.answer();
        // Both the app's label and the server's dialog state must reach connected before digits
        // are expected.
        until(app, "connected", () -> "Connected".equals(callStatus(app)) && "connected".equals(call.state));
        // The digits after the two pauses arrive only after the answer, and the server
        // concatenates them without separators: "12#" then "*8#" gives "12#*8#".
        until(app, "digits after the pauses", () -> call.digits().equals("12#*8#"));

        // The same control both holds and resumes, so two taps bring the call back to Connected.
        app.tap("hold_resume_ll");
        until(app, "held", () -> call.held && "On Hold".equals(callStatus(app)));
        app.tap("hold_resume_ll");
        until(app, "resumed", () -> !call.held && "Connected".equals(callStatus(app)));

        app.tap("ll_keypad");
        // Keypad digits are appended to those already sent, so the expected string below is the
        // earlier "12#*8#" plus "5#".
        app.tap("5");
        app.tap("#");
        until(app, "digits", () -> call.digits().equals("12#*8#5#"));

        app.tap("ll_keypad"); // the keypad closes
        app.tap("fb_hangup_button");
        until(app, "ended on the server", () -> "ended".equals(call.state));
        // "hangup by client" is the reason the server gives when the app ends the call; compare
        // "hangup" at 156, where the phone ends it.
        assertEquals("hangup by client", call.endReason);
        until(app, "ended in the app", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        until(app, "call log", () -> !SoftphoneTest.callLogs().isEmpty());
        ContentValues log = SoftphoneTest.callLogs().get(0);
        assertEquals(call.callid, log.getAsString("callid"));
        // The logged duration must match the server's own figure, compared as strings.
        assertEquals(String.valueOf(call.duration()), log.getAsString("duration"));
        // "0" marks an outgoing call; the incoming test at 159 expects "1".
        assertEquals("0", log.getAsString("incoming"));
        // alice's call log gets the same call, as received, on her IM socket
        String event = aliceIm.await(f -> f.contains("<Message id=\"522\">"));
        assertEquals(call.callid, SoftphoneTest.field(event, "callid"));
        // alice's event carries calltype "2".
        assertEquals("2", SoftphoneTest.field(event, "calltype"));
        aliceIm.close();
    }

    @Test
    public void theRecordButtonRecordsTheCallOnTheServerAndTheRecordingsAreStored() throws Exception {
        Sip.Phone alice = server.sip().phone("alice@acme");
        Driver app = erin();
        dial(app, "211");
        assertTrue(app.await("SoftPhoneCallActivity"));
        Sip.Call call = alice.nextCall();
        call.answer();
        // the server tells the app the call may be recorded (IM 798 event 2, wscalltype 1): the record button shows
        assertTrue(app.until(() -> app.find("ll_call_recording").isShown()));
        // The SoftPhone object is fetched before any tap so that its recorded flag can be polled
        // together with the server's.
        SoftPhone phone = SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(call.callid);
        app.tap("ll_call_recording"); // *5 on the call starts recording (erin is not an OpenSIP user)
        assertTrue(app.until(() -> call.recording() && phone.isRecorded()));
        // The record button sends only "*5", and no other digits were sent on this call.
        assertEquals("*5", call.digits());
        app.tap("ll_call_recording"); // *5 again stops it
        assertTrue(app.until(() -> !call.recording() && !phone.isRecorded()));
        // One start and stop pair yields exactly one stored recording for erin.
        assertEquals(1, server.communications().recordingIds("erin@acme").size());
        // a recording still running when the call ends is stored too
        app.tap("ll_call_recording");
        assertTrue(app.until(phone::isRecorded));
        app.tap("fb_hangup_button");
        // Hanging up while recording still leads to a second stored recording, so the count goes
        // from 1 to 2.
        assertTrue(app.until(() -> server.communications().recordingIds("erin@acme").size() == 2));
    }

    @Test
    public void callFromTheOtherPhoneRingsTheAppIsAnsweredAndEndedByTheCaller() throws Exception {
        Driver app = erin();
        // The reverse direction: alice's stub phone calls erin, and the app must show the incoming
        // call screen.
        Sip.Call call = server.sip().phone("alice@acme").call("erin@acme");
        assertTrue(app.await("SoftPhoneCallActivity"));
        // The accept button appears only for an incoming, unanswered call.
        assertTrue(app.find("fb_accept_button").isShown());
        // the caller is named as on the gateway path: the From address carries alice's extension
        assertTrue(app.until(() -> Driver.showsPart(app.current().getWindow().getDecorView(), "(211)")));
        app.tap("fb_accept_button");
        until(app, "connected", () -> "connected".equals(call.state) && "Connected".equals(callStatus(app)));

        call.hangup();
        until(app, "ended in the app", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        assertEquals("hangup", call.endReason);
        until(app, "call log", () -> !SoftphoneTest.callLogs().isEmpty());
        assertEquals(call.callid, SoftphoneTest.callLogs().get(0).getAsString("callid"));
        // "1" marks this log row as incoming.
        assertEquals("1", SoftphoneTest.callLogs().get(0).getAsString("incoming"));
    }

    @Test
    public void revokedKeyIsRefusedAndTheAppFetchesANewOneAndRegistersAgain() throws Exception {
        Driver app = erin();
        // The first sign-in fetched exactly one key, so the count reaching 2 below proves that a
        // fresh key was fetched.
        assertEquals(1, server.sip().keysIssued("erin@acme"));
        server.sip().revokeKey("erin@acme");
        SoftPhoneHandler.getInstance().updateCallStatusOnNetworkCallBack(true); // the network came back: REGISTER again
        // After the revoked key is refused, the app asks for a new one before it registers again.
        until(app, "a new key", () -> server.sip().keysIssued("erin@acme") == 2);
        until(app, "registered again", () -> SoftPhoneHandler.getInstance().isSIPRegistered());
    }

    @Test
    public void unknownNumberFailsAndDeclinedOrBusyCallsEndAtTheCaller() throws Exception {
        Driver app = erin();
        dial(app, "299"); // nobody has this number
        until(app, "call failed", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        // The failed call is the first and only call on the server, hence index 0.
        assertEquals("not found", server.sip().calls().get(0).endReason);

        Sip.Call call = server.sip().phone("alice@acme").call("erin@acme");
        assertTrue(app.await("SoftPhoneCallActivity"));
        // Rejecting in the app makes the server end the call with 603.
        app.tap("fb_reject_button");
        until(app, "declined", () -> "ended".equals(call.state));
        assertEquals("refused 603", call.endReason);
        assertTrue(SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());

        // during a cellular call the app answers busy
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The Robolectric shadow puts the device in a cellular call, so the next SIP call is
        // refused with 486 and never enters the app's call list.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Sip.Call busy = server.sip().phone("alice@acme").call("erin@acme");
        until(app, "refused busy", () -> "ended".equals(busy.state));
        assertEquals("refused 486", busy.endReason);
        assertTrue(SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
    }

    @Test
    public void blindTransferPutsTheOtherPartyThroughAndEndsTheAppsCall() throws Exception {
        Sip.Phone alice = server.sip().phone("alice@acme");
        Sip.Phone sue = server.sip().phone("sue@acme");
        Driver app = erin();
        // The transfer tests start from a connected call with alice's phone.
        Sip.Call call = callAnswered(app, alice);

        app.tap("ll_call_transfer");
        assertTrue(app.await("CallOptionActivity"));
        app.tap("Dialpad");
        ((EditText) app.find("digitsDiplayArea")).setText("214");
        // Dialling 214 from the transfer picker sends the transfer to sue rather than placing a
        // new call from erin.
        app.tap("fb_dial_button");

        Sip.Call through = sue.nextCall();
        // sue's new leg comes from alice, not from erin, because the server moved alice's side.
        assertEquals("alice@acme", through.caller);
        // The server records the transfer target on the original call.
        assertEquals("sue@acme", call.transferredTo);
        through.answer(); // the transfer is done: the app leaves the call
        // erin's leg ends only after sue answers, and the app's list must empty as well.
        until(app, "app's call ended", () -> "ended".equals(call.state) && SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        assertEquals("connected", through.state);
    }

    @Test
    public void supervisedTransferJoinsTheCallerWithTheColleagueConsulted() throws Exception {
        Sip.Phone alice = server.sip().phone("alice@acme");
        Sip.Phone sue = server.sip().phone("sue@acme");
        Driver app = erin();
        Sip.Call first = callAnswered(app, alice);
        // Kept so the wait at 232 can tell that the consult call opened a different screen.
        Activity screen = app.current();

        app.tap("ll_sup_transfer"); // alice is held while erin picks whom to consult
        assertTrue(app.await("CallOptionActivity"));
        // alice is put on hold before the consult call is dialled.
        until(app, "alice held", () -> first.held);
        app.tap("Dialpad");
        ((EditText) app.find("digitsDiplayArea")).setText("214");
        app.tap("fb_dial_button");
        Sip.Call second = sue.nextCall(); // erin consults sue
        second.answer();
        // The transfer button id is spelled as the layout has it.
        until(app, "consulting sue", () -> app.current() != screen && app.find("warm_trasfer").isShown());

        // transfer: the consulted call is referred to alice, replacing erin's call with her; erin leaves both
        app.tap("warm_trasfer");
        until(app, "erin left both", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty() && "ended".equals(second.state));
        // alice's call to erin is replaced, not hung up, when the consulted call is referred to
        // her.
        assertEquals("replaced", first.endReason);
        assertEquals("hangup by client", second.endReason);
        // Index 2 is the third call on the server: 0 is alice's call, 1 is the consult call to
        // sue, and 2 is the joined call.
        Sip.Call joined = server.sip().calls().get(2);
        // The three fields are joined into one string so a failure shows them all together.
        assertEquals("sue@acme alice@acme connected", joined.caller + " " + joined.callee + " " + joined.state);
    }

    @Test
    public void voicemailKeyOnTheDialpadCallsTheOwnBox() throws Exception {
        Driver app = erin();
        app.tap("Dialpad");
        app.tap("ll_vm_mwi"); // the dialpad's voicemail key: mwi-215
        assertTrue(app.await("SoftPhoneCallActivity"));
        until(app, "answered by the box", () -> "Connected".equals(callStatus(app)));
        // The box call is the only call on the server, and it records whose box answered.
        Sip.Call call = server.sip().calls().get(0);
        assertEquals("erin@acme", call.box);
        app.tap("fb_hangup_button");
        until(app, "ended", () -> "ended".equals(call.state));
    }

    @Test
    public void anAnsweredCallTransferredToVoicemailLeavesTheCallersMessageInTheBox() throws Exception {
        Sip.Phone alice = server.sip().phone("alice@acme");
        Driver app = erin();
        Sip.Call call = callAnswered(app, alice);

        app.tap("ll_vm_transfer"); // the picker's keypad takes the box's extension: erin's own
        assertTrue(app.await("CallOptionActivity"));
        dial(app, "215"); // on the picker's keypad
        until(app, "erin left the call", () -> "ended".equals(call.state) && SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        Sip.Call inBox = server.sip().calls().get(1); // alice, answered by erin's box
        // Index 1 is the call the transfer made; index 0 is alice's original call.
        assertEquals("alice@acme erin@acme connected", inBox.caller + " " + inBox.box + " " + inBox.state);
        Thread.sleep(1100); // alice speaks a second, then hangs up
        inBox.hangup();
        // Hanging up from the box stores one voicemail, read here from the app's voicemail table.
        until(app, "alice's message in erin's voicemail", () -> VoicemailTest.voicemails().size() == 1);
        assertEquals("alice@acme", VoicemailTest.voicemails().get(0).getAsString("fromaddress"));
    }

    @Test
    public void aColleaguesDidRingsTheirPhone() throws Exception {
        Sip.Phone alice = server.sip().phone("alice@acme");
        Driver app = erin();
        dial(app, "15550200011"); // alice's DID
        assertTrue(app.await("SoftPhoneCallActivity"));
        // The DID reaches the same stub phone as the extension does.
        assertEquals("erin@acme", alice.nextCall().caller);
    }

    @Test
    public void aParkedCallIsPickedUpByAColleagueDiallingItsParkNumber() throws Exception {
        Sip.Phone alice = server.sip().phone("alice@acme");
        Driver app = erin();
        Sip.Call call = callAnswered(app, alice);
        app.tap("ll_call_parking"); // *68: alice waits on a park number, erin's leg is hung up
        until(app, "erin's call ended", () -> "park".equals(call.endReason) && SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        until(app, "parked call listed (IM 797)", () -> ACEHandler.getInstance().getCallParkList().size() == 1);
        // The park list entry carries park number 71, which bob dials next.
        assertEquals("71", ACEHandler.getInstance().getCallParkList().get(0).getAsString("ParkNumber"));

        SoftphoneTest.Phone bob = SoftphoneTest.phone(server, "bob@acme", "bob123");
        bob.send("call", "<lineid>b1</lineid><number>71</number>" + SoftphoneTest.OFFER); // bob picks it up
        // bob's pickup is answered with status "3".
        assertEquals("3", SoftphoneTest.field(bob.next("webrtcanswer"), "status"));
        // The parked caller, alice, becomes the callee of bob's gateway line.
        assertEquals("alice@acme", server.gateway().lines("bob@acme").get(0).call().callee());
        // Picking up the parked call removes it from erin's park list.
        until(app, "park list emptied", () -> ACEHandler.getInstance().getCallParkList().isEmpty());
        bob.close();
    }

    @Test
    public void aCallAColleagueParkedIsPickedUpByDiallingItsParkNumber() throws Exception {
        SoftphoneTest.Phone alice = SoftphoneTest.phone(server, "alice@acme", "alice123");
        SoftphoneTest.Phone bob = SoftphoneTest.phone(server, "bob@acme", "bob123");
        Driver app = erin();
        // alice and bob are gateway clients: alice calls 212, and bob takes the lineid from the
        // offer and accepts.
        alice.send("call", "<lineid>a1</lineid><number>212</number>" + SoftphoneTest.OFFER);
        String line = SoftphoneTest.field(bob.next("webrtcoffer"), "lineid");
        bob.send("accept", "<lineid>" + line + "</lineid>" + SoftphoneTest.ANSWER);
        // The park code goes out as three separate DTMF digits on bob's line.
        for (String digit : new String[]{"*", "6", "8"}) {
            bob.send("dtmf", "<lineid>" + line + "</lineid><digit>" + digit + "</digit>"); // bob parks alice
        }
        until(app, "parked call listed (IM 797)", () -> ACEHandler.getInstance().getCallParkList().size() == 1);
        // its Recents row names alice by her extension, as every other row does
        app.tap("Recents");
        assertTrue(app.until(() -> Driver.showsPart(app.current().getWindow().getDecorView(), "Parked On: 71")));
        assertTrue(Driver.showsPart(app.current().getWindow().getDecorView(), "Alice Archer (211)"));
        // erin picks up the parked alice by dialling 71 over SIP.
        dial(app, "71");
        assertTrue(app.await("SoftPhoneCallActivity"));
        until(app, "connected", () -> "Connected".equals(callStatus(app)));
        // On alice's gateway line, erin is now the other party.
        assertEquals("erin@acme", server.gateway().lines("alice@acme").get(0).call().caller());
        alice.send("hangup", "<lineid>a1</lineid><confhangupflag>0</confhangupflag>"); // alice hangs up: erin's call ends
        until(app, "ended in the app", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        alice.close();
        bob.close();
    }

    @Test
    public void signOutRevokesTheKeyAndTheNextSignInFetchesANewOne() throws Exception {
        Driver app = erin();
        // Kept to show that the key after the next sign-in is a different one.
        String key = server.sip().key("erin@acme");
        assertTrue(app.signOut());
        // The key reads null once revoked.
        until(app, "key revoked", () -> server.sip().key("erin@acme") == null);
        // her un-REGISTER went out before the key was revoked: the server holds no registration, a call to 215 finds none
        assertFalse("still registered", server.sip().registered("erin@acme"));
        // With no registration held, a call to erin's 215 throws IllegalStateException on the
        // server side.
        assertThrows(IllegalStateException.class, () -> server.sip().phone("alice@acme").call("215"));
        // The same Driver is reused after sign-out, and only the password is typed on the login
        // screen.
        app.type("password", "erin123");
        app.tap("login");
        assertTrue(app.await("HomeActivity"));
        // The fresh sign-in must both fetch a second key and register with it.
        until(app, "registered with a new key", () -> server.sip().keysIssued("erin@acme") == 2 && SoftPhoneHandler.getInstance().isSIPRegistered());
        assertNotEquals(key, server.sip().key("erin@acme"));
    }
}
