/*
 * Sends and receives chat messages for streams, teams, comment threads and phone number chats
 * through one shared instance. An outgoing message is first stored as a pending row under a fresh
 * client id, then sent over the IM connection, and the 506 reply gives that row its server smsgid.
 * Incoming IM messages are read from an XMLParser, stored through UCCDBHandler, added to the open
 * window or thread, and shown as notifications. The per-protocol write results decide whether the
 * message is acknowledged. History is read from the local database first, and the server is asked
 * only when the device holds none or too few rows. Team, speed dial and settings requests go out
 * as web tasks, and their replies come back to the inner listener, sorted by asyc_id.
 */
package com.veldarix.mobile.streamhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.veldarix.mobile.asyncs.ucc.WebServerInteraction;
import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.Params;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.dynamicupdates.DynamicTeamUpdateHandler;
import com.veldarix.mobile.dynamicupdates.DynamicUpdateConstants;
import com.veldarix.mobile.dynamicupdates.DynamicUpdateHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ImportedContactsHandler;
import com.veldarix.mobile.helper.MediaUploadHandler;
import com.veldarix.mobile.helper.RecentChatHandler;
import com.veldarix.mobile.helper.UCCDBHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.UserImageHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.nodeproxy.LiveStream;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.queryconf.StreamsQuery;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.smsgroup.SMSGroupHandler;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat send and receive for streams, comments and SMS: the IM 504-542 messages, the history that is
 * read from the database and the server, teams, speed dial and the chat settings requests. The
 * state of the open stream (its id, comment id and the loaded lists) is kept in StreamStore, and
 * server history replies are stored through StreamWebHandler.
 */
public class StreamHandler {
    /**
     * Log tag for every error and info line this class writes. The inner listener declares its own
     * TAG, which hides this one inside its methods.
     */
    private static String TAG = "com.veldarix.mobile.streamhelper.StreamHandler";

    /**
     * Created lazily by getInstance and set back to null by destroy. Callers hold no reference of
     * their own, so after destroy the next getInstance builds a new handler with fresh list
     * references.
     */
    private static StreamHandler instance = null;

    /**
     * The loaded lists are the lists of StreamStore, not copies, so StreamStore's count updates and
     * loads show in them.
     */
    public ArrayList<ContentValues> groupChatHistoryList;
    /**
     * Rows of the open comment thread, oldest first. readGroupCommentMessagesFromDB clears and
     * refills it for a new thread. Own and incoming rows whose commentvia equals the open comment
     * id are appended to it as they are stored.
     */
    public ArrayList<ContentValues> commentsChatHistoryList;
    /**
     * Rows of the likes list of the open message, in the msgtype 1000 shape built by
     * getLikedUserRow. It is cleared and refilled from the database, then replaced when the
     * server's list arrives.
     */
    public ArrayList<ContentValues> likeMembersHistory;
    /**
     * Unlike the three lists above, this list is created by the handler itself and is not taken
     * from StreamStore.
     */
    public ArrayList<ContentValues> pinList = new ArrayList<>();

    /**
     * Database write result per IM protocol id ("504", "511" ...). IMConnector acknowledges a
     * listed id only when isSendAckToServer allows it.
     */
    public Map<String, Boolean> dataBaseInsertStatus = new ConcurrentHashMap<>();

    /**
     * Messages announced by push while the socket was not loaded; reset at stream end.
     */
    public int pendingMsgCount = 0;

    /**
     * The text last searched in the open window. This class only stores it and hands it back
     * through getStrSearchText.
     */
    private String strSearchText = null;
    /**
     * Smsgid of the search hit the window should jump to. While it is set, the initial load of a
     * window pages back until that row is in the list.
     */
    private String strSearchSmsgId = null;
    /**
     * Position of the search hit counted from the newest row, pending sends included. It is -1
     * when the hit is not stored on this device, and 0 after the search id is cleared.
     */
    private int iSearchSelectionPos = 0;
    /**
     * Besides being reported to the window, this count sizes the first page of a phone number
     * chat, which reads PAGE_SIZE plus this many rows so every unread message is loaded.
     */
    private int iUnreadCount = 0;

    /**
     * Incoming messages of the open window that arrived while it was scrolled up, in arrival order.
     */
    private LinkedHashMap<String, String> unreadMsgsMap = new LinkedHashMap<>();

    /**
     * Client ids of sent messages whose server reply is wanted by another handler, with the
     * message type they were sent with.
     */
    private HashMap<String, Integer> responseQueue = new HashMap<>();

    /**
     * Only created and handed out here. Callers all share this one list through
     * getCurrentHashTagValue, since it is returned by reference.
     */
    private ArrayList<ContentValues> currentHashTagValue = new ArrayList<>();

    /**
     * Rows per history page. It is the count sent with history and comment requests, the threshold
     * below which a comment thread asks the server for more, and the base size of the first page
     * of a phone number chat.
     */
    private static final int PAGE_SIZE = 40;

    /**
     * Reads one message by its server id. It adds two columns derived from the UTC chatdate:
     * localdatetime, the date and time in the device's time zone, and newdate, the local calendar
     * day.
     */
    private static final String QUERY_GROUP_CHAT_WITH_SMSGID_LOCAL = "SELECT *, datetime(chatdate, 'localtime') as localdatetime ,"
            + " date(datetime(chatdate, 'localtime')) as newdate FROM WS_UCC_STREAMCHAT_MESSAGES WHERE smsgid = ? LIMIT 1";
    /**
     * Same row shape as the query above, but keyed by the client id. A pending send carries this
     * cid until the server's reply gives it an smsgid, so rows that are not yet sent can only be
     * found this way.
     */
    private static final String QUERY_GROUP_CHAT_WITH_CID_LOCAL = "SELECT *, datetime(chatdate, 'localtime') as localdatetime ,"
            + " date(datetime(chatdate, 'localtime')) as newdate FROM WS_UCC_STREAMCHAT_MESSAGES WHERE cid = ? LIMIT 1";
    /**
     * Marks every received (type 1) message of a phone number chat as read. Own messages are
     * stored as type 0 and read already, so they are left unchanged.
     */
    private static final String QUERY_NON_STREAM_CHAT_UPDATE_READ_STATUS = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET read_status = 1 WHERE phnumber = ? AND type = 1";
    /**
     * Marks every received (type 1) message of one stream as read by its sid. Unlike the 514 path,
     * it does not stop at a given message id.
     */
    private static final String QUERY_GROUP_CHAT_UPDATE_ALL_READ_STATUS = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET read_status = 1 WHERE sid = ? AND type = 1";
    /**
     * Marks a single message read by its server id, whatever its type.
     */
    private static final String QUERY_MESSAGE_UPDATE_READ_STATUS = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET read_status = 1 WHERE smsgid = ?";
    /**
     * Removes a row only while it is still pending (sent_status 0) and own (type 0). A row the
     * server has already accepted can therefore never be deleted by its old client id.
     */
    private static final String QUERY_PENDING_MESSAGE_DELETE = "DELETE FROM WS_UCC_STREAMCHAT_MESSAGES WHERE cid = ? AND sent_status = 0 AND type = 0";
    /**
     * The smsgid != '' guard keeps an empty id from matching every pending row, since pending rows
     * all have an empty smsgid.
     */
    private static final String QUERY_ATTACHMENT_MESSAGE_UPDATE = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET msg = ? WHERE smsgid = ? AND smsgid != ''";
    /**
     * Matches the message itself and every row that re-shares it through shareid, so a caption
     * change shows on the re-shares too.
     */
    private static final String QUERY_CAPTION_UPDATE = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET msg = ?, is_edited = ? WHERE smsgid = ? OR shareid = ?";
    /**
     * Deletes an SMS by its server id only while its sms_status is -1, the failed state set from a
     * 508 reply.
     */
    private static final String QUERY_SMS_RESEND_DELETE = "DELETE FROM WS_UCC_STREAMCHAT_MESSAGES WHERE smsgid = ? AND sms_status = -1";
    /**
     * Used for 508 replies that carry only the client id, so the SMS can be matched before it has
     * an smsgid.
     */
    private static final String QUERY_SMS_STATUS_WITH_CID_UPDATE = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET sms_status = ?, reason = ? WHERE cid = ?";
    /**
     * Only the contact row is flagged as deleted. Its messages stay in the messages table.
     */
    private static final String QUERY_DELETED_USER_MESSAGES_UPDATE = "UPDATE STREAM_CONTACTS SET isdeleted = 1 WHERE buddyid = ?";
    /**
     * Sets the archived flag of one team, chosen by its sid.
     */
    private static final String QUERY_TEAM_ARCHIVE_HIDE = "UPDATE STREAM_TEAMS SET is_archived = ? WHERE sid = ?";
    /**
     * Chat ids of the recents rows whose team has teamstreamtype 3, the type getTeamTypeName
     * labels a company team.
     */
    private static final String QUERY_COMPANY_TEAMS_IN_RECENTS = "SELECT rc.chatid FROM WS_UCC_RECENTCHATS rc, STREAM_TEAMS st WHERE rc.chatid = st.sid AND st.teamstreamtype = 3";
    /**
     * Finds one imported contact by both its unique id and its contact id. Both must match.
     */
    private static final String QUERY_IMPORTED_CONTACT_SELECT_ONE = "SELECT * FROM WS_UCC_OUTLOOKCONTACTS WHERE uniqueid = ? AND contactid = ?";

    /**
     * The lists are bound once, from whatever StreamStore instance exists now. destroy resets the
     * store together with this handler, so a new handler binds to the store in place at that time
     * and not to a discarded one.
     */
    public StreamHandler() {
        groupChatHistoryList = StreamStore.getInstance().getChatHistoryList();
        commentsChatHistoryList = StreamStore.getInstance().getCommentsChatHistoryList();
        likeMembersHistory = StreamStore.getInstance().getLikeMembersHistory();
    }

    /**
     * The method has no lock. The instance is built by whichever caller first finds it null.
     */
    public static StreamHandler getInstance() {
        if (instance == null)
            instance = new StreamHandler();
        return instance;
    }

    /**
     * Drops this handler together with the stream store and web handler it joins, so the next
     * getInstance starts with empty lists and ids.
     */
    public static void destroy() {
        instance = null;
        StreamStore.Destory();
        StreamWebHandler.Destory();
    }

    /**
     * Orders chat rows by chatdate, oldest first. Rows without a date sort before dated ones.
     */
    public static class ChatDateComparator implements Comparator<ContentValues> {
        /**
         * Dates are compared as text. The stored form yyyy-MM-dd HH:mm:ss has fixed-width,
         * zero-padded fields, so text order matches time order. A row missing the key and a row
         * holding a null date are treated alike.
         */
        @Override
        public int compare(ContentValues first, ContentValues second) {
            try {
                String strFirst = first.containsKey("chatdate") ? first.getAsString("chatdate") : null;
                String strSecond = second.containsKey("chatdate") ? second.getAsString("chatdate") : null;
                // Two undated rows compare equal, so a stable sort such as Collections.sort keeps
                // their original order.
                if (strFirst == null && strSecond == null)
                    return 0;
                if (strFirst == null)
                    return -1;
                if (strSecond == null)
                    return 1;
                return strFirst.compareTo(strSecond);
            } catch (Exception e) {
                // A read that throws, for example on a value that cannot be read as text, is
                // logged and the two rows are then treated as equal.
                WSLog.writeErrLog(TAG, "[ChatDateComparator] Exception : " + e);
            }
            return 0;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Open window, comment and search state
    // ------------------------------------------------------------------------------------------

    public void setWindowId(String strSid) {
        // A null sid is stored as the empty string. The rest of the class reads an empty window id
        // as meaning no window is open, as isWindowOpen and addRowToOpenList do.
        StreamStore.getInstance().setStreamId(strSid == null ? "" : strSid);
    }

    public String getWindowId() {
        return StreamStore.getInstance().getStreamId();
    }

    /**
     * A null id leaves the store untouched. Any other id is handed to StreamStore with the clear
     * request.
     */
    public void clearWindowId(String strSid) {
        if (strSid != null)
            StreamStore.getInstance().clearStreamId(strSid);
    }

    /**
     * bIsLikeView tells whether the likes list of the comment is open instead of its comments.
     */
    public void setCommentId(String strCommentId, boolean bIsLikeView) {
        // The comment id and the like view flag are set together. A null id becomes empty, which
        // the rest of the class reads as no thread open.
        StreamStore.getInstance().setCommentId(strCommentId == null ? "" : strCommentId);
        StreamStore.getInstance().setLikeStatus(bIsLikeView);
    }

    /**
     * A null id returns before anything changes. bIsLikeView is not read: the like flag is reset
     * only when the store reports no comment id after the clear.
     */
    public void clearCommentId(String strCommentId, boolean bIsLikeView) {
        if (strCommentId == null)
            return;
        StreamStore.getInstance().clearCommentId(strCommentId);
        if (StreamStore.getInstance().getCommentId().isEmpty())
            StreamStore.getInstance().setLikeStatus(false);
    }

    public String getCommentId() {
        return StreamStore.getInstance().getCommentId();
    }

    public String getStrSearchText() {
        return strSearchText;
    }

    public void setStrSearchText(String strSearchText) {
        this.strSearchText = strSearchText;
    }

    /**
     * A null or empty id also resets the selection position to 0, so a later load does not jump to
     * the position of an old hit.
     */
    public void setStrSearchSmsgId(String strSearchSmsgId) {
        this.strSearchSmsgId = strSearchSmsgId;
        if (strSearchSmsgId == null || strSearchSmsgId.isEmpty())
            iSearchSelectionPos = 0;
    }

    public int getSearchSelectionPos() {
        return iSearchSelectionPos;
    }

    /**
     * Lets the window overwrite the position that loadSearchedMessagePage computed, for example
     * after it has scrolled to the hit.
     */
    public void setiSearchSelectionPos(int iSearchSelectionPos) {
        this.iSearchSelectionPos = iSearchSelectionPos;
    }

    /**
     * Unread count of the window at its last initial load; zero once updateUnreadCount has run.
     */
    public int getUnreadCount() {
        return iUnreadCount;
    }

    /**
     * Returns the live map, not a copy. Removals or clears done by the caller show in the next
     * adds made by addIncomingRowToOpenList.
     */
    public Map getUnreadMsgsMap() {
        return unreadMsgsMap;
    }

    public ArrayList<ContentValues> getCurrentHashTagValue() {
        return currentHashTagValue;
    }

    /**
     * The colour for each key comes from StreamStore, so every view asking for the same key gets
     * the same colour.
     */
    public int getRandomColor(String strKey) {
        return StreamStore.getInstance().getRandomColor(strKey);
    }

    /**
     * Count and state changes of a message reach the loaded rows and the open comment through
     * StreamStore.
     */
    public void updateCommentCount(int iCommentCount, String strSid, String strCMessageID) {
        StreamStore.getInstance().updateCommentCount(iCommentCount, strSid, strCMessageID);
    }

    public void updateLikesCount(int iLikeCount, String strSid, String strCMessageID) {
        StreamStore.getInstance().updateLikesCount(iLikeCount, strSid, strCMessageID);
    }

    public void updateLikesStatus(boolean bLikeStatus, String strSid, String strCMessageID) {
        StreamStore.getInstance().updateLikesStatus(bLikeStatus, strSid, strCMessageID);
    }

    public void updatePinStatus(boolean bPinStatus, String strSid, String strCMessageID) {
        StreamStore.getInstance().updatePinStatus(bPinStatus, strSid, strCMessageID);
    }

    /**
     * Empty or null ids are ignored. Adding the same client id again replaces its type. The entry
     * is removed when the 506 for that cid arrives, and only type 60 then triggers a follow-up.
     */
    public void addToResponseQueue(String strUid, int iMsgType) {
        try {
            if (strUid == null || strUid.isEmpty())
                return;
            // The map is a plain HashMap with no locking of its own. Every access locks on it, the
            // removal in processOutGoingResponse included.
            synchronized (responseQueue) {
                responseQueue.put(strUid, iMsgType);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addToResponseQueue] Exception : " + e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Acknowledge bookkeeping
    // ------------------------------------------------------------------------------------------

    public void setDataBaseInsertStatus(String strRequestId, Boolean blnStatus) {
        // Null or empty ids and null results are dropped without being stored. ConcurrentHashMap
        // rejects null keys and values, so storing them would throw.
        try {
            if (strRequestId == null || strRequestId.isEmpty() || blnStatus == null)
                return;
            dataBaseInsertStatus.put(strRequestId, blnStatus);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setDataBaseInsertStatus] Exception : " + e);
        }
    }

    /**
     * This overload takes a primitive flag, which an exact-match call prefers. It boxes the flag
     * and runs the same checks as the Boolean version.
     */
    public void setDataBaseInsertStatus(String strRequestId, boolean blnStatus) {
        setDataBaseInsertStatus(strRequestId, Boolean.valueOf(blnStatus));
    }

    /**
     * Reads and forgets the write result for the protocol id. Only a successful write is
     * acknowledged, so the server sends a failed message again.
     */
    public boolean isSendAckToServer(String strRequestId) {
        try {
            // remove reads the result and clears it in one step, so each stored result answers
            // only one acknowledge check. An id with no stored result counts as failed, and its
            // message is not acknowledged.
            Boolean status = dataBaseInsertStatus.remove(strRequestId);
            return status != null && status;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isSendAckToServer] Exception : " + e);
        }
        return false;
    }

    public void clearDataBaseInsertStatus() {
        // Forgets every stored result. Any acknowledge still waiting on one of them will now be
        // refused.
        dataBaseInsertStatus.clear();
    }

    // ------------------------------------------------------------------------------------------
    // Message content helpers
    // ------------------------------------------------------------------------------------------

    public boolean isJsonObject(String strData) {
        // Blank input is rejected before parsing. Any other parse failure gives false, including a
        // JSON array such as a multi attachment and plain text.
        if (strData == null || strData.trim().isEmpty())
            return false;
        try {
            new JSONObject(strData);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A multi attachment message is a JSON array of attachment objects.
     */
    public boolean isMultiAttachment(String strMessage) {
        // The prefix check saves a full parse of ordinary text. An empty array or an array of
        // plain values does not count: '[]' gives false, while an array whose first item is an
        // object gives true.
        if (strMessage == null || !strMessage.trim().startsWith("["))
            return false;
        try {
            JSONArray jsonArray = new JSONArray(strMessage);
            return jsonArray.length() > 0 && jsonArray.get(0) instanceof JSONObject;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An empty or unparsable array gives an empty object rather than null, so callers can call
     * has() on the result without a null check.
     */
    public JSONObject getFirstJsonObjectFromMultiAttachment(String strMessage) {
        try {
            JSONArray jsonArray = new JSONArray(strMessage);
            if (jsonArray.length() > 0)
                return jsonArray.getJSONObject(0);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getFirstJsonObjectFromMultiAttachment] Exception : " + e);
        }
        return new JSONObject();
    }

    /**
     * Completed only when every attachment of the array is completed.
     */
    public boolean getCompleteStatusForMultiAttachment(String strMessage) {
        // An empty array counts as not completed. A file with no completed key counts as still
        // uploading, so [{completed:true},{}] gives false.
        try {
            JSONArray jsonArray = new JSONArray(strMessage);
            if (jsonArray.length() == 0)
                return false;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!jsonObject.has("completed") || !jsonObject.getBoolean("completed"))
                    return false;
            }
            return true;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getCompleteStatusForMultiAttachment] Exception : " + e);
        }
        return false;
    }

    /**
     * In error when any attachment of the array failed.
     */
    public boolean getErrorStatusForMultiAttachment(String strMessage) {
        // Unlike the completed check, a file with no error key counts as fine. An unparsable
        // message is logged and reported as having no error.
        try {
            JSONArray jsonArray = new JSONArray(strMessage);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("error") && jsonObject.getBoolean("error"))
                    return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getErrorStatusForMultiAttachment] Exception : " + e);
        }
        return false;
    }

    /**
     * Media download settings treat a message as a multi attachment only when it holds more than
     * one file.
     */
    public boolean isMultiAttachForManageMedia(String strMessage) {
        // A one-file array is a multi attachment for isMultiAttachment, but not here, since its
        // size is 1.
        return isMultiAttachment(strMessage) && getSizeFromMultiAttachment(strMessage) > 1;
    }

