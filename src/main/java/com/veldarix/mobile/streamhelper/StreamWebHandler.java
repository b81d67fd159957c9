/*
 * Turns server stream-history responses into local database rows and tells the UI what happened.
 * WebUccAsyncTask reports to AsyncWebListener. For results tagged 205, executeTask stores the
 * parsed chat rows, reloads StreamStore when that stream is current, and records in the result
 * values whether anything was stored. onTaskCompleted picks a notification from that flag and a
 * failure flag, and onError sends a network-error notification.
 */
package com.veldarix.mobile.streamhelper;

import android.content.ContentValues;

import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;

public class StreamWebHandler {
    private static String TAG = "com.veldarix.mobile.streamhelper.StreamWebHandler";

    private static StreamWebHandler instance = null;

    public static StreamWebHandler getInstance(){
        if(instance == null)
            instance = new StreamWebHandler();
        return  instance;
    }

    public static void Destory(){
        instance = null;
    }


    /**
     * Handles web task callbacks; each callback reads sid and an optional smsgid and acts only
     * when asyc_id is 205. A result without asyc_id throws on unboxing, and the error is only
     * logged.
     */
    class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener{
        @Override
        public void executeTask(ContentValues cvResul, XMLParser xmlParser) {
            try{
                String strSid = cvResul.getAsString("sid");
                String strSMsgID = "";
                // An empty string means no anchor message, and later selects the newer-messages
                // notification instead of the previous-messages one.
                if(cvResul.containsKey("smsgid"))
                    strSMsgID = cvResul.getAsString("smsgid");

                int asyncId = cvResul.getAsInteger("asyc_id");
                if(asyncId == 205) {
                    updateChatHistoryOnExecute(strSid, strSMsgID, cvResul, xmlParser);
                }
            }catch (Exception e){
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][executeTask] Exception " + e);
            }
        }

        @Override
        public void executeJSONFormatTask(ContentValues cvResult, String strResposne) {

        }

        @Override
        public void onTaskCompleted(ContentValues cvResul) {
            try{
                String strSid = cvResul.getAsString("sid");
                String strSMsgID = "";
                if(cvResul.containsKey("smsgid"))
                    strSMsgID = cvResul.getAsString("smsgid");

                int asyncId = cvResul.getAsInteger("asyc_id");
                if(asyncId == 205) {
                    updateChatHistoryOnCompleted(strSid, strSMsgID, cvResul);
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][onTaskCompleted] Exception " + e);
            }
        }

        @Override
        public void onError(ContentValues cvResul) {
            try{
                String strSid = cvResul.getAsString("sid");
                String strSMsgID = "";
                if(cvResul.containsKey("smsgid"))
                    strSMsgID = cvResul.getAsString("smsgid");

                int asyncId = cvResul.getAsInteger("asyc_id");
                if(asyncId == 205) {
                    updateChatHistoryOnError(strSid, strSMsgID, cvResul);
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[AsyncWebListener][onError] Exception " + e);
            }
        }
    }

