/*
 * Turns server voicemail and fax message events, read through an XMLParser, into local database
 * rows, refresh broadcasts and user alerts. Each public handler first checks the pstream flag.
 * When it is "1" the message carries a batch of pending entries, which a private method turns into
 * formatted query strings and runs together through UCCDBOperations. Otherwise a single entry is
 * read, written through UCCDBHandler insert methods, and may raise a push notification. Voicemails
 * and faxes both add a recent-chat row, and each path ends with reload broadcasts for listeners;
 * any exception is logged and the rest of that event is dropped.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;

import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Process-wide handler; the constructor is private, so callers reach it only through getInstance.
 */
public class VoiceMailFaxHandler {

    String TAG = RecentCallHandler.class.getCanonicalName();
    private ArrayList<ContentValues> recentCallsList = new ArrayList<>();
    /**
     * Shared instance, created lazily by getInstance and cleared by destroy.
     */
    static VoiceMailFaxHandler voiceMailFaxHandler = null;

    private VoiceMailFaxHandler() {

    }

    /**
     * Builds the instance on the first call and returns that same object until destroy resets the
     * field.
     */
    public static VoiceMailFaxHandler getInstance() {
        if (voiceMailFaxHandler == null) {
            voiceMailFaxHandler = new VoiceMailFaxHandler();
        }
        return voiceMailFaxHandler;
    }

    /**
     * After this, the next getInstance call creates a new handler with an empty recentCallsList.
     */
    public static void destroy() {
        voiceMailFaxHandler = null;
    }


