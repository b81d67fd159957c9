/*
 * Queues media attachments, each described by a JSON message, and uploads them through
 * AsyncFileUpload with at most five running at once. Every queued entry is a JSONObject in
 * uploadMediaList identified by its "cid", and that cid stays in activeUploadMediaList from the
 * moment its upload starts. The inner listener writes file size and progress into the entry. On
 * success, or on failure after two retries, the entry is reported to StreamHandler or SBHandler
 * according to its operationtype, removed, and the next waiting entries are started. Log files are
 * posted separately as multipart form data on a single-thread executor, and files the server did
 * not accept are kept in the "logfiles" preference for a later attempt.
 */
package com.veldarix.mobile.helper;

import android.os.Build;

import com.veldarix.mobile.asyncs.ucc.AsyncFileUpload;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton: getInstance creates it on first use, and destroy drops the
 * reference so the next getInstance starts with empty lists.
 */
public class MediaUploadHandler {
    private static String TAG = MediaUploadHandler.class.getName();
    /**
     * Holds every entry not yet finished, both running and waiting; insertion order decides which
     * waiting entry uploadNextFile starts first.
     */
    private ArrayList<JSONObject> uploadMediaList = new ArrayList();
    /**
     * Holds the cids handed to AsyncFileUpload; its size is what limits concurrent uploads to
     * five.
     */
    private ArrayList<String> activeUploadMediaList = new ArrayList();
    private static MediaUploadHandler instance = null;
    /**
     * Taken only around onUploadCompleted in the success callback.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Returns the list itself, so callers see and can change the live queue.
     */
    public ArrayList<JSONObject> getUploadMediaList() {
        return this.uploadMediaList;
    }

    /**
     * Returns the live list of running cids, not a copy.
     */
    public ArrayList<String> getActiveUploadMediaList() {
        return this.activeUploadMediaList;
    }

