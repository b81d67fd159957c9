/*
 * Provides read and write helpers over the app's local SQLite database for chat history, filter
 * lists, queue names and privilege lists. Each public method opens the database through
 * SQLiteDBManager and runs raw SQL or insert calls. Readers turn cursor rows into ContentValues. A
 * finally block closes any cursor and calls closeDatabase. Most errors are caught and logged with
 * WSLog rather than thrown: readers return whatever rows were collected before the failure, and
 * most writers report a false status. Chat readers decode Base64 message columns before returning
 * rows, and the bulk stream writer runs its statements in one transaction, then sends an
 * acknowledgement through IMConnector.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UCCDBOperations {

    static UCCDBOperations sbuccDBOperations = null;
    /**
     * Log tag used for every error and info line this class writes.
     */
    String TAG = UCCDBOperations.class.getCanonicalName();

    /**
     * Builds a new instance on every call; instances hold no data besides TAG, so any instance
     * works against the same database.
     */
    public static UCCDBOperations getInstance() {
        return new UCCDBOperations();
    }

    public void destroy() {
        sbuccDBOperations = null;
    }

    /**
     * Reads chat rows for a stream with the given query and bound arguments, decoding the Base64
     * "msg" column and, when the row has it, "extramsg". When _count is zero or below, the first
     * row with type 1 and read_status 0 also gets showunread set to true.
     */
    public ArrayList<ContentValues> getStreamChatHistory(final String strQuery, int _count, final String... selectionArgs) {

        Cursor cursor = null;
        ArrayList<ContentValues> _recentStreamDataList = new ArrayList<>();

        try {
            SQLiteDatabase dbInstance = SQLiteDBManager.getInstance().openDatabase();
            if (dbInstance.isOpen()) {
                cursor = dbInstance.rawQuery(strQuery, selectionArgs);

                if (cursor != null && cursor.moveToFirst()) {

                    int unReadCount = 0;
                    do {

                        ContentValues rowContentValue = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, rowContentValue);
                        // Here "msg" is decoded without a presence check, unlike getChatHistory,
                        // which looks for the key first.
                        String strWsChat = APPMediator.getInstance().decodeBase64ToString(rowContentValue.getAsString("msg"));

                        rowContentValue.put("msg", strWsChat);

                        if (rowContentValue.containsKey("extramsg")) {
                            strWsChat = APPMediator.getInstance().decodeBase64ToString(rowContentValue.getAsString("extramsg"));
                            rowContentValue.put("extramsg", strWsChat);
                        }

                        // Mark only the first unread incoming message
                        if (_count <= 0 && unReadCount == 0 && rowContentValue.getAsInteger("type") == 1 && rowContentValue.getAsInteger("read_status") == 0) {
                            // Example: with _count 0 and rows of (type, read_status) = (0,0),
                            // (1,0), (1,0), only the second row is flagged, and unReadCount then
                            // becoming 1 keeps the third unflagged. A null type or read_status
                            // throws on unboxing, which ends the loop with the rows added so far.
                            rowContentValue.put("showunread", true);
                            unReadCount++;
                        }

                        _recentStreamDataList.add(rowContentValue);
                    }
                    while (cursor.moveToNext());
                }
            }

        } catch (Exception eX1) {
            // On any failure the partial list built up to that row is returned, not an empty one.
            WSLog.writeErrLog(TAG, "Exception in getStreamChatHistory[ArrayList] -->" + eX1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // Placed in finally so the openDatabase call in this method is matched by one
            // closeDatabase even after an exception.
            SQLiteDBManager.getInstance().closeDatabase();
        }

        return _recentStreamDataList;
    }

    /**
     * Same row walk as getStreamChatHistory but with no unread marking, and "msg" is decoded only
     * when the query selects it. getMessageForStreamObject and getContentValuesForStreamObject
     * read through this method.
     */
    public ArrayList<ContentValues> getChatHistory(final String strQuery, final String... selectionArgs) {

        Cursor cursor = null;
        ArrayList<ContentValues> _recentStreamDataList = new ArrayList<ContentValues>();

        try {
            SQLiteDatabase dbInstance = SQLiteDBManager.getInstance().openDatabase();
            if (dbInstance.isOpen()) {
                cursor = dbInstance.rawQuery(strQuery, selectionArgs);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ContentValues rowContentValue = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, rowContentValue);

                        String strWsChat;
                        if (rowContentValue.containsKey("msg")) {
                            strWsChat = APPMediator.getInstance().decodeBase64ToString(rowContentValue.getAsString("msg"));
                            rowContentValue.put("msg", strWsChat);
                        }

                        if (rowContentValue.containsKey("extramsg")) {
                            strWsChat = APPMediator.getInstance().decodeBase64ToString(rowContentValue.getAsString("extramsg"));
                            rowContentValue.put("extramsg", strWsChat);
                        }

                        _recentStreamDataList.add(rowContentValue);

                    }
                    while (cursor.moveToNext());
                }
            }

        } catch (Exception eX1) {
            WSLog.writeErrLog(TAG, "Exception in getChatHistory[ArrayList] -->" + eX1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            SQLiteDBManager.getInstance().closeDatabase();
        }

        return _recentStreamDataList;
    }

    /**
     * Loads one filter category's rows and tags every row with recent_type set to strType. For
     * type "5" each row is first passed through UCCDBHandler.prepareFaxData, and the object it
     * returns replaces the row. A null strType throws at the first row, so the list comes back
     * empty.
     */
    public ArrayList<ContentValues> getFiltersLocalList(final String strQuery, String strType, final String... selectionArgs) {

        Cursor cursor = null;
        ArrayList<ContentValues> _recentStreamDataList = new ArrayList<ContentValues>();

        try {
            SQLiteDatabase dbInstance = SQLiteDBManager.getInstance().openDatabase();
            if (dbInstance.isOpen()) {
                cursor = dbInstance.rawQuery(strQuery, selectionArgs);

                WSLog.writeInfoLog(TAG, "getFiltersLocalList ::: " + cursor.getCount() + " :: filter Type : " + strType);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ContentValues rowContentValue = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, rowContentValue);

                        if (strType.equalsIgnoreCase("5")) {
                            rowContentValue = UCCDBHandler.getInstance().prepareFaxData(rowContentValue);
                        }
                        rowContentValue.put("recent_type", strType);
                        _recentStreamDataList.add(rowContentValue);

                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception eX1) {
            WSLog.writeErrLog(TAG, "Exception in getFiltersLocalList[ArrayList] -->" + eX1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            SQLiteDBManager.getInstance().closeDatabase();
        }

        return _recentStreamDataList;
    }

    /**
     * Copies each result row into one ContentValues as stored, with no decoding; an empty result
     * gives an empty list.
     */
    public ArrayList<ContentValues> getLocalList(final String strQuery, final String... selectionArgs) {

        Cursor cursor = null;
        ArrayList<ContentValues> _localDataList = new ArrayList<ContentValues>();

        try {
            SQLiteDatabase dbInstance = SQLiteDBManager.getInstance().openDatabase();
            if (dbInstance.isOpen()) {
                cursor = dbInstance.rawQuery(strQuery, selectionArgs);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ContentValues rowContentValue = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, rowContentValue);
                        _localDataList.add(rowContentValue);
                    }
                    while (cursor.moveToNext());
                }
            }

        } catch (Exception eX1) {

            WSLog.writeErrLog(TAG, "Exception in getLocalList[ArrayList] -->" + eX1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            SQLiteDBManager.getInstance().closeDatabase();
        }

        return _localDataList;
    }

    /**
     * Runs a batch of named privilege queries in one database session and returns a raw map from
     * each query id to an ArrayList of its ContentValues rows. Ids that getQuery does not know
     * produce an empty query and get no key at all, while a known query with no rows gets an empty
     * list. A repeated id runs again and replaces its earlier entry.
     */
    public HashMap getLocalList(String[] aQueries) {

        Cursor cursor = null;
        HashMap _localHashDataList = new HashMap();

        try {
            SQLiteDatabase dbInstance = SQLiteDBManager.getInstance().openDatabase();
            if (dbInstance.isOpen()) {
                String strQuery = "";

                for (String strQueyID : aQueries) {

                    strQuery = getQuery(strQueyID);

                    if (!strQuery.isEmpty()) {
                        // The cursor from the previous id is closed before the variable takes the
                        // next query's cursor; the last one is closed in finally.
                        if (cursor != null) {
                            cursor.close();
                        }
                        // The texts from getQuery take no parameters, so no bind arguments are
                        // passed.
                        cursor = dbInstance.rawQuery(strQuery, null);

                        ArrayList _Array = new ArrayList();
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                ContentValues rowContentValue = new ContentValues();
                                DatabaseUtils.cursorRowToContentValues(cursor, rowContentValue);
                                _Array.add(rowContentValue);
                            }
                            while (cursor.moveToNext());
                        }

                        _localHashDataList.put(strQueyID, _Array);
                    }
                }
            }

        } catch (Exception eX1) {
            // After a failure the map still holds the entries for ids handled before it.
            WSLog.writeErrLog(TAG, "Exception in [getLocalList] HashMap  -->" + eX1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDBManager.getInstance().closeDatabase();
        }

        return _localHashDataList;
    }

    /**
     * Inserts one row, replacing any existing row that clashes on a unique or primary key. The
     * result is false only when an exception is thrown; the row id from insertWithOnConflict is
     * not checked, and a database that is not open still yields true.
     */
    public boolean insertOrReplaceDataInDB(String strTable, final ContentValues aCV) {

        boolean status = true;

        try {
            SQLiteDatabase dbInstance = SQLiteDBManager.getInstance().openDatabase();
            if (dbInstance.isOpen()) {
                dbInstance.insertWithOnConflict(strTable, null, aCV, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception eX) {
            status = false;
            WSLog.writeErrLog(TAG, "Exception in insertOrReplaceDataInDB[ContentValues] :: " + eX);
        } finally {
            SQLiteDBManager.getInstance().closeDatabase();
        }

        return status;
    }

    /**
     * Inserts or replaces each row in order with no wrapping transaction. "listcount" holds the
     * row id returned by the last insert, not a row count: three rows stored as ids 7, 8 and 9
     * give 9, and an empty list gives 0. If the database is not open neither key is set; on an
     * exception only status false is set and earlier rows stay stored.
     */
    public ContentValues insertOrReplaceDataInDB(String strTable, ArrayList<ContentValues> aArrDetails) {

        Iterator iterator;
        long lResult = 0;

        ContentValues returnValues = new ContentValues();
        try {
            SQLiteDatabase dbInstance = SQLiteDBManager.getInstance().openDatabase();
            if (dbInstance.isOpen()) {

                iterator = aArrDetails.iterator();
                while (iterator.hasNext()) {
                    ContentValues aCV = (ContentValues) iterator.next();
                    lResult = dbInstance.insertWithOnConflict(strTable, null, aCV, SQLiteDatabase.CONFLICT_REPLACE);
                }

                returnValues.put("listcount", lResult);
                returnValues.put("status", true);
            }
        } catch (Exception eX) {
            returnValues.put("status", false);
            WSLog.writeErrLog(TAG, "Exception in insertOrReplaceDataInDB[ArrayList] :: " + eX);
        } finally {
            SQLiteDBManager.getInstance().closeDatabase();
        }

        return returnValues;
    }

    /**
     * Deletes every row of the table, since delete gets no where clause. The returned value is 0
     * in every case, as the count from delete is not stored.
     */
    public long truncateDataInTable(String strTable) {

        long lResult = 0;
        try {
            SQLiteDatabase dbInstance = SQLiteDBManager.getInstance().openDatabase();
            if (dbInstance.isOpen()) {
                dbInstance.delete(strTable, null, null);
            }
        } catch (Exception eX) {
            WSLog.writeErrLog(TAG, "Exception in truncateDataInTable :: " + eX);
        } finally {
            SQLiteDBManager.getInstance().closeDatabase();
        }

        return lResult;
    }

    /**
     * Runs one non-query statement; a null selectionArgs uses the execSQL form without bind
     * arguments. Returns false only when the statement throws, and true when the database is not
     * open.
     */
    public boolean executeQuery(final String strQuery, String selectionArgs[]) {

        boolean status = true;

        try {

            SQLiteDatabase dbInstance = SQLiteDBManager.getInstance().openDatabase();
            if (dbInstance.isOpen()) {
                if (selectionArgs == null) {
                    dbInstance.execSQL(strQuery);
                } else {
                    dbInstance.execSQL(strQuery, selectionArgs);
                }
            }

        } catch (Exception eX) {
            status = false;
            WSLog.writeErrLog(TAG, "Exception in executeQuery :: " + eX + " Queury " + strQuery);
        } finally {
            SQLiteDBManager.getInstance().closeDatabase();
        }

        return status;
    }

    /**
     * Applies a batch of statements from one incoming stream message inside a single transaction,
     * then acknowledges it through sendBulkACK with the parser. A statement that throws is logged
     * with its text and skipped, so the rest still run. The finally block marks the transaction
     * successful before ending it, so every statement that did succeed is committed even when the
     * acknowledgement throws.
     */
    public void executePStreamQueries(ArrayList<String> strQueryList, XMLParser aParser) {

        SQLiteDatabase dbInstance = null;

        if (aParser != null) {
            aParser.getIntData("Message", "id");
        }

        dbInstance = SQLiteDBManager.getInstance().openDatabase();
        if (dbInstance == null) {
            if (dbInstance != null) {
                dbInstance.setTransactionSuccessful();
                dbInstance.endTransaction();
            }

            SQLiteDBManager.getInstance().closeDatabase();
            return;
        }

        try {
            if (dbInstance.isOpen()) {
                dbInstance.beginTransaction();

                for (String strQuery : strQueryList
                        ) {
                    try {
                        dbInstance.execSQL(strQuery);
                    } catch (Exception eX2) {
                        WSLog.writeErrLog(TAG, "[executePStreamQueries] Exception in For loop :: " + eX2 + ", strQuery = " + strQuery);
                    }
                }

                // The acknowledgement goes out after every statement has been attempted and before
                // the transaction ends in finally.
                IMConnector.getInstance().sendBulkACK(aParser);
            }

        } catch (Exception eX) {
            WSLog.writeErrLog(TAG, "Exception in executePStreamQueries :: " + eX + ", strQueryList = " + strQueryList);
        } finally {

            if (dbInstance != null) {
                dbInstance.setTransactionSuccessful();
                dbInstance.endTransaction();
            }

            SQLiteDBManager.getInstance().closeDatabase();
        }

    }

    /**
     * Executes statements one by one with no transaction; the first that throws stops the loop,
     * leaves the earlier ones applied, and makes the result false.
     */
    public boolean executeQueries(ArrayList<String> aSqlStatement) {

        boolean status = true;
        String strQuery;

        try {
            SQLiteDatabase dbInstance = SQLiteDBManager.getInstance().openDatabase();
            if (dbInstance.isOpen()) {
                Iterator iterator = aSqlStatement.iterator();
                while (iterator.hasNext()) {
                    strQuery = (String) iterator.next();
                    dbInstance.execSQL(strQuery);
                }
            }
        } catch (Exception eX) {
            status = false;
            WSLog.writeErrLog(TAG, "Exception in executeQueries :: " + eX + " dataArray " + aSqlStatement);
        } finally {
            SQLiteDBManager.getInstance().closeDatabase();
        }

        return status;
    }

    /**
     * Executes the same parameterised statement once per argument array, in list order and with no
     * transaction. The first failure stops the loop and makes the result false, and earlier
     * executions stay applied.
     */
    public boolean executeQueryList(String aSqlStatement, ArrayList<String[]> aSqlArgStatement) {
        boolean status = true;
        String[] arrStatement;

        try {
            SQLiteDatabase dbInstance = SQLiteDBManager.getInstance().openDatabase();
            if (dbInstance.isOpen()) {
                Iterator iterator = aSqlArgStatement.iterator();
                while (iterator.hasNext()) {
                    arrStatement = (String[]) iterator.next();
                    dbInstance.execSQL(aSqlStatement, arrStatement);
                }
            }
        } catch (Exception eX) {
            status = false;
            WSLog.writeErrLog(TAG, "Exception in executeQueryList :: " + eX);
        } finally {
            SQLiteDBManager.getInstance().closeDatabase();
        }

        return status;
    }

    /**
     * Maps a privilege list id, compared ignoring case, to its select statement from
     * WorldsmartQueriesList. Three ids are known; any other id returns the empty string, which
     * getLocalList treats as a skip. A null id also returns the empty string, because its
     * exception is caught.
     */
    private String getQuery(String strQueryID) {
        String strQuery = "";

        try {
            // Log-off privileges have no select query
            strQueryID.equalsIgnoreCase("ULMLOGOFFPRIVISINFO");

            if (strQueryID.equalsIgnoreCase("ULMACDSUPPRIVINFO")) {
                strQuery = WorldsmartQueriesList.QUERY_ULM_ACD_SUP_PRIVIS_SELECT;
            }

            if (strQueryID.equalsIgnoreCase("ULMNONACDSUPPRIVINFO")) {
                strQuery = WorldsmartQueriesList.QUERY_ULM_NONACD_SUP_PRIVIS_SELECT;
            }

            if (strQueryID.equalsIgnoreCase("ULMCALLPULLOUTPRIVINFO")) {
                strQuery = WorldsmartQueriesList.QUERY_ULM_CALL_PULLOUT_PRIVIS_SELECT;
            }

        } catch (Exception eX) {
            WSLog.writeErrLog(TAG, "Exception in getQuery :: " + eX);
        }

        return strQuery;
    }

    /**
     * Returns the decoded "msg" of the first row the query yields, or null when it yields no rows
     * or the read fails before the first row.
     */
    public String getMessageForStreamObject(final String strQuery, final String... selectionArgs) {
        ArrayList<ContentValues> _streamHistoryList = getChatHistory(strQuery, selectionArgs);

        if (_streamHistoryList.size() > 0) {
            ContentValues rowContentValue = _streamHistoryList.get(0);
            return rowContentValue.getAsString("msg");
        }

        return null;

    }
    /**
     * Returns the first row as getChatHistory builds it, with message columns already decoded, or
     * null when there are no rows.
     */
    public ContentValues getContentValuesForStreamObject(final String strQuery, final String... selectionArgs) {
        ArrayList<ContentValues> _streamHistoryList = getChatHistory(strQuery, selectionArgs);

        if (_streamHistoryList.size() > 0) {
            return _streamHistoryList.get(0);
        }

        return null;

    }

    /**
     * Collects the column named by strQueueName from every result row as strings. If that column
     * is not in the result, getColumnIndex gives -1, getString throws, and the catch leaves the
     * list empty.
     */
    public ArrayList<String> getULMQueues(final String strQuery, String strQueueName, final String... selectionArgs) {

        Cursor cursor = null;
        ArrayList<String> _queueList = new ArrayList<>();

        try {
            SQLiteDatabase dbInstance = SQLiteDBManager.getInstance().openDatabase();
            if (dbInstance.isOpen()) {
                cursor = dbInstance.rawQuery(strQuery, selectionArgs);

                if (cursor != null && cursor.moveToFirst()) {

                    do {
                        _queueList.add(cursor.getString(cursor.getColumnIndex(strQueueName)));
                    }
                    while (cursor.moveToNext());
                }
            }

        } catch (Exception eX1) {
            WSLog.writeErrLog(TAG, "Exception in getULMQueues[ArrayList] -->" + eX1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            SQLiteDBManager.getInstance().closeDatabase();
        }

        return _queueList;
    }

    /**
     * Returns the first result row with columns as stored, or null when the query yields no rows;
     * later rows are read but not returned.
     */
    public ContentValues getContentValues(final String strQuery, final String... selectionArgs) {

        Cursor cursor = null;
        ContentValues rowContentValue = null;
        ArrayList<ContentValues> _recentStreamDataList = new ArrayList<>();

        try {
            SQLiteDatabase dbInstance = SQLiteDBManager.getInstance().openDatabase();
            if (dbInstance.isOpen()) {
                cursor = dbInstance.rawQuery(strQuery, selectionArgs);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        rowContentValue = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, rowContentValue);
                        _recentStreamDataList.add(rowContentValue);

                    }
                    while (cursor.moveToNext());
                }
            }

        } catch (Exception eX1) {
            WSLog.writeErrLog(TAG, "Exception in getContentValues -->" + eX1);
        } finally {

            if (cursor != null) {
                cursor.close();
            }

            SQLiteDBManager.getInstance().closeDatabase();
        }

        // rowContentValue is returned only when the list is empty, and after an empty result it is
        // still null.
        return _recentStreamDataList.size() > 0 ? _recentStreamDataList.get(0) : rowContentValue;
    }

    /**
     * Finds the row whose smsgid equals strSMSGID, ignoring case, and returns its position counted
     * back from the end of the result, or 0 when no row matches. The query needs two ?
     * placeholders, and both are bound to strHeaderId.
     */
    public int getRowPosition(final String strQuery, String strHeaderId, final String strSMSGID) {

        Cursor cursor = null;

        int lPosition = 0;
        try {
            SQLiteDatabase dbInstance = SQLiteDBManager.getInstance().openDatabase();
            if (dbInstance.isOpen()) {

                cursor = dbInstance.rawQuery(strQuery, new String[]{strHeaderId, strHeaderId});

                if (cursor != null && cursor.moveToFirst()) {
                    WSLog.writeInfoLog(TAG, "getRowPosition :::: " + cursor.getCount());

                    do {
                        ContentValues rowContentValue = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, rowContentValue);

                        // Example: with 10 rows and the match at cursor position 7 (zero-based),
                        // the result is 10 - 7 = 3; a match on the first row gives 10 and on the
                        // last row 1. A row with a null smsgid throws here, so the method returns
                        // 0.
                        if (rowContentValue.getAsString("smsgid").equalsIgnoreCase(strSMSGID)) {

                            // Position counted from the end of the result set
                            lPosition = (cursor.getCount()-cursor.getPosition());
                            break;

                        }
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception eX1) {
            WSLog.writeErrLog(TAG, "Exception in [getRowPosition] :: " + eX1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            SQLiteDBManager.getInstance().closeDatabase();
        }
        return lPosition;
    }
}