    /**
     * Handles one voicemail event. It resolves the chat id and the caller display name, stores the
     * voicemail and a recent-chat entry, and broadcasts reloads. It then alerts the user unless
     * the message is muted.
     */
    public void onVoiceMailEvent(XMLParser parser) {

        try {
            String strIsPendingMsg = parser.getData("Message", "pstream");
            // A pstream value of "1" (any case) means the event carries a batch of pending
            // entries, handled entirely by onPendingVoiceMailEvent; nothing below runs for such an
            // event.
            if (strIsPendingMsg != null && strIsPendingMsg.equalsIgnoreCase("1")) {
                onPendingVoiceMailEvent(parser);
                return;
            }

            String strSid = parser.getData("Message", "sid");
            String strVmId = parser.getData("Message", "vmid");
            String strAudioFileName = parser.getData("Message", "fromuser");
            String strDataFileName = parser.getData("Message", "vmname");
            String strMsgId = parser.getData("Message", "agentmsgid");

            String strBroadCast = parser.getData("Message", "broadcast");

            String strMailboxID = parser.getData("Message", "mailboxid");

            String strNewVM = parser.getData("Message", "vmstatus");
            // Inverts the server's vmstatus into a new-voicemail flag: "0" becomes "1" and any
            // other value becomes "0". A missing vmstatus throws here, and the whole event ends in
            // the catch below.
            strNewVM = strNewVM.equalsIgnoreCase("0") ? "1" : "0";
            String strDuration = parser.getData("Message", "vmduration");


            String strFileLength = UCCHelper.getInstance().getFileSizeInKB(parser.getData("Message", "size"));
            String strVMRcvdTime = parser.getData("Message", "vmtime");
            String strSmsgId = parser.getData("Message", "smsgid");

            String strEvuuID = parser.getData("Message", "evuuid");
            String strMuted = parser.getData("Message", "mute");
            // Mute is 1 only when a non-blank mute value parses as an int and
            // WSUtil.isIncludeMuteAlertEnabled accepts it; a blank or absent value gives 0. A
            // non-numeric value throws NumberFormatException and abandons the event.
            int iMuteStatus = strMuted != null && !strMuted.isBlank() ?
                    (WSUtil.isIncludeMuteAlertEnabled(Integer.parseInt(strMuted)) ? 1 : 0) : 0;

            boolean isMSisOpenSipAddon = SoftPhoneHandler.getInstance().isOpenSipUser();
            String strGrpCode = parser.getData("Message", "grp_code");
            String strGrpName = parser.getData("Message", "grp_name");
            String strModifiedGrpcode = strGrpCode;
            String strModifiedGrpName = strGrpName;

            // Group details are only normalised for OpenSIP users
            if (isMSisOpenSipAddon) {
                // A blank or missing group code becomes "0" and a blank name becomes "", so later
                // lookups and stored rows get defined values; for example, a grp_code of " 12 "
                // becomes "12".
                strModifiedGrpcode = strGrpCode != null && !strGrpCode.isBlank() ?
                        strGrpCode.trim() : "0";
                strModifiedGrpName = strGrpName != null && !strGrpName.isBlank() ?
                        strGrpName.trim() : "";
            }

            // The chat id is derived from the caller, the sid and the group fields, so it depends
            // on the OpenSIP normalisation above having run first.
            String strChatId = CommunicationsHandler.getInstance().getChatIdForVoicemailCode(strAudioFileName,
                    strSid, strModifiedGrpcode, strModifiedGrpName);
            WSLog.writeInfoLog(TAG, "strChatId :::: " + strChatId);


            // The trimmed caller name fills both name columns of the stored rows and the
            // notification's tname.
            String strTrimCName = SoftPhoneHandler.getInstance().trimSpecialChars(strAudioFileName);
            /* Get Display Name via cname and Caller-Name received from Server*/
            String strReceivedCNAME = parser.getData("Message", "cnam");

            int iCallerIdDisplay = parser.getIntData("Message", "iscalleriddisplay");

            // The display name combines the trimmed caller with the server's cnam; caller-id
            // display is requested only when iscalleriddisplay equals 1.
            String strFormattedCName = SoftPhoneHandler.getInstance().getFormatedDisplayName(
                    strTrimCName, strReceivedCNAME, iCallerIdDisplay == 1, "", null);

            // Payload for the push notification; msgtype 41 matches the message type stored in the
            // recent-chat row below.
            ContentValues objContentValues = new ContentValues();
            objContentValues.put("fromuser", strFormattedCName);
            objContentValues.put("tname", strTrimCName);
            objContentValues.put("msg", "Voicemail");
            objContentValues.put("sid", strChatId);
            objContentValues.put("smsgid", strSmsgId);
            objContentValues.put("direct", true);
            objContentValues.put("msgtype", 41);
            objContentValues.put("sfid", parser.getData("Message", "sfid"));
            objContentValues.put("mute", "" + parser.getData("Message", "mute"));
            // Stores the voicemail record keyed by the resolved chat id; the receive time fills
            // two positions and the broadcast value is passed twice, once forced to a string.
            UCCDBHandler.getInstance().insertVoiceMailDetails(
                    strChatId, strVmId, strTrimCName, strTrimCName,
                    strMsgId, "" + strBroadCast, strMailboxID, strNewVM, strVMRcvdTime,
                    strVMRcvdTime, strDuration, strBroadCast,
                    strFileLength, strDataFileName, "521", strEvuuID, strModifiedGrpcode, strModifiedGrpName, "");

            // JSON kept as the recent-chat entry's content: the size in KB, the duration, the
            // voicemail id and the formatted caller.
            JSONObject objFileDetails = new JSONObject();
            objFileDetails.put("size", strFileLength);
            objFileDetails.put("duration", strDuration);
            objFileDetails.put("vmid", strVmId);
            objFileDetails.put("caller", strFormattedCName);
            JSONObject objGrpDetails = new JSONObject();
            int iUnreadCount = 0;

            // OpenSIP users get the group code and title in the entry and a group-voicemail unread
            // count, called with 1 only when this voicemail is new. Other users take the
            // group-chat unread count for the chat id.
            if (isMSisOpenSipAddon) {
                objGrpDetails.put("vm_code", strModifiedGrpcode);
                objGrpDetails.put("vm_title", strModifiedGrpName);
                iUnreadCount = UCCDBHandler.getInstance().getUnreadCountForVMGroupVoicemails(
                        strChatId, Integer.parseInt(strNewVM) == 1 ? 1 : 0);
            } else {
                iUnreadCount = UCCDBHandler.getInstance().getUnreadCountFromGroupChat(strChatId);
            }

            // Muting overrides the count just read, so a muted voicemail is recorded with nothing
            // unread.
            if (iMuteStatus != 0) iUnreadCount = 0;

            UCCDBHandler.getInstance().insertVMDetails(strSmsgId, strChatId, strTrimCName, strTrimCName,
                    objFileDetails.toString(), 0, iUnreadCount, 41,
                    1, strTrimCName, strVMRcvdTime, "521", objGrpDetails.toString());
            // Both broadcasts go out even for muted voicemails; only the user alert below depends
            // on mute.
            WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
            WSNotification.getInstance().sendNotification("notification_voicemail_from_server_update", null);
            if (iMuteStatus == 0) {
                PushNotifications.getInstance().showNotifications(objContentValues, false);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onVoiceMailEvent] Exception " + e);
        }
    }

