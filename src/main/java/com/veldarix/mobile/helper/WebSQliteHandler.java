/*
 * Downloads the app's SQLite database file from the web in the background and reports the
 * download's progress and outcome. loadSqliteFromWeb tags the request with asyc_id 400, passes the
 * database path and folder to a WebUccFileAsyncTask, and registers an AsyncWebListener. The
 * listener stores the file size, turns each progress report into a percentage that the main
 * activity reads through getDownLoadSize, passes success to DBUpdateHandler and asks the main
 * activity to retry on failure. onFileSize must run before onProgress, because onProgress divides
 * by the stored size.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.asyncs.ucc.WebUccFileAsyncTask;
import com.veldarix.mobile.util.WSLog;

public class WebSQliteHandler {

    /**
     * Created on the first getInstance call and reused after that.
     */
    static WebSQliteHandler webSQliteHandler;
    private static String TAG = WebSQliteHandler.class.getCanonicalName();

    /**
     * Total download size in kilobytes. onFileSize sets it and onProgress divides by it; it stays
     * 0 until a size for request 400 arrives.
     */
    private int lenghtOfFile = 0;
    /**
     * Latest download percentage, read by the main activity through getDownLoadSize after each
     * progress notification.
     */
    private int iDownLoadSize = 0;


    private WebSQliteHandler() {

    }

    public static WebSQliteHandler getInstance() {
        if (webSQliteHandler == null) {
            webSQliteHandler = new WebSQliteHandler();
        }
        return webSQliteHandler;
    }

    public int getDownLoadSize() {
        return iDownLoadSize;
    }

    /**
     * Non-static inner class, so its callbacks write the enclosing handler's fields. Each callback
     * acts only when asyc_id is 400; if the key is missing, unboxing null throws, and the catch
     * logs it.
     */
    class AsyncWebListener implements WebUccFileAsyncTask.WSWebFileAsyncTaskListener {

        @Override
        public void onSuccess(ContentValues contentValues) {
            try {

                if (contentValues.getAsInteger("asyc_id") == 400) {
                    DBUpdateHandler.getInstance().onSQLDownLoadSuccess();
                }

            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][onSuccess] Exception " + e);
            }
        }

        @Override
        public void onFailed(ContentValues contentValues) {
            try {
                if (contentValues.getAsInteger("asyc_id") == 400) {
                    WSLog.writeInfoLog(TAG, "[AsyncWebListener][onFailed] Completed ");

                    // A failed download hands control to the main activity to start the retry.
                    APPMediator.getInstance().getMainActivityContext().retryForSQLiteData();
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][onFailed] Exception " + e);
            }
        }

        @Override
        public void onFileSize(ContentValues contentValues, int fileSize) {
            try {
                if (contentValues.getAsInteger("asyc_id") == 400) {
                    WSLog.writeInfoLog(TAG, "[AsyncWebListener][onFileSize] File Size " + fileSize);
                    // Integer division truncates, so 2,048,000 bytes become 2000 KB and any size
                    // under 1024 bytes becomes 0.
                    lenghtOfFile = fileSize / 1024;
                }

            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][onFileSize] Exception " + e);
            }
        }

        @Override
        public void onProgress(ContentValues contentValues, int progress) {
            try {
                if (contentValues.getAsInteger("asyc_id") == 400) {
                    WSLog.writeInfoLog(TAG, "[AsyncWebListener][onProgress] File Sizeee "
                            + progress + " : lenghtOfFile : " + lenghtOfFile);
                    // Converts the bytes received to KB, scales by 100 and divides by the KB
                    // total, so 1,024,000 bytes of a 2000 KB file give 1000 * 100 / 2000 = 50. A
                    // total of 0 throws ArithmeticException, which the catch logs, so no progress
                    // update is sent.
                    iDownLoadSize = ((progress / 1024) * 100) / lenghtOfFile;

                    // Runs after iDownLoadSize is set, so the activity reads the new value.
                    APPMediator.getInstance().getMainActivityContext().initializingProgressUpdate();
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][onProgress] Exception " + e);
            }
        }

    }

    public void loadSqliteFromWeb(Context context) {

        try {
            //DB path and its directory for the download task
            String myPath = StreamsApplication.getInstance().getDatabasePath(UCCSQLiteDB.DATABASE_NAME).getAbsolutePath();

            // Cuts the path at its last slash, so "/x/databases/app.db" gives the folder
            // "/x/databases".
            String DB_DIRECTORY = myPath.substring(0, myPath.lastIndexOf("/"));
            WSLog.writeInfoLog(TAG, "[loadSqliteFromWeb]: -- DB_DIRECTORY : " + DB_DIRECTORY + ", DB_PATH : " + myPath);

            ContentValues mContentValues = new ContentValues();
            // The request id that every listener callback checks before acting.
            mContentValues.put("asyc_id", 400);
            mContentValues.put("origin", "mobile_sqlitemigration_status");
            mContentValues.put("path", myPath);
            mContentValues.put("directory", DB_DIRECTORY);

            WebUccFileAsyncTask mWebUccFileAsyncTask = new WebUccFileAsyncTask();
            mWebUccFileAsyncTask.setListener(new WebSQliteHandler.AsyncWebListener());
            mWebUccFileAsyncTask.setContentValues(mContentValues);
            // Runs on the shared thread pool instead of AsyncTask's serial executor. No string
            // parameters are passed, so all inputs travel in the content values set above.
            mWebUccFileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

            WSLog.writeInfoLog(TAG, "[loadSqliteFromWeb] Loading SQLite Here >>>>>>>>>>>>>> ");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadSqliteFromWeb] Exception " + e);
        }

    }
}
