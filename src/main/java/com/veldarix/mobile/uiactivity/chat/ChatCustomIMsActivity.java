/*
 * Lets the user view, pick, add and delete custom chat IMs. onCreate registers one receiver for
 * six local notification names and then asks ChatIMsHandler to read the saved list. From then on
 * the receiver drives the screen: it builds or refreshes the RecyclerView adapter from the
 * handler's shared chatIMsList, returns a clicked message to the caller, and asks for confirmation
 * before a delete. Adding and deleting each show a sticky loader and send a JSON request through
 * SettingsHelper; the receiver hides that loader on every notification it handles. For connect-me
 * viewers a Raise Hand entry is kept at the head of the list.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.ucc.ChatIMsAdapter;
import com.veldarix.mobile.helper.ChatIMsHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.SettingsHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Loads all custom chat messages
 *
 * @see 1. get the custom im list from ChatIMsHandler
 * @see 2. show the updated custom im list in recyclerview
 * @see 3. add the custom im and send the request
 * @see 4. if the custom im count reaches 10 show the validation alert
 * @see 5. process the delete of the custom im and send the request to server
 */
public class ChatCustomIMsActivity extends BaseActivity {
    /**
     * Also passed to the loader when a sticky progress is shown.
     */
    String TAG = ChatCustomIMsActivity.class.getCanonicalName();
    /**
     * Holds the text the user types; addCustomIM reads it and the create request clears it.
     */
    EditText et_writeCustomIM = null;
    /**
     * Null until the first "notification_chat_ims_from_db" arrives; setChatCustomIMs_ToAdapter
     * uses that null to tell first build from refresh.
     */
    ChatIMsAdapter madapter = null;
    /**
     * Pending runnable that clears the input error; set by clearErrorMessage_Handler and reset to
     * null once it has run.
     */
    Runnable runnableObj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so views inflated
        // afterwards pick it up.
        ThemeHelper.getInstance().setTheme(this);
        super.onCreate(savedInstanceState);
        // Any failure while setting up the layout is only logged, and the activity stays open.
        try {
            setContentView(R.layout.activity_chat_ims);
            Toolbar toolbar = findViewById(R.id.toolbar_id);
            toolbar.setTitle(R.string.title_chat_ims);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            et_writeCustomIM = findViewById(R.id.et_writecustom_msg);
            // The receiver is registered first: the read below only fills the handler's list on
            // another thread, and the adapter is built when "notification_chat_ims_from_db"
            // reaches the receiver.
            registerNotifications();
            ChatIMsHandler.getInstance().readChatIMsFromDB();
            RelativeLayout relAddMessage = findViewById(R.id.addmessage);
            setOnClickListener_AddMessage(relAddMessage);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreate : " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes all six registrations made in onCreate, so the receiver no longer calls into this
        // activity once it is destroyed.
        WSNotification.getInstance().unRegisterNotification(chatImsNotificationReceiver);
    }

