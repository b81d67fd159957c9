package com.veldarix.mobile;

import static com.veldarix.mobile.SoftphoneTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** An incoming softphone call: it rings the app, is answered, and lands in the call log; a cancelled one is a missed call. */
@RunWith(RobolectricTestRunner.class)
public class SoftphoneIncomingTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void incomingCallRingsTheAppAndIsAnswered() throws Exception {
        Driver app = bob();
        Phone alice = phone(server, "alice", "alice123");
        alice.send("call", "<lineid>a1</lineid><number>212</number>" + OFFER);
        assertTrue(field(alice.next("callstatus"), "status").startsWith("Oncallid:"));
        assertEquals("0", field(alice.next("callstatus"), "status"));
        assertTrue(app.await("SoftPhoneCallActivity"));
        assertEquals("1", field(alice.next("callstatus"), "status")); // the app said it rings
        assertTrue(app.find("fb_accept_button").isShown());
        app.tap("fb_accept_button");
        String answer = alice.next("webrtcanswer");
        assertEquals("a1", field(answer, "lineid"));
        assertEquals("3", field(answer, "status"));

        Thread.sleep(1100); // let the call last a second
        alice.send("hangup", "<lineid>a1</lineid><confhangupflag>0</confhangupflag>");
        until(app, "call ended", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        until(app, "call log", () -> !callLogs().isEmpty());
        assertEquals("1", callLogs().get(0).getAsString("incoming"));
        assertEquals(String.valueOf(server.gateway().calls().get(0).duration()), callLogs().get(0).getAsString("duration"));
        assertTrue(server.gateway().calls().get(0).duration() >= 1);

        // a second call that alice gives up before bob answers is a missed call
        alice.send("call", "<lineid>a2</lineid><number>212</number>" + OFFER);
        until(app, "ringing", () -> !SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        alice.send("hangup", "<lineid>a2</lineid><confhangupflag>0</confhangupflag>");
        until(app, "missed call logged", () -> callLogs().size() == 2);
        assertEquals("1", callLogs().get(1).getAsString("missed"));
        assertEquals("0", callLogs().get(1).getAsString("duration"));
        alice.close();
    }
}
