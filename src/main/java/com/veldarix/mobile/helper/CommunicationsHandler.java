/*
 * Keeps the voicemail, fax and call-recording state for the whole process and moves it between the
 * server, the local SQLite tables and the screens. Request methods build the auth headers and
 * mediator URLs and hand them to async tasks. The nested listener classes switch on the "asyc_id"
 * stored in each task's ContentValues and call the insert, delete and load methods here. Those
 * methods rewrite the tables, rebuild the in-memory lists and maps from them, and post
 * WSNotification events that screens react to. Voicemails take one of two paths, picked on every
 * call by SoftPhoneHandler.isOpenSipUser(): grouped by vm_code when it is true, a single legacy
 * list otherwise.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.asyncs.smartbox.SBWebServerAsync;
import com.veldarix.mobile.asyncs.ucc.VoiceMailDownloadAsync;
import com.veldarix.mobile.asyncs.ucc.WSLocalAsyncTask;
import com.veldarix.mobile.asyncs.ucc.WebServerInteraction;
import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.SmartBoxConstants;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.fragment.smartbox.CallRecordingFragment;
import com.veldarix.mobile.helper.smartbox.SBDto;
import com.veldarix.mobile.listeners.DialogButtonListener;
import com.veldarix.mobile.queryconf.StreamsQuery;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.uiactivity.smartbox.PlayerActivity;
import com.veldarix.mobile.uiactivity.smartbox.VoicemailsActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Communications Handler is to handle the activities related to Voicemails, Faxes and Call Recordings
 */
public class CommunicationsHandler {

    private static final Log log = LogFactory.getLog(CommunicationsHandler.class);
    /**
     * The one shared instance, created lazily by getInstance() and dropped by destroy(). Every
     * list, map and flag below belongs to it, so all screens see the same data.
     */
    static CommunicationsHandler vmHelper = null;

    /**
     * This is Instance variable
     */
    String TAG = CommunicationsHandler.class.getCanonicalName();

    /**
     * This is variable for ArrayList of Voice Mail
     */
    private ArrayList voicemailsList = new ArrayList(); //Voicemail
    /**
     * This is variable for ArrayList of Fax
     */
    private ArrayList faxList = new ArrayList(); //Fax
    /**
     * This is variable for HashMap of Fax
     */
    private HashMap faxesMap = new HashMap();
    /**
     * This is variable for HashMap of Call Recording
     */
    private HashMap callRecordingsMap = new HashMap<Integer, ArrayList>();
    /**
     * This is variable for ArrayList of Fax Group
     */
    private ArrayList faxGroupList = new ArrayList();

    /**
     * Rows read by loadVmUnReadCountFromDB; getVMUnReadCount adds up their "unreadcount" column
     * for the total shown to the user.
     */
    private ArrayList<ContentValues> vmUnReadCountList = new ArrayList<>();
    /**
     * Recents voicemail rows keyed by list kind. loadRecentVoicemails puts shared voicemails under
     * key 2 and the user's own voicemails under key 1, and clears the whole map before it refills
     * it.
     */
    private HashMap<Integer, ArrayList<ContentValues>> recentsVoicemailsList = new HashMap<>();

    /**
     * Loaded flag for the legacy voicemail list, kept here for callers; this class only stores and
     * returns it.
     */
    private boolean isVoicemailListLoadedForLegacy = false;

    private String recordingCurrentTAb = null;

    /**
     * Starts as true and changes only through the setter below.
     */
    private boolean isLoadMoreVoicemailFromServer = true;

    public boolean isLoadMoreVoicemailFromServer() {
        return isLoadMoreVoicemailFromServer;
    }

    public void setLoadMoreVoicemailFromServer(boolean loadMoreVoicemailFromServer) {
        isLoadMoreVoicemailFromServer = loadMoreVoicemailFromServer;
    }

    public boolean isVoicemailListLoadedForLegacy() {
        return isVoicemailListLoadedForLegacy;
    }

    public void setVoicemailListLoadedForLegacy(boolean voicemailListLoadedForLegacy) {
        isVoicemailListLoadedForLegacy = voicemailListLoadedForLegacy;
    }

    /**
     * get the Instance of CommunicationsHandler class
     *
     * @return CommunicationsHandler class Object
     */
    public static CommunicationsHandler getInstance() {
        // The first call builds the instance; later calls return that same object until destroy()
        // sets it back to null.
        if (vmHelper == null) {
            //Singleton Instance
            vmHelper = new CommunicationsHandler();
        }
        return vmHelper;
    }

    /**
     * Method for destroy the  the class Object
     */
    public static void destroy() {
        // The next getInstance() then builds a new handler, so every cached list, map and flag
        // starts again from its initial value.
        vmHelper = null;
    }

    /**
     * get the Arraylist of VoiceMails
     *
     * @return ArrayList of VoiceMail
     */
    public ArrayList<ContentValues> getVoicemailsList() {
        // Returns the live list rather than a copy, so a caller that changes it changes what every
        // other screen reads.
        return voicemailsList;
    }

    /**
     * get the Arraylist of Fax
     *
     * @return ArrayList of Fax
     */
    public ArrayList<ContentValues> getFaxList() {
        return faxList;
    }

    /**
     * get the HashMap of Fax
     *
     * @return HashMap of Fax
     */
    public HashMap getFaxesMap() {
        // Keys are the integer fax "type" values of the stored rows, and each value is the
        // ArrayList of rows of that type, as built by loadFaxes.
        return faxesMap;
    }

    /**
     * get the HashMap of Call Recording
     *
     * @return HashMap of Call Recording
     */
    public HashMap getCallRecordingsMap() {
        // Keys are CallRecordingFragment.INBOUND and OUTBOUND, and each value is the list of
        // recording rows for that direction, as built by loadCallRecordings.
        return callRecordingsMap;
    }

    /**
     * get the ArrayList of Fax Group
     *
     * @return ArrayList of Fax Group
     */
    public ArrayList<ContentValues> getFaxGroupList() {
        return faxGroupList;
    }

    public void setRecordingCurrentTAb(String recordingCurrentTAb) {
        this.recordingCurrentTAb = recordingCurrentTAb;
    }

    /**
     * set the ArrayList of VoiceMail
     *
     * @param list ArrayList
     */
    public void setVoicemailsList(ArrayList list) {
        // Appends rather than replaces. loadVoicemailsForLegacyUser clears the list first, and
        // loadVoicemailList clears it unless isAllRead is true; any other caller that wants a
        // fresh list must call clearVoicemails() first.
        voicemailsList.addAll(list);
    }

    /**
     * Method for clear the  Voice Mails
     */
    public void clearVoicemails() {
        voicemailsList.clear();
    }

    /**
     * Method for clear the  Faxes
     */
    public void clearFaxes() {
        faxList.clear();
    }

    /**
     * set the ArrayList of Fax
     *
     * @param list ArrayList
     */
    public void setFaxList(ArrayList list) {
        // Appends like setVoicemailsList; call clearFaxes() first to replace the contents.
        faxList.addAll(list);
    }

    /**
     * Method for clear the  Fax Groups
     */
    public void clearFaxGroups() {
        faxGroupList.clear();
    }

    /**
     * set the ArrayList of Fax Group
     *
     * @param list ArrayList
     */
    public void setFaxGroupList(ArrayList list) {
        // Appends to the existing groups; call clearFaxGroups() first to replace them.
        faxGroupList.addAll(list);
    }

    /**
     * This method is to download a voicemail from server
     */

