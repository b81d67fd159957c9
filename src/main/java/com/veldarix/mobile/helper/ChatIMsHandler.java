/*
 * Keeps the local table of predefined chat IM messages in step with the server and mirrors it in
 * chatIMsList. A full list parsed from XML replaces the table, while a single JSON change inserts
 * a row (opcode 1) or deletes one (opcode 0) by messageid. Both paths then reload chatIMsList on
 * the calling thread and post notification_chat_ims_from_db. readChatIMsFromDB runs the same
 * reload as task 212 on a WSLocalAsyncTask.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.asyncs.ucc.WSLocalAsyncTask;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatIMsHandler {
    static ChatIMsHandler chatIMsHandler;
    String TAG = ChatIMsHandler.class.getCanonicalName();

    private ChatIMsHandler() {
    }

    public static ChatIMsHandler getInstance() {
        if (chatIMsHandler == null) {
            chatIMsHandler = new ChatIMsHandler();
        }
        return chatIMsHandler;
    }

    public static void destroy() {
        chatIMsHandler = null;
    }

    /********************************************************************************************************
     * Function Name : processChatIMStatusMessages
     * Description	 : To process chat status messages List from server
     * #Param		 : XMLParser data
     * #Return		 : none
     ********************************************************************************************************/
    public void processChatIMStatusMessages(XMLParser data) {
        try {
            int ilistCount = data.getListCount("customims.chatimmessages.immessage", "listcount");

            WSLog.writeInfoLog(TAG, "processCustomStatusMessages ----->listcount :: " + ilistCount);
            // A negative count returns before the table is touched, so the stored messages stay as
            // they are.
            if (ilistCount < 0)
                return;

            ArrayList<ContentValues> listarr = new ArrayList<ContentValues>();
            // Runs from 0 through ilistCount inclusive, and each entry's message field is renamed
            // to the msg column.
            for (int i = 0; i <= ilistCount; i++) {
                ContentValues objProcessCustomMessage = new ContentValues();
                objProcessCustomMessage = data.getData(i, "customims.chatimmessages.immessage", "message", objProcessCustomMessage);
                objProcessCustomMessage = data.getIntData(i, "customims.chatimmessages.immessage", "im_type", objProcessCustomMessage);
                objProcessCustomMessage = data.getIntData(i, "customims.chatimmessages.immessage", "messageid", objProcessCustomMessage);
                objProcessCustomMessage.put("msg", objProcessCustomMessage.getAsString("message"));
                objProcessCustomMessage.remove("message");

                listarr.add(objProcessCustomMessage);
            }
            if (listarr.size() > 0) {
                // The table is emptied only when at least one entry was parsed, then refilled, so
                // rows missing from the new list are removed.
                UCCDBOperations.getInstance().truncateDataInTable("CHAT_IM_STATUS_MESSAGES");
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("CHAT_IM_STATUS_MESSAGES", listarr);
            }

            // The reload runs here directly, not through readChatIMsFromDB, so it completes before
            // this method returns.
            loadChatIMsFromDB();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in processChatIMStatusMessages :: " + ex);
        }
    }

    public void readChatIMsFromDB() {
        try {
            ContentValues cv = new ContentValues();
            cv.put("asyc_id", 212);
            WSLocalAsyncTask WSLocalAsyncTask = new WSLocalAsyncTask();
            WSLocalAsyncTask.setListener(new AsyncDBListener());
            WSLocalAsyncTask.setContentValues(cv);
            WSLocalAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[readChatIMsFromDB] Exception : " + e);
        }
    }

    /**
     * Handles only id 212.
     */
    class AsyncDBListener implements WSLocalAsyncTask.WSAsyncTaskListener {
        @Override
        public void onTaskCompleted(ContentValues taskData) {
            try {
                // Reads the id and does nothing more; the notification for this reload is already
                // sent inside loadChatIMsFromDB.
                taskData.getAsInteger("asyc_id").intValue();
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncDBListener][onTaskCompleted] Exception " + e);
            }
        }

        @Override
        public void executeTask(ContentValues taskData) {
            try {
                int taskId = taskData.getAsInteger("asyc_id");
                switch (taskId) {
                    case 212:
                        loadChatIMsFromDB();
                        break;
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncDBListener][executeTask] Exception " + e);
            }
        }
    }

    /**
     * In-memory copy of the CHAT_IM_STATUS_MESSAGES rows, refilled under a lock on this list.
     */
    public ArrayList<ContentValues> chatIMsList = new ArrayList<ContentValues>();

    private void loadChatIMsFromDB() {
        try {
            WSLog.writeInfoLog(TAG, "[loadChatIMsFromDB] ");
            synchronized (chatIMsList) {
                chatIMsList.clear();
                // The query runs while the lock is held, so readers waiting on the same lock also
                // wait for the database read.
                chatIMsList.addAll(UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_CHAT_IMS_SELECT, null));
            }
            // Sent after every reload, whether a task, a parsed list or a JSON change started it.
            WSNotification.getInstance().sendNotification("notification_chat_ims_from_db", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadChatIMsFromDB] Exception : " + e);
        }
    }


    /********************************************************************************************************
     * Function Name : processChatCustomIMJSONMessages
     * Description	 : To handle JSON message for custom chat IM messages
     * #Param		 :
     * #Return		 : none
     ********************************************************************************************************/
    public void processChatCustomIMJSONMessages(String jsonString, ContentValues cv) {
        try {
            // The opcode and message text come from the groupinfo JSON in cv, and the messageid
            // comes from jsonString.
            JSONObject userCtsmsgJSONObject = new JSONObject(cv.getAsString("groupinfo"));
            String strOpcode = userCtsmsgJSONObject.getString("cmsgopcode");

            JSONObject receivedJSON = new JSONObject(jsonString);

            // The opcode is compared after trimming: 1 adds or replaces a row, 0 deletes by
            // messageid, and any other value only reloads the list.
            if (strOpcode.trim().equals("1")) {
                String statusMsg = userCtsmsgJSONObject.getString("msg");
                // cv is replaced by a new row object, so the caller's ContentValues is not
                // changed; rows added this way always get im_type "1".
                cv = new ContentValues();
                cv.put("im_type", "1");
                cv.put("messageid", receivedJSON.getString("messageid"));
                cv.put("msg", statusMsg);
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("CHAT_IM_STATUS_MESSAGES", cv);
            } else if (strOpcode.trim().equals("0")) {
                UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_CHAT_IMS_DELETE, new String[]{receivedJSON.getString("messageid")});
            }

            // Runs after either change, so chatIMsList and its observers see the table as it now
            // stands.
            loadChatIMsFromDB();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[processChatIMStatusJSONMessages] Exception : " + ex);
        }
    }
}