    /**
     * Set the chat custom im list in adapter 
     *
     */
    public void setChatCustomIMs_ToAdapter() {
        try {
            // The first call creates the layout manager and adapter. Later calls only reload the
            // list into the existing adapter.
            if (madapter == null) {
                RecyclerView rv_custom_im = findViewById(R.id.rv_predefinedims);
                // Tells the RecyclerView that item changes do not alter its own size, so it can
                // skip a full relayout.
                rv_custom_im.setHasFixedSize(true);
                rv_custom_im.setLayoutManager(new LinearLayoutManager(this));
                // The list comes from prepareConnectChatMessage rather than straight from the
                // handler, so connect-me viewers get the Raise Hand row at position 0.
                ArrayList<ContentValues> alChatImsList = prepareConnectChatMessage();
                madapter = new ChatIMsAdapter();
                madapter.updateArrayList(alChatImsList);
                rv_custom_im.setAdapter(madapter);
            } else {
                notifyChatCustomIMs_Adapetr();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setChatCustomIMs_ToAdapter : " + e);
        }
    }

    /**
     * notify the updated custom im list to adapter 
     *
     */
    public void notifyChatCustomIMs_Adapetr() {
        try {
            // The list is rebuilt through prepareConnectChatMessage so the Raise Hand row survives
            // refreshes, and then the whole list is redrawn.
            ArrayList<ContentValues> alChatImsList = prepareConnectChatMessage();
            madapter.updateArrayList(alChatImsList);
            madapter.notifyDataSetChanged();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in notifyChatCustomIMs_Adapetr : " + e);
        }
    }


    /**
     * click event of add custum IMs
     *
     * @param relAddMessage (RelativeLayout)
     */
    public void setOnClickListener_AddMessage(RelativeLayout relAddMessage) {
        try {
            // Each tap on the add row runs the full validate-and-send path in addCustomIM.
            relAddMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCustomIM();
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setOnClickListener_AddMessage : " + e);
        }
    }

    /**
     * fetch the custom im text and send the request for create custom im 
     *
     */
    public void addCustomIM() {
        try {
            // Blank input is rejected. For example, "   " trims to "" and is written back so the
            // stray spaces disappear; the field is focused, shows the error, and the error is
            // cleared after 5 seconds.
            if (et_writeCustomIM != null && et_writeCustomIM.getText() != null && et_writeCustomIM.getText().toString().trim().isEmpty()) {
                et_writeCustomIM.setText(et_writeCustomIM.getText().toString().trim());
                et_writeCustomIM.requestFocus();
                et_writeCustomIM.setError("Please enter a valid custom text message.");
                clearErrorMessage_Handler();
                return;
            }
            // The keyboard is hidden before both outcomes below: the limit alert and the send.
            hideSoftKeypad();
            // The limit is checked against the handler's list size. With 10 entries already
            // present, only the alert is shown and no request is made.
            if (ChatIMsHandler.getInstance().chatIMsList.size() >= 10) {
                showValidationAlert("Please delete an existing custom Chat message as you have reached the maximum number of custom IM messages that can be created");
                return;
            }
            // The trimmed text is sent, so "  hi " goes out as "hi".
            sendCreateCustomMessageServerReq(et_writeCustomIM.getText().toString().trim());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in addCustomIM : " + e);
        }
    }
    
    /**
     * send the request for create custom im for text given by user
     *
     * @param strText (String)
     */
    private void sendCreateCustomMessageServerReq(String strText) {
        try {
            // The loader is sticky and stays up until the receiver's next notification hides it.
            LoadingIndicator.getLoader().showProgressSticky(this, "Creating custom message...", TAG);
            JSONObject jsonObj = new JSONObject();
            // Create and delete requests share every field here except cmsgopcode ("1" here, "0"
            // for delete) and the payload, which is msg here and id for delete.
            jsonObj.accumulate("opcode", 10008);
            jsonObj.accumulate("msg", strText);
            jsonObj.accumulate("agentid", ContactsHandler.getInstance().getLoggedInUser());
            jsonObj.accumulate("cmsgopcode", "1");
            jsonObj.accumulate("accountid", WSSharePreferences.getInstance().getParam("LoginShareUserId"));
            jsonObj.accumulate("reqorg", 2);

            // The JSON travels as a string under groupinfo. The envelope repeats the same opcode
            // and uses the same fixed values as the delete request.
            ContentValues cv = new ContentValues();
            cv.put("asyc_id", 56);
            cv.put("req_type", "apihandler_req_type");
            cv.put("groupinfo", jsonObj.toString());
            cv.put("opcode", 10008);
            cv.put("origin", 56);
            cv.put("xmltag", "response");
            SettingsHelper.getInstance().sendRequestToAPIhandler(cv);
            // Because this runs last, any exception while building or sending the request leaves
            // the typed text in the field. On success the field is cleared without waiting for a
            // server reply.
            et_writeCustomIM.setText("");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendCreateCustomMessageServerReq] Exception : " + e);
        }
    }

