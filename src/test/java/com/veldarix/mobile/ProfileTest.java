package com.veldarix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;


import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UserImageHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.uiactivity.others.UserProfileActivity;
import com.veldarix.mobile.streams.R;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Profile and status (§20 of the jobs) and the home screen's own toolbar jobs (§2) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private StubServer server;
    private Driver app;

    @Before
    public void signIn() throws Exception {
        server = LocalServer.start();
        app = Driver.signIn("bob@acme", "bob123");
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
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        app.tap("ll_ab_statusmsg_area");
        assertEquals("StatusMessagesActivity", app.current().getClass().getSimpleName());
        app.tap("fb_addcustom_msg");
        assertEquals("CreateStatusMessageActivity", app.current().getClass().getSimpleName());
        app.type("edit_custommsg", "Working from home");
        app.tap("busy_radio");
        app.tap("btn_create");
        assertTrue(app.await("HomeActivity"));
        assertEquals("Working from home", server.settings().customMessages("bob@acme").get(8)[0]);

        // the list opened and closed again before: the pick is sent once
        app.tap("ll_ab_statusmsg_area");
        app.back();
        assertTrue(app.await("HomeActivity"));
        app.tap("ll_ab_statusmsg_area");
        app.tap("Working from home");
        assertEquals("Working from home", server.settings().chosenStatus("bob@acme"));
        assertEquals(1, server.settings().statusPicks());
        app.current().onBackPressed();
        assertTrue(app.await("HomeActivity"));
        assertEquals("Working from home", ((TextView) app.find("tv_ab_subtitle")).getText().toString());
        String seen = alice.await(f -> f.contains("id=\"753\"") && f.contains("<name>bob@acme</name>") && f.contains("Working+from+home"));
        assertNotNull(seen);
        assertTrue(seen, seen.contains("BUSY"));
        alice.close();
        // alice, signing in afterwards, is given it as bob's status (408)
        alice = ImPeer.signIn(server, "alice@acme", "alice123");
        String all = alice.await(f -> f.contains("id=\"408\""));
        assertNotNull(all);
        assertTrue(all, all.contains("<name>bob@acme</name><status>%7B%7B%7BBUSY%7D%7D%7D%23Working+from+home</status>"));
        alice.close();

        // held, a custom status offers Edit and Delete and picks nothing
        app.tap("ll_ab_statusmsg_area");
        app.hold("Working from home");
        assertEquals(1, server.settings().statusPicks());
        app.tap("Edit");
        app.type("edit_custommsg", "Working from the dock");
        app.tap("btn_create");
        assertTrue(app.await("HomeActivity"));
        assertEquals("Working from the dock", server.settings().customMessages("bob@acme").get(8)[0]);
        app.tap("ll_ab_statusmsg_area");
        app.tap("On Mobile"); // the status in use can't be deleted
        app.hold("Working from the dock");
        app.tap("Delete");
        app.tap("OK");
        assertTrue(app.until(() -> server.settings().customMessages("bob@acme").isEmpty()));

        // one made now is in the list after signing out and in again
        assertTrue(app.await("HomeActivity"));
        app.tap("ll_ab_statusmsg_area");
        app.tap("fb_addcustom_msg");
        app.type("edit_custommsg", "Sorting the rope locker");
        app.tap("btn_create");
        assertTrue(app.await("HomeActivity"));
        signOutAndIn();
        app.tap("ll_ab_statusmsg_area");
        assertTrue(app.find("Sorting the rope locker").isShown());

        // five are kept: a sixth, on OK to the warning, takes the oldest's place, after the next sign-in too
        String[] newer = {"Mooring", "Fuelling", "Charting", "Mending nets", "Off watch"};
        for (String text : newer) {
            app.tap("fb_addcustom_msg");
            app.type("edit_custommsg", text);
            app.tap("btn_create");
            if (text.equals("Off watch")) app.tap("OK");
            assertTrue(app.await("HomeActivity"));
            app.tap("ll_ab_statusmsg_area");
        }
        assertThrows(IllegalArgumentException.class, () -> app.scrollTo("Sorting the rope locker"));
        app.back();
        signOutAndIn();
        app.tap("ll_ab_statusmsg_area");
        for (String text : newer) assertTrue(app.scrollTo(text).isShown());
        assertThrows(IllegalArgumentException.class, () -> app.scrollTo("Sorting the rope locker"));
    }

    /** Settings' Sign out, Confirm; bob's password again (the user name stays) and Sign in: Home. */
    private void signOutAndIn() throws Exception {
        assertTrue(app.signOut());
        app.type("password", "bob123");
        app.tap("login");
        assertTrue(app.await("HomeActivity"));
    }

    @Test
    public void standardNameIsRefusedForACustomMessage() throws Exception {
        app.tap("ll_ab_statusmsg_area");
        app.tap("fb_addcustom_msg");
        app.type("edit_custommsg", "Busy");
        app.tap("btn_create");
        assertEquals("CreateStatusMessageActivity", app.current().getClass().getSimpleName());
        assertTrue(server.settings().customMessages("bob@acme").isEmpty());
    }

    @Test
    public void ownProfileShowsTheAccountsDetails() throws Exception {
        shadowOf(app.current()).clickMenuItem(R.id.menu_profile);
        app.settle();
        assertEquals("UserProfileActivity", app.current().getClass().getSimpleName());
        assertEquals("bob@acme", ((TextView) app.find("tv_userid")).getText().toString());
        assertTrue(app.find("bob@acme.example").isShown());
        assertTrue(app.find("212").isShown());
    }

    @Test
    public void colleaguesProfileOffersHerExtensionToCall() throws Exception {
        // sue's row of the Buddies tab opens her chat; its title bar her profile, whose Extension row is callable, not greyed
        app.tap("Buddies");
        app.tap("Sutton Sue- 214");
        assertTrue(app.await("StreamsActivity"));
        app.tap("tv_ab_title");
        assertTrue(app.await("UserProfileActivity"));
        assertEquals(app.current().getColor(R.color.colorPrimaryDark), ((TextView) app.find("214")).getCurrentTextColor());
    }

    @Test
    public void dndToggleIsSentAndShown() throws Exception {
        app.menu("menu_dnd");
        assertEquals("DND enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(1, WSSharePreferences.getInstance().getIntParam("softphone_dnd"));
        assertTrue(server.settings().dnd("bob@acme"));
        assertTrue(app.find("iv_ab_dnd").isShown());
        // the menu opened again holds the item ticked: picking it turns DND off
        app.menu("menu_dnd");
        assertEquals("DND disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(false, server.settings().dnd("bob@acme"));
    }

    @Test
    public void plusMenuOpensTheCreateScreens() throws Exception {
        shadowOf(app.current()).clickMenuItem(R.id.menu_create_im_group);
        app.settle();
        app.tap("Create Team");
        assertEquals("TeamCreateActivity", app.current().getClass().getSimpleName());
        app.current().onBackPressed();
        app.settle();
        shadowOf(app.current()).clickMenuItem(R.id.menu_create_im_group);
        app.settle();
        app.tap("Add Non-Streams Contact");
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

    @Test
    public void contactsOwnRingtoneIsKeptForThatContactOnly() throws Exception {
        // a contact's profile, as the buddies list and the chat open it
        app.current().startActivity(new Intent(app.current(), UserProfileActivity.class).putExtra("buddyname", "alice@acme"));
        assertTrue(app.await("UserProfileActivity"));
        Activity profile = app.current();
        app.tap("tvCustomRingtone");
        assertEquals("RingTonesActivity", app.current().getClass().getSimpleName());
        Activity picker = app.current();
        app.tap("Ringing");
        // for one contact the choice is kept only on Save, and the calls' ringtone stays
        assertEquals("", WSSharePreferences.getInstance().getParam("selected_ringtone_for_calls"));
        shadowOf(picker).clickMenuItem(R.id.menu_save);
        app.settle();
        assertEquals("UserProfileActivity", app.current().getClass().getSimpleName());
        assertEquals("Ringing", ((TextView) app.find("tvCustomRingtone")).getText().toString());
        assertTrue(app.until(() -> "ringing".equals(ContactsHandler.getInstance().getRingtoneForSpecificContact(profile, "alice@acme"))));
        assertEquals("default_ringtone", ContactsHandler.getInstance().getRingtoneForSpecificContact(profile, "sue@acme"));
        assertEquals("", WSSharePreferences.getInstance().getParam("selected_ringtone_for_calls"));
    }

    @Test
    public void profilePictureChosenOrTakenIsUploadedAndServedBack() throws Exception {
        ImPeer alice = ImPeer.signIn(server, "alice@acme", "alice123");
        shadowOf(app.current()).clickMenuItem(R.id.menu_profile);
        app.settle();
        // the picture (Robolectric decodes any file as one) opens the picture screen, where a tap offers a new one
        app.tap("iv_user_profile_img");
        assertEquals("ProfilePicEditActivity", app.current().getClass().getSimpleName());
        app.tap("iv_profile_pic");
        app.tap("Choose Photo");
        assertEquals("ProfilePicEditActivity", app.current().getClass().getSimpleName());
        Activity edit = app.current();

        // the gallery's part: the user picks a photo there, and it hands back the photo's content Uri
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/41");
        ShadowContentResolver resolver = shadowOf(edit.getContentResolver());
        resolver.registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(picked));
        app.settle();
        assertEquals("CropImageActivity", app.current().getClass().getSimpleName());
        app.tap("btn_crop");

        assertTrue(app.until(() -> server.accounts().picture("bob@acme") != null));
        assertTrue(app.until(() -> edit.findViewById(R.id.tv_picture_updated).isShown()));
        assertEquals(edit.getString(R.string.profile_picture_updated), ((TextView) edit.findViewById(R.id.tv_picture_updated)).getText().toString());
        // the company is told (799), and the picture is served back as the app fetches a user's picture
        assertNotNull(alice.await(f -> f.contains("id=\"799\"") && f.contains("<user>bob@acme</user>")));
        assertTrue(UserImageHandler.getInstance().downloadImage("bob@acme", 480));
        assertEquals(java.util.Collections.singletonList("bob_acme"), server.accounts().picturesServed());

        // Take Photo asks for the camera first; allowed, the camera app is started with the file to write
        app.tap("iv_profile_pic");
        app.tap("Take Photo");
        assertTrue(app.outside.stream().noneMatch(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())));
        app.allow();
        Intent capture = app.outside.get(app.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera's part: it writes the photo there and answers OK with no data
        Bitmap taken = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        taken.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // (through the descriptor: the descriptor's own close needs java.io opened to Robolectric on this JDK)
        android.os.ParcelFileDescriptor file = edit.getContentResolver().openFileDescriptor(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "w");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file.getFileDescriptor())) {
            out.write(jpeg.toByteArray());
        }
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        app.settle();
        // the crop screen has the camera's photo
        assertEquals("CropImageActivity", app.current().getClass().getSimpleName());
        Uri source = app.current().getIntent().getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE");
        try (java.io.InputStream in = app.current().getContentResolver().openInputStream(source)) {
            assertTrue(java.util.Arrays.equals(jpeg.toByteArray(), in.readAllBytes()));
        }
        app.tap("btn_crop");
        // uploaded again (Robolectric draws no pixels, so the bytes are those of the first): the company is told again
        int[] told = {0};
        assertNotNull(alice.await(f -> f.contains("id=\"799\"") && f.contains("<user>bob@acme</user>") && ++told[0] == 2));
        alice.close();
    }
}