    /**
     * Handles one fax event. It records or deletes the fax, adds a recent-chat entry, and alerts
     * for incoming faxes from other users.
     */
    public void onFaxEvent(XMLParser parser) {

        try {
            String strIsPendingMsg = parser.getData("Message", "pstream");
            // Same pstream check as for voicemail: "1" hands the whole batch to onPendingFaxEvent.
            if (strIsPendingMsg != null && strIsPendingMsg.equalsIgnoreCase("1")) {
                onPendingFaxEvent(parser);
                return;
            }
            String strSid = parser.getData("Message", "sid");
            int iFaxType = parser.getIntData("Message", "type");
            String strFaxId = parser.getData("Message", "faxid");
            String strFaxName = parser.getData("Message", "faxfile");
            String strPageCount = parser.getData("Message", "pages");
            String strFromUser = parser.getData("Message", "fromuser");
            String strToDID = parser.getData("Message", "toDID");
            String strFileChisCount = parser.getData("Message", "size");
            String strEmailId = parser.getData("Message", "email");
            String strRefId = parser.getData("Message", "refid");
            String strIsGroup = parser.getData("Message", "status");
            String strSmsgId = parser.getData("Message", "smsgid");
            String strFaxRcvdTime = parser.getData("Message", "faxdate");
            int iIsGrpFAx = parser.getIntData("Message", "isgrp");
            String strGrpCode = parser.getData("Message", "grpcode");
            String strResolution = parser.getData("Message", "resolution");
            String strFaxDate = parser.getData("Message", "faxdate");
            String strFromDID = parser.getData("Message", "fromDID");
            String strStatusCode = parser.getData("Message", "status_code");
            String strSentPages = parser.getData("Message", "sent_pages");
            String strRetryCount = parser.getData("Message", "retry_count");
            String strFaxBaudRate = parser.getData("Message", "baudrate");
            String strGroupName = parser.getData("Message", "groupname");
            String strMuteStatus = parser.getData("Message", "mute");
            int iMuteStatus = strMuteStatus != null && !strMuteStatus.isBlank() ?
                    (WSUtil.isIncludeMuteAlertEnabled(Integer.parseInt(strMuteStatus)) ? 1 : 0) : 0;
            // The personal name comes from UCCHelper rather than from the message. A missing
            // grpcode throws here and ends the event in the catch.
            if (strGrpCode.equalsIgnoreCase("0")) {
                // Group code 0 marks a personal fax
                strGroupName = UCCHelper.getInstance().getMyPersonalFaxDetails();
            }

            ContentValues objContentValues = new ContentValues();
            objContentValues.put("fromuser", strFromUser);
            objContentValues.put("tname", strGroupName);
            objContentValues.put("msg", "Fax");
            objContentValues.put("sid", strSid);
            objContentValues.put("smsgid", strSmsgId);
            // For faxes direct is false, where voicemails use true; group code and name are added
            // only to this payload.
            objContentValues.put("direct", false);
            objContentValues.put("msgtype", 42);
            objContentValues.put("sfid", parser.getData("Message", "sfid"));
            objContentValues.put("mute", "" + parser.getData("Message", "mute"));
            objContentValues.put("group_code", strGrpCode);
            objContentValues.put("groupname", strGroupName);

            // Status code "2" removes the stored fax instead of inserting it; the recent-chat
            // entry below is still written, but no alert is shown.
            if (strStatusCode.equalsIgnoreCase("2")) {
                CommunicationsHandler.getInstance().deleteFaxFromDB(strFaxId);
            } else {

                // The fax row is tagged "520", where the voicemail rows use "521".
                UCCDBHandler.getInstance().insertFaxDetails(iFaxType + "", strFaxId
                        , strFaxName, strPageCount, strFromDID,
                        strToDID, strFileChisCount, strEmailId, strRefId,
                        strGrpCode, strResolution, strFaxDate, strFromUser, strIsGroup, strStatusCode,
                        strSentPages, strRetryCount, strFaxBaudRate, strGroupName,
                        "520");
            }


            // The JSON blanks toDID and fromDID; the real numbers go only to the fax row above.
            JSONObject objFileIMData = new JSONObject();
            objFileIMData.put("size", strFileChisCount);
            objFileIMData.put("type", iFaxType);
            objFileIMData.put("faxfile", strFaxName);
            objFileIMData.put("pages", strPageCount);
            objFileIMData.put("toDID", "");
            objFileIMData.put("fromDID", "");
            objFileIMData.put("faxid", strFaxId);
            objFileIMData.put("group_code", strGrpCode);
            objFileIMData.put("groupname", strGroupName);
            objFileIMData.put("status_code", strStatusCode);


            // The recent-chat entry is keyed by the group code rather than the sid, with unread
            // count 0 and message type 42.
            UCCDBHandler.getInstance().insertFAXDetails(strSmsgId, strGrpCode, strGroupName, strFromUser, objFileIMData.toString(),
                    0, 0, 42,
                    1, strFromUser, strFaxRcvdTime);

            WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
            WSNotification.getInstance().sendNotification("notification_update_faxlist_reload", null);

            // Alerts only when the fax is not muted, its type is not 2, its status is not "2" and
            // its sender differs (ignoring case) from the logged-in user. For example, a type 1
            // fax with status "1" from another user alerts.
            if (iMuteStatus == 0 && iFaxType != 2) {
                if (!strStatusCode.equalsIgnoreCase("2") && !strFromUser.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                    PushNotifications.getInstance().showNotifications(objContentValues, false);
                }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onVoiceMailEvent] Exception " + e);
        }
    }

