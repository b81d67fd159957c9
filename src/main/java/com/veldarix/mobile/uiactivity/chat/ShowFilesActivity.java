/*
 * Shows the files of one chat, either all files or only the user's own, chosen by the
 * "showyourfiles" extra, in a ChatWindowAdapter list with an editing bar inherited from
 * ChatWindowActivity. loadFiles starts a WSLocalAsyncTask tagged with id 218. Its AsyncListener
 * runs the matching local query in executeTask and swaps the rows into fileList under a lock.
 * onTaskCompleted then refreshes the adapter and the empty-state view on the UI thread. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, reloads the list or drives
 * the edit bar when notifications arrive.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.adapters.ucc.ChatWindowAdapter;
import com.veldarix.mobile.asyncs.ucc.WSLocalAsyncTask;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class ShowFilesActivity extends ChatWindowActivity {

    private static String TAG = ShowFilesActivity.class.getName();

    /**
     * Both values come from the launching intent. getStringExtra returns null when an extra is
     * absent, so these can end up null despite the "" defaults.
     */
    private String strSid = "", strTeamName = "";
    private boolean isDirect = false, bShowYourFiles = false;

    private ListView listview = null;
    private ChatWindowAdapter chatAdapter = null;

    /**
     * Shared by the background query and UI-thread readers, so every access locks on the list
     * itself.
     */
    private ArrayList<ContentValues> fileList = new ArrayList<ContentValues>();

    private BroadcastReceiver showFilesBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "ShowFilesActivity.showFilesBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // If the intent carries no METHOD extra, strMethod is null and equalsIgnoreCase
                // throws; the outer catch logs the exception and the broadcast is otherwise
                // ignored.
                String strMethod = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");

                WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", " + "strMessage " + strMessage);

                if (strMethod.equalsIgnoreCase("notify_finish_my_files_activity")){
                    finish();
                }

                // The first group of notifications, plus "ws_notification_on_message_updated"
                // below, triggers a full reload of fileList rather than an in-place change.
                switch (strMethod) {
                    case "notification_update_group_chat_outgoing_message":
                    case "notification_update_group_incoming_chat_message":
                    case "ws_notification_update_group_reload_chat_message_completly":
                    case "notification_update_attachment_status":
                    case "notification_update_location_status":
                        loadFiles();
                        break;

                    case "notify_finish_my_files_activity":
                        finish();
                        break;

                    case "ws_notification_message_edit":
                        try {

                            // The edited message is read from the first element of the ARGUMENTS
                            // list; an empty or missing list throws and is logged by the inner
                            // catch.
                            ArrayList<ContentValues> arrValues = intent.getParcelableArrayListExtra("ARGUMENTS");
                            ContentValues cv = arrValues.get(0);

                            View rLayout = findViewById(R.id.send_message_layout);
                            showEditMessageView(cv, rLayout);
                        }catch(Exception e){
                            WSLog.writeErrLog(TAG, " Exception in [onReceive]: " + e);
                        }
                        break;

                    case "ws_notification_message_edit_cancel":
                        cancelEditMessageView();
                        break;

                    case "notification_caption_edit_success":
                        onCaptionSuccessResponse(strMessage, chatAdapter.getWSCab());
                        break;

                    case "notification_error_response":
                        onErrorResponse(strMessage, chatAdapter.getWSCab());
                        break;

                    case "ws_notification_on_message_updated":
                        loadFiles();
                        break;

                    case "notification_chat_delete_permissions_update":
                        // Only redraws the current rows without reloading, since a permission
                        // change does not alter which files are listed.
                        chatAdapter.notifyDataSetChanged();
                        break;
                }

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{

            // The theme is applied before super.onCreate and setContentView so that the inflated
            // views use it.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_show_files);

            Toolbar toolbar = findViewById(R.id.toolbar_id);
            setSupportActionBar(toolbar);

            typingarea = findViewById(R.id.typingarea);
            initTextChangeListener(typingarea);
            // Caps the typing area at 4096 characters.
            setEditTextMaxLength(typingarea, 4096);

            strSid = getIntent().getStringExtra("sid");
            strTeamName = getIntent().getStringExtra("tname");
            isDirect   = getIntent().getBooleanExtra("direct", false);
            bShowYourFiles = getIntent().getBooleanExtra("showyourfiles", false);

            if (bShowYourFiles){
                getSupportActionBar().setTitle("My Files");
            }else{
                getSupportActionBar().setTitle("All Files");
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Registration happens before the first load, so a notification arriving during
            // loading still triggers a reload.
            registerNotifications();

            createAdapter();

            loadFiles();

        }catch(Exception e){

            WSLog.writeErrLog(TAG, "[onCreate] Exception " + e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this runs right after the load in onCreate, so two queries are queued;
        // each one replaces fileList as a whole, so the list ends up holding the result of
        // whichever finishes last.
        loadFiles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterNotifications();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // After onBackPressed the call still falls through to the superclass handler.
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
    public boolean isDirect() {
        return isDirect;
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
    public View getBottomSheetView() {
        return findViewById(R.id.bottom_sheet);
    }

    @Override
    public void showPinnedItems() {

        try {

            // Passes on the same tname, sid and direct values this activity was started with, so
            // the pin screen opens on the same chat.
            Intent pinnedActivity = new Intent(this, PinActivity.class);
            pinnedActivity.putExtra("tname", strTeamName);
            pinnedActivity.putExtra("sid", strSid);
            pinnedActivity.putExtra("direct", isDirect);
            startActivity(pinnedActivity);

        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[showPinnedItems] Exceptioin : " + e);
        }

    }

    @Override
    public ArrayList<ContentValues> getArrayList() {
        synchronized (fileList) {
            return (ArrayList<ContentValues>) fileList.clone();
        }
    }


    //////////////// Notifications ////////////////////////////////

    private void registerNotifications() {
        try{

            // Removes any earlier registration of this receiver first, so calling this again does
            // not leave it registered twice.
            unRegisterNotifications();

            WSNotification.getInstance().registerNotification(showFilesBroadcastReceiver, "notification_update_group_chat_outgoing_message");
            WSNotification.getInstance().registerNotification(showFilesBroadcastReceiver, "notification_update_group_incoming_chat_message");
            WSNotification.getInstance().registerNotification(showFilesBroadcastReceiver, "ws_notification_update_group_reload_chat_message_completly");
            WSNotification.getInstance().registerNotification(showFilesBroadcastReceiver, "notification_update_attachment_status");
            WSNotification.getInstance().registerNotification(showFilesBroadcastReceiver, "notification_update_location_status");
            WSNotification.getInstance().registerNotification(showFilesBroadcastReceiver, "notification_update_group_incoming_like_comment_message");
            WSNotification.getInstance().registerNotification(showFilesBroadcastReceiver, "notify_finish_my_files_activity");

            WSNotification.getInstance().registerNotification(showFilesBroadcastReceiver, "ws_notification_message_edit");
            WSNotification.getInstance().registerNotification(showFilesBroadcastReceiver, "ws_notification_message_edit_cancel");
            WSNotification.getInstance().registerNotification(showFilesBroadcastReceiver, "notification_caption_edit_success");
            WSNotification.getInstance().registerNotification(showFilesBroadcastReceiver, "notification_error_response");
            WSNotification.getInstance().registerNotification(showFilesBroadcastReceiver, "ws_notification_on_message_updated");
            WSNotification.getInstance().registerNotification(showFilesBroadcastReceiver, "notification_chat_delete_permissions_update");

        }catch(Exception e){
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: "+e);
        }
    }

    private void unRegisterNotifications() {

        try{
            WSNotification.getInstance().unRegisterNotification(showFilesBroadcastReceiver);

        }catch(Exception e){

            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    private void createAdapter() {

        try {

            listview = findViewById(R.id.listview);
            chatAdapter = new ChatWindowAdapter(this, 0, listview, false, false, strTeamName);

            // At this point fileList is still empty, because loadFiles runs only after
            // createAdapter returns.
            chatAdapter.updateArrayList();

            // With normal transcript mode the list stays pinned to its last row when data changes,
            // provided it was already scrolled to the bottom.
            listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            listview.setAdapter(chatAdapter);

            listview.setDivider(null);
            listview.setDividerHeight(0);

        }catch(Exception e){

            WSLog.writeErrLog(TAG, "[createAdapter] Exception : " + e);
        }

    }

    class AsyncListener implements WSLocalAsyncTask.WSAsyncTaskListener{

        /**
         * Runs on the thread-pool executor, not the UI thread, so it touches only fileList and the
         * database.
         */
        @Override
        public void executeTask(ContentValues cv) {

            try{
                // The id 218 ties this listener to the task built in loadFiles; any other id is
                // ignored.
                int asycId = cv.getAsInteger("asyc_id");

                if (asycId == 218){
                    String strQuery = WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_GET_ALL_FILES_LIST;

                    if (bShowYourFiles){
                        strQuery = WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_GET_YOUR_FILES_LIST;
                    }

                    // strSid is the only bind argument for either query, so both lists are limited
                    // to this chat.
                    String[] condition = new String[]{strSid};
                    ArrayList<ContentValues> list = UCCDBOperations.getInstance().getLocalList(strQuery, condition);

                    // Clearing and refilling inside one lock makes the swap atomic for
                    // getArrayList. If getLocalList throws, the catch logs it and the previous
                    // contents stay.
                    synchronized (fileList) {
                        fileList.clear();
                        fileList.addAll(list);
                    }
                }

            }catch(Exception e){
                WSLog.writeInfoLog(TAG, "[executeTask] Exception " + e);
            }

        }

        @Override
        public void onTaskCompleted(ContentValues cv) {

            try{

                // Called after executeTask has finished, so fileList already holds the new rows
                // when updateAdapter runs.
                int asycId = cv.getAsInteger("asyc_id");

                if (asycId == 218){
                    updateAdapter();
                }

            }catch(Exception e){

                WSLog.writeInfoLog(TAG, "[onTaskCompleted] Exception " + e);
            }

        }

    }

    private void loadFiles(){

        try{

            ContentValues cv = new ContentValues();
            // The id placed here must match the check in both AsyncListener callbacks, or the
            // query never runs.
            cv.put("asyc_id", 218);

            WSLocalAsyncTask rpAsyncTask = new WSLocalAsyncTask();
            rpAsyncTask.setListener(new AsyncListener());
            rpAsyncTask.setContentValues(cv);
            rpAsyncTask.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor());

        }catch(Exception e){

            WSLog.writeErrLog(TAG, "[loadPinItems] Exception : " + e);
        }
    }

    private void updateAdapter() {

        try{

            // runOnUiThread posts the wrapped Runnable to the main thread, or runs it at once when
            // called from it, because adapter and view changes must happen there.
            runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {

                    try{

                        chatAdapter.updateArrayList();
                        // Selecting position getCount(), one past the last index, scrolls the list
                        // to its end.
                        listview.setSelection(chatAdapter.getCount());
                        chatAdapter.notifyDataSetChanged();

                        // For example, a query returning zero rows shows ll_no_files; any
                        // non-empty result hides it again.
                        if (fileList.size() == 0){
                            findViewById(R.id.ll_no_files).setVisibility(View.VISIBLE);
                        }else{
                            findViewById(R.id.ll_no_files).setVisibility(View.GONE);
                        }

                    }catch(Exception e){

                        WSLog.writeErrLog(TAG, "[updateAdapter] 1 Exception : " + e);
                    }
                }
            }));

        }catch(Exception e){

            WSLog.writeErrLog(TAG, "[updateAdapter] Exception : " + e);
        }
    }

    @Override
    public void sendInstantIM(String strMessage) {

        try {

            if (strMessage == null || strMessage.isEmpty()) {
                return;
            }

            // The text is padded with one space on each side so it stays separate from the words
            // around it.
            String strFinalMessage = " " + strMessage + " ";

            int start = typingarea.getSelectionStart();
            int end = typingarea.getSelectionEnd();
            if (start < 0) {
                typingarea.append(strFinalMessage); // cursor not in typingarea
            } else {
                // min and max handle a selection made backwards. Example: text "hi there" with the
                // cursor at 2 (start=end=2) and message "ok" gives "hi" + " ok " + " there" = "hi
                // ok  there". When text is selected, that text is replaced instead.
                typingarea.getText().replace(Math.min(start, end), Math.max(start, end), strFinalMessage, 0, strFinalMessage.length());
            }

        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[sendInstantIM] Exception : " + e);
        }
    }

    public void cancelEditMessageView() {

        try{

            // When either isSMSEnabled or isSMSReply returns true, the bar, text and keyboard are
            // left exactly as they are.
            if (isSMSEnabled() || isSMSReply()) return;

            // The text is cleared only while an edit is in progress, so a draft typed outside edit
            // mode survives cancelling.
            if(bIsEditMsg) typingarea.setText("");

            bIsEditMsg = false;
            typingarea.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hiding the keyboard needs the typing area's window token, so this happens before the
            // send layout is hidden.
            imm.hideSoftInputFromWindow(typingarea.getWindowToken(), 0);
            findViewById(R.id.send_message_layout).setVisibility(View.GONE);

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[cancelEditMessageView] Exception :: "+ e);
        }
    }

    @Override
    public void editMessage() {

        try{

            // Takes the first entry of getItems() from chatAdapter.getWSCab(); if that list is
            // empty, get(0) throws and the exception is only logged.
            ContentValues cv = chatAdapter.getWSCab().getItems().get(0);
            onEditmessgesendClick(cv, chatAdapter.getWSCab());

        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[editMessage] Exception : " + e);
        }
    }

    @Override
    public int getWindowType() {
        return 1;
    }
}
