/*
 * Runs one HTTP request per task against a storage server and turns the reply into local database
 * updates, app notifications or upload callbacks. The caller sets the DTO or JSON descriptor, the
 * headers and the extra ContentValues, then executes with a numeric request code as the first
 * parameter. That code picks the HTTP method in setReqestType, the parsing step in
 * processResponseData on the worker thread, and the follow-up in onPostExecute on the main thread.
 * Both phases share one connection field, which onPostExecute disconnects at the end. Upload code
 * 101 streams a local file, reports size and progress through AsyncListener keyed by the JSON
 * "cid", and records success in uploadStatus for onPostExecute to report.
 */
package com.veldarix.mobile.asyncs.smartbox;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.smartbox.SBDBHandler;
import com.veldarix.mobile.helper.smartbox.SBDto;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * The params are request-code strings, of which only the first is read. Progress values are
 * cumulative upload byte counts. The result is the request code, null when connecting failed, or
 * "BadRequest".
 */
public class SBWebServerAsync extends AsyncTask<String , Integer , String> {

    String TAG = SBWebServerAsync.class.getCanonicalName();
    /**
     * Opened in connectToServer on the worker thread and read again in onPostExecute, so one
     * response serves both phases. The only disconnect call is in onPostExecute's finally block.
     */
    HttpURLConnection httpURLConn = null;
    /**
     * When set, this supplies the URL and the current level used in notifications. Most response
     * handlers return without storing anything when it is null.
     */
    private SBDto sbDtoObj = null;
    /**
     * readUploadResponse sets this to true on a 2xx reply after a complete upload, and
     * onUploadDone reads it. It starts false, so every other path reports failure.
     */
    private boolean uploadStatus = false;
    /**
     * setHeaders applies these to the connection in list order. They must be added before execute,
     * because setHeaders runs before connect.
     */
    public List<NameValuePair> headerNameValuePairs = new ArrayList<>();
    /**
     * The upload or request descriptor. The code reads "serverurl", "url", "filesize", "cid",
     * "currentlevel" and "operationtype" from it.
     */
    private JSONObject jsonObject = null;
    private WSWebAsycTaskListener webListener = null;
    private AsyncListener asyncListener = null;
    /**
     * Per-request extras read by the handlers. "xmltag" names the root tag to parse, and
     * "isRenameReq" is echoed in the 409 notification. Codes 26 and 28 pass the whole object to
     * the delete calls.
     */
    private  ContentValues contentValues = new ContentValues();
    /**
     * Copy of the URL last connected to, used only in the 401 log line.
     */
    private  String strTempUrl = "";

    public interface WSWebAsycTaskListener {
        public void executeTask(ContentValues contentValues , XMLParser xmlParser);
        public void onTaskCompleted(ContentValues contentValues);
    }

    public void setListener(WSWebAsycTaskListener listener){
        this.webListener = listener;
    }

    public void setContentValues(ContentValues contentValues){
        this.contentValues = contentValues;
    }

    public void setUploadStatus(boolean status){
        this.uploadStatus = status;
    }

    public boolean getUploadStatus(){
       return this.uploadStatus;
    }

    public void setSmartBoxDto(SBDto smartBoxDto){
        this.sbDtoObj = smartBoxDto;
    }

    /**
     * Stores a separate copy, made by serialising the argument and parsing it again, so later
     * changes to the caller's object do not reach this task. A null argument throws inside the
     * try; the exception is logged and the previous value stays in place.
     */
    public void setJsonObject(JSONObject json){
        try {
            jsonObject = new JSONObject(json.toString());
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in [setJsonObject] :: "+e);
        }
    }

