/*
 * Shows one contact's profile screen, either a streams contact found through ContactsHandler or a
 * non-stream contact taken from phone contacts, imported contacts or a bare number, with the
 * person chosen by the "buddyname" extra. onCreate loads the contact details into the shared
 * contentValues field, sets the collapsing toolbar title and picture, and fills a RecyclerView of
 * number, email and extension rows through ProfileNumbersAdapter. The rows, toolbar buttons and
 * options menu start chats, audio calls, ConnectMe media, pinned items, file lists, notification
 * settings, favourite toggling and ringtone picking. A receiver registered in onCreate and removed
 * in onDestroy reloads the picture, the whole page or the row states when the matching
 * notifications arrive.
 */
package com.veldarix.mobile.uiactivity.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ImportedContactsHandler;
import com.veldarix.mobile.helper.PhoneContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.listeners.ActionCallBacks;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.ringtone.RingTonesActivity;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streamhelper.StreamConnectMeHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.chat.PinActivity;
import com.veldarix.mobile.uiactivity.chat.ShowFilesActivity;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.uiactivity.stream_notification.EnhancedNotificationActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileActivity extends BaseActivity {

    String TAG = UserProfileActivity.class.getCanonicalName();
    private ImageView ivUserProfileImage;
    /**
     * Holds the "buddyname" extra once onCreate runs; the receiver uses it to drop messages meant
     * for other contacts, and it is sent as "tname" to the notification settings screen.
     */
    private String strProfilePicName = "";
    /**
     * Agent details for the shown buddy from ContactsHandler, shared by nearly every method and
     * the adapter; it is refreshed by updateProfilepage, and its favorite and ringtone entries are
     * also changed in place by the favourite action and the ringtone result.
     */
    private ContentValues contentValues = null;
    private SubtitleCollapsingToolbarLayout collapsingToolbarLayout = null;
    private CoordinatorLayout coordinatorLayout = null;
    private AppBarLayout appBarLayout = null;
    private RecyclerView recyclerView = null;
    /**
     * Adapter for streams contacts and for phone contacts; the sms-feature notification refreshes
     * only this one, while the sms-permission notification refreshes both.
     */
    private ProfileNumbersAdapter profileNumbersAdapter = null;
    /**
     * Adapter for imported and bare-number contacts, kept apart from profileNumbersAdapter so each
     * notification can refresh the right list.
     */
    private ProfileNumbersAdapter nonStreamNumbersAdapter = null;


    /**
     * Receives the four topics registered in registerNotifications; its fields hold the last
     * intent's method, message and arguments, which the UI-thread Runnable reads after onReceive
     * returns.
     */
    private BroadcastReceiver userSettingsBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "UserProfileActivity.userSettingsBroadcastReceiver";
        String strMethod = "";
        String strMsg = "";
        String[] strArgList = null;

        public void onReceive(Context context, Intent intent) {
            try {

                strMethod = intent.getStringExtra("METHOD");
                strMsg = intent.getStringExtra("MESSAGE");
                strArgList = intent.getStringArrayExtra("ARGUMENTS");
                if (WSLog.DEBUG_LEVEL > 10)
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMsg " + strMsg);
                // Permission updates only need rows to be rebound (SMS icon visibility), so they
                // are handled here without the buddy filter below and never reach processResponse;
                // a null METHOD throws here and is logged by the catch.
                if (strMethod.equalsIgnoreCase("notification_sms_permissions_update")) {
                    if (profileNumbersAdapter != null) {
                        profileNumbersAdapter.notifyDataSetChanged();
                    }
                    if (nonStreamNumbersAdapter != null) {
                        nonStreamNumbersAdapter.notifyDataSetChanged();
                    }
                    return;
                } else {
                    // For other topics a non-null message must be this buddy's name or the
                    // contact-info topic string, otherwise the update is ignored; for example a
                    // picture update with message "alice" is dropped on bob's profile, while a
                    // null message always passes.
                    if (strMsg != null && !strProfilePicName.equalsIgnoreCase(strMsg) && !strMsg.equals("ws_notification_contact_info_update"))
                        return;
                }
                // Views may only be touched on the main thread, so the update is posted there
                // rather than run on the receiver's thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        processResponse(strMethod, strArgList);
                    }
                });
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }

        }

        // Dispatches the posted update: picture change reloads the image, contact-info change
        // rebuilds the whole page, and SMS feature change rebinds only the streams list; unknown
        // methods fall through and do nothing.
        private void processResponse(String strMethod, String[] strArgList) {
            try {
                switch (strMethod) {
                    case "notification_group_chat_picture_update": {
                        onGroupProfilePicUpdate();
                    }
                    break;
                    case "ws_notification_contact_info_update":
                        updateProfilepage();
                        break;
                    case "ws_notification_sms_feature_enable_disable":
                        if (profileNumbersAdapter != null) {
                            profileNumbersAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in processResponse :: " + e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate and setContentView so the inflated layout
            // picks up its attributes.
            ThemeHelper.getInstance().setTheme(this);
            // Android requires window features to be requested before content is set, which is why
            // this comes ahead of setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_user_profile);
            APPMediator.getInstance().setUserProfileActivity(this);
            collapsingToolbarLayout = (SubtitleCollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            ivUserProfileImage = (ImageView) findViewById(R.id.iv_user_profile_img);
            coordinatorLayout = findViewById(R.id.coordinatelayout_userprofile);
            appBarLayout = findViewById(R.id.appbar_layout);
            // Posted so it runs after the layout pass, once the image has a real height; it
            // pre-collapses the app bar by a share of that height, e.g. a 650 px image gives an
            // offset of 650 / 3.25 = 200 px.
            appBarLayout.post(() -> {
                try {
                    setAppBarOffset((int) (ivUserProfileImage.getHeight() / 3.25));
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in appBarLayout onPost : " + e);
                }
            });
            setToolBarActions();
            registerNotifications();
            // The toolbar and picture set up just above already read the "buddyname" extra
            // directly, so they do not depend on this field or on contentValues.
            strProfilePicName = getIntent().getStringExtra("buddyname");
            contentValues = ContactsHandler.getInstance().getAgentDetails(getIntent().getStringExtra("buddyname"));
            // Must follow the contentValues load because it reads the contact's status from it.
            updateUIOpeartion();
            // A missing "buddyname" extra makes trim() throw here, and the catch then skips the
            // detail setup below, leaving the lists empty.
            if (getIntent().getStringExtra("buddyname").trim().equals(ContactsHandler.getInstance().getLoggedInUser())) {
                ImageView imageView = (ImageView) findViewById(R.id.video_call);
                imageView.setVisibility(View.GONE);
            }

            WSLog.writeInfoLog(TAG, "is non stream user : " + getIntent().getBooleanExtra("non_stream", false));
            // The "non_stream" extra picks which list section is shown and filled; the same test
            // is repeated in updateProfilepage, onCreateOptionsMenu and the adapter.
            if (getIntent().getBooleanExtra("non_stream", false)) {
                setNonStreamBuddyDetails();
            } else {
                setBuddyDetails();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreate : " + e);
        }

    }

    /**
     * Hides header action icons by user kind: BVBU users lose chat and video, while a streams
     * contact whose status is "Pending" loses audio and video; non-stream contacts are never
     * hidden by the status test.
     */
    private void updateUIOpeartion() {
        try {
            if (APPMediator.getInstance().isBVBUSer()) {
                ((ImageView) findViewById(R.id.chat_option)).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.video_call)).setVisibility(View.GONE);
            } else if (!getIntent().getBooleanExtra("non_stream", false) && (contentValues != null &&
                    contentValues.containsKey("status") && contentValues.getAsString("status").equalsIgnoreCase("Pending"))) {
                ((ImageView) findViewById(R.id.audio_call)).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.video_call)).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateUIOpeartion : " + e);
        }
    }

    /**
     * Drives the app bar's behaviour as if the user had scrolled by offsetPx, so the header opens
     * partly collapsed; if the behaviour is not attached yet the cast or call throws and is only
     * logged.
     */
    private void setAppBarOffset(int offsetPx) {
        try {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
            // The consumed array is a throwaway; only the side effect of moving the bar is wanted.
            behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, offsetPx, new int[]{0, 0});
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setAppBarOffset : " + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver so no further notifications reach this finished screen.
        unRegisterNotifications();
    }

    /**
     * Clears any earlier registration of this receiver first, then adds it for the four topics
     * that onReceive and processResponse handle.
     */
    private void registerNotifications() {
        try {
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(userSettingsBroadcastReceiver, "notification_group_chat_picture_update");
            WSNotification.getInstance().registerNotification(userSettingsBroadcastReceiver, "ws_notification_contact_info_update");
            WSNotification.getInstance().registerNotification(userSettingsBroadcastReceiver, "ws_notification_sms_feature_enable_disable");
            WSNotification.getInstance().registerNotification(userSettingsBroadcastReceiver, "notification_sms_permissions_update");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception " + e);
        }
    }


    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(userSettingsBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception " + e);
        }
    }

    /**
     * Sets the collapsing toolbar title and subtitle, then starts the picture load; it is also
     * rerun by updateProfilepage after a contact-info change.
     */
    public void setToolBarActions() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String strBuddyName = getIntent().getStringExtra("buddyname");
            // The title falls back in order: imported contact name, phone contact name,
            // ContactsHandler display name, and finally the raw buddy name, each step taken only
            // when the previous result is null or empty.
            String name = ImportedContactsHandler.getInstance().getName(ImportedContactsHandler.getInstance().getBuddyDetails(strBuddyName));
            if (name == null || name.isEmpty()) {
                name = PhoneContactsHandler.getInstance().getName(strBuddyName);
            }
            if (name == null || name.isEmpty()) {
                name = ContactsHandler.getInstance().getDisplayName(strBuddyName);
            }
            if (name == null || name.isEmpty()) {
                name = strBuddyName;
            }
            ArrayList<String> array = CMNewSessionHelper.getInstance().getMeetingRoomsList();
            // The subtitle reads "Meeting Room User" when the buddy is in the meeting-rooms list,
            // or is the logged-in user with the "is_meeting_room_user" preference set; otherwise
            // it is blank.
            String subTitle = (strBuddyName != null && (array.contains(strBuddyName) || (strBuddyName.equals(ContactsHandler.getInstance().getLoggedInUser()) && WSSharePreferences.getInstance().getBoolean("is_meeting_room_user")))) ? "Meeting Room User" : "";
            collapsingToolbarLayout.setTitle(name == null ? "" : name);
            collapsingToolbarLayout.setSubtitle(subTitle);

            setGroupImage();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setToolBar : " + e);
        }
    }

    /**
     * Loads the square profile bitmap off the main thread, then on the main thread sizes the image
     * view, shows the bitmap or a default drawable, and wires the click; each call starts a new
     * thread, and picture updates call it again.
     */
    private void setGroupImage() {
        try {
            ImageLoader imageLoader = new ImageLoader(this);
            Thread thread = new Thread(() -> {
                try {
                    Bitmap imageBitmap = imageLoader.getImageBitmap_Square(getIntent().getStringExtra("buddyname"));
                    runOnUiThread(new Thread(() -> {
                        WSLog.writeErrLog(TAG, "[setGroupImage Came here ");
                        // The resize helper is told whether a real bitmap exists so it can size
                        // the view for a picture or for the default image.
                        UtilStreamHandler.getInstance().reSizeImageView(this, ivUserProfileImage, (imageBitmap == null ? false : true));
                        if (imageBitmap != null) {
                            ivUserProfileImage.setImageBitmap(imageBitmap);
                        } else {
                            ivUserProfileImage.setImageResource(R.drawable.default_background_profile_call);
                        }
                        // With a picture, a tap opens the picture editor with ispicexist true;
                        // without one, only the user's own profile offers upload choices, and a
                        // tap on someone else's empty picture does nothing.
                        ivUserProfileImage.setOnClickListener(view -> {
                            try {
                                if (imageBitmap != null) {
                                    Intent intent = new Intent(this, ProfilePicEditActivity.class);
                                    intent.putExtra("buddyname", getIntent().getStringExtra("buddyname"));
                                    intent.putExtra("isselfprofile", isSelfUser());
                                    intent.putExtra("ispicexist", (imageBitmap == null ? false : true));
                                    startActivity(intent);
                                } else if (isSelfUser()) {
                                    WSLog.writeInfoLog(TAG, "onclick :::::: " + getIntent().getStringExtra("buddyname"));
                                    showUploadOptions();
                                }
                            } catch (Exception e) {
                                WSLog.writeErrLog(TAG, "Exception in onClick ;; " + e);
                            }
                        });

                    }));
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[setGroupImage] 1 Exception : " + e);
                }
            });
            thread.start();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setGroupImage ");
        }
    }

    /**
     * Treats the profile as the user's own when the agent id equals the logged-in user or the
     * "isselfprofile" extra is true; when contentValues is null the first test throws, the empty
     * catch swallows it, and false is returned without the extra being checked.
     */
    private boolean isSelfUser() {
        try {
            if ((contentValues.getAsString("agentid") != null && contentValues.getAsString("agentid").
                    equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser()))) {
                return true;
            } else if (getIntent().getBooleanExtra("isselfprofile", false)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private void onGroupProfilePicUpdate() {
        try {
            // The cached bitmap for this buddy is dropped before reloading, so the new picture is
            // fetched instead of the cached one being shown again.
            APPMediator.getInstance().imageCache.remove(strProfilePicName);
            setGroupImage();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onGroupProfilePicUpdate] : " + e);
        }
    }

    /**
     * Offers two choices in a list dialog; the chosen index decides which request code is sent on
     * to the picture editor.
     */
    private void showUploadOptions() {
        try {
            // Pass an array of options to the adapter
            String[] options = {"Take Photo", "Choose Photo"};
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, options);

            // Create the alert dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Set the adapter and click listener
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                // Index 0 sends request code 8 and index 1 sends 9; any other index is ignored.
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position of the selected item
                    switch (which) {
                        case 0:
                            // Take Photo
                            onSelectUploadOption(8);
                            break;
                        case 1:
                            // Choose Photo
                            onSelectUploadOption(9);
                            break;
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showUploadOptions : " + e);
        }
    }

    /**
     * Opens the picture editor for this buddy with the chosen request code in "reqfrom", together
     * with the self-profile flag.
     */
    private void onSelectUploadOption(int reqFrom) {
        try {
            Intent intent = new Intent(this, ProfilePicEditActivity.class);
            intent.putExtra("buddyname", getIntent().getStringExtra("buddyname"));
            intent.putExtra("isselfprofile", isSelfUser());
            intent.putExtra("reqfrom", reqFrom);
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onSelectUploadOption : " + e);
        }
    }

    /**
     * Opens the direct chat screen without animation; the stream screen's "sid" and "tname" come
     * from the extras built here.
     */
    public void onClickStreamChat(View view) {
        try {
            Intent intent = new Intent(this, StreamsActivity.class);
            Bundle extras = new Bundle();
            // Non-stream contacts have no stream id, so an empty sid is sent and the raw buddy
            // name serves as both title and phone number; streams contacts send their stored sid
            // and agent id.
            if (getIntent().getBooleanExtra("non_stream", false)) {
                extras.putString("sid", "");
                extras.putBoolean("direct", true);
                extras.putString("tname", getIntent().getStringExtra("buddyname"));
                extras.putString("phnumber", getIntent().getStringExtra("buddyname"));
            } else {
                extras.putString("sid", contentValues.getAsString("sid"));
                extras.putBoolean("direct", true);
                extras.putString("tname", contentValues.getAsString("agentid"));
            }
            intent.putExtras(extras);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onClickStreamChat : " + e);
        }
    }

    /**
     * Starts a softphone call through SoftPhoneHandler once the audio permission is held; without
     * it, the permission is requested and the method returns, so the user has to start the call
     * again after granting.
     */
    public void makeAudioCall(String strNumber, JSONArray arr) {
        try {
            if (!PermissionUtil.isPermissionGranted(this, PermissionManager.getPermissionInstance().getAudioCallPermission())) {
                PermissionManager.getPermissionInstance().checkPermissionAndASk(this, PermissionManager.getPermissionInstance().getAudioCallPermission());
                return;
            }
            WSLog.writeInfoLog(TAG, "makeAudioCall ::::::: " + contentValues + " : strNumber : " + strNumber);
            JSONObject json = new JSONObject();
            // The numbers list goes in as its JSON text, next to the number to dial and the
            // contact's user type, which is null when no agent details were loaded.
            json.put("NUMBERS", arr.toString());
            json.put("CALL_TO_NUMBER", strNumber);
            json.put("usertype", contentValues != null ? contentValues.getAsInteger("usertype") : null);
            SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(this, json, false, -1);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onClickAudioCall : " + e);
        }
    }

    /**
     * Builds the number list for a non-stream call from the best source: a phone contact's stored
     * "numberlist" JSON, an imported contact's numbers, or a one-row list holding the bare buddy
     * name.
     */
    public void makeNonStreamAudioCall(String strNumber) {
        try {
            JSONArray arr;
            // Extras are checked in order, so a contact flagged as both phone and imported takes
            // the phone contact list.
            if (getIntent().getBooleanExtra("phone_contact", false)) {
                ContentValues contentValues = PhoneContactsHandler.getInstance().getBuddyDetails(getIntent().getStringExtra("buddyname"));
                arr = new JSONArray(contentValues.getAsString("numberlist"));
            } else if (getIntent().getBooleanExtra("imported_contact", false)) {
                ContentValues contentValues = ImportedContactsHandler.getInstance().getBuddyDetails(getIntent().getStringExtra("buddyname"));
                arr = ImportedContactsHandler.getInstance().getNumbers(contentValues);
            } else {
                arr = getPstnNumberArr();
            }
            JSONObject json = new JSONObject();
            json.put("NUMBERS", arr.toString());
            json.put("CALL_TO_NUMBER", strNumber);
            SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(this, json, false, -1);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[makeNonStreamAudioCall] Exception : " + e);
        }
    }

    /**
     * Header audio button: non-stream contacts dial the imported contact's phone number, and
     * streams contacts dial their agent id with all agent numbers as alternatives.
     */
    public void onClickAudioCall(View view) {
        try {
            // This branch looks only at imported contacts, even when the screen was opened for a
            // phone contact; makeNonStreamAudioCall then picks the number list by the extras.
            if (getIntent().getBooleanExtra("non_stream", false)) {
                ContentValues contentValues = ImportedContactsHandler.getInstance().getBuddyDetails(getIntent().getStringExtra("buddyname"));
                String strNumber = ImportedContactsHandler.getInstance().getPhoneNumber(contentValues);
                makeNonStreamAudioCall(strNumber);
            } else {
                String strNumber = contentValues.getAsString("agentid");
                JSONArray arr = ContactsHandler.getInstance().getAgentPhoneNumbers(strNumber);
                makeAudioCall(strNumber, arr);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onClickAudioCall : " + e);
        }
    }

    /**
     * Header video button; it refuses self calls and then checks, in order, for a running
     * ConnectMe room and an active native call before opening the media menu for this agent and
     * sid.
     */
    public void onClickVideoCall(View view) {
        try {
            String loggedinuser = ContactsHandler.getInstance().getLoggedInUser();
            String sid = contentValues.getAsString("sid");
            String agentId = contentValues.getAsString("agentid");
            // Comparing against the agent id means a null agent id passes this check, since
            // equalsIgnoreCase(null) is false.
            if (loggedinuser.equalsIgnoreCase(agentId)) {
                Toast.makeText(this, "Self Connect call not supported", Toast.LENGTH_SHORT).show();
                return;
            }
            // Any open room blocks a new session; only the first matching condition shows its
            // toast.
            if (ConnectMeHandler.getInstance().getRoomList().size() > 0) {
                Toast.makeText(this, WorldSmartAlerts.ALERTMESSAGE_ALREADY_RUNNING_CONNECTME_SESSION, Toast.LENGTH_SHORT).show();
            } else if (NativeCallHandler.getInstance().isOnNativeCall()) {
                Toast.makeText(this, WorldSmartAlerts.NATIVE_CALL_ALTERT, Toast.LENGTH_SHORT).show();
            } else {
                StreamConnectMeHandler.getInstance().showAllMediaMenu(this, agentId, true, sid);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onClickVideoCall : " + e);
        }

    }


    /**
     * Strips special characters from a row's number before calling, e.g. a formatted number with
     * brackets, spaces and dashes becomes digits only for the softphone.
     */
    public void onClickNonStreamUserCall(String strNumber) {
        try {
            strNumber = SoftPhoneHandler.getInstance().trimSpecialChars(strNumber);
            makeNonStreamAudioCall(strNumber);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickCompanyCall] Exception : " + e);
        }
    }


    /**
     * Opens a direct SMS-style chat to the number with an empty sid, then notifies other screens
     * to close their group chat window and closes this profile.
     */
    public void onClickProfileSMS(String strNumber) {
        try {
            Intent intent = new Intent(this, StreamsActivity.class);
            Bundle extras = new Bundle();
            extras.putString("sid", "");
            extras.putBoolean("direct", true);
            extras.putString("tname", strNumber);
            extras.putString("phnumber", strNumber);
            intent.putExtras(extras);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

            // Sent after the chat is started so the closing screens do not run ahead of the new
            // one.
            WSNotification.getInstance().sendNotification("notification_update_group_chatwindow_finish", "");
            finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickCompanyCall] Exception : " + e);
        }

    }

    /**
     * Fills the streams section: shows it and hides the non-stream one, hides chat and call
     * actions on the user's own profile, shows the user id unless the contact is VPBX, and binds
     * the contact rows.
     */
    public void setBuddyDetails() {
        try {
            findViewById(R.id.ll_stream).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_non_stream).setVisibility(View.GONE);

            if (isSelfUser()) {
                findViewById(R.id.ll_chat_call_cm).setVisibility(View.GONE);
            } else {
                findViewById(R.id.ll_chat_call_cm).setVisibility(View.VISIBLE);
            }
            // The user id row is hidden only when a "vpbx" value exists and ContactsHandler marks
            // it as VPBX; a contact with no "vpbx" key keeps the row.
            boolean isVPBXUser = (contentValues.containsKey("vpbx") && ContactsHandler.getInstance().isVPBXUser(contentValues.getAsString("vpbx")));
            findViewById(R.id.ll_userid).setVisibility(isVPBXUser ? View.GONE : View.VISIBLE);
            TextView tvUserId = (TextView) findViewById(R.id.tv_userid);
            tvUserId.setText(contentValues.getAsString("agentid"));
            RecyclerView rvData = (RecyclerView) findViewById(R.id.rv_stream);
            // Nested scrolling is turned off so the list moves with the collapsing layout rather
            // than scrolling on its own.
            rvData.setNestedScrollingEnabled(false);
            rvData.setHasFixedSize(false);
            rvData.setLayoutManager(new LinearLayoutManager(this));
            JSONArray array = getStreamsContactDetails(contentValues);
            profileNumbersAdapter = new ProfileNumbersAdapter(this, array);
            rvData.setAdapter(profileNumbersAdapter);


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setBuddyDetails : " + e);
        }
    }


    /**
     * Turns agent details into display rows of type and number, in the order Email, Extension,
     * Cell Phone, DID, then the user's own SMS DIDs; blank or missing values add no row, and null
     * or empty input gives an empty array.
     */
    private JSONArray getStreamsContactDetails(ContentValues streamsContact) {
        JSONArray array = new JSONArray();
        try {
            if (streamsContact != null && streamsContact.size() > 0) {
                if (streamsContact.getAsString("emailid") != null && !streamsContact.getAsString("emailid").trim().isEmpty()) {
                    JSONObject json = new JSONObject();
                    // Several labels end in a space; the adapter trims before comparing with
                    // "Email", while "Extension" has no trailing space and is compared as it is.
                    json.put("type", "Email ");
                    json.put("number", streamsContact.getAsString("emailid").trim());
                    array.put(json);
                }
                // Extension rows are left out for user types 2, 6 and 7, read from the
                // contentValues field rather than the argument; if usertype is missing the
                // comparison throws, and the caught array keeps only the rows already added.
                if (streamsContact.getAsString("extension") != null && !streamsContact.getAsString("extension").trim().isEmpty() && (contentValues.getAsInteger("usertype") != 2 && contentValues.getAsInteger("usertype") != 6 && contentValues.getAsInteger("usertype") != 7)) {
                    JSONObject json = new JSONObject();
                    json.put("type", "Extension");
                    json.put("number", streamsContact.getAsString("extension").trim());
                    array.put(json);
                }
                if (streamsContact.getAsString("cellphone") != null && !streamsContact.getAsString("cellphone").trim().isEmpty()) {
                    JSONObject json = new JSONObject();
                    json.put("type", "Cell Phone ");
                    json.put("number", streamsContact.getAsString("cellphone").trim());
                    array.put(json);
                }
                if (streamsContact.getAsString("did") != null && !streamsContact.getAsString("did").trim().isEmpty()) {
                    JSONObject json = new JSONObject();
                    json.put("type", "DID ");
                    json.put("number", streamsContact.getAsString("did").trim());
                    array.put(json);
                }
                // SMS DIDs are listed only on the user's own profile, one row per entry, in the
                // order ContactsHandler returns them.
                if (isSelfUser()) {
                    String[] arr = ContactsHandler.getInstance().getSMSDIDs();
                    if (arr != null && arr.length > 0) {
                        for (int iLoop = 0; iLoop < arr.length; iLoop++) {
                            JSONObject json = new JSONObject();
                            json.put("type", "SMS DID ");
                            json.put("number", arr[iLoop]);
                            array.put(json);
                        }

                    }


                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getStreamsContactDetails] Exception : " + e);
        }
        return array;
    }

    /**
     * Sets up the non-stream list, which must exist before the show methods below set its adapter,
     * then picks the source: phone contact, imported contact, or a bare number.
     */
    public void setNonStreamBuddyDetails() {
        try {
            WSLog.writeInfoLog(TAG, "setNonStreamBuddyDetails phone_contact : " + getIntent().getBooleanExtra("phone_contact", false) + " : imported_contact : " + getIntent().getBooleanExtra("imported_contact", false));
            recyclerView = (RecyclerView) findViewById(R.id.rv_non_stream);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            ContentValues contentValues = PhoneContactsHandler.getInstance().getBuddyDetails(getIntent().getStringExtra("buddyname"));
            ContentValues importedCOntactValues = ImportedContactsHandler.getInstance().getBuddyDetails(getIntent().getStringExtra("buddyname"));
            // A lookup hit counts as much as the extra, so a phone contact found by name is shown
            // as one even when the extra is absent, and phone contacts win over imported ones.
            if (getIntent().getBooleanExtra("phone_contact", false) || contentValues != null) {
                showPhoneContactDetails();
            } else if (getIntent().getBooleanExtra("imported_contact", false) || importedCOntactValues != null) {
                showImportedContactDetails();
            } else {
                showPSTNContactDetails();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setNonStreamBuddyDetails] Exception : " + e);
        }
    }

    /**
     * Shows a phone contact's numbers and puts its contact name in the user id text; it uses
     * profileNumbersAdapter, so SMS feature notifications also refresh this list.
     */
    public void showPhoneContactDetails() {
        try {
            findViewById(R.id.ll_stream).setVisibility(View.GONE);
            findViewById(R.id.ll_non_stream).setVisibility(View.VISIBLE);
            ContentValues contentValues = PhoneContactsHandler.getInstance().getBuddyDetails(getIntent().getStringExtra("buddyname"));
            WSLog.writeInfoLog(TAG, "showPhoneContactDetails contentValues : " + contentValues);
            TextView tvUserId = (TextView) findViewById(R.id.tv_userid);
            tvUserId.setText(PhoneContactsHandler.getInstance().getName(getIntent().getStringExtra("buddyname")));
            // "numberlist" is stored as JSON text; if the contact lookup returned null or the text
            // is not a JSON array, this throws and the list stays empty.
            JSONArray arr = new JSONArray(contentValues.getAsString("numberlist"));
            profileNumbersAdapter = new ProfileNumbersAdapter(this, arr);
            recyclerView.setAdapter(profileNumbersAdapter);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showPhoneContactDetails] Exception : " + e);
        }
    }

    /**
     * Shows an imported contact's numbers in the non-stream list through nonStreamNumbersAdapter.
     */
    public void showImportedContactDetails() {
        try {
            findViewById(R.id.ll_stream).setVisibility(View.GONE);
            findViewById(R.id.ll_non_stream).setVisibility(View.VISIBLE);
            ContentValues contentValues = ImportedContactsHandler.getInstance().getBuddyDetails(getIntent().getStringExtra("buddyname"));
            WSLog.writeInfoLog(TAG, "showImportedContactDetails contentValues : " + contentValues);
            JSONArray arr = ImportedContactsHandler.getInstance().getNumbers(contentValues);
            nonStreamNumbersAdapter = new ProfileNumbersAdapter(this, arr);
            recyclerView.setAdapter(nonStreamNumbersAdapter);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showImportedContactDetails] Exception : " + e);
        }
    }

    /**
     * Shows a contact known only by number as a single "Mobile" row.
     */
    public void showPSTNContactDetails() {
        try {
            findViewById(R.id.ll_stream).setVisibility(View.GONE);
            findViewById(R.id.ll_non_stream).setVisibility(View.VISIBLE);
            JSONArray arr = getPstnNumberArr();
            nonStreamNumbersAdapter = new ProfileNumbersAdapter(this, arr);
            recyclerView.setAdapter(nonStreamNumbersAdapter);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showPSTNContactDetails] Exception : " + e);
        }
    }

    /**
     * Wraps the buddy name as one row with type "Mobile", e.g. "5551234567" becomes a one-element
     * array; it also feeds makeNonStreamAudioCall as the number list.
     */
    private JSONArray getPstnNumberArr() {
        JSONArray arr = new JSONArray();
        try {
            JSONObject json = new JSONObject();
            json.put("type", "Mobile");
            json.put("number", getIntent().getStringExtra("buddyname"));
            arr.put(json);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getPstnNumberArr] Exception : " + e);
        }
        return arr;
    }

    public void setUserDetails(ContentValues contentValues) {
    }


    /**
     * Clickable text span that opens a mail chooser for "email" values or the dialer for "phone"
     * values; other types and null values do nothing on click.
     */
    class UserDetailsClick extends ClickableSpan {
        String strType = "";
        String strValue = "";


        public UserDetailsClick(String strType, String strValue) {
            this.strType = strType;
            this.strValue = strValue;
        }

        @Override
        public void onClick(View view) {
            try {


                if (strValue != null && strType.equalsIgnoreCase("email")) {
                    openMailClient(strValue);
                } else if (strValue != null && strType.equalsIgnoreCase("phone")) {
                    // ACTION_DIAL only fills the dialer with the number; the user still has to
                    // place the call.
                    Intent phondIntent = new Intent(Intent.ACTION_DIAL);
                    phondIntent.setData(Uri.parse("tel:" + strValue));
                    startActivity(phondIntent);
                }

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onClick Spantext :: " + e);
            }
        }

        /**
         * Overrides the link look with the theme's primary colour; because the base method is not
         * called, the default link underline is not applied.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            try {
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in updateDrawState : " + e);
            }
        }
    }


    /**
     * Inflates the profile menu and hides pinned items, file lists and notification settings for
     * non-stream contacts and BVBU users, since those need a streams conversation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_user_profile, menu);
            if ((getIntent().getBooleanExtra("non_stream", false)) || APPMediator.getInstance().isBVBUSer()) {
                menu.findItem(R.id.pin_items).setVisible(false);
                menu.findItem(R.id.all_files).setVisible(false);
                menu.findItem(R.id.your_files).setVisible(false);
                menu.findItem(R.id.notification_settings).setVisible(false);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeptioin in onCreateOptionsMenu :: " + e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets the favourite item from a background lookup on each menu preparation; it is skipped for
     * the user's own profile and when no agent details are loaded.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The lookup runs on a worker thread and the menu item is changed back on the main thread;
        // the item shows only for contacts in the streams contact list.
        if (contentValues != null && !ContactsHandler.getInstance().isSelfUser(contentValues.getAsString("agentid"))) {
            AsyncTask.execute(() -> {
                final boolean isFavourite = ContactsHandler.getInstance().isStreamsContacts(contentValues.getAsString("agentid"));
                runOnUiThread(() -> {
                    MenuItem favMenuItem = menu.findItem(R.id.favourite);
                    favMenuItem.setVisible(isFavourite);
                    if (isFavourite) {
                        // A favorite value of 0 shows the remove icon, and any other value or a
                        // missing key shows the add icon.
                        if (contentValues != null && contentValues.containsKey("favorite") && contentValues.getAsInteger("favorite") == 0) {
                            favMenuItem.setIcon(R.drawable.remove_fav);
                        } else {
                            favMenuItem.setIcon(R.drawable.add_fav);
                        }
                    }
                });
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handled items return true; unknown items and any thrown exception fall through to the base
     * handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                case R.id.pin_items:
                    showPinnedItems();
                    break;
                case R.id.notification_settings:
                    showNotificationSettings();
                    break;
                case R.id.all_files:
                    showAllFiles();
                    break;
                case R.id.your_files:
                    showYourFiles();
                    break;
                case R.id.favourite:
                    ArrayList<ContentValues> arrayList = new ArrayList<>();
                    arrayList.add(contentValues);
                    // The new state is the inverse of favorite == 1, e.g. a stored 1 requests
                    // unfavouring and a stored 0 or missing key requests favouring.
                    final boolean isFavourite = (contentValues.containsKey("favorite")) && contentValues.getAsInteger("favorite") == 1;
                    // On success the local value is flipped, the menu is rebuilt, and contacts are
                    // reloaded off the main thread before other screens are told; a failure
                    // changes nothing.
                    ContactsHandler.getInstance().updateFavouriteToUsers(arrayList, !isFavourite, new ActionCallBacks() {
                        @Override
                        public void actionSuccess() {
                            // The value is written as the string "0" or "1"; ContentValues
                            // converts it back when getAsInteger reads it.
                            contentValues.put("favorite", isFavourite ? "0" : "1");
                            invalidateOptionsMenu();
                            AsyncTask.execute(() -> {
                                ContactsHandler.getInstance().loadContacts();
                                WSNotification.getInstance().sendNotification("notification_update_contacts", null);
                            });
                        }

                        @Override
                        public void actionFailed() {

                        }
                    });
                    break;
                default:
                    return super.onOptionsItemSelected(item);

            }
            return true;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onOptionsItemSelected :: " + e);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens notification settings for this direct conversation, sending the stream id from getSid
     * as a string.
     */
    public void showNotificationSettings() {
        try {
            Intent intent = new Intent(this, EnhancedNotificationActivity.class);
            intent.putExtra("tname", strProfilePicName);
            intent.putExtra("sid", String.valueOf(getSid()));
            intent.putExtra("direct", true);
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showNotificationSettings] : " + e);
        }
    }

    /**
     * Works out the stream id for this contact's direct conversation; any exception, such as
     * missing agent details, leaves the result at 0.
     */
    private long getSid() {
        long lSid = 0;
        try {
            int nArchiveId = 0;
            if (contentValues.containsKey("archiveid")) {
                nArchiveId = contentValues.getAsInteger("archiveid");
            }
            int nSelfUserType = WSSharePreferences.getInstance().getIntParam("archiveid");
            // With no archive id, a stored non-zero sid is used as it is; a missing or zero sid is
            // replaced by WSUtil.getStreamId with archive id 0.
            if (nArchiveId == 0) {
                // If "sid" exists but cannot be read as a number, getAsLong gives null, the
                // unboxing throws, and the catch returns 0.
                lSid = contentValues.containsKey("sid") ? contentValues.getAsLong("sid") == 0 ? WSUtil.getStreamId(nSelfUserType, nArchiveId) : contentValues.getAsLong("sid") : WSUtil.getStreamId(nSelfUserType, nArchiveId);
            } else {
                // A non-zero archive id always derives the id through WSUtil.getStreamId, ignoring
                // any stored sid.
                lSid = WSUtil.getStreamId(nSelfUserType, nArchiveId);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getSid :: " + e);
        }
        return lSid;
    }

    /**
     * Rebuilds the page after a contact-info notification: reloads agent details, resets title and
     * picture, and refills whichever list section matches the "non_stream" extra.
     */
    private void updateProfilepage() {
        try {
            WSLog.writeInfoLog(TAG, " updateProfilepage : ");
            contentValues = ContactsHandler.getInstance().getAgentDetails(getIntent().getStringExtra("buddyname"));
            setToolBarActions();
            if (getIntent().getBooleanExtra("non_stream", false)) {
                setNonStreamBuddyDetails();
            } else {
                setBuddyDetails();
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateProfilepage :: " + e);
        }
    }

    /**
     * Opens pinned items for this direct conversation using the agent id and the stream id from
     * getSid.
     */
    public void showPinnedItems() {
        try {
            WSLog.writeInfoLog(TAG, "showPinnedItems ::::: 1111 tname : " + contentValues.getAsString("agentid") + " :: sid :: " + getSid() + " :: ");
            Intent intent = new Intent(this, PinActivity.class);
            intent.putExtra("tname", contentValues.getAsString("agentid"));
            intent.putExtra("sid", "" + getSid());
            intent.putExtra("direct", true);
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showPinnedItems] Exceptioin : " + e);
        }
    }

    /**
     * Opens the file list for this conversation with "showyourfiles" false; showYourFiles below
     * differs only in passing true.
     */
    public void showAllFiles() {
        try {
            Intent intent = new Intent(this, ShowFilesActivity.class);
            intent.putExtra("tname", contentValues.getAsString("agentid"));
            intent.putExtra("sid", "" + getSid());
            intent.putExtra("direct", true);
            intent.putExtra("showyourfiles", false);
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showAllFiles] Exception : " + e);
        }
    }

    public void showYourFiles() {
        try {
            Intent intent = new Intent(this, ShowFilesActivity.class);
            intent.putExtra("tname", contentValues.getAsString("agentid"));
            intent.putExtra("sid", "" + getSid());
            intent.putExtra("direct", true);
            intent.putExtra("showyourfiles", true);
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showYourFiles] Exception : " + e);
        }
    }

    /**
     * Opens a chooser of apps that can send plain text, addressed to the given email with blank
     * subject and body.
     */
    private void openMailClient(String strEmal) {
        try {

            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{strEmal});
            email.putExtra(Intent.EXTRA_SUBJECT, "");
            email.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(email, "Send via.."));

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onClick Spantext :: " + e);
        }
    }

    /**
     * Gives PermissionManager the first chance at the result and passes it to the base class only
     * when the manager reports it did not handle it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        WSLog.writeInfoLog(TAG, "onRequestPermissionsResult came here " + requestCode);
        try {
            if (!PermissionManager.getPermissionInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRequestPermissionsResult] Exception : " + e);
        }
    }


    /**
     * Binds rows built as objects with "type" and "number" keys; row behaviour depends on the
     * activity's "non_stream" extra, its contentValues and the self check, so a rebind picks up
     * changes to them.
     */
    public class ProfileNumbersAdapter extends RecyclerView.Adapter<ProfileNumbersAdapter.DataViewHolder> {


        private JSONArray array;

        public ProfileNumbersAdapter(Context context, JSONArray array) {
            this.array = array;
        }


        @Override
        public DataViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            DataViewHolder holder = null;
            try {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ns_phone_number_view, viewGroup, false);
                return new DataViewHolder(v);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
            }
            // Reached only when inflation fails, in which case null is returned to the
            // RecyclerView.
            return holder;
        }

        @Override
        public void onBindViewHolder(DataViewHolder holder, int position) {
            try {
                JSONObject json = array.getJSONObject(position);
                holder.tv_type.setText(json.getString("type"));
                holder.tv_number.setText(json.getString("number"));
                boolean canCall = true;
                // Only Extension rows can be blocked: a contact ContactsHandler marks as an
                // across-account user is shown in the subtitle colour with no call action.
                if (json.getString("type").equalsIgnoreCase("Extension") && contentValues != null) {
                    // The buddy key prefers "buddyid", then "agentid", and is null when neither is
                    // stored.
                    String strBuddyName = contentValues.containsKey("buddyid") ? contentValues.getAsString("buddyid") : (contentValues.containsKey("agentid") ? contentValues.getAsString("agentid") : null);
                    canCall = !ContactsHandler.getInstance().isAcrossAccountUser(strBuddyName);
                }
                holder.tv_number.setTextColor(canCall ? getColor(R.color.colorPrimaryDark) : getColor(R.color.color_subtitle));
                // Non-stream rows: number and call icon dial the number, the SMS icon opens a text
                // chat, and email rows become mail links without icons.
                if (getIntent().getBooleanExtra("non_stream", false)) {
                    holder.iv_call.setVisibility(canCall ? View.VISIBLE : View.GONE);
                    holder.tv_number.setOnClickListener(!canCall ? null : view -> {
                        try {
                            onClickNonStreamUserCall(json.getString("number"));
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[onClickNonStreamUserCall] Exception : " + e);
                        }
                    });
                    holder.iv_sms.setOnClickListener(view -> {
                        try {
                            onClickProfileSMS(json.getString("number"));
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[onClickProfileSMS] Exception : " + e);
                        }
                    });
                    holder.iv_call.setOnClickListener(view -> {
                        try {
                            onClickNonStreamUserCall(json.getString("number"));
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[onClickNonStreamUserCall] Exception : " + e);
                        }
                    });

                    // SMS needs at least ten characters and the SMS privilege, e.g. "4512" hides
                    // the icon while "5551234567" shows it when allowed.
                    if (json.getString("number").length() < 10) {
                        holder.iv_sms.setVisibility(View.GONE);
                    } else if (ContactsHandler.getInstance().haveSMSPrivilege()) {
                        holder.iv_sms.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_sms.setVisibility(View.GONE);
                    }

                    // Compared after trim because getStreamsContactDetails labels email rows
                    // "Email " with a trailing space.
                    if (json.getString("type").trim().equalsIgnoreCase("Email")) {
                        Linkify.addLinks(holder.tv_number, Linkify.EMAIL_ADDRESSES);
                        holder.tv_number.setLinksClickable(true);
                        holder.iv_call.setVisibility(View.GONE);
                        holder.iv_sms.setVisibility(View.GONE);
                    }
                } else {
                    // Streams rows never offer SMS; the call icon is hidden on the user's own
                    // profile and for blocked extensions.
                    holder.iv_sms.setVisibility(View.GONE);
                    if (isSelfUser()) {
                        holder.iv_call.setVisibility(View.GONE);
                    } else {
                        holder.iv_call.setVisibility(canCall ? View.VISIBLE : View.GONE);
                    }

                    if (json.getString("type").trim().equalsIgnoreCase("Email")) {
                        holder.iv_call.setVisibility(View.GONE);
                        Linkify.addLinks(holder.tv_number, Linkify.EMAIL_ADDRESSES);
                        holder.tv_number.setLinksClickable(true);
                    } else {
                        Linkify.addLinks(holder.tv_number, 0);
                    }
                    // Tapping the number repeats the call icon's action, but first returns early
                    // for email rows and on the user's own profile, since the number text stays
                    // visible in those cases.
                    holder.tv_number.setOnClickListener(!canCall ? null : view -> {
                        try {
                            if (json.getString("type").trim().equalsIgnoreCase("Email")) {
                                return;
                            }
                            if (isSelfUser()) {
                                return;
                            }
                            String buddyName = APPMediator.getInstance().getSIPFormatedBuddyName(json.getString("number"));
                            JSONArray arr;
                            // An Extension row calls the agent id with all agent numbers as
                            // alternatives; any other row calls the SIP-formatted number in a
                            // one-entry list with an empty type.
                            if (json.getString("type").equalsIgnoreCase("Extension") && contentValues != null) {
                                buddyName = (contentValues.getAsString("agentid"));
                                arr = ContactsHandler.getInstance().getAgentPhoneNumbers(contentValues.getAsString("agentid"));
                            } else {
                                arr = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("number", buddyName);
                                jsonObject.put("type", "");
                                arr.put(jsonObject);
                            }
                            makeAudioCall(buddyName, arr);
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[onClickNonStreamUserCall] Exception : " + e);
                        }
                    });
                    // The call icon carries no email or self check because the icon is already
                    // hidden in both cases.
                    holder.iv_call.setOnClickListener(view -> {
                        try {
                            String buddyName = APPMediator.getInstance().getSIPFormatedBuddyName(json.getString("number"));
                            JSONArray arr;
                            if (json.getString("type").equalsIgnoreCase("Extension") && contentValues != null) {
                                buddyName = (contentValues.getAsString("agentid"));
                                arr = ContactsHandler.getInstance().getAgentPhoneNumbers(contentValues.getAsString("agentid"));
                            } else {
                                arr = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("number", buddyName);
                                jsonObject.put("type", "");
                                arr.put(jsonObject);
                            }
                            makeAudioCall(buddyName, arr);
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[onClickNonStreamUserCall] Exception : " + e);
                        }
                    });
                }

                // Applied after both branches so BVBU users never see the SMS icon, whatever was
                // decided above.
                if (APPMediator.getInstance().isBVBUSer()) {
                    holder.iv_sms.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception  : " + e);
            }
        }


        /**
         * Row count is the length of the array given at construction; the array is never replaced.
         */
        @Override
        public int getItemCount() {
            return array.length();
        }


        /**
         * Holds one row's views and copies its number to the clipboard on a long press.
         */
        public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

            public DataViewHolder(View view) {
                super(view);
                ll_mobile = (LinearLayout) view.findViewById(R.id.ll_mobile);
                iv_sms = (ImageView) view.findViewById(R.id.iv_sms);
                iv_call = (ImageView) view.findViewById(R.id.iv_call);
                tv_number = (TextView) view.findViewById(R.id.tv_number);
                tv_type = (TextView) view.findViewById(R.id.tv_type);
                ll_mobile.setOnLongClickListener(this);
            }

            LinearLayout ll_mobile;
            TextView tv_number;
            ImageView iv_sms;
            ImageView iv_call;
            TextView tv_type;


            /**
             * Reads the row by its current adapter position, so the copied value matches what the
             * row shows now.
             */
            @Override
            public boolean onLongClick(View v) {
                try {
                    JSONObject json = array.getJSONObject(getAdapterPosition());
                    if (json != null && json.has("number")) {
                        String number = json.getString("number");
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Message", number);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(UserProfileActivity.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[onLongClick] Exception : " + e);
                }
                // Returning false leaves the long press unconsumed, so other long-click handling
                // can still run.
                return false;
            }
        }

    }

    /**
     * Hands the buddy name and this activity to ULMHandler for persistent monitoring.
     */
    public void onClickPersistentMonitor(View view) {
        try {
            ULMHandler.getInstance().processPersistentMonitor(getIntent().getStringExtra("buddyname"), this);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickPersistentMonitor] Exception : " + e);
        }
    }


    /**
     * Registered as a field so it exists before the activity starts, as registerForActivityResult
     * requires; a returned ringtone is saved into contentValues and shown with its first letter
     * upper-cased.
     */
    ActivityResultLauncher<Intent> ringToneIntentResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        String ringtone = data.getStringExtra("ringtone");
                        if (ringtone != null) {
                            // Only the loaded agent details are changed here; no other store is
                            // updated by this callback.
                            contentValues.put("ringtone", ringtone);
                            runOnUiThread(() -> {
                                ((CustomTextView) findViewById(R.id.tvCustomRingtone)).setText(UtilStreamHandler.getInstance().firstLetterUpperCase(ringtone));
                            });

                        }
                    }
                }
            });

    /**
     * Opens the ringtone picker for this buddy, starting from the contact's saved ringtone or,
     * when none is saved, the ringtone from UtilStreamHandler.
     */
    public void onclickCustomRingtone(View view) {
        Intent intent = new Intent(this, RingTonesActivity.class);
        String strRingtone = null;
        if (contentValues.containsKey("ringtone")) {
            strRingtone = contentValues.getAsString("ringtone");
        }

        // A missing and an empty ringtone are treated alike, so the picker always receives a value
        // to preselect.
        if (strRingtone == null || strRingtone.isEmpty()) {
            strRingtone = UtilStreamHandler.getInstance().getRingtone(this);
        }

        intent.putExtra("buddyid", contentValues.getAsString("buddyid"));
        intent.putExtra("ringtone", strRingtone);
        ringToneIntentResultLauncher.launch(intent);
    }

}
