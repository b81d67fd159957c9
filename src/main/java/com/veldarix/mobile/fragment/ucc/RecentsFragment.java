/*
 * Shows the recents list (calls, chats, voicemails, faxes and group SMS) in a RecyclerView backed
 * by a StreamsAdapter. The list is narrowed by five filter buttons, and the chosen code is kept
 * both in strCurrentFilterType and in the "filter_types" preference. onCreateView inflates the
 * layout, registers a broadcast receiver and wires the filter buttons. onActivityCreated then
 * builds the adapter, so it depends on the views made earlier. Broadcasts sent through
 * WSNotification are routed by processResponse to refreshes, team delete, archive and hide
 * results, and temporary team creation. OpenSIP users also get a collapsible shared voicemail
 * panel under the voicemail filter.
 */
package com.veldarix.mobile.fragment.ucc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.ace.ACECallObject;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.adapters.call.SharedVoicemailsAdapter;
import com.veldarix.mobile.adapters.ucc.StreamsAdapter;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.RecentChatHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.uiactivity.home.HomeActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

import org.json.JSONArray;

public class RecentsFragment extends Fragment {
    /**
     * Log tag for the fragment; the inner receiver declares its own TAG, which hides this one
     * inside the receiver.
     */
    String TAG = RecentsFragment.class.getCanonicalName();
    /**
     * Null until onActivityCreated; checkAndDisplayNoChatsMsg, setMenuVisibility, doSearch and
     * clearCab test for null before using it.
     */
    public StreamsAdapter adapter = null;
    View rootView = null;
    LinearLayout ll_No_Conversations = null;
    TextView tv_No_Conversations;
    /**
     * Set in onAttach; supplies resources for the empty-state text and the theme context for the
     * active filter icons.
     */
    public Activity mActivity = null;
    /**
     * -1 turns on the options menu in onCreateView and the item setup in onPrepareOptionsMenu; the
     * value is also passed to the adapter, so setRequestType must run before the view is created.
     */
    public int iRequestType = -1;
    /**
     * True between onPause and onResume; onGroupCreated and onGroupCreationFail return early while
     * it is set.
     */
    private boolean isPaused = false;
    /**
     * Filter code "2" to "6" taken from the "filter_types" preference; an empty string means no
     * filter is active.
     */
    private String strCurrentFilterType = null;
    /**
     * Non-null once renderVoicemailView has installed the header click listener; cleared in
     * onDestroyView so the listener is installed again on the new view.
     */
    private RelativeLayout rlSharedVoicemailView = null;


    public LinearLayoutManager mLayoutManager;
    public RecyclerView mRecyclerView, rcvlSharedVoicemails;
    TextView tvUnreadCount, tvDate, tvSubtitle;
    public ImageView ivRecentsVMStatus;
    /**
     * Created lazily in updateSharedVoicemailAdapter and kept across view recreation, unlike the
     * RecyclerView it is bound to.
     */
    private SharedVoicemailsAdapter sharedVoicemailsAdapter;

    /**
     * Read in onCreateView and onActivityCreated, so calling it later has no effect on the menu or
     * the adapter.
     */
    public void setRequestType(int requestType) {
        iRequestType = requestType;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views inflated later pick it up.
        ThemeHelper.getInstance().setTheme(getActivity());
        super.onCreate(savedInstanceState);
        // Records tab index 0 as the selected tab each time the fragment is created.
        APPMediator.getInstance().saveCurrentSelectedTabInMemory(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the default request type contributes to the options menu; onPrepareOptionsMenu
        // checks the same condition.
        if (iRequestType == -1) {
            setHasOptionsMenu(true);
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_chat_call, container, false);

            tv_No_Conversations = (TextView) rootView.findViewById(R.id.tv_no_conversations);
            ll_No_Conversations = (LinearLayout) rootView.findViewById(R.id.ll_no_conversations);
            // The empty-state layout starts hidden; checkAndDisplayNoChatsMsg decides later
            // whether to show it.
            ll_No_Conversations.setVisibility(View.GONE);

            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
            // setHasFixedSize lets RecyclerView skip re-measuring itself when only the content
            // changes.
            mRecyclerView.setHasFixedSize(true);

            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);

            ivRecentsVMStatus = (ImageView) rootView.findViewById(R.id.ivRecentsVMStatus);

            // The receiver is registered for as long as the view exists and is unregistered in
            // onDestroyView.
            registerNotifications();

            strCurrentFilterType = WSSharePreferences.getInstance().getParam("filter_types");

            // The fax filter appears only for stream-type users.
            if (!APPMediator.getInstance().isStreamUserType()) {
                rootView.findViewById(R.id.iv_fax).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.iv_fax).setVisibility(View.VISIBLE);
            }

