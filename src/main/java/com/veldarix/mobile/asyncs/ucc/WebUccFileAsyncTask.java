/*
 * Downloads a file from the server's mediator endpoint on a background thread, writes it to a
 * local path and reports size, progress and outcome to a listener. doInBackground builds form
 * parameters through prepareServerHeaders from the logged-in user, the auth token and any extra
 * pairs, posts them, and on HTTP 200 streams the body through downloadFile into the "path" entry
 * of contentValues. downloadFile clears bFailed when the received byte count matches the expected
 * size, or whatever the count when the app type is 2. onPostExecute reads that flag to call
 * onFailed or onSuccess. Set contentValues, header pairs and listener before execute, because
 * doInBackground reads them.
 */
package com.veldarix.mobile.asyncs.ucc;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class WebUccFileAsyncTask extends AsyncTask<String, Integer, String> {

    private static String TAG = WebUccFileAsyncTask.class.getName();
    private String strURL = "";
    /**
     * Extra pairs appended after the standard parameters; addAll accumulates across repeated
     * calls.
     */
    private List<NameValuePair> headerNameValuePairs = new ArrayList<>();
    /**
     * Holds the request keys read here ("origin", "asyc_id", "directory", "path"), is handed back
     * in every listener callback and gains "async_fetch_failed" on an unexpected status.
     */
    private ContentValues contentValues = new ContentValues();
    private WSWebFileAsyncTaskListener listener = null;
    /**
     * Starts true, so every path that never reaches a size match in downloadFile (no parameters,
     * 401, other status, exception) ends in onFailed.
     */
    private boolean bFailed = true;

    /**
     * onFileSize is invoked from doInBackground on the worker thread, while onProgress, onSuccess
     * and onFailed run on the UI thread through AsyncTask.
     */
    public interface WSWebFileAsyncTaskListener{
        void onFailed(ContentValues contentValues);
        void onProgress(ContentValues contentValues, int value);
        void onFileSize(ContentValues contentValues, int value);
        void onSuccess(ContentValues contentValues);
    }

    public void setListener(WSWebFileAsyncTaskListener listener){
        this.listener = listener;
    }

    public void setContentValues(ContentValues values){
        // Merges into the existing values, so earlier keys survive unless the same key is put
        // again.
        this.contentValues.putAll(values);
    }

    public void setHeaderNameValuePairs(List<NameValuePair> params){
        headerNameValuePairs.addAll(params);
    }

    @Override
    protected String doInBackground(String... urls) {
        try {

            HttpClient httpClient = APPMediator.getInstance().createHttpClientContext();
            final List<NameValuePair> requestParms = prepareServerHeaders();

            // An empty list means the user/token check in prepareServerHeaders failed or it threw,
            // so no request is made and the task reports failure.
            if (null != requestParms && requestParms.size() > 0) {
                // Base address comes from the "mobileuccdomain" preference, falling back to the
                // configured constant when unset.
                String strServerUrl = WSSharePreferences.getInstance().getParam("mobileuccdomain");
                if (strServerUrl == null) {
                    strServerUrl = WorldsmartProperties.WEBSERVERURL;
                }
                strURL = strServerUrl + "/Mobile_Streams/mobile_jspmediator.jsp";
                WSLog.writeInfoLog(TAG, "[doInBackground] strUrl :: " + strURL);
                final HttpPost httpPOST = new HttpPost(strURL);
                httpPOST.setEntity(new UrlEncodedFormEntity(requestParms));
                HttpResponse httpResponse = httpClient.execute(httpPOST);
                // 401 is handled first: it sends the session-expired notification and returns with
                // bFailed still true, so onFailed follows.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                    WSLog.writeInfoLog(TAG, "[doInBackground] got signout protocol :: "  + httpResponse.getStatusLine().getStatusCode() + ", strURL ::"+ strURL);
                    WSNotification.getInstance().sendNotification("ws_notification_on_stream_session_expired_signout", null);
                    return null;
                }else if (null != httpResponse && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // HttpEntity reports a negative length when unknown, for example with chunked
                    // transfer.
                    long contentSize = httpResponse.getEntity().getContentLength();
                    WSLog.writeInfoLog(TAG, "content length from response : "+contentSize);

                    Header[] headers = httpResponse.getAllHeaders();
                    // Fall back to the size header when the entity reports no length
                    if(contentSize <= 0 ) {
                        for (Header header : headers) {
                            if (header.getName() != null) {
                                WSLog.writeInfoLog(TAG, "content headers : " + header.getName() + " : " + header.getValue());
                                if (header.getName().equalsIgnoreCase("sqlite_size")) {
                                    // For example a header "sqlite_size: 5242880" gives
                                    // contentSize 5242880; a non-numeric value throws and the
                                    // outer catch ends the task as failed.
                                    contentSize = Long.parseLong(header.getValue());
                                }
                            }
                        }
                    }
                    WSLog.writeInfoLog(TAG, "content length after header reading : "+contentSize);

                    // The cast to int truncates sizes beyond Integer.MAX_VALUE.
                    if(listener != null)
                        listener.onFileSize(contentValues,(int) contentSize);
                    InputStream ins = null;
                    if(httpResponse.getEntity() != null ) {
                        ins = httpResponse.getEntity().getContent();
                    }
                    // downloadFile decides bFailed from the bytes actually written against
                    // contentSize.
                    downloadFile(ins, contentSize);
                } else {
                    // Only records the reason; bFailed stays true.
                    contentValues.put("async_fetch_failed","Wrong response Code.");
                }
            } else {
                WSLog.writeInfoLog(TAG, "[doInBackground] ====================== HEADER PARAMS EMPTY ================ ");
            }

        } catch (UnknownHostException e) {
            WSLog.writeErrLog(TAG, "[doInBackground] Exception refused 111 " + e);
        } catch (SSLHandshakeException unReachable) {
            WSLog.writeErrLog(TAG, "[doInBackground] Exception SSLHandshakeException 111 " + unReachable);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doInBackground] Exception " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // bFailed is cleared only inside downloadFile, so this branch decides between the two
            // callbacks.
            if(bFailed){
                if(listener != null)
                    listener.onFailed(contentValues);
            }else{
                if(listener != null)
                    listener.onSuccess(contentValues);
            }

        } catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [onPostExecute] :: " + e);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        try {
            if(listener != null)
                listener.onProgress(contentValues,values[0]);
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [onProgressUpdate] :: "  + e);
        }
    }

    /**
     * Returns an empty list unless the user is a non-WS user or both the logged-in user and the
     * token are non-empty; on an exception it returns whatever was added before it.
     */
    public List<NameValuePair> prepareServerHeaders() {
        List<NameValuePair> requestParms = new ArrayList<>();
        try {
            String strUsr = ContactsHandler.getInstance().getLoggedInUser();
            String strAuth = WSSharePreferences.getInstance().getParam("xauthtoken");
            String strSBUserType = WSSharePreferences.getInstance().getParam("sbusertype");
            if ((APPMediator.getInstance().isNonWsUser()) || (null != strUsr && !strUsr.isEmpty() && null != strAuth && !strAuth.isEmpty())) {
                requestParms.add(new BasicNameValuePair("origin", contentValues.getAsString("origin")));
                requestParms.add(new BasicNameValuePair("agentid", strUsr));
                requestParms.add(new BasicNameValuePair("xauthtoken", strAuth));
                requestParms.add(new BasicNameValuePair("sbusertype", strSBUserType));
                // Stays 0 when "asyc_id" is absent, which selects the real device id below.
                int iid = 0;
                if(contentValues.containsKey("asyc_id")){
                    iid = contentValues.getAsInteger("asyc_id");
                }
                // Only an id of 400 sends the dummy mac id; any other value sends the device id.
                if (iid != 0 && iid == 400) {
                    requestParms.add(new BasicNameValuePair("macid", APPMediator.getInstance().getDummyMacId()));
                } else {
                    requestParms.add(new BasicNameValuePair("macid", APPMediator.getInstance().getDeviceId()));
                }
                // Extra pairs go last; a name already present is sent twice rather than replaced.
                if(headerNameValuePairs.size() > 0)
                    requestParms.addAll(headerNameValuePairs);
            } else {
                WSLog.writeInfoLog(TAG, "[prepareServerHeaders] ======== INPUTS ARE EMPTY =========" + " strUsr :: " + strUsr + ", strAuth empty :: " + (strAuth == null || strAuth.isEmpty()));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[prepareServerHeaders] Exception " + e);
        }
        return requestParms;
    }

    private void downloadFile(InputStream ins, long contentSize){
        int bytesRead = 0;
        int length = 0;
        FileOutputStream out = null;
        try {
            // mkdir creates only the last directory level, so the parent must already exist; a
            // missing "directory" or "path" key throws and is logged.
            File sqliteDir = new File(contentValues.getAsString("directory"));
            if(!sqliteDir.exists())
                sqliteDir.mkdir();
            File pathSqliteDb = new File(contentValues.getAsString("path"));
            // FileOutputStream truncates an existing file, so earlier contents are overwritten.
            if(!pathSqliteDb.exists())
                pathSqliteDb.createNewFile();
            out = new FileOutputStream(pathSqliteDb);
            // Reads up to 32 KB per pass and publishes the running total after each write, e.g.
            // 32768, then 65536, and so on (a read may return fewer bytes).
            byte data[] = new byte[32768];
            int count;
            while ((count = ins.read(data)) != -1) {
                bytesRead += count;
                length += count;
                out.write(data, 0, count);
                publishProgress(bytesRead);
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in downloadAttachment 1111 :: " + ex);
        } finally {

            // The nested finally closes the input stream even when closing the output throws.
            try {
                try {
                    if (out != null)
                        out.close();
                } finally {
                    if (ins != null)
                        ins.close();
                }
                WSLog.writeInfoLog(TAG, "File Length from Server "+contentSize+" , Received len "+length);
                // Success requires a positive match, e.g. expected 5242880 and received 5242880;
                // an unknown size of -1 or an empty body fails here.
                if(contentSize != 0 && length !=0 && contentSize == length) {
                    bFailed = false;
                }else{
                    // App type 2 accepts a size mismatch as success; otherwise the sign-in error
                    // notification is sent and bFailed stays true.
                    if(WorldsmartProperties.STREAMS_APP_TYPE == 2) {
                        bFailed = false;
                    }else {
                        WSLog.writeInfoLog(TAG, " ======================================= Download size is not matched with actuall size Length from Server ================================== " + contentSize + " , Received len " + length);
                        WSNotification.getInstance().sendNotification("notification_signin_error", "");
                    }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in downloadAttachment 222 :: " + e);
            }
        }
    }
    /**
     * Logs every message but notifies only for "mobile_sqlitemigration_status", compared
     * case-insensitively; a null message returns right after logging.
     */
    private void connectionError(String message) {
        try {
            WSLog.writeErrLog(TAG, "connectionError : "+message);
            if (null == message) return;
            if (message.equalsIgnoreCase("mobile_sqlitemigration_status")) {
                WSNotification.getInstance().sendNotification("notification_signin_error", "");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[connectionError] Exception : " + e);
        }
    }
}
