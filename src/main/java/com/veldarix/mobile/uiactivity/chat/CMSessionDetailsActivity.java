/*
 * Shows the details of one stored conversation session: its duration, media type, share link,
 * moderator, participants and message history. onCreate builds the toolbar and both lists and then
 * fills the header from the first ContentValues row passed in the intent extra "contentvalues".
 * That step loads history locally, shows a loader and asks the server for more. Results come back
 * as WSNotification broadcasts to one receiver that switches on the METHOD extra. That receiver
 * refills the participants list and the shared StreamHandler.commentsChatHistoryList, then
 * rebuilds both adapters and hides the loader. The edit, delete, caption and share-link flows are
 * handled through the same receiver.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.ucc.CMChatWindowAdapter;
import com.veldarix.mobile.adapters.ucc.StreamChat;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.connectme.CMManageExistingSessionHelper;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.vanniktech.emoji.EmojiEditText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Extends ChatWindowActivity, which supplies typingarea, bIsEditMsg, chatAdapter and the edit,
 * error and caption helpers used here.
 */
public class CMSessionDetailsActivity extends ChatWindowActivity {

    /**
     * Log tag shared by the activity, the participants adapter and the comparator; the broadcast
     * receiver declares its own tag instead.
     */
    String TAG = CMSessionDetailsActivity.class.getCanonicalName();
    /**
     * Destroyed in onDestroy only when it is non-null.
     */
    private StreamChat streamChat = null;

    /**
     * Created lazily by updateAdapter on the first participants update; later updates only notify
     * it.
     */
    private ConnectMeDetailsAdapter detailsAdapter = null;
    /**
     * Read from the "moderatorname" field of the session JSON and compared case-insensitively with
     * each participant id. While it is still empty, no row gets the "Moderator" label.
     */
    private String cmModeratorAgentId = "";
    RecyclerView cmParticipantsRecyclerView = null;
    /**
     * Read by the participants adapter on every bind and count. The history-update handler
     * replaces the whole list object, so the adapter must keep reading this field rather than a
     * saved reference.
     */
    private ArrayList<ContentValues> cmParticipantsList = new ArrayList<ContentValues>();
    private ArrayList<ContentValues> cmMsgDetailsList = new ArrayList<ContentValues>();

    /**
     * Session id from the intent extra "sid". It serves as the window id, as the key for the
     * share-link request and when storing a received link.
     */
    String strSid = "";
    private RecyclerView recyclerview_Connectme_Details = null;
    /**
     * Rebuilt on every updateAdapterCMMessage call. The edit, error and caption handling all reach
     * the selection through this adapter's getWSCab.
     */
    private CMChatWindowAdapter cmMsgDetailsAdapter = null;
    /**
     * Layout manager of the message list, exposed through getLayoutManager; it stays null until
     * showConnectMeSessionDetailsLayout has run.
     */
    private LinearLayoutManager mLayoutManager = null;
    /**
     * Server message id ("smsgid") of the session row. The receiver compares each broadcast's
     * MESSAGE extra with it to decide whether to rebuild the message list.
     */
    String strCommentId = "";