    /**
     * send the request for delete custom im for selected messageid by user
     *
     * @param strMessageId (String)
     */
    private void sendDeleteCustomMessageServerReq(String strMessageId) {
        try {
            LoadingIndicator.getLoader().showProgressSticky(this, "Deleting custom message...", TAG);
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("opcode", 10008);
            // The delete request carries the message id instead of the text.
            jsonObject.accumulate("cmsgopcode", "0");
            jsonObject.accumulate("agentid", ContactsHandler.getInstance().getLoggedInUser());
            jsonObject.accumulate("accountid", WSSharePreferences.getInstance().getParam("LoginShareUserId"));
            jsonObject.accumulate("reqorg", 2);
            jsonObject.accumulate("id", strMessageId);
            ContentValues cvObject = new ContentValues();
            cvObject.put("asyc_id", 56);
            cvObject.put("req_type", "apihandler_req_type");
            cvObject.put("groupinfo", jsonObject.toString());
            cvObject.put("opcode", 10008);
            cvObject.put("origin", 56);
            cvObject.put("xmltag", "response");
            SettingsHelper.getInstance().sendRequestToAPIhandler(cvObject);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendDeleteCustomMessageServerReq] Exception : " + e);
        }
    }


    /**
     * alert message of custom im create limit exceeds
     *
     * @param strMessage (String)
     */
    public void showValidationAlert(String strMessage) {
        try {
            // A period is appended, so a message ending in "created" is shown ending in
            // "created.".
            final String strMsg = strMessage + ".";
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(strMsg);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showValidationAlert :: " + e);
        }

    }


    /**
     * delete the custom im at the selected position
     *
     * @param strPos (String)
     */
    public void process_To_Delete_ChatCustomIM(String strPos) {
        
        // A null position is ignored and no request is sent.
        if (strPos == null) 
        return;
        try {
            // The position string indexes the handler's list, so "3" deletes the messageid of
            // chatIMsList entry 3. A non-numeric or out-of-range value throws; the exception is
            // caught and logged, and nothing is sent.
            int msgPos = Integer.parseInt(strPos);
            sendDeleteCustomMessageServerReq(ChatIMsHandler.getInstance().chatIMsList.get(msgPos).getAsString("messageid").toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in process_To_Delete_ChatCustomIM : " + e);
        }
    }

    /**
     * user confirmation for delete custom IM
     *
     * @param strPos (String)
     */
    public void delete_PreIM_Confirmation( final String strPos) {
        try {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("Do you want to delete this Custom Message?");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The delete runs only on OK, before the dialog is dismissed. Cancel just
                    // closes the dialog.
                    process_To_Delete_ChatCustomIM(strPos);
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in deleteStatusConfirmation :: " + e);
        }
    }

    /**
     * hides the soft keyboard of the focused view
     *
     */
    public void hideSoftKeypad() {
        try {
            // The keyboard is hidden using the window token of whichever view currently has focus.
            View view = this.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in hideSoftKeypad :: " + e);
        }
    }


    /**
     * clear the validation message after 5 seconds
     *
     */
    public void clearErrorMessage_Handler(){
        try{
            // The no-argument Handler posts to the looper of the calling thread; here that is the
            // UI thread, because the call comes from the add-click path.
            final Handler handler = new Handler();
            runnableObj = new Runnable() {
                @Override
                public void run() {
                    // The error is cleared, then the runnable drops itself so a later validation
                    // can schedule a fresh one.
                    et_writeCustomIM.setError(null);
                    handler.removeCallbacks(runnableObj);
                    runnableObj = null;
                }
            };
            // 5000 ms is 5 seconds.
            long delay = 5000;// Delay for 5 seconds
            handler.postDelayed(runnableObj, delay);
        } catch(Exception e){}

    }

    private void onChatIMClick(String strSelectedIM) {
        try {
            WSLog.writeInfoLog(TAG, "onChatIMClick strSelectedIM :: " + strSelectedIM);
            // The chosen text is returned to the caller under "chat_im_msg" with RESULT_OK, and
            // the screen then closes.
            Intent intentValue = new Intent();
            intentValue.putExtra("chat_im_msg", strSelectedIM);
            setResult(RESULT_OK, intentValue);
            finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,
                    "Exception in [onChatIMClick] : " + e);
        }
    }

    /**
     * register notification while call the activity
     *
     */
    private void registerNotifications() {
        try {
            // One receiver handles all six names and dispatches on the "METHOD" extra. onDestroy
            // unregisters it.
            WSNotification.getInstance().registerNotification(chatImsNotificationReceiver,
                    "notification_chat_ims_from_db");
            WSNotification.getInstance().registerNotification(chatImsNotificationReceiver,
                    "notification_chat_ims_click");
            WSNotification.getInstance().registerNotification(chatImsNotificationReceiver,
                    "notification_chat_ims_delete");
            WSNotification.getInstance().registerNotification(chatImsNotificationReceiver,
                    "notification_chat_ims_create_on_server");
            WSNotification.getInstance().registerNotification(chatImsNotificationReceiver,
                    "notification_chat_ims_delete_on_server");
            WSNotification.getInstance().registerNotification(chatImsNotificationReceiver,
                    "notification_chat_ims_network_error");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; super is still called afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the Raise Hand message at the first position of the IM list for connect-me viewers
     * @return ArrayList
     */
    private ArrayList<ContentValues> prepareConnectChatMessage() {
        // This is the handler's own list reference, not a copy, so the Raise Hand insertion below
        // changes the shared list itself.
        ArrayList<ContentValues> chatIMsList = ChatIMsHandler.getInstance().chatIMsList;
        try {
            // The entry is added only when the "connectme_viewer" extra is present and true.
            if (getIntent() != null && getIntent().hasExtra("connectme_viewer"))
                if (getIntent().getBooleanExtra("connectme_viewer", false)) {
                    // If the first entry is already Raise Hand, the list is returned unchanged, so
                    // repeated refreshes do not insert a second copy.
                    if (chatIMsList != null && chatIMsList.size()>0 && chatIMsList.get(0).getAsString("msg").equals("&#x270B; Raise Hand"))
                        return chatIMsList;

                    // When the handler has no list, a new one is created here; it is returned but
                    // not stored back in the handler.
                    if (chatIMsList == null) chatIMsList = new ArrayList<>();
                    ContentValues cvRaiseHand = new ContentValues();
                    cvRaiseHand.put("msg", "&#x270B; Raise Hand");
                    cvRaiseHand.put("im_type", 0);
                    chatIMsList.add(0, cvRaiseHand);
                }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[prepareConnectChatMessage] Exception :: " + e);
        }
        return chatIMsList;
    }

    // NOTIFICATIONS

    private BroadcastReceiver chatImsNotificationReceiver = new BroadcastReceiver() {
        // The receiver logs under its own tag, not the activity's.
        String TAG = "CommentsActivity.commentsNotificationReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // METHOD chooses the branch. MESSAGE carries the clicked text for a click, or the
                // row position string for a delete.
                String strLocalNotificationStatus = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");
                // The progress loader is hidden for every notification, whatever its branch.
                LoadingIndicator.getLoader().hideProgress();
                // A missing METHOD extra makes the string switch throw; the exception is caught
                // below and logged.
                switch (strLocalNotificationStatus) {

                    case "notification_chat_ims_from_db":
                        setChatCustomIMs_ToAdapter();
                        break;

                    case "notification_chat_ims_click":
                        onChatIMClick(strMessage);
                        break;

                    case "notification_chat_ims_delete":
                        delete_PreIM_Confirmation(strMessage);
                        break;

                    // A successful create or delete on the server only redraws from the handler's
                    // current list.
                    case "notification_chat_ims_create_on_server":
                    case "notification_chat_ims_delete_on_server":
                        notifyChatCustomIMs_Adapetr();
                        break;

                    case "notification_chat_ims_network_error":
                        // Network failures are reported with a short toast; the list is left as it
                        // is.
                        Toast.makeText(ChatCustomIMsActivity.this, "Couldn't connect to server, Please try again later", Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }
    };
}
