/*
 * Downloads one file over HTTP in the background and writes it to a folder under the app's
 * external files path, reporting progress and the final outcome through a listener keyed by the
 * "smsgid" value. The caller sets the JSON descriptor, any request headers and the listener, then
 * executes the task. doInBackground hands everything to downloadAttachment, which opens the
 * connection, picks request settings and the local path from "operationtype", and streams the body
 * to disk. Its finally block closes the streams and then calls exactly one of onSuccess or
 * onFailed, on the background thread.
 */
package com.veldarix.mobile.asyncs.ucc;

import android.os.AsyncTask;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.CameraUtility;
import com.veldarix.mobile.helper.smartbox.SBHelper;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class AsyncFileDownload extends AsyncTask<String, Long, String> {

    String TAG = AsyncFileDownload.class.getCanonicalName();
    /**
     * Shared between downloadAttachment, which opens it, and setHeaders, which adds request
     * properties to it before connect is called.
     */
    private HttpURLConnection httpURLCon = null;
    /**
     * Filled by the caller before execute; each pair becomes a request property, so a duplicate
     * name is overwritten by the later pair.
     */
    public List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
    /**
     * Must be set before execute, since every step reads keys such as "serverlink",
     * "operationtype", "filename" and "smsgid" from it.
     */
    private JSONObject jsonObject = null;
    public void setJsonObject(JSONObject jsonObject) {
        try{
            // Re-parsing the string form stores an independent copy, so later edits to the
            // caller's object do not reach the running task; a null argument throws here, is
            // logged, and leaves the field unchanged.
            this.jsonObject = new JSONObject(jsonObject.toString());
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in [setJsonObject] :: "+ e);
        }
    }

    private AsyncFileDownloadListener asyncFileDownloadListener = null;
    public void setAsyncFileDownloadListener(AsyncFileDownloadListener asyncFileDownloadListener) {
        this.asyncFileDownloadListener = asyncFileDownloadListener;
    }

    @Override
    protected String doInBackground(String... strings) {
        try{
            // All results reach the caller through the listener, so the returned string is always
            // null.
            downloadAttachment();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in [doInBackground] :: "+ e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread for each publishProgress call and passes on the running byte
        // total.
        try {
            if (asyncFileDownloadListener != null) {
                asyncFileDownloadListener.onProgress(jsonObject.getString("smsgid"), values[0]);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in [onProgressUpdate] :: "+ e);
        }
    }

    private void setHeaders() {
        // setRequestProperty only works before the connection is made, so this is called between
        // openConnection and connect.
        try {
            if (httpURLCon == null) {
                return;
            }

            if (headerNameValuePairs.size() == 0) {
                return;
            }

            for (NameValuePair nameValuePair : headerNameValuePairs) {
                WSLog.writeInfoLog(TAG, "name :: " + nameValuePair.getName());
                httpURLCon.setRequestProperty(nameValuePair.getName(), nameValuePair.getValue());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setHeaders :: " + e);
        }
    }

    private void downloadAttachment(){
        InputStream input = null;
        FileOutputStream output = null;
        String strPath = "";
        String strBaseFolder = "";
        long total = 0;
        long fileLength = 0l;
        try {
            // Each early return below still runs the finally block, and with nothing received that
            // block reports onFailed.
            boolean isnetwork = APPMediator.getInstance().isNetworkAvailable();
            if (!isnetwork){
                // the finally block reports the failure
                return;
            }
            WSLog.writeInfoLog(TAG, "in [downloadAttachment] --- strParams :: " + jsonObject.getString("serverlink"));
            URL urlCon = new URL(jsonObject.getString("serverlink"));

            httpURLCon = (HttpURLConnection) urlCon.openConnection();
            boolean isAttachment = jsonObject.getString("operationtype").equalsIgnoreCase("smartbox_attachment");
            // Attachment and fax downloads send only the caller's headers, content downloads add
            // GET and an octet-stream Content-Type, and every other type also asks for identity
            // encoding so the body arrives uncompressed.
            if (isAttachment || jsonObject.getString("operationtype").equalsIgnoreCase("fax")) {
                WSLog.writeInfoLog(TAG, "in [downloadAttachment] 111111 ");
                setHeaders();
            } else {
                if (jsonObject.getString("operationtype").equalsIgnoreCase("smartbox_content")) {
                    WSLog.writeInfoLog(TAG, "in [downloadAttachment] 2222 ");
                    setHeaders();
                    httpURLCon.setRequestMethod("GET");
                    httpURLCon.setRequestProperty("Content-Type", "application/octet-stream");
                } else {
                    WSLog.writeInfoLog(TAG, "in [downloadAttachment] 3333 ");
                    setHeaders();
                    httpURLCon.setRequestMethod("GET");
                    httpURLCon.setRequestProperty("Accept-Encoding", "identity");
                    httpURLCon.setRequestProperty("Content-Type", "application/octet-stream");
                }
            }
            httpURLCon.connect();

            // A 401 triggers the session-expired notification before returning, and the listener
            // then receives onFailed from the finally block.
            if (httpURLCon.getResponseCode() == 401) {
                WSLog.writeInfoLog(TAG, "in [downloadAttachment] --- got signout protocol :: " + httpURLCon.getResponseCode() + ", urlCon :: " + urlCon);
                WSNotification.getInstance().sendNotification("ws_notification_on_stream_session_expired_signout",null);
                return;
            }
            if (httpURLCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // HttpURLConnection returns -1 when the length is unknown; that value never equals
                // the received total, so such a download ends in onFailed.
                fileLength = httpURLCon.getContentLength();
                WSLog.writeInfoLog(TAG, "[downloadAttachment] File Download Length " + fileLength);
                if (asyncFileDownloadListener != null) {
                    asyncFileDownloadListener.onFileSize(jsonObject.getString("smsgid"), fileLength);
                }
            }else {
                WSLog.writeErrLog(TAG, "[downloadAttachment] Unable to connect " + httpURLCon.getResponseCode() + ", Response Message " + httpURLCon.getResponseMessage());
                // the finally block reports the failure
                return;
            }
            // An empty body is not written to disk and counts as a failure.
            if (fileLength == 0) {
                return;
            }
            String strSMsgId = APPMediator.getInstance().getFileNameWithoutExt(jsonObject.getString("filename"));

            // choose the local file path
            boolean isAttachmentAgain = jsonObject.getString("operationtype").equalsIgnoreCase("smartbox_attachment");
            if (isAttachmentAgain || jsonObject.getString("operationtype").equalsIgnoreCase("fax") || jsonObject.getString("operationtype").equalsIgnoreCase("smartbox_content")){
                String strFolderName = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Smartbox/Files/";
                // A true "isfavourite" flag sends the file to the Favourites folder instead of
                // Files.
                if (jsonObject.has("isfavourite") && jsonObject.getBoolean("isfavourite")) {
                    strFolderName = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Smartbox/Favourites/";
                }
                CameraUtility.createFolder(strFolderName);
                strBaseFolder = strFolderName;

                String strFileName = "";
                if (jsonObject.getString("operationtype").equalsIgnoreCase("fax")) {
                    // The extension is the text after the last dot, so "scan.pdf" with faxid "F7"
                    // gives "F7.pdf"; a name with no dot yields index 0 and the whole name is used
                    // as the extension.
                    strFileName = jsonObject.getString("faxid") + "." + jsonObject.getString("filename").substring(jsonObject.getString("filename").lastIndexOf(".") + 1);
                } else if (jsonObject.getString("operationtype").equalsIgnoreCase("smartbox_attachment")) {
                    strFileName = jsonObject.getString("customerfieldid") + "." + jsonObject.getString("filename").substring(jsonObject.getString("filename").lastIndexOf(".") + 1);
                } else if (jsonObject.getString("operationtype").equalsIgnoreCase("smartbox_content")) {
                    strFileName = jsonObject.getString("smsgid") + "." + SBHelper.getInstance().getStreamFileExtension(jsonObject.getString("filename"));
                }
                // The full path joins the folder, the value APPMediator derives from "filename",
                // and the type-specific name.
                strPath = strFolderName + strSMsgId + strFileName;
                WSLog.writeInfoLog(TAG, "In [downloadAttachment] :: strPath :: " + strPath);
            } else {
                strPath = APPMediator.getInstance().getAppSpecificExternalFilePath() + "" + WebPageURLS.SB_UCC_FOLDER + "Media/";
                CameraUtility.createFolder(strPath);
                strBaseFolder = strPath;
                // The extension comes from "format" if present, otherwise from "extension",
                // otherwise from SBHelper; with smsgid "m1" and format "mp4" the name is "m1.mp4".
                String strFileName = jsonObject.has("format") ? jsonObject.getString("smsgid") + "." + jsonObject.getString("format") : (jsonObject.has("extension") ? jsonObject.getString("smsgid") + "." + jsonObject.getString("extension") : (jsonObject.getString("smsgid") + "." + SBHelper.getInstance().getStreamFileExtension(jsonObject.getString("filename"))));
                strPath = strPath + strSMsgId + strFileName;
                WSLog.writeInfoLog(TAG, "strSMsgId " + jsonObject.getString("smsgid")+", Length "+fileLength+" , strPath "+strPath);
            }
            File file = new File(strPath);
            // Values from the JSON become part of the path, so a name containing ".." could
            // resolve elsewhere; the file is written only if its resolved path stays under the
            // chosen folder.
            if (!isInsideFolder(file, strBaseFolder)) {
                WSLog.writeErrLog(TAG, "[downloadAttachment] File path outside download folder :: " + strPath);
                return;
            }
            input = httpURLCon.getInputStream();
            output = new FileOutputStream(file);
            byte data[] = new byte[8192];

            int count = 0;
            // The total grows by each chunk read, so after the loop it equals the number of bytes
            // written.
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
                publishProgress(total);
                publishProgress(total);
            }

            WSLog.writeErrLog(TAG,"fileLength "+fileLength+" , count "+count+" , total "+total);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in downloadAttachment :: " + e);
        } finally {
            try {
                // The nested finally blocks ensure the input stream is closed and the connection
                // disconnected even if closing an earlier resource throws.
                try {
                    if (output != null) {
                        output.close();
                    }
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                    } finally {
                        if (httpURLCon != null) {
                            httpURLCon.disconnect();
                        }
                    }
                }

                WSLog.writeInfoLog(TAG, "File Length from Server " + fileLength + " , Received len " + total);
                // Success needs a nonzero announced length that matches the bytes received; for
                // example 5000 of 5000 calls onSuccess with the path, while 4096 of 5000 calls
                // onFailed.
                if (fileLength != 0 && total != 0 && fileLength == total) {
                    WSLog.writeErrLog(TAG,"successs ::::::::::::::::: ");
                    if (asyncFileDownloadListener != null) {
                        asyncFileDownloadListener.onSuccess(jsonObject.getString("smsgid"), strPath);
                    }
                } else {
                    if (asyncFileDownloadListener != null) {
                        asyncFileDownloadListener.onFailed(jsonObject.getString("smsgid"));
                    }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in downloadAttachment 1 :: " + e);
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test; an IOException from
     * resolving propagates to downloadAttachment's catch and the download ends in onFailed.
     */
    private static boolean isInsideFolder(File file, String strFolder) throws IOException {
        String strBase = new File(strFolder).getCanonicalPath();
        // The trailing separator stops a sibling such as ".../FilesX/a.pdf" from matching a base
        // of ".../Files".
        if (!strBase.endsWith(File.separator)) {
            strBase = strBase + File.separator;
        }
        return file.getCanonicalPath().startsWith(strBase);
    }

    /**
     * Every callback receives the "smsgid" value; onFileSize, onSuccess and onFailed run on the
     * background thread, while onProgress runs on the UI thread.
     */
    public interface AsyncFileDownloadListener{
        public void onProgress(String strSMSgId, long receivedLength);
        public void onFileSize(String strSMSgId, long fileLength);
        public void onSuccess(String strSMSgId, String filePath);
        public void onFailed(String strSMSgId);
    }
}
