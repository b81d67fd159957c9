/*
 * Posts one request to the server on a background thread and hands the response to a listener.
 * Callers set the listener, content values and extra parameter pairs before execute().
 * doInBackground builds the base pairs in prepareServerHeaders, then sends either a JSON body with
 * an auth token header to the API server (when req_type is apihandler_req_type) or the pairs as a
 * form to a JSP address. A 200 response is routed by kind: JSON text goes to
 * executeJSONFormatTask, raw text is stored for the ConnectMe listener, and anything else is
 * parsed as XML for executeTask; several failure paths call onError with a reason under
 * async_fetch_failed. onPostExecute then passes the same content values to onTaskCompleted on the
 * UI thread.
 */
package com.veldarix.mobile.asyncs.ucc;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Class for communicating with server,payload will be list of
 * NameValuePairs,response can be xml, json or plain text.Based on method it
 * will do the response coming from server.
 * 
 */
public class WebUccAsyncTask extends AsyncTask<String, Void, Void> {

    private static String TAG = "com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask";
    /**
     * The JSP address chosen for a form request; it is set only on that path.
     */
    private String strURL = "";
    /**
     * Extra pairs from setHeaderNameValuePairs, appended after the base pairs that
     * prepareServerHeaders builds.
     */
    private List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
    /**
     * Holds both the request inputs (origin, req_type, groupinfo, opcode, asyc_id, xmltag) and
     * whatever the background callbacks and failure paths add. The same object is handed to
     * onTaskCompleted afterwards.
     */
    private ContentValues contentValues = new ContentValues();
    private WSWebAsyncTaskListener listener = null;
    /**
     * The address actually posted to, kept only for the 401 log line.
     */
    private String strTempUrl = "";

    /**
     * Need to implement this interface to handle the async task methods.
     */
    public interface WSWebAsyncTaskListener {
        /**
         * When this method execute it will run on a different thread.It has xml parser
         * class.
         *
         * @param contentValues contentValues will have inputs or data to perform the
         *                      same.
         * @param parser        parser holding the xml response parsed from server.
         */
        void executeTask(ContentValues contentValues, XMLParser parser);

        /**
         * Called on the background thread with the raw response text, and only after the text has
         * been checked to be a JSON object.
         */
        void executeJSONFormatTask(ContentValues contentValues, String parser);
        /**
         * After the executeTask() Callback from async task onTaskCompleted() method will
         * automatically call and it will working on UI thread.
         *
         * @param contentValues contentValues will have results of the executed task.
         */
        void onTaskCompleted(ContentValues contentValues);

        /**
         * Error listener.
         *
         * @param contentValues error details.
         */
        void onError(ContentValues contentValues);
    }

