/*
 * Shows and drives a chat window for one phone number or, when the is_groupsms extra is set, for
 * an SMS group identified by its sid extra. onCreate reads and normalizes the intent extras,
 * publishes the window id to StreamHandler, registers one broadcast receiver for many notification
 * names and then asks StreamHandler to read messages from the database. The receiver sends numeric
 * notifications addressed to this window through a switch and every other notification through a
 * chain of name checks. Typed text and selected attachments leave through sendSMSMessage and
 * processToSendMMS, while the reply, edit and resend flags, smsCVObj and mmsPreviewAdapter carry
 * state between the receiver and those senders until resetSMSPreferences clears it.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldarix.mobile.adapters.ucc.MMSPreviewAdapter;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ImportedContactsHandler;
import com.veldarix.mobile.helper.PhoneContactsHandler;
import com.veldarix.mobile.helper.PlayerHelper;
import com.veldarix.mobile.helper.Store;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.smsgroup.SMSGroupHandler;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.SoftPhoneCallActivity;
import com.veldarix.mobile.uiactivity.contact.AddNonStreamContactActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.uiactivity.others.UserProfileActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.vanniktech.emoji.EmojiEditText;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Fills in the phone-number and SMS-group parts of ChatWindowActivity: it answers the window id,
 * window name and SMS/MMS queries the parent makes, and keeps a draft of the typed text in Store
 * between onPause and onResume, keyed by strPhnumber.
 */
public class NonStreamChatActivity extends ChatWindowActivity {

    /**
     * Tag for this class's log lines; the broadcast receiver below declares its own TAG, which
     * hides this one inside the receiver.
     */
    private static String TAG = "com.veldarix.mobile.uiactivity.chat.NonStreamChatActivity";

    /**
     * Contact key for titles, images, contact lookups and the no-chat text; onCreate normalizes
     * it, and a team-name notification can replace it while the window is open.
     */
    private String strTeamName = "";
    /**
     * Normalized phone number from the phnumber extra; outside SMS groups it is the window id, and
     * it is also the Store key for the draft text and the number checked by showORHideTypingArea.
     */
    private String strPhnumber = "";
    /**
     * Taken from the direct extra, defaulting to false; it selects the softphone path in
     * makeAudioCall, enables the status and profile handling in the toolbar, and picks the direct
     * wording in showTextNoChatHistory.
     */
    private boolean bIsDirect = false;
    private boolean bIsOwner = false;

    private Dialog dialog = null;

    /**
     * These three team fields are read only by showTextNoChatHistory; with their starting values
     * ("" and 0) none of its team branches match, so the no-chat view keeps whatever text it
     * already had.
     */
    String teamAccessibilty = "";
    int modeofJoin = 0;
    String teamContributor = "";
    /**
     * Set by setValusForReadOnly from a receiver notification: true only when the argument is
     * exactly "1".
     */
    boolean read_only_privilage = false;

    private LinearLayout ll_buddy_back_button;

    // MenuItem
    private MenuItem menuItem_Video = null;
    /**
     * Menu item fields are captured in onCreateOptionsMenu and stay null until the menu has been
     * built; onPrepareOptionsMenu and the option-disable notification use them, the latter inside
     * a try block that logs any failure.
     */
    private MenuItem menuItem_Notification_Settings = null;
    private MenuItem menuItem_All_Files = null;
    private MenuItem menuItem_My_Files = null;
    private MenuItem menuItem_Pinned_Items = null;
    private MenuItem menuItem_Send_As_Sms = null;

