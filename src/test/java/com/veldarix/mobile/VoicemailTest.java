/*
 * Robolectric tests that drive the app against a fresh StubServer to check its voicemail features.
 * They cover how boxes are fetched at sign-in and pushed live, and how a message is downloaded,
 * played, marked read or unread, and deleted from the list or the player. They also cover a failed
 * download, the dialpad's voicemail key, and a call transferred into a box. Each test starts the
 * server before it runs, then ends the app process, stops the server and restores the JVM's
 * default time zone. Helpers open the SmartBox voicemail list and a row's player, match the player
 * to the server's message by vmid, and read the local VOICEMAILS table newest first.
 */
package com.veldarix.mobile;

import static com.veldarix.mobile.SoftphoneTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.uiactivity.smartbox.PlayerActivity;
import com.veldarix.stubserver.Gateway;
import com.veldarix.stubserver.StubServer;
import com.veldarix.stubserver.Voicemail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** Voicemail boxes served by the server replacement, as the app lists, plays, changes and dials them. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailTest {

    private StubServer server;
    /**
     * Captured when the test instance is built, so a test that sets the JVM-wide default zone
     * cannot leak it into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startServer() throws Exception {
        server = start();
    }

    @After
    public void stopServer() throws Exception {
        endProcess();
        server.stop();
        // Restored last, after the app and server are gone, so nothing still running formats dates
        // in the test's zone.
        TimeZone.setDefault(zone);
    }

    @Test
    public void signInFetchesTheVoicemailBoxAndANewMessageArrivesAtOnce() throws Exception {
        Driver app = bob();
        // The seeded box holds three messages, and voicemails() sorts by datetime descending, so
        // index 0 is the newest and index 2 the oldest.
        until(app, "voicemails stored", () -> voicemails().size() == 3);
        ContentValues newest = voicemails().get(0);
        assertEquals("alice@acme", newest.getAsString("fromaddress"));
        assertEquals("12", newest.getAsString("duration"));
        assertEquals("1", newest.getAsString("status")); // unread
        assertEquals("0", voicemails().get(2).getAsString("status")); // dave's, already heard

        Voicemail.Message left = server.voicemail().leave("bob@acme", "alice@acme", 3); // told on the IM socket (521)
        until(app, "new voicemail stored", () -> voicemails().size() == 4);
        // Exactly one row with that vmid shows the pushed message was stored once and not
        // duplicated.
        assertEquals(1, UCCDBOperations.getInstance().getLocalList("SELECT * FROM VOICEMAILS WHERE vmid = ?",
                new String[]{String.valueOf(left.vmid)}).size());
    }

    @Test
    public void aVoicemailIsPlayedMarkedReadAndDeleted() throws Exception {
        // December in New York is five hours behind GMT, so 16:05 GMT is shown as 11:05 below.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // the device's zone
        Driver app = Driver.signIn("fay@globex", "fay123"); // an OpenSIP user: the player offers her the read/unread button
        assertTrue(app.await("HomeActivity"));
        until(app, "voicemails stored", () -> voicemails().size() == 3);
        RecyclerView list = openVoicemails(app);
        until(app, "listed", () -> list.getChildCount() == 3);
        // left at 16:05 GMT: shown at the device's 11:05
        assertEquals("Mon, 14 Dec 2026 11:05:00", ((TextView) list.getChildAt(0).findViewById(app.id("tv_datemodified"))).getText().toString());

        // the newest, unread: playing it downloads it and marks it read
        PlayerActivity player = open(app, list, 0);
        Voicemail.Message message = message(player);
        // The download's expected location: the app-specific external path, then SB_UCC_FOLDER,
        // then Media/Voicemails/<vmid>.wav.
        File audio = new File(APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER
                + "Media/Voicemails/" + message.vmid + ".wav");
        until(app, "downloaded and ready", () -> app.find("playBtn").isShown());
        byte[] wav = Files.readAllBytes(audio.toPath());
        // A 44-byte header plus 16000 bytes per second of audio: the 12-second message gives 44 +
        // 12 * 16000 = 192044 bytes.
        assertEquals(44 + message.duration * 16000, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4));
        // Checked before play is tapped, so downloading alone must not mark the message read.
        assertFalse(message.read);
        assertEquals("00:12", ((TextView) app.find("end_time")).getText().toString()); // the length the file's header gives
        assertEquals("Mon, 14 Dec 2026 11:05:00", ((TextView) app.find("tvDate")).getText().toString());
        app.tap("playBtn");
        assertTrue(player.mediaPlayer.isPlaying());
        // Polled because the read flag changes on the server only after the app's request reaches
        // it.
        until(app, "marked read on play", () -> message.read);
        player.onBackPressed();
        assertTrue(app.await("VoicemailsActivity"));

        // dave's, already heard: the read/unread button marks it unread again
        player = open(app, list, 2);
        Voicemail.Message heard = message(player);
        assertEquals("dave@globex", heard.from);
        assertTrue(heard.read);
        app.tap("markasreadorunreadBtn");
        until(app, "marked unread", () -> !heard.read);
        until(app, "told by the server", () -> "Marked as Unread".equals(ShadowToast.getTextOfLatestToast()));
        player.onBackPressed();

        assertTrue(app.await("VoicemailsActivity"));
        // Row 2 is still dave's, and its status icon being shown is how the list marks a message
        // unread.
        until(app, "listed unread again", () -> list.getChildCount() == 3 && list.getChildAt(2).findViewById(app.id("ivVMStatus")).isShown());
        // The long press finds the row by its date text and selects it, which brings up the
        // selection bar.
        app.hold("Mon, 14 Dec 2026 04:30:00"); // alice's earlier message: selects the row; the selection bar's delete
        app.tap("Delete");
        assertEquals("Are you sure you want to delete this file", ((TextView) app.find("tv_message")).getText().toString());
        app.tap("bt_positiveButton");
        until(app, "deleted", () -> "Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()) && list.getChildCount() == 2);
        assertEquals(2, server.voicemail().box("fay@globex").size());
        // The delete removed alice's earlier message only, and the newest message is still in the
        // box.
        assertTrue(server.voicemail().box("fay@globex").contains(message));

        // dave's, deleted from the player: the player closes
        player = open(app, list, 1);
        // After the delete the list has two rows, so dave's message has moved from row 2 to row 1.
        assertEquals(heard, message(player));
        // The latest toast already reads "Deleted Successfully" from the list delete, so the wait
        // below also requires the toast count to grow past this value.
        int toasts = ShadowToast.shownToastCount();
        app.menu("delete");
        app.tap("bt_positiveButton");
        assertTrue(app.await("VoicemailsActivity"));
        until(app, "deleted", () -> ShadowToast.shownToastCount() > toasts && "Deleted Successfully".equals(ShadowToast.getTextOfLatestToast())
                && list.getChildCount() == 1);
        // Only the newest message, the one played first, is left in fay's box.
        assertEquals(Collections.singletonList(message), server.voicemail().box("fay@globex"));
    }

    @Test
    public void aVoicemailThatCannotBeFetchedIsToldAsAFailure() throws Exception {
        Driver app = Driver.signIn("fay@globex", "fay123");
        assertTrue(app.await("HomeActivity"));
        until(app, "voicemails stored", () -> voicemails().size() == 3);
        RecyclerView list = openVoicemails(app);
        until(app, "listed", () -> list.getChildCount() == 3);
        // Stopping the server before the player opens makes its download fail from the start.
        server.stop(); // the network goes: the player's download fails
        PlayerActivity player = open(app, list, 0);
        until(app, "failure told", () -> ShadowToast.showedToast("There is some problem. Please try again."));
        // The failed download leaves no file behind, and the play button stays hidden.
        assertFalse(new File(APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER
                + "Media/Voicemails/" + message(player).vmid + ".wav").exists());
        assertFalse(app.find("playBtn").isShown());
    }

    @Test
    public void voicemailKeyOnTheDialpadCallsTheOwnBox() throws Exception {
        // The helper from SoftphoneTest waits until the signed-in app is registered for calls.
        Driver app = SoftphoneTest.registered(Driver.signIn("sue@acme", "sue123")); // no SMS: the dialpad shows the voicemail key in its place
        app.tap("Dialpad");
        assertTrue(app.find("ll_vm_mwi").isShown());
        app.tap("ll_vm_mwi"); // the dialpad's voicemail key
        assertTrue(app.await("SoftPhoneCallActivity"));
        until(app, "answered by the box", () -> "Connected".equals(((TextView) app.find("tv_callstatus")).getText().toString()));
        // The key placed exactly one call, and its box is sue's own.
        assertEquals(1, server.gateway().lines("sue@acme").size());
        Gateway.Line line = server.gateway().lines("sue@acme").get(0);
        assertEquals("sue@acme", line.call().box);
        app.tap("ll_keypad"); // the box's menu is driven by keys
        app.tap("1");
        // The gateway collects sent keys as a string, so "1" means the single key arrived once.
        until(app, "key sent", () -> line.digits().equals("1"));
        app.tap("ll_keypad"); // the keypad closes: the hang-up button has room again
        app.tap("fb_hangup_button");
        until(app, "call ended", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        // A hang-up from the app is recorded as the call's end reason on the gateway.
        assertEquals("hangup", server.gateway().calls().get(0).endReason);
    }

    @Test
    public void anAnsweredCallTransferredToVoicemailLeavesTheCallersMessageInTheBox() throws Exception {
        Driver app = bob();
        until(app, "voicemails stored", () -> voicemails().size() == 3);
        Phone alice = phone(server, "alice@acme", "alice123");
        // OFFER comes from SoftphoneTest; line a1 dials 212, the same extension later keyed into
        // the picker as bob's box.
        alice.send("call", "<lineid>a1</lineid><number>212</number>" + OFFER);
        assertTrue(app.await("SoftPhoneCallActivity"));
        app.tap("fb_accept_button");
        assertEquals("3", field(alice.next("webrtcanswer"), "status"));
        assertTrue(app.until(() -> app.find("ll_vm_transfer").isShown()));

        app.tap("ll_vm_transfer"); // the picker's keypad takes the box's extension: bob's own
        assertTrue(app.await("CallOptionActivity"));
        SoftphoneTest.dial(app, "212"); // on the picker's keypad
        until(app, "bob left the call", () -> SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty());
        // The same answer status comes back a second time when the box takes over alice's call.
        assertEquals("3", field(alice.next("webrtcanswer"), "status")); // the box answers alice
        assertEquals("bob@acme", server.gateway().lines("alice@acme").get(0).call().box);
        Thread.sleep(1100); // alice speaks a second, then hangs up
        alice.send("hangup", "<lineid>a1</lineid><confhangupflag>0</confhangupflag>");

        assertTrue(app.await("HomeActivity"));
        RecyclerView list = openVoicemails(app);
        until(app, "alice's message listed", () -> list.getChildCount() == 4);
        // The newest row is alice's new message, listed ahead of the three seeded ones.
        assertTrue(Driver.showsPart(list.getChildAt(0), "Alice"));
        // sizes in KB, as a message told on the IM socket shows: the next lasts 12 s, 192044 bytes
        assertTrue(Driver.showsPart(list.getChildAt(1), "Size: 187 KB"));
        // The 12-second message is 192044 bytes, and 192044 / 1024 is about 187.5, so the list
        // shows 187 KB with the fraction dropped.
        alice.close();
    }

    /** SmartBox tab, its first row "Communications", then Voicemails; returns the list. */
    private static RecyclerView openVoicemails(Driver app) throws Exception {
        app.tap("SmartBox");
        // Polled on the decor view's text, because the SmartBox tab has no activity of its own to
        // await.
        assertTrue(app.until(() -> Driver.showsPart(app.current().getWindow().getDecorView(), "Communications")));
        app.tap("Communications");
        assertTrue(app.await("CommunicationsActivity"));
        app.tap("voicemail_layout");
        assertTrue(app.await("VoicemailsActivity"));
        return (RecyclerView) app.find("rv_List");
    }

    /** Taps the row of the voicemail list and waits for the player. */
    private static PlayerActivity open(Driver app, RecyclerView list, int row) throws Exception {
        // getChildAt takes a laid-out child view, so row is an index among the rows on screen.
        list.getChildAt(row).performClick();
        assertTrue(app.await("PlayerActivity"));
        return (PlayerActivity) app.current();
    }

    /** The server's message that the player shows. */
    private Voicemail.Message message(PlayerActivity player) {
        // The player gets its row as a ContentValues extra named "contentvalues", and its vmid is
        // read back as a string.
        String vmid = ((ContentValues) player.getIntent().getParcelableExtra("contentvalues")).getAsString("vmid");
        // Only fay's box is searched, so this helper works only in tests signed in as fay@globex.
        for (Voicemail.Message m : server.voicemail().box("fay@globex")) {
            if (String.valueOf(m.vmid).equals(vmid)) return m;
        }
        // A vmid with no match fails the test instead of returning null.
        throw new AssertionError("no voicemail " + vmid);
    }

    static List<ContentValues> voicemails() {
        // The rows come from the app's local database rather than the server, so they show what
        // the app has stored.
        return UCCDBOperations.getInstance().getLocalList("SELECT * FROM VOICEMAILS ORDER BY datetime DESC", (String[]) null);
    }
}
