/*
 * Keeps the device's list of conference sessions in the local CM_VIDEOCONFERENCE table in step
 * with the server, and drives the session actions the UI asks for. A list refresh runs in two
 * stages: readCMExistingSessionFromDB shows local rows first, and its completion calls
 * loadCMExistingSessionFromServer, whose XML response replaces the table before the list is read
 * again and broadcast through WSNotification. Create, edit, start and delete requests go out
 * through sendAPIReqOfCMSesstionEvents. Each WebUccAsyncTask or WSLocalAsyncTask carries a
 * ContentValues whose "asyc_id" picks the branch in AsyncWebListener or AsyncDBListener, so the
 * request's own values come back to the handler. The singleton also holds the PIN-check state
 * (context, sessionDetails, meetingRoomStartDialog, etStartPin) between the dialog in
 * startMeetingRoomSession and the server's answer to validateMeetingSessionPinFromServer.
 */
package com.veldarix.mobile.helper.connectme;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.asyncs.ucc.WSLocalAsyncTask;
import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide helper reached through getInstance; its instance fields are shared by every caller
 * and by the listener objects, which read them through the enclosing instance.
 */
public class CMManageExistingSessionHelper {

    /**
     * Log tag for every WSLog call in this class; it is also passed to LoadingIndicator as the
     * owner of the PIN progress spinner.
     */
    String TAG = CMManageExistingSessionHelper.class.getCanonicalName();
    /**
     * Lazily created shared instance; destroy sets it back to null so the next getInstance starts
     * with an empty list and no pending dialog state.
     */
    static CMManageExistingSessionHelper existingSessionHelper = null;
    /**
     * Latest rows read from the local session table and the payload of every
     * "notification_connectme_existing_session_list" notification.
     * readCMExistingSessionFromLocalDB swaps in a new list object rather than clearing this one,
     * so code holding an earlier reference keeps the earlier rows.
     */
    public ArrayList<ContentValues> existingSessionList = new ArrayList<>();

    /**
     * Context saved by the PIN button handler and used when the server accepts the PIN to launch
     * the call; it is not cleared afterwards.
     */
    public Context context = null;
    /**
     * Dialog opened by startMeetingRoomSession; the 252021 response dismisses it when the PIN is
     * accepted, and makeConnectMeCall sets it back to null.
     */
    AlertDialog meetingRoomStartDialog = null;

    /**
     * Session row waiting for an asynchronous answer, either the PIN validation or the
     * no-moderator status request; makeConnectMeCall clears it once a call is placed.
     */
    public ContentValues sessionDetails = null;
    /**
     * PIN field of the most recent start dialog, kept so the PIN response handler can put the
     * error message on the right view.
     */
    AppCompatEditText etStartPin = null;

    public int expandedItemPosition = 0;

    private CMManageExistingSessionHelper() {
    }

    /**
     * Creates the instance on first use and returns the same object until destroy is called.
     */
    public static CMManageExistingSessionHelper getInstance() {
        if (existingSessionHelper == null) {
            existingSessionHelper = new CMManageExistingSessionHelper();
        }
        return existingSessionHelper;
    }

    public static void destroy() {
        existingSessionHelper = null;
    }

    /**
     * First stage of the list refresh. The id 401 routes the local task to AsyncDBListener: its
     * executeTask reads the table and broadcasts only if rows exist, and its onTaskCompleted
     * starts the server fetch. As a result, cached sessions appear before the server copy arrives.
     * Failures to start the task are only logged.
     */
    public void readCMExistingSessionFromDB() {
        try {
            ContentValues objCV = new ContentValues();
            objCV.put("asyc_id", 401);
            WSLocalAsyncTask mAsyncTask = new WSLocalAsyncTask();
            mAsyncTask.setListener(new AsyncDBListener());
            mAsyncTask.setContentValues(objCV);
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[readCMExistingSessionFromDB] Exception : " + e);
        }
    }

    /**
     * Turns the server's XML reply into rows for CM_VIDEOCONFERENCE. It returns true only when at
     * least one row was written. It returns false when the list count is negative or every entry
     * was skipped. Because AsyncWebListener clears the table just before calling this, a false
     * result leaves the table empty.
     */
    public boolean insertServerCMSessionListInDB(XMLParser xmlParser) {
        boolean bValueExit = false;
        try {

            // The dial-in numbers and system time zone are saved before the session list. Any
            // exception here is swallowed, so a reply without these tags still has its sessions
            // stored.
            try {
                String strAllDIdnum = xmlParser.getData("connectmedetails", "alldidnumbers");
                storeCMDidnosInSharedPreferences(strAllDIdnum);

                String connectMeSystemTimezone = xmlParser.getData("connectmedetails", "systemtimezone");
                storeCMSytemTimeZoneTimeInSharedPreferences(connectMeSystemTimezone);

            } catch (Exception e) {
            }

            // The entry count comes from the "listcount" attribute of the connectmeurl list; a
            // negative value is treated as no list and nothing is inserted.
            int nConferenceCount = xmlParser.getListCount("connectmedetails.databasedetails.connectmeurl", "listcount");

            if (nConferenceCount < 0) {
                return false;
            }

            ArrayList<ContentValues> arrGroupMembers = new ArrayList<ContentValues>();

            // Indices run from 0 through nConferenceCount inclusive. An exception on one index is
            // logged and only that index is skipped; the loop carries on with the next.
            for (int i = 0; i <= nConferenceCount; i++) {
                try {
                    // The tiny URL is the key that the delete and single-session queries use, so
                    // entries without one are not stored. If getData returns null, toString throws
                    // and the outer catch skips the entry.
                    String strTinyUrl = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "tinyurl").toString();

                    if (strTinyUrl.equals("")) {
                        continue;
                    }
                    ContentValues cvData = new ContentValues();

                    cvData.put("sid", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "sid"));
                    cvData.put("tinyurl", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "tinyurl"));
                    cvData.put("displayname", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "displayname"));

