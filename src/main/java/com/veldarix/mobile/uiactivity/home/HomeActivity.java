/*
 * Runs the app's main tabbed home screen and the process-wide services tied to it. onCreate picks
 * a tab set from the user type and stored feature flags, binds a SwipePageAdapter-backed ViewPager
 * to the TabLayout, and on a fresh start (not a recreate) calls processServices to begin push
 * registration, Bluetooth, permissions and any pending push, share or ConnectMe link. While alive,
 * one BroadcastReceiver takes named in-app notifications, moves them to the UI thread and
 * dispatches on the METHOD extra to update status, badges, tabs, DND, sign-out and session expiry.
 * State is shared through singletons: the WorldsmartConstants tab arrays, WSSharePreferences flags
 * and the StreamsApplication recreate flag, which onCreate, onConfigurationChanged, the BVB
 * rebuild and onDestroy must keep in step. onDestroy tears down calls, Bluetooth and the network
 * receiver, and kills the process unless the destroy comes from sign-out, a recreate or a
 * replacement.
 */
package com.veldarix.mobile.uiactivity.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.adapters.ucc.RecentsAdapter;
import com.veldarix.mobile.adapters.ucc.SwipePageAdapter;
import com.veldarix.mobile.bluetooth.BluetoothHandler;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.fragment.smartbox.SBFragment;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.AppUpdateHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.RecentChatHandler;
import com.veldarix.mobile.helper.SettingsHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.UCCSQLiteDB;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.search.SearchActivity;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.smsgroup.SMSGroupHandler;
import com.veldarix.mobile.socket.SoftPhoneSocket;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.MainActivity;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.chat.AddBuddiesActivity;
import com.veldarix.mobile.uiactivity.chat.CommentsActivity;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.uiactivity.chat.TeamCreateActivity;
import com.veldarix.mobile.uiactivity.connectme.TestConnectMeSessionActivity;
import com.veldarix.mobile.uiactivity.contact.AddNonStreamContactActivity;
import com.veldarix.mobile.uiactivity.contact.EnhanceInviteToSignUp;
import com.veldarix.mobile.uiactivity.contact.FavoritesAndSpeedDialActivity;
import com.veldarix.mobile.uiactivity.deeplinking.ConnectMeViewer;
import com.veldarix.mobile.uiactivity.fax.RecentGroupFaxDetailsActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.uiactivity.others.StatusMessagesActivity;
import com.veldarix.mobile.uiactivity.others.UserProfileActivity;
import com.veldarix.mobile.uiactivity.settings.SettingsUIActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
    private static final String TAG = HomeActivity.class.getName();
    private TabLayout tabLayout;
    /**
     * Action bar status text and icon, looked up in setStatusMessagegListener during onCreate and
     * written by updateSelfStatusInActionBar. They are public so other code can reach them, and
     * they stay null until onCreate has run.
     */
    public TextView tvBuddyStatusMsgArea = null;
    public ImageView imBuddyStatusIcon = null;
    private ViewPager viewPager;

    /**
     * Pager adapter created in setupViewPager; showSearchView reads the current page title from
     * it.
     */
    private SwipePageAdapter adapter = null;

    /**
     * Custom tab view for position 0, captured by renderTabView; updateRecentsBadgeCount finds the
     * recents badge inside this view.
     */
    private LinearLayout ll_ChatCustomView = null;
    private RecentsAdapter searchAdapter = null;

    /**
     * Set by onSignout and processReLoadSqLite before finish(). It stops a second sign-out from
     * navigating again, and it keeps onDestroy from killing the process while MainActivity is
     * being shown.
     */
    private boolean isSignOut = Boolean.FALSE;
    /**
     * Set only when a BVB notification starts a replacement HomeActivity. onDestroy then skips
     * both teardown and the process kill, because the new instance still needs those services.
     */
    private boolean isHomeReplaced = Boolean.FALSE;
    /**
     * Becomes true once the user confirms the session-expired dialog. Later calls to
     * sessionExpired then return early instead of showing another dialog while sign-out runs.
     */
    private boolean sigoutInitiate = false;
    /**
     * The session-expired dialog shown last; sessionExpired checks whether it is still showing so
     * that dialogs do not stack.
     */
    private AlertDialog sessionExpiredDialog = null;
    /**
     * Non-null exactly while audio focus is held through registerAudioFocusListener, so it also
     * serves as the registered flag that stops a second focus request.
     */
    private AudioManager mAudioManager;
    private AudioFocusListener audioFocusListener;
    /**
     * Starts true, is set true in onResume and false in onPause and onStop. sessionExpired uses it
     * to choose between showing a dialog now and bringing this activity back to the front.
     */
    private boolean isForeGround = true;

    /**
     * Builds the screen and decides whether this creation is fresh. The theme is applied before
     * super.onCreate and setContentView so the inflated views use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);

            super.onCreate(savedInstanceState);
            WSLog.writeInfoLog(TAG, "[onCreate] ");
            setContentView(R.layout.activity_main);

            // A builder with no detections enabled, so this call replaces any earlier VM policy
            // with one that checks nothing.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // Clears any context APPMediator held, then registers this activity as the home
            // context before any handler below needs it.
            APPMediator.getInstance().clearApplicationContext();
            APPMediator.getInstance().setHomeActivityContext(this, this);

            SoftPhoneHandler.getInstance().checkAndProcessAudioService(TAG);

            registerNotifications();
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar_id));
            setStatusMessagegListener();

            // Order matters here. setupViewPager chooses the tab arrays and adapter,
            // setupWithViewPager creates tabs from the adapter, and only then can
            // setCustomViewToTab replace each tab's view and the tab listener be attached.
            viewPager = (ViewPager) findViewById(R.id.pager);
            tabLayout = (TabLayout) findViewById(R.id.tablayout_id);
            setupViewPager();
            SBHandler.getInstance().setHomeViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
            setCustomViewToTab();
            setTabListener();

            // A launch intent may pick the starting page through tab_pos, which defaults to 0. A
            // BVB user is moved to page 2 no matter what the extra says.
            if (getIntent().hasExtra("tab_pos")) {
                viewPager.setCurrentItem(getIntent().getIntExtra("tab_pos", 0));
            } else {
                viewPager.setCurrentItem(0);
            }
            if(APPMediator.getInstance().isBVBUSer()){
                viewPager.setCurrentItem(2);
            }
            WSLog.writeInfoLog(TAG, "[onCreate] isHomeScreenReCreate: " + StreamsApplication.getInstance().isHomeScreenReCreate());
            // A recreate, whether from onConfigurationChanged or the BVB replacement, sets the
            // flag so services are not started twice. The flag is reset afterwards so the next
            // creation counts as fresh.
            if (!StreamsApplication.getInstance().isHomeScreenReCreate()) {
                processServices();
            }
            StreamsApplication.getInstance().setHomeScreenReCreate(false);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    /**
     * Stores the app name in static constants; showStreamOptions builds its menu labels from
     * PRODUCT_NAME, so this must run first (processServices calls it early).
     */
    private void setProductName() {
        try {
            WorldsmartConstants.PRODUCT_NAME = getResources().getString(R.string.app_name);
            WorldsmartConstants.PRODUCT_NAME_UPPER = WorldsmartConstants.PRODUCT_NAME.toUpperCase();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setProductName] Exception : " + e);
        }
    }


    /**
     * Refreshes state each time the screen returns: badge, web socket, softphone socket, proximity
     * monitoring, DND icon, status bar and the persisted session-expired flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            WSLog.writeInfoLog(TAG, "[onResume] SIP_ENABLE :: " + WSSharePreferences.getInstance().getBoolParam("sip_enable"));
            isForeGround = true;
            updateRecentsBadgeCount();

            WSWebSocket.getInstance().checkServiceStatus();
            // The softphone socket is checked only when pjsip is not enabled; with pjsip, this
            // socket path is not used here.
            if (!SoftPhoneHandler.getInstance().isPjsipEnabled()) {
                SoftPhoneSocket.getSoftPhoneSocketInstance().checkSocketConnection();
            }
            SoftPhoneHandler.getInstance().monitorProximitySensor();

            enableDisableDND();

            updateSelfStatusInActionBar();
            // Picks up a session expiry that arrived while the app was in the background;
            // sessionExpired brought this activity forward, and the dialog is shown now that it is
            // resumed.
            checkStreamsSessionValid();

            // Clears the notification bar only when APPMediator reports the app in the foreground,
            // so notifications raised while in the background stay until the user returns.
            if (APPMediator.getInstance().isAppInForeGround()) {
                PushNotifications.getInstance().clearNotificationFromNotificationBar();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onResume] Exception : " + e);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown is skipped during a recreate or a replacement. Calls are torn down only when
        // none are active, and the node proxy session only when no ConnectMe session is active.
        super.onDestroy();
        try {
            WSLog.writeInfoLog(TAG, "[onDestroy] ");

            // Runs on every destroy, including a recreate or replacement, because the receiver and
            // audio focus belong to this instance; the new instance registers its own in onCreate.
            unRegisterListeners();

            if (!isHomeReplaced && !StreamsApplication.getInstance().isHomeScreenReCreate()) {
                SoftPhoneHandler.getInstance().unBindAudioCallServiceIfRunning();
                ConnectMeHandler.getInstance().unBindScreenShareCallServiceIfRunning();
                System.gc();
                StreamHandler.getInstance().clearDataBaseInsertStatus();
                APPMediator.getInstance().clearApplicationContext();
                if (SoftPhoneHandler.getInstance().getActiveCallsList().size() <= 0) {
                    SoftPhoneHandler.getInstance().getSoftPhoneCallProcessingList().clear();
                    SoftPhoneHandler.getInstance().destroy();
                }
                ((StreamsApplication) getApplication()).unregisterNetworkReceiver();

                if (ConnectMeHandler.getInstance().getActiveConnectList().size() <= 0) {
                    NodeProxyHandler.getInstance().closeSession();
                }

                BluetoothHandler.getInstance().unRegisterBluetoothConnectionReceiver();
                BluetoothHandler.getInstance().closeBluetoothProfile();
            }
            // When the activity is destroyed without signing out and not for a recreate or a
            // replacement, the whole process is killed. onSignout sets isSignOut before finish(), so
            // that path leaves the process alive to show MainActivity.
            if (!isSignOut && !isHomeReplaced && !StreamsApplication.getInstance().isHomeScreenReCreate()) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + e);
        }
    }


    /**
     * Both onPause and onStop clear the foreground flag, so a session expiry arriving now takes
     * the background path in sessionExpired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        WSLog.writeInfoLog(TAG, "[onPause] ");
        isForeGround = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        WSLog.writeInfoLog(TAG, "[onStop] ");
        isForeGround = false;
    }

    /**
     * Handles results from transfer pickers. Only RESULT_OK is acted on. Each case expects a
     * ContentValues under the data extra and, where a target is needed, a number extra. Request
     * code 300 is also what navigateToCTCSettingsIfRequired is given, so its result returns to the
     * same supervised-transfer branch as 200.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            WSLog.writeErrLog(TAG, "[onActivityResult] resultCode :: " + resultCode);
            if (resultCode == RESULT_OK) {
                String strNumber;
                switch (requestCode) {
                    // Resolves the transfer target in two steps. An all-digit number that matches
                    // an agent's phone is replaced by that agent's buddyid. Then, for an open SIP
                    // user, any id containing @ is replaced by the agent's extension, so a typed
                    // phone number can end up as an extension.
                    case 100:
                        strNumber = data.getStringExtra("number");
                        if (strNumber.matches("\\d+")) {
                            ContentValues agentDetails = ContactsHandler.getInstance().getAgentDetailsWithPhoneNumber(strNumber);
                            if (agentDetails != null) {
                                strNumber = agentDetails.getAsString("buddyid");
                            }
                        }
                        if (strNumber != null && strNumber.contains("@") && SoftPhoneHandler.getInstance().isOpenSipUser()) {
                            ContentValues cvData = ContactsHandler.getInstance().getAgentDetails(strNumber);
                            if (cvData != null) {
                                strNumber = cvData.getAsString("extension");
                            }

                        }
                        // Clears the stored recents ACE call uid before the transfer event is
                        // sent, and puts the resolved target into tname of the call's own
                        // ContentValues.
                        ACEHandler.getInstance().setRecentsAceCallUid("");
                        ContentValues cvObj = (ContentValues) data.getExtras().getParcelable("data");
                        cvObj.put("tname", strNumber);
                        WSLog.writeInfoLog(TAG, "Transfer Number   :: " + strNumber + " :: strCallUid :: " + cvObj.getAsString("uid") + " :: cvObj :: " + cvObj);
                        ACEHandler.getInstance().sendACEEventToServer(cvObj);
                        break;
                    case 200:
                    case 300:
                        // A CANCEL_SUP_TRANSFER extra only clears the active supervisor transfer
                        // id. Otherwise a JSON object with the agent's numbers, the chosen number,
                        // the call uid and a title is handed to SoftPhoneHandler, which decides
                        // whether CTC settings must be shown first.
                        if (data.hasExtra("CANCEL_SUP_TRANSFER")) {
                            SoftPhoneHandler.getInstance().setActiveSupervisorTransferId("");
                        } else {
                            cvObj = (ContentValues) data.getExtras().getParcelable("data");
                            strNumber = data.getStringExtra("number");

                            JSONObject jsoObj = new JSONObject();
                            jsoObj.put("NUMBERS", ContactsHandler.getInstance().getAgentPhoneNumbers(strNumber).toString());
                            jsoObj.put("CALL_TO_NUMBER", strNumber);
                            jsoObj.put("uid", cvObj.getAsString("uid"));
                            jsoObj.put("title", "Supervised Transfer");
                            SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(this, jsoObj, false,
                                    300);
                        }
                        break;
                    // For a voicemail transfer, an id containing @ is mapped to the contact's
                    // extension when one is stored. The transfer is sent only when a non-empty
                    // target and the call data are both present.
                    case 500: {
                        ContentValues contentValues = (ContentValues) data.getExtras().getParcelable("data");
                        String strMobile = data.getStringExtra("number");
                        if (strMobile != null && strMobile.contains("@")) {
                            ContentValues cvData = ContactsHandler.getInstance().getAgentDetails(strMobile);
                            if (cvData != null && cvData.containsKey("extension")) {
                                strMobile = cvData.getAsString("extension");
                            }
                        }
                        if (strMobile != null && !strMobile.isEmpty() && contentValues != null) {
                            SoftPhoneHandler.getInstance().makeVoiceMailTransfer(contentValues.getAsString("uid"), strMobile);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onActivityResult] Exception : " + e);
        }
    }

    /**
     * Shows the action bar DND icon while UCCHelper reports DND on and hides it otherwise. It is
     * called from onResume, from each status refresh and from the DND visibility notification.
     */
    private void enableDisableDND() {
        try {
            if (UCCHelper.getInstance().isDNDEnabled()) {
                WSLog.writeInfoLog(TAG, "[enableDisableDND] DND enabled");
                findViewById(R.id.iv_ab_dnd).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.iv_ab_dnd).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[enableDisableDND] Exception : " + e);
        }
    }


    /**
     * Method to process Message sent by push notification which started this activity
     */
    private void processGCMOrShareMessage() {
        try {

            // Launch intents without an origin extra carry no push or share payload, so nothing is
            // cleared or opened for them.
            if (!getIntent().hasExtra("origin")) {
                return;
            }
            PushNotifications.getInstance().clearLiveStreams();

            String strGcmOrigin = null;
            if (getIntent().hasExtra("origin")) {
                strGcmOrigin = getIntent().getStringExtra("origin");
            }

            if (strGcmOrigin != null) {
                // Origins compare case-insensitively: gcm parses the MESSAGE extra as push JSON,
                // share opens the shared chat, and any other origin does nothing.
                if (strGcmOrigin.equalsIgnoreCase("gcm")) {
                    String strMessage = getIntent().getStringExtra("MESSAGE");
                    processGCMMessage(strMessage);
                } else if (strGcmOrigin.equalsIgnoreCase("share")) {
                    processShareMessage();
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processGCMOrShareMessage] Exception : " + e);
        }
    }

    /**
     * Unregisters first so a repeated call starts from one clean registration. Each name below
     * routes to the same receiver, whose processResponse switches on the METHOD extra.
     */
    private void registerNotifications() {
        try {
            unRegisterNotifications();
            registerNotification("notification_show_tablayout");
            registerNotification("notification_on_signout");
            registerNotification("notification_update_recents_reload");
            registerNotification("notification_update_recents_reload");
            registerNotification("notification_update_self_status");
            registerNotification("notification_update_contacts");
            registerNotification("notification_audio_state_register");
            registerNotification("notification_audio_state_unregister");
            registerNotification("notification_search_in_chat");
            registerNotification("notification_sb_status_update");
            registerNotification("notification_display_settings_update");
            registerNotification("notification_on_signout_loading");
            registerNotification("notification_on_signout_loading_force_logout");
            registerNotification("notification_browse_smartbox_content");
            registerNotification("ws_notification_user_home_screen_update_forbvb_bv_user");
            registerNotification("ws_notification_on_stream_session_expired_signout");
            registerNotification("reload_sqlite");
            registerNotification("ws_enable_disable_toobal_scroll");
            registerNotification("ws_notification_user_update_bb_user");
            registerNotification("notification_madm_session_close");
            registerNotification("ws_notification_dnd_option_visible_update");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void registerNotification(String notification_name) {
        WSNotification.getInstance().registerNotification(homeActivityBroadcastReceiver, notification_name);
    }

    /**
     * Created as a field initializer, so it already exists when onCreate calls
     * registerNotifications.
     */
    private BroadcastReceiver homeActivityBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "HomeActivity.homeActivityBroadcastReceiver";

        @Override
        public void onReceive(Context homeActivityContext, Intent intent) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processResponse(intent);
                    }
                });
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }

        // METHOD names the notification and MESSAGE carries an optional string payload. A null
        // METHOD makes the string switch throw NullPointerException, which is caught and logged
        // here.
        private void processResponse(Intent intent) {
            try {
                String strReqMethod = intent.getStringExtra("METHOD");
                String strMsg = intent.getStringExtra("MESSAGE");
                // Payload logging happens only when WSLog.DEBUG_LEVEL is above 10.
                if (WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strReqMethod + " :: strMsg " + strMsg);
                }
                switch (strReqMethod) {
                    case "notification_display_settings_update":
                        onDisplaySettingsChange();
                        break;
                    case "notification_sb_status_update":
                        updateStatusOnBar(strMsg);
                        break;
                    // The sign-out message is passed on to MainActivity as its alert text.
                    case "notification_on_signout":
                        onSignout(strMsg);
                        break;
                    case "notification_show_tablayout":
                        showOrHideTabLayout(strMsg);
                        break;
                    case "notification_search_in_chat":
                        try {
                            // The search results arrive as a parcelable ContentValues list under
                            // ARGUMENTS; a bad extra is caught here so the outer switch keeps
                            // working.
                            ArrayList<ContentValues> arSearchData = intent.getParcelableArrayListExtra("ARGUMENTS");
                            onSearchChatHistory(arSearchData);
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[processResponse] Exception 111 : " + e);
                        }
                        break;
                    case "notification_update_recents_reload":
                        updateRecentsBadgeCount();
                        break;
                    case "notification_audio_state_register":
                        registerAudioFocusListener();
                        break;
                    case "notification_audio_state_unregister":
                        unRegisterAudioFocusListener();
                        break;
                    case "notification_update_self_status":
                        updateSelfStatusInActionBar();
                        break;
                    case "notification_on_signout_loading":
                        onSignOutLoading(false);
                        break;
                    case "notification_on_signout_loading_force_logout":
                        onSignOutLoading(true);
                        break;
                    case "notification_browse_smartbox_content":
                        browseSmartBoxContent();
                        break;
                    case "ws_notification_user_home_screen_update_forbvb_bv_user":
                        try {
                            // A BVB user gets a fresh HomeActivity, so the tab set is rebuilt for
                            // that user type. As for a recreate, the new instance skips service
                            // start-up, and this one's onDestroy neither tears down nor kills.
                            if(APPMediator.getInstance().isBVBUSer()) {
                                isHomeReplaced = Boolean.TRUE;
                                StreamsApplication.getInstance().setHomeScreenReCreate(true);
                                Intent homeIntent = new Intent(HomeActivity.this, HomeActivity.class);
                                startActivity(homeIntent);
                                finish();
                            }
                        } catch (Exception e) {

                        }
                        break;
                    case "ws_notification_on_stream_session_expired_signout":
                        processSessionExpired();
                        break;
                    case "reload_sqlite":
                        reloadSqliteData();
                        break;
                    case "ws_enable_disable_toobal_scroll":
                        try {
                            // Boolean.parseBoolean yields true only for the text true in any case,
                            // so a null or other MESSAGE gives false and puts the toolbar back
                            // into scrolling mode.
                            boolean bToRemoveTabs = Boolean.parseBoolean(intent.getStringExtra("MESSAGE"));
                            enableDisableToolbarScroll(bToRemoveTabs);
                        } catch (Exception e) {

                        }
                        break;
                    case "ws_notification_user_update_bb_user":
                        try {
                            // When the trimmed MESSAGE is 0, every tab whose entry in the current
                            // tab-name array is ConnectMeVideo is removed from the TabLayout by
                            // its index.
                            if (strMsg.trim().equals("0")) {
                                for (int i = 0; i < WorldsmartConstants.strTabNamesArr.length; i++) {
                                    String strTabName = WorldsmartConstants.strTabNamesArr[i];
                                    if (strTabName != null && strTabName.equalsIgnoreCase("ConnectMeVideo")) {
                                        tabLayout.removeTabAt(i);
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                        break;
                    case "notification_madm_session_close":
                        // Acts only while HomeActivity is visible: it hangs up the current node
                        // proxy room, if any, and tells the user; the OK button just dismisses the
                        // dialog.
                        if (APPMediator.getInstance().isActivityOnVisibleState(HomeActivity.class.getName())) {
                            ConnectMeRoom objRoom = NodeProxyHandler.getInstance().getRoomObject();
                            if (objRoom != null) {
                                ConnectMeHandler.getInstance().hangup(objRoom.getUid());
                                //Show session close message here
                                new AlertDialog.Builder(HomeActivity.this)
                                        .setMessage(R.string.msg_madm_session_close)
                                        .setPositiveButton(R.string.cm_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }
                        }
                        break;
                    case "ws_notification_dnd_option_visible_update":{
                        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the DND
                        // menu item picks up the new visibility preference together with the
                        // action bar icon.
                        runOnUiThread(() -> {

                            invalidateOptionsMenu();
                            enableDisableDND();
                        });

                    }
                    break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[processResponse Exception : " + e);
            }
        }
    };

    /**
     * A show value, in any case, makes the tabs visible; any other value hides them. A null value
     * throws and is logged.
     */
    private void showOrHideTabLayout(String strData) {
        try {
            if (tabLayout == null) {
                return;
            }

            if (strData.equalsIgnoreCase("show")) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showOrHideTabLayout] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(homeActivityBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }

    /**
     * Sends both reload notifications; this activity handles the recents one itself by refreshing
     * the badge.
     */
    private void onDisplaySettingsChange() {
        try {
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
            WSNotification.getInstance().sendNotification("notification_update_contacts", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDisplaySettingsChange] Exceptin : " + e);
        }
    }

    /**
     * Selects the page whose name in the current tab-name array is SmartBox. This relies on pager
     * pages following that array's order; if no entry matches, the page stays the same.
     */
    private void browseSmartBoxContent() {
        try {
            if (viewPager == null) {
                return;
            }

            for (int i = 0; i < WorldsmartConstants.strTabNamesArr.length; i++) {
                String strTabName = WorldsmartConstants.strTabNamesArr[i];
                if (strTabName != null && strTabName.equalsIgnoreCase("SmartBox")) {
                    viewPager.setCurrentItem(i, true);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[browseSmartBoxContent] Exceptin : " + e);
        }
    }


    /**
     * Hides the default title so the custom status area shows instead. A tap opens
     * StatusMessagesActivity only while the web socket is connected.
     */
    public void setStatusMessagegListener() {
        try {
            getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
            imBuddyStatusIcon = (ImageView) findViewById(R.id.iv_ab_statusicon);
            tvBuddyStatusMsgArea = (TextView) findViewById(R.id.tv_ab_subtitle);
            LinearLayout ll_StatusMessageArea = (LinearLayout) findViewById(R.id.ll_ab_statusmsg_area);
            ll_StatusMessageArea.setOnClickListener(v -> {
                try {
                    if (WSWebSocket.getInstance().isWebSocketDisConnected()) {
                        return;
                    }
                    startActivity(new Intent(HomeActivity.this, StatusMessagesActivity.class));
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[setStatusMessagegListener] Exception 1 : " + e);
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setStatusMessagegListener] Exception : " + e);
        }
    }

    /**
     * Selecting a tab moves the pager and records the position in APPMediator memory.
     */
    public void setTabListener() {
        try {
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        viewPager.setCurrentItem(tab.getPosition());
                        APPMediator.getInstance().saveCurrentSelectedTabInMemory(tab.getPosition());
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[setTabListener] Exception 1 : " + e);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setTabListener] Exception : " + e);
        }
    }

    /**
     * enableDisableULM must run first so the tab arrays are chosen before the adapter and
     * offscreen limit are set. A limit equal to the tab count keeps every page's fragment alive
     * while swiping; with 5 tabs the limit is 5.
     */
    private void setupViewPager() {
        try {
            enableDisableULM();
            adapter = new SwipePageAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(WorldsmartConstants.strTabNamesArr.length);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "");
        }
    }

    /**
     * Chooses the tab-name and icon arrays as a matched pair, since renderTabView indexes icons by
     * tab position. Priority runs BVB user, user type 2, user types 7 or 6, then the ulmenable,
     * sbenable and cmenable flags. For example ulmenable 1, sbenable 0 and cmenable 0 give the
     * SBDisabled_CM_Disabled set.
     */
    private void enableDisableULM() {
        try {
            WSLog.writeInfoLog(TAG, "ULM enabled status ::: " + WSSharePreferences.getInstance().getIntParam("ulmenable") + "\n "
                    + ":: SmartBox : " + WSSharePreferences.getInstance().getIntParam("sbenable") + "\n :: Connect : "
                    + WSSharePreferences.getInstance().getIntParamSBEnable("cmenable"));
            WSLog.writeInfoLog(TAG, "[prepareTabsForView] getUserType : " + APPMediator.getInstance().getUserType());


            if(APPMediator.getInstance().isBVBUSer()){
                WorldsmartConstants.strTabNamesArr = WorldsmartConstants.strBVBUserTabNamesArr;
                WorldsmartConstants.iIconsArr = WorldsmartConstants.iBVBUserIconsArr;
                return;
            }

            if(APPMediator.getInstance().getUserType() == 2){
                WorldsmartConstants.strTabNamesArr = WorldsmartConstants.strTabNamesArr_ULM_CM_Disabled_CM_Disabled;
                WorldsmartConstants.iIconsArr = WorldsmartConstants.iIconsArr_ULM_CM_Disable_CM_Disabled;
                return;
            }

            else if(APPMediator.getInstance().getUserType() == 7 || APPMediator.getInstance().getUserType() == 6){
                WorldsmartConstants.strTabNamesArr = WorldsmartConstants.strTabNamesEnterpriseArrOrg;
                WorldsmartConstants.iIconsArr = WorldsmartConstants.iIconsArrsEnterpriseArr;
                return;
            }


            // Each flag combination maps to one array pair: a 0 flag means that feature's tab is
            // left out. cmenable only chooses between the CM_Disabled and full variant inside each
            // branch.
            if (WSSharePreferences.getInstance().getIntParam("ulmenable") == 0 && WSSharePreferences.getInstance().getIntParamSBEnable("sbenable") == 0) {
                if (WSSharePreferences.getInstance().getIntParamSBEnable("cmenable") == 0) {
                    WorldsmartConstants.strTabNamesArr = WorldsmartConstants.strTabNamesArr_ULM_SB_Disabled_CM_Disabled;
                    WorldsmartConstants.iIconsArr = WorldsmartConstants.iIconsArr_ULM_SB_Disable_CM_Disabled;
                } else {
                    WorldsmartConstants.strTabNamesArr = WorldsmartConstants.strTabNamesArr_ULM_SB_Disabled;
                    WorldsmartConstants.iIconsArr = WorldsmartConstants.iIconsArr_ULM_SB_Disable;
                }
            } else if (WSSharePreferences.getInstance().getIntParam("ulmenable") == 0) {
                if (WSSharePreferences.getInstance().getIntParamSBEnable("cmenable") == 0) {
                    WorldsmartConstants.strTabNamesArr = WorldsmartConstants.strTabNamesArr_ULMDisabled_CM_Disabled;
                    WorldsmartConstants.iIconsArr = WorldsmartConstants.iIconsArr_ULMDisable_CM_Disabled;
                } else {
                    WorldsmartConstants.strTabNamesArr = WorldsmartConstants.strTabNamesArr_ULMDisabled;
                    WorldsmartConstants.iIconsArr = WorldsmartConstants.iIconsArr_ULMDisable;
                }
            } else if (WSSharePreferences.getInstance().getIntParamSBEnable("sbenable") == 0) {
                if (WSSharePreferences.getInstance().getIntParamSBEnable("cmenable") == 0) {
                    WorldsmartConstants.strTabNamesArr = WorldsmartConstants.strTabNamesArr_SBDisabled_CM_Disabled;
                    WorldsmartConstants.iIconsArr = WorldsmartConstants.iIconsArr_SBDisable_CM_Disabled;
                } else {
                    WorldsmartConstants.strTabNamesArr = WorldsmartConstants.strTabNamesArr_SBDisabled;
                    WorldsmartConstants.iIconsArr = WorldsmartConstants.iIconsArr_SBDisable;
                }
            } else {
                if (WSSharePreferences.getInstance().getIntParamSBEnable("cmenable") == 0) {
                    WorldsmartConstants.strTabNamesArr = WorldsmartConstants.strTabNamesArrOrg_CM_Disabled;
                    WorldsmartConstants.iIconsArr = WorldsmartConstants.iIconsArrOrg_CM_Disabled;
                } else {
                    WorldsmartConstants.strTabNamesArr = WorldsmartConstants.strTabNamesArrOrg;
                    WorldsmartConstants.iIconsArr = WorldsmartConstants.iIconsArrOrg;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setCustomViewToTab] Exception : " + e);
        }
    }

    public ViewPager getViewPagerContext() {
        return viewPager;
    }

    /**
     * Gives each tab the custom view from renderTabView. The icon array must have at least as many
     * entries as there are tabs, or the loop stops at the first missing index.
     */
    public void setCustomViewToTab() {
        try {
            int iLen = tabLayout.getTabCount();
            TabLayout.Tab tabObj = null;
            for (int i = 0; i < iLen; i++) {
                tabObj = tabLayout.getTabAt(i);
                tabObj.setCustomView(renderTabView(i));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setCustomViewToTab] Exception : " + e);
        }
    }

    /**
     * The layout is inflated with no parent, so its layout params are set explicitly. The icon is
     * applied as a background, and the view for position 0 is kept so the recents badge can be
     * found later.
     */
    public View renderTabView(int position) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.actionbar_tabs_layout, null);

        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView tabIcon = (ImageView) layout.findViewById(R.id.iv_tab_icon);
        tabIcon.setBackgroundResource(WorldsmartConstants.iIconsArr[position]);

        if (position == 0) {
            ll_ChatCustomView = layout;
        }
        return layout;
    }

    /**
     * To update the self status in actionbar
     */
    public void updateSelfStatusInActionBar() {
        // Defaults to Offline. Any status without Offline is shown and marks self status as
        // loaded, for example 1#Available shows Available. Real text appears only while the web
        // socket is connected and self status has loaded; otherwise a connecting label and icon
        // are shown. The icon comes from the full raw status.
        try {
            String strBuddyStatusMessage = "Offline";
            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            String strLoggedInUserStatus = ContactsHandler.getInstance().getLoggedInUserStatus();

            String strStatusText = strLoggedInUserStatus;
            // The status may hold a prefix before '#'. Only the text after the first '#' is shown,
            // so "2#Busy" shows "Busy", and a status that ends in '#' shows nothing.
            if (strLoggedInUserStatus.contains("#")) {
                strStatusText = strLoggedInUserStatus.split("#", -1)[1];
            }
            if (!strStatusText.contains("Offline")) {
                strBuddyStatusMessage = strStatusText;
                ContactsHandler.getInstance().setSelfStatusLoaded(true);
            }
            if (WSWebSocket.getInstance().isConnected() && ContactsHandler.getInstance().isSelfStatusLoaded()) {
                tvBuddyStatusMsgArea.setText(strBuddyStatusMessage);
                imBuddyStatusIcon.setBackgroundResource(MessengerHelper.getInstance().getBuddyStatusImage(strLoggedInUser, strLoggedInUserStatus, true));
            } else {
                tvBuddyStatusMsgArea.setText(R.string.connecting);
                imBuddyStatusIcon.setBackgroundResource(R.drawable.ab_status_connecting);
            }
            enableDisableDND();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateSelfStatusInActionBar] Exception : " + e);
        }
    }

    /**
     * To Show the message recentsBadgeCount in recents tab
     */
    public void updateRecentsBadgeCount() {
        try {
            // The badge view exists only after the tab custom views are attached, so an early
            // call, before setCustomViewToTab, returns without doing anything.
            if (findViewById(R.id.tv_tab_badge) == null) {
                return;
            }
            final TextView tv_BadgeCount = (TextView) ll_ChatCustomView.findViewById(R.id.tv_tab_badge);
            final int iCount = RecentChatHandler.getInstance().getBadgeCount();
            if (WSLog.DEBUG_LEVEL > 10) {
                WSLog.writeInfoLog(TAG, "[updateRecentsBadgeCount] Badge count " + iCount);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A count of 3 shows a visible badge reading 3. Zero or less hides the
                        // badge and resets its text to 0.
                        if (iCount > 0) {
                            tv_BadgeCount.setVisibility(View.VISIBLE);
                            tv_BadgeCount.setText("" + iCount);
                        } else {
                            tv_BadgeCount.setVisibility(View.GONE);
                            tv_BadgeCount.setText("0");
                        }
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[updateRecentsBadgeCount] Exception 1 : " + e);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateRecentsBadgeCount] Exception : " + e);
        }
    }

    /**
     * Layout click handler; it only broadcasts a notification so another component that has
     * registered for it shows the call logs.
     */
    public void onClcikRedial(View view) {
        try {
            WSNotification.getInstance().sendNotification("notification_show_calllogs", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClcikRedial] Exception : " + e);
        }
    }

    /**
     * Layout click handler broadcasting the MWI voicemail notification for the component that
     * handles it.
     */
    public void onClcikMWIVM(View view) {
        try {
            WSNotification.getInstance().sendNotification("notification_mwi_voicemail", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClcikMWIVM] Exception : " + e);
        }
    }

    /**
     * Layout click handler broadcasting the dialpad SMS notification.
     */
    public void onClcikSMS(View view) {
        try {
            WSNotification.getInstance().sendNotification("notification_dialpad_sms", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClcikSMS] Exception : " + e);
        }
    }

    /**
     * The search type passed to SearchActivity is the current page's title from the adapter; a
     * null title throws and is logged.
     */
    private void showSearchView() {
        try {
            CharSequence tabTitle = adapter.getPageTitle(viewPager.getCurrentItem());
            WSLog.writeInfoLog(TAG, "showSearchView ::: " + tabTitle);
            Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
            intent.putExtra("search_type", tabTitle.toString());
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showSearchView] Exceptio : " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_global, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs again after each invalidateOptionsMenu call. Search is hidden for BVB users, the DND
     * item follows the dnd_option_visibility preference, and its check mark mirrors the current
     * DND state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try{
            if(APPMediator.getInstance().isBVBUSer()) {
                menu.findItem(R.id.menu_search).setVisible(false);
            }

            boolean isDNDEnabled = WSSharePreferences.getInstance().getBoolean("dnd_option_visibility");

            menu.findItem(R.id.menu_dnd).setVisible(isDNDEnabled);
            menu.findItem(R.id.menu_dnd).setChecked(UCCHelper.getInstance().isDNDEnabled());

        }catch(Exception e){
            WSLog.writeErrLog(TAG,"[onPrepareOptionsMenu] Exception : "+e);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns false for every item after handling it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_create_im_group:
                showStreamOptions();
                break;
            case R.id.menu_search:
                showSearchView();
                break;
            case R.id.menu_speedial:
                intent = new Intent(HomeActivity.this, FavoritesAndSpeedDialActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_profile:
                intent = new Intent(HomeActivity.this, UserProfileActivity.class);
                intent.putExtra("buddyname", ContactsHandler.getInstance().getLoggedInUser());
                intent.putExtra("isselfprofile", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                break;
            case R.id.menu_settings:
                intent = new Intent(HomeActivity.this, SettingsUIActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                break;
            case R.id.menu_dnd:
                // Without a network, DND is left unchanged and a toast is shown.
                if (!APPMediator.getInstance().isNetworkAvailable()) {
                    DialogUtils.getDialogInstance().showToast(this, "Please check your network connection.");
                    return false;
                }

                // Toggles the check mark and sends the new state, 1 for on and 0 for off; for
                // example an unchecked item becomes checked, sends 1 and saves true.
                if (item.isChecked()) {
                    item.setChecked(false);
                    SoftPhoneHandler.getInstance().sendDND("0");
                } else {
                    item.setChecked(true);
                    SoftPhoneHandler.getInstance().sendDND("1");
                }
                SettingsHelper.getInstance().saveDNDSettings(this, item.isChecked(), true);
                break;
            case R.id.menu_test_connectme:
                Intent connectMeTestScreen = new Intent(HomeActivity.this, TestConnectMeSessionActivity.class);
                startActivity(connectMeTestScreen);
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Shows the options to create a team or add and invite contacts
     */
    private void showStreamOptions() {
        try {

            // Labels embed PRODUCT_NAME, which setProductName fills in from the app name. BVB
            // users get only the non-product contact and invite options, and the invite option is
            // dropped when the invite_to_signup feature is off.
            String[] strValues = new String[]{"Create Team", "Add " + WorldsmartConstants.PRODUCT_NAME + " Contact",
                    "Add Non-" + WorldsmartConstants.PRODUCT_NAME + " Contact", WorldsmartConstants.WS_INVITE_TO_SIGN_UP};

            if(APPMediator.getInstance().isBVBUSer()) {
                strValues= new String[] {"Add Non-" + WorldsmartConstants.PRODUCT_NAME + " Contact", WorldsmartConstants.WS_INVITE_TO_SIGN_UP};
            }

            if(!UCCHelper.getInstance().isFeatureEnabled("invite_to_signup")){
                strValues=Arrays.stream(strValues).filter(selectedValue -> !selectedValue.equalsIgnoreCase(WorldsmartConstants.WS_INVITE_TO_SIGN_UP)).toArray(size -> new String[size]);
            }

            ArrayAdapter<String> oArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strValues);
            AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);
            oBuilder.setAdapter(oArrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    // Clicks are matched by label text rather than by position, because the list
                    // length changes with the user type and the feature flag.
                    String strTitle = oArrayAdapter.getItem(position);
                    if (strTitle.equalsIgnoreCase("Create Team")) {
                        Intent newContactIntent = new Intent(HomeActivity.this, TeamCreateActivity.class);
                        startActivity(newContactIntent);
                    } else if (strTitle.equalsIgnoreCase("Add " + WorldsmartConstants.PRODUCT_NAME + " Contact")) {
                        Intent newContactIntent = new Intent(HomeActivity.this, AddBuddiesActivity.class);
                        newContactIntent.putExtra("EVENT_TYPE", AddBuddiesActivity.WS_ADD_OTHER_CONTACTS);
                        startActivity(newContactIntent);
                    } else if (strTitle.equalsIgnoreCase("Add Non-" + WorldsmartConstants.PRODUCT_NAME + " Contact")) {
                        Intent newContactIntent = new Intent(HomeActivity.this, AddNonStreamContactActivity.class);
                        startActivity(newContactIntent);
                    } else if (strTitle.equalsIgnoreCase(WorldsmartConstants.WS_INVITE_TO_SIGN_UP)) {
                        Intent newContactIntent = new Intent(HomeActivity.this, EnhanceInviteToSignUp.class);
                        newContactIntent.putExtra("EVENT_TYPE", EnhanceInviteToSignUp.WS_ADD_IN_OTHER_CONTACTS_REQUEST);
                        startActivity(newContactIntent);
                    }
                }
            });
            oBuilder.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showStreamOptions] Exception : " + e);
        }
    }

    /**
     * With true, only ENTER_ALWAYS is set; without the SCROLL flag the toolbar does not scroll
     * away. With false, SCROLL plus ENTER_ALWAYS lets it scroll off and come back on any downward
     * scroll. Setting the app bar params again makes it lay out with the new settings.
     */
    private void enableDisableToolbarScroll(boolean bEnable) {
        try {
            Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar_id));
            AppBarLayout appbatlayout = (AppBarLayout) findViewById(R.id.appbarlayout_id);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams) appbatlayout.getLayoutParams();

            if (bEnable) {
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                appBarParams.setBehavior(new AppBarLayout.Behavior());
                appbatlayout.setLayoutParams(appBarParams);
            } else {
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                appBarParams.setBehavior(new AppBarLayout.Behavior());
                appbatlayout.setLayoutParams(appBarParams);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[enableDisableToolbarScroll] Exception : " + e);
        }
    }

    private void onSearchChatHistory(ArrayList<ContentValues> arSearchData) {
        try {
            if (searchAdapter != null) {
                WSLog.writeInfoLog(TAG, "onSearchChatHistory arList :: " + arSearchData.size());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onSearchChatHistory] Exception : " + e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            event.getRepeatCount();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        try {
            // Back never finishes this activity. A null or empty tab name consumes the press with
            // no action; on the SmartBox tab the page fragment handles it; on any other tab the
            // task moves to the background.
            String tabPageName_ = WorldsmartConstants.strTabNamesArr[viewPager.getCurrentItem()];
            if (tabPageName_ == null || tabPageName_.isEmpty()) {
                return;
            }
            if (tabPageName_.equalsIgnoreCase("SmartBox")) {
                // Looks up the current page's fragment by the android:switcher tag built from the
                // pager id and position. If no SBFragment is found under that tag, the task is
                // moved to the background instead.
                String tag = "android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem();
                Fragment currentPagerFrag = getSupportFragmentManager().findFragmentByTag(tag);

                // Check if the SmartBox fragment is currently showing
                if (currentPagerFrag instanceof SBFragment) {
                    // Let the SmartBox fragment handle the back press
                    ((SBFragment) currentPagerFrag).onBackPressed();
                } else {
                    WSLog.writeInfoLog(TAG, "onBackPressed: SBFragment not found, moving task to back.");
                    moveTaskToBack(true);
                }
            } else {
                moveTaskToBack(true);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onBackPressed] :: " + e);
        }
    }

    /**
     * Forwards the digit input to the dial pad fragment.
     *
     * @param view the view that triggered the event
     */
    public void showDigits(View view) {
        try {
            if (APPMediator.getInstance().getDialPadFragmentContext() != null) {
                APPMediator.getInstance().getDialPadFragmentContext().showDigits(view);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showDigits :: " + e);
        }
    }

    /**
     * Method to register FCM Service required for Push Notification
     */
    public void registerFCMService() {
        // Called on the application executor from processServices and again from retries. Without
        // Play services it returns without any retry.
        try {
            boolean isPlayServiceEnable = checkPlayServices();
            WSLog.writeInfoLog(TAG, "[registerFCMService] isPlayServiceEnable : " + isPlayServiceEnable);
            if (!isPlayServiceEnable) {
                return;
            }

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        // A new or changed token is stored, sent to the IM server, and the
                        // softphone socket is closed and re-initialised on the main looper. A
                        // token equal to the stored one changes nothing.
                        if (task.isSuccessful() && task.getResult() != null) {
                            String newToken = task.getResult();
                            WSLog.writeInfoLog(TAG, "[registerFCMService] newToken = " + newToken);
                            // An empty token schedules a retry one second later, the same as a
                            // thrown exception. A failed task is only logged and gets no retry.
                            if (newToken.isEmpty()) {
                                registerGCMOnException();
                                return;
                            }
                            String strOldToken = WSSharePreferences.getInstance().getParam("ws_gcm_key");
                            if (strOldToken == null || strOldToken.isEmpty() || !strOldToken.equalsIgnoreCase(newToken)) {
                                WSLog.writeInfoLog(TAG, "[registerFCMService] strOldToken " + strOldToken + " is not equal to newToken = " + newToken);
                                WSSharePreferences.getInstance().setStringParam("ws_gcm_key", newToken);
                                IMConnector.getInstance().sendGCMConnectRequest(newToken);
                                SoftPhoneSocket.getSoftPhoneSocketInstance().softPhoneWebSocketClose();
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(() -> {
                                    SoftPhoneHandler.getInstance().initSoftPhone();
                                });
                            }
                        } else {
                            WSLog.writeInfoLog(TAG, "[registerFCMService] getInstanceId failed = " + task.getException());
                        }
                    });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerFCMService] Exception : " + e);
            registerGCMOnException();
        }
    }

    /**
     * A Timer waits 1000 ms and then runs registerFCMService on an AsyncTask thread. Each further
     * failure schedules another one-second retry.
     */
    private void registerGCMOnException() {
        try {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AsyncTask.execute(() -> registerFCMService());
                }
            }, 1000);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerGCMOnException] Exception : " + e);
        }
    }

    /**
     * Any result other than SUCCESS returns false. A user-recoverable error also shows the Play
     * services dialog with request code 9000, posted to the UI thread because this runs on a
     * background thread.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                runOnUiThread(() -> GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show());
            } else {
                WSLog.writeInfoLog(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Dispatches on recent_type. 1 opens a chat, 2 hands an incoming call to SoftPhoneHandler, 5
     * opens group fax details, 10 records a live stream and opens its comments, and 9 starts a
     * ConnectMe incoming call; other values do nothing. A missing key throws JSONException, which
     * is logged.
     */
    private void processGCMMessage(String strGcmJsonMessage) {
        try {
            WSLog.writeInfoLog(TAG, "[processGCMMessage] strGCMJsonMessage :: " + strGcmJsonMessage);
            if (strGcmJsonMessage == null || strGcmJsonMessage.isEmpty()) {
                return;
            }
            JSONObject objMessage = new JSONObject(strGcmJsonMessage);
            int iRecentType = objMessage.getInt("recent_type");
            switch (iRecentType) {
                case 1: {
                    int iMessageType = objMessage.getInt("msgtype");
                    switch (iMessageType) {
                        // For msgtype 103 the msg field is itself JSON with a users array. If the
                        // logged-in user is listed, compared case-insensitively, processing stops
                        // without opening the chat; other message types go straight to the
                        // existence check.
                        case 103: {
                            String strObj = objMessage.getString("msg");
                            JSONObject msgObj = new JSONObject(strObj);
                            JSONArray arUsers = msgObj.getJSONArray("users");
                            for (int i = 0; i < arUsers.length(); i++) {
                                String strValue = arUsers.getString(i);
                                if (strValue.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                                    return;
                                }
                            }
                            break;
                        }
                    }
                    // The chat opens only if PushNotifications still holds this smsgid, so a tap
                    // on a notification that is no longer tracked is dropped.
                    if (!PushNotifications.getInstance().isMessageExist(objMessage.getString("smsgid"))) {
                        WSLog.writeErrLog(TAG, "[processGCMMessage] Message Not Exist in Push Notification " + objMessage.toString());
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("tname", objMessage.getString("tname"));
                    bundle.putString("sid", objMessage.getString("sid"));
                    // direct is true only when the key exists and holds true; a missing key gives
                    // false.
                    bundle.putBoolean("direct", objMessage.has("direct") && objMessage.getBoolean("direct") ? true : false);
                    WSLog.writeInfoLog(TAG, "getIntent process gcm::::::::::::::::: " + getIntent().getStringExtra("phnumber"));
                    if (getIntent().hasExtra("phnumber")) {
                        bundle.putString("phnumber", getIntent().getStringExtra("phnumber"));
                    }
                    SMSGroupHandler.getInstance().prepareBundleForSMSGroupIntent(bundle, objMessage.getString("msg"));
                    Intent intent = new Intent(HomeActivity.this, StreamsActivity.class);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    break;
                }
                case 2: {
                    String strCallId = objMessage.getString("callid");
                    String strLineId = objMessage.getString("lineid");
                    // offer is optional and becomes an empty string when absent; the other call
                    // fields are required.
                    String strOffer = (objMessage.has("offer")) ? objMessage.getString("offer") : "";
                    String strAor = objMessage.getString("aor");
                    String strFromUser = objMessage.getString("fromuser");
                    // The line id must still be in the pending push call list. The list is cleared
                    // before the call is handed over, so the same push cannot start the call a
                    // second time.
                    if (!PushNotifications.getInstance().isGCMCallExist(strLineId)) {
                        WSLog.writeErrLog(TAG, "[processGCMMessage] LineId Is Really Not Exist in Push Notification strCallId " + strCallId);
                        return;
                    }
                    PushNotifications.getInstance().clearGCMCallList();
                    SoftPhoneHandler.getInstance().onPushIncomingCall(strLineId, strCallId, strFromUser, strAor, strOffer, false);
                    break;
                }
                case 5: {
                    Intent intent = new Intent(HomeActivity.this, RecentGroupFaxDetailsActivity.class);
                    intent.putExtra("groupname", objMessage.getString("groupname"));
                    intent.putExtra("group_code", objMessage.getString("group_code"));
                    startActivity(intent);
                    PushNotifications.getInstance().clearNotifications(objMessage.getString("sid"));
                    break;
                }
                case 10: {
                    String strSmsgId = objMessage.getString("smsgid");
                    if (!PushNotifications.getInstance().isGCMCallExist(strSmsgId)) {
                        WSLog.writeErrLog(TAG, "[processGCMMessage] Live Stream Notification Not Exist " + strSmsgId);
                        return;
                    }
                    PushNotifications.getInstance().clearGCMCallList();
                    NodeProxyHandler.getInstance().insertLiveStreamEntryOnGCM(objMessage.getString("livestreamid"),
                            objMessage.getString("fromuser"), objMessage.getString("sid"),
                            objMessage.getString("tname"), objMessage.getString("roomid"), objMessage.getString("macid"), objMessage.getInt("direct"));

                    Intent intent = new Intent(HomeActivity.this, CommentsActivity.class);
                    intent.putExtra("tname", objMessage.getString("tname"));
                    intent.putExtra("sid", objMessage.getString("sid"));
                    // The push carries direct as an integer; only 1 maps to true for the comments
                    // screen.
                    intent.putExtra("direct", ((objMessage.getInt("direct") == 1) ? true : false));
                    intent.putExtra("commentvia", objMessage.getString("livestreamid"));
                    startActivity(intent);
                    PushNotifications.getInstance().clearNotifications(objMessage.getString("sid"));
                    break;
                }
                case 9: {

                    String strSmsgId = objMessage.getString("smsgid");
                    // The push must still be tracked by smsgid. If a room for its commentvia id
                    // already exists, the call is already known, so no second incoming call is
                    // started.
                    if (!PushNotifications.getInstance().isGCMCallExist(strSmsgId)) {
                        WSLog.writeErrLog(TAG, "[processGCMMessage] ConnectMeVideo Notification Not Exist " + strSmsgId);
                        return;
                    }
                    PushNotifications.getInstance().clearGCMCallList();
                    String strCommentVia = objMessage.getString("commentvia");
                    ConnectMeRoom roomObject = ConnectMeHandler.getInstance().getRoomObjWithId(strCommentVia);
                    if (roomObject != null) {
                        return;
                    }
                    ConnectMeHandler.getInstance().onPushIncomingCall(objMessage);
                    break;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processGCMMessage] Exception : " + e);
        }
    }

    /**
     * Copies the chat target from the launch intent into the StreamsActivity bundle. Missing sid
     * or tname extras become null, a missing direct becomes false, and phnumber is copied only
     * when present.
     */
    private void processShareMessage() {
        try {
            boolean isDirect = getIntent().getBooleanExtra("direct", false);
            String strSmsgId = getIntent().getStringExtra("sid");
            String strFromUsrName = getIntent().getStringExtra("tname");

            Intent intent = new Intent(HomeActivity.this, StreamsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("tname", strFromUsrName);
            bundle.putString("sid", strSmsgId);
            if (getIntent().hasExtra("phnumber")) {
                bundle.putString("phnumber", getIntent().getStringExtra("phnumber"));
            }
            bundle.putBoolean("direct", isDirect);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processShareMessage] Exception : " + e);
        }
    }


    /**
     * Cleanup runs on every call, but navigation happens only on the first, guarded by isSignOut.
     * Welcome state, last user, lock settings and a remembered password are read through
     * WSSharePreferences first, then written back to APP_GENERAL_SHARE_PREF after it is cleared so
     * they carry over; EUSA acceptance is always written as true.
     */
    private void onSignout(String strMsg) {
        try {
            WSLog.writeErrLog(TAG, "On Signout----" + isSignOut);

            boolean bWelcomeScreenStatus = WSSharePreferences.getInstance().getBoolParam("key_pref_welcome_screen_seen");
            String strLastLoggedInUser = WSSharePreferences.getInstance().getParam("WS_USER_NAME");

            boolean mIsApplicationLockRequired = WSSharePreferences.getInstance().getBoolParam("app_security_enabled");
            String mSecurityCodeType = WSSharePreferences.getInstance().getParam("security_lock_type");
            String mRemmemberPassword = WSSharePreferences.getInstance().getParam("WS_PASSWORD");

            WSLog.writeInfoLog(TAG, "[onSignOut] bWelcomeScreenStatus " + bWelcomeScreenStatus
                    + " , strLastLoggedInUser " + strLastLoggedInUser);
            getSharedPreferences("APP_GENERAL_SHARE_PREF", Context.MODE_PRIVATE).edit().clear().apply();
            deleteDatabase(UCCSQLiteDB.DATABASE_NAME);
            unRegisterListeners();
            UCCHelper.getInstance().destroyAllAppObjects();
            SharedPreferences.Editor editor = getSharedPreferences("APP_GENERAL_SHARE_PREF", Context.MODE_PRIVATE).edit();
            editor.putBoolean("key_pref_welcome_screen_seen", true);
            editor.putString("WS_USER_NAME", strLastLoggedInUser);
            editor.putBoolean("EUSA_ACCEPTED_STATUS", true);
            editor.putBoolean("app_security_enabled", mIsApplicationLockRequired);
            editor.putString("security_lock_type", mSecurityCodeType);
            // The password is kept only when one was stored and is non-empty.
            if (mRemmemberPassword != null && !mRemmemberPassword.isEmpty())
                editor.putString("WS_PASSWORD",mRemmemberPassword);
            editor.apply();
            if (isSignOut) {
                return;
            }
            // Set before finish() so onDestroy leaves the process alive for MainActivity.
            isSignOut = Boolean.TRUE;

            Intent intent = new Intent(HomeActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("key_pref_welcome_screen_seen", true);
            intent.putExtra("alertmessage", strMsg);
            startActivity(intent);
            LoadingIndicator.getLoader().hideSignOutProgress();
            finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onSignout] Exception : " + e);
        }
    }

    /**
     * A forced logout only shows a toast. A normal one shows the sign-out progress, which
     * onSignout hides once MainActivity has been started.
     */
    private void onSignOutLoading(boolean bForceLogout) {
        try {
            WSLog.writeErrLog(TAG, "onSignoutLoading----");
            if (bForceLogout) {
                Toast.makeText(HomeActivity.this, WorldSmartAlerts.ALERTDIALOG_FORCE_FULLY_LOGOUT, Toast.LENGTH_LONG).show();
            } else {
                LoadingIndicator.getLoader().showProgressOnSignout(HomeActivity.this, "Signing out please wait ...");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onSignout] Exception : " + e);
        }
    }

    /**
     * Method To Unregister The Listeners Registered By All The Componenets Or Objects
     */
    private void unRegisterListeners() {
        try {

            WSLog.writeInfoLog(TAG, "unRegisterListeners");
            unRegisterNotifications();
            unRegisterAudioFocusListener();
            SoftPhoneHandler.getInstance().stopAudioCallService();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterListeners] Exception : " + e);
        }
    }



    /**
     * Returns at once when focus is already held, so repeated register notifications request focus
     * only once. Transient focus is requested on the music stream.
     */
    public void registerAudioFocusListener() {
        try {
            if (mAudioManager != null) {
                return;
            }
            audioFocusListener = new AudioFocusListener();
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

// Request audio focus for playback
            mAudioManager.requestAudioFocus(audioFocusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerAudioFocusListener :: " + e);
        }
    }

    /**
     * Releases focus and clears both fields, which lets a later register call request focus again.
     */
    public void unRegisterAudioFocusListener() {
        try {
            if (mAudioManager != null && audioFocusListener != null) {
                mAudioManager.abandonAudioFocus(audioFocusListener);
                mAudioManager = null;
                audioFocusListener = null;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterAudioFocusListener :: " + e);
        }
    }


    /**
     * A false message, in any case, hides the navigation spinner and shows the status area; any
     * other value does the reverse. Both paths then refresh the status text.
     */
    private void updateStatusOnBar(String strMsg) {
        try {
            WSLog.writeInfoLog(TAG, "In [HomeActivity] :: [updateStatusOnBar] :: strMsg : " + strMsg);
            if (strMsg.equalsIgnoreCase("false")) {
                Spinner spinner = (Spinner) findViewById(R.id.spinner_nav);
                spinner.setVisibility(View.GONE);
                if (!findViewById(R.id.ll_ab_statusmsg_area).isShown()) {
                    findViewById(R.id.ll_ab_statusmsg_area).setVisibility(View.VISIBLE);
                }
                updateSelfStatusInActionBar();
            } else {
                Spinner spinner = (Spinner) findViewById(R.id.spinner_nav);
                spinner.setVisibility(View.VISIBLE);
                if (findViewById(R.id.ll_ab_statusmsg_area).isShown()) {
                    findViewById(R.id.ll_ab_statusmsg_area).setVisibility(View.GONE);
                }
                updateSelfStatusInActionBar();
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in [updateStatusOnBar] :: " + e);
        }
    }

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    }

    /**
     * Returns null only if the lookup throws; otherwise it returns whatever findViewById finds for
     * the spinner id.
     */
    public Spinner getSpinner() {
        try {
            WSLog.writeInfoLog(TAG, "In [HomeActivity] :: [getSpinner] :: ");
            return (Spinner) findViewById(R.id.spinner_nav);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in [HomeActivity] :: [getSpinner] :: " + e);
        }
        return null;
    }


    /**
     * Only writes false to key_fore_ground_service_running.
     */
    private void startForeGroundService() {
        try {
            WSSharePreferences.getInstance().setBoolParam("key_fore_ground_service_running", false);

        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in [startForeGroundService] :: " + e);
        }
    }

    /**
     * Opens ConnectMeViewer, forwarding the launch data URI and tinyurl when present.
     * processServices calls this only after checking that the extras hold a non-empty tinyurl.
     */
    private void openConnectMeActivity() {
        try {
            Intent sampIntent = new Intent(this, ConnectMeViewer.class);

            if (getIntent().getExtras().getString("tinyurl") != null) {
                sampIntent.setData(getIntent().getData());
                sampIntent.putExtra("tinyurl", getIntent().getExtras().getString("tinyurl"));
            }

            startActivity(sampIntent);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in openConnectMeActivity :: " + e);
        }
    }


    /**
     * To check whether a forced logout for an expired streams session was initiated
     * and show the session expired flow if so
     */
    public void checkStreamsSessionValid() {
        try {
            // The flag is persisted, so an expiry handled while in the background is still seen
            // here when onResume runs.
            if(WSSharePreferences.getInstance().getBoolParam("share_pref_session_expired_force_log_out_initiated")){
                WSLog.writeInfoLog(TAG, "[checkStreamsSessionValid] ================== Session Expired ==================== : ");
                sessionExpired();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[checkStreamsSessionValid] Exception : " + e);
        }
    }

    /**
     * To process session expired logout from server
     * invoke the sessionExpired method in UI thread for signout form application
     */
    public void processSessionExpired() {
        try {
            // The flag is set before the dialog is scheduled, so repeated expiry notifications
            // return early instead of starting the flow again.
            if (WSSharePreferences.getInstance().getBoolParam("share_pref_session_expired_force_log_out_initiated")) {
                WSLog.writeErrLog(TAG,"sessionExpired notification is active");
                return;
            }
            WSLog.writeInfoLog(TAG, "[processSessionExpired] ================== Process Session Expired ==================== : ");
            WSSharePreferences.getInstance().setBoolParam("share_pref_session_expired_force_log_out_initiated", true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sessionExpired();
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sessionExpired] Exception : " + e);
        }
    }

    /**
     * To process session expired logout from server
     * In Foreground : To Show Error Dialog
     * In Background : Open Home Activity From Background
     */
    public void sessionExpired() {
        try {
            WSLog.writeInfoLog(TAG, "[sessionExpired] is HomeActivity is in foreGround : " + isForeGround + ", sigoutInitiate :: " + sigoutInitiate);
            // In the foreground the user gets a non-cancelable dialog. In the background
            // HomeActivity is brought back to the front, and its onResume calls
            // checkStreamsSessionValid, which sees the flag and shows the same dialog.
            if(isForeGround) {

                // Returns once the user has confirmed or while the earlier dialog is still on
                // screen, so at most one dialog is active at a time.
                if(sigoutInitiate || (sessionExpiredDialog != null && sessionExpiredDialog.isShowing())) {
                    return;
                }
                //Show Session Expire message here
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_SIGNOUT);
                dialogBuilder.setMessage(WorldSmartAlerts.ALERTDIALOG_SESSION_EXPIRED);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Set before signOut runs so any sessionExpired call made during
                            // sign-out returns early.
                            sigoutInitiate = true;
                            UCCHelper.getInstance().signOut("Your session has expired.", true, false);
                        } catch (Exception e) {
                            WSLog.writeInfoLog(TAG, "[sessionExpired] Exception 1 " + e);
                        }
                }
                });
                AlertDialog alertDialog = dialogBuilder.create();
                sessionExpiredDialog = alertDialog;
                alertDialog.show();
            } else {

                Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                // REORDER_TO_FRONT brings the existing HomeActivity forward instead of creating
                // another. Its onResume then runs checkStreamsSessionValid and shows the dialog.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sessionExpired] Exception : " + e);
        }
    }

    /**
     * The dialog cannot be dismissed, and Reload is its only button, so the user has to reload.
     */
    public void reloadSqliteData() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(WorldsmartConstants.PRODUCT_NAME);
            dialogBuilder.setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGES_RELOAD);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("Reload", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        processReLoadSqLite();
                    } catch (Exception e) {
                        WSLog.writeInfoLog(TAG, "[sessionExpired] Exception 1 " + e);
                    }
                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sessionExpired] Exception : " + e);
        }
    }

    /**
     * Deletes the local database, marks it as needing reload in preferences and returns to
     * MainActivity. isSignOut is set first so this activity's onDestroy does not kill the process,
     * although its teardown still runs.
     */
    private void processReLoadSqLite(){
        try{
            deleteDatabase(UCCSQLiteDB.DATABASE_NAME);
            UCCHelper.getInstance().processToReloadSqLite();
            WSSharePreferences.getInstance().setBoolParam("got_sqlite", false);
            WSSharePreferences.getInstance().setBoolParam("reload_sqlite", true);
            isSignOut = Boolean.TRUE;
            Intent intent = new Intent(HomeActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[processReLoadSqLite] Exception : " + e);
        }
    }

    /**
     * PermissionManager handles the result first; the superclass sees it only when
     * PermissionManager returns false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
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
     * Removes all current fragments and sets the recreate flag before recreate(), so the new
     * instance builds its pages fresh and skips processServices. This onDestroy also skips
     * teardown and the process kill. The status bar style follows night mode: light status bar
     * icons outside night mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                ft.remove(fragment);
            }
            ft.commit();

            StreamsApplication.getInstance().setHomeScreenReCreate(true);
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            recreate();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onConfigurationChanged] Exception : " + e);
        }
    }
    /**
     * Method To Prepare Services
     */
    private void processServices() {
        // Runs once per fresh start. The product name is set before anything builds labels from
        // it. The push or share payload is handled before token registration. FCM registration
        // runs on the executor, off the UI thread. Permissions are requested after Bluetooth
        // setup.
        try {
            WSLog.writeInfoLog(TAG, "[processServices] ==== Start Basic services : ");
            APPMediator.getInstance().clearApplicationContext();
            APPMediator.getInstance().setPrimaryDomainToSIPRegister();
            setProductName();
            AppUpdateHandler.getInstance().verifyUpdate();
            APPMediator.getInstance().setApplicationContextOnHomeActivity(getApplicationContext(), this);
            UCCHelper.getInstance().updateCTCSettingsToSoftPhone();
            processGCMOrShareMessage();
            StreamsApplication.getInstance().executorService.execute(() -> registerFCMService());
            updateSelfStatusInActionBar();
            BluetoothHandler.getInstance().initBluetoothListener();
            startForeGroundService();
            PermissionManager.getPermissionInstance().askRequiredPermissions(HomeActivity.this);
            // A ConnectMe link opens only when the launch intent has a non-empty tinyurl and
            // APPMediator says a start is required. The flag is cleared before opening, so the
            // viewer opens once.
            if (getIntent().hasExtra("tinyurl") && getIntent().getExtras() != null && getIntent().getExtras().getString("tinyurl") != null && !getIntent().getExtras().getString("tinyurl").equals("")) {
                if (APPMediator.getInstance().getIsWsConnectMeStartRequire()) {
                    APPMediator.getInstance().setIsWsConnectMeStartRequire(false);
                    openConnectMeActivity();
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[prepareSocketAndServices] Exception : " + e);
        }
    }
}
