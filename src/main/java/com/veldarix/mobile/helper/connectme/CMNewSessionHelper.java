/*
 * Builds, stores and announces Connect session data for the mobile client.
 * getTinyUrlSessionIdFromServer sends a request through WebUccAsyncTask, and the inner
 * AsyncWebListener parses the XML reply, fills the CM_TIMEZONENAMES table and the meeting room
 * preference, then raises a WSNotification with the tiny URL and session id.
 * insertCMSessionInLocalDB turns a session JSON record into one CM_VIDEOCONFERENCE row, using
 * helpers that build recurrence, time zone and invitee strings, and it reads back the time zone
 * table filled earlier. The invitee helpers merge the sid, direct and email selections and track
 * each person's capability type, where 0 means unassigned. A single lazily created instance holds
 * the no-moderator flag and the capability map until destroy() clears it.
 */
package com.veldarix.mobile.helper.connectme;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CMNewSessionHelper {

    /**
     * Log tag passed to every WSLog call in this class and its inner listener, taken from the
     * class's canonical name.
     */
    String TAG = CMNewSessionHelper.class.getCanonicalName();

    /**
     * Holds the one shared instance. getInstance fills it on demand and destroy() sets it back to
     * null.
     */
    static CMNewSessionHelper newSessionHelper;

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private CMNewSessionHelper() {

    }

    private String tinyurl = null;

    /**
     * Public and untyped, so callers can store any key and value type. It lives only as long as
     * the current singleton instance.
     */
    public HashMap actualCapabilitiesMap = new HashMap();

    /**
     * Starts as false on every new instance, including the one built after destroy().
     */
    private boolean isNoModeratorSession = false;

    public boolean isNoModeratorSession() {
        return isNoModeratorSession;
    }

    public void setNoModeratorSession(boolean noModeratorSession) {
        isNoModeratorSession = noModeratorSession;
    }

    /**
     * Creates the instance on the first call and again on the first call after destroy(). Every
     * other call returns the same object, so fields set through one caller are seen by all the
     * others.
     */
    public static CMNewSessionHelper getInstance() {

        if (newSessionHelper == null) {
            newSessionHelper = new CMNewSessionHelper();
        }

        return newSessionHelper;
    }

    /**
     * Drops the shared reference. The next getInstance builds a fresh object, which resets the
     * no-moderator flag and empties actualCapabilitiesMap.
     */
    public static void destroy() {
        newSessionHelper = null;
    }

    /**
     * Builds a default session title from the current date and time. The y-M-d pattern leaves
     * month and day unpadded, while hours, minutes and seconds are padded by hand to two digits.
     * For example, type "2" at 9:07:03 gives "Connect_Call_<date>_09:07:03". A null type throws
     * inside the try, so the method returns "".
     */
    public String getConferenceTitle(String type) {
        String title = "";
        try {
            Date currentTime = new Date();
            SimpleDateFormat dateformat = new SimpleDateFormat("y-M-d");
            // The Date getters return plain ints (hours 0–23, minutes and seconds 0–59). A value
            // under 10 gets a leading "0" below, so 7 becomes "07" while 12 stays "12".
            String hours = "" + currentTime.getHours();
            String minutes = "" + currentTime.getMinutes();
            String seconds = "" + currentTime.getSeconds();
            if (currentTime.getHours() < 10) {
                hours = "0" + currentTime.getHours();
            }
            if (currentTime.getMinutes() < 10) {
                minutes = "0" + currentTime.getMinutes();
            }
            if (currentTime.getSeconds() < 10) {
                seconds = "0" + currentTime.getSeconds();
            }

            // Only the exact string "2" selects the Call prefix. Every other value, "1" and "3"
            // included, produces a Conference title.
            if (type.equals("2")) {
                title = "Connect_Call_" + dateformat.format(currentTime) + "_" + hours + ":" + minutes + ":" + seconds;
            } else {
                title = "Connect_Conference_" + dateformat.format(currentTime) + "_" + hours + ":" + minutes + ":" + seconds;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [getConferenceTitle] : " + ex);
        }

        return title;
    }

    /**
     * Builds the text of an email invitation and hands the title and body to WSNotification under
     * "cmemailinvite" as a two-element array, title first. The body holds the session URL, the
     * meeting id taken from that URL, an optional passcode, a dial-in line for each stored number
     * and the organizer's name. Any failure is only logged, and in that case no notification is
     * sent.
     */
    public void cmEmailInviteOption(String sUrl, ArrayList<ContentValues> sParticipantList, String passCode, String eDnumber) {
        try {
            SharedPreferences prefs = StreamsApplication.getInstance().getSharedPreferences("APP_CONNECTME_DIDNUMBERS_PREF", 0);
            String confType = "";
            if (sParticipantList != null) {
                try {
                    // Each pass overwrites confType, so the flag of the last participant row wins.
                    // An empty or null list leaves confType as "".
                    for (ContentValues cvalues : sParticipantList) {
                        confType = cvalues.getAsString("adhocscheduled_flag");
                    }
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "Exception in  cmEmailInviteOption.. " + ex);
                }
            }

            // "1" or "3" gives "Conference", "2" gives "Call", and anything else, including "",
            // also falls back to "Conference".
            String title = "Invitation for Connect " + (confType.equals("1") || confType.equals("3") ? "Conference" :  confType.equals("2") ? "Call" : "Conference");
            String organizerMail = "";
            try {
                // Prefers the first and last name held by CMManageExistingSessionHelper. An empty
                // value or the literal text "null" falls back to the logged-in user id.
                organizerMail = CMManageExistingSessionHelper.getInstance().getBuddyFirstLastName();
                if (organizerMail.equals("") || organizerMail.equals("null")) {
                    organizerMail = BuddyStatusHandler.getInstance().getLoggedInUser();
                }
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in  gettting firstName and LastName of User.. " + ex);
            }
            // Takes everything after the last "/", so a URL ending in "/abc123" gives "abc123". A
            // URL with no "/" gives lastIndexOf -1, and the whole string becomes the id.
            String meetingId = sUrl.substring(sUrl.lastIndexOf("/") + 1, sUrl.length());
            StringBuilder sb = new StringBuilder("Hello,\n \n"
                    + "I am organizing a Connect Session. Please join my Connect Session using the below details.  \n \n"
                    + "Session URL: " + sUrl + " \n \nConnect Meeting ID: " + meetingId);

            // The passcode line is added only for a value other than "0" that has at least 4
            // characters. So "123" is left out and "1234" is included. A null passCode throws here
            // and the outer catch stops the invite.
            if (!passCode.equals("0") && !passCode.isEmpty() && passCode.length() >= 4) {
                sb.append("\n \n Connect Session Passcode : " + passCode + " (Enter the Passcode when prompted)");
            }

            sb.append("\n \nAUDIO ONLY: \n \n"
                    + "If you would like to connect to this Connect session using just audio, please call any of the following numbers.\n\n");

            // Dial-in numbers are kept as one comma-separated string in the
            // APP_CONNECTME_DIDNUMBERS_PREF preferences. Each number adds a line of the form
            // "1-Tap Mobile: <number>, <meetingId>#". For example, two stored numbers produce two
            // such lines, and a missing or empty value adds none.
            String mDNumberList = prefs.getString("CONNECTME_DIDNUMBERS", null);
            if (mDNumberList != null && !mDNumberList.equals("")) {

                for (String eNumber : mDNumberList.split(",")) {
                    sb.append("1-Tap Mobile: " + eNumber + ", " + meetingId + "#\n\n");
                }
            }

            sb.append(" \n \nThanks,\n" + organizerMail);

            String content = sb.toString();
            try {
                WSNotification.getInstance().sendNotification("ws_notification_email_invite", "cmemailinvite", new String[]{title, content});
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[cmEmailInviteOption] Exception : " + ex);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [cmEmailInviteOption] : " + ex);
        }
    }

    /**
     * Builds the join link: base + "sloader/wsvconf.jsp?connectmeid=" + id. The base is the stored
     * "mobileuccdomain" parameter with "/" added, or WEBSERVERURL used as it stands when that
     * parameter is null. A null id is appended as the text "null".
     */
    public String getConnectMeUrl(String sShortenUrl) {
        String sUrl = "";
        try {
            String uccServerUrl = WSSharePreferences.getInstance().getParam("mobileuccdomain");

            if (uccServerUrl != null) {
                uccServerUrl = uccServerUrl + "/";
            } else {
                uccServerUrl = WorldsmartProperties.WEBSERVERURL;
            }

            sUrl = uccServerUrl + "sloader/wsvconf.jsp?connectmeid=" + sShortenUrl;
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [getConnectMeUrl] : " + ex);
        }
        return sUrl;
    }

    /**
     * Starts the request for a new tiny URL and session id and returns at once. The reply comes
     * back through AsyncWebListener. asyc_id 404 is the request tag that the listener's switch
     * matches, and "response" is the XML root tag the parser reads. Failures while setting up the
     * task are only logged, so the caller gets no notification in that case.
     */
    public void getTinyUrlSessionIdFromServer() {

        try {
            List<NameValuePair> cmTinyUrlParamsList = new ArrayList<>();
            ContentValues cmTinyUrlContentValue = new ContentValues();
            cmTinyUrlContentValue.put("asyc_id", 404);
            cmTinyUrlContentValue.put("origin", "mobile_cmsession_opeartion");
            cmTinyUrlContentValue.put("xmltag", "response");

            cmTinyUrlParamsList.add(new BasicNameValuePair("actionflag", "gettinyurlandsessionid"));
            // Sends the display name format setting along with the request, so the server can
            // shape names the same way as the rest of the app.
            cmTinyUrlParamsList.add(new BasicNameValuePair("displayNameFormatType", "" + WSSharePreferences.getInstance().getIntParam("SHOW_FNAME_LNAME_USERID")));

            WebUccAsyncTask httpsOperationsAsyncTask = new WebUccAsyncTask();
            AsyncWebListener listener = new AsyncWebListener();
            httpsOperationsAsyncTask.setListener(listener);
            httpsOperationsAsyncTask.setHeaderNameValuePairs(cmTinyUrlParamsList);
            httpsOperationsAsyncTask.setContentValues(cmTinyUrlContentValue);
            // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            httpsOperationsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [getTinyUrlSessionIdFromServer] : " + ex);
        }
    }

    /**
     * An inner class rather than a static one, so it can use TAG and call the helper's
     * insertCMTimeZoneDetailsInLocalDB and saveMeetingsListInDatabase on the enclosing instance.
     * It reacts only to tag 404, and its JSON and error callbacks do nothing.
     */
    class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener {

        @Override
        public void executeTask(ContentValues contentValues, XMLParser xmlParser) {
            try {
                // getAsInteger returns an Integer, so a missing tag unboxes null and throws. The
                // outer catch only logs that. Any tag other than 404 falls through the switch
                // untouched.
                int iTask = contentValues.getAsInteger("asyc_id");

                WSLog.writeInfoLog(TAG, "[executeTask] iTask : " + iTask + "  xmlParser : " + xmlParser);

                switch (iTask) {
                    case 404: {
                        try {
                            // Only response code 200 counts as success. On any other code the
                            // "sessioncreationfailed" notification goes out, and no time zones or
                            // meeting rooms are stored.
                            int iresponseCode = xmlParser.getIntData("response", "code");

                            WSLog.writeInfoLog(TAG, "[CM_TINYURL_SESSIONID_REQUEST] iresponseCode : " + iresponseCode);

                            if (iresponseCode == 200) {

                                // Values are copied into the task's ContentValues so that
                                // onTaskCompleted can read them there. A null tag is skipped, and
                                // the reader then falls back to "".
                                String tinyurl = xmlParser.getData("response", "tinyurl");
                                if (tinyurl != null)
                                    contentValues.put("tinyurl", tinyurl);

                                String sessionid = xmlParser.getData("response", "sessionid");
                                if (sessionid != null)
                                    contentValues.put("sessionid", sessionid);

                                // timezonenames holds a JSON array string. If it is null or not
                                // valid JSON, the insert method logs the error and returns false,
                                // but the meeting room list below is still saved.
                                String sTimezones = xmlParser.getData("response", "timezonenames");

                                insertCMTimeZoneDetailsInLocalDB(sTimezones);
                                saveMeetingsListInDatabase(xmlParser);
                            } else {

                                try {
                                    WSNotification.getInstance().sendNotification("ws_notification_no_session_can_create_now", "sessioncreationfailed", new String[]{});
                                } catch (Exception ex1) {
                                    WSLog.writeErrLog(TAG, "[CM_TINYURL_SESSIONID_REQUEST] Exception : " + ex1);
                                }
                            }
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "[CM_TINYURL_SESSIONID_REQUEST] Exception : " + ex);
                        }
                        break;
                    }
                }
            } catch (Exception ex) {
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][executeTask] Exception " + ex);
            }
        }

        @Override
        public void executeJSONFormatTask(ContentValues contentValues, String s) {

        }

        @Override
        public void onTaskCompleted(ContentValues contentValues) {
            try {
                int iTask = contentValues.getAsInteger("asyc_id");
                switch (iTask) {
                    case 404: {

                        boolean blasyncFetchFailed = false;
                        String sErrorData = "";
                        String tinyurl = "";
                        String sessionid = "";

                        if (contentValues.containsKey("async_fetch_failed")) {
                            sErrorData = contentValues.getAsString("async_fetch_failed");
                            blasyncFetchFailed = true;

                            WSLog.writeInfoLog(TAG, "[CM_TINYURL_SESSIONID_REQUEST] errorData : " + sErrorData);
                        }

                        if (contentValues.containsKey("tinyurl"))
                            tinyurl = contentValues.getAsString("tinyurl");

                        if (contentValues.containsKey("sessionid"))
                            sessionid = contentValues.getAsString("sessionid");

                        if (blasyncFetchFailed) {
                            WSNotification.getInstance().sendNotification("ws_notification_no_session_can_create_now", "sessioncreationfailed", new String[]{});
                        } else {

                            try {
                                WSNotification.getInstance().sendNotification("notification_connecetme_tinyurl_info", "cmadhocsessionsave", new String[]{tinyurl, sessionid});
                            } catch (Exception ex) {
                                WSLog.writeErrLog(TAG, "[CM_TINYURL_SESSIONID_REQUEST] Exception : " + ex);
                            }
                        }
                        break;
                    }
                }

            } catch (Exception ex) {
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][onTaskCompleted] Exception " + ex);
            }
        }

        @Override
        public void onError(ContentValues contentValues) {

        }
    }

    /**
     * Turns a JSON array of time zone objects into rows with the columns tid, tdiff, tstates and
     * tname, and writes them in one insert-or-replace batch into CM_TIMEZONENAMES. If parsing
     * stops midway, the rows built before the bad entry are still written. For example, with three
     * objects where the third lacks timezonename, two rows are stored and the method returns true.
     * It returns false when no row was built or the database call threw.
     */
    public boolean insertCMTimeZoneDetailsInLocalDB(String sList) {

        boolean bsuccess = false;

        ArrayList<ContentValues> dbArrlist = new ArrayList<ContentValues>();

        try {
            JSONArray jTimeZoneDetailsArray = new JSONArray(sList);
            for (int iResp = 0; iResp < jTimeZoneDetailsArray.length(); iResp++) {

                ContentValues dtlsConval = new ContentValues();
                JSONObject jContentRespObject = jTimeZoneDetailsArray.getJSONObject(iResp);

                dtlsConval.put("tid", jContentRespObject.getString("timezoneid"));
                dtlsConval.put("tdiff", jContentRespObject.getString("timezonediff"));
                dtlsConval.put("tstates", jContentRespObject.getString("timezonestate"));
                dtlsConval.put("tname", jContentRespObject.getString("timezonename"));
                dbArrlist.add(dtlsConval);

            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[insertCMTimeZoneDetailsInLocalDB] Exception in timezonedetilas..." + ex);
        }

        try {

            WSLog.writeInfoLog(TAG, "dbArrlist1.size() : " + dbArrlist.size());

            if (dbArrlist.size() > 0) {
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("CM_TIMEZONENAMES", dbArrlist);
                bsuccess = true;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [insertCMTimeZoneDetailsInLocalDB] : " + ex);
        }

        return bsuccess;
    }

    /**
     * Flattens one session record (smenuRow) plus the tinyUrlks object (which supplies sid,
     * cmdisplaymsg and confid) into a single CM_VIDEOCONFERENCE row. Nothing is written when
     * tinyurl is "", or when either string is not valid JSON, and the method then returns false.
     * Required keys are tinyurl, conftitle, adhocscheduledflag, sessionid, modes and timezoneid,
     * plus sid in tinyUrlks. Optional keys default to "" or "0".
     */
    public boolean insertCMSessionInLocalDB(String smenuRow, String sTinyUrlks) {

        boolean isDetailsUpdated = false;

        try {

            JSONObject menuRow = new JSONObject(smenuRow);
            JSONObject tinyUrlks = new JSONObject(sTinyUrlks);

            if (!menuRow.getString("tinyurl").equals("")) {

                // If a required key is missing inside the next block, the exception is only
                // logged. The columns filled up to that point are still written and the method
                // still returns true.
                ContentValues cvalues = null;

                try {
                    cvalues = new ContentValues();
                    cvalues.put("sid", tinyUrlks.getString("sid"));
                    cvalues.put("tinyurl", menuRow.getString("tinyurl"));
                    cvalues.put("displayname", menuRow.getString("conftitle"));
                    cvalues.put("adhocscheduled_flag", menuRow.getString("adhocscheduledflag"));
                    cvalues.put("personalmessage", menuRow.has("personalmsg") ? menuRow.getString("personalmsg") : "");
                    cvalues.put("sessionid", menuRow.getString("sessionid"));
                    cvalues.put("pinnumber", menuRow.has("pin") ? menuRow.getString("pin") : "");
                    cvalues.put("mfastatus", menuRow.has("mfaEnableDisable") ? menuRow.getString("mfaEnableDisable") : "0");
                    cvalues.put("chimestatus", menuRow.has("announcement") ? menuRow.getString("announcement") : "0");
                    cvalues.put("participantcap", menuRow.has("participantcapbtype") ? menuRow.getString("participantcapbtype") : "0");
                    cvalues.put("longurl", "");
                    // modes arrives as a nested JSON string and is parsed before being turned into
                    // the bit mask. For example, video 1 and audio 1 with the rest 0 gives "6".
                    cvalues.put("sessionmode", "" + getSessionMode(new JSONObject(menuRow.getString("modes"))));
                    cvalues.put("tmdisplaymessage", tinyUrlks.has("cmdisplaymsg") ? tinyUrlks.getString("cmdisplaymsg") : "");
                    // Built from the local CM_TIMEZONENAMES table, so it depends on an earlier
                    // insertCMTimeZoneDetailsInLocalDB. If no row matches, the column is "".
                    cvalues.put("timezonedetails", getTimeZoneJSON(menuRow.getString("timezoneid")));
                    cvalues.put("reminder", menuRow.has("reminder") ? menuRow.getString("reminder") : "0");

                    // For an adhoc session (flag "1") the occurrences are always "0" and the end
                    // type is "3". Otherwise occurrences are copied only when end_type is "2":
                    // end_type "2" with occurrences "5" stores "5", and end_type "1" stores "0". A
                    // record without rec_range stores "0" and "3".
                    if (menuRow.has("rec_range")) {
                        JSONObject oRec = new JSONObject(menuRow.getString("rec_range"));
                        cvalues.put("noofoccurences", (menuRow.getString("adhocscheduledflag").trim().equals("1") ? "0" : (oRec.getString("end_type").trim().equals("2") ? oRec.getString("occurrences") : "0")));
                        cvalues.put("enddatetype", menuRow.getString("adhocscheduledflag").trim().equals("1") ? "3" : oRec.getString("end_type"));
                    } else {
                        cvalues.put("noofoccurences", "0");
                        cvalues.put("enddatetype", "3");
                    }

                    // An adhoc session gets an open window: the whole day from startdate to
                    // 9999-12-31, recurrence flag 7 and no recurrence text. A scheduled session
                    // keeps its own times and dates. There, recurrence "1" gives flag 1 with the
                    // recurrence list, and any other value gives flag 2 with "" (getRecurrenceJSON
                    // returns "" in that case).
                    if (menuRow.getString("adhocscheduledflag").trim().equals("1")) {
                        cvalues.put("starttime", "00:00:00");
                        cvalues.put("endtime", "23:59:59");
                        cvalues.put("startdate", menuRow.getString("startdate"));
                        cvalues.put("enddate", "9999-12-31");
                        cvalues.put("recurrenceflag", 7);
                        cvalues.put("recurrencecnt", 0);
                        cvalues.put("cm_recurrence", "");
                    } else {
                        cvalues.put("starttime", menuRow.getString("starttime"));
                        cvalues.put("endtime", menuRow.getString("endtime"));
                        cvalues.put("startdate", menuRow.getString("startdate"));
                        cvalues.put("enddate", menuRow.getString("enddate"));

                        if (menuRow.getString("recurrence").trim().equals("1")) {
                            cvalues.put("recurrenceflag", 1);
                        } else {
                            cvalues.put("recurrenceflag", 2);
                        }
                        cvalues.put("recurrencecnt", 0);
                        cvalues.put("cm_recurrence", getRecurrenceJSON(menuRow, tinyUrlks));
                    }

                    // Every invitee column value is a JSON array string. A missing invitedlist
                    // gives "[]".
                    cvalues.put("invitecontacts", getContactDetailsJSON(menuRow));
                    cvalues.put("waitingRoomEnableDisable", menuRow.has("waitingRoomEnableDisable") ? menuRow.getString("waitingRoomEnableDisable") : "0");
                    cvalues.put("nomoderator", menuRow.has("nomoderator") ? menuRow.getString("nomoderator") : "0");
                    cvalues.put("jwm_email_enable_disable", menuRow.has("jwm_email_enable_disable") ? menuRow.getString("jwm_email_enable_disable") : "0");

                    cvalues.put("speakercapabilities", menuRow.has("speakercapabilities") ? menuRow.getString("speakercapabilities") : "0");
                    cvalues.put("audiencecapabilities", menuRow.has("audiencecapabilities") ? menuRow.getString("audiencecapabilities") : "0");
                    cvalues.put("customcapabilities", menuRow.has("customcapabilities") ? menuRow.getString("customcapabilities") : "0");
                    cvalues.put("defaultprofile", menuRow.has("defaultprofile") ? menuRow.getString("defaultprofile") : "0");
                    cvalues.put("is_it_meetingroom", menuRow.has("is_it_meetingroom") ? menuRow.getString("is_it_meetingroom") : "0");
                    cvalues.put("created_by", menuRow.has("created_by") ? menuRow.getString("created_by") : "");
                    cvalues.put("meeting_room_moderator", menuRow.has("meeting_room_moderator") ? menuRow.getString("meeting_room_moderator") : "");
                    cvalues.put("meeting_session_pin", menuRow.has("meeting_room_session_pin") ? menuRow.getString("meeting_room_session_pin") : "");

                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[insertCMSessionInLocalDB] Exception in getting from parse data.. : " + ex);
                }

                UCCDBOperations.getInstance().insertOrReplaceDataInDB("CM_VIDEOCONFERENCE", cvalues);
                isDetailsUpdated = true;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[insertServerCMSessionListInDB] Exception : " + ex);
        }

        return isDetailsUpdated;
    }

    /**
     * Maps each invitedlist entry to a five-field object whose missing values default to "0" or
     * "". The group id prefers groupid, then accountid, then "0". For example, {emailaddress:"x"}
     * becomes invitedusertype "0", emailaddress "x", usertype "0", captype "0", invitedusergroupid
     * "0". If an entry fails to parse, the entries built so far are returned.
     */
    private String getContactDetailsJSON(JSONObject menuRow) {

        JSONArray invitedContacts = new JSONArray();

        try {
            JSONArray invitedList = menuRow.getJSONArray("invitedlist");

            if (invitedList.length() > 0) {

                for (int i = 0; i < invitedList.length(); i++) {

                    JSONObject invitedItem = invitedList.getJSONObject(i);
                    JSONObject contactList = new JSONObject();

                    contactList.put("invitedusertype", invitedItem.has("invitedusertype") ? invitedItem.getString("invitedusertype") : "0");
                    contactList.put("emailaddress", invitedItem.has("emailaddress") ? invitedItem.getString("emailaddress") : "");
                    contactList.put("usertype", invitedItem.has("usertype") ? invitedItem.getString("usertype") : "0");
                    contactList.put("captype", invitedItem.has("captype") ? invitedItem.getString("captype") : "0");
                    contactList.put("invitedusergroupid", invitedItem.has("groupid") ? invitedItem.getString("groupid") : invitedItem.has("accountid") ? invitedItem.getString("accountid") : "0");
                    invitedContacts.put(contactList);
                }
            }

            return invitedContacts.toString();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getContactJSOn] Exception : " + ex);
        }

        return invitedContacts.toString();
    }

    /**
     * Builds a bracketed list of records written with single quotes. A weekly rule gives one
     * record per selected weekday; any other rule gives one record with day position "0". For
     * example, selectedays [1,3] gives "[{…cmdayid':'1'…},{…cmdayid':'3'…} ]". A rec_week with no
     * selected days leaves only "[", which the trim step cuts away, so the result is " ]".
     */
    private String getRecurrenceJSON(JSONObject menuRow, JSONObject tinyUrlks) {

        String sContent = "";
        String sContentRel = "";
        try {

            if (!menuRow.getString("recurrence").trim().equals("1")) {
                // Non-recurring sessions get "" instead of a list, which is the value stored as
                // cm_recurrence for a flag-2 session.
                return sContent;
            }

            sContentRel = "[";

            if (menuRow.has("rec_week")) {
                JSONObject recohb = new JSONObject(menuRow.getString("rec_week"));
                JSONArray rselpostionar = recohb.getJSONArray("selectedays");

                // Entries are only added when at least one day is selected. Each entry ends in
                // "," and the closing step strips the last character.
                if (rselpostionar.length() > 0) {
                    for (int iDays = 0; iDays < rselpostionar.length(); iDays++) {
                        sContentRel += getValuesOfRecurrence(menuRow, tinyUrlks, rselpostionar.get(iDays).toString());
                    }
                }
            } else {
                sContentRel = "[" + getValuesOfRecurrence(menuRow, tinyUrlks, "0");
            }

            // Drop the trailing comma of the last entry
            sContentRel = sContentRel.substring(0, sContentRel.length() - 1) + " ";
            sContent = sContentRel + "]";
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getRecurrenceJSON] Exception : " + ex);
            // On failure the text built so far is returned, starting with "[" and with no closing
            // bracket added.
            return sContentRel;
        }

        return sContent;
    }

    /**
     * Reads the single recurrence block present in menuRow. If several are present, rec_daily
     * wins, then rec_week, rec_month and rec_year. Every field not filled stays "0". Each rec_*
     * value is a JSON string that is parsed again for every field it supplies.
     */
    private String getValuesOfRecurrence(JSONObject menuRow, JSONObject tinyUrlks, String rselpostion) {

        String sContent = "";
        try {

            String sval = "0";
            String msval = "0";
            String sweekdays = rselpostion;
            String sweekofmonth = "0";
            String smonthofyear = "0";
            // Weekly rules have no sub-type field, so the sub-type stays "0" for them.
            String subrecurrencetype = "0";

            if (menuRow.has("rec_daily")) {
                subrecurrencetype = (new JSONObject(menuRow.getString("rec_daily"))).getString("daily_type").trim();
            } else if (menuRow.has("rec_month")) {
                subrecurrencetype = (new JSONObject(menuRow.getString("rec_month"))).getString("monthly_type").trim();
            } else if (menuRow.has("rec_year")) {
                subrecurrencetype = (new JSONObject(menuRow.getString("rec_year"))).getString("yearly_type").trim();
            }

            if (menuRow.has("rec_daily")) {
                JSONObject recohb = new JSONObject(menuRow.getString("rec_daily"));
                sval = recohb.has("every") ? recohb.getString("every").trim() : "0";
            } else if (menuRow.has("rec_week")) {
                JSONObject recohb = new JSONObject(menuRow.getString("rec_week"));
                sval = recohb.has("every") ? recohb.getString("every").trim() : "0";

            } else if (menuRow.has("rec_month")) {
                JSONObject recohb = new JSONObject(menuRow.getString("rec_month"));
                sval = recohb.has("every") ? recohb.getString("every").trim() : "0";
            } else if (menuRow.has("rec_year")) {
                JSONObject recohb = new JSONObject(menuRow.getString("rec_year"));
                sval = recohb.has("every") ? recohb.getString("every").trim() : "0";
            }

            if (menuRow.has("rec_month")) {
                JSONObject recohb = new JSONObject(menuRow.getString("rec_month"));
                msval = recohb.has("day") ? recohb.getString("day").trim() : "0";
            } else if (menuRow.has("rec_year")) {
                JSONObject recohb = new JSONObject(menuRow.getString("rec_year"));
                msval = recohb.has("day") ? recohb.getString("day").trim() : "0";
            }

            // Monthly and yearly rules replace the passed weekday position with their own dayid.
            // Daily and weekly rules keep the position given by the caller, which is "0" when
            // there is no rec_week.
            if (menuRow.has("rec_month")) {
                JSONObject recohb = new JSONObject(menuRow.getString("rec_month"));
                sweekdays = recohb.has("dayid") ? recohb.getString("dayid").trim() : "0";
            } else if (menuRow.has("rec_year")) {
                JSONObject recohb = new JSONObject(menuRow.getString("rec_year"));
                sweekdays = recohb.has("dayid") ? recohb.getString("dayid").trim() : "0";
            }

            // The key names differ: monthly rules use "weekof" and yearly rules use "weekofmonth".
            if (menuRow.has("rec_month")) {
                JSONObject recohb = new JSONObject(menuRow.getString("rec_month"));
                sweekofmonth = recohb.has("weekof") ? recohb.getString("weekof").trim() : "0";
            } else if (menuRow.has("rec_year")) {
                JSONObject recohb = new JSONObject(menuRow.getString("rec_year"));
                sweekofmonth = recohb.has("weekofmonth") ? recohb.getString("weekofmonth").trim() : "0";
            }

            if (menuRow.has("rec_year")) {
                JSONObject recohb = new JSONObject(menuRow.getString("rec_year"));
                smonthofyear = recohb.has("month") ? recohb.getString("month").trim() : "0";
            }

            // The type code is daily 1, weekly 2, monthly 3, and 4 for anything else, even when no
            // rec_* block exists. Each record ends in "}," for getRecurrenceJSON to trim. For
            // example, a weekly rule with every "2" on day 3 gives type '2', sub-type '0', repeat
            // '2', date '0', day '3', week '0', month '0'.
            sContent = "{'confid':'" + (tinyUrlks.has("confid") ? tinyUrlks.getString("confid") : "") + "'  " +
                    ",'cmrecurrencetype':'" +
                    (menuRow.has("rec_daily") ? "1" : (menuRow.has("rec_week") ? "2" : menuRow.has("rec_month") ? "3" : "4")) + "'  " +
                    ",'cmsubrecurrencetype':'" + subrecurrencetype + "'  " +
                    ",'cmrepeatevery':'" + sval + "'  " +
                    ",'cmdateid':'" + msval + "'  " +
                    ",'cmdayid':'" + sweekdays + "'  " +
                    ",'cmweekofmonth':'" + sweekofmonth + "'  " +
                    ",'cmmonthofyear':'" + smonthofyear + "'  " +
                    "},";

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getValuesOfRecurrence] Exception : " + ex);
        }

        return sContent;
    }

    /**
     * Looks up the stored row for one time zone id and returns a single-quoted record with its
     * name, offset and state. If several rows match, the last one wins. If none match, or the
     * query fails, the result is "".
     */
    private String getTimeZoneJSON(String istimezoneid) {
        String sContent = "";
        try {
            String[] defValue = {istimezoneid};
            String query = WorldsmartQueriesList.QUERY_CM_TIMEZONE_SELECT_ALL;
            ArrayList<ContentValues> dbRow = UCCDBOperations.getInstance().getLocalList(query, defValue);
            for (ContentValues cvalues : dbRow) {
                sContent = "{'timezonename':'" + cvalues.getAsString("tname") + "'  ,'tdiff':'" + cvalues.getAsString("tdiff") + "'  ,'timezonestate':'" + cvalues.getAsString("tstates") + "'  }";
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getTimeZoneJSON] Exception : " + ex);
        }

        return sContent;
    }

    /**
     * Reverses the "state GMToffset" label built by getTimeZoneReultName: the input is split on "
     * GMT", and the trimmed state and offset become the query arguments. For example, "Eastern
     * GMT-05:00" becomes "Eastern" and "-05:00". Input without " GMT" throws at index 1, and the
     * method returns "". A null argument throws from the split, outside the try, to the caller.
     */
    public String getTimeZoneId(String timeZoneState) {

        String timeZoneId = "";
        String[] timeZoneStates = timeZoneState.split(" GMT");
        ArrayList<ContentValues> dbArrlist1 = null;

        try {
            WSLog.writeInfoLog(TAG, "[getTimeZoneId] timeZoneState : " + timeZoneStates[0] + "    :    " + timeZoneStates[1]);
            String[] defstate = {timeZoneStates[0].trim(), timeZoneStates[1].trim()};
            String query = WorldsmartQueriesList.QUERY_CM_TIMEZONE_SELECT_ID;
            dbArrlist1 = UCCDBOperations.getInstance().getLocalList(query, defstate);

            // The rows are reversed and the loop below keeps the last one it sees, so the tid
            // returned is from the first row of the query. Rows [A,B,C] become [C,B,A], and the
            // loop ends on A.
            if (dbArrlist1.size() > 0) {
                Collections.reverse(dbArrlist1);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getTimeZoneId] Exception :: " + ex);
        }

        try {
            for (ContentValues eachdbContentValue : dbArrlist1) {
                timeZoneId = eachdbContentValue.getAsString("tid");
            }

            WSLog.writeInfoLog(TAG, "[getTimeZoneId] timeZoneId :: " + timeZoneId);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getTimeZoneId] Exception : " + ex);
        }

        return timeZoneId;
    }

    /**
     * Looks up a time zone by id. With bReturnId true, it returns the tid of the first row after
     * the reversal, which is the last row of the query. With false, the loop keeps going and
     * formats the last row it visits, which is the first row of the query, as "tstates GMTtdiff".
     * That is the label format getTimeZoneId accepts. No match, or a failed query, gives "".
     */
    public String getTimeZoneReultName(String timeZoneId, Boolean bReturnId) {

        String timeZoneResult = "";
        ArrayList<ContentValues> dbArrlist1 = null;

        try {
            String[] defTimeZoneId = {timeZoneId};
            String query = WorldsmartQueriesList.QUERY_CM_TIMEZONE_SELECT;
            dbArrlist1 = UCCDBOperations.getInstance().getLocalList(query, defTimeZoneId);

            if (dbArrlist1.size() > 0) {
                Collections.reverse(dbArrlist1);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getTimeZoneReultName] Exception :: " + ex);
        }

        try {
            for (ContentValues eachdbContentValue : dbArrlist1) {

                if (bReturnId) {
                    return eachdbContentValue.getAsString("tid");
                } else {
                    timeZoneResult = eachdbContentValue.getAsString("tstates") + " GMT" + eachdbContentValue.getAsString("tdiff");
                }
            }

            WSLog.writeInfoLog(TAG, "[getTimeZoneReultName] timeZoneResult :: " + timeZoneResult);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG," [getTimeZoneReultName]  Exception : " + ex);
        }

        return timeZoneResult;
    }

    /**
     * Reads memberscount from the last row returned for the given id. With no rows the text stays
     * "", parseInt throws, and the count is 0.
     */
    public int countGroupMembers(String smeetingid) {

        int iCount = 0;
        String scounts = "";
        try {
            String[] defName = {smeetingid};
            String query = ContactsQuery.SELECT_TEAMS_MEMBER_COUNT;
            ArrayList<ContentValues> dbRow = UCCDBOperations.getInstance().getLocalList(query, defName);
            for (ContentValues cvalues : dbRow) {
                scounts = cvalues.getAsString("memberscount");
            }
            iCount = Integer.parseInt(scounts);
        } catch (Exception ex) {
            WSLog.writeInfoLog(TAG, "[countGroupMembers] Exception : " + ex);
        }
        return iCount;
    }

    // Bit flags: audio 2, video 4, screen share 8, IM 16
    private int getSessionMode(JSONObject obj)
    {
        // Each flag adds its bit, so video, audio and IM set gives 4+2+16 = 22. A missing key
        // throws at its check and the checks after it are skipped. For example, video 1 with no
        // "audio" key returns 4.
        int sessionMode = 0;
        try {

            if (obj.getInt("video") == 1) {
                sessionMode = 4;
            }
            if (obj.getInt("audio") == 1) {
                sessionMode = sessionMode + 2;
            }
            if (obj.getInt("sshare") == 1) {
                sessionMode = sessionMode + 8;
            }
            if (obj.getInt("im") == 1) {
                sessionMode = sessionMode + 16;
            }
        } catch (Exception ex) {
            WSLog.writeInfoLog(TAG, "[getSessionMode] Exception : " + ex);
        }

        return sessionMode;
    }

    /**
     * Starts an adhoc session without writing it to the database. It sends "cmadhocsessionstart"
     * with nine strings in a fixed order: mode mask, conftitle, sid, sConstTitle, action flag,
     * tiny URL, participantcapbtype, announcement and sessionid, and receivers read them by
     * position. participantcapbtype and announcement are required here; if they are missing, only
     * an error is logged and no notification is sent.
     */
    public void startAdhocSessionWithoutSaving(String smenuRow, String sConstTitle, String sActionFLag, String sTinyUrl, String sTinyUrlks) {
        try {
            WSLog.writeInfoLog(TAG, "[startAdhocSessionWithoutSaving] :  startadhocsession : " + sConstTitle + " sTinyUrl : " + sTinyUrl + " actionflag: " + sActionFLag);
            JSONObject menuRow = new JSONObject(smenuRow);
            JSONObject tinyUrlks = new JSONObject(sTinyUrlks);

            int sessionMode = getSessionMode(new JSONObject(menuRow.getString("modes")));
            try {
                WSNotification.getInstance().sendNotification("notification_connecetme_save_success", "cmadhocsessionstart", new String[]{"" + sessionMode, menuRow.getString("conftitle"), tinyUrlks.getString("sid"), sConstTitle, sActionFLag, sTinyUrl, menuRow.getString("participantcapbtype"), menuRow.getString("announcement"), menuRow.getString("sessionid")});
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[CM_SESSION_SAVE] Exception : " + ex);
            }

        } catch (Exception ex) {
            WSLog.writeInfoLog(TAG, "[startAdhocSessionWithoutSaving] Exception : " + ex);
        }
    }

    public String getConnectMeShortUrl(String sSessionId) {

        String surl = "";

        try {

            // The host is picked by substring match on the server URL; each is a link host
            // ConnectMeViewer takes the id from (the path). App types other than 1 and 2 return "".
            if (WorldsmartProperties.STREAMS_APP_TYPE == 1) {

                // The base URL is derived as in getConnectMeUrl. Only that base is tested against
                // the hosts, and the session id becomes the path of the chosen host.
                String uccServerUrl = WSSharePreferences.getInstance().getParam("mobileuccdomain");

                if (uccServerUrl != null) {
                    uccServerUrl = uccServerUrl + "/";
                } else {
                    uccServerUrl = WorldsmartProperties.WEBSERVERURL;
                }

                // The tests run in order, and the first match wins. The last branch is the default
                // for any other server.
                if (uccServerUrl.contains("https://dce.conference.example")) {
                    surl = "https://conf1.example/" + sSessionId;
                } else if (uccServerUrl.contains("https://stg.conference.example")) {
                    surl = "https://conf2.example/" + sSessionId;
                } else {
                    surl = "https://conf3.example/" + sSessionId;
                }
            } else if (WorldsmartProperties.STREAMS_APP_TYPE == 2) {

                String uccServerUrl = WSSharePreferences.getInstance().getParam("mobileuccdomain");

                if (uccServerUrl != null) {
                    uccServerUrl = uccServerUrl + "/";
                } else {
                    uccServerUrl = WorldsmartProperties.WEBSERVERURL;
                }

                if (uccServerUrl.contains("https://portaltest2.staging-conference")) {
                    surl = "https://conf4.example/" + sSessionId;
                } else if (uccServerUrl.contains("https://portaltest8.staging-conference")) {
                    surl = "https://conf5.example/" + sSessionId;
                } else {
                    surl = "https://conf6.example/" + sSessionId;
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [getConnectMeShortUrl] : " + ex);
        }
        return surl;
    }

    /**
     * Makes the speaker, audience and custom radio buttons act as one group that can be cleared.
     * The selected flag, set together with checked, marks the button already chosen, so a second
     * click clears both flags, sets the tag to 0 and returns. Otherwise the clicked button's tag
     * records its type (1, 2 or 3), and the other two buttons are unchecked. Their tags are left
     * unchanged.
     */
    public void updateInvitedUsersCapabilities(Context context, AppCompatRadioButton clickedRbObj, HashMap invetedUsersList, View dialogView) {
        try {

            int iClickedRb = clickedRbObj.getId();

            if (clickedRbObj.isSelected()) {
                clickedRbObj.setChecked(false);
                clickedRbObj.setSelected(false);
                clickedRbObj.setTag(0);
                return;
            }

            switch (iClickedRb) {
                case R.id.rb_speaker: {
                    clickedRbObj.setTag(1); //1 - speaker
                    ((AppCompatRadioButton) dialogView.findViewById(R.id.rb_audience)).setChecked(false);
                    dialogView.findViewById(R.id.rb_audience).setSelected(false);
                    ((AppCompatRadioButton) dialogView.findViewById(R.id.rb_custom)).setChecked(false);
                    dialogView.findViewById(R.id.rb_custom).setSelected(false);
                    break;
                }
                case R.id.rb_audience: {
                    clickedRbObj.setTag(2); //2 - audiance
                    ((AppCompatRadioButton) dialogView.findViewById(R.id.rb_speaker)).setChecked(false);
                    dialogView.findViewById(R.id.rb_speaker).setSelected(false);
                    ((AppCompatRadioButton) dialogView.findViewById(R.id.rb_custom)).setChecked(false);
                    dialogView.findViewById(R.id.rb_custom).setSelected(false);
                    break;
                }
                case R.id.rb_custom: {
                    clickedRbObj.setTag(3); //3 - custom
                    ((AppCompatRadioButton) dialogView.findViewById(R.id.rb_speaker)).setChecked(false);
                    dialogView.findViewById(R.id.rb_speaker).setSelected(false);
                    ((AppCompatRadioButton) dialogView.findViewById(R.id.rb_audience)).setChecked(false);
                    dialogView.findViewById(R.id.rb_audience).setSelected(false);
                    break;
                }
            }
            // This runs for any id, so a button outside the three known ids is still checked and
            // selected, but its tag is not changed.
            clickedRbObj.setChecked(true);
            clickedRbObj.setSelected(true);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG,"[updateInvitedUsersCapabilities] Exception : " + ex);
        }
    }

    /**
     * Rebuilds the invitee map from the current sid, direct and email selections. People already
     * in invetedUsersListRef keep their existing objects, and with them their captype. New people
     * start with captype 0. Anyone in the old map who is absent from all three lists is dropped.
     * Keys are plain strings, so a later list overwrites an earlier entry with the same key.
     */
    public HashMap<String, JSONObject> getUpdatedInvitedUsersList(HashMap<String, JSONObject> invetedUsersListRef, ArrayList<String> pSid, ArrayList<String> pDirect, ArrayList<String> email) {

        HashMap<String, JSONObject> invetedUsersList = new HashMap<>();
        try {
            // Sid List
            for (String sid : pSid) {
                if (!invetedUsersListRef.containsKey(sid)) {
                    JSONObject contactList = new JSONObject();
                    ContentValues teams = ContactsHandler.getInstance().getTeam(sid);
                    // The lookup falls back to the other team list. If both lookups return null,
                    // reading tname throws, and the map built up to that point is returned.
                    if (teams == null) {
                        teams = ContactsHandler.getInstance().getOthersTeam(sid);
                    }

                    contactList.put("captype", 0);
                    contactList.put("direct", false);
                    contactList.put("sid", sid);
                    contactList.put("buddyname", teams.getAsString("tname"));
                    invetedUsersList.put(sid, contactList);
                } else {
                    invetedUsersList.put(sid, invetedUsersListRef.get(sid));
                }
            }

            // Direct List
            for (String direct : pDirect) {
                if (!invetedUsersListRef.containsKey(direct)) {
                    JSONObject contactList = new JSONObject();
                    contactList.put("buddyname", direct);
                    contactList.put("direct", true);
                    contactList.put("captype", 0);
                    invetedUsersList.put(direct, contactList);
                } else {
                    invetedUsersList.put(direct, invetedUsersListRef.get(direct));
                }
            }

            //Email List
            for (String emailAddress : email) {
                // Blank entries ("" or a single space) are skipped. Other whitespace strings are
                // kept.
                if (!emailAddress.isEmpty() && !emailAddress.equals(" ")) {
                    if (!invetedUsersListRef.containsKey(emailAddress)) {
                        JSONObject contactList = new JSONObject();
                        contactList.put("buddyname", emailAddress);
                        contactList.put("direct", true);
                        contactList.put("captype", 0);
                        invetedUsersList.put(emailAddress, contactList);
                    } else {
                        invetedUsersList.put(emailAddress, invetedUsersListRef.get(emailAddress));
                    }
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG,"[getInvitedUsersList] Exception : " + ex);
        }
        return invetedUsersList;
    }

    /**
     * Shows or hides the hint that some invitees have no capability. A null or empty list leaves
     * the view untouched, and bAssigned true always shows it. Otherwise the hint is shown when any
     * entry has captype 0. Entries without a captype key count as assigned.
     */
    public void showCapTypeErrorNote(ArrayList<JSONObject> invetedUsersList, View tvCapHintView, boolean bAssigned) {
        try {
            if (invetedUsersList != null && invetedUsersList.size() > 0) {
                if (bAssigned) {
                    tvCapHintView.setVisibility(View.VISIBLE);
                    return;
                }

                boolean bAssignedCP = true;
                for (JSONObject invitedUseId : invetedUsersList) {
                    if (invitedUseId.has("captype")) {
                        if (invitedUseId.getInt("captype") == 0) {
                            bAssignedCP = false;
                            break;
                        }
                    }
                }

                tvCapHintView.setVisibility(bAssignedCP ? View.GONE : View.VISIBLE);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG,"[showCapTypeErrorNote] Exception : " + ex);
        }
    }

    /**
     * Returns false as soon as one value is null or 0. An empty map returns true, and so does a
     * null map, because its exception is caught and the code falls through to true.
     */
    public boolean isAssignedCapsToAllInvitedUsers(HashMap<String, Integer> invetedUsersList) {
        try {
            for (Integer capType : invetedUsersList.values()) {
                if (capType == null || capType == 0) {
                    return false;
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG,"[isAssignedCapsToAllInvitedUsers] Exception : " + ex);
        }
        return true;
    }

    /**
     * Converts invitee records into the UI's contact objects. In edit mode, name and mode are
     * used, and blank names and the logged-in user (compared ignoring case) are skipped. Otherwise
     * type 1 entries are resolved by group id to a team's tname and sid with direct false, and are
     * skipped when the team or either field is missing or empty. All other entries need a
     * non-empty emailaddress and are marked direct. An exception ends the loop, and the list built
     * so far is returned.
     */
    public JSONArray prepareAndGetInvitedUserList(JSONArray invitedusers, boolean bEditMode) {
        JSONArray inviteesList = new JSONArray();
        try {
            for (int inviteeLength = 0; inviteeLength < invitedusers.length(); inviteeLength++) {
                JSONObject contactsList = new JSONObject();
                JSONObject invitedusersObj = invitedusers.getJSONObject(inviteeLength);

                if (bEditMode) {
                    if (invitedusersObj.has("name")) {
                        if (!invitedusersObj.getString("name").isEmpty()) {
                            if (invitedusersObj.getString("name").equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                                continue;
                            }
                            contactsList.put("captype", invitedusersObj.has("mode") ? invitedusersObj.getInt("mode") : 0);
                            contactsList.put("buddyname", invitedusersObj.getString("name"));
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    contactsList.put("captype", invitedusersObj.has("captype") ? invitedusersObj.getInt("captype") : 0);
                    if (invitedusersObj.has("invitedusertype") && Integer.parseInt(invitedusersObj.get("invitedusertype").toString()) == 1) {
                        ContentValues groupMembers = ContactsHandler.getInstance().getTeamDetailsByGroupId(invitedusersObj.getString("invitedusergroupid"));
                        if (groupMembers != null) {

                            if (!groupMembers.containsKey("sid")) {
                                continue;
                            }
                            if (groupMembers.getAsString("sid") == null) {
                                continue;
                            }
                            if (groupMembers.getAsString("sid").isEmpty()) {
                                continue;
                            }

                            if (!groupMembers.containsKey("tname")) {
                                continue;
                            }
                            if (groupMembers.getAsString("tname") == null) {
                                continue;
                            }
                            if (groupMembers.getAsString("tname").isEmpty()) {
                                continue;
                            }
                            contactsList.put("buddyname", groupMembers.getAsString("tname"));
                            contactsList.put("sid", groupMembers.getAsString("sid"));
                            contactsList.put("direct", false);
                        } else {
                            continue;
                        }
                    } else {
                        if (invitedusersObj.has("emailaddress")) {
                            if (!invitedusersObj.getString("emailaddress").isEmpty()) {
                                contactsList.put("direct", true);
                                contactsList.put("buddyname", invitedusersObj.getString("emailaddress"));
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }
                }
                inviteesList.put(contactsList);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[prepareAndGetInvitedUserList] Exception : " + ex);
        }
        return inviteesList;
    }

    /**
     * Flattens invitees into a key-to-captype map, with captype defaulting to 0. It accepts both
     * server rows (invitedusertype) and objects from prepareAndGetInvitedUserList. Group rows are
     * keyed by team sid, direct entries by buddyname, non-direct entries by sid, and entries
     * without "direct", such as edit-mode objects, by buddyname. With duplicate keys the last one
     * wins. A null team lookup throws at containsKey and ends the loop, returning the entries so
     * far.
     */
    public HashMap<String, Integer> prepareAndGetFinalInvitedUserList(JSONArray invitedusers) {

        HashMap<String, Integer> inviteesList = new HashMap<>();
        try {
            for (int inviteeLength = 0; inviteeLength < invitedusers.length(); inviteeLength++) {
                JSONObject invitedusersObj = invitedusers.getJSONObject(inviteeLength);
                if (invitedusersObj.has("invitedusertype") && Integer.parseInt(invitedusersObj.get("invitedusertype").toString()) == 1) {
                    ContentValues groupMembers = ContactsHandler.getInstance().getTeamDetailsByGroupId(invitedusersObj.getString("invitedusergroupid"));
                    if (groupMembers.containsKey("sid")) {
                        if (groupMembers.getAsString("sid") != null) {
                            inviteesList.put(groupMembers.getAsString("sid"), invitedusersObj.has("captype") ? invitedusersObj.getInt("captype") : 0);
                        }
                    }
                } else {
                    if (invitedusersObj.has("direct")) {
                        if (invitedusersObj.getBoolean("direct")) {
                            inviteesList.put(invitedusersObj.getString("buddyname"), invitedusersObj.has("captype") ? invitedusersObj.getInt("captype") : 0);
                        } else {
                            inviteesList.put(invitedusersObj.getString("sid"), invitedusersObj.has("captype") ? invitedusersObj.getInt("captype") : 0);
                        }
                    } else {
                        inviteesList.put(invitedusersObj.getString("buddyname"), invitedusersObj.has("captype") ? invitedusersObj.getInt("captype") : 0);
                    }
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[prepareAndGetFinalInvitedUserList] Exception : " + ex);
        }
        return inviteesList;
    }

    /**
     * Stores the server's meeting rooms as a Gson JSON array string under "meeting_room_list". The
     * room names arrive in one string separated by "###", so "a###b" is stored as ["a","b"]. A
     * missing or empty tag writes "", which clears the earlier list. "###" alone splits into an
     * empty array and also writes "". apply() writes to disk in the background.
     */
    public void saveMeetingsListInDatabase(XMLParser xmlParser) {
        try {
            String sMeetingRooms = xmlParser.getData("response", "meetingrooms");
            ArrayList<String> meetingroomslist = new ArrayList<>();

            if (sMeetingRooms != null && !sMeetingRooms.isEmpty()) {
                String[] meetings = sMeetingRooms.split("###");
                meetingroomslist.addAll(meetings.length > 0 ? new ArrayList<>(Arrays.asList(meetings)) : meetingroomslist);
            }

            String meetingroomlist = meetingroomslist.size() > 0 ? new Gson().toJson(meetingroomslist) : "";

            SharedPreferences meetingRoomPrefs = StreamsApplication.getInstance().getSharedPreferences("meeting_room_list", 0);
            SharedPreferences.Editor editor = meetingRoomPrefs.edit();
            editor.putString("meeting_room_list", meetingroomlist);
            editor.apply();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[saveMeetingsListInDatabase] Exception :: " + e);
        }
    }

    /**
     * Reads back the stored rooms, sorts them, then puts WorldsmartConstants.selectRoomUserId
     * first, outside the sort. For example, a stored ["b","a"] gives [selectRoomUserId, "a", "b"].
     * On any failure an empty list is returned, without that first entry.
     */
    public ArrayList<String> getMeetingRoomsList() {
        try {
            ArrayList<String> meetingroomslist = new ArrayList<>();
            SharedPreferences meetingRoomPrefs = StreamsApplication.getInstance().getSharedPreferences("meeting_room_list", 0);
            String meetingroomslistData = meetingRoomPrefs.getString("meeting_room_list", "");
            if (meetingroomslistData != null && !meetingroomslistData.isEmpty()) {
                ArrayList<String> arrayList = new Gson().fromJson(meetingroomslistData, new TypeToken<List<String>>() {
                }.getType());
                if (arrayList.size() > 0) {
                    meetingroomslist.addAll(arrayList);
                }
            }

            Collections.sort(meetingroomslist);
            meetingroomslist.add(0, WorldsmartConstants.selectRoomUserId);

            return meetingroomslist;

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getMeetingRoomsList] Exception :: " + e);
        }
        return new ArrayList<>();
    }

    /**
     * Applies one room create or delete event to the same preference that getMeetingRoomsList
     * reads. is_deleted 1 removes the first matching user. Any other is_deleted value, or none,
     * adds the user unless already listed, in which case the method returns without writing
     * anything. Removing the last room writes "" rather than "[]".
     */
    public void meetingRoomCreAndDelByStreams(String sActionRequest) {

        try {
            JSONObject meetingRequest = new JSONObject(sActionRequest);
            SharedPreferences meetingRoomPrefs = StreamsApplication.getInstance().getSharedPreferences("meeting_room_list", 0);
            String meetingroomslistData = meetingRoomPrefs.getString("meeting_room_list", "");
            String user = meetingRequest.getString("meetingroom_user");
            String respUser = ContactsHandler.getInstance().getLoggedInUser();

            ArrayList<String> meetingRoomsList = new ArrayList<>();
            if (meetingroomslistData != null && !meetingroomslistData.isEmpty()) {
                meetingRoomsList = new Gson().fromJson(meetingroomslistData, new TypeToken<List<String>>() {
                }.getType());
            }

            if (meetingRequest.has("is_deleted")) {

                if (meetingRequest.getInt("is_deleted") == 1) {
                    meetingRoomsList.remove(user);
                } else {
                    if (meetingRoomsList.size() > 0 && meetingRoomsList.contains(user)) {
                        return;
                    } else {
                        meetingRoomsList.add(user);
                    }
                }
            } else {
                if (meetingRoomsList.size() > 0 && meetingRoomsList.contains(user)) {
                    return;
                } else {
                    meetingRoomsList.add(user);
                }
            }

            String meetingroomlist = meetingRoomsList.size() > 0 ? new Gson().toJson(meetingRoomsList) : "";
            SharedPreferences.Editor editor = meetingRoomPrefs.edit();
            editor.putString("meeting_room_list", meetingroomlist);
            editor.apply();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[meetingRoomCreAndDelByStreams] Exception :: " + e);
        }

    }

}
