package com.veldarix.mobile.streamhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;

import androidx.fragment.app.FragmentActivity;

import com.veldarix.mobile.asyncs.ucc.WebServerInteraction;
import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.Params;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.dynamicupdates.DynamicTeamUpdateHandler;
import com.veldarix.mobile.dynamicupdates.DynamicUpdateHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MediaUploadHandler;
import com.veldarix.mobile.helper.UCCDBHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.queryconf.StreamsQuery;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.smsgroup.SMSGroupHandler;
import com.veldarix.mobile.uiactivity.chat.ChatWindowActivity;
import com.veldarix.mobile.uiactivity.chat.CMSessionDetailsActivity;
import com.veldarix.mobile.uiactivity.chat.CommentsActivity;
import com.veldarix.mobile.uiactivity.chat.NonStreamChatActivity;
import com.veldarix.mobile.uiactivity.chat.PinActivity;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.uiactivity.chat.TeamSettingsActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
    private static String TAG = "com.veldarix.mobile.streamhelper.StreamHandler";

    private static StreamHandler instance = null;

    /**
     * The loaded lists are the lists of StreamStore, not copies, so StreamStore's count updates and
     * loads show in them.
     */
    public ArrayList<ContentValues> groupChatHistoryList;
    public ArrayList<ContentValues> commentsChatHistoryList;
    public ArrayList<ContentValues> likeMembersHistory;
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

    private String strSearchText = null;
    private String strSearchSmsgId = null;
    private int iSearchSelectionPos = 0;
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

    private ArrayList<ContentValues> currentHashTagValue = new ArrayList<>();

    private static final int PAGE_SIZE = 40;

    private static final String QUERY_GROUP_CHAT_WITH_SMSGID_LOCAL = "SELECT *, datetime(chatdate, 'localtime') as localdatetime ,"
            + " date(datetime(chatdate, 'localtime')) as newdate FROM WS_UCC_STREAMCHAT_MESSAGES WHERE smsgid = ? LIMIT 1";
    private static final String QUERY_GROUP_CHAT_WITH_CID_LOCAL = "SELECT *, datetime(chatdate, 'localtime') as localdatetime ,"
            + " date(datetime(chatdate, 'localtime')) as newdate FROM WS_UCC_STREAMCHAT_MESSAGES WHERE cid = ? LIMIT 1";
    private static final String QUERY_NON_STREAM_CHAT_UPDATE_READ_STATUS = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET read_status = 1 WHERE phnumber = ? AND type = 1";
    private static final String QUERY_GROUP_CHAT_UPDATE_ALL_READ_STATUS = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET read_status = 1 WHERE sid = ? AND type = 1";
    private static final String QUERY_MESSAGE_UPDATE_READ_STATUS = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET read_status = 1 WHERE smsgid = ?";
    private static final String QUERY_PENDING_MESSAGE_DELETE = "DELETE FROM WS_UCC_STREAMCHAT_MESSAGES WHERE cid = ? AND sent_status = 0 AND type = 0";
    private static final String QUERY_ATTACHMENT_MESSAGE_UPDATE = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET msg = ? WHERE smsgid = ? AND smsgid != ''";
    private static final String QUERY_CAPTION_UPDATE = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET msg = ?, is_edited = ? WHERE smsgid = ? OR shareid = ?";
    private static final String QUERY_SMS_RESEND_DELETE = "DELETE FROM WS_UCC_STREAMCHAT_MESSAGES WHERE smsgid = ? AND sms_status = -1";
    private static final String QUERY_SMS_STATUS_WITH_CID_UPDATE = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET sms_status = ?, reason = ? WHERE cid = ?";
    private static final String QUERY_DELETED_USER_MESSAGES_UPDATE = "UPDATE STREAM_CONTACTS SET isdeleted = 1 WHERE buddyid = ?";
    private static final String QUERY_TEAM_ARCHIVE_HIDE = "UPDATE STREAM_TEAMS SET is_archived = ? WHERE sid = ?";
    private static final String QUERY_COMPANY_TEAMS_IN_RECENTS = "SELECT rc.chatid FROM WS_UCC_RECENTCHATS rc, STREAM_TEAMS st WHERE rc.chatid = st.sid AND st.teamstreamtype = 3";
    private static final String QUERY_IMPORTED_CONTACT_SELECT_ONE = "SELECT * FROM WS_UCC_OUTLOOKCONTACTS WHERE uniqueid = ? AND contactid = ?";

    public StreamHandler() {
        groupChatHistoryList = StreamStore.getInstance().getChatHistoryList();
        commentsChatHistoryList = StreamStore.getInstance().getCommentsChatHistoryList();
        likeMembersHistory = StreamStore.getInstance().getLikeMembersHistory();
    }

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
        @Override
        public int compare(ContentValues first, ContentValues second) {
            try {
                String strFirst = first.containsKey("chatdate") ? first.getAsString("chatdate") : null;
                String strSecond = second.containsKey("chatdate") ? second.getAsString("chatdate") : null;
                if (strFirst == null && strSecond == null)
                    return 0;
                if (strFirst == null)
                    return -1;
                if (strSecond == null)
                    return 1;
                return strFirst.compareTo(strSecond);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[ChatDateComparator] Exception : " + e);
            }
            return 0;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Open window, comment and search state
    // ------------------------------------------------------------------------------------------

    public void setWindowId(String strSid) {
        StreamStore.getInstance().setStreamId(strSid == null ? "" : strSid);
    }

    public String getWindowId() {
        return StreamStore.getInstance().getStreamId();
    }

    public void clearWindowId(String strSid) {
        if (strSid != null)
            StreamStore.getInstance().clearStreamId(strSid);
    }

    /**
     * bIsLikeView tells whether the likes list of the comment is open instead of its comments.
     */
    public void setCommentId(String strCommentId, boolean bIsLikeView) {
        StreamStore.getInstance().setCommentId(strCommentId == null ? "" : strCommentId);
        StreamStore.getInstance().setLikeStatus(bIsLikeView);
    }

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

    public void setStrSearchSmsgId(String strSearchSmsgId) {
        this.strSearchSmsgId = strSearchSmsgId;
        if (strSearchSmsgId == null || strSearchSmsgId.isEmpty())
            iSearchSelectionPos = 0;
    }

    public int getSearchSelectionPos() {
        return iSearchSelectionPos;
    }

    public void setiSearchSelectionPos(int iSearchSelectionPos) {
        this.iSearchSelectionPos = iSearchSelectionPos;
    }

    /**
     * Unread count of the window at its last initial load; zero once updateUnreadCount has run.
     */
    public int getUnreadCount() {
        return iUnreadCount;
    }

    public Map getUnreadMsgsMap() {
        return unreadMsgsMap;
    }

    public ArrayList<ContentValues> getCurrentHashTagValue() {
        return currentHashTagValue;
    }

    public int getRandomColor(String strKey) {
        return StreamStore.getInstance().getRandomColor(strKey);
    }

    public void addToResponseQueue(String strUid, int iMsgType) {
        try {
            if (strUid == null || strUid.isEmpty())
                return;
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
        try {
            if (strRequestId == null || strRequestId.isEmpty() || blnStatus == null)
                return;
            // One failed write of a message keeps the id failed until the ACK decision reads it.
            Boolean previous = dataBaseInsertStatus.get(strRequestId);
            if (previous != null && !previous)
                return;
            dataBaseInsertStatus.put(strRequestId, blnStatus);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setDataBaseInsertStatus] Exception : " + e);
        }
    }

    public void setDataBaseInsertStatus(String strRequestId, boolean blnStatus) {
        setDataBaseInsertStatus(strRequestId, Boolean.valueOf(blnStatus));
    }

    /**
     * Reads and forgets the write result for the protocol id. Only a successful write is
     * acknowledged, so the server sends a failed message again.
     */
    public boolean isSendAckToServer(String strRequestId) {
        try {
            Boolean status = dataBaseInsertStatus.remove(strRequestId);
            return status != null && status;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isSendAckToServer] Exception : " + e);
        }
        return false;
    }

    public void clearDataBaseInsertStatus() {
        dataBaseInsertStatus.clear();
    }

    // ------------------------------------------------------------------------------------------
    // Message content helpers
    // ------------------------------------------------------------------------------------------

    public boolean isJsonObject(String strData) {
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
        if (strMessage == null || !strMessage.trim().startsWith("["))
            return false;
        try {
            JSONArray jsonArray = new JSONArray(strMessage);
            return jsonArray.length() > 0 && jsonArray.get(0) instanceof JSONObject;
        } catch (Exception e) {
            return false;
        }
    }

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
        return isMultiAttachment(strMessage) && getSizeFromMultiAttachment(strMessage) > 1;
    }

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
            String strKey = strSMsgId == null ? "" : strSMsgId;
            if (!bIsSingleItem && isMultiAttachment(strMessage)) {
                jsonObject = getFirstJsonObjectFromMultiAttachment(strMessage);
                if (!strKey.isEmpty())
                    strKey = strKey + "_0";
            } else {
                jsonObject = new JSONObject(strMessage);
            }
            if (jsonObject.has("url")) {
                String strUrl = jsonObject.getString("url");
                if (WSUtil.isFileExist(strUrl))
                    return strUrl;
            }
            if (strKey.isEmpty() || !jsonObject.has("filename"))
                return strFilePath;
            String strFileName = jsonObject.getString("filename");
            String strExtension;
            if (jsonObject.has("format")) {
                strExtension = jsonObject.getString("format");
            } else if (jsonObject.has("extension")) {
                strExtension = jsonObject.getString("extension");
            } else {
                strExtension = strFileName.substring(strFileName.lastIndexOf(".") + 1);
            }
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
     * Accepts only the file types the server stores as chat attachments.
     */
    public boolean isFileFormatSupported(String strFileName) {
        try {
            if (strFileName == null || strFileName.trim().isEmpty())
                return false;
            String strName = strFileName.trim();
            if (strName.lastIndexOf(".") <= 0 || strName.endsWith("."))
                return false;
            String strExtension = strName.substring(strName.lastIndexOf(".") + 1).toLowerCase();
            String[] unsupported = new String[]{"exe", "bat", "cmd", "com", "msi", "scr", "vbs", "jar", "apk", "sh", "dll"};
            for (String strType : unsupported) {
                if (strType.equals(strExtension))
                    return false;
            }
            return true;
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
            if (strMessage.indexOf('<') == -1 && strMessage.indexOf('&') == -1)
                return strMessage;
            String strText = strMessage.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)</p>", "\n");
            strText = Html.fromHtml(strText).toString();
            return strText.trim();
        } catch (Exception e) {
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
            String[] words = strMessage.split(" ", -1);
            for (int i = 0; i < words.length; i++) {
                String strWord = words[i];
                if (strWord.startsWith("@") && strWord.length() > 1) {
                    String strId = strWord.substring(1);
                    if (ContactsHandler.getInstance().getAgentDetails(strId) != null) {
                        String strName = ContactsHandler.getInstance().getDisplayName(strId);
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
            if (strExtraMsg.endsWith("#NOTIFICATION#")) {
                bIsNotification = true;
                strExtraMsg = strExtraMsg.substring(0, strExtraMsg.length() - "#NOTIFICATION#".length());
            }
            if (!isJsonObject(strExtraMsg))
                return "";
            JSONObject jsonObject = new JSONObject(strExtraMsg);
            int iMsgType = jsonObject.has("msgtype") ? Integer.parseInt(jsonObject.getString("msgtype").trim()) : 0;
            String strMsg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
            if (iMsgType == 0 || iMsgType == 20 || iMsgType == 220 || iMsgType == 50 || iMsgType == 52) {
                String strText = strMsg;
                if (isJsonObject(strMsg) && new JSONObject(strMsg).has("msg"))
                    strText = new JSONObject(strMsg).getString("msg");
                strText = checkAndReplaceHashTag(trimHTMLData(strText)).trim();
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
                    JSONObject fileObject = isMultiAttachment(strMsg) ? getFirstJsonObjectFromMultiAttachment(strMsg) : new JSONObject(strMsg);
                    if (fileObject.has("caption") && !fileObject.getString("caption").isEmpty())
                        return fileObject.getString("caption");
                    if (fileObject.has("filename"))
                        return fileObject.getString("filename");
                    return getMsgTypeForChat(iMsgType, strMsg);
                }
                case 50:
                case 52:
                    if (isJsonObject(strMsg) && new JSONObject(strMsg).has("msg"))
                        return new JSONObject(strMsg).getString("msg");
                    return strMsg;
                case 80:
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
            int iMsgType = cvObj.getAsInteger("msgtype");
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
     * The name given to a team stream type.
     */
    public String getTeamTypeName(String strTeamStreamType) {
        if (strTeamStreamType == null)
            return "";
        switch (strTeamStreamType.trim()) {
            case "1":
                return "Private Team";
            case "2":
                return "Public Team";
            case "3":
                return "Company Team";
            case "4":
                return "Broadcast Team";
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
            for (Object object : selectedList) {
                ContentValues values = (ContentValues) object;
                if (values == null || !values.containsKey(strKey))
                    continue;
                String strId = values.getAsString(strKey);
                if (strId == null || strId.isEmpty() || strId.equalsIgnoreCase(strLoggedInUser))
                    continue;
                String strName = ContactsHandler.getInstance().getFirstDisplayName(strId);
                if (strName == null || strName.isEmpty())
                    strName = strId;
                if (!names.contains(strName))
                    names.add(strName);
            }
            for (int i = 0; i < names.size(); i++) {
                if (i > 0)
                    builder.append(", ");
                builder.append(names.get(i));
            }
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
            if (!cvMatchRecord.containsKey("sid") || cvMatchRecord.getAsString("sid") == null || cvMatchRecord.getAsString("sid").isEmpty())
                return false;
            if (cvMatchRecord.containsKey("isdeleted") && "1".equals(cvMatchRecord.getAsString("isdeleted")))
                return false;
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
            if (strAccount != null && strAccount.trim().equals("0"))
                return false;
            if (strUser != null && strUser.trim().equals("0"))
                return false;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isDeleteEnable] Exception : " + e);
        }
        return true;
    }

    //@@PART2@@
}
