/*
 * Runs one conference-room screen in several modes chosen by the integer "type" extra: assigning a
 * moderator, managing the waiting room, listing participants, picking chat recipients and picking
 * who to share the desk with. onCreate stores the mode in windowType, and showRespectiveView shows
 * or hides layout sections and sets the toolbar. Most modes then call updateBuddiesAdapter, which
 * fetches the participant list for usersType, lets refreshUI adjust the title and rows, and fills
 * one lazily created adapter. Notifications registered in onCreate and released in onDestroy
 * either refresh that list or close the screen.
 */
package com.veldarix.mobile.uiactivity.connectme;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.connectme.ModeratorFeaturesAdapter;
import com.veldarix.mobile.conf.ApplicationConstants;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nearly every method wraps its body in try/catch and only logs through WSLog, so a failure leaves
 * a partly built screen instead of crashing it.
 */
public class ModeratorFeaturesActivity extends BaseActivity {

    private static final String TAG = ModeratorFeaturesActivity.class.getName();

    /**
     * Created in onCreate before showRespectiveView, because the assign-moderator and participants
     * modes use it to load the current user's picture.
     */
    public ImageLoader imageLoader = null;
    private RecyclerView recyclerView = null;
    private ModeratorFeaturesAdapter featureAdapter = null;

