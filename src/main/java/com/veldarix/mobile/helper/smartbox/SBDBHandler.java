/*
 * Runs the writes for SmartBox folders, uploads, favourites, trash, search results and Connect me
 * recordings in the local database. Each method picks a query constant from WorldsmartQueriesList,
 * builds its bind arguments in the order that query expects and runs it through UCCDBOperations.
 * For lists of ids, the number of "?" placeholders is built to match the id count before the query
 * runs. Every method catches and logs its own exceptions, so a caller never sees a failure.
 * makeUnFavourite also reloads the current level through SBHandler after it writes.
 */
package com.veldarix.mobile.helper.smartbox;

import android.content.ContentValues;
import android.os.Looper;

import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class SBDBHandler {

    String TAG = SBDBHandler.class.getCanonicalName();

    /**
     * Created on the first getInstance call. destroy clears it, so the next getInstance call
     * builds a new instance.
     */
    static SBDBHandler sbDBHandler;

    private SBDBHandler() {
    }

    public static SBDBHandler getInstance() {
        try {
            if (sbDBHandler == null) {
                sbDBHandler = new SBDBHandler();
            }
        } catch (Exception e) {
            WSLog.writeErrLog("SBHandler", "Exception in getInstance :: " + e);
        }
        return sbDBHandler;
    }

    public void destroy() {
        sbDBHandler = null;
    }

    /**
     * Passes the level as the only bind argument of the sub-level delete query.
     */
    public void truncateLevelInDB(String currentLevel) {
        try {
            String strQuery = WorldsmartQueriesList.QUERY_SMARTBOX_SUB_LEVEL_DELETE_ALL;
            UCCDBOperations.getInstance().executeQuery(strQuery, new String[]{currentLevel});
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in truncateLevelInDB :: " + e);
        }
    }

    public void truncateTrashInDB() {
        try {
            String strQuery = WorldsmartQueriesList.QUERY_SMARTBOX_TRASH_DELETE_ALL;
            WSLog.writeInfoLog(TAG, "[truncateTrashInDB] strQuery :: " + strQuery);
            UCCDBOperations.getInstance().executeQuery(strQuery, null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [truncateTrashInDB] :: " + e);
        }
    }

    /**
     * Records a newly created folder as an operations row. Folder rows use "FOLDER" as the type
     * and the unique key as the URL, with the flags "0","1"; upload rows use the flags "1","0".
     */
    public void insertCreateFolderInfo(SBDto sbDto) {
        try {
            String username = ContactsHandler.getInstance().getLoggedInUser();
            // Builds the key by plain concatenation with no separator: level "/docs/" and folder
            // "Reports" give "/docs/Reports".
            String unique = sbDto.getCurrentLevel() + sbDto.getFolderName();
            String strQuery = WorldsmartQueriesList.QUERY_SMARTBOX_OPERATIONS_INSERT;
            // The order of these eleven arguments must match the placeholders of
            // QUERY_SMARTBOX_OPERATIONS_INSERT. The owner id is turned into a string, and the
            // whole DTO is stored as text in the last column.
            String[] strWhereArgs = new String[]{unique, sbDto.getCurrentLevel(), sbDto.getFolderName(), username, sbDto.getOwnerId() + "", "FOLDER", unique, "0", "1", DateUtils.getInstance().getUTCTime(), sbDto.toString()};
            UCCDBOperations.getInstance().executeQuery(strQuery, strWhereArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in insertCreateFolderInfo :: " + e);
        }
    }

    /**
     * iType is sent as text for the first placeholder, and the id is sent for the second.
     */
    public void makeFavourite(String customFieldId, int iType) {
        try {
            WSLog.writeInfoLog(TAG, "[makeFavourite] strCustomFieldId :: " + customFieldId + " :: iType :: " + iType);
            String strQuery = WorldsmartQueriesList.QUERY_SMARTBOX_FAVOURITE_UPDATE;
            String[] strWhereArgs = new String[]{iType + "", customFieldId};
            UCCDBOperations.getInstance().executeQuery(strQuery, strWhereArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in makeFavourite :: " + e);
        }
    }

    /**
     * Records an uploaded file in the same operations table as folders, taking every field from
     * the JSON object.
     */
    public void insertUploadFileInfo(JSONObject jsonObject) {
        try {
            String username = ContactsHandler.getInstance().getLoggedInUser();
            // getString throws JSONException if a key is missing, so a JSON object without
            // currentlevel, filename, ownerid, extension or url inserts nothing, and the catch
            // logs it.
            String unique = jsonObject.getString("currentlevel") + jsonObject.getString("filename");
            String strQuery = WorldsmartQueriesList.QUERY_SMARTBOX_OPERATIONS_INSERT;
            String[] strWhereArgs = new String[]{unique, jsonObject.getString("currentlevel"), jsonObject.getString("filename"), username, jsonObject.getString("ownerid"), jsonObject.getString("extension"), jsonObject.getString("url"), "1", "0", DateUtils.getInstance().getUTCTime(), jsonObject.toString()};
            UCCDBOperations.getInstance().executeQuery(strQuery, strWhereArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in insertUploadFileInfo :: " + e);
        }
    }

    /**
     * Removes the operations row that matches both the level and the file name.
     */
    public void deleteUploadedFile(String currentLevel, String fileName) {
        try {
            String strQuery = WorldsmartQueriesList.QUERY_SMARTBOX_OPERATIONS_DELETE;
            String[] strWhereArgs = new String[]{currentLevel, fileName};
            UCCDBOperations.getInstance().executeQuery(strQuery, strWhereArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in insertUploadFileInfo :: " + e);
        }
    }

    /**
     * Clears the favourite flag for each customerfileid in the list, then reloads that level.
     */
    public void makeUnFavourite(ArrayList<ContentValues> arrayList, String strCurrentLevel) {
        try {
            WSLog.writeInfoLog(TAG, "[SBDBHandler] :: [makeUnFavourite] :: arrayList : " + arrayList);
            // The array is sized to the list, so the ids bind one-to-one to the placeholders built
            // below.
            String[] strCustomerFileIds = new String[arrayList.size()];
            int index = 0;
            for (ContentValues strCustomerFileId : arrayList) {
                strCustomerFileIds[index++] = strCustomerFileId.getAsString("customerfileid");
            }
            String strQuery = WorldsmartQueriesList.QUERY_SMARTBOX_UNFAVOURITE_UPDATE;
            // Builds one placeholder per id: three ids give "?, ?, ?". An empty list gives an
            // empty placeholder string.
            strQuery = WSUtil.doFormat(strQuery, new String[]{buildPlaceholders(strCustomerFileIds.length)});
            UCCDBOperations.getInstance().executeQuery(strQuery, strCustomerFileIds);

            // Only logs which thread the method runs on; the work that follows is the same on
            // both.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                WSLog.writeInfoLog(TAG, "[SBDBHandler] :: [makeUnFavourite] ::running on main Thread : ");
            } else {
                WSLog.writeInfoLog(TAG, "[SBDBHandler] :: [makeUnFavourite] ::running on background Thread : ");
            }

            // Reloads the level after the update, so the details it loads include the cleared
            // flags.
            SBHandler.getInstance().loadSBDetails(strCurrentLevel);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in makeUnFavourite :: " + e);
        }
    }

    public void truncateFavoritesInDB() {
        try {
            String strQuery = WorldsmartQueriesList.QUERY_FAVOURITES_DELETE_ALL;
            WSLog.writeInfoLog(TAG, "[truncatefavoritesInDB] strQuery :: " + strQuery);
            UCCDBOperations.getInstance().executeQuery(strQuery, null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in truncateFavoritesInDB :: " + e);
        }
    }

    /**
     * Marks one file as a favourite: it sets the flag to 1 on the SmartBox row, then copies the
     * file's fields into the favourites table.
     */
    public void makeFavourite(ContentValues contentValues) {
        try {


            WSLog.writeInfoLog(TAG, "[makeFavourite] strCustomFieldId :: " + contentValues.getAsString("customerfileid"));
            String strQuery = WorldsmartQueriesList.QUERY_SMARTBOX_FAVOURITE_UPDATE;
            // The flag is always "1" here, unlike the overload that takes iType.
            String[] strWhereArgs = new String[]{1 + "", contentValues.getAsString("customerfileid")};
            UCCDBOperations.getInstance().executeQuery(strQuery, strWhereArgs);

            // The order of these seventeen arguments must match the placeholders of
            // QUERY_FAVOURITES_INFO_INSERT. A missing key gives a null argument.
            String strQueryInsert = WorldsmartQueriesList.QUERY_FAVOURITES_INFO_INSERT;
            String[] strWhereArgsInsert = new String[]{contentValues.getAsString("hash"),
                    contentValues.getAsString("name"),
                    contentValues.getAsString("content_type"),
                    contentValues.getAsString("owner"),
                    contentValues.getAsString("ownerWSName"),
                    contentValues.getAsString("share"),
                    contentValues.getAsString("accesstype"),
                    contentValues.getAsString("sblock"),
                    contentValues.getAsString("customerfileid"),
                    contentValues.getAsString("correctTime"),
                    contentValues.getAsString("last_modified"),
                    contentValues.getAsString("sync"),
                    contentValues.getAsString("bytes"),
                    contentValues.getAsString("filepath"),
                    contentValues.getAsString("createdby"),
                    contentValues.getAsString("sharebyme"),
                    contentValues.getAsString("sharetome")};
            // The two statements run as separate calls, so if this insert fails, the flag update
            // above is kept.
            UCCDBOperations.getInstance().executeQuery(strQueryInsert, strWhereArgsInsert);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in makeFavourite :: " + e);
        }
    }

    /**
     * Binds the new name first and the id second, in the order QUERY_FAVOURITES_RENAME expects.
     */
    public void doRenameFavouritesDB(String strName, String strCustomFieldUID) {
        try {

            String strQuery = WorldsmartQueriesList.QUERY_FAVOURITES_RENAME;
            String[] strWhereArgs = new String[]{strName, strCustomFieldUID};

            WSLog.writeInfoLog(TAG, "[doRenameFavouritesDB] strQuery :: " + strQuery);
            UCCDBOperations.getInstance().executeQuery(strQuery, strWhereArgs);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in doRenameFavouritesDB :: " + e);
        }
    }

    /**
     * Takes a comma-separated id string, deletes those rows from the favourites table, then clears
     * the matching SmartBox flags.
     */
    public void doDeleteFavouritesDB(String strCustomerFileId) {
        try {
            String strQuery = WorldsmartQueriesList.QUERY_FAVOURITES_DELETE_MULTIPLE;

            // For example, "a1, b2 ,c3" splits into the three ids "a1", "b2" and "c3".
            String[] strCustomerFileIds = splitIds(strCustomerFileId);
            strQuery = WSUtil.doFormat(strQuery, new String[]{buildPlaceholders(strCustomerFileIds.length)});

            WSLog.writeInfoLog(TAG, "[doDeleteFavouritesDB] strQuery :: " + strQuery);
            UCCDBOperations.getInstance().executeQuery(strQuery, strCustomerFileIds);

            // Passes on the raw id string, which that method splits again.
            doUpdateSmartboxFavouriteColumnsDB(strCustomerFileId);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in doDeleteFavouritesDB :: " + e);
        }
    }

    /**
     * Uses the same unfavourite query as makeUnFavourite, but takes its ids from a comma-separated
     * string and does not reload a level.
     */
    public void doUpdateSmartboxFavouriteColumnsDB(String strCustomerFileId) {
        try {
            String strQuery = WorldsmartQueriesList.QUERY_SMARTBOX_UNFAVOURITE_UPDATE;
            String[] strCustomerFileIds = splitIds(strCustomerFileId);
            strQuery = WSUtil.doFormat(strQuery, new String[]{buildPlaceholders(strCustomerFileIds.length)});

            WSLog.writeInfoLog(TAG, "[doUpdateSmartboxFavouriteColumnsDB] strQuery :: " + strQuery);
            UCCDBOperations.getInstance().executeQuery(strQuery, strCustomerFileIds);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in doUpdateSmartboxFavouriteColumnsDB :: " + e);
        }
    }

    /**
     * Splits on commas and trims each part. An empty string gives one empty id, and a trailing
     * comma adds no extra part.
     */
    private static String[] splitIds(String strIds) {
        String[] parts = strIds.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Joins count question marks with ", ": for count 2 it returns "?, ?", and for count 0 an
     * empty string.
     */
    private static String buildPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Runs the search-info delete with no bind arguments.
     */
    public void truncateSmartboxSearchDB() {
        try {
            String strQuery = WorldsmartQueriesList.QUERY_SMARTBOX_SEARCH_INFO_DELETE_ALL;
            WSLog.writeInfoLog(TAG, "[truncateTrashInDB] strQuery :: " + strQuery);
            UCCDBOperations.getInstance().executeQuery(strQuery, null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [truncateTrashInDB] :: " + e);
        }
    }

    //Clears stored Connect me recordings
    public void truncateConnectMeRecordingsDB() {
        try {
            String strQuery = WorldsmartQueriesList.QUERY_CONNECTME_RECORDINGS_DELETE_ALL;
            WSLog.writeInfoLog(TAG, "[truncateConnectMeRecordingsDB] strQuery :: "
                    + strQuery);
            UCCDBOperations.getInstance().executeQuery(strQuery, null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in truncateConnectMeRecordingsDB :: " + e);
        }
    }

    //Deletes a stored Connect me recording
    public void deleteRecordings(String recordingId) {
        try {
            String strQuery = WorldsmartQueriesList.QUERY_CONNECTME_RECORDINGS_DELETE_SELECTED;
            WSLog.writeInfoLog(TAG, "[truncateConnectMeRecordingsDB] strQuery :: "
                    + strQuery);
            UCCDBOperations.getInstance().executeQuery(strQuery,
                    new String[]{recordingId});
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in truncateConnectMeRecordingsDB :: " + e);
        }
    }
}
