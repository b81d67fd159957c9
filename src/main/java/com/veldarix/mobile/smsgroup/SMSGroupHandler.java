/*
 * Keeps SMS group state for the app and turns server group events and responses into local
 * database queries. A lazily created shared instance holds three collections: the group list, the
 * chat rows of the open group, and a map from group code to its stored number row. Loads of a
 * group's numbers and of its recent chats are wrapped as CustomRunnable jobs and posted to one
 * background HandlerThread, which enqueueJob starts on demand and stopWorkerThread tears down.
 * Create, delete and edit events arrive as JSON inside an XML message, become lists of SQL strings
 * run in one executeQueries batch, and end with notifications so listeners reload. Server chat
 * pages are written into the recent chats table by insetDataIntoDB, which also clears the
 * isServerRequestSent flag that CustomRunnable checks before asking the server for more.
 */
package com.veldarix.mobile.smsgroup;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.AppUpdateHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SMSGroupHandler {

    private final static String TAG = SMSGroupHandler.class.getCanonicalName();

    static SMSGroupHandler groupSMSHandler;

    /**
     * Groups set by setSMSGroupsList, which replaces the whole contents; the getter returns this
     * live list, not a copy.
     */
    ArrayList<ContentValues> smsGroupsList = new ArrayList<>();
    /**
     * Chat rows of the current group, sorted by CustomRunnable and then reversed; the smsgid of
     * the last entry is the paging cursor read by getSMSGroupLatestSmsGid, and the load-more query
     * keeps only rows with a smaller smsgid than that cursor.
     */
    ArrayList<ContentValues> smsGroupsChatList = new ArrayList<>();

    /**
     * Only cleared in this class, by insetDataIntoDB; CustomRunnable does not pass a request to
     * the server while this is true.
     */
    public boolean isServerRequestSent = false;
    /**
     * Set true by insetDataIntoDB when the server reply fails, lacks chat rows or is empty, which
     * stops CustomRunnable from requesting further server pages; nothing in this class sets it
     * back to false.
     */
    public boolean isNoPendingDataFromServer = false;

    /**
     * Maps a group code to its stored row, whose "phonenumbers" value has the form
     * number&isPrimary joined by commas; setGroupDIDList replaces it wholesale, and CustomRunnable
     * passes it one group per load.
     */
    HashMap<String, ContentValues> groupDIDList = new HashMap<>();

    /**
     * Static, so a single worker thread serves the class; mHandler is bound to its looper, and
     * stopWorkerThread nulls both together.
     */
    private static HandlerThread mWorkerThread;
    private Handler mHandler;

    public SMSGroupHandler() {

    }

    /**
     * Replaces rather than merges, so after a load only the newly given groups remain and lookups
     * for any other group return nothing.
     */
    public void setGroupDIDList(HashMap<String, ContentValues> groupDIDS) {
        this.groupDIDList.clear();
        this.groupDIDList.putAll(groupDIDS);
    }

    public void setSMSGroupsList(ArrayList<ContentValues> smsGroupsList) {
        this.smsGroupsList.clear();
        this.smsGroupsList.addAll(smsGroupsList);
    }

    public ArrayList<ContentValues> getSMSGroupsList() {
        return smsGroupsList;
    }

    /**
     * Appends without clearing; a caller that wants a fresh list must call clearSmsGroupsChatList
     * first, as CustomRunnable does for a non-paged load.
     */
    public void setSmsGroupsChatList(ArrayList<ContentValues> smsGroupsChatList) {
        this.smsGroupsChatList.addAll(smsGroupsChatList);
    }

    public void clearSmsGroupsChatList() {
        this.smsGroupsChatList.clear();
    }

    public ArrayList<ContentValues> getSmsGroupsChatList() {
        return smsGroupsChatList;
    }

    /**
     * Creates the shared instance on first use and returns the same one afterwards.
     */
    public static SMSGroupHandler getInstance() {
        if (null == groupSMSHandler) {
            groupSMSHandler = new SMSGroupHandler();
        }
        return groupSMSHandler;
    }

    /**
     * Posts a job that reads the group's numbers from the database on the worker thread; the
     * result lands in groupDIDList and a list-update notification follows.
     */
    public void loadGroupDIDList(String secondparty) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", 4102023);
            json.put("code", secondparty);
            enqueueJob(new CustomRunnable(json));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadGroupDIDList] Exception : " + e);
        }
    }

    /**
     * Tags the caller's JSON as a chat-list request and, when chats are already loaded, adds the
     * last loaded smsgid as the cursor; the caller's object is changed in place and is read later
     * for group_code and an optional loadMore.
     */
    public void loadSMSGroupsRecentChatList(JSONObject jsonObject) {
        try {
            String smsgid = getSMSGroupLatestSmsGid();
            jsonObject.put("type", 5102023);
            if (null != smsgid && !smsgid.isEmpty()) {
                jsonObject.put("smsgid", smsgid);
            }
            enqueueJob(new CustomRunnable(jsonObject));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadGroupsDIDsChatList] Exception : " + e);
        }
    }

    /**
     * Creates the thread only when none exists and raises it to the highest Java priority before
     * starting; a thread that is already alive is left alone.
     */
    public void startWorkerThread() {
        try {
            if (null != mWorkerThread && mWorkerThread.isAlive()) {
                WSLog.writeInfoLog(TAG, "[startWorkerThread] ===== THREAD IS ALREADY ALIVE ===== ");
                return;
            }
            if (null == mWorkerThread) {
                mWorkerThread = new HandlerThread(getClass().getSimpleName(), Process.THREAD_PRIORITY_FOREGROUND);
            }
            mWorkerThread.setPriority(Thread.MAX_PRIORITY);
            mWorkerThread.start();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startWorkerThread] Exception :: " + e);
        }
    }

    /**
     * Makes sure a running thread and a Handler on its looper exist before posting, so jobs run
     * one at a time, in post order, on the worker; getLooper waits until the newly started thread
     * has prepared its looper.
     */
    private void enqueueJob(Runnable job) {
        if (null == mWorkerThread || !mWorkerThread.isAlive() || null == mHandler) {
            startWorkerThread();
            // The Handler is built only when absent; stopWorkerThread nulls it, so a restart after
            // a stop gets a fresh one.
            if (null == mHandler) {
                mHandler = new Handler(mWorkerThread.getLooper());
            }
        }

        mHandler.post(job);
    }

    /**
     * quitSafely lets messages that are already due run before the looper stops; the next
     * enqueueJob call starts a new thread.
     */
    public void stopWorkerThread() {
        if (null != mWorkerThread) {
            mWorkerThread.quitSafely();
        }
        mWorkerThread = null;
        mHandler = null;
    }

    /**
     * The message's "msg" field carries JSON whose "event" selects creation (1), deletion (2) or
     * edit (3); any other event value is ignored, and parse errors are logged.
     */
    public void processDynamicSMSGroupUpdate(XMLParser xmlParser) {
        try {
            String data = xmlParser.getData("Message", "msg");
            if (data != null && !data.isEmpty()) {
                JSONObject jsonObject = new JSONObject(data);
                switch (jsonObject.getInt("event")) {
                    case 1: // Event for SMS Group Creation
                        ArrayList<String> queries = processSMSGroupCreation(jsonObject);
                        // Creation returns null on a parse error, and in that case nothing is run
                        // or notified.
                        if (queries != null && !queries.isEmpty()) {
                            boolean isUpdated = UCCDBOperations.getInstance().executeQueries(queries);
                            StreamHandler.getInstance().setDataBaseInsertStatus("511", isUpdated);
                            WSNotification.getInstance().sendNotification("ws_notification_group_sms_details_edit_or_insert", "");
                            WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
                        }
                        break;
                    case 2: // Event for SMS Group Deletion
                        processSMSGroupDeletion(jsonObject);
                        break;
                    case 3: // Event for edit or already existing group.
                        processSMSGroupEdit(jsonObject);
                        break;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processDynamicSMSGroupUpdate] Exception :: " + e);
        }
    }

    private void processSMSGroupDeletion(JSONObject jsonObject) {
        try {
            // group_code may be a single code or a JSON array of codes; an array is flattened to
            // its text without brackets, so ["a","b"] becomes "a","b" with the quotes kept, for
            // use in the delete templates.
            String groupcodes = jsonObject.getString("group_code");
            if (!groupcodes.isEmpty()) {
                Object json = new JSONTokener(groupcodes).nextValue();
                ArrayList<String> queries = new ArrayList<>();
                if (json instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) json;
                    groupcodes = null;
                    if (jsonArray.length() > 0) {
                        groupcodes = jsonArray.toString().substring(1, jsonArray.toString().length() - 1);// Ex:  "grp_code1,grp_code2"
                    }
                }
                // Member rows and number rows for the same codes are deleted in one executeQueries
                // batch.
                String queryMembers = WSUtil.doFormat(WorldsmartQueriesList.QUERY_SMS_GROUP_DELETE_FROM_MEMBERS, new String[]{groupcodes});
                String queryNumbers = WSUtil.doFormat(WorldsmartQueriesList.QUERY_SMS_GROUP_DELETE_FROM_NUMBERS, new String[]{groupcodes});
                queries.add(queryMembers);
                queries.add(queryNumbers);
                boolean isUpdated = UCCDBOperations.getInstance().executeQueries(queries);
                StreamHandler.getInstance().setDataBaseInsertStatus("511", isUpdated);
                // Listeners receive the deleted code text as the notification payload.
                WSNotification.getInstance().sendNotification("ws_notification_group_sms_delete", groupcodes);
                WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processSMSGroupDeletion] Exception :: " + e);
        }
    }

    private void processSMSGroupEdit(JSONObject jsonObject) {
        try {
            // Users removed from the groups; if the logged-in user is among them, every group in
            // this event later gets a delete of all its member rows.
            JSONArray did_editor_present_users = jsonObject.getJSONArray("removed_users");
            JSONArray added_users = jsonObject.getJSONArray("added_users");

            JSONArray phnumber = jsonObject.getJSONArray("phonenumbers");
            JSONArray group = jsonObject.getJSONArray("groups");
            ArrayList<String> queries = new ArrayList<>();
            String userId = ContactsHandler.getInstance().getLoggedInUser();
            boolean isUserExistForDeletion = false;
            // Marks whether the logged-in user appears among the removed users.
            for (int i = 0; i < did_editor_present_users.length(); i++) {
                if (did_editor_present_users.optString(i).equals(userId))
                    isUserExistForDeletion = true;
            }
            // For each group entry the queries go in this order: a delete of the removed users,
            // inserts of members, then, when the logged-in user was removed, a delete of all of
            // that group's member rows, which undoes the inserts locally.
            if (group.length() > 0) {
                StringBuilder groupmids = new StringBuilder();
                for (int i = 0; i < group.length(); i++) {
                    JSONObject jsonGroups = group.getJSONObject(i);
                    String code = jsonGroups.getString("code");
                    String title = jsonGroups.getString("title");
                    String mailid = jsonGroups.getString("mailid");
                    String did_editor_present = jsonGroups.getString("allow_did_edit");
                    JSONArray current_list = null;
                    if (jsonGroups.has("current_list"))
                        current_list = jsonGroups.getJSONArray("current_list");
                    groupmids.append(code).append(",");
                    String did_editor_present_users_code = null;
                    // Uses the same bracket stripping as deletion, so ["u1","u2"] gives "u1","u2"
                    // for the removal template.
                    if (did_editor_present_users.length() > 0)
                        did_editor_present_users_code = did_editor_present_users.toString().substring(1, did_editor_present_users.toString().length() - 1);
                    if (null != did_editor_present_users_code)
                        //Removing users from the group.
                        queries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_SMS_GROUP_MEMBERS_DELETE, new String[]{code, did_editor_present_users_code}));

                    //Adding the updated list of members in the group.
                    if (null != current_list && current_list.length() > 0) {
                        // A non-empty current_list is inserted as the full member list; otherwise
                        // only added_users are inserted. Here the site id always comes from the
                        // stored preference, not from the event.
                        for (int j = 0; j < current_list.length(); j++) {
                            String member = current_list.getString(j);
                            queries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_SMS_GROUPS_MEMBERS_INSERT, new String[]{member, code, title, WSSharePreferences.getInstance().getIntParam("siteid") + "", mailid, did_editor_present}));
                        }
                    } else if (added_users.length() > 0) {
                        for (int j = 0; j < added_users.length(); j++) {
                            String member = added_users.getString(j);
                            queries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_SMS_GROUPS_MEMBERS_INSERT, new String[]{member, code, title, WSSharePreferences.getInstance().getIntParam("siteid") + "", mailid, did_editor_present}));
                        }
                    }
                    // Appended after the inserts, so the group's member rows end up deleted for a
                    // user who was removed from it.
                    if (isUserExistForDeletion)
                        queries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_SMS_GROUP_DELETE_FROM_MEMBERS, new String[]{code}));
                }
            }

            // Each phonenumbers entry's type picks an action: 1 inserts the numbers as
            // non-primary, 2 deletes the listed numbers, and 3 clears the primary flag and then
            // marks the listed numbers primary; any other type adds nothing.
            if (phnumber.length() > 0) {
                for (int i = 0; i < phnumber.length(); i++) {
                    JSONObject jsonPhNumber = phnumber.getJSONObject(i);
                    String code = jsonPhNumber.getString("code");
                    int type = jsonPhNumber.getInt("type");
                    JSONArray numbers = jsonPhNumber.getJSONArray("numbers");
                    switch (type) {
                        case 1:
                            for (int j = 0; j < numbers.length(); j++) {
                                String number = numbers.getString(j);
                                queries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_SMS_GROUPS_NUMBERS_INSERT, new String[]{code, WSSharePreferences.getInstance().getIntParam("siteid") + "", number, 0 + ""}));
                            }
                            break;
                        case 2:
                            String numbers_code = null;
                            if (numbers.length() > 0)
                                numbers_code = numbers.toString().substring(1, numbers.toString().length() - 1);
                            if (null != numbers_code) {
                                queries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_SMS_GROUP_NUMBERS_DELETE, new String[]{code, numbers_code}));
                            }
                            break;
                        case 3:
                            // The reset goes in before the updates, so only the listed numbers
                            // stay primary.
                            queries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_SMS_GROUP_NUMBERS_RESET_PRIMARY, new String[]{code}));
                            for (int j = 0; j < numbers.length(); j++) {
                                String number = numbers.getString(j);
                                queries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_SMS_GROUP_NUMBERS_UPDATE_PRIMARY, new String[]{code, number}));
                            }
                            break;
                    }

                }
            }
            // All collected queries run in one call even when the list is empty, and the
            // notifications are sent whatever the outcome.
            boolean isUpdated = UCCDBOperations.getInstance().executeQueries(queries);
            StreamHandler.getInstance().setDataBaseInsertStatus("511", isUpdated);
            WSNotification.getInstance().sendNotification("ws_notification_group_sms_details_edit_or_insert", "21102023");
            WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processSMSGroupEdit] Exception :: " + e);
        }
    }

    //Builds the insert queries for the group's members and phone numbers.
    private ArrayList<String> processSMSGroupCreation(JSONObject jsonObject) {
        // Any missing required key throws, is logged and yields null, so callers skip that group
        // rather than inserting part of it.
        try {
            String gcode = jsonObject.getString("group_code");
            String gtitle = jsonObject.getString("group_title");
            JSONArray phnumber = jsonObject.getJSONArray("phoneNumber");
            String mailid = jsonObject.getString("mailid");
            String primary_did = jsonObject.getString("primary_did");
            // A non-empty siteid in the event wins; otherwise the stored preference is used.
            String siteId = "";
            if (jsonObject.has("siteid"))
                if (!jsonObject.getString("siteid").isEmpty())
                    siteId = jsonObject.getString("siteid");
            String did_edit_present = jsonObject.getString("did_editable");
            JSONArray users = jsonObject.getJSONArray("users");
            if (null == siteId || siteId.isEmpty())
                siteId = WSSharePreferences.getInstance().getIntParam("siteid") + "";
            ArrayList<String> queries = new ArrayList<>();
            // One member row per user, each carrying the group title, mail id and did_editable
            // value.
            for (int i = 0; i < users.length(); i++) {
                String member = users.getString(i);
                queries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_SMS_GROUPS_MEMBERS_INSERT, new String[]{member, gcode, gtitle, siteId, mailid, did_edit_present}));
            }
            for (int i = 0; i < phnumber.length(); i++) {
                String number = phnumber.getString(i);
                String isPrimary = "0";
                // The flag is "1" only for a number that equals a non-empty primary_did, ignoring
                // case; primary_did "100" with numbers ["100","200"] gives "1" then "0".
                if (!primary_did.isEmpty() && primary_did.equalsIgnoreCase(number))
                    isPrimary = "1";
                queries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_SMS_GROUPS_NUMBERS_INSERT, new String[]{gcode, siteId, number, isPrimary}));
            }
            return queries;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processSMSGroupCreation] Exception :: " + e);
            return null;
        }
    }

    /**
     * Creates the members and numbers tables in one batch; the app update entry is cleared only
     * when that batch reports success.
     */
    public void createSMSGroupTable() {
        try {
            ArrayList<String> list = new ArrayList<>();
            list.add(WorldsmartQueriesList.QUERY_SMS_GROUPS_MEMBERS_CREATE);
            list.add(WorldsmartQueriesList.QUERY_SMS_GROUPS_NUMBERS_CREATE);
            boolean isTableCreated = UCCDBOperations.getInstance().executeQueries(list);
            if(isTableCreated)
                AppUpdateHandler.getInstance().removeUpdateAfterCompletion(38);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createSMSGroupTable] Exception : " + e);
        }
    }

    /**
     * Returns either an error message or the normalized number, so callers tell them apart by
     * content. After trimming, fewer than 3 or more than 11 characters is rejected, 11 characters
     * must start with 1, 10 characters get a leading 1 ("2223334444" becomes "12223334444"), and 3
     * to 9 characters pass unchanged. Only length is checked, not digits, and a null input is
     * caught and returned as null.
     */
    public String validateSMSToNumber(String ToNumberET) {
        String to_number = ToNumberET;
        try {
            to_number = to_number.trim();
            if (to_number.isEmpty() || to_number.length() < 3 || to_number.length() > 11)
                return "Please enter a phone number with at least 3 digits and not exceeding 11 digits";
            else if (to_number.length() > 10) {
                if (to_number.charAt(0) != '1')
                    return "Currently, SMS can be sent only to the US phone number. Please enter a valid US phone number with 1 as country code.";
            } else if (to_number.length() == 10)
                to_number = "1" + to_number;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[validateSMSToNumber] Exception :: " + e);
        }
        return to_number;
    }

    /**
     * True only for non-empty JSON whose group_code is a positive integer: "12" gives true and "0"
     * gives false. A non-numeric group_code throws JSONException, which is logged and gives false.
     */
    public boolean isSMSGroup(String text) {
        try {
            if (null != text && !text.isEmpty() && StreamHandler.getInstance().isJsonObject(text)) {
                JSONObject msgJson = new JSONObject(text);
                if (msgJson.has("group_code")) {
                    if (!msgJson.getString("group_code").isEmpty()) {
                        if (msgJson.getInt("group_code") > 0)
                            return true;
                        else
                            return false;
                    } else
                        return false;
                } else
                    return false;
            } else
                return false;
        } catch (JSONException e) {
            WSLog.writeErrLog(TAG, "[isSMSGroup] Exception :: " + e);
        }
        return false;
    }

    /**
     * Compares only the number part of each number&isPrimary pair, exactly; "100&1,200&0" with
     * fromNumber "200" gives true. A group that is not in groupDIDList gives false.
     */
    public boolean isFromDIDExist(String groupCode, String fromNumber) {
        ContentValues cv = null;
        if (groupDIDList.containsKey(groupCode)) {
            cv = groupDIDList.get(groupCode);
        }
        if (null == cv)
            return false;
        String phNumberAll = cv.getAsString("phonenumbers");
        if (null != phNumberAll && !phNumberAll.isEmpty()) {
            // phonenumber&isPrimary -- ex: 123&1,456&0
            for (String phNumber : phNumberAll.split(",")) {
                if (phNumber.split("&")[0].equals(fromNumber))
                    return true;
            }
        }
        return false;
    }

    //Will get the primary number of this group.
    public String getPrimaryDID(String groupCode) {
        // Returns the first number whose flag is 1, so "100&0,200&1" gives "200"; returns null
        // when the group is not loaded or no number is flagged.
        ContentValues cv = null;
        if (groupDIDList.containsKey(groupCode)) {
            cv = groupDIDList.get(groupCode);
        }
        if (null == cv)
            return null;
        String phNumberAll = cv.getAsString("phonenumbers");
        if (null != phNumberAll && !phNumberAll.isEmpty()) {
            // phonenumber&isPrimary -- ex: 123&1,456&0
            String phNumbers[] = phNumberAll.split(",");
            for (String phNumber : phNumbers) {
                if (phNumber.endsWith("&" + 1)) {
                    return phNumber.split("&")[0];
                }
            }
        }
        return null;
    }

    /**
     * Handles the full groups list from the server: each group becomes creation inserts, a group
     * that fails parsing is skipped, and everything runs as one batch. A non-200 code, a missing
     * groups key or an empty list does nothing.
     */
    public void processSMSGroupsResponse(String response) {
        try {
            JSONObject resJson = null;
            if (response != null && !response.isEmpty()) {
                resJson = new JSONObject(response);
            }
            if (null != resJson && resJson.length() > 0) {
                if (resJson.has("code") && resJson.getInt("code") == 200) {
                    JSONArray jsonArray = null;
                    if (resJson.has("groups")) {
                        jsonArray = resJson.getJSONArray("groups");
                    }
                    if (null != jsonArray && jsonArray.length() > 0) {
                        ArrayList<String> allQueries = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ArrayList<String> queries = processSMSGroupCreation(jsonArray.getJSONObject(i));
                            if (null != queries) {
                                allQueries.addAll(queries);
                            }
                        }
                        if (!allQueries.isEmpty()) {
                            boolean isUpdated = UCCDBOperations.getInstance().executeQueries(allQueries);
                            // The update entry is cleared only when the batch succeeded; the
                            // insert status and notifications are sent either way.
                            if(isUpdated)
                                AppUpdateHandler.getInstance().removeUpdateAfterCompletion(39);
                            StreamHandler.getInstance().setDataBaseInsertStatus("511", isUpdated);
                            WSNotification.getInstance().sendNotification("ws_notification_group_sms_details_edit_or_insert", "");
                            WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processSMSGroupsResponse] Exception :: " + e);
        }
    }

    /**
     * Uses the JSON's own non-empty siteid, otherwise the stored preference, and a null or empty
     * object goes straight to the preference. On an exception the value gathered so far, possibly
     * "", is returned.
     */
    public String getSiteIDForGroupSMS(JSONObject oJson) {
        String siteId = "";
        try {
            if (oJson != null && oJson.length() > 0) {
                if (oJson.has("siteid")) {
                    siteId = oJson.getString("siteid");
                }
                if (siteId == null || siteId.isEmpty())
                    siteId = WSSharePreferences.getInstance().getIntParam("siteid") + "";
            } else {
                siteId = WSSharePreferences.getInstance().getIntParam("siteid") + "";
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSiteIDForGroupSMS] Exception :: " + e);
        }
        return siteId;
    }

    /**
     * The last row of the chat list supplies the cursor; an empty list gives "", which
     * loadSMSGroupsRecentChatList treats as no cursor.
     */
    public String getSMSGroupLatestSmsGid() {
        try {
            if (null != smsGroupsChatList && smsGroupsChatList.size() > 0)
                return smsGroupsChatList.get(smsGroupsChatList.size() - 1).getAsString("smsgid");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSMSGroupLatestSmsGid] Exception :: " + e);
        }
        return "";
    }

    /**
     * A queued job that reads its request type from the JSON and runs the matching database load
     * on the worker thread; it reads and writes the outer handler's lists and flags directly.
     */
    public class CustomRunnable implements Runnable {
        JSONObject requestData;
        int requestType = 0;

        public CustomRunnable(JSONObject oRequest) {
            this.requestData = oRequest;
        }

        @Override
        public void run() {
            try {
                requestType = requestData.getInt("type");

                switch (requestType) {
                    // Group number load: keeps the first row of the query result as the group's
                    // only entry in groupDIDList.
                    case 4102023:
                        String groupCode = requestData.getString("code");
                        String[] selectArgs = {groupCode};

                        ArrayList<ContentValues> dbList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_SMS_GROUP_NUMBER_LIST_SELECT, selectArgs);
                        if (null != dbList.get(0)) {
                            ContentValues groupDIDList = dbList.get(0);
                            HashMap<String, ContentValues> groupDIDS = new HashMap<>();
                            groupDIDS.put(groupCode, groupDIDList);
                            setGroupDIDList(groupDIDS);
                        }
                        WSNotification.getInstance().sendNotification("ws_notification_group_sms_list_update", "");
                        break;
                    case 5102023:
                        String group_code = requestData.getString("group_code");
                        String smsgid = "";
                        if (requestData.has("smsgid"))
                            smsgid = requestData.getString("smsgid");
                        boolean isLoadMore = false;
                        if (requestData.has("loadMore"))
                            isLoadMore = requestData.getBoolean("loadMore");
                        String query_records = WorldsmartQueriesList.QUERY_SELECT_SMSGROUP_RECENT_CHATS;
                        String[] recordsArgs;
                        // Paging happens only when a cursor and loadMore are both present: the
                        // query's $ placeholder becomes an "smsgid < ?" filter and up to 40 more
                        // rows are appended. Otherwise the list is rebuilt with at least 40 rows,
                        // or as many as were already shown, so a reload keeps the visible depth;
                        // with 65 rows shown, 65 are fetched.
                        if (!smsgid.isEmpty() && isLoadMore) {
                            query_records = query_records.replace("$", "AND smsgid < ? ");
                            recordsArgs = new String[]{group_code, smsgid, "40"};
                        } else {
                            int chatslist_count = 40;
                            if (null != smsGroupsChatList && smsGroupsChatList.size() > 0)
                                chatslist_count = Math.max(40, smsGroupsChatList.size());
                            recordsArgs = new String[]{group_code, "" + chatslist_count};
                            query_records = query_records.replace("$", "");
                            clearSmsGroupsChatList();
                        }
                        ArrayList<ContentValues> chatList = UCCDBOperations.getInstance().getLocalList(query_records, recordsArgs);
                        setSmsGroupsChatList(chatList);
                        if (null != smsGroupsChatList && smsGroupsChatList.size() > 0) {
                            // Sorting and then reversing puts rows in the opposite order of
                            // ChatDateComparator; smsgid breaks ties, and rows with a null smsgid
                            // sort first before the reversal.
                            Collections.sort(smsGroupsChatList, new StreamHandler.ChatDateComparator().thenComparing((ContentValues row) -> row.getAsLong("smsgid"), Comparator.nullsFirst(Comparator.naturalOrder())));
                            Collections.reverse(smsGroupsChatList);
                        }

                        //Request for Pagination.
                        if (chatList.size() < 40 && !SMSGroupHandler.this.isServerRequestSent && !SMSGroupHandler.this.isNoPendingDataFromServer) {
                            // A local result under 40 rows means the database ran short, so the
                            // same request goes to the server unless one is pending or the server
                            // has reported no more data.
                            StreamHandler.getInstance().loadSMSGroupChatFromServer(requestData);
                        }
                        WSNotification.getInstance().sendNotification("ws_notification_group_sms_list_update", "");
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[CustomRunnable] run Exception :: " + e);
            }
        }
    }

    /**
     * Takes a server reply of recent group chats and clears the pending-request flag first. On
     * failure or an empty list it marks the server as drained and notifies, so the list stops
     * waiting.
     */
    public void insetDataIntoDB(String res) {
        try {
            isServerRequestSent = false;
            JSONObject oJsonRes = null;
            if (res != null && !res.isEmpty()) {
                oJsonRes = new JSONObject(res);
            }
            if (null == oJsonRes || oJsonRes.length() <= 0 || !oJsonRes.has("code") || oJsonRes.getInt("code") != 200 || !oJsonRes.has("smsgroup_recent_chat")) {
                getInstance().isNoPendingDataFromServer = true;
                WSNotification.getInstance().sendNotification("ws_notification_group_sms_list_update", "");
                return;
            }
            JSONArray jsonArray = oJsonRes.getJSONArray("smsgroup_recent_chat");
            if (null == jsonArray || jsonArray.length() <= 0) {
                getInstance().isNoPendingDataFromServer = true;
                WSNotification.getInstance().sendNotification("ws_notification_group_sms_list_update", "");
                return;
            }

            String loggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            ArrayList<ContentValues> valuesList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ContentValues values = new ContentValues();
                JSONObject oJSon = jsonArray.getJSONObject(i);
                String fromUser = oJSon.getString("fromuser");
                String msg = oJSon.getString("msg");
                String phNumber = oJSon.getString("phnumber");
                // The message is stored Base64-encoded through APPMediator, while the group check
                // below still uses the raw text.
                String encodedMsg = APPMediator.getInstance().encodeToBase64(msg);
                values.put("fromuser", oJSon.getString("fromuser"));
                values.put("msg", encodedMsg);
                values.put("smsgid", oJSon.getString("smsgid"));
                values.put("chatdate", oJSon.getString("time"));
                values.put("msgtype", oJSon.getString("msgtype"));
                values.put("smsgid", oJSon.getString("smsgid"));
                values.put("direct", "0");
                values.put("filtertype", "6");
                // unreadcount falls back to "0" when the server row lacks it.
                String unreadCount = "0";
                if (oJSon.has("unreadcount"))
                    unreadCount = oJSon.getString("unreadcount");
                values.put("unreadcount", unreadCount);
                values.put("phnumber", phNumber);
                values.put("recent_type", "1");

                // Group messages get a chatid of group code plus phone number (code "12" and
                // number "100" give "12100"), and their type is incoming (1) only when someone
                // else sent them with direction 2. Other rows carry no type, chatid or tname.
                if (null != phNumber && !phNumber.isEmpty() && isSMSGroup(msg)) {
                    JSONObject msgJson = new JSONObject(msg);
                    String groupCode = msgJson.getString("group_code");
                    boolean isIncomingSMS = getInstance().isIncomingSMS(msgJson);
                    values.put("type", !fromUser.equalsIgnoreCase(loggedInUser) && isIncomingSMS ? "1" : "0");
                    values.put("chatid", groupCode + phNumber);
                    values.put("tname", phNumber);
                }
                valuesList.add(values);

            }
            if (valuesList.size() > 0) {
                // All rows go in one call, and the notifications follow only when at least one row
                // was built.
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("WS_UCC_RECENTCHATS", valuesList);
                WSNotification.getInstance().sendNotification("ws_notification_group_sms_list_update", "");
                WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[insetDataIntoDB] Exception :: " + e);
        }
    }

    //Current User is receiver or sender.
    public boolean isIncomingSMS(JSONObject json) throws JSONException {
        // Only a direction of 2 counts as incoming; null JSON or a missing key gives false, while
        // a non-integer direction throws to the caller.
        if (json != null && json.has("direction") && json.getInt("direction") == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills the bundle only for a group message and leaves it unchanged otherwise; fromuser takes
     * the "to" value for incoming messages and the "from" value for outgoing ones.
     */
    public void prepareBundleForSMSGroupIntent(Bundle bundle, String smsRecent) {
        try {
            if(isSMSGroup(smsRecent)){
                JSONObject json = new JSONObject(smsRecent);
                boolean isIncoming = getInstance().isIncomingSMS(json);
                bundle.putString("fromuser", json.getString(isIncoming ? "to" : "from"));
                bundle.putString("group_title", json.getString("group_title"));
                bundle.putString("siteid", SMSGroupHandler.getInstance().getSiteIDForGroupSMS(json));
                bundle.putString("group_code", json.getString("group_code"));
                bundle.putBoolean("is_groupsms", true);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[prepareBundleForSMSGroupIntent] Exception :: " + e);
        }
    }
}
