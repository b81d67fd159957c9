/*
 * Shows the user's existing ConnectMe sessions in an expandable list with two groups: joinable
 * sessions and meeting-room sessions. onResume and swipe-to-refresh ask
 * CMManageExistingSessionHelper to read sessions from the database. Session lists come back
 * through the notification_connectme_existing_session_list notification, which
 * showCMExistingSessionInfo filters and splits before updateSessionsAdapter rebuilds the adapter.
 * The same receiver handles delete confirmation and status, edit, start failure, ad hoc start and
 * moderator status. It is registered in onCreateView and unregistered in onDestroy. The helper
 * singleton holds state shared with other screens: the session list, the pending sessionDetails
 * and the expanded group index.
 */
package com.veldarix.mobile.fragment.connectme;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldarix.mobile.adapters.connectme.ConnectSessionsAdapter;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.connectme.CMManageExistingSessionHelper;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.connectme.CMNewSessionActivity;
import com.veldarix.mobile.uiactivity.connectme.CMWhatsNewActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CMManageExistingFragment extends Fragment {
    /**
     * Log prefix for the fragment's own methods; inside onReceive the receiver's own TAG field
     * hides this one.
     */
    private static String TAG = "com.veldarix.mobile.fragment.connectme.CMManageExistingFragment";
    /**
     * Holds the inflated layout returned from onCreateView; it stays null until that method runs.
     */
    private View view = null;
    /**
     * Full-screen loading indicator made visible in onCreateView and hidden once a non-empty
     * filtered list or the empty state is shown.
     */
    private LinearLayout cmsession_progressbar;
    /**
     * Shown on every refresh from onResume or swipe, and hidden only when a list notification's
     * message contains successupdateexistingsessionlist.
     */
    private ProgressBar toolbar_progress_bar;
    /**
     * Empty-state text, shown and hidden together with no_session_layput.
     */
    TextView textView;
    private RelativeLayout no_session_layput;


    /**
     * Pull-to-refresh container; its own spinner is stopped at once and the toolbar progress bar
     * shows the reload instead.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    public void onCreate(final Bundle savedInstanceState) {

        ThemeHelper.getInstance().setTheme(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        try {
            if (menuVisible == true) {
                // The what's-new screen opens each time the page becomes visible while the stored
                // cmwhatsnew flag is false; nothing in this fragment sets that flag.
                if (WSSharePreferences.getInstance().getBoolParam("cmwhatsnew") == false) {
                    startActivity(new Intent(getActivity(), CMWhatsNewActivity.class));
                }
            }
            // The status-update notification with "false" goes out on every visibility change,
            // whether the page is being shown or hidden.
            WSNotification.getInstance().sendNotification("notification_sb_status_update", "false");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [CMManageExistingFragment] :: [setUserVisibleHint] :: " + e);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without this call the fragment's onPrepareOptionsMenu and onOptionsItemSelected would
        // not be called.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.connectme_manage_existing_session, container, false);

        try {
            textView = view.findViewById(R.id.txt_noconnectmesession_todisplay);

            cmsession_progressbar = view.findViewById(R.id.cmsession_progressbar);
            no_session_layput = view.findViewById(R.id.no_session_layput);
            expandableListView = view.findViewById(R.id.cmExpandableListView);

            mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
            // Set the color scheme of the SwipeRefreshLayout from the theme colors
            mSwipeRefreshLayout.setColorSchemeResources(ThemeHelper.getInstance().getThemeColor(getActivity()),
                    ThemeHelper.getInstance().getThemePrimaryLightColor(getActivity()),
                    ThemeHelper.getInstance().getThemePrimaryColor(getActivity()));

            // Refresh does the same steps as onResume: stop the swipe spinner, keep swiping
            // enabled, show the toolbar progress bar, then reload from the database.
            mSwipeRefreshLayout.setOnRefreshListener(() -> {
                //reset the animations
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
                toolbar_progress_bar.setVisibility(View.VISIBLE);
                getActivity().setProgressBarIndeterminateVisibility(true);
                fetchAgainCMSessionDetails();
            });
            // Looked up after the refresh listener is attached, which works because the lambda
            // reads the field only when a refresh fires, after onCreateView has returned.
            toolbar_progress_bar = view.findViewById(R.id.toolbar_progress_bar);

            // From here until onDestroy, the receiver gets the ConnectMe notifications for this
            // screen.
            registerNotifications();

            // Empties the helper's shared session list before the first load, so rows from an
            // earlier visit are not reused.
            CMManageExistingSessionHelper.getInstance().existingSessionList.clear();

            cmsession_progressbar.setVisibility(View.VISIBLE);

            ArrayList<ContentValues> joinableList = new ArrayList<ContentValues>();
            ArrayList<ContentValues> meetingRoomJoinableList = new ArrayList<ContentValues>();

            // Starts with two empty groups so the list shows its headers while the first load is
            // still running.
            updateSessionsAdapter(joinableList, meetingRoomJoinableList);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }

        return view;
    }

    /**
     * To fetch manage existing cm session's from DB
     */
    public void fetchAgainCMSessionDetails() {
        try {
            CMManageExistingSessionHelper.getInstance().readCMExistingSessionFromDB();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[fetchAgainCMSessionDetails] Exception : " + e);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            menu.findItem(R.id.menu_expand_collapse).setVisible(false);
            menu.findItem(R.id.menu_profile).setVisible(true);
            menu.findItem(R.id.menu_create_im_group).setVisible(false);
            menu.findItem(R.id.menu_search).setVisible(false);
            menu.findItem(R.id.menu_favourite).setVisible(false);
            menu.findItem(R.id.menu_sms).setVisible(false);
            menu.findItem(R.id.create_cm_session).setVisible(true);
            menu.findItem(R.id.menu_settings).setVisible(true);

            if (UCCHelper.getInstance().isDNDEnabled()) {
                WSLog.writeInfoLog(TAG, "[onPrepareOptionsMenu] DND enabled");
                menu.findItem(R.id.menu_dnd).setChecked(true);
            } else {
                menu.findItem(R.id.menu_dnd).setChecked(false);
            }

            menu.findItem(R.id.menu_test_connectme).setVisible(true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in [onPrepareOptionsMenu] :: " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        try {
            if (item.getItemId() == R.id.create_cm_session) {
                showNewCMSessionCreatePage();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOptionsItemSelected] Exception : " + e);
        }

        return false;
    }

    /**
     * Replaced with a new adapter on every updateSessionsAdapter call; it is not updated in place.
     */
    ConnectSessionsAdapter cmSessionAdapter;
    /**
     * Found in onCreateView; updateSessionsAdapter needs it set before the first call.
     */
    ExpandableListView expandableListView = null;


    @Override
    public void onResume() {
        super.onResume();
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        toolbar_progress_bar.setVisibility(View.VISIBLE);
        getActivity().setProgressBarIndeterminateVisibility(true);
        // Reload the session info
        fetchAgainCMSessionDetails();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the receiver registration made in onCreateView.
        unRegisterNotifications();
    }

    /**
     * Dispatches on the METHOD string extra. MESSAGE carries status text, a display name or JSON,
     * depending on the method. ARGUMENTS is a parcelable list for session lists and a string array
     * for delete, edit and ad hoc start.
     */
    private BroadcastReceiver connectMeNotificationReceiver = new BroadcastReceiver() {
        String TAG = "CMManageExistingFragment.connectMeNotificationReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String method = intent.getStringExtra("METHOD");
                String messageInfo = intent.getStringExtra("MESSAGE");
                if (WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "Method " + method + " messageInfo " + messageInfo);
                }

                // A null METHOD makes the string switch throw NullPointerException, which the
                // outer catch logs; the notification is then ignored.
                switch (method) {
                    case "notification_connectme_existing_session_list":
                        // The toolbar progress bar is hidden only when the marker is present; the
                        // attached list is processed either way.
                        if (messageInfo.indexOf("successupdateexistingsessionlist") != -1) {
                            getActivity().setProgressBarIndeterminateVisibility(false);
                            toolbar_progress_bar.setVisibility(View.GONE);
                        }
                        final ArrayList<ContentValues> readExistingSessionList = intent.getParcelableArrayListExtra("ARGUMENTS");
                        if (readExistingSessionList == null || readExistingSessionList.size() == 0) {
                            showNoCMSessionExist();
                        } else {
                            // The Thread object is only used as a Runnable: runOnUiThread runs its
                            // body on the main thread, and the thread itself is never started.
                            Thread cmManageExistingSession = new Thread(() -> {
                                    showCMExistingSessionInfo(readExistingSessionList);
                            });
                            getActivity().runOnUiThread(cmManageExistingSession);
                        }
                        break;

                    case "notification_connectme_existing_session_delete":
                        // The session id is at index 0. MESSAGE replaces each "#" in the delete
                        // text. The delete request goes to the server only after the user taps
                        // Delete, and the loading indicator stays up until a delete-status
                        // notification hides it.
                        String[] sessionDetails = intent.getStringArrayExtra("ARGUMENTS");
                        final String sid = sessionDetails[0];
                        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getActivity());
                        deleteDialog.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_DELETE);
                        deleteDialog.setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_DELETE_CM_SESSION.replace("#", messageInfo));
                        deleteDialog.setNegativeButton("Cancel", null);
                        deleteDialog.setPositiveButton("Delete", (dialog, which) -> {
                            LoadingIndicator.getLoader().showProgressOnLogin(getActivity(), "Deleting please wait...", TAG);
                            CMManageExistingSessionHelper.getInstance().deleteOperationRequestToServer(sid);
                        });
                        deleteDialog.create().show();
                        break;

                    case "notification_connectme_session_delete_status":
                        // A message containing "200" hides the loader. One containing "201"
                        // (checked only when "200" is absent) hides it and shows the
                        // delete-failure alert. Any other message leaves the loader showing.
                        if (messageInfo.indexOf("200") != -1) {
                            LoadingIndicator.getLoader().hideProgress();
                        } else if (messageInfo.indexOf("201") != -1) {
                            LoadingIndicator.getLoader().hideProgress();
                            displayMsgErrorAlert();
                        }
                        break;

                    case "ws_notification_connecteme_existing_session_edit":
                        // The tiny URL at index 0 is turned into edit details by the helper and
                        // sent to CMNewSessionActivity under "editdetails", so the create screen
                        // opens in edit form.
                        String[] args = intent.getStringArrayExtra("ARGUMENTS");
                        final String tinyUrl = args[0];
                        WSLog.writeInfoLog(TAG, "EDIT tinyUrl : " + tinyUrl);
                        ArrayList<ContentValues> editDetails = CMManageExistingSessionHelper.getInstance().cmEditOperation(tinyUrl);
                        Bundle bundle = new Bundle();
                        try {
                            Intent i = new Intent(getActivity(), CMNewSessionActivity.class);
                            bundle.putParcelableArrayList("editdetails", editDetails);
                            i.putExtras(bundle);
                            startActivity(i);
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "Exception in onclick of ConnectMeVideo session edit .. " + e);
                        }
                        break;

                    case "ws_notification_connectme_session_start_failure":
                        // Shows the start-failure alert through the two-argument overload, with
                        // fixed title and text.
                        displayMsgErrorAlert(WorldSmartAlerts.ALERTDIALOG_MESSAGE_CONNECETME_START_TITLE,
                                WorldSmartAlerts.ALERTDIALOG_MESSAGE_CONNECETME_START_ALERT_MSG);
                        break;

                    case "ws_notification_connecetme_adhoc_start_success":
                        // Expects at least eight positional strings: permission code, name,
                        // destination, URL, cap type, participant cap, notify-chime flag and
                        // schedule. A shorter array throws ArrayIndexOutOfBoundsException, which
                        // the outer catch logs.
                        String arguments[] = intent.getStringArrayExtra("ARGUMENTS");
                        String permissionCode = arguments[0];
                        String tName = arguments[1];
                        String destination = arguments[2];
                        String url = arguments[3];
                        String capType = arguments[4];
                        String participantCap = arguments[5];
                        String notifyChime = arguments[6];
                        String adhocShedule = arguments[7];

                        WSLog.writeErrLog(TAG, "tName " + tName + " , url " + url);
                        if (!capType.equals("1") && !capType.equals("3")) {
                            capType.equals("2");
                        }

                        // The URL is shortened by CMNewSessionHelper before the room is given it
                        // as its copy URL.
                        url = CMNewSessionHelper.getInstance().getConnectMeShortUrl(url);

                        startAdhocSession(permissionCode, tName, destination, url, participantCap, notifyChime, adhocShedule);
                        break;

                    case "ws_notification_connect_me_no_moderator_session_exists":
                        // MESSAGE is parsed as JSON by onReceiveModeratorStatus.
                        onReceiveModeratorStatus(messageInfo);
                        break;

                    default:
                        break;
                }


            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[connectMeNotificationReceiver] Exception : " + e);
            }
        }
    };

    /**
     * Eight notification names are registered; ws_notification_cm_session_starting_request has no
     * case in onReceive and falls to default.
     */
    private void registerNotifications() {
        try {
            WSNotification.getInstance().registerNotification(connectMeNotificationReceiver, "notification_connectme_existing_session_list");
            WSNotification.getInstance().registerNotification(connectMeNotificationReceiver, "notification_connectme_existing_session_delete");
            WSNotification.getInstance().registerNotification(connectMeNotificationReceiver, "notification_connectme_session_delete_status");
            WSNotification.getInstance().registerNotification(connectMeNotificationReceiver, "ws_notification_connecteme_existing_session_edit");
            WSNotification.getInstance().registerNotification(connectMeNotificationReceiver, "ws_notification_cm_session_starting_request");
            WSNotification.getInstance().registerNotification(connectMeNotificationReceiver, "ws_notification_connectme_session_start_failure");
            WSNotification.getInstance().registerNotification(connectMeNotificationReceiver, "ws_notification_connecetme_adhoc_start_success");
            WSNotification.getInstance().registerNotification(connectMeNotificationReceiver, "ws_notification_connect_me_no_moderator_session_exists");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            // Only the receiver is passed here, without the notification names used in
            // registerNotifications.
            WSNotification.getInstance().unRegisterNotification(connectMeNotificationReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }


    /**
     * Hides the loader, then reads sid and status from the JSON. Status "1" asks for confirmation
     * first. Any other status starts the call at once. In both paths the call starts only if the
     * helper's pending sessionDetails has the same sid, compared ignoring case. For example,
     * {"sid":"ab1","status":"0"} with a pending sid "AB1" calls makeConnectMeCall. A missing sid
     * leaves ssid empty, so no call is made. A missing status does nothing beyond hiding the
     * loader.
     */
    private void onReceiveModeratorStatus(String strModeratorStatus) {

        LoadingIndicator.getLoader().hideProgress();
        if (strModeratorStatus != null) {
            try {
                JSONObject sInfo = new JSONObject(strModeratorStatus);
                String sid = "";
                if (sInfo.has("sid")) {
                    sid = sInfo.getString("sid");
                }
                final CMManageExistingSessionHelper cmhelper = CMManageExistingSessionHelper.getInstance();
                if (sInfo.has("status")) {
                    String strStatus = sInfo.getString("status");
                    final String ssid = sid;
                    if (strStatus != null && strStatus.equalsIgnoreCase("1")) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                        builder.setTitle("Alert");
                        builder.setMessage(WorldSmartAlerts.ALERTDIALOG_TITLE_NO_MODERATOR_SESSION_ALREADY_RUNNING);
                        // Cancel clears the pending session, so a later status message cannot
                        // start it.
                        builder.setNegativeButton("Cancel", (dialog, which) -> {
                            cmhelper.sessionDetails = null;
                        });
                        builder.setPositiveButton("Yes", (dialog, which) -> {
                            // The sid check is repeated when Yes is tapped, because sessionDetails
                            // may have changed while the dialog was open.
                            if (ssid.isEmpty() == false && cmhelper.sessionDetails != null &&
                                    cmhelper.sessionDetails.getAsString("sid").equalsIgnoreCase(ssid)) {
                                String sessionId = cmhelper.sessionDetails.getAsString("sid");
                                cmhelper.makeConnectMeCall(getActivity(), cmhelper.sessionDetails);
                            }
                        });
                        builder.create().show();
                    } else {

                        if (ssid.isEmpty() == false && cmhelper.sessionDetails != null &&
                                cmhelper.sessionDetails.getAsString("sid").equalsIgnoreCase(ssid)) {
                            String sessionId = cmhelper.sessionDetails.getAsString("sid");
                            cmhelper.makeConnectMeCall(getActivity(), cmhelper.sessionDetails);
                        }
                    }
                }

            } catch (JSONException je) {
                // Malformed JSON ends here with only a log line; the loader was already hidden
                // above.
                WSLog.writeErrLog(TAG, "[onReceive:] [WS_NOTIFICATION_CONNECT_ME_NO_MODERATOR_SESSION_EXISTS] Exception : " + je);
            }
        }
    }


    /**
     * Shows the fixed delete-failure alert on the main thread. It cannot be cancelled, and its OK
     * button only dismisses it.
     */
    public void displayMsgErrorAlert() {
        try {
            Thread displayErrorAlert = new Thread(new Runnable() {
                public void run() {
                    try {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                        builder.setTitle(WorldSmartAlerts.ALERTDIALOG_MESSAGE_CONNECETME_DELETE_TITLE);
                        builder.setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_CONNECETME_DELETE_ALERT_MSG);
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        androidx.appcompat.app.AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[displayMsgErrorAlert] Exception : " + e);
                    }
                }
            });
            getActivity().runOnUiThread(displayErrorAlert);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[displayMsgErrorAlert] Exception : " + e);
        }
    }


    /**
     * Shows the empty state, with both groups emptied of the rows they last showed.
     */
    public void showNoCMSessionExist() {
        try {
            /** no Scheduled session comes hence make the progress bar gone
             * and display No session's to display **/
            cmsession_progressbar.setVisibility(View.GONE);
            // Both the text and its container are shown; showCMExistingSessionInfo hides them both
            // again when rows exist.
            textView.setVisibility(View.VISIBLE);
            no_session_layput.setVisibility(View.VISIBLE);
            updateSessionsAdapter(new ArrayList<ContentValues>(), new ArrayList<ContentValues>());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showNoCMSessionExist] Exception : " + e);
        }
    }


    /**
     * Opens CMNewSessionActivity with no extras, unlike the edit path, which adds "editdetails".
     */
    public void showNewCMSessionCreatePage() {
        try {
            startActivity(new Intent(getActivity(), CMNewSessionActivity.class));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showNewCMSessionCreatePage] Exception : " + e);
        }
    }

    /**
     * Rows whose enddatetype is "2" or "3" are kept only when validConnectMeSession returns "1"
     * for the tdiff in timezonedetails and the end date and time. All other rows are kept as they
     * are. Kept rows go to the meeting-room group when is_it_meetingroom is 1. For example, row A
     * with type "1" goes to joinable, row B with type "2", validity "1" and meeting room 1 goes to
     * meeting room, and row C with type "3" and validity "0" is dropped, giving joinable [A] and
     * meeting room [B].
     */
    public void showCMExistingSessionInfo(ArrayList<ContentValues> readExistingSessionList) {
        try {
            ArrayList<ContentValues> joinableRecurringList = new ArrayList<ContentValues>();
            ArrayList<ContentValues> meetingRoomJoinableRecurringList = new ArrayList<ContentValues>();

            for (final ContentValues existingSession : readExistingSessionList) {
                // A row without is_it_meetingroom stays 0 and lands in the joinable group.
                int isMeetingRoom = 0;

                String timeZoneData = existingSession.getAsString("timezonedetails");
                String endDate = existingSession.getAsString("enddate");
                String endTime = existingSession.getAsString("endtime");
                String reoccur = existingSession.getAsString("enddatetype");

                if (existingSession.containsKey("is_it_meetingroom")) {
                    if (existingSession.getAsInteger("is_it_meetingroom") == 1) {
                        isMeetingRoom = 1;
                    } else {
                        isMeetingRoom = 0;
                    }
                }

                // A row without enddatetype makes reoccur null; the NullPointerException goes to
                // the outer catch and stops the whole update, so the screen keeps what it showed
                // before.
                if (reoccur.equals("2") || reoccur.equals("3")) {
                    try {
                        JSONObject dataObject = new JSONObject(timeZoneData);
                        String tdiffTimeZone = dataObject.getString("tdiff");
                        final String isSessionValid = CMManageExistingSessionHelper.getInstance().validConnectMeSession(tdiffTimeZone, endDate, endTime);

                        if (isSessionValid != null && isSessionValid.equals("1")) {
                            if (isMeetingRoom == 1) {
                                meetingRoomJoinableRecurringList.add(existingSession);
                            } else {
                                joinableRecurringList.add(existingSession);
                            }
                        } else {
                            // Expired recurring sessions are skipped and appear in neither group.
                            continue;
                        }
                    } catch (Exception e) {
                        // A bad or missing timezone JSON drops only this row; the loop goes on
                        // with the next one.
                        WSLog.writeErrLog(TAG, "Exception in getting json object details of timezone..." + e);
                    }
                } else {
                    if (isMeetingRoom == 1) {
                        meetingRoomJoinableRecurringList.add(existingSession);
                    } else {
                        joinableRecurringList.add(existingSession);
                    }
                }
            }

            // If every row was filtered out, the empty state is shown instead of two empty groups.
            if (joinableRecurringList.isEmpty() && meetingRoomJoinableRecurringList.isEmpty()) {
                showNoCMSessionExist();
                return;
            }

            //hide progressbar and display the mschedule existing session list
            cmsession_progressbar.setVisibility(View.GONE);
            //hide textview as we have list items for existing sessions
            textView.setVisibility(View.GONE);
            // Hidden here because an earlier empty-state call may have left it visible.
            no_session_layput.setVisibility(View.GONE);

            updateSessionsAdapter(joinableRecurringList, meetingRoomJoinableRecurringList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showCMExistingSessionInfo] Exception : " + e);
        }
    }


    /**
     * The window id is the logged-in user value from BuddyStatusHandler, with nothing specific to
     * this fragment added.
     */
    public String getWindowId() {
        return BuddyStatusHandler.getInstance().getLoggedInUser();
    }


    /**
     * Same as the no-argument alert, but with the caller's title and message; it cannot be
     * cancelled and runs on the main thread.
     */
    public void displayMsgErrorAlert(final String title, final String msg) {
        try {
            Thread displayErrorAlert = new Thread(new Runnable() {
                public void run() {
                    try {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                        builder.setTitle(title);
                        builder.setMessage(msg);
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        androidx.appcompat.app.AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[displayMsgErrorAlert] Exception : " + e);
                    }
                }
            });
            getActivity().runOnUiThread(displayErrorAlert);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[displayMsgErrorAlert] Exception : " + e);
        }
    }

    /**
     * Stops at the first check that fails, in this order: call permission for the parsed
     * permission code, an already running ConnectMe room (shown as a toast) and an ongoing native
     * call (also a toast). A non-numeric permission code or participant cap throws
     * NumberFormatException, which is caught and written to the info log.
     */
    private void startAdhocSession(String permissionCode, String tName, String destination, String url, String participantCap, String notifyChime, String adhocShedule) {
        try {
            WSLog.writeInfoLog(TAG, "[startAdhocSession]  " + ConnectMeHandler.getInstance().getRoomList().size());
            if (!ConnectMeHandler.getInstance().isPermissionGrantedForConnectCall
                    (APPMediator.getInstance().getApplicationContext(), Integer.parseInt(permissionCode))) {
                return;
            }

            if (ConnectMeHandler.getInstance().getRoomList().size() > 0) {
                Toast.makeText(getContext(), WorldSmartAlerts.ALERTMESSAGE_ALREADY_RUNNING_CONNECTME_SESSION, Toast.LENGTH_SHORT).show();
                return;
            }
            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                Toast.makeText(getContext(), WorldSmartAlerts.NATIVE_CALL_ALTERT, Toast.LENGTH_SHORT).show();
                return;
            }
            // The uid returned for the outgoing call identifies the room both for
            // ConnectMeActivity and for the getRoomObj lookup below.
            String uid = ConnectMeHandler.getInstance().makeOutGoingCall(destination, tName, 0, null, Integer.parseInt(permissionCode), null);
            Intent intent = new Intent(getContext(), ConnectMeActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("mediaautoscreenshare", "true");
            getContext().startActivity(intent);

            // Room settings are applied after the activity is launched, and only when a room
            // exists for the uid.
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(uid);
            if (connectMeRoom != null) {
                connectMeRoom.setCopyUrl(url);
                connectMeRoom.setAdhocSheduledParticipantcap(Integer.parseInt(participantCap));
                // Only "1", ignoring case, turns the chime on; any other value turns it off.
                connectMeRoom.setNotifyChime(notifyChime.equalsIgnoreCase("1") ? true : false);
                connectMeRoom.setAdhocSessionCall(true);
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[startAdhocSession] Exception : " + e);
        }

    }


    /**
     * Group 0 of WorldsmartConstants.connectHeadersList holds joinable sessions and group 1 holds
     * meeting-room sessions. With fewer than two headers, get throws, the exception is logged, and
     * the old adapter stays in place.
     */
    private void updateSessionsAdapter(ArrayList<ContentValues> joinableRecurringList,
                                       ArrayList<ContentValues> meetingRoomJoinableRecurringList) {

        try {
            ArrayList<String> headers = WorldsmartConstants.connectHeadersList;
            HashMap<String, ArrayList<ContentValues>> childList = new HashMap<String, ArrayList<ContentValues>>();
            childList.put(headers.get(0), joinableRecurringList);
            childList.put(headers.get(1), meetingRoomJoinableRecurringList);

            cmSessionAdapter = new ConnectSessionsAdapter(getActivity());
            cmSessionAdapter.updateListItems(headers, childList);
            expandableListView.setAdapter(cmSessionAdapter);
            // Re-expands the group whose index the helper stores, so the new adapter opens that
            // group again.
            expandableListView.expandGroup(CMManageExistingSessionHelper.getInstance().expandedItemPosition);

        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[updateSessionsAdapter] Exception : " + e);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        WSLog.writeInfoLog(TAG, "onRequestPermissionsResult came here " + requestCode);
        try {
            if (!PermissionManager.getPermissionInstance().onRequestPermissionsResult
                    (requestCode, permissions, grantResults)) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRequestPermissionsResult] Exception : " + e);
        }
    }


}
