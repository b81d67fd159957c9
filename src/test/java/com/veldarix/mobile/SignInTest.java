package com.veldarix.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.streams.R;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in and session against the server replacement: §1 of the jobs and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void stopServer() {
        endProcess();
        server.stop();
    }

    /** What the end of the app's process does to its memory: the IM socket closed, the app's singletons dropped. */
    static void endProcess() {
        WSWebSocket.getInstance().close();
        WSWebSocket.getInstance().destroy();
        com.veldarix.mobile.communication.IMConnector.getInstance().destroy();
        UCCHelper.getInstance().destroyAllAppObjects();
        // the node-proxy socket is the process's too: one left open that the stopping server drops without a close
        // frame (a loaded machine) stays "started" and keeps reconnecting to the old port, so the next test's
        // ConnectMe never reaches its own server
        com.veldarix.mobile.nodeproxy.NodeProxyConnecter.getInstance().closeNodeSocket();
        com.veldarix.mobile.nodeproxy.NodeProxyHandler.getInstance().closeSession();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void rightPasswordOpensHomeWithTabsOfTheUsersSettings() throws Exception {
        Driver app = Driver.signIn("bob", "bob123");
        assertTrue(app.await("HomeActivity"));
        // Acme: SmartBox on, ConnectMe and ULM off
        assertArrayEquals(new String[]{"Recents", "Buddies", "Dialpad", "SmartBox"}, WorldsmartConstants.strTabNamesArr);
        assertEquals(4, ((TabLayout) app.find("tablayout_id")).getTabCount());
        assertEquals("bob", WSSharePreferences.getInstance().getParam("wsuserid"));
        assertTrue(WSSharePreferences.getInstance().getBoolParam("got_sqlite"));
    }

    @Test
    public void otherCompanysSettingsGiveOtherTabs() throws Exception {
        Driver app = Driver.signIn("dave", "dave123");
        assertTrue(app.await("HomeActivity"));
        // Globex: SmartBox off; dave's own settings turn ConnectMe on
        assertArrayEquals(new String[]{"Recents", "Buddies", "ConnectMeVideo", "Dialpad"}, WorldsmartConstants.strTabNamesArr);
        assertEquals(4, ((TabLayout) app.find("tablayout_id")).getTabCount());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        Driver app = Driver.signIn("bob", "bob124");
        app.settle();
        assertEquals("Invalid Username or Password", dialogMessage());
        assertEquals("MainActivity", app.current().getClass().getSimpleName());
        assertEquals("", ((EditText) app.current().findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void newDeviceIsVerifiedWithTheMailedCode() throws Exception {
        Driver app = Driver.signIn("alice", "alice123");
        app.settle();
        app.tap("I Agree");
        String code = server.issuedCode("alice");
        assertTrue(server.outbox().get(0).contains(code));
        app.type("verificationCode", code);
        app.tap("register");
        assertTrue(app.await("HomeActivity"));

        // registered for good: the next sign-in from this device asks no code
        endProcess();
        WSSharePreferences.getInstance().setStringParam("passwordKey", "");
        Driver again = Driver.signIn("alice", "alice123");
        assertTrue(again.await("HomeActivity"));
        assertEquals(1, server.outbox().size());
    }

    @Test
    public void wrongVerificationCodeIsRefused() throws Exception {
        Driver app = Driver.signIn("alice", "alice123");
        app.settle();
        app.tap("I Agree");
        String code = server.issuedCode("alice");
        app.type("verificationCode", code.equals("000000") ? "111111" : "000000");
        app.tap("register");
        assertEquals("Please enter valid Registration code", dialogMessage());
        app.tap("OK");
        assertEquals("", ((TextView) app.find("verificationCode")).getText().toString());

        app.type("verificationCode", code);
        app.tap("register");
        assertTrue(app.await("HomeActivity"));
    }

    @Test
    public void blockedUserSeesTheBlockedScreen() throws Exception {
        Driver app = Driver.signIn("carol", "carol123");
        app.settle();
        assertTrue(app.find(app.current().getString(R.string.user_blocked)).isShown());
        assertNull(app.current().findViewById(R.id.login));
    }

    @Test
    public void secondStartSignsInBySelf() throws Exception {
        Driver app = Driver.signIn("bob", "bob123");
        assertTrue(app.await("HomeActivity"));
        endProcess();

        Driver again = new Driver();
        assertNotEquals("WelcomeStreamsActivity", again.current().getClass().getSimpleName());
        assertTrue(again.await("HomeActivity"));
    }

    @Test
    public void signOutReturnsToTheLoginForm() throws Exception {
        Driver app = Driver.signIn("bob", "bob123");
        assertTrue(app.await("HomeActivity"));
        assertTrue(awaitIm(app));
        shadowOf(app.current()).clickMenuItem(R.id.menu_settings);
        app.settle();
        app.tap(app.current().getString(R.string.label_sign_out));
        assertEquals("Are you sure you want to sign out?", dialogMessage());
        app.tap("Confirm");
        assertTrue(app.await("MainActivity"));
        assertTrue(app.find("login").isShown());
        assertEquals("bob", ((TextView) app.find("username")).getText().toString());
        assertEquals("", WSSharePreferences.getInstance().getParam("xauthtoken"));
        assertFalse(WSSharePreferences.getInstance().getBoolParam("got_sqlite"));
    }

    @Test
    public void forgotPasswordMailsAResetLink() throws Exception {
        Driver app = new Driver();
        app.tap("btn_next");
        app.tap("tvForgotpassword");
        assertEquals("ForgotPasswordActivity", app.current().getClass().getSimpleName());
        app.type("resetUserDetails", "nobody@acme.example");
        app.tap("submitButton");
        assertEquals("Please enter valid UserName / Verified Email Id", ((TextView) app.find("tv_message")).getText().toString());
        app.tap("bt_positiveButton");
        assertTrue(server.outbox().isEmpty());

        app.type("resetUserDetails", "bob@acme.example");
        app.tap("submitButton");
        assertTrue(((TextView) app.find("tv_message")).getText().toString().startsWith("If you have entered"));
        assertTrue(server.outbox().get(0).startsWith("to bob@acme.example: password reset link"));
        app.tap("bt_positiveButton");
        assertEquals("MainActivity", app.current().getClass().getSimpleName());
    }

    @Test
    public void emptyPasswordIsNotSent() throws Exception {
        Driver app = Driver.signIn("bob", "  ");
        assertEquals(app.current().getString(R.string.valid_pwd), String.valueOf(((EditText) app.find("password")).getError()));
        assertNull(dialogMessage());
    }

    @Test
    public void unauthorizedReplyLaterSignsOut() throws Exception {
        Driver app = Driver.signIn("bob", "bob123");
        assertTrue(app.await("HomeActivity"));
        assertTrue(awaitIm(app));
        server.expireSessions("bob");
        shadowOf(app.current()).clickMenuItem(R.id.menu_settings);
        app.settle();
        app.tap(app.current().getString(R.string.label_about));
        // the 401 raises the session-expired alert (OK signs out); the IM socket, refused by the server as well, may sign out first
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !app.current().getClass().getSimpleName().equals("MainActivity"); app.settle()) {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()
                        && "Your session has expired. Logging out of Streams.".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
            }
        }
        assertEquals("MainActivity", app.current().getClass().getSimpleName());
        assertTrue(app.current().findViewById(R.id.login).isShown());
        assertEquals("", WSSharePreferences.getInstance().getParam("xauthtoken"));
    }

    @Test
    public void forcedLogoutOverImReturnsToLogin() throws Exception {
        Driver app = Driver.signIn("bob", "bob123");
        assertTrue(app.await("HomeActivity"));
        assertTrue(awaitIm(app));
        server.forceLogout("bob");
        assertTrue(app.await("MainActivity"));
        assertEquals("You are force logged out of Streams.", dialogMessage());
        app.tap("OK");
        assertTrue(app.find("login").isShown());
        assertEquals("", WSSharePreferences.getInstance().getParam("xauthtoken"));
    }

    /** Settles until the app's IM socket is signed in, for at most 20 seconds. */
    static boolean awaitIm(Driver app) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; app.settle()) {
            if (WSWebSocket.getInstance().isConnected()) return true;
        }
        return false;
    }
}
