/*
 * Downloads contact profile pictures in the background and caches them as PNG files on
 * app-specific external storage. The work queue is a comma-separated id string kept in
 * WSSharePreferences under key_fetch_user_image_list, with key_fetch_user_image_status set to TRUE
 * once a full list has been taken from the local contacts query. Entry points fill or extend that
 * queue and call startBackGroundThread, which keeps at most one worker per instance draining it.
 * An id leaves the queue when its picture is saved whole or the server answers 404. destroy stops
 * the worker early and resets the singleton.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.text.TextUtils;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class UserImageHandler {
   static String TAG = UserImageHandler.class.getName();
    static UserImageHandler userImageHandler = null;

    /**
     * True while a worker thread owns the queue; it is changed only under this instance's lock.
     */
    boolean bRunning = false;
    /**
     * Set when a start request arrives during a run, so the running worker makes one more pass
     * instead of a second thread being started.
     */
    boolean bPending = false;

     /**
      * Cleared by destroy; the worker checks it after each download and between passes to stop
      * early.
      */
     public boolean bImageDownloadRunning = true;

    private UserImageHandler(){

    }

    public static UserImageHandler getInstance() {
        if (userImageHandler == null) {
            userImageHandler = new UserImageHandler();
        }
        return userImageHandler;
    }

    /**
     * The old instance's flag is cleared before the reference is dropped because a running worker
     * still holds that instance; the next getInstance builds a fresh one with the flag true.
     */
    public static void destroy(){
        if(userImageHandler != null){
            userImageHandler.bImageDownloadRunning = false;
        }
        userImageHandler = null;

    }

    public void getUserImagesFromServer() {
        try {
            WSLog.writeInfoLog(TAG,"Inside The getUserImagesFromServer");
            ArrayList<ContentValues> arrList = new ArrayList<>();
            arrList = UCCDBOperations.getInstance().getLocalList(ContactsQuery.SELECT_IMAGE_NAMES, null);
            if(arrList == null || arrList.isEmpty()){
                return;
            }
            ArrayList<String> arrayId = new ArrayList<>();
            for (ContentValues values:arrList) {
                try {
                    arrayId.add(values.getAsString("contactid"));
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "getUserImagesFromServer invalid contactid : " + e);
                }
            }

            // The class lock is shared with removeNameFromList, onUserImageUpdate and
            // onPendingUserImageUpdate so their read-modify-write of the stored list cannot
            // interleave; this call replaces the whole list with the ids from the local query.
            synchronized (UserImageHandler.class) {
                WSSharePreferences.getInstance().setStringParam("key_fetch_user_image_list", getUserListAsString(arrayId));
            }
            WSSharePreferences.getInstance().setStringParam("key_fetch_user_image_status", "TRUE");
            WSLog.writeInfoLog(TAG, "[getUserImagesFromServer] After Status " + WSSharePreferences.getInstance().getParam("key_fetch_user_image_status"));
            startBackGroundThread();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getUserImagesFromServer] Exception ::" + e);
        }
    }

    /**
     * Joins ids with commas, so [a, b, c] gives "a,b,c"; an empty list yields null rather than an
     * empty string.
     */
    private String getUserListAsString(ArrayList<String> arrayIds){
        String strId = null;
       try {
           for(int i = 0 ; i < arrayIds.size();i++){
               if(strId == null){
                   strId = arrayIds.get(i);
               }else{
                   strId = strId + "," + arrayIds.get(i);
               }
           }

       }catch (Exception e){

       }
        return strId;
    }

    public void startBackGroundThread(){
        synchronized (this) {
            // A request during a run only marks the queue pending; the active worker sees that and
            // loops.
            if (bRunning) {
                bPending = true;
                return;
            }
            bRunning = true;
        }
        try {
            Thread thread = new Thread(() -> {
                try {
                    boolean bAgain;
                    do {
                        synchronized (UserImageHandler.this) {
                            // Cleared before the pass, so a request arriving during the pass sets
                            // it again and earns another pass.
                            bPending = false;
                        }
                        getUserImagesFromServerOnThread();
                        synchronized (UserImageHandler.this) {
                            // The end-of-run decision and the clearing of bRunning share one lock
                            // with the pending check, so a request arriving just after finds
                            // bRunning false and starts a new thread rather than being lost.
                            bAgain = bImageDownloadRunning && bPending;
                            if (!bAgain) {
                                bRunning = false;
                                bPending = false;
                            }
                        }
                    }while (bAgain);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in 1 getUserImagesFromServer ::" + e);
                }
            });

            thread.start();
        }catch (Exception e){
            // If the thread cannot be created or started, the flag is reset so a later call can
            // try again.
            synchronized (this) {
                bRunning = false;
            }
            WSLog.writeErrLog(TAG, "[startBackGroundThread] Exception ::" + e);
        }
    }

    public void getUserImagesFromServerOnThread() {
        try {
            // The list is read once per pass; ids appended meanwhile are handled by the extra pass
            // that bPending triggers.
            String strIds = WSSharePreferences.getInstance().getParam("key_fetch_user_image_list");
            if (strIds == null || strIds.length() == 0) {
                return;
            }
            String[] arrData = strIds.split(",");
            int nCount = 0;
            for (String strId : arrData) {
                if (strId.isEmpty()) {
                    continue;
                }

                boolean bRet = downloadImage(strId, 480);
                // Checked after each download so sign-out ends the pass before the next request;
                // the worker loop then stops as well because bImageDownloadRunning is false.
                if(!bImageDownloadRunning){
                    WSLog.writeInfoLog(TAG,"[getUserImagesFromServerOnThread] Signout Happened");
                    return;
                }
                // Notify after the first download and then after every tenth one
                if (bRet) {
                    nCount++;
                    // With 25 successful results, notifications go out after the 1st, 10th and
                    // 20th, plus one after the loop; a 404 counts too because downloadImage
                    // reports it as true.
                    if (nCount == 1 || nCount % 10 == 0) {
                        WSNotification.getInstance().sendNotification("notification_picture_update", "");
                    }
                }
            }
            // Covers results after the last multiple of ten; with a single success it is skipped
            // because the first notification already went out.
            if (nCount > 1) {
                WSNotification.getInstance().sendNotification("notification_picture_update", "");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getUserImagesFromServerOnThread] Exception ::" + e);
        }
    }

    /**
     * Removes one occurrence of the id as a whole entry. For example, "a,b,c" without
     * "b" gives "a,c", and without "a" gives "b,c". An empty result is stored as null.
     */
    private void removeNameFromList(String strId){
       try {
           synchronized (UserImageHandler.class) {
               String strIds = WSSharePreferences.getInstance().getParam("key_fetch_user_image_list");
               // When the stored list is already empty the method returns here, so the cache
               // eviction and notification below are skipped.
               if (strIds == null || strIds.isEmpty()) {
                   return;
               }
               if (strId != null && !strId.isEmpty()) {
                   ArrayList<String> arrIds = new ArrayList<>(Arrays.asList(strIds.split(",")));
                   arrIds.remove(strId);
                   strIds = TextUtils.join(",", arrIds);
               }

              WSSharePreferences.getInstance().setStringParam("key_fetch_user_image_list", strIds.length() == 0 ? null:strIds);
           }
           ImageLoader.removeImage(strId);
           WSNotification.getInstance().sendNotification("notification_group_chat_picture_update", strId);

       }catch (Exception e){
           WSLog.writeInfoLog(TAG, "[removeNameFromList] Exception "+e);
       }
    }

    /**
     * Returns true when the id is finished with, either saved completely or answered with 404, and
     * false when it should stay queued: on 401, an incomplete body, other status codes or any
     * exception.
     */
    public boolean downloadImage(String userId, int nSize) throws IOException {


        HttpURLConnection conn = null;
        try {
            // Dashes, at signs and dots become underscores for both the URL segment and the file
            // name, so "a.b@c-d" maps to a_b_c_d.png.
            String strId = userId.replace("-", "_").replace("@", "_").replace(".", "_");
            String filename = strId + ".png";
            URL url = new URL(getUserImagePath(strId, nSize));
            conn = (HttpURLConnection) url.openConnection();
            // The request is authenticated with the token saved in preferences; a 401 leaves the
            // id queued without retrying here.
            conn.setRequestProperty("X-AUTH-TOKEN", WSSharePreferences.getInstance().getParam("xauthtoken"));
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(120000);
            conn.connect();

            int responseCode = conn.getResponseCode();
            int iContentLength = conn.getContentLength();
            if (responseCode == 401) {
                WSLog.writeInfoLog(TAG, "[downloadImage] got signout protocol :: " + responseCode + ", IMAGE URL --------- " + url);
                return false;
            }else if(responseCode == 200) {

                  File file = new File(APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Profile Pictures/");
                // On first use the folder gets an empty .nomedia file, which tells the Android
                // media scanner not to index the pictures.
                if (!file.exists()) {
                    file.mkdirs();
                    new File(APPMediator.getInstance().getAppSpecificExternalFilePath() +  WebPageURLS.SB_UCC_FOLDER + "Profile Pictures/" + ".nomedia").createNewFile();
                }
                File newfile = new File(APPMediator.getInstance().getAppSpecificExternalFilePath() +  WebPageURLS.SB_UCC_FOLDER + "Profile Pictures//" + filename);
                // A zero-length file left by an earlier attempt is removed before the new
                // download.
                if (newfile.exists() && newfile.length() == 0) {
                    newfile.delete();
                } else if (newfile.length() == 0) {
                    newfile.delete();
                }
                InputStream input = conn.getInputStream();

                byte[] buffer = new byte[8192];
                int bytesRead = 0;
                long total = 0;
                // The body is copied in 8 KB chunks while total counts the bytes written; the
                // input stream is closed in finally even if writing fails.
                try {
                    File newFile = new File(file.getAbsolutePath(), filename);
                    newFile.createNewFile();
                    try (FileOutputStream output = new FileOutputStream(newFile)) {
                        while ((bytesRead = input.read(buffer)) != -1) {
                            total += bytesRead;
                            output.write(buffer, 0, bytesRead);
                        }
                        output.flush();
                    }
                } finally {
                    input.close();
                }


                // Completeness is judged by comparing bytes written with Content-Length; when the
                // server sends no length, getContentLength is -1 and never matches, so the id
                // stays queued for a later pass.
                if (iContentLength == total) {
                    WSNotification.getInstance().sendNotification("notification_chat_picture_update", filename);
                    // The raw userId is removed, matching how ids are stored in the list, not the
                    // underscored form.
                    removeNameFromList(userId);
                    return true;
                }
                return false;
            }else if( responseCode == 404){
                // A missing picture counts as done, so the id is dropped instead of being
                // requested on every pass.
                removeNameFromList(userId);

                return true;
            } else if (responseCode == 503 && nSize == 480) {
                return downloadImage(userId, 160);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in downloadImage ::" + e);
        } finally {
            // The connection is released on every path, including the early returns and the retry.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }
    /**
     * Builds <gatekeeperdomain>/profilepic/<id>/<size>, so id a_b at 480 gives
     * .../profilepic/a_b/480; if building throws, the empty result makes new URL throw in
     * downloadImage, which then returns false.
     */
    public String getUserImagePath(String strId, int nSize) {
        String strPath = "";
        try {

            strPath = WSSharePreferences.getInstance().getParam("gatekeeperdomain") + "/profilepic/" + strId + "/" + nSize;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getUserImagePath" + e);
        }
        return strPath;
    }

    public void getPendingUserImagesFromServer() {
        try {

            String strStatus = WSSharePreferences.getInstance().getParam("key_fetch_user_image_status");
            WSLog.writeInfoLog(TAG, "[getPendingUserImagesFromServer] First Downloading strStatus :: " + strStatus + ", bRunning :: "+bRunning);
            // An empty or FALSE status means no full list has been taken yet, so one is loaded
            // from the local contacts query; otherwise the stored queue is resumed.
            if (strStatus.isEmpty() || strStatus.equalsIgnoreCase("FALSE")) {
                getUserImagesFromServer();
                return;
            }
            startBackGroundThread();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getPendingUserImagesFromServer] Exception ::" + e);
        }

    }


    public void onUserImageUpdate(String strUser) {
        try {
            String strStatus = WSSharePreferences.getInstance().getParam("key_fetch_user_image_status");
            // Until a full list has been taken, an update triggers the full fetch instead of
            // queuing just this user.
            if (!strStatus.equalsIgnoreCase("TRUE")) {
                getUserImagesFromServer();
                return;
            }

            synchronized (UserImageHandler.class) {
                String strIds = WSSharePreferences.getInstance().getParam("key_fetch_user_image_list");
                if (strIds == null || strIds.length() == 0) {
                    strIds = strUser;
                } else {
                    // The user is appended without a duplicate check; each successful download
                    // removes one occurrence, so a repeated id is fetched again.
                    strIds += "," + strUser;
                }
                WSSharePreferences.getInstance().setStringParam("key_fetch_user_image_list", strIds);
            }
            WSSharePreferences.getInstance().setStringParam("key_fetch_user_image_status", "TRUE");
            startBackGroundThread();
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in getUserImagesFromServer ::" + e);
        }
    }

    public void onPendingUserImageUpdate(XMLParser xmlParserData) {
        try {

            int nMsgCount = xmlParserData.getListCount("Message","count");
            if(nMsgCount < 0){
                return;
            }

            // Visits indexes 0 through nMsgCount inclusive and re-reads the status each time, so
            // if the first user triggers a full fetch that sets TRUE, the remaining users are
            // appended; repeated startBackGroundThread calls only set bPending while a worker
            // runs.
            for(int i = 0 ;i<= nMsgCount ;i++ ) {
                String strUser = xmlParserData.getPendingData(i,"Message.msginfo","user");
                String strStatus = WSSharePreferences.getInstance().getParam("key_fetch_user_image_status");
                if (!strStatus.equalsIgnoreCase("TRUE")) {
                    getUserImagesFromServer();
                } else {
                    synchronized (UserImageHandler.class) {
                        String strIds = WSSharePreferences.getInstance().getParam("key_fetch_user_image_list");
                        if (strIds == null || strIds.length() == 0) {
                            strIds = strUser;
                        } else {
                            strIds += "," + strUser;
                        }
                        WSSharePreferences.getInstance().setStringParam("key_fetch_user_image_list", strIds);
                    }
                    WSSharePreferences.getInstance().setStringParam("key_fetch_user_image_status", "TRUE");
                    startBackGroundThread();
                }
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[onPendingUserImageUpdate] Exception ::" + e);
        }
    }
}