    public static MediaUploadHandler getInstance() {
        if (instance == null) {
            instance = new MediaUploadHandler();
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * Parses the message and either restarts an entry already queued under the same cid or adds a
     * new entry. A new entry starts at once when fewer than five uploads are active; otherwise it
     * waits until a completion or final failure calls uploadNextFile. For example, with five
     * active, a sixth cid is only appended.
     */
    public void uploadAttachment(String strMessage) {
        try {
            WSLog.writeInfoLog(TAG, "[uploadAttachment] strMessage " + strMessage);
            JSONObject jsonObject = new JSONObject(strMessage);
            // A message with no "cid" throws here; the catch below logs it and nothing is queued.
            String clientId = jsonObject.getString("cid");
            if (clientId.isEmpty()) {
                WSLog.writeInfoLog(TAG, "Clientid is Empty Name :: " + jsonObject.getString("name") + ", Message " + strMessage);
                return;
            }
            if (this.isExist(clientId)) {
                WSLog.writeInfoLog(TAG, "[uploadAttachment] We are in uploading Queue cid : " + clientId);
                // An already queued cid is not restarted while all five slots are busy.
                if (this.activeUploadMediaList.size() >= 5) {
                    return;
                }
                if (this.activeUploadMediaList.contains(clientId)) {
                    WSLog.writeInfoLog(TAG, "[uploadAttachment] Bad Bad We are trying to uploading the file again cid : " + clientId);
                    return;
                }
                // Restarts the existing entry instead of adding a duplicate, keeping its
                // retrycount and sentdata as they are.
                this.uploadFileFromServer(this.getJsonObject(clientId));
                return;
            }
            // Stores the raw message under a key equal to the cid value, so cid "a1" gives a field
            // named "a1".
            jsonObject.put(clientId, strMessage);
            // Starting sentdata at 0 makes getUploadPercentage report 0 until the first progress
            // callback.
            jsonObject.put("sentdata", 0);
            jsonObject.put("uid", WSUtil.getUniqueid());
            // Counts restarts made by reloadUploadFile; starting at 0 allows two retries, three
            // attempts in all.
            jsonObject.put("retrycount", 0);
            // Ensures "caption" is always present, as an empty string when the message had none.
            if (jsonObject.has("caption")) {
                jsonObject.put("caption", jsonObject.getString("caption"));
            } else {
                jsonObject.put("caption", "");
            }
            this.uploadMediaList.add(jsonObject);
            // At most five uploads run at the same time; the rest wait in the queue
            if (this.activeUploadMediaList.size() >= 5) {
                WSLog.writeInfoLog(TAG, "[uploadAttachment] Waiting for others to complete size " + this.activeUploadMediaList.size() + ", cid " + clientId);
                return;
            }
            this.uploadFileFromServer(jsonObject);
            WSLog.writeInfoLog(TAG, "[uploadAttachment] Came here to Upload " + clientId);
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[uploadAttachment] Exception " + ex);
        }
    }

    /**
     * Computes sentdata * 100 / filesize in long arithmetic. For example, filesize 2000 and
     * sentdata 500 give 500 * 100 / 2000 = 25. Returns 0 for an unknown cid, a missing field, or a
     * zero size or progress.
     */
    public int getUploadPercentage(String strClientId) {
        int percentage = 0;
        try {
            for (JSONObject jsonObject : this.uploadMediaList) {
                // The cid is matched case-insensitively here, as in isExist and getJsonObject.
                if (!jsonObject.getString("cid").equalsIgnoreCase(strClientId)) continue;
                if (!jsonObject.has("filesize") || !jsonObject.has("sentdata")) break;
                long nFileSize = jsonObject.getInt("filesize");
                long nSentData = jsonObject.getInt("sentdata");
                if (nFileSize == 0L || nSentData == 0L) break;
                percentage = (int)(nSentData * 100L / nFileSize);
                break;
            }
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getUploadPercentage] Exception " + ex);
        }
        return percentage;
    }

    /**
     * True when any queued entry, running or waiting, has this cid, compared case-insensitively.
     */
    public boolean isExist(String strClientId) {
        try {
            for (JSONObject jsonObject : this.uploadMediaList) {
                if (!jsonObject.getString("cid").equalsIgnoreCase(strClientId)) continue;
                return true;
            }
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[isExist] Exception " + ex);
        }
        return false;
    }

    /**
     * Returns the queued object itself, so puts on the result change the entry in the queue;
     * returns null when no entry matches.
     */
    public JSONObject getJsonObject(String strClientId) {
        try {
            for (JSONObject jsonObject : this.uploadMediaList) {
                if (!strClientId.equalsIgnoreCase(jsonObject.getString("cid"))) continue;
                return jsonObject;
            }
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getJsonObject] Exception " + ex);
        }
        return null;
    }

    /**
     * True only when the cid is both queued and in the active list; a waiting entry gives false.
     */
    public boolean isUploading(String strCLientId) {
        try {
            if (!this.isExist(strCLientId)) {
                return false;
            }
            if (this.activeUploadMediaList.contains(strCLientId)) {
                return true;
            }
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[isUploading] Exception " + ex);
        }
        return false;
    }