    /**
     * Processes a batch of pending voicemails. It collects one voicemail insert and one
     * recent-chat insert per entry and runs them together at the end. An exception partway through
     * therefore leaves none of the queries executed and sends no broadcast.
     */
    private void onPendingVoiceMailEvent(XMLParser parser) {
        try {
            /*
             * Queries collected for every pending message and executed together
             */
            ArrayList<String> objArrListQueries = new ArrayList<>();

            // The count serves as the last index: the loop visits entries 0 through count
            // inclusive, so a count of 2 reads three entries. A negative count exits before any
            // query or broadcast.
            int iMsgInfoCount = parser.getListCount("Message", "count");

            if (iMsgInfoCount < 0)
                return;

            for (int i = 0; i <= iMsgInfoCount; i++) {
                String strXPath = "Message.msginfo";

                String strSid = parser.getPendingData(i, strXPath, "sid");
                String strVmId = parser.getPendingData(i, strXPath, "vmid");
                String strAudioFileName = parser.getPendingData(i, strXPath, "fromuser");
                String strDataFileName = parser.getPendingData(i, strXPath, "vmname");
                String strMsgId = parser.getPendingData(i, strXPath, "agentmsgid");

                String strBroadCast = parser.getPendingData(i, strXPath, "broadcast");

                String strMailboxID = parser.getPendingData(i, strXPath, "mailboxid");

                String strNewVM = parser.getPendingData(i, strXPath, "vmstatus");
                // Same inversion as the live path: "0" becomes a new-voicemail flag of "1".
                strNewVM = strNewVM.equalsIgnoreCase("0") ? "1" : "0";

                String strDuration = parser.getPendingData(i, strXPath, "vmduration");

                String strFileLength = UCCHelper.getInstance().getFileSizeInKB(parser.getPendingData(i, strXPath, "size"));
                String strVMRcvdTime = parser.getPendingData(i, strXPath, "vmtime");
                String strSmsgId = parser.getPendingData(i, strXPath, "smsgid");

                String strEvuuID = parser.getPendingData(i, strXPath, "evuuid");


                String strGrpCode = parser.getPendingData(i, strXPath, "grp_code");
                String strGrpName = parser.getPendingData(i, strXPath, "grp_name");
                boolean isMSisOpenSipAddon = SoftPhoneHandler.getInstance().isOpenSipUser();

                String strModifiedGrpcode = strGrpCode;
                String strModifiedGrpName = strGrpName;

                // Group details are only normalised for OpenSIP users
                if (isMSisOpenSipAddon) {
                    strModifiedGrpcode = strGrpCode != null && !strGrpCode.isBlank() ?
                            strGrpCode.trim() : "0";
                    strModifiedGrpName = strGrpName != null && !strGrpName.isBlank() ?
                            strGrpName.trim() : "";
                }

                String strChatId = CommunicationsHandler.getInstance().getChatIdForVoicemailCode(
                        strAudioFileName, strSid, strModifiedGrpcode, strModifiedGrpName);
                WSLog.writeInfoLog(TAG, "strChatId :::: " + strChatId);

                String strTrimCName = SoftPhoneHandler.getInstance().trimSpecialChars(strAudioFileName);

                // Without a chat id fall back to the user's sid, then to the trimmed caller name
                if (strChatId.isEmpty() || strChatId.equalsIgnoreCase("0")) {

                    // A chat id of "0" also counts as missing. A found sid is used only when it is
                    // neither empty nor "0"; when a chat id does exist, it is stripped of special
                    // characters instead.
                    String strTUID = RecentCallHandler.getInstance().getSidForUser(
                            SoftPhoneHandler.getInstance().trimSpecialChars(strTrimCName));

                    if (strTUID.isEmpty() || strTUID.equalsIgnoreCase("0"))
                        strTUID = SoftPhoneHandler.getInstance().trimSpecialChars(strTrimCName);
                    strChatId = strTUID;
                } else
                    strChatId = SoftPhoneHandler.getInstance().trimSpecialChars(strChatId);

            /* Get Display Name via cname and Caller-Name received from Server*/
                String strReceivedCNAME = parser.getPendingData(i, strXPath, "cnam");

                int iCallerIdDisplay = parser.getPendingIntData(i, strXPath, "iscalleriddisplay");

                String strFormattedCName = SoftPhoneHandler.getInstance().
                        getFormatedDisplayName(strTrimCName, strReceivedCNAME, iCallerIdDisplay == 1, "", null);

                // Values are formatted into query text, so the group name goes through
                // getEscapeString; strMsgId and strChatId each fill two positions.
                objArrListQueries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_VOICEMAIL_INSERT_DETAILS
                        , new String[]{strChatId, strVmId, strTrimCName, strTrimCName, strMsgId, strMsgId, "" + strBroadCast,
                        "" + strMailboxID, "" + strNewVM, "" + strVMRcvdTime, "" + strVMRcvdTime, strDuration,
                        strBroadCast, strFileLength, strDataFileName, strChatId, strEvuuID
                        , strModifiedGrpcode, UCCDBHandler.getInstance().getEscapeString(strModifiedGrpName), ""}));

                JSONObject objFileDetails = new JSONObject();
                objFileDetails.put("size", strFileLength);
                objFileDetails.put("duration", strDuration);
                objFileDetails.put("vmid", strVmId);
                objFileDetails.put("caller", strFormattedCName);
                JSONObject objGrpDetails = new JSONObject();
                int iUnreadCount = 0;

                // Same unread-count choice as the live path, using the chat id after the fallback
                // above.
                if (isMSisOpenSipAddon) {
                    objGrpDetails.put("vm_code", strModifiedGrpcode);
                    objGrpDetails.put("vm_title", strModifiedGrpName);
                    iUnreadCount = UCCDBHandler.getInstance().getUnreadCountForVMGroupVoicemails(
                            strChatId, Integer.parseInt(strNewVM) == 1 ? 1 : 0);
                } else {
                    iUnreadCount = UCCDBHandler.getInstance().getUnreadCountFromGroupChat(strChatId);
                }


                // Recent-chat insert with the escaped group JSON. Mute is not read in this path,
                // so every pending voicemail keeps its unread count and none raises an alert.
                objArrListQueries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_CALL_INSERT,
                        new String[]{strSmsgId, strChatId, strTrimCName, strTrimCName,
                        objFileDetails.toString(),
                        strVMRcvdTime,
                        "0",
                        "" + iUnreadCount,
                        "41", "4",
                        "4",
                        UCCDBHandler.getInstance().getEscapeString(objGrpDetails.toString()), "1"}));

            }

            // All collected queries run in one call after the loop, with the parser passed along.
            UCCDBOperations.getInstance().executePStreamQueries(objArrListQueries, parser);

            WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onPendingVoiceMailEvent] Exception " + e);
        }
    }

    /**
     * Processes a batch of pending faxes the same way: per entry, one delete or insert query plus
     * one recent-chat query, all executed together. Recents and fax-list reloads follow, and no
     * alert is shown.
     */
    private void onPendingFaxEvent(XMLParser parser) {
        try {
            /*
             * Queries collected for every pending message and executed together
             */
            ArrayList<String> objArrListQueries = new ArrayList<>();

            int iMsgInfoCount = parser.getListCount("Message", "count");

            if (iMsgInfoCount < 0)
                return;

            // Same inclusive loop as for voicemail: count N reads N+1 entries.
            for (int i = 0; i <= iMsgInfoCount; i++) {
                String strXPath = "Message.msginfo";

                int iFaxType = parser.getPendingIntData(i, strXPath, "type");
                String strFaxId = parser.getPendingData(i, strXPath, "faxid");
                String strFaxName = parser.getPendingData(i, strXPath, "faxfile");
                String strPageCount = parser.getPendingData(i, strXPath, "pages");
                String strFromUser = parser.getPendingData(i, strXPath, "fromuser");
                String strToDID = parser.getPendingData(i, strXPath, "toDID");
                String strFileChisCount = parser.getPendingData(i, strXPath, "size");
                String strEmailId = parser.getPendingData(i, strXPath, "email");
                String strRefId = parser.getPendingData(i, strXPath, "refid");
                String strSid = parser.getPendingData(i, strXPath, "sid");
                String strSmsgId = parser.getPendingData(i, strXPath, "smsgid");

                int iIsGrpFAx = parser.getPendingIntData(i, strXPath, "isgrp");
                String strGrpCode = parser.getPendingData(i, strXPath, "grpcode");
                String strResolution = parser.getPendingData(i, strXPath, "resolution");
                String strFaxDate = parser.getPendingData(i, strXPath, "faxdate");
                String strFromDID = parser.getPendingData(i, strXPath, "fromDID");
                String strStatus = parser.getPendingData(i, strXPath, "status");
                String strStatusCode = parser.getPendingData(i, strXPath, "status_code");
                String strSentPages = parser.getPendingData(i, strXPath, "sent_pages");
                String strRetryCount = parser.getPendingData(i, strXPath, "retry_count");
                String strFaxBaudRate = parser.getPendingData(i, strXPath, "baudrate");
                String strGroupName = parser.getPendingData(i, strXPath, "groupname");

                // Non-group entries (isgrp 0) get the fixed personal label and code "0", whereas
                // the live fax path looks up the personal name through UCCHelper.
                if (iIsGrpFAx == 0) {
                    strGroupName = "My Personal Fax";
                    strGrpCode = "0";
                }

                // Status code "2" queues a delete by fax id in place of the insert; the
                // recent-chat query is still added.
                if (strStatusCode.equalsIgnoreCase("2")) {
                    objArrListQueries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_FAX_DELETE, new String[]{strFaxId}));
                } else {
                    // The argument order differs from insertFaxDetails: the fax date comes before
                    // refid with an empty value between, and the status comes from the "status"
                    // field.
                    objArrListQueries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_INSERT_FAX_DETAILS,
                            new String[]{iFaxType + "", strFaxId, strFaxName, strPageCount, strFromDID,
                            strToDID, strFileChisCount, strEmailId, strFaxDate, "", strRefId,
                            strGrpCode, strResolution, strFromUser, strStatus, strStatusCode,
                            strSentPages, strRetryCount, strFaxBaudRate, strGroupName}));
                }

                JSONObject objFileIMData = new JSONObject();
                objFileIMData.put("size", strFileChisCount);
                objFileIMData.put("type", iFaxType);
                objFileIMData.put("faxfile", strFaxName);
                objFileIMData.put("pages", strPageCount);
                objFileIMData.put("toDID", "");
                objFileIMData.put("fromDID", "");
                objFileIMData.put("faxid", strFaxId);
                objFileIMData.put("group_code", strGrpCode);
                objFileIMData.put("groupname", strGroupName);
                objFileIMData.put("status_code", strStatusCode);


                // The fax JSON fills both the content position and the last details position; the
                // unread count is always "0".
                objArrListQueries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_CALL_INSERT,
                        new String[]{strSmsgId, strGrpCode, strFromUser, strFromUser,
                        objFileIMData.toString(),
                        strFaxDate,
                        "0",
                        "0",
                        "42", "5",
                        "5",
                        objFileIMData.toString(), "1"}));

            }

            UCCDBOperations.getInstance().executePStreamQueries(objArrListQueries, parser);
            WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
            WSNotification.getInstance().sendNotification("notification_update_faxlist_reload", null);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onPendingFaxEvent] Exception " + e);
        }
    }

}
