package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.fragment.smartbox.SBFragment;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.smartbox.SBDBOperations;
import com.veldarix.mobile.helper.smartbox.SBDto;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONObject;

/** SmartBox file store jobs, run through the app's SmartBox handler against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SmartBoxTest {

    private StubServer server;
    private Driver app;
    /** "completed:file name" of each SmartBox preview download the app reported. */
    private final java.util.List<String> previewed = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = LocalServer.start();
        app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Alice signs in from a second device (with her device code) over plain HTTP, as her own client would; returns her token. */
    private String aliceToken() throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(server.accountUrl() + "auth/ClientLoginServlet").openConnection();
        login.setRequestProperty("username", "alice@acme");
        login.setRequestProperty("password", md5("alice123"));
        login.setRequestProperty("WS_SYSTEM_ID", "alice-phone");
        assertEquals(403, login.getResponseCode());
        HttpURLConnection verify = (HttpURLConnection) new URL(server.accountUrl() + "auth/RegisterClientDevice").openConnection();
        verify.setRequestProperty("username", "alice@acme");
        verify.setRequestProperty("authkey", login.getHeaderField("authkey"));
        verify.setRequestProperty("regtype", "0");
        verify.setRequestProperty("verificationcode", server.issuedCode("alice@acme"));
        assertEquals(200, verify.getResponseCode());
        return verify.getHeaderField("xauthtoken");
    }

    private HttpURLConnection asAlice(String token, String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.accountUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-AUTH-TOKEN", token);
        return c;
    }

    private static String body(HttpURLConnection c) throws Exception {
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private int linkStatus(String password) throws Exception {
        String url = SBHandler.getInstance().shareInfoMap.get("sharelink.shareurl");
        HttpURLConnection c = (HttpURLConnection) new URL(url + (password == null ? "" : "?password=" + password)).openConnection();
        return c.getResponseCode();
    }

    private void sharedUserSeesTheFileAndAViewerCannotDeleteIt() throws Exception {
        String token = aliceToken();
        String root = body(asAlice(token, "GET", "WSGateKeeper/alice@acme?format=xml&prefix=&delimiter=/"));
        assertTrue(root, root.contains("name=\"plan.txt\"") && root.contains("accesstype=\"1\"") && root.contains("sharetome=\"1\""));
        assertEquals("the plan", body(asAlice(token, "GET", "WSGateKeeper/alice@acme/plan.txt")));
        HttpURLConnection delete = asAlice(token, "DELETE", "WSGateKeeper/bob@acme/plan.txt");
        delete.setRequestProperty("MAINFILENAME", "plan.txt");
        assertEquals(403, delete.getResponseCode());
        assertTrue(Files.exists(bobs("plan.txt")));
        // a viewer cannot pass the item on either
        HttpURLConnection reshare = asAlice(token, "POST", "WSGateKeeper/bob@acme?format=xml&path=/plan.txt");
        reshare.setRequestProperty("SHAREINFO", "TRUE");
        reshare.setDoOutput(true);
        reshare.getOutputStream().write("<sharepopup><user><agentid>carol@acme</agentid><privilege>1</privilege></user></sharepopup>".getBytes(StandardCharsets.UTF_8));
        assertEquals(403, reshare.getResponseCode());
        assertFalse(server.smartbox().sharesOf("bob@acme", "plan.txt").containsKey("carol@acme"));
    }

    @Test
    public void shareLinkHonoursPasswordAndExpiry() throws Exception {
        Files.write(bobs("plan.txt"), "the plan".getBytes(StandardCharsets.UTF_8));
        openRoot();
        ContentValues row = row("", "plan.txt");
        SBHandler.getInstance().sendServerReqForCreateShareLink(row, true);
        assertTrue(app.until(() -> "true".equals(SBHandler.getInstance().shareInfoMap.get("sharelink.islinkcreated"))));
        assertEquals(200, linkStatus(null));
        ContentValues pwd = new ContentValues(row);
        pwd.put("sharelinkid", SBHandler.getInstance().shareInfoMap.get("sharelink.sharelinkid"));
        pwd.put("password", "s3cret");
        SBHandler.getInstance().sendServerReqForPasswordProtection(pwd);
        assertTrue(app.until(() -> linkStatus(null) == 401));
        assertEquals(200, linkStatus("s3cret"));
        // a day already past is refused and leaves the link open; today keeps it open to the day's end
        ContentValues temp = new ContentValues(row);
        temp.put("sharelinkid", pwd.getAsString("sharelinkid"));
        temp.put("tempshare", "2020-1-5");
        SBHandler.getInstance().sendServerReqForTempShare(temp);
        app.settle();
        assertEquals(200, linkStatus("s3cret"));
        java.util.Calendar now = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        temp.put("tempshare", now.get(java.util.Calendar.YEAR) + "-" + (now.get(java.util.Calendar.MONTH) + 1) + "-" + now.get(java.util.Calendar.DAY_OF_MONTH));
        SBHandler.getInstance().sendServerReqForTempShare(temp);
        app.settle();
        assertEquals(200, linkStatus("s3cret"));
    }

    @Test
    public void trashRestoresADeletedFileAndDeletesForEver() throws Exception {
        deletedFileGoesToTheTrashAndIsRestored();
        deletingForEverEmptiesTheTrash();
    }

    @Test
    public void fileSharedWithAUserIsTheirsToViewOnly() throws Exception {
        fileSharedWithAUserIsListedForThemWithTheirPrivilege();
        sharedUserSeesTheFileAndAViewerCannotDeleteIt();
        colleaguesPickedOnTheShareScreenKeepThePrivilegeChosen();
        aUserPickedBesideAnAddressIsSentWithIt();
        anotherFilesShareScreenStartsWithNothingPicked();
        aPrivilegeChangedOnSharedWithIsKept();
        anotherFilesShareScreenStartsWithNothingPicked();
        aUserRemovedOnSharedWithHasTheFileNoLonger();
    }

    /** Back on the share screen from picking a colleague (its count shown), Share says so once: its OK closes it. */
    @Test
    public void sharingAfterPickingAColleagueSaysSoOnce() throws Exception {
        Files.write(bobs("plan.txt"), "the plan".getBytes(StandardCharsets.UTF_8));
        openShare("plan.txt");
        pick("Ellis Erin");
        assertEquals("1", text("subtitle_addcontact"));
        app.menu("action_share");
        assertTrue(app.until(() -> shown("Shared successfully")));
        app.tap("OK");
        assertFalse(shown("Shared successfully"));
        assertTrue(app.await("HomeActivity"));
    }

    @After
    public void stopServer() {
        SignInTest.endProcess();
        server.stop();
    }

    private SBFragment smartBoxTab() {
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof SBFragment) return (SBFragment) f;
        }
        throw new AssertionError("no SmartBox tab");
    }

    private ArrayList<ContentValues> rows(String level) {
        return SBDBOperations.getInstance().getLocalList("SELECT * FROM SMARTBOX_FILES_INFO WHERE parentpath = ? ORDER BY name", level);
    }

    /** The level's row of that name, once it is there (each listing reply rewrites the level's rows). */
    private ContentValues row(String level, String name) throws Exception {
        ContentValues[] row = new ContentValues[1];
        assertTrue(app.until(() -> (row[0] = rows(level).stream().filter(cv -> name.equals(cv.getAsString("name"))).findFirst().orElse(null)) != null));
        return row[0];
    }

    private boolean listed(String level, String name) {
        for (ContentValues cv : rows(level)) if (name.equals(cv.getAsString("name"))) return true;
        return false;
    }

    private SBDto level(String level, String hash) {
        SBDto dto = new SBDto();
        dto.setCurrentLevel(level);
        dto.setHash(hash);
        dto.setOwnerId(WSSharePreferences.getInstance().getParam("LoginShareUserId"));
        return dto;
    }

    private Path bobs(String path) {
        return server.smartbox().file("bob@acme", path);
    }


    private String bobsText(String path) throws Exception {
        return new String(Files.readAllBytes(bobs(path)), StandardCharsets.UTF_8);
    }

    /** The SmartBox tab, listed from the server, at its root. */
    private SBFragment openRoot() throws Exception {
        SBHandler.getInstance().sendServerReqForRootLevel(level("", ""));
        SBFragment tab = smartBoxTab();
        assertTrue(app.until(() -> tab.sbDtoObj != null));
        return tab;
    }

    @Test
    public void newFolderIsMadeAndListedAndANameTakenIsRefused() throws Exception {
        openRoot();
        SBDto dto = level("", "");
        dto.setFolderName("Projects");
        SBHandler.getInstance().createFolder(dto);
        assertTrue(app.until(() -> Files.isDirectory(bobs("Projects"))));
        SBHandler.getInstance().sendServerReqForRootLevel(level("", ""));
        assertTrue(app.until(() -> listed("", "Projects")));
        // the same name again: the store answers 409 and keeps the one folder
        Files.write(bobs("Projects/keep.txt"), new byte[]{1});
        SBDto again = level("", "");
        again.setFolderName("Projects");
        SBHandler.getInstance().createFolder(again);
        app.settle();
        assertTrue(Files.exists(bobs("Projects/keep.txt")));
    }

    @Test
    public void folderIsMadeInsideAFolderWhoseNameHasASpace() throws Exception {
        Files.createDirectories(bobs("Tide charts"));
        smartBoxTabInFront();
        app.tap("Tide charts");
        app.menu("menu_create_folder");
        app.type("folder_name_edittext", "Neap");
        app.tap("ok_tv");
        // the path's space leaves as %20, as from a device: the folder is made and listed, the "Creating folder..." loader gone
        assertTrue(app.until(() -> shown("Neap")));
        assertTrue(Files.isDirectory(bobs("Tide charts/Neap")));
    }

    @Test
    public void uploadedFileLandsInTheFolderAndIsListedThere() throws Exception {
        Files.createDirectories(bobs("Docs"));
        SBFragment tab = openRoot();
        tab.setDtoDetails("Docs", "Docs", WSSharePreferences.getInstance().getParam("LoginShareUserId"), row("", "Docs"), 1, true, 4);
        // the file picker leaves the picked file in the app's upload folder
        Path picked = java.nio.file.Paths.get(APPMediator.getInstance().getAppSpecificExternalFilePath()
                + WebPageURLS.SB_UCC_FOLDER + "Smartbox/Uploading Files/q1.txt");
        Files.createDirectories(picked.getParent());
        Files.write(picked, "quarterly numbers".getBytes(StandardCharsets.UTF_8));
        JSONObject json = new JSONObject();
        json.put("filename", "q1.txt");
        json.put("filesize", String.valueOf(Files.size(picked)));
        json.put("url", picked.toString());
        json.put("extension", "txt");
        tab.sendAttachment(json.toString());
        assertTrue(app.until(() -> Files.exists(bobs("Docs/q1.txt")) && bobsText("Docs/q1.txt").equals("quarterly numbers")));
        SBDto docs = level("Docs", "Docs");
        SBHandler.getInstance().sendServerReqForSubLevel(docs);
        assertTrue(app.until(() -> listed("Docs", "q1.txt")));
    }

    @Test
    public void tappingAFileDownloadsItForPreview() throws Exception {
        Files.write(bobs("notes.txt"), "hello preview".getBytes(StandardCharsets.UTF_8));
        smartBoxTabInFront();
        assertTrue(app.until(() -> listed("", "notes.txt")));
        WSNotification.getInstance().registerNotification(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String[] args = intent.getStringArrayExtra("ARGUMENTS");
                previewed.add(args[0] + ":" + args[1]);
            }
        }, "notification_sb_preview_download_done");
        // the rows on screen are redrawn from the database a moment later
        assertTrue(app.until(() -> {
            try {
                return app.find("notes.txt").isShown();
            } catch (IllegalArgumentException notYet) {
                return false;
            }
        }));
        // twice: SBPreviewActivity fetches the file and hands it to a viewer, the file there as long as the viewer has
        // it; back from the viewer, it closes on the list
        for (int open = 1; open <= 2; open++) {
            java.io.File file = CommunicationsTest.viewed(app, "notes.txt", "text/plain");
            assertEquals("open " + open, "hello preview", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            app.leaveAndReturn();
            assertTrue(app.await("HomeActivity"));
        }
        assertTrue(previewed.contains("true:notes.txt"));
    }

    @Test
    public void renameMovesTheFileAndATakenNameIsRefused() throws Exception {
        Files.write(bobs("draft.txt"), "v1".getBytes(StandardCharsets.UTF_8));
        Files.write(bobs("final.txt"), "v0".getBytes(StandardCharsets.UTF_8));
        Files.write(bobs("README"), "v2".getBytes(StandardCharsets.UTF_8));
        smartBoxTabInFront();
        // Back closes the selection bar and the selection, as on a phone
        select("draft.txt");
        assertTrue(shown("action_mode_close_button"));
        app.back();
        assertFalse(shown("action_mode_close_button") || shown("chkBox"));
        select("final.txt");
        app.tap("More options");
        app.tap("Rename");
        app.type("folder_name_edittext", "draft");
        app.tap("ok_tv");
        assertTrue(app.until(() -> shown("File/Folder Exists")));
        app.tap("Ok");
        assertTrue(Files.exists(bobs("draft.txt")));
        assertEquals("v0", bobsText("final.txt"));
        // selected, the selection bar's overflow (More options) offers Rename; the new name is given
        select("draft.txt");
        app.tap("More options");
        app.tap("Rename");
        app.type("folder_name_edittext", "report");
        app.tap("ok_tv");
        assertTrue(app.until(() -> Files.exists(bobs("report.txt")) && !Files.exists(bobs("draft.txt"))));
        assertEquals("v1", bobsText("report.txt"));
        // a file whose name has no extension is renamed as it is
        select("README");
        app.tap("More options");
        app.tap("Rename");
        app.type("folder_name_edittext", "NOTES");
        app.tap("ok_tv");
        assertTrue(app.until(() -> Files.exists(bobs("NOTES")) && !Files.exists(bobs("README"))));
    }

    private void deletedFileGoesToTheTrashAndIsRestored() throws Exception {
        Files.write(bobs("old.txt"), "keep me".getBytes(StandardCharsets.UTF_8));
        smartBoxTabInFront();
        // selected, the selection bar's overflow offers Delete, which is confirmed
        select("old.txt");
        app.tap("More options");
        app.tap("Delete");
        app.tap("YES");
        assertTrue(app.until(() -> !Files.exists(bobs("old.txt")) && server.smartbox().trashOf("bob@acme").size() == 1));
        SBHandler.getInstance().sendServerReqForTrashList();
        assertTrue(app.until(() -> !SBDBOperations.getInstance().getLocalList("SELECT * FROM SMARTBOX_TRASH_INFO WHERE name = ?", "old.txt").isEmpty()));
        int fileid = SBDBOperations.getInstance().getLocalList("SELECT * FROM SMARTBOX_TRASH_INFO WHERE name = ?", "old.txt").get(0).getAsInteger("fileid");
        SBHandler.getInstance().sendRestoreServerReq(fileid);
        assertTrue(app.until(() -> Files.exists(bobs("old.txt"))));
        assertEquals("keep me", bobsText("old.txt"));
        assertTrue(app.until(() -> server.smartbox().trashOf("bob@acme").isEmpty()));
    }

    private void deletingForEverEmptiesTheTrash() throws Exception {
        Files.write(bobs("junk.txt"), "x".getBytes(StandardCharsets.UTF_8));
        openRoot();
        ContentValues row = row("", "junk.txt");
        SBHandler.getInstance().sendDeleteRequest(level("", ""), "junk.txt", true, row);
        assertTrue(app.until(() -> server.smartbox().trashOf("bob@acme").size() == 1));
        SBHandler.getInstance().sendPermanentDeleteRequest(server.smartbox().trashOf("bob@acme").get(0));
        assertTrue(app.until(() -> server.smartbox().trashOf("bob@acme").isEmpty()));
        assertFalse(Files.exists(bobs("junk.txt")));
    }

    /** The share body the share screen builds for one user with one privilege. */
    private void shareWith(String agentid, String agentNumber, int privilege, ContentValues item) {
        ContentValues user = new ContentValues();
        user.put("agentid", agentid);
        user.put("agent_id", agentNumber);
        user.put("usertype", "1");
        user.put("privilege", String.valueOf(privilege));
        SBHandler.getInstance().selectedShareContactsList.clear();
        SBHandler.getInstance().selectedShareContactsList.add(user);
        StringBuffer body = SBHandler.getInstance().prepareSharedUsersXML(new StringBuffer());
        SBHandler.getInstance().strShareXMLContent = new StringBuffer("<sharepopup><sharedcontacts><usershare>")
                .append(body).append("</usershare></sharedcontacts></sharepopup>");
        SBHandler.getInstance().sendServerReqForSBShare(item);
    }

    private void fileSharedWithAUserIsListedForThemWithTheirPrivilege() throws Exception {
        Files.write(bobs("plan.txt"), "the plan".getBytes(StandardCharsets.UTF_8));
        Files.write(bobs("ropes.txt"), "the ropes".getBytes(StandardCharsets.UTF_8));
        Files.write(bobs("tides.txt"), "the tides".getBytes(StandardCharsets.UTF_8));
        openRoot();
        ContentValues row = row("", "plan.txt");
        shareWith("alice@acme", "11", 1, row);
        assertTrue(app.until(() -> Integer.valueOf(1).equals(server.smartbox().sharesOf("bob@acme", "plan.txt").get("alice@acme"))));
        // ropes.txt too, for anotherFilesShareScreenStartsWithNothingPicked
        shareWith("alice@acme", "11", 1, row("", "ropes.txt"));
        assertTrue(app.until(() -> server.smartbox().sharesOf("bob@acme", "ropes.txt").size() == 1));
        // the share screen reads the item's users back from the store
        SBHandler.getInstance().sendServerReqForShareInfo(row);
        assertTrue(app.until(() -> SBHandler.getInstance().selectedCurrentSharedContList.stream()
                .anyMatch(cv -> "alice@acme".equals(cv.getAsString("agentid")) && "Viewer".equals(cv.getAsString("privilegetext")))));
    }

    /** The privilege shown in the share list's row of that name. */
    private View privilegeOf(String name) {
        return inRowOf(name, "tv_privilize");
    }

    /** The view of that id in the share list's row of that name. */
    private View inRowOf(String name, String id) {
        View v = app.find(name);
        while (v.getParent() instanceof View && v.findViewById(app.id(id)) == null) v = (View) v.getParent();
        return v.findViewById(app.id(id));
    }

    /** Done, then Share; once the store holds the change, each "Shared successfully" is closed and the file's Shared With opened again. */
    private void shareAndOpenSharedWith(java.util.concurrent.Callable<Boolean> stored) throws Exception {
        app.menu("action_done");
        assertTrue(app.await("SBShareActivity"));
        shareAndClose(stored);
        openSharedWith();
    }

    /** Back, screen by screen, until Home is in front. */
    private void backToHome() throws Exception {
        while (!app.current().getClass().getSimpleName().equals("HomeActivity")) app.back();
    }

    /** plan.txt's share screen, then its Shared With. */
    private void openSharedWith() throws Exception {
        openShare("plan.txt");
        app.tap("rl_cur_sharedcontacts");
        assertTrue(app.await("SBSharedContactsActivity"));
    }

    /** The file's share screen, from its details, once the server's share info is drawn. */
    private void openShare(String name) throws Exception {
        smartBoxTabInFront();
        assertTrue(app.until(() -> shown(name)));
        openDetails(name);
        app.tap("sharebutton_layout");
        assertTrue(app.await("SBShareActivity"));
        assertTrue(app.until(() -> shown("rl_cur_sharedcontacts")));
    }

    /**
     * After plan.txt's and tides.txt's shares, ropes.txt's share screen (shared with alice) starts with nothing picked: Add Other
     * Contacts opens with no address, the personal message is empty, Share tells "No changes are made to share" and alice's
     * share stays as it was; then plan.txt's Shared With again.
     */
    private void anotherFilesShareScreenStartsWithNothingPicked() throws Exception {
        backToHome();
        openShare("ropes.txt");
        app.tap("rl_add_other_contacts");
        assertTrue(app.await("AddOtherContactsActivity"));
        assertEquals(0, ((ViewGroup) app.find("add_contact_ll")).getChildCount());
        app.back();
        assertTrue(app.await("SBShareActivity"));
        app.tap("rl_send_personal_message");
        assertEquals("", text("edittext_message"));
        app.back();
        app.menu("action_share");
        assertTrue(app.until(() -> StartTest.shown(app).contains("toast: \"No changes are made to share\"")));
        app.settle();
        assertEquals(Collections.singletonMap("alice@acme", 1), server.smartbox().sharesOf("bob@acme", "ropes.txt"));
        backToHome();
        openSharedWith();
    }

    /**
     * bob, on the file's share screen: himself (the picker lists him), sue and erin picked, sue made Editor (erin keeps
     * Viewer), shared; his own row is passed over and the share list reads them back.
     */
    private void colleaguesPickedOnTheShareScreenKeepThePrivilegeChosen() throws Exception {
        openShare("plan.txt");
        app.tap("rl_add_ucc_contacts");
        assertTrue(app.await("AddBuddiesActivity"));
        app.tap("Baker Bob");
        app.tap("Sutton Sue");
        app.tap("Ellis Erin");
        app.tap("fb_addcustom_msg");
        assertTrue(app.await("SBSharedContactsActivity"));
        app.tap(privilegeOf("Sutton Sue"));
        app.tap("Editor");
        shareAndOpenSharedWith(() -> server.smartbox().sharesOf("bob@acme", "plan.txt").size() == 3);
        assertEquals(Integer.valueOf(2), server.smartbox().sharesOf("bob@acme", "plan.txt").get("sue@acme"));
        assertEquals(Integer.valueOf(1), server.smartbox().sharesOf("bob@acme", "plan.txt").get("erin@acme"));
        assertEquals("Owner", ((TextView) privilegeOf("Baker Bob")).getText().toString());
        assertEquals("Editor", ((TextView) privilegeOf("Sutton Sue")).getText().toString());
        assertEquals("Viewer", ((TextView) privilegeOf("Ellis Erin")).getText().toString());
    }

    /**
     * On tides.txt's share screen bob types a personal message, turns "see other share users" off, picks erin and adds
     * kim@harbor.org (Add Other Contacts, Done, Done), then shares: the server keeps erin beside kim.
     */
    private void aUserPickedBesideAnAddressIsSentWithIt() throws Exception {
        backToHome();
        openShare("tides.txt");
        app.tap("rl_send_personal_message");
        app.type("edittext_message", "Tide tables inside");
        app.tap("ok_tv");
        flipAttributes("switch_see_othersharusers");
        pick("Ellis Erin");
        app.tap("rl_add_other_contacts");
        assertTrue(app.await("AddOtherContactsActivity"));
        app.type("edittext_add_other_contact", "kim@harbor.org");
        app.menu("action_done");
        assertTrue(app.await("SBSharedContactsActivity"));
        shareAndOpenSharedWith(() -> server.smartbox().sharesOf("bob@acme", "tides.txt").keySet().containsAll(Arrays.asList("erin@acme", "kim@harbor.org")));
    }

    /** On Shared With, erin made Editor, then Done and Share: the store keeps it and the list reads it back. */
    private void aPrivilegeChangedOnSharedWithIsKept() throws Exception {
        app.tap(privilegeOf("Ellis Erin"));
        app.tap("Editor");
        shareAndOpenSharedWith(() -> Integer.valueOf(2).equals(server.smartbox().sharesOf("bob@acme", "plan.txt").get("erin@acme")));
        assertEquals("Editor", ((TextView) privilegeOf("Ellis Erin")).getText().toString());
    }

    /** On Shared With, erin ticked and removed, then Done and Share: the file is hers no longer, in the list nor in her SmartBox. */
    private void aUserRemovedOnSharedWithHasTheFileNoLonger() throws Exception {
        app.tap(inRowOf("Ellis Erin", "chkBox"));
        app.menu("action_remove");
        shareAndOpenSharedWith(() -> !server.smartbox().sharesOf("bob@acme", "plan.txt").containsKey("erin@acme"));
        assertFalse(shown("Ellis Erin"));
        assertTrue(shown("Sutton Sue"));
        // erin signs in: her SmartBox lists her own file, not bob's
        Files.write(server.smartbox().file("erin@acme", "mine.txt"), new byte[]{1});
        backToHome();
        signInAs("erin@acme", "erin123");
        smartBoxTabInFront();
        assertTrue(app.until(() -> shown("mine.txt")));
        assertFalse(shown("plan.txt"));
    }

    /** Share, closed once "Shared successfully" shows. */
    private void shareAndClose() throws Exception {
        shareAndClose(() -> shown("Shared successfully"));
    }

    /** Share; once done holds, "Shared successfully" is closed with its OK, back on Home. */
    private void shareAndClose(java.util.concurrent.Callable<Boolean> done) throws Exception {
        app.menu("action_share");
        assertTrue(app.until(done));
        while (shown("Shared successfully")) app.tap("OK");
        assertTrue(app.await("HomeActivity"));
    }

    /** On the share screen: Add Contacts, the colleagues of those names ticked, then Done twice. */
    private void pick(String... names) throws Exception {
        app.tap("rl_add_ucc_contacts");
        assertTrue(app.await("AddBuddiesActivity"));
        for (String name : names) app.tap(name);
        app.tap("fb_addcustom_msg");
        assertTrue(app.await("SBSharedContactsActivity"));
        app.menu("action_done");
        assertTrue(app.await("SBShareActivity"));
    }

    /** On the share screen: Share attributes, the switches of those ids flipped, OK. */
    private void flipAttributes(String... switches) throws Exception {
        app.tap("rl_share_attribute");
        for (String id : switches) app.tap(id);
        app.tap("ok_tv");
    }

    /** From Home, a sign-out and the user's sign-in. */
    private void signInAs(String user, String password) throws Exception {
        assertTrue(app.signOut());
        app.logIn(user, password);
        assertTrue(app.await("HomeActivity"));
    }

    /**
     * bob shares folder Pier with two addresses ("kim@harbor", mistyped, adds no chip), a personal message and a copy to
     * himself: both are kept as Viewer, Shared With lists them by address, each is mailed the message, bob a copy.
     */
    @Test
    public void folderSharedWithAddressesMailsEachAndBobACopy() throws Exception {
        Files.createDirectories(bobs("Pier"));
        openShare("Pier");
        app.tap("rl_add_other_contacts");
        assertTrue(app.await("AddOtherContactsActivity"));
        app.type("edittext_add_other_contact", "kim@harbor ");
        assertEquals(0, ((ViewGroup) app.find("add_contact_ll")).getChildCount());
        app.type("edittext_add_other_contact", "kim@harbor.org ");
        app.type("edittext_add_other_contact", "lee@quay.net");
        app.menu("action_done");
        assertTrue(app.await("SBSharedContactsActivity"));
        app.menu("action_done");
        assertTrue(app.await("SBShareActivity"));
        app.tap("rl_send_personal_message");
        app.type("edittext_message", "Tide tables inside");
        app.tap("ok_tv");
        app.tap("rl_share_invite");
        app.tap("chkbox_shareinvite_sendcopy");
        app.tap("ok_tv");
        shareAndClose();
        assertEquals("{kim@harbor.org=1, lee@quay.net=1}", server.smartbox().sharesOf("bob@acme", "Pier").toString());
        openShare("Pier");
        app.tap("rl_cur_sharedcontacts");
        assertTrue(app.await("SBSharedContactsActivity"));
        assertTrue(shown("kim@harbor.org") && shown("lee@quay.net"));
        List<String> mail = server.outbox();
        for (String to : new String[]{"kim@harbor.org", "lee@quay.net"}) {
            assertTrue(mail.toString(), mail.contains("to " + to + ": Bob Baker (bob@acme) shared the folder Pier with you as Viewer: Tide tables inside"));
        }
        assertTrue(mail.toString(), mail.contains("to bob@acme.example: copy: Bob Baker (bob@acme) shared the folder Pier with kim@harbor.org, lee@quay.net: Tide tables inside"));
    }

    /** bob types kim's address twice, then lee's: Pier is shared with both, lee too. */
    @Test
    public void anAddressTypedTwiceLeavesTheNextOneShared() throws Exception {
        Files.createDirectories(bobs("Pier"));
        openShare("Pier");
        app.tap("rl_add_other_contacts");
        assertTrue(app.await("AddOtherContactsActivity"));
        app.type("edittext_add_other_contact", "kim@harbor.org ");
        app.type("edittext_add_other_contact", "kim@harbor.org ");
        app.type("edittext_add_other_contact", "lee@quay.net");
        app.menu("action_done");
        assertTrue(app.await("SBSharedContactsActivity"));
        app.menu("action_done");
        assertTrue(app.await("SBShareActivity"));
        shareAndClose();
        assertEquals("{kim@harbor.org=1, lee@quay.net=1}", server.smartbox().sharesOf("bob@acme", "Pier").toString());
    }

    /** bob types an address with a plus and a six-letter ending: it becomes a chip. */
    @Test
    public void anAddressWithAPlusAndALongEndingMakesAChip() throws Exception {
        Files.createDirectories(bobs("Pier"));
        openShare("Pier");
        app.tap("rl_add_other_contacts");
        assertTrue(app.await("AddOtherContactsActivity"));
        app.type("edittext_add_other_contact", "kim+tides@harbor.museum ");
        ViewGroup chips = (ViewGroup) app.find("add_contact_ll");
        assertEquals(1, chips.getChildCount());
        assertEquals("kim+tides@harbor.museum", ((TextView) chips.getChildAt(0)).getText().toString());
    }

    /** bob shares folder Pier with erin and a personal message with accents: erin is mailed the message as typed. */
    @Test
    public void personalMessageWithAccentsIsMailedAsTyped() throws Exception {
        Files.createDirectories(bobs("Pier"));
        openShare("Pier");
        pick("Ellis Erin");
        app.tap("rl_send_personal_message");
        app.type("edittext_message", "Caf\u00e9 \u00e0 midi");
        app.tap("ok_tv");
        shareAndClose();
        assertTrue(server.outbox().toString(), server.outbox().stream().anyMatch(m -> m.endsWith("as Viewer: Caf\u00e9 \u00e0 midi")));
    }

    /**
     * bob shares Pier with erin and alice, "invite others" on: erin (Viewer) shares Pier with sue as Viewer; bob turns "see
     * other share users" off: erin's Shared With lists bob and herself only, and she may add no one.
     */
    @Test
    public void shareAttributesLetAViewerInviteOthersAndHideOtherUsers() throws Exception {
        Files.createDirectories(bobs("Pier"));
        openShare("Pier");
        pick("Ellis Erin", "Archer Alice");
        flipAttributes("switch_enable_invite_others");
        shareAndClose();
        signInAs("erin@acme", "erin123");
        openShare("Pier");
        pick("Sutton Sue");
        shareAndClose();
        assertEquals(Integer.valueOf(1), server.smartbox().sharesOf("bob@acme", "Pier").get("sue@acme"));
        signInAs("bob@acme", "bob123");
        openShare("Pier");
        flipAttributes("switch_see_othersharusers");
        shareAndClose();
        signInAs("erin@acme", "erin123");
        openShare("Pier");
        assertFalse(shown("rl_add_ucc_contacts"));
        app.tap("rl_cur_sharedcontacts");
        assertTrue(app.await("SBSharedContactsActivity"));
        assertTrue(shown("Baker Bob") && shown("Ellis Erin"));
        assertFalse(shown("Archer Alice") || shown("Sutton Sue"));
    }

    /** bob turns his Office Desktop on for Pier: its share screen, opened again, counts 1 with that switch on; then off, 0. */
    @Test
    public void folderIsPutOnBobsOwnDeviceAndTakenOff() throws Exception {
        Files.createDirectories(bobs("Pier"));
        for (String count : new String[]{"1", "0"}) {
            openShare("Pier");
            app.tap("relayout_sharetolocaldev");
            assertEquals(count.equals("0"), ((android.widget.Checkable) inRowOf("Office Desktop", "switch_share_to_local_dev")).isChecked());
            assertFalse(((android.widget.Checkable) inRowOf("Home Laptop", "switch_share_to_local_dev")).isChecked());
            app.tap(inRowOf("Office Desktop", "switch_share_to_local_dev"));
            app.tap("ok_tv");
            shareAndClose();
            openShare("Pier");
            assertEquals(count, text("txt_shareto_localdev_count"));
            backToHome();
        }
    }

    @Test
    public void rootListShowsFilesOnTheServer() throws Exception {
        Files.createDirectories(bobs("Reports"));
        Files.write(bobs("notes.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        SBHandler.getInstance().sendServerReqForRootLevel(level("", ""));
        assertTrue(app.until(() -> listed("", "notes.txt") && listed("", "Reports")));
    }

    // ---- sorting, favourites, item details, search ----

    /** The SmartBox tab in front, so its menu is the one shown; it lists the root from the server itself, as the user sees. */
    private SBFragment smartBoxTabInFront() throws Exception {
        app.tap("SmartBox");
        SBFragment tab = smartBoxTab();
        assertTrue(app.until(() -> tab.sbDtoObj != null));
        return tab;
    }

    /** A long press on the row showing the name selects it (the selection bar opens). */
    private void select(String name) throws Exception {
        assertTrue(app.until(() -> shown(name)));
        app.hold(name);
    }

    private boolean shown(String text) {
        try {
            return app.find(text).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The names the tab shows now, in order, of those given. */
    private List<String> shownOrder(SBFragment tab, List<String> names) {
        List<String> order = new ArrayList<>();
        for (Object o : tab.sbDtoObj.getCurrentLevelList()) {
            String name = ((ContentValues) o).getAsString("name");
            if (names.contains(name)) order.add(name);
        }
        return order;
    }

    /** Menu "Sort by", the option ticked, saved; the order the tab shows then. */
    private List<String> sortBy(SBFragment tab, String option, List<String> names) throws Exception {
        shadowOf(app.current()).clickMenuItem(app.id("menu_sort_by"));
        assertTrue(app.await("SortingActivity"));
        ((RadioButton) app.find(option)).setChecked(true);
        shadowOf(app.current()).clickMenuItem(app.id("sort_save"));
        assertTrue(app.await("HomeActivity"));
        app.settle();
        return shownOrder(tab, names);
    }

    @Test
    public void sortOptionsOrderTheListAsChosen() throws Exception {
        Files.write(bobs("a-small.txt"), new byte[10]);
        Files.write(bobs("b-mid.txt"), new byte[200]);
        Files.write(bobs("c-big.txt"), new byte[3000]);
        Files.setLastModifiedTime(bobs("c-big.txt"), FileTime.fromMillis(1600000000000L));
        Files.setLastModifiedTime(bobs("a-small.txt"), FileTime.fromMillis(1700000000000L));
        Files.setLastModifiedTime(bobs("b-mid.txt"), FileTime.fromMillis(1750000000000L));
        List<String> names = Arrays.asList("a-small.txt", "b-mid.txt", "c-big.txt");
        SBFragment tab = smartBoxTabInFront();
        assertTrue(app.until(() -> shownOrder(tab, names).size() == 3));
        assertEquals(Arrays.asList("c-big.txt", "b-mid.txt", "a-small.txt"), sortBy(tab, "rb_descending", names));
        assertEquals(Arrays.asList("a-small.txt", "b-mid.txt", "c-big.txt"), sortBy(tab, "rb_ascending", names));
        assertEquals(Arrays.asList("c-big.txt", "b-mid.txt", "a-small.txt"), sortBy(tab, "rb_largest_size", names));
        assertEquals(Arrays.asList("a-small.txt", "b-mid.txt", "c-big.txt"), sortBy(tab, "rb_smallest_size", names));
        assertEquals(Arrays.asList("b-mid.txt", "a-small.txt", "c-big.txt"), sortBy(tab, "rb_newest_date", names));
        assertEquals(Arrays.asList("c-big.txt", "a-small.txt", "b-mid.txt"), sortBy(tab, "rb_oldest_date", names));
    }

    /** The row's info icon, as tapped in the list: opens the item's details. */
    private void openDetails(String name) throws Exception {
        View v = app.find(name);
        while (v.getParent() instanceof View && v.findViewById(app.id("img_itemdetails")) == null) v = (View) v.getParent();
        app.tap(v.findViewById(app.id("img_itemdetails")));
        assertTrue(app.await("SBItemDetailsActivity"));
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void itemDetailsShowTheFileAndThatItIsSharedOut() throws Exception {
        Files.write(bobs("plan.txt"), "the plan".getBytes(StandardCharsets.UTF_8));
        smartBoxTabInFront();
        assertTrue(app.until(() -> shown("plan.txt")));
        ContentValues row = row("", "plan.txt");
        shareWith("alice@acme", "11", 1, row);
        assertTrue(app.until(() -> server.smartbox().sharesOf("bob@acme", "plan.txt").containsKey("alice@acme")));
        SBHandler.getInstance().sendServerReqForRootLevel(level("", ""));
        assertTrue(app.until(() -> rows("").stream().anyMatch(cv -> "plan.txt".equals(cv.getAsString("name")) && "1".equals(cv.getAsString("sharebyme")))));
        // the tab's rows are read from the database afterwards (another broadcast): the row the details open from
        // must carry the new share state, and be bound again (settle) before it is tapped
        SBFragment tab = smartBoxTab();
        assertTrue(app.until(() -> tab.sbDtoObj.getCurrentLevelList().stream()
                .anyMatch(o -> "plan.txt".equals(((ContentValues) o).getAsString("name")) && "2".equals(((ContentValues) o).getAsString("share")))));
        app.settle();
        openDetails("plan.txt");
        assertEquals("plan.txt", text("folder_name"));
        assertEquals("txt", text("file_type"));
        assertEquals("Share out", text("share_status"));
    }

    @Test
    public void favouriteIsAddedListedRenamedAndRemoved() throws Exception {
        Files.write(bobs("plan.txt"), "the plan".getBytes(StandardCharsets.UTF_8));
        smartBoxTabInFront();
        assertTrue(app.until(() -> shown("plan.txt")));
        openDetails("plan.txt");
        // menu "Add to favourites": the name asked for, then OK
        shadowOf(app.current()).clickMenuItem(app.id("favourite_un_fav"));
        app.settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(ask.getWindow().getDecorView()).setText("Quarter plan");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the file's extension is kept on the name given
        assertTrue(app.until(() -> "Quarter plan.txt".equals(server.smartbox().favourite("bob@acme", "bob@acme", "plan.txt"))));
        app.current().finish();
        assertTrue(app.await("HomeActivity"));
        shadowOf(app.current()).clickMenuItem(app.id("menu_favourite"));
        assertTrue(app.await("SBFavouritesActivity"));
        assertTrue(app.until(() -> shown("Quarter plan.txt")));
        ContentValues fav = SBDBOperations.getInstance().getLocalList("SELECT * FROM FAVOURITES", null).get(0);
        fav.put("name", "Plan Q1");
        SBHandler.getInstance().sendFavouriteRequestToServer("2", fav);
        assertTrue(app.until(() -> "Plan Q1".equals(server.smartbox().favourite("bob@acme", "bob@acme", "plan.txt"))));
        SBHandler.getInstance().sendFavouriteRequestToServer("3", fav);
        assertTrue(app.until(() -> server.smartbox().favourite("bob@acme", "bob@acme", "plan.txt") == null));
        assertTrue(app.until(() -> SBDBOperations.getInstance().getLocalList("SELECT * FROM FAVOURITES", null).isEmpty()));
    }

    @Test
    public void exportFromTheLongPressMenuOffersTheChooserWithTheFile() throws Exception {
        byte[] bytes = "milestones for q3".getBytes(StandardCharsets.UTF_8);
        Files.write(bobs("roadmap.txt"), bytes);
        smartBoxTabInFront();
        // a long press selects the file; the contextual bar's overflow offers Export, which is tapped (the start's sharing app takes it)
        select("roadmap.txt");
        app.tap("More options");
        app.tap("Export");
        assertTrue(app.until(() -> app.outside.stream().anyMatch(i -> Intent.ACTION_CHOOSER.equals(i.getAction()))));
        Intent send = app.outside.stream().filter(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).findFirst().get().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(stream), Arrays.equals(bytes, Files.readAllBytes(java.nio.file.Paths.get(stream.getPath()))));
    }

    @Test
    public void searchFindsMatchingFilesInFolders() throws Exception {
        Files.createDirectories(bobs("Docs/2026"));
        Files.write(bobs("Docs/2026/q1-report.txt"), new byte[]{1});
        Files.write(bobs("q1-notes.txt"), new byte[]{1});
        Files.write(bobs("other.txt"), new byte[]{1});
        smartBoxTabInFront();
        // the search icon, "Q1" typed and submitted in the search box
        app.menu("menu_search");
        app.type("et_search_filter", "Q1");
        assertTrue(app.await("SBItemsListActivity"));
        assertTrue(app.until(() -> shown("q1-report.txt") && shown("q1-notes.txt")));
        assertFalse(shown("other.txt"));
    }
}