    /**
     * Returns 0 when the cid is not queued or its entry has no "retrycount".
     */
    private int getRetryCount(String strClientId) {
        try {
            for (JSONObject jsonObject : this.uploadMediaList) {
                if (!jsonObject.getString("cid").equalsIgnoreCase(strClientId) || !jsonObject.has("retrycount")) continue;
                return jsonObject.getInt("retrycount");
            }
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getRetryCount] Exception " + ex);
        }
        return 0;
    }

    /**
     * Sets "completed" to the opposite of bFailedStatus and notifies the owner chosen by
     * operationtype. Types other than the two handled cases get only the flag. A missing "name" or
     * "operationtype" throws before the flag is set, so no one is notified.
     */
    private void updateUploadStatus(JSONObject jsonObject, String strClientId, boolean bFailedStatus) {
        if (jsonObject == null) {
            return;
        }
        try {
            String strName = jsonObject.getString("name");
            String strOperationType = jsonObject.getString("operationtype");
            WSLog.writeInfoLog(TAG, "[updateUploadStatus] bFailedStatus : " + bFailedStatus);
            jsonObject.put("completed", !bFailedStatus);
            WSLog.writeInfoLog(TAG, "[updateUploadStatus] After Set [updateUploadStatus] jsonObject : " + jsonObject.getBoolean("completed"));
            switch (strOperationType) {
                case "groupchat_attachment": {
                    // Passes the whole entry as a JSON string, including the "link" set by
                    // onSuccess on the success path.
                    StreamHandler.getInstance().onUploadingDone(strName, strClientId, jsonObject.toString(), bFailedStatus);
                    break;
                }
                case "smartbox_attachment": {
                    // Smartbox entries must carry currentlevel, filename and ownerid, and ownerid
                    // is passed as the thread id.
                    String level = jsonObject.getString("currentlevel");
                    String strfile = jsonObject.getString("filename");
                    String ownerid = jsonObject.getString("ownerid");
                    String threadId = ownerid;
                    SBHandler.getInstance().onUploadDone(level, threadId, strfile, bFailedStatus);
                }
            }
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[updateUploadStatus] Exception " + ex);
        }
    }

    /**
     * Handles a failed upload. With retrycount 0 it becomes 1 and the upload restarts, and from 1
     * it becomes 2 and restarts again. On the third failure getRetryCount returns 2, so the entry
     * is reported as failed, removed, and its slot is handed to the next waiting entry.
     */
    private void reloadUploadFile(String strClientId) {
        try {
            int retryCount = this.getRetryCount(strClientId);
            // Retry a failed upload up to two times before reporting it as failed
            if (retryCount < 2) {
                JSONObject jsonObject = this.getJsonObject(strClientId);
                jsonObject.put("retrycount", retryCount + 1);
                // Resets progress so the percentage restarts from 0 for the new attempt.
                jsonObject.put("sentdata", 0);
                // The cid must leave the active list first, because uploadFileFromServer adds it
                // again; without this step it would be listed twice and occupy two slots.
                this.activeUploadMediaList.remove(strClientId);
                this.uploadFileFromServer(jsonObject);
                return;
            }
            // The entry is looked up before the removal below, because getJsonObject returns null
            // once it has left the queue.
            this.updateUploadStatus(this.getJsonObject(strClientId), strClientId, true);
            this.uploadMediaList.remove(this.getJsonObject(strClientId));
            this.activeUploadMediaList.remove(strClientId);
            // With an empty queue there is nothing left to start.
            if (this.uploadMediaList.size() == 0) {
                return;
            }
            this.uploadNextFile();
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onUploadingFailed] Exception " + ex);
        }
    }

    /**
     * Success path: reports completion, drops the entry and its active cid, then fills freed slots
     * from the queue.
     */
    private void onUploadCompleted(String strClientId) {
        try {
            this.updateUploadStatus(this.getJsonObject(strClientId), strClientId, false);
            this.uploadMediaList.remove(this.getJsonObject(strClientId));
            this.activeUploadMediaList.remove(strClientId);
            if (this.uploadMediaList.size() == 0) {
                return;
            }
            this.uploadNextFile();
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onUploadCompleted] Exception " + ex);
        }
    }

    /**
     * Starts queued entries that have no started upload, up to five running at once. Entries are added to the active list,
     * not to the list being iterated.
     */
    private void uploadNextFile() {
        try {
            // Walks the queue in insertion order, so the oldest waiting entries start first. For
            // example, with three active and waiting entries B, C and D, B and C start and D keeps
            // waiting.
            for (JSONObject jsonObject : this.uploadMediaList) {
                String strClientId = jsonObject.getString("cid");
                if (this.activeUploadMediaList.size() >= 5) break;
                if (!this.activeUploadMediaList.contains(strClientId)) {
                    WSLog.writeInfoLog(TAG, "[uploadNextFile] Uploading Next file cid " + strClientId);
                    this.uploadFileFromServer(jsonObject);
                }
            }
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[uploadNextFile] Exception " + ex);
        }
    }

    /**
     * Builds the request headers from the entry and session values, then runs AsyncFileUpload on
     * the shared thread pool. The entry must contain filesize, extension and operationtype, and
     * non-smartbox entries also need filename. A missing field throws before the cid is marked
     * active, so the entry stays queued without running.
     */
    private void uploadFileFromServer(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            ArrayList headerNameValuePairs = new ArrayList();
            headerNameValuePairs.add(new BasicNameValuePair("LOGINAGENTID", ContactsHandler.getInstance().getLoggedInUser()));
            headerNameValuePairs.add(new BasicNameValuePair("USERTYPE", "1"));
            headerNameValuePairs.add(new BasicNameValuePair("MOBILE_TIMEZONE", UCCHelper.getInstance().getMobileTimeZone()));
            headerNameValuePairs.add(new BasicNameValuePair("CLIENTTYPE", "ANDROID"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_DEVICE_NAME", Build.MODEL));
            headerNameValuePairs.add(new BasicNameValuePair("VERSION", "4.0.194"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_SYSTEM_ID", APPMediator.getInstance().getDeviceId()));
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-TOKEN", WSSharePreferences.getInstance().getParam("xauthtoken")));
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-USER", ContactsHandler.getInstance().getLoggedInUser()));
            // Read with getString before any size callback arrives, so the incoming message must
            // already carry "filesize".
            headerNameValuePairs.add(new BasicNameValuePair("WSCONTENT-LENGTH", "" + jsonObject.getString("filesize")));
            headerNameValuePairs.add(new BasicNameValuePair("WS_OWNERID", jsonObject.has("ownerid") ? jsonObject.getString("ownerid") : ""));
            headerNameValuePairs.add(new BasicNameValuePair("Accept-Encoding", "utf8"));
            // An empty extension is sent as "application/directory"; any other extension is sent
            // as "application/octet-stream".
            headerNameValuePairs.add(new BasicNameValuePair("Content-Type", jsonObject.getString("extension").isEmpty() ? "application/directory" : "application/octet-stream"));
            // Non-smartbox uploads get GROUPFILEATTACH and a serverurl built from the
            // gatekeeperdomain preference and the logged-in user; smartbox entries get no
            // serverurl here.
            if (!jsonObject.getString("operationtype").equalsIgnoreCase("smartbox_attachment")) {
                headerNameValuePairs.add(new BasicNameValuePair("GROUPFILEATTACH", "2"));
                headerNameValuePairs.add(new BasicNameValuePair("MAINFILENAME", jsonObject.getString("filename")));
                jsonObject.put("serverurl", WSSharePreferences.getInstance().getParam("gatekeeperdomain") + "/WSGateKeeper/" + ContactsHandler.getInstance().getLoggedInUser());
                WSLog.writeInfoLog(TAG, "[uploadFleFromServer] jsonObject :: " + jsonObject);
            } else {
                // Smartbox uploads send their mainfilename, or an empty value when the entry has
                // none.
                headerNameValuePairs.add(new BasicNameValuePair("MAINFILENAME", jsonObject.has("mainfilename") ? jsonObject.getString("mainfilename") : ""));
            }
            AsyncFileUpload fileUpload = new AsyncFileUpload();
            fileUpload.setJsonObject(jsonObject);
            fileUpload.headerNameValuePairs = headerNameValuePairs;
            // Each upload gets its own listener, and its callbacks find their entry again by cid.
            fileUpload.setAsyncFileUploadListener(new uploadListener());
            fileUpload.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[0]);
            // The cid becomes active only after executeOnExecutor returns without throwing.
            this.activeUploadMediaList.add(jsonObject.getString("cid"));
            WSLog.writeInfoLog(TAG, "Uploading the file cid " + jsonObject.getString("cid"));
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[uploadFileFromServer] Exception " + ex);
        }
    }

    /**
     * Retries the log uploads stored earlier as a JSON array of {url, message} objects on a
     * background thread. Entries with an empty url or a file that no longer exists are dropped.
     * Entries that fail again are written back, and the preference is cleared when none fail.
     */
    public void sendPendingLogFilesToServer() {
        String logfiles;
        try {
            logfiles = WSSharePreferences.getInstance().getParam("logfiles");
            if (logfiles == null || logfiles.isEmpty()) return;
            // Calling shutdown right after execute lets the queued task finish and then ends the
            // thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                try {
                    JSONArray logfileList = new JSONArray(logfiles);
                    JSONArray notUploadList = new JSONArray();
                    WSLog.writeInfoLog(TAG, "[sendPendingLogFilesToServer.execute] notUploadList size : " + notUploadList.length());
                    for (int i = 0; i < logfileList.length(); ++i) {
                        String strPath;
                        JSONObject jsonObject = logfileList.getJSONObject(i);
                        strPath = jsonObject.getString("url");
                        String strMessage = jsonObject.getString("message");
                        if (!strPath.isEmpty()) {
                            File file = new File(strPath);
                            // Skips the entry, so it is not kept, when the file is gone or the
                            // upload returned true.
                            if (!file.exists() || this.uploadFilesToServer(strMessage, file)) continue;
                            notUploadList.put(jsonObject);
                        }
                    }
                    if (notUploadList.length() <= 0) {
                        WSSharePreferences.getInstance().setStringParam("logfiles", "");
                        return;
                    }
                    WSSharePreferences.getInstance().setStringParam("logfiles", notUploadList.toString());
                }
                catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[sendPendingLogFilesToServer.execute] Exception " + ex);
                }
            });
            executor.shutdown();
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendPendingLogFilesToServer] Exception " + ex);
        }
    }

    /**
     * Uploads each given file with the same message on a background thread. Failed files are saved
     * as {url, message} objects under "logfiles"; when all succeed the preference is left as it
     * was.
     */
    public void uploadLogfilesToServer(ArrayList<File> logfiles, String message) {
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                try {
                    JSONArray notUploadList = new JSONArray();
                    for (File file : logfiles) {
                        WSLog.writeInfoLog(TAG, "[uploadLogfilesToServer.execute] FileName : " + file.getPath());
                        boolean isUploadDone = this.uploadFilesToServer(message, file);
                        WSLog.writeInfoLog(TAG, "[uploadLogfilesToServer.execute] isUploadDone : " + isUploadDone + ", strPath : " + file.getName());
                        if (isUploadDone) continue;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("url", file.getPath());
                        jsonObject.put("message", message);
                        notUploadList.put(jsonObject);
                    }
                    if (notUploadList.length() > 0) {
                        WSSharePreferences.getInstance().setStringParam("logfiles", notUploadList.toString());
                    }
                }
                catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[uploadLogfilesToServer.execute] Exception " + ex);
                }
            });
            executor.shutdown();
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[uploadLogfilesToServer] Exception " + ex);
        }
    }

    /**
     * Posts one multipart request with five form fields followed by the file part, and returns
     * true only for HTTP status 200. Any exception disconnects and returns false. The file part
     * must be written last because it also writes the closing boundary.
     */
    private boolean uploadFilesToServer(String message, File file) {
        boolean isUploaded = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)new URL("https://logcollector.example/sendlogs").openConnection();
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            // The boundary named here must match the "--*****" lines written by addFormField and
            // writeFileOnOutputStream.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=*****");
            WSLog.writeInfoLog(TAG, "uploadFilesToServer: --- REQUEST SENT ---- : ");
            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            this.addFormField(outputStream, "devicetype", "Android");
            this.addFormField(outputStream, "message", message);
            this.addFormField(outputStream, "agentid", ContactsHandler.getInstance().getLoggedInUser());
            this.addFormField(outputStream, "X-AUTH-TOKEN", WSSharePreferences.getInstance().getParam("xauthtoken"));
            this.addFormField(outputStream, "subject", "Android " + WorldsmartConstants.PRODUCT_NAME + " Logger file");
            this.writeFileOnOutputStream(outputStream, "logfile", file);
            // getResponseCode sends the buffered request and waits for the server's answer.
            int status = conn.getResponseCode();
            conn.disconnect();
            WSLog.writeInfoLog(TAG, "uploadFilesToServer: --- status : " + status);
            if (status == 200) {
                isUploaded = true;
            }
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[uploadFilesToServer] Exception : " + ex);
            if (conn != null) conn.disconnect();
            return false;
        }
        return isUploaded;
    }

    /**
     * Writes one form part: the boundary line, its Content-Disposition header, a blank line, the
     * value, and a closing CRLF.
     */
    public void addFormField(DataOutputStream outputStream, String strParam, String strValue) {
        try {
            outputStream.writeBytes("--*****\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + strParam + "\"\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes(strValue);
            outputStream.writeBytes("\r\n");
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[addFilePart] Exception " + ex);
        }
    }

    /**
     * Writes the file part with a Content-Type guessed from the file name, copies the file in
     * 4096-byte chunks, and then ends the whole body with "--*****--". Errors are only logged, so
     * the caller still reads the response status.
     */
    public void writeFileOnOutputStream(DataOutputStream outputStream, String strFieldName, File file) {
        FileInputStream fis = null;
        try {
            int bytesRead;
            String fileName = file.getName();
            outputStream.writeBytes("--*****\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + strFieldName + "\";filename=\"" + fileName + "\"\r\n");
            outputStream.writeBytes("Content-Type: \"" + URLConnection.guessContentTypeFromName(fileName) + "\"\r\n");
            outputStream.writeBytes("\r\n");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            while ((bytesRead = fis.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--*****--\r\n");
            fis.close();
            outputStream.flush();
            fis.close();
        }
        catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[addFilePart] Exception " + ex);
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[addFilePart] Exception " + e);
                }
            }
        }
    }

    /**
     * Receives AsyncFileUpload callbacks and applies them to the outer handler's queue, looking
     * entries up by cid.
     */
    class uploadListener
    implements AsyncFileUpload.AsyncFileUploadListener {

        /**
         * Stores the returned link on the entry and then completes it; a cid no longer queued is
         * ignored.
         */
        @Override
        public void onSuccess(String strClientId, String strUrl) {
            try {
                JSONObject jsonObject = MediaUploadHandler.this.getJsonObject(strClientId);
                if (jsonObject == null) {
                    return;
                }
                jsonObject.put("link", strUrl);
                long nFileSize = jsonObject.getInt("filesize");
                long nSentData = jsonObject.getInt("sentdata");
                WSLog.writeInfoLog(TAG, "[uploadListener:onSuccess] file Size : " + nFileSize + " , sentdata : " + nSentData);
                MediaUploadHandler.this.lock.lock();
                MediaUploadHandler.this.onUploadCompleted(strClientId);
                MediaUploadHandler.this.lock.unlock();
            }
            catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[uploadListener:onSuccess] Exception " + ex);
            }
        }

        /**
         * Hands the failure to reloadUploadFile, which either restarts the upload or reports a
         * final failure.
         */
        @Override
        public void onFailed(String strClientId) {
            try {
                MediaUploadHandler.this.reloadUploadFile(strClientId);
            }
            catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[uploadListener:onFailed] Exception " + ex);
            }
        }

        /**
         * Overwrites "filesize" with the size reported by the uploader, which getUploadPercentage
         * then divides by.
         */
        @Override
        public void onFileSize(String strClientId, long size) {
            try {
                WSLog.writeInfoLog(TAG, "Size " + size);
                JSONObject jsonObject = MediaUploadHandler.this.getJsonObject(strClientId);
                if (jsonObject == null) {
                    return;
                }
                jsonObject.put("filesize", size);
            }
            catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[uploadListener:onFileSize] Exception " + ex);
            }
        }

        /**
         * Stores the sent byte count reported by the uploader; getUploadPercentage reads it as the
         * numerator.
         */
        @Override
        public void onProgress(String strClientId, long nSentData) {
            try {
                JSONObject jsonObject = MediaUploadHandler.this.getJsonObject(strClientId);
                if (jsonObject == null) {
                    return;
                }
                jsonObject.put("sentdata", nSentData);
            }
            catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[uploadListener:onProgress] Exception " + ex);
            }
        }
    }
}