                    // Every optional field is read inside this try, so one failing read drops the
                    // whole row: the add at the end of the block is never reached.
                    try {
                        cvData.put("adhocscheduled_flag", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "adhocscheduled_flag"));
                        cvData.put("personalmessage", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "personalmessage"));
                        cvData.put("sessionid", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "sessionid"));
                        cvData.put("pinnumber", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "pinnumber"));

                        String strMFA = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "mfa");
                        // The flag columns follow one pattern: a missing or empty value is stored
                        // as "0", and any other text is kept. For example, mfa "" gives mfastatus
                        // "0", and mfa "1" stays "1".
                        cvData.put("mfastatus", strMFA != null && !xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "mfa").isEmpty() ? xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "mfa") : "0");

                        String strCCA = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "announcement");
                        cvData.put("chimestatus", strCCA != null && !xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "announcement").isEmpty() ? xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "announcement") : "0");

                        String strPCB = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "participantcapbtype");
                        cvData.put("participantcap", strPCB != null && !xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "participantcapbtype").isEmpty() ? xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "participantcapbtype") : "0");

                        String strWaitingRoom = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "waitingRoomEnableDisable");
                        cvData.put("waitingRoomEnableDisable", strWaitingRoom != null && !xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "waitingRoomEnableDisable").isEmpty() ? xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "waitingRoomEnableDisable") : "0");

                        String strNoModeratorMode = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "nomoderator");
                        cvData.put("nomoderator", strNoModeratorMode != null && !xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "nomoderator").isEmpty() ? xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "nomoderator") : "0");

                        String strJWMEmailToggle = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "jwm_email_enable_disable");
                        cvData.put("jwm_email_enable_disable", strJWMEmailToggle != null && !xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "jwm_email_enable_disable").isEmpty() ? xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "jwm_email_enable_disable") : "0");

                        String strDefaultProfile = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "defaultprofile");
                        cvData.put("defaultprofile", strDefaultProfile != null && !xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "defaultprofile").isEmpty() ? xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "defaultprofile") : "0");

                        String strSpeakerCapabilities = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "speakercapabilities");
                        cvData.put("speakercapabilities", strSpeakerCapabilities != null && !xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "speakercapabilities").isEmpty() ? xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "speakercapabilities") : "0");

                        String strAudienceCapabilities = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "audiencecapabilities");
                        cvData.put("audiencecapabilities", strAudienceCapabilities != null && !xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "audiencecapabilities").isEmpty() ? xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "audiencecapabilities") : "0");

                        String strCustomCapabilities = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "customcapabilities");
                        cvData.put("customcapabilities", strCustomCapabilities != null && !xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "customcapabilities").isEmpty() ? xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "customcapabilities") : "0");

                        String strMeetingRoom = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "is_it_meetingroom");
                        cvData.put("is_it_meetingroom", strMeetingRoom != null && !xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "is_it_meetingroom").isEmpty() ? xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "is_it_meetingroom") : "0");

                        String strCreatedBy = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "created_by");
                        // Unlike the flag columns, created_by and meeting_room_moderator fall back
                        // to an empty string.
                        cvData.put("created_by", strCreatedBy != null && !xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "created_by").isEmpty() ? xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "created_by") : "");

                        String strMeetingModerator = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "meeting_room_moderator");
                        cvData.put("meeting_room_moderator", strMeetingModerator != null && !xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "meeting_room_moderator").isEmpty() ? xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "meeting_room_moderator") : "");


                        String strMeetingSessionPin = xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "meeting_room_session_pin");
                        // The server tag meeting_room_session_pin is stored under the column name
                        // meeting_session_pin. startMeetingRoomSession reads that column to decide
                        // whether to ask for a PIN, and an empty value means no PIN.
                        cvData.put("meeting_session_pin", strMeetingSessionPin != null && !xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "meeting_room_session_pin").isEmpty() ? xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "meeting_room_session_pin") : "");

                        // The schedule and invitation fields are copied as returned, with no
                        // defaulting, so they can be null in the stored row.
                        cvData.put("longurl", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "longurl"));
                        cvData.put("starttime", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "starttime"));
                        cvData.put("endtime", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "endtime"));
                        cvData.put("startdate", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "startdate"));
                        cvData.put("enddate", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "enddate"));
                        cvData.put("recurrenceflag", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "recurrenceflag"));
                        cvData.put("noofoccurences", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "noofoccurences"));
                        cvData.put("recurrencecnt", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "recurrencecnt"));
                        cvData.put("enddatetype", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "enddatetype"));
                        cvData.put("sessionmode", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "sessionmode"));
                        cvData.put("invitecontacts", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "invitecontacts"));
                        cvData.put("tmdisplaymessage", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "tmdisplaymessage"));
                        cvData.put("timezonedetails", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "timezonedetails"));
                        cvData.put("reminder", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "reminder"));
                        cvData.put("cm_recurrence", xmlParser.getData(i, "connectmedetails.databasedetails.connectmeurl", "cm_recurrence"));
                        arrGroupMembers.add(cvData);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[insertServerCMSessionListInDB] Exception in getting from parse data.. : " + e);
                    }
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[insertServerCMSessionListInDB] Exception in getting from parse data.. : " + e);
                }
            }

            // Rows are written with insert-or-replace, and only when the batch is not empty.
            if (arrGroupMembers.size() > 0) {
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("CM_VIDEOCONFERENCE", arrGroupMembers);
                bValueExit = true;
            }


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[insertServerCMSessionListInDB] Exception : " + e);
        }
        return bValueExit;
    }


    /**
     * Runs from onTaskCompleted for id 57, after executeJSONFormatTask has handled the same
     * ContentValues. Only create and edit do anything here. They read the
     * async_server_succes_message flag that onConnectmeEventSuccess put into that object, so the
     * save-success notification is sent only after a 200 reply whose local insert reported
     * success. A missing "event" value throws, and the exception is only logged.
     */
    private void onConnectmeEventCompleted(ContentValues cv) {
        try {

            String strRequest = cv.getAsString("event");

            if (strRequest.equalsIgnoreCase("del")) {

            } else if (strRequest.equalsIgnoreCase("create") || strRequest.equalsIgnoreCase("edit")) {

                // The key is absent when the request failed or the reply was not 200, and that
                // case counts as no message.
                boolean bIsMessagesAvailable = cv.containsKey("async_server_succes_message") ? cv.getAsBoolean("async_server_succes_message") : false;

                if (bIsMessagesAvailable) {
                    try {
                        String[] strParam = new String[]{"", "", "", "0", ""};
                        WSNotification.getInstance().sendNotification("notification_connecetme_save_success", "cmadhocsessionsave", strParam);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[" + "CM_SESSION_SAVE" + "] Exception : " + e);
                    }

                }
            } else if (strRequest.equalsIgnoreCase("start")) {

            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onConnectmeEventCompleted] Exception " + e);
        }
    }

    /**
     * Handles a reply whose "code" is "200". The request JSON kept under "groupinfo" supplies the
     * tiny URL, and getString throws if it is missing, which ends the method with only a log line.
     * The response text is parsed first; if it is not JSON, nothing is updated.
     */
    private void onConnectmeEventSuccess(ContentValues cv, String strJsonMessage) {
        try {
            JSONObject jsonObject = new JSONObject(strJsonMessage);
            String strRequest = cv.getAsString("event");

            JSONObject groupinfoJsonObject = new JSONObject(cv.getAsString("groupinfo"));
            String strTinyUrl = groupinfoJsonObject.getString("tinyurl");
            String strOperation = groupinfoJsonObject.has("operation") ? groupinfoJsonObject.getString("operation") : "";
            WSLog.writeInfoLog(TAG, "[onConnectmeEventSuccess] reqType : " + strRequest + " operation : " + strOperation);

            // A confirmed delete removes the local row, re-reads and re-broadcasts the list, and
            // then reports status "200" with the tiny URL, in that order.
            if (strRequest.equalsIgnoreCase("del")) {
                String strParams[] = new String[]{strTinyUrl};
                getInstance().onCMSessionDeletion(strTinyUrl);
                getInstance().updateCMList();
                WSNotification.getInstance().sendNotification("notification_connectme_session_delete_status", "200", strParams);
            } else if (strRequest.equalsIgnoreCase("create") || strRequest.equalsIgnoreCase("edit")) {
                WSLog.writeInfoLog(TAG, "[onConnectmeEventSuccess] groupinfo : " + cv.getAsString("groupinfo"));
                // sendAPIReqOfCMSesstionEvents keeps startadhocsession only when it is "2" and
                // stores "" otherwise. So only requests sent with "2" start the session here,
                // before the row is saved locally.
                if (cv.getAsString("startadhocsession").trim().equals("2")) {
                    CMNewSessionHelper.getInstance().startAdhocSessionWithoutSaving(cv.getAsString("groupinfo"), cv.getAsString("startadhocsession").trim(), cv.getAsString("actionflag").trim(), strTinyUrl, strJsonMessage);
                }
                // The insert result is written back into the task's ContentValues so that
                // onConnectmeEventCompleted can decide on the success notification.
                boolean bIsMessagesAvailable = CMNewSessionHelper.getInstance().insertCMSessionInLocalDB(cv.getAsString("groupinfo"), strJsonMessage);

                cv.put("async_server_succes_message", bIsMessagesAvailable);
                WSLog.writeInfoLog(TAG, "[onConnectmeEventSuccess] bIsMessagesAvailable : " + bIsMessagesAvailable);
            } else if (strRequest.equalsIgnoreCase("start")) {
                if (cv.getAsString("startadhocsession").trim().equals("2")) {
                    CMNewSessionHelper.getInstance().startAdhocSessionWithoutSaving(cv.getAsString("groupinfo"), cv.getAsString("startadhocsession").trim(), cv.getAsString("actionflag").trim(), jsonObject.getString("tinyurl"), strJsonMessage);
                }
                boolean bIsMessagesAvailable = CMNewSessionHelper.getInstance().insertCMSessionInLocalDB(cv.getAsString("groupinfo"), strJsonMessage);

                cv.put("async_server_succes_message", bIsMessagesAvailable);
                WSLog.writeInfoLog(TAG, "[onConnectmeEventSuccess] bIsMessagesAvailable : " + bIsMessagesAvailable);

            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onConnectmeEventSuccess] Exception " + e);
        }
    }

    /**
     * Reached when the reply code is not "200", or when the task reports onError for id 57.
     * optString gives "" when the request JSON has no tiny URL, so the delete failure notification
     * still goes out.
     */
    private void onConnectMeErrorEvent(ContentValues cv) {
        try {
            String strRequest = cv.getAsString("event");

            String strTinyUrl = new JSONObject(cv.getAsString("groupinfo")).optString("tinyurl");
            String[] params = {strTinyUrl};

            if (strRequest.equalsIgnoreCase("del")) {
                WSNotification.getInstance().sendNotification("notification_connectme_session_delete_status", "201", params);
            } else if (strRequest.equalsIgnoreCase("create") || strRequest.equalsIgnoreCase("edit")) {
                // For create and edit, the "2" flag chooses between the start-failure and the
                // save-failure notification.
                if (cv.getAsString("startadhocsession").trim().equals("2")) {
                    WSNotification.getInstance().sendNotification("ws_notification_show_error_in_cm_session_start", "startcmnewsession", new String[]{});
                } else {
                    WSNotification.getInstance().sendNotification("ws_notification_show_error_in_cm_session_save", "savecmnewsession", new String[]{});
                }
            } else if (strRequest.equalsIgnoreCase("start")) {
                WSNotification.getInstance().sendNotification("ws_notification_connectme_session_start_failure", "ConnectMeVideo session Starting Failed.", params);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onConnectMeErrorEvent] Exception " + e);
        }
    }

    /**
     * Re-reads the table on the calling thread and always broadcasts, even an empty list. The
     * local stage in AsyncDBListener, by contrast, stays silent when there are no rows.
     */
    public void updateCMList() {
        try {
            readCMExistingSessionFromLocalDB();
            WSNotification.getInstance().sendNotification("notification_connectme_existing_session_list", "connectmeexistingsessionlist", existingSessionList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "EXception in [updateCMList] : " + e);
        }
    }

    /**
     * Clears every stored session. The server refresh calls this just before inserting the new
     * list, so sessions the server no longer returns disappear locally.
     */
    public void deleteAllCMSessionsRecord() {
        try {
            WSLog.writeInfoLog(TAG, "[deleteAllCMSessionsRecord] from local client........");
            String strQuery = WorldsmartQueriesList.QUERY_CM_VIDEOCONFERENCE_SESSIONS_DELETE;
            UCCDBOperations.getInstance().executeQuery(strQuery, null);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [deleteAllCMSessionsRecord] : " + e);
        }
    }

    /**
     * Second stage of the refresh. The id 401 sends the XML reply to AsyncWebListener.executeTask,
     * and the "connectmedetails" tag matches the root of every path read in
     * insertServerCMSessionListInDB.
     */
    public void loadCMExistingSessionFromServer() {
        try {
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
            ContentValues objContentValues = new ContentValues();
            objContentValues.put("asyc_id", 401);
            objContentValues.put("origin", "mobile_cmexistingsessionhistory");
            objContentValues.put("xmltag", "connectmedetails");
            valuePairs.add(new BasicNameValuePair("versionCode", "124"));

            WebUccAsyncTask mAsyncTask = new WebUccAsyncTask();
            mAsyncTask.setListener(new AsyncWebListener());
            mAsyncTask.setHeaderNameValuePairs(valuePairs);
            mAsyncTask.setContentValues(objContentValues);
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadUserChatFromServer : " + e);
        }
    }


    /**
     * Builds the delete request body and sends it as a "del" event with no start flag. The tiny
     * URL in this JSON is what onConnectmeEventSuccess and onConnectMeErrorEvent read back, to
     * delete the local row or to report the failure. On a fresh object, accumulate behaves like
     * put.
     */
    public void deleteOperationRequestToServer(String strTinyUrl) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("opcode", 50001);
            jsonObject.accumulate("agentid", ContactsHandler.getInstance().getLoggedInUser());
            jsonObject.accumulate("event", 3);
            jsonObject.accumulate("tinyurl", strTinyUrl);
            jsonObject.accumulate("reqorg", 2);

            sendAPIReqOfCMSesstionEvents(jsonObject.toString(), "50001", "del", "");


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [deleteOperationRequestToServer] : " + e);
        }
    }


    /**
     * Replaces existingSessionList with the rows of the session list query. It returns false when
     * the query gives no rows, and callers use that result to skip an empty broadcast.
     */
    public boolean readCMExistingSessionFromLocalDB() {
        int nVoicemailSize = 0;
        boolean bValueExit = true;
        try {
            // A new list is built on every call, so the object handed to earlier notifications is
            // never changed afterwards.
            existingSessionList = new ArrayList<>();
            String strQuery = WorldsmartQueriesList.QUERY_CM_SESSIONS_LIST_SELECT;
            ArrayList<ContentValues> arrayList = UCCDBOperations.getInstance().getLocalList(strQuery, null);
            nVoicemailSize = arrayList.size();
            System.out.println("arrayList size : " + arrayList.size());

            if (arrayList.size() > 0) {
                existingSessionList.addAll(arrayList);
            }

            if (nVoicemailSize <= 0) {
                bValueExit = false;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in readCMExistingSessionFromLocalDB :: " + e);
        }
        return bValueExit;
    }

    /**
     * Puts the URL on the system clipboard as plain text and confirms with a long toast. The
     * context passed in must provide the clipboard service and be able to show a toast.
     */
    public void copyCMUrltoClipBoard(Context context, String strurl) {

        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(strurl);

            Toast.makeText(context, "URL copied", Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [copyCMUrltoClipBoard]  : " + e);
        }
    }

    /**
     * Display name of the logged-in user, taken from the contacts map. The integer preference
     * SHOW_FNAME_LNAME_USERID sets the format: 1 gives "last first", 2 gives the agent id, and any
     * other value gives "first last". If the user has no contacts entry, the lookup throws and the
     * method returns "".
     */
    public String getBuddyFirstLastName() {
        String strBuddyFirstLastName = "";
        try {
            ContentValues objeContentValues = ContactsHandler.getInstance().contactsHashMap.get(BuddyStatusHandler.getInstance().getLoggedInUser());
            strBuddyFirstLastName = objeContentValues.getAsString("firstname") + " " + objeContentValues.getAsString("lastname");
            int showFnameLnameUserId = WSSharePreferences.getInstance().getIntParam("SHOW_FNAME_LNAME_USERID");
            if (showFnameLnameUserId == 1) {
                strBuddyFirstLastName = objeContentValues.getAsString("lastname") + " " + objeContentValues.getAsString("firstname");
            } else if (showFnameLnameUserId == 2) {
                strBuddyFirstLastName = objeContentValues.getAsString("agentid");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [getBuddyFirstLastName] : " + e);
        }
        return strBuddyFirstLastName;
    }

    /**
     * Reads every stored row for one tiny URL and returns them in the reverse of the query's
     * order. It returns an empty list when nothing matches or the query fails.
     */
    public ArrayList<ContentValues> cmEditOperation(String tinyUrl) {
        ArrayList<ContentValues> objectArrayList = new ArrayList<>();
        try {
            String sessionDetails[] = {tinyUrl};
            String strQuery = WorldsmartQueriesList.QUERY_CM_SELECT_ONE_SESSION;

            ArrayList<ContentValues> arrayListDetails = UCCDBOperations.getInstance().getLocalList(strQuery, sessionDetails);

            if (arrayListDetails.size() > 0) {
                Collections.reverse(arrayListDetails);
                objectArrayList.addAll(arrayListDetails);
            }
            WSLog.writeInfoLog(TAG, "[cmEditOperation] details : " + objectArrayList);
        } catch (Exception e) {
            try {
                WSLog.writeErrLog(TAG, "[cmEditOperation] Exception :: " + e);
            } catch (Exception j) {
                WSLog.writeErrLog(TAG, "ERror in [cmEditOperation] :" + j);
            }
        }

        return objectArrayList;
    }

    /**
     * The media code is a sum of flags: 2 is Audio, 4 is Video, 8 is Screenshare and 16 is IM. For
     * example, "22" = 16 + 4 + 2 gives "Audio, Video, IM". Codes not listed return "", and a null
     * code throws in the switch, is caught, and also returns "".
     */
    public String getSessionMediaInfo(String mediaType) {
        String strMediaInfo = "";
        try {
            switch (mediaType) {
                case "2":
                    strMediaInfo = "Audio";
                    break;
                case "4":
                    strMediaInfo = "Video";
                    break;
                case "6":
                    strMediaInfo = "Audio, Video";
                    break;
                case "8":
                    strMediaInfo = "Screenshare";
                    break;
                case "10":
                    strMediaInfo = "Audio, Screenshare";
                    break;
                case "12":
                    strMediaInfo = "Video, Screenshare";
                    break;
                case "14":
                    strMediaInfo = "Audio, Video, Screenshare";
                    break;
                case "16":
                    strMediaInfo = "IM";
                    break;
                case "18":
                    strMediaInfo = "Audio, IM";
                    break;
                case "20":
                    strMediaInfo = "Video, IM";
                    break;
                case "22":
                    strMediaInfo = "Audio, Video, IM";
                    break;
                case "24":
                    strMediaInfo = "Screenshare, IM";
                    break;
                case "26":
                    strMediaInfo = "Audio, Screenshare, IM";
                    break;
                case "28":
                    strMediaInfo = "Video, Screenshare, IM";
                    break;
                case "30":
                    strMediaInfo = "Audio, Video, Screenshare, IM";
                    break;
            }
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "Exception in [getSessionMediaInfo] : " + exception);
        }
        return strMediaInfo;
    }

    /**
     * Checks a session time range against the local database and returns the "valid" column of the
     * query result, or "0" when the query gives no rows or any step fails. Despite its name,
     * strSessionStartDate is parsed as a "±HH:MM" offset, the same form as the stored system time
     * zone. A missing preference makes the parse throw, which returns "0".
     */
    public String validConnectMeSession(String strSessionStartDate, String strStartTime, String strEndTime) {
        String strValidResult = "0";
        try {
            String strCM_SYSTEM_TIMEZONE_TDIFF;
            try {
                SharedPreferences preferences = StreamsApplication.getInstance().getSharedPreferences("APP_CONNECTME_SYSTEM_TIMEZONE_TDIFF_PREF", 0);
                strCM_SYSTEM_TIMEZONE_TDIFF = preferences.getString("CONNECTME_SYSTEM_TIMEZONE_TDIFF", null);
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "Exception in validConnectMeSession : " + e);
                strCM_SYSTEM_TIMEZONE_TDIFF = "";
            }
            int nTimezoneDiff;
            // Each offset is turned into signed minutes. The first three characters give the hours
            // and characters 4 and 5 give the minutes, which take the sign of the string. For
            // example, "+05:30" gives 5*60 + 30 = 330, and "-03:30" gives -180 - 30 = -210.
            int nToTimezoneDiff = ((Integer.parseInt(strCM_SYSTEM_TIMEZONE_TDIFF.substring(0, 3)) * 60) + (strCM_SYSTEM_TIMEZONE_TDIFF.startsWith("-") ? -1 : 1) * (Integer.parseInt(strCM_SYSTEM_TIMEZONE_TDIFF.substring(4, 6))));
            nTimezoneDiff = ((Integer.parseInt(strSessionStartDate.substring(0, 3)) * 60) + (strSessionStartDate.startsWith("-") ? -1 : 1) * (Integer.parseInt(strSessionStartDate.substring(4, 6))));

            // The difference is the system offset minus the session offset. For example, a system
            // offset of "+05:30" (330) and a session offset of "-04:00" (-240) give 570 minutes.
            int nFinalDiff = (nToTimezoneDiff - nTimezoneDiff);
            // The minutes part is built from the absolute remainder and zero-padded to two digits.
            // For example, 570 % 60 = 30 gives ":30", and 540 gives ":00".
            String strGmt = (Math.abs(nFinalDiff % 60) < 10 ? ":0" : ":") + Math.abs(nFinalDiff % 60);
            boolean isPositive = (strGmt + "").contains("+");

            if (isPositive) {
                strGmt = strGmt.replace("+", ":");
            } else if (strGmt.contains("-")) {
                strGmt = strGmt.replace("-", ":");
            }

            if (strGmt.length() == 1) {
                strGmt = ":" + strGmt + "0";
            }

            // Hours come from integer division and get a sign and a leading zero. For example, 570
            // gives 9, then "+09", then "+09:30"; -570 gives -9, then "-09", then "-09:30".
            int min = nFinalDiff / 60;
            String strHours = "" + min;

            if (min >= 0) {
                if (strHours.length() == 1) {
                    strHours = "+" + "0" + strHours;
                }
            } else {
                if (strHours.length() == 2) {
                    strHours = strHours.replace("-", "-0");
                }
            }

            strGmt = strHours + strGmt;

            // Seven bind values, in the order the query's placeholders expect: start, end and
            // offset twice, followed by the raw system offset.
            String values[] = {strStartTime, strEndTime, strGmt, strStartTime, strEndTime, strGmt, strCM_SYSTEM_TIMEZONE_TDIFF};

            String strQuery = WorldsmartQueriesList.QUERY_FOR_CHECKING_VALID_DATETIME;
            ArrayList<ContentValues> arrayList = UCCDBOperations.getInstance().getLocalList(strQuery, values);
            // If several rows come back, only the last row's value is kept.
            for (ContentValues contentValues : arrayList) {
                strValidResult = contentValues.getAsString("valid");
            }

        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in [validConnectMeSession] : " + e);
        }

        return strValidResult;
    }


    /**
     * Saves the server's dial-in numbers with a synchronous commit. getContentsOfCMInviteMail
     * later reads them back and splits them on commas. Passing null removes the stored value.
     */
    public void storeCMDidnosInSharedPreferences(String strAllDIDs) {
        try {
            StreamsApplication app = StreamsApplication.getInstance();
            APPMediator.getInstance().getApplicationContext();

            SharedPreferences preferenceNavigationSelectedPopup = app.getSharedPreferences("APP_CONNECTME_DIDNUMBERS_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferenceNavigationSelectedPopup.edit();
            editor.putString("CONNECTME_DIDNUMBERS", strAllDIDs);
            editor.commit();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in [storeCMDidnosInSharedPreferences] :: " + e);
        }
    }

    /**
     * Saves the server's time zone offset, which validConnectMeSession later parses as "±HH:MM".
     * The log text in the catch names the dial-in method.
     */
    public void storeCMSytemTimeZoneTimeInSharedPreferences(String strSystemTimezone) {
        try {
            StreamsApplication app = StreamsApplication.getInstance();
            APPMediator.getInstance().getApplicationContext();

            SharedPreferences preferenceNavigationSelectedPopup = app.getSharedPreferences("APP_CONNECTME_SYSTEM_TIMEZONE_TDIFF_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferenceNavigationSelectedPopup.edit();
            editor.putString("CONNECTME_SYSTEM_TIMEZONE_TDIFF", strSystemTimezone);
            editor.commit();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in [storeCMDidnosInSharedPreferences] :: " + e);
        }
    }


    /**
     * Deletes the local row for one tiny URL. onConnectmeEventSuccess calls it only after the
     * server confirms the delete.
     */
    public void onCMSessionDeletion(String tinyurl) {
        try {
            WSLog.writeInfoLog(TAG, "[onCMSessionDeletion] tinyUrl : " + tinyurl);
            String strQuery = WorldsmartQueriesList.QUERY_CM_SESSIONS_DELETE;
            String values[] = new String[]{tinyurl};
            UCCDBOperations.getInstance().executeQuery(strQuery, values);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onCMSessionDeletion] : " + e);
        }
    }

    /**
     * Sends one session event to the API under id 57; the replies come back to AsyncWebListener.
     * The ContentValues travel with the task, so the handlers get back groupinfo, event and
     * startadhocsession exactly as sent. groupInfo must be valid JSON: a parse error is logged and
     * no request goes out. A null strStartaDHOCSession throws at the trim.
     */
    public void sendAPIReqOfCMSesstionEvents(String groupInfo, String strCmRestOECode, String event, String strStartaDHOCSession) {
        try {
            JSONObject jsonObject = new JSONObject(groupInfo);
            ContentValues contentValues = new ContentValues();
            contentValues.put("asyc_id", 57);
            contentValues.put("req_type", "apihandler_req_type");
            contentValues.put("groupinfo", jsonObject.toString());
            contentValues.put("opcode", strCmRestOECode);
            contentValues.put("event", event);
            // Only "2" is kept; any other value is stored as "", and the handlers compare the
            // trimmed value with "2".
            contentValues.put("startadhocsession", strStartaDHOCSession.trim().equals("2") ? strStartaDHOCSession : "");
            String actionFlag = "";
            // An "edit" event sends actionflag "1"; every other event sends "".
            if (event.trim().equals("edit")) {
                actionFlag = "1";
            } else if (event.trim().equals("edit")) {
                actionFlag = "0";
            }

            contentValues.put("actionflag", actionFlag);
            contentValues.put("origin", 57);
            contentValues.put("xmltag", "response");
            WebUccAsyncTask mAsyncTask = new WebUccAsyncTask();
            mAsyncTask.setListener(new AsyncWebListener());
            mAsyncTask.setContentValues(contentValues);
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "[sendAPIReqOfCMSesstionEvents] Exception  : " + exception);
        }
    }
    // check for is valid Schedule Session
    public Boolean isValidScheduleSession(String strResponseJsonObject) {
        // The result is false only when "schdeulesessionvalid" is exactly "invalid". A missing key
        // or unparsable JSON throws, is logged, and leaves the result true.
        boolean isValidSchedule = true;
        try {
            String strResult = "";
            JSONObject groupinfoJsonObject = new JSONObject(strResponseJsonObject);
            strResult = groupinfoJsonObject.getString("schdeulesessionvalid");
            if (!strResult.equals("")) {
                if (strResult.equals("invalid")) {
                    isValidSchedule = false;
                }
            }
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "[isValidScheduleSession] Exception : " + exception);
        }

        return isValidSchedule;
    }
    /**
     * Builds the attendee string for the calendar intent from a JSON array of invitees. Non-empty
     * email addresses are collected as " address,", then the member ids of the listed groups are
     * added, and finally the last character is replaced with a space. An empty array makes the
     * first substring throw, so "" is returned.
     */
    public String getCMSessionInviteContacts(String strInviteContacts) {
        String strFinalValue = "";
        String strGroups = "";
        try {
            JSONArray jsonArray = new JSONArray(strInviteContacts);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // getString throws on a missing key instead of returning null, so an entry without
                // emailaddress ends the loop, and the text gathered so far is returned.
                if (obj.getString("emailaddress") != null && !obj.getString("emailaddress").equals("")) {
                    strFinalValue += " " + obj.getString("emailaddress") + ",";
                }

                strGroups += " " + obj.getString("invitedusergroupid") + ",";
            }

            // Drops the trailing comma from the group list before it is handed on for splitting.
            strGroups = strGroups.substring(0, strGroups.length() - 1) + " ";

            strFinalValue += allEmailAddressOfGroup(strGroups);
            strFinalValue = strFinalValue.substring(0, strFinalValue.length() - 1) + " ";
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "[getCMSessionInviteContacts] Exception : " + exception);
        }
        return strFinalValue;
    }

    /**
     * Splits the group list on commas, skips empty parts, and looks up each group's members. It
     * joins their "agentid" values with commas and replaces the final comma with a space. It
     * returns "" when no group has members.
     */
    public String allEmailAddressOfGroup(String strGroups) {
        String strValues = "";
        try {
            ArrayList<String> arrGroups = new ArrayList<>();
            String splitGroups[] = strGroups.split(",");
            for (int i = 0; i < splitGroups.length; i++) {
                if (!splitGroups[i].equals("")) {
                    arrGroups.add(splitGroups[i]);
                }
            }

            for (int i = 0; i < arrGroups.size(); i++) {
                String strQuery = ContactsQuery.QUERY_CONTACTS_GROUPS_MEMBERS;
                String values[] = {arrGroups.get(i)};
                ArrayList<ContentValues> arrayList = UCCDBOperations.getInstance().getLocalList(strQuery, values);
                for (ContentValues mOData : arrayList) {
                    strValues += mOData.getAsString("agentid") + ",";
                }
            }

            if (!strValues.isEmpty()) {
                strValues = strValues.substring(0, strValues.length() - 1) + " ";
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[allEmailAddressOfGroup] Exception : " + e);
        }
        return strValues;
    }

    /**
     * Builds the plain-text invitation from a stored session row. Dates must be "yyyy-MM-dd" and
     * times must begin with "HH:mm", because parse reads only the start of the text; for example,
     * "14:05:00" is shown as "02:05 PM". If parsing fails, the method returns "" because the text
     * is only assigned after both times are formatted.
     */
    public String getContentsOfCMInviteMail(ContentValues cvObj) {
        String strContents = "";
        try {
            String strDisplayName = cvObj.getAsString("displayname");
            String strPINNumber = cvObj.getAsString("pinnumber");
            cvObj.getAsString("sessionid");
            String strPersonalMsg = cvObj.getAsString("personalmessage");
            String strTinyUrl = cvObj.getAsString("tinyurl");
            String strADHOC_SCHEDULE_FLAG = cvObj.getAsString("adhocscheduled_flag");
            String strEndDate = cvObj.getAsString("enddate");
            String strEndTime = cvObj.getAsString("endtime");
            String strStartDate = cvObj.getAsString("startdate");
            String strStartTime = cvObj.getAsString("starttime");
            String strDisplayMessage = cvObj.getAsString("tmdisplaymessage");
            String strTdiffJson = cvObj.getAsString("timezonedetails");

            // Falls back to the logged-in user id when no display name can be built, or when the
            // name is the text "null".
            String strBuddyName = "";
            try {
                strBuddyName = CMManageExistingSessionHelper.getInstance().getBuddyFirstLastName();
                if (strBuddyName.equals("") || strBuddyName.equals("null")) {
                    strBuddyName = BuddyStatusHandler.getInstance().getLoggedInUser();
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[getContentsOfCMInviteMail] Exception : " + e);
            }

            // The time zone JSON supplies the zone name and offset for the label "(GMT offset)
            // name". If that JSON is missing, both parts stay empty and the label becomes "(GMT )
            // ".
            String strGmt = "";
            String strZoneName = "";
            try {
                JSONObject jsonObject = new JSONObject(strTdiffJson);
                strZoneName = jsonObject.getString("timezonename");
                strGmt = jsonObject.getString("tdiff");
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[getContentsOfCMInviteMail] Exception : " + e);
            }

            strGmt = "(GMT " + strGmt + ") " + strZoneName;

            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat reqDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");

            String startDate = strStartDate + " " + strStartTime;
            String endDate = strEndDate + " " + strEndTime;

            String strStartDateTime = reqDateFormat.format(simpleDateformat.parse(startDate));
            String strEndDateTime = reqDateFormat.format(simpleDateformat.parse(endDate));

            strStartDateTime += " " + strGmt;
            strEndDateTime += " " + strGmt;
            // A personal message stored as the text "null" is treated as no message, so it is not
            // appended at the end.
            if (strPersonalMsg.equals("null") || strPersonalMsg.equals("")) {
                strPersonalMsg = "";
            }

            WSLog.writeInfoLog(TAG, "cm_StartDate : " + strStartDate + " cm_Starttime: " + strStartTime + " cm_EndDate : " + strEndDate + " cm_Endtime : " + strEndTime + "  personalMsg : " + strPersonalMsg + " cm_DisplayMsg : " + strDisplayMessage);

            if (strADHOC_SCHEDULE_FLAG.equals("1") || strADHOC_SCHEDULE_FLAG.equals("3")) {
            } else if (strADHOC_SCHEDULE_FLAG.equals("2")) {
            }

            String strCmUrl = CMNewSessionHelper.getInstance().getConnectMeShortUrl(strTinyUrl);
            strContents = "Hello, \n \n I am organizing a Connect Session. Please join my Connect Session using the below details. \n \nModerator:  " + strBuddyName + " \n \nSession  Title: " + strDisplayName + " \n \nSession URL: " + strCmUrl + " \n \nConnect Meeting ID: " + strTinyUrl + " \n \nMeeting Start Time: " + strStartDateTime + " \n \nMeeting End Time: " + strEndDateTime;
            // The passcode line is added only when the PIN is neither "0" nor empty.
            if (!strPINNumber.equals("0") && !strPINNumber.isEmpty()) {
                strContents += "\n \n Connect Session Passcode : " + strPINNumber + " (Enter the Passcode when prompted)";
            }

            // Each saved dial-in number becomes one "1-Tap Mobile" line that pairs the number with
            // the meeting id and "#". For example, two stored numbers produce two lines. With no
            // saved numbers, the audio section is left out.
            String strLocalDIDNumbers = StreamsApplication.getInstance().getSharedPreferences("APP_CONNECTME_DIDNUMBERS_PREF", 0).getString("CONNECTME_DIDNUMBERS", "");
            if (!strLocalDIDNumbers.equals("")) {
                String[] didNumbersArray = strLocalDIDNumbers.split(",");
                strContents += "\n \nAUDIO ONLY: \n \nIf you would like to connect to this Connect session using just audio, please call any of the following numbers.\n\n";
                for (String strDIdNumbers : didNumbersArray) {
                    strContents += "1-Tap Mobile: " + strDIdNumbers + ", " + strTinyUrl + "#\n\n";
                }
            }

            // The recurrence text from the server is reused with "ConnectMe" replaced by
            // "Connect", followed by the same GMT label.
            strContents += "\n \nOccurs on : " + strDisplayMessage.replace("ConnectMe", "Connect") + " " + strGmt + " ";
            if (!strPersonalMsg.equals("")) {
                strContents += " \n \n  " + strPersonalMsg;
            }
            strContents += "\n \nThanks,\n" + strBuddyName;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getContentsOfCMInviteMail] Exception : " + e);
        }
        return strContents;
    }

    /**
     * Opens the calendar app's insert screen for one session; the event is only saved if the user
     * confirms there. The start is the calendar date of startdate plus the time of day from
     * starttime, and the end is built the same way. Any parse or launch failure is logged and no
     * screen opens.
     */
    public void addConnectMeCalenderEvent(ContentValues cvObj, Context context) {
        try {
            Date dStartDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dStartDate = sdf.parse(cvObj.getAsString("startdate"));
            Calendar c = Calendar.getInstance();
            c.setTime(dStartDate);
            Date dStartTime = new Date();
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            dStartTime = format.parse(cvObj.getAsString("starttime"));
            Calendar stime = Calendar.getInstance();
            stime.setTime(dStartTime);
            Date dEndTime = new Date();
            dEndTime = format.parse(cvObj.getAsString("endtime"));
            Calendar etime = Calendar.getInstance();
            etime.setTime(dEndTime);
            Date dEndDate = new Date();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            dEndDate = sdf1.parse(cvObj.getAsString("enddate"));
            Calendar end_date = Calendar.getInstance();
            end_date.setTime(dEndDate);
            // Calendar.MONTH is zero-based, and that same value goes back into set, so no
            // adjustment is needed.
            int startYear = c.get(Calendar.YEAR);
            int startMonth = c.get(Calendar.MONTH);
            int startDay = c.get(Calendar.DAY_OF_MONTH);
            int startHour = stime.get(Calendar.HOUR_OF_DAY);
            int startMinute = stime.get(Calendar.MINUTE);
            int endYear = end_date.get(Calendar.YEAR);
            int endMonth = end_date.get(Calendar.MONTH);
            int endDay = end_date.get(Calendar.DAY_OF_MONTH);
            int endHour = etime.get(Calendar.HOUR_OF_DAY);
            int endMinite = etime.get(Calendar.MINUTE);

            Calendar beginTime = Calendar.getInstance();

            beginTime.set(startYear, startMonth, startDay, startHour, startMinute);
            Calendar endTime = Calendar.getInstance();
            endTime.set(endYear, endMonth, endDay, endHour, endMinite);

            // The attendee and description texts are each built in their own try, so a failure in
            // either leaves that extra empty instead of stopping the event.
            String strInviteContacts = cvObj.getAsString("invitecontacts");
            String strEmailAddress = "";
            try {
                strEmailAddress = CMManageExistingSessionHelper.getInstance().getCMSessionInviteContacts(strInviteContacts);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[addConnectMeCalenderEvent] Exception : " + e);
            }
            String CalenderEventMessage = "";
            try {
                CalenderEventMessage = CMManageExistingSessionHelper.getInstance().getContentsOfCMInviteMail(cvObj);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[addConnectMeCalenderEvent] Exception : " + e);
            }

            cvObj.getAsString("recurrenceflag");
            String strReminder = cvObj.getAsString("reminder");
            cvObj.getAsString("enddatetype");

            Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event").setData(CalendarContract.Events.CONTENT_URI);
            // Reminder extras are added only for a reminder value other than "" or "0". A null
            // reminder throws here, and no intent is launched.
            if (!strReminder.equals("") && !strReminder.equals("0")) {
                intent.putExtra(CalendarContract.Calendars.ALLOWED_REMINDERS, "METHOD_DEFAULT")
                        .putExtra(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
                        .putExtra(CalendarContract.Reminders.MINUTES, strReminder);
            }


            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
            // Rows whose adhocscheduled_flag is "1" get an end in the current year plus 20,
            // keeping the end month, day and time. For example, if the current year is Y, the end
            // is set in year Y+20. Every other row uses its stored end.
            if (!cvObj.getAsString("adhocscheduled_flag").equals("1")) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
            } else {
                Calendar updateTime = Calendar.getInstance();
                int AddYear = 20;
                int Year = updateTime.get(Calendar.YEAR) + AddYear;
                endTime.set(Year, endMonth, endDay, endHour, endMinite);
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
            }
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
            intent.putExtra(CalendarContract.Events.TITLE, cvObj.getAsString("displayname"));
            intent.putExtra(CalendarContract.Events.DESCRIPTION, CalenderEventMessage);
            intent.putExtra(CalendarContract.Reminders.HAS_ALARM, true);
            intent.putExtra(CalendarContract.Events.AVAILABILITY,
                    CalendarContract.Events.AVAILABILITY_BUSY);

            //Add Participants
            intent.putExtra(Intent.EXTRA_EMAIL, strEmailAddress);
            context.startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addConnectMeCalenderEvent] Exception : " + e);
        }
    }

    /**
     * Callbacks of WebUccAsyncTask, chosen by the asyc_id the request carried. 401 is the XML
     * session list, 57 a session event, 252021 a PIN check and 252023 the session history.
     */
    class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener {

        /**
         * Server stage of the list refresh: the table is cleared and refilled from the XML. The
         * boolean result is only logged; the broadcast happens later, in onTaskCompleted.
         */
        @Override
        public void executeTask(ContentValues contentvalues, XMLParser xmlParser) {
            try {
                int iTask = contentvalues.getAsInteger("asyc_id");
                WSLog.writeInfoLog(TAG, "[executeTask] iTask : " + iTask+" : xmlParser : "+xmlParser);
                boolean bIsMessageAvailable;
                if (iTask == 401) {
                    deleteAllCMSessionsRecord();
                    bIsMessageAvailable = insertServerCMSessionListInDB(xmlParser);
                    WSLog.writeInfoLog(TAG, "From WEB executeTask  : " + bIsMessageAvailable);
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][executeTask] Exception " + e);
            }
        }

        /**
         * JSON replies. For 57, a "code" of "200" leads to onConnectmeEventSuccess and anything
         * else to the error notifications. For 252021, the spinner is hidden and the PIN is
         * rejected or the call is placed. For 252023, the history rows are stored, and
         * onTaskCompleted then reloads them.
         */
        @Override
        public void executeJSONFormatTask(ContentValues values, String responseOutput) {
            try {
                int iTask = values.getAsInteger("asyc_id");
                switch (iTask){
                    case 57:
                        // The code is read as text and trimmed, so both 200 and "200" in the reply
                        // count as success.
                        String strGetData = new JSONObject(responseOutput).getString("code").trim();
                        if (strGetData.equals("200")) {
                            onConnectmeEventSuccess(values, responseOutput);
                        } else {
                            onConnectMeErrorEvent(values);
                        }
                        break;
                    case 252021:
                        JSONObject object = new JSONObject(responseOutput);
                        int status = object.getInt("code");
                        LoadingIndicator.getLoader().hideProgressIfShowing();
                        if (status != 200) {
                            // The error is put on the PIN field from the main looper, not on the
                            // callback's thread.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (etStartPin != null) {
                                    etStartPin.requestFocus();
                                    etStartPin.setError("Please enter valid PIN");
                                }
                            });

                        } else {
                            if (meetingRoomStartDialog != null) {
                                meetingRoomStartDialog.dismiss();
                            }
                            // The call uses the context and session row that the PIN button
                            // handler stored before sending the check.
                            makeConnectMeCall(context, sessionDetails);
                        }
                        break;

                    case 252023:
                        insertConnectSessionHistoryInDB(responseOutput);
                        break;
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][executeTask] Exception " + e);
            }
        }


        /**
         * Completion step per request. For 57, the save-success check runs. For 252023, the stored
         * history is reloaded with the same values (sid, smsgid, msg). For 401, a fetch failure is
         * only logged, and the table is still re-read and broadcast, so the UI always gets
         * whatever is stored locally.
         */
        @Override
        public void onTaskCompleted(ContentValues values) {
            try {
                int iTask = values.getAsInteger("asyc_id");

                switch (iTask){
                    case 57:
                        onConnectmeEventCompleted(values);
                        break;
                    case 252023:
                        loadConnectSessionHistory(values);
                        break;
                    case 401:
                        boolean bFetchError = false;
                        String strFetchError = "";
                        if (values.containsKey("async_fetch_failed")) {
                            strFetchError = values.getAsString("async_fetch_failed");
                            WSLog.writeInfoLog(TAG, "errorData : " + strFetchError);
                            bFetchError = true;
                        }

                        WSLog.writeInfoLog(TAG, " [CM_EXISTING_SESSION_HISTORY_SELECT] onTaskCompleted :  bFetchError : " + bFetchError + "  errorData : " + strFetchError);
                        // This call comes before the local re-read and broadcast of the list.
                        CMNewSessionHelper.getInstance().getTinyUrlSessionIdFromServer();
                        readCMExistingSessionFromLocalDB();
                        String strProgressMessage = "successupdateexistingsessionlist";

                        WSNotification.getInstance().sendNotification("notification_connectme_existing_session_list", strProgressMessage, existingSessionList);
                        break;
                }

            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][onTaskCompleted] Exception " + e);
            }
        }

        /**
         * Only session-event failures (id 57) reach the user, through onConnectMeErrorEvent; every
         * other id is only logged.
         */
        @Override
        public void onError(ContentValues values) {
            try {
                int iTask = values.getAsInteger("asyc_id");
                WSLog.writeInfoLog(TAG, "[onError] iTask : " + iTask + " contentValues :  " + values);
                if (iTask == 57) {
                    onConnectMeErrorEvent(values);
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[AsyncWebListener][onError] Exception " + e);
            }
        }
    }

    /**
     * Callbacks of WSLocalAsyncTask. 401 is the local stage of the list refresh, and 252024 reads
     * one session's history from the database.
     */
    class AsyncDBListener implements WSLocalAsyncTask.WSAsyncTaskListener {

        @Override
        public void executeTask(ContentValues values) {
            try {
                int iTask = values.getAsInteger("asyc_id");
                switch (iTask) {
                    case 401:
                        // An empty table sends nothing here, so the UI keeps its current list
                        // until the server stage broadcasts.
                        boolean bIsMessagesAvailable = readCMExistingSessionFromLocalDB();
                        if (bIsMessagesAvailable) {
                            String strProgressMessage = "connectmeexistingsessionlist";
                            WSNotification.getInstance().sendNotification("notification_connectme_existing_session_list", strProgressMessage, existingSessionList);
                        }
                        break;
                    case 252024:
                        ArrayList<Object> outputList = new ArrayList<>();
                        // The history map is wrapped in a one-element list and the notification is
                        // posted to the main looper.
                        outputList.add(loadSessionHistoryFromLocalDB(values));
                        new Handler(Looper.getMainLooper()).post(() -> {
                            WSNotification.getInstance().sendNotification("notification_connect_session_history_update", "CONNECT_SESSION_DETAILS", outputList);
                        });

                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncDBListener][executeTask] Exception " + e);
            }
        }

        /**
         * When the local read finishes, the server fetch for the same refresh starts.
         */
        @Override
        public void onTaskCompleted(ContentValues values) {
            try {
                int iTask = values.getAsInteger("asyc_id");
                switch (iTask) {
                    case 401:
                        loadCMExistingSessionFromServer();
                        break;
                }

            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncDBListener][onTaskCompleted] Exception " + e);
            }
        }
    }

    /**
     * Sends the entered PIN and session id as header pairs under id 252021; executeJSONFormatTask
     * handles the reply and either shows the PIN error or starts the call.
     */
    public void validateMeetingSessionPinFromServer(String strPin, String strConnectMeId) {
        try {
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
            ContentValues mContentValue = new ContentValues();
            mContentValue.put("origin", "mobile_meetingroom_pin_validation");
            mContentValue.put("asyc_id", 252021);
            valuePairs.add(new BasicNameValuePair("meeting_session_pin", strPin));
            valuePairs.add(new BasicNameValuePair("connectmeid", strConnectMeId));
            WebUccAsyncTask mAsyncTask = new WebUccAsyncTask();
            mAsyncTask.setListener(new AsyncWebListener());
            mAsyncTask.setHeaderNameValuePairs(valuePairs);
            mAsyncTask.setContentValues(mContentValue);
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "validateMeetingSessionPinFromServer: Exception :: " + e.getMessage());
        }
    }

    /**
     * Shows the start dialog for a meeting room, which only its buttons can close. When the row
     * has a session PIN, the positive button checks it locally, saves the pending state and asks
     * the server; the call starts once the 252021 reply confirms it. Without a PIN, the dialog
     * closes and the call starts right away.
     */
    public void startMeetingRoomSession(Context context, ContentValues contentValues) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View dialogView = layoutInflater.inflate(R.layout.layout_meeting_room_start_call, null, false);
            builder.setView(dialogView);
            builder.setCancelable(false);

            AppCompatTextView tvMeetingName = dialogView.findViewById(R.id.tvMeetingName);
            AppCompatEditText etDisplayName = dialogView.findViewById(R.id.etDisplayName);
            LinearLayout llStartPin = dialogView.findViewById(R.id.llStartPin);
            // Replaces the field on each dialog, so the PIN response always marks the field of the
            // latest dialog.
            etStartPin = dialogView.findViewById(R.id.etStartPin);
            AppCompatButton btPositiveButton = dialogView.findViewById(R.id.btPositiveButton);
            AppCompatButton btNegativeButton = dialogView.findViewById(R.id.btNegativeButton);

            tvMeetingName.setText(contentValues.getAsString("displayname"));
            // meeting_session_pin is "" when the server sent no PIN (see
            // insertServerCMSessionListInDB), which hides the PIN row.
            boolean hasPin = contentValues.containsKey("meeting_session_pin")
                    && contentValues.getAsString("meeting_session_pin") != null
                    && !contentValues.getAsString("meeting_session_pin").isEmpty()
                    && contentValues.getAsString("meeting_session_pin").length() > 0;

            llStartPin.setVisibility(hasPin ? View.VISIBLE : View.GONE);

            // The dialog is created before the listeners are attached, because both button
            // handlers use this field.
            meetingRoomStartDialog = builder.create();

            btPositiveButton.setOnClickListener(v -> {
                String pin = etStartPin.getText() != null ? etStartPin.getText().toString() : null;

                // The name typed by the user is stored in the caller's row as "buddyname".
                // makeConnectMeCall later uses it as the meeting-room moderator name.
                contentValues.put("buddyname", etDisplayName.getText() != null ? etDisplayName.getText().toString() : "");

                if (hasPin) {
                    // Only length is checked here: for example, "123" is rejected with an error,
                    // while "12345" is sent to the server.
                    if (pin == null || pin.isEmpty() || pin.length() < 4) {
                        etStartPin.requestFocus();
                        etStartPin.setError("Enter valid 4 digit PIN");
                    } else {
                        String strConnectMeId = contentValues.getAsString("tinyurl");
                        // Inside a lambda, this still refers to the helper, so the state is stored
                        // on the shared instance for the reply handler.
                        this.context = context;
                        sessionDetails = contentValues;
                        LoadingIndicator.getLoader().showProgress(meetingRoomStartDialog.getContext(), "Verifying session PIN, please wait...", TAG);
                        validateMeetingSessionPinFromServer(pin, strConnectMeId);
                    }
                } else {
                    meetingRoomStartDialog.dismiss();
                    makeConnectMeCall(context, contentValues);
                }


            });
            btNegativeButton.setOnClickListener(v -> meetingRoomStartDialog.dismiss());

            meetingRoomStartDialog.show();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startMeetingRoomSession] Exception : " + e);
        }
    }


    /**
     * Starts a call for a stored session. The checks run in order: media permission for the
     * session mode, then no other room already open, then no native phone call. The first check
     * that fails shows its message or returns without starting. A sessionmode that is not a number
     * throws, and the exception is logged with no call placed.
     */
    public void makeConnectMeCall(Context context, ContentValues cvObj) {
        try {
            String strTinyUrl = cvObj.getAsString("tinyurl");
            String strUrl = CMNewSessionHelper.getInstance().getConnectMeShortUrl(strTinyUrl);
            WSLog.writeErrLog(TAG, "[makeConnectMeCall] strUrl " + strUrl + " , cvObj : " + cvObj);

            String strMode = cvObj.getAsString("sessionmode");
            String strDisplayName = cvObj.getAsString("displayname");
            String strSid = cvObj.getAsString("sid");

            boolean isPermissionGranted = ConnectMeHandler.getInstance().isPermissionGrantedForConnectCall(context, Integer.parseInt(strMode));
            if (!isPermissionGranted) return;


            int iSize = ConnectMeHandler.getInstance().getRoomList().size();
            if (iSize > 0) {
                Toast.makeText(StreamsApplication.getInstance(), WorldSmartAlerts.ALERTMESSAGE_ALREADY_RUNNING_CONNECTME_SESSION, Toast.LENGTH_SHORT).show();
                return;
            }

            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                Toast.makeText(StreamsApplication.getInstance(), WorldSmartAlerts.NATIVE_CALL_ALTERT, Toast.LENGTH_SHORT).show();
                return;
            }

            // The moderator name is placed on the handler before the outgoing call is made, and
            // cleared once the room object has been set up.
            ConnectMeHandler.getInstance().meetingRoom = cvObj.containsKey("buddyname") ? cvObj.getAsString("buddyname") : "";

            // ConnectMeActivity is opened with the conference id that makeOutGoingCall returns, so
            // that call must come first.
            String strConferenceID = ConnectMeHandler.getInstance().makeOutGoingCall(strSid, strDisplayName, 0, null, Integer.parseInt(strMode), null);
            Intent intent = new Intent(context, ConnectMeActivity.class);
            intent.putExtra("uid", strConferenceID);
            intent.putExtra("mediaautoscreenshare", "true");
            context.startActivity(intent);

            // The room settings are applied only if NodeProxyHandler already has a room object. A
            // chimestatus of "1" turns on the join chime.
            ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
            if (room != null) {
                room.setCopyUrl(strUrl);
                if (cvObj.containsKey("participantcap")) {
                    room.setAdhocSheduledParticipantcap(cvObj.getAsInteger("participantcap"));
                }
                if (cvObj.containsKey("chimestatus")) {
                    room.setNotifyChime(cvObj.getAsInteger("chimestatus") == 1);
                }
                room.setAdhocSessionCall(true);
                room.setMeetingRoomModerator(cvObj.containsKey("buddyname") ? cvObj.getAsString("buddyname") : "");
                ConnectMeHandler.getInstance().meetingRoom = "";
            }
            // The pending dialog and session state are cleared once the call has been placed. The
            // early returns above leave them as they were.
            meetingRoomStartDialog = null;
            sessionDetails = null;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[openActiveCMMediaPage] Exception " + e);
        }
    }

    /**
     * Runs the same open-room and native-call checks as makeConnectMeCall, but without the
     * permission check. It does not start a call: it stores the row as sessionDetails and sends
     * the no-moderator running status for the session id.
     */
    public void makeNoModeratorConnectMeCall(Context context, ContentValues cvObj) {
        try {
            String strTinyUrl = cvObj.getAsString("tinyurl");
            String strUrl = CMNewSessionHelper.getInstance().getConnectMeShortUrl(strTinyUrl);
            WSLog.writeErrLog(TAG, "[makeNoModeratorConnectMeCall] strUrl " + strUrl + " , cvObj : " + cvObj);
            String strSid = cvObj.getAsString("sid");
            int iSize = ConnectMeHandler.getInstance().getRoomList().size();
            if (iSize > 0) {
                Toast.makeText(StreamsApplication.getInstance(), WorldSmartAlerts.ALERTMESSAGE_ALREADY_RUNNING_CONNECTME_SESSION, Toast.LENGTH_SHORT).show();
                return;
            }

            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                Toast.makeText(StreamsApplication.getInstance(), WorldSmartAlerts.NATIVE_CALL_ALTERT, Toast.LENGTH_SHORT).show();
                return;
            }
            this.sessionDetails = cvObj;

            IMConnector.getInstance().sendNoModeratorRunningStatus(strSid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[makeNoModeratorConnectMeCall] Exception " + e);
        }
    }

    /**
     * Requests one session's history under id 252023. sid, smsgid and msg are also kept in the
     * task values because onTaskCompleted passes them on to loadConnectSessionHistory and
     * loadSessionHistoryFromLocalDB, where msg must be JSON holding "moderatorname".
     */
    public void getSessionHistoryFromServer(ContentValues cvObj) {
        try {
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
            ContentValues contentValues = new ContentValues();
            contentValues.put("origin", "mobile_connect_session_details");
            contentValues.put("asyc_id", 252023);
            contentValues.put("sid", cvObj.getAsString("sid"));
            contentValues.put("smsgid", cvObj.getAsString("smsgid"));
            contentValues.put("msg", cvObj.getAsString("msg"));

            valuePairs.add(new BasicNameValuePair("sid", cvObj.getAsString("sid")));
            valuePairs.add(new BasicNameValuePair("smsgid", cvObj.getAsString("smsgid")));

            WebUccAsyncTask mAsyncTask = new WebUccAsyncTask();
            mAsyncTask.setListener(new AsyncWebListener());
            mAsyncTask.setHeaderNameValuePairs(valuePairs);
            mAsyncTask.setContentValues(contentValues);
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "getSessionHistoryFromServer: Exception :: " + e.getMessage());
        }
    }

    /**
     * Reuses the same ContentValues with asyc_id switched to 252024, which sends the local read to
     * AsyncDBListener along with sid, smsgid and msg.
     */
    public void loadConnectSessionHistory(ContentValues cvObj) {
        try {
            cvObj.put("asyc_id", 252024);
            WSLocalAsyncTask mAsyncTask = new WSLocalAsyncTask();
            mAsyncTask.setListener(new AsyncDBListener());
            mAsyncTask.setContentValues(cvObj);
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "loadConnectSessionHistory: Exception :: " + e.getMessage());
        }
    }

    /**
     * Copies the server history into the chat message table. "sessionHistory" holds the array as
     * JSON text. Some keys are renamed: isedited becomes is_edited, private_name becomes
     * private_id, and splitstatus becomes sup_mode. A missing key in any entry throws before the
     * insert, so nothing from that reply is stored.
     */
    private void insertConnectSessionHistoryInDB(String responseOutput) {
        try {
            if (responseOutput == null || responseOutput.isEmpty()) {
                return;
            }
            JSONObject jsonObject = new JSONObject(responseOutput);
            String stringHistory = jsonObject.getString("sessionHistory");
            JSONArray jsonArray = new JSONArray(stringHistory);
            ArrayList<ContentValues> arrayList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objHistory = jsonArray.getJSONObject(i);
                ContentValues contentValues = new ContentValues();
                String strfromUser = objHistory.getString("fromuser");
                // Messages from other users get type 1 and the logged-in user's own get 0; the
                // user id is compared without regard to case.
                int type = !strfromUser.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())?1 :0;
                contentValues.put("sid", objHistory.getString("sid"));
                contentValues.put("msgtype", objHistory.getString("msgtype"));
                contentValues.put("msg", objHistory.getString("msg"));
                contentValues.put("smsgid", objHistory.getString("smsgid"));
                contentValues.put("commentvia", objHistory.getString("commentvia"));
                contentValues.put("fromuser", strfromUser);
                contentValues.put("role", objHistory.getString("role"));
                contentValues.put("is_edited", objHistory.getString("isedited"));
                contentValues.put("private_id", objHistory.getString("private_name"));
                contentValues.put("sup_mode", objHistory.getString("splitstatus"));
                contentValues.put("type", type);
                contentValues.put("sent_status", 1);

                String strTime = objHistory.getString("time");
                // Everything from the first dot on is dropped, so a time ending in "10:15:30.250"
                // is stored ending in "10:15:30".
                if (strTime.contains(".")) {
                    contentValues.put("chatdate", strTime.split("\\.")[0].trim());
                } else {
                    contentValues.put("chatdate", strTime);
                }
                arrayList.add(contentValues);
            }
            if (arrayList.size() > 0) {
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("WS_UCC_STREAMCHAT_MESSAGES", arrayList);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "insertConnectSessionHistoryInDB: Exception :: " + e.getMessage());
        }

    }

    /**
     * Builds the participants and the visible message list for one session from the local table,
     * querying with sid and smsgid twice. No rows, or a failure before the puts (such as msg
     * without "moderatorname"), returns an empty map with neither key.
     */
    public HashMap<String, ArrayList<ContentValues>> loadSessionHistoryFromLocalDB(ContentValues cvObj) {
        HashMap<String, ArrayList<ContentValues>> hashMap = new HashMap<>();
        try {
            String primaryId = cvObj.getAsString("sid");
            String smsgid = cvObj.getAsString("smsgid");
            String[] values = new String[]{primaryId, smsgid, smsgid};
            String strQuery = WorldsmartQueriesList.QUERY_SELECT_CM_SESSION_DETAILS;
            ArrayList<ContentValues> arrayList = UCCDBOperations.getInstance().getLocalList(strQuery, values);
            ArrayList<ContentValues> sessionDetailsList = new ArrayList<>();
            ArrayList<ContentValues> participantsList = new ArrayList<>();

            if (arrayList == null || arrayList.isEmpty()) {
                return hashMap;
            }

            JSONObject jsonObject = new JSONObject(cvObj.getAsString("msg"));

            String strModerator = jsonObject.getString("moderatorname");
            for (ContentValues contentValues : arrayList) {
                // A msgtype that is not a number throws, and the whole result is dropped.
                int msgType = Integer.parseInt(contentValues.getAsString("msgtype"));
                // 60: moderator joined, 251: supervisor joined
                if (msgType == 60) {
                    ContentValues cv = new ContentValues();
                    cv.put("agentid", strModerator);
                    participantsList.add(cv);
                }else if(msgType == 251){
                    if(ConnectMeHandler.getInstance().isSupervisoryDetailsShow(contentValues,strModerator)){
                        ContentValues cv = new ContentValues();
                        cv.put("agentid", contentValues.getAsString("fromuser"));
                        participantsList.add(cv);
                    }
                }
                // A row is added to the history only when isSupervisoryDetailsShow accepts it for
                // this moderator, whatever its message type.
                if(ConnectMeHandler.getInstance().isSupervisoryDetailsShow(contentValues,strModerator)){
                    sessionDetailsList.add(contentValues);
                }
            }
            // ContentValues compare by their contents, so repeated join rows for the same agent id
            // collapse into one entry, keeping the first-seen order.
            LinkedHashSet<ContentValues> uniqueList = new LinkedHashSet<>(participantsList);

            participantsList.clear();
            participantsList.addAll(uniqueList);

            // Receivers must use these keys exactly as written, including the lower-case "l" in
            // the second key.
            hashMap.put("PARTICIPANTS_LIST", participantsList);
            hashMap.put("SESSION_HISTORY_lIST", sessionDetailsList);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadSessionHistoryFromLocalDB] Exception : " + e);

        }
        return hashMap;
    }
}
