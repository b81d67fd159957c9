package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile and status (§20 of the jobs) and the home screen's own toolbar jobs (§2) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private StubServer server;
    private Driver app;

    @Before
    public void signIn() throws Exception {
        server = LocalServer.start();
        app = Driver.signIn("bob", "bob123");
        assertTrue(app.await("HomeActivity"));
        assertTrue(SignInTest.awaitIm(app));
    }

    @After
    public void stopServer() {
        SignInTest.endProcess();
        server.stop();
    }

    @Test
    public void statusMessageCreatedAndSetIsWhatTheOtherUserSees() throws Exception {
        ImPeer alice = ImPeer.signIn(server, "alice", "alice123");
        app.tap("ll_ab_statusmsg_area");
        assertEquals("StatusMessagesActivity", app.current().getClass().getSimpleName());
        app.tap("fb_addcustom_msg");
        assertEquals("CreateStatusMessageActivity", app.current().getClass().getSimpleName());
        app.type("edit_custommsg", "Working from home");
        app.tap("busy_radio");
        app.tap("btn_create");
        assertTrue(app.await("HomeActivity"));
        assertEquals("Working from home", server.settings().customMessages("bob").get(8)[0]);

        app.tap("ll_ab_statusmsg_area");
        app.tap("Working from home");
        assertEquals("Working from home", server.settings().chosenStatus("bob"));
        app.current().onBackPressed();
        assertTrue(app.await("HomeActivity"));
        assertEquals("Working from home", ((TextView) app.find("tv_ab_subtitle")).getText().toString());
        String seen = alice.await(f -> f.contains("id=\"753\"") && f.contains("<name>bob</name>") && f.contains("Working+from+home"));
        assertNotNull(seen);
        assertTrue(seen, seen.contains("BUSY"));
        alice.close();
    }

    @Test
    public void standardNameIsRefusedForACustomMessage() throws Exception {
        app.tap("ll_ab_statusmsg_area");
        app.tap("fb_addcustom_msg");
        app.type("edit_custommsg", "Busy");
        app.tap("btn_create");
        assertEquals("CreateStatusMessageActivity", app.current().getClass().getSimpleName());
        assertTrue(server.settings().customMessages("bob").isEmpty());
    }

    @Test
    public void ownProfileShowsTheAccountsDetails() throws Exception {
        shadowOf(app.current()).clickMenuItem(R.id.menu_profile);
        app.settle();
        assertEquals("UserProfileActivity", app.current().getClass().getSimpleName());
        assertEquals("bob", ((TextView) app.find("tv_userid")).getText().toString());
        assertTrue(app.find("bob@acme.example").isShown());
        assertTrue(app.find("212").isShown());
    }

    /** The toolbar's own item (its check mark is the state the handler flips). */
    private MenuItem toolbarItem(int id) {
        app.current().invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) app.find("toolbar_id")).getMenu().findItem(id);
    }

    /** Picks the row with this text in the list dialog on top. */
    private void pick(String row) throws Exception {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getChildAt(i), i, i);
                app.settle();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    @Test
    public void dndToggleIsSentAndShown() throws Exception {
        MenuItem dnd = toolbarItem(R.id.menu_dnd);
        assertTrue(dnd.isVisible());
        assertFalse(dnd.isChecked());
        app.current().onOptionsItemSelected(dnd);
        app.settle();
        assertEquals("DND enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(1, WSSharePreferences.getInstance().getIntParam("softphone_dnd"));
        assertTrue(server.settings().dnd("bob"));
        dnd = toolbarItem(R.id.menu_dnd);
        assertTrue(dnd.isChecked());
        app.current().onOptionsItemSelected(dnd);
        app.settle();
        assertEquals("DND disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(false, server.settings().dnd("bob"));
    }

    @Test
    public void plusMenuOpensTheCreateScreens() throws Exception {
        shadowOf(app.current()).clickMenuItem(R.id.menu_create_im_group);
        app.settle();
        pick("Create Team");
        assertEquals("TeamCreateActivity", app.current().getClass().getSimpleName());
        app.current().onBackPressed();
        app.settle();
        shadowOf(app.current()).clickMenuItem(R.id.menu_create_im_group);
        app.settle();
        pick("Add Non-Streams Contact");
        assertEquals("AddNonStreamContactActivity", app.current().getClass().getSimpleName());
    }

    @Test
    public void upgradeRefreshesTheSettingsAnOlderVersionLacked() throws Exception {
        SignInTest.endProcess();
        // as left by an older version: no company name, no DND option
        WSSharePreferences.getInstance().setStringParam("app_version", "4.0.5");
        WSSharePreferences.getInstance().setStringParam("company_name", "");
        WSSharePreferences.getInstance().setBoolParam("dnd_option_visibility", false);
        Driver again = new Driver();
        assertTrue(again.await("HomeActivity"));
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !WSSharePreferences.getInstance().getBoolParam("dnd_option_visibility"); again.settle()) {
        }
        assertEquals("Acme Corp", WSSharePreferences.getInstance().getParam("company_name"));
        assertTrue(WSSharePreferences.getInstance().getBoolParam("dnd_option_visibility"));
        assertEquals(again.current().getPackageManager().getPackageInfo(again.current().getPackageName(), 0).versionName,
                WSSharePreferences.getInstance().getParam("app_version"));
    }
}
