/*
 * Uploads one file by HTTP PUT on a background thread and reports its size, progress and outcome
 * to a listener, with each callback keyed by the "cid" value of a JSON configuration. The caller
 * sets the JSON with setJsonObject, and optionally a listener and header pairs, then executes the
 * task. doInBackground goes through uploadAttachment, which reads "serverurl" and "url", to
 * uploadCopiedFiles. That method streams a same-named copy from an app-specific folder, and its
 * finally block decides success or failure. The connection is kept in a field so the helpers can
 * read its headers.
 */
package com.veldarix.mobile.asyncs.ucc;

import android.os.AsyncTask;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.MediaUploadHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFileUpload extends AsyncTask<String, Long, String> {

    String TAG = AsyncFileUpload.class.getCanonicalName();

    /**
     * Set by uploadCopiedFiles and shared with the helpers that set or read headers on it; those
     * helpers return early or log an exception while it is still null.
     */
    private HttpURLConnection httpURLCon = null;

    /**
     * Filled by the caller before execution; uploadCopiedFiles sends each pair as a request
     * header, and prepareURL can turn the same pairs into a query string.
     */
    public List<NameValuePair> headerNameValuePairs = new ArrayList<>();

    private JSONObject jsonObject = null;

    private AsyncFileUploadListener asyncFileUploadListener = null;

    public void setJsonObject(JSONObject json){
        // Stores a copy parsed from the string form, so later edits to the caller's object do not
        // affect the upload; on a parse failure the previous value, null at first, is kept.
        try{ jsonObject = new JSONObject(json.toString()); }catch (Exception e){ WSLog.writeErrLog(TAG, "Exception in [setJsonObject] :: " + e); }
    }

    public void setAsyncFileUploadListener(AsyncFileUploadListener asyncFileUploadListener) {
        this.asyncFileUploadListener = asyncFileUploadListener;
    }

    /**
     * constructor method
     */
    public AsyncFileUpload() { }

    @Override
    protected String doInBackground(String... params) {

        try{
            uploadAttachment();
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [doInBackground] :: " + e);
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
        // Runs on the UI thread with the cumulative byte count given to publishProgress; a missing
        // "cid" is logged rather than thrown.
        try {
            if (asyncFileUploadListener != null)
                asyncFileUploadListener.onProgress(jsonObject.getString("cid"), values[0]);
        }catch (Exception e){WSLog.writeErrLog(TAG, "Exception in [onProgressUpdate] :: " + e);}
    }

    private String prepareURL(String baseWebUrl){
        // Example: pairs (a, "x y") and (b, "1") give base?a=x+y&b=1; values are URL-encoded as
        // UTF-8 but names are not. With no pairs the base URL is returned unchanged, and an
        // encoding failure midway returns the pairs appended so far.
        if(headerNameValuePairs.size() == 0)
            return baseWebUrl;

        String httpCallParams = "";
        try{
            for (NameValuePair nameValuePair : headerNameValuePairs) {
                if(httpCallParams.isEmpty())
                    httpCallParams = httpCallParams + nameValuePair.getName() + "=" + URLEncoder.encode(nameValuePair.getValue(), "UTF-8");
                else
                    httpCallParams = httpCallParams + "&" + nameValuePair.getName() + "=" + URLEncoder.encode(nameValuePair.getValue(), "UTF-8");
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[prepareURL] Exception : " + e);
        }
        return baseWebUrl + "?" + httpCallParams;
    }

    private void setHeaders() {
        try {
            if(httpURLCon == null)
                return;

            if(headerNameValuePairs.size() == 0)
                return;

            // Request properties can only be set before connect(), which is why uploadCopiedFiles
            // calls this between openConnection and connect.
            for (NameValuePair nameValuePair : headerNameValuePairs) {
                httpURLCon.setRequestProperty(nameValuePair.getName(), nameValuePair.getValue());
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in setHeaders :: " + e);
        }
    }

    private void uploadAttachment(){

        try {

            WSLog.writeInfoLog(TAG, "In [uploadAttachment] :: " );

            String strUrl = jsonObject.getString("serverurl");

            // isSmartBox is only logged; the Smartbox branch later is chosen by "operationtype".
            if(jsonObject.has("isSmartBox")) {
                boolean bIsSmartBox = jsonObject.getBoolean("isSmartBox");
                WSLog.writeInfoLog(TAG, "In [uploadAttachment] :: isSmartBox : " + bIsSmartBox);
            }

            // Only the file name is used; the bytes come from a copy in the app-specific uploading
            // folder, not from this path.
            File file = new File(jsonObject.getString("url"));

            uploadCopiedFiles(file.getName(), strUrl);

        }catch (Exception e){WSLog.writeErrLog(TAG, "Exception in uploadAttachment :: " + e); }
    }

    public void uploadCopiedFiles(String fileName, String strUrl){
        FileInputStream fileInputStream = null;
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        long total = 0;
        long lenghtOfCopyFile = 0;
        // set after an IO or JSON error; the upload is then reported as failed and the link lookup is skipped
        boolean bIOFailed = false;
        int responseCode = 0;
        try {

            // Returning here still runs finally, where the zero length reports onFailed when a
            // listener and JSON are set.
            if(!APPMediator.getInstance().isNetworkAvailable())
                return;

            WSLog.writeInfoLog(TAG, "In [uploadCopiedFiles] :: fileName : " + fileName + ", strUrl" + strUrl );

            URL url = new URL(strUrl);

            httpURLCon = (HttpURLConnection) url.openConnection();

            setHeaders();

            httpURLCon.setRequestMethod("PUT"); // Use a put method.
            httpURLCon.setUseCaches(false);
            httpURLCon.setDoInput(true);
            httpURLCon.setDoOutput(true);
            // Chunk length 0 selects the default chunk size, so the body is streamed without
            // buffering the whole file or knowing its length up front; like the headers, this must
            // precede connect().
            httpURLCon.setChunkedStreamingMode(0);
            httpURLCon.connect();
            String strCopyFileName = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Smartbox//Uploading Files/" + fileName;
            File copyFile = new File(strCopyFileName);
            // File.length() is 0 for a missing file; the FileInputStream below then throws
            // FileNotFoundException, which the IOException branch turns into a failure.
            lenghtOfCopyFile = copyFile.length();
            WSLog.writeInfoLog(TAG, "In [uploadCopiedFiles] :: lenghtOfCopyFile : " + lenghtOfCopyFile);
            byte[] buf = new byte[1024 * 8];
            if(asyncFileUploadListener != null)
                asyncFileUploadListener.onFileSize(jsonObject.getString("cid"), lenghtOfCopyFile);

            fileInputStream = new FileInputStream(copyFile);
            dataOutputStream = null;
            // Read file
            dataInputStream = new DataInputStream(fileInputStream);
            dataOutputStream = new DataOutputStream(httpURLCon.getOutputStream());
            int read = 0;
            // Example: a 20000-byte copy with the 8192-byte buffer reads 8192, 8192 and 3616
            // bytes, publishing 8192, 16384 and 20000; progress counts bytes read and is published
            // just before each write.
            while ((read = dataInputStream.read(buf)) != -1) {
                total += read;
                publishProgress(total);
                dataOutputStream.write(buf, 0, read);
            }

            dataOutputStream.flush();

            // Reading the status completes the exchange; it is kept in responseCode for the
            // Smartbox check in finally.
            responseCode = httpURLCon.getResponseCode();

            // The 403 notification does not change the outcome. The finally block decides success
            // or failure from the byte counts and, for Smartbox attachments, the response code.
            if(responseCode == 403){

                String strReason = httpURLCon.getHeaderField("reason");

                WSNotification wsNotification = WSNotification.getInstance();
                wsNotification.sendNotification(
                        "notification_sb_folder_update_fail",
                        strReason,
                        new String[]{jsonObject.getString("currentlevel")}
                );
            }

        }catch (IOException | JSONException e){
            WSLog.writeErrLog(TAG, "[uploadCopiedFiles] IOException and  JSONException :: " + e);

            // An IO or JSON error empties both lists held by MediaUploadHandler before the upload
            // is reported as failed.
            MediaUploadHandler.getInstance().getUploadMediaList().clear();
            MediaUploadHandler.getInstance().getActiveUploadMediaList().clear();

            bIOFailed = true;

        }catch (Exception e){
            // Other exceptions do not set bIOFailed, so the outcome is left to the byte counts and
            // the response code.
            WSLog.writeErrLog(TAG, "[uploadCopiedFiles] Exception  :: " + e);
        }finally {

            try{
                if(fileInputStream != null)
                    fileInputStream.close();
                if(dataInputStream != null)
                    dataInputStream.close();

                WSLog.writeInfoLog(TAG, "In [uploadCopiedFiles] :: lenghtOfCopyFile == 0 : " + (lenghtOfCopyFile == 0));
                WSLog.writeInfoLog(TAG, "In [uploadCopiedFiles] :: total == 0 : " + (total == 0));
                WSLog.writeInfoLog(TAG, "In [uploadCopiedFiles] :: lenghtOfCopyFile != total : " + (lenghtOfCopyFile != total));

                // Example: a 20000-byte copy that stopped after 16384 bytes fails on
                // lenghtOfCopyFile != total, and an empty copy fails even if the server accepted
                // the PUT. Smartbox success needs a status from 200 through 299, since
                // HTTP_MULT_CHOICE is 300.
                if (bIOFailed || lenghtOfCopyFile == 0 || total == 0 || lenghtOfCopyFile != total) {
                    if(asyncFileUploadListener != null && jsonObject != null) {
                        asyncFileUploadListener.onFailed(jsonObject.getString("cid"));
                    }
                } else {
                    // Smartbox attachments with a 2xx response succeed with an empty link. Every other operation type
                    // needs a non-empty PUBLICLINK response header, or it is reported as failed.
                    if(!jsonObject.getString("operationtype").equalsIgnoreCase("smartbox_attachment")) {

                        if(!bIOFailed) {
                            // The link is read from the connection before it is disconnected at
                            // the end of this block; a null or empty header counts as failure.
                            String strLink = getAttachmentLink();

                            if(strLink != null && !strLink.isEmpty())
                                onUploadDone(strLink);
                            else{
                                if(asyncFileUploadListener != null)
                                    asyncFileUploadListener.onFailed(jsonObject.getString("cid"));
                            }
                        }
                    }else if(responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE)
                        onUploadDone("");
                    else if(asyncFileUploadListener != null)
                        asyncFileUploadListener.onFailed(jsonObject.getString("cid"));
                }
            }catch (Exception e){WSLog.writeErrLog(TAG, "Exception in uploadCopiedFiles 11 :: " + e); }
            // The output stream is closed only after the outcome is decided, and the connection is
            // disconnected last, after getAttachmentLink has read its headers.
            try{
                if(dataOutputStream != null)
                    dataOutputStream.close();
            }catch (Exception e){WSLog.writeErrLog(TAG, "Exception in uploadCopiedFiles close :: " + e); }
            if(httpURLCon != null)
                httpURLCon.disconnect();
        }
    }

    /**
     * Reports success with an empty link for any status other than 403, which instead sends the
     * folder-update failure notification with the "currentlevel" value. It logs the headers first
     * and returns quietly when there is no connection or JSON.
     */
    private void readUploadResponse(){

        try {

            if(httpURLCon == null)
                return;

            if(jsonObject == null)
                return;

            getHeaders();
            String strReason = httpURLCon.getHeaderField("reason");

            WSLog.writeInfoLog(TAG, "[readUploadResponse] responseCode :: " + httpURLCon.getResponseCode() + " :: reason :: " + strReason);

            if (httpURLCon.getResponseCode() == 403 ) {

                WSNotification wsNotification = WSNotification.getInstance();
                wsNotification.sendNotification(
                        "notification_sb_folder_update_fail",
                        strReason,
                        new String[]{jsonObject.getString("currentlevel")}
                );
            } else {
                onUploadDone("");
            }

        }catch (Exception e)
        {WSLog.writeErrLog(TAG, "Exception in readUploadResponse :: " + e); }

    }

    /**
     * Prints every response header name with its value list to standard output; a null connection
     * raises an exception that is only logged.
     */
    public void getHeaders (){
        try{
            WSLog.writeInfoLog(TAG, "In [getHeaders] :: ");

            Map<String, List<String>> map = httpURLCon.getHeaderFields();

            Set<String> headerFields = map.keySet();

            for (String hearderField : headerFields) {
                System.out.println ("Key : " + hearderField + " :: Value: " + map.get(hearderField));
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "exception in [getHeaders] :: " + e);
        }
    }

    /**
     * Gives the listener the JSON "cid" and the link, which is empty for Smartbox attachments; a
     * missing "cid" is logged and no callback is made.
     */
    private void onUploadDone(String strLink){
        try{
            WSLog.writeInfoLog(TAG, "[onUploadDone] success --");
            if(asyncFileUploadListener != null)
                asyncFileUploadListener.onSuccess(jsonObject.getString("cid"),strLink);
        } catch (Exception e){WSLog.writeErrLog(TAG, "Exception in onUploadDone :: " + e); }
    }

    /**
     * Returns an empty string when there is no connection; otherwise it returns the PUBLICLINK
     * header value, which is null when the header is absent. Exceptions leave the empty default.
     */
    private String getAttachmentLink(){

        String strLink = "";
        try{

            if(httpURLCon == null)
                return "";

            strLink = httpURLCon.getHeaderField("PUBLICLINK");

            WSLog.writeInfoLog(TAG, "[getAttachmentLink] , Link " + strLink);
        }catch (Exception e){WSLog.writeErrLog(TAG, "Exception in getAttachmentLink :: " + e); }
        return strLink;
    }

    /**
     * Every callback carries the JSON "cid". onFileSize comes once before streaming and onProgress
     * gives cumulative bytes; each uploadCopiedFiles run ends with at most one of onSuccess or
     * onFailed.
     */
    public interface AsyncFileUploadListener{
        void onSuccess(String cid, String strAttachmentLink);
        void onFailed(String cid);
        void onProgress(String cid, long progress);
        void onFileSize(String cid, long fileSize);
    }
}
