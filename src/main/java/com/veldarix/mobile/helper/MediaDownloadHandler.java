/*
 * Queues media downloads for chat, SmartBox, fax and content messages, runs them, and can copy
 * finished files into public storage. downloadImage records each request as a JSONObject in
 * downloadMediaList, matched by its "smsgid". downloadFileFromServer starts an AsyncFileDownload
 * for an entry and adds the id to activeDownloadMediaList, where the code starts no new download
 * once five ids are listed. The downloadListener callbacks write "filesize" and "recvdata" into
 * the same JSONObject, then retire or retry the entry and call downloadNextFile, while
 * updateDownloadStatus sends the result for each operation type. A second path hands files to the
 * system DownloadManager and shows a notification from a broadcast receiver when a download
 * finishes.
 */
package com.veldarix.mobile.helper;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.asyncs.ucc.AsyncFileDownload;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MediaDownloadHandler {
    /**
     * Created lazily by getInstance; destroy clears it, so the next getInstance starts with empty
     * queues.
     */
    private static MediaDownloadHandler instance = null;
    private static String TAG = "MediaDownloadHandler";
    /**
     * One JSONObject per message id, pending or running, holding the message fields plus
     * bookkeeping keys: name, operationtype, smsgid, recvdata, retrycount, caption, and later
     * filesize and serverlink. Entries leave only through onDownloadCompleted or after the last
     * retry in reloadDownloadFile.
     */
    private ArrayList<JSONObject> downloadMediaList = new ArrayList<JSONObject>();
    /**
     * Ids whose AsyncFileDownload has been started and has not finished. downloadFileFromServer
     * adds an id, and completion or a retry removes it. Its size is compared with 5 to limit
     * concurrent downloads.
     */
    private ArrayList<String> activeDownloadMediaList = new ArrayList<String>();
    /**
     * Taken only in downloadListener.onSuccess, so it serializes successful completions against
     * each other.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Set after the first registration in downloadFilesFromServerUsingDownloadManager, which then
     * skips registering again.
     */
    private static boolean isDownloadReceiverRegistered = false;

    public static MediaDownloadHandler getInstance() {
        if (instance == null) {
            instance = new MediaDownloadHandler();
        }

        return instance;
    }

    /**
     * Drops the shared instance together with its lists; a later getInstance builds new, empty
     * ones.
     */
    public static void destroy() {
        instance = null;
    }

    /**
     * Entry point for one message attachment; strMsgContent must be JSON object text. A message
     * without "link" that is not smartbox_content is reported as failed straight away and never
     * queued. An id already queued is only restarted when a slot is free and it is not already
     * running. A new id is queued and started at once if fewer than five downloads are running;
     * otherwise it waits for downloadNextFile.
     */
    public void downloadImage(String strMsgContent, String name, String operationType, String strSMsgId) {
        try {
            JSONObject jsonObject = new JSONObject(strMsgContent);
            if (!jsonObject.has("link") && !operationType.equalsIgnoreCase("smartbox_content")) {
                jsonObject.put("name", name);
                jsonObject.put("operationtype", operationType);
                // Both flags true, so updateDownloadStatus sets completed=false and error=true and
                // notifies the screen for this operation type.
                updateDownloadStatus(jsonObject, strSMsgId, true , true );
                return;
            }

            // An entry with an empty id could not be matched by smsgid later, so the request is
            // dropped.
            if (strSMsgId.isEmpty()) {
                WSLog.writeInfoLog(TAG,"strSMsgId is Empty Name "+name+" , Message "+strMsgContent);
                return;
            }


            // Already queued: this path restarts the waiting entry instead of adding a second one
            // for the same id.
            if (isExist(strSMsgId)) {
                WSLog.writeInfoLog(TAG, "[downloadImage] We are in downloading Queue strSMsgId : " + strSMsgId);

                // All five slots are busy; the entry stays queued and downloadNextFile picks it up
                // when a slot frees.
                if (activeDownloadMediaList.size() >= 5) {
                    return;
                }

                if (activeDownloadMediaList.contains(strSMsgId)) {
                    WSLog.writeInfoLog(TAG, "[downloadImage] Bad Bad We are trying to downloading the file again strSMsgId : " + strSMsgId);
                    return;
                }

                // Uses the stored entry, not the freshly parsed object, so its retrycount and
                // other bookkeeping are kept.
                downloadFileFromServer(getJsonObject(strSMsgId));
                return;
            }

            jsonObject.put("name", name);
            jsonObject.put("operationtype", operationType);
            jsonObject.put("smsgid", strSMsgId);
            // Keeps the raw message text in the entry under the id itself as key, so it travels
            // with the download.
            jsonObject.put(strSMsgId, strMsgContent);
            // recvdata starts at 0 so getDownloadPercentage reports 0 until progress arrives;
            // retrycount counts retries in reloadDownloadFile.
            jsonObject.put("recvdata", 0);
            jsonObject.put("retrycount", 0);
            // Ensures "caption" is always present, empty when the message had none, so later
            // readers can call getString without checking.
            if (jsonObject.has("caption")) {
                jsonObject.put("caption", jsonObject.getString("caption"));
            } else {
                jsonObject.put("caption", "");
            }
            // Queued before starting, because the listener callbacks find the entry by id in this
            // list.
            downloadMediaList.add(jsonObject);

            if (activeDownloadMediaList.size() >= 5) {
                WSLog.writeInfoLog(TAG, "[downloadImage] Waiting for others to complete size " + activeDownloadMediaList.size() + ", smsgid " + strSMsgId);
                return;
            }

            downloadFileFromServer(jsonObject);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[downloadImage] Exception " + e);
        }
    }

    /**
     * Percentage from the entry's recvdata and filesize. For example, recvdata 250000 of filesize
     * 1000000 gives 250000*100/1000000 = 25, with the integer division truncating. Returns 0 for
     * an unknown id, before onFileSize has stored a size, or while either value is 0.
     */
    public int getDownloadPercentage(String strSMsgId) {
        int strDownloadPercentage = 0;
        try {
            for (JSONObject jsonObject : downloadMediaList) {
                if (jsonObject.getString("smsgid").equalsIgnoreCase(strSMsgId)) {
                    if ( jsonObject.has("filesize") && jsonObject.has("recvdata"))
                     {
                        long fileSize = jsonObject.getInt("filesize");
                        long recvdata = jsonObject.getInt("recvdata");
                        // The zero check on fileSize also avoids a division by zero.
                        if (fileSize == 0 || recvdata == 0) {
                            return strDownloadPercentage;
                        }

                        strDownloadPercentage = (int) (recvdata * 100 / fileSize);
                    }
                    return strDownloadPercentage;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getDownloadPercentage] Exception " + e);
        }

        return strDownloadPercentage;
    }

    /**
     * Case-insensitive match on smsgid against every queued entry, running or waiting.
     */
    public boolean isExist(String strSMsgId) {
        try {
            for (JSONObject jsonObject : downloadMediaList) {
                if (jsonObject.getString("smsgid").equalsIgnoreCase(strSMsgId)) {
                    return true;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isExist] Exception " + e);
        }
        return false;
    }

    /**
     * Returns the list element itself, so callers' put calls change the queued entry directly;
     * null when the id is not queued.
     */
    public JSONObject getJsonObject(String strSMsgId) {
        try {
            for (JSONObject jsonObject : downloadMediaList) {
                if (strSMsgId.equalsIgnoreCase(jsonObject.getString("smsgid"))) {
                    return jsonObject;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getJsonObject] Exception " + e);
        }

        return null;
    }

    /**
     * True only for an id that is queued and also started; a queued entry waiting for a slot
     * returns false.
     */
    public boolean isDownloading(String strSMsgId) {
        try {
            if (!isExist(strSMsgId)) {
                return false;
            }

            if (activeDownloadMediaList.contains(strSMsgId)) {
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isDownloading] Exception " + e);
        }
        return false;
    }

    /**
     * Returns 0 for an unknown id or an entry without a "retrycount" key.
     */
    private int getRetryCount(String strSMsgId) {
        try {
            for (JSONObject jsonObject : downloadMediaList) {
                if (jsonObject.getString("smsgid").equalsIgnoreCase(strSMsgId) && jsonObject.has("retrycount")) {
                    return jsonObject.getInt("retrycount");
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getRetryCount] Exception " + e);
        }

        return 0;
    }

    /**
     * Marks the entry completed or failed and notifies the screen that owns its operation type. On
     * success completed=true. On failure completed=false, and error=true is added only when
     * isFileNotExist is set. The entry must hold "name" and "operationtype", otherwise the
     * exception is logged and nothing is sent. Operation types outside the four cases get only the
     * flags.
     */
    private void updateDownloadStatus(JSONObject jsonObject, String strSMsgId, boolean isFailed, boolean isFileNotExist) {
        if (jsonObject == null) {
            return;
        }

        try {
            String name = jsonObject.getString("name");
            String operationType = jsonObject.getString("operationtype");
            WSLog.writeInfoLog(TAG, "[updateDownloadStatus] jsonObject : " + jsonObject);

            if (!isFailed) {
                jsonObject.put("completed", true);
            } else {
                jsonObject.put("completed", false);
                if (isFileNotExist) {
                    jsonObject.put("error", true);
                }
            }


            // The switch on a null operationtype would throw, but getString has already rejected a
            // missing key above.
            switch (operationType) {
                case "groupchat_attachment":
                    // Show Preview
                    StreamHandler.getInstance().onDownloadingDone(name, strSMsgId, jsonObject.toString());
                    // Passes the completed flag as a string and the file name as notification
                    // arguments.
                    WSNotification.getInstance().sendNotification("notification_file_download_done", "File Download Status :: " + jsonObject.getBoolean("completed"), new String[]{jsonObject.getBoolean("completed") + "", jsonObject.getString("filename")});
                    break;
                case "smartbox_attachment":
                    // Show Favorite
                    String strFileName = jsonObject.getString("filename");
                    WSLog.writeInfoLog(TAG, "[onDownloadDone] ====== strFileName :: " + strFileName + " favorite " + jsonObject.getBoolean("isfavourite"));
                    // Order matters: favourite wins over export, and export over preview.
                    // getBoolean throws when "isfavourite" or "isExport" is missing, so such an
                    // entry gets no notification.
                    if (jsonObject.getBoolean("isfavourite")){
                        WSLog.writeInfoLog(TAG, "SmartBox favorite");
                        // Sends the whole entry as JSON plus the current queue size as a string.
                        WSNotification.getInstance().sendNotification("notification_sb_favouirite_done", jsonObject.toString(), new String[]{downloadMediaList.size() + ""});
                    } else if (jsonObject.getBoolean("isExport")) {
                        WSLog.writeInfoLog(TAG, "SmartBox Export To Other Download ");
                        WSNotification.getInstance().sendNotification("notification_sb_export_download_done", "Export File Download Status :: " + jsonObject.getBoolean("completed"), new String[]{jsonObject.getBoolean("completed") + "", strFileName});
                    } else {
                        WSLog.writeInfoLog(TAG, "SmartBox Preview");
                        WSNotification.getInstance().sendNotification("notification_sb_preview_download_done", "File Download Status :: " + jsonObject.getBoolean("completed"), new String[]{jsonObject.getBoolean("completed") + "", strFileName});
                    }
                    break;
                case "fax":
                    // Fax results reuse the SmartBox preview notification key.
                    WSNotification.getInstance().sendNotification("notification_sb_preview_download_done", "File Download Status :: " + jsonObject.getBoolean("completed"), new String[]{jsonObject.getBoolean("completed") + "", jsonObject.getString("filename")});
                    break;
                case "smartbox_content":
                    WSLog.writeInfoLog(TAG, WorldsmartConstants.PRODUCT_NAME +" Content Preview");
                    // Content previews also reuse the SmartBox preview notification key.
                    WSNotification.getInstance().sendNotification("notification_sb_preview_download_done", "File Download Status :: " + jsonObject.getBoolean("completed"), new String[]{jsonObject.getBoolean("completed") + "", jsonObject.getString("filename")});
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateDownloadStatus] Exception " + e);
        }
    }

    /**
     * Called when a download fails. With retrycount 0 or 1 the entry is restarted and its count
     * rises to 1 or 2. When the count is already 2, the entry is reported as failed (without
     * error=true) and removed, so each id gets at most three attempts. Waiting entries are then
     * started.
     */
    private void reloadDownloadFile(String strSMsgId) {
        try {
            if (getRetryCount(strSMsgId) < 2) {
                JSONObject jsonObject = getJsonObject(strSMsgId);
                if (jsonObject != null) {
                    jsonObject.put("retrycount", getRetryCount(strSMsgId) + 1);
                    // Without this, the percentage of the retry would start from the failed
                    // attempt's progress.
                    jsonObject.put("recvdata", 0); // Have to reset the recvdata value
                    // Removed before restarting because downloadFileFromServer adds the id again;
                    // otherwise it would appear twice and hold two slots.
                    activeDownloadMediaList.remove(strSMsgId);
                    downloadFileFromServer(jsonObject);
                } else {
                    WSLog.writeErrLog(TAG, "Json Object Not Found strSMsgId " + strSMsgId);
                }

                return;
            }

            // The status is reported before removal because updateDownloadStatus reads the entry,
            // which getJsonObject can no longer find afterwards.
            updateDownloadStatus(getJsonObject(strSMsgId), strSMsgId, true, false);
            downloadMediaList.remove(getJsonObject(strSMsgId));
            activeDownloadMediaList.remove(strSMsgId);

            // Nothing else is queued, so there is no next file to start.
            if (downloadMediaList.size() == 0) {
                return;
            }

            downloadNextFile();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[reloadDownloadFile] Exception " + e);
        }
    }

    /**
     * Same order as the final-failure branch of reloadDownloadFile: report while the entry is
     * still findable, remove it from both lists, then fill the freed slot.
     */
    private void onDownloadCompleted(String strSMsgId) {
        try {
            updateDownloadStatus(getJsonObject(strSMsgId), strSMsgId, false, false);
            downloadMediaList.remove(getJsonObject(strSMsgId));
            activeDownloadMediaList.remove(strSMsgId);

            if (downloadMediaList.size() == 0) {
                return;
            }

            downloadNextFile();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDownloadCompleted] Exception " + e);
        }
    }

    /**
     * Starts queued entries that are not already active, while fewer than 5 are running.
     */
    private void downloadNextFile() {
        try {
            // Safe to iterate here because downloadFileFromServer changes only
            // activeDownloadMediaList and the entry's fields, never downloadMediaList.
            for (JSONObject jsonObject : downloadMediaList) {
                if (activeDownloadMediaList.size() >= 5) {
                    break;
                }
                String strSMsgId = jsonObject.getString("smsgid");
                if (activeDownloadMediaList.contains(strSMsgId)) {
                    continue;
                }

                WSLog.writeInfoLog(TAG, "[downloadNextFile] Downloading Next file strSMsgId " + strSMsgId);
                downloadFileFromServer(jsonObject);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[downloadNextFile] Exception " + e);
        }
    }

    /**
     * Builds the request headers, stores the URL in the entry as "serverlink", and runs an
     * AsyncFileDownload on the shared thread pool, with downloadListener reporting back by message
     * id. The id joins activeDownloadMediaList only after executeOnExecutor returns. If anything
     * throws earlier, the entry stays queued but inactive until downloadNextFile tries it again.
     */
    private void downloadFileFromServer(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        try {
            // Headers sent for every operation type: auth token, logged-in user, client type,
            // device model, version and device id.
            List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-TOKEN", WSSharePreferences.getInstance().getParam("xauthtoken")));
            headerNameValuePairs.add(new BasicNameValuePair("LOGINAGENTID", ContactsHandler.getInstance().getLoggedInUser()));
            headerNameValuePairs.add(new BasicNameValuePair("CLIENTTYPE", "ANDROID"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_DEVICE_NAME", Build.MODEL));
            headerNameValuePairs.add(new BasicNameValuePair("VERSION", "4.0.194"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_SYSTEM_ID", APPMediator.getInstance().getDeviceId()));

            // Default target is the gatekeeper domain followed by "/WSGateKeeper/" and the
            // logged-in user; the first branch below replaces it with the entry's own link.
            String strServerLink = WSSharePreferences.getInstance().getParam("gatekeeperdomain") + "/WSGateKeeper/" + ContactsHandler.getInstance().getLoggedInUser();
            // SmartBox attachments and fax download straight from the entry's "link" and identify
            // the file by main file name and owner headers.
            if (jsonObject.getString("operationtype").equalsIgnoreCase("smartbox_attachment") || jsonObject.getString("operationtype").equalsIgnoreCase("fax")) {
                headerNameValuePairs.add(new BasicNameValuePair("LOGINAGENTID", ContactsHandler.getInstance().getLoggedInUser()));
                headerNameValuePairs.add(new BasicNameValuePair("ACCESSTYPE", "4"));
                headerNameValuePairs.add(new BasicNameValuePair("USERTYPE", "1"));
                headerNameValuePairs.add(new BasicNameValuePair("MOBILE_TIMEZONE", UCCHelper.getInstance().getMobileTimeZone()));
                headerNameValuePairs.add(new BasicNameValuePair("CLIENTTYPE", "ANDROID"));
                headerNameValuePairs.add(new BasicNameValuePair("WS_DEVICE_NAME", Build.MODEL));
                headerNameValuePairs.add(new BasicNameValuePair("VERSION", "4.0.194"));
                headerNameValuePairs.add(new BasicNameValuePair("WS_SYSTEM_ID", APPMediator.getInstance().getDeviceId()));
                headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-TOKEN", WSSharePreferences.getInstance().getParam("xauthtoken")));
                headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-USER", ContactsHandler.getInstance().getLoggedInUser()));
                headerNameValuePairs.add(new BasicNameValuePair("Accept-Encoding", "utf8"));
                headerNameValuePairs.add(new BasicNameValuePair("MAINFILENAME", jsonObject.has("mainfilename") ? jsonObject.getString("mainfilename") : ""));
                headerNameValuePairs.add(new BasicNameValuePair("WS_OWNERID", jsonObject.has("ownerid") ? jsonObject.getString("ownerid") : ""));

                // Content-Type is "application/directory" when "format" is an empty string and
                // "application/octet-stream" otherwise. Without a "format" key, "extension"
                // decides in the same way and must be present, or getString throws and the
                // download is not started.
                if (jsonObject.has("format")) {
                    headerNameValuePairs.add(new BasicNameValuePair("Content-Type", (jsonObject.getString("format").isEmpty() ? "application/directory" : "application/octet-stream")));
                } else {
                    headerNameValuePairs.add(new BasicNameValuePair("Content-Type", (jsonObject.getString("extension").isEmpty() ? "application/directory" : "application/octet-stream")));
                }
                jsonObject.put("serverlink", jsonObject.getString("link"));
            } else if (jsonObject.getString("operationtype").equalsIgnoreCase("smartbox_content")) {
                headerNameValuePairs.add(new BasicNameValuePair("USERTYPE", "1"));
                headerNameValuePairs.add(new BasicNameValuePair("MOBILE_TIMEZONE", UCCHelper.getInstance().getMobileTimeZone()));
                headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-USER", ContactsHandler.getInstance().getLoggedInUser()));
                headerNameValuePairs.add(new BasicNameValuePair("USERTYPE", "1"));
                headerNameValuePairs.add(new BasicNameValuePair("FILEID", jsonObject.getString("fileid")));
                headerNameValuePairs.add(new BasicNameValuePair("Accept-Encoding", "utf8"));
                jsonObject.put("serverlink", strServerLink);
            } else {
                String strLink = jsonObject.getString("link");
                jsonObject.put("serverlink", strServerLink);
                headerNameValuePairs.add(new BasicNameValuePair("PUBLICLINK", strLink));
            }

            AsyncFileDownload asyncFileDownload = new AsyncFileDownload();
            asyncFileDownload.headerNameValuePairs = headerNameValuePairs;
            asyncFileDownload.setJsonObject(jsonObject);
            // A new listener for each download; as an inner class it works on this instance's
            // lists.
            asyncFileDownload.setAsyncFileDownloadListener(new downloadListener());
            asyncFileDownload.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor());
            activeDownloadMediaList.add(jsonObject.getString("smsgid"));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[downloadFileFromServer] Exception " + e);
        }
    }

    /**
     * Callbacks keyed by smsgid. Each one looks up the live entry, and the size and progress
     * callbacks ignore ids no longer queued.
     */
    class downloadListener implements AsyncFileDownload.AsyncFileDownloadListener {

        @Override
        public void onFileSize(String strSMsgId, long fileSize) {
            try {
                JSONObject jsonObject = getJsonObject(strSMsgId);
                if (jsonObject == null) return;
                // Stored once per attempt; getDownloadPercentage needs it to report anything other
                // than 0.
                jsonObject.put("filesize", fileSize);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[downloadListener:onSuccess] Exception " + e);
            }
        }

        @Override
        public void onProgress(String strSMsgId, long recvdata) {
            try {
                JSONObject jsonObject = getJsonObject(strSMsgId);
                if (jsonObject == null) return;
                // Overwrites the received byte count that getDownloadPercentage divides by
                // filesize.
                jsonObject.put("recvdata", recvdata);
                jsonObject.getInt("filesize");
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[downloadListener:onProgress] Exception " + e);
            }
        }

        @Override
        public void onSuccess(String strSMsgId, String filePath) {
            try {
                JSONObject jsonObject = getJsonObject(strSMsgId);
                if (jsonObject == null) return;

                long filesize = jsonObject.getInt("filesize");
                long recvdata = jsonObject.getInt("recvdata");
                WSLog.writeInfoLog(TAG, "[downloadListener:onSuccess] file Size : " + filesize + " , recvdata : " + recvdata);

                // onDownloadCompleted runs before the gallery copy, so the next queued download is
                // already started while the file is copied.
                lock.lock();

                onDownloadCompleted(strSMsgId);
                // false: the copy runs only if the save_media_in_gallery preference is set, and no
                // toast or notification is shown.
                saveMediaToGallery(filePath, false);

                lock.unlock();
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[downloadListener:onSuccess] Exception " + e);
            }
        }

        @Override
        public void onFailed(String strSMsgId) {
            try {
                // Every failure goes through the retry counter; reloadDownloadFile decides between
                // restarting and giving up.
                reloadDownloadFile(strSMsgId);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[downloadListener:onFailed] Exception " + e);
            }
        }
    }

    /**
     * Decides whether the user's preferences allow auto-downloading this attachment on the current
     * network. getMediaType picks the category, and each category reads a wifi or mobile-data
     * preference. For example, a photo on network type 1 reads key_donwload_wifi_media_photo. A
     * null or unmatched media type returns false.
     */
    public boolean canPerformThisAction(JSONObject jsonObject, boolean hasExtension, boolean isMultiAttach) {
        try {
            String strMediaType = getMediaType(jsonObject, hasExtension, isMultiAttach);
            WSLog.writeErrLog(TAG, "canPerformThisAction strMediaType : " + strMediaType);

            if (strMediaType == null) {
                return false;
            }

            WSLog.writeErrLog(TAG, "canPerformThisAction strMediaType : " + strMediaType);

            // "file" and "audio" share the file preference.
            switch (strMediaType) {
                case "photo":
                    return hasImageDownLoadPermission();
                case "video":
                    return hasVideoDownLoadPermission();
                case "multi_attach":
                    return hasMultiDownLoadPermission();
                case "file":
                case "audio":
                    return hasFileDownLoadPermission();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[downloadFileFromServer] Exception " + e);
        }

        return false;
    }

    /**
     * Later rules override earlier ones: "mediatype" photo or video, then "file" when hasExtension
     * is false, then "multi_attach" when isMultiAttach is set, and finally a PNG or JPG extension
     * (any case) forces "photo". For example, mediatype "video" with isMultiAttach true and
     * extension "jpg" ends as "photo". The result is null when none of the rules match, which
     * canPerformThisAction treats as not allowed.
     */
    private String getMediaType(JSONObject jsonObject, boolean hasExtension, boolean isMultiAttach) {
        String strMediaType = null;
        try {
            strMediaType = jsonObject.getString("mediatype").equalsIgnoreCase("photo") ? "photo" : null;
            strMediaType = jsonObject.getString("mediatype").equalsIgnoreCase("video") ? "video" : strMediaType;

            if (!hasExtension) {
                strMediaType = "file";
            }

            if (isMultiAttach) {
                strMediaType = "multi_attach";
            }

            if (jsonObject.has("extension") && jsonObject.getString("extension").equalsIgnoreCase("PNG")) {
                strMediaType = "photo";
            } else if (jsonObject.getString("extension").equalsIgnoreCase("JPG")) {
                strMediaType = "photo";
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[downloadFileFromServer] Exception " + e);
        }

        return strMediaType;
    }

    /**
     * Network type comes from UCCHelper. Types 0 and 1 read the matching photo preference; any
     * other value leaves permission false.
     */
    private boolean hasImageDownLoadPermission() {
        boolean permission = false;
        try {
            Context context = APPMediator.getInstance().getApplicationContext();
            int net = UCCHelper.getInstance().getNetworkType(context);
            WSLog.writeErrLog(TAG, "canPerformThisAction hasImageDownLoadPermission : " + net);

            switch (net) {
                case 0: // mobile data
                    permission = WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_photo");
                    break;
                case 1: // wifi
                    permission = WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_photo");
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, " [hasDownLoadPermission] Exception in : " + e);
        }
        return permission;

    }

    /**
     * Same network scheme as hasImageDownLoadPermission, reading the video preferences.
     */
    private boolean hasVideoDownLoadPermission() {
        boolean permission = false;
        try {
            Context context = APPMediator.getInstance().getApplicationContext();
            int net = UCCHelper.getInstance().getNetworkType(context);

            switch (net) {
                case 0: // mobile data
                    permission = WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_video");
                    break;
                case 1: // wifi
                    permission = WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_video");
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, " [hasVideoDownLoadPermission] Exception in : " + e);
        }
        return permission;

    }

    /**
     * Same network scheme, reading the multi-attachment preferences.
     */
    private boolean hasMultiDownLoadPermission() {
        boolean permission = false;
        try {
            Context context = APPMediator.getInstance().getApplicationContext();
            int net = UCCHelper.getInstance().getNetworkType(context);

            switch (net) {
                case 0: // mobile data
                    permission = WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_multi_attach");
                    break;
                case 1: // wifi
                    permission = WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_multi_attach");
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, " [hasMultiDownLoadPermission] Exception in : " + e);
        }
        return permission;

    }

    /**
     * Same network scheme, reading the file preferences; canPerformThisAction uses it for both
     * file and audio.
     */
    private boolean hasFileDownLoadPermission() {
        boolean permission = false;
        try {
            Context context = APPMediator.getInstance().getApplicationContext();
            int net = UCCHelper.getInstance().getNetworkType(context);

            switch (net) {
                case 0: // mobile data
                    permission = WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_file");
                    break;
                case 1: // wifi
                    permission = WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_file");
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, " [hasFileDownLoadPermission] Exception in : " + e);
        }
        return permission;

    }

    /**
     * Copies a downloaded file into a public folder. With showDownloadNotification false, the copy
     * is skipped unless save_media_in_gallery is set. Image and video types then go to Pictures,
     * other or unknown types to Downloads, and a media scan broadcast follows. With true, the file
     * always goes to Downloads, the folder is scanned, and a toast and a completion notification
     * appear 2 seconds later.
     */
    public void saveMediaToGallery(String toFileName, boolean showDownloadNotification) {
        try {
            if (!showDownloadNotification && !WSSharePreferences.getInstance().getBoolParam("save_media_in_gallery")) {
                return;
            }

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The extension is taken from the path; an unknown extension gives a null MIME type
            // and lands in Downloads.
            String strExtension = MimeTypeMap.getFileExtensionFromUrl(toFileName);
            String strMimeType = mime.getMimeTypeFromExtension(strExtension);
            String mediaType = null;

            if (!showDownloadNotification && strMimeType != null) {
                mediaType = strMimeType.contains("image") || strMimeType.contains("video") ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS;
            } else {
                mediaType = Environment.DIRECTORY_DOWNLOADS;
            }

            String targetTo = APPMediator.getInstance().getPublicStoragePath(mediaType);

            File targetFolder = new File(targetTo);
            // mkdir creates only the last folder level; if it fails, the file is not copied.
            if (!targetFolder.exists()) {
                if (!targetFolder.mkdir()) {
                    return;
                }
            }

            File fromFile = new File(toFileName);
            // The target name is lowercased, e.g. "Report.PDF" becomes "report.pdf", so names that
            // differ only in case replace each other.
            File toFile = new File(targetTo + "/" + fromFile.getName().toLowerCase());

            if (toFile.exists() && !toFile.delete()) { // Sometimes file will not be deleted, so it is good to check the returned status.
                FileUtils.forceDelete(toFile);// It is heavy task, so do not use at high frequency. Prefer to use the above.
            }

            FileUtils.copyFile(fromFile, toFile, false); // false - do not preserve the file date

            if (!showDownloadNotification) {
                // Asks the media scanner to index only the copied file, so it shows up in gallery
                // apps.
                Uri contentUri = Uri.fromFile(toFile);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                StreamsApplication.getInstance().sendBroadcast(mediaScanIntent);
            } else {
                // The folder is scanned. The completion callback posts to the main looper because
                // the toast and notification are shown from there, after a 2000 ms delay.
                MediaScannerConnection.scanFile(APPMediator.getInstance().getHomeActivityContext(), new String[]{targetFolder.getAbsolutePath()}, null, (path, uri) -> {
                    // Here, path is the scanned local path, uri is its content uri
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        DialogUtils.getDialogInstance().showCustomToast(APPMediator.getInstance().getHomeActivityContext(), WorldSmartAlerts.TOAST_MESSAGE_DOWNLOADED);
                        showDownloadNotification(fromFile.getName().toLowerCase());
                    }, 2000);
                });
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[SaveMediaToGallery] Exception " + e);
        }
    }

    /**
     * Builds a SmartBox download entry from the ContentValues "name" and "owner". With folder
     * "docs" and name "a.pdf", the link is the gatekeeper URL plus "/docs/a.pdf", mainfilename is
     * "docs/a.pdf" and extension is "pdf". A null or empty folderPath leaves out the folder part.
     */
    public void downloadSmartBoxFiles(ContentValues contentValues, String folderPath, String operationType) {
        try {
            String filename = contentValues.getAsString("name");
            String strLoginID = ContactsHandler.getInstance().getLoggedInUser();
            String strServerLink = WSSharePreferences.getInstance().getParam("gatekeeperdomain") + "/WSGateKeeper/" + strLoginID;

            String downloadLink = "";
            String mainFileName = "";
            if (folderPath != null && !folderPath.equalsIgnoreCase("")) {
                downloadLink = strServerLink + "/" + folderPath + "/" + filename;
                mainFileName = folderPath + "/" + filename;
            } else {
                downloadLink = strServerLink + "/" + filename;
                mainFileName = filename;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ownerid", contentValues.getAsString("owner"));
            jsonObject.put("mainfilename", mainFileName);
            jsonObject.put("filename", filename);
            jsonObject.put("link", downloadLink);
            jsonObject.put("extension", MimeTypeMap.getFileExtensionFromUrl(filename));

            // The DownloadManager work is handed to the application's executor, so the caller
            // returns before any request is built.
            StreamsApplication.getInstance().executorService.execute(() -> {
                downloadFilesFromServerUsingDownloadManager(jsonObject.toString(), operationType);
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[downloadSmartBoxFiles] Exception " + e);
        }
    }

    /**
     * strContent is a single JSON object, or a JSON array when StreamHandler reports a multi
     * attachment; each element becomes one DownloadManager request. The completion receiver is
     * registered once, on the application context, after enqueueing.
     */
    public void downloadFilesFromServerUsingDownloadManager(String strContent, String operationType) {
        try {
            ArrayList<DownloadManager.Request> multiAttachmentDownloadArray = new ArrayList<>();

            // StreamHandler decides whether the text is an array of attachments or a single
            // object.
            if (!StreamHandler.getInstance().isMultiAttachment(strContent)) {
                JSONObject jsonObject = new JSONObject(strContent);
                jsonObject.put("operationtype", operationType);
                // getPreparedDownloadRequest returns null when preparation fails; such entries are
                // skipped at enqueue time.
                multiAttachmentDownloadArray.add(getPreparedDownloadRequest(jsonObject, operationType));
            } else {
                JSONArray multiAttachArray = new JSONArray(strContent);
                for (int i = 0; i < multiAttachArray.length(); i++) {
                    JSONObject object = multiAttachArray.getJSONObject(i);
                    object.put("operationtype", operationType);
                    multiAttachmentDownloadArray.add(getPreparedDownloadRequest(object, operationType));
                }
            }

            DownloadManager downloadManager = (DownloadManager) StreamsApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
            // The downloading toast is shown before enqueueing, once per call, however many
            // requests there are.
            DialogUtils.getDialogInstance().showCustomToast(APPMediator.getInstance().getHomeActivityContext(), WorldSmartAlerts.TOAST_MESSAGE_DOWNLOADING);

            for (DownloadManager.Request request : multiAttachmentDownloadArray) {
                if (request != null) {
                    downloadManager.enqueue(request);
                }
            }

            if (!isDownloadReceiverRegistered) {
                IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                // Registered on the application context so completions are still received after
                // the activity that started them is gone.
                ContextCompat.registerReceiver(StreamsApplication.getInstance(), downloadReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                isDownloadReceiverRegistered = true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[downloadFilesFromServerUsingDownloadManager] Exception " + e);
        }
    }

    /**
     * Builds one DownloadManager request. The URL is the entry's "link" for smartbox_attachment,
     * fax, voicemail and callrecordings, and the gatekeeper user URL for everything else. Headers
     * follow the same split as downloadFileFromServer. The file lands in the public Downloads
     * folder. Any exception, including a file name rejected by getDownloadSubPath, yields null.
     */
    private DownloadManager.Request getPreparedDownloadRequest(JSONObject jsonObject, String operationType) {
        DownloadManager.Request request = null;
        try {
            boolean isPublicRequest = operationType.equalsIgnoreCase("smartbox_attachment") || operationType.equalsIgnoreCase("fax") ? true : false;
            Uri uri;

            if (isPublicRequest) {
                uri = Uri.parse(jsonObject.getString("link"));
            } else {
                if (operationType.equalsIgnoreCase("voicemail") || operationType.equalsIgnoreCase("callrecordings")) {
                    uri = Uri.parse(jsonObject.getString("link"));
                } else {
                    // Other types go to the gatekeeper URL and identify the file through headers
                    // added below.
                    uri = Uri.parse(WSSharePreferences.getInstance().getParam("gatekeeperdomain") + "/WSGateKeeper/" + ContactsHandler.getInstance().getLoggedInUser());
                }
            }

            request = new DownloadManager.Request(uri);
            String strLoginID = ContactsHandler.getInstance().getLoggedInUser();

            request.addRequestHeader("X-AUTH-TOKEN", WSSharePreferences.getInstance().getParam("xauthtoken"));
            request.addRequestHeader("LOGINAGENTID", strLoginID);
            request.addRequestHeader("CLIENTTYPE", "ANDROID");
            request.addRequestHeader("WS_DEVICE_NAME", Build.MODEL);
            request.addRequestHeader("VERSION", "4.0.194");
            request.addRequestHeader("WS_SYSTEM_ID", APPMediator.getInstance().getDeviceId());
            request.addRequestHeader("X-AUTH-USER", strLoginID);

            // The public branch adds the same owner, main-file and Content-Type headers as
            // downloadFileFromServer; here too, with no "format" key, "extension" must be present.
            if (isPublicRequest) {
                request.addRequestHeader("ACCESSTYPE", "4");
                request.addRequestHeader("USERTYPE", "1");
                request.addRequestHeader("MOBILE_TIMEZONE", UCCHelper.getInstance().getMobileTimeZone());
                request.addRequestHeader("MAINFILENAME", jsonObject.has("mainfilename") ? jsonObject.getString("mainfilename") : "");
                request.addRequestHeader("WS_OWNERID", jsonObject.has("ownerid") ? jsonObject.getString("ownerid") : "");
                request.addRequestHeader("Accept-Encoding", "utf8");

                if (jsonObject.has("format")) {
                    request.addRequestHeader("Content-Type", (jsonObject.getString("format").isEmpty() ? "application/directory" : "application/octet-stream"));
                } else {
                    request.addRequestHeader("Content-Type", (jsonObject.getString("extension").isEmpty() ? "application/directory" : "application/octet-stream"));
                }
            } else {
                if (operationType.equalsIgnoreCase("smartbox_content")) {
                    request.addRequestHeader("USERTYPE", "1");
                    request.addRequestHeader("MOBILE_TIMEZONE", UCCHelper.getInstance().getMobileTimeZone());
                    request.addRequestHeader("FILEID", jsonObject.getString("fileid"));
                    request.addRequestHeader("Accept-Encoding", "utf8");
                } else {
                    // Every type other than voicemail in this branch sends its link as PUBLICLINK,
                    // including callrecordings, whose link is also the request URL.
                    if (!operationType.equalsIgnoreCase("voicemail")) {
                        request.addRequestHeader("PUBLICLINK", jsonObject.getString("link"));
                    }
                }
            }

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

            // The title falls back from "filename" to "mainfilename" to "Downloading File"; the
            // MIME type is looked up from that name's extension and can be null.
            String filename = jsonObject.has("filename") ? jsonObject.getString("filename") : jsonObject.has("mainfilename") ? jsonObject.getString("mainfilename") : "Downloading File";
            String strMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filename));
            request.setTitle(filename);
            request.setMimeType(strMimeType);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // The destination is relative to the public Downloads folder, after getDownloadSubPath
            // has checked that it stays inside it.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getDownloadSubPath(filename));
            request.setVisibleInDownloadsUi(true);

            return request;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getPreparedDownloadRequest] Exception " + e);
        }
        return request;
    }

    /**
     * Resolves the name against the public Downloads folder and keeps it only if the canonical
     * path stays below that folder. "docs/a.pdf" passes; "../a.pdf" resolves to the parent and
     * throws IOException. The name is returned unchanged, not canonicalized.
     */
    private String getDownloadSubPath(String filename) throws IOException {
        File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String basePath = baseDir.getCanonicalPath();
        String targetPath = new File(baseDir, filename).getCanonicalPath();
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name " + filename);
        }
        return filename;
    }

    /**
     * Handles the completion broadcasts of DownloadManager. A successful download gets a
     * notification named after its decoded file name. The downloaded toast is shown for every
     * completion broadcast, whatever its status.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Check if this broadcast is from Android Download Manager
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    DownloadManager manager = (DownloadManager) StreamsApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
                    // 0 is used when the extra is missing; the query then finds no row and no
                    // notification is shown.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = manager.query(query);

                    // moveToFirst is false when the id is unknown to DownloadManager; failed
                    // downloads do not match STATUS_SUCCESSFUL.
                    if (c.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        String strLocalUri = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                        File file = new File(strLocalUri);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                // The local URI keeps escaped characters, so the name is decoded
                                // for display, e.g. "my%20file.pdf" becomes "my file.pdf".
                                String strFileName = URLDecoder.decode(file.getName(), "utf-8");
                                showDownloadNotification(strFileName);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                    c.close();

                    DialogUtils.getDialogInstance().showCustomToast(APPMediator.getInstance().getHomeActivityContext(), WorldSmartAlerts.TOAST_MESSAGE_DOWNLOADED);
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[downloadReceiver.onReceive] Exception " + e);
            }
        }
    };

    /**
     * Posts a "Download complete." notification whose tap and "Locate file" action both open the
     * system downloads list. On Android O and later the low-importance, silent channel is created
     * each time; recreating a channel with the same id does not add a second one. The id comes
     * from the current time cast to int, so each download gets its own notification.
     */
    private void showDownloadNotification(String strDownloadedFileName) {
        try {
            Context context = APPMediator.getInstance().getHomeActivityContext();
            Intent getDownloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            getDownloadIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, getDownloadIntent, APPMediator.getInstance().getPendingIntentFlag());
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("16072022", WorldsmartConstants.PRODUCT_NAME, NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "16072022").setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(strDownloadedFileName).setContentText("Download complete.").setAutoCancel(true).setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_DEFAULT).addAction(0, "Locate file", pendingIntent);
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());
        } catch (Exception e) {
            Log.e(TAG, "showDownloadNotification " + e.toString());
        }
    }
}
