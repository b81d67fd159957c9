/*
 * Posts a form-encoded request for chat history to the server's mobile_jspmediator.jsp and stores
 * the returned records in the local database. doInBackground copies the caller's ContentValues
 * into its own map and builds the form fields with prepareServerHeaders. It sends the request only
 * for asyc_id 3 or 20; any other id returns without a network call. A 200 response is parsed by
 * readChatHistory_doInBackground as streamhistory XML and handed to StreamHandler. Extra fields go
 * into headerNameValuePairs before the task is executed.
 */
package com.veldarix.mobile.asyncs.ucc;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.XMLParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class WebAsyncTask extends AsyncTask<ContentValues, Void, Void> {
    static String TAG = WebAsyncTask.class.getName();
    private  int iNoOfTimesReAuthenticated = 1;
    /**
     * Extra form fields appended after the common ones. The caller fills them before execute,
     * because the background thread reads them.
     */
    public List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
    /**
     * Working copy of the request parameters; it also records async_fetch_failed when the server
     * answers with a non-200 status.
     */
    private ContentValues contentValues = new ContentValues();
    private InputStream is_IM_Attaachment_Stream = null;

    @Override
    protected Void doInBackground(ContentValues... params) {
        HttpPost httpPost = null;
        HttpResponse reponse = null;
        HttpClient httpClient = APPMediator.getInstance().createHttpClientContext();

        try {
            // Copied first because prepareServerHeaders reads origin from this map. Only params[0]
            // is used. A missing asyc_id throws when unboxed, which is logged and ends the task.
            contentValues.putAll(params[0]);

            List<NameValuePair> lstServerHeaders = prepareServerHeaders();
            int iAsyncId = contentValues.getAsInteger("asyc_id");
            if (iAsyncId == 3 || iAsyncId == 20) {
                /**
                 * Get the domain name from preference, if domain name is null
                 * then set the default domain name
                 */
                String mobileUCDomainName = WSSharePreferences.getInstance().getParam("mobileuccdomain");
                if (mobileUCDomainName == null) {
                    mobileUCDomainName = WorldsmartProperties.WEBSERVERURL;
                }


                String strServerURL = mobileUCDomainName  + "/Mobile_Streams/mobile_jspmediator.jsp";
                httpPost = new HttpPost(strServerURL);
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(lstServerHeaders);
                httpPost.setEntity(entity);
            }

            // Ids other than 3 and 20 leave httpPost null, so no request is sent.
            if (httpPost == null)  return null;


            reponse = httpClient.execute(httpPost);
            int iResponseCode = reponse.getStatusLine().getStatusCode();
            // A non-200 result is flagged with async_fetch_failed = 2 in contentValues, and the
            // body is not read.
            if (iResponseCode != HttpStatus.SC_OK) {
                contentValues.put("async_fetch_failed", 2);
                return null;
            }


            if (iAsyncId == 3 || iAsyncId == 20) {
                readChatHistory_doInBackground(reponse, iAsyncId);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doInBackground] Exception " + e);

        }

        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    /**
     * Builds the four common fields: origin from the copied parameters, plus the logged-in agent,
     * token and user type from app state. Any caller-supplied fields follow. An exception stops
     * the building and returns the fields gathered so far.
     */
    public List<NameValuePair> prepareServerHeaders() {
        List<NameValuePair> lnameValuePairs = new ArrayList<NameValuePair>();

        try {
            //Common HTTP params
            lnameValuePairs.add(new BasicNameValuePair("origin", contentValues.getAsString("origin")));
            lnameValuePairs.add(new BasicNameValuePair("agentid", ContactsHandler.getInstance().getLoggedInUser()));
            lnameValuePairs.add(new BasicNameValuePair("xauthtoken", WSSharePreferences.getInstance().getParam("xauthtoken")));
            lnameValuePairs.add(new BasicNameValuePair("sbusertype", WSSharePreferences.getInstance().getParam("sbusertype")));

            /**
             *  Set other header params
             */

            if (headerNameValuePairs.size() > 0) {
                lnameValuePairs.addAll(headerNameValuePairs);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[prepareServerHeaders] Exception " + e);
        }

        return lnameValuePairs;
    }

    /**
     * Chat History Read API Response handler function
     */
    public boolean readChatHistory_doInBackground(HttpResponse reponse, int iChatType) {
        // Set to true once the parser has been handed to StreamHandler, even when the response had
        // no body to parse. doInBackground does not use the result.
        boolean bSuccess = false;

        try {
            WSLog.writeInfoLog(TAG, "in readChatHistory_doInBackground response  --" + reponse);
            XMLParser xmlParser = new XMLParser();
            InputStream inputStream = null;
            if (reponse.getEntity() != null) {
                inputStream = reponse.getEntity().getContent();
            }
            if (inputStream != null) {
                xmlParser.parseXMLData(inputStream, "streamhistory");
            }

            StreamHandler.getInstance().insertServerGroupChatInDB(xmlParser);
            bSuccess = true;

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception when readChatHistory_doInBackground - " + ex);
        }

        return bSuccess;
    }

}