    public void setAsyncListener(AsyncListener listener){
        asyncListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the worker thread: connect, check the status code, then parse. The returned string
     * becomes the argument of onPostExecute.
     */
    @Override
    protected String doInBackground(String... params) {

        // params[0] must be a decimal request code such as "100".
        boolean status = connectToServer(params[0]);
        // null tells onPostExecute to skip all follow-up work.
        if(!status){
            return null;
        }

        int reqType = Integer.parseInt(params[0]);
        // Uploads skip the status check here, because reading the status would complete the
        // request before uploadFile writes the body. readUploadResponse checks the status after
        // streaming instead.
        if(reqType != 101) {
            // This is false only for a null connection or an exception. A 401 still returns true
            // after posting the sign-out notification, so processing continues.
            status = onReceiveResponseCode();
            if (!status) {
                // The "BadRequest" marker makes onPostExecute return early, but its finally block
                // still disconnects.
                return "BadRequest";
            }
        }
        return processResponseData(params);
    }

    /**
     * Runs the parsing step for the codes whose reply carries data to store, then returns the code
     * unchanged so onPostExecute can run the matching follow-up. Codes not listed, such as 103 to
     * 105 or 305 to 307, do no background work. A null connection returns null, which
     * onPostExecute treats like a failed connect.
     */
    private String processResponseData(String[] params){

        String strReqType = "";
        try {
            if (httpURLConn == null) {
                return null;
            }
            // The code is assigned before the switch, so it still reaches onPostExecute when a
            // handler throws.
            strReqType = params[0];

            switch (Integer.parseInt(strReqType)) {
                case 25 :
                    onReceiveFaxesDetails();
                    break;
                case 26 :
                    onReceiveFaxsDeleteResponse();
                    break;
                case 27:
                    onReceiveCallRecordingsDetails();
                    break;
                case 28:
                    // Removes the local call recordings described by contentValues. Apart from the
                    // earlier 401 check, the server status is not examined.
                    CommunicationsHandler.getInstance().deleteCallRecordingsFromDB(contentValues);
                    break;
                case 100 :
                    onReceiveSBDetails();
                    break;
                case 117 :
                    onReceiveSBContentDetails();
                    break;
                case 118:
                    onReceivePswdProtectionResponse();
                    break;
                case 119:
                    onReceiveTemShareResponse();
                    break;
                case 101 :
                    // Unlike the other cases, this writes to the server instead of reading a reply
                    // first. Its own status check happens inside uploadFile.
                    uploadFile();
                    break;
                case 106 :
                    onReceiveSBShareInfoDetails();
                    break;
                case 107 :
                    onReceiveCreateShareLinkDetails();
                    break;
                case 112 :
                    onReceiveSBTrashDetails();
                    break;
                case 115 :
                    WSLog.writeInfoLog(TAG, "[SBWebServerAsync] :: [processResponseData] :: -----> SB_SEARCH_REQUEST :: ");
                    onReceiveSBSearchDetails();
                    break;
                case 121 :
                    onReceiveConnectMeRecordingDetails();
                    break;
                case 304 :
                    onReceiveFavoritesdetails();
                    break;
            }

        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exceptioin in processResponseData :: "+e);
        }
        return strReqType;
    }

    @Override
    protected void onPostExecute(String strReqType) {
        super.onPostExecute(strReqType);

        // Returning here, outside the try, skips the disconnect in the finally block.
        if (strReqType == null){
            return;
        }

        try {
            // Returning inside the try still runs the finally block, so a rejected request is
            // disconnected.
            if (strReqType.equalsIgnoreCase("BadRequest")) {
                return;
            }

            switch (Integer.parseInt(strReqType)) {
                case 25 :
                    WSNotification.getInstance().
                            sendNotification("notification_fax_from_server_update","Got data from WebServer");
                    break;
                case 26 :
                    WSNotification.getInstance().
                            sendNotification("notification_fax_from_server_update","Got data from WebServer",new String[] {"Deleted"});
                    break;
                case 27 :
                    WSNotification.getInstance().
                            sendNotification("notification_callrecordings_from_server_update","Got data from WebServer");
                    break;
                case 100 :
                    // Code 100 passes the DTO's current level so listeners can refresh that level.
                    // sbDtoObj must be set; otherwise the exception is logged and no notification
                    // is sent.
                    WSNotification.getInstance().
                            sendNotification("notification_sb_level_fromserver_update","Got data from WebServer",
                                                                   new String[] {sbDtoObj.getCurrentLevel()});
                    break;
                case 101 :
                    // Reports the upload outcome through AsyncListener, using the uploadStatus
                    // that was set on the worker thread.
                    onUploadDone();
                    break;
                case 103 :
                    onDeleteDone();
                    break;
                case 104 :
                    onFolderCreationDone();
                    break;
                case 105 :
                    onFolderRenameDone();
                    break;
                case 106 :
                    WSNotification.getInstance().sendNotification("notification_shareinfo_details", "Got data from WebServer");
                    break;
                case 107 :
                    WSNotification.getInstance().sendNotification("notification_create_sharelink", "Got data from WebServer");
                    break;
                case 108 :
                    WSNotification.getInstance().sendNotification("notification_remove_sharelink", "Got data from WebServer");
                    break;
                case 110 :
                    WSNotification.getInstance().
                            sendNotification("notification_sb_shared_request_details", "Got data from WebServer");
                    break;

                case 112:
                    WSNotification.getInstance().
                            sendNotification("notification_trashlist_fromserver_update", "Got trash data from WebServer");
                    break;
                case 113:
                    onTrashPermanentDeleteDone();
                    break;
                case 114:
                    onTrashRestoreDone();
                    break;
                case 115:
                    WSNotification.getInstance().
                            sendNotification("notification_sb_level_fromserver_update", "Got data from WebServer", new String[]{sbDtoObj.getCurrentLevel()});
                    break;
                case 122:
                    onDeleteCMRecordingsDone();
                    break;
                case 117 :
                    WSNotification.getInstance().
                            sendNotification("notification_sb_level_fromserver_update","Got data from WebServer",
                            new String[] {sbDtoObj.getCurrentLevel()});
                    break;
                case 305 :
                    // 305-307 update the local favourites table from the DTO's current level, only
                    // when the server answered with a 2xx status code.
                    if (httpURLConn.getResponseCode() / 100 != 2) break;
                    // getCurrentLevelInfo supplies the row saved as a favourite. For rename and
                    // delete the code reads its "name" and "customerfileid" keys.
                    ContentValues fFavoriteCV = sbDtoObj.getCurrentLevelInfo();
                    SBDBHandler.getInstance().makeFavourite(fFavoriteCV);
                    WSNotification.getInstance().sendNotification("notification_sb_favourite_added", "Got data from WebServer",
                            sbDtoObj.getCurrentLevelList());
                    break;
                case 306 :
                    if (httpURLConn.getResponseCode() / 100 != 2) break;
                    ContentValues fRenameCV = sbDtoObj.getCurrentLevelInfo();
                    SBDBHandler.getInstance().doRenameFavouritesDB(fRenameCV.getAsString("name"),fRenameCV.getAsString("customerfileid"));
                    WSNotification.getInstance().sendNotification("notification_sb_favourite_renamed", "Got data from WebServer");
                    break;
                case 307 :
                    if (httpURLConn.getResponseCode() / 100 != 2) break;
                    ContentValues fDeleteCV = sbDtoObj.getCurrentLevelInfo();
                    SBDBHandler.getInstance().doDeleteFavouritesDB(fDeleteCV.getAsString("customerfileid"));
                    WSNotification.getInstance().sendNotification("notification_sb_favourite_deleted", "Got data from WebServer");
                    break;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onPostExecute : "+e);
        }finally {
            if (httpURLConn != null) {
                httpURLConn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        try {

            if(asyncListener != null){
                asyncListener.onProgress(jsonObject.getString("cid") ,progress[0]);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in [onProgressUpdate] :: "+e);
        }
    }

    /**
     * Resolves the URL, opens the connection, applies the headers and the method, and connects. It
     * returns true only when connect() finished without an exception. A null or empty URL returns
     * false before any connection is opened.
     */
    private boolean connectToServer(String strReqType){
        boolean status = false;

        try{

            String strURL = "";
            // A DTO takes precedence, so the JSON "serverurl" is used only when no DTO is set.
            // With neither set, strURL stays empty and the method returns false.
            if(sbDtoObj == null && jsonObject != null){
                strURL = jsonObject.getString("serverurl");
            }else if(sbDtoObj != null){
                strURL = sbDtoObj.getUrl();
            }

            WSLog.writeInfoLog(TAG , "[connectToServer] strURL :: "+strURL);
            if(strURL == null || strURL.isEmpty()){
                return false;
            }

            strTempUrl = strURL;

            URL url = new URL(strURL);
            httpURLConn = (HttpURLConnection) url.openConnection();

            // Headers and method must be set before connect(), because HttpURLConnection rejects
            // both once connected.
            setHeaders();
            setReqestType(strReqType);

            // For code 110 the body was already written in setReqestType, and getOutputStream
            // connects implicitly, so this call is then ignored.
            httpURLConn.connect();

            status = true;

        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in [connectToServer] :: "+e);
        }

        return status;
    }

    /**
     * Chooses the HTTP method for the request code. Codes not listed keep HttpURLConnection's
     * default GET. Failures, such as a non-numeric code, are only logged.
     */
    private void setReqestType(String strRequestType){

        try {

            switch (Integer.parseInt(strRequestType)) {

                case 110 ://SB_SHARE_REQUEST :

                    WSLog.writeInfoLog(TAG , "In 111 [setReqestType] :: [SB_SHARE_REQUEST] :: strShareXMLContent : "+SBHandler.getInstance().strShareXMLContent.toString());
                    httpURLConn.setRequestMethod("POST");
                    // A body can only be written once output is enabled on the connection.
                    httpURLConn.setDoOutput(true);

                    // Writes the share XML held by SBHandler as UTF-8, then replaces that buffer
                    // with an empty one so the next share request starts from nothing.
                    DataOutputStream dataOutputStn = new DataOutputStream(httpURLConn.getOutputStream());
                    dataOutputStn.write(SBHandler.getInstance().strShareXMLContent.toString().getBytes("UTF-8"));
                    SBHandler.getInstance().strShareXMLContent = new StringBuffer();

                    break;

                // These send POST without writing a body here.
                case 107 ://CREATE_SHARE_LINK:
                case 108 ://REMOVE_SHARE_LINK:
                case 118 :
                case 119 :
                    httpURLConn.setRequestMethod("POST");
                    break;

                // 104 and 105 send an empty PUT, since the expression below enables output only
                // for 101.
                case 104 :// To create a New Folder
                case 105 :// To rename a particular file
                case 101 :// UPLOAD_FILE
                   // For upload (101) output is enabled here, before connect(); uploadFile writes
                   // the body later.
                   httpURLConn.setRequestMethod("PUT");
                   httpURLConn.setDoOutput(Integer.parseInt(strRequestType) == 101);
                    break;

                // Deletes send no body. onDeleteDone or onDeleteCMRecordingsDone judges the result
                // from the status code.
                case 103 :// To delete the selected folder
                    httpURLConn.setRequestMethod("DELETE");
                    break;

                case 122 :// Connect ME Recording Delete
                    httpURLConn.setRequestMethod("DELETE");
                    break;

                default:
                    break;
            }

        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in setReqestType :: " + e);
        }
    }

    /**
     * Copies each configured header onto the connection; an empty list leaves the defaults. Only
     * header names are logged, never values.
     */
    private void setHeaders(){
        try{
            if(httpURLConn == null){
                return;
            }

            if(headerNameValuePairs.size() == 0){
                return;
            }
            for(NameValuePair pair : headerNameValuePairs) {
                WSLog.writeInfoLog(TAG , "name :: "+pair.getName());
                httpURLConn.setRequestProperty(pair.getName(), pair.getValue());
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in setHeaders :: "+e);
        }
    }

    /**
     * Reads the status and the server's "reason" header. The 401 branch rechecks the same cached
     * code, so it always takes the inner path: it posts the session-expired sign-out notification
     * and returns true, letting the handlers run.
     */
    private boolean onReceiveResponseCode(){
        boolean status = true;

        try{
            if(httpURLConn == null){
                return false;
            }
            // getResponseCode sends the request if needed and blocks until the status line
            // arrives.
            int responseCode = httpURLConn.getResponseCode();
            String strMsg = httpURLConn.getHeaderField("reason");
            WSLog.writeInfoLog(TAG, "[onReceiveResponseCode] : strMsg : " + strMsg);
            WSLog.writeInfoLog(TAG, "[onReceiveResponseCode] : " + responseCode);
            if(responseCode == 401 ){//session expired, sign out
                if(httpURLConn.getResponseCode() == 401) {
                                WSLog.writeInfoLog(TAG, "[onReceiveResponseCode] :" +
                                        "got signout protocol :: " + httpURLConn.getResponseCode() + ", strTempUrl :: " + strTempUrl);
                                WSNotification.getInstance().sendNotification("ws_notification_on_stream_session_expired_signout", null);
                                return true;
                }
                return false;

            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onReceiveResponseCode :: "+e);
            status = false;
        }

        return status;
    }

    /**
     * Parses the response body with the given root tag. It returns null only when no connection
     * exists. Otherwise it returns a parser, possibly empty when the stream is null or parsing
     * threw, so callers see missing keys rather than an exception.
     */
    private XMLParser getXMLParser(String tag){
        XMLParser xmlParser = new XMLParser();
        try {
            if (httpURLConn == null) {
                return null;
            }
            InputStream inputStream = httpURLConn.getInputStream();
            if(inputStream != null){
                xmlParser.parseXMLData(inputStream, tag);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[getXMLData] Exception :: " + e);
        }
        return xmlParser;
    }
    /**
     * Stores a level listing for code 100. The body is parsed before the DTO check, so the reply
     * is consumed even when nothing is stored.
     */
    private void onReceiveSBDetails(){
        try{
            XMLParser xmlParser = getXMLParser("smartbox");
            if(sbDtoObj == null) {
                return ;
            }
            SBHandler.getInstance().insertSBDetailsInDB(xmlParser,sbDtoObj);
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onReceiveSBDetails :: "+e);
        }
    }

    /**
     * Follows the same storage path as code 100 for code 117, but dumps and logs the parsed map
     * first.
     */
    private void onReceiveSBContentDetails(){
        try{
            XMLParser xmlParser = getXMLParser("smartbox");
            xmlParser.dump();
            WSLog.writeInfoLog(TAG , "[onReceiveSBContentDetails] :: hashmap :: "+xmlParser.xmlDataMap);
            if(sbDtoObj == null) {
                return ;
            }
            SBHandler.getInstance().insertSBDetailsInDB(xmlParser,sbDtoObj);
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onReceiveSBContentDetails :: "+e);
        }
    }

    /**
     * After a code 118 request, normalises the shared password-protection flag: any value other
     * than "true", ignoring case, becomes "false". The parsed body is only logged.
     */
    private void onReceivePswdProtectionResponse(){
        try{
            XMLParser xmlParser = getXMLParser("smartbox");
            xmlParser.dump();
            WSLog.writeInfoLog(TAG , "[onReceiveSBContentDetails] :: hashmap :: "+xmlParser.xmlDataMap);
            if(!SBHandler.getInstance().shareInfoMap.get("sharelink.passwordprotection.status").equalsIgnoreCase("true")) {
                SBHandler.getInstance().shareInfoMap.put("sharelink.passwordprotection.status", "false");
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onReceivePswdProtectionResponse :: "+e);
        }
    }

    /**
     * Applies the same normalisation to the temporary-share flag after a code 119 request.
     */
    private void onReceiveTemShareResponse(){
        try{
            XMLParser xmlParser = getXMLParser("smartbox");
            xmlParser.dump();
            WSLog.writeInfoLog(TAG , "[onReceiveSBContentDetails] :: hashmap :: "+xmlParser.xmlDataMap);
            if(!SBHandler.getInstance().shareInfoMap.get("sharelink.temporaryshare.status").equalsIgnoreCase("true")) {
                SBHandler.getInstance().shareInfoMap.put("sharelink.temporaryshare.status", "false");
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onReceiveTemShareResponse :: "+e);
        }
    }

    /**
     * Stores faxes for code 25, using the root tag from the contentValues "xmltag" entry. A DTO
     * must be set, even though only the parser is passed on.
     */
    private void onReceiveFaxesDetails(){
        try {
            WSLog.writeInfoLog(TAG, "[SBWebServerAsync] :: [onReceiveFaxesDetails] :: ");

            InputStream inputStream = httpURLConn.getInputStream();
            XMLParser xmlParser = getXMLParser(contentValues.getAsString("xmltag"));

            if(sbDtoObj == null) {
                return ;
            }

            CommunicationsHandler.getInstance().insertFaxMessagesInDB(xmlParser);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "Exception in onReceiveFaxesDetails :: " + e);
        }

    }

    /**
     * Stores call recordings for code 27 with the same tag rule and DTO requirement as the fax
     * handler.
     */
    private void onReceiveCallRecordingsDetails(){
        try {
            WSLog.writeInfoLog(TAG, "[SBWebServerAsync] :: [onReceiveCallRecordingsDetails] :: ");

            InputStream inputStream = httpURLConn.getInputStream();
            XMLParser xmlParser = getXMLParser(contentValues.getAsString("xmltag"));

            if(sbDtoObj == null) {
                return ;
            }

            CommunicationsHandler.getInstance().insertCallRecordingsInDB(xmlParser);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,  "Exception in onReceiveCallRecordingsDetails :: " + e);
        }

    }

    /**
     * Deletes the local fax rows described by contentValues once the code 26 request returns,
     * whatever its status apart from the 401 check.
     */
    private void onReceiveFaxsDeleteResponse(){

        try {
            CommunicationsHandler.getInstance().deleteFaxesFromDB(contentValues);
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in [onReceiveFaxsDeleteResponse] "+e);
        }
    }

    /**
     * Interprets the reply to a code 104 folder creation, after logging every response header. 403
     * posts the server's reason as a failure for the current level, and 409 posts a name clash.
     * 200 or 201 lets SBHandler add the folder locally; any other code does nothing.
     */
    private void onFolderCreationDone() {
        try{
            if(httpURLConn == null){
                return;
            }
            Map<String , List<String>> headersMap = httpURLConn.getHeaderFields();
            for(Map.Entry entry : headersMap.entrySet()){
                List<String> value = (List<String>) entry.getValue();
                for(String str : value) {
                    WSLog.writeInfoLog(TAG, "Key :: " + (String)entry.getKey()+ " :: value :: "+ str);
                }
            }
            String strReason = httpURLConn.getHeaderField("reason");
            WSLog.writeInfoLog(TAG,"[onFolderCreationDone] responseCode :: " + httpURLConn.getResponseCode() + " :: reason :: " + strReason);

            if(sbDtoObj == null){
                return;
            }

            if(httpURLConn.getResponseCode() == 403){
                WSNotification.getInstance().sendNotification("notification_sb_folder_update_fail" ,strReason, new String[]{sbDtoObj.getCurrentLevel()});
                return;
            }
            else if (httpURLConn.getResponseCode() == 409){
                String strFolderName = sbDtoObj.getFolderName();
                // Example: a clash on "Docs" with isRenameReq true sends {"true","Docs"}. If the
                // key is absent, getAsBoolean yields null and the first value becomes "null".
                WSNotification.getInstance().sendNotification("notification_sb_file_folder_exists" ,strReason, new String[]{""+contentValues.getAsBoolean("isRenameReq"),strFolderName});

                return;
            }

            if(httpURLConn.getResponseCode() == 200 || httpURLConn.getResponseCode() == 201){ //success case or folder created
                WSLog.writeInfoLog(TAG,"[onFolderCreationDone] should  come here after getting 200 response code:: ");
                SBHandler.getInstance().onFolderCreated(sbDtoObj);
            }

        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onFolderCreationDone :: "+e);
        }
    }

    /**
     * Handles code 105 with the same status rules as folder creation, except that success calls
     * SBHandler.onFolderRenamed.
     */
    private void onFolderRenameDone() {
        try{
            if(httpURLConn == null){
                return;
            }
            Map<String , List<String>> headersMap = httpURLConn.getHeaderFields();
            for(Map.Entry entry : headersMap.entrySet()){
                List<String> value = (List<String>) entry.getValue();
                for(String str : value) {
                    WSLog.writeInfoLog(TAG, "Key :: " + (String)entry.getKey()+ " :: value :: "+ str);
                }
            }
            String strReason = httpURLConn.getHeaderField("reason");
            WSLog.writeInfoLog(TAG,"[onFolderRenameDone] responseCode :: " + httpURLConn.getResponseCode() + " :: reason :: " + strReason);

            if(sbDtoObj == null){
                return;
            }

            if(httpURLConn.getResponseCode() == 403){
                WSNotification.getInstance().sendNotification("notification_sb_folder_update_fail" ,
                        strReason, new String[]{sbDtoObj.getCurrentLevel()});
                return;
            }
            else if (httpURLConn.getResponseCode() == 409){
                String strFolderName = sbDtoObj.getFolderName();
                WSNotification.getInstance().sendNotification("notification_sb_file_folder_exists" ,strReason,
                        new String[]{""+contentValues.getAsBoolean("isRenameReq"),strFolderName});
                return;
            }

            if(httpURLConn.getResponseCode() == 200 || httpURLConn.getResponseCode() == 201){ //success case
                WSLog.writeInfoLog(TAG,"[onFolderRenameDone] should  come here after getting 200 response code:: ");
                SBHandler.getInstance().onFolderRenamed(sbDtoObj);
            }

        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onFolderRenameDone :: "+e);
        }

    }

    /**
     * Streams the file named by the JSON "url" into the open PUT connection in 8192-byte chunks,
     * then decides the result in the finally block. Early returns still pass through finally,
     * where fileSize is still 0, so they count as a failure.
     */
    protected void uploadFile() {
        FileInputStream fileInputStream = null;
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        long fileSize = 0;
        int totalWritten = 0;

        try {
        WSLog.writeInfoLog(TAG, "in [uploadFile] --- httpURLCon :: " + httpURLConn);
        if(httpURLConn == null) return;
        if(jsonObject == null) return;
        if(jsonObject.length() == 0) return;

            File inputFile = new File(jsonObject.getString("url"));

            int bytesRead = 0;
            byte[] buffer = new byte[8192];

            // The byte count must match the size declared in the JSON, not the file's length on
            // disk.
            fileSize = jsonObject.getLong("filesize");
            WSLog.writeInfoLog(TAG, "[uploadFile] filesize ----->" + fileSize + " :: inputFile :: " + inputFile.length());

            if(asyncListener != null) {
                // The listener gets the declared size cast to int, so it can read progress values
                // against it.
                asyncListener.onFileSize(jsonObject.getString("cid") ,(int)fileSize);
            }

            fileInputStream = new FileInputStream(inputFile);
            dataInputStream = new DataInputStream(fileInputStream);
            dataOutputStream = new DataOutputStream(httpURLConn.getOutputStream());

            while ((bytesRead = dataInputStream.read(buffer)) != -1) {
                totalWritten += bytesRead;
                // Progress is published before each chunk is written and counts all bytes so far.
                // For 20000 bytes with full reads it reports 8192, 16384, then 20000.
                publishProgress(totalWritten);
                dataOutputStream.write(buffer, 0, bytesRead);
            }

            WSLog.writeInfoLog(TAG, "total file written :: "+totalWritten);
            dataOutputStream.flush();

        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in uploadFile :: "+e);
        }finally {
            // every exit path closes the streams and reports the upload result once
            try {
                if(fileInputStream != null){
                    fileInputStream.close();
                }
                if(dataInputStream != null){
                    dataInputStream.close();
                }
                if(dataOutputStream != null){
                    dataOutputStream.close();
                }

                // The upload counts only when some bytes were sent and the total equals the
                // declared size. For example, a declared 20000 with 19000 read fails here without
                // reading the response; only a match goes on to the status check.
                if( (fileSize == 0) || (totalWritten == 0) ||  fileSize != totalWritten) {
                    if(asyncListener != null){
                        asyncListener.onFailed(jsonObject.getString("cid"));
                    }
                } else {
                    // The getResponseCode call in readUploadResponse completes the request after
                    // the output stream has been closed.
                    readUploadResponse();
                }
            }catch (Exception ex){
                WSLog.writeErrLog(TAG , "Exception in uploadAttachment 11 :: "+ex);
            }
        }
    }

    /**
     * Checks the status after the body is sent. 403 posts a failure with the JSON "currentlevel",
     * any other non-2xx leaves uploadStatus false, and a 2xx sets it true. Example: 201 / 100 is
     * 2, so 201 Created counts as success.
     */
    private void readUploadResponse(){

        try{
            if(httpURLConn == null){
                return;
            }

            if(jsonObject == null){
                return;
            }
            String strReason = httpURLConn.getHeaderField("reason");
            WSLog.writeInfoLog(TAG, "[readUploadResponse] responseCode :: " + httpURLConn.getResponseCode() + " :: reason :: " + strReason);

            // 403 also posts the server's reason. Only a 2xx response code marks the upload
            // as successful.
            if(httpURLConn.getResponseCode() == 403){
                WSNotification.getInstance().sendNotification("notification_sb_folder_update_fail" ,
                        strReason, new String[]{jsonObject.getString("currentlevel")});
                return;
            }
            if(httpURLConn.getResponseCode() / 100 != 2){
                return;
            }

            setUploadStatus(true);

        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in readUploadResponse :: "+e);
        }
    }

    /**
     * Reports the upload result on the main thread. It fails when uploadStatus is false.
     * Otherwise, uploads whose "operationtype" is not "smartbox_attachment" also need an
     * "attachment.link" in the XML reply before onSuccess is called with an empty details string.
     */
    private void onUploadDone(){

        try {

            if(!getUploadStatus()) {

                if(asyncListener != null){
                    asyncListener.onFailed(jsonObject.getString("cid"));
                }

                return;
            }

            if(jsonObject == null){
                return;
            }

            if(!jsonObject.getString("operationtype").equalsIgnoreCase("smartbox_attachment")){
                String strUCCAttachmentLink = getUCCAttachmentLink();
                    // With no listener, an empty link is not treated as failure, and the code
                    // falls through to the success log.
                    if(asyncListener != null && (strUCCAttachmentLink == null || strUCCAttachmentLink.isEmpty())){
                        asyncListener.onFailed(jsonObject.getString("cid"));
                        return ;
                    }
            }

            WSLog.writeInfoLog(TAG, "[onUploadDone] success --");
            if(asyncListener != null){
                asyncListener.onSuccess(jsonObject.getString("cid"),"");
            }

        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onUploadDone :: "+e);
        }
    }

    /**
     * Parses the upload reply with root tag "attachment" and returns the "attachment.link" value.
     * It returns an empty string when the value is absent or parsing fails.
     */
    private String getUCCAttachmentLink(){
        String uccAttachmentLink = "";
        try {
            XMLParser xmlParser = getXMLParser("attachment");
            if (xmlParser.xmlDataMap.get("attachment.link") != null) {
                uccAttachmentLink = xmlParser.xmlDataMap.get("attachment.link").toString();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in getUCCAttachmentLink :: "+e);
        }
        return uccAttachmentLink;
    }

    /**
     * Handles code 122 deletes. 403 posts a recording-specific failure with the server's reason,
     * and 200 posts success for the current level. Any other code posts nothing.
     */
    private void onDeleteCMRecordingsDone(){
            try {
                if (httpURLConn == null) {
                    return;
                }
                WSLog.writeInfoLog(TAG, "[onDeleteDone] responseCode :: " + httpURLConn.getResponseCode());

                if(sbDtoObj == null){
                    return;
                }
                if (httpURLConn.getResponseCode() == 403) {
                    String strReason = httpURLConn.getHeaderField("reason");
                    WSNotification.getInstance().sendNotification("notification_sb_cm_recordings_delete_fail",
                            strReason, new String[]{sbDtoObj.getCurrentLevel()});
                    return;
                }

                // Only reads the header fields and logs; the key set it fetches is discarded.
                getHeaders();
                if(httpURLConn.getResponseCode() == 200){
                    WSNotification.getInstance().sendNotification("notification_sb_cm_recordings_delete_success",
                            "On Read Data From local DB", new String[]{sbDtoObj.getCurrentLevel(), "Delete"});
                }

            }catch (Exception e){
                WSLog.writeErrLog(TAG , "Exception in onDeleteDone :: "+e);
            }

    }

    /**
     * Handles code 103 deletes. 403 posts a failure with the server's reason. Only exactly 200
     * triggers the refresh of the current level, so a 204 posts nothing.
     */
    private void onDeleteDone(){
        try {
            if (httpURLConn == null) {
                return;
            }
            WSLog.writeInfoLog(TAG, "[onDeleteDone] responseCode :: " + httpURLConn.getResponseCode());

            if(sbDtoObj == null){
                return;
            }
            if (httpURLConn.getResponseCode() == 403) {
                String strReason = httpURLConn.getHeaderField("reason");
                    WSNotification.getInstance().sendNotification("notification_sb_folder_update_fail",
                    strReason, new String[]{sbDtoObj.getCurrentLevel()});
                return;
            }

            getHeaders();

            if(httpURLConn.getResponseCode() == 200){
                WSNotification.getInstance().sendNotification("notification_sb_level_fromdb_update_done",
                                            "On Read Data From local DB", new String[]{sbDtoObj.getCurrentLevel(), "Delete"});
            }

        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onDeleteDone :: "+e);
        }
    }

    /**
     * Touches the header map and logs entry. A null connection throws, and the exception is
     * logged.
     */
    public  void getHeaders() {
        try {
            WSLog.writeInfoLog(TAG , "In [getHeaders] :: ");
            httpURLConn.getHeaderFields().keySet();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG , "exception in [getHeaders] :: "+e);
        }
    }

    /**
     * For code 107 the new link comes from the "shareurl" and "SHARELINKID" response headers, not
     * from the body. Opening the input stream first makes an error status throw here, so SBHandler
     * is not called.
     */
    private void onReceiveCreateShareLinkDetails(){

        try{
            InputStream inputStream = httpURLConn.getInputStream();
            if(inputStream == null){
                return;
            }
            String strShareUrl = httpURLConn.getHeaderField("shareurl");
            String strShareId = httpURLConn.getHeaderField("SHARELINKID");
            SBHandler.getInstance().processCreateShareLinkInfo(strShareUrl, strShareId);

        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onReceiveCreateShareLinkDetails :: "+e);
        }
    }

    /**
     * For code 106, parses the share details with the root tag from contentValues and hands them
     * to SBHandler. An error status makes getInputStream throw before parsing.
     */
    private void onReceiveSBShareInfoDetails(){
        try{
            WSLog.writeInfoLog(TAG , "[SBWebServerAsync] :: [onReceiveSBShareInfoDetails] :: ");
            InputStream inputStream = httpURLConn.getInputStream();
            if(inputStream == null){
                return;
            }

            XMLParser xmlParser = getXMLParser(contentValues.getAsString("xmltag"));
            SBHandler.getInstance().processSBShareInfo(xmlParser);

        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onReceiveSBShareInfoDetails :: "+e);
        }
    }

    /**
     * Stores the code 112 trash listing. The DTO check only gates storage; the DTO itself is not
     * passed on.
     */
    private void onReceiveSBTrashDetails(){
        try{
            XMLParser xmlParser = getXMLParser("smartbox");

            if(sbDtoObj == null) {
                return ;
            }

            SBHandler.getInstance().insertTrashDetailsInDB(xmlParser);
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onReceiveSBDetails :: "+e);
        }
    }

    /**
     * Handles code 113. 403 posts the server's reason as a failure for the current level, and 200
     * asks listeners to reload the trash list from the database.
     */
    private void onTrashPermanentDeleteDone(){
        try {
            if (httpURLConn == null) {
                return;
            }
            WSLog.writeInfoLog(TAG, "[onTrashPermanentDeleteDone] responseCode :: " + httpURLConn.getResponseCode());

            if(sbDtoObj == null){
                return;
            }
            if (httpURLConn.getResponseCode() == 403) {
                String strReason = httpURLConn.getHeaderField("reason");
                WSNotification.getInstance().sendNotification("notification_sb_folder_update_fail",
                        strReason, new String[]{sbDtoObj.getCurrentLevel()});
                return;
            }
            if(httpURLConn.getResponseCode() == 200) {
                WSNotification.getInstance().sendNotification("notification_trashlist_fromdb_done","On Read Data From local DB");
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onTrashPermanentDeleteDone :: "+e);
        }
    }

    /**
     * Handles code 114 with the same status rules as permanent delete.
     */
    private void onTrashRestoreDone(){
        try {
            if (httpURLConn == null) {
                return;
            }
            WSLog.writeInfoLog(TAG, "[onTrashRestoreDone] responseCode :: " + httpURLConn.getResponseCode());

            if(sbDtoObj == null){
                return;
            }
            if (httpURLConn.getResponseCode() == 403) {
                String strReason = httpURLConn.getHeaderField("reason");
                WSNotification.getInstance().sendNotification("notification_sb_folder_update_fail",
                        strReason, new String[]{sbDtoObj.getCurrentLevel()});
                return;
            }
            if(httpURLConn.getResponseCode() == 200) {
                WSNotification.getInstance().sendNotification("notification_trashlist_fromdb_done","On Read Data From local DB");
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onTrashRestoreDone :: "+e);
        }
    }

    /**
     * Stores the code 304 favourites, parsed with root tag "favorites", against the DTO.
     */
    private void onReceiveFavoritesdetails(){
        try{
            XMLParser xmlParser = getXMLParser("favorites");

            if(sbDtoObj == null) {
                return ;
            }
            SBHandler.getInstance().insertFavoriteDetailsInDB(xmlParser,sbDtoObj);
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onReceiveFavoritesdetails :: "+e);
        }
    }

    /**
     * Stores the code 115 search results. Its notification in onPostExecute reuses the
     * level-update name.
     */
    private void onReceiveSBSearchDetails(){
        try{
            XMLParser xmlParser = getXMLParser("smartbox");

            if(sbDtoObj == null) {
                return ;
            }
            SBHandler.getInstance().insertSBSearchetailsInDB(xmlParser, sbDtoObj);
        }catch (Exception e){

            WSLog.writeErrLog(TAG , "Exception in onReceiveSBDetails :: "+e);
        }
    }

    /**
     * Stores the code 121 recordings, parsed with root tag "cmrecordings", after logging the
     * parsed map.
     */
    private void onReceiveConnectMeRecordingDetails(){
        try {
            XMLParser xmlParser = getXMLParser("cmrecordings");

            WSLog.writeInfoLog(TAG , "[onReceiveConnectMeRecordingDetails] :: hashmap :: " + xmlParser.xmlDataMap);

            if(sbDtoObj == null) {
                return;
            }

            SBHandler.getInstance().insertConnectMeRecordingsDetailsInDB(xmlParser, sbDtoObj);
        }catch (Exception e){
            WSLog.writeErrLog(TAG , "Exception in onReceiveSBDetails :: "+e);
        }
    }

    /**
     * Callbacks for uploads, each keyed by the JSON "cid" so one listener can follow several
     * uploads. onFileSize comes before streaming and onProgress carries cumulative bytes, followed
     * by the onSuccess or onFailed outcome.
     */
    public interface AsyncListener{
        void onFileSize(String cid ,int filesize);
        void onProgress(String cid ,int progress);
        void onSuccess(String cid ,String details);
        void onFailed(String cid);
    }
}
