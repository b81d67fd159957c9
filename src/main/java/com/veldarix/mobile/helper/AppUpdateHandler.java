/*
 * Runs one-time upgrade steps after the installed app's version name changes. verifyUpdate
 * compares the version name stored under "app_version" with the one from the package manager. On a
 * change it writes a fresh JSON array of numeric step IDs to the private "APP_GENERAL_SHARE_PREF"
 * store. Then, on the application's executor, executePendingUpdates walks that array and
 * dispatches each ID to a database change or a server request. Steps that finish here call
 * removeUpdateAfterCompletion, which rewrites the stored array without that ID; other steps pass
 * their ID to another handler or simply stay stored. The class keeps no instance state of its own,
 * so the singleton that destroy clears holds nothing but behaviour.
 */
package com.veldarix.mobile.helper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.asyncs.ucc.WebServerInteraction;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.dynamicupdates.DynamicTeamUpdateHandler;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.helper.ulm.ULMHelper;
import com.veldarix.mobile.smsgroup.SMSGroupHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class AppUpdateHandler {

    /**
     * Log tag shared by every log line in the class; it is the fully qualified class name.
     */
    private static String TAG = AppUpdateHandler.class.getName();
    /**
     * Step IDs that are stored in the pending list and matched by the switch in
     * executePendingUpdates; they run from 1 to 51, and no constant exists for 35.
     */
    public static final int UPDATE_4_0_6_1 = 1;
    public static final int UPDATE_4_0_6_2 = 2;
    public static final int UPDATE_4_0_6_3 = 3;
    public static final int UPDATE_4_0_6_4 = 4;
    public static final int UPDATE_4_0_6_5 = 5;
    public static final int UPDATE_4_0_6_6 = 6;
    public static final int UPDATE_4_0_6_7 = 7;
    public static final int UPDATE_4_0_6_8 = 8;
    public static final int UPDATE_4_0_6_9 = 9;
    public static final int UPDATE_4_0_6_10 = 10;
    public static final int UPDATE_4_0_6_11 = 11;
    public static final int UPDATE_4_0_6_12 = 12;
    public static final int UPDATE_4_0_6_13 = 13;
    public static final int UPDATE_4_0_6_14 = 14;
    public static final int UPDATE_4_0_6_15 = 15;
    public static final int UPDATE_4_0_6_16 = 16;
    public static final int UPDATE_4_0_6_17 = 17;
    public static final int UPDATE_4_0_6_18 = 18;
    public static final int UPDATE_4_0_6_19 = 19;
    public static final int UPDATE_4_0_6_20 = 20;
    public static final int UPDATE_4_0_6_21 = 21;
    public static final int UPDATE_4_0_6_22 = 22;
    public static final int UPDATE_4_0_6_23 = 23;
    public static final int UPDATE_4_0_6_24 = 24;
    public static final int UPDATE_4_0_6_25 = 25;
    public static final int UPDATE_4_0_6_26 = 26;
    public static final int UPDATE_4_0_6_27 = 27;
    public static final int UPDATE_4_0_6_28 = 28;
    public static final int UPDATE_4_0_6_29 = 29;
    public static final int UPDATE_4_0_6_30 = 30;
    public static final int UPDATE_4_0_6_31 = 31;
    public static final int UPDATE_4_0_6_32 = 32;
    public static final int UPDATE_4_0_6_33 = 33;
    public static final int UPDATE_4_0_6_34 = 34;
    public static final int UPDATE_4_0_6_36 = 36;
    public static final int UPDATE_4_0_6_37 = 37;
    public static final int UPDATE_4_0_6_38 = 38;
    public static final int UPDATE_4_0_6_39 = 39;
    public static final int UPDATE_4_0_6_40 = 40;
    public static final int UPDATE_4_0_6_41 = 41;
    public static final int UPDATE_4_0_6_42 = 42;
    public static final int UPDATE_4_0_6_43 = 43;
    public static final int UPDATE_4_0_6_44 = 44;
    public static final int UPDATE_4_0_6_45 = 45;
    public static final int UPDATE_4_0_6_46 = 46;
    public static final int UPDATE_4_0_6_47 = 47;
    public static final int UPDATE_4_0_6_48 = 48;
    public static final int UPDATE_4_0_6_49 = 49;
    public static final int UPDATE_4_0_6_50 = 50;
    public static final int UPDATE_4_0_6_51 = 51;
    /**
     * getInstance creates this on first use, and destroy sets it back to null so that the next
     * getInstance call builds a new one.
     */
    private static AppUpdateHandler instance = null;

    /**
     * Lazily creates the shared instance on the first call and returns the same object until
     * destroy is called; the catch only logs.
     */
    public static AppUpdateHandler getInstance() {
        try {
            if (instance == null) {
                instance = new AppUpdateHandler();
            }
        } catch (Exception err) {
            WSLog.writeInfoLog(TAG, "Exception in [getInstance] :: " + err);
        }
        return instance;
    }


    /**
     * Safe for the pending work because the step list lives in preferences, not in the object. The
     * task queued by verifyUpdate calls getInstance itself, so it simply gets a new instance.
     */
    public static void destroy() {
        instance = null;
    }

    /**
     * Checks whether user is doing a fresh login
     */
    private boolean isFreshLogin() {
        // Treats a missing or blank "ws_gcm_key" as a fresh login. Any exception is logged and
        // reported as not fresh, which returns false.
        try {
            String gcmKey = WSSharePreferences.getInstance().getParam("ws_gcm_key");
            // an empty or missing key means a fresh login; otherwise it is a normal login
            if (gcmKey == null || gcmKey.trim().isEmpty()) {
                // Recording the current version here makes the next checkForAppUpdate see an
                // unchanged version, so a fresh login is never reported as an upgrade.
                WSSharePreferences.getInstance().setStringParam("app_version", getAppVersion());
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isFreshLogin] Exception : " + e);
        }

        return false;
    }


    /**
     * Checks whether updates are required for the app or not
     */
    public void verifyUpdate() {
        // The pending list is written synchronously before the background task starts, so
        // fetchPendingList in that task reads the new list and not an older one.
        try {
            // checking for app updates
            if (checkForAppUpdate()) {
                prepareApplicationPendingLists();
                // Runs off the caller's thread because the steps alter database tables and start
                // server requests; getInstance is called inside the task, so it still works if
                // destroy ran in between.
                StreamsApplication.getInstance().executorService.execute(() -> AppUpdateHandler.getInstance().executePendingUpdates());
            }
        } catch (Exception err) {
            WSLog.writeInfoLog(TAG, "Exception in [checkForAppUpdate] :: " + err);
        }
    }

    /**
     * Checking for application update. If the user login for the first time, then app update is not required
     *
     * @return true - if app needs to be updated, false - if app update is not needed
     */
    private boolean checkForAppUpdate() {
        String oldAppVersion;
        String newVersionName;
        boolean appUpdateStatus = false;
        try {
            WSLog.writeInfoLog(TAG, "[checkForAppUpdate] ");
            oldAppVersion = WSSharePreferences.getInstance().getParam("app_version");
            newVersionName = getAppVersion();
            // Two cases count as an upgrade. The first is a stored non-empty version that differs
            // from the current one: stored "4.0.5" with current "4.0.6" gives true. The second is
            // a stored empty version when isFreshLogin reports a normal login. Short-circuiting
            // means isFreshLogin only runs in the second case. A null stored value, or one equal
            // to the current version, gives false.
            if ((oldAppVersion != null && !oldAppVersion.isEmpty() && !oldAppVersion.equals(newVersionName)) || (oldAppVersion != null && oldAppVersion.isEmpty() && !isFreshLogin())) {
                appUpdateStatus = true;
                // Saving the new version at once means each upgrade is reported once; a second
                // call with the same build finds the two equal and returns false.
                WSSharePreferences.getInstance().setStringParam("app_version", newVersionName);
            }
            WSLog.writeInfoLog(TAG, "[checkForAppUpdate] oldAppVersion : " + oldAppVersion + " newVersionName " + newVersionName + " , appUpdateStatus : " + appUpdateStatus);
        } catch (Exception err) {
            WSLog.writeInfoLog(TAG, "Exception in [checkForAppUpdate] :: " + err);
        }
        // An exception while reading the stored version leaves the result false, so no steps are
        // queued on that launch.
        return appUpdateStatus;
    }

    /**
     * Gives the application version of the application from the project manifest file
     *
     * @return returns version name of the application
     */
    private String getAppVersion() {
        // Flag 0 asks the package manager for no extra data, since only versionName is read; on
        // failure the initial value is returned.
        String appVersion = "";
        try {
            PackageInfo pInfo = StreamsApplication.getInstance().
                    getPackageManager().getPackageInfo(StreamsApplication.getInstance().getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (Exception err) {
            WSLog.writeInfoLog(TAG, "Exception in [getAppVersion] :: " + err);
        }
        return appVersion;
    }

    /**
     * Reads the pending step IDs from the private "APP_GENERAL_SHARE_PREF" store. When the key is
     * absent, the default is an empty array, so the callers' loops run zero times. A stored string
     * that does not parse gives null, and the callers' loops then throw into their own catch
     * blocks.
     */
    private JSONArray fetchPendingList() {
        JSONArray jsonArray = null;
        try {
            String key = "key_stream_app_update";
            SharedPreferences sharedPreferences = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", Activity.MODE_PRIVATE);
            String value = sharedPreferences.getString(key, new JSONArray().toString());
            jsonArray = new JSONArray(value);
        } catch (Exception err) {
            WSLog.writeErrLog(TAG, "[fetchPendingList] Exception : " + err);
        }
        return jsonArray;
    }

    /**
     * Replaces the whole stored list with the given array rather than merging. commit writes
     * before returning, so removeUpdateAfterCompletion and fetchPendingList read the new value
     * afterwards. A null array throws and is only logged.
     */
    public void updatePendingList(JSONArray jsonArray) {
        try {
            String key = "key_stream_app_update";
            SharedPreferences sharedPreferences = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, jsonArray.toString());
            editor.commit();
        } catch (Exception err) {
            WSLog.writeErrLog(TAG, "[updatePendingList] Exception : " + err);
        }
    }


    /**
     * Builds the list from scratch and overwrites what was stored, so IDs left over from an
     * earlier upgrade are replaced, not merged.
     */
    private void prepareApplicationPendingLists() {

        try {
            WSLog.writeInfoLog(TAG, "prepareApplicationPendingLists : ");
            JSONArray jsonArray = new JSONArray();
            // Queued in ascending order: 1 to 34, then 36 and 37, then 40 to 50, which is 47 IDs.
            // executePendingUpdates visits them in exactly this order.
            jsonArray.put(UPDATE_4_0_6_1);
            jsonArray.put(UPDATE_4_0_6_2);
            jsonArray.put(UPDATE_4_0_6_3);
            jsonArray.put(UPDATE_4_0_6_4);
            jsonArray.put(UPDATE_4_0_6_5);
            jsonArray.put(UPDATE_4_0_6_6);
            jsonArray.put(UPDATE_4_0_6_7);
            jsonArray.put(UPDATE_4_0_6_8);
            jsonArray.put(UPDATE_4_0_6_9);
            jsonArray.put(UPDATE_4_0_6_10);
            jsonArray.put(UPDATE_4_0_6_11);
            jsonArray.put(UPDATE_4_0_6_12);
            jsonArray.put(UPDATE_4_0_6_13);
            jsonArray.put(UPDATE_4_0_6_14);
            jsonArray.put(UPDATE_4_0_6_15);
            jsonArray.put(UPDATE_4_0_6_16);
            jsonArray.put(UPDATE_4_0_6_17);
            jsonArray.put(UPDATE_4_0_6_18);
            jsonArray.put(UPDATE_4_0_6_19);
            jsonArray.put(UPDATE_4_0_6_20);
            jsonArray.put(UPDATE_4_0_6_21);
            jsonArray.put(UPDATE_4_0_6_22);
            jsonArray.put(UPDATE_4_0_6_23);
            jsonArray.put(UPDATE_4_0_6_24);
            jsonArray.put(UPDATE_4_0_6_25);
            jsonArray.put(UPDATE_4_0_6_26);
            jsonArray.put(UPDATE_4_0_6_27);
            jsonArray.put(UPDATE_4_0_6_28);
            jsonArray.put(UPDATE_4_0_6_29);
            jsonArray.put(UPDATE_4_0_6_30);
            jsonArray.put(UPDATE_4_0_6_31);
            jsonArray.put(UPDATE_4_0_6_32);
            jsonArray.put(UPDATE_4_0_6_33);
            jsonArray.put(UPDATE_4_0_6_34);
            jsonArray.put(UPDATE_4_0_6_36);
            jsonArray.put(UPDATE_4_0_6_37);
            jsonArray.put(UPDATE_4_0_6_40);
            jsonArray.put(UPDATE_4_0_6_41);
            jsonArray.put(UPDATE_4_0_6_42);
            jsonArray.put(UPDATE_4_0_6_43);
            jsonArray.put(UPDATE_4_0_6_44);
            jsonArray.put(UPDATE_4_0_6_45);
            jsonArray.put(UPDATE_4_0_6_46);
            jsonArray.put(UPDATE_4_0_6_47);
            jsonArray.put(UPDATE_4_0_6_48);
            jsonArray.put(UPDATE_4_0_6_49);
            jsonArray.put(UPDATE_4_0_6_50);
            // For non-BVB users, 38 and 39 are appended after 50, giving 49 IDs; for BVB users
            // those two are never queued by this method.
            if (!APPMediator.getInstance().isBVBUSer()) {
                // SMS group updates are queued only for non-BVB users
                jsonArray.put(UPDATE_4_0_6_38);
                jsonArray.put(UPDATE_4_0_6_39);
            }
            updatePendingList(jsonArray);
        } catch (Exception err) {
            WSLog.writeInfoLog(TAG, "Exception in [executeApplicationPendingLists] :: " + err);
        }
    }

    /**
     * Execute pending updates
     */
    public void executePendingUpdates() {
        // Before the list is read, asks the server for ACD hunt groups when the int preference
        // "send_acdhuntgroup_req " is 0. Any failure in this block is ignored, so the step list
        // still runs.
        try {
            if (WSSharePreferences.getInstance().getIntParamSBEnable("send_acdhuntgroup_req ") == 0) {
                ContactsHandler.getInstance().webReqForACDHUNTGroups("getacdhuntgroups");
            }
        } catch (Exception ex) {
            // no action required
        }
        try {

            // The array is read once. removeUpdateAfterCompletion rewrites the stored copy but not
            // this local one, so removing an ID mid-loop never shifts the indexes being walked.
            // For example, with stored [14, 16], step 14 removes itself and the loop still reaches
            // index 1 and runs 16.
            JSONArray jsonArray = fetchPendingList();
            for (int i = 0; i < jsonArray.length(); i++) {
                // getInt throws for a non-integer entry, which ends the whole loop through the
                // outer catch.
                switch (jsonArray.getInt(i)) {
                    // IDs with no case, such as 1, 2, 4 to 8, 10, 11 and 13 from the prepared
                    // list, do nothing and stay in the stored list.
                    default: {
                        break;
                    }

                    // Only starts an asynchronous request; this case does not remove ID 3 itself.
                    case UPDATE_4_0_6_3: {
                        reqUserIsBVBUserOrNot();
                        break;
                    }

                    // Like every case without its own try block, an exception here goes to the
                    // outer catch and skips every later ID in this run.
                    case UPDATE_4_0_6_9: {
                        UCCHelper.getInstance().sendTurnServerDetailsReq();
                        break;
                    }
                    // The settings request is sent before the history request; neither call
                    // removes ID 12 here.
                    case UPDATE_4_0_6_12: {
                        UCCHelper.getInstance().sendSMSSettingsServerReq();

                        // fetching sms history from server
                        UCCHelper.getInstance().sendSMSHistoryServerReq();
                        break;
                    }

                    // Removal comes after the query inside the same try. A failing query leaves ID
                    // 14 stored, and the loop moves on to the next ID.
                    case UPDATE_4_0_6_14: {
                        try {
                            String alterQuery = WorldsmartQueriesList.QUERY_FAVOURITES_ALTER;
                            WSLog.writeInfoLog(TAG, "[UPDATE_4_0_6_14] " + alterQuery);
                            UCCDBOperations.getInstance().executeQuery(alterQuery, null);
                            removeUpdateAfterCompletion(UPDATE_4_0_6_14);
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in [UPDATE_4_0_6_14] :: " + ex);
                        }
                        break;
                    }

                    // Its own try keeps a failure from stopping the loop; ID 15 is not removed
                    // here.
                    case UPDATE_4_0_6_15: {
                        try {
                            UCCHelper.getInstance().sendAddonsSettingsServerReq();
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in [UPDATE_4_0_62] :: " + ex);
                        }
                        break;
                    }

                    // ID 16 is removed only if the table update returns without throwing; 17 and
                    // 19 below follow the same pattern.
                    case UPDATE_4_0_6_16: {
                        try {
                            UCCHelper.getInstance().updateUlmTables();
                            removeUpdateAfterCompletion(UPDATE_4_0_6_16);
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in [UPDATE_4_0_6_16] :: " + ex);
                        }
                        break;
                    }

                    case UPDATE_4_0_6_17: {
                        try {
                            UCCHelper.getInstance().updateTableCallrecordingInfo();
                            removeUpdateAfterCompletion(UPDATE_4_0_6_17);
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in [UPDATE_4_0_6_17] :: " + ex);
                        }
                        break;
                    }

                    // Server fetch only; ID 18 stays in the stored list, as do 20, 23, 24, 25 and
                    // 26 below.
                    case UPDATE_4_0_6_18: {
                        try {
                            UCCHelper.getInstance().getDeletePermissionSettingsFromServer();
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in [UPDATE_4_0_6_18] :: " + ex);
                        }
                        break;
                    }

                    case UPDATE_4_0_6_19: {
                        try {
                            UCCHelper.getInstance().clearChatMessagesForDeletedUsers();
                            removeUpdateAfterCompletion(UPDATE_4_0_6_19);
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in [UPDATE_4_0_6_19] :: " + ex);
                        }
                        break;
                    }

                    case UPDATE_4_0_6_20: {
                        try {
                            UCCHelper.getInstance().getSMSPermissionSettingsFromServer();
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in [UPDATE_4_0_6_20] :: " + ex);
                        }
                        break;
                    }

                    // Creates a table from a query constant and then drops ID 21, following the
                    // same pattern as 14.
                    case UPDATE_4_0_6_21: {
                        try {
                            String alterQuery = WorldsmartQueriesList.QUERY_CREATE_TABLE_CONNECTEME_RECORDINGS;
                            WSLog.writeInfoLog(TAG, "[UPDATE_4_0_6_21] " + alterQuery);
                            UCCDBOperations.getInstance().executeQuery(alterQuery, null);
                            removeUpdateAfterCompletion(UPDATE_4_0_6_21);
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in [UPDATE_4_0_6_21] :: " + ex);
                        }
                        break;
                    }

                    // The three column additions go to executeQueries as one list, and ID 22 is
                    // removed only if that call returns normally.
                    case UPDATE_4_0_6_22: {
                        try {
                            //////////////////////////////////////ADD COLUMN FOR VC TABLE//////////////
                            ArrayList<String> queries = new ArrayList<String>();
                            queries.add(WorldsmartQueriesList.QUERY_CM_VIDEOCONFERENCE_ALTER_NCC);
                            queries.add(WorldsmartQueriesList.QUERY_CM_VIDEOCONFERENCE_ALTER_LPC);
                            queries.add(WorldsmartQueriesList.QUERY_CM_VIDEOCONFERENCE_ALTER_MFA);
                            UCCDBOperations.getInstance().executeQueries(queries);
                            removeUpdateAfterCompletion(UPDATE_4_0_6_22);
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in [UPDATE_4_0_6_22] :: " + ex);
                        }
                        break;
                    }

                    case UPDATE_4_0_6_23: {
                        try {
                            ////////////////////////////////////ALTER COLUMN ADD CONTACTTYPE/////////////////////

                            String query = WorldsmartQueriesList.QUERY_IMPORTED_CONTACTS_ALTER_ADD_COLUMN_CONTACTTYPE;
                            // The alter query runs first and the download starts after it; if the
                            // query throws, the download is skipped.
                            WSLog.writeInfoLog(TAG, "[UPDATE_4_0_6_23] " + query);
                            UCCDBOperations.getInstance().executeQuery(query, null);

                            DynamicTeamUpdateHandler.getInstance().downloadImportedContactsFromServer();
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "Exception in [UPDATE_4_0_6_23] :: " + e);
                        }
                        break;
                    }

                    case UPDATE_4_0_6_24: {
                        try {
                            //////////////////////////////////FAX TABLES, ALTER //////////////////////////

                            ArrayList<String> queries = new ArrayList<String>();
                            // The table creations are listed before the ALTER queries on the faxes
                            // columns and run in list order.
                            queries.add(WorldsmartQueriesList.FAX_USERS_CREATE);
                            queries.add(WorldsmartQueriesList.FAX_GROUPS_CREATE);
                            queries.add(WorldsmartQueriesList.QUERY_SB_FAXES_CREATE);
                            queries.add(WorldsmartQueriesList.QUERY_SMARTFAX_CREATE);

                            queries.add(WorldsmartQueriesList.QUERY_ALTER_FAXES_COLUMN_FAX_GRPCODE);
                            queries.add(WorldsmartQueriesList.QUERY_ALTER_FAXES_COLUMN_FAX_RESOLUTION);
                            queries.add(WorldsmartQueriesList.QUERY_ALTER_FAXES_COLUMN_FAX_STATUS);
                            queries.add(WorldsmartQueriesList.QUERY_ALTER_FAXES_COLUMN_FAX_STATUS_CODE);
                            queries.add(WorldsmartQueriesList.QUERY_ALTER_FAXES_COLUMN_FAX_RETRY_COUNT);
                            queries.add(WorldsmartQueriesList.QUERY_ALTER_FAXES_COLUMN_FAX_SENT_PAGES);
                            queries.add(WorldsmartQueriesList.QUERY_ALTER_FAXES_COLUMN_FAX_TRANMISSONRATE);
                            queries.add(WorldsmartQueriesList.QUERY_ALTER_FAXES_COLUMN_FAX_GROUP_NAME);
                            UCCDBOperations.getInstance().executeQueries(queries);

                            // Both fax requests start only after executeQueries returns; a throw
                            // there skips them.
                            CommunicationsHandler.getInstance().sendWebReqForFaxes();
                            UCCHelper.getInstance().getFaxGroupDetailsFromServer();
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in [UPDATE_4_0_6_24] :: " + ex);
                        }
                        break;
                    }
                    case UPDATE_4_0_6_25: {
                        try {
                            DynamicTeamUpdateHandler.getInstance().downloadOtherStreamContactsFromServer();
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in [UPDATE_4_0_6_25] :: " + ex);
                        }
                        break;
                    }

                    case UPDATE_4_0_6_26: {
                        try {
                            ArrayList<String> queries = new ArrayList<String>();
                            // The column change and the table creation run before the
                            // unavailable-comments request is sent; a throw skips the request.
                            queries.add(WorldsmartQueriesList.QUERY_ALTER_ULMLOGGEDINAGENTS_COLUMN_COMMENT);
                            queries.add(WorldsmartQueriesList.ULM_UNAVAILABLE_COMMENTS_CREATE);
                            UCCDBOperations.getInstance().executeQueries(queries);

                            UCCHelper.getInstance().sendULMUnavailableCommentsServerReq();
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in [UPDATE_4_0_6_26] :: " + ex);
                        }
                        break;
                    }

                    case UPDATE_4_0_6_27: {
                        // ID 27 is dropped as soon as the request is started, without waiting for
                        // a reply; case 36 sends the same request but keeps its ID.
                        UCCHelper.getInstance().sendRequestForSIPSettings();
                        removeUpdateAfterCompletion(UPDATE_4_0_6_27);
                        break;
                    }

                    case UPDATE_4_0_6_28: {
                        // The ID is passed into the database handler instead of being removed
                        // here, so whether it leaves the stored list depends on that method; 30,
                        // 31, 33, 34, 47 and 50 follow the same pattern.
                        UCCDBHandler.getInstance().alterParkDisplayDataColumn(UPDATE_4_0_6_28);
                        break;
                    }

                    case UPDATE_4_0_6_29: {
                        // There is no try block, so a failed move skips later IDs and leaves 29
                        // stored.
                        UCCHelper.getInstance().moveFilesToApplicationScope();
                        removeUpdateAfterCompletion(UPDATE_4_0_6_29);
                        break;
                    }

                    case UPDATE_4_0_6_30: {
                        UCCDBHandler.getInstance().alterConnectConferenceAndRecFormat(UPDATE_4_0_6_30);
                        break;
                    }

                    case UPDATE_4_0_6_31: {
                        UCCDBHandler.getInstance().alterConnectRelatedColumns(UPDATE_4_0_6_31);
                        break;
                    }

                    case UPDATE_4_0_6_32: {
                        // Both requests are started before ID 32 is removed, with no wait for
                        // either reply.
                        UCCHelper.getInstance().sendMeetingRoomSettingsServerReq();
                        CMNewSessionHelper.getInstance().getTinyUrlSessionIdFromServer();
                        removeUpdateAfterCompletion(UPDATE_4_0_6_32);
                        break;
                    }

                    case UPDATE_4_0_6_33: {
                        UCCDBHandler.getInstance().alterSessionNoModerator(UPDATE_4_0_6_33);
                        break;
                    }

                    case UPDATE_4_0_6_34: {
                        UCCDBHandler.getInstance().alterJWMEmailOption(UPDATE_4_0_6_34);
                        break;
                    }

                    case UPDATE_4_0_6_36: {
                        UCCHelper.getInstance().sendRequestForSIPSettings();
                        break;
                    }

                    case UPDATE_4_0_6_37: {
                        // Removal happens right after the request is started, not when it answers.
                        StreamHandler.getInstance().sendReqToGetOrSaveSpeedDialDetails(4, null);
                        removeUpdateAfterCompletion(UPDATE_4_0_6_37);
                        break;
                    }

                    case UPDATE_4_0_6_38: {
                        // The prepared list reaches this case only for non-BVB users. The table
                        // step 38 runs before the request step 39 because they were appended in
                        // that order.
                        SMSGroupHandler.getInstance().createSMSGroupTable();
                        break;
                    }

                    case UPDATE_4_0_6_39: {
                        StreamHandler.getInstance().sendReqToGetSMSGroupsDetails();
                        break;
                    }

                    case UPDATE_4_0_6_40: {
                        // Drops and recreates the table; the ID is not removed here, as with 41,
                        // 42, 43, 45, 46 and 48.
                        ULMHandler.getInstance().dropNonACDSupervisoryTableAndCreate();
                        break;
                    }

                    case UPDATE_4_0_6_41: {
                        ULMHandler.getInstance().sendRequestForCallMonitoringPhoneTypeSettings();
                        ULMHandler.getInstance().getQFiltersFromServer();
                        break;
                    }

                    case UPDATE_4_0_6_42: {
                        ContactsHandler.getInstance().alterFavouriteColumnInContactsTable();
                        break;
                    }
                    case UPDATE_4_0_6_43: {
                        UCCHelper.getInstance().sendRequestForDNDSettings();
                        break;
                    }
                    case UPDATE_4_0_6_44: {
                        // Resets the image-fetch status to the string "FALSE" and then drops ID
                        // 44.
                        WSSharePreferences.getInstance().setStringParam("key_fetch_user_image_status", "FALSE");
                        removeUpdateAfterCompletion(UPDATE_4_0_6_44);
                        break;
                    }

                    case UPDATE_4_0_6_45: {
                        ULMHelper.getInstance().dropULMMissedCallTableAndCreateNew();
                        break;
                    }

                    case UPDATE_4_0_6_46: {
                        ULMHelper.getInstance().AllowAgentsLogoutLoginPerQueues();
                        break;
                    }

                    case UPDATE_4_0_6_47: {
                        UCCDBHandler.getInstance().alterEvuuidColumnInVoiceMail(UPDATE_4_0_6_47);
                        break;
                    }

                    case UPDATE_4_0_6_48: {
                        UCCHelper.getInstance().sendRequestForCompanyName();
                        break;
                    }

                    case UPDATE_4_0_6_49: {
                        UCCHelper.getInstance().checkForDefaultEnablesToManageMedia();
                        removeUpdateAfterCompletion(UPDATE_4_0_6_49);
                        break;
                    }
                    case UPDATE_4_0_6_50: {
                        UCCDBHandler.getInstance().alterNewColumnsInVoiceMail(UPDATE_4_0_6_50);
                        break;
                    }
                    case UPDATE_4_0_6_51: {
                        // Does no work beyond removing its own ID; 51 is not among the IDs that
                        // prepareApplicationPendingLists queues.
                        removeUpdateAfterCompletion(UPDATE_4_0_6_51);
                        break;
                    }
                }
            }
        } catch (Exception err) {
            // Logged at info level, and the method returns normally, so the executor task ends
            // without error and the unvisited IDs stay stored.
            WSLog.writeInfoLog(TAG, "Exception in [executePendingUpdates] :: " + err);
        }
    }

    public void removeUpdateAfterCompletion(int sid) {
        try {
            WSLog.writeInfoLog(TAG, "[removeUpdateAfterCompletion] Sid " + sid);
            // Re-reads the stored list instead of using the caller's copy, keeps every entry not
            // equal to sid, and writes the result back. Every copy of sid is dropped, and an
            // absent sid rewrites the list unchanged: [3, 14, 21] with sid 14 becomes [3, 21].
            JSONArray jsonArray = fetchPendingList();

            JSONArray jsonArrayRemoved = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getInt(i) != sid) {
                    jsonArrayRemoved.put(jsonArray.getInt(i));
                }
            }
            updatePendingList(jsonArrayRemoved);
        } catch (Exception err) {
            WSLog.writeInfoLog(TAG, "Exception in [removeUpdateAfterCompletion] :: " + err);
        } finally {
            try {
                // This runs in the finally block, so removing ID 4 sets "got_edit_delete_msgs" to
                // true even when the list could not be read or written.
                if (sid == UPDATE_4_0_6_4) {
                    WSSharePreferences.getInstance().setBoolParam("got_edit_delete_msgs", true);
                }
            } catch (Exception e) {
                /*No operation required for this case*/
            }
        }

    }

    private void reqUserIsBVBUserOrNot() {
        // Builds one name-value pair, reqtype=getisbvbuser, assigns it to the task's
        // headerNameValuePairs field, and runs the task on the APPMediator thread pool with
        // feature id "49" and the endpoint name "mobile_client_updatedetails". The method returns
        // without waiting for the reply and reads nothing back.
        try {
            String featureId = "49";
            String reqUrl = "mobile_client_updatedetails";
            String queryWeb = "getisbvbuser";

            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("reqtype", queryWeb));

            WebServerInteraction webHandler = new WebServerInteraction();
            webHandler.headerNameValuePairs = list;
            webHandler.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), featureId, reqUrl);
        } catch (Exception ex) {
            WSLog.writeInfoLog(TAG, "Exception in [reqUserIsBVBUserOrNot] :: " + ex);
        }
    }
}
