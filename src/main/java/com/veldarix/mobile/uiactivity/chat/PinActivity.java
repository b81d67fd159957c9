/*
 * Shows a chat's pinned messages in a list and lets the user edit, delete or re-caption them in
 * place. Pins are loaded by an async task that queries the local database with the chat id taken
 * from the launching intent. The result is copied into this activity's list and into the shared
 * StreamHandler list, and the adapter is then refreshed on the UI thread. A broadcast receiver
 * registered in onCreate reloads the pins or shows feedback when notifications arrive, and it is
 * unregistered in onDestroy, which also empties the shared list.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.adapters.ucc.ChatWindowAdapter;
import com.veldarix.mobile.asyncs.ucc.WSLocalAsyncTask;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.vanniktech.emoji.EmojiEditText;

import java.util.ArrayList;

public class PinActivity extends ChatWindowActivity {

    /**
     * Tag passed to every WSLog call from the activity, so its log lines can be told apart from
     * the inner receiver's own TAG.
     */
    private static String TAG = "com.veldarix.mobile.uiactivity.chat.PinActivity";

    /**
     * Chat id from the "sid" extra. It stays "" until onCreate reads the intent, and it is both
     * the pin query argument and the value broadcasts are matched against.
     */
    private String strSid = "";
    private String strTeamName = "";
    private boolean isDirect = false;
    private ListView listview = null;

    private ChatWindowAdapter chatAdapter = null;
    /**
     * Owned by this activity and replaced only inside a runnable posted to the UI thread.
     * getArrayList hands out copies of it, and updateAdapter reads its size to choose the empty
     * view.
     */
    private ArrayList<ContentValues> pinList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // The theme is applied before super.onCreate and setContentView, because Android only
            // applies a theme to views inflated after it is set.
            ThemeHelper.getInstance().setTheme(this);

            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_pin);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_id);
            setSupportActionBar(toolbar);

            typingarea = (EmojiEditText) findViewById(R.id.typingarea);
            initTextChangeListener(typingarea);
            setOnClickSend_IME(typingarea);

            getSupportActionBar().setTitle("Pinned Items");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Registering this early is harmless: until the extras below are read, strSid is ""
            // and matches no chat.
            registerNotifications();

            strSid = getIntent().getStringExtra("sid");
            strTeamName = getIntent().getStringExtra("tname");
            isDirect = getIntent().getBooleanExtra("direct", false);

            // createAdapter must run before loadPinItems, because the load ends in updateAdapter,
            // which uses chatAdapter and listview.
            createAdapter();
            loadPinItems();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception " + e);

        }


    }

    private void setOnClickSend_IME(final EmojiEditText emojiEditText) {

        if(emojiEditText == null)
            return;

        try {
            emojiEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    boolean bHandled = false;

                    // The send key submits only while a message is being edited. Otherwise the
                    // event is still reported as handled, so nothing else acts on it.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        if(bIsEditMsg)
                            onClickEditMessage(null);
                        bHandled = true;
                    }

                    return bHandled;
                }
            });

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[setOnClickSend_IME] Exception : "+e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unRegisterNotifications();

            // Empties the StreamHandler pin list that executeTask filled, so no pins from this
            // chat remain in the shared singleton after the screen closes.
            StreamHandler.getInstance().pinList.clear();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public String getWindowId() {
        return strSid;
    }

    @Override
    public String getWindowName() {
        return strTeamName;
    }

    @Override
    public boolean isDirect() {
        return isDirect;
    }

    @Override
    public View getBottomSheetView() {
        return findViewById(R.id.bottom_sheet);
    }

    @Override
    public void showPinnedItems() {
        // Pins are reloaded from the database rather than taken from memory, so the view always
        // reflects the current local data.
        loadPinItems();
    }

    @Override
    public ArrayList<ContentValues> getArrayList() {
        // ArrayList.clone is shallow: callers get a new list, but it holds the same ContentValues
        // objects as pinList. Editing an entry therefore affects both lists, while adding or
        // removing entries does not.
        return (ArrayList<ContentValues>) pinList.clone();
    }

    private void registerNotifications() {

        try {
            // Unregisters this receiver first, so calling this method again starts from a clean
            // state instead of stacking a second set of registrations.
            unRegisterNotifications();

            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "notification_update_group_chat_outgoing_message");
            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "notification_update_group_incoming_chat_message");
            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "ws_notification_update_group_reload_chat_message_completly");
            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "notification_update_attachment_status");
            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "notification_update_location_status");
            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "notification_update_group_incoming_like_comment_message");
            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "notification_comment_message_edit");
            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "notification_comment_message_edit_cancel");

            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "notification_comment_message_delete");
            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "notification_on_comment_message_deleted");
            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "notification_on_comment_message_updated");
            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "notification_error_response");
            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "notification_caption_edit_success");
            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "notification_msg_update_delete_success");

            WSNotification.getInstance().registerNotification(pinBroadcastReceiver, "notification_chat_delete_permissions_update");

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: "+e);
        }

    }

    private void unRegisterNotifications() {

        try {
            WSNotification.getInstance().unRegisterNotification(pinBroadcastReceiver);

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: "+e);
        }

    }

    /**
     * Each broadcast carries a METHOD name and a MESSAGE string. When MESSAGE equals the chat id,
     * only the reload cases in the switch run and the method returns. All later blocks are reached
     * only for broadcasts whose MESSAGE is not this chat's id.
     */
    private BroadcastReceiver pinBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "PinActivity.pinBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent broadcastIntent) {

            try {

                String strMethod = broadcastIntent.getStringExtra("METHOD");
                String strMessage = broadcastIntent.getStringExtra("MESSAGE");

                WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMessage "+strMessage);

                if (WSLog.DEBUG_LEVEL > 10)
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMessage "+strMessage);


                // The match ignores case, so a MESSAGE of "ABC" matches a chat id of "abc". For
                // example, an attachment-status broadcast for this chat triggers a reload and
                // returns before any of the edit, delete or toast handling below.
                if (strSid.equalsIgnoreCase(strMessage)) {

                    switch(strMethod) {
                        case "notification_update_group_chat_outgoing_message":
                        case "notification_update_group_incoming_chat_message":
                        case "ws_notification_update_group_reload_chat_message_completly":
                        case "notification_update_attachment_status":
                        case "notification_update_location_status":
                            loadPinItems();
                            break;

                        case "notification_on_comment_message_deleted":
                        case "notification_on_comment_message_updated":
                            loadPinItems();
                            // Clears the contextual action bar after an edit or delete, so the
                            // selection does not point at an entry the reload may have replaced.
                            if (chatAdapter.getWSCab() != null) {
                                chatAdapter.getWSCab().clearCAB();
                            }
                            break;
                    }

                    return;
                }


                if (strMethod.equalsIgnoreCase("notification_comment_message_edit")) {

                    try {

                        // Only the first ContentValues in ARGUMENTS is used. A missing or empty
                        // list throws, and the empty catch drops the event silently.
                        ArrayList<ContentValues> arrContentValues = broadcastIntent.getParcelableArrayListExtra("ARGUMENTS");
                        ContentValues values = arrContentValues.get(0);

                        showEditCommentMessageView(values);

                    } catch (Exception e) {

                    }
                }

                if (strMethod.equalsIgnoreCase("notification_comment_message_edit_cancel")) {
                    cancelEditCommentMessageView();
                }

                //Now delete the message
                if (strMethod.equalsIgnoreCase("notification_comment_message_delete")) {

                    try {

                        ArrayList<ContentValues> arrContentValues = broadcastIntent.getParcelableArrayListExtra("ARGUMENTS");
                        ContentValues values = arrContentValues.get(0);

                        // Deleting goes through StreamHandler's confirmation step with this
                        // activity as context, rather than removing the entry directly.
                        StreamHandler.getInstance().deleteMessageConfirmation(PinActivity.this, values);

                    } catch (Exception e) {

                    }
                }

                if (strMethod.equalsIgnoreCase("notification_error_response")) {

                    try {

                        // The selection is cleared for every error response, even when the code
                        // below matches no toast.
                        if (chatAdapter.getWSCab() != null) {
                            chatAdapter.getWSCab().clearCAB();
                        }

                        // After trimming, MESSAGE "40" gives the delete-failed toast and "39"
                        // gives the edit-failed toast. Any other code only clears the selection.
                        if (strMessage.trim().equals("40")) {
                            Toast.makeText(PinActivity.this, "Message could not be deleted. Please try again.", Toast.LENGTH_LONG).show();
                        } else if (strMessage.trim().equals("39")) {
                            Toast.makeText(PinActivity.this, "Message could not be edited. Please try again.", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Excpetion in onErrorResponse :: " + e);
                    }
                }

                if (strMethod.equalsIgnoreCase("notification_msg_update_delete_success")) {

                    try {

                        // The progress indicator is hidden before parsing, so a malformed payload
                        // that throws below still does not leave it spinning.
                        LoadingIndicator.getLoader().hideProgress();

                        if (strMessage != null && strMessage.equalsIgnoreCase("ws_notification_on_message_deleted")) {
                            String[] arguments = broadcastIntent.getStringArrayExtra("ARGUMENTS");

                            // Only the first argument is parsed. "0" or "20" shows "Message
                            // successfully deleted", "5" shows "Item successfully deleted", and a
                            // non-numeric value throws NumberFormatException, which is logged with
                            // no toast.
                            if (arguments.length > 0 && (Integer.parseInt(arguments[0]) == 0 || Integer.parseInt(arguments[0]) == 20)) {
                                Toast.makeText(PinActivity.this, "Message successfully deleted", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PinActivity.this, "Item successfully deleted", Toast.LENGTH_SHORT).show();
                            }

                        } else if (strMessage != null && strMessage.equalsIgnoreCase("ws_notification_on_message_updated")) {
                            Toast.makeText(PinActivity.this, "Message successfully edited", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_MSG_UPDATE_DELETE_SUCCESS : " + e);
                    }
                }

                // This block runs only when MESSAGE is not the chat id. For this chat, the same
                // update broadcast is handled by the switch above, and that path does not hide the
                // progress indicator.
                if (strMethod.equalsIgnoreCase("notification_on_comment_message_updated")) {

                    try {
                        loadPinItems();

                        LoadingIndicator.getLoader().hideProgress();

                        if (chatAdapter.getWSCab() != null) {
                            chatAdapter.getWSCab().clearCAB();
                        }

                    } catch (Exception e) {

                        WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_ON_MESSAGE_UPDATED : " + e);
                    }
                }

                if (strMethod.equalsIgnoreCase("notification_on_comment_message_deleted")) {

                    try {
                        loadPinItems();

                        LoadingIndicator.getLoader().hideProgress();

                    } catch (Exception e) {
                        WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_ON_MESSAGE_DELETED : " + e);
                    }
                }

                if (strMethod.equalsIgnoreCase("notification_caption_edit_success")) {
                    // The current selection is passed so the shared caption handler can act on the
                    // items the user picked.
                    onCaptionSuccessResponse(strMessage, chatAdapter.getWSCab());
                }

                if (strMethod.equalsIgnoreCase("notification_chat_delete_permissions_update")) {
                    // Only a redraw is needed here: the rows stay the same, but what they offer
                    // may change with the new permissions.
                    chatAdapter.notifyDataSetChanged();
                }


            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
            }


        }

    };

    private void createAdapter() {

        try {

            listview = (ListView)findViewById(R.id.listview);

            // Gets its data through updateArrayList. Until the first load finishes, pinList is
            // empty, so the adapter starts with no rows.
            chatAdapter = new ChatWindowAdapter(this, 0, listview, false, true,strTeamName);
            chatAdapter.updateArrayList();
            // With normal transcript mode, Android scrolls to new rows only when the list is
            // already at the bottom.
            listview.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            listview.setAdapter(chatAdapter);

            // Clearing the divider and setting its height to 0 removes the separator lines between
            // chat rows.
            listview.setDivider(null);
            listview.setDividerHeight(0);


        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[createAdapter] Exception : "+e);
        }
    }

    private void loadPinItems() {

        try {

            ContentValues values = new ContentValues();
            // Tags the request with id 218. AsyncListener checks this same value in both
            // callbacks, so the two numbers must stay equal.
            values.put("asyc_id", 218);

            WSLocalAsyncTask task = new WSLocalAsyncTask();
            task.setListener(new AsyncListener());
            task.setContentValues(values);
            // Runs on the app-wide executor from APPMediator, so pin loads share threads with
            // other work submitted there.
            task.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor());

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[loadPinItems] Exception : "+e);
        }
    }

    private void updateAdapter() {

        try {
            runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The adapter reloads first, then the list jumps to its last position,
                        // then the rows redraw.
                        chatAdapter.updateArrayList();

                        listview.setSelection(chatAdapter.getCount());

                        chatAdapter.notifyDataSetChanged();

                        // Shows the "no pinned items" layout when pinList is empty. This depends
                        // on the list replacement posted from executeTask having already run.
                        if (pinList.size() == 0) {
                            findViewById(R.id.ll_no_pined_items).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.ll_no_pined_items).setVisibility(View.GONE);
                        }

                    } catch (Exception e) {

                        WSLog.writeErrLog(TAG, "[updateAdapter] Exception : " + e);
                    }

                }
            }));
        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[updateAdapter] Exception : "+e);
        }
    }

    class AsyncListener implements WSLocalAsyncTask.WSAsyncTaskListener {

        @Override
        public void executeTask(ContentValues values) {

            try {

                if (values.getAsInteger("asyc_id") == 218) {

                    // The query's only argument is the chat id, so pins from other chats are never
                    // loaded.
                    String[] args = new String[] { strSid };

                    final ArrayList<ContentValues> list = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_GET_PIN_LIST, args);
                    // The query result is applied to the lists on the UI thread, so pinList only
                    // changes on the same thread that reads it in updateAdapter and the adapter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both lists are cleared and refilled from the same result, so the
                            // activity's copy and the shared StreamHandler copy hold the same
                            // entries afterwards.
                            pinList.clear();
                            StreamHandler.getInstance().pinList.clear();

                            StreamHandler.getInstance().pinList.addAll(list);
                            pinList.addAll(list);
                        }
                    });

                }

            } catch (Exception e) {

                WSLog.writeInfoLog(TAG, "[executeTask] Exception "+e);
            }

        }

        @Override
        public void onTaskCompleted(ContentValues values) {

            try {

                // The request id is checked again so this listener reacts only to the pin-load
                // request it was created for.
                if (values.getAsInteger("asyc_id") == 218) {

                    updateAdapter();

                }

            } catch (Exception e) {

                WSLog.writeInfoLog(TAG, "[onTaskCompleted] Exception "+e);
            }

        }
    }

    @Override
    public String checkForHashTag(String strMessage) {

        // Adds one leading space to every input, even one with no "@". For example, "hi" comes
        // back as " hi". sendEditMessage trims that space off again.
        strMessage	= " "+strMessage;

        try {

            //If there are no mentions
            if(strMessage.indexOf("@") == -1)
                return strMessage;

            // Reads the shared list of pending tag entries from StreamHandler. The finally block
            // below clears it on every path.
            ArrayList<ContentValues> arrHashTags = StreamHandler.getInstance().getCurrentHashTagValue();

            for(ContentValues values : arrHashTags) {

                String strHT = values.getAsString("agentid");

                // Each entry's "agentid" value is used both as the key looked up in that same
                // entry and as the replacement text.
                strMessage = strMessage.replace(values.getAsString(strHT), strHT);
            }

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[checkForHashTag] Exception : "+e);

        } finally {

            try {
                // This runs even on the early return for input without "@", so tag entries never
                // carry over into the next message.
                StreamHandler.getInstance().getCurrentHashTagValue().clear();
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[checkForHashTag] Exception finally : "+e);
            }
        }

        return strMessage;
    }

    @Override
    public void onClickEditMessage(View iView) {

        try {

            // Acts only when the adapter exists and at least one message is selected. Only the
            // first selected item is edited. With no selection, nothing happens.
            if (chatAdapter != null && chatAdapter.getWSCab() != null && chatAdapter.getWSCab().getItems().size() > 0) {
                onEditmessgesendClick(chatAdapter.getWSCab().getItems().get(0), chatAdapter.getWSCab());
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickEditMessage] Exception :: " + e);
        }

    }

    public void sendEditMessage(ArrayList<ContentValues> selected_msgs) {

        try {

            // Mention handling runs on the raw text first. Its leading space is removed by the
            // trim when "newmsg" is stored.
            String finalString = checkForHashTag(typingarea.getText().toString());

            // Only the first selected message is edited, and "newmsg" is written into that same
            // ContentValues object, which is then sent with the request.
            ContentValues values = selected_msgs.get(0);
            values.put("newmsg", finalString.trim());

            // Trimmed text is compared without regard to case. For example, an old msg of "Hello "
            // and new text of "hello" count as equal, so no server request is made and only the
            // selection is cleared.
            if (values.getAsString("newmsg").trim().equalsIgnoreCase(values.getAsString("msg").trim())) {

                if (chatAdapter.getWSCab() != null) {
                    chatAdapter.getWSCab().clearCAB();
                }

            } else {

                StreamHandler.getInstance().sendEditMessageServerReq(PinActivity.this, values);
            }

            // The input is cleared and the keyboard hidden on both paths, whether or not a request
            // was sent.
            typingarea.setText("");
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(typingarea.getWindowToken(), 0);


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendEditMessage] Exception : " + e);
        }
    }

    public void showEditCommentMessageView(ContentValues values) {

        try {

            WSLog.writeInfoLog(TAG, "showEditCommentMessageView :::: " + values);

            // The shared edit routine is given this layout's send area so it is shown here.
            showEditMessageView(values, findViewById(R.id.send_message_layout));

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showEditCommentMessageView] Exception :: " + e);
        }

    }

    public void cancelEditCommentMessageView() {

        try {

            // Turning off edit mode means the send key in setOnClickSend_IME no longer submits
            // anything.
            bIsEditMsg = false;
            findViewById(R.id.send_message_layout).setVisibility(View.GONE);
            typingarea.setText("");
            typingarea.clearFocus();

            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(typingarea.getWindowToken(), 0);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[cancelEditCommentMessageView] Exception :: " + e);
        }
    }

}