    /**
     * The listener is null-checked before executeTask, onError in the catch blocks and
     * onTaskCompleted, but not on every path that uses it.
     */
    public void setListener(WSWebAsyncTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Merges into the existing values, so repeated calls add keys and overwrite only keys with the
     * same name.
     */
    public void setContentValues(ContentValues contentValues) {
        this.contentValues.putAll(contentValues);
    }

    public void setHeaderNameValuePairs(List<NameValuePair> headerNameValuePairs) {
        this.headerNameValuePairs.addAll(headerNameValuePairs);
    }


    @Override
    protected Void doInBackground(String... params) {
        try {
            // To create a HttpClient object for SSL mediator.jsp calls
            HttpClient httpClient = APPMediator.getInstance().createHttpClientContext();
            // An empty list means a logged-in user or token was missing. Then nothing is sent and
            // onError is not called, but onPostExecute still calls onTaskCompleted.
            List<NameValuePair> mListParams = prepareServerHeaders();
            if (mListParams != null && mListParams.size() > 0) {
                WSLog.writeErrLog(TAG, "[doInBackground] GroupInfo " + contentValues);
                HttpPost httpPost = null;
                // If req_type is missing, the request takes the form path.
                if (contentValues.containsKey("req_type") && contentValues.getAsString("req_type").trim().equals("apihandler_req_type")) {
                    String strApiServer = APPMediator.getInstance().getAPIServer();
                    WSLog.writeErrLog(TAG, "[doInBackground]  strApiServer : " + strApiServer);
                    strTempUrl = strApiServer;
                    String strToken = WSSharePreferences.getInstance().getParam("xauthtoken");
                    // Without a token the task returns before sending; no error callback is made.
                    if (strToken == null || strToken.isEmpty()) {
                        WSLog.writeErrLog(TAG, "[doInBackground] ===================== X-AUTH TOKEN IS EMPTY ============= " + strToken);
                        return null;
                    }
                    httpPost = new HttpPost(strApiServer);
                    // On this path the pairs only gate the request; the body is the groupinfo text
                    // encoded as UTF-8, and the opcode header tells the server which operation to
                    // run.
                    StringEntity stringEntity = new StringEntity(contentValues.getAsString("groupinfo"), "UTF-8");
                    httpPost.setEntity(stringEntity);
                    httpPost.setHeader("X-AUTH-TOKEN", strToken);
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("opcode", contentValues.getAsString("opcode"));
                    httpPost.setHeader("Content-type", "application/json");
                } else {
                    // A null or empty stored domain falls back to WEBSERVERURL.
                    String strUrlWebServer = WSSharePreferences.getInstance().getParam("mobileuccdomain");
                    //Default Web server address
                    if (strUrlWebServer == null) {
                        strUrlWebServer = WorldsmartProperties.WEBSERVERURL;
                    }
                    if (strUrlWebServer.equals("")) {
                        strUrlWebServer = WorldsmartProperties.WEBSERVERURL;
                    }
                    // asyc_id 252020 selects the MFA validation page; every other request goes to
                    // the mobile mediator page.
                    if (contentValues.containsKey("asyc_id") && contentValues.getAsInteger("asyc_id") == 252020) {
                        strURL = strUrlWebServer + "sloader/mfa/mfavalidation.jsp";
                    } else {
                        strURL = strUrlWebServer + "/Mobile_Streams/mobile_jspmediator.jsp";
                    }
                    WSLog.writeInfoLog(TAG, "[doInBackground] strUrl :: " + strURL);

                    strTempUrl = strURL;
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(mListParams);
                    httpPost = new HttpPost(strURL);
                    httpPost.setEntity(urlEncodedFormEntity);
                }
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                WSLog.writeInfoLog(TAG, "status code ::: " + responseCode);
                // A 401 sends the session-expired signout notification and returns without calling
                // onError.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    WSLog.writeInfoLog(TAG, "doInBackground got signout protocol ::" + responseCode + ", strTempUrl :: " + strTempUrl);
                    WSNotification.getInstance().sendNotification("ws_notification_on_stream_session_expired_signout", null);
                    return null;
                }

                if (httpResponse != null && responseCode == HttpURLConnection.HTTP_OK) {
                    //Json
                    if (UtilStreamHandler.getInstance().isJSONResponse(contentValues)) {
                        doJsonResponseToString(httpResponse);
                    }
                    // ConnectMe
                    else if (listener.getClass().equals(ConnectMeHandler.AsyncWebListener.class)) {
                        contentValues.put("connectme_copy_url", EntityUtils.toString(httpResponse.getEntity()).trim());
                    } else {
                        // A null parser means the entity had no content or parsing threw, which is
                        // reported as "XML Parser Error".
                        XMLParser xmlParser = getXMLParser(httpResponse);
                        if (xmlParser != null) {
                            if (listener != null) {
                                listener.executeTask(contentValues, xmlParser);
                            }
                        } else {
                            contentValues.put("async_fetch_failed", "XML Parser Error");
                            listener.onError(contentValues);
                        }
                    }
                } else {
                    // Any status other than 200 or 401 ends here.
                    contentValues.put("async_fetch_failed", "Wrong response Code.");
                    listener.onError(contentValues);
                }

            } else {
                WSLog.writeInfoLog(TAG, "[doInBackground] ====================== HEADER PARAMS EMPTY ================ ");
            }
        } catch (HttpHostConnectException e) {
            WSLog.writeErrLog(TAG, "[doInBackground] Connection is refused ----- " + e);
            if (listener != null) {
                contentValues.put("async_fetch_failed", "Connection is refused");
                listener.onError(contentValues);
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[doInBackground] Exception " + e);
            if (listener != null) {
                // The exception message becomes the failure reason, so the listener sees it under
                // async_fetch_failed.
                contentValues.put("async_fetch_failed", e.getMessage());
                listener.onError(contentValues);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            WSLog.writeInfoLog(TAG, "[onPostExecute] origin :: " + (contentValues.containsKey("origin") ? contentValues.getAsString("origin") : ""));
            if (listener != null) {
                // This runs after success and after errors alike; async_fetch_failed is present
                // only where a failure path put it.
                listener.onTaskCompleted(contentValues);
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[onPostExecute] Exception : " + e);
        }
    }

    /**
     * Builds the request parameters sent to the server.
     *
     * @return headerNameValuePairs.
     */
    public List<NameValuePair> prepareServerHeaders() {
        // This local list shadows the field of the same name. The base pairs are origin, agentid,
        // xauthtoken, sbusertype, User-Agent and vpbx, followed by the caller's extras; a
        // duplicate name is sent twice.
        List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        try {
            String strUsr = ContactsHandler.getInstance().getLoggedInUser();
            String strAuth = WSSharePreferences.getInstance().getParam("xauthtoken");
            String strUserType = WSSharePreferences.getInstance().getParam("sbusertype");

            // The user and token check applies only when isNonWsUser is false, so for non-Ws users
            // the pairs may carry null values.
            if (!APPMediator.getInstance().isNonWsUser()) {
                if (strUsr == null || strUsr.isEmpty() || strAuth == null || strAuth.isEmpty()) {
                    WSLog.writeInfoLog(TAG, "[prepareServerHeaders] ======== INPUTS ARE EMPTY ========= strUsr :: " + strUsr + ", strAuth empty :: " + (strAuth == null || strAuth.isEmpty()));
                    return headerNameValuePairs;
                }
            }
            headerNameValuePairs.add(new BasicNameValuePair("origin", contentValues.getAsString("origin")));
            headerNameValuePairs.add(new BasicNameValuePair("agentid", strUsr));
            headerNameValuePairs.add(new BasicNameValuePair("xauthtoken", strAuth));
            headerNameValuePairs.add(new BasicNameValuePair("sbusertype", strUserType));

            headerNameValuePairs.add(new BasicNameValuePair("User-Agent", "Mobile-Android"));
            String strVpbx = "0";
            // vpbx is "1" for an OpenSIP user and "0" otherwise.
            if (SoftPhoneHandler.getInstance().isOpenSipUser()) {
                strVpbx = "1";
            } else {
                strVpbx = "0";
            }
            headerNameValuePairs.add(new BasicNameValuePair("vpbx", strVpbx));
            if (!this.headerNameValuePairs.isEmpty()) {
                headerNameValuePairs.addAll(this.headerNameValuePairs);
            }
        } catch (Exception e) {
            // If an exception occurs, the pairs added before it are still returned, and
            // doInBackground sends them whenever the list is not empty.
            WSLog.writeErrLog(TAG, "[prepareServerHeaders] Exception " + e);
        }
        return headerNameValuePairs;
    }

    /**
     * Util method to parse xml and add it to xml parser class object.
     *
     * @param httpResponse httpResponse.
     * @return of object of xml Parser.
     */
    private XMLParser getXMLParser(HttpResponse httpResponse) {
        try {
            XMLParser mXmlParser = new XMLParser();
            InputStream input = null;
            if (httpResponse.getEntity() != null) {
                input = httpResponse.getEntity().getContent();
            }
            if (input != null) {

                // The xmltag value from the content values tells the parser which element to
                // collect.
                String strTag = contentValues.getAsString("xmltag");
                mXmlParser.parseXMLData(input, strTag);
                return mXmlParser;
            } else {
                WSLog.writeInfoLog(TAG, "[getXMLParser] stream is null values " + contentValues);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception when readChatHistory_doInBackground - " + e);
        }
        return null;
    }

    private void doJsonResponseToString(HttpResponse mHttpResponse) {
        try {

            if (contentValues != null) {
                // Integer.valueOf(41).equals also copes with a missing asyc_id. For id 41 the body
                // is never read and no listener method runs here, though onTaskCompleted still
                // follows.
                if (Integer.valueOf(41).equals(contentValues.getAsInteger("asyc_id"))) {
                    return;
                }
            }
            InputStream input = mHttpResponse.getEntity().getContent();
            String result = "";
            if (input != null) {
                result = convertInputStreamToString(input);
            }
            //sending json parse error to user
            if (result.trim().equals("")) {
                contentValues.put("async_fetch_failed", "JSON Parser Error");
                listener.onError(contentValues);
                return;
            }

            if (listener != null) {

                // Text that is not a JSON object goes to onError without any async_fetch_failed
                // reason being added.
                if (StreamHandler.getInstance().isJsonObject(result)) {
                    listener.executeJSONFormatTask(contentValues, result);
                } else {
                    WSLog.writeErrLog(TAG, "[doJsonResponseToString] Not a json String " + result);
                    listener.onError(contentValues);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception when doJsonResponseToString - " + e);
            if (listener != null) {
                contentValues.put("async_fetch_failed", e.getMessage());
                listener.onError(contentValues);
            }
        }
    }

    /**
     * readLine drops line breaks, so the lines are joined with no separator; for example, the
     * lines "{", "\"a\":1" and "}" become {"a":1}. If reading throws, the text gathered so far is
     * returned.
     */
    private static String convertInputStreamToString(InputStream inputStream) {
        BufferedReader bufferedReader;
        String result = "";
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream));
            String line = "";

            while ((line = bufferedReader.readLine()) != null)
                result += line;

            inputStream.close();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception when convertInputStreamToString - " + e);
        }

        return result;
    }
}