    /**
     * Converts the streamhistory.chat rows of the response into ContentValues and bulk inserts or
     * replaces them in WS_UCC_STREAMCHAT_MESSAGES. It returns true only when at least one row was
     * built; a negative count or any exception returns false.
     */
    boolean insertServerChatInToDB(String strSid, XMLParser resposne){
        try{
            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            int count = resposne.getListCount("streamhistory.chat", "listcount");
            if (count < 0)
                return false;

            ArrayList<ContentValues> insertList = new ArrayList<ContentValues>();
            // The bound is inclusive, so a count of 2 reads rows 0, 1 and 2.
            for (int i = 0; i <= count; i++) {
                int type = 0;
                String local_user = resposne.getData(i, "streamhistory.chat", "fromuser");
                // Type 0 marks a row sent by the logged-in user and type 1 a row from anyone else,
                // compared ignoring case.
                if (!local_user.equalsIgnoreCase(strLoggedInUser))
                    type = 1;

                String msg = resposne.getData(i, "streamhistory.chat", "msg");

                // Message text is stored Base64-encoded through APPMediator; extramsg gets the
                // same treatment below unless it is empty.
                String enc_msg = APPMediator.getInstance().encodeToBase64(msg);

                // The nested getData calls start from a fresh ContentValues and are given fromuser
                // and then smsgid; the puts below complete the row.
                ContentValues cv = resposne.getData(i, "streamhistory.chat", "smsgid", resposne.getData(i, "streamhistory.chat", "fromuser", new ContentValues()));

                cv.put("sid", strSid);
                cv.put("chatdate", resposne.getData(i, "streamhistory.chat", "chatdate"));
                cv.put("msg", enc_msg);
                cv.put("type", type);
                cv.put("commentvia", resposne.getData(i, "streamhistory.chat", "commentvia"));
                cv.put("msgtype", resposne.getIntData(i, "streamhistory.chat", "msgtype"));
                cv.put("cid", "");
                // Server rows are stored as already sent and read, with an empty cid.
                cv.put("sent_status", 1);
                cv.put("read_status", 1);


                cv.put("nooflikes", resposne.getIntData(i, "streamhistory.chat", "nooflikes"));
                cv.put("noofcomments", resposne.getIntData(i, "streamhistory.chat", "noofcomments"));
                cv.put("likestatus", resposne.getIntData(i, "streamhistory.chat", "likestatus"));
                cv.put("pinstatus", resposne.getIntData(i, "streamhistory.chat", "pinstatus"));

                final String extramsg = resposne.getData(i, "streamhistory.chat", "extramsg");
                if(extramsg.length() == 0)
                    cv.put("extramsg", "");
                else{
                    String encodedMsg = APPMediator.getInstance().encodeToBase64(extramsg);
                    cv.put("extramsg", encodedMsg);
                }
                insertList.add(cv);
            }
            WSLog.writeInfoLog(TAG, "[insertServerChatInToDB] Count "+insertList.size());

            //Bulk Insert or Update into DB
            if(insertList.size()>0) {
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("WS_UCC_STREAMCHAT_MESSAGES", insertList);
                return true;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[insertServerChatInToDB] Exception : " + e);
        }

        return false;
    }


    /**
     * Reloads StreamStore from the database only when strSid is the current stream. An empty
     * history gets a full first page. Otherwise the smsgid of the first entry, or null if it has
     * none, becomes the anchor passed to loadChatHistoryFromDB.
     */
    void loadGroupChatHistoryOnServerResponse(String strSid, String strSMsgId){
        try{

            if(!StreamStore.getInstance().getStreamId().equalsIgnoreCase(strSid)){
                //No Need to updater UI at this points as this in not the current stream.
                return;
            }
            ArrayList<ContentValues> groupchatsStoreHistory = StreamStore.getInstance().getChatHistoryList();

            if(groupchatsStoreHistory.size() == 0){
                StreamStore.getInstance().loadChatHistoryFromDB(strSid, null);
                return;
            }

            // Index 0 is the front of the list, where loadChatHistoryFromDB inserts each page it
            // fetches.
            ContentValues cvLast = groupchatsStoreHistory.get(0);

            String strLastCMessageID = null;
            // If the entry lacks smsgid, the anchor stays null and loadChatHistoryFromDB runs its
            // full first-page query.
            if(cvLast.containsKey("smsgid"))
                strLastCMessageID = cvLast.getAsString("smsgid");
            StreamStore.getInstance().loadChatHistoryFromDB(strSid, strLastCMessageID);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadGroupChatHistoryOnServerResponse :: " + e);
        }
    }




    /**
     * Runs during executeTask. It stores the response rows and reloads the open stream when
     * something was stored. It then writes the outcome under async_server_more_messages so that
     * onTaskCompleted can choose its notification.
     */
    private void updateChatHistoryOnExecute(String strSid, String strSMsgId, ContentValues cvResult, XMLParser xmlParser){
        try{

            boolean isNewMessagesStoredInDB = insertServerChatInToDB(strSid, xmlParser);
            if(isNewMessagesStoredInDB){
                loadGroupChatHistoryOnServerResponse(strSid, strSMsgId);
            }
            cvResult.put("async_server_more_messages", isNewMessagesStoredInDB);
        }catch(Exception e){
            WSLog.writeInfoLog(TAG, "[updateChatHistoryOnExecute] Exception : " + e);
        }
    }

    /**
     * Picks one notification from the result values. If async_fetch_failed is set, it sends the
     * network-error notification. Otherwise, if rows were stored, it sends the previous-messages
     * notification when strSMsgId is non-empty and the group-chat update when it is empty. If no
     * rows were stored, it sends the no-earlier-messages notification. A missing key counts as
     * false.
     */
    private void updateChatHistoryOnCompleted(String strSid, String strSMsgId, ContentValues cvResult) {
        try{
            boolean isFailed = false;
            if (cvResult.containsKey("async_fetch_failed"))
                isFailed = cvResult.getAsBoolean("async_fetch_failed");

            boolean isNewMessagesStored = false;
            if (cvResult.containsKey("async_server_more_messages"))
                isNewMessagesStored = cvResult.getAsBoolean("async_server_more_messages");

            if(isFailed){
                //show error msg
                WSNotification.getInstance().sendNotification("notification_update_server_group_chat_network_error", strSid);
            }else if(isNewMessagesStored){

                if(strSMsgId != null && !strSMsgId.isEmpty()){ //For Previous Messages
                    WSNotification.getInstance().sendNotification("notification_update_previous_groupchat_message", strSid);
                }else{
                    WSNotification.getInstance().sendNotification("notification_update_group_chat_message", strSid);

                }

            }else{
                //All earlier messages from server has already feteched show "No earlier messages"
                WSNotification.getInstance().sendNotification("notification_update_server_group_no_earlier_messages", strSid);
            }
        }catch(Exception e){
            WSLog.writeInfoLog(TAG, "[updateChatHistoryOnCompleted] Exception : " + e);
        }
    }


    /**
     * Sends the same network-error notification that a failed completion sends.
     */
    private void updateChatHistoryOnError(String strSid, String strSMsgId, ContentValues cvResult){
        try{
            WSNotification.getInstance().sendNotification("notification_update_server_group_chat_network_error", strSid);
        }catch(Exception e){
            WSLog.writeInfoLog(TAG, "[updateChatHistoryOnError] Exception : " + e);
        }
    }

}