    /**
     * Returns null if called before the layout has been set up in onCreate.
     */
    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so it is already in place when the layout is
        // inflated.
        ThemeHelper.getInstance().setTheme(this);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.cm_session_details);
            // Read before anything uses it; it is null when the extra is absent.
            strSid = getIntent().getStringExtra("sid");

            // typingarea is the inherited edit field. Its send action and text listener are wired
            // before the details load.
            typingarea = findViewById(R.id.typingarea);
            setOnClickSend_IME(typingarea);
            initTextChangeListener(typingarea);
            // Must follow setContentView, because it looks up the toolbar and both lists and then
            // starts loading the session.
            showConnectMeSessionDetailsLayout();
            WSLog.writeInfoLog(TAG, " Group id " + strSid);

            // Keeps the soft keyboard closed when the screen opens, even though the edit field
            // exists.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Registered after the layout is built, so that handlers can find their views when
            // broadcasts arrive.
            registerNotifications();

            ((TextView) findViewById(R.id.cm_copy_url)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies whatever link text is currently shown. An empty label means no link
                    // has arrived yet, so nothing is copied.
                    String strURL = ((TextView) findViewById(R.id.cm_sharelink)).getText().toString();
                    if (strURL != null && !strURL.isEmpty()) {
                        ConnectMeHandler.getInstance().copyConnectMeUrl(CMSessionDetailsActivity.this, strURL);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreate : " + e);
        }
    }

    /**
     * Retry handler for the share link. A null view returns without sending a request.
     */
    public void clickOnGetUrl(View view) {
        try {
            if (view == null) {
                return;
            }
            requestConnectMeURL();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, " [clickOnGetUrl] Exception : " + e);
        }
    }

    /**
     * Only an IME send action is handled, and it only submits when an existing message is being
     * edited (bIsEditMsg). Any send action is reported as handled, even when no edit is in
     * progress.
     */
    private void setOnClickSend_IME(EmojiEditText typingarea) {
        try {
            if (typingarea == null) {
                return;
            }
            typingarea.setOnEditorActionListener((v, actionId, event) -> {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (bIsEditMsg) {
                        onClickEditMessage(null);
                    }
                    handled = true;
                }
                return handled;
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setOnClickSend_IME] Exception : " + e);
        }
    }

    @Override
    public void onClickEditMessage(View view) {
        try {
            // Submits the edit for the first item in the message adapter's action-bar selection.
            // If the adapter is null or the selection is empty, the exception is logged and
            // nothing is sent.
            onEditmessgesendClick
                    (
                            cmMsgDetailsAdapter.getWSCab().getItems().get(0),
                            cmMsgDetailsAdapter.getWSCab()
                    );

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickEditMessage] Exception :: " + e);
        }
    }

    @Override
    public String getWindowId() {
        // The session id doubles as the window id for the base chat window.
        return strSid;
    }

    @Override
    protected void onDestroy() {
        // The base teardown runs first. Unregistering afterwards stops the receiver from touching
        // views of the finished activity.
        super.onDestroy();
        try {
            if (streamChat != null) {
                streamChat.destroy();
            }
            unRegisterNotifications();
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[onDestroy] Exception " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back, and the item is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void registerNotifications() {
        try {
            // The receiver is unregistered first, so calling this again replaces the earlier
            // registration instead of adding a second one.
            unRegisterNotifications();
            registerNotification("notification_update_user_comment_message_server_pending");
            registerNotification("notification_update_previous_comment_message_server_pending");
            registerNotification("notification_update_server_comment_no_earlier_messages");
            registerNotification("notification_update_server_comment_chat_network_error");
            registerNotification("notification_update_previous_comment_message");
            registerNotification("notification_stream_loading_completed");
            registerNotification("notification_chat_picture_update");
            registerNotification("ws_notification_update_comment_db_chat_message");
            registerNotification("notification_update_attachment_status");
            registerNotification("notification_update_location_status");
            registerNotification("notification_comment_message_edit");
            registerNotification("notification_comment_message_edit_cancel");
            registerNotification("notification_comment_message_delete");
            registerNotification("notification_on_comment_message_deleted");
            registerNotification("notification_on_comment_message_updated");
            registerNotification("notification_msg_update_delete_success");
            registerNotification("notification_error_response");
            registerNotification("notification_caption_edit_success");

            // These last three events carry the share-link result, delete-permission changes and
            // the session history with its participants.
            registerNotification("notification_connecetme_tinyurl_info");
            registerNotification("notification_chat_delete_permissions_update");
            registerNotification("notification_connect_session_history_update");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }


    /**
     * Every event goes to the single notificationReceiver, which tells them apart by the METHOD
     * extra.
     */
    private void registerNotification(final String strEvent) {
        WSNotification.getInstance().registerNotification(notificationReceiver, strEvent);
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(notificationReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }

    /**
     * The participants list and the message list each get their own vertical LinearLayoutManager.
     * Only the message list's manager is kept, because getLayoutManager exposes it.
     */
    private void showConnectMeSessionDetailsLayout() {
        try {
            Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
            toolbar.setTitle(R.string.connectme_session_details);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            cmParticipantsRecyclerView = findViewById(R.id.recyclerview_participants);
            cmParticipantsRecyclerView.setNestedScrollingEnabled(false);
            cmParticipantsRecyclerView.setHasFixedSize(false);
            cmParticipantsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            recyclerview_Connectme_Details = findViewById(R.id.recyclerview_listof_connectme_details);
            recyclerview_Connectme_Details.setNestedScrollingEnabled(false);
            recyclerview_Connectme_Details.setHasFixedSize(false);
            mLayoutManager = new LinearLayoutManager(this);
            recyclerview_Connectme_Details.setLayoutManager(mLayoutManager);

            // Runs last, because loading the details eventually attaches adapters to the two lists
            // configured above.
            getCMSessionDetailsFromDB();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showConnectMeSessionDetailsLayout :: " + e);
        }
    }


    /**
     * Despite its name, it reads the intent extra, not a database. Only the first row is used,
     * copied into a new ContentValues. A missing extra does nothing; an empty list throws and the
     * exception is logged.
     */
    private void getCMSessionDetailsFromDB() {
        try {
            ArrayList<ContentValues> arrayList = getIntent().getParcelableArrayListExtra("contentvalues");
            if (arrayList != null) {
                ContentValues values = new ContentValues();
                values.putAll(arrayList.get(0));
                onGotContentValues(values);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getCMSessionDetailsFromDB] Exception : " + e);
        }
    }

    /**
     * Fills the header first, then points StreamHandler at this session's message id and clears
     * the shared history. It then shows the moderator, loads local history, shows the loader and
     * asks the server. The loader is hidden when the history-update broadcast arrives.
     */
    private void onGotContentValues(ContentValues values) {
        try {
            cmMsgDetailsList.clear();
            strCommentId = values.getAsString("smsgid");
            JSONObject objectCM = new JSONObject(values.getAsString("msg"));
            // Header fields are optional and sit in their own try, so a bad duration or media type
            // does not stop the history load below.
            try {
                if (objectCM.has("duration")) {
                    // The raw integer is formatted for display by WSUtil.getDuration.
                    int duration = objectCM.getInt("duration");
                    ((TextView) findViewById(R.id.cm_duration_time)).setText(WSUtil.getDuration(duration));
                }
                if (objectCM.has("mediatype")) {
                    // The integer is turned into a string key, for example 2 becomes "2", before
                    // the media info lookup.
                    int mediaType = objectCM.getInt("mediatype");
                    ((TextView) findViewById(R.id.cm_media_type)).setText(CMManageExistingSessionHelper.getInstance().getSessionMediaInfo("" + mediaType));
                }
                // A stored non-empty link is shown with the copy action and the retry action is
                // hidden. Otherwise a fresh link is requested, and the answer arrives as
                // notification_connecetme_tinyurl_info.
                if (objectCM.has("tinyurl") && objectCM.getString("tinyurl") != null && !objectCM.getString("tinyurl").isEmpty()) {
                    String strURL = objectCM.getString("tinyurl");
                    findViewById(R.id.cm_sharelink).setVisibility(View.VISIBLE);
                    findViewById(R.id.cm_copy_url).setVisibility(View.VISIBLE);
                    findViewById(R.id.cm_retry_url).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.cm_sharelink)).setText(strURL);
                } else {
                    requestConnectMeURL();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The comment id is set before the shared history is cleared, so rows from a session
            // opened earlier are not shown under this one.
            StreamHandler.getInstance().setCommentId(strCommentId, false);
            StreamHandler.getInstance().commentsChatHistoryList.clear();

            // The message JSON is parsed again here. "moderatorname" is mandatory: getString
            // throws when it is missing, and the outer catch then skips both history loads.
            JSONObject object = new JSONObject(values.getAsString("msg"));
            cmModeratorAgentId = object.getString("moderatorname");
            ((TextView) findViewById(R.id.cm_moderator_name)).setText(ContactsHandler.getInstance().getDisplayName(cmModeratorAgentId));
            // Local history loads before the loader appears. The server request follows, and its
            // reply ends the loading state.
            CMManageExistingSessionHelper.getInstance().loadConnectSessionHistory(values);
            LoadingIndicator.getLoader().showProgress(CMSessionDetailsActivity.this, "Loading session details, please wait...", CMSessionDetailsActivity.class.getCanonicalName());

            CMManageExistingSessionHelper.getInstance().getSessionHistoryFromServer(values);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onGotContentValues] Exception : 2 " + e);
        }
    }


    @Override
    public ArrayList<ContentValues> getArrayList() {
        // ArrayList.clone is shallow: callers get a new list that they can modify, but it holds
        // the same ContentValues objects.
        @SuppressWarnings("unchecked")
        ArrayList<ContentValues> copyList = (ArrayList<ContentValues>) StreamHandler.getInstance().commentsChatHistoryList.clone();
        return copyList;
    }

    /**
     * Each broadcast passes through a series of independent if-checks, not else-if. After its own
     * handler runs, every event still reaches the comment-id check at the end.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        String TAG = "ConnectMeChatActivity.notificationReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // METHOD names the event. MESSAGE carries an event-specific string, such as a
                // link, a status code name or a message id.
                String strMethod = intent.getStringExtra("METHOD");
                String strUser = intent.getStringExtra("MESSAGE");

                WSLog.writeInfoLog(TAG, "Method ::::::::::: " + strMethod + " strUser " + strUser + " , Commented Id " + strCommentId);

                try {
                    if (strMethod.equalsIgnoreCase("notification_comment_message_edit")) {
                        try {
                            // The first ARGUMENTS row is the message to load into the edit bar.
                            final ArrayList<ContentValues> arrayList = intent.getParcelableArrayListExtra("ARGUMENTS");
                            showEditMessageView(arrayList.get(0));

                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "Exception in WS_NOTIFICATION_COMMENT_MESSAGE_EDIT : " + e);
                        }
                    }
                    if (strMethod.equalsIgnoreCase("notification_comment_message_edit_cancel")) {
                        cancelEditMessageView();
                    }
                    if (strMethod.equalsIgnoreCase("notification_comment_message_delete")) {
                        try {
                            final ArrayList<ContentValues> arrayList = intent.getParcelableArrayListExtra("ARGUMENTS");
                            // The first ARGUMENTS row is handed to StreamHandler, which asks the
                            // user to confirm the delete.
                            StreamHandler.getInstance().deleteMessageConfirmation(CMSessionDetailsActivity.this, arrayList.get(0));

                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "Exception in WS_NOTIFICATION_COMMENT_MESSAGE_DELETE : " + e);
                        }
                    }

                    if (strMethod.equalsIgnoreCase("notification_error_response")) {

                        // The error text is handled by the base class against the message
                        // adapter's current selection.
                        onErrorResponse(strUser, cmMsgDetailsAdapter.getWSCab());
                    }

                    if (strMethod.equalsIgnoreCase("notification_msg_update_delete_success")) {
                        try {
                            // The inherited chatAdapter's selection is cleared here and the loader
                            // is hidden before the result toast is chosen.
                            if (chatAdapter.getWSCab() != null) {
                                chatAdapter.getWSCab().clearCAB();
                            }
                            LoadingIndicator.getLoader().hideProgress();
                            if (strUser != null && strUser.equalsIgnoreCase("ws_notification_on_message_deleted")) {


                                final String[] arrayList = intent.getStringArrayExtra("ARGUMENTS");
                                // The first ARGUMENTS value chooses the wording. For example, "0"
                                // or "20" gives "Message successfully deleted", while "3" or an
                                // empty array gives "Item successfully deleted". A non-numeric
                                // value throws and is logged.
                                if (arrayList.length > 0 && (Integer.parseInt(arrayList[0]) == 0 || Integer.parseInt(arrayList[0]) == 20)) {
                                    Toast.makeText(CMSessionDetailsActivity.this, "Message successfully deleted", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CMSessionDetailsActivity.this, "Item successfully deleted", Toast.LENGTH_SHORT).show();
                                }
                            } else if (strUser != null && strUser.equalsIgnoreCase("ws_notification_on_message_updated")) {
                                Toast.makeText(CMSessionDetailsActivity.this, "Message successfully edited", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_MSG_UPDATE_DELETE_SUCCESS : " + e);
                        }
                    }


                    if (strMethod.equalsIgnoreCase("notification_on_comment_message_updated")) {
                        try {
                            // Reloads header and history from the intent row, then hides the
                            // loader and clears the message adapter's selection.
                            getCMSessionDetailsFromDB();
                            LoadingIndicator.getLoader().hideProgress();
                            if (cmMsgDetailsAdapter.getWSCab() != null) {
                                cmMsgDetailsAdapter.getWSCab().clearCAB();
                            }
                        } catch (Exception e) {
                            WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_ON_MESSAGE_UPDATED : " + e);
                        }
                    }
                    if (strMethod.equalsIgnoreCase("notification_on_comment_message_deleted")) {
                        try {
                            // Same reload as for an update, without clearing any selection.
                            getCMSessionDetailsFromDB();
                            LoadingIndicator.getLoader().hideProgress();
                        } catch (Exception e) {
                            WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_ON_MESSAGE_DELETED : " + e);
                        }
                    }

                    if (strMethod.equalsIgnoreCase("notification_connecetme_tinyurl_info")) {
                        WSLog.writeErrLog(TAG, "WS_NOTIFICATION_CONNECETME_TINYURL :: " + strUser);
                        // The spinner started by requestConnectMeURL is hidden on both success and
                        // failure.
                        findViewById(R.id.progressbar).setVisibility(View.GONE);
                        // A non-empty link is shown and saved against the session id. An empty or
                        // null one reveals the retry action and hides copy.
                        if (strUser != null && !strUser.isEmpty()) {
                            findViewById(R.id.cm_sharelink).setVisibility(View.VISIBLE);
                            findViewById(R.id.cm_copy_url).setVisibility(View.VISIBLE);
                            findViewById(R.id.cm_retry_url).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.cm_sharelink)).setText(strUser);
                            ConnectMeHandler.getInstance().updateCM_URL_InDB(strUser, strSid);
                        } else {
                            findViewById(R.id.cm_retry_url).setVisibility(View.VISIBLE);
                            findViewById(R.id.cm_copy_url).setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Unable to load URL", Toast.LENGTH_SHORT).show();
                        }
                        // The link string is also passed to the base caption handler with the
                        // message adapter's selection.
                        onCaptionSuccessResponse(strUser, cmMsgDetailsAdapter.getWSCab());
                    }
                    if (strMethod.equalsIgnoreCase("notification_caption_edit_success")) {
                        onCaptionSuccessResponse(strUser, cmMsgDetailsAdapter.getWSCab());
                    }

                    if (strMethod.equalsIgnoreCase("notification_chat_delete_permissions_update")) {
                        // Rebinds the message rows so they reflect the changed delete permissions.
                        cmMsgDetailsAdapter.notifyDataSetChanged();
                    }
                    // Uses case-sensitive equals, unlike the other checks. The first ARGUMENTS
                    // element is cast to a map with keys "PARTICIPANTS_LIST" and
                    // "SESSION_HISTORY_lIST", spelled exactly as written.
                    if (strMethod.equals("notification_connect_session_history_update")) {
                        LoadingIndicator.getLoader().hideProgress();
                        final ArrayList arrayList = intent.getStringArrayListExtra("ARGUMENTS");
                        HashMap<String, ArrayList<ContentValues>> hashData = (HashMap<String, ArrayList<ContentValues>>) arrayList.get(0);
                        // The old list object is cleared before the field points to the map's
                        // list. Any other holder of the old list sees it empty.
                        cmParticipantsList.clear();


                        cmParticipantsList = hashData.get("PARTICIPANTS_LIST");
                        ArrayList<ContentValues> sessionHistoryList = hashData.get("SESSION_HISTORY_lIST");
                        // The shared history is replaced in place, so getArrayList and the rebuilt
                        // message adapter read the new rows.
                        StreamHandler.getInstance().commentsChatHistoryList.clear();
                        StreamHandler.getInstance().commentsChatHistoryList.addAll(sessionHistoryList);
                        updateAdapter();
                        updateAdapterCMMessage();
                    }


                    // Runs for every event: the message list is rebuilt on the UI thread only when
                    // MESSAGE equals this session's comment id. A null MESSAGE throws here and is
                    // logged, so no rebuild happens.
                    if (!strUser.equalsIgnoreCase(strCommentId)) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAdapterCMMessage();
                        }
                    });

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
                }

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }
    };

    /**
     * Binds one row per participant. It reads cmParticipantsList and cmModeratorAgentId straight
     * from the activity, so replacing either field is seen on the next bind.
     */
    public class ConnectMeDetailsAdapter extends RecyclerView.Adapter<ConnectMeDetailsAdapter.DataViewHolder> {

        public ImageLoader imageLoader = null;

        public ConnectMeDetailsAdapter(Context context) {

            // The image loader is built from the application context obtained through APPMediator.
            imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());

        }

        @Override
        public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DataViewHolder dataObjectHolder = null;
            try {
                // Reuses the buddy row layout. If inflation fails, the exception is logged and
                // null is returned.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.imgroup_settings_buddyview, parent, false);
                dataObjectHolder = new DataViewHolder(view);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
            }
            return dataObjectHolder;
        }

        @Override
        public void onBindViewHolder(DataViewHolder holder, int position) {
            try {
                String strAgentId = cmParticipantsList.get(position).getAsString("agentid");
                boolean isNonWsUser = false;
                try {
                    // Non-WS participants carry a prefixed id; keep only the part after the last underscore
                    if (strAgentId.contains("NONWSUSER_")) {
                        // Example: "NONWSUSER_abc_42" is cut at the last underscore to "_42", and
                        // removing the underscore leaves "42".
                        strAgentId = strAgentId.substring(strAgentId.lastIndexOf("_")).replace("_", "");
                        isNonWsUser = true;
                    }
                } catch (Exception e) {
                }
                // The avatar and display name are looked up with the shortened id for non-WS
                // participants.
                imageLoader.displayBuddyImage(strAgentId, holder.iv_buddyImg);

                String strCallerName = ContactsHandler.getInstance().getDisplayName(strAgentId);
                // The logged-in user's own row reads "You" instead of a contact name.
                if (strAgentId.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                    holder.tv_buddyname.setText("You");
                } else {
                    holder.tv_buddyname.setText(strCallerName);
                }
                // Every row shows a role label: "Moderator" when the id matches the session
                // moderator, otherwise "Remote User".
                holder.tv_admin.setVisibility(View.VISIBLE);
                if (cmModeratorAgentId.equalsIgnoreCase(strAgentId)) {
                    holder.tv_admin.setText("Moderator");
                } else {
                    holder.tv_admin.setText("Remote User");
                }


                if (isNonWsUser) {
                    // Non-WS participants have no presence, so both the status text and the icon
                    // are hidden.
                    holder.tv_status.setVisibility(View.GONE);
                    holder.iv_statusimg.setVisibility(View.GONE);
                } else {
                    String strStatus = ContactsHandler.getInstance().getStatus(strAgentId);
                    String strStatusText = strStatus;
                    // For a status like "x#Away", the text after the first "#" ("Away") is shown,
                    // while the icon uses the full string. A status such as "x#" splits into one
                    // part, throws, and is logged.
                    if (strStatus.indexOf("#") != -1) {
                        String[] strArr = strStatus.split("#");
                        strStatusText = strArr[1];
                    }
                    holder.tv_status.setText(strStatusText);
                    holder.iv_statusimg.setImageResource(MessengerHelper.getInstance().getBuddyStatusImage(strAgentId, strStatus));

                }


            } catch (
                    Exception e) {
                WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception  : " + e);
            }
        }


        @Override
        public int getItemCount() {
            // The count follows whatever list the field currently points to.
            return cmParticipantsList.size();
        }

        public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView tv_buddyname, tv_status, tv_admin;
            ImageView iv_buddyImg, iv_statusimg;

            public DataViewHolder(View itemView) {
                super(itemView);

                iv_buddyImg = itemView.findViewById(R.id.img_buddy);
                tv_buddyname = itemView.findViewById(R.id.txt_buddyname);
                iv_statusimg = itemView.findViewById(R.id.img_status);
                tv_status = itemView.findViewById(R.id.txt_status);
                tv_admin = itemView.findViewById(R.id.tv_admin);

                // Rows register themselves as click listeners, but onClick is empty, so taps do
                // nothing.
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
            }
        }
    }


    /**
     * The first call creates the adapter and attaches it; later calls only notify, which is enough
     * because the adapter reads the participants field each time.
     */
    public void updateAdapter() {
        try {
            if (detailsAdapter == null) {
                detailsAdapter = new ConnectMeDetailsAdapter(this);
                cmParticipantsRecyclerView.setAdapter(detailsAdapter);
            } else {
                detailsAdapter.notifyDataSetChanged();
            }

        } catch (
                Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateAdapter : " + e);
        }
    }

    /**
     * A new adapter is built every time, given the window name and the message list view, and
     * loaded before it is attached. Any selection held by the previous adapter is dropped.
     */
    public void updateAdapterCMMessage() {
        try {
            cmMsgDetailsAdapter = new CMChatWindowAdapter(this, getWindowName(), recyclerview_Connectme_Details);
            cmMsgDetailsAdapter.updateArrayList();
            recyclerview_Connectme_Details.setAdapter(cmMsgDetailsAdapter);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateAdapterCMMessage : " + e);
        }
    }

    public void showEditMessageView(ContentValues contentValues) {
        try {
            WSLog.writeInfoLog(TAG, "showEditMessageView :::: " + contentValues);
            // Delegates to the base overload, passing the send-message bar that hosts the edit
            // field.
            showEditMessageView(contentValues, findViewById(R.id.send_message_layout));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showEditMessageView] Exception :: " + e);
        }
    }

    public void cancelEditMessageView() {
        try {
            // Resets edit mode in order: flag off, bar hidden, text cleared, focus dropped, then
            // the keyboard closed using the field's window token.
            bIsEditMsg = false;
            findViewById(R.id.send_message_layout).setVisibility(View.GONE);
            typingarea.setText("");
            typingarea.clearFocus();
            InputMethodManager ime = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            ime.hideSoftInputFromWindow(typingarea.getWindowToken(), 0);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showEditMessageView] Exception :: " + e);
        }
    }


    /**
     * Asks the server for the session's share link when a network is available and shows a
     * spinner. The reply arrives as notification_connecetme_tinyurl_info. Without a network it
     * shows a toast and reveals the retry action.
     */
    private void requestConnectMeURL(){
        if (APPMediator.getInstance().isNetworkAvailable()) {
            findViewById(R.id.cm_retry_url).setVisibility(View.GONE);
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            ConnectMeHandler.getInstance().getConnectMeCopyURLFromServer(strSid);
        } else {
            Toast.makeText(CMSessionDetailsActivity.this, "Please check network connection.", Toast.LENGTH_SHORT).show();
            findViewById(R.id.progressbar).setVisibility(View.GONE);
            findViewById(R.id.cm_retry_url).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Orders participant rows by agentid string. A null id throws, is logged, and the pair counts
     * as equal (0).
     */
    class AgentIDComparator implements Comparator<ContentValues> {
        @Override
        public int compare(ContentValues c1, ContentValues c2) {
            int diff = 0;
            try {
                String strB1 = c1.getAsString("agentid");
                String strB2 = c2.getAsString("agentid");
                diff = strB1.compareTo(strB2);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[AgentIDComparator][onError] Exception " + e);
            }
            return diff;
        }
    }

}