    /**
     * Built from the application context rather than this activity; setToolBarActions uses it to
     * draw the image keyed by strTeamName into the toolbar.
     */
    public ImageLoader imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());

    // MMS preview
    private RecyclerView rv_mms = null;
    /**
     * Created on the first updateMMS call and set back to null by resetSMSPreferences; a non-empty
     * adapter is what makes isMMSEnabled true and so sends sendSMSMessage down the attachment
     * path.
     */
    private MMSPreviewAdapter mmsPreviewAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup runs in one try block, so an exception part way through is only logged
        // and the window stays open with whatever had been set up before it.
        try {
            // The theme is applied before super.onCreate and setContentView so the inflated views
            // pick it up.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_groupchat_window);
            Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
            setSupportActionBar(toolbar);

            ll_buddy_back_button = (LinearLayout) findViewById(R.id.ll_buddy_back_button);

            strPhnumber = getIntent().getStringExtra("phnumber");
            strTeamName = getIntent().getStringExtra("tname");
            bIsDirect = getIntent().getBooleanExtra("direct", false);
            // The hasExtra check gives the same result as the default of getBooleanExtra; a
            // missing extra means a plain one-number chat.
            isSMSGroup = getIntent().hasExtra("is_groupsms") && getIntent().getBooleanExtra("is_groupsms", false);
            // Both the number and the team name go through the same normalization, so later
            // equalsIgnoreCase comparisons against incoming notification messages work on one
            // format.
            strPhnumber = ContactsHandler.getInstance().getNormalizedNumber(strPhnumber);

            strTeamName = ContactsHandler.getInstance().getNormalizedNumber(strTeamName);
            // The window id is the sid extra for SMS groups and the phone number otherwise; the
            // same choice is repeated in onResume, setToolBarActions, getWindowId,
            // updateUnreadCount and loadChatMessages and must be kept in step with them.
            StreamHandler.getInstance().setWindowId(isSMSGroup ? getIntent().getStringExtra("sid") : strPhnumber);

            // search function
            StreamHandler.getInstance().groupChatHistoryList.clear();
            String searchText = getIntent().getStringExtra("search_text");
            String strSearchSmsgId = getIntent().getStringExtra("searched_smsgid");
            // The search text and the searched message id are parked in StreamHandler; a positive
            // search selection position later makes the receiver reposition to the search result
            // instead of appending new messages.
            StreamHandler.getInstance().setStrSearchText(searchText);
            StreamHandler.getInstance().setStrSearchSmsgId(strSearchSmsgId);

            WSLog.writeErrLog(TAG, "onCreate :: " + strPhnumber + " : strTeamName : " + strTeamName);

            typingarea = (EmojiEditText) findViewById(R.id.typingarea);
            setOnClickSend_IME(typingarea);

            listview = (ListView) findViewById(R.id.listview_grpchat);

            rl_Sticky_Date_Header = (RelativeLayout) findViewById(R.id.rl_sticky_date_header);

            tv_Sticky_Date_Header = (TextView) findViewById(R.id.tv_sticky_date_header);

            swipe_Refresh_Layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

            // Hash tag users list
            cv_Hash_Tag_View = (CardView) findViewById(R.id.cv_hash_users);
            rv_Hash_Tag_Users = (RecyclerView) findViewById(R.id.rv_hash_users);
            rv_Hash_Tag_Users.setHasFixedSize(true);
            rv_Hash_Tag_Users.setLayoutManager(new LinearLayoutManager(this));


            // Swipe, text-change and scroll listeners are inherited helpers and are attached only
            // after every view they may touch has been looked up above.
            initSwipeListener();
            initTextChangeListener(typingarea);
            setListView_OnScrollListener(listview);

            typingarea.setHint(R.string.write_sms);

            // Caps what can be typed in the typing area at 900 characters.
            setEditTextMaxLength(typingarea, 900);
            // The name broadcast here differs from the
            // notification_update_group_chatwindow_destroy name this window registers for, so the
            // broadcast does not close this window.
            WSNotification.getInstance().sendNotification("notification_update_user_chatwindow_destroy", "destroy");

            // For an SMS group the SMS panel is opened at once with the window number and the
            // fromuser extra, and the group's DID list is loaded by its group_code extra; a later
            // group-details notification reloads the same list.
            if (isSMSGroup) {
                isGroupSMSNewChatInitiation = (getIntent().hasExtra("newSMSGroupChat") && getIntent().getBooleanExtra("newSMSGroupChat", false));
                String fromNumber = getIntent().getStringExtra("fromuser");
                enableSMSView(strPhnumber, fromNumber);
                SMSGroupHandler.getInstance().loadGroupDIDList(getIntent().getStringExtra("group_code"));
            }
            // The receiver is registered before the adapter is built and messages are loaded, so
            // notifications posted in answer to the load find it in place.
            this.registerNotifications();
            this.createChatWindowAdapter(false, false);
            this.loadChatMessages(this.getRearChatNotifyID());
            PushNotifications.getInstance().clearNotificationFromNotificationBar();
            showORHideTypingArea();
            // The custom back area in the toolbar behaves like the system back key.
            ll_buddy_back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            WSLog.writeInfoLog(TAG, "onCreate ::: " + StreamHandler.getInstance().getWindowId());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    /**
     * Binds the keyboard's Send action to the same paths as the send button: editMessage when an
     * edit is in progress, otherwise onClickSendMessage with no view.
     */
    private void
    setOnClickSend_IME(final EmojiEditText typingArea) {
        if (typingArea == null) {
            return;
        }
        try {
            typingArea.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only IME_ACTION_SEND is consumed; returning false for any other action
                    // leaves it to the default editor handling.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        if (bIsEditMsg) {
                            editMessage();
                        } else {
                            onClickSendMessage(null);
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setOnClickSend_IME] Exception : " + e);
        }
    }

    /**
     * Each return to the foreground refreshes the toolbar and unread count, reclaims the window id
     * (another window may have taken it) and clears this window's entries from the notification
     * bar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            setToolBarActions();
            updateUnreadCount();
            StreamHandler.getInstance().setWindowId(isSMSGroup ? getIntent().getStringExtra("sid") : strPhnumber);
            PushNotifications.getInstance().clearNotifications(isSMSGroup ? getIntent().getStringExtra("sid") : strPhnumber);

            // A stored draft is restored only when strCustomIM is null and not empty; when
            // strCustomIM is set the draft is not shown but is still discarded by the removal
            // below.
            if (strCustomIM == null) {
                String existingMessage = Store.getInstance().getMessageFromStreamMessageList(strPhnumber);
                if (existingMessage != null && !existingMessage.isEmpty()) {
                    typingarea.setText(existingMessage);
                }
            }
            // Removing the entry after the restore means a draft is brought back at most once;
            // onPause writes a fresh one each time the window is left.
            Store.getInstance().removeFromStreamMessageList(strPhnumber);
            showORHideTypingArea();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onResume] Exception : " + e);
        }
    }

    /**
     * Saves the current typing-area text under strPhnumber so onResume can restore it; an empty
     * string is stored as well, and for SMS groups the key is still the phone number rather than
     * the sid.
     */
    @Override
    protected void onPause() {
        super.onPause();

        WSLog.writeErrLog(TAG, "Came to On Pause ---------------");

        if (typingarea.getText() != null) {
            Store.getInstance().addToStreamMessageList(strPhnumber, typingarea.getText().toString());
        }
    }


    /**
     * Tears down what onCreate set up: the receiver registrations, the window id (passed as
     * strPhnumber), stored search values, the shared player objects and the shared unread-message
     * map.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unRegisterNotifications();
        StreamHandler.getInstance().clearWindowId(strPhnumber);
        this.clearSearchStoredValues();
        PlayerHelper.getInstance().destroyPlayerObjects();
        StreamHandler.getInstance().getUnreadMsgsMap().clear();
    }

    /**
     * Inflates the chat menu, keeps references to six items and hides all six, then shows audio
     * calling only for direct non-group chats and Add to contacts only for non-group chats whose
     * number has no imported-contact name.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            WSLog.writeInfoLog(TAG, "[onCreateOptionsMenu]  bIsOwner : " + bIsOwner + " bIsDirect : " + bIsDirect);
            ContentValues cvTeamObj = ContactsHandler.getInstance().getTeam(strPhnumber);
            if (cvTeamObj == null) {
                cvTeamObj = ContactsHandler.getInstance().getOthersTeam(strPhnumber);
                WSLog.writeInfoLog(TAG, "cvObj : " + cvTeamObj);
            }


            this.getMenuInflater().inflate(R.menu.menu_chat, menu);

            menuItem_Video = menu.findItem(R.id.videocallback);
            menuItem_Notification_Settings = menu.findItem(R.id.notification_settings);
            menuItem_All_Files = menu.findItem(R.id.all_files);
            menuItem_My_Files = menu.findItem(R.id.your_files);
            menuItem_Pinned_Items = menu.findItem(R.id.pin_items);
            menuItem_Send_As_Sms = menu.findItem(R.id.send_as_sms);


            menu.findItem(R.id.all_files).setVisible(false);
            menu.findItem(R.id.pin_items).setVisible(false);
            menuItem_Notification_Settings.setVisible(false);
            menu.findItem(R.id.your_files).setVisible(false);
            menuItem_Send_As_Sms.setVisible(false);
            menuItem_Video.setVisible(false);

            if (!isDirect() || !ContactsHandler.getInstance().haveSMSPrivilege()) {
                menuItem_Send_As_Sms.setVisible(false);
            }

            menu.findItem(R.id.audiocallback).setVisible(!isSMSGroup && bIsDirect);
            // getName returning null is taken to mean the number is not yet an imported contact,
            // which is when the add option is offered.
            if (!isSMSGroup && ImportedContactsHandler.getInstance().getName(strTeamName) == null) {
                menu.findItem(R.id.add_to_contacts).setVisible(true);
            } else {
                menu.findItem(R.id.add_to_contacts).setVisible(false);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onCreateOptionsMenu] : " + e);
        }
        // The super call runs even after an exception above, so a partly configured menu is still
        // shown.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs each time the menu is about to be shown; it can only hide Send as SMS, keeping it
     * hidden unless the chat is direct and the user holds the SMS privilege.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!isDirect() || !ContactsHandler.getInstance().haveSMSPrivilege()) {
            menuItem_Send_As_Sms.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The parent's handler runs first for every item; only Home reports the event as consumed, and
     * every other item returns false after its action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.audiocallback:
                makeAudioCall();
                break;
            case R.id.add_to_contacts:
                Intent addContactIntent = new Intent(NonStreamChatActivity.this, AddNonStreamContactActivity.class);
                // The contact screen receives the team name under the phnumber key, so the number
                // being added is the one shown in the title.
                addContactIntent.putExtra("phnumber", strTeamName);
                startActivity(addContactIntent);
                break;
            case R.id.pin_items:
                showPinnedItems();
                break;
            case R.id.all_files:
                showAllFiles();
                break;
            case R.id.your_files:
                showYourFiles();
                break;
        }
        return false;
    }


    /**
     * When a dialog is showing, it is resized to 80 percent of the new screen width and centred;
     * for example a 1080-pixel-wide screen gives a dialog 864 pixels wide with height wrapping its
     * content.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            if (dialog != null && dialog.isShowing()) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;

                dialog.getWindow().setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onConfigurationChanged] : " + e);
        }
    }


    /**
     * Returns a shallow copy of the shared history list, so the caller's list keeps its size when
     * StreamHandler clears or appends; the ContentValues entries themselves are shared.
     */
    @Override
    public ArrayList<ContentValues> getArrayList() {
        return (ArrayList<ContentValues>) StreamHandler.getInstance().groupChatHistoryList.clone();
    }


    /**
     * Unregisters the receiver first and then registers the same receiver for every notification
     * name it handles, so a repeated call does not add a second registration; the catch only logs,
     * leaving any names not yet registered unregistered.
     */
    private void registerNotifications() {
        try {
            this.unRegisterNotifications();

            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_group_chat_message");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_group_chat_outgoing_message");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_user_group_message_server_pending");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_previous_groupchat_message_server_pending");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_group_incoming_chat_message");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_update_group_reload_chat_message_completly");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_group_chat_message_sent_status");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_server_group_no_earlier_messages");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_server_group_chat_network_error");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_group_chat_picture_update");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_previous_groupchat_message");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_attachment_status");

            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_group_chatwindow_destroy");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_group_error");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_group_incoming_like_comment_message");


            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_typing_update");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_stream_loading_completed");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_im_status");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_reload_group_chat_message");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_group_chatwindow_finish");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_group_company_automatic_chatwindow_finish");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_picture_update");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_update_team_name");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_update_group_chat_option_disable");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_message_delete");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_on_message_updated");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_on_message_deleted");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_error_response");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_msg_update_delete_success");

            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_contact_info_update");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_nochat_message_update");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_typing_area_update_for_read_only");

            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_on_sms_send_another");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_on_sms_reply");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_on_sms_resend");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_on_sms_edit");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_on_mms_selection_update");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_on_cancel_mms");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_sms_feature_enable_disable");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_on_cancel_sms_msg");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_show_or_hide_keypad");

            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_voicemail_download_done");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_voicemail_download_failed");

            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_pause_voicemail_on_call");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_voicemail_playng_complete");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_chat_delete_permissions_update");

            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "notification_sms_permissions_update");
            WSNotification.getInstance().registerNotification(this.groupChatWindowBroadcastReceiver, "ws_notification_group_sms_details_edit_or_insert");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }


    /**
     * Removes this window's receiver with a single call; it is used both before re-registering and
     * in onDestroy.
     */
    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(this.groupChatWindowBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    /**
     * One receiver handles every registered notification. Messages that are numeric and match this
     * window go through the switch and return; all other notifications fall through to the
     * separate if blocks, which compare names ignoring case.
     */
    private BroadcastReceiver groupChatWindowBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "NonStreamChatActivity.groupChatWindowBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // METHOD names the notification and MESSAGE carries its payload; a missing METHOD
                // makes the first equalsIgnoreCase throw, which the outer catch logs.
                String strMethod = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "[processResponse] Method : " + strMethod + ", strMessage : " + strMessage + ", strPhnumber : " + strPhnumber);

                // runOnUiThread calls run() on the Thread object directly, so no new thread is
                // started and finish happens on the UI thread; processing of the intent continues
                // below.
                if (strMethod.equalsIgnoreCase("notification_update_group_chatwindow_destroy")) {
                    Thread notifyThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    runOnUiThread(notifyThread);
                }

                String group_code = null;
                String sid = null;
                // group_code and sid stay null outside SMS groups, which keeps the group-code
                // trimming and the sid match from applying to one-number chats.
                if (isSMSGroup) {
                    group_code = getIntent().getStringExtra("group_code");
                }
                if (isSMSGroup) {
                    sid = getIntent().getStringExtra("sid");
                }

                // A message counts as a number only when it has more than three characters, all
                // digits: "5551234" qualifies, while "123" (too short) and "+5551234" (not all
                // digits) do not.
                boolean isDIDorNumber = strMessage != null && (strMessage.length() > 3) && StringUtils.isNumeric(strMessage);
                boolean isSMSSid = sid != null && isDIDorNumber && (sid.equalsIgnoreCase(strMessage) || strPhnumber.equalsIgnoreCase(strMessage));

                if (group_code != null && isDIDorNumber && strMessage.startsWith(group_code)) {
                    // sending group code instead of number
                    strMessage = strMessage.substring(strMessage.indexOf(group_code), strMessage.length() - 1);
                }
                // For one-number chats sid is null, so isSMSSid starts false and is decided here
                // by comparing the message with the window's phone number.
                if (!isSMSSid && isDIDorNumber) {
                    isSMSSid = strPhnumber.equalsIgnoreCase(strMessage);
                }

                // A numeric message matching this window is handled as a chat update; everything else by the general handlers below
                boolean isForThisWindow = (!isSMSSid && isDIDorNumber) ? strTeamName.equalsIgnoreCase(strMessage) : isSMSSid;
                // Example: a window with strPhnumber "5551234" receiving MESSAGE "5551234" is
                // handled by the switch; MESSAGE "hello" is neither numeric nor a sid match, so it
                // goes to the general handlers.
                if (isForThisWindow) {
                    WSLog.writeInfoLog(TAG, "strMethod :: " + strMethod);
                    // The switch compares names case-sensitively, unlike the equalsIgnoreCase
                    // checks further down.
                    switch (strMethod) {
                        case "notification_update_group_chat_message":
                            // While a search result is selected, the list is positioned on it and
                            // onReceive returns without appending the new message.
                            if (StreamHandler.getInstance().getSearchSelectionPos() > 0) {
                                updateSearchSelectionPosition();
                                return;
                            }
                            // With no unread messages the new message is appended and the
                            // empty-chat text refreshed; otherwise the list is positioned on the
                            // unread marker instead.
                            if (StreamHandler.getInstance().getUnreadCount() <= 0) {
                                updateAdapterData(false);
                                setTextNoChat();
                            } else {
                                updateUnreadCountPosition();
                            }
                            break;
                        case "notification_update_group_chat_outgoing_message":
                            WSLog.writeInfoLog(TAG, "WS_NOTIFICATION_UPDATE_GROUP_CHAT_OUTGOING_MESSAGE :: ");
                            updateAdapterData(false);
                            setTextNoChat();
                            break;
                        case "notification_update_group_incoming_chat_message":
                            updateAdapterData(true);
                            setTextNoChat();
                            break;
                        case "ws_notification_update_group_reload_chat_message_completly":
                            try {
                                // A complete reload empties the shared history list and reads
                                // again from the rear notify id, the same start point onCreate
                                // uses.
                                StreamHandler.getInstance().groupChatHistoryList.clear();
                                loadChatMessages(getRearChatNotifyID());
                            } catch (Exception e) {
                                WSLog.writeInfoLog(TAG, "Exception in complete load of chat window..." + e);
                            }
                            break;
                        case "notification_update_group_chat_message_sent_status":
                            reloadAdapterData();
                            break;
                        case "notification_connectme_update":
                            reloadAdapterData();
                            break;
                        case "notification_update_user_group_message_server_pending":
                            if (StreamHandler.getInstance().getSearchSelectionPos() > 0) {
                                updateSearchSelectionPosition();
                                return;
                            }
                            if (StreamHandler.getInstance().getUnreadCount() <= 0) {
                                // The server-pending variant adds messages through the
                                // previous-messages path, gated by the same search and unread
                                // checks as a new chat message.
                                updateAdapterDataWithPreviousMessages(true);
                            } else {
                                updateUnreadCountPosition();
                            }
                            break;
                        case "notification_update_attachment_status":
                        case "notification_update_location_status":
                            reloadAdapterData();
                            break;
                        case "notification_update_previous_groupchat_message":
                            updateAdapterDataWithPreviousMessages(false);
                            break;
                        case "notification_update_previous_groupchat_message_server_pending":
                            updateAdapterDataWithPreviousMessages(true);
                            break;
                        case "notification_update_server_group_no_earlier_messages":
                            updateNoEarlierMessages();
                            break;
                        case "notification_update_server_group_chat_network_error":
                            updateNetWorkErrorOnLoading();
                            break;
                        case "notification_group_error":
                            displayErrorAlert(strMessage);
                            break;
                        case "notification_typing_update":
                            // Typing status is updated on the UI thread, with its own try block so
                            // a failure there is logged separately.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateTypingStatus();
                                    } catch (Exception e) {
                                        WSLog.writeErrLog(TAG, "Exception in onReceive :: WS_NOTIFICATION_TYPING_UPDATE " + e);
                                    }
                                }
                            });
                            break;
                        case "notification_stream_loading_completed":
                            updateUnreadCountPosition();
                            updateUnreadCount();
                            break;
                        case "notification_reload_group_chat_message":
                            reloadOnlyAdapterData();
                            break;
                        case "notification_update_group_incoming_like_comment_message": {
                            // Only the first ContentValues in the list is used; an empty list
                            // makes get(0) throw, which the outer catch logs.
                            ArrayList<ContentValues> messages = intent.getParcelableArrayListExtra("ARGUMENTS");
                            WSLog.writeErrLog(TAG, "arrayList :::: " + messages);
                            if (messages != null) {
                                WSLog.writeErrLog(TAG, "arrayList 1111:::: ");
                                ContentValues cvObj = messages.get(0);
                                updateLikesCommentsUnreadCount(cvObj);
                            }
                            break;
                        }
                        case "notification_update_group_chatwindow_finish": {
                            Thread notifyThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            runOnUiThread(notifyThread);
                            break;
                        }
                        // notification for team change name, update in adapter for actionbar and send message
                        case "notification_update_team_name": {
                            // The first argument replaces strTeamName, which later titles, images
                            // and contact checks use; the toolbar and adapter are refreshed only
                            // for non-direct windows.
                            String[] arguments = intent.getStringArrayExtra("ARGUMENTS");
                            strTeamName = arguments[0];

                            if (!isDirect()) {
                                updateTeamName();
                            }
                            break;
                        }
                        case "ws_notification_update_group_chat_option_disable":
                            try {
                                // The first argument selects the layout: "1" shows the send bar
                                // and three menu items, "0" hides them, "2" shows pinned items and
                                // hides the join button, and "3" hides only the send bar; any
                                // other value changes nothing.
                                String arguments = intent.getStringArrayExtra("ARGUMENTS")[0];
                                if (arguments.trim().equals("1")) {
                                    (findViewById(R.id.send_message_layout)).setVisibility(View.VISIBLE);
                                    menuItem_Notification_Settings.setVisible(true);
                                    menuItem_All_Files.setVisible(true);
                                    menuItem_My_Files.setVisible(true);
                                    menuItem_Pinned_Items.setVisible(false);
                                } else if (arguments.trim().equals("0")) {
                                    (findViewById(R.id.send_message_layout)).setVisibility(View.GONE);
                                    menuItem_Notification_Settings.setVisible(false);
                                    menuItem_All_Files.setVisible(false);
                                    menuItem_My_Files.setVisible(false);
                                    menuItem_Pinned_Items.setVisible(false);
                                } else if (arguments.trim().equals("2")) {
                                    menuItem_Pinned_Items.setVisible(true);
                                    TextView tv_join = (TextView) findViewById(R.id.self_join_button);
                                    tv_join.setVisibility(View.GONE);
                                } else if (arguments.trim().equals("3")) {
                                    (findViewById(R.id.send_message_layout)).setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_UPDATE_GROUP_CHAT_OPTION_DISABLE : " + e);
                            }
                            break;
                        case "ws_notification_update_self_join_button":
                            try {
                                // The join button is shown only for the argument "1"; every other
                                // value hides it.
                                String arg = intent.getStringArrayExtra("ARGUMENTS")[0].trim();
                                if (arg.equals("1")) {
                                    TextView tv_join = (TextView) findViewById(R.id.self_join_button);
                                    tv_join.setVisibility(View.VISIBLE);
                                } else {
                                    TextView tv_join = (TextView) findViewById(R.id.self_join_button);
                                    tv_join.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_UPDATE_GROUP_CHAT_OPTION_DISABLE : " + e);
                            }
                            break;
                        case "ws_notification_on_message_updated":
                            try {
                                reloadAdapterData();
                                LoadingIndicator.getLoader().hideProgress();
                            } catch (Exception e) {
                                WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_ON_MESSAGE_UPDATED : " + e);
                            }
                            break;
                        case "ws_notification_on_message_deleted":
                            try {
                                reloadAdapterData();
                                LoadingIndicator.getLoader().hideProgress();
                            } catch (Exception e) {
                                WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_ON_MESSAGE_DELETED : " + e);
                            }
                            break;
                        case "ws_notification_nochat_message_update":
                            try {
                                // The first argument is passed on as is; "1" shows the no-chat
                                // text and anything else hides it.
                                String strNoChatMessageIndicator = intent.getStringArrayExtra("ARGUMENTS")[0].toString().trim();
                                showTextNoChatHistory(strNoChatMessageIndicator);
                            } catch (Exception e) {
                            }
                            break;
                        case "ws_notification_typing_area_update_for_read_only":
                            try {
                                String strReadStatus = intent.getStringArrayExtra("ARGUMENTS")[0].toString().trim();
                                setValusForReadOnly(strReadStatus);
                            } catch (Exception e) {
                            }
                            break;
                        case "ws_notification_on_sms_reply":
                            try {
                                // The reply flag and smsCVObj are set before the SMS panel opens,
                                // so a later send knows which message is being answered; here the
                                // panel gets the original from number first.
                                isSMSReply = true;
                                ArrayList<ContentValues> messages = intent.getParcelableArrayListExtra("ARGUMENTS");
                                ContentValues cvObj = messages.get(0);

                                String strMsg = cvObj.getAsString("msg");
                                JSONObject obj = new JSONObject(strMsg);

                                String strToNumber = obj.getString("to");
                                String strFromNumber = obj.getString("from");

                                smsCVObj = cvObj;
                                enableSMSView(strFromNumber, strToNumber);
                            } catch (Exception e) {
                                WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_SMS_REPLY] Exception : " + e);
                            }
                            break;
                        case "ws_notification_on_mms_selection_update":
                            try {
                                // The raw list from the intent is handed to the preview adapter;
                                // in this path smsCVObj is not given an mms_path.
                                ArrayList mmsSelectedList = intent.getParcelableArrayListExtra("ARGUMENTS");
                                updateMMS(mmsSelectedList);
                            } catch (Exception e) {
                                WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_MMS_SELECTION_UPDATE] Exception : " + e);
                            }
                            break;
                        case "ws_notification_on_cancel_mms":
                            try {
                                onCancelMMS();
                            } catch (Exception e) {
                                WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_CANCEL_MMS] Exception : " + e);
                            }
                            break;
                        default:
                            break;
                    }
                    // Window-specific notifications never reach the general handlers below, so
                    // each name is acted on once per intent.
                    return;
                }

                // While the web socket is disconnected, every general notification refreshes the
                // toolbar status of a direct, non-group chat.
                if (!WSWebSocket.getInstance().isConnected() && !isSMSGroup && bIsDirect) {
                    updateBuddyStatusInActionBar();
                }

                // Contact details changed: rebuild the toolbar title and redraw the rows for
                // direct chats only.
                if (strMethod.equalsIgnoreCase("ws_notification_contact_info_update") && bIsDirect) {
                    try {
                        setToolBarActions();
                        reloadOnlyAdapterData();
                    } catch (Exception e) {
                    }
                }
                // on update group code for wssmsgroup
                if (strMethod.equalsIgnoreCase("ws_notification_group_sms_details_edit_or_insert") && isSMSGroup) {
                    SMSGroupHandler.getInstance().loadGroupDIDList(getIntent().getStringExtra("group_code"));
                }

                if (strMethod.equalsIgnoreCase("notification_picture_update")) {
                    reloadOnlyAdapterData();
                }

                if (strMethod.equalsIgnoreCase("notification_update_im_status") && !isSMSGroup && bIsDirect) {
                    updateBuddyStatusInActionBar();
                }

                // The first ContentValues names the message to delete; confirming it is left to
                // StreamHandler with this activity as its context.
                if (strMethod.equalsIgnoreCase("ws_notification_message_delete")) {
                    try {
                        ArrayList<ContentValues> messages = intent.getParcelableArrayListExtra("ARGUMENTS");
                        ContentValues cvObj = messages.get(0);
                        deleteMessageConfirmation(cvObj);
                    } catch (Exception e) {
                    }
                }


                if (strMethod.equalsIgnoreCase("notification_error_response")) {
                    onErrorResponse(strMessage);
                }

                // Clears the CAB selection and the progress indicator, then picks a toast from
                // MESSAGE; for deletions a first argument of 0 or 20 gives the message wording and
                // any other number the item wording, while a non-numeric argument throws and is
                // logged.
                if (strMethod.equalsIgnoreCase("notification_msg_update_delete_success")) {
                    try {
                        if (chatAdapter.getWSCab() != null) {
                            chatAdapter.getWSCab().clearCAB();
                        }
                        LoadingIndicator.getLoader().hideProgress();

                        if (strMessage != null && strMessage.equalsIgnoreCase("ws_notification_on_message_deleted")) {
                            String[] arguments = intent.getStringArrayExtra("ARGUMENTS");
                            if (arguments.length > 0 && ((Integer.parseInt(arguments[0]) == 0) || (Integer.parseInt(arguments[0]) == 20))) {
                                Toast.makeText(NonStreamChatActivity.this, "Message successfully deleted", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(NonStreamChatActivity.this, "Item successfully deleted", Toast.LENGTH_SHORT).show();
                            }
                        } else if (strMessage != null && strMessage.equalsIgnoreCase("ws_notification_on_message_updated")) {
                            Toast.makeText(NonStreamChatActivity.this, "Message successfully edited", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_MSG_UPDATE_DELETE_SUCCESS : " + e);
                    }
                }

                if (strMethod.equalsIgnoreCase("ws_notification_on_message_updated")) {
                    try {
                        reloadAdapterData();
                        LoadingIndicator.getLoader().hideProgress();
                    } catch (Exception e) {
                        WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_ON_MESSAGE_UPDATED : " + e);
                    }

                }

                if (strMethod.equalsIgnoreCase("ws_notification_on_message_deleted")) {
                    try {
                        reloadAdapterData();
                        LoadingIndicator.getLoader().hideProgress();
                    } catch (Exception e) {
                        WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_ON_MESSAGE_DELETED : " + e);
                    }
                }

                // Prepares a fresh SMS to the same to number: reply is cleared, resend set and
                // smsCVObj left as it is; for one-number chats a non-empty smspersistdid
                // preference replaces the from number.
                if (strMethod.equalsIgnoreCase("ws_notification_on_sms_send_another")) {
                    try {
                        isSMSReply = false;
                        isSMSReSend = true;
                        ArrayList<ContentValues> messages = intent.getParcelableArrayListExtra("ARGUMENTS");
                        ContentValues cvObj = messages.get(0);

                        String strMsg = cvObj.getAsString("msg");
                        JSONObject obj = new JSONObject(strMsg);

                        String strToNumber = obj.getString("to");
                        String strFromNumber = obj.getString("from");
                        if (!isSMSGroup) {
                            String alternateFromNumber = WSSharePreferences.getInstance().getParam("smspersistdid");
                            if (alternateFromNumber != null && !alternateFromNumber.isEmpty()) {
                                strFromNumber = alternateFromNumber;
                            }
                        }

                        enableSMSView(strToNumber, strFromNumber);
                        showHideKeyBoard(true, typingarea);

                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_SMS_SEND_ANOTHER] Exception : " + e);
                    }
                }

                // Outside SMS groups the panel opens with to then from and the message is
                // processed for sending at once; in groups the numbers are passed swapped and the
                // user types the reply.
                if (strMethod.equalsIgnoreCase("ws_notification_on_sms_reply")) {
                    try {
                        isSMSReply = true;
                        ArrayList<ContentValues> messages = intent.getParcelableArrayListExtra("ARGUMENTS");
                        ContentValues cvObj = messages.get(0);

                        String strMsg = cvObj.getAsString("msg");
                        JSONObject obj = new JSONObject(strMsg);

                        String strToNumber = obj.getString("to");
                        String strFromNumber = obj.getString("from");

                        smsCVObj = cvObj;
                        if (!isSMSGroup) {
                            enableSMSView(strToNumber, strFromNumber);
                            processAndSendAsSMSMessage();
                        } else {
                            enableSMSView(strFromNumber, strToNumber);
                        }

                        showHideKeyBoard(true, typingarea);

                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_SMS_REPLY] Exception : " + e);
                    }
                }

                // Resend keeps the original ContentValues in smsCVObj and opens the panel with its
                // to and from numbers.
                if (strMethod.equalsIgnoreCase("ws_notification_on_sms_resend")) {
                    try {
                        isSMSReSend = true;
                        ArrayList<ContentValues> messages = intent.getParcelableArrayListExtra("ARGUMENTS");
                        ContentValues cvObj = messages.get(0);

                        String strMsg = cvObj.getAsString("msg");
                        JSONObject obj = new JSONObject(strMsg);

                        String strToNumber = obj.getString("to");
                        String strFromNumber = obj.getString("from");

                        smsCVObj = cvObj;
                        enableSMSView(strToNumber, strFromNumber);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_SMS_RESEND] Exception : " + e);
                    }
                }

                // Edit reuses the original message: the inner msg JSON supplies the numbers and
                // the text, which is placed in the typing area with the cursor at its end before
                // the keyboard is forced open; sendSMSMessage then takes its edit path.
                if (strMethod.equalsIgnoreCase("ws_notification_on_sms_edit")) {
                    try {
                        isSMSEdit = true;
                        ArrayList<ContentValues> messages = intent.getParcelableArrayListExtra("ARGUMENTS");
                        ContentValues cvObj = messages.get(0);

                        String strMsg = cvObj.getAsString("msg");
                        JSONObject obj = new JSONObject(strMsg);

                        String strToNumber = obj.getString("to");
                        String strFromNumber = obj.getString("from");

                        smsCVObj = cvObj;
                        enableSMSView(strToNumber, strFromNumber);

                        String strTypingMsg = obj.getString("msg");
                        typingarea.setText(strTypingMsg);
                        typingarea.setSelection(strTypingMsg.length());
                        typingarea.requestFocus();

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_SMS_EDIT] Exception : " + e);
                    }
                }

                // The first selected path is copied into smsCVObj after the previews are updated;
                // with smsCVObj null or an empty list this throws and is logged, leaving the
                // previews already updated.
                if (strMethod.equalsIgnoreCase("ws_notification_on_mms_selection_update")) {
                    try {
                        ArrayList<String> mmsSelectedList = intent.getStringArrayListExtra("ARGUMENTS");
                        updateMMS(mmsSelectedList);
                        smsCVObj.put("mms_path", mmsSelectedList.get(0));//in case of mms, we need to add mms_path to smsCv
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_MMS_SELECTION_UPDATE] Exception : " + e);
                    }
                }

                // Closes the SMS panel and drops any attachments; onCancelSMS itself calls
                // onCancelMMS, and this block calls it once more.
                if (strMethod.equalsIgnoreCase("ws_notification_on_cancel_sms_msg")) {
                    try {
                        onCancelSMS(null);
                        onCancelMMS();
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_CANCEL_SMS] Exception : " + e);
                    }
                }


                if (strMethod.equalsIgnoreCase("ws_notification_on_cancel_mms")) {
                    try {
                        onCancelMMS();
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_CANCEL_MMS] Exception : " + e);
                    }
                }

                if (strMethod.equalsIgnoreCase("ws_notification_sms_feature_enable_disable")) {
                    try {
                        showORHideTypingArea();
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_SMS_FEATURE_ENABLED] Exception : " + e);
                    }
                }

                // Boolean.valueOf gives true only for "true" in any letter case; any other text,
                // null included, hides the keyboard.
                if (strMethod.equalsIgnoreCase("ws_notification_show_or_hide_keypad")) {
                    try {
                        String strMsgs = intent.getStringExtra("MESSAGE");
                        showHideKeyBoard(Boolean.valueOf(strMsgs), typingarea);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_CANCEL_SMS] Exception : " + e);
                    }
                }

                // The first argument is the downloaded file name; its extension is cut to get the
                // voicemail id, e.g. "vm42.wav" gives "vm42". Playback is prepared only when that
                // id matches the currently selected voicemail, ignoring case; a name with no dot
                // makes subSequence throw, which is logged.
                if (strMethod.equalsIgnoreCase("notification_voicemail_download_done")) {
                    try {
                        ArrayList messages = intent.getParcelableArrayListExtra("ARGUMENTS");
                        String downLoadPath = (String) messages.get(0);

                        String filenameWithFullPath = downLoadPath;
                        downLoadPath = downLoadPath.subSequence(0, downLoadPath.lastIndexOf(".")).toString();

                        if (downLoadPath == null || PlayerHelper.getInstance().getCurrentPlayVMId() == null) {
                            return;
                        }

                        if (!PlayerHelper.getInstance().getCurrentPlayVMId().equalsIgnoreCase(downLoadPath)) {
                            return;
                        }


                        // The playable file sits under the app-specific external files directory,
                        // the SB_UCC_FOLDER subfolder and Media/Voicemails/, using the name with
                        // its extension.
                        String filePath = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Media/Voicemails/" + filenameWithFullPath;

                        PlayerHelper.getInstance().setFileReadyToPlay(true);

                        PlayerHelper.getInstance().setDownLoadPath(filePath);
                        PlayerHelper.getInstance().preparePlayAudioPlayer(downLoadPath);

                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_VOICEMAIL_DOWNLOAD_DONE] Exception : " + e);
                    }
                }

                if (strMethod.equalsIgnoreCase("notification_voicemail_download_failed")) {
                    Toast.makeText(NonStreamChatActivity.this, "There is some problem. Please try again.", Toast.LENGTH_LONG).show();
                }

                if (strMethod.equalsIgnoreCase("notification_pause_voicemail_on_call")) {
                    PlayerHelper.getInstance().pauseWhenOnCall();
                }

                if (strMethod.equalsIgnoreCase("notification_voicemail_playng_complete")) {
                    reloadAdapterData();
                }

                if (strMethod.equalsIgnoreCase("notification_chat_delete_permissions_update")) {
                    chatAdapter.notifyDataSetChanged();
                }

                // A change in SMS permission rebuilds the menu, redraws the rows and resets the
                // typing area; since isSMSEnabled is always true here, the inner block runs
                // whenever the privilege is now missing.
                if (strMethod.equalsIgnoreCase("notification_sms_permissions_update")) {
                    invalidateOptionsMenu();
                    chatAdapter.notifyDataSetChanged();
                    showORHideTypingArea();
                    if (!ContactsHandler.getInstance().haveSMSPrivilege() && (isSMSEnabled() ||
                            (mSMSInputDialog != null && mSMSInputDialog.isShowing()))) {
                        if (mSMSInputDialog != null && mSMSInputDialog.isShowing()) {
                            mSMSInputDialog.dismiss();
                        }
                        if (isSMSEnabled()) {
                            onCancelSMS(null);
                        }
                        showDialogForDisableSMSFeature("You cannot send SMS as this feature is disabled.");
                    }
                }

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
            }
        }
    };


    /**
     * Shows an alert only for the mobile_chathistory and mobile_imgroupdetails error names; any
     * other value returns without a dialog, and a null value throws and is logged.
     */
    public void displayErrorAlert(final String error) {
        try {
            WSLog.writeInfoLog(TAG, "[displayErrorAlert] :: " + error);
            if (!error.equalsIgnoreCase("mobile_chathistory") && !error.equalsIgnoreCase("mobile_imgroupdetails")) {
                return;
            }

            // The Thread is used only as a Runnable: runOnUiThread runs it on the UI thread, which
            // the dialog needs.
            Thread notifyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NonStreamChatActivity.this);
                        builder.setTitle("Alert").setMessage("Unable to connect to server. Please try again.")
                                .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.create().show();

                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in displayErrorAlert : " + e);
                    }
                }
            });
            runOnUiThread(notifyThread);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[displayErrorAlert] Exception : " + e);
        }
    }


    /**
     * Pushes the new strTeamName into the adapter, rebuilds the toolbar on the UI thread since the
     * caller may be on another thread, and asks for the menu to be rebuilt.
     */
    private void updateTeamName() {
        try {
            // update team name in adapter
            chatAdapter.updateTeamName(strTeamName);
            // update team name in actionbar title
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setToolBarActions();
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[updateTeamName] Exception 1 : " + e);
                    }
                }
            });
            invalidateOptionsMenu();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateTeamName] Exception : " + e);
        }
    }


    /**
     * Fills the toolbar for the current window. One-number chats take their title from the
     * imported contact name, then the phone contact name, then the raw number; SMS groups take it
     * from the group_title extra and show the contact name plus number as subtitle.
     */
    public void setToolBarActions() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);

            ImageView iv_buddyImg = (ImageView) toolbar.findViewById(R.id.iv_ab_buddyimg);
            imageLoader.displayBuddyImage(strTeamName, iv_buddyImg);
            String buddyTitle = null;
            if (!isSMSGroup) {
                buddyTitle = ImportedContactsHandler.getInstance().getName(strTeamName);
                if (buddyTitle == null) {
                    buddyTitle = PhoneContactsHandler.getInstance().getName(strTeamName);
                }
                if (buddyTitle == null) {
                    buddyTitle = strTeamName;
                }
            } else {
                buddyTitle = getIntent().getStringExtra("group_title");
                ((TextView) findViewById(R.id.tv_ab_subtitle)).setVisibility(View.VISIBLE);
                ImageView iv_buddy_img = (ImageView) findViewById(R.id.iv_ab_buddyimg);
                // For SMS groups the avatar is narrowed to 15 pixels and made invisible, so it
                // still takes a little space but shows nothing.
                iv_buddy_img.getLayoutParams().width = 15;
                iv_buddy_img.setVisibility(View.INVISIBLE);

                String strDisplayName = ContactsHandler.getInstance().getDisplayName(strTeamName);
                String strSubtitle = strDisplayName;
                // The number is appended only when the display name differs from it: "Ann" for
                // "5551234" gives "Ann [5551234]", while a name equal to the number shows the
                // number once.
                if (!strDisplayName.equalsIgnoreCase(strTeamName)) {
                    strSubtitle += " [" + strTeamName + "]";
                }
                TextView tv_title = (TextView) toolbar.findViewById(R.id.tv_ab_subtitle);
                tv_title.setText(strSubtitle);
            }

            TextView title = (TextView) toolbar.findViewById(R.id.tv_ab_title);
            title.setText(buddyTitle);

            if (!isSMSGroup && bIsDirect) {
                updateBuddyStatusInActionBar();
            }
            // Building the toolbar also reclaims the window id, so refreshes triggered by
            // notifications keep this window marked as the open one.
            StreamHandler.getInstance().setWindowId(isSMSGroup ? getIntent().getStringExtra("sid") : strPhnumber);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setToolbarActions] Exception : " + e);
        }
    }


    /**
     * Hides the status icon and shows the number as subtitle only when a contact name exists for
     * it, since the title then holds the name; it also makes the toolbar open the profile screen
     * with the contact extras this window was started with.
     */
    private void updateBuddyStatusInActionBar() {
        try {
            findViewById(R.id.iv_ab_statusicon).setVisibility(View.GONE);
            Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
            String name = ImportedContactsHandler.getInstance().getName(strTeamName);
            if (name == null) {
                name = PhoneContactsHandler.getInstance().getName(strTeamName);
            }
            if (name == null) {
                toolbar.findViewById(R.id.tv_ab_subtitle).setVisibility(View.GONE);
            } else {
                toolbar.findViewById(R.id.tv_ab_subtitle).setVisibility(View.VISIBLE);
                TextView title = (TextView) toolbar.findViewById(R.id.tv_ab_subtitle);
                title.setText(strTeamName);
            }

            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        WSLog.writeInfoLog(TAG, "strTeamName ::::: " + strTeamName +
                                " \n NUMBERS : " + getIntent().getStringExtra("NUMBERS") +
                                " \n CALL_TO_NUMBER : " + getIntent().getStringExtra("CALL_TO_NUMBER"));
                        Intent intent = new Intent(NonStreamChatActivity.this, UserProfileActivity.class);
                        intent.putExtra("buddyname", strTeamName);
                        intent.putExtra("non_stream", true);
                        // Each contact extra is forwarded only when present in the starting
                        // intent, so the profile screen can tell a missing value from a false one.
                        if (NonStreamChatActivity.this.getIntent().hasExtra("NUMBERS")) {
                            intent.putExtra("NUMBERS", NonStreamChatActivity.this.getIntent().getStringExtra("NUMBERS"));
                        }
                        if (NonStreamChatActivity.this.getIntent().hasExtra("phone_contact")) {
                            intent.putExtra("phone_contact", NonStreamChatActivity.this.getIntent().getBooleanExtra("phone_contact", false));
                        }
                        if (NonStreamChatActivity.this.getIntent().hasExtra("imported_contact")) {
                            intent.putExtra("imported_contact", NonStreamChatActivity.this.getIntent().getBooleanExtra("imported_contact", false));
                        }
                        if (NonStreamChatActivity.this.getIntent().hasExtra("CALL_TO_NUMBER")) {
                            intent.putExtra("CALL_TO_NUMBER", NonStreamChatActivity.this.getIntent().getStringExtra("CALL_TO_NUMBER"));
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[toolBar Click] Exception : " + e);
                    }
                }
            });
            invalidateOptionsMenu();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateBuddyStatusInActionBar] Exception : " + e);
        }
    }

    /**
     * Refuses while a native call is active. Direct chats build a list of numbers and hand it to
     * SoftPhoneHandler; other chats start a softphone call to an id built from strPhnumber and
     * open the call screen with the returned session id.
     */
    private void makeAudioCall() {
        try {
            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                Toast.makeText(this, WorldSmartAlerts.NATIVE_CALL_ALTERT, Toast.LENGTH_SHORT).show();
            } else {
                if (bIsDirect) {
                    String buddyname = APPMediator.getInstance().getSIPFormatedBuddyName(strTeamName);

                    String strNumbersArr = getIntent().getStringExtra("NUMBERS");
                    JSONArray jsonNumbers = new JSONArray();
                    // Numbers come from the NUMBERS extra when it is non-empty; otherwise from the
                    // phone contact's numberlist, then the imported contact, and as a last resort
                    // a single entry holding the trimmed SIP-formatted name with an empty type.
                    // Both contact lookups use the buddyname extra, not strTeamName.
                    if (strNumbersArr == null || strNumbersArr.isEmpty()) {
                        ContentValues cv = PhoneContactsHandler.getInstance().getBuddyDetails(getIntent().getStringExtra("buddyname"));
                        if (cv != null) {
                            jsonNumbers = new JSONArray(cv.getAsString("numberlist"));
                        } else {
                            cv = ImportedContactsHandler.getInstance().getBuddyDetails(getIntent().getStringExtra("buddyname"));
                            if (cv != null) {
                                jsonNumbers = ImportedContactsHandler.getInstance().getNumbers(cv);
                            } else {
                                JSONObject obj = new JSONObject();
                                obj.put("number", SoftPhoneHandler.getInstance().trimSpecialChars(buddyname));
                                obj.put("type", "");
                                jsonNumbers.put(obj);
                            }
                        }
                    } else {
                        jsonNumbers = new JSONArray(strNumbersArr);
                    }
                    WSLog.writeInfoLog(TAG, "strNumbersArr : " + strNumbersArr + " : strTeamName : " + strTeamName + " : strNumber : " + buddyname + " : jsonNumbers : " + jsonNumbers);
                    JSONObject callInfo = new JSONObject();
                    callInfo.put("NUMBERS", jsonNumbers.toString());
                    callInfo.put("CALL_TO_NUMBER", strTeamName);
                    SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(NonStreamChatActivity.this, callInfo, true, -1);
                } else {
                    if (!APPMediator.getInstance().isNetworkAvailable()) {
                        APPMediator.getInstance().showDialogForInternetCheck(this);
                        return;
                    }
                    // For strPhnumber "5551234" the id is "ptt-1-5551234-0-0".
                    String patchId = "ptt-1-" + strPhnumber + "-0-0";
                    String session_id = SoftPhoneHandler.getInstance().makeCall(this, patchId);
                    Intent group_chat_sip_ptt_call_intent = new Intent(this, SoftPhoneCallActivity.class);
                    // NEW_TASK with CLEAR_TOP and REORDER_TO_FRONT bring back an existing call
                    // screen instead of stacking another.
                    group_chat_sip_ptt_call_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    group_chat_sip_ptt_call_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    group_chat_sip_ptt_call_intent.putExtra("CALL_UID", session_id);
                    startActivity(group_chat_sip_ptt_call_intent);
                }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[makeAudioCall] Exception : " + e);
        }
    }


    /**
     * Same id rule as the rest of the class: the sid extra for SMS groups, the phone number
     * otherwise.
     */
    @Override
    public String getWindowId() {
        return isSMSGroup ? getIntent().getStringExtra("sid") : strPhnumber;
    }

    @Override
    public String getWindowName() {
        return strTeamName;
    }

    @Override
    public boolean isDirect() {
        return bIsDirect;
    }


    /**
     * Loads older messages by using the first message currently held by StreamHandler as the start
     * point for the database read.
     */
    @Override
    public void loadPrevMessages() {
        try {
            this.loadChatMessages(StreamHandler.getInstance().getFirstMessageId());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadPrevMessages] Exception 1 " + e);
        }
    }

    @Override
    public boolean isNonStreamUser() {
        return true;
    }


    /**
     * Sends StreamHandler a JSON set of constraints, for example
     * {"phnumber":"5551234","siteid":"s1","group_code":"","is_groupsms":false}; an empty or
     * missing siteid extra is replaced by the group-SMS site id.
     */
    @Override
    public void updateUnreadCount() {
        try {
            String strSiteId = getIntent().hasExtra("siteid") ? getIntent().getStringExtra("siteid") : "";
            JSONObject unreadConstraints = new JSONObject();
            unreadConstraints.put("phnumber", (strPhnumber));
            unreadConstraints.put("siteid", (strSiteId == null || strSiteId.isEmpty()) ? SMSGroupHandler.getInstance().getSiteIDForGroupSMS(null) : strSiteId);
            unreadConstraints.put("group_code", getIntent().hasExtra("group_code") ? getIntent().getStringExtra("group_code") : "");
            unreadConstraints.put("is_groupsms", isSMSGroup);
            StreamHandler.getInstance().updateUnreadCount(isSMSGroup ? getIntent().getStringExtra("sid") : strPhnumber, unreadConstraints.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateUnreadCount] Exception : " + e);
        }
    }

    /**
     * The constraints are filled only when the message's msg JSON is a group SMS; otherwise
     * StreamHandler receives the string "{}". A phnumber in the ContentValues takes precedence
     * over the window's own number.
     */
    public void updateLikesCommentsUnreadCount(ContentValues cvObj) {
        try {
            JSONObject unreadConstrains = new JSONObject();

            String msg = null;
            if (cvObj.containsKey("msg")) {
                msg = cvObj.getAsString("msg");
            }
            if (msg != null && SMSGroupHandler.getInstance().isSMSGroup(msg)) {
                JSONObject msgObj = new JSONObject(msg);
                String strSiteId = getIntent().hasExtra("siteid") ? getIntent().getStringExtra("siteid") : "";
                unreadConstrains.put("group_code", msgObj.getString("group_code"));
                unreadConstrains.put("siteid", (strSiteId == null || strSiteId.isEmpty()) ? SMSGroupHandler.getInstance().getSiteIDForGroupSMS(null) : strSiteId);
                unreadConstrains.put("phnumber", cvObj.containsKey("phnumber") ? cvObj.getAsString("phnumber") : strPhnumber);
                unreadConstrains.put("is_groupsms", isSMSGroup);
            }

            StreamHandler.getInstance().updateLikesCommentsUnreadCount(cvObj, unreadConstrains.toString());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateUnreadCount] Exception : " + e);
        }
    }


    /**
     * SMS is always enabled in this window, so the isSMSEnabled guards in onCancelSMS and the
     * permission handler never stop them.
     */
    @Override
    public boolean isSMSEnabled() {
        return true;
    }


    /**
     * MMS counts as enabled only while the preview adapter exists and holds at least one item.
     */
    @Override
    public boolean isMMSEnabled() {
        try {
            if (mmsPreviewAdapter != null && mmsPreviewAdapter.getItemCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isSMSEnabled] Exception :: " + e);
        }
        return false;
    }

    @Override
    public boolean isSMSReply() {
        try {
            return isSMSReply;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isSMSReply] Exception :: " + e);
        }
        return false;
    }

    public boolean isSMSEdit() {
        try {
            return isSMSEdit;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isSMSEdit] Exception :: " + e);
        }
        return false;
    }

    /**
     * Closes the SMS panel. The CAB selection is cleared only if the panel is visible and the CAB
     * is active; selected files are deleted unless a send is in progress, and this must happen
     * before resetSMSPreferences sets the adapter to null.
     */
    public void onCancelSMS(View v) {
        try {
            if (!isSMSEnabled()) {
                return;
            }

            if (findViewById(R.id.ll_sms).getVisibility() == View.VISIBLE && chatAdapter != null && chatAdapter.getWSCab() != null && chatAdapter.getWSCab().isCabEnabled()) {
                chatAdapter.getWSCab().clearCAB();
            }

            if (mmsPreviewAdapter != null && !mmsPreviewAdapter.isSending) {
                mmsPreviewAdapter.deleteMMS();
            }

            UCCHelper.getInstance().slideToLeftAnim(NonStreamChatActivity.this, findViewById(R.id.ll_sms));

            resetSMSPreferences();
            onCancelMMS();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCancelSMS] Exception : " + e);
        }
    }

    /**
     * Reset all the SMS Preferences..
     */
    public void resetSMSPreferences() {
        try {
            if (!isSMSGroup) {
                SMS_TO_NUMBER = "";
                SMS_FROM_NUMBER = "";
            }
            this.smsCVObj = null;
            this.isSMSReply = false;
            this.isSMSEdit = false;
            this.isSMSReSend = false;
            mmsPreviewAdapter = null;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[resetSMSPreferences] Exception : " + e);
        }
    }

    /**
     * Parent-facing name for cancelling; it runs onCancelSMS with no view.
     */
    @Override
    public void cancelSMSMessage() {
        try {
            onCancelSMS(null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[cancelSMSMessage] Exception : " + e);
        }
    }


    /**
     * Chooses between an open typing area and an info line explaining why sending is blocked. The
     * isBVBUSer branch hides all of it and also rewrites a static query string, which changes that
     * query for the whole process, not only for this window.
     */
    public void showORHideTypingArea() {
        try {
            if (APPMediator.getInstance().isBVBUSer()) {

                WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_SELECT = WorldsmartQueriesList.QUERY_UCC_BVB_USER_SELECT;

                ((LinearLayout) findViewById(R.id.send_message_layout)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.typing_area_ll)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.sendbtn)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.ll_sms_disable_info)).setVisibility(View.GONE);
                return;
            }


            // Numbers shorter than 3 or longer than 12 characters block sending: "12" is blocked,
            // "5551234" passes, and a null number skips this check.
            if (strPhnumber != null && (strPhnumber.length() < 3 || strPhnumber.length() > 12)) {
                ((LinearLayout) findViewById(R.id.send_message_layout)).setBackgroundColor(getResources().getColor(R.color.color_selected));
                ((LinearLayout) findViewById(R.id.typing_area_ll)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.sendbtn)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.ll_sms_disable_info)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_sms_disable)).setText(R.string.sms_not_valid_phone_number);
            } else if (!isSMSGroup && !ContactsHandler.getInstance().haveSMSPrivilege()) {
                ((LinearLayout) findViewById(R.id.send_message_layout)).setBackgroundColor(getResources().getColor(R.color.color_selected));
                ((LinearLayout) findViewById(R.id.typing_area_ll)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.sendbtn)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.ll_sms_disable_info)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_sms_disable)).setText(R.string.send_no_sms_send_priv_non_stream);
            } else {
                ((LinearLayout) findViewById(R.id.send_message_layout)).setBackgroundColor(Color.TRANSPARENT);
                ((LinearLayout) findViewById(R.id.typing_area_ll)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sendbtn)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.ll_sms_disable_info)).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showORHideTypingArea] Exception : " + e);
        }
    }

    /**
     * Sends the typed text. Attachments take the MMS path, an edit in progress rewrites and
     * resends the original, and anything else goes out as a new SMS; afterwards the typing area is
     * cleared and all SMS state reset. The early returns skip that cleanup, leaving the text and
     * state in place.
     */
    @Override
    public void sendSMSMessage(String strToNumber, String strFromNumber) {
        try {
            strToNumber = strToNumber.trim();
            strFromNumber = strFromNumber.trim();
            // Unlike the rest of the class, the one-number window id here is strTeamName rather
            // than strPhnumber.
            StreamHandler.getInstance().setWindowId(isSMSGroup ? getIntent().getStringExtra("sid") : strTeamName);

            String strMessage = typingarea.getText().toString();
            JSONObject msgObj = new JSONObject();
            msgObj.put("from", strFromNumber);
            msgObj.put("to", strToNumber);
            msgObj.put("msg", strMessage.trim());
            String group_id = "";
            // Group messages also carry the group code and title, the site id (with the same
            // fallback as elsewhere) and the logged-in user's name and, when the profile has them,
            // first and last name.
            if (isSMSGroup) {
                String group_code = getIntent().hasExtra("group_code") ? getIntent().getStringExtra("group_code") : "";
                String loggeduser_uName = ContactsHandler.getInstance().getLoggedInUser();
                String strSiteId = getIntent().hasExtra("siteid") ? getIntent().getStringExtra("siteid") : "";
                ContentValues profileObj = ContactsHandler.getInstance().getAgentDetails(loggeduser_uName);
                group_id = getIntent().getStringExtra("sid");
                msgObj.put("group_code", (group_code));
                msgObj.put("group_title", getIntent().hasExtra("group_title") ? getIntent().getStringExtra("group_title") : "");
                msgObj.put("siteid", (strSiteId == null || strSiteId.isEmpty()) ? SMSGroupHandler.getInstance().getSiteIDForGroupSMS(null) : strSiteId);
                msgObj.put("group_uname", (loggeduser_uName));
                msgObj.put("group_fname", (profileObj != null && profileObj.containsKey("firstname")) ? profileObj.getAsString("firstname") : "");
                msgObj.put("group_lname", (profileObj != null && profileObj.containsKey("lastname")) ? profileObj.getAsString("lastname") : "");
                // In groups an active CAB selection is cleared only for event type 52.
                if (chatAdapter != null && chatAdapter.getWSCab() != null && chatAdapter.getWSCab().isCabEnabled()
                        && chatAdapter.getWSCab().iEventType == 52) {
                    chatAdapter.getWSCab().clearCAB();
                }
            }

            WSLog.writeInfoLog(TAG, "sendSMSMessage :: reply : " + isSMSReply() + " : mms : " + isMMSEnabled() + " : sms edit : " + isSMSEdit() + ", strToNumber : " + strToNumber + ", strFromNumber : " + strFromNumber);

            if (isMMSEnabled()) {
                // Marking the adapter as sending stops the onCancelSMS call below from deleting
                // the selected files.
                mmsPreviewAdapter.isSending = true;
                processToSendMMS(strToNumber, strFromNumber, strMessage);
            } else if (isSMSEdit()) {
                if (this.smsCVObj == null) {
                    return;
                }
                // If the to number belongs to another chat, this window is finished and replaced
                // before the edit goes out.
                checkAndProcessChatWindow(strToNumber);

                // The edit changes only the from and msg keys inside the original msg JSON and
                // stores the result back, so its other keys survive the resend.
                JSONObject cvMstMsgObj = new JSONObject(this.smsCVObj.getAsString("msg"));
                if (strMessage.trim().isEmpty()) {
                    return;
                }
                cvMstMsgObj.put("from", strFromNumber);
                cvMstMsgObj.put("msg", strMessage);
                this.smsCVObj.remove("msg");
                this.smsCVObj.put("msg", cvMstMsgObj.toString());
                StreamHandler.getInstance().onReSendSMS(this, this.smsCVObj);
                if (chatAdapter != null && chatAdapter.getWSCab() != null && chatAdapter.getWSCab().isCabEnabled()) {
                    chatAdapter.getWSCab().clearCAB();
                }
            } else {
                if (strMessage.trim().equals("")) {
                    return;
                }
                checkAndProcessChatWindow(strToNumber);
                // The plain path passes the to number both as the target and as the name, 1 for a
                // direct chat and 0 otherwise, and the role from getRoleOfStream.
                StreamHandler.getInstance().onOutGoingSMS(group_id, strToNumber, msgObj.toString(), 50, (this.bIsDirect) ? 1 : 0, strToNumber, "", getRoleOfStream());
            }

            isGroupSMSNewChatInitiation = false;
            typingarea.setText("");
            cancelSMSMessage();

            resetSMSPreferences();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendSMSMessage] Exception : " + e);
        }
    }

    /**
     * Role value passed to every outgoing SMS and MMS call from this window; it is always 0.
     */
    private int getRoleOfStream() {
        return 0;
    }

    /**
     * Sends each selected attachment as its own message. Every list entry is a JSON string that
     * must hold filesize, url and extension; a missing key throws, ends the loop and is only
     * logged.
     */
    private void processToSendMMS(String strToNumber, String strFromNumber, String strMessage) {
        try {
            if (mmsPreviewAdapter == null || mmsPreviewAdapter.mmsList == null || mmsPreviewAdapter.mmsList.size() <= 0) {
                WSLog.writeInfoLog(TAG, "--- NO MMS IS SELECTED TO SEND---");
                return;
            }


            JSONObject msgObj = new JSONObject();
            msgObj.put("from", strFromNumber);
            msgObj.put("to", strToNumber);
            msgObj.put("msg", strMessage.trim());

            // group id sent with the attached file
            String group_Id = "";
            if (isSMSGroup) {
                group_Id = getIntent().getStringExtra("sid");
                String group_code = getIntent().hasExtra("group_code") ? getIntent().getStringExtra("group_code") : "";
                String loggeduser_uName = ContactsHandler.getInstance().getLoggedInUser();
                String strSiteId = getIntent().hasExtra("siteid") ? getIntent().getStringExtra("siteid") : "";

                ContentValues profileObj = ContactsHandler.getInstance().getAgentDetails(loggeduser_uName);
                msgObj.put("group_code", (group_code));
                msgObj.put("group_title", getIntent().hasExtra("group_title") ? getIntent().getStringExtra("group_title") : "");
                msgObj.put("siteid", (strSiteId == null || strSiteId.isEmpty()) ? SMSGroupHandler.getInstance().getSiteIDForGroupSMS(null) : strSiteId);
                msgObj.put("group_uname", (loggeduser_uName));
                msgObj.put("group_fname", (profileObj != null && profileObj.containsKey("firstname")) ? profileObj.getAsString("firstname") : "");
                msgObj.put("group_lname", (profileObj != null && profileObj.containsKey("lastname")) ? profileObj.getAsString("lastname") : "");
            }

            // Each attachment is checked and sent in list order. An oversized or unsupported file
            // shows an alert and breaks the loop, so no later files and no further text are sent.
            // The typed text is sent once, after the first attachment that is sent.
            boolean bTextSent = false;
            for (String fileUri : mmsPreviewAdapter.mmsList) {
                // Each attachment gets its own unique id, written into its JSON and passed to
                // onOutGoingMMS with it.
                String cid = WSUtil.getUniqueid();
                JSONObject jsonObject = new JSONObject(fileUri);
                Log.i(TAG, "processToSendMMS: --- jsonObject : " + jsonObject);

                jsonObject.put("name", strToNumber);
                jsonObject.put("operationtype", "groupchat_attachment");
                jsonObject.put("cid", cid);
                jsonObject.put("from", strFromNumber);
                jsonObject.put("to", strToNumber);
                jsonObject.put("retry", 0);
                jsonObject.put("orgsmsgid", "");
                jsonObject.put("non_stream", true);
                jsonObject.put("mms_msg", true);

                if (isSMSGroup) {
                    String group_code = getIntent().hasExtra("group_code") ? getIntent().getStringExtra("group_code") : "";
                    String loggeduser_uName = ContactsHandler.getInstance().getLoggedInUser();
                    String strSiteId = getIntent().hasExtra("siteid") ? getIntent().getStringExtra("siteid") : "";

                    ContentValues profileObj = ContactsHandler.getInstance().getAgentDetails(loggeduser_uName);
                    jsonObject.put("group_code", (group_code));
                    jsonObject.put("group_title", getIntent().hasExtra("group_title") ? getIntent().getStringExtra("group_title") : "");
                    jsonObject.put("siteid", (strSiteId == null || strSiteId.isEmpty()) ? SMSGroupHandler.getInstance().getSiteIDForGroupSMS(null) : strSiteId);
                    jsonObject.put("group_uname", (loggeduser_uName));
                    jsonObject.put("group_fname", (profileObj != null && profileObj.containsKey("firstname")) ? profileObj.getAsString("firstname") : "");
                    jsonObject.put("group_lname", (profileObj != null && profileObj.containsKey("lastname")) ? profileObj.getAsString("lastname") : "");

                }

                WSLog.writeInfoLog(TAG, "isMMSEnabled ::: " + jsonObject);

                // Called for every attachment, so the first one can already switch to another chat
                // window when the to number differs from this one.
                checkAndProcessChatWindow(strToNumber);
                // MMS is limited to 2 MB of size
                if (jsonObject.getLong("filesize") > 2097152L) {
                    WSLog.writeInfoLog(TAG, "MMS size got exceeded -------" + jsonObject);
                    InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    String strMsg = jsonObject.getString("url");
                    File myFile = new File(strMsg);
                    if (myFile.exists()) {
                        myFile.delete();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(NonStreamChatActivity.this);
                    builder.setTitle(WorldSmartAlerts.ALERT_MMS_TITLE).setMessage(WorldSmartAlerts.ALERT_MMS_MESSAGE_SIZE_LIMIT_EXCEEDED)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.create().show();
                    break;
                } else if (!StreamHandler.getInstance().isFileFormatSupported(jsonObject.getString("extension"))) {
                    InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    WSLog.writeInfoLog(TAG, "MMS file format is not supported -------" + jsonObject.getString("extension"));
                    AlertDialog.Builder builder = new AlertDialog.Builder(NonStreamChatActivity.this);
                    builder.setTitle(WorldSmartAlerts.ALERT_MMS_TITLE).setMessage(WorldSmartAlerts.ALERT_MMS_MESSAGE_FILE_FORMAT_NOT_SUPPORTED)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.create().show();
                    break;
                } else {
                    StreamHandler.getInstance().onOutGoingMMS(group_Id, strToNumber, jsonObject.toString(), cid, 51, (this.bIsDirect) ? 1 : 0, strToNumber, getRoleOfStream(), "");

                    // With three valid attachments and typed text, the text goes out once, right
                    // after the first attachment; with no text only the attachments are sent.
                    if (!bTextSent && strMessage != null && !strMessage.isEmpty()) {
                        bTextSent = true;
                        checkAndProcessChatWindow(strToNumber);
                        StreamHandler.getInstance().onOutGoingSMS(group_Id, strToNumber, msgObj.toString(), 50, (this.bIsDirect) ? 1 : 0, strToNumber, "", getRoleOfStream());
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processToSendMMS] Exception : " + e);
        }
    }

    /**
     * Keeps this window when the to number matches strTeamName after trimming and ignoring case;
     * otherwise opens StreamsActivity as a direct chat for that number and finishes this one.
     * Window "5551234" with to " 5559999" switches, while "5551234 " stays.
     */
    private void checkAndProcessChatWindow(String strToNumber) {

        try {
            if (strToNumber == null || strTeamName == null) {
                return;
            }
            if (strToNumber.trim().equalsIgnoreCase(strTeamName.trim())) {
                //do nothing
                return;
            } else {
                //Switch to new chat window
                Intent intent = new Intent(this, StreamsActivity.class);
                Bundle extras = new Bundle();
                extras.putString("sid", "");
                extras.putString("tname", strToNumber);
                extras.putString("phnumber", strToNumber);
                extras.putBoolean("direct", true);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[checkAndProcessChatWindow] Exception : " + e);
        }
    }

    /**
     * Inserts the given text, padded with spaces, into the typing area at the current selection.
     */
    @Override
    public void sendInstantIM(String msg) {
        try {
            if (msg == null || msg.isEmpty()) {
                return;
            }
            msg = " " + msg + " ";
            int start = typingarea.getSelectionStart();
            int end = typingarea.getSelectionEnd();

            // A negative selection start means there is no cursor, so the text goes to the end;
            // otherwise it replaces the selected range, ordering the ends with min and max because
            // a selection can run backwards. With "hi" and the cursor after it, inserting "ok"
            // gives "hi ok ".
            if (start < 0) {
                typingarea.append(msg);
            } else {
                typingarea.getText().replace(Math.min(start, end), Math.max(start, end),
                        msg, 0, msg.length());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendInstantIM] Exception : " + e);
        }
    }

    /**
     * Shows the attachment strip as a horizontal list; it runs on every updateMMS call, so the
     * layout manager is replaced each time.
     */
    public void initMMSView() {
        try {
            findViewById(R.id.rl_mms).setVisibility(View.VISIBLE);
            rv_mms = (RecyclerView) findViewById(R.id.rv_mms);
            rv_mms.setHasFixedSize(true);
            rv_mms.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[initMMSView] Exception : " + e);
        }
    }

    /**
     * The first call creates and attaches the adapter; later calls refresh its data. The send icon
     * is shown once the list has items and is not hidden again here when it is empty.
     */
    public void updateMMS(ArrayList mmsSelectedList) {
        try {
            initMMSView();
            if (mmsPreviewAdapter == null) {
                mmsPreviewAdapter = new MMSPreviewAdapter(this);
                mmsPreviewAdapter.updateAdapter(mmsSelectedList);
                rv_mms.setAdapter(mmsPreviewAdapter);
            } else {
                mmsPreviewAdapter.updateAdapter(mmsSelectedList);
                mmsPreviewAdapter.notifyDataSetChanged();
            }

            if(mmsPreviewAdapter!= null && mmsPreviewAdapter.getItemCount() > 0){
                findViewById(R.id.iv_send_message).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateMMS] Exception : " + e);
        }
    }


    private void setValusForReadOnly(String strReadOnly) {

        try {
            // Any value other than "1" turns read-only off; a null value throws and is logged,
            // leaving the flag as it was.
            read_only_privilage = strReadOnly.equals("1");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setValusForReadOnly] Exception : " + e);
        }
    }

    /**
     * Derives the indicator from the adapter's own list: an empty list gives "1" and shows the
     * no-chat text, any other size gives "0" and hides it.
     */
    private void setTextNoChat() {
        try {
            if (chatAdapter != null) {
                if (chatAdapter.chatHistoryList.size() == 0) {
                    showTextNoChatHistory("1");
                } else {
                    showTextNoChatHistory("0");
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setTextNoChat] Exception : " + e);
        }
    }

    /**
     * For direct chats the text names the contact, using the agent name when agent details exist.
     * The team wordings depend on modeofJoin and the team fields; because && binds tighter than
     * ||, the last branch holds whenever modeofJoin is 8, whatever teamContributor holds.
     */
    private void showTextNoChatHistory(String strNoChatMessageIndicator) {

        try {
            if (!strNoChatMessageIndicator.trim().equals("1")) {
                ((TextView) findViewById(R.id.nochat_message)).setVisibility(View.GONE);
                return;
            }
            ((TextView) findViewById(R.id.nochat_message)).setVisibility(View.VISIBLE);
            if (bIsDirect) {
                String strBuddyUName = strTeamName;
                ContentValues cvNonStreamUserObj = ContactsHandler.getInstance().getAgentDetails(strTeamName);
                if (cvNonStreamUserObj != null) {
                    strBuddyUName = ContactsHandler.getInstance().getAgentName(cvNonStreamUserObj);
                }
                ((TextView) findViewById(R.id.nochat_message)).setText(Html.fromHtml("You don't have a stream history with "
                        + "<b>" + strBuddyUName + "</b>."));
            } else if (modeofJoin != 0 && teamAccessibilty.trim().equals("8")) {
                ((TextView) findViewById(R.id.nochat_message)).setText(Html.fromHtml("You are not part of "
                        + "<b>'" + strTeamName + "'</b>" + " and cannot see the stream content. You can join this team by tapping <b>'Join Team'</b> button."));
            } else if (modeofJoin != 0 && teamContributor.trim().equals("1") || modeofJoin == 8) {
                ((TextView) findViewById(R.id.nochat_message)).setText(Html.fromHtml("You are not part of " + strTeamName
                        + " and cannot see the stream content."));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showTextNoChatHistory] Exception : " + e);
        }

    }

    /**
     * Clears the CAB selection and shows a failure toast: "40" for a failed delete and "39" for a
     * failed edit; other flags show nothing.
     */
    public void onErrorResponse(String errorFlag) {
        try {
            if (chatAdapter.getWSCab() != null) {
                chatAdapter.getWSCab().clearCAB();
            }
            if (errorFlag.trim().equals("40")) {
                Toast.makeText(this, "Message could not be deleted. Please try again.", Toast.LENGTH_LONG).show();
            } else if (errorFlag.trim().equals("39")) {
                Toast.makeText(this, "Message could not be edited. Please try again.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Excpetion in onErrorResponse :: " + e);
        }
    }

    /**
     * Hands the message to StreamHandler, which runs the delete confirmation with this activity as
     * its context.
     */
    public void deleteMessageConfirmation(ContentValues cvObj) {
        try {
            StreamHandler.getInstance().deleteMessageConfirmation(NonStreamChatActivity.this, cvObj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[deleteMessageConfirmation] Exception :: " + e);
        }
    }


    /**
     * Reads messages for this window from the database starting at msguid, sending the same
     * constraint JSON as updateUnreadCount so both filter by the same number, site and group code.
     */
    protected void loadChatMessages(String msguid) {
        try {
            String strSiteId = getIntent().hasExtra("siteid") ? getIntent().getStringExtra("siteid") : "";
            JSONObject unreadConstraints = new JSONObject();
            unreadConstraints.put("phnumber", (strPhnumber));
            unreadConstraints.put("siteid", (strSiteId == null || strSiteId.isEmpty()) ? SMSGroupHandler.getInstance().getSiteIDForGroupSMS(null) : strSiteId);
            unreadConstraints.put("group_code", getIntent().hasExtra("group_code") ? getIntent().getStringExtra("group_code") : "");
            unreadConstraints.put("is_groupsms", isSMSGroup);
            StreamHandler.getInstance().readGroupChatMessagesFromDB(isSMSGroup ? getIntent().getStringExtra("sid") : strPhnumber, msguid, unreadConstraints.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadChatMessages] Exception : " + e);
        }
    }


    public void sendMessage(View view) {

    }
}
