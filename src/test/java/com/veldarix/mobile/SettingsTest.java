/*
 * Robolectric tests that drive the app's settings screens as a user would and check the result
 * against a local stub server. Each test starts on SettingsUIActivity, signed in as bob, with a
 * fresh server. From there it taps through one screen, saves, and then checks two things: what the
 * server recorded for bob, and what the screen shows when it is opened again. Feedback from the
 * app is read through Robolectric shadows: toasts, dialogs, WebViews, started intents and the
 * biometric prompt.
 */
package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.ListView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;

import com.veldarix.mobile.streams.R;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Settings (§19 of the jobs) against the server replacement, from the Home menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Started anew before each test; tests read back what the app saved through its settings()
     * view, keyed by user.
     */
    private StubServer server;
    /**
     * The Driver for bob's session; its current() is whichever activity is on top after the last
     * settle.
     */
    private Driver app;

    /**
     * The server has to be up before signIn, since sign-in talks to it. The setup ends on
     * SettingsUIActivity, so a broken menu entry fails here rather than inside each test.
     */
    @Before
    public void signIn() throws Exception {
        server = LocalServer.start();
        app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        shadowOf(app.current()).clickMenuItem(R.id.menu_settings);
        // Lets the activity started by the menu click come up before current() is checked.
        app.settle();
        assertEquals("SettingsUIActivity", app.current().getClass().getSimpleName());
    }

    /**
     * Ends the app's process before stopping the server, once per test.
     */
    @After
    public void stopServer() {
        SignInTest.endProcess();
        server.stop();
    }

    /**
     * Sends typed feedback through the action-bar menu. The server stores each submission per
     * user, so get(0) is this one. The agent and company name fields are filled from bob's
     * account, not typed by the user.
     */
    @Test
    public void feedbackReachesTheServer() throws Exception {
        app.tap(app.current().getString(R.string.label_feedback));
        assertEquals("FeedbackUIActivity", app.current().getClass().getSimpleName());
        app.type("feedbacktypearea", "Calls drop when I switch to Wi-Fi");
        shadowOf(app.current()).clickMenuItem(R.id.menu_send);
        app.settle();
        // Throws rather than failing cleanly if nothing reached the server, since get(0) on an
        // empty list is out of range.
        Map<String, String> sent = server.settings().feedback("bob@acme").get(0);
        assertEquals("Calls drop when I switch to Wi-Fi", sent.get("message"));
        assertEquals("bob@acme", sent.get("agent"));
        assertEquals("Acme Corp", sent.get("company_name"));
        assertEquals(app.current().getString(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Back must keep the typed draft, while the cancel menu item must drop it.
     */
    @Test
    public void feedbackDraftIsKeptOnBackAndGoneOnCancel() throws Exception {
        app.tap(text(R.string.label_feedback));
        app.type("feedbacktypearea", "Half a thought");
        app.back();
        assertEquals("SettingsUIActivity", app.current().getClass().getSimpleName());
        // back keeps the draft, and the counter counts it
        app.tap(text(R.string.label_feedback));
        assertEquals("Half a thought", ((TextView) app.find("feedbacktypearea")).getText().toString());
        // "Half a thought" is 14 characters and the counter reads 1010 left, so it counts down
        // from 1024.
        assertEquals("Left : 1010", ((TextView) app.find("charcount")).getText().toString());
        // cancel drops it
        app.menu("menu_cancel");
        assertEquals("SettingsUIActivity", app.current().getClass().getSimpleName());
        app.tap(text(R.string.label_feedback));
        assertEquals("", ((TextView) app.find("feedbacktypearea")).getText().toString());
    }

    /**
     * The About dialog fills its WebView with HTML via loadDataWithBaseURL, so the page text is
     * read from the shadow's last data, not from a URL.
     */
    @Test
    public void aboutShowsTheServersPage() throws Exception {
        app.tap(app.current().getString(R.string.label_about));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.webview);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Licensed to Acme Corp"));
        assertTrue(html, html.contains("Signed in as Bob Baker (bob@acme)"));
    }

    /**
     * Resolves against the activity on top, so it works after any navigation.
     */
    private String text(int id) {
        return app.current().getString(id);
    }

    /**
     * Finds by visible text or id name; a match that is not a CompoundButton throws
     * ClassCastException instead of failing the assertion.
     */
    private boolean checked(String textOrId) {
        return ((CompoundButton) app.find(textOrId)).isChecked();
    }

    /**
     * The extension switch is flipped from whatever state it had, so the expected server value is
     * derived. If it started checked, the tap turns it off and SHOW_EXTENSION must be 0; otherwise
     * it must be 1.
     */
    @Test
    public void displaySettingsAreKeptByTheServerAndShownAgain() throws Exception {
        app.tap(text(R.string.displaysettings));
        assertEquals("DisplaySettingsActivity", app.current().getClass().getSimpleName());
        // the name order came with the sign-in (Acme: last name first)
        assertTrue(checked(text(R.string.label_last_first_name)));
        boolean extension = checked("extention");
        app.tap(text(R.string.label_first_last_name));
        app.tap("extention");
        app.tap(text(R.string.label_all_contacts));
        shadowOf(app.current()).clickMenuItem(R.id.menu_save);
        app.settle();
        assertEquals(WorldSmartAlerts.ALERTDIALOG_MESSAGE_DISPLAYSETTINGS, ShadowToast.getTextOfLatestToast());
        assertEquals("SettingsUIActivity", app.current().getClass().getSimpleName());

        JsonObject general = server.settings().mobileSettings("bob@acme").getAsJsonObject("generalsettings").getAsJsonObject("settings");
        // Choosing first-then-last name order stores 0 for bob. Alice's 1 below shows the change
        // is per user, not company-wide.
        assertEquals(0, general.get("SHOW_FNAME_LNAME_USERID").getAsInt());
        assertEquals(extension ? 0 : 1, general.get("SHOW_EXTENSION").getAsInt());
        // alice keeps the company's
        assertEquals(1, server.settings().mobileSettings("alice@acme").getAsJsonObject("generalsettings").getAsJsonObject("settings").get("SHOW_FNAME_LNAME_USERID").getAsInt());

        app.tap(text(R.string.displaysettings));
        assertTrue(checked(text(R.string.label_first_last_name)));
        assertEquals(!extension, checked("extention"));
        assertTrue(checked(text(R.string.label_all_contacts)));
    }

    /**
     * Only one plan may be active after the save.
     */
    @Test
    public void callForwardPlanChosenBecomesTheActiveOne() throws Exception {
        app.tap(text(R.string.label_call_forward_plans));
        app.settle();
        assertTrue(checked("Office hours"));
        assertFalse(checked("Out of office"));
        app.tap("Out of office");
        shadowOf(app.current()).clickMenuItem(R.id.menu_save);
        app.settle();
        assertEquals(WorldSmartAlerts.ALERTDIALOG_MESSAGE_CALL_FORWARD_SAVE + "Out of office", ShadowToast.getTextOfLatestToast());
        assertEquals("SettingsUIActivity", app.current().getClass().getSimpleName());
        // Checks each stored plan: the one with id 32 must have isactive 1 and every other plan 0.
        // The plan name is the assertion message, so a failure names the plan.
        for (JsonElement plan : server.settings().mobileSettings("bob@acme").getAsJsonObject("callforwardplans").getAsJsonArray("plan")) {
            JsonObject p = plan.getAsJsonObject();
            assertEquals(p.get("planname").getAsString(), p.get("planid").getAsInt() == 32 ? 1 : 0, p.get("isactive").getAsInt());
        }

        app.tap(text(R.string.label_call_forward_plans));
        app.settle();
        assertTrue(checked("Out of office"));
        assertFalse(checked("Office hours"));
    }

    @Test
    public void clickToCallPhoneChosenIsKeptByTheServer() throws Exception {
        app.tap(text(R.string.label_ctc_settings));
        assertEquals("DisplaySettingsActivity", app.current().getClass().getSimpleName());
        // The phone choices are only offered once this switch is turned on, hence the tap and
        // settle first.
        app.tap("swCTCSettingEnableDisable");
        app.settle();
        // bob's calls go to his desk phone (IP phone 1)
        assertTrue(checked("Desk Phone"));
        app.tap(text(R.string.label_ctc_none));
        app.tap("btSave");
        assertEquals(WorldSmartAlerts.ALERTDIALOG_MESSAGE_SAVECTCSETTINGS, ShadowToast.getTextOfLatestToast());
        assertEquals("SettingsUIActivity", app.current().getClass().getSimpleName());
        JsonObject sp = server.settings().mobileSettings("bob@acme").getAsJsonObject("softphonesettings").getAsJsonObject("settings");
        // The server's stored softphone settings after picking None; the test only fixes the
        // phonetype and callondevice values the save produces.
        assertEquals(6, sp.get("phonetype").getAsInt());
        assertEquals("None", sp.get("callondevice").getAsString());

        app.tap(text(R.string.label_ctc_settings));
        app.settle();
        assertTrue(checked(text(R.string.label_ctc_none)));
        assertFalse(checked("Desk Phone"));
    }

    /**
     * Muting the sound must be saved on the server and restored when the screen reopens.
     */
    @Test
    public void notificationRulesAreKeptByTheServerAndShownAgain() throws Exception {
        app.tap(text(R.string.label_notifications));
        app.settle();
        assertEquals("EnhancedNotificationActivity", app.current().getClass().getSimpleName());
        assertFalse(checked("rb_mute_sound"));
        app.tap("rb_mute_sound");
        shadowOf(app.current()).clickMenuItem(R.id.menu_save);
        app.settle();
        assertEquals("Notification settings saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("SettingsUIActivity", app.current().getClass().getSimpleName());
        // The saved rule is stored under the key "0" with preference "2".
        assertEquals("2", server.settings().notificationRules("bob@acme", "0").get("notificationpreference").getAsString());

        app.tap(text(R.string.label_notifications));
        app.settle();
        assertTrue(checked("rb_mute_sound"));
    }

    /**
     * A second IM session for bob makes the device list hold two rows: this app and the peer.
     */
    @Test
    public void signedInDevicesAreListedAndOneIsLoggedOut() throws Exception {
        ImPeer other = ImPeer.signIn(server, "bob@acme", "bob123");
        app.tap(text(R.string.label_madm));
        // A wrong password must only show a toast and stay on the settings list.
        app.type("passwordfield", "bob124");
        app.tap("GO");
        assertEquals(text(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        assertEquals("SettingsUIActivity", app.current().getClass().getSimpleName());

        app.tap(text(R.string.label_madm));
        app.type("passwordfield", "bob123");
        app.tap("GO");
        assertEquals("DisplaySettingsActivity", app.current().getClass().getSimpleName());
        RecyclerView list = (RecyclerView) app.find("recyclerview_madm");
        assertEquals(2, list.getAdapter().getItemCount());
        View peerRow = null;
        // Visits only the rows the RecyclerView has laid out; with two items both are present. If
        // no row reads "Unknown device", peerRow stays null and the assert below fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Unknown device".contentEquals(((TextView) row.findViewById(R.id.devicetype)).getText())) peerRow = row;
        }
        assertNotNull(peerRow);
        app.tap(peerRow.findViewById(R.id.iv_madm_lagout));
        app.settle();
        app.tap("Ok");
        // Waits until the peer's connection receives a frame with id 312, then settles so the app
        // can show the list the server sends back.
        assertNotNull(other.await(f -> f.contains("id=\"312\"")));
        app.settle();
        // the list the server sends back is shown again, without that device
        assertEquals(1, ((RecyclerView) app.find("recyclerview_madm")).getAdapter().getItemCount());
        other.close();
    }

    /**
     * Covers two choices kept on the device, in preferences, not on the server.
     */
    @Test
    public void localChoicesAreKeptAndShownAgain() throws Exception {
        // manage media: auto-download of videos over Wi-Fi
        app.tap(text(R.string.label_manage_media));
        assertEquals("ManageMediaActivity", app.current().getClass().getSimpleName());
        boolean was = checked("switch_video_wifi");
        app.tap("switch_video_wifi");
        // The media switch is saved when the screen is left, so it is checked only after back and
        // settle.
        app.current().onBackPressed();
        app.settle();
        assertEquals(!was, WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_video"));
        app.tap(text(R.string.label_manage_media));
        assertEquals(!was, checked("switch_video_wifi"));
        app.current().onBackPressed();
        app.settle();

        // theme: the row picked in the dialog is the one checked next time
        app.tap(text(R.string.label_theme));
        app.tap("Dark");
        app.tap("Ok");
        // "Dark" is the third row of the theme list, stored as position 2.
        assertEquals(2, WSSharePreferences.getInstance().getIntParam("theme_position"));
        app.tap(text(R.string.label_theme));
        // Reopening the theme dialog must show the stored row checked.
        androidx.appcompat.app.AlertDialog themes = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, themes.getListView().getCheckedItemPosition());
    }

    /** The device's side of the app lock: a screen lock is set up, so the system can check the user. */
    private void deviceHasAScreenLock() {
        // Makes the platform BiometricManager report that it can authenticate, so the app's
        // precheck lets it start a prompt.
        ShadowBiometricManager device = Shadow.extract(app.current().getSystemService(BiometricManager.class));
        device.setCanAuthenticate(true);
    }

    /**
     * Turning on the lock, and each later unlock, goes through the biometric prompt. Only a
     * successful result changes state.
     */
    @Test
    public void appLockAsksOnReturnAndOnlyASuccessLetsIn() throws Exception {
        deviceHasAScreenLock();
        app.tap(text(R.string.label_security_privacy));
        assertEquals("ACESettingsActivity", app.current().getClass().getSimpleName());
        app.tap("swSecurityAndPrivacy");
        // the switch stays off until the device has checked the user
        assertFalse(checked("swSecurityAndPrivacy"));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        app.settle();
        assertTrue(checked("swSecurityAndPrivacy"));
        assertTrue(WSSharePreferences.getInstance().getBoolParam("app_security_enabled"));
        app.tap("rbImmediately");
        // The "immediately" option is stored as lock type "1".
        assertEquals("1", WSSharePreferences.getInstance().getParam("security_lock_type"));

        // the user leaves the app (its task is the one the system lists) and comes back: the lock covers the screen
        app.leaveAndReturn();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        assertNotNull(lock.findViewById(R.id.tvSecurityType));
        // a finger the device does not know keeps it locked; the right one opens it
        ShadowBiometricPrompt.failCurrentSessionOnce();
        app.settle();
        assertTrue(lock.isShowing());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        app.settle();
        assertFalse(lock.isShowing());
        assertEquals("ACESettingsActivity", app.current().getClass().getSimpleName());
    }

    /**
     * The chosen ringtone is stored by a lowercase key, "ringing", while the row and the subtitle
     * show "Ringing".
     */
    @Test
    public void ringtonePickedForCallsIsKeptAndShown() throws Exception {
        app.tap(text(R.string.label_ringtone));
        assertEquals("RingTonesActivity", app.current().getClass().getSimpleName());
        assertTrue(checked("Default ringtone"));
        app.tap("Ringing");
        assertEquals("ringing", WSSharePreferences.getInstance().getParam("selected_ringtone_for_calls"));
        assertTrue(checked("Ringing"));
        assertFalse(checked("Default ringtone"));
        app.current().onBackPressed();
        app.settle();
        assertEquals("SettingsUIActivity", app.current().getClass().getSimpleName());
        assertEquals("Ringing", ((TextView) app.find("tvRingtoneSubTitle")).getText().toString());
    }

    /** Taps the row as a user does and returns the intent it fired (one no screen of the app answers, e.g. the browser's). */
    private Intent tapFiring(String text) {
        // Starts from the view with this text or id; the loop stops at the first clickable view or
        // at the top of the hierarchy.
        View row = app.find(text);
        while (!row.isClickable() && row.getParent() instanceof View) row = (View) row.getParent();
        row.performClick();
        // Returns the next activity start the shadow recorded, or null if the tap started none.
        return shadowOf(app.current()).getNextStartedActivity();
    }

    @Test
    public void helpAndTermsOpenTheirPages() throws Exception {
        app.tap(text(R.string.title_help));
        assertEquals("StreamsHelpActivity", app.current().getClass().getSimpleName());
        // The help screen loads a fixed URL into its WebView, read back from the shadow's last
        // loaded URL.
        assertEquals(WorldsmartProperties.WS_HELP_URL, shadowOf((WebView) app.find("wv_help")).getLastLoadedUrl());
        assertEquals(text(R.string.title_help), String.valueOf(((androidx.appcompat.app.AppCompatActivity) app.current()).getSupportActionBar().getTitle()));
        app.current().onBackPressed();
        app.settle();

        // The terms row fires a view intent for the privacy domain instead of opening one of the
        // app's screens, so the intent is checked, not current().
        Intent browser = tapFiring(text(R.string.label_terms_privacy));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(UtilStreamHandler.getInstance().getPrivacyDomain(app.current()), browser.getDataString());
    }

    /**
     * Sending logs needs at least one file ticked.
     */
    @Test
    public void logsTickedAreSentWithTheMessage() throws Exception {
        app.tap(text(R.string.label_send_logs));
        assertEquals("SendLogActivity", app.current().getClass().getSimpleName());
        ListView files = (ListView) app.find("lv_log_files");
        assertTrue(files.getCount() > 0);
        // today's file (the newest) is ticked; unticked, nothing is sent
        assertTrue(files.isItemChecked(0));
        String today = String.valueOf(files.getItemAtPosition(0));
        files.setItemChecked(0, false);
        app.tap("btn_send_logs");
        // With nothing ticked, sending only shows a toast and the screen stays open.
        assertEquals(text(R.string.msg_select_log_file), ShadowToast.getTextOfLatestToast());
        assertEquals("SendLogActivity", app.current().getClass().getSimpleName());

        files.setItemChecked(0, true);
        app.type("et_log_message", "Calls drop on Wi-Fi");
        app.tap("btn_send_logs");
        assertEquals("SettingsUIActivity", app.current().getClass().getSimpleName());
        // The upload finishes after the screen closes, so the test waits for the server to record
        // it.
        assertTrue(app.until(() -> !server.settings().logs("bob@acme").isEmpty()));
        Map<String, String> sent = server.settings().logs("bob@acme").get(0);
        assertEquals("Calls drop on Wi-Fi", sent.get("message"));
        assertEquals(today, sent.get("logfile.filename"));
        // The uploaded file's content must contain at least one "[INFO]" entry. The "logfiles"
        // preference is empty once the send is done.
        assertTrue(sent.get("logfile").contains("[INFO]"));
        assertEquals("", WSSharePreferences.getInstance().getParam("logfiles"));
    }
}