            // BVB users lose the chat and group SMS filters; the empty-state text later names only
            // calls, voicemail and fax for them.
            if (APPMediator.getInstance().isBVBUSer()) {
                rootView.findViewById(R.id.iv_recent_chat).setVisibility(View.GONE);
                rootView.findViewById(R.id.ivGroupSMS).setVisibility(View.GONE);
            }

            // Each of these five views gets the same listener, which maps its view id to a filter
            // code.
            onClickFilter(rootView.findViewById(R.id.iv_recent_call));
            onClickFilter(rootView.findViewById(R.id.iv_recent_chat));
            onClickFilter(rootView.findViewById(R.id.lrVoicemailFilter));
            onClickFilter(rootView.findViewById(R.id.iv_fax));
            onClickFilter(rootView.findViewById(R.id.ivGroupSMS));

            // Paints the icons for the stored filter; for code "4" this also shows the shared
            // voicemail panel.
            updateFilterIcons(strCurrentFilterType);


        } catch (Exception e) {
            // On any failure here rootView may be null or partly set up, and onActivityCreated
            // will then fail and log too.
            WSLog.writeErrLog(TAG, "Exception in onCreateView :: " + e);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the registration in onCreateView, so broadcasts stop reaching
        // views that are gone.
        unRegisterNotifications();
        // Nulling both references makes renderVoicemailView look them up again in the next
        // inflated view instead of keeping the old ones.
        rcvlSharedVoicemails = null;
        rlSharedVoicemailView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            setPaused(false);
            // Acts only when a recents ACE call uid is recorded and the host is HomeActivity. A
            // call the softphone still knows about is resumed directly. Otherwise the ACE call
            // object must exist, be on hold and not be on manual hold before an "sf_hold" event
            // carrying the uid goes to the server.
            if (ACEHandler.getInstance().getRecentsAceCallUid() != null && !ACEHandler.getInstance().getRecentsAceCallUid().isEmpty() && getActivity() instanceof HomeActivity) {
                String strACECallUid = ACEHandler.getInstance().getRecentsAceCallUid();
                if(SoftPhoneHandler.getInstance().isCallExist(strACECallUid)){
                    SoftPhoneHandler.getInstance().resumeCall(strACECallUid);
                }else {
                    ACECallObject aceCallObject = ACEHandler.getInstance().getACECallObject(strACECallUid);
                    if(aceCallObject == null ){
                        return;
                    }else if(!aceCallObject.isOnHold()){
                        return;
                    }else if(aceCallObject.isACECallOnManualHold()) //A call put on hold manually is not resumed here
                        return;

                    // The server event is identified by eventtype "sf_hold" plus the uid of the
                    // call.
                    ContentValues cv = new ContentValues();
                    cv.put("eventtype", "sf_hold");
                    cv.put("uid", strACECallUid);
                    ACEHandler.getInstance().sendACEEventToServer(cv);
                }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "inside onResume ------->" + e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment paused so the group-creation callbacks skip UI work until onResume
        // clears it.
        setPaused(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            // Hidden again in case it was made visible before the adapter existed.
            ll_No_Conversations.setVisibility(View.GONE);

            // Needs mLayoutManager and mRecyclerView from onCreateView; if those are null the
            // exception is logged and the fragment has no adapter.
            adapter = new StreamsAdapter(this, mLayoutManager, mRecyclerView);
            adapter.setRequestType(iRequestType);
            // The recents map is refreshed before the adapter is attached, so the first bind uses
            // current data.
            adapter.updateRecentsMap();
            mRecyclerView.setAdapter(adapter);

            // onAttach runs before this point while adapter was still null, so the activity is
            // handed over here; onAttach covers the case where the adapter already exists.
            if (mActivity != null) {
                adapter.setActivity(mActivity);
            }
            setLoadMoreListener(adapter);
            // Fills the shared voicemail list when the voicemail filter is active for an OpenSIP
            // user.
            updateSharedVoicemailAdapter();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "inside onActivityCreated ------->" + e);
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is cast to Activity; a host that is not an Activity raises an exception,
        // which is logged, and mActivity stays unchanged.
        try {
            //initialize main activity obj
            mActivity = (Activity) context;
            //set activity object
            if (adapter != null)
                adapter.setActivity((Activity) context);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onAttach] Exception : " + e);
        }

    }

    /**
     * Single-method callback type for requesting more recents when paging.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private void setLoadMoreListener(final StreamsAdapter adapter) {
        try {

            // Posting to the RecyclerView runs loadMoreRecents on a later pass of the UI loop, so
            // the adapter's data is not changed while RecyclerView is still inside the callback
            // that asked for more. Without a RecyclerView the load runs at once.
            adapter.setOnLoadMoreListener(() -> {
                if (null != mRecyclerView) {
                    mRecyclerView.post(adapter::loadMoreRecents);
                } else {
                    adapter.loadMoreRecents();
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setLoadMoreListener] Exception : " + e);
        }
    }

    private void registerNotifications() {
        try {
            // Unregistering first keeps a repeated call, such as after the view is recreated, from
            // registering the receiver twice.
            unRegisterNotifications();

            // Sixteen notification names are registered to the one receiver; processResponse tells
            // them apart by the METHOD extra.
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "notification_update_recents_complete_reload");
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "notification_update_recents_reload");
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "ws_notification_update_videocall_status");
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "ws_notification_update_audiocall_status");
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "notification_picture_update");
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "notification_stream_team_delete");
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "notification_on_stream_team_delete_success");
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "notification_on_stream_team_archive_success");
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "notification_on_stream_team_hide_success");
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "notification_team_archive");
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "notification_team_hide");
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "notification_error_response");
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "notification_temp_team_create");
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "notification_create_group_success");
            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "notification_create_group_failed");

            WSNotification.getInstance().registerNotification(recentsBroadcastReceiver,
                    "ws_notification_audio_route_change");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {

            WSNotification.getInstance().unRegisterNotification(recentsBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }

    /**
     * Created as a field initializer, so it exists before onCreateView registers it and stays the
     * same object for unRegisterNotifications.
     */
    private BroadcastReceiver recentsBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "RecentsFragment.recentsBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                processResponse(intent);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e + " " + "getActivity() " + getActivity());
            }
        }

        // Dispatches on the METHOD extra; a missing extra makes the string switch throw, and the
        // catch below logs it.
        private void processResponse(Intent intent){
            try {
                String strMethod = intent.getStringExtra("METHOD");
                if (WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod);
                }

                switch (strMethod) {
                    // Status and picture changes refresh the list that is already loaded without
                    // asking RecentChatHandler to reload.
                    case "notification_update_recents_reload":
                    case "ws_notification_update_videocall_status":
                    case "ws_notification_update_audiocall_status":
                    case "notification_picture_update":
                    case "ws_notification_audio_route_change": {
                        //verify status and update
                        notifyChatNotifications();
                    }
                    break;
                    // A complete reload goes through RecentChatHandler.loadRecents rather than a
                    // direct adapter update.
                    case "notification_update_recents_complete_reload": {
                        //Load recents data all
                        RecentChatHandler.getInstance().loadRecents();
                    }
                    break;

                    case "notification_stream_team_delete": {
                        try {
                            // Asks for delete confirmation on the teams currently selected in the
                            // adapter's contextual action bar.
                            StreamHandler.getInstance().deleteTeamConfirmation(getActivity(), adapter.getWSCab().getItems());
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_STREAM_TEAM_DELETE] Exception : " + e);
                        }
                    }
                    break;
                    case "notification_on_stream_team_delete_success":
                    case "notification_on_stream_team_archive_success":
                    // All three success results clear the selection and reload recents.
                    case "notification_on_stream_team_hide_success": {
                        //Hide cab
                        onTeamOperationSuccess();
                    }
                    break;

                    case "notification_error_response": {
                        // The progress indicator is hidden before the error code in MESSAGE is
                        // turned into a toast.
                        LoadingIndicator.getLoader().hideProgress();
                        String strMessage = intent.getStringExtra("MESSAGE");
                        onErrorResponse(strMessage);
                    }
                    break;

                    case "notification_temp_team_create": {
                        try {
                            String strGroupName = intent.getStringExtra("MESSAGE");

                            // Acts only when MESSAGE is "Recent Temp Team". The team name and
                            // participants come from the "tname" of each selected item, and
                            // "recent" is passed as the last argument, the same value the
                            // create-group cases below compare ARGUMENTS[0] against.
                            if (strGroupName.equals("Recent Temp Team")) {
                                LoadingIndicator.getLoader().showProgressOnLogin(getActivity(), "Creating Temporary Team ...", TAG);

                                String tTempTeamName = StreamHandler.getInstance().getTempTeamName(adapter.getWSCab().getItems(), "tname");
                                JSONArray participants = getParticipants(adapter.getWSCab().getItems());
                                StreamHandler.getInstance().createTempTeam(tTempTeamName, participants, "", "recent");
                            }
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_TEMP_TEAM_CREATE] Exception : " + e);
                        }
                    }
                    break;

                    case "notification_create_group_success": {
                        try {
                            String strArgs[] = intent.getStringArrayExtra("ARGUMENTS");
                            // Only results tagged "recent" belong to this fragment; an ARGUMENTS
                            // extra that is missing or empty throws and is logged.
                            if (strArgs[0].equals("recent")) {
                                String strSid = intent.getStringExtra("MESSAGE");
                                //Hide progress
                                LoadingIndicator.getLoader().hideProgress();
                                // The name is derived from the selection again before clearCab
                                // runs, because clearing the bar empties the items it is built
                                // from.
                                String tTempTeamName = StreamHandler.getInstance().getTempTeamName(adapter.getWSCab().getItems(), "tname");

                                onGroupCreated(tTempTeamName, strSid);
                                clearCab();
                            }
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_CREATE_GROUP_SUCCESS] Exception : " + e);
                        }
                    }
                    break;
                    case "notification_create_group_failed": {
                        String strArgs[] = intent.getStringArrayExtra("ARGUMENTS");
                        // Unlike the success case there is no inner try, so a missing ARGUMENTS
                        // extra is caught by the outer handler.
                        if (strArgs[0].equals("recent")) {
                            String strMessage = intent.getStringExtra("MESSAGE");

                            //Hide progress dialog
                            LoadingIndicator.getLoader().hideProgress();

                            onGroupCreationFail(strMessage);
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[processResponse] Exception : " + e);
            }
        }
    };

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The empty-state check runs again after a configuration change such as a rotation.
        checkAndDisplayNoChatsMsg();
    }

    /**
     * Decides whether to show the empty state. With filter "4" and an OpenSIP user, the voicemail
     * list is what counts; in every other case recentChats_linkMap is checked. If that source is
     * empty, the message is chosen by filter code. With filter "3", an empty map and no ACE,
     * parked or softphone calls, the text becomes no_calls_to_display.
     */
    public void checkAndDisplayNoChatsMsg() {

        try {
            if (adapter == null) {
                return;
            }
            String filterType = strCurrentFilterType;

            boolean bFlag = false;

            // A null filter makes equalsIgnoreCase throw, and the outer catch logs it and leaves
            // the view unchanged.
            if (filterType.equalsIgnoreCase("4") && SoftPhoneHandler.getInstance().isOpenSipUser()) {
                // Inside this branch isOpenSipUser is already true, so the ternary always passes
                // 2.
                ArrayList<ContentValues> recentsVoicemailsList = CommunicationsHandler.getInstance().getRecentsVoicemailsList(SoftPhoneHandler.getInstance().isOpenSipUser() ? 2 : 1);
                if (recentsVoicemailsList.isEmpty()) {
                    bFlag = true;
                }
            } else {
                if (RecentChatHandler.getInstance().recentChats_linkMap.isEmpty()) {
                    bFlag = true;
                }
            }

            if (bFlag) {
                String filter_type = mActivity.getResources().getString(R.string.no_chat_to_display);
                ll_No_Conversations.setVisibility(View.VISIBLE);

                // The BVB text is kept only when the filter is not one of "2" to "6", since the
                // switch below replaces it for those codes.
                if(APPMediator.getInstance().isBVBUSer()){
                    filter_type = "You do not have any Calls, Voicemail and Fax";
                }

                switch (filterType) {
                    case "2":
                        filter_type = mActivity.getResources().getString(R.string.no_chat_to_display);
                        break;
                    case "3":
                        filter_type = mActivity.getResources().getString(R.string.no_calls_to_display);

                        break;
                    case "4":
                        filter_type = mActivity.getResources().getString(R.string.no_voicemails_to_display);
                        break;
                    case "5":
                        filter_type = mActivity.getResources().getString(R.string.no_faxes_to_display);
                        break;
                    case "6":
                        filter_type = mActivity.getResources().getString(R.string.txt_no_groupsms_to_display);
                        break;
                }
                // Any ACE call, parked call or active softphone call hides the empty state even
                // though the list is empty.
                if (ACEHandler.getInstance().getCallList().isEmpty() && ACEHandler.getInstance().getCallParkList().isEmpty() && SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty()) {
                    tv_No_Conversations.setText(filter_type);

                } else {
                    ll_No_Conversations.setVisibility(View.GONE);
                }

            } else {
                ll_No_Conversations.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "inside checkAndDisplayNoChatsMsg ------->" + e);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Runs each time the fragment becomes visible and its adapter exists. It sends "false" to
        // the sort button status notification, reloads recents and releases any fixed screen
        // orientation.
        if (menuVisible) {
            try {
                if (adapter != null) {
                    //Disable sort button
                    WSNotification.getInstance().sendNotification("notification_sb_status_update", "false");

                    RecentChatHandler.getInstance().loadRecents();

                    if (getActivity() != null) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[setUserVisibleHint] Exception " + e);
            }
        }
    }

    /**
     * The empty-state check runs first. The recents map is rebuilt only when no search is active,
     * so search results on screen are not replaced. The load-more flag and shared voicemail list
     * are updated in every case.
     */
    private void notifyChatNotifications(){
        try{
            checkAndDisplayNoChatsMsg();

            if (adapter.getSearchString() == null || adapter.getSearchString().isEmpty()) {
                //Update map data
                adapter.updateRecentsMap();
                adapter.notifyDataSetChanged();
            }
            adapter.setLoadMoreFlagUpdate();
            updateSharedVoicemailAdapter();


        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in notifyChatNotifications ::"+e);
        }

    }

    public void doSearch(String searchText) {
        try {
            if (adapter != null) {
                // Does nothing until onActivityCreated has built the adapter.
                adapter.searchContacts(searchText, 1, 1);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in doSearch :: " + e);
        }
    }

    /**
     * With bRemove true the "not found" text is hidden. Otherwise it is shown with the search text
     * set bold and coloured inside the two no_contacts_found strings, parsed by Html.fromHtml.
     */
    public void set_NoConatsctsFound_Text(String searchText, boolean bRemove) {
        try {
            if (rootView == null) {
                return;
            }

            if (bRemove) {
                ((TextView) rootView.findViewById(R.id.tv_nosearch_found)).setVisibility(View.GONE);
            } else if (!bRemove) {
                ((TextView) rootView.findViewById(R.id.tv_nosearch_found)).setVisibility(View.VISIBLE);
                String tv_searchstring = "<font color='#1E90FF'><b>" + searchText + "</b></font>";

                ((TextView) rootView.findViewById(R.id.tv_nosearch_found)).setText(Html.fromHtml(getResources().getString(R.string.no_contacts_found_text1) + " '" + tv_searchstring
                        + "' " + getResources().getString(R.string.no_contacts_found_text2)));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in set_NoConatsctsFound_Text :: " + e);
        }
    }

    private void onErrorResponse(String strErrorCode) {
        try {
            // The selection is cleared even when there is no error code, so a null code still
            // closes the bar.
            clearCab();

            if (strErrorCode == null) {
                return;
            } else if (strErrorCode.trim().equals("41")) {
                //Show error message
                Toast.makeText(getActivity(), "Team could not be deleted successfully. Please try again.", Toast.LENGTH_LONG).show();
            } else if (strErrorCode.trim().equals("42")) {
                //Show error message
                Toast.makeText(getActivity(), "Team could not be archived successfully. Please try again.", Toast.LENGTH_LONG).show();
            } else if (strErrorCode.trim().equals("43")) {
                //Show error message
                Toast.makeText(getActivity(), "Team could not be hidden successfully. Please try again.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Excpetion in onErrorResponse :: " + e);
        }
    }

    private void onTeamOperationSuccess() {
        try {
            //Hide CAB
            clearCab();

            //Refresh map
            RecentChatHandler.getInstance().loadRecents();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Excpetion in onTeamOperationSuccess :: " + e);
        }
    }

    /**
     * Collects the "tname" of each selected item in order; if an item throws, the entries gathered
     * so far are returned.
     */
    private JSONArray getParticipants(ArrayList<ContentValues> teamItems) {
        JSONArray array = new JSONArray();
        try {
            for (ContentValues val : teamItems) {
                array.put(val.getAsString("tname"));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getParticipants] Excpetion :: " + e);
        }

        return array;
    }

    private void onGroupCreationFail(String strErrMsg) {
        try {
            WSLog.writeInfoLog(TAG, "onGroupCreationFail --------------" + strErrMsg + " : isPaused : " + isPaused);

            // While paused no toast is shown. A null message throws on trim and is logged.
            if (isPaused) {
                return;
            }

            // Only error code "19" shows a toast; any other code is only logged.
            if (strErrMsg.trim().equals("19")) {
                Toast.makeText(getActivity(), "Sorry!!! Unable to create the Team. Please try again.", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Excpetion in onGroupCreationFail :: " + e);
        }
    }

    private void onGroupCreated(final String strTeamName, final String strSid) {
        try {
            WSLog.writeInfoLog(TAG, "onGroupCreated isPaused : " + isPaused);

            if (isPaused) {
                return;
            }
            // The Thread is only used as a Runnable; runOnUiThread calls its run method on the UI
            // thread and no new thread is started.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    openGroupChatWindowOnGroupCreated(strTeamName, strSid);
                }
            });
            getActivity().runOnUiThread(thread);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Excpetion in onGroupCreated :: " + e);
        }
    }

    //open stream chat window
    public void openGroupChatWindowOnGroupCreated(String strTeamName, String strSid) {
        // Starts StreamsActivity with the new team's name and sid and with "picture_upload" and
        // "direct" both false.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("tname", strTeamName);
            bundle.putString("sid", strSid);
            //Picture set request from group chat screen or not
            bundle.putBoolean("picture_upload", false);

            Intent teamChatIntent = new Intent(getActivity(), StreamsActivity.class);
            // The bundle is changed before putExtras copies it into the Intent, so "direct" still
            // goes with it.
            bundle.putBoolean("direct", false);
            teamChatIntent.putExtras(bundle);
            startActivity(teamChatIntent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in openGroupChatWindowOnGroupCreated :: " + e);
        }
    }

    //Clear CAB
    public void clearCab() {
        try {
            // Other listeners are told through a broadcast to clear their bars, then the adapter's
            // own selection is cleared if one exists.
            WSNotification.getInstance().sendNotification("ws_notification_clear_cab", "");
            if (adapter != null && adapter.getWSCab() != null) {
                adapter.getWSCab().clearCAB();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[clearCab] Exception :: " + e);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Matches the check in onCreateView; only search is shown, and the DND item's check mark
        // follows UCCHelper.
        if (iRequestType == -1) {
            menu.findItem(R.id.menu_search).setVisible(true);
            menu.findItem(R.id.menu_expand_collapse).setVisible(false);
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
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void updateFilterIcons(String type) {
        try {

            // The OpenSIP voicemail panel is hidden first and shown again only by
            // renderVoicemailView when the code is "4". With type "" the panel is hidden and all
            // five icons show their inactive images.
            if (SoftPhoneHandler.getInstance().isOpenSipUser() && rootView.findViewById(R.id.layout_opensip_voicemail_recents).getVisibility() == View.VISIBLE) {
                rootView.findViewById(R.id.layout_opensip_voicemail_recents).setVisibility(View.GONE);
            }

            if (type.equalsIgnoreCase("3")) {
                ((ImageView) rootView.findViewById(R.id.iv_recent_call)).setImageResource(ThemeHelper.getInstance().getThemeDrawable(mActivity,R.attr.filter_call_active));
            } else {
                ((ImageView) rootView.findViewById(R.id.iv_recent_call)).setImageResource(R.drawable.filter_call_inactive);
            }

            if (type.equalsIgnoreCase("2")) {
                ((ImageView) rootView.findViewById(R.id.iv_recent_chat)).setImageResource(ThemeHelper.getInstance().getThemeDrawable(mActivity,R.attr.filter_chat_active));
            } else {
                ((ImageView) rootView.findViewById(R.id.iv_recent_chat)).setImageResource(R.drawable.filter_chat_inactive);
            }

            // The icon set here is iv_voicemails, while the click target wired in onCreateView is
            // lrVoicemailFilter.
            if (type.equalsIgnoreCase("4")) {
                ((ImageView) rootView.findViewById(R.id.iv_voicemails)).setImageResource(ThemeHelper.getInstance().getThemeDrawable(mActivity,R.attr.filter_voicemail_active));
                renderVoicemailView();
            } else {
                ((ImageView) rootView.findViewById(R.id.iv_voicemails)).setImageResource(R.drawable.filter_voicemail_inactive);
            }

            if (type.equalsIgnoreCase("5")) {
                ((ImageView) rootView.findViewById(R.id.iv_fax)).setImageResource(ThemeHelper.getInstance().getThemeDrawable(mActivity,R.attr.filter_fax_active));
            } else {
                ((ImageView) rootView.findViewById(R.id.iv_fax)).setImageResource(R.drawable.filter_fax_inactive);
            }

            if (type.equalsIgnoreCase("6")) {
                ((ImageView) rootView.findViewById(R.id.ivGroupSMS)).setImageResource(ThemeHelper.getInstance().getThemeDrawable(mActivity,R.attr.filter_groupsms_active));
            } else {
                ((ImageView) rootView.findViewById(R.id.ivGroupSMS)).setImageResource(R.drawable.ic_group_sms_inactive);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateFilterIcons : " + e);
        }
    }

    public void onClickFilter(View view) {
        try {
            // The preference is read again when the listener is wired, so the field matches the
            // stored value before any click.
            strCurrentFilterType = WSSharePreferences.getInstance().getParam("filter_types");
            view.setOnClickListener(v -> {
                try {

                    // Maps the clicked view to its filter code; an id outside the five cases
                    // leaves the code empty.
                    int viewID = v.getId();
                    String strFilterType = "";
                    switch (viewID) {
                        case R.id.iv_recent_call:
                            strFilterType = "3";
                            break;
                        case R.id.iv_recent_chat:
                            strFilterType = "2";
                            break;
                        case R.id.lrVoicemailFilter:
                            strFilterType = "4";
                            break;
                        case R.id.iv_fax:
                            strFilterType = "5";
                            break;
                        case R.id.ivGroupSMS:
                            strFilterType = "6";
                            break;
                    }

                    WSLog.writeInfoLog(TAG, "[onClickFilter] before Set Current Filter Type :: strFilterType " + strFilterType + " : :strCurrentFilterType :: " + strCurrentFilterType);

                    //Clicking the active filter again clears it
                    if (strCurrentFilterType.equalsIgnoreCase(strFilterType)) {
                        strCurrentFilterType = "";
                    } else {
                        strCurrentFilterType = strFilterType;
                    }

                    WSLog.writeInfoLog(TAG, "[onClickFilter] Set Current Filter Type :: " + strCurrentFilterType);
                    // The adapter gets the new code and its filter selection is cleared before the
                    // reload, so items picked under the old filter do not stay selected.
                    adapter.strCurrentFilterType = strCurrentFilterType;
                    adapter.clearAllFilterCabItems();
                    // Saved before the reload and icon update, because
                    // updateSharedVoicemailAdapter reads the preference rather than this field.
                    WSSharePreferences.getInstance().setStringParam("filter_types", strCurrentFilterType);

                    // Sets RecentChatHandler.iLoadedCount back to 40 before the reload under the
                    // new filter.
                    resetLoadMoreLimit();

                    RecentChatHandler.getInstance().loadRecents();

                    //Update icons
                    updateFilterIcons(strCurrentFilterType);

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in onClickFilter 1 : " + e);
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onClickFilter : " + e);
        }
    }

    private void resetLoadMoreLimit(){
        try{
            RecentChatHandler.getInstance().iLoadedCount = 40;
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[resetLoadMoreLimit] Exception : " + e);
        }
    }

    /**
     * Only for OpenSIP users. The panel is shown and its RecyclerView is set up once per view. The
     * header's arrow and click listener are also installed once, with the start state taken from
     * "WS_GROUP_2_COLLAPSED".
     */
    private void renderVoicemailView(){
        try{
            if(!SoftPhoneHandler.getInstance().isOpenSipUser())
                return;

            rootView.findViewById(R.id.layout_opensip_voicemail_recents).setVisibility(View.VISIBLE);

            if(rcvlSharedVoicemails == null){
                rcvlSharedVoicemails = rootView.findViewById(R.id.rcvlSharedVoicemails);
                rcvlSharedVoicemails.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                rcvlSharedVoicemails.setLayoutManager(layoutManager);
            }

            if(rlSharedVoicemailView == null){
                ImageView ivSharedVoicemailsArrow = (ImageView) rootView.findViewById(R.id.ivSharedVoicemailsArrow);
                boolean isCollapsed = WSSharePreferences.getInstance().getBoolParam("WS_GROUP_2_COLLAPSED");

                // rcvlSharedVoicemails must already be set above, since handleExpandAndCollapse
                // changes its visibility.
                handleExpandAndCollapse(ivSharedVoicemailsArrow,isCollapsed);

                rlSharedVoicemailView = (RelativeLayout) rootView.findViewById(R.id.rlSharedVoicemailView);
                rlSharedVoicemailView.setOnClickListener(view -> {
                    ImageView ivCurrentImageView = (ImageView) rootView.findViewById(R.id.ivSharedVoicemailsArrow);
                    // The stored flag is inverted: stored false means expanded, so a click gives
                    // true, which hides the list, shows the expand arrow and saves true.
                    boolean isExpanded = !WSSharePreferences.getInstance().getBoolParam("WS_GROUP_2_COLLAPSED");

                    handleExpandAndCollapse(ivCurrentImageView,isExpanded);

                    WSSharePreferences.getInstance().setBoolParam("WS_GROUP_2_COLLAPSED",isExpanded);
                });
            }


        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[renderVoicemailView] Exception :: " + e);
        }
    }

    private void updateSharedVoicemailAdapter(){
        try{
            if(!SoftPhoneHandler.getInstance().isOpenSipUser())
                return;

            // The unread marker is updated before the filter check, so it stays current under any
            // filter.
            updateVMReadStatusIcon();

            String currentFilterType = WSSharePreferences.getInstance().getParam("filter_types");
            if(!currentFilterType.equalsIgnoreCase("4"))
                return;

            if(sharedVoicemailsAdapter == null)
                sharedVoicemailsAdapter = new SharedVoicemailsAdapter(getActivity());

            // The list is bound only after renderVoicemailView has found the RecyclerView, which
            // happens only while filter "4" is shown.
            if(rcvlSharedVoicemails != null){
                rcvlSharedVoicemails.setAdapter(sharedVoicemailsAdapter);

                ArrayList<ContentValues> recentsVoicemailsList = CommunicationsHandler.getInstance().getRecentsVoicemailsList(2);

                sharedVoicemailsAdapter.refreshAdapter(recentsVoicemailsList);
            }


        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[updateSharedVoicemailAdapter] Exception : " + e);
        }
    }

    /**
     * True hides the shared voicemail list and shows the expand arrow; false shows it with the
     * collapse arrow.
     */
    private void handleExpandAndCollapse(ImageView imageView,boolean isCollapsed){
        if(isCollapsed){
            rcvlSharedVoicemails.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.expand);
        }else{
            rcvlSharedVoicemails.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.collapse);
        }
    }

    private void updateVMReadStatusIcon(){
        try{
            // The marker shows only for an OpenSIP user with one or more unread voicemails; 0
            // unread hides it.
            if(ivRecentsVMStatus != null){
                if(SoftPhoneHandler.getInstance().isOpenSipUser()){
                    int vmUnReadCount = CommunicationsHandler.getInstance().getVMUnReadCount();

                    ivRecentsVMStatus.setVisibility(vmUnReadCount > 0 ? View.VISIBLE : View.GONE);
                }else{
                    ivRecentsVMStatus.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[updateVMReadStatusIcon] Exception :: " + e);
        }
    }


}
