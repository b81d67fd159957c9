/*
 * Shows and manages one team's settings screen. The team is picked by the "sid" and "tname" intent
 * extras. The screen reads the team record and member rows from ContactsHandler and fills a
 * collapsing header with the team picture, name, type and description. Members are listed through
 * an adapter that reads participantsList directly, and loadParticipants decides each control's
 * visibility from owner flags, the logged-in user's privilege and the record's fields. Actions go
 * out through GroupEditHandler, StreamHandler and other screens, and their outcomes return as
 * WSNotification broadcasts; groupSettingsBroadcastReceiver filters these by sid and replays them
 * on the UI thread to refresh the screen.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.GroupEditHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streamhelper.StreamConnectMeHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.call.SoftPhoneCallActivity;
import com.veldarix.mobile.uiactivity.contact.EnhanceInviteToSignUp;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.uiactivity.others.ProfilePicEditActivity;
import com.veldarix.mobile.uiactivity.others.UserProfileActivity;
import com.veldarix.mobile.uiactivity.settings.StreamsHelpActivity;
import com.veldarix.mobile.uiactivity.stream_notification.EnhancedNotificationActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the team id, name, description and ownership state in plain fields. The handlers that need
 * team fields look the record up again in ContactsHandler, first among the user's teams and then
 * among others' teams, instead of keeping a copy here. So a change stored there shows up the next
 * time a handler runs.
 */
public class TeamSettingsActivity extends BaseActivity {

