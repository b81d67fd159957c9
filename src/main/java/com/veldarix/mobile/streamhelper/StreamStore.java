/*
 * Holds in-memory state for one open stream: the current stream and comment ids, the loaded chat
 * history, the comment and like lists, and a per-key avatar color choice. One shared instance
 * comes from getInstance and lives until Destory, so callers that use it see the same lists and
 * ids. The update methods patch entries of chatHistoryList in place by message id, and some of
 * them send a reload notification. loadChatHistoryFromDB fills that list from the local database
 * one page at a time.
 */
package com.veldarix.mobile.streamhelper;

import android.content.ContentValues;
import android.graphics.Color;

import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.UCCDBHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class StreamStore {
    private static String TAG = "com.veldarix.mobile.streamhelper.StreamStore";
    private String streamId = "";
    private String commentId = "";
    private boolean likeStatus = false;
    /**
     * Unread count from the last database check that returned a nonzero value;
     * loadChatHistoryFromDB uses the previous value as the bind offset for its next query.
     */
    private int iUnreadChatCount = 0;
    /**
     * Values of the comment that is currently open; the update methods patch it when the message
     * id equals commentId and skip it while it is null.
     */
    public ContentValues commentOriginalContenentValues = null;
    private ArrayList<ContentValues> chatHistoryList = new ArrayList<>();
    private ArrayList<ContentValues> commentsChatHistoryList = new ArrayList<>();
    private ArrayList<ContentValues> likeMembersHistory = new ArrayList<>();
    private HashMap<String, String> responseHashMap = new HashMap<>();
    /**
     * Maps the keys "1" to "10" to hex color strings; the constructor fills it once through
     * setColorsMap.
     */
    private HashMap<String, String> colors_Map = new HashMap<>();

    private static StreamStore instance = null;

    public StreamStore(){
        setColorsMap();
    }

    public String getStreamId(){
        return streamId;
    }

    public void setStreamId(String strSid){
        streamId = strSid;
    }

    /**
     * Clears only when the given id matches the current one, ignoring case, so clearing a stream
     * that is no longer current leaves the newer id in place.
     */
    public void clearStreamId(String strSid){
        if(streamId.equalsIgnoreCase(strSid)){
            streamId = "";
        }
    }

    public String getCommentId() { return commentId; }

    public void setCommentId(String commentId) { this.commentId = commentId; }

    /**
     * Follows the same rule as clearStreamId: an id that differs from the current one is ignored.
     */
    public void clearCommentId(String commentId) {
        if (this.commentId.equalsIgnoreCase(commentId)) {
            this.commentId = "";
        }
    }

    public void setLikeStatus(boolean likeStatus) {this.likeStatus = likeStatus;}

    public boolean isLikeStatus() {return likeStatus;}

    /**
     * Returns the live list rather than a copy, so callers that add or remove items change the
     * store's history directly.
     */
    public ArrayList<ContentValues> getChatHistoryList(){
        return  chatHistoryList;
    }

    public ArrayList<ContentValues> getCommentsChatHistoryList() {
        return  commentsChatHistoryList;
    }

    public ArrayList<ContentValues> getLikeMembersHistory() {
        return  likeMembersHistory;
    }

    /**
     * Returns the same list object as getChatHistoryList.
     */
    public ArrayList<ContentValues> get(){
        return chatHistoryList;
    }

    public ContentValues getCommentOriginalContenentValues(){
        return commentOriginalContenentValues;
    }

    /**
     * Creates the shared store on first call; after Destory, the next call builds a fresh one with
     * empty lists and ids.
     */
    public static StreamStore getInstance(){
        if(instance == null)
            instance = new StreamStore();
        return instance;
    }

    /**
     * Drops only the shared reference; references held elsewhere keep the old store and its lists.
     */
    public static void Destory(){
        instance = null;
    }
    public void setColorsMap(){
        try
        {
            colors_Map.put("1", "#CF0452");
            colors_Map.put("2", "#9813DC");
            colors_Map.put("3", "#7fa801");
            colors_Map.put("4", "#7379a7");
            colors_Map.put("5", "#b45004");
            colors_Map.put("6", "#ad9e00");
            colors_Map.put("7", "#388d00");
            colors_Map.put("8", "#0011F1");
            colors_Map.put("9", "#0bbfc6");
            colors_Map.put("10", "#cd48ca");
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[setColorsMap] Exception : " +e);
        }
    }

    /**
     * Returns a color int that stays the same for a key across calls, because the chosen map key
     * is saved in WSSharePreferences. On first use for strKey it draws 1 + nextInt(9), a key from
     * "1" to "9", saves it and looks it up; for example, a draw of 4 saves "5" and returns the
     * parsed "#b45004". If the lookup or the parse throws, the error is logged and the default
     * "#138808" is parsed instead.
     */
    public int getRandomColor(String strKey){

        String hexColor = "#138808";
        try{

            if(!WSSharePreferences.getInstance().getParam(strKey).isEmpty()){
                hexColor = colors_Map.get(WSSharePreferences.getInstance().getParam(strKey)).toString(); // read same color from SharedPref.

            }else{

                String key = ""+(1 + new Random().nextInt(9));
                WSSharePreferences.getInstance().setStringParam(strKey,key);
                hexColor = colors_Map.get(key).toString();
            }
            return Color.parseColor(hexColor);
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[getRandomColor] Exception : " +e);
            return Color.parseColor(hexColor);
        }
    }

    public void addToChatHistory(ContentValues cvObj){
        try{
            chatHistoryList.add(cvObj);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[addToChatHistory] Exception : " + e);
        }
    }

    public void addToCommentChatHistory(ContentValues cvObj) {
        try {
            commentsChatHistoryList.add(cvObj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addToCommentChatHistory] Exception : " + e);
        }
    }

    public void addToLikedMembersHistory(ContentValues cvObj) {
        try {
            likeMembersHistory.add(cvObj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[likeMembersHistory] Exception : " + e);
        }
    }

    /**
     * Removes only the first entry whose fromuser equals loginUser, ignoring case. The break right
     * after remove ends the for-each before the iterator advances over the changed list.
     */
    private void removeFromLikedMembersHistory(String loginUser) {
        try {
            for (ContentValues cv : likeMembersHistory) {
                if(cv.getAsString("fromuser").equalsIgnoreCase(loginUser)){
                    likeMembersHistory.remove(cv);
                    break;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[removeFromLikedMembersHistory] Exception : " + e);
        }
    }

    /**
     * Sets noofcomments on the open comment when strCMessageID equals commentId. It also sets it
     * on the first history entry whose smsgid, or else whose shareid if present, matches ignoring
     * case. The reload notification carries the current stream id and goes out only when an entry
     * matched and strSid is not the current stream; for example, with current stream "A", a call
     * with sid "B" updates the entry and notifies with "A".
     */
    public void updateCommentCount(int noOfComments, String strSid, String strCMessageID) {
        try {
            boolean isSuccess = false;
            if (strCMessageID.equalsIgnoreCase(commentId) && commentOriginalContenentValues != null) {
                commentOriginalContenentValues.put("noofcomments", noOfComments);
            }

            for (ContentValues cv : chatHistoryList) {
                if (cv.getAsString("smsgid").equalsIgnoreCase(strCMessageID)) {
                    cv.put("noofcomments", noOfComments);
                    isSuccess = true;
                    break;
                } else if (cv.containsKey("shareid")
                        && cv.getAsString("shareid").equalsIgnoreCase(strCMessageID)) {
                    cv.put("noofcomments", noOfComments);
                    isSuccess = true;
                    break;
                }
            }

            if (!strSid.equalsIgnoreCase(getStreamId()) && isSuccess) {
                WSNotification.getInstance().sendNotification("notification_reload_group_chat_message", getStreamId());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateCommentCount] Exception " +e);
        }
    }

    /**
     * Uses the same matching and notification rule as updateCommentCount, but writes nooflikes.
     */
    public void updateLikesCount(int likeCount, String strSid, String strCMessageID) {
        try {
            boolean isSuccess = false;
            if (strCMessageID.equalsIgnoreCase(commentId) && commentOriginalContenentValues != null) {
                commentOriginalContenentValues.put("nooflikes", likeCount);
            }

            for (ContentValues cv : chatHistoryList) {
                if (cv.getAsString("smsgid").equalsIgnoreCase(strCMessageID)) {
                    cv.put("nooflikes", likeCount);
                    isSuccess = true;
                    break;
                } else if (cv.containsKey("shareid")
                        && cv.getAsString("shareid").equalsIgnoreCase(strCMessageID)) {
                    cv.put("nooflikes", likeCount);
                    isSuccess = true;
                    break;
                }
            }

            if (!strSid.equalsIgnoreCase(getStreamId()) && isSuccess) {
                WSNotification.getInstance().sendNotification("notification_reload_group_chat_message", getStreamId());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateLikesCount] Exception " +e);
        }
    }

    /**
     * Stores the flag as 1 or 0 under likestatus. Unlike the count updates, history entries change
     * only when strSid is the current stream; for any other stream, only the open comment's values
     * can change before the early return.
     */
    public void updateLikesStatus(boolean likeStatus, String strSid, String strCMessageID) {
        try {
            boolean isSuccess = false;
            if (strCMessageID.equalsIgnoreCase(commentId) && commentOriginalContenentValues != null) {
                commentOriginalContenentValues.put("likestatus", likeStatus ? 1 : 0);
            }


            if (!strSid.equalsIgnoreCase(getStreamId())) {
                return;
            }

            for (ContentValues cv : chatHistoryList) {
                if (cv.getAsString("smsgid").equalsIgnoreCase(strCMessageID)) {
                    cv.put("likestatus", likeStatus ? 1 : 0);
                    isSuccess = true;
                    break;
                } else if (cv.containsKey("shareid")
                        && cv.getAsString("shareid").equalsIgnoreCase(strCMessageID)) {
                    cv.put("likestatus", likeStatus ? 1 : 0);
                    isSuccess = true;
                    break;
                }
            }

            if (!strSid.equalsIgnoreCase(getStreamId()) && isSuccess) {
                WSNotification.getInstance().sendNotification("notification_reload_group_chat_message", getStreamId());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateLikesCount] Exception " +e);
        }
    }

    /**
     * Stores pinstatus as 1 or 0 on the open comment when its id matches. Then, only for the
     * current stream, it stores it on the first history entry whose smsgid matches; shareid is not
     * checked and no notification is sent.
     */
    public void updatePinStatus(boolean pinStatus, String strSid, String strCMessageID) {
        try {
            if (strCMessageID.equalsIgnoreCase(commentId) && commentOriginalContenentValues != null) {
                commentOriginalContenentValues.put("pinstatus", pinStatus ? 1 : 0);
            }


            if (!strSid.equalsIgnoreCase(getStreamId())) {
                return;
            }

            for (ContentValues cv : chatHistoryList) {
                if (cv.getAsString("smsgid").equalsIgnoreCase(strCMessageID)) {
                    cv.put("pinstatus", pinStatus ? 1 : 0);
                    break;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateLikesCount] Exception " +e);
        }
    }

    /**
     * Loads one page of stream messages from the local database into chatHistoryList. It returns
     * true when fewer than 40 rows came back, and false on any exception. A non-empty fromMsgId
     * runs the notify-id query with sid and that id; otherwise the limit is 40 plus the unread
     * count, so 7 unread gives a limit of 47.
     */
    public boolean loadChatHistoryFromDB(String strSid, String fromMsgId){
        try{
            // Read before the unread count is refreshed below, so the offset is the count from the
            // previous load.
            int bindOffset = iUnreadChatCount;
            String[] data;
            String strSql;
            if(fromMsgId != null && !fromMsgId.isEmpty()){
                strSql = WorldsmartQueriesList.QUERY_UCC_GROUP_WITH_NOTIFYID_SELECT;
                data = new String[]{strSid, fromMsgId};
            }else{
                int iFetchLimit = 40;
                int fromDatabaseData = UCCDBHandler.getInstance().getUnreadCountFromGroupChat(strSid);
                // A zero result keeps the earlier unread count instead of resetting it.
                if(fromDatabaseData != 0){
                    iUnreadChatCount = fromDatabaseData;
                    iFetchLimit += fromDatabaseData;
                }

                strSql = WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_SELECT;
                data = new String[]{strSid, iFetchLimit+""};
            }

            ArrayList<ContentValues>  sortedRecentMessage =  UCCDBOperations.getInstance().getStreamChatHistory(strSql, bindOffset, data);

            int totalLoadedDataCount = 0;
            totalLoadedDataCount += sortedRecentMessage.size();

            if(sortedRecentMessage.size() > 0){
                // Inserting at index 0 puts the fetched page before everything already loaded.
                chatHistoryList.addAll(0, sortedRecentMessage);
            }

            // Pending rows are fetched only on a fresh load and appended at the end, after the
            // page inserted at the front.
            if(fromMsgId == null || fromMsgId.isEmpty()){ //Fetch Pending Recent Messages
                String strSqlPending =  WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_PENDING_SELECT;
                data = new String[]{strSid};
                ArrayList<ContentValues>  pendingMessageList =  UCCDBOperations.getInstance().getChatHistory(strSqlPending, data);
                totalLoadedDataCount += pendingMessageList.size();
                if(pendingMessageList.size() > 0){
                    chatHistoryList.addAll(pendingMessageList);
                }
            }
            // Pending rows count toward the total: 30 fetched plus 5 pending is 35, which returns
            // true.
            return totalLoadedDataCount < 40;
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[loadChatHistoryFromDB] Exception : "+e);
        }
        return false;
    }


}
