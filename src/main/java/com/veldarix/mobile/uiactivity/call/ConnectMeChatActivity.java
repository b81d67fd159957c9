/*
 * Shows and sends the chat of one ConnectMe room on top of the shared chat window base class.
 * onCreate reads the room, session and comment thread ids from the launching intent and loads the
 * stored thread into StreamHandler's shared comment list. It then subscribes a receiver that
 * refreshes the adapter, mostly only for events naming this thread. Text, attachments, location
 * and contacts all leave through StreamHandler's comment senders with the same session, thread,
 * original message and a private object built from the room. The ConnectMeRoom held by
 * ConnectMeHandler is the shared state: its selected participant is written here and by the
 * picker, and is read again on each resume.
 */
package com.veldarix.mobile.uiactivity.call;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.ChatWindowActivity;
import com.veldarix.mobile.uiactivity.connectme.ModeratorFeaturesActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.vanniktech.emoji.EmojiEditText;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Chat of a running ConnectMe session. The messages are comments on the session's ConnectMe
 * message (commentvia = its smsgid): 220 text, 222 attachment, 223 several attachments, 224
 * location, 225 contact. A message goes to everyone, or only to the participant picked under
 * "To" (sent with private_id). The screen is opened by ConnectMeActivity for request code
 * ConnectMeMultiMode.RESULT_IM_CODE and closes with the call, or when chat leaves the media type.
 */
public class ConnectMeChatActivity extends ChatWindowActivity {

    String TAG = ConnectMeChatActivity.class.getCanonicalName();

