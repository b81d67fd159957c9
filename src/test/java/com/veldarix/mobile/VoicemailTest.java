package com.veldarix.mobile;

import static com.veldarix.mobile.SoftphoneTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Voicemail boxes served by the server replacement, as the app lists and changes them. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailTest {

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
    public void signInFetchesTheVoicemailBox() throws Exception {
        Driver app = bob();
        until(app, "voicemails stored", () -> voicemails().size() == 3);
        ContentValues newest = voicemails().get(0);
        assertEquals("alice", newest.getAsString("fromaddress"));
        assertEquals("12", newest.getAsString("duration"));
        assertEquals("0", newest.getAsString("status"));
        assertEquals("1", voicemails().get(2).getAsString("status")); // dave's, already heard
    }

    static List<ContentValues> voicemails() {
        return UCCDBOperations.getInstance().getLocalList("SELECT * FROM VOICEMAILS ORDER BY datetime DESC", (String[]) null);
    }
}
