package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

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

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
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
        app = Driver.signIn("bob", "bob123");
        assertTrue(app.await("HomeActivity"));
    }

    /**
     * One signed-in session runs the jobs in turn (the app keeps its session in singletons, so
     * a second sign-in in the same JVM is not a fresh start).
     */

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Alice signs in from a second device (with her device code) over plain HTTP, as her own client would; returns her token. */
    private String aliceToken() throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(server.accountUrl() + "auth/ClientLoginServlet").openConnection();
        login.setRequestProperty("username", "alice");
        login.setRequestProperty("password", md5("alice123"));
        login.setRequestProperty("WS_SYSTEM_ID", "alice-phone");
        assertEquals(403, login.getResponseCode());
        HttpURLConnection verify = (HttpURLConnection) new URL(server.accountUrl() + "auth/RegisterClientDevice").openConnection();
        verify.setRequestProperty("username", "alice");
        verify.setRequestProperty("authkey", login.getHeaderField("authkey"));
        verify.setRequestProperty("regtype", "0");
        verify.setRequestProperty("verificationcode", server.issuedCode("alice"));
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
        String root = body(asAlice(token, "GET", "WSGateKeeper/alice?format=xml&prefix=&delimiter=/"));
        assertTrue(root, root.contains("name=\"plan.txt\"") && root.contains("accesstype=\"1\"") && root.contains("sharetome=\"1\""));
        assertEquals("the plan", body(asAlice(token, "GET", "WSGateKeeper/alice/plan.txt")));
        HttpURLConnection delete = asAlice(token, "DELETE", "WSGateKeeper/bob/plan.txt");
        delete.setRequestProperty("MAINFILENAME", "plan.txt");
        assertEquals(403, delete.getResponseCode());
        assertTrue(Files.exists(bobs("plan.txt")));
        // a viewer cannot pass the item on either
        HttpURLConnection reshare = asAlice(token, "POST", "WSGateKeeper/bob?format=xml&path=/plan.txt");
        reshare.setRequestProperty("SHAREINFO", "TRUE");
        reshare.setDoOutput(true);
        reshare.getOutputStream().write("<sharepopup><user><agentid>carol</agentid><privilege>1</privilege></user></sharepopup>".getBytes(StandardCharsets.UTF_8));
        assertEquals(403, reshare.getResponseCode());
        assertFalse(server.smartbox().sharesOf("bob", "plan.txt").containsKey("carol"));
    }

    private void shareLinkHonoursPasswordAndExpiry() throws Exception {
        ContentValues row = rows("").stream().filter(cv -> "plan.txt".equals(cv.getAsString("name"))).findFirst().get();
        SBHandler.getInstance().sendServerReqForCreateShareLink(row, true);
        assertTrue(until(() -> "true".equals(SBHandler.getInstance().shareInfoMap.get("sharelink.islinkcreated"))));
        assertEquals(200, linkStatus(null));
        ContentValues pwd = new ContentValues(row);
        pwd.put("sharelinkid", SBHandler.getInstance().shareInfoMap.get("sharelink.sharelinkid"));
        pwd.put("password", "s3cret");
        SBHandler.getInstance().sendServerReqForPasswordProtection(pwd);
        assertTrue(until(() -> linkStatus(null) == 401));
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
    public void smartBoxJobs() throws Exception {
        rootListShowsFilesOnTheServer();
        tappingAFileDownloadsItForPreview();
        newFolderIsMadeAndListedAndANameTakenIsRefused();
        uploadedFileLandsInTheFolderAndIsListedThere();
        renameMovesTheFileAndATakenNameIsRefused();
        deletedFileGoesToTheTrashAndIsRestored();
        deletingForEverEmptiesTheTrash();
        fileSharedWithAUserIsListedForThemWithTheirPrivilege();
        sharedUserSeesTheFileAndAViewerCannotDeleteIt();
        shareLinkHonoursPasswordAndExpiry();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Settles the app until the condition holds, for at most 20 seconds. */
    private boolean until(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; app.settle()) {
            if (condition.call()) return true;
        }
        return condition.call();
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
        return server.smartbox().file("bob", path);
    }


    private String bobsText(String path) throws Exception {
        return new String(Files.readAllBytes(bobs(path)), StandardCharsets.UTF_8);
    }

    /** The SmartBox tab, listed from the server, at its root. */
    private SBFragment openRoot() throws Exception {
        SBHandler.getInstance().sendServerReqForRootLevel(level("", ""));
        SBFragment tab = smartBoxTab();
        assertTrue(until(() -> tab.sbDtoObj != null));
        return tab;
    }

    private void newFolderIsMadeAndListedAndANameTakenIsRefused() throws Exception {
        openRoot();
        SBDto dto = level("", "");
        dto.setFolderName("Projects");
        SBHandler.getInstance().createFolder(dto);
        assertTrue(until(() -> Files.isDirectory(bobs("Projects"))));
        SBHandler.getInstance().sendServerReqForRootLevel(level("", ""));
        assertTrue(until(() -> listed("", "Projects")));
        // the same name again: the store answers 409 and keeps the one folder
        Files.write(bobs("Projects/keep.txt"), new byte[]{1});
        SBDto again = level("", "");
        again.setFolderName("Projects");
        SBHandler.getInstance().createFolder(again);
        app.settle();
        assertTrue(Files.exists(bobs("Projects/keep.txt")));
    }

    private void uploadedFileLandsInTheFolderAndIsListedThere() throws Exception {
        Files.createDirectories(bobs("Docs"));
        SBFragment tab = openRoot();
        assertTrue(until(() -> listed("", "Docs")));
        tab.setDtoDetails("Docs", "Docs", WSSharePreferences.getInstance().getParam("LoginShareUserId"), rows("").stream()
                .filter(cv -> "Docs".equals(cv.getAsString("name"))).findFirst().get(), 1, true, 4);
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
        assertTrue(until(() -> Files.exists(bobs("Docs/q1.txt"))));
        assertEquals("quarterly numbers", bobsText("Docs/q1.txt"));
        SBDto docs = level("Docs", "Docs");
        SBHandler.getInstance().sendServerReqForSubLevel(docs);
        assertTrue(until(() -> listed("Docs", "q1.txt")));
    }

    private void tappingAFileDownloadsItForPreview() throws Exception {
        Files.write(bobs("notes.txt"), "hello preview".getBytes(StandardCharsets.UTF_8));
        openRoot();
        assertTrue(until(() -> listed("", "notes.txt")));
        WSNotification.getInstance().registerNotification(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String[] args = intent.getStringArrayExtra("ARGUMENTS");
                previewed.add(args[0] + ":" + args[1]);
            }
        }, "notification_sb_preview_download_done");
        app.tap("notes.txt");
        // SBPreviewActivity fetches the file, hands it to a viewer and closes
        assertTrue(until(() -> previewed.contains("true:notes.txt")));
        // back to the list
        if (!app.current().getClass().getSimpleName().equals("HomeActivity")) app.current().finish();
        assertTrue(app.await("HomeActivity"));
    }

    private void renameMovesTheFileAndATakenNameIsRefused() throws Exception {
        Files.write(bobs("draft.txt"), "v1".getBytes(StandardCharsets.UTF_8));
        Files.write(bobs("final.txt"), "v0".getBytes(StandardCharsets.UTF_8));
        openRoot();
        SBHandler.getInstance().sendRenameFileFolderRequest("final.txt", "draft.txt", level("", ""), false);
        app.settle();
        assertTrue(Files.exists(bobs("draft.txt")));
        assertEquals("v0", bobsText("final.txt"));
        SBHandler.getInstance().sendRenameFileFolderRequest("report.txt", "draft.txt", level("", ""), false);
        assertTrue(until(() -> Files.exists(bobs("report.txt")) && !Files.exists(bobs("draft.txt"))));
        assertEquals("v1", bobsText("report.txt"));
    }

    private void deletedFileGoesToTheTrashAndIsRestored() throws Exception {
        Files.write(bobs("old.txt"), "keep me".getBytes(StandardCharsets.UTF_8));
        openRoot();
        assertTrue(until(() -> listed("", "old.txt")));
        ContentValues row = rows("").stream().filter(cv -> "old.txt".equals(cv.getAsString("name"))).findFirst().get();
        SBHandler.getInstance().sendDeleteRequest(level("", ""), "old.txt", true, row);
        assertTrue(until(() -> !Files.exists(bobs("old.txt"))));
        SBHandler.getInstance().sendServerReqForTrashList();
        assertTrue(until(() -> !SBDBOperations.getInstance().getLocalList("SELECT * FROM SMARTBOX_TRASH_INFO WHERE name = ?", "old.txt").isEmpty()));
        int fileid = SBDBOperations.getInstance().getLocalList("SELECT * FROM SMARTBOX_TRASH_INFO WHERE name = ?", "old.txt").get(0).getAsInteger("fileid");
        SBHandler.getInstance().sendRestoreServerReq(fileid);
        assertTrue(until(() -> Files.exists(bobs("old.txt"))));
        assertEquals("keep me", bobsText("old.txt"));
        assertTrue(server.smartbox().trashOf("bob").isEmpty());
    }

    private void deletingForEverEmptiesTheTrash() throws Exception {
        Files.write(bobs("junk.txt"), "x".getBytes(StandardCharsets.UTF_8));
        openRoot();
        assertTrue(until(() -> listed("", "junk.txt")));
        ContentValues row = rows("").stream().filter(cv -> "junk.txt".equals(cv.getAsString("name"))).findFirst().get();
        SBHandler.getInstance().sendDeleteRequest(level("", ""), "junk.txt", true, row);
        assertTrue(until(() -> server.smartbox().trashOf("bob").size() == 1));
        SBHandler.getInstance().sendPermanentDeleteRequest(server.smartbox().trashOf("bob").get(0));
        assertTrue(until(() -> server.smartbox().trashOf("bob").isEmpty()));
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
        openRoot();
        assertTrue(until(() -> listed("", "plan.txt")));
        ContentValues row = rows("").stream().filter(cv -> "plan.txt".equals(cv.getAsString("name"))).findFirst().get();
        shareWith("alice", "11", 1, row);
        assertTrue(until(() -> Integer.valueOf(1).equals(server.smartbox().sharesOf("bob", "plan.txt").get("alice"))));
        // the share screen reads the item's users back from the store
        SBHandler.getInstance().sendServerReqForShareInfo(row);
        assertTrue(until(() -> SBHandler.getInstance().selectedCurrentSharedContList.stream()
                .anyMatch(cv -> "alice".equals(cv.getAsString("agentid")) && "Viewer".equals(cv.getAsString("privilegetext")))));
    }

    private void rootListShowsFilesOnTheServer() throws Exception {
        Files.createDirectories(bobs("Reports"));
        Files.write(bobs("notes.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        SBHandler.getInstance().sendServerReqForRootLevel(level("", ""));
        assertTrue(until(() -> listed("", "notes.txt") && listed("", "Reports")));
        app.show();
    }
}
