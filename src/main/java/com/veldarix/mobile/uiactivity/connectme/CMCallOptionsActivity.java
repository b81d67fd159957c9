/*
 * Presents moderator controls for one ConnectMe room, whose id arrives as the "uid" intent extra
 * and is kept in strRoom. onCreate wires a participant list fed by ConnectMeHandler, a search box
 * that filters it, and six switches. Five of the switches send room-wide capability changes
 * through ConnectMeRoom and show a loader, and the sixth toggles remote screen sharing through
 * ConnectMeMultiMode. Results come back as WSNotification broadcasts: NotificationReceiver routes
 * them to the update methods and onParticipantCapabilityUpdate, which set the switches and hide
 * the loaders, or to per-user mute and hangup actions. The receiver is registered at the start of
 * onCreate and removed in onDestroy, and the screen closes itself in several cases, such as a
 * missing room, a finish event or an OK result from the add-contacts screen.
 */
package com.veldarix.mobile.uiactivity.connectme;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.connectme.ModeratorFeaturesAdapter;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.call.ConnectMeMultiMode;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class CMCallOptionsActivity extends BaseActivity {
    /**
     * Log tag for this activity; NotificationReceiver declares its own TAG, which hides this one
     * inside the receiver.
     */
    private String TAG = CMCallOptionsActivity.class.getCanonicalName();

    private RecyclerView                recyclerView_IMBuddies;
    /**
     * Built once by createBuddiesAdapter and reused afterwards; the search listener and
     * notifyAdapter both skip their work while it is still null.
     */
    private ModeratorFeaturesAdapter    cmCallOptionsAdapter = null;
    /**
     * Room id copied from the "uid" extra in onCreate; every getRoomObj lookup in this class and
     * the receiver's room filter use it.
     */
    private String                      strRoom = "";
    /**
     * True only while moderatorMuteAllUpdate changes the mute-all switch from code, so the switch
     * listener can tell that change from a user tap and does not send a second mute-all request.
     */
    private boolean                     isMuteAllUpdating = false;

    /**
     * Created from the application context when the activity object is built; used to draw the
     * moderator's own avatar.
     */
    public ImageLoader imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());


    /**
     * Created in onCreate for the same room, with the room's media type copied in;
     * onModeratorDisableScreenshare uses it to reprocess the media channel.
     */
    ConnectMeMultiMode connectMeMultiMode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything runs inside one try, so a failure at any step leaves the later views unwired
        // and is only logged. For example, when getRoomObj returns null, the getMediaType call
        // below throws.
        try {
            // The theme is applied before super.onCreate and setContentView so that the inflated
            // layout picks it up.
            ThemeHelper.getInstance().setTheme(CMCallOptionsActivity.this);
            super.onCreate(savedInstanceState);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            setContentView(R.layout.activity_cm_call_options);
            // Subscribes NotificationReceiver before the room is looked up, so events are
            // delivered from this point on; onDestroy undoes the subscription.
            registerNotifications();

            Toolbar myToolbar = findViewById(R.id.toolbar_id);
            myToolbar.setTitle("Connect Remote Users");
            setSupportActionBar(myToolbar);
            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);

            // Fills the moderator's own row and does not depend on strRoom, so it can run before
            // the room id is read.
            updateModeratorDetails();
            setSearchListener();
            // strRoom must be set before the room lookup and before every switch setup below,
            // because each of them reads the room by this id.
            strRoom =  getIntent().getStringExtra("uid");

            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            // The listener passed in has only empty callbacks; the room's media type is copied
            // onto the new object right after construction.
            connectMeMultiMode = new ConnectMeMultiMode(CMCallOptionsActivity.this,strRoom,new MultiModeListener(),false);
            connectMeMultiMode.iMediaType = connectMeRoom.getMediaType();
            // The RecyclerView must be configured before createBuddiesAdapter runs, because that
            // method attaches the adapter to it.
            recyclerView_IMBuddies = findViewById(R.id.recyclerview_remote_users);
            recyclerView_IMBuddies.setHasFixedSize(true);
            recyclerView_IMBuddies.setLayoutManager(new LinearLayoutManager(this));


            createBuddiesAdapter();

            // Each switch gets its initial checked state from the room and a listener that sends
            // the matching room-wide change.
            CustomSwitch switch_mute_all = findViewById(R.id.switch_mute_all);
            setMuteAllSwitchListener(switch_mute_all);

            CustomSwitch switch_removeall_video = findViewById(R.id.switch_removeall_video);
            setRemoveAllVideoSwitchListener(switch_removeall_video);

            CustomSwitch switch_mute_recordings = findViewById(R.id.switch_mute_all_recording);
            setMuteAllRecordingSwitchListener(switch_mute_recordings);

            CustomSwitch switch_mute_IM = findViewById(R.id.switch_mute_all_im);
            setMuteAllIMSwitchListener(switch_mute_IM);

            CustomSwitch switch_mute_all_video = findViewById(R.id.switch_mute_all_video);
            setMuteAllVideoSwitchListener(switch_mute_all_video);

            CustomSwitch switch_mute_disable_screenshare = findViewById(R.id.switch_disable_screenshare);
            setDisableScreenshareSwitchListener(switch_mute_disable_screenshare);


            // With neither audio nor video, the three audio and video switches stop taking taps
            // and their labels are drawn at half opacity. With audio but no video, only the two
            // video switches are locked. Any other combination leaves the switches as the layout
            // defines them.
            if(!connectMeRoom.isAudioModeExist() &&  !connectMeRoom.isVideoModeExist()){
                switch_mute_all.setClickable(false);
                switch_mute_all_video.setClickable(false);
                switch_removeall_video.setClickable(false);
                ((TextView)findViewById(R.id.tv_mute_all)).setAlpha((float) 0.5);
                ((TextView)findViewById(R.id.tv_mute_all_video)).setAlpha((float)0.5);
                ((TextView)findViewById(R.id.tv_removeall_video)).setAlpha((float)0.5);


            }else if(connectMeRoom.isAudioModeExist() && ! connectMeRoom.isVideoModeExist()){
                switch_mute_all_video.setClickable(false);
                switch_removeall_video.setClickable(false);
                ((TextView)findViewById(R.id.tv_mute_all_video)).setAlpha((float) 0.5);
                ((TextView)findViewById(R.id.tv_removeall_video)).setAlpha((float)0.5);

            }

            // The custom participant capabilities section stays visible only for ad hoc session
            // calls.
            if(!connectMeRoom.isAdhocSessionCall()){
               findViewById(R.id.cm_customParticipntCapabilities).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"[onCreate] Exception : " + e);
        }


    }
    /**
     * Needed to construct ConnectMeMultiMode; every callback is empty, so connection loss, hangup
     * and chat-window events from it cause no change on this screen.
     */
    class MultiModeListener implements ConnectMeMultiMode.ConnectMeMultiModeListener {
        @Override
        public void onModeratorConnectionLost(int cannotConnecttype, long iEventInfo, boolean isGUIupdateNeeded) {

        }

        @Override
        public void hangupCall() {

        }

        @Override
        public void restartUI() {

        }

        @Override
        public void onReturnFromIMWindow() {

        }

        @Override
        public void openChatWindow() {

        }

        @Override
        public void closeChatWindow() {

        }
    }
    /**
     * The avatar is looked up by the agentid in the logged-in user's contact details; when those
     * details are missing, a null id is passed to the image loader.
     */
    private void updateModeratorDetails(){
        try {
            ContentValues contentValues = ContactsHandler.getInstance().getAgentDetails(ContactsHandler.getInstance().getLoggedInUser());
            ((TextView)findViewById(R.id.tv_remote_user)).setText("You");
            String strAgentId = null;
            if(contentValues != null){
                strAgentId = contentValues.getAsString("agentid");
            }
            imageLoader.displayBuddyImage(strAgentId,(ImageView) findViewById(R.id.iv_buddy));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"[updateModeratorDetails] Exception : " + e);
        }
    }


    /**
     * Reports whether the room's media type equals either of the two values checked below. On any
     * failure, such as a room that is not found, it logs the error and returns false.
     */
    private boolean isConnectMeIMORDeshShare(){
        try {
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            return  ( connectMeRoom.getMediaType() == 16 ||
                    connectMeRoom.getMediaType() == 8 );
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"[isConnectMeIM] Exception : " + e);

        }
        return false;
    }
    /**
     * Unregisters after the base teardown so that broadcasts stop reaching this screen once it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterNotifications();
    }
    /**
     * Builds one ContentValues row per user of the room named by the "uid" extra and skips the
     * moderator. Each row starts from the user's contact details, or an empty set if there are
     * none, with agentid and rname both set to the user id; rname becomes the user's own name when
     * isCACB is set. Example: users a and b with moderator "A" give one row, for b, because the
     * moderator check ignores case. If anything throws, the rows gathered so far are returned.
     */
    private ArrayList<ContentValues> getParticipantsList(boolean isIncludeModerator){
        ArrayList<ContentValues> arrayList = new ArrayList<>();
        try {
            String uId = getIntent().getStringExtra("uid");
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(uId);
            HashMap<String, ConnectMeUser> userList = connectMeRoom.getUserList();
            WSLog.writeInfoLog(TAG,"getParticipantsList ::: " + userList);
            Set<String> agentKeys = userList.keySet();
            for (String agentId : agentKeys) {
                ContentValues agentDetails = ContactsHandler.getInstance().getAgentDetails(agentId);
                if (agentDetails == null) {
                    agentDetails = new ContentValues();
                }
                agentDetails.put("agentid", agentId);
                agentDetails.put("rname", agentId);
                ConnectMeUser connectMeUser = userList.get(agentId);
                if(connectMeUser != null && connectMeUser.isCACB()) {
                    agentDetails.put("rname", connectMeUser.getName());
                }
                if (!connectMeRoom.getModerator().equalsIgnoreCase(agentId)) {
                    arrayList.add(agentDetails);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in createbuddiesAdapter : " + e);
        }
        return arrayList;
    }

    /**
     * Creates the adapter with prepared data and sets to the recycler view..
     */
    public void createBuddiesAdapter() {
        // The first call creates the adapter and attaches it to the RecyclerView. Later calls,
        // such as those after an options update or a successful hangup, reload the same adapter
        // with a fresh list from ConnectMeHandler. Both paths end in notifyAdapter, so the
        // empty-state views follow the new count.
        try {
            if(cmCallOptionsAdapter == null) {
                cmCallOptionsAdapter = new ModeratorFeaturesAdapter(this, 8);
                cmCallOptionsAdapter.updateAdapterDetails(ConnectMeHandler.getInstance().getParticipantsList(6));
                recyclerView_IMBuddies.setAdapter(cmCallOptionsAdapter);
                notifyAdapter();
            }else{
                cmCallOptionsAdapter.updateAdapterDetails(ConnectMeHandler.getInstance().getParticipantsList(6));
                notifyAdapter();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in createbuddiesAdapter : " + e);
        }
    }

    /**
     * Refreshes the list, then sets the empty-state views from the adapter's item count; it does
     * nothing until the adapter has been created.
     */
    private void notifyAdapter() {
        try {
            if (cmCallOptionsAdapter == null) {
                return;
            }
            cmCallOptionsAdapter.notifyDataSetChanged();
            enableDisableOptions(cmCallOptionsAdapter.getItemCount());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[notifyAdapter] Exception  : " + e);
        }
    }

    /**
     * A count of zero or less shows the "no users" text and hides the search box, since there is
     * nothing to search. Any positive count, for example 3, reverses both.
     */
    private void enableDisableOptions(int iSize) {
        try {
            if (iSize <= 0) {
                findViewById(R.id.tv_no_users).setVisibility(View.VISIBLE);
                findViewById(R.id.edittext_search).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tv_no_users).setVisibility(View.GONE);
                findViewById(R.id.edittext_search).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[enableDisableOptions] Exception  : " + e);
        }
    }

    /**
     * Each text change passes the whole current text to the adapter's searchContacts, so filtering
     * works from the full query and not just the edited part. Changes made before the adapter
     * exists are dropped.
     */
    public void setSearchListener() {
        try {
            EditText edittext_search = findViewById(R.id.edittext_search);
            edittext_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {
                        if (cmCallOptionsAdapter != null) {
                            cmCallOptionsAdapter.searchContacts(charSequence.toString());
                        }
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in setSearchListener 1111 : " + e);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setSearchListener : " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Calls the base handler first, then treats the toolbar's up arrow like the back button; any
     * other item is only logged and reported as not handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    WSLog.writeInfoLog(TAG, "item.getItemId :: " + item.getItemId());
            }
        return false;
    }

    private void updateUIOnMainThread() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[updateUIOnMainThread] Exception " + e);
        }
    }

    /**
     * Registers Notifications..
     */
    private void registerNotifications() {
        // Calls unRegisterNotifications first, then subscribes the single receiver to nine
        // notification names; onReceive acts only on these names.
        try {
            unRegisterNotifications();
            registerNotifications("ws_notification_cm_remote_options_update");
            registerNotifications("ws_notification_cm_remote_mute");
            registerNotifications("ws_notification_cm_remote_mute_update");
            registerNotifications("ws_notification_cm_remote_hangup");
            registerNotifications("ws_notification_cm_remote_hangup_success");
            registerNotifications("ws_notification_cm_remote_audio_video_mute_update");
            registerNotifications("ws_notification_cm_disable_screenshare_update");
            registerNotifications("ws_notification_participants_cap_update");
            registerNotifications("ws_notification_moderator_feature_screen_finish");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    /**
     * Registers Notification Based On Method
     */
    private void registerNotifications(String methodName) {
        // A failure is caught and logged for each name separately, so one failed registration does
        // not stop the remaining names from being tried.
        try {
            WSNotification.getInstance().registerNotification(NotificationReceiver, methodName);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    /**
     * UnRegisters Notifications..
     */
    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(NotificationReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    /**
     * Initialised with the field, before onCreate runs, so it already exists when
     * registerNotifications hands it to WSNotification. METHOD names the event, and MESSAGE
     * carries a room id, a user id or a JSON string, depending on the event.
     */
    private BroadcastReceiver NotificationReceiver = new BroadcastReceiver() {
        String TAG = "CMCallOptionsActivity.NotificationReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // A broadcast without METHOD makes the equals calls below throw, and the outer
                // catch only logs it.
                String method = intent.getStringExtra("METHOD");
                String strUid = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "[onReceive] Method " + method + " :: strUid : " + strUid + " : strRoom : " + strRoom);
                // The first three events return early. Capability updates carry JSON in MESSAGE,
                // the audio/video update re-reads the room's video state, and the finish event
                // closes this screen.
                if (method.equals("ws_notification_participants_cap_update")) {
                    // Malformed JSON in MESSAGE throws here and is only logged by the outer catch.
                    JSONObject jsObj = new JSONObject(strUid);
                    onParticipantCapabilityUpdate(jsObj);
                    updateUIOnMainThread();
                    return;
                }else if(method.equals("ws_notification_cm_remote_audio_video_mute_update")){
                    moderatorMuteAllVideoUpdate();
                    notifyAdapter();
                    updateUIOnMainThread();
                    return;

                }else if(method.equals("ws_notification_moderator_feature_screen_finish")){
                    finish();
                    return;
                }else if (method.equals("ws_notification_cm_remote_mute")) {

                    // Here MESSAGE is a user id; after the mute request, the code falls through to
                    // the room filter below.
                    onConnectMeRemoteMute(strUid);
                }else if (method.equals("ws_notification_cm_remote_hangup")) {

                    // For the last user of a direct-stream room, the moderator is asked to
                    // confirm. Ok hangs up the whole room and closes this screen, and Cancel does
                    // nothing. In every other case, only the user named in MESSAGE is hung up.
                    try {
                        ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
                        if (connectMeRoom.getUserList().size() == 1 && connectMeRoom.isDirectStream()) {
                            android.app.AlertDialog.Builder builder2 = new android.app.AlertDialog.Builder(CMCallOptionsActivity.this);
                            builder2.setMessage(WorldSmartAlerts.ALERTDIALOG_CM_SESSION_EXIT)
                                    .setPositiveButton("Ok", (dialog1, which) -> {
                                        ConnectMeHandler.getInstance().hangup(strRoom);
                                        CMCallOptionsActivity.this.finish();
                                    }).setNegativeButton("Cancel", null).show();
                        } else {
                            onConnectMeRemoteHangUp(strUid);

                        }
                    }catch(Exception e){
                        WSLog.writeErrLog(TAG,"[WS_NOTIFICATION_CM_REMOTE_MUTE] Exception : " + e);
                    }
                }

                // Events that did not return early continue only when MESSAGE equals this screen's
                // room id, ignoring case; events for any other room stop here.
                if(!strRoom.equalsIgnoreCase(strUid))
                    return;

                String[] messages = intent.getStringArrayExtra("ARGUMENTS");

                switch (method) {
                    // A room that is not found, or a direct-stream room with no participants left,
                    // closes the screen; otherwise the list is rebuilt from the current
                    // participants.
                    case "ws_notification_cm_remote_options_update":

                        try{
                            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
                            if(connectMeRoom == null){
                                finish();
                            }else if (connectMeRoom.getParticipantList().size() == 0 && connectMeRoom.isDirectStream()){
                                finish();
                            }else{
                                createBuddiesAdapter();
                            }
                        }catch (Exception e){
                            WSLog.writeErrLog(TAG,"[WS_NOTIFICATION_CM_REMOTE_OPTIONS_UPDATE] Exception : " + e);
                        }
                        break;
                    // A checked switch means screen sharing is disabled, so this event puts the
                    // switch into the disabled position.
                    case "ws_notification_cm_disable_screenshare_update":
                        CustomSwitch switch_disable_screenshare = findViewById(R.id.switch_disable_screenshare);
                        switch_disable_screenshare.setChecked(true);
                        break;

                    // After a successful remote hangup, the list is rebuilt so that it shows the
                    // room's current participants.
                    case "ws_notification_cm_remote_hangup_success":
                        try {
                            createBuddiesAdapter();
                        }catch (Exception e){
                            WSLog.writeErrLog(TAG,"[WS_NOTIFICATION_CM_REMOTE_HANGUP_SUCCESS] Exception : " + e);
                        }
                        break;
                }
                updateUIOnMainThread();
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
            }
        }
    };

    /**
     * Action Send When Remote Mute Set
     *
     * @param strUid
     */
    private void onConnectMeRemoteMute(String strUid) {
        // Toggles one user's mute: the request sent is the opposite of the user's current isMuted
        // state, so a muted user gets an unmute. The user is marked mute-in-progress before
        // sending, and the list is refreshed afterwards. A user id that is not in the room leaves
        // connectMeUser null; the next call then throws, nothing is sent, and the error is logged.
        try {
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            ConnectMeUser connectMeUser = connectMeRoom.getUserList().get(strUid);
            connectMeUser.setMuteInProgress(true);
            connectMeRoom.sendRemoteMute(strUid, !connectMeUser.isMuted());
            notifyAdapter();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onConnectMeRemoteMute] Exception : " + e);
        }
    }

    /**
     * Action sent when remote hangup is performed..
     */
    private void onConnectMeRemoteHangUp(String strUid) {
        // Unlike remote mute, a user id missing from the room list is tolerated here: only the
        // in-progress flag is skipped, and the hangup request is still sent.
        try {
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            ConnectMeUser connectMeUser = connectMeRoom.getUserList().get(strUid);
            if (connectMeUser != null) {
                connectMeUser.setHangUpInProgress(true);
            }
            connectMeRoom.sendRemoteHangUp(strUid);
            notifyAdapter();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onConnectMeRemoteHangUp] Exception : " + e);
        }
    }


    /**
     * The initial state is set before the listener is attached, so restoring it does not send a
     * mute-all request. After that, taps reach onModeratorMuteAll unless isMuteAllUpdating marks
     * the change as coming from code.
     */
    private void setMuteAllSwitchListener(CustomSwitch switchMuteAll) {
        try {
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (connectMeRoom != null && connectMeRoom.isModeratorMutedAllAudio()) {
                switchMuteAll.setChecked(true);
            } else {
                switchMuteAll.setChecked(false);
            }


            switchMuteAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        // This guard stops the setChecked call in moderatorMuteAllUpdate from
                        // sending the server's reported state back as a new request.
                        if (isMuteAllUpdating)
                            return;
                        onModeratorMuteAll(isChecked);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[setMuteAllSwitchListener] Exception  11 : " + e);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setMuteAllSwitchListener] Exception : " + e);
        }
    }

    /**
     * Here the listener is attached before the initial setChecked, so restoring a checked state
     * can call onModeratorMuteAllVideo(true). That call returns at once, because the room already
     * reports all video muted.
     */
    private void setMuteAllVideoSwitchListener(CustomSwitch switchMuteAllvideo) {
        try {

            switchMuteAllvideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        onModeratorMuteAllVideo(isChecked);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[setMuteAllSwitchListener] Exception  11 : " + e);
                    }
                }
            });
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (connectMeRoom != null && connectMeRoom.isModeratorMutedAllVideo()) {
                switchMuteAllvideo.setChecked(true);
            } else {
                switchMuteAllvideo.setChecked(false);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setMuteAllSwitchListener] Exception : " + e);
        }
    }

    /**
     * Same order as the mute-all switch: the state is restored first and the listener is added
     * after, so only later changes send a remove-all-video request.
     */
    private void setRemoveAllVideoSwitchListener(CustomSwitch switchRemoveAllvideoVideo) {
        try {
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (connectMeRoom != null && connectMeRoom.isModeratorRemovedAllVideo()) {
                switchRemoveAllvideoVideo.setChecked(true);
            } else {
                switchRemoveAllvideoVideo.setChecked(false);
            }
            switchRemoveAllvideoVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        onModeratorRemoveAllVideo(isChecked);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[setMuteAllSwitchListener] Exception  11 : " + e);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setRemoveAllVideoSwitchListener] Exception : " + e);
        }
    }

    /**
     * The listener is attached first and the initial state is set after. A restored checked state
     * reaches onModeratorMuteAllIM(true), which returns early because the room already reports IM
     * muted.
     */
    private void setMuteAllIMSwitchListener(CustomSwitch switchMuteIM) {
        try {
            switchMuteIM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        onModeratorMuteAllIM(isChecked);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[setMuteAllSwitchListener] Exception  11 : " + e);
                    }
                }
            });
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (connectMeRoom != null && connectMeRoom.isModeratorMutedAllIM()) {
                switchMuteIM.setChecked(true);
            } else {
                switchMuteIM.setChecked(false);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setMuteAllIMSwitchListener] Exception : " + e);
        }
    }

    /**
     * Same ordering as the IM switch; a restored checked state ends in the early return of
     * onModeratorMuteAllRecording(true).
     */
    private void setMuteAllRecordingSwitchListener(CustomSwitch switchMuteRecordings) {
        try {
            switchMuteRecordings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        onModeratorMuteAllRecording(isChecked);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[setMuteAllSwitchListener] Exception  11 : " + e);
                    }
                }
            });

            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (connectMeRoom != null && connectMeRoom.isModeratorMutedAllRecording()) {
                switchMuteRecordings.setChecked(true);
            } else {
                switchMuteRecordings.setChecked(false);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setMuteAllRecordingSwitchListener] Exception : " + e);
        }
    }

    /**
     * A checked switch means screen sharing is disabled. Turning the switch on while any user in
     * the NodeProxyHandler room has a screen-share video asks for confirmation first: Ok disables
     * screen sharing, and Cancel unchecks the switch again. Every other change, including
     * unchecking, goes straight to onModeratorDisableScreenshare.
     */
    private void setDisableScreenshareSwitchListener(CustomSwitch switchDisableScreenshare) {
        try {
            switchDisableScreenshare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {

                        boolean isRemoteDeskshare=false;
                        // The room scanned here comes from NodeProxyHandler rather than from the
                        // strRoom lookup used elsewhere; the loop stops at the first user with a
                        // screen-share video.
                        HashMap<String, ConnectMeUser> userList = NodeProxyHandler.getInstance().getRoomObject().getUserList();
                        for (ConnectMeUser connectMeParticipant : userList.values()) {
                            if (null != connectMeParticipant.screenShareConnectMeVideo) {
                                isRemoteDeskshare = true;
                                break;
                            }
                        }

                        if(isChecked && isRemoteDeskshare){
                            AlertDialog.Builder deleteDialog = new AlertDialog.Builder(CMCallOptionsActivity.this);
                            LayoutInflater inflater1 = LayoutInflater.from(CMCallOptionsActivity.this);
                            View mView = inflater1.inflate(R.layout.dialog_custom, null, false);
                            deleteDialog.setView(mView);
                            deleteDialog.setCancelable(false);
                            TextView tv_message = mView.findViewById(R.id.tv_message);
                            TextView tv_title = mView.findViewById(R.id.tv_title);
                            AppCompatButton bt_positiveButton = mView.findViewById(R.id.bt_positiveButton);
                            AppCompatButton bt_nagtiveButton = mView.findViewById(R.id.bt_nagtiveButton);
                            tv_message.setText(WorldSmartAlerts.ALERT_DISABLE_SCREEN_SHARE);
                            bt_positiveButton.setText("Ok");
                            bt_nagtiveButton.setText("Cancel");
                            tv_title.setText("Connect");
                            final AlertDialog alertDialog = deleteDialog.create();
                            alertDialog.show();

                            bt_positiveButton.setOnClickListener(v -> {

                                onModeratorDisableScreenshare(true);
                                alertDialog.dismiss();
                            });

                            bt_nagtiveButton.setOnClickListener(v -> {
                                alertDialog.dismiss();
                                // Unchecking the switch here passes through this listener again
                                // with isChecked false, which calls
                                // onModeratorDisableScreenshare(false).
                                switchDisableScreenshare.setChecked(false);
                            });
                        }else {
                            onModeratorDisableScreenshare(isChecked);
                        }


                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[setMuteAllSwitchListener] Exception  11 : " + e);
                    }
                }
            });

            // The initial state is the inverse of isRemoteDeskshareEnable. Because the listener is
            // already attached, restoring a checked state runs it with isChecked true, which can
            // show the dialog or call onModeratorDisableScreenshare(true). A room that is not
            // found throws here, and the error is only logged.
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (connectMeRoom.isRemoteDeskshareEnable()) {
                switchDisableScreenshare.setChecked(false);
            } else {
                switchDisableScreenshare.setChecked(true);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setMuteAllRecordingSwitchListener] Exception : " + e);
        }
    }

    /**
     * Requests mute or unmute of all audio. A mute request is skipped when the room already
     * reports all audio muted, but an unmute is always sent. After sending, the loader is shown
     * until moderatorMuteAllUpdate hides it. Example: if the room is already muted and isMute is
     * true, the method returns at once and no loader appears.
     */
    private void onModeratorMuteAll(boolean isMute) {
        try {
            WSLog.writeInfoLog(TAG, "onModeratorMuteAll :: " + isMute);
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (connectMeRoom.isModeratorMutedAllAudio() && isMute)
                return;
            connectMeRoom.participantCapabilityStatus(isMute, 0);
            findViewById(R.id.iv_muteall_loader).setVisibility(View.VISIBLE);
            HashMap<String, ConnectMeUser> userList = connectMeRoom.getUserList();
            for (String uId : userList.keySet()) {
                // Every entry in the user list is marked mute-in-progress, with no check for the
                // moderator, before the list is refreshed.
                ConnectMeUser connectMeUser = userList.get(uId);
                connectMeUser.setMuteInProgress(true);
            }
            notifyAdapter();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onConnectMeRemoteMute] Exception : " + e);
        }
    }

    /**
     * Same pattern as mute-all, using capability argument 1 and its own loader, which
     * moderatorMuteAllVideoUpdate hides later; users are not marked in progress here.
     */
    private void onModeratorMuteAllVideo(boolean isMute) {
        try {
            WSLog.writeInfoLog(TAG, "onModeratorMuteAll :: " + isMute);
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (connectMeRoom.isModeratorMutedAllVideo() && isMute)
                return;
            connectMeRoom.participantCapabilityStatus(isMute, 1);
            findViewById(R.id.iv_muteall_video_loader).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onModeratorMuteAllVideo] Exception : " + e);
        }

    }

    /**
     * Uses argument 2 to remove all video; moderatorRemoveAllVideoUpdate hides the loader when the
     * removevideoupdate message arrives.
     */
    private void onModeratorRemoveAllVideo(boolean isRemoveAll) {
        try {
            WSLog.writeInfoLog(TAG, "onModeratorRemoveAllVideo :: " + isRemoveAll);
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (connectMeRoom.isModeratorRemovedAllVideo() && isRemoveAll)
                return;
            connectMeRoom.participantCapabilityStatus(isRemoveAll, 2);
            findViewById(R.id.iv_removeall_video_loader).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onModeratorMuteAllIM] Exception : " + e);
        }
    }

    /**
     * Uses argument 3 for IM; moderatorMuteAllIMUpdate hides the loader when the imdisableupdate
     * message arrives.
     */
    private void onModeratorMuteAllIM(boolean isMuteAllIM) {
        try {
            WSLog.writeInfoLog(TAG, "onModeratorMuteAllIM :: " + isMuteAllIM);
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (connectMeRoom.isModeratorMutedAllIM() && isMuteAllIM)
                return;
            connectMeRoom.participantCapabilityStatus(isMuteAllIM, 3);
            findViewById(R.id.iv_muteall_im_loader).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onModeratorMuteAllIM] Exception : " + e);
        }
    }

    /**
     * Uses argument 4 for recording; its loader is hidden inline in the recordingdisableupdate
     * case of onParticipantCapabilityUpdate.
     */
    private void onModeratorMuteAllRecording(boolean isMuteAllRecording) {
        try {
            WSLog.writeInfoLog(TAG, "onModeratorMuteAllRecording :: " + isMuteAllRecording);
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (connectMeRoom.isModeratorMutedAllRecording() && isMuteAllRecording)
                return;
            connectMeRoom.participantCapabilityStatus(isMuteAllRecording, 4);
            findViewById(R.id.iv_muteall_recording_loader).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onModeratorMuteAllRecording] Exception : " + e);
        }
    }

    /**
     * Sets the room's remote desk-share flag to the opposite of isDisableScreenShare, then
     * reprocesses the media channel with the room's media type and a flag saying whether the
     * setting actually changed. Example: disabling while sharing is enabled passes true, and
     * enabling while it is already enabled passes false. If no room is found, the flag stays false
     * and the getMediaType call throws, which is only logged.
     */
    private void onModeratorDisableScreenshare(boolean isDisableScreenShare) {
        try {
            WSLog.writeInfoLog(TAG, "onModeratorDisableScreenshare :: " + isDisableScreenShare);
            ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            boolean isREmoteDeskShareCall = false;
            if (!isDisableScreenShare) {
                if (connectMeRoom != null) {
                    isREmoteDeskShareCall = !connectMeRoom.isRemoteDeskshareEnable();
                    connectMeRoom.setRemoteDeskshareEnable(true);
                }
            } else {
                if (connectMeRoom != null) {
                    isREmoteDeskShareCall = connectMeRoom.isRemoteDeskshareEnable();
                    connectMeRoom.setRemoteDeskshareEnable(false);

                }
            }
            connectMeMultiMode.processConnectMeMediaChannel(connectMeRoom.getMediaType(),isREmoteDeskShareCall);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onModeratorDisableScreenshare] Exception : " + e);
        }
    }

    /**
     * Applies the server's mute-all state to the switch, hides the loader and refreshes the list.
     */
    private void moderatorMuteAllUpdate(boolean isMuteALl) {
        try {
            CustomSwitch switch_mute_all = findViewById(R.id.switch_mute_all);
            // Setting the flag just before setChecked and clearing it right after lets the switch
            // listener ignore exactly this one change.
            isMuteAllUpdating = true;
            switch_mute_all.setChecked(isMuteALl);
            isMuteAllUpdating = false;
            findViewById(R.id.iv_muteall_loader).setVisibility(View.GONE);
            notifyAdapter();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[moderatorMuteAllUpdate] Exception : " + e);
        }
    }
    /**
     * Reads the room from NodeProxyHandler, hides the video loader and sets the switch from
     * isModeratorMutedAllVideo; when no room is found, the switch is left unchecked.
     */
    private void moderatorMuteAllVideoUpdate() {
        try {
            CustomSwitch switch_mute_all_Video = findViewById(R.id.switch_mute_all_video);
            findViewById(R.id.iv_muteall_video_loader).setVisibility(View.GONE);
            ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();

            if (connectMeRoom != null && connectMeRoom.isModeratorMutedAllVideo()) {
                switch_mute_all_Video.setChecked(true);
            } else {
                switch_mute_all_Video.setChecked(false);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[moderatorMuteAllVideoUpdate] Exception : " + e);
        }

    }

    /**
     * Sets the remove-all-video switch to the reported state and hides its loader; the
     * removevideoupdate case calls it through runOnUiThread.
     */
    private void moderatorRemoveAllVideoUpdate(boolean isRemoveAll) {
        try {
            CustomSwitch switch_removeall_video = findViewById(R.id.switch_removeall_video);
            switch_removeall_video.setChecked(isRemoveAll);
            findViewById(R.id.iv_removeall_video_loader).setVisibility(View.GONE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[moderatorRemoveAllVideoUpdate] Exception : " + e);
        }
    }

    /**
     * Sets the IM switch to the reported state and hides its loader; the imdisableupdate case
     * calls it through runOnUiThread.
     */
    private void moderatorMuteAllIMUpdate(boolean isMuteAllIM) {
        try {
            CustomSwitch switch_mute_all_im = findViewById(R.id.switch_mute_all_im);
            switch_mute_all_im.setChecked(isMuteAllIM);
            findViewById(R.id.iv_muteall_im_loader).setVisibility(View.GONE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[moderatorMuteAllIMUpdate] Exception : " + e);
        }
    }

    /**
     * Opens the add-contacts screen with type 0 and request code 1001, which onActivityResult
     * checks for.
     */
    public void onClickCustomParticipants(View view) {
        try{
            Intent intent = new Intent(CMCallOptionsActivity.this, CMAddContactsActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 1001);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onClickCustomParticipants] Exception : " + e);
        }

    }

    /**
     * Only an OK result for request 1001 closes this screen; any other result from the
     * add-contacts screen leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }


    /**
     * Reads a capability message whose "method" field picks the case and whose "data" field is
     * itself a JSON string that is parsed a second time. A message without a data string fails
     * before any case runs. For the three toggle cases, "active" equal to 1 means on, and a
     * missing key or any other number means off. Example: imdisableupdate with data {"active":1}
     * checks the IM switch, hides its loader and shows "Moderator has disabled Chat". Unknown
     * methods do nothing.
     */
    public void onParticipantCapabilityUpdate(JSONObject jsObj) {

        try {
            // The room comes from NodeProxyHandler, and the mute-all case reads its current audio
            // state rather than anything in the message.
            ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
            String method = jsObj.getString("method");
            JSONObject dataObj = new JSONObject(jsObj.getString("data"));
            WSLog.writeInfoLog(TAG, "onMessage :::::: " + method);
            switch (method) {
                case "moderatormuteupdate": {
                    // runOnUiThread makes sure the switch and the loader are changed on the UI
                    // thread, whichever thread delivered the message.
                    runOnUiThread(() -> moderatorMuteAllUpdate(connectMeRoom.isModeratorMutedAllAudio()));
                    break;
                }
                // Video mute state is also read from the room instead of from the message, and the
                // list is then refreshed; this case calls the update directly rather than through
                // runOnUiThread.
                case "moderatorvideomuteupdate": {
                    moderatorMuteAllVideoUpdate();
                    notifyAdapter();
                    break;
                }
                case "removevideoupdate": {
                    boolean isRemoveVideoWindowALL = false;
                    if (dataObj.has("active")) {
                        int iMode = dataObj.getInt("active");
                        if (iMode == 1) {
                            isRemoveVideoWindowALL = true;
                        }
                    }

                    // Copied into a final local because the lambda can capture only effectively
                    // final variables, and isRemoveVideoWindowALL is assigned after it is
                    // declared.
                    boolean finalIsRemoveVideoWindowALL = isRemoveVideoWindowALL;
                    runOnUiThread(() ->
                    {
                        moderatorRemoveAllVideoUpdate(finalIsRemoveVideoWindowALL);
                        // A toast appears only when video is removed, not when it is restored.
                        if (finalIsRemoveVideoWindowALL)
                            DialogUtils.getDialogInstance().showToast(CMCallOptionsActivity.this, "Moderator has Removed Video Window");
                    });

                    break;
                }

                case "imdisableupdate": {
                    boolean isIMDisabled = false;
                    if (dataObj.has("active")) {
                        int iMode = dataObj.getInt("active");
                        if (iMode == 1) {
                            isIMDisabled = true;
                        }
                    }

                    boolean finalIsIMDisabled = isIMDisabled;
                    String toastMsg;

                    // Unlike the remove-video case, a toast is shown for both states, with the
                    // text chosen here before the UI-thread post.
                    if (finalIsIMDisabled) {
                        toastMsg = "Moderator has disabled Chat";
                    } else {
                        toastMsg = "Moderator has enabled Chat";
                    }
                    runOnUiThread(() ->
                    {
                        moderatorMuteAllIMUpdate(finalIsIMDisabled);
                        DialogUtils.getDialogInstance().showToast(CMCallOptionsActivity.this, toastMsg);
                    });

                    break;
                }

                case "recordingdisableupdate": {
                    boolean isRecordingDisabled = false;
                    if (dataObj.has("active")) {
                        int iMode = dataObj.getInt("active");
                        if (iMode == 1) {
                            isRecordingDisabled = true;
                        }
                    }


                    boolean finalIsRecordingDisabled = isRecordingDisabled;
                    String toastMsg;

                    if (finalIsRecordingDisabled) {
                        toastMsg = "Moderator has disabled Recording";
                    } else {
                        toastMsg = "Moderator has enabled Recording";
                    }

                    runOnUiThread(() ->
                    {


                        // Recording has no separate update helper, so its switch is set and its
                        // loader hidden directly here.
                        CustomSwitch switch_mute_recording = findViewById(R.id.switch_mute_all_recording);
                        switch_mute_recording.setChecked(finalIsRecordingDisabled);
                        findViewById(R.id.iv_muteall_recording_loader).setVisibility(View.GONE);
                        DialogUtils.getDialogInstance().showToast(CMCallOptionsActivity.this, toastMsg);

                    });

                    break;
                }

            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[participantCapabilityStatus] Exception   " + e);
        }
    }

}