    public void sendServerReqForDownloadVoicemail(ContentValues cvObj) {
        try {
            // The logged-in user goes into X-AUTH-USER. The other headers carry the client type,
            // device model, app version, device id and session token, the same set the fax and
            // recording requests send.
            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();

            //Make Header Name Value Pairs For Download Request
            List<NameValuePair> headerNameValuePairs = new ArrayList<>();
            headerNameValuePairs.add(new BasicNameValuePair("CLIENTTYPE", "ANDROID"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_DEVICE_NAME", Build.MODEL));
            headerNameValuePairs.add(new BasicNameValuePair("VERSION", "4.0.194"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_SYSTEM_ID", APPMediator.getInstance().getDeviceId()));
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-TOKEN", WSSharePreferences.getInstance().getParam("xauthtoken")));
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-USER", strLoggedInUser));

            // The shape of the URL depends on isOpenSipUser. getVoicemailDownloadURL returns null
            // only when it throws, and then no download starts.
            String strDownloadURL = getVoicemailDownloadURL(cvObj);
            if (strDownloadURL == null)
                return;

            // The URL is stored in the same ContentValues the download task receives, so the task
            // gets the target and the voicemail fields from one object. The caller's object is
            // changed in place.
            cvObj.put("url", strDownloadURL);
            WSLog.writeInfoLog(TAG, "[sendServerReqForDownloadVoicemail]  nameValuePairs count ::" + headerNameValuePairs.size());

            VoiceMailDownloadAsync objDownloadAsync = new VoiceMailDownloadAsync();
            objDownloadAsync.setContentValues(cvObj);
            objDownloadAsync.setHeaderNameValuePairs(headerNameValuePairs);
            // Runs on the shared AsyncTask thread pool rather than the serial default queue, so a
            // long download does not hold up other tasks.
            objDownloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendServerReqForDownloadVoicemail] Exception :: " + ex);
        }
    }

    /**
     * This method is to delete voicemails from server, will show confirmation dialog
     */
    public void sendServerReqForDeleteVoicemails(Context context, final ArrayList<ContentValues> alObj) {
        try {
            // An empty selection returns before any dialog is shown, so no request goes out.
            if (alObj.isEmpty())
                return;

            // Adds a plural "s" to the prompt when more than one voicemail is selected.
            String message = "Are you sure you want to delete this file" + (alObj.size() == 1 ? "" : "s");
            DialogUtils.getDialogInstance().createAlertDialog(context, "Alert", message, "Delete", "Cancel",
                    R.layout.dialog_custom, false, new DialogButtonListener() {
                        @Override
                        public void clickOnPositiveButton() {
                            // Everything in this callback runs only after the user taps Delete.
                            // Cancel and close do nothing, so the selection stays as it was.
                            LoadingIndicator.getLoader().showProgress(context, "Deleting...", CommunicationsHandler.this.TAG);

                            ContentValues cvObj = new ContentValues();
                            cvObj.put("asyc_id", 11);
                            // sendReqForVoicemailRead uses the same origin; only the asyc_id and
                            // the vmstatus value tell the two requests apart.
                            cvObj.put("origin", "vmail_read_delete_update");
                            cvObj.put("xmltag", "response");

                            List<NameValuePair> nameValuePairs = new ArrayList<>();
                            // vmstatus 2 is the delete value; updateVoiceMailStatus also treats an
                            // incoming 2 as a delete.
                            nameValuePairs.add(new BasicNameValuePair("vmstatus", "2"));
                            // pbxid is taken from the first selected voicemail only, so every item
                            // in one bulk request goes out under that mailbox.
                            nameValuePairs.add(new BasicNameValuePair("pbxid", alObj.get(0).getAsString("mailboxid")));
                            nameValuePairs.add(new BasicNameValuePair("siteid", "" + WSSharePreferences.getInstance().getIntParam("siteid")));
                            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
                            // The site name is the text after the last "@" of the logged-in user,
                            // so "name@siteA" gives "siteA". Without an "@", lastIndexOf returns
                            // -1 and the whole user string is used.
                            String strSiteName = strLoggedInUser.substring(strLoggedInUser.lastIndexOf("@") + 1);
                            nameValuePairs.add(new BasicNameValuePair("sitename", strSiteName));
                            boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();

                            // Marks a multi-item request. The per-voicemail keys below repeat once
                            // for each item, so the server receives parallel runs of gmailbox,
                            // vmid, fromuser and the rest.
                            if (alObj.size() > 1)
                                nameValuePairs.add(new BasicNameValuePair("bulk", "1"));

                            for (ContentValues vmObj : alObj) {
                                String fromAddress = vmObj.getAsString("fromaddress");
                                // A display form such as "1001 (Front Desk)" is cut to the part
                                // before the first space, "1001". The value stays whole unless it
                                // contains both a space and "(".
                                if (fromAddress != null && fromAddress.contains(" ") && fromAddress.contains("("))
                                    fromAddress = fromAddress.split(" ")[0];

                                String strMailBoxId = vmObj.getAsString("mailboxid");
                                // A missing or empty mailbox id becomes "", so the gmailbox pair
                                // is still sent and the repeated keys stay aligned item by item.
                                if (strMailBoxId == null || strMailBoxId.isEmpty())
                                    strMailBoxId = "";
                                nameValuePairs.add(new BasicNameValuePair("gmailbox", strMailBoxId));
                                nameValuePairs.add(new BasicNameValuePair("vmid", vmObj.getAsString("vmid")));
                                nameValuePairs.add(new BasicNameValuePair("fromuser", fromAddress));
                                nameValuePairs.add(new BasicNameValuePair("readstatus", vmObj.getAsString("status")));
                                nameValuePairs.add(new BasicNameValuePair("msgid", vmObj.getAsString("agentmsgid")));
                                nameValuePairs.add(new BasicNameValuePair("broadcast", vmObj.getAsString("broadcast")));

                                // Open SIP voicemails also carry their event id and their group
                                // code and title. A missing evuuid falls back to "", just as the
                                // mailbox id does.
                                if (isOpenSipUser) {
                                    String strEvuuid = vmObj.getAsString("evuuid");
                                    if (strEvuuid == null || strEvuuid.isEmpty())
                                        strEvuuid = "";
                                    nameValuePairs.add(new BasicNameValuePair("evuuid", strEvuuid));

                                    nameValuePairs.add(new BasicNameValuePair("vmCode", vmObj.getAsString("vm_code")));
                                    nameValuePairs.add(new BasicNameValuePair("vmTitle", vmObj.getAsString("vm_title")));
                                }
                            }
                            WebUccAsyncTask wsObj = new WebUccAsyncTask();
                            wsObj.setListener(new AsyncWebServerListener());

                            //Pass Input Data In Content values Object
                            wsObj.setContentValues(cvObj);
                            wsObj.setHeaderNameValuePairs(nameValuePairs);
                            wsObj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        @Override
                        public void clickOnNegativeButton() {
                        }

                        @Override
                        public void clickOnClose() {
                        }
                    });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendServerReqForDeleteVoicemails] Exception :: " + e);
        }
    }

    /**
     * This method is to request the fax list from server
     */
    public void sendWebReqForFaxes() {
        try {
            // The fax and recording lists share one mediator URL, and the communication_type
            // header picks which list the server returns. AsyncWebServerListener.executeTask sends
            // asyc_id 25 to insertFaxMessagesInDB.
            String strDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String stUser = ContactsHandler.getInstance().getLoggedInUser();
            List<NameValuePair> headerNameValuePairs = new ArrayList<>();
            headerNameValuePairs.add(new BasicNameValuePair("CLIENTTYPE", "ANDROID"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_DEVICE_NAME", Build.MODEL));
            headerNameValuePairs.add(new BasicNameValuePair("VERSION", "4.0.194"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_SYSTEM_ID", APPMediator.getInstance().getDeviceId()));
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-TOKEN", WSSharePreferences.getInstance().getParam("xauthtoken")));
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-USER", stUser));
            headerNameValuePairs.add(new BasicNameValuePair("communication_type", "Communications/Faxes"));

            //Here We Prepare URL To Be Called
            String url = strDomain + "/Mobile/mobile_jspmediator.jsp" + "?&origin=communicationsList";
            //URL Information As Dto Object
            SBDto sbDtoObj = new SBDto();
            sbDtoObj.setUrl(url);
            ContentValues cValues = new ContentValues();
            cValues.put("asyc_id", 25);
            // "container" matches the "container.object" paths that insertFaxMessagesInDB reads
            // from the parsed reply.
            cValues.put("xmltag", "container");
            String[] arr = new String[1];
            // The same id is also passed as the task's single string argument.
            arr[0] = "25";
            SBWebServerAsync wsObj = new SBWebServerAsync();
            wsObj.setSmartBoxDto(sbDtoObj);
            wsObj.setContentValues(cValues);
            wsObj.setListener(new AsyncWebServerListener());
            wsObj.headerNameValuePairs = headerNameValuePairs;
            // Runs on the APPMediator pool, like the other SmartBox requests in this class.
            wsObj.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR, arr);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendWebReqForFaxes] Exception :: " + e);
        }
    }


    /**
     * Same request as sendWebReqForFaxes except for the "Communications/Recording" header and
     * asyc_id 27; the reply uses the same "container.object" layout that insertCallRecordingsInDB
     * parses.
     */
    public void sendWebReqForCallRecordings() {
        try {

            WSLog.writeInfoLog(TAG, "In [sendWebReqForCallRecordings] ");
            String strDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String stUser = ContactsHandler.getInstance().getLoggedInUser();
            List<NameValuePair> headerNameValuePairs = new ArrayList<>();
            headerNameValuePairs.add(new BasicNameValuePair("CLIENTTYPE", "ANDROID"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_DEVICE_NAME", Build.MODEL));
            headerNameValuePairs.add(new BasicNameValuePair("VERSION", "4.0.194"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_SYSTEM_ID", APPMediator.getInstance().getDeviceId()));
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-TOKEN", WSSharePreferences.getInstance().getParam("xauthtoken")));
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-USER", stUser));
            headerNameValuePairs.add(new BasicNameValuePair("communication_type", "Communications/Recording"));

            //Here We Prepare URL To Be Called
            String url = strDomain + "/Mobile/mobile_jspmediator.jsp" + "?&origin=communicationsList";
            //URL Information As Dto Object
            SBDto sbDtoObj = new SBDto();
            sbDtoObj.setUrl(url);
            ContentValues cValues = new ContentValues();
            cValues.put("asyc_id", 27);
            cValues.put("xmltag", "container");
            String[] arr = new String[1];
            arr[0] = "27";
            SBWebServerAsync wsObj = new SBWebServerAsync();
            wsObj.setSmartBoxDto(sbDtoObj);
            wsObj.setContentValues(cValues);
            wsObj.setListener(new AsyncWebServerListener());
            wsObj.headerNameValuePairs = headerNameValuePairs;
            wsObj.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR, arr);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendWebReqForCallRecordings] Exception :: " + e);
        }
    }

    /**
     * This method is to delete fax from server
     *
     * @param alObj Fax list
     */
    public void sendWebReqForFaxDelete(ArrayList alObj) {

        try {
            // An empty selection sends no request.
            if (alObj.size() == 0)
                return;

            String strDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String stUser = ContactsHandler.getInstance().getLoggedInUser();
            List<NameValuePair> headerNameValuePairs = new ArrayList<>();
            headerNameValuePairs.add(new BasicNameValuePair("CLIENTTYPE", "ANDROID"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_DEVICE_NAME", Build.MODEL));
            headerNameValuePairs.add(new BasicNameValuePair("VERSION", "4.0.194"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_SYSTEM_ID", APPMediator.getInstance().getDeviceId()));
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-TOKEN", WSSharePreferences.getInstance().getParam("xauthtoken")));
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-USER", stUser));

            String strFaxParams = "";
            String strFaxList = "";
            // Builds two forms of the same ids in one pass: repeated query parameters for the URL
            // and a quoted, comma-separated list for the local delete. Ids 7 and 9 give
            // "faxid=7&faxid=9" and "'7', '9'".
            for (ContentValues cv : (ArrayList<ContentValues>) alObj) {
                if (strFaxParams.isEmpty()) {
                    strFaxParams = "faxid=" + cv.getAsString("faxid");
                    strFaxList = "'" + cv.getAsString("faxid") + "'";
                } else {
                    strFaxParams = strFaxParams + "&faxid=" + cv.getAsString("faxid");
                    strFaxList = strFaxList + ", '" + cv.getAsString("faxid") + "'";
                }
            }

            //Here We Prepare URL To Be Called
            String url = strDomain + "/Mobile/mobile_jspmediator.jsp" + "?communication_type=faxdelete&origin=delete_communications&" + strFaxParams;
            SBDto sbDtoObj = new SBDto();
            sbDtoObj.setUrl(url);

            ContentValues cValues = new ContentValues();
            cValues.put("asyc_id", 26);
            // The quoted list travels in the task's ContentValues under "deletedFaxlist".
            // deleteFaxesFromDB reads it back when executeTask sees asyc_id 26.
            cValues.put("deletedFaxlist", strFaxList);

            String[] arr = new String[1];
            arr[0] = "26";
            SBWebServerAsync wsObj = new SBWebServerAsync();
            wsObj.setSmartBoxDto(sbDtoObj);
            wsObj.setContentValues(cValues);
            wsObj.headerNameValuePairs = headerNameValuePairs;
            wsObj.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR, arr);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendWebReqForFaxDelete] Exception :: " + ex);
        }
    }

    /**
     * This method is to download fax file from server
     *
     * @param cvObj   Content Values
     * @param extList Extension
     */
    public void sendWebReqForFaxDownload(ContentValues cvObj, String extList) {
        try {
            WSLog.writeInfoLog(TAG, "[sendWebReqForFaxDownload] --- ");
            ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();

            String strDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            // faxfile is sent as both filename and actFilename, and type and faxid tell the
            // mediator which fax to stream.
            String originParam = "?origin=download_play_communications" + "&filename=" + cvObj.getAsString("faxfile") + "&faxtype=" + cvObj.getAsString("type") + "&actFilename=" + cvObj.getAsString("faxfile") + "&communication_type=faxdownload&faxid=" + cvObj.getAsString("faxid");

            String strDownloadURL = strDomain + "/Mobile/mobile_jspmediator.jsp" + originParam;
            JSONObject jObj = new JSONObject();
            jObj.put("link", strDownloadURL);
            jObj.put("filename", cvObj.getAsString("faxfile"));
            jObj.put("extension", ".pdf");
            jObj.put("faxid", cvObj.getAsString("faxid"));
            // The JSON gives MediaDownloadHandler.downloadImage the link, the name, a fixed ".pdf"
            // extension and the fax id, with "fax" as the kind. extList is passed through
            // unchanged.
            MediaDownloadHandler.getInstance().downloadImage(jObj.toString(), cvObj.getAsString("faxid"), "fax", extList);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendWebReqForFaxDownload] Exception :: " + ex);
        }

    }

    /**
     * Downloads a recording through the same VoiceMailDownloadAsync that voicemails use, but with
     * a recording-specific mediator URL and the same auth headers.
     */
    public void sendWebReqForCallRecordingsDownload(ContentValues cvObj) {
        try {
            WSLog.writeInfoLog(TAG, "[sendWebReqForCallRecordingsDownload] --- ");
            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            String strCallRecordingType = "";
            // getAsInteger returns an Integer that is unboxed here, so a row without crtype throws
            // and the catch logs it before any request is made.
            int crType = cvObj.getAsInteger("crtype");
            // Maps three recording kinds to the calltype parameter. Any other kind, ACD_INBOUND
            // included, leaves calltype empty in the URL.
            if (crType == SmartBoxConstants.NONACD_INBOUND)
                strCallRecordingType = "nonacdinbound";
            else if (crType == SmartBoxConstants.CONFERENCE)
                strCallRecordingType = "conference";
            else if (crType == SmartBoxConstants.NONACD_OUTBOUND)
                strCallRecordingType = "outbound";

            ArrayList<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
            headerNameValuePairs.add(new BasicNameValuePair("CLIENTTYPE", "ANDROID"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_DEVICE_NAME", Build.MODEL));
            headerNameValuePairs.add(new BasicNameValuePair("VERSION", "4.0.194"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_SYSTEM_ID", APPMediator.getInstance().getDeviceId()));
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-TOKEN", WSSharePreferences.getInstance().getParam("xauthtoken")));
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-USER", strLoggedInUser));

            String strDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String originParam = "?origin=download_play_communications" + "&filename=" + cvObj.getAsString("filename") + "&calltype=" + strCallRecordingType + "&pathflag=" + cvObj.getAsString("pathflag") + "&communication_type=crdownload";

            String strDownloadURL = strDomain + "/Mobile/mobile_jspmediator.jsp" + originParam;
            // Marks the caller's row as a recording and stores the URL on it, so the download task
            // reads both from the object it is given.
            cvObj.put("type", "callrecording");
            cvObj.put("url", strDownloadURL);

            WSLog.writeInfoLog(TAG, "[sendWebReqForCallRecordingsDownload] cvObj :: " + cvObj);
            VoiceMailDownloadAsync objDownloadAsync = new VoiceMailDownloadAsync();
            objDownloadAsync.setContentValues(cvObj);
            objDownloadAsync.setHeaderNameValuePairs(headerNameValuePairs);
            objDownloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendWebReqForCallRecordingsDownload] Exception :: " + ex);
        }
    }

    /**
     * This method deletes a voicemail from DB and updates the recents
     *
     * @param strVMId      Voicemail Id
     * @param strStatusKey DB Status
     * @param vmGroupCode  Voicemail group code
     * @param strVMTitle   Voicemail group title
     */
    public void deleteVoicemailFromDB(String strVMId, String strStatusKey, int vmGroupCode, String strVMTitle) {
        try {
            WSLog.writeInfoLog(TAG, "[deleteVoicemailFromDB] ----->strVMId :: " + strVMId);
            //Delete Data From Voicemails Table Start
            try {
                String query = "DELETE FROM VOICEMAILS WHERE vmid = ?";
                String[] params = {strVMId};
                boolean deleteStatus = UCCDBOperations.getInstance().executeQuery(query, params);
                StreamHandler.getInstance().setDataBaseInsertStatus(strStatusKey, deleteStatus);
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[deleteVoicemailFromDB] Exception 1 :: " + ex);
            }

            //Delete The Voicemail Message
            try {
                String query = StreamsQuery.DELETE_MESSAGE;
                // DELETE_MESSAGE takes the voicemail id in each of its three placeholders.
                String[] params = {strVMId, strVMId, strVMId};
                boolean deleteStatus = UCCDBOperations.getInstance().executeQuery(query, params);
                StreamHandler.getInstance().setDataBaseInsertStatus(strStatusKey, deleteStatus);
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[deleteVoicemailFromDB] Exception 2 :: " + ex);
            }

            //Delete Data From WS_UCC_RECENTCHATS
            try {
                String query = "DELETE from WS_UCC_RECENTCHATS where msgtype = 41 AND msg like ?";
                // Recents rows keep their message as JSON text, so the row is found with LIKE on
                // that text. vmid 553 gives the pattern %"vmid":"553"%.
                String[] params = {"%\"vmid\":\"" + strVMId + "\"%"};
                boolean deleteStatus = UCCDBOperations.getInstance().executeQuery(query, params);
                StreamHandler.getInstance().setDataBaseInsertStatus(strStatusKey, deleteStatus);

                boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
                // Only open SIP users have per-group recents rows, and those must be rebuilt once
                // a voicemail leaves its group.
                if (isOpenSipUser) {
                    String strQuery = WorldsmartQueriesList.QUERY_VOICEMAILS_LIST_FROM_SQLITE;
                    String strVMCode = String.valueOf(vmGroupCode);
                    // Limits the list query to the deleted voicemail's group, and LIMIT 1 keeps
                    // only the first row in the query's order.
                    strQuery = strQuery.replace("REPLACE_VM_CODE", "where vm_code = " + strVMCode);
                    strQuery += " LIMIT 1";
                    ArrayList<ContentValues> alVoiceMails = UCCDBOperations.getInstance().getLocalList(strQuery);
                    // If the group is now empty, a placeholder recents row is written so the group
                    // stays listed, and the server is asked for that group's list with the
                    // DELETE_VOICEMAIL marker.
                    if (alVoiceMails == null || alVoiceMails.isEmpty()) {
                        String strChatId = getChatIdForVoicemailCode("", "", String.valueOf(vmGroupCode), strVMTitle);

                        ContentValues cvObj = new ContentValues();
                        JSONObject extraMsgObj = new JSONObject();
                        extraMsgObj.put("vm_code", vmGroupCode);
                        extraMsgObj.put("vm_title", strVMTitle);

                        JSONObject msgObj = new JSONObject();
                        msgObj.put("size", 0);
                        msgObj.put("duration", 0);
                        msgObj.put("datetime", cvObj.getAsString("datetime"));
                        msgObj.put("vmid", "");

                        String strCurrentTime = DateUtils.getInstance().getCurrTime();

                        String strQueryInsertCall = WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_CALL_INSERT;
                        // Values for the recents insert template, in placeholder order. "41" is
                        // the same msgtype that the recents delete above matches.
                        String[] queryArr_InsertCall = new String[]{"0", strChatId, "",
                                "", msgObj.toString(), strCurrentTime, "0", "0",
                                "41", "4", "4", extraMsgObj.toString(), "1", ""};
                        strQueryInsertCall = WSUtil.doFormat(strQueryInsertCall, queryArr_InsertCall);

                        UCCDBOperations.getInstance().executeQuery(strQueryInsertCall, null);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("req_type", 12);
                        jsonObject.put("type", 2);
                        jsonObject.put("vm_code", strVMCode);
                        jsonObject.put("offset", 0);
                        jsonObject.put("vm_title", strVMTitle);
                        // This marker makes sendServerReqForVoicemailsList add a sixth param.
                        // insertVoicemailsInDB then writes the last voicemail in the reply back as
                        // the group's recents row.
                        jsonObject.put("DELETE_VOICEMAIL", true);

                        sendServerReqForVoicemailsList(jsonObject);
                    } else {
                        // If rows remain, the first remaining voicemail becomes the group's
                        // recents entry.
                        insertLastVoicemailInRecentsForDelete(alVoiceMails.get(0));
                    }
                }
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[deleteVoicemailFromDB] Exception 3 :: " + ex);
            }

            // Both notifications go out even when a delete step failed, so screens reload from
            // whatever the tables now hold.
            WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);

            JSONObject newJsonObj = new JSONObject();
            newJsonObj.put("vmid", strVMId);
            // The vmid plus the "Deleted" argument tell listeners which row went away and why.
            WSNotification.getInstance().sendNotification("notification_voicemail_from_server_update", newJsonObj.toString(), new String[]{"Deleted"});

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[deleteVoicemailFromDB] Excelption :: " + ex);
        }
    }

    /**
     * This method is to get duration of voice mail in string format
     *
     * @param milliseconds duration
     * @return Time Duration
     */
    public String milliSecondsToTimer(long milliseconds) {
        // Formats as MM:SS, or HH:MM:SS when there is at least one whole hour. 3,725,000 ms is 1
        // h, 2 min and 5 s, giving "01:02:05"; 65,000 ms gives "01:05".
        String finalTimerString = "";
        try {

            //Convert Total Duration Into Time
            int hours = (int) (milliseconds / (1000 * 60 * 60));
            // The modulo removes whole hours before minutes and seconds are taken, which keeps
            // minutes in the 0 to 59 range.
            int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
            int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
            //Add Hours If It Is Present
            if (hours > 0) {
                finalTimerString = String.format("%02d", hours) + ":";
            }

            //Prepending 0 To Minutes And Seconds If They Are One Digit
            finalTimerString = finalTimerString + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in milliSecondsToTimer :: " + ex);
        }
        return finalTimerString;
    }

    /**
     * Calculates the play progress in percent
     *
     * @param currentDuration Play duration
     * @param totalDuration   Total Duration
     * @return Progress percentage
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;
        try {
            // Both durations are cut to whole seconds before the division, so 30,500 ms of 120,900
            // ms becomes 30 of 120, which is 25 percent.
            long currentSeconds = (int) (currentDuration / 1000);

            long totalSeconds = (int) (totalDuration / 1000);

            // calculating percentage
            percentage = (((double) currentSeconds / totalSeconds) * 100);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getProgressPercentage] Exception :: " + ex);
        }
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     *
     * @param progress      -
     * @param totalDuration returns current duration in milliseconds
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        try {
            // The inverse of getProgressPercentage at whole-second precision. Progress 50 of
            // 125,400 ms uses 125 s, gives 62.5, truncates to 62 and returns 62,000 ms.
            totalDuration = totalDuration / 1000;
            currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[progressToTimer] Exception :: " + ex);
        }
        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * This method parse the xml from server and call to insert fax from DB
     *
     * @param objXmlHandler parsing object
     */
    public void insertFaxMessagesInDB(XMLParser objXmlHandler) {
        try {
            objXmlHandler.dump();
            //Get Total Fax List Count Present In Response Document
            int listCount = objXmlHandler.getListCount("container.object", "listcount");
            WSLog.writeInfoLog(TAG, "[insertFaxMessagesInDB] ----->listcount :: " + listCount);

            //Truncate Fax Table In DataBase
            String query = WorldsmartQueriesList.QUERY_FAX_LIST_TRUNCATE;
            // The table is emptied before any row is read, so the server reply replaces the stored
            // faxes as a whole. If parsing fails after this point, the table stays empty until the
            // next fetch.
            UCCDBOperations.getInstance().executeQuery(query, null);

            // A negative listcount means there are no faxes. The map is emptied, and the same
            // notification that loadFaxes sends tells screens to refresh.
            if (listCount < 0) {
                faxesMap.clear();
                WSNotification.getInstance().sendNotification("notification_fax_fromdb_update", "Faxes loaded from DB.");
                return;
            }

            ArrayList<ContentValues> alFax = new ArrayList<>();
            for (int count = 0; count <= listCount; count++) {
                // call the function to get the specified list
                ContentValues cv = objXmlHandler.getData(count, "container.object", "faxid", new ContentValues());
                cv = objXmlHandler.getData(count, "container.object", "faxfile", cv);
                cv = objXmlHandler.getData(count, "container.object", "type", cv);
                cv = objXmlHandler.getData(count, "container.object", "fromDID", cv);
                cv = objXmlHandler.getData(count, "container.object", "toDID", cv);
                //Here We Make Some Changes In Time Zone On Fax Date
                cv.put("faxdate", DateUtils.getInstance().getVoiceMailsFormattedDateTime(objXmlHandler.getData(count, "container.object", "datetime")));

                // id is the row's position within this reply.
                cv.put("id", count);
                cv = objXmlHandler.getData(count, "container.object", "size", cv);
                cv = objXmlHandler.getData(count, "container.object", "pages", cv);
                cv = objXmlHandler.getData(count, "container.object", "username", cv);
                cv = objXmlHandler.getData(count, "container.object", "group_code", cv);
                cv = objXmlHandler.getData(count, "container.object", "resolution", cv);
                cv = objXmlHandler.getData(count, "container.object", "status", cv);
                cv = objXmlHandler.getData(count, "container.object", "status_code", cv);
                cv = objXmlHandler.getData(count, "container.object", "sent_pages", cv);
                cv = objXmlHandler.getData(count, "container.object", "retry_count", cv);
                cv = objXmlHandler.getData(count, "container.object", "sent_pages", cv);
                cv = objXmlHandler.getData(count, "container.object", "transmissonrate", cv);
                cv = objXmlHandler.getData(count, "container.object", "groupname", cv);

                //Add To List
                alFax.add(cv);
            }
            //List Size Must Get
            if (alFax.size() > 0)
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("SB_FAXES", alFax);

            //To Get Updated Data
            loadFaxes();

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[insertFaxMessagesInDB] Exception :: " + ex);
        }
    }

    /**
     * This method parse the xml from server and call to insert call recording from DB
     *
     * @param objXmlHandler XML Parsing Object
     */
    public void insertCallRecordingsInDB(XMLParser objXmlHandler) {
        try {
            //Get Total Call Recordings List Count Present In Response Document
            int listCount = objXmlHandler.getListCount("container.object", "listcount");
            WSLog.writeInfoLog(TAG, "[insertCallRecordingsInDB] ----->listcount :: " + listCount);

            //Truncate Call Recordings Table In DataBase
            String query = WorldsmartQueriesList.QUERY_CALLRECORDINGS_TRUNCATE;
            UCCDBOperations.getInstance().executeQuery(query, null);

            if (listCount < 0) {
                callRecordingsMap.clear();
                WSNotification.getInstance().sendNotification("notification_cr_fromdb_update", "CallRecordings loaded from DB.");
                return;
            }

            ArrayList crList = new ArrayList();
            for (int count = 0; count <= listCount; count++) {
                ContentValues contentValues = objXmlHandler.getData(count, "container.object", "filename", new ContentValues());
                contentValues = objXmlHandler.getData(count, "container.object", "crid", contentValues);
                contentValues = objXmlHandler.getData(count, "container.object", "calltype", contentValues);
                contentValues = objXmlHandler.getData(count, "container.object", "crtype", contentValues);
                contentValues = objXmlHandler.getData(count, "container.object", "datetime", contentValues);
                contentValues = objXmlHandler.getData(count, "container.object", "duration", contentValues);
                contentValues = objXmlHandler.getData(count, "container.object", "size", contentValues);
                contentValues = objXmlHandler.getData(count, "container.object", "pathflag", contentValues);
                // The server's from and to are stored as fromname and toname; processDownload
                // later names the downloaded recording after fromname.
                contentValues.put("fromname", objXmlHandler.getData(count, "container.object", "from"));
                contentValues.put("toname", objXmlHandler.getData(count, "container.object", "to"));
                contentValues.put("filepath", objXmlHandler.getData(count, "container.object", "filepath"));
                contentValues.put("displayfilename", objXmlHandler.getData(count, "container.object", "displayfilename"));
                String crDate = contentValues.getAsString("datetime");
                // datetime is reformatted in place with the same formatter used for voicemails and
                // faxes.
                crDate = DateUtils.getInstance().getVoiceMailsFormattedDateTime(crDate);
                contentValues.put("datetime", crDate);
                contentValues = objXmlHandler.getData(count, "container.object", "rec_format", contentValues);

                //Add To List
                crList.add(contentValues);
            }
            WSLog.writeInfoLog(TAG, "[insertCallRecordingsInDB] alist size:: " + crList.size());
            //List Size Must Get
            if (crList.size() > 0)
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("CALLRECORDINGS_INFO", crList);

            //To Get Updated Data
            loadCallRecordings();

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[insertCallRecordingsInDB] Exception :: " + ex);
        }
    }

    /**
     * This method is to load fax from DB
     */
    public void loadFaxesFromDB() {
        try {
            ContentValues cvObj = new ContentValues();
            // Loading runs through WSLocalAsyncTask. AsyncDBListener.executeTask maps 301 to
            // loadFaxes, and onTaskCompleted maps it to the fax "done" notification.
            cvObj.put("asyc_id", 301);

            WSLocalAsyncTask wsObj = new WSLocalAsyncTask();
            wsObj.setListener(new AsyncDBListener());
            wsObj.setContentValues(cvObj);
            wsObj.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor());

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[loadFaxesFromDB] Exception :: " + ex);
        }
    }

    /**
     * This method is to loadFaxes from DB, it will sort the faxes based on fax type and add in HashMap
     */
    private void loadFaxes() {
        try {
            // Rows are grouped by their integer type, and within each group they keep the order
            // the query returned.
            ArrayList alSortedFaxes = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_FAX_LIST_FROM_SQLITE_SELECT);
            HashMap mapTemp = new HashMap();
            for (ContentValues contentValues : (ArrayList<ContentValues>) alSortedFaxes) {
                if (mapTemp.get(contentValues.getAsInteger("type")) != null)
                    ((ArrayList) mapTemp.get(contentValues.getAsInteger("type"))).add(contentValues);
                else {
                    ArrayList tempList = new ArrayList();
                    tempList.add(contentValues);
                    mapTemp.put(contentValues.getAsInteger("type"), tempList);
                }
            }

            // The grouping is built in a temporary map, and faxesMap is cleared and refilled only
            // after every row has been placed. A failure part-way leaves the previous map
            // untouched.
            faxesMap.clear();
            faxesMap.putAll(mapTemp);

            WSNotification.getInstance().sendNotification("notification_fax_fromdb_update", "Faxes loaded from DB.");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadFaxes] Exception :: " + e);
        }
    }

    /**
     * This method is to delete faxes from  DB
     *
     * @param resultValues Contect Values
     */
    public void deleteFaxesFromDB(ContentValues resultValues) {
        try {
            String strFaxList = resultValues.getAsString("deletedFaxlist");
            // The quoted list built by sendWebReqForFaxDelete, for example '7', '9', is put into
            // the delete query by WSUtil.doFormat. loadFaxes then rebuilds faxesMap from what
            // remains.
            String query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_FAX_LIST_DELETE, new String[]{strFaxList});
            WSLog.writeInfoLog(TAG, "[deleteFaxesFromDB] ----->strFaxList :: " + strFaxList + " :: strQuery :: " + query);
            UCCDBOperations.getInstance().executeQuery(query, null);
            //To Get Updated Data
            loadFaxes();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[deleteFaxesFromDB] Exeption :: " + ex);
        }
    }

    /**
     * This method is to delete fax from  DB
     * @param strFaxId FaxId
     */
    public void deleteFaxFromDB(String strFaxId) {
        try {
            // Removes one fax row only. Unlike deleteFaxesFromDB, it leaves faxesMap as it is
            // until the next load.
            String query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_FAX_DELETE, new String[]{strFaxId});
            WSLog.writeInfoLog(TAG, "[deleteFaxesFromDB] ----->strFaxId :: " + strFaxId + " :: strQuery :: " + query);
            UCCDBOperations.getInstance().executeQuery(query, null);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[deleteFaxesFromDB] Exeption :: " + ex);
        }
    }

    /**
     * This method is to load call recording from DB
     */
    public void loadCallRecordingsFromDB() {
        try {
            ContentValues cvObj = new ContentValues();
            // Same path as loadFaxesFromDB, using id 302; AsyncDBListener maps 302 to
            // loadCallRecordings and to the recordings "done" notification.
            cvObj.put("asyc_id", 302);

            WSLocalAsyncTask wsObj = new WSLocalAsyncTask();
            wsObj.setListener(new AsyncDBListener());
            wsObj.setContentValues(cvObj);
            wsObj.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor());
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[loadCallRecordingsFromDB] Exception :: " + ex);
        }
    }

    /**
     * This method is to load call recordings from DB, it will sort the call recordings based on call recording type and add in HashMap
     */
    private void loadCallRecordings() {
        try {
            ArrayList alSortedCR = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_CALLRECORDINGS_FROM_SQLITE_SELECT);
            WSLog.writeInfoLog(TAG, " in loadCallRecordings :: arrayList : " + alSortedCR.size());
            HashMap mapTemp = new HashMap();
            for (ContentValues contentValues : (ArrayList<ContentValues>) alSortedCR) {
                int recordingDirection;
                // ACD and non-ACD inbound recordings go under INBOUND, and non-ACD outbound and
                // conference recordings go under OUTBOUND. Any other crtype is skipped and never
                // reaches the map.
                if (contentValues.getAsInteger("crtype") == SmartBoxConstants.ACD_INBOUND || contentValues.getAsInteger("crtype") == SmartBoxConstants.NONACD_INBOUND)
                    recordingDirection = CallRecordingFragment.INBOUND;
                else if (contentValues.getAsInteger("crtype") == SmartBoxConstants.NONACD_OUTBOUND || contentValues.getAsInteger("crtype") == SmartBoxConstants.CONFERENCE)
                    recordingDirection = CallRecordingFragment.OUTBOUND;
                else
                    continue;

                if (mapTemp.get(recordingDirection) != null)
                    ((ArrayList) mapTemp.get(recordingDirection)).add(contentValues);
                else {
                    ArrayList tempList = new ArrayList();
                    tempList.add(contentValues);
                    mapTemp.put(recordingDirection, tempList);
                }
            }
            // Replaced only after the full grouping succeeds, as in loadFaxes.
            callRecordingsMap.clear();
            callRecordingsMap.putAll(mapTemp);

            WSNotification.getInstance().sendNotification("notification_cr_fromdb_update", "CallRecordings loaded from DB.");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadCallRecordings] Exception :: " + e);
        }
    }

    /**
     * Mirrors sendWebReqForFaxDelete for recordings. crid values become repeated URL parameters
     * and a quoted list under "deletedCRlist", and the request carries asyc_id 28.
     */
    public void sendWebReqForCallRecordingsDelete(ArrayList alObj) {
        try {
            if (alObj.size() == 0)
                return;

            String strDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String stUser = ContactsHandler.getInstance().getLoggedInUser();
            List<NameValuePair> headerNameValuePairs = new ArrayList<>();
            headerNameValuePairs.add(new BasicNameValuePair("CLIENTTYPE", "ANDROID"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_DEVICE_NAME", Build.MODEL));
            headerNameValuePairs.add(new BasicNameValuePair("VERSION", "4.0.194"));
            headerNameValuePairs.add(new BasicNameValuePair("WS_SYSTEM_ID", APPMediator.getInstance().getDeviceId()));
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-TOKEN", WSSharePreferences.getInstance().getParam("xauthtoken")));
            headerNameValuePairs.add(new BasicNameValuePair("X-AUTH-USER", stUser));

            String strCRParams = "";
            String strCRList = "";
            // Ids 3 and 8 give "crid=3&crid=8" and "'3', '8'".
            for (ContentValues cv : (ArrayList<ContentValues>) alObj) {
                if (strCRParams.isEmpty()) {
                    strCRParams = "crid=" + cv.getAsString("crid");
                    strCRList = "'" + cv.getAsString("crid") + "'";
                } else {
                    strCRParams = strCRParams + "&crid=" + cv.getAsString("crid");
                    strCRList = strCRList + ", '" + cv.getAsString("crid") + "'";
                }
            }

            //Here We Prepare URL To Be Called
            String url = strDomain + "/Mobile/mobile_jspmediator.jsp" + "?communication_type=crdelete&origin=delete_communications&" + strCRParams;
            SBDto sbDtoObj = new SBDto();
            sbDtoObj.setUrl(url);

            ContentValues cValues = new ContentValues();
            cValues.put("asyc_id", 28);
            cValues.put("deletedCRlist", strCRList);

            String[] arr = new String[1];
            arr[0] = "28";
            SBWebServerAsync wsObj = new SBWebServerAsync();
            wsObj.setSmartBoxDto(sbDtoObj);
            wsObj.setContentValues(cValues);
            wsObj.headerNameValuePairs = headerNameValuePairs;
            wsObj.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR, arr);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendWebReqForCallRecordingsDelete] Exception :: " + ex);
        }
    }

    public void deleteCallRecordingsFromDB(ContentValues resultValues) {
        try {
            String strCRList = resultValues.getAsString("deletedCRlist");
            // Uses the quoted list from sendWebReqForCallRecordingsDelete. Unlike the fax path,
            // callRecordingsMap is not rebuilt here.
            String query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_CALLRECORDINGS_DELETE, new String[]{strCRList});
            WSLog.writeInfoLog(TAG, "[deleteCallRecordingsFromDB] ----->strCRList :: " + strCRList + " :: strQuery :: " + query);
            UCCDBOperations.getInstance().executeQuery(query, null);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[deleteCallRecordingsFromDB] Exeption :: " + ex);
        }
    }

    /**
     * Applies a voicemail status change that arrives as a JSON message: a delete, or a read flag
     * to store.
     */
    public void updateVoiceMailStatus(String strMessageObject, String strStatusKey) {
        try {
            // An empty message is logged and dropped.
            if (strMessageObject == null || strMessageObject.isEmpty()) {
                WSLog.writeErrLog(TAG, "[updateVoiceMailStatus] == GOT EMPTY MESSAGE FROM im == : ");
                return;
            }
            JSONObject msgObj = new JSONObject(strMessageObject);
            int status = msgObj.getInt("vmstatus");
            String strVMId = msgObj.getString("vmid");

            // Group code and name are optional. Missing values become 0 and "", which
            // updateVoicemailStatusInDB turns into the "1_my_voicemail" key.
            int vmGroupCode = msgObj.has("grp_code") ? msgObj.getInt("grp_code") : 0;
            String strVMTitle = msgObj.has("grp_name") ? msgObj.getString("grp_name") : "";

            // vmstatus 2 deletes the voicemail. The other two values are swapped when stored: an
            // incoming 1 stores 0 and an incoming 0 stores 1.
            if (status == 2) {
                ContentValues cValues = new ContentValues();
                cValues.put("deletedvmids", "'" + strVMId + "'");
                deleteVoicemailFromDB(strVMId, strStatusKey, vmGroupCode, strVMTitle);
            } else if (status == 1) {
                //When to mark voicemail unread
                updateVoicemailStatusInDB(0, strVMId, strStatusKey, vmGroupCode, strVMTitle);
            } else if (status == 0) {
                //When to mark voicemail read
                updateVoicemailStatusInDB(1, strVMId, strStatusKey, vmGroupCode, strVMTitle);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateVoiceMailStatus] Exception : " + e);
        }
    }

    /**
     * Writes the read flag, refreshes the unread counts for open SIP groups or reloads the legacy
     * list, and notifies screens.
     */
    public void updateVoicemailStatusInDB(int status, String strVMId, String strStatusKey, int vmGroupCode, String strVMTitle) {
        try {
            String query = WorldsmartQueriesList.QUERY_VOICEMAIL_UPDATE_DETAILS;
            String[] params = new String[]{String.valueOf(status), strVMId};
            boolean insertStatus = UCCDBOperations.getInstance().executeQuery(query, params);
            // The status reported under strStatusKey covers only this VOICEMAILS update, not the
            // recents work that follows.
            StreamHandler.getInstance().setDataBaseInsertStatus(strStatusKey, insertStatus);

            boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
            if (isOpenSipUser) {
                String vmCode;
                // Builds the group key the same way getChatIdForVoicemailCode builds a chat id. A
                // code of 0 or less gives "1_my_voicemail", and code 5 with title "Sales" gives
                // "5_Sales".
                if (vmGroupCode <= 0) {
                    vmCode = "1_my_voicemail";
                } else {
                    vmCode = (vmGroupCode + "_" + strVMTitle).trim();
                }

                // Recounts the group's unread voicemails and writes that number into the recents
                // table. The recents lists are then reloaded with the unread total refreshed.
                int unreadCount = UCCDBHandler.getInstance().getUnreadCountForVMGroupVoicemails(vmCode, status);
                String strQueryRecentCall = WorldsmartQueriesList.QUERY_UPDATE_UNREAD_COUNT_FOR_GROUP_VOICEMAILS;
                strQueryRecentCall = WSUtil.doFormat(strQueryRecentCall, new String[]{String.valueOf(unreadCount), vmCode});
                UCCDBOperations.getInstance().executeQuery(strQueryRecentCall, null);

                loadRecentVoicemails(true, false, false);
            } else {
                // Legacy users have no groups, so the whole legacy list is reloaded in recents
                // form and notified, with no server call.
                loadVoicemailsForLegacyUser(true, true, false);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("vmid", strVMId);
            jsonObject.put("status", String.valueOf(status));

            // Both notifications carry the vmid and the stored status as a string.
            WSNotification.getInstance().sendNotification("ws_notification_refresh_voicemails_on_read", jsonObject.toString());
            WSNotification.getInstance().sendNotification("notification_voicemail_from_server_update", jsonObject.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateVoicemailStatusInDB] Exception :: " + e);
        }
    }

    /**
     * Chooses the icon for a recording from its crtype, picking from the outbound, ACD inbound,
     * inbound or conference drawable pairs.
     */
    public void setCallRecordingImageView(String type, ImageView callRecordingImage, int audioType) {
        // Does nothing for a null view or a null type.
        if (callRecordingImage == null || type == null) return;
        try {
            int resourceId = R.drawable.outbound_icon;
            // A non-numeric type throws here, and the catch leaves the view unchanged. A numeric
            // type outside 1 to 4 keeps the default outbound icon.
            int crType = Integer.parseInt(type);
            // audioType 2 is a wav recording
            switch (crType) {
                case 1:
                    resourceId = (audioType == 2 ? R.drawable.outbound_wav : R.drawable.outbound_icon);
                    break;
                case 2:
                    resourceId = (audioType == 2 ? R.drawable.acd_inbound_wav : R.drawable.acd_inbound_icon);
                    break;
                case 3:
                    resourceId = (audioType == 2 ? R.drawable.inbound_wav : R.drawable.inbound_icon);
                    break;
                case 4:
                    resourceId = (audioType == 2 ? R.drawable.conference_wav : R.drawable.conference_icon);
                    break;
            }
            callRecordingImage.setImageResource(resourceId);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in setCallRecordingImageView " + ex);
        }

    }

    /**
     * Returns the recordings of one direction and one sub-kind, taken from callRecordingsMap in
     * its stored order.
     */
    public ArrayList getSelectedRecordings(int recType, int subType) {
        ArrayList selectedRecALList = new ArrayList();

        try {
            HashMap<Integer, ArrayList> callRecordingsMap = getCallRecordingsMap();

            if (callRecordingsMap.size() == 0)
                return selectedRecALList;
            //Get Array list by type
            ArrayList alResultFilter = new ArrayList();

            // A recType other than OUTBOUND or INBOUND leaves the filter list empty, and the
            // method returns nothing.
            if (recType == CallRecordingFragment.OUTBOUND)
                alResultFilter = callRecordingsMap.get(CallRecordingFragment.OUTBOUND);
            else if (recType == CallRecordingFragment.INBOUND)
                alResultFilter = callRecordingsMap.get(CallRecordingFragment.INBOUND);

            if (alResultFilter == null || alResultFilter.size() <= 0)
                return selectedRecALList;

            int typeSelected = 0;
            // subType picks one crtype within the chosen direction. recType 1 maps 0 to
            // ACD_INBOUND and 1 to NONACD_INBOUND; any other recType maps 0 to NONACD_OUTBOUND and
            // 1 to CONFERENCE. Any other subType keeps 0, which only a crtype of 0 would match.
            if (recType == 1) {
                if (subType == 0) {
                    typeSelected = SmartBoxConstants.ACD_INBOUND;
                } else if (subType == 1) {
                    typeSelected = SmartBoxConstants.NONACD_INBOUND;
                }
            } else {
                if (subType == 0) {
                    typeSelected = SmartBoxConstants.NONACD_OUTBOUND;
                } else if (subType == 1) {
                    typeSelected = SmartBoxConstants.CONFERENCE;
                }
            }

            // crtype is unboxed for the comparison, so a row without it throws, and the catch
            // returns the rows matched up to that point.
            for (ContentValues cValue : (ArrayList<ContentValues>) alResultFilter) {
                //Filter needed fields only
                if (cValue != null && cValue.getAsInteger("crtype") == typeSelected)
                    selectedRecALList.add(cValue);

            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in getSelectedRecordings :: " + ex);
        }
        return selectedRecALList;
    }

    /**
     * Shows the per-item menu for a voicemail, fax or recording row and sends the chosen action to
     * the matching method.
     */
    public void showPopupToSelectOption(final Context context, final ContentValues resultValues, View popupView, final int typeFrom) {
        try {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.popupMenuStyle);
            PopupMenu popup = new PopupMenu(wrapper, popupView);
            popup.getMenuInflater().inflate(R.menu.menu_team_options, popup.getMenu());
            popup.getMenu().findItem(R.id.download).setVisible(true);
            // Download is always shown. Delete appears only when typeFrom is 12, and mark-read
            // only when typeFrom is 12 and the user is open SIP.
            popup.getMenu().findItem(R.id.delete).setVisible(typeFrom == 12);

            MenuItem menuItem = popup.getMenu().findItem(R.id.vmMarkAsRead);
            menuItem.setVisible(SoftPhoneHandler.getInstance().isOpenSipUser() && typeFrom == 12);

            // Status 1 shows the make-read title; any other value, including a missing status,
            // shows make-unread.
            if (resultValues.containsKey("status") && resultValues.getAsInteger("status") == 1) {
                menuItem.setTitle(R.string.txt_make_vm_read);
            } else {
                menuItem.setTitle(R.string.txt_make_vm_un_read);
            }

            popup.setOnMenuItemClickListener(item -> {
                try {
                    int itemId = item.getItemId();
                    if (itemId == R.id.vmMarkAsRead) {
                        //Add to mark as read or unread depending upon status
                        sendReqForVoicemailRead(resultValues);
                    } else if (itemId == R.id.download) {
                        processDownload(resultValues, typeFrom);
                    } else if (itemId == R.id.delete) {
                        //Delete audio from list
                        ArrayList<ContentValues> alObj = new ArrayList<>();
                        alObj.add(resultValues);
                        // A single delete goes through the same confirmation dialog and request as
                        // a bulk delete.
                        sendServerReqForDeleteVoicemails(context, alObj);
                    }
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[showPopupToSelectOption] setOnMenuItemClickListener click Exception :: " + ex);
                }
                // Returning false leaves the click unconsumed, so the menu's default handling
                // still runs.
                return false;
            });

            popup.show();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showPopupToSelectOption] Exception :: " + ex);
        }

    }

    /**
     * Builds a download link and file name for the row's kind and passes them to
     * MediaDownloadHandler's download-manager path.
     */
    public void processDownload(ContentValues resultValues, int typeFrom) {
        try {
            String folderNames = "";
            JSONObject jsObj = new JSONObject();
            switch (typeFrom) {
                case 12:
                // Both case values take the voicemail path. The file is named after fromaddress,
                // or fromuser when fromaddress is absent; for open SIP users the agent's name
                // replaces it when an agent record exists.
                case 21072022:
                    //For voicemail download and we get voicemails list
                    String strDownloadURL = getVoicemailDownloadURL(resultValues);
                    if (strDownloadURL == null)
                        return;

                    int vmFileFlag = resultValues.getAsInteger("vmFileFlag");
                    String strUserName = resultValues.getAsString("fromaddress");
                    if (strUserName == null)
                        strUserName = resultValues.getAsString("fromuser");

                    boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
                    if (isOpenSipUser) {
                        ContentValues agentDetails = ContactsHandler.getInstance().getAgentDetails(strUserName);
                        if (agentDetails != null)
                            strUserName = ContactsHandler.getInstance().getAgentName(agentDetails);
                    }

                    jsObj.put("link", strDownloadURL);
                    // vmFileFlag 1 names the file .mp3 and any other value .wav. A missing flag
                    // throws on unboxing, and the catch ends the download.
                    jsObj.put("filename", strUserName + (vmFileFlag == 1 ? ".mp3" : ".wav"));
                    folderNames = "voicemail";
                    break;
                case 25:
                    //For Fax download Here
                    String strDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
                    // Same URL as sendWebReqForFaxDownload, but the file goes through
                    // downloadFilesFromServerUsingDownloadManager instead of downloadImage.
                    String originParam = "?origin=download_play_communications" + "&filename=" + resultValues.getAsString("faxfile") + "&faxtype=" + resultValues.getAsString("type") + "&actFilename=" + resultValues.getAsString("faxfile") + "&communication_type=faxdownload&faxid=" + resultValues.getAsString("faxid");

                    String strDownloadLink = strDomain + "/Mobile/mobile_jspmediator.jsp" + originParam;
                    jsObj.put("link", strDownloadLink);
                    jsObj.put("filename", resultValues.getAsString("faxfile"));
                    jsObj.put("extension", ".pdf");
                    jsObj.put("faxid", resultValues.getAsString("faxid"));
                    folderNames = "fax";
                    break;
                case 27:
                    //For call recordings download here

                    String strCallRecordingType = "";
                    // Same crtype-to-calltype mapping as sendWebReqForCallRecordingsDownload. The
                    // file is named after fromname with .mp3.
                    int crType = resultValues.getAsInteger("crtype");
                    if (crType == SmartBoxConstants.NONACD_INBOUND)
                        strCallRecordingType = "nonacdinbound";
                    else if (crType == SmartBoxConstants.CONFERENCE)
                        strCallRecordingType = "conference";
                    else if (crType == SmartBoxConstants.NONACD_OUTBOUND)
                        strCallRecordingType = "outbound";

                    String strBaseDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
                    String originParamCall = "?origin=download_play_communications" + "&filename=" + resultValues.getAsString("filename") + "&calltype=" + strCallRecordingType + "&pathflag=" + resultValues.getAsString("pathflag") + "&communication_type=crdownload";

                    String strDownloadUrl = strBaseDomain + "/Mobile/mobile_jspmediator.jsp" + originParamCall;

                    // Also writes type and url onto the caller's row, as
                    // sendWebReqForCallRecordingsDownload does.
                    resultValues.put("type", "callrecording");
                    resultValues.put("url", strDownloadUrl);

                    jsObj.put("link", strDownloadUrl);
                    jsObj.put("filename", resultValues.getAsString("fromname") + ".mp3");
                    folderNames = "callrecordings";
                    break;
            }
            // A lambda can capture only effectively final locals, so folderNames is copied once
            // the switch is finished. The download then runs on the application's executor rather
            // than the caller's thread.
            String finalFolderNames = folderNames;
            StreamsApplication.getInstance().executorService.execute(() -> MediaDownloadHandler.getInstance().downloadFilesFromServerUsingDownloadManager(jsObj.toString(), finalFolderNames));
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[processDownload] Exception :: " + ex);
        }
    }

    /**
     * Turns a JSON request description into header pairs and a positional params array, and runs
     * WebServerInteraction with them on the APPMediator pool.
     */
    public void sendServerReqForVoicemailsList(JSONObject jsonObject) {
        try {
            WSLog.writeInfoLog(TAG, "[sendServerReqForVoicemailsList]:  requestParams :: " + jsonObject);
            int strSiteId = WSSharePreferences.getInstance().getIntParam("siteid");

            int messageOffset = 0;
            // Every field is optional. offset, type and req_type default to 0, and vm_code,
            // vm_title and vmid default to null.
            if (jsonObject.has("offset"))
                messageOffset = jsonObject.getInt("offset");

            String strVMId = null;
            if (jsonObject.has("vmid"))
                strVMId = jsonObject.getString("vmid");

            String strVMCode = null;
            if (jsonObject.has("vm_code"))
                strVMCode = jsonObject.getString("vm_code");

            String strVMTitle = null;
            if (jsonObject.has("vm_title"))
                strVMTitle = jsonObject.getString("vm_title");

            int requestType = 0;
            if (jsonObject.has("type"))
                requestType = jsonObject.getInt("type");

            int workerId = 0;
            if (jsonObject.has("req_type"))
                workerId = jsonObject.getInt("req_type");
            //Prepare Header Name Value Pairs
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(requestType)));
            nameValuePairs.add(new BasicNameValuePair("siteid", String.valueOf(strSiteId)));
            // Type 3 asks for one voicemail, so it sends vm_code and vmid and no offset. Type 2
            // adds vm_code to the paged request. Other types send only type, siteid and offset.
            if (requestType != 3)
                nameValuePairs.add(new BasicNameValuePair("offset", String.valueOf(messageOffset)));
            if (requestType == 2) {
                nameValuePairs.add(new BasicNameValuePair("vm_code", strVMCode));
            } else if (requestType == 3) {
                nameValuePairs.add(new BasicNameValuePair("vm_code", strVMCode));
                nameValuePairs.add(new BasicNameValuePair("vmid", strVMId));
            }
            //Prepare Params
            String[] params = new String[]{String.valueOf(workerId), WebPageURLS.WS_VOICEMAIL_DETAILS, strVMCode, strVMTitle, strVMId};
            // params is positional: 0 is req_type, 1 the details URL, 2 vm_code, 3 vm_title, 4
            // vmid, and an optional 5 the DELETE_VOICEMAIL marker. insertVoicemailsInDB reads 2, 3
            // and 5 and insertVoicemailTranscriptInDB reads 4, so this order must be kept.
            if (jsonObject.has("DELETE_VOICEMAIL") && jsonObject.getBoolean("DELETE_VOICEMAIL")) {
                params = new String[]{String.valueOf(workerId), WebPageURLS.WS_VOICEMAIL_DETAILS, strVMCode, strVMTitle, strVMId, "DELETE_VOICEMAIL"};
            }
            WebServerInteraction webObj = new WebServerInteraction();
            webObj.headerNameValuePairs = nameValuePairs;
            webObj.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), params);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendServerReqForVoicemailsList] Error :: " + e);
        }
    }

    public void loadVmUnReadCountFromDB() {
        try {
            // The cached rows are cleared first, so a failed query leaves a total of zero rather
            // than old counts.
            vmUnReadCountList.clear();
            String strQuery = WorldsmartQueriesList.QUERY_UNREAD_COUNT_FROM_RECENTS_VOICEMAILS_SQLITE;
            ArrayList<ContentValues> unReadCountList = UCCDBOperations.getInstance().getLocalList(strQuery, null);
            if (unReadCountList != null && !unReadCountList.isEmpty()) {
                vmUnReadCountList.addAll(unReadCountList);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadVmUnReadCountFromDB] Exception :: " + e);
        }
    }

    public int getVMUnReadCount() {
        int count = 0;
        try {
            // Sums each row's unreadcount, so rows of 2, 0 and 5 give 7. A row without the column
            // throws on unboxing, and the sum reached so far is returned.
            for (ContentValues tempValue : vmUnReadCountList) {
                int unreadCount = tempValue.getAsInteger("unreadcount");
                count = count + unreadCount;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getVMUnReadCount] Exception :: " + e);
        }
        return count;
    }

    public ArrayList<ContentValues> getRecentsVoicemailsList(Integer voicemailType) {
        // A missing key yields a new empty list that is not stored, so adding to it does not
        // change the map.
        ArrayList<ContentValues> list = recentsVoicemailsList.get(voicemailType);
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setRecentsVoicemailsList(Integer type, ArrayList<ContentValues> recentsVoicemailsList) {
        // Replaces any list already stored under that key.
        this.recentsVoicemailsList.put(type, recentsVoicemailsList);
    }

    /**
     * Rebuilds the two recents voicemail lists from the database for open SIP users. For legacy
     * users it reloads the legacy list and asks the server for it instead.
     */
    public void loadRecentVoicemails(boolean isUnreadCountNotified, boolean isSelectFirstItem, boolean isCheckPresent) {
        try {
            // Cleared up front. For legacy users the map stays empty, because that branch fills
            // voicemailsList instead.
            recentsVoicemailsList.clear();
            String strQueryRecentCall;
            ArrayList<ContentValues> finalList = new ArrayList<>();

            boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
            if (isOpenSipUser) {
                strQueryRecentCall = WorldsmartQueriesList.QUERY_RECENTS_SHARED_VOICEMAILS_LIST;

                ArrayList<ContentValues> loadedList = UCCDBOperations.getInstance().getLocalList(strQueryRecentCall);
                if (loadedList != null && !loadedList.isEmpty()) {
                    finalList.addAll(loadedList);
                }
                // 2 is the shared voicemails list
                setRecentsVoicemailsList(2, finalList);

                int END_LIMIT = 0;
                strQueryRecentCall = WorldsmartQueriesList.QUERY_RECENTS_MY_VOICEMAILS_LIST;

                ArrayList<ContentValues> list = UCCDBOperations.getInstance().getLocalList(strQueryRecentCall);
                // Fallback chain for the user's own voicemails: stored recents rows first, then
                // the first stored voicemail of group 0 reshaped into a recents row, then a
                // placeholder. For open SIP users, key 1 therefore always holds at least one row.
                if (list == null || list.isEmpty()) {
                    strQueryRecentCall = WorldsmartQueriesList.QUERY_VOICEMAILS_LIST_FROM_SQLITE;
                    strQueryRecentCall = strQueryRecentCall.replace("REPLACE_VM_CODE", "where vm_code = 0");
                    strQueryRecentCall += " LIMIT 1";

                    ArrayList<ContentValues> alVoiceMails = UCCDBOperations.getInstance().getLocalList(strQueryRecentCall);
                    if (alVoiceMails != null && !alVoiceMails.isEmpty()) {
                        list = new ArrayList<>(Collections.singleton(UCCDBHandler.getInstance().prepareVoiceMailData(alVoiceMails.get(0), true)));
                    }
                }

                if (list == null || list.isEmpty()) {
                    // The placeholder carries group "0" and the "My Voicemails" title in extramsg,
                    // the same defaults that processOnClickVoiceMailBuddy applies.
                    ContentValues cvObj = new ContentValues();
                    cvObj.put("filtertype", "4");
                    cvObj.put("recent_type", 4);

                    JSONObject obj = new JSONObject();
                    obj.put("vm_code", "0");
                    obj.put("vm_title", "My Voicemails");
                    cvObj.put("extramsg", obj.toString());

                    list = new ArrayList<>(Collections.singleton(cvObj));
                } else {
                    ContentValues tempValue = list.get(END_LIMIT);
                    list.set(END_LIMIT, tempValue);
                }

                // 1 is the my voicemails list
                setRecentsVoicemailsList(1, list);
                WSLog.writeInfoLog(TAG, "[loadRecentsVoicemails] loadedList :: " + finalList.size() + ", initialLimit :: " + END_LIMIT);

                // The cached unread counts are refreshed before the reload notification, so
                // listeners read current totals.
                if (isUnreadCountNotified) {
                    getInstance().loadVmUnReadCountFromDB();
                    WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
                }

                // When asked, also requests the first page of type 1 voicemails from the server.
                if (isCheckPresent) {
                    JSONObject requestParams = new JSONObject();
                    requestParams.put("req_type", 6092025);
                    requestParams.put("type", 1);
                    requestParams.put("offset", 0);
                    sendServerReqForVoicemailsList(requestParams);
                }
            } else {
                //For Legacy Voicemails List
                getInstance().loadVoicemailsForLegacyUser(false, true, true);
            }
        } catch (Exception ex) {
            WSLog.writeInfoLog(TAG, "[loadRecentsVoicemails] Exception :: " + ex);
        }
    }

    public void loadVoicemailList(String strVMCode, String strVMTitle, boolean isAllRead, boolean requestFromServer) {
        try {
            // All the work runs on the application's executor, and only open SIP users get
            // anything here.
            StreamsApplication.getInstance().executorService.execute(() -> {
                try {
                    boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
                    if (isOpenSipUser) {
                        // With isAllRead the current list is kept and the loaded rows are
                        // appended; otherwise it is cleared first.
                        if (!isAllRead)
                            getVoicemailsList().clear();

                        ArrayList<ContentValues> finalList = new ArrayList<>();
                        String strQuery = WorldsmartQueriesList.QUERY_VOICEMAILS_LIST_FROM_SQLITE;

                        // A blank code or the "Voicemails" title removes the filter and loads
                        // every group; otherwise only rows of that vm_code are loaded. strVMCode
                        // must not be null, since isBlank would throw inside the task.
                        if (strVMCode.isBlank() || (strVMTitle != null && strVMTitle.equals("Voicemails"))) {
                            strQuery = strQuery.replace("REPLACE_VM_CODE", "");
                        } else {
                            strQuery = strQuery.replace("REPLACE_VM_CODE", "where vm_code = " + strVMCode);
                        }

                        WSLog.writeInfoLog(TAG, "[loadVoicemailList]: strVMCode " + strVMCode + ", strVMTitle :: " + strVMTitle);

                        ArrayList<ContentValues> loadedList = UCCDBOperations.getInstance().getLocalList(strQuery);
                        if (!loadedList.isEmpty()) {
                            finalList.addAll(loadedList);
                        }

                        WSLog.writeInfoLog(TAG, "[loadVoicemailList]: finalList size :: " + finalList.size());

                        if (!finalList.isEmpty())
                            setVoicemailsList(finalList);

                        // When the server will be asked and nothing is stored, the notification is
                        // held back. insertVoicemailsInDB sends it once the reply is handled, even
                        // when the reply is empty.
                        if (!finalList.isEmpty() || !requestFromServer)
                            WSNotification.getInstance().sendNotification("notification_voicemail_fromdb_update", "");

                        if (requestFromServer) {
                            JSONObject requestParams = new JSONObject();
                            requestParams.put("req_type", 12);
                            // The "Voicemails" title asks for type 4 and any other title for type
                            // 2 with the group code; strVMTitle must not be null on this path.
                            requestParams.put("type", strVMTitle.equalsIgnoreCase("Voicemails") ? 4 : 2);
                            requestParams.put("vm_code", strVMCode);
                            requestParams.put("offset", 0);
                            requestParams.put("vm_title", strVMTitle);

                            sendServerReqForVoicemailsList(requestParams);
                        }
                    }
                } catch (Exception ex) {
                    WSLog.writeInfoLog(TAG, "[loadVoicemailHistoryList] Exception :: " + ex);
                }
            });
        } catch (Exception ex) {
            WSLog.writeInfoLog(TAG, "[loadGroupVoicemails] Exception :: " + ex);
        }
    }

    public void sendServerReqForLegacyVoicemailsList() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Asks for legacy voicemails with type 4. In org.json, put with a null value removes
            // the key, so the request carries no vm_code. The "Legacy_Recents" title comes back as
            // params[3] and makes insertVoicemailsInDB reload the list in recents form.
            jsonObject.put("req_type", 12);
            jsonObject.put("type", 4);
            jsonObject.put("vm_code", null);
            jsonObject.put("offset", 0);
            jsonObject.put("vm_title", "Legacy_Recents");
            sendServerReqForVoicemailsList(jsonObject);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendServerReqForLegacyVoicemailsList] Error :: " + e);
        }
    }

    public void loadVoicemailsForLegacyUser(boolean isNotify, boolean isFromRecents, boolean requestFromServer) {
        try {
            // Reads the whole stored voicemail table. The list is cleared only after the read, so
            // a failed read keeps the old contents.
            ArrayList<ContentValues> alVoiceMails = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_VOICEMAILS_LIST_FROM_SQLITE);
            voicemailsList.clear();

            ArrayList<ContentValues> list = new ArrayList<>();
            // isFromRecents reshapes each row through prepareVoiceMailData with true; otherwise
            // the rows are used as read.
            if (isFromRecents) {
                for (ContentValues tempValue : alVoiceMails) {
                    list.add(UCCDBHandler.getInstance().prepareVoiceMailData(tempValue, true));
                }
            } else {
                list.addAll(alVoiceMails);
            }

            setVoicemailsList(list);
            // Notifies only when isNotify is set and either rows were found or no server request
            // follows. The raw rows go along with the voicemail notification.
            if ((isNotify && !list.isEmpty()) || (!requestFromServer && isNotify)) {
                WSNotification.getInstance().sendNotification("notification_voicemail_fromdb_update", "Voicemails loaded from DB.", alVoiceMails);
                WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
            }

            if (requestFromServer) {
                sendServerReqForLegacyVoicemailsList();
            }
        } catch (Exception ex) {
            WSLog.writeInfoLog(TAG, "[loadVoicemails] Exception :: " + ex);
        }
    }

    /**
     * Looks for a stored transcript on the application's executor and either announces it or asks
     * the server for it.
     */
    public void loadVoicemailTranscript(String strVMCode, String strVMId) {
        StreamsApplication.getInstance().executorService.execute(() -> {
            try {
                String strQuery = WorldsmartQueriesList.QUERY_VOICEMAIL_TRANSCRIPT_MESSAGE_FROM_DB;
                ArrayList<ContentValues> transcriptList = UCCDBOperations.getInstance().getLocalList(strQuery, strVMId);
                WSLog.writeInfoLog(TAG, "[loadVoicemailTranscript]: vmId :: " + strVMId + ", transcriptList: " + transcriptList);

                String transcriptMessage = null;
                if (transcriptList != null && !transcriptList.isEmpty()) {
                    ContentValues cv = transcriptList.get(0);
                    transcriptMessage = cv.getAsString("vm_transcript_message");
                }

                // A missing, blank or literal "null" transcript leads to a type 3 server request
                // for that voicemail instead of a notification.
                if (transcriptMessage == null || transcriptMessage.isBlank() || transcriptMessage.equalsIgnoreCase("null")) {
                    WSLog.writeInfoLog(TAG, "[loadVoicemailTranscript] No Transcript found for vmid=" + strVMId);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("req_type", 30082025);
                    jsonObject.put("type", 3);
                    jsonObject.put("vm_code", strVMCode);
                    jsonObject.put("vmid", strVMId);
                    sendServerReqForVoicemailsList(jsonObject);
                } else {
                    JSONObject obj = new JSONObject();
                    obj.put("vmid", strVMId);
                    obj.put("vm_transcript_message", transcriptMessage);

                    // A found transcript is announced on the main thread through a Handler bound
                    // to the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> WSNotification.getInstance().sendNotification("ws_notification_voicemail_transcript_available", obj.toString()));
                }
            } catch (Exception ex) {
                WSLog.writeInfoLog(TAG, "[loadVoicemailTranscript] Exception :: " + ex);
            }
        });
    }

    /**
     * Turns a page of server voicemails into WS_UCC_RECENTCHATS rows and reloads the recents lists
     * from them.
     */
    public void insertVoicemailsInRecentsDB(String strMessage) {
        try {
            // For an empty reply or empty list, the recents screens are reloaded as they stand and
            // the load_more_recent_voicemails flag is set to false.
            if (strMessage == null || strMessage.trim().isEmpty()) {
                WSLog.writeErrLog(TAG, "[insertVoicemailsInRecentsDB] Empty JSON response");
                WSNotification.getInstance().sendNotification("notification_update_recents_reload", "");
                WSSharePreferences.getInstance().setBoolParam("load_more_recent_voicemails", false);
                return;
            }

            JSONObject msgObj = new JSONObject(strMessage);
            JSONArray voicemailHistoryArray = msgObj.optJSONArray("vmailHistoryList");

            if (voicemailHistoryArray == null || voicemailHistoryArray.length() <= 0) {
                WSLog.writeErrLog(TAG, "[insertVoicemailsInRecentsDB] -- NO VOICEMAILS FROM SERVER -- ");
                WSNotification.getInstance().sendNotification("notification_update_recents_reload", "");
                WSSharePreferences.getInstance().setBoolParam("load_more_recent_voicemails", false);
                return;
            }

            ArrayList<ContentValues> insertList = new ArrayList<>();
            boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
            for (int i = 0; i < voicemailHistoryArray.length(); i++) {
                JSONObject jsonObject = voicemailHistoryArray.getJSONObject(i);

                ContentValues cvObj = new ContentValues();
                JSONObject extraMsgObj = new JSONObject();
                JSONObject msgObject = new JSONObject();

                String vmCode = jsonObject.optString("vm_code");
                String vmTitle = jsonObject.optString("vm_title");
                String strFromAddress = jsonObject.optString("fromaddress");
                // Each server voicemail becomes a recents row whose chatid comes from
                // getChatIdForVoicemailCode: a group key for open SIP users, a sid or user name
                // for legacy users.
                String strChatId = getInstance().getChatIdForVoicemailCode(strFromAddress, "", vmCode, vmTitle);

                cvObj.put("chatid", strChatId);

                String strDateTime = jsonObject.optString("datetime");
                // The formatted server time fills both the message's vmtime and the row's
                // chatdate.
                String strCurrentTime = DateUtils.getInstance().getVoiceMailsFormattedDateTime(strDateTime);
                msgObject.put("size", jsonObject.optString("size"));
                msgObject.put("duration", jsonObject.optString("duration"));
                msgObject.put("vmtime", strCurrentTime);
                msgObject.put("vmid", jsonObject.optString("vmid"));

                extraMsgObj.put("vmid", jsonObject.optString("vmid"));
                extraMsgObj.put("agentmsgid", jsonObject.optString("agentmsgid"));
                extraMsgObj.put("firstname", jsonObject.optString("firstname"));
                extraMsgObj.put("lastname", jsonObject.optString("lastname"));

                if (isOpenSipUser) {
                    // Open SIP rows with no group code are filed under group 0.
                    if (vmCode.isBlank()) {
                        vmCode = "0";
                    }
                    extraMsgObj.put("vm_code", vmCode);
                    extraMsgObj.put("vm_title", vmTitle);
                }

                cvObj.put("msg", msgObject.toString());
                cvObj.put("extramsg", extraMsgObj.toString());
                cvObj.put("tname", strFromAddress);
                cvObj.put("fromuser", strFromAddress);
                cvObj.put("chatdate", strCurrentTime);
                cvObj.put("unreadcount", jsonObject.optString("vmUnReadCount"));
                // msgtype 41, filtertype "4" and recent_type 4 match the values that
                // deleteVoicemailFromDB and the placeholder row in loadRecentVoicemails use for
                // voicemail recents rows.
                cvObj.put("msgtype", 41);
                cvObj.put("filtertype", "4");
                cvObj.put("recent_type", 4);
                insertList.add(cvObj);
            }

            if (insertList.isEmpty())
                return;

            UCCDBOperations.getInstance().insertOrReplaceDataInDB("WS_UCC_RECENTCHATS", insertList);
            // A batch of fewer than 40 rows sets the load-more flag to false; a batch of 40 or
            // more leaves it as it was.
            if (insertList.size() < 40)
                WSSharePreferences.getInstance().setBoolParam("load_more_recent_voicemails", false);

            loadRecentVoicemails(true, false, false);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[insertVoicemailsInRecentsDB] Exception :: " + e);
        }
    }

    /**
     * Stores one server page of voicemails in VOICEMAILS, assigns each to a group for open SIP
     * users, and reloads the matching in-memory list.
     */
    public void insertVoicemailsInDB(String strMessage, String[] params) {
        try {
            if (strMessage == null || strMessage.trim().isEmpty()) {
                WSLog.writeErrLog(TAG, "[insertVoicemailsInDB] Empty JSON response FROM SERVER");
                return;
            }
            WSLog.writeInfoLog(TAG, "insertVoicemailsInDB: params :: " + Arrays.toString(params));
            JSONObject msgObj = new JSONObject(strMessage);
            JSONArray voicemailArray = msgObj.optJSONArray("vmailHistoryList");

            // params[2] and params[3] carry the requested group code and title, in the layout set
            // by sendServerReqForVoicemailsList.
            String strVMCode = params[2];
            String strVMTitle = params[3];
            // Only the six-element form ending in the marker counts as a delete follow-up.
            boolean isDeleteRequest = params.length == 6 && params[5] != null && params[5].equals("DELETE_VOICEMAIL");
            if (voicemailArray == null || voicemailArray.length() <= 0) {
                WSLog.writeErrLog(TAG, "[insertVoicemailsInDB] -- NO VOICEMAILS LIST FROM SERVER -- ");
                // An empty list still posts the voicemail update notification on the main thread,
                // so a screen whose local load held its notification back still gets one.
                new Handler(Looper.getMainLooper()).post(() -> WSNotification.getInstance().sendNotification("notification_voicemail_fromdb_update", "NO VOICEMAILS FROM SERVER"));
                return;
            }

            ArrayList<ContentValues> insertList = new ArrayList<>();

            boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();

            for (int i = 0; i < voicemailArray.length(); i++) {
                JSONObject jsonObject = voicemailArray.getJSONObject(i);

                ContentValues cvObj = new ContentValues();
                cvObj.put("vmid", jsonObject.optString("vmid"));
                cvObj.put("msgid", jsonObject.optString("msgid"));
                cvObj.put("agentmsgid", jsonObject.optString("agentmsgid"));
                cvObj.put("fromaddress", jsonObject.optString("fromaddress"));
                cvObj.put("status", jsonObject.optString("status"));
                cvObj.put("duration", jsonObject.optString("duration"));
                cvObj.put("vmFileFlag", jsonObject.optString("vmFileFlag"));
                cvObj.put("size", jsonObject.optString("size"));
                cvObj.put("evuuid", jsonObject.optString("evuuid"));
                cvObj.put("broadcast", jsonObject.optString("broadcast"));
                cvObj.put("filename", jsonObject.optString("filename"));

                // getInt also accepts a numeric string. A missing key gives group 0 and an empty
                // title.
                int vmCode = jsonObject.has("vm_code") ? jsonObject.getInt("vm_code") : 0;
                String vmTitle = jsonObject.has("vm_title") ? jsonObject.getString("vm_title") : "";

                if (isOpenSipUser) {
                    // Group choice for open SIP rows: the row's own code and title when the code
                    // is positive and the title not blank; otherwise the requested code when it is
                    // positive and the title non-null; otherwise group 0, "My Voicemails". A
                    // non-numeric request code throws, and the catch drops the whole batch.
                    if (vmCode > 0 && !vmTitle.isBlank()) {
                        cvObj.put("vm_title", vmTitle);
                        cvObj.put("vm_code", vmCode);
                    } else if (strVMCode != null && !strVMCode.isBlank() && Integer.parseInt(strVMCode) > 0 && strVMTitle != null) {
                        cvObj.put("vm_title", strVMTitle);
                        cvObj.put("vm_code", strVMCode);
                    } else {
                        cvObj.put("vm_title", "My Voicemails");
                        cvObj.put("vm_code", "0");
                    }
                }

                cvObj.put("from_agentid", jsonObject.optString("fromaddress"));
                // The sender's sid is looked up from fromaddress, and the same address is also
                // kept as from_agentid.
                cvObj.put("sid", ContactsHandler.getInstance().getSid(jsonObject.optString("fromaddress")));

                String strDateTime = jsonObject.optString("datetime");
                String strCurrentTime = DateUtils.getInstance().getVoiceMailsFormattedDateTime(strDateTime);
                cvObj.put("vmtime", strCurrentTime);
                // One formatted time fills both vmtime and datetime.
                cvObj.put("datetime", strCurrentTime);
                // The server's msgmailbox becomes the mailboxid that the download and delete
                // requests read.
                cvObj.put("mailboxid", jsonObject.optString("msgmailbox"));

                insertList.add(cvObj);

                // For a delete follow-up, the last row of the reply becomes the group's recents
                // entry.
                if (isDeleteRequest && i == voicemailArray.length() - 1) {
                    insertLastVoicemailInRecentsForDelete(cvObj);
                }
            }

            // The "Legacy_Recents" title set by sendServerReqForLegacyVoicemailsList makes the
            // legacy reload reshape rows for recents.
            boolean isLegacyRecents = strVMTitle != null && strVMTitle.equals("Legacy_Recents");

            if (insertList.isEmpty())
                return;

            UCCDBOperations.getInstance().insertOrReplaceDataInDB("VOICEMAILS", insertList);
            if (isOpenSipUser) {
                // Open SIP users reload the requested group with the list cleared first and no new
                // server call. Legacy users reload the full list with notification turned on.
                loadVoicemailList(strVMCode, strVMTitle, false, false);
            } else {
                loadVoicemailsForLegacyUser(true, isLegacyRecents, false);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[insertVoicemailsInDB] Exception :: " + e);
        }
    }

    /**
     * Writes one voicemail row into the recents table as its group's entry, with the group's
     * unread count attached.
     */
    private void insertLastVoicemailInRecentsForDelete(ContentValues cvObj) {
        try {
            // A missing or blank vm_code becomes "0", and the chat id then follows
            // getChatIdForVoicemailCode, so group 0 maps to "1_my_voicemail".
            String strVMCode = cvObj.containsKey("vm_code") ? cvObj.getAsString("vm_code") : "0";
            strVMCode = strVMCode.isBlank() ? "0" : strVMCode;
            String strVMTitle = cvObj.containsKey("vm_title") ? cvObj.getAsString("vm_title") : "";

            String strChatId = getInstance().getChatIdForVoicemailCode("", "", strVMCode, strVMTitle);
            // The unread count for the group key is stored on the row first. The row is then
            // reshaped with prepareVoiceMailData(..., false) and written as a one-element list.
            int unreadVmCount = UCCDBHandler.getInstance().getUnreadCountForVMGroupVoicemails(strChatId, 2);
            cvObj.put("unreadcount", unreadVmCount);

            cvObj = UCCDBHandler.getInstance().prepareVoiceMailData(cvObj, false);
            UCCDBOperations.getInstance().insertOrReplaceDataInDB("WS_UCC_RECENTCHATS", new ArrayList<>(Collections.singleton(cvObj)));

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[insertLastVoicemailInRecentsForDelete] Exception :: " + e);
        }
    }

    public void insertVoicemailTranscriptInDB(String strMessage, String[] params) {
        try {
            // vmid comes from params[4], the slot that sendServerReqForVoicemailsList fills from
            // the request's vmid.
            String strVMId = params[4];
            String strVMTranscript = "";
            if (strMessage != null && !strMessage.trim().isEmpty()) {
                JSONObject msgObj = new JSONObject(strMessage);
                JSONObject vmailTranscriptObj = msgObj.has("vmailTranscript") ? msgObj.getJSONObject("vmailTranscript") : null;
                // The transcript is stored only when the key exists, is not JSON null and is not
                // blank after trimming.
                if (vmailTranscriptObj != null && vmailTranscriptObj.has("transcript") && !vmailTranscriptObj.isNull("transcript")) {
                    strVMTranscript = vmailTranscriptObj.optString("transcript", "").trim();
                    if (!strVMTranscript.isBlank()) {
                        String query = WorldsmartQueriesList.QUERY_VOICEMAIL_UPDATE_TRANSCRIPT_DETAILS;
                        String[] queryParams = {strVMTranscript, strVMId};
                        boolean insertStatus = UCCDBOperations.getInstance().executeQuery(query, queryParams);
                        WSLog.writeInfoLog(TAG, "[insertVoicemailTranscriptInDB] insertStatus: " + insertStatus);
                    }
                }
            }

            // The notification goes out on every path that reaches here, carrying "" when no
            // transcript was found, so the screen waiting on this vmid always gets an answer.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("vmid", strVMId);
            jsonObject.put("vm_transcript_message", strVMTranscript);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> WSNotification.getInstance().sendNotification("ws_notification_voicemail_transcript_available", jsonObject.toString()));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[insertVoicemailTranscriptInDB] Exception :: " + e);
        }
    }
    /**
     * Reports whether any call is active, so callers can keep the player from starting while one
     * is.
     */
    public boolean verifyCallsStatusForPlayer(boolean showDailog) {
        try {
            // Any softphone call, any ConnectMe room or a native call counts as busy. The method
            // then returns true, with an optional toast on the application context.
            if (!SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty() ||
                    !ConnectMeHandler.getInstance().getRoomList().isEmpty() ||
                    NativeCallHandler.getInstance().isOnNativeCall()) {
                if (showDailog) {
                    String strMessage = "Phone/Streams Calls are in active. Please try again.";
                    DialogUtils.getDialogInstance().showToast(StreamsApplication.getInstance(), strMessage);
                }
                return true;
            }
        } catch (Exception ex) {
            // An exception while checking is logged and reported as not busy.
            WSLog.writeErrLog(TAG, "[verifyCallsStatusForPlayer] Exception :: " + ex);
        }
        return false;
    }
    /**
     * Builds the mediator URL used by both voicemail download paths.
     */
    private String getVoicemailDownloadURL(ContentValues resultValues) {
        try {
            String domain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String originParam = "?origin=download_play_communications&";
            boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
            // Legacy users send mailboxid, mailboxno, vmid, and msgid as both agtmsgid and
            // filename. Open SIP users send the mailbox under several names plus vmid as uniqueid
            // and the VMAIL request type. Both forms end with the voicemaildownload type.
            if (!isOpenSipUser) {
                originParam = originParam + "mailboxid=" + resultValues.getAsString("mailboxid") + "&mailboxno=" + resultValues.getAsString("mailboxid") + "&vmid=" + resultValues.getAsString("vmid") + "&agtmsgid=" + resultValues.getAsString("msgid") + "&playVM=false&filename=" + resultValues.getAsString("msgid");
            } else {
                originParam = originParam + "mailbox=" + resultValues.getAsString("mailboxid") + "&mailboxno=" + resultValues.getAsString("mailboxid") + "&vmid=" + resultValues.getAsString("vmid") + "&uniqueid=" + resultValues.getAsString("vmid") + "&agtmsgid=" + resultValues.getAsString("msgid") + "&playVM=false&filename=" + resultValues.getAsString("msgid") + "&commreqtype=VMAIL&vmextn=" + resultValues.getAsString("mailboxid") + "&sharedvmailbox=" + resultValues.getAsString("mailboxid");
            }

            originParam += "&communication_type=voicemaildownload";
            return domain + "/Mobile/mobile_jspmediator.jsp" + originParam;
        } catch (Exception e) {
            // This null is the value that sendServerReqForDownloadVoicemail and processDownload
            // check before going on.
            WSLog.writeErrLog(TAG, "[getVoicemailDownloadURL] Exception :: " + e);
            return null;
        }
    }

    /**
     * Opens the right screen when a voicemail entry in recents is tapped.
     */
    public void processOnClickVoiceMailBuddy(Context context, ContentValues contentValues, String type, int directFlag) {
        Intent intent;
        Bundle extras = new Bundle();
        try {
            boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
            // Three routes: legacy rows of type "4" open the player on that voicemail, open SIP
            // rows open their group's voicemail list, and other legacy rows open a chat screen.
            if (!isOpenSipUser && Objects.equals(type, "4")) {
                // The recents row is rebuilt into voicemail fields from its extramsg before it is
                // handed to the player.
                contentValues = getVMContentValues(contentValues);
                intent = new Intent(context, PlayerActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("type", "voicemail");
                intent.putExtra("contentvalues", contentValues);
            } else {
                if (isOpenSipUser) {
                    String strExtraMsg = contentValues.getAsString("extramsg");
                    JSONObject extraMsgObj = new JSONObject(strExtraMsg);
                    String strVMCode = extraMsgObj.has("vm_code") ? extraMsgObj.getString("vm_code") : null;
                    // A missing or empty group falls back to code "0" and the title "My
                    // Voicemails".
                    if (strVMCode == null || strVMCode.isEmpty())
                        strVMCode = "0";

                    String strVMTitle = extraMsgObj.has("vm_title") ? extraMsgObj.getString("vm_title") : null;
                    if (strVMTitle == null || strVMTitle.isEmpty())
                        strVMTitle = "My Voicemails";

                    intent = new Intent(context, VoicemailsActivity.class);
                    intent.putExtra("title", strVMTitle);
                    intent.putExtra("vm_code", strVMCode);
                } else {
                    ContentValues agentDetails = ContactsHandler.getInstance().getAgentDetails(contentValues.getAsString("tname"));
                    WSLog.writeInfoLog(TAG, "WS_RECENT_TYPE_PSTN :: " + agentDetails + "\n" + contentValues.getAsString("tname"));
                    // Without an agent record the contact is treated as a phone number: special
                    // characters are trimmed and the sid is left empty.
                    if (agentDetails == null) {
                        String strContact = contentValues.getAsString("tname");
                        strContact = SoftPhoneHandler.getInstance().trimSpecialChars(strContact);
                        intent = new Intent(context, StreamsActivity.class);
                        extras.putString("tname", strContact);
                        extras.putString("sid", "");
                        extras.putString("phnumber", strContact);
                    } else {
                        intent = new Intent(context, StreamsActivity.class);
                        extras.putString("tname", contentValues.getAsString("tname"));
                        extras.putString("sid", contentValues.getAsString("chatid"));
                    }

                    // The direct flag is added only on the legacy chat route.
                    if (directFlag == 1) {
                        extras.putBoolean("direct", true);
                    }
                }
            }
            // The search-finish notification goes out before the new screen starts.
            WSNotification.getInstance().sendNotification("ws_notification_update_search_finish", null);

            // Extras stay empty on the player and voicemail-list routes; do_not_map is set on
            // every route.
            intent.putExtras(extras);
            intent.putExtra("do_not_map", "true");
            context.startActivity(intent);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[processOnClickVoiceMailBuddy] Exception :: " + ex);
        }
    }

    private ContentValues getVMContentValues(ContentValues cValues) {
        try {
            // Copies voicemail fields out of extramsg into the same object the caller passed in.
            // getString throws on the first missing key, so later fields are not copied, and the
            // partly filled object is still returned.
            JSONObject extraMsgJO = new JSONObject(cValues.getAsString("extramsg"));
            cValues.put("fromaddress", cValues.getAsString("tname"));
            cValues.put("vmid", extraMsgJO.getString("vmid"));
            cValues.put("msgid", extraMsgJO.getString("msgid"));
            cValues.put("agentmsgid", extraMsgJO.getString("agentmsgid"));
            cValues.put("folder", extraMsgJO.getString("folder"));
            cValues.put("broadcast", extraMsgJO.getString("broadcast"));
            cValues.put("mailboxid", extraMsgJO.getString("mailboxid"));
            cValues.put("status", cValues.getAsString("status"));
            cValues.put("vmFileFlag", extraMsgJO.getString("vmFileFlag"));
            cValues.put("sid", cValues.getAsString("chatid"));
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getVMContentValues] Exception :: " + ex);
        }
        return cValues;
    }

    /**
     * This method is to update the Voice Mail is read on server
     *
     * @param resultValues Resultvalues
     */
    public void sendReqForVoicemailRead(ContentValues resultValues) {
        try {
            //Here We Make Chage To Mark As Read In Send Server Request For Voicemail Read
            int status = resultValues.getAsInteger("status");
            if (status == 2)
                return;

            ContentValues cvObj = new ContentValues();
            cvObj.put("asyc_id", 41);
            cvObj.put("origin", "vmail_read_delete_update");
            cvObj.put("xmltag", "response");
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // The sender's user name goes through SoftPhoneHandler.getUserName, and the row's
            // current status is sent unchanged as vmstatus.
            nameValuePairs.add(new BasicNameValuePair("fromuser", SoftPhoneHandler.getInstance().getUserName(resultValues.getAsString("fromaddress"))));
            nameValuePairs.add(new BasicNameValuePair("vmid", resultValues.getAsString("vmid")));
            nameValuePairs.add(new BasicNameValuePair("vmstatus", resultValues.getAsString("status")));
            nameValuePairs.add(new BasicNameValuePair("siteid", "" + WSSharePreferences.getInstance().getIntParam("siteid")));
            nameValuePairs.add(new BasicNameValuePair("pbxid", resultValues.getAsString("mailboxid")));

            boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
            // Open SIP requests also carry the event id and group code and title, as the delete
            // request does.
            if (isOpenSipUser) {
                nameValuePairs.add(new BasicNameValuePair("evuuid", resultValues.getAsString("evuuid")));
                nameValuePairs.add(new BasicNameValuePair("vmCode", resultValues.getAsString("vm_code")));
                nameValuePairs.add(new BasicNameValuePair("vmTitle", resultValues.getAsString("vm_title")));
            }

            WebUccAsyncTask wsObj = new WebUccAsyncTask();
            wsObj.setListener(new AsyncWebServerListener());
            wsObj.setContentValues(cvObj);
            wsObj.setHeaderNameValuePairs(nameValuePairs);
            wsObj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendReqUpdateForRead] Exception :: " + ex);
        }
    }

    /**
     * Returns the recents chat id for a voicemail sender or group; both the recents insert and
     * delete paths use it, so rows keep matching keys.
     */
    public String getChatIdForVoicemailCode(String strUserName, String sid, String strVMCode, String strVMTitle) {
        String chatId = "0";
        try {
            boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
            // For open SIP users, a null, empty or non-positive code gives "1_my_voicemail"; any
            // other code is joined to the title, so "5" and "Sales" give "5_Sales". A non-numeric
            // code throws, and the catch returns sid.
            if (isOpenSipUser) {
                String vmCode = "0";
                String vmTitle = "";
                if (strVMCode != null && !strVMCode.isEmpty()) {
                    vmCode = strVMCode.trim();
                    vmTitle = strVMTitle;
                }

                if (vmCode.isEmpty() || Integer.parseInt(vmCode) <= 0) {
                    vmCode = "1_my_voicemail";
                } else {
                    vmCode = (vmCode + "_" + vmTitle).trim();
                }

                chatId = vmCode;
            } else {
                // For legacy users a real sid wins after special characters are trimmed. Otherwise
                // the sid recorded for the trimmed user name is used, or the name itself when none
                // is known; sid must not be null here.
                if (!sid.isEmpty() && !sid.equalsIgnoreCase("0")) {
                    chatId = SoftPhoneHandler.getInstance().trimSpecialChars(sid);
                } else {
                    strUserName = SoftPhoneHandler.getInstance().trimSpecialChars(strUserName);
                    sid = RecentCallHandler.getInstance().getSidForUser(strUserName);
                    if (sid.isEmpty() || sid.equalsIgnoreCase("0")) {
                        chatId = strUserName;
                    } else {
                        chatId = sid;
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getChatIdForVoicemailCode] Exception :: " + e);
            // On any failure the caller's sid is returned as the chat id.
            chatId = sid;
        }
        return chatId;
    }

    /**
     * This Class is Async WebService Listener Class
     */
    class AsyncWebServerListener implements SBWebServerAsync.WSWebAsycTaskListener, WebUccAsyncTask.WSWebAsyncTaskListener {

        /**
         * This is Class Instance variable
         */
        String TAG = "CommunicationsHandler.AsyncWebServerListener";

        @Override
        public void onTaskCompleted(ContentValues result) {
            try {
                result.getAsInteger("asyc_id").intValue();
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in executeTask :: " + ex);
            }

        }

        @Override
        public void executeTask(ContentValues resultValues, XMLParser objXmlHandler) {
            //Here we set server response to the method
            try {
                // Routes finished server tasks by the id their request stored: 25 parses and
                // stores the fax list, 26 removes deleted faxes locally and 28 removes deleted
                // recordings locally. Any other id does nothing here.
                int asycId = resultValues.getAsInteger("asyc_id");
                switch (asycId) {
                    case 25:
                        insertFaxMessagesInDB(objXmlHandler);
                        break;
                    case 26:
                        deleteFaxesFromDB(resultValues);
                        break;
                    case 28:
                        deleteCallRecordingsFromDB(resultValues);
                        break;
                }
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in executeTask :: " + ex);
            }
        }


        @Override
        public void executeJSONFormatTask(ContentValues resultValues, String json) {
        }

        @Override
        public void onError(ContentValues resultValues) {
        }
    }

    /**
     * This Class is Async DB Listener Class
     */
    class AsyncDBListener implements WSLocalAsyncTask.WSAsyncTaskListener {

        /**
         * This is Class Instance variable
         */
        String TAG = "CommunicationsHandler.AsyncDBListener";

        public void executeTask(ContentValues resultValue) {
            try {
                // Runs the load for 301 (faxes) or 302 (recordings), and each load sends its own
                // update notification before the "done" one.
                int asycId = resultValue.getAsInteger("asyc_id");
                switch (asycId) {
                    case 301:
                        // Faxes loading from DB
                        loadFaxes();
                        break;
                    case 302:
                        // CallRecordings loading from DB
                        loadCallRecordings();
                        break;
                }
            } catch (Exception ex) {
                WSLog.writeInfoLog(TAG, "[AsyncDBListener][executeTask] Exception " + ex);
            }
        }

        public void onTaskCompleted(ContentValues resultValue) {
            try {
                // Sends the "done" notification for the same two ids once the local task
                // completes.
                int asycId = resultValue.getAsInteger("asyc_id");
                switch (asycId) {
                    case 301:
                        // Faxes loaded from DB
                        WSNotification.getInstance().sendNotification("notification_fax_fromdb_done", "On Read Data From local DB");
                        break;
                    case 302:
                        // CallRecordings loaded from DB
                        WSNotification.getInstance().sendNotification("notification_callrecordings_fromdb_done", "On Read Data From local DB");
                        break;
                }

            } catch (Exception ex) {
                WSLog.writeInfoLog(TAG, "[AsyncDBListener][onTaskCompleted] Exception " + ex);
            }
        }
    }
}
