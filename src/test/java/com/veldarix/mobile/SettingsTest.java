package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.veldarix.mobile.streams.R;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Settings (§19 of the jobs) against the server replacement, from the Home menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StubServer server;
    private Driver app;

    @Before
    public void signIn() throws Exception {
        server = LocalServer.start();
        app = Driver.signIn("bob", "bob123");
        assertTrue(app.await("HomeActivity"));
        shadowOf(app.current()).clickMenuItem(R.id.menu_settings);
        app.settle();
        assertEquals("SettingsUIActivity", app.current().getClass().getSimpleName());
    }

    @After
    public void stopServer() {
        SignInTest.endProcess();
        server.stop();
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        app.tap(app.current().getString(R.string.label_feedback));
        assertEquals("FeedbackUIActivity", app.current().getClass().getSimpleName());
        app.type("feedbacktypearea", "Calls drop when I switch to Wi-Fi");
        shadowOf(app.current()).clickMenuItem(R.id.menu_send);
        app.settle();
        Map<String, String> sent = server.settings().feedback("bob").get(0);
        assertEquals("Calls drop when I switch to Wi-Fi", sent.get("message"));
        assertEquals("bob", sent.get("agent"));
        assertEquals("Acme Corp", sent.get("company_name"));
        assertEquals(app.current().getString(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheServersPage() throws Exception {
        app.tap(app.current().getString(R.string.label_about));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.webview);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Licensed to Acme Corp"));
        assertTrue(html, html.contains("Signed in as Bob Baker (bob)"));
    }
}
