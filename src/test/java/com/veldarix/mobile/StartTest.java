/*
 * Runs the app under Robolectric and checks how it starts: the application object and the service
 * it starts, the welcome slider on first run followed by the login form, the login form's check of
 * an empty user name, and a dial that asks for the microphone before placing a call. Started
 * activities and services are read back from the application's shadow, and the printed screen is
 * captured through shown.
 */
package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.veldarix.mobile.service.ScreenStateService;
import com.veldarix.mobile.streams.MainActivity;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.welcome.WelcomeStreamsActivity;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The start chain: the application, the welcome slider on first run, the login form; the console's answer to a permission request. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The application Robolectric creates for each test; the first test checks that it is a
     * StreamsApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the dial test, so endProcess stops the server only when one was started.
     */
    private StubServer server;

    /** What the end of the app's process drops, so nothing of one test acts in the next. */
    @After
    public void endProcess() throws Exception {
        SoftphoneTest.endProcess();
        if (server != null) server.stop();
    }

    @Test
    public void applicationStartsScreenStateService() {
        assertTrue(app instanceof StreamsApplication);
        assertSame(app, StreamsApplication.getInstance());
        assertNotNull(StreamsApplication.getSessionData());
        // getNextStartedService hands back the oldest start not yet read, so this checks the
        // application's first started service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenStateService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void firstRunShowsWelcomeSliderThenLoginForm() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric records the started activity without launching it, so the slider is built
        // next from this same intent.
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeStreamsActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeStreamsActivity slider = Robolectric.buildActivity(WelcomeStreamsActivity.class, welcome).setup().get();
        slider.findViewById(R.id.btn_next).performClick();
        assertTrue(slider.isFinishing());

        // A second MainActivity, built after Next finished the slider, must start nothing and show
        // the login button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(main.findViewById(R.id.login).isShown());
    }

    @Test
    public void loginRefusesEmptyUserName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText user = main.findViewById(R.id.username);
        ((EditText) main.findViewById(R.id.password)).setText("secret");
        main.findViewById(R.id.login).performClick();
        // Idling the main looper runs the work the click posted, so the error is set before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.valid_username), String.valueOf(user.getError()));
    }

    @Test
    public void dialAllowedAfterTheMicrophoneRequestRingsTheCallee() throws Exception {
        server = LocalServer.start();
        SoftphoneTest.Phone alice = SoftphoneTest.phone(server, "alice@acme", "alice123");
        Driver app = SoftphoneTest.bob();
        SoftphoneTest.dial(app, "211");
        // the dial button first asks for the microphone and places no call
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(app.current()).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(server.gateway().lines("bob@acme").isEmpty());
        // show names Home's tabs and each request not yet answered, Home's own at its start first; allow answers that one first
        String screen = shown(app);
        // The captured screen is the failure message; the index check puts Home's camera request
        // ahead of the dial's microphone request.
        assertTrue(screen, screen.contains("TabView  \"Dialpad\"") && screen.contains("asks: " + Manifest.permission.CAMERA)
                && screen.indexOf("asks: " + Manifest.permission.CAMERA) < screen.indexOf("asks: " + Manifest.permission.RECORD_AUDIO));
        // The first allow answers the camera request, leaving the microphone one pending; the
        // second allow answers that, and then the tap places the call that reaches alice's phone.
        app.allow();
        assertTrue(shown(app).contains("asks: " + Manifest.permission.RECORD_AUDIO));
        app.allow();
        app.tap("fb_dial_button");
        assertEquals("Bob Baker(212)", SoftphoneTest.field(alice.next("webrtcoffer"), "caller"));
        alice.close();
    }

    /** What the console's show prints of the screen. */
    static String shown(Driver app) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on so everything show prints reaches the buffer; finally restores the real
        // System.out even when show throws.
        System.setOut(new PrintStream(printed, true));
        try {
            app.show();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }
}
