/*
 * Wraps SQLiteDatabase for generic reads, inserts, statements and deletes. Every method opens the
 * database through SQLiteDBManager and calls closeDatabase in a finally block, so each open is
 * paired with a close even when the work throws. Errors are logged and not thrown again. Reads
 * return an empty list and inserts return 0 when nothing happens.
 */
package com.veldarix.mobile.helper.smartbox;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.veldarix.mobile.helper.SQLiteDBManager;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;

public class SBDBOperations {

    String TAG = SBDBOperations.class.getCanonicalName();

    static SBDBOperations sbDBOperations;

    /**
     * Returns a new object on each call; the static field is neither read nor set here.
     */
    public static SBDBOperations getInstance() {
        return new SBDBOperations();
    }

    public void destroy() {
        sbDBOperations = null;
    }

    /**
     * Runs a raw SELECT and copies each cursor row into its own ContentValues. The list is empty
     * when there are no rows, when the database is not open or when the query fails.
     */
    public ArrayList<ContentValues> getLocalList(String strQuery, String... strWherArgs) {
        ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = SQLiteDBManager.getInstance().openDatabase();
            if (db.isOpen()) {
                cursor = db.rawQuery(strQuery, strWherArgs);
                // moveToFirst returns false for an empty result, so the do-while loop never reads
                // a row that is not there.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ContentValues cv = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, cv);
                        cvs.add(cv);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getLocalList[ArrayList] -->" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDBManager.getInstance().closeDatabase();
        }
        return cvs;
    }

    /**
     * Inserts one row and replaces any row it conflicts with. It returns the new row id, -1 if
     * SQLite reports a failure, or 0 if the database was not open or an exception was thrown.
     */
    public long insertOrReplaceDataInDB(String strTable, ContentValues cvValues) {
        long successInsert = 0;
        try {
            SQLiteDatabase db = SQLiteDBManager.getInstance().openDatabase();
            if (db.isOpen()) {
                successInsert = db.insertWithOnConflict(strTable, null, cvValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in insertOrReplaceDataInDB[ContentValues] :: " + e);
        } finally {
            SQLiteDBManager.getInstance().closeDatabase();
        }
        return successInsert;
    }

    /**
     * Inserts each row with replace-on-conflict, all on one open connection.
     */
    public long insertOrReplaceDataInDB(String strTable, ArrayList<ContentValues> listValues) {
        long successInsert = 0;
        try {
            SQLiteDatabase db = SQLiteDBManager.getInstance().openDatabase();
            if (db.isOpen()) {
                for (ContentValues values : listValues) {
                    WSLog.writeInfoLog(TAG, "insertOrReplaceDataInDB -------- " + values);
                    // Each loop step overwrites the result, so the return value is only the last
                    // row's id; an empty list returns 0.
                    successInsert = db.insertWithOnConflict(strTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in insertOrReplaceDataInDB[ArrayList] :: " + e);
        } finally {
            SQLiteDBManager.getInstance().closeDatabase();
        }
        return successInsert;
    }

    /**
     * Runs one statement that returns no rows.
     */
    public void executeQuery(String strQuery, String[] strWherArgs) {
        try {
            SQLiteDatabase db = SQLiteDBManager.getInstance().openDatabase();
            if (db.isOpen()) {
                WSLog.writeInfoLog(TAG, "strQuery : " + strQuery + " :: strWherArgs : " + strWherArgs);
                // A null argument array uses the form of execSQL with no bind arguments.
                if (strWherArgs == null) {
                    db.execSQL(strQuery);
                } else {
                    db.execSQL(strQuery, strWherArgs);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in executeQuery :: " + e);
        } finally {
            SQLiteDBManager.getInstance().closeDatabase();
        }
    }

    /**
     * Runs each SQL string in order. An exception stops the rest, and the statements that already
     * ran stay applied, because no transaction wraps them.
     */
    public void executeQueries(ArrayList<String> arQuery) {
        try {
            SQLiteDatabase db = SQLiteDBManager.getInstance().openDatabase();
            if (db.isOpen()) {
                for (String strQuery : arQuery) {
                    WSLog.writeErrLog(TAG, "[executeQueries] :: strQuery ----->" + strQuery);
                    db.execSQL(strQuery);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in executeQueries :: " + e);
        } finally {
            SQLiteDBManager.getInstance().closeDatabase();
        }
    }

    /**
     * Runs the same statement once for each argument array, in list order. A failure stops the
     * loop and keeps the earlier rows.
     */
    public void executeQueryList(String strQuery, ArrayList<String[]> dataArray) {
        try {
            SQLiteDatabase db = SQLiteDBManager.getInstance().openDatabase();
            if (db.isOpen()) {

                WSLog.writeInfoLog(TAG, "strQuery : " + strQuery + " :: dataArray : " + dataArray);
                for (String[] strWherArgs : dataArray) {
                    db.execSQL(strQuery, strWherArgs);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in executeQueryList :: " + e);
        } finally {
            SQLiteDBManager.getInstance().closeDatabase();
        }
    }

    /**
     * Deletes the rows that match the where clause. A null where clause deletes every row in the
     * table.
     */
    public void truncate(String strTableName, String strWhere, String[] strWhereArgs) {
        try {
            SQLiteDatabase db = SQLiteDBManager.getInstance().openDatabase();
            if (db.isOpen()) {
                db.delete(strTableName, strWhere, strWhereArgs);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in truncate :: " + e);
        } finally {
            SQLiteDBManager.getInstance().closeDatabase();
        }
    }

}