    /**
     * Holds the "type" extra. Values 1, 2, 3, 5 and 7 pick a mode. Any other value, including the
     * default 0, leaves the layout without a toolbar title or a list. It is also passed to the
     * adapter and checked by refreshUI and the broadcast receiver.
     */
    private int windowType = 0;
    /**
     * Sent to getParticipantsList on every fetch. It stays 6 for modes 2, 3 and 5. Modes 1 and 7
     * replace it with 1 and 7 before the first fetch.
     */
    private int usersType = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that it applies to the
        // views inflated below.
        ThemeHelper.getInstance().setTheme(this);
        super.onCreate(savedInstanceState);
        try {
            // Keeps the keyboard closed on entry, even though the layout has a search field.
            super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            setContentView(R.layout.activity_moderator_features);
            recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            // Initialise ImageLoader
            imageLoader = new ImageLoader(this);
            // With no intent or no extra, the type falls back to 0, which matches no case in
            // showRespectiveView.
            windowType = getIntent() != null ? getIntent().getIntExtra("type", 0) : 0;
            showRespectiveView();
            // Registered after the views exist, because the receiver calls updateBuddiesAdapter
            // and findViewById on this layout.
            registerNotifications();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception :: " + e);
        }
    }

    private void showRespectiveView() {
        try {
            switch (windowType) {
                case 2: // assign moderator
                    processAssignModerator();
                    break;
                case 1: // waiting room
                    // usersType must change before processWaitingRoom runs, because its first list
                    // fetch and its checkbox listener both read this field.
                    usersType = 1;
                    processWaitingRoom();
                    break;
                case 3: // participants
                    processParticipants();
                    break;
                case 5: // send chat to
                    processChatUsersView();
                    break;
                case 7: // share desk to
                    usersType = 7;
                    processShareDeskView();
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showRespectiveView] Exception :: " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item != null && item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOptionsItemSelected] Exception :: " + e);
        }
        // The home arrow is handled by going back, yet false is still returned for every item.
        return false;
    }
    /**
     * If the logged-in user matches the room moderator, ignoring case, the status is a disabled
     * grey "Moderator" label. Otherwise it is a "Become Moderator" link. A missing room returns
     * early, before the list is ever loaded.
     */
    private void processAssignModerator() {
        try {
            findViewById(R.id.ll_waitingRoom).setVisibility(View.GONE);
            findViewById(R.id.ll_assignModerator).setVisibility(View.VISIBLE);
            showToolBar(getResources().getString(R.string.txt_assign_moderator));
            // The listener is attached now, but the search box is only shown later by refreshUI
            // for mode 2, and only when the list is not empty.
            registerSearchListener();
            ContentValues contentValues = ContactsHandler.getInstance().getAgentDetails(ContactsHandler.getInstance().getLoggedInUser());
            TextView tv_remoteuser = findViewById(R.id.tv_remote_user);
            tv_remoteuser.setText("You");
            TextView tv_mstatus = findViewById(R.id.tv_moderator_status);
            // buddyId is null when no agent details are found, and it is still passed to the image
            // loader.
            String buddyId = contentValues != null ? contentValues.getAsString("agentid") : null;
            imageLoader.displayBuddyImage(buddyId, findViewById(R.id.iv_buddy));
            ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
            if(roomObject == null) {
                WSLog.writeErrLog(TAG, "[processAssignModerator] === ROOM IS NOT FOUND === ");
                return;
            }
            if(roomObject.getModerator() != null && !roomObject.getModerator().isEmpty() &&
                    roomObject.getModerator().equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                tv_mstatus.setClickable(false);
                tv_mstatus.setEnabled(false);
                tv_mstatus.setText("Moderator");
                tv_mstatus.setTextColor(getResources().getColor(R.color.colorPrimary_Gray));
            } else {
                tv_mstatus.setText("Become Moderator");
                tv_mstatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_mstatus.setClickable(true);
                tv_mstatus.setEnabled(true);
                tv_mstatus.setOnClickListener(v -> {
                    // The request carries the current moderator's id. The screen closes at once,
                    // without waiting for any reply.
                    roomObject.sendAssignModeratorRequest(false, roomObject.getModerator());
                    finish();
                });
            }
            updateBuddiesAdapter();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processAssignModerator] Exception : " + e);
        }
    }

    private void processWaitingRoom() {
        try {
            findViewById(R.id.ll_assignModerator).setVisibility(View.GONE);
            findViewById(R.id.ll_waitingRoom).setVisibility(View.VISIBLE);
            showToolBar(getResources().getString(R.string.cm_waiting_room));
            updateBuddiesAdapter();
            CheckBox check = findViewById(R.id.cm_diable_waitingRoom);
            // Only checking the box acts here; unchecking does nothing. The broadcast receiver
            // unchecks it whenever the room reports waiting-room status 1.
            check.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked) {
                    try {
                        final ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
                        if (roomObject == null) {
                            WSLog.writeErrLog(TAG, "[processWaitingRoom] === ROOM IS NOT FOUND === ");
                            return;
                        }

                        // When people are still waiting, the dialog routes the choice through
                        // ConnectMeHandler's listener with the waiting-room enable/disable action.
                        // With nobody waiting, status 0 is sent straight away.
                        if(ConnectMeHandler.getInstance().getParticipantsList(usersType).size() > 0) {
                            DialogUtils.getDialogInstance().createAlertDialog(this, "Connect",
                                getResources().getString(R.string.txt_disable_waiting_room), "Join All", "Remove All",
                                R.layout.dialog_custom, true , ConnectMeHandler.getInstance().performConnectActionListener
                                    (this, "",
                                    ApplicationConstants.WS_WAITING_ROOM_ENABLE_DISABLE));
                        } else {
                            roomObject.sendWaitingRoomStatus(0);
                        }
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[processWaitingRoom] - onCheckedChanged Exception : " + e);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processWaitingRoom] Exception : " + e);
        }
    }

    /**
     * Closes the screen at once when there is no room. Otherwise it reuses the assign-moderator
     * header to show the current user, with the search box hidden.
     */
    private void processParticipants() {
        try {
            final ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
            if(roomObject == null) {
                finish();
                return;
            }
            findViewById(R.id.ll_waitingRoom).setVisibility(View.GONE);
            findViewById(R.id.ll_assignModerator).setVisibility(View.VISIBLE);
            showToolBar(getResources().getString(R.string.cm_conference_partcipants));
            // Although the search listener is registered below, refreshUI only shows the box for
            // mode 2, so it stays hidden in this mode.
            findViewById(R.id.edittext_search).setVisibility(View.GONE);
            registerSearchListener();
            // The picture id is the room's team name when isNonWsUser is true, and the logged-in
            // user otherwise.
            String buddyId = APPMediator.getInstance().isNonWsUser() ? roomObject.getTeamName() : ContactsHandler.getInstance().getLoggedInUser();

            updateBuddiesAdapter();
            AppCompatTextView tv_remoteuser = findViewById(R.id.tv_remote_user);
            findViewById(R.id.tv_moderator_status).setVisibility(View.VISIBLE);
            // A moderator's row is bolded, and the status text keeps whatever the layout holds.
            // For anyone else it is set from getUserCapType: for example 0 or 1 gives "Speaker", 2
            // gives "Audience" and 4 gives "Custom".
            if(roomObject.isModerator()) {
                tv_remoteuser.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                tv_remoteuser.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                // 0 and 1 are speaker, 2 is audience, anything else is custom
                if (roomObject.getUserCapType() == 1 || roomObject.getUserCapType() == 0) {
                    ((AppCompatTextView) findViewById(R.id.tv_moderator_status)).setText( "Speaker");
                } else if(roomObject.getUserCapType() == 2) {
                    ((AppCompatTextView) findViewById(R.id.tv_moderator_status)).setText( "Audience");
                }else {
                    ((AppCompatTextView) findViewById(R.id.tv_moderator_status)).setText( "Custom");
                }
            }

            tv_remoteuser.setText("You");
            tv_remoteuser.setSelected(true);
            // In supervisory-silent mode the user's own row and divider are hidden, and refreshUI
            // leaves the user out of the toolbar count.
            if(roomObject.isSupervisorySilent()) {
                findViewById(R.id.rl_buddylaout).setVisibility(View.GONE);
                findViewById(R.id.dividerView).setVisibility(View.GONE);
                findViewById(R.id.ll_assignModerator).setPadding(0, 0, 0 ,0);
            }
            imageLoader.displayBuddyImage(buddyId, findViewById(R.id.iv_buddy));
            // The default-role selector is shown only to a moderator of an ad hoc session.
            if(roomObject.isModerator() && roomObject.isAdhocSessionCall()) {
                findViewById(R.id.ll_capabilitiesSelections).setVisibility(View.VISIBLE);
                showDefaultRolesView(roomObject.getDefaultMode());
                View.OnClickListener onClickListener = v -> {
                    try {
                        CMNewSessionHelper.getInstance().updateInvitedUsersCapabilities(ModeratorFeaturesActivity.this,
                                (AppCompatRadioButton) v, null, v.getRootView());
                        // The clicked button's tag is read as the profile number.
                        // showDefaultRolesView tags speaker, audience and custom with 1, 2 and 3.
                        int triggerId = (int) v.getTag();
                        // Resends the room's current speaker, audience and custom modes unchanged,
                        // with only the default profile replaced and an empty invited list.
                        HashMap<String, Object> resultHashMap = new HashMap<>();
                        resultHashMap.put("speakercapabilities", roomObject.getSpeakerMode());
                        resultHashMap.put("audiencecapabilities", roomObject.getAudienceMode());
                        resultHashMap.put("customcapabilities", roomObject.getCustomMode());
                        resultHashMap.put("defaultprofile", triggerId);
                        resultHashMap.put("invitedlist", new JSONArray());
                        roomObject.onUserCapabilitiesUpdated(resultHashMap);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[OnClickListener] Exception : " + e);
                    }
                };
                findViewById(R.id.rb_speaker).setOnClickListener(onClickListener);
                findViewById(R.id.rb_audience).setOnClickListener(onClickListener);
                findViewById(R.id.rb_custom).setOnClickListener(onClickListener);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processParticipants] Exception : " + e);
        }
    }

    /**
     * Both header sections are hidden. refreshUI adds an "Everyone" row at the top of the list.
     */
    private void processChatUsersView() {
        try {
            findViewById(R.id.ll_waitingRoom).setVisibility(View.GONE);
            findViewById(R.id.ll_assignModerator).setVisibility(View.GONE);
            showToolBar("Send to");
            updateBuddiesAdapter();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processChatUsersView] Exception : " + e);
        }
    }

    /**
     * Both header sections are hidden. The list comes from usersType 7, which showRespectiveView
     * sets before this runs.
     */
    private void processShareDeskView() {
        try {
            findViewById(R.id.ll_assignModerator).setVisibility(View.GONE);
            findViewById(R.id.ll_waitingRoom).setVisibility(View.GONE);
            showToolBar(getResources().getString(R.string.cm_share_my_desk));
            updateBuddiesAdapter();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processShareDeskView] Exception : " + e);
        }
    }


    /**
     * Gathers the "rsessionid" of every waiting-room participant (list type 1, whatever usersType
     * holds) into a JSON array. An entry without that key throws, and the whole action stops in
     * the catch.
     */
    public void onClickJoinOrRemoveAll(View view) {
        try {
            final ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
            if(roomObject == null) {
                WSLog.writeErrLog(TAG, "[onClickJoinAll] === ROOM IS NOT FOUND === ");
                return;
            }
            ArrayList<JSONObject> dataList = ConnectMeHandler.getInstance().getParticipantsList(1);
            JSONArray jArr = new JSONArray();
            for (JSONObject obj : dataList) {
                jArr.put(obj.getString("rsessionid"));
            }
            // Only the join-all button admits everyone at once. Any other view, or a null view,
            // opens a confirmation dialog whose listener receives the ids as a JSON string.
            if (view != null && view.getId() == R.id.bt_joinAll) {
                roomObject.sendWaitingRoomAcceptKickoffRequest(jArr, ApplicationConstants.WS_WAITING_ROOM_ACCEPT);
            } else {
                DialogUtils.getDialogInstance().createAlertDialog(this, null, getResources().getString(R.string.romve_all_from_wr_ack), "Ok", "Cancel",
                        R.layout.dialog_custom, false, ConnectMeHandler.getInstance().performConnectActionListener(this,
                                jArr.toString(),
                                ApplicationConstants.WS_REMOVE_ALL_FROM_WAITING_ROOM));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickJoinAll] Exception : " + e);
        }
    }

    /**
     * refreshUI runs before the empty check, so the toolbar count updates even when the list is
     * empty. With an empty list the recycler and search box are hidden and the "no users" text is
     * shown, while any existing adapter keeps its old rows.
     */
    public void updateBuddiesAdapter() {
        try{
            ArrayList<JSONObject> dataList = ConnectMeHandler.getInstance().getParticipantsList(usersType);
            refreshUI(dataList);
            // In mode 5 refreshUI has just added the "Everyone" row, so the size is at least 1
            // there and this branch is skipped.
            if(dataList.size() <= 0) {
                findViewById(R.id.recyclerView).setVisibility(View.GONE);
                findViewById(R.id.edittext_search).setVisibility(View.GONE);
                findViewById(R.id.tv_no_users).setVisibility(View.VISIBLE);
                WSLog.writeErrLog(TAG, "[processAssignModerator] === NO PARTICIPANTS IN THE ROOM === ");
                return;
            }
            findViewById(R.id.tv_no_users).setVisibility(View.GONE);
            findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
            // The adapter is built once, on the first non-empty fetch. Later fetches only replace
            // its data and notify it.
            if(featureAdapter == null) {
                featureAdapter = new ModeratorFeaturesAdapter(this, this.windowType);
                featureAdapter.updateAdapterDetails(dataList);
                recyclerView.setAdapter(featureAdapter);
            } else {
                featureAdapter.updateAdapterDetails(dataList);
                featureAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateBuddiesAdapter] Exception : " + e);
        }
    }

    /**
     * Mode 1 adds a count only when someone is waiting, so 3 people give "... [3]". The
     * join/remove-all row appears only for more than one person. Mode 3 counts the user too,
     * unless the room is supervisory-silent; a missing room also counts the user, so 4 others give
     * "[5]".
     */
    private void refreshUI(ArrayList<JSONObject> dataList) {
        try {
            switch (windowType) {
                case 1: // waiting room
                    showToolBar(getResources().getString(R.string.cm_waiting_room) +
                            (dataList.size() > 0 ? ( " ["+ dataList.size() +"]" ) : ""));
                    if(dataList.size() > 1) {
                        findViewById(R.id.ll_allJoinRemove).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.ll_allJoinRemove).setVisibility(View.GONE);
                    }
                    break;
                case 3: // participants
                    int rosterLenth = 0;
                    final ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
                    if(roomObject == null || !roomObject.isSupervisorySilent()) {
                        rosterLenth = 1;
                    }
                    rosterLenth += dataList.size();
                    showToolBar(getResources().getString(R.string.cm_conference_partcipants) + " [" + rosterLenth + "]");
                    break;
                case 2: // assign moderator
                    EditText edittext_search = findViewById(R.id.edittext_search);
                    edittext_search.setVisibility(View.VISIBLE);
                    break;
                case 5: // send chat to
                    JSONObject jobj = new JSONObject();
                    jobj.put("rname", "Everyone");
                    // Inserted at index 0 so it is the first row. It carries only the "rname" key.
                    dataList.add(0, jobj);
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[refreshUI] Exception : " + e);
        }
    }

    /**
     * Only onTextChanged acts: it passes the whole current text to the adapter's searchContacts on
     * every edit.
     */
    public void registerSearchListener() {
        try {
            EditText edittext_search = findViewById(R.id.edittext_search);

            edittext_search.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // The adapter is still null when the first fetch was empty, so typing does
                        // nothing until a non-empty refresh creates it.
                        if (featureAdapter != null) {
                            featureAdapter.searchContacts(s.toString());
                        }
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[registerSearchListener] Exception : " + e);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerSearchListener] Exception : " + e);
        }
    }

    /**
     * Called again on each refresh with a new title. It re-installs the toolbar and enables the up
     * arrow that onOptionsItemSelected handles.
     */
    private void showToolBar(String title) {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar_id);
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showToolBar] Exception : " + e);
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are released before the activity is torn down, so no broadcast reaches this
        // closed screen.
        unRegisterNotifications();
        super.onDestroy();
    }


    /**
     * The receiver switches on the "METHOD" string extra, and these six names are the cases it
     * handles.
     */
    private void registerNotifications() {
        try {
            WSNotification.getInstance().registerNotification(broadcastReceiver, "ws_notification_moderator_feature_screen_finish");
            WSNotification.getInstance().registerNotification(broadcastReceiver, "ws_connect_waitingroom_status_update");
            WSNotification.getInstance().registerNotification(broadcastReceiver, "notification_connectme_update");
            WSNotification.getInstance().registerNotification(broadcastReceiver, "ws_connect_viewer_join_to_session");
            WSNotification.getInstance().registerNotification(broadcastReceiver, "ws_notification_cm_remote_audio_video_mute_update");
            WSNotification.getInstance().registerNotification(broadcastReceiver, "ws_notification_user_joined_update");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception :: " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(broadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception :: " + e);
        }
    }

    /**
     * Profile 1 checks and selects the speaker button, 2 checks audience and 3 checks custom. Each
     * checked button is tagged with its profile number for the click listener. Any other value
     * leaves all three unchecked.
     */
    private void showDefaultRolesView(int defaultProfile) {
        try {
            switch (defaultProfile) {
                case 1:
                    ((AppCompatRadioButton) findViewById(R.id.rb_speaker)).setChecked(true);
                    ((AppCompatRadioButton) findViewById(R.id.rb_speaker)).setSelected(true);
                    findViewById(R.id.rb_speaker).setTag(1);
                    break;
                case 2:
                    ((AppCompatRadioButton) findViewById(R.id.rb_audience)).setChecked(true);
                    findViewById(R.id.rb_audience).setTag(2);
                    break;
                case 3:
                    ((AppCompatRadioButton) findViewById(R.id.rb_custom)).setChecked(true);
                    findViewById(R.id.rb_custom).setTag(3);
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showDefaultRolesView] Exception : " + e);
        }
    }

    /**
     * A missing "METHOD" extra makes requireNonNull throw a NullPointerException. It is raised
     * outside any try block.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (Objects.requireNonNull(intent.getStringExtra("METHOD"))) {
                case "ws_notification_moderator_feature_screen_finish":
                    finish();
                    break;
                case "ws_connect_waitingroom_status_update":
                case "ws_notification_user_joined_update":
                case "ws_connect_viewer_join_to_session":
                case "notification_connectme_update":
                    final ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
                    // Waiting-room status 1 unchecks the disable box. All four of these events
                    // then refetch the list for the current mode.
                    if (roomObject != null && roomObject.getWaitingRoomStatus() == 1) {
                        CheckBox check = findViewById(R.id.cm_diable_waitingRoom);
                        check.setChecked(false);
                    }
                    updateBuddiesAdapter();
                    break;
                case "ws_notification_cm_remote_audio_video_mute_update":
                    try {
                        // Acts only in participants mode with a non-empty adapter. Every listed
                        // user whose "rname" matches the "MESSAGE" extra, ignoring case, gets the
                        // bottom sheet shown again. An entry without "rname" throws and ends the
                        // loop.
                        if (ModeratorFeaturesActivity.this.windowType == 3 &&
                                featureAdapter != null && featureAdapter.getItemCount() > 0) {
                            String rname = intent.getStringExtra("MESSAGE");
                            for (JSONObject ob : featureAdapter.getInvitedUsersList()) {
                                if (rname != null && rname.equalsIgnoreCase(ob.getString("rname"))) {
                                    featureAdapter.showBottomSheetDialog(ob);
                                }
                            }
                        }
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[broadcastReceiver] Exception : " + e);
                    }
                    break;
            }
        }
    };
}
