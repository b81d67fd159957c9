/*
 * Caches call logs and one number's detailed call history in public lists, and stores chat IM
 * messages parsed from XML. Reads are queued as WSLocalAsyncTask jobs whose task data carries an
 * id: 220 for logs, and 221 for history together with the number under CALL_TO_NUMBER. The inner
 * listener runs the matching load, then posts the matching notification with a null payload.
 * History numbers are quote-escaped before they are formatted into the SQL text.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.asyncs.ucc.WSLocalAsyncTask;
import com.veldarix.mobile.conf.FilterAndSortingQueries;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;

public class CallLogsHandler {
    /**
     * Lazily created shared instance; destroy drops it, so the next getInstance builds a new one
     * with empty lists.
     */
    static CallLogsHandler callLogsHandler;
    String TAG = CallLogsHandler.class.getCanonicalName();

    private CallLogsHandler() {
    }

    public static CallLogsHandler getInstance() {
        if (callLogsHandler == null) {
            callLogsHandler = new CallLogsHandler();
        }
        return callLogsHandler;
    }

    public static void destroy() {
        callLogsHandler = null;
    }

    /********************************************************************************************************
     * Function Name : processChatIMStatusMessages
     * Description	 : To process chat status messages List from server
     * #Param		 : XMLParser data
     * #Return		 : none
     ********************************************************************************************************/
    public void processChatIMStatusMessages(XMLParser data) {
        try {
            // A negative count means no entries. Otherwise the loop runs from 0 through ilistCount
            // inclusive, so a count of 0 reads one entry and a count of 2 reads three.
            int ilistCount = data.getListCount("customims.chatimmessages.immessage", "listcount");
            if (ilistCount < 0)
                return;

            ArrayList<ContentValues> listarr = new ArrayList<ContentValues>();
            ContentValues objProcessCustomMessage;
            for (int i = 0; i <= ilistCount; i++) {
                objProcessCustomMessage = new ContentValues();
                // The server field msg is stored under msg as it is, and im_type and messageid are
                // stored as integers.
                objProcessCustomMessage = data.getData(i, "customims.chatimmessages.immessage", "msg", objProcessCustomMessage);
                objProcessCustomMessage = data.getIntData(i, "customims.chatimmessages.immessage", "im_type", objProcessCustomMessage);
                objProcessCustomMessage = data.getIntData(i, "customims.chatimmessages.immessage", "messageid", objProcessCustomMessage);
                listarr.add(objProcessCustomMessage);
            }
            if (listarr.size() > 0) {
                // Rows are insert-or-replaced into CHAT_IM_STATUS_MESSAGES without clearing the
                // table first, so stored entries that are absent from this list remain.
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("CHAT_IM_STATUS_MESSAGES", listarr);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in processChatIMStatusMessages :: " + ex);
        }
    }


    /**
     * Queues a reload of callLogsList as task 220 on the AsyncTask thread pool.
     */
    public void readCallLogsFromDB() {
        try {
            ContentValues cv = new ContentValues();
            cv.put("asyc_id", 220);
            WSLocalAsyncTask WSLocalAsyncTask = new WSLocalAsyncTask();
            WSLocalAsyncTask.setListener(new AsyncDBListener());
            WSLocalAsyncTask.setContentValues(cv);
            WSLocalAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[readCallLogsFromDB] Exception : " + e);
        }
    }

    /**
     * executeTask does the load for 220 or 221, and onTaskCompleted sends the notification for the
     * same id. Unknown ids are ignored, and a missing id is caught and logged.
     */
    class AsyncDBListener implements WSLocalAsyncTask.WSAsyncTaskListener {
        @Override
        public void onTaskCompleted(ContentValues taskData) {
            try {
                int taskId = taskData.getAsInteger("asyc_id");
                switch (taskId) {
                    case 220:
                        WSNotification.getInstance().sendNotification("notification_calllogs_update", null);
                        break;
                    case 221:
                        WSNotification.getInstance().sendNotification("notification_detailed_call_history_update", null);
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
                    case 220:
                        loadCallLogsFromDB();
                        break;
                    case 221:
                        // Reads back the number that readDetailedCallHistory put into the task
                        // data.
                        loadCallDetailedHistoryFromDB(taskData.getAsString("CALL_TO_NUMBER"));
                        break;
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncDBListener][executeTask] Exception " + e);
            }
        }
    }

    /**
     * Call log rows from the latest loadCallLogsFromDB, refilled by clear and addAll.
     */
    public ArrayList<ContentValues> callLogsList = new ArrayList<ContentValues>();

    private void loadCallLogsFromDB() {
        try {
            // Builds the select by filling the query's placeholder with the string "3", then reads
            // it through getChatHistory rather than getLocalList.
            String resultSQL = WSUtil.doFormat(FilterAndSortingQueries.QUERY_UCC_CALL_LOGS_SELECT, new String[]{"3"});
            ArrayList<ContentValues> cvList = UCCDBOperations.getInstance().getChatHistory(resultSQL, null);
            callLogsList.clear();
            callLogsList.addAll(cvList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadCallLogsFromDB] Exception : " + e);
        }
    }

    /**
     * Rows for the number passed to the latest readDetailedCallHistory, swapped under a lock on
     * this list.
     */
    public ArrayList<ContentValues> detailedCallHistory = new ArrayList<ContentValues>();

    /**
     * Queues task 221 with callNumber under CALL_TO_NUMBER; the detailed history notification is
     * sent after the load.
     */
    public void readDetailedCallHistory(String callNumber) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("asyc_id", 221);
            cv.put("CALL_TO_NUMBER", callNumber);
            WSLocalAsyncTask WSLocalAsyncTask = new WSLocalAsyncTask();
            WSLocalAsyncTask.setListener(new AsyncDBListener());
            WSLocalAsyncTask.setContentValues(cv);
            WSLocalAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[readDetailedCallHistory] Exception : " + e);
        }
    }

    private void loadCallDetailedHistoryFromDB(String callNumber) {
        try {
            String quotedNumber = escapeSqlLiteral(callNumber);
            // The escaped number fills both placeholders of the history query.
            String resultSQL = WSUtil.doFormat(FilterAndSortingQueries.QUERY_UCC_CALL_HISTORY_SELECT, new String[]{quotedNumber, quotedNumber});
            ArrayList<ContentValues> cvList = UCCDBOperations.getInstance().getLocalList(resultSQL, null);
            synchronized (detailedCallHistory) {
                detailedCallHistory.clear();
                detailedCallHistory.addAll(cvList);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadCallDetailedHistoryFromDB] Exception : " + e);
        }
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal; for example,
     * O'Neil becomes O''Neil. Null is returned unchanged.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
