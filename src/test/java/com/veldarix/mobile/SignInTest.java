/*
 * Drives the app through sign-in, device verification, sign-out, session expiry and re-entry under
 * Robolectric, against a local server that startServer opens before every test and stopServer
 * stops after it. Each test works through Driver calls that tap, type and wait for an activity by
 * its simple class name. Assertions read the app's shared preferences, the tab names in
 * WorldsmartConstants, shown dialogs and toasts, and the server's issued codes, outbox and
 * settings. endProcess drops process-wide app state between tests and inside a test, and two
 * nested helpers supply a key store provider and a Firebase token that Robolectric does not have.
 */
package com.veldarix.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.deeplinking.ConnectMeViewer;
import com.veldarix.stubserver.Meetings;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and session against the server replacement: §1 of the jobs and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The server of the running test; startServer assigns it before each test, and every
     * server.issuedCode, outbox, settings, expireSessions and forceLogout call below goes to it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Runs before each test, so the stopServer of the previous test has already dropped that
        // test's app state and stopped its server.
        server = LocalServer.start();
    }

    @After
    public void stopServer() {
        // App state goes first, while the server is still running, and the server stops only
        // afterwards; the comments inside endProcess explain what a socket left open against a
        // stopping server does.
        endProcess();
        server.stop();
        // install() inserts the provider only when none of this name exists, so removing it here
        // lets the next test that wants it insert a fresh one; the static KEYS map is a separate
        // matter and is not touched.
        java.security.Security.removeProvider("AndroidKeyStore");
    }

    /** What the end of the app's process does to its memory: the IM socket closed, the app's singletons dropped. */
    static void endProcess() {
        // The socket is closed before its singleton is destroyed; awaitIm polls this same
        // getInstance() for isConnected, so the next test's wait sees only its own connection.
        WSWebSocket.getInstance().close();
        WSWebSocket.getInstance().destroy();
        com.veldarix.mobile.communication.IMConnector.getInstance().destroy();
        // Shared preferences are not cleared here: secondStartSignsInBySelf and
        // newDeviceIsVerifiedWithTheMailedCode rely on what the first sign-in kept surviving this
        // call.
        UCCHelper.getInstance().destroyAllAppObjects();
        // the team downloads pending in the process go with it: one that the stopped server never answered keeps its
        // sid in the list, and the next test's team of the same sid (the server replacement counts from 910001) never loads
        com.veldarix.mobile.dynamicupdates.DynamicTeamUpdateHandler.destroy();
        // Cleared together with the team handler above, so pending downloads of either kind do not
        // carry over.
        com.veldarix.mobile.dynamicupdates.DynamicUpdateHandler.destroy();
        // and so do its broadcast receivers: screens of a test, never destroyed, would answer the next test's notifications
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        // and FileProvider's roots, read once a process from the app's folders: the next test's folders are its own
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // the node-proxy socket is the process's too: one left open that the stopping server drops without a close
        // frame (a loaded machine) stays "started" and keeps reconnecting to the old port, so the next test's
        // ConnectMe never reaches its own server
        com.veldarix.mobile.nodeproxy.NodeProxyConnecter.getInstance().closeNodeSocket();
        // and so does a meeting's node-proxy address (a no-moderator start's, IM 990) that no hang-up dropped
        com.veldarix.mobile.nodeproxy.NodeProxyConnecter.getInstance().setNodeProxyUrl(null);
        // The node-proxy session is closed after the socket is closed and the address is set to
        // null, so nothing in the session keeps the old address.
        com.veldarix.mobile.nodeproxy.NodeProxyHandler.getInstance().closeSession();
    }

    /**
     * Gives the message of the latest AlertDialog Robolectric recorded, or null when none was
     * shown or it has since been dismissed; for example, after tapping OK in
     * wrongVerificationCodeIsRefused, a second call would return null.
     */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a showing dialog with no message into the text "null", not into
        // null, so assertNull holds only when no dialog is showing.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void rightPasswordOpensHomeWithTabsOfTheUsersSettings() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        // Acme: SmartBox on, ULM off; bob's own settings turn ConnectMe on
        assertArrayEquals(new String[]{"Recents", "Buddies", "ConnectMeVideo", "Dialpad", "SmartBox"}, WorldsmartConstants.strTabNamesArr);
        // The tab count must equal the length of the name array above (5), so the TabLayout is
        // built from the same settings the array shows.
        assertEquals(5, ((TabLayout) app.find("tablayout_id")).getTabCount());
        assertEquals("bob@acme", WSSharePreferences.getInstance().getParam("wsuserid"));
        // got_sqlite is true once the signed-in session has been set up;
        // signOutReturnsToTheLoginForm checks that it is false again afterwards.
        assertTrue(WSSharePreferences.getInstance().getBoolParam("got_sqlite"));
    }

    @Test
    public void otherCompanysSettingsGiveOtherTabs() throws Exception {
        Driver app = Driver.signIn("dave@globex", "dave123");
        assertTrue(app.await("HomeActivity"));
        // Globex: SmartBox off; dave's own settings turn ConnectMe on
        assertArrayEquals(new String[]{"Recents", "Buddies", "ConnectMeVideo", "Dialpad"}, WorldsmartConstants.strTabNamesArr);
        assertEquals(4, ((TabLayout) app.find("tablayout_id")).getTabCount());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob124");
        // There is no screen to await on refusal, so the test settles and then reads the dialog.
        app.settle();
        assertEquals("Invalid Username or Password", dialogMessage());
        assertEquals("MainActivity", app.current().getClass().getSimpleName());
        // The refused password is cleared from the form, while the activity stays MainActivity.
        assertEquals("", ((EditText) app.current().findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void signInWithoutAConnectedNetworkSaysSoAndLeavesTheFormToTryAgain() throws Exception {
        Driver app = new Driver();
        app.tap("btn_next");
        // The network is turned off after the form is open, so the check happens on the sign-in
        // tap itself and ends in a toast rather than a dialog.
        app.network(false);
        app.logIn("bob@acme", "bob123");
        assertEquals("Please check your network connection.", ShadowToast.getTextOfLatestToast());
        assertEquals("MainActivity", app.current().getClass().getSimpleName());
        // back on the network, the same form signs in
        app.network(true);
        app.logIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
    }

    @Test
    public void newDeviceIsVerifiedWithTheMailedCode() throws Exception {
        Driver app = Driver.signIn("alice@acme", "alice123");
        app.settle();
        // Accepting the terms is what makes the server mail a code; issuedCode reads the same code
        // the mail carries.
        app.tap("I Agree");
        String code = server.issuedCode("alice@acme");
        assertTrue(server.outbox().get(0).contains(code));
        app.type("verificationCode", code);
        app.tap("register");
        assertTrue(app.await("HomeActivity"));

        // registered for good: the next sign-in from this device asks no code
        endProcess();
        // The kept passwordKey preference is blanked before the second sign-in, which goes through
        // the typed password again.
        WSSharePreferences.getInstance().setStringParam("passwordKey", "");
        Driver again = Driver.signIn("alice@acme", "alice123");
        assertTrue(again.await("HomeActivity"));
        // The outbox still holds only the first mail, so the device's registration was kept and no
        // second code was sent.
        assertEquals(1, server.outbox().size());
    }

    @Test
    public void wrongVerificationCodeIsRefused() throws Exception {
        Driver app = Driver.signIn("alice@acme", "alice123");
        app.settle();
        app.tap("I Agree");
        String code = server.issuedCode("alice@acme");
        // Picks a code that cannot match: if the issued code is 000000 it types 111111, otherwise
        // 000000.
        app.type("verificationCode", code.equals("000000") ? "111111" : "000000");
        app.tap("register");
        assertEquals("Please enter valid Registration code", dialogMessage());
        app.tap("OK");
        assertEquals("", ((TextView) app.find("verificationCode")).getText().toString());

        app.type("verificationCode", code);
        // The right code is then accepted through the session-only button, not the register button
        // used above.
        app.tap("For this Session only");
        assertTrue(app.await("HomeActivity"));
    }

    @Test
    public void blockedUserSeesTheBlockedScreen() throws Exception {
        Driver app = Driver.signIn("carol@acme", "carol123");
        app.settle();
        // The blocked message is looked up by its string resource and shown, and the login button
        // is absent from the layout.
        assertTrue(app.find(app.current().getString(R.string.user_blocked)).isShown());
        assertNull(app.current().findViewById(R.id.login));
    }

    @Test
    public void secondStartSignsInBySelf() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        endProcess();

        Driver again = new Driver();
        // The restarted app must not stop at the welcome screen; it reaches Home from what the
        // first sign-in left in preferences.
        assertNotEquals("WelcomeStreamsActivity", again.current().getClass().getSimpleName());
        assertTrue(again.await("HomeActivity"));
    }

    @Test
    public void signOutReturnsToTheLoginForm() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        // Waits for the IM socket before signing out, so that sign-out also runs against a
        // connected socket.
        assertTrue(awaitIm(app));
        shadowOf(app.current()).clickMenuItem(R.id.menu_settings);
        app.settle();
        app.tap(app.current().getString(R.string.label_sign_out));
        assertEquals("Are you sure you want to sign out?", dialogMessage());
        app.tap("Confirm");
        assertTrue(app.await("MainActivity"));
        assertTrue(app.find("login").isShown());
        // Sign-out keeps the user name in the form but blanks the auth token and resets
        // got_sqlite.
        assertEquals("bob@acme", ((TextView) app.find("username")).getText().toString());
        assertEquals("", WSSharePreferences.getInstance().getParam("xauthtoken"));
        assertFalse(WSSharePreferences.getInstance().getBoolParam("got_sqlite"));
        // another user signs in on the same device and reaches Home with her own tabs (erin: ConnectMe off)
        app.logIn("erin@acme", "erin123");
        assertTrue(app.await("HomeActivity"));
        assertArrayEquals(new String[]{"Recents", "Buddies", "Dialpad", "SmartBox"}, WorldsmartConstants.strTabNamesArr);
        assertEquals(4, ((TabLayout) app.find("tablayout_id")).getTabCount());
    }

    @Test
    public void forgotPasswordMailsAResetLink() throws Exception {
        Driver app = new Driver();
        app.tap("btn_next");
        app.tap("tvForgotpassword");
        assertEquals("ForgotPasswordActivity", app.current().getClass().getSimpleName());
        // An address the server does not know gives the error message and sends no mail.
        app.type("resetUserDetails", "nobody@acme.example");
        app.tap("submitButton");
        assertEquals("Please enter valid UserName / Verified Email Id", ((TextView) app.find("tv_message")).getText().toString());
        app.tap("bt_positiveButton");
        assertTrue(server.outbox().isEmpty());

        app.type("resetUserDetails", "bob@acme.example");
        app.tap("submitButton");
        assertTrue(((TextView) app.find("tv_message")).getText().toString().startsWith("If you have entered"));
        // Outbox entries start with "to <address>:", which is how the test checks the reset mail
        // went to the known address.
        assertTrue(server.outbox().get(0).startsWith("to bob@acme.example: password reset link"));
        app.tap("bt_positiveButton");
        assertEquals("MainActivity", app.current().getClass().getSimpleName());
    }

    @Test
    public void emptyPasswordIsNotSent() throws Exception {
        // A password of spaces only is refused on the form: the field's error is set, and no
        // server reply dialog appears.
        Driver app = Driver.signIn("bob@acme", "  ");
        assertEquals(app.current().getString(R.string.valid_pwd), String.valueOf(((EditText) app.find("password")).getError()));
        assertTrue(StartTest.shown(app).contains("error: \"" + app.current().getString(R.string.valid_pwd) + "\""));
        assertNull(dialogMessage());
    }

    @Test
    public void unauthorizedReplyLaterSignsOut() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        assertTrue(awaitIm(app));
        // The server now refuses the session's token, and the About screen's request gets the 401.
        server.expireSessions("bob@acme");
        shadowOf(app.current()).clickMenuItem(R.id.menu_settings);
        app.settle();
        app.tap(app.current().getString(R.string.label_about));
        // the 401 raises the session-expired alert (OK signs out); the IM socket, refused by the server as well, may sign out first
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !app.current().getClass().getSimpleName().equals("MainActivity"); app.settle()) {
            // All shown dialogs are scanned, not only the latest one, so the expired alert is
            // found even when another dialog opened after it; its positive button is clicked on
            // every pass in which it is showing.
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
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        assertTrue(awaitIm(app));
        // The server pushes the logout over the IM socket that awaitIm saw connected; no tap is
        // needed to leave Home.
        server.forceLogout("bob@acme");
        assertTrue(app.await("MainActivity"));
        assertEquals("You are force logged out of Streams.", dialogMessage());
        app.tap("OK");
        assertTrue(app.find("login").isShown());
        assertEquals("", WSSharePreferences.getInstance().getParam("xauthtoken"));
    }

    /** The host's part: the Android Keystore (Robolectric has none), keeping each key its KeyGenerator makes under the key's alias. */
    public static final class AndroidKeyStore extends java.security.Provider {
        /**
         * A static map shared by Store and Generator and by every instance of the provider, so
         * keys outlive removeProvider and a new install within the same JVM.
         */
        static final java.util.Map<String, javax.crypto.SecretKey> KEYS = new java.util.concurrent.ConcurrentHashMap<>();

        /**
         * JCA maps service type names to class names and builds the nested classes by reflection,
         * which is why they are public, static and have no-argument constructors.
         */
        public AndroidKeyStore() {
            super("AndroidKeyStore", "1.0", "stand-in for the Android Keystore");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            // Only AES key generation is offered; any other algorithm requested from this provider
            // fails to resolve.
            put("KeyGenerator.AES", Generator.class.getName());
        }

        static void install() {
            // Position 1 puts it ahead of every other installed provider; the null check makes
            // repeated calls do nothing.
            if (java.security.Security.getProvider("AndroidKeyStore") == null) java.security.Security.insertProviderAt(new AndroidKeyStore(), 1);
        }

        /**
         * A key store backed by KEYS that holds only secret keys: certificate queries return null
         * or false, and engineLoad accepts any stream, including null, without reading it.
         */
        public static final class Store extends java.security.KeyStoreSpi {
            @Override public java.security.Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public java.security.cert.Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public java.security.cert.Certificate engineGetCertificate(String alias) { return null; }
            @Override public java.util.Date engineGetCreationDate(String alias) { return null; }
            /**
             * The key is cast to SecretKey, so storing any other kind of key throws
             * ClassCastException.
             */
            @Override public void engineSetKeyEntry(String alias, java.security.Key key, char[] password, java.security.cert.Certificate[] chain) { KEYS.put(alias, (javax.crypto.SecretKey) key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, java.security.cert.Certificate[] chain) { throw new UnsupportedOperationException(); }
            @Override public void engineSetCertificateEntry(String alias, java.security.cert.Certificate cert) { throw new UnsupportedOperationException(); }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public java.util.Enumeration<String> engineAliases() { return java.util.Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(java.security.cert.Certificate cert) { return null; }
            @Override public void engineStore(java.io.OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
            @Override public void engineLoad(java.io.InputStream stream, char[] password) { }
            @Override public java.security.KeyStore.Entry engineGetEntry(String alias, java.security.KeyStore.ProtectionParameter protection) {
                // Returns an entry only for an alias in KEYS and null otherwise, matching
                // engineGetKey.
                return KEYS.containsKey(alias) ? new java.security.KeyStore.SecretKeyEntry(KEYS.get(alias)) : null;
            }
        }

        public static final class Generator extends javax.crypto.KeyGeneratorSpi {
            /**
             * Set only by a KeyGenParameterSpec init; while it is null, generated keys are
             * returned but not kept.
             */
            private String alias;
            private int bits = 256;
            private java.security.SecureRandom random = new java.security.SecureRandom();

            /**
             * A null random keeps the current SecureRandom rather than replacing it.
             */
            @Override protected void engineInit(java.security.SecureRandom random) { if (random != null) this.random = random; }
            /**
             * Stores the size and then delegates, so a null random leaves the previous source in
             * place here too.
             */
            @Override protected void engineInit(int bits, java.security.SecureRandom random) { this.bits = bits; engineInit(random); }
            @Override protected void engineInit(java.security.spec.AlgorithmParameterSpec spec, java.security.SecureRandom random) {
                if (spec instanceof android.security.keystore.KeyGenParameterSpec) {
                    alias = ((android.security.keystore.KeyGenParameterSpec) spec).getKeystoreAlias();
                    // Only a positive size from the spec replaces bits, so a spec without a size
                    // keeps the default of 256.
                    if (((android.security.keystore.KeyGenParameterSpec) spec).getKeySize() > 0) bits = ((android.security.keystore.KeyGenParameterSpec) spec).getKeySize();
                }
                engineInit(random);
            }
            @Override protected javax.crypto.SecretKey engineGenerateKey() {
                // The size is given in bits: 256 gives a 32-byte key, and 128 gives a 16-byte key.
                byte[] key = new byte[bits / 8];
                random.nextBytes(key);
                javax.crypto.SecretKey secret = new javax.crypto.spec.SecretKeySpec(key, "AES");
                // Keeping the key under its alias is what lets Store.engineGetKey return it later,
                // the way a real keystore-generated key is found again.
                if (alias != null) KEYS.put(alias, secret);
                return secret;
            }
        }
    }

    @Test
    public void fingerprintSignsInWithTheKeptPasswordOnlyOnceTheDeviceAgrees() throws Exception {
        // Installed before the first sign-in, so every Android Keystore request the app makes from
        // then on is answered from KEYS.
        AndroidKeyStore.install();
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        assertTrue(awaitIm(app));
        server.forceLogout("bob@acme");
        assertTrue(app.await("MainActivity"));
        app.tap("OK");
        // the app lock is off (Settings > Security and privacy): the fingerprint is not offered
        app.tap("ivFingerPrint");
        // With app security off, tapping the fingerprint icon only shows the security message and
        // starts no prompt.
        assertEquals(app.current().getString(R.string.txt_security_error), ((TextView) app.find("tv_message")).getText().toString());
        app.tap("bt_positiveButton");

        WSSharePreferences.getInstance().setBoolParam("app_security_enabled", true);
        ShadowBiometricManager device = Shadow.extract(app.current().getSystemService(BiometricManager.class));
        // Both the preference and the device's biometric capability are set before the second tap.
        device.setCanAuthenticate(true);
        app.tap("ivFingerPrint");
        // A failed attempt leaves the form, and the auth token stays blank.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        app.settle();
        assertEquals("MainActivity", app.current().getClass().getSimpleName());
        assertEquals("", WSSharePreferences.getInstance().getParam("xauthtoken"));
        // The same prompt session then succeeds, and the app signs in as the user kept from the
        // earlier sign-in.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(app.await("HomeActivity"));
        assertEquals("bob@acme", WSSharePreferences.getInstance().getParam("wsuserid"));
    }

    @Test
    public void guestLinksSignInPageLeadsBackToTheGuestForm() throws Exception {
        // Creates a meeting for alice with a token from her sign-in; its tinyurl is what the link
        // below carries.
        Meetings.Meeting meeting = ConnectMeViewerTest.saveSession(server, "alice@acme", ConnectMeTest.NodePeer.token(server, "alice@acme", "alice123"), "Open day");
        Driver app = new Driver();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.accountUrl() + "sloader/wsvconf.jsp?connectmeid=" + meeting.tinyurl));
        // setClass sends the view intent straight to ConnectMeViewer, with no intent resolution.
        link.setClass(app.current(), ConnectMeViewer.class);
        app.current().startActivity(link);
        assertTrue(app.await("ConnectMeViewer"));
        assertTrue(app.until(() -> app.current().findViewById(R.id.non_ws_user_name).isShown()));
        // "sign in as a user" opens the login form with the guest sign-up link under it
        app.tap("stream_user_login_page");
        assertTrue(app.await("MainActivity"));
        assertTrue(app.find("login").isShown());
        assertTrue(app.find("sign_up_streams").isShown());
        app.tap("stream_user_click");
        assertTrue(app.await("ConnectMeViewer"));
        // Returning from the login form reopens the viewer with the same link data and a tinyurl
        // extra equal to the meeting's.
        assertEquals(link.getData(), app.current().getIntent().getData());
        assertEquals(meeting.tinyurl, app.current().getIntent().getStringExtra("tinyurl"));
        assertTrue(app.until(() -> app.current().findViewById(R.id.non_ws_user_name).isShown()));
    }

    /** Firebase's part: the token it issues to this install (no Firebase project or Google server is reached). */
    @Implements(FirebaseMessaging.class)
    public static class FirebaseIssuesToken {
        /**
         * The value the tests expect to find both in the app's preferences and in the server's
         * settings.
         */
        static final String TOKEN = "fcm-token-of-this-install";

        @Implementation
        protected static FirebaseMessaging getInstance() throws Exception {
            // an instance the app only asks for its token: none of Firebase's own wiring is built, so the
            // instance is allocated bare and given this shadow (Robolectric's field for it) by hand
            Class<?> unsafe = Class.forName("sun.misc.Unsafe");
            java.lang.reflect.Field field = unsafe.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            // allocateInstance creates the object without running any FirebaseMessaging
            // constructor.
            FirebaseMessaging bare = (FirebaseMessaging) unsafe.getMethod("allocateInstance", Class.class).invoke(field.get(null), FirebaseMessaging.class);
            java.lang.reflect.Field shadow = FirebaseMessaging.class.getDeclaredField("__robo_data__");
            shadow.setAccessible(true);
            shadow.set(bare, new FirebaseIssuesToken());
            return bare;
        }

        @Implementation
        protected Task<String> getToken() {
            // The returned task is already complete, so any listener the app adds receives TOKEN
            // right away.
            return Tasks.forResult(TOKEN);
        }
    }

    @Test
    @Config(shadows = FirebaseIssuesToken.class,
            instrumentedPackages = {"com.google.android.gms.common", "com.google.firebase.messaging"})
    public void pushTokenIsKeptAndToldToTheServer() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        // The token must first reach the app's ws_gcm_key preference and then the server, so each
        // is polled separately.
        assertTrue(app.until(() -> FirebaseIssuesToken.TOKEN.equals(WSSharePreferences.getInstance().getParam("ws_gcm_key"))));
        assertTrue(app.until(() -> FirebaseIssuesToken.TOKEN.equals(server.settings().pushToken("bob@acme"))));
    }

    /** Settles until the app's IM socket is signed in, for at most 20 seconds. */
    static boolean awaitIm(Driver app) throws Exception {
        // Polls the same WSWebSocket singleton that endProcess closes and destroys.
        return app.until(() -> WSWebSocket.getInstance().isConnected());
    }
}
