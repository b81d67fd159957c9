/*
 * Drives the signed-in app as bob through Robolectric against a server started for each test by
 * LocalServer, while alice is a second IM client on that server whose socket frames the tests
 * await. Each test walks a media flow through the app's own screens: the attach menu, a picker
 * result fed back with shadowOf, a title or preview screen, then send. It then checks the 504
 * frame alice gets and what the server stored. Helpers find dialog entries and list rows by their
 * text, and ContentProvider subclasses answer the contacts and media-store queries the app makes.
 */
package com.veldarix.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.helper.APPMediator;

import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.uiactivity.chat.TeamSettingsActivity;
import com.veldarix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Attachments, contact cards, locations and chat files between bob (the app) and alice (a second IM client). */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    /**
     * Started fresh in start and stopped in stop, so uploads and messages from one test never
     * carry over into the next.
     */
    private StubServer server;
    private ImPeer alice;
    /**
     * Id of the 1:1 chat between bob and alice, read from the server before the app signs in;
     * frames, rows and stored texts are all matched against it.
     */
    private long sid;

    @Before
    public void start() throws Exception {
        server = LocalServer.start();
        // Alice signs in before bob's app exists, so her socket is already open for everything the
        // server forwards to her once bob starts sending.
        alice = ImPeer.signIn(server, "alice@acme", "alice123");
        sid = server.chat().directSid("bob@acme", "alice@acme");
    }

    @After
    public void stop() throws Exception {
        SignInTest.endProcess();
        alice.close();
        server.stop();
    }

    /** Bob signed in, in his 1:1 chat with alice, opened as a tap on the contact does. */
    private Driver chatWithAlice() throws Exception {
        Driver app = Driver.signIn("bob@acme", "bob123");
        // Both steps are asserted, so a sign-in that never reaches HomeActivity fails here rather
        // than somewhere in the test body.
        assertTrue(app.await("HomeActivity"));
        assertTrue(app.openChat(sid, "alice@acme"));
        return app;
    }

    /** Picks the named entry of the newest list dialog showing (the attach menu, the picture options). */
    private static void choose(Driver app, String entry) throws Exception {
        // A copy of the shown dialogs is walked from its end, so the most recently shown dialog
        // with a matching entry wins even while an older menu is still listed.
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int d = shown.size() - 1; d >= 0; d--) {
            Dialog dialog = shown.get(d);
            // Both the framework and the androidx AlertDialog expose a ListView; any other dialog
            // yields null and is skipped, as is one that is no longer showing.
            ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                    : dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getListView() : null;
            if (list == null || !dialog.isShowing()) continue;
            ListAdapter items = list.getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                // Entries are compared with equals against the adapter item, so the text must
                // match exactly, for example "Pick a file".
                if (entry.equals(items.getItem(i))) {
                    // performItemClick with a null view fires the list's item listener for
                    // position i; settle then lets the chosen action run before the caller looks
                    // for its result.
                    list.performItemClick(null, i, i);
                    app.settle();
                    return;
                }
            }
        }
        // Reached only when no showing list dialog holds the entry, which fails the calling test.
        throw new AssertionError("no entry " + entry);
    }

    private static boolean shows(Driver app, String idOrText) {
        try {
            // Unlike a plain lookup this also requires the view to be on screen; an
            // IllegalArgumentException from find is taken as no such view and gives false, so
            // callers can poll it.
            return app.find(idOrText).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The 504 alice's socket got with the given message type and text. */
    private String toAlice(int msgtype, String text) throws Exception {
        // All three parts must be in one frame: the 504 id, the exact msgtype element and the
        // text, so a frame with the same text but another type is not taken.
        String frame = alice.await(f -> f.contains("id=\"504\"") && f.contains("<msgtype>" + msgtype + "</msgtype>") && f.contains(text));
        assertNotNull("alice got no 504 with " + text, frame);
        // The frame is passed as the assertion message, so a failing check prints what alice
        // actually got.
        assertTrue(frame, frame.contains("<fromuser>bob@acme</fromuser>") && frame.contains("<sid>" + sid + "</sid>"));
        return frame;
    }

    /** Bob's attach menu, Pick a file: the document picker (a host) hands back the named document; its title and comment, Send. */
    private static void pickAndSend(Driver app, String name, byte[] bytes, String title, String comment) throws Exception {
        // The chat activity is kept before the menu opens, because the picker request and its
        // result both go through this activity, not whatever screen is current later.
        Activity chat = app.current();
        app.tap("iv_more_action");
        choose(app, "Pick a file");
        // The request is taken from the chat's queue of activities started for a result; it must
        // be an ACTION_OPEN_DOCUMENT intent.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        Uri doc = Uri.parse("content://com.example.documents/document/" + name);
        // The supplier makes a new ByteArrayInputStream on each call, so each time the app opens
        // the Uri it reads the bytes from the start.
        shadowOf(chat.getContentResolver()).registerInputStreamSupplier(doc, () -> new ByteArrayInputStream(bytes));
        // Delivering the result with the picker's own intent is what ties it to the pending
        // request.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(doc));
        assertTrue(app.await("TitleCommentScreenActivity"));
        Activity titled = app.current();
        // Waits until the title field is filled from the document name: for report.txt the field
        // reads report, and report.txt starts with "report."; an empty field gives a lone dot,
        // which no name used here starts with.
        assertTrue(app.until(() -> name.startsWith(((TextView) app.find("et_title")).getText() + ".")));
        app.type("et_title", title);
        app.type("et_comment", comment);
        // The send is a menu item of the title screen, so it is clicked through the activity's
        // shadow; the step ends only when that screen finishes.
        shadowOf(titled).clickMenuItem(R.id.snd_button);
        assertTrue(app.until(titled::isFinishing));
    }

    /**
     * A 64 by 48 ARGB bitmap filled with one colour and encoded as PNG at quality 100, so each
     * colour gives its own bytes to compare after upload.
     */
    private static byte[] png(int color) {
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void pickedFileIsUploadedAndReachesAlice() throws Exception {
        // Two sends follow in a row: a text file renamed to budget with a comment, then a PNG that
        // keeps the title harbor and has no comment.
        Driver app = chatWithAlice();
        byte[] bytes = "Q3 numbers: 42\n".getBytes(StandardCharsets.UTF_8);
        pickAndSend(app, "report.txt", bytes, "budget", "for review");
        pickAndSend(app, "harbor.png", png(Color.BLUE), "harbor", "");
        // uploaded under the title, stored by the server, and the message with its link reaches alice
        String frame = toAlice(10, "budget.txt");
        // The message body is JSON inside the XML frame with its quotes escaped as &quot;, so the
        // link check looks for the escaped key followed by an http value.
        assertTrue(frame, frame.contains("for review") && frame.contains("link&quot;:&quot;http"));
        // The server stores the upload under the typed title plus the original extension,
        // budget.txt, and its bytes must equal the picked file's.
        assertArrayEquals(bytes, server.chat().uploaded("bob@acme", "budget.txt"));
        // bob's local path and his own transfer state stay on his phone, for the photo too
        for (String sent : new String[]{frame, toAlice(10, "harbor.png")}) {
            // Each of the two frames must hold none of these strings, whether as plain text or as
            // escaped JSON keys such as completed, upload or error.
            assertTrue(sent, !sent.contains("Uploading Files") && !sent.contains("&quot;completed&quot;")
                    && !sent.contains("&quot;upload&quot;") && !sent.contains("&quot;error&quot;"));
        }
    }

    /** A message typed by alice's client into the 1:1 chat; returns its server id. */
    private long aliceSends(int msgtype, String msg) throws Exception {
        // A client id unique to this send, so the 506 awaited below is the reply to this message
        // and not to an earlier one.
        String cid = "c" + System.nanoTime();
        // The text goes in CDATA, so escaped JSON such as the file messages resent below reaches
        // the server without being parsed as markup.
        alice.send("<Message id=\"504\"><msgtype>" + msgtype + "</msgtype><fromuser>alice@acme</fromuser><cid>" + cid + "</cid><sid>" + sid
                + "</sid><msg><![CDATA[" + msg + "]]></msg><commentvia></commentvia><extramsg></extramsg><shareid></shareid></Message>");
        String ack = alice.await(f -> f.contains("id=\"506\"") && f.contains(cid));
        assertNotNull("no 506", ack);
        // The DOTALL regex swaps the whole frame for the digits inside smsgid; with no smsgid the
        // string stays unchanged and parseLong throws, failing the test.
        return Long.parseLong(ack.replaceAll("(?s).*<smsgid>(\\d+)</smsgid>.*", "$1"));
    }

    /** The chat's row of that message; as the user's finger does, the list scrolls down a page at a time until it shows. */
    private static android.view.View row(Driver app, long smsgid) throws Exception {
        ListView list = (ListView) app.find("listview_grpchat");
        // At most ten pages: each pass checks the visible children, and only when it finds nothing
        // does the update step scroll by one list height and settle; after ten misses the result
        // is null.
        for (int page = 0; page < 10; page++, list.scrollListBy(list.getHeight()), app.settle()) {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Child i of the list shows adapter position firstVisible plus i, so the item
                // there tells which message that child draws.
                Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                // Rows are ContentValues whose smsgid is read as a string, hence the comparison
                // with the id as text; items of other types are passed over.
                if (item instanceof ContentValues && ("" + smsgid).equals(((ContentValues) item).getAsString("smsgid"))) return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void tappedIncomingFileIsDownloadedAndListedUnderChatFiles() throws Exception {
        // alice's client sends bob a photo and a file as the app sends them: the messages bob's app sent, as the server got them
        byte[] bytes = "minutes of monday\n".repeat(200).getBytes(StandardCharsets.UTF_8);
        Driver app = chatWithAlice();
        pickAndSend(app, "harbor.png", png(Color.BLUE), "harbor", "");
        pickAndSend(app, "minutes.txt", bytes, "minutes", "");
        // Waiting until alice receives the minutes message makes sure both sends are stored before
        // the texts are read.
        toAlice(10, "minutes.txt");
        // The chat's stored texts, the photo message then the minutes message; alice sends both
        // back as her own, so bob's app receives the same bodies it sent.
        List<String> sent = server.chat().texts(sid);
        long photo = aliceSends(10, sent.get(0));
        long smsgid = aliceSends(10, sent.get(1));
        // Downloads land in the app's external files folder under the media subfolder, each named
        // title_smsgid with its extension, as the two File paths below expect.
        String media = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Media/";
        // Manage media as it starts, on mobile data: an image is downloaded as its row comes into view, a file on a tap
        File picture = new File(media + "harbor_" + photo + ".png");
        // row is called afresh on each poll because list children are recycled while it scrolls;
        // the picture counts as shown only once its attachment view has a drawable.
        assertTrue(app.until(() -> row(app, photo) != null && picture.exists()
                && ((android.widget.ImageView) row(app, photo).findViewById(R.id.iv_attachment)).getDrawable() != null));
        // The downloaded picture must be byte for byte the PNG bob uploaded earlier.
        assertArrayEquals(server.chat().uploaded("bob@acme", "harbor.png"), Files.readAllBytes(picture.toPath()));
        assertTrue(app.until(() -> row(app, smsgid) != null && row(app, smsgid).findViewById(R.id.ll_attach_download).isShown()));
        // The minutes file is 18 bytes repeated 200 times, 3600 bytes; 3600 / 1024 = 3.515...,
        // shown to two places as 3.52 KB.
        assertEquals("3.52 KB", ((TextView) row(app, smsgid).findViewById(R.id.tv_attach_size)).getText().toString());
        File saved = new File(media + "minutes_" + smsgid + ".txt");
        // Unlike the picture, the file is not fetched when its row shows; only the tap on the
        // download control saves it.
        assertTrue(!saved.exists());
        app.tap(row(app, smsgid).findViewById(R.id.ll_attach_download));
        assertTrue(app.until(saved::exists));
        // once downloaded, a tap opens it in a viewer app of the phone
        app.outside.clear();
        app.tap(row(app, smsgid).findViewById(R.id.ll_file));
        assertTrue(app.until(() -> !app.outside.isEmpty()));
        // The launched intent carries the viewing intent in EXTRA_INTENT, and that intent's data
        // Uri must point at the saved file.
        Intent view = app.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("minutes_" + smsgid + ".txt"));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // If the viewer tap left another activity on top, it is finished so the chat comes back
        // before its menu is used.
        if (!(app.current() instanceof StreamsActivity)) app.current().finish();
        assertTrue(app.await("StreamsActivity"));
        // chat files: all files lists bob's two and alice's two; your files only bob's own
        shadowOf(app.current()).clickMenuItem(R.id.all_files);
        assertTrue(app.await("ShowFilesActivity"));
        // Four files: the photo and minutes file bob sent, and the same two that alice sent back.
        assertTrue(app.until(() -> ((ListView) app.find("listview")).getAdapter().getCount() == 4));
        app.current().finish();
        assertTrue(app.await("StreamsActivity"));
        shadowOf(app.current()).clickMenuItem(R.id.your_files);
        assertTrue(app.await("ShowFilesActivity"));
        // This count is read once after a settle rather than polled, and must hold only bob's own
        // two.
        app.settle();
        assertEquals(2, ((ListView) app.find("listview")).getAdapter().getCount());
    }

    /** A provider of rows to read only, as the pickers' providers are used here. */
    abstract static class ReadOnlyRows extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The phone's contacts provider (a host): Paula with a mobile number and a work e-mail. */
    public static class PhoneContacts extends ReadOnlyRows {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The Uri path alone picks the answer: a contact path ending in 7 gets the contact
            // row, and every other query gets the data columns.
            String path = uri.getPath();
            if (path.startsWith("/contacts/7")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "has_phone_number", "display_name"});
                c.addRow(new Object[]{"7", "1", "Paula Plumber"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"contact_id", "display_name", "data1", "data2"});
            // Phone and e-mail rows come back only when the single selection argument is contact
            // id 7; any other query gets an empty cursor with those columns.
            if (args != null && args.length == 1 && "7".equals(args[0]) && path.startsWith("/data/phones")) {
                c.addRow(new Object[]{"7", "Paula Plumber", "555-0142", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
            } else if (args != null && args.length == 1 && "7".equals(args[0]) && path.startsWith("/data/emails")) {
                c.addRow(new Object[]{"7", "Paula Plumber", "paula@pipes.example", ContactsContract.CommonDataKinds.Email.TYPE_WORK});
            }
            return c;
        }
    }

    @Test
    public void contactCardWithThePickedFieldsReachesAlice() throws Exception {
        // Registering under the contacts authority routes the app's contact queries to
        // PhoneContacts; reading them also needs the permission granted next.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Driver app = chatWithAlice();
        Activity chat = app.current();
        app.tap("iv_more_action");
        choose(app, "Send Contact");
        // the phone's contact picker (a host) hands back the chosen contact
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        // The app's contact picker request must be an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The returned Uri is the contacts content Uri with 7 appended, the path PhoneContacts
        // answers with its one contact.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertTrue(app.await("ContactPreviewActivity"));
        Activity preview = app.current();
        // The e-mail showing means the preview has finished both its phone and its e-mail queries.
        assertTrue(app.until(() -> shows(app, "paula@pipes.example")));
        // every field starts picked; bob leaves out the e-mail address
        app.tap("paula@pipes.example");
        app.tap("Send");
        assertTrue(app.until(preview::isFinishing));
        String frame = toAlice(31, "Paula Plumber");
        // The mobile number 555-0142 is expected without its dash, as 5550142.
        assertTrue(frame, frame.contains("5550142"));
        assertTrue(frame, !frame.contains("paula@pipes.example"));
    }

    /** The phone's media store (a host): the rows the app's query of MediaStore.Files gets. */
    public static class MediaRows extends ReadOnlyRows {
        /**
         * Static because Robolectric makes the provider object; each test using it clears and
         * fills the list before registering the provider.
         */
        static final List<File> files = new ArrayList<>();
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "mime_type", "bucket_display_name", "date_added"});
            // Every row claims a video/mp4 file in the Camera bucket whatever folder it lies in;
            // date_added is the file's modification time in seconds.
            for (File f : files) c.addRow(new Object[]{f.getPath(), "video/mp4", "Camera", f.lastModified() / 1000});
            return c;
        }
    }

    @Test
    public void galleryPicksUpToTheLimitAndSendsThemToAlice() throws Exception {
        // The clips are written under the app's cache directory, and mkdirs must create the
        // folder, so the assertion fails if it already exists.
        File camera = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        assertTrue(camera.mkdirs());
        MediaRows.files.clear();
        // Eleven clips, one more than the limit the test checks for.
        for (int i = 1; i <= 11; i++) {
            File clip = new File(camera, "clip" + i + ".mp4");
            Files.write(clip.toPath(), ("clip number " + i).getBytes(StandardCharsets.UTF_8));
            MediaRows.files.add(clip);
        }
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Driver app = chatWithAlice();
        Activity chat = app.current();
        app.tap("iv_more_action");
        choose(app, "Gallery");
        assertTrue(app.await("PhotoPickerActivity"));
        Activity picker = app.current();
        // The picker lists buckets by name, and Camera is the only bucket MediaRows reports.
        assertTrue(app.until(() -> shows(app, "Camera")));
        app.tap("Camera");
        RecyclerView grid = (RecyclerView) app.find("photoRecyclerView");
        for (int i = 0; i < 11; i++) {
            // Scrolling to position i first makes the grid bind a view holder for it, so
            // findViewHolderForAdapterPosition has one to return.
            grid.scrollToPosition(i);
            app.settle();
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image_view).performClick();
        }
        app.settle();
        // the eleventh is refused: ten is the chat's attachment limit
        assertEquals("can't select more than 10 media items", ShadowToast.getTextOfLatestToast());
        assertEquals("10/10", ((TextView) app.find("tv_selected_images")).getText().toString());
        shadowOf(picker).clickMenuItem(R.id.photoPickDone);
        // Done on the picker's menu leads away from it; the next screen must be the attachment
        // screen counting all ten.
        assertTrue(app.until(() -> app.current() != picker));
        Activity attach = app.current();
        assertEquals("FileAttachmentActivity", attach.getClass().getSimpleName());
        assertEquals("10 of 10", ((TextView) app.find("tv_attachment_count")).getText().toString());
        app.type("et_attachment_caption", "holiday");
        app.tap("iv_attachment_send");
        // Send returns to the chat activity kept before the menu was opened.
        assertTrue(app.until(() -> app.current() == chat));
        // all ten are uploaded, then one message with the ten files reaches alice
        String frame = toAlice(11, "holiday");
        // Splitting on the escaped link key gives one more part than there are links: ten links
        // give eleven parts, and the count is ten.
        assertEquals(frame, 10, frame.split("link&quot;").length - 1);
        // clip10 is checked by name and content, and the eleventh clip must not appear in the
        // frame at all.
        assertArrayEquals("clip number 10".getBytes(StandardCharsets.UTF_8), server.chat().uploaded("bob@acme", "clip10.mp4"));
        assertTrue(frame, !frame.contains("clip11.mp4"));
    }

    @Test
    public void twoClipsOfOneNameFromTwoFoldersEachReachAlice() throws Exception {
        MediaRows.files.clear();
        // Both files are called party.mp4, and MediaRows puts both in the Camera bucket, so the
        // album lists two clips with one name.
        for (String folder : new String[]{"DCIM/Camera", "Movies"}) {
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), folder);
            assertTrue(dir.mkdirs());
            File clip = new File(dir, "party.mp4");
            Files.write(clip.toPath(), ("the party from " + folder).getBytes(StandardCharsets.UTF_8));
            MediaRows.files.add(clip);
        }
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Driver app = chatWithAlice();
        Activity chat = app.current();
        app.tap("iv_more_action");
        choose(app, "Gallery");
        assertTrue(app.await("PhotoPickerActivity"));
        Activity picker = app.current();
        assertTrue(app.until(() -> shows(app, "Camera")));
        app.tap("Camera");
        RecyclerView grid = (RecyclerView) app.find("photoRecyclerView");
        for (int i = 0; i < 2; i++) {
            grid.scrollToPosition(i);
            app.settle();
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image_view).performClick();
        }
        app.settle();
        shadowOf(picker).clickMenuItem(R.id.photoPickDone);
        assertTrue(app.until(() -> app.current() != picker));
        app.tap("iv_attachment_send");
        assertTrue(app.until(() -> app.current() == chat));
        // one message with two links; alice gets each clip from its own link
        String frame = toAlice(11, "party.mp4");
        // Fetching the links needs alice's token, sent as the X-AUTH-TOKEN header on each request.
        String token = ConnectMeTest.NodePeer.token(server, "alice@acme", "alice123");
        List<String> got = new ArrayList<>();
        // Each part after the escaped link key starts with the URL; it is cut at the next escaped
        // quote and its JSON-escaped slashes are turned back into plain ones.
        for (String part : frame.split("link&quot;:&quot;")) {
            if (!part.startsWith("http")) continue;
            java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(part.substring(0, part.indexOf("&quot;")).replace("\\/", "/")).openConnection();
            get.setRequestProperty("X-AUTH-TOKEN", token);
            got.add(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        }
        // Sorting removes any dependence on link order; two different bodies show each link served
        // its own clip rather than both serving one file.
        got.sort(null);
        assertEquals(java.util.Arrays.asList("the party from DCIM/Camera", "the party from Movies"), got);
    }

    @Test
    public void currentLocationReachesAlice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Driver app = chatWithAlice();
        Activity chat = app.current();
        app.tap("iv_more_action");
        choose(app, "Share Location");
        assertTrue(app.await("LocationActivity"));
        Activity screen = app.current();
        // the map host (Play services) is not on this device: a stand-in map is handed over as getMapAsync would
        IGoogleMapDelegate map = (IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false
                        : method.getReturnType().isPrimitive() && method.getReturnType() != void.class ? 0 : null);
        ((OnMapReadyCallback) screen).onMapReady(new GoogleMap(map));
        // Settling after onMapReady lets the screen finish its map setup before a location is
        // reported.
        app.settle();
        // the phone's location service reports where bob is
        LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.7128);
        here.setLongitude(-74.006);
        here.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to listeners registered with the location manager; the
        // settle after it lets the screen take it in.
        shadowOf(locations).simulateLocation(here);
        app.settle();
        app.tap("Send current location");
        assertTrue(app.until(() -> app.current() == chat));
        // The location message is msgtype 30 and must carry both coordinates as set here.
        String frame = toAlice(30, "40.7128");
        assertTrue(frame, frame.contains("-74.006"));
    }

    @Test
    public void teamPictureChosenByTheOwnerIsUploaded() throws Exception {
        // Bob owns the new team and alice is its member, so she is among those told of the picture
        // change.
        long team = server.chat().addTeam("bob@acme", "Launch Pics", 0, "alice@acme");
        Driver app = Driver.signIn("bob@acme", "bob123");
        assertTrue(app.await("HomeActivity"));
        // TeamSettingsActivity is started directly with the team name and the team sid as text in
        // its extras.
        Intent intent = new Intent(app.current(), TeamSettingsActivity.class);
        intent.putExtra("tname", "Launch Pics");
        intent.putExtra("sid", "" + team);
        app.current().startActivity(intent);
        assertTrue(app.await("TeamSettingsActivity"));
        // the team's picture opens the picture screen, where the owner's tap offers a new one
        assertTrue(app.until(() -> app.find("iv_group_profile_img").hasOnClickListeners()));
        app.tap("iv_group_profile_img");
        assertTrue(app.await("ProfilePicEditActivity"));
        Activity edit = app.current();
        app.tap("iv_profile_pic");
        choose(app, "Choose Photo");
        // the gallery's part: it hands back the picked photo's content Uri
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        // The app's gallery request must be an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/77");
        // Opening the picked Uri yields a green PNG, different from the blue one used in the other
        // tests.
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png(Color.GREEN)));
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(app.await("CropImageActivity"));
        app.tap("btn_crop");
        // stored as the team's picture and alice is told
        assertTrue(app.until(() -> server.accounts().picture("" + team) != null));
        // Alice's socket must get a 799 frame naming the team id in its user element.
        assertNotNull(alice.await(f -> f.contains("id=\"799\"") && f.contains("<user>" + team + "</user>")));
    }
}
