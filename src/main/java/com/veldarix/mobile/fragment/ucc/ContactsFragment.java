/*
 * Shows the user's contacts in an expandable list backed by ContactsAdapater and keeps that list
 * current through one broadcast receiver registered with WSNotification. onCreate reads the
 * connect-me arguments and registers the receiver. onCreateView inflates the layout and finds the
 * list, and onActivityCreated then builds the adapter, so setRequestType must be called before the
 * view is created. The receiver reads each intent's "METHOD" extra and, depending on it, refreshes
 * the list, places an ACD hunt group call, creates a temporary team from the items selected in the
 * adapter's contextual action bar, or deletes an imported contact. The isPaused flag, kept by
 * onResume and onPause, stops results of team creation from showing toasts or opening a chat while
 * the fragment is paused.
 */
package com.veldarix.mobile.fragment.ucc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.ace.ACECallObject;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.adapters.ucc.ContactsAdapater;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.uiactivity.home.HomeActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsFragment extends Fragment {

    String TAG = ContactsFragment.class.getCanonicalName();

    private LinearLayout mActiveCallLinearView;
    private RecyclerView mActiveCallRecycleView;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Inflated homescreen layout; it stays null until onCreateView runs, which is why the
     * indicator and "no contacts" helpers return early when it is null.
     */
    public LinearLayout rootView = null;
    /**
     * Looked up by createAndRegisterExpandableListView; refreshAdapter later attaches the adapter
     * to it.
     */
    public ExpandableListView expandListView = null;
    /**
     * Null until onActivityCreated, so public helpers check for null first; refreshAdapter
     * replaces it with a new instance whenever the whole list must be rebuilt.
     */
    public ContactsAdapater mAdaptor = null;
    /**
     * Set in onAttach and passed to the adapter from whichever of onAttach or refreshAdapter runs
     * second, so the adapter gets the activity in either order.
     */
    public Activity mActivity = null;
    /**
     * -1 marks the default mode: only then does onCreateView turn on the options menu and
     * onPrepareOptionsMenu change its items; the value is also passed to the adapter's
     * constructor.
     */
    public int iRequestType = -1;

    /**
     * When true, refreshAdapter gives the adapter the three argument lists, onPrepareOptionsMenu
     * leaves the menu alone, and the refresh broadcast skips updating header names.
     */
    private Boolean is_ConnectMe_Conatcts = false;
    /**
     * These empty defaults remain only if reading the arguments fails; a missing key replaces a
     * list with null, because getStringArrayList returns null for absent keys.
     */
    private ArrayList<String> total_ContactsList = new ArrayList<>(), total_GroupsList = new ArrayList<>(), total_Groups_SidList = new ArrayList<>();

    /**
     * Set by onPause and cleared by onResume; the receiver stays registered while paused, so
     * onGroupCreated and onGroupCreationFail check this flag themselves.
     */
    private boolean isPaused=false;


    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    /**
     * Must be called before onCreateView to affect the options menu, and before onActivityCreated
     * to reach the adapter's constructor.
     */
    public void setRequestType(int type) {
        this.iRequestType = type;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            APPMediator.getInstance().saveCurrentSelectedTabInMemory(1);
            // Registering this early lets broadcasts sent while the view is being built still
            // arrive; registerNotifications removes the receiver first, so the second call in
            // onResume adds no duplicate.
            registerNotifications();
            try {
                // With no arguments, data is null and the NullPointerException is caught here, so
                // the fragment stays in normal mode with empty lists.
                Bundle data = getArguments();
                is_ConnectMe_Conatcts = data.getBoolean("is_ConnectMe_Conatcts");
                total_ContactsList = data.getStringArrayList("ucccontacts");
                total_GroupsList = data.getStringArrayList("uccGroups");
                total_Groups_SidList = data.getStringArrayList("uccGroupsSid");
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception :: " + e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setPaused(false);
        registerNotifications();
        // A broadcast queued before the re-registration is dropped with the old receiver, so the list is drawn again here.
        setBuddiesToAdapter();

        // Resume the recent ACE call, or re-send its hold event if it is held but not manually
        if (ACEHandler.getInstance().getRecentsAceCallUid() != null && !ACEHandler.getInstance().getRecentsAceCallUid().isEmpty()) {
            if (getActivity() instanceof HomeActivity) {
                String currentCallId = ACEHandler.getInstance().getRecentsAceCallUid();
                if (SoftPhoneHandler.getInstance().isCallExist(currentCallId)) {
                    SoftPhoneHandler.getInstance().resumeCall(currentCallId);
                } else {
                    ACECallObject aceCallObject = ACEHandler.getInstance().getACECallObject(currentCallId);
                    // Each early return below just ends onResume, because the hold event is the
                    // last step; the list refresh above has already run.
                    if (aceCallObject == null) {
                        return;
                    }
                    if (!aceCallObject.isOnHold()) {
                        return;
                    }
                    if (aceCallObject.isACECallOnManualHold()) {
                        return;
                    }
                    // The server event carries only the event type and the call uid.
                    ContentValues cvRetrieve = new ContentValues();
                    cvRetrieve.put("eventtype", "sf_hold");
                    cvRetrieve.put("uid", currentCallId);
                    ACEHandler.getInstance().sendACEEventToServer(cvRetrieve);
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        setPaused(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is removed only here, so broadcasts keep arriving between onPause and
        // onResume.
        unRegisterNotifications();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.iRequestType == -1)
            setHasOptionsMenu(true);

        // attachToRoot is false because the fragment manager adds the returned view; the cast
        // requires the root of homescreen to be a LinearLayout.
        this.rootView = (LinearLayout) inflater.inflate(R.layout.homescreen, container, false);
        // Must follow the assignment above, because the lookup searches rootView.
        createAndRegisterExpandableListView();
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Runs after onCreateView, so expandListView is already set when the adapter is
            // attached.
            refreshAdapter();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onActivityCreated] Exception : " + e);
        }
    }

    /**
     * Always builds a new adapter, dropping the previous instance and whatever it held, such as
     * selection or search state. Connect-me lists go in before setAdapter so the first draw
     * already uses them, and setBuddiesToAdapter then fills the data. Callers are
     * onActivityCreated, the "groups" refresh broadcast and a successful imported-contact delete.
     */
    private void refreshAdapter() {
        try {
            this.mAdaptor = new ContactsAdapater(this, this.expandListView, this.iRequestType);
            if (is_ConnectMe_Conatcts)
                mAdaptor.setConnectMeParams(is_ConnectMe_Conatcts, total_ContactsList, total_GroupsList, total_Groups_SidList);
            this.expandListView.setAdapter(this.mAdaptor);
            this.expandListView.setDivider(null);
            setBuddiesToAdapter();

            if (this.mActivity != null)
                this.mAdaptor.setActivity(this.mActivity);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[refreshAdapter] Exception : " + e);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host Context that is not an Activity throws ClassCastException here; it is logged
            // and mActivity stays null.
            this.mActivity = (Activity) activity;
            // On first attach the adapter does not exist yet, so refreshAdapter passes the
            // activity later.
            if (this.mAdaptor != null)
                this.mAdaptor.setActivity(this.mActivity);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onAttach] Exception : " + e);
        }
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        try {
            if (isVisibleToUser) {
                WSNotification.getInstance().sendNotification("notification_sb_status_update", "false");
                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                setBuddiesToAdapter();
            } else {
                if (this.mAdaptor != null)
                    this.mAdaptor.getWSCab().clearCAB();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setUserVisibleHint] Exception : " + e);
        }
    }


    /**
     * Unregistering first keeps exactly one registration of the receiver however often this runs.
     * All sixteen topics go to the same receiver, which tells them apart by the intent's "METHOD"
     * extra.
     */
    private void registerNotifications() {
        try {
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "notification_error_response");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "notification_update_group_buddies");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "notification_update_contacts");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "notification_picture_update");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "notification_delete_team_success");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "ws_notification_refreshsupportteam");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "ws_notification_acdhuntgrupcallevents");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "notification_temp_team_create");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "notification_create_group_success");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "notification_create_group_failed");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "ws_notification_clear_cab");

            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "notification_on_stream_team_archive_success");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "ws_notification_update_audiocall_status");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "ws_notification_audio_route_change");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "notification_delete_import_contact");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "notification_delete_import_contact_success_failed");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            // Takes only the receiver, so every topic registered above is removed at once.
            WSNotification.getInstance().unRegisterNotification(contactsFragmentBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    public void createAndRegisterExpandableListView() {
        try {
            // If rootView is null, the exception is logged and expandListView stays null, so
            // refreshAdapter later fails inside its own try and is logged too.
            this.expandListView = (ExpandableListView) this.rootView.findViewById(R.id.expandableListView);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createAndRegisterExpandableListView] Exception : " + e);
        }
    }

    /**
     * Hides the loader first, even when no adapter exists yet. With a non-empty search string it
     * reruns that search, so a filtered list stays filtered after new data arrives. Otherwise it
     * rebuilds the buddies map and redraws.
     */
    public void setBuddiesToAdapter() {
        try {
            show_Hide_LoadingIndicator(0);
            if (this.mAdaptor != null) {
                if (this.mAdaptor.getSearchString() != null && !this.mAdaptor.getSearchString().isEmpty()) {
                    this.mAdaptor.searchContacts(this.mAdaptor.getSearchString());
                } else {
                    this.mAdaptor.updateBuddiesMap();
                    this.mAdaptor.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in setBuddiesToAdapter : " + e);
        }
    }

    /**
     * 1 shows and animates the progress overlay; any other value, such as the 0 used by
     * setBuddiesToAdapter, hides it.
     */
    public void show_Hide_LoadingIndicator(int iState) {
        try {
            if(this.rootView == null)
                return;
            if (iState == 1) {
                ((RelativeLayout) this.rootView.findViewById(R.id.rl_homeprogressbar)).setVisibility(View.VISIBLE);
                APPMediator.getInstance().applyAnimationToLoader(this.rootView);
            } else {
                ((RelativeLayout) this.rootView.findViewById(R.id.rl_homeprogressbar)).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[show_Hide_LoadingIndicator] Exception in show_Hide_LoadingIndicator : " + e);
        }
    }

    /**
     * Does nothing before the adapter exists, for example if called before onActivityCreated.
     */
    public void doSearch(String strCharSequence) {
        try {
            if (this.mAdaptor != null)
                this.mAdaptor.searchContacts(strCharSequence);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in doSearch :: " + e);
        }
    }

    /**
     * Only redraws the current data, unlike setBuddiesToAdapter, which rebuilds the buddies map or
     * reruns the search first.
     */
    public void invalidateBuddyListView() {
        try {
            if (this.mAdaptor != null)
                this.mAdaptor.notifyDataSetChanged();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in invalidateBuddyListView :: " + e);
        }
    }

    // iVisibility: 0 hides the "no contacts found" text, 1 shows it for the search string
    public void set_NoConatsctsFound_Text(String strSearchString, int iVisibility) {
        try {
            if(this.rootView == null)
                return;
            // Values other than 0 and 1 leave the view unchanged.
            if (iVisibility == 0) {
                ((TextView) this.rootView.findViewById(R.id.tv_nosearch_found)).setVisibility(View.GONE);
            } else if (iVisibility == 1) {
                ((TextView) this.rootView.findViewById(R.id.tv_nosearch_found)).setVisibility(View.VISIBLE);

                // For a search of "ann", the text reads text1 'ann' text2, with ann in bold and
                // colored, because Html.fromHtml renders the font and b tags.
                String strText = "<font color='#1E90FF'><b>" + strSearchString + "</b></font>";
                ((TextView) this.rootView.findViewById(R.id.tv_nosearch_found)).setText(Html
                        .fromHtml(getResources().getString(R.string.no_contacts_found_text1) + " '" + strText + "' " +
                                getResources().getString(R.string.no_contacts_found_text2)));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[set_NoConatsctsFound_Text] Exception : " + e);
        }
    }

    /**
     * Only the exact trimmed code "42" shows a toast; all other codes are ignored, and a null code
     * throws and is logged.
     */
    public void onErrorResponse(String strError) {
        try {
            if (strError.trim().equals("42")) {
                Toast.makeText(getActivity(), "Action could not be performed. Please try again.",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Excpetion in onErrorResponse :: " + e);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            if (iRequestType == -1 && !is_ConnectMe_Conatcts) {
                menu.findItem(R.id.menu_search).setVisible(true);
                menu.findItem(R.id.menu_expand_collapse).setVisible(true);
                if(mAdaptor.isAllCollapsed()) {
                    menu.findItem(R.id.menu_expand_collapse).setTitle(R.string.title_expand);
                }else {
                    menu.findItem(R.id.menu_expand_collapse).setTitle(R.string.title_collapse);
                }
                menu.findItem(R.id.menu_create_folder).setVisible(false);
                menu.findItem(R.id.menu_upload).setVisible(false);
                menu.findItem(R.id.menu_favourite).setVisible(false);

                if (UCCHelper.getInstance().isDNDEnabled()) {
                    WSLog.writeInfoLog(TAG, "[onPrepareOptionsMenu] DND enabled");
                    menu.findItem(R.id.menu_dnd).setChecked(true);
                } else {
                    menu.findItem(R.id.menu_dnd).setChecked(false);
                }
            }
        } catch (Exception excp) {
            WSLog.writeErrLog(TAG, "Exception in onPrepareOptionsMenu :: " + excp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        int iTempMenuId = menu.getItemId();
        switch (iTempMenuId) {
            case R.id.menu_expand_collapse:
                if (menu.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.title_collapse))) {
                    mAdaptor.collapseAll();
                }else{
                    mAdaptor.expandAll();
                }
                break;
            default:
                return false;
        }
        // Returns false even for the handled item, so Android still passes the selection on to
        // other handlers.
        return false;
    }

    public void callToACDHuntGroup(String strTitle, String strExtension, String strDid, String strStreamType) {
        try {
            WSLog.writeInfoLog(TAG, "[callToACDHuntGroup]  title : " + strTitle + " , extension : " + strExtension + " , did : " + strDid + " , streamType : " + strStreamType);

            // An ongoing native call blocks the hunt group call with a short toast, and nothing is
            // sent.
            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                Toast.makeText(getActivity(), WorldSmartAlerts.NATIVE_CALL_ALTERT, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("number", strExtension);
            jsonobject.put("type", "Extension");
            jsonArray.put(jsonobject);

            // The DID is added only when it is non-blank and is neither "0" nor the text "null".
            // For extension "2001" and DID "0", NUMBERS holds just the Extension entry.
            if (strDid != null && !strDid.trim().isEmpty() && !strDid.trim().equalsIgnoreCase("0") && !strDid.trim().equalsIgnoreCase("null")) {
                jsonobject = new JSONObject();
                jsonobject.put("number", strDid);
                jsonobject.put("type", "DID");
                jsonArray.put(jsonobject);
            }

            jsonobject = new JSONObject();
            // NUMBERS is stored as the array's JSON text, not as a nested array. The stream type
            // is only logged and is not part of the request.
            jsonobject.put("NUMBERS", jsonArray.toString());
            jsonobject.put("CALL_TO_NUMBER", strExtension);

            jsonobject.put("acdhuntgroup", true);
            jsonobject.put("acdhuntgrouptitle", strTitle);

            SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(getActivity(), jsonobject, false, -1);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[makeAudioCall] Exception : " + e);
        }
    }


    /**
     * One receiver handles every topic registered in registerNotifications. "MESSAGE" is read into
     * strTmpGroupId for all methods, and each case gives it its own meaning. A null METHOD makes
     * the string switch throw, and unknown methods match no case. Exceptions not caught inside a
     * case are logged by the outer catch.
     */
    private BroadcastReceiver contactsFragmentBroadcastReceiver = new BroadcastReceiver() {

        private String TAG = "ContactsFragment.contactsFragmentBroadcastReceiver";

        public void onReceive(Context context, Intent intent) {
            try {
                String method = intent.getStringExtra("METHOD");
                String strTmpGroupId = intent.getStringExtra("MESSAGE");
                if (WSLog.DEBUG_LEVEL > 10)
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + method + ", strTmpGroupId " + strTmpGroupId);
                switch (method) {
                    case "notification_error_response":
                        try {
                            String error_type = intent.getStringExtra("MESSAGE");
                            onErrorResponse(error_type);
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ERROR_RESPONSE] Exception : " + e);
                        }
                        break;

                    case "notification_update_group_buddies":
                    case "notification_update_contacts":
                    case "notification_picture_update":
                        // The adapter changes views, so the refresh is posted to the UI thread; if
                        // the fragment is detached, getActivity() is null and the exception is
                        // logged.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setBuddiesToAdapter();
                            }
                        });
                        break;

                    case "ws_notification_refreshsupportteam":
                        // The message "groups" rebuilds the whole adapter; any other message only
                        // renames headers, and does not even do that in connect-me mode.
                        if (strTmpGroupId.trim().equals("groups")) {
                            mAdaptor = null;
                            refreshAdapter();
                        } else {
                            if (mAdaptor != null && !is_ConnectMe_Conatcts)
                                mAdaptor.updateHeadersName();
                        }
                        break;

                    case "ws_notification_acdhuntgrupcallevents":
                        // Expects at least four arguments in the order title, extension, DID,
                        // stream type; fewer throw ArrayIndexOutOfBoundsException, which the outer
                        // catch logs.
                        String ARGUMENTS[] = intent.getStringArrayExtra("ARGUMENTS");
                        String strTitle = ARGUMENTS[0];
                        String strExtension = ARGUMENTS[1];
                        String strDid = ARGUMENTS[2];
                        String strStreamType = ARGUMENTS[3];

                        callToACDHuntGroup(strTitle, strExtension, strDid, strStreamType);
                        break;

                    case "notification_temp_team_create":
                        try {
                            // Acts only on the exact message "Contact Temp Team". The team name
                            // and participant list both come from the items currently selected in
                            // the contextual action bar, and the request type "contact" is what
                            // the success and failure cases below look for in ARGUMENTS[0].
                            if (strTmpGroupId.equals("Contact Temp Team")) {
                                LoadingIndicator.getLoader().showProgressOnLogin(getActivity(), "Creating Temporary Team ...", TAG);

                                String strTName = StreamHandler.getInstance().getTempTeamName(mAdaptor.getWSCab().getItems(),
                                        "agentid");
                                JSONArray userssids = getParticipants(mAdaptor.getWSCab().getItems());
                                StreamHandler.getInstance().createTempTeam(strTName, userssids, "", "contact");
                            }
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_TEMP_TEAM_CREATE] Exception : " + e);
                        }
                        break;

                    case "notification_create_group_success":
                        try {
                            // The team name is computed again from the still-selected items, so
                            // the selection is cleared only after onGroupCreated has received that
                            // name; clearing it first would produce a name from an empty
                            // selection.
                            strTmpGroupId = intent.getStringExtra("MESSAGE");
                            String ARGUMENTS2[] = intent.getStringArrayExtra("ARGUMENTS");
                            String strType = ARGUMENTS2[0];

                            if (strType.equals("contact")) {
                                LoadingIndicator.getLoader().hideProgress();
                                String strTeamName = StreamHandler.getInstance().getTempTeamName(mAdaptor.getWSCab().getItems(),
                                        "agentid");
                                onGroupCreated(strTeamName, strTmpGroupId);
                                mAdaptor.getWSCab().clearCAB();
                            }
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_CREATE_GROUP_SUCCESS] Exception : " + e);
                        }
                        break;

                    case "notification_create_group_failed":
                        // Hides the loader whatever the error; onGroupCreationFail then decides
                        // whether a toast is shown.
                        String strErrorType = intent.getStringExtra("MESSAGE");
                        String ARGUMENTS1[] = intent.getStringArrayExtra("ARGUMENTS");
                        String strType1 = ARGUMENTS1[0];
                        if (strType1.equals("contact")) {
                            LoadingIndicator.getLoader().hideProgress();
                            onGroupCreationFail(strErrorType);
                        }
                        break;

                    case "notification_delete_team_success":
                        try {
                            LoadingIndicator.getLoader().hideProgress();
                            Toast.makeText(getActivity(), "Team deleted successfully", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_TEAM_OPS_SUCCESS_MESSAGE] Exception : " + e);
                        }
                        break;

                    case "ws_notification_clear_cab":
                        try {
                            mAdaptor.getWSCab().clearCAB();
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_CLEAR_CAB] Exception : " + e);
                        }
                        break;

                    case "ws_notification_update_audiocall_status":
                    // Both audio events rebuild the map directly and do not rerun an active
                    // search, unlike setBuddiesToAdapter.
                    case "ws_notification_audio_route_change":
                        Log.d(TAG, "onReceive: WS_NOTIFICATION_UPDATE_AUDIOCALL_STATUS -------------------");
                        if (mAdaptor != null) {
                            mAdaptor.updateBuddiesMap();
                            mAdaptor.notifyDataSetChanged();
                        }
                        break;

                    case "notification_on_stream_team_archive_success":
                        try {
                            // Acts only while this tab is visible. "Archive" and "Unarchive" are
                            // matched case-insensitively; any other message only hides the loader.
                            if (isMenuVisible()) {
                                LoadingIndicator.getLoader().hideProgress();
                                String message = intent.getStringExtra("MESSAGE");
                                if (message.equalsIgnoreCase("Archive")) {
                                    Toast.makeText(getActivity(), "Team successfully archived", Toast.LENGTH_SHORT).show();
                                } else if (message.equalsIgnoreCase("Unarchive")) {
                                    Toast.makeText(getActivity(), "Team successfully Unarchived", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_TEAM_ARCHIVE] Exception : " + e);
                        }
                        break;

                    case "notification_delete_import_contact":
                        LoadingIndicator.getLoader().showProgress(getActivity(), "Deleting ...", TAG);
                        // Deletes only the first selected item. With nothing selected, get(0)
                        // throws after the loader is already showing, and the exception is logged.
                        StreamHandler.getInstance().DeleteImportContact(mAdaptor.getWSCab().getItems().get(0));
                        break;
                    case "notification_delete_import_contact_success_failed":
                        // Success means the message "true", in any case; the cleanup runs on the
                        // UI thread and ends by rebuilding the adapter. A null or other message
                        // takes the failure path, which runs on the receiving thread.
                        if (strTmpGroupId != null && (strTmpGroupId.equalsIgnoreCase(Boolean.toString(true)))) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    LoadingIndicator.getLoader().hideProgress();
                                    mAdaptor.getWSCab().clearCAB();
                                    DialogUtils.getDialogInstance().showToast(null, "Deleted Successfully");
                                    refreshAdapter();
                                });
                            }
                        } else {
                            LoadingIndicator.getLoader().hideProgress();
                            DialogUtils.getDialogInstance().showToast(null, "Delete failed");
                        }
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
            }
        }

    };

    /**
     * Collects each item's "agentid" value in list order, so an empty list gives an empty array;
     * if an exception is thrown partway, the entries added so far are still returned.
     */
    private JSONArray getParticipants(ArrayList<ContentValues> participants) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (ContentValues participant : participants) {
                jsonArray.put(participant.getAsString("agentid"));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getParticipants] Excpetion :: " + e);
        }

        return jsonArray;
    }


    /**
     * Does nothing while paused; when not paused, only the trimmed code "19" shows a toast, and a
     * null code throws and is logged.
     */
    private void onGroupCreationFail(String strErrorType) {
        try {
            WSLog.writeInfoLog(TAG, "onGroupCreationFail --------------" + strErrorType + " : isPaused : " + isPaused);
            if (isPaused)
                return;

            if (strErrorType.trim().equals("19")) {
                Toast.makeText(getActivity(), "Sorry!!! Unable to create the Team. Please try again.",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Excpetion in onGroupCreationFail :: " + e);
        }
    }

    /**
     * While paused, no chat window is opened for the new team, although the selection is still
     * cleared by the caller.
     */
    private void onGroupCreated(final String strTeamName, final String strSid) {
        try {
            WSLog.writeInfoLog(TAG, "onGroupCreated isPaused : " + isPaused);
            if (isPaused)
                return;
            // The Thread is never started; it serves only as a Runnable whose run method
            // runOnUiThread executes on the UI thread.
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    openGroupChatWindowOnGroupCreated(strTeamName, strSid);
                }
            });

            getActivity().runOnUiThread(t);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Excpetion in onGroupCreated :: " + e);
        }
    }

    /**
     * Opens StreamsActivity for the new team with its name and sid, with picture_upload and direct
     * both false; any failure, such as a detached fragment, is logged.
     */
    public void openGroupChatWindowOnGroupCreated(String tName, String sid) {
        try {
            Bundle extras = new Bundle();
            extras.putString("tname", tName);
            extras.putString("sid", sid);
            extras.putBoolean("picture_upload", false);
            Intent intent = new Intent(getActivity(), StreamsActivity.class);
            extras.putBoolean("direct", false);
            intent.putExtras(extras);
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in openGroupChatWindowOnGroupCreated :: " + e);
        }
    }

}