    /**
     * Log tag for the activity; the receiver declares its own TAG, which hides this one inside the
     * receiver.
     */
    String TAG = TeamSettingsActivity.class.getCanonicalName();
    private RecyclerView recyclerView = null;
    private GroupSettingsAdapter groupSettingsAdapter = null;
    private SubtitleCollapsingToolbarLayout collapsingToolbarLayout = null;
    private CoordinatorLayout coordinatorLayout = null;
    private AppBarLayout appBarLayout = null;
    private TextView tv_participants_count = null;
    /**
     * Member rows shared by the screen and the adapter. loadParticipants clears and refills this
     * same list object, and the adapter indexes into it by position, so the adapter must be
     * notified after each refill. Each row is a ContentValues from which agentid, isowner and
     * privilege are read.
     */
    private ArrayList<ContentValues> participantsList = new ArrayList<>();
    /**
     * Loads the team picture. onDestroy clears its cache and sets it to null, so it must not be
     * reached after destruction.
     */
    public ImageLoader imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());
    private MenuItem menuItem_Video = null;
    /**
     * These four are assigned in onCreateOptionsMenu and stay null until the menu is built. The
     * option-disable broadcast toggles them, and a null item there ends in that case's catch,
     * which only logs.
     */
    private MenuItem menuItem_Notification_Settings = null;
    private MenuItem menuItem_All_Files = null;
    private MenuItem menuItem_My_Files = null;
    private MenuItem menuItem_Pinned_Items = null;
    /**
     * Team id from the "sid" extra. It keys every ContactsHandler lookup, and the receiver
     * compares it without case against each broadcast's MESSAGE to decide whether the broadcast
     * belongs to this screen.
     */
    private String strSid = "";
    /**
     * Shown as the collapsing title and passed to the editors, dialogs and child screens; the
     * team-name broadcast replaces it.
     */
    private String strTeamName = null;
    /**
     * Description last read by loadParticipants. It prefills the description editor and goes to
     * the attribute editor, and it keeps its previous value when the record has no description.
     */
    private String strDesc = "";
    /**
     * Recomputed on each loadParticipants from the fresh member rows. It gates the admin controls,
     * the picture upload chooser and which options a member row offers.
     */
    private boolean isOwner = false;
    /**
     * True only while no member row has isowner 1, as set by loadParticipants and
     * verifyGlobalGroupStatus. When true, the exit row is hidden and exitGroup returns at once.
     */
    private boolean isGlobalGroup = false;

    /**
     * Accepts one or more ASCII letters, digits, underscores or whitespace characters, and
     * String.matches tests it against the whole input. "Team_1 A" passes; "Team-1" fails on the
     * hyphen.
     */
    private final String CREATE_GROUP_VALIDATION = "[a-zA-Z0-9_\\s]+";

    /**
     * Option labels. Call, View and IM are prefixes that get a first name appended, so
     * processAdminActions finds them with contains. The last three are used as whole labels and
     * matched exactly in showOptions' switch.
     */
    private static final String CALL_TO_USER = "Call ";
    private static final String VIEW_USER = "View ";
    private static final String MESSAGE_TO_USER = "IM ";
    private static final String REMOVE_FROM_TEAM = "Remove";
    private static final String MAKE_TEAM_OWNER = "Make Team Admin";
    private static final String REMOVE_TEAM_OWNER = "Remove Team Admin";

    /**
     * Action codes passed to onGroupSettingsChanged. Remove, leave, make admin and remove admin
     * each call their own GroupEditHandler method there.
     */
    private static final int WS_TAG_GROUP_USER_ADD = 1;
    private static final int WS_TAG_GROUP_USER_REMOVE = 2;
    private static final int WS_TAG_GROUP_USER_LEFT = 3;
    private static final int WS_TAG_GROUP_NAME_EDIT = 4;
    private static final int WS_TAG_GROUP_DESCRIPTION_CHANGE = 5;
    private static final int WS_TAG_MAKE_GROUP_ADMIN = 6;
    private static final int WS_TAG_REMOVE_GROUP_ADMIN = 7;


    /**
     * Theme and the no-title feature are applied before super.onCreate and setContentView, because
     * window features must be requested before content is added. The receiver is registered last,
     * after the first load, so broadcasts sent earlier are not seen by this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            ThemeHelper.getInstance().setTheme(TeamSettingsActivity.this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_imgroup_settings);
            // Hands this instance to the app-wide mediator.
            APPMediator.getInstance().setTeamSettingsActivity(this);

            // Both extras may be absent. Title code shows an empty string for a null name, and
            // every later lookup uses whatever sid arrived.
            strTeamName = getIntent().getStringExtra("tname");
            strSid = getIntent().getStringExtra("sid");
            recyclerView = findViewById(R.id.recyclerview_participants);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
            tv_participants_count = findViewById(R.id.tv_participants_title);
            coordinatorLayout = findViewById(R.id.coordinatelayout_groupprofile);
            appBarLayout = findViewById(R.id.appbar_layout);

            // Posted so it runs after layout, when the header image has a measured height. Before
            // layout, getHeight returns 0 and the offset would also be 0.
            appBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The bar starts partly collapsed by the image height divided by 3.25 and
                        // truncated: a 650 px image gives (int)(650 / 3.25) = 200 px.
                        final int heightPx = (int) (findViewById(R.id.iv_group_profile_img).getHeight() / 3.25);
                        WSLog.writeInfoLog(TAG,"heightPx :::: " + heightPx);
                        setAppBarOffset(heightPx);
                    } catch (Exception e){
                        WSLog.writeErrLog(TAG,"Exception in appBarLayout onPost : " + e);
                    }
                }
            });

            // setToolBarActions also calls setGroupImage, so two background picture loads start
            // here. loadParticipants runs before the receiver is registered, so the first list and
            // its control states come from stored data alone.
            setToolBarActions();
            setGroupImage();
            getPublicTeamRules();
            loadParticipants();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            registerNotifications_Group();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreate : " + e);
        }
    }

    /**
     * Calls the AppBarLayout behavior as if the user had pre-scrolled offsetPx pixels, which
     * collapses the bar by that much without a touch; the consumed array is discarded. If the
     * layout params carry no AppBarLayout.Behavior, the call throws and the catch only logs.
     */
    private void setAppBarOffset(int offsetPx) {
        try {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
            behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, offsetPx, new int[]{0, 0});
        } catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in setAppBarOffset : " + e);
        }
    }

    /**
     * Runs on every return to the screen, so a keyboard left open by an editor dialog or a child
     * screen is hidden again.
     */
    @Override
    protected void onResume() {
        APPMediator.getInstance().hideKeyBoard(TeamSettingsActivity.this);
        showArchiveUnArchiveOptions();
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * One receiver handles every registered notification name. Error and rules-update broadcasts
     * are handled for any team. The company-automatic finish checks its own id list. Everything
     * else is dropped unless MESSAGE equals this screen's sid, and is then replayed on the UI
     * thread.
     */
    private BroadcastReceiver groupSettingsBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "TeamSettingsActivity.groupSettingsBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String strMethod = intent.getStringExtra("METHOD");
                final String strMsg = intent.getStringExtra("MESSAGE");
                if (WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMsg " + strMsg);
                }
                // Logged on every broadcast, in addition to the debug-level log just above.
                WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMsg " + strMsg);
                // handle basic actions irrespective of group ID's
                if (strMethod.equalsIgnoreCase("notification_error_response")) {
                    LoadingIndicator.getLoader().hideProgress();
                    onErrorResponse(strMsg);
                }else if(strMethod.equalsIgnoreCase("ws_notification_public_team_rules_update")){
                    refreshPublicTeamRules();
                }

                try {

                    // This broadcast carries its team ids in ARGUMENTS rather than in MESSAGE. It
                    // is therefore dispatched before the sid filter, with an empty argument array,
                    // and processResponse checks the id list itself.
                    if (strMethod.equals("ws_notification_group_company_automatic_chatwindow_finish")) {

                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    processResponse(strMethod, new String[0], strMsg, intent);
                                }
                            });
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "Exception in onReceive :443: " + e);
                        }
                    }

                } catch (Exception e) {
                }

                // From here on, only broadcasts whose MESSAGE equals this sid, ignoring case, go
                // further. A null MESSAGE also returns here, leaving any loader as it was.
                if (!strSid.equalsIgnoreCase(strMsg)) {
                    return;
                }

                final String[] strArgList = intent.getStringArrayExtra("ARGUMENTS");

                // View changes go through runOnUiThread, so they happen on the main thread
                // whichever thread delivers the broadcast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processResponse(strMethod, strArgList, strMsg, intent);
                    }
                });

                // Hidden for every broadcast that matched this sid, whatever its method, so any
                // response for this team ends a pending progress indicator.
                LoadingIndicator.getLoader().hideProgress();
                showArchiveUnArchiveOptions();
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }

        // Dispatches on the method name. strArgList holds the positional values from the ARGUMENTS
        // extra, and each case reads only the indexes it needs. An array that is null or too short
        // throws into the outer catch, which only logs.
        private void processResponse(String strMethod, String[] strArgList, String strMsg, Intent intent) {
            try {

                switch (strMethod) {

                    // Argument "1" shows a toast and closes the screen 1000 ms later. Any other
                    // value, or a missing argument whose exception the empty catch swallows, falls
                    // through to an immediate finish.
                    case "notification_update_group_chatwindow_finish":

                        try {

                            if(strArgList[0].equals("1")){
                                Toast.makeText(TeamSettingsActivity.this, WorldSmartAlerts.TOAST_MESSAGE_DISABLE_COLLEAGUES_TEAM, Toast.LENGTH_SHORT).show();
                                // The TimerTask runs on the Timer's own thread. It cancels the
                                // timer first so that thread ends, then calls finish.
                                final Timer finishTimer = new Timer();
                                finishTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        finishTimer.cancel();
                                        finish();
                                    }
                                },1000);
                                return;
                            }

                        } catch(Exception e ){}

                        try {
                            finish();
                        } catch(Exception e){
                            WSLog.writeErrLog(TAG, "Exception in processResponse :: " + e);
                        }
                        break;

                    // A new profile picture drops the cached team image and reloads it; the
                    // chat-picture broadcast below does the same.
                    case "notification_profile_picture_updated":

                        onGroupProfilePicUpdate();
                        break;

                    case "notification_update_group_buddies":

                        // Rebuilds the member list and every role-dependent control from
                        // ContactsHandler's current data.
                        loadParticipants();
                        break;

                    case "notification_group_chat_picture_update":

                        onGroupProfilePicUpdate();
                        break;

                    // ARGUMENTS[0] is the new name. It replaces strTeamName, so later dialogs and
                    // child screens get the new name; a null name shows as an empty title.
                    case "notification_update_team_name":
                        strTeamName = strArgList[0];
                        collapsingToolbarLayout.setTitle((strTeamName != null ? strTeamName : ""));

                        break;


                    case "ws_notification_update_team_attribute":

                        // Arguments are team type, accessibility and contributor flag, in the
                        // order showTeamAttribute takes them. Each is trimmed here except the
                        // contributor flag, which showTeamAttribute trims itself.
                        showTeamAttribute(strArgList[0].toString().trim(), strArgList[1].toString().trim(), strArgList[2].toString());
                        break;

                    case "notification_group_error":

                        Toast.makeText(TeamSettingsActivity.this, "Unable to complete your request", Toast.LENGTH_SHORT).show();
                        break;

                    case "ws_notification_update_broadcast_group_icon":
                        // Both the icon and image broadcasts pass a team id and an icon flag to
                        // updateGroupIcon.
                        updateGroupIcon(strArgList[0].toString().trim(), strArgList[1].toString().trim());
                        break;
                    case "ws_notification_update_broadcast_group_image":
                        updateGroupIcon(strArgList[0].toString().trim(), strArgList[1].toString().trim());
                        break;
                    case "ws_notification_group_company_automatic_chatwindow_finish":
                        try {
                            // ARGUMENTS is read here as a parcelable list of team ids, not as the
                            // string array. The screen closes 1000 ms after the toast only when
                            // this sid is in that list. A missing list throws into the empty catch
                            // and nothing happens.
                            if (intent.getParcelableArrayListExtra("ARGUMENTS").contains(strSid)) {
                                Toast.makeText(TeamSettingsActivity.this, WorldSmartAlerts.TOAST_MESSAGE_DISABLE_COMPANY_AUTOMATIC_TEAM, Toast.LENGTH_SHORT).show();
                                final Timer finishTimer = new Timer();
                                finishTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        finishTimer.cancel();
                                        finish();
                                    }
                                },1000);
                            }
                        } catch (Exception e){}
                        break;

                    case "ws_notification_update_group_chat_option_disable":

                        try {
                            // Argument "1" shows notification settings and both file items and
                            // hides pinned items. "0" hides all four. "2" shows pinned items and
                            // leaves the other three as they were. Any other value changes
                            // nothing.
                            String value = strArgList[0];

                            if (value.trim().equals("1")) {

                                menuItem_Notification_Settings.setVisible(true);
                                menuItem_All_Files.setVisible(true);
                                menuItem_My_Files.setVisible(true);
                                menuItem_Pinned_Items.setVisible(false);

                            } else if (value.trim().equals("0")) {

                                menuItem_Notification_Settings.setVisible(false);
                                menuItem_All_Files.setVisible(false);
                                menuItem_My_Files.setVisible(false);
                                menuItem_Pinned_Items.setVisible(false);

                            } else if (value.trim().equals("2")) {

                                menuItem_Pinned_Items.setVisible(true);
                            }

                        } catch (Exception e) {
                            WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_UPDATE_GROUP_CHAT_OPTION_DISABLE : " + e);
                        }

                        break;

                    case "notification_on_stream_team_archive_success":
                        try {
                            LoadingIndicator.getLoader().hideProgress();
                            // MESSAGE compared without case picks the toast: "Archive" or
                            // "Unarchive". Any other value only hides the loader.
                            if(strMsg.equalsIgnoreCase("Archive"))
                                Toast.makeText(TeamSettingsActivity.this,"Team successfully archived", Toast.LENGTH_SHORT).show();
                            else if(strMsg.equalsIgnoreCase("Unarchive")){
                                Toast.makeText(TeamSettingsActivity.this,"Team successfully Unarchived", Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e){
                            WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_STREAM_TEAM_ARCHIVE_SUCCESS] Exception : " + e);
                        }
                        break;

                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in processResponse :: " + e);
            }
        }
    };




    /**
     * Clears any earlier registration of this receiver before subscribing it, then subscribes the
     * one receiver to each notification name it is meant to receive.
     */
    private void registerNotifications_Group() {

        try {

            // Unregistering first keeps a repeated call from adding the receiver again for the
            // same names.
            unRegisterNotifications_Group();

            WSNotification.getInstance().registerNotification(groupSettingsBroadcastReceiver, "notification_update_group_chatwindow_finish");
            WSNotification.getInstance().registerNotification(groupSettingsBroadcastReceiver, "ws_notification_group_company_automatic_chatwindow_finish");
            WSNotification.getInstance().registerNotification(groupSettingsBroadcastReceiver, "notification_update_group_buddies");
            WSNotification.getInstance().registerNotification(groupSettingsBroadcastReceiver, "notification_group_error");
            WSNotification.getInstance().registerNotification(groupSettingsBroadcastReceiver, "notification_group_chat_picture_update");
            WSNotification.getInstance().registerNotification(groupSettingsBroadcastReceiver, "notification_update_team_name");
            WSNotification.getInstance().registerNotification(groupSettingsBroadcastReceiver, "ws_notification_update_team_attribute");
            WSNotification.getInstance().registerNotification(groupSettingsBroadcastReceiver, "ws_notification_update_broadcast_group_icon");
            WSNotification.getInstance().registerNotification(groupSettingsBroadcastReceiver, "ws_notification_update_broadcast_group_image");
            WSNotification.getInstance().registerNotification(groupSettingsBroadcastReceiver, "ws_notification_contact_info_update");
            WSNotification.getInstance().registerNotification(groupSettingsBroadcastReceiver, "ws_notification_update_group_chat_option_disable");
            WSNotification.getInstance().registerNotification(groupSettingsBroadcastReceiver, "ws_notification_public_team_rules_update");
            WSNotification.getInstance().registerNotification(groupSettingsBroadcastReceiver, "notification_on_stream_team_archive_success");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }


    private void unRegisterNotifications_Group() {

        try {
            WSNotification.getInstance().unRegisterNotification(groupSettingsBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }


    /**
     * super.onDestroy runs first. The keyboard hide, the cache clear and null-out of imageLoader,
     * and the unregister follow, and the unregister keeps later broadcasts from reaching this
     * destroyed screen.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        try {

            APPMediator.getInstance().hideKeyBoard(TeamSettingsActivity.this);

            if (imageLoader != null) {
                imageLoader.clearCache();
                imageLoader = null;
            }

            unRegisterNotifications_Group();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + e);
        }
    }


    /**
     * Installs the layout's Toolbar as the action bar with an up arrow, which
     * onOptionsItemSelected treats as back. Without the setSupportActionBar call,
     * getSupportActionBar would return null and the next line would throw into the catch.
     */
    public void setToolBarActions() {

        try {

            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            collapsingToolbarLayout.setTitle((strTeamName != null ? strTeamName : ""));
            setGroupImage();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setToolBar : " + e);
        }
    }

    /**
     * Looks the team up among the user's teams, then among others' teams. A missing record counts
     * as not archived. An is_archived other than 1 also counts as not archived. A missing
     * is_archived throws on unboxing and is caught, and likewise returns false.
     */
    private boolean isArchived(){

        try {
            ContentValues contentValues = ContactsHandler.getInstance().getTeam(strSid);
            if(contentValues==null)
                contentValues = ContactsHandler.getInstance().getOthersTeam(strSid);

            if(contentValues == null)
                return false;

            if(contentValues.getAsInteger("is_archived") == 1)
                return true;

        } catch (Exception e){
            WSLog.writeErrLog(TAG,"[showArchiveUnArchiveOptions] Exception : " + e);
        }
        return false;
    }

    /**
     * Requests the rules URL only when teamstreamtype is "4", the type showTeamAttribute labels
     * Public Team. The receiver refreshes the rules link when
     * ws_notification_public_team_rules_update arrives. A record without teamstreamtype throws and
     * is only logged.
     */
    private void getPublicTeamRules(){

        try {

            ContentValues contentValues = ContactsHandler.getInstance().getTeam(strSid);
            if(contentValues==null)
                contentValues = ContactsHandler.getInstance().getOthersTeam(strSid);
            if(contentValues!=null && contentValues.getAsString("teamstreamtype").trim().equals("4"))
                ContactsHandler.getInstance().webReqForPublicStreamRuls("getpublicteamrulesurl","");

        } catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in getPublicTeamRules : " + e);
        }

    }

    /**
     * Rebuilds participantsList and every role-dependent control. It runs at creation and again on
     * each member-update broadcast. A view that a branch only shows, or only hides, keeps whatever
     * the earlier run left.
     */
    private void loadParticipants() {

        try {

            // Cleared in place rather than replaced, because the adapter reads this same list
            // object.
            participantsList.clear();

            ArrayList<ContentValues> streambuddylist = ContactsHandler.getInstance().getTeamMemberList(strSid);

            try {

                ArrayList<ContentValues> list = new ArrayList<>();
                // Drops repeated rows. ContentValues.equals compares every key and value, so only
                // rows identical in all fields are removed; two rows for one agentid that differ
                // in any field both stay.
                for (ContentValues contentValues : streambuddylist) {
                    if (!list.contains(contentValues)) {
                        list.add(contentValues);
                    }
                }
                participantsList.addAll(list);

            } catch (Exception e) {
            }

            try {
                // Orders members by agentid with String.compareTo, which is case-sensitive, so
                // "Bob" sorts before "alice". A sort failure is swallowed and leaves the list as
                // it stood.
                Collections.sort(participantsList, new AgentIDComparator());
            } catch (Exception e) {
            }

            RelativeLayout rl_group_name_change_menu = findViewById(R.id.group_name_change);
            ImageView imgGroupDesc_Change = findViewById(R.id.group_desciption_change);
            TextView tv_description = findViewById(R.id.tv_description);
            LinearLayout ll_add_prt_stream = findViewById(R.id.rl_add_participants);
            LinearLayout ll_Rd_Only_Menu = findViewById(R.id.menu_read_only_option);

            Button bt_change_team_attribute = findViewById(R.id.team_change_button);
            ImageView imgConnectMeOption = findViewById(R.id.connectme_start_option);
            ImageView imgChatOption = findViewById(R.id.chat_option);
            CardView cardView_Participants = findViewById(R.id.cardview_participents);
            CardView cardView_No_Members = findViewById(R.id.cardview_no_members);
            CardView cardView_Exit = findViewById(R.id.exit_cardview);
            CardView cardView_Delete = findViewById(R.id.delete_cardview);

            // The record used by the checks below. It falls back to others' teams when the user's
            // own list has no entry, and it may still be null.
            ContentValues streamvalues = ContactsHandler.getInstance().getTeam(strSid);
            if(streamvalues==null)
                streamvalues = ContactsHandler.getInstance().getOthersTeam(strSid);
            // strDesc is updated only when a description exists. With none, the text view is
            // emptied and hidden, but strDesc keeps its earlier value.
            if(streamvalues!=null && streamvalues.getAsString("description")!=null ){

                tv_description.setText(streamvalues.getAsString("description"));
                strDesc = streamvalues.getAsString("description");
                tv_description.setVisibility(View.VISIBLE);
            }
            else {

                tv_description.setText("");
                tv_description.setVisibility(View.GONE);
            }

            WSLog.writeErrLog(TAG,"Description " + streamvalues);

            try {
                // getAsString returns null for an absent key. A record missing any of the three
                // fields therefore throws here, and only the attribute labels are skipped.
                showTeamAttribute(streamvalues.getAsString("teamstreamtype").toString().trim(), streamvalues.getAsString("accessibility").toString().trim(), streamvalues.getAsString("contributor").toString().trim());
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[loadParticipants] Exception : " + e);
            }


            // Whether the logged-in user holds owner rights is decided by ContactsHandler from the
            // member rows just loaded.
            isOwner = ContactsHandler.getInstance().isHavingOwnerPrivilege(participantsList);
            // Starts true. verifyGlobalGroupStatus clears it at the first row with isowner 1, so a
            // team with no owner row at all counts as global.
            isGlobalGroup = true;

            verifyGlobalGroupStatus();

            ((TextView) findViewById(R.id.tv_hide_unhide)).setText(getHideUnHide(streamvalues) + " Team");

            // Set from the logged-in user's own row in the non-owner branch below; it stays false
            // for owners.
            boolean Read_Only_Viewer = false;
            try {
                // Owners see the delete card. In this method, only the colleagues-team check at
                // the end hides it.
                if (isOwner) {
                    cardView_Delete.setVisibility(View.VISIBLE);
                }
                // ContactsHandler decides from the team record whether members are hidden. If so,
                // the member card is swapped for the no-members card.
                if(ContactsHandler.getInstance().hideTeamMembers(streamvalues)){
                    cardView_Participants.setVisibility(View.GONE);
                    cardView_No_Members.setVisibility(View.VISIBLE);
                }else{
                    cardView_Participants.setVisibility(View.VISIBLE);
                    cardView_No_Members.setVisibility(View.GONE);
                }

                // Exit is hidden when mode_of_join is anything other than "0", or when the team
                // type is "1". For example, mode_of_join "4" hides it.
                if(streamvalues !=null && (!(streamvalues.getAsString("mode_of_join").trim().equals("0")) ||
                        streamvalues.getAsString("teamstreamtype").trim().equals("1")))
                    cardView_Exit.setVisibility(View.GONE);

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[loadParticipants] Exception in hideteammembers and show exit option : " + e);
            }

            // mode_of_join "4" or "8" hides the chat shortcut.
            if(streamvalues!=null && streamvalues.getAsString("mode_of_join")!=null && (streamvalues.getAsString("mode_of_join").trim().equals("4") || streamvalues.getAsString("mode_of_join").trim().equals("8"))){
                imgChatOption.setVisibility(View.GONE);
            }

            // Owners get the read-only menu, add row, attribute button and ConnectMe option.
            // Non-owners lose the read-only menu and the name and description edit controls. Their
            // add row and ConnectMe option follow the checks below.
            if(isOwner){
                ll_Rd_Only_Menu.setVisibility(View.VISIBLE);
                ll_add_prt_stream.setVisibility(View.VISIBLE);
                bt_change_team_attribute.setVisibility(View.VISIBLE);
                imgConnectMeOption.setVisibility(View.VISIBLE);
            }else{
                ll_Rd_Only_Menu.setVisibility(View.GONE);
                rl_group_name_change_menu.setVisibility(View.GONE);
                imgGroupDesc_Change.setVisibility(View.GONE);
                try {
                    // Finds the logged-in user's own row. Privilege "1" on it marks that user as a
                    // read-only viewer, the same flag the adapter shows as the read-only tag.
                    for (ContentValues data : participantsList) {
                        String agentId = data.getAsString("agentid");
                        if (agentId.equals(ContactsHandler.getInstance().getLoggedInUser())) {
                            Read_Only_Viewer = data.getAsString("privilege").equals("1") ? true : false;
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // A non-owner may add members only when accessibility is "4", shown as Any
                    // User Can Invite, and mode_of_join is "0", and the user is not a read-only
                    // viewer. Any other value, or a missing field that throws, hides the add row.
                    if (streamvalues != null && streamvalues.getAsString("accessibility").trim().equals("4") && streamvalues.getAsString("mode_of_join").trim().equals("0")) {
                        if (Read_Only_Viewer) {
                            ll_add_prt_stream.setVisibility(View.GONE);
                        } else {
                            ll_add_prt_stream.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ll_add_prt_stream.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    ll_add_prt_stream.setVisibility(View.GONE);
                }

                // A missing mode_of_join counts as 0. A present but non-numeric one throws
                // NumberFormatException into the outer catch, which skips the rest of the method,
                // including updateAdapter.
                int mod_of_join = streamvalues.containsKey("mode_of_join") == true ? Integer.parseInt(streamvalues.getAsString("mode_of_join")) : 0;
                String contributor = streamvalues.containsKey("contributor") ? "" + streamvalues.getAsString("contributor") : "";
                bt_change_team_attribute.setVisibility(View.GONE);
                // For non-owners, ConnectMe is hidden when mode_of_join is non-zero with
                // contributor "1", when mode_of_join is 8, or for a read-only viewer. For example,
                // mode_of_join 4 with contributor "0" keeps it visible.
                if ((mod_of_join != 0 && contributor.trim().equals("1")) || mod_of_join == 8 || Read_Only_Viewer) {
                    imgConnectMeOption.setVisibility(View.GONE);
                } else {
                    imgConnectMeOption.setVisibility(View.VISIBLE);
                }
            }


            // Type "1" applies after the owner branch, so it hides the read-only menu and the
            // ConnectMe option even for owners.
            if (streamvalues != null && streamvalues.getAsString("teamstreamtype") != null && streamvalues.getAsString("teamstreamtype").trim().equals("1")){

                ll_Rd_Only_Menu.setVisibility(View.GONE);
                imgConnectMeOption.setVisibility(View.GONE);
            }

            if (isGlobalGroup) {
                findViewById(R.id.ll_exit_stream).setVisibility(View.GONE);
            }

            int participantsCount = participantsList.size();
            // Shown as, for example, "Members(5)" with no space. The count is taken after
            // duplicate rows were removed.
            tv_participants_count.setText("Members" + "(" + participantsCount + ")");



            // The company-automatic and colleagues-team checks run last, so they override the
            // earlier decisions for exit and add. For the colleagues team, delete is hidden as
            // well.
            if(ContactsHandler.getInstance().isCompanyAutomaticTeam(strSid)){
                cardView_Exit.setVisibility(View.GONE);
                ll_add_prt_stream.setVisibility(View.GONE);
            }

            if(strSid.equalsIgnoreCase(APPMediator.getInstance().getColleagesGroupSid())){
                cardView_Delete.setVisibility(View.GONE);
                cardView_Exit.setVisibility(View.GONE);
                ll_add_prt_stream.setVisibility(View.GONE);
            }

            // Creates the adapter on the first run; later runs only notify it.
            updateAdapter();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadParticipants] Exception : " + e);
        }
    }

    /**
     * Returns "Unhide" only when is_hidden is 1. A value of 0, a null record or a read error give
     * "Hide". With the key absent, the first test fails and unboxing null in the second throws,
     * which the catch turns into the default "Hide".
     */
    private String getHideUnHide(ContentValues streamvalues){

        String stringToDisplay = "Hide";

        try {

            if(streamvalues !=null && streamvalues.containsKey("is_hidden") && (streamvalues.getAsInteger("is_hidden") == 1)){
                stringToDisplay = "Unhide";
            }else if(streamvalues!=null && (streamvalues.getAsInteger("is_hidden") == 0)){
                stringToDisplay = "Hide";
            }

        } catch (Exception e){
            WSLog.writeErrLog(TAG,"[getHideUnHide] Exception : " + e);
        }
        return stringToDisplay;
    }

    /**
     * Clears isGlobalGroup at the first row with isowner 1. A row without isowner throws on
     * unboxing and stops the scan, leaving the flag as it was.
     */
    private void verifyGlobalGroupStatus() {
        try {
            for (ContentValues data : participantsList) {

                boolean isOwner = data.getAsInteger("isowner") == 1;
                if (isOwner) {
                    isGlobalGroup = false;
                    break;
                }

            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[verifyGlobalGroupStatus] Exceptioin : " + e);
        }
    }

    /**
     * Loads the square team bitmap on a new thread, away from the main thread. It then posts the
     * view work to the UI thread in this order: resize the frame by whether a bitmap exists; put
     * in the default drawable if there is none; set the final image and click handler.
     */
    private void setGroupImage() {

        try {

            final ImageView groupPicView = findViewById(R.id.iv_group_profile_img);


            // Reads only the user's own teams, with no fallback to others' teams. For a team found
            // only there, teamValues is null and the plain bitmap path below is taken.
            final ContentValues teamValues = ContactsHandler.getInstance().getTeam(strSid);

            final Runnable notifyNewGroupImage = new Runnable() {

                public void run() {

                    try {
                        Bitmap img = imageLoader.getImageBitmap_Square(strSid);

                        // The resize decision is whether any bitmap loaded, passed as a boolean to
                        // UtilStreamHandler.
                        runOnUiThread(() -> UtilStreamHandler.getInstance().reSizeImageView(TeamSettingsActivity.this,groupPicView,!(img==null)));

                        Runnable notifyNewImage = new Runnable() {
                            @Override
                            public void run() {

                                    // Type "1" teams without a bitmap fall back to the loader's
                                    // broadcast default image, scaled to 480×480. Other types set
                                    // img as it is.
                                    if (teamValues!=null && teamValues.getAsString("teamstreamtype").trim().equals("1")) {

                                        if (img != null) {
                                            groupPicView.setImageBitmap(img);
                                        } else if (imageLoader.broadcastDefaultGroupBitmapImage != null) {

                                            groupPicView.setImageBitmap(Bitmap.createScaledBitmap(imageLoader.broadcastDefaultGroupBitmapImage, 480, 480, true));

                                        }
                                    } else {
                                        groupPicView.setImageBitmap(img);
                                    }
                                // The click handler gets the bitmap as loaded here. A later
                                // picture change reaches it only through another setGroupImage
                                // call.
                                onGroupPictureClick(groupPicView, img);
                            }
                        };

                        // Posted before notifyNewImage, and UI runnables run in posting order, so
                        // the default drawable is applied first.
                        if (img == null) {

                            runOnUiThread(() -> groupPicView.setImageResource(R.drawable.default_background_profile_call));

                        }

                        runOnUiThread(notifyNewImage);

                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[setGroupImage] Exception 1 " + e);
                    }
                }
            };

            Thread groupPicThread = new Thread(notifyNewGroupImage);
            groupPicThread.start();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setGroupImage ");
        }
    }

    /**
     * Archived teams get no new click listener. With a picture, a tap opens the editor. Without
     * one, only owners get the Take/Choose chooser, and a tap from a non-owner does nothing.
     */
    private void onGroupPictureClick(ImageView groupPicView, Bitmap bitmap) {

        try {

            if (groupPicView != null) {

                if(isArchived())
                    return;

                groupPicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (bitmap != null) {

                            uploadImageToServer(bitmap);
                        } else if (isOwner) {

                            showUploadOptions();
                        }
                    }
                });
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onGroupPictureClick ");
        }
    }

    /**
     * Index 0, Take Photo, and index 1, Choose Photo, become request codes 8 and 9 for
     * ProfilePicEditActivity, which receives them under the reqfrom extra.
     */
    private void showUploadOptions() {

        try {

            final String[] options = new String[]{"Take Photo", "Choose Photo"};
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, options);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {

                        case 0:

                            onSelectUploadOption(8);
                            break;

                        case 1:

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
     * Opens the picture editor for the team id, flagged as a group. isselfprofile carries owner
     * status, and tname lets the editor show the team name.
     */
    private void onSelectUploadOption(int intReqFrom) {

        try {

            Intent intent = new Intent(this, ProfilePicEditActivity.class);
            intent.putExtra("buddyname", strSid);
            intent.putExtra("isselfprofile", isOwner);
            intent.putExtra("reqfrom", intReqFrom);
            intent.putExtra("isgroup", true);
            intent.putExtra("tname", strTeamName);
            startActivity(intent);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onSelectUploadOption : " + e);
        }
    }

    /**
     * Same editor as onSelectUploadOption, but with no reqfrom extra and with ispicexist. Its only
     * caller, the picture click handler, reaches it only when a bitmap exists, so ispicexist is
     * true there.
     */
    private void uploadImageToServer(Bitmap bitmap) {

        try {
            WSLog.writeInfoLog(TAG, "uploadImageToServer ::::: " + strSid);
            Intent intent = new Intent(this, ProfilePicEditActivity.class);
            intent.putExtra("buddyname", strSid);
            intent.putExtra("isselfprofile", isOwner);
            intent.putExtra("isgroup", true);
            intent.putExtra("ispicexist", (bitmap != null ? true : false));
            intent.putExtra("tname", strTeamName);
            startActivity(intent);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in uploadImageToServer :: " + e);
        }
    }


    /**
     * Removes the team's entry from the mediator's image cache before reloading the picture.
     */
    private void onGroupProfilePicUpdate() {

        try {
            APPMediator.getInstance().imageCache.remove(strSid);
            setGroupImage();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onGroupProfilePicUpdate] : " + e);
        }
    }


    /**
     * The adapter is set once and notified afterwards, so the RecyclerView stays bound to the same
     * adapter across reloads.
     */
    public void updateAdapter() {

        try {

            if (groupSettingsAdapter == null) {
                groupSettingsAdapter = new GroupSettingsAdapter(TeamSettingsActivity.this);
                recyclerView.setAdapter(groupSettingsAdapter);
            } else {
                groupSettingsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in notifyDataSetChanged : " + e);
        }
    }

    /**
     * Type "3" teams, labeled Company Team, skip the chooser and go straight to addParticipants; a
     * read failure there is swallowed and the chooser is shown instead. The chooser's invite entry
     * is dropped unless the invite_to_signup feature is on. Add a Contact stays first, so index 0
     * means add in both cases.
     */
    public void showAddParticipantsStreamOptions(View view) {

        try {

            ContentValues streamValues = ContactsHandler.getInstance().getTeam(strSid);
            if(streamValues==null)
                streamValues = ContactsHandler.getInstance().getOthersTeam(strSid);
            if(streamValues!=null && streamValues.getAsString("teamstreamtype")!=null && streamValues.getAsString("teamstreamtype").trim().equals("3")){

                addParticipants();
                return;
            }

        }catch (Exception e){}

        try {

            String[] options = {"Add a Contact",WorldsmartConstants.WS_INVITE_TO_SIGN_UP};
            // With the feature off, the stream filter keeps only "Add a Contact", so index 1 never
            // occurs.
            final String[] data = UCCHelper.getInstance().isFeatureEnabled("invite_to_signup") ?  options : Arrays.stream(options).filter(option -> !option.equalsIgnoreCase(WorldsmartConstants.WS_INVITE_TO_SIGN_UP)).toArray(String[]::new);
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data);
            AlertDialog.Builder builder = new AlertDialog.Builder(TeamSettingsActivity.this);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {

                        case 0:

                            addParticipants();
                            break;

                        case 1:

                            Intent intent = new Intent(TeamSettingsActivity.this, EnhanceInviteToSignUp.class);
                            intent.putExtra("EVENT_TYPE",EnhanceInviteToSignUp.WS_ADD_TEAM_MEMBERS_REQUEST);
                            intent.putExtra("sid",strSid);
                            startActivity(intent);
                            break;
                    }
                }
            });
            builder.show();


        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[showStreamOptions] Exception : " + e);
        }
    }

    /**
     * Opens the member picker when accessibility is "4" or the user owns the team; otherwise it
     * only logs. With a null record and an owner user, the teamstreamtype read throws and is
     * caught.
     */
    public void addParticipants() {
        try {

            ContentValues streamValues = ContactsHandler.getInstance().getTeam(strSid);
            if(streamValues==null)
                streamValues = ContactsHandler.getInstance().getOthersTeam(strSid);
            boolean addPermissionGranted = false;

            if(streamValues!=null && streamValues.containsKey("accessibility")){
                if(streamValues.getAsString("accessibility")!=null && streamValues.getAsString("accessibility").trim().equals("4")){
                    addPermissionGranted = true;
                }
            }

            if(addPermissionGranted || isOwner) {
                Intent intent = new Intent(this, AddBuddiesActivity.class);
                intent.putExtra("tname", strTeamName);
                intent.putExtra("sid", strSid);
                intent.putExtra("teamstreamtype", streamValues.getAsString("teamstreamtype"));
                intent.putExtra("EVENT_TYPE", AddBuddiesActivity.WS_GROUP_PARTICIPANTS);
                startActivity(intent);
            }else {
                WSLog.writeInfoLog(TAG, "You are not owner to add participants to this group or not have previlage to add User to Group");
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in addParticipants : " + e);
        }
    }

    /**
     * Picks one of three dialogs. A sole owner who is the only member confirms and leaves. An
     * owner with other members but no other owner gets an information dialog whose Ok does
     * nothing, so leaving is not offered. Anyone else confirms and leaves.
     */
    public void exitGroup(View view) {

        try {

            WSLog.writeErrLog(TAG,"Came to exitGroup " + isGlobalGroup + " isOwner : " + isOwner + " participantsList.size() : " + participantsList.size());
            // Global teams, with no owner row, never reach the dialogs.
            if (isGlobalGroup == true)
                return;

            try {

                if(participantsList.size() == 1 && isOwner){

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(strTeamName);
                    builder.setMessage(WorldSmartAlerts.ALERTDIALOG_TEAM_EXIT_FROM_TEAM_IF_ONLY_YOU_ARE_ADMIN_COMPANY_TEAM);
                    builder.setNegativeButton("Cancel", null);
                    builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                            LoadingIndicator.getLoader().showProgress(TeamSettingsActivity.this, "Leaving from team ...", TAG);
                            onGroupSettingsChanged(WS_TAG_GROUP_USER_LEFT, ContactsHandler.getInstance().getLoggedInUser());
                        }
                    });

                    builder.create().show();
                    return;
                }
            } catch (Exception e){
                WSLog.writeErrLog(TAG, "Exception in exitGroup : " + e);
            }

            // isHavingOwnerPrivilegeToOthersExceptOwn is false when no other member has isowner 1.
            // So an owner of a three-member team with no co-owner lands here.
            if(isOwner && !isHavingOwnerPrivilegeToOthersExceptOwn() && participantsList.size()>1 ){

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(strTeamName);
                builder.setMessage(WorldSmartAlerts.ALERTDIALOG_TEAM_EXIT_FROM_TEAM_IF_ONLY_YOU_ARE_ADMIN);
                builder.setNegativeButton("Cancel", null);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {


                    }
                });

                builder.create().show();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(strTeamName);
            builder.setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_EXIT_SREAM);
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    // The loader shown here stays until a broadcast for this sid arrives. The
                    // leave request goes through onGroupSettingsChanged to
                    // GroupEditHandler.leaveUser with the logged-in user's id.
                    LoadingIndicator.getLoader().showProgress(TeamSettingsActivity.this, "Leaving from team ...", TAG);
                    onGroupSettingsChanged(WS_TAG_GROUP_USER_LEFT, ContactsHandler.getInstance().getLoggedInUser());
                }
            });

            builder.create().show();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in exitGroup : " + e);
        }
    }

    /**
     * Builds the prompt by appending the member's display name to the alert text. Only Confirm
     * shows the loader and sends removeUser.
     */
    private void removeUserFromGroup(final String strSelectedUser) {

        try {

            String strDisplayName = ContactsHandler.getInstance().getDisplayName(strSelectedUser);
            String strMsg = WorldSmartAlerts.ALERTDIALOG_MESSAGE_REMOVE_USER_FROM_GROUP + strDisplayName;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(strTeamName);
            builder.setMessage(strMsg);
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    LoadingIndicator.getLoader().showProgress(TeamSettingsActivity.this, "Removing from team ...", TAG);
                    onGroupSettingsChanged(WS_TAG_GROUP_USER_REMOVE, strSelectedUser);
                }
            });

            builder.create().show();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in removeUserFromGroup :: " + e);
        }
    }

    /**
     * Unlike removal, the admin changes are sent at once with no confirmation dialog, and the
     * loader waits for the team's next broadcast.
     */
    private void makeTeamOwner(final String strSelectedUser) {

        try {

            LoadingIndicator.getLoader().showProgress(TeamSettingsActivity.this, "Making team admin ...", TAG);
            onGroupSettingsChanged(WS_TAG_MAKE_GROUP_ADMIN, strSelectedUser);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in removeUserFromGroup :: " + e);
        }
    }

    private void removeTeamOwner(final String strSelectedUser) {

        try {

            LoadingIndicator.getLoader().showProgress(TeamSettingsActivity.this, "Removing team admin ...", TAG);
            onGroupSettingsChanged(WS_TAG_REMOVE_GROUP_ADMIN, strSelectedUser);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in removeUserFromGroup :: " + e);
        }
    }

    /**
     * Hands StreamHandler a one-element list holding the user's own team record; StreamHandler
     * shows the confirmation itself.
     */
    public void deleteTeam(View view){

        try {

            ContentValues streamHashMap = ContactsHandler.getInstance().getTeam(strSid);
            ArrayList<ContentValues> streamList = new ArrayList<>();
            streamList.add(streamHashMap);
            StreamHandler.getInstance().deleteTeamConfirmation(TeamSettingsActivity.this,streamList);

        } catch (Exception e){
            WSLog.writeErrLog(TAG,"[deleteTeam] Exception : " + e);
        }

    }

    /**
     * Passes the current is_archived value along with the team name and a one-element list. A
     * missing record or flag throws at getAsInteger and is only logged.
     */
    public void archiveTeam(View view){

        try {
            ContentValues streamHashMap = ContactsHandler.getInstance().getTeam(strSid);
            ArrayList<ContentValues> streamList = new ArrayList<>();
            streamList.add(streamHashMap);

            StreamHandler.getInstance().archiveTeamConfirmation(TeamSettingsActivity.this,strTeamName,streamList,streamHashMap.getAsInteger("is_archived"));

        } catch (Exception e){
            WSLog.writeErrLog(TAG,"[archiveTeam] Exception : " + e);
        }
    }

    public void hideTeam(View view){


    }

    public void showArchiveUnArchiveOptions(){
    }

    /**
     * Routes an action code to GroupEditHandler. Each sending case catches and logs its own
     * failure and returns. Make-admin passes the team name too; remove-admin passes only the user
     * and the sid.
     */
    private void onGroupSettingsChanged(int intAction, String strSelectedUserId) {


        switch (intAction) {

            case WS_TAG_GROUP_USER_ADD:
                break;

            case WS_TAG_GROUP_USER_REMOVE:

                try {
                    GroupEditHandler.getInstance().removeUser(strSelectedUserId, strTeamName, strSid);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in onGroupSettingsChanged :: " + e);
                }
                return;

            case WS_TAG_GROUP_USER_LEFT:

                try {
                    GroupEditHandler.getInstance().leaveUser(strSelectedUserId, strTeamName, strSid);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in onGroupSettingsChanged :: " + e);
                }
                return;

            case WS_TAG_GROUP_NAME_EDIT:
                break;

            case WS_TAG_GROUP_DESCRIPTION_CHANGE:
                break;

            case WS_TAG_MAKE_GROUP_ADMIN:
                try {
                    GroupEditHandler.getInstance().makeGroupAdmin(strSelectedUserId, strTeamName, strSid);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in onGroupSettingsChanged :: " + e);
                }
                return;

            case WS_TAG_REMOVE_GROUP_ADMIN:
                try {
                    GroupEditHandler.getInstance().removeGroupAdmin(strSelectedUserId, strSid);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in onGroupSettingsChanged :: " + e);
                }
                return;
        }
    }

    public void onClickAudioCall(View view) {

        try {
            // Refused during a native phone call or with no network. Each refusal shows its own
            // notice and places no call.
            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                Toast.makeText(TeamSettingsActivity.this, WorldSmartAlerts.NATIVE_CALL_ALTERT, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!APPMediator.getInstance().isNetworkAvailable()) {
                APPMediator.getInstance().showDialogForInternetCheck(TeamSettingsActivity.this);
                return;
            }
            // The spec joins fixed parts with the sid: sid "abc" gives "ptt-1-abc-0-0". makeCall
            // returns the call id that the call screen receives as CALL_UID.
            String callspec = "ptt-1" + "-" + strSid + "-" + 0 + "-" + "0";
            String callUID = SoftPhoneHandler.getInstance().makeCall(TeamSettingsActivity.this, callspec);
            Intent intent = new Intent(TeamSettingsActivity.this, SoftPhoneCallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("CALL_UID", callUID);
            startActivity(intent);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[makeAudioCall] Exception : " + e);
        }
    }

    public void onClickVideoCall(View view) {

        try {

            // Refused while any ConnectMe room is open or during a native call. Otherwise
            // StreamConnectMeHandler shows its media menu for this team.
            if(ConnectMeHandler.getInstance().getRoomList().size()>0){
                Toast.makeText(TeamSettingsActivity.this, WorldSmartAlerts.ALERTMESSAGE_ALREADY_RUNNING_CONNECTME_SESSION, Toast.LENGTH_SHORT).show();
                return;
            }
            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                Toast.makeText(TeamSettingsActivity.this, WorldSmartAlerts.NATIVE_CALL_ALTERT, Toast.LENGTH_SHORT).show();
                return;
            }

            StreamConnectMeHandler.getInstance().showAllMediaMenu(this, strTeamName, false, strSid);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickVideoCall] Exception : " + e);
        }
    }

    public void onClickStreamChat(View view) {

        try {
            // Opens the team's conversation with the same sid and tname extras this screen
            // received.
            Intent intent = new Intent(this, StreamsActivity.class);
            intent.putExtra("tname", strTeamName);
            intent.putExtra("sid", strSid);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onGroupChatIconTap] Exception : " + e);
        }
    }

    public void showPinnedItems() {

        try {

            // The pinned and file views all get direct true with the team's sid and name.
            Intent intent = new Intent(this, PinActivity.class);
            intent.putExtra("tname", strTeamName);
            intent.putExtra("sid", strSid);
            intent.putExtra("direct", true);
            startActivity(intent);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showPinnedItems] Exceptioin : " + e);
        }
    }

    public void showAllFiles() {

        try {
            // The two file views differ only in showyourfiles: false lists all files, true only
            // the user's.
            Intent intent = new Intent(this, ShowFilesActivity.class);
            intent.putExtra("tname", strTeamName);
            intent.putExtra("sid", strSid);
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
            intent.putExtra("tname", strTeamName);
            intent.putExtra("sid", strSid);
            intent.putExtra("direct", true);
            intent.putExtra("showyourfiles", true);
            startActivity(intent);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showYourFiles] Exception : " + e);
        }
    }

    /**
     * The View parameter is ignored, and the menu calls this with null. The contributor flag from
     * ContactsHandler goes to the notification screen along with the team id and name.
     */
    public void showNotificationSettings(View view) {

        try {

            Intent intent = new Intent(this, EnhancedNotificationActivity.class);
            intent.putExtra("tname", strTeamName);
            intent.putExtra("sid", strSid);
            intent.putExtra("direct", true);
            intent.putExtra("contributor",ContactsHandler.getInstance().isContributorTeam(strSid));
            startActivity(intent);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showNotificationSettings] : " + e);
        }
    }


    public void onClickChangeStreamName(View view) {

        try {
            showStreamPopUp("Edit team name", 106, strTeamName);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickChangeStreamName] Exception : " + e);
        }
    }

    public void onClickEditDescription(View view) {

        try {
            // The editor is prefilled with strDesc, the description from the last
            // loadParticipants.
            showStreamPopUp("Edit team description", 109, strDesc);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickEditDescription] Exception : " + e);
        }
    }

    // opcode 106 edits the team name, 109 edits the team description
    public void showStreamPopUp(String strTitle, final int opcode, String strExistTitleorDsec) {

        try {

            LayoutInflater layoutInflater = getLayoutInflater();
            View alertView = layoutInflater.inflate(R.layout.title_description_change_popup, null);

            // init
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the dialog closes only through Cancel or an Ok that passes every
            // check.
            dialog.setCancelable(false);
            dialog.setContentView(alertView);
            dialog.show();

            TextView title_tv = (TextView) alertView.findViewById(R.id.title_tv);
            TextView cancel_tv = (TextView) alertView.findViewById(R.id.cancel_tv);
            final TextView ok_tv = (TextView) alertView.findViewById(R.id.ok_tv);
            final EditText title_name_edittext = (EditText) alertView.findViewById(R.id.title_name_edittext);

            // Blank existing text is not copied in, so the field starts empty and shows its hint.
            if (strExistTitleorDsec != null && !strExistTitleorDsec.trim().equals("")) {
                title_name_edittext.setText(strExistTitleorDsec);
            }
            title_name_edittext.requestFocus();
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the keyboard open for the focused field. Cancel and a successful Ok toggle it
            // hidden when they close the dialog.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            title_tv.setText(strTitle);

            // Only the name editor gets live validation; the description accepts any characters.
            if (opcode == 106) {
                onValidatingGroupName(title_name_edittext, ok_tv);
            } else {
                title_name_edittext.setHint("Description");
            }


            cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WSLog.writeInfoLog(TAG, "[cancel] ");

                    dialog.dismiss();
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                }
            });

            // Android clicks a view only while it is enabled, so when validateGroupName disables
            // ok_tv, an invalid name can't be submitted. A completed click that passes validation
            // dismisses the dialog and sends the change.
            ok_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Emptiness is tested on the raw text, so a single space passes this check.
                    if (title_name_edittext.getText() == null
                            || title_name_edittext.getText().toString().length() == 0) {

                        if (opcode == 106) {
                            Toast.makeText(TeamSettingsActivity.this, "Please add title", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TeamSettingsActivity.this, "Please add description", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    // Limits count the trimmed text, 32 for a name and 150 for a description, but
                    // the untrimmed text is what gets sent. So 32 letters plus two trailing spaces
                    // passes and is sent with the spaces.
                    if(opcode == 106 && title_name_edittext.getText().toString().trim().length() > 32 ){

                        Toast.makeText(TeamSettingsActivity.this, "Team Name should not contain more than 32 characters.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(opcode == 109 && title_name_edittext.getText().toString().trim().length() > 150 ){

                        Toast.makeText(TeamSettingsActivity.this, "Team Description should not contain more than 150 characters.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Dialog close and keyboard hide happen only after all checks pass. A failed
                    // check leaves both open so the text can be corrected.
                    dialog.dismiss();
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

                    switch (opcode) {
                        case 106:
                            sendStreamNameChangeEvent(title_name_edittext.getText().toString());
                            break;
                            
                        case 109:
                            sendDescriptionChangeEvent(title_name_edittext.getText().toString());
                            break;
                    }
                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in loadAlertView :: " + e);
        }
    }

    /**
     * Adds a watcher that revalidates after every edit. Prefilled text is set before the watcher
     * is added, so it is not validated until the user changes it.
     */
    private void onValidatingGroupName(final EditText titleNameEditText, final TextView ok_tv) {

        try {

            titleNameEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    validateGroupName(editable.toString(), titleNameEditText, ok_tv);
                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onValidatingGroupName] Exception  : " + e);
        }
    }

    /**
     * Non-empty text failing the pattern shows an error and disables Ok. Empty text clears the
     * error and disables Ok. Matching text clears the error and enables Ok only if it has a
     * non-space character. So "Team 1" enables Ok, "Team#1" shows the error, and "   " clears the
     * error but leaves Ok as the previous edit left it.
     */
    private void validateGroupName(String strGroupName, EditText editText, TextView ok_tv) {

        if (strGroupName == null)
            return;

        try {

            if (!strGroupName.isEmpty() && !strGroupName.matches(CREATE_GROUP_VALIDATION)) {

                editText.setError("Special characters not allowed");
                ok_tv.setEnabled(false);

            } else if (strGroupName.isEmpty()) {

                editText.setError(null);
                ok_tv.setEnabled(false);

            } else {

                editText.setError(null);
                if (!strGroupName.trim().isEmpty()) {
                    ok_tv.setEnabled(true);
                }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[validateGroupName] Exception  : " + e);
        }
    }

    /**
     * Sends the old and new names with the sid. The title changes only when the
     * notification_update_team_name broadcast arrives, and that broadcast also hides the loader.
     */
    private void sendStreamNameChangeEvent(String strNewStreamName) {

        try {

            LoadingIndicator.getLoader().showProgress(this, "Changing Team name ...", TAG);
            GroupEditHandler.getInstance().changeGroupName(strTeamName, strNewStreamName, strSid);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendStreamNameChangeEvent] Exception : " + e);
        }
    }

    /**
     * Shows the loader and sends the new description with the sid through GroupEditHandler.
     */
    private void sendDescriptionChangeEvent(String strNewDescription) {

        try {

            LoadingIndicator.getLoader().showProgress(this, "Updating team description ...", TAG);
            onGroupSettingsChanged(WS_TAG_GROUP_DESCRIPTION_CHANGE,strNewDescription);
            GroupEditHandler.getInstance().changeDescription(strNewDescription, strSid);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendDescriptionChangeEvent] Exception : " + e);
        }
    }

    /**
     * Stores the four items for the option-disable broadcast, then sets their visibility. Type "1"
     * shows only your files. A contributor team shows all but pinned. A contributor-disabled team
     * hides all four. Any other team keeps the menu resource's defaults.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {

            getMenuInflater().inflate(R.menu.menu_user_profile, menu);
            menuItem_Notification_Settings = menu.findItem(R.id.notification_settings);
            menuItem_All_Files = menu.findItem(R.id.all_files);
            menuItem_My_Files = menu.findItem(R.id.your_files);
            menuItem_Pinned_Items = menu.findItem(R.id.pin_items);

            try {
                ContentValues streamValues = ContactsHandler.getInstance().getTeam(strSid);
                if(streamValues ==null)
                    streamValues = ContactsHandler.getInstance().getOthersTeam(strSid);
                // A record without teamstreamtype throws here, and the inner catch leaves every
                // item at its default.
                if (streamValues!=null && streamValues.getAsString("teamstreamtype").trim().equals("1")) {

                    menu.findItem(R.id.all_files).setVisible(false);
                    menu.findItem(R.id.pin_items).setVisible(false);
                    menu.findItem(R.id.notification_settings).setVisible(false);
                    menu.findItem(R.id.your_files).setVisible(true);

                } else if (ContactsHandler.getInstance().isContributorTeam(strSid)) {

                    menu.findItem(R.id.all_files).setVisible(true);
                    menu.findItem(R.id.pin_items).setVisible(false);
                    menu.findItem(R.id.notification_settings).setVisible(true);
                    menu.findItem(R.id.your_files).setVisible(true);
                }else if(ContactsHandler.getInstance().isContributorDisableTeam(strSid)){

                    menu.findItem(R.id.notification_settings).setVisible(false);
                    menu.findItem(R.id.pin_items).setVisible(false);
                    menu.findItem(R.id.all_files).setVisible(false);
                    menu.findItem(R.id.your_files).setVisible(false);
                }

            } catch (Exception e){
                WSLog.writeErrLog(TAG,"Exception in [onCreateOptionsMenu] : " + e);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeptioin in onCreateOptionsMenu :: " + e);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch (item.getItemId()) {

                // The toolbar's up arrow acts as back. Ids not listed fall through to the
                // superclass.
                case android.R.id.home:
                    onBackPressed();
                    return true;

                case R.id.all_files:

                    showAllFiles();
                    return true;

                case R.id.your_files:

                    showYourFiles();
                    return true;

                case R.id.pin_items:

                    showPinnedItems();
                    return true;

                case R.id.notification_settings:
                    showNotificationSettings(null);
                    return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onOptionsItemSelected :: " + e);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Matches by containment because the labels carry the member's first name. "IM Ann" opens a
     * chat, "View Ann" the profile, and "Call Ann" the call flow. The three tests are separate
     * ifs, not else-if, so a label containing more than one prefix runs each matching action.
     */
    private void processAdminActions(String selection, String agentID) {

        try {

            if (selection.contains(MESSAGE_TO_USER)) {

                sendIMToParticipant(agentID);
            }

            if (selection.contains(VIEW_USER)) {

                viewParticipantDetails(agentID);
            }

            if (selection.contains(CALL_TO_USER)) {
                callToParticipant(agentID);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[viewParticipantDetails] Exception in  :: " + e);
        }
    }

    /**
     * Builds the JSON passed to navigateToCTCSettingsIfRequired: the agent's phone numbers as a
     * string, the agent id as CALL_TO_NUMBER, and usertype. With no agent record, usertype is
     * null, and org.json's put with a null value removes the key instead of storing it.
     */
    private void callToParticipant(String agentID) {

        try {

            APPMediator.getInstance().getSIPFormatedBuddyName(agentID);
            ContentValues contentValues = ContactsHandler.getInstance().getAgentDetails(agentID);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("NUMBERS", ContactsHandler.getInstance().getAgentPhoneNumbers(agentID).toString());
            jsonObject.put("CALL_TO_NUMBER", agentID);
            jsonObject.put("usertype",(contentValues!=null) ? contentValues.getAsInteger("usertype") : null);
            SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(TeamSettingsActivity.this, jsonObject,false,-1);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[callToParticipant] Exception in  :: " + e);
        }
    }

    private void viewParticipantDetails(String agentID) {

        try {

            // Opens the member's profile by agent id, without a transition animation.
            Intent intent = new Intent(TeamSettingsActivity.this, UserProfileActivity.class);
            intent.putExtra("buddyname", agentID);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[viewParticipantDetails] Exception in  :: " + e);
        }
    }

    private void sendIMToParticipant(String agentID) {

        try {

            // The direct conversation uses the sid stored on the member's agent record, not this
            // team's sid, with the agent id as its title. A member with no agent record throws and
            // is only logged.
            ContentValues contentValues = ContactsHandler.getInstance().getAgentDetails(agentID);
            String sID = contentValues.getAsString("sid");
            Intent intent = new Intent(this, StreamsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("sid", sID);
            bundle.putBoolean("direct",true);
            bundle.putString("tname", contentValues.getAsString("agentid"));
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendIMToParticipant] Exception :: " + e);
        }
    }


    /**
     * Maps the reason code to a toast: "41" could not delete, "42" action failed, "43" could not
     * hide, and any other code a general failure. A null reason throws into the catch and no toast
     * is shown.
     */
    private void onErrorResponse(String reason) {

        try {

            if (reason.trim().equals("41")) {
                Toast.makeText(TeamSettingsActivity.this, "Sorry!!! Could not delete team. Please try again.", Toast.LENGTH_LONG).show();
            } else if(reason.trim().equals("42")){
                Toast.makeText(TeamSettingsActivity.this, "Action could not be performed. Please try again.", Toast.LENGTH_LONG).show();
            } else if(reason.trim().equals("43")){
                Toast.makeText(TeamSettingsActivity.this, "Sorry!!! Could not hide team. Please try again.", Toast.LENGTH_LONG).show();
            } else{
                Toast.makeText(TeamSettingsActivity.this, "Sorry!!! Could not process request. Please try again.", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Excpetion in onGroupCreationFail :: " + e);
        }
    }

    /**
     * Binds rows straight from the enclosing activity's participantsList by position and keeps no
     * copy. Member avatars use this adapter's own ImageLoader, separate from the activity's.
     */
    public class GroupSettingsAdapter extends RecyclerView.Adapter<GroupSettingsAdapter.DataViewHolder> {

        public ImageLoader imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());

        public GroupSettingsAdapter(Context context) {
        }

        @Override
        public DataViewHolder onCreateViewHolder(ViewGroup parent, int position) {

            DataViewHolder groupSettingsAdapter = null;

            try {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.imgroup_settings_buddyview, parent, false);
                groupSettingsAdapter = new DataViewHolder(view);

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
            }
            return groupSettingsAdapter;
        }

        /**
         * The logged-in user's row reads "You" and other rows the display name. The admin tag
         * shows for isowner 1 and the read-only tag for privilege 1. A row missing either flag
         * throws on unboxing, and the rest of that row is left unbound.
         */
        @Override
        public void onBindViewHolder(DataViewHolder holder, int position) {

            try {

                ContentValues participants = participantsList.get(position);
                String agentID = participants.getAsString("agentid");
                imageLoader.displayBuddyImage(agentID, holder.iv_buddyImg);
                String displayName = ContactsHandler.getInstance().getDisplayName(agentID);

                if(agentID.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())){
                    holder.tv_buddyname.setText("You");
                } else {
                    holder.tv_buddyname.setText(displayName);
                }
                if(participants.getAsInteger("isowner")==1){

                    holder.tv_admin.setVisibility(View.VISIBLE);
                }else{
                    holder.tv_admin.setVisibility(View.GONE);
                }

                if (participants.getAsInteger("privilege") == 1) {
                    holder.read_only.setVisibility(View.VISIBLE);
                } else {
                    holder.read_only.setVisibility(View.GONE);
                }

                String strStatus = ContactsHandler.getInstance().getStatus(agentID);
                String strStatusNote = "";
                // A status such as "x#Back soon" shows the text after the first #, here "Back
                // soon". With no #, the whole string is shown. The full string, # included, still
                // picks the status icon.
                if (strStatus.indexOf("#") != -1) {
                    String statusArray[] = strStatus.split("#");
                    strStatusNote = statusArray[1];
                } else {
                    strStatusNote = strStatus;
                }

                holder.tv_status.setText(strStatusNote);
                holder.iv_statusimg.setImageResource(MessengerHelper.getInstance().getBuddyStatusImage(agentID, strStatus));

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception  : " + e);
            }
        }

        @Override
        public int getItemCount() {
            return participantsList.size();
        }

        /**
         * The whole row is the click target. A click builds an option list from the viewer's and
         * the member's roles and passes it to showOptions.
         */
        public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView iv_buddyImg;
            TextView tv_buddyname;
            ImageView iv_statusimg;
            TextView tv_status;
            TextView tv_admin;
            TextView read_only;

            public DataViewHolder(View itemView) {

                super(itemView);
                iv_buddyImg = itemView.findViewById(R.id.img_buddy);
                tv_buddyname = itemView.findViewById(R.id.txt_buddyname);
                iv_statusimg = itemView.findViewById(R.id.img_status);
                tv_status = itemView.findViewById(R.id.txt_status);
                tv_admin = itemView.findViewById(R.id.tv_admin);
                read_only = itemView.findViewById(R.id.read_only);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

                try {

                    // The position is read at click time, so the tap maps to whichever entry
                    // currently sits at that row.
                    ContentValues participants = participantsList.get(getAdapterPosition());
                    WSLog.writeInfoLog(TAG, "onClick :::: " + participants);
                    String agentID = participants.getAsString("agentid");
                    String firstname = ContactsHandler.getInstance().getFirstName(agentID);

                    String loggedInUser = ContactsHandler.getInstance().getLoggedInUser();
                    boolean isSelf = (agentID != null && loggedInUser != null && loggedInUser.equalsIgnoreCase(agentID)) ? true : false;

                    // Owner tapping a non-owner member: type "1" teams offer IM, View, Call and
                    // Remove. Otherwise, a contact whose status is "Pending" has no Call option,
                    // and Make Team Admin appears only when privilege is not "1". For example, a
                    // non-pending member with privilege "0" gets all five options.
                    if (isOwner && !isSelf && participants.getAsInteger("isowner") == 0) {

                        ContentValues streamHashMap = ContactsHandler.getInstance().getTeam(strSid);
                        if(streamHashMap==null)
                            streamHashMap = ContactsHandler.getInstance().getOthersTeam(strSid);
                        String[] options;
                        try {
                            options = streamHashMap!=null && streamHashMap.getAsString("teamstreamtype").trim().equals("1") ? new String[]{MESSAGE_TO_USER + firstname, VIEW_USER + firstname, CALL_TO_USER + firstname, REMOVE_FROM_TEAM} :  ContactsHandler.getInstance().contactsHashMap.get(agentID).getAsString("status").trim().equals("Pending") ?
                                    participants.getAsString("privilege").equals("1") ?
                                            new String[]{MESSAGE_TO_USER + firstname, VIEW_USER + firstname, REMOVE_FROM_TEAM}  :  new String[]{MESSAGE_TO_USER + firstname, VIEW_USER + firstname, MAKE_TEAM_OWNER, REMOVE_FROM_TEAM} :
                                    participants.getAsString("privilege").equals("1") ?
                                            new String[]{MESSAGE_TO_USER + firstname, VIEW_USER + firstname, CALL_TO_USER + firstname, REMOVE_FROM_TEAM}  :  new String[]{MESSAGE_TO_USER + firstname, VIEW_USER + firstname, CALL_TO_USER + firstname, MAKE_TEAM_OWNER, REMOVE_FROM_TEAM};
                        } catch (Exception e) {
                            // If the contact lookup throws, for example when contactsHashMap has
                            // no entry for the agent, a privilege-"1" member gets null options and
                            // any other member the full five.
                            options = participants.getAsString("privilege").equals("1") ? null :
                                    new String[]{MESSAGE_TO_USER + firstname, VIEW_USER + firstname, CALL_TO_USER + firstname, MAKE_TEAM_OWNER, REMOVE_FROM_TEAM};
                        }

                        showOptions(options, agentID);

                    } else if (isOwner && !isSelf && participants.getAsInteger("isowner") == 1) {

                        // Owner tapping another owner: Remove Team Admin replaces Make Team Admin,
                        // and a contact whose status is "Pending" again has no Call option.
                        ContentValues streamHashMap = ContactsHandler.getInstance().getTeam(strSid);
                        if(streamHashMap==null)
                            streamHashMap = ContactsHandler.getInstance().getOthersTeam(strSid);
                        String[] options = null;
                        try {
                            if(streamHashMap!=null && streamHashMap.getAsString("teamstreamtype").trim().equals("1")){
                                options=new String[]{MESSAGE_TO_USER + firstname, VIEW_USER + firstname, CALL_TO_USER + firstname, REMOVE_FROM_TEAM};
                            }else {
                                options = ContactsHandler.getInstance().contactsHashMap.get(agentID).getAsString("status").trim().equals("Pending") ? new String[]{MESSAGE_TO_USER + firstname, VIEW_USER + firstname, REMOVE_TEAM_OWNER, REMOVE_FROM_TEAM} :
                                        new String[]{MESSAGE_TO_USER + firstname, VIEW_USER + firstname, CALL_TO_USER + firstname, REMOVE_TEAM_OWNER, REMOVE_FROM_TEAM};
                            }
                        } catch (Exception e) {
                            options = new String[]{MESSAGE_TO_USER + firstname, VIEW_USER + firstname, CALL_TO_USER + firstname, REMOVE_TEAM_OWNER, REMOVE_FROM_TEAM};
                        }
                        showOptions(options, agentID);

                    } else if (isSelf) {

                        // The user's own row offers only View Profile. processAdminActions routes
                        // it to the profile screen because the label contains "View ".
                        String[] options = new String[]{"View Profile"};
                        showOptions(options, agentID);

                    } else if (!isOwner) {
                        // Non-owners get IM, View and Call for other members, with no edit
                        // actions.
                        String[] options = new String[]{MESSAGE_TO_USER + firstname, VIEW_USER + firstname, CALL_TO_USER + firstname};
                        showOptions(options, agentID);
                    }

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exceptiino in onClick :: " + e);
                }
            }
        }
    }

    /**
     * Compares rows by agentid. Returns 0 when either row lacks agentid, so such rows compare
     * equal to every other row.
     */
    class AgentIDComparator implements Comparator<ContentValues> {

        @Override
        public int compare(ContentValues currentContentValue, ContentValues nextContentValue) {

            int returnValue = 0;
            try {
                String userID_1 = currentContentValue.getAsString("agentid");
                String userID_2 = nextContentValue.getAsString("agentid");
                returnValue = userID_1.compareTo(userID_2);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[AgentIDComparator][onError] Exception " + e);
            }
            return returnValue;
        }
    }


    public void showOptions(final String uncheckedOptions[], final String strSelectedUser) {

        try {
            // For the colleagues team and company automatic teams, Remove is taken out.
            // ArrayUtils.removeElement returns a new array without the first matching label and
            // leaves the input unchanged.
            final String[] options = strSid.equalsIgnoreCase(APPMediator.getInstance().getColleagesGroupSid()) || ContactsHandler.getInstance().isCompanyAutomaticTeam(strSid) ?  ArrayUtils.removeElement(uncheckedOptions,REMOVE_FROM_TEAM) : uncheckedOptions;

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, options);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The label is read back from the adapter by index, so it comes from the same
                    // filtered array the user saw.
                    String selection = arrayAdapter.getItem(which);
                    WSLog.writeInfoLog(TAG, "You selected :: " + selection + " :: which :: " + which);

                    switch (selection) {

                        case REMOVE_FROM_TEAM:
                            removeUserFromGroup(strSelectedUser);
                            break;
                        case MAKE_TEAM_OWNER:
                            makeTeamOwner(strSelectedUser);
                            break;
                        case REMOVE_TEAM_OWNER:
                            removeTeamOwner(strSelectedUser);
                            break;
                        default:
                            processAdminActions(selection, strSelectedUser);
                            break;
                    }
                }
            });
            builder.show();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showOptions :: " + e);
        }
    }

    /**
     * Acts only for type "4". It shows an underlined rules link when the stored publicteamrulesurl
     * is non-blank and hides the link otherwise. For other types it leaves the view alone. OR-ing
     * the underline flag keeps the other paint flags and gives the same result when repeated.
     */
    public void refreshPublicTeamRules(){
        try {
            ContentValues streamvalues = ContactsHandler.getInstance().getTeam(strSid);
            if(streamvalues==null)
                streamvalues = ContactsHandler.getInstance().getOthersTeam(strSid);
            if(streamvalues!=null && streamvalues.getAsString("teamstreamtype").trim().equals("4")) {
                if (!WSSharePreferences.getInstance().getParam("publicteamrulesurl").trim().isEmpty()) {
                    ((TextView) findViewById(R.id.public_team_rules)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.public_team_rules)).setText(getResources().getText(R.string.title_public_team_rules));
                    ((TextView) findViewById(R.id.public_team_rules)).setPaintFlags( ((TextView) findViewById(R.id.public_team_rules)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
                }
                else
                    ((TextView) findViewById(R.id.public_team_rules)).setVisibility(View.GONE);
            }
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in refreshPubluTeamRules :: " + e);

        }
    }

    /**
     * Opens the type editor in edit mode with opcode "110". It passes the current member ids as a
     * JSON array string such as ["a1","b2"], the team's type fields from its own record, and the
     * cached description.
     */
    public void changeTeamAttribute(View view){

        try {

            JSONArray jsonArray = new JSONArray();
            for(ContentValues contentValues : participantsList){
                String roaster = contentValues.getAsString("agentid");
                jsonArray.put(roaster);
            }

            ContentValues streamValues = ContactsHandler.getInstance().getTeam(strSid);

            Intent intent = new Intent(TeamSettingsActivity.this, CreateStreamTypeActivity.class);
            intent.putExtra("opcode", "110");
            intent.putExtra("sname", strTeamName);
            intent.putExtra("sid", strSid);
            intent.putExtra("users", jsonArray.toString());
            intent.putExtra("teamstreamtype", streamValues.getAsString("teamstreamtype"));
            intent.putExtra("accessibility", streamValues.getAsString("accessibility"));
            intent.putExtra("contributor", streamValues.getAsString("contributor"));
            intent.putExtra("hideteammembers", streamValues.getAsString("hideteammembers"));
            intent.putExtra("description", strDesc);
            intent.putExtra("editflag",true);
            startActivity(intent);

        } catch (Exception e){
            WSLog.writeInfoLog(TAG,"[changeTeamAttribute] Exception in : " + e);
        }
    }

    /**
     * Sets the type label for types "1" through "5" and toggles the join line and the rules link;
     * type "4" also refreshes the link. Then it builds the join text from accessibility and
     * appends ", Contributor" when the flag is "1". Accessibility "2" with contributor "1" gives
     * "Admin Only Invite, Contributor". An unknown type leaves the label unchanged.
     */
    private void showTeamAttribute(String teamtype, String accessibility, String isContributor){

        try {

            TextView tv_TeamType = findViewById(R.id.team_type);
            TextView tv_join_type = findViewById(R.id.team_join_type);

            if(teamtype.equals("5")){
                tv_TeamType.setText("Temporary Team");
                ((TextView) findViewById(R.id.team_join_type)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.public_team_rules)).setVisibility(View.GONE);
            } else if(teamtype.equals("1")){
                tv_TeamType.setText("Display Team");
                ((TextView) findViewById(R.id.team_join_type)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.public_team_rules)).setVisibility(View.GONE);
            } else if(teamtype.equals("2")){
                tv_TeamType.setText("Private Team");
                ((TextView) findViewById(R.id.public_team_rules)).setVisibility(View.GONE);
                tv_join_type.setVisibility(View.VISIBLE);
            } else if(teamtype.equals("3")){
                tv_TeamType.setText("Company Team");
                ((TextView) findViewById(R.id.public_team_rules)).setVisibility(View.GONE);
                tv_join_type.setVisibility(View.VISIBLE);
            } else if(teamtype.equals("4")){
                tv_TeamType.setText("Public Team");
                tv_join_type.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.public_team_rules)).setVisibility(View.VISIBLE);
                refreshPublicTeamRules();
            }

            String teamjointype = "";
            if(accessibility.equals("2"))
                teamjointype = "Admin Only Invite";
            else if(accessibility.equals("4"))
                teamjointype = "Any User Can Invite";
            else if(accessibility.equals("1"))
                teamjointype = "Automatic";
            else if(accessibility.equals("8"))
                teamjointype = "Self Join";

            // An unknown accessibility leaves teamjointype empty, so a contributor team then reads
            // ", Contributor".
            String strponentContributor = isContributor.trim().equals("1") ? teamjointype + ", " + "Contributor" : teamjointype;

            tv_join_type.setText(strponentContributor);

        } catch (Exception e){
            WSLog.writeErrLog(TAG,"[showTeamAttribute] Exception in : " + e);
        }
    }

    /**
     * True as soon as any member other than the logged-in user has isowner 1. A row missing
     * agentid or isowner throws, and the method returns false.
     */
    private boolean isHavingOwnerPrivilegeToOthersExceptOwn(){

        try {

            String logginUser = ContactsHandler.getInstance().getLoggedInUser();
            for (ContentValues contentValues : participantsList) {

                String contact = contentValues.getAsString("agentid");
                if(!contact.equalsIgnoreCase(logginUser)){
                    int isOwner = contentValues.getAsInteger("isowner");
                    if (isOwner == 1) {
                        return true;
                    }
                }
            }

        } catch (Exception e){
            WSLog.writeErrLog(TAG,"[isHanvingOwnerPrivilege] Exception : " + e);
        }
        return false;
    }

    /**
     * The strSid parameter hides the field, so the bitmap looked up is the one for the id named in
     * the broadcast. Flag "0" falls back to the broadcast default image and any other flag to the
     * plain group default, both scaled to 480×480. A loaded bitmap takes precedence in both cases.
     */
    private void updateGroupIcon(final String strSid, final String strIconFlag) {

        try {

            final ImageView groupPicView = findViewById(R.id.iv_group_profile_img);
            Bitmap broadCastBitmap = imageLoader.getImageBitmap_Square(strSid);

            if (strIconFlag.trim().equals("0")) {

                if (broadCastBitmap != null) {

                    groupPicView.setImageBitmap(broadCastBitmap);

                } else if (imageLoader.broadcastDefaultGroupBitmapImage != null) {

                    groupPicView.setImageBitmap(Bitmap.createScaledBitmap(imageLoader.broadcastDefaultGroupBitmapImage, 480, 480, true));

                }
            } else {

                if (broadCastBitmap != null) {

                    groupPicView.setImageBitmap(broadCastBitmap);

                } else {

                    groupPicView.setImageBitmap(Bitmap.createScaledBitmap(imageLoader.defaultGroupBitmapImage, 480, 480, true));

                }
            }

        } catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in updateGroupIcon :: " + e);
        }
    }

    public void onClickShowPublicRule(View view){
        try {
            // Opens the help viewer on the stored rules URL, the same preference
            // refreshPublicTeamRules checks.
            Intent intent = new Intent(TeamSettingsActivity.this, StreamsHelpActivity.class);
            intent.putExtra("title", getString(R.string.title_public_team_rules));
            intent.putExtra("url",WSSharePreferences.getInstance().getParam("publicteamrulesurl").trim());
            startActivity(intent);
        } catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in onClickShowPublicRule :: " + e);
        }
    }

    /**
     * Shows a toast and stops when every member is an owner, for example three members and three
     * owners. Otherwise it shows the team options popup anchored to the more icon, with its
     * read-only item made visible.
     */
    public void showAddReadOnlyMembersOptions(View view){

        try {

            ArrayList<ContentValues> streamMembersList = ContactsHandler.getInstance().getTeamMemberList(strSid);
            ArrayList<String> ArrayList = new ArrayList<>();

            for(ContentValues contentValues : streamMembersList){
                if(contentValues.getAsInteger("isowner") == 1) {
                    ArrayList.add(contentValues.getAsString("agentid"));
                }
            }

            if(ArrayList.size() == streamMembersList.size()) {
                Toast.makeText(TeamSettingsActivity.this, WorldSmartAlerts.TOAST_MESSAGE_READ_ONLY_MEMBERS_VALIDATION_NO_USERS, Toast.LENGTH_SHORT).show();
                return;
            }

            ImageView iv_more = findViewById(R.id.iv_team_more);
            PopupMenu popup_Managestream = new PopupMenu(this, iv_more);
            //Inflating the Popup using xml file
            popup_Managestream.getMenuInflater()
                    .inflate(R.menu.menu_team_options, popup_Managestream.getMenu());
            popup_Managestream.getMenu().findItem(R.id.read_only).setVisible(true);

            onClickEvent(popup_Managestream);

        } catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in showAddParticipantsStreamOptions : " + e);
        }
    }

    /**
     * Matches the chosen item by its title text rather than its id, so the menu resource's title
     * must stay exactly "Read Only Option". It opens the member picker in read-only-members mode.
     * It returns false, leaving the click unconsumed.
     */
    private void onClickEvent(PopupMenu popup_Managestream){

        try {

            popup_Managestream.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {


                    switch (menuItem.getTitle().toString()) {

                        case "Read Only Option" :
                            try {
                                ContentValues streamValues = ContactsHandler.getInstance().getTeam(strSid);
                                if (streamValues == null)
                                    streamValues = ContactsHandler.getInstance().getOthersTeam(strSid);

                                Intent intent = new Intent(TeamSettingsActivity.this, AddBuddiesActivity.class);
                                intent.putExtra("tname", strTeamName);
                                intent.putExtra("sid", strSid);
                                intent.putExtra("teamstreamtype", streamValues.getAsString("teamstreamtype"));
                                intent.putExtra("EVENT_TYPE", AddBuddiesActivity.WS_ADD_READ_ONLY_MEMBERS_TO_TEAMS);
                                startActivity(intent);

                            } catch (Exception e){}
                            break;
                    }

                    return false;
                }
            });

            popup_Managestream.show();

        } catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in onClickEvent : " + e);


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        WSLog.writeInfoLog(TAG, "onRequestPermissionsResult came here " + requestCode);

        try {

            // PermissionManager gets the result first. The superclass sees it only when
            // PermissionManager returns false.
            if( !PermissionManager.getPermissionInstance().onRequestPermissionsResult(requestCode, permissions, grantResults) )
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRequestPermissionsResult] Exception : " + e);
        }
    }


    private void enableDisableMenuOption(){
    }
}