    /**
     * Anything that is not a multi attachment, plain text included, counts as one file. The method
     * returns 0 only when an exception occurs.
     */
    public int getSizeFromMultiAttachment(String strMessage) {
        try {
            if (isMultiAttachment(strMessage))
                return new JSONArray(strMessage).length();
            return 1;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSizeFromMultiAttachment] Exception : " + e);
        }
        return 0;
    }

    /**
     * A mediatype of photo or video decides at once. A missing or different mediatype does not end
     * the check: WSUtil.getFileType then looks at the object, and Image or Video still counts.
     */
    public boolean isImageOrVideoFile(JSONObject jsonObject) {
        try {
            if (jsonObject == null)
                return false;
            if (jsonObject.has("mediatype")) {
                String strMediaType = jsonObject.getString("mediatype");
                if (strMediaType.equalsIgnoreCase("photo") || strMediaType.equalsIgnoreCase("video"))
                    return true;
            }
            String strType = WSUtil.getFileType(jsonObject);
            return strType.equals("Image") || strType.equals("Video");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isImageOrVideoFile] Exception : " + e);
        }
        return false;
    }

    /**
     * Returns the local path of the attachment: the picked file while it is the sender's own
     * upload, else the file the download writes under Media/. bIsSingleItem is true when
     * strMessage is one attachment object and strSMsgId its own key; otherwise the first item of a
     * multi attachment is checked under the key smsgid_0.
     */
    public String isAttachmentExist(String strMessage, String strSMsgId, boolean bIsSingleItem) {
        String strFilePath = "";
        try {
            JSONObject jsonObject;
            // A null id is treated as empty. An empty key skips building a download path below, so
            // only the url can still give a path.
            String strKey = strSMsgId == null ? "" : strSMsgId;
            if (!bIsSingleItem && isMultiAttachment(strMessage)) {
                jsonObject = getFirstJsonObjectFromMultiAttachment(strMessage);
                // The first file of a multi attachment is downloaded under the key smsgid_0. This
                // matches the smsgid_index keys that withMessageId gives received files.
                if (!strKey.isEmpty())
                    strKey = strKey + "_0";
            } else {
                jsonObject = new JSONObject(strMessage);
            }
            // When the url is missing, or its file no longer exists, the method goes on and builds
            // the path a download would write instead.
            if (jsonObject.has("url")) {
                String strUrl = jsonObject.getString("url");
                if (WSUtil.isFileExist(strUrl))
                    return strUrl;
            }
            // Without a key or a file name no download path can be built. The empty string tells
            // the caller that no local file is known.
            if (strKey.isEmpty() || !jsonObject.has("filename"))
                return strFilePath;
            String strFileName = jsonObject.getString("filename");
            String strExtension;
            // The extension comes from format, then from extension, then from the text after the
            // last dot. A name with no dot yields the whole name, since lastIndexOf gives -1 and
            // substring then starts at 0.
            if (jsonObject.has("format")) {
                strExtension = jsonObject.getString("format");
            } else if (jsonObject.has("extension")) {
                strExtension = jsonObject.getString("extension");
            } else {
                strExtension = strFileName.substring(strFileName.lastIndexOf(".") + 1);
            }
            // Nothing separates the base name from the key. With the base name 'report' from
            // getFileNameWithoutExt, key '123_0' and extension 'pdf', the path ends in
            // Media/report123_0.pdf under the app's external folder.
            strFilePath = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Media/"
                    + APPMediator.getInstance().getFileNameWithoutExt(strFileName) + strKey + "." + strExtension;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isAttachmentExist] Exception : " + e);
        }
        return strFilePath;
    }

    /**
     * Total size of all attachments of the message, formatted in KB, MB or GB.
     */
    public String getAttachmentSize(String strMessage) {
        // Sizes are summed in bytes and formatted once at the end. For example, files of 1000 and
        // 2000 bytes reach UCCHelper as the string '3000'.
        try {
            long lSize = 0;
            if (isMultiAttachment(strMessage)) {
                JSONArray jsonArray = new JSONArray(strMessage);
                for (int i = 0; i < jsonArray.length(); i++) {
                    lSize += getAttachmentBytes(jsonArray.getJSONObject(i));
                }
            } else {
                lSize = getAttachmentBytes(new JSONObject(strMessage));
            }
            return UCCHelper.getInstance().getAttachmentSize("" + lSize);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getAttachmentSize] Exception : " + e);
        }
        return "";
    }

    /**
     * filesize is used before size. A missing or non-numeric value adds 0 and is logged, so one
     * bad file lowers the total instead of failing it.
     */
    private long getAttachmentBytes(JSONObject jsonObject) {
        try {
            if (jsonObject.has("filesize"))
                return Long.parseLong(jsonObject.getString("filesize"));
            if (jsonObject.has("size"))
                return Long.parseLong(jsonObject.getString("size"));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getAttachmentBytes] Exception : " + e);
        }
        return 0;
    }

    /**
     * MMS carries only pictures, short videos and audio, contact cards and plain documents. The
     * argument is the file extension (a file name also works).
     */
    public boolean isFileFormatSupported(String strExtension) {
        try {
            if (strExtension == null || strExtension.trim().isEmpty())
                return false;
            // The value is trimmed, lower-cased and cut after its last dot, so 'Photo.JPG', '.jpg'
            // and 'jpg' all end up as 'jpg'.
            String strType = strExtension.trim().toLowerCase();
            if (strType.lastIndexOf(".") != -1)
                strType = strType.substring(strType.lastIndexOf(".") + 1);
            // Only exact matches count. 'jpeg' and 'jpg' are listed separately, and types such as
            // 'heic' or 'docx' are refused.
            String[] supported = new String[]{"jpg", "jpeg", "png", "gif", "bmp", "mp4", "3gp", "mov", "mp3", "amr", "wav", "m4a", "aac",
                    "vcf", "txt", "pdf"};
            for (String strSupported : supported) {
                if (strSupported.equals(strType))
                    return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isFileFormatSupported] Exception : " + e);
        }
        return false;
    }

    /**
     * Comments, likes and the ConnectMe session messages (220-230, 250-254) belong to a thread of
     * another message.
     */
    public boolean isComment(int iMsgType) {
        // The first range covers the thread types 20 to 29. Unlike isStoredCommentType, this check
        // also includes 250.
        return (iMsgType >= 20 && iMsgType < 30) || (iMsgType >= 220 && iMsgType <= 230)
                || (iMsgType >= 250 && iMsgType <= 254);
    }

    /**
     * Strips HTML markup and entities the web client may put in a message.
     */
    public String trimHTMLData(String strMessage) {
        if (strMessage == null)
            return "";
        try {
            // Text with neither '<' nor '&' cannot hold tags or entities. It is returned
            // untouched, keeping its own spacing and untrimmed.
            if (strMessage.indexOf('<') == -1 && strMessage.indexOf('&') == -1)
                return strMessage;
            String strText = strMessage.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)</p>", "\n");
            // fromHtml drops the remaining tags and decodes entities, for example '&amp;' to '&'.
            // The plain text is then trimmed at both ends.
            strText = Html.fromHtml(strText).toString();
            return strText.trim();
        } catch (Exception e) {
            // On failure the raw input is returned, tags and entities included.
            WSLog.writeErrLog(TAG, "[trimHTMLData] Exception : " + e);
        }
        return strMessage;
    }

    /**
     * Mentions are sent as "@agentid"; each one of a known contact is shown as "@Display Name".
     */
    public String checkAndReplaceHashTag(String strMessage) {
        if (strMessage == null || strMessage.indexOf("@") == -1)
            return strMessage;
        try {
            StringBuilder builder = new StringBuilder();
            // The split uses single spaces with limit -1, which keeps empty pieces. Double spaces
            // and a trailing space therefore come back unchanged when the words are joined again.
            String[] words = strMessage.split(" ", -1);
            for (int i = 0; i < words.length; i++) {
                String strWord = words[i];
                // Only a whole word starting with '@' counts. Punctuation after the id stays part
                // of it, so '@ann,' is looked up as 'ann,' and is left as typed when no contact
                // has that id.
                if (strWord.startsWith("@") && strWord.length() > 1) {
                    String strId = strWord.substring(1);
                    if (ContactsHandler.getInstance().getAgentDetails(strId) != null) {
                        String strName = ContactsHandler.getInstance().getDisplayName(strId);
                        // A contact with no display name keeps its raw id after the '@'.
                        if (strName != null && !strName.isEmpty())
                            strWord = "@" + strName;
                    }
                }
                builder.append(strWord);
                if (i < words.length - 1)
                    builder.append(" ");
            }
            return builder.toString();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[checkAndReplaceHashTag] Exception : " + e);
        }
        return strMessage;
    }

    /**
     * The word for a message type as used in "Re-Shared X's ...", "Commented on a ..." and the
     * pin texts.
     */
    public String getMsgTypeForChat(Integer iMsgType, String strMessage) {
        try {
            if (iMsgType == null)
                return "message";
            // The attachment types ask APPMediator which kind of file the message holds. Any type
            // not listed reads as 'message', and so does a null type.
            switch (iMsgType) {
                case 10:
                case 11:
                case 24:
                case 25:
                case 51:
                case 222:
                case 223:
                    return APPMediator.getInstance().getAttachmentTypeFromMessage(strMessage);
                case 30:
                    return "Location";
                case 31:
                    return "Contact";
                case 32:
                case 33:
                    return "Live Stream";
                case 40:
                    return "Call";
                case 41:
                    return "Voicemail";
                case 42:
                    return "Fax";
                case 60:
                    return "Connect Session";
                case 80:
                    return WorldsmartConstants.PRODUCT_NAME_SB + " content";
                default:
                    return "message";
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getMsgTypeForChat] Exception : " + e);
        }
        return "message";
    }

    /**
     * strExtraMsg is the copy of the original message a comment, like or pin carries.
     */
    public String getMsgTypeForChat(String strExtraMsg) {
        // msgtype is read as text and parsed. A missing key counts as 0, plain text. A value that
        // is not a number throws, and the result is 'message'.
        try {
            if (isJsonObject(strExtraMsg)) {
                JSONObject jsonObject = new JSONObject(strExtraMsg);
                int iMsgType = jsonObject.has("msgtype") ? Integer.parseInt(jsonObject.getString("msgtype").trim()) : 0;
                String strMsg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
                return getMsgTypeForChat(iMsgType, strMsg);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getMsgTypeForChat] Exception : " + e);
        }
        return "message";
    }

    /**
     * Short form of the original message of a comment, like or pin: the quoted text, or "a/an" and
     * the kind of content. A key ending in "#NOTIFICATION#" gives the shorter form used in the
     * notification bar.
     */
    public String getCommentOriginalString(String strExtraMsg) {
        try {
            if (strExtraMsg == null)
                return "";
            boolean bIsNotification = false;
            // The marker is cut off before parsing, so the JSON followed by '#NOTIFICATION#'
            // parses as the JSON alone, with the shorter limit set.
            if (strExtraMsg.endsWith("#NOTIFICATION#")) {
                bIsNotification = true;
                strExtraMsg = strExtraMsg.substring(0, strExtraMsg.length() - "#NOTIFICATION#".length());
            }
            if (!isJsonObject(strExtraMsg))
                return "";
            JSONObject jsonObject = new JSONObject(strExtraMsg);
            int iMsgType = jsonObject.has("msgtype") ? Integer.parseInt(jsonObject.getString("msgtype").trim()) : 0;
            String strMsg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
            // These types show their own text in quotes. When the text is itself JSON with an
            // inner msg, such as an SMS body, that inner msg is used.
            if (iMsgType == 0 || iMsgType == 20 || iMsgType == 220 || iMsgType == 50 || iMsgType == 52) {
                String strText = strMsg;
                if (isJsonObject(strMsg) && new JSONObject(strMsg).has("msg"))
                    strText = new JSONObject(strMsg).getString("msg");
                strText = checkAndReplaceHashTag(trimHTMLData(strText)).trim();
                // A 45-character text stays whole in the chat, where the limit is 60. In the
                // notification bar it becomes its first 30 characters followed by '...'.
                int iLimit = bIsNotification ? 30 : 60;
                if (strText.length() > iLimit)
                    strText = strText.substring(0, iLimit) + "...";
                return "\"" + strText + "\"";
            }
            String strType = getMsgTypeForChat(iMsgType, strMsg);
            String strArticle = (strType.startsWith("I") || strType.startsWith("A")) ? "an " : "a ";
            return strArticle + strType;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getCommentOriginalString] Exception : " + e);
        }
        return "";
    }

    /**
     * The original message text shown above a comment row: its text, or the caption or file name
     * of an attachment.
     */
    public String getCommentOriginalStringForChat(String strExtraMsg) {
        try {
            if (!isJsonObject(strExtraMsg))
                return "";
            JSONObject jsonObject = new JSONObject(strExtraMsg);
            int iMsgType = jsonObject.has("msgtype") ? Integer.parseInt(jsonObject.getString("msgtype").trim()) : 0;
            String strMsg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
            switch (iMsgType) {
                case 10:
                case 11:
                case 24:
                case 25:
                case 51:
                case 222:
                case 223: {
                    // The caption is used first, then the file name, then the type word. For a
                    // multi attachment only the first file is looked at.
                    JSONObject fileObject = isMultiAttachment(strMsg) ? getFirstJsonObjectFromMultiAttachment(strMsg) : new JSONObject(strMsg);
                    if (fileObject.has("caption") && !fileObject.getString("caption").isEmpty())
                        return fileObject.getString("caption");
                    if (fileObject.has("filename"))
                        return fileObject.getString("filename");
                    return getMsgTypeForChat(iMsgType, strMsg);
                }
                case 50:
                case 52:
                    // JSON with an inner msg is unwrapped to that msg. Any other value is shown as
                    // it is.
                    if (isJsonObject(strMsg) && new JSONObject(strMsg).has("msg"))
                        return new JSONObject(strMsg).getString("msg");
                    return strMsg;
                case 80:
                    // For this type only the file name is shown, and an empty string when the
                    // message has none.
                    if (isJsonObject(strMsg) && new JSONObject(strMsg).has("filename"))
                        return new JSONObject(strMsg).getString("filename");
                    return "";
                case 0:
                case 20:
                case 220:
                    return strMsg;
                default:
                    return getMsgTypeForChat(iMsgType, strMsg);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getCommentOriginalStringForChat] Exception : " + e);
        }
        return "";
    }

    /**
     * Text of a team or session event. bSelfSent is true when another user sent it.
     */
    public String getEventsMessage(ContentValues cvObj, boolean bSelfSent, boolean bIsChat) {
        // This overload only turns the flag into the iType the main overload expects.
        return getEventsMessage(cvObj, bSelfSent ? 1 : 0, bIsChat);
    }

    /**
     * iType 1 means the event came from another user. For chat rows (bIsChat) the sender is taken
     * from the row itself.
     */
    public String getEventsMessage(ContentValues cvObj, int iType, boolean bIsChat) {
        String strDisplayMsg = "";
        try {
            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            String strFrom = cvObj.containsKey("fromuser") ? cvObj.getAsString("fromuser") : "";
            String strMessage = cvObj.containsKey("msg") ? cvObj.getAsString("msg") : "";
            // getAsInteger is unboxed here, so a row without msgtype throws. The method then
            // returns the empty text.
            int iMsgType = cvObj.getAsInteger("msgtype");
            // For chat rows, ownership is decided by comparing the sender with the logged in user.
            // Other callers pass iType, where 0 marks the user's own event.
            boolean bIsMine = bIsChat ? strFrom.equalsIgnoreCase(strLoggedInUser) : iType == 0;
            String strDisplayUser = ContactsHandler.getInstance().getDisplayName(strFrom);
            switch (iMsgType) {
                case 101:
                    strDisplayMsg = bIsMine ? "You created team \"" + cvObj.getAsString("tname") + "\"" : strDisplayUser + " added you";
                    break;
                case 102:
                case 103:
                case 160:
                case 161: {
                    // A users list found in the JSON becomes a list of display names. When
                    // getTeamInfoFromJSON finds none, the whole message is read as one user id.
                    String strUsersList = ContactsHandler.getInstance().getTeamInfoFromJSON(strMessage, "users");
                    if (!strUsersList.trim().equals("")) {
                        strUsersList = ContactsHandler.getInstance().getUsersDisplayNameList(strUsersList);
                    } else {
                        strUsersList = ContactsHandler.getInstance().getDisplayName(strMessage);
                    }
                    String strWho = bIsMine ? "You" : strDisplayUser;
                    if (iMsgType == 102)
                        strDisplayMsg = strWho + " added " + strUsersList;
                    else if (iMsgType == 103)
                        strDisplayMsg = strWho + " removed \"" + strUsersList + "\" from the team";
                    else if (iMsgType == 160)
                        strDisplayMsg = strWho + " set " + strUsersList + " as Read Only member";
                    else
                        strDisplayMsg = strWho + " removed " + strUsersList + " as Read Only member";
                    break;
                }
                case 104:
                    strDisplayMsg = bIsMine ? "You left the team" : strDisplayUser + " has left the team";
                    break;
                case 105:
                    strDisplayMsg = (bIsMine ? "You" : strDisplayUser) + " updated the team icon";
                    break;
                case 106:
                    strDisplayMsg = (bIsMine ? "You" : strDisplayUser) + " updated the team name "
                            + ContactsHandler.getInstance().getTeamInfoFromJSON(strMessage, "new_tname");
                    break;
                case 107:
                    // The promoted user is named in msg. When that is the logged in user, the text
                    // is addressed to them.
                    if (strMessage.equalsIgnoreCase(strLoggedInUser))
                        strDisplayMsg = strDisplayUser + " updated you as team admin.";
                    else
                        strDisplayMsg = (bIsMine ? "You" : strDisplayUser) + " updated " + ContactsHandler.getInstance().getDisplayName(strMessage) + " as team admin.";
                    break;
                case 108:
                    if (strMessage.equalsIgnoreCase(strLoggedInUser))
                        strDisplayMsg = "You are no longer an Admin of this team. You are now a normal user.";
                    else
                        strDisplayMsg = ContactsHandler.getInstance().getDisplayName(strMessage) + " is no longer an Admin of this team.";
                    break;
                case 109:
                    strDisplayMsg = (bIsMine ? "You" : strDisplayUser) + " changed the team description";
                    break;
                case 110:
                    strDisplayMsg = (bIsMine ? "You" : strDisplayUser) + " changed Team Type & Attribute";
                    break;
                case 111:
                    strDisplayMsg = strDisplayUser + " has been deleted from the account";
                    break;
                case 112:
                    strDisplayMsg = bIsMine ? "You are joined into the team" : strDisplayUser + " is joined into the team";
                    break;
                case 113:
                    if (bIsMine)
                        strDisplayMsg = "You are now owner for this team";
                    else
                        strDisplayMsg = ContactsHandler.getInstance().getUsersDisplayNameList(ContactsHandler.getInstance().getTeamInfoFromJSON(strMessage, "users")) + " are now owner for this team";
                    break;
                case 114:
                case 117: {
                    String strUsersList = ContactsHandler.getInstance().getTeamInfoFromJSON(strMessage, "users");
                    if (!strUsersList.trim().equals(""))
                        strUsersList = ContactsHandler.getInstance().getUsersDisplayNameList(strUsersList);
                    else
                        strUsersList = ContactsHandler.getInstance().getDisplayName(strMessage);
                    strDisplayMsg = (bIsMine ? "You" : strDisplayUser) + " invited \"" + strUsersList + "\" to join the team";
                    break;
                }
                case 115: {
                    // The joining user comes from the JSON field 'user'. The inviter sees the
                    // joiner's name, and the joiner sees their own text.
                    String strUserName = isJsonObject(strMessage) && new JSONObject(strMessage).has("user") ? new JSONObject(strMessage).getString("user") : "";
                    if (bIsMine)
                        strDisplayMsg = ContactsHandler.getInstance().getDisplayName(strUserName) + " invited by you has joined the team";
                    else if (strUserName.equalsIgnoreCase(strLoggedInUser))
                        strDisplayMsg = "You joined the team";
                    else
                        strDisplayMsg = ContactsHandler.getInstance().getDisplayName(strUserName) + " invited by " + strDisplayUser + " has joined the team";
                    break;
                }
                case 116: {
                    String strUserName = isJsonObject(strMessage) && new JSONObject(strMessage).has("user") ? new JSONObject(strMessage).getString("user") : "";
                    if (strUserName.equalsIgnoreCase(strLoggedInUser))
                        strDisplayMsg = "You has been added " + strDisplayUser + "'s other " + WorldsmartConstants.PRODUCT_NAME + " Contacts";
                    else
                        strDisplayMsg = ContactsHandler.getInstance().getDisplayName(strUserName) + " has been added to your other " + WorldsmartConstants.PRODUCT_NAME + " Contacts";
                    break;
                }
                case 60:
                    strDisplayMsg = (bIsMine ? "You" : strDisplayUser) + " started the Connect Session";
                    break;
                case 250:
                    strDisplayMsg = (bIsMine ? "You" : strDisplayUser) + " invited to the Connect Session";
                    break;
                case 251:
                    strDisplayMsg = (bIsMine ? "You" : strDisplayUser) + " joined the Connect Session";
                    break;
                case 252:
                    strDisplayMsg = (bIsMine ? "You" : strDisplayUser) + " left the Connect Session";
                    break;
                case 253:
                    strDisplayMsg = "Connect Session ended";
                    break;
                case 254:
                    strDisplayMsg = (bIsMine ? "You" : strDisplayUser) + " declined the Connect Session";
                    break;
                // Any type not listed shows its raw msg.
                default:
                    strDisplayMsg = strMessage;
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getEventsMessage] Exception : " + e);
        }
        return strDisplayMsg;
    }

    /**
     * The label of a team stream type, as the team settings show it.
     */
    public String getTeamTypeName(String strTeamStreamType) {
        if (strTeamStreamType == null)
            return "";
        // The value is trimmed, so ' 3' still reads as Company Team. Any value outside 1 to 5
        // reads as plain 'Team'.
        switch (strTeamStreamType.trim()) {
            case "1":
                return "Display Team";
            case "2":
                return "Private Team";
            case "3":
                return "Company Team";
            case "4":
                return "Public Team";
            case "5":
                return "Temporary Team";
            default:
                return "Team";
        }
    }

    /**
     * Builds a temporary team name from the display names of the selected rows, e.g. "Ann, Bob &
     * You".
     */
    public String getTempTeamName(ArrayList<ContentValues> selectedList, String strKey) {
        StringBuilder builder = new StringBuilder();
        try {
            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            ArrayList<String> names = new ArrayList<>();
            // The items are read as Object and cast back. A null row or one lacking the key is
            // skipped below.
            for (Object object : selectedList) {
                ContentValues values = (ContentValues) object;
                if (values == null || !values.containsKey(strKey))
                    continue;
                String strId = values.getAsString(strKey);
                // Empty ids and the user's own id are skipped, because 'You' is always added at
                // the end.
                if (strId == null || strId.isEmpty() || strId.equalsIgnoreCase(strLoggedInUser))
                    continue;
                String strName = ContactsHandler.getInstance().getFirstDisplayName(strId);
                if (strName == null || strName.isEmpty())
                    strName = strId;
                // Each name is kept once, in the order first seen.
                if (!names.contains(strName))
                    names.add(strName);
            }
            for (int i = 0; i < names.size(); i++) {
                if (i > 0)
                    builder.append(", ");
                builder.append(names.get(i));
            }
            // For example, rows for A, B and A again give 'A, B & You'. With no other members the
            // name is just 'You'.
            builder.append(names.isEmpty() ? "You" : " & You");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getTempTeamName] Exception : " + e);
        }
        return builder.toString();
    }

    /**
     * Supervisory mode carried by a ConnectMe session message, or 0.
     */
    public int getSupModeFromMessage(String strMessage) {
        try {
            if (isJsonObject(strMessage)) {
                JSONObject jsonObject = new JSONObject(strMessage);
                // getInt also accepts a numeric string. A value that is neither is logged and
                // gives 0.
                if (jsonObject.has("sup_mode"))
                    return jsonObject.getInt("sup_mode");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSupModeFromMessage] Exception : " + e);
        }
        return 0;
    }

    /**
     * A sid found among the stream contacts or teams is a stream; anything else is a phone
     * number chat.
     */
    public boolean isStreamsUser(String strSid) {
        try {
            if (strSid == null || strSid.trim().isEmpty())
                return false;
            // The checks run in order and the first hit wins: the cached team lookups first, then
            // the contact and team tables, and last the ConnectMe session check of the id.
            if (ContactsHandler.getInstance().getTeam(strSid) != null || ContactsHandler.getInstance().getOthersTeam(strSid) != null)
                return true;
            ArrayList<ContentValues> list = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_CHAT_USER_TYPE_CONTACT_SELECT, strSid);
            if (list != null && list.size() > 0)
                return true;
            list = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_CHAT_USER_TYPE_TEAMS_SELECT, strSid);
            if (list != null && list.size() > 0)
                return true;
            return WSUtil.isConnectMeSession(strSid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isStreamsUser] Exception : " + e);
        }
        return false;
    }

    /**
     * A phone number maps to a stream user when a saved contact with a stream sid has it.
     */
    public boolean isStreamsSavedUser(String strPhNumber, ContentValues cvMatchRecord) {
        try {
            if (cvMatchRecord == null || strPhNumber == null || strPhNumber.isEmpty())
                return false;
            // A record without a sid, or one flagged deleted, is not a stream user, whatever
            // number matched. strPhNumber is only checked for emptiness.
            if (!cvMatchRecord.containsKey("sid") || cvMatchRecord.getAsString("sid") == null || cvMatchRecord.getAsString("sid").isEmpty())
                return false;
            if (cvMatchRecord.containsKey("isdeleted") && "1".equals(cvMatchRecord.getAsString("isdeleted")))
                return false;
            // The buddy must also still be a known contact.
            return ContactsHandler.getInstance().isContactExist(cvMatchRecord.getAsString("buddyid"));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isStreamsSavedUser] Exception : " + e);
        }
        return false;
    }

    public boolean isDeletedUser(String strUser) {
        try {
            if (strUser == null || strUser.isEmpty())
                return false;
            ArrayList<ContentValues> list = UCCDBOperations.getInstance().getLocalList(ContactsQuery.SELECT_BUDDY_DELETED_STATUS, strUser);
            if (list != null && list.size() > 0) {
                // Only the first row counts. The value is trimmed, so '1' with spaces around it
                // also means deleted.
                String strDeleted = list.get(0).getAsString("isdeleted");
                return strDeleted != null && strDeleted.trim().equals("1");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isDeletedUser] Exception : " + e);
        }
        return false;
    }

    /**
     * Delete is offered unless the account or the user level setting turns it off ("0").
     */
    public boolean isDeleteEnable() {
        try {
            String strAccount = WSSharePreferences.getInstance().getParam("accountlevel_msg_delete_flag");
            String strUser = WSSharePreferences.getInstance().getParam("userlevel_msg_delete_flag");
            // A setting that is missing (null) leaves delete enabled. Either level set to '0'
            // turns it off: account '1' with user '0' gives false. An exception also leaves delete
            // enabled.
            if (strAccount != null && strAccount.trim().equals("0"))
                return false;
            if (strUser != null && strUser.trim().equals("0"))
                return false;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isDeleteEnable] Exception : " + e);
        }
        return true;
    }

    // ------------------------------------------------------------------------------------------
    // History of the open window
    // ------------------------------------------------------------------------------------------

    /**
     * Loads the messages of a window. Without strNotifyId the newest page is read (plus the unread
     * ones and the pending sends); with it the page before that message. strConstraints is given
     * for phone number windows as JSON (phnumber, siteid, group_code, is_groupsms); group SMS
     * windows are read by their sid like streams.
     */
    public void readGroupChatMessagesFromDB(String strSid, String strNotifyId, String strConstraints) {
        try {
            boolean bIsNumberChat = false;
            String strPhNumber = strSid;
            // Constraints without is_groupsms, or with it false, mark a phone number chat. A group
            // SMS stays on the sid path. A non-empty phnumber replaces the sid as the number to
            // read.
            if (strConstraints != null && isJsonObject(strConstraints)) {
                JSONObject constraints = new JSONObject(strConstraints);
                boolean bIsGroupSMS = constraints.has("is_groupsms") && constraints.getBoolean("is_groupsms");
                bIsNumberChat = !bIsGroupSMS;
                if (constraints.has("phnumber") && !constraints.getString("phnumber").isEmpty())
                    strPhNumber = constraints.getString("phnumber");
            }
            if (bIsNumberChat) {
                readNumberChatMessagesFromDB(strSid, strPhNumber, strNotifyId);
                return;
            }
            boolean bIsInitialLoad = strNotifyId == null || strNotifyId.isEmpty();
            // The unread count is read before the load, while those rows are still unread. The
            // window then gets it through getUnreadCount.
            if (bIsInitialLoad) {
                iUnreadCount = UCCDBHandler.getInstance().getUnreadCountFromGroupChat(strSid);
                StreamStore.getInstance().loadChatHistoryFromDB(strSid, null);
                // The search hit is located after the newest page is in the list, so paging back
                // starts from the oldest loaded row.
                loadSearchedMessagePage(strSid);
                WSNotification.getInstance().sendNotification("notification_update_group_chat_message", strSid);
                // An empty list after the database read means this device holds nothing for the
                // sid. The full history is then requested, with an empty smsgid.
                if (groupChatHistoryList.isEmpty())
                    requestGroupChatHistoryFromServer(strSid, "");
            } else {
                // Comparing the size before and after shows whether the store added older rows. An
                // unchanged size means none were stored.
                int iBefore = groupChatHistoryList.size();
                StreamStore.getInstance().loadChatHistoryFromDB(strSid, strNotifyId);
                if (groupChatHistoryList.size() > iBefore) {
                    WSNotification.getInstance().sendNotification("notification_update_previous_groupchat_message", strSid);
                } else {
                    // Nothing older is stored on this device, so the server is asked for it.
                    requestGroupChatHistoryFromServer(strSid, strNotifyId);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[readGroupChatMessagesFromDB] Exception : " + e);
        }
    }

    /**
     * With a searched message the position is counted from the newest row, and older pages are
     * read until the searched row is loaded. -1 means it is not stored.
     */
    private void loadSearchedMessagePage(String strSid) {
        try {
            if (strSearchSmsgId == null || strSearchSmsgId.isEmpty())
                return;
            // getChatSearchTextPos counts from the newest row. Zero or a negative value means the
            // hit is not stored, and the position becomes -1.
            int iPosition = UCCDBHandler.getInstance().getChatSearchTextPos(strSid, strSearchSmsgId);
            if (iPosition <= 0) {
                iSearchSelectionPos = -1;
                return;
            }
            int iLastSize = -1;
            // The loop stops when the list reaches the position or a load adds nothing, so a short
            // history cannot loop forever. If each page adds 40 rows, position 95 needs two older
            // pages after the first: 40, then 80, then 120.
            while (groupChatHistoryList.size() < iPosition && groupChatHistoryList.size() != iLastSize) {
                iLastSize = groupChatHistoryList.size();
                String strFirstId = getFirstMessageId();
                if (strFirstId == null)
                    break;
                StreamStore.getInstance().loadChatHistoryFromDB(strSid, strFirstId);
            }
            // Pending sends are at the end of the list and count as rows after the searched one.
            iSearchSelectionPos = iPosition + getPendingRowCount();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadSearchedMessagePage] Exception : " + e);
        }
    }

    private int getPendingRowCount() {
        int iCount = 0;
        for (ContentValues cv : groupChatHistoryList) {
            // A row counts only when sent_status and type are both present and 0, which means an
            // own message not yet acknowledged by the server.
            if (cv.containsKey("sent_status") && cv.getAsInteger("sent_status") != null && cv.getAsInteger("sent_status") == 0
                    && cv.containsKey("type") && cv.getAsInteger("type") != null && cv.getAsInteger("type") == 0)
                iCount++;
        }
        return iCount;
    }

    private void readNumberChatMessagesFromDB(String strWindowId, String strPhNumber, String strNotifyId) {
        try {
            if (strNotifyId == null || strNotifyId.isEmpty()) {
                iUnreadCount = UCCDBHandler.getInstance().getUnreadCountForNonStream(strPhNumber);
                // The first page reads PAGE_SIZE plus the unread count, so every unread message is
                // loaded. For example, 40 plus 7 unread gives 47 rows.
                ArrayList<ContentValues> history = UCCDBOperations.getInstance().getStreamChatHistory(WorldsmartQueriesList.QUERY_UCC_NON_STREAM_CHAT_SELECT, 0,
                        strPhNumber, "" + (PAGE_SIZE + iUnreadCount));
                // Stored history goes in front and pending sends after it, so unsent messages stay
                // at the bottom of the list.
                groupChatHistoryList.addAll(0, history);
                ArrayList<ContentValues> pending = UCCDBOperations.getInstance().getChatHistory(WorldsmartQueriesList.QUERY_UCC_NON_STREAM_CHAT_PENDING_SELECT, strPhNumber);
                groupChatHistoryList.addAll(pending);
                WSNotification.getInstance().sendNotification("notification_update_group_chat_message", strWindowId);
            } else {
                // The number is escaped because it is formatted into the query text. strNotifyId
                // is parsed as a long first, so an id that is not a number throws and nothing is
                // loaded.
                String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_NON_STREAM_CHAT_WITH_NOTIFYID_SELECT,
                        new String[]{UCCDBHandler.getInstance().getEscapeString(strPhNumber), "" + Long.parseLong(strNotifyId)});
                ArrayList<ContentValues> history = UCCDBOperations.getInstance().getStreamChatHistory(strQuery, 1);
                if (history.size() > 0) {
                    groupChatHistoryList.addAll(0, history);
                    WSNotification.getInstance().sendNotification("notification_update_previous_groupchat_message", strWindowId);
                } else {
                    // Unlike stream windows, phone number chats never ask the server for older
                    // history. The window is told there is nothing earlier.
                    WSNotification.getInstance().sendNotification("notification_update_server_group_no_earlier_messages", strWindowId);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[readNumberChatMessagesFromDB] Exception : " + e);
        }
    }

    /**
     * Asks the server for the history before strSMsgId (all of it when empty). StreamWebHandler
     * stores the reply, reloads the open window and tells it the result.
     */
    private void requestGroupChatHistoryFromServer(String strSid, String strSMsgId) {
        try {
            List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
            headerNameValuePairs.add(new BasicNameValuePair("sid", strSid));
            headerNameValuePairs.add(new BasicNameValuePair("smsgid", strSMsgId == null ? "" : strSMsgId));
            headerNameValuePairs.add(new BasicNameValuePair("count", "" + PAGE_SIZE));

            ContentValues contentValues = new ContentValues();
            // asyc_id 205 and the ids go into the content values that travel with the request, so
            // the reply's handler can tell which sid and page it answers.
            contentValues.put("asyc_id", 205);
            contentValues.put("origin", WebPageURLS.CHAT_HISTORY_URL);
            contentValues.put("xmltag", "streamhistory");
            contentValues.put("sid", strSid);
            contentValues.put("smsgid", strSMsgId == null ? "" : strSMsgId);

            WebUccAsyncTask webUccAsyncTask = new WebUccAsyncTask();
            // The listener is StreamWebHandler's, not this class's AsyncWebListener, so the reply
            // is stored and handled there.
            webUccAsyncTask.setListener(StreamWebHandler.getInstance().new AsyncWebListener());
            webUccAsyncTask.setHeaderNameValuePairs(headerNameValuePairs);
            webUccAsyncTask.setContentValues(contentValues);
            webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[requestGroupChatHistoryFromServer] Exception : " + e);
        }
    }

    /**
     * Stores a "streamhistory" reply read by WebAsyncTask or WebServerInteraction and refreshes the
     * open window when the history is its own.
     */
    public void insertServerGroupChatInDB(XMLParser xmlParser) {
        try {
            // The sid is read from the first chat row of the reply. When it is missing or empty,
            // the rows may still be stored, but no window is refreshed.
            String strSid = xmlParser.getData(0, "streamhistory.chat", "sid");
            boolean bIsStored = StreamWebHandler.getInstance().insertServerChatInToDB(strSid, xmlParser);
            if (!bIsStored)
                return;
            if (strSid != null && !strSid.isEmpty() && strSid.equalsIgnoreCase(getWindowId())) {
                // The oldest loaded id tells StreamWebHandler where the new rows go and picks the
                // notice. null means nothing with a server id was loaded, so the whole window
                // redraws; otherwise the older rows go in front.
                String strFirstId = getFirstMessageId();
                StreamWebHandler.getInstance().loadGroupChatHistoryOnServerResponse(strSid, strFirstId);
                WSNotification.getInstance().sendNotification(strFirstId == null ? "notification_update_group_chat_message"
                        : "notification_update_previous_groupchat_message_server_pending", strSid);
            }
            // Recents reload for any stored reply, including history of a window that is not open.
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[insertServerGroupChatInDB] Exception : " + e);
        }
    }

    /**
     * Smsgid of the oldest loaded message, or null when nothing with a server id is loaded.
     */
    public String getFirstMessageId() {
        return getFirstSMsgId(groupChatHistoryList);
    }

    public String getFirstCommentMessageId() {
        return getFirstSMsgId(commentsChatHistoryList);
    }

    private String getFirstSMsgId(ArrayList<ContentValues> list) {
        try {
            // Pending rows are skipped because their smsgid is empty. Both lists are kept oldest
            // first, so the first hit is the oldest message the server knows.
            for (ContentValues cv : list) {
                if (cv.containsKey("smsgid") && cv.getAsString("smsgid") != null && !cv.getAsString("smsgid").isEmpty())
                    return cv.getAsString("smsgid");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getFirstSMsgId] Exception : " + e);
        }
        return null;
    }

    /**
     * Marks the window read: its messages, its recents row, the notification bar, and a read
     * receipt (512) for the newest received message.
     */
    public void updateUnreadCount(String strSid, String strConstraints) {
        try {
            if (strSid == null || strSid.isEmpty())
                return;
            boolean bIsNumberChat = false;
            String strPhNumber = strSid;
            // The constraints are read exactly as in readGroupChatMessagesFromDB, so both methods
            // agree on whether the window is a phone number chat.
            if (strConstraints != null && isJsonObject(strConstraints)) {
                JSONObject constraints = new JSONObject(strConstraints);
                bIsNumberChat = !(constraints.has("is_groupsms") && constraints.getBoolean("is_groupsms"));
                if (constraints.has("phnumber") && !constraints.getString("phnumber").isEmpty())
                    strPhNumber = constraints.getString("phnumber");
            }
            // The count and the newest id are read before the rows are marked read. Read
            // afterwards, the count would be 0 and no receipt would be sent.
            int iUnread = bIsNumberChat ? UCCDBHandler.getInstance().getUnreadCountForNonStream(strPhNumber)
                    : UCCDBHandler.getInstance().getUnreadCountFromGroupChat(strSid);
            String strLastNotifyId = bIsNumberChat ? UCCDBHandler.getInstance().getNonStreamChatLastNotifyId(strPhNumber)
                    : UCCDBHandler.getInstance().getGroupChatLastNotifyId(strSid, strConstraints);
            if (bIsNumberChat) {
                UCCDBOperations.getInstance().executeQuery(QUERY_NON_STREAM_CHAT_UPDATE_READ_STATUS, new String[]{strPhNumber});
            } else {
                UCCDBOperations.getInstance().executeQuery(QUERY_GROUP_CHAT_UPDATE_ALL_READ_STATUS, new String[]{strSid});
            }
            UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_RECENTCHATS_UNREADMSG_COUNT_UPDATE, new String[]{strSid});
            iUnreadCount = 0;
            PushNotifications.getInstance().clearNotifications(strSid);
            // A receipt goes out only when there were unread rows and a newest id exists.
            // Reopening a window that is already read sends nothing.
            if (iUnread > 0 && strLastNotifyId != null && !strLastNotifyId.isEmpty()) {
                IMConnector.getInstance().sendGroupChatMessageReadStatus(strLastNotifyId, bIsNumberChat ? strPhNumber : strSid, strConstraints);
            }
            reloadRecents();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateUnreadCount] Exception : " + e);
        }
    }

    /**
     * A like or comment on a message of the open window is read at once: the message row is
     * marked read, the recents count is recounted from the remaining unread rows and likes, and a
     * read receipt goes to the server.
     */
    public void updateLikesCommentsUnreadCount(ContentValues cvObj, String strConstraints) {
        try {
            if (cvObj == null)
                return;
            String strSid = cvObj.getAsString("sid");
            String strSMsgId = cvObj.getAsString("smsgid");
            if (strSid == null || strSMsgId == null || strSMsgId.isEmpty())
                return;
            UCCDBOperations.getInstance().executeQuery(QUERY_MESSAGE_UPDATE_READ_STATUS, new String[]{strSMsgId});
            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            int iUnread = 0;
            // The query binds the sid, the smsgid and the user twice, once for each part of the
            // count, and returns the total as unreadcount. A missing value leaves the count at 0.
            ArrayList<ContentValues> list = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_LIKE_UNLIKE_UNREADCOUNT,
                    strSid, strSMsgId, strLoggedInUser, strSid, strSMsgId, strLoggedInUser);
            if (list != null && list.size() > 0 && list.get(0).getAsInteger("unreadcount") != null)
                iUnread = list.get(0).getAsInteger("unreadcount");
            UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_RECENTCHATS_UNREADMSG_COUNT_UPDATE_PENDING, new String[]{"" + iUnread, strSid, strSMsgId});
            UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_RECENTCHATS_UNREADMSG_COUNT_UPDATE_READ_IN_PENDING, new String[]{strSid, strSMsgId});
            IMConnector.getInstance().sendGroupChatMessageReadStatus(strSMsgId, strSid, strConstraints);
            PushNotifications.getInstance().clearNotifications(strSid, strSMsgId, false);
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateLikesCommentsUnreadCount] Exception : " + e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Comments and likes of a message
    // ------------------------------------------------------------------------------------------

    /**
     * Loads the newest comments of strCommentId (and its pending sends), or those older than
     * strFirstMsgId. When the device holds too few the server is asked.
     */
    public void readGroupCommentMessagesFromDB(String strCommentId, String strFirstMsgId) {
        try {
            if (strCommentId == null || strCommentId.isEmpty())
                return;
            if (strFirstMsgId == null || strFirstMsgId.isEmpty()) {
                ArrayList<ContentValues> comments = UCCDBOperations.getInstance().getStreamChatHistory(WorldsmartQueriesList.QUERY_UCC_COMMENT_CHAT_SELECT, 1, strCommentId);
                // The query result is reversed so the oldest comment is at index 0, the order
                // getFirstSMsgId and the later inserts at index 0 rely on.
                Collections.reverse(comments);
                // The first page replaces the list, so opening another comment never mixes two
                // threads. Pending sends are appended after the stored ones.
                commentsChatHistoryList.clear();
                commentsChatHistoryList.addAll(comments);
                ArrayList<ContentValues> pending = UCCDBOperations.getInstance().getChatHistory(WorldsmartQueriesList.QUERY_UCC_COMMENT_CHAT_PENDING_SELECT, strCommentId);
                commentsChatHistoryList.addAll(pending);
                WSNotification.getInstance().sendNotification("notification_update_comment_chat_message", strCommentId);
                // Fewer stored comments than a full page means older ones may exist only on the
                // server. The request asks for comments before the oldest stored one, or from the
                // start when none is stored.
                if (comments.size() < PAGE_SIZE)
                    requestCommentsFromServer(strCommentId, comments.size() > 0 ? comments.get(0).getAsString("smsgid") : "");
            } else {
                ArrayList<ContentValues> comments = UCCDBOperations.getInstance().getStreamChatHistory(WorldsmartQueriesList.QUERY_UCC_COMMENT_WITH_NOTIFYID_SELECT, 1, strCommentId, strFirstMsgId);
                Collections.reverse(comments);
                if (comments.size() > 0) {
                    commentsChatHistoryList.addAll(0, comments);
                    WSNotification.getInstance().sendNotification("notification_update_previous_comment_message", strCommentId);
                } else {
                    // Nothing older is stored on the device, so the server is asked for the
                    // comments before the first loaded one.
                    requestCommentsFromServer(strCommentId, strFirstMsgId);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[readGroupCommentMessagesFromDB] Exception : " + e);
        }
    }

    private void requestCommentsFromServer(String strCommentId, String strSMsgId) {
        try {
            List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
            headerNameValuePairs.add(new BasicNameValuePair("commentvia", strCommentId));
            headerNameValuePairs.add(new BasicNameValuePair("smsgid", strSMsgId == null ? "" : strSMsgId));
            headerNameValuePairs.add(new BasicNameValuePair("count", "" + PAGE_SIZE));

            ContentValues contentValues = new ContentValues();
            contentValues.put("asyc_id", 206);
            contentValues.put("origin", WebPageURLS.COMMENTS_HISTORY_URL);
            contentValues.put("xmltag", "streamhistory");
            contentValues.put("commentvia", strCommentId);
            contentValues.put("smsgid", strSMsgId == null ? "" : strSMsgId);
            // The request goes through this class's own listener, which passes asyc_id 206 replies
            // to onCommentsFromServer.
            sendWebRequest(contentValues, headerNameValuePairs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[requestCommentsFromServer] Exception : " + e);
        }
    }

    /**
     * Puts the commented message into commentOriginalContenentValues, from the database or else
     * from the server, and tells the comments window whether it was found.
     */
    public void loadOriginalMessageForComment(String strCommentId) {
        try {
            if (strCommentId == null || strCommentId.isEmpty())
                return;
            if (setOriginalMessageFromDB(strCommentId)) {
                WSNotification.getInstance().sendNotification("notification_comment_original_obj_found", strCommentId);
                return;
            }
            List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
            // The commented message is fetched by its own smsgid, which is the comment id of the
            // thread.
            headerNameValuePairs.add(new BasicNameValuePair("smsgid", strCommentId));
            ContentValues contentValues = new ContentValues();
            contentValues.put("asyc_id", 207);
            contentValues.put("origin", WebPageURLS.COMMENT_ORIGINAL_MESSAGE_URL);
            contentValues.put("xmltag", "streamhistory");
            contentValues.put("commentvia", strCommentId);
            sendWebRequest(contentValues, headerNameValuePairs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadOriginalMessageForComment] Exception : " + e);
        }
    }

    private boolean setOriginalMessageFromDB(String strCommentId) {
        try {
            ArrayList<ContentValues> list = UCCDBOperations.getInstance().getChatHistory(WorldsmartQueriesList.QUERY_UCC_COMMENT_CHAT_ORIGINAL_MESSAGE_SELECT, strCommentId, strCommentId);
            if (list != null && list.size() > 0) {
                // The row is copied into a new ContentValues, so the original held by StreamStore
                // is a separate object from the query's result list.
                ContentValues original = new ContentValues();
                original.putAll(list.get(0));
                StreamStore.getInstance().commentOriginalContenentValues = original;
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setOriginalMessageFromDB] Exception : " + e);
        }
        return false;
    }

    /**
     * Shows the users who liked strCommentId: first those stored on the device, then the list the
     * server returns.
     */
    public void loadLikedMembersFromServer(String strCommentId) {
        try {
            if (strCommentId == null || strCommentId.isEmpty())
                return;
            // The list is cleared and filled with the stored likes, and the window is told at
            // once. The server request follows, and its reply replaces the list.
            likeMembersHistory.clear();
            ArrayList<ContentValues> likes = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_STREAM_LIKES_WITH_SMSGID, strCommentId);
            if (likes != null) {
                for (ContentValues like : likes) {
                    // A row whose status is anything but '1' is an unlike and is skipped. A row
                    // without status counts as a like.
                    if (like.containsKey("status") && !"1".equals(like.getAsString("status")))
                        continue;
                    likeMembersHistory.add(getLikedUserRow(strCommentId, like.getAsString("agentid"), like.getAsString("chattime")));
                }
            }
            WSNotification.getInstance().sendNotification("ws_notification_update_liked_users", strCommentId);

            List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
            headerNameValuePairs.add(new BasicNameValuePair("smsgid", strCommentId));
            ContentValues contentValues = new ContentValues();
            contentValues.put("asyc_id", 208);
            contentValues.put("origin", WebPageURLS.LIKES_HISTORY_URL);
            contentValues.put("xmltag", "likedusers");
            contentValues.put("commentvia", strCommentId);
            sendWebRequest(contentValues, headerNameValuePairs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadLikedMembersFromServer] Exception : " + e);
        }
    }

    /**
     * Rows of the likes list are shown by StreamChat.showLikeUser, message type 1000.
     */
    private ContentValues getLikedUserRow(String strCommentId, String strUser, String strDate) {
        ContentValues row = new ContentValues();
        row.put("msgtype", 1000);
        row.put("fromuser", strUser);
        row.put("smsgid", "");
        row.put("commentvia", strCommentId);
        row.put("localdatetime", strDate == null ? "" : strDate);
        // type 0 marks the user's own like and 1 another user's, the same own-or-other flag that
        // chat rows carry.
        row.put("type", strUser != null && strUser.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser()) ? 0 : 1);
        return row;
    }

    private void onCommentsFromServer(ContentValues values, XMLParser xmlParser) {
        String strCommentId = values.getAsString("commentvia");
        String strSMsgId = values.containsKey("smsgid") ? values.getAsString("smsgid") : "";
        try {
            boolean bIsStored = StreamWebHandler.getInstance().insertServerChatInToDB(strCommentId, xmlParser);
            // When nothing is stored, the server had no more comments. The thread is told there is
            // nothing earlier and keeps the rows it has.
            if (!bIsStored) {
                WSNotification.getInstance().sendNotification("notification_update_server_comment_no_earlier_messages", strCommentId);
                return;
            }
            // The reply belongs to a thread that is no longer open. Its comments are kept in the
            // database only.
            if (!strCommentId.equalsIgnoreCase(getCommentId()))
                return;
            String strFirstId = getFirstCommentMessageId();
            // No comment with a server id is loaded, only pending sends or nothing. The newest
            // stored page is read and put in front of them.
            if (strFirstId == null) {
                ArrayList<ContentValues> comments = UCCDBOperations.getInstance().getStreamChatHistory(WorldsmartQueriesList.QUERY_UCC_COMMENT_CHAT_SELECT, 1, strCommentId);
                Collections.reverse(comments);
                commentsChatHistoryList.addAll(0, comments);
                WSNotification.getInstance().sendNotification("ws_notification_update_comment_db_chat_message", strCommentId);
            } else {
                // Otherwise only comments older than the first loaded one are added in front, so
                // rows already shown are not added twice.
                ArrayList<ContentValues> comments = UCCDBOperations.getInstance().getStreamChatHistory(WorldsmartQueriesList.QUERY_UCC_COMMENT_WITH_NOTIFYID_SELECT, 1, strCommentId, strFirstId);
                Collections.reverse(comments);
                commentsChatHistoryList.addAll(0, comments);
                // A request with an empty smsgid was the first fetch, which redraws the whole
                // thread. A paged fetch uses the previous-page notice.
                WSNotification.getInstance().sendNotification(strSMsgId == null || strSMsgId.isEmpty() ? "ws_notification_update_comment_db_chat_message"
                        : "notification_update_previous_comment_message_server_pending", strCommentId);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCommentsFromServer] Exception : " + e);
        }
    }

    private void onOriginalMessageFromServer(ContentValues values, XMLParser xmlParser) {
        String strCommentId = values.getAsString("commentvia");
        try {
            // The store result is not checked. The database lookup after it decides between found
            // and not found.
            StreamWebHandler.getInstance().insertServerChatInToDB(strCommentId, xmlParser);
            if (setOriginalMessageFromDB(strCommentId)) {
                WSNotification.getInstance().sendNotification("notification_comment_original_obj_found", strCommentId);
            } else {
                WSNotification.getInstance().sendNotification("notification_comment_original_obj_not_found", strCommentId);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOriginalMessageFromServer] Exception : " + e);
        }
    }

    /**
     * Reply rows "likedusers.user[n]" carry fromuser, chatdate and sid. They replace the list and
     * are stored as likes of the message.
     */
    private void onLikedMembersFromServer(ContentValues values, XMLParser xmlParser) {
        String strCommentId = values.getAsString("commentvia");
        try {
            // The loop runs to iCount inclusive, so iCount is the last index: 2 means three users.
            // A negative value means the reply had no rows.
            int iCount = xmlParser.getListCount("likedusers.user", "listcount");
            ArrayList<ContentValues> rows = new ArrayList<>();
            for (int i = 0; i <= iCount; i++) {
                String strUser = xmlParser.getData(i, "likedusers.user", "fromuser");
                if (strUser == null || strUser.isEmpty())
                    continue;
                String strDate = xmlParser.getData(i, "likedusers.user", "chatdate");
                String strSid = xmlParser.getData(i, "likedusers.user", "sid");
                rows.add(getLikedUserRow(strCommentId, strUser, strDate));
                UCCDBHandler.getInstance().insertLikeMessageInLikesTable(strSid, strUser, strCommentId, strDate, "1", "");
            }
            // A reply with no rows leaves the list filled from the database in place and sends no
            // notice.
            if (iCount < 0)
                return;
            likeMembersHistory.clear();
            likeMembersHistory.addAll(rows);
            WSNotification.getInstance().sendNotification("ws_notification_update_liked_users", strCommentId);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onLikedMembersFromServer] Exception : " + e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Outgoing messages
    // ------------------------------------------------------------------------------------------

    private long lLastClientId = 0;

    /**
     * Client ids are millisecond times; two sends in the same millisecond get consecutive ids.
     */
    private synchronized String getClientId() {
        long lId = WSUtil.getIntUniqueid();
        // Ids only rise within a session: two sends in the same millisecond T get T and T+1, and a
        // clock set back also continues from the last id. The method is synchronized so two
        // threads cannot take the same id.
        if (lId <= lLastClientId)
            lId = lLastClientId + 1;
        lLastClientId = lId;
        return "" + lId;
    }

    private String getUTCDateTime() {
        try {
            // A new formatter on every call, as SimpleDateFormat keeps state while it formats and
            // is not meant to be shared between threads. Locale.US keeps the digits ASCII in any
            // device language, and UTC matches how chatdate is stored.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(new Date());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getUTCDateTime] Exception : " + e);
        }
        return "";
    }

    /**
     * Message types kept as rows of a comment thread.
     */
    private boolean isStoredCommentType(int iMsgType) {
        // 250, a session invite, is left out. It goes to the ConnectMe handler and is never stored
        // as a thread row.
        return (iMsgType >= 20 && iMsgType < 30) || (iMsgType >= 220 && iMsgType <= 230) || (iMsgType >= 251 && iMsgType <= 254);
    }

    /**
     * Writes the pending row of an own message (sent_status 0, empty smsgid, unique cid) and the
     * recents row, adds the row to the open list and returns it as read back from the database.
     */
    private ContentValues storeOutGoingMessage(String strSid, String strTeamName, String strMessage, int iMsgType, int iDirect,
                                               String strShareId, String strExtraMsg, String strCommentVia, int iRole,
                                               String strPrivateId, String strPhNumber, String strCid) {
        ContentValues row = new ContentValues();
        try {
            String strFromUser = ContactsHandler.getInstance().getLoggedInUser();
            String strDate = getUTCDateTime();
            row.put("sid", strSid);
            row.put("fromuser", strFromUser);
            row.put("tname", strTeamName == null ? "" : strTeamName);
            // msg and extramsg are stored Base64-encoded. The fallback below puts plain text back
            // into the row when it cannot be read from the database.
            row.put("msg", APPMediator.getInstance().encodeToBase64(strMessage));
            row.put("type", 0);
            row.put("msgtype", iMsgType);
            row.put("cid", strCid);
            row.put("smsgid", "");
            // The UTC send time. The local-time columns are derived from it when the row is read
            // back.
            row.put("chatdate", strDate);
            row.put("sent_status", 0);
            row.put("extramsg", APPMediator.getInstance().encodeToBase64(strExtraMsg == null ? "" : strExtraMsg));
            row.put("shareid", strShareId == null ? "" : strShareId);
            row.put("commentvia", strCommentVia == null ? "" : strCommentVia);
            row.put("role", iRole);
            row.put("direct", iDirect);
            row.put("phnumber", strPhNumber == null ? "" : strPhNumber);
            row.put("private_id", strPrivateId == null ? "" : strPrivateId);
            // sup_mode comes from the message JSON, and is 0 for plain text.
            row.put("sup_mode", getSupModeFromMessage(strMessage));
            // Own messages are stored as read, so they never add to unread counts.
            row.put("read_status", 1);
            // SMS and MMS start with sms_status 0 and no reason until a 508 reply sets them.
            if (iMsgType == 50 || iMsgType == 51) {
                row.put("sms_status", 0);
                row.put("reason", "");
            }
            boolean bIsStored = UCCDBOperations.getInstance().insertOrReplaceDataInDB(StreamsQuery.TABLE_MESSAGES, row);

            // A phone number chat has no sid, so its recents row is keyed by the number.
            String strChatId = (strSid == null || strSid.isEmpty()) ? strPhNumber : strSid;
            // No recents row is written for ConnectMe sessions, session messages (200 to 300) or
            // likes and unlikes (21, 22). None is written either when the message row failed to
            // store.
            if (bIsStored && !WSUtil.isConnectMeSession(strSid) && (iMsgType < 200 || iMsgType > 300) && iMsgType != 21 && iMsgType != 22) {
                ContentValues recent = new ContentValues();
                recent.put("smsgid", "");
                recent.put("chatid", strChatId);
                recent.put("tname", strTeamName == null ? "" : strTeamName);
                recent.put("fromuser", strFromUser);
                recent.put("msg", APPMediator.getInstance().encodeToBase64(strMessage));
                recent.put("chatdate", strDate);
                recent.put("type", 0);
                recent.put("unreadcount", 0);
                recent.put("msgtype", iMsgType);
                recent.put("recent_type", 1);
                // filtertype 6 marks a message to an SMS group, and 2 any other.
                recent.put("filtertype", SMSGroupHandler.getInstance().isSMSGroup(strMessage) ? 6 : 2);
                recent.put("extramsg", APPMediator.getInstance().encodeToBase64(strExtraMsg == null ? "" : strExtraMsg));
                recent.put("direct", iDirect);
                recent.put("role", iRole);
                recent.put("cid", strCid);
                recent.put("phnumber", strPhNumber == null ? "" : strPhNumber);
                UCCDBOperations.getInstance().insertOrReplaceDataInDB(StreamsQuery.TABLE_RECENTS, recent);
            }

            // The row is read back by cid so the list row has the same columns as loaded history,
            // localdatetime and newdate included.
            ArrayList<ContentValues> stored = UCCDBOperations.getInstance().getStreamChatHistory(QUERY_GROUP_CHAT_WITH_CID_LOCAL, 1, strCid);
            if (stored.size() > 0) {
                row = stored.get(0);
            } else {
                row.put("msg", strMessage);
                row.put("extramsg", strExtraMsg == null ? "" : strExtraMsg);
                row.put("localdatetime", WSUtil.getLocalTimeZoneFromUTC(strDate));
            }
            addRowToOpenList(row);
            // The open thread is told separately, as addRowToOpenList has already appended the
            // comment to its list.
            if (strCommentVia != null && !strCommentVia.isEmpty() && strCommentVia.equalsIgnoreCase(getCommentId())) {
                WSNotification.getInstance().sendNotification("notification_update_comment_chat_message", strCommentVia);
            }
            WSNotification.getInstance().sendNotification("notification_update_group_chat_outgoing_message", strChatId);
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[storeOutGoingMessage] Exception : " + e);
        }
        return row;
    }

    /**
     * A row goes into the comments list when it belongs to the open comment, otherwise into the
     * message list when it belongs to the open window.
     */
    private void addRowToOpenList(ContentValues row) {
        try {
            String strCommentVia = row.containsKey("commentvia") ? row.getAsString("commentvia") : "";
            int iMsgType = row.getAsInteger("msgtype");
            // commentvia '0' counts as no thread. Likes and unlikes (21, 22) are stored comment
            // types too, so they also join the open thread's list.
            if (strCommentVia != null && !strCommentVia.isEmpty() && !strCommentVia.equals("0") && isStoredCommentType(iMsgType)) {
                if (strCommentVia.equalsIgnoreCase(getCommentId()))
                    commentsChatHistoryList.add(row);
            }
            String strWindowId = getWindowId();
            // Comment rows reach the open thread above even when no window is open. The window
            // checks start here.
            if (strWindowId == null || strWindowId.isEmpty())
                return;
            String strSid = row.getAsString("sid");
            String strPhNumber = row.containsKey("phnumber") ? row.getAsString("phnumber") : "";
            // Session messages (200-300) are not part of the message list.
            if (iMsgType >= 200 && iMsgType <= 300)
                return;
            // A row belongs to the window by its sid, or by its phone number when it has no sid,
            // as for a number chat.
            if (strWindowId.equalsIgnoreCase(strSid) || (strPhNumber != null && !strPhNumber.isEmpty() && strWindowId.equalsIgnoreCase(strPhNumber)
                    && (strSid == null || strSid.isEmpty()))) {
                // A row already in the list, by smsgid or by cid, is not added again.
                for (ContentValues cv : groupChatHistoryList) {
                    if (isSameRow(cv, row))
                        return;
                }
                groupChatHistoryList.add(row);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addRowToOpenList] Exception : " + e);
        }
    }

    private boolean isSameRow(ContentValues first, ContentValues second) {
        String strFirstId = first.containsKey("smsgid") ? first.getAsString("smsgid") : "";
        String strSecondId = second.containsKey("smsgid") ? second.getAsString("smsgid") : "";
        // The server id decides when the first row has one. Only a row still without smsgid is
        // matched by cid: a pending row with cid '17' matches any row with cid '17', while a row
        // with an smsgid never matches by cid.
        if (strFirstId != null && !strFirstId.isEmpty() && strFirstId.equals(strSecondId))
            return true;
        String strFirstCid = first.containsKey("cid") ? first.getAsString("cid") : "";
        String strSecondCid = second.containsKey("cid") ? second.getAsString("cid") : "";
        return (strFirstId == null || strFirstId.isEmpty()) && strFirstCid != null && !strFirstCid.isEmpty() && strFirstCid.equals(strSecondCid);
    }

    /**
     * Sends the 504 of a stored message: SMS types with the phone number, thread messages with
     * their commentvia, everything else as a stream message.
     */
    private void sendMessageToServer(String strSid, String strMessage, String strCid, int iMsgType, String strShareId,
                                     String strExtraMsg, String strCommentVia, String strPhNumber, JSONObject jObj) {
        try {
            if (jObj == null)
                jObj = new JSONObject();
            // IMConnector's templates skip null values, which would shift the later fields.
            strSid = strSid == null ? "" : strSid;
            strShareId = strShareId == null ? "" : strShareId;
            strExtraMsg = strExtraMsg == null ? "" : strExtraMsg;
            strCommentVia = strCommentVia == null ? "" : strCommentVia;
            strPhNumber = strPhNumber == null ? "" : strPhNumber;
            // SMS and MMS go by phone number. Any other message with a commentvia, including likes
            // and pins, uses the thread form; the rest go as stream messages.
            if (iMsgType == 50 || iMsgType == 51) {
                IMConnector.getInstance().sendSMSMessage(strSid, strMessage, strCid, iMsgType, strPhNumber, strExtraMsg);
            } else if (strCommentVia != null && !strCommentVia.isEmpty()) {
                IMConnector.getInstance().sendGroupChatLikeCommentMessage(strSid, strMessage, strCid, iMsgType, strCommentVia, strExtraMsg, jObj);
            } else {
                IMConnector.getInstance().sendGroupChatMessage(strSid, strMessage, strCid, iMsgType, strShareId, strExtraMsg, jObj);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendMessageToServer] Exception : " + e);
        }
    }

    private String getPrivateId(JSONObject jObj) {
        try {
            if (jObj != null && jObj.has("private_id"))
                return jObj.getString("private_id");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getPrivateId] Exception : " + e);
        }
        return "";
    }

    /**
     * Stores and sends a message of the given type. Returns its client id, which the server
     * reply (506) carries back with the new smsgid.
     */
    public String onOutGoingMessage(String strSid, String strTeamName, String strMessage, int iMsgType, int iDirect,
                                    String strShareId, String strExtraMsg, int iRole, JSONObject jObj) {
        // The client id is made first, so the pending row and the 504 carry the same cid, which
        // the 506 reply later matches.
        String strCid = getClientId();
        try {
            // The row is stored before sending. If the send fails, the row stays pending, and
            // sendPendingMessages sends it again later.
            storeOutGoingMessage(strSid, strTeamName, strMessage, iMsgType, iDirect, strShareId, strExtraMsg, "", iRole, getPrivateId(jObj), "", strCid);
            sendMessageToServer(strSid, strMessage, strCid, iMsgType, strShareId, strExtraMsg, "", "", jObj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOutGoingMessage] Exception : " + e);
        }
        return strCid;
    }

    /**
     * Adds what the upload and download handlers need to one attachment object.
     */
    private JSONObject prepareAttachment(JSONObject jsonObject, String strName, String strCid) {
        try {
            // cid is the upload key: onUploadingDone finds the message by it, cutting off the
            // '_index' part for a multi attachment. name comes back to onUploadingDone as strName.
            jsonObject.put("cid", strCid);
            jsonObject.put("name", strName);
            jsonObject.put("operationtype", "groupchat_attachment");
            // Values already present are kept. Only a missing upload or completed flag gets its
            // start value.
            if (!jsonObject.has("upload"))
                jsonObject.put("upload", true);
            if (!jsonObject.has("completed"))
                jsonObject.put("completed", false);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[prepareAttachment] Exception : " + e);
        }
        return jsonObject;
    }

    /**
     * The attachment is stored first; the 504 goes out once the upload has finished
     * (onUploadingDone).
     */
    public void onOutGoingAttachment(String strSid, String strTeamName, String strAttachment, int iMsgType, int iDirect, int iRole) {
        try {
            String strCid = getClientId();
            // strSid is passed as the name, so the finished upload redraws the window of this
            // chat.
            JSONObject jsonObject = prepareAttachment(new JSONObject(strAttachment), strSid, strCid);
            // The stored message keeps the local url and completed false, so the sender's row can
            // point at the picked file while it uploads.
            storeOutGoingMessage(strSid, strTeamName, jsonObject.toString(), iMsgType, iDirect, "", "", "", iRole, "", "", strCid);
            MediaUploadHandler.getInstance().uploadAttachment(jsonObject.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOutGoingAttachment] Exception : " + e);
        }
    }

    /**
     * Each file of the array is uploaded under cid_index.
     */
    public void onOutGoingMultiAttachment(String strSid, String strTeamName, String strAttachments, int iMsgType, int iDirect, int iRole) {
        try {
            String strCid = getClientId();
            JSONArray jsonArray = new JSONArray(strAttachments);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each file gets its own key: cid 1700 gives 1700_0 and 1700_1, while the row
                // itself is stored under 1700.
                prepareAttachment(jsonArray.getJSONObject(i), strSid, strCid + "_" + i);
            }
            storeOutGoingMessage(strSid, strTeamName, jsonArray.toString(), iMsgType, iDirect, "", "", "", iRole, "", "", strCid);
            // Uploads start only after the row exists, so onUploadingDone can always find it by
            // cid.
            for (int i = 0; i < jsonArray.length(); i++) {
                MediaUploadHandler.getInstance().uploadAttachment(jsonArray.getJSONObject(i).toString());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOutGoingMultiAttachment] Exception : " + e);
        }
    }

    /**
     * A comment on strCommentVia. strExtraMsg carries the commented message, which the thread
     * shows above each comment.
     */
    public void onOutGoingCommentMessage(String strSid, String strTeamName, String strMessage, String strCommentVia,
                                         String strExtraMsg, int iDirect, int iMsgType, JSONObject jObj) {
        try {
            String strCid = getClientId();
            // Types outside the stored comment ranges, such as 250, are sent without a local row.
            if (isStoredCommentType(iMsgType)) {
                storeOutGoingMessage(strSid, strTeamName, strMessage, iMsgType, iDirect, "", strExtraMsg, strCommentVia, 0, getPrivateId(jObj), "", strCid);
            }
            sendMessageToServer(strSid, strMessage, strCid, iMsgType, "", strExtraMsg, strCommentVia, "", jObj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOutGoingCommentMessage] Exception : " + e);
        }
    }

    public void onOutGoingCommentAttachment(String strSid, String strTeamName, String strAttachment, int iMsgType, int iDirect,
                                            int iRole, String strCommentVia, String strExtraMsg, JSONObject jObj) {
        try {
            String strCid = getClientId();
            JSONObject jsonObject = prepareAttachment(new JSONObject(strAttachment), strSid, strCid);
            storeOutGoingMessage(strSid, strTeamName, jsonObject.toString(), iMsgType, iDirect, "", strExtraMsg, strCommentVia, iRole, getPrivateId(jObj), "", strCid);
            MediaUploadHandler.getInstance().uploadAttachment(jsonObject.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOutGoingCommentAttachment] Exception : " + e);
        }
    }

    public void onOutGoingCommentMultiAttachment(String strSid, String strTeamName, String strAttachments, int iMsgType, int iDirect,
                                                 int iRole, String strCommentVia, String strExtraMsg, JSONObject jObj) {
        try {
            String strCid = getClientId();
            JSONArray jsonArray = new JSONArray(strAttachments);
            for (int i = 0; i < jsonArray.length(); i++) {
                prepareAttachment(jsonArray.getJSONObject(i), strSid, strCid + "_" + i);
            }
            storeOutGoingMessage(strSid, strTeamName, jsonArray.toString(), iMsgType, iDirect, "", strExtraMsg, strCommentVia, iRole, getPrivateId(jObj), "", strCid);
            for (int i = 0; i < jsonArray.length(); i++) {
                MediaUploadHandler.getInstance().uploadAttachment(jsonArray.getJSONObject(i).toString());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOutGoingCommentMultiAttachment] Exception : " + e);
        }
    }

    /**
     * Like (21) or unlike (22) of strCommentVia. The count and the own like flag change at once;
     * the server's like count replaces them when it arrives.
     */
    public void onOutGoingLikeMessage(String strSid, String strTeamName, String strMessage, String strCommentVia, boolean bIsLike,
                                      String strExtraMsg, int iDirect) {
        try {
            int iMsgType = bIsLike ? 21 : 22;
            String strCid = getClientId();
            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            storeOutGoingMessage(strSid, strTeamName, strMessage, iMsgType, iDirect, "", strExtraMsg, strCommentVia, 0, "", "", strCid);

            // The count and the own flag are read before anything changes. Liking again keeps the
            // count, and an unlike never goes below 0: with count 4 and already liked, a like
            // leaves 4 and an unlike gives 3.
            int iLikeCount = UCCDBHandler.getInstance().getLikesCount(strCommentVia);
            boolean bWasLiked = UCCDBHandler.getInstance().getSelfLikeStatus(strCommentVia) == 1;
            if (bIsLike && !bWasLiked)
                iLikeCount++;
            else if (!bIsLike && bWasLiked && iLikeCount > 0)
                iLikeCount--;
            UCCDBHandler.getInstance().updateLikeCount(strSid, strCommentVia, bIsLike, strLoggedInUser, iLikeCount, "");
            // The likes table keeps the user's latest state, '1' liked or '0' unliked, which is
            // what loadLikedMembersFromServer filters on.
            UCCDBHandler.getInstance().insertLikeMessageInLikesTable(strSid, strLoggedInUser, strCommentVia, getUTCDateTime(), bIsLike ? "1" : "0", "");

            sendMessageToServer(strSid, strMessage, strCid, iMsgType, "", strExtraMsg, strCommentVia, "", new JSONObject());
            WSNotification.getInstance().sendNotification("notification_like_update", strCommentVia);
            WSNotification.getInstance().sendNotification("notification_reload_group_chat_message", strSid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOutGoingLikeMessage] Exception : " + e);
        }
    }

    /**
     * Pin (90) or unpin (91) of the message strSMsgId.
     */
    public void onOutGoingPinMessage(String strSid, String strTeamName, String strMessage, String strSMsgId, String strExtraMsg,
                                     int iDirect, int iPinType, String strPrivateId) {
        try {
            String strCid = getClientId();
            JSONObject jObj = new JSONObject();
            jObj.put("private_id", strPrivateId == null ? "" : strPrivateId);
            // The pinned message's smsgid is passed as commentvia, so the pin is stored and sent
            // as a thread message of that message, under its own type (90 pin, 91 unpin).
            storeOutGoingMessage(strSid, strTeamName, strMessage, iPinType, iDirect, "", strExtraMsg, strSMsgId, 0, strPrivateId, "", strCid);
            // The local pin state changes at once, before any server reply.
            UCCDBHandler.getInstance().updatePinStatus(strSid, strSMsgId, iPinType, "");
            sendMessageToServer(strSid, strMessage, strCid, iPinType, "", strExtraMsg, strSMsgId, "", jObj);
            WSNotification.getInstance().sendNotification("notification_reload_group_chat_message", strSid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOutGoingPinMessage] Exception : " + e);
        }
    }

    /**
     * SMS (50) to strToNumber; strMessage is the JSON with from, to and msg.
     */
    public void onOutGoingSMS(String strSid, String strTeamName, String strMessage, int iMsgType, int iDirect, String strToNumber,
                              String strExtraMsg, int iRole) {
        try {
            String strCid = getClientId();
            // The number is normalized once and used for both the row and the send, so the 506 and
            // 508 replies find the same chat.
            String strPhNumber = ContactsHandler.getInstance().getNormalizedNumber(strToNumber);
            storeOutGoingMessage(strSid, strTeamName, strMessage, iMsgType, iDirect, "", strExtraMsg, "", iRole, "", strPhNumber, strCid);
            sendMessageToServer(strSid, strMessage, strCid, iMsgType, "", strExtraMsg, "", strPhNumber, null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOutGoingSMS] Exception : " + e);
        }
    }

    /**
     * MMS (51): strAttachment is one picked file; strMMSMessage the wrapper {from, to, msg:[file]}
     * that is stored and sent, or empty to build it here. The SMS goes out after the upload.
     */
    public void onOutGoingMMS(String strSid, String strTeamName, String strAttachment, String strCid, int iMsgType, int iDirect,
                              String strToNumber, int iRole, String strMMSMessage) {
        try {
            if (strCid == null || strCid.isEmpty())
                strCid = getClientId();
            String strPhNumber = ContactsHandler.getInstance().getNormalizedNumber(strToNumber);
            // Without a sid, the phone number names the attachment, just as it names a number
            // chat's window.
            JSONObject attachment = prepareAttachment(new JSONObject(strAttachment), (strSid == null || strSid.isEmpty()) ? strPhNumber : strSid, strCid);
            JSONObject mmsObject;
            // A given wrapper keeps its own fields and gets a one-file msg list. Otherwise the
            // wrapper fields are copied from the attachment where present.
            if (strMMSMessage != null && !strMMSMessage.isEmpty()) {
                mmsObject = new JSONObject(strMMSMessage);
                JSONArray files = new JSONArray();
                files.put(attachment);
                mmsObject.put("msg", files);
            } else {
                mmsObject = new JSONObject();
                for (String strKey : new String[]{"from", "to", "retry", "orgsmsgid", "group_code", "group_title", "siteid", "group_uname", "group_fname", "group_lname"}) {
                    if (attachment.has(strKey))
                        mmsObject.put(strKey, attachment.get(strKey));
                }
                JSONArray files = new JSONArray();
                files.put(attachment);
                mmsObject.put("msg", files);
            }
            storeOutGoingMessage(strSid, strTeamName, mmsObject.toString(), iMsgType, iDirect, "", "", "", iRole, "", strPhNumber, strCid);
            // Only the file uploads now. The SMS goes from onUploadingDone once the file in the
            // wrapper's msg list has completed set.
            MediaUploadHandler.getInstance().uploadAttachment(attachment.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOutGoingMMS] Exception : " + e);
        }
    }

    /**
     * Sends a failed or edited SMS again: the stored row gets a new client id and text and goes
     * back to pending.
     */
    public void onReSendSMS(Context context, ContentValues smsCVObj) {
        try {
            String strSid = smsCVObj.containsKey("sid") && smsCVObj.getAsString("sid") != null ? smsCVObj.getAsString("sid") : "";
            String strSMsgId = smsCVObj.getAsString("smsgid");
            String strMessage = smsCVObj.getAsString("msg");
            int iMsgType = smsCVObj.containsKey("msgtype") ? smsCVObj.getAsInteger("msgtype") : 50;
            String strPhNumber = smsCVObj.containsKey("phnumber") ? smsCVObj.getAsString("phnumber") : "";
            // With no phnumber on the row, the number comes from the normalized 'to' field of the
            // SMS JSON.
            if ((strPhNumber == null || strPhNumber.isEmpty()) && isJsonObject(strMessage)) {
                JSONObject msgObject = new JSONObject(strMessage);
                if (msgObject.has("to"))
                    strPhNumber = ContactsHandler.getInstance().getNormalizedNumber(msgObject.getString("to"));
            }
            String strCid = getClientId();
            // A message the server knows (smsgid set) gets the new cid and text in place. An
            // unsent one is deleted by its old cid and stored again under the new cid.
            if (strSMsgId != null && !strSMsgId.isEmpty()) {
                String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_UPDATE_SMS_RETRY_CLIENTID_QUERY, new String[]{strCid,
                        UCCDBHandler.getInstance().getEscapeString(APPMediator.getInstance().encodeToBase64(strMessage)),
                        UCCDBHandler.getInstance().getEscapeString(strSid), UCCDBHandler.getInstance().getEscapeString(strSMsgId)});
                UCCDBOperations.getInstance().executeQuery(strQuery, null);
            } else {
                String strOldCid = smsCVObj.getAsString("cid");
                UCCDBOperations.getInstance().executeQuery(QUERY_PENDING_MESSAGE_DELETE, new String[]{strOldCid == null ? "" : strOldCid});
                storeOutGoingMessage(strSid, smsCVObj.getAsString("tname"), strMessage, iMsgType, smsCVObj.containsKey("direct") ? smsCVObj.getAsInteger("direct") : 1,
                        "", "", "", 0, "", strPhNumber, strCid);
            }
            // The loaded row is matched by its old ids before they change, then reset to pending
            // with the new cid, so the 506 for that cid finds it.
            for (ContentValues cv : groupChatHistoryList) {
                if (isSameRow(cv, smsCVObj)) {
                    cv.put("cid", strCid);
                    cv.put("smsgid", "");
                    cv.put("msg", strMessage);
                    cv.put("sms_status", 0);
                    cv.put("sent_status", 0);
                    break;
                }
            }
            sendMessageToServer(strSid, strMessage, strCid, iMsgType, "", "", "", strPhNumber, null);
            // The notice goes to the sid, or to the number for a number chat, the same id the
            // window is opened with.
            WSNotification.getInstance().sendNotification("notification_update_group_chat_message_sent_status", strSid.isEmpty() ? strPhNumber : strSid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReSendSMS] Exception : " + e);
        }
    }

    /**
     * At stream end every stored message still pending is sent again; the server drops repeats by
     * client id.
     */
    public void sendPendingMessages() {
        try {
            // The archiveid setting is passed as the query argument.
            ArrayList<ContentValues> pending = UCCDBOperations.getInstance().getChatHistory(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_PENDING_ALL_SELECT,
                    "" + WSSharePreferences.getInstance().getIntParam("archiveid"));
            for (ContentValues cv : pending) {
                int iMsgType = cv.getAsInteger("msgtype");
                String strMessage = cv.getAsString("msg");
                // An attachment is sent only after its upload; until then it stays pending.
                if (isAttachmentType(iMsgType) && !isAttachmentUploaded(strMessage, iMsgType)) {
                    continue;
                }
                if (cv.containsKey("privilege") && "1".equals(cv.getAsString("privilege"))) {
                    // Read-only members cannot post.
                    continue;
                }
                JSONObject jObj = new JSONObject();
                if (cv.containsKey("private_id") && cv.getAsString("private_id") != null)
                    jObj.put("private_id", cv.getAsString("private_id"));
                // Attachments lose their local url and transfer flags before sending, as in
                // onUploadingDone. Missing shareid, commentvia and phnumber become empty strings.
                sendMessageToServer(cv.getAsString("sid"), isAttachmentType(iMsgType) ? withoutLocalPaths(strMessage) : strMessage, cv.getAsString("cid"), iMsgType,
                        cv.containsKey("shareid") ? cv.getAsString("shareid") : "", cv.getAsString("extramsg"),
                        cv.containsKey("commentvia") ? cv.getAsString("commentvia") : "",
                        cv.containsKey("phnumber") ? cv.getAsString("phnumber") : "", jObj);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendPendingMessages] Exception : " + e);
        }
    }

    private boolean isAttachmentType(int iMsgType) {
        // The same types as the attachment cases of getMsgTypeForChat: file messages, thread
        // files, MMS (51), and session files 222 and 223.
        return iMsgType == 10 || iMsgType == 11 || iMsgType == 24 || iMsgType == 25 || iMsgType == 51 || iMsgType == 222 || iMsgType == 223;
    }

    private boolean isAttachmentUploaded(String strMessage, int iMsgType) {
        try {
            String strFiles = strMessage;
            // For MMS, the files in the wrapper's msg array are checked, not the wrapper itself.
            if (iMsgType == 51 && isJsonObject(strMessage))
                strFiles = new JSONObject(strMessage).getJSONArray("msg").toString();
            if (isMultiAttachment(strFiles))
                return getCompleteStatusForMultiAttachment(strFiles);
            // A single file is uploaded only when completed is true. Any parse error counts as not
            // uploaded, so the message stays held back.
            JSONObject jsonObject = new JSONObject(strFiles);
            return jsonObject.has("completed") && jsonObject.getBoolean("completed");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isAttachmentUploaded] Exception : " + e);
        }
        return false;
    }

    /**
     * Removes the keys the transfer queues add for their own use.
     */
    private JSONObject cleanTransferObject(JSONObject jsonObject, String strQueueKey) {
        try {
            // The key named after the transfer's own id is removed first, then the shared
            // bookkeeping keys.
            if (strQueueKey != null)
                jsonObject.remove(strQueueKey);
            for (String strKey : new String[]{"sentdata", "recvdata", "uid", "retrycount", "serverurl", "serverlink", "operationtype"}) {
                jsonObject.remove(strKey);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[cleanTransferObject] Exception : " + e);
        }
        return jsonObject;
    }

    /**
     * Puts the finished (or failed) file into its message. A multi attachment file is keyed
     * cid_index; strKey without an index replaces the whole message (or the MMS file list).
     */
    private String replaceAttachmentInMessage(String strMessage, int iMsgType, String strKey, String strBaseKey, JSONObject file) throws Exception {
        int iIndex = 0;
        if (!strKey.equals(strBaseKey))
            iIndex = Integer.parseInt(strKey.substring(strBaseKey.length() + 1));
        if (iMsgType == 51 && isJsonObject(strMessage)) {
            JSONObject mmsObject = new JSONObject(strMessage);
            JSONArray files = mmsObject.getJSONArray("msg");
            // put at an index replaces that slot, and org.json pads with nulls when the index is
            // past the end.
            files.put(iIndex, file);
            mmsObject.put("msg", files);
            return mmsObject.toString();
        }
        if (isMultiAttachment(strMessage)) {
            JSONArray files = new JSONArray(strMessage);
            files.put(iIndex, file);
            return files.toString();
        }
        // A single file replaces the whole message.
        return file.toString();
    }

    /**
     * MediaUploadHandler reports a finished upload. The message is updated and, once all its files
     * are up, sent.
     */
    public void onUploadingDone(String strName, String strClientId, String strMessage, boolean bIsFailed) {
        try {
            String strBaseCid = strClientId;
            ArrayList<ContentValues> rows = UCCDBOperations.getInstance().getChatHistory(QUERY_GROUP_CHAT_WITH_CID_LOCAL, strBaseCid);
            // The cid is first tried as given, then with its last '_' part cut off: '1700_1' finds
            // no row and falls back to '1700'.
            if (rows.size() == 0 && strClientId.lastIndexOf("_") > 0) {
                strBaseCid = strClientId.substring(0, strClientId.lastIndexOf("_"));
                rows = UCCDBOperations.getInstance().getChatHistory(QUERY_GROUP_CHAT_WITH_CID_LOCAL, strBaseCid);
            }
            if (rows.size() == 0) {
                WSLog.writeErrLog(TAG, "[onUploadingDone] No pending message for cid " + strClientId);
                return;
            }
            ContentValues row = rows.get(0);
            int iMsgType = row.getAsInteger("msgtype");
            // The transfer keys are removed and the result flags set, so the stored file shows
            // whether it finished or failed.
            JSONObject file = cleanTransferObject(new JSONObject(strMessage), strClientId);
            file.put("completed", !bIsFailed);
            if (bIsFailed)
                file.put("error", true);
            else
                file.remove("error");
            String strNewMessage = replaceAttachmentInMessage(row.getAsString("msg"), iMsgType, strClientId, strBaseCid, file);
            // The message is stored Base64-encoded, like every msg column, under the base cid.
            UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_UPDATE_ATTACHMENT_STATUS_OB_QUERY,
                    new String[]{APPMediator.getInstance().encodeToBase64(strNewMessage), strBaseCid});
            updateMessageOfLoadedRows(strBaseCid, null, strNewMessage);

            // The message is sent only when this file did not fail and every file is completed. A
            // failed file keeps the row pending, marked with error.
            if (!bIsFailed && isAttachmentUploaded(strNewMessage, iMsgType)) {
                JSONObject jObj = new JSONObject();
                if (row.containsKey("private_id") && row.getAsString("private_id") != null)
                    jObj.put("private_id", row.getAsString("private_id"));
                // The send uses the base cid the pending row carries, so the 506 reply finds it.
                // Receivers get the message without local paths.
                sendMessageToServer(row.getAsString("sid"), withoutLocalPaths(strNewMessage), strBaseCid, iMsgType, row.getAsString("shareid"),
                        row.getAsString("extramsg"), row.getAsString("commentvia"), row.getAsString("phnumber"), jObj);
            }
            String strCommentVia = row.getAsString("commentvia");
            if (strCommentVia != null && !strCommentVia.isEmpty())
                WSNotification.getInstance().sendNotification("notification_update_attachment_status", strCommentVia);
            // strName is the name prepareAttachment set, the sid or number of the chat, so that
            // window redraws.
            WSNotification.getInstance().sendNotification("notification_update_attachment_status", strName);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onUploadingDone] Exception : " + e);
        }
    }

    /**
     * The message as the other members get it: without the "url" of each file, which is a path on
     * this device only (the receivers' rows take a "url" before their own download path), nor its
     * transfer state on this device ("completed", "upload", "error"): each receiver downloads it
     * itself. The sender's own row keeps them.
     */
    private String withoutLocalPaths(String strMessage) {
        try {
            // An MMS wrapper loses the keys both at its top level and in each file of its msg
            // list.
            if (isJsonObject(strMessage)) {
                JSONObject jsonObject = withoutLocalKeys(new JSONObject(strMessage));
                if (jsonObject.optJSONArray("msg") != null) {
                    JSONArray files = jsonObject.getJSONArray("msg");
                    for (int i = 0; i < files.length(); i++) {
                        if (files.optJSONObject(i) != null)
                            withoutLocalKeys(files.getJSONObject(i));
                    }
                }
                return jsonObject.toString();
            }
            if (isMultiAttachment(strMessage)) {
                JSONArray files = new JSONArray(strMessage);
                for (int i = 0; i < files.length(); i++) {
                    if (files.optJSONObject(i) != null)
                        withoutLocalKeys(files.getJSONObject(i));
                }
                return files.toString();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[withoutLocalPaths] Exception : " + e);
        }
        return strMessage;
    }

    private JSONObject withoutLocalKeys(JSONObject file) {
        for (String strKey : new String[]{"url", "completed", "upload", "error"})
            file.remove(strKey);
        return file;
    }

    /**
     * The received message with each file's download key (smsgid, or smsgid_index in a multi
     * attachment) as its "smsgid": the rows build the file's local path Media/name_key.ext from it.
     */
    private String withMessageId(String strMessage, String strSMsgId) {
        try {
            if (isMultiAttachment(strMessage)) {
                JSONArray files = new JSONArray(strMessage);
                // Each file gets its own key: smsgid 900 with two files gives 900_0 and 900_1.
                for (int i = 0; i < files.length(); i++)
                    files.getJSONObject(i).put("smsgid", strSMsgId + "_" + i);
                return files.toString();
            }
            JSONObject jsonObject = new JSONObject(strMessage);
            // A single object without filename, such as a location, is returned unchanged.
            if (jsonObject.has("filename"))
                return jsonObject.put("smsgid", strSMsgId).toString();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[withMessageId] Exception : " + e);
        }
        return strMessage;
    }

    /**
     * MediaDownloadHandler reports a finished download of message strSMsgId (smsgid_index for one
     * file of a multi attachment).
     */
    public void onDownloadingDone(String strName, String strSMsgId, String strMessage) {
        try {
            String strBaseId = strSMsgId;
            ArrayList<ContentValues> rows = UCCDBOperations.getInstance().getChatHistory(QUERY_GROUP_CHAT_WITH_SMSGID_LOCAL, strBaseId);
            if (rows.size() == 0 && strSMsgId.lastIndexOf("_") > 0) {
                strBaseId = strSMsgId.substring(0, strSMsgId.lastIndexOf("_"));
                rows = UCCDBOperations.getInstance().getChatHistory(QUERY_GROUP_CHAT_WITH_SMSGID_LOCAL, strBaseId);
            }
            if (rows.size() == 0) {
                WSLog.writeErrLog(TAG, "[onDownloadingDone] No message for smsgid " + strSMsgId);
                return;
            }
            ContentValues row = rows.get(0);
            int iMsgType = row.getAsInteger("msgtype");
            JSONObject file = cleanTransferObject(new JSONObject(strMessage), strSMsgId);
            // The name key is dropped along with the transfer keys before the file goes back into
            // the message.
            file.remove("name");
            String strNewMessage = replaceAttachmentInMessage(row.getAsString("msg"), iMsgType, strSMsgId, strBaseId, file);
            // This update is keyed by smsgid, since received messages have no local cid. Its guard
            // never touches pending rows.
            UCCDBOperations.getInstance().executeQuery(QUERY_ATTACHMENT_MESSAGE_UPDATE, new String[]{APPMediator.getInstance().encodeToBase64(strNewMessage), strBaseId});
            updateMessageOfLoadedRows(null, strBaseId, strNewMessage);

            String strCommentVia = row.getAsString("commentvia");
            if (strCommentVia != null && !strCommentVia.isEmpty())
                WSNotification.getInstance().sendNotification("notification_update_attachment_status", strCommentVia);
            // When the file belongs to the open thread's commented message, the thread redraws
            // too.
            if (strBaseId.equalsIgnoreCase(getCommentId()))
                WSNotification.getInstance().sendNotification("notification_update_attachment_status", strBaseId);
            WSNotification.getInstance().sendNotification("notification_update_attachment_status", strName);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDownloadingDone] Exception : " + e);
        }
    }

    /**
     * Changes the msg of the loaded rows (and of the open comment's original) matching the client
     * id or smsgid.
     */
    private void updateMessageOfLoadedRows(String strCid, String strSMsgId, String strMessage) {
        try {
            // One list covers both loaded lists and the original, so a single loop updates them
            // all. The rows are the same objects, so the change lands in each list.
            ArrayList<ContentValues> rows = new ArrayList<>();
            rows.addAll(groupChatHistoryList);
            rows.addAll(commentsChatHistoryList);
            ContentValues original = StreamStore.getInstance().commentOriginalContenentValues;
            if (original != null)
                rows.add(original);
            for (ContentValues cv : rows) {
                boolean bIsMatch = false;
                // Either id may match. Pass null to skip that id.
                if (strCid != null && cv.containsKey("cid") && strCid.equals(cv.getAsString("cid")))
                    bIsMatch = true;
                if (strSMsgId != null && cv.containsKey("smsgid") && strSMsgId.equals(cv.getAsString("smsgid")))
                    bIsMatch = true;
                if (bIsMatch)
                    cv.put("msg", strMessage);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateMessageOfLoadedRows] Exception : " + e);
        }
    }

    private ArrayList<String> locationDownloads = new ArrayList<>();

    /**
     * Fetches the static map of a location message into Media/<smsgid>.png and tells the window to
     * redraw. Each map is asked for once per session, so a failed fetch is not repeated on every
     * redraw.
     */
    public void downloadLocation(final ContentValues cvObj) {
        try {
            final String strSMsgId = cvObj.getAsString("smsgid");
            if (strSMsgId == null || strSMsgId.isEmpty())
                return;
            synchronized (locationDownloads) {
                // The smsgid is marked before the fetch starts, so a second redraw in the meantime
                // starts no second fetch.
                if (locationDownloads.contains(strSMsgId))
                    return;
                locationDownloads.add(strSMsgId);
            }
            // A message without both coordinate keys throws here. It is logged, and its smsgid
            // stays marked.
            JSONObject location = new JSONObject(cvObj.getAsString("msg"));
            // The static map image is centered and marked on the same point, at zoom 15 and 300 by
            // 250 pixels.
            final String strUrl = "http://maps.google.com/maps/api/staticmap?center=" + location.getDouble("lattitude") + "," + location.getDouble("langittude")
                    + "&zoom=15&size=300x250&sensor=false&markers=" + location.getDouble("lattitude") + "," + location.getDouble("langittude");
            final String strSid = cvObj.getAsString("sid");
            final String strCommentVia = cvObj.containsKey("commentvia") ? cvObj.getAsString("commentvia") : "";
            APPMediator.getInstance().getThreadPoolExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    InputStream input = null;
                    FileOutputStream output = null;
                    try {
                        String strFolder = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Media/";
                        // mkdirs creates the Media folder on first use, and does nothing when it
                        // already exists.
                        new File(strFolder).mkdirs();
                        HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(15000);
                        // Any answer but 200 leaves no file and sends no notice. The finally block
                        // then has no streams to close.
                        if (connection.getResponseCode() != 200)
                            return;
                        input = connection.getInputStream();
                        File file = new File(strFolder + strSMsgId + ".png");
                        output = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        int iRead;
                        while ((iRead = input.read(buffer)) != -1) {
                            output.write(buffer, 0, iRead);
                        }
                        // The window, and the thread when there is one, are told only after the
                        // whole image is written.
                        output.flush();
                        WSNotification.getInstance().sendNotification("notification_update_location_status", strSid);
                        if (strCommentVia != null && !strCommentVia.isEmpty())
                            WSNotification.getInstance().sendNotification("notification_update_location_status", strCommentVia);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[downloadLocation] Exception : " + e);
                    } finally {
                        try {
                            if (input != null)
                                input.close();
                            if (output != null)
                                output.close();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[downloadLocation] Exception : " + e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Server replies to sent messages
    // ------------------------------------------------------------------------------------------

    /**
     * 506: the server stored a sent message. It carries the client id and the new smsgid, or with
     * pstream 1 a list of them in msginfo.
     */
    public void onOutGoingMessageResponse(XMLParser xmlParser) {
        try {
            String strPStream = xmlParser.getData("Message", "pstream");
            if (strPStream != null && strPStream.equalsIgnoreCase("1")) {
                int iCount = xmlParser.getListCount("Message", "count");
                // The msginfo entries are read from index 0 to iCount inclusive, like the other
                // list readers in this class.
                for (int i = 0; i <= iCount; i++) {
                    processOutGoingResponse(getMessageValue(xmlParser, i, "sid"), getMessageValue(xmlParser, i, "cid"),
                            getMessageValue(xmlParser, i, "smsgid"), getMessageValue(xmlParser, i, "role"),
                            getMessageValue(xmlParser, i, "noofcomments"));
                }
                return;
            }
            // In a single reply the cid may sit at the top level or inside msginfo.
            String strCid = xmlParser.getData("Message", "cid");
            if (strCid.isEmpty())
                strCid = xmlParser.getData("Message.msginfo", "cid");
            processOutGoingResponse(xmlParser.getData("Message", "sid"), strCid, xmlParser.getData("Message", "smsgid"),
                    xmlParser.getData("Message", "role"), xmlParser.getData("Message", "noofcomments"));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOutGoingMessageResponse] Exception : " + e);
        }
    }

    /**
     * Reads a field of message index, or of the single message when index is -1.
     */
    private String getMessageValue(XMLParser xmlParser, int index, String strKey) {
        if (index < 0)
            return xmlParser.getData("Message", strKey);
        return xmlParser.getPendingData(index, "Message.msginfo", strKey);
    }

    private void processOutGoingResponse(String strSid, String strCid, String strSMsgId, String strRole, String strNoOfComments) {
        try {
            // Without both ids the row can be neither matched nor given its server id, so nothing
            // changes.
            if (strCid == null || strCid.isEmpty() || strSMsgId == null || strSMsgId.isEmpty())
                return;
            ArrayList<ContentValues> rows = UCCDBOperations.getInstance().getChatHistory(QUERY_GROUP_CHAT_WITH_CID_LOCAL, strCid);
            ContentValues row = rows.size() > 0 ? rows.get(0) : null;
            String strPhNumber = "";
            String strCommentVia = "";
            int iMsgType = -1;
            String strRowRole = "0";
            if (row != null) {
                // Fields missing from the reply are taken from the stored row: sid, phone number,
                // thread and role.
                if (strSid == null || strSid.isEmpty())
                    strSid = row.getAsString("sid");
                strPhNumber = row.containsKey("phnumber") && row.getAsString("phnumber") != null ? row.getAsString("phnumber") : "";
                strCommentVia = row.containsKey("commentvia") && row.getAsString("commentvia") != null ? row.getAsString("commentvia") : "";
                iMsgType = row.getAsInteger("msgtype");
                strRowRole = row.containsKey("role") && row.getAsString("role") != null ? row.getAsString("role") : "0";
            }
            int iRole;
            try {
                // The server's role is used first. An empty one falls back to the stored role, and
                // a value that is not a number becomes 0.
                iRole = Integer.parseInt((strRole == null || strRole.isEmpty()) ? strRowRole : strRole);
            } catch (Exception e) {
                iRole = 0;
            }
            // No sid but a phone number means a number chat, which is updated by its own table
            // path.
            if ((strSid == null || strSid.isEmpty()) && !strPhNumber.isEmpty()) {
                UCCDBHandler.getInstance().updateNonStreamChatTime(strSMsgId, strCid, true, iRole, "506");
            } else {
                UCCDBHandler.getInstance().updateGroupChatTime(strSid, strSMsgId, strCid, true, iRole, "506");
            }

            ArrayList<ContentValues> loaded = new ArrayList<>();
            loaded.addAll(groupChatHistoryList);
            loaded.addAll(commentsChatHistoryList);
            // The loaded rows take the server id and drop the cid, so isSameRow now matches them
            // by smsgid.
            for (ContentValues cv : loaded) {
                if (cv.containsKey("cid") && strCid.equals(cv.getAsString("cid"))) {
                    cv.put("smsgid", strSMsgId);
                    cv.put("sent_status", 1);
                    cv.put("role", iRole);
                    cv.put("cid", "");
                }
            }

            // A new comment raises the comment count of the message it belongs to.
            if (!strCommentVia.isEmpty() && ((iMsgType >= 20 && iMsgType < 30 && iMsgType != 21 && iMsgType != 22) || (iMsgType >= 220 && iMsgType <= 230))) {
                // Likes and unlikes (21, 22) are excluded from the count. A noofcomments that is
                // missing or not a number falls back to the stored count plus one.
                int iCount;
                try {
                    iCount = Integer.parseInt(strNoOfComments);
                } catch (Exception e) {
                    iCount = UCCDBHandler.getInstance().getCommentsCount(strCommentVia) + 1;
                }
                UCCDBHandler.getInstance().updateCommentCount(strSid, strCommentVia, iCount, "506");
            }

            Integer iQueuedType;
            synchronized (responseQueue) {
                iQueuedType = responseQueue.remove(strCid);
            }
            // Only type 60 has a follow-up: the ConnectMe handler gets the smsgid of the session
            // start it sent.
            if (iQueuedType != null && iQueuedType == 60) {
                ConnectMeHandler.getInstance().onOutGoingCallResponse(strSMsgId, strCid);
            }

            if (!strCommentVia.isEmpty())
                WSNotification.getInstance().sendNotification("notification_update_comment_chat_message_sent_status", strCommentVia);
            WSNotification.getInstance().sendNotification("notification_update_group_chat_message_sent_status", (strSid == null || strSid.isEmpty()) ? strPhNumber : strSid);
            reloadRecents();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processOutGoingResponse] Exception : " + e);
        }
    }

    /**
     * 508: delivery state of a sent SMS (sms_status 1 sent, -1 failed, with the reason).
     */
    public void onOutGoingSMSResponse(XMLParser xmlParser) {
        try {
            String strSMsgId = xmlParser.getData("Message", "smsgid");
            String strCid = xmlParser.getData("Message", "cid");
            String strSid = xmlParser.getData("Message", "sid");
            String strPhNumber = xmlParser.getData("Message", "phnum");
            String strStatus = xmlParser.getData("Message", "sms_status");
            // sms_status is used first, then status, then '1', so a reply with neither counts as
            // sent.
            if (strStatus.isEmpty())
                strStatus = xmlParser.getData("Message", "status");
            String strReason = xmlParser.getData("Message", "reason");
            if (strStatus.isEmpty())
                strStatus = "1";
            if (!strSMsgId.isEmpty()) {
                // With a server id, the handler updates the row and is told whether it failed.
                // With only a cid, the row is updated here, and the result is recorded for the 508
                // acknowledge.
                UCCDBHandler.getInstance().updateSMSStatus(strSid, strSMsgId, strStatus, strReason, !strStatus.equals("1"), "508");
            } else if (!strCid.isEmpty()) {
                boolean bIsUpdated = UCCDBOperations.getInstance().executeQuery(QUERY_SMS_STATUS_WITH_CID_UPDATE, new String[]{strStatus, strReason, strCid});
                setDataBaseInsertStatus("508", bIsUpdated);
            }
            for (ContentValues cv : groupChatHistoryList) {
                // Loaded rows match by smsgid or by cid, whichever the reply has.
                if ((!strSMsgId.isEmpty() && strSMsgId.equals(cv.getAsString("smsgid"))) || (!strCid.isEmpty() && strCid.equals(cv.getAsString("cid")))) {
                    cv.put("sms_status", strStatus);
                    cv.put("reason", strReason);
                }
            }
            WSNotification.getInstance().sendNotification("notification_update_group_chat_message_sent_status", strSid.isEmpty() ? strPhNumber : strSid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOutGoingSMSResponse] Exception : " + e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Incoming messages
    // ------------------------------------------------------------------------------------------

    /**
     * 504 (bIsEcho false) is a message from someone else, 507 an own message sent from another
     * device. With pstream 1 the message holds the messages that waited on the server; they are
     * stored and acknowledged together.
     */
    public void onIncomingMessage(XMLParser xmlParser, boolean bIsEcho) {
        String strRequestId = bIsEcho ? "507" : "504";
        try {
            String strPStream = xmlParser.getData("Message", "pstream");
            if (strPStream != null && strPStream.equalsIgnoreCase("1")) {
                int iCount = xmlParser.getListCount("Message", "count");
                boolean bIsAnyFailed = false;
                // Every entry stores its result under the same protocol id, and a later success
                // would overwrite a failure. The flag keeps any failure.
                for (int i = 0; i <= iCount; i++) {
                    processIncomingMessage(xmlParser, i, bIsEcho, true, strRequestId);
                    if (Boolean.FALSE.equals(dataBaseInsertStatus.get(strRequestId)))
                        bIsAnyFailed = true;
                }
                // iCount is the last index, so iCount + 1 messages arrived: 2 means three.
                pendingMsgCount += iCount + 1;
                // isSendAckToServer runs first on every pass and clears the stored result. A bulk
                // with no entries (iCount < 0) is still acknowledged.
                if ((isSendAckToServer(strRequestId) && !bIsAnyFailed) || iCount < 0)
                    IMConnector.getInstance().sendBulkACK(xmlParser);
                // The bulk is acknowledged here, or not at all when one of its messages failed to
                // store, so the single ACK is not sent.
                dataBaseInsertStatus.put(strRequestId, false);
            } else {
                processIncomingMessage(xmlParser, -1, bIsEcho, false, strRequestId);
            }
            reloadRecents();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onIncomingMessage] Exception : " + e);
        }
    }

    /**
     * The recents rows changed in the database: the list is read again on the main thread, which
     * then tells the Recents tab and the badge to redraw.
     */
    private void reloadRecents() {
        // Posting to the main looper lets any thread call this. loadRecents always runs on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(() -> RecentChatHandler.getInstance().loadRecents());
    }

    private boolean isWindowOpen(String strSid, String strPhNumber) {
        String strWindowId = getWindowId();
        if (strWindowId == null || strWindowId.isEmpty())
            return false;
        // The sid decides when it is present. The number is compared only for messages without a
        // sid.
        if (strSid != null && !strSid.isEmpty())
            return strWindowId.equalsIgnoreCase(strSid);
        return strPhNumber != null && strWindowId.equalsIgnoreCase(strPhNumber);
    }

    private void processIncomingMessage(XMLParser xmlParser, int index, boolean bIsEcho, boolean bIsPending, String strRequestId) {
        try {
            String strSMsgId = getMessageValue(xmlParser, index, "smsgid");
            String strSid = getMessageValue(xmlParser, index, "sid");
            String strFromUser = getMessageValue(xmlParser, index, "fromuser");
            String strTeamName = getMessageValue(xmlParser, index, "tname");
            String strMessage = getMessageValue(xmlParser, index, "msg");
            String strExtraMsg = getMessageValue(xmlParser, index, "extramsg");
            String strCommentVia = getMessageValue(xmlParser, index, "commentvia");
            String strShareId = getMessageValue(xmlParser, index, "shareid");
            String strPhNumber = getMessageValue(xmlParser, index, "phnum");
            String strPrivateId = getMessageValue(xmlParser, index, "private_id");
            // Missing or non-numeric fields fall back to 0, so a bad msgtype is handled as plain
            // text.
            int iMsgType = parseInt(getMessageValue(xmlParser, index, "msgtype"), 0);
            int iRole = parseInt(getMessageValue(xmlParser, index, "role"), 0);
            int iDirect = parseInt(getMessageValue(xmlParser, index, "direct"), 0);
            if (strPhNumber != null && !strPhNumber.isEmpty())
                strPhNumber = ContactsHandler.getInstance().getNormalizedNumber(strPhNumber);
            // commentvia '0' and a missing commentvia both mean the message is not part of a
            // thread.
            if (strCommentVia == null || strCommentVia.equals("0"))
                strCommentVia = "";
            // A direct message is named after its sender, and a team message after the stored
            // team.
            if (strTeamName == null || strTeamName.isEmpty())
                strTeamName = iDirect == 1 ? strFromUser : ContactsHandler.getInstance().getTeamName(strSid);
            if (strTeamName == null)
                strTeamName = "";

            // A message without smsgid can be neither stored nor checked for repeats. It counts as
            // handled, so the acknowledge still goes out.
            if (strSMsgId == null || strSMsgId.isEmpty()) {
                setDataBaseInsertStatus(strRequestId, true);
                return;
            }

            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            // An echo (507) is always the user's own, and so is a 504 sent by the logged in user.
            boolean bIsOwn = bIsEcho || strFromUser.equalsIgnoreCase(strLoggedInUser);

            // ConnectMe session signals (250, 253 and up) only drive the open session.
            if (iMsgType == 250 || (iMsgType >= 253 && iMsgType < 300)) {
                ConnectMeHandler.getInstance().onConnectMeUpdate(iMsgType, strFromUser, strMessage, strSid, strTeamName, strExtraMsg,
                        strCommentVia, strSMsgId, iDirect, bIsEcho);
                setDataBaseInsertStatus(strRequestId, true);
                return;
            }

            // A repeat delivery of a stored message is acknowledged without adding a second row.
            if (UCCDBHandler.getInstance().isMessageExist(strSMsgId)) {
                setDataBaseInsertStatus(strRequestId, true);
                return;
            }

            // A message counts as read on arrival only if its window is open and the app is in the
            // foreground.
            boolean bIsOpen = isWindowOpen(strSid, strPhNumber) && APPMediator.getInstance().isAppInForeGround();
            boolean bIsRead = bIsOwn || bIsOpen;
            int iUnread = 0;
            if (!bIsRead) {
                // The unread count stored with the row is the current count plus this message: 3
                // unread becomes 4.
                iUnread = (strSid == null || strSid.isEmpty()) ? UCCDBHandler.getInstance().getUnreadCountForNonStream(strPhNumber) + 1
                        : UCCDBHandler.getInstance().getUnreadCountFromGroupChat(strSid) + 1;
            }
            JSONObject jMessage = new JSONObject();
            jMessage.put("private_id", strPrivateId == null ? "" : strPrivateId);
            int iType = bIsOwn ? 0 : 1;
            // Received attachments get their download keys before they are stored.
            if (isAttachmentType(iMsgType))
                strMessage = withMessageId(strMessage, strSMsgId);

            // Thread rows include pins and unpins (90, 91), stored with the pinned message as
            // their commentvia.
            if (!strCommentVia.isEmpty() && (isStoredCommentType(iMsgType) || iMsgType == 90 || iMsgType == 91)) {
                // Likes, unlikes, pins and unpins keep the stored comment count. Other thread
                // messages take noofcomments from the message, or else the stored count plus one.
                int iCommentCount = UCCDBHandler.getInstance().getCommentsCount(strCommentVia);
                if (iMsgType != 21 && iMsgType != 22 && iMsgType != 90 && iMsgType != 91)
                    iCommentCount = parseInt(getMessageValue(xmlParser, index, "noofcomments"), iCommentCount + 1);
                UCCDBHandler.getInstance().insertGroupChatCommentMessage(strTeamName, strSid, strFromUser, strMessage, iType, "", strSMsgId, "",
                        1, iUnread, iMsgType, strCommentVia, strExtraMsg, iCommentCount, iDirect, iRole, strRequestId, jMessage, bIsRead);
                if (iMsgType == 21 || iMsgType == 22) {
                    // When nooflikes is missing it gives -1, which onIncomingLike replaces with a
                    // count it works out itself.
                    onIncomingLike(strSid, strFromUser, strCommentVia, iMsgType == 21, parseInt(getMessageValue(xmlParser, index, "nooflikes"), -1), strRequestId);
                } else if (iMsgType == 90 || iMsgType == 91) {
                    UCCDBHandler.getInstance().updatePinStatus(strSid, strCommentVia, iMsgType, strRequestId);
                } else if (iMsgType == 251 || iMsgType == 252) {
                    ConnectMeHandler.getInstance().onConnectMeUpdate(iMsgType, strFromUser, strMessage, strSid, strTeamName, strExtraMsg,
                            strCommentVia, strSMsgId, iDirect, bIsEcho);
                }
            } else {
                UCCDBHandler.getInstance().insertGroupChatMessage(strTeamName, strSid, strFromUser, strMessage, iType, "", strSMsgId, "",
                        1, iUnread, iMsgType, iDirect, strShareId, strExtraMsg, iRole, bIsEcho ? 507 : 504, strPhNumber, strRequestId, jMessage, bIsRead);
                // Team events (101 to 199) are stored as messages and also change the stored team.
                if (iMsgType > 100 && iMsgType < 200) {
                    onTeamEvent(xmlParser, iMsgType, strSid, strTeamName, strFromUser, strMessage, strRequestId);
                }
            }

            addIncomingRowToOpenList(strSMsgId, strSid, strPhNumber, strCommentVia, iMsgType, bIsOwn);

            // A message read on arrival gets its receipt at once, but only in stream chats.
            if (bIsOpen && !bIsOwn) {
                if (strSid != null && !strSid.isEmpty() && isStreamsUser(strSid))
                    IMConnector.getInstance().sendGroupChatMessageReadStatus(strSMsgId, strSid, null);
            }

            // No notification for own messages, for messages whose window is open, or for messages
            // of a pending bulk.
            if (!bIsOwn && !bIsPending && !bIsOpen) {
                ContentValues notification = new ContentValues();
                notification.put("direct", iDirect == 1);
                notification.put("msgtype", iMsgType);
                notification.put("sid", (strSid == null || strSid.isEmpty()) ? strPhNumber : strSid);
                notification.put("fromuser", strFromUser);
                notification.put("tname", strTeamName);
                notification.put("smsgid", strSMsgId);
                notification.put("role", "" + iRole);
                notification.put("msg", strMessage);
                notification.put("extramsg", strExtraMsg);
                notification.put("type", "" + iType);
                if (strPhNumber != null && !strPhNumber.isEmpty())
                    notification.put("phnumber", strPhNumber);
                // blocknotify is passed on only when the message carries it.
                String strBlockNotify = getMessageValue(xmlParser, index, "blocknotify");
                if (strBlockNotify != null && !strBlockNotify.isEmpty())
                    notification.put("blocknotify", parseInt(strBlockNotify, 0));
                PushNotifications.getInstance().showNotifications(notification, false);
            }
        } catch (Exception e) {
            // Any failure marks the protocol id as failed, so the message is not acknowledged and
            // the server sends it again.
            setDataBaseInsertStatus(strRequestId, false);
            WSLog.writeErrLog(TAG, "[processIncomingMessage] Exception : " + e);
        }
    }

    private int parseInt(String strValue, int iDefault) {
        try {
            if (strValue == null || strValue.trim().isEmpty())
                return iDefault;
            return Integer.parseInt(strValue.trim());
        } catch (Exception e) {
            return iDefault;
        }
    }

    /**
     * Adds a stored incoming row to the open window or comment thread and tells it.
     */
    private void addIncomingRowToOpenList(String strSMsgId, String strSid, String strPhNumber, String strCommentVia, int iMsgType, boolean bIsOwn) {
        try {
            boolean bIsOpenWindow = isWindowOpen(strSid, strPhNumber);
            boolean bIsOpenComment = !strCommentVia.isEmpty() && strCommentVia.equalsIgnoreCase(getCommentId());
            if (!bIsOpenWindow && !bIsOpenComment)
                return;
            // The stored row is read back so it has the same columns as loaded history. Nothing is
            // added when the write did not happen.
            ArrayList<ContentValues> rows = UCCDBOperations.getInstance().getStreamChatHistory(QUERY_GROUP_CHAT_WITH_SMSGID_LOCAL, 1, strSMsgId);
            if (rows.size() == 0)
                return;
            ContentValues row = rows.get(0);
            addRowToOpenList(row);
            if (bIsOpenComment) {
                if (iMsgType == 21 || iMsgType == 22)
                    WSNotification.getInstance().sendNotification("notification_like_update", strCommentVia);
                else
                    WSNotification.getInstance().sendNotification("notification_update_comment_incoming_chat_message", strCommentVia);
            }
            if (bIsOpenWindow) {
                String strWindowId = getWindowId();
                // Only messages from other users enter the unread map, in arrival order.
                if (!bIsOwn)
                    unreadMsgsMap.put(strSMsgId, strSMsgId);
                // For another user's thread message in the open window, the window gets its sid,
                // smsgid and commentvia, so it can update the row the message refers to.
                if (!strCommentVia.isEmpty() && !bIsOwn) {
                    ContentValues countInfo = new ContentValues();
                    countInfo.put("sid", strSid);
                    countInfo.put("smsgid", strSMsgId);
                    countInfo.put("commentvia", strCommentVia);
                    ArrayList<ContentValues> arguments = new ArrayList<>();
                    arguments.add(countInfo);
                    WSNotification.getInstance().sendNotification("notification_update_group_incoming_like_comment_message", strWindowId, arguments);
                }
                WSNotification.getInstance().sendNotification("notification_update_group_incoming_chat_message", strWindowId);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addIncomingRowToOpenList] Exception : " + e);
        }
    }

    /**
     * Like (bIsLike) or unlike of strCommentVia by strFromUser. iLikeCount -1 means the message
     * carried no count and it is worked out here.
     */
    private void onIncomingLike(String strSid, String strFromUser, String strCommentVia, boolean bIsLike, int iLikeCount, String strRequestId) {
        try {
            if (iLikeCount < 0) {
                iLikeCount = UCCDBHandler.getInstance().getLikesCount(strCommentVia);
                // An unlike of a stored count of 0 stays 0, and a like of a stored 5 gives 6.
                iLikeCount = bIsLike ? iLikeCount + 1 : Math.max(0, iLikeCount - 1);
            }
            UCCDBHandler.getInstance().updateLikeCount(strSid, strCommentVia, bIsLike, strFromUser, iLikeCount, strRequestId);
            UCCDBHandler.getInstance().insertLikeMessageInLikesTable(strSid, strFromUser, strCommentVia, getUTCDateTime(), bIsLike ? "1" : "0", strRequestId);
            // When the likes list of this message is open, it is loaded again.
            if (strCommentVia.equalsIgnoreCase(getCommentId()) && StreamStore.getInstance().isLikeStatus())
                loadLikedMembersFromServer(strCommentVia);
            WSNotification.getInstance().sendNotification("notification_like_update", strCommentVia);
            WSNotification.getInstance().sendNotification("notification_reload_group_chat_message", getWindowId());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onIncomingLike] Exception : " + e);
        }
    }

    /**
     * Team events (101-117, 160, 161) change the stored team, its members or contacts as the
     * event says.
     */
    private void onTeamEvent(XMLParser xmlParser, int iMsgType, String strSid, String strTeamName, String strFromUser, String strMessage, String strRequestId) {
        try {
            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            JSONObject jsonObject = isJsonObject(strMessage) ? new JSONObject(strMessage) : new JSONObject();
            // users must be a JSON array when present, and missing gives an empty one.
            // mode_of_join defaults to '0'.
            JSONArray users = jsonObject.has("users") ? jsonObject.getJSONArray("users") : new JSONArray();
            String strModeOfJoin = jsonObject.has("mode_of_join") ? jsonObject.getString("mode_of_join") : "0";
            switch (iMsgType) {
                case 101:
                    ContactsHandler.getInstance().onTeamCreate(strSid, strTeamName, strMessage, strFromUser, strModeOfJoin, strRequestId);
                    loadBuddies(strSid);
                    break;
                case 102:
                    for (int i = 0; i < users.length(); i++) {
                        // Each added user is stored separately with the event's JSON, then the
                        // member list is fetched.
                        ContactsHandler.getInstance().onAddUserToTeam(strSid, strTeamName, users.getString(i), strMessage, false, 0, strModeOfJoin, strRequestId);
                    }
                    loadBuddies(strSid);
                    break;
                case 103:
                    ContactsHandler.getInstance().onRemoveUserFromTeam(strSid, users, strFromUser, strRequestId);
                    break;
                case 104: {
                    // A leave event removes its own sender.
                    JSONArray leaving = new JSONArray();
                    leaving.put(strFromUser);
                    ContactsHandler.getInstance().onRemoveUserFromTeam(strSid, leaving, strFromUser, strRequestId);
                    break;
                }
                case 105:
                    UserImageHandler.getInstance().onUserImageUpdate(strSid);
                    break;
                case 106:
                    ContactsHandler.getInstance().onUpdateTeamName(strSid, jsonObject.has("new_tname") ? jsonObject.getString("new_tname") : strTeamName, strRequestId);
                    break;
                case 107:
                    // 107 and 108 call the same owner update, with 1 and 0.
                    ContactsHandler.getInstance().onUpdateOwner(strSid, strMessage, 1, strRequestId);
                    break;
                case 108:
                    ContactsHandler.getInstance().onUpdateOwner(strSid, strMessage, 0, strRequestId);
                    break;
                case 109:
                    ContactsHandler.getInstance().onUpdateTeamDescription(strSid, jsonObject.has("description") ? jsonObject.getString("description") : strMessage, strRequestId);
                    break;
                case 110:
                    ContactsHandler.getInstance().onTeamPropertiesUpdate(xmlParser, strSid, strMessage, strModeOfJoin, strRequestId);
                    break;
                case 111:
                    ContactsHandler.getInstance().onRemoveUserFromContact(strFromUser, strRequestId);
                    break;
                case 116:
                    DynamicTeamUpdateHandler.getInstance().downloadOtherStreamContactsFromServer();
                    break;
                case 160:
                case 161: {
                    for (int i = 0; i < users.length(); i++) {
                        // Only the logged in user's own privilege is stored: 160 sets '1' and 161
                        // sets '0', and the typing area is told.
                        if (users.getString(i).equalsIgnoreCase(strLoggedInUser)) {
                            String strPrivilege = iMsgType == 160 ? "1" : "0";
                            UCCDBHandler.getInstance().updateReadOnlyPrivilege(strPrivilege, strSid, strLoggedInUser, strRequestId);
                            WSNotification.getInstance().sendNotification("ws_notification_typing_area_update_for_read_only", strSid, new String[]{strPrivilege});
                        }
                    }
                    loadBuddies(strSid);
                    break;
                }
                // Any other team event only fetches the members again.
                default:
                    loadBuddies(strSid);
                    break;
            }
            // These two notices go out for every team event.
            WSNotification.getInstance().sendNotification("notification_update_group_buddies", strSid);
            WSNotification.getInstance().sendNotification("notification_read_hash_tag_users", strSid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onTeamEvent] Exception : " + e);
        }
    }

    /**
     * 514: messages of a chat were read on another device, up to readsmsgid.
     */
    public void onReadGroupChatMessage(XMLParser xmlParser) {
        try {
            String strReadSMsgId = xmlParser.getData("Message", "readsmsgid");
            String strSid = xmlParser.getData("Message", "sid");
            String strPhNumber = xmlParser.getData("Message", "phnum");
            // A number chat is keyed by the normalized number, the same key stored 504 rows use.
            String strChatId = strSid.isEmpty() ? ContactsHandler.getInstance().getNormalizedNumber(strPhNumber) : strSid;
            if (strChatId == null || strChatId.isEmpty() || strReadSMsgId.isEmpty())
                return;
            boolean bIsUpdated;
            if (strSid.isEmpty()) {
                // For number chats every received message is marked read, not only those up to
                // readsmsgid.
                bIsUpdated = UCCDBOperations.getInstance().executeQuery(QUERY_NON_STREAM_CHAT_UPDATE_READ_STATUS, new String[]{strChatId});
            } else {
                bIsUpdated = UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_UPDATE_READ_STATUS_QUERY, new String[]{strSid, strReadSMsgId});
            }
            UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_RECENTCHATS_UNREADMSG_COUNT_UPDATE_READ_IN_PENDING, new String[]{strChatId, strReadSMsgId});
            // The result of the main update decides the 514 acknowledge.
            setDataBaseInsertStatus("514", bIsUpdated);
            PushNotifications.getInstance().clearNotifications(strChatId, strReadSMsgId, false);
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onReadGroupChatMessage] Exception : " + e);
        }
    }

    /**
     * 515: a user was deleted from the account; the contact is marked deleted and its recents
     * rows other than calls and voicemails go.
     */
    public void onUserDeleteFromAccountUpdateDB(XMLParser xmlParser, boolean bIsPending) {
        try {
            String strUser = xmlParser.getData("Message", "user");
            // user names the deleted account, with fromuser as the fallback.
            if (strUser.isEmpty())
                strUser = xmlParser.getData("Message", "fromuser");
            String strSid = xmlParser.getData("Message", "sid");
            // Without a sid in the message, the buddy's sid is looked up for the recents cleanup.
            if (strSid.isEmpty()) {
                ArrayList<ContentValues> list = UCCDBOperations.getInstance().getLocalList(ContactsQuery.SELECT_BUDDY_SID, strUser);
                if (list != null && list.size() > 0)
                    strSid = list.get(0).getAsString("sid");
            }
            boolean bIsUpdated = UCCDBOperations.getInstance().executeQuery(QUERY_DELETED_USER_MESSAGES_UPDATE, new String[]{strUser});
            if (strSid != null && !strSid.isEmpty())
                UCCDBOperations.getInstance().executeQuery(StreamsQuery.DELETE_RECENTS_OF_DELETED_USER, new String[]{strSid});
            setDataBaseInsertStatus("515", bIsUpdated);
            ContactsHandler.getInstance().onRemoveUserFromContact(strUser, "515");
            // During a pending bulk the full recents reload is left out.
            if (!bIsPending)
                WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onUserDeleteFromAccountUpdateDB] Exception : " + e);
        }
    }

    /**
     * 4051: the messages that waited on the server have all been delivered.
     */
    public void onStreamEventEnd() {
        try {
            String strWindowId = getWindowId();
            // Both the window and the open thread are told, each under its own id.
            if (strWindowId != null && !strWindowId.isEmpty())
                WSNotification.getInstance().sendNotification("notification_stream_loading_completed", strWindowId);
            String strCommentId = getCommentId();
            if (strCommentId != null && !strCommentId.isEmpty())
                WSNotification.getInstance().sendNotification("notification_stream_loading_completed", strCommentId);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onStreamEventEnd] Exception : " + e);
        }
    }

    public void clearUnwantedGCMMessages() {
        PushNotifications.getInstance().clearUnwantedGCMMessages();
    }

    /**
     * A push announced a message (504), missed call (523), voicemail (521) or fax (520) while the
     * socket was not connected; the socket is connected so the server hands the waiting messages
     * over.
     */
    public void onIncomingPushMessage(Intent intent, int iProtocolId) {
        try {
            pendingMsgCount++;
            WSLog.writeInfoLog(TAG, "[onIncomingPushMessage] protocol " + iProtocolId + " , smsgid " + intent.getStringExtra("smsgid"));
            // A connect is started only when the socket is down. A connected socket already
            // receives the waiting messages.
            if (!WSWebSocket.getInstance().isConnected())
                APPMediator.getInstance().connectToIM();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onIncomingPushMessage] Exception : " + e);
        }
    }

    /**
     * 511: dynamic updates. The msgtype says what changed; team and contact changes are queued
     * for download.
     */
    public void onDynamicUpdate(XMLParser xmlParser) {
        try {
            // A missing or non-numeric msgtype is 0 and takes the default path below.
            int iMsgType = parseInt(xmlParser.getData("Message", "msgtype"), 0);
            switch (iMsgType) {
                case DynamicUpdateConstants.WS_SMS_GROUP_MSG_TYPE:
                    SMSGroupHandler.getInstance().processDynamicSMSGroupUpdate(xmlParser);
                    return;
                case DynamicUpdateConstants.WS_SPEED_DIAL_UPDATE_MSGTYPE:
                    sendReqToGetOrSaveSpeedDialDetails(4, null);
                    // A speed dial change is fetched as a read (request 4) of the whole list.
                    setDataBaseInsertStatus("511", true);
                    return;
                case DynamicUpdateConstants.WS_ULM_CALL_MONITOR_FROM_MSG_TYPE:
                    ULMHandler.getInstance().processDynamicULMCallMonitorFrom(xmlParser);
                    setDataBaseInsertStatus("511", true);
                    return;
                case DynamicUpdateConstants.WS_ULM_QUEUE_FILTER_SAVE_MSG_TYPE:
                    ULMHandler.getInstance().processDynamicULMQueueFilterSaveChanges(xmlParser);
                    setDataBaseInsertStatus("511", true);
                    return;
                case 41: // a voicemail's read state or deletion, applied on the server
                    // No status is recorded here. CommunicationsHandler is given '511' as the
                    // request id.
                    CommunicationsHandler.getInstance().updateVoiceMailStatus(xmlParser.getData("Message", "msg"), "511");
                    return;
                default:
                    break;
            }
            JSONObject update = new JSONObject();
            String strSid = xmlParser.getData("Message", "sid");
            String strBuddyName = xmlParser.getData("Message", "buddyname");
            if (strBuddyName.isEmpty())
                strBuddyName = xmlParser.getData("Message", "user");
            // buddyname, else user, names a contact change. With neither, a sid alone queues a
            // change of the team list.
            if (!strBuddyName.isEmpty()) {
                update.put("dynamic_event", DynamicUpdateConstants.CONTACT);
                update.put("sid", strSid);
                update.put("buddyname", strBuddyName);
                String strStatus = xmlParser.getData("Message", "status");
                if (!strStatus.isEmpty())
                    update.put("status", strStatus);
                DynamicUpdateHandler.getInstance().addToList(update);
            } else if (!strSid.isEmpty()) {
                update.put("dynamic_event", DynamicUpdateConstants.TEAM_LIST);
                update.put("sid", strSid);
                DynamicUpdateHandler.getInstance().addToList(update);
            }
            // Queuing counts as handled. The download runs later.
            setDataBaseInsertStatus("511", true);
        } catch (Exception e) {
            setDataBaseInsertStatus("511", false);
            WSLog.writeErrLog(TAG, "[onDynamicUpdate] Exception : " + e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Edit, delete and caption
    // ------------------------------------------------------------------------------------------

    /**
     * 540: a message was edited.
     */
    public void updateMessage(XMLParser xmlParser) {
        try {
            // 540 edits always pass is_edited '1', and '540' as the request id for the
            // acknowledge.
            processToUpdateMessage(xmlParser.getData("Message", "smsgid"), xmlParser.getData("Message", "msg"), xmlParser.getData("Message", "sid"),
                    xmlParser.getData("Message", "extramsg"), "1", "540");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateMessage] Exception : " + e);
        }
    }

    /**
     * 541: a message was deleted.
     */
    public void deleteMessage(XMLParser xmlParser) {
        try {
            // A missing noofcomments becomes -1, which proceedToDeleteMessage replaces with the
            // stored count minus one.
            proceedToDeleteMessage(xmlParser.getData("Message", "smsgid"), xmlParser.getData("Message", "sid"),
                    parseInt(xmlParser.getData("Message", "noofcomments"), -1), xmlParser.getData("Message", "commentvia"), "541");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[deleteMessage] Exception : " + e);
        }
    }

    /**
     * 542: the caption of an attachment was added, edited or removed; msg is the new attachment
     * JSON.
     */
    public void updateCaption(XMLParser xmlParser) {
        try {
            String strSMsgId = xmlParser.getData("Message", "smsgid");
            String strMessage = xmlParser.getData("Message", "msg");
            String strSid = xmlParser.getData("Message", "sid");
            String strIsEdited = xmlParser.getData("Message", "is_edited");
            // A missing is_edited counts as edited.
            boolean bIsUpdated = updateCaptionOfMessage(strSMsgId, strMessage, strIsEdited.isEmpty() ? "1" : strIsEdited);
            setDataBaseInsertStatus("542", bIsUpdated);
            WSNotification.getInstance().sendNotification("ws_notification_on_message_updated", strSid);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateCaption] Exception : " + e);
        }
    }

    private boolean updateCaptionOfMessage(String strSMsgId, String strMessage, String strIsEdited) {
        // The smsgid is bound twice, so the update covers both the message and the rows that
        // re-share it.
        boolean bIsUpdated = UCCDBOperations.getInstance().executeQuery(QUERY_CAPTION_UPDATE,
                new String[]{APPMediator.getInstance().encodeToBase64(strMessage), strIsEdited, strSMsgId, strSMsgId});
        ArrayList<ContentValues> rows = new ArrayList<>();
        rows.addAll(groupChatHistoryList);
        rows.addAll(commentsChatHistoryList);
        if (StreamStore.getInstance().commentOriginalContenentValues != null)
            rows.add(StreamStore.getInstance().commentOriginalContenentValues);
        for (ContentValues cv : rows) {
            if (strSMsgId.equals(cv.getAsString("smsgid")) || (cv.containsKey("shareid") && strSMsgId.equals(cv.getAsString("shareid")))) {
                cv.put("msg", strMessage);
                cv.put("is_edited", strIsEdited);
            }
        }
        return bIsUpdated;
    }

    /**
     * Writes the edited text of strSMsgId (and of its re-shares) to the messages, the recents and
     * the copies its comments hold, and redraws.
     */
    public void processToUpdateMessage(String strSMsgId, String strMessage, String strSid, String strExtraMsg, String strIsEdited, String strRequestId) {
        try {
            if (strSMsgId == null || strSMsgId.isEmpty())
                return;
            // The text is encoded and escaped because it is formatted into the query. The ids are
            // bound as arguments.
            String strEncoded = UCCDBHandler.getInstance().getEscapeString(APPMediator.getInstance().encodeToBase64(strMessage));
            String strEdited = (strIsEdited == null || strIsEdited.isEmpty()) ? "1" : strIsEdited;
            // The same change goes to the message rows and to the recents row.
            boolean bIsUpdated = UCCDBOperations.getInstance().executeQuery(WSUtil.doFormat(StreamsQuery.UPDATE_MESSAGE,
                    new String[]{strEncoded, strEdited}), new String[]{strSMsgId, strSMsgId});
            UCCDBOperations.getInstance().executeQuery(WSUtil.doFormat(StreamsQuery.UPDATE_RECENT_MESSAGE,
                    new String[]{strEncoded, strEdited}), new String[]{strSMsgId, strSMsgId});

            // Comments keep a copy of the commented message in their extramsg.
            String strCommentCopy = null;
            // One comment's extramsg is read as a template. Every comment of the message then gets
            // the edited copy.
            ArrayList<ContentValues> comments = UCCDBOperations.getInstance().getChatHistory(
                    "SELECT extramsg FROM WS_UCC_STREAMCHAT_MESSAGES WHERE commentvia = ? LIMIT 1", strSMsgId);
            if (comments.size() > 0 && isJsonObject(comments.get(0).getAsString("extramsg"))) {
                JSONObject copy = new JSONObject(comments.get(0).getAsString("extramsg"));
                copy.put("msg", strMessage);
                copy.put("is_edited", strEdited);
                strCommentCopy = copy.toString();
                UCCDBOperations.getInstance().executeQuery(WSUtil.doFormat(StreamsQuery.UPDATE_EXTRA_MESSAGE,
                        new String[]{UCCDBHandler.getInstance().getEscapeString(APPMediator.getInstance().encodeToBase64(strCommentCopy))}), new String[]{strSMsgId});
            }
            // The acknowledge status follows the message update only.
            setDataBaseInsertStatus(strRequestId, bIsUpdated);

            ArrayList<ContentValues> rows = new ArrayList<>();
            rows.addAll(groupChatHistoryList);
            rows.addAll(commentsChatHistoryList);
            if (StreamStore.getInstance().commentOriginalContenentValues != null)
                rows.add(StreamStore.getInstance().commentOriginalContenentValues);
            // The loaded rows follow the database: the message and its re-shares get the new text,
            // and its comments the new copy.
            for (ContentValues cv : rows) {
                if (strSMsgId.equals(cv.getAsString("smsgid")) || (cv.containsKey("shareid") && strSMsgId.equals(cv.getAsString("shareid")))) {
                    cv.put("msg", strMessage);
                    cv.put("is_edited", strEdited);
                }
                if (strCommentCopy != null && cv.containsKey("commentvia") && strSMsgId.equals(cv.getAsString("commentvia")))
                    cv.put("extramsg", strCommentCopy);
            }
            PushNotifications.getInstance().updateMessageInNotifications(strSid, strSMsgId, strMessage);
            WSNotification.getInstance().sendNotification("ws_notification_on_message_updated", strSid);
            // The thread gets the request id, the smsgid, the new text and the copy, or the given
            // extramsg when no comment exists.
            WSNotification.getInstance().sendNotification("notification_on_comment_message_updated", strSid,
                    new String[]{strRequestId, strSMsgId, strMessage, strCommentCopy == null ? (strExtraMsg == null ? "" : strExtraMsg) : strCommentCopy});
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processToUpdateMessage] Exception : " + e);
        }
    }

    /**
     * Removes strSMsgId, its re-shares and its comments. A deleted comment lowers the comment count
     * of its message (to iNoOfComments when the server sent it).
     */
    public void proceedToDeleteMessage(String strSMsgId, String strSid, int iNoOfComments, String strCommentVia, String strRequestId) {
        try {
            if (strSMsgId == null || strSMsgId.isEmpty())
                return;
            // The stored row is read before deleting. It gives the type for the log and fills in a
            // missing sid or thread.
            ArrayList<ContentValues> stored = UCCDBOperations.getInstance().getChatHistory(QUERY_GROUP_CHAT_WITH_SMSGID_LOCAL, strSMsgId);
            String strMsgType = "0";
            if (stored.size() > 0) {
                ContentValues row = stored.get(0);
                strMsgType = row.getAsString("msgtype");
                if (strSid == null || strSid.isEmpty())
                    strSid = row.getAsString("sid");
                if ((strCommentVia == null || strCommentVia.isEmpty()) && row.getAsString("commentvia") != null)
                    strCommentVia = row.getAsString("commentvia");
            }
            // The id is bound three times, covering the message, its re-shares and its comments,
            // as removeRows does for the lists.
            boolean bIsDeleted = UCCDBOperations.getInstance().executeQuery(StreamsQuery.DELETE_MESSAGE, new String[]{strSMsgId, strSMsgId, strSMsgId});
            setDataBaseInsertStatus(strRequestId, bIsDeleted);
            if (strCommentVia != null && !strCommentVia.isEmpty() && !strCommentVia.equals("0")) {
                // A server count is used as it is. Without one, a stored 5 becomes 4 and 0 stays
                // 0.
                int iCount = iNoOfComments >= 0 ? iNoOfComments : Math.max(0, UCCDBHandler.getInstance().getCommentsCount(strCommentVia) - 1);
                UCCDBHandler.getInstance().updateCommentCount(strSid, strCommentVia, iCount, strRequestId);
            }
            // The smsgid is passed as both the cid and the smsgid of the recents row that is going
            // away.
            updateRecentEntry(strSid, strSMsgId, strSMsgId, strRequestId);

            removeRows(groupChatHistoryList, strSMsgId);
            removeRows(commentsChatHistoryList, strSMsgId);
            PushNotifications.getInstance().clearNotifications(strSid, strSMsgId, false);

            WSNotification.getInstance().sendNotification("ws_notification_on_message_deleted", strSid);
            WSNotification.getInstance().sendNotification("notification_on_comment_message_deleted", strSid, new String[]{strRequestId, strSMsgId});
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
            WSLog.writeInfoLog(TAG, "[proceedToDeleteMessage] smsgid " + strSMsgId + " msgtype " + strMsgType);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[proceedToDeleteMessage] Exception : " + e);
        }
    }

    private void removeRows(ArrayList<ContentValues> list, String strSMsgId) {
        // An Iterator is used so rows can be removed while the list is walked.
        Iterator<ContentValues> iterator = list.iterator();
        while (iterator.hasNext()) {
            ContentValues cv = iterator.next();
            if (strSMsgId.equals(cv.getAsString("smsgid")) || (cv.containsKey("shareid") && strSMsgId.equals(cv.getAsString("shareid")))
                    || (cv.containsKey("commentvia") && strSMsgId.equals(cv.getAsString("commentvia"))))
                iterator.remove();
        }
    }

    /**
     * Rebuilds the recents row of strSid from its newest remaining message, else its newest call
     * or voicemail, else removes it. strSMsgId / strCid name the row that is going away.
     */
    public void updateRecentEntry(String strSid, String strCid, String strSMsgId, String strRequestId) {
        try {
            if (strSid == null || strSid.isEmpty())
                return;
            String strUnreadCount = "0";
            // The unread count is read before the row goes and is carried into the rebuilt row.
            ArrayList<ContentValues> unread = UCCDBOperations.getInstance().getLocalList(StreamsQuery.UNREAD_COUNT_ON_DELETE_MESSAGE_FROM_RECENTS, strSid);
            if (unread != null && unread.size() > 0 && unread.get(0).getAsString("unreadcount") != null)
                strUnreadCount = unread.get(0).getAsString("unreadcount");
            UCCDBOperations.getInstance().executeQuery(StreamsQuery.DELETE_MESSAGE_FROM_RECENTS,
                    new String[]{strSid, strSMsgId == null ? "" : strSMsgId, strCid == null ? "" : strCid});

            UCCDBHandler dbHandler = UCCDBHandler.getInstance();
            ArrayList<ContentValues> latest = UCCDBOperations.getInstance().getLocalList(StreamsQuery.QUERY_LATEST_ENTRY_GROUP_CHAT_SELECT, strSid);
            boolean bIsUpdated;
            // Newest remaining message: its msg is decoded only to test for an SMS group
            // (filtertype 6, else 2) and is stored still encoded.
            if (latest != null && latest.size() > 0) {
                ContentValues row = latest.get(0);
                String strMessage = row.getAsString("msg");
                String strTeamName = row.getAsString("tname");
                String strFilterType = SMSGroupHandler.getInstance().isSMSGroup(APPMediator.getInstance().decodeBase64ToString(strMessage)) ? "6" : "2";
                String strQuery = WSUtil.doFormat(StreamsQuery.QUERY_LATEST_ENTRY_RECENTCHATS_UPDARE, withoutNulls(new String[]{
                        row.getAsString("smsgid"), strSid, dbHandler.getEscapeString(strTeamName == null ? "" : strTeamName),
                        dbHandler.getEscapeString(row.getAsString("fromuser")), dbHandler.getEscapeString(strMessage == null ? "" : strMessage),
                        row.getAsString("chatdate"), row.getAsString("type"), strUnreadCount, row.getAsString("msgtype"), "1", strFilterType,
                        dbHandler.getEscapeString(row.getAsString("extramsg") == null ? "" : row.getAsString("extramsg")),
                        row.getAsString("direct") == null ? "0" : row.getAsString("direct"), row.getAsString("role") == null ? "0" : row.getAsString("role"),
                        row.getAsString("phnumber") == null ? "" : row.getAsString("phnumber")}));
                bIsUpdated = UCCDBOperations.getInstance().executeQuery(strQuery, null);
            } else {
                // With no messages left, the newest call, or else the newest voicemail, becomes
                // the recents row, with all its fields as JSON detail.
                ArrayList<ContentValues> calls = UCCDBOperations.getInstance().getLocalList(StreamsQuery.QUERY_LATEST_ENTRY_CALL_HISTORY_SELECT, strSid);
                if (calls == null || calls.size() == 0)
                    calls = UCCDBOperations.getInstance().getLocalList(StreamsQuery.QUERY_LATEST_ENTRY_VM_HISTORY_SELECT, strSid);
                if (calls != null && calls.size() > 0) {
                    ContentValues row = calls.get(0);
                    JSONObject detail = new JSONObject();
                    for (String strKey : row.keySet()) {
                        detail.put(strKey, row.getAsString(strKey));
                    }
                    String strFromUser = row.containsKey("fromuser") ? row.getAsString("fromuser") : row.getAsString("caller");
                    String strQuery = WSUtil.doFormat(StreamsQuery.QUERY_LATEST_ENTRY_RECENTCHATS_VM_CALL_INSERT, withoutNulls(new String[]{
                            row.containsKey("callid") ? row.getAsString("callid") : row.getAsString("vmid"), strSid,
                            dbHandler.getEscapeString(strFromUser == null ? "" : strFromUser), dbHandler.getEscapeString(strFromUser == null ? "" : strFromUser),
                            dbHandler.getEscapeString(detail.toString()), row.getAsString("localdatetime"), "1", strUnreadCount,
                            row.getAsString("msgtype"), "2", "3", "", "1"}));
                    bIsUpdated = UCCDBOperations.getInstance().executeQuery(strQuery, null);
                } else {
                    // With nothing left at all, the call or voicemail recents row is removed as
                    // well.
                    bIsUpdated = UCCDBOperations.getInstance().executeQuery(StreamsQuery.DELETE_VM_CALL_FROM_RECENTS, new String[]{strSid});
                }
            }
            setDataBaseInsertStatus(strRequestId, bIsUpdated);
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateRecentEntry] Exception : " + e);
        }
    }

    /**
     * doFormat skips null values, which would move the later values into the wrong columns.
     */
    private String[] withoutNulls(String[] values) {
        // The array is changed in place and returned.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null)
                values[i] = "";
        }
        return values;
    }

    /**
     * Sends an edit (540) of the selected message; the new text is in "newmsg". It is applied here
     * at once and again when the server passes the edit on.
     */
    public void sendEditMessageServerReq(Activity activity, ContentValues cvObj) {
        try {
            String strNewMessage = cvObj.getAsString("newmsg");
            String strSMsgId = cvObj.getAsString("smsgid");
            String strSid = cvObj.getAsString("sid");
            // When offline or without a server id, the edit is refused with error 39 and nothing
            // changes on the device.
            if (!WSWebSocket.getInstance().isConnected() || strSMsgId == null || strSMsgId.isEmpty()) {
                WSNotification.getInstance().sendNotification("notification_error_response", "39");
                return;
            }
            String strMessage = strNewMessage;
            // A row without msgtype is handled as plain text.
            int iMsgType = cvObj.containsKey("msgtype") ? cvObj.getAsInteger("msgtype") : 0;
            // SMS texts are edited inside their JSON.
            if ((iMsgType == 50 || iMsgType == 52) && isJsonObject(cvObj.getAsString("msg"))) {
                JSONObject sms = new JSONObject(cvObj.getAsString("msg"));
                sms.put("msg", strNewMessage);
                strMessage = sms.toString();
            }
            String strCommentVia = cvObj.containsKey("commentvia") && cvObj.getAsString("commentvia") != null ? cvObj.getAsString("commentvia") : "";
            // The text is put in a CDATA section so markup in it does not break the XML.
            String strProtocol = WSUtil.doFormat("<Message id=\"?\"><sid>?</sid><smsgid>?</smsgid><msgtype>?</msgtype><commentvia>?</commentvia><is_edited>1</is_edited><msg><![CDATA[?]]></msg></Message>",
                    new String[]{"540", strSid, strSMsgId, "" + iMsgType, strCommentVia, strMessage});
            IMConnector.getInstance().sendMessageWithSpecialChars(strProtocol);
            // The edit is applied on the device with an empty request id, which
            // setDataBaseInsertStatus ignores, so no acknowledge status is kept.
            processToUpdateMessage(strSMsgId, strMessage, strSid, cvObj.getAsString("extramsg"), "1", "");
            WSNotification.getInstance().sendNotification("notification_msg_update_delete_success", "ws_notification_on_message_updated");
        } catch (Exception e) {
            WSNotification.getInstance().sendNotification("notification_error_response", "39");
            WSLog.writeErrLog(TAG, "[sendEditMessageServerReq] Exception : " + e);
        }
    }

    /**
     * iRequest 66 adds, 67 edits and 68 removes the caption ("newmsg") of the first attachment.
     */
    public void sendEditCaptionServerReq(Activity activity, ContentValues cvObj, int iRequest) {
        try {
            String strSMsgId = cvObj.getAsString("smsgid");
            String strSid = cvObj.getAsString("sid");
            if (!WSWebSocket.getInstance().isConnected() || strSMsgId == null || strSMsgId.isEmpty()) {
                WSNotification.getInstance().sendNotification("notification_error_response", "" + iRequest);
                return;
            }
            // 68 always sends an empty caption, while 66 and 67 send newmsg.
            String strCaption = iRequest == 68 ? "" : (cvObj.containsKey("newmsg") ? cvObj.getAsString("newmsg") : "");
            String strMessage = cvObj.getAsString("msg");
            String strNewMessage;
            if (isMultiAttachment(strMessage)) {
                JSONArray files = new JSONArray(strMessage);
                // Only the first file of a multi attachment holds the caption.
                files.getJSONObject(0).put("caption", strCaption);
                strNewMessage = files.toString();
            } else {
                JSONObject file = new JSONObject(strMessage);
                file.put("caption", strCaption);
                strNewMessage = file.toString();
            }
            String strProtocol = WSUtil.doFormat("<Message id=\"?\"><sid>?</sid><smsgid>?</smsgid><is_edited>1</is_edited><msg><![CDATA[?]]></msg></Message>",
                    new String[]{"542", strSid, strSMsgId, strNewMessage});
            IMConnector.getInstance().sendMessageWithSpecialChars(strProtocol);
            // The caption is applied at once, and its result is not kept for an acknowledge.
            updateCaptionOfMessage(strSMsgId, strNewMessage, "1");
            WSNotification.getInstance().sendNotification("ws_notification_on_message_updated", strSid);
            WSNotification.getInstance().sendNotification("notification_caption_edit_success", "" + iRequest);
        } catch (Exception e) {
            WSNotification.getInstance().sendNotification("notification_error_response", "" + iRequest);
            WSLog.writeErrLog(TAG, "[sendEditCaptionServerReq] Exception : " + e);
        }
    }

    /**
     * Asks before deleting a message. A message not yet sent is only removed here; a sent one is
     * deleted for everyone through 541.
     */
    public void deleteMessageConfirmation(final Activity activity, final ContentValues cvObj) {
        try {
            // The dialog is built on the UI thread, where Android dialogs must be created.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new AlertDialog.Builder(activity)
                                .setTitle("Delete")
                                .setMessage("Do you want to delete this message?")
                                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        deleteMessageOnServer(cvObj);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[deleteMessageConfirmation] Exception 1 : " + e);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[deleteMessageConfirmation] Exception : " + e);
        }
    }

    private void deleteMessageOnServer(ContentValues cvObj) {
        try {
            String strSMsgId = cvObj.getAsString("smsgid");
            String strSid = cvObj.getAsString("sid");
            String strMsgType = cvObj.containsKey("msgtype") ? cvObj.getAsString("msgtype") : "0";
            String strCommentVia = cvObj.containsKey("commentvia") && cvObj.getAsString("commentvia") != null ? cvObj.getAsString("commentvia") : "";
            // A message without a server id was never sent. The pending row is deleted by cid on
            // the device only.
            if (strSMsgId == null || strSMsgId.isEmpty()) {
                String strCid = cvObj.getAsString("cid");
                UCCDBOperations.getInstance().executeQuery(QUERY_PENDING_MESSAGE_DELETE, new String[]{strCid == null ? "" : strCid});
                Iterator<ContentValues> iterator = groupChatHistoryList.iterator();
                while (iterator.hasNext()) {
                    ContentValues cv = iterator.next();
                    if (strCid != null && strCid.equals(cv.getAsString("cid")))
                        iterator.remove();
                }
                WSNotification.getInstance().sendNotification("ws_notification_on_message_deleted", strSid);
                WSNotification.getInstance().sendNotification("notification_msg_update_delete_success", "ws_notification_on_message_deleted", new String[]{strMsgType});
                return;
            }
            // Deleting a sent message needs the socket. Offline, the message stays and error 40 is
            // shown.
            if (!WSWebSocket.getInstance().isConnected()) {
                WSNotification.getInstance().sendNotification("notification_error_response", "40");
                return;
            }
            String strProtocol = WSUtil.doFormat("<Message id=\"?\"><sid>?</sid><smsgid>?</smsgid><msgtype>?</msgtype><commentvia>?</commentvia></Message>",
                    new String[]{"541", strSid, strSMsgId, strMsgType, strCommentVia});
            IMConnector.getInstance().sendMessageWithSpecialChars(strProtocol);
            // The message is removed on the device at once with an empty request id, so no
            // acknowledge status is kept.
            proceedToDeleteMessage(strSMsgId, strSid, -1, strCommentVia, "");
            WSNotification.getInstance().sendNotification("notification_msg_update_delete_success", "ws_notification_on_message_deleted", new String[]{strMsgType});
        } catch (Exception e) {
            WSNotification.getInstance().sendNotification("notification_error_response", "40");
            WSLog.writeErrLog(TAG, "[deleteMessageOnServer] Exception : " + e);
        }
    }

    public void showdeleteCaptionDialogue(final Activity activity, final ContentValues cvObj) {
        try {
            // Unlike deleteMessageConfirmation, this dialog is not posted to the UI thread, so it
            // must be called on it.
            new AlertDialog.Builder(activity)
                    .setTitle("Delete Caption")
                    .setMessage("Do you want to delete the caption?")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sendEditCaptionServerReq(activity, cvObj, 68);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showdeleteCaptionDialogue] Exception : " + e);
        }
    }

    /**
     * Shown when an emptied message or caption would be a delete while deleting is turned off.
     */
    public void showdeleteDisabledDialogue(Activity activity, boolean bIsCaption) {
        try {
            // This dialog is also shown directly, so it must be called on the UI thread.
            new AlertDialog.Builder(activity)
                    .setTitle("Alert")
                    .setMessage(bIsCaption ? "The caption cannot be empty because deleting messages is disabled."
                            : "The message cannot be empty because deleting messages is disabled.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showdeleteDisabledDialogue] Exception : " + e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Teams and contacts
    // ------------------------------------------------------------------------------------------

    /**
     * Members of the team come from the server (mobile_streammembers) through the dynamic team
     * update handler, which stores them and tells the window.
     */
    public void loadBuddies(String strSid) {
        try {
            if (strSid == null || strSid.isEmpty())
                return;
            // Only the sid is queued. An empty sid is ignored.
            JSONObject update = new JSONObject();
            update.put("sid", strSid);
            DynamicTeamUpdateHandler.getInstance().downloadUpdate(update);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadBuddies] Exception : " + e);
        }
    }

    /**
     * strBuddyNames is a JSON array of agent ids whose contact details are fetched for team strSid.
     */
    public void loadContactBuddy(String strSid, String strBuddyNames) {
        try {
            JSONObject update = new JSONObject();
            update.put("sid", strSid);
            update.put("buddyname", strBuddyNames);
            DynamicTeamUpdateHandler.getInstance().downloadUpdateforContact(update);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadContactBuddy] Exception : " + e);
        }
    }

    /**
     * A caller that is a user id but not a known contact is fetched.
     */
    public void verifyAndSendContactDetailsReq(String strSid, String strUser) {
        try {
            if (strUser == null || strUser.trim().isEmpty())
                return;
            // Values made only of digits and + * # , - are numbers rather than user ids: '*72' or
            // '101,2' are skipped.
            if (ContactsHandler.getInstance().isContactExist(strUser) || strUser.trim().matches("[+0-9*#,-]+"))
                return;
            JSONArray buddies = new JSONArray();
            buddies.put(strUser.trim());
            loadContactBuddy(strSid, buddies.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[verifyAndSendContactDetailsReq] Exception : " + e);
        }
    }

    /**
     * Team creation (opcode 101) built by the team screens.
     */
    public void createGroup(String strGroupInfo, String strOpcode) {
        try {
            JSONObject groupInfo = new JSONObject(strGroupInfo);
            ContentValues values = new ContentValues();
            // The empty teamtype makes the success notice carry the team name.
            values.put("sname", groupInfo.has("sname") ? groupInfo.getString("sname") : "");
            values.put("teamtype", "");
            sendApiRequest(209, strOpcode, strGroupInfo, values);
        } catch (Exception e) {
            WSNotification.getInstance().sendNotification("notification_create_group_failed", "19", new String[]{""});
            WSLog.writeErrLog(TAG, "[createGroup] Exception : " + e);
        }
    }

    /**
     * Change of team type and attributes (opcode 110).
     */
    public void editGroup(String strGroupInfo, String strOpcode) {
        try {
            JSONObject groupInfo = new JSONObject(strGroupInfo);
            ContentValues values = new ContentValues();
            // The sid travels with the request so the reply can refresh that team.
            values.put("sid", groupInfo.has("sid") ? groupInfo.getString("sid") : "");
            sendApiRequest(210, strOpcode, strGroupInfo, values);
        } catch (Exception e) {
            WSNotification.getInstance().sendNotification("notification_create_group_failed", "34", new String[]{""});
            WSLog.writeErrLog(TAG, "[editGroup] Exception : " + e);
        }
    }

    /**
     * A temporary team (stream type 5) with the given users. strType tells the requesting screen
     * ("contact", "recent"); the reply notifications carry it back.
     */
    public void createTempTeam(String strTeamName, JSONArray users, String strDescription, String strType) {
        try {
            JSONObject groupInfo = new JSONObject();
            // The temporary team fields are fixed here. strType travels in the values and comes
            // back with the reply's notices.
            groupInfo.put("opcode", 101);
            groupInfo.put("sname", strTeamName);
            groupInfo.put("users", users);
            groupInfo.put("description", strDescription == null ? "" : strDescription);
            groupInfo.put("teamstreamtype", "5");
            groupInfo.put("accessibility", "0");
            groupInfo.put("contributor", "0");
            groupInfo.put("hideteammembers", "0");
            ContentValues values = new ContentValues();
            values.put("sname", strTeamName);
            values.put("teamtype", strType == null ? "" : strType);
            sendApiRequest(211, "101", groupInfo.toString(), values);
        } catch (Exception e) {
            WSNotification.getInstance().sendNotification("notification_create_group_failed", "19", new String[]{strType == null ? "" : strType});
            WSLog.writeErrLog(TAG, "[createTempTeam] Exception : " + e);
        }
    }

    /**
     * Joining a team open for self join (opcode 112).
     */
    public void selfJoinToGroup(String strGroupInfo, String strSid, String strOpcode) {
        try {
            ContentValues values = new ContentValues();
            // The sid travels with the request, for the reply's notices and updates.
            values.put("sid", strSid);
            sendApiRequest(212, strOpcode, strGroupInfo, values);
        } catch (Exception e) {
            WSNotification.getInstance().sendNotification("ws_notification_update_self_join_request_failed", strSid);
            WSLog.writeErrLog(TAG, "[selfJoinToGroup] Exception : " + e);
        }
    }

    /**
     * The new team is stored at once from the request, with the creator as owner; the member list
     * is then fetched.
     */
    private void onGroupCreated(ContentValues values, JSONObject response) {
        try {
            // The sid is read as a number, so a non-numeric sid throws and no team is stored.
            String strSid = "" + response.getLong("sid");
            JSONObject groupInfo = new JSONObject(values.getAsString("groupinfo"));
            String strTeamName = groupInfo.has("sname") ? groupInfo.getString("sname") : values.getAsString("sname");
            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            JSONObject teamDetails = new JSONObject();
            // The team details come from the request, with defaults where a field was not sent.
            teamDetails.put("teamtype", groupInfo.has("teamstreamtype") ? groupInfo.getString("teamstreamtype") : "1");
            teamDetails.put("accesstype", groupInfo.has("accessibility") ? groupInfo.getString("accessibility") : "0");
            teamDetails.put("contributor", groupInfo.has("contributor") ? groupInfo.getString("contributor") : "0");
            teamDetails.put("hideteammembers", groupInfo.has("hideteammembers") ? groupInfo.getString("hideteammembers") : "0");
            teamDetails.put("description", groupInfo.has("description") ? groupInfo.getString("description") : "");
            // sitename is the part after the last '@' of the user id, or the whole id when it has
            // no '@'.
            teamDetails.put("sitename", strLoggedInUser.substring(strLoggedInUser.lastIndexOf("@") + 1));
            // The creator is added with flag 1 and the other users with 0.
            ContactsHandler.getInstance().onAddUserToTeam(strSid, strTeamName, strLoggedInUser, teamDetails.toString(), false, 1, "0", "");
            JSONArray users = groupInfo.has("users") ? groupInfo.getJSONArray("users") : new JSONArray();
            for (int i = 0; i < users.length(); i++) {
                ContactsHandler.getInstance().onAddUserToTeam(strSid, strTeamName, users.getString(i), teamDetails.toString(), false, 0, "0", "");
            }
            loadBuddies(strSid);
            String strType = values.containsKey("teamtype") ? values.getAsString("teamtype") : "";
            // The success notice carries the requesting screen's type, or the team name when no
            // type was given.
            WSNotification.getInstance().sendNotification("notification_create_group_success", strSid,
                    new String[]{(strType == null || strType.isEmpty()) ? strTeamName : strType});
            WSNotification.getInstance().sendNotification("notification_update_contacts", null);
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onGroupCreated] Exception : " + e);
        }
    }

    /**
     * Asks before deleting the teams; each one is deleted on the server (opcode 118) and then
     * here.
     */
    public void deleteTeamConfirmation(final Activity activity, final ArrayList<ContentValues> teams) {
        try {
            String strNames = getTeamNames(teams);
            new AlertDialog.Builder(activity)
                    .setTitle("Delete Team")
                    .setMessage("Do you want to delete " + strNames + "?")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                LoadingIndicator.getLoader().showProgress(activity, "Deleting ...", TAG);
                                // One request is sent per team, and null rows are skipped. The
                                // progress indicator is shown first.
                                for (ContentValues team : teams) {
                                    if (team == null)
                                        continue;
                                    JSONObject groupInfo = new JSONObject();
                                    groupInfo.put("opcode", 118);
                                    groupInfo.put("sid", team.getAsString("sid"));
                                    groupInfo.put("sname", team.getAsString("tname"));
                                    ContentValues values = new ContentValues();
                                    values.put("sid", team.getAsString("sid"));
                                    sendApiRequest(216, "118", groupInfo.toString(), values);
                                }
                            } catch (Exception e) {
                                WSLog.writeErrLog(TAG, "[deleteTeamConfirmation] Exception 1 : " + e);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[deleteTeamConfirmation] Exception : " + e);
        }
    }

    /**
     * iIsArchived is the teams' current state: 1 offers unarchive, anything else archive (opcode
     * 119).
     */
    public void archiveTeamConfirmation(final Activity activity, String strTeamName, final ArrayList<ContentValues> teams, Integer iIsArchived) {
        try {
            // null or any value but 1 means archive: 0 gives Archive and 1 gives Unarchive.
            final boolean bIsArchive = iIsArchived == null || iIsArchived != 1;
            final String strAction = bIsArchive ? "Archive" : "Unarchive";
            new AlertDialog.Builder(activity)
                    .setTitle(strAction + " Team")
                    .setMessage("Do you want to " + strAction.toLowerCase() + " " + (strTeamName == null ? getTeamNames(teams) : "\"" + strTeamName + "\"") + "?")
                    .setPositiveButton(strAction, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                LoadingIndicator.getLoader().showProgress(activity, "Please wait ...", TAG);
                                for (ContentValues team : teams) {
                                    if (team == null)
                                        continue;
                                    JSONObject groupInfo = new JSONObject();
                                    groupInfo.put("opcode", 119);
                                    groupInfo.put("sid", team.getAsString("sid"));
                                    groupInfo.put("is_archived", bIsArchive ? 1 : 0);
                                    ContentValues values = new ContentValues();
                                    values.put("sid", team.getAsString("sid"));
                                    values.put("is_archived", bIsArchive ? 1 : 0);
                                    sendApiRequest(217, "119", groupInfo.toString(), values);
                                }
                            } catch (Exception e) {
                                WSLog.writeErrLog(TAG, "[archiveTeamConfirmation] Exception 1 : " + e);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[archiveTeamConfirmation] Exception : " + e);
        }
    }

    private String getTeamNames(ArrayList<ContentValues> teams) {
        StringBuilder builder = new StringBuilder();
        for (ContentValues team : teams) {
            if (team == null || team.getAsString("tname") == null)
                continue;
            if (builder.length() > 0)
                builder.append(", ");
            builder.append("\"").append(team.getAsString("tname")).append("\"");
        }
        // Two teams give '"A", "B"', and no named team gives 'the team'.
        return builder.length() == 0 ? "the team" : builder.toString();
    }

    /**
     * Reloads the teams with or without the archived ones, as key_show_archived_teams says.
     */
    public void showHiddenArchivedTeams() {
        try {
            ContactsHandler.getInstance().loadTeams();
            WSNotification.getInstance().sendNotification("notification_update_contacts", null);
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showHiddenArchivedTeams] Exception : " + e);
        }
    }

    /**
     * With company teams turned off for the user (iscompanyteamsenabled 1), their recents rows
     * go and their open windows close.
     */
    public void processToDeleteCompanyTeamsFromRecents() {
        try {
            // Runs only when the setting is 1.
            if (WSSharePreferences.getInstance().getIntParamSBEnable("iscompanyteamsenabled") != 1)
                return;
            ArrayList<ContentValues> teams = UCCDBOperations.getInstance().getLocalList(QUERY_COMPANY_TEAMS_IN_RECENTS);
            ArrayList<String> sids = new ArrayList<>();
            for (ContentValues team : teams) {
                String strSid = team.getAsString("chatid");
                // The sid is escaped and formatted into the delete. Each sid also goes into the
                // list of windows to close.
                String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_COMPANY_TEAM_DELETE,
                        new String[]{UCCDBHandler.getInstance().getEscapeString(strSid)});
                UCCDBOperations.getInstance().executeQuery(strQuery, null);
                sids.add(strSid);
            }
            if (sids.size() > 0) {
                WSNotification.getInstance().sendNotification("ws_notification_group_company_automatic_chatwindow_finish", "", sids);
                WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processToDeleteCompanyTeamsFromRecents] Exception : " + e);
        }
    }

    /**
     * Deletes an imported contact on the server (opcode 601) and, when it is gone there, here.
     */
    public void DeleteImportContact(ContentValues contact) {
        try {
            // The ids go into both the request and the values, so the reply can delete the local
            // row.
            JSONObject request = new JSONObject();
            request.put("opcode", 601);
            request.put("uniqueid", contact.getAsString("uniqueid"));
            request.put("contactid", contact.getAsString("contactid"));
            ContentValues values = new ContentValues();
            values.put("uniqueid", contact.getAsString("uniqueid"));
            values.put("contactid", contact.getAsString("contactid"));
            sendApiRequest(218, "601", request.toString(), values);
        } catch (Exception e) {
            WSNotification.getInstance().sendNotification("notification_delete_import_contact_success_failed", "false");
            WSLog.writeErrLog(TAG, "[DeleteImportContact] Exception : " + e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Speed dial
    // ------------------------------------------------------------------------------------------

    /**
     * The speed dial entries ({digit, aliasName, extension}) last received from the server.
     */
    public JSONArray getSpeedDialDetails() {
        try {
            // An empty or missing setting gives an empty array, and so does bad JSON after it is
            // logged.
            String strDetails = WSSharePreferences.getInstance().getParam(Params.SPEED_DIAL_DETAILS);
            if (strDetails != null && !strDetails.isEmpty())
                return new JSONArray(strDetails);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSpeedDialDetails] Exception : " + e);
        }
        return new JSONArray();
    }

    /**
     * Entries in digit order.
     */
    public JSONArray applySpeedDialSorting(JSONArray speedDials) {
        try {
            // Sorting is done on a list copy, and a new array is built from it.
            ArrayList<JSONObject> entries = new ArrayList<>();
            for (int i = 0; i < speedDials.length(); i++) {
                entries.add(speedDials.getJSONObject(i));
            }
            Collections.sort(entries, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject first, JSONObject second) {
                    // A missing or non-numeric digit sorts last as Integer.MAX_VALUE: digits 3, 1
                    // and an empty one sort as 1, 3, empty.
                    return parseInt(first.optString("digit"), Integer.MAX_VALUE) - parseInt(second.optString("digit"), Integer.MAX_VALUE);
                }
            });
            JSONArray sorted = new JSONArray();
            for (JSONObject entry : entries) {
                sorted.put(entry);
            }
            return sorted;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[applySpeedDialSorting] Exception : " + e);
        }
        return speedDials;
    }

    public JSONObject getSpeedDialNumberDetails(String strDigit) {
        try {
            JSONArray speedDials = getSpeedDialDetails();
            for (int i = 0; i < speedDials.length(); i++) {
                JSONObject entry = speedDials.getJSONObject(i);
                // The comparison is on trimmed text, so ' 2' matches '2'. null means no entry has
                // that digit.
                if (entry.optString("digit").trim().equals(strDigit.trim()))
                    return entry;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSpeedDialNumberDetails] Exception : " + e);
        }
        return null;
    }

    public boolean isSpeedDialDigitExist(int iDigit) {
        return getSpeedDialNumberDetails("" + iDigit) != null;
    }

    /**
     * iReqType 1 adds, 2 edits, 3 deletes (speedDialObject holds "data" and for edits
     * "editeddata") and 4 reads the list; every reply carries the whole list (opcode 10009).
     */
    public void sendReqToGetOrSaveSpeedDialDetails(int iReqType, JSONObject speedDialObject) {
        try {
            JSONObject request = new JSONObject();
            request.put("opcode", 10009);
            request.put("reqtype", iReqType);
            // Only data and editeddata are copied from the caller's object.
            if (speedDialObject != null) {
                if (speedDialObject.has("data"))
                    request.put("data", speedDialObject.get("data"));
                if (speedDialObject.has("editeddata"))
                    request.put("editeddata", speedDialObject.get("editeddata"));
            }
            ContentValues values = new ContentValues();
            // reqtype travels with the request, so the reply picks the read or the save notice.
            values.put("reqtype", iReqType);
            sendApiRequest(213, "10009", request.toString(), values);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendReqToGetOrSaveSpeedDialDetails] Exception : " + e);
        }
    }

    private void onSpeedDialResponse(ContentValues values, JSONObject response) {
        try {
            int iReqType = values.containsKey("reqtype") ? values.getAsInteger("reqtype") : 4;
            // Only a code 200 reply replaces the stored list. A failure, or a network error with
            // its null response, keeps the old list and sends '0'.
            if (response != null && response.optInt("code") == 200) {
                JSONArray speedDials = response.has("speeddials") ? response.getJSONArray("speeddials") : new JSONArray();
                WSSharePreferences.getInstance().setStringParam(Params.SPEED_DIAL_DETAILS, speedDials.toString());
            }
            WSNotification.getInstance().sendNotification(iReqType == 4 ? "notification_speed_dial_details" : "notification_save_speed_dial_details",
                    response != null && response.optInt("code") == 200 ? "1" : "0");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onSpeedDialResponse] Exception : " + e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // SMS and softphone settings requests
    // ------------------------------------------------------------------------------------------

    /**
     * The SMS groups of the user (opcode 10010), stored by SMSGroupHandler.
     */
    public void sendReqToGetSMSGroupsDetails() {
        try {
            JSONObject request = new JSONObject();
            request.put("opcode", 10010);
            // The siteid setting goes with the request.
            request.put("siteid", WSSharePreferences.getInstance().getIntParam("siteid"));
            sendApiRequest(214, "10010", request.toString(), new ContentValues());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendReqToGetSMSGroupsDetails] Exception : " + e);
        }
    }

    /**
     * The next page of an SMS group's recent chats (opcode 10011); SMSGroupHandler stores it.
     */
    public void loadSMSGroupChatFromServer(JSONObject requestData) {
        try {
            // The flag is set before the request. It is cleared if building the request fails, or
            // by onError for 215.
            SMSGroupHandler.getInstance().isServerRequestSent = true;
            // The request is copied through its text, so the caller's object is not changed.
            JSONObject request = new JSONObject(requestData.toString());
            request.put("opcode", 10011);
            request.put("count", PAGE_SIZE);
            if (!request.has("smsgid"))
                request.put("smsgid", "");
            sendApiRequest(215, "10011", request.toString(), new ContentValues());
        } catch (Exception e) {
            SMSGroupHandler.getInstance().isServerRequestSent = false;
            WSLog.writeErrLog(TAG, "[loadSMSGroupChatFromServer] Exception : " + e);
        }
    }

    /**
     * SMS history after an app update (op 232); UCCHelper stores the reply.
     */
    public void getSMSHistoryFromServer() {
        try {
            List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
            // The operation id and the URL are passed as the task's arguments.
            headerNameValuePairs.add(new BasicNameValuePair("reqtype", "smshistory"));
            headerNameValuePairs.add(new BasicNameValuePair("siteid", "" + WSSharePreferences.getInstance().getIntParam("siteid")));
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = headerNameValuePairs;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[]{"232", WebPageURLS.CHAT_HISTORY_URL});
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSMSHistoryFromServer] Exception : " + e);
        }
    }

    /**
     * Click-to-call / softphone settings (op 24); UCCHelper stores the reply.
     */
    public void sendServerReqSoftPhoneSettings() {
        try {
            List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
            // Same pattern as the SMS history request, with operation id 24 and the softphone
            // settings URL.
            headerNameValuePairs.add(new BasicNameValuePair("siteid", "" + WSSharePreferences.getInstance().getIntParam("siteid")));
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = headerNameValuePairs;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[]{"24", WebPageURLS.SOFTPHONE_SETTINGS});
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendServerReqSoftPhoneSettings] Exception : " + e);
        }
    }

    /**
     * A softphone service change pushed by the server (type 498): settings are fetched again and
     * handed to the softphone.
     */
    public void updateSoftPhoneService(String strMessage) {
        try {
            WSLog.writeInfoLog(TAG, "[updateSoftPhoneService] " + strMessage);
            sendServerReqSoftPhoneSettings();
            UCCHelper.getInstance().updateCTCSettingsToSoftPhone();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateSoftPhoneService] Exception : " + e);
        }
    }

    /**
     * The DND state of an OpenSIP user is saved on the server too.
     */
    public void sendDNDStatusReqOfOpenSIPUser(boolean bIsDNDOn) {
        try {
            List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
            // dndflag is sent as '1' or '0'.
            headerNameValuePairs.add(new BasicNameValuePair("dndflag", bIsDNDOn ? "1" : "0"));
            headerNameValuePairs.add(new BasicNameValuePair("siteid", "" + WSSharePreferences.getInstance().getIntParam("siteid")));
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = headerNameValuePairs;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[]{"190125", WebPageURLS.MOBILE_OPENSIPS_DND_STATUS_UPDATE});
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendDNDStatusReqOfOpenSIPUser] Exception : " + e);
        }
    }

    /**
     * "Always use this DID" for SMS: kept here and on the server (SMS settings, op 60).
     */
    public void sendAlwaysRememberDIDReq(String strFromNumber, boolean bIsChecked) {
        try {
            // Unchecking clears the stored number, both on the device and on the server.
            String strPersistDID = bIsChecked ? (strFromNumber == null ? "" : strFromNumber) : "";
            WSSharePreferences.getInstance().setStringParam("smspersistdid", strPersistDID);
            sendSMSSettingsUpdate("smspersistdid", strPersistDID);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAlwaysRememberDIDReq] Exception : " + e);
        }
    }

    /**
     * "Don't ask again" before sending as SMS (server value smsalertenabled 0).
     */
    public void sendDoNotShowSMSConfirmReq() {
        try {
            // On the device the flag is set true, while the server gets smsalertenabled '0'.
            WSSharePreferences.getInstance().setBoolParam("smsalertenabled", true);
            sendSMSSettingsUpdate("smsalertenabled", "0");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendDoNotShowSMSConfirmReq] Exception : " + e);
        }
    }

    private void sendSMSSettingsUpdate(String strKey, String strValue) {
        // Each call sends one key and its value, with the fixed request type.
        List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
        headerNameValuePairs.add(new BasicNameValuePair("reqtype", "smssettings_update"));
        headerNameValuePairs.add(new BasicNameValuePair(strKey, strValue));
        WebServerInteraction webServerInteraction = new WebServerInteraction();
        webServerInteraction.headerNameValuePairs = headerNameValuePairs;
        webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[]{"60", WebPageURLS.MOBILE_SETTINGS});
    }

    // ------------------------------------------------------------------------------------------
    // Live stream
    // ------------------------------------------------------------------------------------------

    /**
     * The author of a live stream message (msgtype 32) publishes it through the node proxy.
     */
    public void startLiveStream(ContentValues cvObj, boolean bIsDirect, String strTeamName) {
        try {
            // The author joins as 'livestream'. The stream is created first and then moved to the
            // message's room.
            LiveStream liveStream = createLiveStreamClient(cvObj, bIsDirect, strTeamName, "livestream");
            liveStream.createNewStream();
            // the stream runs in a room named by its message
            liveStream.setRoomId(cvObj.getAsString("smsgid"));
            // true marks the publisher. joinLiveStream passes false.
            NodeProxyHandler.getInstance().join(liveStream, true);
            IMConnector.getInstance().sendLiveStreamInfo(cvObj.getAsString("sid"), cvObj.getAsString("smsgid"), cvObj.getAsString("smsgid"), 1);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startLiveStream] Exception : " + e);
        }
    }

    /**
     * Others watch a running live stream in its room.
     */
    public void joinLiveStream(ContentValues cvObj, boolean bIsDirect, String strTeamName) {
        try {
            LiveStream liveStream = createLiveStreamClient(cvObj, bIsDirect, strTeamName, "viewer");
            // A running stream's room, when known, is set before the stream is created, the
            // reverse order to startLiveStream.
            String strRoomId = NodeProxyHandler.getInstance().getRoomIdFromRunningLiveStream(cvObj.getAsString("smsgid"));
            if (strRoomId != null)
                liveStream.setRoomId(strRoomId);
            liveStream.createNewStream();
            NodeProxyHandler.getInstance().join(liveStream, false);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[joinLiveStream] Exception : " + e);
        }
    }

    private LiveStream createLiveStreamClient(ContentValues cvObj, boolean bIsDirect, String strTeamName, String strRole) throws Exception {
        LiveStream liveStream = new LiveStream();
        String strSMsgId = cvObj.getAsString("smsgid");
        // The smsgid serves as both the uid and the message id.
        liveStream.setUid(strSMsgId);
        liveStream.setSMsgId(strSMsgId);
        liveStream.setSid(cvObj.getAsString("sid"));
        liveStream.setName(ContactsHandler.getInstance().getLoggedInUser());
        liveStream.setTeamName(strTeamName);
        liveStream.setDirect(bIsDirect);
        liveStream.setRole(strRole);
        String strMessage = cvObj.getAsString("msg");
        // The title comes from the message JSON when present.
        if (isJsonObject(strMessage) && new JSONObject(strMessage).has("title"))
            liveStream.setTitle(new JSONObject(strMessage).getString("title"));
        return liveStream;
    }

    // ------------------------------------------------------------------------------------------
    // Server requests
    // ------------------------------------------------------------------------------------------

    private void sendWebRequest(ContentValues contentValues, List<NameValuePair> headerNameValuePairs) {
        WebUccAsyncTask webUccAsyncTask = new WebUccAsyncTask();
        // Each request gets a new listener. Its replies come back to this class's
        // AsyncWebListener.
        webUccAsyncTask.setListener(new AsyncWebListener());
        if (headerNameValuePairs != null)
            webUccAsyncTask.setHeaderNameValuePairs(headerNameValuePairs);
        webUccAsyncTask.setContentValues(contentValues);
        webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A JSON request to the API server; values are handed back to the listener with the reply.
     */
    private void sendApiRequest(int iAsyncId, String strOpcode, String strRequest, ContentValues values) {
        ContentValues contentValues = new ContentValues();
        // The caller's values go in first and the fixed keys after, so a caller key with the same
        // name is overwritten.
        contentValues.putAll(values);
        contentValues.put("asyc_id", iAsyncId);
        contentValues.put("req_type", "apihandler_req_type");
        contentValues.put("opcode", strOpcode);
        contentValues.put("groupinfo", strRequest);
        contentValues.put("xmltag", "response");
        sendWebRequest(contentValues, null);
    }

    /**
     * Replies by asyc_id: 206 comments, 207 commented message, 208 liked users (XML); 209 team
     * create, 210 team change, 211 temporary team, 212 self join, 213 speed dial, 214 SMS groups,
     * 215 SMS group chats, 216 team delete, 217 team archive, 218 imported contact delete (JSON).
     */
    class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener {
        /**
         * This TAG hides the outer one inside the listener's methods.
         */
        String TAG = "StreamHandler.AsyncWebListener";

        @Override
        public void executeTask(ContentValues values, XMLParser xmlParser) {
            try {
                // getAsInteger is unboxed here. Every request this class sends sets asyc_id.
                int iTask = values.getAsInteger("asyc_id");
                switch (iTask) {
                    case 206:
                        onCommentsFromServer(values, xmlParser);
                        break;
                    case 207:
                        onOriginalMessageFromServer(values, xmlParser);
                        break;
                    case 208:
                        onLikedMembersFromServer(values, xmlParser);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[executeTask] Exception : " + e);
            }
        }

        @Override
        public void executeJSONFormatTask(ContentValues values, String strResponse) {
            try {
                int iTask = values.getAsInteger("asyc_id");
                JSONObject response = new JSONObject(strResponse);
                // Only code 200 counts as success. A missing code reads as 0.
                boolean bIsSuccess = response.optInt("code") == 200;
                switch (iTask) {
                    case 209:
                    case 211:
                        // A success without a sid counts as failed.
                        if (bIsSuccess && response.has("sid"))
                            onGroupCreated(values, response);
                        else
                            WSNotification.getInstance().sendNotification("notification_create_group_failed", "19",
                                    new String[]{values.containsKey("teamtype") ? values.getAsString("teamtype") : ""});
                        break;
                    case 210: {
                        String strSid = values.getAsString("sid");
                        if (bIsSuccess) {
                            JSONObject groupInfo = new JSONObject(values.getAsString("groupinfo"));
                            // The team details are fetched again after the change.
                            ContactsHandler.getInstance().webReqForStreamProperty("getteamdetails", strSid);
                            WSNotification.getInstance().sendNotification("ws_notification_update_team_attribute", strSid,
                                    new String[]{groupInfo.optString("teamstreamtype"), groupInfo.optString("accessibility"),
                                            groupInfo.optString("contributor"), groupInfo.optString("hideteammembers")});
                            WSNotification.getInstance().sendNotification("notification_update_streamtype_activity_destroy", strSid);
                        } else {
                            WSNotification.getInstance().sendNotification("notification_create_group_failed", "34", new String[]{""});
                        }
                        break;
                    }
                    case 212: {
                        String strSid = values.getAsString("sid");
                        if (bIsSuccess) {
                            // The joined team's mode of join is set to '0' before the team
                            // reloads.
                            UCCDBOperations.getInstance().executeQuery(ContactsQuery.UPDATE_MODE_OF_JOIN, new String[]{"0", strSid});
                            ContactsHandler.getInstance().reloadTeamDetails(strSid);
                            loadBuddies(strSid);
                            WSNotification.getInstance().sendNotification("ws_notification_update_self_join_request_success", strSid);
                            WSNotification.getInstance().sendNotification("ws_notification_update_self_join_users_header", strSid);
                            WSNotification.getInstance().sendNotification("ws_notification_update_group_chat_option_disable", strSid, new String[]{"1"});
                        } else {
                            WSNotification.getInstance().sendNotification("ws_notification_update_self_join_request_failed", strSid);
                        }
                        break;
                    }
                    case 213:
                        onSpeedDialResponse(values, response);
                        break;
                    case 214:
                        SMSGroupHandler.getInstance().processSMSGroupsResponse(strResponse);
                        break;
                    case 215:
                        SMSGroupHandler.getInstance().insetDataIntoDB(strResponse);
                        break;
                    case 216: {
                        String strSid = values.getAsString("sid");
                        if (bIsSuccess) {
                            ContactsHandler.getInstance().onTeamDelete(strSid, "");
                            WSNotification.getInstance().sendNotification("notification_delete_team_success", strSid);
                            WSNotification.getInstance().sendNotification("notification_on_stream_team_delete_success", strSid);
                        } else {
                            WSNotification.getInstance().sendNotification("notification_error_response", "41");
                        }
                        break;
                    }
                    case 217: {
                        String strSid = values.getAsString("sid");
                        // is_archived is the value archiveTeamConfirmation put in with the
                        // request.
                        int iArchived = values.getAsInteger("is_archived");
                        if (bIsSuccess) {
                            UCCDBHandler.getInstance().updateTeamArchive(strSid, "" + iArchived, "");
                            ContactsHandler.getInstance().reloadTeamDetails(strSid);
                            WSNotification.getInstance().sendNotification("notification_on_stream_team_archive_success", iArchived == 1 ? "Archive" : "Unarchive");
                            WSNotification.getInstance().sendNotification("notification_update_contacts", null);
                        } else {
                            WSNotification.getInstance().sendNotification("notification_error_response", "42");
                        }
                        break;
                    }
                    case 218: {
                        if (bIsSuccess) {
                            // Both ids are escaped and formatted into the delete. The list is then
                            // loaded again.
                            String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_IMPORTED_CONTACTS_DELETE, new String[]{
                                    UCCDBHandler.getInstance().getEscapeString(values.getAsString("uniqueid")),
                                    UCCDBHandler.getInstance().getEscapeString(values.getAsString("contactid"))});
                            UCCDBOperations.getInstance().executeQuery(strQuery, null);
                            ImportedContactsHandler.getInstance().loadImportedContactsFromDB();
                        }
                        WSNotification.getInstance().sendNotification("notification_delete_import_contact_success_failed", "" + bIsSuccess);
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[executeJSONFormatTask] Exception : " + e);
            }
        }

        /**
         * Nothing happens here. Results are handled in the two execute methods.
         */
        @Override
        public void onTaskCompleted(ContentValues values) {
        }

        @Override
        public void onError(ContentValues values) {
            try {
                // Requests without a case here, such as 208 and 214, fail without any notice.
                int iTask = values.getAsInteger("asyc_id");
                switch (iTask) {
                    case 206:
                        WSNotification.getInstance().sendNotification("notification_update_server_comment_chat_network_error", values.getAsString("commentvia"));
                        break;
                    case 207:
                        WSNotification.getInstance().sendNotification("notification_comment_original_obj_not_found", values.getAsString("commentvia"));
                        break;
                    case 209:
                    case 211:
                        WSNotification.getInstance().sendNotification("notification_create_group_failed", "19",
                                new String[]{values.containsKey("teamtype") ? values.getAsString("teamtype") : ""});
                        break;
                    case 210:
                        WSNotification.getInstance().sendNotification("notification_create_group_failed", "34", new String[]{""});
                        break;
                    case 212:
                        WSNotification.getInstance().sendNotification("ws_notification_update_self_join_request_failed", values.getAsString("sid"));
                        break;
                    case 213:
                        onSpeedDialResponse(values, null);
                        break;
                    case 215:
                        SMSGroupHandler.getInstance().isServerRequestSent = false;
                        break;
                    case 216:
                        WSNotification.getInstance().sendNotification("notification_error_response", "41");
                        break;
                    case 217:
                        WSNotification.getInstance().sendNotification("notification_error_response", "42");
                        break;
                    case 218:
                        WSNotification.getInstance().sendNotification("notification_delete_import_contact_success_failed", "false");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onError] Exception : " + e);
            }
        }
    }
}
