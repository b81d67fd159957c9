package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.smartbox.CommunicationsAdapter;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.fragment.smartbox.CallRecordingFragment;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.smartbox.SBDBOperations;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.uiactivity.fax.RecentGroupFaxDetailsActivity;
import com.veldarix.mobile.util.WSCab;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * SmartBox's Communications hub (faxes, call recordings, ConnectMe recordings) and the fax groups,
 * signed in as bob: a member of the fax group "Main Fax" (alice moderates it; "Legal Fax" is not
 * bob's), with three call recordings, in users.json.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationsTest {

    private static final int RECEIVED = 1, SENT = 2;
    private StubServer server;
    private Driver app;

    @Before
    public void signIn() throws Exception {
        server = LocalServer.start();
        app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
    }

    @After
    public void stopServer() {
        SignInTest.endProcess();
        server.stop();
    }

    private boolean shown(String text) {
        try {
            return app.find(text).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** SmartBox tab, first root row "Communications". */
    private void openHub() throws Exception {
        app.tap("SmartBox");
        assertTrue(app.until(() -> shown("Communications")));
        app.tap("Communications");
        assertTrue(app.await("CommunicationsActivity"));
    }

    /** SmartBox's hub, its row "ConnectMe Recordings". */
    private void openConnectMeRecordings() throws Exception {
        openHub();
        assertTrue(shown("connectme_recording_layout"));
        app.tap("connectme_recording_layout");
        assertTrue(app.await("SBConnectMeRecordingsActivity"));
    }

    /** The list row showing that text. */
    private View rowOf(String text) {
        View row = app.find(text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    @SuppressWarnings("unchecked")
    private List<ContentValues> faxes(int type) {
        Object list = CommunicationsHandler.getInstance().getFaxesMap().get(type);
        return list == null ? Collections.emptyList() : (List<ContentValues>) list;
    }

    private static String fax(int id) {
        return "fax_" + id + ".pdf";
    }

    @Test
    public void faxListShowsTheFaxesOfTheUsersGroupReceivedAndSent() throws Exception {
        List<Integer> mine = server.communications().faxIds("bob@acme");
        assertEquals(3, mine.size());
        openHub();
        app.tap("fax_layout");
        assertTrue(app.await("FaxActivity"));
        assertTrue(app.until(() -> faxes(RECEIVED).size() == 1 && faxes(SENT).size() == 2));
        assertEquals("+15550500001", faxes(RECEIVED).get(0).getAsString("fromDID"));
        assertEquals("+15550500002", faxes(SENT).get(0).getAsString("toDID"));
        assertEquals("Main Fax", faxes(SENT).get(0).getAsString("groupname"));
        // the received tab is in front
        assertTrue(app.until(() -> shown(fax(mine.get(0)))));
        // Legal Fax's fax (alice's group only) is not bob's to see
        int legal = server.communications().faxIds("alice@acme").stream().filter(id -> !mine.contains(id)).findFirst().get();
        assertFalse(shown(fax(legal)));
        // a tap on the fax opens it in the phone's PDF viewer, twice; back from the viewer, the list is in front
        for (int open = 1; open <= 2; open++) {
            File pdf = viewed(app, fax(mine.get(0)), "application/pdf");
            assertTrue("open " + open, new String(Files.readAllBytes(pdf.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
            app.leaveAndReturn();
            assertTrue(app.await("FaxActivity"));
        }
    }

    @Test
    public void aFaxReceivedInTheNoonHourShowsThatHour() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the device's zone
        try {
            int received = server.communications().faxIds("bob@acme").get(0);
            openHub();
            app.tap("fax_layout");
            assertTrue(app.await("FaxActivity"));
            assertTrue(app.until(() -> shown(fax(received))));
            // received at 12:15 GMT (users.json): its row shows 12:15, not 00:15
            assertEquals("Mon, 14 Dec 2026 12:15:00", ((TextView) rowOf(fax(received)).findViewById(app.id("tv_time"))).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aFaxRowsOptionsDownloadIt() throws Exception {
        int received = server.communications().faxIds("bob@acme").get(0);
        openHub();
        app.tap("fax_layout");
        assertTrue(app.await("FaxActivity"));
        assertTrue(app.until(() -> shown(fax(received))));
        // the row's options button shows its menu, whose Download hands the fax to the download manager
        View options = rowOf(fax(received)).findViewById(app.id("downloadFile"));
        assertTrue(options.isShown());
        app.tap(options);
        app.settle();
        app.tap("Download");
        android.app.DownloadManager downloads = app.current().getSystemService(android.app.DownloadManager.class);
        assertTrue(app.until(() -> shadowOf(downloads).getRequestCount() == 1));
        try (android.database.Cursor download = downloads.query(new android.app.DownloadManager.Query())) {
            assertTrue(download.moveToFirst());
            assertTrue(download.getString(download.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_URI)).contains("faxid=" + received));
        }
    }

    @Test
    public void aMemberDeletesTheFaxTheySentButNotOneTheGroupReceived() throws Exception {
        List<Integer> mine = server.communications().faxIds("bob@acme");
        int received = mine.get(0), sent = mine.get(1), sentEarlier = mine.get(2);
        openHub();
        app.tap("fax_layout");
        assertTrue(app.await("FaxActivity"));
        int arrived = server.communications().receiveFax(1, 301, "+15550500009", 1);
        assertTrue(app.until(() -> shown(fax(received)) && shown(fax(arrived))));
        // a selection on the Received tab: its bar closes when the Sent tab is picked
        View row = rowOf(fax(received));
        app.hold(fax(received));
        WSCab bar = ((CommunicationsAdapter) ((RecyclerView) row.getParent()).getAdapter()).getWSCab();
        assertTrue(bar.actionMode != null);
        app.tap("Sent");
        assertTrue(bar.actionMode == null);
        // the Sent tab: a long press selects bob's fax, Delete on the selection bar deletes it on the server and from the list; then his other one
        delete(fax(sent));
        assertTrue(app.until(() -> !listed(fax(sent))));
        delete(fax(sentEarlier));
        assertTrue(app.until(() -> !listed(fax(sentEarlier))));
        assertFalse(server.communications().faxIds("bob@acme").contains(sent) || server.communications().faxIds("bob@acme").contains(sentEarlier));
        // only alice moderates Main Fax: the server keeps the received faxes, so the list shows them again when opened next
        app.tap("Received");
        delete(fax(received));
        assertTrue(app.until(() -> !listed(fax(received))));
        delete(fax(arrived));
        assertTrue(app.until(() -> !listed(fax(arrived))));
        assertTrue(server.communications().faxIds("bob@acme").containsAll(Arrays.asList(received, arrived)));
        app.back();
        assertTrue(app.await("CommunicationsActivity"));
        app.tap("fax_layout");
        assertTrue(app.await("FaxActivity"));
        assertTrue(app.until(() -> shown(fax(received)) && shown(fax(arrived))));
        app.tap("Sent");
        assertFalse(shown(fax(sent)) || shown(fax(sentEarlier)));
    }

    /** Whether the list shows the text, or a dialog (the "Deleting..." loader) is still over it. */
    private boolean listed(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() || Driver.partView(app.current().getWindow().getDecorView(), text) != null;
    }

    /** A long press on the row showing the text selects it; the selection bar's Delete is tapped, and the bar closes. */
    private void delete(String text) throws Exception {
        View row = rowOf(text);
        app.hold(text);
        WSCab cab = ((CommunicationsAdapter) ((RecyclerView) row.getParent()).getAdapter()).getWSCab();
        assertTrue(((android.widget.CheckBox) row.findViewById(app.id("chkBox"))).isChecked());
        assertTrue(cab.actionMode.getMenu().findItem(app.id("delete")).isVisible());
        app.tap("Delete");
        assertTrue(cab.actionMode == null);
    }

    @Test
    public void faxGroupDetailsGiveTheUsersGroupsAndTheirMembers() throws Exception {
        UCCHelper.getInstance().getFaxGroupDetailsFromServer();
        assertTrue(app.until(() -> !UCCDBOperations.getInstance().getLocalList("SELECT * FROM FAXGROUPS").isEmpty()));
        ArrayList<ContentValues> groups = UCCDBOperations.getInstance().getLocalList("SELECT * FROM FAXGROUPS");
        assertEquals(1, groups.size());
        assertEquals("Main Fax", groups.get(0).getAsString("title"));
        ArrayList<ContentValues> users = UCCDBOperations.getInstance().getLocalList("SELECT * FROM FAXUSERS ORDER BY agentid");
        assertEquals(2, users.size());
        assertEquals("alice@acme", users.get(0).getAsString("agentid"));
        assertEquals("2", users.get(0).getAsString("privilege"));
        assertEquals("bob@acme", users.get(1).getAsString("agentid"));
        assertEquals("1", users.get(1).getAsString("privilege"));
        assertTrue(app.until(() -> UCCDBOperations.getInstance().getLocalList("SELECT * FROM FAXES WHERE group_code = ?", "301").size() == 3));
        // the group's faxes, as a fax row in recents or a fax push opens them
        Intent intent = new Intent(app.current(), RecentGroupFaxDetailsActivity.class);
        intent.putExtra("groupname", "Main Fax");
        intent.putExtra("group_code", "301");
        app.current().startActivity(intent);
        assertTrue(app.await("RecentGroupFaxDetailsActivity"));
        List<Integer> mine = server.communications().faxIds("bob@acme");
        assertTrue(app.until(() -> shown(fax(mine.get(0))) && shown(fax(mine.get(1)))));
    }

    @Test
    public void callRecordingsAreListedByDirectionAndDownloadedToPlay() throws Exception {
        openHub();
        app.tap("call_recording_layout");
        assertTrue(app.await("CallRecordingsActivity"));
        CommunicationsHandler h = CommunicationsHandler.getInstance();
        assertTrue(app.until(() -> h.getSelectedRecordings(CallRecordingFragment.INBOUND, 0).size() == 1));
        assertEquals(0, h.getSelectedRecordings(CallRecordingFragment.INBOUND, 1).size());
        assertEquals(1, h.getSelectedRecordings(CallRecordingFragment.OUTBOUND, 0).size());
        ContentValues conference = (ContentValues) h.getSelectedRecordings(CallRecordingFragment.OUTBOUND, 1).get(0);
        assertEquals("bob@acme to Weekly sync", conference.getAsString("displayfilename"));
        // the player fetches the recording before it plays
        ContentValues acd = new ContentValues((ContentValues) h.getSelectedRecordings(CallRecordingFragment.INBOUND, 0).get(0));
        h.sendWebReqForCallRecordingsDownload(acd);
        File saved = new File(APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER
                + "Media/Voicemails/" + acd.getAsString("crid") + ".mp3");
        assertTrue(app.until(() -> saved.length() == 44 + 8000 * 3));
        // a deleted recording leaves the server's list
        ArrayList<ContentValues> gone = new ArrayList<>(Collections.singletonList(conference));
        h.sendWebReqForCallRecordingsDelete(gone);
        assertTrue(app.until(() -> server.communications().recordingIds("bob@acme").size() == 2));
        assertTrue(app.until(() -> UCCDBOperations.getInstance().getLocalList("SELECT * FROM CALLRECORDINGS_INFO WHERE crid = ?", conference.getAsString("crid")).isEmpty()));
    }

    /** fay (OpenSIP, no ACD section): her Inbound tab lists Non ACD alone, with her non-ACD recording and not her ACD one. */
    @Test
    public void withoutTheAcdSectionInboundListsTheNonAcdRecordings() throws Exception {
        assertTrue(app.signOut());
        app.logIn("fay@globex", "fay123");
        assertTrue(app.await("HomeActivity"));
        openHub();
        app.tap("call_recording_layout");
        assertTrue(app.await("CallRecordingsActivity"));
        app.tap("Inbound");
        assertTrue(app.until(() -> shown("+15550300003 to fay@globex")));
        assertTrue(shown("Non ACD"));
        assertFalse(shown("+15550300002 to fay@globex"));
    }

    @Test
    public void connectMeRecordingsAreListedBySessionAndDeleted() throws Exception {
        server.smartbox().addRecording("bob@acme", "weekly-sync", "part1.mp4", new byte[4096], 1765800000000L, 60);
        server.smartbox().addRecording("bob@acme", "weekly-sync", "part2.mp4", new byte[2048], 1765803600000L, 30);
        openConnectMeRecordings();
        String rows = "SELECT * FROM CONNECTME_RECORDINGS_INFO WHERE parentfilepath = ? ORDER BY filename";
        assertTrue(app.until(() -> SBDBOperations.getInstance().getLocalList(rows, "").size() == 1));
        assertEquals("folder", SBDBOperations.getInstance().getLocalList(rows, "").get(0).getAsString("content_type"));
        assertTrue(app.until(() -> shown("weekly-sync")));
        // the session's folder: its recordings with their lengths (the folder's name goes into the URL
        // as it is: Android's HTTP stack escapes a space there, the JVM's under Robolectric does not)
        SBHandler.getInstance().loadConnectMeRecordingDetailsFromServer("weekly-sync");
        assertTrue(app.until(() -> SBDBOperations.getInstance().getLocalList(rows, "weekly-sync").size() == 2));
        ContentValues part1 = SBDBOperations.getInstance().getLocalList(rows, "weekly-sync").get(0);
        assertEquals("part1.mp4", part1.getAsString("filename"));
        assertEquals("60", part1.getAsString("duration"));
        SBHandler.getInstance().sendConnectMeRecordingsDeleteRequest("weekly-sync", true, part1);
        assertTrue(app.until(() -> !Files.exists(server.smartbox().recording("bob@acme", "weekly-sync/part1.mp4"))));
        assertTrue(Files.exists(server.smartbox().recording("bob@acme", "weekly-sync/part2.mp4")));
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void aConnectMeRecordingShowsItsDetailsAndIsFetchedToPlay() throws Exception {
        byte[] video = new byte[5120];
        server.smartbox().addRecording("bob@acme", "weekly-sync", "part1.mp4", video, 1765800000000L, 75);
        openConnectMeRecordings();
        assertTrue(app.until(() -> shown("weekly-sync")));
        // the session's folder opens on a tap and lists its recording
        app.tap("weekly-sync");
        assertTrue(app.until(() -> shown("part1.mp4")));
        // the row's details icon
        View details = rowOf("part1.mp4").findViewById(app.id("img_itemdetails"));
        assertTrue(details.isShown());
        app.tap(details);
        assertTrue(app.await("ConnectMeRecrodingsItemDetailsActivity"));
        assertEquals("part1.mp4", text("folder_name"));
        assertEquals("5.0 KB", text("size"));
        assertEquals("00:01:15", text("duration"));
        assertEquals("video", text("cm_media"));
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(75000, local.parse(text("end_time")).getTime() - local.parse(text("start_time")).getTime());
        app.current().finish();
        assertTrue(app.await("SBConnectMeRecordingsActivity"));
        // play, twice: a tap fetches the recording from the server (the progress screen) and hands it to a video player,
        // the file there as long as the player has it; back from the player, the list is in front
        for (int play = 1; play <= 2; play++) {
            File saved = viewed(app, "part1.mp4", "video/*");
            assertTrue(saved.getPath(), saved.getName().startsWith("part1") && saved.getName().endsWith(".mp4"));
            assertEquals("play " + play, video.length, saved.length());
            app.leaveAndReturn();
            assertTrue(app.await("SBConnectMeRecordingsActivity"));
        }
    }

    /** What a tap on the text hands to the phone's viewer (through the chooser), once the screens have settled: the file it names, which is there. */
    static File viewed(Driver app, String tap, String type) throws Exception {
        app.outside.clear();
        app.tap(tap);
        assertTrue(app.until(() -> app.outside.stream().anyMatch(i -> Intent.ACTION_CHOOSER.equals(i.getAction()))));
        Intent viewer = app.outside.stream().filter(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).findFirst().get()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(type, viewer.getType());
        app.settle();
        File file = new File(viewer.getStringExtra("PATH"));
        assertTrue(file.getPath(), file.isFile());
        return file;
    }

    @Test
    public void aFaxArrivingAtTheGroupIsPushedOverImIntoItsFaxList() throws Exception {
        openHub();
        app.tap("fax_layout");
        assertTrue(app.await("FaxActivity"));
        assertTrue(app.until(() -> shown(fax(server.communications().faxIds("bob@acme").get(0)))));
        // a fax comes in to Main Fax while the list is open: the server tells its members on the IM socket (520)
        int id = server.communications().receiveFax(1, 301, "+15550500009", 4);
        assertTrue(app.until(() -> shown(fax(id))));
        ContentValues pushed = UCCDBOperations.getInstance().getLocalList("SELECT * FROM FAXES WHERE faxid = ?", "" + id).get(0);
        assertEquals("+15550500009", pushed.getAsString("fromDID"));
        assertEquals("4", pushed.getAsString("pages"));
    }
}
