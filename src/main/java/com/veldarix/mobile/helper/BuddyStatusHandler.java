/*
 * Keeps the logged-in user's presence text and a search flag. It applies custom status message
 * changes, arriving as parsed XML or JSON, to the local tables, and caches status messages and ULM
 * unavailable comments in memory. Changes come in through processCreateCustomStatusMessages or
 * processCreateCustomStatusJSONMessages, which write through UCCDBOperations and then announce the
 * message with MessengerHelper.send_Newly_CreatedCustMsg_Protocol. Cache reloads start in
 * readStatustMessagesFromDB or readULMUnavailableCommentsFromDB, which hand a task id to a
 * WSLocalAsyncTask, and the inner listener maps that id to a load method and to the notification
 * that tells observers a public list changed. Each list is cleared and refilled under a lock on
 * the list object, so readers should lock the same list while iterating it.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.asyncs.ucc.WSLocalAsyncTask;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuddyStatusHandler {
    /**
     * Single shared instance, created lazily by getInstance and cleared by destroy.
     */
    static BuddyStatusHandler buddyStatusHandler;
    String TAG = BuddyStatusHandler.class.getCanonicalName();
    /**
     * Presence text kept until setLoggedInUserStatus replaces it; onEnableCustomStatusmsg stores
     * it as the icon, a '#', then the message text.
     */
    private String loggedInUserStatus = "On Mobile";
    private boolean isSearchEnabled = false;

    private BuddyStatusHandler() {
    }

    /**
     * Creates the instance on first call, with no locking. After destroy the next call builds a
     * fresh one, so the status goes back to "On Mobile" and the search flag to false.
     */
    public static BuddyStatusHandler getInstance() {
        if (buddyStatusHandler == null) {
            buddyStatusHandler = new BuddyStatusHandler();
        }
        return buddyStatusHandler;
    }

    public static void destroy() {
        buddyStatusHandler = null;
    }

    public String getLoggedInUserStatus() {
        return loggedInUserStatus;
    }

    public void setLoggedInUserStatus(String loggedInUserStatus) {
        this.loggedInUserStatus = loggedInUserStatus;
    }

    public void setSearchFlag(boolean isSearchEnabled) {
        this.isSearchEnabled = isSearchEnabled;
    }

    public boolean getSearchStatus() {
        return isSearchEnabled;
    }

    /********************************************************************************************************
     * Function Name : processCreateCustomStatusMessages
     * Description	 : To process a newly created or edited custom status message
     * #Param		 : XMLParser data, String tag
     * #Return		 : none
     ********************************************************************************************************/
    public void processCreateCustomStatusMessages(XMLParser data, String tag) {
        try {
            data.dump();
            // Returns early only when a parsed map exists and is empty; a populated map goes on to
            // read the first entry.
            if (data != null && data.xmlDataMap != null && data.xmlDataMap.isEmpty())
                return;
            // The list count is only logged; only entry 0 is read below.
            int ilistCount = data.getIntData("mobile_process_statusmessage.newcustommessage.custommessagekey", "listcount");

            WSLog.writeInfoLog(TAG, "processCreateCustomStatusMessages ilistCount : " + ilistCount);
            ArrayList<ContentValues> listarr = new ArrayList<ContentValues>();

            ContentValues objProcessCustomMessage = new ContentValues();
            objProcessCustomMessage = data.getData(0, "mobile_process_statusmessage.newcustommessage.custommessagekey", "message", objProcessCustomMessage);
            objProcessCustomMessage = data.getIntData(0, "mobile_process_statusmessage.newcustommessage.custommessagekey", "messagekey", objProcessCustomMessage);
            objProcessCustomMessage = data.getData(0, "mobile_process_statusmessage.newcustommessage.custommessagekey", "statusid", objProcessCustomMessage);
            // Renames the server fields to the column names the local queries use: statusid
            // becomes type and message becomes msg. For example, statusid "2" with message "Busy"
            // ends as type "2" and msg "Busy", next to the integer messagekey.
            objProcessCustomMessage.put("type", objProcessCustomMessage.getAsString("statusid"));
            objProcessCustomMessage.put("msg", objProcessCustomMessage.getAsString("message"));
            objProcessCustomMessage.remove("statusid");
            objProcessCustomMessage.remove("message");
            listarr.add(objProcessCustomMessage);
            try {
                if (listarr.size() > 0) {
                    ContentValues cvo = listarr.get(0);
                    String customMessageKey = cvo.getAsString("messagekey");
                    // create_custom_message only records the new key through the key-update query,
                    // and customsgedit rewrites text and type for that key. Any other tag,
                    // including null, skips the database and still reaches the send below.
                    if (tag != null && tag.equalsIgnoreCase("create_custom_message")) {
                        UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_CUSTOM_STATUS_MESSAGE_KEY_UPDATE, new String[]{customMessageKey});
                    } else if (tag != null && tag.equalsIgnoreCase("customsgedit")) {
                        // Both tables are read here only for the log lines that follow.
                        ArrayList localList1 = UCCDBOperations.getInstance().getLocalList("SELECT msg , type, messagekey FROM WS_UCC_CUSTOMMESSAGES");
                        ArrayList localList2 = UCCDBOperations.getInstance().getLocalList("SELECT msg , type, messagekey FROM WS_UCC_STATUSMESSAGES");

                        WSLog.writeInfoLog(TAG, localList1 +" \n " +localList2);
                        WSLog.writeInfoLog(TAG, "processCustomStatusMessages cvObj : " + cvo);

                        // "statusid" has been moved to "type" above
                        UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_CUSTOM_STATUSMESSAGE_EDIT, new String[]{cvo.getAsString("msg"), cvo.getAsString("type"), cvo.getAsString("messagekey")});
                    }

                    // Announces text, key and type for every tag, after any database write above
                    // has finished.
                    MessengerHelper.getInstance().send_Newly_CreatedCustMsg_Protocol(cvo.getAsString("msg"), cvo.getAsString("messagekey"), cvo.getAsString("type"));
                }
            } catch (Exception ex) {
                // A failure in the database step or in the send is logged here, apart from parse
                // failures, which the outer handler catches.
                WSLog.writeErrLog(TAG, "Exception in processCreateCustomMessage_doInBackground---------" + ex);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in processCreateCustomStatusMessages :: " + ex);
        }
    }

    /**
     * Stores a custom message in one of two ways, chosen by flag. Flag 0 runs the limit-exceeded
     * update with the text, the type and the current timestamp, and ignores messageKey. Any other
     * value inserts or replaces a WS_UCC_CUSTOMMESSAGES row that holds messageKey and a
     * creationtime. Errors are logged, not thrown.
     */
    public void insertCreatedCustom_Message_InTo_SQLiteDB(String msg, String type, int flag, String messageKey) {

        ContentValues cv = new ContentValues();
        try {
            if (flag == 0) {
                UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_CUSTOM_STATUS_MESSAGE_WHEN_LIMIT_EXCEEDED_UPDATE, new String[]{msg, "" + type, MessengerHelper.getInstance().getCurrentTimeStamp()});
            } else {
                cv.put("msg", msg);
                cv.put("type", type);
                cv.put("messagekey", messageKey);
                cv.put("creationtime", MessengerHelper.getInstance().getCurrentTimeStamp());
                ArrayList<ContentValues> listofLocalContacts = new ArrayList<ContentValues>();
                listofLocalContacts.add(cv);
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("WS_UCC_CUSTOMMESSAGES", listofLocalContacts);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in insertCreatedCustom_Message_InTo_SQLiteDB :: " + ex);
        } finally {
            cv = null;
        }
    }

    /********************************************************************************************************
     * Function Name : processCreateCustomStatusJSONMessages
     * Description	 : To handle JSON message in custom status messages module
     * #Param		 :
     * #Return		 : none
     ********************************************************************************************************/
    public void processCreateCustomStatusJSONMessages(String jsonString, ContentValues cv) {
        try {
            // cv carries the event name, the groupinfo JSON with statusMsg, statusImg and pvalue,
            // and for add the limitexceed flag; jsonString supplies the messagekey used as the row
            // id for every event.
            String event = cv.getAsString("event");
            JSONObject userCtsmsgJSONObject = new JSONObject(cv.getAsString("groupinfo"));
            JSONObject jsonObj = new JSONObject(jsonString);
            String type = "";
            String idToSend = jsonObj.getString("messagekey");

            // Event names match ignoring case; an event other than del, enable, add or edit
            // changes nothing and sends nothing.
            if (event.equalsIgnoreCase("del")) {
                UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_STATUSMESSAGES_DELETE, new String[]{idToSend});
            } else if (event.equalsIgnoreCase("enable")) {
                onEnableCustomStatusmsg(cv, idToSend);
            } else if (event.equalsIgnoreCase("add")) {
                type = userCtsmsgJSONObject.getString("statusImg");
                // limitexceed true routes to the update path (flag 0) of
                // insertCreatedCustom_Message_InTo_SQLiteDB, and false routes to its insert path
                // (flag 1).
                if (cv.getAsBoolean("limitexceed"))
                    insertCreatedCustom_Message_InTo_SQLiteDB(userCtsmsgJSONObject.getString("statusMsg"), userCtsmsgJSONObject.getString("statusImg"), 0, idToSend);
                else
                    insertCreatedCustom_Message_InTo_SQLiteDB(userCtsmsgJSONObject.getString("statusMsg"), userCtsmsgJSONObject.getString("statusImg"), 1, idToSend);
                // After either path, the same key-update query used for create_custom_message runs
                // with the received key.
                UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_CUSTOM_STATUS_MESSAGE_KEY_UPDATE, new String[]{jsonObj.getString("messagekey")});
            } else if (event.equalsIgnoreCase("edit")) {
                type = userCtsmsgJSONObject.getString("statusImg");
                UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_CUSTOM_STATUSMESSAGE_EDIT, new String[]{userCtsmsgJSONObject.getString("statusMsg"), userCtsmsgJSONObject.getString("statusImg"), idToSend});
            }
            // Only add and edit announce the message, and type holds the statusImg set in those
            // branches, so the empty default is never sent.
            if (event.equalsIgnoreCase("add") || event.equalsIgnoreCase("edit")) {
                MessengerHelper.getInstance().send_Newly_CreatedCustMsg_Protocol(userCtsmsgJSONObject.getString("statusMsg"), idToSend, type);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in processCreateCustomStatusJSONMessages :: " + ex);
        }
    }

    /********************************************************************************************************
     * Function Name : onEnableCustomStatusmsg
     * Description	 : To handle custom status messages when enable is selected
     * #Param		 :
     * #Return		 : none
     ********************************************************************************************************/
    public void onEnableCustomStatusmsg(ContentValues cv, String idToSend) {
        // Sends the presence string from usertstausmessage, notifies contacts of the new message
        // with its pvalue, then records icon and text joined by '#'. For example, icon "away" and
        // text "Lunch" give "away#Lunch". A parse or send failure skips the later steps, so the
        // stored status stays as it was.
        try {
            JSONObject userCtsmsgJSONObject = new JSONObject(cv.getAsString("groupinfo"));
            IMConnector.getInstance().sendStatus(cv.getAsString("usertstausmessage"));
            IMConnector.getInstance().sendIMNotificationsForStatusChange(ContactsHandler.getInstance().getLoggedInUser(), userCtsmsgJSONObject.getString("statusMsg"), userCtsmsgJSONObject.getInt("pvalue"));
            BuddyStatusHandler.getInstance().setLoggedInUserStatus(cv.getAsString("usertstausicon") + "#" + userCtsmsgJSONObject.getString("statusMsg"));
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onEnableCustomStatusmsg :: " + ex);
        }
    }

    /**
     * Reads the status from ContactsHandler, not from this class's loggedInUserStatus.
     */
    public String getBuddyStatus(String uid) {
        return ContactsHandler.getInstance().getStatus(uid);
    }

    /**
     * Puts the built-in messages from MessengerHelper first and the database rows after them. If
     * fetching the built-ins throws, the returned list is empty rather than holding only the
     * database rows.
     */
    private ArrayList<ContentValues> prepareDefaultStatusMessages(ArrayList<ContentValues> cvList) {
        ArrayList<ContentValues> finalArray = new ArrayList<ContentValues>();

        try {
            finalArray.addAll(MessengerHelper.getInstance().getWorldSmartStatusMessages());
            finalArray.addAll(cvList);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in prepareDefaultStatusMessages :: " + ex);
        }

        return finalArray;
    }

    /**
     * Built-in plus custom status messages, replaced as a whole by getStatusMessagesFromDB; lock
     * on this list while reading it.
     */
    public ArrayList<ContentValues> statusMessagesList = new ArrayList<ContentValues>();

    public void getStatusMessagesFromDB() {
        try {
            ArrayList<ContentValues> cvList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_GET_DEFAULT_CUSTOM_STATUS_MSGS_SELECT);

            ArrayList<ContentValues> getHashMapArray = prepareDefaultStatusMessages(cvList);

            // Clear and refill happen under one lock, so a reader holding the same lock never sees
            // a half-filled list. The query runs before the lock is taken, which keeps the locked
            // section short.
            synchronized (statusMessagesList) {
                statusMessagesList.clear();
                statusMessagesList.addAll(getHashMapArray);
            }

            WSLog.writeInfoLog(TAG, "getStatusMessagesFromDB :::::::::::: " + statusMessagesList);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in loadStatusMessagesFromDB :: " + ex);
        }
    }


    /**
     * Maps task ids for WSLocalAsyncTask. executeTask runs the load for an id and onTaskCompleted
     * posts the matching notification: 200 is status messages and 236 is ULM comments. Other ids
     * do nothing, and a missing id is caught and logged.
     */
    class AsyncDBListener implements WSLocalAsyncTask.WSAsyncTaskListener {
        @Override
        public void onTaskCompleted(ContentValues taskData) {
            try {
                int taskId = taskData.getAsInteger("asyc_id");
                switch (taskId) {
                    case 200:
                        // The payload is an empty string; the data itself sits in
                        // statusMessagesList.
                        WSNotification.getInstance().sendNotification("notification_status_messages_update", "");
                        break;
                    case 236:
                        WSNotification.getInstance().sendNotification("notification_status_ulm_comments_update", "");
                        break;
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncDBListener][onTaskCompleted] Exception " + e);
            }
        }

        @Override
        public void executeTask(ContentValues taskData) {
            try {
                int taskId = taskData.getAsInteger("asyc_id");
                switch (taskId) {
                    case 200:
                        getStatusMessagesFromDB();
                        break;
                    case 236:
                        getULMUnavailableCommentsFromDB();
                        break;
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncDBListener][executeTask] Exception " + e);
            }
        }
    }

    /**
     * Starts a reload of statusMessagesList as task 200 on AsyncTask.THREAD_POOL_EXECUTOR. Tasks
     * on that executor can run in parallel with others, which is why the list is swapped under its
     * lock.
     */
    public void readStatustMessagesFromDB() {
        try {
            ContentValues cv = new ContentValues();
            cv.put("asyc_id", 200);
            WSLocalAsyncTask WSLocalAsyncTask = new WSLocalAsyncTask();
            WSLocalAsyncTask.setListener(new AsyncDBListener());
            WSLocalAsyncTask.setContentValues(cv);
            WSLocalAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in readStatustMessagesFromDB : " + e);
        }
    }

    /**
     * Reads the user id from shared preferences under wsuserid, apart from
     * ContactsHandler.getLoggedInUser used in onEnableCustomStatusmsg.
     */
    public String getLoggedInUser() {
        return WSSharePreferences.getInstance().getParam("wsuserid");
    }

    /**
     * Same pattern as readStatustMessagesFromDB but with task id 236, which the listener maps to
     * getULMUnavailableCommentsFromDB and the ULM comments notification.
     */
    public void readULMUnavailableCommentsFromDB() {
        try {
            ContentValues cv = new ContentValues();
            cv.put("asyc_id", 236);
            WSLocalAsyncTask WSLocalAsyncTask = new WSLocalAsyncTask();
            WSLocalAsyncTask.setListener(new AsyncDBListener());
            WSLocalAsyncTask.setContentValues(cv);
            WSLocalAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in readULMUnavailableCommentsFromDB : " + e);
        }
    }


    //***************ULM STATUS UNAVAILABLE MESSAGES ******************************************
    public ArrayList<ContentValues> ulmUnavailableCommentsList = new ArrayList<ContentValues>();

    /**
     * Replaces ulmUnavailableCommentsList with the rows of the ULM comments query under the list's
     * lock; unlike the status message list, no built-in entries are added.
     */
    public void getULMUnavailableCommentsFromDB() {
        try {
            ArrayList<ContentValues> cvList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_ULM_UNAVAILABLE_COMMENTS_LIST);
            synchronized (ulmUnavailableCommentsList) {
                ulmUnavailableCommentsList.clear();
                ulmUnavailableCommentsList.addAll(cvList);
            }

            WSLog.writeInfoLog(TAG, "getULMUnavailableCommentsFromDB :::::::::::: " + ulmUnavailableCommentsList);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in loadStatusMessagesFromDB :: " + ex);
        }
    }

}