    /**
     * Key used for every ConnectMeHandler.getRoomObj lookup; the room is fetched fresh each time
     * instead of being kept, so a room that has gone away is seen at once.
     */
    private String strRoom = "";
    private String strSid = "";
    private String strTeamName = "";
    /**
     * Id of the comment thread; incoming events are matched against it, and sending refuses to run
     * while it is null or empty.
     */
    private String strCommentId = "";
    /**
     * Sent to StreamHandler as 1 when true and 0 when false.
     */
    private boolean bIsDirect = false;
    private ConnectMeMultiMode connectMeMultiMode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // uses it.
        ThemeHelper.getInstance().setTheme(this);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_connectme_chat);

            strRoom = getIntent().getStringExtra("uid");
            strSid = getIntent().getStringExtra("sid");
            strTeamName = getIntent().getStringExtra("tname");
            bIsDirect = getIntent().getBooleanExtra("direct", false);
            // Any missing extra comes back null; a null commentvia matches no thread event and
            // blocks sending later on.
            strCommentId = getIntent().getStringExtra("commentvia");
            WSLog.writeInfoLog(TAG, "[onCreate] Room " + strRoom + " , sid " + strSid + " , commentvia " + strCommentId);

            // Set before the adapter is created and the history is read below.
            bIsConnectMe = true;
            bIsComments = true;

            Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
            toolbar.setTitle(R.string.connectme_chat_title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The keyboard stays closed when the screen opens, until the user taps the typing
            // area.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            listview = (ListView) findViewById(R.id.listview_grpchat);
            typingarea = (EmojiEditText) findViewById(R.id.typingarea);
            initTextChangeListener(typingarea);

            // The choice made in the picker is not returned as a result; onResume reads it back
            // from the room.
            findViewById(R.id.tv_send_to).setOnClickListener(v -> onClickSendTo());

            ConnectMeRoom room = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            // Without a room there is no session to chat in, so the screen closes; the overridden
            // finish still reports RESULT_OK.
            if (room == null) {
                WSLog.writeErrLog(TAG, "[onCreate] Room Not Exist " + strRoom);
                finish();
                return;
            }
            // The listener passed here turns the session's hangup and chat-closed callbacks into
            // finish.
            connectMeMultiMode = new ConnectMeMultiMode(this, strRoom, new ChatMultiModeListener(), true);
            // Seeded with the room's current media type before onResume first calls
            // updateMediaType.
            connectMeMultiMode.iMediaType = room.getMediaType();

            // The shared comment list is pointed at this session and emptied before loading, so
            // rows of an earlier comment window do not show here.
            StreamHandler.getInstance().setCommentId(strCommentId, false);
            StreamHandler.getInstance().commentsChatHistoryList.clear();
            // The adapter is built over the freshly emptied list before the database read starts
            // filling it.
            createChatWindowAdapter(true, false);
            StreamHandler.getInstance().readGroupCommentMessagesFromDB(strCommentId, getRearChatNotifyID());

            // Registered last, once strCommentId and the adapter are in place, because the
            // receiver filters on the one and updates the other.
            registerNotifications();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreate : " + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The participant picked in ModeratorFeaturesActivity is stored on the room.
            ConnectMeRoom room = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (room == null) {
                finish();
                return;
            }
            // Runs on every resume, so a participant picked in ModeratorFeaturesActivity shows in
            // the To line on return.
            showSelectedUser(room.getSelectedUserForChat());
            // Stays null when onCreate closed early or failed before creating it.
            if (connectMeMultiMode != null) {
                connectMeMultiMode.updateMediaType();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onResume] Exception " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The same final receiver instance that registerNotifications subscribed is removed
            // here.
            WSNotification.getInstance().unRegisterNotification(notificationReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDestroy] Exception " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * ConnectMeActivity receives the result under RESULT_IM_CODE and marks the chat as read.
     */
    @Override
    public void finish() {
        // Every way out (room missing, call ended, back, up) passes through here, so the result is
        // always RESULT_OK.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Reply from a chat row: the next message goes only to the sender of that row.
     */
    public void updateSelectedUserChatView(String strUser) {
        try {
            ConnectMeRoom room = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (room == null) {
                return;
            }
            // Null is stored as an empty string, which stands for everyone both in
            // showSelectedUser and in getPrivateObject.
            room.setSelectedUserForChat(strUser == null ? "" : strUser);
            // The view work is posted to the UI thread, so this method can also be called from a
            // thread other than the UI thread.
            runOnUiThread(() -> {
                showSelectedUser(room.getSelectedUserForChat());
                typingarea.requestFocus();
                showHideKeyBoard(true, typingarea);
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateSelectedUserChatView] Exception " + e);
        }
    }

    private void showSelectedUser(String strUser) {
        TextView tvSendTo = findViewById(R.id.tv_send_to);
        // Null or empty means everyone; otherwise ContactsHandler turns the stored id into the
        // display name shown after To.
        if (strUser == null || strUser.isEmpty()) {
            tvSendTo.setText(getString(R.string.connectme_chat_to, getString(R.string.connectme_chat_everyone)));
        } else {
            tvSendTo.setText(getString(R.string.connectme_chat_to, ContactsHandler.getInstance().getDisplayName(strUser)));
        }
    }

    /**
     * Opens the list of participants to pick the one the chat goes to.
     */
    private void onClickSendTo() {
        try {
            Intent intent = new Intent(this, ModeratorFeaturesActivity.class);
            intent.putExtra("uid", strRoom);
            // The type value is passed to the picker as is; the picker's choice lands on the room,
            // which is why plain startActivity is used.
            intent.putExtra("type", 5);
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickSendTo] Exception " + e);
        }
    }

    /**
     * private_id names the one participant a message goes to; it is left out for everyone.
     */
    private JSONObject getPrivateObject() {
        // Always returns an object, never null, so the senders can use it directly: selected id
        // u42 gives {"private_id":"u42"}, and an empty choice or an error gives {}.
        JSONObject jsonObject = new JSONObject();
        try {
            ConnectMeRoom room = ConnectMeHandler.getInstance().getRoomObj(strRoom);
            if (room != null && room.getSelectedUserForChat() != null && !room.getSelectedUserForChat().isEmpty()) {
                jsonObject.put("private_id", room.getSelectedUserForChat());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getPrivateObject] Exception " + e);
        }
        return jsonObject;
    }

    private String getOriginalMessage() {
        ConnectMeRoom room = ConnectMeHandler.getInstance().getRoomObj(strRoom);
        // Falls back to an empty string once the room is gone, so the senders still receive a
        // non-null value.
        return room != null ? room.getOriginalMessage() : "";
    }

    @Override
    public void sendMessage() {
        try {
            // checkForHashTag runs first; text that is blank after it returns early and the typing
            // area keeps its text.
            String strMessage = checkForHashTag(typingarea.getText().toString());
            if (strMessage == null || strMessage.trim().isEmpty()) {
                return;
            }
            sendMessage(220, strMessage);
            // The inner sendMessage catches its own errors, so for any non-blank text the typing
            // area is cleared once the hand-off returns.
            typingarea.setText("");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendMessage] Exception " + e);
        }
    }

    /**
     * Shared by text, location and contact messages; they differ only in msgType (220, 224, 225).
     */
    private void sendMessage(int msgType, String message) {
        try {
            if (message == null || message.trim().isEmpty()) {
                return;
            }
            // A message cannot be sent as a comment without the thread it belongs to, so nothing
            // is handed to StreamHandler.
            if (strCommentId == null || strCommentId.isEmpty()) {
                WSLog.writeErrLog(TAG, "[sendMessage] No ConnectMe message to comment on");
                return;
            }
            // The message is trimmed before sending, so "  hi " goes out as "hi" with type 220 and
            // private_id when a participant is chosen.
            StreamHandler.getInstance().onOutGoingCommentMessage(strSid, strTeamName, message.trim(), strCommentId, getOriginalMessage(), bIsDirect ? 1 : 0, msgType, getPrivateObject());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendMessage] Exception " + e);
        }
    }

    @Override
    public void editMessage() {
        // Editing from the base class takes the same path as tapping the edit button, with no
        // view.
        onClickEditMessage(null);
    }

    @Override
    public void onClickEditMessage(View view) {
        try {
            // Only the first item selected in the contextual action bar is edited; with nothing
            // selected the call does nothing.
            if (chatAdapter != null && chatAdapter.getWSCab() != null && chatAdapter.getWSCab().getItems().size() > 0) {
                onEditmessgesendClick(chatAdapter.getWSCab().getItems().get(0), chatAdapter.getWSCab());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickEditMessage] Exception " + e);
        }
    }

    @Override
    public void sendAttachment(String strAttachment) {
        try {
            // Unlike text, attachments skip the blank and thread checks and are handed straight to
            // StreamHandler with type 222.
            StreamHandler.getInstance().onOutGoingCommentAttachment(strSid, strTeamName, strAttachment, 222, bIsDirect ? 1 : 0, 0, strCommentId, getOriginalMessage(), getPrivateObject());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAttachment] Exception " + e);
        }
    }

    @Override
    public void sendMultiAttachment(String strAttachment) {
        try {
            // Several attachments go as one call with type 223 and the same session, thread and
            // private object as a single one.
            StreamHandler.getInstance().onOutGoingCommentMultiAttachment(strSid, strTeamName, strAttachment, 223, bIsDirect ? 1 : 0, 0, strCommentId, getOriginalMessage(), getPrivateObject());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendMultiAttachment] Exception " + e);
        }
    }

    @Override
    public void sendLocation(String strLocation) {
        // Goes through the text path, so a blank location string is dropped and nothing is sent.
        sendMessage(224, strLocation);
    }

    @Override
    public void sendContact(String strContact) {
        sendMessage(225, strContact);
    }

    @Override
    public void sendInstantIM(String strIM) {
        try {
            // A quick reply is only appended to the typing area; the user still sends it with the
            // send button.
            typingarea.append(strIM);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendInstantIM] Exception " + e);
        }
    }

    @Override
    public int getWindowType() {
        return 1;
    }

    @Override
    public String getWindowId() {
        // The window is identified by the session id, not by the comment thread id.
        return strSid;
    }

    @Override
    public String getWindowName() {
        return strTeamName;
    }

    @Override
    public boolean isDirect() {
        return bIsDirect;
    }

    @Override
    public ArrayList<ContentValues> getArrayList() {
        // ArrayList.clone makes a shallow copy: the list itself is separate, so adding to the
        // shared list does not change the caller's copy, but the ContentValues rows are the same
        // objects.
        @SuppressWarnings("unchecked")
        ArrayList<ContentValues> copyList = (ArrayList<ContentValues>) StreamHandler.getInstance().commentsChatHistoryList.clone();
        return copyList;
    }

    private void registerNotifications() {
        try {
            // Removing the receiver first means calling this again does not leave the receiver
            // registered twice for an event.
            WSNotification.getInstance().unRegisterNotification(notificationReceiver);
            String[] events = {
                    "ws_notification_update_comment_db_chat_message",
                    "notification_update_comment_chat_message",
                    "notification_update_comment_incoming_chat_message",
                    "notification_update_comment_chat_message_sent_status",
                    "notification_update_user_comment_message_server_pending",
                    "notification_update_previous_comment_message",
                    "notification_update_previous_comment_message_server_pending",
                    "notification_update_server_comment_no_earlier_messages",
                    "notification_update_server_comment_chat_network_error",
                    "notification_update_attachment_status",
                    "notification_update_location_status",
                    "notification_chat_picture_update",
                    "notification_comment_message_edit",
                    "notification_comment_message_edit_cancel",
                    "notification_comment_message_delete",
                    "notification_on_comment_message_updated",
                    "notification_on_comment_message_deleted",
                    "notification_msg_update_delete_success",
                    "notification_error_response",
                    "notification_caption_edit_success",
                    "notification_chat_delete_permissions_update",
                    "ws_notification_moderator_feature_screen_finish",
                    "ws_notification_connectme_activity_finish"
            };
            // Each event name is registered on its own against the one receiver.
            for (String event : events) {
                WSNotification.getInstance().registerNotification(notificationReceiver, event);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception " + e);
        }
    }

    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String strMethod = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "[onReceive] Method " + strMethod + " , Message " + strMessage);

                // A missing METHOD extra makes the switch on null throw, which the catch below
                // only logs.
                switch (strMethod) {
                    // The call ended or its screens were told to close.
                    case "ws_notification_moderator_feature_screen_finish":
                    case "ws_notification_connectme_activity_finish":
                        finish();
                        return;
                    case "notification_comment_message_edit": {
                        // Edit and delete events carry the message row as the first item of
                        // ARGUMENTS.
                        ArrayList<ContentValues> arrayList = intent.getParcelableArrayListExtra("ARGUMENTS");
                        showEditMessageView(arrayList.get(0), null);
                        return;
                    }
                    case "notification_comment_message_edit_cancel":
                        cancelEditMessageView();
                        return;
                    case "notification_comment_message_delete": {
                        ArrayList<ContentValues> arrayList = intent.getParcelableArrayListExtra("ARGUMENTS");
                        StreamHandler.getInstance().deleteMessageConfirmation(ConnectMeChatActivity.this, arrayList.get(0));
                        return;
                    }
                    case "notification_error_response":
                        // The action bar may be null here; it is passed on as is.
                        onErrorResponse(strMessage, chatAdapter != null ? chatAdapter.getWSCab() : null);
                        return;
                    case "notification_caption_edit_success":
                        onCaptionSuccessResponse(strMessage, chatAdapter != null ? chatAdapter.getWSCab() : null);
                        return;
                    case "notification_msg_update_delete_success":
                        // The selection is cleared before reloading so no row stays marked after
                        // its message changed or was removed.
                        if (chatAdapter != null && chatAdapter.getWSCab() != null) {
                            chatAdapter.getWSCab().clearCAB();
                        }
                        reloadAdapterData();
                        return;
                    case "notification_chat_delete_permissions_update":
                    // These events are handled without checking the thread id and always reload
                    // the adapter.
                    case "notification_on_comment_message_updated":
                    case "notification_on_comment_message_deleted":
                        reloadAdapterData();
                        return;
                }

                // The rest concern one comment thread; only this session's is shown here.
                if (strMessage == null || !strMessage.equalsIgnoreCase(strCommentId)) {
                    return;
                }
                switch (strMethod) {
                    case "ws_notification_update_comment_db_chat_message":
                    case "notification_update_user_comment_message_server_pending":
                        reloadAdapterData();
                        break;
                    case "notification_update_comment_incoming_chat_message":
                        // True marks messages from others and false this user's own, both for this
                        // thread.
                        updateAdapterData(true);
                        break;
                    case "notification_update_comment_chat_message":
                        updateAdapterData(false);
                        break;
                    case "notification_update_previous_comment_message":
                        // False and true tell the base class whether the older messages came with
                        // server-pending state.
                        updateAdapterDataWithPreviousMessages(false);
                        break;
                    case "notification_update_previous_comment_message_server_pending":
                        updateAdapterDataWithPreviousMessages(true);
                        break;
                    case "notification_update_server_comment_no_earlier_messages":
                        updateNoEarlierMessages();
                        break;
                    case "notification_update_server_comment_chat_network_error":
                        updateNetWorkErrorOnLoading();
                        break;
                    default:
                        // Reached by the registered events not named above: attachment, location,
                        // picture and sent-status updates for this thread.
                        reloadAdapterData();
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception " + e);
            }
        }
    };

    private void cancelEditMessageView() {
        try {
            // Puts the input back into send mode: the edit button is hidden, send and more are
            // shown again, and the text and keyboard are cleared.
            bIsEditMsg = false;
            findViewById(R.id.iv_edit_message).setVisibility(View.GONE);
            findViewById(R.id.iv_send_message).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_more_action).setVisibility(View.VISIBLE);
            typingarea.setText("");
            typingarea.clearFocus();
            showHideKeyBoard(false, typingarea);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[cancelEditMessageView] Exception " + e);
        }
    }

    /**
     * Forwards the session's media changes to this window: when chat is no longer part of the
     * session, or the call ends, the window closes.
     */
    class ChatMultiModeListener implements ConnectMeMultiMode.ConnectMeMultiModeListener {
        /**
         * Left empty; this window only reacts to the call ending and to chat being closed.
         */
        @Override
        public void restartUI() {
        }

        @Override
        public void hangupCall() {
            finish();
        }

        @Override
        public void openChatWindow() {
        }

        @Override
        public void closeChatWindow() {
            finish();
        }

        @Override
        public void onReturnFromIMWindow() {
        }

        @Override
        public void onModeratorConnectionLost(int conid, long timestamp, boolean sendFeedback) {
        }
    }
}
